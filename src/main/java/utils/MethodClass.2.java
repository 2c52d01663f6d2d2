package utils;

import DataBase.DBHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.ralvatia.onemessenger.R;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.UidDataClass;
import contact.UserDetails;

import enums.ContactColor;

import extra.ChatDetails;
import extra.GroupInfo;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;
import java.util.Random;

import org.joda.time.DateTime;

/**
 * Static helpers that write contacts, groups and workspace entries to DBHelper and mirror the same
 * rows into the static maps in ContactsLoaderDB, GroupMessageLoader and Constant, so the UI sees
 * changes without a reload.
 */
public class MethodClass {

    /**
     * Accepts a group invite (ishandle false) or a handle invite (ishandle true). It stores the
     * owner as a contact, activates the group or handle row, turns the invite's workspace entry
     * into an "EtherGrp" entry and finally deletes the invite row. It always returns true.
     * ownerName and gid must be non-null because both are trimmed.
     */
    public static boolean confirmGroupInvite(boolean ishandle, Context context, String ownerUID, String ownerNo, String ownerName, String contactVCode
            , String gid, String groupName, String groupDesc, String ownerAvatar, int isPrivate) {
        long l = new DateTime().getMillis();
        // colorId is always 1..7 and indexes ContactColor.values(), so that enum needs at least 8
        // constants. Index 0 is never chosen.
        int colorId = new Random().nextInt(7) + 1;
        DBHelper dbHelper = DBHelper.getInstance(context);
        String msgType = "";
        if (ishandle) {
            msgType = "handleInvite";
        } else {
            msgType = "groupInvite";
        }

        // The auto-invite row is written only when getAutoStatus reports true for this gid and
        // invite type.
        if (dbHelper.getAutoStatus(gid, msgType)) {
            dbHelper.insertAutoGrpInvite(msgType, gid, "", l, groupName, groupDesc,
                    ownerAvatar, ownerUID, ownerName, ownerNo, contactVCode, isPrivate);
        }
        int Cid = 0;
        int PId = 0;
        SharedPreferences sf = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", 0);
        // A phone_id of 0, or no matching row, counts as an unknown owner and takes the
        // new-contact branch below.
        Cursor cursor = dbHelper.getPhoneId(ownerNo);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            PId = cursor.getInt(cursor.getColumnIndex("phone_id"));
        }
        cursor.close();
        if (PId == 0) {
            // New contact and phone ids come from the counters in "EtherMsgconfiq". They are
            // bumped only after both inserts further down, so any new insert path that uses Cid or
            // PId must also bump them, or the next contact reuses the ids.
            Cid = sf.getInt("contactCount", 0);
            PId = sf.getInt("phoneCount", 0);

            String trimmedName = ownerName.trim();

            dbHelper.insertuser_detailstable_data(Cid, trimmedName, "", "", "", ContactColor.values()[colorId].toString());
            dbHelper.insertPhoneTable(PId, Cid, ownerNo, "", ownerUID, "true", 0, ownerName, "", "");

            if (ishandle) {
                // Handle Changes
                int limitHandle = sf.getInt("limitHandle", 5000);
                if (isPrivate == 1) {
                    limitHandle = sf.getInt("limitHandlePrivate", 15000);
                }
                if (dbHelper.isHandleTableByGid(gid)) {
                    // An existing handle is revived rather than inserted: isDeleted is set to 0
                    // and active to 1.
                    dbHelper.updateHandleIsDeletedActiveByGid(gid, 0, 1);
                } else {
                    dbHelper.insertHandleDetails(gid, groupName, groupDesc, ownerAvatar
                            , "", ownerUID, isPrivate, 0, ContactColor.values()[colorId].toString(), 1, 1, limitHandle, 0L, "normalHandle", 0);
                }
            } else {
                // Group Changes
                if (dbHelper.isGroupTableByGid(gid)) {
                    dbHelper.updateGroupIsDeleted(gid, 0);
                    dbHelper.updateGroupIsActiveByGid(gid, 1);
                } else {
                    dbHelper.insertGroup_data(gid, groupName, groupDesc, ownerAvatar
                            , "", String.valueOf(PId), isPrivate, 0, ContactColor.values()[colorId].toString(), 1, 1);
                }
            }

            dbHelper.upsertGroupAdminData(gid, ownerUID);

            if (trimmedName != null && !trimmedName.isEmpty()) {
                dbHelper.insertUserServerInfo(ownerUID, trimmedName, "", "");
            }
            if (ContactsLoaderDB.uidMap.containsKey(ownerUID)) {
                UidDataClass obj = ContactsLoaderDB.uidMap.get(ownerUID);
                obj.setFirstName(trimmedName);
                obj.setLastName("");
            } else {
                UidDataClass obj = new UidDataClass();
                obj.setFirstName(trimmedName);
                obj.setLastName("");
                ContactsLoaderDB.uidMap.put(ownerUID, obj);
            }

            // The owner is registered as a member by phone-table id, so this needs the phone row
            // inserted above.
            dbHelper.upsertGroupMemberDataForHandle(gid, PId, "phoneTable", ownerUID);

            ApplicationLoader.editSharedInt("contactCount", Cid + 1);
            ApplicationLoader.editSharedInt("phoneCount", PId + 1);

            // Group Map
            if (GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                GroupInfo obj = GroupMessageLoader.groupMsgMap.get(gid);

                obj.setUsersAvatarLowRes(ownerAvatar);
                obj.setColorCode(ContactColor.values()[colorId].toString());
                obj.setImgFlag(false);
                obj.setDesc(groupDesc);
                if (ishandle) {
                    obj.setAdminUid(ownerUID);
                    obj.setIsHandle(true);
                    obj.setHandleType("normalHandle");
                } else {
                    obj.setAdminId(String.valueOf(PId));
                }

                obj.adminUIds.add(ownerUID);

                obj.setIsActive(1);
                obj.setIsDeleted(0);
                obj.setMemberCount(1);
                obj.setIsPrivate(isPrivate);

                // An avatar wins over the colour placeholder. imgFlag true means the colour is
                // drawn, and false means the avatar image is used.
                if (ownerAvatar != null && !ownerAvatar.isEmpty()) {
                    obj.setUsersAvatarLowRes(ownerAvatar);
                    obj.setImgFlag(false);
                } else {
                    obj.setColorCode(ContactColor.values()[colorId].toString());
                    obj.setImgFlag(true);
                }

            } else {
                GroupInfo obj = new GroupInfo();

                if (ownerAvatar != null && !ownerAvatar.isEmpty()) {
                    obj.setUsersAvatarLowRes(ownerAvatar);
                    obj.setImgFlag(false);
                } else {
                    obj.setColorCode(ContactColor.values()[colorId].toString());
                    obj.setImgFlag(true);
                }
                obj.setGrpId(gid);
                obj.setGrpName(groupName);
                obj.setMemberCount(1);
                obj.setIsPrivate(isPrivate);
                obj.setColorCode(ContactColor.values()[colorId].toString());

                if (ishandle) {
                    obj.setAdminUid(ownerUID);
                    obj.setIsHandle(true);
                    obj.setHandleType("normalHandle");
                } else {
                    obj.setAdminId(String.valueOf(PId));
                }

                obj.adminUIds.add(ownerUID);

                obj.setIsActive(1);
                obj.setIsDeleted(0);
                obj.setDesc(groupDesc);

                GroupMessageLoader.groupMsgMap.put(gid, obj);
            }

            // User Details Map
            UserDetails userdetails = new UserDetails();
            userdetails.setFirstName(ownerName);
            userdetails.setId(Cid);
            userdetails.setColorCode(ContactColor.values()[colorId].toString());
            userdetails.phones.add(String.valueOf(PId));
            ContactsLoaderDB.userDetailsMap.put(Cid, userdetails);


            Phone phone = new Phone();
            phone.setId(String.valueOf(PId));
            phone.setPhone(ownerNo);
            phone.setServerId(ownerUID);
            phone.setIsAppId(true);
            phone.setFirstName(ownerName);
            phone.setUserId(Cid);
            phone.setPhoneType("Mobile");

            ContactsLoaderDB.phoneMap.put(String.valueOf(PId), phone);

            if (ownerNo != null && !ownerNo.isEmpty()) {
                ContactsLoaderDB.mapByPhone.put(ownerNo, phone);
            }

            if (ContactsLoaderDB.uidMap.containsKey(ownerUID)) {
                ContactsLoaderDB.uidMap.get(ownerUID).setPhoneId(PId);
            } else {
                UidDataClass obj = new UidDataClass();
                obj.setPhoneId(PId);
                ContactsLoaderDB.uidMap.put(ownerUID, obj);
            }
        } else {
            // Known owner: no contact or phone rows are created and the id counters stay
            // untouched. Only the uid map, the group or handle row and the existing phone row are
            // updated.
            if (ContactsLoaderDB.uidMap.containsKey(ownerUID)) {
                UidDataClass ucs = ContactsLoaderDB.uidMap.get(ownerUID);
                ucs.setPhoneId(PId);
                ucs.setFirstName(ownerName);
            } else {
                UidDataClass ucs = new UidDataClass();
                ucs.setPhoneId(PId);
                ucs.setFirstName(ownerName);
                ContactsLoaderDB.uidMap.put(ownerUID, ucs);
            }

            if (ishandle) {
                // Handle Changes
                int limitHandle = sf.getInt("limitHandle", 5000);
                if (isPrivate == 1) {
                    limitHandle = sf.getInt("limitHandlePrivate", 15000);
                }
                if (dbHelper.isHandleTableByGid(gid)) {
                    dbHelper.updateHandleIsDeletedActiveByGid(gid, 0, 1);
                } else {
                    dbHelper.insertHandleDetails(gid, groupName, groupDesc, ownerAvatar
                            , "", ownerUID, isPrivate, 0, ContactColor.values()[colorId].toString(), 1, 1, limitHandle, 0L, "normalHandle", 0);
                }
                dbHelper.upsertGroupAdminData(gid, ownerUID);
            } else {
                // Group Changes
                if (dbHelper.isGroupTableByGid(gid)) {
                    dbHelper.updateGroupIsDeleted(gid, 0);
                    dbHelper.updateGroupIsActiveByGid(gid, 1);
                } else {
                    dbHelper.insertGroup_data(gid, groupName, groupDesc, ownerAvatar
                            , "", String.valueOf(PId), isPrivate, 0, ContactColor.values()[colorId].toString(), 1, 1);
                }
                dbHelper.upsertGroupAdminData(gid, ownerUID);
            }

            // The existing phone row takes the owner's uid and name from the invite.
            dbHelper.updateUidAndNameForPhone(ownerUID, String.valueOf(PId),
                    ownerName, "", "");

            dbHelper.upsertGroupMemberDataForHandle(gid, PId, "phoneTable", ownerUID);

            if (ownerName != null && !ownerName.isEmpty()) {
                dbHelper.insertUserServerInfo(ownerUID, ownerName, "", "");
            }
            if (ContactsLoaderDB.uidMap.containsKey(ownerUID)) {
                UidDataClass uidObj = ContactsLoaderDB.uidMap.get(ownerUID);
                uidObj.setFirstName(ownerName);
                uidObj.setLastName("");
            } else {
                UidDataClass uidObj = new UidDataClass();
                uidObj.setFirstName(ownerName);
                uidObj.setLastName("");
                ContactsLoaderDB.uidMap.put(ownerUID, uidObj);
            }


            if (GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                GroupInfo member = GroupMessageLoader.groupMsgMap.get(gid);

                if (ownerAvatar != null && !ownerAvatar.isEmpty()) {
                    member.setUsersAvatarLowRes(ownerAvatar);
                    member.setImgFlag(false);
                } else {
                    member.setColorCode(ContactColor.values()[colorId].toString());
                    member.setImgFlag(true);
                }

                if (ishandle) {
                    member.setAdminUid(ownerUID);
                    member.setIsHandle(true);
                    member.setIsActive(1);
                    member.setIsDeleted(0);
                    member.setHandleType("normalHandle");
                } else {
                    member.setAdminId(String.valueOf(PId));
                }

                member.adminUIds.add(ownerUID);

                if (ownerAvatar != null && !ownerAvatar.isEmpty()) {
                    member.setUsersAvatarLowRes(ownerAvatar);
                    member.setImgFlag(false);
                } else {
                    member.setColorCode(ContactColor.values()[colorId].toString());
                    member.setImgFlag(true);
                }
                member.setIsPrivate(isPrivate);
                member.setGrpName(groupName);
                member.setDesc(groupDesc);
                member.setMemberCount(1);
                member.setColorCode(ContactColor.values()[colorId].toString());

            } else {
                GroupInfo member = new GroupInfo();

                if (ownerAvatar != null && !ownerAvatar.isEmpty()) {
                    member.setUsersAvatarLowRes(ownerAvatar);
                    member.setImgFlag(false);
                } else {
                    member.setColorCode(ContactColor.values()[colorId].toString());
                    member.setImgFlag(true);
                }

                member.setGrpId(gid);
                member.setGrpName(groupName);
                if (ishandle) {
                    member.setAdminUid(ownerUID);
                    member.setIsHandle(true);
                    member.setIsActive(1);
                    member.setIsDeleted(0);
                    member.setHandleType("normalHandle");
                } else {
                    member.setAdminId(String.valueOf(PId));
                }

                member.adminUIds.add(ownerUID);
                member.setIsPrivate(isPrivate);
                member.setDesc(groupDesc);
                member.setMemberCount(1);
                member.setColorCode(ContactColor.values()[colorId].toString());

                GroupMessageLoader.groupMsgMap.put(gid, member);
            }
        }

