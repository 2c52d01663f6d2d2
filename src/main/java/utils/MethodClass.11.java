package utils;

import DataBase.DBHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.R;

import extra.ChatDetails;
import extra.WorkspaceMsg;
import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

public class MethodClass {

	/**
	 * Sends a sticker. It records it locally for a group or a one-to-one chat, then queues a JSON
	 * payload for delivery. The id is hashed with md5 into the upload file key.
	 */
	public static void sendStickerChat(String id,
			SharedPreferences sharedPreferences, String repliedMsg,
			String repliedMsgUUID, String replyMsgUid, String sharedKey,
			Context context, String getUidReply, boolean group,
			boolean isChatPage) {
		DBHelper db = DBHelper.getInstance(context);

		// CREATE LOCAL UNIQUE UUID
		String localUUID = UUID.randomUUID().toString();

		String shareKey = getUidReply;
		int memberCount;

		int fileId;

		// The lock makes the read, increment and write of "fileTableId" one step, so two sends
		// running at once cannot get the same file id. A missing key reads as 0, so the first id
		// is 1; a stored 41 yields 42.
		synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
			fileId = sharedPreferences.getInt("fileTableId", 0) + 1; // File
																		// Table
																		// ID
			ApplicationLoader.editSharedInt("fileTableId", fileId);
			
		}

		// MD5 key of the sticker
		String mdKey = CompressedCode.md5(id);

		// Adding time in UTC formate
		DateTime dateTime = new DateTime();
		// One timestamp is shared by all rows and the queue entry of this send.
		long utcTime = dateTime.getMillis();

		JSONObject json = null;

		ArrayList<String> chnls = new ArrayList<>();
		// Built from an empty list, so "channels" is always sent as an empty array.
		JSONArray channels = new JSONArray(chnls);
		

				// Creat json object
				JSONObject metadata = new JSONObject();
				try {
					metadata.put("id", sharedKey);
					metadata.put("localUUID", localUUID);
					// Reply fields are added only when repliedMsg is non-empty, so a plain sticker
					// carries only id and localUUID.
					if (repliedMsg != null && !repliedMsg.isEmpty()) {
						metadata.put("repliedMsg", repliedMsg);
						metadata.put("repliedMsgUUID", repliedMsgUUID);
						metadata.put("repliedMsgUid", replyMsgUid);
					}

				} catch (JSONException e) {
					ApplicationLoader.trackException(e);
				}

				ChatDetails chatDetails;

