package DataBase;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import utils.ApplicationLoader;

/**
 * Query and delete helpers over the app's SQLite tables. Methods that return a Cursor leave it
 * open, and the caller must close it. Methods that return a count or a boolean close their own
 * cursor before returning.
 */
public class DBHelper extends SQLiteOpenHelper {


    public void deleteUserServerInfoByUid(String uid) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The uid is bound as-is with no String.valueOf. On Android, a null bind value makes the
        // delete throw instead of matching nothing. The other delete methods that pass arguments
        // directly behave the same way.
        db.delete("userServerInfo", "usi_uid = ?", new String[]{uid});
    }

    public void deleteViewRowFromGroupMsgQueue(String uuid_local) {

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("groupmsgqueuetable", "queueuuid_local = ? ", new String[]{uuid_local});
    }

    /**
     * The first argument binds chatmode and the second binds chatmodetype.
     */
    public void deleteWorkspaceMsgByChatMode(String gid, String gid1) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("workspacemsgtable", " chatmode = ? and chatmodetype = ?",
                new String[]{gid, gid1});
    }

    public void deleteWorkspaceMsgById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("workspacemsgtable", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Same condition and argument order as deleteWorkspaceMsgByChatMode.
     */
    public void deleteWorkspaceMsgByTypeCommIdType(String id, String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("workspacemsgtable", "chatmode = ? and chatmodetype = ?",
                new String[]{id, type});
    }

    public void deleteWorkspaceMsgByTypeId(String typeId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("workspacemsgtable", "typeid = ?",
                new String[]{typeId});
    }

    /**
     * Unlike the one-argument overload, this also filters on type. The first argument binds type
     * and the second binds typeid.
     */
    public void deleteWorkspaceMsgByTypeId(String typeId, String typeId1) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("workspacemsgtable", "type = ? and typeid = ?",
                new String[]{typeId, typeId1});
    }

    /**
     * Despite the name, this filters on type and typeid exactly as the two-argument
     * deleteWorkspaceMsgByTypeId does.
     */
    public void deleteWorkspaceMsgByUid(String uid, String uid1) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("workspacemsgtable", "type = ? and typeid = ?",
                new String[]{uid, uid1});
    }

    /**
     * Same row selection as deleteWorkspaceMsgById.
     */
    public void deleteWorkspaceMsgByWsId(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("workspacemsgtable", "id = ?", new String[]{String.valueOf(id)});
    }


    /**
     * A null where clause deletes every row in photo_details.
     */
    public void deletephoto_detailstable() {

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("photo_details", null, null);
    }

    /**
     * A null where clause deletes every row in user_details.
     */
    public void deleteuser_detailstable() {

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("user_details", null, null);
    }


    public Cursor getAddressInfo() {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from address_info", null);

        return res;
    }

    /**
     * True when at least one group_admin_table row pairs this group with this uid.
     */
    public boolean getAdminCount(String gid, String uid) {

        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf on a null String gives the text "null". A null gid or uid therefore binds
        // as that four-letter string and matches only rows holding that exact text. The same
        // applies to every query here that wraps its arguments this way.
        Cursor cursor = db.rawQuery("select count(*) from group_admin_table where ggid=? and grp_admin_uid= ? ",
                new String[]{String.valueOf(gid), String.valueOf(uid)});

        int count = 0;
        // count(*) always yields one row. The check only protects the read if the cursor comes
        // back empty.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        cursor.close();

        boolean adminCountAvail = false;
        if (count != 0) {
            adminCountAvail = true;
        }

        return adminCountAvail;
    }

    public Cursor getAdminForHandle(String gid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select grp_admin_uid from group_admin_table where ggid = ?",
                new String[]{String.valueOf(gid)});

        return cursor;

    }

    /**
     * Returns "" when the group has no row in grouptable. Otherwise it returns the grpmsgadmin
     * value, which may itself be null.
     */
    public String getAdminIdByGid(String gid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select grpadmin from grouptable where ggid = ?",
                new String[]{String.valueOf(gid)});
        String isAdminId = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            isAdminId = cursor.getString(cursor.getColumnIndex("grpadmin"));
        }

        cursor.close();

        return isAdminId;
    }

    public Cursor getAdminNameUid(String gid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select chat_username from chat_invite where chat_uid = ?",
                new String[]{String.valueOf(gid)});

        return res;
    }

    public Cursor getAllDataFromGroupTable() {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from grouptable", null);

        return res;
    }

    /**
     * The fileStart condition sits in WHERE on the left-joined table. A message with no matching
     * upload_file row has a null fileStart, so it fails the test and is left out. In effect, only
     * messages that have a file row come back.
     */
    public Cursor getAllDataFromPrivateChatUid(String uid, String messageCast) {
        SQLiteDatabase db = this.getReadableDatabase();


        Cursor res = db.rawQuery("select pm.uuid_local,pm.msgcast,pm.msgsender, pm.msgdatetime," +
                "f.id," +
                "f.file_path," +
                "f.file_name," +
                "f.file_size," +
                "f.file_extension " +
                "from privatemsgtable " +
                "pm " +
                "LEFT OUTER JOIN upload_file f ON pm.file_id = f.id " +
                "WHERE pm.msguid = ?" +
                " and pm.msgcast != ?" +
                " and f.fileStart != 0 ORDER BY pm.msgdatetime DESC",
                new String[]{String.valueOf(uid), String.valueOf(messageCast)});

        return res;
    }

    /**
     * Counterpart of the query above for a single message: it matches one uuid_local, requires
     * msgcast equal rather than unequal, and requires fileStart = 0. Rows come back oldest first.
     */
    public Cursor getAllDataFromPrivateChatUidSticker(String uuid_local, String uid, String msgcast) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("select pm.uuid_local,pm.msgcast,pm.msgsender, pm.msgdatetime," +
                "f.id," +
                "f.file_path," +
                "f.file_name," +
                "f.file_size," +
                "f.file_extension " +
                "from privatemsgtable " +
                "pm " +
                "LEFT OUTER JOIN upload_file f ON pm.file_id = f.id " +
                "WHERE pm.uuid_local= ?" +
                " and pm.msguid = ?" +
                " and pm.msgcast = ?" +
                " and f.fileStart = 0 ORDER BY pm.msgdatetime",
                new String[]{String.valueOf(uuid_local), String.valueOf(uid), String.valueOf(msgcast)});

        return res;
    }

    /**
     * Same shape as the private-chat file query, but for a group. It excludes rows whose
     * grpmsgcast equals my_uid and drops messages without a file row because of the fileStart
     * test.
     */
    public Cursor getAllFilesAccordingtoGID(String gid, String my_uid) {
        SQLiteDatabase db = this.getReadableDatabase();


        Cursor res = db.rawQuery("select gm.uuid_local,gm.grpmsgcast,gm.grpmsguid,gm.grpmsgdatetime," +
                "f.id," +
                "f.file_path," +
                "f.file_name," +
                "f.file_size," +
                "f.file_extension " +
                "from groupmsgtable " +
                "gm " +
                "LEFT OUTER JOIN upload_file f ON gm.file_id = f.id " +
                "WHERE gm.grpmsgGid=  ?" +
                " and gm.grpmsgcast != ?" +
                " and f.fileStart != 0 ORDER BY gm.grpmsgdatetime DESC",
                new String[]{String.valueOf(gid), String.valueOf(my_uid)});

        return res;
    }

    /**
     * Group counterpart of the sticker lookup. It needs an exact uuid, gid and grpmsgcast, plus
     * fileStart = 0.
     */
    public Cursor getAllFilesAccordingtoGIDSticker(String uuid, String gid, String my_uid) {
        SQLiteDatabase db = this.getReadableDatabase();


        Cursor res = db.rawQuery("select gm.uuid_local,gm.grpmsgcast,gm.grpmsguid,gm.grpmsgdatetime," +
                "f.id," +
                "f.file_path," +
                "f.file_name," +
                "f.file_size," +
                "f.file_extension " +
                "from groupmsgtable " +
                "gm " +
                "LEFT OUTER JOIN upload_file f ON gm.file_id = f.id " +
                "WHERE gm.uuid_local= ?" +
                " and gm.grpmsgGid=  ?" +
                " and gm.grpmsgcast = ?" +
                " and f.fileStart = 0 ORDER BY gm.grpmsgdatetime",
                new String[]{String.valueOf(uuid), String.valueOf(gid), String.valueOf(my_uid)});

        return res;
    }

    public Cursor getAllUserServerInfo() {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from userServerInfo", null);

        return res;
    }

    public Cursor getAllWorkspaceMsgTable() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Only rows with both block and hidden equal to 0, newest datatime first.
        Cursor res = db.rawQuery("select * from workspacemsgtable where block = 0 and hidden = 0" +
                " ORDER BY datatime desc", null);
        return res;
    }


    public Cursor getAutoConfirmData(String grp_gid, String type) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from autoConfirmTable where autogrp_gid = ? and autogrp_type = ?",
                new String[]{String.valueOf(grp_gid), String.valueOf(type)});

        return cursor;
    }

    public Cursor getAutoConfirmDataByType(String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from autoConfirmTable where autogrp_type = ?",
                new String[]{String.valueOf(type)});

        return cursor;
    }

    /**
     * Returns true when no matching row exists, so absence of an entry reads as auto-confirm off.
     */
    public boolean getAutoStatus(String gid, String type) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from autoConfirmTable where autogrp_gid = ? and autogrp_type = ?",
                new String[]{String.valueOf(gid), String.valueOf(type)});

        // true when no auto-confirm entry exists for this group and type
        boolean isOffAuto = false;
        if (cursor.getCount() <= 0) {
            isOffAuto = true;
        }

        cursor.close();
        return isOffAuto;
    }

    public Cursor getBirthData() {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from birthdayTable", null);
        return cursor;
    }


    public Cursor getBirthData(String uid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from birthdayTable where uid = ?",
                new String[]{String.valueOf(uid)});
        return cursor;
    }


    /**
     * Number of cart rows for one product and handle pair. Returns 0 when none exist.
     */
    public int getCartDataCount(String serverProductId, String handleId) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select count(*) from cart_table where productId= ? and handleId=?",
                new String[]{String.valueOf(serverProductId), String.valueOf(handleId)});
        int count = 0;
        if (res.getCount() > 0) {
            res.moveToFirst();
            count = res.getInt(0);
        }
        res.close();


        return count;
    }

    /**
     * Despite the name, this returns every cart row rather than a count. The caller owns and
     * closes the cursor.
     */
    public Cursor getCartDataCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from cart_table", null);
        return res;
    }


    /**
     * Total number of rows in cart_table.
     */
    public int getCartDataCountNumber() {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select count(*) from cart_table", null);
        int count = 0;
        if (res.getCount() > 0) {
            res.moveToFirst();
            count = res.getInt(0);
        }
        res.close();
        return count;
    }

    /**
     * Counts the rows the single-bound getChatDataGroupForLink would return, using the same
     * inclusive fromTime.
     */
    public int getChatCountGroupForLink(String grp_gid, long fromTime) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        cursor = db.rawQuery("select Count(*) from groupmsgtable " +
                "WHERE grpmsgGid=  ? " +
                "and grpmsgdatetime >=" + fromTime, new String[]{String.valueOf(grp_gid)});

        int countRow = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            countRow = cursor.getInt(0);
        }
        cursor.close();

        return countRow;
    }

    /**
     * Every group message at or after fromTime, newest first. No condition touches the file table,
     * so messages without an attachment come back with null f columns.
     */
    public Cursor getChatDataGroupForLink(String grp_gid, long fromTime) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(
                "select gm.uuid_local,gm.grpmsgtext,gm.grpmsgtype, gm.grpmsgid,gm.grpmsgcast," +
                        "gm.grpmsgGid," +
                        "gm.grpmsguid," +
                        "gm.grpmsgdatetime," +
                        "gm.grpmsg_ack," +
                        "gm.grpmsg_ack_count," +
                        "gm.file_id," +
                        "gm.replied_to," +
                        "gm.grpmsglat," +
                        "gm.grpmsglong," +
                        "gm.event_address," +
                        "gm.event_desc," +
                        "gm.event_time," +
                        "gm.event_date," +
                        "gm.delivered," +
                        "gm.member_count," +
                        "gm.orgMsg," +
                        "gm.orgMsgUUID," +
                        "gm.senderMsgLocalId," +
                        "gm.fileText," +
                        "gm.orgMsgUserUid," +
                        "f.id," +
                        "f.file_md," +
                        "f.file_path," +
                        "f.file_key," +
                        "f.file_name," +
                        "f.file_size," +
                        "f.file_extension," +
                        "f.file_avatar," +
                        "f.download_url," +
                        "f.temp_md," +
                        "f.expires_in," +
                        "f.fileStart," +
                        "f.fileTempPath," +
                        "f.fileOwn_avatar  " +
                        "from groupmsgtable " +
                        "gm " +
                        "LEFT OUTER JOIN upload_file f ON gm.file_id = f.id " +
                        "WHERE gm.grpmsgGid=  ?" +
                        " and gm.grpmsgdatetime >=" + fromTime + " order by gm.grpmsgdatetime desc",
                new String[]{String.valueOf(grp_gid)});
        return cursor;
    }

    /**
     * Half-open window: fromTime is included and toTime is excluded. Example: from 100 to 200
     * returns 100 and 199 but not 200. Adjacent windows therefore never return the same message
     * twice.
     */
    public Cursor getChatDataGroupForLink(String grp_gid, long fromTime, long toTime) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(
                "select gm.uuid_local,gm.grpmsgtext,gm.grpmsgtype, gm.grpmsgid,gm.grpmsgcast," +
                        "gm.grpmsgGid," +
                        "gm.grpmsguid," +
                        "gm.grpmsgdatetime," +
                        "gm.grpmsg_ack," +
                        "gm.grpmsg_ack_count," +
                        "gm.file_id," +
                        "gm.replied_to," +
                        "gm.grpmsglat," +
                        "gm.grpmsglong," +
                        "gm.event_address," +
                        "gm.event_desc," +
                        "gm.event_time," +
                        "gm.event_date," +
                        "gm.delivered," +
                        "gm.member_count," +
                        "gm.orgMsg," +
                        "gm.orgMsgUUID," +
                        "gm.senderMsgLocalId," +
                        "gm.fileText," +
                        "gm.orgMsgUserUid," +
                        "f.id," +
                        "f.file_md," +
                        "f.file_path," +
                        "f.file_key," +
                        "f.file_name," +
                        "f.file_size," +
                        "f.file_extension," +
                        "f.file_avatar," +
                        "f.download_url," +
                        "f.temp_md," +
                        "f.expires_in," +
                        "f.fileStart," +
                        "f.fileTempPath," +
                        "f.fileOwn_avatar  " +
                        "from groupmsgtable " +
                        "gm " +
                        "LEFT OUTER JOIN upload_file f ON gm.file_id = f.id " +
                        "WHERE gm.grpmsgGid=  ?" +
                        " and gm.grpmsgdatetime >=" + fromTime +
                        " and gm.grpmsgdatetime <" + toTime +
                        " order by gm.grpmsgdatetime desc", new String[]{String.valueOf(grp_gid)});
        return cursor;
    }

    /**
     * Private-chat counterpart of the group link query. fromTime is inclusive, results are newest
     * first, and messages without a file are kept.
     */
    public Cursor getChatDataPrivateForLink(String uid, long fromTime) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(
                "select pm.uuid_local,pm.msgid, pm.msgtext, pm.msgtype,pm.msgcast," +
                        "pm.msguid," +
                        "pm.msgsender," +
                        "pm.msgack," +
                        "pm.msgacksource, " +
                        "pm.msgdatetime," +
                        "pm.msglat," +
                        "pm.msglong," +
                        "pm.file_id," +
                        "pm.event_address," +
                        "pm.event_desc," +
                        "pm.event_time," +
                        "pm.event_date," +
                        "pm.fileText," +
                        "pm.delivered," +
                        "pm.orgMsg," +
                        "pm.orgMsgUserUid," +
                        "pm.orgMsgUUID," +
                        "pm.senderMsgLocalId," +
                        "f.id," +
                        "f.file_md," +
                        "f.file_path," +
                        "f.file_key," +
                        "f.file_name," +
                        "f.file_size," +
                        "f.file_extension," +
                        "f.file_avatar," +
                        "f.download_url," +
                        "f.temp_md," +
                        "f.expires_in," +
                        "f.fileStart," +
                        "f.fileTempPath," +
                        "f.fileOwn_avatar  " +
                        "from privatemsgtable " +
                        "pm " +
                        "LEFT OUTER JOIN upload_file f ON pm.file_id = f.id " +
                        "WHERE pm.msguid = ?" +
                        " and pm.msgdatetime >=" + fromTime + " order by pm.msgdatetime desc",
                new String[]{String.valueOf(uid)});
        return cursor;
    }

    /**
     * Same half-open window as the group version: at or after fromTime and strictly before toTime.
     */
    public Cursor getChatDataPrivateForLink(String uid, long fromTime, long toTime) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(
                "select pm.uuid_local,pm.msgid, pm.msgtext, pm.msgtype,pm.msgcast," +
                        "pm.msguid," +
                        "pm.msgsender," +
                        "pm.msgack," +
                        "pm.msgacksource, " +
                        "pm.msgdatetime," +
                        "pm.msglat," +
                        "pm.msglong," +
                        "pm.file_id," +
                        "pm.event_address," +
                        "pm.event_desc," +
                        "pm.event_time," +
                        "pm.event_date," +
                        "pm.fileText," +
                        "pm.delivered," +
                        "pm.orgMsg," +
                        "pm.orgMsgUserUid," +
                        "pm.orgMsgUUID," +
                        "pm.senderMsgLocalId," +
                        "f.id," +
                        "f.file_md," +
                        "f.file_path," +
                        "f.file_key," +
                        "f.file_name," +
                        "f.file_size," +
                        "f.file_extension," +
                        "f.file_avatar," +
                        "f.download_url," +
                        "f.temp_md," +
                        "f.expires_in," +
                        "f.fileStart," +
                        "f.fileTempPath," +
                        "f.fileOwn_avatar  " +
                        "from privatemsgtable " +
                        "pm " +
                        "LEFT OUTER JOIN upload_file f ON pm.file_id = f.id " +
                        "WHERE pm.msguid = ?" +
                        " and pm.msgdatetime >=" + fromTime + " and pm.msgdatetime <" + toTime + " order by pm.msgdatetime desc",
                new String[]{String.valueOf(uid)});
        return cursor;
    }


    public Cursor getChatInviteByPhone(String gid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from chat_invite where chat_userphone = ?",
                new String[]{String.valueOf(gid)});

        return res;
    }


    public Cursor getChatInviteByUids(String uids) {

        SQLiteDatabase db = this.getReadableDatabase();

        // Every listed uid becomes its own bound parameter, so the list length is capped by
        // SQLite's limit on parameters per statement. An empty or null list yields "IN ()", which
        // SQLite accepts and which matches no rows.
        String[] args = splitInList(uids);
        Cursor res = db.rawQuery("select * from chat_invite where chat_uid IN (" + inPlaceholders(args.length) + ")", args);

        return res;
    }

    /**
     * Turns a comma-separated list into bind values for an IN clause. Each part is trimmed and
     * empty parts are skipped. One layer of matching single or double quotes is removed, and
     * doubled quotes inside are collapsed. Example: "'a', 'b''c',,d" gives ["a", "b'c", "d"]. A
     * null list gives an empty array.
     */
    private static String[] splitInList(String list) {
        ArrayList<String> values = new ArrayList<String>();
        if (list != null) {
            for (String part : list.split(",")) {
                String value = part.trim();
                if (value.isEmpty()) {
                    continue;
                }
                // The length check keeps a lone quote character as a literal one-character value
                // instead of stripping it to nothing.
                if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                    value = value.substring(1, value.length() - 1).replace("''", "'");
                } else if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1).replace("\"\"", "\"");
                }
                values.add(value);
            }
        }
        return values.toArray(new String[0]);
    }

    /**
     * Builds one "?" per bind value, separated by commas. Example: 3 gives "?,?,?" and 0 gives "".
     */
    private static String inPlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    public Cursor getChatInviteUid(String gid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from chat_invite where chat_uid = ?",
                new String[]{String.valueOf(gid)});

        return res;
    }

    /**
     * Looks up a group message by group, sender uid and the sender's local message id. It returns
     * only uuid_local and grpmsgdatetime.
     */
    public Cursor getChatRowBySenderMsgLocalIdForGroup(String gid, String uid, String senderMsgLocalId) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select uuid_local, grpmsgdatetime from " +
                        "groupmsgtable " +
                        "WHERE grpmsgGid = ?" +
                        " and grpmsguid = ?" +
                        " and senderMsgLocalId = ?",
                new String[]{String.valueOf(gid), String.valueOf(uid), String.valueOf(senderMsgLocalId)});

        return cursor;
    }

    /**
     * Private-chat counterpart. It matches on msgsender and senderMsgLocalId only, with no
     * conversation uid.
     */
    public Cursor getChatRowBySenderMsgLocalIdForPrivate(String sender, String senderMsgLocalId) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select uuid_local, msgdatetime from " +
                        "privatemsgtable " +
                        "WHERE msgsender = ?" +
                        " and senderMsgLocalId = ?",
                new String[]{String.valueOf(sender), String.valueOf(senderMsgLocalId)});

        return cursor;
    }


    /**
     * Counts private messages at or after fromTime, matching the rows getChatDataPrivateForLink
     * returns for the same bounds.
     */
    public int getChatRowCountPrivate(String uid, long fromTime) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select Count(*) from " +
                        "privatemsgtable " +
                        "WHERE msguid = ?" +
                        " and msgdatetime >=" + fromTime, new String[]{String.valueOf(uid)});

        int countRow = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            countRow = cursor.getInt(0);
        }
        cursor.close();

        return countRow;
    }


    /**
     * Same query and result as getChatRowCountPrivate.
     */
    public int getChatRowCountPrivateForLink(String uid, long fromTime) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

            cursor = db.rawQuery(
                    "select Count(*) from " +
                            "privatemsgtable " +
                            "WHERE msguid = ?" +
                            " and msgdatetime >=" + fromTime, new String[]{String.valueOf(uid)});

        int countRow = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            countRow = cursor.getInt(0);
        }
        cursor.close();

        return countRow;
    }

    /**
     * Counts user_details rows whose id belongs to a phone entry of an 'EtherGrpMember' member of
     * the group, and whose localcontactid is not 0.
     */
    public int getCommonCount(String grp_gid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select Count(*) from user_details " +
                        "where id  IN (" +
                        "select id " +
                        "from user_phone ph, " +
                        "group_member gm " +
                        "ON ph.uidserver = gm.useruid " +
                        "and gm.status = 'EtherGrpMember' " +
                        "and gm.gid =?)" +
                        " and localcontactid != 0", new String[]{String.valueOf(grp_gid)});
        int countRow = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            countRow = cursor.getInt(0);
        }

        cursor.close();

        return countRow;
    }

    /**
     * Returns id and uidserver for every phone entry linked to an 'EtherGrpMember' member of the
     * group. It is not limited to local contacts, unlike getCommonCount.
     */
    public Cursor getCommonsUid(String grp_gid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "select id,uidserver from user_phone ph, group_member gm ON ph.uidserver = gm.useruid and gm.status = 'EtherGrpMember' and gm.gid =?",
                new String[]{String.valueOf(grp_gid)});
        return cursor;
    }

    /**
     * Selects full rows only to test whether any exist. Only the row count is used.
     */
    public boolean getCountGrpMsg(String grp_gid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorVerify = db.rawQuery("select * from groupmsgtable where grpmsgGid =?",
                new String[]{String.valueOf(grp_gid)});

        boolean isMessagePresent = false;
        if (cursorVerify.getCount() > 0) {
            isMessagePresent = true;
        }
        cursorVerify.close();

        return isMessagePresent;
    }


    /**
     * Number of joinRequest rows whose jr_hid equals the given group id.
     */
    public int getCountJoinRequestByGID(String grp_gid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select count(*) from joinRequest where jr_hid=?",
                new String[]{String.valueOf(grp_gid)});
        int count = 0;
        if (res.getCount() > 0) {
            res.moveToFirst();
            count = res.getInt(0);
        }
        res.close();

        return count;
    }

    /**
     * True when the conversation has at least one private message.
     */
    public boolean getCountPrivateMsg(String uid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from privatemsgtable where msguid =?",
                new String[]{String.valueOf(uid)});

        boolean isAvailMessages = false;
        if (cursor.getCount() > 0) {
            isAvailMessages = true;

        }
        cursor.close();

        return isAvailMessages;
    }

    /**
     * Runs arbitrary SQL and always returns a two-element list. Index 1 is a one-column cursor
     * ("mesage") holding "Success" or the exception message. Index 0 holds the result cursor,
     * already at its first row, only when the query produced rows; otherwise it stays null.
     */
    public ArrayList<Cursor> getData(String Query) {
        //get writable database
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        String[] columns = new String[]{"mesage"};
        //an array list of cursor to save two cursors one has results from the query
        //other cursor stores error message if any errors are triggered
        ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
        MatrixCursor Cursor2 = new MatrixCursor(columns);
        alc.add(null);
        alc.add(null);

        try {
            String maxQuery = Query;
            //execute the query results will be save in Cursor c
            Cursor c = sqlDB.rawQuery(maxQuery, null);

            //add value to cursor2
            Cursor2.addRow(new Object[]{"Success"});

            // The status cursor is set before the row check, so an empty result still reports
            // "Success" with a null at index 0.
            alc.set(1, Cursor2);
            if (null != c && c.getCount() > 0) {


                alc.set(0, c);
                c.moveToFirst();

                return alc;
            }
            return alc;
        } catch (SQLException sqlEx) {
            ApplicationLoader.trackException(sqlEx);

            // String concatenation turns a null exception message into the text "null" rather than
            // a null cell.
            Cursor2.addRow(new Object[]{"" + sqlEx.getMessage()});
            alc.set(1, Cursor2);
            return alc;
        } catch (Exception ex) {
            ApplicationLoader.trackException(ex);

            Cursor2.addRow(new Object[]{"" + ex.getMessage()});
            alc.set(1, Cursor2);
            return alc;
        }


    }

    public Cursor getDataFromEmail(String text) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("select * from user_email where email = ?",
                new String[]{String.valueOf(text)});

        return res;
    }

    public Cursor getDataFromGroupMsgQueuetable() {

        SQLiteDatabase db = this.getReadableDatabase();
        // LIMIT 1 without ORDER BY, so the row returned is whichever one SQLite yields first, not
        // a guaranteed oldest or newest.
        Cursor res = db.rawQuery("select *  from groupmsgqueuetable LIMIT 1", null);

        return res;
    }

    public Cursor getDataFromGrpMsgAck(long messageid) {
        SQLiteDatabase db = this.getReadableDatabase();
        // messageid is a long, so only a number can be spliced into the statement.
        Cursor cursor = db.rawQuery("select * from grp_ack_table where ack_msgid = " + messageid, null);

        return cursor;
    }

    /**
     * Pages private messages around a timestamp. The comparison is strict, so the message at
     * exactly timeStamp is never returned. Results are always newest first whichever direction is
     * chosen. Example: times 1..10, timeStamp 5, isGreaterThen true, limit 2 gives 10 and 9, not 6
     * and 7.
     */
    public Cursor getDataFromPrivateChatByTimeStamp(String uid, long timeStamp, boolean isGreaterThen, int limit) {

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "select pm.uuid_local,pm.msgid, pm.msgtext, pm.msgtype,pm.msgcast," +
                "pm.msguid," +
                "pm.msgsender," +
                "pm.msgack," +
                "pm.msgacksource, pm.msgdatetime," +
                "pm.msglat," +
                "pm.msglong," +
                "pm.file_id," +
                "pm.event_address," +
                "pm.event_desc," +
                "pm.event_time," +
                "pm.event_date," +
                "pm.fileText," +
                "pm.delivered," +
                "pm.orgMsg," +
                "pm.orgMsgUUID," +
                "pm.senderMsgLocalId," +
                "pm.orgMsgUserUid," +
                "f.id," +
                "f.file_md," +
                "f.file_path," +
                "f.file_key," +
                "f.file_name," +
                "f.file_size," +
                "f.file_extension," +
                "f.file_avatar," +
                "f.download_url," +
                "f.temp_md," +
                "f.expires_in," +
                "f.fileStart," +
                "f.fileTempPath," +
                "f.fileOwn_avatar  " +
                "from privatemsgtable " +
                "pm " +
                "LEFT OUTER JOIN upload_file f ON pm.file_id = f.id " +
                "WHERE pm.msguid = ?" +
                " and pm.msgdatetime";
        if (isGreaterThen) {
            query += " > ";
        } else {
            query += " < ";
        }
        // The limit is inserted as a number. A negative limit in SQLite means no upper bound, and
        // 0 returns no rows.
        query += timeStamp + " ORDER BY pm.msgdatetime desc LIMIT " + limit;
        Cursor res = db.rawQuery(query, new String[]{String.valueOf(uid)});

        return res;
    }

    public Cursor getDataGrpAck() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from grp_ack_table", null);

        return cursor;
    }


    /**
     * One group message joined to its file row, if any. uuid_local and gid must both match.
     */
    public Cursor getDownloadAccordingtoGidAndUuid(String uuid, String gid) {
        SQLiteDatabase db = this.getReadableDatabase();


        Cursor res = db.rawQuery("select gm.uuid_local,gm.grpmsgcast,gm.file_id," +
                "f.id," +
                "f.file_md," +
                "f.file_name," +
                "f.temp_md," +
                "f.expires_in," +
                "f.file_size," +
                "f.file_key," +
                "f.fileOwn_avatar," +
                "f.file_extension " +
                "from groupmsgtable " +
                "gm " +
                "LEFT OUTER JOIN upload_file f ON gm.file_id = f.id " +
                "WHERE gm.uuid_local=  ?" +
                " and gm.grpmsgGid=  ?" +
                " ORDER BY gm.grpmsgdatetime", new String[]{String.valueOf(uuid), String.valueOf(gid)});

        return res;
    }

    /**
     * Private counterpart of getDownloadAccordingtoGidAndUuid, matching uuid_local and msguid.
     */
    public Cursor getDownloadAccordingtoUidAndUuid(String uuid, String uid) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("select pm.uuid_local,pm.msgcast,pm.file_id," +
                "f.id," +
                "f.file_md," +
                "f.file_name," +
                "f.file_size," +
                "f.file_key," +
                "f.file_extension," +
                "f.temp_md," +
                "f.expires_in," +
                "f.fileOwn_avatar " +
                "from privatemsgtable " +
                "pm " +
                "LEFT OUTER JOIN upload_file f ON pm.file_id = f.id " +
                "WHERE pm.uuid_local=  ?" +
                " and pm.msguid=  ?" +
                " ORDER BY pm.msgdatetime", new String[]{String.valueOf(uuid), String.valueOf(uid)});

        return res;
    }

    public Cursor getEmailDetailByUid(String uid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from user_email where uidserver =?",
                new String[]{String.valueOf(uid)});

        return res;
    }

    /**
     * The cursor is moved to its first row when it has rows, so callers can read columns directly.
     * Most other getters here return the cursor before its first row.
     */
    public Cursor getEmailDetaisByEmail(String email) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from user_email where email =?",
                new String[]{String.valueOf(email)});

        if (res.getCount() > 0) {
            res.moveToFirst();
        }
        return res;
    }

    public Cursor getEmailDetaisByEmailId(int emailId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // emailId is an int, so the spliced value is always a plain number.
        Cursor res = db.rawQuery("select * from user_email where email_id =" + emailId, null);

        return res;
    }

    /**
     * Also moved to the first row when non-empty, like getEmailDetaisByEmail.
     */
    public Cursor getEmailDetaisByUserId(String id) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from user_email where id =?",
                new String[]{String.valueOf(id)});

        if (res.getCount() > 0) {
            res.moveToFirst();
        }
        return res;
    }

    public Cursor getEmailId(String text) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select email_id,id from user_email where email = ?",
                new String[]{String.valueOf(text)});

        return res;
    }

    public Cursor getEmailIdByUid(String uid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select email_id from user_email where uidserver = ?",
                new String[]{String.valueOf(uid)});

        return res;
    }

    public Cursor getEmailIdsByEmails(String emails) {

        SQLiteDatabase db = this.getReadableDatabase();
        // Emails go through the same split as uids, so quoted or bare values both bind as plain
        // text.
        String[] args = splitInList(emails);
        Cursor res = db.rawQuery("select email_id from user_email where email IN (" + inPlaceholders(args.length) + ")", args);

        return res;
    }


    public Cursor getEmailIdsFromEmailByUid(String uids) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] args = splitInList(uids);
        Cursor res = db.rawQuery("select email_id from user_email where uidserver IN (" + inPlaceholders(args.length) + ")", args);

        return res;
    }


    public Cursor getEmailUserId(String email) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select id from user_email where email = ?",
                new String[]{String.valueOf(email)});

        return res;
    }

    public Cursor getFileData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The int id is wrapped in quotes and compared as a text literal against upload_file.id.
        Cursor cursor = db.rawQuery("select * from upload_file where id = '" + id + "'", null);
        return cursor;
    }
}
