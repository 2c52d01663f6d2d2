/*
 * Lets the user look up a handle by name on the server, shows its title, image, description and
 * admin, and then asks to join it. A search starts SearchHandleRequest, whose worker thread calls
 * makeHttpGetRequest; that method fills the handle and admin fields and hands the view updates to
 * the UI thread. The confirm button reads those fields and starts JoinHandleRequest only when the
 * box still holds the last successful search, so a search must come first. postJoinHandleRequest
 * then records the handle, its admins and a pending workspace entry in DBHelper and in shared
 * static maps, and then opens the chat screen. Both tasks share one progressDialog.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import contact.ContactsLoaderDB;
import contact.Photo;
import contact.UidDataClass;

import de.hdodenhof.circleimageview.CircleImageView;

import emoji.EmojiconTextView;

import enums.ContactColor;

import extra.GroupInfo;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;

import java.io.IOException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;
import utils.TextDrawable;

/**
 * Screen for looking up a handle by name, showing its details and admin, and asking to join it.
 * The lookup runs in SearchHandleRequest and the join in JoinHandleRequest.
 */
@SuppressLint("ValidFragment")
public class JoinHandle extends Fragment {

    /**
     * confirmLayout holds the handle and admin details. It is hidden in onCreateView, shown by a
     * 200 search result and hidden again by a 404.
     */
    RelativeLayout mainLayout, confirmLayout;
    private View rootView;
    private EditText searchBox;
    private CircleImageView adminProfilePic;
    /**
     * adminProfilePic and adminProfilePicText take turns for the admin avatar: one shows a decoded
     * image, the other a letter drawable, and the search result hides whichever is not used.
     * header and circleImageView show the handle's own image or its letter fallback.
     */
    private ImageView adminProfilePicText, circleImageView, header;
    /**
     * searchHandleName starts empty so the confirm button can compare against it before any
     * search. It holds the last searched name, cleared when that search does not succeed, and
     * joining is allowed only while the search box still matches it.
     */
    private String url, grpName, grpImg, responseAdminName, responseAdminUid, responseAdminImg, desc, gid, searchHandleName = "";
    private TextView tv_name, tv_phoneNumber, done, msgText;
    /**
     * Set in onCreateView. It is used to resolve the admin's contact name and by the confirm
     * button's invite and membership checks; postJoinHandleRequest fetches its own DBHelper
     * instance instead.
     */
    private DBHelper mydb;
    /**
     * Assigned in onCreate, so it is ready before any view handler or request reads uid, appId or
     * the limits.
     */
    private SharedPreferences preferences;
    /**
     * Builds the round letter avatars shown when the server sends no image for the admin or the
     * handle. It is configured once in onCreate.
     */
    private TextDrawable.IBuilder mDrawableBuilder;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Default header background, decoded from a drawable in onCreateView and shown when the handle
     * has no image.
     */
    private Bitmap bitmap;
    /**
     * One dialog shared by both request tasks. Each onPreExecute replaces it with a new one, and
     * each onPostExecute dismisses whatever instance the field holds when that task finishes.
     */
    private ProgressDialog progressDialog;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * setup happens in onCreate and onCreateView.
     */
    public JoinHandle() {

    }

    /**
     * Copies each argument into the matching WorkspaceMsg setter and returns the new object, with
     * no defaults or checks. postJoinHandleRequest uses it to mirror a freshly inserted workspace
     * row in Constant.workspaceMsgMap, so its argument order must stay in step with that call.
     */
    private WorkspaceMsg getWorkSpaceMsg(int wsId, String chatType, String chatId, String message, String ack,
                                         long createTime, String chatMode, String chatModeType, int isActive, int isDecline, String name,
                                         int messageType, int messageRead, String msgCast, int msgCount, int msgStatus, String senderName, String msgUUID) {

        WorkspaceMsg workspaceMsg = new WorkspaceMsg();
        workspaceMsg.setAck(ack);
        workspaceMsg.setDateTime(createTime);
        workspaceMsg.setChatMode(chatMode);
        workspaceMsg.setChatModeType(chatModeType);
        workspaceMsg.setIsActive(isActive);
        workspaceMsg.setIsDecline(isDecline);
        workspaceMsg.setName(name);
        workspaceMsg.setMessage(message);
        workspaceMsg.setMessageRead(messageRead);
        workspaceMsg.setId(wsId);
        workspaceMsg.setType(chatType);
        workspaceMsg.setTypeId(chatId);
        workspaceMsg.setMessageType(messageType);
        workspaceMsg.setMsgCast(msgCast);
        workspaceMsg.setMsgCount(msgCount);
        workspaceMsg.setMsgStatus(msgStatus);
        workspaceMsg.setSenderName(senderName);
        workspaceMsg.setMsgUUID(msgUUID);

        return workspaceMsg;
    }

