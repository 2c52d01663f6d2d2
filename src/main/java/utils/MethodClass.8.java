package utils;

import DataBase.DBHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.R;
import extra.WorkspaceMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

/**
 * Helpers that record an outgoing file, image or location message in the local tables and the
 * in-memory workspace list, then hand it on for sending. Every row written for one message shares
 * a single random UUID and one timestamp.
 */
public class MethodClass {

    /**
     * Sends a file that was already uploaded, reusing its share key when that key has not expired.
     * If the key has expired, the message is recorded and re-uploaded only when editType is 1. Any
     * other editType ends the call with nothing written and nothing sent.
     */
    public static void sendFile(int targetServerId, String threadId, String fileName, String finalShareName,
                                String mdcodeList, String compressImg, String expires_in2, int editType,
                                String shareType, DBHelper dbHelper, String receiverUid, SharedPreferences sharedpreferences,
                                boolean from_grp, Context context) {
        // One timestamp is taken here and reused for the workspace entry, the cached entry and the
        // message row, so they sort together.
        long currentTimeMillis = new DateTime().getMillis();
        // This UUID is the link between the workspace entry, the group ack row, the message row
        // and the send or upload call.
        String localUUID = UUID.randomUUID().toString();
        String edited_expires_in2;
        boolean send_flag = false;
        // The expiry is read as epoch milliseconds and must be strictly greater than now. A value
        // equal to the current time counts as expired. Non-numeric text makes Long.parseLong throw
        // NumberFormatException, which is not caught here.
        if (expires_in2 != null && !expires_in2.isEmpty() && (Long.parseLong(expires_in2) > System.currentTimeMillis())) {
            edited_expires_in2 = expires_in2;
            send_flag = true;
        } else {
            // If the caller's expiry is missing or past, the stored upload for finalShareName is
            // checked instead. Only its first row is read.
            Cursor c = dbHelper.getUploadByMdCode(finalShareName);
            // When no upload row exists, the caller's value is kept and send_flag stays false, so
            // the call falls through to the editType check.
            edited_expires_in2 = expires_in2;
            if (c.getCount() > 0) {
                c.moveToFirst();
                edited_expires_in2 = c.getString(c.getColumnIndex("expires_in"));
                if (edited_expires_in2 != null && !edited_expires_in2.isEmpty() && (Long.parseLong(edited_expires_in2) > System.currentTimeMillis())) {
                    send_flag = true;
                }
            }
            c.close();
        }
        // The key is still valid, so the stored upload is shared again rather than re-uploaded.
        if (send_flag) {
            String conversationType;
            if (from_grp) {
                String mtCount = dbHelper.getMembersCountByGIDandSTATUS(receiverUid, "EtherGrpMember") + "";
                StringBuilder uidOfAllMembers = dbHelper.getUidOfAllMember(receiverUid, "EtherGrpMember", sharedpreferences);
                // The table is updated first and the cached entry is then set to the same values.
                // This keeps the conversation list in memory in step with the database.
                dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherGrp", context.getString(R.string.sentFile), "0", currentTimeMillis, 17, 0, "sentMsg", 0, 0, "", localUUID);
                // The cached entry is touched only when this conversation already has one.
                // Otherwise only the table changes.
                if (Constant.msgKeyMap.containsKey("EtherGrp" + receiverUid)) {
                    Integer key = Constant.msgKeyMap.get("EtherGrp".trim() + receiverUid.trim());
                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                    workspaceMsg.setMessage(context.getString(R.string.sentFile));
                    workspaceMsg.setDateTime(currentTimeMillis);
                    workspaceMsg.setMessageType(17);
                    workspaceMsg.setMessageRead(0);
                    workspaceMsg.setAck("0");
                    workspaceMsg.setDeleteChat(0);
                    workspaceMsg.setMsgCast("sentMsg");
                    workspaceMsg.setMsgCount(0);
                    workspaceMsg.setMsgStatus(0);
                    workspaceMsg.setSenderName("");
                    workspaceMsg.setMsgUUID(localUUID);
                }
                // The ack row is keyed by the same UUID as the message and lists the uid of every
                // group member.
                dbHelper.insertGrpAckTable(receiverUid, 0, "", localUUID,
                        "", uidOfAllMembers.toString().trim(), "", uidOfAllMembers.toString(), "");
                // The member count is passed as an int, so mtCount must hold digits.
                // Integer.parseInt throws on anything else.
                dbHelper.insertgroupmsgtable_data(localUUID, 0, context.getString(R.string.sentFile), "sentMsg", "fileMsg",
                        receiverUid, sharedpreferences.getString("uid", ""), currentTimeMillis, 0, 0, targetServerId, "", "",
                        "", "", "", "", "", "", "", "", 0, 0, Integer.parseInt(mtCount), "", "", "", "",
                        "", "", localUUID, "");
                conversationType = "EtherGrp";
            } else {
                dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherPrivate", context.getString(R.string.sentFile), "0", currentTimeMillis, 17, 0, "sentMsg", 0, 0, "", localUUID);
                if (Constant.msgKeyMap.containsKey("EtherPrivate" + receiverUid)) {
                    Integer key = Constant.msgKeyMap.get("EtherPrivate".trim() + receiverUid.trim());
                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                    workspaceMsg.setMessage(context.getString(R.string.sentFile));
                    workspaceMsg.setDateTime(currentTimeMillis);
                    workspaceMsg.setMessageType(17);
                    workspaceMsg.setMessageRead(0);
                    workspaceMsg.setAck("0");
                    workspaceMsg.setDeleteChat(0);
                    workspaceMsg.setMsgCast("sentMsg");
                    workspaceMsg.setMsgCount(0);
                    workspaceMsg.setMsgStatus(0);
                    workspaceMsg.setSenderName("");
                    workspaceMsg.setMsgUUID(localUUID);
                }
                dbHelper.insertprivatemsgtable_data(localUUID, 0, context.getString(R.string.sentFile), "sentMsg", "fileMsg",
                        receiverUid, sharedpreferences.getString("uid", ""), 0, "", currentTimeMillis, targetServerId, "", "", "", "", "",
                        "", "", "", "", "", 0, "", "", "", "", localUUID, "", "");
                conversationType = "EtherPrivate";
            }
            // The expiry sent here may be the one read from the upload table rather than the
            // caller's value.
            ApplicationLoader.sendShareWithKey(context, threadId, "file", conversationType, receiverUid, localUUID, fileName, finalShareName, mdcodeList, compressImg, edited_expires_in2, "", "", "", "", "", "");
        } else {
            // The key has expired. Only editType 1 leads to a new upload. For any other value the
            // method returns without writing a row.
            if (editType == 1) {
                if (from_grp) {
                    String mtCount = dbHelper.getMembersCountByGIDandSTATUS(receiverUid, "EtherGrpMember") + "";
                    StringBuilder uidOfAllMembers = dbHelper.getUidOfAllMember(receiverUid, "EtherGrpMember", sharedpreferences);
                    dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherGrp", context.getString(R.string.sentFile), "0", currentTimeMillis, 17, 0, "sentMsg", 0, 0, "", localUUID);
                    if (Constant.msgKeyMap.containsKey("EtherGrp" + receiverUid)) {
                        Integer key = Constant.msgKeyMap.get("EtherGrp".trim() + receiverUid.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                        workspaceMsg.setMessage(context.getString(R.string.sentFile));
                        workspaceMsg.setDateTime(currentTimeMillis);
                        workspaceMsg.setMessageType(17);
                        workspaceMsg.setMessageRead(0);
                        workspaceMsg.setAck("0");
                        workspaceMsg.setDeleteChat(0);
                        workspaceMsg.setMsgCast("sentMsg");
                        workspaceMsg.setMsgCount(0);
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setSenderName("");
                        workspaceMsg.setMsgUUID(localUUID);
                    }
                    dbHelper.insertGrpAckTable(receiverUid, 0, "", localUUID,
                            "", uidOfAllMembers.toString().trim(), "", uidOfAllMembers.toString(), "");
                    dbHelper.insertgroupmsgtable_data(localUUID, 0, context.getString(R.string.sentFile), "sentMsg", "fileMsg",
                            receiverUid, sharedpreferences.getString("uid", ""), currentTimeMillis, 0, 0, targetServerId, "", "",
                            "", "", "", "", "", "", "", "", 0, 0, Integer.parseInt(mtCount), "", "", "", "",
                            "", "", localUUID, "");
                } else {
                    dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherPrivate", context.getString(R.string.sentFile), "0", currentTimeMillis, 17, 0, "sentMsg", 0, 0, "", localUUID);
                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + receiverUid)) {
                        Integer key = Constant.msgKeyMap.get("EtherPrivate".trim() + receiverUid.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                        workspaceMsg.setMessage(context.getResources().getString(R.string.sentFile));
                        workspaceMsg.setDateTime(currentTimeMillis);
                        workspaceMsg.setMessageType(17);
                        workspaceMsg.setMessageRead(0);
                        workspaceMsg.setAck("0");
                        workspaceMsg.setDeleteChat(0);
                        workspaceMsg.setMsgCast("sentMsg");
                        workspaceMsg.setMsgCount(0);
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setSenderName("");
                        workspaceMsg.setMsgUUID(localUUID);
                    }
                    dbHelper.insertprivatemsgtable_data(localUUID, 0, context.getString(R.string.sentFile), "sentMsg", "fileMsg",
                            receiverUid, sharedpreferences.getString("uid", ""), 0, "", currentTimeMillis, targetServerId, "", "", "", "", "", "", "", "", "", "", 0, "", "", "", "", localUUID, "", "");
                }
                // The upload starts after the rows exist, so it can find them by localUUID.
                ChatScreenActivity.startUploadForwardCase(context, localUUID, "file", shareType, receiverUid, "", from_grp, "", "", "");
            }
        }
    }

