package utils;

import DataBase.DBHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.R;

import contact.ContactsLoaderDB;
import contact.Phone;
import contact.Photo;
import contact.UidDataClass;
import contact.UserDetails;

import enums.ContactColor;

import extra.ChatDetails;
import extra.WorkspaceMsg;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

public class MethodClass {
    /**
     * Records an outgoing video in the upload table, the workspace summary and the group or
     * private message table. For any chat but the one with Constant.getTempId() it returns a
     * ChatDetails; for that one it updates ChatScreenActivity's chat map instead and returns null.
     */
    private static ChatDetails insertData(Context context, boolean isGroup, Bitmap thumbBitmap, SharedPreferences sharedPreferences, DBHelper dbHelper,
                                          String videoFilePath, String videoFileName, String videoFileExtn, int uploadTableId,
                                          String caption, long videoSize, long timeAtSending, String msgUUID, String userId,
                                          String fileNameWithDirectory, String clientList) {
        // Stays empty when no bitmap is given, and this same value fills both thumbnail columns of
        // the upload row.
        String thumbnail = "";
        if (thumbBitmap != null) {
            // The stored thumbnail is scaled within 300 x 300 before encoding, while the unscaled
            // bitmap is what gets saved to disk under videoFileName.
            Bitmap scaledBitmap = CompressedCode.getScaledBitmap(thumbBitmap, 300, 300);
            thumbnail = CompressedCode.bitmapToString(scaledBitmap, 60);
            CompressedCode.saveChatVideoBitmap(videoFileName, thumbBitmap, 70);
        }
        ChatDetails details = null;
        String uid = sharedPreferences.getString("uid", "");
        // 17 is the workspace message type written for a video; sendAddress writes 18 for an
        // address.
        Integer messageType = 17, notGroupMem;
        String users;
        if (isGroup) {
            // Only parsed at the else branch below, when no client list is given.
            String messgeCntStr = "" + dbHelper.getMembersCountByGIDandSTATUS(userId, "EtherGrpMember");
            String filePath = videoFilePath + "/" + videoFileName + "." + videoFileExtn;

            // The caller passes the last used upload id, so a value of 41 makes this row 42. The
            // same id is written into the message row so the two stay linked.
            int imgId = uploadTableId + 1;
            dbHelper.insertUploadFile(imgId, "", filePath, "", videoFileName, String.valueOf(videoSize), videoFileExtn, thumbnail,
                    fileNameWithDirectory, "EtherGrp", userId, "video", 0, fileNameWithDirectory, thumbnail, caption, "");
            dbHelper.updateWorkspaceMsgTable(userId, "EtherGrp", context.getResources().getString(R.string.sentVideo), "0",
                    timeAtSending, messageType, 0, "sentMsg", 0, 0, "", msgUUID);

            // The cache key is the chat prefix plus the trimmed id, so "EtherGrp" and " g7 " give
            // "EtherGrpg7". The cached summary is patched only when present, which keeps the chat
            // list in step with the row just written.
            if (Constant.msgKeyMap.containsKey("EtherGrp" + userId.trim())) {
                Integer inte = Constant.msgKeyMap.get("EtherGrp".trim() + userId.trim());
                WorkspaceMsg temp = Constant.workspaceMsgMap.get(inte);
                temp.setMessage(context.getResources().getString(R.string.sentVideo));
                temp.setDateTime(timeAtSending);
                temp.setMessageType(messageType);
                temp.setMessageRead(0);
                temp.setAck("0");
                temp.setMsgCast("sentMsg");
                temp.setMsgCount(0);
                temp.setDeleteChat(0);
                temp.setMsgStatus(0);
                temp.setSenderName("");
                temp.setMsgUUID(msgUUID);
            }
            // With an explicit client list, the member count is fixed at 2 and only those uids are
            // recorded. Otherwise every member's uid and the full member count are used.
            if (clientList != null && !clientList.isEmpty()) {
                notGroupMem = 2;
                users = clientList;
            } else {
                notGroupMem = Integer.parseInt(messgeCntStr);
                users = dbHelper.getUidOfAllMember(userId, "EtherGrpMember", sharedPreferences).toString().trim();
            }
            dbHelper.insertGrpAckTable(userId, 0, "", msgUUID, "", users, "", users, "");
            dbHelper.insertgroupmsgtable_data(msgUUID, 0, context.getResources().getString(R.string.sentVideo), "sentMsg", "videoMsg", userId, uid, timeAtSending,
                    0, 0, imgId, "", "", "", "", "", "", "", "", "", "", 0, 0, notGroupMem, clientList, "", "","","","",msgUUID,"");
            // compareTo is nonzero only when userId differs from the temp id.
            if (userId.compareTo(Constant.getTempId()) != 0) {
                return getChatDetailsObj(msgUUID, "", timeAtSending, uid, "", "", null, 0, 0, 0, "videoMsg", 0, "sentMsg", "",
                        "", "", "", "", "",
                        imgId, "", filePath, "", videoFileName, String.valueOf(videoSize), videoFileExtn, thumbnail, fileNameWithDirectory, thumbBitmap, filePath, 0, thumbnail, caption, "",
                        0, notGroupMem, clientList, "", "", "",  "", msgUUID);
            }
            ChatScreenActivity.updateChatMap(msgUUID, "", timeAtSending, uid, "", "", null, 0, 0, 0, "videoMsg", 0, "sentMsg", "",
                    "", "", "", "", "",
                    imgId, "", filePath, "", videoFileName, String.valueOf(videoSize), videoFileExtn, thumbnail, fileNameWithDirectory, thumbBitmap, filePath, 0, thumbnail, caption, "",
                    0, notGroupMem, clientList, "", "", "",  "", msgUUID);
        } else {
            String filePath = videoFilePath + "/" + videoFileName + "." + videoFileExtn;

            int imgId = uploadTableId + 1;
            dbHelper.insertUploadFile(imgId, "", filePath, "", videoFileName, String.valueOf(videoSize), videoFileExtn, thumbnail,
                    fileNameWithDirectory, "EtherPrivate", userId, "video", 0, fileNameWithDirectory, thumbnail, caption, "");
            dbHelper.updateWorkspaceMsgTable(userId, "EtherPrivate", context.getResources().getString(R.string.sentVideo), "0",
                    timeAtSending, messageType, 0, "sentMsg", 0, 0, "", msgUUID);

            if (Constant.msgKeyMap.containsKey("EtherPrivate" + userId.trim())) {
                Integer inte = Constant.msgKeyMap.get("EtherPrivate".trim() + userId.trim());
                WorkspaceMsg temp = Constant.workspaceMsgMap.get(inte);
                temp.setMessage(context.getResources().getString(R.string.sentVideo));
                temp.setDateTime(timeAtSending);
                temp.setMessageType(messageType);
                temp.setMessageRead(0);
                temp.setAck("0");
                temp.setMsgCast("sentMsg");
                temp.setMsgCount(0);
                temp.setDeleteChat(0);
                temp.setMsgStatus(0);
                temp.setSenderName("");
                temp.setMsgUUID(msgUUID);
            }

            dbHelper.insertprivatemsgtable_data(msgUUID, 0, context.getResources().getString(R.string.sentVideo), "sentMsg", "videoMsg", userId, uid, 0, "",
                    timeAtSending, imgId, "", "", "", "", "", "", "", "", "", "",  0, "", "", "", "", msgUUID, "", "");
            if (userId.compareTo(Constant.getTempId()) != 0) {
                return getChatDetailsObj(msgUUID, "", timeAtSending, uid, "", "", null, 0, 0, 0, "videoMsg", 0, "sentMsg", "",
                        "", "", "", "", "",
                        imgId, "", filePath, "", videoFileName, String.valueOf(videoSize), videoFileExtn, thumbnail, fileNameWithDirectory, thumbBitmap, filePath, 0, thumbnail, caption, "",
                        0, 0, "", "", "", "", "", msgUUID);
            }
            ChatScreenActivity.updateChatMap(msgUUID, "", timeAtSending, uid, "", "", null, 0, 0, 0, "videoMsg", 0, "sentMsg", "",
                    "", "", "", "", "",
                    imgId, "", filePath, "", videoFileName, String.valueOf(videoSize), videoFileExtn, thumbnail, fileNameWithDirectory, thumbBitmap, filePath, 0, thumbnail, caption, "",
                    0, 0, "", "", "", "", "", msgUUID);
        }
        // details is never assigned, so reaching this line returns null.
        return details;
    }

