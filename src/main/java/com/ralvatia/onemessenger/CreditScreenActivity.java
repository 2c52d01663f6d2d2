/*
 * Shows the text of the bundled license.txt asset under a toolbar titled with the credit string.
 * The screen closes on back or on the toolbar home button. A static field holds the live instance
 * from onCreate until onDestroy.
 */
package com.ralvatia.onemessenger;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import extra.Foreground;

import java.io.IOException;
import java.io.InputStream;

public class CreditScreenActivity extends AppCompatActivity {
    /**
     * volatile makes the write in onCreate on the main thread visible to other threads that call
     * getInstance.
     */
    private static volatile CreditScreenActivity creditScreenActivity;
    /**
     * Returns the instance set in onCreate, or null if none is alive; onDestroy resets it to null.
     */
    public static CreditScreenActivity getInstance() {
        return creditScreenActivity;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        creditScreenActivity = this;
        Foreground.setLocale();
        setContentView(R.layout.activity_credit_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        toolbar.setLogo(R.drawable.topbar_icon);
        toolbar.setTitle(getString(R.string.credit));
        setSupportActionBar(toolbar);
               toolbar.setNavigationIcon(R.drawable.back_btn);
        if (Build.VERSION.SDK_INT >= 21)
                          getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                   | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);


        String txt;
        try {
            InputStream inputStream = getAssets().open("license.txt");
            // The buffer is sized from available() and filled by a single read, so the text shown
            // is whatever that one read returns.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            // Decodes with the platform default charset, which is UTF-8 on Android.
            txt = new String(buffer);
            TextView tv_1=(TextView)findViewById(R.id.tv_1);
            tv_1.setText(txt);

        } catch (IOException e) {
            // If the asset can't be opened or read, onCreate fails with an exception instead of
            // showing an empty screen.
            throw new RuntimeException(e);
        }




    }

    @Override
    public void onBackPressed() {
        finish();
    }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_plane, menu);
            return true;
        }


        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            // The toolbar navigation icon closes the screen, the same way the back key does.
            if (id == android.R.id.home) {

                finish();
                return true;
            }


            return super.onOptionsItemSelected(item);
        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference so that getInstance returns null once this screen is gone.
        creditScreenActivity =null;
    }
}