        // Update Work Space
        String msgg = dbHelper.getGroupMsg(gid, 1);
        // Message type 7 shows the group's last stored message. With no stored message it falls
        // back to type 4 and a "welcome to <group name>" text.
        int msgType1 = 7;
        if (msgg == null || msgg.isEmpty()) {
            msgg = context.getString(R.string.welecomeTo) + " " + groupName;
            msgType1 = 4;
        }

        // Both invite types are rewritten because the workspace row may have been stored under
        // either one.
        dbHelper.updateWorkspaceAsTypeAndUid(0, "groupInvite",
                gid, msgg, msgType1, 1, "EtherGrp", 0,"","");

        dbHelper.updateWorkspaceAsTypeAndUid(0, "handleInvite",
                gid, msgg, msgType1, 1, "EtherGrp", 0,"","");

        // This runs for plain groups as well as handles.
        dbHelper.updateHandleIsDeletedActiveByGid(gid, 0, 1);

        String uid = sf.getString("uid", "");

        // Registers the local user, read from the "uid" preference, as a member with the fixed
        // phone id 1.
        dbHelper.upsertGroupMemberDataForHandle(gid, 1, "phoneTable", uid);

        // msgKeyMap keys are the type name joined to the gid. For example, gid "g42" gives
        // "groupInviteg42". The existing icon id is moved to "EtherGrpg42", so the same workspace
        // entry is reused in place.
        if (Constant.msgKeyMap.containsKey("groupInvite".trim() + gid.trim())) {
            Integer iconid = Constant.msgKeyMap.get("groupInvite".trim() + gid.trim());
            // workspaceMsgMap must hold every icon id that msgKeyMap points to.
            WorkspaceMsg obj = Constant.workspaceMsgMap.get(iconid);

            obj.setIsDecline(0);
            obj.setTypeId(gid);
            obj.setMessage(msgg);
            obj.setMessageType(msgType1);
            obj.setType("EtherGrp");
            obj.setIsActive(1);
            obj.setMsgStatus(0);
            obj.setSenderName("");
            obj.setMsgCast("");

            Constant.msgKeyMap.put("EtherGrp".trim() + gid.trim(), iconid);
            Constant.msgKeyMap.remove("groupInvite".trim() + gid.trim());

        } else {
            if (!Constant.msgKeyMap.containsKey("handleInvite".trim() + gid.trim())) {
                // No invite entry is in memory, so a fresh "EtherGrp" entry is built using the
                // workspace id stored in the database.
                int index = dbHelper.getWorkspaceIdByGid(gid, "EtherGrp");
                WorkspaceMsg obj = getWorkSpaceMsg(index, "EtherGrp", gid,
                        msgg, "1", l, "", "", 1, 0, groupName, msgType1, 0, "", 0, 0, "", "");
                Constant.workspaceMsgMap.put(index, obj);
                Constant.msgKeyMap.put("EtherGrp".trim() + gid.trim(), index);
            } else {

                Integer iconid = Constant.msgKeyMap.get("handleInvite".trim() + gid.trim());
                WorkspaceMsg obj = Constant.workspaceMsgMap.get(iconid);

                obj.setIsDecline(0);
                obj.setTypeId(gid);
                obj.setMessage(msgg);
                obj.setMessageType(msgType1);
                obj.setType("EtherGrp");

                obj.setIsActive(1);
                obj.setMsgStatus(0);
                obj.setMsgCast("");
                obj.setSenderName("");

                Constant.msgKeyMap.put("EtherGrp".trim() + gid.trim(), iconid);
                Constant.msgKeyMap.remove("handleInvite".trim() + gid.trim());
            }
        }

