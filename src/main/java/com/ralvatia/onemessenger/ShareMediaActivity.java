/*
 * Shows the shared media of one private or group chat in five swipeable tabs: images, videos,
 * files, links and events, all read from the local message database. onCreate reads the chat id
 * and type from the launching intent and the group flag from preferences. onResume fills the
 * image, video and file maps in Constant and then builds the pager. Each tab's fragment binds an
 * adapter to its map; the links and events fragments load their own maps when their views are
 * built. Tapping an item opens it, and a long press starts a multi-select mode that either
 * forwards the selected uuids through the clipboard or deletes them, after which
 * updateWorkSpaceMap rewrites the chat's last-message summary. The fragments are static nested
 * classes and reach chatId, type, mydb and the adapters through static fields, so onCreate and
 * onResume must run before any fragment view is built.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.EventAdapterSharedMedia;
import adapters.FileAdapterSharedMedia;
import adapters.ImageAdapterSharedMedia;
import adapters.LinksAdapterSharedMedia;
import adapters.VideoAdapterSharedMedia;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import contact.ContactLoader;
import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.UidDataClass;
import contact.UserDetails;

import datastore.SharedData;

import extra.Foreground;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import utils.ApplicationLoader;
import utils.Constant;

/**
 * The static fields below are shared with the five static nested fragment classes and the static
 * loaders. Values set by one instance of this activity are seen by every fragment until another
 * instance overwrites them.
 */
public class ShareMediaActivity extends AppCompatActivity {


    /**
     * Holds the object returned by getInstance. onDestroy resets it to null, so the next
     * getInstance call creates a new object.
     */
    private static ShareMediaActivity shareMediaActivity;
    private ViewPager viewPager;
    private ImageView defaultImageView;
    private RelativeLayout rl_Default;
    /**
     * Holds the action mode most recently started by any fragment's multi-select list.
     * removeSelection finishes it when the user changes tab.
     */
    private static ActionMode actionMode = null;
    /**
     * Each adapter is replaced when its fragment builds its view. They are static so that the
     * static fragment classes and removeSelection can reach the current one.
     */
    private static FileAdapterSharedMedia adapterFile;
    private static ImageAdapterSharedMedia adapterImage;
    private static VideoAdapterSharedMedia adapterVideo;
    private static EventAdapterSharedMedia adapterEvents;
    private static LinksAdapterSharedMedia adapterLinks;
    /**
     * Assigned in onCreate. loadEvents, loadLinks and updateWorkSpaceMap are static and read it,
     * so they need onCreate to have run first.
     */
    private static DBHelper mydb;
    /**
     * Holds the delete confirmation dialog that is currently open. Both of its buttons dismiss it
     * through this field, so it is assigned before show() is called.
     */
    private static Dialog showPopupDelete;
    /**
     * These are the chat id and chat type that the fragments and static loaders query with. They
     * start empty, and onCreate and onResume reset them from this instance's intent values.
     */
    private static String chatId = "", type = "";
    /**
     * Set in onResume. The forward action in every fragment writes the selected uuids through it.
     */
    private static ClipboardManager myClipboard;
    /**
     * Per-instance copies of the intent extras. onResume copies them back into the static fields,
     * so returning to this screen restores its own chat even if another instance changed the
     * statics.
     */
    private String chatIdTemp = "", typeTemp = "";
    /**
     * Index of the page the user last selected. onResume rebuilds the pager and then moves back to
     * this page.
     */
    private int position = 0;

    /**
     * Creates the shared instance lazily, using a null check, a lock on the class and a second
     * null check, so two racing callers cannot both construct one. Later calls return the same
     * object until onDestroy clears the field.
     */
    public static ShareMediaActivity getInstance() {
        if (shareMediaActivity == null) {
            synchronized (ShareMediaActivity.class) {
                if (shareMediaActivity == null) {
                    shareMediaActivity = new ShareMediaActivity();
                }
            }
        }
        return shareMediaActivity;
    }

    /**
     * Rebuilds the image, video and file maps for the current chat. The query is chosen by
     * Constant.groupChatBoolean, which onCreate sets from preferences. Each map is keyed by
     * uuid_local, so a repeated uuid replaces the earlier entry instead of adding a second one.
     */
    private void loadAllData() {
        // The group and private branches do the same work but read different column names. Group
        // rows use the grp-prefixed message columns and take the sender from grpmsguid.
        if (Constant.groupChatBoolean) {
            Constant.imageSharedMap.clear();
            Constant.videoSharedMap.clear();
            Constant.filesSharedMap.clear();
            // The chat id and the literal textMsg go to DBHelper unchanged; which rows they select
            // is decided inside DBHelper.
            Cursor rs = mydb.getAllFilesAccordingtoGID(chatId, "textMsg");
            while (rs.moveToNext()) {
                // The sender label starts as the localized "you" string. It stays that way unless
                // the row's sender uid is found in the contact uid map, so the user's own messages
                // and unknown senders both show it.
                String sender = getString(R.string.you);
                String cast = rs.getString(rs.getColumnIndex("grpmsgcast"));
                String uuid_local = rs.getString(rs.getColumnIndex("uuid_local"));
                long date_time = rs.getLong(rs.getColumnIndex("grpmsgdatetime"));
                String userUid = rs.getString(rs.getColumnIndex("grpmsguid"));
                int id = rs.getInt(rs.getColumnIndex("id"));
                String filePath = rs.getString(rs.getColumnIndex("file_path"));
                String filename = rs.getString(rs.getColumnIndex("file_name"));
                String fileSize = rs.getString(rs.getColumnIndex("file_size"));
                String fileType = rs.getString(rs.getColumnIndex("file_extension"));

                // The sender is resolved in steps: uid to UidDataClass, then a non-zero phone id
                // or email id to a Phone or Email record, then its user id to UserDetails. The
                // display name is used when it is not null; otherwise the first and last names are
                // trimmed and joined with one space, for example " Ann " and "Lee " become "Ann
                // Lee".
                if (ContactsLoaderDB.uidMap.containsKey(userUid)) {

                    UidDataClass objUidDataClass = ContactsLoaderDB.uidMap.get(userUid);

                    // The phone id is checked first, so a contact linked by both phone and email
                    // is named from the phone record. If both ids are zero, the label stays "you".
                    if (objUidDataClass.getPhoneId() != 0) {
                        // Phone and email maps are keyed by the id's decimal string, so phone id
                        // 42 is looked up as "42".
                        Phone user1 = ContactsLoaderDB.phoneMap.get(String.valueOf(objUidDataClass.getPhoneId()));
                        int userId = user1.getUserId();
                        UserDetails user = ContactsLoaderDB.userDetailsMap.get(userId);

                        if (user.getDisplayName() == null)
                            sender = user1.getFirstName().trim() + " " + user1.getLastName().trim();
                        else
                            sender = user.getDisplayName();
                    } else if (objUidDataClass.getEmailId() != 0) {
                        // Email branch: the same display-name-or-full-name rule, reached only when
                        // the phone id is zero.
                        Email user1 = ContactsLoaderDB.emailMap.get(String.valueOf(objUidDataClass.getEmailId()));
                        int userId = user1.getUserId();
                        UserDetails user = ContactsLoaderDB.userDetailsMap.get(userId);
                        if (user.getDisplayName() == null)
                            sender = user1.getFirstName().trim() + " " + user1.getLastName().trim();
                        else
                            sender = user.getDisplayName();

                    }

                }
                // Rows with a null or empty file path are skipped, so a media message without a
                // stored path never appears in these tabs.
                if (filePath != null && !filePath.isEmpty()) {
                    // The twelve-argument constructor stores the file fields and the resolved
                    // sender; the last two text fields are passed as empty strings.
                    SharedData message = new SharedData(uuid_local, filename, fileSize, filePath, date_time, userUid, fileType, id, sender, cast, "", "");
                    // Only image, video and file casts are kept, each in its own map; rows with
                    // any other cast are read and dropped. Switching on a null cast string would
                    // throw a NullPointerException, as Java does for a null switch selector.
                    switch (cast) {
                        case "imageMsg":
                            Constant.imageSharedMap.put(uuid_local, message);
                            break;

                        case "videoMsg":
                            Constant.videoSharedMap.put(uuid_local, message);
                            break;

                        case "fileMsg":
                            Constant.filesSharedMap.put(uuid_local, message);
                            break;

                    }
                }
            }
            // Closed after the loop has consumed every row.
            rs.close();
        } else {
            // The private branch clears the same three maps first, so leftovers from a previously
            // viewed group chat never mix in.
            Constant.imageSharedMap.clear();
            Constant.videoSharedMap.clear();
            Constant.filesSharedMap.clear();

            // Private rows use the unprefixed msg columns, and the sender comes from msgsender
            // instead of grpmsguid.
            Cursor rs1 = mydb.getAllDataFromPrivateChatUid(chatId, "textMsg");
            while (rs1.moveToNext()) {

                // The label is reset to "you" for every row, so a name resolved for one row never
                // carries over to the next.
                String sender = getString(R.string.you);
                String cast = rs1.getString(rs1.getColumnIndex("msgcast"));
                String uuid_local = rs1.getString(rs1.getColumnIndex("uuid_local"));
                long date_time = rs1.getLong(rs1.getColumnIndex("msgdatetime"));
                String userUid = rs1.getString(rs1.getColumnIndex("msgsender"));
                int id = rs1.getInt(rs1.getColumnIndex("id"));
                String filePath = rs1.getString(rs1.getColumnIndex("file_path"));
                String filename = rs1.getString(rs1.getColumnIndex("file_name"));
                String fileSize = rs1.getString(rs1.getColumnIndex("file_size"));
                String fileType = rs1.getString(rs1.getColumnIndex("file_extension"));

                // Same uid-to-contact resolution as the group branch: a non-zero phone id is
                // checked first, then the email id.
                if (ContactsLoaderDB.uidMap.containsKey(userUid)) {

                    UidDataClass objUidDataClass = ContactsLoaderDB.uidMap.get(userUid);

                    if (objUidDataClass.getPhoneId() != 0) {
                        Phone user1 = ContactsLoaderDB.phoneMap.get(String.valueOf(objUidDataClass.getPhoneId()));
                        int userId = user1.getUserId();
                        UserDetails user = ContactsLoaderDB.userDetailsMap.get(userId);

                        if (user.getDisplayName() == null)
                            sender = user1.getFirstName().trim() + " " + user1.getLastName().trim();
                        else
                            sender = user.getDisplayName();
                    } else if (objUidDataClass.getEmailId() != 0) {
                        Email user1 = ContactsLoaderDB.emailMap.get(String.valueOf(objUidDataClass.getEmailId()));
                        int userId = user1.getUserId();
                        UserDetails user = ContactsLoaderDB.userDetailsMap.get(userId);
                        if (user.getDisplayName() == null)
                            sender = user1.getFirstName().trim() + " " + user1.getLastName().trim();
                        else
                            sender = user.getDisplayName();

                    }

                }

                // As in the group branch, only rows with a stored file path are placed into a map.
                if (filePath != null && !filePath.isEmpty()) {
                    SharedData message = new SharedData(uuid_local, filename, fileSize, filePath, date_time, userUid, fileType, id, sender, cast, "", "");
                    // The cast picks the target map; casts other than image, video and file are
                    // ignored.
                    switch (cast) {
                        case "imageMsg":
                            Constant.imageSharedMap.put(uuid_local, message);
                            break;

                        case "videoMsg":
                            Constant.videoSharedMap.put(uuid_local, message);
                            break;

                        case "fileMsg":
                            Constant.filesSharedMap.put(uuid_local, message);
                            break;

                    }
                }

            }
            // The private cursor is closed once the loop ends.
            rs1.close();
        }
    }

