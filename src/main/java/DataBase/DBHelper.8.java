package DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import utils.ApplicationLoader;

public class DBHelper extends SQLiteOpenHelper {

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
    public void removeWorkspaceChatModeAndType(String l, String u) {
        SQLiteDatabase sq = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("chatmode", "");
        cv.put("chatmodetype", "");
        sq.update("workspacemsgtable", cv, "chatmode=? AND chatmodetype=?", new String[]{l, u});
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
    public int takeIsBlock(String t, String l) {
        SQLiteDatabase sq = this.getReadableDatabase();
        Cursor cursor = sq.rawQuery("select block from workspacemsgtable where type = ? and typeid = ?",
                new String[]{String.valueOf(t), String.valueOf(l)});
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
    public int takeIsBlockUser(String l) {
        SQLiteDatabase sq = this.getReadableDatabase();
        Cursor cursor = sq.rawQuery("select usi_block from userServerInfo where usi_uid = ?",
                new String[]{String.valueOf(l)});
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
    public int takeIsHide(String l) {
        SQLiteDatabase sq = this.getReadableDatabase();
        Cursor cursor = sq.rawQuery("select hidden from workspacemsgtable where typeid = ?",
                new String[]{String.valueOf(l)});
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
    public int takeIsMute(String t, String l) {
        SQLiteDatabase sq = this.getReadableDatabase();
        Cursor cursor = sq.rawQuery("select mute from workspacemsgtable where type = ? and typeid = ?",
                new String[]{String.valueOf(t), String.valueOf(l)});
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
    public String takeLocalUUid(String t, String l) {
        SQLiteDatabase sq = this.getReadableDatabase();
        Cursor cursor = sq.rawQuery("select msgUUID from workspacemsgtable where type = ? and typeid = ?",
                new String[]{String.valueOf(t), String.valueOf(l)});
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

}
