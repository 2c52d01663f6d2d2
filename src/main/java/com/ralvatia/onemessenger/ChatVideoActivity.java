/*
 * Shows one album's videos as a grid of thumbnails and opens VideoPreviewActivity for the tapped
 * one. onCreate picks the album by the "albumPosition" extra. The click listener and the inner
 * adapter index the same videos list, so a grid position is always a list position. The static
 * chatVideoActivity points at the live instance from onCreate until that instance's onDestroy.
 */
package com.ralvatia.onemessenger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import extra.Foreground;

/**
 * The videos of one album of ChatVideoNameActivity.videoAlbumList; a tap opens
 * VideoPreviewActivity with the video's path and this screen's chat extras.
 */
public class ChatVideoActivity extends AppCompatActivity {

    // VideoPreviewActivity finishes this screen after a product video is chosen.
    public static ChatVideoActivity chatVideoActivity = null;

    /**
     * Stays an empty list when albumPosition is out of range, so the grid shows nothing instead of
     * throwing; otherwise it holds the album's own list object, not a copy.
     */
    private ArrayList<ChatVideoNameActivity.VideoData> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.activity_video_grid);
        // Published early so that another screen can finish this one; onDestroy clears it only
        // while it still refers to this instance.
        chatVideoActivity = this;
        final Intent intent = getIntent();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        toolbar.setLogo(R.drawable.topbar_icon);
        toolbar.setTitle(intent.getStringExtra("displayName"));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_btn);

        // Defaults to 0 when the extra is absent; the range check below turns a stale position,
        // such as 3 when only 2 albums are loaded, into an empty grid.
        int albumPosition = intent.getIntExtra("albumPosition", 0);
        if (albumPosition >= 0 && albumPosition < ChatVideoNameActivity.videoAlbumList.size()) {
            videos = ChatVideoNameActivity.videoAlbumList.get(albumPosition).videos;
        }
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(new VideoAdapter(this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each chat extra is forwarded from the captured start intent with the defaults
                // read here: false for the booleans, 0 for isActive and isDecline, and null for
                // absent strings.
                Intent preview = new Intent(ChatVideoActivity.this, VideoPreviewActivity.class);
                preview.putExtra("video", videos.get(position).path);
                preview.putExtra("productVideo", intent.getBooleanExtra("productVideo", false));
                preview.putExtra("chatId", intent.getStringExtra("chatId"));
                preview.putExtra("chatModeId", intent.getStringExtra("chatModeId"));
                preview.putExtra("chatModeType", intent.getStringExtra("chatModeType"));
                preview.putExtra("isActive", intent.getIntExtra("isActive", 0));
                preview.putExtra("isDecline", intent.getIntExtra("isDecline", 0));
                preview.putExtra("isHandle", intent.getBooleanExtra("isHandle", false));
                startActivity(preview);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A second copy of this screen runs its onCreate before the first copy's onDestroy, so
        // clearing the static without this check would drop the newer instance.
        if (chatVideoActivity == this) {
            chatVideoActivity = null;
        }
    }

    private class VideoAdapter extends BaseAdapter {
        private final Context context;

        VideoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list has no stable keys, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The album-name label is hidden once, when the cell is inflated; recycled cells keep
            // it hidden.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_multivideo_, parent, false);
                view.findViewById(R.id.albumname).setVisibility(View.GONE);
            }
            ImageView image = (ImageView) view.findViewById(R.id.imageView1);
            // Glide takes the still from the local video file.
            Glide.with(context).load(Uri.fromFile(new File(videos.get(position).path)))
                    .placeholder(R.drawable.nophotos).into(image);
            return view;
        }
    }
}
