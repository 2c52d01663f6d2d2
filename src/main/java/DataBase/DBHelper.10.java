package DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import utils.ApplicationLoader;

/**
 * Each method writes one table via ContentValues and bound arguments and returns nothing. The
 * count of affected rows is discarded, so a key that matches no row is a silent no-op. The
 * writable handle is cached by SQLiteOpenHelper and not closed here.
 */
public class DBHelper extends SQLiteOpenHelper {

    public void updatePrivateReplyMsgByMsgId(String msgId, String msgUId, String msgType, String orgMsg, String orgMsgUUID) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("orgMsg", orgMsg);
        contentValues.put("orgMsgUUID", orgMsgUUID);
        // msgId, msgUId and msgType must all match for the reply fields to be set.
        db.update("privatemsgtable", contentValues, "msgid=? and msguid=? and msgtype=?", new String[]{msgId,msgUId,msgType});
    }

    public void updatePrivatemsgTableDelivered(String msgId, int delivered) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("delivered", delivered);
        // Rows already at 3 are never overwritten, so a later, lower status cannot replace the
        // value set by the range update below. An unknown msgId is a silent no-op.
        db.update("privatemsgtable", contentValues, "msgid=? and delivered != 3", new String[]{msgId});
    }

    public void updatePrivatemsgTableDeliveredForMsgIds(long msgid_start,long msgid_end) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur=null;
        // Both bounds are inclusive and only 'sentMsg' rows change. For example, start 10 and end
        // 12 set rows 10, 11 and 12 to 3. Rows of other types in that range keep their value.
        String query="update privatemsgtable set delivered = 3 where msgtype ='sentMsg' and msgid >="+msgid_start+" and msgid <="+msgid_end;
        cur = db.rawQuery(query, null);
        // rawQuery only prepares the statement. The UPDATE runs when the cursor is first stepped,
        // and getCount() does that. Without this call, closing the cursor at once would leave
        // every row unchanged.
        if(cur!=null && cur.getCount()>0){
            cur.moveToFirst();
        }
        if(cur!=null){cur.close();}
    }

    public void updateProductTable(String p_id, String p_hid, String p_title, String p_desc, String p_category, String p_subcategory, float p_discount, float p_price, long p_quantity, int p_state, String p_featureimage) {
        // Any failure, including opening the database, is swallowed. The caller gets no signal,
        // and p_id itself is never changed.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("p_hid", p_hid);
            contentValues.put("p_title", p_title);
            contentValues.put("p_desc", p_desc);
            contentValues.put("p_discount", p_discount);
            contentValues.put("p_price", p_price);
            contentValues.put("p_category", p_category);
            contentValues.put("p_subcategory", p_subcategory);
            contentValues.put("p_quantity", p_quantity);
            contentValues.put("p_state", p_state);
            contentValues.put("p_featureimage", p_featureimage);
            db.update("product_table", contentValues, "p_id=?", new String[]{p_id});
        } catch (Exception ignore){}
    }

    public void updateProductTag(String tagId, String tag) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("pt_id", tagId);
            contentValues.put("pt_tag", tag);
            // pt_id is written back with the value it was matched on, so only pt_tag actually
            // changes.
            db.update("product_tag_table", contentValues, "pt_id=?", new String[]{tagId});
        } catch (Exception ignore){}
    }

    public void updateShowNotification(String isGroup,String chatId, int unreadCount, long time) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("showNotification_unreadCount", unreadCount);
        contentValues.put("time", time);
        // Both isGroup and chatId must match, unlike updateShowNotificationAll, which matches on
        // chatId alone.
        db.update("showNotification", contentValues, "showNotification_isGroup=? AND showNotification_chatId=?", new String[]{isGroup,chatId});

    }

    public void updateShowNotificationAll(int isGroup, String chatId, int unreadCount, long time,
                                          String type, String aName,String number ,String oName,String nID){

        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("showNotification_isGroup", isGroup);
        contentValues.put("showNotification_unreadCount", unreadCount);
        contentValues.put("time", time);
        contentValues.put("type", type);
        contentValues.put("adminName", aName);
        contentValues.put("number", number);
        contentValues.put("grpName", oName);
        contentValues.put("notificationId", nID);
        // Matches by chatId only and overwrites showNotification_isGroup. If the same chatId
        // appears with two isGroup values, both rows end up with the same content.
        db.update("showNotification", contentValues, "showNotification_chatId=?", new String[]{chatId});

    }

    public void updateStore(String s_gid, long storeType, String storeName, String category, String subCategory, String announcement_title, String announcement_desc, String store_address, String store_country, String store_state, String store_city, String store_pincode, double store_latitude, double store_longitude, String store_currency) {
        // Errors are swallowed as in updateProductTable. s_gid is the key and is never rewritten.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("store_type", storeType);
            contentValues.put("store_name", storeName);
            contentValues.put("category", category);
            contentValues.put("sub_category", subCategory);
            contentValues.put("announcement_title", announcement_title);
            contentValues.put("announcement_desc", announcement_desc);
            contentValues.put("store_address", store_address);
            contentValues.put("store_country", store_country);
            contentValues.put("store_state", store_state);
            contentValues.put("store_city", store_city);
            contentValues.put("store_pincode", store_pincode);
            contentValues.put("store_latitude", store_latitude);
            contentValues.put("store_longitude", store_longitude);
            contentValues.put("store_currency", store_currency);
            db.update("store_table", contentValues, "s_gid=?", new String[]{s_gid});
        } catch (Exception ignore){}
    }

    /**
     * Only uidserver changes; appidserver keeps its value.
     */
    public void updateUIDByPhoneId(String servertUid1, String phoneId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("uidserver", servertUid1);
        db.update("user_phone", contentValues, "phone_id=?", new String[]{phoneId});
    }

    public void updateUIDForEmailByUid(String uid) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("uidserver", "");
        contentValues.put("emailverified", "false");
        // Unlinks every email row tied to this uid. Each one gets uidserver "" and emailverified
        // "false"; the rows themselves are kept.
        db.update("user_email", contentValues, "uidserver=?", new String[]{uid});
    }

    public void updateUIDForPhone(String servertUid, String phoneId,String appIdserver) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("uidserver", servertUid);
        contentValues.put("appidserver", appIdserver);
        db.update("user_phone", contentValues, "phone_id=?", new String[]{phoneId});
    }

    public void updateUIDForUserServerInfo(String uid,String newUid) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("usi_uid", newUid);
        // This rewrites the key column, so later lookups must use newUid.
        db.update("userServerInfo", contentValues, "usi_uid=?", new String[]{uid});
    }

    public void updateUidAndNameForPhone(String serverUId, String phoneId,String firstname, String lastname,String status) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Null names are stored as "" so readers never see NULL here. status is not written to
        // user_phone; it is only passed on to the insert below.
        contentValues.put("uidserver", serverUId);
        contentValues.put("server_firstname", firstname==null?"":firstname);
        contentValues.put("server_lastname", lastname==null?"":lastname);
        db.update("user_phone", contentValues, "phone_id=?", new String[]{phoneId});

        SharedPreferences sp = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq",Context.MODE_PRIVATE);
        // A user_server row is inserted only when the server uid is non-empty and differs from the
        // "uid" saved in preferences. With no saved uid, the default "" lets any non-empty uid
        // through. A null lastname is passed on as is.
        if ((serverUId != null && !serverUId.isEmpty()) && !sp.getString("uid", "").equals(serverUId)) {
            if ((firstname != null && !firstname.isEmpty())) {
                insertUserServerInfo(serverUId, firstname, lastname, status);
            }
        }
    }

    public void updateUidByEmail(String email, String emailverified,String uid) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("emailverified", emailverified);
        contentValues.put("uidserver", uid);
        db.update("user_email", contentValues, "email = ?", new String[]{email});

    }
    public void updateUidByEmailTable(String email, String uidServer) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("uidserver", uidServer);
        db.update("user_email", contentValues, "email=?", new String[]{email});
    }

    public void updateUidByPhoneTable(String phone, String uidserver) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("uidserver", uidserver);
        // appidserver is set to the literal "true" here, while updateUIDForPhone stores the value
        // it is given.
        contentValues.put("appidserver", "true");
        db.update("user_phone", contentValues, "phone=?", new String[]{phone});

    }

    public void updateUpload(String id, String file_md5, String filepath, String filename, String filesize, String extension, int fileStart, String privateKey) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("file_md", file_md5);
        contentValues.put("file_path", filepath);
        contentValues.put("file_name", filename);
        contentValues.put("file_size", filesize);
        contentValues.put("file_extension",extension);
        contentValues.put("fileStart",fileStart);
        contentValues.put("file_key",privateKey);
        // String.valueOf on a null id yields the text "null", so the call does not throw. file_md
        // holds file_md5.
        db.update("upload_file", contentValues, "id = ?", new String[]{String.valueOf(id)});

    }

    public void updateUserDetailIsDeleted(int id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The local contact link is cleared to "" rather than NULL, and the row itself is kept.
        contentValues.put("localcontactid", "");
        contentValues.put("localdisplayname", "");
        db.update("user_details", contentValues, "id = ?", new String[]{String.valueOf(id)});
    }

    public void updateUserDetails(int id , String firsname,String lastname) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("firstname",firsname==null?"":firsname);
        contentValues.put("lastname", lastname==null?"":lastname);
        db.update("user_details", contentValues, "id = ?", new String[]{String.valueOf(id)});
    }

    public void updateUserEmailIsDel(int emailid, int isDeleted) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("isdeleted", isDeleted);
        db.update("user_email", contentValues, "email_id = ?", new String[]{String.valueOf(emailid)});
    }

    public void updateUserNameAndLocalId(int id, String contactName, String contactID) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("localdisplayname", contactName);
        contentValues.put("localcontactid", contactID);
        db.update("user_details", contentValues, "id = ?", new String[]{String.valueOf(id)});
    }

    public void updateUserPhoneTypeAndIsDel(int phoneid, String type,int isdeleted) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("phonetype", type);
        contentValues.put("isdeleted",isdeleted);
        db.update("user_phone", contentValues, "phone_id = ?", new String[]{String.valueOf(phoneid)});
    }

    public void updateUserPhoto(String uid, String Path) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("lowresavatar", Path);
        db.update("photo_details", contentValues, "uid = ?", new String[]{uid});
    }

    public void updateUserServerBlock(String uId,int block) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("usi_block", block);
        db.update("userServerInfo", contentValues, "usi_uid=?", new String[]{uId});
    }

    public void updateUserServerInfo(String uid, String firstname, String lastname, String status) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("usi_firstname", firstname);
        contentValues.put("usi_lastname", lastname);
        // A null status leaves usi_status unchanged. Null names are written as NULL.
        if(status!=null){
            contentValues.put("usi_status", status);
        }
        db.update("userServerInfo", contentValues, "usi_uid=?", new String[]{uid});
    }

    public void updateUserServerStatus(String usi_uid,String status) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("usi_status",status);
        db.update("userServerInfo", contentValues, "usi_uid=?", new String[]{usi_uid});
    }

    public void updateUserTablePhone(int phoneId, String phoneNumber) {
        // A null or empty number skips the write entirely, and the database is not even opened.
        if(phoneNumber!=null && !phoneNumber.isEmpty()) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("phone", phoneNumber);
            db.update("user_phone", contentValues, "phone_id=?", new String[]{String.valueOf(phoneId)});
        }
    }

    /**
     * Here s1 is matched against chatmode and s against chatmodetype, the reverse of
     * updateWorkspaceAsMode. is_active takes msgstatus and msg_status takes typing, so callers
     * must pass the arguments in that order.
     */
    public void updateWorkspaceAsChatMode(int isdecline,String s, String s1, String msg, int messagetype, int msgstatus, int typing, String senderName, String castAs) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_decline", isdecline);
        contentValues.put("message", msg);
        contentValues.put("is_active", msgstatus);
        contentValues.put("message_type", messagetype);
        contentValues.put("msg_status", typing);
        contentValues.put("sender_name", senderName);
        contentValues.put("msg_cast", castAs);
        contentValues.put("delete_chat", 0);
        db.update("workspacemsgtable", contentValues, "chatmode=? AND chatmodetype=?", new String[]{s1, s});
    }

    /**
     * s matches chatmode and s1 matches chatmodetype. The "type" column receives lastSeenEnabled,
     * and typeid is replaced by uId.
     */
    public void updateWorkspaceAsMode(String s, String s1, String uId, String s2, long time, int v, int messagetype, int decline, String lastSeenEnabled, int typing, String senderName, String castAs) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("typeid", uId);
        contentValues.put("message", s2);
        contentValues.put("msg_cast", castAs);
        contentValues.put("datatime", time);
        contentValues.put("is_active", v);
        contentValues.put("message_type", messagetype);
        contentValues.put("is_decline", decline);
        contentValues.put("type", lastSeenEnabled);
        contentValues.put("msg_status", typing);
        contentValues.put("sender_name", senderName);
        db.update("workspacemsgtable", contentValues, "chatmode=? AND chatmodetype=?", new String[]{s, s1});
    }

    public void updateWorkspaceAsTypeAndTypeIds(String msgUUID, String s1, String s2,int typing,String msgId, String castAs) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("msgUUID", msgUUID);
        contentValues.put("msg_status", typing);
        contentValues.put("msg_cast", castAs);
        // The row is found by its current msgUUID (msgId) and given msgUUID. After this call, only
        // the new value finds it.
        db.update("workspacemsgtable", contentValues, "type=? AND typeid=? AND msgUUID=?", new String[]{s1, s2,msgId});
    }

    /**
     * Writes "type" and is_active but not datatime. Resetting delete_chat to 0 brings a deleted
     * chat back.
     */
    public void updateWorkspaceAsTypeAndUid(int decline, String s, String s1, String msg, int messagetype, int v, String type, int typing, String senderName, String castAs) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_decline", decline);
        contentValues.put("message", msg);
        contentValues.put("type", type);
        contentValues.put("is_active", v);
        contentValues.put("message_type", messagetype);
        contentValues.put("msg_status", typing);
        contentValues.put("sender_name", senderName);
        contentValues.put("msg_cast", castAs);
        contentValues.put("delete_chat", 0);
        db.update("workspacemsgtable", contentValues, "type=? AND typeid=?", new String[]{s, s1});
    }

    /**
     * Writes datatime but leaves "type" and is_active unchanged. It also resets delete_chat to 0.
     */
    public void updateWorkspaceAsTypeAndUid(int decline, String s, String s1, String msg, long time, int messagetype, int typing, String senderName, String castAs) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_decline", decline);
        contentValues.put("message", msg);
        contentValues.put("datatime", time);
        contentValues.put("message_type", messagetype);
        contentValues.put("msg_status", typing);
        contentValues.put("sender_name", senderName);
        contentValues.put("msg_cast", castAs);
        contentValues.put("delete_chat", 0);
        db.update("workspacemsgtable", contentValues, "type=? AND typeid=?", new String[]{s, s1});
    }

    /**
     * Writes datatime and is_active and resets delete_chat to 0, but leaves "type" as it is.
     */
    public void updateWorkspaceAsTypeAndUidMain(int isdecline,int isactive, String s, String s1, String msg, long time, int messagetype, int typing, String senderName, String castAs) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_decline", isdecline);
        contentValues.put("message", msg);
        contentValues.put("message_type", messagetype);
        contentValues.put("datatime", time);
        contentValues.put("is_active", isactive);
        contentValues.put("msg_status", typing);
        contentValues.put("sender_name", senderName);
        contentValues.put("msg_cast", castAs);
        contentValues.put("delete_chat", 0);
        db.update("workspacemsgtable", contentValues, "type=? AND typeid=?", new String[]{s, s1});
    }

    /**
     * Unlike the other overload, this one does not reset delete_chat, so a chat marked deleted
     * stays marked. It also rewrites "type", which can move the row out of the (s, s1) key.
     */
    public void updateWorkspaceAsTypeAndUidMain(int isdecline,int isactive, String s, String s1, String msg, long time, int messagetype, String type, int typing, String senderName, String castAs) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_decline", isdecline);
        contentValues.put("message", msg);
        contentValues.put("message_type", messagetype);
        contentValues.put("datatime", time);
        contentValues.put("is_active", isactive);
        contentValues.put("type", type);
        contentValues.put("msg_status", typing);
        contentValues.put("sender_name", senderName);
        contentValues.put("msg_cast", castAs);
        db.update("workspacemsgtable", contentValues, "type=? AND typeid=?", new String[]{s, s1});
    }

    /**
     * The row is matched on the old type and then given privatee as its new type. delete_chat is
     * not touched.
     */
    public void updateWorkspaceAsTypeForPrivate(int isDecline, String type, String typeId, String msg, long time, int messageType, String privatee, String chatMode, String chatModeType, int isActive, int msgStatus, String senderName, String castAs) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_decline", isDecline);
        contentValues.put("message", msg);
        contentValues.put("msg_status", msgStatus);
        contentValues.put("sender_name", senderName);
        contentValues.put("datatime", time);
        contentValues.put("message_type", messageType);
        contentValues.put("type", privatee);
        contentValues.put("chatmode", chatMode);
        contentValues.put("chatmodetype", chatModeType);
        contentValues.put("is_active", isActive);
        contentValues.put("msg_cast", castAs);
        db.update("workspacemsgtable", contentValues, "type=? AND typeid=?", new String[]{type, typeId});
    }

    public void updateWorkspaceBlock(String typeId, String type, int block) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("block", block);
        db.update("workspacemsgtable", contentValues, "type=? AND typeid=?", new String[]{type, typeId});
    }

    /**
     * Matches typeid under every type. The trailing space in the clause has no effect.
     */
    public void updateWorkspaceByGid(String gid, int isActive) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_active", isActive);
        db.update("workspacemsgtable", contentValues, "typeid=? ", new String[]{gid});
    }

    public void updateWorkspaceByGid(String gid, int isActive, int messageType) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_active", isActive);
        contentValues.put("message_type", messageType);
        db.update("workspacemsgtable", contentValues, "typeid=? ", new String[]{gid});
    }

    public void updateWorkspaceByGid(String gid, String msg, int isActive, int messageType, int msgStatus, String senderName, String castAs) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("message", msg);
        contentValues.put("is_active", isActive);
        contentValues.put("message_type", messageType);
        contentValues.put("msg_status", msgStatus);
        contentValues.put("sender_name", senderName);
        contentValues.put("msg_cast", castAs);
        db.update("workspacemsgtable", contentValues, "typeid=? ", new String[]{gid});
    }

    public void updateWorkspaceByGidMessage(String gid, String msg, int messageType, String senderName, String castAs) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("message", msg);
        contentValues.put("msg_cast", castAs);
        contentValues.put("message_type", messageType);
        contentValues.put("sender_name", senderName);
        db.update("workspacemsgtable", contentValues, "typeid=? ", new String[]{gid});
    }

    /**
     * Only chatmode changes; chatmodetype keeps its value.
     */
    public void updateWorkspaceChatModeAsMode(String chatMode,String chatModeType,String newMode) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("chatmode", newMode);
        db.update("workspacemsgtable", contentValues, "chatmode=? AND chatmodetype=?", new String[]{chatMode, chatModeType});

    }

    public void updateWorkspaceChatModeAsMode(String chatMode,String chatModeType,String newMode,String newModeType) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("chatmode", newMode);
        contentValues.put("chatmodetype",newModeType);
        db.update("workspacemsgtable", contentValues, "chatmode=? AND chatmodetype=?", new String[]{chatMode, chatModeType});
    }

    /**
     * Matches typeid across every type. Most workspace writes that carry a message reset this flag
     * to 0.
     */
    public void updateWorkspaceDeleteChat(String s1, int Typ) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("delete_chat", Typ);
        db.update("workspacemsgtable", contentValues, "typeid=?", new String[]{s1});
    }

    public void updateWorkspaceForAccountDeleted(int isdecline, String s, String s1, String msg, long time, int messagetype, int isActive, int msgStatus, String senderName, String castAs) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_decline", isdecline);
        contentValues.put("message", msg);
        contentValues.put("datatime", time);
        contentValues.put("message_type", messagetype);
        contentValues.put("chatmode", "");
        contentValues.put("chatmodetype", "");
        contentValues.put("is_active", isActive);
        contentValues.put("msg_status", msgStatus);
        contentValues.put("sender_name", senderName);
        contentValues.put("msg_cast", castAs);
        // The match is s1 on chatmode and s on chatmodetype, and both columns are then cleared to
        // "". Repeating the call with the same arguments therefore matches nothing.
        db.update("workspacemsgtable", contentValues, "chatmode=? AND chatmodetype=?", new String[]{s1, s});
    }

    /**
     * As above, but datatime keeps its old value.
     */
    public void updateWorkspaceForPrivate(int isDecline, String type, String typeId, String msg, int messageType, int isActive, String privatee, String chatMode, String chatModeType, int msgStatus, String senderName, String castAs) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_decline", isDecline);
        contentValues.put("message", msg);
        contentValues.put("type", privatee);
        contentValues.put("is_active", isActive);
        contentValues.put("chatmode", chatMode);
        contentValues.put("chatmodetype", chatModeType);
        contentValues.put("message_type", messageType);
        contentValues.put("msg_status", msgStatus);
        contentValues.put("sender_name", senderName);
        contentValues.put("msg_cast", castAs);
        db.update("workspacemsgtable", contentValues, "type=? AND typeid=?", new String[]{type, typeId});
    }

    /**
     * Moves the row to newId, so later lookups by the old typeid find nothing.
     */
    public void updateWorkspaceForUid(String type, String typeId,String newId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("typeid", newId);
        db.update("workspacemsgtable", contentValues, "type= ? AND typeid=?", new String[]{type, typeId});
    }

    /**
     * Matches typeid across every type.
     */
    public void updateWorkspaceHidden(String s1, int hidden) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("hidden", hidden);
        db.update("workspacemsgtable", contentValues, "typeid=?", new String[]{s1});
    }
}
