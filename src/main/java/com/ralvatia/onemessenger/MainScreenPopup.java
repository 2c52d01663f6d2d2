/*
 * Shows a contact, group or handle avatar in a dimmed full-screen popup with chat and info
 * buttons, opened through launch with a shared-element transition. onCreate reads the intent
 * extras and resolves a phone number and server id from the contact maps. It then shows a stored
 * image from storage, or shows the low-resolution Constant.mImage while an AsyncTask fetches the
 * high-resolution avatar. The fetch methods run off the main thread, write the result to the
 * database, the in-memory maps and storage, and post the bitmap back to the view. Tapping the
 * image, chat or info opens another screen, a tap on the background closes the popup, and
 * onDestroy resets the shared Constant state that onCreate set.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import contact.ContactsLoaderDB;
import contact.Photo;
import contact.UidDataClass;

import de.hdodenhof.circleimageview.CircleImageView;

import emoji.EmojiconTextView;

import extra.GroupInfo;
import extra.GroupMessageLoader;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.Constant;

public class MainScreenPopup extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Transition name used by both launch and onCreate; the two sides must use the same string for
     * the avatar to move between screens.
     */
    private static final String EXTRA_IMAGE = "DetailActivity:image";
    private static final String EXTRA_NAME = "DetailActivity:name";
    /**
     * Single shared reference handed out by getInstance and set back to null in onDestroy.
     */
    private static MainScreenPopup mainScreenPopup = null;
    public static boolean isPopupFlag;
    private CircleImageView image;
    private String name = "";
    private String adminId = "";
    private String phoneNumber = "";
    /**
     * chatModeType picks which contact map onCreate searches (phoneTable or emailTable), and
     * chatModeId is the key looked up in that map.
     */
    private String chatModeType = "";
    private String chatModeId = "";
    private String type = "";
    private String chatId = "";
    /**
     * Server id of the phone contact behind this chat. When it is set, it replaces chatId as the
     * key for the stored image, the photo row, the image map entry and the avatar URL.
     */
    private String uidPhone = "";
    private Bitmap bmp;
    private SharedPreferences preferences;
    private String highAvatar;
    /**
     * Avatar URL built in onCreate. Both AsyncTasks read this field rather than their argument, so
     * it must be assigned before execute is called.
     */
    private String URL;
    private int isActive = 0;
    private int isDecline = 0;
    /**
     * Set when the image or info button opens another screen, so that onDestroy leaves
     * Constant.hideChatPopupImage true.
     */
    private boolean isClickOnImage = false;

    /**
     * The null test is repeated under the class lock so that a thread which waited for the lock
     * does not replace an instance another thread has just created.
     */
    public static MainScreenPopup getInstance() {
        if (mainScreenPopup == null) {
            synchronized (MainScreenPopup.class) {
                if (mainScreenPopup == null) {
                    mainScreenPopup = new MainScreenPopup();
                }
            }
        }
        return mainScreenPopup;
    }

    /**
     * Starts the popup from an activity with a shared-element transition on transitionView.
     * Nothing happens when bitmap or activity is null. The bitmap itself is not put in the intent,
     * because onCreate takes its image from Constant.mImage.
     */
    public static void launch(AppCompatActivity activity,
                              View transitionView, Bitmap bitmap, String name
            , String cType, String cId, String eType, String eChatId, int isActive, int isDecline) {
        if (bitmap != null && activity != null) {
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    transitionView, EXTRA_IMAGE);

            Intent intent = new Intent(activity, MainScreenPopup.class);
            intent.putExtra(EXTRA_NAME, name);
            intent.putExtra("chatModeType", cType);
            intent.putExtra("chatModeId", cId);
            intent.putExtra("type", eType);
            intent.putExtra("chatId", eChatId);
            intent.putExtra("isActive", isActive);
            intent.putExtra("isDecline", isDecline);

            // The options bundle carries the transition. overridePendingTransition(0, 0) right
            // after it turns off the default window animation, so only the shared avatar moves.
            ActivityCompat.startActivity(activity, intent, activityOptions.toBundle());

            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Fetches a user's high-resolution avatar on a worker thread, called from GetHighResUser, and
     * stores it. chatId is kept in Constant.highImageSet from the first line until the cleanup at
     * the end, whether or not the request works.
     */
    private void makeHttpRequest(String URL) {
        Constant.highImageSet.add(chatId);

        // A new client with 120 second connect, write and read timeouts is built on each call.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        Request request;

        // The appId and uid headers are read from the preferences loaded in onCreate, so
        // preferences must be set before this runs.
        request = new Request.Builder()
                .url(URL)
                .addHeader("Content-Type", "application/json")
                .addHeader("appId", preferences.getString("appId", ""))
                .addHeader("uid", preferences.getString("uid", ""))
                .get()
                .build();

        Response response = null;
        // An IOException is only printed. response stays null, and the method falls through to
        // cleanup and the refresh call.
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only a 200 status is parsed; any other code just closes the response.
        if (response != null && response.code() == 200) {
            try {
                String contentEncoding = response.header("Content-Encoding");
                String finalJason;
                // The body is unzipped only when the server marks it gzip; otherwise the stream is
                // read directly.
                if (contentEncoding != null && contentEncoding.equals("gzip")) {
                    GZIPInputStream gStream = new GZIPInputStream(response.body().byteStream());
                    finalJason = CompressedCode.convertInputStreamToString(gStream);
                } else {
                    finalJason = CompressedCode.convertInputStreamToString(response.body().byteStream());
                }
                JSONObject jobj = new JSONObject(finalJason);
                // getString throws if the avatarHighRes key is missing. That lands in the catch
                // below and skips all storing.
                highAvatar = jobj.getString("avatarHighRes");

                Bitmap bitmap = CompressedCode.StringToBitMap(highAvatar);
                // Both sides are forced to 400, so the aspect ratio is not kept: an 800 by 600
                // avatar becomes 400 by 400. The scaled copy is re-encoded at quality 30 into
                // avatarData, while the full bitmap is the one saved to storage and shown.
                Bitmap scaledBmp = Bitmap.createScaledBitmap(bitmap, 400, 400, true);

                String avatarData = CompressedCode.bitmapToString(scaledBmp, 30);

                // Without a phone server id, the image is keyed by chatId and the full
                // avatarHighRes string is stored. With one, the key is uidPhone and the smaller
                // 400 pixel avatarData is stored instead.
                if (uidPhone == null || uidPhone.isEmpty()) {
                    DBHelper dbHelper = DBHelper.getInstance(ApplicationLoader.getContext());

                    // Update-or-insert: a row count above zero means a photo row already exists
                    // for this id. The cursor is closed in both branches before the write.
                    Cursor getPhotoDetails = dbHelper.getPhotoDetailsByPhotoId(chatId);
                    if (getPhotoDetails.getCount() > 0) {
                        getPhotoDetails.moveToFirst();
                        getPhotoDetails.close();
                        dbHelper.updateUserPhoto(chatId, highAvatar);
                    } else {
                        getPhotoDetails.close();
                        dbHelper.insertPhotoDetails(chatId, highAvatar, "");
                    }

                    Photo photo;
                    // An existing map entry is updated in place and its image flag cleared; a new
                    // entry gets only the avatar and server uid.
                    if (ContactsLoaderDB.imageMap.containsKey(chatId)) {
                        photo = ContactsLoaderDB.imageMap.get(chatId);
                        photo.setAvatar(highAvatar);
                        photo.setImgFlag(false);
                    } else {
                        photo = new Photo();
                        photo.setAvatar(highAvatar);
                        photo.setServerUid(chatId);
                        ContactsLoaderDB.imageMap.put(chatId, photo);
                    }
                    // Saved at quality 40 under chatId, the same key that onCreate passes to
                    // getImageFromFloder.
                    CompressedCode.saveImageToExternalStorage(chatId, bitmap, 40);
                } else {
                    CompressedCode.saveImageToExternalStorage(uidPhone, bitmap, 40);

                    DBHelper dbHelper = DBHelper.getInstance(ApplicationLoader.getContext());
                    Cursor getPhotoDetails = dbHelper.getPhotoDetailsByPhotoId(uidPhone);
                    if (getPhotoDetails.getCount() > 0) {
                        getPhotoDetails.moveToFirst();
                        getPhotoDetails.close();
                        dbHelper.updateUserPhoto(uidPhone, avatarData);
                    } else {
                        getPhotoDetails.close();
                        dbHelper.insertPhotoDetails(uidPhone, avatarData, "");
                    }

                    Photo photo;
                    if (ContactsLoaderDB.imageMap.containsKey(uidPhone)) {
                        photo = ContactsLoaderDB.imageMap.get(uidPhone);
                        photo.setAvatar(avatarData);
                        photo.setImgFlag(false);
                    } else {
                        photo = new Photo();
                        photo.setAvatar(avatarData);
                        photo.setServerUid(uidPhone);
                        ContactsLoaderDB.imageMap.put(uidPhone, photo);
                    }
                }
                // Views may only be touched on the main thread, so the circular bitmap with a
                // border width of 5 is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        image.setImageBitmap(CompressedCode.getCircularBitmapWithWhiteBorder(bitmap, 5));
                    }
                });
            } catch (Exception ex) {
                // Any parse, decode or database failure is reported and skipped, and the cleanup
                // below still runs.
                ApplicationLoader.trackException(ex);
                ex.printStackTrace();
            }
        }
        // The response is closed whenever the call returned one, including non-200 codes and
        // failures during parsing.
        if (response != null) {
            response.close();
        }
        // Removal and refresh run after a failure too, so a failed fetch does not leave chatId
        // marked in the set.
        Constant.highImageSet.remove(chatId);
        EtherReceiveMsgServiceClass.callImageUserMethodRefresh(chatId);
    }

    /**
     * Group and handle version of makeHttpRequest, run from GetHighRes. The request and decoding
     * are the same, but the result goes to the group records.
     */
    private void makeHttpRequestHigh(String URL) {
        Constant.highImageSet.add(chatId);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        Request request;

        request = new Request.Builder()
                .url(URL)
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
                String contentEncoding = response.header("Content-Encoding");
                String finalJason;
                if (contentEncoding != null && contentEncoding.equals("gzip")) {
                    GZIPInputStream gStream = new GZIPInputStream(response.body().byteStream());
                    finalJason = CompressedCode.convertInputStreamToString(gStream);
                } else {
                    finalJason = CompressedCode.convertInputStreamToString(response.body().byteStream());
                }
                JSONObject jobj = new JSONObject(finalJason);
                highAvatar = jobj.getString("avatarHighRes");

                Bitmap bitmap = CompressedCode.StringToBitMap(highAvatar);
                Bitmap scaledBmp = Bitmap.createScaledBitmap(bitmap, 400, 400, true);

                String avatarData = CompressedCode.bitmapToString(scaledBmp, 30);

                // Only a group already loaded into groupMsgMap gets its in-memory avatar updated;
                // the database updates below run either way.
                if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                    GroupInfo groupInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                    groupInfo.setUsersAvatarLowRes(avatarData);
                    groupInfo.setImgFlag(false);
                }

                DBHelper dbHelper = DBHelper.getInstance(ApplicationLoader.getContext());
                // Both database updates store the 400 pixel avatarData, while storage gets the
                // full bitmap at quality 50.
                dbHelper.updateGroupImgByGid(chatId, avatarData, "");
                dbHelper.updateHandleLowImage(chatId, avatarData);
                CompressedCode.saveImageToExternalStorage(chatId, bitmap, 50);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        image.setImageBitmap(CompressedCode.getCircularBitmapWithWhiteBorder(bitmap, 5));
                    }
                });
            } catch (Exception ex) {
                ApplicationLoader.trackException(ex);
                ex.printStackTrace();
            }
        }
        if (response != null) {
            response.close();
        }
        // As in makeHttpRequest, cleanup runs after any outcome; here both the member refresh and
        // the group refresh are called.
        Constant.highImageSet.remove(chatId);
        EtherReceiveMsgServiceClass.callImageMemberMethodRefresh(chatId);
        EtherReceiveMsgServiceClass.callImageGroupMethodRefresh(chatId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen_popup);

        isPopupFlag = true;
        final RelativeLayout mainScreenLayout;
        mainScreenLayout = findViewById(R.id.rl);
        // Alpha 200 out of 255 leaves the background about 78 percent opaque so the screen behind
        // shows through; touching it closes the popup through onTouch.
        mainScreenLayout.getBackground().setAlpha(200);
        mainScreenLayout.setOnTouchListener(this);
        // This stays true after the popup closes only when isClickOnImage was set; see onDestroy.
        Constant.hideChatPopupImage = true;

        EmojiconTextView nameText = findViewById(R.id.tv_name);
        ImageView chat = findViewById(R.id.chat);
        ImageView info = findViewById(R.id.info);
        image = findViewById(R.id.profilefile);
        // Must match the name given in launch for the shared-element transition to land on this
        // view.
        ViewCompat.setTransitionName(image, EXTRA_IMAGE);

        // onCreate calls methods on chatModeType and type directly, so callers must pass non-null
        // values for both.
        name = getIntent().getStringExtra(EXTRA_NAME);
        chatModeType = getIntent().getStringExtra("chatModeType");
        chatModeId = getIntent().getStringExtra("chatModeId");
        type = getIntent().getStringExtra("type");
        chatId = getIntent().getStringExtra("chatId");
        isActive = getIntent().getIntExtra("isActive", 0);
        isDecline = getIntent().getIntExtra("isDecline", 0);
        // Same preferences file the fetch methods read the appId and uid headers from.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // Always empty; it is passed to ShowHighResImage.launch as the profile image argument in
        // every branch.
        final String profileImage = "";

        nameText.setText(name);

        // Resolves the phone number and its server id. For a phone entry, both come straight from
        // phoneMap. For an email entry, the chain is the email entry, then its server uid, then
        // uidMap, then phoneMap keyed by the phone id as a string, so phone id 42 looks up key
        // "42". A phone id of 0 leaves both fields unchanged.
        if (chatModeType.compareToIgnoreCase("phoneTable") == 0) {
            if (ContactsLoaderDB.phoneMap.containsKey(chatModeId)) {
                phoneNumber = ContactsLoaderDB.phoneMap.get(chatModeId).getPhone();
                uidPhone = ContactsLoaderDB.phoneMap.get(chatModeId).getServerId();
            }
        } else if (chatModeType.compareToIgnoreCase("emailTable") == 0) {
            if (ContactsLoaderDB.emailMap.containsKey(chatModeId)) {
                if (!ContactsLoaderDB.emailMap.get(chatModeId).getServerUid().isEmpty()) {
                    UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(ContactsLoaderDB.emailMap.get(chatModeId).getServerUid());
                    if (uidDataClass != null) {
                        if (uidDataClass.getPhoneId() != 0) {
                            phoneNumber = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId())).getPhone();
                            uidPhone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId())).getServerId();
                        }
                    }
                }
            }
        }

        // Low-resolution bitmap handed over through Constant; onDestroy clears it.
        bmp = Constant.mImage;

        // Handles and groups fetch from the group avatar URL, and private chats from the user URL.
        // Each branch runs only when getCircularBitmapWithWhiteBorder returns a bitmap for bmp.
        if (type.equals("EtherHandler")) {
            if (chatId != null && !chatId.isEmpty() && CompressedCode.getCircularBitmapWithWhiteBorder(bmp, 5) != null) {
                // A stored image for chatId is shown at once and no request is made. Otherwise bmp
                // is shown as a placeholder and the high-resolution fetch starts.
                Bitmap img = CompressedCode.getImageFromFloder(chatId);
                if (img != null) {
                    image.setImageBitmap(CompressedCode.getCircularBitmapWithWhiteBorder(img, 5));
                } else {
                    image.setImageBitmap(CompressedCode.getCircularBitmapWithWhiteBorder(bmp, 5));
                    URL = ApplicationLoader.getLink() + "group/" + chatId + "/avatar?quality=high";
                    // Group fetches run on the thread pool so they can overlap. User fetches below
                    // use execute, which runs AsyncTasks one at a time.
                    new GetHighRes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URL);
                }
            }
        } else if (!Constant.groupChatBoolean) {
            // A known phone number takes precedence, and the stored-image lookup and URL then use
            // uidPhone. When no phone number was resolved, chatId is used instead.
            if (phoneNumber != null && !phoneNumber.isEmpty() && CompressedCode.getCircularBitmapWithWhiteBorder(bmp, 5) != null) {
                Bitmap img = CompressedCode.getImageFromFloder(uidPhone);
                if (img != null) {
                    image.setImageBitmap(CompressedCode.getCircularBitmapWithWhiteBorder(img, 5));
                } else {
                    image.setImageBitmap(CompressedCode.getCircularBitmapWithWhiteBorder(bmp, 5));
                    URL = ApplicationLoader.getLink() + "user/" + uidPhone + "/avatar?quality=high";
                    new GetHighResUser().execute(URL);
                }
            } else if (chatId != null && !chatId.isEmpty() && CompressedCode.getCircularBitmapWithWhiteBorder(bmp, 5) != null) {
                Bitmap img = CompressedCode.getImageFromFloder(chatId);
                if (img != null) {
                    image.setImageBitmap(CompressedCode.getCircularBitmapWithWhiteBorder(img, 5));
                } else {
                    image.setImageBitmap(CompressedCode.getCircularBitmapWithWhiteBorder(bmp, 5));
                    URL = ApplicationLoader.getLink() + "user/" + chatId + "/avatar?quality=high";
                    new GetHighResUser().execute(URL);
                }
            }
        } else {
            if (chatId != null && !chatId.isEmpty() && CompressedCode.getCircularBitmapWithWhiteBorder(bmp, 5) != null) {
                Bitmap img = CompressedCode.getImageFromFloder(chatId);
                if (img != null) {
                    image.setImageBitmap(CompressedCode.getCircularBitmapWithWhiteBorder(img, 5));
                } else {
                    image.setImageBitmap(CompressedCode.getCircularBitmapWithWhiteBorder(bmp, 5));
                    URL = ApplicationLoader.getLink() + "group/" + chatId + "/avatar?quality=high";
                    new GetHighRes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URL);
                }
            }
        }

        if (chat != null) {
            chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickOnChatButton();
                }
            });
        }

        if (info != null) {
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoClickFunction();
                }
            });
        }

        if (image != null) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each branch sets exactly one of the five Constant image flags to true before
                    // launching ShowHighResImage and then finishes this popup.
                    // highImageGroupDetail is the one set for handles and groups, and
                    // userImageBoolean for private chats.
                    switch (type) {
                        case "EtherHandler":
                            if (chatId == null || chatId.isEmpty()) {
                                return;
                            }
                            isClickOnImage = true;
                            Constant.userImageBoolean = false;
                            Constant.highImageGroupDetail = true;
                            Constant.sharedImageBoolean = false;
                            Constant.highImageMemberDetail = false;
                            Constant.adminImageBoolean = false;
                            // Handles and groups pass an empty phone number; only the private
                            // branch passes phoneNumber.
                            ShowHighResImage.launch(MainScreenPopup.this, view.findViewById(R.id.profilefile), bmp, name, profileImage, "", chatId);
                            finish();
                            break;
                        case "EtherGrp":
                            if (chatId == null || chatId.isEmpty()) {
                                return;
                            }
                            isClickOnImage = true;
                            Constant.highImageGroupDetail = true;
                            Constant.sharedImageBoolean = false;
                            Constant.highImageMemberDetail = false;
                            Constant.adminImageBoolean = false;
                            Constant.userImageBoolean = false;
                            ShowHighResImage.launch(MainScreenPopup.this, view.findViewById(R.id.profilefile), bmp, name, profileImage, "", chatId);
                            finish();
                            break;
                        default:
                            // A private chat needs both a chat id and a phone number to show the image
                            if (chatId == null || chatId.isEmpty()) {
                                return;
                            } else {
                                if (phoneNumber == null || phoneNumber.isEmpty()) {
                                    return;
                                }
                            }
                            isClickOnImage = true;
                            Constant.userImageBoolean = true;
                            Constant.highImageGroupDetail = false;
                            Constant.sharedImageBoolean = false;
                            Constant.highImageMemberDetail = false;
                            Constant.adminImageBoolean = false;
                            ShowHighResImage.launch(MainScreenPopup.this, view.findViewById(R.id.profilefile), bmp, name, profileImage, phoneNumber, chatId);
                            finish();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Opens the detail screen for the current chat. isClickOnImage is set first so that onDestroy
     * keeps Constant.hideChatPopupImage true. Unlike the other click paths, this one does not call
     * finish.
     */
    private void infoClickFunction() {
        isClickOnImage = true;
        if (type != null && type.equals("EtherHandler")) {
            GroupInfo groupInfo = GroupMessageLoader.groupMsgMap.get(chatId);
            // A handle not loaded yet keeps its earlier adminId, as in the group branch below.
            String adminUserId = "";
            if (groupInfo != null) {
                adminId = groupInfo.getAdminId();
                adminUserId = groupInfo.getAdminUid();
            }
            // A uid equal to the uid stored in preferences maps to "1". Any other uid maps through
            // uidMap to its phone id, or to its email id when the phone id is 0; for example,
            // phoneId 0 and emailId 12 give adminId "12".
            if (adminUserId.compareTo(preferences.getString("uid", "")) == 0) {
                adminId = "1";
            } else if (ContactsLoaderDB.uidMap.containsKey(adminUserId)) {
                UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(adminUserId);
                if (uidDataClass.getPhoneId() != 0) {
                    adminId = String.valueOf(uidDataClass.getPhoneId());
                } else if (uidDataClass.getEmailId() != 0) {
                    adminId = String.valueOf(uidDataClass.getEmailId());
                }
            }

            // Only the "1" case adds the type extra and catches ActivityNotFoundException. Both
            // intents use FLAG_ACTIVITY_CLEAR_TOP with FLAG_ACTIVITY_NEW_TASK.
            if (adminId.equals("1")) {
                try {
                    Intent intentStoreDetail = new Intent(MainScreenPopup.this, StoreDetailActivity.class);
                    intentStoreDetail.putExtra("chatId", chatId);
                    intentStoreDetail.putExtra("adminId", adminId);
                    intentStoreDetail.putExtra("handle", true);
                    intentStoreDetail.putExtra("type", type);
                    intentStoreDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentStoreDetail);
                } catch (ActivityNotFoundException e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else {
                Intent intentStoreDetail = new Intent(MainScreenPopup.this, StoreDetailActivity.class);
                intentStoreDetail.putExtra("chatId", chatId);
                intentStoreDetail.putExtra("adminId", adminId);
                intentStoreDetail.putExtra("handle", true);
                intentStoreDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentStoreDetail);
            }
        } else if (Constant.groupChatBoolean) {
            // adminId comes from groupMsgMap when the group is loaded, else it keeps its earlier
            // value. The isGroup preference is set true before StoreDetailActivity starts, and
            // only adminId "1" adds the type extra.
            if (GroupMessageLoader.groupMsgMap.containsKey(this.chatId)) {
                adminId = GroupMessageLoader.groupMsgMap.get(this.chatId).getAdminId();
            }

            if (!adminId.equals("1")) {
                ApplicationLoader.editSharedBoolen("isGroup", true);
                Intent intentStoreDetail = new Intent(MainScreenPopup.this, StoreDetailActivity.class);
                intentStoreDetail.putExtra("chatId", chatId);
                intentStoreDetail.putExtra("adminId", adminId);
                startActivity(intentStoreDetail);
            } else {
                try {
                    ApplicationLoader.editSharedBoolen("isGroup", true);
                    Intent intentStoreDetail1 = new Intent(MainScreenPopup.this, StoreDetailActivity.class);
                    intentStoreDetail1.putExtra("chatId", chatId);
                    intentStoreDetail1.putExtra("adminId", adminId);
                    intentStoreDetail1.putExtra("type", type);
                    startActivity(intentStoreDetail1);
                } catch (ActivityNotFoundException ex) {
                    ApplicationLoader.trackException(ex);
                    Log.i("exception30", ex.getMessage());
                }
            }
        } else {
            // Private chats open UserDetailActivity with chatModeId sent as commId, after setting
            // the isGroup preference to false.
            try {
                ApplicationLoader.editSharedBoolen("isGroup", false);
                Intent intentUser = new Intent(MainScreenPopup.this, UserDetailActivity.class);
                intentUser.putExtra("commId", chatModeId);
                intentUser.putExtra("chatModeType", chatModeType);
                intentUser.putExtra("classMode", "private");
                intentUser.putExtra("chatId", chatId);
                intentUser.putExtra("isActive", isActive);
                intentUser.putExtra("isDecline", isDecline);
                startActivity(intentUser);
            } catch (ActivityNotFoundException ex) {
                ApplicationLoader.trackException(ex);
                Log.i("exception31", ex.getMessage());

            }
        }
    }

    /**
     * Opens ChatScreenActivity for this chat and closes the popup. Every branch sets the
     * change-chat flag, resets Constant.timeStamp to 1 and clears Constant.mapChat before starting
     * the screen.
     */
    private void clickOnChatButton() {
        Intent intentChatScreen;

        switch (type) {
            case "EtherHandler":
                // Handles leave Constant.groupChatBoolean and the isGroup preference as they are.
                // The group branch sets both to true and the private branch sets both to false.
                Constant.setFlagChangeChat(true);
                Constant.timeStamp = 1;
                Constant.mapChat.clear();

                intentChatScreen = new Intent(MainScreenPopup.this, ChatScreenActivity.class);
                // setFlags replaces all flags, so it must come before addFlags, or
                // FLAG_ACTIVITY_NO_ANIMATION would be lost.
                intentChatScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intentChatScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentChatScreen.putExtra("isShare", false);
                intentChatScreen.putExtra("type", type);
                intentChatScreen.putExtra("chatModeId", chatModeId);
                intentChatScreen.putExtra("chatModeType", chatModeType);
                intentChatScreen.putExtra("isActive", isActive);
                intentChatScreen.putExtra("isDecline", isDecline);
                intentChatScreen.putExtra("chatId", chatId);
                startActivity(intentChatScreen);
                finish();
                break;
            case "EtherGrp":
                Constant.groupChatBoolean = true;
                Constant.setFlagChangeChat(true);
                Constant.timeStamp = 1;
                Constant.mapChat.clear();
                ApplicationLoader.editSharedBoolen("isGroup", true);

                intentChatScreen = new Intent(MainScreenPopup.this, ChatScreenActivity.class);
                intentChatScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intentChatScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentChatScreen.putExtra("isShare", false);
                intentChatScreen.putExtra("type", type);
                intentChatScreen.putExtra("chatModeId", chatModeId);
                intentChatScreen.putExtra("chatModeType", chatModeType);
                intentChatScreen.putExtra("isActive", isActive);
                intentChatScreen.putExtra("isDecline", isDecline);
                intentChatScreen.putExtra("chatId", chatId);
                startActivity(intentChatScreen);
                finish();
                break;
            default:
                Constant.groupChatBoolean = false;
                Constant.setFlagChangeChat(true);
                Constant.mapChat.clear();
                Constant.timeStamp = 1;
                ApplicationLoader.editSharedBoolen("isGroup", false);
                intentChatScreen = new Intent(MainScreenPopup.this, ChatScreenActivity.class);
                intentChatScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intentChatScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intentChatScreen.putExtra("isShare", false);
                intentChatScreen.putExtra("type", type);
                intentChatScreen.putExtra("chatModeId", chatModeId);
                intentChatScreen.putExtra("chatModeType", chatModeType);
                intentChatScreen.putExtra("isActive", isActive);
                intentChatScreen.putExtra("isDecline", isDecline);
                intentChatScreen.putExtra("chatId", chatId);
                startActivity(intentChatScreen);
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // hideChatPopupImage is reset only when the popup closed without opening the image or info
        // screen.
        if (!isClickOnImage) {
            Constant.hideChatPopupImage = false;
        }
        // Clears the shared reference and the handed-over bitmap, so the next getInstance call and
        // the next popup start fresh.
        mainScreenPopup = null;

        Constant.mImage = null;
    }

    /**
     * Any touch the background layout receives, starting with the down event, closes the popup
     * through onBackPressed. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        onBackPressed();
        return false;
    }

    /**
     * Runs makeHttpRequestHigh on a worker thread. doInBackground ignores its uri argument and
     * reads the URL field. onPostExecute does nothing because the fetch posts its own UI update.
     */
    private class GetHighRes extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {
            makeHttpRequestHigh(URL);
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
        }
    }

    /**
     * User counterpart of GetHighRes, running makeHttpRequest with the URL field. It is started
     * with execute, so it waits behind other AsyncTasks on the serial executor.
     */
    private class GetHighResUser extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {
            makeHttpRequest(URL);
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
        }
    }
}