    /**
     * Issues a GET with 120 second timeouts, sending appId and uid from preferences, or "" when
     * they are absent. It returns parsed JSON only for HTTP 200 with a readable JSON body. It
     * returns null on a network error, on any other status, or on a parse failure.
     */
    private static JSONObject makeHttpRequest(String url, SharedPreferences sharedPreferences) {
        new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("appId", sharedPreferences.getString("appId", ""))
                .addHeader("uid", sharedPreferences.getString("uid", ""))
                .addHeader("Accept-Encoding", " compress, gzip")
                .get()
                .build();
        JSONObject jsonObject = null;
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response != null) {
            if (response.code() == 200) {
                try {
                    InputStream inputStream = null;
                    // Because Accept-Encoding is set by hand, OkHttp leaves the body compressed,
                    // so it is unzipped here only when the server labels it gzip.
                    String encoding = response.header("Content-Encoding");
                    if (encoding != null && encoding.equals("gzip")) {
                        inputStream = new GZIPInputStream(response.body().byteStream());
                    } else {
                        inputStream = response.body().byteStream();
                    }
                    String string = CompressedCode.convertInputStreamToString(inputStream);
                    if (string == null)
                        return null;
                    jsonObject = new JSONObject(string);
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            }
        }
        // Closing releases the connection and runs whether or not the status was 200.
        if (response != null) {
            response.close();
        }
        return jsonObject;
    }

