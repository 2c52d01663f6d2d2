/*
 * Guards hidden chats with a drawn pattern. When the "EtherMsgconfiq" preferences already hold a
 * pattern, the user must redraw it on patternFirst. Otherwise the user records a new pattern of at
 * least four characters on lockViewContinue, repeats it on lockViewConfirm, and it is saved.
 * Boolean intent extras decide what a correct pattern does: hide or unhide one chat, reload hidden
 * workspace messages through callmethod, store an indicator or notification setting, or clear the
 * pattern and every hidden flag. Chat entries are shared with other screens through
 * Constant.workspaceMsgMap (row id to entry) and Constant.msgKeyMap (type-plus-id key to row id),
 * which are always changed together here.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;

import enums.ContactColor;

import extra.GroupInfo;
import extra.GroupMessageLoader;
import extra.MaterialLockView;
import extra.WorkspaceMsg;

import java.util.List;
import java.util.Random;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.Constant;

public class PatternLockActivity extends AppCompatActivity {

    /**
     * Read here for "hideChatPasswordSet" and "hideChatPassword". Every write to these keys goes
     * through the ApplicationLoader helpers instead.
     */
    private SharedPreferences pref;
    /**
     * Layout made visible only while a new pattern is being set. It is hidden while the existing
     * pattern is being checked.
     */
    private RelativeLayout bellow;
    /**
     * The button labels also hold the state of the new-pattern flow: continue reads continueV and
     * then confirm, and cancel reads cancel and then retry. Both click handlers branch on the
     * current label, so these string resources must stay distinct from each other.
     */
    private Button cancel_button, continue_button;
    /**
     * patternFirst checks the stored pattern, lockViewContinue records a new one and
     * lockViewConfirm takes the repeat; onCreate and the handlers keep one of them in front at a
     * time.
     */
    private MaterialLockView lockViewContinue, lockViewConfirm, patternFirst;
    /**
     * The pattern accepted by lockViewContinue. It stays empty until a pattern of at least four
     * characters is drawn and is cleared again on retry.
     */
    private String newPassword = "";
    private DBHelper mydb;
    private TextView textMsg;
    /**
     * All but isCorrect come from intent extras in onCreate. isCorrect becomes true only when the
     * confirm pattern equals newPassword and is reset only by retry. The patternFirst listener
     * tests the routing flags in a fixed order, so the first true one decides the action.
     */
    private boolean isCorrect = false, isComeFrom = false, isComeFromMain = false, comeFromMainToHide = false,indicatorToggle = false, notificationToggle =false,resetBoolean = false, isValue = false;
    /**
     * Hidden value written for chatId, from the "value" extra with a default of 0. A value of 1
     * can drop the chat's entry from the in-memory maps, while any other value is stored on the
     * entry.
     */
    private int valueForDb = 0;
    /**
     * Appended to "EtherGrp" or "EtherPrivate" to find the chat's key in Constant.msgKeyMap. It is
     * null when the extra is absent.
     */
    private String chatId = "";

    /**
     * Loads every hidden workspace row into Constant.workspaceMsgMap and Constant.msgKeyMap. It
     * then looks up invite details in the database and copies names, flags and avatars onto the
     * entries already loaded. The later phases find entries only through keys made in the first
     * loop, so that loop must finish first.
     */
    private void callmethod() {
        // Each list collects typeids as quoted, comma-separated values for the invite queries. For
        // example, typeids g1 and g2 give 'g1','g2'.
        StringBuilder handleInviteIds = new StringBuilder();
        StringBuilder groupInviteIds = new StringBuilder();
        StringBuilder chatInviteIds = new StringBuilder();

        int id;
        String type, typeid, message, ack, chatMode, chatModeType, name, msgCast, senderName;
        long dateTime;
        int isActive, isDecline, messageType, messageRead, msgCount, msgStatus, block, hidden, mute, deleteChat;
        WorkspaceMsg wp;

        // Each row of the hidden workspace table becomes one WorkspaceMsg. The cursor is closed
        // after the loop.
        Cursor workspaceMsgTable = mydb.getHiddenWorkspaceMsgTable();
        while (workspaceMsgTable.moveToNext()) {

            id = workspaceMsgTable.getInt(workspaceMsgTable.getColumnIndex("id"));
            type = workspaceMsgTable.getString(workspaceMsgTable.getColumnIndex("type"));
            typeid = workspaceMsgTable.getString(workspaceMsgTable.getColumnIndex("typeid"));
            message = workspaceMsgTable.getString(workspaceMsgTable.getColumnIndex("message"));
            ack = workspaceMsgTable.getString(workspaceMsgTable.getColumnIndex("ack"));
            dateTime = workspaceMsgTable.getLong(workspaceMsgTable.getColumnIndex("datatime"));
            chatMode = workspaceMsgTable.getString(workspaceMsgTable.getColumnIndex("chatmode"));
            chatModeType = workspaceMsgTable.getString(workspaceMsgTable.getColumnIndex("chatmodetype"));
            isActive = workspaceMsgTable.getInt(workspaceMsgTable.getColumnIndex("is_active"));
            isDecline = workspaceMsgTable.getInt(workspaceMsgTable.getColumnIndex("is_decline"));
            messageType = workspaceMsgTable.getInt(workspaceMsgTable.getColumnIndex("message_type"));
            messageRead = workspaceMsgTable.getInt(workspaceMsgTable.getColumnIndex("message_read"));
            msgCast = workspaceMsgTable.getString(workspaceMsgTable.getColumnIndex("msg_cast"));
            msgCount = workspaceMsgTable.getInt(workspaceMsgTable.getColumnIndex("msg_count"));
            msgStatus = workspaceMsgTable.getInt(workspaceMsgTable.getColumnIndex("msg_status"));
            block = workspaceMsgTable.getInt(workspaceMsgTable.getColumnIndex("block"));
            hidden = workspaceMsgTable.getInt(workspaceMsgTable.getColumnIndex("hidden"));
            senderName = workspaceMsgTable.getString(workspaceMsgTable.getColumnIndex("sender_name"));
            mute = workspaceMsgTable.getInt(workspaceMsgTable.getColumnIndex("mute"));
            deleteChat = workspaceMsgTable.getInt(workspaceMsgTable.getColumnIndex("delete_chat"));

            // uid and name are reset for each row. If no contact matches, the name stays empty and
            // uid 0 is what gets looked up in userDetailsMap.
            int uid = 0;
            name = "";

            // A "One Messenger" row also falls into the contact branch at the end of the chain
            // below. That branch replaces this name only when a contact or display name matches.
            if (type.compareTo("One Messenger") == 0) {
                name = getString(R.string.app_name);
            }

            // A group row takes its name from an already-loaded GroupInfo. If the group is not in
            // groupMsgMap, the name stays empty.
            if (type.compareTo("EtherGrp") == 0) {
                if (GroupMessageLoader.groupMsgMap.containsKey(typeid)) {
                    GroupInfo gi = GroupMessageLoader.groupMsgMap.get(typeid);
                    name = gi.getGrpName();
                }
            } else if (type.compareTo("groupInvite") == 0) {
                // A comma is added only before the second and later ids, so the list never starts
                // with one.
                if (groupInviteIds.length() != 0) {
                    groupInviteIds.append(",");
                }
                groupInviteIds.append("'");
                groupInviteIds.append(typeid);
                groupInviteIds.append("'");
            } else if (type.compareTo("handleInvite") == 0) {
                if (handleInviteIds.length() != 0) {
                    handleInviteIds.append(",");
                }
                handleInviteIds.append("'");
                handleInviteIds.append(typeid);
                handleInviteIds.append("'");
            } else if (type.compareTo("chatInvite") == 0) {
                if (chatInviteIds.length() != 0) {
                    chatInviteIds.append(",");
                }
                chatInviteIds.append("'");
                chatInviteIds.append(typeid);
                chatInviteIds.append("'");
            } else {
                // Direct chat rows: chatModeType picks the phone or email contact map, and
                // chatMode is the lookup key. The trimmed first name is used when present. The
                // trimmed last name is used only when the first name is null.
                Phone phone;
                Email email;
                if (chatModeType.trim().compareToIgnoreCase("phoneTable") == 0) {
                    if (ContactsLoaderDB.phoneMap.containsKey(chatMode)) {
                        phone = ContactsLoaderDB.phoneMap.get(chatMode);
                        uid = phone.getUserId();
                        String fn = phone.getFirstName();
                        String ln = phone.getLastName();
                        if (fn == null) {
                            name = (ln != null) ? ln.trim() : "";
                        } else {
                            name = fn.trim();
                        }
                    }
                } else {
                    if (ContactsLoaderDB.emailMap.containsKey(chatMode)) {
                        email = ContactsLoaderDB.emailMap.get(chatMode);
                        uid = email.getUserId();
                        String fn = email.getFirstName();
                        String ln = email.getLastName();
                        if (fn == null) {
                            name = (ln != null) ? ln.trim() : "";
                        } else {
                            name = fn.trim();
                        }
                    }
                }

                // A non-empty display name in the user details for this uid overrides the contact
                // name.
                if (ContactsLoaderDB.userDetailsMap.containsKey(uid)) {
                    String con = ContactsLoaderDB.userDetailsMap.get(uid).getDisplayName();
                    if (con != null && !con.isEmpty()) {
                        name = con;
                    }
                }
            }

            // The entry is stored under its database id, so a later row with the same id replaces
            // it.
            wp = getWorkSpaceMsg(id, type, typeid, message, ack, dateTime, chatMode, chatModeType, isActive, isDecline, name, messageType, messageRead, msgCast, msgCount, msgStatus,
                    senderName, mute, block, hidden, deleteChat);
            Constant.workspaceMsgMap.put(id, wp);

            // The key is "1m" for One Messenger rows. Other rows use type plus typeid, or
            // chatModeType plus chatMode when typeid is null or empty. For example, type
            // "groupInvite" with typeid "g1" gives "groupInviteg1", the same key the invite loop
            // below rebuilds from grp_gid. A later row with the same key takes over the key, while
            // the earlier entry stays in workspaceMsgMap.
            if (type.compareTo("One Messenger") == 0) {
                Constant.msgKeyMap.put("1m", id);
            } else {
                String key;
                if (typeid == null || typeid.isEmpty()) {
                    key = chatModeType.trim() + chatMode.trim();
                } else {
                    key = type.trim() + typeid.trim();
                }
                Constant.msgKeyMap.put(key, id);
            }
        }
        workspaceMsgTable.close();


        String grp_gid, grp_name, grp_desc, grp_img, grp_adminphone, grp_adminUid;
        int grp_isPrivate, grp_isShown;

        GroupInfo grpInfo;
        // Runs only when at least one groupInvite row was seen, and fetches invite details for
        // exactly those ids.
        if (groupInviteIds.length() > 0) {
            Cursor grouptable = mydb.getGrpInviteByGids(groupInviteIds.toString());
            while (grouptable.moveToNext()) {
                grp_name = grouptable.getString(grouptable.getColumnIndex("grp_name"));
                grp_desc = grouptable.getString(grouptable.getColumnIndex("grp_desc"));
                grp_img = grouptable.getString(grouptable.getColumnIndex("grp_img"));
                grp_isPrivate = grouptable.getInt(grouptable.getColumnIndex("grp_isprivate"));
                grp_isShown = grouptable.getInt(grouptable.getColumnIndex("grp_isShown"));
                grp_adminphone = grouptable.getString(grouptable.getColumnIndex("grp_adminphone"));
                grp_gid = grouptable.getString(grouptable.getColumnIndex("grp_gid"));

                // The key is rebuilt the same way as in the first loop so that the invite row
                // finds its workspace entry. Invite rows without a matching entry are skipped
                // entirely.
                String m = "groupInvite".trim() + grp_gid.trim();
                if (Constant.msgKeyMap.containsKey(m)) {
                    int msgId = Constant.msgKeyMap.get(m);
                    WorkspaceMsg workSMsg = Constant.workspaceMsgMap.get(msgId);
                    workSMsg.setName(grp_name);
                    workSMsg.setIsPrivate(grp_isPrivate);
                    workSMsg.setIsShown(grp_isShown);
                    // An already-loaded GroupInfo is updated in place. Otherwise a new one is
                    // built with the same fields and registered in groupMsgMap.
                    if (GroupMessageLoader.groupMsgMap.containsKey(grp_gid)) {
                        grpInfo = GroupMessageLoader.groupMsgMap.get(grp_gid);
                        grpInfo.setGrpName(grp_name);
                        grpInfo.setDesc(grp_desc);
                        grpInfo.setIsDeleted(grp_isShown);
                        // nextInt(7) + 1 yields 1 to 7, so ContactColor index 0 is never chosen,
                        // and the enum needs at least eight values. For example, a draw of 6
                        // selects values()[7].
                        Random rand = new Random();
                        int n = rand.nextInt(7) + 1;
                        // With no image, the group gets a random color and imgFlag true. With an
                        // image, it gets the avatar and imgFlag false.
                        if (grp_img == null || grp_img.isEmpty()) {
                            grpInfo.setColorCode(ContactColor.values()[n].toString());
                            grpInfo.setImgFlag(true);
                        } else {
                            grpInfo.setUsersAvatarLowRes(grp_img);
                            grpInfo.setImgFlag(false);
                        }
                        // The admin id is set only when the admin phone is known in mapByPhone.
                        // Otherwise the previous admin id is kept.
                        if (grp_adminphone != null && ContactsLoaderDB.mapByPhone.containsKey(grp_adminphone)) {
                            grpInfo.setAdminId(ContactsLoaderDB.mapByPhone.get(grp_adminphone).getId());
                        }
                    } else {
                        grpInfo = new GroupInfo();
                        grpInfo.setGrpName(grp_name);
                        grpInfo.setDesc(grp_desc);
                        grpInfo.setGrpId(grp_gid);
                        grpInfo.setIsDeleted(grp_isShown);
                        Random rand = new Random();
                        int n = rand.nextInt(7) + 1;
                        if (grp_img == null || grp_img.isEmpty()) {
                            grpInfo.setColorCode(ContactColor.values()[n].toString());
                            grpInfo.setImgFlag(true);
                        } else {
                            grpInfo.setUsersAvatarLowRes(grp_img);
                            grpInfo.setImgFlag(false);
                        }
                        if (grp_adminphone != null && ContactsLoaderDB.mapByPhone.containsKey(grp_adminphone)) {
                            grpInfo.setAdminId(ContactsLoaderDB.mapByPhone.get(grp_adminphone).getId());
                        }
                        GroupMessageLoader.groupMsgMap.put(grp_gid, grpInfo);

                    }
                }
            }
            grouptable.close();
        }


        // handleInvite rows use the same invite query as group invites. They also read
        // grp_adminuid, which becomes the admin uid and is appended to adminUIds.
        if (handleInviteIds.length() > 0) {
            Cursor grouptable = mydb.getGrpInviteByGids(handleInviteIds.toString());
            while (grouptable.moveToNext()) {
                grp_name = grouptable.getString(grouptable.getColumnIndex("grp_name"));
                grp_desc = grouptable.getString(grouptable.getColumnIndex("grp_desc"));
                grp_img = grouptable.getString(grouptable.getColumnIndex("grp_img"));
                grp_isPrivate = grouptable.getInt(grouptable.getColumnIndex("grp_isprivate"));
                grp_isShown = grouptable.getInt(grouptable.getColumnIndex("grp_isShown"));
                grp_adminphone = grouptable.getString(grouptable.getColumnIndex("grp_adminphone"));
                grp_gid = grouptable.getString(grouptable.getColumnIndex("grp_gid"));
                grp_adminUid = grouptable.getString(grouptable
                        .getColumnIndex("grp_adminuid"));

                // The key prefix here is "handleInvite", which matches the keys made for
                // handleInvite rows in the first loop.
                String m = "handleInvite".trim() + grp_gid.trim();
                if (Constant.msgKeyMap.containsKey(m)) {
                    int msgId = Constant.msgKeyMap.get(m);
                    WorkspaceMsg workSMsg = Constant.workspaceMsgMap.get(msgId);
                    workSMsg.setName(grp_name);
                    workSMsg.setIsPrivate(grp_isPrivate);
                    workSMsg.setIsShown(grp_isShown);
                    if (GroupMessageLoader.groupMsgMap.containsKey(grp_gid)) {
                        grpInfo = GroupMessageLoader.groupMsgMap.get(grp_gid);
                        grpInfo.setGrpName(grp_name);
                        grpInfo.setDesc(grp_desc);
                        grpInfo.setIsDeleted(grp_isShown);
                        Random rand = new Random();
                        int n = rand.nextInt(7) + 1;
                        if (grp_img == null || grp_img.isEmpty()) {
                            grpInfo.setColorCode(ContactColor.values()[n].toString());
                            grpInfo.setImgFlag(true);
                        } else {
                            grpInfo.setUsersAvatarLowRes(grp_img);
                            grpInfo.setImgFlag(false);
                        }
                        if (grp_adminphone != null && ContactsLoaderDB.mapByPhone.containsKey(grp_adminphone)) {
                            grpInfo.setAdminId(ContactsLoaderDB.mapByPhone.get(grp_adminphone).getId());
                        }
                        grpInfo.setAdminUid(grp_adminUid);
                        grpInfo.adminUIds.add(grp_adminUid);
                    } else {
                        grpInfo = new GroupInfo();
                        grpInfo.setGrpName(grp_name);
                        grpInfo.setDesc(grp_desc);
                        grpInfo.setGrpId(grp_gid);
                        grpInfo.setIsDeleted(grp_isShown);
                        Random rand = new Random();
                        int n = rand.nextInt(7) + 1;
                        if (grp_img == null || grp_img.isEmpty()) {
                            grpInfo.setColorCode(ContactColor.values()[n].toString());
                            grpInfo.setImgFlag(true);
                        } else {
                            grpInfo.setUsersAvatarLowRes(grp_img);
                            grpInfo.setImgFlag(false);
                        }
                        if (grp_adminphone != null && ContactsLoaderDB.mapByPhone.containsKey(grp_adminphone)) {
                            grpInfo.setAdminId(ContactsLoaderDB.mapByPhone.get(grp_adminphone).getId());
                        }
                        grpInfo.setAdminUid(grp_adminUid);
                        grpInfo.adminUIds.add(grp_adminUid);
                        GroupMessageLoader.groupMsgMap.put(grp_gid, grpInfo);

                    }
                }
            }
            grouptable.close();
        }

        // Admin rows are read for every group, not only invited ones. Each admin uid is appended
        // to a group already in groupMsgMap, and unknown groups are skipped. Running after both
        // invite loops lets groups created there receive their admins too.
        String ggid;
        GroupInfo group;
        Cursor groupAdmin = mydb.getGroupAdminData();
        while (groupAdmin.moveToNext()) {
            ggid = groupAdmin.getString(groupAdmin
                    .getColumnIndex("ggid"));
            grp_adminUid = groupAdmin.getString(groupAdmin
                    .getColumnIndex("grp_admin_uid"));
            if (GroupMessageLoader.groupMsgMap.containsKey(ggid)) {
                group = GroupMessageLoader.groupMsgMap.get(ggid);
                group.adminUIds.add(grp_adminUid);
            }
        }
        groupAdmin.close();

        String chat_uid, chat_name, chat_img;
        int chat_isShown;

        // Runs only when chatInvite rows were seen. It copies the inviter's name, shown flag and
        // avatar onto the matching entry.
        if (chatInviteIds.length() > 0) {
            Cursor chatTable = mydb.getChatInviteByUids(chatInviteIds.toString());
            while (chatTable.moveToNext()) {
                chat_uid = chatTable
                        .getString(chatTable.getColumnIndex("chat_uid"));
                chat_name = chatTable
                        .getString(chatTable.getColumnIndex("chat_username"));
                chat_img = chatTable.getString(chatTable
                        .getColumnIndex("chat_userimg"));
                chat_isShown = chatTable.getInt(chatTable
                        .getColumnIndex("chat_isShown"));

                // A blocked user's invite is skipped, so its entry keeps whatever name the first
                // loop gave it.
                int isBlock = mydb.takeIsBlockUser(chat_uid);
                if (isBlock == 1) {
                    continue;
                }

                String m = "chatInvite".trim() + chat_uid.trim();
                if (Constant.msgKeyMap.containsKey(m)) {
                    int msgId = Constant.msgKeyMap.get(m);
                    WorkspaceMsg workSMsg = Constant.workspaceMsgMap.get(msgId);
                    workSMsg.setName(chat_name);
                    workSMsg.setIsShown(chat_isShown);
                    // The avatar is replaced only by a non-empty image, so an empty value keeps
                    // the current one.
                    if (chat_img != null && !chat_img.isEmpty()) {
                        workSMsg.setUserAvataLowRes(chat_img);
                    }
                }
            }
            chatTable.close();
        }
    }

    /**
     * Copies each argument into a new WorkspaceMsg through its setters, unchanged and without
     * checks, and returns it.
     */
    private WorkspaceMsg getWorkSpaceMsg(int id, String type, String typeid,
                                         String message, String ack, long dateTime, String chatMode,
                                         String chatModeType, int isActive, int isDecline, String name,
                                         int messageType, int messageRead, String msgCast, int msgCount,
                                         int msgStatus, String senderName,int mute, int block, int hidden,
                                         int deleteChat) {
        WorkspaceMsg wp = new WorkspaceMsg();
        wp.setId(id);
        wp.setType(type);
        wp.setTypeId(typeid);
        wp.setMessage(message);
        wp.setAck(ack);
        wp.setDateTime(dateTime);
        wp.setChatMode(chatMode);
        wp.setChatModeType(chatModeType);
        wp.setIsActive(isActive);
        wp.setIsDecline(isDecline);
        wp.setName(name);
        wp.setMessageType(messageType);
        wp.setMessageRead(messageRead);
        wp.setMsgCast(msgCast);
        wp.setMsgCount(msgCount);
        wp.setMsgStatus(msgStatus);
        wp.setSenderName(senderName);
        wp.setMute(mute);
        wp.setBlock(block);
        wp.setHidden(hidden);
        wp.setDeleteChat(deleteChat);
        return wp;
    }

    /**
     * Arrivals from a chat or the main screen go back to MainScreenActivity, and the reset flow
     * goes back to HiddenModeActivity. The toggle and plain setup flows just finish. CLEAR_TOP
     * removes whatever is above an existing instance of the target.
     */
    @Override
    public void onBackPressed() {
        Intent intent;
        if (isComeFrom || isComeFromMain || comeFromMainToHide) {
            intent = new Intent(PatternLockActivity.this, MainScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);}else{
            if (resetBoolean) {
                intent = new Intent(PatternLockActivity.this, HiddenModeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

        finish();

    }

    /**
     * Binds the views and reads the extras. It shows the check or the new-pattern view depending
     * on whether a pattern is stored, and installs the four listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_lock);

        lockViewContinue = (MaterialLockView) findViewById(R.id.patternCont);
        lockViewConfirm = (MaterialLockView) findViewById(R.id.patternConfirm);
        patternFirst = (MaterialLockView) findViewById(R.id.patternFirst);


        textMsg = (TextView) findViewById(R.id.textMsg);
        cancel_button = (Button) findViewById(R.id.cancel_button);
        continue_button = (Button) findViewById(R.id.continue_button);
        bellow = (RelativeLayout) findViewById(R.id.bellow);

        final Intent intent = getIntent();
        // These extra keys must match the ones the launching screens put exactly. A missing
        // boolean reads as false.
        isComeFrom = intent.getBooleanExtra("comeFrom", false);
        isComeFromMain = intent.getBooleanExtra("comeFromMain", false);
        comeFromMainToHide = intent.getBooleanExtra("comeFromMainToHide", false);
        indicatorToggle = intent.getBooleanExtra("indicatorToggle", false);
        resetBoolean = intent.getBooleanExtra("reset", false);
        notificationToggle = intent.getBooleanExtra("notificationToogle",false);
        isValue = intent.getBooleanExtra("isValue", false);
        valueForDb = intent.getIntExtra("value", 0);
        chatId = intent.getStringExtra("chatId");

        mydb = DBHelper.getInstance(PatternLockActivity.this);
        // Any pending message notification is cancelled as soon as the lock screen opens.
        EtherReceiveMsgServiceClass.cancelNotification(PatternLockActivity.this);

        pref = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);


        // With a pattern stored, only patternFirst is shown and the new-pattern controls are
        // hidden. Without one, the screen opens straight into recording a new pattern.
        if (pref.getBoolean("hideChatPasswordSet", false)) {
            textMsg.setText(getString(R.string.drawExistingpattern));
            bellow.setVisibility(View.GONE);
            patternFirst.setVisibility(View.VISIBLE);
            lockViewContinue.setVisibility(View.GONE);
        } else {
            bellow.setVisibility(View.VISIBLE);
            patternFirst.setVisibility(View.GONE);
            lockViewContinue.setVisibility(View.VISIBLE);
        }

        // Compares the drawn pattern with the stored one. On a match, the first true flag acts, in
        // this order: isComeFrom, comeFromMainToHide, isComeFromMain, indicatorToggle,
        // notificationToggle, resetBoolean. When none is set, the screen switches to drawing a new
        // pattern, which lets the pattern be changed. A mismatch marks the drawing as wrong.
        patternFirst.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> Cells, String pattern) {
                if (pattern.compareTo(pref.getString("hideChatPassword", "")) == 0) {
                    if (isComeFrom) {
                        // groupChatBoolean chooses whether the chat's key uses the "EtherGrp" or
                        // the "EtherPrivate" prefix. The database row is updated first in both
                        // cases.
                        if (Constant.groupChatBoolean) {
                            mydb.updateWorkspaceHidden(chatId, valueForDb);
                            // Hiding (value 1) while lockedFlag is set removes the entry from both
                            // maps, so the chat leaves the list. In every other case the entry
                            // stays and only its hidden value changes. For example, value 0 calls
                            // setHidden(0).
                            if (valueForDb == 1 && Constant.lockedFlag) {
                                if (Constant.msgKeyMap.containsKey("EtherGrp".trim() + chatId)) {
                                    int msgId = Constant.msgKeyMap.get("EtherGrp".trim() + chatId);
                                    Constant.workspaceMsgMap.remove(msgId);
                                    Constant.msgKeyMap.remove("EtherGrp".trim() + chatId);
                                }
                            } else {
                                if (Constant.msgKeyMap.containsKey("EtherGrp".trim() + chatId)) {
                                    int msgId = Constant.msgKeyMap.get("EtherGrp".trim() + chatId);
                                    WorkspaceMsg wsMsg = Constant.workspaceMsgMap.get(msgId);
                                    wsMsg.setHidden(valueForDb);
                                }
                            }
                        } else {
                            mydb.updateWorkspaceHidden(chatId, valueForDb);
                            if (valueForDb == 1 && Constant.lockedFlag) {
                                if (Constant.msgKeyMap.containsKey("EtherPrivate".trim() + chatId)) {
                                    int msgId = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId);
                                    Constant.workspaceMsgMap.remove(msgId);
                                    Constant.msgKeyMap.remove("EtherPrivate".trim() + chatId);
                                }
                            } else {
                                if (Constant.msgKeyMap.containsKey("EtherPrivate".trim() + chatId)) {
                                    int msgId = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId);
                                    WorkspaceMsg wsMsg = Constant.workspaceMsgMap.get(msgId);
                                    wsMsg.setHidden(valueForDb);
                                }
                            }
                        }

                        Intent intent = new Intent(PatternLockActivity.this, MainScreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    } else if (comeFromMainToHide) {
                        mydb.updateWorkspaceHidden(chatId, valueForDb);
                        if (valueForDb == 1 && Constant.lockedFlag) {
                            if (Constant.msgKeyMap.containsKey("EtherGrp".trim() + chatId)) {
                                int msgId = Constant.msgKeyMap.get("EtherGrp".trim() + chatId);
                                Constant.workspaceMsgMap.remove(msgId);
                                Constant.msgKeyMap.remove("EtherGrp".trim() + chatId);
                            }
                            if (Constant.msgKeyMap.containsKey("EtherPrivate".trim() + chatId)) {
                                int msgId = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId);
                                Constant.workspaceMsgMap.remove(msgId);
                                Constant.msgKeyMap.remove("EtherPrivate".trim() + chatId);
                            }
                        } else {
                            if (Constant.msgKeyMap.containsKey("EtherGrp".trim() + chatId)) {
                                int msgId = Constant.msgKeyMap.get("EtherGrp".trim() + chatId);
                                WorkspaceMsg wsMsg = Constant.workspaceMsgMap.get(msgId);
                                wsMsg.setHidden(valueForDb);
                            }
                            if (Constant.msgKeyMap.containsKey("EtherPrivate".trim() + chatId)) {
                                int msgId = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId);
                                WorkspaceMsg wsMsg = Constant.workspaceMsgMap.get(msgId);
                                wsMsg.setHidden(valueForDb);
                            }
                        }
                        Intent intent = new Intent(PatternLockActivity.this, MainScreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else if (isComeFromMain) {
                        // Hidden rows are loaded into the maps before lockedFlag is cleared. With
                        // lockedFlag false, later hide actions from patternFirst keep entries in
                        // the maps and only mark them.
                        callmethod();
                        Constant.lockedFlag = false;
                        Constant.wsMsgEntryFlag = false;
                        Intent intent = new Intent(PatternLockActivity.this, MainScreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }else if(indicatorToggle) {
                        // The toggle flows store isValue under their preference key and close
                        // without opening another screen.
                        ApplicationLoader.editSharedBoolen("indicatorValue", isValue);
                        finish();
                    } else if(notificationToggle){
                        ApplicationLoader.editSharedBoolen("notificationValue", isValue);
                        finish();
                    } else {
                        // Reset sets lockedFlag, clears every hidden flag in the database, and
                        // erases the stored pattern and its set flag, so the next visit starts the
                        // new-pattern flow.
                        if (resetBoolean) {
                                Constant.lockedFlag = true;
                                mydb.setWorkspaceHiddenZero();
                                ApplicationLoader.editSharedString("hideChatPassword", "");
                                ApplicationLoader.editSharedBoolen("hideChatPasswordSet", false);
                                Constant.wsMsgEntryFlag = true;
                                Intent intent = new Intent(PatternLockActivity.this, MainScreenActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();

                        } else{
                            // A correct pattern with no routing flag set moves to recording a new
                            // pattern.
                            lockViewContinue.setVisibility(View.VISIBLE);
                            bellow.setVisibility(View.VISIBLE);
                            patternFirst.setVisibility(View.GONE);
                            textMsg.setText(getString(R.string.drawNewPasscodePattern));
                             }
                        }

                } else {
                        patternFirst.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                }
                // The base listener is called after every outcome, matched or not.
                super.onPatternDetected(Cells, pattern);
            }
        });


        // A two-step handler driven by the label. continueV moves to the confirm view once
        // newPassword holds a pattern, and confirm saves the pattern once the repeat has matched.
        continue_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (continue_button.getText().toString().compareTo(getString(R.string.continueV)) == 0) {
                    if (newPassword == null || newPassword.isEmpty()) {
                        textMsg.setText(getString(R.string.pleaseDrawAPattern));

                    } else {
                        textMsg.setText(getString(R.string.confirmYourPattern));
                        lockViewContinue.setVisibility(View.GONE);
                        lockViewConfirm.setVisibility(View.VISIBLE);
                        cancel_button.setText(getString(R.string.retry));
                        continue_button.setText(getString(R.string.confirm));

                    }
                } else if (continue_button.getText().toString().compareTo(getString(R.string.confirm)) == 0) {
                    // Unlike the patternFirst path, a value of 1 here removes the chat's entry
                    // whatever lockedFlag is.
                    if (isCorrect) {

                        if (isComeFrom) {
                            if (Constant.groupChatBoolean) {
                                mydb.updateWorkspaceHidden(chatId, valueForDb);
                                if (valueForDb == 1) {
                                    if (Constant.msgKeyMap.containsKey("EtherGrp".trim() + chatId)) {
                                        int msgId = Constant.msgKeyMap.get("EtherGrp".trim() + chatId);
                                        Constant.workspaceMsgMap.remove(msgId);
                                        Constant.msgKeyMap.remove("EtherGrp".trim() + chatId);
                                    }
                                } else {
                                    if (Constant.msgKeyMap.containsKey("EtherGrp".trim() + chatId)) {
                                        int msgId = Constant.msgKeyMap.get("EtherGrp".trim() + chatId);
                                        WorkspaceMsg wsMsg = Constant.workspaceMsgMap.get(msgId);
                                        wsMsg.setHidden(valueForDb);
                                    }
                                }
                            } else {
                                mydb.updateWorkspaceHidden(chatId, valueForDb);
                                if (valueForDb == 1) {
                                    if (Constant.msgKeyMap.containsKey("EtherPrivate".trim() + chatId)) {
                                        int msgId = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId);
                                        Constant.workspaceMsgMap.remove(msgId);
                                        Constant.msgKeyMap.remove("EtherPrivate".trim() + chatId);
                                    }
                                } else {
                                    if (Constant.msgKeyMap.containsKey("EtherPrivate".trim() + chatId)) {
                                        int msgId = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId);
                                        WorkspaceMsg wsMsg = Constant.workspaceMsgMap.get(msgId);
                                        wsMsg.setHidden(valueForDb);
                                    }
                                }
                            }
                            Intent intent = new Intent(PatternLockActivity.this, MainScreenActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        } else if (comeFromMainToHide) {
                            mydb.updateWorkspaceHidden(chatId, valueForDb);
                            if (valueForDb == 1) {
                                if (Constant.msgKeyMap.containsKey("EtherGrp".trim() + chatId)) {
                                    int msgId = Constant.msgKeyMap.get("EtherGrp".trim() + chatId);
                                    Constant.workspaceMsgMap.remove(msgId);
                                    Constant.msgKeyMap.remove("EtherGrp".trim() + chatId);
                                }
                                if (Constant.msgKeyMap.containsKey("EtherPrivate".trim() + chatId)) {
                                    int msgId = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId);
                                    Constant.workspaceMsgMap.remove(msgId);
                                    Constant.msgKeyMap.remove("EtherPrivate".trim() + chatId);
                                }
                            } else {
                                if (Constant.msgKeyMap.containsKey("EtherGrp".trim() + chatId)) {
                                    int msgId = Constant.msgKeyMap.get("EtherGrp".trim() + chatId);
                                    WorkspaceMsg wsMsg = Constant.workspaceMsgMap.get(msgId);
                                    wsMsg.setHidden(valueForDb);
                                }
                                if (Constant.msgKeyMap.containsKey("EtherPrivate".trim() + chatId)) {
                                    int msgId = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId);
                                    WorkspaceMsg wsMsg = Constant.workspaceMsgMap.get(msgId);
                                    wsMsg.setHidden(valueForDb);
                                }
                            }
                            Intent intent = new Intent(PatternLockActivity.this, MainScreenActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }


                    // This save runs after every matched confirm, including after the hide
                    // branches have already called finish. The new pattern and its set flag are
                    // written in all of these cases.
                    ApplicationLoader.editSharedString("hideChatPassword", newPassword);
                    ApplicationLoader.editSharedBoolen("hideChatPasswordSet", true);

                    finish();
                } else {
                    // Reached when confirm is pressed before a matching repeat has been drawn.
                    textMsg.setText(getString(R.string.wrongPattern));

                }
            }
        }
    });

    // The cancel label leaves the screen and goes to MainScreenActivity when the screen was opened
    // from a chat or the main screen. The retry label restarts recording: it clears both drawings,
    // newPassword and isCorrect, and restores both labels.
    cancel_button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cancel_button.getText().toString().compareTo(getString(R.string.cancel)) == 0) {
                if (isComeFrom || isComeFromMain || comeFromMainToHide) {
                    Intent intent = new Intent(PatternLockActivity.this, MainScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            } else if (cancel_button.getText().toString().compareTo(getString(R.string.retry)) == 0) {
                textMsg.setText(getString(R.string.drawNewPasscodePattern));
                lockViewConfirm.clearPattern();

                newPassword = "";
                isCorrect = false;

                cancel_button.setText(getString(R.string.cancel));
                continue_button.setText(getString(R.string.continueV));
                lockViewContinue.clearPattern();
                lockViewContinue.setVisibility(View.VISIBLE);
                lockViewConfirm.setVisibility(View.GONE);

            }
        }
    });


    // Patterns whose string is shorter than four characters are rejected and shown as wrong.
    lockViewContinue.setOnPatternListener(
            new MaterialLockView.OnPatternListener() {
                @Override
                public void onPatternDetected(List<MaterialLockView.Cell> Cells, String pattern) {
                    if (pattern.length() < 4) {
                        textMsg.setText(getString(R.string.atlestFour));
                        lockViewContinue.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    } else {

                        // A null cell list is treated as no pattern and records nothing. A
                        // recorded pattern does not advance the flow until continue is pressed.
                        if (Cells != null) {
                            newPassword = pattern;
                            cancel_button.setText(getString(R.string.retry));
                            textMsg.setText(getString(R.string.patternRecorded));
                        } else {
                            textMsg.setText(getString(R.string.pleaseDrawAPattern));
                        }
                    }
                    super.onPatternDetected(Cells, pattern);
                }
            });

    // isCorrect is set only on exact equality with newPassword. Once set, it stays true until
    // retry resets it, even if a later attempt does not match.
    lockViewConfirm.setOnPatternListener(
            new MaterialLockView.OnPatternListener() {
                @Override
                public void onPatternDetected(List<MaterialLockView.Cell> Cells, String pattern) {
                    if (!pattern.equals(newPassword)) {
                        textMsg.setText(getString(R.string.wrongPattern));
                        lockViewConfirm.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    } else {
                        cancel_button.setText(getString(R.string.retry));
                        continue_button.setText(getString(R.string.confirm));
                        textMsg.setText(getString(R.string.yourNewUnlockPattern));
                        isCorrect = true;
                        lockViewConfirm.setDisplayMode(MaterialLockView.DisplayMode.Correct);

                    }
                    super.onPatternDetected(Cells, pattern);
                }
            });
}
}
