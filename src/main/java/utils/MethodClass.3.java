package utils;

import DataBase.DBHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import com.ralvatia.onemessenger.R;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.Photo;
import contact.UidDataClass;
import contact.UserDetails;

import enums.ContactColor;
import extra.GroupInfo;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

public class MethodClass {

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

}
