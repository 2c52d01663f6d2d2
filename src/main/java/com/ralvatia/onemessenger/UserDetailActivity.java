/*
 * Shows the profile screen for one private-chat contact, or for an incoming chat invitation, using
 * the static contact maps in ContactsLoaderDB and rows read through DBHelper. onCreate reads the
 * intent extras. For a known contact it runs getCommonGroup, callDataMethod and callImageMethod in
 * that order; for an invitation it fills the invitation layout from the chat-invite row. Button
 * handlers start AsyncTask subclasses that call the server with OkHttp on the thread pool. On
 * success they update the workspace table and the shared Constant.msgKeyMap and
 * Constant.workspaceMsgMap cache together, then move to MainScreenActivity or ChatScreenActivity
 * on the UI thread. The activity binds to EtherReceiveMsgServiceClass in onResume and unbinds in
 * onStop, registering itself as the service's user callback in between. All tasks share the single
 * pDialog field, so whichever task finishes dismisses the progress dialog that is current at that
 * moment.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import Interfaces.ServiceCallbackForUser;

import adapters.AdapterPopup;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

import contact.ContactLoader;
import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.Photo;
import contact.UidDataClass;
import contact.UserDetails;

import datastore.FdUserPopup;

import de.hdodenhof.circleimageview.CircleImageView;

import enums.ContactColor;

import extra.GroupMessageLoader;
import extra.WorkspaceMsg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.BlurTransformation;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;
import utils.MethodClass;
import utils.TextDrawable;

/**
 * Implements ServiceCallbackForUser so the bound message service can call goHomeScreen,
 * refreshUserInfo and refreshScreenChat. Each of those wraps its work in runOnUiThread, so the
 * views are touched on the main thread whichever thread the service calls from.
 */
public class UserDetailActivity extends AppCompatActivity implements ServiceCallbackForUser {

    /**
     * Static handle to the live screen. onCreate stores this and onDestroy sets it back to null,
     * so the field is only non-null while an instance has been created and not yet destroyed.
     */
    public static UserDetailActivity userDetailActivity;
    /**
     * True when the contact can be reached inside the app. It comes from the mapByPhone entry's
     * getIsAppId when a phone is known, and is forced true when only a chatId is known.
     * callDataMethod uses it to choose between the invitation layout and the chat options, and
     * sendInviation skips the balance check when it is true.
     */
    private boolean isApp=false;
    /**
     * Text form of the high-resolution avatar from the server. makeHttpRequest writes it on a
     * worker thread and reads it again inside the runnable it posts to the UI thread, so it must
     * be set before that runnable is posted.
     */
    private String highAvatar = "";
    /**
     * Folder under external storage where showBlurImage looks for a file named after the user id
     * with the .nomedia suffix; when no such file exists the default background bitmap is shown
     * instead.
     */
    String profilePicDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/OneMessenger/Profile Pics";

    private ImageView blurImage,backBtn,userIconFake;
    private RelativeLayout rl_option, rl_invitation, rl_media_option,rl_delete_option,rl_channel_option,rl_detail;
    private TextView userName, userPhone,userEmail, tv_sharedMedia, invitationText, sendInvitationBtn,declineBtn,confirmBtn,tv_shared_count,tv_mute,tv_block,tv_clearHistroy,tv_delete,tv_remove,userNameTool,userStatus,tv_birthday;
    private View viewStatus,viewDelete, viewBlock;
    private LinearLayout ll_chat,ll_birthday,ll_groupInCommon,ll_addContact,rl_confirmDecline;
    private SwitchCompat togglemute, togglechannelInfo, togglechannelOption;
    private RelativeLayout toolbar,channelInfo, channelOption;
    private DBHelper mydb;
    private NestedScrollView scrollview;
    private ProgressDialog pDialog;
    private SharedPreferences preferences;
    /**
     * Copied from Photo.isImgFlag together with userImage. While it is true, tapping the icon does
     * not open the full image and callImageMethod neither reads a saved picture nor starts the
     * high-resolution download.
     */
    private boolean imgFlag;
    /**
     * Small avatar taken from ContactsLoaderDB.imageMap; null means no photo is known, and
     * callImageMethod then draws the letter avatar instead. makeHttpRequest restores it on the
     * icon when the high-resolution request fails.
     */
    private Bitmap userImage;
    private CircleImageView userIcon;
    /**
     * Groups and handles shared with this contact. getCommonGroup fills it once in onCreate;
     * showCommonGroup passes it to AdapterPopup and reads the tapped entry by list position, so
     * its order must match the adapter's.
     */
    private ArrayList<FdUserPopup> fdUserPopups;
    private TextDrawable.IBuilder mDrawableBuilder;
    /**
     * Default background decoded in onCreate. showBlurImage falls back to it when no saved profile
     * picture file exists for the user id.
     */
    private Bitmap bitmap ;
    /**
     * Holds the clear-history or remove dialog so that its own button handlers can dismiss it;
     * each of those two methods assigns it before calling show.
     */
    private AlertDialog showPopupDelete;
    /**
     * alertDialog1 is shared by the delete, leave, decline and 400 dialogs. Each method assigns it
     * from create() before show(), and the button handlers dismiss whatever it holds at that
     * moment.
     */
    private Dialog listDialog,alertDialog1;