				if (group) {

					// insert on upload file table
					db.insertUploadFile(fileId, mdKey,
							id, "",
							String.valueOf(sharedKey), "", "png", "",
							"", "EtherGrp",
							Constant.getTempId(), "sticker", 0, "",
							"", "", "");

					db.updateWorkspaceMsgTable(
							Constant.getTempId(),
							"EtherGrp",
							context.getString(R.string.sentSticker),
							"0",
							utcTime,
							21,
							0,
							"sentMsg",
							0, 0, "", localUUID);

					// The in-memory workspace entry is reached through msgKeyMap, keyed by the
					// chat type prefix plus the temp id. It is updated to match the row just
					// written, so the list shows the new summary without a reload.
					if (Constant.msgKeyMap
							.containsKey("EtherGrp"
									+ Constant.getTempId())) {
						Integer msgIndex = Constant.msgKeyMap
								.get("EtherGrp".trim()
										+ Constant.getTempId().trim());
						WorkspaceMsg wsMsg = Constant.workspaceMsgMap
								.get(msgIndex);
						wsMsg.setMessage(context.getString(R.string.sentSticker));
						wsMsg.setDateTime(utcTime);
						// The message type 21 must match the value passed to
						// updateWorkspaceMsgTable above.
						wsMsg.setMessageType(21);
						wsMsg.setMessageRead(0);
						wsMsg.setAck("0");
						wsMsg.setMsgCast("sentMsg");
						wsMsg.setMsgCount(0);
						wsMsg.setMsgStatus(0);
						wsMsg.setSenderName("");
						wsMsg.setMsgUUID(localUUID);
					}

					// A non-empty getUidReply sends the sticker to one member only, so the count
					// is 2 and shareKey stays that uid. Otherwise the count comes from
					// ChatScreenActivity.countMember, which must parse as an integer, and shareKey
					// becomes all member uids.
					if (getUidReply != null && !getUidReply.isEmpty()) {
						memberCount = 2;
					} else {
						memberCount = Integer
								.parseInt(ChatScreenActivity.countMember);
						shareKey = Constant.stringsOfUids.toString().trim();
					}

					db.insertGrpAckTable(Constant.getTempId(), 0, "",
							localUUID, "", /* recnames */shareKey, "", /* offrecnames */
							shareKey, "");

					db.insertgroupmsgtable_data(localUUID,
							0, context
									.getString(R.string.sentSticker),
							"sentMsg", "stickerMsg",
							Constant.getTempId(),
							sharedPreferences.getString(
									"uid", ""), utcTime,
							0, 0, fileId, "", "", "", "", "", "", "", "", "",
							"", 0, 0, memberCount, ChatScreenActivity.uidReply,
							"", "", repliedMsg, repliedMsgUUID, replyMsgUid,
							localUUID, "");

					// update chatscreenactivity map
					chatDetails = ChatScreenActivity
							.updateChatMap(localUUID,
									context.getString(R.string.sentSticker), utcTime,
									sharedPreferences.getString(
											"uid", ""), "",
									"", null, 0, 0, 0, "stickerMsg", 0,
									"sentMsg", "", "", "", "", "", "", fileId,
									mdKey, id,
									"", String.valueOf(sharedKey),
									"", "png",
									"", "", null, "", 0, "", "", "",
									0, memberCount,
									ChatScreenActivity.uidReply,
									"", repliedMsg, replyMsgUid, repliedMsgUUID,
									localUUID);

					// Group payloads name the chat with "gid", and "targetedTo" only when replying
					// to one member. The one-to-one payload below uses "uid".
					json = new JSONObject();

					try {
						json.put("type", "sticker");
						json.put("gid", Constant.getTempId());
						if ((getUidReply != null) && (!getUidReply.isEmpty()))
							json.put("targetedTo", getUidReply);
						json.put("localId", localUUID);
						json.put("reqAck", false);
						json.put("channels", channels);
						json.put("msg", metadata);

					} catch (JSONException e) {
						ApplicationLoader.trackException(e);
						Log.i("send location exception", e.getMessage());
					}

					// If building the JSON failed, the partly filled object is still queued.
					try {
						db.insertgroupmsgQueuetable_data(localUUID, 0,
										json.toString(), "sentMsg",
										"stickerMsg",
										Constant.getTempId(),
										sharedPreferences.getString(
												"uid", ""),
										utcTime, 0, 0, 0, "", "", "", "", "",
										"", utcTime, "", "", "", "",
										"EtherGrp",
										0);

						// A missing "queueValue" reads as 0, so the resend task starts only when
						// the stored value is at least 1.
						if (sharedPreferences.getInt("queueValue", 0) >= 1) {
							EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
						}
					} catch (Exception e) {
						ApplicationLoader.trackException(e);
						Log.i("send Sticker exception", e.getMessage());
					}

				} else // one-to-one
				{

					db.insertUploadFile(fileId,
							mdKey, id,
							"", sharedKey, "", "png", "", "",
							"EtherPrivate",
							Constant.getTempId(), "sticker", 0, "",
							"", "", "");

					db.updateWorkspaceMsgTable(Constant.getTempId(),
							"EtherPrivate", context
									.getString(R.string.sentSticker), "0", utcTime,
							21,
							0, "sentMsg", 0, 0, "", localUUID);

					if (Constant.msgKeyMap
							.containsKey("EtherPrivate"
									+ Constant.getTempId())) {
						Integer msgIndex = Constant.msgKeyMap
								.get("EtherPrivate".trim()
										+ Constant.getTempId().trim());
						WorkspaceMsg wsMsg = Constant.workspaceMsgMap
								.get(msgIndex);
						wsMsg.setMessage(context.getString(R.string.sentSticker));
						wsMsg.setDateTime(utcTime);
						wsMsg.setMessageType(21);
						wsMsg.setMessageRead(0);
						wsMsg.setAck("0");
						wsMsg.setMsgCast("sentMsg");
						wsMsg.setMsgCount(0);
						wsMsg.setMsgStatus(0);
						wsMsg.setSenderName("");
						wsMsg.setMsgUUID(localUUID);
					}

					db.insertprivatemsgtable_data(localUUID, 0, context
							.getString(R.string.sentSticker), "sentMsg",
							"stickerMsg", Constant.getTempId(),
							sharedPreferences
									.getString(
											"uid",
											""), 0, /* group_memeber_queue_status */
							"", utcTime, fileId, "", "", "", "", "", "", "",
							"", "", "", 0, "", "", repliedMsg, repliedMsgUUID,
							localUUID, replyMsgUid, "");

					// update chatscreenactivity map
					chatDetails = ChatScreenActivity
							.updateChatMap(
									localUUID,
									context.getString(R.string.sentSticker),
									utcTime,
									sharedPreferences.getString(
											"uid", ""), "",
									"", null, 0, 0, 0, "stickerMsg",
									0, "sentMsg", "", "", "", "", "", "",
									fileId, mdKey, id, "", sharedKey, "", "png",
									"", "", null, "", 0, "", "", "", 0, 0, "",
									"", repliedMsg, replyMsgUid, repliedMsgUUID,
									localUUID);

					json = new JSONObject();

					try {
						json.put("type", "sticker");
						json.put("uid", Constant.getTempId());
						json.put("localId", localUUID);
						json.put("msg", metadata);
						json.put("reqAck", false);
						json.put("channels", channels);

					} catch (JSONException e) {
						ApplicationLoader.trackException(e);
						Log.i("exception48", e.getMessage());
					}

					try {
						db.insertgroupmsgQueuetable_data(
										localUUID,
										0,
										json.toString(),
										"sentMsg",
										"stickerMsg",
										Constant.getTempId(), // uid
										sharedPreferences.getString(
												"uid", ""),
										utcTime, 0, 0, 0, "", "", "", "", "",
										"", utcTime, "", "", "", "",
										"EtherPrivate",
										0);

						if (sharedPreferences.getInt("queueValue", 0) >= 1) {
							EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
						}
					} catch (Exception e) {
						ApplicationLoader.trackException(e);
						Log.i("exception49", e.getMessage());
					}
				}
		

