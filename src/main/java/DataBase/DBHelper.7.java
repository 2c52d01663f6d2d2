package DataBase;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import utils.ApplicationLoader;

/**
 * Single helper that owns the app's SQLite schema and the row-level reads and writes on it.
 * Methods get the database from the helper and never close it; only their cursors are closed.
 */
public class DBHelper extends SQLiteOpenHelper {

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
		

    	// The counter is bumped before the insert, whatever its outcome. insert returns -1 instead
    	// of throwing on a failed write, so a duplicate queueuuid_local still increments it. The
    	// counter value itself is not written into the row.
    	SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Activity.MODE_PRIVATE);
        int value = preferences.getInt("queueValue", 0) + 1;	        
        ApplicationLoader.editSharedInt("queueValue", value);   
    	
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

}
