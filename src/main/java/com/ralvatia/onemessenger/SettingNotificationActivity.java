/*
 * Lets the user view and change notification settings for one-to-one messages and for groups, all
 * kept in the "EtherMsgconfiq" shared preferences file. onCreate inflates the layout, fills the
 * four switches and four subtitle labels from stored values, and only then attaches listeners, so
 * loading the screen never writes anything back. Alert and preview rows flip booleans directly.
 * Sound rows launch the system ringtone picker, and the choice returns through onActivityResult,
 * told apart by request code 101 for messages or 11 for groups. LED and vibration rows open
 * dialogs that save their choice at once. A static field exposes the live instance between
 * onCreate and onDestroy.
 */
package com.ralvatia.onemessenger;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import extra.ColorCode;
import extra.Foreground;

import utils.ApplicationLoader;

/**
 * Activity behind the notification settings screen; beyond view references it keeps no settings of
 * its own, since every value is read from and written to shared preferences when needed.
 */
public class SettingNotificationActivity extends AppCompatActivity {


    /**
     * Switches for the message alert, message preview, group alert and group preview booleans, in
     * that order; each one mirrors a single preference key.
     */
    private SwitchCompat malertSC, mPreviewSC, galertSC, gPreviewSC;
    /**
     * Handle on the settings file, assigned in onCreate and read by the switch listeners and the
     * vibration dialogs; other methods look the same file up by name again.
     */
    private SharedPreferences preferences;
    /**
     * Subtitle labels under the message vibration and sound rows, rewritten by
     * showMessageVibrateValue and showMessageSound.
     */
    private TextView sub_m_vibrate, sub_m_sound;
    /**
     * Group counterparts of the labels above, rewritten by showGroupVibrateValue and
     * showGroupSound.
     */
    private TextView sub_g_vibrate, sub_g_sound;
    /**
     * Current instance, set under the class lock in onCreate and cleared in onDestroy; it is null
     * while no such screen is alive.
     */
    private static SettingNotificationActivity settingNotificationActivity = null;