    /**
     * Hides the soft keyboard using the window token of whichever view has focus, and does nothing
     * when no view has focus. It calls getActivity() without a check, so it needs the fragment to
     * be attached.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Runs on the SearchHandleRequest worker thread and blocks until the GET finishes or one of
     * its 120-second timeouts expires. A 200 body is parsed into the handle and admin fields, and
     * a Runnable posted to the UI thread then fills the confirm layout from them; a 404 shows the
     * not-found text instead. The method returns nothing, so its results live only in those fields
     * and views.
     */
    private void makeHttpGetRequest(String url) {

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        // Stays null when execute throws IOException. The status switch is then skipped entirely,
        // and searchHandleName is cleared below.
        Response response = null;

        // The server identifies the caller by the appId and uid headers taken from preferences.
        // Each is sent as an empty string when its preference is missing.
        Request newRequest = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("appId", preferences.getString("appId", ""))
                .addHeader("uid", preferences.getString("uid", ""))
                .get()
                .build();

        try {
            response = httpClient.newCall(newRequest).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only 200 and 404 change the screen. Any other status, such as a server error, leaves the
        // views as they were; searchHandleName is still cleared after the switch.
        if (response != null)
            switch (response.code()) {

                case 200:
                    try {

                        //response from server
                        String responce = response.body().string();

                        // gid, grpName, isPrivate and admin are read with getString or
                        // getJSONArray and throw when absent, while img and desc use optString and
                        // fall back to an empty string. A parse failure is reported through
                        // trackException, and the UI update below still runs with whatever the
                        // fields hold at that point.
                        JSONObject jsonObject = new JSONObject(responce);
//                        group id
                        gid = jsonObject.getString("gid");
//                        group name
                        grpName = jsonObject.getString("grpName");
//                        grpType
                        jsonObject.getString("isPrivate");
//                        image
                        grpImg = jsonObject.optString("img");
//                        handle description
                        desc = jsonObject.optString("desc");

                        // If admin is missing or is not an array, this throws after gid, grpName,
                        // grpImg and desc are already set. Those fields then show the new handle
                        // while the admin fields keep their earlier values, because the reset
                        // below has not run yet.
                        JSONArray jsonAdmin = jsonObject.getJSONArray("admin");

                        JSONObject jsonAdminObj;

                        // With several admin entries, the last non-null value of each key wins, so
                        // name, uid and image can come from different entries. The name and image
                        // are cleared first, so a key missing or null here shows as empty. The uid
                        // is not reset and keeps its value from an earlier search.
                        responseAdminName = "";
                        responseAdminImg = "";
                        for (int i = 0; i < jsonAdmin.length(); i++) {
                            jsonAdminObj = jsonAdmin.getJSONObject(i);
                            if (!jsonAdminObj.isNull("name"))
//                                admin name
                                responseAdminName = jsonAdminObj.getString("name");
                            if (!jsonAdminObj.isNull("uid"))
//                                admin uid
                                responseAdminUid = jsonAdminObj.getString("uid");
                            if (!jsonAdminObj.isNull("img"))
//                                admin image
                                responseAdminImg = jsonAdminObj.getString("img");
                        }
                    } catch (Exception ex) {
                        ApplicationLoader.trackException(ex);
                    }
                    // The request may finish after the fragment has left its activity.
                    // getActivity() is then null and no view is touched.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                hideKeyboard();

                                // The layout is shown before the fields are applied. If a later
                                // step throws, it stays visible with only the steps before the
                                // failure applied.
                                confirmLayout.setVisibility(View.VISIBLE);
                                try {
                                    // A non-empty image string is decoded into the circular view.
                                    // Otherwise the admin's name goes through
                                    // getSplitStringForImage into a letter drawable in a fixed
                                    // ContactColor; for example, an empty responseAdminImg hides
                                    // adminProfilePic and shows adminProfilePicText.
                                    if (responseAdminImg != null && !responseAdminImg.isEmpty()) {
                                        adminProfilePic.setImageBitmap(CompressedCode.StringToBitMap(responseAdminImg));
                                        adminProfilePic.setVisibility(View.VISIBLE);
                                        adminProfilePicText.setVisibility(View.GONE);
                                    } else {
                                        String nameImage = ApplicationLoader.getSplitStringForImage(responseAdminName);

                                        TextDrawable drawableGrp = mDrawableBuilder.build(nameImage, Color.parseColor("#" + ContactColor.values()[1].toString()));
                                        adminProfilePicText.setImageDrawable(drawableGrp);
                                        adminProfilePic.setVisibility(View.GONE);
                                        adminProfilePicText.setVisibility(View.VISIBLE);
                                    }

                                    // getName looks the admin up by uid in the local data and is
                                    // also passed the server name. A null, empty or "Unknown"
                                    // result falls back to the name the server sent.
                                    String contactName = EtherReceiveMsgServiceClass.getName(responseAdminUid, mydb, responseAdminName);
                                    if (contactName == null || contactName.isEmpty() || contactName.equals("Unknown"))
                                        contactName = responseAdminName;

                                    // compareTo returns 0 when the uids are equal, so the admin is
                                    // the signed-in user and the localized "you" text replaces the
                                    // name. A null responseAdminUid makes compareTo throw, and the
                                    // catch at the end then skips every later step of this update.
                                    if (responseAdminUid.compareTo(preferences.getString("uid", "")) == 0) {
                                        tv_name.setText(getContext().getString(R.string.you));
                                    } else {
                                        tv_name.setText(contactName);
                                    }


                                    // Picks a contact detail for the admin. The phone number is
                                    // used when the uid's entry has a non-zero phone id found in
                                    // phoneMap; when the phone id is 0, the email is used if a
                                    // non-zero email id is found in emailMap. Both maps are keyed
                                    // by the id's decimal string, so phone id 42 is looked up as
                                    // "42".
                                    String mobileNumber = "";
                                    if (ContactsLoaderDB.uidMap.containsKey(responseAdminUid)) {

                                        UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(responseAdminUid);
                                        if (uidDataClass.getPhoneId() != 0) {
                                            if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                                                mobileNumber = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId())).getPhone();
                                            }
                                        } else if (uidDataClass.getEmailId() != 0) {
                                            if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(uidDataClass.getEmailId()))) {
                                                mobileNumber = ContactsLoaderDB.emailMap.get(String.valueOf(uidDataClass.getEmailId())).getEmail();
                                            }
                                        }

