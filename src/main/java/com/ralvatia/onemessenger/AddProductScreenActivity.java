/*
 * Builds the add-or-edit screen for one product of a store chat: name, description, price,
 * discount, quantity, tags, an active flag, up to five images and a video. Images reach the pager
 * through setimage from three sources: the camera task, the album screen's static imageIds map
 * (read in onResume), or, when editing, rows read from DBHelper in onCreate; a chosen video
 * arrives through the "videoPath" shared preference. The UI thread fills imageMap, videoMap,
 * removedImageMap, pFeatureImage and isActiveProduct, and AddProductApi or EditProductApi then
 * reads them to post product JSON, upload each file through a per-key upload URL, update the local
 * database and close the screen. Deleting goes through a confirm dialog and DeleteProductApi.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.ProductImagesPagerAdapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import contact.ContactLoader;
import contact.ContactsLoaderDB;

import datastore.ProductImage;
import datastore.ProductImageView;

import emoji.EmojiconTextView;

import extra.ChatDetails;
import extra.GroupMessageLoader;
import extra.StoreInfo;
import extra.WorkspaceMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.CirclePageIndicator;
import utils.CompletionView;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;
import utils.CountingFileRequestBody;
import utils.TagData;

/**
 * Receives tag chips from the CompletionView as a TokenCompleteTextView listener; onTokenAdded and
 * onTokenRemoved keep tagList in step with the chips, and the done button joins that list with
 * commas.
 */
public class AddProductScreenActivity extends AppCompatActivity implements TokenCompleteTextView.TokenListener<TagData> {

    /**
     * Permission request codes; onRequestPermissionsResult matches on these to resume the camera,
     * gallery, video-capture or video-gallery action the user chose once the prompt is answered.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_VIDEO = 125;
    private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGEVIDEO = 10011;
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    /**
     * Request code for the image-capture intent from takePicture; onActivityResult hands mPath to
     * LoadImageFromCamera when it comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 2;
    private static Future<Void> mFuture;
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    private static File mFileTemp;
    /**
     * Absolute path of the temporary file the camera writes into; takePicture deletes the previous
     * file before creating a new one and overwriting this field.
     */
    private String mPath;
    final int maxImageCount = 10;
    /**
     * Static count of images in the pager; openGallery copies the adapter size here before
     * starting the album screen, and the delete button and onResume refresh it after changes.
     */
    public static int isProductImageCount;
    private ProductImagesPagerAdapter adapter;
    private ViewPager viewPager;
    private SharedPreferences preferences;
    private ProgressDialog pDialog;
    private EmojiconTextView tv_name;
    private TextView deleteProduct, imageDelete;
    private TextView imageFeatured;
    private EditText discount, price, productQuantity;
    private EmojiconTextView productDesc;
    private ProgressDialog progressDialog;
    private CirclePageIndicator mIndicator;
    private ImageView videoFrame;
    private DBHelper mydb;
    private boolean editPro = false;
    private String chatId;
    private String pid = "";
    private FrameLayout frame, frameImage;
    /**
     * Folder of local product image copies; the edit path looks for "<uuid>.nomedia" files here
     * before falling back to the server's low-resolution image, and EditProductApi deletes removed
     * copies from the same place.
     */
    String productImageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/Product/Images";
    private TextView addImage;
    /**
     * Local paths passed to setimage, images and videos alike; the delete button walks it to find
     * the matching imageMap entry.
     */
    private List<String> pathList;
    /**
     * UUID of the featured image. setimage sets it to the first image when it is null or empty,
     * the edit path reads it from the "p_featureimage" column, and both API tasks send it as
     * "featuredImage".
     */
    private String pFeatureImage;
    private TextView currencyTag, currencyTag1;
    /**
     * New images not yet on the server, keyed by local file path so setimage can skip a path it
     * already added; each value holds the UUID, the base64 thumbnail and the album key.
     */
    private Map<String, ProductImage> imageMap = new HashMap<>();
    /**
     * Video picked in this session, keyed by local path; the add-video button clears it when the
     * user deletes the video, and the API tasks give each entry a UUID before uploading.
     */
    private Map<String, ProductImage> videoMap = new HashMap<>();
    /**
     * Images removed while editing, mapping local path to UUID; EditProductApi sends the UUIDs as
     * "removedImages" and, after a 200, deletes their media rows and local ".nomedia" copies.
     */
    private Map<String, String> removedImageMap = new HashMap<>();
    /**
     * True while a video is shown; btn_addVideo reads it to choose between opening the video
     * chooser and deleting the current video.
     */
    private boolean isvideoSet = false;
    private TextView btn_addVideo;
    TagData[] tagSuggestions;
    ArrayAdapter<TagData> tagAdapter;
    private static final int MEDIA_TYPE_VIDEO = 2;
    private String videoPath = "";
    /**
     * removeVideoUuid holds the UUID of the video loaded from the database in edit mode;
     * sendVideoUuid receives it only when the user deletes that video, and EditProductApi sends it
     * as "removedVideos". Both stay empty on the add path.
     */
    private String removeVideoUuid = "", sendVideoUuid = "";
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    /**
     * Output location handed to the video-capture intent; onActivityResult falls back to it when
     * the camera returns no data URI.
     */
    private static Uri fileUri;
    private TextView tv_pNameHint, tv_productDescHint, tv_actualPriceHint, tv_tagsViewHint;
    private TextView tv_actualPrice;
    CompletionView tagsView;
    private List<String> tagList;
    /**
     * Last parsed price and discount, shared by the two text watchers so a change to either field
     * recomputes the net price from both.
     */
    private double discountValue = 0.0, priceValue = 0.0;
    private RelativeLayout rl_isActive;
    private SwitchCompat toggleIsActive;
    /**
     * 1 for active, 0 for inactive; sent as the JSON "active" boolean and stored in the product
     * table.
     */
    private int isActiveProduct = 1;
    /**
     * Formats the net price with at most two decimals and no trailing zeros: 17.991 becomes
     * "17.99" and 20.0 becomes "20".
     */
    DecimalFormat priceFormat = new DecimalFormat("#.##");
    String currencySymbol = "$";

    /**
     * Returns true when the permission is already granted; otherwise appends it to permissionsList
     * and returns false, so callers gather every missing permission into one list for a single
     * requestPermissions call. Below API 23 it returns false without touching the list, and both
     * callers only invoke it inside an API 23 check.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        Boolean status = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                if (!shouldShowRequestPermissionRationale(permission))
                    ;
                status = false;
            } else {
                status = true;
            }
        }
        return status;
    }

    /**
     * Decodes the whole file and scales it so its shorter side is 720 pixels while keeping the
     * aspect ratio; returns null when the file cannot be decoded. The decoded original is recycled
     * here, so only the scaled copy is handed back.
     */
    private static Bitmap getCompress(String path) {
        BitmapFactory.Options bmpFactoryoOptions = new BitmapFactory.Options();
        bmpFactoryoOptions.inJustDecodeBounds = false;
        bmpFactoryoOptions.inMutable = true;

        Bitmap imageBitmap = BitmapFactory.decodeFile(path, bmpFactoryoOptions);
        int originalWidth = bmpFactoryoOptions.outWidth, originalHeight = bmpFactoryoOptions.outHeight;
        int sizeChange = 720;
        // Worked example: a 4000x3000 photo takes the first branch, so toWidth = 4000/3000*720 =
        // 960 and toHeight stays 720; a 3000x4000 photo gives 720x960, and a square image falls to
        // the else branch and comes out 720x720.
        int toWidth = sizeChange, toHeight = sizeChange;
        Bitmap scaledBitmap = null;
        // scale so that the shorter side becomes 720
        if (originalWidth > originalHeight) {
            toWidth = (int) ((double) originalWidth / (double) originalHeight * sizeChange);
        } else {
            toHeight = (int) ((double) originalHeight / (double) originalWidth * sizeChange);
        }
        if (imageBitmap != null)
            scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, toWidth, toHeight, true);
        if (imageBitmap != null) imageBitmap.recycle();