    /**
     * Rebuilds Constant.eventSharedMap from the chat's event messages. EventFragment calls it each
     * time its view is built. It is static, so it takes its context from ApplicationLoader and the
     * chat from the static chatId. The group branch reads acknowledgement and member counts; the
     * private branch passes 0 for both.
     */
    private static void loadEvents() {
        if (Constant.groupChatBoolean) {
            Constant.eventSharedMap.clear();

            // The cast filter is passed as a quoted, comma-separated list. loadLinks passes two
            // casts the same way to this query.
            Cursor rs = mydb.getLinksDataGroup(chatId, "'eventMsg'");
            while (rs.moveToNext()) {

                // A static method has no activity of its own, so the localized "you" label comes
                // from the application context.
                String senderName = ApplicationLoader.getContext().getString(R.string.you);

                long msgId = rs.getLong(rs.getColumnIndex("grpmsgid"));
                String msgCast = rs.getString(rs.getColumnIndex("grpmsgcast"));
                String uuid = rs.getString(rs.getColumnIndex("uuid_local"));
                String msgtype = rs.getString(rs.getColumnIndex("grpmsgtype"));
                String msglat = rs.getString(rs.getColumnIndex("grpmsglat"));
                String msglong = rs.getString(rs.getColumnIndex("grpmsglong"));
                int ack = rs.getInt(rs.getColumnIndex("grpmsg_ack"));
                int ackCount = rs.getInt(rs.getColumnIndex("grpmsg_ack_count"));
                int memberCount = rs.getInt(rs.getColumnIndex("member_count"));

                String msgText = rs.getString(rs.getColumnIndex("grpmsgtext"));
                String eventLocation = rs.getString(rs.getColumnIndex("event_address"));

                String eventTime = rs.getString(rs.getColumnIndex("event_time"));
                String eventDate = rs.getString(rs.getColumnIndex("event_date"));
                String eventDesc = rs.getString(rs.getColumnIndex("event_desc"));

                long date_time = rs.getLong(rs.getColumnIndex("grpmsgdatetime"));

                String msgSender = rs.getString(rs.getColumnIndex("grpmsguid"));

                // Same sender resolution as loadAllData: uid entry, then a phone or email record,
                // then UserDetails, falling back to the trimmed first and last name.
                if (ContactsLoaderDB.uidMap.containsKey(msgSender)) {

                    UidDataClass objUidDataClass = ContactsLoaderDB.uidMap.get(msgSender);

                    if (objUidDataClass.getPhoneId() != 0) {
                        Phone user1 = ContactsLoaderDB.phoneMap.get(String.valueOf(objUidDataClass.getPhoneId()));
                        int userId = user1.getUserId();
                        UserDetails user = ContactsLoaderDB.userDetailsMap.get(userId);

                        if (user.getDisplayName() == null)
                            senderName = user1.getFirstName().trim() + " " + user1.getLastName().trim();
                        else
                            senderName = user.getDisplayName();
                    } else if (objUidDataClass.getEmailId() != 0) {
                        Email user1 = ContactsLoaderDB.emailMap.get(String.valueOf(objUidDataClass.getEmailId()));
                        int userId = user1.getUserId();
                        UserDetails user = ContactsLoaderDB.userDetailsMap.get(userId);
                        if (user.getDisplayName() == null)
                            senderName = user1.getFirstName().trim() + " " + user1.getLastName().trim();
                        else
                            senderName = user.getDisplayName();

                    }

                }
                // The long constructor leaves the file fields empty and the row id 0, and adds the
                // event fields, coordinates, acknowledgement state, counts and server message id.
                SharedData message = new SharedData(uuid, "", "", "",
                        date_time, msgSender, "", 0, senderName, msgCast, "", msgText, eventLocation,
                        eventTime, eventDate, eventDesc, msglat, msglong, msgtype, ack, ackCount, memberCount, msgId);

                // Rows are stored only when their cast is eventMsg, keyed by uuid, so a repeated
                // uuid keeps only the last row read.
                switch (msgCast) {
                    case "eventMsg":
                        Constant.eventSharedMap.put(uuid, message);
                        break;

                }
            }
            rs.close();
        } else {
            Constant.eventSharedMap.clear();
            // The private query takes the same quoted cast list as the group one.
            Cursor rs = mydb.getLinksDataPrivate(chatId, "'eventMsg'");
            while (rs.moveToNext()) {

                String senderName = ApplicationLoader.getContext().getString(R.string.you);

                long msgId = rs.getLong(rs.getColumnIndex("msgid"));
                String msgCast = rs.getString(rs.getColumnIndex("msgcast"));
                String uuid = rs.getString(rs.getColumnIndex("uuid_local"));
                String msgText = rs.getString(rs.getColumnIndex("msgtext"));

                long date_time = rs.getLong(rs.getColumnIndex("msgdatetime"));

                String msgSender = rs.getString(rs.getColumnIndex("msgsender"));

                String eventLocation = rs.getString(rs.getColumnIndex("event_address"));

                String eventTime = rs.getString(rs.getColumnIndex("event_time"));
                String eventDate = rs.getString(rs.getColumnIndex("event_date"));
                String eventDesc = rs.getString(rs.getColumnIndex("event_desc"));
                String msgtype = rs.getString(rs.getColumnIndex("msgtype"));
                String msglat = rs.getString(rs.getColumnIndex("msglat"));
                String msglong = rs.getString(rs.getColumnIndex("msglong"));
                // Private rows carry only the msgack flag; there is no acknowledgement count or
                // member count to read.
                int ack = rs.getInt(rs.getColumnIndex("msgack"));

                if (ContactsLoaderDB.uidMap.containsKey(msgSender)) {

                    UidDataClass objUidDataClass = ContactsLoaderDB.uidMap.get(msgSender);

                    if (objUidDataClass.getPhoneId() != 0) {
                        Phone user1 = ContactsLoaderDB.phoneMap.get(String.valueOf(objUidDataClass.getPhoneId()));
                        int userId = user1.getUserId();
                        UserDetails user = ContactsLoaderDB.userDetailsMap.get(userId);

                        if (user.getDisplayName() == null)
                            senderName = user1.getFirstName().trim() + " " + user1.getLastName().trim();
                        else
                            senderName = user.getDisplayName();
                    } else if (objUidDataClass.getEmailId() != 0) {
                        Email user1 = ContactsLoaderDB.emailMap.get(String.valueOf(objUidDataClass.getEmailId()));
                        int userId = user1.getUserId();
                        UserDetails user = ContactsLoaderDB.userDetailsMap.get(userId);
                        if (user.getDisplayName() == null)
                            senderName = user1.getFirstName().trim() + " " + user1.getLastName().trim();
                        else
                            senderName = user.getDisplayName();

                    }

                }

                // The acknowledgement count and member count are passed as 0 because private rows
                // have no such columns.
                SharedData message = new SharedData(uuid, "", "", "",
                        date_time, msgSender, "", 0, senderName, msgCast, "", msgText, eventLocation,
                        eventTime, eventDate, eventDesc, msglat, msglong, msgtype, ack, 0, 0, msgId);
                switch (msgCast) {
                    case "eventMsg":
                        Constant.eventSharedMap.put(uuid, message);
                        break;

                }
            }
            rs.close();
        }
    }

