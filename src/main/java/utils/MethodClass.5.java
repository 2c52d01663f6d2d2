package utils;

import DataBase.DBHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import com.ralvatia.onemessenger.R;

import contact.ContactsLoaderDB;
import contact.Photo;
import contact.UidDataClass;
import contact.UserDetails;

import enums.ContactColor;
import extra.GroupInfo;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;
import java.util.Random;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that sync server group data into the local database and the shared in-memory
 * caches.
 */
public class MethodClass {

    /*
    * HANDLE
    * */
    public static boolean getGroupMembersForServiceHandle(Context context, String gid, String url, String operationUUID) {
        try {
            // This preference file supplies the current user's "uid" and the "autoConfirm" flag
            // used below.
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
            JSONObject jsonObject = makeHttpRequest(url, preferences);
            DBHelper dbHelper = DBHelper.getInstance(context);
            if (jsonObject != null) {
                JSONObject groupInfo = jsonObject.optJSONObject("groupInfo");
                String grpName = null;
                String grpImg = null;
                String grpDesc = null;

                boolean grpStore = false;
                // One timestamp is used for both the database row and the cached WorkspaceMsg so
                // the two agree.
                DateTime dateTime = new DateTime();
                long millis = dateTime.getMillis();
                GroupInfo grpDetails = null;
                if (!groupInfo.isNull("group")) {
                    grpName = groupInfo.optString("group");
                    dbHelper.insertPhotoDownLoad(gid, 1);
                    dbHelper.updateHandleName(gid, grpName);

                    int messageType = 0;
                    String message = dbHelper.getGroupMsg(gid, 1);
                    // With no stored group message the row shows a welcome text (type 4).
                    // Otherwise the stored message is kept (type 7).
                    if (message == null || message.isEmpty()) {
                        messageType = 4;
                        message = context.getString(R.string.welecomeTo) + " " + grpName;
                    } else
                        messageType = 7;

                    dbHelper.updateWorkspaceAsTypeAndUidMain(
                            0,
                            1,
                            "EtherGrp",
                            gid,
                            message,
                            millis,
                            messageType,
                            0,
                            "",
                            "");

                    dbHelper.updateHandleIsDeletedActiveByGid(gid, 0, 1);

                    // Cache keys are "EtherGrp" plus the trimmed gid. The cached entry is changed
                    // field by field to match the database row written above.
                    if (Constant.msgKeyMap.containsKey("EtherGrp" + gid.trim())) {
                        Integer integer = Constant.msgKeyMap.get("EtherGrp".trim() + gid.trim());
                        if (Constant.workspaceMsgMap.containsKey(integer)) {
                            WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                            workspaceMsg.setName(grpName);
                            workspaceMsg.setIsActive(1);
                            workspaceMsg.setIsDecline(0);
                            workspaceMsg.setMessageType(messageType);
                            workspaceMsg.setDeleteChat(0);
                            workspaceMsg.setDateTime(millis);
                            workspaceMsg.setMsgStatus(0);
                            workspaceMsg.setSenderName("");
                            workspaceMsg.setMsgCast("");
                            workspaceMsg.setMessage(message);
                        }
                    }


                    // An entry is created in the group cache when missing so the image,
                    // description and member-count steps below find it.
                    if (GroupMessageLoader.groupMsgMap.containsKey(gid))
                        grpDetails = GroupMessageLoader.groupMsgMap.get(gid);
                    else {
                        grpDetails = new GroupInfo();
                        grpDetails.setGrpName(grpName);
                        grpDetails.setGrpId(gid);
                        GroupMessageLoader.groupMsgMap.put(gid, grpDetails);
                    }
                    grpDetails.setGrpName(grpName);
                    grpDetails.setIsActive(1);
                    grpDetails.setIsDeleted(0);
                    grpDetails.setIsHandle(true);
                }

                if (!groupInfo.isNull("img")) {
                    grpImg = groupInfo.optString("img");
                    dbHelper.updateHandleLowImage(gid, grpImg);
                    if (GroupMessageLoader.groupMsgMap.containsKey(gid))
                        grpDetails = GroupMessageLoader.groupMsgMap.get(gid);
                    else {
                        grpDetails = new GroupInfo();
                        grpDetails.setGrpId(gid);
                        GroupMessageLoader.groupMsgMap.put(gid, grpDetails);
                    }
                    // An "img" key that is present but empty is handled like a missing image.
                    if (grpImg != null && !grpImg.isEmpty()) {
                        grpDetails.setUsersAvatarLowRes(grpImg);
                        grpDetails.setImgFlag(false);
                    } else {
                        // The cached image file is deleted and a random colour is used in place of
                        // an avatar.
                        Bitmap bitmap = CompressedCode.getImageFromFloder(gid);
                        if (gid != null && bitmap != null)
                            CompressedCode.deleteFile(context, gid);

                        if (bitmap != null)
                            bitmap.recycle();
                        // nextInt(7) + 1 gives 1 to 7, so ContactColor needs at least 8 constants,
                        // and index 0 is never picked. For example, a draw of 6 selects
                        // values()[7].
                        int color = new Random().nextInt(7) + 1;
                        grpDetails.setColorCode(ContactColor.values()[color].toString());
                        grpDetails.setImgFlag(true);
                    }
                } else {
                    Bitmap bitmap = CompressedCode.getImageFromFloder(gid);
                    if (gid != null && bitmap != null)
                        CompressedCode.deleteFile(context, gid);

                    if (bitmap != null)
                        bitmap.recycle();
                    int color = new Random().nextInt(7) + 1;
                    grpDetails.setUsersAvatarLowRes("");
                    grpDetails.setColorCode(ContactColor.values()[color].toString());
                    grpDetails.setImgFlag(true);
                    grpDetails.setColorCode(ContactColor.values()[color].toString());
                }
                if (!groupInfo.isNull("desc")) {
                    grpDesc = groupInfo.optString("desc");
                    dbHelper.updateHandleDescription(gid, grpDesc);
                    if (GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                        grpDetails = GroupMessageLoader.groupMsgMap.get(gid);
                        grpDetails.setDesc(grpDesc);
                    } else {
                        grpDetails = new GroupInfo();
                        grpDetails.setDesc(grpDesc);
                        grpDetails.setGrpId(gid);
                        GroupMessageLoader.groupMsgMap.put(gid, grpDetails);
                    }
                }

                if (!jsonObject.isNull("isStore")) {
                    grpStore = jsonObject.getBoolean("isStore");
                }
                // An absent "isStore" is stored as 0.
                dbHelper.updateHandleIsStore(gid, grpStore ? 1 : 0);
                JSONArray members = jsonObject.getJSONArray("members");
                // The count includes every entry in "members", the current user as well.
                dbHelper.updateHandleMemberCount(gid, members.length());

                if (GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                    grpDetails = GroupMessageLoader.groupMsgMap.get(gid);
                    grpDetails.setMemberCount(members.length());
                    grpDetails.setIsStore(grpStore ? 1 : 0);
                }

                // The current user is written as a member with id 1 in "phoneTable" before the
                // member loop runs.
                dbHelper.upsertGroupMemberDataForHandle(gid, 1, "phoneTable", preferences.getString("uid", ""));
                // The admin table for this group is cleared first and rebuilt only from members
                // flagged "isAdmin".
                dbHelper.deleteGroupAdminTableGid(gid);
                for (int i = 0; i < members.length(); i++) {
                    JSONObject object = members.getJSONObject(i);
                    String uid = object.optString("uid");
                    String firstName = object.optString("firstName");
                    String lastName = object.optString("lastName");
                    String avatar = object.optString("avatar");
                    String status = object.optString("status");
                    if (!object.isNull("isAdmin")) {
                        if (object.getBoolean("isAdmin") == true) {
                            dbHelper.upsertGroupAdminData(gid, uid + "");
                            grpDetails.adminUIds.add(uid);
                        }
                    }
                    // When autoConfirm is off, the current user's own entry only refreshes the
                    // membership row, and no name or photo data is stored for it.
                    if (preferences.getString("uid", "").compareTo(uid) == 0 && !preferences.getBoolean("autoConfirm", false)) {
                        dbHelper.upsertGroupMemberDataForHandle(gid, 1, "phoneTable", uid);
                        continue;
                    }

                    // The server name is stored only when a first name is present. An empty first
                    // name leaves any earlier server name in place.
                    if (!TextUtils.isEmpty(firstName))
                        dbHelper.insertUserServerInfo(uid, firstName, lastName, status);
                    if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                        UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                        uidDataClass.setFirstName(firstName);
                        uidDataClass.setLastName(lastName);
                        uidDataClass.setStatus(status);
                    } else {
                        UidDataClass uidDataClass = new UidDataClass();
                        uidDataClass.setFirstName(firstName);
                        uidDataClass.setLastName(lastName);
                        uidDataClass.setStatus(status);
                        ContactsLoaderDB.uidMap.put(uid, uidDataClass);
                    }


                    if (ContactsLoaderDB.uidMap != null && !ContactsLoaderDB.uidMap.isEmpty()) {
                        String table = "";
                        UidDataClass dataClass = null;
                        int id = 0;

                        if (ContactsLoaderDB.uidMap.containsKey(uid))
                            dataClass = ContactsLoaderDB.uidMap.get(uid);
                        else {
                            dataClass = new UidDataClass();
                            ContactsLoaderDB.uidMap.put(uid, dataClass);
                        }

                        dataClass.setFirstName(firstName);
                        dataClass.setLastName(lastName);

                        if (!TextUtils.isEmpty(firstName))
                            dbHelper.insertUserServerInfo(uid, firstName, lastName, status);
                        // The phone link wins over the email link. With neither link, id stays 0
                        // and table stays "", and the membership row is written with those values.
                        if (dataClass.getPhoneId() != 0) {
                            id = dataClass.getPhoneId();
                            table = "phoneTable";
                            dbHelper.updateFirstAndLastByPhoneId(id, firstName, lastName);
                        } else if (dataClass.getEmailId() != 0) {
                            id = dataClass.getEmailId();
                            table = "emailTable";
                            dbHelper.updateFirstAndLastNameByEmailId(id, firstName, lastName);
                        }
                        // This runs for every member, whether or not an avatar came with the data.
                        dbHelper.insertPhotoDownLoad(uid, 0);
                        if (avatar != null && !avatar.isEmpty()) {
                            // The cursor only tells an update from an insert, so it is closed
                            // before the write.
                            Cursor cursor = dbHelper.getPhotoDetailsByPhotoId(uid);
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                cursor.close();
                                dbHelper.updateUserPhoto(uid, avatar);
                            } else {
                                cursor.close();
                                dbHelper.insertPhotoDetails(uid, avatar, "");

                            }
                            if (ContactsLoaderDB.imageMap.containsKey(uid)) {
                                Photo photo = ContactsLoaderDB.imageMap.get(uid);
                                photo.setAvatar(avatar);
                                photo.setImgFlag(false);
                            } else {
                                Photo photo = new Photo();
                                photo.setAvatar(avatar);
                                // A new Photo gets a local id only when the member is linked to a
                                // phone row. Email-linked and unlinked members keep just the
                                // server uid.
                                if (id != 0)
                                    if (table.compareTo("phoneTable") == 0) {
                                        photo.setId(String.valueOf(id));
                                    }
                                photo.setServerUid(uid);
                                ContactsLoaderDB.imageMap.put(uid, photo);
                            }
                        }
                        dbHelper.upsertGroupMemberDataForHandle(gid, id, table, uid);
                    } else if (ContactsLoaderDB.uidMap == null || ContactsLoaderDB.uidMap.isEmpty()) {

                        UserDetails details = new UserDetails();
                        details.setFirstName(firstName);
                        details.setLastName(lastName);
                        if (!TextUtils.isEmpty(firstName))
                            dbHelper.insertUserServerInfo(uid, firstName, lastName, status);
                        if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                            UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                            uidDataClass.setLastName(lastName);
                            uidDataClass.setStatus(status);
                            uidDataClass.setFirstName(firstName);
                        } else {
                            UidDataClass uidDataClass = new UidDataClass();
                            uidDataClass.setLastName(lastName);
                            uidDataClass.setFirstName(firstName);
                            uidDataClass.setStatus(status);
                            ContactsLoaderDB.uidMap.put(uid, uidDataClass);
                        }
                        // The phone id is read by column name, and the email id by column index 0.
                        Cursor cursor = dbHelper.getPhoneIdByUid(uid);
                        int id = 0;
                        String table = "";
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            id = cursor.getInt(cursor.getColumnIndex("phone_id"));
                            table = "phoneTable";
                        }
                        cursor.close();
                        if (id == 0) {
                            cursor = dbHelper.getEmailIdByUid(uid);
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                id = cursor.getInt(0);
                                table = "emailTable";
                            }
                            cursor.close();
                        }
                        dbHelper.upsertGroupMemberDataForHandle(gid, id, table, uid);