    /**
     * Bound service instance, set only in onServiceConnected. It is dereferenced in onStop only
     * while bound is true.
     */
    private EtherReceiveMsgServiceClass etherReceiveMsgServiceClass;
    /**
     * Guards unbinding. It is true between onServiceConnected and either onServiceDisconnected or
     * onStop, so onStop never unbinds twice or calls into a null service.
     */
    private boolean bound = false;
    /**
     * Server uid of the other user. It starts from the intent extra (null when absent).
     * callDataMethod can replace it from a workspace row, and POST replaces it with the server's
     * uid on auto-confirm.
     */
    private String chatId = "";
    /**
     * Key into ContactsLoaderDB.phoneMap or emailMap, chosen by chatModeType. getCommonGroup
     * parses it with Integer.parseInt, so when non-empty it must hold digits.
     */
    private String commId = "";
    /**
     * Either "phoneTable", "emailTable" or null/empty. Null or empty means the screen was opened
     * by chatId alone, and callDataMethod then resolves the contact through uidMap.
     */
    private String chatModeType = "";
    /**
     * Together with isDecline this picks what tv_delete does. isActive 0 means a pending request
     * that can be deleted. Non-zero with isDecline 0 means a running chat that can be left.
     * Non-zero with isDecline non-zero means the request can be resent.
     */
    private int isActive = 0;
    private int isDecline = 0;
    /**
     * When it equals "private" ignoring case, callDataMethod calls showLowOption, which relabels
     * tv_delete and may show tv_remove.
     */
    private String classMode = "";
    /**
     * name is the display fallback from the intent, used only when chatId is not in uidMap.
     * tempName holds the last phone number or email seen, used when no display name can be built.
     */
    private String name, tempName = "";
    /**
     * deleteInviteUrl and deleteChaturl are set by the confirm dialogs just before their tasks
     * run; DeleteInviteesChat and DeleteChat read these fields instead of their execute arguments.
     * idPhone and idEmail are local row ids used as workspace chat-mode keys.
     */
    private String deleteInviteUrl, deleteChaturl,idPhone,idEmail;
    private int userId = 0;
    /**
     * userLocalId starts as "xyz", which is non-empty, so the add-contact row stays hidden unless
     * callDataMethod overwrites it with a null or empty local contact id. The notification_ fields
     * hold the inviter's name, image string, phone and uid read from the chat-invite row.
     */
    private String phoneNumber = "",uidPhone,uidEmail,email = "",displayName,lastName,firstName,userLocalId = "xyz", notification_AdminName,notification_AdminImg,notification_AdminPhone,notification_uid;
    /**
     * isFlag marks that the shown name fell back to tempName. chatInvite selects the invitation
     * layout. comeFromChat makes the chat row simply finish. isBlock mirrors the block state for
     * the decline and confirm buttons. addContactFlag asks onResume to reload contact data.
     */
    private boolean isFlag = false, chatInvite, comeFromChat = false, isBlock = false,addContactFlag=false;
    /**
     * Hex color without the leading '#', taken from UserDetails. callImageMethod prefixes '#'
     * before Color.parseColor and substitutes "5fbed5" when it is null or empty.
     */
    private String colorCode;
    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast expects the binder returned by EtherReceiveMsgServiceClass's own
            // LocalBinder; a binder of any other type would throw ClassCastException here.
            EtherReceiveMsgServiceClass.LocalBinder binder = (EtherReceiveMsgServiceClass.LocalBinder) service;
            etherReceiveMsgServiceClass = binder.getService();
            bound = true;
            // Registering after bound is set lets the service reach this screen's callbacks;
            // onStop passes null to the same setter when it unbinds.
            etherReceiveMsgServiceClass.setServiceCallbackForUser(UserDetailActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // An unexpected disconnect clears both fields, so a later onStop sees bound false and
            // skips both the unbind and the call on a null service.
            etherReceiveMsgServiceClass = null;
            bound = false;
        }
    };

    /**
     * Returns the static reference. When it is null, a new instance is created under the class
     * lock, and the second null check stops two threads that both saw null from creating two
     * instances.
     */
    public static UserDetailActivity getInstance(){
        if(userDetailActivity == null){
            synchronized (UserDetailActivity.class){
                if (userDetailActivity == null){
                    userDetailActivity = new UserDetailActivity();
                }
            }
        }
        return userDetailActivity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below; otherwise every view lookup
        // returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        // Stored early so anything reached during the rest of onCreate can already see this screen
        // through the static field.
        userDetailActivity = this;

        // Private preference file read for appId, uid, balance, wsId, user_phoneNum, user_email
        // and the headerOn and advanceChat toggles; every server request in this class takes its
        // appId and uid headers from here.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // Round, bold, upper-case text avatars built with this builder stand in for missing photos
        // both here and in callImageMethod.
        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(Constant.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();
        mydb = DBHelper.getInstance(this);
        // When either contact map is empty, the in-memory caches for contacts, groups and the
        // workspace list are rebuilt from the database before anything below reads them. The
        // chat-change flag and timeStamp of 1L are set the same way the file sets them before
        // switching chats.
        if(ContactsLoaderDB.userDetailsMap.isEmpty() || ContactsLoaderDB.phoneMap.isEmpty()){
            ContactLoader.loadFrmDB(this);
            GroupMessageLoader.loadGroupMessageMap(this);
            MainScreenActivity.reloadWorkSpaceMap(this);
            Constant.setFlagChangeChat(true);
            Constant.timeStamp=1L;
        }
        // Restores group mode from the "isGroup" preference; tv_block, clearHistory and muteChat
        // branch on this flag.
        Constant.groupChatBoolean = preferences.getBoolean("isGroup", false);
        // Decoded once and reused as the fallback background by callImageMethod and showBlurImage.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sidemenu_bg);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        scrollview = (NestedScrollView)findViewById(R.id.scrollview);
        // The toolbar title starts hidden; the scroll listener shows it once the user scrolls
        // down.
        userNameTool = (TextView) findViewById(R.id.userNameTool);userNameTool.setVisibility(View.GONE);
        viewStatus = findViewById(R.id.view);viewDelete = findViewById(R.id.view5);
        viewBlock = findViewById(R.id.view4);
        blurImage = (ImageView)findViewById(R.id.blurImage);
        backBtn = (ImageView) findViewById(R.id.backBtn);
        userIcon = (CircleImageView)findViewById(R.id.userIcon);
        userIconFake = (ImageView)findViewById(R.id.userIconFake);
        rl_detail = (RelativeLayout)findViewById(R.id.rl_detail);
        userName = (TextView)findViewById(R.id.userName);
        userPhone = (TextView)findViewById(R.id.userPhone);
        userEmail = (TextView)findViewById(R.id.userEmail);
        userStatus = (TextView)findViewById(R.id.userStatus);
        rl_option = (RelativeLayout)findViewById(R.id.rl_option);
        ll_chat = (LinearLayout)findViewById(R.id.ll_chat);
        ll_birthday =(LinearLayout)findViewById(R.id.ll_birthday);
        tv_birthday =(TextView)findViewById(R.id.ll_birthday2);
        ll_groupInCommon = (LinearLayout) findViewById(R.id.ll_groupInCommon);
        rl_invitation = (RelativeLayout)findViewById(R.id.rl_invitation);
        invitationText = (TextView)findViewById(R.id.invitationText);
        sendInvitationBtn = (TextView)findViewById(R.id.sendInvitationBtn);
        declineBtn = (TextView)findViewById(R.id.declineBtn);
        confirmBtn = (TextView)findViewById(R.id.confirmBtn);
        rl_confirmDecline = (LinearLayout)findViewById(R.id.rl_confirmDecline);
        rl_media_option = (RelativeLayout)findViewById(R.id.rl_media_option);
        tv_sharedMedia = (TextView)findViewById(R.id.tv_sharedMedia);
        ll_addContact = (LinearLayout)findViewById(R.id.ll_addContact);
        tv_mute = (TextView)findViewById(R.id.tv_mute);
        togglemute = (SwitchCompat) findViewById(R.id.togglemute);


        rl_channel_option = (RelativeLayout)findViewById(R.id.rl_channel_option);
        channelInfo = (RelativeLayout) findViewById(R.id.rl_channelInfo);
        togglechannelInfo = (SwitchCompat) findViewById(R.id.togglechannelInfo);
        channelOption = (RelativeLayout) findViewById(R.id.rl_channelOption);
        togglechannelOption = (SwitchCompat) findViewById(R.id.togglechannelOption);
        rl_delete_option = (RelativeLayout)findViewById(R.id.rl_delete_option);
        tv_clearHistroy = (TextView)findViewById(R.id.tv_clearHistroy);
        tv_block = (TextView)findViewById(R.id.tv_block);
        tv_delete = (TextView)findViewById(R.id.tv_delete);
        tv_remove = (TextView)findViewById(R.id.tv_remove);
        tv_shared_count = (TextView)findViewById(R.id.tv_shared_count);


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getStringExtra returns null for missing keys, so chatId, commId, chatModeType, classMode
        // and name may all be null; the code below null-checks them before use.
        Intent intent = getIntent();
        chatInvite = intent.getBooleanExtra("chatInvite", false);
        name = intent.getStringExtra("name");
        commId = intent.getStringExtra("commId");
        chatModeType = intent.getStringExtra("chatModeType");
        classMode = intent.getStringExtra("classMode");
        chatId = intent.getStringExtra("chatId");
        isActive = intent.getIntExtra("isActive", 0);
        isDecline = intent.getIntExtra("isDecline", 0);
        comeFromChat = intent.getBooleanExtra("comeFromChat", false);
        fdUserPopups = new ArrayList<>();

        // Two layouts. A known contact gets the detail and option sections, while an invitation
        // hides every option section and shows only the inviter with confirm and decline.
        if (!chatInvite) {
            // Order matters: getCommonGroup needs commId and chatModeType, callDataMethod sets
            // phoneNumber, email, userImage, imgFlag and displayName, and callImageMethod reads
            // all of those to pick the avatar.
            getCommonGroup();
            callDataMethod();
            callImageMethod(bitmap);
            // The add-contact row appears only for a contact with a server uid and no local
            // address-book id; onResume repeats this test after a return from the contacts editor.
            if(chatId != null && !chatId.isEmpty() && (userLocalId == null || userLocalId.isEmpty())){
                ll_addContact.setVisibility(View.VISIBLE);
            }else{
                ll_addContact.setVisibility(View.GONE);
            }
        } else {
            // Invitation mode: every option section is hidden regardless of what the invite row
            // contains.
            rl_option.setVisibility(View.GONE);
            rl_media_option.setVisibility(View.GONE);
            rl_channel_option.setVisibility(View.GONE);
            rl_delete_option.setVisibility(View.GONE);
            // Looks up the pending invite by chatId. When there is no row, nothing but the hidden
            // sections changes, and the cursor is still closed after the block.
            Cursor cursorUid = mydb.getChatInviteUid(chatId);
            if (cursorUid.getCount() > 0){
                cursorUid.moveToFirst();
                notification_AdminName = cursorUid.getString(cursorUid.getColumnIndex("chat_username"));
                notification_AdminImg = cursorUid.getString(cursorUid.getColumnIndex("chat_userimg"));
                notification_AdminPhone = cursorUid.getString(cursorUid.getColumnIndex("chat_userphone"));
                notification_uid = cursorUid.getString(cursorUid.getColumnIndex("chat_uid"));
                int isShown = cursorUid.getInt(cursorUid.getColumnIndex("chat_isShown"));
                // chat_isShown 0 means the invite has not been acted on, so the invitation text
                // and both buttons show. Decline and the 400 case write 1 through
                // updateChatInviteIsShown, which hides them on the next visit.
                if (isShown == 0) {
                    rl_invitation.setVisibility(View.VISIBLE);
                    declineBtn.setVisibility(View.VISIBLE);
                    confirmBtn.setVisibility(View.VISIBLE);

                }
                else{
                    rl_invitation.setVisibility(View.GONE);
                    declineBtn.setVisibility(View.GONE);
                    confirmBtn.setVisibility(View.GONE);

                }
                // The phone row shows only when the invite carries a non-empty phone number.
                if (notification_AdminPhone != null && !notification_AdminPhone.isEmpty()){
                    userPhone.setVisibility(View.VISIBLE);userPhone.setText(notification_AdminPhone);}
                else {userPhone.setVisibility(View.GONE);}
                // Prefers the locally resolved name for the inviter's uid, passing the inviter's
                // own name as the fallback argument; an empty result still falls back to
                // notification_AdminName.
                if (notification_uid != null && !notification_uid.isEmpty()) {
                    String displayName = EtherReceiveMsgServiceClass.getName(notification_uid,mydb,notification_AdminName);
                    if (displayName != null && !displayName.isEmpty()) {
                        userName.setText(displayName);
                        userNameTool.setText(displayName);
                    } else {
                        userName.setText(notification_AdminName);
                        userNameTool.setText(notification_AdminName);
                    }
                } else {
                    userName.setText(notification_AdminName);
                    userNameTool.setText(notification_AdminName);
                }
                // Avatar priority: a cached Photo bitmap (looked up only when the uid is in
                // uidMap), then the image string stored with the invite, then a letter drawable in
                // the fake icon view.
                Bitmap bitmap = null;
                if (ContactsLoaderDB.uidMap.containsKey(notification_uid)) {
                    Photo photo = null;
                    if (ContactsLoaderDB.imageMap.containsKey(notification_uid)) {
                        photo = ContactsLoaderDB.imageMap.get(notification_uid);
                    }
                    if (photo != null && photo.getAvatarBitMap() != null) {
                        bitmap = photo.getAvatarBitMap();
                    }
                }
                if (bitmap != null) {
                    userIcon.setImageBitmap(bitmap);
                    userIcon.setVisibility(View.VISIBLE);
                    userIconFake.setVisibility(View.GONE);
                } else if (notification_AdminImg != null && !notification_AdminImg.isEmpty()) {
                    userIcon.setImageBitmap(CompressedCode.StringToBitMap(notification_AdminImg));
                    userIcon.setVisibility(View.VISIBLE);
                    userIconFake.setVisibility(View.GONE);

                } else {
                    String splitText = ApplicationLoader.getSplitStringForImage(userName.getText().toString());
                    // The invitation letter avatar uses the second ContactColor constant rather
                    // than a per-contact colorCode, since none is read on this path.
                    String displayColorCode = ContactColor.values()[1].toString();
                    TextDrawable textDrawable = mDrawableBuilder.build(splitText, Color.parseColor("#" + displayColorCode));
                    userIconFake.setImageDrawable(textDrawable);
                    userIcon.setVisibility(View.GONE);
                    userIconFake.setVisibility(View.VISIBLE);
                }
                sendInvitationBtn.setVisibility(View.GONE);
                // Replaces the "#username#" placeholder in the string resource with the name just
                // shown, so the text matches the header.
                String tempMsg = getString(R.string.wantedMsg).replace("#username#",userName.getText().toString());
                invitationText.setText(tempMsg);
                rl_confirmDecline.setVisibility(View.VISIBLE);
                // Any non-zero block value counts as blocked. In that state both decline and
                // confirm first offer to unblock instead of acting.
                if (mydb.takeIsBlockUser(chatId) == 0) {
                    isBlock = false;
                } else {
                    isBlock = true;
                }
            }
            cursorUid.close();
        }
        // The full image opens only for a known uid with a cached avatar and imgFlag false. The
        // Constant flags are set so that userImageBoolean is the only image-source flag left true
        // when ShowHighResImage is launched.
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (chatId != null &&! chatId.isEmpty() && userImage != null && !imgFlag) {
                    Constant.highImageGroupDetail = false;
                    Constant.userImageBoolean = true;
                    Constant.sharedImageBoolean = false;
                    Constant.highImageMemberDetail = false;
                    Constant.adminImageBoolean = false;
                    ShowHighResImage.launch(UserDetailActivity.this, view.findViewById(R.id.userIcon), userImage, displayName, "",phoneNumber,chatId);

                }
            }
        });
        // Scrolling down, or any change that is not upward, shows the toolbar title and solid
        // background. Scrolling up hides them only on reaching the very top: a move from 120 to 40
        // keeps the title, and from 40 to 0 hides it.
        scrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY < oldScrollY) {
                    if (scrollX == 0 && scrollY == 0) {
                        userNameTool.setVisibility(View.GONE);
                        toolbar.setBackgroundColor(Color.parseColor("#00424242"));
                    }
                } else {
                    // Checking visibility first keeps every downward scroll event from resetting
                    // the same colour and visibility again.
                    if (userNameTool.getVisibility() == View.GONE) {
                        userNameTool.setVisibility(View.VISIBLE);
                        toolbar.setBackgroundColor(Color.parseColor("#0277bd"));
                    }
                }
            }
        });
        ll_groupInCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no shared groups found by getCommonGroup, a toast replaces the list dialog.
                if (fdUserPopups.size() > 0) {
                    showCommonGroup();
                } else {
                    Toast.makeText(UserDetailActivity.this, getString(R.string.noGroup), Toast.LENGTH_SHORT).show();
                }
            }
        });
        ll_addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContactMethod();
            }
        });
        ll_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForChat();
            }
        });
        // Sends a new chat invitation through PrivateChatRequest, whose background step calls the
        // activity-level POST with the "invite/chat" path; offline, a popup is shown instead.
        sendInvitationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Boolean.valueOf(ConnectionDetector.isOnline(UserDetailActivity.this)))
                    new PrivateChatRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "invite/chat"});
                else {
                    String text = getString(R.string.no_internet);
                    CompressedCode.popup(UserDetailActivity.this, text);
                }
            }
        });
        // Opens the shared-media list for this private chat. CLEAR_TOP reuses an existing
        // ShareMediaActivity in the task instead of stacking another.
        tv_sharedMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserDetailActivity.this, ShareMediaActivity.class);
                intent.putExtra("chatId", chatId);
                intent.putExtra("type", "etherPrivate");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        tv_clearHistroy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory(UserDetailActivity.this, chatId);
            }
        });
        // muteChat flips the state stored in the database, so tapping the label and tapping the
        // switch behave the same way.
        tv_mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muteChat();
            }
        });
        // Flips the "headerOn" preference, which defaults to true when unset, and moves the switch
        // to the new value so the two stay in step.
        channelInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preferences.getBoolean("headerOn", true)) {
                    ApplicationLoader.editSharedBoolen("headerOn", false);
                    togglechannelInfo.setChecked(false);
                } else {
                    ApplicationLoader.editSharedBoolen("headerOn", true);
                    togglechannelInfo.setChecked(true);
                }
            }
        });
        // Same pattern as headerOn, applied to the "advanceChat" preference.
        channelOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preferences.getBoolean("advanceChat", true)) {
                    ApplicationLoader.editSharedBoolen("advanceChat", false);
                    togglechannelOption.setChecked(false);
                } else {
                    ApplicationLoader.editSharedBoolen("advanceChat", true);
                    togglechannelOption.setChecked(true);
                }
            }
        });
        // Blocking is offered only outside group mode. A stored block value of 0 sends a block
        // request with value 1; anything else sends an unblock request with value 0. BlockRequest
        // uses that value after a 200 response to decide which local state to write.
        tv_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Constant.groupChatBoolean){
                    if (mydb.takeIsBlockUser(chatId) == 0) {
                        new BlockRequest(chatId, preferences,1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "user/block?user="+ chatId});
                    } else {
                        new BlockRequest(chatId, preferences,0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "user/unblock?user="+ chatId});
                    }
                }
            }
        });
        // tv_delete acts on the current chat state. Not active means deleting the pending invite.
        // Active and not declined means leaving the chat, keeping its history. Active and declined
        // means resending, unless the user is blocked, in which case the unblock prompt comes
        // first.
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActive == 0) {ShowspopupforDeleteInvitePrivateNotification();}
                else {
                    if (isDecline == 0){
                        ShowspopupforDeletePrivateNotification(true);
                    }else{
                        if(mydb.takeIsBlockUser(chatId) == 1){
                            String tempmsg = ApplicationLoader.getContext().getString(R.string.unblockStartGroup).replace("#userName#", EtherReceiveMsgServiceClass.getName(chatId, mydb,""));
                            popupBlock(UserDetailActivity.this,tempmsg,chatId,preferences);
                        }else {
                            if (Boolean.valueOf(ConnectionDetector.isOnline(UserDetailActivity.this))){
                                // The resend request goes through PrivateChatRequestResend, whose
                                // own POST builds the body from uidPhone or uidEmail instead of
                                // chatId.
                                new PrivateChatRequestResend().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "invite/chat");
                            }else {
                                String text = getString(R.string.no_internet);
                                CompressedCode.popup(UserDetailActivity.this, text);
                            }
                        }
                    }
                }
            }
        });
        tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current field values are handed to removePopup as final parameters, so its
                // button acts on the values the fields had when the dialog opened.
                removePopup(UserDetailActivity.this,chatId,phoneNumber,idPhone,email,idEmail);
            }
        });
        declineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isBlock was read from the database in the invitation branch of onCreate, so an
                // inviter that is blocked must be unblocked before the invite can be declined.
                if(isBlock){
                    String tempmsg = ApplicationLoader.getContext().getString(R.string.unblockStartGroup).replace("#userName#", EtherReceiveMsgServiceClass.getName(notification_uid, mydb,""));
                    popupBlock(UserDetailActivity.this,tempmsg,notification_uid,preferences);
                }else {
                    ShowspopupforDeclinePrivateNotification(UserDetailActivity.this, notification_AdminName);
                }
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isBlock){
                    String tempmsg = ApplicationLoader.getContext().getString(R.string.unblockStartGroup).replace("#userName#", EtherReceiveMsgServiceClass.getName(notification_uid,mydb,""));
                    popupBlock(UserDetailActivity.this,tempmsg,notification_uid,preferences);
                }else{
                    // Accepting posts to user/chats with the inviter's uid; ConfirmChat runs
                    // posetRequestConfirmChat in the background.
                    if (Boolean.valueOf(ConnectionDetector.isOnline(UserDetailActivity.this)))
                        new ConfirmChat().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "user/chats?inviter=" + notification_uid});
                    else {
                        String text = getString(R.string.no_internet);
                        CompressedCode.popup(UserDetailActivity.this, text);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static field means code reading it no longer reaches a destroyed activity.
        userDetailActivity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding happens on every resume and unbinding on every stop, so the service callback is
        // registered only while the screen is started.
        doBindService();
        // The flag is set by addContactMethod before it launches the contacts editor. On return,
        // callDataMethod rereads userLocalId so a newly saved contact hides the add-contact row.
        if(addContactFlag){
            callDataMethod();
            ll_addContact.setVisibility((chatId != null && !chatId.isEmpty() && (userLocalId == null || userLocalId.isEmpty())) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbind from the service
        if (bound) {
            // Unbinding uses the application context, the same context that bindService used in
            // doBindService, so the pairing matches. The callback is cleared right after so the
            // service stops calling into this screen.
            getApplicationContext().unbindService(serviceConnection);
            etherReceiveMsgServiceClass.setServiceCallbackForUser(null); // unregister
            bound = false;
        }
    }

    private void doBindService() {
        // Bind to the message service
        Intent intent = new Intent(getApplicationContext(),EtherReceiveMsgServiceClass.class);
        // BIND_AUTO_CREATE starts the service if it is not running, so the binding succeeds even
        // when nothing else has started it.
        getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Opens the system insert-contact screen prefilled with displayName and the phone number
     * stored as a work number. Nothing happens when phoneNumber is empty. addContactFlag is set
     * first so onResume refreshes the data, and a device without a handler gets a toast.
     */
    private void addContactMethod(){
        if (phoneNumber!=null && !phoneNumber.isEmpty()) {
            try {
                addContactFlag=true;
                ArrayList<ContentValues> operationList = new ArrayList<ContentValues>();
                Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                ContentValues values = new ContentValues();
                // Each ContentValues row in Insert.DATA needs its MIME type so the contacts app
                // knows it is a phone entry.
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.DATA1, phoneNumber);
                values.put(ContactsContract.CommonDataKinds.Phone.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                operationList.add(values);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, displayName);
                intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, operationList);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.cantSave), Toast.LENGTH_SHORT).show();
                ApplicationLoader.trackException(e);
            }
        }
    }
    /**
     * Resolves the contact's phone, email, server uids, avatar, status, birthday and display name
     * from the cached maps and database. It then sets isApp and which option sections are visible.
     * It runs from onCreate, from onResume after adding a contact, and from refreshUserInfo, so it
     * must tolerate being run again on a screen already filled.
     */
    private void callDataMethod() {
        // A non-empty chatModeType means the contact is known by a local phone or email row keyed
        // by commId; otherwise it is known only by the server uid in chatId.
        if (chatModeType != null && !chatModeType.isEmpty()) {
            // Phone path: copies the phone row's fields. If the phone has a server id whose uid
            // entry links an email, the email's address, server uid and row id are taken too, and
            // tempName ends as the email.
            if (chatModeType.compareToIgnoreCase("phoneTable") == 0) {
                if (ContactsLoaderDB.phoneMap.containsKey(commId)) {
                    Phone phone = ContactsLoaderDB.phoneMap.get(commId);
                    userId = phone.getUserId();phoneNumber = phone.getPhone();
                    tempName=phoneNumber;uidPhone = phone.getServerId();
                    idPhone = phone.getId();firstName = phone.getFirstName();
                    lastName = phone.getLastName();
                    if (!ContactsLoaderDB.phoneMap.get(commId).getServerId().isEmpty()) {
                        UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(ContactsLoaderDB.phoneMap.get(commId).getServerId());
                        if (uidDataClass != null && uidDataClass.getEmailId() != 0) {
                            email = ContactsLoaderDB.emailMap.get(String.valueOf(uidDataClass.getEmailId())).getEmail();
                            tempName=email;
                            uidEmail = ContactsLoaderDB.emailMap.get(String.valueOf(uidDataClass.getEmailId())).getServerUid();
                            idEmail = ContactsLoaderDB.emailMap.get(String.valueOf(uidDataClass.getEmailId())).getId();
                        }
                    }
                    // The avatar is keyed by the phone's server id, not by chatId.
                    if (ContactsLoaderDB.imageMap.containsKey(uidPhone)) {
                        userImage = ContactsLoaderDB.imageMap.get(uidPhone).getAvatarBitMap();
                        imgFlag = ContactsLoaderDB.imageMap.get(uidPhone).isImgFlag();
                    }
                }
                // Status and birthday come from the database by the phone's server uid; each view
                // is hidden when its row is missing or its text is empty.
                if(uidPhone != null && !uidPhone.isEmpty()) {
                    Cursor cursor = mydb.getUserServerInfoDetails(uidPhone);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String status = cursor.getString(cursor.getColumnIndex("usi_status"));
                        if(status != null && !status.isEmpty()){viewStatus.setVisibility(View.VISIBLE);userStatus.setVisibility(View.VISIBLE);userStatus.setText(status);}
                        else{viewStatus.setVisibility(View.GONE);userStatus.setVisibility(View.GONE);}
                    }else{viewStatus.setVisibility(View.GONE);userStatus.setVisibility(View.GONE);}
                    cursor.close();
                    Cursor cursor2 = mydb.getBirthData(uidPhone);
                    if(cursor2.getCount()>0){
                        cursor2.moveToFirst();
                        String birthDay = cursor2.getString(cursor2.getColumnIndex("birth_full_date"));
                        ll_birthday.setVisibility(View.VISIBLE);
                        tv_birthday.setText(birthDay);
                    }
                    else{ll_birthday.setVisibility(View.GONE);}
                    cursor2.close();
                }else{ll_birthday.setVisibility(View.GONE);}
            } else {
                // Email path mirrors the phone path. A linked phone found through uidMap overrides
                // tempName and supplies the avatar key.
                if (ContactsLoaderDB.emailMap.containsKey(commId)) {
                    Email email = ContactsLoaderDB.emailMap.get(commId);
                    userId = email.getUserId();this.email = email.getEmail();
                    tempName=this.email;
                    uidEmail = email.getServerUid();
                    idEmail = email.getId();
                    firstName = email.getFirstName();
                    lastName = email.getLastName();
                    if(uidEmail != null && !uidEmail.isEmpty()) {
                        Cursor cursor2 = mydb.getBirthData(uidEmail);
                        if(cursor2.getCount()>0){
                            cursor2.moveToFirst();
                            String birthDay = cursor2.getString(cursor2.getColumnIndex("birth_full_date"));
                            ll_birthday.setVisibility(View.VISIBLE);
                            tv_birthday.setText(birthDay);
                        }
                        else{ll_birthday.setVisibility(View.GONE);}
                        cursor2.close();

                    }else{ll_birthday.setVisibility(View.GONE);}
                    if (!ContactsLoaderDB.emailMap.get(commId).getServerUid().isEmpty()) {
                        UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(ContactsLoaderDB.emailMap.get(commId).getServerUid());
                        if (uidDataClass != null && uidDataClass.getPhoneId() != 0) {
                            phoneNumber = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId())).getPhone();
                            tempName=phoneNumber;
                            uidPhone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId())).getServerId();
                            idPhone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId())).getId();
                            // The avatar lookup prefers the linked phone's server id and falls
                            // back to chatId only when chatId is in both uidMap and imageMap.
                            if (ContactsLoaderDB.imageMap.containsKey(uidPhone)) {
                                userImage = ContactsLoaderDB.imageMap.get(uidPhone).getAvatarBitMap();
                                imgFlag = ContactsLoaderDB.imageMap.get(uidPhone).isImgFlag();
                            } else if (ContactsLoaderDB.uidMap.containsKey(chatId) && ContactsLoaderDB.imageMap.containsKey(chatId)) {
                                userImage = ContactsLoaderDB.imageMap.get(chatId).getAvatarBitMap();
                                imgFlag = ContactsLoaderDB.imageMap.get(chatId).isImgFlag();
                            }
                        }
                    }
                }
            }

            // Display name order: the UserDetails display name, then first and last name joined
            // with a space and trimmed, then tempName with isFlag set. For example "Ana" and "Lee"
            // give "Ana Lee", while two empty strings give " ", which trims to "" and falls back
            // to tempName.
            if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                displayName = ContactsLoaderDB.userDetailsMap.get(userId).getDisplayName();
                colorCode = ContactsLoaderDB.userDetailsMap.get(userId).getColorCode();
                userLocalId = ContactsLoaderDB.userDetailsMap.get(userId).getLocalContactId();
                if (displayName == null || displayName.isEmpty()) {displayName = (firstName + " " + lastName).trim();}
                if (displayName != null && !displayName.isEmpty()) {
                    userName.setText(displayName); userNameTool.setText(displayName);
                }else {displayName = tempName;
                    userName.setText(displayName); userNameTool.setText(displayName);
                    isFlag = true;}
            }else{
                userName.setText(getString(R.string.accountDeleted));
                userNameTool.setText(getString(R.string.accountDeleted));
            }
        } else {
            // Server-uid path: the uid entry supplies the status line and a linked phone id or
            // email id; the phone link is checked first.
            if (ContactsLoaderDB.uidMap.containsKey(chatId)) {
                UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(chatId);
                String status = uidDataClass.getStatus();
                if(status != null && !status.isEmpty()){viewStatus.setVisibility(View.VISIBLE);userStatus.setVisibility(View.VISIBLE);userStatus.setText(status);}
                else{viewStatus.setVisibility(View.GONE);userStatus.setVisibility(View.GONE);}
                if (uidDataClass.getPhoneId() != 0) {
                    if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                        Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                        tempName=phone.getPhone();
                        userId = phone.getUserId();phoneNumber = phone.getPhone();
                        if (!ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                            // Without a UserDetails entry the name is built from the uid entry's
                            // own names, each null treated as "" and trimmed. For example " Ana "
                            // and null give "Ana ", which trims to "Ana".
                            displayName = ((uidDataClass.getFirstName() != null ? uidDataClass.getFirstName().trim() : "") + " " + (uidDataClass.getLastName() != null ? uidDataClass.getLastName().trim() : "")).trim();
                        } else {
                            UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
                            colorCode = userDetails.getColorCode();userLocalId = userDetails.getLocalContactId();
                            if (userDetails.getDisplayName() == null || userDetails.getDisplayName().isEmpty()) {
                                displayName = (phone.getFirstName() + " " + phone.getLastName()).trim();
                            } else {
                                displayName = userDetails.getDisplayName();
                            }
                        }
                    }
                } else {
                    // Neither a phone link nor an email link: a fixed ContactColor constant and
                    // the uid entry's names are used.
                    if (uidDataClass.getEmailId() == 0) {
                        colorCode = ContactColor.values()[4].toString();
                        displayName = (uidDataClass.getFirstName() + " " + uidDataClass.getLastName()).trim();
                    } else {
                        if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(uidDataClass.getEmailId()))) {
                            Email email = ContactsLoaderDB.emailMap.get(String.valueOf(uidDataClass.getEmailId()));
                            tempName=email.getEmail();
                            userId = email.getUserId();this.email = email.getEmail();
                            if (!ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                                displayName = ((uidDataClass.getFirstName() != null ? uidDataClass.getFirstName().trim() : "") + " " + (uidDataClass.getLastName() != null ? uidDataClass.getLastName().trim() : "")).trim();
                            } else {
                                UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
                                colorCode = userDetails.getColorCode();userLocalId = userDetails.getLocalContactId();
                                if (userDetails.getDisplayName() == null || userDetails.getDisplayName().isEmpty()) {
                                    displayName = (email.getFirstName() + " " + email.getLastName()).trim();
                                } else {
                                    displayName = userDetails.getDisplayName();
                                }

                            }
                        }
                    }
                }
                // An empty name at this point falls back to the phone or email kept in tempName,
                // and isFlag records that fallback.
                if (displayName != null && !displayName.isEmpty()) {
                    userName.setText(displayName);
                    userNameTool.setText(displayName);
                }else{
                    displayName = tempName;
                    userName.setText(tempName);
                    userNameTool.setText(tempName);isFlag = true;}
            } else {
                // A uid missing from uidMap shows the intent's name if one was given, else the
                // account-deleted text.
                if (name != null && !name.isEmpty()) {
                    displayName = name;
                    userName.setText(displayName);
                    userNameTool.setText(displayName);

                }else{
                    userName.setText(getString(R.string.accountDeleted));
                    userNameTool.setText(getString(R.string.accountDeleted));
                }
            }
        }
        // After either path, a known phone also pulls the linked email through mapByPhone and
        // uidMap. The lookup expects mapByPhone to hold this number.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            userPhone.setText(phoneNumber);userPhone.setVisibility(View.VISIBLE);
            UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(ContactsLoaderDB.mapByPhone.get(phoneNumber).getServerId());
            if (uidDataClass != null && uidDataClass.getEmailId() != 0) {
                Email email2 = ContactsLoaderDB.emailMap.get(String.valueOf(uidDataClass.getEmailId()));
                email = email2.getEmail();userEmail.setText(email);userEmail.setVisibility(View.VISIBLE);
            }
        } else {userPhone.setVisibility(View.GONE);}

        // A known email likewise pulls the linked phone through mapByEmail and uidMap, and its
        // number replaces the text shown in userPhone.
        if (email != null && !email.isEmpty()) {
            userEmail.setText(email);userEmail.setVisibility(View.VISIBLE);
            UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(ContactsLoaderDB.mapByEmail.get(email).getServerUid());
            if (uidDataClass != null && uidDataClass.getPhoneId() != 0) {
                Phone phone1 = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                userPhone.setText(phone1.getPhone());userPhone.setVisibility(View.VISIBLE);
            }
        } else {userEmail.setVisibility(View.GONE);}

        // isApp comes from the phone's app flag when the number is in mapByPhone. Otherwise a
        // non-empty chatId sets it true and loads the birthday by chatId. When neither applies,
        // the earlier value stays.
        if(phoneNumber != null && !phoneNumber.isEmpty() && ContactsLoaderDB.mapByPhone.containsKey(phoneNumber)){
            isApp=(ContactsLoaderDB.mapByPhone.get(phoneNumber).getIsAppId());
        }else if(chatId != null && !chatId.isEmpty()){
            isApp=true;
            Cursor cursor2 = mydb.getBirthData(chatId);
            if(cursor2.getCount()>0){
                cursor2.moveToFirst();
                String birthDay = cursor2.getString(cursor2.getColumnIndex("birth_full_date"));
                ll_birthday.setVisibility(View.VISIBLE);
                tv_birthday.setText(birthDay);
            }
            else{ll_birthday.setVisibility(View.GONE);}
            cursor2.close();
        }

        // The account-deleted state is detected by comparing the shown name with that string
        // resource, and it hides every option section.
        if (userName.getText().toString().compareTo(getString(R.string.accountDeleted)) == 0){
            rl_option.setVisibility(View.GONE);
            rl_invitation.setVisibility(View.GONE);
            rl_media_option.setVisibility(View.GONE);
            rl_channel_option.setVisibility(View.GONE);
        }else {
            // Non-app contact: a workspace row keyed by chat mode means an invite was already
            // sent. In that case the code adopts the row's uid, flags, commId and chatModeType and
            // shows the options; without a row it shows the invitation prompt.
            if (!isApp) {
                Cursor workspaceCursor = mydb.getWorkspaceAsChatMode(commId, chatModeType);
                if (workspaceCursor.getCount() > 0) {
                    workspaceCursor.moveToFirst();
                    chatId = workspaceCursor.getString(workspaceCursor.getColumnIndex("typeid"));
                    isActive = workspaceCursor.getInt(workspaceCursor.getColumnIndex("is_active"));
                    isDecline = workspaceCursor.getInt(workspaceCursor.getColumnIndex("is_decline"));
                    commId = workspaceCursor.getString((workspaceCursor.getColumnIndex("chatmode")));
                    chatModeType = workspaceCursor.getString((workspaceCursor.getColumnIndex("chatmodetype")));
                    // userId is recomputed from the row's own mode and id, since the row may name
                    // a different phone or email row than the intent did.
                    if (chatModeType != null && chatModeType.compareTo("phoneTable") == 0) {
                        if (commId != null && ContactsLoaderDB.phoneMap.containsKey(commId)) {
                            userId = ContactsLoaderDB.phoneMap.get(commId).getUserId();
                        }
                    } else {
                        if (chatModeType != null && chatModeType.compareTo("emailTable") == 0) {
                            if (ContactsLoaderDB.emailMap.containsKey(commId)) {
                                userId = ContactsLoaderDB.emailMap.get(commId).getUserId();
                            }
                        }
                    }
                    if (classMode != null && classMode.compareToIgnoreCase("private") == 0) {
                        showLowOption();
                    }
                    // Block and unblock need a server uid, so both the control and its divider are
                    // hidden without one.
                    if (chatId == null || chatId.isEmpty()) {
                        tv_block.setVisibility(View.GONE);viewBlock.setVisibility(View.GONE);
                    }
                    if (preferences.getBoolean("headerOn", true)) {
                        togglechannelInfo.setChecked(true);
                    } else {
                        togglechannelInfo.setChecked(false);
                    }
                    if (preferences.getBoolean("advanceChat", true)) {
                        togglechannelOption.setChecked(true);
                    } else {
                        togglechannelOption.setChecked(false);
                    }
                    rl_invitation.setVisibility(View.GONE);
                    rl_option.setVisibility(View.VISIBLE);
                    rl_delete_option.setVisibility(View.VISIBLE);
                } else {
                    rl_option.setVisibility(View.GONE);
                    rl_invitation.setVisibility(View.VISIBLE);
                    // The "#userName#" placeholder is replaced with displayName, so the prompt
                    // names the contact just resolved.
                    String tempMsg = getString(R.string.invitationUserMsg).replace("#userName#", displayName);
                    invitationText.setText(tempMsg);
                    rl_media_option.setVisibility(View.GONE);
                    rl_channel_option.setVisibility(View.GONE);
                    rl_delete_option.setVisibility(View.GONE);
                }
                workspaceCursor.close();
                // The early return skips the final hide of the delete section, so that section
                // keeps the visibility set inside this branch.
                return;
            } else {
                // App contact: a workspace row found by uid means a chat exists. It then shows
                // every option section and loads mute state, shared-media count, toggles and block
                // label.
                rl_invitation.setVisibility(View.GONE);
                if (chatId != null && !chatId.isEmpty()) {
                    Cursor privateChatCursor = mydb.getWorkspaceAsUid(chatId);
                    if (privateChatCursor.getCount() > 0) {
                        privateChatCursor.moveToFirst();
                        isActive = privateChatCursor.getInt(privateChatCursor.getColumnIndex("is_active"));
                        isDecline = privateChatCursor.getInt(privateChatCursor.getColumnIndex("is_decline"));
                        rl_option.setVisibility(View.VISIBLE); rl_media_option.setVisibility(View.VISIBLE); rl_channel_option.setVisibility(View.VISIBLE);
                        rl_delete_option.setVisibility(View.VISIBLE);
                    } else {
                        rl_media_option.setVisibility(View.GONE); rl_channel_option.setVisibility(View.GONE);
                        rl_delete_option.setVisibility(View.GONE);
                    }
                    if (mydb.takeIsMute("EtherPrivate", chatId) == 0) {
                        togglemute.setChecked(false);
                    } else {
                        togglemute.setChecked(true);
                    }
                    int sharedMediaCount = mydb.getSharedMediaCount(chatId);
                    // A count of 0 hides the badge rather than showing "0".
                    if (sharedMediaCount == 0) {
                        tv_shared_count.setVisibility(View.GONE);
                    } else {
                        tv_shared_count.setVisibility(View.VISIBLE);
                        tv_shared_count.setText(sharedMediaCount + "");
                    }
                    if (preferences.getBoolean("headerOn", true)) {
                        togglechannelInfo.setChecked(true);
                    } else {
                        togglechannelInfo.setChecked(false);
                    }
                    if (preferences.getBoolean("advanceChat", true)) {
                        togglechannelOption.setChecked(true);
                    } else {
                        togglechannelOption.setChecked(false);
                    }
                    // isBlock and the label change together, so the button's action and the
                    // decline and confirm prompts use the same block state.
                    if (mydb.takeIsBlockUser(chatId) == 0) {
                        isBlock = false;tv_block.setText(getString(R.string.block));
                    } else {
                        isBlock = true;tv_block.setText(getString(R.string.unBlock));
                    }
                    // Private class mode keeps the delete section visible by returning early;
                    // otherwise the delete section is hidden after this branch.
                    if (classMode != null && classMode.compareToIgnoreCase("private") == 0) {
                        showLowOption();
                        return;
                    }
                } else {
                    rl_media_option.setVisibility(View.GONE); rl_channel_option.setVisibility(View.GONE);
                }
            }
        }
        // Reached by every path that did not return above, so the delete or leave section is
        // visible only for the non-app row case and for private class mode.
        rl_delete_option.setVisibility(View.GONE);
    }

    /**
     * Confirms deleting a pending invite. The URL identifies the invitee by uid first, then email,
     * then phone, with '+' written as %2B so the query keeps it. For example "+123" becomes
     * "%2B123". If none of the three is set, deleteInviteUrl keeps whatever it held before.
     */
    private void ShowspopupforDeleteInvitePrivateNotification() {
        AlertDialog.Builder alertDialogBuilder;
        // Devices at KitKat or older get the default dialog theme and newer ones get
        // R.style.MyAppDialog; the same split is used for every dialog and progress dialog in this
        // class.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            alertDialogBuilder = new AlertDialog.Builder(this);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAppDialog);
        }
        alertDialogBuilder.setMessage(getString(R.string.deleteInviteesMsg));
        alertDialogBuilder.setCancelable(false).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                alertDialog1.dismiss();
            }
        }).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alertDialog1.dismiss();
                try {
                    if (Boolean.valueOf(ConnectionDetector.isOnline(UserDetailActivity.this))){
                        if(chatId != null && !chatId.isEmpty()){
                            deleteInviteUrl = ApplicationLoader.getLink() + "user/invitations?uid=" + chatId;
                        }else if(email != null && !email.isEmpty()){
                            deleteInviteUrl = ApplicationLoader.getLink() + "user/invitations?email=" + email;
                        }else if(phoneNumber != null && !phoneNumber.isEmpty()){
                            String encodedPhone = phoneNumber.replace("+", "%2B");
                            deleteInviteUrl = ApplicationLoader.getLink() + "user/invitations?phone=" + encodedPhone;
                        }
                        // The URL is stored in the field first because DeleteInviteesChat reads
                        // the field, not its execute argument.
                        new DeleteInviteesChat().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{deleteInviteUrl});
                    }else {
                        // The click already runs on the UI thread, so runOnUiThread runs the popup
                        // immediately.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String text = getString(R.string.no_internet);
                                CompressedCode.popup(UserDetailActivity.this, text);
                            }
                        });
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            }
        });
        alertDialog1 = alertDialogBuilder.create();
        alertDialog1.show();
    }

    /**
     * Runs on a worker thread and sends a DELETE for the invite. On 200 it marks the chat as left,
     * keyed by uid if known, else by email row, else by phone row. It then returns to the home
     * screen. Any other status changes nothing here, and exceptions are only reported through
     * trackException.
     */
    private void makeDeleteInviteesChat(String deleteInviteUrl) {
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Request request1 = new Request.Builder()
                    .url(deleteInviteUrl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .delete()
                    .build();
            Response response1 = client.newCall(request1).execute();
            if (response1 != null) {
                if (response1.code() == 200) {
                    if(chatId != null && !chatId.isEmpty()){
                        // The database row and the cached WorkspaceMsg get the same youLeft text,
                        // message type 10 and flags, so the chat list shows the same state before
                        // and after a reload.
                        mydb.updateWorkspaceAsTypeAndUid(1, "EtherPrivate", chatId, getString(R.string.youLeft),10, 1, "EtherPrivate", 0,"","");
                        if(Constant.msgKeyMap.containsKey("EtherPrivate"+chatId.trim())) {
                            Integer key = Constant.msgKeyMap.get("EtherPrivate" + chatId.trim());
                            extra.WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                            workspaceMsg.setIsActive(1);
                            workspaceMsg.setIsDecline(1);
                            workspaceMsg.setMessage(getString(R.string.youLeft));
                            workspaceMsg.setMsgStatus(0);
                            workspaceMsg.setMsgCast("");
                            workspaceMsg.setMessageType(10);
                        }
                    }else{
                        if(email != null && !email.isEmpty()){
                            mydb.updateWorkspaceAsChatMode(1, "emailTable", idEmail, getString(R.string.youLeft), 10,1, 0, "","");
                            // The cache key is the chat-mode type joined with the trimmed row id,
                            // matching the key the insert paths use when no uid is known.
                            if(Constant.msgKeyMap.containsKey("emailTable"+idEmail.trim())) {
                                Integer key = Constant.msgKeyMap.get("emailTable" + idEmail.trim());
                                extra.WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                                workspaceMsg.setIsActive(1);
                                workspaceMsg.setIsDecline(1);
                                workspaceMsg.setMessage(getString(R.string.youLeft));
                                workspaceMsg.setMsgStatus(0);
                                workspaceMsg.setMsgCast("");
                                workspaceMsg.setMessageType(10);
                            }
                        }else if(phoneNumber != null && !phoneNumber.isEmpty()){
                            mydb.updateWorkspaceAsChatMode(1, "phoneTable", idPhone, getString(R.string.youLeft), 10,1, 0, "","");
                            if(Constant.msgKeyMap.containsKey("phoneTable"+idPhone.trim())) {
                                Integer key = Constant.msgKeyMap.get("phoneTable" + idPhone.trim());
                                extra.WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                                workspaceMsg.setIsActive(1);
                                workspaceMsg.setIsDecline(1);
                                workspaceMsg.setMessage(getString(R.string.youLeft));
                                workspaceMsg.setMsgStatus(0);
                                workspaceMsg.setMsgCast("");
                                workspaceMsg.setMessageType(10);
                            }
                        }
                    }
                    // Starting activities and finishing must happen on the UI thread; CLEAR_TOP
                    // drops any screens above MainScreenActivity, and an open chat screen is
                    // finished as well.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent homeIntent = new Intent(UserDetailActivity.this, MainScreenActivity.class);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(homeIntent);
                            if(ChatScreenActivity.chatInstance != null){
                                try{
                                    ChatScreenActivity.chatInstance.finish();}catch(Exception e){ApplicationLoader.trackException(e);e.printStackTrace();}
                            }
                            finish();
                        }
                    });
                }
            }

            // The response is closed after the status handling so its connection can be reused by
            // OkHttp.
            if(response1!=null){
                response1.close();
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Confirms leaving or deleting a chat. retainChat true uses the leave text and sends
     * retain=true; false uses the delete text. The only caller in this class passes true.
     */
    private void ShowspopupforDeletePrivateNotification(final boolean retainChat) {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            alertDialogBuilder = new AlertDialog.Builder(this);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAppDialog);
        }
        String bodyString = "";
        if (retainChat){ bodyString = getString(R.string.leaveChatMsg);
        }else { bodyString = getString(R.string.deleteChatMsg);}
        alertDialogBuilder.setMessage(bodyString);
        alertDialogBuilder.setCancelable(false).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                alertDialog1.dismiss();
            }
        }).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alertDialog1.dismiss();
                try {
                    if (Boolean.valueOf(ConnectionDetector.isOnline(UserDetailActivity.this))) {
                        // For example, with chatId "u1" and retainChat true the query part becomes
                        // "user/chats?of=u1&retain=true" after the base link.
                        deleteChaturl  = ApplicationLoader.getLink() + "user/chats?of=" + chatId + "&retain=" + retainChat;
                        new DeleteChat(retainChat).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{deleteChaturl});
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String text = getString(R.string.no_internet);
                                CompressedCode.popup(UserDetailActivity.this, text);
                            }
                        });
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                }
            }
        });
        alertDialog1 = alertDialogBuilder.create();
        alertDialog1.show();
    }

    /**
     * Worker-thread DELETE for a chat. On 200 with retainChat it marks the row as left. Without
     * retainChat it deletes the private messages, shared contacts and workspace row and drops the
     * entry from both cache maps. It then clears the current chat and temp ids and goes home.
     */
    private void makeDeleteChat(String deleteChaturl, boolean retainChat) {
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Request request1 = new Request.Builder()
                    .url(deleteChaturl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .delete()
                    .build();
            Response response1 = client.newCall(request1).execute();
            if (response1 != null) {
                if (response1.code() == 200) {
                    if (retainChat) {
                        mydb.updateWorkspaceAsTypeAndUid(1, "EtherPrivate", chatId, getString(R.string.youLeft),10, 1, "EtherPrivate", 0,"","");
                        if(Constant.msgKeyMap.containsKey("EtherPrivate"+chatId.trim())) {
                            Integer key = Constant.msgKeyMap.get("EtherPrivate" + chatId.trim());
                            extra.WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                            workspaceMsg.setIsActive(1);
                            workspaceMsg.setIsDecline(1);
                            workspaceMsg.setMessage(getString(R.string.youLeft));
                            workspaceMsg.setMsgStatus(0);
                            workspaceMsg.setMsgCast("");
                            workspaceMsg.setMessageType(10);
                        }
                    } else {
                        mydb.deletePrivateTableUid(chatId);
                        mydb.deleteShareContactByChatId(chatId);
                        mydb.deleteWorkspaceMsgByTypeId("EtherPrivate", chatId);
                        if(Constant.msgKeyMap.containsKey("EtherPrivate"+chatId.trim())) {
                            Integer key = Constant.msgKeyMap.get("EtherPrivate" + chatId.trim());
                            // The key is read before removal because it is needed to drop the
                            // matching entry from workspaceMsgMap.
                            Constant.msgKeyMap.remove("EtherPrivate" + chatId.trim());
                            Constant.workspaceMsgMap.remove(key);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the current chat and temp ids keeps later screens from
                            // treating the removed chat as the open one.
                            Constant.setChatId("");
                            Constant.setTempId("");
                            Intent homeIntent = new Intent(UserDetailActivity.this, MainScreenActivity.class);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(homeIntent);
                            if(ChatScreenActivity.chatInstance != null){
                                try{
                                    ChatScreenActivity.chatInstance.finish();}catch(Exception e){ApplicationLoader.trackException(e);}
                            }
                            finish();
                        }
                    });
                }
            }

            if(response1!=null){
                response1.close();
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }


    /**
     * Relabels the private-mode actions. tv_remove starts hidden. A contact found in
     * userDetailsMap (or, without chat mode, in uidMap) gets delete-request, leave-chat or
     * resend-request according to isActive and isDecline, and tv_remove shows only for resend. An
     * unknown contact gets only tv_remove.
     */
    private void showLowOption() {
        tv_remove.setVisibility(View.GONE);
        if (chatModeType != null && !chatModeType.isEmpty()) {
            if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                if (isActive == 0) {
                    tv_delete.setVisibility(View.VISIBLE);
                    tv_delete.setText(getString(R.string.deleteRequest));
                } else {
                    if (isDecline == 0) {tv_delete.setVisibility(View.VISIBLE);tv_delete.setText(getString(R.string.leaveChat));}
                    else {tv_remove.setVisibility(View.VISIBLE);tv_delete.setVisibility(View.VISIBLE);tv_delete.setText(getString(R.string.resendRequest));
                    }
                }
            } else {tv_delete.setVisibility(View.GONE);viewDelete.setVisibility(View.GONE);tv_remove.setVisibility(View.VISIBLE);}
        } else {
            if (chatId != null && ContactsLoaderDB.uidMap.containsKey(chatId)) {
                if (isActive == 0) {tv_delete.setVisibility(View.VISIBLE);tv_delete.setText(getString(R.string.deleteRequest));}
                else {
                    if (isDecline == 0) {tv_delete.setVisibility(View.VISIBLE);tv_delete.setText(getString(R.string.leaveChat));}
                    else {tv_delete.setVisibility(View.VISIBLE);tv_delete.setText(getString(R.string.resendRequest));tv_remove.setVisibility(View.VISIBLE);}
                }
            } else {tv_delete.setVisibility(View.GONE);viewDelete.setVisibility(View.GONE);tv_remove.setVisibility(View.VISIBLE);}
        }
    }

    /**
     * Resends a chat invitation: shows a progress dialog, posts in the background through its own
     * POST, and dismisses the dialog afterwards.
     */
    private class PrivateChatRequestResend extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(UserDetailActivity.this);
            } else {
                pDialog = new ProgressDialog(UserDetailActivity.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String doInBackground(String... urls) {

            // This calls the inner class's POST, not the activity's; inside the inner class the
            // nearer member of the same name wins.
            return POST(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final Exception e) {
                // Ignore
            }
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public String POST(String url) {
            String result = "";
            Response response1 = null;

            try {
                JSONObject jsonObject2 = new JSONObject();
                if (displayName!=null && !displayName.isEmpty())
                    jsonObject2.accumulate("firstName", displayName);
                if (uidPhone != null && !uidPhone.isEmpty()) {
                    jsonObject2.accumulate("uid", uidPhone);
                } else if(uidEmail != null && !uidEmail.isEmpty()){
                    jsonObject2.accumulate("uid", uidEmail);
                }else {
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    jsonObject2.accumulate("phoneNum", phoneNumber);
                    // substring(0,1) is reached only after the non-empty check, so a one-character
                    // number is the shortest case handled.
                    if(phoneNumber.substring(0,1).equals("+")){
                    jsonObject2.accumulate("countryCode", "+" +ApplicationLoader.checkCountry(phoneNumber));}
                }

                if (email != null && !email.isEmpty()) {
                    jsonObject2.accumulate("email", email);
                } }
                String json2 = jsonObject2.toString();

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .build();

                RequestBody body1 = RequestBody
                        .create(MediaType.parse("application/json; charset=utf-8"), json2);

                Request request1 = new Request.Builder()
                        .url(url)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("appId", preferences.getString("appId", ""))
                        .addHeader("uid", preferences.getString("uid", ""))
                        .post(body1)
                        .build();

                response1 = client.newCall(request1).execute();
                if (response1 == null) {
                    return null;
                }

                if (response1 != null) {
                    if (response1.code() == 200) {
                        long currentTime = new DateTime().getMillis();
                        result = response1.body().string();
                        JSONObject resultObj = new JSONObject(result);
                        // Without autoConfirm the row waits for approval (inactive, type 1). With
                        // it the chat starts at once (active, type 3), and the server's uid
                        // overwrites both uidPhone and uidEmail.
                        boolean autoConfirm = resultObj.optBoolean("autoConfirm");

                        String responseMsg = getString(R.string.WaitingForApproval);
                        int chatActive = 0;
                        int msgType = 1;
                        if (autoConfirm){
                            chatActive = 1;
                            uidPhone = uidEmail = resultObj.optString("uid");
                            responseMsg = getString(R.string.startYourChatMessageCommunication);
                            msgType = 3;
                        }
                        // A row keyed by uid is updated in place when the chat mode has a uid, or
                        // when there is no chat mode and the row is keyed by chatId. Otherwise the
                        // row keyed by chat mode is deleted and re-inserted
                        // under a fresh wsId, so the cached map and the table keep the same id.
                        String rowUid = (chatModeType == null || chatModeType.isEmpty()) ? chatId : uidPhone;
                        if ((chatModeType == null || chatModeType.isEmpty() || chatModeType.compareToIgnoreCase("phoneTable") == 0) && rowUid !=null && !rowUid.isEmpty()) {
                            mydb.updateWorkspaceAsTypeAndUidMain(0, chatActive, "EtherPrivate", rowUid, responseMsg, currentTime, msgType, 0, "","");
                            Integer keyValue = Constant.msgKeyMap.get("EtherPrivate".trim()+rowUid);
                            extra.WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(keyValue);
                            // The update expects the cached entry under "EtherPrivate" plus rowUid
                            // to exist in workspaceMsgMap.
                            workspaceMsg.setMessage(responseMsg);workspaceMsg.setDateTime(currentTime);workspaceMsg.setMessageType(msgType);
                            workspaceMsg.setIsActive(chatActive);workspaceMsg.setIsDecline(0);workspaceMsg.setSenderName("");workspaceMsg.setMsgStatus(0);
                            workspaceMsg.setMsgCast("");
                        } else if (chatModeType.compareToIgnoreCase("emailTable") == 0 && uidEmail !=null && !uidEmail.isEmpty()) {
                            mydb.updateWorkspaceAsTypeAndUidMain(0, chatActive, "EtherPrivate", uidEmail, responseMsg, currentTime, msgType, 0, "","");
                            Integer keyValue = Constant.msgKeyMap.get("EtherPrivate".trim()+uidEmail);
                            extra.WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(keyValue);
                            workspaceMsg.setMessage(responseMsg);workspaceMsg.setDateTime(currentTime);workspaceMsg.setMessageType(msgType);
                            workspaceMsg.setIsActive(chatActive);workspaceMsg.setIsDecline(0);workspaceMsg.setSenderName("");workspaceMsg.setMsgStatus(0);
                            workspaceMsg.setMsgCast("");
                        } else {
                            // The same lock is taken by sendInviation and the activity's POST, so
                            // row checks, inserts and the wsId counter are not interleaved with
                            // other holders of that lock.
                            synchronized (EtherReceiveMsgServiceClass.chatInviteDataLock) {
                                mydb.deleteWorkspaceMsgByChatMode(commId, chatModeType);
                                if (Constant.msgKeyMap.containsKey(chatModeType + commId.trim())) {
                                    Integer key = Constant.msgKeyMap.get(chatModeType + commId.trim());
                                    Constant.msgKeyMap.remove(chatModeType + commId.trim());
                                    Constant.workspaceMsgMap.remove(key);
                                }
                                // wsId is the next free workspace id. For example, a stored 7
                                // inserts row 7, caches entry 7 and stores 8 for the next insert.
                                int wsId = UserDetailActivity.this.preferences.getInt("wsId", 1);
                                mydb.insertworkspacemsgtable_data(wsId, "EtherPrivate", chatId, responseMsg, "0", currentTime, chatActive, commId, chatModeType, 0, msgType, 0, "", 0, 0, "", "", 0);
                                WorkspaceMsg workspaceMsg1 = getWorkSpaceMsg(wsId, "EtherPrivate", chatId, responseMsg, "0", currentTime, commId, chatModeType, chatActive, 0, displayName, msgType, 0, "", 0, 0, "", "");
                                Constant.workspaceMsgMap.put(wsId, workspaceMsg1);
                                ApplicationLoader.editSharedInt("wsId", wsId + 1);
                                // The cache key uses the uid when one is known; otherwise it uses
                                // the chat-mode type and row id, matching removePopup and
                                // makeDeleteInviteesChat.
                                if (chatId != null && !chatId.isEmpty()) {
                                    Constant.msgKeyMap.put("EtherPrivate".trim()+chatId.trim(), wsId);
                                } else {Constant.msgKeyMap.put(chatModeType.trim()+ commId.trim(), wsId);}
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent homeIntent = new Intent(UserDetailActivity.this, MainScreenActivity.class);
                                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(homeIntent);
                                finish();
                                if(ChatScreenActivity.chatInstance != null){
                                    ChatScreenActivity.chatInstance.finish();
                                }
                            }
                        });
                    }
                }
                // A null response skips close; otherwise the response is closed before returning.
                if(response1 == null)
                    return result;
                response1.close();
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
            }

            return result;
        }
    }

    /**
     * Confirms declining the invite from the given inviter. "Yes" sends a DELETE for the inviter's
     * invitation through DeclineChatUrl when online, and shows the offline popup otherwise.
     */
    private void ShowspopupforDeclinePrivateNotification(Context context, final String notification_AdminName) {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            alertDialogBuilder = new AlertDialog.Builder(context);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAppDialog);
        }
        alertDialogBuilder.setMessage(getString(R.string.declineChatMsg) +" "+ notification_AdminName + "?");

        alertDialogBuilder.setCancelable(false).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alertDialog1.dismiss();
            }
        }).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alertDialog1.dismiss();
                try {
                    if (Boolean.valueOf(ConnectionDetector.isOnline(UserDetailActivity.this))) {
                        // The inviter is identified by notification_uid read in onCreate, not by
                        // chatId.
                        String privateChaturl = ApplicationLoader.getLink() + "user/chats/invitations?inviter=" + notification_uid;
                        new DeclineChatUrl().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{privateChaturl});
                    } else {
                        String text = getString(R.string.no_internet);
                        CompressedCode.popup(UserDetailActivity.this, text);
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    Log.i("EtherMsg exception", e.getMessage());
                }
            }
        });
        alertDialog1 = alertDialogBuilder.create();
        alertDialog1.show();
    }

    /**
     * Offers to unblock a uid before an action that needs it. Cancel does nothing, and Unblock
     * starts BlockRequest with value 0 against the unblock path.
     */
    public void popupBlock(final Context context, String tempmsg, final String uid, final SharedPreferences preferences) {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            alertDialogBuilder = new AlertDialog.Builder(context);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAppDialog);
        }
        alertDialogBuilder.setMessage(tempmsg);

        alertDialogBuilder.setNegativeButton(ApplicationLoader.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialogBuilder.setPositiveButton(ApplicationLoader.getContext().getString(R.string.unBlock), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new BlockRequest(uid, preferences,0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "user/unblock?user=" + uid});
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Raw AsyncTask: doInBackground casts its Object[] to String[]. That works because
     * executeOnExecutor receives a String[] as the varargs array.
     */
    private class DeclineChatUrl extends AsyncTask {

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(UserDetailActivity.this);
            } else {
                pDialog = new ProgressDialog(UserDetailActivity.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        /**
         * declineChat always passes "DELETE" and returns null, so onPostExecute gets null.
         */
        protected String declineChat(String... urls) {
            makeDeclineChat(urls[0], "DELETE");
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object result) {
            dismissProgress((String) result);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final Exception e) {
                // Ignore
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return declineChat((String[]) params);
        }
    }

    /**
     * Sends the decline DELETE. Status 200 and status 400 take the same local steps: mark the
     * invite shown, set the chatInvite row to left, update the cache entry and go home. Other
     * statuses leave everything as is. Only IOException is caught here.
     */
    private void makeDeclineChat(String declineChatUrl, String requestMode) {
        Response response = null;
        try {
            if (requestMode.equals("DELETE")) {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(declineChatUrl)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("appId", preferences.getString("appId", ""))
                        .addHeader("uid", preferences.getString("uid", ""))
                        .delete()
                        .build();

                response = client.newCall(request).execute();


                if (response != null) {
                    if (response.code() == 200) {
                        // Setting is_shown to 1 is what hides the confirm and decline buttons when
                        // onCreate reads this invite row again.
                        mydb.updateChatInviteIsShown(notification_uid, 1);//update is_shown value to 1
                        mydb.updateWorkspaceAsTypeAndUid(1, "chatInvite", notification_uid, getString(R.string.youLeft), 10,0, "chatInvite", 0,"","");
                        if(Constant.msgKeyMap.containsKey("chatInvite"+notification_uid.trim())) {
                            Integer key = Constant.msgKeyMap.get("chatInvite" + notification_uid.trim());
                            extra.WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                            workspaceMsg.setIsActive(0);
                            workspaceMsg.setIsDecline(1);
                            workspaceMsg.setMessage(getString(R.string.youLeft));
                            workspaceMsg.setMsgStatus(0);
                            workspaceMsg.setMsgCast("");
                            workspaceMsg.setIsShown(1);
                            workspaceMsg.setMessageType(10);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent homeIntent = new Intent(UserDetailActivity.this, MainScreenActivity.class);
                                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(homeIntent);
                                finish();
                                if(ChatScreenActivity.chatInstance != null){
                                    ChatScreenActivity.chatInstance.finish();}
                            }
                        });

                    } else if (response.code() == 400) {
                        mydb.updateChatInviteIsShown(notification_uid, 1);
                        mydb.updateWorkspaceAsTypeAndUid(1, "chatInvite", notification_uid, getString(R.string.youLeft), 10, 0, "chatInvite", 0,"","");
                        if(Constant.msgKeyMap.containsKey("chatInvite"+notification_uid.trim())) {
                                Integer key = Constant.msgKeyMap.get("chatInvite" + notification_uid.trim());
                                extra.WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                                workspaceMsg.setIsActive(0);
                                workspaceMsg.setIsDecline(1);
                                workspaceMsg.setMessage(getString(R.string.youLeft));
                                workspaceMsg.setMsgStatus(0);
                                workspaceMsg.setMsgCast("");
                                workspaceMsg.setIsShown(1);
                                workspaceMsg.setMessageType(10);

                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent homeIntent = new Intent(UserDetailActivity.this, MainScreenActivity.class);
                                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(homeIntent);
                                finish();
                                if(ChatScreenActivity.chatInstance != null){
                                    ChatScreenActivity.chatInstance.finish();}
                            }
                        });


                    }


                }
                if(response!=null) {
                    response.close();
                }
            }
        } catch (IOException e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
    }

    /**
     * Runs makeDeleteInviteesChat in the background with a progress dialog; the execute argument
     * is ignored in favour of the deleteInviteUrl field.
     */
    private class DeleteInviteesChat extends AsyncTask {

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(UserDetailActivity.this);
            } else {
                pDialog = new ProgressDialog(UserDetailActivity.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }

        protected String deleteInvitees(String... urls) {
            makeDeleteInviteesChat(deleteInviteUrl);
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object result) {
            dismissProgress((String) result);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final Exception e) {
                // Ignore
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return deleteInvitees((String[]) params);
        }
    }

    /**
     * Carries the retain choice from the dialog into makeDeleteChat, which reads the URL from the
     * deleteChaturl field.
     */
    private class DeleteChat extends AsyncTask {
        boolean retainChat = false;

        public DeleteChat(boolean retainChat) {
            this.retainChat = retainChat;
        }

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(UserDetailActivity.this);
            } else {
                pDialog = new ProgressDialog(UserDetailActivity.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        protected String deleteChat(String... urls) {
            makeDeleteChat(deleteChaturl, retainChat);
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object result) {
            dismissProgress((String) result);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final Exception e) {
                // Ignore
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return deleteChat((String[]) params);
        }
    }

    /**
     * Runs posetRequestConfirmChat in the background to accept an invite, showing the progress
     * dialog meanwhile.
     */
    private class ConfirmChat extends AsyncTask {
        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(UserDetailActivity.this);
            } else {
                pDialog = new ProgressDialog(UserDetailActivity.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String requestConfirm(String... urls) {
            return posetRequestConfirmChat(urls[0]);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object result) {
            dismissProgress((String) result);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final Exception e) {
                // Ignore
            }
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] params) {
            return requestConfirm((String[]) params);
        }
    }

    /**
     * Accepts the invite with an empty POST. On 200, MethodClass.confirmChatMethod returns the
     * chat-mode id used to open the new chat. On 400, the invite is marked left and the
     * already-deleted popup is shown. Other statuses do nothing, and the response body text is
     * returned when it was read.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String posetRequestConfirmChat(String url) {
        String result = "";
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            // OkHttp's post() needs a non-null body, so an empty byte array stands in for a
            // request with no payload.
            RequestBody body1 = RequestBody.create(null, new byte[0]);
            Request request1 = new Request.Builder()
                    .url(url)
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body1)
                    .build();
            Response response = client.newCall(request1).execute();
            if (response == null)
            {return null;}
            if (response != null) {
                if (response.code() == 200) {
                    result = response.body().string();
                    final int cid = MethodClass.confirmChatMethod(UserDetailActivity.this, notification_uid, notification_AdminImg, notification_AdminName, notification_AdminPhone);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Constant.groupChatBoolean = false;
                            // When the confirmed uid is already the current chat, its loaded state
                            // is kept; otherwise the current chat switches and its message map is
                            // reset.
                            if (notification_uid.equals(Constant.getChatId())){
                                Constant.setFlagChangeChat(false);
                            }else{
                                Constant.setChatId(notification_uid);
                                Constant.setFlagChangeChat(true);
                                Constant.timeStamp=1L;
                                Constant.mapChat.clear();
                            }
                            Constant.mapChat.clear();
                            // The invite row is deleted because the chat now exists as a private
                            // chat, so the invite must not be offered again.
                            mydb.deleteChatInviteUid(notification_uid);
                            ApplicationLoader.editSharedBoolen("isGroup",false);
                            Intent intent = new Intent(UserDetailActivity.this, ChatScreenActivity.class);
                            intent.putExtra("isShare", false);
                            intent.putExtra("chatModeId", String.valueOf(cid));
                            // The chat opens as phone mode, active and not declined, with cid as
                            // the chat-mode id.
                            intent.putExtra("chatModeType", "phoneTable");
                            intent.putExtra("isActive", 1);
                            intent.putExtra("isDecline", 0);
                            intent.putExtra("chatId", notification_uid);
                            intent.putExtra("type", "etherPrivate");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            if(ChatScreenActivity.chatInstance != null){
                                ChatScreenActivity.chatInstance.finish();}
                        }
                    });
                } else if (response.code() == 400) {
                    mydb.updateChatInviteIsShown(notification_uid, 1);
                    mydb.updateWorkspaceAsTypeAndUid(1, "chatInvite", notification_uid, getString(R.string.youLeft), 10, 0, "chatInvite", 0, "", "");
                    if(Constant.msgKeyMap.containsKey("chatInvite"+notification_uid.trim())) {
                        Integer key = Constant.msgKeyMap.get("chatInvite" + notification_uid.trim());
                        extra.WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(key);
                        workspaceMsg.setIsActive(0);
                        workspaceMsg.setIsDecline(1);
                        workspaceMsg.setMessage(getString(R.string.youLeft));
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setIsShown(1);
                        workspaceMsg.setMsgCast("");
                        workspaceMsg.setMessageType(10);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Showspopupfor400(UserDetailActivity.this);
                        }
                    });
                }


                if(response!=null)
                    response.close();
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Single-button notice that the invite no longer exists. OK goes to the home screen and
     * finishes any open chat screen.
     */
    private void Showspopupfor400(Context context) {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            alertDialogBuilder = new AlertDialog.Builder(context);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAppDialog);
        }
        alertDialogBuilder.setMessage(getString(R.string.alreadyDeleted));
        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alertDialog1.dismiss();
                Intent homeIntent = new Intent(UserDetailActivity.this, MainScreenActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
                if(ChatScreenActivity.chatInstance != null){
                    ChatScreenActivity.chatInstance.finish();}
            }
        });
        alertDialog1 = alertDialogBuilder.create();
        alertDialog1.show();
    }

    /**
     * Its own chatId and preferences fields shadow the activity's, so the request always targets
     * the uid it was built with. value 1 means block and 0 means unblock.
     */
    private class BlockRequest extends AsyncTask {
        private final String chatId;
        private final SharedPreferences preferences;
        private final int value;

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(UserDetailActivity.this);
            } else {
                pDialog = new ProgressDialog(UserDetailActivity.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }

        public BlockRequest(String chatId, SharedPreferences preferences,int value) {
            this.chatId = chatId;
            this.preferences = preferences;
            this.value = value;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String requestBlock(String... urls) {
            return postBlockRequest(urls[0], chatId, preferences,value);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object result) {
            dismissProgress((String) result);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgress(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final Exception e) {
                // Ignore
            }
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] params) {
            return requestBlock((String[]) params);
        }
    }

    /**
     * Sends a block or unblock POST. On 200 with value 0 it clears the block flag in the user
     * table, uidMap, both workspace row types and one cache entry. On 200 with value 1 it sets the
     * flag in the user table and uidMap only. It returns "" in every case.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postBlockRequest(String url, String chatId, SharedPreferences preferences,int value) {
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            RequestBody body1 = RequestBody.create(null, new byte[0]);
            Request request1 = new Request.Builder()
                    .url(url)
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body1)
                    .build();
            Response response = client.newCall(request1).execute();
            if (response != null) {
                if (response.code() == 200) {
                    if(value == 0){
                        // The label must change on the UI thread, while the database and map
                        // writes stay on this worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_block.setText(getString(R.string.block));
                            }
                        });
                        isBlock = false;
                        mydb.updateUserServerBlock(chatId,0);
                        if(ContactsLoaderDB.uidMap.containsKey(chatId)){
                            ContactsLoaderDB.uidMap.get(chatId).setBlock(0);
                        }
                        mydb.updateWorkspaceBlock(chatId,"EtherPrivate", 0);
                        mydb.updateWorkspaceBlock(chatId,"chatInvite", 0);
                        // The private entry is preferred; the invite entry is updated only when no
                        // private entry is cached.
                        if(Constant.msgKeyMap.containsKey("EtherPrivate"+chatId.trim())){
                            Integer updateKey = Constant.msgKeyMap.get("EtherPrivate"+chatId.trim());
                            extra.WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(updateKey);
                            workspaceMsg.setBlock(0);
                        }else if(Constant.msgKeyMap.containsKey("chatInvite"+chatId.trim())){
                            Integer updateKey = Constant.msgKeyMap.get("chatInvite"+chatId.trim());
                            extra.WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(updateKey);
                            workspaceMsg.setBlock(0);
                        }
                    }else if(value == 1){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_block.setText(getString(R.string.unBlock));
                            }
                        });
                        isBlock = true;
                        mydb.updateUserServerBlock(chatId,1);
                        if(ContactsLoaderDB.uidMap.containsKey(chatId)){
                            ContactsLoaderDB.uidMap.get(chatId).setBlock(1);
                        }
                    }
                }
            }
            if(response!=null)
                response.close();
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
        return "";
    }

    /**
     * Confirms clearing a chat's history. Yes resets the current chat markers and blanks the
     * workspace row's last-message fields in table and cache. It then deletes group or private
     * messages plus their queue data by groupChatBoolean, removes shared contacts and sets
     * deleteSomething.
     */
    private void clearHistory(Context context, final String chatKey) {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            alertDialogBuilder = new AlertDialog.Builder(context);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAppDialog);
        }
        alertDialogBuilder.setMessage(context.getString(R.string.chatHistory));
        alertDialogBuilder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Constant.setFlagChangeChat(true);
                Constant.timeStamp=1L;
                Constant.setChatId("");
                Constant.setTempId("");
                if (Constant.groupChatBoolean) {
                    // Group rows use the "EtherGrp" type and private rows "EtherPrivate"; the
                    // cache key is that type plus the trimmed chat key.
                    mydb.updateWorkspaceMsgTableNotTime(chatKey,"EtherGrp","","",0,0,"",0,0,"","");
                    if(Constant.msgKeyMap.containsKey("EtherGrp"+(chatKey))){
                        Integer updateKey = Constant.msgKeyMap.get("EtherGrp".trim()+chatKey.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(updateKey);
                        workspaceMsg.setMessage("");
                        workspaceMsg.setMessageType(0);
                        workspaceMsg.setMessageRead(0);
                        workspaceMsg.setAck("");
                        workspaceMsg.setDeleteChat(0);
                        workspaceMsg.setMsgCast("");
                        workspaceMsg.setMsgCount(0);
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setSenderName("");
                    }
                    mydb.deleteGroupMsgTableGid(chatKey);
                    mydb.deleteGrpQueueDataByGid(chatKey);
                } else {
                    mydb.updateWorkspaceMsgTableNotTime(chatKey, "EtherPrivate","","",0,0,"",0,0,"","");
                    if(Constant.msgKeyMap.containsKey("EtherPrivate"+chatKey)) {
                        Integer updateKey = Constant.msgKeyMap.get("EtherPrivate".trim()+chatKey.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(updateKey);
                        workspaceMsg.setMessage("");
                        workspaceMsg.setMessageType(0);
                        workspaceMsg.setMessageRead(0);
                        workspaceMsg.setAck("");
                        workspaceMsg.setMsgCast("");
                        workspaceMsg.setMsgCount(0);
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setDeleteChat(0);
                        workspaceMsg.setSenderName("");
                    }
                    mydb.deletePrivateTableUid(chatKey);
                    mydb.deleteGrpQueueDataByUid(chatKey);
                }
                mydb.deleteShareContactByChatId(chatKey);
                // mapChat holds loaded chat messages, so it is emptied to stop the cleared
                // messages from reappearing from memory.
                Constant.mapChat.clear();
                Constant.deleteSomething=true;
                showPopupDelete.dismiss();
                Toast.makeText(context, context.getString(R.string.clearHistoryMsg), Toast.LENGTH_SHORT).show();

            }
        });
        alertDialogBuilder.setCancelable(false).setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showPopupDelete.dismiss();

            }
        });
        showPopupDelete = alertDialogBuilder.create();
        showPopupDelete.show();
    }

    /**
     * Confirms removing a chat from the list. A uid removes the private workspace row, messages
     * and shared contacts. Otherwise the workspace row keyed by phone row id, then by email row
     * id, is removed, and the screen returns home.
     */
    private void removePopup(Context context, final String chatId, final String phoneNumber,final String idPhone,final String email,final String idEmail) {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            alertDialogBuilder = new AlertDialog.Builder(context);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAppDialog);
        }
        alertDialogBuilder.setMessage(context.getString(R.string.chatHistory));
        alertDialogBuilder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (chatId != null && !chatId.isEmpty()) {
                    mydb.deleteWorkspaceMsgByUid("EtherPrivate", chatId);
                    mydb.deletePrivateTableUid(chatId);
                    mydb.deleteShareContactByChatId(chatId);
                    if(Constant.msgKeyMap.containsKey("EtherPrivate"+chatId)){
                        Integer updateKey = Constant.msgKeyMap.get("EtherPrivate"+chatId.trim());
                        Constant.msgKeyMap.remove("EtherPrivate"+chatId.trim());
                        Constant.workspaceMsgMap.remove(updateKey);
                    }
                }else if(phoneNumber!=null && !phoneNumber.isEmpty()){
                    mydb.deleteWorkspaceMsgByChatMode(idPhone,"phoneTable");
                    if(Constant.msgKeyMap.containsKey("phoneTable"+idPhone.trim())){
                        Integer updateKey = Constant.msgKeyMap.get("phoneTable"+idPhone.trim());
                        Constant.msgKeyMap.remove("phoneTable"+idPhone.trim());
                        Constant.workspaceMsgMap.remove(updateKey);
                    }
                }else if(email!=null && !email.isEmpty()){
                    mydb.deleteWorkspaceMsgByChatMode(idEmail,"emailTable");
                    if(Constant.msgKeyMap.containsKey("emailTable"+idEmail.trim())){
                        Integer updateKey = Constant.msgKeyMap.get("emailTable"+idEmail.trim());
                        Constant.msgKeyMap.remove("emailTable"+idEmail.trim());
                        Constant.workspaceMsgMap.remove(updateKey);
                    }
                }
                Intent homeIntent = new Intent(UserDetailActivity.this, MainScreenActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
                if(ChatScreenActivity.chatInstance != null){
                    ChatScreenActivity.chatInstance.finish();
                }
            }
        });
        alertDialogBuilder.setCancelable(false).setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showPopupDelete.dismiss();

            }
        });
        showPopupDelete = alertDialogBuilder.create();
        showPopupDelete.show();
    }

    /**
     * Opens the chat with this contact. Coming from the chat screen simply finishes back to it.
     * Otherwise the code looks for a workspace row by phone row id, then by email row id, and
     * opens it in ChatScreenActivity. When neither exists it calls sendInviation.
     */
    private void goForChat() {
        if(comeFromChat){
            finish();
        }else{
            ApplicationLoader.editSharedBoolen("isGroup",false);
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                Cursor workspaceCursor = mydb.getWorkspaceAsChatMode(idPhone, "phoneTable");
                if (workspaceCursor.getCount() > 0) {
                    workspaceCursor.moveToFirst();
                    Constant.groupChatBoolean=false;
                    // The current chat is switched only when the row's uid differs, so reopening
                    // the same chat keeps its loaded messages.
                    if(workspaceCursor.getString(workspaceCursor.getColumnIndex("typeid")).equals(Constant.getChatId())){
                        Constant.setFlagChangeChat(false);
                    }else{
                        Constant.setChatId(workspaceCursor.getString(workspaceCursor.getColumnIndex("typeid")));
                        Constant.setFlagChangeChat(true);
                        Constant.timeStamp=1L;
                        Constant.mapChat.clear();
                    }
                    String chatModeId = workspaceCursor.getString((workspaceCursor.getColumnIndex("chatmode")));
                    String type = workspaceCursor.getString((workspaceCursor.getColumnIndex("type")));
                    String chatModeType = workspaceCursor.getString((workspaceCursor.getColumnIndex("chatmodetype")));
                    int is_active = workspaceCursor.getInt((workspaceCursor.getColumnIndex("is_active")));
                    int is_decline = workspaceCursor.getInt((workspaceCursor.getColumnIndex("is_decline")));
                    // A chatInvite row opens as an invite; every other row type opens as a private
                    // chat.
                    if (type.compareTo("chatInvite") == 0) {type = "chatInvite";}else{type="etherPrivate";}
                    Intent intent = new Intent(UserDetailActivity.this, ChatScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isShare", false);
                    intent.putExtra("chatModeId", chatModeId);
                    intent.putExtra("chatModeType", chatModeType);
                    intent.putExtra("isActive", is_active);
                    intent.putExtra("chatId", Constant.getChatId());
                    intent.putExtra("isDecline", is_decline);
                    intent.putExtra("type", type);
                    startActivity(intent);
                    workspaceCursor.close();
                } else {
                    workspaceCursor.close();
                    if (email != null && !email.isEmpty()) {
                        Cursor cursor = mydb.getWorkspaceAsChatMode(idEmail, "emailTable");
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            Constant.groupChatBoolean=false;
                            if(cursor.getString(cursor.getColumnIndex("typeid")).equals(Constant.getChatId())){
                                Constant.setFlagChangeChat(false);
                            }else{
                                Constant.setChatId(cursor.getString(cursor.getColumnIndex("typeid")));
                                Constant.setFlagChangeChat(true);
                                Constant.timeStamp=1L;
                                Constant.mapChat.clear();
                            }
                            String chatModeId = cursor.getString((cursor.getColumnIndex("chatmode")));
                            String chatModeType = cursor.getString((cursor.getColumnIndex("chatmodetype")));
                            int is_active = cursor.getInt((cursor.getColumnIndex("is_active")));
                            int is_decline = cursor.getInt((cursor.getColumnIndex("is_decline")));
                            Intent intent = new Intent(UserDetailActivity.this, ChatScreenActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("isShare", false);
                            intent.putExtra("chatModeId", chatModeId);
                            intent.putExtra("chatModeType", chatModeType);
                            intent.putExtra("isActive", is_active);
                            intent.putExtra("isDecline", is_decline);
                            intent.putExtra("chatId", Constant.getChatId());
                            intent.putExtra("type", "etherPrivate");
                            startActivity(intent);
                            cursor.close();
                        } else {
                            cursor.close();
                            sendInviation();
                        }
                    } else {
                        sendInviation();
                    }
                }
            } else {
                Cursor cursor = mydb.getWorkspaceAsChatMode(idEmail, "emailTable");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    Constant.groupChatBoolean=false;
                    if(cursor.getString(cursor.getColumnIndex("typeid")).equals(Constant.getChatId())){
                        Constant.setFlagChangeChat(false);
                    }else{
                        Constant.setChatId(cursor.getString(cursor.getColumnIndex("typeid")));
                        Constant.setFlagChangeChat(true);
                        Constant.timeStamp=1L;
                        Constant.mapChat.clear();
                    }
                    String chatModeId = cursor.getString((cursor.getColumnIndex("chatmode")));
                    String chatModeType = cursor.getString((cursor.getColumnIndex("chatmodetype")));
                    int is_active = cursor.getInt((cursor.getColumnIndex("is_active")));
                    int is_decline = cursor.getInt((cursor.getColumnIndex("is_decline")));
                    Intent intent = new Intent(UserDetailActivity.this, ChatScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isShare", false);
                    intent.putExtra("chatModeId", chatModeId);
                    intent.putExtra("chatModeType", chatModeType);
                    intent.putExtra("isActive", is_active);
                    intent.putExtra("isDecline", is_decline);
                    intent.putExtra("chatId", Constant.getChatId());
                    intent.putExtra("type", "etherPrivate");
                    startActivity(intent);
                    cursor.close();
                } else {
                    cursor.close();
                    sendInviation();
                }
            }
        }
    }

    /**
     * Starts or reopens a private chat. It refuses the user's own phone or email, and refuses a
     * non-app contact when the balance cannot cover the invitation price. Under the invite lock it
     * opens an existing invite by phone, then by chatId, then an existing private row. Only when
     * none exists does it send a new request.
     */
    private void sendInviation() {
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            if (preferences.getString("user_phoneNum", "").compareTo(phoneNumber) == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UserDetailActivity.this, getString(R.string.ownNumber), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
        } else {
            if (email != null && !email.isEmpty()) {
                if (preferences.getString("user_email", "").compareTo(email) == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UserDetailActivity.this, getString(R.string.ownEmail), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
            }
        }
        if (!isApp) {
            // The balance preference is divided by 100 as a float. For example 250 becomes 2.5,
            // which is below a price of 3, so the low-balance toast shows and nothing is sent.
            if (Constant.sendInvitationPrice > (preferences.getFloat("balance", 0) / 100)) {
                Toast.makeText(this, getString(R.string.lowBalMsg), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        synchronized (EtherReceiveMsgServiceClass.chatInviteDataLock) {
            boolean flag = false;
            // An invite found by phone number opens the invite chat and sets flag, which skips
            // every later lookup.
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                Cursor cursor = mydb.getChatInviteByPhone(phoneNumber);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String uid = cursor.getString(cursor.getColumnIndex("chat_uid"));
                    Constant.groupChatBoolean =false;
                    Constant.setFlagChangeChat(true);
                    Constant.timeStamp=1L;
                    Constant.mapChat.clear();
                    ApplicationLoader.editSharedBoolen("isGroup",false);
                    Intent intent = new Intent(UserDetailActivity.this, ChatScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isShare", false);
                    intent.putExtra("chatId", uid);
                    intent.putExtra("type", "chatInvite");
                    startActivity(intent);
                    flag = true;
                }
                cursor.close();
            }
            if (!flag) {
                Cursor cursor = mydb.getChatInviteUid(chatId);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String uid = cursor.getString(cursor.getColumnIndex("chat_uid"));
                    Constant.groupChatBoolean = false;
                    Constant.setFlagChangeChat(true);
                    Constant.timeStamp=1L;
                    Constant.mapChat.clear();
                    ApplicationLoader.editSharedBoolen("isGroup",false);
                    Intent intent = new Intent(UserDetailActivity.this, ChatScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isShare", false);
                    intent.putExtra("chatId", uid);
                    intent.putExtra("type", "chatInvite");
                    startActivity(intent);
                    cursor.close();
                    return;
                }
                cursor.close();
                // Without a uid there is no private row to look up, so a new request is sent
                // directly.
                if (chatId != null && !chatId.isEmpty()) {
                    Cursor workspaceCursor = mydb.getWorkspaceAsUidandType("EtherPrivate", chatId);
                    if (workspaceCursor.getCount() > 0) {
                        workspaceCursor.moveToFirst();
                        Constant.groupChatBoolean=false;
                        Constant.setChatId(workspaceCursor.getString(workspaceCursor.getColumnIndex("typeid")));
                        Constant.setFlagChangeChat(true);
                        Constant.timeStamp=1L;
                        Constant.mapChat.clear();
                        String chatModeId = workspaceCursor.getString((workspaceCursor.getColumnIndex("chatmode")));
                        String chatModeType = workspaceCursor.getString((workspaceCursor.getColumnIndex("chatmodetype")));
                        int is_active = workspaceCursor.getInt((workspaceCursor.getColumnIndex("is_active")));
                        int is_decline = workspaceCursor.getInt((workspaceCursor.getColumnIndex("is_decline")));
                        ApplicationLoader.editSharedBoolen("isGroup",false);
                        Intent intent = new Intent(UserDetailActivity.this, ChatScreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("isShare", false);
                        intent.putExtra("chatModeId", chatModeId);
                        intent.putExtra("chatModeType", chatModeType);
                        intent.putExtra("isActive", is_active);
                        intent.putExtra("isDecline", is_decline);
                        intent.putExtra("chatId", Constant.getChatId());
                        intent.putExtra("type", "etherPrivate");
                        startActivity(intent);
                        workspaceCursor.close();

                    } else {
                        if (workspaceCursor != null)
                            workspaceCursor.close();
                        if (Boolean.valueOf(ConnectionDetector.isOnline(this))) {
                            new PrivateChatRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "invite/chat"});
                        } else {
                            String text = getString(R.string.no_internet);
                            CompressedCode.popup(this, text);
                        }
                    }
                } else {
                    if (Boolean.valueOf(ConnectionDetector.isOnline(this))) {
                        new PrivateChatRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "invite/chat"});
                    } else {
                        String text = getString(R.string.no_internet);
                        CompressedCode.popup(this, text);
                    }
                }
            }
        }
    }

    /**
     * Creates a chat request. The body has firstName, then uid from chatId, else phoneNum (with
     * countryCode for '+') or else email. On 200 it records the chat under the invite lock and
     * opens ChatScreenActivity. Other statuses return the empty result.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String POST(String url) {
        String result = "";
        Response response1 = null;

        try {
            JSONObject jsonObject2 = new JSONObject();
            if (displayName!=null && !displayName.isEmpty())
                jsonObject2.accumulate("firstName", displayName);
            if (chatId != null && !chatId.isEmpty()) {
                jsonObject2.accumulate("uid", chatId);
            } else {
                // The length test repeats the isEmpty check, and substring(0,1) is safe because
                // the string is non-empty.
                if (phoneNumber != null && !phoneNumber.isEmpty() && phoneNumber.length()>0) {
                    jsonObject2.accumulate("phoneNum", phoneNumber);
                    if(phoneNumber.substring(0,1).equals("+")){
                        jsonObject2.accumulate("countryCode", "+" +ApplicationLoader.checkCountry(phoneNumber));}
                } else if (email != null && !email.isEmpty()) {
                    jsonObject2.accumulate("email", email);
                }
            }
            String json2 = jsonObject2.toString();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            RequestBody body1 = RequestBody
                    .create(MediaType.parse("application/json; charset=utf-8"), json2);

            Request request1 = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body1)
                    .build();

            response1 = client.newCall(request1).execute();

            if (response1 != null) {

                if (response1.code() == 200) {
                    long currentTime = new DateTime().getMillis();
                    result = response1.body().string();
                    JSONObject resultObj = new JSONObject(result);
                    boolean autoConfirm = resultObj.optBoolean("autoConfirm");

                    String str = getString(R.string.WaitingForApproval);
                    int msgType = 1;
                    int chatActive = 0;
                    // Auto-confirm makes the chat active at once with message type 3 and adopts
                    // the server's uid as chatId, which later keys the cache entry and the opened
                    // chat.
                    if (autoConfirm) {
                        str = getString(R.string.startYourChatMessageCommunication);
                        chatActive = 1;
                        msgType = 3;
                        chatId = resultObj.optString("uid");
                    }
                    // wsId is the next free workspace id, read from the same preference file used
                    // elsewhere; after an insert the stored value is raised by one.
                    int wsId = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE).getInt("wsId", 1);
                    synchronized (EtherReceiveMsgServiceClass.chatInviteDataLock) {
                        // A private row for this chat mode is looked for first; flag stays false
                        // when neither check finds a row.
                        boolean flag = mydb.checkChatRow("EtherPrivate", commId, chatModeType);
                        boolean privateRowCheck = false;
                        // chatId can be null here when the screen was opened without a chatId
                        // extra and the server did not auto-confirm. A null or empty chatId skips
                        // the invite check altogether.
                        if (!flag && chatId != null && !chatId.isEmpty()){
                            flag = mydb.checkChatRow("chatInvite", chatId.trim());
                            privateRowCheck = true;
                        }
                        // No existing row: insert the new row and its cached copy under the same
                        // wsId, key the cache by uid or chat mode, and open the chat with the
                        // state just written.
                        if (!flag) {
                            mydb.insertworkspacemsgtable_data(wsId, "EtherPrivate", chatId, str, "0", currentTime, chatActive, commId, chatModeType, 0, msgType,0,"",0,0,"","",0);
                            WorkspaceMsg workspaceMsg = getWorkSpaceMsg(wsId, "EtherPrivate", chatId, str, "0", currentTime, commId, chatModeType, chatActive, 0, displayName, msgType, 0,"",0,0,"","");
                            Constant.workspaceMsgMap.put(wsId, workspaceMsg);
                            if (chatId != null && !chatId.isEmpty()) {
                                Constant.msgKeyMap.put("EtherPrivate".trim()+chatId.trim(), wsId);
                            } else {Constant.msgKeyMap.put(chatModeType.trim()+ commId.trim(), wsId);}
                            ApplicationLoader.editSharedInt("wsId", wsId + 1);
                            final int finalChatActive = chatActive;
                            Constant.groupChatBoolean =false;
                            Constant.setChatId(chatId);
                            Constant.setFlagChangeChat(true);
                            Constant.timeStamp=1L;
                            Constant.setTempId("");
                            Constant.mapChat.clear();
                            ApplicationLoader.editSharedBoolen("isGroup",false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(UserDetailActivity.this, ChatScreenActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("isShare", false);
                                    intent.putExtra("chatModeId", commId);
                                    intent.putExtra("chatModeType", chatModeType);
                                    intent.putExtra("isActive", finalChatActive);
                                    intent.putExtra("isDecline", 0);
                                    intent.putExtra("chatId", chatId);
                                    intent.putExtra("type", "etherPrivate");
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } else {
                            Constant.groupChatBoolean =false;
                            Constant.setChatId(chatId);
                            Constant.setFlagChangeChat(true);
                            Constant.timeStamp=1L;
                            Constant.setTempId("");
                            Constant.mapChat.clear();
                            ApplicationLoader.editSharedBoolen("isGroup",false);
                            // The row came from the invite check, so the chat opens as an inactive
                            // chatInvite.
                            if(privateRowCheck){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(UserDetailActivity.this, ChatScreenActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("isShare", false);
                                        intent.putExtra("chatModeId", commId);
                                        intent.putExtra("chatModeType", chatModeType);
                                        intent.putExtra("isActive", 0);
                                        intent.putExtra("isDecline", 0);
                                        intent.putExtra("chatId", chatId);
                                        intent.putExtra("type", "chatInvite");
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }else{
                                // The row came from the chat-mode check, so its stored active and
                                // decline flags are passed on, defaulting to 0 when the cursor is
                                // empty.
                                Cursor cursor = mydb.getWorkspaceAsChatMode(commId, chatModeType);
                                int is_active = 0;
                                int is_decline = 0;
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    is_active = cursor.getInt(cursor.getColumnIndex("is_active"));
                                    is_decline = cursor.getInt(cursor.getColumnIndex("is_decline"));
                                }
                                cursor.close();
                                final int finalis_active = is_active;
                                final int finalis_decline = is_decline;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(UserDetailActivity.this, ChatScreenActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("isShare", false);
                                        intent.putExtra("chatModeId", commId);
                                        intent.putExtra("chatModeType", chatModeType);
                                        intent.putExtra("isActive", finalis_active);
                                        intent.putExtra("isDecline", finalis_decline);
                                        intent.putExtra("chatId", chatId);
                                        intent.putExtra("type", "etherPrivate");
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                        }
                    }
                }
            }
            if(response1 == null)
                return result;
            response1.close();
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }

        return result;
    }

    /**
     * Sends a new chat request through the activity's POST with a progress dialog shown meanwhile.
     */
    private class PrivateChatRequest extends AsyncTask {

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(UserDetailActivity.this);
            } else {
                pDialog = new ProgressDialog(UserDetailActivity.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String requestPost(String... urls) {
            return POST(urls[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            dismissProgress((String) result);
        }

        protected void dismissProgress(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (final Exception e) {
                // Ignore
            }
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] params) {
            return requestPost((String[]) params);
        }
    }

    @Override
    public void onBackPressed(){
        // Back simply finishes, so the previous screen in the task shows again.
        finish();
    }

    /**
     * Collects groups and handles shared with this contact into fdUserPopups from three queries:
     * by local row id, by server uid, and handles by server uid. Hidden entries are skipped. Only
     * gids from the first query enter ids, so the later two loops skip just those.
     */
    private void getCommonGroup() {
        if (commId != null && !commId.isEmpty()){
            Set<String> ids = new HashSet<>();
            String tempPhone = "";
            // chatModeType is compared without a null check, so it must be set whenever commId is
            // non-empty.
            if (chatModeType.compareTo("phoneTable") == 0) {
                if (ContactsLoaderDB.phoneMap.containsKey(commId)) {
                    Phone phone = ContactsLoaderDB.phoneMap.get(commId);
                    tempName=phone.getPhone();
                    tempPhone = phone.getServerId();
                }
            } else {
                if (ContactsLoaderDB.emailMap.containsKey(commId)) {
                    Email email = ContactsLoaderDB.emailMap.get(commId);
                    tempName=email.getEmail();
                    tempPhone = email.getServerUid();
                }
            }
            // commId is parsed as an int for this query, so a non-numeric id throws
            // NumberFormatException here.
            Cursor cursor = mydb.getListOfGroupByUser(Integer.parseInt(commId), chatModeType, "EtherGrpMember");
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String gid = cursor.getString(cursor.getColumnIndex("ggid"));
                    if (mydb.takeIsHide(gid) == 1) {
                        continue;
                    }
                    int is_active = cursor.getInt(cursor.getColumnIndex("group_isActive"));
                    int is_deleted = cursor.getInt(cursor.getColumnIndex("group_is_deleted"));
                    String colorCode = "";
                    boolean handle = false;
                    Bitmap bitmap = null;
                    // Avatar, handle flag and colour come from the cached group map when the gid
                    // is loaded; otherwise the entry gets null, false and "".
                    if (GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                        bitmap = GroupMessageLoader.groupMsgMap.get(gid).getAvatarBitMap();
                        handle = GroupMessageLoader.groupMsgMap.get(gid).isHandle();
                        colorCode = GroupMessageLoader.groupMsgMap.get(gid).getColorCode();
                    }
                    ids.add(gid);
                    FdUserPopup fdUserPopup = new FdUserPopup(name, bitmap, gid, is_active, is_deleted,handle,colorCode);
                    fdUserPopups.add(fdUserPopup);
                }
            }
            cursor.close();
            // tempPhone is the server uid found above, or "" when the row was not in the map.
            cursor = mydb.getListOfGroupByUserUid(tempPhone, "EtherGrpMember");
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String gid = cursor.getString(cursor.getColumnIndex("ggid"));
                    if (mydb.takeIsHide(gid) == 1) {
                        continue;
                    }
                    int is_active = cursor.getInt(cursor.getColumnIndex("group_isActive"));
                    int is_deleted = cursor.getInt(cursor.getColumnIndex("group_is_deleted"));
                    if (ids.contains(gid)) {
                        continue;
                    }
                    String colorCode = "";
                    boolean handle = false;
                    Bitmap bitmap = null;
                    if (GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                        bitmap = GroupMessageLoader.groupMsgMap.get(gid).getAvatarBitMap();
                        handle = GroupMessageLoader.groupMsgMap.get(gid).isHandle();
                        colorCode = GroupMessageLoader.groupMsgMap.get(gid).getColorCode();
                    }
                    FdUserPopup fdUserPopup = new FdUserPopup(name, bitmap, gid, is_active, is_deleted,handle,colorCode);
                    fdUserPopups.add(fdUserPopup);
                }
            }
            cursor.close();
            // Handles use their own column names but fill the same FdUserPopup fields as groups.
            cursor = mydb.getListOfHandleByUserUid(tempPhone, "EtherGrpMember");
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("h_name"));
                    String gid = cursor.getString(cursor.getColumnIndex("hid"));
                    if (mydb.takeIsHide(gid) == 1) {
                        continue;
                    }
                    int is_active = cursor.getInt(cursor.getColumnIndex("h_isActive"));
                    int is_deleted = cursor.getInt(cursor.getColumnIndex("h_is_deleted"));
                    if (ids.contains(gid)) {
                        continue;
                    }
                    String colorCode = "";
                    boolean handle = false;
                    Bitmap bitmap = null;
                    if (GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                        bitmap = GroupMessageLoader.groupMsgMap.get(gid).getAvatarBitMap();
                        handle = GroupMessageLoader.groupMsgMap.get(gid).isHandle();
                        colorCode = GroupMessageLoader.groupMsgMap.get(gid).getColorCode();
                    }
                    FdUserPopup fdUserPopup = new FdUserPopup(name, bitmap, gid, is_active, is_deleted,handle,colorCode);
                    fdUserPopups.add(fdUserPopup);
                }
            }
            cursor.close();
        }
    }

    /**
     * Picks the avatar and blurred background. With a cached image and imgFlag false, a saved
     * picture is shown if one exists. If none is saved, the small image is shown and a worker
     * thread fetches the high-resolution one. Otherwise the small image or a letter drawable in
     * the chosen colour is shown, over the default background.
     */
    private void callImageMethod(Bitmap bit) {
        Bitmap bitmap = null;
        String splitText, displayColorCode;
        TextDrawable textDrawable;
        if (chatModeType != null && !chatModeType.isEmpty()) {
            // The phone branch needs a cached image with imgFlag false. When it fails, a set email
            // takes the email branch, even if userImage exists.
            if (phoneNumber != null && !phoneNumber.isEmpty() && userImage != null && !imgFlag) {
                bitmap = CompressedCode.getImageFromFloder(uidPhone);
                if (bitmap == null) {
                    userIcon.setImageBitmap(userImage);
                    userIconFake.setVisibility(View.GONE);
                    showBlurImage(profilePicDir, chatId);
                    // The high-resolution request runs on its own thread because makeHttpRequest
                    // blocks on network I/O.
                    final String urlString = ApplicationLoader.getLink() + "user/" + uidPhone + "/avatar?quality=high";
                    new Thread() {
                        public void run() {
                            makeHttpRequest(urlString, uidPhone);
                        }
                    }.start();
                } else {
                    userIcon.setImageBitmap(bitmap);
                    userIconFake.setVisibility(View.GONE);
                    showBlurImage(profilePicDir, chatId);

                }
            }
            else if (email != null && !email.isEmpty()) {
                // Email branch: the letter drawable goes into userIcon itself, not the fake view,
                // and the method returns with the default background shown.
                splitText = ApplicationLoader.getSplitStringForImage(displayName);
                if (colorCode == null || colorCode.isEmpty()) {
                    colorCode = "5fbed5";
                }
                displayColorCode = colorCode;
                textDrawable = mDrawableBuilder.build(splitText, Color.parseColor("#" + displayColorCode));
                userIcon.setImageDrawable(textDrawable);
                blurImage.setImageBitmap(bit);
                return;
            }
            else if (userImage != null) {
                userIcon.setImageBitmap(userImage);
                userIconFake.setVisibility(View.GONE);
                showBlurImage(profilePicDir, chatId);
            }
            else {
                blurImage.setImageBitmap(bit);
                splitText = ApplicationLoader.getSplitStringForImage(displayName);
                if (colorCode == null || colorCode.isEmpty()) {
                    colorCode = "5fbed5";
                }
                displayColorCode = colorCode;
                textDrawable = mDrawableBuilder.build(splitText, Color.parseColor("#" + displayColorCode));
                userIconFake.setImageDrawable(textDrawable);
                userIcon.setVisibility(View.GONE);
            }

        }else{

            // Uid path: the image comes from imageMap by chatId, which overrides any userImage set
            // by callDataMethod.
            if (ContactsLoaderDB.imageMap.containsKey(chatId)) {
                Photo photo = ContactsLoaderDB.imageMap.get(chatId);
                userImage = photo.getAvatarBitMap();
                imgFlag = photo.isImgFlag();
            }
            if (chatId != null && !chatId.isEmpty() && userImage != null && !imgFlag) {
                bitmap = CompressedCode.getImageFromFloder(chatId);
                if (bitmap == null) {
                    userIcon.setImageBitmap(userImage);
                    userIconFake.setVisibility(View.GONE);
                    showBlurImage(profilePicDir, chatId);
                    final String urlString = ApplicationLoader.getLink() + "user/" + chatId + "/avatar?quality=high";
                    new Thread() {
                        public void run() {
                            makeHttpRequest(urlString, chatId);
                        }
                    }.start();
                } else {
                    userIcon.setImageBitmap(bitmap);
                    userIconFake.setVisibility(View.GONE);
                    showBlurImage(profilePicDir, chatId);

                }
            }
            else if (userImage != null) {
                userIcon.setImageBitmap(userImage);
                userIconFake.setVisibility(View.GONE);
                showBlurImage(profilePicDir, chatId);
            }
            else {
                blurImage.setImageBitmap(bit);
                splitText = ApplicationLoader.getSplitStringForImage(displayName);
                if (colorCode == null || colorCode.isEmpty()) {
                    colorCode = "5fbed5";
                }
                displayColorCode = colorCode;
                textDrawable = mDrawableBuilder.build(splitText, Color.parseColor("#" + displayColorCode));
                userIconFake.setImageDrawable(textDrawable);
                userIcon.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Runs on a worker thread. The uid sits in highImageSet while the fetch runs. A 200 response
     * gives the "avatarHighRes" string, which is scaled to 400x400, re-encoded and stored in the
     * database and imageMap, and then shown. Failure puts the small avatar back. Finally the uid
     * is removed and the service is asked to refresh it.
     */
    private void makeHttpRequest(String urlString, final String uidString) {
        Constant.highImageSet.add(uidString);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(urlString)
                .addHeader("Content-Type", "application/json")
                .addHeader("appId", preferences.getString("appId", ""))
                .addHeader("uid", preferences.getString("uid", ""))
                .get()
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response != null && response.code() == 200) {
            try {
                String contentString = response.header("Content-Encoding");
                InputStream inputStream;
                // The body is decompressed here only when the server marks it gzip.
                if (contentString != null && contentString.equals("gzip")) {
                    inputStream = new GZIPInputStream(response.body().byteStream());
                } else {
                    inputStream = response.body().byteStream();
                }
                String resultText = CompressedCode.convertInputStreamToString(inputStream);
                JSONObject jObj = new JSONObject(resultText);
                highAvatar = jObj.getString("avatarHighRes");
                Bitmap myLogo = CompressedCode.StringToBitMap(highAvatar);
                // The stored copy is forced to 400x400 with filtering, whatever the source size,
                // and encoded at quality 30; the full image is still what the screen shows.
                myLogo = Bitmap.createScaledBitmap(myLogo, 400, 400, true);
                String temp =  CompressedCode.bitmapToString(myLogo, 30);
                DBHelper helper = DBHelper.getInstance(ApplicationLoader.getContext());
                Cursor cursor = helper.getPhotoDetailsByPhotoId(uidString);
                // An existing photo row is updated and a missing one inserted, so each uid keeps
                // one row.
                if (cursor.getCount() > 0){
                    cursor.moveToFirst();
                    cursor.close();
                    helper.updateUserPhoto(uidString,temp);
                }else {
                    cursor.close();
                    helper.insertPhotoDetails(uidString,temp,"");
                }
                // The cached Photo gets the reduced copy and imgFlag false, so later screens use
                // it without refetching.
                if (ContactsLoaderDB.imageMap.containsKey(uidString)) {
                    Photo photo = ContactsLoaderDB.imageMap.get(uidString);
                    photo.setAvatar(temp);
                    photo.setImgFlag(false);
                }else {
                    Photo photo = new Photo();
                    photo.setAvatar(temp);
                    photo.setServerUid(uidString);
                    ContactsLoaderDB.imageMap.put(uidString, photo);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userIcon.setImageBitmap(CompressedCode.StringToBitMap(highAvatar));
                        userIconFake.setVisibility(View.GONE);
                        // The full-resolution image is saved at quality 40 before showBlurImage
                        // runs, so the blur can read the saved file for this uid.
                        CompressedCode.saveImageToExternalStorage(uidString,CompressedCode.StringToBitMap(highAvatar), 40);
                        showBlurImage(profilePicDir, uidString);
                    }
                });
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    userIcon.setImageBitmap(userImage);
                    userIconFake.setVisibility(View.GONE);
                }
            });

        }
        if(response!=null)
            response.close();
        // These run after both outcomes, so the uid never stays in highImageSet.
        Constant.highImageSet.remove(uidString);
        EtherReceiveMsgServiceClass.callImageUserMethodRefresh(uidString);
    }

    /**
     * Builds the in-memory WorkspaceMsg that mirrors a row just inserted, with uid stored as
     * typeId. Mute, block and isShown are not set here and keep WorkspaceMsg's own defaults.
     */
    private WorkspaceMsg getWorkSpaceMsg(int id, String type, String uid, String message, String ack, long time, String chatMode, String chatModeTyp, int isActive, int isDecline, String name,int messageType,int messageRead,String msgCast,int msgCount,int msgStatus,String senderName,String msgUUID) {
        extra.WorkspaceMsg workspaceMsg = new extra.WorkspaceMsg();
        workspaceMsg.setAck(ack);
        workspaceMsg.setDateTime(time);
        workspaceMsg.setChatMode(chatMode);
        workspaceMsg.setChatModeType(chatModeTyp);
        workspaceMsg.setIsActive(isActive);
        workspaceMsg.setIsDecline(isDecline);
        workspaceMsg.setName(name);
        workspaceMsg.setMessage(message);
        workspaceMsg.setMessageRead(messageRead);
        workspaceMsg.setId(id);
        workspaceMsg.setType(type);
        workspaceMsg.setTypeId(uid);
        workspaceMsg.setMessageType(messageType);
        workspaceMsg.setMsgCast(msgCast);
        workspaceMsg.setMsgCount(msgCount);
        workspaceMsg.setMsgStatus(msgStatus);
        workspaceMsg.setSenderName(senderName);
        workspaceMsg.setMsgUUID(msgUUID);
        return workspaceMsg;
    }

    /**
     * Toggles mute for the current chat. groupChatBoolean picks the "EtherGrp" or "EtherPrivate"
     * row type, the stored state decides the new value, and the switch, database and cache entry
     * get it together. Without a chatId a toast explains the chat is not active.
     */
    private void muteChat() {
        if (chatId != null && !chatId.isEmpty()) {
            if (Constant.groupChatBoolean){
                if (mydb.takeIsMute("EtherGrp", chatId) == 0) {
                    togglemute.setChecked(true);
                    mydb.updateWorkspaceMute(chatId, "EtherGrp", 1);
                    if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId.trim())) {
                        Integer key = Constant.msgKeyMap.get("EtherGrp".trim() + chatId.trim());
                        WorkspaceMsg wMessage = Constant.workspaceMsgMap.get(key);
                        wMessage.setMute(1);}
                } else {
                    togglemute.setChecked(false);
                    mydb.updateWorkspaceMute(chatId, "EtherGrp", 0);
                    if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId.trim())) {
                        Integer key = Constant.msgKeyMap.get("EtherGrp".trim() + chatId.trim());
                        Constant.workspaceMsgMap.get(key).setMute(0);
                    }
                }
            }else{
                    if (mydb.takeIsMute("EtherPrivate", chatId) == 0) {
                        togglemute.setChecked(true);
                        mydb.updateWorkspaceMute(chatId, "EtherPrivate", 1);
                        if (Constant.msgKeyMap.containsKey("EtherPrivate" + chatId.trim())) {
                            Integer key = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId.trim());
                            WorkspaceMsg wMessage = Constant.workspaceMsgMap.get(key);
                            wMessage.setMute(1);
                        }
                    } else {
                        togglemute.setChecked(false);
                        mydb.updateWorkspaceMute(chatId, "EtherPrivate", 0);
                        if (Constant.msgKeyMap.containsKey("EtherPrivate" + chatId.trim())) {
                            Integer key = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId.trim());
                            Constant.workspaceMsgMap.get(key).setMute(0);
                        }
                    }
                }
        } else {
            Toast.makeText(this, getString(R.string.chatNotActive), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the saved profile picture for the uid with Glide, applying centre crop and then blur,
     * without memory or disk caching so every call rereads the file. When the file is missing the
     * default background is used, and exceptions are only logged.
     */
    private void showBlurImage(String profilePicPath, String uid) {
        try{
            if(new File(profilePicPath+"/"+uid+".nomedia").exists() ){
                Glide.with(this)
                        .load("file://"+profilePicPath+"/"+uid+".nomedia")
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // Returning false from both listener methods lets Glide continue
                                // its normal handling.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .bitmapTransform(new CenterCrop(UserDetailActivity.this), new BlurTransformation(UserDetailActivity.this))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new GlideDrawableImageViewTarget(blurImage) {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {

                            }
                        });
            }
            else{
                blurImage.setImageBitmap(bitmap);
            }

        }
        catch(Exception e){Log.d("Excep",e.getMessage());}
    }

    /**
     * Lists the shared groups in a dialog. A tap on a handle opens it as "EtherHandler" with group
     * mode off, and any other entry opens as "etherGroup" with group mode on. The current chat is
     * switched unless it is the same gid, and this screen finishes.
     */
    private void showCommonGroup() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            listDialog = new Dialog(UserDetailActivity.this);
        } else {
            listDialog = new Dialog(UserDetailActivity.this, R.style.MyAppDialog);
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLoginPopup = inflater.inflate(R.layout.popup_list_user_detail, null, false);
        listDialog.setContentView(viewLoginPopup);
        listDialog.setCancelable(true);

        ListView listview = (ListView) listDialog.findViewById(R.id.listview);
        TextView tv_groupwith = (TextView) listDialog.findViewById(R.id.tv_groupwith);
        TextView tv_cancel = (TextView) listDialog.findViewById(R.id.tv_cancel);
        String text;
        // The heading says "your groups with" only when there is a name and at least one entry.
        if (displayName != null && !displayName.isEmpty() && fdUserPopups.size() > 0) {text = getString(R.string.yourGroupsWith);} else {text = getString(R.string.noGroup);}
        tv_groupwith.setText(text);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listDialog.dismiss();
            }
        });
        AdapterPopup adapterPopups = new AdapterPopup(UserDetailActivity.this, fdUserPopups);
        listview.setAdapter(adapterPopups);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FdUserPopup fdUserPopup = fdUserPopups.get(position);
                String tempType = "etherGroup";
                if (fdUserPopup.isHandle()) {
                    tempType = "EtherHandler";
                    Constant.groupChatBoolean =false;
                }else{
                    Constant.groupChatBoolean =true;
                    ApplicationLoader.editSharedBoolen("isGroup",true);
                }
                if(fdUserPopup.getGid() !=null && !fdUserPopup.getGid().isEmpty()){
                    if(Constant.getChatId().compareTo(fdUserPopup.getGid())==0){
                        Constant.setFlagChangeChat(false);
                    }else{
                        Constant.setChatId(fdUserPopup.getGid());
                        Constant.setFlagChangeChat(true);
                        Constant.timeStamp=1L;
                        Constant.mapChat.clear();
                    }
                }else{Constant.setChatId("");ApplicationLoader.editSharedBoolen("isGroup",true);
                    Constant.mapChat.clear();}
                Intent intent = new Intent(UserDetailActivity.this, ChatScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isShare", false);
                intent.putExtra("isActive", fdUserPopup.getGrpIsActive());
                intent.putExtra("isDecline", fdUserPopup.getGrpIsDeleted());
                intent.putExtra("type", tempType);
                intent.putExtra("chatId", fdUserPopup.getGid());
                startActivity(intent);
                finish();
            }
        });
        listDialog.show();
    }

    /**
     * Service callback: goes home and closes any open chat screen, on the UI thread.
     */
    @Override
    public void goHomeScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent homeIntent = new Intent(UserDetailActivity.this, MainScreenActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
                if(ChatScreenActivity.chatInstance != null){
                    ChatScreenActivity.chatInstance.finish();}
            }
        });
    }

    /**
     * Service callback: reruns data resolution and avatar selection on the UI thread with a
     * freshly decoded default background.
     */
    @Override
    public void refreshUserInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callDataMethod();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sidemenu_bg);
                callImageMethod(bitmap);
            }
        });
    }

    /**
     * Service callback: opens the private chat for the given uid as active and not declined. The
     * mode id is the uid entry's phone id, else its email id, else "0", and the mode type is
     * "phoneTable" even when the id is an email id. For example phoneId 0 and emailId 12 give
     * "12".
     */
    @Override
    public void refreshScreenChat(final String chatIdstring) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Constant.groupChatBoolean =false;
                Constant.setChatId(chatIdstring);
                Constant.setFlagChangeChat(true);
                Constant.timeStamp=1L;
                String modeId = "";
                String modeTyp = "phoneTable";
                int isActive = 1;
                int isDecline = 0;
                int phId = 0;
                if(ContactsLoaderDB.uidMap.containsKey(chatIdstring)){
                    UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(chatIdstring);
                    if (uidDataClass.getPhoneId() != 0) {
                        phId= uidDataClass.getPhoneId();
                    }else if (uidDataClass.getEmailId() != 0) {
                        phId = uidDataClass.getEmailId();
                    }
                }
                modeId=String.valueOf(phId);
                Constant.mapChat.clear();
                String chatType = "etherPrivate";
                ApplicationLoader.editSharedBoolen("isGroup",false);
                Intent intent = new Intent(UserDetailActivity.this, ChatScreenActivity.class);
                intent.putExtra("isShare", false);
                intent.putExtra("chatModeId", modeId);
                intent.putExtra("chatModeType", modeTyp);
                intent.putExtra("isActive", isActive);
                intent.putExtra("isDecline", isDecline);
                intent.putExtra("chatId", chatIdstring);
                intent.putExtra("type", chatType);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if(ChatScreenActivity.chatInstance != null){
                    ChatScreenActivity.chatInstance.finish();}
                finish();
            }
        });
    }
}
