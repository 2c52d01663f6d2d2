/*
 * Entry activity that resets startup flags, deletes the uid-named temp file and picks the
 * interface language. It chooses English or Hindi when none is saved and applies that locale. For
 * signed-in users, it flags a sticker reload when the cached sticker folder is missing. It then
 * opens one of four screens (app lock, main, profile or home) and finishes.
 */
package com.ralvatia.onemessenger;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Locale;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.CompressedCode;

public class SplashActivity extends AppCompatActivity {

    public static final int NUM_HASHED_BYTES = 9;
    public static final int NUM_BASE64_CHAR = 11;
    private static final String HASH_TYPE = "SHA-256";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 21 the layout draws behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_splash);
        ApplicationLoader.editSharedString("deviceName", ApplicationLoader.getDeviceName());
        // These flags are reset on every launch.
        ApplicationLoader.editSharedBoolen("appstarted", false);
        ApplicationLoader.editSharedBoolen("loaded", false);
        SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
        // The temp file name is the stored uid plus "temp". With no uid stored, it is just "temp".
        CompressedCode.deleteFile(ApplicationLoader.getContext(), prefs.getString("uid","")+"temp");
        String languageName = prefs.getString("languageName", "");
        // The language is chosen only when none is saved. A device language containing "en" maps
        // to index 0 "en", one containing "hi" maps to index 1 "hi", and anything else, such as
        // "fr", falls back to English. The test is contains, not equals.
        if (languageName== null ||languageName.isEmpty()) {
            String language = Locale.getDefault().getLanguage();
            if (language != null && !language.isEmpty() && language.contains("en")) {
                ApplicationLoader.editSharedInt("language", 0);
                ApplicationLoader.editSharedString("languageName", "en");
                ApplicationLoader.editSharedString("fullLanName", getString(R.string.english));
                languageName = "en";
            } else if (language != null && !language.isEmpty() && language.contains("hi")) {
                ApplicationLoader.editSharedInt("language", 1);
                ApplicationLoader.editSharedString("languageName", "hi");
                ApplicationLoader.editSharedString("fullLanName", getString(R.string.hindi));
                languageName = "hi";
            }else{
                ApplicationLoader.editSharedInt("language", 0);
                ApplicationLoader.editSharedString("languageName", "en");
                ApplicationLoader.editSharedString("fullLanName", getString(R.string.english));
                languageName = "en";
            }
        }
        // The locale is set both as the process default and on this activity's resources, so later
        // getString calls use it.
        final Locale myLocale = new Locale(languageName);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // Only for signed-in users: a missing "sticker" cache folder resets stickerTime to 0,
        // clears stickerDownload and raises loadStickerStart.
        if(!prefs.getString("uid","").isEmpty()) {
            File file = new File(getCacheDir(), "sticker");
            if (!file.exists()) {
                ApplicationLoader.editSharedLong("stickerTime", 0L);
                ApplicationLoader.editSharedBoolen("clearCacheSecond", true);
                ApplicationLoader.editSharedBoolen("stickerDownload", false);
                EtherReceiveMsgServiceClass.loadStickerStart.set(true);
            }
        }
        try {
            Boolean isLockEnable = prefs.getBoolean("applock_enabled", false);
            // With app lock on, routing is left to AppAuthentication, which is told the request
            // came from "splash".
            if (isLockEnable) {
                Intent intent = new Intent(this, AppAuthentication.class);
                intent.putExtra("comeFrom", "splash");
                startActivity(intent);
            } else {
                // With no uid, the user goes to HomeScreenActivity. With a uid, MainScreenActivity
                // opens only when profileVerified is "profileverified", the insert flag is true
                // and a first name is stored. Every other case goes to ProfileScreenActivity.
                if(!prefs.getString("uid","").isEmpty()){
                    if(prefs.getString("profileVerified", "").equals("profileverified") && prefs.getBoolean("user_data_successfully_inserted", false)) {
                        if (prefs.getString("user_firstName", "") != null && !prefs.getString("user_firstName", "").isEmpty()) {
                            Intent nw_intent = new Intent(this, MainScreenActivity.class);
                            startActivity(nw_intent);
                        }else{
                            Intent nw_intent = new Intent(this, ProfileScreenActivity.class);
                            startActivity(nw_intent);
                        }
                    }else{
                        Intent nw_intent = new Intent(this, ProfileScreenActivity.class);
                        startActivity(nw_intent);
                    }
                }else {
                    Intent nw_intent = new Intent(this, HomeScreenActivity.class);
                    startActivity(nw_intent);
                }
            }
            // Finishing keeps the splash out of the back stack. If an exception occurs earlier,
            // this is skipped and the splash stays open.
            finish();
        }catch (Exception ex){
            ApplicationLoader.trackException(ex);
        }
    }
}
