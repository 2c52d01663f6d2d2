package adapters;

import DataBase.DBHelper;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.R;
import com.ralvatia.onemessenger.UserDetailActivity;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.UidDataClass;
import contact.UserDetails;

import extra.ChatDetails;
import extra.FileUpload;
import extra.GroupInfo;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;

/**
 * List adapter for the chat screen with sticky headers. Each row's click handlers first check
 * ChatScreenActivity.chatInstance and do nothing while it is null. While the attachment panel is
 * showing, a tap only hides the panel and the row's own action does not run.
 */
public class AdapterChatScreen extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context context;

    /**
     * color and mode tint the indeterminate progress drawables shown while a resend uploads.
     */
    private int color = 0;
    private final PorterDuff.Mode mode;
    private final String chatId;
    private final DBHelper mydb;

    private Set<String> adminSet;

    private void clickOnName(final TextView nameTv, final String uid, final Context context, final String userName) {
        nameTv.setOnClickListener(v -> {
            if (uid != null && !uid.isEmpty()) {
                // Blank names and the literal "Unknown user" get no dialog, so taps on those names
                // do nothing.
                if (userName != null && !userName.isEmpty() && userName.compareTo("Unknown user") != 0) {
                    final SharedPreferences shared = ApplicationLoader.applicationContext.getSharedPreferences(
                            "EtherMsgconfiq", Context.MODE_PRIVATE);
                    boolean isAdmin = false;

                    // isAdmin is set only when mydb reports uid against chatId and the current
                    // user's stored uid is in adminSet. adminSet is read only on this path, so it
                    // must be assigned before such a tap.
                    if (mydb.checkGroupMemberGidByUidAndGid(chatId, uid)) {
                        if (adminSet.contains(shared.getString("uid", ""))) {
                            isAdmin = true;
                        }
                    }

                    String msgTo = context.getString(R.string.messageTo);
                    msgTo = msgTo.replaceAll("#name#", userName);

                    String Block;

                    // A value of 0 from takeIsBlockUser means not blocked, so the block text is
                    // offered. The click handler reads the flag again when tapped, and that fresh
                    // value picks the endpoint and the flag passed to BlockRequest: 1 for block, 0
                    // for unblock.
                    if (mydb.takeIsBlockUser(uid) == 0) {
                        Block = context.getString(R.string.blockMsgSend);
                    } else {
                        Block = context.getString(R.string.unblockStatememt);
                    }
                    Block = Block.replaceAll("#userName#", userName);

                    boolean finalIsAdmin = (isAdmin);
                    CharSequence[] items;

                    // The handler below depends on this order: index 0 opens a chat, 1 blocks or
                    // unblocks, and 2 removes the member. The third entry is added only for
                    // admins, so index 2 can be chosen only when isAdmin is true.
                    if (finalIsAdmin) {
                        items = new CharSequence[]{msgTo, Block,
                                context.getString(R.string.remove) + " " + userName};
                    } else {
                        items = new CharSequence[]{msgTo, Block};
                    }

                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT <= 19) {
                        builder = new AlertDialog.Builder(context);
                    } else {
                        builder = new AlertDialog.Builder(context,
                                R.style.MyAppDialog);
                    }

                    AlertDialog.Builder alertDialog = builder;

                    builder.setItems(items, (dialog, item) -> {

                        if (item == 0) {
                            Cursor workspaceCursor = mydb.getWorkspaceAsUid(uid);
                            String typeid;
                            String chatModeId;
                            String chatModeType;
                            int isActive;
                            int isDecline;
                            Intent intentProfile;

                            // If a workspace row exists for uid, its chat opens directly.
                            // Otherwise the contact profile is built from the in-memory contact
                            // maps. Any missing map entry returns without starting an activity.
                            if (workspaceCursor.getCount() > 0) {
                                workspaceCursor.moveToFirst();

                                // Shared static chat state is reset before switching to this
                                // private chat. mapChat is cleared so entries from the current
                                // chat are not carried into the new one.
                                Constant.groupChatBoolean = false;
                                typeid = workspaceCursor.getString(workspaceCursor.getColumnIndex("typeid"));
                                Constant.setFlagChangeChat(true);

                                Constant.timeStamp = 1L;

                                chatModeId = workspaceCursor.getString(workspaceCursor.getColumnIndex("chatmode"));
                                chatModeType = workspaceCursor.getString(workspaceCursor.getColumnIndex("chatmodetype"));
                                isActive = workspaceCursor.getInt(workspaceCursor.getColumnIndex("is_active"));
                                isDecline = workspaceCursor.getInt(workspaceCursor.getColumnIndex("is_decline"));
                                // All columns are read before the cursor is closed. The else
                                // branch closes it as well, so the cursor is closed on both paths.
                                workspaceCursor.close();


                                Constant.mapChat.clear();

                                ApplicationLoader.editSharedBoolen("isGroup", false);
                                intentProfile = new Intent(context, ChatScreenActivity.class);
                                // NEW_TASK lets a non-Activity context start the screen. CLEAR_TOP
                                // reuses an existing ChatScreenActivity in the task and finishes
                                // any activities above it.
                                intentProfile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intentProfile.putExtra("isShare", false);
                                intentProfile.putExtra("chatModeId", chatModeId);
                                intentProfile.putExtra("chatId", typeid);
                                intentProfile.putExtra("chatModeType", chatModeType);
                                intentProfile.putExtra("isActive", isActive);
                                intentProfile.putExtra("isDecline", isDecline);
                                intentProfile.putExtra("type", "etherPrivate");
                            } else {
                                workspaceCursor.close();

                                if (!ContactsLoaderDB.uidMap.containsKey(uid)) {
                                    return;
                                }

                                UidDataClass uidData = ContactsLoaderDB.uidMap.get(uid);
                                // The phone id is preferred, and 0 means the contact has no phone.
                                // The email id is used only when there is no phone, and an email
                                // id of 0 also ends the click with no action.
                                if (uidData.getPhoneId() != 0) {
                                    if (!ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidData.getPhoneId()))) {
                                        return;
                                    }
                                    Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidData.getPhoneId()));
                                    UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());
                                    intentProfile = new Intent(context, UserDetailActivity.class);
                                    intentProfile.putExtra("commId", String.valueOf(uidData.getPhoneId()));
                                    intentProfile.putExtra("chatModeType", "phoneTable");
                                } else {
                                    if (uidData.getEmailId() == 0
                                            || !ContactsLoaderDB.emailMap.containsKey(String.valueOf(uidData.getEmailId()))) {
                                        return;
                                    }
                                    Email email = ContactsLoaderDB.emailMap.get(String.valueOf(uidData.getEmailId()));
                                    UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(email.getUserId());
                                    uidData.getPhoneId();
                                    intentProfile = new Intent(context, UserDetailActivity.class);
                                    intentProfile.putExtra("commId", String.valueOf(uidData.getEmailId()));
                                    intentProfile.putExtra("chatModeType", "emailTable");
                                }
                                // Contacts without a workspace row are opened as private profiles
                                // with isActive and isDecline set to 0.
                                intentProfile.putExtra("classMode", "private");
                                intentProfile.putExtra("chatId", uid);
                                intentProfile.putExtra("isActive", 0);
                                intentProfile.putExtra("isDecline", 0);
                            }
                            context.startActivity(intentProfile);
                        } else if (item == 1) {
                            if (mydb.takeIsBlockUser(uid) == 0) {
                                alertDialog.setCancelable(true);

                                // Block and unblock requests run on the thread pool executor, so
                                // they do not queue behind other AsyncTasks on the serial default
                                // executor.
                                new BlockRequest(uid, shared, 1, context)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                ApplicationLoader.getLink() + "user/block?user=" + uid);
                            } else {
                                alertDialog.setCancelable(true);
                                new BlockRequest(uid, shared, 0, context)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                ApplicationLoader.getLink() + "user/unblock?user=" + uid);
                            }
                        } else if (item == 2) {
                            alertDialog.setCancelable(true);
                            if (ConnectionDetector.isOnline(context)) {
                                // The member is removed only when the group's info is in
                                // groupMsgMap. Otherwise the tap has no visible effect.
                                if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                                    GroupInfo groupInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                                    String grpName = groupInfo.getGrpName();
                                    boolean isHandle = groupInfo.isHandle();
                                    int isAutoJoin = groupInfo.getAutoJoin();
                                    new RemoveMemberApi(grpName, isHandle, uid, chatId, isAutoJoin)
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                    ApplicationLoader.getLink() + "group/"
                                                            + Constant.getTempId());

                                }
                            } else {
                                CompressedCode.popup(context, context.getString(R.string.no_internet));
                            }
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * A tap on the quoted block scrolls the chat to the replied message, identified by repliedId
     * and repliedUid.
     */
    private void clickOnRelpyMsglayout(final RelativeLayout replayMsgLayout, final String repliedId,
                                       final String repliedUid) {
        replayMsgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {
                        ChatScreenActivity.chatInstance.scrollToRepliedMsg(repliedId,
                                repliedUid);
                    }
                }
            }
        });
    }

    /**
     * The result is truncated toward zero. At density 1.5, 15 dp gives 22.5, which becomes 22 px.
     * At density 2.0, 16 dp gives 32 px.
     */
    private int convertDpToPx(int dp) {
        return (int) (dp * ApplicationLoader.getContext().getResources().getDisplayMetrics().density);
    }

    private void fileDownloadListener(final ImageView imgDownload, final ImageView attachIcon,
                                      final ProgressBar progressBar, final ProgressBar progressBar1,
                                      final ChatDetails chatDetails) {
        attachIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {
                        // expiresIn must hold decimal epoch milliseconds. A null, empty or past
                        // value shows the no-longer-available toast instead of downloading.
                        if (chatDetails.getExpiresIn() != null && !chatDetails.getExpiresIn().isEmpty() && Long.parseLong(chatDetails
                                .getExpiresIn()) > System.currentTimeMillis()) {
                            // The type string sent with the download follows the global group
                            // flag, not this adapter's chatId.
                            String type = Constant.groupChatBoolean ? "Ethergrp" : "EtherPrivate";
                            // In the file variant, the first bar's secondary progress is 100 and
                            // the second bar's is 0. The image variant sets both to 100.
                            progressBar.setProgress(0);
                            progressBar.setSecondaryProgress(100);
                            progressBar1.setProgress(0);
                            progressBar1.setSecondaryProgress(0);

                            ChatScreenActivity.downloadRecieved(imgDownload, attachIcon, progressBar,
                                    progressBar1, chatDetails, mydb, type, Constant.getTempId(), chatDetails.getId(),
                                    ApplicationLoader.getContext());
                        } else {
                            Toast.makeText(context, context.getString(R.string.fileNolonger), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    private void imgDownloadListener(final ImageView downloadIcon, final ImageView attachLayout,
                                     final ProgressBar progressBar, final ProgressBar progressBar1,
                                     final LinearLayout downloadLayout, final ChatDetails chatDetails) {

        attachLayout.setOnClickListener(v -> {
            if (ChatScreenActivity.chatInstance != null) {
                if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                    ChatScreenActivity.chatInstance.hideAttactment();
                } else {
                    if (chatDetails.getExpiresIn() != null && !chatDetails.getExpiresIn().isEmpty() && Long.parseLong(chatDetails.getExpiresIn()) > System.currentTimeMillis()) {
                        String type = Constant.groupChatBoolean ? "Ethergrp" : "EtherPrivate";

                        progressBar.setProgress(0);
                        progressBar.setSecondaryProgress(100);
                        progressBar1.setProgress(0);
                        progressBar1.setSecondaryProgress(100);


                        progressBar.setVisibility(View.VISIBLE);
                        progressBar1.setVisibility(View.VISIBLE);

                        // The image variant passes the entry held in Constant.mapChat for this id,
                        // not the bound chatDetails.
                        ChatScreenActivity.downloadRecieved(downloadIcon, attachLayout, progressBar,
                                progressBar1, Constant.mapChat.get(chatDetails.getId()), mydb, type, Constant.getTempId(), chatDetails.getId(),
                                ApplicationLoader.getContext());
                    } else {

                        Toast.makeText(context, context.getString(R.string.fileNolonger), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * The URL has the form base + fragment + "/" + number + "/low/" + url. For example, fragment
     * "user", number "42" and url "a.jpg" give <base>user/42/low/a.jpg. The disk cache is off, so
     * each load not served from memory goes to the network.
     */
    private void loadImage(Context context, String number, String url, String fragment, ImageView view) {
        Glide.with(context)
                .load(ApplicationLoader.getLowAvatr() + fragment + "/" + number + "/low/" + url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(view);
    }

    private void locationListener(final ImageView mapimage, final ChatDetails chatDetails) {
        mapimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {
                        // goOutside is set before leaving the app to open the map.
                        Constant.goOutside = true;
                        String msg = chatDetails.getGroupMsgText();
                        // The coordinates come first and the message text is used as the pin
                        // label. For example, 12.5, 77.6 and "Home" give q=loc:12.5,77.6 (Home).
                        String uri = "http://maps.google.com/maps?q=loc:" + chatDetails.getLatitude() + "," + chatDetails.getLongitude() + " (" + msg + ")";
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri));
                        context.startActivity(intent);

                    }
                }
            }

        });
    }

    /**
     * Sends a blocking POST with an empty body and the appId and uid headers from preferences.
     * Each timeout is 2 * 60 = 120 s. It must run off the main thread. Local state changes only on
     * HTTP 200. Any exception is passed to trackException and swallowed, and the method always
     * returns "".
     */
    @TargetApi(9)
    private String postBlockRequest(String url, String chatId, SharedPreferences shared, int block) {

        Request request;
        OkHttpClient client;

        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder = builder.connectTimeout(2 * 60, TimeUnit.SECONDS);

            client = new OkHttpClient.Builder()
                    .connectTimeout(2 * 60, TimeUnit.SECONDS)
                    .writeTimeout(2 * 60, TimeUnit.SECONDS)
                    .readTimeout(2 * 60, TimeUnit.SECONDS)
                    .build();

            RequestBody body = RequestBody.create(null, new byte[0]);
            request = new Request.Builder()
                    .url(url)
                    .addHeader("appId", shared.getString("appId", ""))
                    .addHeader("uid", shared.getString("uid", ""))
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();

            if (response != null) {
                if (response.code() == 200) {
                    // Unblocking clears the flag in the DB, in uidMap, in both workspace types and
                    // in the cached workspace message. Blocking updates only the DB user flag and
                    // uidMap.
                    if (block == 0) {
                        mydb.updateUserServerBlock(chatId, 0);
                        if (ContactsLoaderDB.uidMap.containsKey(chatId)) {
                            UidDataClass userCred = ContactsLoaderDB.uidMap.get(chatId);
                            userCred.setBlock(0);
                        }

                        mydb.updateWorkspaceBlock(chatId, "EtherPrivate", 0);
                        mydb.updateWorkspaceBlock(chatId, "chatInvite", 0);

                        // The cache key is the type followed by the trimmed chatId, for example
                        // "EtherPrivate" + "42" gives "EtherPrivate42". The EtherPrivate entry
                        // takes precedence, and chatInvite is checked only when it is absent.
                        if (Constant.msgKeyMap.containsKey("EtherPrivate" + chatId.trim())) {
                            Integer mapKey = Constant.msgKeyMap.get("EtherPrivate" + chatId.trim());
                            WorkspaceMsg msgWs = Constant.workspaceMsgMap.get(mapKey);
                            msgWs.setBlock(0);
                        } else if (Constant.msgKeyMap.containsKey("chatInvite" + chatId.trim())) {
                            Integer mapKey = Constant.msgKeyMap.get("chatInvite" + chatId.trim());
                            WorkspaceMsg msgWs = Constant.workspaceMsgMap.get(mapKey);
                            msgWs.setBlock(0);
                        }
                    } else if (block == 1) {

                        mydb.updateUserServerBlock(chatId, 1);
                        if (ContactsLoaderDB.uidMap.containsKey(chatId)) {
                            UidDataClass userCred = ContactsLoaderDB.uidMap.get(chatId);
                            userCred.setBlock(1);
                        }
                    }
                }
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
        return "";
    }

    /**
     * Going online swaps the resend button for the tinted progress bar before the upload starts.
     * When offline, the button stays and only the media message popup is shown.
     */
    private void resendButtonForAudio(final ImageView resendBtn, final ProgressBar progress,
                                      final ImageView audioIcon, final String filePath, final String senderId,
                                      final String imageCaption, final String msgXmppid, final String msgUuid) {
        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {
                        if (ConnectionDetector.isOnline(context)) {

                            progress.setVisibility(View.VISIBLE);
                            progress.setProgress(0);
                            progress.getIndeterminateDrawable().setColorFilter(color, mode);
                            audioIcon.setVisibility(View.VISIBLE);
                            resendBtn.setVisibility(View.GONE);
                            // An empty group id list is passed for a resend.
                            ArrayList<String> groupIdsList = new ArrayList<>();
                            ChatScreenActivity.startUploadAudio(context, filePath, "audio", groupIdsList, true,
                                    chatId, senderId, Constant.groupChatBoolean, imageCaption, msgXmppid, msgUuid);
                        } else {
                            CompressedCode.popup(context, context.getString(R.string.mediaMsg));
                        }
                    }
                }
            }
        });
    }

    private void resendButtonForFile(final ImageView resendBtn, final ProgressBar progress,
                                     final ImageView fileIcon, final String filePath, final String senderId,
                                     final String imageCaption, final String msgXmppid, final String msgUuid) {
        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {
                        if (ConnectionDetector.isOnline(context)) {
                            progress.setVisibility(View.VISIBLE);
                            progress.setProgress(0);
                            progress.getIndeterminateDrawable().setColorFilter(color, mode);
                            fileIcon.setVisibility(View.VISIBLE);
                            resendBtn.setVisibility(View.GONE);
                            ChatScreenActivity.startUploadAttach(context, filePath, "file",
                                    chatId, senderId, false, Constant.groupChatBoolean, imageCaption, msgXmppid, msgUuid);
                        } else {
                            CompressedCode.popup(context, context.getString(R.string.mediaMsg));
                        }
                    }
                }
            }
        });
    }

    private void resendButtonForImage(final ImageView resendBtn, final ProgressBar progress,
                                      final ProgressBar progressTemp, final ImageView closeIcon,
                                      String imageCaption, DBHelper mydb,
                                      ChatDetails chatDetails) {
        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {
                        if (ConnectionDetector.isOnline(context)) {
                            progress.setVisibility(View.VISIBLE);
                            progress.setProgress(0);

                            progressTemp.setVisibility(View.VISIBLE);
                            progressTemp.getIndeterminateDrawable().setColorFilter(color, mode);
                            closeIcon.setVisibility(View.VISIBLE);
                            resendBtn.setVisibility(View.GONE);


                            FileUpload fileUpload;
                            // Upload state is keyed by imageCaption. An existing entry is rebound
                            // to this row's progress bars so that progress is drawn on the views
                            // currently shown.
                            if (Constant.fileMap.containsKey(imageCaption)) {
                                fileUpload = Constant.fileMap.get(imageCaption);
                                fileUpload.setProgressBar(progress);
                                fileUpload.setTempProgressBar(progressTemp);
                            } else {
                                fileUpload = new FileUpload();
                                fileUpload.setProgressBar(progress);
                                fileUpload.setTempProgressBar(progressTemp);
                                Constant.fileMap.put(imageCaption, fileUpload);
                            }

                            // Two separate clients are used. Each keeps at most one idle
                            // connection, held for 120 s.
                            OkHttpClient client = new OkHttpClient.Builder()
                                    .connectTimeout(2 * 60, TimeUnit.SECONDS)
                                    .writeTimeout(2 * 60, TimeUnit.SECONDS)
                                    .readTimeout(2 * 60, TimeUnit.SECONDS)
                                    .connectionPool(new ConnectionPool(1, 2 * 60,
                                            TimeUnit.SECONDS))

                                    .build();

                            OkHttpClient tempClient = new OkHttpClient.Builder()
                                    .connectTimeout(2 * 60, TimeUnit.SECONDS)
                                    .writeTimeout(2 * 60, TimeUnit.SECONDS)
                                    .readTimeout(2 * 60, TimeUnit.SECONDS)
                                    .connectionPool(new ConnectionPool(1, 2 * 60,
                                            TimeUnit.SECONDS))

                                    .build();

                            // A resend is never treated as a forward.
                            boolean isForward = false;


                            ChatScreenActivity.startUploadImage(client, tempClient, context, imageCaption, "image",
                                    chatDetails, chatId, chatDetails.getRepliedTo(), isForward, Constant.groupChatBoolean,
                                    chatDetails.getOrgMsg(), chatDetails.getOrgMsgUuid(), chatDetails.getOrgMsgRepplyToUid());

                        } else {
                            CompressedCode.popup(context, context.getString(R.string.mediaMsg));
                        }
                    }
                }
            }
        });
    }

}
