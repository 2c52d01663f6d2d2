/*
 * Shows the pending join requests for one group chat and lets the user confirm or decline the ones
 * they select. loadData reads the request rows for the chatId from the intent. It resolves a
 * display name, colour and avatar for each row from the static ContactsLoaderDB maps and fills the
 * list the adapter shows. The selection lives in the shared static AndroidUtilities.selectedUids,
 * so every entry and exit clears it. Confirm and decline run on AsyncTask threads: they POST the
 * selected uids with OkHttp and, on HTTP 200, update the local database and in-memory caches
 * before opening ChatScreenActivity. Binding to EtherReceiveMsgServiceClass between onResume and
 * onStop registers this activity as the callback, so refreshJoinRequest can rebuild the list.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import Interfaces.ServiceCallbackJoinRequest;

import adapters.JoinRequestAdapter;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import contact.ContactLoader;
import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.Photo;
import contact.UidDataClass;
import contact.UserDetails;

import datastore.FetchJoinRequest;

import enums.ContactColor;

import extra.Foreground;
import extra.GroupInfo;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.AndroidUtilities;
import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;

/**
 * Implements ServiceCallbackJoinRequest so the bound message service can call refreshJoinRequest
 * while this screen is between onResume and onStop.
 */
public class JoinRequestActivity extends AppCompatActivity implements ServiceCallbackJoinRequest{
    private ProgressDialog pDialog;
    private SharedPreferences preferences;
    private DBHelper mydb;
    private ArrayList<FetchJoinRequest> fetchJoinRequestArrayList;
    private JoinRequestAdapter joinRequestAdapter;
    private ListView listview;
    /**
     * Group id from the "chatId" extra, used for every join-request query and in both endpoint
     * URLs; it is null when the extra is absent, a case onBackPressed tests for.
     */
    private String chatId = "";
    private EtherReceiveMsgServiceClass etherReceiveMsgServiceClass;
    /**
     * True only between onServiceConnected and onStop or a disconnect, whereas bindRequested is
     * set as soon as bindService is called; onStop needs both because a bind can be requested
     * without the connection ever arriving.
     */
    private boolean bound = false;
    private boolean bindRequested = false;
    /**
     * From the "isHandle" extra; decides whether leaving this screen opens the chat screen and
     * whether a confirm writes a start-conversation text into the workspace entry.
     */
    private boolean isHandle = false;
    private RelativeLayout rl_bottom;
    private TextView tv_select_count;
    private CheckBox check;
    /**
     * Assigned only inside getInstance, never in onCreate, so it does not refer to the activity
     * the system is showing.
     */
    private static JoinRequestActivity joinRequestActivity;
    /**
     * Builds a fresh adapter over the same list object each time and replaces the old one, so
     * callers must refill fetchJoinRequestArrayList before calling it.
     */
    private void calllistdatashow_method() {
        joinRequestAdapter = new JoinRequestAdapter(this, R.layout.item_join_request_list, fetchJoinRequestArrayList);
        listview.setAdapter(joinRequestAdapter);
    }
    /**
     * The cast to LocalBinder requires the service to return its in-process binder; once
     * connected, the service is handed this activity as its join-request callback.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            etherReceiveMsgServiceClass = ((EtherReceiveMsgServiceClass.LocalBinder) binder).getService();
            bound = true;
            etherReceiveMsgServiceClass.setServiceCallbackJoinRequest(JoinRequestActivity.this);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the reference means onStop will not try to clear the callback on a service
            // whose process has gone.
            etherReceiveMsgServiceClass = null;
            bound = false;
        }
    };
    /**
     * Binds through the application context, so onStop must unbind through that same context;
     * BIND_AUTO_CREATE starts the service if it is not already running.
     */
    private void doBindService() {
        Intent service = new Intent(getApplicationContext(), EtherReceiveMsgServiceClass.class);
        getApplicationContext().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        bindRequested = true;
    }
    /**
     * Double-checked locking creates the object with a plain constructor call on first use and
     * returns that same object afterwards.
     */
    public static JoinRequestActivity getInstance() {
        if (joinRequestActivity == null)
            synchronized (JoinRequestActivity.class) {
                if (joinRequestActivity == null)
                    joinRequestActivity = new JoinRequestActivity();
            }
        return joinRequestActivity;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.activity_joinrequest);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.topbar_icon);
        setSupportActionBar(toolbar);
        mydb = DBHelper.getInstance(this);
        // On API 21 and above the layout flags let content draw behind the status bar; the back
        // icon and title are set only on those versions.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            toolbar.setNavigationIcon(R.drawable.back_btn);
            toolbar.setTitle(getString(R.string.joinRequest));
        }
        // The same preference file supplies the app-lock flag below and the appId/uid headers sent
        // with both requests.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // selectedUids is static and may still hold uids from an earlier screen, so it is emptied
        // before any row can be selected.
        AndroidUtilities.selectedUids.clear();
        // If either contact cache is empty, the contact, group and workspace maps are reloaded
        // first, because loadData resolves every name from them.
        if (ContactsLoaderDB.userDetailsMap.isEmpty() || ContactsLoaderDB.phoneMap.isEmpty()) {
            ContactLoader.loadFrmDB(JoinRequestActivity.this);
            GroupMessageLoader.loadGroupMessageMap(JoinRequestActivity.this);
            MainScreenActivity.reloadWorkSpaceMap(JoinRequestActivity.this);
        }
        fetchJoinRequestArrayList = new ArrayList<>();
        Intent getintent = getIntent();
        chatId = getintent.getStringExtra("chatId");
        // Stores the chatId as the temp id that onBackPressed and the decline path later compare
        // against chatId.
        Constant.setTempId(chatId);
        isHandle = getintent.getBooleanExtra("isHandle", false);
        boolean notiCome = getintent.getBooleanExtra("notiCome", false);
        // Opened from a notification while the app is not in the foreground, with app lock enabled
        // and AppAuthentication.isLockAppear true, the authentication screen is started on top of
        // this one.
        if(notiCome) {
            if (Constant.ForeGround == false) {
                Boolean appLockProperty = preferences.getBoolean("applock_enabled", false);
                if (appLockProperty == true) {
                    if(AppAuthentication.isLockAppear) {
                        Intent intent = new Intent(JoinRequestActivity.this, AppAuthentication.class);
                        intent.putExtra("comeFrom", "Main");
                        startActivity(intent);
                    }
                }
            }
        }
        listview = (ListView) findViewById(R.id.list);
        Button btn_decline = (Button) findViewById(R.id.btn_decline);
        Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        tv_select_count = (TextView) findViewById(R.id.tv_select_count);
        check = (CheckBox) findViewById(R.id.check);
        // Select-all: checking it adds every listed uid and unchecking clears the whole selection.
        // With an empty list, checking adds nothing, refreshCount(0) unchecks the box, and this
        // listener runs once more with false, clearing an already empty set.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                if (ischecked) {
                    for (int i = 0; i < fetchJoinRequestArrayList.size(); i++) {
                        FetchJoinRequest fetchJoinRequest = fetchJoinRequestArrayList.get(i);
                        AndroidUtilities.selectedUids.add(fetchJoinRequest.getUserUid());
                    }
                } else {
                    AndroidUtilities.selectedUids.clear();
                }
                refreshCount(AndroidUtilities.selectedUids.size());
                // The adapter is null only before onCreate reaches calllistdatashow_method; the
                // refresh lets rows redraw their check state.
                if (joinRequestAdapter != null)
                    joinRequestAdapter.notifyDataSetChanged();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the connectivity check and a non-empty selection are required before a
                // request starts. For chatId "42" the URL is the base link followed by
                // "handle/42/confirm".
                if (ConnectionDetector.isOnline(JoinRequestActivity.this)) {
                    if (AndroidUtilities.selectedUids.size() > 0)
                        new ConfirmInviteHandle().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "handle/" + chatId + "/confirm"});
                    else
                        CompressedCode.popup(JoinRequestActivity.this, getString(R.string.pleaseSelectAtlestOne));
                } else {
                    CompressedCode.popup(JoinRequestActivity.this, getString(R.string.no_internet));
                }
            }
        });
        btn_decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors confirm, but posts to the ".../deny" endpoint through DenyInviteGroup.
                if (ConnectionDetector.isOnline(JoinRequestActivity.this)) {
                    if (AndroidUtilities.selectedUids.size() > 0)
                        new DenyInviteGroup().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "handle/" + chatId + "/deny"});
                    else
                        CompressedCode.popup(JoinRequestActivity.this, getString(R.string.pleaseSelectAtlestOne));
                } else {
                    CompressedCode.popup(JoinRequestActivity.this, getString(R.string.no_internet));
                }
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FetchJoinRequest fetchJoinRequest = fetchJoinRequestArrayList.get(position);
                JoinRequestAdapter.ViewHolder holder = (JoinRequestAdapter.ViewHolder) view.getTag();
                if (holder.getCheck().isChecked()) {
                    holder.getCheck().setChecked(false);
                    AndroidUtilities.selectedUids.remove(fetchJoinRequest.getUserUid());
                } else {
                    AndroidUtilities.selectedUids.add(fetchJoinRequest.getUserUid());
                    holder.getCheck().setChecked(true);
                }
                refreshCount(AndroidUtilities.selectedUids.size());
            }
        });
        // Order matters: the list must be filled before the adapter is created, and the selection
        // was cleared above, so refreshCount(0) hides the bottom bar at first.
        loadData();
        refreshCount(AndroidUtilities.selectedUids.size());
        calllistdatashow_method();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Toolbar back arrow. With isHandle set it always switches the global chat state to
            // this chatId and, unlike onBackPressed, also passes the handle type to the chat
            // screen.
            case android.R.id.home:
                AndroidUtilities.selectedUids.clear();
                if (isHandle) {
                    Constant.groupChatBoolean = true;
                    ApplicationLoader.editSharedBoolen("isGroup", true);
                    Constant.setChatId(chatId);
                    Constant.setFlagChangeChat(true);
                    Constant.timeStamp = 1;
                    Intent chatScreen = new Intent(JoinRequestActivity.this, ChatScreenActivity.class);
                    // CLEAR_TOP together with REORDER_TO_FRONT brings an existing chat screen
                    // forward instead of stacking a new one when it is already in the task.
                    chatScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    chatScreen.putExtra("isShare", false);
                    // The chat extras are added only when the group is cached in groupMsgMap;
                    // otherwise the chat screen opens with just "isShare".
                    if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                        GroupInfo grouInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                        chatScreen.putExtra("type", "EtherHandler");
                        chatScreen.putExtra("isActive", grouInfo.getIsActive());
                        chatScreen.putExtra("isDecline", grouInfo.getIsDeleted());
                        chatScreen.putExtra("handleType", grouInfo.getHandleType());
                        chatScreen.putExtra("chatId", chatId);
                    }
                    startActivity(chatScreen);
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Appends one FetchJoinRequest per join-request row of chatId and does not clear the list
     * first. If there are no rows it shows a popup and leaves the list untouched.
     */
    private void loadData(){
        Cursor cursor = mydb.getJoinRequestByGID(chatId);
        if(cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
               String uid = cursor.getString(cursor.getColumnIndex("jr_uid"));
               String first_name = cursor.getString(cursor.getColumnIndex("jr_firstname"));
               String last_name = cursor.getString(cursor.getColumnIndex("jr_lastname"));
               String name = "";
               String colorCode="";
                Photo photo = null;
                // The avatar comes from imageMap no matter how the name is resolved; a photo
                // without a bitmap leaves bitmap_Img null.
                if(ContactsLoaderDB.imageMap.containsKey(uid))
                {
                    photo = ContactsLoaderDB.imageMap.get(uid);
                }
               // Name lookup order: a phone id leads through phoneMap to UserDetails, else an
               // email id leads through emailMap, else the names stored on the uid entry with
               // colour index 4.
               if(ContactsLoaderDB.uidMap.containsKey(uid))
               {
                   UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                   if(uidDataClass.getPhoneId()!=0)
                   {
                       // phoneMap and emailMap are keyed by the id as a string, while
                       // userDetailsMap is looked up by the int user id taken from the phone or
                       // email entry.
                       if(ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId())))
                       {
                           Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                           int userId = phone.getUserId();
                           UserDetails userdetails = ContactsLoaderDB.userDetailsMap.get(userId);
                           colorCode = userdetails.getColorCode();
                           // A non-empty display name wins; otherwise, for example, first name
                           // "Ann" and last name "Lee" give "Ann Lee".
                           if(userdetails.getDisplayName()!=null && !userdetails.getDisplayName().isEmpty())
                           {
                                name = userdetails.getDisplayName();
                           }else{
                               name = phone.getFirstName()+" "+phone.getLastName();
                           }
                       }
                   }else if(uidDataClass.getEmailId()!=0)
                   {
                     if(ContactsLoaderDB.emailMap.containsKey(String.valueOf(uidDataClass.getEmailId())))
                       {
                           Email email = ContactsLoaderDB.emailMap.get(String.valueOf(uidDataClass.getEmailId()));
                           int userId = email.getUserId();
                           UserDetails userdetails = ContactsLoaderDB.userDetailsMap.get(userId);
                           colorCode = userdetails.getColorCode();
                           if(userdetails.getDisplayName()!=null && !userdetails.getDisplayName().isEmpty())
                           {
                                name = userdetails.getDisplayName();
                           }else{
                               name = email.getFirstName()+" "+email.getLastName();
                           }
                       }

                   }else{
                       colorCode = ContactColor.values()[4].toString();
                       name = uidDataClass.getFirstName()+" "+uidDataClass.getLastName();
                   }
               }
               // Name is still empty when the uid is unknown, when its phone or email id has no
               // map entry, or when the display name is blank and the contact names were empty.
               // The row's own jr_firstname/jr_lastname then apply, and the colour is reset to
               // index 4 even if a contact colour was found.
               if(name==null  || name.isEmpty())
               {
                   colorCode = ContactColor.values()[4].toString();
                   name = first_name+" "+last_name;
               }
                Bitmap bitmap_Img=null;
               if(photo!=null)
               {
                   if (photo.getAvatarBitMap() != null) {
                       bitmap_Img = photo.getAvatarBitMap();
                   }
               }
                FetchJoinRequest fetchJoinRequest = new FetchJoinRequest(uid,name,"",bitmap_Img,colorCode);
                fetchJoinRequestArrayList.add(fetchJoinRequest);
            }

        }else{
            CompressedCode.popup(this,getString(R.string.noInviteesToJoin));
        }
        cursor.close();
    }

    /**
     * Raw AsyncTask: executeOnExecutor receives the String[] itself as its varargs array, so the
     * cast in doInBackground succeeds and element 0 is the URL.
     */
    private class ConfirmInviteHandle extends AsyncTask {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String sendConfirmRequest(String... uri) {
            return postConfirmRequest(uri[0]);
        }

        @Override
        protected void onPreExecute() {
            // Devices on API 19 and below get the default dialog style; newer ones get
            // MyAppDialog.
            if (Build.VERSION.SDK_INT <= 19)
                pDialog = new ProgressDialog(JoinRequestActivity.this);
            else
                pDialog = new ProgressDialog(JoinRequestActivity.this, R.style.MyAppDialog);
            pDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot start a second request while this one runs; both
            // tasks share the single pDialog field.
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }

        /**
         * The result string is ignored. Any exception from dismissing is swallowed, so
         * onPostExecute cannot crash when the success path has already started finishing the
         * activity.
         */
        protected void dismissProgressDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected Object doInBackground(Object[] objects) {
            // Runs on the thread pool because postConfirmRequest makes a blocking network call.
            return sendConfirmRequest((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            dismissProgressDialog((String) result);
        }
    }

    /**
     * Same progress-dialog lifecycle as ConfirmInviteHandle, but the background work is
     * postDenyRequest.
     */
    private class DenyInviteGroup extends AsyncTask {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String sendDenyRequest(String... uri) {
            return postDenyRequest(uri[0]);
        }

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= 19)
                pDialog = new ProgressDialog(JoinRequestActivity.this);
            else
                pDialog = new ProgressDialog(JoinRequestActivity.this, R.style.MyAppDialog);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }

        protected void dismissProgressDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected Object doInBackground(Object[] params) {
            return sendDenyRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            dismissProgressDialog((String) result);

        }
    }

    /**
     * Runs on a background thread. It posts {"uid":[...]} built from a snapshot of selectedUids,
     * e.g. uids "u1" and "u2" give {"uid":["u1","u2"]}, with appId and uid headers taken from
     * preferences. On a 200 response it records each uid as a member, then deletes their join
     * requests and opens the chat screen. It returns the response body, or "" on a non-200
     * response or an exception thrown before the body is read.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postConfirmRequest(String url) {
        String result = "";
        try {
            String[] selectedUidArray = new String[AndroidUtilities.selectedUids.size()];
            AndroidUtilities.selectedUids.toArray(selectedUidArray);
            JSONArray uidJsonArray = new JSONArray(Arrays.asList(selectedUidArray));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uidJsonArray);
            String json = jsonObject.toString();


            // A new client per request, with 120-second connect, write and read timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();


            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body)
                    .build();
            // execute() blocks until the server answers or a timeout fires, which is why this runs
            // inside the AsyncTask.
            Response response = client.newCall(request).execute();
            if (response != null) {
                // Any other status leaves the database, caches and selection unchanged and keeps
                // this screen open once the dialog closes.
                if (response.code() == 200) {//success
                    result = response.body().string();
                    if(!AndroidUtilities.selectedUids.isEmpty()) {
                        String[] selectedInvitees = new String[AndroidUtilities.selectedUids.size()];
                        AndroidUtilities.selectedUids.toArray(selectedInvitees);
                        // For each uid: add it as a member, copy its join-request names into user
                        // server info and uidMap, and then re-read the member counts.
                        for(String uid : selectedInvitees)
                        {
                            mydb.upsertGroupMemberDataForHandle(chatId,0, "", uid);
                            // The names must be read here, before deleteJoinRequestByUid removes
                            // these rows after the loop.
                            Cursor cursor = mydb.getJoinRequestFirstLastName(chatId,uid );
                            while(cursor.moveToNext()){
                               String firstName = cursor.getString(cursor.getColumnIndex("jr_firstname"));
                               String lastName = cursor.getString(cursor.getColumnIndex("jr_lastname"));
                                // Server info is written only when a first name exists, but uidMap
                                // is updated for every row, creating an entry when the uid is
                                // unknown.
                                if(firstName!=null && !firstName.isEmpty())
                               mydb.insertUserServerInfo(uid,firstName,lastName,"");
                               if(ContactsLoaderDB.uidMap.containsKey(uid))
                               {
                                   UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                                   uidDataClass.setLastName(lastName);
                                   uidDataClass.setFirstName(firstName);
                               }else{
                                   UidDataClass uidDataClass = new UidDataClass();
                                    uidDataClass.setLastName(lastName);
                                    uidDataClass.setFirstName(firstName);
                                    ContactsLoaderDB.uidMap.put(uid,uidDataClass);
                               }
                            }
                            cursor.close();
                            int count = mydb.getMemberCount(chatId);
                            // Checked after each uid's upsert, so with several uids this branch
                            // runs in whichever iteration reads a count of exactly 2.
                            if(count==2) {
                                String workspaceMsg = "";

                                if (isHandle) {
                                    workspaceMsg = getString(R.string.startHandleConv);
                                }
                                mydb.updateWorkspaceByGid(chatId, workspaceMsg, 1, 5, 0, "","");
                                mydb.updateHandleIsDeletedActiveByGid(chatId, 0, 1);
                                // The cached workspace entry is found through msgKeyMap
                                // ("EtherGrp" plus the trimmed chatId) and mirrors the values just
                                // written by updateWorkspaceByGid, keeping the in-memory list in
                                // step with the database.
                                if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId.trim())) {
                                    Integer chatloadPos = Constant.msgKeyMap.get("EtherGrp" + chatId.trim());
                                    WorkspaceMsg mvpaObj = Constant.workspaceMsgMap.get(chatloadPos);
                                    mvpaObj.setMessage(workspaceMsg);
                                    mvpaObj.setMessageType(5);
                                    mvpaObj.setIsActive(1);
                                    mvpaObj.setSenderName("");
                                    mvpaObj.setMsgStatus(0);
                                    mvpaObj.setMsgCast("");
                                }
                            }
                            // The stored member count and the cached GroupInfo are refreshed on
                            // every iteration, so after the loop they hold the count read after
                            // the last uid.
                            int mem_count =mydb.getMembersCountByGIDandSTATUS(chatId, "EtherGrpMember");
                            mydb.updateHandleMemberCount(chatId,mem_count);
                            if(GroupMessageLoader.groupMsgMap.containsKey(chatId))
                            {
                                GroupInfo groupinfo = GroupMessageLoader.groupMsgMap.get(chatId);
                                groupinfo.setIsActive(1);
                                groupinfo.setIsDeleted(0);
                                groupinfo.setMemberCount(mem_count);
                            }
                        }
                        mydb.deleteJoinRequestByUid(selectedInvitees, chatId);
                    }
                    // startActivity and finish must run on the UI thread. The old
                    // ChatScreenActivity instance is finished after the new one is started with
                    // CLEAR_TOP.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent chatScreen = new Intent(JoinRequestActivity.this, ChatScreenActivity.class);
                            chatScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            chatScreen.putExtra("chatId", chatId);
                            chatScreen.putExtra("type", "EtherHandler");
                            chatScreen.putExtra("isShare", false);
                            chatScreen.putExtra("isActive", 1);
                            chatScreen.putExtra("isDecline", 0);
                            startActivity(chatScreen);
                            finish();
                            if (ChatScreenActivity.chatInstance != null)
                                ChatScreenActivity.chatInstance.finish();
                        }
                    });
                }
            }
            // Closing the response releases its connection even when the status was not 200.
            if(response!=null)
            {
                response.close();
            }
        } catch (Exception e) {
          // Network, JSON and database failures all end here and are reported; result keeps
          // whatever it held when the exception occurred.
          ApplicationLoader.trackException(e);
        }
        return result;
    }


    /**
     * Sends the same request body and headers as postConfirmRequest, but a 200 response only
     * deletes the selected join-request rows and adds no members. Navigation back to the chat
     * screen happens only with isHandle set; otherwise the screen just finishes.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postDenyRequest(String url) {
        String result = "";
        try {
            String[] selectedUidArray = new String[AndroidUtilities.selectedUids.size()];
            AndroidUtilities.selectedUids.toArray(selectedUidArray);
            JSONArray uidJsonArray = new JSONArray(Arrays.asList(selectedUidArray));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uidJsonArray);
            String json = jsonObject.toString();


            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();


            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            if (response != null) {
                if (response.code() == 200) {//success
                    result = response.body().string();
                    if(!AndroidUtilities.selectedUids.isEmpty()) {
                        String[] selectedInvitees = new String[AndroidUtilities.selectedUids.size()];
                        AndroidUtilities.selectedUids.toArray(selectedInvitees);
                        mydb.deleteJoinRequestByUid(selectedInvitees, chatId);

                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isHandle) {
                                Constant.groupChatBoolean = true;
                                ApplicationLoader.editSharedBoolen("isGroup", true);
                                // With no chatId, the global chat state is reset: the ids are
                                // emptied and mapChat is cleared.
                                if (chatId == null || chatId.isEmpty()) {
                                    Constant.setChatId("");
                                    Constant.setTempId("");
                                    ApplicationLoader.editSharedBoolen("isGroup", true);
                                    Constant.mapChat.clear();
                                } else {
                                    // If the temp id already equals chatId, the chat-change flag
                                    // is cleared. Otherwise the chat is switched, and mapChat is
                                    // cleared unless a forward is in progress.
                                    if (Constant.getTempId().equals(chatId)) {
                                        Constant.setFlagChangeChat(false);
                                    } else {
                                        Constant.setChatId(chatId);
                                        Constant.setFlagChangeChat(true);
                                        Constant.timeStamp = 1;
                                        if (!Constant.forwordMsg) {
                                            Constant.mapChat.clear();
                                        }
                                    }
                                }
                                Intent chatScreen = new Intent(JoinRequestActivity.this, ChatScreenActivity.class);
                                chatScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                chatScreen.putExtra("isShare", false);
                                if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                                    GroupInfo grouInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                                    chatScreen.putExtra("type", "EtherHandler");
                                    chatScreen.putExtra("isActive", grouInfo.getIsActive());
                                    chatScreen.putExtra("isDecline", grouInfo.getIsDeleted());
                                    chatScreen.putExtra("chatId", chatId);
                                }
                                startActivity(chatScreen);
                            }
                            finish();
                        }
                    });
                }
            }
            if(response!=null)
            {
                response.close();
            }

        } catch (Exception e) {
           ApplicationLoader.trackException(e);
        }
        return result;
    }
    /**
     * A count above zero shows the action bar with the number and leaves the select-all box as it
     * is. Zero hides the bar and unchecks select-all, which runs that listener and clears the
     * selection again.
     */
    private void refreshCount(int count) {
        if (count > 0) {
            rl_bottom.setVisibility(View.VISIBLE);
            tv_select_count.setText(String.valueOf(count));
        } else {
            rl_bottom.setVisibility(View.GONE);
            check.setChecked(false);
        }
    }

    /**
     * Does not call super; it clears the static selection and, with isHandle set, reopens the chat
     * screen before finishing, so back never just pops to the previous activity.
     */
    @Override
    public void onBackPressed() {
        AndroidUtilities.selectedUids.clear();
        if (isHandle) {
            Constant.groupChatBoolean = true;
            ApplicationLoader.editSharedBoolen("isGroup", true);
            if (chatId == null || chatId.isEmpty()) {
                Constant.setChatId("");
                Constant.setTempId("");
                ApplicationLoader.editSharedBoolen("isGroup", true);
                Constant.mapChat.clear();
            } else {
                // Because onCreate stored chatId as the temp id, this branch applies unless other
                // code changed the temp id while this screen was open.
                if (Constant.getTempId().equals(chatId)) {
                    Constant.setFlagChangeChat(false);
                } else {
                    Constant.setChatId(chatId);
                    Constant.setFlagChangeChat(true);
                    Constant.timeStamp = 1;
                    if (!Constant.forwordMsg) {
                        Constant.mapChat.clear();
                    }
                }
            }
            Intent chatScreen = new Intent(JoinRequestActivity.this, ChatScreenActivity.class);
            chatScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            chatScreen.putExtra("isShare", false);
            if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                GroupInfo grouInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                chatScreen.putExtra("type", "EtherHandler");
                chatScreen.putExtra("isActive", grouInfo.getIsActive());
                chatScreen.putExtra("isDecline", grouInfo.getIsDeleted());
                chatScreen.putExtra("chatId", chatId);
            }
            startActivity(chatScreen);
        }
        finish();
    }

    /**
     * Binds on every resume; onStop undoes each bind, so the two calls stay paired across repeated
     * resume/stop cycles.
     */
    @Override
    protected void onResume() {
        super.onResume();
        doBindService();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding follows any bind request, even when the connection never came up.
        if (bindRequested) {
            getApplicationContext().unbindService(serviceConnection);
            bindRequested = false;
        }
        // unbindService does not trigger onServiceDisconnected, so the callback is cleared and
        // bound reset here, stopping the service from calling refreshJoinRequest on a stopped
        // screen.
        if (bound) {
            etherReceiveMsgServiceClass.setServiceCallbackJoinRequest(null);
            bound = false;
        }
    }
    @Override
    public void refreshJoinRequest() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            fetchJoinRequestArrayList.clear();
            loadData();
            refreshCount(AndroidUtilities.selectedUids.size());
            calllistdatashow_method();
            }
        });

    }
}
