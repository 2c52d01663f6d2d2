package utils;

import DataBase.DBHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;

import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.R;

import extra.ChatDetails;
import extra.WorkspaceMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;

import services.EtherReceiveMsgServiceClass;

public class MethodClass {
    /**
     * Maps a source file path to one entry per chat it was shared to. Each entry holds the keys
     * "chatId", "isGroup" ("true"/"false") and "uuid" (the message's ackId).
     */
    public static final ConcurrentHashMap<String, ArrayList<Map<String, String>>> shareMap = new ConcurrentHashMap<>();

    /**
     * Sends the file at tempPath to one chat. If an upload with the same MD5 is already stored,
     * its data is reused and the server key is re-sent while it is still valid. Otherwise the file
     * is copied into the Sent directory, a new upload row is inserted, and the path is queued for
     * upload. A null or empty path, or a missing file, shows a popup and writes nothing.
     */
    public static void sendShareFile(String tempPath,String mChatId,boolean isGroup,String grpmembers,Context mContext){

        SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", 0);

        DBHelper mDatabase = DBHelper.getInstance(ApplicationLoader.getContext());
        try {
            DateTime dt = new DateTime();
            long dateTime=dt.getMillis();
            int fileTableId ;

            String mimeFileType = CompressedCode.getMimeType(tempPath);
            if (tempPath != null && !tempPath.isEmpty()) {

                final File file = new File(tempPath);
                if (file.exists()) {
                    // The read, increment and write of the counter all happen under the shared
                    // lock. This keeps the step from interleaving with other code that holds
                    // fileIdLock. The stored counter defaults to 0, so the first id handed out is
                    // 1. The id is taken before the method knows which branch will run. The
                    // counter therefore advances on every call that gets this far, including reuse
                    // and early returns.
                    synchronized (EtherReceiveMsgServiceClass.fileIdLock){
                        fileTableId = sharedPreferences.getInt("fileTableId",0);
                        fileTableId= fileTableId+1;
                        ApplicationLoader.editSharedInt("fileTableId", fileTableId);
                    }

                    // This is the size of the source file. It is also stored for the compressed
                    // image copy, whose own size may differ.
                    long fileSize = file.length();
                    String md5;
                    try {
                        // If the source can't be hashed, the call ends after logging and shows no
                        // popup. The file id above has already been used up.
                        md5 =CompressedCode.fileToMD5(tempPath);
                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                        return;
                    }

                    // One UUID serves as the message id, the ack id, the mapChat key and the
                    // "uuid" in the shareMap entry. All of these must stay equal for the message
                    // to be matched later.
                    String ackId = UUID.randomUUID().toString();

                    // The chat entry is recorded under the source path before the upload lookup.
                    // Each call appends one entry, so sharing one file to three chats leaves three
                    // entries under that path. Every early return after this point leaves its
                    // entry in place.
                    if (shareMap.containsKey(tempPath)){
                        ArrayList<Map<String,String>> temp = shareMap.get(tempPath);

                        Map<String,String> tempMap = new HashMap<>();
                        tempMap.put("chatId",mChatId);
                        tempMap.put("isGroup",isGroup ? "true" : "false");
                        tempMap.put("uuid",ackId);
                        temp.add(tempMap);
                    }
                    else {
                        ArrayList<Map<String,String>> temp = new ArrayList<>();

                        Map<String,String> tempMap = new HashMap<>();
                        tempMap.put("chatId",mChatId);
                        tempMap.put("isGroup",isGroup ? "true" : "false");
                        tempMap.put("uuid",ackId);
                        temp.add(tempMap);
                        shareMap.put(tempPath,temp);
                    }
                    // This one-element array is the holder that the branches below assign to. It
                    // stays null when the open chat screen path runs and mapChat has no entry for
                    // ackId.
                    final ChatDetails[] chatDetailsObj = {null};
                    // First the upload table is searched by the file's hash in one column. If
                    // nothing is found, the first cursor is closed and the search is repeated on
                    // temp_md. A file can then be matched whichever column recorded its hash.
                    Cursor cursor = mDatabase.getUploadByMdCode(md5);
                    if (cursor.getCount() == 0){
                        cursor.close();
                        cursor = mDatabase.getUploadByTempMd(md5);
                    }
                    // The same file was uploaded before: reuse its stored upload data
                    if (cursor.getCount() > 0){
                        cursor.moveToFirst();
                        String yourKey=cursor.getString(cursor.getColumnIndex("file_key"));
                        int uploadId=cursor.getInt(cursor.getColumnIndex("id"));
                        String uploadMd5=cursor.getString(cursor.getColumnIndex("file_md"));
                        String uploadPath=cursor.getString(cursor.getColumnIndex("file_path"));
                        String fileName=cursor.getString(cursor.getColumnIndex("file_name"));
                        String uploadFileSize=cursor.getString(cursor.getColumnIndex("file_size"));
                        String uploadFileExtension=cursor.getString(cursor.getColumnIndex("file_extension"));
                        String uploadThumb=cursor.getString(cursor.getColumnIndex("file_avatar"));
                        String uploadThumbBlur=cursor.getString(cursor.getColumnIndex("fileOwn_avatar"));
                        String expiresIn=cursor.getString(cursor.getColumnIndex("expires_in"));
                        String temp_pass=cursor.getString(cursor.getColumnIndex("temp_md"));
                        int uploadCode = cursor.getInt(cursor.getColumnIndex("fileStart"));
                        String uid = sharedPreferences.getString("uid", "");
                        if (isGroup) {
                            String grpId = mChatId;
                            // The member count is turned into text here and parsed back below. It
                            // is used only when no explicit member list is given.
                            String countPeople=""+mDatabase.getMembersCountByGIDandSTATUS(grpId, "EtherGrpMember");
                            mDatabase.updateWorkspaceMsgTable(mChatId,"EtherGrp",mContext.getResources().getString(R.string.sentFile),"0",dateTime,14,0,"sentMsg",0,0,"",ackId);
                            int size = 0;
                            String ackMembers;
                            // An explicit member list fixes the recipient count at 2 and is used
                            // as given for the ack row. Without one, the count is the number of
                            // members with status EtherGrpMember, and the ack row takes the text
                            // form of all member uids.
                            if(grpmembers!=null && !grpmembers.isEmpty()){
                                ackMembers=grpmembers;
                                size=2;
                            }else{
                                size=Integer.parseInt(countPeople);
                                ackMembers=mDatabase.getUidOfAllMember(mChatId,"EtherGrpMember",sharedPreferences).toString().trim();
                            }
                            mDatabase.insertGrpAckTable(grpId,0 ,"",ackId, "",ackMembers,"",ackMembers,"");
                            mDatabase.insertgroupmsgtable_data(ackId,0, mContext.getResources().getString(R.string.sentFile), "sentMsg","fileMsg",mChatId, uid,dateTime, 0, 0, uploadId,"","","","","","","","","","",0, 0,size,grpmembers, "","","","","",ackId,"");

                            // The key is the chat type followed by the trimmed chat id. For
                            // example, "EtherGrp" and " g42 " give "EtherGrpg42". This reuse
                            // branch reads the entry without checking it exists, unlike the
                            // branches further down.
                            Integer integer = Constant.msgKeyMap.get("EtherGrp".trim()+mChatId.trim());
                            WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                            workspaceMsg.setMessage(mContext.getResources().getString(R.string.sentFile));
                            workspaceMsg.setDateTime(dateTime);
                            workspaceMsg.setMessageType(14);
                            workspaceMsg.setMessageRead(0);
                            workspaceMsg.setAck("0");
                            workspaceMsg.setMsgCast("sentMsg");
                            workspaceMsg.setMsgCount(0);
                            workspaceMsg.setDeleteChat(0);
                            workspaceMsg.setMsgStatus(0);
                            workspaceMsg.setSenderName("");
                            workspaceMsg.setMsgUUID(ackId);

                            // If this chat is the one currently shown, the open chat screen's map
                            // is updated directly. Otherwise a standalone ChatDetails is built and
                            // kept in chatDetailsObj for queuing.
                            if (mChatId.compareTo(Constant.getTempId()) == 0) {
                                ChatScreenActivity.updateChatMap(ackId,"",dateTime, uid, "","",null,0,0,0,"fileMsg",0,"sentMsg","","","","","","",uploadId,uploadMd5,uploadPath,yourKey,fileName,uploadFileSize,uploadFileExtension,uploadThumb,"",null,"",uploadCode,uploadThumbBlur,temp_pass,expiresIn,0,size,grpmembers,"","","","",ackId);

                            } else {
                                chatDetailsObj[0] = getChatDetailsObj(ackId, "", dateTime, uid, "", "",null,0,0,0,  "fileMsg",0,"sentMsg","","","","","","",uploadId,uploadMd5,uploadPath,yourKey,fileName,uploadFileSize,uploadFileExtension,uploadThumb,"",null,"",uploadCode,uploadThumbBlur,temp_pass,expiresIn,0,size, "","","","","",ackId);
                            }                        } else {
                            mDatabase.updateWorkspaceMsgTable(mChatId,"EtherPrivate",mContext.getResources().getString(R.string.sentFile),"0",dateTime,14,0,"sentMsg",0,0,"",ackId);
                            mDatabase.insertprivatemsgtable_data(ackId,0, mContext.getResources().getString(R.string.sentFile), "sentMsg","fileMsg", mChatId, uid,0, "", dateTime,uploadId,"","","","","","","","","","",0,"","","","",ackId,"","");

                            Integer integer = Constant.msgKeyMap.get("EtherPrivate".trim()+mChatId.trim());
                            WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                            workspaceMsg.setMessage(mContext.getResources().getString(R.string.sentFile));
                            workspaceMsg.setDateTime(dateTime);
                            workspaceMsg.setMessageType(14);
                            workspaceMsg.setMessageRead(0);
                            workspaceMsg.setAck("0");
                            workspaceMsg.setMsgCast("sentMsg");
                            workspaceMsg.setMsgCount(0);
                            workspaceMsg.setDeleteChat(0);
                            workspaceMsg.setMsgStatus(0);
                            workspaceMsg.setSenderName("");
                            workspaceMsg.setMsgUUID(ackId);

                            if (mChatId.compareTo(Constant.getTempId()) == 0) {
                                ChatScreenActivity.updateChatMap(ackId, "", dateTime, uid, "", "",null,0,0,0,"fileMsg",0,"sentMsg", "", "","", "","", "",uploadId,uploadMd5,uploadPath,yourKey,fileName,uploadFileSize,uploadFileExtension,uploadThumb,"",null,"",uploadCode,uploadThumbBlur,temp_pass,expiresIn,0,0,"","","","","",ackId);

                            } else {
                                chatDetailsObj[0] = getChatDetailsObj(ackId, "", dateTime, uid, "", "",null,0,0,0,"fileMsg",0,"sentMsg","","","","", "","",uploadId,uploadMd5,uploadPath,yourKey,fileName,uploadFileSize,uploadFileExtension,uploadThumb,"",null,"",uploadCode,uploadThumbBlur,temp_pass,expiresIn,0,0,"","","","","",ackId);
                            }
                        }
                        // A missing expiry is set to the current time, so the strict "greater than
                        // now" test below fails. Such an upload always takes the restart path and
                        // never reuses the stored key.
                        if(expiresIn==null || expiresIn.isEmpty()){
                            expiresIn=String.valueOf(System.currentTimeMillis());
                        }
                        // A stored upload is reused only when its fileStart is 1 and its expiry,
                        // in epoch milliseconds, is still in the future. Otherwise the file goes
                        // through the restart path below. expiresIn must hold a decimal number.
                        // Any other text makes parseLong throw, and the outer catch ends the call
                        // after the message rows are already written.
                        if(uploadCode==1 && Long.parseLong(expiresIn)>System.currentTimeMillis()) {
                        // This is the name sent with the stored key. For example, "IMG_7" and
                        // "jpg" give "IMG_7.jpg".
                        String fileNameWithExtension=fileName+"."+uploadFileExtension;
                               if(isGroup){
                                   ApplicationLoader.sendShareWithKey(mContext, yourKey, "file", "EtherGrp", mChatId, ackId, fileNameWithExtension, uploadFileSize, uploadMd5, uploadThumb, expiresIn, "", grpmembers,"","","","");
                               }
                               else {
                                   ApplicationLoader.sendShareWithKey(mContext, yourKey, "file", "EtherPrivate", mChatId, ackId, fileNameWithExtension, uploadFileSize, uploadMd5, uploadThumb, expiresIn, "", "","","","","");
                               }
                           }
                        else{
                            // Resets fileStart for every upload row with this hash, so the file
                            // goes through the upload queue again.
                            mDatabase.updateFileStartByFileMd(uploadMd5,0);
                            // When the chat is open, its details live in mapChat under ackId.
                            // Otherwise chatDetailsObj already holds the object built above.
                            // Either way, fileStart is reset to 0 on the object that gets queued.
                            if (Constant.mapChat.containsKey(ackId)) {
                                chatDetailsObj[0] = Constant.mapChat.get(ackId);
                                chatDetailsObj[0].setFileStart(0);
                            }
                            // pathSet makes sure each source path is queued only once. A later
                            // share of the same path, made while the first is still pending, adds
                            // only its chat entry to shareMap. sharedMsgMultipleChat keeps the
                            // ChatDetails of the first share only.
                            if(! Constant.pathSet.contains(tempPath)){
                                Constant.pathSet.add(tempPath);
                                if(!Constant.sharedMsgMultipleChat.containsKey(tempPath)){
                                    Constant.sharedMsgMultipleChat.put(tempPath,chatDetailsObj[0]);
                                }
                            }

                        }

                        // The cursor is closed only after both the reuse and the restart steps
                        // finish.
                        cursor.close();
                    }
                    else {
                        cursor.close();
                        String uuid;
                        final String sentMsgtext = "fileMsg";
                        // md5 of the original file; md5 is reused below for the copy that is sent
                        String fileMd5 = md5;
                        // The file name is the text after the last '/'. For example,
                        // "/sdcard/a/b.photo.jpg" gives "b.photo.jpg".
                        String path = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/")+1);
                        // The extension is the text after the last '.', so "b.photo.jpg" gives
                        // "jpg". A name with no '.' gives -1 + 1 = 0, and the whole name becomes
                        // the extension: "README" gives "README".
                        String fileExtension = path.substring(path.lastIndexOf(".") + 1, path.length());
                        String uid = sharedPreferences.getString("uid", "");
                        // The match is a substring test, so "image/png" and "image/jpeg" both take
                        // this branch. mimeFileType must be non-null here, or the outer catch ends
                        // the call.
                        if (mimeFileType.contains("image")) {
                            uuid = CompressedCode.getFileName("IMG");
                            // If the image can't be decoded, the call ends with no popup. The
                            // shareMap entry and the file id taken above remain.
                            Bitmap bitmap = getCompress(tempPath, mContext);
                            if (bitmap == null)
                                return;
                            String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/File/Sent";

                            CompressedCode.saveChatFileSending(uuid, fileExtension, bitmap, 70);

                            // This must name the same file that saveChatFileSending wrote and that
                            // multipath records below. All three are built from the same
                            // directory, uuid and extension.
                            String path1 = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                    "/OneMessenger/File/Sent/" + uuid + "." + fileExtension;
                            try {
                                // The hash is taken again from the copy, because the copy's bytes
                                // can differ from the source's, as with the recompressed bitmap
                                // here. From this point md5 means the copy and fileMd5 means the
                                // original.
                                md5 = CompressedCode.fileToMD5(path1);
                            } catch (Exception e) {
                                ApplicationLoader.trackException(e);
                                e.printStackTrace();
                                return;
                            }
                            if (isGroup) {
                                final String grpId = mChatId;
                                String multipath = directoryPath + "/" + uuid + "." + fileExtension;
                                // Group rows put the copy's hash in the fourth argument and leave
                                // the second empty. Private rows below do the reverse. Keep this
                                // order as it is when editing either branch.
                                mDatabase.insertUploadFile(fileTableId, "", multipath,
                                        md5, uuid,String.valueOf(fileSize), fileExtension, "", "",
                                        "EtherGrp", grpId, "file", 0, "", "", fileMd5,"");
                                mDatabase.updateWorkspaceMsgTable(mChatId,"EtherGrp",mContext.getResources().getString(R.string.sentFile),"0",dateTime,14,0,"sentMsg",0,0,"",ackId);

                                String countPeople=""+mDatabase.getMembersCountByGIDandSTATUS(grpId, "EtherGrpMember");
                                int size = 0;
                                String ackMembers;
                                if(grpmembers!=null && !grpmembers.isEmpty()){
                                    ackMembers=grpmembers;
                                    size=2;
                                }else{
                                    size=Integer.parseInt(countPeople);
                                    ackMembers=mDatabase.getUidOfAllMember(mChatId,"EtherGrpMember",sharedPreferences).toString().trim();
                                }
                                mDatabase.insertGrpAckTable(grpId,0,"", ackId,"", ackMembers,"",ackMembers,"");
                                // fileTableId ties this message row to the upload row inserted
                                // just above.
                                mDatabase.insertgroupmsgtable_data(ackId,0, mContext.getResources().getString(R.string.sentFile), "sentMsg","fileMsg",grpId, uid, dateTime, 0, 0, fileTableId,"","","","","","","","","","",0,0,size,grpmembers,"","","","","",ackId,"");

                                // The chat-list entry is updated only if this chat is already
                                // listed. A chat with no entry is left to the table update above.
                                if (Constant.msgKeyMap.containsKey("EtherGrp".trim()+mChatId.trim())) {
                                    Integer integer = Constant.msgKeyMap.get("EtherGrp".trim()+mChatId.trim());
                                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                                    workspaceMsg.setMessage(mContext.getResources().getString(R.string.sentFile));
                                    workspaceMsg.setDateTime(dateTime);
                                    workspaceMsg.setMessageType(14);
                                    workspaceMsg.setMessageRead(0);
                                    workspaceMsg.setAck("0");
                                    workspaceMsg.setMsgCast("sentMsg");
                                    workspaceMsg.setMsgCount(0);
                                    workspaceMsg.setDeleteChat(0);
                                    workspaceMsg.setMsgStatus(0);
                                    workspaceMsg.setSenderName("");
                                    workspaceMsg.setMsgUUID(ackId);

                                }
                                if (mChatId.compareTo(Constant.getTempId()) == 0) {
                                    ChatScreenActivity.updateChatMap(ackId, "", dateTime, uid, "", "",null,0,0,0,sentMsgtext,0,"sentMsg", "", "","","", "", "",fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,size, grpmembers,"","","","",ackId);
                                } else {
                                    chatDetailsObj[0] = getChatDetailsObj(ackId, "", dateTime, uid, "", "", null, 0,0,0,sentMsgtext,0,"sentMsg","","","","","","",fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,size,grpmembers,"","","","",ackId);

                                }
                            } else {
                                final String senderId = mChatId;

                                String multipath = directoryPath + "/" + uuid + "." + fileExtension;
                                mDatabase.insertUploadFile(fileTableId, md5, multipath,
                                        "", uuid,String.valueOf(fileSize), fileExtension, "", "",
                                        "EtherPrivate", senderId, "file", 0, "", "", fileMd5,"");
                                mDatabase.updateWorkspaceMsgTable(mChatId,"EtherPrivate",mContext.getResources().getString(R.string.sentFile),"0",dateTime,14,0,"sentMsg",0,0,"",ackId);


                                if (Constant.msgKeyMap.containsKey("EtherPrivate".trim()+mChatId.trim())) {
                                    Integer integer = Constant.msgKeyMap.get("EtherPrivate".trim()+mChatId.trim());
                                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                                    workspaceMsg.setMessage(mContext.getResources().getString(R.string.sentFile));
                                    workspaceMsg.setDateTime(dateTime);
                                    workspaceMsg.setMessageType(14);
                                    workspaceMsg.setMessageRead(0);
                                    workspaceMsg.setAck("0");
                                    workspaceMsg.setMsgCast("sentMsg");
                                    workspaceMsg.setMsgCount(0);
                                    workspaceMsg.setDeleteChat(0);
                                    workspaceMsg.setMsgStatus(0);
                                    workspaceMsg.setSenderName("");
                                    workspaceMsg.setMsgUUID(ackId);

                                }
                                mDatabase.insertprivatemsgtable_data(ackId,0, mContext.getResources().getString(R.string.sentFile), "sentMsg","fileMsg",senderId, uid,0, "", dateTime, fileTableId,"","","","","","","","","","",0,"","","","",ackId,"","");
                                if (mChatId.compareTo(Constant.getTempId()) == 0) {
                                    ChatScreenActivity.updateChatMap(ackId, "", dateTime, uid, "", "",null,0,0,0,sentMsgtext,0,"sentMsg", "", "","","", "", "",fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,0,grpmembers,"","","","",ackId);
                                } else {
                                    chatDetailsObj[0] = getChatDetailsObj(ackId, "", dateTime, uid, "", "",null,0,0,0, sentMsgtext,0,"sentMsg","","","","","", "", fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,0,grpmembers,"","","","",ackId);
                                }
                            }
                        } else if (mimeFileType.contains("video")) {


                            uuid = CompressedCode.getFileName("VID");

                            // Videos are copied to the Sent directory without the bitmap step that
                            // images get. Their hash is still taken from the copy.
                            CompressedCode.saveChatVideoSending(tempPath, uuid, fileExtension);

                            String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/File/Sent";

                            String path1 = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                    "/OneMessenger/File/Sent/" + uuid + "." + fileExtension;

                            try {
                                md5 = CompressedCode.fileToMD5(path1);
                            } catch (Exception e) {
                                ApplicationLoader.trackException(e);
                                e.printStackTrace();
                                return;
                            }
                            if (isGroup) {
                                final String grpId = mChatId;
                                String multipath = directoryPath + "/" + uuid + "." + fileExtension;
                                mDatabase.insertUploadFile(fileTableId, "", multipath,
                                        md5, uuid,String.valueOf(fileSize), fileExtension, "", "",
                                        "EtherGrp", grpId, "file", 0, "", "", fileMd5,"");
                                mDatabase.updateWorkspaceMsgTable(mChatId,"EtherGrp",mContext.getResources().getString(R.string.sentFile),"0",dateTime,14,0,"sentMsg",0,0,"",ackId);

                                String countPeople=""+mDatabase.getMembersCountByGIDandSTATUS(grpId, "EtherGrpMember");
                                int size = 0;
                                String ackMembers;
                                if(grpmembers!=null && !grpmembers.isEmpty()){
                                    ackMembers=grpmembers;
                                    size=2;
                                }else{
                                    size=Integer.parseInt(countPeople);
                                    ackMembers=mDatabase.getUidOfAllMember(mChatId,"EtherGrpMember",sharedPreferences).toString().trim();
                                }
                                mDatabase.insertGrpAckTable(grpId,0,"", ackId,"", ackMembers,"",ackMembers,"");
                                mDatabase.insertgroupmsgtable_data(ackId,0, mContext.getResources().getString(R.string.sentFile), "sentMsg", "fileMsg",grpId, uid, dateTime,0, 0, fileTableId,"","","","","","","","","","",0,0,size,grpmembers, "","","","","",ackId,"");
                                if (Constant.msgKeyMap.containsKey("EtherGrp".trim()+mChatId.trim())) {

                                    Integer integer = Constant.msgKeyMap.get("EtherGrp".trim()+mChatId.trim());
                                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                                    workspaceMsg.setMessage(mContext.getResources().getString(R.string.sentFile));
                                    workspaceMsg.setDateTime(dateTime);
                                    workspaceMsg.setMessageType(14);
                                    workspaceMsg.setMessageRead(0);
                                    workspaceMsg.setAck("0");
                                    workspaceMsg.setMsgCast("sentMsg");
                                    workspaceMsg.setMsgCount(0);
                                    workspaceMsg.setDeleteChat(0);
                                    workspaceMsg.setMsgStatus(0);
                                    workspaceMsg.setSenderName("");
                                    workspaceMsg.setMsgUUID(ackId);

                                }

                                if (mChatId.compareTo(Constant.getTempId()) == 0) {
                                    ChatScreenActivity.updateChatMap(ackId, "", dateTime, uid, "", "",null,0,0,0,sentMsgtext, 0,"sentMsg", "", "","","", "", "",fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,size,grpmembers,"","","","",ackId);
                                } else {
                                    chatDetailsObj[0] = getChatDetailsObj(ackId, "", dateTime, uid, "", "", null, 0,0,0, sentMsgtext,0,"sentMsg","","","","","","",fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,size,grpmembers,"","","","",ackId);
                                }
                            } else {
                                final String senderId = mChatId;
                                String multipath = directoryPath + "/" + uuid + "." + fileExtension;
                                mDatabase.insertUploadFile(fileTableId, md5, multipath,
                                        "", uuid,String.valueOf(fileSize), fileExtension, "", "",
                                        "EtherPrivate", senderId, "file", 0, "", "", fileMd5,"");
                                mDatabase.updateWorkspaceMsgTable(mChatId,"EtherPrivate",mContext.getResources().getString(R.string.sentFile),"0",dateTime,14,0,"sentMsg",0,0,"",ackId);

                                if (Constant.msgKeyMap.containsKey("EtherPrivate".trim()+mChatId.trim())) {
                                    Integer integer = Constant.msgKeyMap.get("EtherPrivate".trim()+mChatId.trim());
                                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                                    workspaceMsg.setMessage(mContext.getResources().getString(R.string.sentFile));
                                    workspaceMsg.setDateTime(dateTime);
                                    workspaceMsg.setMessageType(14);
                                    workspaceMsg.setMessageRead(0);
                                    workspaceMsg.setAck("0");
                                    workspaceMsg.setMsgCast("sentMsg");
                                    workspaceMsg.setMsgCount(0);
                                    workspaceMsg.setDeleteChat(0);
                                    workspaceMsg.setMsgStatus(0);
                                    workspaceMsg.setSenderName("");
                                    workspaceMsg.setMsgUUID(ackId);

                                }
                                mDatabase.insertprivatemsgtable_data(ackId,0, mContext.getResources().getString(R.string.sentFile), "sentMsg", "fileMsg",senderId, uid,0, "", dateTime,fileTableId,"","","","","","","","","","",0,"","","","",ackId,"","");

                                if (mChatId.compareTo(Constant.getTempId()) == 0) {
                                    ChatScreenActivity.updateChatMap(ackId, "", dateTime, uid, "", "",null,0,0,0,sentMsgtext,0,"sentMsg", "", "","","", "", "",fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,0,grpmembers,"","","","",ackId);
                                } else {
                                    chatDetailsObj[0] = getChatDetailsObj(ackId, "", dateTime, uid, "", "",null,0,0,0, sentMsgtext,0,"sentMsg","","","","","", "", fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,0,grpmembers,"","","","",ackId);
                                }
                            }
                        } else {

                            uuid = CompressedCode.getFileName("FILE");

                            // Any other type is copied as is under a "FILE" name. It follows the
                            // same hash and insert steps as images and videos.
                            CompressedCode.saveChatFileSending(tempPath, mContext, uuid, fileExtension);
                            String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/File/Sent";
                            String path1 = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                    "/OneMessenger/File/Sent/" + uuid + "." + fileExtension;
                            try {
                                md5 = CompressedCode.fileToMD5(path1);
                            } catch (Exception e) {
                                ApplicationLoader.trackException(e);
                                e.printStackTrace();
                                return;
                            }
                            if (isGroup) {
                                final String grpId = mChatId;
                                String multipath = directoryPath + "/" + uuid + "." + fileExtension;
                                mDatabase.insertUploadFile(fileTableId, "", multipath,
                                        md5, uuid,String.valueOf(fileSize), fileExtension, "", "",
                                        "EtherGrp", grpId, "file", 0 , "", "", fileMd5,"");
                                mDatabase.updateWorkspaceMsgTable(mChatId,"EtherGrp",mContext.getResources().getString(R.string.sentFile),"0",dateTime,14,0,"sentMsg",0,0,"",ackId);

                                String countPeople=""+mDatabase.getMembersCountByGIDandSTATUS(grpId, "EtherGrpMember");
                                int size = 0;
                                String ackMembers;
                                if(grpmembers!=null && !grpmembers.isEmpty()){
                                    ackMembers=grpmembers;
                                    size=2;
                                }else{
                                    size=Integer.parseInt(countPeople);
                                    ackMembers=mDatabase.getUidOfAllMember(mChatId,"EtherGrpMember",sharedPreferences).toString().trim();
                                }
                                mDatabase.insertGrpAckTable(grpId,0, "",ackId, "", ackMembers,"",ackMembers,"");
                                mDatabase.insertgroupmsgtable_data(ackId,0, mContext.getResources().getString(R.string.sentFile), "sentMsg", "fileMsg",grpId, uid, dateTime,0, 0, fileTableId,"","","","","","","","","","",0,0,size, grpmembers,"","","","","",ackId,"");

                                if (Constant.msgKeyMap.containsKey("EtherGrp".trim()+mChatId.trim())) {
                                    Integer integer = Constant.msgKeyMap.get("EtherGrp".trim()+mChatId.trim());
                                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                                    workspaceMsg.setMessage(mContext.getResources().getString(R.string.sentFile));
                                    workspaceMsg.setDateTime(dateTime);
                                    workspaceMsg.setMessageType(14);
                                    workspaceMsg.setMessageRead(0);
                                    workspaceMsg.setAck("0");
                                    workspaceMsg.setMsgCast("sentMsg");
                                    workspaceMsg.setMsgCount(0);
                                    workspaceMsg.setDeleteChat(0);
                                    workspaceMsg.setMsgStatus(0);
                                    workspaceMsg.setSenderName("");
                                    workspaceMsg.setMsgUUID(ackId);

                                }
                                if (mChatId.compareTo(Constant.getTempId()) == 0) {
                                    ChatScreenActivity.updateChatMap(ackId, "", dateTime, uid, "", "",null,0,0,0,sentMsgtext,0,"sentMsg", "", "", "","","", "",fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,size,grpmembers,"","","","",ackId);
                                } else {
                                    chatDetailsObj[0] = getChatDetailsObj(ackId, "", dateTime, uid, "", "", null, 0, 0, 0,sentMsgtext,0, "sentMsg","","","","","","",fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,size,grpmembers,"","","","",ackId);
                                }
                            } else {
                                final String senderId = mChatId;
                                String multipath = directoryPath + "/" + uuid + "." + fileExtension;
                                mDatabase.insertUploadFile(fileTableId, md5, multipath,
                                        "", uuid,String.valueOf(fileSize), fileExtension, "", "",
                                        "EtherPrivate", senderId, "file", 0, "", "", fileMd5,"");
                                mDatabase.updateWorkspaceMsgTable(mChatId,"EtherPrivate",mContext.getResources().getString(R.string.sentFile),"0",dateTime,14,0,"sentMsg",0,0,"",ackId);

                                if (Constant.msgKeyMap.containsKey("EtherPrivate".trim()+mChatId.trim())) {
                                    Integer integer = Constant.msgKeyMap.get("EtherPrivate".trim()+mChatId.trim());
                                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                                    workspaceMsg.setMessage(mContext.getResources().getString(R.string.sentFile));
                                    workspaceMsg.setDateTime(dateTime);
                                    workspaceMsg.setMessageType(14);
                                    workspaceMsg.setMessageRead(0);
                                    workspaceMsg.setAck("0");
                                    workspaceMsg.setMsgCast("sentMsg");
                                    workspaceMsg.setMsgCount(0);
                                    workspaceMsg.setDeleteChat(0);
                                    workspaceMsg.setMsgStatus(0);
                                    workspaceMsg.setSenderName("");
                                    workspaceMsg.setMsgUUID(ackId);

                                }
                                mDatabase.insertprivatemsgtable_data(ackId,0, mContext.getResources().getString(R.string.sentFile), "sentMsg", "fileMsg",senderId, uid,0, "", dateTime, fileTableId,"","","","","","","","","","",0,"","","","",ackId,"","");
                                if (mChatId.compareTo(Constant.getTempId()) == 0) {
                                    ChatScreenActivity.updateChatMap(ackId, "", dateTime, uid, "", "",null,0,0,0,sentMsgtext,0,"sentMsg", "", "", "", "","","", fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,0,grpmembers,"","","","",ackId);
                                } else {
                                    chatDetailsObj[0] = getChatDetailsObj(ackId, "", dateTime, uid, "", "",null,0,0,0, sentMsgtext,0,"sentMsg","","","","","", "", fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,0,grpmembers,"","","","",ackId);
                                }
                            }
                        }

                        // Same hand-off as in the restart path above. When the chat is open, the
                        // queued object comes from mapChat so the open screen and the queue share
                        // it.
                        if (Constant.mapChat.containsKey(ackId)) {
                            chatDetailsObj[0] = Constant.mapChat.get(ackId);
                            chatDetailsObj[0].setFileStart(0);
                        }
                        if(! Constant.pathSet.contains(tempPath)){
                            Constant.pathSet.add(tempPath);
                            if(!Constant.sharedMsgMultipleChat.containsKey(tempPath)){
                                Constant.sharedMsgMultipleChat.put(tempPath,chatDetailsObj[0]);
                            }
                        }
                    }
                }
                else {
                    // The path was given but no file exists there.
                    CompressedCode.popup(mContext, mContext.getString(R.string.pleaseSelectAnotherFile));
                }
            }
            else {
                // A null or empty path.
                CompressedCode.popup(mContext, mContext.getString(R.string.pleaseSelectAnotherFile));
            }

        } catch (Exception e) {
            // Any failure is logged without a popup. Rows and map entries written before the
            // failure stay in place.
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
    }

}
