/*
 * Shows a fixed list of fourteen help topics and opens the matching web page in an outside viewer
 * when a row is tapped. onCreate builds the list from string resources and attaches a click
 * listener. The listener picks a page address from the tapped row's position and from the
 * "language" value in the shared "EtherMsgconfiq" preferences, then fires an ACTION_VIEW intent.
 * Row order in the list and case order in both switches must stay in step, because only the
 * position links a title to its page. A static field holds an instance that getInstance hands out
 * and onDestroy clears.
 */
package com.ralvatia.onemessenger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import extra.Foreground;

import java.util.ArrayList;
import java.util.List;

import utils.ApplicationLoader;

public class HelpActivity extends AppCompatActivity {

    /**
     * Cached instance returned by getInstance; onDestroy resets it to null so a later call builds
     * a new object.
     */
    private static HelpActivity helpActivity = null;

    /**
     * Double-checked creation: the outer null test skips the lock once the field is set, and the
     * inner test stops two threads that both saw null from each building an instance.
     */
    public static HelpActivity getInstance() {
        if (helpActivity == null) {
            synchronized (HelpActivity.class) {
                if (helpActivity == null) {
                    helpActivity = new HelpActivity();
                }
            }
        }
        return helpActivity;
    }

    /**
     * Same preferences file that HiddenModeActivity opens; here only the "language" int is read,
     * at tap time, so a change made while this screen is open applies on the next tap.
     */
    SharedPreferences sp;