    /**
     * Rebuilds Constant.linksSharedMap from messages cast as linkMsg or handleLinkMsg;
     * LinksFragment calls it when it builds its view. Both casts land in the same map, and both
     * open the chat screen when tapped.
     */
    private static void loadLinks() {
        if (Constant.groupChatBoolean) {
            Constant.linksSharedMap.clear();

            // Both link casts are requested in one query as a quoted list.
            Cursor rs = mydb.getLinksDataGroup(chatId, "'linkMsg','handleLinkMsg'");
            while (rs.moveToNext()) {

                // The default label is the localized "you" string from the application context,
                // because this method is static.
                String senderName = ApplicationLoader.getContext().getString(R.string.you);

                String msgCast = rs.getString(rs.getColumnIndex("grpmsgcast"));
                String uuid = rs.getString(rs.getColumnIndex("uuid_local"));
                String msgText = rs.getString(rs.getColumnIndex("grpmsgtext"));
                long date_time = rs.getLong(rs.getColumnIndex("grpmsgdatetime"));
                String msgSender = rs.getString(rs.getColumnIndex("grpmsguid"));

                // Resolves the sender uid to a contact name in the same way as the other loaders.
                if (ContactsLoaderDB.uidMap.containsKey(msgSender)) {

                    UidDataClass objUidDataClass = ContactsLoaderDB.uidMap.get(msgSender);

                    if (objUidDataClass.getPhoneId() != 0) {
                        Phone user1 = ContactsLoaderDB.phoneMap.get(String.valueOf(objUidDataClass.getPhoneId()));
                        int userId = user1.getUserId();
                        UserDetails user = ContactsLoaderDB.userDetailsMap.get(userId);

                        if (user.getDisplayName() == null)
                            senderName = user1.getFirstName().trim() + " " + user1.getLastName().trim();
                        else
                            senderName = user.getDisplayName();
                    } else if (objUidDataClass.getEmailId() != 0) {
                        Email user1 = ContactsLoaderDB.emailMap.get(String.valueOf(objUidDataClass.getEmailId()));
                        int userId = user1.getUserId();
                        UserDetails user = ContactsLoaderDB.userDetailsMap.get(userId);
                        if (user.getDisplayName() == null)
                            senderName = user1.getFirstName().trim() + " " + user1.getLastName().trim();
                        else
                            senderName = user.getDisplayName();

                    }

                }
                // Links need only the uuid, time, sender, cast and text; the file fields are empty
                // strings and the row id is 0.
                SharedData message = new SharedData(uuid, "", "", "", date_time, msgSender, "", 0, senderName, msgCast, "", msgText);

                // linkMsg and handleLinkMsg share one case, so both casts are stored.
                switch (msgCast) {
                    case "linkMsg":
                    case "handleLinkMsg":
                        Constant.linksSharedMap.put(uuid, message);
                        break;

                }
            }
            rs.close();
        } else {
            // The map is cleared before the private query, so links from a previously viewed chat
            // are never kept.
            Constant.linksSharedMap.clear();

            // Same quoted two-cast filter as the group branch, against the private message table.
            Cursor rs = mydb.getLinksDataPrivate(chatId, "'linkMsg','handleLinkMsg'");
            while (rs.moveToNext()) {

                String senderName = ApplicationLoader.getContext().getString(R.string.you);

                String msgCast = rs.getString(rs.getColumnIndex("msgcast"));
                String uuid = rs.getString(rs.getColumnIndex("uuid_local"));
                String msgText = rs.getString(rs.getColumnIndex("msgtext"));
                long date_time = rs.getLong(rs.getColumnIndex("msgdatetime"));
                String msgSender = rs.getString(rs.getColumnIndex("msgsender"));

                // The private sender uid from msgsender goes through the same contact lookup.
                if (ContactsLoaderDB.uidMap.containsKey(msgSender)) {

                    UidDataClass objUidDataClass = ContactsLoaderDB.uidMap.get(msgSender);

                    if (objUidDataClass.getPhoneId() != 0) {
                        Phone user1 = ContactsLoaderDB.phoneMap.get(String.valueOf(objUidDataClass.getPhoneId()));
                        int userId = user1.getUserId();
                        UserDetails user = ContactsLoaderDB.userDetailsMap.get(userId);

                        if (user.getDisplayName() == null)
                            senderName = user1.getFirstName().trim() + " " + user1.getLastName().trim();
                        else
                            senderName = user.getDisplayName();
                    } else if (objUidDataClass.getEmailId() != 0) {
                        Email user1 = ContactsLoaderDB.emailMap.get(String.valueOf(objUidDataClass.getEmailId()));
                        int userId = user1.getUserId();
                        UserDetails user = ContactsLoaderDB.userDetailsMap.get(userId);
                        if (user.getDisplayName() == null)
                            senderName = user1.getFirstName().trim() + " " + user1.getLastName().trim();
                        else
                            senderName = user.getDisplayName();

                    }

                }
                // Built with the same twelve arguments as the group link entry.
                SharedData message = new SharedData(uuid, "", "", "", date_time, msgSender, "", 0, senderName, msgCast, "", msgText);

                // Any other cast returned by the query is dropped here.
                switch (msgCast) {
                    case "linkMsg":
                    case "handleLinkMsg":
                        Constant.linksSharedMap.put(uuid, message);
                        break;

                }
            }
            rs.close();
        }
    }

