package utils;

import DataBase.DBHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;

import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.R;
import extra.WorkspaceMsg;
import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

/**
 * Static helpers that record an outgoing audio, contact or event message in the local tables for a
 * group or private chat, refresh the cached workspace entry for that chat, and hand the message on
 * for sending.
 */
public class MethodClass {

    /**
     * Records an audio message for one chat. If a still-valid upload exists, the existing url, key
     * and iv are shared again. Otherwise, when forwardType is 1, the rows are written and a fresh
     * upload is started. For any other forwardType with an expired or unknown file, nothing is
     * written.
     */
    public static void sendAudio(String filename, int duration, String url, String key, String iv, String fileMd5, String fileExpTime,
                                 int forwardType, String forwardTo, DBHelper dbHelper, String forwardUId,
                                 boolean mIsGroup, SharedPreferences sharedPreferences, Context context) {

        // One timestamp for every row written below, so the workspace, message and share entries
        // carry the same time.
        long dateTime = new DateTime().getMillis();
        // This uuid ties together the workspace row, ack row, message row and share or upload
        // request for this message.
        String uuid = UUID.randomUUID().toString();
        boolean isFileValid = false;

        // fileExpTime is epoch milliseconds as a string. A non-numeric value makes Long.parseLong
        // throw, and nothing here catches it.
        if (fileExpTime != null && !fileExpTime.isEmpty() && Long.parseLong(fileExpTime) > System.currentTimeMillis()) {
            isFileValid = true;
        } else {

            // fall back to the expiry time stored for an earlier upload of the same file
            Cursor cursor = dbHelper.getUploadByMdCode(fileMd5);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Overwrites the caller's value, so the share call below sends the stored expiry,
                // not the one passed in.
                fileExpTime = cursor.getString(cursor.getColumnIndex("expires_in"));
                if (fileExpTime != null && !fileExpTime.isEmpty()
                        && Long.parseLong(fileExpTime) > System.currentTimeMillis()) {
                    isFileValid = true;
                }
            }
            cursor.close();
        }

