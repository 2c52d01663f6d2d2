/*
 * Shows a pending group invitation and lets the user accept or reject it. onCreate reads the group
 * name, description, id and handle flag from the launching Intent and binds the views. loadData
 * then fills the group header and admin card from the local invite row and the shared contact and
 * group caches. Accepting runs Confirm, which posts to the group's confirm URL; on success it
 * records the group, fetches members and opens the chat screen. Rejecting asks for confirmation
 * and then runs HttpAsyncTaskdeny; on 200 or 400 it, like Confirm on 401, marks the invite as left
 * in the database and in the static workspace caches. Both tasks share the one progress dialog
 * field and the admin fields set by loadData.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.codesgood.views.JustifiedTextView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ViewHolder;

import contact.ContactLoader;
import contact.ContactsLoaderDB;
import contact.Photo;

import de.hdodenhof.circleimageview.CircleImageView;

import enums.ContactColor;

import extra.GroupInfo;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;
import utils.MethodClass;
import utils.TextDrawable;

public class GroupInviteActivity extends AppCompatActivity {
    /**
     * Static handle to the live screen: set in onCreate and cleared in onDestroy, so it is
     * non-null only while an instance exists or after getInstance creates one.
     */
    public static GroupInviteActivity groupInviteActivity;
    /**
     * Holds the appId and uid strings that both network tasks send as request headers.
     */
    private SharedPreferences preferences;
    private RelativeLayout toolbar, rl_invitation;
    private ImageView backBtn, userIconFakeText, adminprofilepicText;
    private NestedScrollView scrollview;
    private TextView userNameTool, userName, userDesc, nameAdmin, numberAdmin, invitationText, declineBtn, confirmBtn;
    private CircleImageView userIconNormal, adminprofilepic;
    private View viewDesc;
    /**
     * Separate round initial-letter builders: the first draws the group icon, the second the admin
     * icon, both bold and upper-cased at Constant.circleFontSize.
     */
    private TextDrawable.IBuilder mDrawableBuilder, mDrawableBuilder1;
    /**
     * Shared by both AsyncTasks; whichever task ran onPreExecute last owns the dialog that
     * onPostExecute dismisses.
     */
    private ProgressDialog pDialog;
    private DBHelper mydb;
    /**
     * Admin details start empty and keep these defaults when loadData finds no invite row; Confirm
     * passes them unchanged to MethodClass.confirmGroupInvite.
     */
    String adminUid = "", adminName = "";
    String adminPhone = "";
    /**
     * Privacy flag from the invite row, 0 when no row exists; forwarded to
     * MethodClass.confirmGroupInvite on accept.
     */
    int isPrivate = 0;
    String adminImage = "";
    /**
     * Filled from Intent extras in onCreate; chatId is the group id used in every request URL,
     * database update and cache key.
     */
    String groupName, groupDesc, chatId;
    /**
     * Chooses the handle-invite flow over the normal group-invite flow in Confirm: member fetch
     * tag, MethodClass call and chat screen type.
     */
    boolean isHandle;
    /**
     * Each of the three popup methods stores its dialog here, and its button listeners dismiss
     * through this field, so they always act on the dialog most recently shown.
     */
    private AlertDialog alertDialog1;

    /**
     * Non-cancelable notice with the alreadyDeleted text whose OK returns to the main screen;
     * Confirm shows it when the server answers 401.
     */
    private void Showspopupfor400(final Context mContext) {
        AlertDialog.Builder builder2;
        // At API 19 and below the dialog uses the default theme; newer versions use MyAppDialog.
        if (Build.VERSION.SDK_INT <= 19) {
            builder2 = new AlertDialog.Builder(mContext);
        } else {
            builder2 = new AlertDialog.Builder(mContext, R.style.MyAppDialog);
        }

        StringBuilder sb2 = new StringBuilder();
        sb2.append(getString(R.string.alreadyDeleted));
        builder2.setMessage(sb2.toString());
        builder2.setCancelable(false).setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        alertDialog1.dismiss();

                        Intent mainIntent3 = new Intent(GroupInviteActivity.this, MainScreenActivity.class);
                        // With CLEAR_TOP, an existing MainScreenActivity in the task is brought
                        // forward and the activities above it are removed.
                        mainIntent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent3);
                        finish();
                        // The chat screen is finished as well, so it does not remain in the back
                        // stack behind the main screen.
                        if (ChatScreenActivity.chatInstance != null) {
                            ChatScreenActivity.chatInstance.finish();
                        }
                    }
                });
        alertDialog1 = builder2.create();
        alertDialog1.show();
    }

    /**
     * Same notice as Showspopupfor400, but it also resets MainScreenActivity.isShare to false
     * before returning to the main screen; the deny task shows it on a 400 response.
     */
    private void Showspopupfor400ForChat() {
        AlertDialog.Builder builder2;
        if (Build.VERSION.SDK_INT <= 19) {
            builder2 = new AlertDialog.Builder(this);
        } else {
            builder2 = new AlertDialog.Builder(this, R.style.MyAppDialog);
        }

        StringBuilder sb2 = new StringBuilder();
        sb2.append(getString(R.string.alreadyDeleted));
        builder2.setMessage(sb2.toString());
        builder2.setCancelable(false).setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        alertDialog1.dismiss();

                        MainScreenActivity.isShare = false;
                        Intent mainIntent3 = new Intent(GroupInviteActivity.this, MainScreenActivity.class);
                        mainIntent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent3);
                        finish();
                        if (ChatScreenActivity.chatInstance != null) {
                            ChatScreenActivity.chatInstance.finish();
                        }
                    }
                });
        alertDialog1 = builder2.create();
        alertDialog1.show();
    }

    /**
     * Asks the user to confirm the rejection. No only closes the dialog. Yes starts the deny
     * request when online, e.g. chatId "g1" posts to getLink() + "group/g1/deny"; when offline it
     * shows the no-internet popup instead.
     */
    private void ShowspopupforDeclineGroupNotification(final Context mContext) {
        AlertDialog.Builder builder2;
        if (Build.VERSION.SDK_INT <= 19) {
            builder2 = new AlertDialog.Builder(mContext);
        } else {
            builder2 = new AlertDialog.Builder(mContext, R.style.MyAppDialog);
        }

        StringBuilder sb2 = new StringBuilder();
        sb2.append(getString(R.string.rejectGroupInvitationMsg));
        builder2.setMessage(sb2.toString());
        builder2.setCancelable(false).setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        alertDialog1.dismiss();
                    }
                }
        ).setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        alertDialog1.dismiss();
                        if (ConnectionDetector.isOnline(GroupInviteActivity.this)) {
                            // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks
                            // rather than on the default serial executor.
                            new HttpAsyncTaskdeny().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "group/" + chatId + "/deny"});
                        } else {
                            // The click listener already runs on the UI thread, so runOnUiThread
                            // executes this Runnable immediately.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CompressedCode.popup(GroupInviteActivity.this, getString(R.string.no_internet));
                                }
                            });
                        }

                    }
                });
        alertDialog1 = builder2.create();
        alertDialog1.show();
    }

    /**
     * Returns the instance registered by onCreate; when none is registered, it builds one under a
     * class lock with a double null check.
     */
    public static GroupInviteActivity getInstance() {
        if (groupInviteActivity == null) {
            synchronized (GroupInviteActivity.class) {
                if (groupInviteActivity == null) {
                    groupInviteActivity = new GroupInviteActivity();
                }
            }
        }
        return groupInviteActivity;
    }

    /**
     * Needs mydb, chatId, groupName, groupDesc and every view bound first, so onCreate calls it
     * only after findViewById. It sets the invite panel visibility, the group and admin icons, the
     * description, the admin name and phone, and the invitation sentence.
     */
    private void loadData() {
        // Defaults to 0, so when no invite row exists the accept and decline panel stays visible.
        int status = 0;
        Cursor cur = mydb.getGrpInviteGid(chatId);
        // Only the first matching row is read; with zero rows the admin fields keep their empty
        // defaults.
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            adminUid = cur.getString(cur.getColumnIndex("grp_adminuid"));
            adminName = cur.getString(cur.getColumnIndex("grp_adminname"));
            adminPhone = cur.getString(cur.getColumnIndex("grp_adminphone"));
            isPrivate = cur.getInt(cur.getColumnIndex("grp_isprivate"));
            adminImage = cur.getString(cur.getColumnIndex("grp_adminimg"));
            status = cur.getInt(cur.getColumnIndex("grp_isShown"));
        }
        cur.close();

        // A nonzero grp_isShown hides the accept and decline panel; the deny path and the 401
        // confirm path set it to 1.
        if (status == 0) {
            rl_invitation.setVisibility(View.VISIBLE);
        } else {
            rl_invitation.setVisibility(View.GONE);
        }

        // Uses the cached group avatar when GroupInfo has a bitmap; otherwise draws the group
        // name's initials on the colour of the second ContactColor constant.
        if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
            GroupInfo info = GroupMessageLoader.groupMsgMap.get(chatId);
            if (info.getAvatarBitMap() != null) {
                userIconNormal.setImageBitmap(info.getAvatarBitMap());
                userIconNormal.setVisibility(View.VISIBLE);
                userIconFakeText.setVisibility(View.GONE);
            } else {
                String firstLetter = ApplicationLoader.getSplitStringForImage(groupName);
                // Color.parseColor needs "#" followed by hex digits, so the enum constant's
                // toString must be a hex colour or parsing throws.
                TextDrawable drawable = mDrawableBuilder.build(firstLetter, Color.parseColor("#" + ContactColor.values()[1].toString()));
                userIconFakeText.setImageDrawable(drawable);
                userIconFakeText.setVisibility(View.VISIBLE);
                userIconNormal.setVisibility(View.GONE);
            }
        } else {
            String firstLetter = ApplicationLoader.getSplitStringForImage(groupName);
            TextDrawable drawable = mDrawableBuilder.build(firstLetter, Color.parseColor("#" + ContactColor.values()[1].toString()));
            userIconFakeText.setImageDrawable(drawable);
            userIconFakeText.setVisibility(View.VISIBLE);
            userIconNormal.setVisibility(View.GONE);
        }

        // The trailing "  >" marks the line as tappable; the tap listener in onCreate opens the
        // full description in a bottom dialog.
        if (groupDesc != null && !groupDesc.isEmpty()) {
            userDesc.setText(groupDesc + "  >");
            userDesc.setVisibility(View.VISIBLE);
            viewDesc.setVisibility(View.VISIBLE);
        } else {
            userDesc.setVisibility(View.GONE);
            viewDesc.setVisibility(View.GONE);
        }

        Photo mEtherMsgPhoto = null;
        Bitmap bitmap = null;
        // An admin photo is used only when the admin uid is a known contact with an image entry
        // holding a bitmap; in every other case bitmap stays null and initials are drawn.
        if (ContactsLoaderDB.uidMap.containsKey(adminUid)) {
            if (ContactsLoaderDB.imageMap.containsKey(adminUid)) {
                mEtherMsgPhoto = ContactsLoaderDB.imageMap.get(adminUid);
            } else {
                mEtherMsgPhoto = null;
            }
            if (mEtherMsgPhoto != null && mEtherMsgPhoto.getAvatarBitMap() != null) {
                bitmap = mEtherMsgPhoto.getAvatarBitMap();
            }
        }
        userName.setText(groupName);
        userNameTool.setText(groupName);


        if (bitmap != null) {
            adminprofilepic.setImageBitmap(bitmap);
            adminprofilepic.setVisibility(View.VISIBLE);
            adminprofilepicText.setVisibility(View.GONE);
        } else {
            String firstLetter = ApplicationLoader.getSplitStringForImage(adminName);
            TextDrawable drawable = mDrawableBuilder1.build(firstLetter, Color.parseColor("#" + ContactColor.values()[1].toString()));
            adminprofilepicText.setImageDrawable(drawable);
            adminprofilepic.setVisibility(View.GONE);
            adminprofilepicText.setVisibility(View.VISIBLE);
        }

        // A null or empty phone shows the localized "none" string instead.
        if (adminPhone != null && !adminPhone.isEmpty()) {
            numberAdmin.setText(adminPhone);
        } else {
            numberAdmin.setText(getString(R.string.none));
        }

        // Prefers the name that EtherReceiveMsgServiceClass.getName resolves from the uid and the
        // database, and falls back to the invite's adminName when the uid is empty or the lookup
        // returns null or empty.
        if (adminUid != null && !adminUid.isEmpty()) {
            String adName = EtherReceiveMsgServiceClass.getName(adminUid, mydb, adminName);
            if (adName != null && !adName.isEmpty()) {
                nameAdmin.setText(adName);
            } else {
                nameAdmin.setText(adminName);
            }
        } else {
            nameAdmin.setText(adminName);
        }
        // Reads the name back from nameAdmin, so the sentence uses whichever name was chosen
        // above, substituted for the "#username#" placeholder.
        String message = getString(R.string.wantedMsgGroup).replace("#username#", nameAdmin.getText().toString());
        invitationText.setText(message);
    }

    /**
     * Only type 1 is mapped, to the store_desc layout; any other type leaves the holder null and
     * passes it on.
     */
    private void showDialog(int type, int gravity, String desTitle) {
        ViewHolder holderCustom = null;
        switch (type) {
            case 1:
                holderCustom = new ViewHolder(R.layout.store_desc);
                break;
        }
        showOnlyContentDialog(holderCustom, gravity, desTitle);
    }

    /**
     * Builds a cancelable DialogPlus with the given gravity; the holder's layout must contain a
     * JustifiedTextView with id tv_des, which receives the text.
     */
    private void showOnlyContentDialog(Holder holder, int gravity, String desTitle) {
        DialogPlus dialog = DialogPlus.newDialog(GroupInviteActivity.this)
                .setContentHolder(holder)
                .setGravity(gravity)
                .setCancelable(true)
                .create();
        View dialogView = dialog.getHolderView();
        JustifiedTextView tv_des = (JustifiedTextView) dialogView.findViewById(R.id.tv_des);
        tv_des.setText(desTitle);
        dialog.show();
    }

    /**
     * Back only finishes this screen, without navigating elsewhere.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_invite);

        // Registers this instance as the static handle before anything else, and onDestroy clears
        // it.
        groupInviteActivity = GroupInviteActivity.this;

        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(Constant.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();

        mDrawableBuilder1 = TextDrawable.builder()
                .beginConfig()
                .fontSize(Constant.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();

        // If either contact cache is empty, contacts, the group map and the workspace map are
        // reloaded from the database, and a chat change is flagged with timeStamp 1. This happens
        // before loadData, which reads those caches.
        if (ContactsLoaderDB.userDetailsMap.isEmpty() || ContactsLoaderDB.phoneMap.isEmpty()) {
            ContactLoader.loadFrmDB(GroupInviteActivity.this);
            GroupMessageLoader.loadGroupMessageMap(GroupInviteActivity.this);
            MainScreenActivity.reloadWorkSpaceMap(GroupInviteActivity.this);
            Constant.setFlagChangeChat(true);
            Constant.timeStamp = 1;
        }

        // mydb must be assigned before loadData, which queries it.
        mydb = DBHelper.getInstance(GroupInviteActivity.this);

        // Missing extras leave these fields null; groupDesc null simply hides the description,
        // isHandle defaults to false.
        Intent intent = getIntent();
        groupName = intent.getStringExtra("noti_grp_name");
        groupDesc = intent.getStringExtra("noti_grp_desc");
        isHandle = intent.getBooleanExtra("isHandle", false);
        chatId = intent.getStringExtra("chatId");

        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        backBtn = (ImageView) findViewById(R.id.backBtn);

        scrollview = (NestedScrollView) findViewById(R.id.scrollview);

        userNameTool = (TextView) findViewById(R.id.userNameTool);
        // The toolbar title starts hidden; the scroll listener shows it once the page is scrolled
        // down.
        userNameTool.setVisibility(View.GONE);
        userIconNormal = (CircleImageView) findViewById(R.id.userIcon);
        userIconFakeText = (ImageView) findViewById(R.id.userIconFakeValue);
        userName = (TextView) findViewById(R.id.userName);
        viewDesc = findViewById(R.id.view);
        userDesc = (TextView) findViewById(R.id.userdesc);
        adminprofilepic = (CircleImageView) findViewById(R.id.adminprofilepic);
        adminprofilepicText = (ImageView) findViewById(R.id.adminprofilepicText);
        nameAdmin = (TextView) findViewById(R.id.name);
        numberAdmin = (TextView) findViewById(R.id.number);
        invitationText = (TextView) findViewById(R.id.invitationText);
        declineBtn = (TextView) findViewById(R.id.declineBtn);
        confirmBtn = (TextView) findViewById(R.id.confirmBtn);
        rl_invitation = (RelativeLayout) findViewById(R.id.rl_invitation);

        userDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1, Gravity.BOTTOM, groupDesc);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Scrolling down (or an equal position) shows the title and sets the toolbar to solid
        // blue. Scrolling up hides the title and restores the transparent background (alpha 00)
        // only on reaching exactly 0,0. For example, scrollY 120 to 80 counts as up but changes
        // nothing.
        scrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY < oldScrollY) {
                    // up
                    if (scrollX == 0 && scrollY == 0) {
                        userNameTool.setVisibility(View.GONE);
                        toolbar.setBackgroundColor(Color.parseColor("#00424242"));
                    }
                } else {
                    // down
                    if (userNameTool.getVisibility() == View.GONE) {
                        userNameTool.setVisibility(View.VISIBLE);
                        toolbar.setBackgroundColor(Color.parseColor("#0277bd"));
                    }
                }
            }
        });

        // Called after all views are bound and before the action buttons get their listeners.
        loadData();

        declineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Accept needs connectivity: when online it starts Confirm with getLink() + "group/" +
        // chatId + "/confirm"; when offline it only shows the no-internet popup.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectionDetector.isOnline(GroupInviteActivity.this)) {
                    new Confirm().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "group/" + chatId + "/confirm"});
                } else {
                    CompressedCode.popup(GroupInviteActivity.this, getString(R.string.no_internet));
                }
            }
        });

        // Decline first shows the confirmation dialog; the network request is made only after the
        // user taps Yes.
        declineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowspopupforDeclineGroupNotification(GroupInviteActivity.this);
            }
        });
    }

    /**
     * Clears the static handle so it no longer points at a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        groupInviteActivity = null;
    }

    /**
     * Raw AsyncTask: onPreExecute shows the blocking progress dialog on the UI thread,
     * doInBackground runs confirmGroup with the first URL, and onPostExecute dismisses the dialog.
     * The returned body is not otherwise used.
     */
    private class Confirm extends AsyncTask {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String runConfirmRequest(String... strings) {
            return confirmGroup(strings[0]);
        }

        /**
         * The response argument is ignored; any exception while dismissing, such as after the
         * window has gone, is swallowed.
         */
        protected void dismissProgressDialog(String response) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }

        /**
         * Posts to the confirm URL with the appId and uid headers and 120-second connect, write
         * and read timeouts. 200 accepts and opens the chat, 401 records the invite as left and
         * shows the deleted notice, and any other code only closes the response. Returns the body
         * on 200 and "" otherwise.
         */
        public String confirmGroup(String link) {
            String result = "";
            try {
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).
                        writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
                // OkHttp's post() needs a non-null body, so an empty byte array with no media type
                // is sent.
                RequestBody body = RequestBody.create(null, new byte[0]);
                Request request = new Request.Builder()
                        .url(link)
                        .addHeader("appId", preferences.getString("appId", ""))
                        .addHeader("uid", preferences.getString("uid", ""))
                        .post(body)
                        .build();

                Response resp = client.newCall(request).execute();
                if (resp == null) {
                    return null;
                } else if (resp != null && resp.code() == 200) {
                    // The body is read here, before the response is closed further down.
                    result = resp.body().string();

                    // Stays "" when the group has no cached GroupInfo.
                    String usersAvatarLowRes = "";
                    if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                        GroupInfo info = GroupMessageLoader.groupMsgMap.get(chatId);
                        usersAvatarLowRes = info.getUsersAvatarLowRes();
                    }

                    // The group is recorded locally before the member fetch below. The fetch URL
                    // carries the id as a query parameter, e.g. chatId "g1" gives getLink() +
                    // "group/members?gid=g1".
                    MethodClass.confirmGroupInvite(isHandle, GroupInviteActivity.this, adminUid, adminPhone, adminName, adminImage, chatId, groupName, groupDesc, usersAvatarLowRes, isPrivate);
                    String fetchMemLink = ApplicationLoader.getLink() + "group/members?gid=" + chatId;

                    // The tags "handleInvite" and "groupInvite" match the workspace types used
                    // elsewhere in this class for this invite.
                    if (isHandle) {
                        MethodClass.getGroupMembersForServiceHandle(GroupInviteActivity.this, chatId, fetchMemLink, "handleInvite");
                    } else {
                        MethodClass.getGroupMembers(GroupInviteActivity.this, chatId, fetchMemLink, "groupInvite");
                    }


                    // Navigation has to run on the main thread because this code runs inside
                    // doInBackground.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If this group is already the current chat, the change flag is turned
                            // off; otherwise the current chat id switches and the flag and
                            // timeStamp 1 mark a reload. mapChat is cleared in both cases.
                            if (chatId.equals(Constant.getChatId())) {
                                Constant.setFlagChangeChat(false);
                            } else {
                                Constant.setChatId(chatId);
                                Constant.setFlagChangeChat(true);
                                Constant.timeStamp = 1;
                            }
                            Constant.mapChat.clear();
                            // The chat screen is opened as active (isActive 1) and not declined
                            // (isDecline 0), with type "EtherHandler" for the handle flow or
                            // "etherGroup" otherwise.
                            Intent mainIntent3 = new Intent(GroupInviteActivity.this, ChatScreenActivity.class);
                            mainIntent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mainIntent3.putExtra("isShare", false);
                            mainIntent3.putExtra("isActive", 1);
                            mainIntent3.putExtra("isDecline", 0);
                            mainIntent3.putExtra("chatId", chatId);
                            Constant.groupChatBoolean = true;
                            // Group mode is set both in memory and in shared preferences before
                            // the chat screen starts.
                            ApplicationLoader.editSharedBoolen("isGroup", true);
                            mainIntent3.putExtra("type", isHandle ? "EtherHandler" : "etherGroup");
                            startActivity(mainIntent3);

                            // The main screen, this screen and any chat screen registered at this
                            // point are finished after the start call.
                            if (MainScreenActivity.mainActivityClass != null)
                                MainScreenActivity.mainActivityClass.finish();

                            finish();
                            if (ChatScreenActivity.chatInstance != null)
                                ChatScreenActivity.chatInstance.finish();
                        }
                    });
                } else if (resp != null && resp.code() == 401) {
                    mydb.updateGrpInviteIsShown(chatId, 1);

                    // Update calls are made for both the groupInvite and the handleInvite types of
                    // this chatId.
                    mydb.updateWorkspaceAsTypeAndUid(1, "groupInvite", chatId, getString(R.string.youLeft), 10, 1, "groupInvite", 0, "", "");

                    mydb.updateWorkspaceAsTypeAndUid(1, "handleInvite", chatId, getString(R.string.youLeft), 10, 1, "handleInvite", 0, "", "");

                    // Cache keys are the type name joined to the trimmed id, e.g. "groupInvite" +
                    // "g1" gives "groupInviteg1". Because of the else-if, only the first matching
                    // entry is updated, with values that mirror the database update.
                    if (Constant.msgKeyMap.containsKey("groupInvite" + chatId.trim())) {
                        Integer msgKey = Constant.msgKeyMap.get("groupInvite" + chatId.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(msgKey);
                        workspaceMsg.setIsActive(1);
                        workspaceMsg.setIsDecline(1);
                        workspaceMsg.setMessage(getString(R.string.youLeft));
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setMsgCast("");
                        workspaceMsg.setMessageType(10);
                        workspaceMsg.setIsShown(1);
                    } else if (Constant.msgKeyMap.containsKey("handleInvite" + chatId.trim())) {
                        Integer msgKey = Constant.msgKeyMap.get("handleInvite" + chatId.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(msgKey);
                        workspaceMsg.setIsActive(1);
                        workspaceMsg.setIsDecline(1);
                        workspaceMsg.setMessage(getString(R.string.youLeft));
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setMsgCast("");
                        workspaceMsg.setMessageType(10);
                        workspaceMsg.setIsShown(1);
                    }

                    // Flags the cached group as deleted, so other readers of groupMsgMap see it as
                    // gone.
                    if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                        GroupInfo grpInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                        grpInfo.setIsDeleted(1);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Showspopupfor400(GroupInviteActivity.this);
                        }
                    });
                }

                // The response is closed for every status code reached here, including those with
                // no branch.
                if (resp != null)
                    resp.close();

            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CompressedCode.popup(GroupInviteActivity.this, getString(R.string.no_internet));
                    }
                });
            }
            return result;
        }

        /**
         * executeOnExecutor was given a String[] as its varargs array, so the cast to String[]
         * holds.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected Object doInBackground(Object[] params) {
            return runConfirmRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissProgressDialog((String) o);
        }

        @Override
        protected void onPreExecute() {
            // Unlike the deny task, this always uses the MyAppDialog theme, with no API-level
            // check.
            pDialog = new ProgressDialog(GroupInviteActivity.this, R.style.MyAppDialog);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Same AsyncTask lifecycle as Confirm, but it posts a JSON body to the deny URL. 200 records
     * the invite as left and returns to the main screen, 400 records the same and shows the
     * deleted notice, and other codes only close the response.
     */
    private class HttpAsyncTaskdeny extends AsyncTask {
        public String POST(String url) {
            String result = "";

            try {
                JSONObject jsonObject = new JSONObject();
                // On a fresh object accumulate stores a single value, so the body is e.g.
                // {"grpid":"g1"}.
                jsonObject.accumulate("grpid", chatId);

                String json = "";

                json = jsonObject.toString();

                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).
                        writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
                // The JSON media type is set on the body, and an explicit Content-Type header is
                // added as well.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("appId", preferences.getString("appId", ""))
                        .addHeader("uid", preferences.getString("uid", ""))
                        .post(body)
                        .build();

                Response resp = client.newCall(request).execute();
                if (resp == null) {
                    return null;
                } else if (resp != null && resp.code() == 200) {
                    result = resp.body().string();
                    mydb.updateGrpInviteIsShown(chatId, 1);

                    mydb.updateWorkspaceAsTypeAndUid(1, "groupInvite", chatId, getString(R.string.youLeft), 10, 1, "groupInvite", 0, "", "");

                    mydb.updateWorkspaceAsTypeAndUid(1, "handleInvite", chatId, getString(R.string.youLeft), 10, 1, "handleInvite", 0, "", "");

                    // Same key scheme and else-if rule as in Confirm: only the first matching
                    // cache entry is changed.
                    if (Constant.msgKeyMap.containsKey("groupInvite" + chatId.trim())) {
                        Integer msgKey = Constant.msgKeyMap.get("groupInvite" + chatId.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(msgKey);
                        workspaceMsg.setIsActive(1);
                        workspaceMsg.setIsDecline(1);
                        workspaceMsg.setMessage(getString(R.string.youLeft));
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setMsgCast("");
                        workspaceMsg.setMessageType(10);
                        workspaceMsg.setIsShown(1);
                    } else if (Constant.msgKeyMap.containsKey("handleInvite" + chatId.trim())) {
                        Integer msgKey = Constant.msgKeyMap.get("handleInvite" + chatId.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(msgKey);
                        workspaceMsg.setIsActive(1);
                        workspaceMsg.setIsDecline(1);
                        workspaceMsg.setMessage(getString(R.string.youLeft));
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setMsgCast("");
                        workspaceMsg.setMessageType(10);
                        workspaceMsg.setIsShown(1);
                    }

                    if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                        GroupInfo grpInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                        grpInfo.setIsDeleted(1);
                    }

                    // Posted to the main thread because this code runs in doInBackground.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent mainIntent3 = new Intent(GroupInviteActivity.this, MainScreenActivity.class);
                            mainIntent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mainIntent3);
                            finish();
                            if (ChatScreenActivity.chatInstance != null) {
                                ChatScreenActivity.chatInstance.finish();
                            }
                        }
                    });
                } else if (resp != null && resp.code() == 400) {
                    mydb.updateGrpInviteIsShown(chatId, 1);

                    mydb.updateWorkspaceAsTypeAndUid(1, "groupInvite", chatId, getString(R.string.youLeft), 10, 1, "groupInvite", 0, "", "");

                    mydb.updateWorkspaceAsTypeAndUid(1, "handleInvite", chatId, getString(R.string.youLeft), 10, 1, "handleInvite", 0, "", "");

                    if (Constant.msgKeyMap.containsKey("groupInvite" + chatId.trim())) {
                        Integer msgKey = Constant.msgKeyMap.get("groupInvite" + chatId.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(msgKey);
                        workspaceMsg.setIsActive(1);
                        workspaceMsg.setIsDecline(1);
                        workspaceMsg.setMessage(getString(R.string.youLeft));
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setMsgCast("");
                        workspaceMsg.setMessageType(10);
                        workspaceMsg.setIsShown(1);
                    } else if (Constant.msgKeyMap.containsKey("handleInvite" + chatId.trim())) {
                        Integer msgKey = Constant.msgKeyMap.get("handleInvite" + chatId.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(msgKey);
                        workspaceMsg.setIsActive(1);
                        workspaceMsg.setIsDecline(1);
                        workspaceMsg.setMessage(getString(R.string.youLeft));
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setMsgCast("");
                        workspaceMsg.setMessageType(10);
                        workspaceMsg.setIsShown(1);
                    }

                    if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                        GroupInfo grpInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                        grpInfo.setIsDeleted(1);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Showspopupfor400ForChat();
                        }
                    });
                }

                // The response is closed after every handled or unhandled status code.
                if (resp != null)
                    resp.close();

            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CompressedCode.popup(GroupInviteActivity.this, getString(R.string.no_internet));
                    }
                });
            }
            return result;
        }

        /**
         * Passes only the first URL on to POST.
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String runDenyRequest(String... strings) {
            return POST(strings[0]);
        }

        /**
         * The response argument is ignored; any exception while dismissing is swallowed.
         */
        protected void dismissProgressDialog(String response) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }


            } catch (Exception e) {

            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected Object doInBackground(Object[] params) {
            return runDenyRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissProgressDialog((String) o);
        }

        /**
         * The progress dialog is themed only above API 19, and it is non-cancelable so the user
         * cannot dismiss it while the request runs.
         */
        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= 19) {
                pDialog = new ProgressDialog(GroupInviteActivity.this);
            } else {
                pDialog = new ProgressDialog(GroupInviteActivity.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }
    }
}
