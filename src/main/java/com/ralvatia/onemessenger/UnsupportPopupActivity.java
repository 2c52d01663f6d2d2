/*
 * Shows a translucent activity whose only content is an alert with the unsupported message.
 * Pressing OK tries to open this app's store page and then closes the activity.
 */
package com.ralvatia.onemessenger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import utils.ApplicationLoader;

public class UnsupportPopupActivity extends AppCompatActivity {
    private static UnsupportPopupActivity unsupportPopupActivity;

    /**
     * Creates one instance with new on the first call, checking again under a class lock;
     * activities the system launches go through onCreate and are not stored here.
     */
    public static UnsupportPopupActivity getInstance() {
        if (unsupportPopupActivity == null) {
            synchronized (UnsupportPopupActivity.class) {
                if (unsupportPopupActivity == null)
                    unsupportPopupActivity = new UnsupportPopupActivity();
            }
        }
        return unsupportPopupActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_activity_popup);
        RelativeLayout rl = findViewById(R.id.rl);
        // A background drawable alpha of 40 out of 255 leaves the background mostly transparent.
        rl.getBackground().setAlpha(40);

        popup(this, getString(R.string.unsupportedMsg));
    }


    public void popup(Context context, String warning) {

        AlertDialog.Builder builder;
        // The custom dialog style is used only above KitKat, that is from API level 20.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            builder = new AlertDialog.Builder(context, R.style.MyAppDialog);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(warning);

        // On pressing OK, open the app's store page
        builder.setPositiveButton(ApplicationLoader.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The store link and startActivity use this activity rather than the context
                // passed in, and finish runs whether or not an app handled the link.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // No installed app can handle the market link.
                }
                finish();
            }
        });

        builder.show();
    }
}
