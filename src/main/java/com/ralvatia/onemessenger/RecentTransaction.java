/*
 * Lists the stored payment records and shows the current balance. onCreate reads the low-balance
 * flag, balance and phone code from the "EtherMsgconfiq" preferences, then loadDataTable turns
 * every row of getPayDetails into FDRecentTransaction entries and binds them through
 * AdapterRecentTransaction. When there are no rows, a popup is shown instead. Back and the
 * toolbar's up arrow both go to CreditBalanceActivity.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.AdapterRecentTransaction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import extra.FDRecentTransaction;
import extra.Foreground;

import java.util.ArrayList;

import utils.ApplicationLoader;
import utils.CompressedCode;

public class RecentTransaction extends AppCompatActivity {

    private ListView listview;
    private ArrayList<FDRecentTransaction> fdRecentTransaction;
    private DBHelper mydb;
    /**
     * Set in onCreate and cleared in onDestroy; getInstance returns null when no screen exists.
     */
    private static RecentTransaction recentTransaction;

    private void calllistdatashow_method() {
        AdapterRecentTransaction adapaterObj = new AdapterRecentTransaction(this, fdRecentTransaction);
        listview.setAdapter(adapaterObj);
    }

    public static RecentTransaction getInstance() {
        return recentTransaction;
    }


    /**
     * Clears the list first, so calling it again does not duplicate rows. Every column is read as
     * a string, and the adapter is attached only when at least one row exists.
     */
    private void loadDataTable() {

        fdRecentTransaction.clear();
        Cursor cr = mydb.getPayDetails();
        String pay_id;
        String status;
        String time;
        String amount;
        String balance;

        if (cr.getCount() > 0) {
            while (cr.moveToNext()) {
                pay_id = cr.getString(cr.getColumnIndex("pay_id"));
                status = cr.getString(cr.getColumnIndex("status"));
                time = cr.getString(cr.getColumnIndex("time"));
                amount = cr.getString(cr.getColumnIndex("amount"));
                balance = cr.getString(cr.getColumnIndex("balance"));

                FDRecentTransaction fdRecentTrans = new FDRecentTransaction(pay_id, status, time, amount, balance);
                fdRecentTransaction.add(fdRecentTrans);
            }

            cr.close();
            calllistdatashow_method();
        } else {
            // The cursor is closed in both branches before anything is shown.
            cr.close();
            // NoRecentTransaction
            CompressedCode.popup(this, getString(R.string.NoRecentTransaction));
        }
    }

    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing CreditBalanceActivity
        // in the task, and this screen then finishes itself.
        Intent moveintent = new Intent(this, CreditBalanceActivity.class);
        moveintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(moveintent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recentTransaction = this;
        Foreground.setLocale();
        setContentView(R.layout.activity_recent_trans);
        Toolbar toolbar_top = (Toolbar) findViewById(R.id.toolbar_transparent);
        toolbar_top.setLogo(R.drawable.topbar_icon);
        toolbar_top.setTitle(getString(R.string.recentTransaction));
        setSupportActionBar(toolbar_top);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        toolbar_top.setNavigationIcon(R.drawable.back_btn);

        listview = (ListView) findViewById(R.id.list);
        TextView balnce = (TextView) findViewById(R.id.tv_amount);
        SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        ImageView low_balance_notify = (ImageView) findViewById(R.id.iv_lowbalance_icom);
        Boolean bValue = sharedPreferences.getBoolean("lowBalance", false);

        if (bValue)
            low_balance_notify.setVisibility(View.VISIBLE);
        else
            low_balance_notify.setVisibility(View.GONE);
        // The balance is stored in hundredths and divided by 100 for display with two decimals;
        // for example, 12345 shows as "123.45".
        float amt = sharedPreferences.getFloat("balance", 0);

        // Code "91" shows the rupee sign and any other value shows "$"; a missing code reads as ""
        // and so falls to "$".
        if (sharedPreferences.getString("ONLYPHONECODE", "").compareTo("91") == 0) {
            balnce.setText("\u20B9" + String.format("%.2f", amt / 100));
        } else {
            balnce.setText("$" + String.format("%.2f", amt / 100));
        }

        // The list has to exist before loadDataTable runs, because that method clears and fills
        // it.
        fdRecentTransaction = new ArrayList<FDRecentTransaction>();

        mydb = DBHelper.getInstance(this);
        loadDataTable();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it still points to this instance, so a newer
        // screen's reference is kept.
        if (recentTransaction == this) {
            recentTransaction = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow goes back to CreditBalanceActivity the same way onBackPressed does.
        if (id == android.R.id.home) {
            Intent moveintent = new Intent(this, CreditBalanceActivity.class);
            moveintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(moveintent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
