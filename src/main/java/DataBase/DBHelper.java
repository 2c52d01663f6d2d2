package DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "MyDBName.db";

    private final SQLiteDatabase db;
    private static DBHelper mInstance = null;

    /**
     * Private so that instances come only from getInstance. Passing version 61 to SQLiteOpenHelper
     * means that changing this number makes existing installs run the upgrade or downgrade
     * callbacks the next time the database is opened.
     */
    private DBHelper(Context c) {
        super(c, DATABASE_NAME, null, 61);
        // Opening here means construction does disk I/O and creates or upgrades the schema before
        // the first query. Later calls to getWritableDatabase and getReadableDatabase return this
        // open connection rather than a new one.
        this.db = this.getWritableDatabase();
    }

    /**
     * Every caller gets the same helper. The context is used only on the first call, and any later
     * context argument is ignored.
     */
    public static DBHelper getInstance(Context ctx) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            synchronized (DBHelper.class) {
                // The second null check under the lock stops two threads that both passed the
                // first check from each building a helper.
                if (mInstance == null) {
                    mInstance = new DBHelper(ctx.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    // Group message columns
    public static final String ISGROUP = "isGroup";
    /**
     * These strings are the column names used in the database and in the raw SQL below. Changing a
     * value renames the column for every query that uses the constant, but not the existing table.
     */
    public static final String CHATID = "chatId";
    public static final String MSG_QUEUE_UID = "grpmsgqueueuid";
    public static final String GROUP_MSG_EVENTTIME = "event_time";
    public static final String GROUP_MSG_EVENTDATE = "event_date";
    public static final String GROUP_MSG_EVENTDESC = "event_desc";
    public static final String GROUP_MSG_EVENTADDRESS = "event_address";
    public static final String GROUP_MSG_FILE_TEXT = "fileText";
    public static final String GROUP_MSG_REPLIEDTO = "replied_to";
    public static final String GROUP_MSG_LAT = "grpmsglat";
    public static final String GROUP_MSG_LONG = "grpmsglong";
    public static final String GROUP_MSG_ORG_MSG = "orgMsg";
    public static final String GROUP_MSG_ORG_MSG_UUID = "orgMsgUUID";
    public static final String GROUP_MSG_ORG_MSG_REPLY_UID = "orgMsgUserUid";
    public static final String GROUP_MSG_SENDER_MSG_LOCALID = "senderMsgLocalId";

    // Table for Upload Details
    public static final String UPLOAD_SENDING_AVATAR = "fileOwn_avatar";
    /**
     * Several constants in different tables share the value "id" (also "uuid_local", "ggid",
     * "status" and "server_firstname"). Two constants with the same value name the same column
     * wherever they appear in one query.
     */
    public static final String UPLOAD_ID = "id";
    public static final String UPLOAD_FILE_NAME = "file_name";
    public static final String UPLOAD_FILE_KEY = "file_key";
    public static final String UPLOAD_FILE_PATH = "file_path";
    public static final String UPLOAD_FILE_TYPE = "type";
    public static final String UPLOAD_FILE_EXTENSION = "file_extension";
    public static final String UPLOAD_FILE_SIZE = "file_size";
    public static final String UPLOAD_EXPIRESIN = "expires_in";
    public static final String UPLOAD_FILE_DOWNLOADURL = "download_url";
    public static final String UPLOAD_FILE_AVATAR = "file_avatar";
    public static final String UPLOAD_FILE_COMMID = "comm_id";
    public static final String UPLOAD_FILE_TEMPPATH = "fileTempPath";
    public static final String UPLOAD_FILE_START = "fileStart";
    public static final String UPLOAD_TEMPMD = "temp_md";
    public static final String UPLOAD_FILE_MD = "file_md";
    public static final String UPLOAD_FILE_MEDIATYPE = "mediaType";

    // Table for USER_PHONE
    public static final String USER_PHONE_ID = "phone_id";
    public static final String USER_PHONE_NAMETABLEID = "id";
    public static final String USER_PHONE_PHONE = "phone";
    public static final String USER_PHONE_PHONETYPE = "phonetype";
    public static final String USER_PHONE_FIRSTNAME = "server_firstname";
    public static final String USER_PHONE_LASTNAME = "server_lastname";
    public static final String USER_PHONE_APPIDSERVER = "appidserver";
    public static final String USER_PHONE_UIDSERVER = "uidserver";
    public static final String USER_PHONE_ISDELETED = "isdeleted";

    // Table for USER_EMAIL
    public static final String USER_EMAIL_ID = "email_id";
    public static final String USER_EMAIL_EMAIL = "email";
    public static final String USER_EMAIL_USERID = "id";
    public static final String USER_EMAIL_FIRSTNAME = "server_firstname";
    public static final String USER_EMAIL_LASTNAME = "server_lastname";
    public static final String USER_EMAIL_ISAPPID = "isAppId";
    public static final String USER_EMAIL_UIDSERVER = "uidserver";
    public static final String USER_EMAIL_ISDELETED = "isdeleted";
    public static final String USER_EMAIL_EMAILVERIFIED = "emailverified";

    // Table for WorkspaceTable
    public static final String WORKSPACE_MSG_ID = "id";
    public static final String WORKSPACE_MSG_TYPE = "type";
    public static final String WORKSPACE_MSG_DATETIME = "datatime";
    public static final String WORKSPACE_MSG_MESSAGE = "message";
    public static final String WORKSPACE_MSG_UNREADCOUNT = "message_read";
    public static final String WORKSPACE_MSG_COUNT = "msg_count";
    public static final String WORKSPACE_DELETE_CHAT = "delete_chat";
    public static final String WORKSPACE_MSG_TYPE_ID = "typeid";
    public static final String WORKSPACE_HIDDEN = "hidden";
    public static final String WORKSPACE_MSG_STATUS = "msg_status";
    public static final String WORKSPACE_MSG_CHATMODE = "chatmode";
    public static final String WORKSPACE_MSG_CHATMODETYPE = "chatmodetype";
    public static final String WORKSPACE_MSG_MESSAGE_TYPE = "message_type";
    public static final String WORKSPACE_MSG_UUID = "msgUUID";

    public static final String WORKSPACE_SENDER_NAME = "sender_name";
    public static final String WORKSPACE_MSG_ISACTIVE = "is_active";
    public static final String WORKSPACE_MSG_CAST = "msg_cast";
    public static final String WORKSPACE_MSG_ACK = "ack";
    public static final String WORKSPACE_MSG_ISDECLINE = "is_decline";
    public static final String WOKSPACE_MUTE = "mute";
    public static final String WOKSPACE_BLOCK = "block";

    // Private message columns
    public static final String PRIVATE_MSG_RESPONSE_ID = "msgid";
    public static final String PRIVATE_MSG_ORG_MSG = "orgMsg";
    public static final String PRIVATE_MSG_ORG_MSG_UUID = "orgMsgUUID";
    public static final String PRIVATE_MSG_ORG_MSG_UID = "orgMsgUserUid";
    public static final String PRIVATE_MSG_UID = "msguid";
    public static final String PRIVATE_MSG_SENDER = "msgsender";
    public static final String PRIVATE_MSG_TYPE = "msgtype";
    public static final String PRIVATE_MSG_DATE_TIME = "msgdatetime";
    public static final String PRIVATE_MSG_ID = "uuid_local";
    public static final String PRIVATE_MSG_TEXT = "msgtext";
    public static final String PRIVATE_MSG_CAST = "msgcast";
    public static final String PRIVATE_MSG_ACK = "msgack";
    public static final String PRIVATE_MSG_FILE_TEXT = "fileText";
    public static final String PRIVATE_MSG_EVENTTIME = "event_time";
    public static final String PRIVATE_MSG_EVENTDATE = "event_date";
    public static final String PRIVATE_MSG_EVENTDESC = "event_desc";
    public static final String PRIVATE_MSG_EVENTADDRESS = "event_address";
    public static final String PRIVATE_MSG_LAT = "msglat";
    public static final String PRIVATE_MSG_LONG = "msglong";
    public static final String PRIVATE_MSG_SENDER_MSG_LOCALID = "senderMsgLocalId";
    public static final String PRIVATE_MSG_DELIVERED = "delivered";

    // Table for photo details
    public static final String PHOTO_DETAILS_PHOTO_ID = "uid";
    public static final String PHOTO_DETAILS_LOW_RES_AVATAR = "lowresavatar";

    // Table for User Server Info
    public static final String USI_UID = "usi_uid";
    public static final String USI_FIRSTNAME = "usi_firstname";
    public static final String USI_LASTNAME = "usi_lastname";
    public static final String USI_STATUS = "usi_status";
    public static final String USI_BLOCK = "usi_block";

    // Table for Group Invite
    public static final String GRP_INVITE_GRPNAME = "grp_name";
    public static final String GRP_INVITE_ADMIN_UID = "grp_adminuid";
    public static final String GRP_INVITE_ADMIN_NAME = "grp_adminname";
    public static final String GRP_INVITE_ADMIN_PHONE = "grp_adminphone";
    public static final String GRP_INVITE_ISSHOWN = "grp_isShown";
    public static final String GRP_INVITE_GID = "grp_gid";
    public static final String GRP_AUTO_INVITE_GROUPISPRIVATE = "autogrp_isprivate";

    public static final String GRP_INVITE_ADMIN_IMG = "grp_adminimg";
    public static final String GRP_INVITE_GROUPIMG = "grp_img";
    public static final String GRP_INVITE_GROUPDESC = "grp_desc";
    public static final String GRP_INVITE_GROUPISPRIVATE = "grp_isprivate";
    public static final String AUTO_GRP_GID = "autogrp_gid";
    public static final String GRP_AUTO_INVITE_ADMIN_UID = "autogrp_adminuid";
    public static final String GRP_AUTO_INVITE_ADMIN_NAME = "autogrp_adminname";
    public static final String GRP_AUTO_INVITE_ADMIN_PHONE = "autogrp_adminphone";
    public static final String GRP_AUTO_INVITE_ADMIN_IMG = "autogrp_adminimg";

    // Table for Chat Invite
    public static final String CHAT_INVITE_USERIMAGE = "chat_userimg";
    public static final String CHAT_INVITE_UID = "chat_uid";
    public static final String CHAT_INVITE_USERPHONE = "chat_userphone";
    public static final String CHAT_INVITE_USERNAME = "chat_username";
    public static final String CHAT_INVITE_ISSHOWN = "chat_isShown";

    // Group
    private static final String GROUP_MEMBER_COUNT = "group_member_count";

    public static final String GROUP_MSG_TYPE = "grpmsgtype";
    public static final String GROUP_MSG_MSGGID = "grpmsgGid";
    public static final String GROUP_MSG_ID = "uuid_local";
    public static final String GROUP_MSG_RESPONSE_ID = "grpmsgid";
    public static final String GROUP_MSG_UID = "grpmsguid";
    public static final String GROUP_MSG_TEXT = "grpmsgtext";

    public static final String GROUP_MSG_DELIVERED = "delivered";
    public static final String GRP_MSG_UNREADUID = "unreadUid";
    public static final String GRP_MSG_VIEWEDUID = "viewedUid";
    public static final String GRP_MSG_UIDDELIVERED = "uid_delivered";

    /**
     * GROUP_GID and ADMIN_GROUP_GID are both "ggid", so either constant selects the same column.
     */
    public static final String GROUP_GID = "ggid";
    public static final String GROUP_GRP_ADMIN = "grpadmin";
    public static final String ADMIN_GROUP_GID = "ggid";
    public static final String ADMIN_GROUP_UID = "grp_admin_uid";
    public static final String GROUP_NAME = "name";
    public static final String GROUP_DESCRIPTION = "description";
    public static final String GROUP_COLORCODE = "group_colorcode";
    public static final String GROUP_GRP_ISPRIVATE = "isprivate";
    public static final String GROUP_GRP_IMG_LOW_RES = "grpimglowres";
    public static final String GROUP_ISACTIVE = "group_isActive";
    public static final String GROUP_IS_DELETED = "group_is_deleted";

    // Table for jointable
    public static final String JR_GID = "jr_hid";
    public static final String JR_UID = "jr_uid";
    public static final String JR_FIRSTNAME = "jr_firstname";
    public static final String JR_LASTNAME = "jr_lastname";

    // Table for Birthday
    public static final String BIRTHDAY_UID = "uid";
    public static final String BIRTHDAY_DATE = "birth_date";
    public static final String BIRTHDAY_FULL_DATE = "birth_full_date";

    // Table for Group MSG Ack
    public static final String GRP_MSG_ACK_GID = "ack_gid";
    public static final String GRP_MSG_ACK_UNREAD = "unread";
    public static final String GRP_MSG_ACK_READ = "read";
    public static final String GROUP_MSG_ACK_COUNT = "grpmsg_ack_count";

    // Table for UserDetails
    public static final String USER_DETAILS_ID = "id";
    public static final String USER_DETAILS_FIRSTNAME = "firstname";
    public static final String USER_DETAILS_LASTNAME = "lastname";
    public static final String USER_DETAILS_COLOR = "contactcolor";
    public static final String USER_DETAILS_LOCALCONTACTID = "localcontactid";
    public static final String USER_DETAILS_LOCALDISPLAYNAME = "localdisplayname";

    // Table for Group MSG
    public static final String GROUP_MSG_DATE_TIME = "grpmsgdatetime";
    public static final String GROUP_MSG_ACK = "grpmsg_ack";
    public static final String GROUP_MSG_CAST = "grpmsgcast";

    // Table for Group msg queue
    public static final String GROUP_MSGQUEUE_ID = "queueuuid_local";
    public static final String GROUP_MSGQUEUE_MSGGID = "grpmsgqueueGid";
    public static final String GROUP_MSGQUEUE_TEXT = "grpmsgqueuetext";
    public static final String GROUP_MSGQUEUE_CAST = "grpmsgqueuecast";
    public static final String GROUP_MSGQUEUE_ACK = "grpmsgqueue_ack";
    public static final String GROUP_MSGQUEUE_TIMESTAMP = "queueTimeStamp";
    public static final String GROUP_MSGQUEUE_CALL = "call";
    public static final String GROUP_MSGQUEUE_INTERVAL = "interval";
    public static final String GROUP_MSGQUEUE_SMS = "sms";
    public static final String GROUP_MSGQUEUE_EMAIL = "email";
    public static final String TAG_MSGQUEUE = "tag";

    // Table for Group Member
    public static final String GRP_MEMBER_GID = "gid";
    public static final String GRP_MEMBER_UID = "useruid";
    public static final String GRP_MEMBER_STATUS = "status";
    public static final String GRP_MEMBER_USERID = "userId";
    public static final String GRP_MEMBER_TABLE_TAG = "tabletag";
    public static final String GRP_MEMBER_ID = "_id";

    public static final String SHOWNOTIFICATION_ISGROUP = "showNotification_isGroup";
    public static final String SHOWNOTIFICATION_CHATID = "showNotification_chatId";
    public static final String SHOWNOTIFICATION_TIME = "time";
    public static final String SHOWNOTIFICATION_UNREADCOUNT = "showNotification_unreadCount";

    // Table for ShareContact
    public static final String SHARECONTACT_PHONES = "phones";
    public static final String SHARECONTACT_EMAILS = "emails";

    // Payment Table
    public static final String PAYMENT_ID = "_id";
    public static final String PAYMENT_PAY_ID = "pay_id";
    public static final String PAYMENT_STATUS = "status";
    public static final String PAYMENT_BALANCE = "balance";
    public static final String PAYMENT_AMOUNT = "amount";
    public static final String PAYMENT_DETAIL_INFO = "detail_info";
    public static final String PAYMENT_CUSTOM_INFO = "custom_info";
    public static final String PAYMENT_TIME = "time";

    // Table for UserAddress column names
    public static final String ADDRESS_ID = "_id";
    public static final String ADDRESS_PLOAT = "userPlot";
    public static final String ADDRESS_CITY = "user_city";
    public static final String ADDRESS_STATE = "user_state";
    public static final String ADDRESS_COUNTRY = "user_country";
    public static final String ADDRESS_LANDMARK = "user_landMark";
    public static final String ADDRESS_PINCODE = "user_pincode";
    public static final String ADDRESS_LONGITUDE = "user_longitude";
    public static final String ADDRESS_LATITUDE = "user_latitude";

    // Table for Media Download column names
    public static final String PM_ID = "pm_id";
    public static final String PM_PATH = "pm_path";
    public static final String PM_TYPE = "pm_type";
    public static final String PM_FEATUREIMAGE = "pm_featureimage";
    public static final String PM_MEDIA_URL = "pm_media_url";

    // Table for user project column names
    public static final String PT_ID = "pt_id";
    public static final String PT_TAG = "pt_tag";
    public static final String PT_HID = "pt_hid";

    // Table for Cart List column names
    public static final String CART_PRODUCT_ID = "productId";
    public static final String CART_TITLE = "title";
    public static final String CART_QUANTITY = "quantity";
    public static final String CART_PRICE = "price";
    public static final String CART_DISCOUNT = "discount";
    public static final String CART_CURRENCY = "currency";
    public static final String CART_HANDLE_ID = "handleId";
    public static final String CART_FEATUREIMAGE = "featuredImage";
    public static final String CART_STORENAME = "storeName";

    // Table for Handle List column name
    public static final String H_GID = "hid";
    public static final String H_NAME = "h_name";
    public static final String H_DESCRIPTION = "h_description";
    public static final String H_ADMIN_UID = "h_adminUid";
    public static final String H_EXPIRY = "h_expiry";
    public static final String H_COLORCODE = "h_colorcode";
    public static final String GROUP_MSG_MEMBERCOUNT = "member_count";
    public static final String H_HANDLETYPE = "h_handleType";
    public static final String H_AUTOJOIN = "h_auto_join";
    public static final String H_MEMBER_COUNT = "h_member_count";
    public static final String H_MEMBER_LIMIT = "h_member_limit";
    public static final String H_ISACTIVE = "h_isActive";
    public static final String H_IS_DELETED = "h_is_deleted";
    public static final String H_PRIVATE = "h_isprivate";
    public static final String H_IMG_LOW_RES = "h_imglowres";
    public static final String H_ISSTORE = "h_is_store";

    // Table for Products column name
    public static final String P_ID = "p_id";
    public static final String P_HID = "p_hid";
    public static final String P_TITLE = "p_title";
    public static final String P_CATEGORY = "p_category";
    public static final String P_SUBCATEGORY = "p_subcategory";
    public static final String P_DESCR = "p_desc";
    public static final String P_PRICE = "p_price";
    public static final String P_DISCOUNT = "p_discount";
    public static final String P_QUANTITY = "p_quantity";   // Product Stock Quantity
    public static final String P_STATE = "p_state";
    public static final String P_FEATUREIMAGE = "p_featureimage";

    // Table for Store List column name
    public static final String S_NAME = "store_name";
    public static final String S_GID = "s_gid"; //Store id
    public static final String S_TYPE = "store_type"; // Store type
    public static final String S_CURRENCY = "store_currency"; // Store Currency
    public static final String S_CATEGORY = "category"; // Store category
    public static final String S_SUBCATEGORY = "sub_category"; // Store subcategory
    public static final String S_ADDRESS = "store_address"; // Store address
    public static final String S_CITY = "store_city"; // Store City
    public static final String S_STATE = "store_state"; // Store State
    public static final String S_COUNTRY = "store_country"; // Store Country
    public static final String S_PINCODE = "store_pincode"; // Store Pincode
    public static final String S_LONGITUDE = "store_longitude"; // Store longitude
    public static final String S_LATITUDE = "store_latitude"; // Store latitude
    public static final String S_ANNOUNCE_TITLE = "announcement_title"; // Store ANNOUNCEMENT title
    public static final String S_ANNOUNCE_DESC = "announcement_desc"; // Store ANNOUNCEMENT description

    // Status column shared by several tables
    public static final String STATUS = "status";

    public boolean IsGroupImgByGid(String gid) {
        // String.valueOf on a null String gives the text "null", so a null gid is compared as that
        // four-letter text rather than throwing.
        Cursor cursor = this.getReadableDatabase().rawQuery(
                "select " + GROUP_GRP_IMG_LOW_RES + " from grouptable"
                        + " where " + GROUP_GID + " = ?",
                new String[]{String.valueOf(gid)});
        // Stays empty when no group row matches, so a missing group and a group without an image
        // both give false.
        String data = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Only the first matching row is read if several rows share the gid. getString returns
            // null for a NULL column, and the null check on the return line handles that case.
            data = cursor.getString(cursor
                    .getColumnIndex(DBHelper.GROUP_GRP_IMG_LOW_RES));
        }
        cursor.close();
        return data != null && !data.isEmpty();
    }

    public boolean IsUserPhotoExist(String uid) {
        Cursor cursor = this.getReadableDatabase().rawQuery(
                "select count(*) from photo_details"
                        + " where " + PHOTO_DETAILS_PHOTO_ID + " = ?",
                new String[]{String.valueOf(uid)});
        int count = 0;
        // count(*) always returns exactly one row, even when nothing matches, so the count itself
        // decides the result.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        return count != 0;
    }

    /**
     * The first argument is matched against the type column and the second against the typeid
     * column. Returns true when at least one workspace row has both values.
     */
    public boolean checkChatRow(String chatId, String isGroup) {
        Cursor cursorWorkspace = this
                .getReadableDatabase()
                .rawQuery(
                        "select Count(*) from workspacemsgtable"
                                + " where "
                                + WORKSPACE_MSG_TYPE
                                + "=?"
                                + " and " + WORKSPACE_MSG_TYPE_ID + " =?",
                        new String[]{String.valueOf(chatId), String.valueOf(isGroup)});
        int count = 0;
        if (cursorWorkspace.getCount() > 0) {
            cursorWorkspace.moveToFirst();
            count = cursorWorkspace.getInt(0);
        }
        cursorWorkspace.close();
        return count != 0;
    }

    /**
     * chatId is matched against type, chatmode against chatmode, and the third argument against
     * chatmodetype. All three must match for the method to return true.
     */
    public boolean checkChatRow(String chatId, String chatmode, String isGroup) {
        Cursor cursorWorkspace = this
                .getReadableDatabase()
                .rawQuery(
                        "select Count(*) from workspacemsgtable"
                                + " where "
                                + WORKSPACE_MSG_TYPE
                                + "=?"
                                + " and " + WORKSPACE_MSG_CHATMODE + " =?"
                                + " and " + WORKSPACE_MSG_CHATMODETYPE + " =?",
                        new String[]{String.valueOf(chatId), String.valueOf(chatmode), String.valueOf(isGroup)});
        int count = 0;
        if (cursorWorkspace.getCount() > 0) {
            cursorWorkspace.moveToFirst();
            count = cursorWorkspace.getInt(0);
        }
        cursorWorkspace.close();
        return count != 0;
    }

    /**
     * Returns the number of grouptable rows with this gid rather than a yes/no answer, so callers
     * can detect duplicate rows. 0 means none.
     */
    public int checkGroupCountByGid(String gid) {
        int count = 0;
        Cursor cursor = this
                .getReadableDatabase()
                .rawQuery(
                        "select count(*) from grouptable"
                                + " where " + GROUP_GID + "=?",
                        new String[]{String.valueOf(gid)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Inside this method the parameter STATUS hides the class constant of the same name, so the
     * column name has to be written as DBHelper.STATUS. The parameter value is bound as the status
     * to match.
     */
    public boolean checkGroupMember(String gid, String uid, String STATUS) {
        int count = 0;
        Cursor cursorGroupTable = this
                .getReadableDatabase()
                .rawQuery(
                        "select count(*) from group_member"
                                + " where " + GRP_MEMBER_GID + "=?"
                                + " and " + GRP_MEMBER_UID + " =?"
                                + " and " + DBHelper.STATUS + " = ?",
                        new String[]{String.valueOf(gid), String.valueOf(uid), String.valueOf(STATUS)});
        if (cursorGroupTable.getCount() > 0) {
            cursorGroupTable.moveToFirst();
            count = cursorGroupTable.getInt(0);
        }
        // Reached only after the cursor has already been used, so the cursor is closed here
        // whenever it is reached.
        if (cursorGroupTable != null) {
            cursorGroupTable.close();
        }
        return count != 0;
    }

    /**
     * Synchronized on this helper instance, so it runs one at a time with other synchronized
     * methods of this instance.
     */
    public synchronized boolean checkGroupMemberData(String gid, int userId, String tabletag) {
        int count = 0;
        // The int userId is concatenated into the SQL text as its decimal digits, while gid and
        // tabletag are bound. Returns true when no row matches all three values, and also when
        // getIsInvite reports true for the same arguments.
        Cursor cursorGroupTable = this.getReadableDatabase().rawQuery(
                "select count(*) from group_member"
                        + " where " + GRP_MEMBER_GID + "=?"
                        + " and " + GRP_MEMBER_USERID + "= "
                        + userId + " and " + GRP_MEMBER_TABLE_TAG + "=?",
                new String[]{String.valueOf(gid), String.valueOf(tabletag)});
        if (cursorGroupTable.getCount() > 0) {
            cursorGroupTable.moveToFirst();
            count = cursorGroupTable.getInt(0);
        }
        cursorGroupTable.close();
        // The invite lookup runs only when a matching row was found, because || stops at the first
        // true operand.
        return count == 0 || getIsInvite(gid, userId, tabletag);
    }

    private void insertUserServerInfoData(String uid, String firstName, String lastName, String block) {
        // A null or empty first name means nothing is written at all, and the method returns
        // silently.
        if (firstName == null || firstName.isEmpty()) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBHelper.USI_UID, uid);
        values.put(DBHelper.USI_FIRSTNAME, firstName);
        values.put(DBHelper.USI_LASTNAME, lastName);
        // The block argument is stored in the usi_status column, not usi_block. When block is null
        // the column is left out of the insert, so the table default applies.
        if (block != null) {
            values.put(DBHelper.USI_STATUS, block);
        }
        // A new row is inserted on every call, whether or not a row for this uid already exists.
        db.insert("userServerInfo", null, values);
    }

    private void updateDisplayNameBylocalContactId(int deviceContactId, String displayName) {
        SQLiteDatabase sqldb = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.USER_DETAILS_LOCALDISPLAYNAME, displayName);
        // Updates every user_details row that carries this device contact id. If none match,
        // nothing changes and no error is raised.
        sqldb.update("user_details", cv, USER_DETAILS_LOCALCONTACTID + " = ?",
                new String[]{String.valueOf(deviceContactId)});
    }

    /**
     * Marks every group_member row for this gid and user uid with the fixed status
     * "EtherGrpMember". Unlike the queries above, the arguments are bound directly, so a null gid
     * or uid makes the SQLite binding throw.
     */
    private void updateGroup_Member_dataHandle(String gid, String UserUid) {
        SQLiteDatabase sqldb = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(DBHelper.STATUS, "EtherGrpMember");
        sqldb.update("group_member", cv, GRP_MEMBER_GID + "=? AND " + GRP_MEMBER_UID + "=?", new String[]{gid, UserUid});
    }

    /**
     * Same status change as the two-argument form, and it also records the userId and table tag on
     * the matching rows. Rows for other users of the same group are not touched.
     */
    private void updateGroup_Member_dataHandle(String gid, String UserUid, int userId, String tableTag) {
        SQLiteDatabase sqldb = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(DBHelper.STATUS, "EtherGrpMember");
        cv.put(GRP_MEMBER_USERID, userId);
        cv.put(GRP_MEMBER_TABLE_TAG, tableTag);
        sqldb.update("group_member", cv, GRP_MEMBER_GID + "=? AND " + GRP_MEMBER_UID + "=?", new String[]{gid, UserUid});
    }
}
