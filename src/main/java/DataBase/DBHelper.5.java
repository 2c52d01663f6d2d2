package DataBase;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Read-only query methods of DBHelper: they look up rows in the local SQLite
// database and return either a cursor or a single value taken from it.
public class DBHelper extends SQLiteOpenHelper {

    // Returns the "h_member_limit" value of the first handleDetails row matching
    // hid, or 0 if no such row exists.
    public int getMemberLimitFromHandleDetails(String hid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select h_member_limit from handleDetails where hid=?";
        Cursor c = db.rawQuery(query, new String[]{hid});
        int num = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            num = c.getInt(0);
        }
        c.close();
        return num;
    }

    // Counts group_member rows for a group (gid) that have the given status.
    public int getMembersCountByGIDandSTATUS(String gid, String status) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select Count(*) from group_member where gid=? AND status =?";
        Cursor c = db.rawQuery(query, new String[]{gid, status});
        int num = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            num = c.getInt(0);
        }
        c.close();
        return num;
    }

    // Returns the smallest msgid (excluding msgid = 0) of private messages with the
    // given user, message type and delivered state, or 0 if none.
    public long getMinPrivateMsgIdVal(String to, String type, int delivered) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select min(msgid)  from privatemsgtable where msguid =? and msgtype = ? and delivered =" + delivered + " and msgid != 0";
        Cursor c = db.rawQuery(query, new String[]{to, type});
        long msgId = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            msgId = c.getLong(0);
        }
        c.close();
        return msgId;
    }

    // Returns all oneMessenger rows matching the given event date and replied-to id.
    public Cursor getOneMBirthday(String event_date, String replied_to) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from oneMessenger where event_date = ? and replied_to = ?";
        Cursor c = db.rawQuery(query, new String[]{event_date, replied_to});
        return c;
    }

    // Returns the oneMessenger rows for a given chat id.
    public Cursor getOneMessengerData(String key) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from oneMessenger where chatId = ?";
        Cursor c = db.rawQuery(query, new String[]{key});
        return c;
    }

    public Cursor getPayDetails() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from payment_details_table ORDER BY time desc";
        Cursor c = db.rawQuery(query, null);
        return c;
    }

    public Cursor getPaymentInfo() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from payment_info";
        Cursor c = db.rawQuery(query, null);
        return c;
    }

    // Returns the user_phone row(s) for a phone_id, moving to the first row if any.
    public Cursor getPhoneDetailById(int phone_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from user_phone where phone_id =" + phone_id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getPhoneDetailByUid(String uid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from user_phone where uidserver =?";
        Cursor cursor = db.rawQuery(query, new String[]{uid});
        return cursor;
    }

    public Cursor getPhoneDetailsByPhone(String phone) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from user_phone where phone =?";
        Cursor cursor = db.rawQuery(query, new String[]{phone});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    // Returns (rowcount of user_phone) - 1 so that one row is excluded from the count.
    public int getPhoneDetailsCount() {
        int count = 1;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select Count(*) from user_phone";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        return count - 1;
    }

    public Cursor getPhoneDetaisByUserId(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from user_phone where id =?";
        Cursor cursor = db.rawQuery(query, new String[]{id});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getPhoneId(String phone) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from user_phone where phone = ?";
        Cursor c = db.rawQuery(query, new String[]{phone});
        return c;
    }

    // Phone rows whose phone column is in the given comma-separated list.
    public Cursor getPhoneIdsByPhoneNums(String phones) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select phone_id from user_phone where phone IN (" + phones + ")";
        Cursor c = db.rawQuery(query, null);
        return c;
    }

    public Cursor getPhoneIdsFromPhoneByUid(String uids) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select phone_id from user_phone where uidserver IN (" + uids + ")";
        Cursor c = db.rawQuery(query, null);
        return c;
    }

    public Cursor getPhoneIdByUid(String uid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select phone_id  from user_phone where uidserver = ?";
        Cursor cursor = db.rawQuery(query, new String[]{uid});
        return cursor;
    }

    public Cursor getPhoneIdForName(String phone) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select id,appidserver,uidserver from user_phone where phone = ?";
        Cursor c = db.rawQuery(query, new String[]{phone});
        return c;
    }

    public Cursor getPhoneNumberByUid(String uid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select phone from user_phone where uidserver =?";
        Cursor c = db.rawQuery(query, new String[]{uid});
        return c;
    }

    public Cursor getPhoneTable() {
        SQLiteDatabase db = this.getReadableDatabase();
        String str = "select * from user_details u, user_phone p where u.id = p.id";
        return db.rawQuery(str, null);
    }

    public Cursor getPhotoDetails() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from photo_details";
        Cursor c = db.rawQuery(query, null);
        return c;
    }

    public Cursor getPhotoDetailsByPhotoId(String uid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from photo_details where uid = ?";
        Cursor c = db.rawQuery(query, new String[]{uid});
        return c;
    }

    public Cursor getPhotoLoad() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from photoDownload";
        Cursor cc = db.rawQuery(query, null);
        return cc;
    }

    public Cursor getPhotoLoadFromChatId(String chatId, int isGroup) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from photoDownload where chatId = ? and isGroup =" + isGroup;
        Cursor cursor = db.rawQuery(query, new String[]{chatId});
        return cursor;
    }

    // Returns private-chat messages with this user whose msgdatetime is within
    // [startTime, endTime), joined with upload_file on file_id.
    public Cursor getPrivateChatDataByTimeStamps(String uid, long startTime, long endTime) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select pm.uuid_local,pm.msgid, pm.msgtext, pm.msgtype,pm.msgcast,pm.msguid,pm.msgsender," +
                "pm.msgack,pm.msgacksource, pm.msgdatetime,pm.msglat,pm.msglong,pm.file_id,pm.event_address," +
                "pm.event_desc,pm.event_time,pm.event_date,pm.fileText,pm.delivered,pm.orgMsg,pm.orgMsgUUID," +
                "pm.senderMsgLocalId,pm.orgMsgUserUid,f.id,f.file_md,f.file_path,f.file_key,f.file_name," +
                "f.file_size,f.file_extension,f.file_avatar,f.download_url,f.temp_md,f.expires_in,f.fileStart," +
                "f.fileTempPath,f.fileOwn_avatar from privatemsgtable pm LEFT OUTER JOIN upload_file " +
                "f ON pm.file_id = f.id WHERE pm.msguid = ? and pm.msgdatetime >= " +
                startTime + " and pm.msgdatetime < " + endTime;

        query += " ORDER BY pm.msgdatetime desc";
        return db.rawQuery(query, new String[]{uid});
    }

    public Cursor getPrivateMsg(String buddyUid, String msgtype, int msgLimit) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query1 = "select msgtext, msgdatetime, msgid from privatemsgtable where msguid =? and msgtype = ?  ORDER BY msgdatetime DESC LIMIT " + msgLimit;
        Cursor cursor1 = db.rawQuery(query1, new String[]{buddyUid, msgtype});
        return cursor1;
    }

    // Returns the msgtext of the most recent private message (window of msgLimit rows)
    // with this user, or "" if there is none.
    public String getPrivateMsg(String buddyUid, int msgLimit) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select msgtext from privatemsgtable where msguid =? ORDER BY msgdatetime DESC LIMIT " + msgLimit;
        Cursor cursor = db.rawQuery(query, new String[]{buddyUid});
        String msg = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            msg = cursor.getString(0);
        }
        cursor.close();
        return msg;
    }

    public Cursor getPrivateMsgAll(String buddyUid, int msgLimit) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from privatemsgtable where msguid =? ORDER BY msgdatetime DESC LIMIT " + msgLimit;
        Cursor cursor = db.rawQuery(query, new String[]{buddyUid});
        return cursor;
    }

    public String getPrivateMsgCall(String uuid_local) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select msgtext from privatemsgtable where uuid_local =?";
        Cursor cursor = db.rawQuery(query, new String[]{uuid_local});
        String msg = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            msg = cursor.getString(0);
        }
        cursor.close();
        return msg;
    }

    public Cursor getPrivateMsgDataChatId(String searchMsg, String uid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select pm.uuid_local,pm.msgid, pm.msgtext, pm.msgtype,pm.msgcast,pm.msguid," +
                "pm.msgsender,pm.msgack,pm.msgacksource, pm.msgdatetime,pm.msglat,pm.msglong,pm.file_id," +
                "pm.event_address,pm.event_desc,pm.event_time,pm.event_date,pm.fileText,pm.delivered," +
                "pm.orgMsg,pm.orgMsgUUID,pm.senderMsgLocalId,f.id,f.file_md,f.file_path,f.file_key," +
                "f.file_name,f.file_size,f.file_extension,f.file_avatar,f.download_url,f.temp_md," +
                "f.expires_in,f.fileStart,f.fileTempPath,f.fileOwn_avatar from privatemsgtable pm " +
                "LEFT OUTER JOIN upload_file f ON pm.file_id = f.id WHERE pm.uuid_local = ?" +
                " and pm.msguid = ?";
        Cursor cursor = db.rawQuery(query, new String[]{searchMsg, uid});
        return cursor;
    }

    public Cursor getPrivateMsgDataForward(String searchMsg) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select pm.uuid_local,pm.msgid, pm.msgtext, pm.msgtype,pm.msgcast,pm.msguid," +
                "pm.msgsender,pm.msgack,pm.msgacksource, pm.msgdatetime,pm.msglat,pm.msglong,pm.file_id," +
                "pm.event_address,pm.event_desc,pm.event_time,pm.event_date,pm.fileText,pm.delivered," +
                "pm.orgMsg,pm.orgMsgUUID,pm.senderMsgLocalId,f.id,f.file_md,f.file_path,f.file_key," +
                "f.file_name,f.file_size,f.file_extension,f.file_avatar,f.download_url,f.temp_md," +
                "f.expires_in,f.fileStart,f.fileTempPath,f.fileOwn_avatar from privatemsgtable pm " +
                "LEFT OUTER JOIN upload_file f ON pm.file_id = f.id WHERE pm.uuid_local = ?";
        Cursor cursor = db.rawQuery(query, new String[]{searchMsg});
        return cursor;
    }

    public Cursor getPrivateMsgForUUID(String buddyUid, long msgId, String msgType) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query2 = "select uuid_local from privatemsgtable where msguid = ? and msgid = " + msgId + " and msgtype = ?";
        Cursor cursor2 = db.rawQuery(query2, new String[]{buddyUid, msgType});
        return cursor2;
    }

    public Cursor getPrivateMsgGetCur(String buddyUid, int msgLimit) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from privatemsgtable where msguid =? ORDER BY msgdatetime DESC LIMIT " + msgLimit;
        Cursor cursor = db.rawQuery(query, new String[]{buddyUid});
        return cursor;
    }

    public Cursor getPrivateMsgId(String buddyUid, String msgType, long msgId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query1 = "select msgtext,msguid, msgdatetime, msgid  from privatemsgtable where msguid =? and msgtype = ? and msgid=" + msgId;
        Cursor cursor1 = db.rawQuery(query1, new String[]{buddyUid, msgType});
        return cursor1;
    }

    public Cursor getPrivateMsgMatch(String searchText) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select msgtext,msguid, msgdatetime,delivered, msgtype, msgcast,uuid_local from privatemsgtable where upper(msgtext) glob ? and msgcast != 'deletedMsg' ORDER BY msgdatetime DESC";
        Cursor cursor = db.rawQuery(query, new String[]{"*" + searchText.toUpperCase() + "*"});
        return cursor;
    }

    public Cursor getPrivateMsgMatch(String searchText, long beforeTime) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select msgtext,msguid, msgdatetime,delivered, msgtype, msgcast,uuid_local from privatemsgtable where upper(msgtext) glob ? and msgcast != 'deletedMsg' and msgdatetime < " + beforeTime + " ORDER BY msgdatetime DESC limit 1";
        Cursor cursor = db.rawQuery(query, new String[]{"*" + searchText.toUpperCase() + "*"});
        return cursor;
    }

    public long getPrivateMsgTime(String uuid_local) {
        long msgDateTime = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select msgdatetime from privatemsgtable where uuid_local =?";
        Cursor cursor = db.rawQuery(query, new String[]{uuid_local});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            msgDateTime = cursor.getLong(0);
        }
        cursor.close();
        return msgDateTime;
    }

    public Cursor getPrivateMsgUuid(String uuid, String buddyUid, int msgLimit) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from privatemsgtable where senderMsgLocalId = ? and msguid = ? ORDER BY msgdatetime DESC LIMIT " + msgLimit;
        Cursor cursor = db.rawQuery(query, new String[]{uuid, buddyUid});
        return cursor;
    }

    public Cursor getPrivateTime(String buddyUid, String msgType) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query3 = "select msgdatetime from privatemsgtable where msguid =? and msgtype = ? ORDER BY msgdatetime DESC LIMIT 1";
        Cursor cursor3 = db.rawQuery(query3, new String[]{buddyUid, msgType});
        return cursor3;
    }

    public Cursor getPrivateUidByMsgId(long msgId, String msgType) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select msguid,delivered, uuid_local, msgcast from privatemsgtable where msgid =" + msgId + " " +
                "and msgtype = ?";
        Cursor cursor = db.rawQuery(query, new String[]{msgType});
        return cursor;
    }

    public Cursor getProductByPid(String pid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from product_table where p_id = ?";
        Cursor c = db.rawQuery(query, new String[]{pid});
        return c;
    }

    public Cursor getProductImage(String pmid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from product_media_table where pm_id = ?";
        Cursor c = db.rawQuery(query, new String[]{pmid});
        return c;
    }

    // Returns the number of rows currently in groupmsgqueuetable.
    public int getQueueCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select *  from groupmsgqueuetable ";
        Cursor c = db.rawQuery(query, null);
        int count = 0;
        if (c.getCount() > 0) {
            count = c.getCount();
        }
        c.close();
        return count;
    }

    public Cursor getRetryGroup(String fileMdCode) {
        SQLiteDatabase db = this.getReadableDatabase();
        String groupQry = "select gm.uuid_local,gm.grpmsgcast, gm.grpmsgGid from groupmsgtable gm " +
                "LEFT OUTER JOIN upload_file f ON gm.file_id = f.id WHERE f.file_md= ?";
        Cursor cursorGrp = db.rawQuery(groupQry, new String[]{fileMdCode});
        return cursorGrp;
    }

    public Cursor getRetryGroupTempMd(String file_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String groupQry = "select gm.uuid_local, gm.grpmsgGid from groupmsgtable gm LEFT OUTER JOIN upload_file " +
                "f ON gm.file_id = f.id WHERE f.temp_md= ?";
        Cursor cursorGrp = db.rawQuery(groupQry, new String[]{file_id});
        return cursorGrp;
    }

    public Cursor getRetryPrivate(String fileMdCode) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select pm.uuid_local,pm.msgcast,pm.msguid from privatemsgtable pm " +
                "LEFT OUTER JOIN upload_file f ON pm.file_id = f.id WHERE f.file_md= ?";
        Cursor cursor = db.rawQuery(query, new String[]{fileMdCode});
        return cursor;
    }

    public Cursor getRetryPrivateTempMd(String file_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select pm.uuid_local,pm.msguid from privatemsgtable pm " +
                "LEFT OUTER JOIN upload_file f ON pm.file_id = f.id WHERE f.temp_md= ?";
        Cursor cursor = db.rawQuery(query, new String[]{file_id});
        return cursor;
    }

    public Cursor getServerIdFromPhone(int phone_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select uidserver from user_phone where phone_id =" + phone_id;
        Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }

    public Cursor getShareContact(String grpMsgGid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from shareContactTable where uuid = ?";
        Cursor c = db.rawQuery(query, new String[]{grpMsgGid});
        return c;
    }

    // Counts group messages with gid that have attached media (imageMsg, videoMsg,
    // or fileMsg casts) and a non-zero fileStart, via a join with upload_file.
    public int getSharedMediaCount(String grpMsgGid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select Count(*) from groupmsgtable gm LEFT OUTER JOIN upload_file f ON gm.file_id = f.id " +
                "WHERE gm.grpmsgGid=  ? and f.fileStart != 0 and (gm.grpmsgcast = 'imageMsg' OR gm.grpmsgcast" +
                " = 'videoMsg' OR gm.grpmsgcast = 'fileMsg')";
        Cursor cursor = db.rawQuery(query, new String[]{grpMsgGid});
        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public Cursor getShowNotificationTime() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from showNotification ORDER BY time desc";
        Cursor c = db.rawQuery(query, null);
        return c;
    }

    public Cursor getStatusData() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from status_table ORDER BY status_time desc";
        Cursor c = db.rawQuery(query, null);
        return c;
    }

    public Cursor getStickerCategory(String stickerid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from stickerCategoryTable where stickerCategory = ?";
        Cursor c = db.rawQuery(query, new String[]{stickerid});
        return c;
    }

    public Cursor getStickerMd(String stickerid, String stickerMd) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from stickerTable where stickerId = ? and stickerMd = ?";
        Cursor c = db.rawQuery(query, new String[]{stickerid, stickerMd});
        return c;
    }

    public Cursor getStoreData() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from store_table";
        Cursor c = db.rawQuery(query, null);
        return c;
    }

    public Cursor getStoreDataByGid(String gid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from store_table where s_gid=?";
        Cursor c = db.rawQuery(query, new String[]{gid});
        return c;
    }

    // Returns the msgdatetime for this user's message identified by uuid, or 0 if
    // not found.
    public long getTimeStampByMsgUUID(String uid, String uuid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select msgdatetime from privatemsgtable WHERE msguid = ? " +
                "and uuid_local =?";
        Cursor cursor = db.rawQuery(query, new String[]{uid, uuid});
        long datetime = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            datetime = cursor.getLong(0);
        }
        cursor.close();
        return datetime;
    }

    public long getTimeStampByMsgUUIDForGroup(String gid, String uuid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select grpmsgdatetime from groupmsgtable WHERE grpmsgGid = ? " +
                "and uuid_local =?";
        Cursor cursor = db.rawQuery(query, new String[]{gid, uuid});
        long datetime = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            datetime = cursor.getLong(0);
        }
        cursor.close();
        return datetime;
    }

    // Returns sent group messages (grpmsgtype = 'sentMsg') for the user uid in the
    // group gid whose grpmsgid is between start and end (inclusive).
    public Cursor getUUidFromGrpMsgTable(long startId, long endId, String uid, String gid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select grpmsgtext,grpmsgid,uuid_local,grpmsgcast,delivered from groupmsgtable where " +
                "grpmsguid = ? and grpmsgGid = ? and grpmsgtype ='sentMsg' and " +
                "grpmsgid >= " + startId + " and grpmsgid <= " + endId;
        Cursor c = db.rawQuery(query, new String[]{uid, gid});
        return c;
    }

    public Cursor getUUidFromPrivateTable(long startId, long endId, String uid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select msgid,uuid_local,msguid,msgcast from privatemsgtable where delivered != 3 and " +
                "msguid = ? and msgtype ='sentMsg' and msgid >= " + startId + " and msgid <= " + endId;
        Cursor c = db.rawQuery(query, new String[]{uid});
        return c;
    }

    public Cursor getUidFromEmail(String uid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select email_id  from user_email where uidserver = ?";
        Cursor cursor = db.rawQuery(query, new String[]{uid});
        return cursor;
    }

    // Collects the useruid values of group_member rows for group gid with the given
    // status, comma-separated, skipping this user's own uid.
    public StringBuilder getUidOfAllMember(String gid, String status, SharedPreferences sharedPreferences) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select useruid from group_member where "
                + "gid = ? and status = ?";
        Cursor cursor = db.rawQuery(query, new String[]{gid, status});
        StringBuilder allMemberUid = new StringBuilder();
        while (cursor.moveToNext()) {
            String memberUid = cursor.getString(cursor
                    .getColumnIndex("useruid"));
            if (memberUid.compareTo(sharedPreferences.getString("uid", "")) != 0) {
                if (allMemberUid.length() != 0) {
                    allMemberUid.append(",");
                }
                allMemberUid.append(memberUid.trim());
            }
        }
        cursor.close();
        return allMemberUid;
    }

    public Cursor getUidQueueFromLocalUuid(String uuid_local) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select grpmsgqueueuid  from groupmsgqueuetable where queueuuid_local = ?";
        Cursor cursor = db.rawQuery(query, new String[]{uuid_local});
        return cursor;
    }

    public Cursor getUploadByMdCode(String fileMd) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from upload_file where file_md = ?";
        Cursor c = db.rawQuery(query, new String[]{fileMd});
        return c;
    }

    public Cursor getUploadByTempMd(String fileMd) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from upload_file where temp_md = ?";
        Cursor c = db.rawQuery(query, new String[]{fileMd});
        return c;
    }

    // Contacts that have an email address: user_details joined to user_email, excluding id 1.
    public Cursor getUserByEmail() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from user_details u, user_email e where u.id = e.id and u.id != 1 " +
                "order by u.localdisplayname";
        Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }

    public Cursor getUserByPhone() {
        SQLiteDatabase db = this.getReadableDatabase();
        String str = "select * from user_details u, user_phone p where u.id = p.id and u.id != 1 " +
                "order by u.localdisplayname";
        Cursor cursor = db.rawQuery(str, null);
        return cursor;
    }

    public int getUserDetailId(String local_contactId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String userQry = "select id from user_details where localcontactid =?";
        Cursor cursor = db.rawQuery(userQry, new String[]{local_contactId});
        int userId = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            userId = cursor.getInt(cursor.getColumnIndex("id"));
            cursor.close();
        }
        return userId;
    }

    public Cursor getUserDetailsById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from user_details where id = '" + id + "'";
        Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }

    public Cursor getUserDisplayNameById(int userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String userQuery = "select localdisplayname from user_details where id = '" + userId + "'";
        Cursor userCursor = db.rawQuery(userQuery, null);
        return userCursor;
    }

    public Cursor getUserPhoto(String uid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String userQry = "select lowresavatar from photo_details where uid = ?";
        Cursor c = db.rawQuery(userQry, new String[]{uid});
        return c;
    }

    public int getUserServerInfo(String uid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select count(*) from userServerInfo where usi_uid= ?";
        Cursor cursor = db.rawQuery(query, new String[]{uid});
        int count = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public Cursor getUserServerInfoBlock(int block) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from userServerInfo where usi_block=" + block + "";
        Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }

    public Cursor getUserServerInfoDetails(String uid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from userServerInfo where usi_uid= ?";
        Cursor cursor = db.rawQuery(query, new String[]{uid});
        return cursor;
    }

    // Returns type, is_active, is_decline, chatmode, chatmodetype for the given
    // typeid across all workspace types.
    public Cursor getWorkspaceActiveNdDeclineStatus(String typeid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select type,is_active, is_decline,chatmode,chatmodetype from workspacemsgtable where typeid = ?";
        Cursor c = db.rawQuery(query, new String[]{typeid});
        return c;
    }

    public Cursor getWorkspaceActiveNdDeclineStatus(String typeid, String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select type,is_active, is_decline,chatmode,chatmodetype from workspacemsgtable where typeid = ? and type= ?";
        Cursor c = db.rawQuery(query, new String[]{typeid, type});
        return c;
    }

    public Cursor getWorkspaceAsChatMode(String chatmode, String chatmodeType) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from workspacemsgtable where chatmode = ? and chatmodetype = ?";
        Cursor c = db.rawQuery(query, new String[]{chatmode, chatmodeType});
        return c;
    }

    public Cursor getWorkspaceAsChatModeOnlyUid(String chatmode, String chatmodeType) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select typeid from workspacemsgtable where chatmode = ? and chatmodetype = ?";
        Cursor c = db.rawQuery(query, new String[]{chatmode, chatmodeType});
        return c;
    }

    public Cursor getWorkspaceAsUid(String uid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from workspacemsgtable where typeid = ?";
        Cursor c = db.rawQuery(query, new String[]{uid});
        return c;
    }

    public Cursor getWorkspaceAsUidandType(String type, String uid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from workspacemsgtable where typeid = ? and type = ?";
        Cursor c = db.rawQuery(query, new String[]{uid, type});
        return c;
    }
}
