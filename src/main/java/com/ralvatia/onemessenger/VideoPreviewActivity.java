/*
 * Shows a chosen video for preview and, on send, records it as an outgoing chat message. onCreate
 * reads the intent extras, wires the caption editor and send button, and starts Show. Show
 * resolves the path, builds a thumbnail and lets getInit read the duration and frame size before
 * the player views are revealed. Send starts sendVideo on the thread pool, which hashes the file
 * and either reuses an earlier upload row with the same MD5 or calls insertData to register a new
 * one, then reopens ChatScreenActivity. The background tasks write shared fields such as
 * videoPath, thumbnail, videoWidthIn and isFlagShow, and the send path reads them later.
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
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import contact.ContactLoader;
import contact.ContactsLoaderDB;

import extra.ChatDetails;
import extra.EmojiVideoLayout;
import extra.Foreground;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.joda.time.DateTime;

import services.EtherReceiveMsgServiceClass;

import utils.AndroidUtilities;
import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.Constant;

/**
 * The static videoPreviewActivity field is filled only by getInstance and cleared in onDestroy;
 * every other instance state lives in the fields below and is shared between the UI thread and the
 * two AsyncTasks.
 */
public class VideoPreviewActivity extends AppCompatActivity {

    /**
     * Holder for getInstance; onDestroy resets it to null so a later getInstance call builds a new
     * object.
     */
    private static VideoPreviewActivity videoPreviewActivity;
    private String videoPath;
    private DBHelper mydb;
    private VideoView video_player_view;
    /**
     * Chat identity taken from the intent extras and handed back unchanged in the intent that
     * reopens ChatScreenActivity; chatId also keys the database rows and the in-memory workspace
     * entry.
     */
    private String chatId = "", chatModeId = "", chatModeType = "";
    /**
     * Read from the intent with a default of 0 and only forwarded to ChatScreenActivity.
     */
    private int isActive = 0, isDecline = 0;
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog, so a dismiss call
     * acts on whichever dialog was created most recently.
     */
    private ProgressDialog progressDialog;
    private TextView tv_duration;
    private ImageView thumb, play;
    /**
     * When true, the reopened chat gets type "EtherHandler", which takes precedence over the group
     * check.
     */
    private boolean isHandle = false;
    /**
     * Set by Show from the resolved path and read by insertData; if thumbnail creation returns
     * null, insertData stores an empty thumbnail string and saves no bitmap.
     */
    private Bitmap thumbnail = null;
    private SharedPreferences pref;
    /**
     * Mirrors the caption edit text through the TextWatcher; the send click trims it before
     * passing a copy to sendVideo.
     */
    private String fileText = "";
    private EditText et_fileText;
    private View sendBtn, emojiBtn;
    private TextView done;
    /**
     * Pixel size of the first frame, filled by getInit; both stay 0 if no frame could be read, and
     * they are forwarded to the chat screen or to shared preferences.
     */
    private int videoWidthIn = 0, videoHeightIn = 0;
    /**
     * isFlagShow is raised by getInit when the video cannot be read and stops both the player
     * setup and the reveal in showPlayerView; onlyPlay hides all input controls, and
     * isProductVideo turns send into a hand-back of the path.
     */
    private boolean isFlagShow = false, isProductVideo = false, onlyPlay = false;
    /**
     * Provides the caption EditText, the send button and the emoji toggle; back and home presses
     * first close its emoji panel.
     */
    private EmojiVideoLayout emojiVideoLayout;

