/*
 * Shows the contacts that have at least one app-linked phone or email, sorted by name, and lets
 * the user block or unblock one of them on the server. callDataForList filters
 * ContactsLoaderDB.userDetailsMap and fills copyContactMap (the full sorted list), arr and
 * tempMap, and the search watcher rebuilds tempMap from arr and swaps the list adapter. A tap
 * resolves a server id, either directly or through a popup of the contact's entries, and
 * popupBlock asks for confirmation. BlockRequest then posts to the block or unblock URL off the
 * main thread, and postBlockRequest updates the database and the in-memory uid cache on HTTP 200.
 * The click handler indexes tempMap by list position, so tempMap has to hold whatever map was last
 * handed to the adapter.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.ContactAdapter;
import adapters.PopupAdapter;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.UidDataClass;
import contact.UserDetails;

import extra.Foreground;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.Constant;

public class ContactActivityForBlock extends AppCompatActivity {

    /**
     * Opened in onCreate and passed down to postBlockRequest, which reads the appId and uid
     * request headers from it.
     */
    private SharedPreferences preferences;
    private ListView list;
    private DBHelper mydb;
    private EditText searchBox;
    /**
     * Holds the entries on screen: the full list after loading, or the matches of the current
     * search. The item click handler reads its values by position.
     */
    private final Map<Integer, UserDetails> tempMap = new LinkedHashMap<>();
    /**
     * The full, name-sorted list of listed contacts. callDataForList rebuilds it, and the search
     * watcher restores it when the query is empty.
     */
    private final Map<Integer, UserDetails> copyContactMap = new LinkedHashMap<>();
    /**
     * Snapshot of copyContactMap's values in sorted order. The search filter scans it, so filtered
     * results keep the alphabetical order.
     */
    private UserDetails[] arr;
    /**
     * Shared between BlockRequest's onPreExecute and onPostExecute. A second request started
     * before the first finishes overwrites the reference.
     */
    private ProgressDialog progressDialog;

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    private static ContactActivityForBlock contactActivityForBlock = null;

    /**
     * Returns the instance registered by onCreate. When none is registered, it creates one under a
     * class-level lock and checks again inside the lock, so two racing threads cannot both create
     * one.
     */
    public static ContactActivityForBlock getInstance() {
        if (contactActivityForBlock == null) {
            synchronized (ContactActivityForBlock.class) {
                if (contactActivityForBlock == null) contactActivityForBlock = new ContactActivityForBlock();
            }
        }
        return contactActivityForBlock;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Decides which contacts appear and in what order. As a side effect it rewrites the phones and
     * emails lists of the shared UserDetails objects.
     */
    private void callDataForList() {
        copyContactMap.clear();
        tempMap.clear();
        Map<Integer, UserDetails> appUsersMap = new LinkedHashMap<>();

        for (Map.Entry<Integer, UserDetails> entry : ContactsLoaderDB.userDetailsMap.entrySet()) {
            Integer key = entry.getKey();
            UserDetails userDetails = entry.getValue();
            // Only contacts that are not deleted and have a non-empty local contact id are
            // considered at all.
            if (userDetails.getIsDeleted() == 0 && !userDetails.getLocalContactId().isEmpty()) {
                List<String> phonesList = new ArrayList<>();
                List<String> emailList = new ArrayList<>();

                List<String> tempPhones = new ArrayList<>();
                List<String> tempEmails = new ArrayList<>();

                // Phones with no Phone record, or with a deleted one, are dropped. App-linked
                // phones are held apart so they can be appended after the plain ones.
                for (String phone : userDetails.phones) {
                    Phone ph = ContactsLoaderDB.phoneMap.get(phone);
                    if (ph != null && ph.getIsDeleted() == 0) {
                        if (ph.getIsAppId()) {
                            tempPhones.add(phone);
                        } else {
                            phonesList.add(phone);
                        }
                    }
                }

                for (String email : userDetails.emails) {
                    Email em = ContactsLoaderDB.emailMap.get(email);
                    if (em != null && em.getIsDeleted() == 0) {
                        boolean isAppUserEmail = false;
                        // An email counts as app-linked when its server uid is in uidMap and that
                        // uid's phone is app-linked. If the uid has phone id 0, or its phone is
                        // unknown, the email's own hasAppid flag decides instead. Emails with no
                        // uid or an unknown uid always go to the plain list.
                        if (em.getServerUid() != null && ContactsLoaderDB.uidMap.containsKey(em.getServerUid())) {
                            UidDataClass uid = ContactsLoaderDB.uidMap.get(em.getServerUid());
                            if (uid.getPhoneId() != 0 && ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uid.getPhoneId()))) {
                                if (ContactsLoaderDB.phoneMap.get(String.valueOf(uid.getPhoneId())).getIsAppId()) {
                                    isAppUserEmail = true;
                                }
                            } else {
                                if (em.isHasAppid()) {
                                    isAppUserEmail = true;
                                }
                            }
                            if (isAppUserEmail) {
                                tempEmails.add(email);
                            }
                        }
                        if (!isAppUserEmail) {
                            emailList.add(email);
                        }
                    }
                }

                // App-user entries go after the plain ones; only contacts with an app user are listed
                if (!tempPhones.isEmpty() || !tempEmails.isEmpty()) {
                    phonesList.addAll(tempPhones);
                    emailList.addAll(tempEmails);
                    // These assignments replace the lists on the object stored in
                    // ContactsLoaderDB.userDetailsMap, so the change outlives this screen. For
                    // example, phones [A app-linked, B plain, C deleted] become [B, A].
                    userDetails.phones = phonesList;
                    userDetails.emails = emailList;
                    // A contact with an empty display name is not listed even when it has
                    // app-linked entries.
                    if (!userDetails.getDisplayName().isEmpty()) {
                        appUsersMap.put(key, userDetails);
                    }
                } else {
                    // Contacts without app-linked entries still get their deleted entries removed,
                    // but they are not added to the list.
                    userDetails.phones = phonesList;
                    userDetails.emails = emailList;
                }
            }
        }

        // The comparator looks names up in appUsersMap, so it only works for keys taken from that
        // map. sortedMap only ever receives those keys.
        SortByValue comparator = new SortByValue(appUsersMap);
        // The TreeMap orders keys by the trimmed display name, ignoring case, then by key.
        Map<Integer, UserDetails> sortedMap = new TreeMap<>(comparator);
        sortedMap.putAll(appUsersMap);

        copyContactMap.clear();
        // Copies into an insertion-ordered map so the sorted order survives after the TreeMap is
        // gone.
        for (Map.Entry<Integer, UserDetails> entry : sortedMap.entrySet()) {
            copyContactMap.put(entry.getKey(), entry.getValue());
        }
        arr = new UserDetails[copyContactMap.values().size()];
        copyContactMap.values().toArray(arr);
        // tempMap starts equal to the full list, so taps made before any search index the full
        // list.
        tempMap.putAll(copyContactMap);
        calllistdatashow_method(copyContactMap);
    }


    /**
     * Builds a fresh adapter for whichever map is passed in. Callers keep tempMap holding the same
     * content, because clicks are resolved against tempMap.
     */
    private void calllistdatashow_method(Map<Integer, UserDetails> copyContactMap) {
        ContactAdapter adapter = new ContactAdapter(ContactActivityForBlock.this, copyContactMap);
        list.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.activity_contact_block);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        if (toolbar != null) {
            toolbar.setLogo(R.drawable.topbar_icon);
            // On API 21 and above the layout is drawn behind the status bar.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            toolbar.setNavigationIcon(R.drawable.back_btn);
            toolbar.setTitle(getString(R.string.contacts));
        }
        // Registers this instance so getInstance returns it.
        contactActivityForBlock = this;
        setSupportActionBar(toolbar);
        mydb = DBHelper.getInstance(ContactActivityForBlock.this);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

        // list must be found before callDataForList runs, because that method sets the list's
        // adapter.
        list = (ListView) findViewById(R.id.rv);
        searchBox = (EditText) findViewById(R.id.search);

        toolbar.setLogo(R.drawable.topbar_icon);

        callDataForList();
        // Cleared before the watcher is attached, so this call does not trigger a search.
        searchBox.setText("");
        TextView done = (TextView) toolbar.findViewById(R.id.done);
        done.setVisibility(View.GONE);
        searchBox.addTextChangedListener(new TextWatcher() {
            private String searchString;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter is rebuilt from scratch on every edit.
                tempMap.clear();
                searchString = searchBox.getText().toString().trim();
                UserDetails[] temp = arr;
                try {
                    // An empty trimmed query restores the full list. Otherwise, names match by
                    // case-insensitive prefix, phone numbers match when they contain the
                    // lowercased query anywhere, and emails match when they start with it. For
                    // example, the query "an" matches "Anna" but not "Dana".
                    if (temp.length > 0 && searchString.length() > 0) {
                        for (UserDetails userDetails : temp) {
                            if (userDetails.getDisplayName().toLowerCase().startsWith(searchString.toLowerCase())) {
                                tempMap.put(userDetails.getId(), userDetails);
                            }
                            // Once a contact has matched, later checks are skipped. Each contact
                            // is therefore added once, in arr's sorted order.
                            if (!tempMap.containsKey(userDetails.getId())) {
                                for (String phone : userDetails.phones) {
                                    if (ContactsLoaderDB.phoneMap.containsKey(phone)) {
                                        if (ContactsLoaderDB.phoneMap.get(phone).getPhone().contains(searchString.toLowerCase())) {
                                            tempMap.put(userDetails.getId(), userDetails);
                                        }
                                    }
                                }
                            }
                            if (!tempMap.containsKey(userDetails.getId())) {
                                for (String email : userDetails.emails) {
                                    if (ContactsLoaderDB.emailMap.containsKey(email)) {
                                        if (ContactsLoaderDB.emailMap.get(email).getEmail().startsWith(searchString.toLowerCase())) {
                                            tempMap.put(userDetails.getId(), userDetails);
                                        }
                                    }
                                }
                            }
                        }
                        calllistdatashow_method(tempMap);
                    } else {
                        tempMap.putAll(copyContactMap);
                        calllistdatashow_method(copyContactMap);
                    }
                } catch (Exception ex) {
                    // Any exception during filtering is reported through trackException instead of
                    // being thrown.
                    ApplicationLoader.trackException(ex);
                }

            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The tapped position is mapped to the same index in tempMap's value order.
                UserDetails details = (UserDetails) tempMap.values().toArray()[position];
                int totalSize = details.phones.size() + details.emails.size();
                // More than one phone or email leads to a popup so the user can choose. With
                // exactly one entry the action starts directly. With none, both expressions below
                // give "" and nothing happens.
                if (totalSize > 1) {
                    showPopup(details, view);
                } else {
                    String serverId = details.phones.size() > 0 ? ContactsLoaderDB.phoneMap.get(details.phones.get(0)).getServerId() : "";
                    // If the single entry is an email, its server uid is used. If it is a phone,
                    // the phone's server id from the line above is kept.
                    serverId = details.emails.size() > 0 ? ContactsLoaderDB.emailMap.get(details.emails.get(0)).getServerUid() : serverId;
                    if (serverId != null && !serverId.isEmpty()) {
                        String message, blockUrl, actionString;
                        int value;
                        // A result of 0 means the user is not blocked, so a block is offered with
                        // value 1. Any other result offers unblock with value 0. The "#userName#"
                        // placeholder in the message is replaced by the name that getName
                        // resolves.
                        if (mydb.takeIsBlockUser(serverId) == 0) {
                            message = getString(R.string.blockMsgSend).replace("#userName#",
                                    EtherReceiveMsgServiceClass.getName(serverId, mydb, ""));
                            blockUrl = ApplicationLoader.getLink() + "user/block?user=" + serverId;
                            actionString = getString(R.string.block);
                            value = 1;
                        } else {
                            message = getString(R.string.unblockStatememt).replace("#userName#",
                                    EtherReceiveMsgServiceClass.getName(serverId, mydb, ""));
                            blockUrl = ApplicationLoader.getLink() + "user/unblock?user=" + serverId;
                            actionString = getString(R.string.unBlock);
                            value = 0;
                        }
                        popupBlock(ContactActivityForBlock.this, message, blockUrl, value, actionString,
                                serverId, preferences);
                    }
                }
            }


        });

    }

    /**
     * Builds three parallel arrays for the popup. Index i below phones.size() describes
     * phones.get(i), and the rest describe emails.get(i - phones.size()). For example, with 2
     * phones and 1 email, indices 0 and 1 are phones and index 2 is emails.get(0).
     */
    @TargetApi(11)
    private void showPopup(final UserDetails details, View v) {
        final int totalSize = details.phones.size() + details.emails.size();
        String choices[] = new String[totalSize];
        Boolean selectedUser[] = new Boolean[totalSize];
        Integer[] imageId = new Integer[totalSize];
        Arrays.fill(choices, null);
        Arrays.fill(imageId, null);
        Arrays.fill(selectedUser, null);
        for (int i = 0; i < totalSize; i++) {
            if (i < details.phones.size()) {
                String phone = ContactsLoaderDB.phoneMap.get(details.phones.get(i)).getPhone();
                choices[i] = phone;
                String id = ContactsLoaderDB.phoneMap.get(details.phones.get(i)).getId();
                String serverId = ContactsLoaderDB.phoneMap.get(details.phones.get(i)).getServerId();
                // An entry is marked selected when its server id is in
                // GroupDetailActivity.userUidSet. Otherwise its local id, parsed with
                // Integer.valueOf, is looked up in the matching phone or email id set. A
                // non-numeric id would throw NumberFormatException.
                if (GroupDetailActivity.userUidSet.contains(serverId)) {
                    selectedUser[i] = true;
                } else {
                    selectedUser[i] = GroupDetailActivity.userIdSetPhone.contains(Integer.valueOf(id));
                }


                if (ContactsLoaderDB.phoneMap.containsKey(details.phones.get(i))) {
                    Phone phonedata = ContactsLoaderDB.phoneMap.get(details.phones.get(i));
                    // The app logo is shown only for a phone that has a server id and is
                    // app-linked. Every other phone shows the mobile icon.
                    if (phonedata.getServerId() != null && !phonedata.getServerId().isEmpty()) {
                        if (phonedata.getIsAppId()) {
                            imageId[i] = R.drawable.em_logo;
                        } else {
                            imageId[i] = R.drawable.mobile;
                        }
                    } else {
                        imageId[i] = R.drawable.mobile;
                    }
                } else {
                    imageId[i] = R.drawable.mobile;
                }
            } else {
                String email = ContactsLoaderDB.emailMap.get(details.emails.get(i - details.phones.size())).getEmail();
                choices[i] = email;
                String id = ContactsLoaderDB.emailMap.get(details.emails.get(i - details.phones.size())).getId();
                String serverId = ContactsLoaderDB.emailMap.get(details.emails.get(i - details.phones.size())).getServerUid();
                if (GroupDetailActivity.userUidSet.contains(serverId)) {
                    selectedUser[i] = true;
                } else {
                    selectedUser[i] = GroupDetailActivity.userIdSetEmail.contains(Integer.valueOf(id));
                }
                boolean isAppUserEmail = false;
                // The app logo is shown only when the email's uid maps to a known phone that is
                // app-linked. Every other email shows the email icon.
                if (ContactsLoaderDB.uidMap.containsKey(ContactsLoaderDB.emailMap.get(details.emails.get(i - details.phones.size())).getServerUid())) {
                    UidDataClass uid = ContactsLoaderDB.uidMap.get(ContactsLoaderDB.emailMap.get(details.emails.get(i - details.phones.size())).getServerUid());
                    if (uid != null && uid.getPhoneId() != 0 && ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uid.getPhoneId()))) {
                        isAppUserEmail = ContactsLoaderDB.phoneMap.get(String.valueOf(uid.getPhoneId())).getIsAppId();
                    }
                }
                if (isAppUserEmail) {
                    imageId[i] = R.drawable.em_logo;
                } else {
                    imageId[i] = R.drawable.email1;
                }
            }
        }

        final ListAdapter listAdapter = new PopupAdapter(ContactActivityForBlock.this, choices, imageId, selectedUser);
        AlertDialog.Builder alertDialog;
        // API 19 and below use the default dialog theme, and newer versions use MyAppDialog.
        // popupBlock and BlockRequest make the same split.
        if (Build.VERSION.SDK_INT <= 19) {
            alertDialog = new AlertDialog.Builder(ContactActivityForBlock.this);
        } else {
            alertDialog = new AlertDialog.Builder(ContactActivityForBlock.this, R.style.MyAppDialog);
        }

        alertDialog.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stays "" when the chosen text is found in neither mapByPhone nor mapByEmail, and
                // then the tap does nothing.
                String serverId = "";
                String message, blockUrl, actionString;
                int value;
                // The chosen row's text, a phone number or an email address, is cast to String and
                // mapped back to its record to get the server id.
                if (ContactsLoaderDB.mapByPhone.containsKey((String) listAdapter.getItem(which))) {
                    if (details.phones.size() > 0) {
                        serverId = ContactsLoaderDB.mapByPhone.get((String) listAdapter.getItem(which)).getServerId();
                    }
                } else if (ContactsLoaderDB.mapByEmail.containsKey((String) listAdapter.getItem(which))) {
                    if (details.emails.size() > 0) {
                        serverId = ContactsLoaderDB.mapByEmail.get((String) listAdapter.getItem(which)).getServerUid();
                    }
                }
                if (serverId != null && !serverId.isEmpty()) {
                    // Same block or unblock decision as the single-entry path in onItemClick.
                    if (mydb.takeIsBlockUser(serverId) == 0) {
                        message = getString(R.string.blockMsgSend).replace("#userName#",
                                EtherReceiveMsgServiceClass.getName(serverId, mydb, ""));
                        blockUrl = ApplicationLoader.getLink() + "user/block?user=" + serverId;
                        actionString = getString(R.string.block);
                        value = 1;
                    } else {
                        message = getString(R.string.unblockStatememt).replace("#userName#",
                                EtherReceiveMsgServiceClass.getName(serverId, mydb, ""));
                        blockUrl = ApplicationLoader.getLink() + "user/unblock?user=" + serverId;
                        actionString = getString(R.string.unBlock);
                        value = 0;
                    }
                    popupBlock(ContactActivityForBlock.this, message, blockUrl, value, actionString,
                            serverId, preferences);
                }

            }
        });
        alertDialog.show();
    }

    /**
     * Asks for confirmation. Cancel does nothing. The positive button starts BlockRequest on the
     * thread pool executor, so it can run alongside other AsyncTasks. value is 1 for block and 0
     * for unblock.
     */
    private void popupBlock(Context activity, String message, final String url,
                            final int value, String actionString, final String serverUid, final SharedPreferences preferences) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT <= 19) {
            builder = new AlertDialog.Builder(activity);
        } else {
            builder = new AlertDialog.Builder(activity, R.style.MyAppDialog);
        }
        builder.setMessage(message);
        builder.setNegativeButton(ApplicationLoader.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(actionString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new BlockRequest(serverUid, preferences, value).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
            }
        });
        builder.show();
    }

    /**
     * Raw AsyncTask. onPreExecute shows a non-cancelable progress dialog on the UI thread,
     * doInBackground posts the request, and onPostExecute dismisses the dialog.
     */
    private class BlockRequest extends AsyncTask {

        private final String chatId;
        private final SharedPreferences preferences;
        private final int value;

        public BlockRequest(String chatId, SharedPreferences preferences, int value) {
            this.chatId = chatId;
            this.preferences = preferences;
            this.value = value;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String sendBlockRequest(String... params) {
            return postBlockRequest(params[0], chatId, preferences, value);
        }

        @Override
        protected void onPostExecute(Object result) {
            dismissProgressDialog((String) result);
        }

        /**
         * Any exception thrown while dismissing is swallowed.
         */
        protected void dismissProgressDialog(String result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            } catch (Exception ignore) {

            }
        }

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= 19) {
                progressDialog = new ProgressDialog(ContactActivityForBlock.this);
            } else {
                progressDialog = new ProgressDialog(ContactActivityForBlock.this, R.style.MyAppDialog);
            }
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.show();
            super.onPreExecute();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] params) {
            // The cast succeeds because popupBlock passes a String[] as the varargs array, so
            // params has that runtime type. params[0] is the URL.
            return sendBlockRequest((String[]) params);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postBlockRequest(String url, String chatId, SharedPreferences preferences, int value) {
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            // OkHttp requires a body for POST, so an empty body with no content type is sent.
            RequestBody body = RequestBody.create(null, new byte[]{});
            okhttp3.Request request = (new Request.Builder())
                    .url(url)
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body)
                    .build();
            Response responses = null;
            responses = client.newCall(request).execute();
            if (responses != null && responses.code() == 200) {
                // Unblocking also clears the two workspace block entries and raises
                // Constant.wsMsgEntryFlag. Blocking updates only the user flag and the cached uid.
                if (value == 0) {
                    mydb.updateUserServerBlock(chatId, 0);
                    // The in-memory uid entry is updated only if it is cached, so the next uidMap
                    // read matches the database.
                    if (ContactsLoaderDB.uidMap.containsKey(chatId))
                        ContactsLoaderDB.uidMap.get(chatId).setBlock(0);
                    mydb.updateWorkspaceBlock(chatId, "EtherPrivate", 0);
                    mydb.updateWorkspaceBlock(chatId, "chatInvite", 0);
                    Constant.wsMsgEntryFlag = true;
                } else if (value == 1) {
                    mydb.updateUserServerBlock(chatId, 1);
                    if (ContactsLoaderDB.uidMap.containsKey(chatId))
                        ContactsLoaderDB.uidMap.get(chatId).setBlock(1);
                }
            }
            if (responses != null) {
                // Closing the response releases its connection. Network or I/O errors skip this
                // line and go to trackException.
                responses.close();
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
        return "";
    }

    /**
     * Comparator over contact keys that orders them by the display names stored in base. A key
     * missing from base would give a null lookup.
     */
    class SortByValue implements Comparator<Integer> {
        final Map<Integer, UserDetails> base;

        public SortByValue(Map<Integer, UserDetails> base) {
            this.base = base;
        }

        @Override
        public int compare(Integer a, Integer b) {
            UserDetails userDetails1 = base.get(a);
            UserDetails userDetails2 = base.get(b);
            // Names are trimmed and compared without regard to case. For example, " bob" with key
            // 7 and "Bob" with key 3 compare equal, so key 3 comes first.
            int byName = userDetails1.getDisplayName().trim().compareToIgnoreCase(userDetails2.getDisplayName().trim());
            // Equal names fall back to the key, so contacts sharing a name are all kept.
            return byName != 0 ? byName : a.compareTo(b);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so getInstance no longer returns this destroyed instance.
        contactActivityForBlock = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen, the same as Back.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
