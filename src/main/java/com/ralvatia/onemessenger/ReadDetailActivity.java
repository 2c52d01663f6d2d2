/*
 * Shows who has viewed and who has only received one group message, in two switchable lists, along
 * with the message text and its time. onCreate reads the message id, text and time from the
 * launching Intent and makes sure the static contact maps are filled. It then calls loadData,
 * which turns the acknowledgement row for that id into FetchReceived and FetchPending lists and
 * two counts of members still outstanding. The two buttons switch which list and which count are
 * shown. While resumed, the activity binds to EtherReceiveMsgServiceClass and registers itself as
 * the read callback, so refreshReadScreen can reload the data and redraw whichever list is
 * visible.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import Interfaces.ServiceCallbackForRead;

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
import contact.ContactsLoaderDB;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import services.EtherReceiveMsgServiceClass;

import utils.Constant;

public class ReadDetailActivity extends AppCompatActivity implements
        ServiceCallbackForRead {

    private ListView list_received;
    private AppCompatButton btn_recieved;
    private ListView list_pending;
    private AppCompatButton btn_pending;
    private RelativeLayout rl_top;
    private ArrayList<FetchReceived> fetchRead;
    private ArrayList<FetchPending> fetchDeli;
    private EtherReceiveMsgServiceClass etherReceiveMsgServiceClass;
    /**
     * Set true in onServiceConnected and false on disconnect or destroy.
     */
    private boolean bound = false;
    /**
     * Set once doBindService has asked for a binding; onDestroy checks it to decide whether
     * unbindService must be called, then clears it.
     */
    private boolean bindRequested = false;
    /**
     * Static reference to the current screen: set in onCreate, cleared in onDestroy, returned by
     * getInstance.
     */
    private static ReadDetailActivity acknowlegdeDetailActivity;

    /**
     * Number of members the message has not yet reached (the unreadUid entries); shown while the
     * pending tab is active.
     */
    private int deliveredPending = 0;
    /**
     * Number of members who have not yet viewed the message, counting both undelivered and
     * delivered-but-unviewed ones; shown while the received tab is active.
     */
    private  int viewedPending = 0;
    private TextView pendingText;
    /**
     * Taken from the "msgId" extra (0 when absent) and used by loadData as the key into the group
     * acknowledgement table.
     */
    private long msgId;
    private DBHelper mydb;

    /**
     * Builds a fresh adapter on each call and replaces the list's previous one, so the list shows
     * the given entries as they are at that moment.
     */
    private void callListDataPending(ArrayList<FetchPending> fetchDelivered) {
        CustomAdapterForPending adapaterObj = new CustomAdapterForPending(
                this, R.layout.item_pending, fetchDelivered);
        list_pending.setAdapter(adapaterObj);
    }

    /**
     * Same as callListDataPending but for the viewed list; both adapters use the item_pending row
     * layout.
     */
    private void callListDataReceived(ArrayList<FetchReceived> fetchReceived) {
        CustomAdapterForReceived adapaterObj = new CustomAdapterForReceived(
                this, R.layout.item_pending, fetchReceived);
        list_received.setAdapter(adapaterObj);
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.activity_read);
        Toolbar toolbar_top = (Toolbar) findViewById(R.id.toolbar_transparent);

        if (toolbar_top != null) {
            toolbar_top.setLogo(R.drawable.topbar_icon);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            toolbar_top.setNavigationIcon(R.drawable.back_btn);
            toolbar_top.setTitle(getString(R.string.info));
        }

        acknowlegdeDetailActivity = ReadDetailActivity.this;
        setSupportActionBar(toolbar_top);
        rl_top = (RelativeLayout) findViewById(R.id.rl_tab);
        btn_recieved = (AppCompatButton) findViewById(R.id.btn_rececied);
        btn_pending = (AppCompatButton) findViewById(R.id.btn_pending);
        pendingText = (TextView) findViewById(R.id.pendingText);

        mydb = DBHelper.getInstance(this);

        Intent intent = getIntent();
        String msgDetails = intent.getStringExtra("msgText");

        // Milliseconds value later formatted as a clock time; a missing extra gives 0.
        long msgDateTime = intent.getLongExtra("msgDateTime", 0);

        msgId = intent.getLongExtra("msgId", 0);

        // loadData resolves every uid through the static ContactsLoaderDB maps, so when the user
        // details map is empty the contact, group message and workspace maps are reloaded from the
        // database first.
        if(ContactsLoaderDB.userDetailsMap.isEmpty()){
            ContactLoader.loadFrmDB(this);
            GroupMessageLoader.loadGroupMessageMap(this);
            MainScreenActivity.reloadWorkSpaceMap(this);
        }

        list_received = (ListView) findViewById(R.id.list_received);
        list_pending = (ListView) findViewById(R.id.list_pending);
        EmojiconTextView details = (EmojiconTextView) findViewById(R.id.details);
        TextView msgtime = (TextView) findViewById(R.id.msgtime);

        // load data and count pending
        loadData();

        // load read list
        list_received.setVisibility(View.VISIBLE);
        // The received (viewed) tab is the one shown first, so its count, viewedPending, is the
        // one displayed below.
        list_pending.setVisibility(View.GONE);
        callListDataReceived(fetchRead);

        // Shows "<count> remaining" only when some members are still outstanding; a count of zero
        // hides the text.
        if (viewedPending != 0) {
            pendingText.setVisibility(View.VISIBLE);
            pendingText.setText("" + viewedPending + " " + getString(R.string.remaining));
        } else {
            pendingText.setVisibility(View.GONE);
        }

        if (msgDetails != null && !msgDetails.isEmpty()) {
            // Html.fromHtml treats raw newlines as whitespace, so they become <br/> to keep line
            // breaks. The text is escaped first, so '<' and '&' in it show as typed.
            msgDetails = TextUtils.htmlEncode(msgDetails).replaceAll("\n", "<br/>");

            // Appends a run of &#160; entities, which Html.fromHtml turns into non-breaking spaces
            // that stay as trailing blank space after the message instead of being collapsed like
            // ordinary spaces.
            Spanned msgDetailsSpanned = Html
                    .fromHtml(msgDetails
                            + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;");

            if (details != null)
                details.setText(msgDetailsSpanned);
        } else {
            // NoChatToClear
            if (details != null)
                details.setText(getString(R.string.nochatToClear));
        }

        // "hh:mm a" gives a 12-hour clock with an AM/PM marker and no date, in the default locale
        // and time zone; for example 14:05 becomes "02:05 PM".
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");

        if (msgtime != null) {
            String timeNow = formatter.format(new Date(msgDateTime));
            msgtime.setText(timeNow);
        }

        // The pending tab swaps the tab background and button colours, hides the viewed list,
        // rebinds fetchDeli and shows deliveredPending instead of viewedPending.
        if (btn_pending != null)
            btn_pending.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    rl_top.setBackgroundResource(R.drawable.invite_tab);
                    list_pending.setVisibility(View.VISIBLE);
                    btn_pending.setTextColor(Color.WHITE);
                    btn_recieved.setTextColor(Color.parseColor("#808080"));
                    list_received.setVisibility(View.GONE);
                    callListDataPending(fetchDeli);

                    if (deliveredPending != 0) {
                        pendingText.setVisibility(View.VISIBLE);
                        pendingText.setText("" + deliveredPending + " " + getString(R.string.remaining));
                    } else {
                        pendingText.setVisibility(View.GONE);
                    }
                }
            });

        // The received tab reverses the pending tab's changes: it shows the viewed list again,
        // rebinds fetchRead and shows viewedPending.
        if (btn_recieved != null)
            btn_recieved.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    rl_top.setBackgroundResource(R.drawable.member_tab);
                    list_pending.setVisibility(View.GONE);
                    btn_pending.setTextColor(Color.parseColor("#808080"));
                    btn_recieved.setTextColor(Color.WHITE);
                    list_received.setVisibility(View.VISIBLE);
                    callListDataReceived(fetchRead);

                    if (viewedPending != 0) {
                        pendingText.setVisibility(View.VISIBLE);
                        pendingText.setText("" + viewedPending + " " + getString(R.string.remaining));
                    } else {
                        pendingText.setVisibility(View.GONE);
                    }
                }
            });
    }

    /**
     * Rebuilds fetchRead and fetchDeli from the first row returned for msgId. The viewedUid and
     * uid_delivered columns hold comma-separated "uid#millis" entries, and unreadUid holds
     * comma-separated uids. For example, "a#100, b#200" gives the uids ["a", "b"] and the times
     * {a=100, b=200}. When there is no row, both lists stay empty and the two counts keep their
     * earlier values.
     */
    private void loadData() {

        fetchRead = new ArrayList<FetchReceived>();
        fetchDeli = new ArrayList<FetchPending>();

        Cursor cr = mydb.getDataFromGrpMsgAck(msgId);
        if (cr.getCount() > 0) {
            cr.moveToFirst();

            String viewedUid = cr.getString(cr.getColumnIndex("viewedUid"));
            String uid_delivered = cr.getString(cr.getColumnIndex("uid_delivered"));
            String unreadUid = cr.getString(cr.getColumnIndex("unreadUid"));

            Map<String, Long> viewedUidMap = new HashMap<>();
            Map<String, Long> deliverdUidMap = new HashMap<>();

             String[] unread_uids = new String[]{};
            // An empty column is skipped because "".split(",") returns one empty element, which
            // would otherwise count as a member.
            if (unreadUid.length() > 0) {
                 unread_uids = unreadUid.split(",");
            }

            String[] viewedUid_uids = new String[]{};
            if (viewedUid.length() > 0) {
                viewedUid_uids = viewedUid.split(",");

                // Each entry is overwritten with its trimmed uid so the later loops walk plain
                // uids, while the time after '#' goes into the map under the same key.
                for(int i=0; i < viewedUid_uids.length; i++){
                    String[] key_value = viewedUid_uids[i].split("#");
                    viewedUid_uids[i] = key_value[0].trim();
                    viewedUidMap.put(key_value[0].trim(), Long.parseLong(key_value[1].trim()));
                }

            }

            String[] uid_delivered_uids = new String[]{};
            if (uid_delivered.length() > 0) {
                uid_delivered_uids = uid_delivered.split(",");

                for(int i=0; i < uid_delivered_uids.length; i++){
                    String[] key_value = uid_delivered_uids[i].split("#");
                    uid_delivered_uids[i] = key_value[0].trim();
                    deliverdUidMap.put(key_value[0].trim(), Long.parseLong(key_value[1].trim()));
                }
            }

            // With 2 unread and 3 delivered-but-unviewed uids, deliveredPending is 2 and
            // viewedPending is 5; viewed members count toward neither.
            deliveredPending = unread_uids.length;
            viewedPending = unread_uids.length + uid_delivered_uids.length;

            // One row per viewed uid, in column order. A known uid is resolved through its phone
            // id first, then its email id, and otherwise through the uid record's own name. An
            // unknown uid gets the "unknown" label, an empty colour code and time 0.
            for (String key : viewedUid_uids) {
                FetchReceived fetchstringRead = null;
                if (ContactsLoaderDB.uidMap.containsKey(key.trim())) {
                    long viewedTime = viewedUidMap.get(key.trim());
                    UidDataClass uidData = ContactsLoaderDB.uidMap.get(key.trim());
                    Photo photo = ContactsLoaderDB.imageMap.get(key.trim());
                    Bitmap fullPhoto = null;
                    if (photo != null) {
                        if (photo.getAvatarBitMap() != null)
                            fullPhoto = photo.getAvatarBitMap();
                    }

                    // Only the phone branch passes the avatar bitmap on; the email and fallback
                    // branches pass null.
                    if (uidData.getPhoneId() != 0) {
                        Phone phone = ContactsLoaderDB.phoneMap.get(uidData.getPhoneId() + "");

                        String destination = phone.getPhone();
                        int userID = phone.getUserId();

                        UserDetails usrDetails = ContactsLoaderDB.userDetailsMap.get(userID);

                        String displayName = null;
                        // A non-empty display name from the user details wins; otherwise the phone
                        // record's first and last names are joined with a space.
                        if (usrDetails.getDisplayName() != null && !usrDetails.getDisplayName().isEmpty()) {
                            displayName = usrDetails.getDisplayName();
                        } else {
                            displayName = phone.getFirstName()
                                    + " " + phone.getLastName();
                        }

                        String colorCode = usrDetails.getColorCode();
                        fetchstringRead = new FetchReceived(displayName,
                                destination, fullPhoto, colorCode, viewedTime);
                    } else if (uidData.getEmailId() != 0) {

                        int emailId = uidData.getEmailId();
                        Email email = ContactsLoaderDB.emailMap.get(emailId + "");
                        String destination = email.getEmail();
                        int userID = email.getUserId();
                        UserDetails usrDetails = ContactsLoaderDB.userDetailsMap
                                .get(userID);

                        String displayName = null;
                        if (usrDetails.getDisplayName() != null
                                && !usrDetails.getDisplayName().isEmpty()) {
                            displayName = usrDetails.getDisplayName();
                        } else {
                            displayName = email.getFirstName()
                                    + " " + email.getLastName();
                        }

                        String colorCode = usrDetails.getColorCode();
                        fetchstringRead = new FetchReceived(displayName,
                                destination, null, colorCode, viewedTime);

                    } else {
                        // With no phone or email, the colour is the fifth ContactColor constant in
                        // declaration order, and "none" stands in for the destination.
                        String colorCode = ContactColor.values()[4].toString();
                        String displayName = uidData.getFirstName()
                                + " " + uidData.getLastName();
                        String destination = getString(R.string.none);

                        fetchstringRead = new FetchReceived(displayName,
                                destination, null, colorCode, viewedTime);

                    }
                } else {
                    // The uid has no entry in uidMap, so no name, photo or time can be looked up.
                    String colorCode = "";
                    long viewedTime = 0;
                    String displayName = getString(R.string.unKnown);

                    fetchstringRead = new FetchReceived(displayName, getString(R.string.none), null, colorCode, viewedTime);
                }

                fetchRead.add(fetchstringRead);
            }

            // Builds the delivered-but-not-viewed list the same way as the viewed one, using the
            // delivery times in place of viewing times.
            for (String key : uid_delivered_uids) {
                FetchPending fetchstringDeli = null;

                if (ContactsLoaderDB.uidMap.containsKey(key.trim())) {
                    long deliverdTime = deliverdUidMap.get(key.trim());
                    UidDataClass uidData = ContactsLoaderDB.uidMap.get(key.trim());
                    Photo photo = ContactsLoaderDB.imageMap.get(key.trim());
                    Bitmap fullPhoto = null;
                    if (photo != null) {
                        if (photo.getAvatarBitMap() != null)
                            fullPhoto = photo.getAvatarBitMap();
                    }
                    if (uidData.getPhoneId() != 0) {
                        Phone phone = ContactsLoaderDB.phoneMap.get(uidData.getPhoneId() + "");

                        String destination = phone.getPhone();
                        int userID = phone.getUserId();

                        UserDetails usrDetails = ContactsLoaderDB.userDetailsMap.get(userID);

                        String displayName = null;
                        if (usrDetails.getDisplayName() != null
                                && !usrDetails.getDisplayName().isEmpty()) {
                            displayName = usrDetails.getDisplayName();
                        } else {
                            displayName = phone.getFirstName()
                                    + " " + phone.getLastName();
                        }

                        String colorCode = usrDetails.getColorCode();
                        fetchstringDeli = new FetchPending(displayName, destination, fullPhoto, colorCode, deliverdTime);
                    } else if (uidData.getEmailId() != 0) {

                        int emailId = uidData.getEmailId();
                        Email email = ContactsLoaderDB.emailMap.get(emailId + "");

                        String destination = email.getEmail();
                        int userID = email.getUserId();

                        UserDetails usrDetails = ContactsLoaderDB.userDetailsMap.get(userID);

                        String displayName = null;
                        if (usrDetails.getDisplayName() != null
                                && !usrDetails.getDisplayName().isEmpty()) {
                            displayName = usrDetails.getDisplayName();
                        } else {
                            displayName = email.getFirstName()
                                    + " " + email.getLastName();
                        }

                        String colorCode = usrDetails.getColorCode();

                        fetchstringDeli = new FetchPending(displayName, destination, null, colorCode, deliverdTime);
                    } else {
                        String colorCode = ContactColor.values()[4].toString();
                        String displayName = uidData.getFirstName() + " " + uidData.getLastName();
                        String destination = getString(R.string.none);

                        fetchstringDeli = new FetchPending(displayName, destination, null, colorCode, deliverdTime);
                    }
                } else {
                    String colorCode = "";
                    long deliverdTime = 0;
                    String displayName = getString(R.string.unKnown);

                    fetchstringDeli = new FetchPending(displayName, getString(R.string.none), null, colorCode, deliverdTime);
                }

                fetchDeli.add(fetchstringDeli);

            }
        }
        // The cursor is closed whether or not a row was found.
        cr.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true makes the inflated menu_plane menu visible.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds whenever doBindService has run. The application context matches the
        // one used to bind.
        if (bindRequested) {
            getApplicationContext().unbindService(serviceConnection);
            bindRequested = false;
        }
        if (etherReceiveMsgServiceClass != null) {
            // Passes null to the service in place of this activity, which onServiceConnected had
            // registered as the read callback.
            etherReceiveMsgServiceClass.setServiceCallbackForRead(null);
        }
        bound = false;
        // Clears the static reference so getInstance no longer returns this destroyed screen.
        acknowlegdeDetailActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes the screen the same way as back does.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding happens on each resume; onDestroy performs the unbind.
        doBindService();
    }

    /**
     * Binds through the application context, and BIND_AUTO_CREATE has the service created if it is
     * not already running.
     */
    private void doBindService() {
        Intent intt = new Intent(getApplicationContext(),
                EtherReceiveMsgServiceClass.class);
        getApplicationContext().bindService(intt, serviceConnection,
                Context.BIND_AUTO_CREATE);
        bindRequested = true;
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to LocalBinder, so the service has to hand back that binder type
            // or the cast throws ClassCastException.
            etherReceiveMsgServiceClass = ((EtherReceiveMsgServiceClass.LocalBinder) service)
                    .getService();
            bound = true;
            // Registering this activity lets the service call refreshReadScreen when
            // acknowledgements change.
            etherReceiveMsgServiceClass
                    .setServiceCallbackForRead(ReadDetailActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops the service reference when the connection is lost, so onDestroy skips clearing
            // the callback.
            etherReceiveMsgServiceClass = null;
            bound = false;
        }
    };

    /**
     * Returns the screen stored by onCreate; when none is stored, it constructs a new
     * ReadDetailActivity under a class-level lock and keeps it.
     */
    public static ReadDetailActivity getInstance() {
        if (acknowlegdeDetailActivity == null) {
            synchronized (ReadDetailActivity.class) {
                if (acknowlegdeDetailActivity == null) {
                    acknowlegdeDetailActivity = new ReadDetailActivity();
                }
            }
        }
        return acknowlegdeDetailActivity;
    }

    @Override
    public void refreshReadScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Raises the shared Constant.deleteSomething flag before the data is reloaded.
                Constant.deleteSomething = true;

                loadData();

                if (list_received.getVisibility() == View.VISIBLE) {
                    callListDataReceived(fetchRead);
                    list_pending.setVisibility(View.GONE);

                    if (viewedPending != 0) {
                        pendingText.setVisibility(View.VISIBLE);
                        pendingText.setText("" + viewedPending + " " + getString(R.string.remaining));
                    } else {
                        pendingText.setVisibility(View.GONE);
                    }
                }

                if (list_pending.getVisibility() == View.VISIBLE) {
                    list_received.setVisibility(View.GONE);
                    callListDataPending(fetchDeli);

                    if (deliveredPending != 0) {
                        pendingText.setVisibility(View.VISIBLE);
                        pendingText.setText("" + deliveredPending + " " + getString(R.string.remaining));
                    } else {
                        pendingText.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
