package utils;

import DataBase.DBHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import com.ralvatia.onemessenger.R;

import contact.ContactsLoaderDB;
import contact.Phone;
import contact.Photo;
import contact.UidDataClass;
import contact.UserDetails;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;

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

            // A phone id of 0 means no phone row is linked to this server id. The email branch
            // below creates one and links it.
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

            phoneUpdate(userName, "", phNo, serverId, userProfilePhoto, "true",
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


}
