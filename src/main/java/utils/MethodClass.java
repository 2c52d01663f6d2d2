package utils;

import DataBase.DBHelper;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.R;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.Photo;
import contact.UidDataClass;
import contact.UserDetails;
import enums.ContactColor;
import extra.ChatDetails;
import extra.FileUpload;
import extra.GroupInfo;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import services.EtherReceiveMsgServiceClass;

public class MethodClass {

    /**
     * This is a shared static map. It is concurrent so that several threads can read and write it
     * without extra locking.
     */
    public static final ConcurrentHashMap<String ,
            ArrayList<Map<String,String> > > shareMap = new ConcurrentHashMap<>();

    /**
     * Returns a power of two that keeps both decoded sides at least the requested size. For
     * 4000x3000 scaled to 1000x750 the halves are 2000x1500; 2000/2 = 1000 is not above 1000, so
     * the result is 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // The loop stops as soon as either halved side would reach the requested size.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

        }
        return inSampleSize;
    }


    /**
     * Links a server id to a local phone entry and makes sure a private workspace exists for it.
     * The first branch handles a server id already in uidMap. The second handles a number already
     * in mapByPhone. The third handles anything else. The returned PhoneId is the key for that
     * workspace.
     */
    public static int confirmChatMethod(Context context,String serverId,
                                        String userProfilePhoto, String userName, String phNo){

        SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.
                getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        DBHelper dataBase = DBHelper.getInstance(context);

        int PhoneId = 0;

        if(ContactsLoaderDB.uidMap.containsKey(serverId)){

            Photo getPhoto;
            String userStatus = "";

            UidDataClass getUid = ContactsLoaderDB.uidMap.get(serverId);



            if(userName != null && !userName.isEmpty()) {

                userStatus = getUid.getStatus();

                dataBase.insertUserServerInfo(serverId, userName, "", userStatus);

            }

            getUid.setFirstName(userName);
            getUid.setLastName("");

            // The photo is touched only when a non-empty avatar is given. An existing photo row is
            // updated and a missing one is inserted.
            if(userProfilePhoto != null && !userProfilePhoto.isEmpty()) {

                if (ContactsLoaderDB.imageMap.containsKey(serverId)) {
                    getPhoto = ContactsLoaderDB.imageMap.get(serverId);
                    getPhoto.setAvatar(userProfilePhoto);
                    Cursor chkProfilePhotoId = dataBase.getPhotoDetailsByPhotoId(serverId);
                    if (chkProfilePhotoId.getCount() > 0) {
                        chkProfilePhotoId.moveToFirst();
                        // The cursor is closed before the write, so it is not held open during the
                        // update.
                        chkProfilePhotoId.close();
                        dataBase.updateUserPhoto(serverId, userProfilePhoto);
                    } else {
                        chkProfilePhotoId.close();
                        dataBase.insertPhotoDetails(serverId, userProfilePhoto, "");
                    }

                } else {
                    getPhoto = new Photo();
                    getPhoto.setAvatar(userProfilePhoto);
                    getPhoto.setImgFlag(false);
                    getPhoto.setId(String.valueOf(0));
                    getPhoto.setServerUid(serverId);
                    ContactsLoaderDB.imageMap.put(serverId, getPhoto);
                    dataBase.insertPhotoDetails(serverId, userProfilePhoto, "");
                }
            }

            // A phone id of 0 means no phone row is linked to this server id. The branches below
            // create one and link it, from the email's contact when there is one.
            if(getUid.getPhoneId() != 0){

                PhoneId = getUid.getPhoneId();

                Phone getPhone = ContactsLoaderDB.phoneMap.get(String.valueOf(PhoneId));
                getPhone.setFirstName(userName);
                getPhone.setIsAppId(true);
                getPhone.setServerId(serverId);
                getPhone.setLastName("");

                // The same contact is also kept under its number, so this entry is updated with
                // the same values as the phoneMap entry.
                Phone getSelectedPhone = ContactsLoaderDB.mapByPhone.get(getPhone.getPhone());
                getSelectedPhone.setFirstName(userName);
                getSelectedPhone.setIsAppId(true);
                getSelectedPhone.setServerId(serverId);
                getSelectedPhone.setLastName("");


            }else if(getUid.getEmailId() != 0){

                int emailId = getUid.getEmailId();
                int userId = ContactsLoaderDB.emailMap.get(String.valueOf(emailId)).getUserId();

                // phoneCount holds the next free phone id. It is read before the insert and
                // written back as PhoneId + 1 afterwards, so a stored 42 gives this contact id 42
                // and leaves 43 for the next one.
                PhoneId = sharedPreferences.getInt("phoneCount",0);

                dataBase.insertPhoneTable(PhoneId, userId, phNo, "Mobile",
                        serverId, "true", 0, userName, "", userStatus);
                dataBase.updateUserDetails(userId, userName, "");

                UserDetails userDetails =  ContactsLoaderDB.userDetailsMap.get(userId);

                if (userDetails != null) {
                    userDetails.phones.add(String.valueOf(PhoneId));
                    userDetails.setFirstName(userName);
                }

                Phone phone = new Phone();
                phone.setId(String.valueOf(PhoneId));
                phone.setPhone(phNo);
                phone.setServerId(serverId);
                phone.setUserId(userId);
                phone.setFirstName(userName);
                phone.setLastName("");
                phone.setIsAppId(true);
                phone.setPhoneType("Mobile");

                ContactsLoaderDB.phoneMap.put(String.valueOf(PhoneId), phone);
                ContactsLoaderDB.mapByPhone.put(phNo, phone);

                getUid.setPhoneId(PhoneId);

                if(userProfilePhoto != null && !userProfilePhoto.isEmpty()) {

                    Photo photo = new Photo();
                    photo.setAvatar(userProfilePhoto);
                    photo.setId(String.valueOf(PhoneId));
                    ContactsLoaderDB.imageMap.put(serverId, photo);
                    dataBase.insertPhotoDetails(serverId,userProfilePhoto,"");
                }
                // This must run after the insert so that two new phones never share an id.
                int PhoneCount =   PhoneId + 1;
                ApplicationLoader.editSharedInt("phoneCount",PhoneCount);
            }else{
                PhoneId = phoneUpdate(userName, "", phNo, serverId, "", "true",
                        dataBase, context, userStatus);
            }


        }else if(ContactsLoaderDB.mapByPhone.containsKey(phNo)){

            Phone getSelectedPhone = ContactsLoaderDB.mapByPhone.get(phNo);
            getSelectedPhone.setServerId(serverId);
            getSelectedPhone.setIsAppId(true);
            getSelectedPhone.setFirstName(userName);
            getSelectedPhone.setLastName("");

            Phone resultPhone = ContactsLoaderDB.phoneMap.get(getSelectedPhone.getId());
            resultPhone.setServerId(serverId);
            resultPhone.setIsAppId(true);
            dataBase.updateUIDForPhone(serverId,resultPhone.getId(),"true");

            String userStatus = "";

            Cursor chkUserServerDetails = dataBase.getUserServerInfoDetails(serverId);
            if(chkUserServerDetails.getCount() > 0){

                chkUserServerDetails.moveToFirst();

                userStatus = chkUserServerDetails.getString(chkUserServerDetails.getColumnIndex("usi_status"));


            }
            chkUserServerDetails.close();

            if(userName != null && !userName.isEmpty()) {

                dataBase.insertUserServerInfo(serverId, userName, "", userStatus);

            }

            // In this branch the workspace key is the id of the phoneMap entry.
            PhoneId = Integer.parseInt(resultPhone.getId());
            Photo getPhoto;

            UidDataClass getUid =  new UidDataClass();
            getUid.setFirstName(userName);
            getUid.setLastName("");
            getUid.setStatus(userStatus);
            getUid.setPhoneId(Integer.parseInt(getSelectedPhone.getId()));

            // Registering the server id here means a later call for it takes the first branch.
            ContactsLoaderDB.uidMap.put(serverId,getUid);

            if(userProfilePhoto != null && !userProfilePhoto.isEmpty()) {

                if (ContactsLoaderDB.imageMap.containsKey(serverId)) {
                    getPhoto = ContactsLoaderDB.imageMap.get(serverId);
                    getPhoto.setAvatar(userProfilePhoto);
                    Cursor chkProfilePhotoId = dataBase.getPhotoDetailsByPhotoId(serverId);
                    if (chkProfilePhotoId.getCount() > 0) {
                        chkProfilePhotoId.moveToFirst();
                        chkProfilePhotoId.close();
                        dataBase.updateUserPhoto(serverId, userProfilePhoto);
                    } else {
                        chkProfilePhotoId.close();
                        dataBase.insertPhotoDetails(serverId, userProfilePhoto, "");
                    }

                } else {
                    getPhoto = new Photo();
                    getPhoto.setAvatar(userProfilePhoto);
                    getPhoto.setId(String.valueOf(PhoneId));
                    getPhoto.setServerUid(serverId);
                    ContactsLoaderDB.imageMap.put(serverId, getPhoto);
                    dataBase.insertPhotoDetails(serverId, userProfilePhoto, "");
                }
            }

        }else{

            String userStatus = "";

            Cursor chkUserServerDetails = dataBase.getUserServerInfoDetails(serverId);
            if(chkUserServerDetails.getCount() > 0){

                chkUserServerDetails.moveToFirst();

                userStatus = chkUserServerDetails.getString(chkUserServerDetails.getColumnIndex("usi_status"));


            }
            chkUserServerDetails.close();

            PhoneId = phoneUpdate(userName, "", phNo, serverId, userProfilePhoto, "true",
                    dataBase, context, userStatus);
        }

        long getCurrentTime = new DateTime().getMillis();

        // With no stored private message, a placeholder text is used with type 3; otherwise the
        // stored text is used with type 7.
        String getPrivateMsgCharSeq = dataBase.getPrivateMsg(serverId,1);
        int messageType;

        if(getPrivateMsgCharSeq == null || getPrivateMsgCharSeq.isEmpty()){

            getPrivateMsgCharSeq = context.getString(R.string.startYourChatMessageCommunication);
            messageType = 3;

        }else{
            messageType = 7;
        }

        Cursor chkPrivateWorkSpace = dataBase.getWorkspaceAsChatMode(String.valueOf(PhoneId),
                "phoneTable");
        // An existing workspace is reopened only when is_active is 0. An active one is left as it
        // is.
        if (chkPrivateWorkSpace.getCount() > 0) {

            chkPrivateWorkSpace.moveToFirst();

            int wm_id = chkPrivateWorkSpace.getInt(chkPrivateWorkSpace.getColumnIndex("id"));
            int is_active = chkPrivateWorkSpace.getInt(chkPrivateWorkSpace.getColumnIndex("is_active"));

            if (is_active == 0) {

                dataBase.updateWorkspaceAsMode(String.valueOf(PhoneId), "phoneTable",serverId,
                        getPrivateMsgCharSeq, getCurrentTime,1,messageType,0,"EtherPrivate",
                        0,"","");

                upsertWorkspaceMapForPrivate(context, serverId, System.currentTimeMillis(), PhoneId,
                        "phoneTable", wm_id, userName, getPrivateMsgCharSeq, messageType);
            }

            chkPrivateWorkSpace.close();

        } else {

            chkPrivateWorkSpace.close();

            String flag_value = "chatInvite";
            int type_value = 1;

            // A new workspace is created here. Its id is then read back by type and server id,
            // because this call does not return it.
            dataBase.updateWorkspaceForPrivate(0, flag_value, serverId, getPrivateMsgCharSeq,
                    messageType, type_value, "EtherPrivate",String.valueOf(PhoneId),
                    "phoneTable",0,"","");

            int workSpaceId = dataBase.getWorkspaceIdByType("EtherPrivate",serverId);

            upsertWorkspaceMapForPrivate(context, serverId, System.currentTimeMillis(), PhoneId,
                    "phoneTable",workSpaceId, userName, getPrivateMsgCharSeq, messageType);
        }

        return  PhoneId;
    }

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
        SharedPreferences sf = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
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
            // A confirmed group is active, as its row above (handles were set in the branches).
            GroupMessageLoader.groupMsgMap.get(gid).setIsActive(1);
            GroupMessageLoader.groupMsgMap.get(gid).setIsDeleted(0);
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
        SharedPreferences sf = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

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
        dbHelper.insertEmailTable(emailCount, cid, email, String.valueOf(appidserver), serverId,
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
        if (bitmap == null)
            return null;

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, finalW, finalH, true);

        // The source is recycled once the scaled copy exists, so callers only ever hold
        // resizedBitmap.
        if (bitmap != null) {
            bitmap.recycle();
        }


