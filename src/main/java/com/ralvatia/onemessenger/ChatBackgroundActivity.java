/*
 * Lets the user pick a chat background and saves the choice. The choices are a camera photo, a
 * gallery image, a bundled drawable, or images downloaded from the server and cached on external
 * storage. onCreate paints the saved background on the window and fills the gallery with two fixed
 * entries and then the cached files. If needed, it starts loadBackground, whose worker thread
 * reads the server's count and checksums and gets each missing file through
 * makeHttpRequestBackground. The current pick is kept in the static
 * chatBackground/chatBackgroundPath pair. The Done button turns that pair into
 * Constant.chatBackground with chosenBitmap and writes it to shared preferences. Camera and
 * gallery picks come back through onActivityResult or onRequestPermissionsResult, both of which
 * use Constant.mFileTemp as the working file.
 */
package com.ralvatia.onemessenger;

import adapters.ImageAdapter;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import datastore.FetchBackground;

import extra.Foreground;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.BitmapUtil;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;
import utils.InternalStorageContentProvider;

public class ChatBackgroundActivity extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
    /**
     * Request code for the gallery pick, matched in onActivityResult to copy the chosen content
     * into Constant.mFileTemp.
     */
    private final int SELECT_FILE = 102;

    /**
     * Request code for the camera capture, matched in onActivityResult, which then reads the photo
     * straight from Constant.mFileTemp.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 2;
    /**
     * File name of the temporary photo, placed in external storage or, when that is not mounted,
     * in the app's files directory.
     */
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";


    /**
     * The size value.
     */
    private int sizeValue = 0;
    /**
     * Request code used when only the write permission is asked for the gallery path;
     * onRequestPermissionsResult answers it by opening the gallery.
     */
    private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 104;
    /**
     * Request code used when the camera path asks for camera and write permissions together;
     * onRequestPermissionsResult answers it by taking the picture.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * The image adapter.
     */
    private ImageAdapter imageAdapter;
    /**
     * The mswitcher.
     */
    private ImageSwitcher mswitcher;
    /**
     * The arr background.
     */
    private ArrayList<FetchBackground> arrBackground;
    /**
     * The download data.
     */
    private TextView downloadData;
    /**
     * The is tablet.
     */
    private boolean isTablet = false;
    /**
     * Holds the "EtherMsgconfiq" preferences, read in onCreate for the saved background kind, its
     * path, the server count and the completeBack flag.
     */
    private SharedPreferences preferences;
    /**
     * A cropped camera photo kept across instances; the next onCreate paints it on the window and
     * then clears it.
     */
    private static Bitmap pendingBitmap=null;
    /**
     * Set to true only when Done is pressed on a screen opened with the "through" extra.
     */
    public static boolean setBackground=false;
    /**
     * The current pick, kept statically so it outlives one instance: the kind is "drawable",
     * "Cache" or "camera", and the path is a drawable index for "drawable" and a file path for the
     * others.
     */
    private static String chatBackground="",chatBackgroundPath = "";

    /**
     * Read from the "through" intent extra; it decides whether Done just finishes or also opens
     * MainScreenActivity.
     */
    private boolean throughIntent = false;

    /**
     * Server checksums by background id, written by the download thread and read on the same
     * thread by makeHttpRequestBackground.
     */
    private Map<Integer, String> backgroundMD5 = new HashMap<Integer, String>();
    /**
     * Single instance returned by getInstance, cleared again in onDestroy.
     */
    private static ChatBackgroundActivity chatBackgroundActivity=null;

    /**
     * Stores the background kind and returns the same value, so it can be used inline.
     */
    static String setChatBackground(String value){
        chatBackground=value;
        return value;
    }

    /**
     * Returns true only on API 23+ when the permission is already granted. On API 23+ a missing
     * permission is added to the list and false is returned. Below API 23 it returns false and
     * adds nothing, so the caller treats a true result as "nothing to request".
     */
    private boolean addPermission(List<String> permissionsList,String permission)
    {
        Boolean flag = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                if (!shouldShowRequestPermissionRationale(permission))
                    flag = false;
            }
            else
                flag = true;
        }
        return flag;
    }

    /**
     * Lazily creates the shared instance with a double-checked lock on the class, so concurrent
     * first calls get the same object; onDestroy resets it to null so a later call builds a new
     * one.
     */
    public static ChatBackgroundActivity getInstance()
    {
        if (chatBackgroundActivity == null)
        {

            synchronized (ChatBackgroundActivity.class)
            {
                if (chatBackgroundActivity == null)
                    chatBackgroundActivity = new ChatBackgroundActivity();
            }
        }
        return chatBackgroundActivity;
    }

    // this function returns true if the device is tablet or false if it is mobile
    private static boolean isTablet(Context context) {
        // Masks the screen-size bits out of screenLayout; a LARGE or XLARGE size counts as a
        // tablet, which later picks the xxhdpi download URL instead of the hdpi one.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Load background.
     *
     * @param c the c
     */
    // here we are loading the background from server
    private void loadBackground(final Context c) {
        // This flag lets only one download thread run at a time. It is cleared before the thread
        // starts, so the repeated calls from the onCreate loop start nothing more. It is set back
        // to true when the thread ends, so a later open can try again.
        if (Constant.downloadBackgroundStart.get()) {
            // this is checking boolean is true or not
            Constant.downloadBackgroundStart.set(false);

            // All network and file work runs on this thread. Every change to arrBackground, the
            // adapter or the progress text is posted back with runOnUiThread.
            Thread download = new Thread() {
                @Override
                public void run() {
                    Response response = null;
                    // Each of connect, write and read may take up to 120 seconds before the call
                    // fails.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(120, TimeUnit.SECONDS)
                            .writeTimeout(120, TimeUnit.SECONDS)
                            .readTimeout(120, TimeUnit.SECONDS)
                            .build();
                    // Plain GET of the background index, which carries a "size" count and a "bg"
                    // array of id/md5 pairs.
                    Request request = new Request.Builder()
                            .url(Constant.backgroundUrl).get().build();
                    try {
                        response = client.newCall(request).execute();
                    } catch (Exception e) {

                    }
                    // The response stays null when execute threw, so a network failure skips
                    // straight to the cleanup below.
                    if (response != null) {
                        // Only a 200 response is parsed; any other code just closes the response
                        // and re-arms the flag.
                        if (response.code() == 200) {
                            String jsonInString;
                            JSONObject jsonObject = null;
                            int backgroundCount;
                            try {
                                jsonInString = response.body().string();
                                jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(jsonInString);
                                    // The count says how many ids to fetch, 1 through size; the
                                    // "bg" array only supplies checksums and may hold a different
                                    // number of entries.
                                    backgroundCount = jsonObject.getInt("size");
                                    JSONArray bgArr = jsonObject.getJSONArray("bg");

                                    for (int j = 0; j < bgArr.length(); j++) {
                                        JSONObject temp = bgArr.getJSONObject(j);
                                        int id = temp.getInt("id");
                                        String md5 = temp.getString("md5");
                                        // The checksums must be filled in before any file is
                                        // fetched below, because makeHttpRequestBackground keeps a
                                        // downloaded file only if its id has an entry here.
                                        backgroundMD5.put(id, md5);
                                    }
                                    // sizeValue is the denominator of the progress text, e.g. "…
                                    // 5/16" when five files exist out of 16.
                                    sizeValue = backgroundCount;
                                    // Saved so that a later onCreate knows how many files to look
                                    // for without asking the server; that code assumes 16 when
                                    // nothing was saved.
                                    ApplicationLoader.editSharedInt("backgroundValue", backgroundCount);
                                    String path = Environment
                                            .getExternalStorageDirectory()
                                            .getAbsolutePath() + "/OneMessenger/Background";
                                    // Background ids run from 1 to the server's count, and each is
                                    // cached as BackGround<id>.nomedia under
                                    // OneMessenger/Background. onCreate and makeHttpRequestBackground
                                    // use the same name.
                                    for (int i = 1; i <= backgroundCount; i++) {
                                        File myFile = new File(path, "BackGround" + i + ".nomedia");
                                        if (myFile.exists()) {
                                            try {
                                                final FetchBackground item = new FetchBackground(myFile.getAbsolutePath(), i);
                                                // The list and the TextView belong to the UI thread,
                                                // so the found file is added there and not on this
                                                // worker thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        if (arrBackground != null) {
                                                            // onCreate may already have put this file in the
                                                            // list from its own scan, so the path check keeps
                                                            // the gallery free of duplicates.
                                                            if (!hasBackground(item.getPath()))
                                                                arrBackground.add(item);
                                                            String temp = getString(R.string.downloadingBackgroundMsg);
                                                            // The list always starts with the "Image" and
                                                            // "Default" entries, so size minus 2 is the number
                                                            // of real backgrounds. For example, 18 entries with
                                                            // sizeValue 16 means all are present, so the text is
                                                            // hidden and completeBack is set, which lets later
                                                            // opens skip the download.
                                                            if ((arrBackground.size() - 2) == sizeValue) {
                                                                downloadData.setVisibility(View.GONE);
                                                                ApplicationLoader.editSharedBoolen("completeBack", true);
                                                            }
                                                            temp = temp + " " + (arrBackground.size() - 2) + "/" + sizeValue;
                                                            downloadData.setText(temp);

                                                        }
                                                    }
                                                });

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // request the missing background from the server
                                            String url = null;
                                            // Tablets get the xxhdpi image and phones the hdpi
                                            // one; the id is appended to the base URL.
                                            if (isTablet)
                                                url = Constant.backgroundGetUrlXxhdpi + String.valueOf(i);
                                            else
                                                url = Constant.backgroundGetUrlHdpi + String.valueOf(i);
                                            makeHttpRequestBackground(url, i);
                                        }
                                        // Posted after each id, whether it was found or fetched,
                                        // so the gallery refreshes as files arrive.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (imageAdapter != null) {
                                                    imageAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }//end for


                                } catch (Exception e) {
                                    // Re-armed right away when the JSON is bad or processing
                                    // fails; the same flag is set again at the end of run.
                                    Constant.downloadBackgroundStart.set(true);
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                Constant.downloadBackgroundStart.set(true);
                                e.printStackTrace();
                            }
                        }
                    }
                    // Closing the response releases its connection even when parsing failed
                    // halfway.
                    if (response != null) {
                        response.close();
                    }
                    // The next open may download again (the missing files, if any).
                    Constant.downloadBackgroundStart.set(true);
                }
            };

            download.start();
        }//end if

    }

    /**
     * Make http request background.
     *
     * @param url          the url
     * @param backgroundId the number of the background
     */
    // here we are making an http request to server and storing background to storage
    private void makeHttpRequestBackground(final String url, final int backgroundId) {
        try {
            // The bytes that are saved are read from temp.openStream(); the URLConnection is only
            // connected.
            URL temp = new URL(url);
            URLConnection urlConnection = temp.openConnection();
            urlConnection.connect();
            InputStream inputStream = new BufferedInputStream(temp.openStream());
            OutputStream output = null;
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/Background";
            File dir = null;

            File file = null;
            try {
                dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file = new File(path, "BackGround" + backgroundId + ".nomedia");
                // Makes sure the target file exists before the stream is written; any failure in
                // making the directory or file is only logged.
                file.createNewFile();

            } catch (Exception ex) {
                Log.i("exception chatBack1", ex.getMessage());
            }

            // The file stays null only when building its path threw; the input stream is then
            // closed and nothing is saved.
            if (file == null) {
                closeQuietly(inputStream);
                return;
            }

            try {
                output = new FileOutputStream(file);

                // Copies in 2048-byte chunks until read returns -1 at end of stream.
                byte data[] = new byte[2048];

                int count;
                while ((count = inputStream.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                inputStream.close();
            } catch (Exception e) {
                // A partial file is removed so the existence check in loadBackground won't treat
                // it as cached. The error is rethrown to the outer catch, which only prints it.
                file.delete();
                throw e;
            } finally {
                // Closing again is harmless, and it covers the paths where the explicit closes
                // above were skipped by an exception.
                closeQuietly(output);
                closeQuietly(inputStream);
            }
            //checking the file integrity
            final File myFile = new File(path, "BackGround" + backgroundId + ".nomedia");
            if (myFile.exists()) {
                try {
                    // A file is shown only when its id has a checksum. Without one it stays on
                    // disk unchecked and is listed later by the existence scans.
                    if (backgroundMD5.containsKey(backgroundId)) {
                        String oldMD5 = backgroundMD5.get(backgroundId);
                        String newMD5 = CompressedCode.fileToMD5(myFile.getAbsolutePath());

                        // A missing or empty checksum on either side, or any mismatch, deletes the
                        // file so that the next download run fetches it again.
                        if (oldMD5 == null || oldMD5.isEmpty() || newMD5 == null || newMD5.isEmpty() || !oldMD5.equals(newMD5)) {
                            myFile.delete();
                        } else {
                            final FetchBackground item = new FetchBackground(myFile.getAbsolutePath(), backgroundId);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Unlike the cached path in loadBackground, no duplicate check
                                    // is made here, because the file did not exist before this
                                    // call.
                                    arrBackground.add(item);

                                    String temp = getString(R.string.downloadingBackgroundMsg);
                                    if ((arrBackground.size() - 2) == sizeValue) {
                                        downloadData.setVisibility(View.GONE);
                                        ApplicationLoader.editSharedBoolen("completeBack", true);
                                    }
                                    temp = temp + " " + (arrBackground.size() - 2) + "/" + sizeValue;
                                    downloadData.setText(temp);

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The chosen background: "drawable" holds an index into Constant.mImageIds, the others a file path.
    private Bitmap chosenBitmap(int width, int height) {
        // Any kind other than "drawable" is read from the path as an image file. The decoder
        // returns null when the file can't be decoded.
        if (!"drawable".equals(chatBackground)) {
            return BitmapFactory.decodeFile(chatBackgroundPath);
        }
        // For a drawable, the resource is painted into a new screen-sized ARGB_8888 bitmap. For
        // example, path "1" picks Constant.mImageIds[1].
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Drawable drawable = ContextCompat.getDrawable(this, Constant.mImageIds[Integer.parseInt(chatBackgroundPath)]);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Ignores null and only prints close errors, so it can be called in finally blocks on streams
     * that may already be closed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by path over the gallery list; it must run on the UI thread, which owns
     * arrBackground.
     */
    private boolean hasBackground(String path) {
        for (FetchBackground background : arrBackground) {
            if (path.equals(background.getPath()))
                return true;
        }
        return false;
    }

    private void openGallery(){
        // Start the Intent.
        try {
            Intent in1 = new Intent(Intent.ACTION_PICK);
            in1.setType("image/*");
            in1.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(
                    in1,
                    SELECT_FILE);

        } catch (ActivityNotFoundException ex) {
            ApplicationLoader.trackException(ex);
            Log.i("exception chatBack3", ex.getMessage());
        }
    }

    private void takePicture() {
        Intent intent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);


        try {
            // The camera writes to a file URI of Constant.mFileTemp when external storage is
            // mounted, and to the internal content provider otherwise. The caller must set
            // Constant.mFileTemp first.
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(Constant.mFileTemp);
            } else {
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    mImageCaptureUri);
            // onActivityResult does not read this extra's data; it always reads the photo from
            // Constant.mFileTemp.
            intent.putExtra("return-data", true);

            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);

        } catch (ActivityNotFoundException ex) {
            ApplicationLoader.trackException(ex);
            Log.i("exception22", ex.getMessage());
        }
    }

    @Override
    public View makeView() {
        // Builds each ImageSwitcher child: black behind the image, center-cropped, filling its
        // parent.
        ImageView mview = new ImageView(this);
        mview.setBackgroundColor(Color.BLACK);
        mview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mview.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        return mview;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // A null result intent ends here with no toast, except for a successful camera capture,
        // which writes to the output URI and may return no intent.
        if (imageReturnedIntent != null
                || (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == RESULT_OK)) {
            // Any result other than OK, and any case that falls out of the switch with break, ends
            // at the toast asking for another image.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case REQUEST_CODE_TAKE_PICTURE:
                        if (Constant.mFileTemp != null) {
                            // The first decode only reads the size into outWidth/outHeight,
                            // without allocating pixels.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;

                            BitmapFactory.decodeFile(Constant.mFileTemp.getPath(),
                                    options);
                            options.inSampleSize = 1;
                            // The sample size doubles while half the sampled width and height
                            // would both stay at least 200 px. For example, 4000x3000 goes 1→2→4→8
                            // and stops at 8, because (3000/8)/2 = 187 < 200, so the photo is
                            // decoded at 500x375.
                            while (true) {

                                if (((options.outWidth / options.inSampleSize) / 2) < 200
                                        || ((options.outHeight / options.inSampleSize) / 2) < 200) {

                                    break;
                                }
                                options.inSampleSize *= 2;
                            }

                            options.inJustDecodeBounds = false;
                            Bitmap bitmap = BitmapFactory.decodeFile(Constant.mFileTemp.getPath(),
                                    options);

                            // Marked as "camera" with the temp file path, so Done decodes the
                            // photo again from that file through chosenBitmap.
                            chatBackground = "camera";
                            chatBackgroundPath = "" + Constant.mFileTemp.getPath();

                            DisplayMetrics metrics = getResources().getDisplayMetrics();
                            int width = metrics.widthPixels;
                            int height = metrics.heightPixels;

                            // The switcher is hidden so the window background, set below to the
                            // cropped photo, shows as the preview.
                            mswitcher.setVisibility(View.GONE);

                            if (bitmap != null) {
                                // Also kept in the static field, so a later onCreate can repaint
                                // this preview and then clear it.
                                pendingBitmap= BitmapUtil.decodeByteArrayWithCenterCrop(bitmap,
                                        width, height);
                                Drawable draw=new BitmapDrawable(getResources(), pendingBitmap);
                                getWindow().setBackgroundDrawable(draw);
                                return;
                            }
                        }
                        break;
                    case SELECT_FILE:

                        if (Constant.mFileTemp != null) {
                            // The picked content is copied into Constant.mFileTemp, so later
                            // decoding and Done work on a plain file path.
                            Uri uri = imageReturnedIntent.getData();


                            InputStream inputStream = null;
                            FileOutputStream fileOutputStream = null;
                            try {
                                inputStream = getContentResolver().openInputStream(
                                        uri);
                                fileOutputStream = new FileOutputStream(
                                        Constant.mFileTemp);
                                // Any failure opening or copying the content breaks out to the
                                // "select another image" toast.
                                CompressedCode.copyStream(inputStream, fileOutputStream);
                                fileOutputStream.close();
                                assert inputStream != null;
                                inputStream.close();
                            } catch (Exception e) {
                                Log.i("exception chatBack2", e.getMessage());
                                // The finally block still runs, so both streams are closed before
                                // the toast.
                                break;
                            } finally {
                                closeQuietly(fileOutputStream);
                                closeQuietly(inputStream);
                            }


                            String photoPath = Constant.mFileTemp.getPath();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;

                            BitmapFactory.decodeFile(photoPath, options);
                            options.inSampleSize = 1;
                            while (true) {

                                if (((options.outWidth / options.inSampleSize) / 2) < 200
                                        || ((options.outHeight / options.inSampleSize) / 2) < 200) {

                                    break;
                                }
                                options.inSampleSize *= 2;
                            }

                            options.inJustDecodeBounds = false;
                            chatBackground = "camera";
                            chatBackgroundPath = "" + photoPath;

                            Bitmap bitmap = BitmapFactory.decodeFile(photoPath,
                                    options);
                            mswitcher.setVisibility(View.GONE);

                            DisplayMetrics metrics = getResources()
                                    .getDisplayMetrics();
                            int width = metrics.widthPixels;
                            int height = metrics.heightPixels;

                            if (bitmap != null) {
                                Bitmap newBitmap = BitmapUtil.decodeByteArrayWithCenterCrop(bitmap,
                                        width, height);
                                Drawable draw=new BitmapDrawable(getResources(), newBitmap);
                                getWindow().setBackgroundDrawable(draw);
                            }
                            // It returns even when decoding gave null, so no toast is shown in
                            // that case.
                            return;
                        }
                        break;
                }
            }
            Toast.makeText(this,
                    getString(R.string.selectAnotherImage),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Just closes the screen; the pick is saved only by the Done button.
        finish();
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {// oncreate method
        super.onCreate(savedInstanceState);
        Foreground.setLocale();// sets the language of the app
        setContentView(R.layout.activity_chat_background);
        Toolbar myToolbarTransparent = (Toolbar) findViewById(R.id.toolbar_transparent);
        if (myToolbarTransparent != null) {
            // On API 21+ the layout extends under the status bar, so the transparent toolbar sits
            // over the background.
            if (Build.VERSION.SDK_INT >= 21)
                getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            Intent intent = getIntent();
            // true means the caller stays underneath and Done only finishes; false means Done
            // opens MainScreenActivity itself.
            throughIntent = intent.getBooleanExtra("through", false);
            TextView done = (TextView) myToolbarTransparent.findViewById(R.id.done);
            done.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int width = metrics.widthPixels;
                    int height = metrics.heightPixels;
                    // Both static parts must be non-empty. They keep their values between
                    // instances in the same process, so a pick made in an earlier visit also
                    // counts.
                    if (chatBackground != null && !chatBackground.isEmpty() &&
                            chatBackgroundPath != null && !chatBackgroundPath.isEmpty()) {
                        if (throughIntent) {
                            setBackground = true;
                            // The pick is rendered, center-cropped to the screen size and kept in
                            // memory. Its kind and path are saved to preferences, which onCreate
                            // reads next time.
                            Constant.chatBackground = BitmapUtil.decodeByteArrayWithCenterCrop(chosenBitmap(width, height),
                                    width, height);
                            ApplicationLoader.editSharedString("chatBackground", chatBackground);
                            ApplicationLoader.editSharedString("chatBackgroundPath", chatBackgroundPath);
                        } else {
                            Constant.chatBackground = null;
                            Constant.chatBackground = BitmapUtil.decodeByteArrayWithCenterCrop(chosenBitmap(width, height),
                                    width, height);
                            ApplicationLoader.editSharedString("chatBackground", chatBackground);
                            ApplicationLoader.editSharedString("chatBackgroundPath", chatBackgroundPath);
                            // CLEAR_TOP brings back the main screen, and the "toOpen" extra names
                            // the screen it should show.
                            Intent intent = new Intent(ChatBackgroundActivity.this, MainScreenActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("toOpen", "MyAccountActivity");
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        Toast.makeText(ChatBackgroundActivity.this, getString(R.string.ChooseBackgroundFirst), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            myToolbarTransparent.setNavigationIcon(R.drawable.back_btn);
            myToolbarTransparent.setLogo(R.drawable.topbar_icon);
            myToolbarTransparent.setTitle(getString(R.string.chatBackground));

            setSupportActionBar(myToolbarTransparent);
        }
        // Allows every operation on the main thread, where this class decodes image files while
        // handling clicks and results.
        StrictMode.ThreadPolicy policy = new
                StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.setThreadPolicy(policy);


        // Created before any download thread or adapter exists, and never replaced, so all of them
        // share this one list.
        arrBackground = new ArrayList<FetchBackground>();
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // A camera photo left from an earlier instance is painted once and released, and it wins
        // over the saved preference.
        if (pendingBitmap != null) {
            Drawable draw=new BitmapDrawable(getResources(), pendingBitmap);
            getWindow().setBackgroundDrawable(draw);
            pendingBitmap=null;
        } else {
            // The saved kind picks the window background. "camera" uses the bitmap in memory
            // (nothing is set when it is null), "drawable" parses the path as an index into
            // Constant.mImageIds, and "Cache" decodes the saved file. Any other value, including
            // "", uses chat_bg1.
            if (preferences.getString("chatBackground", "").compareTo("camera") == 0) {
                if (Constant.chatBackground != null){
                    Drawable draw=new BitmapDrawable(getResources(), Constant.chatBackground);
                    getWindow().setBackgroundDrawable(draw);
                }

            } else {
                if (preferences.getString("chatBackground", "").compareTo("drawable") == 0) {
                    getWindow().setBackgroundDrawableResource(Constant.mImageIds[Integer.parseInt(preferences.getString("chatBackgroundPath", ""))]);
                } else {
                    if (preferences.getString("chatBackground", "").compareTo("Cache") == 0) {
                        Bitmap bmp = BitmapFactory.decodeFile(preferences.getString("chatBackgroundPath", ""));
                        Drawable draw=new BitmapDrawable(getResources(), bmp);
                        getWindow().setBackgroundDrawable(draw);
                    } else
                        getWindow().setBackgroundDrawableResource(R.drawable.chat_bg1);
                }
            }

        }
        // this is to check the device is tablet or not .
        isTablet = isTablet(ChatBackgroundActivity.this);
        // Hidden until a gallery entry is tapped; makeView supplies its image views.
        mswitcher = (ImageSwitcher) findViewById(R.id.image);
        mswitcher.setVisibility(View.GONE);
        mswitcher.setFactory(this);

        Gallery g = (Gallery) findViewById(R.id.gallery);
        downloadData = (TextView) findViewById(R.id.downloadData);

        // Position 0 ("Image") opens the camera/gallery dialog and position 1 ("Default") is the
        // bundled drawable, which is why every progress count subtracts 2.
        FetchBackground item = new FetchBackground("Image", 0);
        arrBackground.add(item);
        item = new FetchBackground("Default", 0);
        arrBackground.add(item);
        // to check whether device is online and loading is completed or not
        if ((ConnectionDetector.isOnline(ChatBackgroundActivity.this) &&
                !(preferences.getBoolean("completeBack", false)))) {
            // The toast appears only when the first cached file is missing, which is taken as a
            // sign that nothing has been downloaded yet.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/Background";
            if (!(new File(path, "BackGround1.nomedia").exists()))
                Toast.makeText(ChatBackgroundActivity.this, getString(R.string.pleaseWaitToSee), Toast.LENGTH_SHORT).show();
            loadBackground(ChatBackgroundActivity.this);
        } else {

            // load the image from local storage
            try {
                final String path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/OneMessenger/Background";
                // The loop runs to the saved server count, or 16 when none was saved. This branch
                // also runs offline and when completeBack is already true.
                for (int i = 1; i <= preferences.getInt("backgroundValue", 16); i++) {
                    File myFile = new File(path, "BackGround" + i + ".nomedia");
                    if (myFile.exists()) {
                        try {
                            item = new FetchBackground(myFile.getAbsolutePath(), i);
                            arrBackground.add(item);
                            if (arrBackground != null) {
                                int backgroundCount = 0;
                                backgroundCount = preferences.getInt("backgroundValue", 16);
                                String temp = this.getString(R.string.downloadingBackgroundMsg);
                                // For example, with 16 expected and the 16th file just found, the
                                // list holds 18 entries, so completeBack is stored and the
                                // progress text is hidden.
                                if ((arrBackground.size() - 2) == backgroundCount) {
                                    ApplicationLoader.editSharedBoolen("completeBack", true);
                                    downloadData.setVisibility(View.GONE);
                                }
                                temp = temp + " " + (arrBackground.size() - 2) + "/" + backgroundCount;
                                downloadData.setText(temp);
                            }

                        } catch (Exception e) {
                            ApplicationLoader.trackException(e);
                            e.printStackTrace();
                        }
                    } else {
                        int backgroundCount = 0;
                        backgroundCount = preferences.getInt("backgroundValue", 16);
                        String temp = this.getString(R.string.downloadingBackgroundMsg);
                        if ((arrBackground.size() - 2) == backgroundCount) {
                            ApplicationLoader.editSharedBoolen("completeBack", true);
                            downloadData.setVisibility(View.GONE);
                        }
                        temp = temp + " " + (arrBackground.size() - 2) + "/" + backgroundCount;
                        downloadData.setText(temp);
                        // Each missing file calls this, but the shared flag lets only the first
                        // call start a thread, and that thread fetches every missing id.
                        loadBackground(ChatBackgroundActivity.this);
                    }
                }
            } catch (Exception e1) {

                e1.printStackTrace();
            }
        }
        // The adapter wraps the same list the download thread extends through runOnUiThread, so
        // notifyDataSetChanged is enough to show new files.
        imageAdapter = new ImageAdapter(ChatBackgroundActivity.this, arrBackground);
        g.setAdapter(imageAdapter);
        g.setOnItemSelectedListener(this);
        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Position 0 does not set a background by itself; it offers camera, gallery or
                // cancel.
                if (position == 0) {

                    AlertDialog.Builder builder1;
                    // KitKat and older get the default dialog theme, newer versions get
                    // MyAppDialog.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                        builder1 = new AlertDialog.Builder(ChatBackgroundActivity.this);
                    else
                        builder1 = new AlertDialog.Builder(ChatBackgroundActivity.this, R.style.MyAppDialog);
                    final AlertDialog.Builder final_builder = builder1;
                    builder1.setItems(
                            new CharSequence[]{getString(R.string.camera),
                                    getString(R.string.gallery),
                                    getString(R.string.cancel)},
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    switch (which) {
                                        // Deletes the previous temp photo and clears the shared
                                        // temp state before a new capture.
                                        case 0:
                                            // In case of select from camera
                                            if (Constant.mFileTemp != null) {
                                                CompressedCode.deleteFileByPath(
                                                        ChatBackgroundActivity.this,
                                                        Constant.mFileTemp.getPath());
                                            }
                                            Constant.URI = "";
                                            Constant.mFileTemp = null;
                                            // Below API 23 there are no runtime permissions, so
                                            // the temp file is chosen and the camera starts at
                                            // once.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                                Constant.mFileTemp = new File(Environment
                                                        .getExternalStorageDirectory(),
                                                        TEMP_PHOTO_FILE_NAME);
                                                if (!Environment.MEDIA_MOUNTED
                                                        .equals(Environment
                                                                .getExternalStorageState())) {
                                                    Constant.mFileTemp = new File(
                                                            ChatBackgroundActivity.this
                                                                    .getFilesDir(),
                                                            TEMP_PHOTO_FILE_NAME);

                                                }
                                                takePicture();
                                            } else {
                                                // permissionsNeeded gets the real permission names
                                                // still missing and permissionsList gets short
                                                // labels. Because addPermission adds a label
                                                // whenever it adds a name, both lists are non-empty
                                                // together.
                                                List<String> permissionsList = new ArrayList<>();
                                                List<String> permissionsNeeded = new ArrayList<>();

                                                if (!addPermission(permissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                                    permissionsList.add("WriteFile");
                                                if (!addPermission(permissionsNeeded, Manifest.permission.CAMERA))
                                                    permissionsList.add("Camera");
                                                // Missing permissions are requested, and the capture
                                                // then continues in onRequestPermissionsResult. When
                                                // both are granted, the capture starts here.
                                                if (permissionsNeeded.size() > 0) {
                                                    if (permissionsList.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                                    }
                                                } else {
                                                    Constant.mFileTemp = new File(Environment
                                                            .getExternalStorageDirectory(),
                                                            TEMP_PHOTO_FILE_NAME);
                                                    if (!Environment.MEDIA_MOUNTED
                                                            .equals(Environment
                                                                    .getExternalStorageState())) {
                                                        Constant.mFileTemp = new File(
                                                                ChatBackgroundActivity.this
                                                                        .getFilesDir(),
                                                                TEMP_PHOTO_FILE_NAME);

                                                    }
                                                    takePicture();
                                                }
                                            }
                                            break;
                                        case 1:
                                            Constant.mFileTemp = null;

                                            Constant.URI = "";

                                            // The gallery path needs only the write permission,
                                            // which is assumed below API 23.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    == PackageManager.PERMISSION_GRANTED) {
                                                Constant.mFileTemp = new File(Environment
                                                        .getExternalStorageDirectory(),
                                                        TEMP_PHOTO_FILE_NAME);
                                                if (!Environment.MEDIA_MOUNTED
                                                        .equals(Environment
                                                                .getExternalStorageState())) {
                                                    Constant.mFileTemp = new File(
                                                            ChatBackgroundActivity.this
                                                                    .getFilesDir(),
                                                            TEMP_PHOTO_FILE_NAME);

                                                }
                                                openGallery();

                                            } else {
                                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                                            }
                                            break;
                                        // Only sets a flag on the builder; picking any item closes
                                        // the list dialog anyway.
                                        case 2:
                                            final_builder.setCancelable(true);
                                            break;
                                    }
                                }
                            });
                    builder1.show();
                } else {
                    // "Default" is the bundled drawable at index 1 of Constant.mImageIds, so the
                    // path is "1".
                    if (position == 1) {

                        mswitcher.setVisibility(View.VISIBLE);
                        setChatBackground("drawable");
                        chatBackgroundPath = "" + position;
                        mswitcher.setImageResource(Constant.mImageIds[position]);
                    } else {
                        // Any later position is a cached download; its file is decoded for the
                        // preview, and its path becomes the pick with kind "Cache".
                        mswitcher.setVisibility(View.VISIBLE);
                        FetchBackground background = arrBackground.get(position);
                        setChatBackground("Cache");
                        chatBackgroundPath = "" + background.getPath();
                        Bitmap bmp = BitmapFactory.decodeFile(background.getPath());
                        Drawable draw = new BitmapDrawable(getResources(), bmp);
                        mswitcher.setImageDrawable(draw);
                    }
                }
            }
        });

    }//end method

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the static instance so that getInstance does not hand out a destroyed activity.
        chatBackgroundActivity=null;
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {

    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;

        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // The answer is read again from PackageManager and not from grantResults. The camera opens
        // only when both camera and write are granted; otherwise a popup explains the need.
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            final PackageManager pm = getPackageManager();
            int hasPerm = pm.checkPermission(Manifest.permission.CAMERA, getPackageName());
            int hasPerm1 = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName());
            if (hasPerm == PackageManager.PERMISSION_GRANTED && hasPerm1 == PackageManager.PERMISSION_GRANTED) {
                Constant.mFileTemp = new File(Environment
                        .getExternalStorageDirectory(),
                        TEMP_PHOTO_FILE_NAME);
                if (!Environment.MEDIA_MOUNTED
                        .equals(Environment
                                .getExternalStorageState())) {
                    Constant.mFileTemp = new File(
                            this
                                    .getFilesDir(),
                            TEMP_PHOTO_FILE_NAME);

                }
                takePicture();
            } else {
                CompressedCode.popup(ChatBackgroundActivity.this, getString(R.string.cameraPermission));
            }

        }
        // Only the first result is checked, since just the write permission was requested. An
        // empty result array, such as from a cancelled request, shows the popup.
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Constant.mFileTemp = new File(Environment
                        .getExternalStorageDirectory(),
                        TEMP_PHOTO_FILE_NAME);
                if (!Environment.MEDIA_MOUNTED
                        .equals(Environment
                                .getExternalStorageState())) {
                    Constant.mFileTemp = new File(
                            this
                                    .getFilesDir(),
                            TEMP_PHOTO_FILE_NAME);

                }
                openGallery();

            } else {
                CompressedCode.popup(ApplicationLoader.getContext(), getString(R.string.sharePhotoPermission));
            }
        }

    }
}//end class
