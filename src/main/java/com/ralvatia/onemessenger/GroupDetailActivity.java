/*
 * Shows a group's members and invitees in two tabs, built from two database cursors for the group
 * ID passed in the launching intent. On each resume the activity binds to the message service and
 * registers itself, so the service can call refreshGrpDetails to rebuild the lists or goHomeScreen
 * to leave; onStop unregisters and unbinds. callAllDetailsGroupInfo reads members first and then
 * invitees, collecting uids and phone and email contact IDs in three static sets, and deletes
 * invitee rows whose key was already seen before the cursors reach the adapters. The chosen tab is
 * recorded as the "isTab" flag and read back from preferences on resume and refresh.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import Interfaces.ServiceForGetailGroup;

import adapters.CustomAdapterForINVITEE;
import adapters.CustomAdapterForMEMBER;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import contact.ContactLoader;
import contact.ContactsLoaderDB;
import contact.UidDataClass;
import contact.UserDetails;

import extra.GroupInfo;
import extra.GroupMessageLoader;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.Constant;

/**
 * Implements ServiceForGetailGroup so the bound service can push refresh and go-home callbacks
 * into this screen.
 */
public class GroupDetailActivity extends AppCompatActivity implements ServiceForGetailGroup {


    /**
     * rl_top gets the member or invite tab drawable as its background; rl_noInvites is the empty
     * panel shown on the invite tab when there are no invitee rows.
     */
    private RelativeLayout rl_top, rl_noInvites;

    /**
     * Text for the empty invite panel, picked by handleBool on every rebuild.
     */
    private TextView textMsg;

    AppCompatButton memberButton, inviteButton;

    private ListView list_member, list_inviteee;

    private ProgressDialog pDialog;

    private EtherReceiveMsgServiceClass etherReceiveMsgServiceClass;
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop; onStop unbinds only
     * while it is true.
     */
    private boolean bound = false;

    /**
     * Member rows for chatId, owned by this activity: closed before each requery and in onDestroy,
     * and handed to the member adapter.
     */
    private Cursor getDataGroup_member;

    /**
     * Invitee rows for chatId; replaced by a fresh query when duplicate invitees were deleted.
     */
    private Cursor getDataGroup_invitee;

    /**
     * Read from the "chatId" extra; keys both GroupMessageLoader.groupMsgMap and the member and
     * invitee queries.
     */
    private String chatId = "";

    /**
     * Admin uids of the group, taken from its GroupInfo and passed to the member adapter.
     */
    private Set<String> setAdmin;

    private DBHelper mydb;
    /**
     * From the "handle" extra, false when absent; it picks the empty-invite text, is passed to
     * both adapters and chooses which extras a row click sends.
     */
    private boolean handleBool = false;

    /**
     * Static, so their contents outlive this instance; they hold contact IDs (the getId of
     * phoneMap and emailMap entries, not the row userId) and uids of members plus invitees,
     * cleared at the start of each rebuild and when leaving by back or the home arrow.
     */
    public static final Set<Integer> userIdSetPhone = new HashSet<>();
    public static final Set<Integer> userIdSetEmail = new HashSet<>();
    public static final Set<String> userUidSet = new HashSet<>();

    private SharedPreferences preferences;

    /**
     * Assigned this in onCreate and reset to null in onDestroy.
     */
    public static GroupDetailActivity groupDetailActivity = null;

    /**
     * Double-checked lazy accessor for groupDetailActivity; once onCreate has stored this
     * instance, it is returned as is.
     */
    public static GroupDetailActivity getInstance() {
        if (groupDetailActivity == null) {
            synchronized (GroupDetailActivity.class) {
                if (groupDetailActivity == null) {
                    groupDetailActivity = new GroupDetailActivity();
                }
            }
        }
        return groupDetailActivity;
    }

    /**
     * Loads the members and invitees of the group, removes invitees that are
     * already listed, and fills both lists.
     */

