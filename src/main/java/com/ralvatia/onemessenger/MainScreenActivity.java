/*
 * Shows the chat list built from the workspace tables and the shared caches, and hosts the screens
 * opened from the drawer or named by an intent's toOpen extra. reloadWorkSpaceMap and
 * loadWorkspaceRows rebuild Constant.workspaceMsgMap and Constant.msgKeyMap, and refreshList turns
 * that map into a new adapter sorted newest first. The bound message service calls the
 * ServiceCallbacksForMain methods, and each of them redraws the list on the UI thread. In forward
 * or share mode a tap ticks a chat into Constant.forwardMap, and the send action passes shared
 * images to GalleryActivity or runs SendToChats off the UI thread, which then leaves the pick
 * mode. Static fields here and in Constant are shared with other screens, so onCreate sets the
 * instance and reads the intent before onResume first fills the list.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import Interfaces.ServiceCallbacksForMain;

import adapters.MainScreenAdapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import contact.ContactLoader;
import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.UserDetails;

import enums.ContactColor;

import extra.ChatDetails;
import extra.ForwardMap;
import extra.GroupInfo;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import services.EtherReceiveMsgServiceClass;

import utils.AndroidUtilities;
import utils.ApplicationLoader;
import utils.Constant;
import utils.MethodClass;

/**
 * The chat list and the home of the drawer screens. It also picks the target chats of a forward
 * (extra isGroupForward, message ids on the clipboard) and of a share from another app
 * (ACTION_SEND / SEND_MULTIPLE).
 */
public class MainScreenActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener, ServiceCallbacksForMain {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to that instance. It is
     * null before the first onCreate and after the last destroy, so callers such as unShown must
     * check it.
     */
    public static MainScreenActivity mainActivityClass = null;
    /** True while the list picks the chats of a share from another app. */
    public static boolean isShare = false;
    /**
     * Compared in onRequestPermissionsResult against the low 16 bits of the code that comes back.
     */
    public static final int REQUEST_CODE_ASK_LOCATION = 123;

    private DrawerLayout drawerLayout;
    private View mainContent;
    private Toolbar toolbar;
    private ListView list;
    private EditText search;
    private MainScreenAdapter adapter;
    /**
     * The shared DBHelper instance, used for every query and update on this screen.
     */
    private DBHelper mydb;
    /**
     * Holds the "uid", "indicatorValue" and "hideChatPasswordSet" values read here.
     */
    private SharedPreferences preferences;
    /**
     * Set when the bind connects and cleared on disconnect or in onStop, so every use checks it
     * for null.
     */
    private EtherReceiveMsgServiceClass service;
    /**
     * The result of bindService in onStart. onStop calls unbindService only while this is true,
     * then resets it.
     */
    private boolean bindCalled = false;
    /**
     * Taken from the isGroupForward extra. It chooses whether the forwarded ids are looked up in
     * the group or the private message table.
     */
    private boolean isGroupForward = false;
    /**
     * The EXTRA_TEXT of a share. It becomes null when the share carries no text, and every reader
     * checks for that.
     */
    private String shareText = "";

    /**
     * A single runnable posted by nearly every service callback. Each post rebuilds the whole
     * list, not one row.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshList();
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is the service's LocalBinder. Registering this activity is what makes the
            // service call the ServiceCallbacksForMain methods below.
            service = ((EtherReceiveMsgServiceClass.LocalBinder) binder).getService();
            service.setCallbacksForMain(MainScreenActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the connection is lost unexpectedly, not on
            // unbindService, so onStop clears the field itself.
            service = null;
        }
    };

    /**
     * May return null, as described on mainActivityClass.
     */
    public static MainScreenActivity getInstance() {
        return mainActivityClass;
    }