        // The invite row is removed only after the workspace entry has been re-keyed.
        dbHelper.deleteGrpInviteGid(gid);

        return true;
    }

    /**
     * Adds an email to contact cid, creating the contact first when cid is 0. It returns the new
     * email id taken from the "emailCount" counter. serverId must be non-null, and an empty
     * serverId means the email has no server uid.
     */
    private static int emailUpdate(int cid, String firstName, String lastName, String email, String serverId, DBHelper dbHelper, String toMail) {
        SharedPreferences sf = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", 0);

        int emailCount = sf.getInt("emailCount", 0);
        int contactCount = sf.getInt("contactCount", 0);

        Random rd = new Random();
        final String lName;
        if (lastName == null) {
            lName = "";
        } else {
            lName = lastName;
        }
        int colorId = rd.nextInt(7) + 1;
        // A cid of 0 means there is no contact yet, so one is created from the contactCount
        // counter, which is then advanced.
        if (cid == 0) {
            dbHelper.insertuser_detailstable_data(contactCount, firstName, lName, "", "", ContactColor.values()[colorId].toString());
            ApplicationLoader.editSharedInt("contactCount", contactCount + 1);
            cid = contactCount;
        }

        Cursor getMail = dbHelper.getPhoneDetailByUid(serverId);
        boolean appidserver = false;
        if (getMail.getCount() > 0) {
            getMail.moveToFirst();
            // The stored flag is text, and only "true" (any case) parses as true. A missing row
            // also leaves it false.
            appidserver = Boolean.parseBoolean(getMail.getString(getMail.getColumnIndex("appidserver")));
        }
        getMail.close();
        dbHelper.insertEmailTable(emailCount, contactCount, email, String.valueOf(appidserver), serverId,
                1, appidserver ? 1 : 0, firstName, lName, toMail);
        // The counter is advanced after the insert so the next email gets a new id.
        ApplicationLoader.editSharedInt("emailCount", emailCount + 1);
        // User Details Map
        if (ContactsLoaderDB.userDetailsMap.containsKey(cid)) {
            UserDetails userdetails = ContactsLoaderDB.userDetailsMap.get(cid);
            userdetails.setFirstName(firstName);
            userdetails.setLastName(lName);
            // An existing contact's colour is replaced with the newly picked random one.
            userdetails.setColorCode(ContactColor.values()[colorId].toString());
            userdetails.emails.add(String.valueOf(emailCount));
        } else {
            UserDetails userdetails = new UserDetails();
            userdetails.setId(cid);
            userdetails.setFirstName(firstName);
            userdetails.setLastName(lName);
            userdetails.setColorCode(ContactColor.values()[colorId].toString());
            userdetails.emails.add(String.valueOf(emailCount));
            ContactsLoaderDB.userDetailsMap.put(cid, userdetails);

        }


        // Email add to Map
        Email emailObj = new Email();
        emailObj.setEmail(email);
        emailObj.setEmailVerified(false);
        emailObj.setId(String.valueOf(emailCount));
        emailObj.setFirstName(firstName);
        emailObj.setLastName(lName);
        emailObj.setIsDeleted(1);
        if (!serverId.isEmpty()) {
            emailObj.setServerUid(serverId);
        }
        emailObj.setUserId(cid);

        ContactsLoaderDB.emailMap.put(String.valueOf(emailCount), emailObj);
        // mapByEmail is keyed by address, so a later entry for the same address replaces the
        // earlier one.
        ContactsLoaderDB.mapByEmail.put(email, emailObj);
        if (!serverId.isEmpty()) {
            if (!ContactsLoaderDB.uidMap.containsKey(serverId)) {
                UidDataClass obj = new UidDataClass();
                obj.setEmailId(emailCount);
                ContactsLoaderDB.uidMap.put(serverId, obj);
            } else {
                ContactsLoaderDB.uidMap.get(serverId).setEmailId(emailCount);
            }
        }
        return emailCount;
    }

    /**
     * Builds a ChatDetails from its fields one to one. orgMsgDes is stored as the reply-to uid and
     * fileOwnUid as the own-avatar value. fileAvatar must be non-null, and an empty fileAvatar
     * leaves the object's default in place.
     */
    private static ChatDetails getChatDetailsObj(String id, String groupMsgText, long groupMsgDateTime, String userUid, String usersLocalDisplayName,
                                                 String userContactCode, Bitmap usersBitmapAvatar, int groupMsgAck, int groupMsgAckCount,
                                                 long groupMsgResId, String cast, int deli, String msgType1, String latitude, String longitude,
                                                 String eventAddress, String eventDesc, String eventTime, String eventDate, int fileUploadId, String fileMD, String filePath,
                                                 String fileKey, String fileName, String fileSize, String fileExtension, String fileAvatar, String downloadUrl,
                                                 Bitmap fileBitmapAvatar, String tempPath, int fileStart, String fileOwnUid,
                                                 String tempMd, String expiresIn, int deliveredCount, int memberCount, String repliesTo,
                                                 String fileText, String orgMsg, String orgMsgDes, String orgMsgUUid, String senderMsgUUID) {
        ChatDetails chatObj = new ChatDetails();
        chatObj.setId(id);
        chatObj.setGroupMsgText(groupMsgText);
        chatObj.setGroupMsgDateTime(groupMsgDateTime);
        chatObj.setUserUid(userUid);
        chatObj.setUsersLocalDisplayName(usersLocalDisplayName);
        chatObj.setUserContactCode(userContactCode);
        chatObj.setUsersBitmapAvatar(usersBitmapAvatar);
        chatObj.setGroupMsgAck(groupMsgAck);
        chatObj.setGroupMsgAckCount(groupMsgAckCount);
        chatObj.setGroupMsgResId(groupMsgResId);
        chatObj.setRepliedTo(repliesTo);
        chatObj.setCast(cast);
        chatObj.setDeli(deli);
        chatObj.setMsgType(msgType1);
        chatObj.setLatitude(latitude);
        chatObj.setLongitude(longitude);
        chatObj.setEventAddress(eventAddress);
        chatObj.setEventDesc(eventDesc);
        chatObj.setEventTime(eventTime);
        chatObj.setEventDate(eventDate);
        chatObj.setUploadId(fileUploadId);

        chatObj.setFileMD(fileMD);
        chatObj.setFilePath(filePath);
        chatObj.setFileKey(fileKey);
        chatObj.setFileName(fileName);
        chatObj.setFileSize(fileSize);
        chatObj.setFileExtension(fileExtension);
        chatObj.setFileBitmapAvatar(fileBitmapAvatar);

        if (!fileAvatar.isEmpty())
            chatObj.setFileAvatar(fileAvatar);
        chatObj.setDownloadUrl(downloadUrl);

        chatObj.setFileStart(fileStart);
        chatObj.setTempPath(tempPath);

        chatObj.setTempMd(tempMd);
        chatObj.setExpiresIn(expiresIn);
        chatObj.setFileOwnAvatar(fileOwnUid);
        chatObj.setDeliveredCount(deliveredCount);
        chatObj.setMemberCount(memberCount);
        chatObj.setFileText(fileText);
        chatObj.setOrgMsg(orgMsg);
        chatObj.setOrgMsgRepplyToUid(orgMsgDes);
        chatObj.setOrgMsgUUid(orgMsgUUid);

        chatObj.setSenderMsgLocalUUID(senderMsgUUID);
        return chatObj;
    }

    /**
     * Decodes twice. The first pass reads only the dimensions and the second loads the
     * full-resolution pixels, which are then scaled. The context argument is not read.
     */
    private static Bitmap getCompress(String imagePath, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        int origW = options.outWidth;
        int origH = options.outHeight;

        // The shorter side becomes 720 px, the longer one keeps the aspect ratio
        int finalW = 0, finalH = 0;

        if (origW > origH) {
            finalH = 720;
            // For example, 4000x3000 gives a factor of 1.333 and a result of 960x720, while
            // 3000x4000 gives 720x960. A square image takes the else branch and becomes 720x720.
            double factor = (double) origW / (double) origH;
            finalW = (int) (factor * 720.0);

        } else {
            finalW = 720;
            double factor = (double) origH / (double) origW;
            finalH = (int) (factor * 720.0);

        }

        options.inJustDecodeBounds = false;
        options.inMutable = true;
        // No sample size is set, so the whole original image is held in memory until it is
        // recycled below.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, finalW, finalH, true);

        // The source is recycled once the scaled copy exists, so callers only ever hold
        // resizedBitmap.
        if (bitmap != null) {
            bitmap.recycle();
        }


        return resizedBitmap;
    }


}
