/*
 * Settings screen for hidden chats whose switches and password rows never change stored values
 * themselves; each action goes through PatternLockActivity. onCreate loads the indicator and
 * notification switches from the shared "EtherMsgconfiq" preferences, and onResume reloads them
 * each time the screen returns to the front. When "hideChatPasswordSet" is true, tapping a switch
 * row opens the pattern screen with a flag naming the switch and the value it would take. The
 * password row opens that screen with no extras, and the reset row asks for confirmation first.
 */
package com.ralvatia.onemessenger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import extra.Foreground;

import utils.ApplicationLoader;

public class HiddenModeActivity extends AppCompatActivity {

    /**
     * Instance handed out by getInstance and cleared in onDestroy.
     */
    private static HiddenModeActivity hiddenModeActivity = null;

    /**
     * Same double-checked creation as HelpActivity.getInstance: it locks only while the field is
     * null and tests again under the lock.
     */
    public static HiddenModeActivity getInstance() {
        if (hiddenModeActivity == null) {
            synchronized (HiddenModeActivity.class) {
                if (hiddenModeActivity == null) {
                    hiddenModeActivity = new HiddenModeActivity();
                }
            }
        }
        return hiddenModeActivity;
    }


    /**
     * Kept as fields so onResume can set them again from preference.
     */
    private SwitchCompat indicatorToggle;
    private SwitchCompat notificationToogle;
    private SharedPreferences preference;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.activity_hidden_mode);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        toolbar.setLogo(R.drawable.topbar_icon);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_btn);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        toolbar.setTitle(getString(R.string.hiddenBlock));

        preference = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

        RelativeLayout changePassword = (RelativeLayout) findViewById(R.id.m_ChangePassword);
        RelativeLayout indicator = (RelativeLayout) findViewById(R.id.groupAlert);
        RelativeLayout notification = (RelativeLayout) findViewById(R.id.notification);
        RelativeLayout Extra = (RelativeLayout) findViewById(R.id.extra);
        indicatorToggle = (SwitchCompat) findViewById(R.id.groupAlertSC);
        notificationToogle = (SwitchCompat) findViewById(R.id.notificationSC);

        // Defaults differ: with no stored entry the indicator switch starts on and the
        // notification switch starts off.
        indicatorToggle.setChecked(preference.getBoolean("indicatorValue", true));
        notificationToogle.setChecked(preference.getBoolean("notificationValue", false));

        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a stored hide-chat password the tap does nothing. With one, isValue is
                // the opposite of the switch's current state, so a switch showing on sends false.
                // The switch itself is not flipped here; it changes only if the stored value has
                // changed by the time onResume runs.
                boolean check = preference.getBoolean("hideChatPasswordSet", false);
                if (check) {
                    boolean isValue = !indicatorToggle.isChecked();
                    Intent i = new Intent(HiddenModeActivity.this, PatternLockActivity.class);
                    i.putExtra("indicatorToggle", true);
                    i.putExtra("isValue", isValue);
                    startActivity(i);
                }
            }
        });

        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean check = preference.getBoolean("hideChatPasswordSet", false);
                if (check) {
                    boolean isValue = !notificationToogle.isChecked();
                    Intent i = new Intent(HiddenModeActivity.this, PatternLockActivity.class);
                    i.putExtra("notificationToogle", true);
                    i.putExtra("isValue", isValue);
                    startActivity(i);
                }
            }
        });

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launched with no extras, which is all that sets this launch apart from the
                // toggle and reset launches.
                Intent pattern = new Intent(HiddenModeActivity.this, PatternLockActivity.class);
                startActivity(pattern);
            }
        });

        Extra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation before the reset launch; the context argument only
                // supplies the dialog title.
                popup(HiddenModeActivity.this, getString(R.string.resetHideMsgNormalMode));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cached instance on destroy.
        hiddenModeActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads both values, with the same defaults as onCreate, so the switches match the
        // preferences after returning from PatternLockActivity.
        indicatorToggle.setChecked(preference.getBoolean("indicatorValue", true));
        notificationToogle.setChecked(preference.getBoolean("notificationValue", false));
    }

    public void popup(Context c, String message) {
        AlertDialog.Builder myAlertDialog;
        // API 19 and below get a builder with the default dialog theme; newer versions use the
        // MyAppDialog style.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            myAlertDialog = new AlertDialog.Builder(HiddenModeActivity.this);
        } else {
            myAlertDialog = new AlertDialog.Builder(HiddenModeActivity.this, R.style.MyAppDialog);
        }
        myAlertDialog.setTitle(c.getString(R.string.app_name));
        myAlertDialog.setMessage(message);

        // Cancel has an empty listener, so it only dismisses the dialog and nothing is launched.
        myAlertDialog.setNegativeButton(ApplicationLoader.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        myAlertDialog.setPositiveButton(ApplicationLoader.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // Confirming opens the pattern screen with reset set to true and finishes this
                // activity, so it is not left beneath that screen.
                Intent intent = new Intent(HiddenModeActivity.this, PatternLockActivity.class);
                intent.putExtra("reset", true);
                startActivity(intent);
                finish();
            }
        });
        myAlertDialog.show();
    }
}
