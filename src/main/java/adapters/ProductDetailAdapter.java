/*
 * Pages product media in a ViewPager, where each page shows either an image or a video thumbnail.
 * Each page uses a local file if one exists, or else a low-resolution remote URL built from
 * chatId, pid and uuid. Tapping an image opens a full-view activity. Tapping a video plays a local
 * copy or, when none exists and the device is online, starts a DownloadTask that streams the file
 * into imageDirectory. When the download finishes, downloadVideo stores the new path in the
 * database and on the ProductImage, then updates the page's views on the main thread.
 * downloadingUuids is shared between the UI thread and download threads, so a page rebuilt during
 * a download still shows its progress bar.
 */
package adapters;

import DataBase.DBHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralvatia.onemessenger.R;
import com.ralvatia.onemessenger.SharedHighImageActivity;
import com.ralvatia.onemessenger.VideoPreviewActivity;

import datastore.ProductImage;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;

public class ProductDetailAdapter extends PagerAdapter {
    /**
     * Synchronized because uuids are added on the UI thread in the click handler and removed on
     * the download thread in downloadVideo.
     */
    Set<String> downloadingUuids = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Downloaded media is stored here as "<uuid>.nomedia"; the preview, click and download code
     * all build paths with that same pattern.
     */
    String imageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/Product/Images";
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Indexed by pager position; getCount returns its size, so every position passed in is valid
     * for this list.
     */
    private List<ProductImage> imageUrl;
    private SharedPreferences preferences;
    private String chatId, pid;

    public ProductDetailAdapter(Context context, List<ProductImage> urls, String chatId, String pid) {
        this.context = context;
        imageUrl = urls;
        // Handed to each DownloadTask it starts.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.chatId = chatId;
        this.pid = pid;
    }

