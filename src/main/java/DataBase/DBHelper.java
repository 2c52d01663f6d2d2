package DataBase;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import contact.Contact;
import contact.Email;
import contact.Phone;
import contact.UserDetails;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import utils.ApplicationLoader;
import utils.Constant;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "MyDBName.db";

    private final SQLiteDatabase db;
    private static volatile DBHelper mInstance = null;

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

	/* splits a comma separated value list such as 'a','b' or 1,2 into its values */
	private static String[] splitInList(String list) {
		// Inside single quotes everything is kept, commas and spaces included, and a doubled quote
		// stands for one quote. Outside quotes whitespace is dropped and each comma ends a value.
		// Example: "'a b', 'it''s',7" gives ["a b", "it's", "7"].
		List<String> values = new ArrayList<>();
		// Null or blank input gives an empty array, so callers build an IN list with no
		// placeholders at all.
		if (list == null || list.trim().isEmpty()) {
			return new String[0];
		}
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < list.length(); i++) {
			char ch = list.charAt(i);
			if (quoted) {
				if (ch == '\'') {
					// Two quotes in a row inside a quoted value are one literal quote; the index
					// skips the second one so it does not close the value.
					if (i + 1 < list.length() && list.charAt(i + 1) == '\'') {
						current.append('\'');
						i++;
					} else {
						quoted = false;
					}
				} else {
					current.append(ch);
				}
			} else if (ch == '\'') {
				quoted = true;
			} else if (ch == ',') {
				values.add(current.toString());
				current.setLength(0);
			} else if (!Character.isWhitespace(ch)) {
				current.append(ch);
			}
		}
		// The last value is added after the loop even when it is empty, so "a," gives ["a", ""]. A
		// quote that is never closed keeps the rest of the text as one value.
		values.add(current.toString());
		return values.toArray(new String[0]);
	}

	/**
	 * Builds the IN-list markers: 3 gives "?,?,?", and 0 or less gives an empty string.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	private static Object[] bindArgs(String[] listValues, String... rest) {
		// List values go first and the other arguments follow in the order given. Every caller's
		// SQL must therefore put the IN list before its other ? markers. Example: ["x","y"] with
		// "g1" gives ["x","y","g1"].
		Object[] args = new Object[listValues.length + rest.length];
		System.arraycopy(listValues, 0, args, 0, listValues.length);
		System.arraycopy(rest, 0, args, listValues.length, rest.length);
		return args;
	}

	/*	 ---------- group member data check in table ------------*/

	public synchronized boolean checkGroupMemberDataForHandle(String gid, int inviteTagType,
			String inviteTagCode, String uid) {
		// Returns true when the user has no group_member row for the group. If a row exists and
		// inviteTagType is nonzero with a non-empty inviteTagCode, the answer comes from
		// getIsInvite. Otherwise it is true only when isGroupMember reports no "EtherGrpInvitee"
		// entry. Being synchronized on this helper orders it only against deleteChatInviteUid, the
		// one other synchronized method.
		int count=0;
		boolean isInvite = false;
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "select count(*) from group_member"
				+ " where gid=? and useruid= ? ";

		// String.valueOf on a null String gives the text "null", so a null gid or uid is bound as
		// that text rather than as SQL NULL.
		Cursor cr = db.rawQuery(selectQuery, new String[] { String.valueOf(gid), String.valueOf(uid) });
		// count(*) yields one row; the count stays 0 if the cursor comes back empty.
		if (cr.getCount() > 0) {
			cr.moveToFirst();
			count = cr.getInt(0);
		}
		cr.close();

		if (count != 0 ) {
			if (inviteTagType != 0 && inviteTagCode != null && !inviteTagCode.isEmpty()) {
				isInvite = getIsInvite(gid, inviteTagType, inviteTagCode);
			}

			else {
				isInvite = !isGroupMember(gid, uid, "EtherGrpInvitee");

			}

		}

		else {
			isInvite = true;
		}

		return isInvite;
	}

	/*	 ---------- group member data check by gid ------------*/

	public boolean checkGroupMemberGidByUidAndGid(String gid, String uId) {
		boolean isAvailable = false;
		int c = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "select count(*) from group_member"
				+ " where gid=? and useruid =?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(gid), String.valueOf(uId) });
		// True when the user has at least one group_member row for the group.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			c = cursor.getInt(0);

		}
		if (cursor != null)
			cursor.close();
		if (c != 0) {
			isAvailable = true;

		}
		return isAvailable;
	}

	/*	 ---------- count handle id ------------*/

	public int checkHandleCountByGid(String hadleId) {

		int count = 0;

		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "select count(*) from handledetails where "
				+ "hid=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(hadleId) });
		// Returns 0 when the handle has no rows.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			count = cursor.getInt(0);

		}
		if (cursor != null)
			cursor.close();

		return count;

	}

	/*	 ---------- check loadmore data is avalable in chat ------------*/

	public boolean checkLoadMoreByTimeStampForChat( String msgUid, long timeStamp) {
		boolean isAvailable = false;
		int c = 0;
		SQLiteDatabase db = this.getReadableDatabase();

		// True when at least one message for msgUid is strictly older than timeStamp; a message
		// stored exactly at timeStamp does not count.
		String selectQuery = "select Count(*)" + " from "
				+ "privatemsgtable" + " WHERE msguid = ?" + " and msgdatetime";
		// timeStamp is a long joined into the SQL, so only digits and a sign can appear there.
		Cursor cursor = db.rawQuery(selectQuery + " < " + timeStamp + " ORDER BY " + "msgdatetime" + " desc ",
				new String[] { String.valueOf(msgUid) });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			 c=cursor.getInt(0);

		}
		if (cursor != null) {
			cursor.close();
		}
		if (c != 0) {
			isAvailable = true;

		}

		return isAvailable;
	}

	/*	 ---------- check loadmore data is avalable in group ------------*/

	public boolean checkLoadMoreByTimeStampForGroup(String groupId, long timeStamp) {
		boolean isAvailable = false;
		int c = 0;
		SQLiteDatabase db = this.getReadableDatabase();

		// Same rule as the private check: true when the group has a message strictly older than
		// timeStamp.
		String selectQuery = "select Count(*) from "
				+ "groupmsgtable" + " WHERE grpmsgGid=  ? and grpmsgdatetime";
		Cursor cursor = db.rawQuery(selectQuery + " < " + timeStamp + " ORDER BY grpmsgdatetime desc",
				new String[] { String.valueOf(groupId) });

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			c = cursor.getInt(0);

		}
		if (cursor != null) {
			cursor.close();
		}
		if (c != 0) {
			isAvailable = true;

		}

		return isAvailable;
	}
	
	/*	 ---------- check msgID ------------*/

	public boolean checkMsgId(long msgId, boolean isGroup, String type, String uuidLocal,
			String senderMsgLocalId) {
		boolean isAvailable = false;
		int c = 0;
		// Returns true when the message is not stored yet. The checks run in order and stop at the
		// first hit. First msgId with type; then uuidLocal with type, when uuidLocal is non-empty;
		// then the deletedMsg row for senderMsgLocalId, when that is non-empty. isGroup picks
		// groupmsgtable or privatemsgtable, each with its own column names.
		SQLiteDatabase db = this.getReadableDatabase();
		if (isGroup) {

			// msgId is a long placed straight into the SQL text, so only digits and a sign can
			// reach it; type is bound.
			String selectQuery = "select Count(*)" + " from "
					+ "groupmsgtable"
					+ " where grpmsgid=" + msgId + " and grpmsgtype =?";

			Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(type) });

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				c = cursor.getInt(0);

			}
			if (cursor != null) {
				cursor.close();
			}
			if (c == 0) {
				isAvailable = true;
			}
			else {
				isAvailable = false;
			}
			if (isAvailable) {
				// A stored row with the same uuidLocal and type also counts as present, even under
				// another msgId.
				if (uuidLocal != null && !uuidLocal.isEmpty()) {
					String selectQuery1 = "select Count(*)" + " from "
							+ "groupmsgtable"
							+ " where uuid_local=? and grpmsgtype =?";
					Cursor cursor1 = db.rawQuery(selectQuery1, new String[] { uuidLocal, String.valueOf(type) });

					if (cursor1.getCount() > 0) {
						cursor1.moveToFirst();
						c = cursor1.getInt(0);

					}
					if (cursor1 != null) {
						cursor1.close();
					}
					if (c == 0) {
						isAvailable = true;
					}
					else {
						isAvailable = false;
					}

				}

			}
			if (isAvailable) {
				if (senderMsgLocalId != null && !senderMsgLocalId.isEmpty()) {
					String selectQuery2 = "select Count(*)" + " from "
							+ "groupmsgtable"
							+ " where grpmsgid=" + msgId + " and grpmsgtype =? and grpmsgcast='deletedMsg' and senderMsgLocalId=?";
					Cursor cursor2 = db.rawQuery(selectQuery2, new String[] { String.valueOf(type), senderMsgLocalId });

					if (cursor2.getCount() > 0) {
						cursor2.moveToFirst();
						c = cursor2.getInt(0);

					}
					if (cursor2 != null) {
						cursor2.close();
					}
					if (c == 0) {
						isAvailable = true;
					}
					else {
						isAvailable = false;
					}

				}

			}

		}
		else {
			String selectQuery = "select Count(*)" + " from "
					+ "privatemsgtable"
					+ " where msgid=" + msgId + " and msgtype =?";
			Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(type) });

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				c = cursor.getInt(0);

			}
			if (cursor != null) {
				cursor.close();
			}
			if (c == 0) {
				isAvailable = true;
			}
			else {
				isAvailable = false;
			}
			if (isAvailable) {

				if (uuidLocal != null && !uuidLocal.isEmpty()) {
					String selectQuery1 = "select Count(*)" + " from "
							+ "privatemsgtable"
							+ " where uuid_local=? and msgtype =?";
					Cursor cursor1 = db.rawQuery(selectQuery1, new String[] { uuidLocal, String.valueOf(type) });

					if (cursor1.getCount() > 0) {
						cursor1.moveToFirst();
						c = cursor1.getInt(0);

					}
					if (cursor1 != null) {
						cursor1.close();
					}
					if (c == 0) {
						isAvailable = true;
					}
					else {
						isAvailable = false;
					}

				}

			}
			if (isAvailable) {
				if (senderMsgLocalId != null && !senderMsgLocalId.isEmpty()) {
					String selectQuery2 = "select Count(*)" + " from "
							+ "privatemsgtable"
							+ " where msgid=" + msgId + " and msgtype =? and msgcast='deletedMsg' and senderMsgLocalId=?";
					Cursor cursor2 = db.rawQuery(selectQuery2, new String[] { String.valueOf(type), senderMsgLocalId });

					if (cursor2.getCount() > 0) {
						cursor2.moveToFirst();
						c = cursor2.getInt(0);

					}
					if (cursor2 != null) {
						cursor2.close();
					}
					if (c == 0) {
						isAvailable = true;
					}
					else {
						isAvailable = false;
					}

				}

			}
		}

		return isAvailable;

	}

	/*	 ---------- count store table data by gid ------------*/
	public int checkStoreData(String gid) {

		int count = 0;

		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "select count(*) from "
				+ "store_table" +" where "+ "s_gid"+"=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(gid) });
		// Returns 0 when the gid has no store rows.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			count = cursor.getInt(0);

		}
		if (cursor != null)
			cursor.close();

		return count;

	}

	/*	 ---------- delete addressinfo data ------------*/

	public void deleteAddressById(int id) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("address_info", "_id"
				+ " = ?", new String[] { String.valueOf(id) });

	}

	/*	 ---------- delete all chat invite table ------------*/

	public void deleteAllChatInviteTable() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("chat_invite", null, null);

	}

	

	/*	 ---------- delete all group table------------*/

	public void deleteAllDataFromGroupTable() {

		// Clearing groups also clears every row of group_admin_table.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("grouptable", null, null);
		db.delete("group_admin_table", null, null);

	}

	/*	 ---------- delete all group memebr table------------*/

	public void deleteAllDataFromGroup_memberTable() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("group_member", null, null);

	}

	/*	 ---------- delete grp_ack------------*/

	public void deleteAllGrpAckTable() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("grp_ack_table", null, null);
	}


	/*	 ---------- delete all invite table------------*/

	public void deleteAllGrpInviteTable() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("grp_invite", null, null);


	}

	/*	 ---------- delete payment table------------*/

	public void deleteAllPaymentTable() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("payment_details_table", null, null);


	}

	/*	 ---------- delete show notification table------------*/

	public void deleteAllShowNotificationTable() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("showNotification", null, null);

	}

	/*	 ---------- delete all upload file table------------*/

	public void deleteAllUploadFile() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("upload_file", null, null);

	}

	/*	 ---------- delete all workspace table------------*/
	public void deleteAllWorkspaceMsgTable() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("workspacemsgtable", null, null);

	}

	/*	 ---------- delete all groupmsgqueue table------------*/
	public void deleteAllgroupmsgQueuetable() {

		// The queue counter is reset first so it agrees with the table emptied below.
		ApplicationLoader.editSharedInt("queueValue", 0);


		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("groupmsgqueuetable", null, null);

	}

	/*	 ---------- delete all group msg table------------*/
	public void deleteAllgroupmsgtable() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("groupmsgtable", null, null);

	}

	/*	 ---------- delete private msg table------------*/
	public void deleteAllprivatemsgTable() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("privatemsgtable", null, null);

	}

	/*	 ---------- delete auto grp invite by gid and type ------------*/
	public void deleteAutoGrpInvite(String autoGrpGid,String autoGrpType) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Arguments are bound as given, and Android rejects a null bind value with
		// IllegalArgumentException. The methods that wrap values in String.valueOf bind the text
		// "null" instead.
		db.delete("autoConfirmTable",
				"autogrp_gid"
				+ " = ? and "+"autogrp_type"+" = ?",
				new String[] { autoGrpGid,autoGrpType });

	}

	/*	 ---------- delete auto grp invite by gid ------------*/
	public void deleteAutoGrpInviteByGid(String autoGrpGid) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("autoConfirmTable",
				"autogrp_gid"
				+ " = ? ",
				new String[] { autoGrpGid });

	}



	/*	 ---------- delete cart table ------------*/

	public void deleteCart(String pid, String hId) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("cart_table", "productId"
				+ " = ? and "+"handleId"+" = ?",
				new String[] { pid,hId });

	}
	/*	 ---------- delete chat invite by chat uid ------------*/
	public synchronized void deleteChatInviteUid(String ciChatuid) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("chat_invite",
				"chat_uid"
				+ " = ? ",
				new String[] { ciChatuid });

	}

	/*	 ---------- delete email row by email ------------*/

	public void deleteEmailRowByEmail(String email) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("user_email", "email"
				+ " = ?", new String[] { email });

	}

	/*	 ---------- delete email row by email id------------*/

	public void deleteEmailRowByEmailId(int emailId) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("user_email", "email_id"
				+ " = ?", new String[] { String.valueOf(emailId) });

	}

	/*	 ---------- delete all data from group admin table  ------------*/


	public void deleteGroupAdminTable() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("group_admin_table", null, null);


	}

	/*	 ---------- delete groupAdmin table by gid  ------------*/


	public void deleteGroupAdminTableGid(String gid) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("group_admin_table", "ggid"
				+ " = ? ",
				new String[] { gid});

	}

	/*	 ---------- delete groupAdminTable by gid and uid ------------*/

	public void deleteGroupAdminTableUid(String uId,String gid) {

		SQLiteDatabase db = this.getWritableDatabase();
		// uId binds to grp_admin_uid and gid to ggid.
		db.delete("group_admin_table", "grp_admin_uid"
				+ " = ? and "+"ggid"
				+ " = ? ",
				new String[] { uId,gid });

	}

	/*	 ---------- delete group member data by group id and user id ------------*/

	public void deleteGroupDataByGidUid(String gId, String uUid) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from group_member"
				+ " where useruid = ?"
				+ " and gid =?",
				new Object[] { String.valueOf(uUid), String.valueOf(gId) });

	}

	/*	 ---------- delete group member data by group id, user id and status   ------------*/


	public void deleteGroupDataByGidUidStatus(String gid, String uIds,
			String status) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Example: uIds "'u1','u2'" gives "useruid IN (?,?) and gid =? and status =?", bound to
		// u1, u2, gid, status.
		String[] uidValues = splitInList(uIds);
		db.execSQL("delete from group_member"
				+ " where useruid IN (" + placeholders(uidValues.length)
				+ ") and gid =? and "
				+ "status =?",
				bindArgs(uidValues, String.valueOf(gid), String.valueOf(status)));

	}

	/*	 ---------- delete group member data by group id, user id, status, table tag   ------------*/

	public void deleteGroupDataByGidUserIdStatus(String gid, String ids,
			String status, String tableTag) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Here the ids are matched against userId, not useruid, and rows must also match gid,
		// status and tabletag.
		String[] idValues = splitInList(ids);
		db.execSQL("delete from group_member"
				+ " where userId IN (" + placeholders(idValues.length)
				+ ") and gid =? and "
				+ "status =? and "
				+ "tabletag =?",
				bindArgs(idValues, String.valueOf(gid), String.valueOf(status), String.valueOf(tableTag)));

	}


	/*	 ---------- delete group member by group id and uids   ------------*/

	public void deleteGroupMemberByUserIds(String[] userId, String gId, String tag) {

		SQLiteDatabase db = this.getWritableDatabase();

		// Each id is a separate delete with no transaction around the loop, so rows removed before
		// an exception stay removed. An empty array removes nothing.
		for (String uid : userId) {

			db.delete("group_member", "userId"
					+ " = ? and "+"tabletag"+" = ? and "+"gid"+"=?", new String[] { uid,tag,String.valueOf(gId) });
		}



	}

	/*	 ---------- delete group member by group id and uids   ------------*/

	public void deleteGroupMemberByUserIdsAndGid(String[] userId, String gId, String tag) {

		SQLiteDatabase db = this.getWritableDatabase();

		// Each id is its own delete; an empty array removes nothing, and earlier deletes stay if a
		// later one throws.
		for (String uid : userId) {

			db.delete("group_member", "userId"
					+ " = ? and "+"gid"+"=? and "+"tabletag"+"=?", new String[] { uid,String.valueOf(gId),String.valueOf(tag)});
		}



	}

	/*	 ---------- delete group member data by row id   ------------*/

	public void deleteGroupMemberDataByRowId(int id) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("group_member", "_id"
				+ " = ?", new String[] { String.valueOf(id) });

	}

	/*	 ---------- delete group member by tag table uid   ------------*/

	public void deleteGroupMemberDataByTag(int uid, String tag) {

		SQLiteDatabase db = this.getWritableDatabase();
		// With no gid, this removes the rows for that id and tag in every group.
		db.delete("group_member", "userId"
				+ " = ? and " + "tabletag"
				+ " = ?", new String[] { String.valueOf(uid), tag });

	}

	/*	 ---------- delete group member by tag table uid and gid   ------------*/

	public void deleteGroupMemberDataByTag(String gid, int uid, String tag) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Same as the overload above, limited to one group.
		db.delete("group_member", "gid"
				+ " = ? and "+"userId"
				+ " = ? and " + "tabletag"
				+ " = ?", new String[] { gid, String.valueOf(uid),tag });

	}

	/*	 ---------- delete group member data by uid ------------*/

	public void deleteGroupMemberDataByUid(String uid) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("group_member","useruid"+" = ?",new String[]{uid});

	}

	/*	 ---------- delete group member for email   ------------*/


	public void deleteGroupMemberForEmail(String gId, String uid) {

		// The first column of the first row from getEmailIdByUid is taken as the email id. A value
		// of 0, which is also used when the cursor is empty, means nothing is deleted.
		Cursor rc =getEmailIdByUid(uid);
		int eid =0;
		if (rc.getCount() > 0) {
			rc.moveToFirst();
			eid = rc.getInt(0);

		}
		rc.close();
		if (eid != 0) {

			deleteGroupMemberDataByTag(gId, eid, "emailTable");
		}
	}

	/*	 ---------- delete group member for phone   ------------*/

	public void deleteGroupMemberForPhone(String gId, String uid) {

		// The first column of the first row from getPhoneIdByUid is taken as the phone id. A value
		// of 0, also used for an empty cursor, means nothing is deleted.
		Cursor rc =getPhoneIdByUid(uid);
		int pid =0;
		if (rc.getCount() > 0) {
			rc.moveToFirst();
			pid = rc.getInt(0);

		}
		rc.close();
		if (pid != 0) {
			deleteGroupMemberDataByTag(gId, pid, "phoneTable");
		}
	}

	/*	 ---------- delete group member data  by gid ------------*/

	public void deleteGroupMemberGid(String gid) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every member row of the group, whatever its tag or status.
		db.delete("group_member","gid"+" = ? ",new String[]{gid});

	}

	/*	 ---------- delete group member by gid,uid and status   ------------*/
	public void deleteGroupMemberUidANdStatus(String gid,String uid,String status) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("group_member","gid"+" = ? and " +"useruid"+
				" = ? and "+"status"+" = ?",new String[]{gid,uid,status});

	}

	/*	 ---------- delete group member data by userID, tabletag   ------------*/
	public void deleteGroupMemberUserId(int userId,String grpId,
			String tableTag) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("group_member","userId"+" = ? and "
				+ "tabletag"+" = ? and " +"gid" +" =?", 
				new String[] { String.valueOf(userId),tableTag,String.valueOf(grpId) });

	}

	/*	 ---------- delete group msg table fileName  ------------*/

	public void deleteGroupMsgTableFileId(String fileName) {

		SQLiteDatabase db = this.getWritableDatabase();


		// fileName is matched against uuid_local.
		db.delete("groupmsgtable", "uuid_local"
				+ " = ? ",
				new String[] { fileName });

	}

	/*	 ---------- delete group msg table gid  ------------*/

	public void deleteGroupMsgTableGid(String msgGid) {

		SQLiteDatabase db = this.getWritableDatabase();


		db.delete("groupmsgtable", "grpmsgGid"
				+ " = ? ",
				new String[] { msgGid });

	}

	/*	 ---------- delete group member by gid, userID, tabletag   ------------*/


	public void deleteGroupTableByGidUserId(String gid, int  memberId,String tabletag) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("group_member","userId"+" = ? and "
				+ "gid"+" = ? and " + "tabletag"
				+ " =?",
				new String[] { String.valueOf(memberId), String.valueOf(gid), String.valueOf(tabletag)});

	}

	/*	 ---------- delete group member by gid, userID, tabletag, status   ------------*/

	public void deleteGroupTableByGidUserIdStatus(String gid, int memberId,String tabletag,
			String status) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("group_member","userId"+" = ? and "
				+ "gid"+" = ? and " + "status"
				+" = ? and " +"tabletag"+" =?", 
				new String[] { String.valueOf(memberId), String.valueOf(gid), String.valueOf(status), String.valueOf(tabletag)});

	}

	/*	 ---------- delete group member by uid and gid   ------------*/

	public void deleteGroupTableByGidUserUid(String gid, String uid) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("group_member", "gid"
				+ " =? and "+"useruid"
				+ " = ?", new String[] { gid,uid });

	}

	/*	 ---------- delete group member by uids and gid   ------------*/

	public void deleteGroupTableByGidUserUids(String gid, String[] uids) {

		SQLiteDatabase db = this.getWritableDatabase();

		// One delete per uid within this gid; an empty array removes nothing.
		for (String uid : uids) {

			db.delete("group_member", "useruid"
					+ " = ? and "+"gid"+" = ?", new String[] { uid,gid });
		}

	}
	/*	 ---------- delete group table by gid   ------------*/
	public void deleteGroupTableGid(String gId) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Only the grouptable row goes; member and admin rows for the gid are left.
		db.delete("grouptable","ggid"+" = ? ",new String[]{gId});

	}

	/*	 ---------- delete grp_invite by gid   ------------*/

	public void deleteGrpInviteGid(String grpInviteGid) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("grp_invite", "grp_gid"
				+ " = ? ",
				new String[] { grpInviteGid });
	}

	/*	 ---------- delete grp_invite by group admin phone  ------------*/

	public void deleteGrpInviteGrpAdminPhone(String grpAdminphone) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("grp_invite", "grp_adminphone"
				+ " = ? ",
				new String[] { grpAdminphone });
	}

	/*	 ---------- delete grp_invite by gid  ------------*/

	public void deleteGrpInviteGrpByGid(String grpInviteGid) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("grp_invite", "grp_gid"
				+ " = ? ",
				new String[] { grpInviteGid });
	}
	/*	 ---------- delete groupmsgtable by uid   ------------*/
	public void deleteGrpMsgTableUid(String uid) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("groupmsgtable", "grpmsguid"
				+ " = ? ",
				new String[] { uid });

	}

	/*	 ---------- delete groupmsgqueue table by gid   ------------*/

	public void deleteGrpQueueDataByGid(String gid) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("groupmsgqueuetable", "grpmsgqueueGid"
				+ " = ? ",
				new String[] { gid });

	}

	/*	 ---------- delete groupmsgqueue table by uid   ------------*/

	public void deleteGrpQueueDataByUid(String uid) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("groupmsgqueuetable", "grpmsgqueueuid"
				+ " = ? ",
				new String[] { uid });

	}

	/*	 ---------- delete handle details table   ------------*/

	public void deleteHandleDetails() {

		SQLiteDatabase db = this.getWritableDatabase();
		// SQLite table names ignore case, so handleDetails is the same table that
		// checkHandleCountByGid reads as handledetails.
		db.delete("handleDetails", null,
				null);

	}

	/*	 ---------- delete handleDetails table by gid   ------------*/

	public void deleteHandleTableGid(String handleId) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("handleDetails","hid"+" = ? ",new String[]{handleId});

	}

	/*	 ---------- delete join Request   ------------*/

	public void deleteJoinRequest() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("joinRequest", null,
				null);
	}

	/*	 ---------- delete join request by jid uid   ------------*/

	public void deleteJoinRequestByUid(String[] jrUid, String handleId) {

		SQLiteDatabase db = this.getWritableDatabase();
		// One delete per uid for this handle; an empty array removes nothing.
		for (String uId : jrUid) {

			db.delete("joinRequest","jr_uid"+" = ? and "
					+"jr_hid"+"=?", 
					new String[] { uId, String.valueOf(handleId)});
		}


	}

	/*	 ---------- delete join Request by uid    ------------*/

	public void deleteJoinRequestByUidOnlyOne(String jrUid, String handleId) {

		SQLiteDatabase db = this.getWritableDatabase();

		db.delete("joinRequest","jr_uid"+" = ? and "
				+"jr_hid"+"=?", 
				new String[] { jrUid, String.valueOf(handleId)});


	}

	/*	 ---------- delete join request by uid   ------------*/

	public void deleteJoinRequestForUid(String uid) {
		// Uses the handle opened in the field initialiser, not a fresh getWritableDatabase() call.
		db.delete("joinRequest", "jr_uid"+" = ?", new String[]{uid});
	}

	/*	 ---------- delete onemessenger   ------------*/

	public void deleteOneMessenger() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("oneMessenger", null,
				null);
	}

	/*	 ---------- delete onemessenger by chat Id  ------------*/

	public void deleteOneMessengerForChat(String chatId) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("oneMessenger","chatId"
				+" = ?", 
				new String[] { chatId});
	}

	/*	 ---------- delete payment info by id   ------------*/

	public void deletePaymentInfoById(int id) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("payment_info", "_id"
				+ " = ?", new String[] { String.valueOf(id) });

	}
	/*	 ---------- delete phone row by id   ------------*/
	public void deletePhoneRowById(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("user_phone", "phone_id"
				+ " = ?", new String[] { String.valueOf(id) });
	}

	/*	 ---------- delete all photo load   ------------*/

	public void deletePhotoLoad() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("photoDownload", null,
				null);

	}

	/*	 ---------- delete all photo load by chat Id and chat Type  ------------*/

	public void deletePhotoLoad(String chatId,int groupTag) {

		SQLiteDatabase db = this.getWritableDatabase();
		// groupTag is an int joined into the SQL; chatId is bound.
		db.delete("photoDownload", "chatId"
				+ " = ? and "+"isGroup"+"= "+groupTag,
				new String[] { chatId });

	}
	/*	 ---------- delete photo row by uid   ------------*/

	public void deletePhotoRowById(String uid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("photo_details", "uid"
						+ " = ?", new String[]{uid});


	}

	/*	 ---------- delete PrivateMsg table by uid   ------------*/

	public void deletePrivateTableUid(String uid) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("privatemsgtable","msguid"+" = ? ",new String[]{uid});
	}

	/*	 ---------- delete PrivateMsg table by sender   ------------*/
	public void deletePrivateTableUidSender(String sender) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("privatemsgtable","msgsender"+" = ? ",new String[]{sender});

	}

	/*	 ---------- delete product image by media url   ------------*/

	public void deleteProductImage(String mediaUrl,
			String pId) {

		SQLiteDatabase db = this.getWritableDatabase();
		// The binding order is pId then mediaUrl, the reverse of the parameter list.
		db.delete("product_media_table", "pm_id"
				+ " = ? and "+ "pm_media_url"+" = ?", new String[] { pId, mediaUrl });

	}

	/*	 ---------- delete all data form product media   ------------*/

	public void deleteProductMediaTable() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("product_media_table",null,
				null);
	}

	/*	 ---------- delete product media by product id  ------------*/

	public void deleteProductMediaWithPid(String productId) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("product_media_table", "pm_id"
				+ " = ?",
				new String[] { productId });
	}

	/*	 ---------- delete all product table   ------------*/

	public void deleteProductTable() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("product_table",null,
				null);

	}

	/*	 ---------- delete product table by product id and handle id  ------------*/

	public void deleteProductTableWithPid(String pId,String pHid) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("product_table", "p_id"
				+ " = ? and "+"p_hid"+" = ?",new String[] { pId,pHid});
	}

	/*	 ---------- delete product tag table all   ------------*/

	public void deleteProductTagTable() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("product_tag_table",null,null);
	}

	/*	 ---------- delete product tag table by product id   ------------*/


	public void deleteProductTagWithPid(String ptId,String handleId) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("product_tag_table", "pt_id"
				+ " = ? and "+"pt_hid"+" = ?",new String[] { ptId,handleId});
	}

	/*	 ---------- delete row from group chat table for self delete id  ------------*/


	public void deleteRowByMsgId(String fileNameuuid,
			String gid) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("groupmsgtable", "uuid_local"
				+ " = ? and "+"grpmsgGid"+" = ?", new String[] { fileNameuuid,gid });

	}

	/*	 ---------- delete row from private chat table for self delete id  ------------*/



	public void deleteRowByMsgIdPrivate(String fileNameuuid,
			String uid) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("privatemsgtable", "uuid_local"
				+ " = ? and "+"msguid"+" = ?", new String[] { fileNameuuid,uid });

	}

	/*	 ---------- delete row from group chat table for self delete id  ------------*/


	public void deleteRowByMsgIds(String fileNameuuid,String gid) {

		SQLiteDatabase db = this.getWritableDatabase();
		// fileNameuuid is a comma list as read by splitInList; each listed uuid_local is removed
		// for this group only.
		String[] uuidValues = splitInList(fileNameuuid);
		db.execSQL("delete from "+"groupmsgtable"+" where "+"uuid_local"+" IN"+" ("+placeholders(uuidValues.length)+")"+" and " +"grpmsgGid" +" =?",
				bindArgs(uuidValues, String.valueOf(gid)));

	}

	/*	 ---------- delete row from private chat table for self delete id  ------------*/


	public void deleteRowByMsgIdsPrivate(String fileNameuuid,String uid) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Each uuid_local in the comma list is removed only where msguid equals uid.
		String[] uuidValues = splitInList(fileNameuuid);
		db.execSQL("delete from "+"privatemsgtable"+" where "+"uuid_local"+" IN"+" ("+placeholders(uuidValues.length)+")"+" and " +"msguid" +" =?",
				bindArgs(uuidValues, String.valueOf(uid)));

	}

	/*	 ---------- delete row from group msg queue data table by uuid  ------------*/



	public void deleteRowFromGroupMsgQueue(String uuid) {

		// queueValue is lowered by one and never goes below 0. It drops even when no row has this
		// uuid.
		int queueValue = 0;

		SharedPreferences mSharedPreferences = ApplicationLoader.applicationContext
				.getSharedPreferences("EtherMsgconfiq",
						Context.MODE_PRIVATE);
		queueValue = mSharedPreferences.getInt("queueValue", 0);


		if (mSharedPreferences.getInt("queueValue", 0) > 0) {		
			ApplicationLoader.editSharedInt("queueValue", queueValue - 1);
		}

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("groupmsgqueuetable", "queueuuid_local"
				+ " = ? ",
				new String[] { uuid });

	}

	/*	 ---------- delete from group msg queue data table by uuids  ------------*/

	public void deleteRowLocalIdQueue(String fileId) {

		// Removes any number of queued rows but leaves the queueValue counter as it is.
		SQLiteDatabase db = this.getWritableDatabase();
		String[] uuidValues = splitInList(fileId);
		db.execSQL("delete from "+"groupmsgqueuetable"+" where "+"queueuuid_local"+" IN"+" ("+placeholders(uuidValues.length)+") ",
				bindArgs(uuidValues));


	}

	/*	 ---------- delete private msg table by uuid   ------------*/

	public void deleteRowPrivateUuid(String uuid) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("privatemsgtable", "uuid_local"
				+ " = ? ",
				new String[] { uuid });

	}

	/*	 ---------- delete from share contact table by uuids   ------------*/


	public void deleteRowShareContact(String fileId,String chatId) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Each uuid in the comma list is removed only for this chatId.
		String[] uuidValues = splitInList(fileId);
		db.execSQL("delete from "+"shareContactTable"+" where "+"uuid"+" IN"+" ("+placeholders(uuidValues.length)+")"+" and " +"chatId" +" =?",
				bindArgs(uuidValues, String.valueOf(chatId)));


	}

	/*	 ---------- delete all shareContact   ------------*/
	public void deleteShareContact() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("shareContactTable", null, null);
	}

	/*	 ---------- delete share contact by chat id in table   ------------*/


	public void deleteShareContactByChatId(String chatId) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("shareContactTable", "chatId"
				+ " = ? ",
				new String[] { chatId });

	}

	/*	 ---------- delete show notification by chat id   ------------*/

	public void deleteShowNotification(String chatId) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("showNotification", "showNotification_chatId"
				+ " = ?", new String[] { chatId });

	}

	/*	 ---------- delete table data status table   ------------*/

	public void deleteStatusTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("status_table", null, null);
	}

	/*	 ---------- delete sticker category by category   ------------*/
	public void deleteStickerCategoryByCategory(String category) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("stickerCategoryTable", "stickerCategory"
				+ " = ? ",
				new String[] { category });

	}

	/*	 ---------- delete sticker category Table   ------------*/
	public void deleteStickerCategoryTable() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("stickerCategoryTable", null,
				null);

	}

	/*	 ---------- delete sticker load by id   ------------*/

	public void deleteStickerLoadById(String stickerId) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("stickerTable", "stickerId"
				+ " = ? ",
				new String[] { stickerId });

	}

	/*	 ---------- delete sticker table   ------------*/

	public void deleteStickerTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("stickerTable", null,
				null);
	}

	/*	 ---------- delete store table   ------------*/

	public void deleteStoreTable() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("store_table", null, null);

	}

	/*	 ---------- delete store table by gid   ------------*/

	public void deleteStoreTableByGid(String storeId) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("store_table", "s_gid" + " =?",
				new String[] { storeId });

	}


	/*	 ---------- delete userdetails table by id   ------------*/

	public void deleteUserDetailsRowById(String userUid) {

		SQLiteDatabase db = this.getWritableDatabase();
		// userUid is matched against the id column.
		db.delete("user_details", "id"
				+ " = ?", new String[] { userUid });

	}

	/*	 ---------- delete email table data   ------------*/

	public void deleteUserEmail() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("user_email", null,
				null);


	}

	/*	 ---------- delete user phone table data   ------------*/

	public void deleteUserPhone() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("user_phone", null,
				null);

	}

	/*	 ---------- delete user server info table data   ------------*/



	public void deleteUserServerInfo() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("userServerInfo", null,
				null);

	}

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
    public void deleteWorkspaceMsgByChatMode(String chatMode, String chatModeType) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("workspacemsgtable", " chatmode = ? and chatmodetype = ?",
                new String[]{chatMode, chatModeType});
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
    public void deleteWorkspaceMsgByTypeId(String type, String typeId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("workspacemsgtable", "type = ? and typeid = ?",
                new String[]{type, typeId});
    }

    /**
     * Despite the name, this filters on type and typeid exactly as the two-argument
     * deleteWorkspaceMsgByTypeId does.
     */
    public void deleteWorkspaceMsgByUid(String type, String uid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("workspacemsgtable", "type = ? and typeid = ?",
                new String[]{type, uid});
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
            if (c != null) {
                c.close();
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
     * exactly timeStamp is never returned. Paging back gives the nearest older messages newest
     * first, paging forward the nearest newer ones oldest first. Example: times 1..10, timeStamp
     * 5, isGreaterThen true, limit 2 gives 6 and 7.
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
        query += timeStamp + " ORDER BY pm.msgdatetime " + (isGreaterThen ? "asc" : "desc") + " LIMIT " + limit;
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

    public Cursor getGidQueueFromLocalUuid(String uuid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c =  db.rawQuery("select grpmsgqueueGid  from groupmsgqueuetable where queueuuid_local = ?",new String[]{uuid});
        return c;
    }

    public Cursor getGidsFromGroupTable(int userId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c =  db.rawQuery("select ggid from grouptable where grpadmin="+userId,null);
        return c;
    }

    public String getGroupAdminByGid(String gid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String admin = "";
        Cursor c = db.rawQuery("select grpadmin from grouptable where ggid = ?", new String[]{gid});
        if (c.getCount() > 0) {
            c.moveToFirst();
            admin = c.getString(0);
        }
        c.close();
        return admin;
    }

    public Cursor getGroupAdminData(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c =  db.rawQuery("select * from group_admin_table",null);
        return c;
    }

    public Cursor getGroupAdminData(String gid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c =  db.rawQuery("select * from group_admin_table where ggid = ?",new String[]{gid});
        return c;
    }

    public Cursor getGroupChatDataByTimeStamp(String gid, long timeStamp, boolean isAsc,int size) {
        SQLiteDatabase db = this.getReadableDatabase();
        String q = "select " +
                "gm.uuid_local," +
                "gm.grpmsgtext," +
                "gm.grpmsgtype, " +
                "gm.grpmsgid," +
                "gm.grpmsgcast," +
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
                "gm.orgMsgUserUid," +
                "gm.fileText," +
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
                "f.fileOwn_avatar from groupmsgtable gm LEFT OUTER JOIN upload_file f ON gm.file_id = f.id WHERE gm.grpmsgGid= ? and gm.grpmsgdatetime"+(isAsc ? " > ":" < ")+timeStamp+" ORDER BY gm.grpmsgdatetime "+(isAsc ? "asc" : "desc")+" LIMIT "+size;
        Cursor c =  db.rawQuery(q,new String[]{gid});
        return c;
    }

    public Cursor getGroupChatDataByTimeStampRange(String gid, long startTime, long endTime) {
        SQLiteDatabase db = this.getReadableDatabase();
        String q = "select " +
                "gm.uuid_local," +
                "gm.grpmsgtext," +
                "gm.grpmsgtype, " +
                "gm.grpmsgid," +
                "gm.grpmsgcast," +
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
                "f.fileOwn_avatar from groupmsgtable gm LEFT OUTER JOIN upload_file f ON gm.file_id = f.id WHERE gm.grpmsgGid= ? and gm.grpmsgdatetime >="+startTime+" and gm.grpmsgdatetime < "+endTime+
                " ORDER BY gm.grpmsgdatetime desc";

        Cursor c =  db.rawQuery(q,new String[]{gid});
        return c;
    }

    public Cursor getGroupImage(String gId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select grpimglowres from grouptable where ggid = ?", new String[]{gId});
        return c;
    }

    public int getGroupIsPrivateByGid(String gId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select isprivate from grouptable where ggid = ?", new String[]{gId});
        int count = c.getCount();
        int temp =0;
        if (count>0){
            c.moveToFirst();
            temp = c.getInt(0);
        }
        c.close();
        return temp;
    }

    public Cursor getGroupMemberByGidandTag(String gid, int userId,String tag){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from group_member where gid = ? and userId="+userId+" and tabletag = ?", new String[]{gid, tag});
        return c;
    }

    public Cursor getGroupMemberByTag(int userId, String tag){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from group_member where userId="+userId+" and tabletag = ?", new String[]{tag});
        return c;
    }

    public Cursor getGroupMemberGID(String gid,String status){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select _id,userId, tabletag, useruid, gid from group_member where gid = ? and status = ?", new String[]{gid, status});
        return c;
    }

    public Cursor getGroupMemberGIDUid(String gid,String status,String uid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select _id,userId, tabletag, useruid, gid from group_member where gid = ? and status = ? and useruid = ?", new String[]{gid, status, uid});
        return c;
    }

    public Cursor getGroupMemberGidByUidAndGid(String gid,String uid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from group_member where gid = ? and useruid = ?", new String[]{gid, uid});
        return c;
    }

    public Cursor getGroupMemberGidByUidAndTag(String uid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from group_member where useruid = ?", new String[]{uid});
        return c;
    }

    public Cursor getGroupMemberRemoveAdminGID(String gid,String status){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select _id,userId, tabletag, useruid, gid from group_member where gid = ? and status = ? and userId != 1", new String[]{gid, status});
        return c;
    }

    public Cursor getGroupMemberUids(String status){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select useruid, gid from group_member where status = ?", new String[]{status});
        return c;
    }

    public Cursor getGroupMsg(String grpMsgGid, String grpMsgType, int limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select grpmsgtext,grpmsguid, grpmsgdatetime, grpmsgid from groupmsgtable where grpmsgGid = ? and grpmsgtype = ? and grpmsguid != ''  ORDER BY grpmsgdatetime DESC LIMIT " + limit, new String[]{grpMsgGid, grpMsgType});
        return c;
    }

    public String getGroupMsg(String grpMsgGid, int limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        String grpMsgText = "";
        Cursor c = db.rawQuery("select grpmsgtext from groupmsgtable where grpmsgGid = ? ORDER BY grpmsgdatetime DESC LIMIT " + limit, new String[]{grpMsgGid});
        if (c.getCount() > 0) {
            c.moveToFirst();
            grpMsgText = c.getString(0);
        }
        c.close();
        return grpMsgText;
    }

    public Cursor getGroupMsgAll(String grpMsgGid,int limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from groupmsgtable where grpmsgGid = ? ORDER BY grpmsgdatetime DESC LIMIT "+limit, new String[]{grpMsgGid});
        return c;
    }

    public Cursor getGroupMsgDataChatId(String uuid_local,String grpMsgGid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String a = "select " +
                "gm.uuid_local," +
                "gm.grpmsgtext," +
                "gm.grpmsgtype, " +
                "gm.grpmsgid," +
                "gm.grpmsgcast," +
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
                "f.fileOwn_avatar from groupmsgtable gm LEFT OUTER JOIN upload_file f ON gm.file_id = f.id WHERE gm.uuid_local= ? and gm.grpmsgGid = ?";
        Cursor c = db.rawQuery(a, new String[]{uuid_local, grpMsgGid});
        return c;
    }

    public Cursor getGroupMsgDataForward(String uuid_local) {
        SQLiteDatabase db = this.getReadableDatabase();
        String a = "select " +
                "gm.uuid_local," +
                "gm.grpmsgtext," +
                "gm.grpmsgtype, " +
                "gm.grpmsgid," +
                "gm.grpmsgcast," +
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
                "f.fileOwn_avatar from groupmsgtable gm LEFT OUTER JOIN upload_file f ON gm.file_id = f.id WHERE gm.uuid_local= ?";
        Cursor c = db.rawQuery(a, new String[]{uuid_local});
        return c;
    }

    public Cursor getGroupMsgGetCur(String grpMsgGid, int limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from groupmsgtable where grpmsgGid = ? ORDER BY grpmsgdatetime DESC LIMIT " + limit, new String[]{grpMsgGid});
        return c;
    }

    public Cursor getGroupMsgGidByLocalId(String uuid_local, String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from groupmsgtable where uuid_local = ? and grpmsgtype = ?", new String[]{uuid_local, type});
        return c;
    }

    public Cursor getGroupMsgGidByMsgId(long msgId, String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from groupmsgtable where grpmsgid = " + msgId + " and grpmsgtype = ?", new String[]{type});
        return c;
    }

    public Cursor getGroupMsgIds(String grpMsgGid, String grpMsgType, int grpMsgDelivered) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select grpmsgtext,grpmsguid, grpmsgdatetime, grpmsgid  from groupmsgtable where grpmsgGid = ? and grpmsgtype = ? and delivered =" + grpMsgDelivered + " ORDER BY grpmsgid", new String[]{grpMsgGid, grpMsgType});
        return c;
    }

    public Cursor getGroupMsgMatch(String text) {
        String match = text;
        match = match.toUpperCase();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        // the search text is bound as an argument so quotes in it cannot break the query
        c = db.rawQuery("select grpmsgtext,grpmsguid, delivered,grpmsgdatetime,grpmsgGid, grpmsgid, grpmsgtype,uuid_local,grpmsgcast from groupmsgtable where upper(grpmsgtext) glob ? and grpmsgcast != 'deletedMsg' ORDER BY grpmsgdatetime DESC", new String[]{"*" + match + "*"});
        return c;
    }

    public Cursor getGroupMsgMatch(String text, long before) {
        String match = text;
        match = match.toUpperCase();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        c = db.rawQuery("select grpmsgtext,grpmsguid, delivered,grpmsgdatetime,grpmsgGid, grpmsgid, grpmsgtype,uuid_local,grpmsgcast from groupmsgtable where upper(grpmsgtext) glob ? and grpmsgcast != 'deletedMsg' and grpmsgdatetime < " + before + " ORDER BY grpmsgdatetime DESC limit 1", new String[]{"*" + match + "*"});
        return c;
    }

    public long getGroupMsgTime(String grpMsgLocalId) {
        SQLiteDatabase db = this.getReadableDatabase();
        long msgTime = 0;
        Cursor c = null;
        c = db.rawQuery("select grpmsgdatetime from groupmsgtable where uuid_local = ?", new String[]{grpMsgLocalId});
        int count = c.getCount();
        if (count > 0) {
            c.moveToFirst();
            msgTime = c.getLong(0);
        }
        c.close();
        return msgTime;
    }

    public Cursor getGroupMsgUuid(String senderMsgLocalId, String gid, int limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from groupmsgtable where senderMsgLocalId = ? and grpmsgGid = ? ORDER BY grpmsgdatetime DESC LIMIT " + limit, new String[]{senderMsgLocalId, gid});
        return c;
    }

    public Cursor getGroupNameAndAdminIdByGid(String gid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor groupName = db.rawQuery("select name,grpadmin,description from grouptable where ggid = ?", new String[]{gid});
        return groupName;
    }

    public Cursor getGroupNameByGid(String gid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor groupName = db.rawQuery("select name from grouptable where ggid = ?", new String[]{gid});
        return groupName;
    }

    public String getGroupUid(String gid, int limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        String grpMsgUid = "";
        Cursor c = db.rawQuery("select grpmsguid from groupmsgtable where grpmsgGid = ? ORDER BY grpmsgdatetime DESC LIMIT " + limit, new String[]{gid});
        if (c.getCount()> 0){
            c.moveToFirst();
          grpMsgUid = c.getString(0);
        }
        c.close();
        return grpMsgUid;
    }

    public Cursor getGrpInviteByGids(String ids){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from grp_invite where grp_gid IN ("+ids+")";
        Cursor c = db.rawQuery(query, null);
        return c;
    }

    public Cursor getGrpInviteGid(String gid){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from grp_invite where grp_gid = ?";
        Cursor c = db.rawQuery(query, new String[]{gid});
        return c;
    }

    public Cursor getGrpInviteGidByAdminPhone(String grp_adminphone){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select grp_gid from grp_invite where grp_adminphone = ?";
        Cursor c = db.rawQuery(query, new String[]{grp_adminphone});
        return c;
    }

    public Cursor getHandleAdminUidByGid(String hid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select h_adminUid from handleDetails where hid = ?", new String[]{hid});
        return c;
    }

    public Cursor getHandleDetails() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from handleDetails ", null);
        return c;
    }

    public int getHandleDetatilsIsPrivateByGid(String gId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select h_isprivate from handleDetails where hid = ?", new String[]{gId});
        int count = c.getCount();
        int count1=0;
        if (count>0){
            c.moveToFirst();
            count1 = c.getInt(0);
        }
        c.close();
        return count1;
    }


    public Cursor getHandleImage(String gId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor handleImage = db.rawQuery("select h_imglowres from handleDetails where hid = ?", new String[]{gId});
        return handleImage;
    }

    public Cursor getHandleName(String hid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select h_name from handleDetails where hid = ?", new String[]{hid});
        return c;
    }

    public Cursor getHandleNameAdminUid(String hid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select h_name,h_adminUid,h_description from handleDetails where hid = ?", new String[]{hid});
        return c;
    }

