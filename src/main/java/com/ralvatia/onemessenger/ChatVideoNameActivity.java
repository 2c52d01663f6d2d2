/*
 * Lists the device's videos grouped by storage bucket in a grid, and opens the chosen album in
 * ChatVideoActivity with the chat extras this screen was started with. onCreate stores those
 * extras and starts LoadBitmaps. LoadBitmaps shows a blocking progress dialog, fills the shared
 * static videoAlbumList on a pool thread through loadData, then sets an ImageAdapter over that
 * same list. loadData walks MediaStore videos newest first and builds an "All Video" entry plus
 * one VideoAlbumEntry per bucket, while setBitmapUri looks up each album's cover thumbnail path.
 * Grid click positions index straight into videoAlbumList, the same list the adapter draws.
 */
package com.ralvatia.onemessenger;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import extra.Foreground;
import extra.SquareImageView;

import java.util.ArrayList;
import java.util.HashMap;

import utils.ApplicationLoader;

public class ChatVideoNameActivity extends AppCompatActivity {
    /**
     * Static, so it outlives this activity instance. It is filled by loadData, drawn by
     * ImageAdapter, indexed by grid click position, and emptied on back press and before each
     * reload.
     */
    public final static ArrayList<VideoAlbumEntry> videoAlbumList = new ArrayList<>();
    /**
     * Set to the live instance in onCreate and reset to null in onDestroy.
     */
    public static ChatVideoNameActivity chatVideoNameActivity = null;
    /**
     * Column order matters: setBitmapUri reads index 1, the thumbnail file path.
     */
    private static final String[] VIDEOTHUMBNAIL_TABLE = {
            MediaStore.Video.Thumbnails.VIDEO_ID,
            MediaStore.Video.Thumbnails.DATA
    };
    /**
     * Columns read by loadData for each video row.
     */
    private final String[] projection = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATA
    };
    private  GridView gridView;
    private String chatId = "";
    private String chatModeId = "";
    private int isActive = 0;
    private int isDecline = 0;
    private String chatModeType = "";
    private boolean productVideo;
    private ProgressDialog progressDialog;
    /**
     * The "All Video" entry. It is created from the first usable row and kept for the rest of the
     * scan, so it ends up holding every video.
     */
    private VideoAlbumEntry videosAlbum = null;
    /**
     * Maps bucket id to album, so that loadData adds each video to an existing album instead of
     * creating a duplicate entry.
     */
    private final HashMap<Integer, VideoAlbumEntry> albums = new HashMap<>();

    public static ChatVideoNameActivity getInstance( ) {
        if(chatVideoNameActivity == null) {
            synchronized (ChatVideoNameActivity.class) {
                if(chatVideoNameActivity == null) {
                    chatVideoNameActivity = new ChatVideoNameActivity();
                }
            }
        }

        return chatVideoNameActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.activity_video_grid);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        if (toolbar != null) {
            // Set toolbar logo and title
            toolbar.setLogo(R.drawable.topbar_icon);
            toolbar.setTitle(getString(R.string.sentVideo));

            // Set toolbar as action bar
            setSupportActionBar(toolbar);

            toolbar.setNavigationIcon(R.drawable.back_btn);

            // On API 21 and later the layout extends under the status bar while keeping stable
            // insets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }


        // Publishes this instance through the static field that getInstance returns.
        chatVideoNameActivity = this;
        Intent intent = getIntent();
        // These extras are only stored here and forwarded unchanged when an album is opened.
        // Missing ints default to 0 and productVideo defaults to false.
        chatId = intent.getStringExtra("chatId");
        chatModeId = intent.getStringExtra("chatModeId");
        chatModeType = intent.getStringExtra("chatModeType");
        isActive = intent.getIntExtra("isActive", 0);
        isDecline = intent.getIntExtra("isDecline", 0);
        productVideo = intent.getBooleanExtra("productVideo", false);


        gridView = findViewById(R.id.gridview);
        gridView.setOnItemClickListener((parent, view1, position, id) -> {
            // position is the same index the adapter used, since both read videoAlbumList.
            VideoAlbumEntry videoAlbumEntry = videoAlbumList.get(position);
            Intent photoPickerIntent = new Intent(ChatVideoNameActivity.this, ChatVideoActivity.class);
            photoPickerIntent.putExtra("productVideo", productVideo);
            photoPickerIntent.putExtra("chatId", chatId);
            photoPickerIntent.putExtra("chatModeId", chatModeId);
            photoPickerIntent.putExtra("chatModeType", chatModeType);
            photoPickerIntent.putExtra("isActive", isActive);
            photoPickerIntent.putExtra("isDecline", isDecline);
            photoPickerIntent.putExtra("albumPosition", position);
            photoPickerIntent.putExtra("displayName", videoAlbumEntry.bucketName);
            // isHandle is read from the intent at click time rather than stored in onCreate.
            photoPickerIntent.putExtra("isHandle", getIntent().getBooleanExtra("isHandle", false));

            startActivity(photoPickerIntent);
        });

        // Runs on the shared thread pool instead of AsyncTask's serial executor, so it is not
        // queued behind other serial tasks.
        new LoadBitmaps().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

    }

    /**
     * Rows come newest first because of DATE_TAKEN DESC, so the first video seen for any album
     * becomes its coverVideoPhoto. Any exception, including one from a failed query, is reported
     * and ends the scan, keeping whatever albums were added so far.
     */
    private void loadData() {
        try {
            ContentResolver contentResolver = ApplicationLoader.applicationContext.getContentResolver();

            // MediaStore.Images.Media.query is a plain ContentResolver query; the video URI and
            // projection decide what comes back.
            Cursor cursor = MediaStore.Images.Media.query(contentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");

            // Prefix used to recognise the camera album. The trailing slash keeps a sibling folder
            // such as Camera2 from matching.
            String cameraFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";

            // Stays null until the first bucket under the camera folder is seen, so at most one
            // album is moved to the front.
            Integer cameraAlbumId = null;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                int bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));


                // Rows without a file path are skipped entirely and appear in no album, not even
                // "All Video".
                if (path != null && path.length() != 0) {

                    VideoData videoData = new VideoData(bucketId, id, dateTaken, path);

                    // True only for the first usable row. The "All Video" entry uses bucket id 0
                    // and is inserted at index 0.
                    if (videosAlbum == null) {
                        videosAlbum = new VideoAlbumEntry(0, "All Video", videoData);
                        videoAlbumList.add(0, videosAlbum);
                        if (videosAlbum.bitmapUri == null) {
                            setBitmapUri(videosAlbum, id);
                            // Only the "All Video" entry falls back to decoding a MINI_KIND
                            // bitmap. Bucket albums get no such fallback, so ImageAdapter shows a
                            // null image for them when no thumbnail path is found.
                            if (videosAlbum.bitmapUri == null) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                options.inSampleSize = 1;
                                options.inDither = false;
                                // This decoded bitmap is used only when the thumbnail table has
                                // no row for the video.
                                videosAlbum.albumbitmap = MediaStore.Video.Thumbnails.getThumbnail(ApplicationLoader.applicationContext.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, options);
                            }
                        }
                    }

                    // Every usable row is added here, so "All Video" ends up listing all videos in
                    // newest-first order.
                    if (videosAlbum != null) {
                        videosAlbum.addVideo(videoData);
                    }

                    VideoAlbumEntry videoAlbum = albums.get(bucketId);
                    if (videoAlbum == null) {
                        videoAlbum = new VideoAlbumEntry(bucketId, bucketName, videoData);
                        albums.put(bucketId, videoAlbum);

                        // The first album found in the camera folder goes to the top of the list
                        if (cameraAlbumId == null && path != null && path.startsWith(cameraFolder)) {
                            videoAlbumList.add(0, videoAlbum);
                            cameraAlbumId = bucketId;
                        } else {
                            videoAlbumList.add(videoAlbum);
                        }
                    }

                    // The cover video is also added here, so the first video is both
                    // coverVideoPhoto and videos[0].
                    videoAlbum.addVideo(videoData);

                    VideoAlbumEntry videoAlbum1 = albums.get(bucketId);
                    // The lookup is retried on each later video of the album until one yields a
                    // path, so the tile image may come from a video other than the cover.
                    if (videoAlbum1.bitmapUri == null) {
                        setBitmapUri(videoAlbum1, id);
                    }
                    videoAlbum1 = albums.get(0);
                    // This only acts when the current row's bucket id is 0, and then revisits the
                    // album stored under key 0. The "All Video" entry itself is never put in
                    // albums.
                    if (videoAlbum1 != null && videoAlbum1.bitmapUri == null && bucketId == 0) {
                        setBitmapUri(videoAlbum1, id);
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Finds the first thumbnail row for a video id, trying the external thumbnail table and then
     * the internal one, and stores its file path in bitmapUri. When neither table has a row,
     * bitmapUri stays null. Each branch closes the cursor it opened before returning.
     */
    private void setBitmapUri(VideoAlbumEntry videoAlbum, int id) {
        Cursor cursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, VIDEOTHUMBNAIL_TABLE, MediaStore.Video.Thumbnails.VIDEO_ID + " = ?", new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Index 1 is Thumbnails.DATA, following VIDEOTHUMBNAIL_TABLE's order.
                videoAlbum.bitmapUri = cursor.getString(1);
                cursor.close();
                return;
            }
            cursor.close();
            cursor = getContentResolver().query(MediaStore.Video.Thumbnails.INTERNAL_CONTENT_URI, VIDEOTHUMBNAIL_TABLE, MediaStore.Video.Thumbnails.VIDEO_ID + " = ?", new String[]{String.valueOf(id)}, null);
            if (cursor == null) {
                return;
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                videoAlbum.bitmapUri = cursor.getString(1);
            }
        } else {
            // A null cursor from the external query also falls back to the internal table.
            cursor = getContentResolver().query(MediaStore.Video.Thumbnails.INTERNAL_CONTENT_URI, VIDEOTHUMBNAIL_TABLE, MediaStore.Video.Thumbnails.VIDEO_ID + " = ?", new String[]{String.valueOf(id)}, null);
            if (cursor == null) {
                return;
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                videoAlbum.bitmapUri = cursor.getString(1);
            }
        }
        cursor.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow arrives as android.R.id.home. Finishing here leaves
        // videoAlbumList filled, unlike onBackPressed.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The back key empties the shared static list before finishing; loadDataInBackground
        // clears it again on the next load.
        videoAlbumList.clear();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so getInstance stops returning this destroyed activity.
        chatVideoNameActivity = null;

    }

    /**
     * Raw AsyncTask: doInBackground and onPostExecute cast Object values to String, and the
     * background result is always null.
     */
    private class LoadBitmaps extends AsyncTask {

        @Override
        protected void onPreExecute() {

            // API 19 and below use the default dialog theme and later versions use MyAppDialog.
            // The dialog is not cancelable, so the user waits until showGrid dismisses it.
            progressDialog = Build.VERSION.SDK_INT <= 19 ? new ProgressDialog(ChatVideoNameActivity.this) : new ProgressDialog(ChatVideoNameActivity.this, R.style.MyAppDialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.pleaseWait));

            progressDialog.show();
            super.onPreExecute();
        }

        /**
         * Runs on the main thread from onPostExecute. It dismisses the dialog and then attaches a
         * new ImageAdapter, which reads videoAlbumList as filled by the background step.
         */
        protected void showGrid(String file_url) {


            try {
                // Any exception from dismissing is ignored, so the grid is still set up.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignore) {

            }
            ImageAdapter adapter = new ImageAdapter(ChatVideoNameActivity.this);
            gridView.setAdapter(adapter);

        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String loadDataInBackground(String... args) {
            // The static list outlives the activity, so it is cleared before reloading to avoid
            // duplicate albums from an earlier visit. The lock keeps an earlier screen's load
            // from running alongside this one.
            synchronized (videoAlbumList) {
                videoAlbumList.clear();
                loadData();
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] params) {
            // The executor passes the empty String[] given in onCreate, so the cast holds.
            return loadDataInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showGrid((String) o);
        }

    }

    /**
     * One grid tile. It holds a bucket's id and name, its cover video, its videos both in scan
     * order and by id, and either a thumbnail file path or a decoded bitmap for the tile image.
     */
    public static class VideoAlbumEntry {
        public final int bucketId;
        public final String bucketName;
        public final VideoData coverVideoPhoto;
        public final ArrayList<VideoData> videos = new ArrayList<>();
        public final HashMap<Integer, VideoData> videoByIds = new HashMap<>();
        public Bitmap albumbitmap = null;
        public String bitmapUri = null;

        public VideoAlbumEntry(int bucketId, String bucketName, VideoData coverVideoPhoto) {
            this.bucketId = bucketId;
            this.bucketName = bucketName;
            this.coverVideoPhoto = coverVideoPhoto;
        }

        /**
         * A video id already present is overwritten in videoByIds but added again to videos, so
         * the list can hold duplicates while the map cannot.
         */
        public void addVideo(VideoData videoEntry) {
            videos.add(videoEntry);
            videoByIds.put(videoEntry.videoId, videoEntry);
        }
    }

    /**
     * One MediaStore video row; the package-private fields are set once in the constructor.
     */
    public static class VideoData {
        final int bucketId;
        final int videoId;
        final long dateTaken;
        final String path;
        public String bitmapVideoUri = null;
        public Bitmap videoBitmap;

        VideoData(int bucketId, int videoId, long dateTaken, String path) {
            this.bucketId = bucketId;
            this.videoId = videoId;
            this.dateTaken = dateTaken;
            this.path = path;
        }
    }

    /**
     * Draws one tile per entry of videoAlbumList. It holds a reference to the static list itself,
     * not a copy, so later changes to the list show on the next redraw.
     */
    public class ImageAdapter extends BaseAdapter {
        final Context context;
        final LayoutInflater inflater;
        final ArrayList<VideoAlbumEntry> albumList;

        public ImageAdapter(Context mContext) {
            context = mContext;
            inflater = LayoutInflater.from(context);
            albumList = videoAlbumList;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label;
            SquareImageView img;
            // New views get a ViewHolder tag, so recycled views skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_multivideo_, parent, false);
                label = convertView.findViewById(R.id.albumname);
                img = convertView.findViewById(R.id.imageView1);
                convertView.setTag(new ViewHolder(label, img));
            } else {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                label = holder.getAlbumText();
                img = holder.getImageView();
            }

            label.setText(albumList.get(position).bucketName);
            if (albumList.get(position).bitmapUri == null) {
                // Cancels any Glide load pending on a recycled view, so that load cannot later
                // overwrite this bitmap.
                Glide.clear(img);
                img.setImageBitmap(albumList.get(position).albumbitmap);

            } else {
                try {
                    // The thumbnail loads from its file path with both disk and memory caches
                    // bypassed, showing nophotos until the load completes.
                    Glide.with(context).load("file://" + albumList.get(position).bitmapUri).placeholder(R.drawable.nophotos).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(img);
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                }
            }
            return convertView;
        }

        public long getItemId(int i) {
            return i;
        }

        public Object getItem(int i) {
            return null;
        }

        public int getCount() {
            return albumList.size();
        }

        public class ViewHolder {
            final TextView albumText;
            final SquareImageView imageView;

            public ViewHolder(TextView albumText, SquareImageView imageView) {
                this.albumText = albumText;
                this.imageView = imageView;
            }

            public TextView getAlbumText() {
                return albumText;
            }

            public SquareImageView getImageView() {
                return imageView;
            }
        }
    }
}
