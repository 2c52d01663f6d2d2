/*
 * Lets the user switch an app lock code off, switch it on, or start a change, keeping a switch, a
 * change button and two info labels in step with flags in a private SharedPreferences file.
 * onCreate loads that file and sets the views from passcode_enabled. Switching off opens a dialog
 * for the current numeric code or text password, chosen by isPin, and only a match from
 * PassCodeScreen.isPasscode clears the stored code and its flags. Switching on, or tapping change,
 * sets passchange and hands over to PassCodeScreen, finishing this screen. After each dialog
 * outcome the switch is restored from passcode_enabled.
 */
package com.ralvatia.onemessenger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import extra.Foreground;

import utils.ApplicationLoader;
import utils.CompressedCode;

public class PassCodeActivity extends AppCompatActivity {
    /**
     * Mirrors passcode_enabled; its change listener starts every enable or disable flow.
     */
    private SwitchCompat togg_button;
    private Button change_pass;
    private SharedPreferences preferences;
    private Dialog passCodeDialog;
    private EditText passcode_change_edt;
    private Dialog passWordDialog;
    private EditText password_change_edt;

    private TextView txt_info1, txt_info2;

    /**
     * Single shared instance handed out by getInstance and cleared in onDestroy.
     */
    private static PassCodeActivity passCodeActivity = null;

    /**
     * Double-checked lazy creation: the unsynchronized null test skips the lock once set, and the
     * second test inside the lock keeps two threads from both creating one.
     */
    public static PassCodeActivity getInstance()
    {
        if (passCodeActivity == null)
        {
            synchronized (PassCodeActivity.class)
            {
                if (passCodeActivity == null)
                {
                    passCodeActivity = new PassCodeActivity();
                }
            }
        }
        return passCodeActivity;
    }