                                        // With no detail found, the signed-in user sees the stored
                                        // user_phoneNum for their own admin entry, and anyone
                                        // else's entry shows the localized none text. The branch
                                        // below repeats this fallback for uids missing from
                                        // uidMap.
                                        if (mobileNumber != null && !mobileNumber.isEmpty()) {
                                            tv_phoneNumber.setText(mobileNumber);
                                        } else {
                                            if (responseAdminUid.compareTo(preferences.getString("uid", "")) == 0) {
                                                tv_phoneNumber.setText(preferences.getString("user_phoneNum", ""));
                                            } else {
                                                tv_phoneNumber.setText(getString(R.string.none));
                                            }
                                        }
                                    } else {
                                        if (responseAdminUid.compareTo(preferences.getString("uid", "")) == 0) {
                                            tv_phoneNumber.setText(preferences.getString("user_phoneNum", ""));
                                        } else {
                                            tv_phoneNumber.setText(getString(R.string.none));
                                        }
                                    }


                                    //setting collapsing toolbar here
                                    collapsingToolbar.setTitle(grpName);
//                                setting image
                                    if (grpImg != null && !grpImg.isEmpty()) {
                                        // With a server image, the letter circle is hidden and the
                                        // header shows the decoded picture. Without one, the
                                        // header gets the default bitmap and the circle gets a
                                        // letter drawable made from the handle name.
                                        circleImageView.setVisibility(View.GONE);
                                        header.setImageBitmap(CompressedCode.StringToBitMap(grpImg));
                                    } else {
                                        header.setImageBitmap(bitmap); //setting head image
                                        String nameImage = ApplicationLoader.getSplitStringForImage(grpName);
                                        TextDrawable drawableGrp = mDrawableBuilder.build(nameImage, Color.parseColor("#" + ContactColor.values()[1].toString()));
                                        circleImageView.setImageDrawable(drawableGrp);
                                    }
                                    // Clears the not-found text that a previous 404 may have left.
                                    msgText.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    ApplicationLoader.trackException(e);
                                }
                            }
                        });
                    }

                    break;

                // The handle does not exist, so the details and the done view are hidden and the
                // not-found message is shown in their place.
                case 404:

                    try {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    confirmLayout.setVisibility(View.GONE);
                                    done.setVisibility(View.GONE);
                                    msgText.setVisibility(View.VISIBLE);
                                    msgText.setText(getString(R.string.handleIsNotExist));
                                }
                            });
                        }

                    } catch (Exception ex) {
                        ApplicationLoader.trackException(ex);
                        ex.printStackTrace();
                    }
                    break;
            }


        // A 200 whose body failed to parse still counts as success here, so the confirm button
        // stays usable for that name.
        if (response == null || response.code() != 200)
            searchHandleName = "";

        // Closing releases the connection. The 200 branch has already read the body, and the 404
        // branch never needs it.
        if (response != null)
            response.close();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postJoinHandleRequest(String postUrl) {
        String responseBody = "";

        Response response = null;

        try {
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            // OkHttp's post() needs a non-null body, so an empty byte array with no media type is
            // sent. The request carries its data only in the URL and in the appId and uid headers.
            RequestBody formBody = RequestBody.create(null, new byte[0]);

            Request newRequest = new Request.Builder()
                    .url(postUrl)
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(formBody)
                    .build();

            // A network failure returns the empty string at once without touching the UI.
            // onPostExecute still dismisses the dialog.
            response = httpClient.newCall(newRequest).execute();
        } catch (Exception e) {
            e.printStackTrace();
            ApplicationLoader.trackException(e);
            return responseBody;
        }

        try {

            // Only 200, 400 and 409 are handled. Any other status is closed and returns an empty
            // string with no message to the user.
            switch (response.code()) {

                case 200:
                    DBHelper db = DBHelper.getInstance(getActivity());
                    try {

                        //response from server
                        String responce = response.body().string();

                        // Kept as the return value even when the parsing below fails.
                        responseBody = responce;

                        try {
                            // optString and optBoolean do not throw: a missing gid, grpName or
                            // desc becomes an empty string, and a missing isPrivate becomes false.
                            // A missing or JSON-null img becomes empty through the isNull check.
                            JSONObject obj = new JSONObject(responce);
                            String gid = obj.optString("gid");
                            String grpName = obj.optString("grpName");
                            boolean isPrivate = obj.optBoolean("isPrivate");
                            String handleImg = obj.isNull("img") ? "" : obj.optString("img");
                            String desc = obj.optString("desc");


                            // optJSONArray returns null when admin is absent. jsonArray.length()
                            // then throws, and the catch below skips everything after it,
                            // including the chat launch.
                            JSONArray jsonArray = obj.optJSONArray("admin");

                            String adminName = "";
                            String adminImg = "";
                            String userStatus = "";
                            // Collects every admin uid so the GroupInfo below can record them all.
                            // A uid repeated across entries is stored once.
                            Set<String> adminUids = new HashSet<>();

                            // For each admin entry, the loop records it as an admin of gid, adds
                            // it as a group member if absent, refreshes its name and status in
                            // uidMap, stores its avatar and saves its server info.
                            // responseAdminUid is reused as the loop variable, so after the loop
                            // it holds the last entry's uid, which becomes the admin uid of the
                            // handle row and of GroupInfo.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                adminName = jsonObject.optString("name");
                                adminImg = jsonObject.optString("img");
                                responseAdminUid = jsonObject.optString("uid");
                                userStatus = jsonObject.optString("status");

                                adminUids.add(responseAdminUid);
                                db.upsertGroupAdminData(gid, responseAdminUid);

                                // A phone row for the uid gives its phone_id and the table type
                                // "phoneTable". With no row, id stays 0 and table_type stays
                                // empty, and both are passed as they stand to
                                // upsertGroupMemberDataForHandle.
                                Cursor cursor = db.getPhoneDetailByUid(responseAdminUid);
                                String table_type = "";
                                int id = 0;
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    id = cursor.getInt(cursor.getColumnIndex("phone_id"));
                                    table_type = "phoneTable";
                                }
                                cursor.close();
                                // The member upsert runs only when getGroupMemberGIDUid finds no
                                // row for this gid and uid, so repeating a join does not call it
                                // again for an existing member.
                                Cursor cursor_grp_memb = db.getGroupMemberGIDUid(gid, "EtherGrpMember", responseAdminUid);
                                boolean isMemberExist;
                                isMemberExist = cursor_grp_memb.getCount() != 0;
                                cursor_grp_memb.close();
                                if (!isMemberExist) {
                                    db.upsertGroupMemberDataForHandle(gid, id, table_type, responseAdminUid);
                                }

                                // An existing uidMap entry is changed in place; otherwise a new
                                // one is added. Either way, the first name becomes the server
                                // name, the last name is cleared and the status is replaced, even
                                // when those values are empty.
                                if (ContactsLoaderDB.uidMap.containsKey(responseAdminUid)) {
                                    UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(responseAdminUid);
                                    uidDataClass.setFirstName(adminName);
                                    uidDataClass.setLastName("");
                                    uidDataClass.setStatus(userStatus);
                                } else {
                                    UidDataClass uidDataClass = new UidDataClass();
                                    uidDataClass.setFirstName(adminName);
                                    uidDataClass.setLastName("");
                                    uidDataClass.setStatus(userStatus);
                                    ContactsLoaderDB.uidMap.put(responseAdminUid, uidDataClass);
                                }

                                // Avatar data is written only for a non-empty image. The photo row
                                // is updated when one exists for the uid and inserted otherwise,
                                // and imageMap gets the same avatar string; the cursor is closed
                                // in both branches before the write.
                                if (adminImg != null && !adminImg.isEmpty()) {
                                    Cursor cursor_photo = db.getPhotoDetailsByPhotoId(responseAdminUid);
                                    if (cursor_photo.getCount() > 0) {
                                        cursor_photo.close();
                                        db.updateUserPhoto(responseAdminUid, adminImg);
                                    } else {
                                        cursor_photo.close();
                                        db.insertPhotoDetails(responseAdminUid, adminImg, "");
                                    }

                                    if (ContactsLoaderDB.imageMap.containsKey(responseAdminUid)) {
                                        Photo photo = ContactsLoaderDB.imageMap.get(responseAdminUid);
                                        photo.setAvatar(adminImg);
                                    } else {
                                        Photo photo = new Photo();
                                        photo.setAvatar(adminImg);
                                        photo.setServerUid(responseAdminUid);
                                        ContactsLoaderDB.imageMap.put(responseAdminUid, photo);
                                    }
                                }

                                // Server info is saved only when the entry carried a name.
                                if (adminName != null && !adminName.isEmpty())
                                    db.insertUserServerInfo(responseAdminUid, adminName, "", userStatus);
                            }
                            // nextInt(7) returns 0 to 6, so rd falls between 1 and 7 and index 0
                            // of ContactColor is never picked; for example, 0 gives rd 1.
                            // ContactColor needs at least eight constants. The same rd colours the
                            // handle row and, when there is no image, GroupInfo.
                            Random r = new Random();
                            int rd = r.nextInt(8 - 1) + 1;
                            // Member limit stored with the handle: limitHandlePrivate for private
                            // handles and limitHandle for public ones. They default to 15000 and
                            // 5000 when the preferences are unset.
                            int limit = 0;
                            if (isPrivate)
                                limit = preferences.getInt("limitHandlePrivate", 15000);
                            else
                                limit = preferences.getInt("limitHandle", 5000);

                            // Both branches pass identical values. The row count for gid decides
                            // only between insert and update, so a handle joined before is
                            // overwritten rather than added twice.
                            if (db.checkHandleCountByGid(gid) == 0) {
                                db.insertHandleDetails(gid, grpName, desc, handleImg, "", responseAdminUid, isPrivate ? 1 : 0, 0, ContactColor.values()[rd].toString(), 0, 1, limit, 0, "joinHandle", 0);
                            } else {
                                db.updateHandleDetails(gid, grpName, desc, handleImg, "", responseAdminUid, isPrivate ? 1 : 0, 0, ContactColor.values()[rd].toString(), 0, 1, limit, 0, "joinHandle", 0);
                            }

                            // The text "null" is also normalised to empty, so the branch below
                            // treats it as no image.
                            if (handleImg == null || handleImg.equals("null"))
                                handleImg = "";

                            // Without an image, GroupInfo is flagged to draw a letter avatar and
                            // gets the random colour; with one, it stores the image string and
                            // clears that flag. Both branches get or create the gid entry in
                            // groupMsgMap, set a member count of 1 and mark it as a joinHandle
                            // handle.
                            if (handleImg.isEmpty()) {
                                GroupInfo groupInfo;
                                if (!GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                                    groupInfo = new GroupInfo();
                                    GroupMessageLoader.groupMsgMap.put(gid, groupInfo);
                                } else {
                                    groupInfo = GroupMessageLoader.groupMsgMap.get(gid);
                                }
                                groupInfo.setImgFlag(true);
                                groupInfo.setGrpId(gid);
                                groupInfo.setGrpName(grpName);
                                groupInfo.setAdminUid(responseAdminUid);
                                groupInfo.adminUIds.addAll(adminUids);
                                groupInfo.setIsPrivate(isPrivate ? 1 : 0);
                                groupInfo.setMemberCount(1);
                                groupInfo.setIsHandle(true);
                                groupInfo.setHandleType("joinHandle");
                                groupInfo.setColorCode(ContactColor.values()[rd].toString());
                                groupInfo.setDesc(desc);
                            } else {
                                GroupInfo groupInfo;
                                if (GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                                    groupInfo = GroupMessageLoader.groupMsgMap.get(gid);
                                } else {
                                    groupInfo = new GroupInfo();
                                    GroupMessageLoader.groupMsgMap.put(gid, groupInfo);
                                }
                                groupInfo.setGrpId(gid);
                                groupInfo.setUsersAvatarLowRes(handleImg);
                                groupInfo.setImgFlag(false);
                                groupInfo.setGrpName(grpName);
                                groupInfo.setAdminUid(responseAdminUid);
                                groupInfo.adminUIds.addAll(adminUids);
                                groupInfo.setIsPrivate(isPrivate ? 1 : 0);
                                groupInfo.setMemberCount(1);
                                groupInfo.setIsHandle(true);
                                groupInfo.setHandleType("joinHandle");
                                groupInfo.setDesc(desc);
                            }
                            // When there is no workspace row for gid, a new id is taken from the
                            // wsId preference (default 1) and the preference is advanced. The row
                            // is then mirrored in workspaceMsgMap and indexed in msgKeyMap; for
                            // example, wsId 4 creates row 4, stores 5 and maps "EtherGrp" plus the
                            // gid to 4.
                            long timeStamp = new DateTime().getMillis();
                            if (db.getWorkspaceIdByGid(gid, "EtherGrp") == 0) {
                                int workspaceId = preferences.getInt("wsId", 1);
                                db.insertworkspacemsgtable_data(workspaceId, "EtherGrp",
                                        gid, getString(R.string.waitingForAdminapproval), "1", timeStamp,
                                        0, "", "", 0, 29, 0, "", 0, 0, "", "", 0);
                                ApplicationLoader.editSharedInt("wsId", workspaceId + 1);

                                WorkspaceMsg workspaceMsg = getWorkSpaceMsg(workspaceId, "EtherGrp", gid, getString(R.string.waitingForAdminapproval),
                                        "0", timeStamp, "", "", 0, 0, grpName, 29, 0, "", 0, 0, "", "");
                                Constant.workspaceMsgMap.put(workspaceId, workspaceMsg);
                                // trim() leaves "EtherGrp" unchanged. This key must match the ones
                                // built for the refresh below and in the active-member block.
                                String id = "EtherGrp".trim() + gid.trim();
                                Constant.msgKeyMap.put(id, workspaceId);
                            } else {
                                // An existing row is reset to the waiting text. The GroupInfo is
                                // marked not deleted and inactive, the database row is updated,
                                // and the in-memory WorkspaceMsg is refreshed only when both
                                // msgKeyMap and workspaceMsgMap hold it.
                                GroupInfo groupInfo;
                                if (GroupMessageLoader.groupMsgMap.containsKey(gid))
                                    groupInfo = GroupMessageLoader.groupMsgMap.get(gid);
                                else {
                                    groupInfo = new GroupInfo();
                                    GroupMessageLoader.groupMsgMap.put(gid, groupInfo);
                                }
                                groupInfo.setIsDeleted(0);
                                groupInfo.setIsActive(0);

                                db.updateworkspacemsgtable_data("EtherGrp", gid,
                                        getString(R.string.waitingForAdminapproval), "1", timeStamp,
                                        0, "", "", 0, 29, 0, "", 0, 0, "", "", 0);

                                String id = "EtherGrp".trim() + gid.trim();
                                if (Constant.msgKeyMap.containsKey(id)) {
                                    Integer position = Constant.msgKeyMap.get(id);
                                    if (Constant.workspaceMsgMap.containsKey(position)) {
                                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(position);
                                        workspaceMsg.setMessage(getString(R.string.waitingForAdminapproval));
                                        workspaceMsg.setAck("0");
                                        workspaceMsg.setChatMode("");
                                        workspaceMsg.setChatModeType("");
                                        workspaceMsg.setIsActive(0);
                                        workspaceMsg.setIsDecline(0);
                                        workspaceMsg.setName(grpName);
                                        workspaceMsg.setMsgCast("");
                                        workspaceMsg.setMsgStatus(0);
                                    }
                                }
                            }
                            // When the local database counts more than one member for gid, the
                            // workspace, group and handle rows are marked active. The preview then
                            // becomes the group message from getGroupMsg with type 7, or the
                            // start-chat prompt with type 3 when that message is empty. Otherwise
                            // GroupInfo stays inactive and the waiting text remains.
                            if (db.getMemberCount(gid) > 1) {
                                db.updateWorkspaceByGid(gid, 1, 5);
                                db.updateGroupIsActiveByGid(gid, 1);
                                db.updateHandleIsActiveByGid(gid, 1);
                                GroupInfo groupInfo;
                                if (GroupMessageLoader.groupMsgMap.containsKey(gid))
                                    groupInfo = GroupMessageLoader.groupMsgMap.get(gid);
                                else {
                                    groupInfo = new GroupInfo();
                                    GroupMessageLoader.groupMsgMap.put(gid, groupInfo);
                                }
                                groupInfo.setIsDeleted(0);
                                groupInfo.setIsActive(1);

                                String msgText = db.getGroupMsg(gid, 1);
                                if (msgText != null && !msgText.isEmpty()) {
                                    db.updateWorkspaceByGidMessage(gid, msgText, 7, "", "");
                                } else {
                                    db.updateWorkspaceByGidMessage(gid, getContext().getString(R.string.startYourChatMessageCommunication), 3, "", "");
                                }

                                // Same key format as the one stored at insert time. The cached
                                // message is updated only if both maps hold it.
                                String id = "EtherGrp" + gid.trim();
                                if (Constant.msgKeyMap.containsKey(id)) {
                                    Integer position = Constant.msgKeyMap.get(id);
                                    if (Constant.workspaceMsgMap.containsKey(position)) {
                                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(position);
                                        workspaceMsg.setMessageType(5);
                                        workspaceMsg.setIsActive(1);
                                        workspaceMsg.setMsgCast("");

                                        if (msgText != null && !msgText.isEmpty()) {
                                            workspaceMsg.setMessage(msgText);
                                            workspaceMsg.setMessageType(7);
                                        } else {
                                            workspaceMsg.setMessage(getContext().getString(R.string.startYourChatMessageCommunication));
                                            workspaceMsg.setMessageType(3);
                                        }
                                    }
                                }
                            } else {
                                GroupInfo groupInfo;
                                if (GroupMessageLoader.groupMsgMap.containsKey(gid))
                                    groupInfo = GroupMessageLoader.groupMsgMap.get(gid);
                                else {
                                    groupInfo = new GroupInfo();
                                    GroupMessageLoader.groupMsgMap.put(gid, groupInfo);
                                }
                                groupInfo.setIsDeleted(0);
                                groupInfo.setIsActive(0);
                            }

                            // Copied into a final local so the Runnable can read it. getActivity()
                            // is called from the worker thread here; if the fragment has detached,
                            // it returns null and the catch below stops the launch.
                            final String chatId = gid;

                            // open the chat screen of the joined handle
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Marks group mode. When chatId differs from the current chat,
                                    // it switches to that chat with flagChangeChat true and
                                    // timeStamp 1L; mapChat is cleared in both cases, so it is
                                    // empty when ChatScreenActivity opens.
                                    Constant.groupChatBoolean = true;

                                    if (chatId.equals(Constant.getChatId())) {

                                        Constant.setFlagChangeChat(false);

                                    } else {
                                        Constant.setChatId(chatId);
                                        Constant.setFlagChangeChat(true);
                                        Constant.timeStamp = 1L;
                                    }
                                    Constant.mapChat.clear();

                                    ApplicationLoader.editSharedBoolen("isGroup", true);
                                    // Opens ChatScreenActivity for the handle with NEW_TASK and
                                    // CLEAR_TOP. The fragment's activity is then finished, and so
                                    // is the MainScreenActivity instance when one exists.
                                    Intent intent = new Intent(getActivity(), ChatScreenActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("isShare", false);
                                    intent.putExtra("isActive", 0);
                                    intent.putExtra("isDecline", 0);
                                    intent.putExtra("type", "EtherHandler");
                                    intent.putExtra("handleType", "joinHandle");
                                    intent.putExtra("chatId", chatId);
                                    intent.putExtra("onBind", true);
                                    startActivity(intent);
                                    getActivity().finish();
                                    if (MainScreenActivity.getInstance() != null)
                                        MainScreenActivity.getInstance().finish();

                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ApplicationLoader.trackException(ex);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ApplicationLoader.trackException(ex);
                    }

                    break;

                // A non-empty body that does not start with "{" is treated as a readable message
                // and shown in a popup. A JSON or empty body is returned without showing anything.
                case 400:

                    try {
                        //response from server
                        String responce = response.body().string();

                        responseBody = responce;

                        if (responce != null && !responce.isEmpty() && !responce.startsWith("{")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CompressedCode.popup(getActivity(), responce);
                                }
                            });
                        }

                    } catch (Exception ex) {
                        ApplicationLoader.trackException(ex);
                        ex.printStackTrace();
                    }

                    break;

                // Conflict: a fixed unableError popup is shown and the body is not read, so an
                // empty string is returned.
                case 409:

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CompressedCode.popup(getActivity(), getActivity().getString(R.string.unableError));
                        }
                    });
                    break;


            }

            // Closed inside the try, so a failure while closing is reported the same way as one
            // while handling the response.
            response.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            ApplicationLoader.trackException(ex);
        }

        return responseBody;
    }

    /**
     * Shows text in a dialog that back and outside taps cannot dismiss; only its OK button closes
     * it. The text goes into the desc view of dialog_desc. API 19 and below get the default theme,
     * and later versions get MyAppDialog.
     */
    private void showPopUp(String desc, String title) {
        final AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT <= 19)
            alertDialogBuilder = new AlertDialog.Builder(getActivity());
        else
            alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(title);

        LayoutInflater li = getActivity().getLayoutInflater();
        View convertView = li.inflate(R.layout.dialog_desc, null);
        alertDialogBuilder.setView(convertView);

        EmojiconTextView otherType = (EmojiconTextView) convertView.findViewById(R.id.desc);
        otherType.setText(desc);

        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // uid, appId, wsId and the limits are read from it.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // Letter avatars are round, bold and upper-case, at Constant.circleFontSize.
        mDrawableBuilder = TextDrawable.builder().beginConfig().fontSize(Constant.circleFontSize).bold().toUpperCase()
                .endConfig()
                .round();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_join, container, false);

        MainScreenActivity.unShown();
        mydb = DBHelper
                .getInstance(getActivity());
        RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.rl);
        // Setting a listener makes this layout clickable, so taps on its empty space are consumed
        // here and do nothing.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.main);
        confirmLayout = (RelativeLayout) rootView.findViewById(R.id.confirm);
        // Stays hidden until a search returns a handle.
        confirmLayout.setVisibility(View.GONE);
        searchBox = (EditText) rootView.findViewById(R.id.search);
        searchBox.setFocusableInTouchMode(true);
        // Focus starts in the search box so the user can type at once.
        searchBox.requestFocus();
        msgText = (TextView) rootView.findViewById(R.id.msgText);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_transparent);
        toolbar.setLogo(R.drawable.topbar_icon);
        // From Lollipop on, the decor view is laid out fullscreen and stable, letting content draw
        // under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);


        done = (TextView) toolbar.findViewById(R.id.done);
        circleImageView = (ImageView) rootView.findViewById(R.id.profile);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.expandedappbar);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.collapsedappbar);

        adminProfilePic = (CircleImageView) rootView.findViewById(R.id.adminprofilepic);
        adminProfilePicText = (ImageView) rootView.findViewById(R.id.adminprofilepicText);
        tv_phoneNumber = (TextView) rootView.findViewById(R.id.number);
        tv_name = (TextView) rootView.findViewById(R.id.name);
        header = (ImageView) rootView.findViewById(R.id.header);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sidemenu_bg);
        ImageView info = (ImageView) rootView.findViewById(R.id.info);

        done.setVisibility(View.GONE);
        // Any edit hides done and the message line, but confirmLayout stays as the last search
        // left it. The confirm button's name check is what stops a join with edited text.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                done.setVisibility(View.GONE);
                msgText.setVisibility(View.GONE);

            }
        });
        // Only the keyboard's search action starts a lookup and is reported as handled; other
        // actions return false and keep their default behaviour. When offline, a popup is shown
        // instead. The name is trimmed, lower-cased and stored in searchHandleName before the
        // request; it is rejected when empty or when it holds any whitespace, since .*\s.* matches
        // any string with a whitespace character.
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (Boolean.valueOf(ConnectionDetector.isOnline(getActivity()))) {
                        searchHandleName = searchBox.getText().toString().trim().toLowerCase();
                        if (searchHandleName.length() > 0 && !searchHandleName.matches(".*\\s.*")) {
                            // %40 is the percent-encoded @, so "  Team " becomes a path ending in
                            // handle/%40team.
                            String search = "%40" + searchBox.getText().toString().trim().toLowerCase();
                            url = ApplicationLoader.getLink() + "handle/" + search;
                            // THREAD_POOL_EXECUTOR lets the lookup run alongside other AsyncTasks.
                            // The URL goes in through the constructor, and the empty String array
                            // only satisfies doInBackground's cast.
                            new SearchHandleRequest(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        } else
                            Toast.makeText(getActivity(), getString(R.string.pleaseSearchFirst), Toast.LENGTH_SHORT).show();
                    } else {
                        CompressedCode.popup(getActivity(), getString(R.string.no_internet));
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // A deep link passes the handle name in handleName. Only when throughLink is true is any
        // open ChatScreenActivity finished, the box filled with the cursor at its end, and the
        // same search as the keyboard action started.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String deepLink = bundle.getString("handleName");

            if (bundle.getBoolean("throughLink", false)) {
                if (ChatScreenActivity.chatInstance != null)
                    ChatScreenActivity.chatInstance.finish();
                searchBox.setText(deepLink);
                searchBox.setSelection(searchBox.getText().toString().length());
                if (Boolean.valueOf(ConnectionDetector.isOnline(getActivity()))) {
                    searchHandleName = searchBox.getText().toString().trim().toLowerCase();
                    if (searchHandleName.length() > 0 && !searchHandleName.matches(".*\\s.*")) {
                        String search = "%40" + searchBox.getText().toString().trim().toLowerCase();
                        hideKeyboard();
                        url = ApplicationLoader.getLink() + "handle/" + search;
                        new SearchHandleRequest(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    } else
                        Toast.makeText(getActivity(), getString(R.string.pleaseSearchFirst), Toast.LENGTH_SHORT).show();
                } else {
                    CompressedCode.popup(getActivity(), getString(R.string.no_internet));
                }
            }
        }

        // Acts as the search button. It repeats the keyboard search path, including the offline
        // popup and the empty or whitespace check.
        Button addContact = (Button) rootView.findViewById(R.id.addcontact);

        // Joining requires, in order: a non-empty name with no whitespace, the same text as
        // searchHandleName, a connection, no pending handle invite named grpName, and no existing
        // membership for gid and the current uid. For example, after a successful search for
        // "team", editing the box to "teams" shows pleaseEnterSameName instead of joining.
        AppCompatButton create = (AppCompatButton) rootView.findViewById(R.id.btn_confirm);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String search = "%40" + searchBox.getText().toString().trim().toLowerCase();
                // The invite check uses the name returned by the last search, not the box text.
                String handleName = grpName;

                String checkHandle = searchBox.getText().toString().trim().toLowerCase();

                if (checkHandle.length() > 0 && !checkHandle.matches(".*\\s.*")) {
                    if (checkHandle.compareTo(searchHandleName) == 0) {

                        if (!ConnectionDetector.isOnline(getActivity())) {
                            CompressedCode.popup(getActivity(), getString(R.string.no_internet));
                            return;
                        } else {
                            boolean isSameHandle = mydb.isHandleExistInGrpInvite("handleInvite", handleName);
                            if (isSameHandle) {
                                Toast.makeText(getActivity(), getString(R.string.pleaseConfirmHandle), Toast.LENGTH_SHORT).show();
                            } else {
                                boolean isAlreadyMember = mydb.checkGroupMemberGidByUidAndGid(gid, preferences.getString("uid", ""));
                                if (!isAlreadyMember) {
                                    // The join URL is built from the box text in the same %40
                                    // form, so the request goes to handles/%40name/join.
                                    new JoinHandleRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "handles/" + search + "/join"});
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.youAlreadyOwnThisHandle), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    } else {
                        done.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getString(R.string.pleaseEnterSameName), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    done.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getString(R.string.pleaseSearchFirst), Toast.LENGTH_SHORT).show();
                }


            }

        });


        // Shows the description from the last search, or the noDescription text when it is null or
        // empty.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.handleDescription);
                if (desc != null && !desc.isEmpty())
                    showPopUp(desc, title);
                else
                    showPopUp(getString(R.string.noDescription), title);
            }
        });


        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Boolean.valueOf(ConnectionDetector.isOnline(getActivity()))) {
                    searchHandleName = searchBox.getText().toString().trim().toLowerCase();
                    if (searchHandleName.length() > 0 && !searchHandleName.matches(".*\\s.*")) {
                        String search = "%40" + searchBox.getText().toString().trim().toLowerCase();
                        url = ApplicationLoader.getLink() + "handle/" + search;
                        new SearchHandleRequest(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    } else
                        Toast.makeText(getActivity(), getString(R.string.pleaseSearchFirst), Toast.LENGTH_SHORT).show();
                } else {
                    CompressedCode.popup(getActivity(), getString(R.string.no_internet));
                }
            }
        });


        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.joinHandle));
        // Hides the keyboard for the focused view before going back, with the same steps as
        // hideKeyboard.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View v = getActivity().getCurrentFocus();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                getActivity().onBackPressed();

            }
        });
        return rootView;
    }

    /**
     * Unlocks the navigation drawer through FragmentDrawer's static layout before detaching.
     */
    @Override
    public void onDetach() {
        FragmentDrawer.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        super.onDetach();

    }

    /**
     * Raw AsyncTask whose doInBackground calls makeHttpGetRequest with the URL given to the
     * constructor; the UI work is done inside that method. onPreExecute shows the shared progress
     * dialog and onPostExecute dismisses it.
     */
    class SearchHandleRequest extends AsyncTask {
        private final String url;

        public SearchHandleRequest(String url) {
            this.url = url;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds only because every caller passes a String array as the whole varargs
            // argument. The array itself is never read.
            String[] paramsString = (String[]) params;
            return runRequest(paramsString);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String runRequest(String... params) {
            makeHttpGetRequest(url);
            return null;
        }

        /**
         * The result is ignored. It returns early once the fragment is detached and swallows any
         * exception raised while dismissing.
         */
        protected void dismissProgress(String result) {

            if (getActivity() == null)
                return;

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {

            }
        }

        @Override
        protected void onPostExecute(Object result) {
            String res = (String) result;
            dismissProgress(res);
        }

        @Override
        protected void onPreExecute() {

            if (getActivity() != null) {
                if (Build.VERSION.SDK_INT <= 19)
                    progressDialog = new ProgressDialog(getActivity());
                else
                    progressDialog = new ProgressDialog(getActivity(), R.style.MyAppDialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.pleaseWait));
                progressDialog.show();
            }
            super.onPreExecute();
        }
    }

    /**
     * Same pattern as SearchHandleRequest, but the URL comes in as the first execute argument and
     * the result is the body text from postJoinHandleRequest.
     */
    private class JoinHandleRequest extends AsyncTask {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(Object[] params) {
            String[] paramsString = (String[]) params;
            return postRequest(paramsString);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String postRequest(String... arg) {
            // Needs at least one argument; the confirm button passes exactly one, the join URL.
            return postJoinHandleRequest(arg[0]);
        }

        /**
         * Unlike the search task, this does not check for a detached fragment first. Any exception
         * raised while dismissing is swallowed.
         */
        protected void dismissProgress(String result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {

            }
        }

        @Override
        protected void onPostExecute(Object result) {
            String res = (String) result;
            dismissProgress(res);
        }

        @Override
        protected void onPreExecute() {
            // getActivity() is used without a check, so the fragment must be attached when the
            // task starts; this holds because the task is started from the confirm button's click.
            if (Build.VERSION.SDK_INT <= 19)
                progressDialog = new ProgressDialog(getActivity());
            else
                progressDialog = new ProgressDialog(getActivity(), R.style.MyAppDialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }
}
