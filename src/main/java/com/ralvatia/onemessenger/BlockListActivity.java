/*
 * Shows the users stored as blocked in the local database and lets the user unblock one through a
 * server call. onResume rebuilds the row list from a database cursor, fills in each row from the
 * in-memory contact maps of ContactsLoaderDB, and binds it to the list view through a new adapter.
 * Tapping a row opens a confirmation dialog. Its positive button runs BlockRequest on the thread
 * pool, which posts to the server in the background. On HTTP 200 it updates the database and the
 * uid map, then reloads and rebinds the list on the UI thread. The fetchBlock field is shared by
 * loadData, the item click listener and that refresh, so a row position always indexes the list
 * that was last bound.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.CustomAdapterForBlock;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import contact.ContactLoader;
import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.Photo;
import contact.UidDataClass;
import contact.UserDetails;

import datastore.FetchPending;

import enums.ContactColor;

import extra.Foreground;
import extra.GroupMessageLoader;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.Constant;

public class BlockListActivity extends AppCompatActivity {
	private ListView block_list;
	private ProgressDialog progressDialog;
    private DBHelper mydb;
    /**
     * Rows in cursor order. loadData replaces this list rather than clearing it, and the click
     * listener reads whatever list the field holds at click time.
     */
    private ArrayList<FetchPending> fetchBlock;
    /**
     * Set to the running instance in onCreate and reset to null in onDestroy.
     */
    private static BlockListActivity blockListActivity;
    private SharedPreferences preferences;
    /**
     * Public flag that every onResume sets to true.
     */
    public static boolean isLoadMainScreen = false;
    
    /**
     * Returns the instance stored by onCreate when there is one. Otherwise it constructs one under
     * the class lock; the inner null check stops two threads that both passed the outer check from
     * each creating an instance.
     */
    public static BlockListActivity getInstance(){
	    if(blockListActivity == null) {
	        synchronized (BlockListActivity.class) {
		        if (blockListActivity == null) {
		        	blockListActivity = new BlockListActivity();
		        }
   		     }
    	}
    	return blockListActivity;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.activity_block);
        Toolbar myToolbar = (Toolbar)findViewById(R.id.toolbar_transparent);

        if (myToolbar != null) {

            myToolbar.setLogo(R.drawable.topbar_icon);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

            myToolbar.setNavigationIcon(R.drawable.back_btn);
            myToolbar.setTitle(getString(R.string.blockList));
        }
        // Published for getInstance; onDestroy clears it.
        blockListActivity = this;
        setSupportActionBar(myToolbar);
       
        mydb = DBHelper.getInstance(this);
        fetchBlock = new ArrayList<>();

        // When the contact details map is empty, contacts, group messages and workspaces are
        // reloaded from the database so the map lookups in loadData can find entries.
        if(ContactsLoaderDB.userDetailsMap.isEmpty()){
            ContactLoader.loadFrmDB(this);
            GroupMessageLoader.loadGroupMessageMap(this);
            MainScreenActivity.reloadWorkSpaceMap(this);
        }

        // The appId and uid stored in this preference file are sent as headers on each block
        // request.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        block_list = (ListView) findViewById(R.id.list);

        // The toolbar's contacts icon opens ContactActivityForBlock.
        ImageView plane_btn = (ImageView) myToolbar.findViewById(R.id.contacts);//attaching onclick listener
        if (plane_btn != null) {
            plane_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(BlockListActivity.this, ContactActivityForBlock.class);
                    startActivity(intent);
                }
            });
        }

        block_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long id){
                // pos indexes fetchBlock, which is the same list the adapter was given, so the
                // tapped row and its uid match.
                FetchPending currentPending = fetchBlock.get(pos);
                String name= EtherReceiveMsgServiceClass.getName(currentPending.getUid(),mydb,"");
                // The #userName# placeholder in the localized text is replaced with the name
                // returned by getName, which is given an empty default.
                String blockMsg = ApplicationLoader.getContext().getString(R.string.unblockStartGroup).replace("#userName#",name);
                popupBlock(BlockListActivity.this,blockMsg,currentPending.getUid(),preferences);
            }
        });

	}
    /**
     * Cancel does nothing. Unblock posts to user/unblock in mode 0.
     */
    private void popupBlock(Context context, String message, final String uid, final SharedPreferences preferences ) {
        AlertDialog.Builder alertDialog;
        // KitKat and older use the default dialog theme; newer versions use MyAppDialog.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            alertDialog = new AlertDialog.Builder(context);
        }else{
            alertDialog= new AlertDialog.Builder(context, R.style.MyAppDialog);
        }

        alertDialog.setMessage(message);

        alertDialog.setNegativeButton(ApplicationLoader.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.setPositiveButton(ApplicationLoader.getContext().getString(R.string.unBlock), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = ApplicationLoader.getLink()+"user/unblock?user="+uid;
                // The mode argument 0 selects the unblock branch of postBlockRequest.
                new BlockRequest(uid, preferences, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{url});
            }
        });
        alertDialog.show();

    }
    /**
     * Runs on the BlockRequest worker thread. It sends an empty POST carrying the appId and uid
     * headers. On 200, mode 0 clears the block flag in the user table and the uid map, clears it
     * for the EtherPrivate and chatInvite workspace rows, and sets Constant.wsMsgEntryFlag; mode 1
     * sets the flag in the table and the map. Any other status changes nothing. Exceptions go to
     * trackException and are swallowed, and the method always returns an empty string.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postBlockRequest(String url, final String uid, final SharedPreferences preferences, final int i) {
        Response response = null;

        try {
            // Each call builds a new client with 120-second connect, write and read timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            byte[] bytes = new byte[0];
            // OkHttp requires a body for POST, so an empty byte array with no media type is sent.
            RequestBody body = RequestBody.create(null,bytes);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("appId",preferences.getString("appId",""))
                    .addHeader("uid",preferences.getString("uid",""))
                    .post(body)
                    .build();

            response = client.newCall(request).execute();
            if(response != null){
                int responseCode = response.code();
                switch (responseCode){
                    case 200:
                        if(i == 0) {
                            mydb.updateUserServerBlock(uid, 0);
                            // A uid that is not in the map is updated only in the database.
                            if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                                ContactsLoaderDB.uidMap.get(uid).setBlock(0);
                            }
                            mydb.updateWorkspaceBlock(uid, "EtherPrivate", 0);
                            mydb.updateWorkspaceBlock(uid, "chatInvite", 0);
                            Constant.wsMsgEntryFlag = true;
                        }
                        else if(i== 1) {
                            mydb.updateUserServerBlock(uid, 1);
                            if(ContactsLoaderDB.uidMap.containsKey(uid)){
                                ContactsLoaderDB.uidMap.get(uid).setBlock(1);
                            }
                        }

                        // List views may only be changed on the UI thread. There, the blocked rows
                        // are re-read from the database and a new adapter is bound, so the change
                        // shows without leaving the screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                                BlockListActivity.this.callListDataPending(BlockListActivity.this.fetchBlock);
                            }
                        });

                }
            }

            // Closing the response releases its connection, and this happens for every status
            // code, not only 200.
            if(response != null) {
                response.close();
            }
        }catch (Exception e){
            ApplicationLoader.trackException(e);
        }

        // The result passes only to onPostExecute, which does not use it.
        return "";
    }

    /**
     * AsyncTask wrapper around postBlockRequest. onPreExecute shows a spinner that cannot be
     * cancelled, doInBackground posts to the URL passed as the first parameter, and onPostExecute
     * dismisses the spinner.
     */
    private class BlockRequest extends AsyncTask {

        /**
         * Mode handed to postBlockRequest: 0 unblocks and 1 blocks.
         */
        private final int value;
        /**
         * Holds the uid of the user being blocked or unblocked.
         */
        private final String chatId;
        private final SharedPreferences preferences;

        public BlockRequest(String chatId, SharedPreferences preferences, int i) {
            this.chatId = chatId;
            this.preferences = preferences;
            this.value = i;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] params) {
            // popupBlock executes the task with a String array, so this cast holds.
            return postRequest((String[]) params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        private String postRequest(String... params) {
            return postBlockRequest(params[0],chatId,preferences,value);
        }

        @Override
        protected void onPreExecute() {
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                progressDialog = new ProgressDialog(BlockListActivity.this);
            }else{
                progressDialog = new ProgressDialog(BlockListActivity.this, R.style.MyAppDialog);
            }

            progressDialog.setIndeterminate(true);
            // Because the dialog is not cancelable, Back cannot dismiss it while the request is
            // running.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(BlockListActivity.this.getString(R.string.pleaseWait));
            progressDialog.show();
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Object result) {
            dismissProgressDialog((String) result);
        }

        /**
         * Any exception thrown by dismiss is ignored. The dialog is tied to the activity window,
         * which may already be gone when the task finishes.
         */
        protected void dismissProgressDialog(String result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

	@Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so rows changed while another screen was in front
        // appear on return.
        loadData();
        callListDataPending(fetchBlock);
        isLoadMainScreen = true;
    }
	
	/**
	 * Each call binds a new adapter instead of notifying the old one; the adapter receives the
	 * list object itself.
	 */
	private void callListDataPending(ArrayList<FetchPending> fetchBlockList){
        CustomAdapterForBlock adapter = new CustomAdapterForBlock(this, R.layout.item_block_list, fetchBlockList);
        block_list.setAdapter(adapter);
    }
	
	@Override
    public void onBackPressed() {
        finish();

    }

    /**
     * Builds one FetchPending per cursor row. When the uid has a nonzero phone id, the row takes
     * its photo, number, colour and name from the phone contact. Otherwise, with a nonzero email
     * id, it takes the email address, colour and name from the email contact. Otherwise it uses
     * the server first and last name with the fifth ContactColor. A uid missing from uidMap yields
     * a row with empty name, number and colour and a null bitmap. For example, phone id 7 is
     * looked up in phoneMap under the key "7".
     */
    private void loadData() {
        fetchBlock = new ArrayList<>();
        String displayName = "";
        String contactNumber;
        String colourCode="";
        Bitmap bm = null;
        Cursor blockListCursor = mydb.getUserServerInfoBlock(1);
        String uid , firstName, lastName;
        while(blockListCursor.moveToNext()) {
            // The values are reset for each row so nothing carries over from the previous contact.
            displayName = "";
            contactNumber = "";
            colourCode = "";
            bm = null;
            uid = blockListCursor.getString(blockListCursor.getColumnIndex("usi_uid"));
            firstName = blockListCursor.getString(blockListCursor.getColumnIndex("usi_firstname"));
            lastName = blockListCursor.getString(blockListCursor.getColumnIndex("usi_lastname"));
            if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                UidDataClass contactForUid = ContactsLoaderDB.uidMap.get(uid);
                if (contactForUid.getPhoneId() != 0) {
                    Photo contactImage = ContactsLoaderDB.imageMap.get(uid);
                    if (contactImage != null) {
                        if (contactImage.getAvatarBitMap() != null) {
                            bm = contactImage.getAvatarBitMap();
                        }
                    }
                    // The phone and email maps are keyed by id strings, so the int id is converted
                    // first.
                    if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(contactForUid.getPhoneId()))) {
                        Phone phoneForPhoneId = ContactsLoaderDB.phoneMap.get(String.valueOf(contactForUid.getPhoneId()));
                        contactNumber = phoneForPhoneId.getPhone();
                        int userId = phoneForPhoneId.getUserId();
                        // userDetailsMap is keyed by the int user id held on the phone or email
                        // entry.
                        UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
                        colourCode = userDetails.getColorCode();
                        // A non-empty display name wins; otherwise the name is built as "first
                        // last", for example "Ana Ruiz".
                        if (userDetails.getDisplayName() != null && !userDetails.getDisplayName().isEmpty()) {
                            displayName = userDetails.getDisplayName();
                        } else {
                            displayName = phoneForPhoneId.getFirstName() + " " + phoneForPhoneId.getLastName();
                        }
                    }
                } else if (contactForUid.getEmailId() != 0) {
                    if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(contactForUid.getEmailId()))) {
                        Email emailForEmailId = ContactsLoaderDB.emailMap.get(String.valueOf(contactForUid.getEmailId()));
                        int userId = emailForEmailId.getUserId();
                        contactNumber = emailForEmailId.getEmail();
                        UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
                        colourCode = userDetails.getColorCode();
                        if (userDetails.getDisplayName() != null && !userDetails.getDisplayName().isEmpty()) {
                            displayName = userDetails.getDisplayName();
                        } else {
                            displayName = emailForEmailId.getFirstName() + " " + emailForEmailId.getLastName();
                        }
                    }
                } else {
                    // Takes the constant at index 4 of ContactColor.
                    colourCode = ContactColor.values()[4].toString();
                    displayName = firstName + " " + lastName;
                }
            }
            FetchPending fetchPendingIndex = new FetchPending(uid, displayName, contactNumber, bm, colourCode);
            fetchBlock.add(fetchPendingIndex);
        }
        // The cursor is closed after the last row to release it.
        blockListCursor.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference means getInstance no longer returns this destroyed activity.
        blockListActivity=null;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       int id = item.getItemId();

        // The toolbar's back navigation icon arrives as android.R.id.home.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
