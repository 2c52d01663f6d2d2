/*
 * Shows the members of one group or feed chat, chosen by the "chatId" intent extra, and opens a
 * user's detail screen when a row is tapped. onCreate reads the extras, may reload the shared
 * contact and group maps, and builds a set of common member uids; then it lists members from the
 * local member table or from the server's members endpoint. Which source was used is recorded in
 * isApi, and the click listener reads rows from the cursor or from the names list to match. While
 * resumed, the activity binds to the message service and registers itself so the service can ask
 * for a member refresh or a return to the main screen.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import Interfaces.ServiceForMemberGroup;

import adapters.AdapterMembers;
import adapters.CustomAdapterForMEMBER;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import contact.ContactLoader;
import contact.ContactsLoaderDB;
import contact.Email;
import contact.UidDataClass;
import contact.UserDetails;

import datastore.FetchName;

import extra.GroupMessageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.Constant;

/**
 * Handles the three ServiceForMemberGroup callbacks. The bound service can call them from any
 * thread, so both non-empty callbacks hop onto the UI thread before touching views or starting
 * activities.
 */
public class MemberDetailActivity extends AppCompatActivity implements ServiceForMemberGroup{

    /**
     * Static handle to an instance. getInstance fills it and onDestroy sets it back to null.
     */
    public static MemberDetailActivity memberDetailActivity;

    private ListView lv_member;

    /**
     * Open cursor over local member rows for chatId. It also backs the adapter set in
     * calllistdatashow_method_member, so it stays open until it is replaced or the activity is
     * destroyed.
     */
    private Cursor getDataGroup_member;
    private AdapterMembers adapterMembers;
    private RelativeLayout rl_noMembers;
    private DBHelper mydb;
    private TextView textMsg;
    /**
     * Uids of the group's admins, taken from groupMsgMap in onCreate. It stays null when chatId is
     * not in that map, and callAllDetailsGroupInfo reads it only inside the branch where the key
     * is present.
     */
    private Set<String> adminSet;

    private boolean bound = false;
    private String chatId = "";
    private boolean isCommonMembers=false;
    private boolean isFeed=false;
    private SharedPreferences preferences;
    private boolean handleBool=false;
    /**
     * Uids that the click handlers and the server parse treat as common members. When it is empty,
     * the server parse keeps every member.
     */
    private Set<String> commonUidSet= new HashSet<>();
    /**
     * Set to true just before the server fetch starts. After that, item clicks index into names
     * instead of reading a cursor row.
     */
    private boolean isApi=false;
    private EtherReceiveMsgServiceClass etherReceiveMsgServiceClass;
    private ProgressBar progressBar;
    /**
     * Members parsed from the server response. The background task clears and refills it, then the
     * post-execute step hands it to AdapterMembers.
     */
    private List<FetchName> names;

