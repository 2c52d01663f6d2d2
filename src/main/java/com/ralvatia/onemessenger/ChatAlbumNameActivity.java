/*
 * Lists the device's images as albums and passes the picked ones on to a chat or a product screen.
 * onCreate reads the launch extras and clears the static pick maps for a new chat pick.
 * fetchAlbumNameImage then queries the media store newest first, fills the static albumList and
 * binds ImageAdapter to the grid. Tapping an album opens ChatPictureActivity with its index into
 * albumList, and picks made there land in the shared imageIds, imageIdsByPath and imageTextIds
 * maps, whose size onResume shows. Send copies the values of imageIds into Constant.ShareArrayUri
 * and opens GalleryActivity.
 */
package com.ralvatia.onemessenger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import extra.Foreground;
import extra.SquareImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import utils.ApplicationLoader;
import utils.Constant;

public class ChatAlbumNameActivity extends AppCompatActivity {
    /**
     * ChatPictureActivity reads this list through the index sent as "albumPosition", so its order
     * must match the grid and it must not change between the tap and that read.
     */
    public static final ArrayList<PhotoAlbumEntry> albumList = new ArrayList<>();
    /**
     * Picked images as image id to file path, in pick order; its size is the count badge and its
     * values are what send shares.
     */
    public static final Map<Integer, String> imageIds = new LinkedHashMap<>();
    /**
     * Reverse lookup from path to id, kept in step with imageIds by ChatPictureActivity's click
     * handler.
     */
    public static final Map<String, Integer> imageIdsByPath = new LinkedHashMap<>();
    /**
     * Per-image text keyed by image id; ChatPictureActivity puts "" for each new pick and removes
     * it on untick.
     */
    public static final Map<Integer, String> imageTextIds = new LinkedHashMap<>();
    /**
     * Set to this in onCreate and nulled in onDestroy, so ChatPictureActivity can finish this
     * screen after a product pick only while it exists.
     */
    public static ChatAlbumNameActivity chatAlbumNameActivity = null;
    /**
     * The names match the MediaStore.Images.Media constants that fetchAlbumNameImage looks up by
     * column index.
     */
    private static final String[] photoColumns = {"_id", "bucket_id", "bucket_display_name", "_data", "datetaken", "orientation"};
    private Button send;
    private TextView count;
    private GridView gridView;
    /**
     * Launch extras kept only to forward unchanged to ChatPictureActivity and GalleryActivity.
     */
    private String chatId = "", chatModeId = "";
    private int isActive = 0, isDecline = 0;
    private String chatModeType = "";
    private boolean isHandle = false;
    /**
     * True when launched with "addProductImage": send then shares nothing, and opening does not
     * clear earlier picks.
     */
    private boolean isProduct=false;

    /**
     * Returns the current instance, creating one if none exists.
     **/

