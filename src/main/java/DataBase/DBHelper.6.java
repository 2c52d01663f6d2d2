package DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import utils.ApplicationLoader;

/**
 * Read and write helpers for the app's local SQLite tables. Methods that return a Cursor hand it
 * to the caller, who must close it. Methods that return an int read the first matching row
 * themselves and close their cursor.
 */
public class DBHelper extends SQLiteOpenHelper {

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
			datatime = cursor.getInt(0);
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
}
