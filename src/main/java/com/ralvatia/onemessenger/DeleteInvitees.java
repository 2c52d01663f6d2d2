/*
 * Lists the invitees of one group chat and lets the user pick some to delete, then sends that
 * deletion to the server. onCreate reads the invitee rows for the chat from DBHelper and turns
 * each one into a FetchInvitess, using the in-memory ContactsLoaderDB maps. Row clicks move phone,
 * email and uid values into the activity's sets, or into the shared AndroidUtilities.selectedUids
 * set for uid rows in handle mode. The done button starts DeleteInviteesGroup. It copies the
 * shared set on the UI thread, then runs POST on a background thread. When the server answers 200,
 * POST deletes the matching local rows and finishes the activity. onDestroy clears the shared set.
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
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AndroidUtilities;
import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;

public class DeleteInvitees extends AppCompatActivity {
    private ListView listview;
    private SharedPreferences preferences;
    /**
     * selectedUids holds server uids of chosen phone or email rows. phoneNumbers and emailSet hold
     * the raw phone or email of chosen rows that have no server id. userIdPhoneSet and
     * userIdEmailSet hold local row ids as strings, and are read only after a 200 reply to delete
     * local rows.
     */
    private final Set<String> selectedUids = new HashSet<>(), phoneNumbers = new HashSet<>(), emailSet = new HashSet<>(),
            userIdPhoneSet = new HashSet<>(), userIdEmailSet = new HashSet<>();
    /**
     * Copy of AndroidUtilities.selectedUids, replaced in onPreExecute on the UI thread. The
     * background POST reads this copy rather than the shared set.
     */
    private Set<String> sharedUidsCopy = new HashSet<>();
    private DBHelper mydb;
    private String groupName = "";
    private ArrayList<FetchInvitess> fetchInvitesses;
    private ProgressDialog pDialog;
    private Cursor getInvitees;
    private CustomAdapterDeleteInvitees customAdapterForDL;
    private String chatId = "", type = "";
    private static DeleteInvitees deleteInvitees;
    /**
     * isHandle comes from the "handle" intent extra and changes both row resolution and click
     * handling. isHandleAuto is true only when the group's autoJoin is 1, and it is sent only in
     * handle mode.
     */
    private boolean isHandle = false, isHandleAuto = false;

    /**
     * Creates the instance lazily under a class lock; onDestroy sets it back to null, so the next
     * call creates a new one.
     */
    public static DeleteInvitees getInstance() {
        if (deleteInvitees == null) {

            synchronized (DeleteInvitees.class) {
                if (deleteInvitees == null)
                    deleteInvitees = new DeleteInvitees();
            }
        }
        return deleteInvitees;
    }

    @Override
    public void onBackPressed() {
        // Back finishes straight away, without asking and without sending anything, and the chosen
        // items are dropped.
        super.finish();
    }

    @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
    private String POST(String url) {
        String result = "";
        try {
            JSONArray jsArray1, jsArray2, jsArray3;
            // In handle mode the "uid" array combines a copy of the shared
            // AndroidUtilities.selectedUids, taken when the request starts, with this screen's
            // selectedUids. Set iteration order is undefined, so array order is arbitrary.
            if (isHandle) {
                Set<String> uids = new HashSet<>(sharedUidsCopy);
                uids.addAll(selectedUids);
                String[] arr = new String[uids.size()];
                uids.toArray(arr);
                jsArray1 = new JSONArray(Arrays.asList(arr));
            } else {
                String[] arr = new String[selectedUids.size()];
                selectedUids.toArray(arr);
                jsArray1 = new JSONArray(Arrays.asList(arr));
            }

            // Each of these arrays lists only rows that had no server id when they were chosen;
            // rows with a server id went into the uid array instead.
            String[] arr1 = new String[phoneNumbers.size()];
            phoneNumbers.toArray(arr1);
            jsArray2 = new JSONArray(Arrays.asList(arr1));

            String[] arr2 = new String[emailSet.size()];
            emailSet.toArray(arr2);
            jsArray3 = new JSONArray(Arrays.asList(arr2));

            JSONObject js = new JSONObject();
            js.put("uid", jsArray1);
            js.put("phone", jsArray2);
            js.put("email", jsArray3);

            // Each key is put once into a new object, so accumulate works like put here. The body
            // looks like
            // {"addList":[],"delList":[],"delInvites":{"uid":[..],"phone":[..],"email":[..]},"grpName":"..","autoJoin":true},
            // with autoJoin present only in handle mode.
            JSONObject json = new JSONObject();
            json.accumulate("addList", new JSONArray());
            json.accumulate("delList", new JSONArray());
            json.accumulate("delInvites", js);
            json.accumulate("grpName", groupName);
            if (isHandle)
                json.accumulate("autoJoin", isHandleAuto);
            String connectMSG = json.toString();

            // A new client is built for each request, with 120 second connect, write and read
            // timeouts, so execute can block the worker thread for that long on each phase.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            RequestBody body = RequestBody.create(JSON, connectMSG);


            // appId and uid headers come from the "EtherMsgconfiq" preferences and fall back to ""
            // when a key is missing.
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();

            if (response != null) {
                // Only 200 counts as success. Any other code leaves the local database untouched,
                // returns "" and keeps the screen open, so the user can try again with the same
                // selection.
                if (response.code() == 200) {
                    result = response.body().string();

                    // Local deletes run only after the server accepted the request. Phone rows go
                    // by their ids under "phoneTable" and email rows under "emailTable", both
                    // within chatId.
                    if (!userIdPhoneSet.isEmpty()) {
                        String arr[] = new String[userIdPhoneSet.size()];
                        userIdPhoneSet.toArray(arr);

                        mydb.deleteGroupMemberByUserIdsAndGid(arr, chatId, "phoneTable");
                    }
                    if (!userIdEmailSet.isEmpty()) {
                        String arr[] = new String[userIdEmailSet.size()];
                        userIdEmailSet.toArray(arr);

                        mydb.deleteGroupMemberByUserIdsAndGid(arr, chatId, "emailTable");
                    }

                    // Uid-based rows are removed from the group table using the copy taken at
                    // submit time, not this screen's selectedUids. Server uids of phone or email
                    // rows are already covered by the row-id deletes above.
                    if (!sharedUidsCopy.isEmpty()) {
                        String arr[] = new String[sharedUidsCopy.size()];
                        sharedUidsCopy.toArray(arr);

                        mydb.deleteGroupTableByGidUserUids(chatId, arr);
                    }

                    // POST runs on the background thread, so finish is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }

            }

            // Closing releases the connection. If an exception is thrown earlier, this is skipped
            // and the catch block only tracks it.
            if (response != null)
                response.close();

        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }

        return result;
    }

    /**
     * Order of steps: onPreExecute on the UI thread copies the shared uid set and shows a blocking
     * dialog. doInBackground runs POST against the given URL. onPostExecute dismisses the dialog,
     * whether or not POST already asked the activity to finish.
     */
    private class DeleteInviteesGroup extends AsyncTask<String, String, String> {

        @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... uri) {
            return POST(uri[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog((result));
        }

        @Override
        protected void onPreExecute() {
            // The copy must be taken here, before the background work starts, because later clicks
            // can still change the shared set.
            sharedUidsCopy = new HashSet<>(AndroidUtilities.selectedUids);
            // SDK level KitKat and below get the plain dialog; newer levels get the dialog with
            // R.style.MyAppDialog.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(DeleteInvitees.this);
            } else {
                pDialog = new ProgressDialog(DeleteInvitees.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot leave the dialog while the request is in flight.
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }

    }

    private void dismissProgressDialog(String result) {
        try {
            // Dismisses only when the dialog exists and is showing, so this is harmless if
            // onPreExecute never created it.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

        } catch (Exception e) {
            // failures while dismissing the dialog are ignored
        }
    }

    private void callListData(ArrayList<FetchInvitess> fetchgroupList) {
        // The adapter gets the same isHandle flag as this activity; the search box filters through
        // this adapter.
        customAdapterForDL = new CustomAdapterDeleteInvitees(this, fetchgroupList, isHandle);
        listview.setAdapter(customAdapterForDL);
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
    public void onCreate(Bundle savedInstanceState) {
        // Steps run in an order the later ones depend on. The preferences and intent extras are
        // read first, because isHandle decides how each cursor row is resolved. The contact maps
        // are reloaded when empty before any lookups happen.
        super.onCreate(savedInstanceState);

        Foreground.setLocale();
        setContentView(R.layout.activity_deleteinvitees);
        Toolbar mToolbar = findViewById(R.id.toolbar_transparent);
        mydb = DBHelper.getInstance(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
        Intent intent = getIntent();
        groupName = intent.getStringExtra("groupname");
        chatId = intent.getStringExtra("chatId");
        isHandle = intent.getBooleanExtra("handle", false);
        type = intent.getStringExtra("type");

        final EditText inputSearch = findViewById(R.id.search);
        if (inputSearch != null) {

            inputSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                    // When user changed the Text
                    String text = inputSearch.getText().toString()
                            .toLowerCase(Locale.getDefault());
                    customAdapterForDL.filter(text);
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {

                }
            });

        }

        // When either contact map is empty, contacts, group messages and the workspace map are
        // reloaded from storage. Only after that can the row loop and the autoJoin check find
        // their entries.
        if (ContactsLoaderDB.userDetailsMap.isEmpty() || ContactsLoaderDB.phoneMap.isEmpty()) {
            ContactLoader.loadFrmDB(this);
            GroupMessageLoader.loadGroupMessageMap(this);
            MainScreenActivity.reloadWorkSpaceMap(this);
            Constant.setFlagChangeChat(true);
            Constant.timeStamp = 1;
        }

        // Needs groupMsgMap loaded, which is why it runs after the reload. A chat missing from the
        // map leaves isHandleAuto false.
        if (isHandle && GroupMessageLoader.groupMsgMap.containsKey(chatId) && GroupMessageLoader.groupMsgMap.get(chatId).getAutoJoin() == 1) {
            isHandleAuto = true;
        }

        Constant.groupChatBoolean = true;
        TextView done = mToolbar.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Online status is checked first, then at least one selection must exist in any of
                // the four sets. The shared set counts too, so a single uid chosen only in handle
                // mode is enough to send the request.
                if (ConnectionDetector.isOnline(DeleteInvitees.this)) {
                    if (AndroidUtilities.selectedUids.size() > 0 || selectedUids.size() > 0
                            || phoneNumbers.size() > 0 || emailSet.size() > 0) {
                        // Runs on the thread pool executor, with the URL getLink() + "group/" +
                        // chatId; for chatId "42" the path ends in "group/42".
                        new DeleteInviteesGroup().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "group/" + chatId);
                    } else {
                        CompressedCode.popup(DeleteInvitees.this, getString(R.string.pleaseSelectAtlestOne));
                    }

                } else {
                    CompressedCode.popup(DeleteInvitees.this, getString(R.string.no_internet));
                }
            }
        });
        mToolbar.setTitle(getString(R.string.deleteInvitees));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.back_btn);
        mToolbar.setLogo(R.drawable.topbar_icon);

        listview = findViewById(R.id.list);
        fetchInvitesses = new ArrayList<>();
        // Cursor over this chat's members stored under the "EtherGrpInvitee" tag; it is closed
        // after the loop.
        getInvitees = mydb.getGroupMemberGID(chatId, "EtherGrpInvitee");

        // Every row adds one FetchInvitess, even when no lookup matches, so the list keeps cursor
        // order. Unmatched rows show empty name, number and color. The click listener finds a row
        // by its position in fetchInvitesses.
        while (getInvitees.moveToNext()) {
            String tableTag;
            Bitmap photo = null;
            Photo mPhotoDetails;
            UserDetails userDetails = null;
            Phone phone;
            int id = getInvitees.getInt(getInvitees.getColumnIndex("userId"));
            tableTag = getInvitees.getString(getInvitees.getColumnIndex("tabletag"));
            String useruid = getInvitees.getString(getInvitees.getColumnIndex("useruid"));
            String contactName = "", contactNumber = "", colorCode = "";


            //for all
            if (ContactsLoaderDB.imageMap.containsKey(useruid))
                mPhotoDetails = ContactsLoaderDB.imageMap.get(useruid);
            else
                mPhotoDetails = null;


            if (isHandle) {

                // In handle mode the uidMap entry wins. A nonzero phoneId resolves through
                // phoneMap. Otherwise an emailId of 0 uses the uid entry's own name with a fixed
                // color, and any other emailId resolves through emailMap. Without a uidMap entry
                // the row falls back to its tabletag and id.
                if (ContactsLoaderDB.uidMap.containsKey(useruid)) { //check by uid from uidTables

                    UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(useruid);
                    if (uidDataClass.getPhoneId() != 0) {  // phonetable

                        if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                            Phone mPhoneDetails = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                            contactNumber = mPhoneDetails.getPhone();
                            int IdNo = mPhoneDetails.getUserId();
                            userDetails = ContactsLoaderDB.userDetailsMap.get(IdNo);
                            colorCode = userDetails.getColorCode();
                            // A non-empty display name is preferred; otherwise first and last name
                            // are joined with a space, e.g. an empty display name with first "A"
                            // and last "B" gives "A B".
                            if (userDetails.getDisplayName() != null && !userDetails.getDisplayName().isEmpty())
                                contactName = userDetails.getDisplayName();
                            else
                                contactName = mPhoneDetails.getFirstName() + " " + mPhoneDetails.getLastName();
                        }
                    } else {
                        if (uidDataClass.getEmailId() == 0) { //no phone no email. generate colorCode here and name assign in last

                            // Takes the constant at index 4, so ContactColor needs at least five
                            // values.
                            colorCode = ContactColor.values()[4].toString(); //5th color
                            contactName = uidDataClass.getFirstName() + " " + uidDataClass.getLastName();

                        } else { // email table
                            if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(uidDataClass.getEmailId()))) {
                                Email mEmailDetails = ContactsLoaderDB.emailMap.get(String.valueOf(uidDataClass.getEmailId()));
                                int IdNo = mEmailDetails.getUserId();
                                contactNumber = mEmailDetails.getEmail();
                                userDetails = ContactsLoaderDB.userDetailsMap.get(IdNo);
                                colorCode = userDetails.getColorCode();

                                if (userDetails.getDisplayName() != null && !userDetails.getDisplayName().isEmpty())
                                    contactName = userDetails.getDisplayName();
                                else
                                    contactName = mEmailDetails.getFirstName() + " " + mEmailDetails.getLastName();
                            }
                        }
                    }
                } else if (id > 1) { //check by id from phoneTable or emailTable tables

                    // This match is case sensitive, unlike the ignore-case checks elsewhere. Any
                    // tag other than exactly "phoneTable" goes to the email branch.
                    if (tableTag.compareTo("phoneTable") == 0) { //phones tables
                        if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(id))) {
                            Phone mPhoneDetails = ContactsLoaderDB.phoneMap.get(String.valueOf(id));
                            contactNumber = mPhoneDetails.getPhone();
                            int IdNo = mPhoneDetails.getUserId();
                            userDetails = ContactsLoaderDB.userDetailsMap.get(IdNo);
                            colorCode = userDetails.getColorCode();

                            if (userDetails.getDisplayName() != null && !userDetails.getDisplayName().isEmpty())
                                contactName = userDetails.getDisplayName();
                            else
                                contactName = mPhoneDetails.getFirstName() + " " + mPhoneDetails.getLastName();
                        }

                    } else { // email tables

                        if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(id))) {
                            Email mEmailDetails = ContactsLoaderDB.emailMap.get(String.valueOf(id));
                            int IdNo = mEmailDetails.getUserId();
                            contactNumber = mEmailDetails.getEmail();
                            userDetails = ContactsLoaderDB.userDetailsMap.get(IdNo);
                            colorCode = userDetails.getColorCode();

                            if (userDetails.getDisplayName() != null && !userDetails.getDisplayName().isEmpty())
                                contactName = userDetails.getDisplayName();
                            else
                                contactName = mEmailDetails.getFirstName() + " " + mEmailDetails.getLastName();
                        }
                    }
                }

                // Set only when the avatar bitmap exists; otherwise photo stays null for the
                // adapter.
                if (mPhotoDetails != null && mPhotoDetails.getAvatarBitMap() != null)
                    photo = mPhotoDetails.getAvatarBitMap();

            } else {
                // Outside handle mode, a phone or email row missing from its map is listed with
                // empty name, number and color.
                if (tableTag.compareToIgnoreCase("phoneTable") == 0) { //phones tables

                    // A phone id missing from phoneMap gives null, and the row is then listed with
                    // empty fields.
                    phone = ContactsLoaderDB.phoneMap.get(String.valueOf(id)); //get data from Phones tables for contactName,contactNumber
                    if (phone != null) {
                        int IdNo = phone.getUserId();
                        userDetails = ContactsLoaderDB.userDetailsMap.get(IdNo);
                        contactName = userDetails.getDisplayName() != null && !userDetails.getDisplayName().isEmpty() ? userDetails.getDisplayName() : phone.getFirstName() + " " + phone.getLastName();
                        colorCode = userDetails.getColorCode();
                        contactNumber = phone.getPhone();
                        if (mPhotoDetails != null && mPhotoDetails.getAvatarBitMap() != null) {
                            photo = mPhotoDetails.getAvatarBitMap();
                        }
                    }

                } else { // email table

                    Email email = ContactsLoaderDB.emailMap.get(String.valueOf(id));
                    if (email != null) {
                        int IdNo = email.getUserId();
                        userDetails = ContactsLoaderDB.userDetailsMap.get(IdNo);
                        contactName = userDetails.getDisplayName() != null && !userDetails.getDisplayName().isEmpty() ? userDetails.getDisplayName() : email.getFirstName() + " " + email.getLastName();
                        colorCode = userDetails.getColorCode();
                        contactNumber = email.getEmail();
                    }

                }
            }
            // The row keeps its local id and table tag, which the click listener uses to look up
            // the phone or email again.
            FetchInvitess fetchlist = new FetchInvitess(contactName, contactNumber, photo, useruid, userDetails, id, tableTag, colorCode);
            fetchInvitesses.add(fetchlist);

        }

        // Closed once all rows are read; getInvitees is not used after this.
        getInvitees.close();

        callListData(fetchInvitesses);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long rowId) {
                // Whether the checkbox is checked decides if a click adds or removes, so the sets
                // follow the visible checkbox state. A phone or email id missing from its map
                // returns with nothing changed.
                FetchInvitess invitess = fetchInvitesses.get(pos);
                CheckBox CheckBox = arg1.findViewById(R.id.check);
                String usersUidStr = invitess.getUid();
                String tableTag = invitess.getTableTag();
                int id = invitess.getId();


                if (isHandle) {

                    // In handle mode a row with a uid toggles only the shared
                    // AndroidUtilities.selectedUids. Those uids reach the request through
                    // sharedUidsCopy and also drive the local group-table delete.
                    if (usersUidStr != null && !usersUidStr.isEmpty()) {

                        if (CheckBox.isChecked()) {
                            CheckBox.setChecked(false);
                            AndroidUtilities.selectedUids.remove(usersUidStr);
                        } else {
                            AndroidUtilities.selectedUids.add(usersUidStr);
                            CheckBox.setChecked(true);
                        }

                    } else {

                        // A null or empty tag, or any tag other than phoneTable ignoring case, is
                        // treated as an email row.
                        if (tableTag != null && !tableTag.isEmpty() && tableTag.compareToIgnoreCase("phoneTable") == 0) {
                            Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(id));
                            if (phone == null)
                                return;

                            UserDetails fetchUserDetails = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());

                            if (CheckBox.isChecked()) {
                                CheckBox.setChecked(false);
                                // Removal follows the same rule as adding: no server id means the
                                // raw phone number, otherwise the server id. This keeps an
                                // unchecked row out of every set, e.g. checking and then
                                // unchecking a phone with serverId "" adds and then removes its
                                // number in phoneNumbers.
                                userIdPhoneSet.remove(String.valueOf(id));

                                // Keeps the shared UserDetails checked flag in step with the
                                // checkbox for this contact.
                                if (fetchUserDetails != null)
                                    fetchUserDetails.setChecked(false);

                                if (phone.getServerId().isEmpty())
                                    phoneNumbers.remove(phone.getPhone());
                                else
                                    selectedUids.remove(phone.getServerId());

                            } else {
                                userIdPhoneSet.add(String.valueOf(id));
                                CheckBox.setChecked(true);

                                if (fetchUserDetails != null)
                                    fetchUserDetails.setChecked(true);

                                if (!phone.getServerId().isEmpty())
                                    selectedUids.add(phone.getServerId());
                                else
                                    phoneNumbers.add(phone.getPhone());
                            }

                        } else {
                            Email email = ContactsLoaderDB.emailMap.get(String.valueOf(id));
                            if (email == null)
                                return;

                            UserDetails fetchUserDetails = ContactsLoaderDB.userDetailsMap.get(email.getUserId());

                            if (CheckBox.isChecked()) {
                                CheckBox.setChecked(false);
                                userIdEmailSet.remove(String.valueOf(id));

                                if (fetchUserDetails != null)
                                    fetchUserDetails.setChecked(false);

                                // An email with a server uid goes into selectedUids; otherwise the
                                // address itself goes into emailSet, as in the adding branch
                                // below.
                                if (!email.getServerUid().isEmpty())
                                    selectedUids.remove(email.getServerUid());
                                else
                                    emailSet.remove(email.getEmail());
                            } else {
                                CheckBox.setChecked(true);
                                userIdEmailSet.add(String.valueOf(id));

                                if (fetchUserDetails != null)
                                    fetchUserDetails.setChecked(true);

                                if (!email.getServerUid().isEmpty())
                                    selectedUids.add(email.getServerUid());
                                else
                                    emailSet.add(email.getEmail());
                            }

                        }
                    }

                } else {
                    // Outside handle mode rows are never routed to the shared uid set; they always
                    // go through their phone or email entry. tableTag is read here without a null
                    // check.
                    if (tableTag.compareToIgnoreCase("phoneTable") == 0) {
                        Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(id));
                        if (phone == null)
                            return;

                        UserDetails fetchUserDetails = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());

                        // Same add and remove rules as in handle mode: userIdPhoneSet always gets
                        // the row id, and the server id or the raw phone goes to selectedUids or
                        // phoneNumbers.
                        if (CheckBox.isChecked()) {
                            CheckBox.setChecked(false);
                            userIdPhoneSet.remove(String.valueOf(id));

                            if (fetchUserDetails != null)
                                fetchUserDetails.setChecked(false);

                            if (phone.getServerId().isEmpty())
                                phoneNumbers.remove(phone.getPhone());
                            else
                                selectedUids.remove(phone.getServerId());

                        } else {
                            userIdPhoneSet.add(String.valueOf(id));
                            CheckBox.setChecked(true);

                            if (fetchUserDetails != null)
                                fetchUserDetails.setChecked(true);

                            if (!phone.getServerId().isEmpty())
                                selectedUids.add(phone.getServerId());
                            else
                                phoneNumbers.add(phone.getPhone());
                        }

                    } else {
                        Email email = ContactsLoaderDB.emailMap.get(String.valueOf(id));
                        if (email == null)
                            return;

                        UserDetails fetchUserDetails = ContactsLoaderDB.userDetailsMap.get(email.getUserId());

                        // An email row follows the same rules: its id goes into userIdEmailSet,
                        // and its server uid or address goes into selectedUids or emailSet.
                        if (CheckBox.isChecked()) {
                            CheckBox.setChecked(false);
                            userIdEmailSet.remove(String.valueOf(id));

                            if (fetchUserDetails != null)
                                fetchUserDetails.setChecked(false);

                            if (!email.getServerUid().isEmpty())
                                selectedUids.remove(email.getServerUid());
                            else
                                emailSet.remove(email.getEmail());
                        } else {
                            CheckBox.setChecked(true);
                            userIdEmailSet.add(String.valueOf(id));

                            if (fetchUserDetails != null)
                                fetchUserDetails.setChecked(true);

                            if (!email.getServerUid().isEmpty())
                                selectedUids.add(email.getServerUid());
                            else
                                emailSet.add(email.getEmail());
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
        // Clears the shared uid set so selections do not carry over to the next screen, and resets
        // the instance returned by getInstance.
        AndroidUtilities.selectedUids.clear();
        deleteInvitees = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home button finishes the screen, like back, and discards the selection.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
