package utils;

import DataBase.DBHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Patterns;

import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.R;

import extra.ChatDetails;
import extra.FileUpload;
import extra.WorkspaceMsg;

import java.io.File;
import java.net.URLDecoder;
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

/**
 * Static helpers that send a forwarded text or a shared video into a private or group chat. They
 * write the database rows and keep the in-memory workspace list (Constant.msgKeyMap and
 * Constant.workspaceMsgMap) in step with the workspace table.
 */
public class MethodClass {

    /**
     * Keyed by source file path. Each entry lists one map per target chat (chatId, isGroup, uuid),
     * so a file shared to several chats keeps track of every message created from it.
     */
    public static final ConcurrentHashMap<String, ArrayList<Map<String, String>>> shareMap = new ConcurrentHashMap<>();

    /**
     * Classifies txt as handleLinkMsg, linkMsg, emojiMsg or textMsg, in that priority. It then
     * writes the workspace row, the message row and a queue row for the group or private chat. txt
     * must be non-null, because contains() is called on it first.
     */
    public static void sendforwardMsg(String txt, DBHelper dbHelper, String id, SharedPreferences pref, boolean isgroup, Context context) {

        long dateTime = new DateTime().getMillis();
        ArrayList<String> memberPhNmbrList = new ArrayList<>();

        boolean url = false;

        String message_type = "textMsg";
        // A handle share only counts if the decoded text has a non-empty part after its last '='.
        // For example "...?u=abc" gives "abc" and becomes handleLinkMsg, while "...?u=" falls
        // through to the URL scan below.
        if (txt.contains(Constant.handleUrlShare)) {
            url = true;
            String decodedUrl = "";
            try {
                // If decoding throws, decodedUrl stays "" and has no '=', so url is reset to
                // false.
                decodedUrl = URLDecoder.decode(txt, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (decodedUrl.contains("=")) {
                String userJid = decodedUrl.substring(decodedUrl.lastIndexOf("=") + 1);
                if ((userJid != null && !userJid.isEmpty())) {
                    message_type = "handleLinkMsg";
                } else {
                    url = false;
                }
            } else {
                url = false;
            }
        }
        // The word scan runs only when the text was not already accepted as a handle link.
        if (!url) {
            // any space-separated word that is a web URL marks the message as a link
            for (String word : txt.split(" ")) {
                if (Patterns.WEB_URL.matcher(word).matches()) {
                    message_type = "linkMsg";
                    url = true;
                    break;
                }
            }
        }

        // Emoji detection runs only when no link was found, so a link with emoji is still a link
        // message.
        if (!url) {
            if (ChatScreenActivity.containsEmoji(txt)) {
                message_type = "emojiMsg";
            }
        }


        JSONArray memberlist = new JSONArray(memberPhNmbrList);
        // This one UUID is the message id, localId and localUUID everywhere below. It ties the
        // workspace, ack, message and queue rows to the outgoing JSON.
        String uuidGrp = UUID.randomUUID().toString();
        if (isgroup) {

            int memberdpcount = dbHelper.getMembersCountByGIDandSTATUS(id, "EtherGrpMember");
            StringBuilder jidlist = dbHelper.getUidOfAllMember(id, "EtherGrpMember", pref);
            // The message type 7 passed here is repeated on the in-memory entry below, so the list
            // matches the table.
            dbHelper.updateWorkspaceMsgTable(id, "EtherGrp", txt, "0", dateTime, 7, 0, "sentMsg", 0, 0, "", uuidGrp);
            // The in-memory entry is only updated when one already exists for "EtherGrp" + id.
            if (Constant.msgKeyMap.containsKey("EtherGrp" + id)) {
                Integer pos = Constant.msgKeyMap.get("EtherGrp".trim() + id.trim());
                WorkspaceMsg workSpaceMsg = Constant.workspaceMsgMap.get(pos);
                workSpaceMsg.setMessage(txt);
                workSpaceMsg.setDateTime(dateTime);
                workSpaceMsg.setMessageType(7);
                workSpaceMsg.setMessageRead(0);
                workSpaceMsg.setAck("0");
                workSpaceMsg.setDeleteChat(0);
                workSpaceMsg.setMsgCast("sentMsg");
                workSpaceMsg.setMsgCount(0);
                workSpaceMsg.setMsgStatus(0);
                workSpaceMsg.setSenderName("");
                workSpaceMsg.setMsgUUID(uuidGrp);
            }
            String msgType = message_type;
            long timeStampGrp = System.currentTimeMillis();
            // The ack row is seeded with the full member uid list.
            dbHelper.insertGrpAckTable(id, 0, "", uuidGrp, "", jidlist.toString().trim(), "", jidlist.toString(), "");
            // The "5" here matches the "interval" of 5 in the JSON payload.
            dbHelper.insertgroupmsgtable_data(uuidGrp, 0, txt, "sentMsg", msgType, id, pref.getString("uid", ""), dateTime, 0, 0, 0, String.valueOf(0.0), String.valueOf(0.0), "", "", "", "", "", "", "", String.valueOf(5), 0, 0, memberdpcount, "", "", "", "", "", "", uuidGrp, "");

            JSONObject json = new JSONObject();
            JSONObject msgDataObj = new JSONObject();
            try {
                msgDataObj.put("message", txt);
                msgDataObj.put("localUUID", uuidGrp);

                // The group payload addresses the chat with "gid", and the private one uses "uid".
                json.put("type", "message");
                json.put("gid", id);
                json.put("localId", uuidGrp);
                json.put("msg", msgDataObj);
                json.put("reqAck", false);
                json.put("interval", 5);
                json.put("channels", memberlist);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            try {
                dbHelper.insertgroupmsgQueuetable_data(uuidGrp, 0, json.toString(), "sentMsg", "textMsg", id, pref.getString("uid", ""), dateTime, 0, 0, 0, String.valueOf(0.0), String.valueOf(0.0), "", "", "", "", timeStampGrp, "", "", "", String.valueOf(5), "EtherGrp", 0);
                // The resend task starts only when the "queueValue" preference is at least 1. With
                // the default of 0, no task is started from here.
                int queueSize = pref.getInt("queueValue", 0);
                if (queueSize >= 1) {
                    services.EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }

            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        } else {
            long timeStampGrp = System.currentTimeMillis();
            dbHelper.updateWorkspaceMsgTable(id, "EtherPrivate", txt, "0", dateTime, 7, 0, "sentMsg", 0, 0, "", uuidGrp);
            if (Constant.msgKeyMap.containsKey("EtherPrivate" + id)) {
                Integer pos = Constant.msgKeyMap.get("EtherPrivate".trim() + id.trim());
                WorkspaceMsg workSpaceMsg = Constant.workspaceMsgMap.get(pos);
                workSpaceMsg.setMessage(txt);
                workSpaceMsg.setDateTime(dateTime);
                workSpaceMsg.setMessageType(7);
                workSpaceMsg.setMessageRead(0);
                workSpaceMsg.setAck("0");
                workSpaceMsg.setDeleteChat(0);
                workSpaceMsg.setMsgCast("sentMsg");
                workSpaceMsg.setMsgCount(0);
                workSpaceMsg.setMsgStatus(0);
                workSpaceMsg.setSenderName("");
                workSpaceMsg.setMsgUUID(uuidGrp);
            }
            dbHelper.insertprivatemsgtable_data(uuidGrp, 0, txt, "sentMsg", message_type, id, pref.getString("uid", ""), 0, "", dateTime, 0, String.valueOf(0.0), String.valueOf(0.0), "", "", "", "", "", "", "", String.valueOf(5), 0, "", "", "", "", uuidGrp, "", "");


            JSONObject json = new JSONObject();
            JSONObject msgDataObj = new JSONObject();
            try {
                msgDataObj.put("message", txt);
                msgDataObj.put("localUUID", uuidGrp);

                json.put("type", "message");
                json.put("uid", id);
                json.put("localId", uuidGrp);
                json.put("msg", msgDataObj);
                json.put("reqAck", false);
                json.put("interval", 5);
                json.put("channels", memberlist);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            try {
                dbHelper.insertgroupmsgQueuetable_data(uuidGrp, 0, json.toString(), "sentMsg", "textMsg", id, pref.getString("uid", ""), dateTime, 0, 0, 0, String.valueOf(0.0), String.valueOf(0.0), "", "", "", "", timeStampGrp, "", "", "", String.valueOf(5), "EtherPrivate", 0);
                int queueSize = pref.getInt("queueValue", 0);
                if (queueSize >= 1) {
                    services.EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }

            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares a video file. If the path does not exist, nothing is written. Every exception is
     * caught and logged, so a failure part way leaves earlier writes in place. An earlier upload
     * with the same MD5 is reused when found; otherwise new rows are inserted.
     */
    public static void uploadVideo(Bitmap thumbBmp, String path, String id, String grpMembers, boolean isgroup, Context context, int width, int height) {
        try {
            SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
            DBHelper dbHelper = DBHelper.getInstance(ApplicationLoader.getContext());
            int id2;
            long dateTime;
            String msgId = UUID.randomUUID().toString();
            File file;
            dateTime = new DateTime().getMillis();
            long size = 0;
            file = new File(path);
            if (file.exists()) {
                // The read and increment of "fileTableId" happen under fileIdLock, so two
                // concurrent uploads never take the same id. The counter advances even when an
                // existing upload is reused and id2 goes unused.
                synchronized (services.EtherReceiveMsgServiceClass.fileIdLock) {
                    id2 = pref.getInt("fileTableId", 0);
                    ApplicationLoader.editSharedInt("fileTableId", id2 + 1);
                }
                size = new File(path).length();
                String md = CompressedCode.fileToMD5(path);
                ChatDetails chatDetailsObj = null;
                Cursor cursor = dbHelper.getUploadByMdCode(md);
                // Matches by file MD5 first, then by temp MD5. The first cursor is closed before
                // it is replaced. Whichever cursor remains is closed in both branches below.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    cursor = dbHelper.getUploadByTempMd(md);
                }

                // The target is registered under the path before branching, so both the reuse path
                // and the new-upload path see it.
                if (MethodClass.shareMap.containsKey(path)) {
                    ArrayList<Map<String, String>> list = MethodClass.shareMap.get(path);
                    Map<String, String> map = new HashMap<>();
                    map.put("chatId", id);
                    map.put("isGroup", isgroup ? "true" : "false");
                    map.put("uuid", msgId);
                    list.add(map);
                } else {
                    ArrayList<Map<String, String>> list = new ArrayList<>();
                    Map<String, String> map = new HashMap<>();
                    map.put("chatId", id);
                    map.put("isGroup", isgroup ? "true" : "false");
                    map.put("uuid", msgId);
                    list.add(map);
                    MethodClass.shareMap.put(path, list);
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String key = cursor.getString(cursor.getColumnIndex("file_key"));
                    int fileTableId = cursor.getInt(cursor.getColumnIndex("id"));
                    String md_code = cursor.getString(cursor.getColumnIndex("file_md"));
                    String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                    String name = cursor.getString(cursor.getColumnIndex("file_name"));
                    String fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
                    String ext = cursor.getString(cursor.getColumnIndex("file_extension"));
                    String avater = cursor.getString(cursor.getColumnIndex("file_avatar"));
                    String avaterOwn = cursor.getString(cursor.getColumnIndex("fileOwn_avatar"));
                    String expire = cursor.getString(cursor.getColumnIndex("expires_in"));
                    String file_temp_md = cursor.getString(cursor.getColumnIndex("temp_md"));
                    int fileStart = cursor.getInt(cursor.getColumnIndex("fileStart"));
                    cursor.close();
                    String uid = pref.getString("uid", "");

                    if (isgroup) {

                        dbHelper.updateWorkspaceMsgTable(id, "EtherGrp", context.getString(R.string.sentVideo), "0", dateTime, 14, 0, "sentMsg", 0, 0, "", msgId);

                        int memberdpcount = dbHelper.getMembersCountByGIDandSTATUS(id, "EtherGrpMember");

                        String jidlist;
                        // When grpMembers is given, it replaces the stored member list and
                        // memberdpcount is set to 2 instead of the DB count.
                        if (grpMembers != null && !grpMembers.isEmpty()) {
                            jidlist = grpMembers;
                            memberdpcount = 2;
                        } else {
                            StringBuilder jidlistAck = dbHelper.getUidOfAllMember(id, "EtherGrpMember", pref);
                            jidlist = jidlistAck.toString().trim();
                        }

                        dbHelper.insertGrpAckTable(id, 0, "", msgId, "", jidlist, "", jidlist, "");
                        dbHelper.insertgroupmsgtable_data(msgId, 0, context.getString(R.string.sentVideo), "sentMsg", "videoMsg", id, uid, dateTime, 0, 0, fileTableId, "", "", "", "", "", "", "", "", "", "", 0, 0, memberdpcount, grpMembers, "", "", "", "", "", msgId, "");

                        Integer pos = Constant.msgKeyMap.get("EtherGrp".trim() + id.trim());
                        WorkspaceMsg workSpaceMsg = Constant.workspaceMsgMap.get(pos);
                        workSpaceMsg.setMessage(context.getString(R.string.sentVideo));
                        workSpaceMsg.setDateTime(dateTime);
                        workSpaceMsg.setMessageType(14);
                        workSpaceMsg.setMessageRead(0);
                        workSpaceMsg.setAck("0");
                        workSpaceMsg.setMsgCast("sentMsg");
                        workSpaceMsg.setMsgCount(0);
                        workSpaceMsg.setDeleteChat(0);
                        workSpaceMsg.setMsgStatus(0);
                        workSpaceMsg.setSenderName("");
                        workSpaceMsg.setMsgUUID(msgId);
                        String type = "videoMsg";
                        ChatScreenActivity.updateChatMap(msgId, context.getString(R.string.sentVideo), dateTime, uid, "", "", null, 0, 0, 0, type, 0, "sentMsg", "", "", "", "", "", "", fileTableId, md_code, filePath, key, name, fileSize, ext, avater, "", null, "", fileStart, avaterOwn, file_temp_md, expire, 0, memberdpcount, grpMembers, "", "", "", "", msgId);
                        // If this chat matches Constant.getTempId(), the message goes straight
                        // into the chat map. Otherwise a detached ChatDetails is built instead.
                        if (id.compareTo(Constant.getTempId()) == 0) {
                            ChatScreenActivity.updateChatMap(msgId, "", dateTime, uid, "", "", null, 0, 0, 0, type, 0, "sentMsg", "", "", "", "", "", "", fileTableId, md_code, filePath, key, name, fileSize, ext, avater, "", null, "", fileStart, avaterOwn, file_temp_md, expire, 0, memberdpcount, grpMembers, "", "", "", "", msgId);
                        } else {
                            chatDetailsObj = getChatDetailsObj(msgId, "", dateTime, uid, "", "", null, 0, 0, 0, type, 0, "sentMsg", "", "", "", "", "", "", fileTableId, md_code, filePath, key, name, fileSize, ext, avater, "", null, "", fileStart, avaterOwn, file_temp_md, expire, 0, memberdpcount, grpMembers, "", "", "", "", msgId);
                        }
                    } else {
                        dbHelper.updateWorkspaceMsgTable(id, "EtherPrivate", context.getString(R.string.sentVideo), "0", dateTime, 14, 0, "sentMsg", 0, 0, "", msgId);
                        dbHelper.insertprivatemsgtable_data(msgId, 0, context.getString(R.string.sentVideo), "sentMsg", "videoMsg", id, uid, 0, "", dateTime, fileTableId, "", "", "", "", "", "", "", "", "", "", 0, "", "", "", "", msgId, "", "");
                        Integer pos = Constant.msgKeyMap.get("EtherPrivate".trim() + id.trim());
                        WorkspaceMsg workSpaceMsg = Constant.workspaceMsgMap.get(pos);
                        workSpaceMsg.setMessage(context.getString(R.string.sentVideo));
                        workSpaceMsg.setDateTime(dateTime);
                        workSpaceMsg.setMessageType(14);
                        workSpaceMsg.setMessageRead(0);
                        workSpaceMsg.setAck("0");
                        workSpaceMsg.setMsgCast("sentMsg");
                        workSpaceMsg.setMsgCount(0);
                        workSpaceMsg.setDeleteChat(0);
                        workSpaceMsg.setMsgStatus(0);
                        workSpaceMsg.setSenderName("");
                        workSpaceMsg.setMsgUUID(msgId);
                        String type = "videoMsg";
                        if (id.compareTo(Constant.getTempId()) == 0) {
                            ChatScreenActivity.updateChatMap(msgId, "", dateTime, uid, "", "", null, 0, 0, 0, type, 0, "sentMsg", "", "", "", "", "", "", fileTableId, md_code, filePath, key, name, fileSize, ext, avater, "", null, "", fileStart, avaterOwn, file_temp_md, expire, 0, 0, "", "", "", "", "", msgId);
                        } else {
                            chatDetailsObj = getChatDetailsObj(msgId, "", dateTime, uid, "", "", null, 0, 0, 0, type, 0, "sentMsg", "", "", "", "", "", "", fileTableId, md_code, filePath, key, name, fileSize, ext, avater, "", null, "", fileStart, avaterOwn, file_temp_md, expire, 0, 0, "", "", "", "", "", msgId);
                        }

                    }

                    // The stored key is resent only if the upload had started (fileStart == 1) and
                    // expires_in, read as milliseconds, is still later than now. A null or
                    // non-numeric expire throws and ends the method in the outer catch.
                    if (fileStart == 1 && (Double.parseDouble(expire) > System.currentTimeMillis())) {

                        String filename = name + "." + ext;
                        if (isgroup) {
                            ApplicationLoader.sendShareWithKey(context, key, "video", "EtherGrp", id, msgId, filename, fileSize, md_code, avater, expire, "", grpMembers, "", "", "", "");
                        } else {
                            ApplicationLoader.sendShareWithKey(context, key, "video", "EtherPrivate", id, msgId, filename, fileSize, md_code, avater, expire, "", "", "", "", "", "");
                        }
                    } else {
                        // Otherwise fileStart is reset to 0 for every row with this MD5. Only the
                        // first ChatDetails seen for a path is kept in sharedMsgMultipleChat.
                        // Later chats sharing that path are reached through shareMap.
                        String md_code2 = md_code;
                        dbHelper.updateFileStartByFileMd(md_code2, 0);
                        if (Constant.mapChat.containsKey(msgId)) {
                            chatDetailsObj = Constant.mapChat.get(msgId);
                            chatDetailsObj.setFileStart(0);
                        }
                        if (!Constant.pathSet.contains(path)) {
                            Constant.pathSet.add(path);
                            if (!Constant.sharedMsgMultipleChat.containsKey(path)) {
                                Constant.sharedMsgMultipleChat.put(path, chatDetailsObj);
                            }
                        }
                    }

                } else {
                    cursor.close();
                    String srcfilepath = file.getAbsolutePath();
                    // Name is taken after the last '/' and extension after the last '.'. For
                    // example "/a/clip.mp4" gives "clip.mp4" and then "mp4". A name with no dot
                    // becomes its own extension.
                    String srcfilename = srcfilepath.substring(srcfilepath.lastIndexOf("/") + 1);
                    String destfilename = CompressedCode.getFileName("VID");
                    String ext = srcfilename.substring(srcfilename.lastIndexOf(".") + 1, srcfilename.length());
                    String destpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/File/Sent";
                    File f = new File(destpath);
                    if (!f.exists()) {
                        f.mkdirs();
                    }


                    try {
                        ChatDetails chatDetails = null;

                        // This is the only use of id2, the file table id reserved at the top.
                        chatDetails = insertData(context, isgroup, thumbBmp, pref, dbHelper, destpath, destfilename, ext, id2, md, size, dateTime, msgId, id, path, grpMembers);

                        FileUpload upload = new FileUpload();
                        upload.setUuid(msgId);
                        // The FileUpload is registered under the same UUID as the message rows.
                        Constant.fileMap.put(msgId, upload);
                        if (Constant.mapChat.containsKey(msgId)) {
                            chatDetails = Constant.mapChat.get(msgId);
                            chatDetails.setFileStart(0);
                        }
                        if (!Constant.pathSet.contains(path)) {
                            Constant.pathSet.add(path);
                            if (!Constant.sharedMsgMultipleChat.containsKey(path)) {
                                Constant.sharedMsgMultipleChat.put(path, chatDetails);
                            }
                        }
                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }
                }
            }


        } catch (Exception e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
    }

    /**
     * Points the private-chat workspace entry for id at workspaceId. There are three cases. If an
     * "EtherPrivate" entry exists, it is updated in place. If neither that entry nor a type+msgId
     * entry exists, a "chatInvite" entry is promoted, or a new entry is created. If only a
     * type+msgId entry exists, it is re-keyed. msgKeyMap maps string keys to slots in
     * workspaceMsgMap, and both maps must change together.
     */
    private static void upsertWorkspaceMapForPrivate(Context context, String id, long currentTimeMillis, int msgId, String type, int workspaceId, String fileTableId, String msgText, int msgType) {
        if (Constant.msgKeyMap.containsKey("EtherPrivate" + id.trim())) {
            Integer pos = Constant.msgKeyMap.get(("EtherPrivate" + id.trim()));
            WorkspaceMsg workSpaceMsg = Constant.workspaceMsgMap.get(pos);
            workSpaceMsg.setMessage(msgText);
            workSpaceMsg.setTypeId(id);
            workSpaceMsg.setDateTime(currentTimeMillis);
            workSpaceMsg.setChatModeType(type);
            workSpaceMsg.setChatMode(String.valueOf(msgId));
            workSpaceMsg.setIsActive(1);
            workSpaceMsg.setMessageType(msgType);
            workSpaceMsg.setIsDecline(0);
            workSpaceMsg.setMsgStatus(0);
            workSpaceMsg.setSenderName("");
            workSpaceMsg.setMsgCast("");
            // The early return only skips removing the type+msgId key; every field has already
            // been set.
            if (!Constant.msgKeyMap.containsKey((type + String.valueOf(msgId)))) {
                return;
            }
            Constant.msgKeyMap.remove((type + String.valueOf(msgId)));
        } else if (!Constant.msgKeyMap.containsKey((type + String.valueOf(msgId)))) {
            if (Constant.msgKeyMap.containsKey("chatInvite".trim() + id.trim())) {
                WorkspaceMsg workSpaceMsg;
                Integer pos = Constant.msgKeyMap.get("chatInvite" + id.trim());
                workSpaceMsg = Constant.workspaceMsgMap.get(pos);
                workSpaceMsg.setMessage(msgText);
                workSpaceMsg.setTypeId(id.trim());
                workSpaceMsg.setType("EtherPrivate");
                workSpaceMsg.setDateTime(currentTimeMillis);
                workSpaceMsg.setChatModeType(type);
                workSpaceMsg.setChatMode(String.valueOf(msgId));
                workSpaceMsg.setIsActive(1);
                workSpaceMsg.setMessageType(msgType);
                workSpaceMsg.setIsDecline(0);
                workSpaceMsg.setMsgStatus(0);
                workSpaceMsg.setSenderName("");
                workSpaceMsg.setMsgCast("");
                // The entry moves from the invite slot to workspaceId. The old slot is removed
                // before the put, so if pos equals workspaceId the entry survives.
                Constant.msgKeyMap.put("EtherPrivate" + id.trim(), workspaceId);
                Constant.workspaceMsgMap.remove(pos);
                Constant.workspaceMsgMap.put(workspaceId, workSpaceMsg);
                // The invite key is dropped last, so the id is never left without a key pointing
                // at its entry.
                Constant.msgKeyMap.remove("chatInvite" + id.trim());
            } else {
                WorkspaceMsg workSpaceMsg = getWorkSpaceMsg
                        (workspaceId, "EtherPrivate", id, msgText, "0",
                                currentTimeMillis, String.valueOf(msgId), type, 1,
                                0, fileTableId, msgType, 0, "", 0, 0, "", "");
                Constant.msgKeyMap.put("EtherPrivate" + id.trim(), workspaceId);
                Constant.workspaceMsgMap.put(workspaceId, workSpaceMsg);
            }
        } else {
            Integer pos = Constant.msgKeyMap.get((type + String.valueOf(msgId)));
            WorkspaceMsg workSpaceMsg = Constant.workspaceMsgMap.get(pos);
            workSpaceMsg.setMessage(msgText);
            workSpaceMsg.setTypeId(id);
            workSpaceMsg.setType("EtherPrivate");
            workSpaceMsg.setDateTime(currentTimeMillis);
            workSpaceMsg.setChatModeType(type);
            workSpaceMsg.setChatMode(String.valueOf(msgId));
            workSpaceMsg.setIsActive(1);
            workSpaceMsg.setMessageType(msgType);
            workSpaceMsg.setIsDecline(0);
            workSpaceMsg.setMsgStatus(0);
            workSpaceMsg.setSenderName("");
            workSpaceMsg.setMsgCast("");
            // Same move as the invite case: re-key under "EtherPrivate", remove the old slot
            // before putting the new one, then drop the type+msgId key.
            Constant.msgKeyMap.put("EtherPrivate" + id.trim(), workspaceId);
            Constant.workspaceMsgMap.remove(pos);
            Constant.workspaceMsgMap.put(workspaceId, workSpaceMsg);
            Constant.msgKeyMap.remove(type + String.valueOf(msgId));
        }
    }
}