        return scaledBitmap;
    }

    /**
     * Second half of a video upload: PUTs the file as binary to the upload URL that uploadVideo
     * obtained. Failures are only reported to trackException, and the caller gets no result either
     * way.
     */
    private void loadVideo(String picturePath, String actionUrl, final String key, final String pid, final String tempPath) {

        final File file = new File(picturePath);
        try {
            OkHttpClient.Builder client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);

            RequestBody fileUploadBody = new CountingFileRequestBody(file, "binary/octet-stream", new CountingFileRequestBody.ProgressListener() {
                @Override
                public void transferred(long num) {
                    // Percent of the file sent so far, only logged; 5 MB sent of a 20 MB file
                    // prints 25.0.
                    float prog = ((float) num / (float) file.length()) * 100;
                    Log.d("progress video", "" + prog);
                }
            });
            Request.Builder requestBuilder = new Request.Builder()
                    .url(actionUrl).put(fileUploadBody);
            Response response = null;
            try {
                response = client.build().newCall(requestBuilder.build()).execute();
                // The "video" media row is written only after a 200, and its path is tempPath, the
                // name of the local copy prepared in uploadVideo.
                if (response != null && response.code() == 200) {
                    DBHelper.getInstance(ApplicationLoader.getContext()).insertProductMedia(pid, "video", key, 1, tempPath);
                }

                if (response != null)
                    response.close();
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();

        }
    }

    /**
     * Runs on the DeleteProductApi worker thread and sends an HTTP DELETE with the appId and uid
     * headers taken from preferences.
     */
    private void makeDeleteProduct(String actionUrl, String pId, String chatId) {
        OkHttpClient.Builder client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);

        Request.Builder requestBuilder = new Request.Builder()
                .url(actionUrl).addHeader("Content-Type", "application/json").addHeader("appId", preferences.getString("appId", "")).addHeader("uid", preferences.getString("uid", "")).delete();
        Response response = null;
        try {
            response = client.build().newCall(requestBuilder.build()).execute();
            // Local product, tag and media rows are removed only after the server answers 200, so
            // a failed request leaves the product on this device and this screen open.
            if (response != null && response.code() == 200) {
                DBHelper mydb = DBHelper.getInstance(ApplicationLoader.getContext());
                mydb.deleteProductTableWithPid(pId, chatId);
                mydb.deleteProductTagWithPid(pId, chatId);
                mydb.deleteProductMediaWithPid(pId);
                // Finishing activities is posted to the UI thread; the static references to the
                // store detail and product detail screens are null-checked because those screens
                // may not be open.
                this.runOnUiThread(new Runnable() {
                    public void run() {
//                close store detail activity
                        if (StoreDetailActivity.storeDetailActivity != null) {
                            StoreDetailActivity.storeDetailActivity.finish();
                        }
//                close related products detail activity
                        if (ProductDetailsScreen.productDetailsScreen != null) {
                            ProductDetailsScreen.productDetailsScreen.finish();
                        }
                        finish();
                    }
                });
            }
            if (response != null)
                response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Background wrapper for makeDeleteProduct. chatId and pid come through the constructor, and a
     * blocking pDialog is shown for the whole call and dismissed in onPostExecute whatever the
     * outcome.
     */
    private class DeleteProductApi extends AsyncTask<String, String, String> {
        String pid, chatId;

        public DeleteProductApi(String chatId, String pId) {
            this.chatId = chatId;
            this.pid = pId;
        }

        @Override
        protected String doInBackground(String... args) {
            // args[0] is the product URL built in popupForDeleteProduct.
            makeDeleteProduct(args[0], pid, chatId);
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String json) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(String json) {
            dismissProgress(json);
        }

        @Override
        protected void onPreExecute() {
            // On API 19 and below the dialog is built without the MyAppDialog theme; the same
            // split appears in the other tasks and in popupForDeleteProduct.
            if (Build.VERSION.SDK_INT <= 19) {
                pDialog = new ProgressDialog(AddProductScreenActivity.this);
            } else {
                pDialog = new ProgressDialog(AddProductScreenActivity.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Opens the album chooser in product mode. Picked pictures do not come back as an activity
     * result; onResume reads them from ChatAlbumNameActivity.imageIds. The current image count is
     * stored in isProductImageCount first.
     */
    private void openGallery() {
        Intent in = new Intent(this, ChatAlbumNameActivity.class);
        in.putExtra("addProductImage", true);
        if (adapter != null && adapter.imageViewList != null)
            isProductImageCount = adapter.imageViewList.size();
        in.putExtra("addProductImage", true);
        startActivity(in);
    }

    /**
     * Adds one picked image or video to the screen. It returns quietly when the path is null or
     * the file is gone, and it skips a path already in imageMap or videoMap, which lets onResume
     * replay the whole selection on every resume. The key is the album's id for the image; camera
     * shots and videos pass 0.
     */
    private void setimage(String imagePath1, int key, String type) {
        if (imagePath1 != null) {
            File checkFileExist = new File(imagePath1);
            if (!checkFileExist.exists())
                return;

            if (type.compareTo("image") == 0) {
                //check for repeated image in image map
                if (!imageMap.containsKey(imagePath1)) {

                    // The base64 thumbnail, built from a 320-pixel scale at quality 60, is what
                    // goes to the server in the product JSON; the full file is uploaded later by
                    // uploadImage.
                    int imageWidthHeight = 320;
                    pathList.add(imagePath1);
                    Bitmap imageBitmap = getCompress(imagePath1);
                    Bitmap scaled = CompressedCode.getScaledBitmap(imageBitmap, imageWidthHeight, imageWidthHeight);
                    String encodedImage = CompressedCode.bitmapToString(scaled, 60);
                    if (scaled != null)
                        scaled.recycle();
                    // This random UUID links the pager item, the JSON "images" entry, the upload
                    // URL's key and the later media row; it also becomes the featured image when
                    // it is the first one.
                    String random = UUID.randomUUID().toString();
                    ProductImage image = new ProductImage();
                    image.setLowAvatar(encodedImage);
                    image.setPath(imagePath1);
                    image.setKey(key);
                    image.setUuid(random);

                    ProductImageView imageView = new ProductImageView();
                    ImageView iv = new ImageView(this);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(this)
                            .load("file://" + imagePath1)
                            .placeholder(R.drawable.nophotos)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .into(iv);
                    imageView.setImageView(iv);
                    imageView.setMediaType(type);
                    imageView.setPath(imagePath1);
                    imageView.setUuid(random);
                    // Jumping to the new page and re-binding the indicator bring the just-added
                    // image into view; the first image added while nothing is featured becomes
                    // featured.
                    adapter.imageViewList.add(imageView);

                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(adapter.imageViewList.indexOf(imageView));
                    if (adapter.imageViewList.size() == 1 && (pFeatureImage == null || pFeatureImage.isEmpty())) {
                        pFeatureImage = random;
                    }
                    mIndicator.setViewPager(viewPager);
                    imageMap.put(imagePath1, image);
                    frameImage.setVisibility(View.VISIBLE);
                }
            } else {

//              check for repeated video in video map
                if (!videoMap.containsKey(imagePath1)) {
                    // The video branch shows the full mini thumbnail in videoFrame and keeps only
                    // a scaled base64 copy for the JSON. The video gets no UUID here; the API
                    // tasks assign one just before sending. videoPath is kept for playback from
                    // videoFrame.
                    int imageWidthHeight = 320;
                    pathList.add(imagePath1);
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(imagePath1, MediaStore.Video.Thumbnails.MINI_KIND);
                    Bitmap scaled = CompressedCode.getScaledBitmap(thumb, imageWidthHeight, imageWidthHeight);
                    String encodedImage = CompressedCode.bitmapToString(scaled, 60);
                    Log.d("user_avatar_low", "" + encodedImage.length());
                    if (scaled != null)
                        scaled.recycle();
                    videoPath = imagePath1;
                    ProductImage video = new ProductImage();
                    video.setLowAvatar(encodedImage);
                    video.setPath(imagePath1);
                    video.setKey(key);
                    isvideoSet = true;
                    videoFrame.setVisibility(View.VISIBLE);
                    frame.setVisibility(View.VISIBLE);
                    videoFrame.setImageBitmap(thumb);
                    btn_addVideo.setText(getString(R.string.delete));
                    videoMap.put(imagePath1, video);
                }
            }
        }
    }

    /**
     * Background update of an existing product. It receives the activity's own imageMap, videoMap
     * and removedImageMap rather than copies. It sends one JSON POST to the product URL; on HTTP
     * 200 it updates the local rows, uploads new videos and images, deletes removed images and
     * finishes the screen.
     */
    private class EditProductApi extends AsyncTask<String, String, String> {
        String name, price, discount, quantity, description, tags, category, subCategory, chatId, pid, removedVideoUuid;
        Map<String, ProductImage> images, videos;
        Map<String, String> removedImages;

        EditProductApi(String pid, String chatId, String name, String price, String discount, String quantity, String description, String tags, Map<String, ProductImage> images, Map<String, ProductImage> videos, String category, String subCategory, Map<String, String> removedImage, String removedVideoUuid) {
            this.name = name;
            this.price = price;
            this.discount = discount;
            this.quantity = quantity;
            this.description = description;
            this.tags = tags;
            this.category = category;
            this.images = images;
            this.videos = videos;
            this.subCategory = subCategory;
            this.chatId = chatId;
            this.removedImages = removedImage;
            this.pid = pid;
            this.removedVideoUuid = removedVideoUuid;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String updateProduct(String... args) {
            try {
                JSONObject json = new JSONObject();
                json.put("name", name);
                json.put("description", description);
                json.put("category", category);
                json.put("sub_category", subCategory);
                json.put("tags", tags);
                // Blank numbers are sent as 0; otherwise the text is parsed, e.g. price "12.5"
                // goes out as 12.5 and quantity "3" as 3.
                if (price != null && !price.isEmpty())
                    json.put("price", Float.valueOf((price)));
                else json.put("price", 0);

                if (discount != null && !discount.isEmpty())
                    json.put("discount", Float.valueOf((discount)));
                else json.put("discount", 0);

                if (quantity != null && !quantity.isEmpty())
                    json.put("quantity", Integer.valueOf((quantity)));
                else json.put("quantity", 0);

                if (isActiveProduct == 1)
                    json.put("active", true);
                else json.put("active", false);

                JSONObject imageMap = new JSONObject(), videoMap = new JSONObject();
                int i = 0;
                String firstImageUuid = "";

                // "featuredImage" is written on the first pass through images. It is pFeatureImage
                // when set; otherwise it is the UUID of the first entry in HashMap iteration
                // order, which need not be the first image picked.
                for (Map.Entry<String, ProductImage> entry : images.entrySet()) {
                    ProductImage image = entry.getValue();

                    if (i == 0) {
                        if (pFeatureImage != null && !pFeatureImage.isEmpty()) {
                            firstImageUuid = pFeatureImage;
                        } else {
                            firstImageUuid = image.getUuid();
                        }
                        json.put("featuredImage", firstImageUuid);
                        i++;
                    }
                    imageMap.put(image.getUuid(), image.getLowAvatar());
                }

                // With no new images the loop sets nothing, so the existing featured image is
                // still sent. If pFeatureImage is also empty, the request has no "featuredImage"
                // and firstImageUuid stays empty for the database update.
                if (i == 0 && pFeatureImage != null && !pFeatureImage.isEmpty()) {
                    firstImageUuid = pFeatureImage;
                    json.put("featuredImage", firstImageUuid);
                }

                // Video UUIDs are created here and written back into the ProductImage, so the
                // upload loop below reads the same UUID that keys the "videos" object.
                for (Map.Entry<String, ProductImage> entry : videos.entrySet()) {
                    ProductImage image = entry.getValue();
                    String uuid = UUID.randomUUID().toString();
                    image.setUuid(uuid);
                    videoMap.put(uuid, image.getLowAvatar());
                }

                // Removed images go out as a JSON array of UUIDs; at most one removed video is
                // sent, the one loaded from the database.
                JSONArray removeImageJsonArray = new JSONArray();
                JSONArray removeVideoJsonArray = new JSONArray();
                for (Map.Entry<String, String> entry : removedImages.entrySet()) {
                    removeImageJsonArray.put(entry.getValue());
                }
                if (removedVideoUuid != null && !removedVideoUuid.isEmpty()) {
                    removeVideoJsonArray.put(removedVideoUuid);
                }
                json.put("removedImages", removeImageJsonArray);
                json.put("images", imageMap);

                json.put("videos", videoMap);
                json.put("removedVideos", removeVideoJsonArray);

                String jsonString = json.toString();
                Log.d("json", jsonString);

                OkHttpClient.Builder client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);

                Response response = null;

                Request request = new Request.Builder().url(args[0])
                        .addHeader("Content-Type", "application/json")
                        .addHeader("appId", preferences.getString("appId", ""))
                        .addHeader("uid", preferences.getString("uid", ""))
                        .post(body)
                        .build();
                // The response is closed right after the call and only its status code is read
                // afterwards; the body of the update reply is not used.
                response = client.build().newCall(request).execute();
                if (response != null)
                    response.close();

                // Everything below runs only on HTTP 200. Any other code or an exception leaves
                // the screen open with its data, and onPostExecute still dismisses the dialog.
                if (response != null && response.code() == 200) {
                    DBHelper mydb = DBHelper.getInstance(ApplicationLoader.getContext());

//                    default empty values before saving
                    if (price == null || price.isEmpty())
                        price = "0";

                    // Blank fields become "0" before the database update, because Float.valueOf
                    // and Long.valueOf throw on an empty string, which would abort the rest of the
                    // save.
                    if (discount == null || discount.isEmpty())
                        discount = "0";

                    if (quantity == null || quantity.isEmpty())
                        quantity = "0";

//              update product data in DB
                    mydb.updateProductTable(pid, chatId, name, description, category, subCategory, Float.valueOf(discount), Float.valueOf(price), Long.valueOf(quantity), isActiveProduct, firstImageUuid);
                    // Tags are stored as the same comma-joined string that was sent, e.g.
                    // "red,shoes".
                    mydb.updateProductTag(pid, tags);

                    // Two clients, each with a one-connection pool kept for 120 seconds; the
                    // uploads run one after another on this worker thread, videos first and then
                    // images.
                    OkHttpClient uploadImageClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS)
                            .connectionPool(new ConnectionPool(1, 120, TimeUnit.SECONDS)).build();
                    OkHttpClient uploadVideoClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS)
                            .connectionPool(new ConnectionPool(1, 120, TimeUnit.SECONDS)).build();
//                Upload video Queue
                    for (Map.Entry<String, ProductImage> entry : videos.entrySet()) {
                        ProductImage image = entry.getValue();
                        uploadVideo(uploadVideoClient, image.getPath(), image.getUuid(), pid, chatId, preferences.getInt("videoWidth", 640), preferences.getInt("videoHeight", 320));
                    }

//                upload image queue
                    for (Map.Entry<String, ProductImage> entry : images.entrySet()) {
                        ProductImage image = entry.getValue();
                        uploadImage(uploadImageClient, uploadVideoClient, image.getPath(), image.getUuid(), pid, "image", chatId);
                    }

//                    delete all removed files
                    String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/Product/Images";
                    // For each removed image, the media row is deleted and the local copy
                    // "<uuid>.nomedia" under the product image folder is removed, the same name
                    // the edit screen looks for when loading.
                    for (Map.Entry<String, String> entry : removedImages.entrySet()) {
                        mydb.deleteProductImage(entry.getValue(), pid);
//                        delete from Storage
                        ApplicationLoader.deleteFileName(imageDir + "/" + entry.getValue() + ".nomedia");
                    }
                    if (removedVideoUuid != null && !removedVideoUuid.isEmpty()) {
                        mydb.deleteProductImage(removedVideoUuid, pid);
                    }
                    // Back on the UI thread, the static change flags in Constant are set to true
                    // before the screen closes.
                    AddProductScreenActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Constant.detailsChanges = true;
                            Constant.productChanges = true;
                            finish();
                        }
                    });
                }
            } catch (Exception ex) {
                ApplicationLoader.trackException(ex);
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... args) {
            return updateProduct(args);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String json) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        @Override
        protected void onPostExecute(String json) {
            dismissProgress(json);
        }

        /**
         * The dialog cannot be cancelled, so the form stays covered while the request and uploads
         * run in doInBackground.
         */
        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= 19) {
                progressDialog = new ProgressDialog(AddProductScreenActivity.this);
            } else {
                progressDialog = new ProgressDialog(AddProductScreenActivity.this, R.style.MyAppDialog);
            }
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Background creation of a new product. The done button hands it copies of imageMap and
     * videoMap, so later changes to the form do not alter what this task uploads. It posts the
     * product JSON to the store's products URL, takes the new "pid" from the reply, saves rows and
     * uploads files; in group chat mode it also queues a chat message announcing the product.
     */
    private class AddProductApi extends AsyncTask<String, String, String> {
        String name, price, discount, quantity, description, tags, category, subCategory, chatId;
        Map<String, ProductImage> images, videos;

        AddProductApi(String chatId, String name, String price, String discount, String quantity, String description, String tags, Map<String, ProductImage> images, Map<String, ProductImage> videos, String category, String subCategory) {
            this.name = name;
            this.price = price;
            this.discount = discount;
            this.quantity = quantity;
            this.description = description;
            this.tags = tags;
            this.category = category;
            this.images = images;
            this.videos = videos;
            this.subCategory = subCategory;
            this.chatId = chatId;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String uploadProduct(String... args) {
            try {
                JSONObject json = new JSONObject();
                json.put("name", name);
                json.put("description", description);
                json.put("category", category);
                json.put("sub_category", subCategory);
                json.put("tags", tags);
                if (price != null && !price.isEmpty())
                    json.put("price", Float.valueOf((price)));
                else json.put("price", 0);

                if (discount != null && !discount.isEmpty())
                    json.put("discount", Float.valueOf((discount)));
                else json.put("discount", 0);

                if (quantity != null && !quantity.isEmpty())
                    json.put("quantity", Integer.valueOf((quantity)));
                else json.put("quantity", 0);

                if (isActiveProduct == 1)
                    json.put("active", true);
                else json.put("active", false);

                JSONObject imageMap = new JSONObject(), videoMap = new JSONObject();

                int i = 0;
                String firstImageUuid = "";
                for (Map.Entry<String, ProductImage> entry : images.entrySet()) {
                    ProductImage image = entry.getValue();

                    // Unlike the edit path, firstImageUuid starts as the UUID of the first
                    // iterated image and is replaced by pFeatureImage when one is set; for a
                    // non-empty map exactly one "featuredImage" is written.
                    if (i == 0) {
                        firstImageUuid = image.getUuid();
                        if (pFeatureImage != null && !pFeatureImage.isEmpty()) {
                            firstImageUuid = pFeatureImage;
                            json.put("featuredImage", pFeatureImage);
                        } else {
                            json.put("featuredImage", firstImageUuid);
                        }
                        i++;
                    }
                    imageMap.put(image.getUuid(), image.getLowAvatar());
                }

                for (Map.Entry<String, ProductImage> entry : videos.entrySet()) {
                    ProductImage image = entry.getValue();
                    String uuid = UUID.randomUUID().toString();
                    image.setUuid(uuid);
                    videoMap.put(uuid, image.getLowAvatar());
                }

                json.put("images", imageMap);
                json.put("videos", videoMap);

                String jsonString = json.toString();
                Log.d("json", jsonString);

                OkHttpClient.Builder client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS);

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);

                Response response = null;

                Request request = new Request.Builder().url(args[0])
                        .addHeader("Content-Type", "application/json").addHeader("appId", preferences.getString("appId", "")).addHeader("uid", preferences.getString("uid", ""))
                        .post(body)
                        .build();
                response = client.build().newCall(request).execute();
                // A non-200 response is closed here. A 200 response stays open so its body can be
                // read below, and ResponseBody.string() consumes and closes it.
                if (response != null && response.code() != 200)
                    response.close();

                // The reply must be JSON with a "pid" field. If it is missing, getString throws
                // JSONException, which skips all local saving, and the screen stays open.
                if (response != null && response.code() == 200) {
                    DBHelper mydb = DBHelper.getInstance(ApplicationLoader.getContext());
                    String responseBody = response.body().string();
                    JSONObject retJson = new JSONObject(responseBody);
                    String pid = retJson.getString("pid");
//                    default empty values before saving
                    if (price == null || price.isEmpty())
                        price = "0";

                    if (discount == null || discount.isEmpty())
                        discount = "0";

                    if (quantity == null || quantity.isEmpty())
                        quantity = "0";

//              add prpduct data in DB
                    mydb.insertProductTable(pid, chatId, name, description, category, subCategory, Double.valueOf(discount), Double.valueOf(price), Long.valueOf(quantity), isActiveProduct, firstImageUuid);
                    mydb.insertProductTag(pid, tags, chatId);
                    OkHttpClient uploadImageClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS)
                            .connectionPool(new ConnectionPool(1, 120, TimeUnit.SECONDS)).build();
                    OkHttpClient uploadVideoClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS)
                            .connectionPool(new ConnectionPool(1, 120, TimeUnit.SECONDS)).build();

//                Upload video Queue
                    for (Map.Entry<String, ProductImage> entry : videos.entrySet()) {
                        ProductImage image = entry.getValue();
                        uploadVideo(uploadVideoClient, image.getPath(), image.getUuid(), pid, chatId, preferences.getInt("videoWidth", 640), preferences.getInt("videoHeight", 320));
                    }

//                upload image queue
                    String imagePath = "", lowAvatar = "";
                    // During the upload loop the local path and base64 thumbnail of the featured
                    // image are picked out; they become the chat message's attachment file and
                    // "avatar". If pFeatureImage names no image in this map, both stay empty.
                    for (Map.Entry<String, ProductImage> entry : images.entrySet()) {
                        ProductImage image = entry.getValue();
                        if (firstImageUuid.compareTo(image.getUuid()) == 0) {
                            imagePath = image.getPath();
                            lowAvatar = image.getLowAvatar();
                        }
                        uploadImage(uploadImageClient, uploadVideoClient, image.getPath(), image.getUuid(), pid, "image", chatId);
                    }

//                    add send product in chat
                    String senderMsgLocalID = UUID.randomUUID().toString();
                    long currentTime = new DateTime().getMillis();

                    // The announcement is created only when Constant.groupChatBoolean is set;
                    // otherwise the task finishes right after the uploads.
                    if (Constant.groupChatBoolean) {
                        String grpId = chatId;
                        String grpFromWhichMsg = "EtherGrp";
                        String from = preferences.getString("uid", "");
                        String msg = getString(R.string.newProduct);
                        int Queue = 0;
                        int readMsg = 0;
                        int deleteChat = 0;
                        String ack = "0";
                        String msgCast = "sentMsg";
                        String senderName = "";
                        // Updates this group's chat-list entry with the product text as a sent
                        // message of type 27. It then copies the same fields into the cached
                        // WorkspaceMsg when the key "EtherGrp"+gid is in Constant.msgKeyMap.
                        mydb.updateWorkspaceMsgTable(grpId, grpFromWhichMsg, msg, ack, currentTime, 27, readMsg, msgCast, deleteChat, Queue, senderName, senderMsgLocalID);
//      Update hashmap corresponding that data
                        if (Constant.msgKeyMap.containsKey(grpFromWhichMsg + grpId)) {
                            Integer index = Constant.msgKeyMap.get(grpFromWhichMsg.trim() + grpId.trim());
                            WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(index);
                            workspaceMsg.setMessage(msg);
                            workspaceMsg.setDateTime(currentTime);
                            workspaceMsg.setMessageType(27);
                            workspaceMsg.setMessageRead(0);
                            workspaceMsg.setAck(ack);
                            workspaceMsg.setMsgCast("sentMsg");
                            workspaceMsg.setDeleteChat(0);
                            workspaceMsg.setMsgCount(0);
                            workspaceMsg.setMsgStatus(0);
                            workspaceMsg.setSenderName("");
                            workspaceMsg.setMsgUUID(senderMsgLocalID);
                        }

                        String groupMsgGrpName = "";
                        if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                            groupMsgGrpName = GroupMessageLoader.groupMsgMap.get(chatId).getGrpName();
                        }
//                Get member Count
                        int memberCount = mydb.getMembersCountByGIDandSTATUS(chatId, "EtherGrpMember");
//                Get uid of all the members
                        String memberuid = mydb.getUidOfAllMember(chatId, "EtherGrpMember", preferences).toString().trim();

//                      generate file table id
                        int uploadFileId = 0;
                        // The "fileTableId" read-increment-write happens under the lock shared
                        // with EtherReceiveMsgServiceClass, so two threads that take this lock
                        // cannot get the same id. A stored 41 yields 42, and a missing key yields
                        // 1.
                        synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
                            uploadFileId = preferences.getInt("fileTableId", 0) + 1;
                            ApplicationLoader.editSharedInt("fileTableId", uploadFileId);
                        }

//                Insert data in msg ack table
                        mydb.insertGrpAckTable(grpId, 0, "", senderMsgLocalID, "", memberuid, "", memberuid, "");

                        String fileMd5 = "";
                        String fileExtension;
                        // The extension is the text after the last dot of the file name:
                        // "/x/onemsg_1.png" gives "png", and a name without a dot gives the whole
                        // name. When the file does not exist, it falls back to "png".
                        File f3 = new File(imagePath);
                        if (f3.exists()) {
                            String path = f3.getAbsolutePath();
                            String s = path.substring(path.lastIndexOf("/") + 1);
                            fileExtension = s.substring(s.lastIndexOf(".") + 1, s.length());
                        } else {
                            fileExtension = "png";
                        }

                        String fileName = CompressedCode.getFileName("IMG");
                        // The upload-file row points at the featured image's local path, with
                        // empty md5, key and size; its id links the group message and ChatDetails
                        // to this file.
                        mydb.insertUploadFile(uploadFileId, fileMd5, imagePath, "", fileName, "", fileExtension, "", "", "EtherGrp", chatId, "image", 0, "", "", "", "");
                        String storeName = "", currency = "";
                        // Currency and store name come from the cached StoreInfo for this chat and
                        // stay empty when GroupMessageLoader.storeMap has no entry for it.
                        if (GroupMessageLoader.storeMap.containsKey(chatId)) {
                            StoreInfo storeInfo = GroupMessageLoader.storeMap.get(chatId);
                            currency = storeInfo.getCurrency();
                            storeName = storeInfo.getsName();
                        }
                        mydb.insertgroupmsgtable_data(senderMsgLocalID, 0, name, "sentMsg",
                                "productBuy", chatId, from,
                                currentTime, 0, 0, uploadFileId,
                                pid, currency, groupMsgGrpName, firstImageUuid, price,
                                discount, "", "", "", "", 0,
                                0, memberCount,
                                "", "", "", "", "", "", senderMsgLocalID, storeName);

                        // The chat bubble is cached in Constant.mapChat under the local id.
                        // Product data rides in generic fields: latitude holds pid, longitude the
                        // currency, eventAddress the group name, eventDesc the featured UUID,
                        // eventTime the price and eventDate the discount.
                        ChatDetails chatDetails = new ChatDetails();
                        chatDetails.setId(senderMsgLocalID);
                        chatDetails.setGroupMsgText(name);
                        chatDetails.setFileText(storeName);
                        chatDetails.setGroupMsgDateTime(currentTime);
                        chatDetails.setUserUid(from);
                        chatDetails.setUsersLocalDisplayName("");
                        chatDetails.setUserContactCode("");
                        chatDetails.setUsersBitmapAvatar(null);
                        chatDetails.setGroupMsgAck(0);
                        chatDetails.setRepliedTo("");
                        chatDetails.setGroupMsgAckCount(0);
                        chatDetails.setGroupMsgResId(0);
                        chatDetails.setCast("productBuy");
                        chatDetails.setDeli(0);
                        chatDetails.setMsgType("sentMsg");
                        chatDetails.setLatitude(pid);
                        chatDetails.setLongitude(currency);
                        chatDetails.setEventAddress(groupMsgGrpName);
                        chatDetails.setEventDesc(firstImageUuid);
                        chatDetails.setEventTime(price);
                        chatDetails.setEventDate(discount);
                        chatDetails.setUploadId(uploadFileId);
                        chatDetails.setFileMD("");
                        chatDetails.setFilePath(imagePath);
                        chatDetails.setFileKey("");
                        chatDetails.setFileName(fileName);
                        chatDetails.setFileSize("");
                        chatDetails.setFileExtension(fileExtension);
                        chatDetails.setFileAvatar("");
                        chatDetails.setDownloadUrl("");
                        chatDetails.setDeliveredCount(0);
                        chatDetails.setMemberCount(memberCount);
                        chatDetails.setSenderMsgLocalUUID(senderMsgLocalID);
                        Constant.mapChat.put(senderMsgLocalID, chatDetails);


//                create Json object
                        JSONObject json2 = new JSONObject();
                        // An empty channels array; the message is addressed through "gid" instead.
                        ArrayList<String> al = new ArrayList();
                        JSONArray jsonArray = new JSONArray(al);
                        try {
                            json2.put("pid", pid);
                            json2.put("featuredImage", firstImageUuid);
                            json2.put("productInfo", name);
                            json2.put("price", price);
                            json2.put("discount", discount);
                            json2.put("channelName", groupMsgGrpName);
                            json2.put("gid", chatId);
                            json2.put("storeName", storeName);
                            json2.put("currency", currency);
                            json2.put("customType", "productBuy");
                            json2.put("localUUID", senderMsgLocalID);
                            json2.put("avatar", lowAvatar);
                        } catch (JSONException ex) {
                            ApplicationLoader.trackException(ex);
                            ex.printStackTrace();
                        }

                        // Outer envelope of a "custom" message with reqAck false and interval 5
                        // wrapping the product JSON; it is stored as a string in the queue table,
                        // not sent from here.
                        JSONObject jsonobj1 = new JSONObject();
                        try {
                            jsonobj1.put("type", "custom");
                            jsonobj1.put("gid", chatId);
                            jsonobj1.put("reqAck", false);
                            jsonobj1.put("interval", 5);
                            jsonobj1.put("localId", senderMsgLocalID);
                            jsonobj1.put("channels", jsonArray);
                            jsonobj1.put("msg", json2);
                        } catch (JSONException e1) {
                            ApplicationLoader.trackException(e1);
                            e1.printStackTrace();
                        }
//              Insert into msg queue table

                        try {
                            mydb.insertgroupmsgQueuetable_data(senderMsgLocalID, 0, jsonobj1.toString(), "sentMsg",
                                    "productBuy", chatId, preferences.getString("uid", ""),
                                    currentTime, 0, 0, 0,
                                    "", "", "", "", "", "", currentTime, "", "",
                                    "", "", "EtherGrp", 0);

                            // The resend task is started only when the "queueValue" preference is
                            // 1 or more; with 0 nothing is started here and the row just stays in
                            // the queue table.
                            int queueValue = preferences.getInt("queueValue", 0);
                            if (queueValue >= 1) {
                                EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                            }
                        } catch (Exception ex) {
                            ApplicationLoader.trackException(ex);
                            ex.printStackTrace();
                        }
                    }

                    AddProductScreenActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Constant.detailsChanges = true;
                            Constant.productChanges = true;
                            finish();
                        }
                    });
                }
            } catch (Exception ex) {
                ApplicationLoader.trackException(ex);
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... args) {
            return uploadProduct(args);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String json) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        @Override
        protected void onPostExecute(String json) {
            dismissProgress(json);
        }

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= 19) {
                progressDialog = new ProgressDialog(AddProductScreenActivity.this);
            } else {
                progressDialog = new ProgressDialog(AddProductScreenActivity.this, R.style.MyAppDialog);
            }
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Two-step upload of one image. First, an empty POST to the product's images endpoint, with
     * the image UUID as key, returns JSON whose "url" is the upload target; the file is then PUT
     * there as binary. Errors in either step end the method without notice.
     */
    private void uploadImage(OkHttpClient client, OkHttpClient videoUploadClient, final String picturePath, final String key, final String pid, final String type, final String chatId) {
        String actionUrl1 = ApplicationLoader.getLink() + "store/" + chatId + "/products/" + pid + "/images?key=" + key;
        RequestBody emptyBody = RequestBody.create(null, new byte[0]);
        Request request12 = new Request.Builder().url(actionUrl1).addHeader("appId", preferences.getString("appId", "")).addHeader("uid", preferences.getString("uid", ""))
                .post(emptyBody).build();
        Response response1 = null;
        try {
            response1 = videoUploadClient.newCall(request12).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response1 != null && response1.code() == 200) {
            try {
                String responseBody = response1.body().string();
                JSONObject json = new JSONObject(responseBody);
                String uploadUrl = json.getString("url");

                final File file = new File(picturePath);

                RequestBody fileUploadBody = new CountingFileRequestBody(file, "binary/octet-stream", new CountingFileRequestBody.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                    }
                });
                Request.Builder requestBuilder = new Request.Builder()
                        .url(uploadUrl).put(fileUploadBody);
                Response response = null;
                try {
                    response = client.newCall(requestBuilder.build()).execute();
                    if (response != null && response.code() == 200) {
//                          keep a local copy of the uploaded image
                        Bitmap bitmapThumb = BitmapFactory.decodeFile(picturePath);
                        // After a 200, the media row is stored with an empty path, and
                        // CompressedCode saves a bitmap under the UUID at quality 75; the edit
                        // screen finds images through productImageDir by UUID, not through this
                        // path.
                        DBHelper.getInstance(ApplicationLoader.getContext()).insertProductMedia(pid, type, key, 1, "");
                        CompressedCode.saveProductImageSending(key, bitmapThumb, 75);
                    }
                    if (response != null)
                        response.close();
                } catch (Exception e) {
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Bottom sheet that offers to record a video or pick one from the video album; it reuses the
     * replylist layout and relabels its location and order rows. Either choice ends in
     * onActivityResult or onResume rather than in a return value.
     */
    private void showTakeAction(final Context context) {
        final ViewHolder holder = new ViewHolder(R.layout.replylist);
        final DialogPlus dialog = DialogPlus.newDialog(context)
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setCancelable(true)
                .create();

        View view = dialog.getHolderView();
        TextView sendCamera = view.findViewById(R.id.tv_sendLocation);
        TextView title = view.findViewById(R.id.title);
        title.setText(getString(R.string.chooseAnyOne));
        sendCamera.setText(context.getString(R.string.sentVideo));
        sendCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                // Below API 23 the permission block is skipped and the recorder opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    List<String> permissionsNeeded = new ArrayList<String>();
                    List<String> permissionsList = new ArrayList<String>();
                    if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        permissionsNeeded.add("WriteFile");
                    if (!addPermission(permissionsList, Manifest.permission.CAMERA))
                        permissionsNeeded.add("Camera");

                    // When something is missing, the permissions are requested with the video
                    // code, the sheet closes and nothing else happens here;
                    // onRequestPermissionsResult starts the recorder once both are granted.
                    if (permissionsList.size() > 0) {
                        if (permissionsNeeded.size() > 0) {// Need Rationale
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                            } else
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_VIDEO);
                        }
                        dialog.dismiss();
                        return;
                    }
                }

                if ("mounted".equals(Environment.getExternalStorageState())) {
                    mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                } else {
                    mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
                }

                // The recorder writes into fileUri from CompressedCode; EXTRA_VIDEO_QUALITY 1 asks
                // for high quality.
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                fileUri = CompressedCode.getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
                dialog.dismiss();
            }
        });

        TextView orderConfirmation = view.findViewById(R.id.tv_orderConfirmed);
        orderConfirmation.setText(context.getString(R.string.videoGallery));
        orderConfirmation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without write permission, the request is made with the video-gallery code and
                // the sheet closes; onRequestPermissionsResult opens the video album after a
                // grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGEVIDEO);
                } else {
                    Intent in = new Intent(AddProductScreenActivity.this, ChatVideoNameActivity.class);
                    in.putExtra("productVideo", true);
                    startActivity(in);
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Creates a fresh "camera*.png" temp file in the external cache, remembers it in mPath and
     * starts the camera writing into it; the result returns through onActivityResult with
     * REQUEST_CODE_TAKE_PICTURE.
     */
    private void takePicture() {
// Delete the previous capture if it still exists
        if (mPath != null && !mPath.isEmpty()) {
            File imgFile = new File(mPath);
            if (imgFile.exists()) {
                imgFile.delete();
            }
        }
        File image = null;
        try {
            image = File.createTempFile("camera", ".png", this.getExternalCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }

        mPath = image.getAbsolutePath();
        Uri uriSavedImage = Uri.fromFile(image);
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
        startActivityForResult(imageIntent, REQUEST_CODE_TAKE_PICTURE);
    }

    /**
     * First half of a video upload. It skips a file that no longer exists and asks the images
     * endpoint for an upload URL, with the video UUID as key. It then saves a local copy through
     * CompressedCode and hands the file to loadVideo.
     */
    private void uploadVideo(OkHttpClient client, String chatMsgfilePath, final String msgUuid, final String pid, final String chatId, int targetWidth, int targetHeight) {

        File uploadfile = new File(chatMsgfilePath);
        if (!uploadfile.exists())
            return;

        // The extension comes from the file name, e.g. "/DCIM/clip.mp4" gives "mp4"; it names the
        // local copy "<uuid>.mp4" under the product image folder.
        String s = uploadfile.getAbsolutePath();
        String s1 = s.substring(s.lastIndexOf("/") + 1);
        String videoExtension = s1.substring(s1.lastIndexOf(".") + 1, s1.length());

        String actionUrl1 = ApplicationLoader.getLink() + "store/" + chatId + "/products/" + pid + "/images?key=" + msgUuid;
        RequestBody emptyBody = RequestBody.create(null, new byte[0]);
        Request request12 = new Request.Builder().url(actionUrl1).addHeader("appId", preferences.getString("appId", "")).addHeader("uid", preferences.getString("uid", ""))
                .post(emptyBody).build();
        Response response1 = null;
        try {
            response1 = client.newCall(request12).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response1 != null && response1.code() == 200) {
            try {
                String responseBody = response1.body().string();
                JSONObject json = new JSONObject(responseBody);
                String uploadUrl = json.getString("url");
                Log.d("responseUrl", uploadUrl);
                String eventsImages = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/Product/Images";
                //create file name
                String fileName = eventsImages + "/" + msgUuid + "." + videoExtension;
                CompressedCode.saveChatVideoProduct(chatMsgfilePath, msgUuid, videoExtension);
                loadVideo(chatMsgfilePath, uploadUrl, msgUuid, pid, fileName);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Handles a finished camera capture off the UI thread. It decodes the temp file, writes it as
     * a full-quality PNG named "onemsg_<millis>.png" at the external storage root, then calls
     * setimage with key 0. A progress dialog covers the work.
     */
    private class LoadImageFromCamera extends AsyncTask<String, String, String> {
        String IMAGE_PATH = "";

        public LoadImageFromCamera(String IMAGE_PATH) {
            this.IMAGE_PATH = IMAGE_PATH;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String saveCameraImage(String... args) {
            Bitmap b = BitmapFactory.decodeFile(IMAGE_PATH);
            String file_path = "/onemsg_" + String.valueOf(System.currentTimeMillis()) +
                    ".png";
            File dir = new File(Environment.getExternalStorageDirectory(), file_path);
            if (dir.exists())
                dir.delete();
            FileOutputStream fOut;
            try {
                dir.createNewFile();
                fOut = new FileOutputStream(dir);
                b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
            if (b != null) b.recycle();
            // setimage touches views and the pager adapter, so it is posted to the UI thread.
            AddProductScreenActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    setimage(dir.getPath(), 0, "image");
                }
            });
            return null;

        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... args) {
            return saveCameraImage(args);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String json) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        @Override
        protected void onPostExecute(String json) {
            dismissProgress(json);
        }

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= 19) {
                progressDialog = new ProgressDialog(AddProductScreenActivity.this);
            } else {
                progressDialog = new ProgressDialog(AddProductScreenActivity.this, R.style.MyAppDialog);
            }
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Checks every field before returning, so each invalid one shows its own error. Price must not
     * be a lone "." and must lie between 0 and 2.1474836E9; discount must be at least 0 and below
     * 100, so "100" fails and "99.5" passes. At least one pager image is required, while quantity
     * and tags are not checked.
     */
    private boolean validateData() {
        boolean b = true;
        if (tv_name.getText().toString().isEmpty()) {
            tv_name.setError(getString(R.string.pleaseFillTheName));
            b = false;
        }
        if (productDesc.getText().toString().isEmpty()) {
            productDesc.setError(getString(R.string.pleaseFillTheDescription));
            b = false;
        }
        if (price.getText().toString().isEmpty()) {
            price.setError(getString(R.string.pleaseFillThePrice));
            b = false;
        } else if (price.getText().toString().equals(".") || Float.parseFloat(price.getText().toString()) > 2.1474836E9f || Float.parseFloat(price.getText().toString()) < 0) {
            price.setError(getString(R.string.pleaseFillAValidPrice));
            b = false;
        }
        if (discount.getText().toString().isEmpty()) {
            discount.setError(getString(R.string.pleaseFillTheDiscount));
            b = false;
        } else if (discount.getText().toString().equals(".") || Float.parseFloat(discount.getText().toString()) >= 100 || Float.parseFloat(discount.getText().toString()) < 0) {
            discount.setError(getString(R.string.pleaseFillAValidDiscount));
            b = false;
        }
        if (adapter.imageViewList.size() <= 0) {
            Toast.makeText(this, getString(R.string.addAtleastOneImage), Toast.LENGTH_SHORT).show();
            b = false;
        }
        return b;
    }

    /**
     * Any result other than RESULT_OK returns at once, before the super call. Request code 10
     * carries description text in its "text" extra.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PICTURE:
                new LoadImageFromCamera(mPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case 10:
                productDesc.setText(data.getStringExtra("text"));
                productDesc.setError(null);
                break;
            // A recorded video is not added directly; it is sent to VideoPreviewActivity with
            // "productVideo" set, and onResume shows a video only from the "videoPath" preference.
            case CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE:
                final Intent intent = new Intent(this, VideoPreviewActivity.class);
                Bundle bundle = new Bundle();
                // The recorded video's location is taken from the returned intent when it
                // carries one, otherwise from fileUri set before launch. Camera apps may return no
                // intent when EXTRA_OUTPUT was supplied.
                if (data != null && data.getData() != null) {
                    Uri videoUri = data.getData();
                    if (videoUri != null) {
                        bundle.putString("video", videoUri.getPath());
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(AddProductScreenActivity.this, AddProductScreenActivity.this.getString(R.string.problemSendingVideo), Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                } else if (fileUri != null) {
                    bundle.putString("video", fileUri.getPath());
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(AddProductScreenActivity.this, AddProductScreenActivity.this.getString(R.string.problemSendingVideo), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                bundle.putBoolean("productVideo", true);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the NameActivity text buffers and the video preferences, so the next add-product
     * screen starts empty instead of replaying them in onResume.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        NameActivity.nameTemp = "";
        NameActivity.descTemp = "";
        ApplicationLoader.editSharedString("videoPath", "");
        ApplicationLoader.editSharedInt("videoWidth", 0);
        ApplicationLoader.editSharedInt("videoHeight", 0);
        finish();
    }

    /**
     * Reads chatId, editPro and pid from the intent, resets the shared video state and makes sure
     * the contact, group and workspace caches are loaded. It wires the listeners and, in edit
     * mode, fills the form and pager from the product, tag and media tables.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_products_screen_activity);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

        Toolbar toolbar = findViewById(R.id.toolbar_transparent);
        TextView done = toolbar.findViewById(R.id.done);
        mydb = DBHelper.getInstance(ApplicationLoader.getContext());
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setLogo(R.drawable.topbar_icon);

        Intent intent = getIntent();
        this.chatId = intent.getStringExtra("chatId");
        this.editPro = intent.getBooleanExtra("editPro", false);
        this.pid = intent.getStringExtra("pid");

        // Video preferences are cleared on entry so that onResume does not pick up a video chosen
        // for an earlier product.
        ApplicationLoader.editSharedString("videoPath", "");
        ApplicationLoader.editSharedInt("videoWidth", 0);
        ApplicationLoader.editSharedInt("videoHeight", 0);

        tagList = new ArrayList<>();

        // An empty user map is taken to mean the static caches are not loaded, so contacts, group
        // messages and the workspace map are reloaded before the store and currency lookups below.
        if (ContactsLoaderDB.userDetailsMap.isEmpty()) {
            ContactLoader.loadFrmDB(this);
            //                load group Message data
            GroupMessageLoader.loadGroupMessageMap(this);
            //          reload workspace map
            MainScreenActivity.reloadWorkSpaceMap(this);
        }
        ApplicationLoader.ReadCountriesCurrency(this);

        NameActivity.nameTemp = "";
        NameActivity.descTemp = "";
        tv_pNameHint = findViewById(R.id.tv_pName);
        tv_productDescHint = findViewById(R.id.tv_productDesc);
        tv_actualPriceHint = findViewById(R.id.tv_actualPrice);
        tv_tagsViewHint = findViewById(R.id.tv_tagsView);
        currencyTag1 = findViewById(R.id.currencyTag1);
        currencyTag = findViewById(R.id.currencyTag);
        rl_isActive = findViewById(R.id.rl_isActive);
        toggleIsActive = findViewById(R.id.toggleIsActive);
        tv_name = (EmojiconTextView) findViewById(R.id.pName);
        deleteProduct = (TextView) findViewById(R.id.deleteProduct);
        // Clearing the album's static selection stops onResume from adding pictures chosen for a
        // previous product.
        ChatAlbumNameActivity.imageIds.clear();
        discount = (EditText) findViewById(R.id.discount);
        frame = (FrameLayout) findViewById(R.id.frame);
        price = (EditText) findViewById(R.id.price);
        productQuantity = (EditText) findViewById(R.id.productQuantity);
        productDesc = (EmojiconTextView) findViewById(R.id.productDesc);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        btn_addVideo = (TextView) findViewById(R.id.addVideoBtn);
        pathList = new ArrayList<>();
        addImage = (TextView) findViewById(R.id.addImageBtn);
        viewPager = (ViewPager) findViewById(R.id.pager);
        videoFrame = (ImageView) findViewById(R.id.videoFrame);
        adapter = new ProductImagesPagerAdapter(AddProductScreenActivity.this, null);
        viewPager.setAdapter(adapter);
        frameImage = (FrameLayout) findViewById(R.id.frameImage);
        tv_actualPrice = (TextView) findViewById(R.id.actualPrice);
        imageDelete = (TextView) findViewById(R.id.imageDelete);
        imageFeatured = (TextView) findViewById(R.id.imageFeatured);

        // The tag dropdown has a single fixed suggestion; keepObject filters by case-insensitive
        // prefix, so "te" or "TE" matches "Temp" and "em" does not.
        String[] suggestions = {"Temp"};

        tagSuggestions = new TagData[suggestions.length];
        for (int i = 0; i < suggestions.length; i++) {
            tagSuggestions[i] = new TagData(suggestions[i]);
        }

        tagAdapter = new FilteredArrayAdapter<TagData>(this, R.layout.person_layout, tagSuggestions) {
            @Override
            protected boolean keepObject(TagData person, String query) {
                String p = query.toLowerCase();
                return person.getName().toLowerCase().startsWith(p);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = l.inflate(R.layout.person_layout, parent, false);
                }
                TextView name = (TextView) convertView.findViewById(R.id.name);
                TagData person = getItem(position);
                if (person != null && person.getName() != null && !person.getName().isEmpty()) {
                    name.setText(person.getName());
                }
                return convertView;
            }
        };
        tagsView = (CompletionView) findViewById(R.id.tagsView);
        tagsView.setAdapter(tagAdapter);
        tagsView.setTokenListener(this);
        tagsView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        tagsView.setPrefix(getString(R.string.tags) + " ");

        // Deletes the image on the current page. In edit mode its path and UUID are recorded for
        // removal on the server, even for an image added in this session. A matching new image is
        // dropped from imageMap and from the album selection, so onResume will not add it again.
        imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.imageViewList.size() > 0) {
                    int current = viewPager.getCurrentItem();
                    String targetPath = adapter.imageViewList.get(current).getPath();
                    String removeUuid = adapter.imageViewList.get(current).getUuid();
                    if (pFeatureImage.compareTo(removeUuid) == 0)
                        pFeatureImage = "";
                    if (editPro && !removedImageMap.containsKey(targetPath)) {
                        removedImageMap.put(targetPath, removeUuid);
                    }

                    // The loop stops at the first pathList entry that equals the path and is still
                    // in imageMap. Images loaded from the database are not in imageMap, so for
                    // them nothing is removed here.
                    for (int i = 0; i < pathList.size(); i++) {
                        if (targetPath.equals(pathList.get(i)) && imageMap.containsKey(pathList.get(i))) {
                            ProductImage productImage = imageMap.get(pathList.get(i));

                            if (ChatAlbumNameActivity.imageIds.containsKey(productImage.getKey())) {
                                ChatAlbumNameActivity.imageIds.remove(productImage.getKey());
                            }

                            imageMap.remove(pathList.get(i));
                            break;
                        }
                    }
                    String uuid = adapter.imageViewList.get(current).getUuid();
                    if (!pFeatureImage.isEmpty() && !uuid.isEmpty() && uuid.compareTo(pFeatureImage) == 0) {
                        imageFeatured.setText(getString(R.string.featured));
                    } else if (!imageFeatured.getText().toString().equals(getString(R.string.featured))) {
                        imageFeatured.setText(getString(R.string.markAsFeatured));
                    }
                    adapter.imageViewList.remove(current);
                    adapter.notifyDataSetChanged();

                    isProductImageCount = adapter.imageViewList.size();

                    if (isProductImageCount == 0) {
                        frameImage.setVisibility(View.GONE);
                    }
                    // Example: deleting the featured second of three images clears pFeatureImage,
                    // and the first remaining image's UUID is chosen. Deleting the last image in
                    // edit mode leaves it empty.
                    if (adapter.imageViewList.size() > 0) {
                        if (pFeatureImage != null && !pFeatureImage.isEmpty())
                            return;
                        else {
                            pFeatureImage = adapter.imageViewList.get(0).getUuid();
                        }
                    } else if (editPro)
                        pFeatureImage = "";
                }
            }
        });

        // Marks the current page's image as featured; when the page changes, the listener set
        // later in onCreate refreshes the label.
        imageFeatured.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    if (adapter.imageViewList.size() > 0) {
                        ProductImageView imageView = adapter.imageViewList.get(viewPager.getCurrentItem());
                        pFeatureImage = imageView.getUuid();
                        imageFeatured.setText(getString(R.string.featured));
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Clicking the whole row flips the switch and copies it into isActiveProduct, which both
        // API tasks send and store.
        rl_isActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isActive = !toggleIsActive.isChecked();
                toggleIsActive.setChecked(isActive);
                int isActive1 = isActive ? 1 : 0;
                isActiveProduct = isActive1;
            }
        });

        // Recomputes the net price in tv_actualPrice whenever the price changes; a lone "." counts
        // as 0, so typing a leading decimal point does not reach Double.valueOf.
        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String priceText = price.getText().toString().toLowerCase(Locale.getDefault());
                String discountText = discount.getText().toString().toLowerCase(Locale.getDefault());

                if (priceText != null && !priceText.isEmpty()) {
                    if (priceText.length() == 1 && priceText.contains(".")) {
                        priceValue = 0;
                    } else {
                        priceValue = Double.valueOf(priceText);
                    }
                } else {
                    priceValue = 0;
                }

                if (discountText != null && !discountText.isEmpty()) {
                    if (discountText.length() == 1 && discountText.contains(".")) {
                        discountValue = 0;
                    } else {
                        discountValue = Double.valueOf(discountText);
                    }
                } else {
                    discountValue = 0;
                }

                // Net price = price - price*discount/100. Price 200 with discount 15 takes 30 off
                // and shows "170"; price 19.99 with discount 10 gives 17.991 and shows "17.99".
                double doubleValue = (priceValue * discountValue) / 100.0;
                String aD = String.valueOf(priceFormat.format(priceValue - doubleValue));
                tv_actualPrice.setText(aD);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same calculation as the price watcher, written as one condition per field: empty text or
        // a lone "." counts as 0.
        discount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String priceText = price.getText().toString().toLowerCase(Locale.getDefault());
                String discountText = discount.getText().toString().toLowerCase(Locale.getDefault());

                if (priceText != null && !priceText.isEmpty() && (priceText.length() != 1 || !priceText.contains(".")))
                    priceValue = Double.valueOf(priceText);
                else priceValue = 0;

                if (discountText != null && !discountText.isEmpty() && (discountText.length() != 1 || !discountText.contains(".")))
                    discountValue = Double.valueOf(discountText);
                else {
                    discountValue = 0;
                }

                double doubleValue = (priceValue * discountValue) / 100.0;
                String aD = String.valueOf(priceFormat.format(priceValue - doubleValue));
                tv_actualPrice.setText(aD);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Shows the tags caption only while the tag field has text; the net-price caption below
        // works the same way.
        tagsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_tagsViewHint.setVisibility((!tagsView.getText().toString().toLowerCase(Locale.getDefault()).isEmpty()) ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_actualPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_actualPriceHint.setVisibility((!tv_actualPrice.getText().toString().toLowerCase(Locale.getDefault()).isEmpty()) ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The store's currency code is looked up in the table loaded by ReadCountriesCurrency;
        // without a store entry or a match, both tags keep "$".
        if (GroupMessageLoader.storeMap.containsKey(chatId)) {
            StoreInfo storeInfo = GroupMessageLoader.storeMap.get(chatId);
            String symbol = storeInfo.getCurrency();
            if (ApplicationLoader.currencyMapCode.containsKey(symbol)) {
                currencySymbol = ApplicationLoader.currencyMapCode.get(symbol).getCountrySymbol();
                currencyTag1.setText(currencySymbol);
                currencyTag.setText(currencySymbol);

            }
        }
        // Edit mode fills the fields from the first product row, then the tags, then the media.
        // Images loaded here go into the pager but not into imageMap, so they are not uploaded
        // again; only their removal is tracked.
        if (editPro) {
            deleteProduct.setVisibility(View.VISIBLE);
            toolbar.setTitle(getString(R.string.editProduct));
            Cursor cursor = mydb.getProductByPid(pid);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String pTitle = cursor.getString(cursor.getColumnIndex("p_title"));
                String pDesc = cursor.getString(cursor.getColumnIndex("p_desc"));
                float pDiscount = cursor.getFloat(cursor.getColumnIndex("p_discount"));
                float pPrice = cursor.getFloat(cursor.getColumnIndex("p_price"));
                long pQuantity = cursor.getLong(cursor.getColumnIndex("p_quantity"));
                int pState = cursor.getInt(cursor.getColumnIndex("p_state"));
                if (pState == 1) {
                    toggleIsActive.setChecked(true);
                    isActiveProduct = 1;
                } else {
                    toggleIsActive.setChecked(false);
                    isActiveProduct = 0;
                }
                // pFeatureImage comes from the stored row before the media loop, which falls back
                // to the first image only when this value is null or empty.
                pFeatureImage = cursor.getString(cursor.getColumnIndex("p_featureimage"));

                tv_name.setText(pTitle);
                productDesc.setText(pDesc);
                // Stored floats are shown through String.valueOf, so a discount of 15 appears as
                // "15.0", which the watchers and validateData parse as usual.
                discount.setText(String.valueOf(pDiscount));
                price.setText(String.valueOf(pPrice));
                productQuantity.setText(String.valueOf(pQuantity));
            }
            cursor.close();
//            Product Tag
            Cursor cursor1 = mydb.getproductTagByPid(pid);
            if (cursor1.getCount() > 0) {
                cursor1.moveToFirst();
                String pTags = cursor1.getString(cursor1.getColumnIndex("pt_tag"));
                if (pTags != null && !pTags.isEmpty()) {
                    // Stored tags are one comma-joined string, e.g. "red,shoes" becomes two chips.
                    String[] pTagsList = pTags.split(",");
                    for (String tag : pTagsList) {
                        TagData tagData = new TagData(tag);
                        tagsView.addObject(tagData);
                    }
                }
            }
            cursor1.close();
//            Product Images
            Cursor cursor2 = mydb.getProductImage(pid);
            if (cursor2.getCount() > 0) {
                while (cursor2.moveToNext()) {
                    String uuid = cursor2.getString(cursor2.getColumnIndex("pm_media_url"));
                    String type = cursor2.getString(cursor2.getColumnIndex("pm_type"));
                    String path = cursor2.getString(cursor2.getColumnIndex("pm_path"));
                    if (type.compareTo("image") == 0) {
                        if (pFeatureImage == null || pFeatureImage.isEmpty()) {
                            pFeatureImage = uuid;
                        }
                        // The path kept for a loaded image is its expected local copy,
                        // "<uuid>.nomedia" in productImageDir, whether or not that file exists;
                        // the delete button records this path in removedImageMap.
                        String imagePath = productImageDir + "/" + uuid + ".nomedia";
                        isProductImageCount++;
                        ImageView iv = new ImageView(this);
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
//                        use the local .nomedia copy if present, else the server's low-res image
                        File path1 = new File(imagePath);
                        if (path1.exists()) {
                            Glide.with(this)
                                    .load("file://" + imagePath)
                                    .placeholder(R.drawable.nophotos)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                                    .into(iv);
                        } else {
                            // Without a local copy, the image is loaded from the low-resolution
                            // URL built from the link base, chat id, pid and UUID.
                            String avatarUrl = ApplicationLoader.getLowAvatr() + chatId + "/" + pid + "/low/" + uuid;
                            Glide.with(this)
                                    .load(avatarUrl)
                                    .placeholder(R.drawable.nophotos)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                                    .into(iv);
                        }

                        //                            set image Data
                        ProductImageView imageView = new ProductImageView();
                        imageView.setImageView(iv);
                        imageView.setMediaType(type);
                        imageView.setUuid(uuid);
                        imageView.setPath(imagePath);
                        adapter.imageViewList.add(imageView);

                        adapter.notifyDataSetChanged();
                        viewPager.setCurrentItem(adapter.imageViewList.indexOf(imageView));
                        mIndicator.setViewPager(viewPager);

                        // The featured label is set from the first loaded image; later pages
                        // update it through the page listener.
                        if (adapter.imageViewList.size() == 1) {
                            String key1 = adapter.imageViewList.get(0).getUuid();
                            if (!pFeatureImage.isEmpty() && !key1.isEmpty() && key1.compareTo(pFeatureImage) == 0) {
                                imageFeatured.setText(getString(R.string.featured));
                            } else {
                                imageFeatured.setText(getString(R.string.markAsFeatured));
                            }
                        }
                        frameImage.setVisibility(View.VISIBLE);
                    } else {
                        // A non-image row is treated as the product video. Its path is kept for
                        // playback and its UUID in removeVideoUuid, so deleting it can be reported
                        // to the server; it is not put in videoMap and so is not uploaded again.
                        videoPath = path;
                        removeVideoUuid = uuid;
                        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                        isvideoSet = true;
                        videoFrame.setVisibility(View.VISIBLE);
                        frame.setVisibility(View.VISIBLE);
                        videoFrame.setImageBitmap(thumb);
                        btn_addVideo.setText(getString(R.string.delete));
                    }
                }
            }
            cursor2.close();
        } else {
            toolbar.setTitle(getString(R.string.addproducts));
            deleteProduct.setVisibility(View.GONE);
        }
        // Plays the current video in VideoPreviewActivity with "onlyPlay", and only when the file
        // is still on the device.
        videoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
//              onClick and play video
                if (videoPath != null && !videoPath.isEmpty()) {
                    File vPath = new File(videoPath);
                    if (vPath.exists()) {
                        final Intent intent = new Intent(AddProductScreenActivity.this, VideoPreviewActivity.class);
                        intent.putExtra("video", videoPath);
                        intent.putExtra("onlyPlay", true);
                        startActivity(intent);
                    }
                }
            }
        });

        setSupportActionBar(toolbar);

        // Keeps the featured label in step with the page shown: featured when the page's UUID
        // equals pFeatureImage, mark-as-featured otherwise.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (adapter.imageViewList.size() > 0) {
                    String key = adapter.imageViewList.get(position).getUuid();
                    if (!pFeatureImage.isEmpty() && !key.isEmpty() && key.compareTo(pFeatureImage) == 0) {
                        imageFeatured.setText(getString(R.string.featured));
                    } else {
                        imageFeatured.setText(getString(R.string.markAsFeatured));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        deleteProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                context, message, chatId, pid
                popupForDeleteProduct(AddProductScreenActivity.this, getString(R.string.deleteProductMsg), chatId, pid);
            }
        });

        // Name and description are edited in NameActivity through its static nameTemp and descTemp
        // fields, which onResume copies back into the views.
        productDesc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NameActivity.descTemp = productDesc.getText().toString().trim();
                Intent in = new Intent(AddProductScreenActivity.this, NameActivity.class);
                in.putExtra("eventDescEdit", true);
                in.putExtra("handleBool", true);
                startActivity(in);
            }
        });

        tv_name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NameActivity.nameTemp = tv_name.getText().toString().trim();
                Intent in = new Intent(AddProductScreenActivity.this, NameActivity.class);
                in.putExtra("productNameEditClass", true);
                in.putExtra("handleBool", true);
                startActivity(in);
            }
        });

        // Works as a toggle: with no video it opens the chooser. Otherwise it clears the video,
        // its preferences and videoMap, and in edit mode marks the stored video for removal
        // through sendVideoUuid.
        btn_addVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isvideoSet) {
                    showTakeAction(AddProductScreenActivity.this);
                } else {
                    isvideoSet = false;
                    videoMap.clear();
                    videoFrame.setVisibility(View.GONE);
                    frame.setVisibility(View.GONE);
                    btn_addVideo.setText(getString(R.string.addVideo));
                    ApplicationLoader.editSharedString("videoPath", "");
                    ApplicationLoader.editSharedInt("videoWidth", 0);
                    ApplicationLoader.editSharedInt("videoHeight", 0);
                    sendVideoUuid = (editPro) ? removeVideoUuid : "";
                }
            }
        });

        // Validates the form and takes category and subcategory from the cached store. If the
        // device is online, it starts EditProductApi on the product URL or AddProductApi on the
        // products URL.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateData()) {
                    // tagList joined with commas: ["red", "shoes"] gives "red,shoes", and an empty
                    // list gives "".
                    String pTags = TextUtils.join(",", tagList);
                    String pCategory = "", pSubCategory = "";
                    if (GroupMessageLoader.storeMap.containsKey(chatId)) {
                        StoreInfo storeInfo = GroupMessageLoader.storeMap.get(chatId);
                        pCategory = storeInfo.getsCategory();
                        pSubCategory = storeInfo.getsSubCategory();
                    }
                    // In edit mode the image check counts the pager, which includes stored images;
                    // the add path below counts imageMap, which holds only newly picked images.
                    if (editPro) {
                        if (ConnectionDetector.isOnline(AddProductScreenActivity.this)) {
//                            If adapter size is zero than ask to make featured
//                            or execute if image is featured else popup to make featured
                            if (adapter != null && adapter.imageViewList.size() == 0) {
                                Toast.makeText(AddProductScreenActivity.this, getString(R.string.setFeaturedImage), Toast.LENGTH_SHORT).show();
                            } else
                                new EditProductApi(pid, chatId, tv_name.getText().toString().trim(), price.getText().toString().trim(), discount.getText().toString().trim(), productQuantity.getText().toString().trim(), productDesc.getText().toString().trim(), pTags, imageMap, videoMap, pCategory, pSubCategory, removedImageMap, sendVideoUuid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "store/" + chatId + "/products/" + pid);
                        } else
                            CompressedCode.popup(AddProductScreenActivity.this, getString(R.string.no_internet));
                    } else {
//                        if images not selected than show popup for select image and make it featured
                        if (imageMap.size() == 0) {
                            Toast.makeText(AddProductScreenActivity.this, getString(R.string.setFeaturedImage), Toast.LENGTH_SHORT).show();
                        } else {
                            if (ConnectionDetector.isOnline(AddProductScreenActivity.this)) {
                                AddProductApi addProductApi = new AddProductApi(chatId, tv_name.getText().toString().trim(), price.getText().toString().trim(), discount.getText().toString().trim(), productQuantity.getText().toString().trim(), productDesc.getText().toString().trim(), pTags, new HashMap<String, ProductImage>(imageMap), new HashMap<String, ProductImage>(videoMap), pCategory, pSubCategory);
                                addProductApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "store/" + chatId + "/products");
                            } else
                                CompressedCode.popup(AddProductScreenActivity.this, getString(R.string.no_internet));
                        }
                    }
                }
            }
        });


        // The add button shows the limit toast once the pager holds five images. Below that, a
        // popup offers gallery or camera, with the remove entry hidden.
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.imageViewList.size() >= 5) {
                    Toast.makeText(AddProductScreenActivity.this, getString(R.string.moreImageLimit), Toast.LENGTH_SHORT).show();
                } else {
                    PopupMenu popup = new PopupMenu(AddProductScreenActivity.this, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.showpopup, popup.getMenu());

                    //hide the remove option from menu
                    popup.getMenu().findItem(R.id.remove).setVisible(false);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                // Gallery first resets Constant.URI and Constant.mFileTemp.
                                // Without write permission, it requests it and returns;
                                // onRequestPermissionsResult opens the gallery after a grant.
                                // Otherwise mFileTemp points to temp_photo.jpg on external storage
                                // or in app files.
                                case R.id.Gallery:
                                    Constant.URI = "";
                                    Constant.mFileTemp = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {
                                            // Permission is not granted
                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                                            return true;
                                        }
                                    }

                                    if ("mounted".equals(Environment.getExternalStorageState())) {
                                        Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                                    } else {
                                        Constant.mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
                                    }

                                    openGallery();
                                    break;
                                case R.id.camera:
                                    Constant.URI = "";
                                    Constant.mFileTemp = null;

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        List<String> permissionsNeeded = new ArrayList<String>();
                                        List<String> permissionsList = new ArrayList<String>();
                                        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                            permissionsNeeded.add("WriteFile");
                                        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
                                            permissionsNeeded.add("Camera");

                                        // Camera: if write or camera permission is missing, both
                                        // are requested with REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS
                                        // and the menu returns; onRequestPermissionsResult calls
                                        // takePicture once both are granted.
                                        if (permissionsList.size() > 0) {
                                            if (permissionsNeeded.size() > 0) {// Need Rationale
                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                                                } else
                                                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                                return true;
                                            }

                                        }
                                    }

                                    if ("mounted".equals(Environment.getExternalStorageState())) {
                                        Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                                    } else {
                                        Constant.mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
                                    }

                                    takePicture();
                                    break;
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            }
        });
    }


    /**
     * The toolbar's back arrow clears the same temporary state as onBackPressed before finishing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NameActivity.nameTemp = "";
            NameActivity.descTemp = "";
            ApplicationLoader.editSharedString("videoPath", "");
            ApplicationLoader.editSharedInt("videoWidth", 0);
            ApplicationLoader.editSharedInt("videoHeight", 0);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Resumes the action that asked for permission. The camera branches ask the PackageManager
     * about both permissions rather than reading grantResults, since two were requested together;
     * the gallery branches read the first grant result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            PackageManager pm = AddProductScreenActivity.this.getPackageManager();
            int hasPerm = pm.checkPermission(Manifest.permission.CAMERA, AddProductScreenActivity.this.getPackageName());
            int hasWriteFile = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, AddProductScreenActivity.this.getPackageName());

            Constant.URI = "";
            Constant.mFileTemp = null;

            if (hasPerm == PackageManager.PERMISSION_GRANTED && hasWriteFile == PackageManager.PERMISSION_GRANTED) {
                if ("mounted".equals(Environment.getExternalStorageState())) {
                    Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                } else {
                    Constant.mFileTemp = new File(this.getFilesDir(), TEMP_PHOTO_FILE_NAME);
                }
                takePicture();
            } else {
                CompressedCode.popup(AddProductScreenActivity.this, getString(R.string.cameraPermission));
            }
        } else if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            Constant.URI = "";
            Constant.mFileTemp = null;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ApplicationLoader.editSharedBoolen("writeFile", true);

                if ("mounted".equals(Environment.getExternalStorageState())) {
                    Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                } else {
                    Constant.mFileTemp = new File(this.getFilesDir(), TEMP_PHOTO_FILE_NAME);
                }

                openGallery();
            } else {
                CompressedCode.popup(AddProductScreenActivity.this, getString(R.string.galleryPermission));
            }
        } else if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_VIDEO) {
            // Video capture resumes as in showTakeAction, with a new output location stored in
            // fileUri for onActivityResult.
            PackageManager pm = AddProductScreenActivity.this.getPackageManager();
            int hasPerm = pm.checkPermission(Manifest.permission.CAMERA, AddProductScreenActivity.this.getPackageName());
            int hasWriteFile = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, AddProductScreenActivity.this.getPackageName());


            if (hasPerm == PackageManager.PERMISSION_GRANTED && hasWriteFile == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                fileUri = CompressedCode.getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
            } else {
                CompressedCode.popup(AddProductScreenActivity.this, getString(R.string.cameraPermission));
            }
        } else if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGEVIDEO) {
            // Opens the video album once write permission is granted; a refusal shows nothing
            // here, while the other branches show a popup.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent in = new Intent(AddProductScreenActivity.this, ChatVideoNameActivity.class);
                in.putExtra("productVideo", true);
                startActivity(in);
            }
        }
    }

    /**
     * Runs after every return from the name editor, album or video screens and copies their
     * results in: non-empty name and description text, each entry of the album's imageIds map and
     * the "videoPath" preference. setimage ignores paths already added, so repeating this on every
     * resume does not duplicate images.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (NameActivity.nameTemp != null) {
            if (!NameActivity.nameTemp.isEmpty())
                tv_name.setText(NameActivity.nameTemp);
        }
        if (NameActivity.descTemp != null) {
            if (!NameActivity.descTemp.isEmpty())
                productDesc.setText(NameActivity.descTemp);
        }
        // The captions above name and description are shown only when the field has text.
        if (!tv_name.getText().toString().isEmpty())
            tv_pNameHint.setVisibility(View.VISIBLE);
        else tv_pNameHint.setVisibility(View.INVISIBLE);
        if (!productDesc.getText().toString().isEmpty())
            tv_productDescHint.setVisibility(View.VISIBLE);
        else tv_productDescHint.setVisibility(View.INVISIBLE);

        for (Map.Entry<Integer, String> entry : ChatAlbumNameActivity.imageIds.entrySet()) {
            setimage(entry.getValue(), entry.getKey(), "image");
        }
        if (adapter != null && adapter.imageViewList != null) {
            isProductImageCount = adapter.imageViewList.size();
        }

        // A non-empty "videoPath" preference is shown as the product video; setimage with type
        // "video" ignores a path already in videoMap.
        String videoPath = preferences.getString("videoPath", "");
        if (videoPath != null && !videoPath.isEmpty()) {
            setimage(videoPath, 0, "video");
        }
    }

    /**
     * Tags are lower-cased and trimmed, and kept only when longer than two characters: " Red "
     * becomes "red", while "ab" shows as a chip but is not saved.
     */
    @Override
    public void onTokenAdded(TagData token) {
        if (token.getName().toLowerCase().trim().length() > 2)
            tagList.add(token.getName().toLowerCase().trim());
    }

    /**
     * Removes the same normalised form; List.remove drops one matching entry, and a chip that was
     * too short to be added removes nothing.
     */
    @Override
    public void onTokenRemoved(TagData token) {
        tagList.remove(token.getName().toLowerCase().trim());
    }

    /**
     * Confirmation dialog for deleting the product; OK starts DeleteProductApi on the product URL,
     * and Cancel only closes the dialog.
     */
    public void popupForDeleteProduct(Context context, String message, final String chatId, final String pid) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT <= 19) {
            builder = new AlertDialog.Builder(context);
        } else {
            builder = new AlertDialog.Builder(context, R.style.MyAppDialog);
        }
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(message);
        builder.setPositiveButton(ApplicationLoader.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String link = ApplicationLoader.getLink() + "store/" + chatId + "/products/" + pid;
                new AddProductScreenActivity.DeleteProductApi(chatId, pid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link);
            }
        });

        builder.setNegativeButton(ApplicationLoader.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}
