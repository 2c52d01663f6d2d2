/*
 * Shows who has and has not acknowledged one group message, alongside the message text and its
 * time. onCreate reads msgText, msgDateTime and msgId from the launching intent and loads the
 * shared contact maps if they are empty. loadData then reads the comma-separated read and unread
 * id strings stored for msgId and resolves each id through the static maps of ContactsLoaderDB
 * into FetchReceived and FetchPending rows. Two tab buttons swap which ListView is visible and
 * give it a fresh adapter. On resume the activity binds to EtherReceiveMsgServiceClass and
 * registers itself as the ack callback, so refreshAckScreen can reload the data and redraw the
 * visible list.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import Interfaces.ServiceCallbackForAck;

import adapters.CustomAdapterForPending;
import adapters.CustomAdapterForReceived;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import contact.ContactLoader;
import contact.Email;
import contact.Phone;
import contact.Photo;
import contact.UidDataClass;
import contact.UserDetails;

import datastore.FetchPending;
import datastore.FetchReceived;

import emoji.EmojiconTextView;

import enums.ContactColor;

import extra.Foreground;
import extra.GroupMessageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import services.EtherReceiveMsgServiceClass;

import utils.Constant;

import static contact.ContactsLoaderDB.emailMap;
import static contact.ContactsLoaderDB.imageMap;
import static contact.ContactsLoaderDB.phoneMap;
import static contact.ContactsLoaderDB.uidMap;
import static contact.ContactsLoaderDB.userDetailsMap;

/**
 * Acts as the service's ServiceCallbackForAck, so acknowledgement changes reported by the bound
 * service reach refreshAckScreen while the screen is open.
 */
@SuppressWarnings("ConstantConditions")
public class AcknowlegdeDetailActivity extends AppCompatActivity implements ServiceCallbackForAck {

    private AppCompatButton btn_pending, btn_recieved;
    private RelativeLayout rl_top;
    /**
     * loadData replaces both lists with new instances on every call, so an adapter built earlier
     * keeps the old list; each load must be followed by a new adapter.
     */
    private ArrayList<FetchReceived> fetchReceiveds;
    private ArrayList<FetchPending> fetchPending;
    private ListView list_received, list_pending;
    /**
     * Taken from the intent extra "msgId"; it is 0 when the extra is missing, and that value is
     * passed straight to the database query.
     */
    private long msgId;
    private DBHelper mydb;
    private EtherReceiveMsgServiceClass etherReceiveMsgServiceClass;
    /**
     * Set only by the connection callbacks; onDestroy relies on it to decide whether there is
     * anything to unbind and unregister.
     */
    private boolean bound = false;