    /**
     * Opens a file in another app with ACTION_VIEW, picking the MIME type by searching the whole
     * path string for an extension. The first branch whose test matches wins, and contains()
     * matches anywhere in the path. For example, "a.docx" already matches ".doc", and
     * "notes.pdf.txt" is typed application/pdf because the pdf test comes before the txt test.
     */
    public static void openFile(Context context, File file) {

        // A file-scheme URI is built straight from the path, so the receiving app is handed the
        // raw file location.
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Pick the MIME type from the extension found in the path,
        // so Android knows which application can open the file
        if (file.toString().contains(".doc") || file.toString().contains(".docx")) {
            // Word document
            intent.setDataAndType(uri, "application/msword");
        } else if (file.toString().contains(".pdf")) {
            // PDF file
            intent.setDataAndType(uri, "application/pdf");
        } else if (file.toString().contains(".ppt") || file.toString().contains(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if (file.toString().contains(".xls") || file.toString().contains(".xlsx")) {
            // Excel file
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (file.toString().contains(".zip") || file.toString().contains(".rar")) {
            // ZIP or RAR archive
            intent.setDataAndType(uri, "application/zip");
        } else if (file.toString().contains(".rtf")) {
            // RTF file
            intent.setDataAndType(uri, "application/rtf");
        } else if (file.toString().contains(".wav") || file.toString().contains(".mp3")) {
            // WAV audio file
            intent.setDataAndType(uri, "audio/x-wav");
        } else if (file.toString().contains(".gif")) {
            // GIF file
            intent.setDataAndType(uri, "image/gif");
        } else if (file.toString().contains(".jpg") || file.toString().contains(".jpeg") || file.toString().contains(".png")) {
            // JPG file
            intent.setDataAndType(uri, "image/jpeg");
        } else if (file.toString().contains(".txt")) {
            // Text file
            intent.setDataAndType(uri, "text/plain");
        } else if (file.toString().contains(".3gp") || file.toString().contains(".mpg") ||
                file.toString().contains(".mpeg") || file.toString().contains(".mpe") || file.toString().contains(".mp4") || file.toString().contains(".avi")) {
            // Video files
            intent.setDataAndType(uri, "video/*");
        } else {
            // A path with none of the listed extensions is sent with a wildcard type, and the
            // system offers whatever apps accept any content.
            intent.setDataAndType(uri, "*/*");
        }

        // FLAG_ACTIVITY_NEW_TASK lets this static helper start an activity from any Context, not
        // only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException when no app handles the type. FileFragment wraps this
        // call in a try block and shows a toast when it fails.
        context.startActivity(intent);
    }

    /**
     * Finishes the screen directly instead of calling the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Sets up the toolbar and the database, stores the intent's chat id and type, reloads the
     * contact and workspace maps when they are empty, and reads the group flag. The tabs
     * themselves are built later, in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it changes is in place before the layout and the
        // toolbar title string are read.
        Foreground.setLocale();

        setContentView(R.layout.activity_shared_media);

        defaultImageView = (ImageView) findViewById(R.id.defaultImage);
        rl_Default = (RelativeLayout) findViewById(R.id.rl_Default);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle(getString(R.string.sharedMedia));
        setSupportActionBar(toolbar);

        // The app's private preferences file supplies the isGroup flag read at the end of this
        // method.
        final SharedPreferences pref = ApplicationLoader.applicationContext
                .getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

        // On Lollipop and later, these flags lay the window out as if there were no status bar, so
        // the content can extend beneath it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        toolbar.setLogo(R.drawable.topbar_icon);
        toolbar.setNavigationIcon(R.drawable.back_btn);

        // Stored in the static field used by every loader and by the delete path.
        mydb = DBHelper.getInstance(ShareMediaActivity.this);

        Intent intent = getIntent();
        // getStringExtra returns null when an extra is missing. The link and event click handlers
        // check chatId and type for null and empty before they navigate.
        chatIdTemp = intent.getStringExtra("chatId");
        typeTemp = intent.getStringExtra("type");

        chatId = chatIdTemp;
        type = typeTemp;

        // If either contact map is empty, the name lookups in the loaders would find nothing. In
        // that case contacts, the group message map and the workspace map are reloaded first, so
        // sender labels resolve to names instead of "you".
        if (ContactsLoaderDB.userDetailsMap.isEmpty() || ContactsLoaderDB.phoneMap.isEmpty()) {
            ContactLoader.loadFrmDB(ShareMediaActivity.this);
            GroupMessageLoader.loadGroupMessageMap(ShareMediaActivity.this);
            MainScreenActivity.reloadWorkSpaceMap(ShareMediaActivity.this);

            // The same flag and timestamp pair is set by LinksFragment before it opens the chat
            // screen.
            Constant.setFlagChangeChat(true);
            Constant.timeStamp = 1L;
        }

        // Read last, and every loader and updateWorkSpaceMap branches on it. If the key is absent,
        // the chat is treated as private.
        Constant.groupChatBoolean = pref.getBoolean("isGroup", false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared instance so a later getInstance call does not return this destroyed
        // activity.
        shareMediaActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's navigation icon arrives as android.R.id.home and closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Ends any active selection. Finishing the action mode triggers the owning fragment's
     * onDestroyActionMode, which also clears that adapter. The method then clears the first
     * non-null adapter, checked in the order image, video, file, links, events, and returns
     * without checking the rest.
     */
    private void removeSelection() {
        if (actionMode != null) {
            actionMode.finish();
        }
        if (adapterImage != null) {
            adapterImage.removeSelection();
            return;
        }
        if (adapterVideo != null) {
            adapterVideo.removeSelection();
            return;
        }
        if (adapterFile != null) {
            adapterFile.removeSelection();
            return;
        }
        if (adapterLinks != null) {
            adapterLinks.removeSelection();
            return;
        }
        if (adapterEvents != null) {
            adapterEvents.removeSelection();
            return;
        }
    }

    /**
     * Shows or hides the empty-tab placeholder for page index 0 to 4, in the same order as
     * setupViewPager. For example, index 3 with an empty links map makes the placeholder visible
     * with the link drawable. A non-empty map hides it, and any other index leaves it unchanged.
     */
    private void selectPosition(int position) {
        switch (position) {
            case 0:
                if (Constant.imageSharedMap.size() == 0) {
                    rl_Default.setVisibility(View.VISIBLE);
                    defaultImageView.setBackgroundResource(R.drawable.share_default);
                } else rl_Default.setVisibility(View.GONE);
                return;
            case 1:
                if (Constant.videoSharedMap.size() == 0) {
                    rl_Default.setVisibility(View.VISIBLE);
                    defaultImageView.setBackgroundResource(R.drawable.share_video);
                } else rl_Default.setVisibility(View.GONE);
                return;
            case 2:
                if (Constant.filesSharedMap.size() == 0) {
                    rl_Default.setVisibility(View.VISIBLE);
                    defaultImageView.setBackgroundResource(R.drawable.attachment_file);
                } else rl_Default.setVisibility(View.GONE);
                return;
            case 3:
                if (Constant.linksSharedMap.size() == 0) {
                    rl_Default.setVisibility(View.VISIBLE);
                    defaultImageView.setBackgroundResource(R.drawable.link_file);
                } else rl_Default.setVisibility(View.GONE);
                return;
            case 4:
                if (Constant.eventSharedMap.size() == 0) {
                    rl_Default.setVisibility(View.VISIBLE);
                    defaultImageView.setBackgroundResource(R.drawable.shared_event);
                } else rl_Default.setVisibility(View.GONE);
                return;
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen. It reloads data and builds a new pager adapter, so
        // all fragments rebuild their views from the refreshed maps.
        super.onResume();

        // Restores this instance's chat into the static fields, which another instance may have
        // overwritten while this one was paused.
        chatId = chatIdTemp;
        type = typeTemp;

        // Only the image, video and file maps are filled here; links and events are loaded by
        // their fragments when their views are built.
        loadAllData();
        // The first page is images, so the placeholder is shown from the image map before the
        // pager is attached.
        if (Constant.imageSharedMap.size() == 0) {
            rl_Default.setVisibility(View.VISIBLE);
            defaultImageView.setBackgroundResource(R.drawable.share_default);
        }
        myClipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        // The pager is built before setCurrentItem, because a page index is only valid once an
        // adapter exists.
        setupViewPager(viewPager);
        viewPager.setCurrentItem(position);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
        if (tabLayout != null) {
            // Creates one tab per pager page, using the page titles from ViewPagerAdapter.
            tabLayout.setupWithViewPager(viewPager);


        }

        // Selecting or reselecting a tab moves the pager, updates the placeholder for that index
        // and ends any selection still open on the page being left.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                selectPosition(tab.getPosition());
                removeSelection();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                selectPosition(tab.getPosition());
                removeSelection();
            }
        });

        // Swiping to a page ends any selection, updates the placeholder and remembers the page so
        // the next onResume restores it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                removeSelection();
                selectPosition(position);
                // The parameter shadows the field, so the activity's field is named explicitly.
                ShareMediaActivity.this.position = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

    }

    /**
     * The order of addFrag calls fixes the page indices used by selectPosition: 0 images, 1
     * videos, 2 files, 3 links, 4 events. An offscreen limit of 5 with five pages keeps every
     * fragment alive. As a result, all five views are built, and links and events are loaded,
     * without the user visiting those tabs.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new ImageFragment(), getString(R.string.images));
        adapter.addFrag(new VideoFragment(), getString(R.string.videos));
        adapter.addFrag(new FileFragment(), getString(R.string.files));
        adapter.addFrag(new LinksFragment(), getString(R.string.links));
        adapter.addFrag(new EventFragment(), getString(R.string.events));
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(5);
    }

    /**
     * Deletes one message row by uuid and then rewrites the chat's summary in the workspace table,
     * and in the in-memory workspace entry when one exists. The summary comes from the first row
     * of getGroupMsgAll or getPrivateMsgAll with argument 1. The delete handlers call it once per
     * removed item, so deleting three items runs three deletes and three summary rewrites.
     */
    private static void updateWorkSpaceMap(String uuid, String chatWorkSpace, Context context) {
        // The sender name, read flag and message count stay empty or zero on every path; only the
        // row-derived fields change.
        String msgType, msgCount, msgUuid = "", msgText, msgSenderName = "";
        int msgStatus = 0, msgRead = 0, ack = 0, deliver = 0;
        long dateTime;

        if (Constant.groupChatBoolean) {
            // The group table is used when the group flag is set; the private branch below calls
            // deleteRowByMsgIdPrivate instead.
            mydb.deleteRowByMsgId(uuid, chatWorkSpace);
            Cursor rs1 = mydb.getGroupMsgAll(chatWorkSpace, 1);
            // When no message is left in the chat, the else branch writes the start-conversation
            // summary instead.
            if (rs1.getCount() > 0) {
                rs1.moveToFirst();
                msgText = rs1.getString(rs1.getColumnIndex("grpmsgtext"));
                msgUuid = rs1.getString(rs1.getColumnIndex("uuid_local"));
                ack = rs1.getInt(rs1.getColumnIndex("grpmsg_ack"));
                deliver = rs1.getInt(rs1.getColumnIndex("delivered"));
                dateTime = rs1.getLong(rs1.getColumnIndex("grpmsgdatetime"));

                String msgCast = rs1.getString(rs1.getColumnIndex("grpmsgcast"));
                msgType = rs1.getString(rs1.getColumnIndex("grpmsgtype"));
                // The count is always the string "0", so Integer.parseInt below always yields 0.
                msgCount = "0";

                // The text-like casts keep the stored text with status 7. Every other listed cast
                // replaces the text with a localized summary string and status 28. An unlisted
                // cast keeps its raw text with status 28.
                switch (msgCast) {
                    case "textMsg":
                    case "editMsg":
                    case "emojiMsg":
                    case "linkMsg":
                    case "handleLinkMsg":
                        msgStatus = 7;
                        break;
                    case "locationMsg":
                        msgText = context.getString(R.string.sentLocation);
                        msgStatus = 28;
                        break;
                    case "imageMsg":
                        msgText = context.getString(R.string.sentPhoto);
                        msgStatus = 28;
                        break;
                    case "videoMsg":
                        msgText = context.getString(R.string.sentVideo);
                        msgStatus = 28;
                        break;
                    case "fileMsg":
                        msgText = context.getString(R.string.sentFile);
                        msgStatus = 28;
                        break;
                    case "eventMsg":
                        msgText = context.getString(R.string.sentEvent);
                        msgStatus = 28;
                        break;
                    case "stickerMsg":
                        msgText = context.getString(R.string.sentSticker);
                        msgStatus = 28;
                        break;
                    case "audioMsg":
                        msgText = context.getString(R.string.sentAudio);
                        msgStatus = 28;
                        break;
                    case "contactMsg":
                        msgText = context.getString(R.string.sentContact);
                        msgStatus = 28;
                        break;
                    case "missedMsg":
                        msgText = context.getString(R.string.missed);
                        msgStatus = 28;
                        break;
                    case "productBuy":
                        msgText = context.getString(R.string.newProduct);
                        msgStatus = 28;
                        break;
                    case "OrderPlaced":
                        msgText = context.getString(R.string.productInterest);
                        msgStatus = 28;
                        break;
                    case "addressMsg":
                        msgText = context.getString(R.string.address);
                        msgStatus = 28;
                        break;
                    default:
                        msgStatus = 28;
                        break;
                }


                // The database summary is written first. The in-memory entry below is then updated
                // with the same values.
                mydb.updateWorkspaceMsgTable(chatWorkSpace, "EtherGrp", msgText, String.valueOf(ack), dateTime, msgStatus, msgRead, msgType, Integer.parseInt(msgCount), deliver, msgSenderName, msgUuid);
                // The key is the group prefix followed by the chat id. Its value is a position
                // into Constant.workspaceMsgMap, and nothing in memory changes when the key is
                // absent.
                if (Constant.msgKeyMap.containsKey("EtherGrp" + chatWorkSpace)) {
                    Integer pos = Constant.msgKeyMap.get("EtherGrp".trim() + chatWorkSpace.trim());

                    // Updates the shared workspace entry in place, so anything holding that object
                    // sees the new summary without reloading.
                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(pos);
                    workspaceMsg.setMessage(msgText);
                    workspaceMsg.setDateTime(dateTime);
                    workspaceMsg.setMessageType(msgStatus);
                    workspaceMsg.setMessageRead(msgRead);
                    workspaceMsg.setAck(String.valueOf(ack));
                    workspaceMsg.setMsgCast(msgType);
                    workspaceMsg.setMsgCount(Integer.parseInt(msgCount));
                    workspaceMsg.setMsgStatus(deliver);
                    workspaceMsg.setSenderName(msgSenderName);
                    workspaceMsg.setMsgUUID(msgUuid);
                }
                rs1.close();
            } else {
                // The empty cursor is closed before the fallback summary is built.
                rs1.close();
                // Joda's DateTime with no arguments is the current instant, so the empty chat's
                // summary is stamped with the time of deletion.
                long dateTimeToBePrinted = new DateTime().getMillis();

                msgText = context.getString(R.string.startGroupConv);
                // Writes the start-conversation text with empty acknowledgement, cast and sender,
                // and zero status, count and delivery.
                mydb.updateWorkspaceMsgTable(chatWorkSpace, "EtherGrp", msgText, "", dateTimeToBePrinted, 0, 0, "", 0, 0, "", "");
                if (Constant.msgKeyMap.containsKey("EtherGrp" + chatWorkSpace)) {
                    Integer pos = Constant.msgKeyMap.get("EtherGrp".trim() + chatWorkSpace.trim());

                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(pos);
                    workspaceMsg.setMessage(context.getString(R.string.startGroupConv));
                    workspaceMsg.setDateTime(dateTimeToBePrinted);
                    workspaceMsg.setMessageType(0);
                    workspaceMsg.setMessageRead(0);
                    workspaceMsg.setAck("");
                    workspaceMsg.setMsgCast("");
                    workspaceMsg.setMsgCount(0);
                    workspaceMsg.setMsgStatus(0);
                    workspaceMsg.setSenderName("");
                    workspaceMsg.setMsgUUID("");
                }

            }

        } else {
            // Private chats delete from the private table and read the remaining messages through
            // getPrivateMsgAll.
            mydb.deleteRowByMsgIdPrivate(uuid, chatWorkSpace);
            Cursor rs1 = mydb.getPrivateMsgAll(chatWorkSpace, 1);
            if (rs1.getCount() > 0) {
                rs1.moveToFirst();
                msgText = rs1.getString(rs1.getColumnIndex("msgtext"));
                msgUuid = rs1.getString(rs1.getColumnIndex("uuid_local"));
                ack = rs1.getInt(rs1.getColumnIndex("msgack"));
                deliver = rs1.getInt(rs1.getColumnIndex("delivered"));
                dateTime = rs1.getLong(rs1.getColumnIndex("msgdatetime"));

                String msgCast = rs1.getString(rs1.getColumnIndex("msgcast"));
                msgType = rs1.getString(rs1.getColumnIndex("msgtype"));
                // As in the group branch, the count written is always zero.
                msgCount = "0";

                // Same cast-to-summary rule as the group branch: text-like casts get status 7 and
                // keep their text, all others get 28.
                switch (msgCast) {
                    case "textMsg":
                    case "editMsg":
                    case "emojiMsg":
                    case "linkMsg":
                    case "handleLinkMsg":

                        msgStatus = 7;
                        break;
                    case "locationMsg":
                        msgText = context.getString(R.string.sentLocation);
                        msgStatus = 28;
                        break;
                    case "imageMsg":
                        msgText = context.getString(R.string.sentPhoto);
                        msgStatus = 28;
                        break;
                    case "videoMsg":
                        msgText = context.getString(R.string.sentVideo);
                        msgStatus = 28;
                        break;
                    case "fileMsg":
                        msgText = context.getString(R.string.sentFile);
                        msgStatus = 28;
                        break;
                    case "eventMsg":
                        msgText = context.getString(R.string.sentEvent);
                        msgStatus = 28;
                        break;
                    case "stickerMsg":
                        msgText = context.getString(R.string.sentSticker);
                        msgStatus = 28;
                        break;
                    case "audioMsg":
                        msgText = context.getString(R.string.sentAudio);
                        msgStatus = 28;
                        break;
                    case "contactMsg":
                        msgText = context.getString(R.string.sentContact);
                        msgStatus = 28;
                        break;
                    case "missedMsg":
                        msgText = context.getString(R.string.missed);
                        msgStatus = 28;
                        break;
                    case "productBuy":

                        msgText = context.getString(R.string.newProduct);
                        msgStatus = 28;
                        break;
                    case "OrderPlaced":

                        msgText = context.getString(R.string.productInterest);
                        msgStatus = 28;
                        break;
                    case "addressMsg":
                        msgText = context.getString(R.string.address);
                        msgStatus = 28;
                        break;
                    default:
                        msgStatus = 28;
                        break;
                }


                // The private prefix is used both in the table update and in the in-memory key, so
                // group and private chats with the same id do not collide.
                mydb.updateWorkspaceMsgTable(chatWorkSpace, "EtherPrivate", msgText, String.valueOf(ack), dateTime, msgStatus, msgRead, msgType, Integer.parseInt(msgCount), deliver, msgSenderName, msgUuid);
                if (Constant.msgKeyMap.containsKey("EtherPrivate" + chatWorkSpace)) {
                    Integer pos = Constant.msgKeyMap.get("EtherPrivate".trim() + chatWorkSpace.trim());

                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(pos);
                    workspaceMsg.setMessage(msgText);
                    workspaceMsg.setDateTime(dateTime);
                    workspaceMsg.setMessageType(msgStatus);
                    workspaceMsg.setMessageRead(msgRead);
                    workspaceMsg.setAck(String.valueOf(ack));
                    workspaceMsg.setMsgCast(msgType);
                    workspaceMsg.setMsgCount(Integer.parseInt(msgCount));
                    workspaceMsg.setMsgStatus(deliver);
                    workspaceMsg.setSenderName(msgSenderName);
                    workspaceMsg.setMsgUUID(msgUuid);
                }
                rs1.close();
            } else {
                rs1.close();
                // The fallback timestamp is the current time, as in the group branch.
                long dateTimeToBePrinted = new DateTime().getMillis();
                // The same start-conversation string as the group branch is used for empty private
                // chats.
                msgText = context.getString(R.string.startGroupConv);
                mydb.updateWorkspaceMsgTable(chatWorkSpace, "EtherPrivate", msgText, "", dateTimeToBePrinted, 0, 0, "", 0, 0, "", "");
                if (Constant.msgKeyMap.containsKey("EtherPrivate" + chatWorkSpace)) {
                    Integer pos = Constant.msgKeyMap.get("EtherPrivate".trim() + chatWorkSpace.trim());

                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(pos);
                    workspaceMsg.setMessage(context.getString(R.string.startGroupConv));
                    workspaceMsg.setDateTime(dateTimeToBePrinted);
                    workspaceMsg.setMessageType(0);
                    workspaceMsg.setMessageRead(0);
                    workspaceMsg.setAck("");
                    workspaceMsg.setMsgCast("");
                    workspaceMsg.setMsgCount(0);
                    workspaceMsg.setMsgStatus(0);
                    workspaceMsg.setSenderName("");
                    workspaceMsg.setMsgUUID("");
                }

            }

        }
    }

    /**
     * Two parallel lists that addFrag keeps the same length, so index i gives both the fragment
     * and its tab title. Fragments are kept in the order they were added.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * The image grid. Its adapter reads Constant.imageSharedMap, and the click and selection
     * handlers index that map's values by list position. This relies on the adapter showing items
     * in the map's values order.
     */
    public static class ImageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.imagefragment, container, false);
            final GridView datalist = (GridView) rootView.findViewById(R.id.image_gridview);