    /**
     * Runs on Show's background thread, so every view change is posted with runOnUiThread. A file
     * of length 0 (which File.length also reports for a missing file) skips all work and leaves
     * isFlagShow false, so showPlayerView still reveals views with no video source set.
     */
    private void getInit(final String videoPath, final Bitmap thumbnailBitmap, final Context context) {
        File file = new File(videoPath);
        if (file.length() != 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // An unreadable source releases the retriever, sets the error flag and shows the
                // popup whose OK button finishes the activity.
                retriever.setDataSource(videoPath);
            } catch (Exception e) {
                e.printStackTrace();
                releaseRetriever(retriever);
                isFlagShow = true;
                VideoPreviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popup(VideoPreviewActivity.this, getString(R.string.videoErrorMsg));
                    }
                });
                return;
            }
            // Duration arrives as a string of milliseconds, or null when the container has none.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Hours are shown only from one hour up: 3725000 ms is at least 3600000, so it uses
            // HH:mm:ss and shows 01:02:05, while 95000 ms uses mm:ss and shows 01:35.
            final SimpleDateFormat formatter = new SimpleDateFormat(
                    duration != null && Long.parseLong(duration) >= 3600000L ? "HH:mm:ss" : "mm:ss");
            // The duration is formatted as if it were a time since the epoch, so GMT keeps the
            // local zone offset out of the result; without it, 95000 ms could show shifted hours
            // in a non-GMT zone.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Null when the duration is missing; the UI step below checks duration before
            // formatting, so the null date is never used.
            final Date date = duration != null ? new Date(Long.parseLong(duration)) : null;
            try {
                // A null first frame counts as unreadable and raises the error popup; an exception
                // here is only logged, which leaves the width and height at 0 and still lets the
                // player be set up.
                if (retriever.getFrameAtTime() != null) {
                    videoWidthIn = retriever.getFrameAtTime().getWidth();
                    videoHeightIn = retriever.getFrameAtTime().getHeight();
                } else {
                    isFlagShow = true;
                    VideoPreviewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            popup(VideoPreviewActivity.this, getString(R.string.videoErrorMsg));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Released once all metadata has been read and before any UI work; the error path
            // above releases it separately before returning.
            releaseRetriever(retriever);

            if (!isFlagShow) {
                // The MediaController and VideoView must be touched on the main thread, and
                // context is this activity, passed in by Show.
                VideoPreviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MediaController mc = new MediaController(context);
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        final int height = displaymetrics.heightPixels;
                        final int width = displaymetrics.widthPixels;

                        // Gives the player at least the full screen size in pixels as reported by
                        // the default display.
                        video_player_view.setMinimumWidth(width);
                        video_player_view.setMinimumHeight(height);

                        video_player_view.setMediaController(mc);
                        // Only sets the source; playback waits for the play button, which calls
                        // start.
                        video_player_view.setVideoPath(videoPath);
                        thumb.setImageBitmap(thumbnailBitmap);
                        if (duration != null) {
                            tv_duration.setText(formatter.format(date));
                        }
                    }
                });
            }

        }
    }

    /**
     * Swallows exceptions from release so both the error path and the normal path can continue
     * without extra handling.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked lazy creation under the class lock; it returns the cached object whenever the
     * static field is not null.
     */
    public static VideoPreviewActivity getInstance() {
        if (videoPreviewActivity == null) {
            synchronized (VideoPreviewActivity.class) {
                if (videoPreviewActivity == null)
                    videoPreviewActivity = new VideoPreviewActivity();
            }
        }
        return videoPreviewActivity;
    }

    /**
     * Registers a video that needs a fresh upload. It writes an upload row, updates the workspace
     * summary and message tables, patches the in-memory workspace entry and pushes the message
     * into ChatScreenActivity's map, taking either the group branch or the private branch. The row
     * id is fileTableId + 1, so a reserved id of 41 writes row 42. The stored path is
     * sentFolderPath + "/" + newFileName + "." + ext. Both callers pass 0 for filesizeBytes, so
     * the recorded size is "0".
     */
    private void insertData(String sentFolderPath, String newFileName,
                            String ext, int fileTableId, String fileMd5, long filesizeBytes,
                            long currentTime, String uuid, String chatId, final String videoPath,
                            String uidReply, String orgMsg, String orgMsgUid, String orgMsgUUid, String fileText) {

        String thumbNailStr = "";
        if (thumbnail != null) {
            // The string form is bounded to 400 by 400 and compressed at quality 60 for the
            // database and chat map, while the full thumbnail is saved separately under
            // newFileName at quality 70.
            Bitmap scaledThumbnail = CompressedCode.getScaledBitmap(thumbnail,
                    400, 400);
            thumbNailStr = CompressedCode.bitmapToString(scaledThumbnail, 60);
            CompressedCode.saveChatVideoBitmap(newFileName, thumbnail, 70);
        }

        // Own user id from preferences, or an empty string if it was never stored.
        String myUId = pref.getString("uid", "");
        // A global flag chooses the branch, so the group and private tables are chosen by whatever
        // chat set Constant.groupChatBoolean last.
        if (Constant.groupChatBoolean) {
            int fileTabId = fileTableId + 1;
            String thumbNail_path = sentFolderPath + "/" + newFileName + "." + ext;

            mydb.insertUploadFile(fileTabId, "", thumbNail_path, "", newFileName, String.valueOf(filesizeBytes), ext, thumbNailStr, videoPath, "EtherGrp", chatId, "video", 0, "", thumbNailStr, fileMd5, "");

            // Marks the workspace entry with message type 17 on this fresh-upload path; the reuse
            // path in sendInBackground writes 14 instead.
            mydb.updateWorkspaceMsgTable(chatId, "EtherGrp", getString(R.string.sentVideo),
                    "0", currentTime, 17, 0, "sentMsg", 0, 0, "", uuid);

            // The in-memory entry is keyed by channel name plus chatId, for example "EtherGrp" +
            // "abc" gives "EtherGrpabc"; chats not yet in the map are left to the database update.
            if (Constant.msgKeyMap.containsKey("EtherGrp".trim() + chatId.trim())) {
                int position = Constant.msgKeyMap.get("EtherGrp".trim() + chatId.trim());
                WorkspaceMsg WM = Constant.workspaceMsgMap.get(position);
                WM.setMessage(getString(R.string.sentVideo));
                WM.setDateTime(currentTime);
                WM.setMessageType(17);
                WM.setMessageRead(0);
                WM.setAck("0");
                WM.setMsgCast("sentMsg");
                WM.setMsgCount(0);
                WM.setMsgStatus(0);
                WM.setSenderName("");
                WM.setMsgUUID(uuid);
            }

            int groupSize = 0;
            String receiversList = "";

            // A reply goes only to the replied member, otherwise to the whole group
            if (uidReply != null && !uidReply.isEmpty()) {
                groupSize = 2;
                receiversList = uidReply;
            } else {
                receiversList = Constant.stringsOfUids.toString().trim();
                // countMember must hold a decimal integer. A NumberFormatException propagates to
                // the caller's try, which re-enables send and shows a toast.
                groupSize = Integer.parseInt(ChatScreenActivity.countMember);
            }

            // Receivers are recorded in the ack table before the message row so the same receiver
            // list is stored for this uuid.
            mydb.insertGrpAckTable(chatId, 0, "", uuid, "", receiversList, "", receiversList, "");

            mydb.insertgroupmsgtable_data(uuid, 0, getString(R.string.sentVideo), "sentMsg", "videoMsg", chatId, myUId,
                    currentTime, 0, 0, fileTabId, "", "", "", "", "", "",
                    "", "", "", "", 0, 0, groupSize, uidReply, "", "", orgMsg, orgMsgUUid, orgMsgUid, uuid, fileText);

            // Mirrors the new row into the open chat's memory with the in-memory Bitmap, the
            // sent-folder path, groupSize and the reply fields, so the chat screen can show the
            // message without rereading the database.
            ChatScreenActivity.updateChatMap(uuid, getString(R.string.sentVideo),
                    currentTime, myUId, "", "", null, 0, 0, 0, "videoMsg",
                    0, "sentMsg", "", "", "", "", "", "", fileTabId, "", thumbNail_path, "", newFileName, String.valueOf(filesizeBytes), ext, thumbNailStr, videoPath, thumbnail, thumbNail_path, 0, thumbNailStr, fileMd5, "", 0, groupSize, uidReply, fileText, orgMsg, orgMsgUid, orgMsgUUid, uuid);

        } else {
            int fileTabId = fileTableId + 1;
            String thumbNail_path = sentFolderPath + "/" + newFileName + "." + ext;

            // Private branch: same upload row under "EtherPrivate", with no ack table and a group
            // size of 0 passed to the chat map.
            mydb.insertUploadFile(fileTabId, "", thumbNail_path, "", newFileName, String.valueOf(filesizeBytes), ext, thumbNailStr, videoPath, "EtherPrivate", chatId, "video", 0, "", thumbNailStr, fileMd5, "");

            mydb.updateWorkspaceMsgTable(chatId, "EtherPrivate", getString(R.string.sentVideo),
                    "0", currentTime, 17, 0, "sentMsg", 0, 0, "", uuid);

            if (Constant.msgKeyMap.containsKey("EtherPrivate".trim() + chatId.trim())) {
                int position = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId.trim());
                WorkspaceMsg WM = Constant.workspaceMsgMap.get(position);
                WM.setMessage(getString(R.string.sentVideo));
                WM.setDateTime(currentTime);
                WM.setMessageType(17);
                WM.setMessageRead(0);
                WM.setAck("0");
                WM.setMsgCast("sentMsg");
                WM.setMsgCount(0);
                WM.setMsgStatus(0);
                WM.setSenderName("");
                WM.setMsgUUID(uuid);
            }

            mydb.insertprivatemsgtable_data(uuid, 0, getString(R.string.sentVideo), "sentMsg", "videoMsg", chatId, myUId,
                    0, "", currentTime, fileTabId, "", "", "", "", "", "", "", "", "", "", 0,
                    "", "", orgMsg, orgMsgUUid, uuid, orgMsgUid, fileText);

            // Private messages pass 0 and "" for the group size and reply uid, unlike the group
            // branch.
            ChatScreenActivity.updateChatMap(uuid, getString(R.string.sentVideo),
                    currentTime, myUId, "", "", null, 0, 0, 0, "videoMsg",
                    0, "sentMsg", "", "", "", "", "", "", fileTabId, "", thumbNail_path, "", newFileName, String.valueOf(filesizeBytes), ext, thumbNailStr, videoPath, thumbnail, thumbNail_path, 0, thumbNailStr, fileMd5, "", 0, 0, "", fileText, orgMsg, orgMsgUid, orgMsgUUid, uuid);
        }
    }

    /**
     * A first back press closes an open emoji panel; only a second one finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (emojiVideoLayout.checkEmojiVisible()) {
            emojiVideoLayout.onBackPressed();
        } else {
            finish();
        }
    }

    /**
     * Setup order matters: extras and preferences are read before the send listener can fire, and
     * Show is started only after the player and thumbnail views have been looked up. Show's
     * onPostExecute runs on the main thread after onCreate returns, so play is assigned before
     * showPlayerView uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.activity_video_preview);

        Toolbar toolbar = findViewById(R.id.toolbar_transparent);
        toolbar.setLogo(R.drawable.topbar_icon);
        toolbar.setTitle(getString(R.string.sentVideo));

        // An empty contact map makes this screen reload contacts, group messages and the workspace
        // map from the database before anything uses them.
        if (ContactsLoaderDB.userDetailsMap.isEmpty()) {
            ContactLoader.loadFrmDB(this);
            GroupMessageLoader.loadGroupMessageMap(this);
            MainScreenActivity.reloadWorkSpaceMap(this);
        }

        done = toolbar.findViewById(R.id.done);
        done.setVisibility(View.GONE);

        // From API 21 the layout extends behind the status bar while keeping stable insets.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_btn);

        // Assumes the intent carries extras; getExtras returning null would stop onCreate here.
        videoPath = getIntent().getExtras().getString("video");
        chatId = getIntent().getExtras().getString("chatId");
        chatModeId = getIntent().getExtras().getString("chatModeId");
        chatModeType = getIntent().getExtras().getString("chatModeType");
        isActive = getIntent().getExtras().getInt("isActive", 0);
        isDecline = getIntent().getExtras().getInt("isDecline", 0);
        isHandle = getIntent().getExtras().getBoolean("isHandle", false);
        isProductVideo = getIntent().getExtras().getBoolean("productVideo", false);
        onlyPlay = getIntent().getExtras().getBoolean("onlyPlay", false);

        tv_duration = findViewById(R.id.tv_duration);
        tv_duration.setVisibility(View.GONE);

        // Clears the shared action type.
        Constant.actionType = "";

        pref = ApplicationLoader.applicationContext.getSharedPreferences(
                "EtherMsgconfiq", Context.MODE_PRIVATE);
        mydb = DBHelper.getInstance(this);

        emojiVideoLayout = findViewById(R.id.msgValue);

        // setup must run before the child views are fetched below.
        if (emojiVideoLayout != null) {
            emojiVideoLayout.setup(this);
        }

        if (emojiVideoLayout != null) {
            et_fileText = emojiVideoLayout.getEditText();
            sendBtn = emojiVideoLayout.getSendBtn();
            emojiBtn = emojiVideoLayout.getemojiToggleView();
        }

        // onlyPlay hides caption, emoji and send. A product video hides caption and emoji but
        // keeps send as the confirm button. A normal send shows caption and emoji and leaves send
        // at its layout visibility.
        if (onlyPlay) {
            et_fileText.setVisibility(View.INVISIBLE);
            emojiBtn.setVisibility(View.INVISIBLE);
            sendBtn.setVisibility(View.INVISIBLE);
        } else {
            if (!isProductVideo) {
                et_fileText.setVisibility(View.VISIBLE);
                emojiBtn.setVisibility(View.VISIBLE);
            } else {
                et_fileText.setVisibility(View.INVISIBLE);
                emojiBtn.setVisibility(View.INVISIBLE);
            }
        }

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Product mode hands the path and frame size back through shared preferences, then
                // closes this screen and the two video screens held in static fields, clearing
                // those fields.
                if (isProductVideo){
                    ApplicationLoader.editSharedString("videoPath", videoPath);
                    ApplicationLoader.editSharedInt("videoWidth", videoWidthIn);
                    ApplicationLoader.editSharedInt("videoHeight", videoHeightIn);
                    finish();

                    if (ChatVideoActivity.chatVideoActivity != null){
                        ChatVideoActivity.chatVideoActivity.finish();
                        ChatVideoActivity.chatVideoActivity = null;
                    }

                    if (ChatVideoNameActivity.chatVideoNameActivity != null){
                        ChatVideoNameActivity.chatVideoNameActivity.finish();
                        ChatVideoNameActivity.chatVideoNameActivity = null;
                    }
                } else {
                    // Disabled to stop a second send while the task runs; only the failure paths
                    // turn it back on, because success finishes the activity.
                    sendBtn.setEnabled(false);
                    if (fileText != null && !fileText.isEmpty()) {
                        fileText = fileText.trim();
                    }

                    // The constructor takes (fileText, uidReply, orgMsg, orgMsgUUid, orgMsgUid),
                    // so orgMsgUUidTemp becomes orgMsgUUid and orgMsgReplyToUidTemp becomes
                    // orgMsgUid; the reply context is copied at click time.
                    new sendVideo(fileText, ChatScreenActivity.uidReply, ChatScreenActivity.orgMsgTemp,
                            ChatScreenActivity.orgMsgUUidTemp, ChatScreenActivity.orgMsgReplyToUidTemp)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            }
        });

        et_fileText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            public void afterTextChanged(Editable s) {
                // Stores the full untrimmed text after each edit; trimming happens only when send
                // is pressed.
                fileText = et_fileText.getText().toString();
            }
        });

        // The player, thumbnail and play button start hidden and are revealed together by
        // showPlayerView once the video has been checked.
        video_player_view = findViewById(R.id.video_player_view);

        thumb = findViewById(R.id.thumb);
        thumb.setVisibility(View.GONE);
        new Show().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        play = findViewById(R.id.play);
        play.setVisibility(View.GONE);
        video_player_view.setVisibility(View.GONE);
        // Starting playback removes the thumbnail and play overlay; nothing in this class shows
        // them again.
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                video_player_view.start();
                thumb.setVisibility(View.GONE);
                play.setVisibility(View.GONE);
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static holder so getInstance does not return this destroyed activity.
        videoPreviewActivity = null;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button follows the same two-step close as the back button.
                if (emojiVideoLayout.checkEmojiVisible()) {
                    emojiVideoLayout.onBackPressed();
                } else {
                    finish();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Non-cancelable alert whose only button finishes the activity, so the error leaves the
     * screen; API 19 and below use the default dialog style instead of MyAppDialog.
     */
    public void popup(final Context context, final String msg) {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT <= 19)
            builder = new AlertDialog.Builder(context);
        else
            builder = new AlertDialog.Builder(context, R.style.MyAppDialog);

        builder.setTitle(context.getString(R.string.app_name));

        builder.setMessage(msg);
        builder.setCancelable(false);

        builder.setNegativeButton(ApplicationLoader.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Raw AsyncTask that performs a send off the main thread. The reply fields are copied from
     * ChatScreenActivity when the button is pressed, so later changes there do not affect this
     * send.
     */
    private class sendVideo extends AsyncTask {
        private final String uidReply;
        private final String orgMsg;
        private final String orgMsgUid;
        private final String orgMsgUUid;
        private String fileText = "";

        public sendVideo(String fileText, String uidReply, String orgMsg, String orgMsgUUid, String orgMsgUid) {
            this.uidReply = uidReply;
            this.orgMsgUid = orgMsgUid;
            this.orgMsg = orgMsg;
            this.orgMsgUUid = orgMsgUUid;
            this.fileText = fileText;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String sendInBackground(String... param) {
            try {
                // One timestamp is used for every row and map entry written by this send.
                long currentTime = new DateTime().getMillis();

                File videoFileExist = new File(videoPath);
                if (videoFileExist.exists()) {

                    int fileTableId;
                    // The counter is read and bumped under a lock shared with
                    // EtherReceiveMsgServiceClass, so two reservations never read the same value;
                    // reading 41 stores 42 and this send keeps 41.
                    synchronized (EtherReceiveMsgServiceClass.fileIdLock) {
                        fileTableId = pref.getInt("fileTableId",
                                0);
                        ApplicationLoader.editSharedInt("fileTableId", fileTableId + 1);
                    }
                    // The file's MD5 identifies earlier uploads of the same content, and the
                    // random UUID becomes this message's id in every table.
                    String fileMd5 = CompressedCode.fileToMD5(videoPath);
                    String img_msg_id = UUID.randomUUID().toString();
                    // Look for an earlier upload of the same file
                    Cursor cursorFM = mydb.getUploadByMdCode(fileMd5);

                    // Falls back to the temp-MD lookup when no row matches on the main MD5; the
                    // first cursor is closed before it is replaced.
                    if (cursorFM.getCount() == 0) {
                        cursorFM.close();
                        cursorFM = mydb.getUploadByTempMd(fileMd5);
                    }

                    // Reuse path: only the first matching row is read, and its columns are copied
                    // before the cursor is closed.
                    if (cursorFM.getCount() > 0) {
                        cursorFM.moveToFirst();
                        String fileKey = cursorFM.getString(cursorFM.getColumnIndex("file_key"));
                        int columnId = cursorFM.getInt(cursorFM.getColumnIndex("id"));
                        String filemd = cursorFM.getString(cursorFM.getColumnIndex("file_md"));
                        String filePath = cursorFM.getString(cursorFM.getColumnIndex("file_path"));
                        String fileName = cursorFM.getString(cursorFM.getColumnIndex("file_name"));
                        String fileSize = cursorFM.getString(cursorFM.getColumnIndex("file_size"));
                        String fileExtension = cursorFM.getString(cursorFM.getColumnIndex("file_extension"));
                        String fileAvatar = cursorFM.getString(cursorFM.getColumnIndex("file_avatar"));
                        String fileOwnAvatar = cursorFM.getString(cursorFM.getColumnIndex("fileOwn_avatar"));
                        String expiresIn = cursorFM.getString(cursorFM.getColumnIndex("expires_in"));
                        String tempMd = cursorFM.getString(cursorFM.getColumnIndex("temp_md"));
                        int fileStart = cursorFM.getInt(cursorFM.getColumnIndex("fileStart"));
                        cursorFM.close();

                        String msgTo = chatId;
                        String myUId = pref.getString("uid", "");

                        // Continues with reuse when the stored size is null, empty or non-zero. A
                        // recorded size of "0" falls to the fresh-upload branch, and a non-numeric
                        // size throws into the outer catch.
                        if (null == fileSize || fileSize.isEmpty() || (Integer.valueOf(fileSize) != 0)) {

                            int groupSize = 0;
                            String receiversList = "";

                            // Writes the message with type 14 and points it at the existing upload
                            // row columnId, so no new upload row is created.
                            if (Constant.groupChatBoolean) {
                                mydb.updateWorkspaceMsgTable(msgTo, "EtherGrp", getString(R.string.sentVideo),
                                        "0", currentTime, 14, 0, "sentMsg", 0, 0, "", img_msg_id);

                                if (uidReply != null && !uidReply.isEmpty()) {
                                    groupSize = 2;
                                    receiversList = uidReply;
                                } else {
                                    receiversList = Constant.stringsOfUids.toString().trim();
                                    groupSize = Integer.parseInt(ChatScreenActivity.countMember);
                                }

                                mydb.insertGrpAckTable(msgTo, 0, "", img_msg_id, "", receiversList, "", receiversList, "");

                                mydb.insertgroupmsgtable_data(img_msg_id, 0, getString(R.string.sentVideo), "sentMsg", "videoMsg", msgTo, myUId,
                                        currentTime, 0, 0, columnId, "", "", "", "", "", "",
                                        "", "", "", "", 0, 0, groupSize, uidReply, "", "", orgMsg, orgMsgUUid, orgMsgUid, img_msg_id, fileText);

                                // Patches the in-memory workspace entry only when the chat is
                                // already listed under "EtherGrp" + chatId.
                                if (Constant.msgKeyMap.containsKey("EtherGrp".trim() + msgTo.trim())) {
                                    int position = Constant.msgKeyMap.get("EtherGrp".trim() + msgTo.trim());
                                    WorkspaceMsg WM = Constant.workspaceMsgMap.get(position);
                                    WM.setMessage(getString(R.string.sentVideo));
                                    WM.setDateTime(currentTime);
                                    WM.setMessageType(14);
                                    WM.setMessageRead(0);
                                    WM.setAck("0");
                                    WM.setMsgCast("sentMsg");
                                    WM.setMsgCount(0);
                                    WM.setMsgStatus(0);
                                    WM.setSenderName("");
                                    WM.setMsgUUID(img_msg_id);
                                }

                                // The chat map gets the stored upload details, such as the key,
                                // path, avatars, expiry and fileStart, with a null Bitmap.
                                ChatScreenActivity.updateChatMap(img_msg_id, getString(R.string.sentVideo), currentTime, myUId, "", "", null,
                                        0, 0, 0, "videoMsg", 0, "sentMsg", "", "", "", "", "", "", columnId, filemd, filePath, fileKey, fileName,
                                        fileSize, fileExtension, fileAvatar, "", null, "", fileStart, fileOwnAvatar, tempMd, expiresIn, 0, groupSize, uidReply, fileText, orgMsg, orgMsgUid, orgMsgUUid, img_msg_id);

                            } else {
                                mydb.updateWorkspaceMsgTable(msgTo, "EtherPrivate", getString(R.string.sentVideo),
                                        "0", currentTime, 14, 0, "sentMsg", 0, 0, "", img_msg_id);

                                mydb.insertprivatemsgtable_data(img_msg_id, 0, getString(R.string.sentVideo), "sentMsg", "videoMsg", msgTo, myUId,
                                        0, "", currentTime, columnId, "", "", "", "", "", "", "", "", "", "", 0,
                                        "", "", orgMsg, orgMsgUUid, img_msg_id, orgMsgUid, fileText);

                                if (Constant.msgKeyMap.containsKey("EtherPrivate".trim() + msgTo.trim())) {
                                    int position = Constant.msgKeyMap.get("EtherPrivate".trim() + msgTo.trim());
                                    WorkspaceMsg WM = Constant.workspaceMsgMap.get(position);
                                    WM.setMessage(getString(R.string.sentVideo));
                                    WM.setDateTime(currentTime);
                                    WM.setMessageType(14);
                                    WM.setMessageRead(0);
                                    WM.setAck("0");
                                    WM.setMsgCast("sentMsg");
                                    WM.setMsgCount(0);
                                    WM.setMsgStatus(0);
                                    WM.setSenderName("");
                                    WM.setMsgUUID(img_msg_id);
                                }

                                ChatScreenActivity.updateChatMap(img_msg_id, getString(R.string.sentVideo), currentTime, myUId, "", "", null,
                                        0, 0, 0, "videoMsg", 0, "sentMsg", "", "", "", "", "", "", columnId, filemd, filePath, fileKey, fileName,
                                        fileSize, fileExtension, fileAvatar, "", null, "", fileStart, fileOwnAvatar, tempMd, expiresIn, 0, 0, "", fileText, orgMsg, orgMsgUid, orgMsgUUid, img_msg_id);
                            }

                            // Share the existing upload while its key is still valid, otherwise upload again
                            if (fileStart == 1 && Double.parseDouble(expiresIn) > System.currentTimeMillis()) {
                                if (fileAvatar != null && !fileAvatar.isEmpty()) {
                                    // The stored avatar is decoded, blurred and re-encoded at
                                    // quality 80, and that blurred version is sent with the share.
                                    Bitmap imgBitmap = CompressedCode.StringToBitMap(fileAvatar);
                                    Bitmap imgBitmapFake = CompressedCode.getBlur(VideoPreviewActivity.this, imgBitmap);
                                    fileAvatar = CompressedCode.bitmapToString(imgBitmapFake, 80);
                                }

                                // The share carries name and extension joined by a dot, for
                                // example "VID_x" and "mp4" give "VID_x.mp4".
                                String fullFileName = fileName + "." + fileExtension;

                                if (Constant.groupChatBoolean) {
                                    // Group shares pass uidReply so a reply reaches only that
                                    // member; private shares pass an empty string there.
                                    ApplicationLoader.sendShareWithKey(VideoPreviewActivity.this,
                                            fileKey, "video", "EtherGrp", msgTo, img_msg_id, fullFileName, fileSize,
                                            filemd, fileAvatar, expiresIn, "", uidReply, fileText, orgMsg, orgMsgUid, orgMsgUUid);
                                } else {
                                    ApplicationLoader.sendShareWithKey(VideoPreviewActivity.this, fileKey, "video", "EtherPrivate",
                                            msgTo, img_msg_id, fullFileName, fileSize, filemd, fileAvatar, expiresIn, "", "", fileText, orgMsg, orgMsgUid, orgMsgUUid);
                                }

                            } else {
                                // An expired or unstarted upload is reset to fileStart 0 for every
                                // row with this MD5. The chat entry just added under img_msg_id is
                                // reset as well and passed on to the upload.
                                mydb.updateFileStartByFileMd(filemd, 0);
                                ChatDetails chatDetails = null;
                                if (Constant.mapChat.containsKey(img_msg_id)) {
                                    chatDetails = Constant.mapChat.get(img_msg_id);
                                    chatDetails.setFileStart(0);
                                }

                                // Two separate clients with 120-second connect, write and read
                                // timeouts, each keeping at most one idle connection for 120
                                // seconds.
                                OkHttpClient okClient = new OkHttpClient.Builder()
                                        .connectTimeout(120L, TimeUnit.SECONDS)
                                        .writeTimeout(120L, TimeUnit.SECONDS)
                                        .readTimeout(120L, TimeUnit.SECONDS)
                                        .connectionPool(new ConnectionPool(1, 120L, TimeUnit.SECONDS))
                                        .build();

                                OkHttpClient okClientImageWorkspace = new OkHttpClient.Builder()
                                        .connectTimeout(120L, TimeUnit.SECONDS)
                                        .writeTimeout(120L, TimeUnit.SECONDS)
                                        .readTimeout(120L, TimeUnit.SECONDS)
                                        .connectionPool(new ConnectionPool(1, 120L, TimeUnit.SECONDS))
                                        .build();

                                String ext = "video";
                                ChatScreenActivity.startUploadImage(okClient, okClientImageWorkspace, VideoPreviewActivity.this, img_msg_id,
                                        ext, chatDetails, msgTo, uidReply, false, Constant.groupChatBoolean, orgMsg, orgMsgUUid, orgMsgUid);
                            }

                            // Resets the shared change-chat flag before returning to the chat
                            // screen.
                            Constant.setFlagChangeChat(false);

                            Intent it = new Intent(VideoPreviewActivity.this,
                                    ChatScreenActivity.class);
                            // CLEAR_TOP brings back an existing ChatScreenActivity instead of
                            // stacking a new one. The extras restore the same chat, and the type
                            // is "EtherHandler" when isHandle is set, otherwise "etherGroup" or
                            // "etherPrivate".
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            it.putExtra("isShare", false);
                            it.putExtra("chatId", chatId);
                            it.putExtra("chatModeId", chatModeId);
                            it.putExtra("chatModeType", chatModeType);
                            it.putExtra("isActive", isActive);
                            it.putExtra("isDecline", isDecline);
                            String chatType = "etherPrivate";
                            if (isHandle) {
                                chatType = "EtherHandler";
                            } else {
                                if (Constant.groupChatBoolean)
                                    chatType = "etherGroup";
                            }
                            it.putExtra("type", chatType);
                            startActivity(it);
                            finish();

                        } else {

                            String filenameFromPath = "";
                            String filetypePrefix = "VID";
                            // A stored size of "0" means the earlier upload holds nothing, so the
                            // video is registered again. The name is the part after the last "/"
                            // and the extension the part after the last ".", so
                            // "/sdcard/a/clip.mp4" gives "clip.mp4" and "mp4".
                            filenameFromPath = videoFileExist
                                    .getAbsolutePath().substring(
                                            videoFileExist.getAbsolutePath()
                                                    .lastIndexOf("/") + 1);
                            String newFileName = CompressedCode
                                    .getFileName(filetypePrefix);
                            String ext = filenameFromPath.substring(filenameFromPath
                                    .lastIndexOf(".") + 1, filenameFromPath
                                    .length());

                            // Sent copies are addressed under the external storage root, and the
                            // folder is created on first use.
                            String sentFolderPath = Environment
                                    .getExternalStorageDirectory().getAbsolutePath()
                                    + "/OneMessenger/File/Sent";
                            File destinationFolder = new File(sentFolderPath);

                            if (!destinationFolder.exists()) {
                                destinationFolder.mkdirs();
                            }
                            try {
                                // Passes 0 as the size; insertData records the new upload row as
                                // fileTableId + 1.
                                insertData(sentFolderPath, newFileName, ext, fileTableId, fileMd5, 0, currentTime,
                                        img_msg_id, chatId, videoPath, uidReply, orgMsg, orgMsgUid, orgMsgUUid, fileText);

                                Intent it = new Intent(VideoPreviewActivity.this,
                                        ChatScreenActivity.class);
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                it.putExtra("isShare", false);
                                it.putExtra("chatId", chatId);
                                it.putExtra("chatModeId", chatModeId);
                                it.putExtra("chatModeType", chatModeType);
                                it.putExtra("isActive", isActive);
                                it.putExtra("isDecline", isDecline);
                                // Fresh uploads also pass the frame size, videoView true, the
                                // message uuid and the trimmed caption so the chat screen can
                                // handle the new video message.
                                it.putExtra("videoWidthIn", videoWidthIn);
                                it.putExtra("videoHeightIn", videoHeightIn);
                                it.putExtra("videoView", true);
                                it.putExtra("uuid", img_msg_id);
                                it.putExtra("fileText", fileText.trim());
                                String chatType = "etherPrivate";
                                if (isHandle) {
                                    chatType = "EtherHandler";
                                } else {
                                    if (Constant.groupChatBoolean)
                                        chatType = "etherGroup";
                                }
                                it.putExtra("type", chatType);
                                startActivity(it);
                                finish();
                            } catch (Exception e) {
                                ApplicationLoader.trackException(e);
                                VideoPreviewActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendBtn.setEnabled(true);
                                        Toast.makeText(VideoPreviewActivity.this,
                                                getString(R.string.pleaseSelectAnotherVideo), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // No earlier upload exists for this MD5: the cursor is closed and the same
                        // fresh-upload steps as the zero-size branch above run.
                        cursorFM.close();
                        String filenameFromPath = "";
                        String filetypePrefix = "VID";
                        filenameFromPath = videoFileExist.getAbsolutePath().substring(videoFileExist.getAbsolutePath().lastIndexOf("/") + 1);
                        String newFileName = CompressedCode.getFileName(filetypePrefix);
                        String ext = filenameFromPath.substring(filenameFromPath.lastIndexOf(".") + 1, filenameFromPath.length());

                        String sentFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/File/Sent";
                        File destinationFolder = new File(sentFolderPath);

                        if (!destinationFolder.exists()) {
                            destinationFolder.mkdirs();
                        }
                        try {
                            insertData(sentFolderPath, newFileName, ext, fileTableId, fileMd5, 0, currentTime,
                                    img_msg_id, chatId, videoPath, uidReply, orgMsg, orgMsgUid, orgMsgUUid, fileText);

                            Intent it = new Intent(VideoPreviewActivity.this, ChatScreenActivity.class);
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            it.putExtra("isShare", false);
                            it.putExtra("chatId", chatId);
                            it.putExtra("chatModeId", chatModeId);
                            it.putExtra("chatModeType", chatModeType);
                            it.putExtra("isActive", isActive);
                            it.putExtra("isDecline", isDecline);
                            it.putExtra("videoWidthIn", videoWidthIn);
                            it.putExtra("videoHeightIn", videoHeightIn);
                            it.putExtra("videoView", true);
                            it.putExtra("uuid", img_msg_id);
                            it.putExtra("fileText", fileText.trim());

                            String chatType = "etherPrivate";
                            if (isHandle) {
                                chatType = "EtherHandler";
                            } else {
                                if (Constant.groupChatBoolean)
                                    chatType = "etherGroup";
                            }
                            it.putExtra("type", chatType);
                            startActivity(it);
                            finish();

                        } catch (Exception e) {
                            ApplicationLoader.trackException(e);
                            VideoPreviewActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendBtn.setEnabled(true);
                                    Toast.makeText(VideoPreviewActivity.this,
                                            getString(R.string.pleaseSelectAnotherVideo), Toast.LENGTH_SHORT).show();
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The path resolved by Show no longer exists, so nothing is written and the
                    // user is asked to pick another video.
                    VideoPreviewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendBtn.setEnabled(true);
                            Toast.makeText(VideoPreviewActivity.this,
                                    getString(R.string.pleaseSelectAnotherVideo), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                // Catches every failure in the send, including number parsing and database errors,
                // tracks it, and restores the send button on the UI thread.
                ApplicationLoader.trackException(e);
                VideoPreviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendBtn.setEnabled(true);
                        Toast.makeText(VideoPreviewActivity.this,
                                getString(R.string.pleaseSelectAnotherVideo), Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= 19)
                progressDialog = new ProgressDialog(VideoPreviewActivity.this);
            else
                progressDialog = new ProgressDialog(VideoPreviewActivity.this, R.style.MyAppDialog);

            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Object result) {
            String output = (String) result;
            dismissProgress(output);
        }

        protected void dismissProgress(String result) {
            try {
                // Dismiss can fail once the window is gone, so errors are ignored.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] args) {
            return sendInBackground((String[]) args);
        }
    }

    /**
     * Raw AsyncTask that prepares the preview: it resolves the path and reads the metadata on a
     * pool thread, then reveals the player views on the main thread.
     */
    private class Show extends AsyncTask {
        @Override
        protected void onPreExecute() {
            // Creates the loading dialog that showPlayerView dismisses; it replaces whatever
            // progressDialog held before.
            if (Build.VERSION.SDK_INT <= 19)
                progressDialog = new ProgressDialog(VideoPreviewActivity.this);
            else
                progressDialog = new ProgressDialog(VideoPreviewActivity.this, R.style.MyAppDialog);

            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.show();

            super.onPreExecute();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String loadVideoInfo(String... param) {
            Uri filePathUri = Uri.parse(videoPath);
            String path = AndroidUtilities.getPath(filePathUri);
            if (path != null && !path.isEmpty()) {
                if (path.startsWith("file:")) {
                    videoPath = path.replace("file://", "");
                } else
                    videoPath = path;

            } else {
                videoPath = videoPath;
            }

            // A MINI_KIND thumbnail is built from the resolved path and may be null if the frame
            // cannot be decoded.
            thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Video.Thumbnails.MINI_KIND);
            // Runs getInit on this same background thread, so isFlagShow is final by the time
            // onPostExecute reads it.
            getInit(videoPath, thumbnail, VideoPreviewActivity.this);


            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            String output = (String) result;
            showPlayerView(output);
        }

        protected void showPlayerView(String result) {
            // Views stay hidden when getInit raised the error flag, because the popup is already
            // closing the screen.
            if (!isFlagShow) {
                VideoPreviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        play.setVisibility(View.VISIBLE);
                        video_player_view.setVisibility(View.VISIBLE);
                        tv_duration.setVisibility(View.VISIBLE);
                        thumb.setVisibility(View.VISIBLE);
                    }
                });
            }

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // The dialog is dismissed whether or not the views were shown, and any error
                    // from a dead window is ignored.
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] args) {
            return loadVideoInfo((String[]) args);
        }

    }

}
