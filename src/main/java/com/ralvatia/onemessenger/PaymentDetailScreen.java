/*
 * Lists saved payment entries from the local database and, when one is tapped, sends it as a text
 * message into the chat whose id came in the launching intent, then closes the screen. onCreate
 * wires the views and listeners, and onResume reloads the list each time the screen comes to the
 * front, so entries added through InsertPaymentData show up. sendMsg writes the message to the
 * workspace summary table, the per-chat message table and the outgoing queue table.
 * Constant.groupChatBoolean chooses the group or private path, and both paths also update the
 * static in-memory maps in Constant and ChatScreenActivity.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.AdapterPaymentDetail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import contact.ContactLoader;
import contact.ContactsLoaderDB;

import datastore.PaymentInfo;

import extra.Foreground;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.Constant;

public class PaymentDetailScreen extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so it refers to the open screen only while that
     * screen exists.
     */
    private static PaymentDetailScreen paymentDetailScreen;
    private ListView paymentList;
    private List<PaymentInfo> paymentInfoList;
    private DBHelper mydb;
    private String chatId;
    private SharedPreferences preferences;

    /**
     * Double-checked lazy accessor; while the screen is open it returns the instance recorded in
     * onCreate.
     */
    public static PaymentDetailScreen getInstance() {
        if (paymentDetailScreen == null)
            synchronized (PaymentDetailScreen.class) {
                if (paymentDetailScreen == null)
                    paymentDetailScreen = new PaymentDetailScreen();
            }
        return paymentDetailScreen;
    }

    /**
     * Rebuilds paymentInfoList from every row of getPaymentInfo, mapping _id, custom_info and
     * detail_info into PaymentInfo, and installs a fresh adapter. Clearing first keeps repeated
     * onResume calls from duplicating entries. List order follows cursor order, and the item click
     * listener indexes this same list by position.
     */
    private void loadDta() {
        paymentInfoList.clear();
        Cursor c = mydb.getPaymentInfo();
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("_id"));
            String customInfo = c.getString(c.getColumnIndex("custom_info"));
            String detailInfo = c.getString(c.getColumnIndex("detail_info"));
            PaymentInfo paymentInfo = new PaymentInfo(id, customInfo, detailInfo);
            paymentInfoList.add(paymentInfo);
        }
        c.close();
        AdapterPaymentDetail adapterPaymentDetail = new AdapterPaymentDetail(this, paymentInfoList);
        paymentList.setAdapter(adapterPaymentDetail);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.payment_detail_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        if (toolbar != null) {
            toolbar.setLogo(R.drawable.topbar_icon);
            // On API 21 and above the layout is drawn behind the status bar, behind the
            // transparent toolbar.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            toolbar.setNavigationIcon(R.drawable.back_btn);
            toolbar.setTitle(getString(R.string.paymentOption));
        }
        // Recorded here so getInstance can return the open screen.
        paymentDetailScreen = this;
        setSupportActionBar(toolbar);
        // An empty contact-details map triggers a reload of the contact, group-message and
        // workspace maps from the database before anything reads them.
        if (ContactsLoaderDB.userDetailsMap.isEmpty()) {
            ContactLoader.loadFrmDB(PaymentDetailScreen.this);
            GroupMessageLoader.loadGroupMessageMap(PaymentDetailScreen.this);
            MainScreenActivity.reloadWorkSpaceMap(PaymentDetailScreen.this);
        }

        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

        // paymentList, paymentInfoList and mydb must be set here because loadDta uses all three,
        // and Android calls onResume only after onCreate.
        paymentList= (ListView) findViewById(R.id.list);
        paymentInfoList = new ArrayList<PaymentInfo>();
        mydb = DBHelper.getInstance(PaymentDetailScreen.this);
        ((TextView) toolbar.findViewById(R.id.done)).setVisibility(View.GONE);
        // Must be present: sendMsg calls trim() on it on both paths, so a missing extra ends in a
        // NullPointerException on tap.
        chatId = getIntent().getStringExtra("chatId");

        RelativeLayout rl_payment = (RelativeLayout) findViewById(R.id.rl_payment);
        rl_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentDetailScreen.this, InsertPaymentData.class);
                startActivity(intent);
            }
        });

        paymentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter was built from paymentInfoList, so the clicked position indexes it
                // directly.
                PaymentInfo paymentInfo = paymentInfoList.get(position);
                // The text is the localized heading on its own line, then "title, detail"; for a
                // title "Cash" and detail "on delivery" the second line reads "Cash, on delivery".
                String string = getString(R.string.myPaymentMsg)+"\n"+paymentInfo.getTitle()+", "+paymentInfo.getDetail();
                sendMsg(chatId, string);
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
        paymentDetailScreen = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's navigation arrow arrives as android.R.id.home and closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of calling the default back handling.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up payment entries added on InsertPaymentData.
        loadDta();
    }

    /**
     * One random UUID is written into every table row and into the queued JSON payload, tying all
     * records of this send together. The timestamp is the current time in epoch milliseconds.
     */
    private void sendMsg(final String chatId, final String message) {
        final String uuid = UUID.randomUUID().toString();
        long timestamp = new DateTime().getMillis();
        if (Constant.groupChatBoolean) {

            // Updates the chat's summary row in the workspace table under the group key
            // "EtherGrp", with the new text, timestamp and UUID.
            mydb.updateWorkspaceMsgTable(chatId, "EtherGrp", message, "0", timestamp, 7, 0, "sentMsg", 0, 0, "", uuid);

            // msgKeyMap maps the key type plus chatId to an index in workspaceMsgMap; for chatId
            // "g42" the key is "EtherGrpg42". When the key is present, the cached WorkspaceMsg
            // receives the same values just written to the table.
            if (Constant.msgKeyMap.containsKey("EtherGrp".trim() + chatId.trim())) {
                Integer updateIndex = Constant.msgKeyMap.get("EtherGrp".trim() + chatId.trim());
                WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(updateIndex);
                workspaceMsg.setMessage(message);
                workspaceMsg.setDateTime(timestamp);
                workspaceMsg.setMessageType(7);
                workspaceMsg.setMessageRead(0);
                workspaceMsg.setAck("0");
                workspaceMsg.setMsgCast("sentMsg");
                workspaceMsg.setMsgCount(0);
                workspaceMsg.setMsgStatus(0);
                workspaceMsg.setSenderName("");
                workspaceMsg.setMsgUUID(uuid);
            }

            int mCount;
            String inArrString;
            if (!"".isEmpty()) {
                mCount = 2;
                inArrString = "";
            } else {
                // Integer.parseInt throws NumberFormatException for a null or non-numeric count.
                // This call sits outside the try, so the exception leaves the click handler.
                mCount = Integer.parseInt(ChatScreenActivity.countMember);
                inArrString = Constant.stringsOfUids.toString().trim();
            }

            // Writes the group ack row for this UUID, putting the recipient uid string into two of
            // its columns.
            mydb.insertGrpAckTable(chatId, 0, "", uuid, "", inArrString, "", inArrString, "");

            // Stores the sent message in the group message table, carrying the member count in
            // mCount.
            mydb.insertgroupmsgtable_data(uuid, 0, message, "sentMsg", "textMsg", chatId, preferences.getString("uid", ""), timestamp, 0, 0, 0, "", "",
                    "", "", "", "", "", "", "", "", 0, 0, mCount, "", "", "", "", "", "", uuid, "");

            // Adds the message to the chat's in-memory map with the same UUID, sender uid and
            // member count as the stored row.
            ChatScreenActivity.updateChatMap(uuid, message, timestamp, preferences.getString("uid", ""), "", "", null, 0, 0, 0,
                    "textMsg", 0, "sentMsg", "", "", "", "", "", "", 0, "", "", "",
                    "", "", "", "", "", null, "", 0, "", "", "", 0, mCount, "", "", "", "", "", uuid);

            try {
                JSONObject msgObj = new JSONObject();
                msgObj.put("message", message);
                msgObj.put("localUUID", uuid);
                // The channels field is sent as an empty JSON array.
                List list = new ArrayList<String>();

                JSONArray jArr = new JSONArray(list);
                JSONObject object = new JSONObject();

                // A JSONException here is only tracked and printed, so a partly filled object is
                // still serialized and queued below.
                try {
                    object.put("type", "message");
                    object.put("gid", chatId);
                    object.put("localId", uuid);
                    object.put("msg", msgObj);
                    object.put("reqAck", false);
                    object.put("interval", 0);
                    object.put("channels", jArr);
                } catch (JSONException e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

                // The queue row holds the serialized payload and the type "EtherGrp", and both
                // timestamp columns get the same value.
                mydb.insertgroupmsgQueuetable_data(uuid, 0, object.toString(), "sentMsg", "textMsg", chatId, preferences.getString("uid", ""),
                        timestamp, 0, 0, 0, "", "", "", "", "", "", timestamp, "", "", "", "", "EtherGrp", 0);

                //--------------if msg queued value >= 1 then start sending msg -------------------------------
                if (preferences.getInt("queueValue", 0) >= 1) {
                    // The resend task starts only when the stored queueValue is 1 or more;
                    // otherwise the row just stays in the queue table.
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }

            } catch (Exception ex) {
                // Any other exception, including a JSONException from building msgObj, is tracked
                // and logged; the database rows written earlier remain.
                ApplicationLoader.trackException(ex);
                Log.i("exception sendEvent2", ex.getMessage());
            }
        } else {

            // The private path repeats the group steps with key "EtherPrivate". It writes no ack
            // row and passes 0 as the member count.
            mydb.updateWorkspaceMsgTable(chatId, "EtherPrivate", message, "0", timestamp, 7, 0, "sentMsg", 0, 0, "", uuid);

            if (Constant.msgKeyMap.containsKey("EtherPrivate".trim() + chatId.trim())) {
                Integer updateIndex = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId.trim());
                WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(updateIndex);
                workspaceMsg.setMessage(message);
                workspaceMsg.setDateTime(timestamp);
                workspaceMsg.setMessageType(7);
                workspaceMsg.setMessageRead(0);
                workspaceMsg.setAck("0");
                workspaceMsg.setMsgCast("sentMsg");
                workspaceMsg.setMsgCount(0);
                workspaceMsg.setMsgStatus(0);
                workspaceMsg.setSenderName("");
                workspaceMsg.setMsgUUID(uuid);
            }

            mydb.insertprivatemsgtable_data(uuid, 0, message, "sentMsg", "textMsg", chatId, preferences.getString("uid", ""), 0, "",
                    timestamp, 0, "", "", "", "", "", "", "", "", "", "", 0, "", "", "", "", "", uuid, "");

            ChatScreenActivity.updateChatMap(uuid, message, timestamp, preferences.getString("uid", ""), "", "", null, 0, 0,
                    0, "textMsg", 0, "sentMsg", "", "", "", "", "", "",
                    0, "", "", "", "", "", "", "", "", null, "", 0, "", "", "", 0, 0, "", "",
                    "", "", "", uuid);

            try {
                JSONObject object = new JSONObject();
                List list = new ArrayList<String>();
                JSONArray jArr = new JSONArray(list);
                JSONObject msgObj = new JSONObject();
                msgObj.put("message", message);
                msgObj.put("localUUID", uuid);
                object.put("type", "message");
                // The private payload addresses the peer under "uid", where the group payload uses
                // "gid".
                object.put("uid", chatId);
                object.put("localId", uuid);
                object.put("msg", msgObj);
                object.put("reqAck", false);
                object.put("interval", 0);
                object.put("channels", jArr);
                // Private messages go into the same queue table as group messages, marked with
                // "EtherPrivate".
                mydb.insertgroupmsgQueuetable_data(uuid, 0, object.toString(), "sentMsg", "textMsg", chatId, preferences.getString("uid", ""),
                        timestamp, 0, 0, 0, "", "", "", "", "", "", timestamp, "", "", "", "", "EtherPrivate", 0);

                if (preferences.getInt("queueValue", 0) >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }
            } catch (Exception ex) {
                ApplicationLoader.trackException(ex);
                Log.i("exception sendEvent4", ex.getMessage());
            }
        }

        // sendMsg runs from the item click handler on the UI thread, where runOnUiThread runs the
        // Runnable at once, so the screen closes right after queuing.
        PaymentDetailScreen.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();

            }
        });
    }
}