public Cursor getHiddenWorkspaceMsgTable() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from workspacemsgtable where block = 0 and hidden = 1 ORDER BY datatime desc", null);
        return c;
    }

    public int getHideMsgCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select count(*) from workspacemsgtable where hidden = 1 and msg_count != 0", null);
        int count = c.getCount();
        int count1 = 0;
        if (count>0) {
            c.moveToFirst();
            count1 = c.getInt(0);
        }
        c.close();
        return count1;
    }

    public int getIsDeletedGroupTableByGid(String gId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select group_is_deleted from grouptable where ggid = ?", new String[]{gId});
        int count = c.getCount();
        int count1=0;
        if (count>0){
            c.moveToFirst();
            count1 = c.getInt(0);
        }
        c.close();
        return count1;
    }

    public int getIsDeletedHandleTableByGid(String gId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select h_is_deleted from handleDetails where hid = ?", new String[]{gId});
        int count = c.getCount();
        int count1=0;
        if (count>0){
            c.moveToFirst();
            count1 = c.getInt(0);
        }
        c.close();
        return count1;
    }

    public boolean getIsInvite(String gid, int userId,String status){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select count(*) from group_member where gid = ? and userId= " + userId + " and tabletag = ? and status = 'EtherGrpInvitee'", new String[]{gid, status});
        int count = c.getCount();
        int grpCount = 0;
        if (count > 0) {
            c.moveToFirst();
            grpCount = c.getInt(0);
        }
        c.close();
        return grpCount != 0;
    }

    public int getJoinRequest(String hid,String uid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select count(*) from joinRequest where jr_hid = ? and jr_uid = ?", new String[]{hid, uid});
        int count = c.getCount();
        int count1 = 0;
        if (count > 0) {
            c.moveToFirst();
            count1 = c.getInt(0);
        }
        c.close();
        return count1;
    }

    public Cursor getJoinRequestByGID(String sid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from joinRequest where jr_hid = ?", new String[]{sid});
        return c;
    }

    public Cursor getJoinRequestByUid(String sid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from joinRequest where jr_uid = ?", new String[]{sid});
        return c;
    }

    public int getJoinRequestCountTotal(String hid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select count(*) from joinRequest where jr_hid = ?", new String[]{hid});
        int count = c.getCount();
        int count1 = 0;
        if (count > 0) {
            c.moveToFirst();
            count1 = c.getInt(0);
        }
        c.close();
        return count1;
    }

    public Cursor getJoinRequestFirstLastName(String sid,String uid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from joinRequest where jr_hid = ? and jr_uid = ?", new String[]{sid, uid});
        return c;
    }

    public Cursor getLinksDataGroup(String grpMsgGid, String cast){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from groupmsgtable where grpmsgcast IN  (" + cast + ") and grpmsgGid = ? ORDER BY  grpmsgdatetime DESC", new String[]{grpMsgGid});
        return c;
    }

    public Cursor getLinksDataPrivate(String msguid, String cast){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from privatemsgtable where msgcast IN (" + cast + ") and msguid = ? ORDER BY  msgdatetime DESC", new String[]{msguid});
         return c;
    }

    public Cursor getListOfGroupByUser(int userId,String tag,String status){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select g.group_colorcode,g.group_is_deleted,g.group_isActive,g.name,g.ggid,m.userId,m.status from grouptable g LEFT  JOIN group_member m ON g.ggid = m.gid where m.userId = '" + userId + "' AND m.tabletag = ? AND m.status = ?", new String[]{tag, status});
        return c;
    }

    public Cursor getListOfGroupByUserUid(String uid,String status){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select g.group_colorcode,g.group_is_deleted,g.group_isActive,g.name,g.ggid,m.userId,m.status from grouptable g LEFT  JOIN group_member m ON g.ggid = m.gid where m.useruid = ? AND m.status = ?", new String[]{uid, status});
        return c;
    }

    public Cursor getListOfHandleByUserUid(String uid, String status){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select h.h_colorcode,h.h_is_deleted,h.h_isActive,h.h_name,h.hid,m.userId,m.status from handleDetails h LEFT  JOIN group_member m ON h.hid = m.gid where m.useruid = ? AND m.status = ?", new String[]{uid, status});
        return c;
    }

    public String getLowAvatar(String temp_md){
        SQLiteDatabase db = this.getReadableDatabase();
        String file_avatar="";
        Cursor c = db.rawQuery("select file_avatar from upload_file where temp_md = ?",new String[]{temp_md});
        if (c.getCount()>0){
            c.moveToFirst();
            file_avatar = c.getString(c.getColumnIndex("file_avatar"));
        }
        c.close();
        return file_avatar;
    }

    public int getMaxEmailId(){
        SQLiteDatabase db = this.getReadableDatabase();
        int count = 0;
        Cursor c = db.rawQuery("select max(email_id) from user_email ",null);
        int count1 = c.getCount();
        if (count1 > 0) {
            c.moveToFirst();
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    public int getMaxPhoneId(){
        SQLiteDatabase db = this.getReadableDatabase();
        int count = 0;
        Cursor c = db.rawQuery("select max(phone_id) from user_phone",null);
        int count1 = c.getCount();
        if (count1 > 0) {
            c.moveToFirst();
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    public Cursor getMaxPrivateMsgId(String msguid, String msgType, int delivered) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select msgtext,msguid, msgdatetime, msgid  from privatemsgtable where msguid = ? and msgtype = ? and delivered =" + delivered + " ORDER BY msgid DESC LIMIT 1", new String[]{msguid, msgType});
        return c;
    }

    public long getMaxPrivateMsgIdVal(String msguid,String msgType, int delivered){
        SQLiteDatabase db = this.getReadableDatabase();
        long maxId = 0;
        Cursor c1 = db.rawQuery("select max(msgid)  from privatemsgtable where msguid = ? and msgtype = ? and delivered ="+delivered,new String[]{msguid, msgType});
        if (c1.getCount() > 0) {
            c1.moveToFirst();
            maxId = c1.getLong(0);
        }
        c1.close();
        return maxId;
    }

    public int getMaxUserId(){
        SQLiteDatabase db = this.getReadableDatabase();
        int userid;
        Cursor c = db.rawQuery("select max(id) from user_details",null);
        int count1 = c.getCount();
        if (count1 > 0) {
            c.moveToFirst();
            userid = c.getInt(0);
        }else {
            userid = 0;
        }
        c.close();
        return userid;
    }

    public int getMemberCount(String gid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select count(*) from group_member where gid = ? and status= 'EtherGrpMember' ", new String[]{gid});
        int grpCount = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            grpCount = c.getInt(0);
        }
        c.close();
        return grpCount;
    }

    public int getMemberCountTotal(String gid){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select count(*) from group_member where gid = ?", new String[]{gid});
        int grpCount = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            grpCount = c.getInt(0);
        }
        c.close();
        return grpCount;
    }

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
        }
        if (cursor != null) {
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

	/**
	 * Matches on the row id column, not on typeid as the other workspace lookups do.
	 */
	public Cursor getWorkspaceByOneMessenegr(int Id,String type){
		String selectQuery = "select message_read,msg_count,chatmode from workspacemsgtable where id = ? and type = ?";
		// String.valueOf turns a null argument into the text "null". A null type therefore matches
		// rows whose type is literally "null" rather than failing the bind.
		Cursor cursor = getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(Id), String.valueOf(type)});
		return cursor;
	}

	public Cursor getWorkspaceByTypeIdAndType(String typeid,String type){
		String selectQuery = "select message_read,msg_count,chatmode from workspacemsgtable where typeid = ? and type = ?";
		Cursor cursor = getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(typeid), String.valueOf(type)});
		return cursor;
	}

	/**
	 * Returns message_type from the first row with this typeid, or 0 when there is none. The type
	 * column is not part of the filter.
	 */
	public int getWorkspaceColor(String typeid){
		String selectQuery="select message_type from workspacemsgtable where typeid = ?";
		Cursor cursor = getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(typeid)});
		int workspace_color=0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			workspace_color=cursor.getInt(0);
		}
		cursor.close();
		return  workspace_color;
	}

	public Cursor getWorkspaceDataByTypeIdAndType(String typeid,String type){
		String selectQuery = "select * from workspacemsgtable where typeid = ? and type = ?";
		Cursor cursor = getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(typeid), String.valueOf(type)});
		return cursor;
	}

	public Cursor getWorkspaceForNotification(String typeid,String type){
		String selectQuery = "select typeid,is_active,chatmode,chatmodetype,is_decline,message_read from workspacemsgtable where typeid = ? and type = ?";
		Cursor cursor = getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(typeid), String.valueOf(type)});
		return cursor;
	}

	/**
	 * Returns 0 both when no row matches and when the stored id is 0. Callers cannot tell these
	 * apart.
	 */
	public int getWorkspaceIdByGid(String gid,String type) {
		String selectQuery = "select id from workspacemsgtable where typeid = ? and type = ?";
		Cursor cursor = getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(gid), String.valueOf(type)});
		int id=0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			id=cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * Count(*) always yields one row. The result is true when at least one row has this typeid and
	 * type, for example 2 matches gives true.
	 */
	public boolean getWorkspaceIdByGidCount(String gid,String type) {
		String selectQuery = "select Count(*) from workspacemsgtable where typeid = ? and type = ?";
		Cursor cursor = getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(gid), String.valueOf(type)});
		int workspaceCount=0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			workspaceCount=cursor.getInt(0);
		}
		cursor.close();
		return  workspaceCount!=0;
	}


	/**
	 * Same query as getWorkspaceIdByGid with the parameters in the opposite order. Despite the
	 * local name, it returns the row id, or 0.
	 */
	public int getWorkspaceIdByType(String type,String uid) {
		String selectQuery = "select id from workspacemsgtable where type = ? and typeid = ?";
		Cursor cursor = getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(type), String.valueOf(uid)});
		int workspaceCount=0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			workspaceCount=cursor.getInt(0);
		}
		cursor.close();
		return workspaceCount;
	}

	/**
	 * Returns 0 when the workspace row is missing, the same value as an inactive row.
	 */
	public int getWorkspaceIsActiveByGid(String gid,String type) {
		String selectQuery = "select is_active from workspacemsgtable where typeid = ? and type = ?";
		Cursor cursor = getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(gid), String.valueOf(type)});
		int is_active=0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			is_active=cursor.getInt(0);
		}
		cursor.close();
		return is_active;
	}

	/**
	 * The parameter order is (type, uid), but the bind order follows the query: uid fills typeid
	 * and type fills type.
	 */
	public Cursor getWorkspaceMsgIdStatusByUidandType(String type,String uid){
		String selectQuery = "select msgUUID,msg_status from workspacemsgtable where typeid = ? and type = ?";
		Cursor cursor = getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(uid), String.valueOf(type)});
		return cursor;
	}

	public Cursor getWorkspaceMsgTableById(int id){
		String selectQuery = "select * from workspacemsgtable where id = ?";
		Cursor cursor = getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(id)});
		return cursor;
	}

	/**
	 * Returns 0 when no row matches, so a missing workspace looks like time zero.
	 */
	public long getWorkspaceTimeByGid(String gid,String type) {
		long datatime = 0;
		String selectQuery = "select datatime from workspacemsgtable where typeid = ? and type = ?";
		Cursor cursor = getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(gid), String.valueOf(type)});
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			datatime = cursor.getLong(0);
		}
		cursor.close();
		return datatime;
	}
	public Cursor getproductData(String p_hid){
		String selectQuery="select * from product_table where p_hid = ?";
		Cursor cursor = getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(p_hid)});
		return cursor;
	}

	public Cursor getproductTagByPid(String pid){
		String selectQuery="select * from product_tag_table where pt_id = ?";
		Cursor cursor = getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(pid)});
		return cursor;
	}

	public void insertAdreessInfo(String userPlot, String userCountry, String userState, String userCity, String userPincode,
	                              String userLandMark, double userLatitude, double userLongitude)
	{
		// Any failure, including a closed or unwritable database, is swallowed and the caller gets
		// no signal. The same holds for the other insert methods wrapped in a catch-all.
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("userPlot", userPlot);
			values.put("user_country", userCountry);
			values.put("user_state", userState);
			values.put("user_city", userCity);
			values.put("user_pincode", userPincode);
			values.put("user_landMark", userLandMark);
			values.put("user_latitude", userLatitude);
			values.put("user_longitude", userLongitude);
			database.insert("address_info", null, values);
		}catch (Exception e){

		}

	}

	/**
	 * Each call adds a new row, and repeated invites for the same gid are kept side by side.
	 * Unlike the other invite tables, no shown flag is set here.
	 */
	public void insertAutoGrpInvite(String grp_type,String grp_gid,String grp_text,long grp_time,
	                                String grp_name,String grp_desc,String grp_img,String admin_name,String admin_uid,String admin_phone,String admin_img,int isPrivate){
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("autogrp_type", grp_type);
		values.put("autogrp_gid",grp_gid);
		values.put("autogrp_text", grp_text);
		values.put("autogrp_datetime", grp_time);
		values.put("autogrp_name", grp_name);
		values.put("autogrp_desc", grp_desc);
		values.put("autogrp_img", grp_img);
		values.put("autogrp_adminname", admin_name);
		values.put("autogrp_adminuid", admin_uid);
		values.put("autogrp_adminphone", admin_phone);
		values.put("autogrp_adminimg", admin_img);
		values.put("autogrp_isprivate", isPrivate);
		database.insert("autoConfirmTable",null,values);
	}

	public void insertBithdayTable(String uid,String birth_date,String birth_full_date){
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("uid",uid);
		values.put("birth_date",birth_date);
		values.put("birth_full_date",birth_full_date);
		database.insert("birthdayTable",null,values);
	}

	/**
	 * No check for an existing productId: adding the same product twice gives two cart rows.
	 */
	public void insertCartData(String p_id,String h_id,String p_title,double p_discount,double p_price,long p_quantity,String p_featureImage,String s_name,String p_currency){
		try {
			SQLiteDatabase database=this.getWritableDatabase();
			ContentValues values=new ContentValues();
			values.put("productId",p_id);
			values.put("storeName",s_name);
			values.put("handleId",h_id);
			values.put("title",p_title);
			values.put("discount",p_discount);
			values.put("price",p_price);
			values.put("quantity",p_quantity);
			values.put("featuredImage",p_featureImage);
			values.put("currency",p_currency);
			database.insert("cart_table",null,values);
		}catch (Exception e){

		}

	}

	public void insertChatInvite(String chatType, String chatUid, String chatText, long chatTime, String chatUserName, String chatUserPhone, String chatUserImage) {
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("chat_type", chatType);
		values.put("chat_uid",chatUid);
		values.put("chat_text", chatText);
		values.put("chat_datetime", chatTime);
		values.put("chat_username", chatUserName);
		values.put("chat_userphone", chatUserPhone);
		values.put("chat_userimg", chatUserImage);
		// New chat invites always start as not shown.
		values.put("chat_isShown", 0);
		database.insert("chat_invite", null, values);
	}

	/**
	 * Only a constraint failure is caught here. The server profile step below runs whether or not
	 * this insert succeeded.
	 */
	public void insertEmailTable(int email_id,int id,String email,String emailVerified,String uid_server,int isDeleted,int is_app,String serverFirstname,String serverLastname,String serverImage){
		try{
			SQLiteDatabase database=this.getWritableDatabase();
			ContentValues values=new ContentValues();
			values.put("email_id",email_id);
			values.put("id",id);
			values.put("email",email);
			values.put("emailverified",emailVerified);
			values.put("uidserver",uid_server);
			values.put("isdeleted",isDeleted);
			values.put("isAppId",is_app);
			// A null first or last name is stored as an empty string, so readers of user_email
			// never see null names.
			values.put("server_firstname", serverFirstname == null ? "" : serverFirstname);
			values.put("server_lastname", serverLastname == null ? "" : serverLastname);
			database.insert("user_email",null,values);
		}catch (SQLiteConstraintException e){

		}
		SharedPreferences sh_Pref = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
		// The server profile step runs even when the insert above failed. It is skipped for the
		// account whose uid matches the "uid" preference and for rows without a first name.
		// serverImage is used only here; it is never stored in user_email.
		if (uid_server !=null && !uid_server.isEmpty() && !(sh_Pref.getString("uid", "").equals(uid_server)) && serverFirstname != null && !serverFirstname.isEmpty()) {
			insertUserServerInfo(uid_server,serverFirstname,serverLastname,serverImage);

		}
	}

	public void insertGroupAdminData(String groupId, String grp_admin_uid){
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("ggid", groupId);
		values.put("grp_admin_uid", grp_admin_uid);
		database.insert("group_admin_table",null,values);
	}

	public void insertGroup_Member_data(String gid, int id, String status, String tabletag, String useruid){
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("gid", gid);
		values.put("userId", id);
		values.put("status", status);
		values.put("tabletag", tabletag);
		values.put("useruid", useruid);
		database.insert("group_member", null, values);

	}

	/**
	 * The check and the insert are separate statements, not one transaction.
	 */
	public void insertGroup_data(String groupId,String name,String description,String imglowres,String imghighres,String grpadmin,int isprivate,int group_is_deleted,String group_colorcode,int group_isActive,int group_member_count){
		Cursor cursor = null;
		int grpcount = 0;

		String selectQuery = "select count(*) from grouptable where ggid = ?";
		cursor = this.getWritableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(groupId)});
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			grpcount = cursor.getInt(0);
		}
		cursor.close();

		// Rows are only added, never refreshed. If a group with this ggid already exists, the new
		// name, image, member count and other values are dropped.
		if(grpcount==0){
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("ggid", groupId);
			values.put("name", name);
			values.put("description", description);
			values.put("grpimglowres", imglowres);
			values.put("grpimghighres", imghighres);
			values.put("grpadmin", grpadmin);
			values.put("isprivate", isprivate);
			values.put("group_is_deleted", group_is_deleted);
			values.put("group_colorcode", group_colorcode);
			values.put("group_isActive", group_isActive);
			values.put("group_member_count", group_member_count);
			database.insert("grouptable", null, values);
		}
	}

	public void insertGrpAckTable(String ack_gid ,long ack_msgid ,String ack_uid ,String uuid ,String read ,String unread ,String uid_delivered ,String unreadUid,String viewedUid){
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("ack_gid", ack_gid);
		values.put("ack_msgid", ack_msgid);
		values.put("ack_uid", ack_uid);
		values.put("uuid", uuid);
		values.put("read", read);
		values.put("unread", unread);
		values.put("uid_delivered", uid_delivered);
		values.put("unreadUid", unreadUid);
		values.put("viewedUid", viewedUid);
		database.insert("grp_ack_table",null,values);
	}

	public void insertGrpInvite(String grp_type, String grp_gid, String grp_text, long grp_time,
	                            String grp_name, String grp_desc, String grp_img, String admin_uid,
	                            String admin_name, String admin_phone, String admin_img,int isPrivate) {
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("grp_type", grp_type);
		values.put("grp_gid",grp_gid);
		values.put("grp_text", grp_text);
		values.put("grp_datetime", grp_time);
		values.put("grp_name", grp_name);
		values.put("grp_desc", grp_desc);
		values.put("grp_img", grp_img);
		values.put("grp_adminname", admin_name);
		values.put("grp_adminuid", admin_uid);
		values.put("grp_adminphone", admin_phone);
		values.put("grp_adminimg", admin_img);
		values.put("grp_isprivate", isPrivate);
		// New group invites always start as not shown.
		values.put("grp_isShown", 0);
		database.insert("grp_invite",null,values);
	}

	public void insertHandleDetails(String hid,String name,String handle_description,String handle_imglowres,String   handle_imghighres,String h_adminuid,int h_isprivate,int h_is_deleted,String h_colorcode,int h_isActive,int h_member_count,int h_member_limit,long h_expiry,String handleType,int h_auto_join) {
		try {
			SQLiteDatabase database=this.getWritableDatabase();
			ContentValues values=new ContentValues();
			values.put("hid",hid);
			values.put("h_name",name);
			values.put("h_description",handle_description);
			values.put("h_imglowres",handle_imglowres);
			values.put("h_imghighres",handle_imghighres);
			values.put("h_adminUid",h_adminuid);
			values.put("h_isprivate",h_isprivate);
			values.put("h_is_deleted",h_is_deleted);
			values.put("h_colorcode",h_colorcode);
			values.put("h_isActive",h_isActive);
			values.put("h_member_count",h_member_count);
			values.put("h_member_limit",h_member_limit);
			values.put("h_expiry",h_expiry);
			values.put("h_handleType",handleType);
			values.put("h_auto_join",h_auto_join);
			// Handles inserted here are always marked as not being a store.
			values.put("h_is_store",0);
			database.insert("handleDetails",null,values);
		}catch (Exception e){

		}
	}

	public void insertJoinRequest(String jrHid,String jrUid,String jrFirstName,String jrLastName) {

		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("jr_hid",jrHid );
		values.put("jr_uid",jrUid);
		values.put("jr_firstname",jrFirstName);
		values.put("jr_lastname",jrLastName);
		database.insert("joinRequest",null,values);
	}

	/**
	 * No duplicate check on uuid: every call appends a message row.
	 */
	public void insertOneMessengerData(String chatId,String uuid,String message,long time,String msg_type,int file_id,String msgLat,String msgLong,String eventAddress,
	                                   String eventDesc,String eventTime,String eventDate,String messageRepliedTo){
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("chatId",chatId);
		values.put("uuid",uuid);
		values.put("message",message);
		values.put("time",time);
		values.put("msgtype",msg_type);
		values.put("file_id",file_id);
		values.put("msglat",msgLat);
		values.put("msglong",msgLong);
		values.put("event_address",eventAddress);
		values.put("event_desc",eventDesc);
		values.put("event_time",eventTime);
		values.put("event_date",eventDate);
		values.put("replied_to",messageRepliedTo);
		database.insert("oneMessenger",null,values);
	}

	public void insertPayDetails(String pay_id, String status, String time, String amount, String balance) {
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("pay_id",pay_id);
		values.put("status",status);
		values.put("time",time);
		values.put("amount",amount);
		values.put("balance",balance);
		database.insert("payment_details_table",null,values);

	}

	public void insertPaymentInfo(String custom_info, String detail_info) {
		try {
			SQLiteDatabase database=this.getWritableDatabase();
			ContentValues values=new ContentValues();
			values.put("custom_info",custom_info);
			values.put("detail_info",detail_info);
			database.insert("payment_info",null,values);
		}catch (Exception e){

		}
	}

	public void insertPhoneTable(int phone_id,int id,String phone,String phonetype,String uid_server,String appid_server,int isDeleted,String serverFirstname,String serverLastname,String serverImage){
		// A null or empty phone makes the whole call a no-op: no user_phone row is written and no
		// server profile step runs.
		if (phone != null && !phone.isEmpty()){
			try{
				SQLiteDatabase database=this.getWritableDatabase();
				ContentValues values=new ContentValues();
				values.put("phone_id",phone_id);
				values.put("id",id);
				values.put("phone",phone);
				values.put("phonetype",phonetype);
				values.put("uidserver",uid_server);
				values.put("appidserver",appid_server);
				values.put("isdeleted",isDeleted);
				values.put("server_firstname", serverFirstname == null ? "" : serverFirstname);
				values.put("server_lastname", serverLastname == null ? "" : serverLastname);
				database.insert("user_phone",null,values);
			}catch (SQLiteConstraintException e){

			}
			SharedPreferences sh_Pref = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
			if (uid_server !=null && !uid_server.isEmpty() && !(sh_Pref.getString("uid", "").equals(uid_server)) && serverFirstname != null && !serverFirstname.isEmpty()) {
				// Unlike insertEmailTable, a null last name is turned into "" before it reaches
				// insertUserServerInfo.
				insertUserServerInfo(uid_server,serverFirstname,serverLastname == null ? "" : serverLastname,serverImage);
			}
		}

	}

	/**
	 * Upsert keyed on uid. A lookup cursor decides between update and insert.
	 */
	public void insertPhotoDetails(String uid,String lowresavatar,String highresavatar) {

		Cursor cursor=getPhotoDetailsByPhotoId(uid);
		// For a uid that already has a row, only the low-resolution avatar is refreshed through
		// updateUserPhoto and highresavatar is ignored. The cursor is closed before the update.
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			cursor.close();
			updateUserPhoto(uid, lowresavatar);
		}else{
			cursor.close();
			try{
				SQLiteDatabase database=this.getWritableDatabase();
				ContentValues values=new ContentValues();
				values.put("uid",uid );
				values.put("lowresavatar",lowresavatar);
				values.put("highresavatar",highresavatar);
				database.insert("photo_details",null,values);
			}catch (Exception e){

			}
		}
	}

	public void insertPhotoDownLoad(String chatId,int isGroup){

		Cursor cursor=getPhotoLoadFromChatId(chatId,isGroup);
		// At most one pending download row per chatId and isGroup. A second call is a no-op while
		// getPhotoLoadFromChatId still returns a row.
		if(cursor.getCount()!=0){
			cursor.close();
		}else{
			cursor.close();
			try{
				SQLiteDatabase database=this.getWritableDatabase();
				ContentValues values=new ContentValues();
				values.put("chatId",chatId );
				values.put("isGroup",isGroup);
				database.insert("photoDownload",null,values);
			}catch (Exception e){

			}

		}

	}

	public void insertProductMedia(String p_id,String pm_type,String pm_media_url,int pm_featureimage,String pm_path){
		try {
			SQLiteDatabase database=this.getWritableDatabase();
			ContentValues values=new ContentValues();
			values.put("pm_id",p_id);
			values.put("pm_type",pm_type);
			values.put("pm_media_url",pm_media_url);
			values.put("pm_featureimage",pm_featureimage);
			values.put("pm_path",pm_path);
			database.insert("product_media_table",null,values);
		}catch (Exception e){

		}
	}

	public void insertProductTable(String p_id,String h_id,String p_title,String p_desc,String p_category,String p_subcategory,double p_dicount,double p_price,long p_quantity,int p_state,String p_featureImage){
		try {
			SQLiteDatabase database=this.getWritableDatabase();
			ContentValues values=new ContentValues();
			values.put("p_id",p_id);
			values.put("p_hid",h_id);
			values.put("p_title",p_title);
			values.put("p_desc",p_desc);
			values.put("p_discount",p_dicount);
			values.put("p_price",p_price);
			values.put("p_category",p_category);
			values.put("p_subcategory",p_subcategory);
			values.put("p_quantity",p_quantity);
			values.put("p_state",p_state);
			values.put("p_featureimage",p_featureImage);
			database.insert("product_table",null,values);
		}catch (Exception e){

		}
	}

	public void insertProductTag(String p_id,String pt_tag,String pt_hid){
		try {
			SQLiteDatabase database=this.getWritableDatabase();
			ContentValues values=new ContentValues();
			values.put("pt_id",p_id);
			values.put("pt_tag",pt_tag);
			values.put("pt_hid",pt_hid);
			database.insert("product_tag_table",null,values);
		}catch (Exception e){

		}
	}

	public void insertShareContact(String uuid, String phones, String emails,String chatId){
		SQLiteDatabase database=this.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("uuid", uuid);
		values.put("phones", phones);
		values.put("emails", emails);
		values.put("chatId", chatId);
		database.insert("shareContactTable", null, values);
	}

	/**
	 * Upsert keyed on chat id: an existing entry gets all fields replaced by
	 * updateShowNotificationAll.
	 */
	public void insertShowNotification(int _isGroup,String _chatId,int _unreadCount,long _time,String type ,
									   String adminName,String number,String grpName,String notificationId){

		// Whether to update or insert is decided by chat id alone, so a group and a one-to-one
		// chat with the same id share one row.
		if(isEntryNotification(_chatId)){
			updateShowNotificationAll(_isGroup, _chatId, _unreadCount, _time,type,adminName,number,grpName,notificationId);
		}else{
			SQLiteDatabase database=this.getWritableDatabase();
			ContentValues values=new ContentValues();
			values.put("showNotification_isGroup", _isGroup);
			values.put("showNotification_chatId", _chatId);
			values.put("showNotification_unreadCount", _unreadCount);
			values.put("time", _time);
			values.put("type",type);
			values.put("adminName",adminName);
			values.put("number",number);
			values.put("grpName",grpName);
			values.put("notificationId",notificationId);
			database.insert("showNotification",null,values);
		}

	}

	public void insertStatus(String text, long statusTime) {
		try {
			SQLiteDatabase database=this.getWritableDatabase();
			ContentValues values=new ContentValues();
			values.put("status",text);
			values.put("status_time",statusTime);
			database.insert("status_table",null,values);
		}catch (Exception e){

		}
	}

	public void insertSticker(String stickerId, String stickerMd) {
		Cursor cursor=getStickerMd(stickerId,stickerMd);
		// A sticker is added only when getStickerMd finds no row for this id and md pair. The
		// lookup cursor stays open until after the insert.
		if(cursor.getCount()==0){
			try{
				SQLiteDatabase database=this.getWritableDatabase();
				ContentValues values=new ContentValues();
				values.put("stickerId",stickerId );
				values.put("stickerMd",stickerMd);
				database.insert("stickerTable",null,values);
			}catch (Exception e){

			}

		}
		cursor.close();
	}

	public void insertStickerCategory(String stickerCategory,long time) {
		Cursor cursor=getStickerCategory(stickerCategory);
		// A category is added only the first time its name is seen; later calls keep the first
		// time value.
		if(cursor.getCount()==0){
			try{
				SQLiteDatabase database=this.getWritableDatabase();
				ContentValues values=new ContentValues();
				values.put("stickerCategory",stickerCategory );
				values.put("time",time);
				database.insert("stickerCategoryTable",null,values);
			}catch (Exception e){

			}
		}
		cursor.close();
	}

	/**
	 * Upsert keyed on s_gid: checkStoreData returning 0 means no stored store, so a new row is
	 * inserted.
	 */
	public void insertStore(String s_gid,long store_type,String store_name, String category, String sub_category,
	                        String ann_title, String ann_desc, String store_address, String s_country, String s_state,
	                        String s_city, String s_pincode, double s_latitude, double s_longitude, String s_currency){

		if (checkStoreData(s_gid) == 0) {
			try {
				SQLiteDatabase database = this.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("s_gid", s_gid);
				values.put("store_type", store_type);
				values.put("store_name", store_name);
				values.put("category", category);
				values.put("sub_category", sub_category);
				values.put("announcement_title", ann_title);
				values.put("announcement_desc", ann_desc);
				values.put("store_address", store_address);
				values.put("store_country", s_country);
				values.put("store_state", s_state);
				values.put("store_city", s_city);
				values.put("store_pincode", s_pincode);
				values.put("store_latitude", s_latitude);
				values.put("store_longitude", s_longitude);
				values.put("store_currency", s_currency);
				database.insert("store_table", null, values);
			} catch (Exception e) {

			}
		} else {
			// For a store that already exists, the store type is always written as 1, whatever
			// store_type was passed. The other fields go through updateStore.
			updateStore(s_gid, 1L, store_name, category, sub_category, ann_title, ann_desc, store_address, s_country, s_state, s_city, s_pincode, s_latitude, s_longitude, s_currency);
		}

	}

	/**
	 * Runs only when the database file is first created, so changes here reach fresh installs
	 * only. Tables here without a primary key or unique column accept duplicate rows.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table grouptable(ggid text primary key, name text, description text,"
				+ " grpimglowres blob, grpimghighres blob, grpadmin text, isprivate integer,"
				+ " group_is_deleted integer,group_colorcode text, group_isActive integer,group_member_count integer)");

		db.execSQL("create table handleDetails(hid text primary key, h_name text , h_description text,"
				+ " h_imglowres blob, h_imghighres blob, h_adminUid text, h_isprivate integer," +
				" h_is_deleted integer,h_colorcode text, h_isActive integer,h_member_count" +
				" integer,h_member_limit integer,h_expiry bigint,h_handleType text,h_auto_join integer,h_is_store integer)");

		db.execSQL("create table userServerInfo(usi_uid text primary key, usi_firstname text, usi_lastname text,"
				+ " usi_status text, usi_block integer)");

		// The key is the hid and uid pair, so a user has at most one join request per handle.
		db.execSQL("create table joinRequest(jr_hid text, jr_uid text, jr_firstname text, jr_lastname text,"
				+ " primary key(jr_hid,jr_uid))");

		// _id integer primary key aliases the rowid, so SQLite assigns it when an insert leaves it
		// out.
		db.execSQL("create table oneMessenger(_id integer primary key, chatId text, uuid text,"
				+ " message text, time bigint,msgtype text,file_id integer,"
				+ "msglat text,msglong text,event_address text,"
				+ "event_desc text,event_time text,event_date text,replied_to text)");

		db.execSQL("create table group_member(_id integer primary key, gid text, userId integer,"
				+ " status text, tabletag text, useruid text)");

		db.execSQL("create index idx_group_member_id on group_member (userId)");

		db.execSQL("create table workspacemsgtable(id integer primary key, type text, typeid text, message text, "
				+ "ack text, datatime bigint, is_active integer, chatmode text, chatmodetype text, is_decline integer,"
				+ "message_type integer,message_read integer, msg_cast text, msg_count integer, msg_status integer, "
				+ "sender_name text, msgUUID text, mute integer, block integer, hidden integer, delete_chat integer)");
		
		db.execSQL("create table birthdayTable(_id integer primary key, uid text, birth_date text, birth_full_date text)");

		db.execSQL("create table stickerTable(_id integer primary key, stickerId text, stickerMd text)");
		db.execSQL("create table stickerCategoryTable(_id integer primary key, stickerCategory text, time bigint)");
		
		db.execSQL("create table privatemsgtable"
				+ "(uuid_local text primary key, msgid bigint, msgtext text, msgtype text, msgcast text, msguid text,"
				+ " msgsender text, msgack integer, msgacksource text, msgdatetime bigint,file_id integer,msglat text, "
				+ "msglong text,event_address text, event_desc text,event_time text, event_date text,"
				+ "sms text,call text,email text,interval text,delivered integer, replied_msg text, replied_msguuid text,orgMsg text, orgMsgUUID text, senderMsgLocalId text,orgMsgUserUid text, fileText text)");

		db.execSQL("create table groupmsgtable(uuid_local text primary key, grpmsgid bigint, grpmsgtext text,"
				+ " grpmsgtype text, grpmsgcast text, grpmsgGid text, grpmsguid text, grpmsgdatetime bigint, grpmsg_ack integer,"
				+ " grpmsg_ack_count integer, file_id integer,grpmsglat text, grpmsglong text,event_address text,"
				+ "event_desc text,event_time text ,event_date text,sms text,call text,email text,"
				+ "interval text,delivered integer,deliveredCount integer,member_count integer, replied_to text, "
				+ "replied_msg text, replied_msguuid text, orgMsg text, orgMsgUUID text,orgMsgUserUid text, senderMsgLocalId text, fileText text)");

		db.execSQL("create table groupmsgqueuetable(queueuuid_local text primary key, grpmsgqueueid bigint, grpmsgqueuetext text,"
				+ " grpmsgqueuetype text, grpmsgqueuecast text, grpmsgqueueGid text, grpmsgqueueuid text, grpmsgqueuedatetime bigint, grpmsgqueue_ack integer,"
				+ " grpmsgqueue_ack_count integer, queuefile_id integer,grpmsgqueuelat text, grpmsgqueuelong text,queueevent_address text,"
				+ "queueevent_desc text,queueevent_time text ,queueevent_date text,queueTimeStamp bigint,sms text,call text,email text, "
				+ "interval text,tag text,delivered integer)");
		
		// id is unique but not the primary key.
		db.execSQL("create table user_details(id integer unique, firstname text, lastname text,"
				+ " localdisplayname text, localcontactid text, contactcolor text)");

		db.execSQL("create index idx_user_detail_id on user_details (id)");

		// phone is unique across the whole table, so one number cannot be stored under two contact
		// ids. email in user_email below follows the same rule.
		db.execSQL("create table user_phone(phone_id integer unique, id integer,"
				+ " phone text unique, phonetype text, uidserver text, appidserver text,"
				+ " isdeleted integer, server_firstname text, server_lastname text)");

		db.execSQL("create index idx_user_phone on user_phone (phone_id)");

		db.execSQL("create table user_email(email_id integer unique, id integer,"
				+ " email text unique , emailverified text, uidserver text, isdeleted integer,isAppId integer,"
				+ " server_firstname text, server_lastname text)");

		db.execSQL("create index idx_user_email on user_email (email_id)");

		db.execSQL("create table photo_details(uid text primary key, lowresavatar text, highresavatar text)");
		db.execSQL("create index idx_photo_details on photo_details (uid)");

		db.execSQL("create table payment_details_table(_id integer primary key, pay_id text, status text,"
				+ " time text, amount text, balance text)");
		// Ack rows have no key; repeated rows for one message and user are all kept.
		db.execSQL("create table grp_ack_table (ack_gid text, ack_msgid bigint, ack_uid text, uuid text,"
				+ "read text, unread text, uid_delivered text, unreadUid text, viewedUid text)");
		
		db.execSQL(
                "create table upload_file(id integer , file_md text, file_path text, file_key text," +
                        " file_name text, file_size text, file_extension text, file_avatar text," +
                        "download_url text, type text, comm_id text,mediaType text,fileStart integer," +
                        "fileTempPath text,fileOwn_avatar text, temp_md text, expires_in text)");

		db.execSQL("create index idx_upload_file_id on upload_file (id)");

		db.execSQL("create table showNotification (showNotification_isGroup integer, showNotification_chatId text," +
                "showNotification_unreadCount integer, time bigint ,type text, adminName text, number text, grpName text," +
                "notificationId text)");

		// grp_gid is the key, so there is one pending invite per group.
		db.execSQL("create table grp_invite (grp_type text, grp_gid text primary key,grp_text text,grp_datetime bigint," +
                "grp_name text, grp_desc text, grp_img text,grp_adminuid text, grp_adminname text, grp_adminphone text," +
                " grp_adminimg text,grp_isprivate integer, grp_isShown integer)");

		db.execSQL("create table autoConfirmTable (autogrp_type text, autogrp_gid text primary key,autogrp_text text,autogrp_datetime bigint," +
                "autogrp_name text, autogrp_desc text, autogrp_img text,autogrp_adminuid text, autogrp_adminname text, autogrp_adminphone text," +
                " autogrp_adminimg text,autogrp_isprivate integer)");

		// chat_uid is the key, so there is one chat invite per user.
		db.execSQL("create table chat_invite (chat_type text, chat_uid text primary key,chat_text text,chat_datetime bigint," +
                "chat_username text, chat_userphone text, chat_userimg text, chat_isShown integer)");

        db.execSQL("create table shareContactTable(uuid text primary key, phones text, emails text, chatId text)");
        // One row per chat id and group-flag pair.
        db.execSQL("create table photoDownload(chatId text, isGroup integer, primary key(chatId,isGroup))");
        // A group may list several admins, but each admin uid only once per group.
        db.execSQL("create table group_admin_table(ggid text, name text,grp_admin_uid text, primary key(ggid,grp_admin_uid))");
        db.execSQL("create table status_table(status text, status_time bigint)");

        db.execSQL("create table store_table(s_gid text, store_type bigint, store_name text, category text," +
                " sub_category text, announcement_title text, announcement_desc text, store_address text," +
                " store_country text, store_state text, store_city text, store_pincode text, store_latitude real," +
                " store_longitude real,store_currency text)");
        db.execSQL("create table product_table(p_id text, p_hid text, p_title text, p_desc text," +
                " p_discount real, p_price real, p_category text, p_subcategory text, p_quantity bigint," +
                " p_state integer, p_featureimage text)");
        db.execSQL("create table product_tag_table(pt_id text, pt_tag text, pt_hid text)");
        db.execSQL("create table product_media_table(pm_id text, pm_type text, pm_media_url text," +
                " pm_featureimage integer,pm_path text)");
        db.execSQL("create table address_info(_id integer primary key,userPlot text, user_country text, user_state text," +
                " user_city text, user_pincode text, user_landMark text, user_latitude real, user_longitude real)");
        db.execSQL("create table payment_info(_id integer primary key, custom_info text, detail_info text)");
        // quantity is declared long, which SQLite gives NUMERIC affinity. The bigint columns
        // elsewhere get INTEGER affinity.
        db.execSQL("create table cart_table(productId text, handleId text, storeName text, title text," +
                " discount real, price real, quantity long, featuredImage text, currency text)");


	}

	/**
	 * upload_file has no key on id, so two calls with the same id store two rows.
	 */
	public void insertUploadFile(int id, String file_md, String file_path,
            String file_key, String file_name, String file_size, String file_extension,
            String file_avatar,
                                 String download_url, String type, String comm_id, String mediaType, int fileStart,
            String fileTempPath, String  fileOwn_avatar, String tempMD, String expires_in){
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("file_md",file_md);
        cv.put("file_path",file_path);
        cv.put("file_key",file_key);
        cv.put("file_name",file_name);
        cv.put("file_size",file_size);
        cv.put("file_extension",file_extension);
        cv.put("file_avatar",file_avatar);
        cv.put("download_url",download_url);
        cv.put("type",type);
        cv.put("comm_id",comm_id);
        cv.put("mediaType",mediaType);
        cv.put("fileStart",fileStart);
        cv.put("fileTempPath",fileTempPath);
        cv.put("fileOwn_avatar",fileOwn_avatar);
        cv.put("temp_md",tempMD);
        cv.put("expires_in",expires_in);

        db.insert("upload_file", null, cv);
    }


	public void insertUserServerInfo(String uid, String firstname, String lastname, String status){

		int flag = 0;
		// A null or empty first name skips the write entirely. An existing row is left as it is
		// and a new uid gets no row.
		if(firstname == null 
				|| firstname.isEmpty())
			return;
		
		// Only a result of 0 leads to an insert; any other value is treated as an existing row and
		// updated.
		flag = getUserServerInfo(uid);
		
		if(flag == 0){
			insertUserServerInfoData(uid, firstname, lastname, status);
		}else{
			updateUserServerInfo(uid, firstname, lastname, status);
		}
	}

    public void insertgroupmsgQueuetable_data(String queueuuid_local, long grpmsgqueueid, String grpmsgqueuetext,
                                              String grpmsgqueuetype, String grpmsgqueuecast, String grpmsgqueueGid, String grpmsgqueueuid,
                                              long grpmsgqueuedatetime, int grpmsgqueue_ack, int grpmsgqueue_ack_count, int queuefile_id,
                                              String grpmsgqueuelat, String grpmsgqueuelong, String queueevent_address,
                                              String queueevent_desc, String queueevent_time, String queueevent_date,
                                              long queuevalue, String sms, String call, String email, String interval, String tag,int delivered){
		

    	SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("queueuuid_local", queueuuid_local);
        cv.put("grpmsgqueueid", grpmsgqueueid);
        cv.put("grpmsgqueuetext", grpmsgqueuetext);
        cv.put("grpmsgqueuetype", grpmsgqueuetype);
        cv.put("grpmsgqueuecast", grpmsgqueuecast);
        cv.put("grpmsgqueueGid", grpmsgqueueGid);
        cv.put("grpmsgqueueuid", grpmsgqueueuid);
        cv.put("grpmsgqueuedatetime", grpmsgqueuedatetime);
        cv.put("grpmsgqueue_ack", grpmsgqueue_ack);
        cv.put("grpmsgqueue_ack_count", grpmsgqueue_ack_count);
        cv.put("grpmsgqueuelat", grpmsgqueuelat);
        cv.put("grpmsgqueuelong", grpmsgqueuelong);
        cv.put("queuefile_id", queuefile_id);
        cv.put("queueevent_address", queueevent_address);
        cv.put("queueevent_desc", queueevent_desc);
        cv.put("queueevent_time", queueevent_time);
        cv.put("queueevent_date", queueevent_date);
        // The queuevalue argument is stored in queueTimeStamp.
        cv.put("queueTimeStamp", queuevalue);
        cv.put("sms", sms);
        cv.put("call", call);
        cv.put("email", email);
        cv.put("interval", interval);
        cv.put("tag", tag);
        cv.put("delivered", delivered);
        db.insert("groupmsgqueuetable", null, cv);
    	// The counter is bumped after the insert, whatever its outcome (a duplicate
    	// queueuuid_local still increments it): an ack handled meanwhile then sends this row itself.
    	SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Activity.MODE_PRIVATE);
        ApplicationLoader.editSharedInt("queueValue", preferences.getInt("queueValue", 0) + 1);
    }

    public void insertgroupmsgtable_data(String generateUUID, long grpmsgid, String text, String grpmsgtype, String grpmsgcast, String grpmsgGid, String grpmsguid, long grpmsgdatetime, int grpmsg_ack, int grpmsg_ack_count, int file_id, String grpmsglat, String grpmsglong, String event_address, String event_desc, String event_time, String event_date, String sms, String call, String email, String interval, int delivered, int deliveredCount, int member_count, String replied_to, String replied_msg, String replied_msguuid, String orgMsg, String orgMsgUUID, String orgMsgUserUid, String senderMsgLocalId, String fileText){
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("uuid_local", generateUUID);
            cv.put("grpmsgid", grpmsgid);
            cv.put("grpmsgtext", text);
            cv.put("grpmsgtype", grpmsgtype);
            cv.put("grpmsgcast", grpmsgcast);
            cv.put("grpmsgGid", grpmsgGid);
            cv.put("grpmsguid", grpmsguid);
            cv.put("grpmsgdatetime", grpmsgdatetime);
            cv.put("grpmsg_ack", grpmsg_ack);
            cv.put("grpmsg_ack_count", grpmsg_ack_count);
            cv.put("grpmsglat", grpmsglat);
            cv.put("grpmsglong", grpmsglong);
            cv.put("file_id", file_id);
            cv.put("event_address", event_address);
            cv.put("event_desc", event_desc);
            cv.put("event_time", event_time);
            cv.put("event_date", event_date);
            cv.put("sms", sms);
            cv.put("call", call);
            cv.put("email", email);
            cv.put("interval", interval);
            cv.put("delivered", delivered);
            cv.put("deliveredCount", deliveredCount);
            cv.put("member_count", member_count);
            cv.put("replied_to", replied_to);
            cv.put("replied_msg", replied_msg);
            cv.put("replied_msguuid", replied_msguuid);
            cv.put("orgMsg", orgMsg);
            cv.put("orgMsgUUID", orgMsgUUID);
            cv.put("orgMsgUserUid", orgMsgUserUid);
            cv.put("senderMsgLocalId", senderMsgLocalId);
            cv.put("fileText", fileText);

            // uuid_local is the primary key. A repeated one adds no row and keeps the stored one,
            // because insert returns -1 rather than raising.
            db.insert("groupmsgtable", null, cv);
        }catch(SQLiteConstraintException ignored){}
    }

    public void insertprivatemsgtable_data(String generateUUID, long msgid, String text,
                                           String msgtype, String msgcast, String msguid, String msgsender, int msgack,
                                           String msgacksource, long msgdatetime, int file_id, String msglat, String msglong,
                                           String event_address, String event_desc, String event_time, String event_date,
                                           String sms, String call, String email, String interval,int delivered, String replied_msg,
                                           String replied_msguuid, String orgMsg, String orgMsgUUID, String senderMsgLocalId,
                                           String orgMsgUserUid, String fileText){
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("uuid_local", generateUUID);
            cv.put("msgid", msgid);
            cv.put("msgtext", text);
            cv.put("msgtype", msgtype);
            cv.put("msgcast", msgcast);
            cv.put("msguid", msguid);
            cv.put("msgsender", msgsender);
            cv.put("msgack", msgack);
            cv.put("msgacksource", msgacksource);
            cv.put("msgdatetime", msgdatetime);
            cv.put("msglong", msglong);
            cv.put("msglat", msglat);
            cv.put("file_id", file_id);
            cv.put("event_address", event_address);
            cv.put("event_desc", event_desc);
            cv.put("event_time", event_time);
            cv.put("event_date", event_date);
            cv.put("sms", sms);
            cv.put("call", call);
            cv.put("email", email);
            cv.put("interval", interval);
            cv.put("delivered", delivered);
            cv.put("replied_msg", replied_msg);
            cv.put("replied_msguuid", replied_msguuid);
            cv.put("orgMsg", orgMsg);
            cv.put("orgMsgUUID", orgMsgUUID);
            cv.put("senderMsgLocalId", senderMsgLocalId);
            cv.put("orgMsgUserUid", orgMsgUserUid);
            cv.put("fileText", fileText);
            // As with the group table, a repeated uuid_local adds nothing and the first row stays.
            db.insert("privatemsgtable", null, cv);
        }catch(SQLiteConstraintException ignored){}
    }
	
	public void insertuser_detailstable_data(int id, String firstname, String lastname, String localdisplayname, String localcontactid, String contactcolor){
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            // Null names are stored as empty strings so readers get text. Display name, contact id
            // and colour are stored as given, null included.
            cv.put("firstname", (firstname == null) ? "" : firstname);
            cv.put("lastname", (lastname == null) ? "" : lastname);
            cv.put("localdisplayname", localdisplayname);
            cv.put("localcontactid", localcontactid);
            cv.put("contactcolor", contactcolor);
            // id is unique, so a second insert with the same id adds nothing and keeps the first
            // row.
            db.insert("user_details", null, cv);
        }catch(SQLiteConstraintException ignored){}
    }
	
	/**
	 * Overload for rows that start unblocked: block, hidden and delete_chat are all written as 0.
	 */
	public void insertworkspacemsgtable_data(int id, String type, String typeid, String message,String Ack, long datatime, int is_active,
			String chatmode,String chatmodetype, int isDeclined, int msg_type, int isout, String msg_cast, int msg_count,int read_status,
			String sender_name,String msgUUID,int mute ){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("type", type);
        cv.put("typeid", typeid);
        cv.put("message", message);
        cv.put("ack", Ack);
        cv.put("datatime", datatime);
        cv.put("is_active", is_active);
        cv.put("chatmode", chatmode);
        cv.put("chatmodetype", chatmodetype);
        cv.put("is_decline", isDeclined);
        cv.put("message_type", msg_type);
        // isout goes into message_read and read_status into msg_status; the parameter names do not
        // match the columns.
        cv.put("message_read", isout);
        cv.put("msg_cast", msg_cast);
        cv.put("msg_count", msg_count);
        cv.put("msg_status", read_status);
        cv.put("sender_name", sender_name);
        cv.put("msgUUID", msgUUID);
        cv.put("mute", mute);
        cv.put("block", 0);
        cv.put("hidden", 0);
        cv.put("delete_chat", 0);
        db.insert("workspacemsgtable", null, cv);
    }

    /**
     * Same as the overload above but stores the caller's block value. hidden and delete_chat still
     * start at 0.
     */
    public void insertworkspacemsgtable_data(int id, String type, String typeid, String message,String Ack, long datatime, int is_active,
                                             String chatmode,String chatmodetype, int isDeclined, int msg_type, int isout, String msg_cast, int msg_count,int read_status,
                                             String sender_name,String msgUUID,int mute, int block){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("type", type);
        cv.put("typeid", typeid);
        cv.put("message", message);
        cv.put("ack", Ack);
        cv.put("datatime", datatime);
        cv.put("is_active", is_active);
        cv.put("chatmode", chatmode);
        cv.put("chatmodetype", chatmodetype);
        cv.put("is_decline", isDeclined);
        cv.put("message_type", msg_type);
        cv.put("message_read", isout);
        cv.put("msg_cast", msg_cast);
        cv.put("msg_count", msg_count);
        cv.put("msg_status", read_status);
        cv.put("sender_name", sender_name);
        cv.put("msgUUID", msgUUID);
        cv.put("mute", mute);
        cv.put("block", block);
        cv.put("hidden", 0);
        cv.put("delete_chat", 0);
        db.insert("workspacemsgtable", null, cv);
    }

    /**
     * True when at least one showNotification row exists for the chat. String.valueOf turns a null
     * id into the text "null", which is then matched literally.
     */
    public boolean isEntryNotification(String showNotification_chatId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor mCount= db.rawQuery("select count(*) from showNotification where showNotification_chatId = ?",
                new String[]{String.valueOf(showNotification_chatId)});
        int count = 0;
        boolean returnBool=false;
        if(mCount.getCount() > 0){
            mCount.moveToFirst();
            count= mCount.getInt(0);
        }
        mCount.close();
        if(count!=0)
            returnBool=true;
        return returnBool;

    }
	
	/**
	 * True only when the first matching row has msgack exactly 1. With no matching row st stays 0
	 * and the result is false.
	 */
	public boolean isPrivateAckChecked(long msgId, String msguid, String msgType){
		boolean ck = true;
		int st = 0;
		SQLiteDatabase db = getReadableDatabase();
		// msgId is a long, so it is concatenated as a bare number and needs no quoting; the text
		// arguments are bound.
		Cursor cur = db.rawQuery("select msgack from privatemsgtable where msgid =" + msgId +" and msguid =? and msgtype = ?",
				new String[]{String.valueOf(msguid), String.valueOf(msgType)});
		if(cur.getCount() > 0){
			cur.moveToFirst();
			st = cur.getInt(0);
		}
		
		cur.close();
		
		if(st == 1){
			ck = true;
		}else{
			ck = false;
		}

		return ck;
	}
	
	/**
	 * True when any grouptable row has this ggid. ggid is the primary key, so the count is 0 or 1.
	 */
	public boolean isGroupTableByGid(String ggid){
		SQLiteDatabase db = getReadableDatabase();
		int count=0;
		Cursor cursor = db.rawQuery("select * from grouptable where ggid=?", new String[]{String.valueOf(ggid)});
		if(cursor!=null){
			count = cursor.getCount();
	        cursor.close();  
	        if(count > 0){
	        	return true;
	        }else{
	        	return false;
	        }
		}
		return false;
	}
	
	/**
	 * True when a handleDetails row has this hid. hid is the primary key, so the count is 0 or 1.
	 */
	public boolean isHandleTableByGid(String hid){
		SQLiteDatabase db = getReadableDatabase();
		int count=0;
		Cursor cursor = db.rawQuery("select * from handleDetails where hid=?", new String[]{String.valueOf(hid)});
		if(cursor!=null){
			count = cursor.getCount();
	        cursor.close();  
	        if(count > 0){
	        	return true;
	        }else{
	        	return false;
	        }
		}
		return false;
	}
	
	/**
	 * Returns true when no row matches and false when one does, so true means not yet a member.
	 * chatmode is matched against tabletag and chatmodetype against status.
	 */
	public boolean isGroupMemberByModeId(String gid, int userId, String chatmode, String chatmodetype){
		SQLiteDatabase db = getReadableDatabase();
		int count = 0;
		Cursor cursor = db.rawQuery("select * from group_member where gid=? and userId= "+userId+" and tabletag= ? and status= ?",
				new String[]{String.valueOf(gid), String.valueOf(chatmode), String.valueOf(chatmodetype)});
		if(cursor != null){
			count = cursor.getCount();
            cursor.close();
			if(count > 0){
				return false;
			}else{
				return true;
			}
		}
		return true;
	}
	
	/**
	 * Same inverted sense: true means no row has this gid, useruid and status. userId is compared
	 * as text against the useruid column, not the integer userId column.
	 */
	public boolean isGroupMember(String gid, String userId, String chatmodetype){
		SQLiteDatabase db = getReadableDatabase();
		int count = 0;
		Cursor cursor = db.rawQuery("select * from group_member where gid=? and useruid= ? and status= ?",
				new String[]{String.valueOf(gid), String.valueOf(userId), String.valueOf(chatmodetype)});
		if(cursor != null){
			count = cursor.getCount();
            cursor.close();
			if(count > 0){
				return false;
			}else{
				return true;
			}
		}
		return true;
	}


    /**
     * Exact match on h_name, using SQLite's default case-sensitive comparison. A null hName fails
     * when bound, because Android rejects null selection arguments.
     */
    public boolean isHandleExist(String hName) {
        SQLiteDatabase db = getWritableDatabase();

        String[] columns = {
                "hid"
        };

        Cursor mCursor = db.query("handleDetails", columns, "h_name=?",
                new String[]{hName}, null, null, null);
        int count = mCursor.getCount();

        // closing db resources
        mCursor.close();

        return (count <= 0 ? false : true);
    }

    /**
     * Returns true only when the count is 0, that is when no member row matches. The placeholders
     * take type for tabletag, then status for status.
     */
    public boolean isUserGroupMember(String gid, int appId, String status,
			String type) {

		SQLiteDatabase db = getReadableDatabase();
		int count = 0;
		String query = "select count(*) from group_member where gid=?"
				+ " and userId =" + appId + " and tabletag =?"
				+ " and status=?";
		Cursor mCount = db.rawQuery(query,
				new String[]{String.valueOf(gid), String.valueOf(type), String.valueOf(status)});

		if (mCount.getCount() > 0) {
			mCount.moveToFirst();
			count = mCount.getInt(0);
			mCount.close();
		} else
			mCount.close();

		if (count == 0)
			return true;
		else
			return false;

	}
	
	/**
	 * True when an invite for this gid is stored. grp_gid is the key, so there is at most one such
	 * row.
	 */
	public boolean isGrpInviteByGids(String grp_gid) {

		SQLiteDatabase db = getReadableDatabase();
		int count = 0;
		String query = "select count(*) from grp_invite where grp_gid = ?";
		Cursor mCount = db.rawQuery(query, new String[]{String.valueOf(grp_gid)});

		if (mCount.getCount() > 0) {
			mCount.moveToFirst();
			count = mCount.getInt(0);
			mCount.close();
		} else
			mCount.close();

		if (count == 0)
			return false;
		else
			return true;

	}

	/**
	 * Both grp_type and grp_name must match. A null for either is rejected when bound.
	 */
	public boolean isHandleExistInGrpInvite(String grpType, String grpName) {
		SQLiteDatabase db = getWritableDatabase();

		String[] columns = { "grp_gid" };

		Cursor mCursor = db.query("grp_invite", columns, "grp_type = ? and grp_name=?",
				new String[] { grpType,grpName }, null, null, null);
		int count = mCursor.getCount();

		// closing db resources
		mCursor.close();

		return (count <= 0 ? false : true);
	}

    /**
     * Each "oldVersion < N" block runs for every version above the old one, in file order. A
     * device on 51 therefore runs every block from 52 to 61. SQLiteOpenHelper calls this inside
     * one transaction, so an exception from any block rolls back all the steps and leaves the
     * stored version unchanged. New steps go at the end under a new, higher bound.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {


        if (oldVersion < 52) {

            // Recreate handleDetails through a copy table.
            String CREATE_HANDLE_TABLE = "create table handleDetailsnew(hid text primary key, h_name text , h_description text, h_imglowres blob, h_imghighres blob, h_adminUid text, h_isprivate integer, h_is_deleted integer,h_colorcode text, h_isActive integer,h_member_count integer,h_member_limit integer,h_expiry bigint,h_handleType text,h_auto_join integer)";
            sqLiteDatabase.execSQL(CREATE_HANDLE_TABLE);

            // SELECT * fills the new columns by position. The old handleDetails must have exactly
            // these 15 columns in this order, or the copy fails or moves values into the wrong
            // columns.
            String INSERT_HandleData = "INSERT INTO handleDetailsnew(hid,h_name,h_description,h_imglowres,h_imghighres,h_adminUid,h_isprivate,h_is_deleted,h_colorcode,h_isActive,h_member_count,h_member_limit,h_expiry,h_handleType,h_auto_join)  SELECT * FROM handleDetails";
            // The copy has to finish before the drop below. Swapping the two steps loses every
            // handle row.
            sqLiteDatabase.execSQL(INSERT_HandleData);

            String DROP_HANDLES_TABLE = "DROP TABLE IF EXISTS handleDetails";
            sqLiteDatabase.execSQL(DROP_HANDLES_TABLE);

            String ALTER_TABLE = "alter TABLE handleDetailsnew rename to handleDetails";
            sqLiteDatabase.execSQL(ALTER_TABLE);

        }


        if (oldVersion < 53) {

            // The group table keeps the message kind in grpmsgcast and the private table keeps it
            // in msgcast. Both deletes remove every stickerMsg row.
            sqLiteDatabase.delete("groupmsgtable", "grpmsgcast = ?", new String[]{"stickerMsg"});
            sqLiteDatabase.delete("privatemsgtable", "msgcast = ?", new String[]{"stickerMsg"});
        }

        if (oldVersion < 54) {
            // The composite key allows one row per chatId for each isGroup value, so the same id
            // can appear once as a group and once as a private chat.
            String download_photos = "create table photoDownload(chatId text, isGroup integer, primary key(chatId,isGroup))";
            sqLiteDatabase.execSQL(download_photos);

        }

        if (oldVersion < 55) {
            String ADD_VIEWED_UID = "ALTER TABLE grp_ack_table ADD COLUMN viewedUid TEXT";
            sqLiteDatabase.execSQL(ADD_VIEWED_UID);

        }


        // ALTER TABLE ADD COLUMN throws if the column already exists. The version guard is the
        // only thing that stops these from running twice. Rows that already exist get 0 for the
        // integer columns with a default and NULL for the TEXT columns.
        if (oldVersion < 56) {

            String ALTER_WORKSPACE_TABLE_BLOCK = "ALTER TABLE workspacemsgtable ADD COLUMN block integer DEFAULT 0";
            sqLiteDatabase.execSQL(ALTER_WORKSPACE_TABLE_BLOCK);

            String ALTER_WORKSPACE_TABLE_HIDDEN = "ALTER TABLE workspacemsgtable ADD COLUMN hidden integer DEFAULT 0";
            sqLiteDatabase.execSQL(ALTER_WORKSPACE_TABLE_HIDDEN);

            String ALTER_SERVER_INFO_STATUS = "ALTER TABLE userServerInfo ADD COLUMN usi_status TEXT";
            sqLiteDatabase.execSQL(ALTER_SERVER_INFO_STATUS);

            String ALTER_SERVER_INFO_BLOCK = "ALTER TABLE userServerInfo ADD COLUMN usi_block integer DEFAULT 0";
            sqLiteDatabase.execSQL(ALTER_SERVER_INFO_BLOCK);

            String ALTER_PRIVATE_TABLE_ORG_MSG = "ALTER TABLE privatemsgtable ADD COLUMN orgMsg TEXT";
            sqLiteDatabase.execSQL(ALTER_PRIVATE_TABLE_ORG_MSG);

            String ALTER_PRIVATE_TABLE_ORG_MSG_UUID = "ALTER TABLE privatemsgtable ADD COLUMN orgMsgUUID TEXT";
            sqLiteDatabase.execSQL(ALTER_PRIVATE_TABLE_ORG_MSG_UUID);

            String ALTER_PRIVATE_TABLE_ORG_MSG_UID = "ALTER TABLE privatemsgtable ADD COLUMN orgMsgUserUid TEXT";
            sqLiteDatabase.execSQL(ALTER_PRIVATE_TABLE_ORG_MSG_UID);

            String ALTER_PRIVATE_TABLE_SENDER_MSG_LID = "ALTER TABLE privatemsgtable ADD COLUMN senderMsgLocalId TEXT";
            sqLiteDatabase.execSQL(ALTER_PRIVATE_TABLE_SENDER_MSG_LID);

            String ALTER_PRIVATE_TABLE_FILE_TEXT = "ALTER TABLE privatemsgtable ADD COLUMN fileText TEXT";
            sqLiteDatabase.execSQL(ALTER_PRIVATE_TABLE_FILE_TEXT);

            String ALTER_GROUP_TABLE_ORG_MSG = "ALTER TABLE groupmsgtable ADD COLUMN orgMsg TEXT";
            sqLiteDatabase.execSQL(ALTER_GROUP_TABLE_ORG_MSG);

            String ALTER_GROUP_TABLE_ORG_MSG_UUID = "ALTER TABLE groupmsgtable ADD COLUMN orgMsgUUID TEXT";
            sqLiteDatabase.execSQL(ALTER_GROUP_TABLE_ORG_MSG_UUID);

            String ALTER_GROUP_TABLE_ORG_MSG_UID = "ALTER TABLE groupmsgtable ADD COLUMN orgMsgUserUid TEXT";
            sqLiteDatabase.execSQL(ALTER_GROUP_TABLE_ORG_MSG_UID);

            String ALTER_GROUP_TABLE_SENDER_MSG_LID = "ALTER TABLE groupmsgtable ADD COLUMN senderMsgLocalId TEXT";
            sqLiteDatabase.execSQL(ALTER_GROUP_TABLE_SENDER_MSG_LID);

            String ALTER_GROUP_TABLE_FILE_TEXT = "ALTER TABLE groupmsgtable ADD COLUMN fileText TEXT";
            sqLiteDatabase.execSQL(ALTER_GROUP_TABLE_FILE_TEXT);

        }


        if (oldVersion < 57) {

            String STICKER_TABLE = "create table stickerTable(_id integer primary key, stickerId text, stickerMd text)";
            sqLiteDatabase.execSQL(STICKER_TABLE);
        }

        if (oldVersion < 58) {

            String STICKER_CATEGORY_TABLE = "create table stickerCategoryTable(_id integer primary key, stickerCategory text, time bigint)";
            sqLiteDatabase.execSQL(STICKER_CATEGORY_TABLE);
        }
        if (oldVersion < 59) {

            // The key (ggid, grp_admin_uid) allows one row per admin per group or handle. The
            // backfill later in this block counts rows before each insert so it never adds a
            // duplicate pair.
            String CREATE_TABLE_GRP_ADMIN_TABLE = "create table group_admin_table(ggid text, name text,grp_admin_uid text, primary key(ggid,grp_admin_uid))";
            sqLiteDatabase.execSQL(CREATE_TABLE_GRP_ADMIN_TABLE);

            String ALTER_WORKSPACE_TABLE_DELETE_CHAT = "ALTER TABLE workspacemsgtable ADD COLUMN delete_chat integer DEFAULT 0";
            sqLiteDatabase.execSQL(ALTER_WORKSPACE_TABLE_DELETE_CHAT);

            String ALTER_GROUP_INVITE = "ALTER TABLE grp_invite ADD COLUMN grp_isShown integer DEFAULT 0";
            sqLiteDatabase.execSQL(ALTER_GROUP_INVITE);

            String ALTER_CHAT_INVITE = "ALTER TABLE chat_invite ADD COLUMN chat_isShown integer DEFAULT 0";
            sqLiteDatabase.execSQL(ALTER_CHAT_INVITE);

            // These deletes remove every eventMsg row, matching the stickerMsg cleanup in the 53
            // step.
            sqLiteDatabase.delete("groupmsgtable", "grpmsgcast = ?", new String[]{"eventMsg"});
            sqLiteDatabase.delete("privatemsgtable", "msgcast = ?", new String[]{"eventMsg"});


            // Fill group_admin_table from the existing groups and handles; grpadmin 1 stands for the current user.
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
            // The loop reads grouptable and user_phone, so both must already exist when this step
            // runs.
            Cursor groupCursor = sqLiteDatabase.rawQuery("select * from grouptable", null);

            while (groupCursor.moveToNext()) {

                String groupId = groupCursor.getString(groupCursor.getColumnIndex("ggid"));
                String adminId = groupCursor.getString(groupCursor.getColumnIndex("grpadmin"));

                if (adminId != null && !adminId.isEmpty()) {

                    // grpadmin must hold decimal digits. Any other text throws
                    // NumberFormatException out of onUpgrade, which rolls the whole upgrade back.
                    int number = Integer.parseInt(adminId);
                    if (number == 1) {

                        // count(*) always returns exactly one row, so count holds the number of
                        // rows already stored for this pair.
                        Cursor adminCursor = sqLiteDatabase.rawQuery("select count(*) from group_admin_table where ggid=? and grp_admin_uid= ?",
                                new String[]{String.valueOf(groupId), String.valueOf(preferences.getString("uid", ""))});

                        int count = 0;
                        if (adminCursor.getCount() > 0) {
                            adminCursor.moveToFirst();
                            count = adminCursor.getInt(0);
                        }
                        adminCursor.close();

                        if (count == 0) {
                            ContentValues cv = new ContentValues();
                            cv.put("ggid", groupId);
                            cv.put("grp_admin_uid", preferences.getString("uid", ""));
                            sqLiteDatabase.insert("group_admin_table", null, cv);
                        }

                    } else {

                        // Any grpadmin value other than 1 is treated as a phone_id in user_phone.
                        // Its uidserver becomes the admin uid. A group whose phone_id has no row,
                        // or whose row has no uidserver, gets no admin row.
                        Cursor userCursor = sqLiteDatabase.rawQuery("select * from user_phone where phone_id =" + number, null);

                        if (userCursor.getCount() > 0) {
                            userCursor.moveToFirst();
                            String userId = userCursor.getString(userCursor.getColumnIndex("uidserver"));

                            if (userId != null && !userId.isEmpty()) {

                                Cursor adminCursor = sqLiteDatabase.rawQuery("select count(*) from group_admin_table where ggid=? and grp_admin_uid= ?",
                                        new String[]{String.valueOf(groupId), userId});

                                int count = 0;
                                if (adminCursor.getCount() > 0) {
                                    adminCursor.moveToFirst();
                                    count = adminCursor.getInt(0);
                                }
                                adminCursor.close();

                                if (count == 0) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("ggid", groupId);
                                    cv.put("grp_admin_uid", userId);
                                    sqLiteDatabase.insert("group_admin_table", null, cv);
                                }
                            }
                        }
                        userCursor.close();
                    }
                }
            }

            groupCursor.close();


            // Handles go into the same table as groups: hid is stored in the ggid column.
            // h_adminUid is copied as is, with no lookup in user_phone.
            Cursor handleCursor = sqLiteDatabase.rawQuery("select * from handleDetails ", null);

            while (handleCursor.moveToNext()) {

                String handleId = handleCursor.getString(handleCursor.getColumnIndex("hid"));
                String adminId = handleCursor.getString(handleCursor.getColumnIndex("h_adminUid"));


                Cursor adminCursor = sqLiteDatabase.rawQuery("select count(*) from group_admin_table where ggid=? and grp_admin_uid= ?",
                        new String[]{String.valueOf(handleId), String.valueOf(adminId)});

                int count = 0;
                if (adminCursor.getCount() > 0) {
                    adminCursor.moveToFirst();
                    count = adminCursor.getInt(0);
                }
                adminCursor.close();

                if (count == 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("ggid", handleId);
                    cv.put("grp_admin_uid", adminId);
                    sqLiteDatabase.insert("group_admin_table", null, cv);
                }

            }
            handleCursor.close();


        }

        if (oldVersion < 60) {

            String CREATE_STATUS_TABLE = "create table status_table(status text, status_time bigint)";
            sqLiteDatabase.execSQL(CREATE_STATUS_TABLE);

        }


        if (oldVersion < 61) {

            // This needs handleDetails as rebuilt in step 52 or created fresh. Existing handles
            // get h_is_store 0.
            String ADD_H_IS_STORE = "ALTER TABLE handleDetails ADD COLUMN h_is_store integer DEFAULT 0";
            sqLiteDatabase.execSQL(ADD_H_IS_STORE);


            String CREATE_STORE_TABLE = "create table store_table(s_gid text, store_type bigint, store_name text, category text, sub_category text, announcement_title text, announcement_desc text, store_address text, store_country text, store_state text, store_city text, store_pincode text, store_latitude real, store_longitude real,store_currency text)";
            sqLiteDatabase.execSQL(CREATE_STORE_TABLE);


            String CREATE_PRODUCT_TABLE = "create table product_table(p_id text, p_hid text, p_title text, p_desc text, p_discount real, p_price real, p_category text, p_subcategory text, p_quantity bigint, p_state integer, p_featureimage text)";
            sqLiteDatabase.execSQL(CREATE_PRODUCT_TABLE);


            String CREATE_PRODUCT_TAG_TABLE = "create table product_tag_table(pt_id text, pt_tag text, pt_hid text)";
            sqLiteDatabase.execSQL(CREATE_PRODUCT_TAG_TABLE);


            String CREATE_PRODUCT_MEDIA_TABLE = "create table product_media_table(pm_id text, pm_type text, pm_media_url text, pm_featureimage integer,pm_path text)";
            sqLiteDatabase.execSQL(CREATE_PRODUCT_MEDIA_TABLE);


            String CREATE_ADDRESS_TABLE = "create table address_info(_id integer primary key,userPlot text, user_country text, user_state text, user_city text, user_pincode text, user_landMark text, user_latitude real, user_longitude real)";
            sqLiteDatabase.execSQL(CREATE_ADDRESS_TABLE);


            String CREATE_PAYMENT_TABLE = "create table payment_info(_id integer primary key, custom_info text, detail_info text)";
            sqLiteDatabase.execSQL(CREATE_PAYMENT_TABLE);

            // The declared type "long" has no "INT" in it, so SQLite gives quantity NUMERIC
            // affinity, not INTEGER. Whole numbers are still stored as integers.
            String CREATE_CART_TABLE = "create table cart_table(productId text, handleId text, storeName text, title text, discount real, price real, quantity long, featuredImage text,currency text)";
            sqLiteDatabase.execSQL(CREATE_CART_TABLE);
        }

    }

    /**
     * Only rows whose chatmode and chatmodetype both match are cleared. Both are set to "", not
     * NULL, so a later lookup by NULL will not find them.
     */
    public void removeWorkspaceChatModeAndType(String chatMode, String chatModeType) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("chatmode", "");
        cv.put("chatmodetype", "");
        sq.update("workspacemsgtable", cv, "chatmode=? AND chatmodetype=?", new String[]{chatMode, chatModeType});
    }

    public void setWorkspaceHiddenZero() {
        SQLiteDatabase sq = this.getWritableDatabase();
        // rawQuery only compiles the UPDATE. The statement runs when the cursor is first filled,
        // and getCount below does that. Without the getCount call the hidden flags would stay as
        // they were.
        Cursor cursor = sq.rawQuery("update workspacemsgtable set hidden = 0", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns block from the first row that matches both type and typeid, or 0 when no row
     * matches. With no ORDER BY, the row picked among several matches is not fixed.
     */
    public int takeIsBlock(String type, String typeId) {
        SQLiteDatabase sq = this.getReadableDatabase();
        Cursor cursor = sq.rawQuery("select block from workspacemsgtable where type = ? and typeid = ?",
                new String[]{String.valueOf(type), String.valueOf(typeId)});
        int i = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            i = cursor.getInt(0);
        }
        cursor.close();
        return i;
    }

    /**
     * Returns 0 when the uid has no userServerInfo row. A stored NULL also reads as 0, because
     * getInt maps NULL to 0.
     */
    public int takeIsBlockUser(String uid) {
        SQLiteDatabase sq = this.getReadableDatabase();
        Cursor cursor = sq.rawQuery("select usi_block from userServerInfo where usi_uid = ?",
                new String[]{String.valueOf(uid)});
        int i = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            i = cursor.getInt(0);
        }
        cursor.close();
        return i;
    }

    /**
     * Unlike takeIsBlock and takeIsMute, this matches on typeid alone. If two types share a
     * typeid, the first row found decides the result.
     */
    public int takeIsHide(String typeId) {
        SQLiteDatabase sq = this.getReadableDatabase();
        Cursor cursor = sq.rawQuery("select hidden from workspacemsgtable where typeid = ?",
                new String[]{String.valueOf(typeId)});
        int i = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            i = cursor.getInt(0);
        }
        cursor.close();
        return i;
    }

    /**
     * Returns 0 when no row matches both type and typeid. The row picked among several matches is
     * not fixed.
     */
    public int takeIsMute(String type, String typeId) {
        SQLiteDatabase sq = this.getReadableDatabase();
        Cursor cursor = sq.rawQuery("select mute from workspacemsgtable where type = ? and typeid = ?",
                new String[]{String.valueOf(type), String.valueOf(typeId)});
        int i = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            i = cursor.getInt(0);
        }
        cursor.close();
        return i;
    }

    /**
     * Returns "" when no row matches. It returns null when the matched row's msgUUID is NULL, so
     * callers must handle both cases.
     */
    public String takeLocalUUid(String type, String typeId) {
        SQLiteDatabase sq = this.getReadableDatabase();
        Cursor cursor = sq.rawQuery("select msgUUID from workspacemsgtable where type = ? and typeid = ?",
                new String[]{String.valueOf(type), String.valueOf(typeId)});
        String localUid = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            localUid = cursor.getString(0);
        }
        cursor.close();
        return localUid;
    }

    public void updateAddressInfo(int addressId, String plotNo, String country, String state, String city, String pincode, String landmark, double lat, double longt) {

        // Any exception here, including an unopenable database, is swallowed. An _id with no row
        // updates nothing and also reports nothing.
        try {
            SQLiteDatabase sq = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("userPlot", plotNo);
            cv.put("user_country", country);
            cv.put("user_state", state);
            cv.put("user_city", city);
            cv.put("user_pincode", pincode);
            cv.put("user_landMark", landmark);
            cv.put("user_latitude", lat);
            cv.put("user_longitude", longt);
            sq.update("address_info", cv, "_id=?", new String[]{String.valueOf(addressId)});
        } catch (Exception e) {
        }
    }

    public void updateBirthtable(String uid, String birth, String sec) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("birth_date", birth);
        cv.put("birth_full_date", sec);
        sq.update("birthdayTable", cv, "uid=?", new String[]{uid});
    }

    public void updateCart(long quantity, String handleId, String productId) {

        // A product and handle pair that is not yet in cart_table updates nothing. This never
        // inserts a row.
        try {
            SQLiteDatabase sq = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("quantity", quantity);
            sq.update("cart_table", cv, "productId=? and handleId=?", new String[]{productId, handleId});
        } catch (Exception e) {
        }
    }

    public void updateChatInviteIsShown(String cuid, int isAdded) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("chat_isShown", isAdded);
        sq.update("chat_invite", cv, "chat_uid=?", new String[]{cuid});
    }

    public void updateChatInviteUserImg(String cuid, String image) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("chat_userimg", image);
        sq.update("chat_invite", cv, "chat_uid=?", new String[]{cuid});
    }

    public void updateEmailAppIdByUid(String uid, int isAppId) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("isAppId", isAppId);
        sq.update("user_email", cv, "uidserver = ?", new String[]{uid});
    }

    public void updateEmailDetailsByEmail(String email, String firstName, String lastName, String status, String uid) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Null names are stored as "", but status and uid are stored as passed, NULL included.
        cv.put("server_firstname", firstName == null ? "" : firstName);
        cv.put("server_lastname", lastName == null ? "" : lastName);
        cv.put("emailverified", status);
        cv.put("uidserver", uid);
        sq.update("user_email", cv, "email = ?", new String[]{email});
    }

    public void updateEmailDetailsByEmail(String email, String firstName, String lastName, String status, String uid, String status_update) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("server_firstname", firstName == null ? "" : firstName);
        cv.put("server_lastname", lastName == null ? "" : lastName);
        cv.put("emailverified", status);
        cv.put("uidserver", uid);
        sq.update("user_email", cv, "email = ?", new String[]{email});
        // userServerInfo is only touched when both uid and firstName are non-empty. A missing
        // lastName is passed on as "".
        if (uid != null && !uid.isEmpty() && firstName != null && !firstName.isEmpty()) {
            updateUserServerInfo(uid, firstName, lastName == null ? "" : lastName, status_update);
        }
    }

    public void updateEmailTableByEmailId(int emailId, String firstName, String lastName, String emailVerified, String uidServer, int appId, String status) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("server_firstname", firstName == null ? "" : firstName);
        cv.put("server_lastname", lastName == null ? "" : lastName);
        cv.put("uidserver", uidServer);
        cv.put("emailverified", emailVerified);
        cv.put("isAppId", appId);
        sq.update("user_email", cv, "email_id = ?", new String[]{String.valueOf(emailId)});
        // Same guard as the email update above, but this one goes through insertUserServerInfo
        // instead of updateUserServerInfo.
        if (uidServer != null && !uidServer.isEmpty() && firstName != null && !firstName.isEmpty()) {
            insertUserServerInfo(uidServer, firstName, lastName == null ? "" : lastName, status);
        }
    }

    public void updateEmailUidByEmail(String email, String uid) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("uidserver", uid);
        sq.update("user_email", cv, "email = ?", new String[]{email});
    }

    public void updateEmailUidByOldUid(String oldUid, String newUid) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("uidserver", newUid);
        sq.update("user_email", cv, "uidserver = ?", new String[]{oldUid});
    }

    /**
     * file_avatar and fileOwn_avatar always receive the same value. Every upload_file update that
     * sets an avatar here writes both columns.
     */
    public void updateFileAvatar(int id, String avatar) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("file_avatar", avatar);
        cv.put("fileOwn_avatar", avatar);
        sq.update("upload_file", cv, "id = ?", new String[]{String.valueOf(id)});
    }

    public void updateFileAvatarByFileMd(String md, String avatar) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("file_avatar", avatar);
        cv.put("fileOwn_avatar", avatar);
        sq.update("upload_file", cv, "file_md = ?", new String[]{md});
    }

    public void updateFileIdFileMd(int id, String md) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("file_md", md);
        sq.update("upload_file", cv, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Rows are matched by temp_md, the key a file has before file_md is assigned, so this works
     * before the final md is known.
     */
    public void updateFileIdPathFileId(String tempMd, String path, String avatar) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("file_path", path);
        cv.put("file_avatar", avatar);
        cv.put("fileOwn_avatar", avatar);
        sq.update("upload_file", cv, "temp_md=?", new String[]{tempMd});
    }

    public void updateFileStart(int id, int status) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("fileStart", status);
        sq.update("upload_file", cv, "id = ?", new String[]{String.valueOf(id)});
    }

    public void updateFileStart(int id, int status, String avatar) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("fileStart", status);
        cv.put("file_avatar", avatar);
        cv.put("fileOwn_avatar", avatar);
        sq.update("upload_file", cv, "id = ?", new String[]{String.valueOf(id)});
    }

    public void updateFileStartByFileMd(String md, int status) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("fileStart", status);
        sq.update("upload_file", cv, "file_md = ?", new String[]{md});
    }

    /**
     * Same as updateFileStart, but keyed by temp_md for rows that do not yet have a file_md.
     */
    public void updateFileStartByTempMd(String tempMd, int status) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("fileStart", status);
        sq.update("upload_file", cv, "temp_md = ?", new String[]{String.valueOf(tempMd)});
    }

    public void updateFirstAndLastByPhoneId(int phoneId, String firstName, String lastName) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("server_firstname", firstName == null ? "" : firstName);
        cv.put("server_lastname", lastName == null ? "" : lastName);
        sq.update("user_phone", cv, "phone_id = ?", new String[]{String.valueOf(phoneId)});
    }

    public void updateFirstAndLastNameByEmailId(int emailId, String firstName, String lastName) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("server_firstname", firstName == null ? "" : firstName);
        cv.put("server_lastname", lastName == null ? "" : lastName);
        sq.update("user_email", cv, "email_id = ?", new String[]{String.valueOf(emailId)});
    }

    public void updateFirstAndLastNameByUserId(int uid, String first, String last) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("firstname", first == null ? "" : first);
        cv.put("lastname", last == null ? "" : last);
        sq.update("user_details", cv, "id = ?", new String[]{String.valueOf(uid)});
    }

    /**
     * Unlike updateFirstAndLastNameByUserId, lastName is not mapped from null to "", so a null
     * last name is stored as NULL.
     */
    public void updateFirstNameByUserId(int id, String first, String last) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("firstname", first == null ? "" : first);
        cv.put("lastname", last);
        sq.update("user_details", cv, "id = ?", new String[]{String.valueOf(id)});
    }

    public void updateGroupDescByGid(String gid, String desc) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("description", desc);
        sq.update("grouptable", cv, "ggid=?", new String[]{gid});
    }

    public void updateGroupDescription(String gid, String desc) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("description", desc);
        sq.update("grouptable", cv, "ggid=?", new String[]{gid});
    }

    public void updateGroupImgByGid(String gid, String lowRes, String highRes) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("grpimglowres", lowRes);
        cv.put("grpimghighres", highRes);
        sq.update("grouptable", cv, "ggid=?", new String[]{gid});
    }

    public void updateGroupIsActiveByGid(String gid, int isActive) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("group_isActive", isActive);
        sq.update("grouptable", cv, "ggid=?", new String[]{gid});
    }

    public void updateGroupIsDeleted(String id, int isDeleted) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("group_is_deleted", isDeleted);
        sq.update("grouptable", cv, "ggid=?", new String[]{id});
    }

    /**
     * This matches on grpadmin, not ggid, so every group with that admin value changes in one
     * call.
     */
    public void updateGroupIsDeletedByAdmin(String id, int isDelete) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("group_is_deleted", isDelete);
        sq.update("grouptable", cv, "grpadmin=?", new String[]{id});
    }

    public void updateGroupLowImage(String gid, String image) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("grpimglowres", image);
        sq.update("grouptable", cv, "ggid=?", new String[]{gid});
    }

    public void updateGroupMemberCount(String gid, int memberCount) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("group_member_count", memberCount);
        sq.update("grouptable", cv, "ggid=?", new String[]{gid});
    }

    /**
     * Every group_member row holding oldUid moves to the new uid, across all groups.
     */
    public void updateGroupMemberForUid(String oldUid, String uid) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("useruid", uid);
        sq.update("group_member", cv, "useruid=?", new String[]{oldUid});
    }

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
        // If no uid is stored, the default "" never equals a uid
        // here, because empty uids are already excluded.
        SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences(
                "EtherMsgconfiq", Context.MODE_PRIVATE);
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

  public void updateWorkspaceMessage(String type,String  typeid,String  message,int  msg_status,String  sender_name,String  msg_cast,int msg_type)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentvalues = new ContentValues();
        contentvalues.put("message",message);
        contentvalues.put("msg_status",msg_status);
        contentvalues.put("sender_name",sender_name);
        contentvalues.put("msg_cast",msg_cast);
        contentvalues.put("message_type",msg_type);
        db.update("workspacemsgtable",contentvalues,"type=? AND typeid=?",new String[]{type,typeid});
    }

    /**
     * Besides the preview, this sets msg_count back to 0.
     */
    public void updateWorkspaceMessageOneM(String type,String typeid,String message,int msgstatus,String sendername)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("msg_status", msgstatus);
        values.put("sender_name", sendername);
        values.put("msg_count", 0);
        db.update("workspacemsgtable", values, "type=? AND typeid=?", new String[]{type,typeid});
    }

    public void updateWorkspaceMsgSenderName(String  typeId,String  type,String  sendername)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("sender_name",sendername);
        db.update("workspacemsgtable", values, "typeid=? AND type=?" ,new String[]{typeId,type});

    }

    /**
     * Rewrites the whole preview of the row and clears delete_chat, so a deleted chat shows again.
     */
    public void updateWorkspaceMsgTable  (String  typeid, String  type, String  message,String  ack,long datetime,int  msg_type,int msg_read,String  msg_cast,int  msg_count,int  msg_status,String  sendername,String  msguuid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("message",message);
        contentvalues.put("message_type",msg_type);
        contentvalues.put("ack",ack);
        contentvalues.put("datatime",datetime);
        contentvalues.put("message_read",msg_read);
        contentvalues.put("msg_cast",msg_cast);
        contentvalues.put("msg_count",msg_count);
        contentvalues.put("msg_status",msg_status);
        contentvalues.put("sender_name",sendername);
        contentvalues.put("msgUUID",msguuid);
        contentvalues.put("delete_chat",0);
        db.update("workspacemsgtable",contentvalues,"typeid=? AND type=?",new String[]{typeid,type});
    }

    public void updateWorkspaceMsgTableMsgCount  (String  typeid, String  type,int msg_read,int  msg_count)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("message_read",msg_read);
        contentvalues.put("msg_count",msg_count);
        db.update("workspacemsgtable",contentvalues,"typeid=? AND type=?",new String[]{typeid,type});
    }

    /**
     * Same as updateWorkspaceMsgTable, except that datatime and delete_chat are left as they are.
     */
    public void updateWorkspaceMsgTableNotTime  (String  typeid, String  type, String  message,String  ack,int  msg_type,int msg_read,String  msg_cast,int  msg_count,int  msg_status,String  sendername,String  msguuid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("message_type", msg_type);
        values.put("ack", ack);
        values.put("message_read", msg_read);
        values.put("msg_cast", msg_cast);
        values.put("msg_count", msg_count);
        values.put("msg_status", msg_status);
        values.put("sender_name", sendername);
        values.put("msgUUID", msguuid);
        db.update("workspacemsgtable", values, "typeid=? AND type=?", new String[]{typeid,type});
    }

    public void updateWorkspaceMsgTableRead  (String  typeID,String  type,int  messageRead,int  msgCount)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("message_read", messageRead);
        values.put("msg_count", msgCount);
        db.update("workspacemsgtable", values, "typeid=? AND type=?", new String[]{typeID,type});
    }

    /**
     * This overload leaves message_read as it is and moves datatime to the given date.
     */
    public void updateWorkspaceMsgTableRead  (String  typeID,String  type, int msgCount,String  msg,int  msgType,long date, String msgCast)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("msg_count", msgCount);
        values.put("message",msg);
        values.put("message_type", msgType);
        values.put("datatime", date);
        values.put("msg_cast", msgCast);
        db.update("workspacemsgtable", values, "typeid=? AND type=?", new String[]{typeID,type});
    }

    /**
     * Matches on the row's own id column, not on typeid, unlike the other read-count updates.
     */
    public void updateWorkspaceMsgTableReadOne  (int typeID,String  type,int  messageRead,int  msgCount)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("message_read", messageRead);
        values.put("msg_count", msgCount);
        db.update("workspacemsgtable", values, "id=? AND type=?", new String[]{String.valueOf(typeID),type});
    }

    public void updateWorkspaceMute(String uid,String type,int mute) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("mute", mute);
        db.update("workspacemsgtable", values, "type=? AND typeid=?", new String[]{type, uid});
    }

    public void updateWorkspaceNameAsTypeAndUid(String type,String uid,String msg,int msgStatus,String senderName,String msgcast)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values=new ContentValues();
        values.put("message",msg);
        values.put("msg_status",msgStatus);
        values.put("sender_name",senderName);
        values.put("msg_cast",msgcast);
        db.update("workspacemsgtable", values, "type=? AND typeid=?" ,new String[]{type,uid});
    }

    /**
     * Matches on the row id. message_read is set to the same value as msg_count, and msg_cast is
     * cleared.
     */
    public void updateWorkspaceOneMessenger  (String type, int id, String message,long datetime,int count,int msg_status,String sendername)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("message",message);
        contentvalues.put("datatime",datetime);
        contentvalues.put("msg_count",count);
        contentvalues.put("message_read",count);
        contentvalues.put("msg_status",msg_status);
        contentvalues.put("sender_name",sendername);
        contentvalues.put("msg_cast","");

        db.update("workspacemsgtable",contentvalues,"type=? AND id=?",new String[]{type, String.valueOf(id)});
    }

    /**
     * Every row with this chatmode and chatmodetype gets the new typeid, so several rows can
     * change at once.
     */
    public void updateWorkspaceUid(String chatMode,String chatModeType,String uid) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("typeid", uid);
        db.update("workspacemsgtable", values, "chatmode=? AND chatmodetype=?", new String[]{chatMode, chatModeType});
    }

    public void updateWorkspaceUuid(String typeId, String type, int msgStatus, String message, String msgCast,int msgType,boolean isGroup){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("msg_status", msgStatus);
        values.put("message", message);
        values.put("msg_cast", msgCast);
        values.put("message_type", msgType);
        values.put("delete_chat", 0);
        // Only group rows drop their msgUUID and sender_name; other rows keep them.
        if (isGroup) {
            values.put("msgUUID", "");
            values.put("sender_name", "");
        }
        db.update("workspacemsgtable", values, "type=? AND typeid=?", new String[]{type, typeId});
    }

    public void updategroupmsgAckCount(String uid,String type,int mstatus,int totalMemberCount)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("grpmsg_ack", mstatus);
        values.put("grpmsg_ack_count", totalMemberCount);
        db.update("groupmsgtable",values,"grpmsgid=? and grpmsgtype=?",new String[]{uid,type});
    }

    public void updategroupmsgDelivered(String msgUuid,int delivered){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("delivered", delivered);
        db.update("groupmsgtable", values, "uuid_local=?", new String[]{msgUuid});
    }

    public void updategroupmsgDeliveredForReceived(String grpid,String type,int delivered,long from,long to){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("delivered", delivered);
        // Both bounds are inclusive: from 10 to 12 marks ids 10, 11 and 12. With from greater than
        // to, nothing matches.
        db.update("groupmsgtable", values, "grpmsgGid=? and grpmsgtype=? and grpmsgid >= ? and grpmsgid <= ?", new String[]{grpid,type, String.valueOf(from),String.valueOf(to)});
    }

    public void updategroupmsgTableDelivered(String uuid,int deliver_status) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentvalues = new ContentValues();
        contentvalues.put("delivered", deliver_status);
        // This matches on grpmsgid, while updategroupmsgDelivered matches on uuid_local.
        db.update("groupmsgtable", contentvalues, "grpmsgid=?", new String[]{uuid});
    }

    public void updategroupmsgTableForUid(final String olduid, final String newuid){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("grpmsguid", newuid);
        db.update("groupmsgtable", values, "grpmsguid=?", new String[]{olduid});
    }

    /**
     * The row is found by its local uuid; once grpmsgid is set here, methods that match on
     * grpmsgid can find it too.
     */
    public void updategroupmsgTableMsgId(String msgUuid,long msgId,long dateTime){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues ( );
        values.put("grpmsgid",msgId);
        values.put("grpmsgdatetime",dateTime);
        db.update("groupmsgtable", values, "uuid_local=?", new String[]{msgUuid});
    }

    /**
     * Only updates: if no row has this typeid and type, nothing is written. block and hidden are
     * always reset to 0.
     */
    public void updateworkspacemsgtable_data(String type,String uid,String  msg,String ack,long datetime,int Isactive,String chatmode,String chatmodetype,int Isdecline,int msgType,int msgRead,String msgcast,int msgcount,int typestatus,String sendername,String  msguuid,int mute)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("type",type);
        contentvalues.put("typeid",uid);
        contentvalues.put("message",msg);
        contentvalues.put("ack",ack);
        contentvalues.put("datatime",datetime);
        contentvalues. put("is_active",Isactive);
        contentvalues.put("chatmode",chatmode);
        contentvalues.put("chatmodetype",chatmodetype);
        contentvalues.put("is_decline",Isdecline);
        contentvalues.put("message_type",msgType);
        contentvalues.put("message_read",msgRead);
        contentvalues.put("msg_cast",msgcast);
        contentvalues.put("msg_count",msgcount);
        contentvalues.put("msg_status",typestatus);
        contentvalues.put("sender_name",sendername);
        contentvalues.put("msgUUID",msguuid);
        contentvalues.put("mute",mute);
        contentvalues.put("block",0);
        contentvalues.put("hidden",0);
        db.update("workspacemsgtable", contentvalues, "typeid=? AND type=?",new String[]{uid,type});
    }

    public void upsertDetailsData(Contact sc){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from user_details where localcontactid='"+sc.getId()+"'";
        Cursor cu = db.rawQuery(selectQuery,null);
        int count=0;
        if(cu.getCount()>0){
            cu.moveToFirst();
            count=cu.getCount();
        }
        SharedPreferences sp = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq",Context.MODE_PRIVATE);

        // Only contacts that already have a user_details row are handled. With no match, nothing
        // is inserted and only the cursor is closed.
        if(count>0){
            updateDisplayNameBylocalContactId(sc.getId(), sc.getDisplayName());
            SQLiteDatabase db1 = this.getReadableDatabase();
            // cu is still open here because the id is read after the display-name update; it is
            // closed only once this value is taken.
            int userId = cu.getInt(cu.getColumnIndex("id"));
            cu.close();
            UserDetails ud = new UserDetails();
            ud.setDisplayName(sc.getDisplayName());
            ud.setLocalContactId(String.valueOf(sc.getId()));
            ud.setId(userId);
            String selectQuery1 = "select phone, phone_id from user_phone" +
                    " where id =" +userId+ " and isdeleted = 0";
            Cursor cu1 = db1.rawQuery(selectQuery1,null);
            Map< String , Integer> phone_map = new HashMap();
            while (cu1.moveToNext()) {
                phone_map.put(cu1.getString(cu1.getColumnIndex("phone")),
                        cu1.getInt(cu1.getColumnIndex("phone_id")));
            }
            cu1.close();
            int i=0;
            // i counts every number, skipped ones included, so phoneTypes stays aligned with
            // phoneNums. Numbers beyond the end of phoneTypes default to "Mobile".
            for(String num : sc.phoneNums){
                // A number is skipped if its trimmed form is already stored for this user or
                // equals the user's own number.
                if(!phone_map.containsKey(num.trim())
                        && sp.getString("user_phoneNum", "").compareTo(num.trim()) != 0){
                    String phoneType = "Mobile";
                    if(sc.phoneTypes.size() > i){
                        phoneType = sc.phoneTypes.get(i);
                    }
                    // phoneCount is the next phone id: with phoneCount 7, the new row gets id 7,
                    // the preference becomes 8, and "7" is the key in tempPhoneMap and ud.phones.
                    int count1 = sp.getInt("phoneCount",0);
                    insertPhoneTable(count1, userId, num, phoneType, "", "", 0, "", "", "");
                    ApplicationLoader.editSharedInt("phoneCount", count1+1);
                    Phone p = new Phone();
                    p.setPhoneType(phoneType);
                    p.setPhone(num);
                    p.setId(String.valueOf(count1));
                    p.setUserId(userId);
                    ud.phones.add(String.valueOf(count1));
                    Constant.tempPhoneMap.put(String.valueOf(count1), p);
                }
                i++;
            }


            String selectQuery2 = "select email, email_id from user_email where id =" + userId
                    + " and isdeleted = 0";
            Cursor cu2 = db1.rawQuery(selectQuery2,null);
            Map< String , Integer> email_map = new HashMap();
            while (cu2.moveToNext()) {
                email_map.put(cu2.getString(cu2.getColumnIndex("email")),
                        cu2.getInt(cu2.getColumnIndex("email_id")));
            }

            cu2.close();
            for(String email:sc.email_address){
                // The stored-email lookup uses the address as given, while the own-address check
                // trims it first.
                if(!email_map.containsKey(email)
                        && sp.getString("user_email", "").compareTo(email.trim()) != 0){
                    // emailCount works like phoneCount: with 3 stored, the new email gets id 3 and
                    // the counter becomes 4.
                    int count1 = sp.getInt("emailCount",0);
                    insertEmailTable(count1, userId, email, "false", "", 0, 0, "", "", "");
                    ApplicationLoader.editSharedInt("emailCount", count1 + 1);

                    Email e = new Email();
                    e.setId(String.valueOf(count1));
                    e.setEmail(email);
                    e.setUserId(userId);
                    Constant.tempEmailMap.put(String.valueOf(count1), e);
                    ud.emails.add(String.valueOf(count1));
                }
            }
            // ud is added even when no phone or email was inserted; its lists hold only the ids
            // created by this call.
            Constant.userDetailsList.add(ud);
        }
        else{
            cu.close();
        }
    }

    /**
     * Inserts the admin pair only when no row has it; a repeated call changes nothing.
     */
    public void upsertGroupAdminData(String gid,String uid){
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "select count(*) from group_admin_table where ggid=? and grp_admin_uid= ? ";

        Cursor cu = db.rawQuery(selectQuery,new String[]{String.valueOf(gid), String.valueOf(uid)});
        int cursorCount = cu.getCount();
        int count=0;
        if(cursorCount>0){
            cu.moveToFirst();
            count=cu.getInt(0);
        }
        cu.close();
        if(count==0){
            ContentValues values = new ContentValues();
            values.put("ggid", gid);
            values.put("grp_admin_uid", uid);
            db.insert("group_admin_table", null, values);
        }
    }

    /**
     * synchronized so the count check and the insert cannot interleave with another call on this
     * helper; otherwise two callers could both see 0 and insert the same member twice. Returns
     * true whenever a new row is inserted.
     */
    public synchronized boolean upsertGroupMemberData(String gid, int uid, String tableTag, String useruid){
        boolean is_invited = false;
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "select count(*) from group_member where gid=? and userId= "+uid+" and tabletag=?";
        Cursor cu = db.rawQuery(selectQuery,new String[]{String.valueOf(gid), String.valueOf(tableTag)});
        int cursorCount = cu.getCount();
        int count=0;
        if(cursorCount>0){
            cu.moveToFirst();
            count=cu.getInt(0);
        }
        cu.close();
        if(count==0) {
            insertGroup_Member_data(gid, uid, "EtherGrpMember", tableTag, useruid);
            is_invited = true;
        }else{
            // is_invited is taken before the row is rewritten below, so any lookup it makes sees
            // the member's status from before it is set to 'EtherGrpMember'.
            is_invited = getIsInvite(gid,uid,tableTag);
            // the update runs through rawQuery and is executed when the cursor is read
            String query = "update group_member set status = 'EtherGrpMember' , useruid=? " +
                    "where gid = ? and userId ="+uid+" and tabletag =?";
            Cursor cu1 = db.rawQuery(query,new String[]{String.valueOf(useruid), String.valueOf(gid), String.valueOf(tableTag)});
            if(cu1 != null && cu1.getCount() > 0) {
                cu1.moveToFirst();
            }
            if(cu1 != null){
                cu1.close();
            }
        }
        return is_invited;
    }

    /**
     * The member is found by useruid first, then by userId plus tabletag. is_invited starts true,
     * so an insert always returns true.
     */
    public synchronized boolean upsertGroupMemberDataForHandle(String gid, int uid, String tableTag, String useruid){
        boolean is_invited = true;
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "select count(*) from group_member where gid=? and useruid= ? " ;
        Cursor cu = db.rawQuery(selectQuery,new String[]{String.valueOf(gid), String.valueOf(useruid)});
        int count=0;
        if(cu.getCount()>0){
            cu.moveToFirst();
            count=cu.getInt(0);
        }
        cu.close();

        // The userId/tabletag lookup runs only when both are usable; with uid 0 or an empty tag,
        // only the useruid match counts.
        if(count==0 && uid != 0 && tableTag != null && !tableTag.isEmpty()) {
            SQLiteDatabase db1 = this.getReadableDatabase();
            String selectQuery1 = "select count(*) from group_member where gid=? and userId= "+uid+" and tabletag=?";
            Cursor cu1 = db1.rawQuery(selectQuery1,new String[]{String.valueOf(gid), String.valueOf(tableTag)});
            if(cu1.getCount()>0){
                cu1.moveToFirst();
                count=cu1.getInt(0);
            }
            cu1.close();
        }

        if(count==0) {
            insertGroup_Member_data(gid, uid, "EtherGrpMember", tableTag, useruid);
        }else{
            // Without a usable uid and tag, the member counts as invited unless isGroupMember
            // finds it with 'EtherGrpInvitee'.
            if(uid == 0 || tableTag == null || tableTag.isEmpty()){
                is_invited = ! isGroupMember(gid, useruid, "EtherGrpInvitee");
                updateGroup_Member_dataHandle(gid, useruid);
            }
            else {
                is_invited = getIsInvite(gid, uid, tableTag);
                updateGroup_Member_dataHandle(gid, useruid, uid, tableTag);
            }
        }
        return is_invited;
    }
}
