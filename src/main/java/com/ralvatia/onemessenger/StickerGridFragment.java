/*
 * Shows one sticker pack as a grid through StickerGridAdapter. While started it is registered with
 * the bound message service, so stickers that arrive for this pack are appended to the grid.
 * getInstance fills the fields, onCreateView builds the adapter from them, onStart binds and
 * onStop unbinds and clears the refreshStickers callback.
 */
package com.ralvatia.onemessenger;

import Interfaces.ServiceRefreshStickers;

import adapters.StickerGridAdapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import datastore.StickerValue;

import java.io.File;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;

public class StickerGridFragment extends Fragment implements ServiceRefreshStickers {

    GridView gridView;
    File directory;
    String path;
    Context context;
    StickerValue stickerValue;
    StickerGridAdapter adapter;

    private EtherReceiveMsgServiceClass etherReceiveMsgServiceClass;
    private boolean bound = false;

    /**
     * Pack key taken from stickerValue; stays empty when none was given. refreshStickers uses it
     * both as the preference key and as the name prefix.
     */
    String categoryKey = "";
    SharedPreferences preferences;

    /**
     * Once connected, the service can call refreshStickers on this fragment.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            etherReceiveMsgServiceClass = ((EtherReceiveMsgServiceClass.LocalBinder) service).getService();
            bound = true;
            etherReceiveMsgServiceClass.setServiceCallbackStickers(StickerGridFragment.this);
        }

        public void onServiceDisconnected(ComponentName name) {
            etherReceiveMsgServiceClass = null;
            bound = false;
        }
    };

    private void doBindService() {
        Intent intent = new Intent(getActivity(), EtherReceiveMsgServiceClass.class);

        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Fields are set directly rather than as arguments, so a fragment created any other way has a
     * null directory and stickerValue.
     */
    public static StickerGridFragment getInstance(String path, File directory, Context context, StickerValue stickerValue) {
        StickerGridFragment stickerFragment = new StickerGridFragment();
        stickerFragment.directory = directory;
        stickerFragment.path = path;
        stickerFragment.context = context;
        stickerFragment.stickerValue = stickerValue;
        return stickerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sticker_grid_fragment, container, false);

        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        gridView = (GridView) view.findViewById(R.id.sticker_GridView);
        // Without a directory or category no adapter is set, the grid stays empty and
        // refreshStickers skips updates.
        if (directory != null && stickerValue != null) {
            categoryKey = stickerValue.getKey();
            adapter = new StickerGridAdapter(path, directory, context, stickerValue);
            gridView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds each time the fragment starts; onStop undoes it.
        doBindService();
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unbindService(serviceConnection);
        // etherReceiveMsgServiceClass is null until the connection comes up, so the callback is
        // only cleared after it did.
        if (bound) {
            etherReceiveMsgServiceClass.setServiceCallbackStickers(null);
            etherReceiveMsgServiceClass = null;
            bound = false;
        }
    }

    @Override
    public void refreshStickers(final String name) {
        // The adapter and its grid are changed here, which must happen on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only acts when the stored int for this category is nonzero. With no
                // stickerValue, categoryKey is "" and that key is looked up.
                // name is "<pack key>/<n>.png": only this pack's page takes it.
                if (preferences.getInt(categoryKey, 0) != 0 && name != null && name.startsWith(categoryKey + "/")) {
                    if (adapter != null) {
                        // Example: with key cats and name cats/7.png, 7.png is added to names,
                        // nameArray is rebuilt from the whole list and the grid redraws.
                        adapter.names.add(name.substring(categoryKey.length() + 1));
                        adapter.nameArray = new String[adapter.names.size()];
                        adapter.names.toArray(adapter.nameArray);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

}