    /**
     * Chooses the member source. Groups in groupMsgMap read members from the local table, except
     * non-admin feeds. Non-admin feeds, and feeds missing from the map, fetch members from the
     * server. A non-feed chat missing from the map changes no view. The network fetch runs only
     * when fetchFromServer is true, so a refresh with false never starts a request.
     */
    private void callAllDetailsGroupInfo(boolean fetchFromServer)
    {
        if(GroupMessageLoader.groupMsgMap.containsKey(chatId))
        {
            // Checks whether the signed-in user's stored uid is in adminSet. A missing preference
            // is read as an empty string.
            boolean isAdmin = adminSet.contains(preferences.getString("uid", ""));

            // The empty-state text depends on handleBool, whatever source is used later.
            textMsg.setText(handleBool ? getString(R.string.noMemberHandle) : getString(R.string.noMembers));
            if(!isFeed)
            {
                // Each call closes and replaces the member cursor. onDestroy closes the cursor
                // held last.
                if (getDataGroup_member != null)
                    getDataGroup_member.close();
                getDataGroup_member = mydb.getGroupMemberGID(chatId,"EtherGrpMember");
                if (getDataGroup_member.getCount() > 0)
                {
                    calllistdatashow_method_member();
                    rl_noMembers.setVisibility(View.GONE);
                    lv_member.setVisibility(View.VISIBLE);
                }
                else
                {
                    rl_noMembers.setVisibility(View.VISIBLE);
                    lv_member.setVisibility(View.GONE);
                }

            }
            else
            {
                if (isAdmin)
                {
                    if (getDataGroup_member != null)
                        getDataGroup_member.close();
                    getDataGroup_member = mydb.getGroupMemberGID(chatId,"EtherGrpMember");
                    if (getDataGroup_member.getCount() > 0)
                    {
                        calllistdatashow_method_member();
                        rl_noMembers.setVisibility(View.GONE);
                        lv_member.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        rl_noMembers.setVisibility(View.VISIBLE);
                        lv_member.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (fetchFromServer) {

                        isApi = true;
                        // The URL is the application link with "store/<chatId>/members" appended.
                        // For example, chatId "g7" gives getLink() + "store/g7/members".
                        new GetMembersApi().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "store/" + chatId + "/members"});
                    }
                }
            }

        }
        else
        {
            if (isFeed) {
                if (fetchFromServer)
                {
                    isApi = true;
                    new GetMembersApi().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "store/" + chatId + "/members"});
                }
            }
        }

    }

    /**
     * Sets a CustomAdapterForMEMBER over the current cursor, passing the handle flag, admin set
     * and common uid set for each row. With an empty cursor, it leaves the previous adapter in
     * place.
     */
    private void calllistdatashow_method_member()
    {
        if (getDataGroup_member.getCount() > 0)
        {
            CustomAdapterForMEMBER memberAdapter = new CustomAdapterForMEMBER(this, getDataGroup_member,handleBool,adminSet,commonUidSet);
            lv_member.setAdapter(memberAdapter);
        }
    }

    /**
     * Raw AsyncTask. The URL is passed as the only parameter, the parse fills the outer names
     * list, and the task result itself carries no data.
     */
    private class GetMembersApi extends AsyncTask
    {

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchMembers((String[]) objects);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String fetchMembers(String... params)
        {
            // doInBackground runs on a worker thread, so the spinner has to be shown by posting to
            // the UI thread. showMembers hides it again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility( View.VISIBLE);
                }
            });
            try
            {
                // Builds a new client on each fetch, with two-minute connect, write and read
                // timeouts, so a stalled server can hold the spinner that long.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(2, TimeUnit.MINUTES)
                        .writeTimeout(2,TimeUnit.MINUTES)
                        .readTimeout(2,TimeUnit.MINUTES)
                        .build();

                // The server is sent the stored appId and uid as headers. Both default to an empty
                // string when they are not saved.
                Request request = new Request.Builder()
                        .url(params[0])
                        .addHeader("Content-Type", "application/json")
                        .addHeader("appId", preferences.getString("appId", ""))
                        .addHeader("uid", preferences.getString("uid", ""))
                        .get()
                        .build();

                Response responses = null;
                responses = client.newCall(request).execute();

                if (responses != null)
                {
                    // The body is parsed only for status 200. With any other code, names keeps its
                    // previous contents, and showMembers still shows them.
                    if(responses.code()==200) {
                        String jsonData = responses.body().string();
                        // The body must be a JSON array of arrays, each inner array holding
                        // objects with "name" and "uid". Any other shape throws and ends up in the
                        // catch below.
                        JSONArray jArray = new JSONArray(jsonData);

                        // Cleared just before parsing, so a second fetch replaces the list instead
                        // of adding to it.
                        names.clear();

                        for (int i = 0; i < jArray.length(); i++)
                        {
                            JSONArray nestedArray = jArray.getJSONArray(i);
                            for (int j = 0; j < nestedArray.length(); j++)
                            {
                                JSONObject object = nestedArray.getJSONObject(j);
                                String name = object.getString("name");
                                String uid = object.getString("uid");

                                // with a set of common members, only those members are listed
                                if(commonUidSet!=null && commonUidSet.size()>0 && uid!=null && !uid.isEmpty())
                                {
                                    if (commonUidSet.contains(uid))
                                    {
                                        FetchName fetchName = new FetchName(name, uid);
                                        names.add(fetchName);
                                    }
                                    else
                                    {
                                        continue;
                                    }
                                }
                                else
                                {
                                    FetchName fetchName = new FetchName(name, uid);
                                    names.add(fetchName);
                                    continue;
                                }

                            }
                        }
                    }

                }

                // Closes the response after a successful parse, releasing its connection. An
                // exception skips this step and goes straight to the catch.
                if(responses!=null)
                responses.close();

            }

            catch (Exception e)
            {
                ApplicationLoader.trackException(e);
            }
            // Always returns null, so onPostExecute gets null and showMembers ignores its
            // argument.
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Object o) {
            showMembers((String) o);
        }

        protected void showMembers(String s)
        {
            // A fresh adapter is built over names on each completion, and it replaces whatever
            // adapter the list had before.
            adapterMembers = new AdapterMembers(MemberDetailActivity.this,names,handleBool);
            lv_member.setAdapter(adapterMembers);
            progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Lazily creates the static instance under a class lock, with a second null check inside the
     * lock. It returns the field even when onCreate has not run on that object.
     */
    public static MemberDetailActivity getInstance()
    {
        if (memberDetailActivity == null) {
            synchronized (MemberDetailActivity.class) {
                if (memberDetailActivity == null) {
                    memberDetailActivity = new MemberDetailActivity();
                }
            }
        }
        return memberDetailActivity;
    }

    @Override
    public void refreshMemberDetails() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callAllDetailsGroupInfo(false);
            }
        });

    }

    @Override
    public void refreshMemberImage() {

    }

    @Override
    public void goHomeScreen() {
        // Clears the task back to MainScreenActivity, closes this screen, and also closes the open
        // chat screen if ChatScreenActivity has an instance.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent=new Intent(MemberDetailActivity.this, MainScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                MemberDetailActivity.this.finish();

                if(ChatScreenActivity.chatInstance!=null)
                {
                    ChatScreenActivity.chatInstance.finish();
                }
            }
        });

    }

    /**
     * On connect, stores the service and registers this activity for member callbacks. onStop
     * reverses both steps.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            EtherReceiveMsgServiceClass.LocalBinder binder = (EtherReceiveMsgServiceClass.LocalBinder) service;
            etherReceiveMsgServiceClass = binder.getService();
            bound = true;
            etherReceiveMsgServiceClass.setCallBackForMemberDetails(MemberDetailActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            etherReceiveMsgServiceClass = null;
            bound = false;
        }
    };

    /**
     * Binds through the application context, so onStop must unbind through the same context. A new
     * bind happens on each onResume.
     */
    private void doBindService() {

        Intent intent = new Intent(getApplicationContext(), EtherReceiveMsgServiceClass.class);
        getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onBackPressed() {
        try{

            // Stops the adapter's queue executor at once, interrupting running tasks, if a
            // server-backed adapter exists and is still running.
            if (adapterMembers != null && !adapterMembers.queueSenderService.isShutdown())
            {
                adapterMembers.queueSenderService.shutdownNow();
                Log.d("shutdown","shutdown");
            }

            // Records which chat is being left in the shared Constant state and clears the
            // chat-change flag before finishing. The home button does the same.
            Constant.setChatId(chatId);
            Constant.setFlagChangeChat(false);

            finish();
        }

        catch (final ActivityNotFoundException e)
        {
            ApplicationLoader.trackException(e);
            Log.i("exception32",e.getMessage());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_detail);

        // The same private preferences file supplies the user's uid and appId for the filters and
        // request headers below.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq",Context.MODE_PRIVATE);
        mydb = DBHelper.getInstance(this);
        final Toolbar toolbartransparent = (Toolbar) findViewById(R.id.toolbar_transparent);
        toolbartransparent.setNavigationIcon(R.drawable.back_btn);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // If either contact map is empty (for example, after process restart), the contact, group
        // and workspace maps are reloaded from the database. The chat-change flag is then set and
        // Constant.timeStamp is set to 1.
        if (ContactsLoaderDB.userDetailsMap.isEmpty() || ContactsLoaderDB.phoneMap.isEmpty()) {
            ContactLoader.loadFrmDB(this);
            GroupMessageLoader.loadGroupMessageMap(this);
            MainScreenActivity.reloadWorkSpaceMap(this);
            Constant.setFlagChangeChat(true);
            Constant.timeStamp=1;

        }
        // Must exist before callAllDetailsGroupInfo, because the server task and the click handler
        // both use it.
        names=new ArrayList<>();

        textMsg=(TextView)findViewById(R.id.textMsg);
        rl_noMembers=(RelativeLayout)findViewById(R.id.rl_noMembers);
        lv_member=(ListView)findViewById(R.id.list_member);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        Intent intent = getIntent();
        // chatId is read from the intent before the common-member lookup and the member fetch,
        // which both key on it.
        chatId = intent.getStringExtra("chatId");
        isCommonMembers=intent.getBooleanExtra("common",false);
        isFeed=intent.getBooleanExtra("isFeed",false);
        toolbartransparent.setTitle(isCommonMembers ? getString(R.string.commonMembers) : getString(R.string.members));

        setSupportActionBar(toolbartransparent);
        // Builds commonUidSet only when the "common" extra is set. For a feed with a cached
        // Constant.fetchFeed, it uses that feed's common members; otherwise it uses the local
        // commons query.
        if(isFeed) {
            if (Constant.fetchFeed != null) {
                if (isCommonMembers) {
                    for (int i = 0; i < Constant.fetchFeed.getCommonMembers().size(); i++) {
                        FetchName fetchName = Constant.fetchFeed.getCommonMembers().get(i);
                        commonUidSet.add(fetchName.getUid());
                    }
                }
            } else {
                if (isCommonMembers) {
                    Cursor commons = mydb.getCommonsUid(chatId);
                    if (commons.getCount() > 0) {
                        while (commons.moveToNext()) {
                            String uid = commons.getString(commons.getColumnIndex("uidserver"));
                            int userId = commons.getInt(commons.getColumnIndex("id"));
                            if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                                UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
                                // Skips users with no local contact id or a local contact id of
                                // "0". For example, "17" passes and "0" is skipped.
                                if (userDetails.getLocalContactId() == null || userDetails.getLocalContactId().isEmpty() || Integer.valueOf(userDetails.getLocalContactId()) == 0) {
                                    continue;
                                } else {
                                    // The user's own uid is never added to the common set.
                                    if (uid.compareTo(preferences.getString("uid", "")) != 0) {
                                        commonUidSet.add(uid);
                                    }
                                }
                            }
                        }
                    }

                    // Closes the commons cursor once the set is built, since only the uids are
                    // kept.
                    if (commons != null)
                        commons.close();
                }
            }
        }
        else {
            // Same cursor filter as the feed case without a cached feed: listed users with a
            // nonzero local contact id, excluding the user's own uid.
            if(isCommonMembers)
            {
                Cursor commons = mydb.getCommonsUid(chatId);
                if (commons.getCount() > 0) {
                    while (commons.moveToNext()) {
                        String uid = commons.getString(commons.getColumnIndex("uidserver"));
                        int userId = commons.getInt(commons.getColumnIndex("id"));
                        if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                            UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
                            if (userDetails.getLocalContactId() == null || userDetails.getLocalContactId().isEmpty() || Integer.valueOf(userDetails.getLocalContactId()) == 0) {
                                continue;
                            } else {
                                if (uid.compareTo(preferences.getString("uid", "")) != 0) {
                                    commonUidSet.add(uid);
                                }
                            }
                        }
                    }
                }

                if (commons != null)
                    commons.close();
            }
        }

        // Read before callAllDetailsGroupInfo, because that method passes it to both adapters and
        // uses it to pick the empty-state text.
        handleBool = intent.getBooleanExtra("handle", false);

        if(GroupMessageLoader.groupMsgMap.containsKey(chatId))
        {
            // Admin uids come from the group entry. Without an entry, adminSet stays null and only
            // the server path can run.
            adminSet = GroupMessageLoader.groupMsgMap.get(chatId).adminUIds;
        }
        Constant.groupChatBoolean=true;
        // Passes true so the first load may contact the server. Later service refreshes pass
        // false.
        callAllDetailsGroupInfo(true);


        lv_member.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long rowId)
            {
                // When the list is server-backed, the tapped row is names at the same position.
                // Without handleBool, taps do nothing.
                if(isApi)
                {
                    FetchName fetchName=names.get(position);
                    if(handleBool) {
                     String uid = fetchName.getUid();
                        if(uid!=null && !uid.isEmpty())
                        {
                            if (ContactsLoaderDB.uidMap.containsKey(uid))
                            {
                                UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                                Email email = null;
                                boolean isPhone = true;
                                int contactId = 0;

                                // A phone id takes precedence. The email id is checked only when
                                // the phone id is 0, and each is used only if the matching contact
                                // map holds it.
                                if (uidDataClass.getPhoneId() != 0)
                                {
                                    String Id = String.valueOf(uidDataClass.getPhoneId());
                                    if (ContactsLoaderDB.phoneMap.containsKey(Id))
                                    {
                                        isPhone = true;
                                        contactId = uidDataClass.getPhoneId();
                                    }
                                }
                                else if (uidDataClass.getEmailId() != 0)
                                {
                                    String Id = String.valueOf(uidDataClass.getEmailId());
                                    if (ContactsLoaderDB.emailMap.containsKey(Id))
                                    {
                                        isPhone = false;
                                        email = ContactsLoaderDB.emailMap.get(Id);
                                        contactId = uidDataClass.getEmailId();
                                    }
                                }

                                String chatId = uid;
                                Intent intent = new Intent(MemberDetailActivity.this, UserDetailActivity.class);
                                // contactId stays 0 when neither map matched, and then the commId
                                // and chatModeType extras are omitted.
                                if (contactId != 0)
                                {
                                    intent.putExtra("commId",String.valueOf(contactId));
                                    intent.putExtra("chatModeType", isPhone ? "phoneTable" : "emailTable");
                                }
                                intent.putExtra("classMode", "private");
                                intent.putExtra("chatId", chatId);
                                intent.putExtra("isActive",0);
                                intent.putExtra("isDecline",0);
                                startActivity(intent);
                            }
                            else
                            {
                                String chatId = uid;
                                Intent intent = new Intent(MemberDetailActivity.this, UserDetailActivity.class);
                                intent.putExtra("commId", "");
                                intent.putExtra("chatModeType", "");
                                intent.putExtra("classMode", "private");
                                intent.putExtra("chatId", chatId);
                                intent.putExtra("name",fetchName.getName());
                                intent.putExtra("isActive",0);
                                intent.putExtra("isDecline",0);
                                startActivity(intent);

                            }

                        }

                    }
                    else
                    {
                        return;
                    }

                }
                else {
                    // With the local path, the adapter item is the cursor moved to the tapped row.
                    Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                    int id = cursor.getInt(cursor.getColumnIndex("userId"));
                    String uid = cursor.getString(cursor.getColumnIndex("useruid"));
                    // Tapping the signed-in user's own row does nothing. A row with userId 1 is
                    // also ignored.
                    if (uid.compareTo(preferences.getString("uid", "")) == 0) {
                        return;
                    }
                    if (id == 1)
                        return;
                    if (!handleBool) {

                        // Without handleBool, only rows with a nonzero userId open the group-mode
                        // detail screen, using the row's table tag as chat mode.
                        if (id != 0) {

                            String chatMode = cursor.getString(cursor.getColumnIndex("tabletag"));
                            String uuid = cursor.getString(cursor.getColumnIndex("useruid"));
                            String chatId = uuid;
                            Intent intent = new Intent(MemberDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra("commId", String.valueOf(id));
                            intent.putExtra("chatModeType", chatMode);
                            intent.putExtra("classMode", "group");
                            intent.putExtra("chatId", chatId);
                            startActivity(intent);

                        }
                    }
                    else {
                        // With handleBool, it resolves the uid through uidMap using the same
                        // phone-then-email rule as the server path. Uids not in uidMap open
                        // nothing here.
                        if (uid != null && !uid.isEmpty()) {

                            if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                                UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                                Email email = null;
                                boolean isPhone = true;
                                int contactId = 0;

                                if (uidDataClass.getPhoneId() != 0) {
                                    String Id = String.valueOf(uidDataClass.getPhoneId());
                                    if (ContactsLoaderDB.phoneMap.containsKey(Id)) {
                                        isPhone = true;
                                        contactId = uidDataClass.getPhoneId();
                                    }
                                } else if (uidDataClass.getEmailId() != 0) {
                                    String Id = String.valueOf(uidDataClass.getEmailId());
                                    if (ContactsLoaderDB.emailMap.containsKey(Id)) {
                                        isPhone = false;
                                        email = ContactsLoaderDB.emailMap.get(Id);
                                        contactId = uidDataClass.getEmailId();
                                    }
                                }

                                String chatId = uid;
                                Intent intent = new Intent(MemberDetailActivity.this, UserDetailActivity.class);
                                if (contactId != 0) {
                                    intent.putExtra("commId", String.valueOf(contactId));
                                    intent.putExtra("chatModeType", isPhone ? "phoneTable" : "emailTable");
                                }
                                intent.putExtra("classMode", "private");
                                intent.putExtra("chatId", chatId);
                                intent.putExtra("isActive",0);
                                intent.putExtra("isDecline",0);
                                startActivity(intent);
                            }
                        } else {
                            return;
                        }

                    }


                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        try
        {
            switch (id) {
                // The toolbar back arrow runs the same teardown as onBackPressed and consumes the
                // event.
                case android.R.id.home:
                    if (adapterMembers != null && !adapterMembers.queueSenderService.isShutdown())
                    {
                        adapterMembers.queueSenderService.shutdownNow();
                        Log.d("shutdown", "shutdown");
                    }

                    Constant.setChatId(chatId);
                    Constant.setFlagChangeChat(false);

                    finish();
                    return true;
            }
        }
        catch (final ActivityNotFoundException e)
        {
            ApplicationLoader.trackException(e);
            Log.i("exception33",e.getMessage());
            return true;
        }
        // Every other menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding on each resume re-registers the callback that onStop removed.
        doBindService();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // bound is true only after onServiceConnected, so the unbind and the callback removal run
        // only for a live connection.
        if (bound)
        {
            getApplicationContext().unbindService(serviceConnection);
            etherReceiveMsgServiceClass.setCallBackForMemberDetails(null);
            bound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the member cursor last held by callAllDetailsGroupInfo.
        if(getDataGroup_member!=null)
            getDataGroup_member.close();

        // Clears the static handle so getInstance stops returning the destroyed activity.
        memberDetailActivity=null;
    }
}