            // The adapter is stored in the static field, so removeSelection and the delete handler
            // reach the one shown in this view.
            adapterImage = new ImageAdapterSharedMedia(getActivity(), Constant.imageSharedMap);
            datalist.setAdapter(adapterImage);

            // With multiple-modal choice, a long press starts the action mode that the listener
            // set below handles; a normal tap still goes to the item click listener.
            datalist.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            datalist.setDrawSelectorOnTop(true);
            datalist.bringToFront();

            datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    // The map's values are copied on each tap, so the position is resolved against
                    // the map's current contents.
                    SharedData listnerList[] = new SharedData[Constant.imageSharedMap.values().size()];
                    List<SharedData> imageList = new ArrayList<SharedData>(Arrays.asList(Constant.imageSharedMap.values().toArray(listnerList)));

                    final SharedData sharedData = imageList.get(position);
                    if (sharedData.getCast().equalsIgnoreCase("imageMsg")) {

                        // Only image entries open the full-size viewer, which receives the
                        // position and the chat, so it can rebuild the same list itself.
                        Intent i = new Intent(getActivity(), SharedHighImageActivity.class);
                        i.putExtra("position", position);
                        i.putExtra("chatId", chatId);
                        i.putExtra("type", type);
                        startActivity(i);
                        Constant.sharedImageBoolean = true;

                    }
                }

            });

            datalist.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                // A LinkedHashSet keeps the uuids in the order they were checked and ignores a
                // uuid added twice. Forwarding copies it as it stands.
                final Set<String> selectedUuids = new LinkedHashSet<>();

                // Called for each check or uncheck. The title shows the running count, the adapter
                // flips its own highlight, and the set gains or loses the trimmed uuid at that
                // position.
                public void onItemCheckedStateChanged(ActionMode mode, final int position, long id, final boolean checked) {
                    // Capture total checked items
                    mode.setTitle("" + datalist.getCheckedItemCount());
                    // Toggle selection state
                    adapterImage.toggleSelection(position);

                    SharedData listnerList[] = new SharedData[Constant.imageSharedMap.values().size()];
                    Constant.imageSharedMap.values().toArray(listnerList);

                    SharedData sharedData = listnerList[position];
                    if (checked)
                        selectedUuids.add(sharedData.getUuid().trim());
                    else
                        selectedUuids.remove(sharedData.getUuid().trim());
                }

                // The mode is kept in the static field so a tab change can end it through
                // removeSelection.
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    actionMode = mode;
                    mode.getMenuInflater().inflate(R.menu.shared_media_menu, menu);
                    return true;
                }

                // Returning false means the menu inflated at creation is left as it is.
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                // Runs however the mode ends: the Done control, either dialog button, or a tab
                // change. The adapter highlight and the uuid set are reset together.
                public void onDestroyActionMode(ActionMode mode) {
                    adapterImage.removeSelection();
                    selectedUuids.clear();

                }

                // Forward puts the set's text form on the clipboard, for example "[u1, u2]" for
                // two selected uuids, raises the forward flag and opens the main screen with the
                // group flag. Delete opens a confirmation dialog that cannot be cancelled by
                // tapping outside it.
                public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.ic_ab_fwd_forward:
                            Constant.forwordMsg = true;
                            ClipData myClip = ClipData.newPlainText("text", selectedUuids.toString());
                            myClipboard.setPrimaryClip(myClip);

                            Intent i = new Intent(getActivity(), MainScreenActivity.class);
                            i.putExtra("isGroupForward", Constant.groupChatBoolean);
                            startActivity(i);
                            return true;
                        case R.id.ic_ab_fwd_delete:

                            AlertDialog.Builder builder;

                            // KitKat and older use the default dialog theme; newer versions use
                            // the app's dialog style.
                            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT)
                                builder = new AlertDialog.Builder(getActivity());
                            else
                                builder = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);

                            builder.setMessage(getString(R.string.removeSelectedImages));

                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Selected positions are visited in ascending key order, and
                                    // each earlier removal is assumed to shift later items down by
                                    // one. For example, with positions 2 and 5 selected, item 2 is
                                    // removed first, and the item that was at 5 is fetched from 5
                                    // − 1 = 4.
                                    SparseBooleanArray selected = adapterImage.getSelectedIds();
                                    for (int i = 0; i < selected.size(); i++) {
                                        if (selected.valueAt(i)) {
                                            Constant.deleteSomething = true;
                                            SharedData selecteditem = (SharedData) adapterImage.getItem(selected.keyAt(i) - i);
                                            adapterImage.remove(selecteditem.getUuid());
                                            // Each removed message also leaves the shared chat
                                            // map, and then updateWorkSpaceMap deletes its
                                            // database row and refreshes the chat summary.
                                            Constant.mapChat.remove(selecteditem.getUuid());
                                            updateWorkSpaceMap(selecteditem.getUuid(), chatId, getActivity());

                                        }
                                    }
                                    // Closing the dialog and finishing the mode triggers
                                    // onDestroyActionMode, which clears the selection state.
                                    showPopupDelete.dismiss();
                                    mode.finish();
                                }
                            });
                            builder.setCancelable(false).setNegativeButton(getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showPopupDelete.dismiss();
                                            mode.finish();
                                        }
                                    });

                            // Stored in the static field before showing, so both button handlers
                            // can dismiss it.
                            showPopupDelete = builder.create();
                            showPopupDelete.show();
                            return true;
                    }
                    return false;
                }

            });

            return rootView;
        }
    }

    /**
     * The video grid reuses the image layout. Its adapter is built without a map, while the click
     * and selection code index Constant.videoSharedMap, so the adapter must list videos in that
     * map's values order.
     */
    public static class VideoFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.imagefragment, container, false);
            final GridView datalist = (GridView) rootView.findViewById(R.id.image_gridview);

            adapterVideo = new VideoAdapterSharedMedia(getActivity());
            datalist.setAdapter(adapterVideo);

            datalist.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

            datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    SharedData listnerList[] = new SharedData[Constant.videoSharedMap.values().size()];
                    List<SharedData> videoList = new ArrayList<SharedData>(Arrays.asList(Constant.videoSharedMap.values().toArray(listnerList)));

                    SharedData sharedData = videoList.get(position);
                    if (sharedData.getCast().equalsIgnoreCase("videoMsg")) {

                        // The video opens only if its file still exists; a missing file makes the
                        // tap do nothing.
                        File myFile = new File(sharedData.getFilePath());
                        if (myFile.exists()) {

                            // The flag is raised before another app is launched; it stays set even
                            // if no app can open the video.
                            Constant.goOutside = true;
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(myFile), "video/*");
                            try {
                                startActivity(intent);

                            } catch (ActivityNotFoundException anfe) {
                                // When no installed app accepts a video type, the exception is
                                // reported and a toast is shown instead of crashing.
                                ApplicationLoader.trackException(anfe);
                                Toast.makeText(getActivity(), getString(R.string.cannotOpen), Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }

            });

            datalist.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                final Set<String> selectedUuids = new LinkedHashSet<>();

                // Keeps the title count, the adapter highlight and the forwarding set in step for
                // the video list.
                public void onItemCheckedStateChanged(ActionMode mode, final int position, long id, final boolean checked) {
                    // Capture total checked items
                    mode.setTitle("" + datalist.getCheckedItemCount());
                    // Toggle selection state
                    adapterVideo.toggleSelection(position);

                    SharedData listnerList[] = new SharedData[Constant.videoSharedMap.values().size()];
                    Constant.videoSharedMap.values().toArray(listnerList);

                    SharedData sharedData = listnerList[position];
                    if (checked)
                        selectedUuids.add(sharedData.getUuid().trim());
                    else
                        selectedUuids.remove(sharedData.getUuid().trim());

                }

                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Recorded in the shared field so the activity can end this mode when the tab
                    // changes.
                    actionMode = mode;
                    mode.getMenuInflater().inflate(R.menu.shared_media_menu, menu);
                    return true;
                }

                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public void onDestroyActionMode(ActionMode mode) {
                    adapterVideo.removeSelection();
                    selectedUuids.clear();


                }

                // Same forward and delete actions as the image tab, using the video adapter and
                // the video delete prompt.
                public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.ic_ab_fwd_forward:
                            Constant.forwordMsg = true;
                            ClipData myClip = ClipData.newPlainText("text", selectedUuids.toString());
                            myClipboard.setPrimaryClip(myClip);

                            Intent i = new Intent(getActivity(), MainScreenActivity.class);
                            i.putExtra("isGroupForward", Constant.groupChatBoolean);
                            startActivity(i);
                            return true;
                        case R.id.ic_ab_fwd_delete:

                            AlertDialog.Builder builder;

                            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT)
                                builder = new AlertDialog.Builder(getActivity());
                            else
                                builder = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);

                            builder.setMessage(getString(R.string.removeSelectedVideos));

                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Adjusts each selected key by the number of items already
                                    // removed, as in the image tab.
                                    SparseBooleanArray selected = adapterVideo.getSelectedIds();
                                    for (int i = 0; i < selected.size(); i++) {
                                        if (selected.valueAt(i)) {
                                            SharedData selecteditem = (SharedData) adapterVideo.getItem(selected.keyAt(i) - i);
                                            adapterVideo.remove(selecteditem.getUuid());
                                            Constant.mapChat.remove(selecteditem.getUuid());
                                            // The flag is raised for every deleted video, after
                                            // the row leaves the adapter and the chat map.
                                            Constant.deleteSomething = true;
                                            updateWorkSpaceMap(selecteditem.getUuid(), chatId, getActivity());

                                        }
                                    }
                                    showPopupDelete.dismiss();
                                    mode.finish();
                                }
                            });
                            builder.setCancelable(false).setNegativeButton(getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showPopupDelete.dismiss();
                                            mode.finish();
                                        }
                                    });

                            // Kept in the shared dialog field so the button handlers can dismiss
                            // this dialog.
                            showPopupDelete = builder.create();
                            showPopupDelete.show();
                            return true;
                    }
                    return false;
                }

            });

            return rootView;
        }
    }

    /**
     * The file list uses a sticky-header list view. Its adapter is built over
     * Constant.filesSharedMap, and taps and selections index that map by position.
     */
    public static class FileFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.filefragment, container, false);
            final StickyListHeadersListView datalist = (StickyListHeadersListView) rootView.findViewById(R.id.list);

            adapterFile = new FileAdapterSharedMedia(getActivity(), Constant.filesSharedMap);
            datalist.setAdapter(adapterFile);

            datalist.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

            datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    SharedData listnerList[] = new SharedData[Constant.filesSharedMap.values().size()];
                    List<SharedData> fileList = new ArrayList<SharedData>(Arrays.asList(Constant.filesSharedMap.values().toArray(listnerList)));

                    SharedData sharedData = fileList.get(position);
                    if (sharedData.getCast().equalsIgnoreCase("fileMsg")) {
                        // Only file entries whose file still exists are opened; a missing file
                        // makes the tap do nothing.
                        File myFile = new File(sharedData.getFilePath());
                        if (myFile.exists()) {
                            try {
                                // openFile can throw when no app handles the chosen type. Any
                                // exception is reported and turned into a toast.
                                openFile(getActivity(), myFile);
                            } catch (Exception e) {
                                ApplicationLoader.trackException(e);
                                Toast.makeText(getActivity(), getString(R.string.cannotOpen), Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }

            });

            datalist.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                final Set<String> selectedUuids = new LinkedHashSet<>();

                // The position given here is resolved against the current values of the files map,
                // the same order the click handler uses.
                public void onItemCheckedStateChanged(ActionMode mode, final int position, long id, final boolean checked) {
                    // Capture total checked items
                    mode.setTitle("" + datalist.getCheckedItemCount());
                    // Toggle selection state
                    adapterFile.toggleSelection(position);

                    SharedData listnerList[] = new SharedData[Constant.filesSharedMap.values().size()];
                    Constant.filesSharedMap.values().toArray(listnerList);

                    SharedData sharedData = listnerList[position];
                    if (checked)
                        selectedUuids.add(sharedData.getUuid().trim());
                    else
                        selectedUuids.remove(sharedData.getUuid().trim());

                }

                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Recorded so removeSelection can finish it when the user switches tabs.
                    actionMode = mode;
                    mode.getMenuInflater().inflate(R.menu.shared_media_menu, menu);
                    return true;
                }

                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public void onDestroyActionMode(ActionMode mode) {
                    adapterFile.removeSelection();
                    selectedUuids.clear();

                }

                // Forward and delete behave as in the image tab, but act on the file adapter.
                public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.ic_ab_fwd_forward:
                            Constant.forwordMsg = true;
                            ClipData myClip = ClipData.newPlainText("text", selectedUuids.toString());
                            myClipboard.setPrimaryClip(myClip);

                            Intent i = new Intent(getActivity(), MainScreenActivity.class);
                            i.putExtra("isGroupForward", Constant.groupChatBoolean);
                            startActivity(i);
                            return true;
                        case R.id.ic_ab_fwd_delete:

                            AlertDialog.Builder builder;

                            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT)
                                builder = new AlertDialog.Builder(getActivity());
                            else
                                builder = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);

                            builder.setMessage(getString(R.string.removeSelectedFiles));

                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The same ascending, shift-adjusted walk over the selected
                                    // positions as the other tabs.
                                    SparseBooleanArray selected = adapterFile.getSelectedIds();
                                    for (int i = 0; i < selected.size(); i++) {
                                        if (selected.valueAt(i)) {
                                            Constant.deleteSomething = true;
                                            SharedData selecteditem = (SharedData) adapterFile.getItem(selected.keyAt(i) - i);
                                            adapterFile.remove(selecteditem.getUuid());
                                            Constant.mapChat.remove(selecteditem.getUuid());
                                            updateWorkSpaceMap(selecteditem.getUuid(), chatId, getActivity());

                                        }
                                    }
                                    // Dismissing through the shared field, then finishing the
                                    // mode, resets the file selection.
                                    showPopupDelete.dismiss();
                                    mode.finish();
                                }
                            });
                            builder.setCancelable(false).setNegativeButton(getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showPopupDelete.dismiss();
                                            mode.finish();
                                        }
                                    });

                            showPopupDelete = builder.create();
                            showPopupDelete.show();
                            return true;
                    }
                    return false;
                }

            });

            return rootView;
        }
    }

    /**
     * The links list. Its map is reloaded from the database each time this view is built, before
     * the adapter is created, so the adapter always starts from current rows.
     */
    public static class LinksFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.filefragment, container, false);
            // Runs before the adapter is created, so the adapter receives the freshly filled map.
            loadLinks();
            final StickyListHeadersListView datalist = (StickyListHeadersListView) rootView.findViewById(R.id.list);

            adapterLinks = new LinksAdapterSharedMedia(getActivity(), Constant.linksSharedMap);
            datalist.setAdapter(adapterLinks);

            datalist.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

            datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    SharedData listnerList[] = new SharedData[Constant.linksSharedMap.values().size()];
                    List<SharedData> linkList = new ArrayList<SharedData>(Arrays.asList(Constant.linksSharedMap.values().toArray(listnerList)));

                    SharedData sharedData = linkList.get(position);
                    // A link opens the chat screen only when its cast is a link cast, its time is
                    // non-zero and both chatId and type are non-empty. The chat screen gets the
                    // message time and uuid, and NEW_TASK with CLEAR_TOP reuses an existing chat
                    // screen instance.
                    if ((sharedData.getCast().equalsIgnoreCase("linkMsg") || sharedData.getCast().equalsIgnoreCase("handleLinkMsg")) && sharedData.getTime() != 0 && chatId != null && !chatId.isEmpty() && type != null && !type.isEmpty()) {
                        // The same flag and timestamp pair that onCreate sets after reloading
                        // contacts is set here before navigating.
                        Constant.setFlagChangeChat(true);
                        Constant.timeStamp = 1L;
                        Intent i = new Intent(getActivity(), ChatScreenActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("isShare", false);
                        i.putExtra("type", type);
                        i.putExtra("chatId", chatId);
                        i.putExtra("timeStamp", sharedData.getTime());
                        i.putExtra("comeFrom", true);
                        i.putExtra("msgUuid", sharedData.getUuid());
                        startActivity(i);
                    }
                }

            });

            datalist.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                final Set<String> selectedUuids = new LinkedHashSet<>();

                // Maps the checked list position to a link uuid through the current values of the
                // links map.
                public void onItemCheckedStateChanged(ActionMode mode, final int position, long id, final boolean checked) {
                    // Capture total checked items
                    mode.setTitle("" + datalist.getCheckedItemCount());
                    // Toggle selection state
                    adapterLinks.toggleSelection(position);

                    SharedData listnerList[] = new SharedData[Constant.linksSharedMap.values().size()];
                    Constant.linksSharedMap.values().toArray(listnerList);

                    SharedData sharedData = listnerList[position];
                    if (checked)
                        selectedUuids.add(sharedData.getUuid().trim());
                    else
                        selectedUuids.remove(sharedData.getUuid().trim());

                }

                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Stored in the shared field so a tab change can close the links selection.
                    actionMode = mode;
                    mode.getMenuInflater().inflate(R.menu.shared_media_menu, menu);
                    return true;
                }

                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public void onDestroyActionMode(ActionMode mode) {
                    adapterLinks.removeSelection();
                    selectedUuids.clear();

                }

                // Forward copies the selected link uuids to the clipboard; delete asks for
                // confirmation first.
                public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.ic_ab_fwd_forward:
                            Constant.forwordMsg = true;
                            ClipData myClip = ClipData.newPlainText("text", selectedUuids.toString());
                            myClipboard.setPrimaryClip(myClip);

                            Intent i = new Intent(getActivity(), MainScreenActivity.class);
                            i.putExtra("isGroupForward", Constant.groupChatBoolean);
                            startActivity(i);
                            return true;
                        case R.id.ic_ab_fwd_delete:

                            AlertDialog.Builder builder;

                            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT)
                                builder = new AlertDialog.Builder(getActivity());
                            else
                                builder = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);

                            // The links tab reuses the files prompt string for its confirmation.
                            builder.setMessage(getString(R.string.removeSelectedFiles));

                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Links are removed one by one with the same index adjustment
                                    // as the other tabs; each removal also refreshes the chat
                                    // summary.
                                    SparseBooleanArray selected = adapterLinks.getSelectedIds();
                                    for (int i = 0; i < selected.size(); i++) {
                                        if (selected.valueAt(i)) {
                                            Constant.deleteSomething = true;
                                            SharedData selecteditem = (SharedData) adapterLinks.getItem(selected.keyAt(i) - i);
                                            adapterLinks.remove(selecteditem.getUuid());
                                            Constant.mapChat.remove(selecteditem.getUuid());
                                            updateWorkSpaceMap(selecteditem.getUuid(), chatId, getActivity());

                                        }
                                    }
                                    showPopupDelete.dismiss();
                                    mode.finish();
                                }
                            });
                            builder.setCancelable(false).setNegativeButton(getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showPopupDelete.dismiss();
                                            mode.finish();
                                        }
                                    });

                            // Assigned before showing so the Yes and No handlers can close it.
                            showPopupDelete = builder.create();
                            showPopupDelete.show();
                            return true;
                    }
                    return false;
                }

            });

            return rootView;
        }
    }

    /**
     * The events list. Like links, it reloads its map on every view build. Its adapter also
     * receives the chat type and id.
     */
    public static class EventFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.eventfragment, container, false);
            // Fills Constant.eventSharedMap before the adapter reads it.
            loadEvents();
            final StickyListHeadersListView datalist = (StickyListHeadersListView) rootView.findViewById(R.id.list);

            adapterEvents = new EventAdapterSharedMedia(getActivity(), Constant.eventSharedMap, type, chatId);
            datalist.setAdapter(adapterEvents);

            datalist.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

            datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    SharedData listnerList[] = new SharedData[Constant.eventSharedMap.values().size()];
                    List<SharedData> eventList = new ArrayList<SharedData>(Arrays.asList(Constant.eventSharedMap.values().toArray(listnerList)));

                    SharedData sharedData = eventList.get(position);
                    // An event opens only when both chatId and type are non-empty. Every field the
                    // detail screen shows, including the acknowledgement and member counts and the
                    // server message id, is passed as an extra, so that screen does not query the
                    // database for them.
                    if (sharedData.getCast().equalsIgnoreCase("eventMsg") && chatId != null && !chatId.isEmpty() && type != null && !type.isEmpty()) {
                        Intent i = new Intent(getActivity(), ShowEventActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("text", sharedData.getMsg());
                        i.putExtra("eventAddress", sharedData.getEventAddress());
                        i.putExtra("eventDesc", sharedData.getEventDesc());
                        i.putExtra("eventDate", sharedData.getEventEndDate());
                        i.putExtra("eventTime", sharedData.getEventStartDate());
                        i.putExtra("chatId", chatId);
                        i.putExtra("eventLatitude", sharedData.getMsgLat());
                        i.putExtra("eventLongitude", sharedData.getMsgLong());
                        i.putExtra("ack", sharedData.getAck());
                        i.putExtra("msgType", sharedData.getMsgType());
                        i.putExtra("uuid", sharedData.getUuid());
                        i.putExtra("memberCount", sharedData.getMemberCount());
                        i.putExtra("ackMsgCount", sharedData.getAckCount());
                        i.putExtra("userUid", sharedData.getUserUid());
                        i.putExtra("msgId", sharedData.getMsgId());
                        i.putExtra("msgTime", sharedData.getTime());
                        startActivity(i);

                    }
                }

            });

            datalist.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                final Set<String> selectedUuids = new LinkedHashSet<>();

                // Keeps the events selection title, the highlight and the uuid set aligned with
                // the map's current values.
                public void onItemCheckedStateChanged(ActionMode mode, final int position, long id, final boolean checked) {
                    // Capture total checked items
                    mode.setTitle("" + datalist.getCheckedItemCount());
                    // Toggle selection state
                    adapterEvents.toggleSelection(position);

                    SharedData listnerList[] = new SharedData[Constant.eventSharedMap.values().size()];
                    Constant.eventSharedMap.values().toArray(listnerList);

                    SharedData sharedData = listnerList[position];
                    if (checked)
                        selectedUuids.add(sharedData.getUuid().trim());
                    else
                        selectedUuids.remove(sharedData.getUuid().trim());

                }

                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Stored in the shared field for removeSelection.
                    actionMode = mode;
                    mode.getMenuInflater().inflate(R.menu.shared_media_menu, menu);
                    return true;
                }

                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public void onDestroyActionMode(ActionMode mode) {
                    adapterEvents.removeSelection();
                    selectedUuids.clear();

                }

                // Same two actions as the other tabs, applied to event messages.
                public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.ic_ab_fwd_forward:
                            Constant.forwordMsg = true;
                            ClipData myClip = ClipData.newPlainText("text", selectedUuids.toString());
                            myClipboard.setPrimaryClip(myClip);

                            Intent i = new Intent(getActivity(), MainScreenActivity.class);
                            i.putExtra("isGroupForward", Constant.groupChatBoolean);
                            startActivity(i);
                            return true;
                        case R.id.ic_ab_fwd_delete:

                            AlertDialog.Builder builder;

                            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT)
                                builder = new AlertDialog.Builder(getActivity());
                            else
                                builder = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);

                            builder.setMessage(getString(R.string.removeSelectedFiles));

                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Each confirmed event deletion also removes the row from the
                                    // database and rewrites the chat summary through
                                    // updateWorkSpaceMap.
                                    SparseBooleanArray selected = adapterEvents.getSelectedIds();
                                    for (int i = 0; i < selected.size(); i++) {
                                        if (selected.valueAt(i)) {
                                            Constant.deleteSomething = true;
                                            SharedData selecteditem = (SharedData) adapterEvents.getItem(selected.keyAt(i) - i);
                                            adapterEvents.remove(selecteditem.getUuid());
                                            Constant.mapChat.remove(selecteditem.getUuid());
                                            updateWorkSpaceMap(selecteditem.getUuid(), chatId, getActivity());

                                        }
                                    }
                                    showPopupDelete.dismiss();
                                    mode.finish();
                                }
                            });
                            builder.setCancelable(false).setNegativeButton(getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showPopupDelete.dismiss();
                                            mode.finish();
                                        }
                                    });

                            // Kept in the shared dialog field and shown, so the buttons can
                            // dismiss it and then end the mode.
                            showPopupDelete = builder.create();
                            showPopupDelete.show();
                            return true;
                    }
                    return false;
                }

            });

            return rootView;
        }
    }
}