    /**
     * Sends an image and follows the same expiry and editType rules as sendFile. When the key is
     * valid, a blurred thumbnail goes with the share.
     */
    public static void sendImage(int targetServerId, String threadId, String fileName, String finalShareName,
                                 String mdcodeList, String compressImg, String expires_in2, int editType,
                                 String shareType, String thumb, DBHelper dbHelper, Context context,
                                 String receiverUid, boolean from_grp, SharedPreferences sharedpreferences) {
        long currentTimeMillis = new DateTime().getMillis();
        String localUUID = UUID.randomUUID().toString();
        String edited_expires_in2;
        boolean send_flag = false;
        if (expires_in2 != null && !expires_in2.isEmpty() && (Long.parseLong(expires_in2) > System.currentTimeMillis())) {
            edited_expires_in2 = expires_in2;
            send_flag = true;
        } else {
            Cursor c = dbHelper.getUploadByMdCode(finalShareName);
            edited_expires_in2 = expires_in2;
            if (c.getCount() > 0) {
                c.moveToFirst();
                edited_expires_in2 = c.getString(c.getColumnIndex("expires_in"));
                if (edited_expires_in2 != null && !edited_expires_in2.isEmpty() && (Long.parseLong(edited_expires_in2) > System.currentTimeMillis())) {
                    send_flag = true;
                }
            }
            c.close();
        }
        if (send_flag) {
            String edited_thumb;
            // compressImg must not be null, since new File(null) throws NullPointerException.
            File temp_file_thumb = new File(compressImg);
            if (temp_file_thumb.exists()) {
                // Create blur image from it
                Bitmap img_blur = getCompress(compressImg, context);
                // If the local image can't be decoded, the method returns before any row is
                // written, so the image is neither recorded nor sent.
                if(img_blur != null){
                    // The thumbnail is built from this 150 by 150 copy, not from the full image.
                    img_blur = CompressedCode.getScaledBitmap(img_blur, 150, 150);
                    Bitmap savePhoto = CompressedCode.getBlur(context, img_blur);
                    edited_thumb = CompressedCode.bitmapToString(savePhoto, 90);
                }else {
                    return;
                }
            } else {
                // With no local file, the thumbnail supplied by the caller is used unchanged.
                edited_thumb = thumb;
            }
            String conversationType;
            if (from_grp) {
                String mtCount = dbHelper.getMembersCountByGIDandSTATUS(receiverUid, "EtherGrpMember") + "";
                StringBuilder uidOfAllMembers = dbHelper.getUidOfAllMember(receiverUid, "EtherGrpMember", sharedpreferences);
                dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherGrp", context.getResources().getString(R.string.sentPhoto), "0", currentTimeMillis, 14, 0, "sentMsg", 0, 0, "", localUUID);
                if (Constant.msgKeyMap.containsKey("EtherGrp" + receiverUid)) {
                    Integer key = Constant.msgKeyMap.get("EtherGrp".trim() + receiverUid.trim());
                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                    workspaceMsg.setMessage(context.getString(R.string.sentPhoto));
                    workspaceMsg.setDateTime(currentTimeMillis);
                    workspaceMsg.setMessageType(14);
                    workspaceMsg.setMessageRead(0);
                    workspaceMsg.setAck("0");
                    workspaceMsg.setDeleteChat(0);
                    workspaceMsg.setMsgCast("sentMsg");
                    workspaceMsg.setMsgCount(0);
                    workspaceMsg.setMsgStatus(0);
                    workspaceMsg.setSenderName("");
                    workspaceMsg.setMsgUUID(localUUID);
                }
                dbHelper.insertGrpAckTable(receiverUid, 0, "", localUUID,
                        "", uidOfAllMembers.toString().trim(), "", uidOfAllMembers.toString(), "");
                dbHelper.insertgroupmsgtable_data(localUUID, 0, context.getString(R.string.sentPhoto), "sentMsg", "imageMsg",
                        receiverUid, sharedpreferences.getString("uid", ""), currentTimeMillis, 0, 0, targetServerId,
                        "", "", "", "", "", "", "", "", "", "", 0, 0, Integer.parseInt(mtCount), "", "", "", "",
                        "", "", localUUID, "");
                conversationType = "EtherGrp";
            } else {
                dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherPrivate", context.getString(R.string.sentPhoto), "0", currentTimeMillis, 14, 0, "sentMsg", 0, 0, "", localUUID);
                if (Constant.msgKeyMap.containsKey("EtherPrivate" + receiverUid)) {
                    Integer key = Constant.msgKeyMap.get("EtherPrivate".trim() + receiverUid.trim());
                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                    workspaceMsg.setMessage(context.getString(R.string.sentPhoto));
                    workspaceMsg.setDateTime(currentTimeMillis);
                    workspaceMsg.setMessageType(14);
                    workspaceMsg.setMessageRead(0);
                    workspaceMsg.setAck("0");
                    workspaceMsg.setDeleteChat(0);
                    workspaceMsg.setMsgCast("sentMsg");
                    workspaceMsg.setMsgCount(0);
                    workspaceMsg.setMsgStatus(0);
                    workspaceMsg.setSenderName("");
                    workspaceMsg.setMsgUUID(localUUID);
                }
                dbHelper.insertprivatemsgtable_data(localUUID, 0, context.getString(R.string.sentPhoto), "sentMsg", "imageMsg",
                        receiverUid, sharedpreferences.getString("uid", ""), 0, "", currentTimeMillis, targetServerId,
                        "", "", "", "", "", "", "", "", "", "", 0, "", "", "", "", localUUID, "", "");
                conversationType = "EtherPrivate";
            }
            // The thumbnail takes the slot where sendFile passes the compressed image path.
            ApplicationLoader.sendShareWithKey(context, threadId, "image", conversationType, receiverUid, localUUID, fileName, finalShareName, mdcodeList, edited_thumb,
                    edited_expires_in2, "", "", "", "", "", "");
        } else {
            // Same rule as in sendFile: an expired key is re-uploaded only for editType 1, and
            // otherwise nothing is recorded.
            if (editType == 1) {
                if (from_grp) {
                    String mtCount = dbHelper.getMembersCountByGIDandSTATUS(receiverUid, "EtherGrpMember") + "";
                    StringBuilder uidOfAllMembers = dbHelper.getUidOfAllMember(receiverUid, "EtherGrpMember", sharedpreferences);
                    dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherGrp", context.getString(R.string.sentPhoto), "0", currentTimeMillis, 14, 0, "sentMsg", 0, 0, "", localUUID);
                    if (Constant.msgKeyMap.containsKey("EtherGrp" + receiverUid)) {
                        Integer key = Constant.msgKeyMap.get("EtherGrp".trim() + receiverUid.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                        workspaceMsg.setMessage(context.getString(R.string.sentPhoto));
                        workspaceMsg.setDateTime(currentTimeMillis);
                        workspaceMsg.setMessageType(14);
                        workspaceMsg.setMessageRead(0);
                        workspaceMsg.setAck("0");
                        workspaceMsg.setDeleteChat(0);
                        workspaceMsg.setMsgCast("sentMsg");
                        workspaceMsg.setMsgCount(0);
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setSenderName("");
                        workspaceMsg.setMsgUUID(localUUID);
                    }
                    dbHelper.insertGrpAckTable(receiverUid, 0, "", localUUID,
                            "", uidOfAllMembers.toString().trim(), "", uidOfAllMembers.toString(), "");
                    dbHelper.insertgroupmsgtable_data(localUUID, 0, context.getString(R.string.sentPhoto), "sentMsg", "imageMsg",
                            receiverUid, sharedpreferences.getString("uid", ""), currentTimeMillis, 0, 0, targetServerId, "", "", "",
                            "", "", "", "", "", "", "", 0, 0, Integer.parseInt(mtCount), "", "", "",
                            "", "", "", localUUID, "");
                } else {
                    dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherPrivate", context.getString(R.string.sentPhoto), "0", currentTimeMillis, 14, 0, "sentMsg", 0, 0, "", localUUID);
                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + receiverUid)) {
                        Integer key = Constant.msgKeyMap.get("EtherPrivate".trim() + receiverUid.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                        workspaceMsg.setMessage(context.getString(R.string.sentPhoto));
                        workspaceMsg.setDateTime(currentTimeMillis);
                        workspaceMsg.setMessageType(14);
                        workspaceMsg.setMessageRead(0);
                        workspaceMsg.setAck("0");
                        workspaceMsg.setDeleteChat(0);
                        workspaceMsg.setMsgCast("sentMsg");
                        workspaceMsg.setMsgCount(0);
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setSenderName("");
                        workspaceMsg.setMsgUUID(localUUID);
                    }
                    dbHelper.insertprivatemsgtable_data(localUUID, 0, context.getString(R.string.sentPhoto), "sentMsg", "imageMsg",
                            receiverUid, sharedpreferences.getString("uid", ""), 0, "", currentTimeMillis, targetServerId, "", "", "", "", "", "", "", "", "", "", 0, "", "", "", "", localUUID, "", "");
                }
                // The upload starts only after the rows for localUUID have been written.
                ChatScreenActivity.startUploadForwardCase(context, localUUID, "image", shareType, receiverUid, "", from_grp, "", "", "");
            }
        }
    }

