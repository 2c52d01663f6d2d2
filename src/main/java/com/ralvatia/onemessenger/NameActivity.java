/*
 * An Android screen that reuses one text field for several editing modes, chosen by boolean intent
 * extras: creating or editing a group name or description, an event description, a store name, a
 * product name, or editing a chat message already sent. In the name and description modes,
 * confirming stores the trimmed text in the public static nameTemp or descTemp fields and closes
 * the screen, while isNameChange and isDescChange record whether an edit differs from the starting
 * value. In message-edit mode, confirming calls sendMsg instead. sendMsg rewrites the stored
 * message, builds an "edit" JSON packet, adds it to the outgoing queue table and may start the
 * resend task. updateWorkSpaceMap then refreshes the workspace summary row and its cached
 * WorkspaceMsg. In onCreate, each mode gets a length filter, and a TextWatcher keeps the
 * remaining-characters label in step with the field.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import extra.ChatDetails;
import extra.EmojiNameLayout;
import extra.Foreground;
import extra.WorkspaceMsg;

import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.Constant;
import utils.Validation;

public class NameActivity extends AppCompatActivity {

    /**
     * Filled lazily by getInstance; no other shown code assigns it.
     */
    private static NameActivity nameActivity;
    /**
     * Shared by the group-name, group-name-edit, store-name and product-name modes: it pre-fills
     * the field when the screen opens and is overwritten with the trimmed text on done, so it
     * outlives the activity.
     */
    public static String nameTemp = "";
    /**
     * Shared by the group-description, group-description-edit and event-description modes in the
     * same way nameTemp is shared by the name modes.
     */
    public static String descTemp = "";
    /**
     * Reset to false in every onCreate. The TextWatcher sets isNameChange only in the
     * group-name-edit and store-name modes, and isDescChange only in the group-description-edit
     * and event-description modes, by comparing the trimmed text against the starting value.
     */
    public static boolean isNameChange = false, isDescChange = false;
    /**
     * Mode flags read from intent extras. Each if/else chain below tests them in a fixed order, so
     * if a caller sets several, the first one in that chain wins. isGroup picks the group or
     * private path in sendMsg.
     */
    private boolean grpNameBool = false, grpDescBool = false, grpNameEdit = false, grpDescEdit = false, eventDescEdit = false, editMsgBool = false, storeNameBool = false, productNameBool = false, isGroup = false;
    TextView doneText;
    private EditText et_Text;
    private TextView limit;
    DBHelper dbHelper;
    /**
     * Set only in message-edit mode. localUuid is the key into Constant.mapChat, and msg is the
     * original text used to pre-fill the field.
     */
    private String chatId = "", localUuid = "", msg = "";
    private SharedPreferences preferences;
    private EmojiNameLayout emojiNameLayout;

    /**
     * Done is ignored unless Validation.hasText accepts the field. Any text that passes is then
     * handled by the mode branches.
     */
    private boolean checkValidation() {
        boolean ret = true;

        if (!Validation.hasText(et_Text))
            ret = false;

        return ret;
    }

    /**
     * Double-checked lazy creation: the second null test inside the class lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static NameActivity getInstance() {
        if(nameActivity == null) {
            synchronized (NameActivity.class) {
                if(nameActivity == null) {
                    nameActivity = new NameActivity();
                }
            }
        }
        return nameActivity;
    }

    /**
     * id is the ChatDetails row id; it is sent as localUUID and is the key for the database
     * update. repliedTo, msgUuid and msgUid carry the original reply fields. msgId becomes
     * "targetedTo", but only in group packets.
     */
    private void sendMsg(String msg, String id, String repliedTo, String msgUuid, String msgUid, SharedPreferences preferences, DBHelper dbHelper, String chatId, boolean isGroup, String msgId, ChatDetails chatDetails) {

        // Set before any work and never cleared in this method, so the global flag stays raised
        // even if the edit later fails.
        Constant.ackChangeFromEvent = true;

        // One timestamp fills two separate columns of the queued row.
        final long uniqueId = System.currentTimeMillis();
        // Sender uid from preferences; if the key is missing it is an empty string.
        String uid = preferences.getString("uid", "");
        // A fresh random id for the queued packet. It shadows the field of the same name and is
        // different from the edited message's id.
        String localUuid = UUID.randomUUID().toString();

        // The two branches build the same "edit" packet but differ in routing. Group packets use
        // "gid" and the optional "targetedTo", the group tables, queue cast "editMsg" and tag
        // "EtherGrp". Private packets use "to", the private tables, queue cast "textMsg" and tag
        // "EtherPrivate".
        if (isGroup) {
            try {
                // Inner payload. The reply fields are added only when repliedTo is non-empty. For
                // example, repliedTo "hi" adds repliedMsg, repliedMsgUUID and repliedMsgUid
                // alongside message and localUUID.
                JSONObject text = new JSONObject();
                text.put("message", msg);
                text.put("localUUID", id);

                if (repliedTo != null && !repliedTo.isEmpty()) {
                    text.put("repliedMsg", repliedTo);
                    text.put("repliedMsgUUID", msgUuid);
                    text.put("repliedMsgUid", msgUid);
                }

                JSONObject msgObj = new JSONObject();
                // A JSON failure is logged but not rethrown. The database update and queue insert
                // still run, with whatever fields were put before the failure.
                try {
                    msgObj.put("type", "edit");
                    msgObj.put("forGroup", isGroup);
                    // The same res id is compared against takeLocalUUid below to decide whether
                    // the workspace summary needs refreshing.
                    msgObj.put("msgId", chatDetails.getGroupMsgResId());

                    // Prefers the time stored in the database. If the lookup returns 0, the
                    // in-memory time from ChatDetails is used instead.
                    long time = dbHelper.getGroupMsgTime(chatDetails.getId());

                    if (time == 0) {
                        time = chatDetails.getGroupMsgDateTime();
                    }

                    msgObj.put("time", time);
                    msgObj.put("gid", chatId);
                    // Only group packets carry targetedTo, and only when the replied-to value is
                    // non-empty.
                    if (msgId != null && !msgId.isEmpty()) {
                        msgObj.put("targetedTo", msgId);
                    }
                    msgObj.put("localId", localUuid);
                    msgObj.put("msg", text);
                } catch (JSONException e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

                // Updates the cached ChatDetails in place, so views built from Constant.mapChat
                // show the new text and the "editMsg" cast without a reload.
                chatDetails.setGroupMsgText(msg);
                chatDetails.setCast("editMsg");

                // Writes the new text and cast to the stored group message whose key is id.
                dbHelper.updateGroupMsgAndCast(id, msg, "editMsg");

                // takeLocalUUid returns a string that is compared to the edited message's res id.
                // Only when they match is the workspace summary rebuilt from the latest stored
                // message.
                String localUid = dbHelper.takeLocalUUid("EtherGrp", chatId);
                if (localUid.compareTo(String.valueOf(chatDetails.getGroupMsgResId())) == 0) {
                    updateWorkSpaceMap(chatId, this, isGroup, dbHelper);
                }

                // Queues the serialized packet as "sentMsg" with cast "editMsg" and tag
                // "EtherGrp". uniqueId fills both time columns, and every other column is zero or
                // an empty string.
                dbHelper.insertgroupmsgQueuetable_data(localUuid, 0, msgObj.toString(), "sentMsg", "editMsg",
                        chatId, uid, uniqueId, 0, 0, 0, String.valueOf(0),
                        String.valueOf(0), "", "", "",
                        "", uniqueId, "", "", "", String.valueOf(0), "EtherGrp", 0);

                // The int from preferences is widened to long. The resend task starts only when
                // the count is at least 1; with 0 or a missing key, this method only inserts the
                // row.
                long queueCounts = preferences.getInt("queueValue", 0);
                if (queueCounts >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }

            } catch (Exception e) {
                // Any other exception from the database or the ChatDetails calls is reported and
                // swallowed, so the done handler still reaches finish().
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        } else {
            // Declared outside the try so the queue insert below can still serialize it if
            // building it throws partway.
            JSONObject msgObj = new JSONObject();
            try {
                JSONObject text = new JSONObject();
                text.put("message", msg);
                text.put("localUUID", id);

                if (repliedTo != null && !repliedTo.isEmpty()) {
                    text.put("repliedMsg", repliedTo);
                    text.put("repliedMsgUUID", msgUuid);
                    text.put("repliedMsgUid", msgUid);
                }

                msgObj.put("type", "edit");
                msgObj.put("forGroup", isGroup);
                msgObj.put("msgId", chatDetails.getGroupMsgResId());

                // Same fallback as the group branch, but the time is read from the private message
                // table.
                long time = dbHelper.getPrivateMsgTime(chatDetails.getId());

                if (time == 0) {
                    time = chatDetails.getGroupMsgDateTime();
                }

                msgObj.put("time", time);
                // Private packets address the peer through "to" and never include "targetedTo".
                msgObj.put("to", chatId);
                msgObj.put("localId", localUuid);
                msgObj.put("msg", text);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            try {
                chatDetails.setGroupMsgText(msg);
                chatDetails.setCast("editMsg");

                // Persists the new text and the "editMsg" cast on the private message row keyed by
                // id.
                dbHelper.updatePrivateMsgAndCast(id, msg, "editMsg");

                // Same check as in the group path, this time against the "EtherPrivate" record for
                // this chat.
                String localUid = dbHelper.takeLocalUUid("EtherPrivate", chatId);
                if (localUid.compareTo(String.valueOf(chatDetails.getGroupMsgResId())) == 0) {
                    updateWorkSpaceMap(chatId, this, isGroup, dbHelper);
                }

                // Unlike the group branch, the queue row's cast is "textMsg"; the packet's own
                // "type" field is still "edit".
                dbHelper.insertgroupmsgQueuetable_data(localUuid, 0, msgObj.toString(), "sentMsg", "textMsg",
                        chatId, uid, uniqueId, 0, 0, 0, String.valueOf(0),
                        String.valueOf(0), "", "", "",
                        "", uniqueId, "", "", "", String.valueOf(0), "EtherPrivate", 0);

                // Same rule as the group path: the resend task starts only when the stored count
                // is at least 1.
                long queueCounts = preferences.getInt("queueValue", 0);
                if (queueCounts >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }

            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        }


    }

    /**
     * Reads the first row of getGroupMsgAll or getPrivateMsgAll for the chat and maps its cast
     * string to a code. The code decides the summary text and type. The result is written to the
     * workspace table and copied into the cached WorkspaceMsg. If the query has no rows, a
     * start-of-conversation placeholder dated now is written instead.
     */
    private static void updateWorkSpaceMap(String chatId, Context context, boolean isGroup, DBHelper dbHelper) {
        Cursor msgCursor;
        String message = "", uuid = "", ack = "", pktCast = "", pktType = "";
        long dateTime = 0;
        // msgReadCount is never changed, so the summary always records 0 read. msgType starts at
        // 7, the value used for text-like casts.
        int msgReadCount = 0, msgDeliveryCount = 0, msgCast = 0, msgType = 7;

        if (isGroup) {
            msgCursor = dbHelper.getGroupMsgAll(chatId, 1);
            // A cursor with rows takes the summary from its first row; an empty cursor goes to the
            // placeholder branch.
            if (msgCursor.getCount() > 0) {
                msgCursor.moveToFirst();
                message = msgCursor.getString(msgCursor.getColumnIndex("grpmsgtext"));
                uuid = msgCursor.getString(msgCursor.getColumnIndex("uuid_local"));
                // The integer ack column is stored as its decimal string, for example 2 becomes
                // "2".
                ack = msgCursor.getInt(msgCursor.getColumnIndex("grpmsg_ack")) + "";
                msgDeliveryCount = msgCursor.getInt(msgCursor.getColumnIndex("delivered"));

                dateTime = msgCursor.getLong(msgCursor.getColumnIndex("grpmsgdatetime"));

                pktCast = msgCursor.getString(msgCursor.getColumnIndex("grpmsgcast"));
                pktType = msgCursor.getString(msgCursor.getColumnIndex("grpmsgtype"));
                // Switching on a String needs a non-null value, so a null cast column throws a
                // NullPointerException here. Casts not listed map to -1.
                switch (pktCast) {
                    case "textMsg":
                        msgCast = 0;
                        break;
                    case "emojiMsg":
                        msgCast = 2;
                        break;
                    case "linkMsg":
                        msgCast = 3;
                        break;
                    case "handleLinkMsg":
                        msgCast = 4;
                        break;
                    case "imageMsg":
                        msgCast = 5;
                        break;
                    case "videoMsg":
                        msgCast = 6;
                        break;
                    case "fileMsg":
                        msgCast = 7;
                        break;
                    case "locationMsg":
                        msgCast = 8;
                        break;
                    case "eventMsg":
                        msgCast = 9;
                        break;
                    case "stickerMsg":
                        msgCast = 10;
                        break;
                    case "audioMsg":
                        msgCast = 11;
                        break;
                    case "contactMsg":
                        msgCast = 12;
                        break;
                    case "missedMsg":
                        msgCast = 13;
                        break;
                    case "productBuy":
                        msgCast = 14;
                        break;
                    case "OrderPlaced":
                        msgCast = 15;
                        break;
                    case "addressMsg":
                        msgCast = 16;
                        break;
                    case "editMsg":
                        msgCast = 1;
                        break;
                    default:
                        msgCast = -1;

                }

                // Codes 0–4 keep the raw message text and use type 7. Codes 5–16 replace the text
                // with a localized label and use type 28. The default (-1) uses type 28 but keeps
                // the raw text. For example, "imageMsg" gives 5, then type 28 with
                // R.string.sentPhoto, while "editMsg" gives 1, then type 7 with the edited text.
                switch (msgCast) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        msgType = 7;
                        break;
                    case 5:
                        msgType = 28;
                        message = context.getString(R.string.sentPhoto);
                        break;
                    case 6:
                        msgType = 28;
                        message = context.getString(R.string.sentVideo);
                        break;
                    case 7:
                        msgType = 28;
                        message = context.getString(R.string.sentFile);
                        break;
                    case 8:
                        msgType = 28;
                        message = context.getString(R.string.sentLocation);
                        break;
                    case 9:
                        msgType = 28;
                        message = context.getString(R.string.sentEvent);
                        break;
                    case 10:
                        msgType = 28;
                        message = context.getString(R.string.sentSticker);
                        break;
                    case 11:
                        msgType = 28;
                        message = context.getString(R.string.sentAudio);
                        break;
                    case 12:
                        msgType = 28;
                        message = context.getString(R.string.sentContact);
                        break;
                    case 13:
                        msgType = 28;
                        message = context.getString(R.string.missed);
                        break;
                    case 14:
                        msgType = 28;
                        message = context.getString(R.string.newProduct);
                        break;
                    case 15:
                        msgType = 28;
                        message = context.getString(R.string.productInterest);
                        break;
                    case 16:
                        msgType = 28;
                        message = context.getString(R.string.address);
                        break;
                    default:
                        msgType = 28;
                        break;
                }

                // Writes the summary with unread count 0 and an empty sender name. pktType is the
                // raw type column read from the row.
                dbHelper.updateWorkspaceMsgTable(chatId, "EtherGrp", message, ack, dateTime, msgType, msgReadCount, pktType, 0, msgDeliveryCount, "", uuid);
                // msgKeyMap maps "EtherGrp" plus chatId to an index into workspaceMsgMap. The
                // cached entry is mutated in place with the same values just written to the table.
                if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId)) {
                    Integer i = Constant.msgKeyMap.get("EtherGrp".trim()+ chatId.trim());
                    WorkspaceMsg address = Constant.workspaceMsgMap.get(i);
                    address.setMessage(message);
                    address.setDateTime(dateTime);
                    address.setMessageType(msgType);
                    address.setMessageRead(msgReadCount);
                    address.setAck(ack);
                    address.setMsgCast(pktType);
                    address.setMsgCount(0);
                    address.setMsgStatus(msgDeliveryCount);
                    address.setSenderName("");
                    address.setMsgUUID(uuid);
                }
            } else {
                // Closed here because this branch returns before the close at the end of the
                // method.
                msgCursor.close();

                // The current time in milliseconds, taken with Joda-Time.
                long creationTime = new DateTime().getMillis();
                // Placeholder summary: the start-conversation string, type 0, zero counts, and
                // empty ack, cast and uuid.
                dbHelper.updateWorkspaceMsgTable(chatId, "EtherGrp", context.getString(R.string.startGroupConv), "", creationTime, 0, 0, "", 0, 0, "", "");
                if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId)) {
                    Integer i = Constant.msgKeyMap.get("EtherGrp".trim()+ chatId.trim());
                    WorkspaceMsg address = Constant.workspaceMsgMap.get(i);
                    address.setMessage(context.getString(R.string.startGroupConv));
                    address.setDateTime(creationTime);
                    address.setMessageType(0);
                    address.setMessageRead(0);
                    address.setAck("");
                    address.setMsgCast("");
                    address.setMsgCount(0);
                    address.setMsgStatus(0);
                    address.setSenderName("");
                    address.setMsgUUID("");
                }
                // Returns early so the cursor, already closed above, is not closed a second time.
                return;
            }
        } else {
            // Mirror of the group branch using the private columns (msgtext, msgack, msgdatetime,
            // msgcast, msgtype) and the "EtherPrivate" key.
            msgCursor = dbHelper.getPrivateMsgAll(chatId, 1);

            if (msgCursor.getCount() > 0) {
                msgCursor.moveToFirst();
                message = msgCursor.getString(msgCursor.getColumnIndex("msgtext"));
                uuid = msgCursor.getString(msgCursor.getColumnIndex("uuid_local"));
                ack = msgCursor.getInt(msgCursor.getColumnIndex("msgack")) + "";
                msgDeliveryCount = msgCursor.getInt(msgCursor.getColumnIndex("delivered"));

                dateTime = msgCursor.getLong(msgCursor.getColumnIndex("msgdatetime"));

                pktCast = msgCursor.getString(msgCursor.getColumnIndex("msgcast"));
                pktType = msgCursor.getString(msgCursor.getColumnIndex("msgtype"));
                // Same string-to-code mapping as the group branch, with the same null requirement.
                switch (pktCast) {
                    case "textMsg":
                        msgCast = 0;
                        break;
                    case "emojiMsg":
                        msgCast = 2;
                        break;
                    case "linkMsg":
                        msgCast = 3;
                        break;
                    case "handleLinkMsg":
                        msgCast = 4;
                        break;
                    case "imageMsg":
                        msgCast = 5;
                        break;
                    case "videoMsg":
                        msgCast = 6;
                        break;
                    case "fileMsg":
                        msgCast = 7;
                        break;
                    case "locationMsg":
                        msgCast = 8;
                        break;
                    case "eventMsg":
                        msgCast = 9;
                        break;
                    case "stickerMsg":
                        msgCast = 10;
                        break;
                    case "audioMsg":
                        msgCast = 11;
                        break;
                    case "contactMsg":
                        msgCast = 12;
                        break;
                    case "missedMsg":
                        msgCast = 13;
                        break;
                    case "productBuy":
                        msgCast = 14;
                        break;
                    case "OrderPlaced":
                        msgCast = 15;
                        break;
                    case "addressMsg":
                        msgCast = 16;
                        break;
                    case "editMsg":
                        msgCast = 1;
                        break;
                    default:
                        msgCast = -1;

                }

                // Same code-to-type and label rules as the group branch.
                switch (msgCast) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        msgType = 7;
                        break;
                    case 5:
                        msgType = 28;
                        message = context.getString(R.string.sentPhoto);
                        break;
                    case 6:
                        msgType = 28;
                        message = context.getString(R.string.sentVideo);
                        break;
                    case 7:
                        msgType = 28;
                        message = context.getString(R.string.sentFile);
                        break;
                    case 8:
                        msgType = 28;
                        message = context.getString(R.string.sentLocation);
                        break;
                    case 9:
                        msgType = 28;
                        message = context.getString(R.string.sentEvent);
                        break;
                    case 10:
                        msgType = 28;
                        message = context.getString(R.string.sentSticker);
                        break;
                    case 11:
                        msgType = 28;
                        message = context.getString(R.string.sentAudio);
                        break;
                    case 12:
                        msgType = 28;
                        message = context.getString(R.string.sentContact);
                        break;
                    case 13:
                        msgType = 28;
                        message = context.getString(R.string.missed);
                        break;
                    case 14:
                        msgType = 28;
                        message = context.getString(R.string.newProduct);
                        break;
                    case 15:
                        msgType = 28;
                        message = context.getString(R.string.productInterest);
                        break;
                    case 16:
                        msgType = 28;
                        message = context.getString(R.string.address);
                        break;
                    default:
                        msgType = 28;
                        break;
                }

                dbHelper.updateWorkspaceMsgTable(chatId, "EtherPrivate", message, ack, dateTime, msgType, msgReadCount, pktType, 0, msgDeliveryCount, "", uuid);
                // Updates the cached private summary in place when it is indexed.
                if (Constant.msgKeyMap.containsKey("EtherPrivate" + chatId)) {
                    Integer i = Constant.msgKeyMap.get("EtherPrivate".trim()+ chatId.trim());
                    WorkspaceMsg address = Constant.workspaceMsgMap.get(i);
                    address.setMessage(message);
                    address.setDateTime(dateTime);
                    address.setMessageType(msgType);
                    address.setMessageRead(msgReadCount);
                    address.setAck(ack);
                    address.setMsgCast(pktType);
                    address.setMsgCount(0);
                    address.setMsgStatus(msgDeliveryCount);
                    address.setSenderName("");
                    address.setMsgUUID(uuid);
                }
            } else {
                // Closed before the early return, as in the group branch.
                msgCursor.close();

                long creationTime = new DateTime().getMillis();
                // Private chats with no messages get the same start-conversation string as groups.
                dbHelper.updateWorkspaceMsgTable(chatId, "EtherPrivate", context.getString(R.string.startGroupConv), "", creationTime, 0, 0, "", 0, 0, "", "");

                if (Constant.msgKeyMap.containsKey("EtherPrivate" + chatId)) {
                    Integer i = Constant.msgKeyMap.get("EtherPrivate".trim()+ chatId.trim());
                    WorkspaceMsg address = Constant.workspaceMsgMap.get(i);
                    address.setMessage(context.getString(R.string.startGroupConv));
                    address.setDateTime(creationTime);
                    address.setMessageType(0);
                    address.setMessageRead(0);
                    address.setAck("");
                    address.setMsgCast("");
                    address.setMsgCount(0);
                    address.setMsgStatus(0);
                    address.setSenderName("");
                    address.setMsgUUID("");
                }

                return;
            }
        }

        // Reached only after a branch that found a row; both empty branches return before this
        // line.
        msgCursor.close();
    }


    /**
     * The first back press closes the emoji panel if it is showing; only a press with the panel
     * hidden closes the screen. No result is set either way.
     */
    @Override
    public void onBackPressed() {
        if(emojiNameLayout.checkEmojiVisible()){
            emojiNameLayout.onBackPressed();
        }else{
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the locale step happens before the layout is inflated.
        Foreground.setLocale();
        setContentView(R.layout.activity_name);

        Toolbar toolbar = findViewById(R.id.toolbar_transparent);
        toolbar.setLogo(R.drawable.topbar_icon);

        // Application-wide private preferences; sendMsg reads "uid" and "queueValue" from them.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // From Lollipop on, the layout is drawn behind the system bars with stable insets.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        Intent intent = getIntent();
        // Extra names do not match field names. "grpNameEdit" sets the create-mode grpNameBool,
        // while "grpNameEditClass" sets the edit-mode grpNameEdit. The description extras follow
        // the same pattern.
        grpNameBool = intent.getBooleanExtra("grpNameEdit", false);
        grpDescBool = intent.getBooleanExtra("grpDescEdit", false);
        grpNameEdit = intent.getBooleanExtra("grpNameEditClass", false);
        grpDescEdit = intent.getBooleanExtra("grpDescEditClass", false);
        eventDescEdit = intent.getBooleanExtra("eventDescEdit", false);
        storeNameBool = intent.getBooleanExtra("storeNameEditClass", false);
        productNameBool = intent.getBooleanExtra("productNameEditClass", false);
        editMsgBool = intent.getBooleanExtra("EditMsg", false);

        // If localUuid is not in Constant.mapChat, msg stays empty, and done later finishes the
        // screen without sending anything.
        if (editMsgBool) {
            localUuid = intent.getStringExtra("localUuid");
            chatId = intent.getStringExtra("chatId");
            isGroup = intent.getBooleanExtra("isGroup", false);
            if (Constant.mapChat.containsKey(localUuid)) {
                ChatDetails str = Constant.mapChat.get(localUuid);
                msg = str.getGroupMsgText();
            }
        }

        dbHelper = DBHelper.getInstance(this);
        boolean handleBool = intent.getBooleanExtra("handleBool", false);
        // Cleared on every launch, because these static flags would otherwise keep values left by
        // an earlier screen.
        isDescChange = false;
        isNameChange = false;

        // The done control is a view inside the toolbar, not a menu item.
        doneText = toolbar.findViewById(R.id.done);

        // handleBool swaps in the handle titles, but only in the group create and edit modes. If
        // no mode flag is set, the toolbar keeps its default title.
        if (grpNameBool || grpDescBool) {
            String title = getString(R.string.createGroup);
            if (handleBool) {
                title = getString(R.string.createHandle);
            }
            toolbar.setTitle(title);
        } else if (grpNameEdit || grpDescEdit) {
            String title = getString(R.string.editGroup);
            if (handleBool) {
                title = getString(R.string.editHandle);
            }
            toolbar.setTitle(title);
        } else if(eventDescEdit){
            String title = getString(R.string.description);
            toolbar.setTitle(title);
        } else if (editMsgBool) {
            String title = getString(R.string.editMsg);
            toolbar.setTitle(title);
        } else if (storeNameBool) {
            String title = getString(R.string.enterStoreName);
            toolbar.setTitle(title);
        } else if (productNameBool) {
            String title = getString(R.string.productName);
            toolbar.setTitle(title);
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_btn);


        limit = findViewById(R.id.tv_limit);
        emojiNameLayout = (EmojiNameLayout) findViewById(R.id.etFirstName);

        // Only text that passes checkValidation is processed. Every mode except message edit
        // stores the trimmed text; message edit sends the text untrimmed. If no mode flag is set,
        // the handler returns and the screen stays open.
        doneText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkValidation()) {
                    if (grpNameBool) {
                        nameTemp = et_Text.getText().toString().trim();
                    } else if (grpDescBool) {
                        descTemp = et_Text.getText().toString().trim();
                    } else if (grpNameEdit) {
                        nameTemp = et_Text.getText().toString().trim();
                    } else if (grpDescEdit || eventDescEdit) {
                        descTemp = et_Text.getText().toString().trim();
                    } else if (editMsgBool) {
                        if (Constant.mapChat.containsKey(localUuid)) {
                            ChatDetails chatDetails = Constant.mapChat.get(localUuid);
                            // Uses the current ChatDetails for the row id, reply fields and
                            // replied-to value. The group or private routing comes from the
                            // extras.
                            sendMsg(et_Text.getText().toString(), chatDetails.getId(), chatDetails.getOrgMsg(), chatDetails.getOrgMsgUuid(), chatDetails.getOrgMsgRepplyToUid(), preferences, dbHelper, chatId, isGroup, chatDetails.getRepliedTo(), chatDetails);

                        }
                    } else if (storeNameBool) {
                        nameTemp = et_Text.getText().toString().trim();
                    } else if (productNameBool) {
                        nameTemp = et_Text.getText().toString().trim();
                    } else {
                        // Skips finish(), so with no mode the tap has no effect.
                        return;
                    }
                    // Reached by every mode branch, including a message edit whose key was not
                    // found.
                    finish();
                }
            }
        });

        if(emojiNameLayout!=null) {
            emojiNameLayout.setup(this);
        }

        if(emojiNameLayout !=null) {
            // All later reads, filters and listeners use the EditText that EmojiNameLayout
            // supplies.
            et_Text = emojiNameLayout.getEditText();

            showKeyboard(et_Text);

            // Each mode sets a hint, a LengthFilter cap (30 for group names, 500 for descriptions,
            // 50 for store and product names), the starting text and the counter. The counter uses
            // the trimmed length while the filter counts raw characters, so "Team " shows 30 − 4 =
            // 26.
            if (grpNameBool) {
                et_Text.setHint(getString(R.string.enterGroupName));
                InputFilter[] FilterArray = new InputFilter[1];
                int maxLength = 30;
                FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                et_Text.setFilters(FilterArray);
                // The filter is installed before setText, so a nameTemp longer than 30 is cut to
                // 30 characters here.
                et_Text.setText(nameTemp);
                // Places the cursor after the pre-filled text.
                et_Text.setSelection(et_Text.getText().toString().length());
                limit.setVisibility(View.VISIBLE);

                int limitName = maxLength - et_Text.getText().toString().trim().length();
                limit.setText(getString(R.string.limit) + " " + limitName);
            } else if (grpDescBool) {

                et_Text.setHint(getString(R.string.enterDescription));
                // Here the text is set before the 500 filter is installed, so a longer descTemp
                // stays whole; the cap only limits later edits.
                et_Text.setText(descTemp);
                et_Text.setSelection(et_Text.getText().toString().length());
                limit.setVisibility(View.VISIBLE);

                InputFilter[] FilterArray = new InputFilter[1];
                int maxLength = 500;
                FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                et_Text.setFilters(FilterArray);
                int limitName = maxLength - et_Text.getText().toString().trim().length();
                limit.setText(getString(R.string.limit) + " " + limitName);
            } else if (grpNameEdit) {
                et_Text.setHint(getString(R.string.enterGroupName));
                InputFilter[] FilterArray = new InputFilter[1];
                int maxLength = 30;
                FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                et_Text.setFilters(FilterArray);
                // The filter is already in place, so the text is capped at 30. The cursor is not
                // moved to the end in this mode.
                et_Text.setText(nameTemp);
                limit.setVisibility(View.VISIBLE);

                int limitName = maxLength - et_Text.getText().toString().trim().length();
                limit.setText(getString(R.string.limit) + " " + limitName);
            } else if (grpDescEdit) {
                et_Text.setHint(getString(R.string.enterDescription));
                et_Text.setText(descTemp);
                et_Text.setSelection(et_Text.getText().toString().length());
                limit.setVisibility(View.VISIBLE);

                InputFilter[] FilterArray = new InputFilter[1];
                int maxLength = 500;
                FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                et_Text.setFilters(FilterArray);
                int limitName = maxLength - et_Text.getText().toString().trim().length();
                limit.setText(getString(R.string.limit) + " " + limitName);
            }
            else if (eventDescEdit) {
                et_Text.setHint(getString(R.string.enterDescription));
                et_Text.setText(descTemp);
                et_Text.setSelection(et_Text.getText().toString().length());
                limit.setVisibility(View.VISIBLE);

                InputFilter[] FilterArray = new InputFilter[1];
                int maxLength = 500;
                FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                et_Text.setFilters(FilterArray);
                int limitName = maxLength - et_Text.getText().toString().trim().length();
                limit.setText(getString(R.string.limit) + " " + limitName);
            } else if (editMsgBool) {
                et_Text.setHint(getString(R.string.editMsg));
                // Message edit has no length filter and hides the counter. The TextWatcher has no
                // branch for this mode.
                et_Text.setText(msg);
                et_Text.setSelection(et_Text.getText().toString().length());
                limit.setVisibility(View.GONE);
            } else if (storeNameBool) {
                et_Text.setHint(getString(R.string.enterStoreName));
                InputFilter[] FilterArray = new InputFilter[1];
                int maxLength = 50;
                FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                et_Text.setFilters(FilterArray);
                // Capped at 50 by the filter set just above. The cursor is not moved to the end in
                // this mode.
                et_Text.setText(nameTemp);
                limit.setVisibility(View.VISIBLE);

                int limitName = maxLength - et_Text.getText().toString().trim().length();
                limit.setText(getString(R.string.limit) + " " + limitName);
            } else if (productNameBool) {
                et_Text.setHint(getString(R.string.productName));
                InputFilter[] FilterArray = new InputFilter[1];
                int maxLength = 50;
                FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                et_Text.setFilters(FilterArray);
                et_Text.setText(nameTemp);
                limit.setVisibility(View.VISIBLE);

                int limitName = maxLength - et_Text.getText().toString().trim().length();
                limit.setText(getString(R.string.limit) + " " + limitName);
            }
        }

        // Recomputes the counter after every change using the trimmed length. Modes without a
        // counter fall through. The comparisons run against nameTemp or descTemp, which keep their
        // starting values until done, so typing "Hello " over "Hello" leaves the flag false.
        et_Text.addTextChangedListener(new TextWatcher() {

            @Override
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            public void afterTextChanged(Editable s) {
                // This chain tests grpDescBool before grpNameBool, the reverse of the other
                // chains.
                if (grpDescBool) {
                    int count = 500 - et_Text.getText().toString().trim().length();
                    limit.setText(getString(R.string.limit) + " " + count);
                }else if (grpNameBool){
                    int count = 30 - et_Text.getText().toString().trim().length();
                    limit.setText(getString(R.string.limit) + " " + count);
                }
                else if (grpNameEdit) {
                    String str = et_Text.getText().toString().trim();
                    int count = 30 - str.length();
                    limit.setText(getString(R.string.limit) + " " + count);
                    // Any trimmed difference from the starting name marks the name as changed.
                    isNameChange = nameTemp.compareTo(str) != 0;
                } else if (grpDescEdit) {
                    String str = et_Text.getText().toString().trim();
                    int count = 500 - str.length();
                    limit.setText(getString(R.string.limit) + " " + count);
                    isDescChange = descTemp.compareTo(str) != 0;
                }
                else if (eventDescEdit) {
                    String str = et_Text.getText().toString().trim();
                    int count = 500 - str.length();
                    limit.setText(getString(R.string.limit) + " " + count);
                    isDescChange = descTemp.compareTo(str) != 0;
                }
                else if (storeNameBool) {
                    String str = et_Text.getText().toString().trim();
                    int count = 50 - str.length();
                    limit.setText(getString(R.string.limit) + " " + count);
                    isNameChange = nameTemp.compareTo(str) != 0;
                }
                else if (productNameBool) {
                    // Product-name mode only updates the counter; it never sets isNameChange.
                    int count = 50 - et_Text.getText().toString().trim().length();
                    limit.setText(getString(R.string.limit) + " " + count);
                }
            }

            // Unused; only afterTextChanged does any work.
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });
    }


    /**
     * Inflates menu_plane; returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().

                inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar back arrow behaves like the hardware back key: it closes the emoji panel
            // first if it is showing, and otherwise finishes.
            case android.R.id.home:
                if(emojiNameLayout.checkEmojiVisible()) {
                    emojiNameLayout.onBackPressed();
                } else {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Focuses the field at once, but asks for the soft keyboard from a task posted on the view 200
     * ms later, after onCreate has returned. The 0 flag passes no extra show options.
     */
    public void showKeyboard(final EditText ettext) {
        ettext.requestFocus();
        ettext.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(ettext, 0);
            }
        }, 200);
    }
}
