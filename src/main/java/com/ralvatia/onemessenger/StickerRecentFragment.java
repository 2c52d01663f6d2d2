/*
 * Fills a grid with the recent-sticker keys handed to getInstance, through StickerRecentAdapter.
 * The context and list are set directly on the new fragment rather than through arguments.
 */
package com.ralvatia.onemessenger;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import adapters.StickerRecentAdapter;

/**
 * Page 0 of the sticker pager: the recently sent stickers ("<path>#<millis>", newest first).
 */
public class StickerRecentFragment extends Fragment {

    /**
     * Set only by getInstance; a fragment the system recreates has it null, and onCreateView then
     * uses getActivity().
     */
    private Context context;
    /**
     * Defaults to an empty list, so a null or lost key list shows an empty grid.
     */
    private List<String> recentKeys = new ArrayList<>();

    public static StickerRecentFragment getInstance(Context context, List<String> recentKeys) {
        StickerRecentFragment fragment = new StickerRecentFragment();
        fragment.context = context;
        if (recentKeys != null) {
            fragment.recentKeys = recentKeys;
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_grid_fragment, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.sticker_GridView);
        // The adapter gets the same list object that getInstance received.
        gridView.setAdapter(new StickerRecentAdapter(context != null ? context : getActivity(), recentKeys));
        return view;
    }
}