		// chatDetails is assigned in both branches. The new bubble is appended and the list
		// scrolled to its end; with no adapter, the chat is rebuilt from Constant.mapChat.
		if (isChatPage) {

			if (ChatScreenActivity.chatInstance != null) {
				ChatScreenActivity.chatInstance.clearReplyVariable();
			}

			if (ChatScreenActivity.chatInstance.adapter != null) {
				ChatScreenActivity.chatInstance.adapter.tempList
						.add(chatDetails);
				ChatScreenActivity.chatInstance.adapter.notifyDataSetChanged();
				ChatScreenActivity.list.getWrappedList().setSelection(
						ChatScreenActivity.chatInstance.adapter.tempList.size());
			} else {
				// ======RELOAD CHAT DATA OR UPDATE MAP======
				ChatScreenActivity.chatInstance
						.calllistdatashow_method(
								ChatScreenActivity.chatInstance,
								Constant.mapChat);
			}
			}

	}
	
	/**
	 * Sends a video in one of two ways. When the expiry lies in the future, the existing upload is
	 * shared again through sendShareWithKey. Otherwise, and only when send is 1, local rows are
	 * written and a fresh upload is started. Any other send value with an expired link does
	 * nothing.
	 */
	public static void sendVideo(int storedFileId,String mdKey,String slot,String file_key,String cloudFileId,String thumbnail,String expiresInInString,int send,String uid,DBHelper db,
			String getTempId, boolean isGroup, SharedPreferences sharedPreferences, Context context) {
		// adding time in UTC formate
		DateTime dateTime = new DateTime();
		long utcTime = dateTime.getMillis();
		String localUUID = UUID.randomUUID().toString();
		
	Boolean expired = false;

		// the stored link can be reused only while its expiry time lies ahead
		if ((expiresInInString != null) && (!expiresInInString.isEmpty())
				&& (Long.parseLong(expiresInInString) > System
						.currentTimeMillis()))
		{
			expired = true;
			
		}else
		{
			// With no usable expiry passed in, the one stored on the upload row for cloudFileId is
			// used. It replaces expiresInInString, so sendShareWithKey receives the stored value.
			// A stored expiry must be a plain millisecond count, or Long.parseLong throws.
			Cursor cursors = db.getUploadByMdCode(cloudFileId);
			if (cursors.getCount() > 0) {
			cursors.moveToFirst();
			expiresInInString = cursors.getString(cursors
					.getColumnIndex("expires_in"));
				if ((expiresInInString != null) && (!expiresInInString.isEmpty())
						&& (Long.parseLong(expiresInInString) > System
								.currentTimeMillis()))
				{
					expired = true;
				}
			}
			// The cursor is closed whether or not a row was found.
			cursors.close();
		
					}

			if (expired) {
				
				//InsertDatabase call
				if (isGroup) {
					
					// The member count is turned into a string and parsed back; it is stored as
					// the group message's member count.
					String getMemberCount = "" + db.getMembersCountByGIDandSTATUS(getTempId, 
							"EtherGrpMember");
					int actualCount = Integer.parseInt(getMemberCount);
					StringBuilder uidsOfAllMembers =db.getUidOfAllMember(getTempId, "EtherGrpMember", sharedPreferences);
					
					db.updateWorkspaceMsgTable(
							getTempId,
							"EtherGrp",	context.getString(R.string.sentVideo), "0",
							utcTime,
							17,
							0,
							"sentMsg",
							0, 0, "", localUUID);
					
					if (Constant.msgKeyMap.containsKey("EtherGrp"
							+ getTempId)) {
						Integer msgIndex = Constant.msgKeyMap
								.get("EtherGrp".trim()
										+ getTempId.trim());
						WorkspaceMsg wsMsg = Constant.workspaceMsgMap
								.get(msgIndex);
						wsMsg.setMessage(context.getString(R.string.sentVideo));
						wsMsg.setDateTime(utcTime);
						// 17 marks a video here and must match the type given to
						// updateWorkspaceMsgTable.
						wsMsg.setMessageType(17);
						wsMsg.setMessageRead(0);
						wsMsg.setAck("0");
						wsMsg.setDeleteChat(0);
						wsMsg.setMsgCast("sentMsg");
						wsMsg.setMsgCount(0);
						wsMsg.setMsgStatus(0);
						wsMsg.setSenderName("");
						wsMsg.setMsgUUID(localUUID);
					}
					
					// Both recipient lists hold the uids of every member; only the first is
					// trimmed.
					db.insertGrpAckTable(getTempId, 0, "",
							localUUID, "", /* recnames */uidsOfAllMembers.toString().trim(), "",/* offrecnames */
							uidsOfAllMembers.toString(), "");
					
					db.insertgroupmsgtable_data(localUUID, 0, context.getString(
							R.string.sentVideo), "sentMsg", "videoMsg",
							getTempId, sharedPreferences.getString(
									"uid", ""), utcTime,
							0, 0, storedFileId, "", "", "", "",
							"", "", "", "", "", "", 0, 0,
							actualCount, "", "", "",
							"", "", "", localUUID, "");
					
					// Only a non-empty thumbnail is blurred and re-encoded before sharing; null or
					// empty is passed on as is.
					if(thumbnail != null && !thumbnail.isEmpty())
						thumbnail =  CompressedCode.bitmapToString(CompressedCode
								.getBlur(context,
				                		CompressedCode.StringToBitMap(thumbnail)),
                		           80);
					
					ApplicationLoader.sendShareWithKey(context, mdKey, "video",
							"EtherGrp", getTempId,
							localUUID, slot, file_key, cloudFileId, thumbnail,
							expiresInInString, "","","","","","");
					
				}else
				{
					db.updateWorkspaceMsgTable(getTempId,
							"EtherPrivate", context
									.getString(R.string.sentVideo), "0", utcTime,
							17,
							0, "sentMsg", 0, 0, "", localUUID);
					
					if (Constant.msgKeyMap
							.containsKey("EtherPrivate"
									+ getTempId)) {
						Integer msgIndex = Constant.msgKeyMap
								.get("EtherPrivate".trim()
										+ getTempId.trim());
						WorkspaceMsg wsMsg = Constant.workspaceMsgMap
								.get(msgIndex);
						wsMsg.setMessage(context.getString(R.string.sentVideo));
						wsMsg.setDateTime(utcTime);
						wsMsg.setMessageType(17);
						wsMsg.setMessageRead(0);
						wsMsg.setAck("0");
						wsMsg.setDeleteChat(0);
						wsMsg.setMsgCast("sentMsg");
						wsMsg.setMsgCount(0);
						wsMsg.setMsgStatus(0);
						wsMsg.setSenderName("");
						wsMsg.setMsgUUID(localUUID);
					}
					
					db.insertprivatemsgtable_data(localUUID, 0, context
							.getString(R.string.sentVideo), "sentMsg",
							"videoMsg", getTempId, sharedPreferences
									.getString(
											"uid",
											""), 0, /* group_memeber_queue_status */
							"", utcTime, storedFileId, "", "", "", "", "", "", "", "",
							"", "", 0, "", "", "", "",
					localUUID, "", "");
					
					if(thumbnail != null && !thumbnail.isEmpty())
						thumbnail =  CompressedCode.bitmapToString(CompressedCode
								.getBlur(context,
				                		CompressedCode.StringToBitMap(thumbnail)),
                		           80);
					
					ApplicationLoader.sendShareWithKey(context, mdKey, "video",
							"EtherPrivate", getTempId,
							localUUID, slot, file_key, cloudFileId, thumbnail,
							expiresInInString, "", "","", "","", "");

					
				}
				
			}else {
				
				// The upload path runs only when send is 1.
				if(send == 1){

				if (isGroup) {
					
					String getMemberCount = "" + db.getMembersCountByGIDandSTATUS(getTempId, 
							"EtherGrpMember");
					int actualCount = Integer.parseInt(getMemberCount);
					StringBuilder uidsOfAllMembers = db.getUidOfAllMember(getTempId,"EtherGrpMember", sharedPreferences);
					db.updateWorkspaceMsgTable(
							getTempId,
							"EtherGrp",	context
									.getString(R.string.sentVideo),
							"0",
							utcTime,
							17,
							0,
							"sentMsg",
							0, 0, "", localUUID);
					
					if (Constant.msgKeyMap.containsKey("EtherGrp"
							+ getTempId)) {
						Integer msgIndex = Constant.msgKeyMap
								.get("EtherGrp".trim()
										+ getTempId.trim());
						WorkspaceMsg wsMsg = Constant.workspaceMsgMap
								.get(msgIndex);
						wsMsg.setMessage(context.getString(R.string.sentVideo));
						wsMsg.setDateTime(utcTime);
						wsMsg.setMessageType(17);
						wsMsg.setMessageRead(0);
						wsMsg.setAck("0");
						wsMsg.setDeleteChat(0);
						wsMsg.setMsgCast("sentMsg");
						wsMsg.setMsgCount(0);
						wsMsg.setMsgStatus(0);
						wsMsg.setSenderName("");
						wsMsg.setMsgUUID(localUUID);
					}
					
					db.insertGrpAckTable(getTempId, 0, "",
							localUUID, "", /* recnames */uidsOfAllMembers.toString().trim(), "",/* offrecnames */
							uidsOfAllMembers.toString(), "");
					
					db.insertgroupmsgtable_data(localUUID, 0, context.getString(
							R.string.sentVideo), "sentMsg", "videoMsg",
							getTempId, sharedPreferences.getString(
									"uid", ""), utcTime,
							0, 0, storedFileId, "", "","", "",
							"", "", "", "", "", "", 0, 0,
							actualCount, "", "", "",
							"", "", "", localUUID, "");
					
				}else
				{
					db.updateWorkspaceMsgTable(getTempId,
							"EtherPrivate", context
							.getString(R.string.sentVideo), "0", utcTime,
							17,
							0, "sentMsg", 0, 0, "", localUUID);
					
					if (Constant.msgKeyMap
							.containsKey("EtherPrivate"
									+ getTempId)) {
						Integer msgIndex = Constant.msgKeyMap
								.get("EtherPrivate".trim()
										+ getTempId.trim());
						WorkspaceMsg wsMsg = Constant.workspaceMsgMap
								.get(msgIndex);
						wsMsg.setMessage(context.getString(R.string.sentVideo));
						wsMsg.setDateTime(utcTime);
						wsMsg.setMessageType(17);
						wsMsg.setMessageRead(0);
						wsMsg.setAck("0");
						wsMsg.setDeleteChat(0);
						wsMsg.setMsgCast("sentMsg");
						wsMsg.setMsgCount(0);
						wsMsg.setMsgStatus(0);
						wsMsg.setSenderName("");
						wsMsg.setMsgUUID(localUUID);
					}
					db.insertprivatemsgtable_data(localUUID, 0, context
							.getString(R.string.sentVideo), "sentMsg",
							"videoMsg", getTempId, sharedPreferences
									.getString(
											"uid",
											""), 0, /* group_memeber_queue_status */
							"", utcTime, storedFileId, "", "","", "", "", "", "", "",
							"", "", 0, "", "", "",
							"", localUUID, "", "");
				}

				// The upload is started after its rows exist and uses the same localUUID, so
				// progress can be matched to them.
				ChatScreenActivity.startUploadForwardCase(
						context, localUUID,
						"video", uid, getTempId, "",
						isGroup, "", "", "");	
			}
			}
		
	}

}
