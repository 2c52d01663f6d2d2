/*
 * Shows the profile of a store, handle or group named by the chatId extra and lets a non-member
 * join a handle. onCreate binds views and calls loadData, which fills the header from
 * GroupMessageLoader.groupMsgMap, from Constant.fetchFeed when opened from a feed, from DBHelper
 * tables, or from GetProductApi when a handle store has no usable local data; GetProductApi
 * rebuilds Constant.fetchFeed off the UI thread and then calls setupTabs. Joining runs
 * joinApiPopup, JoinHandleRequest and postJoinHandleRequest, which store the returned handle,
 * admins and workspace entry in the database and static caches, then open the chat screen.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.codesgood.views.JustifiedTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ViewHolder;

import contact.ContactsLoaderDB;
import contact.Photo;
import contact.UidDataClass;

import datastore.FetchFeed;
import datastore.FetchPro;

import de.hdodenhof.circleimageview.CircleImageView;

import enums.ContactColor;

import extra.GroupInfo;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.BlurTransformation;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;
import utils.TextDrawable;

/**
 * The screen state lives in instance fields that loadData, the background tasks and the click
 * listeners all share, so a value written by a pool thread (latitude, longitude, storeCurrency,
 * handleNameValue) is read later by listeners on the UI thread.
 */
public class StoreDetailActivity extends AppCompatActivity {

    private Intent intent;
    /**
     * isHandle comes from the launching intent; isAdmin is set by loadData when the current uid is
     * in the cached group's adminUIds and is not reset to false by later reloads.
     */
    private boolean isHandle = false, isAdmin;
    /**
     * type selects the navigation branch in headerClickFunction and commonClickFunction; chatId
     * keys groupMsgMap, every DBHelper lookup and every server URL built here. Both stay null if
     * the launcher omitted the extras.
     */
    private String type = "", chatId = "";
    /**
     * isStore follows GroupInfo.getIsStore() == 1 for cached groups and is forced true on the feed
     * path; together with isHandle it decides whether setupViewPager adds the product page.
     */
    private boolean isStore = false, isFeed = false;
    /**
     * Set by loadData or GetProductApi and read by the collapsed toolbar title, the share button
     * and the join popup, which strips '@' from it before building the join URL.
     */
    private String handleNameValue;
    private DBHelper mydb;
    /**
     * Filled from the cached GroupInfo; colorCode is not read from the cache, so loadData replaces
     * its empty value with a fixed default hex code before building the letter avatar.
     */
    private String grpName = "", colorCode = "", desc = "";
    SharedPreferences preferences;
    /**
     * Created in JoinHandleRequest.onPreExecute and dismissed in its onPostExecute, so it spans
     * exactly one join request.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept in a field so the negative button of the join confirmation can dismiss the dialog that
     * contains it.
     */
    private AlertDialog showPopupJoin;
    /**
     * Snapshot of Constant.fetchFeed taken in onCreate; onResume puts it back into the global when
     * something has cleared it, such as the handle-store branch of loadData.
     */
    private FetchFeed localFeed;

    private TextView storeName, handleName, userCategory, useraddress, userDescription, ll_chatText, ll_productCount, ll_memberCount, ll_commonMemberCount;
    private ImageView userIconText, blurImage, back;
    private CircleImageView userIcon;
    private RelativeLayout rl_option, rl_detail, rl_down, rl_progress, main;
    TabLayout tabLayout;
    private ViewPager viewpager;
    private TextDrawable.IBuilder mDrawableBuilder;
    private Bitmap bitmap;
    private Toolbar toolbar;
    private LinearLayout ll_chat, ll_share, ll_product, ll_map;
    private View viewAddress, viewDescription;

    /**
     * Folder that showBlurImage searches for a file named chatId plus ".nomedia" to blur into the
     * header background.
     */
    String profilePicsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/Profile Pics";
    /**
     * Zero on either axis is treated as no location: the map row is hidden and its click does
     * nothing.
     */
    private double latitude = 0, longitude = 0;

    /**
     * Number of shared members shown in the header; the common-member label only navigates when
     * this is above zero.
     */
    private int commonMembers = 0;
    /**
     * Passed to both pager fragments as the "currency" extra in setupViewPager, so it must be set
     * before setupTabs runs.
     */
    private String storeCurrency;

    /**
     * Assigned in onCreate so other code can reach the live screen through this static field.
     */
    public static StoreDetailActivity storeDetailActivity;
    /**
     * Returns the instance recorded by onCreate; the synchronized double check only runs while no
     * instance has been recorded.
     */
    public static StoreDetailActivity getInstance() {
        if (storeDetailActivity == null) {
            synchronized (StoreDetailActivity.class) {
                if (storeDetailActivity == null) {
                    storeDetailActivity = new StoreDetailActivity();
                }
            }
        }
        return storeDetailActivity;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view lookup below depends on activity_store_detail being inflated first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);

        // Default header background used whenever no saved avatar file exists for this chat.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sidemenu_bg);
        // Builder for round, bold, upper-case letter avatars shown when the group has no avatar
        // bitmap.
        mDrawableBuilder = TextDrawable.builder().beginConfig().fontSize(Constant.circleFontSize).bold().toUpperCase().endConfig().round();
        // These preferences supply the uid used for membership and admin checks and the appId and
        // uid headers of every request made here.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
        intent = getIntent();
        isHandle = intent.getBooleanExtra("isHandle", false);
        type = intent.getStringExtra("type");
        chatId = intent.getStringExtra("chatId");
        isFeed = intent.getBooleanExtra("isFeed", false);
        mydb = DBHelper.getInstance(StoreDetailActivity.this);
        // Makes this screen the instance returned by getInstance.
        storeDetailActivity = StoreDetailActivity.this;
        // Taken before loadData runs, because the handle-store branch of loadData may set
        // Constant.fetchFeed to null.
        localFeed = Constant.fetchFeed;
        storeName = findViewById(R.id.storeName);
        userIcon = findViewById(R.id.userIcon);
        userIconText = findViewById(R.id.userIconFake);
        handleName = findViewById(R.id.handleName);
        userCategory = findViewById(R.id.userCategory);

        ll_chatText = findViewById(R.id.ll_chat2);
        viewAddress = findViewById(R.id.view);
        viewDescription = findViewById(R.id.view2);

        useraddress = findViewById(R.id.useraddress);
        userDescription = findViewById(R.id.userDescription);

        ll_chat = findViewById(R.id.ll_chat);
        ll_share = findViewById(R.id.ll_share);

        ll_productCount = findViewById(R.id.ll_product2);
        ll_product = findViewById(R.id.ll_product);

        ll_memberCount = findViewById(R.id.ll_member2);
        ll_commonMemberCount = findViewById(R.id.ll_commonMember2);

        rl_option = findViewById(R.id.rl_option);
        rl_detail = findViewById(R.id.rl_detail);
        rl_down = findViewById(R.id.rl_down);
        viewpager = findViewById(R.id.viewpager);
        rl_progress = findViewById(R.id.rl_progress);
        tabLayout = findViewById(R.id.tlUserProfileTabs);
        blurImage = findViewById(R.id.blurImage);
        back = findViewById(R.id.back);
        toolbar = findViewById(R.id.toolbar);
        ll_map = findViewById(R.id.ll_map);
        main = findViewById(R.id.main);