    /**
     * Returns the live instance stored in onCreate. onDestroy sets the field back to null, so
     * a call after that returns null.
     */
    public static SettingNotificationActivity getInstance() {
        synchronized (SettingNotificationActivity.class) {
            return settingNotificationActivity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is published before any other setup, so getInstance callers can see it for
        // the whole life of the screen.
        synchronized (SettingNotificationActivity.class) {
            settingNotificationActivity = this;
        }
        /* Change language */
        Foreground.setLocale();
        // The locale call above runs before the layout is inflated, so whatever it changes applies
        // to the views and the strings loaded from here on.
        setContentView(R.layout.activity_setting_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        toolbar.setLogo(R.drawable.topbar_icon);
        toolbar.setTitle(getString(R.string.notifications));
        setSupportActionBar(toolbar);
        // With the toolbar installed as the support action bar, taps on this navigation icon
        // arrive in onOptionsItemSelected as android.R.id.home.
        toolbar.setNavigationIcon(R.drawable.back_btn);
        // On API 21 and later the layout may extend behind the system bars while keeping stable
        // insets, which suits the transparent toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // Every key read or written on this screen lives in this private file.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
        /*message*/
        sub_m_vibrate = (TextView) findViewById(R.id.sub_m_vibrate);
        sub_m_sound = (TextView) findViewById(R.id.sub_m_sound);
        RelativeLayout malert = (RelativeLayout) findViewById(R.id.messageAlert);
        RelativeLayout mpreview = (RelativeLayout) findViewById(R.id.messagePreview);
        RelativeLayout m_ledcolor = (RelativeLayout) findViewById(R.id.m_ledcolor);
        RelativeLayout mVibrate = (RelativeLayout) findViewById(R.id.mVibrate);
        RelativeLayout mSound = (RelativeLayout) findViewById(R.id.mSound);
        malertSC = (SwitchCompat) findViewById(R.id.malertSC);
        mPreviewSC = (SwitchCompat) findViewById(R.id.mPreviewSC);
        /*group*/
        sub_g_vibrate = (TextView) findViewById(R.id.sub_g_message);
        sub_g_sound = (TextView) findViewById(R.id.sub_g_sound);
        RelativeLayout galert = (RelativeLayout) findViewById(R.id.groupAlert);
        RelativeLayout gpreview = (RelativeLayout) findViewById(R.id.groupPreview);
        RelativeLayout g_ledcolor = (RelativeLayout) findViewById(R.id.g_ledcolor);
        RelativeLayout gVibrate = (RelativeLayout) findViewById(R.id.gVibrate);
        RelativeLayout gSound = (RelativeLayout) findViewById(R.id.gSound);
        galertSC = (SwitchCompat) findViewById(R.id.groupAlertSC);
        gPreviewSC = (SwitchCompat) findViewById(R.id.mgroupSC);
        // The subtitles are filled before any listener exists. Values missing from the file show
        // their defaults: vibration code 1 and the sound label "Default".
        showMessageVibrateValue();
        showMessageSound();
        showGroupSound();
        showGroupVibrateValue();

        // Switch states are set here, before their change listeners are attached below, so these
        // setChecked calls fire no listener. A missing key counts as on.
        Boolean tb_grpAlert = preferences.getBoolean("tb_grpAlert", true);
        galertSC.setChecked(tb_grpAlert);

        Boolean tb_grpMessgePreview = preferences.getBoolean("tb_grpMessagePreview", true);
        gPreviewSC.setChecked(tb_grpMessgePreview);

        Boolean tb_message = preferences.getBoolean("tb_messageAlert", true);
        malertSC.setChecked(tb_message);

        Boolean tb_messgePreview = preferences.getBoolean("tb_messgePreview", true);
        mPreviewSC.setChecked(tb_messgePreview);

        /*Toggle Button layout click*/
        malert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap flips the stored value, not the switch's current state. Calling
                // setChecked with a new state also fires malertSC's change listener, which writes
                // the same key, and editSharedBoolen then writes it once more. For example, stored
                // true sets the switch to false, the listener writes false, and the row writes
                // false again.
                Boolean tb_message = preferences.getBoolean("tb_messageAlert", true);
                if (tb_message) {
                    tb_message = false;
                    malertSC.setChecked(false);
                } else {
                    tb_message = true;
                    malertSC.setChecked(true);
                }
                ApplicationLoader.editSharedBoolen("tb_messageAlert", tb_message);
            }
        });
        mpreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same flip for the one-to-one preview key. A missing key counts as
                // true, so the first tap turns previews off.
                Boolean tb_messgePreview = preferences.getBoolean("tb_messgePreview", true);
                if (tb_messgePreview) {
                    tb_messgePreview = false;
                    mPreviewSC.setChecked(false);
                } else {
                    tb_messgePreview = true;
                    mPreviewSC.setChecked(true);
                }
                ApplicationLoader.editSharedBoolen("tb_messgePreview", tb_messgePreview);
            }
        });
        galert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group alert row uses the same flip-and-save pattern against tb_grpAlert.
                Boolean tb_grpAlert = preferences.getBoolean("tb_grpAlert", true);
                if (tb_grpAlert) {
                    tb_grpAlert = false;
                    galertSC.setChecked(false);
                } else {
                    tb_grpAlert = true;
                    galertSC.setChecked(true);
                }
                ApplicationLoader.editSharedBoolen("tb_grpAlert", tb_grpAlert);
            }
        });
        gpreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key here is spelled tb_grpMessagePreview, unlike the one-to-one key
                // tb_messgePreview. Each spelling must match the one read in onCreate and in the
                // switch listener.
                Boolean tb_grpMessgePreview = preferences.getBoolean("tb_grpMessagePreview", true);
                if (tb_grpMessgePreview) {
                    tb_grpMessgePreview = false;
                    gPreviewSC.setChecked(false);
                } else {
                    tb_grpMessgePreview = true;
                    gPreviewSC.setChecked(true);
                }
                ApplicationLoader.editSharedBoolen("tb_grpMessagePreview", tb_grpMessgePreview);
            }
        });
        /*Toggle button checked change listener*/
        malertSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Handles direct taps on the switch. It saves the new state, then re-reads the key
                // and pushes that value back into the switch. When the read matches isChecked,
                // setChecked changes nothing and the listener is not called again, so there is no
                // loop.
                ApplicationLoader.editSharedBoolen("tb_messageAlert", isChecked);
                Boolean tb_message = preferences.getBoolean("tb_messageAlert", true);
                malertSC.setChecked(tb_message);
            }
        });
        mPreviewSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationLoader.editSharedBoolen("tb_messgePreview", isChecked);
                // The read-back falls back to false only if the key is still absent after the
                // write above.
                Boolean tb_messgePreview = preferences.getBoolean("tb_messgePreview", false);
                mPreviewSC.setChecked(tb_messgePreview);
            }
        });
        galertSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationLoader.editSharedBoolen("tb_grpAlert", isChecked);
                Boolean tb_grpAlert = preferences.getBoolean("tb_grpAlert", true);
                galertSC.setChecked(tb_grpAlert);
            }
        });
        gPreviewSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationLoader.editSharedBoolen("tb_grpMessagePreview", isChecked);
                Boolean tb_grpMessgePreview = preferences.getBoolean("tb_grpMessagePreview", false);
                gPreviewSC.setChecked(tb_grpMessgePreview);
            }
        });
        // The remaining rows open dialogs or the picker. Each message/group pair of helpers
        // differs only in its preference keys, its request code and the label it refreshes.
        m_ledcolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callMessageLed();
            }
        });
        mVibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callVibrateMessage();
            }
        });
        mSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSoundMessage();
            }
        });
        g_ledcolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callGroupLed();
            }
        });
        gVibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callVibrateGroup();
            }
        });
        gSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSoundGroup();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_plane; returning true lets the menu be shown.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's back arrow closes the screen; any other item goes to the default
            // handling.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the activity; nothing is left to save, because every change was
        // written when it was made.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference, so getInstance returns null once this activity is
        // destroyed.
        settingNotificationActivity = null;
    }

    private void callSoundMessage() {
        // Only the path part of the system default notification URI is kept, and it also serves as
        // the fallback when MessageSoundPath was never saved. onActivityResult stores full URI
        // strings, so a saved default URI does not equal this path and goes through Uri.parse
        // instead, which gives back an equal URI.
        String Default_notification_sound = Settings.System.DEFAULT_NOTIFICATION_URI != null ? Settings.System.DEFAULT_NOTIFICATION_URI.getPath() : null;
        final Intent ringtonePickerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        // Adds a default entry to the picker, which maps to the default notification URI passed
        // next.
        ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        String oldMessageSound = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE).getString("MessageSoundPath", Default_notification_sound);
        // A null path means the picker is not opened at all, so this row does nothing. A stored
        // "NoSound" opens the picker with the silent entry preselected.
        if (oldMessageSound != null) {

            if (oldMessageSound.equals("NoSound")) {
                ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            } else if (!oldMessageSound.equals(Default_notification_sound)) {
                // A stored full URI string is parsed back and marked as the current choice.
                Uri uri = Uri.parse(oldMessageSound);
                ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
            } else {
                // Reached when nothing has been saved yet, because the fallback equals the default
                // path; the picker then highlights its default entry.
                ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            }

            // Request code 101 tells onActivityResult to update the message keys.
            startActivityForResult(ringtonePickerIntent, 101);
        }
    }

    private void callSoundGroup() {
        // Group version of callSoundMessage: the picker setup is identical, but it reads
        // GroupSoundPath and returns with a different request code.
        String Default_notification_sound = Settings.System.DEFAULT_NOTIFICATION_URI != null ? Settings.System.DEFAULT_NOTIFICATION_URI.getPath() : null;
        final Intent ringtonePickerIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        String oldGroupSound = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE).getString("GroupSoundPath", Default_notification_sound);
        // If no group sound was saved and the default URI is null, the fallback is null and no
        // picker opens.
        if (oldGroupSound != null) {
            if (oldGroupSound.equals("NoSound")) {
                ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            } else if (!oldGroupSound.equals(Default_notification_sound)) {
                Uri uri = Uri.parse(oldGroupSound);
                ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
            } else {
                ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            }
            // Request code 11 selects the group branch in onActivityResult.
            startActivityForResult(ringtonePickerIntent, 11);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the picker leaves both the label and path keys untouched; only RESULT_OK goes
        // on.
        if (resultCode == RESULT_OK) {
            // A null picked URI means the user chose the silent entry.
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            String val = null;
            if (uri != null) {
                // The default URI is saved under the marker label "SoundDefault" rather than its
                // title, and any other sound stores its title. If no Ringtone can be built, val
                // stays null and the choice is saved as silent.
                Ringtone rt = RingtoneManager.getRingtone(this, uri);
                if (rt != null) {
                    if (uri.equals(Settings.System.DEFAULT_NOTIFICATION_URI)) {
                        val = "SoundDefault";
                    } else {
                        val = rt.getTitle(this);
                    }
                    rt.stop();
                }
            }
            // The label key, shown by showMessageSound and showGroupSound, and the path key, read
            // back by the picker helpers, are written together in one apply.
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
            SharedPreferences.Editor msgNotifiEdit = preferences.edit();
            // For example, choosing a sound titled X stores MessageSound as X and MessageSoundPath
            // as its full URI string, while choosing silent stores "NoSound" in both keys.
            if (requestCode == 101) {
                String path;
                if (val != null) {
                    msgNotifiEdit.putString("MessageSound", val);
                    path = uri.toString();
                } else {
                    msgNotifiEdit.putString("MessageSound", "NoSound");
                    // "NoSound" in the path key is what callSoundMessage checks to preselect the
                    // silent entry in the picker.
                    path = "NoSound";
                }
                msgNotifiEdit.putString("MessageSoundPath", path);
                msgNotifiEdit.apply();
                // apply updates the in-memory values at once, so the refreshed subtitle already
                // shows the new label.
                showMessageSound();
            } else if (requestCode == 11) {
                String path;
                if (val != null) {
                    msgNotifiEdit.putString("GroupSound", val);
                    path = uri.toString();
                } else {
                    msgNotifiEdit.putString("GroupSound", "NoSound");
                    path = "NoSound";
                }
                msgNotifiEdit.putString("GroupSoundPath", path);
                msgNotifiEdit.apply();
                showGroupSound();
            }
        }
    }

    /**
     * Turns the stored vibration code into a label. Codes 0 to 3 follow the list order in
     * callVibrateMessage, and any other value leaves the label empty; a missing key shows code 1.
     */
    private void showMessageVibrateValue() {
        String val = "";
        int mVibrateValue = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE).getInt("messageVibrateValue", 1);
        switch (mVibrateValue) {
            case 0:
                val = getString(R.string.disabled);
                break;
            case 1:
                val = getString(R.string.defaultd);
                break;
            case 2:
                val = getString(R.string.shortValue);
                break;
            case 3:
                val = getString(R.string.longValue);
                break;
        }
        sub_m_vibrate.setText(val);
    }

    private void showMessageSound() {
        // The stored label is shown as is, including the markers "NoSound" and "SoundDefault"; the
        // fallback "Default" appears only when nothing was saved.
        String val = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE).getString("MessageSound", "Default");
        sub_m_sound.setText(val);
    }

    private void showGroupVibrateValue() {
        String val = "";
        // Group vibration uses the key vibrateGroup, with the same codes 0 to 3 and the same
        // default of 1 as the message label.
        int gVibrateValue = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE).getInt("vibrateGroup", 1);
        switch (gVibrateValue) {
            case 0:
                val = getString(R.string.disabled);
                break;
            case 1:
                val = getString(R.string.defaultd);
                break;
            case 2:
                val = getString(R.string.shortValue);
                break;
            case 3:
                val = getString(R.string.longValue);
                break;
        }
        sub_g_vibrate.setText(val);
    }

    private void showGroupSound() {
        String val = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE).getString("GroupSound", "Default");
        sub_g_sound.setText(val);
    }

    /**
     * Builds a colour dialog around ColorCode, primed with the saved MessagesLed colour, or the
     * built-in default when that key is unset. Set saves ColorCode's current colour, Disabled
     * saves 0, and closing the dialog any other way saves nothing.
     */
    private void callMessageLed() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.settings_color_dialog_layout, null, false);
        final ColorCode colorCode = (ColorCode) view.findViewById(R.id.color_code);
        colorCode.setOldCenterColor(ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE).getInt("MessagesLed", 0xff00ff00));
        AlertDialog.Builder messageLED;
        // API 19 and older get the plain dialog theme; newer versions use the MyAppDialog style.
        if (Build.VERSION.SDK_INT <= 19) {
            messageLED = new AlertDialog.Builder(this);
        } else {
            messageLED = new AlertDialog.Builder(this, R.style.MyAppDialog);
        }
        messageLED.setTitle(getString(R.string.ledColor));
        messageLED.setView(view);
        messageLED.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("MessagesLed", colorCode.getColor());
                edit.apply();
            }
        });
        messageLED.setNeutralButton(getString(R.string.disabled), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                // Zero is the value stored for a disabled LED.
                edit.putInt("MessagesLed", 0);
                edit.apply();
            }
        });
        messageLED.show();
    }

    /**
     * Group LED dialog; it works like callMessageLed but stores its choice under GroupLed.
     */
    private void callGroupLed() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.settings_color_dialog_layout, null, false);
        final ColorCode colorCode = (ColorCode) view.findViewById(R.id.color_code);
        colorCode.setOldCenterColor(ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE).getInt("GroupLed", 0xff00ff00));
        AlertDialog.Builder groupLED;
        if (Build.VERSION.SDK_INT <= 19) {
            groupLED = new AlertDialog.Builder(this);
        } else {
            groupLED = new AlertDialog.Builder(this, R.style.MyAppDialog);
        }
        groupLED.setTitle(getString(R.string.ledColor));
        groupLED.setView(view);
        groupLED.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("GroupLed", colorCode.getColor());
                edit.apply();
            }
        });
        groupLED.setNeutralButton(getString(R.string.disabled), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("GroupLed", 0);
                edit.apply();
            }
       });
        groupLED.show();
    }

    /**
     * Vibration choice list whose checked row is the stored code, so the row order must stay the
     * same as the codes decoded in showMessageVibrateValue.
     */
    private void callVibrateMessage() {
        AlertDialog.Builder messageVibrate;
        if (Build.VERSION.SDK_INT <= 19) {
            messageVibrate = new AlertDialog.Builder(this);
        } else {
            messageVibrate = new AlertDialog.Builder(this, R.style.MyAppDialog);
        }
        messageVibrate.setTitle(getString(R.string.vibrateMessages));
        int mVibrateValue = preferences.getInt("messageVibrateValue", 1);
        messageVibrate.setSingleChoiceItems(new CharSequence[]
                        {getString(R.string.disabled), getString(R.string.defaultd), getString(R.string.shortValue), getString(R.string.longValue)}, mVibrateValue,
                new DialogInterface.OnClickListener() {
                    // Each tap saves at once and refreshes the subtitle. A single-choice list does
                    // not close on a tap, so the dialog stays open until Cancel or an outside tap,
                    // and the last tapped row is the one kept.
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        switch (item) {
                            case 0:
                                edit.putInt("messageVibrateValue", 0);
                                break;
                            case 1:
                                edit.putInt("messageVibrateValue", 1);
                                break;
                            case 2:
                                edit.putInt("messageVibrateValue", 2);
                                break;
                            case 3:
                                edit.putInt("messageVibrateValue", 3);
                                break;
                        }
                        edit.apply();
                        showMessageVibrateValue();
                    }
                }
       );
        // Cancel only closes the dialog; it does not undo a choice that was already saved.
        messageVibrate.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        messageVibrate.show();
    }

    /**
     * Group vibration list; the flow matches callVibrateMessage, but it is keyed by vibrateGroup
     * and refreshes the group subtitle.
     */
    private void callVibrateGroup() {
        AlertDialog.Builder groupVibrate;
        if (Build.VERSION.SDK_INT <= 19) {
            groupVibrate = new AlertDialog.Builder(this);
        } else {
            groupVibrate = new AlertDialog.Builder(this, R.style.MyAppDialog);
        }
        groupVibrate.setTitle(getString(R.string.vibrateGroup));
        int gValue = preferences.getInt("vibrateGroup", 1);
        groupVibrate.setSingleChoiceItems(new CharSequence[]
                        {getString(R.string.disabled), getString(R.string.defaultd), getString(R.string.shortValue), getString(R.string.longValue)}, gValue,
               new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        switch (item) {
                            case 0:
                                edit.putInt("vibrateGroup", 0);
                                break;
                            case 1:
                                edit.putInt("vibrateGroup", 1);
                                break;
                            case 2:
                                edit.putInt("vibrateGroup", 2);
                                break;
                            case 3:
                                edit.putInt("vibrateGroup", 3);
                                break;
                        }
                        edit.apply();
                        showGroupVibrateValue();
                    }
                }
        );
        groupVibrate.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        groupVibrate.show();
    }
}
