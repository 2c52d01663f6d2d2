/*
 * Shows every sticker pack in a list under a toolbar titled with the pack label, using
 * StickerCategoryAdapter over the packs held in Constant.stickerNumber; the Up arrow closes the
 * screen.
 */
package com.ralvatia.onemessenger;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;

import adapters.StickerCategoryAdapter;
import utils.Constant;

/**
 * The sticker store: every pack of stickers.json (Constant.stickerNumber, filled by
 * StickerActivity); a row opens StickerPack.
 */
public class StickerCategoryPreview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_category_preview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.stickerPacks));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ListView list = (ListView) findViewById(R.id.sticker_category_list);
        // The adapter gets a new list built at creation, so packs added to Constant.stickerNumber
        // later show only after the screen is reopened.
        list.setAdapter(new StickerCategoryAdapter(new ArrayList<Object>(Arrays.asList(Constant.stickerNumber.values())), this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow finishes this screen and returns to the one that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