    /**
     * Records a location message and puts it in the outgoing queue. Unlike the file and image
     * paths, there is no expiry check here: every call writes rows and queues a payload.
     */
    public static void sendLocation(String formatedAddr, String compressedlong, String compressedImg,
                                    String latitude, String longitude, String finalShareName,
                                    SharedPreferences sharedpreferences, boolean from_grp, DBHelper dbHelper,
                                    String receiverUid, Context context) {
        long currentTimeMillis = new DateTime().getMillis();

        int lastUsedId;
        // The read, increment and store happen under one lock, so two callers holding fileIdLock
        // can't get the same id. Example: a stored 41 gives this call 42 and stores 42. With no
        // stored value, the first id is 1.
        synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
            lastUsedId = sharedpreferences.getInt("fileTableId", 0) + 1;
            ApplicationLoader.editSharedInt("fileTableId", lastUsedId);
        }
        // The new id serves as the server id for both the upload row and the message row.
        int targetServerId = lastUsedId;

        // The upload row is keyed by the MD5 of the compressed coordinates string.
        String hashFinalShareName = CompressedCode.md5(compressedlong);
        String localUUID = UUID.randomUUID().toString();

        // No channels are ever added, so "channels" always goes out as an empty JSON array.
        ArrayList<String> listChannel = new ArrayList<>();
        JSONArray jsonArrayChannel = new JSONArray(listChannel);
        JSONObject job2 = new JSONObject();
        try {
            job2.put("lat", latitude);
            job2.put("lng", longitude);
            // A missing or empty preview falls back to the low-resolution avatar stored for
            // formatedAddr. The reassigned value is also the one written by insertUploadFile
            // below.
            compressedImg = (compressedImg == null || compressedImg.isEmpty() ? dbHelper.getLowAvatar(formatedAddr) : compressedImg);
            job2.put("preview", compressedImg);
            job2.put("localUUID", localUUID);
        } catch (JSONException e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }

