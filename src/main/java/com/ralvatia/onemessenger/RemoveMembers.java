/*
 * Lets the user pick members of a group chat, removes them through one server call, then applies
 * the removal to the local database and in-memory caches. onCreate reads the group id and mode
 * from the intent and builds one row per stored member except the current user. Names, contact
 * values, colours and avatars for those rows come from the ContactsLoaderDB caches, and the rows
 * go to a filterable adapter. Tapping a row toggles its checkbox and moves its identifiers between
 * selection sets: server uids, raw phone numbers, raw emails and local contact ids. The toolbar's
 * done view starts RemoveMemberApi, whose background POST sends those sets as JSON; on HTTP 200 it
 * deletes the members locally, records a "left" message per removed uid, refreshes member counts
 * and closes the screen. In handle mode, rows that carry a uid are tracked in the shared
 * AndroidUtilities.selectedUids set instead, which onDestroy clears.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.CustomAdapterDeleteInvitees;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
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

import datastore.FetchInvitess;

import enums.ContactColor;

import extra.Foreground;
import extra.GroupMessageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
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
 * Selection state lives in instance fields shared by the row click listener, the done button check
 * and POST, so it lasts exactly as long as this activity.
 */
public class RemoveMembers extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this activity; getInstance creates it lazily
     * and onDestroy sets it back to null.
     */
    private static  DeleteInvitees deleteInvitees;
 private SharedPreferences preferences;
 private Cursor getInvitees;
 private CustomAdapterDeleteInvitees customAdapterForDL;
 private ArrayList<FetchInvitess> fetchInvitesses;
 private ListView listview;
 private String groupName = "";
 /**
  * Starts false and becomes true in onCreate only in handle mode when the cached group's autoJoin
  * is 1; sent as autoJoin and written back through updateHandleAutoJoin after a successful call.
  */
 private boolean isHandleAuto = false;
 private DBHelper mydb;
    /**
     * Server ids of chosen rows whose phone or email entry has a non-empty server id; sent in
     * delList. Outside handle mode it is the only source of uids, and the per-member cleanup after
     * success loops over it.
     */
    private final Set<String> selectedUids = new HashSet<>();
    /**
     * Numbers of chosen phone entries with an empty server id; they go to the server under
     * delInvites.phone rather than as uids.
     */
    private final Set<String> phoneNumbers = new HashSet<>();
    /**
     * Addresses of chosen email entries with an empty server uid; sent under delInvites.email.
     */
    private final Set<String> emailSet = new HashSet<>();
    /**
     * Row ids (as strings) of every chosen phone row, whatever its server id; after success they
     * select which local membership rows to delete under the "phoneTable" tag.
     */
    private final Set<String> userIdPhoneSet = new HashSet<>();
    /**
     * Row ids of every chosen email row, used the same way with the "emailTable" tag.
     */
    private final Set<String> userIdEmailSet = new HashSet<>();
 /**
  * Group id from the intent; it forms the request URL and keys every database call and the
  * groupMsgMap lookups.
  */
 private String chatId = "";
 private  ProgressDialog pDialog;
 /**
  * Read from the "handle" intent extra, defaulting to false; it switches how rows are resolved,
  * where a tapped uid is stored and whether autoJoin is sent.
  */
 private boolean isHandle = false;
 private String type = "";
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String POST(String url){
        String result = "";
        try {
            String[] toArray;
            if (isHandle) {
                 // In handle mode the shared AndroidUtilities set is sent together with the uids
                 // collected in the local selectedUids for rows without a uid.
                 Set<String> allUids = new HashSet<>(AndroidUtilities.selectedUids);
                 allUids.addAll(selectedUids);
                 // HashSet union drops duplicates: shared {a, b} plus local {b, c} gives three
                 // uids a, b, c, in no fixed order.
                 toArray = allUids.toArray(new String[allUids.size()]);
            } else {
                 toArray = selectedUids.toArray(new String[selectedUids.size()]);
            }
            JSONArray list = new JSONArray(Arrays.asList(toArray));
            JSONObject userObject = new JSONObject();
            // The body always has the same shape: an empty addList, the chosen uids as delList,
            // and delInvites with an empty uid array and the chosen phone numbers and emails.
            userObject.accumulate("addList", new JSONArray());
            userObject.accumulate("delList", list);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", new JSONArray());
            jsonObject.put("phone", new JSONArray(phoneNumbers));
            jsonObject.put("email", new JSONArray(emailSet));
            userObject.accumulate("delInvites", jsonObject);
            // autoJoin is only added in handle mode; otherwise the key is absent from the body.
            if(isHandle) {
               userObject.accumulate("autoJoin", isHandleAuto);
            }
            userObject.accumulate("grpName",groupName);
            String json = userObject.toString();
            // A new client is built per call with 120-second connect, write and read timeouts, so
            // a slow server can keep the blocking progress dialog up for that long in each phase.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body)
                    .build();
            // execute is synchronous, which is why POST is only reached through the background
            // task; Android rejects network calls on the main thread.
            Response newCallResponse = client.newCall(request).execute();
            // Only code 200 counts as success; any other code skips every local change, leaves
            // result empty and keeps the screen open.
            if (newCallResponse != null && newCallResponse.code() == 200) {
                result = newCallResponse.body().string();
                Constant.refreshChatScreen = true;
                // Local membership rows are removed by contact row id, separately for phone and
                // email rows, independent of whether they were sent as uids or as raw values.
                if (!userIdPhoneSet.isEmpty()) {
                   String[] userIds = new String[userIdPhoneSet.size()];
                   userIdPhoneSet.toArray(userIds);
                   mydb.deleteGroupMemberByUserIdsAndGid(userIds, chatId, "phoneTable");
                }
                if(!userIdEmailSet.isEmpty()){
                    String[] userIds = new String[userIdEmailSet.size()];
                    userIdEmailSet.toArray(userIds);
                    mydb.deleteGroupMemberByUserIdsAndGid(userIds,chatId,"emailTable");
                }
                // In handle mode the per-member cleanup walks only the shared set, that is rows
                // that carried a uid; uids gathered locally from rows without a uid are sent to
                // the server but reach the database only through the row-id deletes above.
                if (isHandle) {
                    String[] userIds = new String[AndroidUtilities.selectedUids.size()];
                    AndroidUtilities.selectedUids.toArray(userIds);
                    mydb.deleteGroupTableByGidUserUids(chatId,userIds);
                    for (String item : AndroidUtilities.selectedUids) {
                        // A fresh random id per member gives each generated "left" message its own
                        // key.
                        String randomUUID = UUID.randomUUID().toString();
                        mydb.deleteGroupAdminTableUid(item,chatId);
                       // Keeps the cached admin list in step with the admin row just deleted, when
                       // the group is cached.
                       if(GroupMessageLoader.groupMsgMap != null  && GroupMessageLoader.groupMsgMap.containsKey(chatId) ) {
                           GroupMessageLoader.groupMsgMap.get(chatId).adminUIds.remove(item);
                       }
                         // Defaults used when the removed uid is the current user's own: the you
                         // and left resources joined by a space.
                         String name = ApplicationLoader.getContext().getString(R.string.you) + " " + ApplicationLoader.getContext().getString(R.string.left);
                     String text = ApplicationLoader.getContext().getString(R.string.you) + " " + ApplicationLoader.getContext().getString(R.string.left);
                     // For another member, name keeps only the first word of the stored name and
                     // text the whole name; for example "Ana Lima" gives "Ana" plus the left
                     // string and "Ana Lima" plus the left string.
                     if(item.compareTo(preferences.getString("uid", "")) != 0){
                         String userName = EtherReceiveMsgServiceClass.getName(item, mydb, "").trim();
                         name = ((userName != null && !userName.isEmpty()) && userName.contains(" ") ?  userName.substring(0, userName.indexOf(" "))
                                 :userName)+" "+ApplicationLoader.getContext().getString(R.string.left);
                         text = userName+" "+ApplicationLoader.getContext().getString(R.string.left);
                     }
                        // loadData receives the group id, the generated id, both strings, the
                        // current time, the member uid and the preferences.
                        EtherReceiveMsgServiceClass.loadData(mydb, chatId, randomUUID, name, text, System.currentTimeMillis(), item, preferences);
                    }
               } else if (!selectedUids.isEmpty()) {
                        String[] userIds = new String[selectedUids.size()];
                        selectedUids.toArray(userIds);
                        mydb.deleteGroupTableByGidUserUids(chatId,userIds);
                        for (String item : selectedUids) {
                            String randomUUID = UUID.randomUUID().toString();
                        mydb.deleteGroupAdminTableUid(item,chatId);
                            if(GroupMessageLoader.groupMsgMap != null && GroupMessageLoader.groupMsgMap.containsKey(chatId) ) {
                                GroupMessageLoader.groupMsgMap.get(chatId).adminUIds.remove(item);
                            }
                            String name = ApplicationLoader.getContext().getString(R.string.you) + " " + ApplicationLoader.getContext().getString(R.string.left);
                            String text = ApplicationLoader.getContext().getString(R.string.you) + " " + ApplicationLoader.getContext().getString(R.string.left);
                            if(item.compareTo(preferences.getString("uid", "")) != 0){
                                 String userName = EtherReceiveMsgServiceClass.getName(item, mydb, "").trim();
                                    name = ((userName != null && !userName.isEmpty()) && userName.contains(" ") ?  userName.substring(0, userName.indexOf(" "))
                                            :userName)+" "+ApplicationLoader.getContext().getString(R.string.left);
                                    text = userName+" "+ApplicationLoader.getContext().getString(R.string.left);
                            }
                            EtherReceiveMsgServiceClass.loadData(mydb, chatId, randomUUID, name, text, System.currentTimeMillis(), item, preferences);
                        }
                    }
                // The count is re-read from the database after the deletions instead of being
                // decremented; the same value goes to the group count, the handle count and the
                // cached entry.
                int memberCountByGIDandSTATUS = mydb.getMembersCountByGIDandSTATUS(chatId, "EtherGrpMember");
                mydb.updateGroupMemberCount(chatId,memberCountByGIDandSTATUS);
                mydb.updateHandleMemberCount(chatId,memberCountByGIDandSTATUS);
                // Written as 1 or 0 in both modes; outside handle mode isHandleAuto stays false,
                // so 0 is stored.
                mydb.updateHandleAutoJoin(chatId,isHandleAuto ? 1 : 0);
                if(GroupMessageLoader.groupMsgMap.containsKey(chatId) ) {
                    GroupMessageLoader.groupMsgMap.get(chatId).setMemberCount(memberCountByGIDandSTATUS);
                }
                Constant.detailsChanges = true;
              // POST runs off the main thread, so finish is posted to the UI thread; the progress
              // dialog is dismissed separately by onPostExecute.
              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      RemoveMembers.this.finish();
                  }
              });
            }
            // Closing releases the connection; on 200 the body has already been read into result.
            if(newCallResponse != null) {
                newCallResponse.close();
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
        return result;
    }
    /**
     * Raw AsyncTask: doInBackground casts its Object[] to String[], which works because the caller
     * passes a String[] as the varargs array; element 0 is the URL.
     */
    private class RemoveMemberApi extends AsyncTask{

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String sendRequest(String... params) {
            return POST(params[0]);
        }

        /**
         * The result is ignored here; any exception while dismissing is swallowed, for example if
         * the window is already gone after finish.
         */
        protected void dismissProgressDialog(String result) {
            try {
                if (pDialog != null
                        && pDialog.isShowing())
                    pDialog.dismiss();
            } catch (Exception e) {
            }

        }
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest((String[]) params);
        }



        @Override
        protected void onPostExecute(Object result) {

            dismissProgressDialog((String) result);
        }


        @Override
        protected void onPreExecute() {

            // API 19 and below use the default dialog theme; newer versions use the MyAppDialog
            // style.
            if (Build.VERSION.SDK_INT <= 19) {
                pDialog = new ProgressDialog(RemoveMembers.this);
            } else {
                pDialog = new ProgressDialog(RemoveMembers.this,
                        R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot leave the dialog while the request runs; it stays
            // until onPostExecute.
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();

        }
    }

    /**
     * The search listener calls filter on the adapter created here, so this must run in onCreate
     * before any text is typed.
     */
    private void callListData(ArrayList<FetchInvitess> invitess) {
        customAdapterForDL = new CustomAdapterDeleteInvitees(RemoveMembers.this, invitess,
                isHandle);
        listview.setAdapter(customAdapterForDL);
    }



/**
 * Double-checked lazy creation: the first caller creates the instance inside the lock, later
 * callers get the same one until onDestroy clears it.
 */
public static DeleteInvitees getInstance(){
    if (deleteInvitees == null) {
        synchronized (DeleteInvitees.class) {
            if (deleteInvitees == null) {
                deleteInvitees = new DeleteInvitees();
            }
        }
    }
    return deleteInvitees;
}

    @Override
    public void onBackPressed(){
        // Leaving by back sends nothing; local selections are dropped with the activity and the
        // shared set is cleared in onDestroy.
        finish();
    }
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
		setContentView(R.layout.activity_deleteinvitees);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        mydb = DBHelper.getInstance(this);

        // From API 21 the layout extends under the system bars while keeping stable insets.
        if (Build.VERSION.SDK_INT >= 21) {
             getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

		 preferences = ApplicationLoader.applicationContext.getSharedPreferences(
				"EtherMsgconfiq", MODE_PRIVATE);
		 Intent intent = getIntent();
        groupName=intent.getStringExtra("groupname");
		chatId=intent.getStringExtra("chatId");
		isHandle = intent.getBooleanExtra("handle", false);
		type = intent.getStringExtra("type");
        EditText search  = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Each keystroke lowercases the whole field with the default locale and re-filters
                // the adapter.
                String text = search.getText().toString()
                        .toLowerCase(Locale.getDefault());
                customAdapterForDL.filter(text);
            }
        });
        // Row building below reads the contact caches, so they are reloaded when either the
        // details map or the phone map is empty.
        if(ContactsLoaderDB.userDetailsMap.isEmpty() ||  ContactsLoaderDB.phoneMap.isEmpty()){
            ContactLoader.loadFrmDB(this);
            GroupMessageLoader.loadGroupMessageMap(this);
            MainScreenActivity.reloadWorkSpaceMap(this);
            Constant.setFlagChangeChat(true);
            Constant.timeStamp = 1;
        }
        // Auto-join starts as the cached group's setting, but only in handle mode and only when
        // the group is in groupMsgMap.
        if(isHandle && GroupMessageLoader.groupMsgMap.containsKey(chatId) && (GroupMessageLoader.groupMsgMap.get(chatId).getAutoJoin() == 1)){
              isHandleAuto =  true;
        }
        Constant.groupChatBoolean = true;
        TextView textView = toolbar.findViewById(R.id.done);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Connectivity is checked first, then at least one of the four selection sets must
                // be non-empty; the row-id sets need no check because every tap that fills them
                // also fills one of these.
                if (Boolean.valueOf(ConnectionDetector.isOnline(RemoveMembers.this))){
                    if(AndroidUtilities.selectedUids.size() > 0 || selectedUids.size() > 0
                            || !phoneNumbers.isEmpty() || !emailSet.isEmpty()){
                         // Posts to the server link plus "group/" plus the group id, on the
                         // thread-pool executor so it does not wait behind other tasks.
                         new RemoveMemberApi()
                                 .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                         new String[]{ApplicationLoader
                                                 .getLink()+"group/"+chatId});
                    }else {
                        CompressedCode.popup(RemoveMembers.this,getString(R.string.pleaseSelectAtlestOne));
                    }
                }else{
                    CompressedCode.popup(RemoveMembers.this,getString(R.string.no_internet));
                }
			}
		});
		toolbar.setTitle(getString(R.string.removeMember));
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.back_btn);
		toolbar.setLogo(R.drawable.topbar_icon);
		listview = (ListView) findViewById(R.id.list);
		fetchInvitesses = new ArrayList<FetchInvitess>();
		// Members of this group with status "EtherGrpMember"; the loop reads one row at a time and
		// the cursor is closed after it.
		getInvitees = mydb.getGroupMemberGID(chatId, "EtherGrpMember");
		while (getInvitees.moveToNext()) {
            // The userId column holds the id of the member's phone or email entry; it keys
            // phoneMap or emailMap according to tabletag, so it is called phoneId even for email
            // rows.
            int phoneId = getInvitees.getInt(getInvitees.getColumnIndex("userId"));
			String tableTag = getInvitees.getString(getInvitees.getColumnIndex("tabletag"));
			String uid = getInvitees.getString(getInvitees.getColumnIndex("useruid"));
			// skip the current user
			if ((uid == null) || (uid.compareTo(preferences.getString("uid", "")) !=0)) {
				String displayName = "";
				String phoneNumber = "";
				Bitmap image = null;
				String colorCode ="";
                Photo photo = null;
                if(ContactsLoaderDB.imageMap.containsKey(uid)) {
                     photo = ContactsLoaderDB.imageMap.get(uid);
                }
                UserDetails details;

                // Outside handle mode the row is resolved only by tabletag: "phoneTable" in any
                // case means phone, anything else means email. Only phone rows get an avatar here.
                if(!isHandle){
                    if (tableTag.compareToIgnoreCase("phoneTable") == 0) {
                        Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId));
                        int userId = phone.getUserId();
                        details = ContactsLoaderDB.userDetailsMap.get(userId);
                        // An empty display name falls back to first and last name, for example
                        // "Ana" and "Lima" give "Ana Lima".
                        displayName = !details.getDisplayName().isEmpty() ? details.getDisplayName() : (phone.getFirstName()+" "+phone.getLastName());
                        phoneNumber = phone.getPhone();
                        if (photo != null && photo.getAvatarBitMap() != null) {
                            image = photo.getAvatarBitMap();
                        }
                    } else {
                        Email email = ContactsLoaderDB.emailMap.get(String.valueOf(phoneId));
                        int userId = email.getUserId();
                        details = ContactsLoaderDB.userDetailsMap.get(userId);
                        displayName = !details.getDisplayName().isEmpty() ? details.getDisplayName() : (email.getFirstName()+" "+email.getLastName());
                        phoneNumber = email.getEmail();
                    }
                } else {
                    details = null;
                    // In handle mode a known uid is resolved through its uid record: a non-zero
                    // phone id is used first, then a non-zero email id.
                    if( ContactsLoaderDB.uidMap.containsKey(uid) ){
                            UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                            if(uidDataClass.getPhoneId() != 0){
                                if(ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                                    Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                                    phoneNumber = phone.getPhone();
                                    int userId = phone.getUserId();
                                    details = ContactsLoaderDB.userDetailsMap.get(userId);
                                    colorCode = details.getColorCode();
                                    displayName = (details.getDisplayName() != null && !details.getDisplayName().isEmpty())
                                            ? details.getDisplayName() : (phone.getFirstName() + " " + phone.getLastName());
                                }
                            } else {
                                // With neither phone nor email id, the colour is the fifth
                                // ContactColor constant and the name comes from the uid record
                                // itself.
                                if(uidDataClass.getEmailId() == 0){
                                      colorCode = ContactColor.values()[4].toString();
                                      displayName = uidDataClass.getFirstName()+" "+uidDataClass.getLastName();
                                } else {
                                    if(ContactsLoaderDB.emailMap.containsKey(String.valueOf(uidDataClass.getEmailId())) ) {
                                        Email email = ContactsLoaderDB.emailMap.get(String.valueOf(uidDataClass.getEmailId()));
                                        int userId = email.getUserId();
                                        phoneNumber =  email.getEmail();
                                        details = ContactsLoaderDB.userDetailsMap.get(userId);
                                        colorCode = details.getColorCode();
                                        displayName = (details.getDisplayName() != null && !details.getDisplayName().isEmpty())
                                                ? details.getDisplayName() : (email.getFirstName() + " " + email.getLastName());
                                    }
                                }
                            }
                    } else {
                        // Without a uid record the row's own id is used only when it is above 1;
                        // ids 0 and 1 leave the row with an empty name and number. The tag
                        // comparison here is case-sensitive.
                        if (phoneId > 1) {
                            if (tableTag.compareTo("phoneTable") == 0) {
                                if(ContactsLoaderDB.phoneMap.containsKey(String.valueOf(phoneId))) {
                                    Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId));
                                     phoneNumber = phone.getPhone();
                                     int userId = phone.getUserId();
                                     details = ContactsLoaderDB.userDetailsMap.get(userId);
                                     colorCode = details.getColorCode();
                                    displayName = (details.getDisplayName() != null && !details.getDisplayName().isEmpty())
                                            ? details.getDisplayName() : (phone.getFirstName() + " " + phone.getLastName());
                                }
                            } else {
                                if(ContactsLoaderDB.emailMap.containsKey(String.valueOf(phoneId))){
                                    Email email = ContactsLoaderDB.emailMap.get(String.valueOf(phoneId));
                                    int userId = email.getUserId();
                                    phoneNumber =  email.getEmail();
                                    details = ContactsLoaderDB.userDetailsMap.get(userId);
                                    colorCode = details.getColorCode();
                                    displayName = (details.getDisplayName() != null && !details.getDisplayName().isEmpty())
                                            ? details.getDisplayName() : (email.getFirstName() + " " + email.getLastName());
                                }
                            }
                        }
                    }
                    // In handle mode any row with a cached avatar bitmap shows it, whatever the
                    // table.
                    if (photo != null && photo.getAvatarBitMap() != null) {
                        image = photo.getAvatarBitMap();
                    }
                }
                // Every non-self row is added, even if unresolved, with empty strings, no image
                // and null details.
                FetchInvitess invitess = new FetchInvitess(displayName, phoneNumber, image, uid,details,phoneId,tableTag,colorCode);
                fetchInvitesses.add(invitess);
			}
		}

		getInvitees.close();

		callListData(fetchInvitesses);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // position indexes the list built above directly.
                FetchInvitess invitess = fetchInvitesses.get(position);
                Phone phone;
                UserDetails details ;
                Email email ;
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
                String uid = invitess.getUid();
                String tableTag = invitess.getTableTag();
                int phoneId = invitess.getId();
                if (isHandle) {
                    // Rows with a uid toggle only the shared set; the local sets and row-id sets
                    // are left untouched.
                    if ((uid != null) && (!uid.isEmpty())) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            AndroidUtilities.selectedUids.remove(uid);
                        } else {
                            AndroidUtilities.selectedUids.add(uid);
                            checkBox.setChecked(true);
                        }
                    } else {
                        // Rows without a uid resolve their phone or email entry by row id; the row
                        // id is always tracked, and the server id decides whether the member is
                        // sent as a uid or as a raw number or address.
                        if (tableTag != null && !tableTag.isEmpty() && tableTag.compareToIgnoreCase("phoneTable") == 0) {
                            phone = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId));
                            details = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                                userIdPhoneSet.remove(String.valueOf(phoneId));
                                // The shared UserDetails object mirrors the checkbox; details may
                                // be null when the contact has no details entry.
                                if(details != null) {
                                    details.setChecked(false);
                                }
                                if(phone.getServerId().isEmpty()){
                                    phoneNumbers.remove(phone.getPhone());
                                }else {
                                    selectedUids.remove(phone.getServerId());
                                }
                            } else {
                                userIdPhoneSet.add(String.valueOf(phoneId));
                                checkBox.setChecked(true);
                                if(details != null) {
                                    details.setChecked(true);
                                }
                                if(!phone.getServerId().isEmpty()){
                                    selectedUids.add(phone.getServerId());
                                }else {
                                    phoneNumbers.add(phone.getPhone());
                                }
                            }
                        } else {
                            email = ContactsLoaderDB.emailMap.get(String.valueOf(phoneId));
                            details = ContactsLoaderDB.userDetailsMap.get(email.getUserId());
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                                userIdEmailSet.remove(String.valueOf(phoneId));
                                if(details != null) {
                                    details.setChecked(false);
                                }
                                if(email.getServerUid().isEmpty()){
                                    emailSet.remove(email.getEmail());
                                }else {
                                    selectedUids.remove(email.getServerUid());
                                }
                            } else {
                                userIdEmailSet.add(String.valueOf(phoneId));
                                checkBox.setChecked(true);
                                if(details != null) {
                                    details.setChecked(true);
                                }
                                if(!email.getServerUid().isEmpty()){
                                    selectedUids.add(email.getServerUid());
                                }else {
                                    emailSet.add(email.getEmail());
                                }
                            }
                        }
                    }
                }else {
                    // Outside handle mode every row takes the same path as a uid-less row in
                    // handle mode, with tableTag compared directly instead of behind a null and
                    // empty check.
                    if (tableTag.compareToIgnoreCase("phoneTable") == 0) {
                        phone = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId));
                        details = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            userIdPhoneSet.remove(String.valueOf(phoneId));
                            if(details != null) {
                                details.setChecked(false);
                            }
                            if(phone.getServerId().isEmpty()){
                                phoneNumbers.remove(phone.getPhone());
                            }else {
                                selectedUids.remove(phone.getServerId());
                            }
                        } else {
                            userIdPhoneSet.add(String.valueOf(phoneId));
                            checkBox.setChecked(true);
                            if(details != null) {
                                details.setChecked(true);
                            }
                            if(!phone.getServerId().isEmpty()){
                                selectedUids.add(phone.getServerId());
                            }else {
                                phoneNumbers.add(phone.getPhone());
                            }
                        }
                    }else {
                        email = ContactsLoaderDB.emailMap.get(String.valueOf(phoneId));
                        details = ContactsLoaderDB.userDetailsMap.get(email.getUserId());
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            userIdEmailSet.remove(String.valueOf(phoneId));
                            if(details != null) {
                                details.setChecked(false);
                            }
                            if(email.getServerUid().isEmpty()){
                                emailSet.remove(email.getEmail());
                            }else {
                                selectedUids.remove(email.getServerUid());
                            }
                        } else {
                            userIdEmailSet.add(String.valueOf(phoneId));
                            checkBox.setChecked(true);
                            if(details != null) {
                                details.setChecked(true);
                            }
                            if(!email.getServerUid().isEmpty()){
                                selectedUids.add(email.getServerUid());
                            }else {
                                emailSet.add(email.getEmail());
                            }
                        }
                    }
                }
            }
        });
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
        // Clears the shared uid set so the next screen that uses it starts with no selection, and
        // drops the static instance.
        AndroidUtilities.selectedUids.clear();
        deleteInvitees = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // The toolbar navigation icon arrives as android.R.id.home and closes the screen
            // without sending anything.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
