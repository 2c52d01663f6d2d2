/*
 * Adds a payment entry made of a title and a detail, or edits an existing one, saving it through
 * DBHelper. onCreate sets up the toolbar, reloads contacts, group messages and the workspace map
 * when ContactsLoaderDB.userDetailsMap is empty, resets Constant.latitude and longitude to 0, and
 * pre-fills both fields from intent extras when "edit" is true. The toolbar's done view inserts or
 * updates the row and closes the screen, or shows a toast when a field is empty. A static
 * reference set in onCreate and cleared in onDestroy backs getInstance.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import contact.ContactLoader;
import contact.ContactsLoaderDB;

import extra.Foreground;
import extra.GroupMessageLoader;

import utils.ApplicationLoader;
import utils.Constant;

public class InsertPaymentData extends AppCompatActivity {
    private DBHelper mydb;
    private EditText edt_Title, edt_Detail;
    /**
     * Row id passed in edit mode; it defaults to 0 when the "id" extra is absent.
     */
    private int id;
    /**
     * Read once from the "edit" extra; it decides whether saving inserts a new row or updates row
     * id.
     */
    private boolean isEdit;
    private static InsertPaymentData insertPaymentData = null;
    private SharedPreferences preferences;

    /** The screen that is open, or null when none is. */
    public static InsertPaymentData getInstance() {
        return insertPaymentData;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.insert_payment_data);
        Toolbar toolbar = findViewById(R.id.toolbar_transparent);
        if (toolbar != null) {
            toolbar.setLogo(R.drawable.topbar_icon);
            // On API 21 and up the layout extends under the status bar.
            if (Build.VERSION.SDK_INT >= 21) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            toolbar.setNavigationIcon(R.drawable.back_btn);
            toolbar.setTitle(getString(R.string.addNewPayment));
        }

        insertPaymentData = this;
        setSupportActionBar(toolbar);

        mydb = DBHelper.getInstance(this);

        // The shared caches are reloaded only when the user map is empty.
        if (ContactsLoaderDB.userDetailsMap.isEmpty()) {
            ContactLoader.loadFrmDB(InsertPaymentData.this);
            GroupMessageLoader.loadGroupMessageMap(InsertPaymentData.this);
            MainScreenActivity.reloadWorkSpaceMap(this);
        }
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        Constant.latitude = 0d;
        Constant.longitude = 0d;
        Intent intent = getIntent();
        isEdit = intent.getBooleanExtra("edit", false);
        edt_Title = findViewById(R.id.edt_Title);
        edt_Detail = findViewById(R.id.edt_Detail);
        if (isEdit) {
            String title = intent.getStringExtra("title");
            String detail = intent.getStringExtra("detail");
            id = intent.getIntExtra("id", 0);
            edt_Title.setText(title);
            edt_Detail.setText(detail);
        }

        // The done view inside the toolbar is relabelled as the save action and carries the save
        // logic.
        TextView send = toolbar.findViewById(R.id.done);
        send.setText(getString(R.string.saveMsg));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = edt_Title.getText().toString().trim();
                String detail = edt_Detail.getText().toString().trim();

                // Both fields are trimmed first, so text made only of spaces counts as empty and
                // nothing is saved.
                if (title.isEmpty() || detail.isEmpty())
                    Toast.makeText(InsertPaymentData.this, getString(R.string.pleaseFillAllEntries), Toast.LENGTH_SHORT).show();
                else {

                    if (!isEdit)
                        mydb.insertPaymentInfo(title, detail);
                    else
                        mydb.updatePaymentInfo(id, title, detail);

                    // The screen closes only after a successful insert or update call; the
                    // empty-field case stays open.
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared unconditionally, so getInstance returns null once this screen is destroyed.
        insertPaymentData = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen.
        int id = item.getItemId();
        if (id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