    /**
     * Called by a drawer fragment when it covers the list: hides the list and locks the drawer.
     * The fragment unlocks the drawer in onDetach.
     */
    public static void unShown() {
        // Reads the static field once so the null check and the use see the same instance.
        MainScreenActivity activity = mainActivityClass;
        if (activity != null && activity.mainContent != null) {
            activity.mainContent.setVisibility(View.GONE);
        }
        // The drawer's static layout stays null until the drawer is set up, so the lock is skipped
        // before that.
        if (FragmentDrawer.mDrawerLayout != null) {
            FragmentDrawer.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Rebuilds Constant.workspaceMsgMap and msgKeyMap from the workspace table (the hidden rows
     * too while they are unlocked). No view is touched, so any screen may call it.
     */
    public static void reloadWorkSpaceMap(Context context) {
        // Both maps are cleared before loading, so rows deleted from the table also drop out of
        // memory.
        DBHelper db = DBHelper.getInstance(context);
        Constant.workspaceMsgMap.clear();
        Constant.msgKeyMap.clear();
        loadWorkspaceRows(context, db.getAllWorkspaceMsgTable());
        // lockedFlag true means the hidden chats are locked. Their rows are appended only while it
        // is false, after the normal rows.
        if (!Constant.lockedFlag) {
            loadWorkspaceRows(context, db.getHiddenWorkspaceMsgTable());
        }
    }

    /**
     * Puts the workspace rows of the cursor into the maps, named from the group and contact
     * caches; invitation rows are named from the invite tables. Closes the cursor. This is what
     * PatternLockActivity.callmethod() does for the hidden rows.
     */
    static void loadWorkspaceRows(Context context, Cursor rows) {
        // The three builders collect the quoted typeids of each invitation kind. After the loop
        // each kind is named with a single query, which needs every row to be in both maps first,
        // because the names are found through msgKeyMap.
        DBHelper db = DBHelper.getInstance(context);
        StringBuilder groupInvites = new StringBuilder();
        StringBuilder handleInvites = new StringBuilder();
        StringBuilder chatInvites = new StringBuilder();
        while (rows.moveToNext()) {
            int id = rows.getInt(rows.getColumnIndex("id"));
            String type = text(rows, "type");
            String typeId = text(rows, "typeid");
            String chatMode = text(rows, "chatmode");
            String chatModeType = text(rows, "chatmodetype");
            WorkspaceMsg wp = new WorkspaceMsg();
            wp.setId(id);
            wp.setType(type);
            wp.setTypeId(typeId);
            wp.setMessage(text(rows, "message"));
            wp.setAck(text(rows, "ack"));
            // This time is the sort key that refreshList uses to put the newest chat on top.
            wp.setDateTime(rows.getLong(rows.getColumnIndex("datatime")));
            wp.setChatMode(chatMode);
            wp.setChatModeType(chatModeType);
            wp.setIsActive(number(rows, "is_active"));
            wp.setIsDecline(number(rows, "is_decline"));
            wp.setMessageType(number(rows, "message_type"));
            wp.setMessageRead(number(rows, "message_read"));
            wp.setMsgCast(text(rows, "msg_cast"));
            wp.setMsgCount(number(rows, "msg_count"));
            wp.setMsgStatus(number(rows, "msg_status"));
            wp.setBlock(number(rows, "block"));
            wp.setHidden(number(rows, "hidden"));
            wp.setSenderName(text(rows, "sender_name"));
            wp.setMute(number(rows, "mute"));
            wp.setDeleteChat(number(rows, "delete_chat"));
            // Invitation rows get "" here and are named from the invite tables after the loop.
            wp.setName(chatName(context, type, typeId, chatMode, chatModeType));
            if (type.equals("groupInvite")) {
                appendQuoted(groupInvites, typeId);
            } else if (type.equals("handleInvite")) {
                appendQuoted(handleInvites, typeId);
            } else if (type.equals("chatInvite")) {
                appendQuoted(chatInvites, typeId);
            }
            // When two rows build the same key, the later row's id replaces the earlier one.
            // Hidden rows are loaded after the normal table, so a hidden row wins a tie.
            Constant.workspaceMsgMap.put(id, wp);
            // "1m" for the app's own chat, else type+typeid, or chatModeType+chatMode without a typeid.
            if (type.equals("One Messenger")) {
                Constant.msgKeyMap.put("1m", id);
            } else if (typeId.isEmpty()) {
                // For example, chatModeType "phoneTable " and chatMode " x1" give the key
                // "phoneTablex1".
                Constant.msgKeyMap.put(chatModeType.trim() + chatMode.trim(), id);
            } else {
                // For example, type "EtherGrp" and typeid " g1 " give "EtherGrpg1". messageSearch
                // and the invite loops build keys of the same form.
                Constant.msgKeyMap.put(type.trim() + typeId.trim(), id);
            }
        }
        // Closed before the follow-up queries below, which open cursors of their own.
        rows.close();

        // No query is made when no row of that kind was found.
        if (groupInvites.length() > 0) {
            loadGroupInvites(db, "groupInvite", groupInvites.toString());
        }
        if (handleInvites.length() > 0) {
            loadGroupInvites(db, "handleInvite", handleInvites.toString());
        }
        // Admin uids are added only to groups already in groupMsgMap. That includes the ones
        // loadGroupInvites has just created, so this step must run after it.
        Cursor admins = db.getGroupAdminData();
        while (admins.moveToNext()) {
            GroupInfo group = GroupMessageLoader.groupMsgMap.get(text(admins, "ggid"));
            if (group != null) {
                group.adminUIds.add(text(admins, "grp_admin_uid"));
            }
        }
        admins.close();

        if (chatInvites.length() > 0) {
            // The argument is the quoted comma list built by appendQuoted, for example 'u1','u2'.
            Cursor invites = db.getChatInviteByUids(chatInvites.toString());
            while (invites.moveToNext()) {
                String uid = text(invites, "chat_uid");
                // Matches the type + typeid key stored above for "chatInvite" rows.
                Integer wsId = Constant.msgKeyMap.get("chatInvite" + uid.trim());
                // Invites from blocked users keep their empty name.
                if (wsId == null || db.takeIsBlockUser(uid) == 1) {
                    continue;
                }
                // wsId came from msgKeyMap, which is filled in the same pass as workspaceMsgMap,
                // so this row exists.
                WorkspaceMsg ws = Constant.workspaceMsgMap.get(wsId);
                ws.setName(text(invites, "chat_username"));
                ws.setIsShown(number(invites, "chat_isShown"));
                String img = text(invites, "chat_userimg");
                // An empty image leaves the row's current avatar in place.
                if (!img.isEmpty()) {
                    ws.setUserAvataLowRes(img);
                }
            }
            invites.close();
        }
    }

    /** Names a workspace row: the app, a group, or a contact (invitations are named later). */
    private static String chatName(Context context, String type, String typeId, String chatMode, String chatModeType) {
        // The checks run in order: the app's own row, then group rows from the group cache, then
        // invitations, then a contact.
        if (type.equals("One Messenger")) {
            return context.getString(R.string.app_name);
        }
        if (type.equals("EtherGrp")) {
            GroupInfo group = GroupMessageLoader.groupMsgMap.get(typeId);
            // Returns "" when the group is not cached yet or has no name.
            return group == null || group.getGrpName() == null ? "" : group.getGrpName();
        }
        if (type.endsWith("Invite")) {
            return "";
        }
        // uid stays 0 and name stays "" when no contact matches chatMode.
        int uid = 0;
        String name = "";
        // Rows marked "phoneTable" are looked up in phoneMap. Any other chatModeType is treated as
        // an email row.
        if (chatModeType.trim().equalsIgnoreCase("phoneTable")) {
            Phone phone = ContactsLoaderDB.phoneMap.get(chatMode);
            if (phone != null) {
                uid = phone.getUserId();
                name = firstName(phone.getFirstName(), phone.getLastName());
            }
        } else {
            Email email = ContactsLoaderDB.emailMap.get(chatMode);
            if (email != null) {
                uid = email.getUserId();
                name = firstName(email.getFirstName(), email.getLastName());
            }
        }
        // A non-empty display name from the user details replaces the contact's own name.
        UserDetails details = ContactsLoaderDB.userDetailsMap.get(uid);
        if (details != null && details.getDisplayName() != null && !details.getDisplayName().isEmpty()) {
            name = details.getDisplayName();
        }
        return name;
    }

    /**
     * Uses the first name when it is non-null, otherwise the last name, otherwise "". For example,
     * null and " X " give "X".
     */
    private static String firstName(String first, String last) {
        if (first != null) {
            return first.trim();
        }
        return last == null ? "" : last.trim();
    }

    /** Names group or handle invitation rows and registers their groups in groupMsgMap. */
    private static void loadGroupInvites(DBHelper db, String type, String gids) {
        // gids is the quoted comma list built by appendQuoted.
        Cursor c = db.getGrpInviteByGids(gids);
        while (c.moveToNext()) {
            String gid = text(c, "grp_gid");
            // The key has the type + trimmed id form that loadWorkspaceRows stored, for example
            // "groupInvite" + "g1".
            Integer wsId = Constant.msgKeyMap.get(type + gid.trim());
            if (wsId == null) {
                continue;
            }
            String name = text(c, "grp_name");
            String img = text(c, "grp_img");
            // The same column sets both the row's isShown and the group's deleted flag.
            int isShown = number(c, "grp_isShown");
            WorkspaceMsg ws = Constant.workspaceMsgMap.get(wsId);
            ws.setName(name);
            ws.setIsPrivate(number(c, "grp_isprivate"));
            ws.setIsShown(isShown);

            // A missing group is created and stored, so the admin loop in loadWorkspaceRows and
            // openChat can find it later.
            GroupInfo info = GroupMessageLoader.groupMsgMap.get(gid);
            if (info == null) {
                info = new GroupInfo();
                info.setGrpId(gid);
                GroupMessageLoader.groupMsgMap.put(gid, info);
            }
            info.setGrpName(name);
            info.setDesc(text(c, "grp_desc"));
            info.setIsDeleted(isShown);
            if (img.isEmpty()) {
                // A letter avatar in one of ContactColor 1..7.
                info.setColorCode(ContactColor.values()[new Random().nextInt(7) + 1].toString());
                info.setImgFlag(true);
            } else {
                info.setUsersAvatarLowRes(img);
                info.setImgFlag(false);
            }
            // The admin is matched by phone number. adminId keeps its old value when no contact
            // matches.
            Phone admin = ContactsLoaderDB.mapByPhone.get(text(c, "grp_adminphone"));
            if (admin != null) {
                info.setAdminId(admin.getId());
            }
            // Only handle invitations fill the admin uid, and it also goes into the group's
            // adminUIds.
            if (type.equals("handleInvite")) {
                String adminUid = text(c, "grp_adminuid");
                info.setAdminUid(adminUid);
                info.adminUIds.add(adminUid);
            }
        }
        c.close();
    }

    /** Adds 'value' to a comma list for the invite queries, doubling any quote in it. */
    private static void appendQuoted(StringBuilder list, String value) {
        // For example, appending "a" and then "b'c" gives 'a','b''c'.
        if (list.length() != 0) {
            list.append(",");
        }
        list.append("'").append(value.replace("'", "''")).append("'");
    }

    /** The column as text; "" when it is missing or null. */
    private static String text(Cursor c, String column) {
        // getColumnIndex returns -1 for a column the query does not have, which also yields "".
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? "" : c.getString(index);
    }

    /**
     * The column as an int, 0 when it is missing or null.
     */
    private static int number(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0 : c.getInt(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar of the layout is the action bar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_screen);
        // Set first, so anything created below that calls getInstance already finds this activity.
        mainActivityClass = this;
        mydb = DBHelper.getInstance(this);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);

        drawerLayout = findViewById(R.id.main_drawer_layout);
        mainContent = findViewById(R.id.main_content);
        toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        // The drawer fragment comes from the layout. setUp needs the drawer layout and the toolbar
        // found above.
        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.main_drawer);
        drawerFragment.setUp(R.id.main_drawer, drawerLayout, toolbar);
        drawerFragment.setDrawerListener(this);

        // The list comes back when the last fragment over it is popped.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Runs only when the back stack becomes empty. It clears any system UI flags set
                // while a fragment was shown, shows the list again and reloads it.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    getWindow().getDecorView().setSystemUiVisibility(0);
                    mainContent.setVisibility(View.VISIBLE);
                    refreshList();
                }
            }
        });

        list = findViewById(R.id.main_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the adapter's current rows, which a search filter may have
                // narrowed.
                WorkspaceMsg ws = adapter.getItem(position);
                // Rows with a non-zero section id are headers, and tapping them does nothing.
                if (ws.getSectionId() != 0) {
                    return;
                }
                // In forward or share mode a tap ticks or unticks the chat instead of opening it.
                if (Constant.forwordMsg || isShare) {
                    toggleTarget(ws, position);
                } else {
                    openChat(ws);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                WorkspaceMsg ws = adapter.getItem(position);
                // The actions are only for plain group or private rows outside the pick modes.
                // Headers, search hits, invitations and the app's own row fall through to the
                // normal click.
                if (ws.getSectionId() != 0 || ws.isMessageCheck() || !isChat(ws) || Constant.forwordMsg || isShare) {
                    return false;
                }
                showChatActions(ws);
                return true;
            }
        });

        search = findViewById(R.id.main_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // adapter stays null until refreshList first runs, and text typed before then is
                // applied by refreshList.
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }
        });

        // The starting intent is read once, here.
        handleIntent(getIntent());
    }

    /** Reads the pick modes (forward, share) and the toOpen fragment of the starting intent. */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Recomputed for each intent, so a normal launch resets a share mode that was left on.
        isShare = Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action);
        // Having the extra at all turns on forward mode. Its value only chooses the table the
        // messages come from.
        if (intent.hasExtra("isGroupForward")) {
            isGroupForward = intent.getBooleanExtra("isGroupForward", false);
            Constant.forwordMsg = true;
            Constant.forwardMap.clear();
        } else {
            Constant.forwordMsg = false;
        }
        // forwardMap is cleared on every path: above for a forward, in takeShare for a share, or
        // here.
        if (isShare) {
            takeShare(intent);
        } else if (!Constant.forwordMsg) {
            Constant.forwardMap.clear();
        }

        String toOpen = intent.getStringExtra("toOpen");
        if (toOpen == null) {
            return;
        }
        // The fragments read the extras their starters put, plus these flags.
        Bundle args = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        Fragment fragment = null;
        // An unknown toOpen value opens nothing.
        switch (toOpen) {
            case "MyAccountActivity":
                fragment = new SettingActivity();
                break;
            case "feed":
                fragment = new FeedFragment();
                break;
            case "cart":
                fragment = new CartScreen();
                break;
            case "Contact":
            // "makeStore" opens the same contact screen as "Contact", with no extra flag.
            case "makeStore":
                fragment = new ContactActivity();
                break;
            case "handler":
                args.putBoolean("handler", true);
                fragment = new ContactActivity();
                break;
            case "grpAddContactSreen":
                args.putBoolean("showMsgAddMember", intent.getBooleanExtra("addMemberScreen", false));
                fragment = new ContactActivity();
                break;
            case "chatAdapter":
                args.putBoolean("throughLink", true);
                fragment = new JoinHandle();
                break;
            default:
                break;
        }
        if (fragment != null) {
            fragment.setArguments(args);
            openFragment(fragment);
        }
    }

    /** Fills the Constant.Share* fields from an ACTION_SEND / SEND_MULTIPLE intent. */
    private void takeShare(Intent intent) {
        // All share lists are emptied first, so a second share never mixes with the first.
        Constant.forwardMap.clear();
        Constant.ShareArrayUri.clear();
        Constant.ShareArrayText.clear();
        Constant.ShareArrayPathFile.clear();
        // A missing type becomes "", so the startsWith check below works.
        String mime = intent.getType() == null ? "" : intent.getType();
        shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
        List<Uri> uris = new ArrayList<>();
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                for (Parcelable p : streams) {
                    uris.add((Uri) p);
                }
            }
        } else if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            uris.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        for (Uri uri : uris) {
            // URIs that getPath cannot resolve are dropped.
            String path = AndroidUtilities.getPath(uri);
            if (path == null) {
                continue;
            }
            if (mime.startsWith("image/")) {
                Constant.ShareArrayUri.add(path);
                Constant.ShareArrayText.add("");
            } else {
                Constant.ShareArrayPathFile.add(path);
            }
        }
        // 5: images (GalleryActivity sends them), anything else goes out from here.
        Constant.msgTypeShare = Constant.ShareArrayUri.isEmpty() ? 0 : 5;
        Constant.msgTypeValueShare = mime;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound on every start and unbound in onStop, so the callbacks arrive only while the
        // screen is visible.
        bindCalled = bindService(new Intent(this, EtherReceiveMsgServiceClass.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a restart of the process the caches are empty.
        if (ContactsLoaderDB.userDetailsMap.isEmpty()) {
            ContactLoader.loadFrmDB(this);
            GroupMessageLoader.loadGroupMessageMap(this);
            Constant.wsMsgEntryFlag = true;
        }
        refreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved so that refreshList can restore the scroll when the list has no adapter yet.
        Constant.mainScreenListPosition = list.getFirstVisiblePosition();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (service != null) {
            // The callbacks are removed before unbinding, so the service stops calling into a
            // stopped screen.
            service.setCallbacksForMain(null);
            service = null;
        }
        if (bindCalled) {
            unbindService(serviceConnection);
            bindCalled = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A new main screen may already have replaced this one.
        if (mainActivityClass == this) {
            mainActivityClass = null;
        }
    }

    /** Shows the workspace rows newest first, reloading them first when wsMsgEntryFlag is set. */
    private void refreshList() {
        // Without the flag the cached map is shown as it is. Callers that change a row in memory
        // and in the database see it without a reload.
        if (Constant.wsMsgEntryFlag) {
            reloadWorkSpaceMap(this);
            Constant.wsMsgEntryFlag = false;
        }
        List<WorkspaceMsg> rows = new ArrayList<>();
        for (WorkspaceMsg ws : Constant.workspaceMsgMap.getArray(new WorkspaceMsg[0])) {
            // Removed chats (delete_chat 1) are left out of the list.
            if (ws.getDeleteChat() == 1) {
                continue;
            }
            // Every row the adapter gets has a non-null name.
            if (ws.getName() == null) {
                ws.setName("");
            }
            rows.add(ws);
        }
        Collections.sort(rows, new Comparator<WorkspaceMsg>() {
            @Override
            public int compare(WorkspaceMsg a, WorkspaceMsg b) {
                // Descending by time. Collections.sort is stable, so rows with equal times keep
                // their map order.
                return Long.compare(b.getDateTime(), a.getDateTime());
            }
        });
        // The first fill uses the saved position, and later fills keep the current scroll.
        int position = list.getAdapter() == null ? Constant.mainScreenListPosition : list.getFirstVisiblePosition();
        // The adapter keeps a copy of the rows, so each change needs a new one.
        adapter = new MainScreenAdapter(this, R.layout.item_main_screen_list, rows);
        list.setAdapter(adapter);
        // The new adapter starts unfiltered, so the current search text is applied again.
        if (search.getText().length() > 0) {
            adapter.filter(search.getText().toString());
        }
        list.setSelection(position);
        // The menu depends on the pick mode and on lockedFlag, which callers of this method may
        // have just changed.
        invalidateOptionsMenu();
    }

    /** Message hits for the search, drawn by MainScreenAdapter under the "Messages" header. */
    public List<WorkspaceMsg> messageSearch(String text) {
        // Group hits come first, then private ones. The keys "EtherGrp" + gid and "EtherPrivate" +
        // uid have the form of msgKeyMap keys, so each hit finds its chat row.
        List<WorkspaceMsg> hits = new ArrayList<>();
        Cursor group = mydb.getGroupMsgMatch(text);
        while (group.moveToNext()) {
            addHit(hits, "EtherGrp" + text(group, "grpmsgGid").trim(), text(group, "grpmsgtext"),
                    group.getLong(group.getColumnIndex("grpmsgdatetime")), text(group, "grpmsgtype"),
                    number(group, "delivered"), text(group, "uuid_local"));
        }
        group.close();
        Cursor single = mydb.getPrivateMsgMatch(text);
        while (single.moveToNext()) {
            addHit(hits, "EtherPrivate" + text(single, "msguid").trim(), text(single, "msgtext"),
                    single.getLong(single.getColumnIndex("msgdatetime")), text(single, "msgtype"),
                    number(single, "delivered"), text(single, "uuid_local"));
        }
        single.close();
        return hits;
    }

    /** A hit in a chat of the list: the chat's row with the message's text, time and state. */
    private static void addHit(List<WorkspaceMsg> hits, String chatKey, String text, long time, String msgType, int delivered, String uuid) {
        // For example, key "EtherGrpg1" leads to the id of that group's row. A message whose chat
        // is not in the list gives no hit.
        Integer id = Constant.msgKeyMap.get(chatKey);
        WorkspaceMsg chat = id == null ? null : Constant.workspaceMsgMap.get(id);
        if (chat == null) {
            return;
        }
        WorkspaceMsg hit = new WorkspaceMsg();
        hit.setType(chat.getType());
        hit.setTypeId(chat.getTypeId());
        hit.setName(chat.getName() == null ? "" : chat.getName());
        hit.setChatMode(chat.getChatMode());
        hit.setChatModeType(chat.getChatModeType());
        hit.setIsActive(chat.getIsActive());
        hit.setIsDecline(chat.getIsDecline());
        hit.setHidden(chat.getHidden());
        hit.setMute(chat.getMute());
        hit.setMessage(text);
        hit.setDateTime(time);
        // The messageCheck flag marks a search hit. openChat then opens the chat at the message
        // and leaves the unread count alone, and toggleTarget and the long press ignore the row.
        hit.setMessageCheck(true);
        hit.setMsgText(text);
        hit.setTimeStamp(time);
        hit.setMsgType(msgType);
        hit.setMsgDeli(delivered);
        hit.setMsgUid(uuid);
        hits.add(hit);
    }

    private static boolean isChat(WorkspaceMsg ws) {
        // Only group and private chats count. Invitations, the app's own row and handler types are
        // excluded.
        return ws.getType().equals("EtherGrp") || ws.getType().equals("EtherPrivate");
    }

    /** Opens the chat of a row (at its message for a search hit), or the invitation it shows. */
    private void openChat(WorkspaceMsg ws) {
        String type = ws.getType();
        String chatId = ws.getTypeId();
        // Invitation rows open GroupInviteActivity, with the group's name and description when the
        // group is cached.
        if (type.equals("groupInvite") || type.equals("handleInvite")) {
            Intent invite = new Intent(this, GroupInviteActivity.class);
            invite.putExtra("chatId", chatId);
            invite.putExtra("isHandle", type.equals("handleInvite"));
            GroupInfo group = GroupMessageLoader.groupMsgMap.get(chatId);
            if (group != null) {
                invite.putExtra("noti_grp_name", group.getGrpName());
                invite.putExtra("noti_grp_desc", group.getDesc());
            }
            startActivity(invite);
            return;
        }
        // Computed from the row's type before it is renamed below.
        boolean isGroup = type.equals("EtherGrp") || type.equals("EtherHandler");
        if (type.equals("One Messenger")) {
            type = "oneMessenger";
            chatId = "1000000";
        } else if (type.equals("EtherGrp") && GroupMessageLoader.groupMsgMap.containsKey(chatId)
                && GroupMessageLoader.groupMsgMap.get(chatId).isHandle()) {
            type = "EtherHandler";
        }
        // The same resets as MainScreenPopup.clickOnChatButton: the chat loads its newest page.
        Constant.groupChatBoolean = isGroup;
        Constant.setFlagChangeChat(true);
        Constant.timeStamp = 1;
        Constant.mapChat.clear();
        ApplicationLoader.editSharedBoolen("isGroup", isGroup);
        // The unread state is cleared only for real rows, in the database and in memory, so the
        // list updates without a reload.
        if (!ws.isMessageCheck() && ws.getMessageRead() > 0) {
            mydb.updateWorkspaceMsgTableRead(ws.getTypeId(), ws.getType(), 0, 0);
            ws.setMessageRead(0);
            ws.setMsgCount(0);
        }

        Intent intent = new Intent(this, ChatScreenActivity.class);
        intent.putExtra("isShare", false);
        intent.putExtra("type", type);
        intent.putExtra("chatModeId", ws.getChatMode());
        intent.putExtra("chatModeType", ws.getChatModeType());
        intent.putExtra("isActive", ws.getIsActive());
        intent.putExtra("isDecline", ws.getIsDecline());
        intent.putExtra("chatId", chatId);
        // A search hit passes its message time and uuid so the chat opens at that message.
        if (ws.isMessageCheck()) {
            intent.putExtra("timeStamp", ws.getTimeStamp());
            intent.putExtra("comeFrom", true);
            intent.putExtra("msgUuid", ws.getMsgUid());
        }
        startActivity(intent);
    }

    /** Ticks or unticks a chat as a target of the forward or share. */
    private void toggleTarget(WorkspaceMsg ws, int position) {
        // Only real chat rows can be targets, and search hits are not.
        if (!isChat(ws) || ws.isMessageCheck()) {
            return;
        }
        // Targets are keyed by the chat's typeId. A second tap on the same chat unticks it.
        if (Constant.forwardMap.containsKey(ws.getTypeId())) {
            Constant.forwardMap.remove(ws.getTypeId());
        } else {
            ForwardMap target = new ForwardMap();
            target.setChatId(ws.getTypeId());
            target.setIsGroup(ws.getType().equals("EtherGrp"));
            target.setPosition(position);
            Constant.forwardMap.put(ws.getTypeId(), target);
        }
        // Redraws the rows so the ticks show the current forwardMap.
        adapter.notifyDataSetChanged();
    }

    /** Mute, hide and remove for a chat row. */
    private void showChatActions(final WorkspaceMsg ws) {
        final boolean muted = ws.getMute() != 0;
        final boolean hidden = ws.getHidden() != 0;
        // The labels follow the current state, and the dialog indices are 0 mute, 1 hide and 2
        // remove.
        String[] actions = {getString(muted ? R.string.main_unmute : R.string.main_mute),
                getString(hidden ? R.string.main_unhide : R.string.main_hide), getString(R.string.main_remove)};
        new AlertDialog.Builder(this, R.style.MyAppDialog)
                .setTitle(ws.getName())
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Both the database and the row object are changed before the redraw,
                            // so the list shows the change without a reload.
                            mydb.updateWorkspaceMute(ws.getTypeId(), ws.getType(), muted ? 0 : 1);
                            ws.setMute(muted ? 0 : 1);
                            refreshList();
                        } else if (which == 1) {
                            // PatternLockActivity checks or sets the pattern, then hides or unhides.
                            Intent intent = new Intent(MainScreenActivity.this, PatternLockActivity.class);
                            intent.putExtra("comeFromMainToHide", true);
                            intent.putExtra("chatId", ws.getTypeId());
                            // 1 asks for the chat to be hidden and 0 for it to be shown again.
                            intent.putExtra("value", hidden ? 0 : 1);
                            startActivity(intent);
                        } else {
                            confirmRemove(ws);
                        }
                    }
                }).show();
    }

    /** Removes a chat from the list until its next message (workspace delete_chat = 1). */
    private void confirmRemove(final WorkspaceMsg ws) {
        new AlertDialog.Builder(this, R.style.MyAppDialog)
                .setMessage(getString(R.string.main_removeMsg))
                .setNegativeButton(getString(R.string.no), null)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set in the database and in memory, so refreshList leaves the
                        // row out at once.
                        mydb.updateWorkspaceDeleteChat(ws.getTypeId(), 1);
                        ws.setDeleteChat(1);
                        refreshList();
                    }
                }).show();
    }

    private void openFragment(Fragment fragment) {
        // Every screen replaces the container and goes on the back stack. Popping the last one
        // triggers the listener in onCreate, which shows the list again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        // Positions follow the drawer's item order, and unknown positions are ignored.
        switch (position) {
            case 0:
                openFragment(new ChatInvitation());
                break;
            case 1:
                openFragment(new ContactActivity());
                break;
            case 2:
                openFragment(new CreateHandle());
                break;
            case 3:
                openFragment(new CreateStore());
                break;
            case 4:
                openFragment(new JoinHandle());
                break;
            case 5:
                openFragment(new FeedFragment());
                break;
            case 6:
                openFragment(new CartScreen());
                break;
            case 7:
                // Shares an invite text with the version URL through the system chooser instead of
                // opening a fragment.
                Intent invite = new Intent(Intent.ACTION_SEND);
                invite.setType("text/plain");
                invite.putExtra(Intent.EXTRA_TEXT, getString(R.string.main_inviteText) + "\n" + Constant.versionUrl);
                startActivity(Intent.createChooser(invite, getString(R.string.inviteToApp)));
                break;
            case 8:
                openFragment(new SettingActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_screen, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In a pick mode only the send item shows, and otherwise only the hidden-chats item.
        boolean picking = Constant.forwordMsg || isShare;
        menu.findItem(R.id.main_action_send).setVisible(picking);
        MenuItem hidden = menu.findItem(R.id.main_action_hidden);
        hidden.setVisible(!picking);
        if (Constant.lockedFlag) {
            // Unread messages inside hidden chats, unless the indicator is switched off.
            int unread = preferences.getBoolean("indicatorValue", true) ? mydb.getHideMsgCount() : 0;
            hidden.setTitle(getString(R.string.hiddenBlock) + (unread > 0 ? " (" + unread + ")" : ""));
        } else {
            hidden.setTitle(getString(R.string.main_lockHidden));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_action_send) {
            sendToTargets();
            return true;
        }
        if (item.getItemId() == R.id.main_action_hidden) {
            // The hidden chats are shown, so this locks them again and reloads the list without
            // them.
            if (!Constant.lockedFlag) {
                Constant.lockedFlag = true;
                Constant.wsMsgEntryFlag = true;
                refreshList();
            } else if (!preferences.getBoolean("hideChatPasswordSet", false)) {
                Toast.makeText(this, getString(R.string.hideMsgSetting), Toast.LENGTH_SHORT).show();
            } else {
                // PatternLockActivity loads the hidden rows and clears lockedFlag.
                Intent intent = new Intent(this, PatternLockActivity.class);
                intent.putExtra("comeFromMain", true);
                startActivity(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The send action of the pick modes. */
    private void sendToTargets() {
        // Nothing is sent until at least one chat is ticked.
        if (Constant.forwardMap.isEmpty()) {
            Toast.makeText(this, getString(R.string.pleaseSelectAtlestOne), Toast.LENGTH_SHORT).show();
            return;
        }
        // Shared images go through GalleryActivity. Other shares and all forwards go through
        // SendToChats.
        if (isShare && !Constant.ShareArrayUri.isEmpty()) {
            // GalleryActivity captions the images, sends them to Constant.forwardMap and comes back.
            Intent gallery = new Intent(this, GalleryActivity.class);
            gallery.putExtra("isShare", true);
            // A single image is passed in the extras and the lists are emptied. Several images
            // stay in the lists for GalleryActivity.
            if (Constant.ShareArrayUri.size() == 1) {
                gallery.putExtra("path", Constant.ShareArrayUri.get(0));
                gallery.putExtra("imagetext", shareText);
                Constant.ShareArrayUri.clear();
                Constant.ShareArrayText.clear();
            }
            startActivity(gallery);
            return;
        }
        // A share sends no stored messages. A forward takes its message ids from the clipboard.
        List<String> uuids = isShare ? new ArrayList<String>() : clipboardUuids();
        // The file list is copied, so clearPicking can empty the shared list while the task still
        // runs.
        new SendToChats(isShare, isGroupForward, uuids, shareText, new ArrayList<>(Constant.ShareArrayPathFile))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The message ids the forwarding screen put on the clipboard, as "[u1, u2]". */
    private List<String> clipboardUuids() {
        List<String> uuids = new ArrayList<>();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        // An empty clipboard gives no ids. The task then sends nothing but still reports the
        // number of targets.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return uuids;
        }
        // For example, "[a, b]" becomes "a, b", then the list a and b.
        String text = clip.getItemAt(0).getText().toString().replace("[", "").replace("]", "");
        for (String uuid : Arrays.asList(text.split(","))) {
            if (!uuid.trim().isEmpty()) {
                uuids.add(uuid.trim());
            }
        }
        return uuids;
    }

    /** Leaves the pick modes. */
    private void clearPicking() {
        // Resets all pick state: both flags, the targets, the share lists and the share type.
        isShare = false;
        Constant.forwordMsg = false;
        Constant.forwardMap.clear();
        Constant.ShareArrayUri.clear();
        Constant.ShareArrayText.clear();
        Constant.ShareArrayPathFile.clear();
        Constant.msgTypeShare = 0;
        Constant.msgTypeValueShare = "";
    }

    /**
     * Sends the forwarded messages (or the shared text and files) to every ticked chat, then
     * leaves the pick mode.
     */
    private class SendToChats extends AsyncTask<Void, Void, Integer> {
        private final boolean share;
        private final boolean fromGroup;
        private final List<String> uuids;
        private final String text;
        private final List<String> files;
        /**
         * A copy of forwardMap taken in the constructor on the UI thread, so later ticks or
         * clearPicking do not change it. The LinkedHashMap keeps the source's order.
         */
        private final Map<String, ForwardMap> targets;

        SendToChats(boolean share, boolean fromGroup, List<String> uuids, String text, List<String> files) {
            this.share = share;
            this.fromGroup = fromGroup;
            this.uuids = uuids;
            this.text = text;
            this.files = files;
            this.targets = new LinkedHashMap<>(Constant.forwardMap);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Context context = MainScreenActivity.this;
            ForwardMap last = null;
            // last ends up as the final target and is used for the single upload after the loop.
            for (ForwardMap target : targets.values()) {
                last = target;
                // A message that fails is skipped; the others still go.
                try {
                    // A share sends every file and then the trimmed text, if any, to each target.
                    if (share) {
                        for (String path : files) {
                            MethodClass.sendShareFile(path, target.getChatId(), target.isGroup(), "", context);
                        }
                        if (text != null && !text.trim().isEmpty()) {
                            MethodClass.sendforwardMsg(text.trim(), mydb, target.getChatId(), preferences, target.isGroup(), context);
                        }
                    } else {
                        for (String uuid : uuids) {
                            // One lookup per message id and target. A uuid with no row is skipped.
                            Cursor c = fromGroup ? mydb.getGroupMsgDataForward(uuid) : mydb.getPrivateMsgDataForward(uuid);
                            if (c.moveToFirst()) {
                                forward(c, fromGroup, target.getChatId(), target.isGroup());
                            }
                            c.close();
                        }
                    }
                } catch (RuntimeException e) {
                    ApplicationLoader.trackException(e);
                }
            }
            // Shared files not uploaded before go up once (MethodClass.shareMap names every chat),
            // as GalleryActivity does for shared images.
            if (share && last != null) {
                for (Map.Entry<String, ChatDetails> entry : Constant.sharedMsgMultipleChat.entrySet()) {
                    ChatDetails details = entry.getValue();
                    ChatScreenActivity.startUploadImage(uploadClient(), uploadClient(), context, details.getId(), "file", details,
                            last.getChatId(), "", true, last.isGroup(), "", "", "");
                }
                Constant.sharedMsgMultipleChat.clear();
            }
            // The number of ticked chats, not the number of messages sent.
            return targets.size();
        }

        @Override
        protected void onPostExecute(Integer count) {
            // Runs on the UI thread after the sends, then leaves the pick mode and reloads the
            // list.
            Toast.makeText(MainScreenActivity.this, getString(R.string.shareTo) + " " + count + " " + getString(R.string.chats), Toast.LENGTH_SHORT).show();
            clearPicking();
            refreshList();
        }
    }

    /**
     * A new client each call, with 120-second timeouts and a pool that keeps one idle connection
     * for 120 seconds.
     */
    private static OkHttpClient uploadClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(1, 120, TimeUnit.SECONDS))
                .build();
    }

    /**
     * Sends one stored message (a row of getGroupMsgDataForward / getPrivateMsgDataForward, its
     * upload_file columns joined) to a chat with the MethodClass helper of its kind. A file whose
     * key has expired is uploaded again (editType / send 1).
     */
    private void forward(Cursor c, boolean fromGroup, String chatId, boolean toGroup) {
        // The prefix picks the column names, for example "grpmsgtext" for a group message and
        // "msgtext" for a private one.
        String p = fromGroup ? "grpmsg" : "msg";
        String msgText = text(c, p + "text");
        String lat = text(c, p + "lat");
        String lng = text(c, p + "long");
        int fileId = number(c, "id");
        String key = text(c, "file_key");
        String name = text(c, "file_name");
        String size = text(c, "file_size");
        String md = text(c, "file_md");
        String path = text(c, "file_path");
        String avatar = text(c, "file_avatar");
        String tempMd = text(c, "temp_md");
        String expires = text(c, "expires_in");
        // The user's own uid from the preferences, or "" when it is not set.
        String uid = preferences.getString("uid", "");
        // The cast column chooses the helper, and any unknown cast is sent as text.
        switch (text(c, p + "cast")) {
            case "imageMsg":
                MethodClass.sendImage(fileId, key, name, size, md, path, expires, 1, uid, avatar, mydb, this, chatId, toGroup, preferences);
                break;
            case "videoMsg":
                MethodClass.sendVideo(fileId, key, name, size, md, avatar, expires, 1, uid, mydb, chatId, toGroup, preferences, this);
                break;
            case "fileMsg":
                MethodClass.sendFile(fileId, key, name, size, md, path, expires, 1, uid, mydb, chatId, preferences, toGroup, this);
                break;
            case "audioMsg":
                MethodClass.sendAudio(text(c, "fileText"), fileId, key, name, size, md, expires, 1, uid, mydb, chatId, toGroup, preferences, this);
                break;
            case "stickerMsg":
                MethodClass.sendSticker(path, name, avatar, preferences, mydb, chatId, toGroup, this);
                break;
            case "eventMsg":
                MethodClass.sendEvent(path, tempMd, msgText, text(c, "event_desc"), text(c, "event_address"), text(c, "event_date"),
                        text(c, "event_time"), avatar, lng, lat, text(c, "event_date"), preferences, mydb, chatId, this, toGroup);
                break;
            case "locationMsg":
                MethodClass.sendLocation(tempMd, lat + "," + lng, avatar, lat, lng, path, preferences, toGroup, mydb, chatId, this);
                break;
            case "contactMsg":
                // The contact's phones and emails are stored under the message's uuid.
                MethodClass.sendContact(preferences, mydb, chatId, toGroup, this, text(c, "uuid_local"), msgText, text(c, "event_address"));
                break;
            default:
                // Text, link, handle link and emoji messages.
                if (!msgText.isEmpty()) {
                    MethodClass.sendforwardMsg(msgText, mydb, chatId, preferences, toGroup, this);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is only closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        // Back leaves the pick mode only at the list itself, before the normal back handling.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && (Constant.forwordMsg || isShare)) {
            clearPicking();
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // FeedFragment asked for the location: it loads the feed with or without it.
        if ((requestCode & 0xffff) == REQUEST_CODE_ASK_LOCATION) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
            if (fragment instanceof FeedFragment) {
                ((FeedFragment) fragment).refreshPermission();
            }
        }
    }

    // ---- ServiceCallbacksForMain: called on the service's threads; the list is redrawn on the UI thread.

    @Override
    public void refreshMsg() {
        // The callbacks below ignore their arguments and redraw the whole list.
        runOnUiThread(refreshRunnable);
    }

    @Override
    public void loadListViewOfMain() {
        runOnUiThread(refreshRunnable);
    }

    @Override
    public void refreshViewed(Integer messageId) {
        runOnUiThread(refreshRunnable);
    }

    @Override
    public void refreshDelivery(Integer deliveryMessageId) {
        runOnUiThread(refreshRunnable);
    }

    /** callerId is the workspace id of the chat; msgText the name of who types in a group. */
    @Override
    public void refreshTyping(Integer callerId, String msgText, boolean bTyping) {
        // The row object is changed on the calling thread before the redraw is posted. The status
        // is the typing text alone, or the group member's name, a space and the text.
        WorkspaceMsg ws = callerId == null ? null : Constant.workspaceMsgMap.get(callerId);
        if (ws != null) {
            String typing = getString(R.string.main_typing);
            ws.setIsTyping(bTyping);
            ws.setTypeStatus(msgText == null || msgText.isEmpty() ? typing : msgText + " " + typing);
        }
        runOnUiThread(refreshRunnable);
    }

    @Override
    public void refreshRow(WorkspaceMsg lastMessage) {
        runOnUiThread(refreshRunnable);
    }

    @Override
    public void sortRow(WorkspaceMsg lastMessage) {
        runOnUiThread(refreshRunnable);
    }

    @Override
    public void refreshMessageId(Integer messageId) {
        runOnUiThread(refreshRunnable);
    }

    @Override
    public void refreshLogoIcon() {
        runOnUiThread(refreshRunnable);
    }

    @Override
    public void refreshConnection(final boolean isConnected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null subtitle removes the connecting text.
                toolbar.setSubtitle(isConnected ? null : getString(R.string.main_connecting));
            }
        });
    }

    /** The app went to the background: the hidden chats are locked again. */
    @Override
    public void refreshHideChat() {
        // Both flags are set before the redraw so refreshList rebuilds the map without the hidden
        // rows.
        Constant.lockedFlag = true;
        Constant.wsMsgEntryFlag = true;
        runOnUiThread(refreshRunnable);
    }

    @Override
    public void refreshunReadMsg(Integer unReadInCounter, String chatNumber) {
        // The counts are not used here, and the list is redrawn.
        runOnUiThread(refreshRunnable);
    }
}
