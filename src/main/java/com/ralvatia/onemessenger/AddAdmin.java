/*
 * Shows one group chat's members as a checkable list, leaving out the signed-in user and current
 * admins, and sends the picked members to the server as new admins. onCreate reads the chat id,
 * group name and isHandle flag from the intent, reloads the static contact caches if they are
 * empty, then builds one FetchInvitess row per member by resolving the database cursor through the
 * ContactsLoaderDB maps. Row taps toggle ids into this activity's sets or, for isHandle rows that
 * carry a server uid, into the static AndroidUtilities.selectedUids. The toolbar's done button
 * starts AddAdminApi, which shows a blocking progress dialog and runs POST on a worker thread. On
 * HTTP 200, POST records each new admin in the database and in the cached GroupInfo, then finishes
 * the activity.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.CustomAdapterDeleteInvitees;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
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
import extra.GroupInfo;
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

public class AddAdmin extends AppCompatActivity {

    /**
     * Server ids of the picked rows that were resolved through the phone or email maps; POST adds
     * the handle-mode picks of AndroidUtilities.selectedUids, sends them as "newAdmins" and saves
     * them locally.
     */
    private final Set<String> selectedUids = new HashSet<>();
    /**
     * Phone numbers of picked phone rows whose phone entry has an empty server id; row taps add
     * and remove them.
     */
    private final Set<String> phoneNumbers = new HashSet<>();
    /**
     * Email addresses of picked email rows whose email entry has an empty server uid.
     */
    private final Set<String> emailSet = new HashSet<>();
    /**
     * Keys into ContactsLoaderDB.phoneMap, the member's userId as a string, of every picked phone
     * row.
     */
    private final Set<String> userIdPhoneSet = new HashSet<>();
    /**
     * Keys into ContactsLoaderDB.emailMap of every picked email row.
     */
    private final Set<String> userIdEmailSet = new HashSet<>();
    private ListView listview;
    /**
     * The cached GroupInfo's adminUIds set itself, not a copy, so POST's additions to that
     * GroupInfo show up here too; stays null when the group is not cached, and then no member is
     * filtered out as an admin.
     */
    private Set<String> adminSet;
    private String groupName = "";
    private CustomAdapterDeleteInvitees customAdapterForDL;
    /**
     * Rows in cursor order; the item click handler indexes into this list by the clicked position.
     */
    private ArrayList<FetchInvitess> fetchMembers;
    private ProgressDialog pDialog;
    private SharedPreferences preferences;
    private DBHelper mydb;
    /**
     * Group id from the intent, used for the member query, the request URL and the admin records
     * saved after success.
     */
    private String chatId = "";
    /**
     * Chooses the member lookup path in onCreate, where row taps store their picks, and whether
     * autoJoin is sent.
     */
    private boolean isHandle = false;
    private String type = "";
    /**
     * True only when the cached GroupInfo reports autoJoin 1; sent as autoJoin when isHandle is
     * set.
     */
    private boolean isHandleAuto = false;
    /**
     * Member cursor for chatId, read once in onCreate and closed right after the loop.
     */
    private Cursor getMembers;
    private static DeleteInvitees deleteInvitees;

    /**
     * This function is used to hit POST request to server
     * @param url : server end point address
     * @return string response
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String POST(String url) {
        // Stays empty unless the server answers 200, including when any step below throws.
        String result = "";
        try {
            // selectedUids becomes "newAdmins", with the handle-mode picks kept in the shared set.
            // addList, delList and the uid, phone and email lists inside delInvites are all sent
            // as the same empty array.
            if (isHandle) {
                // The merge happens at send time, so picks stored in the shared set by isHandle
                // rows are included; because the target is a set, tapping done again after a
                // failed call adds nothing twice.
                selectedUids.addAll(AndroidUtilities.selectedUids);
            }
            // The array follows HashSet iteration order, so newAdmins is not in tap order.
            String[] newAdminIds = new String[selectedUids.size()];
            selectedUids.toArray(newAdminIds);
            JSONArray addArray = new JSONArray(Arrays.asList(newAdminIds));
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonObject.accumulate("addList", jsonArray);
            jsonObject.accumulate("delList", jsonArray);
            jsonObject.accumulate("newAdmins", addArray);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("uid", jsonArray);
            jsonObj.put("phone", jsonArray);
            jsonObj.put("email", jsonArray);
            jsonObject.accumulate("delInvites", jsonObj);
            if (isHandle) {
                // Sent only when isHandle is set; outside that mode the key is left out of the
                // body.
                jsonObject.accumulate("autoJoin", isHandleAuto);
            }
            jsonObject.accumulate("grpName", groupName);
            String json = jsonObject.toString();

            // A new client is built for each call, with 120-second connect, write and read
            // timeouts.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            // The caller is identified by the appId and uid headers read from preferences; a
            // missing value is sent as an empty string.
            Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/json").addHeader("appId", preferences.getString("appId", "")).addHeader("uid", preferences.getString("uid", "")).post(body).build();
            Response response = okHttpClient.newCall(request).execute();

            // Only status 200 counts as success. Any other status closes the response, leaves the
            // activity open and keeps the picks, so done can be tapped again.
            if (response != null && response.code() == 200) {
                result = response.body().string();
                // Each new admin is saved in the database and added to the cached GroupInfo's
                // admin set, the same set onCreate holds as adminSet.
                for (String uid : selectedUids) {
                    mydb.upsertGroupAdminData(chatId, uid);
                    if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                        GroupMessageLoader.groupMsgMap.get(chatId).adminUIds.add(uid);
                    }
                }
                // POST runs on the AsyncTask worker thread, so finishing is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AddAdmin.this.finish();
                    }
                });

            }
            // The response is closed for both success and non-200 codes.
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            // Network, JSON and database failures all end here; the failure is recorded and an
            // empty result is returned.
            ApplicationLoader.trackException(e);
        }
        return result;
    }

    /**
     * Needs listview to be bound first; the adapter gets the same list the click handler indexes,
     * plus the isHandle flag.
     */
    private void callListData(ArrayList<FetchInvitess> fetchMembers) {
        customAdapterForDL = new CustomAdapterDeleteInvitees(AddAdmin.this, fetchMembers, isHandle);
        listview.setAdapter(customAdapterForDL);
    }

    /**
     * Creates the shared DeleteInvitees instance lazily, checking the field again after taking the
     * class lock so two threads cannot both create one; onDestroy clears it, so the next call
     * makes a new instance.
     */
    public static DeleteInvitees getInstance() {
        if (deleteInvitees == null) {
            synchronized (DeleteInvitees.class) {
                if (deleteInvitees == null) {
                    deleteInvitees = new DeleteInvitees();
                }
            }
        }
        return deleteInvitees;
    }

    /**
     * Runs POST off the UI thread, with a modal progress dialog shown from before the request
     * until it returns.
     */
    private class AddAdminApi extends AsyncTask<String, String, String> {
        String chatId;

        public AddAdminApi(String chatId) {
            this.chatId = chatId;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String doInBackground(String... args) {
            // args[0] is the group URL built by the done button handler.
            return POST(args[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // dismiss progressdialog
            try {
                // After a 200, POST has already queued finish(), so the dialog may belong to a
                // finishing activity; any exception while dismissing it is ignored.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onPreExecute() {
            // Showing progress dialog before making http request

            if (android.os.Build.VERSION.SDK_INT <= 19) {
                pDialog = new ProgressDialog(AddAdmin.this);
            } else {
                pDialog = new ProgressDialog(AddAdmin.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.activity_deleteinvitees);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        mydb = DBHelper.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above the layout extends under the status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // These preferences hold the uid used to skip the signed-in user and the appId and uid
        // headers POST sends.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        groupName = intent.getStringExtra("groupname");
        chatId = intent.getStringExtra("chatId");
        isHandle = intent.getBooleanExtra("handle", false);
        type = intent.getStringExtra("type");

        EditText search = (EditText) findViewById(R.id.search);
        if (search != null) {
            search.addTextChangedListener(new TextWatcher() {

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String text = search != null ? search.getText().toString().toLowerCase(Locale.getDefault()) : "";
                    // The search text is lowercased with the default locale before filtering. The
                    // adapter is created at the end of onCreate, so it exists by the time the user
                    // can type.
                    customAdapterForDL.filter(text);
                }

                public void afterTextChanged(Editable s) {

                }
            });
        }

        // If either userDetailsMap or phoneMap is empty, the caches are reloaded from the
        // database; this must happen before the member loop, which reads them for every row.
        if (ContactsLoaderDB.userDetailsMap.isEmpty() || ContactsLoaderDB.phoneMap.isEmpty()) {
            ContactLoader.loadFrmDB(this);
            GroupMessageLoader.loadGroupMessageMap(this);
            MainScreenActivity.reloadWorkSpaceMap(this);
            Constant.setFlagChangeChat(true);
            Constant.timeStamp = 1;
        }

        // When the group is not cached, adminSet stays null and isHandleAuto stays false.
        if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
            GroupInfo info = GroupMessageLoader.groupMsgMap.get(chatId);
            adminSet = info.adminUIds;
            if (info.getAutoJoin() == 1) {
                isHandleAuto = true;
            }
        }

        Constant.groupChatBoolean = true;

        TextView done = (TextView) toolbar.findViewById(R.id.done);
        if (done != null) {
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ConnectionDetector.isOnline(AddAdmin.this)) {
                        // Only server-id picks count. Picking a single row whose phone entry has
                        // no server id puts it in phoneNumbers only, so both checked sets are
                        // empty and the popup is shown.
                        if (AndroidUtilities.selectedUids.size() > 0 || selectedUids.size() > 0) {
                            // For chatId g1 the request path ends in group/g1.
                            String url = ApplicationLoader.getLink() + "group/" + chatId;
                            // The thread pool executor lets the request run without waiting behind
                            // other AsyncTasks queued on the default serial executor.
                            new AddAdminApi(chatId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                        } else {
                            CompressedCode.popup(AddAdmin.this, getString(R.string.pleaseSelectAtlestOne));
                        }
                    } else {
                        CompressedCode.popup(AddAdmin.this, getString(R.string.no_internet));
                    }
                }
            });
        }
        toolbar.setTitle(getString(R.string.addAdmin));
        setSupportActionBar(toolbar);
        // Tapping this icon arrives in onOptionsItemSelected as android.R.id.home.
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setLogo(R.drawable.topbar_icon);


        listview = (ListView) findViewById(R.id.list);
        fetchMembers = new ArrayList<>();
        // userId is the key into phoneMap or emailMap, chosen by tabletag; useruid is the member's
        // server uid and may be null.
        getMembers = mydb.getGroupMemberGID(chatId, "EtherGrpMember");
        while (getMembers.moveToNext()) {
            int userIdVal = getMembers.getInt(getMembers.getColumnIndex("userId"));
            String tableTag = getMembers.getString(getMembers.getColumnIndex("tabletag"));
            String uuid = getMembers.getString(getMembers.getColumnIndex("useruid"));
            // skip the current user
            if (uuid != null) {
                // Rows with a null uid are never treated as the signed-in user.
                if (uuid.compareTo(preferences.getString("uid", "")) == 0) {
                    continue;
                }
            }

            // skip members that are already admins
            if (adminSet != null && adminSet.contains(uuid)) {
                continue;
            }

            String name = "";
            String phone = "";
            String color = "";
            Photo photo = null;
            Bitmap imageLoad = null;
            UserDetails userDetails = null;
            Phone phone2 = null;
            Email email = null;

            // A photo is used only if it holds an avatar bitmap.
            if (ContactsLoaderDB.imageMap.containsKey(uuid)) {
                photo = ContactsLoaderDB.imageMap.get(uuid);
            }

            // isHandle rows are resolved through uidMap first, checking each map with containsKey,
            // so a missing entry leaves the row with empty fields.
            if (isHandle) {
                if (ContactsLoaderDB.uidMap.containsKey(uuid)) {
                    UidDataClass adminListModel = ContactsLoaderDB.uidMap.get(uuid);
                    // A non-zero phoneId selects the phone entry, otherwise a non-zero emailId
                    // selects the email entry; when both are 0, the name comes from the uid record
                    // itself.
                    if (adminListModel.getPhoneId() != 0) {
                        if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(adminListModel.getPhoneId()))) {
                            phone2 = ContactsLoaderDB.phoneMap.get(String.valueOf(adminListModel.getPhoneId()));

                            phone = phone2.getPhone();
                            int userId = phone2.getUserId();

                            // userDetailsMap is keyed by the int userId of the phone entry, not by
                            // the member's own userId.
                            userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
                            color = userDetails.getColorCode();
                            if (userDetails.getDisplayName() != null && !userDetails.getDisplayName().isEmpty()) {
                                name = userDetails.getDisplayName();
                            } else {
                                // With an empty or null display name, a first name A and last name
                                // B give the name "A B".
                                name = phone2.getFirstName() + " " + phone2.getLastName();
                            }
                        }
                    } else {
                        if (adminListModel.getEmailId() != 0) {
                            if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(adminListModel.getEmailId()))) {
                                email = ContactsLoaderDB.emailMap.get(String.valueOf(adminListModel.getEmailId()));
                                int userId = email.getUserId();

                                // The email address goes into the phone field, so the row shows it
                                // in place of a number.
                                phone = email.getEmail();
                                userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
                                color = userDetails.getColorCode();
                                if (userDetails.getDisplayName() != null && !userDetails.getDisplayName().isEmpty()) {
                                    name = userDetails.getDisplayName();
                                } else {
                                    name = email.getFirstName() + " " + email.getLastName();
                                }
                            }
                        } else {
                            // Uses the constant at index 4 of ContactColor's declaration order.
                            color = ContactColor.values()[4].toString();
                            name = (adminListModel.getFirstName() + " " + adminListModel.getLastName());
                        }
                    }
                } else if (userIdVal > 1) {
                    // Here "phoneTable" must match exactly, case included; the other branches
                    // ignore case.
                    if (tableTag == null || tableTag.compareTo("phoneTable") == 0) {
                        if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(userIdVal))) {
                            phone2 = ContactsLoaderDB.phoneMap.get(String.valueOf(userIdVal));

                            phone = phone2.getPhone();
                            int userId = phone2.getUserId();

                            userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
                            color = userDetails.getColorCode();
                            if (userDetails.getDisplayName() != null && !userDetails.getDisplayName().isEmpty()) {
                                name = userDetails.getDisplayName();
                            } else {
                                name = phone2.getFirstName() + " " + phone2.getLastName();
                            }
                        }
                    } else {
                        if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(userIdVal))) {
                            email = ContactsLoaderDB.emailMap.get(String.valueOf(userIdVal));
                            int userId = email.getUserId();

                            phone = email.getEmail();
                            userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
                            color = userDetails.getColorCode();
                            if (userDetails.getDisplayName() != null && !userDetails.getDisplayName().isEmpty()) {
                                name = userDetails.getDisplayName();
                            } else {
                                name = email.getFirstName() + " " + email.getLastName();
                            }
                        }
                    }
                }

                // In isHandle mode the avatar is applied once, after whichever lookup ran.
                if (photo != null && photo.getAvatarBitMap() != null) {
                    imageLoad = photo.getAvatarBitMap();
                }
            } else {
                // There are no containsKey checks here, so each member's id must be in phoneMap or
                // emailMap, its userId must be in userDetailsMap, and its display name must not be
                // null.
                if (tableTag == null || tableTag.compareToIgnoreCase("phoneTable") == 0) {
                    phone2 = ContactsLoaderDB.phoneMap.get(String.valueOf(userIdVal));
                    int userId = phone2.getUserId();

                    userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
                    color = userDetails.getColorCode();
                    if (!userDetails.getDisplayName().isEmpty()) {
                        name = userDetails.getDisplayName();
                    } else {
                        name = phone2.getFirstName() + " " + phone2.getLastName();
                    }
                    phone = phone2.getPhone();

                    if (photo != null && photo.getAvatarBitMap() != null) {
                        imageLoad = photo.getAvatarBitMap();
                    }
                } else {
                    email = ContactsLoaderDB.emailMap.get(String.valueOf(userIdVal));
                    int userId = email.getUserId();

                    userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
                    color = userDetails.getColorCode();
                    if (!userDetails.getDisplayName().isEmpty()) {
                        name = userDetails.getDisplayName();
                    } else {
                        name = email.getFirstName() + " " + email.getLastName();
                    }
                    phone = email.getEmail();

                }
            }
            // The row keeps uuid, userIdVal and tableTag so the click handler can repeat the map
            // lookup.
            FetchInvitess fetchInvitess = new FetchInvitess(name, phone, imageLoad, uuid, userDetails, userIdVal, tableTag, color);
            fetchMembers.add(fetchInvitess);
        }
        // The cursor is closed only after every row has been read.
        getMembers.close();
        callListData(fetchMembers);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked position is used directly as an index into fetchMembers.
                FetchInvitess model = fetchMembers.get(position);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
                String serverUid = model.getUid();
                String tableTag = model.getTableTag();
                int userId = model.getId();
                if (isHandle) {
                    // Rows with no server uid are resolved through the phone or email maps; rows
                    // with one go straight into the shared AndroidUtilities.selectedUids.
                    if (serverUid == null || serverUid.isEmpty()) {
                        // A null tag or one equal to "phoneTable" (ignoring case) is treated as a
                        // phone, as when the list was built. Other tags go to the email branch.
                        if (tableTag == null || tableTag.compareToIgnoreCase("phoneTable") == 0) {
                            // Assumes the phone entry exists for this userId.
                            Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(userId));
                            UserDetails userDetailsItem = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());
                            // The checkbox's current state decides the toggle: a checked box is
                            // cleared and its ids removed, an unchecked one is set and its ids
                            // added.
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                                userIdPhoneSet.remove(String.valueOf(userId));
                                if (userDetailsItem != null) {
                                    // Also records the state on the UserDetails object held in the
                                    // shared userDetailsMap.
                                    userDetailsItem.setChecked(false);
                                }
                                // An entry without a server id is tracked by its phone number; one
                                // with a server id is tracked in selectedUids, which is the set
                                // POST sends.
                                if (phone.getServerId().isEmpty()) {
                                    phoneNumbers.remove(phone.getPhone());
                                } else {
                                    selectedUids.remove(phone.getServerId());
                                }
                            } else {
                                userIdPhoneSet.add(String.valueOf(userId));
                                checkBox.setChecked(true);
                                if (userDetailsItem != null) {
                                    userDetailsItem.setChecked(true);
                                }
                                if (phone.getServerId().isEmpty()) {
                                    phoneNumbers.add(phone.getPhone());
                                } else {
                                    selectedUids.add(phone.getServerId());
                                }
                            }
                        } else {
                            Email email = ContactsLoaderDB.emailMap.get(String.valueOf(userId));
                            UserDetails userDetailsItem = ContactsLoaderDB.userDetailsMap.get(email.getUserId());
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                                userIdEmailSet.remove(String.valueOf(userId));
                                if (userDetailsItem != null){
                                    userDetailsItem.setChecked(false);
                                }
                                // Email entries expose their server id through getServerUid rather
                                // than getServerId.
                                if (email.getServerUid().isEmpty()) {
                                    emailSet.remove(email.getEmail());
                                } else {
                                    selectedUids.remove(email.getServerUid());
                                }
                            } else {
                                checkBox.setChecked(true);
                                userIdEmailSet.add(String.valueOf(userId));
                                if (userDetailsItem != null){
                                    userDetailsItem.setChecked(true);
                                }
                                if (email.getServerUid().isEmpty()) {
                                    emailSet.add(email.getEmail());
                                } else {
                                    selectedUids.add(email.getServerUid());
                                }
                            }
                        }
                    } else {
                        // This static set outlives the activity until onDestroy clears it; POST
                        // merges it into selectedUids.
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            AndroidUtilities.selectedUids.remove(serverUid);
                        } else {
                            AndroidUtilities.selectedUids.add(serverUid);
                            checkBox.setChecked(true);
                        }
                    }
                } else {
                    // Outside isHandle mode every row takes this map path, whether or not it has a
                    // server uid.
                    if (tableTag == null || tableTag.compareToIgnoreCase("phoneTable") == 0) {
                        Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(userId));
                        UserDetails userDetailsItem = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            userIdPhoneSet.remove(String.valueOf(userId));
                            if (userDetailsItem != null){
                                userDetailsItem.setChecked(false);
                            }
                            if (phone.getServerId().isEmpty()) {
                                phoneNumbers.remove(phone.getPhone());
                            } else {
                                selectedUids.remove(phone.getServerId());
                            }
                        } else {
                            userIdPhoneSet.add(String.valueOf(userId));
                            checkBox.setChecked(true);
                            if (userDetailsItem != null){
                                userDetailsItem.setChecked(true);
                            }
                            if (phone.getServerId().isEmpty()) {
                                phoneNumbers.add(phone.getPhone());
                            } else {
                                selectedUids.add(phone.getServerId());
                            }
                        }
                    } else {
                        Email email = ContactsLoaderDB.emailMap.get(String.valueOf(userId));
                        UserDetails userDetailsItem = ContactsLoaderDB.userDetailsMap.get(email.getUserId());
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            userIdEmailSet.remove(String.valueOf(userId));
                            if (userDetailsItem != null){
                                userDetailsItem.setChecked(false);
                            }
                            if (email.getServerUid().isEmpty()) {
                                emailSet.remove(email.getEmail());
                            } else {
                                selectedUids.remove(email.getServerUid());
                            }
                        } else {
                            checkBox.setChecked(true);
                            userIdEmailSet.add(String.valueOf(userId));
                            if (userDetailsItem != null){
                                userDetailsItem.setChecked(true);
                            }
                            if (email.getServerUid().isEmpty()) {
                                emailSet.add(email.getEmail());
                            } else {
                                selectedUids.add(email.getServerUid());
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
        // Clears the static picks so the next screen that uses them starts empty.
        AndroidUtilities.selectedUids.clear();
        // The next getInstance call creates a new DeleteInvitees.
        deleteInvitees = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the toolbar's back navigation icon.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
