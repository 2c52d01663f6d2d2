package utils;

import DataBase.DBHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.R;

import extra.ChatDetails;
import extra.FileUpload;
import extra.WorkspaceMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

public class MethodClass {
   //send image from share...
    public static final ConcurrentHashMap<String, ArrayList<Map<String, String>>> shareMap = new ConcurrentHashMap<String, ArrayList<Map<String, String>>>();


    /**
     * Records an image shared from outside the chat screen as a sent message in a group or private
     * chat. It does nothing when the file does not exist. It reuses an earlier upload of identical
     * content, found by MD5, and otherwise registers a fresh upload row.
     */
    public static void sendShareImage(String filePath, String text, String toKey, boolean isFromGroup, String sid, Context context) {
        DBHelper db;
        // Mode 0 is Context.MODE_PRIVATE. The preferences are read from the application context,
        // not the passed-in context.
        SharedPreferences sharedpreferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", 0);
        String msgCast = "sentMsg";
        db = DBHelper.getInstance(ApplicationLoader.getContext());
        // One timestamp is taken once and shared by the workspace, message, ack and chat-map rows
        // so they all carry the same time.
        long curTime = new DateTime().getMillis();
        long miliSeconds = curTime;
        // This is the message type written to the workspace row and the cached entry for this
        // image message.
        int mssageType = 14;

        String fileName;
        String fileSize;
        String fileExtension;
        String fileTempMd;
        String expiresIn;
        int fileId;
        int deleteChat = 0;
        int msgStatus = 0;
        int isRead = 0;
        ChatDetails objChat = null;
        String mType = "imageMsg";

        File file = new File(filePath);
        if (file.exists()) {
            // Reserve a new file-table id under the shared lock. The incremented counter is
            // written back before the lock is released, so concurrent callers, including the
            // receive service, never get the same id.
            synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
                int counter = sharedpreferences.getInt("fileTableId", 0);
                counter = counter + 1;
                fileId = counter;
                //add to prefs instantly so that other threads receives the updated id
                ApplicationLoader.editSharedInt("fileTableId", counter);
            }
            // If hashing fails, the method returns after the id has been reserved, so that counter
            // value is skipped. Nothing is written to the database or to shareMap.
            String fileMd5 = null;
            try {
                fileMd5 = CompressedCode.fileToMD5(filePath);
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
                return;
            }

            //get upload id
            String uuid = UUID.randomUUID().toString();
            FileUpload fileUpload;
            if (!Constant.fileMap.containsKey(uuid)) {
                fileUpload = new FileUpload();
                fileUpload.setUuid(uuid);
                Constant.fileMap.put(uuid, fileUpload);
            }

            // Look up a finished upload by its final MD5 first, then fall back to the temp_md
            // column. The first cursor is closed before it is replaced, and the cursor left here
            // is the one tested and closed further down.
            Cursor cursor = db.getUploadByMdCode(fileMd5);
            if (cursor.getCount() == 0) {
                cursor.close();
                cursor = db.getUploadByTempMd(fileMd5); // for temp upload
            }
            //check if image already sending in background
            if (shareMap.containsKey(filePath)) {

                ArrayList<Map<String, String>> localArray = shareMap.get(filePath);
                Map<String, String> currentMap = new HashMap<String, String>();
                currentMap.put("chatId", toKey);
                if (isFromGroup) {
                    currentMap.put("isGroup", "true");
                } else {
                    currentMap.put("isGroup", "false");
                }
                currentMap.put("uuid", uuid);
                currentMap.put("text", text);
                localArray.add(currentMap);
            } else {
                //first share of this image: start a new list of target chats
                ArrayList<Map<String, String>> localArray = new ArrayList<Map<String, String>>();
                Map<String, String> currentMap = new HashMap<String, String>();
                currentMap.put("chatId", toKey);
                if (isFromGroup) {
                    currentMap.put("isGroup", "true");
                } else {
                    currentMap.put("isGroup", "false");
                }
                currentMap.put("uuid", uuid);

                currentMap.put("text", text);
                localArray.add(currentMap);
                shareMap.put(filePath, localArray);
            }

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String fileKey = cursor.getString(cursor.getColumnIndex("file_key"));
                // The id reserved above is replaced by the stored row's id, so the counter still
                // advances even though the reserved id goes unused here.
                fileId = cursor.getInt(cursor.getColumnIndex("id"));
                fileMd5 = cursor.getString(cursor.getColumnIndex("file_md"));
                String filePath1 = cursor.getString(cursor.getColumnIndex("file_path"));
                fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
                fileExtension = cursor.getString(cursor.getColumnIndex("file_extension"));
                String fileAvatar = cursor.getString(cursor.getColumnIndex("file_avatar"));
                String fileOwnAvatar = cursor.getString(cursor.getColumnIndex("fileOwn_avatar"));
                expiresIn = cursor.getString(cursor.getColumnIndex("expires_in"));
                fileTempMd = cursor.getString(cursor.getColumnIndex("temp_md"));
                int fileStart1 = cursor.getInt(cursor.getColumnIndex("fileStart"));
                cursor.close();
                String selfuid = sharedpreferences.getString("uid", "");
                if (isFromGroup) {
                    int groupTotalCount = 0;
                    String uidList = "";

                    groupTotalCount = db.getMembersCountByGIDandSTATUS(toKey, "EtherGrpMember");

                    db.updateWorkspaceMsgTable(toKey, "EtherGrp", context.getResources().getString(R.string.sentPhoto), "0", miliSeconds, mssageType, isRead, "sentMsg", msgStatus, deleteChat,
                            "", uuid);

                    // A non-empty sid replaces the member list as the ack recipients and fixes the
                    // group total at 2; otherwise every member uid is listed.
                    if (sid != null && !sid.isEmpty()) {
                        uidList = sid;
                        groupTotalCount = 2;
                    } else {
                        uidList = db.getUidOfAllMember(toKey, "EtherGrpMember", sharedpreferences).toString().trim();
                    }

                    // The uid list fills two columns of the ack row.
                    db.insertGrpAckTable(toKey, 0L, "", uuid, "", uidList, "", uidList, "");
                    String grpFileMD = "";
                    String grpFileTempMD = "";
                    String thumb = "";
                    String fileRowId = "";
                    String chatDeletedAt = "";
                    String filePath1Group = "";

                    db.insertgroupmsgtable_data(uuid, 0L, context.getResources().getString(R.string.sentPhoto), "sentMsg", "imageMsg", toKey,
                            selfuid, miliSeconds, 0, 0, fileId, "", "", "", "", "", "",
                            thumb, fileRowId, "", "", 0, 0,
                            groupTotalCount, sid, chatDeletedAt, "", filePath1Group, grpFileMD, grpFileTempMD, uuid, text);

                    // The cached workspace entry is updated only if this chat is already in
                    // msgKeyMap; otherwise only the database row written above reflects the new
                    // message.
                    if (Constant.msgKeyMap.containsKey("EtherGrp" + toKey.trim())) {
                        Integer key = Constant.msgKeyMap.get("EtherGrp" + toKey.trim());
                        WorkspaceMsg msgObj = Constant.workspaceMsgMap.get(key);
                        msgObj.setMessage(context.getResources().getString(R.string.sentPhoto));
                        msgObj.setDateTime(miliSeconds);
                        msgObj.setMessageType(mssageType);
                        msgObj.setMessageRead(isRead);
                        msgObj.setAck("0");
                        msgObj.setDeleteChat(deleteChat);
                        msgObj.setMsgCast("sentMsg");
                        msgObj.setMsgCount(0);
                        msgObj.setMsgStatus(msgStatus);
                        msgObj.setSenderName("");
                        msgObj.setMsgUUID(uuid);
                    }

                    // Only a chat whose key equals Constant.getTempId() gets the message pushed
                    // into ChatScreenActivity's map. In this group branch nothing else is built,
                    // so objChat stays null unless mapChat holds the uuid.
                    if (toKey.compareTo(Constant.getTempId()) == 0) {
                        //add data to chat screen chatDetails

                        ChatScreenActivity.updateChatMap(uuid, "", miliSeconds, selfuid, "", "", null, 0, 0, 0L,
                                mType, msgStatus, msgCast, "",
                                "", "", "", chatDeletedAt, "", fileId, fileMd5, filePath1, fileKey, fileName, fileSize, fileExtension, fileAvatar, thumb, null, "", fileStart1, fileOwnAvatar, fileTempMd, expiresIn, deleteChat,
                                groupTotalCount, sid, text, grpFileMD, "", "", uuid);
                    }
                } else {
                    db.updateWorkspaceMsgTable(toKey, "EtherPrivate", context.getResources().getString(R.string.sentPhoto), "0", miliSeconds, mssageType, isRead, "sentMsg", msgStatus, deleteChat,
                            "", uuid);
                    String thumb = "";
                    String fileRowId = "";

                    db.insertprivatemsgtable_data(uuid, 0L, context.getResources().getString(R.string.sentPhoto), "sentMsg", "imageMsg",
                            toKey, selfuid, 0, "",
                            miliSeconds, fileId, "", "", "", "", "", "", thumb, fileRowId, "", "",
                            0, "", "", "", "", uuid, "", text);


                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + toKey.trim())) {
                        Integer key = Constant.msgKeyMap.get("EtherPrivate" + toKey.trim());
                        WorkspaceMsg msgObj = Constant.workspaceMsgMap.get(key);
                        msgObj.setMessage(context.getResources().getString(R.string.sentPhoto));
                        msgObj.setDateTime(miliSeconds);
                        msgObj.setMessageType(mssageType);
                        msgObj.setMessageRead(isRead);
                        msgObj.setAck("0");
                        msgObj.setMsgCast("sentMsg");
                        msgObj.setMsgCount(0);
                        msgObj.setDeleteChat(deleteChat);
                        msgObj.setMsgStatus(msgStatus);
                        msgObj.setSenderName("");
                        msgObj.setMsgUUID(uuid);
                    }