        return resizedBitmap;
    }

    /**
     * Fetches a group's info from serverURL and writes its name, image, description, member count,
     * admins and members into the database and the in-memory caches. Returns false only when the
     * request yields null. It returns true otherwise, including after an exception has been caught
     * and logged.
     */
    public static boolean getGroupMembers(Context mContext, String uid, String serverURL, String auGrpInviteId) {

        UserDetails mUserDetails;

        try {
            // The same preferences feed the request and supply the local user's "uid", which is
            // compared against each member.
            SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

                JSONObject groupInfo = makeHttpRequest(serverURL, prefs);

                if (groupInfo == null) {
                    return false;
                }

                String group = null, groupImgUrl = null, groupDesc = null;


                DBHelper dbHelper = DBHelper.getInstance(mContext);

                JSONObject jsonObjectInfo = groupInfo.optJSONObject("groupInfo");

                GroupInfo grpInfo = null;

                // isNull is true for a missing key and for JSON null, so only fields actually sent
                // overwrite stored data.
                if (!jsonObjectInfo.isNull("group")) {
                    group = jsonObjectInfo.optString("group");
                    dbHelper.updateGroupName(uid, group);
                    dbHelper.updateHandleName(uid, group);
                    dbHelper.insertPhotoDownLoad(uid, 1);

                    // The last group message is kept as the list preview. When there is none, the
                    // preview becomes the welcome text followed by a space and the group name.
                    String data1 = dbHelper.getGroupMsg(uid, 1);
                    if (data1 == null || data1.isEmpty()) {
                        data1 = mContext.getString(R.string.welecomeTo) + " " + group;
                    }

                    dbHelper.updateWorkspaceNameAsTypeAndUid("EtherGrp", uid, data1, 0, "", "");

                    // The on-screen workspace entry is refreshed only if it is already listed.
                    // msgKeyMap maps the key "EtherGrp" plus the trimmed uid to a position in
                    // workspaceMsgMap.
                    if (Constant.msgKeyMap.containsKey("EtherGrp" + uid.trim())) {

                        Integer workspacePos = Constant.msgKeyMap.get("EtherGrp".trim() + uid.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(workspacePos);
                        workspaceMsg.setName(group);
                        workspaceMsg.setMessage(data1);
                        workspaceMsg.setDeleteChat(0);
                        workspaceMsg.setMsgCast("");
                    }

                    // groupMsgMap is filled get-or-create: whichever block runs first creates the
                    // GroupInfo with its id, and later blocks reuse it.
                    if (GroupMessageLoader.groupMsgMap.containsKey(uid)) {
                        grpInfo = GroupMessageLoader.groupMsgMap.get(uid);
                        grpInfo.setGrpName(group);
                    } else {
                        grpInfo = new GroupInfo();
                        grpInfo.setGrpName(group);
                        grpInfo.setGrpId(uid);
                        GroupMessageLoader.groupMsgMap.put(uid, grpInfo);
                    }
                }

                if (!jsonObjectInfo.isNull("img")) {
                    groupImgUrl = jsonObjectInfo.optString("img");
                    dbHelper.updateGroupImgByGid(uid, groupImgUrl, "");
                    dbHelper.updateHandleLowImage(uid, groupImgUrl);

                    if (GroupMessageLoader.groupMsgMap.containsKey(uid)) {

                        grpInfo = GroupMessageLoader.groupMsgMap.get(uid);

                        // An empty img value means the group has no picture. The cached local file
                        // is deleted and a placeholder color is used instead.
                        if (groupImgUrl == null || groupImgUrl.isEmpty()) {

                            // The bitmap is loaded only to test whether a cached file exists. It
                            // is recycled right after, so it is never displayed.
                            Bitmap imgBitmap = CompressedCode.getImageFromFloder(uid);
                            if (uid != null && imgBitmap != null) {
                                CompressedCode.deleteFile(mContext, uid);
                            }

                            if (imgBitmap != null)
                                imgBitmap.recycle();

                            // no image: pick a random placeholder color
                            int Min = 1;
                            int Max = 7;
                            Random random = new Random();
                            // nextInt(7) returns 0 to 6, so mNumber ranges from 1 to 7.
                            int mNumber = random.nextInt(Max - Min + 1) + Min;
                            grpInfo.setUsersAvatarLowRes("");

                            // Index 0 is never chosen, so ContactColor must have at least eight
                            // constants for indexes 1 through 7.
                            grpInfo.setColorCode(ContactColor.values()[mNumber].toString());

                            grpInfo.setImgFlag(true);
                        } else {
                            grpInfo.setUsersAvatarLowRes(groupImgUrl);
                            grpInfo.setImgFlag(false);
                        }

                    } else {
                        grpInfo = new GroupInfo();
                        grpInfo.setUsersAvatarLowRes(groupImgUrl);
                        grpInfo.setGrpId(uid);
                        grpInfo.setImgFlag(false);
                        GroupMessageLoader.groupMsgMap.put(uid, grpInfo);
                    }
                } else {

                    // A missing or null img is treated like an empty one: the local file is
                    // dropped and a random color is assigned.
                    Bitmap imgBitmap = CompressedCode.getImageFromFloder(uid);
                    if (uid != null && imgBitmap != null) {
                        CompressedCode.deleteFile(mContext, uid);
                    }

                    if (imgBitmap != null)
                        imgBitmap.recycle();

                    int Min = 1;
                    int Max = 7;
                    Random random = new Random();
                    int mNumber = random.nextInt(Max - Min + 1) + Min;
                    grpInfo.setUsersAvatarLowRes("");

                    grpInfo.setColorCode(ContactColor.values()[mNumber].toString());

                    grpInfo.setImgFlag(true);

                    grpInfo.setColorCode(ContactColor.values()[mNumber].toString());
                }

                if (!jsonObjectInfo.isNull("desc")) {
                    groupDesc = jsonObjectInfo.optString("desc");
                    dbHelper.updateGroupDescription(uid, groupDesc);
                    dbHelper.updateHandleDescription(uid, groupDesc);

                    if (GroupMessageLoader.groupMsgMap.containsKey(uid)) {
                        grpInfo = GroupMessageLoader.groupMsgMap.get(uid);
                        grpInfo.setDesc(groupDesc);
                    } else {
                        grpInfo = new GroupInfo();
                        grpInfo.setDesc(groupDesc);
                        grpInfo.setGrpId(uid);
                        GroupMessageLoader.groupMsgMap.put(uid, grpInfo);
                    }
                }

                // getJSONArray throws when "members" is absent. That ends the sync in the catch
                // block, leaving the invite row in place.
                JSONArray jsonArray = groupInfo.getJSONArray("members");

                // The count is the raw array length, so it includes the local user and members
                // with neither phone nor email.
                dbHelper.updateGroupMemberCount(uid, jsonArray.length());
                dbHelper.updateHandleMemberCount(uid, jsonArray.length());

                if (GroupMessageLoader.groupMsgMap.containsKey(uid))
                {
                    grpInfo = GroupMessageLoader.groupMsgMap.get(uid);
                    grpInfo.setMemberCount(jsonArray.length());
                }

                // The admin table for this group is cleared before the member loop, so it is
                // rebuilt from this member list alone. Members no longer flagged isAdmin drop out.
                dbHelper.deleteGroupAdminTableGid(uid);

                String userId, email, phone, fname, lname, status, avatar;

                // members not yet known locally, inserted as new contacts afterwards
                List<UserDetails> udList = new ArrayList<>();

                boolean van;
                int phoneId, emailId;


                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject json = jsonArray.getJSONObject(i);

                    userId = json.optString("uid");
                    fname = json.optString("firstName");
                    lname = json.optString("lastName");
                    avatar = json.optString("avatar");
                    phone = json.optString("phone");
                    email = json.optString("email");
                    status= json.optString("status");
                    // optBoolean gives false when the key is missing. The flag is stored as the
                    // string "true" or "false".
                    van = json.optBoolean("emailVerified");

                    boolean hasApp = json.optBoolean("hasAppid");

                    // canInvite is 1 only when the server reports hasAppid true. appIdBitMap is
                    // the same flag as a string, used for phone rows.
                    int canInvite = (hasApp) ? 1 : 0;

                    // The isNull check comes first because getBoolean throws when the key is
                    // missing. A missing or null isAdmin means not an admin.
                    if (!json.isNull("isAdmin") && json.getBoolean("isAdmin")) {
                        dbHelper.upsertGroupAdminData(uid, userId);
                        grpInfo.adminUIds.add(userId);
                    }

                    String appIdBitMap = (canInvite == 0) ? "false" : "true";

                    // Server names are stored only when a first name is present; an empty first
                    // name leaves the stored info untouched.
                    if (fname != null && !fname.isEmpty()) {
                        dbHelper.insertUserServerInfo(userId, fname, lname, status);
                    }

                    UidDataClass uData;

                    // uidMap is keyed by server uid, and every member gets an entry here, with
                    // names refreshed on each sync.
                    if (ContactsLoaderDB.uidMap.containsKey(userId)) {
                        uData = ContactsLoaderDB.uidMap.get(userId);
                        uData.setFirstName(fname);
                        uData.setLastName(lname);
                        uData.setStatus(status);
                    } else {
                        uData = new UidDataClass();
                        uData.setFirstName(fname);
                        uData.setLastName(lname);
                        uData.setStatus(status);
                        ContactsLoaderDB.uidMap.put(userId, uData);
                    }

                    // The local account, identified by the "uid" preference, is skipped for photo
                    // download and contact linking. Its names are still refreshed in uidMap above.
                    if (prefs.getString("uid", "").compareTo(userId) != 0) {
                        dbHelper.insertPhotoDownLoad(userId, 0);

                        if (ContactsLoaderDB.uidMap != null && ContactsLoaderDB.uidMap.containsKey(userId)) {

                            uData = ContactsLoaderDB.uidMap.get(userId);

                            if (!phone.isEmpty()) {

                                phoneId = 0;
                                Cursor cur = dbHelper.getPhoneId(phone.trim());
                                if (cur.getCount() > 0) {
                                    cur.moveToFirst();
                                    phoneId = cur.getInt(cur.getColumnIndex("phone_id"));
                                }
                                cur.close();

                                // A phone id of 0 means the number has no row yet. phoneUpdate
                                // creates it, and the id is then read back from the table by
                                // number before membership is written.
                                if (phoneId == 0) {

                                    String value3 = phone;
                                    phoneId = phoneUpdate(fname, lname, value3, userId, avatar, appIdBitMap, dbHelper, mContext,status);

                                    cur = dbHelper.getPhoneId(value3);
                                    if (cur.getCount() > 0) {
                                        cur.moveToFirst();
                                        phoneId = cur.getInt(cur.getColumnIndex("phone_id"));
                                        cur.close();

                                        // Email membership is deleted before the phone upsert, so
                                        // the member ends up with a single phoneTable entry.
                                        dbHelper.deleteGroupMemberForEmail(uid, userId);
                                        dbHelper.upsertGroupMemberData(uid, phoneId, "phoneTable", userId);

                                    } else {

                                        cur.close();
                                    }

                                } else {

                                    // Both phone caches are updated: phoneMap is keyed by the
                                    // phone id as a string, and mapByPhone by the number itself.
                                    // Both must already hold this phone, or the setters below
                                    // fail.
                                    uData.setPhoneId(phoneId);

                                    String value3 = String.valueOf(phoneId).trim();

                                    Phone p = ContactsLoaderDB.phoneMap.get(value3);

                                    int uId = p.getUserId();

                                    dbHelper.updateUserDetails(uId, fname, lname);

                                    UserDetails ud = ContactsLoaderDB.userDetailsMap.get(uId);
                                    ud.setFirstName(fname);
                                    ud.setLastName(lname);

                                    dbHelper.updatePhoneDetailsByPhoneId(Integer.parseInt(value3), fname, lname, appIdBitMap, p.getServerId(),status);

                                    p = ContactsLoaderDB.phoneMap.get(value3);
                                    p.setIsAppId(canInvite != 0);
                                    p.setFirstName(fname);
                                    p.setLastName(lname);
                                    p.setServerId(userId);

                                    p = ContactsLoaderDB.mapByPhone.get(phone);
                                    p.setIsAppId(canInvite != 0);
                                    p.setFirstName(fname);
                                    p.setLastName(lname);
                                    p.setServerId(userId);

                                    if (avatar != null && !avatar.isEmpty()) {

                                        Cursor imgCur = dbHelper.getPhotoDetailsByPhotoId(userId);
                                        // The cursor is used only for its row count and is closed
                                        // before the photo row is updated or inserted.
                                        if (imgCur.getCount() > 0) {
                                            imgCur.moveToFirst();
                                            imgCur.close();
                                            dbHelper.updateUserPhoto(userId, avatar);
                                        } else {
                                            imgCur.close();
                                            dbHelper.insertPhotoDetails(userId, avatar, "");
                                        }

                                        // imageMap is keyed by server uid. An existing entry is
                                        // marked as having an image, and a new one records the
                                        // phone id and uid.
                                        if (ContactsLoaderDB.imageMap.containsKey(userId)) {

                                            Photo ph = ContactsLoaderDB.imageMap.get(userId);

                                            ph.setAvatar(avatar);
                                            ph.setImgFlag(false);
                                        } else {
                                            Photo ph = new Photo();
                                            ph.setAvatar(avatar);
                                            ph.setId(value3);
                                            ph.setServerUid(userId);
                                            ContactsLoaderDB.imageMap.put(userId, ph);
                                        }
                                    }

                                    dbHelper.upsertGroupMemberData(uid, phoneId, "phoneTable", userId);
                                }
                                // This email handling runs only for members that also have a
                                // phone. Their group entry stays on the phone row, so the email
                                // row is created or updated but never made the member entry.
                                if (!email.isEmpty()) {

                                    emailId = 0;
                                    Cursor e_cur = dbHelper.getEmailId(email);
                                    if (e_cur.getCount() > 0) {
                                        e_cur.moveToFirst();
                                        emailId = e_cur.getInt(e_cur.getColumnIndex("email_id"));
                                    }
                                    e_cur.close();

                                    if (emailId == 0) {

                                        // A new email row is created, with no group membership,
                                        // since the phone entry carries it.
                                        emailUpdate(0, fname, lname, email, userId, dbHelper, status);

                                    } else {

                                        // emailMap is keyed by the email id as a string, and
                                        // mapByEmail by the address. Both must hold this entry for
                                        // the setters below.
                                        String id = String.valueOf(emailId);

                                        int uId = 0;

                                        if (ContactsLoaderDB.emailMap.containsKey(id)) {

                                            uId = ContactsLoaderDB.emailMap.get(id).getUserId();

                                            Email em = ContactsLoaderDB.emailMap.get(id);
                                            em.setFirstName(fname);
                                            em.setLastName(lname);
                                            em.setServerUid(userId);
                                            em.setHasAppid(canInvite != 0);

                                            em = ContactsLoaderDB.mapByEmail.get(email);
                                            em.setFirstName(fname);
                                            em.setLastName(lname);
                                            em.setServerUid(userId);
                                            em.setHasAppid(canInvite != 0);
                                        }

                                        if (ContactsLoaderDB.uidMap.containsKey(userId)) {
                                            uData = ContactsLoaderDB.uidMap.get(userId);
                                            uData.setEmailId(emailId);
                                        } else {
                                            uData = new UidDataClass();
                                            uData.setEmailId(emailId);
                                            ContactsLoaderDB.uidMap.put(userId, uData);
                                        }

                                        // uId stays 0 when the email id is not in emailMap. In
                                        // that case the owning user id is looked up in the
                                        // database by address before names are updated.
                                        if (uId == 0) {
                                            Cursor idCur = dbHelper.getEmailUserId(email);
                                            if (idCur.getCount() > 0) {
                                                idCur.moveToFirst();
                                                uId = idCur.getInt(idCur.getColumnIndex("id"));
                                            }
                                            idCur.close();
                                        }

                                        dbHelper.updateUserDetails(uId, fname, lname);
                                        dbHelper.updateEmailTableByEmailId(emailId, fname, lname, String.valueOf(van), userId, canInvite,status);

                                        // Any emailTable membership for this email id is removed,
                                        // because the member is already listed through its phone.
                                        dbHelper.deleteGroupMemberDataByTag(uid, emailId, "emailTable");
                                    }
                                }
                            } else {

                                // No phone: the member is tracked by email alone. An unknown
                                // address is queued for bulk insert; a known one is updated and
                                // becomes the group entry.
                                if (!email.isEmpty()) {

                                    emailId = 0;
                                    Cursor e_cur = dbHelper.getEmailId(email);
                                    if (e_cur.getCount() > 0) {
                                        e_cur.moveToFirst();
                                        emailId = e_cur.getInt(e_cur.getColumnIndex("email_id"));
                                    }
                                    e_cur.close();

                                    if (emailId == 0) {

                                        // The new contact is queued in udList and inserted with
                                        // the others after the loop. Its group membership is
                                        // written there.
                                        mUserDetails = new UserDetails();
                                        mUserDetails.setFirstName(fname);
                                        mUserDetails.setLastName(lname);

                                        mUserDetails.emails.add(email);
                                        // data3 and data4 run parallel to emails: entry n holds
                                        // the server uid and the verified flag for email n.
                                        mUserDetails.data3.add(userId);
                                        mUserDetails.data4.add(String.valueOf(van));

                                        udList.add(mUserDetails);

                                    } else {


                                        String id = String.valueOf(emailId);

                                        int uId = 0;

                                        if (ContactsLoaderDB.emailMap.containsKey(id)) {

                                            uId = ContactsLoaderDB.emailMap.get(id).getUserId();

                                            Email em = ContactsLoaderDB.emailMap.get(id);
                                            em.setFirstName(fname);
                                            em.setLastName(lname);
                                            em.setServerUid(userId);
                                            em.setHasAppid(canInvite != 0);

                                            em = ContactsLoaderDB.mapByEmail.get(email);
                                            em.setFirstName(fname);
                                            em.setLastName(lname);
                                            em.setServerUid(userId);
                                            em.setHasAppid(canInvite != 0);
                                        }

                                        if (ContactsLoaderDB.uidMap.containsKey(userId)) {
                                            uData = ContactsLoaderDB.uidMap.get(userId);
                                            uData.setEmailId(emailId);
                                        } else {
                                            uData = new UidDataClass();
                                            uData.setEmailId(emailId);
                                            ContactsLoaderDB.uidMap.put(userId, uData);
                                        }

                                        if (uId == 0) {
                                            Cursor idCur = dbHelper.getEmailUserId(email);
                                            if (idCur.getCount() > 0) {
                                                idCur.moveToFirst();
                                                uId = idCur.getInt(idCur.getColumnIndex("id"));
                                            }
                                            idCur.close();
                                        }

                                        dbHelper.updateUserDetails(uId, fname, lname);
                                        dbHelper.updateEmailTableByEmailId(emailId, fname, lname, String.valueOf(van), userId, canInvite,status);

                                        // The phone membership is removed before the email upsert,
                                        // so the member is listed once.
                                        dbHelper.deleteGroupMemberForPhone(uid, userId);
                                        dbHelper.upsertGroupMemberData(uid, emailId, "emailTable", userId);
                                    }
                                }
                            }
                        } else {

                            if (userId.compareTo(prefs.getString("uid", "")) != 0) {

                                mUserDetails = new UserDetails();
                                mUserDetails.setFirstName(fname);
                                mUserDetails.setLastName(lname);

                                if (!phone.isEmpty()) {

                                    if (ContactsLoaderDB.mapByPhone.containsKey(phone)) {

                                        dbHelper.updatePhoneDetailsByPhoneId(Integer.parseInt(ContactsLoaderDB.mapByPhone.get(phone).getId()), fname, lname, appIdBitMap, userId,status);

                                        Phone p = ContactsLoaderDB.mapByPhone.get(phone);

                                        p.setIsAppId(canInvite != 0);
                                        p.setFirstName(fname);
                                        p.setLastName(lname);
                                        p.setServerId(userId);

                                        p = ContactsLoaderDB.phoneMap.get(p.getId());
                                        p.setIsAppId(canInvite != 0);
                                        p.setFirstName(fname);
                                        p.setLastName(lname);
                                        p.setServerId(userId);

                                        if (!email.isEmpty() && ContactsLoaderDB.mapByEmail.containsKey(email)) {

                                            dbHelper.updateEmailTableByEmailId(Integer.parseInt(ContactsLoaderDB.mapByEmail.get(email).getId()), fname, lname, String.valueOf(van), userId, canInvite,status);

                                            Email em = ContactsLoaderDB.mapByEmail.get(email);
                                            em.setFirstName(fname);
                                            em.setLastName(lname);
                                            em.setServerUid(userId);
                                            em.setHasAppid(canInvite != 0);

                                            Email em1 = ContactsLoaderDB.emailMap.get(em.getId());
                                            em1.setFirstName(fname);
                                            em1.setLastName(lname);
                                            em1.setServerUid(userId);
                                            em1.setHasAppid(canInvite != 0);

                                            emailId = Integer.parseInt(em1.getId());

                                            dbHelper.deleteGroupMemberDataByTag(uid, Integer.parseInt(em.getId()), "emailTable");

                                        } else if (!email.isEmpty() && !ContactsLoaderDB.mapByEmail.containsKey(email)) {

                                            emailId = emailUpdate(0, fname, lname, email, userId, dbHelper,status);

                                        } else emailId = 0;

                                        if (ContactsLoaderDB.uidMap.containsKey(userId)) {

                                            uData = ContactsLoaderDB.uidMap.get(userId);
                                            uData.setEmailId(emailId);
                                            uData.setPhoneId(Integer.parseInt(p.getId()));
                                        } else {
                                            uData = new UidDataClass();
                                            uData.setEmailId(emailId);
                                            uData.setPhoneId(Integer.parseInt(p.getId()));
                                            ContactsLoaderDB.uidMap.put(userId, uData);
                                        }

                                        dbHelper.upsertGroupMemberData(uid, Integer.parseInt(p.getId()), "phoneTable", userId);

                                    } else if (ContactsLoaderDB.mapByEmail.containsKey(email)) {

                                        dbHelper.updateEmailTableByEmailId(Integer.parseInt(ContactsLoaderDB.mapByEmail.get(email).getId()), fname, lname, String.valueOf(van), userId, canInvite,status);

                                        Email em = ContactsLoaderDB.mapByEmail.get(email);
                                        em.setFirstName(fname);
                                        em.setLastName(lname);
                                        em.setServerUid(userId);
                                        em.setHasAppid(canInvite != 0);

                                        Email em1 = ContactsLoaderDB.emailMap.get(em.getId());
                                        em1.setFirstName(fname);
                                        em1.setLastName(lname);
                                        em1.setServerUid(userId);
                                        em1.setHasAppid(canInvite != 0);

                                        if (!phone.isEmpty()) {

                                            phoneId = 0;
                                            Cursor cur = dbHelper.getPhoneId(phone);
                                            if (cur.getCount() > 0) {
                                                cur.moveToFirst();
                                                phoneId = cur.getInt(cur.getColumnIndex("phone_id"));
                                            }
                                            cur.close();

                                            if (phoneId == 0) {

                                                phoneId = phoneUpdate(fname, lname, phone, userId, avatar, appIdBitMap, dbHelper, mContext,status);

                                            } else {

                                                String value3 = String.valueOf(phoneId);

                                                Phone p = ContactsLoaderDB.phoneMap.get(value3);

                                                int uId = p.getUserId();

                                                dbHelper.updateUserDetails(uId, fname, lname);

                                                UserDetails ud = ContactsLoaderDB.userDetailsMap.get(uId);
                                                ud.setFirstName(fname);
                                                ud.setLastName(lname);

                                                dbHelper.updatePhoneDetailsByPhoneId(Integer.parseInt(value3), fname, lname, appIdBitMap, p.getServerId(),status);

                                                p = ContactsLoaderDB.phoneMap.get(value3);
                                                p.setIsAppId(canInvite != 0);
                                                p.setFirstName(fname);
                                                p.setLastName(lname);
                                                p.setServerId(userId);

                                                p = ContactsLoaderDB.mapByPhone.get(phone);
                                                p.setIsAppId(canInvite != 0);
                                                p.setFirstName(fname);
                                                p.setLastName(lname);
                                                p.setServerId(userId);

                                                phoneId = Integer.parseInt(p.getId());

                                                if (avatar != null && !avatar.isEmpty()) {

                                                    Cursor imgCur = dbHelper.getPhotoDetailsByPhotoId(userId);
                                                    if (imgCur.getCount() > 0) {
                                                        imgCur.moveToFirst();
                                                        imgCur.close();
                                                        dbHelper.updateUserPhoto(userId, avatar);
                                                    } else {
                                                        imgCur.close();
                                                        dbHelper.insertPhotoDetails(userId, avatar, "");
                                                    }

                                                    if (ContactsLoaderDB.imageMap.containsKey(userId)) {
                                                        Photo ph = ContactsLoaderDB.imageMap.get(userId);
                                                        ph.setAvatar(avatar);
                                                        ph.setImgFlag(false);
                                                    } else {
                                                        Photo ph = new Photo();
                                                        ph.setAvatar(avatar);
                                                        ph.setId(value3);
                                                        ContactsLoaderDB.imageMap.put(userId, ph);
                                                    }
                                                }

                                                dbHelper.deleteGroupMemberDataByTag(uid, Integer.parseInt(value3), "phoneTable");
                                            }

                                            if (ContactsLoaderDB.uidMap.containsKey(userId)) {
                                                uData = ContactsLoaderDB.uidMap.get(userId);
                                                uData.setEmailId(Integer.parseInt(em1.getId()));
                                                uData.setPhoneId(phoneId);
                                            } else {
                                                uData = new UidDataClass();
                                                uData.setEmailId(Integer.parseInt(em1.getId()));
                                                uData.setPhoneId(phoneId);
                                                ContactsLoaderDB.uidMap.put(userId, uData);
                                            }

                                        } else phoneId = 0;

                                        dbHelper.upsertGroupMemberData(uid, phoneId, "emailTable", userId);

                                    } else {

                                        if (!phone.isEmpty()) {
                                            mUserDetails.phones.add(phone);
                                            mUserDetails.data1.add(userId);
                                            mUserDetails.data2.add(appIdBitMap);

                                            if (avatar != null && !avatar.isEmpty())
                                                mUserDetails.imgData5.add(avatar);
                                        }

                                        if (!email.isEmpty()) {
                                            mUserDetails.emails.add(email);
                                            mUserDetails.data3.add(userId);
                                            mUserDetails.data4.add(String.valueOf(van));
                                        }

                                        udList.add(mUserDetails);
                                    }

                                } else {

                                    if (!email.isEmpty()) {

                                        if (ContactsLoaderDB.mapByEmail.containsKey(email)) {

                                            dbHelper.updateEmailTableByEmailId(Integer.parseInt(ContactsLoaderDB.mapByEmail.get(email).getId()), fname, lname, String.valueOf(van), userId, canInvite,status);

                                            Email em = ContactsLoaderDB.mapByEmail.get(email);
                                            em.setFirstName(fname);
                                            em.setLastName(lname);
                                            em.setServerUid(userId);
                                            em.setHasAppid(canInvite != 0);

                                            Email em1 = ContactsLoaderDB.emailMap.get(em.getId());
                                            em1.setFirstName(fname);
                                            em1.setLastName(lname);
                                            em1.setServerUid(userId);
                                            em1.setHasAppid(canInvite != 0);

                                            dbHelper.deleteGroupMemberForPhone(uid, userId);
                                            dbHelper.upsertGroupMemberData(uid, Integer.parseInt(em.getId()), "emailTable", userId);
                                            dbHelper.updateUserDetails(em.getUserId(), fname, lname);

                                            if (ContactsLoaderDB.uidMap.containsKey(userId)) {
                                                uData = ContactsLoaderDB.uidMap.get(userId);
                                                uData.setEmailId(Integer.parseInt(em.getId()));
                                            } else {
                                                uData = new UidDataClass();
                                                uData.setEmailId(Integer.parseInt(em.getId()));
                                                ContactsLoaderDB.uidMap.put(userId, uData);
                                            }

                                        } else {
                                            mUserDetails.emails.add(email);
                                            mUserDetails.data3.add(userId);
                                            mUserDetails.data4.add(String.valueOf(van));

                                            udList.add(mUserDetails);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Contacts queued during the loop are inserted in one batch, then linked to the
                // group.
                if (udList.size() > 0) {

                    boolean result = ContactsLoaderDB.insertPhoneContactsFromServer(udList, mContext);

                    // user ids already linked through a phone entry
                    Set<Integer> uSet2 = new HashSet<Integer>();

                    if (result) {

                        // The loader's udList, phoneTmp and emailTmp are read here as the rows
                        // created by this insert. They are merged into the long-lived caches only
                        // when the insert reports success.
                        for (UserDetails ud : ContactsLoaderDB.udList) {
                            ContactsLoaderDB.userDetailsMap.put(ud.getId(), ud);
                        }

                        // Each newly inserted phone becomes that member's group entry. The email
                        // entry is dropped first so the member is listed once, and the owning user
                        // id is recorded for the email pass below.
                        for (Map.Entry<String, Phone> map : ContactsLoaderDB.phoneTmp.entrySet()) {

                            String key = map.getKey();
                            Phone phoneValue = map.getValue();

                            // phoneMap is keyed by phone id and mapByPhone by number. Both are
                            // filled so later lookups by either key find the new row.
                            ContactsLoaderDB.phoneMap.put(key, phoneValue);

                            // A server uid seen for the first time gets a fresh uidMap entry;
                            // otherwise only its phone id is replaced.
                            if (!ContactsLoaderDB.uidMap.containsKey(phoneValue.getServerId())) {
                                UidDataClass uData = new UidDataClass();
                                uData.setPhoneId(Integer.parseInt(phoneValue.getId()));

                                ContactsLoaderDB.uidMap.put(phoneValue.getServerId(), uData);
                            } else {
                                ContactsLoaderDB.uidMap.get(phoneValue.getServerId()).setPhoneId(Integer.parseInt(phoneValue.getId()));
                            }

                            ContactsLoaderDB.mapByPhone.put(phoneValue.getPhone(), phoneValue);

                            dbHelper.deleteGroupMemberForEmail(uid, phoneValue.getServerId());
                            dbHelper.upsertGroupMemberData(uid, Integer.parseInt(phoneValue.getId()), "phoneTable", phoneValue.getServerId());

                            uSet2.add(phoneValue.getUserId());
                        }

                        for (Map.Entry<String, Email> map : ContactsLoaderDB.emailTmp.entrySet()) {

                            String key = map.getKey();
                            Email email1 = map.getValue();

                            // The email id is recorded against the server uid whether or not the
                            // email becomes the group entry.
                            if (!ContactsLoaderDB.uidMap.containsKey(email1.getServerUid())) {
                                UidDataClass uData = new UidDataClass();
                                uData.setEmailId(Integer.parseInt(email1.getId()));
                                ContactsLoaderDB.uidMap.put(email1.getServerUid(), uData);
                            } else {
                                ContactsLoaderDB.uidMap.get(email1.getServerUid()).setEmailId(Integer.parseInt(email1.getId()));
                            }

                            ContactsLoaderDB.emailMap.put(key, email1);

                            // An email entry becomes the group member entry only when its user
                            // received no phone entry in this batch, so the phone row wins. For
                            // example, a queued member with both a phone and an email yields one
                            // UserDetails; if the phone and email rows share user id 42, only the
                            // phoneTable membership is written.
                            if (!uSet2.contains(email1.getUserId())) {
                                dbHelper.deleteGroupMemberForPhone(uid, email1.getServerUid());
                                dbHelper.upsertGroupMemberData(uid, Integer.parseInt(email1.getId()), "emailTable", email1.getServerUid());
                            }
                        }
                    }

                    // The queue is cleared whether or not the insert succeeded.
                    udList.clear();
                }

                // The invite row is removed only after the whole sync has run. Any exception
                // earlier jumps to the catch and leaves it in place.
                dbHelper.deleteAutoGrpInvite(uid, auGrpInviteId);

        } catch (Exception e) {
            e.getStackTrace();
            ApplicationLoader.trackException(e);
            Log.i("JsonException", e.getMessage());
        }

        return true;
    }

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
            // This file supplies "uid", the local user's server
            // id, and "autoConfirm", which both decide how the local user's own entry is handled
            // below.
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences(
                    "EtherMsgconfiq", Context.MODE_PRIVATE);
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


                    if (ContactsLoaderDB.uidMap != null && !ContactsLoaderDB.uidMap.isEmpty()
                            && (ContactsLoaderDB.uidMap.get(uid).getPhoneId() != 0 || ContactsLoaderDB.uidMap.get(uid).getEmailId() != 0)) {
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
                        // The phone link wins over the email link.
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
                    } else {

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

    /**
     * Records an outgoing video in the upload table, the workspace summary and the group or
     * private message table. For any chat but the one with Constant.getTempId() it returns a
     * ChatDetails; for that one it updates ChatScreenActivity's chat map instead and returns null.
     */
    private static ChatDetails insertData(Context context, boolean isGroup, Bitmap thumbBitmap, SharedPreferences sharedPreferences, DBHelper dbHelper,
                                          String videoFilePath, String videoFileName, String videoFileExtn, int uploadTableId,
                                          String caption, long videoSize, long timeAtSending, String msgUUID, String userId,
                                          String fileNameWithDirectory, String clientList) {
        // Stays empty when no bitmap is given, and this same value fills both thumbnail columns of
        // the upload row.
        String thumbnail = "";
        if (thumbBitmap != null) {
            // The stored thumbnail is scaled within 300 x 300 before encoding, while the unscaled
            // bitmap is what gets saved to disk under videoFileName.
            Bitmap scaledBitmap = CompressedCode.getScaledBitmap(thumbBitmap, 300, 300);
            thumbnail = CompressedCode.bitmapToString(scaledBitmap, 60);
            CompressedCode.saveChatVideoBitmap(videoFileName, thumbBitmap, 70);
        }
        ChatDetails details = null;
        String uid = sharedPreferences.getString("uid", "");
        // 17 is the workspace message type written for a video; sendAddress writes 18 for an
        // address.
        Integer messageType = 17, notGroupMem;
        String users;
        if (isGroup) {
            // Only parsed at the else branch below, when no client list is given.
            String messgeCntStr = "" + dbHelper.getMembersCountByGIDandSTATUS(userId, "EtherGrpMember");
            String filePath = videoFilePath + "/" + videoFileName + "." + videoFileExtn;

            // The caller passes the last used upload id, so a value of 41 makes this row 42. The
            // same id is written into the message row so the two stay linked.
            int imgId = uploadTableId + 1;
            dbHelper.insertUploadFile(imgId, "", filePath, "", videoFileName, String.valueOf(videoSize), videoFileExtn, thumbnail,
                    fileNameWithDirectory, "EtherGrp", userId, "video", 0, fileNameWithDirectory, thumbnail, caption, "");
            dbHelper.updateWorkspaceMsgTable(userId, "EtherGrp", context.getResources().getString(R.string.sentVideo), "0",
                    timeAtSending, messageType, 0, "sentMsg", 0, 0, "", msgUUID);

            // The cache key is the chat prefix plus the trimmed id, so "EtherGrp" and " g7 " give
            // "EtherGrpg7". The cached summary is patched only when present, which keeps the chat
            // list in step with the row just written.
            if (Constant.msgKeyMap.containsKey("EtherGrp" + userId.trim())) {
                Integer inte = Constant.msgKeyMap.get("EtherGrp".trim() + userId.trim());
                WorkspaceMsg temp = Constant.workspaceMsgMap.get(inte);
                temp.setMessage(context.getResources().getString(R.string.sentVideo));
                temp.setDateTime(timeAtSending);
                temp.setMessageType(messageType);
                temp.setMessageRead(0);
                temp.setAck("0");
                temp.setMsgCast("sentMsg");
                temp.setMsgCount(0);
                temp.setDeleteChat(0);
                temp.setMsgStatus(0);
                temp.setSenderName("");
                temp.setMsgUUID(msgUUID);
            }
            // With an explicit client list, the member count is fixed at 2 and only those uids are
            // recorded. Otherwise every member's uid and the full member count are used.
            if (clientList != null && !clientList.isEmpty()) {
                notGroupMem = 2;
                users = clientList;
            } else {
                notGroupMem = Integer.parseInt(messgeCntStr);
                users = dbHelper.getUidOfAllMember(userId, "EtherGrpMember", sharedPreferences).toString().trim();
            }
            dbHelper.insertGrpAckTable(userId, 0, "", msgUUID, "", users, "", users, "");
            dbHelper.insertgroupmsgtable_data(msgUUID, 0, context.getResources().getString(R.string.sentVideo), "sentMsg", "videoMsg", userId, uid, timeAtSending,
                    0, 0, imgId, "", "", "", "", "", "", "", "", "", "", 0, 0, notGroupMem, clientList, "", "","","","",msgUUID,"");
            // compareTo is nonzero only when userId differs from the temp id.
            if (userId.compareTo(Constant.getTempId()) != 0) {
                return getChatDetailsObj(msgUUID, "", timeAtSending, uid, "", "", null, 0, 0, 0, "videoMsg", 0, "sentMsg", "",
                        "", "", "", "", "",
                        imgId, "", filePath, "", videoFileName, String.valueOf(videoSize), videoFileExtn, thumbnail, fileNameWithDirectory, thumbBitmap, filePath, 0, thumbnail, caption, "",
                        0, notGroupMem, clientList, "", "", "",  "", msgUUID);
            }
            ChatScreenActivity.updateChatMap(msgUUID, "", timeAtSending, uid, "", "", null, 0, 0, 0, "videoMsg", 0, "sentMsg", "",
                    "", "", "", "", "",
                    imgId, "", filePath, "", videoFileName, String.valueOf(videoSize), videoFileExtn, thumbnail, fileNameWithDirectory, thumbBitmap, filePath, 0, thumbnail, caption, "",
                    0, notGroupMem, clientList, "", "", "",  "", msgUUID);
        } else {
            String filePath = videoFilePath + "/" + videoFileName + "." + videoFileExtn;

            int imgId = uploadTableId + 1;
            dbHelper.insertUploadFile(imgId, "", filePath, "", videoFileName, String.valueOf(videoSize), videoFileExtn, thumbnail,
                    fileNameWithDirectory, "EtherPrivate", userId, "video", 0, fileNameWithDirectory, thumbnail, caption, "");
            dbHelper.updateWorkspaceMsgTable(userId, "EtherPrivate", context.getResources().getString(R.string.sentVideo), "0",
                    timeAtSending, messageType, 0, "sentMsg", 0, 0, "", msgUUID);

            if (Constant.msgKeyMap.containsKey("EtherPrivate" + userId.trim())) {
                Integer inte = Constant.msgKeyMap.get("EtherPrivate".trim() + userId.trim());
                WorkspaceMsg temp = Constant.workspaceMsgMap.get(inte);
                temp.setMessage(context.getResources().getString(R.string.sentVideo));
                temp.setDateTime(timeAtSending);
                temp.setMessageType(messageType);
                temp.setMessageRead(0);
                temp.setAck("0");
                temp.setMsgCast("sentMsg");
                temp.setMsgCount(0);
                temp.setDeleteChat(0);
                temp.setMsgStatus(0);
                temp.setSenderName("");
                temp.setMsgUUID(msgUUID);
            }

            dbHelper.insertprivatemsgtable_data(msgUUID, 0, context.getResources().getString(R.string.sentVideo), "sentMsg", "videoMsg", userId, uid, 0, "",
                    timeAtSending, imgId, "", "", "", "", "", "", "", "", "", "",  0, "", "", "", "", msgUUID, "", "");
            if (userId.compareTo(Constant.getTempId()) != 0) {
                return getChatDetailsObj(msgUUID, "", timeAtSending, uid, "", "", null, 0, 0, 0, "videoMsg", 0, "sentMsg", "",
                        "", "", "", "", "",
                        imgId, "", filePath, "", videoFileName, String.valueOf(videoSize), videoFileExtn, thumbnail, fileNameWithDirectory, thumbBitmap, filePath, 0, thumbnail, caption, "",
                        0, 0, "", "", "", "", "", msgUUID);
            }
            ChatScreenActivity.updateChatMap(msgUUID, "", timeAtSending, uid, "", "", null, 0, 0, 0, "videoMsg", 0, "sentMsg", "",
                    "", "", "", "", "",
                    imgId, "", filePath, "", videoFileName, String.valueOf(videoSize), videoFileExtn, thumbnail, fileNameWithDirectory, thumbBitmap, filePath, 0, thumbnail, caption, "",
                    0, 0, "", "", "", "", "", msgUUID);
        }
        // details is never assigned, so reaching this line returns null.
        return details;
    }

    /**
     * Issues a GET with 120 second timeouts, sending appId and uid from preferences, or "" when
     * they are absent. It returns parsed JSON only for HTTP 200 with a readable JSON body. It
     * returns null on a network error, on any other status, or on a parse failure.
     */
    private static JSONObject makeHttpRequest(String url, SharedPreferences sharedPreferences) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("appId", sharedPreferences.getString("appId", ""))
                .addHeader("uid", sharedPreferences.getString("uid", ""))
                .addHeader("Accept-Encoding", " compress, gzip")
                .get()
                .build();
        JSONObject jsonObject = null;
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response != null) {
            if (response.code() == 200) {
                try {
                    InputStream inputStream = null;
                    // Because Accept-Encoding is set by hand, OkHttp leaves the body compressed,
                    // so it is unzipped here only when the server labels it gzip.
                    String encoding = response.header("Content-Encoding");
                    if (encoding != null && encoding.equals("gzip")) {
                        inputStream = new GZIPInputStream(response.body().byteStream());
                    } else {
                        inputStream = response.body().byteStream();
                    }
                    String string = CompressedCode.convertInputStreamToString(inputStream);
                    if (string == null) {
                        response.close();
                        return null;
                    }
                    jsonObject = new JSONObject(string);
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            }
        }
        // Closing releases the connection and runs whether or not the status was 200.
        if (response != null) {
            response.close();
        }
        return jsonObject;
    }

    /**
     * Adds a contact built from server data to the database and to the ContactsLoaderDB maps. The
     * stored counters serve as ids, and the method returns the phone id it used.
     */
    private static int phoneUpdate(String firstName, String lastName, String mobileStr, String uidStr, String imgURL,
                                   String serverId, DBHelper dbRef, Context context, String emailId) {

        SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // Both counters hold the next free id and are bumped right after their insert. With
        // contactCount 12 and phoneCount 30, user 12 gets phone 30 and the stored values become 13
        // and 31.
        int phoneCnt = sharedPreferences.getInt("phoneCount", 0);
        int contactCnt = sharedPreferences.getInt("contactCount", 0);

        Random rand = new Random();
        if (lastName == null)
            lastName = "";

        // Yields 1 to 7, so the first ContactColor is never picked and the enum needs at least 8
        // values. The one draw is used for both the database row and the cached user so their
        // colours match.
        int random = rand.nextInt(7) + 1;

        dbRef.insertuser_detailstable_data(contactCnt, firstName, lastName, "", "", ContactColor.values()[random].toString());

        ApplicationLoader.editSharedInt("contactCount", contactCnt + 1);

        dbRef.insertPhoneTable(phoneCnt, contactCnt, mobileStr, "Mobile", uidStr, serverId, 0, firstName, lastName, emailId);

        ApplicationLoader.editSharedInt("phoneCount", phoneCnt + 1);

        UserDetails tempUser = new UserDetails();
        tempUser.setId(contactCnt);
        tempUser.setFirstName(firstName);
        tempUser.setLastName(lastName);
        tempUser.setColorCode(ContactColor.values()[random].toString());
        tempUser.phones.add(String.valueOf(phoneCnt));

        ContactsLoaderDB.userDetailsMap.put(contactCnt, tempUser);

        Phone tempPhone = new Phone();
        tempPhone.setId(String.valueOf(phoneCnt));
        tempPhone.setPhone(mobileStr);
        tempPhone.setUserId(contactCnt);
        tempPhone.setFirstName(firstName);
        tempPhone.setLastName(lastName);

        // A server id is attached, and a uid mapping made, only when the uid is non-empty.
        if (!uidStr.isEmpty())
            tempPhone.setServerId(uidStr);

        ContactsLoaderDB.phoneMap.put(String.valueOf(phoneCnt), tempPhone);

        ContactsLoaderDB.mapByPhone.put(mobileStr, tempPhone);

        if (!uidStr.isEmpty()) {
            UidDataClass data = ContactsLoaderDB.uidMap.containsKey(uidStr)
                    ? ContactsLoaderDB.uidMap.get(uidStr) : new UidDataClass();
            data.setPhoneId(phoneCnt);
            // The photo id is the phone id as a string, which is how uidMap, phoneMap and imageMap
            // entries line up.
            data.setPhotoId(String.valueOf(phoneCnt));
            ContactsLoaderDB.uidMap.put(uidStr, data);
        }


        // A photo row and an imageMap entry exist only when both a uid and an image URL are
        // present. Otherwise a placeholder Photo flagged with imgFlag is built but not cached.
        if ((uidStr != null && !uidStr.isEmpty()) && (imgURL != null && !imgURL.isEmpty())) {
            dbRef.insertPhotoDetails(uidStr, imgURL, "");

            Photo tempPhoto = new Photo();
            tempPhoto.setId(String.valueOf(phoneCnt));
            tempPhoto.setAvatar(imgURL);
            tempPhoto.setServerUid(uidStr);

            ContactsLoaderDB.imageMap.put(uidStr, tempPhoto);
        } else {
            Photo tempPhoto = new Photo();
            tempPhoto.setId(String.valueOf(phoneCnt));
            tempPhoto.setImgFlag(true);

            // The phone was put into phoneMap above, so this lookup finds it.
            if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(phoneCnt))) {
                String phoneServerId = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneCnt)).getServerId();
                if (!phoneServerId.isEmpty() && ContactsLoaderDB.uidMap.containsKey(phoneServerId)) {
                    UidDataClass uid = ContactsLoaderDB.uidMap.get(phoneServerId);
                    uid.setPhotoId(String.valueOf(phoneCnt));
                }
            }
        }
        return phoneCnt;
    }

    /**
     * Sends a location: it saves an optional map thumbnail, writes the upload, workspace and
     * message rows, updates the open chat, queues the JSON payload and may start the resend task.
     */
    public static void sendAddress(SharedPreferences sharedPreferences, DBHelper dbHelper, String userId, boolean isGroup,
                                   String lat, String longi, String address, Context context) {
        double latitude = 0.0, longitude = 0.0;
        String fileNameWithDirectory = "";
        // Null, empty, "0" and "0.0" all leave the coordinate at 0.0, which is then treated as no
        // position. Any other non-numeric text makes Double.valueOf throw NumberFormatException.
        if (lat != null && !lat.isEmpty() && !lat.equals("0") && !lat.equals("0.0"))
            latitude = Double.valueOf(lat);
        if (longi != null && !longi.isEmpty() && !longi.equals("0") && !longi.equals("0.0"))
            longitude = Double.valueOf(longi);

        if (latitude != 0 && longitude != 0) {
            Bitmap bitmap = CompressedCode.getGoogleMapThumbnail(String.valueOf(latitude), String.valueOf(longitude));
            if (bitmap != null) {

                String fileName = CompressedCode.getFileName("LOC");
                CompressedCode.saveChatLocationSending(fileName, bitmap, 70);
                // Stays empty when no thumbnail was produced. In that case no upload row is
                // written and tableId stays 0.
                fileNameWithDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/OneMessenger/Location/Sent/" + fileName + ".nomedia";

                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }

        // One UUID serves as the message id, the queue id, localId and localUUID, tying the local
        // rows and the sent payload together.
        String uid = UUID.randomUUID().toString();
        long timeAtSending = new DateTime().getMillis();

        String timeStampToshow = "", filePath = "";
        if (isGroup) {
            Integer tableId = 0;
            if (fileNameWithDirectory != null && !fileNameWithDirectory.isEmpty()) {
                // The read, increment and write of fileTableId run under fileIdLock so that two
                // senders holding the lock cannot take the same id. A stored 41 gives this file
                // 42.
                synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
                    tableId = sharedPreferences.getInt("fileTableId", 0);
                    tableId += 1;
                    ApplicationLoader.editSharedInt("fileTableId", tableId);
                }
                dbHelper.insertUploadFile(tableId, filePath, fileNameWithDirectory, filePath, "", "", "",
                        filePath, "", "EtherGrp", userId, "address", 0,
                        "", "", "", "");
            }

            timeStampToshow = context.getResources().getString(R.string.address);

            dbHelper.updateWorkspaceMsgTable(userId, "EtherGrp", timeStampToshow, "0", timeAtSending, 18, 0,
                    "sentMsg", 0, 0, "", uid);

            if (Constant.msgKeyMap.containsKey("EtherGrp".trim() + userId.trim())) {
                Integer inte = Constant.msgKeyMap.get("EtherGrp".trim() + userId.trim());
                WorkspaceMsg temp = Constant.workspaceMsgMap.get(inte);
                temp.setMessage(timeStampToshow);
                temp.setDateTime(timeAtSending);
                temp.setMessageType(18);
                temp.setMessageRead(0);
                temp.setAck("0");
                temp.setMsgCast("sentMsg");
                temp.setMsgCount(0);
                temp.setMsgStatus(0);
                temp.setSenderName("");
                temp.setMsgUUID(uid);
            }

            // No client list is given for an address, so the member count of the open chat is used
            String clientList = "";
            Integer notGroupMem;
            String clientListStr = "", users = "", statusMsg = "";
            if (clientList != null && !clientList.isEmpty()) {
                notGroupMem = 2;
            } else {
                // countMember must parse as an integer or this throws. The uids come from
                // Constant.stringsOfUids.
                notGroupMem = Integer.parseInt(ChatScreenActivity.countMember);
                clientListStr = Constant.stringsOfUids.toString().trim();
                users = Constant.stringsOfUids.toString().trim();
            }

            dbHelper.insertGrpAckTable(userId, 0, "", uid, "", clientListStr, "", users, "");

            dbHelper.insertgroupmsgtable_data(uid, 0, statusMsg, "sentMsg", "addressMsg",

                    userId, sharedPreferences.getString("uid", ""), timeAtSending,1, 0,
                    tableId, String.valueOf(latitude), String.valueOf(longitude), address, "",
                    "", "", "", "", "",
                    "", 0, 0,
                    notGroupMem, "", "", "",
                    "",
                    "", "", uid, "");

            ChatScreenActivity.updateChatMap(uid, "", timeAtSending, sharedPreferences.getString("uid", ""), "", "", null,
                    1, 0, 0,("addressMsg"),
                    0, "sentMsg", String.valueOf(latitude), String.valueOf(longitude), address, "", "",
                    "", tableId, "", fileNameWithDirectory, "", "",
                    "", "", "", "", null, "", 0, "", "",
                    "", 0, notGroupMem, "", "", "", "",
                    "", uid);

            JSONObject messageValue = new JSONObject();
            ArrayList<String> channels = new ArrayList<>();
            // Built from an empty list, so the payload always carries an empty channels array.
            JSONArray jsarray = new JSONArray(channels);
            try {
                messageValue.put("address", address);
                // Coordinates are added only when latitude and longitude are both nonzero;
                // otherwise the payload carries the address alone.
                if (latitude != 0 && longitude != 0) {
                    messageValue.put("lat", latitude);
                    messageValue.put("lng", longitude);
                }
                messageValue.put("customType", "userAddress");
                messageValue.put("localUUID", uid);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            JSONObject data = new JSONObject();
            try {
                data.put("type", "custom");
                // The group payload names its target "gid", while the private payload below uses
                // "uid".
                data.put("gid", userId);
                data.put("reqAck", false);
                data.put("interval", 5);
                data.put("localId", uid);
                data.put("channels", jsarray);
                data.put("msg", messageValue);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            try {
                // Both chat kinds go to this same queue table, and the trailing "EtherGrp" or
                // "EtherPrivate" marks which one it is.
                dbHelper.insertgroupmsgQueuetable_data(uid, 0, data.toString(), "sentMsg", "addressMsg",
                        userId, sharedPreferences.getString("uid", ""),timeAtSending,0,0,
                        0, "", "", "", "",
                        "", "", timeAtSending, "", "", "",
                        "", "EtherGrp", 0);
                // The resend task starts only when queueValue is at least 1; otherwise the queued
                // row just waits.
                if (sharedPreferences.getInt("queueValue", 0) >= 1)
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                Log.i("exception sendEvent2", e.getMessage());
            }

        } else {
            Integer tableId = 0;
            if (fileNameWithDirectory != null && !fileNameWithDirectory.isEmpty()) {
                synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
                    tableId = sharedPreferences.getInt("fileTableId", 0);
                    tableId += 1;
                    ApplicationLoader.editSharedInt("fileTableId", tableId);
                }
                dbHelper.insertUploadFile(tableId, filePath, fileNameWithDirectory, filePath, "", "", "",
                        filePath, "", "EtherPrivate", userId, "address", 0,
                        "", "", "", "");
            }

            timeStampToshow = context.getResources().getString(R.string.address);

            dbHelper.updateWorkspaceMsgTable(userId, "EtherPrivate", timeStampToshow, "0", timeAtSending, 18, 0,
                    "sentMsg", 0, 0, "", uid);

            if (Constant.msgKeyMap.containsKey("EtherPrivate".trim() + userId.trim())) {
                Integer inte = Constant.msgKeyMap.get("EtherPrivate".trim() + userId.trim());
                WorkspaceMsg temp = Constant.workspaceMsgMap.get(inte);
                temp.setMessage(timeStampToshow);
                temp.setDateTime(timeAtSending);
                temp.setMessageType(18);
                temp.setMessageRead(0);
                temp.setAck("0");
                temp.setMsgCast("sentMsg");
                temp.setMsgCount(0);
                temp.setMsgStatus(0);
                temp.setSenderName("");
                temp.setMsgUUID(uid);
            }

            dbHelper.insertprivatemsgtable_data(uid, 0, "", "sentMsg", "addressMsg",

                    userId, sharedPreferences.getString("uid", ""),1, "", timeAtSending,tableId,
                    String.valueOf(latitude), String.valueOf(longitude), address, "",
                    "", "", "", "", "",
                    "", 0, "",
                    "", "", "", "",
                    uid, "");

            ChatScreenActivity.updateChatMap(uid, "", timeAtSending, sharedPreferences.getString("uid", ""), "", "", null, 1,

                    0, 0, "addressMsg",
                    0, "sentMsg", String.valueOf(latitude), String.valueOf(longitude), address, "", "",
                    "", tableId, "", fileNameWithDirectory, "", "",
                    "", "", "", "", null, "", 0, "",
                    "", "", 0, 0, "", "", "",
                    "", "", uid);

            JSONObject messageValue = new JSONObject();
            ArrayList<String> channels = new ArrayList<>();
            JSONArray jsarray = new JSONArray(channels);
            try {

                messageValue.put("address", address);
                if (latitude != 0 && longitude != 0) {
                    messageValue.put("lat", latitude);
                    messageValue.put("lng", longitude);
                }
                messageValue.put("customType", "userAddress");
                messageValue.put("localUUID", uid);

            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            // Matches the group payload except that the target key is "uid".
            JSONObject data = new JSONObject();
            try {
                data.put("type", "custom");
                data.put("uid", userId);
                data.put("reqAck", false);
                data.put("interval", 5);
                data.put("localId", uid);
                data.put("channels", jsarray);
                data.put("msg", messageValue);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            try {
                dbHelper.insertgroupmsgQueuetable_data(uid, 0, data.toString(), "sentMsg", "addressMsg",

                        userId, sharedPreferences.getString("uid", ""), timeAtSending,0,0,
                        0, "", "", "", "",
                        "", "", timeAtSending, "", "", "",
                        "", "EtherPrivate", 0);
                if (sharedPreferences.getInt("queueValue", 0) >= 1)
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                Log.i("exception sendEvent4", e.getMessage());
            }

        }
    }

    /**
     * Records an audio message for one chat. If a still-valid upload exists, the existing url, key
     * and iv are shared again. Otherwise, when forwardType is 1, the rows are written and a fresh
     * upload is started. For any other forwardType with an expired or unknown file, nothing is
     * written.
     */
    public static void sendAudio(String filename, int duration, String url, String key, String iv, String fileMd5, String fileExpTime,
                                 int forwardType, String forwardTo, DBHelper dbHelper, String forwardUId,
                                 boolean mIsGroup, SharedPreferences sharedPreferences, Context context) {

        // One timestamp for every row written below, so the workspace, message and share entries
        // carry the same time.
        long dateTime = new DateTime().getMillis();
        // This uuid ties together the workspace row, ack row, message row and share or upload
        // request for this message.
        String uuid = UUID.randomUUID().toString();
        boolean isFileValid = false;

        // fileExpTime is epoch milliseconds as a string. A non-numeric value makes Long.parseLong
        // throw, and nothing here catches it.
        if (fileExpTime != null && !fileExpTime.isEmpty() && Long.parseLong(fileExpTime) > System.currentTimeMillis()) {
            isFileValid = true;
        } else {

            // fall back to the expiry time stored for an earlier upload of the same file
            Cursor cursor = dbHelper.getUploadByMdCode(fileMd5);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Overwrites the caller's value, so the share call below sends the stored expiry,
                // not the one passed in.
                fileExpTime = cursor.getString(cursor.getColumnIndex("expires_in"));
                if (fileExpTime != null && !fileExpTime.isEmpty()
                        && Long.parseLong(fileExpTime) > System.currentTimeMillis()) {
                    isFileValid = true;
                }
            }
            cursor.close();
        }

        // A valid expiry means the earlier upload can be reused, so only a share with the existing
        // key material is sent and nothing is uploaded again.
        if (isFileValid) {

            if (mIsGroup) {

                // The count is turned into a string here and parsed back when the group message
                // row is inserted.
                String memeberNo = "" + dbHelper.getMembersCountByGIDandSTATUS(forwardUId, "EtherGrpMember");
                StringBuilder members = dbHelper.getUidOfAllMember(forwardUId, "EtherGrpMember", sharedPreferences);

                // Type 17 is also set on the cached entry below. Both places must change together.
                dbHelper.updateWorkspaceMsgTable(forwardUId, "EtherGrp", context.getString(R.string.sentAudio), "0",
                        dateTime, 17, 0, "sentMsg",
                        0, 0, "", uuid);

                if (Constant.msgKeyMap.containsKey("EtherGrp" + forwardUId)) {
                    Integer workid = Constant.msgKeyMap.get("EtherGrp" + forwardUId.trim());
                    // Keeps the in-memory workspace entry in step with the row just updated, so
                    // the chat list shows the new message without reloading.
                    WorkspaceMsg objList = Constant.workspaceMsgMap.get(workid);
                    objList.setMessage(context.getString(R.string.sentAudio));
                    objList.setDateTime(dateTime);
                    objList.setMessageType(17);
                    objList.setMessageRead(0);
                    objList.setAck("0");
                    objList.setDeleteChat(0);
                    objList.setMsgCast("sentMsg");
                    objList.setMsgCount(0);
                    objList.setMsgStatus(0);
                    objList.setSenderName("");
                    objList.setMsgUUID(uuid);
                }

                // The same member list goes into two columns, one trimmed and one as built.
                dbHelper.insertGrpAckTable(forwardUId, 0, "", uuid, "", members.toString().trim(), "", members.toString(), "");
                dbHelper.insertgroupmsgtable_data(uuid, 0, context.getString(R.string.sentAudio), "sentMsg", "audioMsg", forwardUId, sharedPreferences.getString("uid", ""),
                        dateTime, 0, 0, duration, "", "", "", "",
                        "", "", "", "", "", "", 0, 0, Integer.parseInt(memeberNo),
                        "", "", "", "", "", "", uuid, "");

                // The recorded expiry is forwarded with the share, so receivers get the same
                // expiry time as the reused upload.
                ApplicationLoader.sendShareWithKey(context, url, "audio", "EtherGrp", forwardUId, uuid, key, iv, fileMd5, "", fileExpTime, filename, "", "", "", "", "");
            } else {

                dbHelper.updateWorkspaceMsgTable(forwardUId, "EtherPrivate", context.getString(R.string.sentAudio), "0",
                        dateTime, 17, 0, "sentMsg",
                        0, 0, "", uuid);

                if (Constant.msgKeyMap.containsKey("EtherPrivate" + forwardUId)) {
                    Integer workid = Constant.msgKeyMap.get("EtherPrivate" + forwardUId.trim());
                    WorkspaceMsg objList = Constant.workspaceMsgMap.get(workid);
                    objList.setMessage(context.getString(R.string.sentAudio));
                    objList.setDateTime(dateTime);
                    objList.setMessageType(17);
                    objList.setMessageRead(0);
                    objList.setAck("0");
                    objList.setDeleteChat(0);
                    objList.setMsgCast("sentMsg");
                    objList.setMsgCount(0);
                    objList.setMsgStatus(0);
                    objList.setSenderName("");
                    objList.setMsgUUID(uuid);
                }

                dbHelper.insertprivatemsgtable_data(uuid, 0, context.getString(R.string.sentAudio), "sentMsg", "audioMsg", forwardUId, sharedPreferences.getString("uid", ""),
                        0, "", dateTime, duration, "", "", "", "",
                        "", "", "", "", "", "", 0, "", "", "", "", uuid, "", "");

                ApplicationLoader.sendShareWithKey(context, url, "audio", "EtherPrivate", forwardUId, uuid, key, iv, fileMd5, "", fileExpTime, filename, "", "", "", "", "");
            }
        }
        else{

            // With no reusable upload, only forwardType 1 records the message and starts an
            // upload. No share is sent from this branch.
            if (forwardType == 1) {

                if (mIsGroup) {

                    String memeberNo = "" + dbHelper.getMembersCountByGIDandSTATUS(forwardUId, "EtherGrpMember");
                    StringBuilder members = dbHelper.getUidOfAllMember(forwardUId, "EtherGrpMember", sharedPreferences);

                    dbHelper.updateWorkspaceMsgTable(forwardUId, "EtherGrp", context.getString(R.string.sentAudio), "0",
                            dateTime, 17, 0, "sentMsg",
                            0, 0, "", uuid);

                    if (Constant.msgKeyMap.containsKey("EtherGrp" + forwardUId)) {
                        Integer workid = Constant.msgKeyMap.get("EtherGrp" + forwardUId.trim());
                        WorkspaceMsg objList = Constant.workspaceMsgMap.get(workid);
                        objList.setMessage(context.getString(R.string.sentAudio));
                        objList.setDateTime(dateTime);
                        objList.setMessageType(17);
                        objList.setMessageRead(0);
                        objList.setAck("0");
                        objList.setDeleteChat(0);
                        objList.setMsgCast("sentMsg");
                        objList.setMsgCount(0);
                        objList.setMsgStatus(0);
                        objList.setSenderName("");
                        objList.setMsgUUID(uuid);
                    }

                    dbHelper.insertGrpAckTable(forwardUId, 0, "", uuid, "", members.toString().trim(), "", members.toString(), "");
                    dbHelper.insertgroupmsgtable_data(uuid, 0, context.getString(R.string.sentAudio), "sentMsg", "audioMsg", forwardUId, sharedPreferences.getString("uid", ""),
                            dateTime, 0, 0, duration, "", "", "", "",
                            "", "", "", "", "", "", 0, 0, Integer.parseInt(memeberNo),
                            "", "", "", "", "", "", uuid, "");

                } else {

                    dbHelper.updateWorkspaceMsgTable(forwardUId, "EtherPrivate", context.getString(R.string.sentAudio), "0",
                            dateTime, 17, 0, "sentMsg",
                            0, 0, "", uuid);

                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + forwardUId)) {
                        Integer workid = Constant.msgKeyMap.get("EtherPrivate" + forwardUId.trim());
                        WorkspaceMsg objList = Constant.workspaceMsgMap.get(workid);
                        objList.setMessage(context.getString(R.string.sentAudio));
                        objList.setDateTime(dateTime);
                        objList.setMessageType(17);
                        objList.setMessageRead(0);
                        objList.setAck("0");
                        objList.setDeleteChat(0);
                        objList.setMsgCast("sentMsg");
                        objList.setMsgCount(0);
                        objList.setMsgStatus(0);
                        objList.setSenderName("");
                        objList.setMsgUUID(uuid);
                    }

                    dbHelper.insertprivatemsgtable_data(uuid, 0, context.getString(R.string.sentAudio), "sentMsg", "audioMsg", forwardUId, sharedPreferences.getString("uid", ""),
                            0, "", dateTime, duration, "", "", "", "",
                            "", "", "", "", "", "", 0, "", "", "", "", uuid, "", "");

                }

                // The upload gets the same uuid as the rows written above, which links its result
                // to this message.
                ChatScreenActivity.startUploadAudioForwardCase(context,
                        uuid,
                        "audio",
                        new ArrayList<>(),
                        false,
                        forwardTo,
                        forwardUId,
                        "",
                        false,
                        mIsGroup, "", "", "");
            }
        }

    }

    /**
     * Records a contact card sent to a group or private chat and queues its JSON payload. Phones
     * and emails come from the stored shared-contact row, and the avatar is sent inline when a
     * file path is given.
     */
    public static void sendContact(SharedPreferences sharedPreferences,
                                   DBHelper dbHelper, String chatId,
                                   boolean mIsGroup,
                                   Context context, String userContact, String username, String avatarImage) {

        long dateTime = new DateTime().getMillis();
        String phone = "";
        String email = "";
        String avatar;
        if (avatarImage != null && !avatarImage.isEmpty()) {
            // BitmapFactory.decodeFile returns null when the file cannot be decoded.
            avatar = CompressedCode.bitmapToString(BitmapFactory.decodeFile(avatarImage), 50);
        } else {
            avatar = "";
        }

        // With no matching row, phones and emails stay as empty strings.
        Cursor cursor = dbHelper.getShareContact(userContact);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            phone = cursor.getString(cursor.getColumnIndex("phones"));
            email = cursor.getString(cursor.getColumnIndex("emails"));
        }
        cursor.close();

        String localUUID = UUID.randomUUID().toString();
        // The card's details under the message's id, where its row looks them up.
        dbHelper.insertShareContact(localUUID, phone, email, chatId);


        ArrayList<String> urls = new ArrayList<>();
        // An empty channels array is always sent for contacts and events.
        JSONArray urlJsonArray = new JSONArray(urls);

        JSONObject message = new JSONObject();
        try {
            message.put("phones", phone);
            message.put("emails", email);
            message.put("customType", "contact");
            message.put("name", username);
            message.put("localUUID", localUUID);
            // The avatar key is left out entirely when there is no image.
            if (avatar != null && !avatar.isEmpty()) {
                message.put("avatar", avatar);
            }
        } catch (JSONException e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }

        if (mIsGroup) {
            String memeberNo = "" + dbHelper.getMembersCountByGIDandSTATUS(chatId, "EtherGrpMember");
            StringBuilder members = dbHelper.getUidOfAllMember(chatId, "EtherGrpMember", sharedPreferences);

            // Type 27 is also set on the cached entry below. Both places must change together.
            dbHelper.updateWorkspaceMsgTable(chatId, "EtherGrp", context.getResources().getString(R.string.sentContact), "0",
                    dateTime, 27, 0, "sentMsg",
                    0, 0, "", localUUID);

            if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId)) {
                Integer workid = Constant.msgKeyMap.get("EtherGrp" + chatId.trim());
                WorkspaceMsg objList = Constant.workspaceMsgMap.get(workid);

                objList.setMessage(context.getResources().getString(R.string.sentContact));
                objList.setDateTime(dateTime);
                objList.setMessageType(27);
                objList.setMessageRead(0);
                objList.setAck("0");
                objList.setDeleteChat(0);
                objList.setMsgCast("sentMsg");
                objList.setMsgCount(0);
                objList.setMsgStatus(0);
                objList.setSenderName("");
                objList.setMsgUUID(localUUID);
            }

            dbHelper.insertGrpAckTable(chatId, 0, "", localUUID, "", members.toString().trim(), "", members.toString(), "");
            String mNo = (memeberNo == null || memeberNo.isEmpty()) ? "0" : memeberNo;
            // The local row keeps the avatar file path, while the payload carries the encoded
            // image.
            dbHelper.insertgroupmsgtable_data(localUUID, 0, username, "sentMsg",
                    "contactMsg", chatId, sharedPreferences.getString("uid", ""),
                    dateTime, 0, 0, 0, "", "",
                    avatarImage, "", "", "", "", "", "", "", 0, 0,
                    Integer.parseInt(mNo), "", "", "", "", "", "", localUUID, "");

            JSONObject sendJson = new JSONObject();

            try {
                sendJson.put("type", "custom");
                sendJson.put("gid", chatId);
                sendJson.put("localId", localUUID);
                // Contacts are queued with reqAck false. Events in this class use true.
                sendJson.put("reqAck", false);
                sendJson.put("channels", urlJsonArray);
                sendJson.put("msg", message);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            try {
                // The payload is stored in the queue table as serialized JSON, tagged EtherGrp.
                // The private branch uses the same table tagged EtherPrivate.
                dbHelper.insertgroupmsgQueuetable_data(localUUID, 0, sendJson.toString(), "sentMsg",
                        "contactMsg", chatId, sharedPreferences.getString("uid", ""),
                        dateTime, 0, 0, 0,
                        "", "", "", "", "", "", dateTime,
                        "", "", "", "", "EtherGrp", 0);
                // The resend task is started only when queueValue is at least 1. Otherwise the row
                // waits in the queue.
                if (sharedPreferences.getInt("queueValue", 0) >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

        } else {

            dbHelper.updateWorkspaceMsgTable(chatId, "EtherPrivate", context.getResources().getString(R.string.sentContact), "0",
                    dateTime, 27, 0, "sentMsg",
                    0, 0, "", localUUID);

            if (Constant.msgKeyMap.containsKey("EtherPrivate" + chatId)) {
                Integer workid = Constant.msgKeyMap.get("EtherPrivate" + chatId.trim());
                WorkspaceMsg objList = Constant.workspaceMsgMap.get(workid);
                objList.setMessage(context.getResources().getString(R.string.sentContact));
                objList.setDateTime(dateTime);
                objList.setMessageType(27);
                objList.setMessageRead(0);
                objList.setAck("0");
                objList.setDeleteChat(0);
                objList.setMsgCast("sentMsg");
                objList.setMsgCount(0);
                objList.setMsgStatus(0);
                objList.setSenderName("");
                objList.setMsgUUID(localUUID);
            }

            dbHelper.insertprivatemsgtable_data(localUUID, 0, username, "sentMsg",
                    "contactMsg", chatId, sharedPreferences.getString("uid", ""),
                    0, "", dateTime, 0, "", "",
                    avatarImage, "", "", "", "", "", "", "", 0, "",
                    "", "", "", localUUID, "", "");

            JSONObject sendJson = new JSONObject();

            try {
                sendJson.put("type", "custom");
                sendJson.put("uid", chatId);
                sendJson.put("localId", localUUID);
                sendJson.put("msg", message);
                sendJson.put("reqAck", false);
                sendJson.put("channels", urlJsonArray);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            try {
                dbHelper.insertgroupmsgQueuetable_data(localUUID, 0, sendJson.toString(), "sentMsg",
                        "contactMsg", chatId, sharedPreferences.getString("uid", ""),
                        dateTime, 0, 0, 0, "",
                        "", "", "", "", "", dateTime,
                        "", "", "", "", "EtherPrivate", 0);
                if (sharedPreferences.getInt("queueValue", 0) >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        }


    }

    /**
     * Records an event sent to a group or private chat. It reserves an upload id, writes the
     * upload, workspace and message rows, and queues the event JSON with reqAck true.
     */
    public static void sendEvent(String filename, String forwardId, String title, String description,
                                 String eventLocation, String date, String time, String lowavatar,
                                 String lng, String lon, String startDate,
                                 SharedPreferences sharedPreferences, DBHelper dbHelper,
                                 String chatId, Context context, boolean mIsGroup) {

        long dateTime = new DateTime().getMillis();


        ArrayList<String> urls = new ArrayList<>();
        JSONArray urlJsonArray = new JSONArray(urls);
        JSONObject message = new JSONObject();


        String localUUID = UUID.randomUUID().toString();
        try {
            message.put("title", title);
            message.put("description", description);
            message.put("eventLocation", eventLocation);
            message.put("date", date);
            message.put("time", time);
            message.put("localUUID", localUUID);

            if (lowavatar == null || lowavatar.isEmpty()) {

                // With no avatar passed, the stored low avatar for forwardId is used instead.
                lowavatar = dbHelper.getLowAvatar(forwardId);
            }
            // The avatar and coordinates are added only when some avatar was found.
            if (lowavatar != null && !lowavatar.isEmpty()) {
                message.put("lowAvatar", lowavatar);
                // lon holds the latitude (the callers pass lng, lat), as the rows below store it.
                message.put("lat", lon);
                message.put("lng", lng);
            }
        } catch (JSONException e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }

        String eventMd5Hash = "";
        // The queue row gets the current time here. startDate only feeds the hash below.
        long startDateLong = System.currentTimeMillis();

        if (startDate != null && !startDate.isEmpty()) {
            // The upload row is keyed by the md5 of startDate. Without a startDate, the hash is an
            // empty string.
            eventMd5Hash = CompressedCode.md5(startDate);
        }

        if (mIsGroup) {
            String memeberNo = "" + dbHelper.getMembersCountByGIDandSTATUS(chatId, "EtherGrpMember");
            StringBuilder members = dbHelper.getUidOfAllMember(chatId, "EtherGrpMember", sharedPreferences);

            int uploadId;

            // Read, increment and write run under one lock. Without it, two threads could read the
            // same value and insert the same upload id. For example, a stored 41 yields uploadId
            // 42, and 42 is written back.
            synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
                uploadId = sharedPreferences.getInt("fileTableId", 0);
                uploadId++;
                ApplicationLoader.editSharedInt("fileTableId", uploadId);
            }

            // The event's avatar is stored on an upload-file row of kind "event" under the id just
            // reserved.
            dbHelper.insertUploadFile(uploadId, eventMd5Hash, filename, "",
                    "", "", "", lowavatar, "", "EtherGrp", chatId,
                    "event", 0, "", "",
                    "", "");

            // Type 18 is also set on the cached entry below. Both places must change together.
            dbHelper.updateWorkspaceMsgTable(chatId, "EtherGrp", context.getString(R.string.sentEvent), "0",
                    dateTime, 18, 0, "sentMsg",
                    0, 0, "", localUUID);


            if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId)) {
                Integer workid = Constant.msgKeyMap.get("EtherGrp" + chatId.trim());
                WorkspaceMsg objList = Constant.workspaceMsgMap.get(workid);
                objList.setMessage(context.getString(R.string.sentEvent));
                objList.setDateTime(dateTime);
                objList.setMessageType(18);
                objList.setMessageRead(0);
                objList.setAck("0");
                objList.setDeleteChat(0);
                objList.setMsgCast("sentMsg");
                objList.setMsgCount(0);
                objList.setMsgStatus(0);
                objList.setSenderName("");
                objList.setMsgUUID(localUUID);
            }

            dbHelper.insertGrpAckTable(chatId, 0, "", localUUID, "", members.toString().trim(), "", members.toString(), "");
            String mNo = (memeberNo == null || memeberNo.isEmpty()) ? "0" : memeberNo;
            // uploadId is stored in the message row, linking it to the upload-file row inserted
            // above.
            dbHelper.insertgroupmsgtable_data(localUUID, 0, title, "sentMsg",
                    "eventMsg", chatId, sharedPreferences.getString("uid", ""),
                    dateTime, 1, 0, uploadId, lon, lng,
                    eventLocation, description, time, date, "", "",
                    "", "", 0, 0, Integer.parseInt(mNo), "",
                    "", "", "", "", "", localUUID, "");

            JSONObject sendJson = new JSONObject();

            try {
                sendJson.put("type", "event");
                sendJson.put("gid", chatId);
                sendJson.put("localId", localUUID);
                sendJson.put("msg", message);
                sendJson.put("reqAck", true);
                sendJson.put("channels", urlJsonArray);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            try {

                // The queued row records the time taken before the branch split, not the message's
                // dateTime.
                dbHelper.insertgroupmsgQueuetable_data(localUUID, 0, sendJson.toString(), "sentMsg",
                        "eventMsg", chatId, sharedPreferences.getString("uid", ""),
                        dateTime, 0, 0, 0, lon, lng,
                        eventLocation, description, lon, lng, startDateLong, "",
                        "", "", "", "EtherGrp", 0);
                if (sharedPreferences.getInt("queueValue", 0) >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        } else {

            int uploadId;

            // Same locked id reservation as the group branch. Both branches draw from one shared
            // counter.
            synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
                uploadId = sharedPreferences.getInt("fileTableId", 0);
                uploadId++;
                ApplicationLoader.editSharedInt("fileTableId", uploadId);
            }

            dbHelper.insertUploadFile(uploadId, eventMd5Hash, filename, "",
                    "", "", "", lowavatar, "", "EtherPrivate", chatId,
                    "event", 0, "", "",
                    "", "");

            dbHelper.updateWorkspaceMsgTable(chatId, "EtherPrivate", context.getString(R.string.sentEvent), "0",
                    dateTime, 18, 0, "sentMsg",
                    0, 0, "", localUUID);


            if (Constant.msgKeyMap.containsKey("EtherPrivate" + chatId)) {
                Integer workid = Constant.msgKeyMap.get("EtherPrivate" + chatId.trim());
                WorkspaceMsg objList = Constant.workspaceMsgMap.get(workid);
                objList.setMessage(context.getString(R.string.sentEvent));
                objList.setDateTime(dateTime);
                objList.setMessageType(18);
                objList.setMessageRead(0);
                objList.setAck("0");
                objList.setDeleteChat(0);
                objList.setMsgCast("sentMsg");
                objList.setMsgCount(0);
                objList.setMsgStatus(0);
                objList.setSenderName("");
                objList.setMsgUUID(localUUID);
            }

            dbHelper.insertprivatemsgtable_data(localUUID, 0, title, "sentMsg",
                    "eventMsg", chatId, sharedPreferences.getString("uid", ""),
                    1, "", dateTime, uploadId, lon, lng,
                    eventLocation, description, time, date, "", "",
                    "", "", 0, "", "",
                    "", "", localUUID, "", "");


            JSONObject sendJson = new JSONObject();

            try {
                sendJson.put("type", "event");
                sendJson.put("uid", chatId);
                sendJson.put("localId", localUUID);
                sendJson.put("msg", message);
                sendJson.put("reqAck", true);
                sendJson.put("channels", urlJsonArray);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            try {

                // Private events go into the same queue table as group ones, told apart by the
                // EtherPrivate tag.
                dbHelper.insertgroupmsgQueuetable_data(localUUID, 0, sendJson.toString(), "sentMsg",
                        "eventMsg", chatId, sharedPreferences.getString("uid", ""),
                        dateTime, 0, 0, 0, lon, lng,
                        eventLocation, description, lon, lng, startDateLong, "",
                        "", "", "", "EtherPrivate", 0);
                if (sharedPreferences.getInt("queueValue", 0) >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        }


    }

    /**
     * Sends a file that was already uploaded, reusing its share key when that key has not expired.
     * If the key has expired, the message is recorded and re-uploaded only when editType is 1. Any
     * other editType ends the call with nothing written and nothing sent.
     */
    public static void sendFile(int targetServerId, String threadId, String fileName, String finalShareName,
                                String mdcodeList, String compressImg, String expires_in2, int editType,
                                String shareType, DBHelper dbHelper, String receiverUid, SharedPreferences sharedpreferences,
                                boolean from_grp, Context context) {
        // One timestamp is taken here and reused for the workspace entry, the cached entry and the
        // message row, so they sort together.
        long currentTimeMillis = new DateTime().getMillis();
        // This UUID is the link between the workspace entry, the group ack row, the message row
        // and the send or upload call.
        String localUUID = UUID.randomUUID().toString();
        String edited_expires_in2;
        boolean send_flag = false;
        // The expiry is read as epoch milliseconds and must be strictly greater than now. A value
        // equal to the current time counts as expired. Non-numeric text makes Long.parseLong throw
        // NumberFormatException, which is not caught here.
        if (expires_in2 != null && !expires_in2.isEmpty() && (Long.parseLong(expires_in2) > System.currentTimeMillis())) {
            edited_expires_in2 = expires_in2;
            send_flag = true;
        } else {
            // If the caller's expiry is missing or past, the stored upload for finalShareName is
            // checked instead. Only its first row is read.
            Cursor c = dbHelper.getUploadByMdCode(finalShareName);
            // When no upload row exists, the caller's value is kept and send_flag stays false, so
            // the call falls through to the editType check.
            edited_expires_in2 = expires_in2;
            if (c.getCount() > 0) {
                c.moveToFirst();
                edited_expires_in2 = c.getString(c.getColumnIndex("expires_in"));
                if (edited_expires_in2 != null && !edited_expires_in2.isEmpty() && (Long.parseLong(edited_expires_in2) > System.currentTimeMillis())) {
                    send_flag = true;
                }
            }
            c.close();
        }
        // The key is still valid, so the stored upload is shared again rather than re-uploaded.
        if (send_flag) {
            String conversationType;
            if (from_grp) {
                String mtCount = dbHelper.getMembersCountByGIDandSTATUS(receiverUid, "EtherGrpMember") + "";
                StringBuilder uidOfAllMembers = dbHelper.getUidOfAllMember(receiverUid, "EtherGrpMember", sharedpreferences);
                // The table is updated first and the cached entry is then set to the same values.
                // This keeps the conversation list in memory in step with the database.
                dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherGrp", context.getString(R.string.sentFile), "0", currentTimeMillis, 17, 0, "sentMsg", 0, 0, "", localUUID);
                // The cached entry is touched only when this conversation already has one.
                // Otherwise only the table changes.
                if (Constant.msgKeyMap.containsKey("EtherGrp" + receiverUid)) {
                    Integer key = Constant.msgKeyMap.get("EtherGrp".trim() + receiverUid.trim());
                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                    workspaceMsg.setMessage(context.getString(R.string.sentFile));
                    workspaceMsg.setDateTime(currentTimeMillis);
                    workspaceMsg.setMessageType(17);
                    workspaceMsg.setMessageRead(0);
                    workspaceMsg.setAck("0");
                    workspaceMsg.setDeleteChat(0);
                    workspaceMsg.setMsgCast("sentMsg");
                    workspaceMsg.setMsgCount(0);
                    workspaceMsg.setMsgStatus(0);
                    workspaceMsg.setSenderName("");
                    workspaceMsg.setMsgUUID(localUUID);
                }
                // The ack row is keyed by the same UUID as the message and lists the uid of every
                // group member.
                dbHelper.insertGrpAckTable(receiverUid, 0, "", localUUID,
                        "", uidOfAllMembers.toString().trim(), "", uidOfAllMembers.toString(), "");
                // The member count is passed as an int, so mtCount must hold digits.
                // Integer.parseInt throws on anything else.
                dbHelper.insertgroupmsgtable_data(localUUID, 0, context.getString(R.string.sentFile), "sentMsg", "fileMsg",
                        receiverUid, sharedpreferences.getString("uid", ""), currentTimeMillis, 0, 0, targetServerId, "", "",
                        "", "", "", "", "", "", "", "", 0, 0, Integer.parseInt(mtCount), "", "", "", "",
                        "", "", localUUID, "");
                conversationType = "EtherGrp";
            } else {
                dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherPrivate", context.getString(R.string.sentFile), "0", currentTimeMillis, 17, 0, "sentMsg", 0, 0, "", localUUID);
                if (Constant.msgKeyMap.containsKey("EtherPrivate" + receiverUid)) {
                    Integer key = Constant.msgKeyMap.get("EtherPrivate".trim() + receiverUid.trim());
                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                    workspaceMsg.setMessage(context.getString(R.string.sentFile));
                    workspaceMsg.setDateTime(currentTimeMillis);
                    workspaceMsg.setMessageType(17);
                    workspaceMsg.setMessageRead(0);
                    workspaceMsg.setAck("0");
                    workspaceMsg.setDeleteChat(0);
                    workspaceMsg.setMsgCast("sentMsg");
                    workspaceMsg.setMsgCount(0);
                    workspaceMsg.setMsgStatus(0);
                    workspaceMsg.setSenderName("");
                    workspaceMsg.setMsgUUID(localUUID);
                }
                dbHelper.insertprivatemsgtable_data(localUUID, 0, context.getString(R.string.sentFile), "sentMsg", "fileMsg",
                        receiverUid, sharedpreferences.getString("uid", ""), 0, "", currentTimeMillis, targetServerId, "", "", "", "", "",
                        "", "", "", "", "", 0, "", "", "", "", localUUID, "", "");
                conversationType = "EtherPrivate";
            }
            // The expiry sent here may be the one read from the upload table rather than the
            // caller's value.
            ApplicationLoader.sendShareWithKey(context, threadId, "file", conversationType, receiverUid, localUUID, fileName, finalShareName, mdcodeList, compressImg, edited_expires_in2, "", "", "", "", "", "");
        } else {
            // The key has expired. Only editType 1 leads to a new upload. For any other value the
            // method returns without writing a row.
            if (editType == 1) {
                if (from_grp) {
                    String mtCount = dbHelper.getMembersCountByGIDandSTATUS(receiverUid, "EtherGrpMember") + "";
                    StringBuilder uidOfAllMembers = dbHelper.getUidOfAllMember(receiverUid, "EtherGrpMember", sharedpreferences);
                    dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherGrp", context.getString(R.string.sentFile), "0", currentTimeMillis, 17, 0, "sentMsg", 0, 0, "", localUUID);
                    if (Constant.msgKeyMap.containsKey("EtherGrp" + receiverUid)) {
                        Integer key = Constant.msgKeyMap.get("EtherGrp".trim() + receiverUid.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                        workspaceMsg.setMessage(context.getString(R.string.sentFile));
                        workspaceMsg.setDateTime(currentTimeMillis);
                        workspaceMsg.setMessageType(17);
                        workspaceMsg.setMessageRead(0);
                        workspaceMsg.setAck("0");
                        workspaceMsg.setDeleteChat(0);
                        workspaceMsg.setMsgCast("sentMsg");
                        workspaceMsg.setMsgCount(0);
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setSenderName("");
                        workspaceMsg.setMsgUUID(localUUID);
                    }
                    dbHelper.insertGrpAckTable(receiverUid, 0, "", localUUID,
                            "", uidOfAllMembers.toString().trim(), "", uidOfAllMembers.toString(), "");
                    dbHelper.insertgroupmsgtable_data(localUUID, 0, context.getString(R.string.sentFile), "sentMsg", "fileMsg",
                            receiverUid, sharedpreferences.getString("uid", ""), currentTimeMillis, 0, 0, targetServerId, "", "",
                            "", "", "", "", "", "", "", "", 0, 0, Integer.parseInt(mtCount), "", "", "", "",
                            "", "", localUUID, "");
                } else {
                    dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherPrivate", context.getString(R.string.sentFile), "0", currentTimeMillis, 17, 0, "sentMsg", 0, 0, "", localUUID);
                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + receiverUid)) {
                        Integer key = Constant.msgKeyMap.get("EtherPrivate".trim() + receiverUid.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                        workspaceMsg.setMessage(context.getResources().getString(R.string.sentFile));
                        workspaceMsg.setDateTime(currentTimeMillis);
                        workspaceMsg.setMessageType(17);
                        workspaceMsg.setMessageRead(0);
                        workspaceMsg.setAck("0");
                        workspaceMsg.setDeleteChat(0);
                        workspaceMsg.setMsgCast("sentMsg");
                        workspaceMsg.setMsgCount(0);
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setSenderName("");
                        workspaceMsg.setMsgUUID(localUUID);
                    }
                    dbHelper.insertprivatemsgtable_data(localUUID, 0, context.getString(R.string.sentFile), "sentMsg", "fileMsg",
                            receiverUid, sharedpreferences.getString("uid", ""), 0, "", currentTimeMillis, targetServerId, "", "", "", "", "", "", "", "", "", "", 0, "", "", "", "", localUUID, "", "");
                }
                // The upload starts after the rows exist, so it can find them by localUUID.
                ChatScreenActivity.startUploadForwardCase(context, localUUID, "file", shareType, receiverUid, "", from_grp, "", "", "");
            }
        }
    }

    /**
     * Sends an image and follows the same expiry and editType rules as sendFile. When the key is
     * valid, a blurred thumbnail goes with the share.
     */
    public static void sendImage(int targetServerId, String threadId, String fileName, String finalShareName,
                                 String mdcodeList, String compressImg, String expires_in2, int editType,
                                 String shareType, String thumb, DBHelper dbHelper, Context context,
                                 String receiverUid, boolean from_grp, SharedPreferences sharedpreferences) {
        long currentTimeMillis = new DateTime().getMillis();
        String localUUID = UUID.randomUUID().toString();
        String edited_expires_in2;
        boolean send_flag = false;
        if (expires_in2 != null && !expires_in2.isEmpty() && (Long.parseLong(expires_in2) > System.currentTimeMillis())) {
            edited_expires_in2 = expires_in2;
            send_flag = true;
        } else {
            Cursor c = dbHelper.getUploadByMdCode(finalShareName);
            edited_expires_in2 = expires_in2;
            if (c.getCount() > 0) {
                c.moveToFirst();
                edited_expires_in2 = c.getString(c.getColumnIndex("expires_in"));
                if (edited_expires_in2 != null && !edited_expires_in2.isEmpty() && (Long.parseLong(edited_expires_in2) > System.currentTimeMillis())) {
                    send_flag = true;
                }
            }
            c.close();
        }
        if (send_flag) {
            String edited_thumb;
            // compressImg must not be null, since new File(null) throws NullPointerException.
            File temp_file_thumb = new File(compressImg);
            if (temp_file_thumb.exists()) {
                // Create blur image from it
                Bitmap img_blur = getCompress(compressImg, context);
                // If the local image can't be decoded, the method returns before any row is
                // written, so the image is neither recorded nor sent.
                if(img_blur != null){
                    // The thumbnail is built from this 150 by 150 copy, not from the full image.
                    img_blur = CompressedCode.getScaledBitmap(img_blur, 150, 150);
                    Bitmap savePhoto = CompressedCode.getBlur(context, img_blur);
                    edited_thumb = CompressedCode.bitmapToString(savePhoto, 90);
                }else {
                    return;
                }
            } else {
                // With no local file, the thumbnail supplied by the caller is used unchanged.
                edited_thumb = thumb;
            }
            String conversationType;
            if (from_grp) {
                String mtCount = dbHelper.getMembersCountByGIDandSTATUS(receiverUid, "EtherGrpMember") + "";
                StringBuilder uidOfAllMembers = dbHelper.getUidOfAllMember(receiverUid, "EtherGrpMember", sharedpreferences);
                dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherGrp", context.getResources().getString(R.string.sentPhoto), "0", currentTimeMillis, 14, 0, "sentMsg", 0, 0, "", localUUID);
                if (Constant.msgKeyMap.containsKey("EtherGrp" + receiverUid)) {
                    Integer key = Constant.msgKeyMap.get("EtherGrp".trim() + receiverUid.trim());
                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                    workspaceMsg.setMessage(context.getString(R.string.sentPhoto));
                    workspaceMsg.setDateTime(currentTimeMillis);
                    workspaceMsg.setMessageType(14);
                    workspaceMsg.setMessageRead(0);
                    workspaceMsg.setAck("0");
                    workspaceMsg.setDeleteChat(0);
                    workspaceMsg.setMsgCast("sentMsg");
                    workspaceMsg.setMsgCount(0);
                    workspaceMsg.setMsgStatus(0);
                    workspaceMsg.setSenderName("");
                    workspaceMsg.setMsgUUID(localUUID);
                }
                dbHelper.insertGrpAckTable(receiverUid, 0, "", localUUID,
                        "", uidOfAllMembers.toString().trim(), "", uidOfAllMembers.toString(), "");
                dbHelper.insertgroupmsgtable_data(localUUID, 0, context.getString(R.string.sentPhoto), "sentMsg", "imageMsg",
                        receiverUid, sharedpreferences.getString("uid", ""), currentTimeMillis, 0, 0, targetServerId,
                        "", "", "", "", "", "", "", "", "", "", 0, 0, Integer.parseInt(mtCount), "", "", "", "",
                        "", "", localUUID, "");
                conversationType = "EtherGrp";
            } else {
                dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherPrivate", context.getString(R.string.sentPhoto), "0", currentTimeMillis, 14, 0, "sentMsg", 0, 0, "", localUUID);
                if (Constant.msgKeyMap.containsKey("EtherPrivate" + receiverUid)) {
                    Integer key = Constant.msgKeyMap.get("EtherPrivate".trim() + receiverUid.trim());
                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                    workspaceMsg.setMessage(context.getString(R.string.sentPhoto));
                    workspaceMsg.setDateTime(currentTimeMillis);
                    workspaceMsg.setMessageType(14);
                    workspaceMsg.setMessageRead(0);
                    workspaceMsg.setAck("0");
                    workspaceMsg.setDeleteChat(0);
                    workspaceMsg.setMsgCast("sentMsg");
                    workspaceMsg.setMsgCount(0);
                    workspaceMsg.setMsgStatus(0);
                    workspaceMsg.setSenderName("");
                    workspaceMsg.setMsgUUID(localUUID);
                }
                dbHelper.insertprivatemsgtable_data(localUUID, 0, context.getString(R.string.sentPhoto), "sentMsg", "imageMsg",
                        receiverUid, sharedpreferences.getString("uid", ""), 0, "", currentTimeMillis, targetServerId,
                        "", "", "", "", "", "", "", "", "", "", 0, "", "", "", "", localUUID, "", "");
                conversationType = "EtherPrivate";
            }
            // The thumbnail takes the slot where sendFile passes the compressed image path.
            ApplicationLoader.sendShareWithKey(context, threadId, "image", conversationType, receiverUid, localUUID, fileName, finalShareName, mdcodeList, edited_thumb,
                    edited_expires_in2, "", "", "", "", "", "");
        } else {
            // Same rule as in sendFile: an expired key is re-uploaded only for editType 1, and
            // otherwise nothing is recorded.
            if (editType == 1) {
                if (from_grp) {
                    String mtCount = dbHelper.getMembersCountByGIDandSTATUS(receiverUid, "EtherGrpMember") + "";
                    StringBuilder uidOfAllMembers = dbHelper.getUidOfAllMember(receiverUid, "EtherGrpMember", sharedpreferences);
                    dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherGrp", context.getString(R.string.sentPhoto), "0", currentTimeMillis, 14, 0, "sentMsg", 0, 0, "", localUUID);
                    if (Constant.msgKeyMap.containsKey("EtherGrp" + receiverUid)) {
                        Integer key = Constant.msgKeyMap.get("EtherGrp".trim() + receiverUid.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                        workspaceMsg.setMessage(context.getString(R.string.sentPhoto));
                        workspaceMsg.setDateTime(currentTimeMillis);
                        workspaceMsg.setMessageType(14);
                        workspaceMsg.setMessageRead(0);
                        workspaceMsg.setAck("0");
                        workspaceMsg.setDeleteChat(0);
                        workspaceMsg.setMsgCast("sentMsg");
                        workspaceMsg.setMsgCount(0);
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setSenderName("");
                        workspaceMsg.setMsgUUID(localUUID);
                    }
                    dbHelper.insertGrpAckTable(receiverUid, 0, "", localUUID,
                            "", uidOfAllMembers.toString().trim(), "", uidOfAllMembers.toString(), "");
                    dbHelper.insertgroupmsgtable_data(localUUID, 0, context.getString(R.string.sentPhoto), "sentMsg", "imageMsg",
                            receiverUid, sharedpreferences.getString("uid", ""), currentTimeMillis, 0, 0, targetServerId, "", "", "",
                            "", "", "", "", "", "", "", 0, 0, Integer.parseInt(mtCount), "", "", "",
                            "", "", "", localUUID, "");
                } else {
                    dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherPrivate", context.getString(R.string.sentPhoto), "0", currentTimeMillis, 14, 0, "sentMsg", 0, 0, "", localUUID);
                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + receiverUid)) {
                        Integer key = Constant.msgKeyMap.get("EtherPrivate".trim() + receiverUid.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                        workspaceMsg.setMessage(context.getString(R.string.sentPhoto));
                        workspaceMsg.setDateTime(currentTimeMillis);
                        workspaceMsg.setMessageType(14);
                        workspaceMsg.setMessageRead(0);
                        workspaceMsg.setAck("0");
                        workspaceMsg.setDeleteChat(0);
                        workspaceMsg.setMsgCast("sentMsg");
                        workspaceMsg.setMsgCount(0);
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setSenderName("");
                        workspaceMsg.setMsgUUID(localUUID);
                    }
                    dbHelper.insertprivatemsgtable_data(localUUID, 0, context.getString(R.string.sentPhoto), "sentMsg", "imageMsg",
                            receiverUid, sharedpreferences.getString("uid", ""), 0, "", currentTimeMillis, targetServerId, "", "", "", "", "", "", "", "", "", "", 0, "", "", "", "", localUUID, "", "");
                }
                // The upload starts only after the rows for localUUID have been written.
                ChatScreenActivity.startUploadForwardCase(context, localUUID, "image", shareType, receiverUid, "", from_grp, "", "", "");
            }
        }
    }

    /**
     * Records a location message and puts it in the outgoing queue. Unlike the file and image
     * paths, there is no expiry check here: every call writes rows and queues a payload.
     */
    public static void sendLocation(String formatedAddr, String compressedlong, String compressedImg,
                                    String latitude, String longitude, String finalShareName,
                                    SharedPreferences sharedpreferences, boolean from_grp, DBHelper dbHelper,
                                    String receiverUid, Context context) {
        long currentTimeMillis = new DateTime().getMillis();

        int lastUsedId;
        // The read, increment and store happen under one lock, so two callers holding fileIdLock
        // can't get the same id. Example: a stored 41 gives this call 42 and stores 42. With no
        // stored value, the first id is 1.
        synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
            lastUsedId = sharedpreferences.getInt("fileTableId", 0) + 1;
            ApplicationLoader.editSharedInt("fileTableId", lastUsedId);
        }
        // The new id serves as the server id for both the upload row and the message row.
        int targetServerId = lastUsedId;

        // The upload row is keyed by the MD5 of the compressed coordinates string.
        String hashFinalShareName = CompressedCode.md5(compressedlong);
        String localUUID = UUID.randomUUID().toString();

        // No channels are ever added, so "channels" always goes out as an empty JSON array.
        ArrayList<String> listChannel = new ArrayList<>();
        JSONArray jsonArrayChannel = new JSONArray(listChannel);
        JSONObject job2 = new JSONObject();
        try {
            job2.put("lat", latitude);
            job2.put("lng", longitude);
            // A missing or empty preview falls back to the low-resolution avatar stored for
            // formatedAddr. The reassigned value is also the one written by insertUploadFile
            // below.
            compressedImg = (compressedImg == null || compressedImg.isEmpty() ? dbHelper.getLowAvatar(formatedAddr) : compressedImg);
            job2.put("preview", compressedImg);
            job2.put("localUUID", localUUID);
        } catch (JSONException e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }

        if (from_grp) {
            String mtCount = dbHelper.getMembersCountByGIDandSTATUS(receiverUid, "EtherGrpMember") + "";
            StringBuilder uidOfAllMembers = dbHelper.getUidOfAllMember(receiverUid, "EtherGrpMember", sharedpreferences);
            dbHelper.insertUploadFile(targetServerId, hashFinalShareName, finalShareName, "", "", "", "", compressedImg, "", "EtherGrp", receiverUid, "location",
                    0, "", "", "", "");
            dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherGrp", context.getResources().getString(R.string.sentLocation), "0", currentTimeMillis, 16, 0, "sentMsg", 0, 0, "", localUUID);
            if (Constant.msgKeyMap.containsKey("EtherGrp" + receiverUid)) {
                Integer key = Constant.msgKeyMap.get("EtherGrp".trim() + receiverUid.trim());
                WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                workspaceMsg.setMessage(context.getString(R.string.sentLocation));
                workspaceMsg.setDateTime(currentTimeMillis);
                workspaceMsg.setMessageType(16);
                workspaceMsg.setMessageRead(0);
                workspaceMsg.setAck("0");
                workspaceMsg.setDeleteChat(0);
                workspaceMsg.setMsgCast("sentMsg");
                workspaceMsg.setMsgCount(0);
                workspaceMsg.setMsgStatus(0);
                workspaceMsg.setSenderName("");
                workspaceMsg.setMsgUUID(localUUID);
            }
            dbHelper.insertGrpAckTable(receiverUid, 0, "", localUUID,
                    "", uidOfAllMembers.toString().trim(), "", uidOfAllMembers.toString(), "");
            // Guards Integer.parseInt below against an empty count.
            mtCount = mtCount.isEmpty() ? "0" : mtCount;

            dbHelper.insertgroupmsgtable_data(localUUID, 0, context.getString(R.string.sentLocation), "sentMsg", "locationMsg", receiverUid,
                    sharedpreferences.getString("uid", ""), currentTimeMillis, 0, 0, targetServerId, latitude, longitude,
                    "", "", "", "", "", "", "", "", 0, 0, Integer.parseInt(mtCount), "", "", "",
                    "", "", "", localUUID, "");

            // Group payloads name the target with "gid". The private branch uses "uid".
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "location");
                jsonObject.put("gid", receiverUid);
                jsonObject.put("localId", localUUID);
                jsonObject.put("reqAck", false);
                jsonObject.put("channels", jsonArrayChannel);
                jsonObject.put("msg", job2);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
            try {
                // Group and private messages share this queue table. The last text argument tells
                // them apart.
                dbHelper.insertgroupmsgQueuetable_data(localUUID, 0, jsonObject.toString(), "sentMsg", "locationMsg", receiverUid,
                        sharedpreferences.getString("uid", ""), currentTimeMillis, 0, 0, 0, latitude, longitude,
                        "", "", "", "", currentTimeMillis, "", "", "", "", "EtherGrp", 0);

                // The resend task is started only when queueValue is at least 1. Otherwise the
                // payload stays queued for a later pass.
                if (sharedpreferences.getInt("queueValue", 0) >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        } else {
            // Same upload row as the group branch, with the conversation type set to EtherPrivate.
            dbHelper.insertUploadFile(targetServerId, hashFinalShareName, finalShareName, "", "", "", "", compressedImg, "", "EtherPrivate", receiverUid, "location", 0, "", "", "", "");
            dbHelper.updateWorkspaceMsgTable(receiverUid, "EtherPrivate", context.getString(R.string.sentLocation), "0", currentTimeMillis, 16, 0, "sentMsg", 0, 0, "", localUUID);
            if (Constant.msgKeyMap.containsKey("EtherPrivate" + receiverUid)) {
                Integer key = Constant.msgKeyMap.get("EtherPrivate".trim() + receiverUid.trim());
                WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                workspaceMsg.setMessage(context.getString(R.string.sentLocation));
                workspaceMsg.setDateTime(currentTimeMillis);
                workspaceMsg.setMessageType(16);
                workspaceMsg.setMessageRead(0);
                workspaceMsg.setAck("0");
                workspaceMsg.setDeleteChat(0);
                workspaceMsg.setMsgCast("sentMsg");
                workspaceMsg.setMsgCount(0);
                workspaceMsg.setMsgStatus(0);
                workspaceMsg.setSenderName("");
                workspaceMsg.setMsgUUID(localUUID);
            }
            dbHelper.insertprivatemsgtable_data(localUUID, 0, context.getString(R.string.sentLocation), "sentMsg", "locationMsg",
                    receiverUid, sharedpreferences.getString("uid", ""), 0, "", currentTimeMillis, targetServerId,
                    latitude, longitude, "", "", "", "", "", "", "", "", 0, "", "", "", "", localUUID, "",
                    "");

            // The private payload names the receiver with "uid". Its keys match the group payload
            // otherwise.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "location");
                jsonObject.put("uid", receiverUid);
                jsonObject.put("localId", localUUID);
                jsonObject.put("msg", job2);
                jsonObject.put("reqAck", false);
                jsonObject.put("channels", jsonArrayChannel);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
            try {
                // The same queue table as the group branch, tagged EtherPrivate so the sender can
                // tell the two apart.
                dbHelper.insertgroupmsgQueuetable_data(localUUID, 0, jsonObject.toString(), "sentMsg", "locationMsg", receiverUid,
                        sharedpreferences.getString("uid", ""), currentTimeMillis, 0, 0, 0, latitude, longitude,
                        "", "", "", "", currentTimeMillis, "", "", "", "", "EtherPrivate", 0);

                // Same gate as the group branch: the resend task is started only when queueValue
                // is at least 1.
                if (sharedpreferences.getInt("queueValue", 0) >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the file at tempPath to one chat. If an upload with the same MD5 is already stored,
     * its data is reused and the server key is re-sent while it is still valid. Otherwise the file
     * is copied into the Sent directory, a new upload row is inserted, and the path is queued for
     * upload. A null or empty path, or a missing file, shows a popup and writes nothing.
     */
    public static void sendShareFile(String tempPath,String mChatId,boolean isGroup,String grpmembers,Context mContext){

        SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

        DBHelper mDatabase = DBHelper.getInstance(ApplicationLoader.getContext());
        try {
            DateTime dt = new DateTime();
            long dateTime=dt.getMillis();
            int fileTableId ;

            String mimeFileType = CompressedCode.getMimeType(tempPath);
            if (tempPath != null && !tempPath.isEmpty()) {

                final File file = new File(tempPath);
                if (file.exists()) {
                    // The read, increment and write of the counter all happen under the shared
                    // lock. This keeps the step from interleaving with other code that holds
                    // fileIdLock. The stored counter defaults to 0, so the first id handed out is
                    // 1. The id is taken before the method knows which branch will run. The
                    // counter therefore advances on every call that gets this far, including reuse
                    // and early returns.
                    synchronized (EtherReceiveMsgServiceClass.fileIdLock){
                        fileTableId = sharedPreferences.getInt("fileTableId",0);
                        fileTableId= fileTableId+1;
                        ApplicationLoader.editSharedInt("fileTableId", fileTableId);
                    }

                    // This is the size of the source file. It is also stored for the compressed
                    // image copy, whose own size may differ.
                    long fileSize = file.length();
                    String md5;
                    try {
                        // If the source can't be hashed, the call ends after logging and shows no
                        // popup. The file id above has already been used up.
                        md5 =CompressedCode.fileToMD5(tempPath);
                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                        return;
                    }

                    // One UUID serves as the message id, the ack id, the mapChat key and the
                    // "uuid" in the shareMap entry. All of these must stay equal for the message
                    // to be matched later.
                    String ackId = UUID.randomUUID().toString();

                    // The chat entry is recorded under the source path before the upload lookup.
                    // Each call appends one entry, so sharing one file to three chats leaves three
                    // entries under that path. Every early return after this point leaves its
                    // entry in place.
                    if (shareMap.containsKey(tempPath)){
                        ArrayList<Map<String,String>> temp = shareMap.get(tempPath);

                        Map<String,String> tempMap = new HashMap<>();
                        tempMap.put("chatId",mChatId);
                        tempMap.put("isGroup",isGroup ? "true" : "false");
                        tempMap.put("uuid",ackId);
                        temp.add(tempMap);
                    }
                    else {
                        ArrayList<Map<String,String>> temp = new ArrayList<>();

                        Map<String,String> tempMap = new HashMap<>();
                        tempMap.put("chatId",mChatId);
                        tempMap.put("isGroup",isGroup ? "true" : "false");
                        tempMap.put("uuid",ackId);
                        temp.add(tempMap);
                        shareMap.put(tempPath,temp);
                    }
                    // This one-element array is the holder that the branches below assign to. It
                    // stays null when the open chat screen path runs and mapChat has no entry for
                    // ackId.
                    final ChatDetails[] chatDetailsObj = {null};
                    // First the upload table is searched by the file's hash in one column. If
                    // nothing is found, the first cursor is closed and the search is repeated on
                    // temp_md. A file can then be matched whichever column recorded its hash.
                    Cursor cursor = mDatabase.getUploadByMdCode(md5);
                    if (cursor.getCount() == 0){
                        cursor.close();
                        cursor = mDatabase.getUploadByTempMd(md5);
                    }
                    // The same file was uploaded before: reuse its stored upload data
                    if (cursor.getCount() > 0){
                        cursor.moveToFirst();
                        String yourKey=cursor.getString(cursor.getColumnIndex("file_key"));
                        int uploadId=cursor.getInt(cursor.getColumnIndex("id"));
                        String uploadMd5=cursor.getString(cursor.getColumnIndex("file_md"));
                        String uploadPath=cursor.getString(cursor.getColumnIndex("file_path"));
                        String fileName=cursor.getString(cursor.getColumnIndex("file_name"));
                        String uploadFileSize=cursor.getString(cursor.getColumnIndex("file_size"));
                        String uploadFileExtension=cursor.getString(cursor.getColumnIndex("file_extension"));
                        String uploadThumb=cursor.getString(cursor.getColumnIndex("file_avatar"));
                        String uploadThumbBlur=cursor.getString(cursor.getColumnIndex("fileOwn_avatar"));
                        String expiresIn=cursor.getString(cursor.getColumnIndex("expires_in"));
                        String temp_pass=cursor.getString(cursor.getColumnIndex("temp_md"));
                        int uploadCode = cursor.getInt(cursor.getColumnIndex("fileStart"));
                        String uid = sharedPreferences.getString("uid", "");
                        if (isGroup) {
                            String grpId = mChatId;
                            // The member count is turned into text here and parsed back below. It
                            // is used only when no explicit member list is given.
                            String countPeople=""+mDatabase.getMembersCountByGIDandSTATUS(grpId, "EtherGrpMember");
                            mDatabase.updateWorkspaceMsgTable(mChatId,"EtherGrp",mContext.getResources().getString(R.string.sentFile),"0",dateTime,14,0,"sentMsg",0,0,"",ackId);
                            int size = 0;
                            String ackMembers;
                            // An explicit member list fixes the recipient count at 2 and is used
                            // as given for the ack row. Without one, the count is the number of
                            // members with status EtherGrpMember, and the ack row takes the text
                            // form of all member uids.
                            if(grpmembers!=null && !grpmembers.isEmpty()){
                                ackMembers=grpmembers;
                                size=2;
                            }else{
                                size=Integer.parseInt(countPeople);
                                ackMembers=mDatabase.getUidOfAllMember(mChatId,"EtherGrpMember",sharedPreferences).toString().trim();
                            }
                            mDatabase.insertGrpAckTable(grpId,0 ,"",ackId, "",ackMembers,"",ackMembers,"");
                            mDatabase.insertgroupmsgtable_data(ackId,0, mContext.getResources().getString(R.string.sentFile), "sentMsg","fileMsg",mChatId, uid,dateTime, 0, 0, uploadId,"","","","","","","","","","",0, 0,size,grpmembers, "","","","","",ackId,"");

                            // The key is the chat type followed by the trimmed chat id. For
                            // example, "EtherGrp" and " g42 " give "EtherGrpg42". The entry is
                            // updated only when it exists, as in the branches further down.
                            if (Constant.msgKeyMap.containsKey("EtherGrp".trim()+mChatId.trim())) {
                                Integer integer = Constant.msgKeyMap.get("EtherGrp".trim()+mChatId.trim());
                                WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                                workspaceMsg.setMessage(mContext.getResources().getString(R.string.sentFile));
                                workspaceMsg.setDateTime(dateTime);
                                workspaceMsg.setMessageType(14);
                                workspaceMsg.setMessageRead(0);
                                workspaceMsg.setAck("0");
                                workspaceMsg.setMsgCast("sentMsg");
                                workspaceMsg.setMsgCount(0);
                                workspaceMsg.setDeleteChat(0);
                                workspaceMsg.setMsgStatus(0);
                                workspaceMsg.setSenderName("");
                                workspaceMsg.setMsgUUID(ackId);
                            }

                            // If this chat is the one currently shown, the open chat screen's map
                            // is updated directly. Otherwise a standalone ChatDetails is built and
                            // kept in chatDetailsObj for queuing.
                            if (mChatId.compareTo(Constant.getTempId()) == 0) {
                                ChatScreenActivity.updateChatMap(ackId,"",dateTime, uid, "","",null,0,0,0,"fileMsg",0,"sentMsg","","","","","","",uploadId,uploadMd5,uploadPath,yourKey,fileName,uploadFileSize,uploadFileExtension,uploadThumb,"",null,"",uploadCode,uploadThumbBlur,temp_pass,expiresIn,0,size,grpmembers,"","","","",ackId);

                            } else {
                                chatDetailsObj[0] = getChatDetailsObj(ackId, "", dateTime, uid, "", "",null,0,0,0,  "fileMsg",0,"sentMsg","","","","","","",uploadId,uploadMd5,uploadPath,yourKey,fileName,uploadFileSize,uploadFileExtension,uploadThumb,"",null,"",uploadCode,uploadThumbBlur,temp_pass,expiresIn,0,size, "","","","","",ackId);
                            }                        } else {
                            mDatabase.updateWorkspaceMsgTable(mChatId,"EtherPrivate",mContext.getResources().getString(R.string.sentFile),"0",dateTime,14,0,"sentMsg",0,0,"",ackId);
                            mDatabase.insertprivatemsgtable_data(ackId,0, mContext.getResources().getString(R.string.sentFile), "sentMsg","fileMsg", mChatId, uid,0, "", dateTime,uploadId,"","","","","","","","","","",0,"","","","",ackId,"","");

                            Integer integer = Constant.msgKeyMap.get("EtherPrivate".trim()+mChatId.trim());
                            WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                            workspaceMsg.setMessage(mContext.getResources().getString(R.string.sentFile));
                            workspaceMsg.setDateTime(dateTime);
                            workspaceMsg.setMessageType(14);
                            workspaceMsg.setMessageRead(0);
                            workspaceMsg.setAck("0");
                            workspaceMsg.setMsgCast("sentMsg");
                            workspaceMsg.setMsgCount(0);
                            workspaceMsg.setDeleteChat(0);
                            workspaceMsg.setMsgStatus(0);
                            workspaceMsg.setSenderName("");
                            workspaceMsg.setMsgUUID(ackId);

                            if (mChatId.compareTo(Constant.getTempId()) == 0) {
                                ChatScreenActivity.updateChatMap(ackId, "", dateTime, uid, "", "",null,0,0,0,"fileMsg",0,"sentMsg", "", "","", "","", "",uploadId,uploadMd5,uploadPath,yourKey,fileName,uploadFileSize,uploadFileExtension,uploadThumb,"",null,"",uploadCode,uploadThumbBlur,temp_pass,expiresIn,0,0,"","","","","",ackId);

                            } else {
                                chatDetailsObj[0] = getChatDetailsObj(ackId, "", dateTime, uid, "", "",null,0,0,0,"fileMsg",0,"sentMsg","","","","", "","",uploadId,uploadMd5,uploadPath,yourKey,fileName,uploadFileSize,uploadFileExtension,uploadThumb,"",null,"",uploadCode,uploadThumbBlur,temp_pass,expiresIn,0,0,"","","","","",ackId);
                            }
                        }
                        // A missing expiry is set to the current time, so the strict "greater than
                        // now" test below fails. Such an upload always takes the restart path and
                        // never reuses the stored key.
                        if(expiresIn==null || expiresIn.isEmpty()){
                            expiresIn=String.valueOf(System.currentTimeMillis());
                        }
                        // A stored upload is reused only when its fileStart is 1 and its expiry,
                        // in epoch milliseconds, is still in the future. Otherwise the file goes
                        // through the restart path below. expiresIn must hold a decimal number.
                        // Any other text makes parseLong throw, and the outer catch ends the call
                        // after the message rows are already written.
                        if(uploadCode==1 && Long.parseLong(expiresIn)>System.currentTimeMillis()) {
                        // This is the name sent with the stored key. For example, "IMG_7" and
                        // "jpg" give "IMG_7.jpg".
                        String fileNameWithExtension=fileName+"."+uploadFileExtension;
                               if(isGroup){
                                   ApplicationLoader.sendShareWithKey(mContext, yourKey, "file", "EtherGrp", mChatId, ackId, fileNameWithExtension, uploadFileSize, uploadMd5, uploadThumb, expiresIn, "", grpmembers,"","","","");
                               }
                               else {
                                   ApplicationLoader.sendShareWithKey(mContext, yourKey, "file", "EtherPrivate", mChatId, ackId, fileNameWithExtension, uploadFileSize, uploadMd5, uploadThumb, expiresIn, "", "","","","","");
                               }
                           }
                        else{
                            // Resets fileStart for every upload row with this hash, so the file
                            // goes through the upload queue again.
                            mDatabase.updateFileStartByFileMd(uploadMd5,0);
                            // When the chat is open, its details live in mapChat under ackId.
                            // Otherwise chatDetailsObj already holds the object built above.
                            // Either way, fileStart is reset to 0 on the object that gets queued.
                            if (Constant.mapChat.containsKey(ackId)) {
                                chatDetailsObj[0] = Constant.mapChat.get(ackId);
                                chatDetailsObj[0].setFileStart(0);
                            }
                            // pathSet makes sure each source path is queued only once. A later
                            // share of the same path, made while the first is still pending, adds
                            // only its chat entry to shareMap. sharedMsgMultipleChat keeps the
                            // ChatDetails of the first share only.
                            if(! Constant.pathSet.contains(tempPath)){
                                Constant.pathSet.add(tempPath);
                                if(!Constant.sharedMsgMultipleChat.containsKey(tempPath)){
                                    Constant.sharedMsgMultipleChat.put(tempPath,chatDetailsObj[0]);
                                }
                            }

                        }

                        // The cursor is closed only after both the reuse and the restart steps
                        // finish.
                        cursor.close();
                    }
                    else {
                        cursor.close();
                        String uuid;
                        final String sentMsgtext = "fileMsg";
                        // md5 of the original file; md5 is reused below for the copy that is sent
                        String fileMd5 = md5;
                        // The file name is the text after the last '/'. For example,
                        // "/sdcard/a/b.photo.jpg" gives "b.photo.jpg".
                        String path = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/")+1);
                        // The extension is the text after the last '.', so "b.photo.jpg" gives
                        // "jpg". A name with no '.' gives -1 + 1 = 0, and the whole name becomes
                        // the extension: "README" gives "README".
                        String fileExtension = path.substring(path.lastIndexOf(".") + 1, path.length());
                        String uid = sharedPreferences.getString("uid", "");
                        // The match is a substring test, so "image/png" and "image/jpeg" both take
                        // this branch. mimeFileType must be non-null here, or the outer catch ends
                        // the call.
                        if (mimeFileType.contains("image")) {
                            uuid = CompressedCode.getFileName("IMG");
                            // If the image can't be decoded, the call ends with no popup. The
                            // shareMap entry and the file id taken above remain.
                            Bitmap bitmap = getCompress(tempPath, mContext);
                            if (bitmap == null)
                                return;
                            String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/File/Sent";

                            CompressedCode.saveChatFileSending(uuid, fileExtension, bitmap, 70);

                            // This must name the same file that saveChatFileSending wrote and that
                            // multipath records below. All three are built from the same
                            // directory, uuid and extension.
                            String path1 = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                    "/OneMessenger/File/Sent/" + uuid + "." + fileExtension;
                            try {
                                // The hash is taken again from the copy, because the copy's bytes
                                // can differ from the source's, as with the recompressed bitmap
                                // here. From this point md5 means the copy and fileMd5 means the
                                // original.
                                md5 = CompressedCode.fileToMD5(path1);
                            } catch (Exception e) {
                                ApplicationLoader.trackException(e);
                                e.printStackTrace();
                                return;
                            }
                            if (isGroup) {
                                final String grpId = mChatId;
                                String multipath = directoryPath + "/" + uuid + "." + fileExtension;
                                // Group rows put the copy's hash in the fourth argument and leave
                                // the second empty. Private rows below do the reverse. Keep this
                                // order as it is when editing either branch.
                                mDatabase.insertUploadFile(fileTableId, "", multipath,
                                        md5, uuid,String.valueOf(fileSize), fileExtension, "", "",
                                        "EtherGrp", grpId, "file", 0, "", "", fileMd5,"");
                                mDatabase.updateWorkspaceMsgTable(mChatId,"EtherGrp",mContext.getResources().getString(R.string.sentFile),"0",dateTime,14,0,"sentMsg",0,0,"",ackId);

                                String countPeople=""+mDatabase.getMembersCountByGIDandSTATUS(grpId, "EtherGrpMember");
                                int size = 0;
                                String ackMembers;
                                if(grpmembers!=null && !grpmembers.isEmpty()){
                                    ackMembers=grpmembers;
                                    size=2;
                                }else{
                                    size=Integer.parseInt(countPeople);
                                    ackMembers=mDatabase.getUidOfAllMember(mChatId,"EtherGrpMember",sharedPreferences).toString().trim();
                                }
                                mDatabase.insertGrpAckTable(grpId,0,"", ackId,"", ackMembers,"",ackMembers,"");
                                // fileTableId ties this message row to the upload row inserted
                                // just above.
                                mDatabase.insertgroupmsgtable_data(ackId,0, mContext.getResources().getString(R.string.sentFile), "sentMsg","fileMsg",grpId, uid, dateTime, 0, 0, fileTableId,"","","","","","","","","","",0,0,size,grpmembers,"","","","","",ackId,"");

                                // The chat-list entry is updated only if this chat is already
                                // listed. A chat with no entry is left to the table update above.
                                if (Constant.msgKeyMap.containsKey("EtherGrp".trim()+mChatId.trim())) {
                                    Integer integer = Constant.msgKeyMap.get("EtherGrp".trim()+mChatId.trim());
                                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                                    workspaceMsg.setMessage(mContext.getResources().getString(R.string.sentFile));
                                    workspaceMsg.setDateTime(dateTime);
                                    workspaceMsg.setMessageType(14);
                                    workspaceMsg.setMessageRead(0);
                                    workspaceMsg.setAck("0");
                                    workspaceMsg.setMsgCast("sentMsg");
                                    workspaceMsg.setMsgCount(0);
                                    workspaceMsg.setDeleteChat(0);
                                    workspaceMsg.setMsgStatus(0);
                                    workspaceMsg.setSenderName("");
                                    workspaceMsg.setMsgUUID(ackId);

                                }
                                if (mChatId.compareTo(Constant.getTempId()) == 0) {
                                    ChatScreenActivity.updateChatMap(ackId, "", dateTime, uid, "", "",null,0,0,0,sentMsgtext,0,"sentMsg", "", "","","", "", "",fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,size, grpmembers,"","","","",ackId);
                                } else {
                                    chatDetailsObj[0] = getChatDetailsObj(ackId, "", dateTime, uid, "", "", null, 0,0,0,sentMsgtext,0,"sentMsg","","","","","","",fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,size,grpmembers,"","","","",ackId);

                                }
                            } else {
                                final String senderId = mChatId;

                                String multipath = directoryPath + "/" + uuid + "." + fileExtension;
                                mDatabase.insertUploadFile(fileTableId, md5, multipath,
                                        "", uuid,String.valueOf(fileSize), fileExtension, "", "",
                                        "EtherPrivate", senderId, "file", 0, "", "", fileMd5,"");
                                mDatabase.updateWorkspaceMsgTable(mChatId,"EtherPrivate",mContext.getResources().getString(R.string.sentFile),"0",dateTime,14,0,"sentMsg",0,0,"",ackId);


                                if (Constant.msgKeyMap.containsKey("EtherPrivate".trim()+mChatId.trim())) {
                                    Integer integer = Constant.msgKeyMap.get("EtherPrivate".trim()+mChatId.trim());
                                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                                    workspaceMsg.setMessage(mContext.getResources().getString(R.string.sentFile));
                                    workspaceMsg.setDateTime(dateTime);
                                    workspaceMsg.setMessageType(14);
                                    workspaceMsg.setMessageRead(0);
                                    workspaceMsg.setAck("0");
                                    workspaceMsg.setMsgCast("sentMsg");
                                    workspaceMsg.setMsgCount(0);
                                    workspaceMsg.setDeleteChat(0);
                                    workspaceMsg.setMsgStatus(0);
                                    workspaceMsg.setSenderName("");
                                    workspaceMsg.setMsgUUID(ackId);

                                }
                                mDatabase.insertprivatemsgtable_data(ackId,0, mContext.getResources().getString(R.string.sentFile), "sentMsg","fileMsg",senderId, uid,0, "", dateTime, fileTableId,"","","","","","","","","","",0,"","","","",ackId,"","");
                                if (mChatId.compareTo(Constant.getTempId()) == 0) {
                                    ChatScreenActivity.updateChatMap(ackId, "", dateTime, uid, "", "",null,0,0,0,sentMsgtext,0,"sentMsg", "", "","","", "", "",fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,0,grpmembers,"","","","",ackId);
                                } else {
                                    chatDetailsObj[0] = getChatDetailsObj(ackId, "", dateTime, uid, "", "",null,0,0,0, sentMsgtext,0,"sentMsg","","","","","", "", fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,0,grpmembers,"","","","",ackId);
                                }
                            }
                        } else if (mimeFileType.contains("video")) {


                            uuid = CompressedCode.getFileName("VID");

                            // Videos are copied to the Sent directory without the bitmap step that
                            // images get. Their hash is still taken from the copy.
                            CompressedCode.saveChatVideoSending(tempPath, uuid, fileExtension);

                            String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/File/Sent";

                            String path1 = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                    "/OneMessenger/File/Sent/" + uuid + "." + fileExtension;

                            try {
                                md5 = CompressedCode.fileToMD5(path1);
                            } catch (Exception e) {
                                ApplicationLoader.trackException(e);
                                e.printStackTrace();
                                return;
                            }
                            if (isGroup) {
                                final String grpId = mChatId;
                                String multipath = directoryPath + "/" + uuid + "." + fileExtension;
                                mDatabase.insertUploadFile(fileTableId, "", multipath,
                                        md5, uuid,String.valueOf(fileSize), fileExtension, "", "",
                                        "EtherGrp", grpId, "file", 0, "", "", fileMd5,"");
                                mDatabase.updateWorkspaceMsgTable(mChatId,"EtherGrp",mContext.getResources().getString(R.string.sentFile),"0",dateTime,14,0,"sentMsg",0,0,"",ackId);

                                String countPeople=""+mDatabase.getMembersCountByGIDandSTATUS(grpId, "EtherGrpMember");
                                int size = 0;
                                String ackMembers;
                                if(grpmembers!=null && !grpmembers.isEmpty()){
                                    ackMembers=grpmembers;
                                    size=2;
                                }else{
                                    size=Integer.parseInt(countPeople);
                                    ackMembers=mDatabase.getUidOfAllMember(mChatId,"EtherGrpMember",sharedPreferences).toString().trim();
                                }
                                mDatabase.insertGrpAckTable(grpId,0,"", ackId,"", ackMembers,"",ackMembers,"");
                                mDatabase.insertgroupmsgtable_data(ackId,0, mContext.getResources().getString(R.string.sentFile), "sentMsg", "fileMsg",grpId, uid, dateTime,0, 0, fileTableId,"","","","","","","","","","",0,0,size,grpmembers, "","","","","",ackId,"");
                                if (Constant.msgKeyMap.containsKey("EtherGrp".trim()+mChatId.trim())) {

                                    Integer integer = Constant.msgKeyMap.get("EtherGrp".trim()+mChatId.trim());
                                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                                    workspaceMsg.setMessage(mContext.getResources().getString(R.string.sentFile));
                                    workspaceMsg.setDateTime(dateTime);
                                    workspaceMsg.setMessageType(14);
                                    workspaceMsg.setMessageRead(0);
                                    workspaceMsg.setAck("0");
                                    workspaceMsg.setMsgCast("sentMsg");
                                    workspaceMsg.setMsgCount(0);
                                    workspaceMsg.setDeleteChat(0);
                                    workspaceMsg.setMsgStatus(0);
                                    workspaceMsg.setSenderName("");
                                    workspaceMsg.setMsgUUID(ackId);

                                }

                                if (mChatId.compareTo(Constant.getTempId()) == 0) {
                                    ChatScreenActivity.updateChatMap(ackId, "", dateTime, uid, "", "",null,0,0,0,sentMsgtext, 0,"sentMsg", "", "","","", "", "",fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,size,grpmembers,"","","","",ackId);
                                } else {
                                    chatDetailsObj[0] = getChatDetailsObj(ackId, "", dateTime, uid, "", "", null, 0,0,0, sentMsgtext,0,"sentMsg","","","","","","",fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,size,grpmembers,"","","","",ackId);
                                }
                            } else {
                                final String senderId = mChatId;
                                String multipath = directoryPath + "/" + uuid + "." + fileExtension;
                                mDatabase.insertUploadFile(fileTableId, md5, multipath,
                                        "", uuid,String.valueOf(fileSize), fileExtension, "", "",
                                        "EtherPrivate", senderId, "file", 0, "", "", fileMd5,"");
                                mDatabase.updateWorkspaceMsgTable(mChatId,"EtherPrivate",mContext.getResources().getString(R.string.sentFile),"0",dateTime,14,0,"sentMsg",0,0,"",ackId);

                                if (Constant.msgKeyMap.containsKey("EtherPrivate".trim()+mChatId.trim())) {
                                    Integer integer = Constant.msgKeyMap.get("EtherPrivate".trim()+mChatId.trim());
                                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                                    workspaceMsg.setMessage(mContext.getResources().getString(R.string.sentFile));
                                    workspaceMsg.setDateTime(dateTime);
                                    workspaceMsg.setMessageType(14);
                                    workspaceMsg.setMessageRead(0);
                                    workspaceMsg.setAck("0");
                                    workspaceMsg.setMsgCast("sentMsg");
                                    workspaceMsg.setMsgCount(0);
                                    workspaceMsg.setDeleteChat(0);
                                    workspaceMsg.setMsgStatus(0);
                                    workspaceMsg.setSenderName("");
                                    workspaceMsg.setMsgUUID(ackId);

                                }
                                mDatabase.insertprivatemsgtable_data(ackId,0, mContext.getResources().getString(R.string.sentFile), "sentMsg", "fileMsg",senderId, uid,0, "", dateTime,fileTableId,"","","","","","","","","","",0,"","","","",ackId,"","");

                                if (mChatId.compareTo(Constant.getTempId()) == 0) {
                                    ChatScreenActivity.updateChatMap(ackId, "", dateTime, uid, "", "",null,0,0,0,sentMsgtext,0,"sentMsg", "", "","","", "", "",fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,0,grpmembers,"","","","",ackId);
                                } else {
                                    chatDetailsObj[0] = getChatDetailsObj(ackId, "", dateTime, uid, "", "",null,0,0,0, sentMsgtext,0,"sentMsg","","","","","", "", fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,0,grpmembers,"","","","",ackId);
                                }
                            }
                        } else {

                            uuid = CompressedCode.getFileName("FILE");

                            // Any other type is copied as is under a "FILE" name. It follows the
                            // same hash and insert steps as images and videos.
                            CompressedCode.saveChatFileSending(tempPath, mContext, uuid, fileExtension);
                            String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/File/Sent";
                            String path1 = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                    "/OneMessenger/File/Sent/" + uuid + "." + fileExtension;
                            try {
                                md5 = CompressedCode.fileToMD5(path1);
                            } catch (Exception e) {
                                ApplicationLoader.trackException(e);
                                e.printStackTrace();
                                return;
                            }
                            if (isGroup) {
                                final String grpId = mChatId;
                                String multipath = directoryPath + "/" + uuid + "." + fileExtension;
                                mDatabase.insertUploadFile(fileTableId, "", multipath,
                                        md5, uuid,String.valueOf(fileSize), fileExtension, "", "",
                                        "EtherGrp", grpId, "file", 0 , "", "", fileMd5,"");
                                mDatabase.updateWorkspaceMsgTable(mChatId,"EtherGrp",mContext.getResources().getString(R.string.sentFile),"0",dateTime,14,0,"sentMsg",0,0,"",ackId);

                                String countPeople=""+mDatabase.getMembersCountByGIDandSTATUS(grpId, "EtherGrpMember");
                                int size = 0;
                                String ackMembers;
                                if(grpmembers!=null && !grpmembers.isEmpty()){
                                    ackMembers=grpmembers;
                                    size=2;
                                }else{
                                    size=Integer.parseInt(countPeople);
                                    ackMembers=mDatabase.getUidOfAllMember(mChatId,"EtherGrpMember",sharedPreferences).toString().trim();
                                }
                                mDatabase.insertGrpAckTable(grpId,0, "",ackId, "", ackMembers,"",ackMembers,"");
                                mDatabase.insertgroupmsgtable_data(ackId,0, mContext.getResources().getString(R.string.sentFile), "sentMsg", "fileMsg",grpId, uid, dateTime,0, 0, fileTableId,"","","","","","","","","","",0,0,size, grpmembers,"","","","","",ackId,"");

                                if (Constant.msgKeyMap.containsKey("EtherGrp".trim()+mChatId.trim())) {
                                    Integer integer = Constant.msgKeyMap.get("EtherGrp".trim()+mChatId.trim());
                                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                                    workspaceMsg.setMessage(mContext.getResources().getString(R.string.sentFile));
                                    workspaceMsg.setDateTime(dateTime);
                                    workspaceMsg.setMessageType(14);
                                    workspaceMsg.setMessageRead(0);
                                    workspaceMsg.setAck("0");
                                    workspaceMsg.setMsgCast("sentMsg");
                                    workspaceMsg.setMsgCount(0);
                                    workspaceMsg.setDeleteChat(0);
                                    workspaceMsg.setMsgStatus(0);
                                    workspaceMsg.setSenderName("");
                                    workspaceMsg.setMsgUUID(ackId);

                                }
                                if (mChatId.compareTo(Constant.getTempId()) == 0) {
                                    ChatScreenActivity.updateChatMap(ackId, "", dateTime, uid, "", "",null,0,0,0,sentMsgtext,0,"sentMsg", "", "", "","","", "",fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,size,grpmembers,"","","","",ackId);
                                } else {
                                    chatDetailsObj[0] = getChatDetailsObj(ackId, "", dateTime, uid, "", "", null, 0, 0, 0,sentMsgtext,0, "sentMsg","","","","","","",fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,size,grpmembers,"","","","",ackId);
                                }
                            } else {
                                final String senderId = mChatId;
                                String multipath = directoryPath + "/" + uuid + "." + fileExtension;
                                mDatabase.insertUploadFile(fileTableId, md5, multipath,
                                        "", uuid,String.valueOf(fileSize), fileExtension, "", "",
                                        "EtherPrivate", senderId, "file", 0, "", "", fileMd5,"");
                                mDatabase.updateWorkspaceMsgTable(mChatId,"EtherPrivate",mContext.getResources().getString(R.string.sentFile),"0",dateTime,14,0,"sentMsg",0,0,"",ackId);

                                if (Constant.msgKeyMap.containsKey("EtherPrivate".trim()+mChatId.trim())) {
                                    Integer integer = Constant.msgKeyMap.get("EtherPrivate".trim()+mChatId.trim());
                                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                                    workspaceMsg.setMessage(mContext.getResources().getString(R.string.sentFile));
                                    workspaceMsg.setDateTime(dateTime);
                                    workspaceMsg.setMessageType(14);
                                    workspaceMsg.setMessageRead(0);
                                    workspaceMsg.setAck("0");
                                    workspaceMsg.setMsgCast("sentMsg");
                                    workspaceMsg.setMsgCount(0);
                                    workspaceMsg.setDeleteChat(0);
                                    workspaceMsg.setMsgStatus(0);
                                    workspaceMsg.setSenderName("");
                                    workspaceMsg.setMsgUUID(ackId);

                                }
                                mDatabase.insertprivatemsgtable_data(ackId,0, mContext.getResources().getString(R.string.sentFile), "sentMsg", "fileMsg",senderId, uid,0, "", dateTime, fileTableId,"","","","","","","","","","",0,"","","","",ackId,"","");
                                if (mChatId.compareTo(Constant.getTempId()) == 0) {
                                    ChatScreenActivity.updateChatMap(ackId, "", dateTime, uid, "", "",null,0,0,0,sentMsgtext,0,"sentMsg", "", "", "", "","","", fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,0,grpmembers,"","","","",ackId);
                                } else {
                                    chatDetailsObj[0] = getChatDetailsObj(ackId, "", dateTime, uid, "", "",null,0,0,0, sentMsgtext,0,"sentMsg","","","","","", "", fileTableId,md5,multipath,"",uuid,String.valueOf(fileSize),fileExtension,"","",null,"",0,"",fileMd5,"",0,0,grpmembers,"","","","",ackId);
                                }
                            }
                        }

                        // Same hand-off as in the restart path above. When the chat is open, the
                        // queued object comes from mapChat so the open screen and the queue share
                        // it.
                        if (Constant.mapChat.containsKey(ackId)) {
                            chatDetailsObj[0] = Constant.mapChat.get(ackId);
                            chatDetailsObj[0].setFileStart(0);
                        }
                        if(! Constant.pathSet.contains(tempPath)){
                            Constant.pathSet.add(tempPath);
                            if(!Constant.sharedMsgMultipleChat.containsKey(tempPath)){
                                Constant.sharedMsgMultipleChat.put(tempPath,chatDetailsObj[0]);
                            }
                        }
                    }
                }
                else {
                    // The path was given but no file exists there.
                    CompressedCode.popup(mContext, mContext.getString(R.string.pleaseSelectAnotherFile));
                }
            }
            else {
                // A null or empty path.
                CompressedCode.popup(mContext, mContext.getString(R.string.pleaseSelectAnotherFile));
            }

        } catch (Exception e) {
            // Any failure is logged without a popup. Rows and map entries written before the
            // failure stay in place.
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
    }

    /**
     * Records an image shared from outside the chat screen as a sent message in a group or private
     * chat. It does nothing when the file does not exist. It reuses an earlier upload of identical
     * content, found by MD5, and otherwise registers a fresh upload row.
     */
    public static void sendShareImage(String filePath, String text, String toKey, boolean isFromGroup, String sid, Context context) {
        DBHelper db;
        // The preferences are read from the application context,
        // not the passed-in context.
        SharedPreferences sharedpreferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        String msgCast = "sentMsg";
        db = DBHelper.getInstance(ApplicationLoader.getContext());
        // One timestamp is taken once and shared by the workspace, message, ack and chat-map rows
        // so they all carry the same time.
        long curTime = new DateTime().getMillis();
        long miliSeconds = curTime;
        // This is the message type written to the workspace row and the cached entry for this
        // image message.
        int mssageType = 14;

        String fileName;
        String fileSize;
        String fileExtension;
        String fileTempMd;
        String expiresIn;
        int fileId;
        int deleteChat = 0;
        int msgStatus = 0;
        int isRead = 0;
        ChatDetails objChat = null;
        String mType = "imageMsg";

        File file = new File(filePath);
        if (file.exists()) {
            // Reserve a new file-table id under the shared lock. The incremented counter is
            // written back before the lock is released, so concurrent callers, including the
            // receive service, never get the same id.
            synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
                int counter = sharedpreferences.getInt("fileTableId", 0);
                counter = counter + 1;
                fileId = counter;
                //add to prefs instantly so that other threads receives the updated id
                ApplicationLoader.editSharedInt("fileTableId", counter);
            }
            // If hashing fails, the method returns after the id has been reserved, so that counter
            // value is skipped. Nothing is written to the database or to shareMap.
            String fileMd5 = null;
            try {
                fileMd5 = CompressedCode.fileToMD5(filePath);
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
                return;
            }

            //get upload id
            String uuid = UUID.randomUUID().toString();
            FileUpload fileUpload;
            if (!Constant.fileMap.containsKey(uuid)) {
                fileUpload = new FileUpload();
                fileUpload.setUuid(uuid);
                Constant.fileMap.put(uuid, fileUpload);
            }

            // Look up a finished upload by its final MD5 first, then fall back to the temp_md
            // column. The first cursor is closed before it is replaced, and the cursor left here
            // is the one tested and closed further down.
            Cursor cursor = db.getUploadByMdCode(fileMd5);
            if (cursor.getCount() == 0) {
                cursor.close();
                cursor = db.getUploadByTempMd(fileMd5); // for temp upload
            }
            //check if image already sending in background
            if (shareMap.containsKey(filePath)) {

                ArrayList<Map<String, String>> localArray = shareMap.get(filePath);
                Map<String, String> currentMap = new HashMap<String, String>();
                currentMap.put("chatId", toKey);
                if (isFromGroup) {
                    currentMap.put("isGroup", "true");
                } else {
                    currentMap.put("isGroup", "false");
                }
                currentMap.put("uuid", uuid);
                currentMap.put("text", text);
                localArray.add(currentMap);
            } else {
                //first share of this image: start a new list of target chats
                ArrayList<Map<String, String>> localArray = new ArrayList<Map<String, String>>();
                Map<String, String> currentMap = new HashMap<String, String>();
                currentMap.put("chatId", toKey);
                if (isFromGroup) {
                    currentMap.put("isGroup", "true");
                } else {
                    currentMap.put("isGroup", "false");
                }
                currentMap.put("uuid", uuid);

                currentMap.put("text", text);
                localArray.add(currentMap);
                shareMap.put(filePath, localArray);
            }

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String fileKey = cursor.getString(cursor.getColumnIndex("file_key"));
                // The id reserved above is replaced by the stored row's id, so the counter still
                // advances even though the reserved id goes unused here.
                fileId = cursor.getInt(cursor.getColumnIndex("id"));
                fileMd5 = cursor.getString(cursor.getColumnIndex("file_md"));
                String filePath1 = cursor.getString(cursor.getColumnIndex("file_path"));
                fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
                fileExtension = cursor.getString(cursor.getColumnIndex("file_extension"));
                String fileAvatar = cursor.getString(cursor.getColumnIndex("file_avatar"));
                String fileOwnAvatar = cursor.getString(cursor.getColumnIndex("fileOwn_avatar"));
                expiresIn = cursor.getString(cursor.getColumnIndex("expires_in"));
                fileTempMd = cursor.getString(cursor.getColumnIndex("temp_md"));
                int fileStart1 = cursor.getInt(cursor.getColumnIndex("fileStart"));
                cursor.close();
                String selfuid = sharedpreferences.getString("uid", "");
                if (isFromGroup) {
                    int groupTotalCount = 0;
                    String uidList = "";

                    groupTotalCount = db.getMembersCountByGIDandSTATUS(toKey, "EtherGrpMember");

                    db.updateWorkspaceMsgTable(toKey, "EtherGrp", context.getResources().getString(R.string.sentPhoto), "0", miliSeconds, mssageType, isRead, "sentMsg", msgStatus, deleteChat,
                            "", uuid);

                    // A non-empty sid replaces the member list as the ack recipients and fixes the
                    // group total at 2; otherwise every member uid is listed.
                    if (sid != null && !sid.isEmpty()) {
                        uidList = sid;
                        groupTotalCount = 2;
                    } else {
                        uidList = db.getUidOfAllMember(toKey, "EtherGrpMember", sharedpreferences).toString().trim();
                    }

                    // The uid list fills two columns of the ack row.
                    db.insertGrpAckTable(toKey, 0L, "", uuid, "", uidList, "", uidList, "");
                    String grpFileMD = "";
                    String grpFileTempMD = "";
                    String thumb = "";
                    String fileRowId = "";
                    String chatDeletedAt = "";
                    String filePath1Group = "";

                    db.insertgroupmsgtable_data(uuid, 0L, context.getResources().getString(R.string.sentPhoto), "sentMsg", "imageMsg", toKey,
                            selfuid, miliSeconds, 0, 0, fileId, "", "", "", "", "", "",
                            thumb, fileRowId, "", "", 0, 0,
                            groupTotalCount, sid, chatDeletedAt, "", filePath1Group, grpFileMD, grpFileTempMD, uuid, text);

                    // The cached workspace entry is updated only if this chat is already in
                    // msgKeyMap; otherwise only the database row written above reflects the new
                    // message.
                    if (Constant.msgKeyMap.containsKey("EtherGrp" + toKey.trim())) {
                        Integer key = Constant.msgKeyMap.get("EtherGrp" + toKey.trim());
                        WorkspaceMsg msgObj = Constant.workspaceMsgMap.get(key);
                        msgObj.setMessage(context.getResources().getString(R.string.sentPhoto));
                        msgObj.setDateTime(miliSeconds);
                        msgObj.setMessageType(mssageType);
                        msgObj.setMessageRead(isRead);
                        msgObj.setAck("0");
                        msgObj.setDeleteChat(deleteChat);
                        msgObj.setMsgCast("sentMsg");
                        msgObj.setMsgCount(0);
                        msgObj.setMsgStatus(msgStatus);
                        msgObj.setSenderName("");
                        msgObj.setMsgUUID(uuid);
                    }

                    // Only a chat whose key equals Constant.getTempId() gets the message pushed
                    // into ChatScreenActivity's map. Any other chat gets a standalone
                    // ChatDetails.
                    if (toKey.compareTo(Constant.getTempId()) == 0) {
                        //add data to chat screen chatDetails

                        ChatScreenActivity.updateChatMap(uuid, "", miliSeconds, selfuid, "", "", null, 0, 0, 0L,
                                mType, msgStatus, msgCast, "",
                                "", "", "", chatDeletedAt, "", fileId, fileMd5, filePath1, fileKey, fileName, fileSize, fileExtension, fileAvatar, thumb, null, "", fileStart1, fileOwnAvatar, fileTempMd, expiresIn, deleteChat,
                                groupTotalCount, sid, text, grpFileMD, "", "", uuid);
                    } else {
                        objChat = getChatDetailsObj(uuid, "", miliSeconds, selfuid, "", "", null, 0, 0, 0L,
                                mType, msgStatus, msgCast, "",
                                "", "", "", chatDeletedAt, "", fileId, fileMd5, filePath1, fileKey, fileName, fileSize, fileExtension, fileAvatar, thumb, null, "", fileStart1, fileOwnAvatar, fileTempMd, expiresIn, deleteChat,
                                groupTotalCount, sid, text, grpFileMD, "", "", uuid);
                    }
                } else {
                    db.updateWorkspaceMsgTable(toKey, "EtherPrivate", context.getResources().getString(R.string.sentPhoto), "0", miliSeconds, mssageType, isRead, "sentMsg", msgStatus, deleteChat,
                            "", uuid);
                    String thumb = "";
                    String fileRowId = "";

                    db.insertprivatemsgtable_data(uuid, 0L, context.getResources().getString(R.string.sentPhoto), "sentMsg", "imageMsg",
                            toKey, selfuid, 0, "",
                            miliSeconds, fileId, "", "", "", "", "", "", thumb, fileRowId, "", "",
                            0, "", "", "", "", uuid, "", text);


                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + toKey.trim())) {
                        Integer key = Constant.msgKeyMap.get("EtherPrivate" + toKey.trim());
                        WorkspaceMsg msgObj = Constant.workspaceMsgMap.get(key);
                        msgObj.setMessage(context.getResources().getString(R.string.sentPhoto));
                        msgObj.setDateTime(miliSeconds);
                        msgObj.setMessageType(mssageType);
                        msgObj.setMessageRead(isRead);
                        msgObj.setAck("0");
                        msgObj.setMsgCast("sentMsg");
                        msgObj.setMsgCount(0);
                        msgObj.setDeleteChat(deleteChat);
                        msgObj.setMsgStatus(msgStatus);
                        msgObj.setSenderName("");
                        msgObj.setMsgUUID(uuid);
                    }

                    // A matching chat goes into ChatScreenActivity's map; any other chat gets a
                    // standalone ChatDetails that is later stored per path.
                    if (toKey.compareTo(Constant.getTempId()) == 0) {
                        ChatScreenActivity.updateChatMap(uuid, "", miliSeconds, selfuid, "", "", null, 0, 0, 0L,
                                mType, msgStatus, msgCast,
                                "", "", "", "", "", "", fileId, fileMd5, filePath1, fileKey, fileName, fileSize, fileExtension,
                                fileAvatar, thumb, null, "", fileStart1, fileOwnAvatar, fileTempMd, expiresIn, deleteChat, 0, "", text, "", "", "", uuid);
                    } else {
                        objChat = getChatDetailsObj(uuid, "", miliSeconds, selfuid, "", "", null, 0, 0, 0L,
                                mType, msgStatus, msgCast, "",
                                "", "", "", "", "", fileId, fileMd5, filePath1, fileKey, fileName, fileSize, fileExtension, fileAvatar, thumb, null, "", fileStart1, fileOwnAvatar, fileTempMd, expiresIn, deleteChat, 0, "", text, "", "", "", uuid);
                    }
                }

                //check for file expire
                if (expiresIn == null || expiresIn.isEmpty()) {
                    expiresIn = String.valueOf(System.currentTimeMillis());
                }
                // Direct send with the stored key happens only when the stored row has fileStart 1
                // and its expiry is still in the future; otherwise every upload row with this MD5
                // is reset to fileStart 0 and the path is queued so the file goes through the
                // upload path again.
                if (fileStart1 == 1 && Long.parseLong(expiresIn) > System.currentTimeMillis()) {
                    new SendImageWithKey(context, fileName, fileExtension, filePath, fileKey, toKey, uuid, fileSize, fileMd5, expiresIn, isFromGroup, sid, text)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } else {
                    db.updateFileStartByFileMd(fileMd5, 0);
                    if (Constant.mapChat.containsKey(uuid)) {
                        objChat = Constant.mapChat.get(uuid);
                        objChat.setFileStart(0);
                    }
                    // pathSet makes a path register only once. The first ChatDetails stored for a
                    // path is kept, and later shares of the same file live only in shareMap.
                    if (!Constant.pathSet.contains(filePath)) {
                        Constant.pathSet.add(filePath);
                        if (!Constant.sharedMsgMultipleChat.containsKey(filePath)) {
                            Constant.sharedMsgMultipleChat.put(filePath, objChat);
                        }
                    }
                }
            } else {

                cursor.close();
                // A new image: no upload row exists for either MD5, so an upload row is inserted
                // with an empty size and key, and fileStart is 0.
                String substring = file.getAbsolutePath();
                // The extension is taken after the last '/' and then after the last '.'. For
                // example, "/sdcard/DCIM/a.b.jpg" gives "a.b.jpg" and then "jpg". With no dot,
                // lastIndexOf returns -1 and the whole name is used, so "photo" stays "photo".
                substring = substring.substring(substring.lastIndexOf("/") + 1);
                String fileExt1 = substring.substring(substring.lastIndexOf(".") + 1, substring.length());
                // The stored name is a newly generated one, not the on-disk name; the real path is
                // kept separately as filePath.
                fileName = CompressedCode.getFileName("IMG");
                String selfuid = sharedpreferences.getString("uid", "");
                if (isFromGroup) {
                    int deleteChatTime = 0;
                    int groupTotalCount = db.getMembersCountByGIDandSTATUS(toKey, "EtherGrpMember");
                    String fileSizeLocal = "";
                    String chatDeletedAt = "";
                    String thumb = "";

                    // insert file details in image table
                    db.insertUploadFile(fileId, "", filePath, "",
                            fileName, "", fileExt1, fileSizeLocal, "", "EtherGrp", toKey,
                            "image", 0, filePath, "", fileMd5, "");

                    db.updateWorkspaceMsgTable(toKey, "EtherGrp", context.getResources().getString(R.string.sentPhoto), "0", miliSeconds, mssageType, isRead, "sentMsg", msgStatus, deleteChat,
                            "", uuid);

                    String uidList = "";

                    // Same rule as the reuse branch: a non-empty sid replaces the member uid list
                    // and sets the total to 2.
                    if (sid != null && !sid.isEmpty()) {
                        uidList = sid;
                        groupTotalCount = 2;
                    } else {
                        uidList = db.getUidOfAllMember(toKey, "EtherGrpMember", sharedpreferences).toString().trim();
                    }

                    db.insertGrpAckTable(toKey, 0L, "", uuid, "", uidList, "", uidList, "");
                    db.insertgroupmsgtable_data(uuid, 0L, context.getResources().getString(R.string.sentPhoto), "sentMsg", "imageMsg", toKey,
                            selfuid, miliSeconds, 0, 0, fileId, "", "", "", "", "", "",
                            "", thumb, "", "", 0, 0,
                            groupTotalCount, sid, chatDeletedAt, "", "", "", "", uuid, text);

                    if (Constant.msgKeyMap.containsKey("EtherGrp" + toKey.trim())) {
                        Integer key = Constant.msgKeyMap.get("EtherGrp" + toKey.trim());
                        WorkspaceMsg msgObj = Constant.workspaceMsgMap.get(key);
                        msgObj.setMessage(context.getResources().getString(R.string.sentPhoto));
                        msgObj.setDateTime(miliSeconds);
                        msgObj.setMessageType(mssageType);
                        msgObj.setMessageRead(isRead);
                        msgObj.setAck("0");
                        msgObj.setMsgCast("sentMsg");
                        msgObj.setMsgCount(0);
                        msgObj.setDeleteChat(deleteChat);
                        msgObj.setMsgStatus(msgStatus);
                        msgObj.setSenderName("");
                        msgObj.setMsgUUID(uuid);
                    }

                    if (toKey.compareTo(Constant.getTempId()) == 0) {
                        //add data to chat screen chatDetails

                        ChatScreenActivity.updateChatMap(uuid, "", miliSeconds, selfuid, "", "", null, 0, 0, 0L,
                                mType, msgStatus, msgCast,
                                "", "", "", "", "", "", fileId, "",
                                filePath, "", fileName, "", fileExt1, "", "", null, filePath, 0, "", fileMd5, "", deleteChatTime, groupTotalCount, sid, text, "", "", "", uuid);
                    } else {
                        objChat = getChatDetailsObj(uuid, "", miliSeconds, selfuid, "", "", null, 0, 0, 0L,
                                mType, msgStatus, msgCast,
                                "", "", "", "", "", "", fileId, "", filePath, "", fileName, "", fileExt1, "", "", null, filePath, 0, "", fileMd5, "", deleteChatTime, groupTotalCount, sid, text, "", "", "", uuid);
                    }
                } else {
                    String fileSizeLocal = "";
                    // insert file details in image table
                    db.insertUploadFile(fileId, "", filePath, "",
                            fileName, "", fileExt1, fileSizeLocal, "", "EtherPrivate", toKey,
                            "image", 0, filePath, "", fileMd5, "");

                    db.updateWorkspaceMsgTable(toKey, "EtherPrivate", context.getResources().getString(R.string.sentPhoto), "0", miliSeconds, mssageType, isRead, "sentMsg", msgStatus, deleteChat,
                            "", uuid);

                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + toKey.trim())) {
                        Integer key = Constant.msgKeyMap.get("EtherPrivate" + toKey.trim());
                        WorkspaceMsg msgObj = Constant.workspaceMsgMap.get(key);
                        msgObj.setMessage(context.getResources().getString(R.string.sentPhoto));
                        msgObj.setDateTime(miliSeconds);
                        msgObj.setMessageType(mssageType);
                        msgObj.setMessageRead(isRead);
                        msgObj.setAck("0");
                        msgObj.setMsgCast("sentMsg");
                        msgObj.setMsgCount(0);
                        msgObj.setDeleteChat(deleteChat);
                        msgObj.setMsgStatus(msgStatus);
                        msgObj.setSenderName("");
                        msgObj.setMsgUUID(uuid);
                    }

                    //insert message details for private chat in database
                    db.insertprivatemsgtable_data(uuid, 0L, context.getResources().getString(R.string.sentPhoto), "sentMsg",
                            "imageMsg", toKey, selfuid, 0, "", miliSeconds,
                            fileId, "", "", "", "", "", "", "", "", "", "",
                            0, "", "", "", "", uuid, "", text);

                    if (toKey.compareTo(Constant.getTempId()) == 0) {
                        //add data to chat screen chatDetails
                        ChatScreenActivity.updateChatMap(uuid, "", miliSeconds, selfuid, "", "", null, 0, 0, 0L,
                                mType, msgStatus, msgCast,
                                "", "", "", "", "", "", fileId, "", filePath, "", fileName, "",
                                fileExt1, "", "", null, filePath, 0, "", fileMd5, "", deleteChat, 0, "", text, "", "", "", uuid);
                    } else {
                        objChat = getChatDetailsObj(uuid, "", miliSeconds, selfuid, "", "", null, 0, 0, 0L,
                                mType, msgStatus, msgCast,
                                "", "", "", "", "", "", fileId, "", filePath, "", fileName, "",
                                fileExt1, "", "", null, filePath, 0, "", fileMd5, "", deleteChat, 0, "", text, "", "", "", uuid);
                    }
                }

                // If the chat-screen map holds this uuid, that entry replaces the locally built
                // object and is marked as not started.
                if (Constant.mapChat.containsKey(uuid)) {
                    objChat = Constant.mapChat.get(uuid);
                    objChat.setFileStart(0);
                }

                // Same one-time registration as the reuse branch: the first ChatDetails for a path
                // wins in sharedMsgMultipleChat.
                if (!Constant.pathSet.contains(filePath)) {
                    Constant.pathSet.add(filePath);
                    if (!Constant.sharedMsgMultipleChat.containsKey(filePath)) {
                        Constant.sharedMsgMultipleChat.put(filePath, objChat);
                    }
                }
            }
        }

    }

    /**
     * Stores a sticker as a sent message and places a JSON payload in the outgoing queue table.
     * The MD5 is computed over encodeText, not over a file, and no file-existence check is made.
     */
    public static void sendSticker(String encodeText, String imagePath, String code, SharedPreferences sharedpreferences, DBHelper db, String toKey, boolean isFromGroup, Context context) {
        String uuid = UUID.randomUUID().toString();
        int fileId;
        // Same reservation as in sendShareImage: the read, increment and write happen together
        // under fileIdLock so ids stay unique across threads.
        synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
            int counter = sharedpreferences.getInt("fileTableId", 0);
            counter = counter + 1;
            fileId = counter;
            //add to prefs instantly so that other threads receives the updated id
            ApplicationLoader.editSharedInt("fileTableId", counter);
        }

        String fileMd5 = CompressedCode.md5(encodeText);
        long miliSeconds = new DateTime().getMillis();
        //msg
        ArrayList<String> ccList = new ArrayList<>();
        // Built from an empty list, so the channels field is always an empty JSON array.
        JSONArray channelsJson = new JSONArray(ccList);
        JSONObject msgJson = new JSONObject();
        try {

            // The sticker is identified to the receiver by imagePath, and localUUID ties the reply
            // back to this local row.
            msgJson.put("id", imagePath);
            msgJson.put("localUUID", uuid);
        } catch (JSONException e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
        if (isFromGroup) {
            int groupTotalCount = db.getMembersCountByGIDandSTATUS(toKey, "EtherGrpMember");
            // The member count is kept as a string and parsed back when the group row is inserted,
            // so the value is unchanged.
            String count = groupTotalCount + "";

            StringBuilder uidList = db.getUidOfAllMember(toKey, "EtherGrpMember", sharedpreferences);

            db.insertUploadFile(fileId, fileMd5, encodeText, "",
                    imagePath, "", "png", code, "", "EtherGrp", toKey,
                    "sticker", 0, "", "", "", "");

            //insert message details in workspaceMsg
            db.updateWorkspaceMsgTable(toKey, "EtherGrp", context.getString(R.string.sentSticker), "0", miliSeconds, 21, 0, "sentMsg", 0, 0,
                    "", uuid);

            if (Constant.msgKeyMap.containsKey("EtherGrp" + toKey)) {
                Integer key = Constant.msgKeyMap.get("EtherGrp" + toKey.trim());
                WorkspaceMsg msgObj = Constant.workspaceMsgMap.get(key);
                msgObj.setMessage(context.getString(R.string.sentSticker));
                msgObj.setDateTime(miliSeconds);
                msgObj.setMessageType(21);
                msgObj.setMessageRead(0);
                msgObj.setAck("0");
                msgObj.setDeleteChat(0);
                msgObj.setMsgCast("sentMsg");
                msgObj.setMsgCount(0);
                msgObj.setMsgStatus(0);
                msgObj.setSenderName("");
                msgObj.setMsgUUID(uuid);
            }

            //insert message details for group chat in database
            db.insertGrpAckTable(toKey, 0L, "", uuid, "", uidList.toString().trim(), "", uidList.toString(), "");
            String grpFileMD = "";
            String grpFileTempMD = "";
            String thumb = "";
            String fileRowId = "";
            String chatDeletedAt = "";
            String filePath = "";

            db.insertgroupmsgtable_data(uuid, 0L, context.getString(R.string.sentSticker), "sentMsg", "stickerMsg", toKey,
                    sharedpreferences.getString("uid", ""), miliSeconds, 0, 0, fileId, "", "", "", "", "",
                    "", thumb, fileRowId, "", "", 0, 0,
                    Integer.parseInt(count), "", chatDeletedAt, "", filePath, grpFileMD, grpFileTempMD, uuid, "");

            JSONObject json = new JSONObject();
            try {
                json.put("type", "sticker");
                json.put("gid", toKey);
                json.put("localId", uuid);
                json.put("reqAck", false);
                json.put("channels", channelsJson);
                json.put("msg", msgJson);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
            // The queue row's chat field is Constant.getTempId(), not toKey. The real target is
            // carried inside the JSON as gid for groups and uid for private chats.
            db.insertgroupmsgQueuetable_data(uuid, 0L, json.toString(), "sentMsg", "stickerMsg",
                    Constant.getTempId(), sharedpreferences.getString("uid", ""), miliSeconds, 0, 0, 0, "", "", "", "", "",
                    "", miliSeconds, "", "", "", "", "EtherGrp", 0);

            // The resend task starts only when queueValue is at least 1; otherwise the row waits
            // in the queue for a later run.
            if (sharedpreferences.getInt("queueValue", 0) >= 1) {
                EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
            }

        } else {
            db.insertUploadFile(fileId, fileMd5, encodeText, "", imagePath,
                    "", "png", code, "", "EtherPrivate", toKey,
                    "sticker", 0, "", "", "", "");

            db.updateWorkspaceMsgTable(toKey, "EtherPrivate", context.getString(R.string.sentSticker), "0", miliSeconds, 21, 0, "sentMsg", 0, 0,
                    "", uuid);

            if (Constant.msgKeyMap.containsKey("EtherPrivate" + toKey)) {
                Integer key = Constant.msgKeyMap.get("EtherPrivate" + toKey.trim());
                WorkspaceMsg msgObj = Constant.workspaceMsgMap.get(key);
                msgObj.setMessage(context.getString(R.string.sentSticker));
                msgObj.setDateTime(miliSeconds);
                msgObj.setMessageType(21);
                msgObj.setMessageRead(0);
                msgObj.setAck("0");
                msgObj.setDeleteChat(0);
                msgObj.setMsgCast("sentMsg");
                msgObj.setMsgCount(0);
                msgObj.setMsgStatus(0);
                msgObj.setSenderName("");
                msgObj.setMsgUUID(uuid);
            }

            //insert message details for private chat in database
            db.insertprivatemsgtable_data(uuid, 0L, context.getString(R.string.sentSticker), "sentMsg", "stickerMsg",
                    toKey, sharedpreferences.getString("uid", ""), 0, "", miliSeconds, fileId,
                    "", "", "", "", "",
                    "", "", "", "", "", 0, "", "", "", "", uuid, "", "");

            JSONObject json = new JSONObject();
            try {
                json.put("type", "sticker");
                json.put("uid", toKey);
                json.put("localId", uuid);
                json.put("msg", msgJson);
                json.put("reqAck", false);
                json.put("channels", channelsJson);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
            // A failure here is only logged. The sticker already exists in the private message and
            // workspace tables without a queued send.
            try {
                db.insertgroupmsgQueuetable_data(uuid, 0L, json.toString(), "sentMsg", "stickerMsg",
                        Constant.getTempId(), sharedpreferences.getString("uid", ""), miliSeconds, 0, 0, 0, "", "", "", "", "",
                        "", miliSeconds, "", "", "", "", "EtherPrivate", 0);

                if (sharedpreferences.getInt("queueValue", 0) >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        }
    }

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
		// Only while the chat is open: StickerBarAdapter can outlive it.
		if (isChatPage && ChatScreenActivity.chatInstance != null) {

			ChatScreenActivity.chatInstance.clearReplyVariable();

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

    /**
     * Classifies txt as handleLinkMsg, linkMsg, emojiMsg or textMsg, in that priority. It then
     * writes the workspace row, the message row and a queue row for the group or private chat. txt
     * must be non-null, because contains() is called on it first.
     */
    public static void sendforwardMsg(String txt, DBHelper dbHelper, String id, SharedPreferences pref, boolean isgroup, Context context) {

        long dateTime = new DateTime().getMillis();
        ArrayList<String> memberPhNmbrList = new ArrayList<>();

        boolean url = false;

        String message_type = "textMsg";
        // A handle share only counts if the decoded text has a non-empty part after its last '='.
        // For example "...?u=abc" gives "abc" and becomes handleLinkMsg, while "...?u=" falls
        // through to the URL scan below.
        if (txt.contains(Constant.handleUrlShare)) {
            url = true;
            String decodedUrl = "";
            try {
                // If decoding throws, decodedUrl stays "" and has no '=', so url is reset to
                // false.
                decodedUrl = URLDecoder.decode(txt, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (decodedUrl.contains("=")) {
                String userJid = decodedUrl.substring(decodedUrl.lastIndexOf("=") + 1);
                if ((userJid != null && !userJid.isEmpty())) {
                    message_type = "handleLinkMsg";
                } else {
                    url = false;
                }
            } else {
                url = false;
            }
        }
        // The word scan runs only when the text was not already accepted as a handle link.
        if (!url) {
            // any space-separated word that is a web URL marks the message as a link
            for (String word : txt.split(" ")) {
                if (Patterns.WEB_URL.matcher(word).matches()) {
                    message_type = "linkMsg";
                    url = true;
                    break;
                }
            }
        }

        // Emoji detection runs only when no link was found, so a link with emoji is still a link
        // message.
        if (!url) {
            if (ChatScreenActivity.containsEmoji(txt)) {
                message_type = "emojiMsg";
            }
        }


        JSONArray memberlist = new JSONArray(memberPhNmbrList);
        // This one UUID is the message id, localId and localUUID everywhere below. It ties the
        // workspace, ack, message and queue rows to the outgoing JSON.
        String uuidGrp = UUID.randomUUID().toString();
        if (isgroup) {

            int memberdpcount = dbHelper.getMembersCountByGIDandSTATUS(id, "EtherGrpMember");
            StringBuilder jidlist = dbHelper.getUidOfAllMember(id, "EtherGrpMember", pref);
            // The message type 7 passed here is repeated on the in-memory entry below, so the list
            // matches the table.
            dbHelper.updateWorkspaceMsgTable(id, "EtherGrp", txt, "0", dateTime, 7, 0, "sentMsg", 0, 0, "", uuidGrp);
            // The in-memory entry is only updated when one already exists for "EtherGrp" + id.
            if (Constant.msgKeyMap.containsKey("EtherGrp" + id)) {
                Integer pos = Constant.msgKeyMap.get("EtherGrp".trim() + id.trim());
                WorkspaceMsg workSpaceMsg = Constant.workspaceMsgMap.get(pos);
                workSpaceMsg.setMessage(txt);
                workSpaceMsg.setDateTime(dateTime);
                workSpaceMsg.setMessageType(7);
                workSpaceMsg.setMessageRead(0);
                workSpaceMsg.setAck("0");
                workSpaceMsg.setDeleteChat(0);
                workSpaceMsg.setMsgCast("sentMsg");
                workSpaceMsg.setMsgCount(0);
                workSpaceMsg.setMsgStatus(0);
                workSpaceMsg.setSenderName("");
                workSpaceMsg.setMsgUUID(uuidGrp);
            }
            String msgType = message_type;
            long timeStampGrp = System.currentTimeMillis();
            // The ack row is seeded with the full member uid list.
            dbHelper.insertGrpAckTable(id, 0, "", uuidGrp, "", jidlist.toString().trim(), "", jidlist.toString(), "");
            // The "5" here matches the "interval" of 5 in the JSON payload.
            dbHelper.insertgroupmsgtable_data(uuidGrp, 0, txt, "sentMsg", msgType, id, pref.getString("uid", ""), dateTime, 0, 0, 0, String.valueOf(0.0), String.valueOf(0.0), "", "", "", "", "", "", "", String.valueOf(5), 0, 0, memberdpcount, "", "", "", "", "", "", uuidGrp, "");

            JSONObject json = new JSONObject();
            JSONObject msgDataObj = new JSONObject();
            try {
                msgDataObj.put("message", txt);
                msgDataObj.put("localUUID", uuidGrp);

                // The group payload addresses the chat with "gid", and the private one uses "uid".
                json.put("type", "message");
                json.put("gid", id);
                json.put("localId", uuidGrp);
                json.put("msg", msgDataObj);
                json.put("reqAck", false);
                json.put("interval", 5);
                json.put("channels", memberlist);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            try {
                dbHelper.insertgroupmsgQueuetable_data(uuidGrp, 0, json.toString(), "sentMsg", "textMsg", id, pref.getString("uid", ""), dateTime, 0, 0, 0, String.valueOf(0.0), String.valueOf(0.0), "", "", "", "", timeStampGrp, "", "", "", String.valueOf(5), "EtherGrp", 0);
                // The resend task starts only when the "queueValue" preference is at least 1. With
                // the default of 0, no task is started from here.
                int queueSize = pref.getInt("queueValue", 0);
                if (queueSize >= 1) {
                    services.EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }

            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        } else {
            long timeStampGrp = System.currentTimeMillis();
            dbHelper.updateWorkspaceMsgTable(id, "EtherPrivate", txt, "0", dateTime, 7, 0, "sentMsg", 0, 0, "", uuidGrp);
            if (Constant.msgKeyMap.containsKey("EtherPrivate" + id)) {
                Integer pos = Constant.msgKeyMap.get("EtherPrivate".trim() + id.trim());
                WorkspaceMsg workSpaceMsg = Constant.workspaceMsgMap.get(pos);
                workSpaceMsg.setMessage(txt);
                workSpaceMsg.setDateTime(dateTime);
                workSpaceMsg.setMessageType(7);
                workSpaceMsg.setMessageRead(0);
                workSpaceMsg.setAck("0");
                workSpaceMsg.setDeleteChat(0);
                workSpaceMsg.setMsgCast("sentMsg");
                workSpaceMsg.setMsgCount(0);
                workSpaceMsg.setMsgStatus(0);
                workSpaceMsg.setSenderName("");
                workSpaceMsg.setMsgUUID(uuidGrp);
            }
            dbHelper.insertprivatemsgtable_data(uuidGrp, 0, txt, "sentMsg", message_type, id, pref.getString("uid", ""), 0, "", dateTime, 0, String.valueOf(0.0), String.valueOf(0.0), "", "", "", "", "", "", "", String.valueOf(5), 0, "", "", "", "", uuidGrp, "", "");


            JSONObject json = new JSONObject();
            JSONObject msgDataObj = new JSONObject();
            try {
                msgDataObj.put("message", txt);
                msgDataObj.put("localUUID", uuidGrp);

                json.put("type", "message");
                json.put("uid", id);
                json.put("localId", uuidGrp);
                json.put("msg", msgDataObj);
                json.put("reqAck", false);
                json.put("interval", 5);
                json.put("channels", memberlist);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

            try {
                dbHelper.insertgroupmsgQueuetable_data(uuidGrp, 0, json.toString(), "sentMsg", "textMsg", id, pref.getString("uid", ""), dateTime, 0, 0, 0, String.valueOf(0.0), String.valueOf(0.0), "", "", "", "", timeStampGrp, "", "", "", String.valueOf(5), "EtherPrivate", 0);
                int queueSize = pref.getInt("queueValue", 0);
                if (queueSize >= 1) {
                    services.EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }

            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares a video file. If the path does not exist, nothing is written. Every exception is
     * caught and logged, so a failure part way leaves earlier writes in place. An earlier upload
     * with the same MD5 is reused when found; otherwise new rows are inserted.
     */
    public static void uploadVideo(Bitmap thumbBmp, String path, String id, String grpMembers, boolean isgroup, Context context, int width, int height) {
        try {
            SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
            DBHelper dbHelper = DBHelper.getInstance(ApplicationLoader.getContext());
            int id2;
            long dateTime;
            String msgId = UUID.randomUUID().toString();
            File file;
            dateTime = new DateTime().getMillis();
            long size = 0;
            file = new File(path);
            if (file.exists()) {
                // The read and increment of "fileTableId" happen under fileIdLock, so two
                // concurrent uploads never take the same id. The counter advances even when an
                // existing upload is reused and id2 goes unused.
                synchronized (services.EtherReceiveMsgServiceClass.fileIdLock) {
                    id2 = pref.getInt("fileTableId", 0);
                    ApplicationLoader.editSharedInt("fileTableId", id2 + 1);
                }
                size = new File(path).length();
                String md = CompressedCode.fileToMD5(path);
                ChatDetails chatDetailsObj = null;
                Cursor cursor = dbHelper.getUploadByMdCode(md);
                // Matches by file MD5 first, then by temp MD5. The first cursor is closed before
                // it is replaced. Whichever cursor remains is closed in both branches below.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    cursor = dbHelper.getUploadByTempMd(md);
                }

                // The target is registered under the path before branching, so both the reuse path
                // and the new-upload path see it.
                if (MethodClass.shareMap.containsKey(path)) {
                    ArrayList<Map<String, String>> list = MethodClass.shareMap.get(path);
                    Map<String, String> map = new HashMap<>();
                    map.put("chatId", id);
                    map.put("isGroup", isgroup ? "true" : "false");
                    map.put("uuid", msgId);
                    list.add(map);
                } else {
                    ArrayList<Map<String, String>> list = new ArrayList<>();
                    Map<String, String> map = new HashMap<>();
                    map.put("chatId", id);
                    map.put("isGroup", isgroup ? "true" : "false");
                    map.put("uuid", msgId);
                    list.add(map);
                    MethodClass.shareMap.put(path, list);
                }
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String key = cursor.getString(cursor.getColumnIndex("file_key"));
                    int fileTableId = cursor.getInt(cursor.getColumnIndex("id"));
                    String md_code = cursor.getString(cursor.getColumnIndex("file_md"));
                    String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                    String name = cursor.getString(cursor.getColumnIndex("file_name"));
                    String fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
                    String ext = cursor.getString(cursor.getColumnIndex("file_extension"));
                    String avater = cursor.getString(cursor.getColumnIndex("file_avatar"));
                    String avaterOwn = cursor.getString(cursor.getColumnIndex("fileOwn_avatar"));
                    String expire = cursor.getString(cursor.getColumnIndex("expires_in"));
                    String file_temp_md = cursor.getString(cursor.getColumnIndex("temp_md"));
                    int fileStart = cursor.getInt(cursor.getColumnIndex("fileStart"));
                    cursor.close();
                    String uid = pref.getString("uid", "");

                    if (isgroup) {

                        dbHelper.updateWorkspaceMsgTable(id, "EtherGrp", context.getString(R.string.sentVideo), "0", dateTime, 14, 0, "sentMsg", 0, 0, "", msgId);

                        int memberdpcount = dbHelper.getMembersCountByGIDandSTATUS(id, "EtherGrpMember");

                        String jidlist;
                        // When grpMembers is given, it replaces the stored member list and
                        // memberdpcount is set to 2 instead of the DB count.
                        if (grpMembers != null && !grpMembers.isEmpty()) {
                            jidlist = grpMembers;
                            memberdpcount = 2;
                        } else {
                            StringBuilder jidlistAck = dbHelper.getUidOfAllMember(id, "EtherGrpMember", pref);
                            jidlist = jidlistAck.toString().trim();
                        }

                        dbHelper.insertGrpAckTable(id, 0, "", msgId, "", jidlist, "", jidlist, "");
                        dbHelper.insertgroupmsgtable_data(msgId, 0, context.getString(R.string.sentVideo), "sentMsg", "videoMsg", id, uid, dateTime, 0, 0, fileTableId, "", "", "", "", "", "", "", "", "", "", 0, 0, memberdpcount, grpMembers, "", "", "", "", "", msgId, "");

                        Integer pos = Constant.msgKeyMap.get("EtherGrp".trim() + id.trim());
                        WorkspaceMsg workSpaceMsg = Constant.workspaceMsgMap.get(pos);
                        workSpaceMsg.setMessage(context.getString(R.string.sentVideo));
                        workSpaceMsg.setDateTime(dateTime);
                        workSpaceMsg.setMessageType(14);
                        workSpaceMsg.setMessageRead(0);
                        workSpaceMsg.setAck("0");
                        workSpaceMsg.setMsgCast("sentMsg");
                        workSpaceMsg.setMsgCount(0);
                        workSpaceMsg.setDeleteChat(0);
                        workSpaceMsg.setMsgStatus(0);
                        workSpaceMsg.setSenderName("");
                        workSpaceMsg.setMsgUUID(msgId);
                        String type = "videoMsg";
                        // If this chat matches Constant.getTempId(), the message goes straight
                        // into the chat map. Otherwise a detached ChatDetails is built instead.
                        if (id.compareTo(Constant.getTempId()) == 0) {
                            ChatScreenActivity.updateChatMap(msgId, "", dateTime, uid, "", "", null, 0, 0, 0, type, 0, "sentMsg", "", "", "", "", "", "", fileTableId, md_code, filePath, key, name, fileSize, ext, avater, "", null, "", fileStart, avaterOwn, file_temp_md, expire, 0, memberdpcount, grpMembers, "", "", "", "", msgId);
                        } else {
                            chatDetailsObj = getChatDetailsObj(msgId, "", dateTime, uid, "", "", null, 0, 0, 0, type, 0, "sentMsg", "", "", "", "", "", "", fileTableId, md_code, filePath, key, name, fileSize, ext, avater, "", null, "", fileStart, avaterOwn, file_temp_md, expire, 0, memberdpcount, grpMembers, "", "", "", "", msgId);
                        }
                    } else {
                        dbHelper.updateWorkspaceMsgTable(id, "EtherPrivate", context.getString(R.string.sentVideo), "0", dateTime, 14, 0, "sentMsg", 0, 0, "", msgId);
                        dbHelper.insertprivatemsgtable_data(msgId, 0, context.getString(R.string.sentVideo), "sentMsg", "videoMsg", id, uid, 0, "", dateTime, fileTableId, "", "", "", "", "", "", "", "", "", "", 0, "", "", "", "", msgId, "", "");
                        Integer pos = Constant.msgKeyMap.get("EtherPrivate".trim() + id.trim());
                        WorkspaceMsg workSpaceMsg = Constant.workspaceMsgMap.get(pos);
                        workSpaceMsg.setMessage(context.getString(R.string.sentVideo));
                        workSpaceMsg.setDateTime(dateTime);
                        workSpaceMsg.setMessageType(14);
                        workSpaceMsg.setMessageRead(0);
                        workSpaceMsg.setAck("0");
                        workSpaceMsg.setMsgCast("sentMsg");
                        workSpaceMsg.setMsgCount(0);
                        workSpaceMsg.setDeleteChat(0);
                        workSpaceMsg.setMsgStatus(0);
                        workSpaceMsg.setSenderName("");
                        workSpaceMsg.setMsgUUID(msgId);
                        String type = "videoMsg";
                        if (id.compareTo(Constant.getTempId()) == 0) {
                            ChatScreenActivity.updateChatMap(msgId, "", dateTime, uid, "", "", null, 0, 0, 0, type, 0, "sentMsg", "", "", "", "", "", "", fileTableId, md_code, filePath, key, name, fileSize, ext, avater, "", null, "", fileStart, avaterOwn, file_temp_md, expire, 0, 0, "", "", "", "", "", msgId);
                        } else {
                            chatDetailsObj = getChatDetailsObj(msgId, "", dateTime, uid, "", "", null, 0, 0, 0, type, 0, "sentMsg", "", "", "", "", "", "", fileTableId, md_code, filePath, key, name, fileSize, ext, avater, "", null, "", fileStart, avaterOwn, file_temp_md, expire, 0, 0, "", "", "", "", "", msgId);
                        }

                    }

                    // The stored key is resent only if the upload had started (fileStart == 1) and
                    // expires_in, read as milliseconds, is still later than now. A null or
                    // non-numeric expire throws and ends the method in the outer catch.
                    if (fileStart == 1 && (Double.parseDouble(expire) > System.currentTimeMillis())) {

                        String filename = name + "." + ext;
                        if (isgroup) {
                            ApplicationLoader.sendShareWithKey(context, key, "video", "EtherGrp", id, msgId, filename, fileSize, md_code, avater, expire, "", grpMembers, "", "", "", "");
                        } else {
                            ApplicationLoader.sendShareWithKey(context, key, "video", "EtherPrivate", id, msgId, filename, fileSize, md_code, avater, expire, "", "", "", "", "", "");
                        }
                    } else {
                        // Otherwise fileStart is reset to 0 for every row with this MD5. Only the
                        // first ChatDetails seen for a path is kept in sharedMsgMultipleChat.
                        // Later chats sharing that path are reached through shareMap.
                        String md_code2 = md_code;
                        dbHelper.updateFileStartByFileMd(md_code2, 0);
                        if (Constant.mapChat.containsKey(msgId)) {
                            chatDetailsObj = Constant.mapChat.get(msgId);
                            chatDetailsObj.setFileStart(0);
                        }
                        if (!Constant.pathSet.contains(path)) {
                            Constant.pathSet.add(path);
                            if (!Constant.sharedMsgMultipleChat.containsKey(path)) {
                                Constant.sharedMsgMultipleChat.put(path, chatDetailsObj);
                            }
                        }
                    }

                } else {
                    cursor.close();
                    String srcfilepath = file.getAbsolutePath();
                    // Name is taken after the last '/' and extension after the last '.'. For
                    // example "/a/clip.mp4" gives "clip.mp4" and then "mp4". A name with no dot
                    // becomes its own extension.
                    String srcfilename = srcfilepath.substring(srcfilepath.lastIndexOf("/") + 1);
                    String destfilename = CompressedCode.getFileName("VID");
                    String ext = srcfilename.substring(srcfilename.lastIndexOf(".") + 1, srcfilename.length());
                    String destpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/File/Sent";
                    File f = new File(destpath);
                    if (!f.exists()) {
                        f.mkdirs();
                    }


                    try {
                        ChatDetails chatDetails = null;

                        // This is the only use of id2, the file table id reserved at the top.
                        chatDetails = insertData(context, isgroup, thumbBmp, pref, dbHelper, destpath, destfilename, ext, id2, md, size, dateTime, msgId, id, path, grpMembers);

                        FileUpload upload = new FileUpload();
                        upload.setUuid(msgId);
                        // The FileUpload is registered under the same UUID as the message rows.
                        Constant.fileMap.put(msgId, upload);
                        if (Constant.mapChat.containsKey(msgId)) {
                            chatDetails = Constant.mapChat.get(msgId);
                            chatDetails.setFileStart(0);
                        }
                        if (!Constant.pathSet.contains(path)) {
                            Constant.pathSet.add(path);
                            if (!Constant.sharedMsgMultipleChat.containsKey(path)) {
                                Constant.sharedMsgMultipleChat.put(path, chatDetails);
                            }
                        }
                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }
                }
            }


        } catch (Exception e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
    }

    /**
     * Points the private-chat workspace entry for id at workspaceId. There are three cases. If an
     * "EtherPrivate" entry exists, it is updated in place. If neither that entry nor a type+msgId
     * entry exists, a "chatInvite" entry is promoted, or a new entry is created. If only a
     * type+msgId entry exists, it is re-keyed. msgKeyMap maps string keys to slots in
     * workspaceMsgMap, and both maps must change together.
     */
    private static void upsertWorkspaceMapForPrivate(Context context, String id, long currentTimeMillis, int msgId, String type, int workspaceId, String fileTableId, String msgText, int msgType) {
        if (Constant.msgKeyMap.containsKey("EtherPrivate" + id.trim())) {
            Integer pos = Constant.msgKeyMap.get(("EtherPrivate" + id.trim()));
            WorkspaceMsg workSpaceMsg = Constant.workspaceMsgMap.get(pos);
            workSpaceMsg.setMessage(msgText);
            workSpaceMsg.setTypeId(id);
            workSpaceMsg.setDateTime(currentTimeMillis);
            workSpaceMsg.setChatModeType(type);
            workSpaceMsg.setChatMode(String.valueOf(msgId));
            workSpaceMsg.setIsActive(1);
            workSpaceMsg.setMessageType(msgType);
            workSpaceMsg.setIsDecline(0);
            workSpaceMsg.setMsgStatus(0);
            workSpaceMsg.setSenderName("");
            workSpaceMsg.setMsgCast("");
            // The early return only skips removing the type+msgId key; every field has already
            // been set.
            if (!Constant.msgKeyMap.containsKey((type + String.valueOf(msgId)))) {
                return;
            }
            Constant.msgKeyMap.remove((type + String.valueOf(msgId)));
        } else if (!Constant.msgKeyMap.containsKey((type + String.valueOf(msgId)))) {
            if (Constant.msgKeyMap.containsKey("chatInvite".trim() + id.trim())) {
                WorkspaceMsg workSpaceMsg;
                Integer pos = Constant.msgKeyMap.get("chatInvite" + id.trim());
                workSpaceMsg = Constant.workspaceMsgMap.get(pos);
                workSpaceMsg.setMessage(msgText);
                workSpaceMsg.setTypeId(id.trim());
                workSpaceMsg.setType("EtherPrivate");
                workSpaceMsg.setDateTime(currentTimeMillis);
                workSpaceMsg.setChatModeType(type);
                workSpaceMsg.setChatMode(String.valueOf(msgId));
                workSpaceMsg.setIsActive(1);
                workSpaceMsg.setMessageType(msgType);
                workSpaceMsg.setIsDecline(0);
                workSpaceMsg.setMsgStatus(0);
                workSpaceMsg.setSenderName("");
                workSpaceMsg.setMsgCast("");
                // The entry moves from the invite slot to workspaceId. The old slot is removed
                // before the put, so if pos equals workspaceId the entry survives.
                Constant.msgKeyMap.put("EtherPrivate" + id.trim(), workspaceId);
                Constant.workspaceMsgMap.remove(pos);
                Constant.workspaceMsgMap.put(workspaceId, workSpaceMsg);
                // The invite key is dropped last, so the id is never left without a key pointing
                // at its entry.
                Constant.msgKeyMap.remove("chatInvite" + id.trim());
            } else {
                WorkspaceMsg workSpaceMsg = getWorkSpaceMsg
                        (workspaceId, "EtherPrivate", id, msgText, "0",
                                currentTimeMillis, String.valueOf(msgId), type, 1,
                                0, fileTableId, msgType, 0, "", 0, 0, "", "");
                Constant.msgKeyMap.put("EtherPrivate" + id.trim(), workspaceId);
                Constant.workspaceMsgMap.put(workspaceId, workSpaceMsg);
            }
        } else {
            Integer pos = Constant.msgKeyMap.get((type + String.valueOf(msgId)));
            WorkspaceMsg workSpaceMsg = Constant.workspaceMsgMap.get(pos);
            workSpaceMsg.setMessage(msgText);
            workSpaceMsg.setTypeId(id);
            workSpaceMsg.setType("EtherPrivate");
            workSpaceMsg.setDateTime(currentTimeMillis);
            workSpaceMsg.setChatModeType(type);
            workSpaceMsg.setChatMode(String.valueOf(msgId));
            workSpaceMsg.setIsActive(1);
            workSpaceMsg.setMessageType(msgType);
            workSpaceMsg.setIsDecline(0);
            workSpaceMsg.setMsgStatus(0);
            workSpaceMsg.setSenderName("");
            workSpaceMsg.setMsgCast("");
            // Same move as the invite case: re-key under "EtherPrivate", remove the old slot
            // before putting the new one, then drop the type+msgId key.
            Constant.msgKeyMap.put("EtherPrivate" + id.trim(), workspaceId);
            Constant.workspaceMsgMap.remove(pos);
            Constant.workspaceMsgMap.put(workspaceId, workSpaceMsg);
            Constant.msgKeyMap.remove(type + String.valueOf(msgId));
        }
    }

	/**
	 * Compresses and blurs an image off the main thread, then sends it as a share, to a group or
	 * privately depending on isGroup.
	 */
	private static class SendImageWithKey extends AsyncTask<String, Void, String> {
		final String imagePath;
		final String sendTo;
		final String shareKey;
		final String title;
		final String description;
		final String link;
		final String ownerId;
		final String ownerName;
		final String groupId;
		final String extraText;
		final String extraData;
		final Context context;
		final boolean isGroup;

		SendImageWithKey(Context mContext, String id, String name, String imgPath, String shKey, String ttl, String desc, String link_id, String exttext, String extdata, boolean grp, String grpId, String send_to) {
			ownerId = id;
			ownerName = name;
			imagePath = imgPath;
			shareKey = shKey;
			title = ttl;
			description = desc;
			link = link_id;
			extraText = exttext;
			extraData = extdata;
			isGroup = grp;
			groupId = grpId;
			context = mContext;
			sendTo = send_to;

		}
		@TargetApi(Build.VERSION_CODES.GINGERBREAD) @Override protected String doInBackground(String... strs) {
			// Image name is the owner id and name joined by a dot, e.g. id "7" and name "Bob" give
			// "7.Bob".
			String imgName = ownerId + "." + ownerName;
			Bitmap bitmap = MethodClass.getCompress(imagePath, context);
			// If the image cannot be compressed, nothing is sent.
			if(bitmap == null) return null;
			// A small blurred preview is sent along with the share
			Bitmap out = CompressedCode.getScaledBitmap(bitmap, 150, 150);
			out = CompressedCode.getBlur(context, out);
			String encodedImage = CompressedCode.bitmapToString(out, 90);
			// The group branch passes groupId; the private branch passes an empty string in that
			// slot.
			if(isGroup){
				ApplicationLoader.sendShareWithKey(context, shareKey, "image", "EtherGrp", title, description, imgName, link, extraText, encodedImage, extraData, "", groupId, sendTo, "", "", "");
			}else{
				ApplicationLoader.sendShareWithKey(context, shareKey, "image", "EtherPrivate", title, description, imgName, link, extraText, encodedImage, extraData, "", "", sendTo, "", "", "");	
			}
			return null;
		}

		/**
		 * doInBackground returns null on every path, so handleResult always receives null here.
		 */
		@Override protected void onPostExecute(String s) {
			handleResult(s);
		}
		
		protected void handleResult(String result) {

		};
	}
}
