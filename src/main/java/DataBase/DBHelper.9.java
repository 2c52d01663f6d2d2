package DataBase;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import utils.ApplicationLoader;

/**
 * Each method opens the helper's writable database and leaves it open; SQLiteOpenHelper returns
 * the same cached instance on later calls. Every write is a plain UPDATE whose affected-row count
 * is dropped, so a key that matches nothing changes nothing and never inserts a row. A null value
 * in a where-argument array makes SQLite's bind step throw IllegalArgumentException.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * The userId argument is the value matched, and memberId is the new value written into the
     * same userId column. A row is renamed only within the given tabletag.
     */
    public void updateGroupMemberId(String memberId, String userId, String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("userId", memberId);

        db.update("group_member", cVal, "userId"
                + "=? and " + "tabletag" + "=?", new String[]{userId, table});
    }
    /**
     * The row is located by _id alone. Both userId and tabletag are overwritten, so the row can
     * move to another table tag. The int memberId is stored into the userId column.
     */
    public void updateGroupMemberIdByRowId(int rowId,int memberId,String tableTag){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("userId",memberId);
        contentValues.put("tabletag",tableTag);
        db.update("group_member",contentValues,"_id" + "=?", new String[]{String.valueOf(rowId)});
    }
    /**
     * The first argument is matched against the userId column, not the useruid column. Only the
     * useruid column receives the new uid.
     */
    public void updateGroupMemberUidByTag(String useruid, String tableTag, String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("useruid", uid);

        db.update("group_member", cVal, "userId"+ "=? and " + "tabletag" + "=?", new String[]{useruid, tableTag});
    }

    /**
     * Matches by the local uuid, the key a message has on this device.
     */
    public void updateGroupMsgAndCast(String uuidlocal, String msg, String cast) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("grpmsgtext", msg);
        cVal.put("grpmsgcast", cast);
        db.update("groupmsgtable", cVal, "uuid_local" + "=?",
                new String[]{uuidlocal});
    }

    /**
     * Matches by the sender's local id within one group and one sender uid. All three must agree,
     * because senderMsgLocalId on its own can repeat across senders or groups.
     */
    public void updateGroupMsgAndCast(String senderMsgLocalId,String ggid,String uid, String msg, String cast) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("grpmsgtext", msg);
        cVal.put("grpmsgcast", cast);
        db.update("groupmsgtable", cVal, "senderMsgLocalId" + "=? and "+ "grpmsgGid" + "=? and " + "grpmsguid" + "=?",
                new String[]{senderMsgLocalId,ggid,uid});
    }
    /**
     * Has the same effect as updateGroupNameByGid: both write name keyed on ggid.
     */
    public void updateGroupName(String ggid, String name) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cVal = new ContentValues();
        cVal.put("name", name);

        db.update("grouptable", cVal, "ggid" + "=?",
                new String[]{ggid});
    }
    public void updateGroupNameByGid(String grpgid,String name) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cVal = new ContentValues();
        cVal.put("name", name);

        db.update("grouptable", cVal, "ggid" + "=?",
                new String[]{grpgid});
    }
    public void updateGroupNameDescByGid(String grpgid,String name,String desc) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cVal = new ContentValues();
        cVal.put("name", name);
        cVal.put("description", desc);

        db.update("grouptable", cVal, "ggid" + "=?",
                new String[]{grpgid});
    }
    /**
     * Every grouptable row whose grpadmin equals oldadminid is reassigned, across all groups at
     * once. The id is bound as text, for example 42 becomes "42".
     */
    public void updateGroupTableAdminId(int newadminid, int oldadminid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("grpadmin", newadminid);
        db.update("grouptable", cVal, "grpadmin" + "=?",
                new String[]{String.valueOf(oldadminid)});
    }

    /**
     * Update the acknowledged message id of a group ack row
     * @param uUid
     */
    public void updateGrpAck(String uUid,String msgid){
        // Rows are keyed by uuid. Other ack columns, such as the delivered and viewed lists, are
        // left as they are.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("ack_msgid", msgid);
        db.update("grp_ack_table", cVal, "uuid" + " = ?",
                new String[]{uUid});
    }
    /**
     * Writes the delivered list and the unread list together, so the two stay in step for that
     * uuid. Any viewed list already stored is kept.
     */
    public void updateGrpDeliveredReport(String uUid,String delivered,String unreadUids){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("uid_delivered", delivered);
        cVal.put("unreadUid",unreadUids);
        db.update("grp_ack_table", cVal, "uuid" + " = ?",
                new String[]{uUid});
    }
    /**
     * The argument is matched against grp_gid, so every invite row for that group gets the same
     * isShown flag.
     */
    public void updateGrpInviteIsShown(String uUid,int isShown){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("grp_isShown", isShown);
        db.update("grp_invite", cVal, "grp_gid" + "=?",
                new String[]{uUid});
    }
    public void updateGrpReadUnReadTag(String uUid,String read,String unread){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("read", read);
        cVal.put("unread", unread);
        db.update("grp_ack_table", cVal, "uuid" + " = ?",
                new String[]{uUid});
    }
    /**
     * The argument is matched against ack_gid, not uuid, so every ack row of that group gets the
     * same unread value.
     */
    public void updateGrpReadUnReadTagByGid(String msgId,String unread){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("unread", unread);
        db.update("grp_ack_table", cVal, "ack_gid" + " = ?",
                new String[]{msgId});
    }
    /**
     * Delivered, viewed and unread lists are replaced in one statement. Columns left out here,
     * such as read and unread, keep their values.
     */
    public void updateGrpViewedReport(String uUid,String viewedUids,String delivered,String unreadUids){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("uid_delivered", delivered);
        cVal.put("viewedUid",viewedUids);
        cVal.put("unreadUid",unreadUids);
        db.update("grp_ack_table", cVal, "uuid" + " = ?",
                new String[]{uUid});
    }
    public void updateHandleAutoJoin(String hid, int autoJoin) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("h_auto_join", autoJoin);
        db.update("handleDetails", cVal, "hid" + "=?",
                new String[]{hid});
    }
    public void updateHandleDescription(String hid, String description) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("h_description", description);
        db.update("handleDetails", cVal, "hid" + "=?",
                new String[]{hid});
    }
    /**
     * Update handleDetail in handle table
     */
    public void updateHandleDetails(String hid, String name, String description,
                                    String lowImage, String highImage, String adminId,
                                    int privateMode, int isDeleted, String colorCode,
                                    int isActive, int memberCount, int memberLimit,
                                    long expiry, String handleType, int autoJoin) {
        // Any exception, including one raised while opening the database, is caught and discarded.
        // A caller therefore cannot tell whether the row changed. All fourteen columns are
        // overwritten, so a field passed as null is stored as NULL.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cVal = new ContentValues();
            cVal.put("h_name", name);
            cVal.put("h_description", description);
            cVal.put("h_imglowres", lowImage);
            cVal.put("h_imghighres", highImage);
            cVal.put("h_adminUid", adminId);
            cVal.put("h_isprivate", privateMode);
            cVal.put("h_is_deleted", isDeleted);
            cVal.put("h_colorcode", colorCode);
            cVal.put("h_isActive", isActive);
            cVal.put("h_member_count", memberCount);
            cVal.put("h_member_limit", memberLimit);
            cVal.put("h_expiry", expiry);
            cVal.put("h_handleType", handleType);
            cVal.put("h_auto_join", autoJoin);
            db.update("handleDetails", cVal, "hid" + "=?",
                    new String[]{hid});
        } catch (Exception e) {
        }
    }
    /**
     * memberLimit is a long here, while updateHandleDetails takes an int for the same column.
     */
    public void updateHandleExpiry(String hid, long expiry, long memberLimit) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("h_expiry", expiry);
        cVal.put("h_member_limit", memberLimit);
        db.update("handleDetails", cVal, "hid" + "=?",
                new String[]{hid});
    }
    public void updateHandleIsActiveByGid(String hid, int isActive) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("h_isActive", isActive);
        db.update("handleDetails", cVal, "hid" + "=?",
                new String[]{hid});
    }
    /**
     * Sets both flags in one statement, so a reader never sees the row with only one of them
     * changed.
     */
    public void updateHandleIsDeletedActiveByGid(String hid, int isDeleted, int isActive) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("h_is_deleted", isDeleted);
        cVal.put("h_isActive", isActive);
        db.update("handleDetails", cVal, "hid" + "=?",
                new String[]{hid});
    }
    public void updateHandleIsDeletedByGid(String hid, int isDeleted) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("h_is_deleted", isDeleted);
        db.update("handleDetails", cVal, "hid" + "=?",
                new String[]{hid});
    }
    public void updateHandleIsStore(String hid, int isStore) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("h_is_store", isStore);
        db.update("handleDetails", cVal, "hid" + "=?",
                new String[]{hid});
    }
    public void updateHandleLowImage(String hid, String lowImage) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("h_imglowres", lowImage);
        db.update("handleDetails", cVal, "hid" + "=?",
                new String[]{hid});
    }
    public void updateHandleMemberCount(String hid, int memberCount) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("h_member_count", memberCount);
        db.update("handleDetails", cVal, "hid" + "=?",
                new String[]{hid});
    }
    public void updateHandleName(String hid, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("h_name", name);
        db.update("handleDetails", cVal, "hid" + "=?",
                new String[]{hid});
    }
    public void updateHandleNameDescByGid(String hid, String name, String desc) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("h_name", name);
        cVal.put("h_description", desc);
        db.update("handleDetails", cVal, "hid" + "=?",
                new String[]{hid});
    }
    public void updateHandlePrivate(String hid, int privateMode) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("h_isprivate", privateMode);
        db.update("handleDetails", cVal, "hid" + "=?",
                new String[]{hid});
    }
    /*
     * Mark emails as deleted by email address
     */
    public void updateIsDeletedByEmail(String email) {
        // rawQuery does not run the statement when it is called. The statement runs when the
        // cursor is first filled, which is the getCount() call below; without that call the rows
        // would stay unchanged. String.valueOf turns a null email into the text "null", so a null
        // argument matches that literal rather than throwing.
        Cursor cursor = this.getWritableDatabase()
                .rawQuery("update user_email set isdeleted = 1 where email=?", new String[]{String.valueOf(email)});
        // The moveToFirst only positions the cursor. The preceding getCount() is what forces the
        // UPDATE to execute.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        // Closing the cursor releases the compiled statement. It comes after getCount(), so the
        // write has already happened.
        if (cursor != null) {
            cursor.close();
        }
    }
    /*
     * Mark phones as deleted by phone number
     */
    public void updateIsDeletedByPhone(String phone) {
        // As in the email variant, the UPDATE runs only once getCount() fills the cursor. A null
        // phone is bound as the text "null".
        Cursor cursor = this.getWritableDatabase()
                .rawQuery("update user_phone set isdeleted = 1 where phone =?", new String[]{String.valueOf(phone)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        if (cursor != null) {
            cursor.close();
        }
    }
    /*
     * Mark emails of a local contact as deleted
     */
    public void updateIsDeletedEmail(String localContactId) {
        // Every email row whose id belongs to a user_details row with this local contact id is
        // flagged, possibly several per contact. The statement runs when getCount() fills the
        // cursor.
        Cursor cursor = this.getWritableDatabase()
                .rawQuery("update user_email set isdeleted = 1 where id IN (select id from user_details where localcontactid =?)",
                        new String[]{String.valueOf(localContactId)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        if (cursor != null) {
            cursor.close();
        }
    }
    /*
     * Mark phones of a local contact as deleted
     */
    public void updateIsDeletedPhone(String localContactId) {
        // Same subquery as the email variant, applied to user_phone. The write happens at
        // getCount(), not at rawQuery.
        Cursor cursor = this.getWritableDatabase()
                .rawQuery("update user_phone set isdeleted = 1 where id IN (select id from user_details where localcontactid =?)",
                        new String[]{String.valueOf(localContactId)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        if (cursor != null) {
            cursor.close();
        }
    }
    public void updateJoinRequest(String hid, String uid, String firstName, String lastName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("jr_firstname", firstName);
        cVal.put("jr_lastname", lastName);
        // A join request is identified by the pair of handle id and user uid. Only the name
        // columns change.
        db.update("joinRequest", cVal, "jr_hid" + "=? and " + "jr_uid" + "=?",
                new String[]{hid, uid});
    }

    /**
     * Rows are keyed by the temp_md hash, not by a row id. The fileMimeType argument is written
     * into the file_md column.
     */
    public void updateKeyByFileId(String hashKey, String secretKey, String time, String fileMimeType, String size) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("file_key", secretKey);
        cVal.put("expires_in", time);
        cVal.put("file_md", fileMimeType);
        cVal.put("file_size",size);
        db.update("upload_file", cVal, "temp_md" + "=?",
                new String[]{hashKey});
    }
    public void updateKeyByFileIdPath(String hashKey, String path) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("file_path", path);
        db.update("upload_file", cVal, "temp_md" + "=?",
                new String[]{hashKey});
    }
    public void updateKeyByFileIdSize(String hashKey, String size) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("file_size", size);
        db.update("upload_file", cVal, "temp_md" + "=?", new String[]{hashKey});
    }

    /**
     * Writes fileTempPath, while updateKeyByFileIdPath writes file_path. The two paths are stored
     * separately for the same hash.
     */
    public void updateKeyByFileIdPathTemp(String hashKey, String path) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("fileTempPath", path);
        db.update("upload_file", cVal, "temp_md" + "=?",
                new String[]{hashKey});
    }
    /*
     * Update server last name by phone Id
     */
    public void updateLastNameByPhoneId(int id, String lastName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // A null last name is stored as an empty string, so server_lastname never receives NULL
        // through this method.
        if (lastName == null) {
            lastName = "";
        }
        contentValues.put("server_lastname", lastName);
        db.update("user_phone", contentValues, "phone_id = ?", new String[]{String.valueOf(id)});
    }
    /**
     * Unlike the phone variant, a null lastName is written as NULL here.
     */
    public void updateLastNameByUserId(int id, String lastName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("lastname", lastName);
        db.update("user_details", contentValues, "id = ?", new String[]{String.valueOf(id)});
    }
    public void updatePath(String pmId, String img, String path) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("pm_path", path);
            // A product media row is identified by both its id and its media URL. Any exception is
            // swallowed, so a failed write leaves no trace.
            db.update("product_media_table", values, "pm_id" + "=? and " + "pm_media_url" + "=?", new String[]{pmId, img});
        } catch (Exception e) {
        }
    }
    public void updatePaymentInfo(int paymentId, String customInfo, String detailInfo) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("custom_info", customInfo);
            values.put("detail_info", detailInfo);
            // Exceptions are caught and dropped. The payment id is bound as text.
            db.update("payment_info", values, "_id" + "=?", new String[]{String.valueOf(paymentId)});
        } catch (Exception e) {
        }
    }
    /*
     * Update appId in phone table using phone Id
     */
    public void updatePhoneAppIdByPhoneId(int id, String appId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // appId is not defaulted, so a null value clears appidserver.
        contentValues.put("appidserver", appId);
        db.update("user_phone", contentValues, "phone_id = ?", new String[]{String.valueOf(id)});
    }
    /*
     * Update appId in phone table using Uid
     */
    public void updatePhoneAppIdByUid(String uid, String appId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("appidserver", appId);
        // Every phone row carrying this server uid is updated, which can be more than one number
        // per user.
        db.update("user_phone", contentValues, "uidserver = ?", new String[]{uid});
    }

    public void updatePhoneDetailsByPhone(String serverPhone, String serverFirstName, String serverLastName, String appId, String uid,String version) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // Null names become empty strings before the write, so the later check treats a missing
        // first name as empty.
        if (serverFirstName == null) {
            serverFirstName = "";
        }
        if (serverLastName == null) {
            serverLastName = "";
        }
        contentValues.put("server_firstname", serverFirstName);
        contentValues.put("server_lastname", serverLastName);
        contentValues.put("appidserver", appId);
        contentValues.put("uidserver", uid);
        db.update("user_phone", contentValues, "phone = ?", new String[]{serverPhone});
        // The server-info step runs only when both the uid and the first name are non-empty. This
        // path calls updateUserServerInfo, whereas the by-id variant calls insertUserServerInfo.
        if (uid != null && !uid.isEmpty() && serverFirstName != null && !serverFirstName.isEmpty()) {
            updateUserServerInfo(uid, serverFirstName, serverLastName,version);
        }
    }
    /*
     * Update phone details in phone table using phone Id and insert server user info
     */
    public void updatePhoneDetailsByPhoneId(int id, String serverFirstName, String serverLastName, String appId, String uid,String version) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        if (serverFirstName == null) {
            serverFirstName = "";
        }
        if (serverLastName == null) {
            serverLastName = "";
        }
        contentValues.put("server_firstname", serverFirstName);
        contentValues.put("server_lastname", serverLastName);
        contentValues.put("appidserver", appId);
        contentValues.put("uidserver", uid);
        db.update("user_phone", contentValues, "phone_id = ?", new String[]{String.valueOf(id)});
        // Requires a non-empty uid and a non-empty first name. A last name may still be empty, for
        // example "" after null defaulting.
        if (uid != null && !uid.isEmpty() && serverFirstName != null && !serverFirstName.isEmpty()) {
            insertUserServerInfo(uid, serverFirstName, serverLastName,version);
        }
    }
    /*
     * Update phone details by phone Id and insert server user info unless it is the current user
     */
    public void updatePhoneDetailsByPhoneIdValue(int id, String serverFirstName, String serverLastName, String uid,String version) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        if (serverFirstName == null) {
            serverFirstName = "";
        }
        if (serverLastName == null) {
            serverLastName = "";
        }
        contentValues.put("server_firstname", serverFirstName);
        contentValues.put("server_lastname", serverLastName);
        contentValues.put("uidserver", uid);
        db.update("user_phone", contentValues, "phone_id = ?", new String[]{String.valueOf(id)});
        // Mode 0 is Context.MODE_PRIVATE. If no uid is stored, the default "" never equals a uid
        // here, because empty uids are already excluded.
        SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences(
                "EtherMsgconfiq", 0);
        String currentUid = pref.getString("uid", "");
        // The server info is skipped when the uid is the current user's own, so only other users
        // are written.
        if (uid != null && !uid.isEmpty() && !currentUid.equals(uid) && serverFirstName != null && !serverFirstName.isEmpty()) {
            insertUserServerInfo(uid, serverFirstName, serverLastName,version);
        }
    }
    /*
     * Update userName in phone table by server phone
     */
    public void updatePhoneDetailsByPhoneNotAppId(String serverPhone, String serverFirstName, String serverLastName, String uid,String version) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        if (serverFirstName == null) {
            serverFirstName = "";
        }
        if (serverLastName == null) {
            serverLastName = "";
        }
        contentValues.put("server_firstname", serverFirstName);
        contentValues.put("server_lastname", serverLastName);
        contentValues.put("uidserver", uid);
        // Unlike updatePhoneDetailsByPhone, appidserver is not touched here.
        db.update("user_phone", contentValues, "phone = ?", new String[]{serverPhone});
        if (uid != null && !uid.isEmpty() && serverFirstName != null && !serverFirstName.isEmpty()) {
            updateUserServerInfo(uid, serverFirstName, serverLastName,version);
        }
    }
    /**
     * Without a uid, every conversation holding this msgid and type gets the new ack. The overload
     * below limits the change to one uid.
     */
    public void updatePrivateByMsgId(String msgId, String msgType, int mack) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal1 = new ContentValues();
        cVal1.put("msgack", mack);
        db.update(
                "privatemsgtable",
                cVal1,
                "msgid" + "=? and " + "msgtype" + "=?", new String[]{msgId, msgType});
    }
    public void updatePrivateByMsgId(String msgId,String uiD, String msgType, int mack) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal1 = new ContentValues();
        cVal1.put("msgack", mack);
        db.update(
                "privatemsgtable",
                cVal1,
                "msgid" + "=? and " + "msguid" + "=? and " + "msgtype" + "=?", new String[]{msgId,uiD, msgType});
    }
    public void updatePrivateDelivered(String uuidlocal, int msgdelivered) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("delivered", msgdelivered);
        db.update("privatemsgtable", cVal, "uuid_local" + "=?",
                new String[]{uuidlocal});
    }
    /**
     * The msgid range is inclusive at both ends. For example, startId 10 and endId 12 mark ids 10,
     * 11 and 12 for that uid and type. Both bounds are bound as text.
     */
    public void updatePrivateDeliveredForRecieved(String msguid, String msgType, int msgdelivered, long startId, long endId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("delivered", msgdelivered);
        db.update("privatemsgtable", cVal, "msguid" + "=? and " + "msgtype" + "=? and " + "msgid" + " >= ? and " + "msgid" + " <= ?",
                new String[]{msguid, msgType, String.valueOf(startId), String.valueOf(endId)});
    }
    public void updatePrivateMsg(String uuidlocal, String msg) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("msgtext", msg);
        db.update("privatemsgtable", cVal, "uuid_local" + "=?",
                new String[]{uuidlocal});
    }
    public void updatePrivateMsgAndCast(String uuidlocal, String msg, String cast) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("msgtext", msg);
        cVal.put("msgcast", cast);
        db.update("privatemsgtable", cVal, "uuid_local" + "=?",
                new String[]{uuidlocal});
    }
    public void updatePrivateMsgAndCast(String senderMsgLocalId,String uid, String msg, String cast) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("msgtext", msg);
        cVal.put("msgcast", cast);
        db.update("privatemsgtable", cVal, "senderMsgLocalId" + "=? and "+ "msguid"+ "=?",
                new String[]{senderMsgLocalId,uid});
    }
    /**
     * msgSender is the value matched, and oldId is the value written. Every row from that sender
     * is rewritten, across all conversations.
     */
    public void updatePrivateMsgForSenderUid(String msgSender,String oldId){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("msgsender", oldId);
        db.update("privatemsgtable", values, "msgsender"+"=?", new String[]{msgSender});
    }
    /**
     * Same argument order as above, applied to msguid: rows with msguid equal to the first
     * argument receive the second.
     */
    public void updatePrivateMsgForUid(String msgSender,String oldId){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("msguid", oldId);
        db.update("privatemsgtable", values, "msguid"+"=?", new String[]{msgSender});
    }
    /**
     * Puts the id and timestamp onto the row found by its local uuid, so both change together.
     */
    public void updatePrivateMsgId(String uuidlocal, long msgid, long date) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("msgid", msgid);
        cVal.put("msgdatetime", date);
        db.update("privatemsgtable", cVal, "uuid_local" + "=?",
                new String[]{uuidlocal});
    }
    /**
     * Only orgMsg changes. Any orgMsgUUID already stored is left as it is.
     */
    public void updatePrivateMsgReplyMsgIdAndType(String msgId, String msgType, String replyMsgId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("orgMsg", replyMsgId);
        db.update("privatemsgtable", cVal, "msgid" + "=? and " + "msgtype" + "=?",
                new String[]{msgId, msgType});
    }
    /**
     * Writes both reply references in one statement so they stay consistent.
     */
    public void updatePrivateMsgReplyMsgIdAndType(String msgId, String msgType, String replyMsgId,String replyuuid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("orgMsg", replyMsgId);
        cVal.put("orgMsgUUID",replyuuid);
        db.update("privatemsgtable", cVal, "msgid" + "=? and " + "msgtype" + "=?",
                new String[]{msgId, msgType});
    }
    public void updatePrivateMsgReplyUidMsgIdAndType(String msgId, String msgType, String replyuid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put("orgMsgUUID", replyuid);
        db.update("privatemsgtable", cVal, "msgid" + "=? and " + "msgtype" + "=?",
                new String[]{msgId, msgType});
    }
}