        // A valid expiry means the earlier upload can be reused, so only a share with the existing
        // key material is sent and nothing is uploaded again.
        if (isFileValid) {

            if (mIsGroup) {

                // The count is turned into a string here and parsed back when the group message
                // row is inserted.
                String memeberNo = "" + dbHelper.getMembersCountByGIDandSTATUS(forwardUId, "EtherGrpMember");
                StringBuilder members = dbHelper.getUidOfAllMember(forwardUId, "EtherGrpMember", sharedPreferences);

                // Type 17 is also set on the cached entry below. Both places must change together.
                dbHelper.updateWorkspaceMsgTable(forwardUId, "EtherGrp", context.getString(R.string.sentAudio), "0",
                        dateTime, 17, 0, "sentMsg",
                        0, 0, "", uuid);

                if (Constant.msgKeyMap.containsKey("EtherGrp" + forwardUId)) {
                    Integer workid = Constant.msgKeyMap.get("EtherGrp" + forwardUId.trim());
                    // Keeps the in-memory workspace entry in step with the row just updated, so
                    // the chat list shows the new message without reloading.
                    WorkspaceMsg objList = Constant.workspaceMsgMap.get(workid);
                    objList.setMessage(context.getString(R.string.sentAudio));
                    objList.setDateTime(dateTime);
                    objList.setMessageType(17);
                    objList.setMessageRead(0);
                    objList.setAck("0");
                    objList.setDeleteChat(0);
                    objList.setMsgCast("sentMsg");
                    objList.setMsgCount(0);
                    objList.setMsgStatus(0);
                    objList.setSenderName("");
                    objList.setMsgUUID(uuid);
                }

                // The same member list goes into two columns, one trimmed and one as built.
                dbHelper.insertGrpAckTable(forwardUId, 0, "", uuid, "", members.toString().trim(), "", members.toString(), "");
                dbHelper.insertgroupmsgtable_data(uuid, 0, context.getString(R.string.sentAudio), "sentMsg", "audioMsg", forwardUId, sharedPreferences.getString("uid", ""),
                        dateTime, 0, 0, duration, "", "", "", "",
                        "", "", "", "", "", "", 0, 0, Integer.parseInt(memeberNo),
                        "", "", "", "", "", "", uuid, "");

                // The recorded expiry is forwarded with the share, so receivers get the same
                // expiry time as the reused upload.
                ApplicationLoader.sendShareWithKey(context, url, "audio", "EtherGrp", forwardUId, uuid, key, iv, fileMd5, "", fileExpTime, filename, "", "", "", "", "");
            } else {

                dbHelper.updateWorkspaceMsgTable(forwardUId, "EtherPrivate", context.getString(R.string.sentAudio), "0",
                        dateTime, 17, 0, "sentMsg",
                        0, 0, "", uuid);

                if (Constant.msgKeyMap.containsKey("EtherPrivate" + forwardUId)) {
                    Integer workid = Constant.msgKeyMap.get("EtherPrivate" + forwardUId.trim());
                    WorkspaceMsg objList = Constant.workspaceMsgMap.get(workid);
                    objList.setMessage(context.getString(R.string.sentAudio));
                    objList.setDateTime(dateTime);
                    objList.setMessageType(17);
                    objList.setMessageRead(0);
                    objList.setAck("0");
                    objList.setDeleteChat(0);
                    objList.setMsgCast("sentMsg");
                    objList.setMsgCount(0);
                    objList.setMsgStatus(0);
                    objList.setSenderName("");
                    objList.setMsgUUID(uuid);
                }

                dbHelper.insertprivatemsgtable_data(uuid, 0, context.getString(R.string.sentAudio), "sentMsg", "audioMsg", forwardUId, sharedPreferences.getString("uid", ""),
                        0, "", dateTime, duration, "", "", "", "",
                        "", "", "", "", "", "", 0, "", "", "", "", uuid, "", "");

                ApplicationLoader.sendShareWithKey(context, url, "audio", "EtherPrivate", forwardUId, uuid, key, iv, fileMd5, "", fileExpTime, filename, "", "", "", "", "");
            }
        }
        else{

            // With no reusable upload, only forwardType 1 records the message and starts an
            // upload. No share is sent from this branch.
            if (forwardType == 1) {

                if (mIsGroup) {

                    String memeberNo = "" + dbHelper.getMembersCountByGIDandSTATUS(forwardUId, "EtherGrpMember");
                    StringBuilder members = dbHelper.getUidOfAllMember(forwardUId, "EtherGrpMember", sharedPreferences);

                    dbHelper.updateWorkspaceMsgTable(forwardUId, "EtherGrp", context.getString(R.string.sentAudio), "0",
                            dateTime, 17, 0, "sentMsg",
                            0, 0, "", uuid);

                    if (Constant.msgKeyMap.containsKey("EtherGrp" + forwardUId)) {
                        Integer workid = Constant.msgKeyMap.get("EtherGrp" + forwardUId.trim());
                        WorkspaceMsg objList = Constant.workspaceMsgMap.get(workid);
                        objList.setMessage(context.getString(R.string.sentAudio));
                        objList.setDateTime(dateTime);
                        objList.setMessageType(17);
                        objList.setMessageRead(0);
                        objList.setAck("0");
                        objList.setDeleteChat(0);
                        objList.setMsgCast("sentMsg");
                        objList.setMsgCount(0);
                        objList.setMsgStatus(0);
                        objList.setSenderName("");
                        objList.setMsgUUID(uuid);
                    }

                    dbHelper.insertGrpAckTable(forwardUId, 0, "", uuid, "", members.toString().trim(), "", members.toString(), "");
                    dbHelper.insertgroupmsgtable_data(uuid, 0, context.getString(R.string.sentAudio), "sentMsg", "audioMsg", forwardUId, sharedPreferences.getString("uid", ""),
                            dateTime, 0, 0, duration, "", "", "", "",
                            "", "", "", "", "", "", 0, 0, Integer.parseInt(memeberNo),
                            "", "", "", "", "", "", uuid, "");

                } else {

                    dbHelper.updateWorkspaceMsgTable(forwardUId, "EtherPrivate", context.getString(R.string.sentAudio), "0",
                            dateTime, 17, 0, "sentMsg",
                            0, 0, "", uuid);

                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + forwardUId)) {
                        Integer workid = Constant.msgKeyMap.get("EtherPrivate" + forwardUId.trim());
                        WorkspaceMsg objList = Constant.workspaceMsgMap.get(workid);
                        objList.setMessage(context.getString(R.string.sentAudio));
                        objList.setDateTime(dateTime);
                        objList.setMessageType(17);
                        objList.setMessageRead(0);
                        objList.setAck("0");
                        objList.setDeleteChat(0);
                        objList.setMsgCast("sentMsg");
                        objList.setMsgCount(0);
                        objList.setMsgStatus(0);
                        objList.setSenderName("");
                        objList.setMsgUUID(uuid);
                    }

                    dbHelper.insertprivatemsgtable_data(uuid, 0, context.getString(R.string.sentAudio), "sentMsg", "audioMsg", forwardUId, sharedPreferences.getString("uid", ""),
                            0, "", dateTime, duration, "", "", "", "",
                            "", "", "", "", "", "", 0, "", "", "", "", uuid, "", "");

                }

