package adapters;

import DataBase.DBHelper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.style.BackgroundColorSpan;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.MainScreenActivity;
import com.ralvatia.onemessenger.R;

import extra.ChatDetails;
import extra.FileUpload;
import extra.GroupMessageLoader;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConcurrentLinkedHashMap;
import utils.ConnectionDetector;
import utils.Constant;

/**
 * List adapter for chat rows with sticky headers. tempList is a copy of the map's values taken at
 * construction, and the map itself is kept alongside it.
 */
public class AdapterChatScreen extends BaseAdapter implements
        StickyListHeadersAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    public List<Object> tempList;
    private final ConcurrentLinkedHashMap concurrentLinkedHashMap;

    private final SharedPreferences preferences;

    private final DBHelper mydb;
    /**
     * Static, so the value is shared by every adapter instance.
     */
    public static int sCorner = 15;
    public static int sMargin = 2;

    // orange background used to highlight text
    BackgroundColorSpan highlightSpan = new BackgroundColorSpan(Color.parseColor("#ff7f00"));

    private String lastChatUid = "";

    /**
     * 12-hour clock with AM/PM, for example "03:07 PM". SimpleDateFormat is not thread-safe, so
     * this formatter must be used from one thread only.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat formatter = new SimpleDateFormat("hh:mm a");
    private long integertime = 0;
    /**
     * Day-month-year with dashes, all numeric.
     */
    private SimpleDateFormat formatRec = new SimpleDateFormat("dd-MM-yyyy");

    private final String chatId;
    private Set<String> adminSet;
    private int color = 0;
    private SparseBooleanArray mSelectedItemsIds;


    private final int font;
    private final float myTextSize;

    private final PorterDuff.Mode mode;

    private final int imageNot;
    private final int videoNot;
    private final int thumbOn;
    private final int msg_send_on;
    private final int msg_send;
    private final int clock_send;
    private final int send_doc1;
    private final int viewed;

    private final int send_doc1White;
    private final int defaut_pic;
    private final int play, play_own;
    private final int thumboff;
    private int bottomOneValue = 1;
    private int bottomSixValue = 6;
    private int bottomThreeValue = 3;
    private int bottomSevenValue = 7;

    private ProgressDialog progressDialog;

    private int bubblemine1_1_1;
    private int bubblemine1_new;
    private int bubble_someone1_6;
    private int bubble_someone1_new;
    private boolean smallDpi =false;
    /**
     * context must be an AppCompatActivity, because it is cast for the screen size check below.
     */
    public AdapterChatScreen(Context context,
                             ConcurrentLinkedHashMap concurrentLinkedHashMap, String _id, Set<String> adminSet) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A copy-on-write list lets rows be iterated while the list changes, without
        // ConcurrentModificationException. Each write copies the whole backing array.
        this.tempList = new CopyOnWriteArrayList<>(Arrays.asList(concurrentLinkedHashMap.values()));
        this.concurrentLinkedHashMap = concurrentLinkedHashMap;

        // database handle
        mydb = DBHelper.getInstance(context);

        chatId = _id;
        this.adminSet = adminSet;

        // user data from preference
        preferences = ApplicationLoader.applicationContext.getSharedPreferences(
                "EtherMsgconfiq", Context.MODE_PRIVATE);

        mSelectedItemsIds = new SparseBooleanArray();

        // The font preference defaults to 16. Text size is font + 9 sp converted to pixels: for
        // 16, that is 25 sp, or 50 px at a font scale factor of 2.
        font = preferences.getInt("font", 16);
        float size = font + 9;
        myTextSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, size, context.getResources()
                        .getDisplayMetrics());

        // Multiplying by white leaves the source colors unchanged.
        mode = PorterDuff.Mode.MULTIPLY;
        color = Color.parseColor("#ffffff");

        imageNot = R.drawable.image_not;
        videoNot = R.drawable.video_not;
        thumbOn = R.drawable.ack_chat_on;
        msg_send_on = R.drawable.msg_send_on_white;
        msg_send = R.drawable.msg_send_white;
        clock_send = R.drawable.clock_send_white;
        send_doc1 = R.drawable.send_doc1;
        viewed = R.drawable.viewed;
        send_doc1White = R.drawable.send_doc1_white;
        defaut_pic = R.drawable.defaut_pic;
        play = R.drawable.play_icon;
        play_own = R.drawable.play_icon_white;
        thumboff = R.drawable.ack_chat;

        bubblemine1_1_1 = R.drawable.bubblemine1_1_1;
        bubblemine1_new = R.drawable.bubblemine1_new;
        bubble_someone1_6 = R.drawable.bubble_someone1_6;
        bubble_someone1_new = R.drawable.bubble_someone1_new;
        // A value of 3 or less marks a small screen.
        int dpi = ApplicationLoader.getScreenSize((AppCompatActivity) context);
        if (dpi<=3){
            smallDpi =true;
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String POST(String url, String grpName, boolean grpNameRecieved, String delUid, String GID, int delAdminId) {
        String result = "";
        boolean delAdmin=false;
        try {
            String[] listval =  { delUid };
            JSONArray delList = new JSONArray(Arrays.asList(listval));
            // Only 1 turns autoJoin on. Any other value sends false.
            if (delAdminId==1){
                delAdmin = true;
            }
            // The body adds nobody, deletes exactly one uid and clears no invites. Its shape is
            // {"addList":[],"delList":["<uid>"],"delInvites":{"uid":[],"phone":[],"email":[]},"grpName":...}.
            // accumulate on a new key stores the value as put would; a repeated key would become
            // an array.
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("addList", new JSONArray());
            jsonObject.accumulate("delList", delList);

            JSONObject innerJson = new JSONObject();
            innerJson.put("uid",new JSONArray());
            innerJson.put("phone",new JSONArray());
            innerJson.put("email",new JSONArray());
            jsonObject.accumulate("delInvites", innerJson);
            // autoJoin is sent only when grpNameRecieved is true, while grpName is always sent.
            if (grpNameRecieved){
                jsonObject.accumulate("autoJoin", delAdmin);
            }
            jsonObject.accumulate("grpName", grpName);
            String json = jsonObject.toString();

            // make POST request to the given URL
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(120, TimeUnit.SECONDS);

            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();

            final MediaType JSON = MediaType
                    .parse("application/json; charset=utf-8");

            RequestBody body = RequestBody.create(JSON, json);

            Request request = new Request.Builder().url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid",
                            preferences.getString("uid", "")).post(body).build();
            Response response = null;
            // This is a blocking call. On Android it must run off the main thread, or the platform
            // throws NetworkOnMainThreadException. Connect, write and read timeouts are 120
            // seconds each, so a stalled server can hold the caller for several minutes.
            response = client.newCall(request).execute();
            if(response !=null) {
                // Local group data changes only after a 200 reply. The member row is deleted, the
                // member count is recounted and written to both the group and handle records,
                // autoJoin is stored as 1 or 0, and the cached loader entry gets the same count.
                // Any other code leaves the database untouched, and the method returns "".
                if (response.code() == 200) {
                    result = response.body().string();
                    String[] del = {delUid};
                    mydb.deleteGroupTableByGidUserUids(GID, del);
                    int countForGroup = mydb.getMembersCountByGIDandSTATUS(GID, "EtherGrpMember");
                    mydb.updateGroupMemberCount(GID, countForGroup);
                    mydb.updateHandleMemberCount(GID, countForGroup);
                    if (delAdmin) {
                        mydb.updateHandleAutoJoin(GID, 1);
                    } else {
                        mydb.updateHandleAutoJoin(GID, 0);
                    }
                    if (GroupMessageLoader.groupMsgMap.containsKey(GID)) {
                        GroupMessageLoader.groupMsgMap.get(GID).setMemberCount(countForGroup);
                    }

                }
            }
            // This runs for every reply code, but it is skipped if anything above threw.
            EtherReceiveMsgServiceClass.refreshChatHeader(GID,grpNameRecieved);
            if(response != null){
                response.close();
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }


        return result;
    }

    /**
     * A tap opens MainScreenActivity with toOpen set to "chatAdapter" and the group handle name.
     */
    private void clickJoinRequest(RelativeLayout joinRequest, final String handleName, final Context context){
        joinRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent =new Intent(context, MainScreenActivity.class);
                intent.putExtra("toOpen","chatAdapter");
                intent.putExtra("handleName",handleName);
                context.startActivity(intent);
            }
        });
    }
    /**
     * Sends a read acknowledgement for a received message when its icon is tapped.
     */
    private void ackListener(final ImageView ackImage,final ChatDetails chatDetails){
        ackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the attachment panel is open, a tap only closes it. Every listener in this
                // class follows this rule.
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {
                        // The ack is given only when the message is not yet acknowledged (below 2,
                        // the value written further down) and its sender uid differs from our own,
                        // compared ignoring case.
                        if (chatDetails.getGroupMsgAck() < 2 && (chatDetails.getUserUid().compareToIgnoreCase(preferences.getString("uid", "")) != 0)) {
                            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
                                    ackImage,
                                    PropertyValuesHolder.ofFloat("scaleX", 1.6f),
                                    PropertyValuesHolder.ofFloat("scaleY", 1.6f));
                            // Grows the icon to 1.6x over 200 ms. The end listener then shrinks it
                            // back to 1x over another 200 ms, so the pulse lasts 400 ms in total.
                            anim.setDuration(200);
                            anim.start();
                            anim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    ObjectAnimator anim1 = ObjectAnimator
                                            .ofPropertyValuesHolder(
                                                    ackImage,
                                                    PropertyValuesHolder
                                                            .ofFloat("scaleX",
                                                                    1f),
                                                    PropertyValuesHolder
                                                            .ofFloat("scaleY",
                                                                    1f));
                                    anim1.setDuration(200);
                                    anim1.start();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            Toast.makeText(context, context.getString(R.string.ackGiven),
                                    Toast.LENGTH_SHORT).show();
                            JSONObject jsonObject = null;
                            jsonObject = new JSONObject();
                            try {
                                jsonObject.accumulate("type", "read");
                                jsonObject.accumulate("msgId",
                                        chatDetails.getGroupMsgResId());
                                jsonObject.accumulate("time",
                                        chatDetails.getGroupMsgDateTime());
                                if (Constant.groupChatBoolean) {
                                    jsonObject.accumulate("forGroup", true);
                                } else {
                                    jsonObject.put("forGroup", false);
                                }
                            } catch (JSONException e) {
                                ApplicationLoader.trackException(e);
                                e.printStackTrace();
                            }
                            try {
                                // check internet connection
                                Boolean isInternetPresent = ConnectionDetector
                                        .isOnline(context);
                                // When offline, nothing is queued and the ack state is unchanged.
                                // The icon stays clickable so the user can retry.
                                if (isInternetPresent) {
                                    long timeMillis = System
                                            .currentTimeMillis();
                                    mydb.insertgroupmsgQueuetable_data(
                                            String.valueOf(chatDetails
                                                    .getGroupMsgResId()),
                                            0, jsonObject.toString(), "", "read",
                                            "", "", 0, 0,
                                            0, 0, "", "", "", "", "", "",
                                            timeMillis, "", "", "", "", "",0);
                                    int queueCount = preferences.getInt("queueValue",
                                            0);
                                    // The read receipt is always stored in the queue table first.
                                    // The resend task is started only when the stored queue
                                    // counter is at least 1.
                                    if (queueCount >= 1) {
                                        EtherReceiveMsgServiceClass
                                                .startAysncTaskResendMsg();
                                    }
                                    // Disabling the icon stops a second tap from queueing a
                                    // duplicate receipt.
                                    ackImage.setClickable(false);
                                    ackImage.setVisibility(View.VISIBLE);
                                    ackImage.setBackgroundResource(thumbOn);

                                    // Both the cached copy and the database are set to 2, so the
                                    // ack check above fails on later taps.
                                    if (Constant.mapChat.containsKey(chatDetails
                                            .getId())) {
                                        Constant.mapChat.get(chatDetails.getId())
                                                .setGroupMsgAck(2);
                                    }
                                    // The table follows the global groupChatBoolean, the same flag
                                    // that set forGroup in the receipt.
                                    if (Constant.groupChatBoolean) {

                                        mydb.updategroupmsgAckCount(
                                                String.valueOf(chatDetails.getGroupMsgResId()),
                                                "receivedMsg", 2, 0);

                                    } else {
                                        mydb.updatePrivateByMsgId(String.valueOf(chatDetails
                                                .getGroupMsgResId()), "receivedMsg", 2);

                                    }
                                    ChatScreenActivity.chatInstance.play();
                                } else {
                                    CompressedCode
                                            .popup(context,
                                                    context.getString(R.string.no_internet));
                                }
                            } catch (Exception e) {
                                ApplicationLoader.trackException(e);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts downloading a received audio file when its upload icon is tapped.
     */
    private void audioDownloadListener(final ImageView download,
                                       final ImageView upload,
                                       final ProgressBar progressBarSend,
                                       final ProgressBar progressBarUpload,
                                       final ChatDetails chatDetails) {
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // expiresIn is compared as epoch milliseconds. A download starts only while the
                // value is non-empty and later than now; otherwise the fileNolonger toast is
                // shown. A non-empty value must be numeric, or Long.parseLong throws.
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else if (null != chatDetails.getExpiresIn() && !chatDetails.getExpiresIn().isEmpty()
                            && (Long.parseLong(chatDetails.getExpiresIn()) > System.currentTimeMillis())) {
                        // The table name depends on whether this is a group or a private chat.
                        String tbl_name = "EtherPrivate";
                        if (Constant.groupChatBoolean) {
                            tbl_name = "Ethergrp";
                        }
                        // Before the download starts, the send bar shows full secondary progress
                        // and the upload bar is emptied.
                        progressBarSend.setProgress(0);
                        progressBarSend.setSecondaryProgress(100);

                        progressBarUpload.setProgress(0);
                        progressBarUpload.setSecondaryProgress(0);

                        ChatScreenActivity.downloadRecieved(download, upload, progressBarSend,
                                progressBarUpload, chatDetails, mydb, tbl_name,
                                Constant.getTempId(), chatDetails.getId(), ApplicationLoader.getContext());
                    } else {
                        Toast.makeText(context, context.getString(R.string.fileNolonger), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Binds the play button of an audio row. uid is the message id used as the key into
     * Constant.mapChat.
     */
    private void clickOnAudioPlay(final ImageView download, final SeekBar seekbarprogress, final TextView textViewTime,
                                  final String uid, final boolean playerAutoStart) {
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {
                        // Tapping the row that is already playing toggles pause/resume. Any other
                        // row releases the current player first, so only one clip plays at a time.
                        if (Constant.playingUuid.equals(uid)) {
                            ChatScreenActivity.chatInstance.doPauseResume();
                        } else {
                            ChatScreenActivity.chatInstance.releasePlayer();
                            // playingUuid is set before the file check. It is reset to "" when the
                            // file is missing, so the next tap is treated as a new clip.
                            Constant.playingUuid = uid;

                            if (Constant.mapChat.containsKey(uid)) {
                                ChatDetails cdetail = Constant.mapChat.get(uid);

                                if (cdetail.getFilePath() != null) {
                                    if (!cdetail.getFilePath().isEmpty()) {
                                        File file = new File(cdetail.getFilePath());
                                        if (file.exists()) {
                                            ChatScreenActivity.seekBar = null;
                                            ChatScreenActivity.chatInstance.playAudioFile(cdetail.getFilePath(),
                                                    seekbarprogress, download, textViewTime, playerAutoStart);
                                        } else {
                                            Constant.playingUuid = "";
                                        }
                                    }
                                }
                            }
                        }
                        // Rebinds every visible row after playingUuid may have changed.
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Binds the cancel button of an audio row to either cancelling an upload or cancelling a
     * download.
     */
    private void cancelAudioDownLoadCase(final ChatDetails chatDetails, final ImageView uploadView, final ProgressBar sendProgress,
                                         final ProgressBar receiveProgress, final ImageView downloadView) {
        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {
                        // For a message of our own whose path is not a Received path, the row is
                        // removed from the adapter before cancelListner runs. Every other case
                        // cancels an in-progress download. getFilePath must be non-null when
                        // msgType is not "receivedMsg".
                        if (chatDetails.getMsgType().compareTo("receivedMsg")
                                != 0 && !(!chatDetails.getFilePath().isEmpty() && chatDetails.getFilePath().contains("Received"))) {
                            String msgType = chatDetails.getMsgType();
                            String msgId = chatDetails.getId();
                            remove(chatDetails.getId());
                            ChatScreenActivity.chatInstance.cancelListner(mydb, msgType, msgId);
                            notifyDataSetChanged();

                        } else {
                            // The fileMap entry is dropped only when it had a download task; an
                            // entry without a task is kept.
                            if (Constant.fileMap.containsKey(chatDetails.getId())) {
                                FileUpload fu = Constant.fileMap.get(chatDetails
                                        .getId());
                                if (fu.getDownloadTask() != null) {
                                    fu.getDownloadTask().cancel(true);
                                    Constant.fileMap.remove(chatDetails.getId());
                                }
                            }
                            // Restores the not-downloaded look: the download button is shown,
                            // while the cancel button and both bars are hidden. Null views are
                            // skipped.
                            if (downloadView != null)
                                downloadView.setVisibility(View.VISIBLE);
                            if (uploadView != null)
                                uploadView.setVisibility(View.GONE);
                            if (sendProgress != null)
                                sendProgress.setVisibility(View.GONE);
                            if (receiveProgress != null)
                                receiveProgress.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    private void cancelFileDownLoadCase(final ChatDetails chatDetails, final ImageView uploadView, final ProgressBar sendProgress,
                                        final ProgressBar receiveProgress, final ImageView downloadView) {
        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {
                        // Same rule as the audio case.
                        if (chatDetails.getMsgType().compareTo("receivedMsg")
                                != 0 && !(!chatDetails.getFilePath().isEmpty() && chatDetails.getFilePath().contains("Received"))) {
                            String msgType = chatDetails.getMsgType();
                            String msgId = chatDetails.getId();
                            remove(chatDetails.getId());
                            ChatScreenActivity.chatInstance.cancelListner(mydb, msgType, msgId);
                            notifyDataSetChanged();

                        } else {
                            if (Constant.fileMap.containsKey(chatDetails.getId())) {
                                FileUpload fu = Constant.fileMap.get(chatDetails
                                        .getId());
                                if (fu.getDownloadTask() != null) {
                                    fu.getDownloadTask().cancel(true);
                                    Constant.fileMap.remove(chatDetails.getId());
                                }
                            }
                            if (downloadView != null)
                                downloadView.setVisibility(View.VISIBLE);
                            if (uploadView != null)
                                uploadView.setVisibility(View.GONE);
                            if (sendProgress != null)
                                sendProgress.setVisibility(View.GONE);
                            if (receiveProgress != null)
                                receiveProgress.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    private void cancelVideoDownLoadCase(final ChatDetails chatDetails, final ImageView uploadView, final ProgressBar sendProgress,
                                         final ProgressBar receiveProgress, final ImageView downloadView, final LinearLayout imageViewNotLayout) {
        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {
                        // Same rule as the audio case.
                        if (chatDetails.getMsgType().compareTo("receivedMsg")
                                != 0 && !(!chatDetails.getFilePath().isEmpty() && chatDetails.getFilePath().contains("Received"))) {
                            String msgType = chatDetails.getMsgType();
                            String msgId = chatDetails.getId();
                            remove(chatDetails.getId());
                            ChatScreenActivity.chatInstance.cancelListner(mydb, msgType, msgId);
                            notifyDataSetChanged();

                        } else {
                            if (Constant.fileMap.containsKey(chatDetails.getId())) {
                                FileUpload fu = Constant.fileMap.get(chatDetails
                                        .getId());
                                if (fu.getDownloadTask() != null) {
                                    fu.getDownloadTask().cancel(true);
                                    Constant.fileMap.remove(chatDetails.getId());
                                }
                            }
                            // The video and image variants also show the placeholder layout again.
                            if (imageViewNotLayout != null)
                                imageViewNotLayout.setVisibility(View.VISIBLE);
                            if (downloadView != null)
                                downloadView.setVisibility(View.VISIBLE);
                            if (uploadView != null)
                                uploadView.setVisibility(View.GONE);
                            if (sendProgress != null)
                                sendProgress.setVisibility(View.GONE);
                            if (receiveProgress != null)
                                receiveProgress.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    private void cancelImageDownLoadCase(final ChatDetails chatDetails, final ImageView uploadView, final ProgressBar sendProgress,
                                         final ProgressBar receiveProgress, final ImageView downloadView, final LinearLayout imageViewNotLayout) {
        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {
                        // Same rule as the audio case.
                        if (chatDetails.getMsgType().compareTo("receivedMsg")
                                != 0 && !(!chatDetails.getFilePath().isEmpty() && chatDetails.getFilePath().contains("Received"))) {
                            String msgType = chatDetails.getMsgType();
                            String msgId = chatDetails.getId();
                            remove(chatDetails.getId());
                            ChatScreenActivity.chatInstance.cancelListner(mydb, msgType, msgId);
                            notifyDataSetChanged();

                        } else {
                            if (Constant.fileMap.containsKey(chatDetails.getId())) {
                                FileUpload fu = Constant.fileMap.get(chatDetails
                                        .getId());
                                if (fu.getDownloadTask() != null) {
                                    fu.getDownloadTask().cancel(true);
                                    Constant.fileMap.remove(chatDetails.getId());
                                }
                            }
                            if (downloadView != null)
                                downloadView.setVisibility(View.VISIBLE);
                            if (imageViewNotLayout != null)
                                imageViewNotLayout.setVisibility(View.VISIBLE);
                            if (uploadView != null)
                                uploadView.setVisibility(View.GONE);
                            if (sendProgress != null)
                                sendProgress.setVisibility(View.GONE);
                            if (receiveProgress != null)
                                receiveProgress.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }
}