    @Override
    public void onBackPressed() {
        // Closes only this screen, the same as the toolbar back arrow handled in
        // onOptionsItemSelected.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout and the help titles are loaded, so any locale it sets is in place
        // when those strings are resolved.
        Foreground.setLocale();
        setContentView(R.layout.activity_help);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        // Only the styling is guarded by the null check; setSupportActionBar still receives
        // whatever findViewById returned.
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.back_btn);
            toolbar.setTitle(getString(R.string.helpMsg));
        }
        setSupportActionBar(toolbar);

        // From API 21, content is laid out full-screen behind the status bar with stable insets;
        // older versions keep the default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Hides the soft keyboard if a view already has focus; with nothing focused the call is
        // skipped.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(HelpActivity.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        sp = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

        final ListView rlList = (ListView) findViewById(R.id.rlList);

        // Row order fixes each title's position, and that position is the only key the click
        // handler uses: help14 sits at position 3 and help13 at position 11. Moving or inserting a
        // title therefore means reordering both switch statements as well.
        List<String> mArrayList = new ArrayList<>();
        mArrayList.add(getString(R.string.help1));
        mArrayList.add(getString(R.string.help2));
        mArrayList.add(getString(R.string.help3));
        mArrayList.add(getString(R.string.help14));
        mArrayList.add(getString(R.string.help4));
        mArrayList.add(getString(R.string.help5));
        mArrayList.add(getString(R.string.help6));
        mArrayList.add(getString(R.string.help7));
        mArrayList.add(getString(R.string.help8));
        mArrayList.add(getString(R.string.help9));
        mArrayList.add(getString(R.string.help10));
        mArrayList.add(getString(R.string.help13));
        mArrayList.add(getString(R.string.help11));
        mArrayList.add(getString(R.string.help12));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(HelpActivity.this, android.R.layout.simple_list_item_1, mArrayList);
        rlList.setAdapter(adapter);

        rlList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = "";
                Intent intent;
                // A missing "language" entry reads as 0 and selects the pages under folders ending
                // in _en; any other stored value selects the _hi set. Example: with language 0, a
                // tap on the fourth row (position 3) resolves to the invite_chat_en page.
                if (sp.getInt("language", 0) == 0) {
                    switch (position) {
                        case 0:
                            url = "http://www.app-help.example/help/private_handle_en/private_handle.html";
                            break;
                        case 1:
                            url = "http://www.app-help.example/help/join_handle_en/join_handle.html";
                            break;
                        case 2:
                            url = "http://www.app-help.example/help/create_group_en/create_group.html";
                            break;
                        case 3:
                            url = "http://www.app-help.example/help/invite_chat_en/invite_chat.html";
                            break;
                        case 4:
                            url = "http://www.app-help.example/help/ack_en/ack.html";
                            break;
                        case 5:
                            url = "http://www.app-help.example/help/emergency_en/emergency.html";
                            break;
                        case 6:
                            url = "http://www.app-help.example/help/hidden_chat_en/hidden_chat.html";
                            break;
                        case 7:
                            url = "http://www.app-help.example/help/event_en/event.html";
                            break;
                        case 8:
                            url = "http://www.app-help.example/help/audio_msg_en/audio_msg.html";
                            break;
                        case 9:
                            url = "http://www.app-help.example/help/calls_en/calls.html";
                            break;
                        case 10:
                            url = "http://www.app-help.example/help/stickers_en/stickers.html";
                            break;
                        case 11:
                            url = "http://www.app-help.example/help/emojis_en/emojis.html";
                            break;
                        case 12:
                            url = "http://www.app-help.example/help/invite_app_en/invite_app.html";
                            break;
                        case 13:
                            url = "http://www.app-help.example/help/settings_en/settings.html";
                            break;
                    }
                    // A position outside 0–13 leaves url empty and the tap is ignored; this return
                    // also ensures intent is assigned on every path that reaches startActivity.
                    if (url.isEmpty()) {
                        return;
                    }
                    Uri address = Uri.parse(url);
                    intent = new Intent(Intent.ACTION_VIEW, address);
                } else {
                    // Mirrors the first switch case for case and differs only in the _hi folder
                    // suffix, so both must be edited together.
                    switch (position) {
                        case 0:
                            url = "http://www.app-help.example/help/private_handle_hi/private_handle.html";
                            break;
                        case 1:
                            url = "http://www.app-help.example/help/join_handle_hi/join_handle.html";
                            break;
                        case 2:
                            url = "http://www.app-help.example/help/create_group_hi/create_group.html";
                            break;
                        case 3:
                            url = "http://www.app-help.example/help/invite_chat_hi/invite_chat.html";
                            break;
                        case 4:
                            url = "http://www.app-help.example/help/ack_hi/ack.html";
                            break;
                        case 5:
                            url = "http://www.app-help.example/help/emergency_hi/emergency.html";
                            break;
                        case 6:
                            url = "http://www.app-help.example/help/hidden_chat_hi/hidden_chat.html";
                            break;
                        case 7:
                            url = "http://www.app-help.example/help/event_hi/event.html";
                            break;
                        case 8:
                            url = "http://www.app-help.example/help/audio_msg_hi/audio_msg.html";
                            break;
                        case 9:
                            url = "http://www.app-help.example/help/calls_hi/calls.html";
                            break;
                        case 10:
                            url = "http://www.app-help.example/help/stickers_hi/stickers.html";
                            break;
                        case 11:
                            url = "http://www.app-help.example/help/emojis_hi/emojis.html";
                            break;
                        case 12:
                            url = "http://www.app-help.example/help/invite_app_hi/invite_app.html";
                            break;
                        case 13:
                            url = "http://www.app-help.example/help/settings_hi/settings.html";
                            break;
                    }
                    if (url.isEmpty()) {
                        return;
                    }
                    Uri address = Uri.parse(url);
                    intent = new Intent(Intent.ACTION_VIEW, address);

                }
                // Opens the chosen page in whichever app handles ACTION_VIEW for that address.
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_plane; returning true makes the menu show.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cached instance so getInstance does not hand back a destroyed activity.
        helpActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's navigation icon arrives as android.R.id.home and closes the screen;
            // other items get the default handling.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // Nothing needs refreshing on return, since the language is read on each tap.
        super.onResume();
    }
}