    @Override
    public int getCount() {
        return imageUrl.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the inflated root views that instantiateItem returns, so a plain identity
        // comparison is enough.
        return view == object;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Captured by the click listener below, so a tap sees any storage path that a finished
        // download has set on it.
        final ProductImage productImage = imageUrl.get(position);
        View itemView = inflater.inflate(R.layout.product_image_item, container, false);

        final ImageView imageView = (ImageView) itemView.findViewById(R.id.image_display);
        final ImageView playSign = (ImageView) itemView.findViewById(R.id.playSign);
        final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        // The type must equal "video" exactly; a null or empty type falls through to the image
        // branch.
        if (productImage.getType() != null && !productImage.getType().isEmpty() && productImage.getType().compareTo("video") == 0) {
            playSign.setVisibility(View.VISIBLE);
            String mediaPath = imageUrl.get(position).getStoragePath();
            // Any exception here is swallowed, for example new File(null) throwing when the
            // storage path is null, and the page keeps whatever was set before the failure.
            try {
                // The order of checks is: the item's own storage path, then a cached download in
                // imageDirectory, then the remote low preview with a download icon. For uuid "a1"
                // the second check looks for imageDirectory + "/a1.nomedia".
                if (new File(mediaPath).exists()) {
                    playSign.setBackgroundResource(R.drawable.play);
                    Bitmap bMap = ThumbnailUtils.createVideoThumbnail(mediaPath, 1);
                    imageView.setImageBitmap(bMap);
                } else if (!new File(imageDirectory + "/" + imageUrl.get(position).getUuid() + ".nomedia").exists()) {
                    playSign.setBackgroundResource(R.drawable.download);
                    Glide.with(context).load(ApplicationLoader.getLowAvatr() + chatId + "/" + pid + "/low/" + imageUrl.get(position).getUuid())
                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                }else {
                    playSign.setBackgroundResource(R.drawable.play);
                    mediaPath = imageDirectory + "/" + imageUrl.get(position).getUuid() + ".nomedia";
                    Bitmap bMap = ThumbnailUtils.createVideoThumbnail(mediaPath, 1);
                    imageView.setImageBitmap(bMap);
                }
                // The progress bar follows downloadingUuids, so a page re-instantiated while a
                // download is running shows it again.
                if (downloadingUuids.contains(imageUrl.get(position).getUuid())) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }catch (Exception e){
                // preview failures are ignored
            }
        } else {
            playSign.setVisibility(View.GONE);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String mediaPath = imageDirectory + "/" + imageUrl.get(position).getUuid() + ".nomedia";
            try {
                if (new File(mediaPath).exists()) {
                    // Both Glide caches are bypassed here, so the current contents of the local
                    // file are read.
                    Glide.with(context).load("file://" + mediaPath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
                } else {
                    Glide.with(context).load(ApplicationLoader.getLowAvatr() + chatId + "/" + pid + "/low/" + imageUrl.get(position).getUuid())
                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                }
            }catch (Exception e){
                // preview failures are ignored
            }
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (productImage.getType() != null && !productImage.getType().isEmpty() && productImage.getType().compareTo("video") == 0) {
                    // The same precedence as the preview: a stored path first, then the cached
                    // download, and otherwise a download.
                    if (new File(imageUrl.get(position).getStoragePath()).exists()) {
                        intent = new Intent(context, VideoPreviewActivity.class);
                        intent.putExtra("video", imageUrl.get(position).getStoragePath());
                        intent.putExtra("onlyPlay", true);

                    } else if (new File(imageDirectory + "/" + imageUrl.get(position).getUuid() + ".nomedia").exists()) {
                        intent = new Intent(context, VideoPreviewActivity.class);
                        intent.putExtra("video", imageDirectory + "/" + imageUrl.get(position).getUuid() + ".nomedia");
                        intent.putExtra("onlyPlay", true);
                    } else {
                        // When offline, only a popup is shown and no activity starts.
                        if (ConnectionDetector.isOnline(context)) {
                            // The uuid is marked before the task starts, so instantiateItem shows
                            // progress for this page if it is rebuilt.
                            downloadingUuids.add(imageUrl.get(position).getUuid());
                            playSign.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            // The full-size URL is the low URL without the "/low/" segment. With
                            // chatId "c", pid "p" and uuid "u", the low URL ends in "c/p/low/u"
                            // and this one ends in "c/p/u".
                            DownloadTask downloadTask = new DownloadTask(ApplicationLoader.getLowAvatr() + chatId + "/" + pid + "/" + imageUrl.get(position).getUuid(), preferences, imageUrl.get(position).getUuid(), playSign, progressBar, pid, productImage, imageView);
                            // The serial executor runs queued downloads one at a time, in the
                            // order they were tapped.
                            downloadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
                            // Returning here skips startActivity, because no intent was built on
                            // this path.
                            return;
                        } else {
                            CompressedCode.popup(context, context.getString(R.string.noInternet));
                            return;
                        }
                    }

                } else {

                    // Images open SharedHighImageActivity, identified by pid, uuid and chatId and
                    // flagged as a product.
                    intent = new Intent(context, SharedHighImageActivity.class);
                    intent.putExtra("product", true);
                    intent.putExtra("pid", pid);
                    intent.putExtra("uuid", productImage.getUuid());
                    intent.putExtra("chatId", chatId);
                }
                context.startActivity(intent);
            }
        });

