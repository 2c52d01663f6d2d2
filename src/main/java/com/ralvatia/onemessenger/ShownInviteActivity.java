/*
 * Activity that shows the invitees held in Constant.ARRFORGROUPID as a name-sorted list. It copies
 * them into a local list, sorts it with FDForGroupid.contactNameComparator and binds it through
 * AdapterShowingInvitees. A search field passes the lowercased query to the adapter's filter on
 * every text change. The running instance is kept in a static field from onCreate until onDestroy,
 * so getInstance and finishMethod let other code reach and close it.
 */
package com.ralvatia.onemessenger;

import adapters.AdapterShowingInvitees;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import datastore.FDForGroupid;

import extra.Foreground;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import utils.Constant;

public class ShownInviteActivity extends AppCompatActivity {

    EditText searchField;
    private ArrayList<FDForGroupid> fetchDataForGroupidMember;
    private AdapterShowingInvitees customAdapterForMember;
    private ListView listview;
    private static ShownInviteActivity shownInviteActivity = null;
    /**
     * Sorting must happen before the adapter is built, because the adapter receives the list in
     * its current order.
     */
    private void calllistdatashow_method() {
        Collections.sort(fetchDataForGroupidMember, FDForGroupid.contactNameComparator);
        customAdapterForMember = new AdapterShowingInvitees( this,fetchDataForGroupidMember);
        listview.setAdapter(customAdapterForMember);
    }
    /**
     * This returns the live activity registered in onCreate. When there is none, it constructs a
     * bare object with new.
     */
    public static ShownInviteActivity getInstance() {
        if (shownInviteActivity == null) {
            synchronized (ShownInviteActivity.class) {
                if (shownInviteActivity == null) {
                    shownInviteActivity = new ShownInviteActivity();
                }
            }
        }
        return shownInviteActivity;
    }
    public void finishMethod() {
        finish();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.activity_showninvite);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        shownInviteActivity = ShownInviteActivity.this;
        ContactActivity.isBool = true;
        toolbar.setTitle(getString(R.string.invitedet));
        fetchDataForGroupidMember = new ArrayList<>();
        fetchDataForGroupidMember.clear();
        listview = (ListView)findViewById(R.id.list);
        searchField = (EditText) findViewById(R.id.search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is lowercased with the default locale, which onCreate may have just
                // changed through Foreground.setLocale().
                String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                customAdapterForMember.filter(text);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        TextView done = (TextView) toolbar.findViewById(R.id.done);
        // The toolbar's "done" action is hidden because this screen only displays invitees.
        done.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setLogo(R.drawable.topbar_icon);
        // Copying into a local list means sorting here does not reorder Constant.ARRFORGROUPID
        // itself.
        fetchDataForGroupidMember.addAll(Constant.ARRFORGROUPID);
        calllistdatashow_method();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference stops getInstance from returning a destroyed activity.
        shownInviteActivity = null;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar navigation icon reports itself as android.R.id.home.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
