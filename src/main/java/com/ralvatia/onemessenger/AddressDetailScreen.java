/*
 * Shows the addresses saved in the local database and sends the one the user taps into the chat
 * whose id arrives in the "chatId" intent extra. The list is rebuilt from the database on each
 * resume, and the add row opens InsertAddressData to create a new entry. Tapping an entry builds a
 * text message and runs a task that shows a blocking progress dialog, renders a map thumbnail in
 * the background when both coordinates are nonzero, and then calls sendMsg. sendMsg writes the
 * message into the database tables and the shared in-memory maps in Constant and
 * ChatScreenActivity, queues a JSON frame for delivery, and closes the screen.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.AdapterAddressDetail;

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
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import contact.ContactLoader;
import contact.ContactsLoaderDB;

import datastore.AddressInfo;

import extra.Foreground;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.Constant;

public class AddressDetailScreen extends AppCompatActivity {
  /**
   * Static reference to the live screen, set in onCreate and cleared in onDestroy, so it is null
   * whenever no instance is between those two callbacks.
   */
  private static AddressDetailScreen addressDetailScreen = null;
  private DBHelper mydb;
  private ListView addressList;
  private List<AddressInfo> addressInfoList;
  private String chatId;
  private ProgressDialog progressDialog;
  private SharedPreferences preferences;

  public static AddressDetailScreen getInstance() {
    if (addressDetailScreen == null) {

      synchronized (AddressDetailScreen.class) {
        if (addressDetailScreen == null) {
          addressDetailScreen = new AddressDetailScreen();
        }
      }
    }
    return addressDetailScreen;
  }

  /**
   * Clears the list before reading so repeated calls from onResume do not append duplicates. Each
   * cursor row becomes one AddressInfo, and a new adapter is attached each time. Note that the
   * constructor takes landmark before pincode and latitude before longitude, which is the reverse
   * of the column read order.
   */
  private void loadDta() {
    addressInfoList.clear();
    Cursor cursor = mydb.getAddressInfo();
    while (cursor.moveToNext()) {
      int id = cursor.getInt(cursor.getColumnIndex("_id"));
      String userPlot = cursor.getString(cursor.getColumnIndex("userPlot"));
      String userCountry = cursor.getString(cursor.getColumnIndex("user_country"));
      String userState = cursor.getString(cursor.getColumnIndex("user_state"));
      String userCity = cursor.getString(cursor.getColumnIndex("user_city"));
      String userPincode = cursor.getString(cursor.getColumnIndex("user_pincode"));
      String userLandMark = cursor.getString(cursor.getColumnIndex("user_landMark"));
      double userLongitude = cursor.getDouble(cursor.getColumnIndex("user_longitude"));
      double userLatitude = cursor.getDouble(cursor.getColumnIndex("user_latitude"));
      AddressInfo addressInfo = new AddressInfo(id, userPlot, userCountry, userState, userCity, userLandMark, userPincode, userLatitude, userLongitude);
      addressInfoList.add(addressInfo);
    }
    cursor.close();
    AdapterAddressDetail adapterAddressDetail = new AdapterAddressDetail(AddressDetailScreen.this, addressInfoList);
    addressList.setAdapter(adapterAddressDetail);
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Applies the locale before the layout is inflated so that strings resolved during inflation
    // use it.
    Foreground.setLocale();
    setContentView(R.layout.address_detail_screen);
    Toolbar toolbar = findViewById(R.id.toolbar_transparent);
    if (toolbar != null) {
      toolbar.setLogo(R.drawable.topbar_icon);
      if (Build.VERSION.SDK_INT >= 21) {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      }

      toolbar.setNavigationIcon(R.drawable.back_btn);
      toolbar.setTitle(getString(R.string.address));
    }

    // Published before the rest of setup, so getInstance returns this activity from here on.
    addressDetailScreen = this;
    setSupportActionBar(toolbar);
    // An empty contact map means the in-memory caches have not been filled. Contacts, group
    // messages and the workspace map are reloaded from the database before sendMsg reads
    // Constant.msgKeyMap and Constant.workspaceMsgMap.
    if (ContactsLoaderDB.userDetailsMap.isEmpty()) {
      ContactLoader.loadFrmDB(AddressDetailScreen.this);
      GroupMessageLoader.loadGroupMessageMap(AddressDetailScreen.this);
      MainScreenActivity.reloadWorkSpaceMap(AddressDetailScreen.this);
    }
    preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
    addressList = findViewById(R.id.list);
    addressInfoList = new ArrayList<>();
    mydb = DBHelper.getInstance(this);

    Intent intent = getIntent();
    chatId = intent.getStringExtra("chatId");

    // The toolbar's done button is hidden because a tap on a list row sends the address
    // immediately.
    TextView save = toolbar.findViewById(R.id.done);
    save.setVisibility(View.GONE);

    RelativeLayout newAddress = findViewById(R.id.rl_address);

    newAddress.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(AddressDetailScreen.this, InsertAddressData.class);
        startActivity(intent);
      }
    });

    addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Builds "<myAddressMsg>\n<address>, [landmark, ]city, state, country <pincode>- <pin>".
        // The landmark segment is added only when it is non-null and non-empty. For example, plot
        // "12 Main St", no landmark, city "Pune", state "MH", country "India", pin "411001" gives
        // "12 Main St, Pune, MH, India Pincode- 411001" after the prefix line, assuming the
        // pincode string reads "Pincode".
        String address = "";
        AddressInfo info = addressInfoList.get(position);

        if (info.getLandMark() != null && !info.getLandMark().isEmpty()) {
          address = getString(R.string.myAddressMsg) + "\n" + info.getAddress() + ", " + info.getLandMark() + ", " + info.getCity() + ", " + info.getState() + ", " + info.getCountry() + " " + getString(R.string.pincode) + "- " + info.getPincode();
        } else {
          address = getString(R.string.myAddressMsg) + "\n" + info.getAddress() + ", " + info.getCity() + ", " + info.getState() + ", " + info.getCountry() + " " + getString(R.string.pincode) + "- " + info.getPincode();
        }

        // The empty String array becomes the task's varargs array. The thread pool executor lets
        // the send run even while other tasks occupy the serial executor.
        new sendAddress(info.getLatitude(), info.getLongitude(), address, chatId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_plane, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    addressDetailScreen = null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Reloading here refreshes the list after InsertAddressData finishes and this screen comes back
   * to the front.
   */
  @Override
  protected void onResume() {
    super.onResume();
    loadDta();
  }

  /**
   * Raw AsyncTask that carries one address send. Dialog setup runs on the UI thread, and the
   * thumbnail and database work run on a pool thread.
   */
  private class sendAddress extends AsyncTask {
    private double latitude;
    private double longitude;
    private String address;
    private String chatId;


    public sendAddress(double latitude, double longitude, String address, String chatId) {
      this.latitude = latitude;
      this.longitude = longitude;
      this.address = address;
      this.chatId = chatId;
    }

    @Override
    protected void onPreExecute() {
      // On API 19 and below the dialog is created without the MyAppDialog style.
      if (Build.VERSION.SDK_INT <= 19) {
        progressDialog = new ProgressDialog(AddressDetailScreen.this);
      } else {
        progressDialog = new ProgressDialog(AddressDetailScreen.this, R.style.MyAppDialog);
      }
      progressDialog.setIndeterminate(true);
      // The dialog is non-cancelable, so the user cannot interact with the list until
      // onPostExecute dismisses it.
      progressDialog.setCancelable(false);
      progressDialog.setMessage(getString(R.string.pleaseWait));
      progressDialog.show();
      super.onPreExecute();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected String sendLocation(String... args) {
      String path = "";
      // A zero in either coordinate means no location. The thumbnail is skipped and path stays
      // empty, so sendMsg creates no upload-file row. For example, latitude 18.52 with longitude
      // 0.0 sends text only.
      if (latitude != 0 && longitude != 0) {
        Bitmap bitmap = CompressedCode.getGoogleMapThumbnail(String.valueOf(latitude), String.valueOf(longitude));
        if (bitmap != null) {
          String fileName = CompressedCode.getFileName("LOC");
          CompressedCode.saveChatLocationSending(fileName, bitmap, 70);
          // The path is assembled here from the same file name passed to the save call. It is not
          // returned by that call.
          path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/Location/Sent/" + fileName + ".nomedia";

          if (bitmap != null) {
            bitmap.recycle();
          }
        }
      }
      sendMsg(chatId, address, path, "", latitude, longitude);
      return null;
    }

    /**
     * Any exception from dismissing is swallowed, because the activity may already be finishing by
     * this point: sendMsg posts finish() before the task completes.
     */
    protected void dismissProgressDialog(String result) {
      try {
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      } catch (Exception e) {

      }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected Object doInBackground(Object[] input) {
      // The cast holds because the caller passes a String[] as the varargs array.
      return sendLocation((String[]) input);
    }

    @Override
    protected void onPostExecute(Object result) {
      dismissProgressDialog((String) result);
    }
  }

  /**
   * chatId is a group id when Constant.groupChatBoolean is set, a user id otherwise.
   * Both branches queue the JSON in the same queue table and differ only in the
   * "EtherGrp"/"EtherPrivate" tag and the gid/uid field.
   */
  private void sendMsg(String chatId, String message, String fileUri, String videothumbnail, double latitude, double longitude) {
    // The local UUID identifies the message in every table row, in the in-memory chat map, and as
    // localId and localUUID in the JSON frame, so all of these can be matched later.
    String localUUID = UUID.randomUUID().toString();
    int fileId = 0;
    long dateTime = new DateTime().getMillis();
    if (Constant.groupChatBoolean) {
      if (fileUri != null && !fileUri.isEmpty()) {
        // Reading, incrementing and storing the counter happen under the shared lock so that
        // concurrent senders cannot take the same id. For example, a stored value of 41 gives
        // fileId 42, and 42 is written back.
        synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
          fileId = preferences.getInt("fileTableId", 0);
          fileId = fileId + 1;
          ApplicationLoader.editSharedInt("fileTableId", fileId);
        }
        mydb.insertUploadFile(fileId, "", fileUri, "", "", "", "", "", "", "EtherGrp", chatId, "address", 0, "", "", "", "");
      }
      // Updates the conversation summary row with the localized "address" label and message type
      // 18, marked as a sent message with acknowledgement "0".
      mydb.updateWorkspaceMsgTable(chatId, "EtherGrp", getString(R.string.address), "0", dateTime, 18, 0, "sentMsg", 0, 0, "", localUUID);
      // msgKeyMap maps "EtherGrp"+chatId to an index in workspaceMsgMap. The cached summary entry
      // is updated in place to mirror the database row written just above.
      if (Constant.msgKeyMap.containsKey("EtherGrp".trim() + chatId.trim())) {
        Integer index = Constant.msgKeyMap.get("EtherGrp".trim() + chatId.trim());
        WorkspaceMsg wsMsg = Constant.workspaceMsgMap.get(index);
        wsMsg.setMessage(getString(R.string.address));
        wsMsg.setDateTime(dateTime);
        wsMsg.setMessageType(18);
        wsMsg.setMessageRead(0);
        wsMsg.setAck("0");
        wsMsg.setMsgCast("sentMsg");
        wsMsg.setMsgCount(0);
        wsMsg.setMsgStatus(0);
        wsMsg.setSenderName("");
        wsMsg.setMsgUUID(localUUID);
      }

      int countMember = 0;
      String actualMembers = "";

      // The only call in this class passes an empty videothumbnail, so the member count comes from
      // ChatScreenActivity.countMember. Integer.parseInt throws if that value is not numeric.
      if (videothumbnail != null && !videothumbnail.isEmpty()) {
        countMember = 2;
        actualMembers = videothumbnail;
      } else {
        countMember = Integer.parseInt(ChatScreenActivity.countMember);
        actualMembers = Constant.stringsOfUids.toString().trim();
      }

      // The acknowledgement row records the expected recipients, which are the current group's
      // member uid list.
      mydb.insertGrpAckTable(chatId, 0L, "", localUUID, "", actualMembers, "", actualMembers, "");
      mydb.insertgroupmsgtable_data(localUUID, 0L, "", "sentMsg", "addressMsg", chatId, preferences.getString("uid", ""), dateTime, 1, 0, fileId, String.valueOf(latitude), String.valueOf(longitude), message, "", "", "", "", "", "", "", 0, 0, countMember, videothumbnail, "", "", "", "", "", localUUID, "");
      ChatScreenActivity.updateChatMap(localUUID, "", dateTime, preferences.getString("uid", ""), "", "", null, 1, 0, 0L, "addressMsg", 0, "sentMsg", String.valueOf(latitude), String.valueOf(longitude), message, "", "", "", fileId, "", fileUri, "", "", "", "", "", "", null, "", 0, "", "", "", 0, countMember, videothumbnail, "", "", "", "", localUUID);
      // lat and lng are put only under the same both-nonzero rule used for the thumbnail, so the
      // receiver sees coordinates only when a location exists.
      JSONObject msgjson = new JSONObject();
      List<String> channelList = new ArrayList<String>();
      // Built from an empty list, so the frame always carries an empty channels array.
      JSONArray channels = new JSONArray(channelList);
      try {
        msgjson.put("address", message);
        if (latitude != 0 && longitude != 0) {
          msgjson.put("lat", String.valueOf(latitude));
          msgjson.put("lng", String.valueOf(longitude));
        }
        msgjson.put("customType", "userAddress");
        msgjson.put("localUUID", localUUID);
      } catch (JSONException e) {
        ApplicationLoader.trackException(e);
        e.printStackTrace();
      }

      // Group frames address the recipient with "gid". The private branch uses "uid" but is
      // otherwise identical.
      JSONObject frame = new JSONObject();

      try {
        frame.put("type", "custom");
        frame.put("gid", chatId);
        frame.put("reqAck", false);
        frame.put("interval", 5);
        frame.put("localId", localUUID);
        frame.put("channels", channels);
        frame.put("msg", msgjson);
      } catch (JSONException e) {
        ApplicationLoader.trackException(e);
        e.printStackTrace();
      }
      try {
        // The frame is stored in the queue table tagged "EtherGrp". The resend task is started
        // only when the stored "queueValue" is at least 1; otherwise the row stays queued for
        // later processing.
        mydb.insertgroupmsgQueuetable_data(localUUID, 0L, frame.toString(), "sentMsg", "addressMsg", chatId, preferences.getString("uid", ""), dateTime, 0, 0, 0, "", "", "", "", "", "", dateTime, "", "", "", "", "EtherGrp", 0);
        int queueValue = preferences.getInt("queueValue", 0);
        if (queueValue >= 1) {
          EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
        }
      } catch (Exception e) {
        ApplicationLoader.trackException(e);
        Log.i("exception sendEvent2", e.getMessage());
      }
    } else {
      if (fileUri != null && !fileUri.isEmpty()) {
        synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
          fileId = preferences.getInt("fileTableId", 0);
          fileId = fileId + 1;
          ApplicationLoader.editSharedInt("fileTableId", fileId);
        }
        mydb.insertUploadFile(fileId, "", fileUri, "", "", "", "", "", "", "EtherPrivate", chatId, "address", 0, "", "", "", "");
      }
      mydb.updateWorkspaceMsgTable(chatId, "EtherPrivate", getString(R.string.address), "0", dateTime, 18, 0, "sentMsg", 0, 0, "", localUUID);
      // Private chats look up the summary under "EtherPrivate"+chatId. A missing key leaves index
      // null and skips the in-memory update.
      Integer index = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId.trim());
      WorkspaceMsg wsMsg = index != null ? Constant.workspaceMsgMap.get(index) : null;
      if (wsMsg != null) {
        wsMsg.setMessage(getString(R.string.address));
        wsMsg.setDateTime(dateTime);
        wsMsg.setMessageType(18);
        wsMsg.setMessageRead(0);
        wsMsg.setAck("0");
        wsMsg.setMsgCast("sentMsg");
        wsMsg.setMsgCount(0);
        wsMsg.setMsgStatus(0);
        wsMsg.setSenderName("");
        wsMsg.setMsgUUID(localUUID);
      }
      // The private message row has no member count, so the chat map entry below passes 0 members
      // and an empty thumbnail.
      mydb.insertprivatemsgtable_data(localUUID, 0L, "", "sentMsg", "addressMsg", chatId, preferences.getString("uid", ""), 1, "", dateTime, fileId, String.valueOf(latitude), String.valueOf(longitude), message, "", "", "", "", "", "", "", 0, "", "", "", "", "", localUUID, "");
      ChatScreenActivity.updateChatMap(localUUID, "", dateTime, preferences.getString("uid", ""), "", "", null, 1, 0, 0L, "addressMsg", 0, "sentMsg", String.valueOf(latitude), String.valueOf(longitude), message, "", "", "", fileId, "", fileUri, "", "", "", "", "", "", null, "", 0, "", "", "", 0, 0, "", "", "", "", "", localUUID);
      JSONObject msgjson = new JSONObject();
      List<String> channelList = new ArrayList<String>();
      JSONArray channels = new JSONArray(channelList);
      try {
        msgjson.put("address", message);
        if (latitude != 0 && longitude != 0) {
          msgjson.put("lat", String.valueOf(latitude));
          msgjson.put("lng", String.valueOf(longitude));
        }
        msgjson.put("customType", "userAddress");
        msgjson.put("localUUID", localUUID);
      } catch (JSONException e) {
        ApplicationLoader.trackException(e);
        e.printStackTrace();
      }

      JSONObject frame = new JSONObject();
      try {
        frame.put("type", "custom");
        frame.put("uid", chatId);
        frame.put("reqAck", false);
        frame.put("interval", 5);
        frame.put("localId", localUUID);
        frame.put("channels", channels);
        frame.put("msg", msgjson);
      } catch (JSONException e) {
        ApplicationLoader.trackException(e);
        e.printStackTrace();
      }
      try {
        // The same queue table is used as in the group branch, with the "EtherPrivate" tag.
        mydb.insertgroupmsgQueuetable_data(localUUID, 0L, frame.toString(), "sentMsg", "addressMsg", chatId, preferences.getString("uid", ""), dateTime, 0, 0, 0, "", "", "", "", "", "", dateTime, "", "", "", "", "EtherPrivate", 0);
        int queueValue = preferences.getInt("queueValue", 0);
        if (queueValue >= 1) {
          EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
        }
      } catch (Exception e) {
        ApplicationLoader.trackException(e);
        Log.i("exception sendEvent4", e.getMessage());
      }
    }

    // sendMsg runs on the task's background thread, so finish is posted to the UI thread. The
    // screen closes after either branch, whether or not the queue insert succeeded.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        finish();
      }
    });
  }

}