    private void callAllDetailsGroupInfo() {
        // When the group has no entry in groupMsgMap nothing is queried, and the lists keep
        // whatever adapter they already had.
        if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
            GroupInfo info = GroupMessageLoader.groupMsgMap.get(chatId);
            setAdmin = info.adminUIds;

            if (handleBool) {
                textMsg.setText(getString(R.string.noInvitesHandle));
            } else {
                textMsg.setText(getString(R.string.noInvites));
            }

            // The previous cursors are closed before the fields are overwritten, so repeated
            // refreshes do not leave cursors open.
            if (getDataGroup_member != null) {
                getDataGroup_member.close();
            }
            if (getDataGroup_invitee != null) {
                getDataGroup_invitee.close();
            }
            // The same query serves both lists; the table name argument selects member rows or
            // invitee rows.
            getDataGroup_member = mydb.getGroupMemberGID(chatId, "EtherGrpMember");
            getDataGroup_invitee = mydb.getGroupMemberGID(chatId, "EtherGrpInvitee");

            // The sets are emptied so they reflect only this group on this pass; members are read
            // first so that an invitee matching a member counts as a duplicate below.
            userIdSetPhone.clear();
            userIdSetEmail.clear();
            userUidSet.clear();
            while (getDataGroup_member.moveToNext()) {
                int userId = getDataGroup_member.getInt(getDataGroup_member.getColumnIndex("userId"));
                String tableTag = getDataGroup_member.getString(getDataGroup_member.getColumnIndex("tabletag"));
                String uid = getDataGroup_member.getString(getDataGroup_member.getColumnIndex("useruid"));
                if (uid != null && !uid.isEmpty()) {
                    userUidSet.add(uid);
                }

                // Rows with userId 1 or lower contribute only their uid. A tabletag equal to
                // "phoneTable" ignoring case goes to the phone map, any other tag to the email
                // map. Example: userId 42 with tag "PhoneTable" and phoneMap key "42" whose getId
                // is "7" adds 7 to userIdSetPhone.
                if (userId > 1) {
                    if (tableTag.compareToIgnoreCase("phoneTable") == 0) {
                        if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(userId))) {
                            String id = ContactsLoaderDB.phoneMap.get(String.valueOf(userId)).getId();
                            userIdSetPhone.add(Integer.valueOf(id));
                        }
                    } else {
                        if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(userId))) {
                            String id = ContactsLoaderDB.emailMap.get(String.valueOf(userId)).getId();
                            userIdSetEmail.add(Integer.valueOf(id));
                        }
                    }
                }

            }

            // Keys of invitees that were already present, either among members or in an earlier
            // invitee row.
            Set<Integer> duplicatePhoneId = new HashSet<>();
            Set<Integer> duplicateEmailId = new HashSet<>();
            Set<String> duplicateUid = new HashSet<>();


            // Each invitee key is added to the shared sets if new, otherwise recorded as a
            // duplicate, so a repeated invitee row counts too. Example: member uid "a" and invitee
            // uids "a", "b", "b" give duplicateUid {"a", "b"} and userUidSet {"a", "b"}.
            while (getDataGroup_invitee.moveToNext()) {
                int userId = getDataGroup_invitee.getInt(getDataGroup_invitee.getColumnIndex("userId"));
                String tableTag = getDataGroup_invitee.getString(getDataGroup_invitee.getColumnIndex("tabletag"));
                String uid = getDataGroup_invitee.getString(getDataGroup_invitee.getColumnIndex("useruid"));

                if (uid != null && !uid.isEmpty()) {
                    if (userUidSet.contains(uid)) {
                        duplicateUid.add(uid);
                    } else {
                        userUidSet.add(uid);
                    }
                }

                if (userId > 1) {
                    if (tableTag.compareToIgnoreCase("phoneTable") == 0) {
                        if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(userId))) {
                            String id = ContactsLoaderDB.phoneMap.get(String.valueOf(userId)).getId();
                            if (id != null && !id.isEmpty()) {
                                if (userIdSetPhone.contains(Integer.valueOf(id))) {
                                    duplicatePhoneId.add(Integer.valueOf(id));
                                } else {
                                    userIdSetPhone.add(Integer.valueOf(id));
                                }
                            }
                        }
                    } else {
                        if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(userId))) {
                            String id = ContactsLoaderDB.emailMap.get(String.valueOf(userId)).getId();
                            if (userIdSetEmail.contains(Integer.valueOf(id))) {
                                duplicateEmailId.add(Integer.valueOf(id));
                            } else {
                                userIdSetEmail.add(Integer.valueOf(id));
                            }
                        }
                    }
                }
            }

            // The invitee cursor is closed, rows are deleted and a new cursor is queried only when
            // some duplicate was found; otherwise the cursor read above is passed on unchanged.
            if (duplicateUid.size() != 0 || duplicateEmailId.size() != 0 || duplicatePhoneId.size() != 0) {
                getDataGroup_invitee.close();
                if (duplicateUid.size() != 0) {
                    // Each uid is quoted and escaped with DatabaseUtils.sqlEscapeString and the
                    // results are joined with commas, e.g. uids a and b give 'a','b'; order
                    // follows HashSet iteration and is not fixed.
                    StringBuilder idList = new StringBuilder();
                    for (String name : duplicateUid) {
                        if (idList.length() > 0) {
                            idList.append(",");
                        }
                        idList.append(DatabaseUtils.sqlEscapeString(name));
                    }

                    if (idList.toString().length() != 0) {
                        mydb.deleteGroupDataByGidUidStatus(chatId, idList.toString(), "EtherGrpInvitee");
                    }
                }
                if (duplicateEmailId.size() != 0) {
                    // Numeric IDs are wrapped in single quotes by hand and comma-joined, e.g. {7,
                    // 12} gives '7','12', then passed with the tag emailTable.
                    StringBuilder idList = new StringBuilder();
                    for (int name : duplicateEmailId) {
                        if (idList.length() > 0) {
                            idList.append(",");
                        }
                        idList.append("'");
                        idList.append(name);
                        idList.append("'");
                    }

                    if (idList.toString().length() != 0) {
                        mydb.deleteGroupDataByGidUserIdStatus(chatId, idList.toString(), "EtherGrpInvitee", "emailTable");
                    }
                }
                if (duplicatePhoneId.size() != 0) {
                    // Same list format as the email IDs, passed with the tag phoneTable.
                    StringBuilder idList = new StringBuilder();
                    for (int name : duplicatePhoneId) {
                        if (idList.length() > 0) {
                            idList.append(",");
                        }
                        idList.append("'");
                        idList.append(name);
                        idList.append("'");
                    }
                    if (idList.toString().length() != 0) {
                        mydb.deleteGroupDataByGidUserIdStatus(chatId, idList.toString(), "EtherGrpInvitee", "phoneTable");
                    }
                }
                // Queried again so the invitee adapter only sees the rows left after the
                // deletions.
                getDataGroup_invitee = mydb.getGroupMemberGID(chatId, "EtherGrpInvitee");
            }

            // The invitee adapter is set before the member adapter; the member step then hides the
            // invitee list, and the callers restore the visibility of the chosen tab afterwards.
            calllistdatashow_method_invite();
            calllistdatashow_method_member();
        }
    }

    /**
     * An adapter is attached only when there are rows; with zero rows the list keeps its previous
     * adapter, and callers show rl_noInvites instead.
     */
    private void calllistdatashow_method_invite() {
        if (getDataGroup_invitee.getCount() > 0) {
            CustomAdapterForINVITEE customAdapter_group_details = new CustomAdapterForINVITEE(this, getDataGroup_invitee, handleBool);
            list_inviteee.setAdapter(customAdapter_group_details);
        }
    }

    /**
     * Besides attaching the adapter, this hides the invitee list and the empty panel, so calling
     * it leaves the member side showing; nothing changes when the member cursor is null or empty.
     */
    private void calllistdatashow_method_member() {
        if (getDataGroup_member != null && getDataGroup_member.getCount() > 0) {
            rl_noInvites.setVisibility(View.GONE);
            list_inviteee.setVisibility(View.GONE);

            CustomAdapterForMEMBER customAdapter_group_details = new CustomAdapterForMEMBER(this, getDataGroup_member, handleBool, setAdmin, null);
            list_member.setAdapter(customAdapter_group_details);
        }
    }

    // Bind to set service listener
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // The cast to LocalBinder holds only for a binder returned by this service within the
            // same process; once connected, the activity registers itself as the receiver of
            // group-detail callbacks.
            EtherReceiveMsgServiceClass.LocalBinder binder = (EtherReceiveMsgServiceClass.LocalBinder) service;
            etherReceiveMsgServiceClass = binder.getService();
            bound = true;
            etherReceiveMsgServiceClass.setCallBackForGrpDetails(GroupDetailActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing bound here makes onStop skip unbinding a connection that is already gone.
            etherReceiveMsgServiceClass = null;
            bound = false;
        }
    };

    // Start the service and bind it
    private void doBindService() {
        // Binding through the application context means onStop must unbind through the same
        // context, which it does; BIND_AUTO_CREATE creates the service if it is not running.
        Intent intent = new Intent(this.getApplicationContext(), EtherReceiveMsgServiceClass.class);
        this.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The service may call this from any thread, so the navigation is posted with runOnUiThread.
     * CLEAR_TOP with NEW_TASK returns to the main screen; this screen and any open chat screen are
     * then finished.
     */
    @Override
    public void goHomeScreen() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupDetailActivity.this, MainScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                if (ChatScreenActivity.chatInstance != null) {
                    ChatScreenActivity.chatInstance.finish();
                }
            }
        });
    }

    /**
     * Hands chatId back through Constant.setChatId and empties the static sets before finishing,
     * so a later screen does not see this group's IDs.
     */
    @Override
    public void onBackPressed() {
        try {
            Constant.setChatId(chatId);
            userIdSetPhone.clear();
            userIdSetEmail.clear();
            userUidSet.clear();
            finish();

        } catch (ActivityNotFoundException e) {
            ApplicationLoader.trackException(e);
            android.util.Log.i("exception26", e.getMessage());
        }
    }

    /**
     * Inflates menu_plane; returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);


        return true;
    }

    /**
     * The layout must be set before any findViewById call; the toolbar is set as the action bar so
     * its navigation icon reaches onOptionsItemSelected as android.R.id.home.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.members));
        setSupportActionBar(toolbar);
        // Private preference store from which this screen reads the "uid" of the current user and
        // the "isTab" flag.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // lay the content out behind the status bar
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }


        // The DBHelper must be ready before onResume runs its queries.
        mydb = DBHelper.getInstance(this);
        Intent intent = getIntent();
        chatId = intent.getStringExtra("chatId");

        handleBool = intent.getBooleanExtra("handle", false);

        // Resets the checked flag on every cached UserDetails entry, and
        // ContactActivity.checkedMap is emptied below, so no earlier selection carries into this
        // screen.
        for (Map.Entry<Integer, UserDetails> entry : ContactsLoaderDB.userDetailsMap.entrySet()) {
            UserDetails userDetails = entry.getValue();
            userDetails.setChecked(false);
        }

        groupDetailActivity = this;

        ContactActivity.checkedMap.clear();

        // XML connection
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);

        textMsg = (TextView) findViewById(R.id.textMsg);
        memberButton = (AppCompatButton) findViewById(R.id.btn_member);
        inviteButton = (AppCompatButton) findViewById(R.id.btn_invite);
        list_inviteee = (ListView) findViewById(R.id.list_inviteee);
        list_member = (ListView) findViewById(R.id.list_member);
        rl_noInvites = (RelativeLayout) findViewById(R.id.rl_noInvites);

        // default

        list_inviteee.setVisibility(View.GONE);
        // A new screen starts on the member tab; the tab buttons change this flag later.
        ApplicationLoader.editSharedBoolen("isTab", true);

        list_inviteee.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Rows come from the adapter as a Cursor positioned at the tapped row, so columns
                // are read straight from it.
                Cursor selectedRow = (Cursor) adapterView.getItemAtPosition(i);
                int userId = selectedRow.getInt(selectedRow.getColumnIndex("userId"));
                String tableTag = selectedRow.getString(selectedRow.getColumnIndex("tabletag"));
                String uid = selectedRow.getString(selectedRow.getColumnIndex("useruid"));
                // Tapping the current user's own row (uid equal to the stored "uid") does nothing.
                if (uid != null && uid.compareTo(preferences.getString("uid", "")) == 0) {
                } else {
                    if (handleBool) {
                        if (uid != null && !uid.isEmpty()) {
                            // Handle mode with a known uid opens a private detail screen. The
                            // phone ID wins when nonzero and present in phoneMap, else the email
                            // ID when present in emailMap. Example: phoneId 0 and emailId 15 found
                            // in emailMap give commId "15" and emailTable; if neither is found,
                            // commId is "0" with emailTable.
                            if (ContactsLoaderDB.uidMap.containsKey(uid)) {

                                Intent intent = new Intent(GroupDetailActivity.this, UserDetailActivity.class);
                                int commId = 0;
                                UidDataClass udc = ContactsLoaderDB.uidMap.get(uid);
                                boolean isPhoneId = false;
                                if (udc.getPhoneId() != 0) {
                                    if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(udc.getPhoneId()))) {
                                        isPhoneId = true;
                                        commId = udc.getPhoneId();
                                    }
                                }
                                if (commId == 0 && udc.getEmailId() != 0) {
                                    if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(udc.getEmailId()))) {
                                        isPhoneId = false;
                                        commId = udc.getEmailId();
                                    }
                                }
                                intent.putExtra("commId", String.valueOf(commId));
                                intent.putExtra("chatModeType", ((isPhoneId) ? ("phoneTable") : "emailTable"));
                                intent.putExtra("classMode", "private");
                                intent.putExtra("chatId", uid);
                                intent.putExtra("isActive", 0);
                                intent.putExtra("isDecline", 0);
                                startActivity(intent);
                            }
                        } else if (userId > 1) {
                            Intent intent = new Intent(GroupDetailActivity.this, UserDetailActivity.class);

                            boolean isPhoneId = false;
                            if (tableTag.compareTo("phoneTable") == 0) {
                                if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(userId))) {
                                    isPhoneId = true;
                                }
                            } else {
                                if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(userId))) {
                                    isPhoneId = false;
                                }
                            }

                            if (userId != 0) {
                                intent.putExtra("commId", String.valueOf(userId));
                                intent.putExtra("chatModeType", ((isPhoneId) ? ("phoneTable") : "emailTable"));
                            }
                            intent.putExtra("classMode", "private");
                            intent.putExtra("chatId", uid);
                            intent.putExtra("isActive", 0);
                            intent.putExtra("isDecline", 0);
                            startActivity(intent);
                        }
                    } else {
                        // Outside handle mode, any nonzero userId opens the detail screen in group
                        // mode with the row's raw tabletag and uid, which may be null.
                        if (userId != 0) {
                            Intent intent = new Intent(GroupDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra("commId", String.valueOf(userId));
                            intent.putExtra("chatModeType", tableTag);
                            intent.putExtra("classMode", "group");
                            intent.putExtra("chatId", uid);
                            startActivity(intent);
                        }
                    }
                }

            }
        });

        list_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Works like the invitee click, except that userId 1 rows are ignored and, in
                // handle mode, rows without a uid do nothing.
                Cursor selectedRow = (Cursor) adapterView.getItemAtPosition(i);
                int userId = selectedRow.getInt(selectedRow.getColumnIndex("userId"));

                String uid = selectedRow.getString(selectedRow.getColumnIndex("useruid"));
                if (uid != null && uid.compareTo(preferences.getString("uid", "")) == 0) {
                } else {
                    if (userId == 1) {
                    } else if (handleBool) {
                        if (uid != null && !uid.isEmpty()) {
                            if (ContactsLoaderDB.uidMap.containsKey(uid)) {

                                Intent intent = new Intent(GroupDetailActivity.this, UserDetailActivity.class);
                                int commId = 0;
                                UidDataClass udc = ContactsLoaderDB.uidMap.get(uid);
                                boolean isPhoneId = false;
                                if (udc.getPhoneId() != 0) {
                                    if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(udc.getPhoneId()))) {
                                        isPhoneId = true;
                                        commId = udc.getPhoneId();
                                    }
                                }
                                if (commId == 0 && udc.getEmailId() != 0) {
                                    if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(udc.getEmailId()))) {
                                        isPhoneId = false;
                                        commId = udc.getEmailId();
                                    }
                                }
                                intent.putExtra("commId", String.valueOf(commId));
                                intent.putExtra("chatModeType", ((isPhoneId) ? ("phoneTable") : "emailTable"));
                                intent.putExtra("classMode", "private");
                                intent.putExtra("chatId", uid);
                                intent.putExtra("isActive", 0);
                                intent.putExtra("isDecline", 0);
                                startActivity(intent);
                            }
                        }
                    } else {
                        if (userId != 0) {
                            // The tag is read only on this branch because the other branches do
                            // not use it.
                            String tableTag = selectedRow.getString(selectedRow.getColumnIndex("tabletag"));
                            Intent intent = new Intent(GroupDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra("commId", String.valueOf(userId));
                            intent.putExtra("chatModeType", tableTag);
                            intent.putExtra("classMode", "group");
                            intent.putExtra("chatId", uid);
                            startActivity(intent);
                        }
                    }
                }

            }
        });


        // Records the invite tab, restyles the buttons and shows either the invitee list or the
        // empty panel, depending on whether the cursor has rows; the member list is always hidden.
        inviteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ApplicationLoader.editSharedBoolen("isTab", false);
                memberButton.setTextColor(Color.parseColor("#808080"));
                inviteButton.setTextColor(Color.WHITE);
                rl_top.setBackgroundResource(R.drawable.invite_tab);

                if (getDataGroup_invitee != null && getDataGroup_invitee.getCount() > 0) {
                    calllistdatashow_method_invite();
                    list_inviteee.setVisibility(View.VISIBLE);
                    rl_noInvites.setVisibility(View.GONE);
                } else {
                    list_inviteee.setVisibility(View.GONE);
                    rl_noInvites.setVisibility(View.VISIBLE);
                }

                list_member.setVisibility(View.GONE);


            }
        });
        // Records the member tab and shows the member list; calllistdatashow_method_member
        // reattaches the adapter from the current cursor.
        memberButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ApplicationLoader.editSharedBoolen("isTab", true);

                rl_top.setBackgroundResource(R.drawable.member_tab);
                memberButton.setTextColor(Color.WHITE);
                inviteButton.setTextColor(Color.parseColor("#808080"));
                rl_noInvites.setVisibility(View.GONE);
                list_inviteee.setVisibility(View.GONE);
                list_member.setVisibility(View.VISIBLE);

                calllistdatashow_method_member();
            }
        });
    }


    /**
     * Closes both cursors owned by this activity and clears the static instance, so nothing keeps
     * pointing at a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getDataGroup_member != null) {
            getDataGroup_member.close();
        }
        if (getDataGroup_invitee != null) {
            getDataGroup_invitee.close();
        }

        groupDetailActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The home arrow leaves the same way as the back button: chatId is handed back and the
            // static sets are cleared.
            case android.R.id.home:
                Constant.setChatId(chatId);
                try {
                    userIdSetPhone.clear();
                    userIdSetEmail.clear();
                    userUidSet.clear();
                    finish();

                } catch (ActivityNotFoundException e) {
                    ApplicationLoader.trackException(e);
                    android.util.Log.i("exception27", e.getMessage());
                }
                return (true);

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Binding happens on every resume and is paired with the unbind in onStop.
     */
    @Override
    public void onResume() {
        super.onResume();
        doBindService();
        // When the contact caches are empty, contacts, group messages and the workspace map are
        // reloaded first, since the rebuild below looks up phoneMap, emailMap, uidMap and
        // groupMsgMap.
        if (ContactsLoaderDB.userDetailsMap.isEmpty() || ContactsLoaderDB.phoneMap.isEmpty()) {
            ContactLoader.loadFrmDB(this);
            GroupMessageLoader.loadGroupMessageMap(this);
            MainScreenActivity.reloadWorkSpaceMap(this);
            Constant.setFlagChangeChat(true);
            Constant.timeStamp = 1;
        }
        Constant.groupChatBoolean = true;


        // Rebuilt on every resume, so deletions or changes made on other screens show up on
        // return.
        callAllDetailsGroupInfo();

        // Button colours are chosen from the member list's visibility before it is forced visible,
        // so they reflect the state left by the rebuild or the previous tab.
        if (preferences.getBoolean("isTab", true)) {
            if (list_member.getVisibility() == View.VISIBLE) {
                memberButton.setTextColor(Color.WHITE);
                inviteButton.setTextColor(Color.parseColor("#808080"));
            } else {
                memberButton.setTextColor(Color.parseColor("#808080"));
                inviteButton.setTextColor(Color.WHITE);
            }
            list_member.setVisibility(View.VISIBLE);

            list_inviteee.setVisibility(View.GONE);
        } else {
            // Invite tab: the member list is hidden and the invitee list appears only when its
            // cursor has rows, otherwise the empty panel does.
            list_member.setVisibility(View.GONE);

            if (getDataGroup_invitee != null && getDataGroup_invitee.getCount() > 0) {
                list_inviteee.setVisibility(View.VISIBLE);

                memberButton.setTextColor(Color.parseColor("#808080"));
                inviteButton.setTextColor(Color.WHITE);
                rl_noInvites.setVisibility(View.GONE);
            } else {
                // list_member was set to GONE just above, so this check always takes the else
                // branch: member grey, invite white.
                if (list_member.getVisibility() == View.VISIBLE) {
                    memberButton.setTextColor(Color.WHITE);
                    inviteButton.setTextColor(Color.parseColor("#808080"));
                } else {
                    memberButton.setTextColor(Color.parseColor("#808080"));
                    inviteButton.setTextColor(Color.WHITE);
                }


                list_inviteee.setVisibility(View.GONE);
                rl_noInvites.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unbinds only when bound, then clears the callback so the service stops calling into a
     * stopped screen; bound is reset so the next onResume binds again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (bound) {
            getApplicationContext().unbindService(serviceConnection);
            etherReceiveMsgServiceClass.setCallBackForGrpDetails(null);
            bound = false;
        }
    }

    /**
     * Service callback: the rebuild and view changes run on the UI thread. Unlike onResume, the
     * button colours here follow the isTab flag directly.
     */
    @Override
    public void refreshGrpDetails() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                callAllDetailsGroupInfo();
                if (preferences.getBoolean("isTab", true)) {
                    list_member.setVisibility(View.VISIBLE);
                    memberButton.setTextColor(Color.WHITE);
                    inviteButton.setTextColor(Color.parseColor("#808080"));
                    list_inviteee.setVisibility(View.GONE);
                } else {
                    list_member.setVisibility(View.GONE);

                    if (getDataGroup_invitee != null && getDataGroup_invitee.getCount() > 0) {
                        list_inviteee.setVisibility(View.VISIBLE);

                        memberButton.setTextColor(Color.parseColor("#808080"));
                        inviteButton.setTextColor(Color.WHITE);
                        rl_noInvites.setVisibility(View.GONE);
                    } else {
                        list_inviteee.setVisibility(View.GONE);
                        memberButton.setTextColor(Color.parseColor("#808080"));
                        inviteButton.setTextColor(Color.WHITE);
                        rl_noInvites.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }
}