                        if (!TextUtils.isEmpty(firstName))
                            dbHelper.insertUserServerInfo(uid, firstName, lastName, status);

                        if (table.compareTo("phoneTable") == 0) {
                            dbHelper.updateFirstAndLastByPhoneId(id, firstName, lastName);
                        } else if (table.compareTo("emailTable") == 0) {
                            dbHelper.updateFirstAndLastNameByEmailId(id, firstName, lastName);
                        }

                        dbHelper.insertPhotoDownLoad(uid, 0);
                        if (avatar != null && !avatar.isEmpty()) {
                            cursor = dbHelper.getPhotoDetailsByPhotoId(uid);
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                cursor.close();
                                dbHelper.updateUserPhoto(uid, avatar);
                            } else {
                                cursor.close();
                                dbHelper.insertPhotoDetails(uid, avatar, "");
                            }
                            if (ContactsLoaderDB.imageMap.containsKey(uid)) {
                                Photo photo = ContactsLoaderDB.imageMap.get(uid);
                                photo.setAvatar(avatar);
                                photo.setImgFlag(false);
                            } else {
                                Photo photo = new Photo();
                                photo.setAvatar(avatar);
                                if (id != 0)
                                    if (table.compareTo("phoneTable") == 0) {
                                        photo.setId(String.valueOf(id));
                                    }
                                photo.setServerUid(uid);
                                ContactsLoaderDB.imageMap.put(uid, photo);
                            }
                        }
                    }
                }

                // For a store group not yet marked private, the member list is reduced to the
                // admin plus the current user when the admin is someone else.
                if (grpStore) {
                    int grpPrivate = dbHelper.getHandleDetatilsIsPrivateByGid(gid);
                    if (grpPrivate == 0) {
                        Cursor cursor = dbHelper.getAdminForHandle(gid);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // Only the first admin row is used.
                            String grpAdmin = cursor.getString(cursor.getColumnIndex("grp_admin_uid"));
                            if (grpAdmin != null && grpAdmin.compareTo(preferences.getString("uid", "")) != 0) {
                                // All members of the group are removed before the two upserts
                                // below rebuild the list.
                                dbHelper.deleteGroupMemberGid(gid);
                                int id = 0;
                                String table = "";
                                Cursor idCursor = dbHelper.getPhoneIdByUid(grpAdmin);
                                if (idCursor.getCount() > 0) {
                                    idCursor.moveToFirst();
                                    id = idCursor.getInt(idCursor.getColumnIndex("phone_id"));
                                    table = "phoneTable";
                                }
                                idCursor.close();
                                if (id == 0) {
                                    idCursor = dbHelper.getEmailIdByUid(grpAdmin);
                                    if (idCursor.getCount() > 0) {
                                        idCursor.moveToFirst();
                                        id = idCursor.getInt(0);
                                        table = "emailTable";
                                    }
                                    idCursor.close();
                                }
                                dbHelper.upsertGroupMemberDataForHandle(gid, id, table, grpAdmin);

                                dbHelper.upsertGroupMemberDataForHandle(gid, 1, "phoneTable", preferences.getString("uid", ""));


                            }
                        }
                        cursor.close();
                        // The group is marked private even when no admin row exists or the admin
                        // is the current user, so this block runs at most once per group.
                        dbHelper.updateHandlePrivate(gid, 1);
                    }
                }
                // The pending auto-invite for this gid and operation is removed only after all of
                // the steps above finish without a JSONException.
                dbHelper.deleteAutoGrpInvite(gid.trim(), operationUUID);
            } else {
                return false;
            }
        } catch (JSONException e) {
            ApplicationLoader.trackException(e);
            Log.i("JsonException", e.getMessage());
        }
        return true;
    }

    /**
     * Resolves a display name for a server uid. The phone record is tried first, then the email
     * record. A local display name is preferred; when it is null or empty, the server first and
     * last names are trimmed and joined with one space, so " Ann " and "Lee " give "Ann Lee".
     * Returns null when neither record has a display-name row.
     */
    private static String getName(String uid, DBHelper dbHelper) {
        Cursor cursor = dbHelper.getPhoneDetailByUid(uid);
        String name = null;
        boolean isNull = false;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int phoneId = cursor.getInt(cursor.getColumnIndex("id"));
            String firstN = cursor.getString(cursor.getColumnIndex("server_firstname"));
            String lastN = cursor.getString(cursor.getColumnIndex("server_lastname"));

            Cursor nameCursor = dbHelper.getUserDisplayNameById(phoneId);
            if (nameCursor.getCount() > 0) {
                nameCursor.moveToFirst();
                name = nameCursor.getString(nameCursor.getColumnIndex("localdisplayname"));
                if (name == null || name.isEmpty())
                    name = firstN.trim() + " " + lastN.trim();
                // isNull stays false only when both the phone row and its display-name row exist.
                // Otherwise the email lookup runs.
                isNull = false;

            } else
                isNull = true;
            nameCursor.close();
        } else
            isNull = true;
        cursor.close();
        if (isNull) {
            cursor = dbHelper.getEmailDetailByUid(uid);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int phoneId = cursor.getInt(cursor.getColumnIndex("id"));
                String firstN = cursor.getString(cursor.getColumnIndex("server_firstname"));
                String lastN = cursor.getString(cursor.getColumnIndex("server_lastname"));

                // The email row's own "id" column is the key for the display-name lookup.
                Cursor nameCursor = dbHelper.getUserDisplayNameById(phoneId);
                if (nameCursor.getCount() > 0) {
                    nameCursor.moveToFirst();
                    name = nameCursor.getString(nameCursor.getColumnIndex("localdisplayname"));
                    if (name == null || name.isEmpty())
                        name = firstN.trim() + " " + lastN.trim();
                }
                nameCursor.close();
            }
            cursor.close();
        }
        return name;
    }


    /**
     * Builds a WorkspaceMsg holding exactly the given values. Every field is set from an argument
     * and none is given a default.
     */
    private static WorkspaceMsg getWorkSpaceMsg(int id,
                                                String type,
                                                String typeId,
                                                String message,
                                                String ack,
                                                long dateTime,
                                                String chatMode,
                                                String chatModeType,
                                                int isActive,
                                                int isDecline,
                                                String name,
                                                int messageType,
                                                int messageRead,
                                                String msgCast,
                                                int msgCount,
                                                int msgStatus,
                                                String senderName, String uuid) {
        WorkspaceMsg workspaceMsg = new WorkspaceMsg();
        workspaceMsg.setAck(ack);
        workspaceMsg.setDateTime(dateTime);
        workspaceMsg.setChatMode(chatMode);
        workspaceMsg.setChatModeType(chatModeType);
        workspaceMsg.setIsActive(isActive);
        workspaceMsg.setIsDecline(isDecline);
        workspaceMsg.setName(name);
        workspaceMsg.setMessage(message);
        workspaceMsg.setMessageRead(messageRead);
        workspaceMsg.setId(id);
        workspaceMsg.setType(type);
        workspaceMsg.setTypeId(typeId);
        workspaceMsg.setMessageType(messageType);
        workspaceMsg.setMsgCast(msgCast);
        workspaceMsg.setMsgCount(msgCount);
        workspaceMsg.setMsgStatus(msgStatus);
        workspaceMsg.setSenderName(senderName);
        workspaceMsg.setMsgUUID(uuid);
        return workspaceMsg;
    }
}