    /**
     * Adds a contact built from server data to the database and to the ContactsLoaderDB maps. The
     * stored counters serve as ids, and the method returns the phone id it used.
     */
    private static int phoneUpdate(String firstName, String lastName, String mobileStr, String uidStr, String imgURL,
                                   String serverId, DBHelper dbRef, Context context, String emailId) {

        SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // Both counters hold the next free id and are bumped right after their insert. With
        // contactCount 12 and phoneCount 30, user 12 gets phone 30 and the stored values become 13
        // and 31.
        int phoneCnt = sharedPreferences.getInt("phoneCount", 0);
        int contactCnt = sharedPreferences.getInt("contactCount", 0);

        Random rand = new Random();
        if (lastName == null)
            lastName = "";

        // Yields 1 to 7, so the first ContactColor is never picked and the enum needs at least 8
        // values. The one draw is used for both the database row and the cached user so their
        // colours match.
        int random = rand.nextInt(7) + 1;

        dbRef.insertuser_detailstable_data(contactCnt, firstName, lastName, "", "", ContactColor.values()[random].toString());

        ApplicationLoader.editSharedInt("contactCount", contactCnt + 1);

        dbRef.insertPhoneTable(phoneCnt, contactCnt, mobileStr, "Mobile", uidStr, serverId, 0, firstName, lastName, emailId);

        ApplicationLoader.editSharedInt("phoneCount", phoneCnt + 1);

        UserDetails tempUser = new UserDetails();
        tempUser.setId(contactCnt);
        tempUser.setFirstName(firstName);
        tempUser.setLastName(lastName);
        tempUser.setColorCode(ContactColor.values()[random].toString());
        tempUser.phones.add(String.valueOf(phoneCnt));

        ContactsLoaderDB.userDetailsMap.put(contactCnt, tempUser);

        Phone tempPhone = new Phone();
        tempPhone.setId(String.valueOf(phoneCnt));
        tempPhone.setPhone(mobileStr);
        tempPhone.setUserId(contactCnt);
        tempPhone.setFirstName(firstName);
        tempPhone.setLastName(lastName);

        // A server id is attached, and a uid mapping made, only when the uid is non-empty.
        if (!uidStr.isEmpty())
            tempPhone.setServerId(uidStr);

        ContactsLoaderDB.phoneMap.put(String.valueOf(phoneCnt), tempPhone);

        ContactsLoaderDB.mapByPhone.put(mobileStr, tempPhone);

        if (!uidStr.isEmpty()) {
            UidDataClass data = new UidDataClass();
            data.setPhoneId(phoneCnt);
            // The photo id is the phone id as a string, which is how uidMap, phoneMap and imageMap
            // entries line up.
            data.setPhotoId(String.valueOf(phoneCnt));
            ContactsLoaderDB.uidMap.put(uidStr, data);
        }


        // A photo row and an imageMap entry exist only when both a uid and an image URL are
        // present. Otherwise a placeholder Photo flagged with imgFlag is built but not cached.
        if ((uidStr != null && !uidStr.isEmpty()) && (imgURL != null && !imgURL.isEmpty())) {
            dbRef.insertPhotoDetails(uidStr, imgURL, "");

            Photo tempPhoto = new Photo();
            tempPhoto.setId(String.valueOf(phoneCnt));
            tempPhoto.setAvatar(imgURL);
            tempPhoto.setServerUid(uidStr);

            ContactsLoaderDB.imageMap.put(uidStr, tempPhoto);
        } else {
            Photo tempPhoto = new Photo();
            tempPhoto.setId(String.valueOf(phoneCnt));
            tempPhoto.setImgFlag(true);

            // The phone was put into phoneMap above, so this lookup finds it.
            if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(phoneCnt))) {
                String phoneServerId = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneCnt)).getServerId();
                if (!phoneServerId.isEmpty() && ContactsLoaderDB.uidMap.containsKey(phoneServerId)) {
                    UidDataClass uid = ContactsLoaderDB.uidMap.get(phoneServerId);
                    uid.setPhotoId(String.valueOf(phoneCnt));
                }
            }
        }
        return phoneCnt;
    }

    /**
     * Sends a location: it saves an optional map thumbnail, writes the upload, workspace and
     * message rows, updates the open chat, queues the JSON payload and may start the resend task.
     */
    public static void sendAddress(SharedPreferences sharedPreferences, DBHelper dbHelper, String userId, boolean isGroup,
                                   String lat, String longi, String address, Context context) {
        double latitude = 0.0, longitude = 0.0;
        String fileNameWithDirectory = "";
        // Null, empty, "0" and "0.0" all leave the coordinate at 0.0, which is then treated as no
        // position. Any other non-numeric text makes Double.valueOf throw NumberFormatException.
        if (lat != null && !lat.isEmpty() && !lat.equals("0") && !lat.equals("0.0"))
            latitude = Double.valueOf(lat);
        if (longi != null && !longi.isEmpty() && !longi.equals("0") && !longi.equals("0.0"))
            longitude = Double.valueOf(longi);

        if (latitude != 0 && latitude != 0) {
            Bitmap bitmap = CompressedCode.getGoogleMapThumbnail(String.valueOf(latitude), String.valueOf(longitude));
            if (bitmap != null) {

                String fileName = CompressedCode.getFileName("LOC");
                CompressedCode.saveChatLocationSending(fileName, bitmap, 70);
                // Stays empty when no thumbnail was produced. In that case no upload row is
                // written and tableId stays 0.
                fileNameWithDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/OneMessenger/Location/Sent/" + fileName + ".nomedia";

                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }

        // One UUID serves as the message id, the queue id, localId and localUUID, tying the local
        // rows and the sent payload together.
        String uid = UUID.randomUUID().toString();
        long timeAtSending = new DateTime().getMillis();

        String timeStampToshow = "", filePath = "";
        if (isGroup) {
            Integer tableId = 0;
            if (fileNameWithDirectory != null && !fileNameWithDirectory.isEmpty()) {
                // The read, increment and write of fileTableId run under fileIdLock so that two
                // senders holding the lock cannot take the same id. A stored 41 gives this file
                // 42.
                synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
                    tableId = sharedPreferences.getInt("fileTableId", 0);
                    tableId += 1;
                    ApplicationLoader.editSharedInt("fileTableId", tableId);
                }
                dbHelper.insertUploadFile(tableId, filePath, fileNameWithDirectory, filePath, "", "", "",
                        filePath, "", "EtherGrp", userId, "address", 0,
                        "", "", "", "");
            }

            timeStampToshow = context.getResources().getString(R.string.address);

            dbHelper.updateWorkspaceMsgTable(userId, "EtherGrp", timeStampToshow, "0", timeAtSending, 18, 0,
                    "sentMsg", 0, 0, "", uid);

            if (Constant.msgKeyMap.containsKey("EtherGrp".trim() + userId.trim())) {
                Integer inte = Constant.msgKeyMap.get("EtherGrp".trim() + userId.trim());
                WorkspaceMsg temp = Constant.workspaceMsgMap.get(inte);
                temp.setMessage(timeStampToshow);
                temp.setDateTime(timeAtSending);
                temp.setMessageType(18);
                temp.setMessageRead(0);
                temp.setAck("0");
                temp.setMsgCast("sentMsg");
                temp.setMsgCount(0);
                temp.setMsgStatus(0);
                temp.setSenderName("");
                temp.setMsgUUID(uid);
            }

            // No client list is given for an address, so the member count of the open chat is used
            String clientList = "";
            Integer notGroupMem;
            String clientListStr = "", users = "", statusMsg = "";
            if (clientList != null && !clientList.isEmpty()) {
                notGroupMem = 2;
            } else {
                // countMember must parse as an integer or this throws. The uids come from
                // Constant.stringsOfUids.
                notGroupMem = Integer.parseInt(ChatScreenActivity.countMember);
                clientListStr = Constant.stringsOfUids.toString().trim();
                users = Constant.stringsOfUids.toString().trim();
            }

            dbHelper.insertGrpAckTable(userId, 0, "", uid, "", clientListStr, "", users, "");

            dbHelper.insertgroupmsgtable_data(uid, 0, statusMsg, "sentMsg", "addressMsg",

                    userId, sharedPreferences.getString("uid", ""), timeAtSending,1, 0,
                    tableId, String.valueOf(latitude), String.valueOf(longitude), address, "",
                    "", "", "", "", "",
                    "", 0, 0,
                    notGroupMem, "", "", "",
                    "",
                    "", "", uid, "");

            ChatScreenActivity.updateChatMap(uid, "", timeAtSending, sharedPreferences.getString("uid", ""), "", "", null,
                    1, 0, 0,("addressMsg"),
                    0, "sentMsg", String.valueOf(latitude), String.valueOf(longitude), address, "", "",
                    "", tableId, "", fileNameWithDirectory, "", "",
                    "", "", "", "", null, "", 0, "", "",
                    "", 0, notGroupMem, "", "", "", "",
                    "", uid);

            JSONObject messageValue = new JSONObject();
            ArrayList<String> channels = new ArrayList<>();
            // Built from an empty list, so the payload always carries an empty channels array.
            JSONArray jsarray = new JSONArray(channels);
            try {
                messageValue.put("address", address);
                // Coordinates are added only for a nonzero latitude; otherwise the payload carries
                // the address alone.
                if (latitude != 0 && latitude != 0) {
                    messageValue.put("lat", latitude);
                    messageValue.put("lng", longitude);
                }
                messageValue.put("customType", "userAddress");
                messageValue.put("localUUID", uid);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            JSONObject data = new JSONObject();
            try {
                data.put("type", "custom");
                // The group payload names its target "gid", while the private payload below uses
                // "uid".
                data.put("gid", userId);
                data.put("reqAck", false);
                data.put("interval", 5);
                data.put("localId", uid);
                data.put("channels", jsarray);
                data.put("msg", messageValue);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            try {
                // Both chat kinds go to this same queue table, and the trailing "EtherGrp" or
                // "EtherPrivate" marks which one it is.
                dbHelper.insertgroupmsgQueuetable_data(uid, 0, data.toString(), "sentMsg", "addressMsg",
                        userId, sharedPreferences.getString("uid", ""),timeAtSending,0,0,
                        0, "", "", "", "",
                        "", "", timeAtSending, "", "", "",
                        "", "EtherGrp", 0);
                // The resend task starts only when queueValue is at least 1; otherwise the queued
                // row just waits.
                if (sharedPreferences.getInt("queueValue", 0) >= 1)
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                Log.i("exception sendEvent2", e.getMessage());
            }

        } else {
            Integer tableId = 0;
            if (fileNameWithDirectory != null && !fileNameWithDirectory.isEmpty()) {
                synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
                    tableId = sharedPreferences.getInt("fileTableId", 0);
                    tableId += 1;
                    ApplicationLoader.editSharedInt("fileTableId", tableId);
                }
                dbHelper.insertUploadFile(tableId, filePath, fileNameWithDirectory, filePath, "", "", "",
                        filePath, "", "EtherPrivate", userId, "address", 0,
                        "", "", "", "");
            }

            timeStampToshow = context.getResources().getString(R.string.address);

            dbHelper.updateWorkspaceMsgTable(userId, "EtherPrivate", timeStampToshow, "0", timeAtSending, 18, 0,
                    "sentMsg", 0, 0, "", uid);

            Integer inte = Constant.msgKeyMap.get("EtherPrivate".trim() + userId.trim());
            WorkspaceMsg temp = Constant.workspaceMsgMap.get(inte);
            temp.setMessage(timeStampToshow);
            temp.setDateTime(timeAtSending);
            temp.setMessageType(18);
            temp.setMessageRead(0);
            temp.setAck("0");
            temp.setMsgCast("sentMsg");
            temp.setMsgCount(0);
            temp.setMsgStatus(0);
            temp.setSenderName("");
            temp.setMsgUUID(uid);

            dbHelper.insertprivatemsgtable_data(uid, 0, "", "sentMsg", "addressMsg",

                    userId, sharedPreferences.getString("uid", ""),1, "", timeAtSending,tableId,
                    String.valueOf(latitude), String.valueOf(longitude), address, "",
                    "", "", "", "", "",
                    "", 0, "",
                    "", "", "", "",
                    uid, "");

            ChatScreenActivity.updateChatMap(uid, "", timeAtSending, sharedPreferences.getString("uid", ""), "", "", null, 1,

                    0, 0, "addressMsg",
                    0, "sentMsg", String.valueOf(latitude), String.valueOf(longitude), address, "", "",
                    "", tableId, "", fileNameWithDirectory, "", "",
                    "", "", "", "", null, "", 0, "",
                    "", "", 0, 0, "", "", "",
                    "", "", uid);

            JSONObject messageValue = new JSONObject();
            ArrayList<String> channels = new ArrayList<>();
            JSONArray jsarray = new JSONArray(channels);
            try {

                messageValue.put("address", address);
                if (latitude != 0 && latitude != 0) {
                    messageValue.put("lat", latitude);
                    messageValue.put("lng", longitude);
                }
                messageValue.put("customType", "userAddress");
                messageValue.put("localUUID", uid);

            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            // Matches the group payload except that the target key is "uid".
            JSONObject data = new JSONObject();
            try {
                data.put("type", "custom");
                data.put("uid", userId);
                data.put("reqAck", false);
                data.put("interval", 5);
                data.put("localId", uid);
                data.put("channels", jsarray);
                data.put("msg", messageValue);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            try {
                dbHelper.insertgroupmsgQueuetable_data(uid, 0, data.toString(), "sentMsg", "addressMsg",

                        userId, sharedPreferences.getString("uid", ""), timeAtSending,0,0,
                        0, "", "", "", "",
                        "", "", timeAtSending, "", "", "",
                        "", "EtherPrivate", 0);
                if (sharedPreferences.getInt("queueValue", 0) >= 1)
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                Log.i("exception sendEvent4", e.getMessage());
            }

        }
    }
}
