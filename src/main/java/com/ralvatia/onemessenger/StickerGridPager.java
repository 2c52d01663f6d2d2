/*
 * Feeds the sticker ViewPager: page 0 is always the recent stickers page and page i shows pack
 * folder files[i-1], so the count is one more than the number of packs. StickerActivity replaces
 * files and calls notifyDataSetChanged to add pages.
 */
package com.ralvatia.onemessenger;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import datastore.StickerValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utils.ConcurrentLinkedHashMap;

public class StickerGridPager extends FragmentStatePagerAdapter {
    List<File> files;
    List<String> recentKeys;
    Context context;
    ConcurrentLinkedHashMap<String, StickerValue> stickerValues;

    public StickerGridPager(FragmentManager fm, List<File> files, Context context, ConcurrentLinkedHashMap<String, StickerValue> stickerValues, List<String> recentKeys) {
        super(fm);
        this.files = new ArrayList<>(files);
        this.context = context;
        this.recentKeys = recentKeys;
        this.stickerValues = new ConcurrentLinkedHashMap<>(stickerValues);
    }

    @Override
    public Fragment getItem(int position) {
        // The folder name is the category key; a missing key gives a null StickerValue and an
        // empty grid. Positions past the list fall back to the recent page.
        if (position != 0 && files.size() > position - 1) {
            String path = files.get(position - 1).getAbsolutePath();
            String key = files.get(position - 1).getName();
            return StickerGridFragment.getInstance(path, files.get(position - 1), context, stickerValues.get(key));
        }
        return StickerRecentFragment.getInstance(context, recentKeys);
    }

    @Override
    public int getCount() {
        return files.size() + 1;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