        if (from_grp) {
            String mtCount = dbHelper.getMembersCountByGIDandSTATUS(receiverUid, "EtherGrpMember") + "";
            StringBuilder uidOfAllMembers = dbHelper.getUidOfAllMember(receiverUid, "EtherGrpMember", sharedpreferences);
            dbHelper.insertUploadFile(targetServerId, hashFinalShareName, finalShareName, "", "", "", "", compressedImg, "", "EtherGrp", receiverUid, "location",
                    0, "", "", "", "");
            dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherGrp", context.getResources().getString(R.string.sentLocation), "0", currentTimeMillis, 16, 0, "sentMsg", 0, 0, "", localUUID);
            if (Constant.msgKeyMap.containsKey("EtherGrp" + receiverUid)) {
                Integer key = Constant.msgKeyMap.get("EtherGrp".trim() + receiverUid.trim());
                WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                workspaceMsg.setMessage(context.getString(R.string.sentLocation));
                workspaceMsg.setDateTime(currentTimeMillis);
                workspaceMsg.setMessageType(16);
                workspaceMsg.setMessageRead(0);
                workspaceMsg.setAck("0");
                workspaceMsg.setDeleteChat(0);
                workspaceMsg.setMsgCast("sentMsg");
                workspaceMsg.setMsgCount(0);
                workspaceMsg.setMsgStatus(0);
                workspaceMsg.setSenderName("");
                workspaceMsg.setMsgUUID(localUUID);
            }
            dbHelper.insertGrpAckTable(receiverUid, 0, "", localUUID,
                    "", uidOfAllMembers.toString().trim(), "", uidOfAllMembers.toString(), "");
            // Guards Integer.parseInt below against an empty count.
            mtCount = mtCount.isEmpty() ? "0" : mtCount;

            dbHelper.insertgroupmsgtable_data(localUUID, 0, context.getString(R.string.sentLocation), "sentMsg", "locationMsg", receiverUid,
                    sharedpreferences.getString("uid", ""), currentTimeMillis, 0, 0, targetServerId, latitude, longitude,
                    "", "", "", "", "", "", "", "", 0, 0, Integer.parseInt(mtCount), "", "", "",
                    "", "", "", localUUID, "");

            // Group payloads name the target with "gid". The private branch uses "uid".
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "location");
                jsonObject.put("gid", receiverUid);
                jsonObject.put("localId", localUUID);
                jsonObject.put("reqAck", false);
                jsonObject.put("channels", jsonArrayChannel);
                jsonObject.put("msg", job2);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
            try {
                // Group and private messages share this queue table. The last text argument tells
                // them apart.
                dbHelper.insertgroupmsgQueuetable_data(localUUID, 0, jsonObject.toString(), "sentMsg", "locationMsg", receiverUid,
                        sharedpreferences.getString("uid", ""), currentTimeMillis, 0, 0, 0, latitude, longitude,
                        "", "", "", "", currentTimeMillis, "", "", "", "", "EtherGrp", 0);

                // The resend task is started only when queueValue is at least 1. Otherwise the
                // payload stays queued for a later pass.
                if (sharedpreferences.getInt("queueValue", 0) >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        } else {
            // Same upload row as the group branch, with the conversation type set to EtherPrivate.
            dbHelper.insertUploadFile(targetServerId, hashFinalShareName, finalShareName, "", "", "", "", compressedImg, "", "EtherPrivate", receiverUid, "location", 0, "", "", "", "");
            dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherPrivate", context.getString(R.string.sentLocation), "0", currentTimeMillis, 16, 0, "sentMsg", 0, 0, "", localUUID);
            if (Constant.msgKeyMap.containsKey("EtherPrivate" + receiverUid)) {
                Integer key = Constant.msgKeyMap.get("EtherPrivate".trim() + receiverUid.trim());
                WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                workspaceMsg.setMessage(context.getString(R.string.sentLocation));
                workspaceMsg.setDateTime(currentTimeMillis);
                workspaceMsg.setMessageType(16);
                workspaceMsg.setMessageRead(0);
                workspaceMsg.setAck("0");
                workspaceMsg.setDeleteChat(0);
                workspaceMsg.setMsgCast("sentMsg");
                workspaceMsg.setMsgCount(0);
                workspaceMsg.setMsgStatus(0);
                workspaceMsg.setSenderName("");
                workspaceMsg.setMsgUUID(localUUID);
            }
            dbHelper.insertprivatemsgtable_data(localUUID, 0, context.getString(R.string.sentLocation), "sentMsg", "locationMsg",
                    receiverUid, sharedpreferences.getString("uid", ""), 0, "", currentTimeMillis, targetServerId,
                    latitude, longitude, "", "", "", "", "", "", "", "", 0, "", "", "", "", localUUID, "",
                    "");

            // The private payload names the receiver with "uid". Its keys match the group payload
            // otherwise.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "location");
                jsonObject.put("uid", receiverUid);
                jsonObject.put("localId", localUUID);
                jsonObject.put("msg", job2);
                jsonObject.put("reqAck", false);
                jsonObject.put("channels", jsonArrayChannel);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
            try {
                // The same queue table as the group branch, tagged EtherPrivate so the sender can
                // tell the two apart.
                dbHelper.insertgroupmsgQueuetable_data(localUUID, 0, jsonObject.toString(), "sentMsg", "locationMsg", receiverUid,
                        sharedpreferences.getString("uid", ""), currentTimeMillis, 0, 0, 0, latitude, longitude,
                        "", "", "", "", currentTimeMillis, "", "", "", "", "EtherPrivate", 0);

                // Same gate as the group branch: the resend task is started only when queueValue
                // is at least 1.
                if (sharedpreferences.getInt("queueValue", 0) >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        }
    }

}
