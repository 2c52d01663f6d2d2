package utils;

import DataBase.DBHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

/**
 * Static helpers. The method shown copies a group's server data into the local database and into
 * the shared static caches, so that both stay in step.
 */
public class MethodClass {

    /**
     * Fetches the group through makeHttpRequest, using autoInviteType and the app preferences. It
     * then writes the group name, image, description, admins, member count and every member to
     * DBHelper and the in-memory maps. Last, it removes the auto-invite row and refreshes the home
     * screen. A JSONException stops processing at the member where it occurs; rows written before
     * it stay written.
     */
    public static void getGroupMembersForService(final boolean isNotification, final Context mContext, final String thisGid, final String autoInviteType, final String autoInviteId) {
        try {
            String uid = "";
            // Mode 0 is Context.MODE_PRIVATE. This file supplies "uid", the local user's server
            // id, and "autoConfirm", which both decide how the local user's own entry is handled
            // below.
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences(
                    "EtherMsgconfiq", 0);
            JSONObject jo = makeHttpRequest(autoInviteType, preferences);
            String gid = thisGid;


            DBHelper dbHelper = DBHelper.getInstance(mContext);
            // A null response ends the call before any write. The invite row is not deleted and
            // the home screen is not refreshed.
            if (jo == null) {
                return;
            }

            String grpName = "";
            String defaultHandleName = "";
            String img = "";
            // Each groupInfo field is guarded by isNull, so a key that is missing or JSON null
            // leaves the stored value as it is. Only keys that are present overwrite anything.
            JSONObject groupInfo = jo.optJSONObject("groupInfo");
            GroupInfo groupInformationModel = null;
            if (!groupInfo.isNull("group")) {
                grpName = groupInfo.optString("group");
                dbHelper.updateGroupName(gid, grpName);
                dbHelper.updateHandleName(gid, grpName);
                // Flag 1 queues the group's own photo. Members are queued with 0 further down.
                dbHelper.insertPhotoDownLoad(gid, 1);
                // The stored group message becomes the workspace preview text. When there is none,
                // the preview is the welecomeTo string, a space and the group name.
                defaultHandleName = dbHelper.getGroupMsg(gid, 1);
                if (defaultHandleName == null || defaultHandleName.isEmpty())
                    defaultHandleName = mContext.getString(R.string.welecomeTo) + " " + grpName;

                // The workspace row is addressed by type "EtherGrp" plus gid. Status 0 and delete
                // flag 0 match the in-memory entry updated just below.
                dbHelper.updateWorkspaceNameAsTypeAndUid("EtherGrp", gid, defaultHandleName, 0, "", "");
                // msgKeyMap is keyed by "EtherGrp" followed by the trimmed gid. The cached
                // workspace entry is updated with the same values as the database row, so an open
                // list does not keep showing the old name or message.
                if (Constant.msgKeyMap.containsKey("EtherGrp" + gid.trim())) {
                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(Constant.msgKeyMap.get("EtherGrp".trim() + gid.trim()));
                    workspaceMsg.setName(grpName);
                    workspaceMsg.setMsgStatus(0);
                    workspaceMsg.setSenderName("");
                    workspaceMsg.setMsgCast("");
                    workspaceMsg.setMessage(defaultHandleName);
                    workspaceMsg.setDeleteChat(0);

                }

                // groupMsgMap holds one GroupInfo per gid. An existing entry is updated in place;
                // otherwise a new one is created with its id and registered, so later steps can
                // find it.
                if (GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                    groupInformationModel = GroupMessageLoader.groupMsgMap.get(gid);
                    groupInformationModel.setGrpName(grpName);
                } else {
                    groupInformationModel = new GroupInfo();
                    groupInformationModel.setGrpName(grpName);
                    groupInformationModel.setGrpId(gid);
                    GroupMessageLoader.groupMsgMap.put(gid, groupInformationModel);
                }

            }
            if (!groupInfo.isNull("img")) {
                img = groupInfo.optString("img");
                dbHelper.updateGroupImgByGid(gid, img, "");

                dbHelper.updateHandleLowImage(gid, img);
                if (GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                    groupInformationModel = GroupMessageLoader.groupMsgMap.get(gid);
                    // A present but empty "img" counts as having no image. The group then gets a
                    // random placeholder colour and imgFlag true instead of an avatar.
                    if (img != null && !img.isEmpty()) {
                        groupInformationModel.setUsersAvatarLowRes(img);
                        groupInformationModel.setImgFlag(false);
                    } else {
                        Random random = new Random();
                        // nextInt(7) + 1 gives 1 to 7. For example, nextInt returning 0 picks
                        // index 1. Index 0 of ContactColor is never chosen, and the enum needs at
                        // least eight constants or the lookup throws.
                        int colorInteger = random.nextInt(7) + 1;
                        groupInformationModel.setColorCode(ContactColor.values()[colorInteger].toString());
                        groupInformationModel.setImgFlag(true);
                    }
                } else {
                    groupInformationModel = new GroupInfo();
                    groupInformationModel.setUsersAvatarLowRes(img);
                    groupInformationModel.setGrpId(gid);
                    GroupMessageLoader.groupMsgMap.put(gid, groupInformationModel);
                }
            } else {
                // A missing or null "img" key also gets a random placeholder colour, drawn from
                // the same range of 1 to 7.
                Random random = new Random();
                int colorInteger = random.nextInt(7) + 1;
                groupInformationModel.setColorCode(ContactColor.values()[colorInteger].toString());
                groupInformationModel.setImgFlag(true);
                groupInformationModel.setColorCode(ContactColor.values()[colorInteger].toString());
            }

            // The description is written to both the group row and the handle row, then to the
            // cached GroupInfo.
            if (!groupInfo.isNull("desc")) {
                String desc = groupInfo.optString("desc");
                dbHelper.updateGroupDescription(gid, desc);
                dbHelper.updateHandleDescription(gid, desc);
                if (GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                    groupInformationModel = GroupMessageLoader.groupMsgMap.get(gid);
                    groupInformationModel.setDesc(desc);

                } else {
                    groupInformationModel = new GroupInfo();
                    groupInformationModel.setDesc(desc);
                    groupInformationModel.setGrpId(gid);
                    GroupMessageLoader.groupMsgMap.put(gid, groupInformationModel);
                }
            }

            String phone, firstName, lastName, email, avatar, status;
            /*Delete admin always*/
            boolean isAdmin;
            // All admin rows for the group are cleared before the loop. Only members whose isAdmin
            // is true in this response are added back, so anyone no longer an admin on the server
            // loses the role locally.
            dbHelper.deleteGroupAdminTableGid(gid);
            boolean isHasAppid = false;
            boolean isConfirmed = false;
            JSONArray dataJsonArr = jo.getJSONArray("members");
            int count = 0;
            JSONObject member;
            // The count is the array length, so it includes the local user even though the local
            // user gets no contact processing below.
            dbHelper.updateGroupMemberCount(gid, dataJsonArr.length());
            dbHelper.updateHandleMemberCount(gid, dataJsonArr.length());
            if (GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                groupInformationModel = GroupMessageLoader.groupMsgMap.get(gid);
                groupInformationModel.setMemberCount(dataJsonArr.length());

            }
            List<UserDetails> userDetailsListForGroup = new ArrayList<>();

            // Every path through the body must reach count++. The two "skip self" branches
            // increment before their continue; without that the loop would never end.
            while (count < dataJsonArr.length()) {

                member = dataJsonArr.getJSONObject(count);
                uid = member.optString("uid");
                firstName = member.optString("firstName");
                lastName = member.optString("lastName");
                avatar = member.optString("avatar");
                phone = member.optString("phone");
                email = member.optString("email");
                status = member.optString("status");

                // optBoolean returns false for a missing or non-boolean key, so an absent flag
                // reads as unverified or without app.
                isConfirmed = member.optBoolean("emailVerified");

                isHasAppid = member.optBoolean("hasAppid");
                // The same flag is kept in two forms. The int goes to the email table and the
                // "true"/"false" string goes to the phone table and phoneUpdate.
                int hasAppIdFlag = isHasAppid ? 1 : 0;
                String hasAppId = isHasAppid ? "true" : "false";

                // getBoolean accepts a boolean or the strings "true"/"false". Any other value
                // throws JSONException, which ends the sync for this and all remaining members.
                if (!member.isNull("isAdmin")) {
                    isAdmin = member.getBoolean("isAdmin");
                    if (isAdmin) {
                        dbHelper.upsertGroupAdminData(gid, uid);
                        groupInformationModel.adminUIds.add(uid);
                    }
                }


                // There are three cases here. The local user without autoConfirm is recorded under
                // "phoneTable" with id 1. The local user with autoConfirm gets no row at all.
                // Every other member goes through the contact merge below.
                if ((preferences.getString("uid", "").compareTo(uid) == 0) &&
                        !preferences.getBoolean("autoConfirm", false)) {

                    dbHelper.upsertGroupMemberDataForHandle(gid, 1, "phoneTable", uid);
                } else if (preferences.getString("uid", "").compareTo(uid) != 0) {
                    // Flag 0 queues a member's photo, unlike the group's own photo, which uses 1.
                    dbHelper.insertPhotoDownLoad(uid, 0);
                    // The merge takes one of three routes. If the uid is already in uidMap, the
                    // known contact is refreshed. If uidMap is null or empty, only database
                    // lookups are used. If the map is loaded but lacks the uid, the phone and
                    // email caches are tried first, with the database as fallback.
                    if (ContactsLoaderDB.uidMap != null && !ContactsLoaderDB.uidMap.isEmpty() && ContactsLoaderDB.uidMap.containsKey(uid)) {
                        UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                        // When a member has both a phone and an email, the phone entry holds the
                        // group membership. Email membership is used only when the phone is empty.
                        if (!phone.isEmpty()) {

                            int phoneId = 0, userId = 0, emailId = 0;
                            String uidInLoop = "";
                            // ids stay 0 when no row matches, and 0 is the only "not found" signal
                            // used afterwards.
                            Cursor cursorPhoneId = dbHelper.getPhoneId(phone);
                            if (cursorPhoneId.getCount() > 0) {
                                cursorPhoneId.moveToFirst();
                                phoneId = cursorPhoneId.getInt(cursorPhoneId.getColumnIndex("phone_id"));
                                userId = cursorPhoneId.getInt(cursorPhoneId.getColumnIndex("id"));
                                uidInLoop = cursorPhoneId.getString(cursorPhoneId.getColumnIndex("uidserver"));
                            }
                            cursorPhoneId.close();
                            // An unknown phone is created by phoneUpdate and then read back to get
                            // its id. If the read-back finds nothing, no membership is written for
                            // this member in this branch.
                            if (phoneId == 0) {
                                phoneUpdate(firstName, lastName, phone, uid, avatar, hasAppId, dbHelper, mContext, status);
                                Cursor cursorPhoneIdAgain = dbHelper.getPhoneId(phone);
                                if (cursorPhoneIdAgain.getCount() > 0) {
                                    cursorPhoneIdAgain.moveToFirst();
                                    phoneId = cursorPhoneIdAgain.getInt(cursorPhoneIdAgain.getColumnIndex("phone_id"));
                                    cursorPhoneIdAgain.close();
                                    // Any email-based membership for this uid is dropped first, so
                                    // the member is not listed twice after the phone row is added.
                                    dbHelper.deleteGroupMemberForEmail(gid, uid);
                                    dbHelper.upsertGroupMemberData(gid, phoneId, "phoneTable", uid);
                                } else
                                    cursorPhoneIdAgain.close();

                            } else {
                                // A known phone updates phoneMap, mapByPhone and userDetailsMap
                                // together, so the three caches keep agreeing with each other and
                                // with the database.
                                uidDataClass.setPhoneId(phoneId);
                                if (ContactsLoaderDB.phoneMap.containsKey(Integer.toString(phoneId))) {
                                    userId = ContactsLoaderDB.phoneMap.get(Integer.toString(phoneId)).getUserId();
                                    ContactsLoaderDB.phoneMap.get(Integer.toString(phoneId)).setIsAppId(isHasAppid);
                                    ContactsLoaderDB.phoneMap.get(Integer.toString(phoneId)).setFirstName(firstName);
                                    ContactsLoaderDB.phoneMap.get(Integer.toString(phoneId)).setLastName(lastName);
                                    ContactsLoaderDB.phoneMap.get(Integer.toString(phoneId)).setServerId(uid);


                                    ContactsLoaderDB.mapByPhone.get(phone).setIsAppId(isHasAppid);
                                    ContactsLoaderDB.mapByPhone.get(phone).setFirstName(firstName);
                                    ContactsLoaderDB.mapByPhone.get(phone).setLastName(lastName);
                                    ContactsLoaderDB.mapByPhone.get(phone).setServerId(uid);

                                    ContactsLoaderDB.userDetailsMap.get(userId).setFirstName(firstName);
                                    ContactsLoaderDB.userDetailsMap.get(userId).setLastName(lastName);

                                }
                                dbHelper.updateUserDetails(userId, firstName, lastName);
                                dbHelper.updatePhoneDetailsByPhoneId(phoneId, firstName, lastName, hasAppId, uidInLoop, status);
                                // Photos are keyed by uid. An existing row is updated and a
                                // missing one inserted. The cached Photo is refreshed or created
                                // with imgFlag false, so the avatar shows instead of a colour
                                // placeholder.
                                if (avatar != null && !avatar.isEmpty()) {
                                    Photo photo;
                                    Cursor cursorCheckPic = dbHelper.getPhotoDetailsByPhotoId(uid);
                                    if (cursorCheckPic.getCount() > 0) {
                                        cursorCheckPic.moveToFirst();
                                        cursorCheckPic.close();
                                        dbHelper.updateUserPhoto(uid, avatar);
                                    } else {
                                        cursorCheckPic.close();
                                        dbHelper.insertPhotoDetails(uid, avatar, "");
                                    }
                                    if (ContactsLoaderDB.imageMap.containsKey(uid)) {
                                        photo = ContactsLoaderDB.imageMap.get(uid);
                                        photo.setAvatar(avatar);
                                        photo.setImgFlag(false);
                                    } else {
                                        photo = new Photo();
                                        photo.setAvatar(avatar);
                                        photo.setId(Integer.toString(phoneId));
                                        photo.setServerUid(uid);
                                        ContactsLoaderDB.imageMap.put(uid, photo);
                                    }
                                }
                                dbHelper.upsertGroupMemberData(gid, phoneId, "phoneTable", uid);


                            }
                            // The email is still stored when a phone exists. An existing email row
                            // is refreshed and its "emailTable" membership is removed, because the
                            // phone entry already represents this member.
                            if (!email.isEmpty()) {
                                Cursor cursorEmailId = dbHelper.getEmailId(email);
                                if (cursorEmailId.getCount() > 0) {
                                    cursorEmailId.moveToFirst();
                                    emailId = cursorEmailId.getInt(cursorEmailId.getColumnIndex("email_id"));
                                    userId = cursorEmailId.getInt(cursorEmailId.getColumnIndex("id"));
                                }
                                cursorEmailId.close();
                                if (emailId == 0) {
                                    // A new email created here is passed user id 0 and gets no
                                    // membership row, since the phone entry holds it.
                                    emailUpdate(0, firstName, lastName, email, uid, dbHelper, status);
                                } else {
                                    if (ContactsLoaderDB.emailMap.containsKey(Integer.toString(emailId))) {
                                        userId = ContactsLoaderDB.emailMap.get(Integer.toString(emailId)).getUserId();
                                        ContactsLoaderDB.emailMap.get(Integer.toString(emailId)).setFirstName(firstName);
                                        ContactsLoaderDB.emailMap.get(Integer.toString(emailId)).setLastName(lastName);
                                        ContactsLoaderDB.emailMap.get(Integer.toString(emailId)).setServerUid(uid);
                                        ContactsLoaderDB.emailMap.get(Integer.toString(emailId)).setHasAppid(isHasAppid);

                                        ContactsLoaderDB.mapByEmail.get(email).setFirstName(firstName);
                                        ContactsLoaderDB.mapByEmail.get(email).setLastName(lastName);
                                        ContactsLoaderDB.mapByEmail.get(email).setServerUid(uid);
                                        ContactsLoaderDB.mapByEmail.get(email).setHasAppid(isHasAppid);
                                    }
                                    if (ContactsLoaderDB.uidMap.containsKey(uid))
                                        ContactsLoaderDB.uidMap.get(uid).setEmailId(emailId);
                                    else {
                                        UidDataClass uidData = new UidDataClass();
                                        uidData.setEmailId(emailId);
                                        ContactsLoaderDB.uidMap.put(uid, uidData);
                                    }
                                    dbHelper.updateUserDetails(userId, firstName, lastName);
                                    dbHelper.updateEmailTableByEmailId(emailId, firstName, lastName, String.valueOf(isConfirmed), uid, hasAppIdFlag, status);
                                    dbHelper.deleteGroupMemberDataByTag(gid, emailId, "emailTable");
                                }
                            }

                        } else if (!email.isEmpty()) {
                            if (!email.isEmpty()) {
                                Cursor cursorEmailId = dbHelper.getEmailId(email);
                                int emailId = 0;
                                if (cursorEmailId.getCount() > 0) {
                                    cursorEmailId.moveToFirst();
                                    emailId = cursorEmailId.getInt(cursorEmailId.getColumnIndex("email_id"));
                                }
                                cursorEmailId.close();
                                int userId = 0;
                                // An email with no existing row gets no database row and no
                                // membership in this branch. The member is only added to
                                // userDetailsListForGroup.
                                if (emailId == 0) {
                                    UserDetails userDetails = new UserDetails();
                                    userDetails.setFirstName(firstName);
                                    userDetails.setLastName(lastName);
                                    userDetails.emails.add(email);
                                    userDetails.data3.add(uid);
                                    userDetails.data4.add(String.valueOf(isConfirmed));

                                    userDetailsListForGroup.add(userDetails);
                                } else {
                                    if (ContactsLoaderDB.emailMap.containsKey(Integer.toString(emailId))) {
                                        userId = ContactsLoaderDB.emailMap.get(Integer.toString(emailId)).getUserId();
                                        ContactsLoaderDB.emailMap.get(Integer.toString(emailId)).setFirstName(firstName);
                                        ContactsLoaderDB.emailMap.get(Integer.toString(emailId)).setLastName(lastName);
                                        ContactsLoaderDB.emailMap.get(Integer.toString(emailId)).setServerUid(uid);
                                        ContactsLoaderDB.emailMap.get(Integer.toString(emailId)).setHasAppid(isHasAppid);

                                        ContactsLoaderDB.mapByEmail.get(email).setFirstName(firstName);
                                        ContactsLoaderDB.mapByEmail.get(email).setLastName(lastName);
                                        ContactsLoaderDB.mapByEmail.get(email).setServerUid(uid);
                                        ContactsLoaderDB.mapByEmail.get(email).setHasAppid(isHasAppid);
                                    }
                                    if (ContactsLoaderDB.uidMap.containsKey(uid))
                                        ContactsLoaderDB.uidMap.get(uid).setEmailId(emailId);
                                    else {
                                        UidDataClass uidData = new UidDataClass();
                                        uidData.setEmailId(emailId);
                                        ContactsLoaderDB.uidMap.put(uid, uidData);
                                    }


                                    // When the email is not in emailMap, the owning user id comes
                                    // from the database instead. updateUserDetails then still
                                    // targets the right user.
                                    if (userId == 0) {
                                        Cursor cursorEmailUserId = dbHelper.getEmailUserId(email);
                                        if (cursorEmailUserId.getCount() > 0) {
                                            cursorEmailUserId.moveToFirst();
                                            userId = cursorEmailUserId.getInt(cursorEmailUserId.getColumnIndex("id"));
                                        }
                                        cursorEmailUserId.close();
                                    }
                                    dbHelper.updateUserDetails(userId, firstName, lastName);
                                    dbHelper.updateEmailTableByEmailId(emailId, firstName, lastName, String.valueOf(isConfirmed), uid, hasAppIdFlag, status);

                                    // The email membership replaces any phone membership for this
                                    // uid, keeping one row per member.
                                    dbHelper.deleteGroupMemberForPhone(gid, uid);
                                    dbHelper.upsertGroupMemberData(gid, emailId, "emailTable", uid);
                                }
                            }

                        }
                    } else if (ContactsLoaderDB.uidMap == null || ContactsLoaderDB.uidMap.isEmpty()) {
                        // The local user was already handled above and must not be merged as a
                        // contact. count is advanced here because continue skips the increment at
                        // the end.
                        if (uid.compareTo(preferences.getString("uid", "")) == 0) {
                            count++;
                            continue;
                        }

                        UserDetails userDetails = new UserDetails();
                        userDetails.setFirstName(firstName);
                        userDetails.setLastName(lastName);
                        if (!phone.isEmpty()) {

                            int phoneId = 0, userId = 0, emailId = 0;
                            // phoneConsider becomes true once a membership row has been written
                            // for this member. phoneCreated records whether phoneUpdate made a new
                            // entry that a new email should join.
                            boolean phoneConsider = false;
                            boolean phoneCreated = false;

                            Cursor cursorPhoneId = dbHelper.getPhoneDetailsByPhone(phone);
                            if (cursorPhoneId.getCount() > 0) {
                                cursorPhoneId.moveToFirst();
                                phoneId = cursorPhoneId.getInt(cursorPhoneId.getColumnIndex("phone_id"));
                                userId = cursorPhoneId.getInt(cursorPhoneId.getColumnIndex("id"));
                            }
                            cursorPhoneId.close();


                            // phoneUpdate returns the new phone id. That id is used for the
                            // membership row written at the end of this branch.
                            if (phoneId == 0) {
                                phoneId = phoneUpdate(firstName, lastName, phone, uid, avatar, hasAppId, dbHelper, mContext, status);
                                phoneCreated = true;
                            } else {
                                dbHelper.updateUserDetails(userId, firstName, lastName);
                                dbHelper.updatePhoneDetailsByPhoneId(phoneId, firstName, lastName, hasAppId, uid, status);
                                if (avatar != null && !avatar.isEmpty()) {

                                    Cursor cursorCheckPic = dbHelper.getPhotoDetailsByPhotoId(uid);
                                    if (cursorCheckPic.getCount() > 0) {
                                        cursorCheckPic.moveToFirst();
                                        cursorCheckPic.close();
                                        dbHelper.updateUserPhoto(uid, avatar);
                                    } else {
                                        cursorCheckPic.close();
                                        dbHelper.insertPhotoDetails(uid, avatar, "");
                                    }


                                }
                                phoneConsider = true;
                                // An existing phone takes the membership at once. A later email
                                // step then only refreshes its own row.
                                dbHelper.upsertGroupMemberData(gid, phoneId, "phoneTable", uid);


                            }
                            if (!email.isEmpty()) {
                                int emailId1 = 0;
                                Cursor cursorEmailId = dbHelper.getEmailDetaisByEmail(email);
                                if (cursorEmailId.getCount() > 0) {
                                    cursorEmailId.moveToFirst();
                                    emailId1 = cursorEmailId.getInt(cursorEmailId.getColumnIndex("email_id"));
                                    userId = cursorEmailId.getInt(cursorEmailId.getColumnIndex("id"));
                                }
                                cursorEmailId.close();
                                if (emailId1 == 0) {
                                    // a freshly created phone entry gives the user the new email belongs to
                                    int phoneUserId = 0;
                                    if (phoneCreated) {
                                        Cursor cursorPhone = dbHelper.getPhoneDetailsByPhone(phone);
                                        if (cursorPhone.getCount() > 0) {
                                            cursorPhone.moveToFirst();
                                            phoneUserId = cursorPhone.getInt(cursorPhone.getColumnIndex("id"));
                                        }
                                        cursorPhone.close();
                                    }
                                    // phoneUserId stays 0 unless the phone was created just above.
                                    // For example, a new phone plus a new email links the email to
                                    // the phone's user, while an existing phone plus a new email
                                    // does not.
                                    emailId = emailUpdate(phoneUserId, firstName, lastName, email, uid, dbHelper, status);
                                } else {
                                    // This covers an existing email when the phone was newly
                                    // created and no membership has been written yet. The email
                                    // takes the membership: stale rows for both kinds are removed
                                    // first, then one "emailTable" row is written.
                                    if (!phoneConsider) {
                                        dbHelper.deleteGroupMemberDataByTag(gid, emailId1, "emailTable");
                                        dbHelper.deleteGroupMemberForPhone(gid, uid);
                                        dbHelper.upsertGroupMemberData(gid, emailId1, "emailTable", uid);
                                        phoneConsider = true;
                                    }
                                    dbHelper.updateUserDetails(userId, firstName, lastName);
                                    dbHelper.updateEmailTableByEmailId(emailId1, firstName, lastName, String.valueOf(isConfirmed), uid, hasAppIdFlag, status);
                                }
                            }

                            // If no membership was written yet, old phone and email rows for the
                            // uid are cleared and exactly one row is added. The phone wins when
                            // present, so a new phone plus a new email ends as a "phoneTable" row.
                            if (!phoneConsider) {
                                dbHelper.deleteGroupMemberForPhone(gid, uid);
                                dbHelper.deleteGroupMemberForEmail(gid, uid);
                                if (!phone.isEmpty())
                                    dbHelper.upsertGroupMemberData(gid, phoneId, "phoneTable", uid);
                                else if (!email.isEmpty())
                                    dbHelper.upsertGroupMemberData(gid, emailId, "emailTable", uid);
                            }


                        } else if (!email.isEmpty()) {
                            // Email-only member: an existing row is refreshed, otherwise
                            // emailUpdate creates one. Either way, any phone membership is
                            // replaced by the email one.
                            int emailId = 0, userId = 0;
                            Cursor cursorEmail = dbHelper.getEmailDetaisByEmail(email);
                            if (cursorEmail.getCount() > 0) {
                                cursorEmail.moveToFirst();
                                emailId = cursorEmail.getInt(cursorEmail.getColumnIndex("email_id"));
                                userId = cursorEmail.getInt(cursorEmail.getColumnIndex("id"));
                                cursorEmail.close();
                                dbHelper.updateUserDetails(userId, firstName, lastName);
                                dbHelper.updateEmailTableByEmailId(emailId, firstName, lastName, String.valueOf(isConfirmed), uid, hasAppIdFlag, status);
                            } else {
                                cursorEmail.close();
                                emailId = emailUpdate(0, firstName, lastName, email, uid, dbHelper, status);
                            }


                            dbHelper.deleteGroupMemberForPhone(gid, uid);
                            dbHelper.upsertGroupMemberData(gid, emailId, "emailTable", uid);
                        }
                    } else {
                        // Same self check as above, with the same need to advance count before
                        // continue.
                        if (uid.compareTo(preferences.getString("uid", "")) == 0) {
                            count++;
                            continue;
                        }
                        // isConsider plays the same role as phoneConsider: it marks that this
                        // member's membership row has been written.
                        boolean isConsider = false;
                        UserDetails userDetails = new UserDetails();
                        userDetails.setFirstName(firstName);
                        userDetails.setLastName(lastName);
                        if (!phone.isEmpty()) {
                            int phoneId = 0, userId = 0, emailId = 0;
                            // mapByPhone and phoneMap share the phone id as a string key, and the
                            // database takes it as an int. A non-numeric id throws
                            // NumberFormatException, which the JSONException handler does not
                            // catch.
                            if (ContactsLoaderDB.mapByPhone.containsKey(phone)) {
                                dbHelper.updatePhoneDetailsByPhoneId(Integer.parseInt(ContactsLoaderDB.mapByPhone.get(phone).getId()), firstName, lastName, hasAppId, uid, status);

                                ContactsLoaderDB.mapByPhone.get(phone).setIsAppId(isHasAppid);
                                ContactsLoaderDB.mapByPhone.get(phone).setFirstName(firstName);
                                ContactsLoaderDB.mapByPhone.get(phone).setLastName(lastName);
                                ContactsLoaderDB.mapByPhone.get(phone).setServerId(uid);

                                ContactsLoaderDB.phoneMap.get(ContactsLoaderDB.mapByPhone.get(phone).getId()).setIsAppId(isHasAppid);
                                ContactsLoaderDB.phoneMap.get(ContactsLoaderDB.mapByPhone.get(phone).getId()).setFirstName(firstName);
                                ContactsLoaderDB.phoneMap.get(ContactsLoaderDB.mapByPhone.get(phone).getId()).setLastName(lastName);
                                ContactsLoaderDB.phoneMap.get(ContactsLoaderDB.mapByPhone.get(phone).getId()).setServerId(uid);

                                // With a cached phone, a cached email is refreshed and its
                                // "emailTable" membership dropped. An uncached email is created
                                // with user id 0. emailId stays 0 when the member has no email.
                                if (!email.isEmpty()) {
                                    if (ContactsLoaderDB.mapByEmail.containsKey(email)) {
                                        dbHelper.updateEmailTableByEmailId(Integer.parseInt(ContactsLoaderDB.mapByEmail.get(email).getId()), firstName, lastName, String.valueOf(isConfirmed), uid, hasAppIdFlag, status);
                                        ContactsLoaderDB.mapByEmail.get(email).setFirstName(firstName);
                                        ContactsLoaderDB.mapByEmail.get(email).setLastName(lastName);
                                        ContactsLoaderDB.mapByEmail.get(email).setServerUid(uid);
                                        ContactsLoaderDB.mapByEmail.get(email).setHasAppid(isHasAppid);

                                        ContactsLoaderDB.emailMap.get(ContactsLoaderDB.mapByEmail.get(email).getId()).setFirstName(firstName);
                                        ContactsLoaderDB.emailMap.get(ContactsLoaderDB.mapByEmail.get(email).getId()).setLastName(lastName);
                                        ContactsLoaderDB.emailMap.get(ContactsLoaderDB.mapByEmail.get(email).getId()).setServerUid(uid);
                                        ContactsLoaderDB.emailMap.get(ContactsLoaderDB.mapByEmail.get(email).getId()).setHasAppid(isHasAppid);
                                        emailId = Integer.parseInt(ContactsLoaderDB.emailMap.get(ContactsLoaderDB.mapByEmail.get(email).getId()).getId());
                                        dbHelper.deleteGroupMemberDataByTag(gid, Integer.parseInt(ContactsLoaderDB.mapByEmail.get(email).getId()), "emailTable");
                                    } else if (!ContactsLoaderDB.mapByEmail.containsKey(email))
                                        emailId = emailUpdate(0, firstName, lastName, email, uid, dbHelper, status);

                                }
                                // uidMap records both ids for the uid, so a later sync takes the
                                // "known uid" route for this member.
                                if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                                    ContactsLoaderDB.uidMap.get(uid).setEmailId(emailId);
                                    ContactsLoaderDB.uidMap.get(uid).setPhoneId(Integer.parseInt(ContactsLoaderDB.phoneMap.get(ContactsLoaderDB.mapByPhone.get(phone).getId()).getId()));
                                } else {
                                    UidDataClass uidData = new UidDataClass();
                                    uidData.setEmailId(emailId);
                                    uidData.setPhoneId(Integer.parseInt(ContactsLoaderDB.phoneMap.get(ContactsLoaderDB.mapByPhone.get(phone).getId()).getId()));
                                    ContactsLoaderDB.uidMap.put(uid, uidData);
                                }
                                dbHelper.upsertGroupMemberData(gid, Integer.parseInt(ContactsLoaderDB.phoneMap.get(ContactsLoaderDB.mapByPhone.get(phone).getId()).getId()), "phoneTable", uid);

                            } else if (ContactsLoaderDB.mapByEmail.containsKey(email)) {
                                dbHelper.updateEmailTableByEmailId(Integer.parseInt(ContactsLoaderDB.mapByEmail.get(email).getId()), firstName, lastName, String.valueOf(isConfirmed), uid, hasAppIdFlag, status);
                                ContactsLoaderDB.mapByEmail.get(email).setFirstName(firstName);
                                ContactsLoaderDB.mapByEmail.get(email).setLastName(lastName);
                                ContactsLoaderDB.mapByEmail.get(email).setServerUid(uid);
                                ContactsLoaderDB.mapByEmail.get(email).setHasAppid(isHasAppid);

                                ContactsLoaderDB.emailMap.get(ContactsLoaderDB.mapByEmail.get(email).getId()).setFirstName(firstName);
                                ContactsLoaderDB.emailMap.get(ContactsLoaderDB.mapByEmail.get(email).getId()).setLastName(lastName);
                                ContactsLoaderDB.emailMap.get(ContactsLoaderDB.mapByEmail.get(email).getId()).setServerUid(uid);
                                ContactsLoaderDB.emailMap.get(ContactsLoaderDB.mapByEmail.get(email).getId()).setHasAppid(isHasAppid);

                                String uidServer = "";
                                Cursor cursorPhoneId = dbHelper.getPhoneId(phone);
                                if (cursorPhoneId.getCount() > 0) {
                                    cursorPhoneId.moveToFirst();
                                    phoneId = cursorPhoneId.getInt(cursorPhoneId.getColumnIndex("phone_id"));
                                    userId = cursorPhoneId.getInt(cursorPhoneId.getColumnIndex("id"));
                                    uidServer = cursorPhoneId.getString(cursorPhoneId.getColumnIndex("uidserver"));
                                }
                                cursorPhoneId.close();
                                // A new phone created here gets no membership row; the email entry
                                // holds it.
                                if (phoneId == 0) {
                                    phoneId = phoneUpdate(firstName, lastName, phone, uid, avatar, hasAppId, dbHelper, mContext, status);
                                } else {
                                    if (ContactsLoaderDB.phoneMap.containsKey(Integer.toString(phoneId))) {
                                        userId = ContactsLoaderDB.phoneMap.get(Integer.toString(phoneId)).getUserId();
                                        ContactsLoaderDB.phoneMap.get(Integer.toString(phoneId)).setIsAppId(isHasAppid);
                                        ContactsLoaderDB.phoneMap.get(Integer.toString(phoneId)).setFirstName(firstName);
                                        ContactsLoaderDB.phoneMap.get(Integer.toString(phoneId)).setLastName(lastName);
                                        ContactsLoaderDB.phoneMap.get(Integer.toString(phoneId)).setServerId(uid);

                                        ContactsLoaderDB.mapByPhone.get(phone).setIsAppId(isHasAppid);
                                        ContactsLoaderDB.mapByPhone.get(phone).setFirstName(firstName);
                                        ContactsLoaderDB.mapByPhone.get(phone).setLastName(lastName);
                                        ContactsLoaderDB.mapByPhone.get(phone).setServerId(uid);
                                    }
                                    dbHelper.updateUserDetails(userId, firstName, lastName);
                                    ContactsLoaderDB.userDetailsMap.get(userId).setFirstName(firstName);
                                    ContactsLoaderDB.userDetailsMap.get(userId).setLastName(lastName);
                                    dbHelper.updatePhoneDetailsByPhoneId(phoneId, firstName, lastName, hasAppId, uidServer, status);
                                    if (avatar != null && !avatar.isEmpty()) {
                                        Photo photo;
                                        Cursor cursorCheckPic = dbHelper.getPhotoDetailsByPhotoId(uid);
                                        if (cursorCheckPic.getCount() > 0) {
                                            cursorCheckPic.moveToFirst();
                                            cursorCheckPic.close();
                                            dbHelper.updateUserPhoto(uid, avatar);
                                        } else {
                                            cursorCheckPic.close();
                                            dbHelper.insertPhotoDetails(uid, avatar, "");
                                        }
                                        if (ContactsLoaderDB.imageMap.containsKey(uid)) {
                                            photo = ContactsLoaderDB.imageMap.get(uid);
                                            photo.setAvatar(avatar);
                                            photo.setImgFlag(false);
                                        } else {
                                            photo = new Photo();
                                            photo.setAvatar(avatar);
                                            photo.setId(Integer.toString(phoneId));
                                            photo.setServerUid(uid);
                                            ContactsLoaderDB.imageMap.put(uid, photo);
                                        }
                                    }
                                    // An existing phone's "phoneTable" membership is removed,
                                    // because the email entry now represents the member.
                                    dbHelper.deleteGroupMemberDataByTag(gid, phoneId, "phoneTable");
                                }
                                if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                                    ContactsLoaderDB.uidMap.get(uid).setEmailId(Integer.parseInt(ContactsLoaderDB.emailMap.get(ContactsLoaderDB.mapByEmail.get(email).getId()).getId()));
                                    ContactsLoaderDB.uidMap.get(uid).setPhoneId(phoneId);
                                } else {
                                    UidDataClass uidData = new UidDataClass();
                                    uidData.setEmailId(Integer.parseInt(ContactsLoaderDB.emailMap.get(ContactsLoaderDB.mapByEmail.get(email).getId()).getId()));
                                    uidData.setPhoneId(phoneId);
                                    ContactsLoaderDB.uidMap.put(uid, uidData);
                                }

                                dbHelper.upsertGroupMemberData(gid, Integer.parseInt(ContactsLoaderDB.emailMap.get(ContactsLoaderDB.mapByEmail.get(email).getId()).getId()), "emailTable", uid);

                            } else {

                                // Neither value is cached, so both are resolved through the
                                // database. The final isConsider check makes sure exactly one
                                // membership row is written.
                                boolean isPhoneCreated = false;
                                if (!phone.isEmpty()) {
                                    boolean isPhoneNotFound = false;
                                    Cursor cursorPhoneId = dbHelper.getPhoneDetailsByPhone(phone);
                                    if (cursorPhoneId.getCount() > 0) {
                                        cursorPhoneId.moveToFirst();
                                        phoneId = cursorPhoneId.getInt(cursorPhoneId.getColumnIndex("phone_id"));
                                    } else
                                        isPhoneNotFound = true;
                                    cursorPhoneId.close();
                                    if (!isPhoneNotFound) {
                                        // The update is keyed by the phone string, not the id. The
                                        // member's server name and status are also stored through
                                        // insertUserServerInfo.
                                        dbHelper.updatePhoneDetailsByPhone(phone, firstName, lastName, hasAppId, uid, status);
                                        isConsider = true;
                                        if (avatar != null && !avatar.isEmpty()) {
                                            Photo photo;
                                            Cursor cursorCheckPic = dbHelper.getPhotoDetailsByPhotoId(uid);
                                            if (cursorCheckPic.getCount() > 0) {
                                                cursorCheckPic.moveToFirst();
                                                cursorCheckPic.close();
                                                dbHelper.updateUserPhoto(uid, avatar);
                                            } else {
                                                cursorCheckPic.close();
                                                dbHelper.insertPhotoDetails(uid, avatar, "");
                                            }
                                            if (ContactsLoaderDB.imageMap.containsKey(uid)) {
                                                photo = ContactsLoaderDB.imageMap.get(uid);
                                                photo.setAvatar(avatar);
                                                photo.setImgFlag(false);
                                            } else {
                                                photo = new Photo();
                                                photo.setAvatar(avatar);
                                                photo.setId(Integer.toString(phoneId));
                                                photo.setServerUid(uid);
                                                ContactsLoaderDB.imageMap.put(uid, photo);
                                            }
                                        }
                                        dbHelper.insertUserServerInfo(uid, firstName, lastName, status);
                                        // The phone entry takes the membership, so any email-based
                                        // row for the uid is removed first.
                                        dbHelper.deleteGroupMemberForEmail(gid, uid);
                                        dbHelper.upsertGroupMemberData(gid, phoneId, "phoneTable", uid);


                                    } else {
                                        phoneId = phoneUpdate(firstName, lastName, phone, uid, avatar, hasAppId, dbHelper, mContext, status);
                                        isPhoneCreated = true;
                                    }
                                }

                                if (!email.isEmpty()) {
                                    boolean isEmailNotFound = false;
                                    Cursor cursorEmail = dbHelper.getEmailDetaisByEmail(email);
                                    if (cursorEmail.getCount() > 0) {
                                        cursorEmail.moveToFirst();
                                        emailId = cursorEmail.getInt(cursorEmail.getColumnIndex("email_id"));
                                        userId = cursorEmail.getInt(cursorEmail.getColumnIndex("id"));
                                    } else
                                        isEmailNotFound = true;
                                    cursorEmail.close();
                                    if (!isEmailNotFound) {
                                        dbHelper.updateUserDetails(userId, firstName, lastName);
                                        dbHelper.updateEmailTableByEmailId(emailId, firstName, lastName, String.valueOf(isConfirmed), uid, hasAppIdFlag, status);
                                        // An existing email takes the membership only when no
                                        // phone membership was written earlier for this member.
                                        if (!isConsider) {
                                            dbHelper.deleteGroupMemberForPhone(gid, uid);
                                            dbHelper.upsertGroupMemberData(gid, emailId, "emailTable", uid);
                                            isConsider = true;
                                        }
                                    } else {
                                        // a freshly created phone entry gives the user the new email belongs to
                                        int phoneUserId = 0;
                                        if (isPhoneCreated) {
                                            Cursor cursorPhone = dbHelper.getPhoneDetailsByPhone(phone);
                                            if (cursorPhone.getCount() > 0) {
                                                cursorPhone.moveToFirst();
                                                phoneUserId = cursorPhone.getInt(cursorPhone.getColumnIndex("id"));
                                            }
                                            cursorPhone.close();
                                        }
                                        // As in the database-only route, a new email joins the
                                        // user of a phone created in this pass, or user 0
                                        // otherwise.
                                        emailId = emailUpdate(phoneUserId, firstName, lastName, email, uid, dbHelper, status);
                                    }
                                }

                                // Fallback for when nothing was written yet, such as a new phone
                                // or a new email. Both kinds are cleared and the phone is
                                // preferred.
                                if (!isConsider) {
                                    dbHelper.deleteGroupMemberForPhone(gid, uid);
                                    dbHelper.deleteGroupMemberForEmail(gid, uid);
                                    if (!phone.isEmpty())
                                        dbHelper.upsertGroupMemberData(gid, phoneId, "phoneTable", uid);
                                    else if (!email.isEmpty())
                                        dbHelper.upsertGroupMemberData(gid, emailId, "emailTable", uid);
                                }
                            }

                        } else if (!email.isEmpty()) {
                            // Email-only member with the caches loaded. A cached email is
                            // refreshed in the database and both maps. Otherwise it is looked up
                            // or created in the database. Either way, phone membership is replaced
                            // by email membership.
                            int emailId = 0, userId = 0;
                            if (ContactsLoaderDB.mapByEmail.containsKey(email)) {
                                dbHelper.updateEmailTableByEmailId(Integer.parseInt(ContactsLoaderDB.mapByEmail.get(email).getId()), firstName, lastName, String.valueOf(isConfirmed), uid, hasAppIdFlag, status);
                                ContactsLoaderDB.mapByEmail.get(email).setFirstName(firstName);
                                ContactsLoaderDB.mapByEmail.get(email).setLastName(lastName);
                                ContactsLoaderDB.mapByEmail.get(email).setServerUid(uid);
                                ContactsLoaderDB.mapByEmail.get(email).setHasAppid(isHasAppid);

                                ContactsLoaderDB.emailMap.get(ContactsLoaderDB.mapByEmail.get(email).getId()).setFirstName(firstName);
                                ContactsLoaderDB.emailMap.get(ContactsLoaderDB.mapByEmail.get(email).getId()).setLastName(lastName);
                                ContactsLoaderDB.emailMap.get(ContactsLoaderDB.mapByEmail.get(email).getId()).setServerUid(uid);
                                ContactsLoaderDB.emailMap.get(ContactsLoaderDB.mapByEmail.get(email).getId()).setHasAppid(isHasAppid);
                                dbHelper.deleteGroupMemberForPhone(gid, uid);
                                dbHelper.upsertGroupMemberData(gid, Integer.parseInt(ContactsLoaderDB.mapByEmail.get(email).getId()), "emailTable", uid);
                                // The user id comes from the cached email entry; the database is
                                // not queried here.
                                dbHelper.updateUserDetails(ContactsLoaderDB.mapByEmail.get(email).getUserId(), firstName, lastName);
                                if (ContactsLoaderDB.uidMap.containsKey(uid))
                                    ContactsLoaderDB.uidMap.get(uid).setEmailId(Integer.parseInt(ContactsLoaderDB.mapByEmail.get(email).getId()));
                                else {
                                    UidDataClass uidData = new UidDataClass();
                                    uidData.setEmailId(Integer.parseInt(ContactsLoaderDB.mapByEmail.get(email).getId()));
                                    ContactsLoaderDB.uidMap.put(uid, uidData);

                                }
                            } else {
                                Cursor cursorEmail = dbHelper.getEmailDetaisByEmail(email);
                                if (cursorEmail.getCount() > 0) {
                                    cursorEmail.moveToFirst();
                                    emailId = cursorEmail.getInt(cursorEmail.getColumnIndex("email_id"));
                                    userId = cursorEmail.getInt(cursorEmail.getColumnIndex("id"));
                                }
                                cursorEmail.close();
                                // Any phone membership is removed before the email membership is
                                // written.
                                dbHelper.deleteGroupMemberForPhone(gid, uid);
                                if (emailId != 0) {
                                    dbHelper.updateUserDetails(userId, firstName, lastName);
                                    dbHelper.updateEmailTableByEmailId(emailId, firstName, lastName, String.valueOf(isConfirmed), uid, hasAppIdFlag, status);
                                } else
                                    emailId = emailUpdate(0, firstName, lastName, email, uid, dbHelper, status);

                                dbHelper.upsertGroupMemberData(gid, emailId, "emailTable", uid);
                            }
                        }
                    }
                }
                count++;

            }
            // Runs only after every member has been processed. If a JSONException occurs earlier,
            // the invite row stays in place.
            dbHelper.deleteAutoGrpInvite(gid.trim(), autoInviteId);
            // Only this call, the invite deletion and the msgKeyMap lookup use the trimmed gid.
            // Every database write above uses gid exactly as passed in.
            EtherReceiveMsgServiceClass.refreshHomeScreen(gid.trim(), isNotification);


        } catch (JSONException e) {
            // Only JSONException is handled here. Any other runtime exception leaves the method,
            // with the partial writes already made.
            ApplicationLoader.trackException(e);
            Log.i("JsonException", e.getMessage());
        }
    }

}