    public static ChatAlbumNameActivity getInstance() {
        // Tests the field, then tests again under the class lock, so only the first caller that
        // finds it null creates one; onCreate later replaces it with the running screen.
        if (chatAlbumNameActivity == null) {
            synchronized (ChatAlbumNameActivity.class) {
                if (chatAlbumNameActivity == null) {
                    chatAlbumNameActivity = new ChatAlbumNameActivity();
                }
            }
        }
        return chatAlbumNameActivity;
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar home button both empty albumList before closing, but leave the pick
        // maps as they are.
        albumList.clear();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.activity_chat_album_name);
        Toolbar toolbar = findViewById(R.id.toolbar_transparent);
        toolbar.setLogo(R.drawable.topbar_icon);
        toolbar.setTitle(getString(R.string.sentPhoto));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        Intent intent = getIntent();
        // Published before the listeners are wired, so ChatPictureActivity can reach this screen
        // as soon as it opens.
        chatAlbumNameActivity = this;
        isProduct=intent.getBooleanExtra("addProductImage",false);
        chatId = intent.getStringExtra("chatId");
        chatModeId = intent.getStringExtra("chatModeId");
        chatModeType = intent.getStringExtra("chatModeType");
        isActive = intent.getIntExtra("isActive", 0);
        isDecline = intent.getIntExtra("isDecline", 0);
        isHandle = intent.getBooleanExtra("isHandle", false);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        Button button = findViewById(R.id.Cancel);
        send = findViewById(R.id.send);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In product mode nothing is shared: albumList is emptied and control falls
                // through to finish, leaving the picks in the static maps.
                if(isProduct) {
                    albumList.clear();
                }else{
                    if (imageIds.size() > 0) {
                        // Copying into a LinkedHashMap keeps ShareArrayUri in the order the user
                        // picked.
                        Map<Integer, String> temp = new LinkedHashMap<>(imageIds);
                        // With a presized array toArray fills it in place; for example, picks
                        // {12→a.jpg, 7→b.jpg} give ShareArrayUri [a.jpg, b.jpg].
                        String[] TempArray = new String[temp.size()];
                        Constant.ShareArrayUri = new ArrayList<>(Arrays.asList(temp.values().toArray(TempArray)));
                        Constant.setFlagChangeChat(false);
                        Intent intent = new Intent(ChatAlbumNameActivity.this, GalleryActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("isShare", false);
                        intent.putExtra("chatModeId", chatModeId);
                        intent.putExtra("chatModeType", chatModeType);
                        intent.putExtra("isActive", isActive);
                        intent.putExtra("isDecline", isDecline);
                        intent.putExtra("chatId", chatId);
                        intent.putExtra("imageView", true);
                        // isHandle takes precedence over the group flag; for example, isHandle
                        // false with groupChatBoolean true sends "etherGroup".
                        intent.putExtra("type", isHandle ? "EtherHandler" : Constant.groupChatBoolean ? "etherGroup" : "etherPrivate");
                        startActivity(intent);

                    } else {
                        // Returns before finish, so with nothing picked the screen stays open and
                        // only the toast appears.
                        send.setClickable(true);
                        Toast.makeText(ChatAlbumNameActivity.this, getString(R.string.pleaseSelectAtlestOne), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Reached after the product branch or after GalleryActivity has been started.
                finish();
            }
        });
        count = findViewById(R.id.tv_select_count);
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes albumList directly, the same list the adapter draws
                // from.
                PhotoAlbumEntry photoAlbumEntry = albumList.get(position);
                Intent intent = new Intent(ChatAlbumNameActivity.this, ChatPictureActivity.class);
                intent.putExtra("chatId", chatId);
                intent.putExtra("chatModeId", chatModeId);
                intent.putExtra("chatModeType", chatModeType);
                intent.putExtra("isActive", isActive);
                intent.putExtra("isDecline", isDecline);
                intent.putExtra("displayName", photoAlbumEntry.displayName);
                intent.putExtra("albumPosition", position);
                intent.putExtra("isHandle", isHandle);
                intent.putExtra("isProduct",isProduct);
                startActivity(intent);

            }
        });

        // A new chat pick starts with nothing ticked (a product's or a cancelled pick stays in the
        // static maps); the product screen keeps its own picks across opens.
        if (!isProduct && savedInstanceState == null) {
            // Skipped when savedInstanceState is set, so a recreated screen, such as one rebuilt
            // after rotation, keeps its ticks.
            imageIds.clear();
            imageIdsByPath.clear();
            imageTextIds.clear();
        }
        // The static list outlives the screen (Cancel and send leave it filled): reload it afresh.
        albumList.clear();
        fetchAlbumNameImage();
    }

    /**
     * Reads the images from external storage and groups them into albums,
     * with an "All Photos" album first and the camera album next to it.
     */
    private void fetchAlbumNameImage() {
        // Lookup from bucket id to album, so each bucket gets one entry; display order comes from
        // albumList, not from this map.
        HashMap<Integer, PhotoAlbumEntry> albumsSorted = new HashMap<>();
        // A photo counts as a camera shot when its path starts with this DCIM/Camera/ prefix.
        String cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
        Cursor cursor = null;
        try {
            PhotoAlbumEntry allPhotosAlbum = null;
            // Stays null until the first camera bucket is met, so only that first bucket is moved
            // to the front.
            Integer cameraAlbumId = null;

            // Newest-first order makes the first row each album receives its cover and its
            // thumbnail.
            cursor = MediaStore.Images.Media.query(ApplicationLoader.applicationContext.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoColumns, null, null, "datetaken DESC");
            PhotoData photoData;
            String path = "";
            PhotoAlbumEntry albumEntry;

            while (cursor.moveToNext()) {
                int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                int bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                if (path == null || path.length() == 0) {
                    continue;
                }
                photoData = new PhotoData(bucketId, imageId, dateTaken, path, orientation);
                // All Photos is created lazily on the first usable row, so with no images
                // albumList stays empty and the grid shows nothing.
                if (allPhotosAlbum == null) {
                    allPhotosAlbum = new PhotoAlbumEntry(0, "All Photos", photoData);
                    albumList.add(0, allPhotosAlbum);
                    // On a new entry the path is still null, so the All Photos thumbnail becomes
                    // the newest image's file.
                    if (allPhotosAlbum.path == null) {
                        allPhotosAlbum.path = path;
                    }
                }
                // Every usable row also goes into All Photos, making its photos the whole list,
                // newest first.
                allPhotosAlbum.addPhoto(photoData);

                albumEntry = albumsSorted.get(bucketId);
                if (albumEntry == null) {
                    albumEntry = new PhotoAlbumEntry(bucketId, bucketDisplayName, photoData);
                    albumsSorted.put(bucketId, albumEntry);

                    if (cameraAlbumId == null && path.startsWith(cameraPath)) {
                        // Inserting at 0 puts the camera album ahead of All Photos; for example,
                        // [All Photos, Downloads] becomes [Camera, All Photos, Downloads].
                        albumList.add(0, albumEntry);
                        cameraAlbumId = bucketId;
                    } else {
                        albumList.add(albumEntry);
                    }
                }
                // Set only once, so the thumbnail stays the album's newest image.
                if (albumEntry.path == null) {
                    albumEntry.path = path;
                }
                albumEntry.addPhoto(photoData);
            }
            // The adapter is attached only after the loop, so a failure during the query leaves
            // the grid without one.
            ImageAdapter imageAdapter = new ImageAdapter(this);
            gridView.setAdapter(imageAdapter);
        } catch (Exception e) {
            // Any exception in the query or the loop is reported here, and the albums read before
            // it stay in albumList.
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Runs on both the normal path and the failure path, so the cursor is released
                // either way.
                cursor.close();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
        // Nulled so that ChatPictureActivity's null check does not reach a destroyed screen.
        chatAlbumNameActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home button is handled here; other items go to the default handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        albumList.clear();
        finish();
        return true;
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on return from ChatPictureActivity, whose ticks changed imageIds while this screen
        // was paused.
        if (imageIds.size() == 0) {
            count.setVisibility(View.GONE);
        } else {
            count.setVisibility(View.VISIBLE);
            count.setText(String.format("%d", imageIds.size()));
        }
    }

    /**
     * Draws one cell per album, showing its name and its cover thumbnail.
     */
    public class ImageAdapter extends BaseAdapter {

        final LayoutInflater inflater;
        final Context context;
        ArrayList<PhotoAlbumEntry> albums = new ArrayList<>();

        public ImageAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            // albums becomes the same object as albumList, so getCount and getView read one list.
            albums = albumList;
        }

        @Override
        public int getCount() {
            return albumList.size();
        }

        @Override
        public Object getItem(int pos) {
            // Returns null because the click handler reads albumList itself instead of going
            // through the adapter.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {


            TextView albumname;
            SquareImageView imageView;

            // A new cell stores its views in a ViewHolder tag, and recycled cells reuse those
            // views instead of searching for them again.
            if (view == null) {
                view = inflater.inflate(R.layout.row_multiphoto_item, parent, false);
                albumname = (TextView) view.findViewById(R.id.albumname);
                imageView = (SquareImageView) view.findViewById(R.id.imageView1);
                view.setTag(new ViewHolder(albumname, imageView));
            } else {
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                albumname = viewHolder.getAlbumText();
                imageView = viewHolder.getImageView();
            }
            albumname.setText(albums.get(position).displayName);

            try {
                // Loads the album's path with no disk or memory cache, so each bind decodes the
                // file again; the placeholder shows until the load finishes.
                Glide.with(context)
                        .load("file://" + albums.get(position).path)
                        .placeholder(R.drawable.nophotos)
                        .diskCacheStrategy(DiskCacheStrategy.NONE) .skipMemoryCache(true)
                        .into(imageView);

            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            return view;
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

    /**
     * One album: bucket id (0 for All Photos), name, cover (the first photo passed in) and photos
     * in the order added, which is newest first.
     */
    public static class PhotoAlbumEntry {
        final int bucketId;
        final String displayName;
        final PhotoData coverPhoto;
        final ArrayList<PhotoData> photos = new ArrayList<>();
        final HashMap<Integer, PhotoData> photosById = new HashMap<>();
        /**
         * Thumbnail file path, filled in by fetchAlbumNameImage after construction.
         */
        public String path = null;

        PhotoAlbumEntry(int bucketId, String displayName, PhotoData coverPhoto) {
            this.bucketId = bucketId;
            this.displayName = displayName;
            this.coverPhoto = coverPhoto;
        }

        /**
         * Adds to both the list and the id map; for a repeated id the list keeps both entries,
         * while the map keeps only the later one.
         */
        void addPhoto(PhotoData photoEntry) {
            photos.add(photoEntry);
            photosById.put(photoEntry.imageId, photoEntry);
        }
    }

    /**
     * One media-store row as read in fetchAlbumNameImage.
     */
    public static class PhotoData {
        final int bucketId;
        final int imageId;
        final long dateTaken;
        final String path;
        final int orientation;

        PhotoData(int bucketId, int imageId, long dateTaken, String path, int orientation) {
            this.bucketId = bucketId;
            this.imageId = imageId;
            this.dateTaken = dateTaken;
            this.path = path;
            this.orientation = orientation;
        }
    }
}
