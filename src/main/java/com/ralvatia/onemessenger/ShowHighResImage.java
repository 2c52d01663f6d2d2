package com.ralvatia.onemessenger;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import Interfaces.ServiceCallbacksHighRes;
import services.EtherReceiveMsgServiceClass;
import utils.CompressedCode;
import utils.Constant;

/**
 * Full-screen avatar. Shows the saved high-res file (Profile Pics/<chatId>.nomedia) or the low-res
 * bitmap it was opened with, and swaps in the file when the screen that fetches it reports
 * through the service's callImage*MethodRefresh(chatId).
 */
public class ShowHighResImage extends AppCompatActivity implements ServiceCallbacksHighRes {

    // The low-res bitmap of the last launch (too large for an Intent extra).
    private static Bitmap lowBitmap;

    private String chatId = "";
    private ImageView image;
    private View progress;
    private EtherReceiveMsgServiceClass service;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((EtherReceiveMsgServiceClass.LocalBinder) binder).getService();
            service.setCallbacksHighRes(ShowHighResImage.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * Opens the viewer growing out of anchor. lowRes (a base64 avatar) stands in when low is null;
     * chatId names the saved high-res file (a uid, a gid, or the own "<uid>temp").
     */
    public static void launch(Activity activity, View anchor, Bitmap low, String name, String lowRes, String phone, String chatId) {
        lowBitmap = low != null ? low : CompressedCode.StringToBitMap(lowRes);
        Intent intent = new Intent(activity, ShowHighResImage.class);
        intent.putExtra("name", name);
        intent.putExtra("phone", phone);
        intent.putExtra("chatId", chatId);
        if (anchor != null && anchor.getWidth() > 0) {
            activity.startActivity(intent, ActivityOptionsCompat.makeScaleUpAnimation(anchor, 0, 0, anchor.getWidth(), anchor.getHeight()).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_high_res_image);
        Intent intent = getIntent();
        chatId = intent.getStringExtra("chatId") != null ? intent.getStringExtra("chatId") : "";
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(intent.getStringExtra("name"));
        String phone = intent.getStringExtra("phone");
        if (phone != null && !phone.isEmpty()) {
            toolbar.setSubtitle(phone);
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        image = (ImageView) findViewById(R.id.high_res_image);
        progress = findViewById(R.id.high_res_progress);
        image.setImageBitmap(lowBitmap);
    }

    @Override
    protected void onStart() {
        super.onStart();
        bound = bindService(new Intent(this, EtherReceiveMsgServiceClass.class), connection, Context.BIND_AUTO_CREATE);
        // The high-res file may be there already, or have come while this screen was hidden.
        showSaved();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (service != null) {
            service.setCallbacksHighRes(null);
            service = null;
        }
        if (bound) {
            unbindService(connection);
            bound = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Shows the saved high-res avatar, if any, and a spinner while it is being fetched.
    private void showSaved() {
        progress.setVisibility(Constant.highImageSet.contains(chatId) ? View.VISIBLE : View.GONE);
        Bitmap high = CompressedCode.getImageFromFloder(chatId);
        if (high != null) {
            image.setImageBitmap(high);
        }
    }

    private void refresh(String id) {
        if (chatId.equals(id)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        showSaved();
                    }
                }
            });
        }
    }

    @Override
    public void callImageUserMethodService(String id) {
        refresh(id);
    }

    @Override
    public void callImageOwnMethodService(String id) {
        refresh(id);
    }

    @Override
    public void callImageGroupMethodService(String id) {
        refresh(id);
    }

    @Override
    public void callImageMemberMethodService(String id) {
        refresh(id);
    }
}