        // The same view is returned as the page key, which isViewFromObject compares by identity.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The root of product_image_item must be a RelativeLayout, or this cast throws.
        container.removeView((RelativeLayout) object);
    }

    /**
     * A raw AsyncTask: doInBackground forwards to downloadInBackground and onPostExecute forwards
     * to handleResult. It carries the page's views so that downloadVideo can update them.
     */
    public class DownloadTask extends AsyncTask {
        String url;
        SharedPreferences preferences;
        ImageView playSign, imageView;
        ProgressBar progressBar;
        String uuid, pid;
        ProductImage image;

        public DownloadTask(String url, SharedPreferences preferences, String uuid, ImageView playSign, ProgressBar progressBar, String pid, ProductImage image, ImageView imageView) {
            this.url = url;
            this.preferences = preferences;
            this.uuid = uuid;
            this.progressBar = progressBar;
            this.playSign = playSign;
            this.pid = pid;
            this.image = image;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Exceptions that escape downloadVideo are reported through trackException, so the task
         * itself does not fail.
         */
        protected Void downloadInBackground(String... param) {
            try {
                downloadVideo(url, uuid, progressBar, playSign, pid, image, imageView);
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResult(Void result) {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast works because the caller passes a String[] as the whole params array.
            return downloadInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The result is null on every path, because downloadInBackground returns null and
            // handleResult ignores it.
            handleResult((Void) o);
        }
    }

    /**
     * Runs on the background thread. It replaces any existing "<uuid>.nomedia", streams the
     * download into it, then records the path and posts UI updates. On any failure it deletes the
     * partial file, unless the file was already fully written.
     */
    private void downloadVideo(String downloadUrl, final String uuid, final ProgressBar progressBar, final ImageView playSign, final String pid, final ProductImage image, final ImageView imageView) {
        // Becomes true only after both streams are closed; the catch block uses it to decide
        // whether to keep the file and which icon to show.
        boolean onlyOnce = false;
        InputStream input = null;
        OutputStream output = null;
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/Product/Images";
            File file = new File(path, uuid + ".nomedia");
            if (file.exists()) {
                String filePath = path + "/" + uuid + ".nomedia";
                CompressedCode.deleteFileByPath(context, filePath);
            }
            // The current file length is sent as the start of the Range header.
            long lengthOfFile = file.length();
            URL url = new URL(downloadUrl);

            // Open the connection.
            URLConnection connection = url.openConnection();

            // Set the Range header.
            connection.setRequestProperty("Range", "bytes=" + lengthOfFile + "-");

            // Connect to the resource.
            connection.connect();

            // Read from this first connection; URLConnection returns -1 when the length is
            // unknown.
            int totalContentLength = connection.getContentLength();
            // The bytes are read through url.openStream, a second request separate from the
            // connection above.
            input = new BufferedInputStream(url.openStream());

            File mediaStorageDir = null;
            File outputFile = null;
            try {
                mediaStorageDir = new File(path);
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                outputFile = new File(path, uuid + ".nomedia");
                outputFile.createNewFile();
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
                // Rethrown so that a directory or file creation failure reaches the outer catch
                // and its cleanup.
                throw e;
            }
            output = new FileOutputStream(outputFile);
            byte data[] = new byte[2048];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // For example, 1024 bytes read of 4096 gives 25. The value is only logged. A
                // content length of 0 makes this division throw, which sends control to the catch
                // block and deletes the file.
                int progressCount = (int) (total * 100 / (totalContentLength));
                Log.d("progressCount", progressCount + "");

                // writing data to file
                output.write(data, 0, count);
            }
            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            // Set only after both streams close, so a failure in the database update or later
            // keeps the complete file and shows the play icon.
            onlyOnce = true;
            // Storing the path in the database and on the model lets later instantiateItem and
            // click calls find the file through getStoragePath.
            DBHelper.getInstance(ApplicationLoader.getContext()).updatePath(pid, uuid, path + "/" + uuid + ".nomedia");
            image.setStoragePath(path + "/" + uuid + ".nomedia");
            // View changes are posted to the main looper, because this method runs on the
            // AsyncTask thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    if (true) {
                        playSign.setImageResource(R.drawable.play);

                    } else {
                        playSign.setImageResource(R.drawable.download);
                    }
                    playSign.setVisibility(View.VISIBLE);
                    // Replaces the low-resolution preview with a thumbnail taken from the
                    // downloaded file.
                    if (new File(path + "/" + uuid + ".nomedia").exists()) {
                        playSign.setBackgroundResource(R.drawable.play);
                        playSign.setVisibility(View.VISIBLE);
                        Bitmap bMap = ThumbnailUtils.createVideoThumbnail(path + "/" + uuid + ".nomedia", 1);
                        imageView.setImageBitmap(bMap);
                    }
                    notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            // Both streams may still be open, or null if the failure came early; closeQuietly
            // handles either case.
            closeQuietly(output);
            closeQuietly(input);
            // Only a file that was not fully written is deleted.
            if (!onlyOnce) {
                new File(imageDirectory, uuid + ".nomedia").delete();
            }
            // Copied into a final local so the Runnable can read it.
            final boolean onlyOnceNew = onlyOnce;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    if (onlyOnceNew) {
                        playSign.setBackgroundResource(R.drawable.play);
                    } else {
                        playSign.setBackgroundResource(R.drawable.download);
                    }
                    playSign.setVisibility(View.VISIBLE);
                    downloadingUuids.remove(uuid);
                }
            });
        }
        // Runs on the background thread after both the success and failure paths, so the uuid may
        // be cleared before the posted UI update runs.
        downloadingUuids.remove(uuid);
    }

    /**
     * Ignores null and swallows close errors, so cleanup inside the catch block cannot throw a
     * second exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

}