    @SuppressWarnings("unchecked")
    private void callListDataPending(ArrayList<FetchPending> pendingList) {
        // The pending list uses the item_pending row layout with CustomAdapterForPending.
        CustomAdapterForPending adapter = new CustomAdapterForPending(this, R.layout.item_pending, pendingList);
        list_pending.setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    private void callListDataReceived(ArrayList<FetchReceived> receivedList) {
        // The received list reuses the same item_pending row layout, only with
        // CustomAdapterForReceived.
        CustomAdapterForReceived adapter = new CustomAdapterForReceived(this, R.layout.item_pending, receivedList);
        list_received.setAdapter(adapter);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder is the service's own LocalBinder, which holds when the
            // service runs in this process.
            EtherReceiveMsgServiceClass.LocalBinder binder = (EtherReceiveMsgServiceClass.LocalBinder) service;
            etherReceiveMsgServiceClass = binder.getService();
            bound = true;
            // Registering here is what lets the service call refreshAckScreen on this activity
            // later.
            etherReceiveMsgServiceClass.setCallBackForAck(AcknowlegdeDetailActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            etherReceiveMsgServiceClass = null;
            bound = false;
        }
    };

    private void doBindService() {
        Intent intent = new Intent(getApplicationContext(),EtherReceiveMsgServiceClass.class);
        // Binding goes through the application context, so the unbind in onDestroy must use that
        // same context. BIND_AUTO_CREATE starts the service if it is not already running. This
        // runs on every onResume.
        getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Android does not call onServiceDisconnected after a normal unbind, so the service
        // reference is still set here and can be used to clear the callback. That stops the
        // service from calling into a destroyed activity.
        if (bound) {
            getApplicationContext().unbindService(serviceConnection);
            etherReceiveMsgServiceClass.setCallBackForAck(null);
            bound = false;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        doBindService();
    }

    @SuppressWarnings("unchecked")
    private void loadData() {
        fetchReceiveds = new ArrayList<>();
        fetchPending = new ArrayList<>();
        Cursor c = mydb.getDataFromGrpMsgAck(msgId);
        if (c.getCount() > 0) {
            c.moveToFirst();
            String read = c.getString(c.getColumnIndex("read"));
            String unread = c.getString(c.getColumnIndex("unread"));

            String[] readList,unreadList;
            // Splitting an empty string would give one empty id and so one "unknown" row; the
            // length check gives zero rows instead. For example, "12, 34" splits into "12" and "
            // 34", and trim() turns the second into the key "34".
            if (read.length() > 0) {
                readList = read.split(",");
            } else {
                readList = new String[]{};
            }

            if (unread.length() > 0) {
                unreadList = unread.split(",");
            } else {
                unreadList = new String[]{};
            }
            // Each read id becomes one received row, in stored order. The contact is resolved by
            // trying the phone id first, then the email id, and otherwise using the name held in
            // the uid record itself.
            for (String readId : readList) {
                if (uidMap.containsKey(readId.trim())) {
                    UidDataClass udc = uidMap.get(readId.trim());
                    Photo photo = imageMap.get(readId.trim());
                    Bitmap profileIcon = null;
                    if (photo != null)
                        profileIcon = photo.getAvatarBitMap();
                    FetchReceived received;
                    // Phone path: the phone record gives the number and a user id, and the user id
                    // selects the UserDetails that supply the display name and colour. If the
                    // display name is empty, first "A" and last "B" give "A B".
                    if (udc.getPhoneId() != 0) {
                        Phone ph = phoneMap.get(String.valueOf(udc.getPhoneId()));
                        String phn = ph.getPhone();
                        int uid = ph.getUserId();
                        UserDetails userDetails = userDetailsMap.get(
                                uid);
                        String displayName = userDetails.getDisplayName();
                        if (displayName == null || displayName.isEmpty()) {
                            displayName = ph.getFirstName() + " " + ph.getLastName();
                        }
                        String colorCode;
                        colorCode = userDetails.getColorCode();

                        received = new FetchReceived(displayName, phn, profileIcon, colorCode);
                        fetchReceiveds.add(received);
                    } else if (udc.getEmailId() != 0) {
                        String emailAddress;
                        int emailId = udc.getEmailId();
                        Email email = emailMap.get(String.valueOf(emailId));
                        emailAddress = email.getEmail();
                        int uid = email.getUserId();
                        UserDetails userDetails = userDetailsMap.get(uid);
                        String displayName = userDetails.getDisplayName();
                        if (displayName == null || displayName.isEmpty()) {
                            displayName = email.getFirstName() + " " + email.getLastName();
                        }
                        String colorCode;
                        colorCode = userDetails.getColorCode();
                        received = new FetchReceived(displayName, emailAddress, null, colorCode);
                        fetchReceiveds.add(received);

                    } else {
                        String colorCode;
                        // Contacts without a phone or email get the fifth ContactColor constant as
                        // their colour and the "none" string as their detail line.
                        colorCode = ContactColor.values()[4].toString();
                        String name = udc.getFirstName()+" "+udc.getLastName();
                        received = new FetchReceived(name, getString(R.string.none), null, colorCode);
                        fetchReceiveds.add(received);
                    }
                } else {
                    // Ids not found in uidMap still produce a row, so the row count always matches
                    // the number of stored ids.
                    FetchReceived received = new FetchReceived(getString(R.string.unKnown), getString(R.string.none), null, "");
                    fetchReceiveds.add(received);
                }
            }
            // Mirrors the read loop exactly, but builds FetchPending rows for recipients who have
            // not yet read the message.
            for (String unreadId : unreadList) {
                if (uidMap.containsKey(unreadId.trim())) {
                    UidDataClass udc = uidMap.get(unreadId.trim());
                    Photo photo = imageMap.get(unreadId.trim());
                    Bitmap profileIcon = null;
                    if (photo != null)
                        profileIcon = photo.getAvatarBitMap();
                    FetchPending pending;
                    if (udc.getPhoneId() != 0) {
                        Phone ph = phoneMap.get(String.valueOf(udc.getPhoneId()));
                        String phn = ph.getPhone();
                        int uid = ph.getUserId();
                        UserDetails userDetails = userDetailsMap.get(
                                uid);
                        String displayName = userDetails.getDisplayName();
                        if (displayName == null || displayName.isEmpty()) {
                            displayName = ph.getFirstName() + " " + ph.getLastName();
                        }
                        String colorCode;
                        colorCode = userDetails.getColorCode();

                        pending = new FetchPending(displayName, phn, profileIcon, colorCode);
                        fetchPending.add(pending);
                    } else if (udc.getEmailId() != 0) {
                        String emailAddress;
                        int emailId = udc.getEmailId();
                        Email email = emailMap.get(String.valueOf(emailId));
                        emailAddress = email.getEmail();
                        int uid = email.getUserId();
                        UserDetails userDetails = userDetailsMap.get(uid);
                        String displayName = userDetails.getDisplayName();
                        if (displayName == null || displayName.isEmpty()) {
                            displayName = email.getFirstName() + " " + email.getLastName();
                        }
                        String colorCode;
                        colorCode = userDetails.getColorCode();
                        pending = new FetchPending(displayName, emailAddress, null, colorCode);
                        fetchPending.add(pending);

                    } else {
                        String colorCode;
                        colorCode = ContactColor.values()[4].toString();
                        String name = udc.getFirstName()+" "+udc.getLastName();
                        pending = new FetchPending(name, getString(R.string.none), null, colorCode);
                        fetchPending.add(pending);
                    }
                } else {
                    FetchPending pending = new FetchPending(getString(R.string.unKnown), getString(R.string.none), null, "");
                    fetchPending.add(pending);
                }
            }
        }
        // The cursor is closed whether or not a row was found.
        c.close();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.activity_ackdetail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        if (toolbar != null) {
            toolbar.setLogo(R.drawable.topbar_icon);
            // On API 21 and later these flags lay the content out as if the status bar were
            // hidden, so the transparent toolbar can sit behind it.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            toolbar.setNavigationIcon(R.drawable.back_btn);
            toolbar.setTitle(getString(R.string.messageACK));
        }
        setSupportActionBar(toolbar);
        rl_top = (RelativeLayout) findViewById(R.id.rl_tab);
        btn_recieved = (AppCompatButton) findViewById(R.id.btn_rececied);
        btn_pending = (AppCompatButton) findViewById(R.id.btn_pending);
        mydb=DBHelper.getInstance(this);
        Intent intent = getIntent();
        String msg = intent.getStringExtra("msgText");
        // A missing "msgDateTime" extra defaults to 0, which is the epoch, and that time is what
        // gets shown.
        long msgDateTime = intent.getLongExtra("msgDateTime",0);
        msgId = intent.getLongExtra("msgId",0);
        // loadData reads the static contact maps, so if they are empty the maps are refilled from
        // the database first. Otherwise every id would show as unknown.
        if(userDetailsMap.isEmpty()){
            ContactLoader.loadFrmDB(this);
            GroupMessageLoader.loadGroupMessageMap(this);
            MainScreenActivity.reloadWorkSpaceMap(this);
        }
        list_received = (ListView) findViewById(R.id.list_received);
        list_pending = (ListView) findViewById(R.id.list_pending);
        EmojiconTextView details_msg = (EmojiconTextView)findViewById(R.id.details);
        TextView datetime = (TextView)findViewById(R.id.msgtime);
        // loadData must run after mydb and msgId are set and after the maps are loaded.
        loadData();
        // The received tab is shown first, and only its adapter is built at start.
        list_received.setVisibility(View.VISIBLE);
        list_pending.setVisibility(View.GONE);
        callListDataReceived(fetchReceiveds);
        // The text is escaped so '<' and '&' show as typed. Newlines become <br/> because
        // Html.fromHtml would otherwise collapse them. The trailing &#160; entities are
        // non-breaking spaces, which the parser keeps instead of collapsing.
        Spanned spannedText = Html.fromHtml(TextUtils.htmlEncode(msg).replaceAll("\n", "<br/>")+" &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;");
        if(details_msg!=null) {
            details_msg.setText(spannedText);
        }
        // Only the 12-hour clock time is shown, in the default locale; for example, 14:05 shows as
        // "02:05 PM", and the date is dropped.
        DateFormat formatter = new SimpleDateFormat("hh:mm a");
        if(datetime!=null){
            datetime.setText(formatter.format(new Date(msgDateTime)));
        }
        // Switching to the pending tab changes the tab background, makes the pending text white
        // and the received text grey, and builds a new adapter from the current fetchPending.
        if(btn_pending !=null) {
            btn_pending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rl_top.setBackgroundResource(R.drawable.invite_tab);
                    list_pending.setVisibility(View.VISIBLE);
                    btn_pending.setTextColor(Color.WHITE);
                    btn_recieved.setTextColor(Color.parseColor("#808080"));
                    list_received.setVisibility(View.GONE);
                    callListDataPending(fetchPending);
                }
            });
        }
        if(btn_recieved !=null) {
            btn_recieved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirrors the pending handler, restoring the received tab and rebuilding its
                    // adapter from the current fetchReceiveds.
                    rl_top.setBackgroundResource(R.drawable.member_tab);
                    list_pending.setVisibility(View.GONE);
                    btn_pending.setTextColor(Color.parseColor("#808080"));
                    btn_recieved.setTextColor(Color.WHITE);
                    list_received.setVisibility(View.VISIBLE);
                    callListDataReceived(fetchReceiveds);
                }
            });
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
        // The toolbar's navigation icon is delivered as android.R.id.home, and it closes the
        // screen just like the back button does.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshAckScreen() {
        // The work is posted to the UI thread because loadData replaces the lists that the
        // adapters and ListViews use.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sets the shared Constant.deleteSomething flag every time an acknowledgement
                // refresh arrives.
                Constant.deleteSomething = true;
                loadData();
                // Only the visible list gets a new adapter. The hidden list's data is reloaded
                // too, but it is shown only when its tab button builds its adapter.
                if(list_received.getVisibility() == View.VISIBLE){
                    callListDataReceived(fetchReceiveds);
                    list_pending.setVisibility(View.GONE);
                }
                // This second check cannot also run after the first block, because that block has
                // already hidden the pending list.
                if(list_pending.getVisibility() == View.VISIBLE){
                    list_received.setVisibility(View.GONE);
                    callListDataPending(fetchPending);
                }
            }
        });
    }
}