        ll_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both coordinates must be nonzero, the same rule loadData and GetProductApi use
                // to show or hide ll_map.
                if (!(latitude == 0) && !(longitude == 0)) {
                    // Builds a maps query from the coordinates; for example latitude 12.5 and
                    // longitude 77.6 give the query loc:12.5,77.6 followed by a fixed label in
                    // parentheses.
                    String url = "http://maps.google.com/maps?q=loc:" + String.valueOf(latitude) + "," + String.valueOf(longitude) + " (" + "My Location" + ")";
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before the toolbar is configured because it assigns handleNameValue, which
        // becomes the toolbar title.
        loadData();

        toolbar.setTitle(handleNameValue);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle("");
        // The toolbar stays hidden while the header is expanded; the offset listener below shows
        // it only when fully collapsed.
        toolbar.setVisibility(View.INVISIBLE);
        setSupportActionBar(toolbar);

        userDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full description in a bottom sheet; desc is read at click time, so the
                // feed description set in loadData is the one shown.
                showDialog(1, Gravity.BOTTOM, desc);
            }
        });

        final AppBarLayout abl = (AppBarLayout) findViewById(R.id.appBarLayout);
        abl.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when expanded to minus the total scroll range when
                // collapsed; with a range of 300, only an offset of -300 shows the toolbar and
                // title, every other offset hides them.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    toolbar.setVisibility(View.VISIBLE);
                    collapsingToolbar.setTitle(handleNameValue);
                } else {
                    toolbar.setVisibility(View.INVISIBLE);
                    collapsingToolbar.setTitle("");
                }
            }
        });

        ll_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative top means the app bar is partly scrolled away, so the click
                // re-expands it, otherwise collapses it; page 0 is the product page when
                // setupViewPager added it, else the details page.
                if (abl.getTop() < 0) {
                    abl.setExpanded(true);
                } else {
                    abl.setExpanded(false);
                }
                viewpager.setCurrentItem(0);
            }
        });

        ll_memberCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing depends on type, the admin set and isFeed; see headerClickFunction.
                headerClickFunction(StoreDetailActivity.this, type, isFeed);
            }
        });

        ll_commonMemberCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no common members there is nothing to list, so the click is ignored.
                if (commonMembers > 0) {
                    commonClickFunction(StoreDetailActivity.this, type, isFeed);
                }
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reselecting a tab also sets the page, so a tab tap always lands on its matching
                // page.
                viewpager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewpager.setCurrentItem(tab.getPosition());
            }
        });

        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Nothing is shared until loadData or GetProductApi has set a non-empty handle
                    // name.
                    if (handleNameValue != null && !handleNameValue.isEmpty()) {
                        Toast.makeText(StoreDetailActivity.this, getString(R.string.openSharePopup), Toast.LENGTH_SHORT).show();
                        // Every '@' is removed, so a handle "@shoes" is appended to
                        // Constant.handleUrlShare as "shoes".
                        String htmlString = handleNameValue.replaceAll("@", "");
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.inviteToLink) + " " + Constant.handleUrlShare + htmlString);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.inviteToLink)));
                    }
                } catch (Exception e) {
                    // Any failure building or launching the chooser is reported through
                    // trackException instead of crashing the click.
                    ApplicationLoader.trackException(e);
                }
            }
        });

        userIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String avatarLowRes = "";
                String avatarName = "";
                String avatarLowResSec = "";
                // Avatar data comes only from the cached group; when the chat is not cached both
                // strings stay empty.
                if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                    avatarLowRes = GroupMessageLoader.groupMsgMap.get(chatId).getUsersAvatarLowRes();
                    avatarName = GroupMessageLoader.groupMsgMap.get(chatId).getGrpName();
                }
                if (chatId != null && !chatId.isEmpty()) {
                    // The viewer opens only when the low-resolution string decodes to a bitmap;
                    // the string is decoded again for the launch call.
                    if (CompressedCode.StringToBitMap(avatarLowRes) != null) {
                        // Resets the global image-source flags so that only highImageMemberDetail
                        // is true when ShowHighResImage starts.
                        Constant.highImageGroupDetail = false;
                        Constant.userImageBoolean = false;
                        Constant.sharedImageBoolean = false;
                        Constant.highImageMemberDetail = true;
                        Constant.adminImageBoolean = false;
                        ShowHighResImage.launch(StoreDetailActivity.this, view.findViewById(R.id.userIcon), CompressedCode.StringToBitMap(avatarLowRes), avatarName, avatarLowResSec, "", chatId);
                    }
                }
            }
        });
    }

    /**
     * Opens MemberDetailActivity with "common" set to true; for "EtherHandler" it also passes the
     * handle and isFeed extras, and for any other type it navigates only while
     * Constant.groupChatBoolean is true.
     */
    private void commonClickFunction(Context context, String type, boolean isFeed) {
        SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
        Constant.GOFORGETAIL = false;
        if (type != null && type.equals("EtherHandler")) {
            Intent in_group = new Intent(context, MemberDetailActivity.class);
            in_group.putExtra("chatId", chatId);
            in_group.putExtra("handle", true);
            in_group.putExtra("type", type);
            in_group.putExtra("isFeed", isFeed);
            in_group.putExtra("common", true);
            // NEW_TASK with CLEAR_TOP reuses an existing MemberDetailActivity in the task instead
            // of stacking a second one.
            in_group.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(in_group);
        } else {
            // The shared "isPause" flag is cleared before the non-handle navigation, even when
            // groupChatBoolean blocks it.
            ApplicationLoader.editSharedBoolen("isPause", false);
            if (Constant.groupChatBoolean) {
                Intent in_group = new Intent(context, MemberDetailActivity.class);
                in_group.putExtra("chatId", chatId);
                in_group.putExtra("type", type);
                in_group.putExtra("common", true);
                in_group.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(in_group);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's navigation icon arrives as android.R.id.home and closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        // Returning true shows the inflated menu_plane items.
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Another screen sets these flags when group details change or a join completes; the
        // reload rebuilds the header and re-attaches the chat listener with fresh membership, and
        // clearing the flags makes it happen once per change.
        if (Constant.detailsChanges || Constant.joinApiComplete) {
            loadData();
            Constant.detailsChanges = false;
            Constant.joinApiComplete = false;
        }
        // Restores the feed captured in onCreate so later readers of Constant.fetchFeed see this
        // store's data again.
        if (Constant.fetchFeed == null) {
            Constant.fetchFeed = localFeed;
        }
    }

    private void headerClickFunction(Context context, String type, boolean isFeed) {
        // Stays empty when the chat is not cached, which sends admins down the non-admin branches
        // below.
        Set<String> admins = new HashSet<String>();

        if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
            GroupInfo dataObject = GroupMessageLoader.groupMsgMap.get(chatId);
            // Uses the cached GroupInfo's own adminUIds set; it is only read here.
            admins = dataObject.adminUIds;
        }
        Intent setIntent = null;
        SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
        Constant.GOFORGETAIL = false;
        // groupInvite and handleInvite both open GroupInviteActivity, adding name and description
        // when cached; handleInvite also sets isHandle.
        if (type != null && type.equals("groupInvite")) {
            setIntent = new Intent(context, GroupInviteActivity.class);
            setIntent.putExtra("chatId", chatId);
            if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                GroupInfo dataObject = GroupMessageLoader.groupMsgMap.get(chatId);
                setIntent.putExtra("noti_grp_name", dataObject.getGrpName());
                setIntent.putExtra("noti_grp_desc", dataObject.getDesc());
            }
            setIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(setIntent);
        } else if (type != null && type.equals("handleInvite")) {
            setIntent = new Intent(context, GroupInviteActivity.class);
            setIntent.putExtra("chatId", chatId);
            setIntent.putExtra("isHandle", true);
            if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                GroupInfo dataObject = GroupMessageLoader.groupMsgMap.get(chatId);
                setIntent.putExtra("noti_grp_name", dataObject.getGrpName());
                setIntent.putExtra("noti_grp_desc", dataObject.getDesc());
            }
            setIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(setIntent);
        } else if (type != null && type.equals("chatInvite")) {
            try {
                Intent in_profile = new Intent(context, UserDetailActivity.class);
                in_profile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in_profile.putExtra("chatInvite", true);
                in_profile.putExtra("chatId", chatId);
                context.startActivity(in_profile);
            } catch (ActivityNotFoundException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
        } else if (type != null && type.equals("EtherHandler")) {
            if (!admins.contains(sharedPreferences.getString("uid", ""))) {
                Intent in_group = new Intent(context, MemberDetailActivity.class);
                in_group.putExtra("chatId", chatId);
                in_group.putExtra("handle", true);
                in_group.putExtra("type", type);
                in_group.putExtra("isFeed", isFeed);
                in_group.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(in_group);
            } else {
                try {
                    Intent in_group = new Intent(context, GroupDetailActivity.class);
                    in_group.putExtra("chatId", chatId);
                    in_group.putExtra("handle", true);
                    in_group.putExtra("type", type);
                    in_group.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(in_group);
                } catch (ActivityNotFoundException e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            }
        } else {
            // Remaining types behave like handles but only while Constant.groupChatBoolean is true
            // and without the handle and isFeed extras.
            ApplicationLoader.editSharedBoolen("isPause", false);
            if (Constant.groupChatBoolean) {
                if (!admins.contains(sharedPreferences.getString("uid", ""))) {
                    Intent in_group = new Intent(context, MemberDetailActivity.class);
                    in_group.putExtra("chatId", chatId);
                    in_group.putExtra("type", type);
                    in_group.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(in_group);
                } else {
                    try {
                        Intent in_group = new Intent(context, GroupDetailActivity.class);
                        in_group.putExtra("chatId", chatId);
                        in_group.putExtra("type", type);
                        in_group.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(in_group);
                    } catch (ActivityNotFoundException e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    /**
     * Shows a non-cancelable message titled with the app name whose only button finishes this
     * activity; GetProductApi uses it when the store is not active.
     */
    public void popup(Context context, String content) {
        AlertDialog.Builder alertDialog;
        // API 19 and below use the default dialog theme; newer versions use MyAppDialog.
        if (Build.VERSION.SDK_INT <= 19)
            alertDialog = new AlertDialog.Builder(context);
        else
            alertDialog = new AlertDialog.Builder(context, R.style.MyAppDialog);
        alertDialog.setTitle(context.getString(R.string.app_name));
        alertDialog.setMessage(content);
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton(ApplicationLoader.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        alertDialog.show();
    }

   /**
    * Fetches the low-resolution avatar for a chat that is not in groupMsgMap and shows it in
    * userIcon; loadData starts it on the thread pool. It always returns null, so onPostExecute
    * receives null.
    */
   private class GetLowAvatarApi extends AsyncTask {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String fetchLowAvatar(String... name) {
            try {
                String urls = ApplicationLoader.getLink() + "group/" + chatId + "/avatar?quality=low";
                // Offline devices skip the request and the icon keeps whatever it already shows.
                if (ConnectionDetector.isOnline(StoreDetailActivity.this)) {
                    // Each call builds a client with 120-second connect, write and read timeouts.
                    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
                    Request request = new Request.Builder().url(urls).addHeader("Content-Type", "application/json").addHeader("appId", preferences.getString("appId", "")).addHeader("uid", preferences.getString("uid", "")).get().build();
                    Response responses = null;
                    try {
                        // An IOException leaves responses null, so the code below neither parses
                        // nor closes anything.
                        responses = client.newCall(request).execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String jsonData = null;
                    if (responses != null && responses.code() == 200) {
                        try {
                            String encoding = responses.header("Content-Encoding");
                            // The body is read through a GZIPInputStream only when the server
                            // labels it gzip; otherwise it is read as is.
                            jsonData = CompressedCode.convertInputStreamToString((encoding != null && encoding.equals("gzip")) ? new GZIPInputStream(responses.body().byteStream()) : responses.body().byteStream());
                            JSONObject Jobject = new JSONObject(jsonData);
                            // getString throws when the key is missing, which the inner catch
                            // reports without touching the icon.
                            final String avatarLowRes = Jobject.getString("avatarLowRes");
                            if (avatarLowRes != null && !avatarLowRes.isEmpty()) {
                                final Bitmap lowBitmap = CompressedCode.StringToBitMap(avatarLowRes);
                                // doInBackground runs on a pool thread, so the icon is set through
                                // runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        userIcon.setImageBitmap(lowBitmap);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            ApplicationLoader.trackException(e);
                            e.printStackTrace();
                        }
                    }
                    // The response is closed only after its body has been consumed.
                    if (responses != null)
                        responses.close();

                }
            } catch (Exception e) {
                e.printStackTrace();
                ApplicationLoader.trackException(e);
            }
            return null;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected Object doInBackground(Object[] params) {
            // executeOnExecutor is called with a String[], so the cast of the parameter array
            // holds.
            return fetchLowAvatar((String[]) params);
        }

        protected void onPostExecute(Object result) {
            // fetchLowAvatar returns null, so this passes null on.
            String results = (String) result;
            handleLowAvatarResult(results);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void handleLowAvatarResult(String value) {
        }
    }

    /**
     * Starts this screen with the four extras onCreate reads; the keys must match those in
     * onCreate.
     */
    public static void startUserProfileFromLocation(Context context, boolean isHandle, String type, String chatId,
                                                    boolean isFeed) {
        Intent intent = new Intent(context, StoreDetailActivity.class);
        intent.putExtra("isHandle", isHandle);
        intent.putExtra("type", type);
        intent.putExtra("chatId", chatId);
        intent.putExtra("isFeed", isFeed);
        context.startActivity(intent);
    }

    private void showBlurImage(String Folder_path, String fileName) {
        try {
            // For example, chatId "g1" is looked up as g1.nomedia inside the profile pictures
            // folder; without that file the default background is used.
            if (new File(Folder_path + "/" + fileName + ".nomedia").exists()) {
                Glide.with(StoreDetailActivity.this)
                        .load("file://" + Folder_path + "/" + fileName + ".nomedia")
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean b, boolean b1) {
                                return false;
                            }
                        })
                        .bitmapTransform(new CenterCrop(StoreDetailActivity.this), new BlurTransformation(StoreDetailActivity.this))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new GlideDrawableImageViewTarget(blurImage) {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {

                            }
                        });
            } else {
                blurImage.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            // Failures here only log, so a missing or unreadable file never stops loadData.
            Log.d("Excep", e.getMessage());
        }
    }

    /**
     * Fills the header for the current chat and re-attaches the chat button listener. It returns
     * true only on the non-feed path when GetProductApi was started; callers in this class ignore
     * the result.
     */
    private boolean loadData() {
        boolean isMember = false;
        // Cached groups supply admin status, name, description, avatar and the store flag before
        // any branch below runs.
        if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
            GroupInfo dataObject = GroupMessageLoader.groupMsgMap.get(chatId);
            if (dataObject.adminUIds.contains(preferences.getString("uid", ""))) {
                isAdmin = true;
            }
            grpName = dataObject.getGrpName();
            desc = dataObject.getDesc();
            // With an avatar, the bitmap is shown, the blurred header is attempted, and a
            // high-resolution copy is fetched when none is saved yet.
            if (dataObject.getAvatarBitMap() != null) {
                userIcon.setImageBitmap(dataObject.getAvatarBitMap());
                userIcon.setVisibility(View.VISIBLE);
                userIconText.setVisibility(View.GONE);
                showBlurImage(profilePicsPath, chatId);
                // A null result means no saved image for this chat, which triggers the download.
                Bitmap filepath = CompressedCode.getImageFromFloder(chatId);
                if (filepath == null) {
                    final String avatarHighRes =
                            ApplicationLoader.getLink() + "group/" + chatId + "/avatar?quality=high";
                    // makeHttpRequestHigh blocks on network I/O, so it runs on its own thread and
                    // posts its view changes back to the UI thread.
                    new Thread() {
                        public void run() {
                            makeHttpRequestHigh(avatarHighRes, chatId);
                        }
                    }.start();
                }
            } else {
                blurImage.setImageBitmap(bitmap);
                userIconText.setVisibility(View.VISIBLE);
                userIcon.setVisibility(View.GONE);
                // The letter avatar is built from the group name through getSplitStringForImage
                // and the stored or default color.
                String colorName = ApplicationLoader.getSplitStringForImage(grpName);
                if (colorCode == null || colorCode.isEmpty()) {
                    colorCode = "5fbed5";
                }
                TextDrawable drawable1 = mDrawableBuilder.build(colorName, Color.parseColor("#" + colorCode));
                userIconText.setImageDrawable(drawable1);
            }

            if (desc != null && !desc.isEmpty()) {
                // The trailing " >" suffix marks the description as tappable for the full-text
                // dialog.
                userDescription.setText(desc + "  " + ">");
                userDescription.setVisibility(View.VISIBLE);
                viewDescription.setVisibility(View.VISIBLE);
            } else {
                userDescription.setVisibility(View.GONE);
                viewDescription.setVisibility(View.GONE);
            }


            if (dataObject.getIsStore() == 1) {
                isStore = true;
            } else {
                isStore = false;
            }
        } else {
            // Uncached chats hide the description and fetch the avatar from the server on the
            // pool.
            userDescription.setVisibility(View.GONE);
            viewDescription.setVisibility(View.GONE);
            new GetLowAvatarApi().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
        // Membership is read from the local "EtherGrpMember" rows for the current uid, not from
        // the server.
        isMember = mydb.checkGroupMember(chatId, preferences.getString("uid", ""), "EtherGrpMember");
        // Only handles relabel the chat button: members see the call/message text, others see
        // join.
        if (isHandle) {
            if (isMember) {
                ll_chatText.setText(getString(R.string.callMessage));
            } else {
                ll_chatText.setText(getString(R.string.join));
            }
        }
        // Captured now, so the listener reflects membership as of this load; onResume's reload
        // replaces the listener when a join completes.
        final boolean finalIsMember = isHandle && isMember;
        ll_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalIsMember) {
                    // From a feed, a member is sent to ChatScreenActivity and both this screen and
                    // the main screen finish; otherwise both finish and nothing new opens.
                    if (isFeed) {
                        Intent i = new Intent(StoreDetailActivity.this, ChatScreenActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // Chat extras are added only when the group is cached; otherwise the chat
                        // screen receives only the flags.
                        if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                            GroupInfo dataObject = GroupMessageLoader.groupMsgMap.get(chatId);
                            i.putExtra("isShare", false);
                            i.putExtra("isActive", dataObject.getIsActive());
                            i.putExtra("isDecline", dataObject.getIsDeleted());
                            i.putExtra("chatId", chatId);
                            // Handles open as "EtherHandler" with their handle type, other groups
                            // as "etherGroup".
                            if (dataObject.isHandle()) {
                                i.putExtra("type", "EtherHandler");
                                i.putExtra("handleType", dataObject.getHandleType());
                            } else {
                                i.putExtra("type", "etherGroup");
                            }
                        }
                        startActivity(i);
                        StoreDetailActivity.this.finish();
                        if (MainScreenActivity.mainActivityClass != null)
                            MainScreenActivity.mainActivityClass.finish();
                    } else {
                        if (MainScreenActivity.mainActivityClass != null)
                            MainScreenActivity.mainActivityClass.finish();
                        StoreDetailActivity.this.finish();
                    }
                } else {
                    // Non-members, and every chat that is not a handle, get the join confirmation;
                    // the '@' is removed before it reaches joinApiPopup.
                    joinApiPopup(handleNameValue.replace("@", ""), chatId);
                }
            }
        });

        boolean isFetchApiCalled = false;

        // Feed path: Constant.fetchFeed must be set by the opener, since it is dereferenced
        // without a check; isStore is forced true so the product page is added.
        if (isFeed) {
            isStore = true;
            FetchFeed dataObject = Constant.fetchFeed;

            // Parts are joined as "street, city, state country-pin"; for example street "A St" and
            // city "B Town" alone give "A St, B Town, ", which trimAddress turns into "A St, B
            // Town". A pin code of "0" counts as absent.
            if (dataObject.getAddress() != null && !dataObject.getAddress().isEmpty()) {
                useraddress.setVisibility(View.VISIBLE);
                viewAddress.setVisibility(View.VISIBLE);
                String address = "";
                if (dataObject.getAddress() != null && !dataObject.getAddress().isEmpty()) {
                    address = address + dataObject.getAddress() + ", ";
                }
                if (dataObject.getCity() != null && !dataObject.getCity().isEmpty()) {
                    address = address + dataObject.getCity() + ", ";
                }
                if (dataObject.getState() != null && !dataObject.getState().isEmpty()) {
                    address = address + dataObject.getState() + " ";
                }
                if (dataObject.getCountry() != null && !dataObject.getCountry().isEmpty()) {
                    address = address + dataObject.getCountry() + "-";
                }
                if (dataObject.getPinCode() != null && !dataObject.getPinCode().isEmpty() && !dataObject.getPinCode().equals("0")) {
                    address = address + dataObject.getPinCode();
                }
                useraddress.setText(trimAddress(address));
            } else {
                useraddress.setVisibility(View.GONE);
                viewAddress.setVisibility(View.GONE);
            }

            // Stored so the map button can use them; a zero on either axis hides the map row.
            latitude = dataObject.getLatitude();
            longitude = dataObject.getLongitude();
            if ((!(dataObject.getLatitude() == 0)) && (!(dataObject.getLongitude() == 0))) {
                ll_map.setVisibility(View.VISIBLE);
            } else {
                ll_map.setVisibility(View.GONE);
            }
            storeCurrency = dataObject.getCurrency();
            storeName.setText(dataObject.getStoreName());
            handleName.setText(dataObject.getHandleName());
            handleNameValue = dataObject.getHandleName();
            // The feed description overrides the cached one so the description dialog shows the
            // store's text.
            if (dataObject.getDescription() != null && !dataObject.getDescription().isEmpty()) {
                desc=dataObject.getDescription();
                userDescription.setText(dataObject.getDescription() + "  " + ">");
                userDescription.setVisibility(View.VISIBLE);
                viewDescription.setVisibility(View.VISIBLE);
            } else {
                userDescription.setVisibility(View.GONE);
                viewDescription.setVisibility(View.GONE);
            }
            if (dataObject != null && dataObject.getSubCatg() != null && !dataObject.getSubCatg().isEmpty()) {
                userCategory.setText(dataObject.getSubCatg());
                userCategory.setVisibility(View.VISIBLE);
            } else {
                userCategory.setVisibility(View.GONE);
            }
            // Zero products shows the "no" wording rather than "0".
            if (dataObject.getProArr().size() == 0) {
                ll_productCount.setText(getString(R.string.no) + " " + getString(R.string.products));
            } else {
                ll_productCount.setText(dataObject.getProArr().size() + " " + getString(R.string.products));
            }
            if (dataObject.getSize() == 0) {
                ll_memberCount.setText(getString(R.string.no) + " " + getString(R.string.members));
            } else {
                ll_memberCount.setText(dataObject.getSize() + " " + getString(R.string.members));
            }

            // commonMembers is updated only when the list is non-empty, which keeps the
            // common-member click disabled otherwise.
            if (dataObject.getCommonMembers().size() == 0) {
                ll_commonMemberCount.setText("●  " + getString(R.string.no) + " " + getString(R.string.commonMembers));
            } else {
                commonMembers = dataObject.getCommonMembers().size();
                ll_commonMemberCount.setText("●  " + dataObject.getCommonMembers().size() + " " + getString(R.string.commonMembers));
            }

            setupTabs();

        } else {

            // Non-feed path: member and common counts always come from the local database.
            boolean isStoreDataFind = true;
            int memberCount = mydb.getMembersCountByGIDandSTATUS(chatId, "EtherGrpMember");
            int commonCount = mydb.getCommonCount(chatId);
            if (isHandle) {
                if (isStore) {
                    // The global feed is cleared and rebuilt below from local rows, or left null
                    // until GetProductApi fills it.
                    Constant.fetchFeed = null;
                    Cursor cur = mydb.getStoreDataByGid(chatId);
                    // A local store row exists for this chat, so the header is built from it.
                    if (cur.getCount() > 0) {
                        cur.moveToFirst();
                        String storeNameLocal = cur.getString(cur.getColumnIndex("store_name"));
                        String subCityLocal = cur.getString(cur.getColumnIndex("sub_category"));
                        String cityLocal = cur.getString(cur.getColumnIndex("category"));
                        String streetLocal = cur.getString(cur.getColumnIndex("store_address"));
                        String areaLocal = cur.getString(cur.getColumnIndex("store_city"));
                        String regionLocal = cur.getString(cur.getColumnIndex("store_state"));
                        String countryLocal = cur.getString(cur.getColumnIndex("store_country"));
                        String pincodeLocal = cur.getString(cur.getColumnIndex("store_pincode"));
                        String announcement_title = cur.getString(cur.getColumnIndex("announcement_title"));
                        String announcement_description = cur.getString(cur.getColumnIndex("announcement_desc"));
                        double storeLatitude = cur.getDouble(cur.getColumnIndex("store_latitude"));
                        double storeLongitude = cur.getDouble(cur.getColumnIndex("store_longitude"));
                        storeCurrency = cur.getString(cur.getColumnIndex("store_currency"));
                        latitude = storeLatitude;
                        longitude = storeLongitude;
                        // Same zero rule as the feed path: both coordinates must be nonzero to
                        // show the map row.
                        if ((!(storeLatitude == 0)) && (!(storeLongitude == 0))) {
                            ll_map.setVisibility(View.VISIBLE);
                        } else {
                            ll_map.setVisibility(View.GONE);
                        }
                        storeName.setText(storeNameLocal);
                        if (subCityLocal != null && !subCityLocal.isEmpty()) {
                            userCategory.setText(subCityLocal);
                            userCategory.setVisibility(View.VISIBLE);
                        } else {
                            userCategory.setVisibility(View.GONE);
                        }
                        // The handle line shows the cached group name rather than a name from the
                        // store row.
                        handleName.setText(grpName);
                        handleNameValue = grpName;

                        if (streetLocal != null && !streetLocal.isEmpty()) {
                            useraddress.setVisibility(View.VISIBLE);
                            viewAddress.setVisibility(View.VISIBLE);
                            String address = "";
                            if (streetLocal != null && !streetLocal.isEmpty()) {
                                address = address + streetLocal + ", ";
                            }
                            if (areaLocal != null && !areaLocal.isEmpty()) {
                                address = address + areaLocal + ", ";
                            }
                            if (regionLocal != null && !regionLocal.isEmpty()) {
                                address = address + regionLocal + " ";
                            }
                            if (countryLocal != null && !countryLocal.isEmpty()) {
                                address = address + countryLocal + "-";
                            }
                            if (pincodeLocal != null && !pincodeLocal.isEmpty() && !pincodeLocal.equals("0")) {
                                address = address + pincodeLocal;
                            }
                            if (address != null && !address.isEmpty()) {
                                useraddress.setText(trimAddress(address));
                            } else {
                                useraddress.setVisibility(View.GONE);
                                viewAddress.setVisibility(View.GONE);
                            }
                        } else {
                            useraddress.setVisibility(View.GONE);
                            viewAddress.setVisibility(View.GONE);
                        }
                        // Local rows carry no slider media, so each product receives empty image
                        // and video lists.
                        List<FetchPro> productArray = new ArrayList<>();
                        ArrayList<String> imagesSlider = new ArrayList<>();
                        ArrayList<String> videoSlider = new ArrayList<>();
                        Cursor curPro = mydb.getproductData(chatId);
                        int countPro = curPro.getCount();
                        while (curPro.moveToNext()) {
                            String p_id = curPro.getString(curPro.getColumnIndex("p_id"));
                            String p_title = curPro.getString(curPro.getColumnIndex("p_title"));
                            String p_desc = curPro.getString(curPro.getColumnIndex("p_desc"));
                            double p_discount = curPro.getDouble(curPro.getColumnIndex("p_discount"));
                            double p_price = curPro.getDouble(curPro.getColumnIndex("p_price"));
                            String category = curPro.getString(curPro.getColumnIndex("p_category"));
                            String sub_category = curPro.getString(curPro.getColumnIndex("p_subcategory"));
                            long p_quantity = curPro.getLong(curPro.getColumnIndex("p_quantity"));
                            String p_featureimage = curPro.getString(curPro.getColumnIndex("p_featureimage"));
                            String tags = "";
                            // Only the first tag row is used; a product with no tag rows gets an
                            // empty tag string. The tag cursor is closed for each product.
                            Cursor curProTag = mydb.getproductTagByPid(p_id);
                            if (curProTag.getCount() > 0) {
                                curProTag.moveToFirst();
                                tags = curProTag.getString(curProTag.getColumnIndex("pt_tag"));
                            }
                            curProTag.close();
                            // Local products are always passed as active.
                            productArray.add(new FetchPro(p_id, p_title, category, sub_category, tags, p_price, p_quantity, true, p_featureimage, p_discount, p_desc, imagesSlider, videoSlider));
                        }
                        curPro.close();
                        // Rebuilds the shared feed from local rows with no common-member list and
                        // the database member count.
                        Constant.fetchFeed = new FetchFeed(chatId, grpName, storeNameLocal, desc, cityLocal, subCityLocal, announcement_description,
                                announcement_title, streetLocal, countryLocal, areaLocal, regionLocal, pincodeLocal, storeLatitude, storeLongitude, productArray, null, memberCount, "", storeCurrency);
                        cur.close();
                        if (countPro == 0) {
                            ll_productCount.setText(getString(R.string.no) + " " + getString(R.string.products));
                        } else {
                            ll_productCount.setText(countPro + " " + getString(R.string.products));
                        }
                        // No local products and not an admin: the content is hidden behind the
                        // progress view and the store is refetched; isStoreDataFind stops
                        // setupTabs here so GetProductApi calls it once the data arrives.
                        if (countPro == 0) {
                            if (!isAdmin) {
                                isFetchApiCalled = true;
                                Constant.fetchFeed = null;
                                rl_progress.setVisibility(View.VISIBLE);
                                rl_option.setVisibility(View.INVISIBLE);
                                rl_detail.setVisibility(View.INVISIBLE);
                                main.setBackgroundColor(Color.parseColor("#ffffff"));
                                rl_down.setVisibility(View.GONE);
                                tabLayout.setVisibility(View.GONE);
                                isStoreDataFind = false;
                                // Requests store/<chatId> from the server base link; the
                                // constructor snapshots member count, admin flag and chatId.
                                new GetProductApi(memberCount, isAdmin, chatId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "store/" + chatId});
                            }
                        }
                        if (isStoreDataFind) {
                            setupTabs();
                        }
                    } else {
                        // No store row at all: the store is fetched for admins and non-admins
                        // alike, with content hidden until the response arrives.
                        cur.close();
                        isFetchApiCalled = true;
                        rl_progress.setVisibility(View.VISIBLE);
                        rl_option.setVisibility(View.INVISIBLE);
                        rl_detail.setVisibility(View.INVISIBLE);
                        main.setBackgroundColor(Color.parseColor("#ffffff"));
                        rl_down.setVisibility(View.GONE);
                        tabLayout.setVisibility(View.GONE);
                        handleName.setText(grpName);
                        handleNameValue = grpName;
                        new GetProductApi(memberCount, isAdmin, chatId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "store/" + chatId});
                    }


                } else {
                    // A handle that is not a store shows just its name; store-only rows are hidden
                    // and setupTabs adds only the details page because isStore is false.
                    handleNameValue = grpName;
                    storeName.setText(grpName);
                    useraddress.setVisibility(View.GONE);
                    viewAddress.setVisibility(View.GONE);
                    userCategory.setVisibility(View.GONE);
                    handleName.setVisibility(View.GONE);
                    ll_product.setVisibility(View.GONE);
                    ll_map.setVisibility(View.GONE);
                    ll_product.setVisibility(View.GONE);
                    ll_map.setVisibility(View.GONE);
                    setupTabs();
                }
            } else {
                // A plain group hides the tabs, the option row, the common-member label and the
                // store fields.
                tabLayout.setVisibility(View.GONE);
                rl_option.setVisibility(View.GONE);
                ll_commonMemberCount.setVisibility(View.GONE);
                storeName.setText(grpName);
                handleNameValue = grpName;
                useraddress.setVisibility(View.GONE);
                viewAddress.setVisibility(View.GONE);
                userCategory.setVisibility(View.GONE);
                ll_product.setVisibility(View.GONE);
                handleName.setVisibility(View.GONE);
                setupTabs();
            }
            // Runs for every non-feed branch, including those still waiting on GetProductApi.
            if (memberCount == 0) {
                ll_memberCount.setText(getString(R.string.no) + " " + getString(R.string.members));
            } else {
                ll_memberCount.setText(memberCount + " " + getString(R.string.members));
            }
            if (commonCount == 0) {
                ll_commonMemberCount.setText("●  " + getString(R.string.no) + " " + getString(R.string.commonMembers));
            } else {
                // The shown figure is one less than getCommonCount, so a count of 1 reads as none
                // and a count of 3 reads as 2.
                if (commonCount - 1 == 0) {
                    ll_commonMemberCount.setText("●  " + getString(R.string.no) + " " + getString(R.string.commonMembers));
                } else {
                    commonMembers = commonCount - 1;
                    ll_commonMemberCount.setText("●  " + (commonCount - 1) + " " + getString(R.string.commonMembers));
                }
            }


            return isFetchApiCalled;
        }

        // The feed path never starts a fetch.
        return false;
    }

    /**
     * Asks for confirmation before joining; the dialog cannot be dismissed by tapping outside,
     * only through its buttons.
     */
    private void joinApiPopup(final String handleName, final String gid) {

        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT <= 19)
            alertDialog = new AlertDialog.Builder(StoreDetailActivity.this);
        else
            alertDialog = new AlertDialog.Builder(StoreDetailActivity.this, R.style.MyAppDialog);

        alertDialog.setMessage(getString(R.string.joinSureMsg));
        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The join URL encodes the leading '@' as %40 with a lower-cased name; "Shoes"
                // becomes handles/%40shoes/join.
                String url = "%40" + handleName.toLowerCase();
                if (ConnectionDetector.isOnline(StoreDetailActivity.this)) {
                    // A pending handleInvite for this handle asks the user to confirm the invite
                    // instead of joining again.
                    if (mydb.isHandleExistInGrpInvite("handleInvite", handleName)) {
                        Toast.makeText(StoreDetailActivity.this, getString(R.string.pleaseConfirmHandle), Toast.LENGTH_SHORT).show();
                    } else {
                        // A local member row for this gid and uid means the user is already in the
                        // handle, so no request is sent.
                        if (mydb.checkGroupMemberGidByUidAndGid(gid, preferences.getString("uid", ""))) {
                            Toast.makeText(StoreDetailActivity.this, getString(R.string.youAlreadyOwnThisHandle), Toast.LENGTH_SHORT).show();
                        } else {
                            new JoinHandleRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "handles/" + url + "/join"});
                        }
                    }
                } else {
                    // Offline devices get a message instead of the request.
                    CompressedCode.popup(StoreDetailActivity.this, getString(R.string.no_internet));
                }
            }
        });
        alertDialog.setCancelable(false).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showPopupJoin.dismiss();
            }
        });
        showPopupJoin = alertDialog.create();
        showPopupJoin.show();
    }

    /**
     * Wraps postJoinHandleRequest with a blocking progress dialog; the request's result is used
     * only to time the dismissal.
     */
    private class JoinHandleRequest extends AsyncTask {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String requestJoin(String... url) {
            return postJoinHandleRequest(url[0]);
        }

        /**
         * Exceptions from dismissing, for example when the window has already gone, are ignored.
         */
        protected void dismissProgress(String result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected Object doInBackground(Object[] params) {
            // The URL array passed to executeOnExecutor arrives here and requestJoin uses its
            // first element.
            return requestJoin((String[]) params);
        }

        protected void onPostExecute(Object result) {
            String results = (String) result;
            dismissProgress(results);
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog follows the same API 19 theme split as the other dialogs and
            // cannot be cancelled by the user.
            if (Build.VERSION.SDK_INT <= 19)
                progressDialog = new ProgressDialog(StoreDetailActivity.this);
            else
                progressDialog = new ProgressDialog(StoreDetailActivity.this, R.style.MyAppDialog);

            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Sends the join POST and, on 200, stores the returned handle, its admins and a workspace
     * entry, then opens the chat screen on the UI thread. A 400 with a non-JSON body or a 409
     * shows a popup; other statuses do nothing. Returns the body text read, or an empty string.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postJoinHandleRequest(String url) {
        String output = "";
        Response response = null;
        String jsonData = null;
        try {
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
            // The request carries a zero-length body, as OkHttp requires a non-null body for POST.
            RequestBody body = RequestBody.create(null, new byte[0]);
            Request request = new Request.Builder().url(url).addHeader("appId", preferences.getString("appId", "")).addHeader("uid", preferences.getString("uid", "")).post(body).build();
            response = client.newCall(request).execute();
            if (response != null && response.code() == 200) {
                jsonData = response.body().string();
                output = jsonData;
                final DBHelper mydb = DBHelper.getInstance(StoreDetailActivity.this);
                JSONObject Jobject = new JSONObject(output);
                // optString gives an empty string for missing keys, so absent fields are stored as
                // empty values.
                String gid = Jobject.optString("gid");
                String grpName = Jobject.optString("grpName");
                boolean isPrivate = Jobject.optBoolean("isPrivate");
                int isPrivateInt = isPrivate ? 1 : 0;
                String img = Jobject.optString("img");
                String desc = Jobject.optString("desc");
                // The response must contain an "admin" array, since its length is read directly.
                JSONArray user_list = Jobject.optJSONArray("admin");
                Set<String> adminGrpMember = new HashSet<>();
                String adminUid = "";
                for (int i = 0; i < user_list.length(); i++) {
                    JSONObject children = user_list.getJSONObject(i);
                    String name = children.optString("name");
                    String avatar = children.optString("img");
                    // adminUid ends as the last listed admin's uid, which becomes the handle's
                    // admin uid below.
                    adminUid = children.optString("uid");
                    String status = children.optString("status");
                    adminGrpMember.add(adminUid);
                    mydb.upsertGroupAdminData(gid, adminUid);
                    int phoneId = 0;
                    String phonetable = "";
                    // A known contact supplies its phone id and table name; unknown admins get 0
                    // and an empty name.
                    Cursor cur = mydb.getPhoneDetailByUid(adminUid);
                    if (cur.getCount() > 0) {
                        int phoneid = 0;
                        String phoneTablename = "";
                        cur.moveToFirst();
                        phoneid = cur.getInt(cur.getColumnIndex("phone_id"));
                        phoneTablename = "phoneTable";
                        phoneId = phoneid;
                        phonetable = phoneTablename;
                    }
                    cur.close();
                    boolean created = false;
                    // The member row is inserted only when missing, so repeated joins do not
                    // duplicate it.
                    final Cursor cursor1 = mydb.getGroupMemberGIDUid(gid, "EtherGrpMember", adminUid);
                    if (cursor1.getCount() == 0) {
                        created = false;
                    } else {
                        created = true;
                    }
                    cursor1.close();
                    if (!created) {
                        mydb.upsertGroupMemberDataForHandle(gid, phoneId, phonetable, adminUid);
                    }
                    // The in-memory contact cache is updated or created with the admin's name and
                    // status; the last name is always blank.
                    if (ContactsLoaderDB.uidMap.containsKey(adminUid)) {
                        UidDataClass dataObject = ContactsLoaderDB.uidMap.get(adminUid);
                        dataObject.setFirstName(name);
                        dataObject.setLastName("");
                        dataObject.setStatus(status);
                    } else {
                        UidDataClass dataObject = new UidDataClass();
                        dataObject.setFirstName(name);
                        dataObject.setLastName("");
                        dataObject.setStatus(status);
                        ContactsLoaderDB.uidMap.put(adminUid, dataObject);
                    }
                    // Admin avatars go to the photo table, updating an existing row or inserting
                    // one, and to the in-memory image cache.
                    if (avatar != null && !avatar.isEmpty()) {
                        Cursor getPhotoData = mydb.getPhotoDetailsByPhotoId(adminUid);
                        if (getPhotoData.getCount() > 0) {
                            getPhotoData.close();
                            mydb.updateUserPhoto(adminUid, avatar);
                        } else {
                            getPhotoData.close();
                            mydb.insertPhotoDetails(adminUid, avatar, "");
                        }
                        if (ContactsLoaderDB.imageMap.containsKey(adminUid)) {
                            Photo dataObject = ContactsLoaderDB.imageMap.get(adminUid);
                            dataObject.setAvatar(avatar);
                        } else {
                            Photo dataObject = new Photo();
                            dataObject.setAvatar(avatar);
                            dataObject.setServerUid(adminUid);
                            ContactsLoaderDB.imageMap.put(adminUid, dataObject);
                        }
                    }
                    if (name != null && !name.isEmpty()) {
                        mydb.insertUserServerInfo(adminUid, name, "", status);
                    }
                }
                // nextInt(7) yields 0 to 6 and the +1 shifts it to 1 to 7, so ContactColor needs
                // at least eight constants; a draw of 6 picks index 7.
                int colorValue = new Random().nextInt(7);
                colorValue = colorValue + 1;
                int memberCount = 1;
                // Public handles default to a 5000-member limit and private ones to 15000 unless
                // the preferences hold other values.
                int memberLimit = preferences.getInt("limitHandle", 5000);
                if (isPrivateInt == 1) {
                    memberLimit = preferences.getInt("limitHandlePrivate", 15000);
                }
                // Inserts the handle row the first time and updates it with the same values on
                // later joins.
                if (mydb.checkHandleCountByGid(gid) == 0) {
                    mydb.insertHandleDetails(gid, grpName, desc, img, "", adminUid, isPrivateInt, 0, ContactColor.values()[colorValue].toString(), 0, 1, memberLimit, 0L, "joinHandle", 0);
                } else {
                    mydb.updateHandleDetails(gid, grpName, desc, img, "", adminUid, isPrivateInt, 0, ContactColor.values()[colorValue].toString(), 0, 1, memberLimit, 0L, "joinHandle", 0);
                }
                // A JSON null reaches optString as the text "null", which is treated as no image.
                if (img != null && img.equals("null")) {
                    img = "";
                }
                // With an image, the cache stores it as the low-resolution avatar with imgFlag
                // false; without one, imgFlag is true and the random color code is stored. Missing
                // cache entries are created first in both cases.
                if (img != null && !img.isEmpty()) {
                    if (GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                        GroupInfo dataObject = GroupMessageLoader.groupMsgMap.get(gid);
                        dataObject.setGrpId(gid);
                        dataObject.setUsersAvatarLowRes(img);
                        dataObject.setImgFlag(false);
                        dataObject.setGrpName(grpName);
                        dataObject.setAdminUid(adminUid);
                        dataObject.adminUIds.addAll(adminGrpMember);
                        dataObject.setIsPrivate(isPrivateInt);
                        dataObject.setMemberCount(memberCount);
                        dataObject.setIsHandle(true);
                        dataObject.setHandleType("joinHandle");
                        dataObject.setDesc(desc);

                    } else {
                        GroupInfo dataObject = new GroupInfo();
                        GroupMessageLoader.groupMsgMap.put(gid, dataObject);
                        dataObject.setGrpId(gid);
                        dataObject.setUsersAvatarLowRes(img);
                        dataObject.setImgFlag(false);
                        dataObject.setGrpName(grpName);
                        dataObject.setAdminUid(adminUid);
                        dataObject.adminUIds.addAll(adminGrpMember);
                        dataObject.setIsPrivate(isPrivateInt);
                        dataObject.setMemberCount(memberCount);
                        dataObject.setIsHandle(true);
                        dataObject.setHandleType("joinHandle");
                        dataObject.setDesc(desc);
                    }
                } else {
                    ApplicationLoader.getSplitStringForImage(grpName);

                    if (GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                        GroupInfo dataObject = GroupMessageLoader.groupMsgMap.get(gid);
                        dataObject.setImgFlag(true);
                        dataObject.setGrpId(gid);
                        dataObject.setGrpName(grpName);
                        dataObject.setAdminUid(adminUid);
                        dataObject.adminUIds.addAll(adminGrpMember);
                        dataObject.setIsPrivate(isPrivateInt);
                        dataObject.setMemberCount(memberCount);
                        dataObject.setIsHandle(true);
                        dataObject.setHandleType("joinHandle");
                        dataObject.setColorCode(ContactColor.values()[colorValue].toString());
                        dataObject.setDesc(desc);
                    } else {
                        GroupInfo dataObject = new GroupInfo();
                        GroupMessageLoader.groupMsgMap.put(gid, dataObject);
                        dataObject.setImgFlag(true);
                        dataObject.setGrpId(gid);
                        dataObject.setGrpName(grpName);
                        dataObject.setAdminUid(adminUid);
                        dataObject.adminUIds.addAll(adminGrpMember);
                        dataObject.setIsPrivate(isPrivateInt);
                        dataObject.setMemberCount(memberCount);
                        dataObject.setIsHandle(true);
                        dataObject.setHandleType("joinHandle");
                        dataObject.setColorCode(ContactColor.values()[colorValue].toString());
                        dataObject.setDesc(desc);
                    }
                }
                // The same timestamp is written to the database row and the in-memory workspace
                // entry.
                long dateTime = new DateTime().getMillis();
                // A nonzero result means a workspace row exists, so it and its cached entry are
                // reset to the waiting-for-approval message.
                int RecordExists = mydb.getWorkspaceIdByGid(gid, "EtherGrp");
                int workspace_id = 0;
                int readMessage = 0;
                if (!(RecordExists == 0)) {
                    if (GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                        GroupInfo dataObject = GroupMessageLoader.groupMsgMap.get(gid);
                        dataObject.setIsDeleted(0);
                        dataObject.setIsActive(0);
                    } else {
                        GroupInfo dataObject = new GroupInfo();
                        GroupMessageLoader.groupMsgMap.put(gid, dataObject);
                        dataObject.setIsDeleted(0);
                        dataObject.setIsActive(0);
                    }
                    mydb.updateworkspacemsgtable_data("EtherGrp", gid, getString(R.string.waitingForAdminapproval), "1",
                            dateTime, 0, "", "", workspace_id, 29, readMessage, "", 0, 0, "", "", 0);

                    if (Constant.msgKeyMap.containsKey("EtherGrp" + gid.trim())) {
                        Integer value_ws = Constant.msgKeyMap.get("EtherGrp" + gid.trim());
                        if (Constant.workspaceMsgMap.containsKey(value_ws)) {
                            WorkspaceMsg dataObject = Constant.workspaceMsgMap.get(value_ws);
                            dataObject.setAck("0");
                            dataObject.setChatMode("");
                            dataObject.setChatModeType("");
                            dataObject.setIsActive(0);
                            dataObject.setIsDecline(0);
                            dataObject.setName(grpName);
                            dataObject.setMsgCast("");
                            dataObject.setMsgStatus(0);
                            dataObject.setMessage(getString(R.string.waitingForAdminapproval));
                        }
                    }
                } else {
                    // New rows take the id stored under "wsId" and advance it; for example an id
                    // of 12 stores 13 and maps the key "EtherGrp" plus the gid to 12 in msgKeyMap.
                    workspace_id = preferences.getInt("wsId", 1);
                    mydb.insertworkspacemsgtable_data(workspace_id, "EtherGrp", gid, getString(R.string.waitingForAdminapproval), "1",
                            dateTime, 0, "", "", 0, 29, readMessage, "", 0, 0, "", "", 0);
                    ApplicationLoader.editSharedInt("wsId", workspace_id + 1);
                    WorkspaceMsg dataObject = getWorkSpaceMsg(workspace_id, "EtherGrp", gid, getString(R.string.waitingForAdminapproval), "0", dateTime, "", "",
                            0, 0, grpName, 29, readMessage, "", 0, 0, "", "");
                    Constant.workspaceMsgMap.put(workspace_id, dataObject);
                    String key_store = "EtherGrp".trim() + gid.trim();
                    Constant.msgKeyMap.put(key_store, workspace_id);
                }


                final String finalGid = gid;
                // More than one member means the handle is active: the workspace, group and handle
                // rows are activated and the preview shows the last message (type 7) or a
                // start-chat prompt (type 3). Otherwise the cache marks the handle inactive.
                int count_user = mydb.getMemberCount(gid);
                if (count_user > 1) {
                    mydb.updateWorkspaceByGid(gid, 1, 5);
                    mydb.updateGroupIsActiveByGid(gid, 1);
                    mydb.updateHandleIsActiveByGid(gid, 1);

                    if (GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                        GroupInfo dataObject = GroupMessageLoader.groupMsgMap.get(gid);
                        dataObject.setIsDeleted(0);
                        dataObject.setIsActive(1);
                    } else {
                        GroupInfo dataObject = new GroupInfo();
                        GroupMessageLoader.groupMsgMap.put(gid, dataObject);
                        dataObject.setIsDeleted(0);
                        dataObject.setIsActive(1);
                    }

                    final String msg = mydb.getGroupMsg(gid, 1);
                    if (msg != null && !msg.isEmpty()) {
                        mydb.updateWorkspaceByGidMessage(gid, msg, 7, "", "");
                    } else {
                        mydb.updateWorkspaceByGidMessage(gid, getString(R.string.startYourChatMessageCommunication), 3, "", "");
                    }
                    if (Constant.msgKeyMap.containsKey("EtherGrp" + gid.trim())) {
                        Integer value = Constant.msgKeyMap.get("EtherGrp" + gid.trim());
                        if (Constant.workspaceMsgMap.containsKey(value)) {
                            WorkspaceMsg dataObject = Constant.workspaceMsgMap.get(value);
                            dataObject.setMessageType(5);
                            dataObject.setIsActive(1);
                            dataObject.setMsgCast("");
                            if (msg != null && !msg.isEmpty()) {
                                dataObject.setMessage(msg);
                                dataObject.setMessageType(7);
                            } else {
                                dataObject.setMessage(getString(R.string.startYourChatMessageCommunication));
                                dataObject.setMessageType(3);
                            }
                        }
                    }
                } else {
                    if (GroupMessageLoader.groupMsgMap.containsKey(gid)) {
                        GroupInfo dataObject = GroupMessageLoader.groupMsgMap.get(gid);
                        dataObject.setIsDeleted(0);
                        dataObject.setIsActive(0);
                    } else {
                        GroupInfo dataObject = new GroupInfo();
                        GroupMessageLoader.groupMsgMap.put(gid, dataObject);
                        dataObject.setIsDeleted(0);
                        dataObject.setIsActive(0);
                    }
                }
                // Navigation runs on the UI thread; a different chat id resets the chat-change
                // flag and timestamp, and the open-chat map is cleared before ChatScreenActivity
                // starts as a joined handle.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Constant.groupChatBoolean = true;
                        if (finalGid.equals(Constant.getChatId())) {
                            Constant.setFlagChangeChat(false);
                        } else {
                            Constant.setChatId(finalGid);
                            Constant.setFlagChangeChat(true);
                            Constant.timeStamp = 1L;
                        }
                        Constant.mapChat.clear();
                        ApplicationLoader.editSharedBoolen("isGroup", true);

                        Intent in_group = new Intent(StoreDetailActivity.this, ChatScreenActivity.class);
                        in_group.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        in_group.putExtra("isShare", false);
                        in_group.putExtra("isActive", 0);
                        in_group.putExtra("isDecline", 0);
                        in_group.putExtra("type", "EtherHandler");
                        in_group.putExtra("handleType", "joinHandle");
                        in_group.putExtra("chatId", finalGid);
                        in_group.putExtra("onBind", true);

                        StoreDetailActivity.this.startActivity(in_group);
                        StoreDetailActivity.this.finish();
                        if (MainScreenActivity.mainActivityClass != null)
                            MainScreenActivity.mainActivityClass.finish();
                    }
                });

            } else {
                if (response != null && response.code() == 400) {
                    jsonData = response.body().string();
                    output = jsonData;
                    final String finalJsonData1 = jsonData;
                    // A 400 body is shown only when it is non-empty and does not start with '{',
                    // so JSON error objects are not shown as text.
                    if (finalJsonData1 != null && !finalJsonData1.isEmpty() && !finalJsonData1.startsWith("{")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CompressedCode.popup(StoreDetailActivity.this, finalJsonData1);
                            }
                        });
                    }
                } else if (response != null && response.code() == 409) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A 409 always shows the generic error message.
                            CompressedCode.popup(StoreDetailActivity.this, getString(R.string.unableError));
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ApplicationLoader.trackException(e);
            return output;
        }
        // The response is closed on every path that reaches here, whatever the status code.
        try {
            if (response != null)
                response.close();
        } catch (Exception e) {
            e.printStackTrace();
            ApplicationLoader.trackException(e);
        }
        return output;
    }

    /**
     * Fetches a store from the URL given to executeOnExecutor, fills the header and
     * Constant.fetchFeed, and reveals the content hidden by loadData. The constructor values are
     * fixed when loadData creates the task.
     */
    private class GetProductApi extends AsyncTask {
        private int memberCountValue;
        private boolean isAdmin;
        private String chatId;

       public GetProductApi(int memberCountValue, boolean isAdmin, String chatId) {
           this.memberCountValue = memberCountValue;
           this.isAdmin = isAdmin;
           this.chatId = chatId;
       }

        /**
         * Called on a pool thread; all view changes go through runOnUiThread, while storeCurrency,
         * latitude, longitude and handleNameValue are written for later use by setupTabs and the
         * map click.
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String fetchStore(String... name) {
            try {
                String urls = name[0];
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
                Request request = new Request.Builder().url(urls).addHeader("appId", preferences.getString("appId", "")).addHeader("uid", preferences.getString("uid", "")).get().build();
                Response responses = client.newCall(request).execute();

                if (responses != null && responses.code() == 200) {

                    String jsonData = responses.body().string();
                    JSONObject Jobject = new JSONObject(jsonData);
                    final String title = Jobject.optString("title");
                    String description = Jobject.optString("description");
                    String catg = Jobject.optString("catg");
                    final String subCatg = Jobject.optString("subCatg");
                    String announceDesc = Jobject.optString("announceDesc");
                    String announceTitle = Jobject.optString("announceTitle");
                    final String address = Jobject.optString("address");
                    final String country = Jobject.optString("country");
                    String currency = Jobject.optString("currency");
                    storeCurrency = currency;
                    final String city = Jobject.optString("city");
                    final String state = Jobject.optString("state");
                    final String pinCode = Jobject.optString("pinCode");
                    // Missing coordinates default to 0, which hides the map row.
                    final double latitude1 = Jobject.optDouble("latitude", 0);
                    final double longitude1 = Jobject.optDouble("longitude", 0);
                    latitude = latitude1;
                    longitude = longitude1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!(latitude == 0) && !(longitude == 0)) {
                                ll_map.setVisibility(View.VISIBLE);
                            } else {
                                ll_map.setVisibility(View.GONE);
                            }
                        }
                    });

                    List<FetchPro> productArray = new ArrayList<FetchPro>();
                    int size = 0;
                    // isNull is true for a missing key and for a JSON null, both of which leave
                    // the product list empty with size 0.
                    if (!Jobject.isNull("products")) {
                        JSONArray producs = Jobject.getJSONArray("products");
                        size = producs.length();
                        for (int i = 0; i < producs.length(); i++) {
                            JSONObject child = producs.getJSONObject(i);
                            String pid = child.optString("pid");
                            String name1 = child.optString("name");
                            String category1 = child.optString("category");
                            String sub_category1 = child.optString("sub_category");
                            String tags1 = child.optString("tags");
                            // price has no fallback, so a missing price becomes NaN; discount
                            // falls back to 0.
                            double price = child.optDouble("price");
                            long quantity = child.optLong("quantity");
                            boolean active = child.optBoolean("active");
                            String featuredImage = child.optString("featuredImage");
                            double discount = child.optDouble("discount", 0);
                            String description1 = child.optString("description");
                            ArrayList<String> imagesSlider = new ArrayList<>();
                            ArrayList<String> videoSlider = new ArrayList<>();
                            // Image and video URL arrays are copied into fresh lists for each
                            // product.
                            if (!child.isNull("images")) {
                                JSONArray imagesUrl = child.getJSONArray("images");
                                for (int j = 0; j < imagesUrl.length(); j++) {
                                    imagesSlider.add(imagesUrl.getString(j));
                                }
                            }
                            if (!child.isNull("videos")) {
                                JSONArray videoUrl = child.getJSONArray("videos");
                                for (int j = 0; j < videoUrl.length(); j++) {
                                    videoSlider.add(videoUrl.getString(j));
                                }
                            }
                            productArray.add(new FetchPro(pid, name1, category1, sub_category1, tags1, price, quantity, active, featuredImage, discount, description1, imagesSlider, videoSlider));
                        }
                    }
                    final int finalSize = size;
                    runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    storeName.setText(title);
                    if (subCatg != null && !subCatg.isEmpty()) {
                    userCategory.setText(subCatg);
                    userCategory.setVisibility(View.VISIBLE);
                } else {
                    userCategory.setVisibility(View.GONE);
                }

                // The handle line uses the cached group name, as in loadData.
                handleName.setText(grpName);
                handleNameValue = grpName;
                // Uses the same address format and trimAddress step as the other paths.
                if (address != null && !address.isEmpty()) {
                    useraddress.setVisibility(View.VISIBLE);
                    viewAddress.setVisibility(View.VISIBLE);
                    String address1 = "";

                    if (address != null && !address.isEmpty()) {
                        address1 = address1 + address + ", ";
                    }

                    if (city != null && !city.isEmpty()) {
                        address1 = address1 + city + ", ";
                    }

                    if (state != null && !state.isEmpty()) {
                        address1 = address1 + state + " ";
                    }

                    if (country != null && !country.isEmpty()) {
                        address1 = address1 + country + "-";
                    }

                    if (pinCode != null && !pinCode.isEmpty()&&!pinCode.equals("0")) {
                        address1 = address1 + pinCode;
                    }
                    useraddress.setText(trimAddress(address1));

                } else {
                    useraddress.setVisibility(View.GONE);
                    viewAddress.setVisibility(View.GONE);
                }

                if (finalSize == 0) {
                    ll_productCount.setText(getString(R.string.no) + " " + getString(R.string.products));
                } else {
                    ll_productCount.setText(finalSize + " " + getString(R.string.products));
                }
            }
        });


                    // Built before the runnable that calls setupTabs is posted, so the shared feed
                    // is in place when the pages are created.
                    Constant.fetchFeed = new FetchFeed(chatId, grpName, title, description, catg, subCatg, announceDesc, announceTitle, address, country,
                            city, state, pinCode, latitude1, longitude1,
                            productArray, null, memberCountValue, "", currency);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rl_progress.setVisibility(View.GONE);
                            rl_option.setVisibility(View.VISIBLE);
                            rl_detail.setVisibility(View.VISIBLE);
                            rl_down.setVisibility(View.VISIBLE);
                            tabLayout.setVisibility(View.VISIBLE);
                            main.setBackgroundColor(Color.parseColor("#e5e5e5"));
                            setupTabs();
                        }
                    });
                } else if (responses != null && responses.code() == 404) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A 404 leaves the content hidden and shows a dialog whose button
                            // closes this screen.
                            popup(StoreDetailActivity.this, getString(R.string.storeNotActives));
                        }
                    });
                } else {
                    // Any other status reveals the content and builds the tabs without replacing
                    // the shared feed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rl_progress.setVisibility(View.GONE);
                            rl_option.setVisibility(View.VISIBLE);
                            rl_detail.setVisibility(View.VISIBLE);
                            rl_down.setVisibility(View.VISIBLE);
                            tabLayout.setVisibility(View.VISIBLE);
                            main.setBackgroundColor(Color.parseColor("#e5e5e5"));
                            setupTabs();
                        }
                    });

                }
                if (responses != null)
                    responses.close();
            } catch (Exception e) {
                // Exceptions are reported without any view change.
                e.printStackTrace();
                ApplicationLoader.trackException(e);
            }

            return null;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected Object doInBackground(Object[] params) {
            return fetchStore((String[]) params);
        }

        protected void onPostExecute(Object result) {
            String results = (String) result;
            handleResult(results);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void handleResult(String value) {
        }
    }

    /**
     * setupWithViewPager replaces the two icon tabs added here with one tab per adapter page,
     * titled by getPageTitle.
     */
    private void setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.u_product));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.u_product));

        setupViewPager(viewpager);
        tabLayout.setupWithViewPager(viewpager);
    }

    /**
     * A new adapter is built on each call; when present, the product page is page 0, ahead of the
     * details page.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        final DetailFragment detailFrag = new DetailFragment();
        final ProductFragment productFrag = new ProductFragment();

        // The currency is written into the activity's own intent so both fragments receive it with
        // the original extras.
        intent.putExtra("currency", storeCurrency);
        detailFrag.setArguments(intent.getExtras());
        productFrag.setArguments(intent.getExtras());
        if (isHandle && isStore) {
            adapter.addFragment(productFrag, getString(R.string.product));
        }
        adapter.addFragment(detailFrag, getString(R.string.details));
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in parallel lists, so index i of one matches index i of the
     * other.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for positions whose fragment has not been
            // created yet.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Only style 1 has a layout, store_desc, which the content dialog fills with the text.
     */
    private void showDialog(int style, int gravity, String data) {
        Holder holder = null;
        switch (style) {
            case 1:
                holder = new ViewHolder(R.layout.store_desc);
                break;
        }
        showOnlyContentDialog(holder, gravity, data);
    }

    /**
     * The layout must contain tv_des as a JustifiedTextView; the dialog can be dismissed by back
     * or outside taps.
     */
    private void showOnlyContentDialog(Holder holder, int gravity, String data) {
        final DialogPlus dialog = DialogPlus.newDialog(StoreDetailActivity.this)
                .setContentHolder(holder)
                .setGravity(gravity)
                .setCancelable(true)
                .create();
        JustifiedTextView txt = (JustifiedTextView) dialog.getHolderView().findViewById(R.id.tv_des);
        txt.setText(data);
        dialog.show();
    }

    // Drops a trailing '-' and then a trailing ',' left over from assembling an address
    public String trimAddress(String source) {
        // The '-' check uses the raw string while the ',' check trims first, so "A St, B-" becomes
        // "A St, B" and "A St, B Town, " becomes "A St, B Town". A null source is returned
        // unchanged.
        if (source != null && source.length() > 0 && source.charAt(source.length() - 1) == '-') {
            source = source.substring(0, source.length() - 1);
        }
        if (source != null && source.trim().endsWith(",")) {
            source = source.trim().substring(0, source.trim().length() - 1);
        }
        return source;
    }

    /**
     * Copies the arguments onto a new WorkspaceMsg; contactFile goes to msgCast, downloadStatus to
     * msgCount, recordingTimePlayed to msgStatus and senderUid to msgUUID.
     */
    private WorkspaceMsg getWorkSpaceMsg(int workspace_id, String type, String typeId, String msg, String ackStatus, long time,
                                         String chatMode, String chatModeType, int isActive, int isDecline, String name,
                                         int msgType, int msgRead, String contactFile, int downloadStatus,
                                         int recordingTimePlayed, String senderName, String senderUid) {
        WorkspaceMsg entry = new WorkspaceMsg();
        entry.setAck(ackStatus);
        entry.setDateTime(time);
        entry.setChatMode(chatMode);
        entry.setChatModeType(chatModeType);
        entry.setIsActive(isActive);
        entry.setIsDecline(isDecline);
        entry.setName(name);
        entry.setMessage(msg);
        entry.setMessageRead(msgRead);
        entry.setId(workspace_id);
        entry.setType(type);
        entry.setTypeId(typeId);
        entry.setMessageType(msgType);

        entry.setMsgCast(contactFile);
        entry.setMsgCount(downloadStatus);
        entry.setMsgStatus(recordingTimePlayed);
        entry.setSenderName(senderName);
        entry.setMsgUUID(senderUid);

        return entry;
    }

    /**
     * Runs on the thread started by loadData. Downloads the high-resolution avatar, stores a
     * 400x400 re-encoded copy as the low-resolution avatar in the cache and the database, then
     * saves and shows the full image and refreshes the blurred header on the UI thread.
     */
    private void makeHttpRequestHigh(String urls, final String chatId) {
        try {
            // chatId stays in highImageSet only while the request is in flight; every outcome
            // below removes it.
            Constant.highImageSet.add(chatId);
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
            Request request = new Request.Builder().url(urls).addHeader("Content-Type", "application/json").addHeader("appId", preferences.getString("appId", "")).addHeader("uid", preferences.getString("uid", "")).get().build();
            Response responses = client.newCall(request).execute();
            String jsonData = null;
            try {
                if (responses != null && responses.code() == 200) {
                    Constant.highImageSet.remove(chatId);
                    String encoding = responses.header("Content-Encoding");
                    jsonData = CompressedCode.convertInputStreamToString((encoding != null && encoding.equals("gzip")) ? new GZIPInputStream(responses.body().byteStream()) : responses.body().byteStream());

                    JSONObject Jobject = new JSONObject(jsonData);
                    final String avatarHighRes = Jobject.getString("avatarHighRes");
                    // The high-resolution image is scaled to 400x400 with filtering and re-encoded
                    // with bitmapToString at setting 20.
                    final String avatarLowRes = CompressedCode.bitmapToString(Bitmap.createScaledBitmap(CompressedCode.StringToBitMap(avatarHighRes), 400, 400, true), 20);
                    if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                        GroupInfo dataObject = GroupMessageLoader.groupMsgMap.get(chatId);
                        dataObject.setUsersAvatarLowRes(avatarLowRes);
                        dataObject.setImgFlag(false);
                    }

                    // Both the group and handle tables receive the new low-resolution avatar.
                    final DBHelper mydb = DBHelper.getInstance(ApplicationLoader.getContext());
                    mydb.updateGroupImgByGid(chatId, avatarLowRes, "");
                    mydb.updateHandleLowImage(chatId, avatarLowRes);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = CompressedCode.StringToBitMap(avatarHighRes);
                            // The full bitmap is saved to external storage, so the next loadData
                            // finds a saved image and skips this download.
                            CompressedCode.saveImageToExternalStorage(chatId, bitmap, 50);
                            userIcon.setImageBitmap(bitmap);
                            userIconText.setVisibility(View.GONE);
                            showBlurImage(profilePicsPath, chatId);

                        }
                    });
                } else {
                    Constant.highImageSet.remove(chatId);
                }
            } catch (Exception e) {
                Constant.highImageSet.remove(chatId);
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
            if (responses != null) {
                responses.close();
            }
            // Runs after the response is closed on every non-throwing path, including non-200
            // responses.
            EtherReceiveMsgServiceClass.callImageGroupMethodRefresh(chatId);
        } catch (Exception e) {
            Constant.highImageSet.remove(chatId);
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
    }
}
