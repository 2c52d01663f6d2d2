package com.ralvatia.onemessenger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import utils.ApplicationLoader;

/**
 * App lock. Asks for the PIN or password saved by PassCodeScreen (pref "isPin" chooses which) and
 * checks it against pref "password" with PassCodeScreen.isPasscode. Extra "comeFrom": "splash"
 * routes on as SplashActivity does after unlocking; "foreground" and "Main" just return to the
 * screen underneath.
 */
public class AppAuthentication extends AppCompatActivity {

    /** True while no lock screen is up; Foreground and JoinRequestActivity start one only then. */
    public static boolean isLockAppear = true;
    /** True while a lock screen is shown; Foreground clears it when the app goes to background. */
    public static boolean isUnlockAppear = false;

    private SharedPreferences preferences;
    private EditText etCode;
    private TextView tvError;
    private boolean isPin;
    private String comeFrom;
    private boolean shown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        comeFrom = getIntent().getStringExtra("comeFrom");
        // A second lock started while one is already up (e.g. Foreground on the same resume) closes.
        if (isUnlockAppear && !"splash".equals(comeFrom)) {
            finish();
            return;
        }
        shown = true;
        isUnlockAppear = true;
        isLockAppear = false;
        setContentView(R.layout.activity_app_authentication);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        isPin = preferences.getBoolean("isPin", true);

        TextView tvTitle = findViewById(R.id.tv_lockTitle);
        etCode = findViewById(R.id.et_lockCode);
        tvError = findViewById(R.id.tv_lockError);
        Button btnUnlock = findViewById(R.id.btn_unlock);
        tvTitle.setText(getString(isPin ? R.string.pin : R.string.password));
        etCode.setInputType(isPin ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etCode.requestFocus();
        if (isPin) {
            // PassCodeScreen saves 4-digit PINs: the fourth digit submits.
            etCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 4) {
                        check();
                    }
                }
            });
        }
        btnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
    }

    /** A wrong entry is cleared and refused; the right one unlocks. */
    private void check() {
        String entered = etCode.getText().toString();
        String saved = preferences.getString("password", "");
        if (entered.isEmpty() || saved == null || !PassCodeScreen.isPasscode(entered, saved)) {
            tvError.setText(getString(isPin ? R.string.wrongPasscode : R.string.wrongPassWord));
            tvError.setVisibility(View.VISIBLE);
            etCode.setText("");
            return;
        }
        unlocked();
        if ("splash".equals(comeFrom)) {
            routeAsSplash();
        }
        finish();
    }

    private void unlocked() {
        shown = false;
        isUnlockAppear = false;
        isLockAppear = true;
    }

    /** SplashActivity's routing: chat list for a finished profile, profile screen for a verified number, else the phone screen. */
    private void routeAsSplash() {
        Class<?> next;
        if (preferences.getString("uid", "").isEmpty()) {
            next = HomeScreenActivity.class;
        } else if (preferences.getString("profileVerified", "").equals("profileverified")
                && preferences.getBoolean("user_data_successfully_inserted", false)
                && !preferences.getString("user_firstName", "").isEmpty()) {
            next = MainScreenActivity.class;
        } else {
            next = ProfileScreenActivity.class;
        }
        startActivity(new Intent(this, next));
    }

    /** Back can't get past the lock: the app goes to the background instead. */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        // Closed without unlocking (e.g. by the system): a later resume may show the lock again.
        if (shown) {
            unlocked();
        }
        super.onDestroy();
    }
}