                // The upload gets the same uuid as the rows written above, which links its result
                // to this message.
                ChatScreenActivity.startUploadAudioForwardCase(context,
                        uuid,
                        "audio",
                        new ArrayList<>(),
                        false,
                        forwardTo,
                        forwardUId,
                        "",
                        false,
                        mIsGroup, "", "", "");
            }
        }

    }

    /**
     * Records a contact card sent to a group or private chat and queues its JSON payload. Phones
     * and emails come from the stored shared-contact row, and the avatar is sent inline when a
     * file path is given.
     */
    public static void sendContact(SharedPreferences sharedPreferences,
                                   DBHelper dbHelper, String chatId,
                                   boolean mIsGroup,
                                   Context context, String userContact, String username, String avatarImage) {

        long dateTime = new DateTime().getMillis();
        String phone = "";
        String email = "";
        String avatar;
        if (avatarImage != null && !avatarImage.isEmpty()) {
            // BitmapFactory.decodeFile returns null when the file cannot be decoded.
            avatar = CompressedCode.bitmapToString(BitmapFactory.decodeFile(avatarImage), 50);
        } else {
            avatar = "";
        }

        // With no matching row, phones and emails stay as empty strings.
        Cursor cursor = dbHelper.getShareContact(userContact);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            phone = cursor.getString(cursor.getColumnIndex("phones"));
            email = cursor.getString(cursor.getColumnIndex("emails"));
        }
        cursor.close();

        String localUUID = UUID.randomUUID().toString();


        ArrayList<String> urls = new ArrayList<>();
        // An empty channels array is always sent for contacts and events.
        JSONArray urlJsonArray = new JSONArray(urls);

        JSONObject message = new JSONObject();
        try {
            message.put("phones", phone);
            message.put("emails", email);
            message.put("customType", "contact");
            message.put("name", username);
            message.put("localUUID", localUUID);
            // The avatar key is left out entirely when there is no image.
            if (avatar != null && !avatar.isEmpty()) {
                message.put("avatar", avatar);
            }
        } catch (JSONException e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }

        if (mIsGroup) {
            String memeberNo = "" + dbHelper.getMembersCountByGIDandSTATUS(chatId, "EtherGrpMember");
            StringBuilder members = dbHelper.getUidOfAllMember(chatId, "EtherGrpMember", sharedPreferences);

            // Type 27 is also set on the cached entry below. Both places must change together.
            dbHelper.updateWorkspaceMsgTable(chatId, "EtherGrp", context.getResources().getString(R.string.sentContact), "0",
                    dateTime, 27, 0, "sentMsg",
                    0, 0, "", localUUID);

            if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId)) {
                Integer workid = Constant.msgKeyMap.get("EtherGrp" + chatId.trim());
                WorkspaceMsg objList = Constant.workspaceMsgMap.get(workid);

                objList.setMessage(context.getResources().getString(R.string.sentContact));
                objList.setDateTime(dateTime);
                objList.setMessageType(27);
                objList.setMessageRead(0);
                objList.setAck("0");
                objList.setDeleteChat(0);
                objList.setMsgCast("sentMsg");
                objList.setMsgCount(0);
                objList.setMsgStatus(0);
                objList.setSenderName("");
                objList.setMsgUUID(localUUID);
            }

            dbHelper.insertGrpAckTable(chatId, 0, "", localUUID, "", members.toString().trim(), "", members.toString(), "");
            String mNo = (memeberNo == null || memeberNo.isEmpty()) ? "0" : memeberNo;
            // The local row keeps the avatar file path, while the payload carries the encoded
            // image.
            dbHelper.insertgroupmsgtable_data(localUUID, 0, username, "sentMsg",
                    "contactMsg", chatId, sharedPreferences.getString("uid", ""),
                    dateTime, 0, 0, 0, "", "",
                    avatarImage, "", "", "", "", "", "", "", 0, 0,
                    Integer.parseInt(mNo), "", "", "", "", "", "", localUUID, "");

            JSONObject sendJson = new JSONObject();

            try {
                sendJson.put("type", "custom");
                sendJson.put("gid", chatId);
                sendJson.put("localId", localUUID);
                // Contacts are queued with reqAck false. Events in this class use true.
                sendJson.put("reqAck", false);
                sendJson.put("channels", urlJsonArray);
                sendJson.put("msg", message);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            try {
                // The payload is stored in the queue table as serialized JSON, tagged EtherGrp.
                // The private branch uses the same table tagged EtherPrivate.
                dbHelper.insertgroupmsgQueuetable_data(localUUID, 0, sendJson.toString(), "sentMsg",
                        "contactMsg", chatId, sharedPreferences.getString("uid", ""),
                        dateTime, 0, 0, 0,
                        "", "", "", "", "", "", dateTime,
                        "", "", "", "", "EtherGrp", 0);
                // The resend task is started only when queueValue is at least 1. Otherwise the row
                // waits in the queue.
                if (sharedPreferences.getInt("queueValue", 0) >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

        } else {

            dbHelper.updateWorkspaceMsgTable(chatId, "EtherPrivate", context.getResources().getString(R.string.sentContact), "0",
                    dateTime, 27, 0, "sentMsg",
                    0, 0, "", localUUID);

            if (Constant.msgKeyMap.containsKey("EtherPrivate" + chatId)) {
                Integer workid = Constant.msgKeyMap.get("EtherPrivate" + chatId.trim());
                WorkspaceMsg objList = Constant.workspaceMsgMap.get(workid);
                objList.setMessage(context.getResources().getString(R.string.sentContact));
                objList.setDateTime(dateTime);
                objList.setMessageType(27);
                objList.setMessageRead(0);
                objList.setAck("0");
                objList.setDeleteChat(0);
                objList.setMsgCast("sentMsg");
                objList.setMsgCount(0);
                objList.setMsgStatus(0);
                objList.setSenderName("");
                objList.setMsgUUID(localUUID);
            }

            dbHelper.insertprivatemsgtable_data(localUUID, 0, username, "sentMsg",
                    "contactMsg", chatId, sharedPreferences.getString("uid", ""),
                    0, "", dateTime, 0, "", "",
                    avatarImage, "", "", "", "", "", "", "", 0, "",
                    "", "", "", localUUID, "", "");

            JSONObject sendJson = new JSONObject();

            try {
                sendJson.put("type", "custom");
                sendJson.put("uid", chatId);
                sendJson.put("localId", localUUID);
                sendJson.put("msg", message);
                sendJson.put("reqAck", false);
                sendJson.put("channels", urlJsonArray);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            try {
                dbHelper.insertgroupmsgQueuetable_data(localUUID, 0, sendJson.toString(), "sentMsg",
                        "contactMsg", chatId, sharedPreferences.getString("uid", ""),
                        dateTime, 0, 0, 0, "",
                        "", "", "", "", "", dateTime,
                        "", "", "", "", "EtherPrivate", 0);
                if (sharedPreferences.getInt("queueValue", 0) >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        }


    }

    /**
     * Records an event sent to a group or private chat. It reserves an upload id, writes the
     * upload, workspace and message rows, and queues the event JSON with reqAck true.
     */
    public static void sendEvent(String filename, String forwardId, String title, String description,
                                 String eventLocation, String date, String time, String lowavatar,
                                 String lng, String lon, String startDate,
                                 SharedPreferences sharedPreferences, DBHelper dbHelper,
                                 String chatId, Context context, boolean mIsGroup) {

        long dateTime = new DateTime().getMillis();


        ArrayList<String> urls = new ArrayList<>();
        JSONArray urlJsonArray = new JSONArray(urls);
        JSONObject message = new JSONObject();


        String localUUID = UUID.randomUUID().toString();
        try {
            message.put("title", title);
            message.put("description", description);
            message.put("eventLocation", eventLocation);
            message.put("date", date);
            message.put("time", time);
            message.put("localUUID", localUUID);

            if (lowavatar == null || lowavatar.isEmpty()) {

                // With no avatar passed, the stored low avatar for forwardId is used instead.
                lowavatar = dbHelper.getLowAvatar(forwardId);
            }
            // The avatar and coordinates are added only when some avatar was found.
            if (lowavatar != null && !lowavatar.isEmpty()) {
                message.put("lowAvatar", lowavatar);
                message.put("lon", lng);
                message.put("lng", lon);
            }
        } catch (JSONException e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }

        String eventMd5Hash = "";
        // The queue row gets the current time here. startDate only feeds the hash below.
        long startDateLong = System.currentTimeMillis();

        if (startDate != null && !startDate.isEmpty()) {
            // The upload row is keyed by the md5 of startDate. Without a startDate, the hash is an
            // empty string.
            eventMd5Hash = CompressedCode.md5(startDate);
        }

        if (mIsGroup) {
            String memeberNo = "" + dbHelper.getMembersCountByGIDandSTATUS(chatId, "EtherGrpMember");
            StringBuilder members = dbHelper.getUidOfAllMember(chatId, "EtherGrpMember", sharedPreferences);

            int uploadId;

            // Read, increment and write run under one lock. Without it, two threads could read the
            // same value and insert the same upload id. For example, a stored 41 yields uploadId
            // 42, and 42 is written back.
            synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
                uploadId = sharedPreferences.getInt("fileTableId", 0);
                uploadId++;
                ApplicationLoader.editSharedInt("fileTableId", uploadId);
            }

            // The event's avatar is stored on an upload-file row of kind "event" under the id just
            // reserved.
            dbHelper.insertUploadFile(uploadId, eventMd5Hash, filename, "",
                    "", "", "", lowavatar, "", "EtherGrp", chatId,
                    "event", 0, "", "",
                    "", "");

            // Type 18 is also set on the cached entry below. Both places must change together.
            dbHelper.updateWorkspaceMsgTable(chatId, "EtherGrp", context.getString(R.string.sentEvent), "0",
                    dateTime, 18, 0, "sentMsg",
                    0, 0, "", localUUID);


            if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId)) {
                Integer workid = Constant.msgKeyMap.get("EtherGrp" + chatId.trim());
                WorkspaceMsg objList = Constant.workspaceMsgMap.get(workid);
                objList.setMessage(context.getString(R.string.sentEvent));
                objList.setDateTime(dateTime);
                objList.setMessageType(18);
                objList.setMessageRead(0);
                objList.setAck("0");
                objList.setDeleteChat(0);
                objList.setMsgCast("sentMsg");
                objList.setMsgCount(0);
                objList.setMsgStatus(0);
                objList.setSenderName("");
                objList.setMsgUUID(localUUID);
            }

            dbHelper.insertGrpAckTable(chatId, 0, "", localUUID, "", members.toString().trim(), "", members.toString(), "");
            String mNo = (memeberNo == null || memeberNo.isEmpty()) ? "0" : memeberNo;
            // uploadId is stored in the message row, linking it to the upload-file row inserted
            // above.
            dbHelper.insertgroupmsgtable_data(localUUID, 0, title, "sentMsg",
                    "eventMsg", chatId, sharedPreferences.getString("uid", ""),
                    dateTime, 1, 0, uploadId, lon, lng,
                    eventLocation, description, time, date, "", "",
                    "", "", 0, 0, Integer.parseInt(mNo), "",
                    "", "", "", "", "", localUUID, "");

            JSONObject sendJson = new JSONObject();

            try {
                sendJson.put("type", "event");
                sendJson.put("gid", chatId);
                sendJson.put("localId", localUUID);
                sendJson.put("msg", message);
                sendJson.put("reqAck", true);
                sendJson.put("channels", urlJsonArray);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            try {

                // The queued row records the time taken before the branch split, not the message's
                // dateTime.
                dbHelper.insertgroupmsgQueuetable_data(localUUID, 0, sendJson.toString(), "sentMsg",
                        "eventMsg", chatId, sharedPreferences.getString("uid", ""),
                        dateTime, 0, 0, 0, lon, lng,
                        eventLocation, description, lon, lng, startDateLong, "",
                        "", "", "", "EtherGrp", 0);
                if (sharedPreferences.getInt("queueValue", 0) >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        } else {

            int uploadId;

            // Same locked id reservation as the group branch. Both branches draw from one shared
            // counter.
            synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
                uploadId = sharedPreferences.getInt("fileTableId", 0);
                uploadId++;
                ApplicationLoader.editSharedInt("fileTableId", uploadId);
            }

            dbHelper.insertUploadFile(uploadId, eventMd5Hash, filename, "",
                    "", "", "", lowavatar, "", "EtherPrivate", chatId,
                    "event", 0, "", "",
                    "", "");

            dbHelper.updateWorkspaceMsgTable(chatId, "EtherPrivate", context.getString(R.string.sentEvent), "0",
                    dateTime, 18, 0, "sentMsg",
                    0, 0, "", localUUID);


            if (Constant.msgKeyMap.containsKey("EtherPrivate" + chatId)) {
                Integer workid = Constant.msgKeyMap.get("EtherPrivate" + chatId.trim());
                WorkspaceMsg objList = Constant.workspaceMsgMap.get(workid);
                objList.setMessage(context.getString(R.string.sentEvent));
                objList.setDateTime(dateTime);
                objList.setMessageType(18);
                objList.setMessageRead(0);
                objList.setAck("0");
                objList.setDeleteChat(0);
                objList.setMsgCast("sentMsg");
                objList.setMsgCount(0);
                objList.setMsgStatus(0);
                objList.setSenderName("");
            }

            dbHelper.insertprivatemsgtable_data(localUUID, 0, title, "sentMsg",
                    "eventMsg", chatId, sharedPreferences.getString("uid", ""),
                    1, "", dateTime, uploadId, lon, lng,
                    eventLocation, description, time, date, "", "",
                    "", "", 0, "", "",
                    "", "", localUUID, "", "");


            JSONObject sendJson = new JSONObject();

            try {
                sendJson.put("type", "event");
                sendJson.put("uid", chatId);
                sendJson.put("localId", localUUID);
                sendJson.put("msg", message);
                sendJson.put("reqAck", true);
                sendJson.put("channels", urlJsonArray);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            try {

                // Private events go into the same queue table as group ones, told apart by the
                // EtherPrivate tag.
                dbHelper.insertgroupmsgQueuetable_data(localUUID, 0, sendJson.toString(), "sentMsg",
                        "eventMsg", chatId, sharedPreferences.getString("uid", ""),
                        dateTime, 0, 0, 0, lon, lng,
                        eventLocation, description, lon, lng, startDateLong, "",
                        "", "", "", "EtherPrivate", 0);
                if (sharedPreferences.getInt("queueValue", 0) >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        }


    }
}