    private void showdialogEditBoxPassCode () {
        // Up to KITKAT the dialog uses the default theme; later versions use the MyAppDialog
        // style.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT)
            passCodeDialog = new Dialog(this);
        else
            passCodeDialog= new Dialog(this, R.style.MyAppDialog);

        LayoutInflater inflate = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View alrtLayout = inflate.inflate(R.layout.passcode_popup, null, false);
        passCodeDialog.setContentView(alrtLayout);

        TextView button_cancel = (TextView) passCodeDialog.findViewById(R.id.tv_cancel);
        TextView button_done = (TextView) passCodeDialog.findViewById(R.id.tv_done);

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancelling restores the views from the stored flag. If the code is still
                // enabled, setChecked(true) fires onCheckedChanged with true, which does nothing
                // because passcode_enabled is true.
                if(Boolean.valueOf(preferences.getBoolean("passcode_enabled", false))){
                    togg_button.setChecked(true);
                    change_pass.setClickable(true);
                    txt_info1.setVisibility(View.VISIBLE);
                    txt_info2.setVisibility(View.VISIBLE);

                }else{
                    togg_button.setClickable(true);
                    change_pass.setClickable(false);
                }
                passCodeDialog.dismiss();

            }
        });

        passcode_change_edt = (EditText) passCodeDialog.findViewById(R.id.passcode_change_edt);
        button_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // An absent stored code reads as the empty string.
                String pin= preferences.getString("password","");
                if (PassCodeScreen.isPasscode(passcode_change_edt.getText().toString(), pin)){
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("passcode_enabled", false);
                    // Writing null removes the key, so later reads fall back to their defaults.
                    editor.putString("password", null);
                    editor.putBoolean("passchange", false);
                    editor.putBoolean("applock_enabled",false);
                    // apply updates the in-memory preferences at once, so the read just below
                    // already sees passcode_enabled as false.
                    editor.apply();


                    Boolean pass_enabled;
                    pass_enabled = preferences.getBoolean("passcode_enabled", false);
                    // Right after the clear above this flag is false, so the else branch runs and
                    // leaves the switch off with change disabled.
                    if(pass_enabled){
                        togg_button.setChecked(true);
                        change_pass.setClickable(true);
                        txt_info1.setVisibility(View.VISIBLE);
                        txt_info2.setVisibility(View.VISIBLE);

                    }else{
                        // The switch is already unchecked here, so setting it false fires no
                        // second change event.
                        togg_button.setChecked(pass_enabled);
                        togg_button.setClickable(true);
                        change_pass.setClickable(false);
                    }

                    passCodeDialog.dismiss();
                }else{



                    if (Boolean.valueOf(preferences.getBoolean("passcode_enabled", false))) {
                        togg_button.setChecked(true);
                        change_pass.setClickable(true);
                        txt_info1.setVisibility(View.VISIBLE);
                        txt_info2.setVisibility(View.VISIBLE);
                    } else {
                        togg_button.setClickable(true);
                        change_pass.setClickable(false);
                    }
                    // The dialog is dismissed before the error popup is shown over this screen.
                    passCodeDialog.dismiss();
                    CompressedCode.popup(PassCodeActivity.this,getString(R.string.wrongPasscode));
                }
            }
        });
        // Back or an outside tap is routed through the cancel button's handler, so the views are
        // restored the same way.
        passCodeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                button_cancel.performClick();
            }
        });
        passCodeDialog.show();
    }

    private void showdialogEditBoxPassWord () {

        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT)
            passWordDialog = new Dialog(this);
        else
            passWordDialog = new Dialog(this, R.style.MyAppDialog);

        LayoutInflater inflate = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View alrtLayout = inflate.inflate(R.layout.password_popup, null, false);
        passWordDialog.setContentView(alrtLayout);


        TextView button_cancel = (TextView) passWordDialog.findViewById(R.id.tv_cancel);

        TextView button_done = (TextView) passWordDialog.findViewById(R.id.tv_done);



        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same restore as the passcode dialog's cancel path.
                if (Boolean.valueOf(preferences.getBoolean("passcode_enabled", false))) {
                    togg_button.setChecked(true);
                    change_pass.setClickable(true);
                    txt_info1.setVisibility(View.VISIBLE);
                    txt_info2.setVisibility(View.VISIBLE);
                } else {
                    togg_button.setClickable(true);
                    change_pass.setClickable(false);
                }
                passWordDialog.dismiss();

            }
        });

        password_change_edt = (EditText) passWordDialog.findViewById(R.id.password_change_edtru);
        // Masks typed characters, since this dialog takes a text password rather than a numeric
        // code.
        password_change_edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        button_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same check as the passcode dialog, but against the typed password.
                if (PassCodeScreen.isPasscode(password_change_edt.getText().toString(), preferences.getString("password", ""))) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("password", null);
                    editor.putBoolean("passcode_enabled", false);
                    editor.putBoolean("passchange", false);
                    editor.putBoolean("applock_enabled",false);
                    editor.apply();
                    Boolean pass_enabled;
                    pass_enabled = preferences.getBoolean("passcode_enabled", false);
                    if (pass_enabled) {
                        togg_button.setChecked(true);
                        change_pass.setClickable(true);
                        txt_info1.setVisibility(View.VISIBLE);
                        txt_info2.setVisibility(View.VISIBLE);
                    } else {
                        togg_button.setChecked(pass_enabled);
                        togg_button.setClickable(true);
                        change_pass.setClickable(false);
                    }
                } else {
                    if (Boolean.valueOf(preferences.getBoolean("passcode_enabled", false))) {
                        togg_button.setChecked(true);
                        change_pass.setClickable(true);
                        txt_info1.setVisibility(View.VISIBLE);
                        txt_info2.setVisibility(View.VISIBLE);
                    } else {
                        togg_button.setClickable(true);
                        change_pass.setClickable(false);
                    }
                    CompressedCode.popup(PassCodeActivity.this,getString(R.string.wrongPassWord));
                }
                // Unlike the passcode dialog, this one is dismissed once here for both outcomes.
                passWordDialog.dismiss();
            }
        });
        passWordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                button_cancel.performClick();
            }
        });

        passWordDialog.show();
    }



    @Override
    public void onBackPressed() {
                // Back leaves through MainScreenActivity, clearing activities above it and asking
                // it to open MyAccountActivity via the toOpen extra.
                Intent mainScreen = new Intent(PassCodeActivity.this,MainScreenActivity.class);
                mainScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainScreen.putExtra("toOpen","MyAccountActivity");
                startActivity(mainScreen);
                finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so it takes effect before the layout is inflated.
        Foreground.setLocale();
        setContentView(R.layout.activity_passcode);



        Toolbar toolbar = findViewById(R.id.toolbar_transparent);
        toolbar.setLogo(R.drawable.topbar_icon);
        toolbar.setTitle(getString(R.string.passCode));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // On LOLLIPOP and later the content is laid out behind the status bar with stable
            // insets.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        }
        txt_info1 = findViewById(R.id.info_lock1);
        txt_info2 = findViewById(R.id.info_lock2);
        togg_button = findViewById(R.id.button_togg1);
        change_pass = findViewById(R.id.button_change_password);
        // Info labels start visible whether or not a code is set.
        txt_info1.setVisibility(View.VISIBLE);
        txt_info2.setVisibility(View.VISIBLE);
        // Opened from the application context; every handler in this screen reads and writes this
        // same file.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // Starting state: enabled means the switch is on and change is clickable. Otherwise change
        // is not clickable and the switch keeps its layout state.
        if (Boolean.valueOf(preferences.getBoolean("passcode_enabled", false))) {
            togg_button.setChecked(true);
            change_pass.setClickable(true);
            txt_info1.setVisibility(View.VISIBLE);
            txt_info2.setVisibility(View.VISIBLE);
        } else {
            togg_button.setClickable(true);
            change_pass.setClickable(false);
        }
        togg_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking asks for the current secret before anything is cleared.
                if (isChecked ==false) {

                        // isPin defaults to true, so with no stored choice the numeric passcode
                        // dialog is used.
                        if (Boolean.valueOf(preferences.getBoolean("isPin", true))) {
                            // While passchange is true, unchecking opens no dialog.
                            if (!Boolean.valueOf(preferences.getBoolean("passchange", false))) {
                                showdialogEditBoxPassCode();
                            }
                        } else {
                            if (!Boolean.valueOf(preferences.getBoolean("passchange", false))) {
                                showdialogEditBoxPassWord();
                            }
                        }

                } else {
                    // Only acts when no code is enabled yet. That makes the setChecked(true) calls
                    // in the dialog restore paths no-ops here.
                    if (!Boolean.valueOf(preferences.getBoolean("passcode_enabled", false))) {
                        SharedPreferences.Editor editor = preferences.edit();
                        // passchange false tells the next screen this is a new code, not a change.
                        editor.putBoolean("passchange", false);
                        editor.apply();
                        Intent launchManager = new Intent(PassCodeActivity.this, PassCodeScreen.class);
                        startActivity(launchManager);
                        finish();
                    }
                }
            }
        });
        // The change listener is attached only when the switch is on at creation. Turning it on
        // from this screen finishes the activity, so a later onCreate attaches it.
        if (togg_button.isChecked()) {
            change_pass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // passchange true marks a change of an existing code for PassCodeScreen.
                    editor.putBoolean("passchange", true);
                    editor.apply();
                    Intent launchManager = new Intent(PassCodeActivity.this, PassCodeScreen.class);
                    startActivity(launchManager);
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_plane into the toolbar set up in onCreate and returns true so the menu is
        // shown.
        getMenuInflater().inflate     (R.menu.menu_plane, menu);
        return true;
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared instance so the next getInstance call creates a new one.
        passCodeActivity= null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar navigation icon arrives as android.R.id.home and leaves the same way as
            // onBackPressed.
            case android.R.id.home:

                Intent mainScreen = new Intent(PassCodeActivity.this,MainScreenActivity.class);
                mainScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainScreen.putExtra("toOpen","MyAccountActivity");
                startActivity(mainScreen);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
