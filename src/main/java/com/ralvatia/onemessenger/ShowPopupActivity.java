/*
 * Merges the local data kept under one user id (oldUid) into another (newUid), while a translucent
 * popup and a progress dialog cover the screen. onCreate reads both ids from the launching intent
 * and starts a UserMerged task. The task's onPreExecute builds the dialog, doInBackground rewrites
 * database rows through DBHelper and patches the shared in-memory caches in ContactsLoaderDB and
 * Constant, and onPostExecute dismisses the dialog and then either relaunches MainScreenActivity
 * or just finishes. The merge follows one of two paths: a long reconciliation when oldUid has an
 * email detail row, or a plain rename of every oldUid reference when it has none.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.UidDataClass;

import extra.WorkspaceMsg;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.Constant;

public class ShowPopupActivity extends AppCompatActivity {
    /**
     * Shared by the outer activity and UserMerged. It is assigned in onPreExecute and read in
     * onPostExecute, and stays null until the task starts.
     */
    private ProgressDialog pDialog;
    private static ShowPopupActivity showPopupActivity;

    public static ShowPopupActivity getInstance() {
        if (showPopupActivity == null)
            synchronized (ShowPopupActivity.class) {
                if (showPopupActivity == null)
                    showPopupActivity = new ShowPopupActivity();
            }
        return showPopupActivity;
    }

    /**
     * Holds the id pair through all three AsyncTask phases. doInBackground works from the fields
     * and ignores its varargs, so the task is started with no arguments.
     */
    public class UserMerged extends AsyncTask<String, String, Void> {
        final DBHelper dbHelper;
        final Context context;
        String oldUid = "";
        String newUid = "";

        /**
         * DBHelper comes from the given context. In this file that context is always the popup
         * activity itself, so it also serves as the launch context in onPostExecute.
         */
        public UserMerged(Context context, String oldUid, String newUid) {
            this.context = context;
            dbHelper = DBHelper.getInstance(context);
            this.oldUid = oldUid;
            this.newUid = newUid;
        }

        @Override
        protected void onPreExecute() {
            // SDK 19 and lower get the default dialog theme. Newer versions use
            // R.style.MyAppDialog.
            if (Build.VERSION.SDK_INT <= 19)
                pDialog = new ProgressDialog(ShowPopupActivity.this);
            else
                pDialog = new ProgressDialog(ShowPopupActivity.this, R.style.MyAppDialog);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.dataUpdate));
            // The dialog is always built but only shown in the foreground. This is why
            // onPostExecute checks isShowing before dismissing.
            if (Constant.ForeGround)
                pDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {

            // Any exception is reported through ApplicationLoader.trackException and printed, and
            // the task still returns null so onPostExecute runs. This method opens no transaction,
            // so database and cache steps finished before the failure stay applied.
            try {


                //if user was for email
                EtherReceiveMsgServiceClass.cancelNotification(ShowPopupActivity.this);
                // A row here means oldUid is tied to an email contact and the full reconciliation
                // runs. A count of 0 takes the rename-only path at the else branch.
                Cursor cursor_client = dbHelper.getEmailDetailByUid(oldUid);
                if (cursor_client.getCount() > 0) {

                    cursor_client.moveToFirst();
                    // Every column is read before the updates below change rows keyed by oldUid.
                    // The cursor is closed straight after.
                    String email = cursor_client.getString(cursor_client.getColumnIndex("email"));
                    int emailId = cursor_client.getInt(cursor_client.getColumnIndex("email_id"));
                    String firstName_server = cursor_client.getString(cursor_client.getColumnIndex("server_firstname"));
                    String lastName_server = cursor_client.getString(cursor_client.getColumnIndex("server_lastname"));
                    cursor_client.close();
                    // The newUid call runs first and both server info rows are dropped before the
                    // oldUid call. This way newUid's own email link is cleared before oldUid's
                    // email rows take on newUid, and the later call is not undone by the earlier
                    // one.
                    dbHelper.updateEmailUidByOldUid(newUid, "");
                    dbHelper.deleteUserServerInfoByUid(newUid);
                    dbHelper.deleteUserServerInfoByUid(oldUid);
                    dbHelper.updateEmailUidByOldUid(oldUid, newUid);
                    // The server-side name is re-inserted under newUid only when a non-empty first
                    // name was stored. The last name is passed as read and may be null.
                    if (firstName_server != null && !firstName_server.isEmpty()) {
                        dbHelper.insertUserServerInfo(newUid, firstName_server, lastName_server, "");
                    }
                    // newUid's previous email link is cut in the cache. The linked Email gets
                    // serverUid "" in both emailMap, whose keys are the id as a string, and
                    // mapByEmail. The uid entry's emailId is then set to 0, which the check above
                    // treats as no email.
                    if (ContactsLoaderDB.uidMap.containsKey(newUid)) {
                        UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(newUid);
                        if (uidDataClass.getEmailId() != 0 && ContactsLoaderDB.emailMap.containsKey(String.valueOf(uidDataClass.getEmailId()))) {
                            Email email1 = ContactsLoaderDB.emailMap.get(String.valueOf(uidDataClass.getEmailId()));
                            email1.setServerUid("");
                            ContactsLoaderDB.mapByEmail.get(email1.getEmail()).setServerUid("");
                        }
                        uidDataClass.setEmailId(0);
                    }


                    // Next the merged email is pointed at newUid in both email maps. Here emailMap
                    // is indexed with email1.getId() as returned, not with String.valueOf.
                    if (ContactsLoaderDB.mapByEmail != null) {
                        if (ContactsLoaderDB.mapByEmail.containsKey(email)) {
                            Email email1 = ContactsLoaderDB.mapByEmail.get(email);
                            email1.setServerUid(newUid);
                            ContactsLoaderDB.emailMap.get(email1.getId()).setServerUid(newUid);
                            // oldUid's cache entry moves to newUid unless newUid already has one.
                            // In that case only emailId is copied. For example, {old:A, new:B}
                            // becomes {new:B}, with B's emailId set and A dropped.
                            if (ContactsLoaderDB.uidMap != null && ContactsLoaderDB.uidMap.containsKey(oldUid)) {
                                UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(oldUid);
                                uidDataClass.setEmailId(emailId);
                                ContactsLoaderDB.uidMap.remove(oldUid);
                                if (ContactsLoaderDB.uidMap != null && ContactsLoaderDB.uidMap.containsKey(newUid)) {
                                    UidDataClass uidDataClass1 = ContactsLoaderDB.uidMap.get(newUid);
                                    uidDataClass1.setEmailId(emailId);

                                } else
                                    ContactsLoaderDB.uidMap.put(newUid, uidDataClass);

                            } else {

                                // With no oldUid entry, newUid's entry is updated in place or
                                // created fresh with just the emailId.
                                if (ContactsLoaderDB.uidMap != null && ContactsLoaderDB.uidMap.containsKey(newUid)) {
                                    UidDataClass uidDataClass1 = ContactsLoaderDB.uidMap.get(newUid);
                                    uidDataClass1.setEmailId(emailId);
                                } else {
                                    UidDataClass uidDataClass1 = new UidDataClass();
                                    uidDataClass1.setEmailId(emailId);
                                    ContactsLoaderDB.uidMap.put(newUid, uidDataClass1);
                                }
                            }

                        }

                    }


                    // Finds newUid's private workspace and falls back to its chatInvite workspace.
                    // chatInvite turns true whenever the fallback is tried, but it is only read
                    // when the fallback found a non-zero id.
                    int workspaceId = dbHelper.getWorkspaceIdByGid(newUid, "EtherPrivate");
                    boolean chatInvite = false;
                    if (workspaceId == 0) {
                        workspaceId = dbHelper.getWorkspaceIdByGid(newUid, "chatInvite");
                        chatInvite = true;
                    }
                    // newUid has no chat, so oldUid's private chat decides. If it is active and
                    // not declined it is renamed to newUid. If it is active and declined, or
                    // inactive and not declined, it is deleted. If it is inactive and declined it
                    // is left untouched.
                    if (workspaceId == 0) {
                        //means no chat with the new user
                        Cursor cursorWorkspace = dbHelper.getWorkspaceAsUidandType("EtherPrivate", oldUid);
                        if (cursorWorkspace.getCount() <= 0)
                            cursorWorkspace.close();
                        else {
                            cursorWorkspace.moveToFirst();
                            int isActive = cursorWorkspace.getInt(cursorWorkspace.getColumnIndex("is_active"));
                            int isDecline = cursorWorkspace.getInt(cursorWorkspace.getColumnIndex("is_decline"));
                            cursorWorkspace.close();
                            if (isActive == 1 && isDecline == 0) {
                                dbHelper.updateWorkspaceForUid("EtherPrivate", oldUid, newUid);
                                // msgKeyMap maps type+uid to an Integer key into workspaceMsgMap.
                                // Re-keying keeps that integer: "EtherPrivate"+old → 7 becomes
                                // "EtherPrivate"+new → 7, and workspaceMsgMap[7] gets typeId
                                // newUid.
                                if (Constant.msgKeyMap.containsKey("EtherPrivate" + oldUid)) {
                                    Integer integer = Constant.msgKeyMap.get("EtherPrivate" + oldUid);
                                    Constant.msgKeyMap.remove("EtherPrivate" + oldUid);
                                    Constant.msgKeyMap.put("EtherPrivate" + newUid, integer);
                                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                                    workspaceMsg.setTypeId(newUid);
                                }

                            } else if ((isActive == 1 && isDecline == 1) || (isActive == 0 && isDecline == 0)) {

                                // Deleting a chat also drops its cached WorkspaceMsg through the
                                // same integer key, so the two maps stay consistent.
                                dbHelper.deleteWorkspaceMsgByUid("EtherPrivate", oldUid);
                                if (Constant.msgKeyMap.containsKey("EtherPrivate" + oldUid)) {
                                    Integer integer = Constant.msgKeyMap.get("EtherPrivate" + oldUid);
                                    Constant.workspaceMsgMap.remove(integer);
                                    Constant.msgKeyMap.remove("EtherPrivate" + oldUid);
                                }
                            }
                        }
                    } else {
                        //means chat is there with new user
                        if (chatInvite) {

                            Cursor cursorWorkspace = dbHelper.getWorkspaceAsUidandType("EtherPrivate", oldUid);
                            if (cursorWorkspace.getCount() <= 0)
                                cursorWorkspace.close();
                            else {
                                cursorWorkspace.moveToFirst();
                                int isActive = cursorWorkspace.getInt(cursorWorkspace.getColumnIndex("is_active"));
                                int isDecline = cursorWorkspace.getInt(cursorWorkspace.getColumnIndex("is_decline"));
                                cursorWorkspace.close();
                                if (isActive == 1 && isDecline == 0) {
                                    dbHelper.deleteWorkspaceMsgByUid("chatInvite", newUid);
                                    if (Constant.msgKeyMap.containsKey("chatInvite" + newUid)) {
                                        Integer integer = Constant.msgKeyMap.get("chatInvite" + newUid);
                                        Constant.workspaceMsgMap.remove(integer);
                                        Constant.msgKeyMap.remove("chatInvite" + newUid);
                                    }
                                    dbHelper.deleteWorkspaceMsgByUid("EtherPrivate", newUid);
                                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + newUid)) {
                                        Integer integer = Constant.msgKeyMap.get("EtherPrivate" + newUid);
                                        Constant.workspaceMsgMap.remove(integer);
                                        Constant.msgKeyMap.remove("EtherPrivate" + newUid);
                                    }
                                    dbHelper.deleteChatInviteUid(newUid);
                                    dbHelper.updateWorkspaceForUid("EtherPrivate", oldUid, newUid);
                                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + oldUid)) {
                                        Integer integer = Constant.msgKeyMap.get("EtherPrivate" + oldUid);
                                        Constant.msgKeyMap.remove("EtherPrivate" + oldUid);
                                        Constant.msgKeyMap.put("EtherPrivate" + newUid, integer);
                                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                                        workspaceMsg.setTypeId(newUid);
                                    }

                                } else if ((isActive == 1 && isDecline == 1) || (isActive == 0 && isDecline == 0)) {

                                    dbHelper.deleteWorkspaceMsgByUid("EtherPrivate", oldUid);
                                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + oldUid)) {
                                        Integer integer = Constant.msgKeyMap.get("EtherPrivate" + oldUid);
                                        Constant.workspaceMsgMap.remove(integer);
                                        Constant.msgKeyMap.remove("EtherPrivate" + oldUid);
                                    }
                                }
                            }
                        } else {
                            // Both uids have a private chat here. The newIsActive and newIsDecline
                            // pair holds newUid's state. With no newUid row, both stay 0,
                            // so newUid's chat is treated as inactive and not declined.
                            int newIsActive = 0;
                            int newIsDecline = 0;
                            Cursor cursorWorkspace1 = dbHelper.getWorkspaceAsUidandType("EtherPrivate", newUid);
                            if (cursorWorkspace1.getCount() > 0) {
                                cursorWorkspace1.moveToFirst();
                                newIsActive = cursorWorkspace1.getInt(cursorWorkspace1.getColumnIndex("is_active"));
                                newIsDecline = cursorWorkspace1.getInt(cursorWorkspace1.getColumnIndex("is_decline"));
                                cursorWorkspace1.close();
                            } else
                                cursorWorkspace1.close();

                            Cursor cursorWorkspace = dbHelper.getWorkspaceAsUidandType("EtherPrivate", oldUid);
                            if (cursorWorkspace.getCount() <= 0)
                                cursorWorkspace.close();
                            else {
                                cursorWorkspace.moveToFirst();
                                int isActive = cursorWorkspace.getInt(cursorWorkspace.getColumnIndex("is_active"));
                                int isDecline = cursorWorkspace.getInt(cursorWorkspace.getColumnIndex("is_decline"));
                                cursorWorkspace.close();
                                // newUid's chat is live, so it wins. The old private chat, the old
                                // invite row and the old chat invite record are all removed, and
                                // both cache keys are cleared.
                                if (newIsActive == 1 && newIsDecline == 0) {
                                    dbHelper.deleteWorkspaceMsgByUid("EtherPrivate", oldUid);
                                    dbHelper.deleteWorkspaceMsgByUid("chatInvite", oldUid);
                                    dbHelper.deleteChatInviteUid(oldUid);
                                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + oldUid)) {
                                        Integer integer = Constant.msgKeyMap.get("EtherPrivate" + oldUid);
                                        Constant.workspaceMsgMap.remove(integer);
                                        Constant.msgKeyMap.remove("EtherPrivate" + oldUid);
                                    }
                                    if (Constant.msgKeyMap.containsKey("chatInvite" + oldUid)) {
                                        Integer integer = Constant.msgKeyMap.get("chatInvite" + oldUid);
                                        Constant.workspaceMsgMap.remove(integer);
                                        Constant.msgKeyMap.remove("chatInvite" + oldUid);
                                    }
                                } else if ((newIsActive == 1 && newIsDecline == 1) || (newIsActive == 0 && newIsDecline == 0)) {
                                    if (isActive == 1 && isDecline == 0) {
                                        dbHelper.deleteWorkspaceMsgByUid("EtherPrivate", newUid);
                                        if (Constant.msgKeyMap.containsKey("EtherPrivate" + newUid)) {
                                            Integer integer = Constant.msgKeyMap.get("EtherPrivate" + newUid);
                                            Constant.workspaceMsgMap.remove(integer);
                                            Constant.msgKeyMap.remove("EtherPrivate" + newUid);
                                        }
                                        dbHelper.updateWorkspaceForUid("EtherPrivate", oldUid, newUid);
                                        if (Constant.msgKeyMap.containsKey("EtherPrivate" + oldUid)) {
                                            Integer integer = Constant.msgKeyMap.get("EtherPrivate" + oldUid);
                                            Constant.msgKeyMap.remove("EtherPrivate" + oldUid);
                                            Constant.msgKeyMap.put("EtherPrivate" + newUid, integer);
                                            WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                                            workspaceMsg.setTypeId(newUid);
                                        }

                                    } else if ((isActive == 1 && isDecline == 1) || (isActive == 0 && isDecline == 0)) {

                                        dbHelper.deleteWorkspaceMsgByUid("EtherPrivate", oldUid);
                                        if (Constant.msgKeyMap.containsKey("EtherPrivate" + oldUid)) {
                                            Integer integer = Constant.msgKeyMap.get("EtherPrivate" + oldUid);
                                            Constant.workspaceMsgMap.remove(integer);
                                            Constant.msgKeyMap.remove("EtherPrivate" + oldUid);
                                        }

                                    }
                                }
                            }
                        }
                    }
                    // Group message rows are renamed after the workspace choices and before the
                    // group member reconciliation.
                    dbHelper.updategroupmsgTableForUid(oldUid, newUid);


                    // phoneIdKey stays 0 when newUid has no phone row, and then phone-tagged group
                    // memberships are skipped.
                    int phoneIdKey = 0;
                    Cursor cursor_client2 = dbHelper.getPhoneDetailByUid(newUid);
                    if (cursor_client2.getCount() > 0) {
                        cursor_client2.moveToFirst();
                        phoneIdKey = cursor_client2.getInt(cursor_client2.getColumnIndex("phone_id"));
                    }
                    cursor_client2.close();


                    // leftMap and rowMap hold, per gid, the status and row id of the membership
                    // kept for newUid. allgid collects every gid touched by either id, and
                    // joinNewUid collects oldUid's gids where newUid has a join request.
                    Map<String, String> leftMap = new HashMap<>();
                    Map<String, Integer> rowMap = new HashMap<>();
                    Set<String> allgid = new HashSet<>();

                    // Phone-tagged rows fill leftMap first, so for the same gid they take
                    // precedence over the uid rows read next.
                    if (phoneIdKey != 0) {
                        Cursor cursor_member = dbHelper.getGroupMemberByTag(phoneIdKey, "phoneTable");
                        while (cursor_member.moveToNext()) {
                            String status = cursor_member.getString(cursor_member.getColumnIndex("status"));
                            String gid = cursor_member.getString(cursor_member.getColumnIndex("gid"));
                            int rowId = cursor_member.getInt(cursor_member.getColumnIndex("_id"));
                            leftMap.put(gid, status);
                            rowMap.put(gid, rowId);
                            allgid.add(gid);
                        }
                        cursor_member.close();
                    }

                    Cursor cursor_member1 = dbHelper.getGroupMemberGidByUidAndTag(newUid);
                    Set<String> joinNewUid = new HashSet<>();
                    while (cursor_member1.moveToNext()) {
                        String status = cursor_member1.getString(cursor_member1.getColumnIndex("status"));
                        String gid = cursor_member1.getString(cursor_member1.getColumnIndex("gid"));
                        String tableTag = cursor_member1.getString(cursor_member1.getColumnIndex("tabletag"));
                        int userId = cursor_member1.getInt(cursor_member1.getColumnIndex("userId"));
                        int rowId = cursor_member1.getInt(cursor_member1.getColumnIndex("_id"));
                        // A newUid row is only taken for a gid not yet filled. Its tag must be
                        // null, or "emailTable" for an email other than the merged one. For
                        // example, tag "emailTable" with userId 5 and emailId 5 is skipped, and a
                        // null tag is taken.
                        if (!leftMap.containsKey(gid))
                            if ((tableTag != null && tableTag.equals("emailTable") && emailId != userId) || tableTag == null) {
                                leftMap.put(gid, status);
                                rowMap.put(gid, rowId);
                                allgid.add(gid);
                            }
                    }
                    cursor_member1.close();

                    // Every oldUid group joins allgid even when newUid has no membership there. A
                    // non-zero getJoinRequest result marks newUid's pending join.
                    Cursor cursor_member2 = dbHelper.getGroupMemberGidByUidAndTag(oldUid);
                    while (cursor_member2.moveToNext()) {
                        String gid = cursor_member2.getString(cursor_member2.getColumnIndex("gid"));
                        allgid.add(gid);
                        int joinNew = dbHelper.getJoinRequest(gid, newUid);
                        if (joinNew != 0) {
                            joinNewUid.add(gid);
                        }
                    }
                    cursor_member2.close();
                    // Row ids are gathered in a set, so one row found twice is deleted once. They
                    // are only deleted after the loop, so the per-gid lookups see unchanged rows.
                    Set<Integer> deleteRowId_set = new HashSet<>();
                    for (String gid : allgid) {
                        // newUid already has a membership here, so the merged email's row and then
                        // oldUid's row are each compared against its status. Same status, or
                        // newUid member against an invitee, deletes the other row. newUid invitee
                        // against a member drops newUid's side. A member with a pending join only
                        // clears one join request.
                        if (leftMap.containsKey(gid)) {
                            String status = leftMap.get(gid);
                            Cursor cursor_1 = dbHelper.getGroupMemberByGidandTag(gid, emailId, "emailTable");
                            if (cursor_1.getCount() <= 0) {
                                cursor_1.close();
                                // When the merged email has no row in this group, only the oldUid
                                // row for this gid is examined below.
                            } else {
                                cursor_1.moveToFirst();
                                String newStatus = cursor_1.getString(cursor_1.getColumnIndex("status"));
                                int rowId = cursor_1.getInt(cursor_1.getColumnIndex("_id"));
                                cursor_1.close();
                                // Example: status "EtherGrpMember", email row "EtherGrpInvitee",
                                // gid not in joinNewUid. The fourth condition below holds, and the
                                // email row's id is queued for deletion.
                                if (newStatus.equals("EtherGrpMember") && joinNewUid.contains(gid)) {
                                    dbHelper.deleteJoinRequestByUidOnlyOne(newUid, gid);
                                } else if ((newStatus.equals("EtherGrpInvitee") && joinNewUid.contains(gid)) ||
                                        (status.equals("EtherGrpMember") && newStatus.equals("EtherGrpMember")) ||
                                        (status.equals("EtherGrpInvitee") && newStatus.equals("EtherGrpInvitee")) ||
                                        (status.equals("EtherGrpMember") && newStatus.equals("EtherGrpInvitee"))) {
                                    deleteRowId_set.add(rowId);
                                } else if (status.equals("EtherGrpInvitee") && newStatus.equals("EtherGrpMember")) {
                                    // The email row outranks newUid's invitee row, so the row
                                    // recorded in rowMap for this gid is queued instead.
                                    deleteRowId_set.add(rowMap.get(gid));
                                }
                            }
                            // The same table is applied to oldUid's row for this gid.
                            Cursor cursor_2 = dbHelper.getGroupMemberGidByUidAndGid(gid, oldUid);
                            if (cursor_2.getCount() <= 0)
                                cursor_2.close();
                            else {
                                cursor_2.moveToFirst();
                                String newStatus = cursor_2.getString(cursor_2.getColumnIndex("status"));
                                int rowId = cursor_2.getInt(cursor_2.getColumnIndex("_id"));
                                cursor_2.close();
                                if (newStatus.equals("EtherGrpMember") && joinNewUid.contains(gid)) {
                                    dbHelper.deleteJoinRequestByUidOnlyOne(newUid, gid);
                                } else if ((newStatus.equals("EtherGrpInvitee") && joinNewUid.contains(gid)) ||
                                        (status.equals("EtherGrpMember") && newStatus.equals("EtherGrpMember")) ||
                                        (status.equals("EtherGrpInvitee") && newStatus.equals("EtherGrpInvitee")) ||
                                        (status.equals("EtherGrpMember") && newStatus.equals("EtherGrpInvitee"))) {
                                    deleteRowId_set.add(rowId);
                                } else if (status.equals("EtherGrpInvitee") && newStatus.equals("EtherGrpMember")) {

                                    // Unlike the email case, newUid's invitee rows for this gid
                                    // are deleted right away by gid, uid and status instead of by
                                    // the rowMap id.
                                    dbHelper.deleteGroupMemberUidANdStatus(gid, newUid, "EtherGrpInvitee");
                                }
                            }
                        } else {
                            // No newUid membership, so only pending join requests matter. A member
                            // row clears one join request, and an invitee row is queued for
                            // deletion. Any other row is kept and later renamed to newUid.
                            Cursor cursor_1 = dbHelper.getGroupMemberByGidandTag(gid, emailId, "emailTable");
                            if (cursor_1.getCount() > 0) {
                                cursor_1.moveToFirst();
                                String newStatus = cursor_1.getString(cursor_1.getColumnIndex("status"));
                                int rowId = cursor_1.getInt(cursor_1.getColumnIndex("_id"));
                                cursor_1.close();
                                if (newStatus.equals("EtherGrpMember") && joinNewUid.contains(gid)) {
                                    dbHelper.deleteJoinRequestByUidOnlyOne(newUid, gid);
                                } else if (newStatus.equals("EtherGrpInvitee") && joinNewUid.contains(gid)) {
                                    deleteRowId_set.add(rowId);
                                }
                            } else
                                cursor_1.close();
                            Cursor cursor_2 = dbHelper.getGroupMemberGidByUidAndGid(gid, oldUid);
                            if (cursor_2.getCount() <= 0)
                                cursor_2.close();
                            else {
                                cursor_2.moveToFirst();
                                String newStatus = cursor_2.getString(cursor_2.getColumnIndex("status"));
                                int rowId = cursor_2.getInt(cursor_2.getColumnIndex("_id"));
                                cursor_2.close();
                                if (newStatus.equals("EtherGrpMember") && joinNewUid.contains(gid)) {
                                    dbHelper.deleteJoinRequestByUidOnlyOne(newUid, gid);
                                } else if (newStatus.equals("EtherGrpInvitee") && joinNewUid.contains(gid)) {
                                    deleteRowId_set.add(rowId);
                                }
                            }
                        }
                    }


                    // Queued rows are removed before the renames below, so they are not moved to
                    // newUid.
                    for (Integer id : deleteRowId_set) {
                        dbHelper.deleteGroupMemberDataByRowId(id);
                    }
                    // Whatever oldUid rows remain in group members and private messages, both as
                    // receiver and as sender, now carry newUid.
                    dbHelper.updateGroupMemberForUid(oldUid, newUid);
                    dbHelper.updatePrivateMsgForUid(oldUid, newUid);
                    dbHelper.updatePrivateMsgForSenderUid(oldUid, newUid);
                } else {
                    // No email link exists, so every oldUid reference is renamed straight to
                    // newUid, with no conflict checks, and the private chat cache key is moved the
                    // same way as above.
                    cursor_client.close();
                    dbHelper.updateUIDForUserServerInfo(oldUid, newUid);
                    dbHelper.updateGroupMemberForUid(oldUid, newUid);
                    dbHelper.updatePrivateMsgForUid(oldUid, newUid);
                    dbHelper.updatePrivateMsgForSenderUid(oldUid, newUid);
                    dbHelper.updateWorkspaceForUid("EtherPrivate", oldUid, newUid);
                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + oldUid)) {
                        Integer integer = Constant.msgKeyMap.get("EtherPrivate" + oldUid);
                        Constant.msgKeyMap.remove("EtherPrivate" + oldUid);
                        Constant.msgKeyMap.put("EtherPrivate" + newUid, integer);
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(integer);
                        workspaceMsg.setTypeId(newUid);
                    }
                    // oldUid's cache entry moves to newUid. If newUid already has an entry, only
                    // the emailId is copied onto it and the old object is dropped.
                    if (ContactsLoaderDB.uidMap != null && ContactsLoaderDB.uidMap.containsKey(oldUid)) {
                        UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(oldUid);
                        ContactsLoaderDB.uidMap.remove(oldUid);
                        if (ContactsLoaderDB.uidMap != null && ContactsLoaderDB.uidMap.containsKey(newUid)) {
                            UidDataClass uidDataClass1 = ContactsLoaderDB.uidMap.get(newUid);
                            uidDataClass1.setEmailId(uidDataClass.getEmailId());

                        } else
                            ContactsLoaderDB.uidMap.put(newUid, uidDataClass);
                    }
                }


            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void uVoid) {
            // The main screen is relaunched only when the app is in the foreground. Otherwise the
            // dialog is dismissed and the popup finishes. The isShowing check covers a dialog that was never shown
            // because the app was backgrounded at start.
            if (Constant.ForeGround) {
                if (context != null) {
                    try {
                        if (pDialog != null && pDialog.isShowing())
                            pDialog.dismiss();

                        // The launcher intent with CLEAR_TASK and NEW_TASK starts
                        // MainScreenActivity as the root of a fresh task, and earlier screens in
                        // that task are cleared.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.setComponent(new ComponentName(context,
                                MainScreenActivity.class));
                        context.startActivity(intent);

                        // The popup is finished after the launch call, and any exception from
                        // these steps is silently ignored.
                        ShowPopupActivity.this.finish();
                    } catch (Exception e) {
                    }
                }
            } else {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
                ShowPopupActivity.this.finish();
            }
        }

    }

    /**
     * Builds the popup and starts the merge right away. The result is shown by onPostExecute, not
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_activity_popup);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
        // Drawable alpha runs from 0 to 255, so 40 leaves the background mostly transparent.
        rl.getBackground().setAlpha(40);
        Intent intent = getIntent();
        // Missing extras come back as null and are passed to the task unchanged.
        if (intent != null) {
            String oldId = intent.getStringExtra("oldUid");
            String newUid = intent.getStringExtra("newUid");
            userMerged(ShowPopupActivity.this, oldId, newUid);
        }

    }

    /**
     * The thread pool executor lets this task run alongside other AsyncTasks instead of waiting in
     * the default serial queue.
     */
    private void userMerged(Context context, String oldUid, String newUid) {
        new UserMerged(context, oldUid, newUid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