                    // A matching chat goes into ChatScreenActivity's map; any other chat gets a
                    // standalone ChatDetails that is later stored per path.
                    if (toKey.compareTo(Constant.getTempId()) == 0) {
                        ChatScreenActivity.updateChatMap(uuid, "", miliSeconds, selfuid, "", "", null, 0, 0, 0L,
                                mType, msgStatus, msgCast,
                                "", "", "", "", "", "", fileId, fileMd5, filePath1, fileKey, fileName, fileSize, fileExtension,
                                fileAvatar, thumb, null, "", fileStart1, fileOwnAvatar, fileTempMd, expiresIn, deleteChat, 0, "", text, "", "", "", uuid);
                    } else {
                        objChat = getChatDetailsObj(uuid, "", miliSeconds, selfuid, "", "", null, 0, 0, 0L,
                                mType, msgStatus, msgCast, "",
                                "", "", "", "", "", fileId, fileMd5, filePath1, fileKey, fileName, fileSize, fileExtension, fileAvatar, thumb, null, "", fileStart1, fileOwnAvatar, fileTempMd, expiresIn, deleteChat, 0, "", text, "", "", "", uuid);
                    }
                }

                //check for file expire
                if (expiresIn == null || expiresIn.isEmpty()) {
                    expiresIn = String.valueOf(System.currentTimeMillis());
                }
                // Direct send with the stored key happens only when the stored row has fileStart 1
                // and its expiry is still in the future; otherwise every upload row with this MD5
                // is reset to fileStart 0 and the path is queued so the file goes through the
                // upload path again.
                if (fileStart1 == 1 && Long.parseLong(expiresIn) > System.currentTimeMillis()) {
                    new SendImageWithKey(context, fileName, fileExtension, filePath, fileKey, toKey, uuid, fileSize, fileMd5, expiresIn, isFromGroup, sid, text)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } else {
                    db.updateFileStartByFileMd(fileMd5, 0);
                    if (Constant.mapChat.containsKey(uuid)) {
                        objChat = Constant.mapChat.get(uuid);
                        objChat.setFileStart(0);
                    }
                    // pathSet makes a path register only once. The first ChatDetails stored for a
                    // path is kept, and later shares of the same file live only in shareMap.
                    if (!Constant.pathSet.contains(filePath)) {
                        Constant.pathSet.add(filePath);
                        if (!Constant.sharedMsgMultipleChat.containsKey(filePath)) {
                            Constant.sharedMsgMultipleChat.put(filePath, objChat);
                        }
                    }
                }
            } else {

                cursor.close();
                // A new image: no upload row exists for either MD5, so an upload row is inserted
                // with an empty size and key, and fileStart is 0.
                String substring = file.getAbsolutePath();
                // The extension is taken after the last '/' and then after the last '.'. For
                // example, "/sdcard/DCIM/a.b.jpg" gives "a.b.jpg" and then "jpg". With no dot,
                // lastIndexOf returns -1 and the whole name is used, so "photo" stays "photo".
                substring = substring.substring(substring.lastIndexOf("/") + 1);
                String fileExt1 = substring.substring(substring.lastIndexOf(".") + 1, substring.length());
                // The stored name is a newly generated one, not the on-disk name; the real path is
                // kept separately as filePath.
                fileName = CompressedCode.getFileName("IMG");
                String selfuid = sharedpreferences.getString("uid", "");
                if (isFromGroup) {
                    int deleteChatTime = 0;
                    int groupTotalCount = db.getMembersCountByGIDandSTATUS(toKey, "EtherGrpMember");
                    String fileSizeLocal = "";
                    String chatDeletedAt = "";
                    String thumb = "";

                    // insert file details in image table
                    db.insertUploadFile(fileId, "", filePath, "",
                            fileName, "", fileExt1, fileSizeLocal, "", "EtherGrp", toKey,
                            "image", 0, filePath, "", fileMd5, "");

                    db.updateWorkspaceMsgTable(toKey, "EtherGrp", context.getResources().getString(R.string.sentPhoto), "0", miliSeconds, mssageType, isRead, "sentMsg", msgStatus, deleteChat,
                            "", uuid);

                    String uidList = "";

                    // Same rule as the reuse branch: a non-empty sid replaces the member uid list
                    // and sets the total to 2.
                    if (sid != null && !sid.isEmpty()) {
                        uidList = sid;
                        groupTotalCount = 2;
                    } else {
                        uidList = db.getUidOfAllMember(toKey, "EtherGrpMember", sharedpreferences).toString().trim();
                    }

                    db.insertGrpAckTable(toKey, 0L, "", uuid, "", uidList, "", uidList, "");
                    db.insertgroupmsgtable_data(uuid, 0L, context.getResources().getString(R.string.sentPhoto), "sentMsg", "imageMsg", toKey,
                            selfuid, miliSeconds, 0, 0, fileId, "", "", "", "", "", "",
                            "", thumb, "", "", 0, 0,
                            groupTotalCount, sid, chatDeletedAt, "", "", "", "", uuid, text);

                    if (Constant.msgKeyMap.containsKey("EtherGrp" + toKey.trim())) {
                        Integer key = Constant.msgKeyMap.get("EtherGrp" + toKey.trim());
                        WorkspaceMsg msgObj = Constant.workspaceMsgMap.get(key);
                        msgObj.setMessage(context.getResources().getString(R.string.sentPhoto));
                        msgObj.setDateTime(miliSeconds);
                        msgObj.setMessageType(mssageType);
                        msgObj.setMessageRead(isRead);
                        msgObj.setAck("0");
                        msgObj.setMsgCast("sentMsg");
                        msgObj.setMsgCount(0);
                        msgObj.setDeleteChat(deleteChat);
                        msgObj.setMsgStatus(msgStatus);
                        msgObj.setSenderName("");
                        msgObj.setMsgUUID(uuid);
                    }

                    if (toKey.compareTo(Constant.getTempId()) == 0) {
                        //add data to chat screen chatDetails

                        ChatScreenActivity.updateChatMap(uuid, "", miliSeconds, selfuid, "", "", null, 0, 0, 0L,
                                mType, msgStatus, msgCast,
                                "", "", "", "", "", "", fileId, "",
                                filePath, "", fileName, "", fileExt1, "", "", null, filePath, 0, "", fileMd5, "", deleteChatTime, groupTotalCount, sid, text, "", "", "", uuid);
                    } else {
                        objChat = getChatDetailsObj(uuid, "", miliSeconds, selfuid, "", "", null, 0, 0, 0L,
                                mType, msgStatus, msgCast,
                                "", "", "", "", "", "", fileId, "", filePath, "", fileName, "", fileExt1, "", "", null, filePath, 0, "", fileMd5, "", deleteChatTime, groupTotalCount, sid, text, "", "", "", uuid);
                    }
                } else {
                    String fileSizeLocal = "";
                    // insert file details in image table
                    db.insertUploadFile(fileId, "", filePath, "",
                            fileName, "", fileExt1, fileSizeLocal, "", "EtherPrivate", toKey,
                            "image", 0, filePath, "", fileMd5, "");

                    db.updateWorkspaceMsgTable(toKey, "EtherPrivate", context.getResources().getString(R.string.sentPhoto), "0", miliSeconds, mssageType, isRead, "sentMsg", msgStatus, deleteChat,
                            "", uuid);

                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + toKey.trim())) {
                        Integer key = Constant.msgKeyMap.get("EtherPrivate" + toKey.trim());
                        WorkspaceMsg msgObj = Constant.workspaceMsgMap.get(key);
                        msgObj.setMessage(context.getResources().getString(R.string.sentPhoto));
                        msgObj.setDateTime(miliSeconds);
                        msgObj.setMessageType(mssageType);
                        msgObj.setMessageRead(isRead);
                        msgObj.setAck("0");
                        msgObj.setMsgCast("sentMsg");
                        msgObj.setMsgCount(0);
                        msgObj.setDeleteChat(deleteChat);
                        msgObj.setMsgStatus(msgStatus);
                        msgObj.setSenderName("");
                        msgObj.setMsgUUID(uuid);
                    }

                    //insert message details for private chat in database
                    db.insertprivatemsgtable_data(uuid, 0L, context.getResources().getString(R.string.sentPhoto), "sentMsg",
                            "imageMsg", toKey, selfuid, 0, "", miliSeconds,
                            fileId, "", "", "", "", "", "", "", "", "", "",
                            0, "", "", "", "", uuid, "", text);

                    if (toKey.compareTo(Constant.getTempId()) == 0) {
                        //add data to chat screen chatDetails
                        ChatScreenActivity.updateChatMap(uuid, "", miliSeconds, selfuid, "", "", null, 0, 0, 0L,
                                mType, msgStatus, msgCast,
                                "", "", "", "", "", "", fileId, "", filePath, "", fileName, "",
                                fileExt1, "", "", null, filePath, 0, "", fileMd5, "", deleteChat, 0, "", text, "", "", "", uuid);
                    } else {
                        objChat = getChatDetailsObj(uuid, "", miliSeconds, selfuid, "", "", null, 0, 0, 0L,
                                mType, msgStatus, msgCast,
                                "", "", "", "", "", "", fileId, "", filePath, "", fileName, "",
                                fileExt1, "", "", null, filePath, 0, "", fileMd5, "", deleteChat, 0, "", text, "", "", "", uuid);
                    }
                }

                // If the chat-screen map holds this uuid, that entry replaces the locally built
                // object and is marked as not started.
                if (Constant.mapChat.containsKey(uuid)) {
                    objChat = Constant.mapChat.get(uuid);
                    objChat.setFileStart(0);
                }

                // Same one-time registration as the reuse branch: the first ChatDetails for a path
                // wins in sharedMsgMultipleChat.
                if (!Constant.pathSet.contains(filePath)) {
                    Constant.pathSet.add(filePath);
                    if (!Constant.sharedMsgMultipleChat.containsKey(filePath)) {
                        Constant.sharedMsgMultipleChat.put(filePath, objChat);
                    }
                }
            }
        }

    }

    /**
     * Stores a sticker as a sent message and places a JSON payload in the outgoing queue table.
     * The MD5 is computed over encodeText, not over a file, and no file-existence check is made.
     */
    public static void sendSticker(String encodeText, String imagePath, String code, SharedPreferences sharedpreferences, DBHelper db, String toKey, boolean isFromGroup, Context context) {
        String uuid = UUID.randomUUID().toString();
        int fileId;
        // Same reservation as in sendShareImage: the read, increment and write happen together
        // under fileIdLock so ids stay unique across threads.
        synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
            int counter = sharedpreferences.getInt("fileTableId", 0);
            counter = counter + 1;
            fileId = counter;
            //add to prefs instantly so that other threads receives the updated id
            ApplicationLoader.editSharedInt("fileTableId", counter);
        }

        String fileMd5 = CompressedCode.md5(encodeText);
        long miliSeconds = new DateTime().getMillis();
        //msg
        ArrayList<String> ccList = new ArrayList<>();
        // Built from an empty list, so the channels field is always an empty JSON array.
        JSONArray channelsJson = new JSONArray(ccList);
        JSONObject msgJson = new JSONObject();
        try {

            // The sticker is identified to the receiver by imagePath, and localUUID ties the reply
            // back to this local row.
            msgJson.put("id", imagePath);
            msgJson.put("localUUID", uuid);
        } catch (JSONException e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
        if (isFromGroup) {
            int groupTotalCount = db.getMembersCountByGIDandSTATUS(toKey, "EtherGrpMember");
            // The member count is kept as a string and parsed back when the group row is inserted,
            // so the value is unchanged.
            String count = groupTotalCount + "";

            StringBuilder uidList = db.getUidOfAllMember(toKey, "EtherGrpMember", sharedpreferences);

            db.insertUploadFile(fileId, fileMd5, encodeText, "",
                    imagePath, "", "png", code, "", "EtherGrp", toKey,
                    "sticker", 0, "", "", "", "");

            //insert message details in workspaceMsg
            db.updateWorkspaceMsgTable(toKey, "EtherGrp", context.getString(R.string.sentSticker), "0", miliSeconds, 21, 0, "sentMsg", 0, 0,
                    "", uuid);

            if (Constant.msgKeyMap.containsKey("EtherGrp" + toKey)) {
                Integer key = Constant.msgKeyMap.get("EtherGrp" + toKey.trim());
                WorkspaceMsg msgObj = Constant.workspaceMsgMap.get(key);
                msgObj.setMessage(context.getString(R.string.sentSticker));
                msgObj.setDateTime(miliSeconds);
                msgObj.setMessageType(21);
                msgObj.setMessageRead(0);
                msgObj.setAck("0");
                msgObj.setDeleteChat(0);
                msgObj.setMsgCast("sentMsg");
                msgObj.setMsgCount(0);
                msgObj.setMsgStatus(0);
                msgObj.setSenderName("");
                msgObj.setMsgUUID(uuid);
            }

            //insert message details for group chat in database
            db.insertGrpAckTable(toKey, 0L, "", uuid, "", uidList.toString().trim(), "", uidList.toString(), "");
            String grpFileMD = "";
            String grpFileTempMD = "";
            String thumb = "";
            String fileRowId = "";
            String chatDeletedAt = "";
            String filePath = "";

            db.insertgroupmsgtable_data(uuid, 0L, context.getString(R.string.sentSticker), "sentMsg", "stickerMsg", toKey,
                    sharedpreferences.getString("uid", ""), miliSeconds, 0, 0, fileId, "", "", "", "", "",
                    "", thumb, fileRowId, "", "", 0, 0,
                    Integer.parseInt(count), "", chatDeletedAt, "", filePath, grpFileMD, grpFileTempMD, uuid, "");

            JSONObject json = new JSONObject();
            try {
                json.put("type", "sticker");
                json.put("gid", toKey);
                json.put("localId", uuid);
                json.put("reqAck", false);
                json.put("channels", channelsJson);
                json.put("msg", msgJson);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
            // The queue row's chat field is Constant.getTempId(), not toKey. The real target is
            // carried inside the JSON as gid for groups and uid for private chats.
            db.insertgroupmsgQueuetable_data(uuid, 0L, json.toString(), "sentMsg", "stickerMsg",
                    Constant.getTempId(), sharedpreferences.getString("uid", ""), miliSeconds, 0, 0, 0, "", "", "", "", "",
                    "", miliSeconds, "", "", "", "", "EtherGrp", 0);

            // The resend task starts only when queueValue is at least 1; otherwise the row waits
            // in the queue for a later run.
            if (sharedpreferences.getInt("queueValue", 0) >= 1) {
                EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
            }

        } else {
            db.insertUploadFile(fileId, fileMd5, encodeText, "", imagePath,
                    "", "png", code, "", "EtherPrivate", toKey,
                    "sticker", 0, "", "", "", "");

            db.updateWorkspaceMsgTable(toKey, "EtherPrivate", context.getString(R.string.sentSticker), "0", miliSeconds, 21, 0, "sentMsg", 0, 0,
                    "", uuid);

            if (Constant.msgKeyMap.containsKey("EtherPrivate" + toKey)) {
                Integer key = Constant.msgKeyMap.get("EtherPrivate" + toKey.trim());
                WorkspaceMsg msgObj = Constant.workspaceMsgMap.get(key);
                msgObj.setMessage(context.getString(R.string.sentSticker));
                msgObj.setDateTime(miliSeconds);
                msgObj.setMessageType(21);
                msgObj.setMessageRead(0);
                msgObj.setAck("0");
                msgObj.setDeleteChat(0);
                msgObj.setMsgCast("sentMsg");
                msgObj.setMsgCount(0);
                msgObj.setMsgStatus(0);
                msgObj.setSenderName("");
                msgObj.setMsgUUID(uuid);
            }

            //insert message details for private chat in database
            db.insertprivatemsgtable_data(uuid, 0L, context.getString(R.string.sentSticker), "sentMsg", "stickerMsg",
                    toKey, sharedpreferences.getString("uid", ""), 0, "", miliSeconds, fileId,
                    "", "", "", "", "",
                    "", "", "", "", "", 0, "", "", "", "", uuid, "", "");

            JSONObject json = new JSONObject();
            try {
                json.put("type", "sticker");
                json.put("uid", toKey);
                json.put("localId", uuid);
                json.put("msg", msgJson);
                json.put("reqAck", false);
                json.put("channels", channelsJson);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
            // A failure here is only logged. The sticker already exists in the private message and
            // workspace tables without a queued send.
            try {
                db.insertgroupmsgQueuetable_data(uuid, 0L, json.toString(), "sentMsg", "stickerMsg",
                        Constant.getTempId(), sharedpreferences.getString("uid", ""), miliSeconds, 0, 0, 0, "", "", "", "", "",
                        "", miliSeconds, "", "", "", "", "EtherPrivate", 0);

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
