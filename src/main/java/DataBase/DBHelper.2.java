package DataBase;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import utils.ApplicationLoader;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Opens the database as soon as the helper is built, so any create or upgrade step runs then.
	 * Only deleteJoinRequestForUid uses this handle; every other method fetches its own local one,
	 * which hides this field.
	 */
	private final SQLiteDatabase db = getWritableDatabase();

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


}
