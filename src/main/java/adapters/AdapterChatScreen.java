/*
 * Renders the rows of a chat conversation in a sticky-header list. Each ChatDetails in tempList
 * gets a view type from getItemViewType and is drawn by a matching show* renderer, and
 * getHeaderId/getHeaderView group rows under date headers. getView stores the current row's time
 * and sender in integertime and lastChatUid, which the older renderers read to format the time and
 * choose a 1 dp or 6 dp gap below a bubble. Click listeners call into the static
 * ChatScreenActivity.chatInstance and the shared maps in Constant and ContactsLoaderDB for
 * playback, downloads, retries, acks and scrolling to quoted messages. A sender-name menu can
 * block or unblock a user or remove a group member through background tasks that POST to the
 * server and then update DBHelper tables and in-memory caches.
 */
package adapters;

import DataBase.DBHelper;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.MainScreenActivity;
import com.ralvatia.onemessenger.R;

import com.ralvatia.onemessenger.StoreDetailActivity;
import com.ralvatia.onemessenger.UserDetailActivity;
import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.UidDataClass;
import contact.UserDetails;
import de.hdodenhof.circleimageview.CircleImageView;
import emoji.EmojiconTextView;
import enums.ChatType;
import enums.ContactColor;
import extra.ChatDetails;
import extra.CircularImageView;
import extra.FileUpload;
import extra.GroupInfo;
import extra.GroupMessageLoader;

import extra.RoundedCornersTransformation;
import extra.WorkspaceMsg;
import java.io.File;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import okhttp3.ConnectionPool;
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
import utils.MessageOther;
import utils.MessageOwn;

/**
 * Implements StickyListHeadersAdapter, so besides the BaseAdapter methods it supplies getHeaderId
 * and getHeaderView, and rows with the same header id sit under one date header. getView writes
 * instance fields that the renderers then read back, so calls into this adapter must not overlap.
 */
public class AdapterChatScreen extends BaseAdapter implements
        StickyListHeadersAdapter {
    /**
     * Used to inflate rows, start activities and build dialogs. The constructor casts it to
     * AppCompatActivity for getScreenSize, so any other kind of Context throws ClassCastException
     * there.
     */
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Rows in display order, each cast to ChatDetails wherever it is read. It is public and
     * reassigned by removeIds, so code holding an old reference keeps seeing the old list.
     * Positions here must match concurrentLinkedHashMap.indexOf, because remove deletes by that
     * index. Renderers also read the neighbours at pos - 1 and pos + 1 to group runs of messages
     * by sender.
     */
    public List<Object> tempList;
    /**
     * Message-id keyed map given by the caller. remove and removeIds delete from it together with
     * tempList, and its indexOf supplies the list position to drop.
     */
    private final ConcurrentLinkedHashMap concurrentLinkedHashMap;

    /**
     * The EtherMsgconfiq preferences. uid is the current user and is compared with each row's
     * sender to tell own rows from received ones. appId is sent as a header, font sets the text
     * size, and queueValue is read by the ack handler.
     */
    private final SharedPreferences preferences;

    /**
     * Shared DBHelper from getInstance. The network helpers and click handlers write acks, blocks
     * and group membership through it.
     */
    private final DBHelper mydb;
    /**
     * Corner radius and margin passed to RoundedCornersTransformation for address-map thumbnails.
     * Both are public static, so changing them affects every instance of this adapter.
     */
    public static int sCorner = 15;
    public static int sMargin = 2;

    // orange background used to highlight text
    BackgroundColorSpan highlightSpan = new BackgroundColorSpan(Color.parseColor("#ff7f00"));

    /**
     * User uid of the row being drawn, set by getItemViewType and again by getView before
     * dispatch. The older renderers compare it with the next row's uid to choose the bottom gap,
     * and with the previous row's uid to hide a repeated sender name. It is empty until the first
     * row is drawn.
     */
    private String lastChatUid = "";

    /**
     * Twelve-hour pattern for row times: a message at 14:05 shows as 02:05 followed by the
     * locale's PM marker. The annotation silences the lint warning about a pattern built without
     * an explicit Locale.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat formatter = new SimpleDateFormat("hh:mm a");
    /**
     * Epoch milliseconds of the row being drawn, copied from getGroupMsgDateTime in getView. The
     * older renderers read this field rather than the row, and leave the time text untouched when
     * it is 0.
     */
    private long integertime = 0;
    private SimpleDateFormat formatRec = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Id of the open chat, used in several roles. It is the group id in the admin check and in
     * member removal, the path fragment in loadImage, the target in the upload retries, and an
     * extra for the cart and event screens.
     */
    private final String chatId;
    /**
     * Uids of the chat's admins. clickOnName offers the remove entry only when the current user's
     * uid is in this set.
     */
    private Set<String> adminSet;
    /**
     * Colour applied with mode to the indeterminate drawables of progress bars when a retry
     * starts. The constructor sets it to opaque white.
     */
    private int color = 0;
    /**
     * Selected rows keyed by list position, not by message id. selectView stores only true and
     * deletes the key on false, and removeSelection replaces the whole array.
     */
    private SparseBooleanArray mSelectedItemsIds;


    /**
     * Text size from the font preference, 16 when unset. It goes to setTextSize, whose default
     * unit is sp, for message bodies, event titles and date headers.
     */
    private final int font;
    /**
     * The font plus 9, converted from sp to pixels with the display metrics. The default font of
     * 16 gives 25 sp, which is 50 px at a scaled density of 2.0.
     */
    private final float myTextSize;

    /**
     * Porter-Duff mode used with color when the retry handlers tint progress drawables.
     */
    private final PorterDuff.Mode mode;

    /**
     * Drawable ids resolved once in the constructor. They cover placeholders for missing images
     * and videos, the two ack thumbs, the four delivery ticks, document icons, the default contact
     * picture and the play icons for received and own audio.
     */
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
    /**
     * Bottom gaps in dp below a bubble. bottomOneValue is used when the next row has the same
     * sender or the row is last, and bottomSixValue when the sender changes. At density 2.0 these
     * become 2 px and 12 px.
     */
    private int bottomOneValue = 1;
    private int bottomSixValue = 6;
    private int bottomThreeValue = 3;
    private int bottomSevenValue = 7;

    /**
     * One dialog shared by RemoveMemberApi and BlockRequest. Each onPreExecute replaces it with a
     * new dialog, and each onPostExecute dismisses whichever dialog is stored at that moment.
     */
    private ProgressDialog progressDialog;

    /**
     * Bubble backgrounds. bubblemine1_1_1 is set on own address, link and order rows, and
     * bubble_someone1_6 on the received variants of those rows.
     */
    private int bubblemine1_1_1;
    private int bubblemine1_new;
    private int bubble_someone1_6;
    private int bubble_someone1_new;
    /**
     * Set by the constructor when ApplicationLoader.getScreenSize returns 3 or less.
     */
    private boolean smallDpi =false;
    /**
     * Keeps references to the caller's map and admin set, and takes a snapshot of the map's values
     * as tempList. It reads the preferences once and resolves the drawable ids once.
     */
    public AdapterChatScreen(Context context,
                             ConcurrentLinkedHashMap concurrentLinkedHashMap, String _id, Set<String> adminSet) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Copies the map's values, in the map's order, into a CopyOnWriteArrayList, so position i
        // here matches the map's indexOf for the same message, as remove expects. The list does
        // not follow later additions to the map; remove and removeIds change both sides together.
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

        font = preferences.getInt("font", 16);
        // Adds 9 to the stored font before the sp conversion, so the default font of 16 becomes 25
        // sp.
        float size = font + 9;
        myTextSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, size, context.getResources()
                        .getDisplayMetrics());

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
        // Requires the context to be an AppCompatActivity. The value returned here only decides
        // smallDpi.
        int dpi = ApplicationLoader.getScreenSize((AppCompatActivity) context);
        if (dpi<=3){
            smallDpi =true;
        }
    }

    /**
     * Removes one member (delUid) from group GID on the server, then mirrors the change locally.
     * The body carries empty add and invite lists, a one-item delete list and the group name, plus
     * the auto-join flag for handles. On HTTP 200 it returns the response body; any other status
     * or any exception leaves an empty result. RemoveMemberApi calls it from doInBackground, so it
     * blocks a background thread, not the UI.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String POST(String url, String grpName, boolean isHandle, String delUid, String GID, int autoJoin) {
        String result = "";
        boolean isAutoJoin=false;
        try {
            // The delete list holds exactly one uid: the member picked in the name menu.
            String[] listval =  { delUid };
            JSONArray delList = new JSONArray(Arrays.asList(listval));
            // Only 1 turns auto-join on. 0 or any other value gives false, which is sent for
            // handles and stored as 0 after a successful call.
            if (autoJoin==1){
                isAutoJoin = true;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("addList", new JSONArray());
            jsonObject.accumulate("delList", delList);

            JSONObject innerJson = new JSONObject();
            // The three invite lists go out empty, so this request withdraws no invitations.
            innerJson.put("uid",new JSONArray());
            innerJson.put("phone",new JSONArray());
            innerJson.put("email",new JSONArray());
            jsonObject.accumulate("delInvites", innerJson);
            // autoJoin is sent only when isHandle is true, while grpName is always sent.
            if (isHandle){
                jsonObject.accumulate("autoJoin", isAutoJoin);
            }
            jsonObject.accumulate("grpName", grpName);
            String json = jsonObject.toString();

            // make POST request to the given URL
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();

            final MediaType JSON = MediaType
                    .parse("application/json; charset=utf-8");

            RequestBody body = RequestBody.create(JSON, json);

            // Identifies the caller with the appId and uid preferences. A missing preference is
            // sent as an empty header value.
            Request request = new Request.Builder().url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid",
                            preferences.getString("uid", "")).post(body).build();
            Response response = null;
            // Synchronous call: it waits until the server answers or a timeout throws, and a throw
            // goes to the catch below.
            response = client.newCall(request).execute();
            if(response !=null) {
                // Only status 200 counts as success. Local tables change only inside this branch.
                if (response.code() == 200) {
                    result = response.body().string();
                    String[] del = {delUid};
                    // Local mirror of the removal. It drops the uid's row for this group, recounts
                    // members whose status is EtherGrpMember, and writes that count to both the
                    // group table and the handle table.
                    mydb.deleteGroupTableByGidUserUids(GID, del);
                    int countForGroup = mydb.getMembersCountByGIDandSTATUS(GID, "EtherGrpMember");
                    mydb.updateGroupMemberCount(GID, countForGroup);
                    mydb.updateHandleMemberCount(GID, countForGroup);
                    // Stores the auto-join setting on the handle row as 1 or 0, taken from the
                    // value that was sent.
                    if (isAutoJoin) {
                        mydb.updateHandleAutoJoin(GID, 1);
                    } else {
                        mydb.updateHandleAutoJoin(GID, 0);
                    }
                    // Updates the in-memory GroupInfo with the new count, when one is loaded for
                    // this group.
                    if (GroupMessageLoader.groupMsgMap.containsKey(GID)) {
                        GroupMessageLoader.groupMsgMap.get(GID).setMemberCount(countForGroup);
                    }

                }
            }
            // Runs after any request that completes, whatever its status. It is skipped only when
            // an exception is thrown first.
            EtherReceiveMsgServiceClass.refreshChatHeader(GID,isHandle);
            if(response != null){
                response.close();
            }
        } catch (Exception e) {
            // Network, JSON and database failures all end up here. They are reported, and the
            // empty result is returned.
            ApplicationLoader.trackException(e);
        }


        return result;
    }

    /**
     * The join/view button of a handle-link row opens MainScreenActivity with toOpen set to
     * chatAdapter and the handle name parsed from the link.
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
     * Ack tap on a received event. For a message not yet acknowledged and not sent by the current
     * user, it animates the thumb, queues a read receipt, sets ack 2 in memory and in the
     * database, and locks the icon. When the attachment panel is open, the tap only closes the
     * panel.
     */
    private void ackListener(final ImageView ackImage,final ChatDetails chatDetails){
        ackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {
                        // Ack values below 2 are still open; setAckImage shows 1 as a tappable
                        // thumb, and 2 means the ack is already given. The uid check, ignoring
                        // case, skips the current user's own messages.
                        if (chatDetails.getGroupMsgAck() < 2 && (chatDetails.getUserUid().compareToIgnoreCase(preferences.getString("uid", "")) != 0)) {
                            // Grows the thumb to 1.6 times its size over 200 ms. When that ends,
                            // the listener shrinks it back to normal over another 200 ms.
                            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
                                    ackImage,
                                    PropertyValuesHolder.ofFloat("scaleX", 1.6f),
                                    PropertyValuesHolder.ofFloat("scaleY", 1.6f));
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
                            // The toast and the animation come before the connection check below,
                            // so they appear whether or not the receipt is sent.
                            Toast.makeText(context, context.getString(R.string.ackGiven),
                                    Toast.LENGTH_SHORT).show();
                            // Read-receipt payload: type read, the server message id, the message
                            // time, and a forGroup flag taken from Constant.groupChatBoolean.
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
                                // Only when online does the receipt enter the outgoing queue and
                                // the ack state change. Offline, the user sees the no-internet
                                // popup and the message stays unacknowledged.
                                if (isInternetPresent) {
                                    long timeMillis = System
                                            .currentTimeMillis();
                                    // Queue row keyed by the server message id, with type read and
                                    // the JSON payload. The other columns are empty strings and
                                    // zeros, and the current time is the queue time.
                                    mydb.insertgroupmsgQueuetable_data(
                                            String.valueOf(chatDetails
                                                    .getGroupMsgResId()),
                                            0, jsonObject.toString(), "", "read",
                                            "", "", 0, 0,
                                            0, 0, "", "", "", "", "", "",
                                            timeMillis, "", "", "", "", "",0);
                                    // Starts the resend task when the queueValue preference is 1
                                    // or more. With 0 the row waits in the queue.
                                    int queueCount = preferences.getInt("queueValue",
                                            0);
                                    if (queueCount >= 1) {
                                        EtherReceiveMsgServiceClass
                                                .startAysncTaskResendMsg();
                                    }
                                    // Shows the given-ack thumb and disables further taps,
                                    // matching what setAckImage shows for ack 2.
                                    ackImage.setClickable(false);
                                    ackImage.setVisibility(View.VISIBLE);
                                    ackImage.setBackgroundResource(thumbOn);

                                    // Sets ack 2 on the cached ChatDetails in Constant.mapChat,
                                    // when present, so a later redraw keeps the given state.
                                    if (Constant.mapChat.containsKey(chatDetails
                                            .getId())) {
                                        Constant.mapChat.get(chatDetails.getId())
                                                .setGroupMsgAck(2);
                                    }
                                    // Writes ack 2 by server message id to the group table or the
                                    // private table, chosen by Constant.groupChatBoolean.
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
     * Download of a received audio file. The listener goes on upload, which showAudio fills with
     * its download button. Taps are ignored while chatInstance is null and close the attachment
     * panel when it is open. Otherwise the download starts only while the file's expiry is still
     * in the future.
     */
    private void audioDownloadListener(final ImageView download,
                                       final ImageView upload,
                                       final ProgressBar progressBarSend,
                                       final ProgressBar progressBarUpload,
                                       final ChatDetails chatDetails) {
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else if (null != chatDetails.getExpiresIn() && !chatDetails.getExpiresIn().isEmpty()
                            && (Long.parseLong(chatDetails.getExpiresIn()) > System.currentTimeMillis())) {
                        // The download is recorded against the EtherPrivate table, or EtherGrp in
                        // a group chat.
                        String tbl_name = "EtherPrivate";
                        if (Constant.groupChatBoolean) {
                            tbl_name = "EtherGrp";
                        }
                        // Resets both bars before the transfer. The first gets an empty primary
                        // and a full secondary track; the second starts at zero on both.
                        progressBarSend.setProgress(0);
                        progressBarSend.setSecondaryProgress(100);

                        progressBarUpload.setProgress(0);
                        progressBarUpload.setSecondaryProgress(0);

                        // Passes the views, the row, the table name and the value of
                        // Constant.getTempId() to ChatScreenActivity.downloadRecieved.
                        ChatScreenActivity.downloadRecieved(download, upload, progressBarSend,
                                progressBarUpload, chatDetails, mydb, tbl_name,
                                Constant.getTempId(), chatDetails.getId(), ApplicationLoader.getContext());
                    } else {
                        // Reached when expiresIn is null, empty, or not later than now in epoch
                        // milliseconds. For example, an expiry of 1000 with the clock at 2000
                        // shows fileNolonger.
                        Toast.makeText(context, context.getString(R.string.fileNolonger), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Play button of an audio row. Tapping the row whose id equals Constant.playingUuid pauses or
     * resumes it. Tapping another row releases the current player, marks this uid as playing and
     * plays its local file. Every handled tap ends in notifyDataSetChanged, so all audio rows
     * re-bind their play state.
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
                        if (Constant.playingUuid.equals(uid)) {
                            ChatScreenActivity.chatInstance.doPauseResume();
                        } else {
                            // Releases the current player before playingUuid changes to the new
                            // row.
                            ChatScreenActivity.chatInstance.releasePlayer();
                            Constant.playingUuid = uid;

                            if (Constant.mapChat.containsKey(uid)) {
                                ChatDetails cdetail = Constant.mapChat.get(uid);

                                // Plays only a non-empty path to an existing file. A missing file
                                // clears playingUuid again, so no row is marked as playing.
                                if (cdetail.getFilePath() != null) {
                                    if (!cdetail.getFilePath().isEmpty()) {
                                        File file = new File(cdetail.getFilePath());
                                        if (file.exists()) {
                                            // Clears the shared static seek bar before this row's
                                            // bar is handed to playAudioFile.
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
                        // Redraws the list. showAudio then gives ChatScreenActivity the seek bar
                        // of the row matching playingUuid and resets the bars of the other rows.
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Cancel button of an audio row. For an own message still going out, it removes the row from
     * the adapter and calls cancelListner. For a received file, or an own file stored under
     * Received, it stops the download task and restores the download state.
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
                        // Own-upload test: the message type is not receivedMsg, and the path is
                        // not a non-empty path containing Received. A type other than receivedMsg
                        // with an empty path cancels an upload. Type receivedMsg, or any path
                        // under a Received folder, cancels a download.
                        if (chatDetails.getMsgType().compareTo("receivedMsg")
                                != 0 && !(!chatDetails.getFilePath().isEmpty() && chatDetails.getFilePath().contains("Received"))) {
                            // Takes type and id first, then removes the row from tempList and the
                            // map before cancelListner runs. notifyDataSetChanged then redraws the
                            // list without it.
                            String msgType = chatDetails.getMsgType();
                            String msgId = chatDetails.getId();
                            remove(chatDetails.getId());
                            ChatScreenActivity.chatInstance.cancelListner(mydb, msgType, msgId);
                            notifyDataSetChanged();

                        } else {
                            // A running download task is cancelled with interruption and its
                            // fileMap entry removed. An entry without a task stays in the map.
                            if (Constant.fileMap.containsKey(chatDetails.getId())) {
                                FileUpload fu = Constant.fileMap.get(chatDetails
                                        .getId());
                                if (fu.getDownloadTask() != null) {
                                    fu.getDownloadTask().cancel(true);
                                    Constant.fileMap.remove(chatDetails.getId());
                                }
                            }
                            // Restores the idle look: download button shown, cancel button and
                            // both bars hidden. Each view is checked for null first.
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

    /**
     * Same cancel logic as the audio version, attached to the cancel button of a file row.
     */
    private void cancelFileDownLoadCase(final ChatDetails chatDetails, final ImageView uploadView, final ProgressBar sendProgress,
                                        final ProgressBar receiveProgress, final ImageView downloadView) {
        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {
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

    /**
     * Same cancel logic for a video row. In the download branch it also shows imageViewNotLayout
     * when that is not null; showVideo passes null.
     */
    private void cancelVideoDownLoadCase(final ChatDetails chatDetails, final ImageView uploadView, final ProgressBar sendProgress,
                                         final ProgressBar receiveProgress, final ImageView downloadView, final LinearLayout imageViewNotLayout) {
        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {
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

    /**
     * Same cancel logic for an image row, with the same optional imageViewNotLayout; showImage
     * passes null.
     */
    private void cancelImageDownLoadCase(final ChatDetails chatDetails, final ImageView uploadView, final ProgressBar sendProgress,
                                         final ProgressBar receiveProgress, final ImageView downloadView, final LinearLayout imageViewNotLayout) {
        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {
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

    /**
     * Tap on a sender name in a group opens a menu. It can message the user privately, block or
     * unblock them, and, for an admin tapping a group member, remove them. An empty uid or name,
     * or the name Unknown user, gets no menu.
     */
    private void clickOnName(final TextView nameTv, final String uid, final Context context, final String userName) {
        nameTv.setOnClickListener(v -> {
            if (uid != null && !uid.isEmpty()) {
                if (userName != null && !userName.isEmpty() && userName.compareTo("Unknown user") != 0) {
                    final SharedPreferences shared = ApplicationLoader.applicationContext.getSharedPreferences(
                            "EtherMsgconfiq", Context.MODE_PRIVATE);
                    boolean isAdmin = false;

                    // The remove entry needs two things: the tapped uid has a member row for this
                    // chat id, and the current user's uid is in adminSet.
                    if (mydb.checkGroupMemberGidByUidAndGid(chatId, uid)) {
                        if (adminSet.contains(shared.getString("uid", ""))) {
                            isAdmin = true;
                        }
                    }

                    // Puts the tapped user's name into the #name# placeholder of the messageTo
                    // string.
                    String msgTo = context.getString(R.string.messageTo);
                    msgTo = msgTo.replace("#name#", userName);

                    String Block;

                    // A takeIsBlockUser result of 0 means not blocked, so the block text is
                    // offered; any other value offers the unblock text. Either text then has its
                    // #userName# placeholder filled.
                    if (mydb.takeIsBlockUser(uid) == 0) {
                        Block = context.getString(R.string.blockMsgSend);
                    } else {
                        Block = context.getString(R.string.unblockStatememt);
                    }
                    Block = Block.replace("#userName#", userName);

                    boolean finalIsAdmin = (isAdmin);
                    CharSequence[] items;

                    // Admins get a third entry, remove followed by the name. The handler below
                    // maps item indexes 0, 1 and 2 to these entries in order.
                    if (finalIsAdmin) {
                        items = new CharSequence[]{msgTo, Block,
                                context.getString(R.string.remove) + " " + userName};
                    } else {
                        items = new CharSequence[]{msgTo, Block};
                    }

                    AlertDialog.Builder builder;
                    // API 19 and below use the default dialog theme; newer systems use the
                    // MyAppDialog style.
                    if (Build.VERSION.SDK_INT <= 19) {
                        builder = new AlertDialog.Builder(context);
                    } else {
                        builder = new AlertDialog.Builder(context,
                                R.style.MyAppDialog);
                    }

                    // A second reference to the same builder, used inside the item handler.
                    AlertDialog.Builder alertDialog = builder;

                    builder.setItems(items, (dialog, item) -> {

                        // Item 0 opens the private chat when a workspace row exists for the uid,
                        // and the contact's profile screen otherwise.
                        if (item == 0) {
                            Cursor workspaceCursor = mydb.getWorkspaceAsUid(uid);
                            String typeid;
                            String chatModeId;
                            String chatModeType;
                            int isActive;
                            int isDecline;
                            Intent intentProfile;

                            // A workspace row means a private chat already exists. Its first row
                            // supplies the chat id, chat mode, mode type and the active and
                            // decline flags for ChatScreenActivity.
                            if (workspaceCursor.getCount() > 0) {
                                workspaceCursor.moveToFirst();

                                // Resets the shared chat state to a private chat before launching:
                                // group flag off, change flag on, timeStamp back to 1,
                                // Constant.mapChat emptied and the isGroup preference false.
                                Constant.groupChatBoolean = false;
                                typeid = workspaceCursor.getString(workspaceCursor.getColumnIndex("typeid"));
                                Constant.setFlagChangeChat(true);

                                Constant.timeStamp = 1L;

                                chatModeId = workspaceCursor.getString(workspaceCursor.getColumnIndex("chatmode"));
                                chatModeType = workspaceCursor.getString(workspaceCursor.getColumnIndex("chatmodetype"));
                                isActive = workspaceCursor.getInt(workspaceCursor.getColumnIndex("is_active"));
                                isDecline = workspaceCursor.getInt(workspaceCursor.getColumnIndex("is_decline"));
                                workspaceCursor.close();


                                Constant.mapChat.clear();

                                ApplicationLoader.editSharedBoolen("isGroup", false);
                                intentProfile = new Intent(context, ChatScreenActivity.class);
                                // CLEAR_TOP removes any activities above an existing
                                // ChatScreenActivity in its task; NEW_TASK allows the start from
                                // this context.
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
                                // No private chat exists yet, so the cursor is closed and the
                                // profile is found through the contact maps.
                                workspaceCursor.close();

                                // Each missing link (the uid record, the phone entry or the email
                                // entry) returns from the handler silently, so the tap does
                                // nothing.
                                if (!ContactsLoaderDB.uidMap.containsKey(uid)) {
                                    return;
                                }

                                UidDataClass uidData = ContactsLoaderDB.uidMap.get(uid);
                                // A non-zero phone id wins; otherwise a non-zero email id is
                                // required. The commId extra carries that id, and chatModeType
                                // names the table it belongs to.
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
                                    intentProfile = new Intent(context, UserDetailActivity.class);
                                    intentProfile.putExtra("commId", String.valueOf(uidData.getEmailId()));
                                    intentProfile.putExtra("chatModeType", "emailTable");
                                }
                                // The profile opens in private mode for the uid, with the active
                                // and decline flags both 0.
                                intentProfile.putExtra("classMode", "private");
                                intentProfile.putExtra("chatId", uid);
                                intentProfile.putExtra("isActive", 0);
                                intentProfile.putExtra("isDecline", 0);
                            }
                            context.startActivity(intentProfile);
                        } else if (item == 1) {
                            // Item 1 reads the block state again and posts to user/block or
                            // user/unblock with the uid as the query value. BlockRequest passes 1
                            // or 0 on to postBlockRequest.
                            if (mydb.takeIsBlockUser(uid) == 0) {
                                alertDialog.setCancelable(true);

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
                            // Item 2 is offered only to admins. It needs a connection and a loaded
                            // GroupInfo for this chat, whose name, handle flag and auto-join value
                            // are sent with the removal.
                            alertDialog.setCancelable(true);
                            if (ConnectionDetector.isOnline(context)) {
                                if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                                    GroupInfo groupInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                                    String grpName = groupInfo.getGrpName();
                                    boolean isHandle = groupInfo.isHandle();
                                    int isAutoJoin = groupInfo.getAutoJoin();
                                    // The endpoint is the service link plus group/ plus the value
                                    // of Constant.getTempId().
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
     * A tap on the quoted part of a reply asks chatInstance to scroll to the original message by
     * its id and sender uid. When the attachment panel is open, it closes the panel instead.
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
     * Multiplies by the display density and truncates. 257 dp at density 1.5 is 385.5, giving 385
     * px; 1 dp at density 1.5 gives 1 px.
     */
    private int convertDpToPx(int dp) {
        return (int) (dp * ApplicationLoader.getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Download of a received file. showFile passes its download button as attachIcon, which
     * receives the listener. Expiry rule and table choice are the same as for audio.
     */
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
                        // The file must still be available: expiresIn must parse to epoch
                        // milliseconds later than now.
                        if (chatDetails.getExpiresIn() != null && !chatDetails.getExpiresIn().isEmpty() && Long.parseLong(chatDetails
                                .getExpiresIn()) > System.currentTimeMillis()) {
                            String type = Constant.groupChatBoolean ? "EtherGrp" : "EtherPrivate";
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

    /**
     * Download of a received image. showImage passes its download button as attachLayout, which
     * receives the listener.
     */
    private void imgDownloadListener(final ImageView downloadIcon, final ImageView attachLayout,
                                     final ProgressBar progressBar, final ProgressBar progressBar1,
                                     final LinearLayout downloadLayout, final ChatDetails chatDetails) {

        attachLayout.setOnClickListener(v -> {
            if (ChatScreenActivity.chatInstance != null) {
                if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                    ChatScreenActivity.chatInstance.hideAttactment();
                } else {
                    if (chatDetails.getExpiresIn() != null && !chatDetails.getExpiresIn().isEmpty() && Long.parseLong(chatDetails.getExpiresIn()) > System.currentTimeMillis()) {
                        String type = Constant.groupChatBoolean ? "EtherGrp" : "EtherPrivate";

                        // Unlike the file and video downloads, both bars get a full secondary
                        // track here and are made visible before the transfer starts.
                        progressBar.setProgress(0);
                        progressBar.setSecondaryProgress(100);
                        progressBar1.setProgress(0);
                        progressBar1.setSecondaryProgress(100);


                        progressBar.setVisibility(View.VISIBLE);
                        progressBar1.setVisibility(View.VISIBLE);

                        // Passes the copy cached in Constant.mapChat under this id, not the bound
                        // row, to downloadRecieved.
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
     * Loads a low-resolution product image from the avatar host at base + fragment + / + number +
     * /low/ + url. For chat g1, product p9 and cover a.jpg, the path ends in g1/p9/low/a.jpg. Disk
     * caching is off.
     */
    private void loadImage(Context context, String number, String url, String fragment, ImageView view) {
        Glide.with(context)
                .load(ApplicationLoader.getLowAvatr() + fragment + "/" + number + "/low/" + url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(view);
    }

    /**
     * A tap on a location image opens the system viewer with a maps query for the row's latitude
     * and longitude, labelled with the message text in parentheses. Constant.goOutside is set just
     * before the activity starts.
     */
    private void locationListener(final ImageView mapimage, final ChatDetails chatDetails) {
        mapimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {
                        Constant.goOutside = true;
                        String msg = chatDetails.getGroupMsgText();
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
     * Blocks (block 1) or unblocks (block 0) chatId on the server with an empty POST, then mirrors
     * a 200 response locally. It returns an empty string in every case, so BlockRequest only uses
     * the call to close its dialog.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postBlockRequest(String url, String chatId, SharedPreferences shared, int block) {

        Request request;
        OkHttpClient client;

        try {
            client = new OkHttpClient.Builder()
                    .connectTimeout(2 * 60, TimeUnit.SECONDS)
                    .writeTimeout(2 * 60, TimeUnit.SECONDS)
                    .readTimeout(2 * 60, TimeUnit.SECONDS)
                    .build();

            // The user goes in the query string, so the body is zero bytes with no media type.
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
                    // An unblock clears the block on the user row, on the cached UidDataClass, on
                    // both workspace rows (EtherPrivate and chatInvite) and on the cached
                    // workspace message.
                    if (block == 0) {
                        mydb.updateUserServerBlock(chatId, 0);
                        if (ContactsLoaderDB.uidMap.containsKey(chatId)) {
                            UidDataClass userCred = ContactsLoaderDB.uidMap.get(chatId);
                            userCred.setBlock(0);
                        }

                        mydb.updateWorkspaceBlock(chatId, "EtherPrivate", 0);
                        mydb.updateWorkspaceBlock(chatId, "chatInvite", 0);

                        // Workspace messages are found in msgKeyMap under the table name plus the
                        // trimmed uid: EtherPrivate with u42 gives EtherPrivateu42. The private
                        // key is tried first, and the invite key only when it is absent.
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

                        // A block touches only the user row and the cached UidDataClass; the
                        // workspace rows are left as they are.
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
            // Any failure is reported, and the method still returns an empty string.
            ApplicationLoader.trackException(e);
        }
        return "";
    }

    /**
     * Retry of an own audio upload. showAudio passes its download button as resendBtn, its cancel
     * button as audioIcon, an empty caption, chatId as msgXmppid and the message id as msgUuid.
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
                        // Offline taps show the mediaMsg popup and leave the retry button in
                        // place.
                        if (ConnectionDetector.isOnline(context)) {

                            // Swaps the retry button for the progress bar and the cancel icon
                            // before the upload begins.
                            progress.setVisibility(View.VISIBLE);
                            progress.setProgress(0);
                            progress.getIndeterminateDrawable().setColorFilter(color, mode);
                            audioIcon.setVisibility(View.VISIBLE);
                            resendBtn.setVisibility(View.GONE);
                            // Sends an empty group-id list together with the current group flag,
                            // with chatId as the target.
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

    /**
     * Retry of an own file upload. It is wired like the audio retry but goes through
     * startUploadAttach, with the forward flag false.
     */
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

    /**
     * Retry of an own image upload. The imageCaption argument is the message id (see showImage)
     * and is the key into Constant.fileMap, where bindTransfer looks up the same entry.
     */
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
                            // Reuses the FileUpload registered under the id, or creates and
                            // registers a new one. Either way the entry is pointed at this row's
                            // two bars.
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

                            // Two clients, each with 120-second timeouts and a pool that keeps at
                            // most one idle connection alive for 120 seconds.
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

                            boolean isForward = false;


                            // Not a forward. The reply target and quoted-message fields come from
                            // the row, so the re-sent image keeps its reply context.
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

    /*Holds the views of an own address message row*/
    class ChatAddressOwn {
        TextView eventTitle, eventTime;
        RelativeLayout eventLayout;
        ImageView eventSendIcon;
        ImageView eventLocationImage;
        FrameLayout eventImageFrame;
        TextView replyName;
        LinearLayout layoutAddress;
        TextView replyMsgNameText;
        EmojiconTextView replyMsgText;
        RelativeLayout layoutFooter, layoutRoot;
    }

    /**
     * When the retry button of a video message is clicked it will start uploading the video again
     */
    private void resendButtonForVideo(final ImageView ivSendIcon, final ProgressBar progressbarAbsolute, final ProgressBar progressbar, final ImageView downloadIcon, final String uid) {

        // The row is looked up by uid in Constant.mapChat. Without a downloadUrl the retry stops
        // with the fileNotExist popup.
        ivSendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        // ************ if attachment opened it must be closed
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {

                        boolean isNetworkConnected = ConnectionDetector.isOnline(context);
                        Boolean isInternetPresent = isNetworkConnected;
                        if (isInternetPresent) {

                            ChatDetails cd = Constant.mapChat.get(uid);
                            if (cd.getDownloadUrl() == null || cd.getDownloadUrl().isEmpty()) {
                                CompressedCode.popup(context, context.getString(R.string.fileNotExist));
                            } else {

                                // Shows both bars from zero, tinted, and swaps the retry button
                                // for the cancel icon before any other work.
                                progressbarAbsolute.setVisibility(View.VISIBLE);
                                progressbarAbsolute.setProgress(0);
                                progressbarAbsolute.setSecondaryProgress(0);
                                progressbar.setProgress(0);
                                progressbar.setSecondaryProgress(0);
                                progressbar.setVisibility(View.VISIBLE);
                                progressbarAbsolute.getIndeterminateDrawable().setColorFilter(color, mode);
                                progressbar.getIndeterminateDrawable().setColorFilter(color, mode);
                                downloadIcon.setVisibility(View.VISIBLE);
                                ivSendIcon.setVisibility(View.GONE);
                                Cursor cursor;
                                // Collects the pending rows that share this video: by fileMD when
                                // it is set, otherwise by tempMd, first in group messages and then
                                // in private messages.
                                if (cd.getFileMD() != null && !cd.getFileMD().isEmpty()) {
                                    cursor = mydb.getRetryGroup(cd.getFileMD());
                                    if (cursor.getCount() > 0) {

                                        while (cursor.moveToNext()) {
                                            String uuidlocal = cursor.getString(
                                                    cursor.getColumnIndex("uuid_local"));
                                            cursor.getString(cursor.getColumnIndex("grpmsgGid"));
                                            // Existing fileMap entries are left as they are; only
                                            // missing uuid_local keys get a new FileUpload with
                                            // its uuid set.
                                            if (!Constant.fileMap.containsKey(uuidlocal)) {
                                                FileUpload so = new FileUpload();
                                                so.setUuid(uuidlocal);
                                                Constant.fileMap.put(uuidlocal, so);
                                            }
                                        }
                                    }
                                } else {
                                    cursor = mydb.getRetryGroupTempMd(cd.getTempMd());
                                    if (cursor.getCount() > 0) {
                                        while (cursor.moveToNext()) {
                                            String uuidlocal = cursor.getString(
                                                    cursor.getColumnIndex("uuid_local"));
                                            cursor.getString(cursor.getColumnIndex("grpmsgGid"));
                                            if (!Constant.fileMap.containsKey(uuidlocal)) {
                                                FileUpload so = new FileUpload();
                                                so.setUuid(uuidlocal);
                                                Constant.fileMap.put(uuidlocal, so);
                                            }
                                        }
                                    }
                                }
                                // Each cursor is closed before the variable is reused for the next
                                // query.
                                cursor.close();
                                if (cd.getFileMD() != null && !cd.getFileMD().isEmpty()) {
                                    cursor = mydb.getRetryPrivate(cd.getFileMD());
                                    if (cursor.getCount() > 0) {
                                        while (cursor.moveToNext()) {
                                            String uuidlocal = cursor.getString(
                                                    cursor.getColumnIndex("uuid_local"));
                                            cursor.getString(cursor.getColumnIndex("msguid"));
                                            if (!Constant.fileMap.containsKey(uuidlocal)) {
                                                FileUpload so = new FileUpload();
                                                so.setUuid(uuidlocal);
                                                Constant.fileMap.put(uuidlocal, so);
                                            }
                                        }
                                    }
                                } else {
                                    cursor = mydb.getRetryPrivateTempMd(cd.getTempMd());
                                    if (cursor.getCount() > 0) {
                                        while (cursor.moveToNext()) {
                                            String uuidlocal1 = cursor.getString(
                                                    cursor.getColumnIndex("uuid_local"));
                                            cursor.getString(cursor.getColumnIndex("msguid"));
                                            // Put FileUpload data to fileMap
                                            if (!Constant.fileMap.containsKey(uuidlocal1)) {
                                                FileUpload so1 = new FileUpload();
                                                so1.setUuid(uuidlocal1);
                                                Constant.fileMap.put(uuidlocal1, so1);
                                            }
                                        }
                                    }
                                }
                                cursor.close();

                                // Reads one frame of the video to learn the width and height sent
                                // with the upload. The retriever is released in finally, and a
                                // failure to release is reported.
                                MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                                int videoHeight;
                                int videoWidth;
                                try {
                                    metaRetriver.setDataSource(cd.getDownloadUrl());
                                    Bitmap frame = metaRetriver.getFrameAtTime();
                                    videoWidth = frame.getWidth();
                                    videoHeight = frame.getHeight();
                                } finally {
                                    try {
                                        metaRetriver.release();
                                    } catch (Exception e) {
                                        ApplicationLoader.trackException(e);
                                    }
                                }
                                // Starts the upload with a new temp id, the row's reply fields,
                                // its caption (fileText) and the measured frame size.
                                ChatScreenActivity.startUploadVideo(Constant.getTempId(), context, uid, "video", cd, cd.getRepliedTo(), Constant.groupChatBoolean, cd.getOrgMsg(), cd.getOrgMsgUuid(), cd.getOrgMsgRepplyToUid(), cd.getFileText(), videoWidth, videoHeight);


                            }
                        }
                        else {
                            CompressedCode.popup(context, context.getString(R.string.mediaMsg));
                        }
                    }
                }
            }
        });

    }

    /**
     * Marks or unmarks the item at the given position as selected
     */
    private void selectView(int position, boolean value) {
        // true is stored and false deletes the key, so a position is either present as true or
        // absent. Toggling position 3 twice adds it and then removes it.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

    }

    /**
     * Offers two canned replies to a product message. The chosen reply is sent quoting the product
     * with the interestInThisProduct text.
     */
    private void sendMsgForProduct(final Context context, final String orgMsgUuid, final String replyToUid) {
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.pleaseSendYourLocation));
        list.add(context.getString(R.string.yourOrderHasBeenConfirmed));
        MainPopupAdapter adp = new MainPopupAdapter(context, list);
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT <= 19)
            builder = new AlertDialog.Builder(context);
        else
            builder = new AlertDialog.Builder(context, R.style.MyAppDialog);

        builder.setAdapter(adp,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {

                        if (item == 0) {

                            if (ChatScreenActivity.chatInstance != null) {
                                // Sets the static reply fields before sendMsgUIPart and clears
                                // them right after with clearReplyVariable.
                                ChatScreenActivity.orgMsgReplyToUidTemp = replyToUid;
                                ChatScreenActivity.orgMsgTemp = context.getString(R.string.interestInThisProduct);
                                ChatScreenActivity.orgMsgUUidTemp = orgMsgUuid;
                                ChatScreenActivity.chatInstance.sendMsgUIPart(context.getString(R.string.pleaseSendYourLocation), true);
                                ChatScreenActivity.chatInstance.clearReplyVariable();
                                // The dialog closes only when chatInstance exists; otherwise the
                                // tap leaves it open.
                                dialog.dismiss();
                            }
                        } else if (item == 1) {
                            if (ChatScreenActivity.chatInstance != null) {
                                ChatScreenActivity.orgMsgReplyToUidTemp = replyToUid;
                                ChatScreenActivity.orgMsgTemp = context.getString(R.string.interestInThisProduct);
                                ChatScreenActivity.orgMsgUUidTemp = orgMsgUuid;
                                ChatScreenActivity.chatInstance.sendMsgUIPart(context.getString(R.string.yourOrderHasBeenConfirmed), true);
                                ChatScreenActivity.chatInstance.clearReplyVariable();
                                dialog.dismiss();
                            }
                        }
                    }

                }).show();
    }


    private void setAckImage(ChatDetails cdAck, ImageView iv) {
        int has_ack;
        has_ack = cdAck.getGroupMsgAck();

        // Maps the ack state to the icon. 1 shows the open thumb and allows taps, 2 shows the
        // given thumb without taps, and any other value, 0 included, hides the icon.
        switch (has_ack) {
            case 1:
                iv.setBackgroundResource(thumboff);
                iv.setClickable(true);
                iv.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv.setClickable(false);
                iv.setVisibility(View.VISIBLE);
                iv.setBackgroundResource(thumbOn);
                break;
            default:
                iv.setClickable(false);
                iv.setVisibility(View.GONE);
                break;

        }

    }

    /**
     * Own address message: a bubble with the address text, time, delivery tick, quoted message,
     * private-reply name and, when a file path is set, a map thumbnail. isSamePerson picks the
     * smaller layout only when a new view is inflated; a recycled view keeps the layout it had.
     */
    private View showAddressOwn(View convertView, ViewGroup parent, boolean isSamePerson, ChatDetails cd, int pos) {

        ChatAddressOwn holder;
        View v = convertView;
        ChatDetails ad = null;
        RelativeLayout.LayoutParams buttonLayoutParams;
        if (v == null) {
            if (isSamePerson) {
                v = inflater.inflate(R.layout.chat_address_own_small, parent, false);
            } else {
                v = inflater.inflate(R.layout.chat_address_own, parent, false);
            }
            holder = new ChatAddressOwn();
            holder.layoutRoot = (RelativeLayout) v.findViewById(R.id.main);
            holder.eventLayout = (RelativeLayout) (v.findViewById(R.id.rl_event));
            holder.eventTitle = (TextView) (v.findViewById(R.id.event_title));
            holder.eventImageFrame=(FrameLayout) v.findViewById(R.id.fl_event_image);
            holder.eventLocationImage = (ImageView) (v.findViewById(R.id.iv_event_location_image));
            holder.eventTime = (TextView)
                    (v.findViewById(R.id.eventtime));
            holder.eventSendIcon = (ImageView) (v.findViewById(R.id.eventsend));
            holder.layoutAddress = (LinearLayout) v.findViewById(R.id.ll_replyName);
            holder.replyName = (TextView) v.findViewById(R.id.replyName);
            holder.layoutFooter = (RelativeLayout) v.findViewById(R.id.relpy_msg_layout);
            holder.replyMsgNameText = (TextView) v.findViewById(R.id.reply_msg_Text_name);
            holder.replyMsgText = (EmojiconTextView) v.findViewById(R.id.reply_msg_Text);
            // The holder is stored in the tag, so recycled views skip the findViewById calls.
            v.setTag(holder);
        } else {
            holder = (ChatAddressOwn) v.getTag();

        }
        holder.eventLayout.setVisibility(View.VISIBLE);
        holder.eventTitle.setVisibility(View.VISIBLE);
        holder.eventTitle.setTextSize(font);
        holder.eventTitle.setText(cd.getEventAddress());

        holder.eventTime.setVisibility(View.VISIBLE);
        // The time comes from integertime, which getView set for this row. A value of 0 leaves the
        // text as it was.
        if (integertime != 0) {
            holder.eventTime.setText(formatter.format(new Date(integertime)));
        }

        // The bubble is 257 dp wide, 60 dp from the left and 10 dp from the right, and aligned to
        // the right edge. Only the bottom gap depends on the next row.
        buttonLayoutParams = new RelativeLayout.LayoutParams(convertDpToPx(257), RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The bottom gap is 1 dp when this is the last row or the next row has the same sender as
        // this one (lastChatUid), and 6 dp when the next sender differs. For rows from A, A, B,
        // the first A gets 1 dp and the second A gets 6 dp.
        if (pos != tempList.size() - 1) {
            ad = (ChatDetails) tempList.get(pos + 1);
            if (lastChatUid.compareTo(ad.getUserUid()) == 0) {
                buttonLayoutParams.setMargins(convertDpToPx(60), 0, convertDpToPx(10), convertDpToPx(bottomOneValue));
                holder.eventLayout.setBackgroundResource(bubblemine1_1_1);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            } else {
                buttonLayoutParams.setMargins(convertDpToPx(60), 0, convertDpToPx(10), convertDpToPx(bottomSixValue));
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                holder.eventLayout.setBackgroundResource(bubblemine1_1_1);

            }
        } else {
            buttonLayoutParams.setMargins(convertDpToPx(60), 0, convertDpToPx(10), convertDpToPx(bottomOneValue));
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            holder.eventLayout.setBackgroundResource(bubblemine1_1_1);

        }
        holder.eventLayout.setLayoutParams(buttonLayoutParams);

        // One-time highlight for the message scrolled to. The id is cleared first, so the 1-second
        // fade from the tint to transparent runs once and not on every redraw.
        if (Constant.highLightUUid.compareTo(cd.getId()) == 0) {
            Constant.highLightUUid = "";
            ObjectAnimator colorAnim = ObjectAnimator.ofObject(holder.layoutRoot, "backgroundColor", new ArgbEvaluator(), Color.parseColor("#b0deef"), 0x00000000);
            colorAnim.setDuration(1000);
            colorAnim.start();
        }


        // Quoted message: labelled you when the quoted uid is the current user, labelled with a
        // contact name when the uid is in ContactsLoaderDB.uidMap, and hidden when the uid is
        // unknown.
        if (cd.getOrgMsg() != null && !cd.getOrgMsg().isEmpty()) {
            holder.layoutFooter.setVisibility(View.VISIBLE);
            String replyToUid = cd.getOrgMsgRepplyToUid();
            if (replyToUid.compareToIgnoreCase(preferences.getString("uid", "")) == 0) {
                holder.layoutFooter.setVisibility(View.VISIBLE);
                holder.replyMsgNameText.setText(context.getString(R.string.you));
                holder.replyMsgText.setText(cd.getOrgMsg());
            } else {
                if (!ContactsLoaderDB.uidMap.containsKey(replyToUid.trim())) {
                    holder.layoutFooter.setVisibility(View.GONE);
                } else {
                    holder.layoutFooter.setVisibility(View.VISIBLE);
                    String displayName = "";
                    String firstName = "";
                    String lastName = "";
                    UidDataClass udc = ContactsLoaderDB.uidMap.get(replyToUid.trim());
                    // Name lookup order: a phone contact through phoneMap and userDetailsMap,
                    // falling back to the phone entry's first and last name. With neither a phone
                    // nor an email id, the uid record's own names are used. Otherwise the email
                    // contact is used, with the same fallback.
                    if (udc.getPhoneId() != 0) {

                        Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(udc.getPhoneId()));
                        int userId = phone.getUserId();

                        UserDetails ud = ContactsLoaderDB.userDetailsMap.get(userId);
                        displayName = ud.getDisplayName();

                        if (displayName == null || displayName.isEmpty()) {
                            displayName = phone.getFirstName() + " " + phone.getLastName();
                        }
                        ud.getColorCode();
                    } else if (udc.getEmailId() == 0) {
                        ContactColor.values()[4].toString();
                        firstName = udc.getFirstName();
                        lastName = udc.getLastName();
                        displayName = firstName + " " + lastName;
                    } else {
                        int emailId = udc.getEmailId();
                        Email email = ContactsLoaderDB.emailMap.get(String.valueOf(emailId));
                        int userId = email.getUserId();
                        UserDetails ud = ContactsLoaderDB.userDetailsMap.get(userId);
                        displayName = ud.getDisplayName();
                        if (displayName == null || displayName.isEmpty()) {
                            displayName = email.getFirstName() + " " + email.getLastName();
                        }
                        ud.getColorCode();

                    }
                    holder.replyMsgNameText.setText(displayName);
                    holder.replyMsgText.setText(cd.getOrgMsg());
                }
            }
        } else {
            holder.layoutFooter.setVisibility(View.GONE);
        }
        clickOnRelpyMsglayout(holder.layoutFooter, cd.getOrgMsgUuid(), cd.getOrgMsgRepplyToUid());
        // repliedTo names the member a group message was sent to privately. It is shown in
        // layoutAddress when the uid is known and hidden otherwise.
        if (cd.getRepliedTo() != null && !cd.getRepliedTo().isEmpty()) {
            String replyToUid = cd.getRepliedTo();
            if (!ContactsLoaderDB.uidMap.containsKey(replyToUid.trim())) {
                holder.layoutAddress.setVisibility(View.GONE);
            } else {
                holder.layoutAddress.setVisibility(View.VISIBLE);
                String displayName = "";
                String firstName = "";
                String lastName = "";
                UidDataClass udc = ContactsLoaderDB.uidMap.get(replyToUid.trim());
                if (udc.getPhoneId() != 0) {

                    Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(udc.getPhoneId()));
                    int userId = phone.getUserId();

                    UserDetails ud = ContactsLoaderDB.userDetailsMap.get(userId);
                    displayName = ud.getDisplayName();
                    if (displayName == null || displayName.isEmpty()) {
                        displayName = phone.getFirstName() + " " + phone.getLastName();
                    }
                    ud.getColorCode();
                } else if (udc.getEmailId() == 0) {
                    ContactColor.values()[4].toString();
                    firstName = udc.getFirstName();
                    lastName = udc.getLastName();
                    displayName = firstName + " " + lastName;
                } else {
                    int emailId = udc.getEmailId();
                    Email email = ContactsLoaderDB.emailMap.get(String.valueOf(emailId));
                    int userId = email.getUserId();
                    UserDetails ud = ContactsLoaderDB.userDetailsMap.get(userId);
                    displayName = ud.getDisplayName();
                    if (displayName == null || displayName.isEmpty()) {
                        displayName = email.getFirstName() + " " + email.getLastName();
                    }
                    ud.getColorCode();

                }
                holder.replyName.setText(displayName);
            }
        } else {
            holder.layoutAddress.setVisibility(View.GONE);
        }

        // Delivery tick on the current user's rows: 3 viewed, 2 and 1 the two send icons, 0 the
        // clock. Any other value leaves the icon as it was.
        if (cd.getUserUid().compareToIgnoreCase(preferences.getString("uid", "")) == 0) {
            holder.eventSendIcon.setVisibility(View.VISIBLE);
            if (cd.getDeli() == 3)
                holder.eventSendIcon.setBackgroundResource(viewed);
            else if (cd.getDeli() == 2)
                holder.eventSendIcon.setBackgroundResource(msg_send_on);
            else if (cd.getDeli() == 1)
                holder.eventSendIcon.setBackgroundResource(msg_send);
            else if (cd.getDeli() == 0) {
                holder.eventSendIcon.setBackgroundResource(clock_send);
            }
        }

        // With a file path set, the map frame is shown. The local image is loaded when it exists;
        // otherwise the fixed fallback drawable string is loaded into the same view.
        if (cd.getFilePath() != null && !cd.getFilePath().isEmpty()) {
            holder.eventImageFrame.setVisibility(View.VISIBLE);
            holder.eventLocationImage.setVisibility(View.VISIBLE);
            try {
                File file = new File(cd.getFilePath());
                if (file.exists()) {
                    // Centre-crops, rounds the corners with sCorner and sMargin, skips the disk
                    // cache and turns off the fade.
                    Glide.with(context).load("file://" + cd.getFilePath()).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on to the target's onLoadFailed, which
                            // loads the fallback.
                            Log.d("EventOwn Exception", e.getMessage());

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    }).bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, sCorner, sMargin)).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(new GlideDrawableImageViewTarget(holder.eventLocationImage) {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // Fallback after a failed load: the fixed drawable string, with the
                            // same crop and rounding.
                            Glide.with(context).load("drawable://2131232401").bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, sCorner, sMargin)).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(new GlideDrawableImageViewTarget(holder.eventLocationImage) {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                    super.onResourceReady(resource, animation);
                                }
                            });
                        }

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                        }
                    });
                } else {
                    Glide.with(context).load("drawable://2131232401").bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, sCorner, sMargin)).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(new GlideDrawableImageViewTarget(holder.eventLocationImage) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                        }
                    });
                }
            } catch (Exception e) {
                // Errors while starting the loads are reported, and the frame stays visible.
                ApplicationLoader.trackException(e);
            }

        } else {
            holder.eventImageFrame.setVisibility(View.GONE);
            holder.eventLocationImage.setVisibility(View.GONE);
        }

        return v;


    }

	/**
	 * View holder for showAddressRec. layoutAddress here is the quoted-message layout, not a
	 * private-reply name row.
	 */
	class ChatAddressRec {
		RelativeLayout layoutRoot;
		RelativeLayout eventLayout;
		TextView eventTitle;
		TextView eventTime;
		ImageView eventSend;
		ImageView eventLocationImage;
		FrameLayout eventImageLayout;
		RelativeLayout layoutAddress;
		TextView replyMsgNameText;
		EmojiconTextView replyMsgText;
		TextView nameText;
	}
	/**
	 * View holder for showAutoReplyRec. layoutFooter is the rl_vi area whose tap opens the store
	 * profile.
	 */
	class ChatAutoReplyRec {
		RelativeLayout layoutRoot;
		RelativeLayout eventLayout;
		TextView eventTitle;
		TextView eventTime;
		ImageView eventSend;
		RelativeLayout layoutReply;
		TextView replyMsgNameText;
		EmojiconTextView replyMsgText;
		TextView nameText;
		RelativeLayout layoutFooter;
	}

	/**
	 * Received address message. It works like the own version but with left-side margins (10 dp
	 * left, 60 dp right), the received bubble and a coloured quote name. In groups, the sender's
	 * name appears on the first row of a run.
	 */
	private View showAddressRec(View v, ViewGroup parent,boolean isSmall,ChatDetails chatDetails,int pos) {

		ChatAddressRec holder;
		if (v == null) {
			if(isSmall)
				v = inflater.inflate(R.layout.chat_address_rec_small, parent, false);
			else
				v = inflater.inflate(R.layout.chat_address_rec, parent, false);
			holder = new ChatAddressRec();
			holder.nameText = (TextView) v
					.findViewById(R.id.name);
			holder.layoutRoot = (RelativeLayout) v.findViewById(R.id.main);
			holder.eventLayout = (RelativeLayout) v
					.findViewById(R.id.rl_event);
			holder.eventTitle = (TextView) v
					.findViewById(R.id.event_title);
			holder.eventImageLayout = (FrameLayout) v
					.findViewById(R.id.fl_event_image);
			holder.eventLocationImage = (ImageView) v
					.findViewById(R.id.iv_event_location_image);
			holder.eventTime = (TextView) v
					.findViewById(R.id.eventtime);
			holder.eventSend = (ImageView) v
					.findViewById(R.id.eventsend);

			holder.layoutAddress = (RelativeLayout) v
					.findViewById(R.id.relpy_msg_layout);
			holder.replyMsgNameText = (TextView) v
					.findViewById(R.id.reply_msg_Text_name);
			holder.replyMsgText = (EmojiconTextView) v
					.findViewById(R.id.reply_msg_Text);
			v.setTag(holder);
		} else {
			holder = (ChatAddressRec) v.getTag();
		}

		// The bubble is 257 dp wide. The bottom gap is 1 dp for the last row or when the next row
		// has the same sender, and 6 dp otherwise.
		final android.widget.RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
				convertDpToPx(257), RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (pos != tempList.size() - 1) {
			ChatDetails chatDetails1 = (ChatDetails) tempList.get(pos + 1);
			if (lastChatUid.compareTo(chatDetails1.getUserUid()) == 0) {
				layoutparams.setMargins(convertDpToPx(10), 0,
						convertDpToPx(60), convertDpToPx(bottomOneValue));
			} else {
				layoutparams.setMargins(convertDpToPx(10), 0,
						convertDpToPx(60), convertDpToPx(bottomSixValue));
			}
		} else {
			layoutparams.setMargins(convertDpToPx(10), 0, convertDpToPx(60),
					convertDpToPx(bottomOneValue));
		}
		// The received bubble is set on every bind, whatever the gap.
		holder.eventLayout.setBackgroundResource(bubble_someone1_6);
		holder.eventLayout.setLayoutParams(layoutparams);

		if (Constant.highLightUUid.compareTo(chatDetails.getId()) == 0) {
			Constant.highLightUUid = "";
			ObjectAnimator colorFade = ObjectAnimator.ofObject(
					holder.layoutRoot, "backgroundColor",
					new ArgbEvaluator(), Color.parseColor("#b0deef"),
					0x0);
			colorFade.setDuration(1000);
			colorFade.start();
		}
		if (chatDetails.getOrgMsg() != null
				&& !chatDetails.getOrgMsg().isEmpty()) {
			holder.layoutAddress.setVisibility(View.VISIBLE);
			String orgUid = chatDetails.getOrgMsgRepplyToUid();
			if (orgUid.compareToIgnoreCase(preferences.getString("uid",
					"")) == 0) {
				holder.layoutAddress.setVisibility(View.VISIBLE);
				holder.replyMsgNameText.setText(context
						.getString(R.string.you));
				holder.replyMsgText.setText(chatDetails.getOrgMsg());
			} else {
				// An unknown quoted uid hides the quote; a known one gets a name and a colour
				// code. A record with neither a phone id nor an email id takes the text of the
				// fifth ContactColor constant as its colour.
				if (ContactsLoaderDB.uidMap.containsKey(orgUid.trim())) {
					holder.layoutAddress.setVisibility(View.VISIBLE);
					UidDataClass uidData = ContactsLoaderDB.uidMap.get(orgUid.trim());
					String name = "";
					String color = "";
					if (uidData.getPhoneId() != 0) {
						String Phoneid = String.valueOf(uidData.getPhoneId());

						Phone phoneData = ContactsLoaderDB.phoneMap.get(Phoneid);
						int userid = phoneData.getUserId();
						UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userid);
						if (userDetails.getDisplayName() == null
								|| userDetails.getDisplayName().isEmpty()) {
							name = phoneData.getFirstName() + " "
									+ phoneData.getLastName();
						} else {
							name = userDetails.getDisplayName();
						}
						color = userDetails.getColorCode();

					} else {
						if (uidData.getEmailId() == 0) {
							color = ContactColor.values()[4].toString();
							name = uidData.getFirstName() + " " + uidData.getLastName();
						} else {
							String Emailid = String.valueOf(uidData.getEmailId());
							Email emailData = ContactsLoaderDB.emailMap.get(Emailid);
							int userid = emailData.getUserId();
							UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userid);
							if (userDetails.getDisplayName() == null
									|| userDetails.getDisplayName().isEmpty()) {
								name = emailData.getFirstName() + " "
										+ emailData.getLastName();

							} else {
								name = userDetails.getDisplayName();

							}
							color = userDetails.getColorCode();

						}
					}
					holder.replyMsgNameText.setText(name);
					holder.replyMsgText.setText(chatDetails.getOrgMsg());
					// Colour codes are stored without the #, so ff5722 becomes #ff5722 before
					// parsing.
					holder.replyMsgNameText.setTextColor(Color
							.parseColor("#" + color));

				} else {
					holder.layoutAddress.setVisibility(View.GONE);
				}
			}

		} else {
			holder.layoutAddress.setVisibility(View.GONE);
		}
		clickOnRelpyMsglayout(holder.layoutAddress,
				chatDetails.getOrgMsgUuid(),
				chatDetails.getOrgMsgRepplyToUid());
		// Group chats only. The sender name is hidden when the previous row has the same sender
		// (lastChatUid holds this row's uid), so a run of messages from one person shows the name
		// once, at the top.
		if (Constant.groupChatBoolean) {
			if (pos != 0) {
				ChatDetails chatDetails1 = (ChatDetails) tempList.get(pos - 1);
				if (lastChatUid.compareTo(chatDetails1.getUserUid()) == 0) {

					holder.nameText.setVisibility(View.GONE);
				} else {
					holder.nameText.setVisibility(View.VISIBLE);
				}
			} else {
				holder.nameText.setVisibility(View.VISIBLE);
			}

			// The name text and its tap menu are set only when a local display name exists.
			String name = chatDetails.getUsersLocalDisplayName();
			if (name != null && !name.isEmpty()) {
				holder.nameText.setText(name.trim());
				clickOnName(holder.nameText, chatDetails.getUserUid(), context,
						name.trim());
			}
			// The name colour is applied only when the row has a contact colour code.
			if (chatDetails.getUserContactCode() != null
					&& !chatDetails.getUserContactCode().isEmpty()) {
				holder.nameText.setTextColor(Color.parseColor("#"
						+ chatDetails.getUserContactCode()));
			}

		} else {
			holder.nameText.setVisibility(View.GONE);
		}
		holder.eventLayout.setVisibility(View.VISIBLE);
		holder.eventTitle.setVisibility(View.VISIBLE);
		holder.eventTitle.setText(chatDetails.getEventAddress());
		holder.eventTitle.setTextSize(font);
		holder.eventTime.setVisibility(View.VISIBLE);
		if (integertime != 0L)
			holder.eventTime.setText(formatter.format(new Date(integertime)));

		// The tick is set only when the row's uid matches the current user's.
		if (chatDetails.getUserUid().compareToIgnoreCase(
				preferences.getString("uid", "")) == 0) {
			holder.eventSend.setVisibility(View.VISIBLE);
			if (chatDetails.getDeli() == 3)
				holder.eventSend.setBackgroundResource(viewed);
			else if (chatDetails.getDeli() == 2)
				holder.eventSend.setBackgroundResource(msg_send_on);
			else if (chatDetails.getDeli() == 1)
				holder.eventSend.setBackgroundResource(msg_send);
			else if (chatDetails.getDeli() == 0)
				holder.eventSend.setBackgroundResource(clock_send);
		}
		// Builds the request and its target first, then starts the load once at the end of the try
		// block.
		if (chatDetails.getFilePath() != null
				&& !chatDetails.getFilePath().isEmpty()) {
			holder.eventImageLayout.setVisibility(View.VISIBLE);
			holder.eventLocationImage.setVisibility(View.VISIBLE);

			try {
				final DrawableRequestBuilder<String> builder;
				GlideDrawableImageViewTarget glideDrawableImageViewTarget;
				final ChatAddressRec finalHolder = holder;
				// An existing local file is loaded through a listener that only logs failures; a
				// missing file goes straight to the fallback drawable.
				if (new File(chatDetails.getFilePath()).exists()) {
					builder = Glide
							.with(context)
							.load("file://" + chatDetails.getFilePath())
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.dontAnimate()
							.listener(new RequestListener<String, GlideDrawable>() {
											  @Override
											  public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
												  Log.d("ReventRec Exception", e.getMessage());
												  return false;
											  }

											  @Override
											  public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
												  return false;
											  }
										  });
					builder.bitmapTransform(new CenterCrop(context),
							new RoundedCornersTransformation(context, sCorner, sMargin));
					glideDrawableImageViewTarget = new GlideDrawableImageViewTarget(
							holder.eventLocationImage) {
						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							// super runs first so the target handles the failure. The fallback is
							// then loaded into the same image view through finalHolder.
							super.onLoadFailed(e, errorDrawable);
							// fall back to the placeholder image when the map file can't be loaded
							Glide
									.with(context)
									.load("drawable://2131232401")
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.dontAnimate()
									.bitmapTransform(new CenterCrop(context),
											new RoundedCornersTransformation(
													context, sCorner, sMargin))
									.into(new GlideDrawableImageViewTarget(finalHolder.eventLocationImage) {
										@Override
										public void onResourceReady(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> anim) {
											super.onResourceReady(resource, anim);
										}
									});

						}

						@Override
						public void onResourceReady(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> anim) {
							super.onResourceReady(resource, anim);

						}
					};
				} else {
					builder = Glide
							.with(context)
							.load("drawable://2131232401")
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.dontAnimate()
							.bitmapTransform(new CenterCrop(context),
									new RoundedCornersTransformation(
											context, sCorner, sMargin));
					glideDrawableImageViewTarget = new GlideDrawableImageViewTarget(
							holder.eventLocationImage){
						@Override
						public void onResourceReady(final GlideDrawable resource,GlideAnimation<? super GlideDrawable> anim){
							super.onResourceReady(resource,anim);
						}
					};

				}
				// The single point where either branch's load starts.
				builder.into(glideDrawableImageViewTarget);
			}
			catch (Exception e){
				ApplicationLoader.trackException(e);
			}
		}
		else {
			holder.eventImageLayout.setVisibility(View.GONE);
			holder.eventLocationImage.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Received auto-reply. It follows the same layout rules as the received address row, uses the
	 * message text as the title, and its footer tap opens this chat's store profile.
	 */
	private View showAutoReplyRec(View v, ViewGroup parent,
			 ChatDetails chatDetails, int pos) {

		ChatAutoReplyRec holder;
		if (v == null) {
			v = inflater
					.inflate(R.layout.chat_auto_reply_rec, parent, false);

			holder = new ChatAutoReplyRec();
			holder.nameText = (TextView) v.findViewById(R.id.name);
			holder.layoutRoot = (RelativeLayout) v.findViewById(R.id.main);
			holder.eventLayout = (RelativeLayout) v
					.findViewById(R.id.rl_event);
			holder.eventTitle = (TextView) v
					.findViewById(R.id.event_title);
			
			holder.layoutFooter = (RelativeLayout) v.findViewById(R.id.rl_vi);
			holder.eventTime = (TextView) v.findViewById(R.id.eventtime);
			holder.eventSend = (ImageView) v.findViewById(R.id.eventsend);
			holder.layoutReply = (RelativeLayout) v.findViewById(R.id.relpy_msg_layout);
			holder.replyMsgNameText = (TextView) v.findViewById(R.id.reply_msg_Text_name);
			holder.replyMsgText = (EmojiconTextView) v.findViewById(R.id.reply_msg_Text);
			v.setTag(holder);
		} else {
			holder = (ChatAutoReplyRec) v.getTag();
		}

		final android.widget.RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
				convertDpToPx(257), RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (pos != tempList.size() - 1) {
			ChatDetails chatDetails1 = (ChatDetails) tempList.get(pos + 1);
			if (lastChatUid.compareTo(chatDetails1.getUserUid()) == 0) {
				layoutparams.setMargins(convertDpToPx(10), 0,
						convertDpToPx(60), convertDpToPx(bottomOneValue));
			} else {
				layoutparams.setMargins(convertDpToPx(10), 0,
						convertDpToPx(60), convertDpToPx(bottomSixValue));
			}
		} else {
			layoutparams.setMargins(convertDpToPx(10), 0, convertDpToPx(60),
					convertDpToPx(bottomOneValue));
		}
		holder.eventLayout.setBackgroundResource(bubble_someone1_6);
		holder.eventLayout.setLayoutParams(layoutparams);

		if (Constant.highLightUUid.compareTo(chatDetails.getId()) == 0) {
			Constant.highLightUUid = "";
			ObjectAnimator colorFade = ObjectAnimator.ofObject(
					holder.layoutRoot, "backgroundColor",
					new ArgbEvaluator(), Color.parseColor("#b0deef"),
					0x0);
			colorFade.setDuration(1000);
			colorFade.start();
		}
		if (chatDetails.getOrgMsg() != null
				&& !chatDetails.getOrgMsg().isEmpty()) {
			holder.layoutReply.setVisibility(View.VISIBLE);
			String orgUid = chatDetails.getOrgMsgRepplyToUid();
			if (orgUid.compareToIgnoreCase(preferences.getString("uid",
					"")) == 0) {
				holder.layoutReply.setVisibility(View.VISIBLE);
				holder.replyMsgNameText.setText(context
						.getString(R.string.you));
				holder.replyMsgText.setText(chatDetails.getOrgMsg());
			} else {
				if (ContactsLoaderDB.uidMap.containsKey(orgUid.trim())) {
					holder.layoutReply.setVisibility(View.VISIBLE);
					UidDataClass uidData = ContactsLoaderDB.uidMap.get(orgUid.trim());
					String name = "";
					String color = "";
					if (uidData.getPhoneId() != 0) {
						String Phoneid = String.valueOf(uidData.getPhoneId());

						Phone phoneData = ContactsLoaderDB.phoneMap.get(Phoneid);
						int userid = phoneData.getUserId();
						UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userid);
						if (userDetails.getDisplayName() == null
								|| userDetails.getDisplayName().isEmpty()) {
							name = phoneData.getFirstName() + " "
									+ phoneData.getLastName();
						} else {
							name = userDetails.getDisplayName();
						}
						color = userDetails.getColorCode();

					} else {
						if (uidData.getEmailId() == 0) {
							color = ContactColor.values()[4].toString();
							name = uidData.getFirstName() + " " + uidData.getLastName();
						} else {
							String Emailid = String.valueOf(uidData.getEmailId());
							Email emailData = ContactsLoaderDB.emailMap.get(Emailid);
							int userid = emailData.getUserId();
							UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userid);
							if (userDetails.getDisplayName() == null
									|| userDetails.getDisplayName().isEmpty()) {
								name = emailData.getFirstName() + " "
										+ emailData.getLastName();

							} else {
								name = userDetails.getDisplayName();

							}
							color = userDetails.getColorCode();

						}
					}
					holder.replyMsgNameText.setText(name);
					holder.replyMsgText.setText(chatDetails.getOrgMsg());
					holder.replyMsgNameText.setTextColor(Color
							.parseColor("#" + color));

				} else {
					holder.layoutReply.setVisibility(View.GONE);
				}
			}

		} else {
			holder.layoutReply.setVisibility(View.GONE);
		}
		clickOnRelpyMsglayout(holder.layoutReply,
                chatDetails.getOrgMsgUuid(),
                chatDetails.getOrgMsgRepplyToUid());
		if (Constant.groupChatBoolean) {
			if (pos != 0) {
				ChatDetails chatDetails1 = (ChatDetails) tempList.get(pos - 1);
				if (lastChatUid.compareTo(chatDetails1.getUserUid()) == 0) {

					holder.nameText.setVisibility(View.GONE);
				} else {
					holder.nameText.setVisibility(View.VISIBLE);
				}
			} else {
				holder.nameText.setVisibility(View.VISIBLE);
			}

			String name = chatDetails.getUsersLocalDisplayName();
			if (name != null && !name.isEmpty()) {
				holder.nameText.setText(name.trim());
				clickOnName(holder.nameText, chatDetails.getUserUid(), context,
						name.trim());
			}
			if (chatDetails.getUserContactCode() != null
					&& !chatDetails.getUserContactCode().isEmpty()) {
				holder.nameText.setTextColor(Color.parseColor("#"
						+ chatDetails.getUserContactCode()));
			}

		} else {
			holder.nameText.setVisibility(View.GONE);
		}
		holder.eventLayout.setVisibility(View.VISIBLE);
		holder.eventTitle.setVisibility(View.VISIBLE);
		// The body shows the message text, whereas the address rows show eventAddress.
		holder.eventTitle.setText(chatDetails.getGroupMsgText());
		holder.eventTitle.setTextSize(font);
		holder.eventTime.setVisibility(View.VISIBLE);
		if (integertime != 0L)
			holder.eventTime.setText(formatter.format(new Date(integertime)));

		if (chatDetails.getUserUid().compareToIgnoreCase(
                preferences.getString("uid", "")) == 0) {
			holder.eventSend.setVisibility(View.VISIBLE);
			if (chatDetails.getDeli() == 3)
				holder.eventSend.setBackgroundResource(viewed);
			else if (chatDetails.getDeli() == 2)
				holder.eventSend.setBackgroundResource(msg_send_on);
			else if (chatDetails.getDeli() == 1)
				holder.eventSend.setBackgroundResource(msg_send);
			else if (chatDetails.getDeli() == 0)
				holder.eventSend.setBackgroundResource(clock_send);
		}

        // The footer opens the profile for chatId as EtherHandler. Constant.fetchFeed is cleared
        // before the call.
        holder.layoutFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Constant.fetchFeed = null;
                StoreDetailActivity.startUserProfileFromLocation(context, true, "EtherHandler",
                        chatId, false);
			}
		});
		return v;
	}

    /**
     * View holder for showLinkMsgRec. layoutLink is the quoted-message layout, and joinLayout is
     * the button shown for handle links.
     */
    class ChatHandleLinkRec {
        TextView senderName;
        RelativeLayout layoutHeader;
        RelativeLayout eventLayout;
        TextView eventTitle;
        TextView eventTime;
        ImageView eventSend;
        RelativeLayout layoutLink;
        TextView replyMsgName;
        EmojiconTextView replyMsgText;
        RelativeLayout joinLayout;
        TextView buttonText;
    }

    /**
     * View holder for showLinkMsgOwn. layoutLink is the private-reply name row, and layoutPreview
     * is the quoted message.
     */
    class ChatHandleLinkOwn {
        RelativeLayout layoutRoot;
        RelativeLayout eventLayout;
        TextView eventTitle;
        TextView eventTime;
        ImageView eventSend;
        TextView replyName;
        LinearLayout layoutLink;
        RelativeLayout layoutPreview;
        TextView replyMsgName;
        EmojiconTextView replyMsgText;
        RelativeLayout joinLayout;
        TextView buttonText;
    }

    /**
     * Own message that may carry a shared handle link. Bubble, time, tick and quote work as in the
     * other own rows, and a view button appears when the text contains Constant.handleUrlShare.
     */
    private View showLinkMsgOwn(View view, ViewGroup parent, final ChatDetails chatDetails, int position) {
        final ChatHandleLinkOwn chatOwn;

        if (view == null) {
            view = inflater.inflate(R.layout.chat_handlelink_own, parent, false);

            chatOwn = new ChatHandleLinkOwn();

            chatOwn.layoutRoot = (RelativeLayout) view.findViewById(R.id.main);
            chatOwn.eventLayout = (RelativeLayout) view.findViewById(R.id.rl_event);
            chatOwn.eventTitle = (TextView) view.findViewById(R.id.event_title);


            chatOwn.eventTime = (TextView) view.findViewById(R.id.eventtime);
            chatOwn.eventSend = (ImageView) view.findViewById(R.id.eventsend);

            // layout link
            chatOwn.layoutLink = (LinearLayout) view.findViewById(R.id.ll_replyName);
            chatOwn.replyName = (TextView) view.findViewById(R.id.replyName);


            // reply msg layout
            chatOwn.layoutPreview = (RelativeLayout) view.findViewById(R.id.relpy_msg_layout);
            chatOwn.replyMsgName = (TextView) view.findViewById(R.id.reply_msg_Text_name);
            chatOwn.replyMsgText = (EmojiconTextView) view.findViewById(R.id.reply_msg_Text);
            chatOwn.joinLayout = (RelativeLayout) view.findViewById(R.id.rl_vi);
            chatOwn.buttonText = (TextView) view.findViewById(R.id.buttonText);


            view.setTag(chatOwn);
        } else {
            chatOwn = (ChatHandleLinkOwn) view.getTag();
        }

        chatOwn.eventLayout.setVisibility(View.VISIBLE);
        chatOwn.eventTitle.setVisibility(View.VISIBLE);
        chatOwn.eventTitle.setTextSize(font); // to set text size
        chatOwn.eventTitle.setText(chatDetails.getGroupMsgText()); // group message text

        chatOwn.eventTime.setVisibility(View.VISIBLE);
        //giving integer time value to sdf object so that desired time format is displayed to user
        if (integertime != 0)
            chatOwn.eventTime.setText(formatter.format(new Date(integertime)));


        // Same 257 dp right-aligned bubble and 1 dp / 6 dp gap rule as the own address row.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(convertDpToPx(257), RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (position == (tempList.size() - 1)) { // check last item

            params.setMargins(convertDpToPx(60), 0, convertDpToPx(10), convertDpToPx(bottomOneValue));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            chatOwn.eventLayout.setBackgroundResource(bubblemine1_1_1);

        } else {

            ChatDetails nextChat = (ChatDetails) tempList.get(position + 1);

            if (lastChatUid.compareTo(nextChat.getUserUid()) == 0) {

                params.setMargins(convertDpToPx(60), 0, convertDpToPx(10), convertDpToPx(bottomOneValue));


            } else {
                params.setMargins(convertDpToPx(60), 0, convertDpToPx(10), convertDpToPx(bottomSixValue));

            }


            chatOwn.eventLayout.setBackgroundResource(bubblemine1_1_1);

            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        }

        chatOwn.eventLayout.setLayoutParams(params);
        // msg highlight color code
        if (Constant.highLightUUid.compareTo(chatDetails.getId()) == 0) {
            // Clearing the id before animating makes the highlight a single flash.
            Constant.highLightUUid = "";
            ObjectAnimator anim = ObjectAnimator.ofObject(chatOwn.layoutRoot, "backgroundColor", new ArgbEvaluator(),
                    Color.parseColor("#b0deef"), Color.TRANSPARENT);
            anim.setDuration(1000);
            anim.start();

        }

        // check url
        if (chatDetails.getGroupMsgText().contains(Constant.handleUrlShare)) {
            // The text is URL-decoded as UTF-8, and the handle name is everything after the last
            // '='. A decoded text ending in h=alpha gives alpha. A text ending in '=' gives an
            // empty name, which hides the button.
            String url = "";
            try {
                url = URLDecoder.decode(chatDetails.getGroupMsgText(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (url.contains("=")) {
                String ownerName = url.substring(url.lastIndexOf("=") + 1);
                if (ownerName != null && !ownerName.isEmpty())
                {
                    chatOwn.joinLayout.setVisibility(View.VISIBLE);
                    chatOwn.buttonText.setText(context.getString(R.string.viewHandle));
                    clickJoinRequest(chatOwn.joinLayout, ownerName,context);
                }
                else
                {
                    chatOwn.joinLayout.setVisibility(View.GONE);
                }
            }
        } else {
            chatOwn.joinLayout.setVisibility(View.GONE);

        }

        // parent chat


        if (chatDetails.getOrgMsg() != null && !chatDetails.getOrgMsg().isEmpty()) {
            // Same quote rules as the address rows: you for the current user, a contact name for a
            // known uid, hidden for an unknown one.
            chatOwn.layoutPreview.setVisibility(View.VISIBLE);
            String replyToUid=chatDetails.getOrgMsgRepplyToUid();
                if (replyToUid.compareToIgnoreCase(preferences.getString("uid", "")) == 0) {
                    chatOwn.layoutPreview.setVisibility(View.VISIBLE);
                    chatOwn.replyMsgName.setText(context.getString(R.string.you));
                    chatOwn.replyMsgText.setText(chatDetails.getOrgMsg());
                } else {
                    UserDetails details;
                    String displayName="",colorCode="";
                    if(!ContactsLoaderDB.uidMap.containsKey(replyToUid.trim())){
                        chatOwn.layoutPreview.setVisibility(View.GONE);
                    }
                    else{
                        chatOwn.layoutPreview.setVisibility(View.VISIBLE);
                        UidDataClass userDetails = ContactsLoaderDB.uidMap.get(replyToUid.trim());

                        if (userDetails.getPhoneId() != 0) {
                            Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(userDetails.getPhoneId()));
                            int userDetailIds=phone.getUserId();
                            details = ContactsLoaderDB.userDetailsMap.get(userDetailIds);

                            if (details.getDisplayName() != null && !details.getDisplayName().isEmpty()) {
                                displayName = details.getDisplayName();
                            } else {
                                displayName = phone.getFirstName() + " " + phone.getLastName();
                            }
                            colorCode = details.getColorCode();
                        } else {
                            if (userDetails.getEmailId() == 0) {
                                colorCode = ContactColor.values()[4].toString();
                                displayName = userDetails.getFirstName()
                                        + " " + userDetails.getLastName();

                            } else {
                                int userDetailIds = userDetails.getEmailId();
                                Email email = ContactsLoaderDB.emailMap
                                        .get(String.valueOf(userDetailIds));
                                int userDetailsId=email.getUserId();
                                details = ContactsLoaderDB.userDetailsMap.get(userDetailsId);
                                if (details.getDisplayName() != null && !details.getDisplayName().isEmpty()) {
                                    displayName = details.getDisplayName();
                                } else {
                                    displayName = email.getFirstName() + " " + email.getLastName();
                                }

                                colorCode = details.getColorCode();
                            }
                        }
                        chatOwn.replyMsgName.setText(displayName);
                        chatOwn.replyMsgText.setText(chatDetails.getOrgMsg());
                    }
                }


        } else {
            chatOwn.layoutPreview.setVisibility(View.GONE);
        }
        // The quote tap handler is attached on every bind, whether or not the quote is visible.
        clickOnRelpyMsglayout(chatOwn.layoutPreview, chatDetails.getOrgMsgUuid(),chatDetails.getOrgMsgRepplyToUid());


        // name of the replied-to user
        if (chatDetails.getRepliedTo() != null && !chatDetails.getRepliedTo().isEmpty()) {

            // Private-reply target name, found through the same phone/email lookup as the quote.
            String repliedToUid=chatDetails.getRepliedTo();
            if(ContactsLoaderDB.uidMap.containsKey(repliedToUid.trim())) {
                {
                    chatOwn.layoutLink.setVisibility(View.VISIBLE);

                    String displayName = "", colorCode = "";

                    UidDataClass userDetails = ContactsLoaderDB.uidMap.get(repliedToUid.trim());
                    UserDetails details;
                    if (userDetails.getPhoneId() != 0) {
                        Phone phone = ContactsLoaderDB.phoneMap
                                .get(String.valueOf(userDetails.getPhoneId()));
                        int userDetailIds = phone.getUserId();
                        details = ContactsLoaderDB.userDetailsMap.get(userDetailIds);

                        if (details.getDisplayName() != null && !details.getDisplayName().isEmpty()) {
                            displayName = details.getDisplayName();
                        } else {
                            displayName = phone.getFirstName() + " " + phone.getLastName();
                        }
                        colorCode = details.getColorCode();
                    } else {
                        if (userDetails.getEmailId() == 0) {
                            colorCode = ContactColor.values()[4].toString();
                            displayName = userDetails.getFirstName()
                                    + " " + userDetails.getLastName();

                        } else {
                            int userDetailIds = userDetails.getEmailId();
                            Email email = ContactsLoaderDB.emailMap
                                    .get(String.valueOf(userDetailIds));
                            int userDetailsId = email.getUserId();
                            details = ContactsLoaderDB.userDetailsMap.get(userDetailsId);
                            if (details.getDisplayName() != null && !details.getDisplayName().isEmpty()) {
                                displayName = details.getDisplayName();
                            } else {
                                displayName = email.getFirstName() + " " + email.getLastName();
                            }

                            colorCode = details.getColorCode();
                        }
                    }
                    chatOwn.replyName.setText(displayName);
                }
            }
            else{
                chatOwn.layoutLink.setVisibility(View.GONE);
            }
        } else {
            chatOwn.layoutLink.setVisibility(View.GONE);
        }


        // check msg status

        if (chatDetails.getUserUid().compareToIgnoreCase(preferences.getString("uid", "")) == 0) {
            // Ticks 3, 2, 1 and 0 as in the other rows; other values keep the old icon.
            chatOwn.eventSend.setVisibility(View.VISIBLE);

            if (chatDetails.getDeli() == 3) {
                chatOwn.eventSend.setBackgroundResource(viewed);
            } else if (chatDetails.getDeli() == 2) {
                chatOwn.eventSend.setBackgroundResource(msg_send_on);
            } else if (chatDetails.getDeli() == 1) {
                chatOwn.eventSend.setBackgroundResource(msg_send);
            } else if (chatDetails.getDeli() == 0) {
                chatOwn.eventSend.setBackgroundResource(clock_send);
            }
        }


        return view;
    }

    /**
     * Received handle-link message: received margins and bubble, a coloured quote name, the group
     * sender name on the first row of a run, and the same link parsing as the own version.
     */
    private View showLinkMsgRec(View view, ViewGroup parent, final ChatDetails chatDetails, int position) {
        final ChatHandleLinkRec chatRec;

        if (view == null) {
            view = inflater.inflate(R.layout.chat_handlelink_rec, parent, false);

            chatRec = new ChatHandleLinkRec();
            chatRec.senderName = (TextView) view.findViewById(R.id.name);
            chatRec.layoutHeader = (RelativeLayout) view.findViewById(R.id.main);
            chatRec.eventLayout = (RelativeLayout) view.findViewById(R.id.rl_event);
            chatRec.eventTitle = (TextView) view.findViewById(R.id.event_title); // msg text view
            chatRec.joinLayout = (RelativeLayout) view.findViewById(R.id.rl_vi); // joining text layout

            chatRec.eventTime = (TextView) view.findViewById(R.id.eventtime); // time text view
            chatRec.eventSend = (ImageView) view.findViewById(R.id.eventsend); // status view

            // reply msg
            chatRec.layoutLink = (RelativeLayout) view.findViewById(R.id.relpy_msg_layout);    // reply msg layout
            chatRec.replyMsgName = (TextView) view.findViewById(R.id.reply_msg_Text_name); // uid msg text name
            chatRec.replyMsgText = (EmojiconTextView) view.findViewById(R.id.reply_msg_Text); // uid msg text
            chatRec.buttonText = (TextView) view.findViewById(R.id.buttonText); // view text inside button

            view.setTag(chatRec);
        } else {
            chatRec = (ChatHandleLinkRec) view.getTag();
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(convertDpToPx(257), RelativeLayout.LayoutParams.WRAP_CONTENT);


        // 10 dp left and 60 dp right. The bottom gap is 1 dp for the last row or a same-sender
        // next row, otherwise 6 dp.
        if (position == (tempList.size() - 1)) {

            params.setMargins(convertDpToPx(10), 0, convertDpToPx(60), convertDpToPx(bottomOneValue));


        } else {

            ChatDetails nextChat = (ChatDetails) tempList.get(position + 1);

            if (lastChatUid.compareTo(nextChat.getUserUid()) == 0) {
                params.setMargins(convertDpToPx(10), 0, convertDpToPx(60), convertDpToPx(bottomOneValue));

            } else {
                params.setMargins(convertDpToPx(10), 0, convertDpToPx(60), convertDpToPx(bottomSixValue));

            }

        }


        chatRec.eventLayout.setBackgroundResource(bubble_someone1_6);


        chatRec.eventLayout.setLayoutParams(params);
        // msg highlight block
        if (Constant.highLightUUid.compareTo(chatDetails.getId()) == 0) {
            Constant.highLightUUid = "";
            ObjectAnimator anim = ObjectAnimator.ofObject(chatRec.layoutHeader, "backgroundColor", new ArgbEvaluator(),
                    Color.parseColor("#b0deef"), Color.TRANSPARENT);
            anim.setDuration(1000);
            anim.start();

        }
        // parent chat
        if (chatDetails.getOrgMsg() != null && !chatDetails.getOrgMsg().isEmpty()) {
            chatRec.layoutLink.setVisibility(View.VISIBLE);
            String replyToUid=chatDetails.getOrgMsgRepplyToUid();
                if (replyToUid.compareToIgnoreCase(preferences.getString("uid", "")) == 0) {
                    chatRec.layoutLink.setVisibility(View.VISIBLE);
                    chatRec.replyMsgName.setText(context.getString(R.string.you));
                    chatRec.replyMsgText.setText(chatDetails.getOrgMsg());
                } else {
                    if(ContactsLoaderDB.uidMap.containsKey(replyToUid.trim())) {
                        chatRec.layoutLink.setVisibility(View.VISIBLE);
                        UserDetails details;
                        String displayName = "", colorCode = "";
                        UidDataClass userDetails = ContactsLoaderDB.uidMap.get(replyToUid.trim());

                        if (userDetails.getPhoneId() != 0) {
                            Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(userDetails.getPhoneId()));
                            int userDetailIds = phone.getUserId();
                            details = ContactsLoaderDB.userDetailsMap.get(userDetailIds);

                            if (details.getDisplayName() != null && !details.getDisplayName().isEmpty()) {
                                displayName = details.getDisplayName();
                            } else {
                                displayName = phone.getFirstName() + " " + phone.getLastName();
                            }
                            colorCode = details.getColorCode();
                        } else {
                            if (userDetails.getEmailId() == 0) {
                                colorCode = ContactColor.values()[4].toString();
                                displayName = userDetails.getFirstName()
                                        + " " + userDetails.getLastName();

                            } else {
                                int userDetailIds = userDetails.getEmailId();
                                Email email = ContactsLoaderDB.emailMap
                                        .get(String.valueOf(userDetailIds));
                                int userDetailsId = email.getUserId();
                                details = ContactsLoaderDB.userDetailsMap.get(userDetailsId);
                                if (details.getDisplayName() != null && !details.getDisplayName().isEmpty()) {
                                    displayName = details.getDisplayName();
                                } else {
                                    displayName = email.getFirstName() + " " + email.getLastName();
                                }

                                colorCode = details.getColorCode();
                            }
                        }
                        chatRec.replyMsgName.setText(displayName);
                        chatRec.replyMsgText.setText(chatDetails.getOrgMsg());
                        // The colour code is hex without #, so it is prefixed here.
                        chatRec.replyMsgName.setTextColor(Color.parseColor("#" + colorCode));
                    }
                    else{
                        chatRec.layoutLink.setVisibility(View.GONE);
                    }

                }


        } else {
            chatRec.layoutLink.setVisibility(View.GONE);
        }
        clickOnRelpyMsglayout(chatRec.layoutLink, chatDetails.getOrgMsgUuid(),chatDetails.getOrgMsgRepplyToUid());


        // group text view
        if (Constant.groupChatBoolean) {


            // Compares with the previous row: for rows A, A, B the name shows on the first A and
            // on B.
            if (position != 0) {
                ChatDetails nextChat = (ChatDetails) tempList.get(position - 1);

                if (lastChatUid.compareTo(nextChat.getUserUid()) == 0) {
                    chatRec.senderName.setVisibility(View.GONE);
                } else {
                    chatRec.senderName.setVisibility(View.VISIBLE);
                }

            } else {
                chatRec.senderName.setVisibility(View.VISIBLE);
            }

            // sender display name
            String displayName = chatDetails.getUsersLocalDisplayName();
            if (displayName != null && !displayName.isEmpty()) {
                chatRec.senderName.setText(displayName.trim());
                clickOnName(chatRec.senderName, chatDetails.getUserUid(),context,displayName.trim());
            }

            // color code
            if (chatDetails.getUserContactCode() != null && !chatDetails.getUserContactCode().isEmpty())
                chatRec.senderName.setTextColor(Color.parseColor("#" + chatDetails.getUserContactCode()));


        } else {
            chatRec.senderName.setVisibility(View.GONE);
        }


        chatRec.eventLayout.setVisibility(View.VISIBLE);
        chatRec.eventTitle.setVisibility(View.VISIBLE);
        chatRec.eventTitle.setText(chatDetails.getGroupMsgText()); // msg text
        chatRec.eventTitle.setTextSize(font); // to set text size
        chatRec.eventTime.setVisibility(View.VISIBLE);
        if (integertime != 0)
            chatRec.eventTime.setText(formatter.format(new Date(integertime)));


        // check msg status
        if (chatDetails.getUserUid().compareToIgnoreCase(preferences.getString("uid", "")) == 0) {
            chatRec.eventSend.setVisibility(View.VISIBLE);

            if (chatDetails.getDeli() == 3) {
                chatRec.eventSend.setBackgroundResource(viewed);
            } else if (chatDetails.getDeli() == 2) {
                chatRec.eventSend.setBackgroundResource(msg_send_on);
            } else if (chatDetails.getDeli() == 1) {
                chatRec.eventSend.setBackgroundResource(msg_send);
            } else if (chatDetails.getDeli() == 0) {
                chatRec.eventSend.setBackgroundResource(clock_send);
            }
        }

        // check url
        if (chatDetails.getGroupMsgText().contains(Constant.handleUrlShare)) {
            String url = "";
            try {
                url = URLDecoder.decode(chatDetails.getGroupMsgText(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (url.contains("="))
            {
                // Takes the handle name after the last '=' of the decoded text. A non-empty name
                // shows the view button wired through clickJoinRequest.
                String ownerName = url.substring(url.lastIndexOf("=") + 1);
                if (ownerName != null && !ownerName.isEmpty())
                {
                    chatRec.buttonText.setText(context.getString(R.string.viewHandle));
                    chatRec.joinLayout.setVisibility(View.VISIBLE);
                    clickJoinRequest(chatRec.joinLayout, ownerName,context);
                }
                else
                {
                    chatRec.joinLayout.setVisibility(View.GONE);
                }
            }
        } else {
            chatRec.joinLayout.setVisibility(View.GONE);

        }


        return view;
    }

    /**
     * View holder for showOrderPlacedOwn. layoutButtons is the two-image row (rl_two), and
     * layoutFooter is the three-image row (rl_three).
     */
    class ChatOrderPlaceOwn {
        RelativeLayout layoutRoot, eventLayout, layoutAction, layoutItems, layoutButtons, layoutFooter;
        TextView eventTitle, eventTime, replyName, replyMsgName, moreText;
        ImageView eventSend,  firstImage, imageItem2, imageItem3, fourthImage, fifthImage, imageItem6;
        LinearLayout layoutOrder;
        EmojiconTextView replyMsgText;
        View dividerView;
    }

    /**
     * Own order message. Bubble, quote and tick work as in the other own rows, plus up to three
     * product thumbnails parsed from eventAddress and a tap that opens the cart for this message.
     */
    private View showOrderPlacedOwn(View convertView, ViewGroup parent, final ChatDetails details, int pos) {
        // Pixel margins for the right-aligned bubble: 10 dp on the right and 60 dp on the left.
        int marginRight = convertDpToPx(10);
        int marginLeft = convertDpToPx(60);

        View rowView = convertView;
        ChatOrderPlaceOwn viewHolder;
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.chat_order_placed_own, parent, false);
            // configure view holder
            viewHolder = new ChatOrderPlaceOwn();

            viewHolder.layoutRoot =  rowView.findViewById(R.id.main);
            viewHolder.eventTitle =  rowView.findViewById(R.id.event_title);
            viewHolder.eventTime =  rowView.findViewById(R.id.eventtime);
            viewHolder.eventSend =  rowView.findViewById(R.id.eventsend);

            viewHolder.eventLayout =  rowView.findViewById(R.id.rl_event);
            viewHolder.layoutOrder =  rowView.findViewById(R.id.ll_replyName);
            viewHolder.replyName =  rowView.findViewById(R.id.replyName);
            viewHolder.layoutAction =  rowView.findViewById(R.id.relpy_msg_layout);
            viewHolder.replyMsgText =  rowView.findViewById(R.id.reply_msg_Text);
            viewHolder.replyMsgName =  rowView.findViewById(R.id.reply_msg_Text_name);

            viewHolder.layoutItems =  rowView.findViewById(R.id.rl_vi);
            viewHolder.firstImage =  rowView.findViewById(R.id.first);
            viewHolder.imageItem2 =  rowView.findViewById(R.id.second);
            viewHolder.imageItem3 =  rowView.findViewById(R.id.third);
            viewHolder.fourthImage =  rowView.findViewById(R.id.four);
            viewHolder.fifthImage =  rowView.findViewById(R.id.five);
            viewHolder.imageItem6 =  rowView.findViewById(R.id.six);
            viewHolder.layoutButtons =  rowView.findViewById(R.id.rl_two);
            viewHolder.layoutFooter =  rowView.findViewById(R.id.rl_three);
            viewHolder.moreText =  rowView.findViewById(R.id.moretext);
            viewHolder.dividerView =  rowView.findViewById(R.id.sixMore);

            rowView.setTag(viewHolder);

        } else {
            viewHolder = (ChatOrderPlaceOwn) rowView.getTag();
        }
        viewHolder.eventLayout.setVisibility(View.VISIBLE);

        viewHolder.eventTitle.setVisibility(View.VISIBLE);
        viewHolder.eventTitle.setTextSize(font);
        viewHolder.eventTitle.setText(details.getGroupMsgText());

        viewHolder.eventTime.setVisibility(View.VISIBLE);
        if (integertime != 0)
            viewHolder.eventTime.setText(formatter.format(new Date(integertime)));

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(convertDpToPx(257),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The bottom gap is 1 dp for a same-sender next row or the last row, otherwise 6 dp.
        if (pos != tempList.size() - 1) {
            ChatDetails nextDetail = (ChatDetails) tempList.get(pos + 1);
            if (lastChatUid.compareTo(nextDetail.getUserUid()) == 0) {
                textParams.setMargins(marginLeft, 0, marginRight, convertDpToPx(bottomOneValue));
                viewHolder.eventLayout.setBackgroundResource(bubblemine1_1_1);
                textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            } else {
                textParams.setMargins(marginLeft, 0, marginRight, convertDpToPx(bottomSixValue));
                viewHolder.eventLayout.setBackgroundResource(bubblemine1_1_1);
                textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            }
        } else {
            textParams.setMargins(marginLeft, 0, marginRight, convertDpToPx(bottomOneValue));
            textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            viewHolder.eventLayout.setBackgroundResource(bubblemine1_1_1);
        }
        viewHolder.eventLayout.setLayoutParams(textParams);

        if (Constant.highLightUUid.compareTo(details.getId()) == 0) {
            Constant.highLightUUid = "";
            ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofObject(viewHolder.layoutRoot, "backgroundColor",
                    new ArgbEvaluator(), Color.parseColor("#b0deef"), Color.TRANSPARENT);
            backgroundColorAnimator.setDuration(1000);
            backgroundColorAnimator.start();
        }

        if (details.getOrgMsg() != null && !details.getOrgMsg().isEmpty()) {
            viewHolder.layoutAction.setVisibility(View.VISIBLE);
            String repplyToUid = details.getOrgMsgRepplyToUid();
            if (repplyToUid.compareToIgnoreCase(preferences.getString("uid", "")) == 0) {
                viewHolder.layoutAction.setVisibility(View.VISIBLE);
                viewHolder.replyMsgName.setText(context.getString(R.string.you));
                viewHolder.replyMsgText.setText(details.getOrgMsg());
            } else {
                if (!ContactsLoaderDB.uidMap.containsKey(repplyToUid.trim())) {
                    viewHolder.layoutAction.setVisibility(View.GONE);
                } else {
                    viewHolder.layoutAction.setVisibility(View.VISIBLE);
                    UidDataClass objUid = ContactsLoaderDB.uidMap.get(repplyToUid.trim());
                    String lableName = "";
                    // Lookup order here: phone, then a non-zero email id, then the uid record's
                    // own names.
                    if (objUid.getPhoneId() != 0) {
                        Phone objPhone = ContactsLoaderDB.phoneMap.get(String.valueOf(objUid.getPhoneId()));
                        int userId = objPhone.getUserId();
                        UserDetails user = ContactsLoaderDB.userDetailsMap.get(userId);
                        if (user.getDisplayName() == null || user.getDisplayName().isEmpty())
                            lableName = objPhone.getFirstName() + " " + objPhone.getLastName();
                        else
                            lableName = user.getDisplayName();
                        user.getColorCode();
                    } else if (objUid.getEmailId() != 0) {
                        int emailId = objUid.getEmailId();
                        Email obj = ContactsLoaderDB.emailMap.get(String.valueOf(emailId));
                        int userId = obj.getUserId();
                        UserDetails user = ContactsLoaderDB.userDetailsMap.get(userId);
                        if (user.getDisplayName() == null || user.getDisplayName().isEmpty())
                            lableName = obj.getFirstName() + " " + obj.getLastName();
                        else
                            lableName = user.getDisplayName();
                        user.getColorCode();
                    } else {
                        ContactColor.values()[4].toString();
                        lableName = objUid.getFirstName() + " " + objUid.getLastName();
                    }
                    viewHolder.replyMsgName.setText(lableName);
                    viewHolder.replyMsgText.setText(details.getOrgMsg());
                }
            }
        } else {
            viewHolder.layoutAction.setVisibility(View.GONE);
        }

        clickOnRelpyMsglayout(viewHolder.layoutAction, details.getOrgMsgUuid(), details.getOrgMsgRepplyToUid());

        // The private-reply name row is hidden on every own order row.
        viewHolder.layoutOrder.setVisibility(View.GONE);

        if (details.getUserUid().compareToIgnoreCase(preferences.getString("uid", "")) == 0) {
            viewHolder.eventSend.setVisibility(View.VISIBLE);
            if (details.getDeli() == 3)
                viewHolder.eventSend.setBackgroundResource(viewed);
            else if (details.getDeli() == 2)
                viewHolder.eventSend.setBackgroundResource(msg_send_on);
            else if (details.getDeli() == 1)
                viewHolder.eventSend.setBackgroundResource(msg_send);
            else if (details.getDeli() == 0)
                viewHolder.eventSend.setBackgroundResource(clock_send);
        }

        // eventAddress holds a JSON array of items, each with pid and coverImage. The number of
        // items picks the layout.
        if (details.getEventAddress() != null && !details.getEventAddress().isEmpty()) {
            String pid;
            String thumbnail;
            try {
                JSONArray jsonArry = new JSONArray(details.getEventAddress());
                // 1 item shows the single large image; 2 items the two-image row; 3 items the
                // three-image row without a counter. 4 or more show the first three plus +N for
                // the rest, so 7 items show +4. An empty array changes nothing.
                if(jsonArry.length()==1){
                    viewHolder.firstImage.setVisibility(View.VISIBLE);
                    pid = jsonArry.getJSONObject(0).getString("pid");
                    thumbnail = jsonArry.getJSONObject(0).getString("coverImage");
                    loadImage(context, pid, thumbnail, chatId, viewHolder.firstImage);

                    viewHolder.layoutButtons.setVisibility(View.GONE);
                    viewHolder.layoutFooter.setVisibility(View.GONE);

                }else if(jsonArry.length()==2){

                    viewHolder.firstImage.setVisibility(View.GONE);
                    viewHolder.layoutButtons.setVisibility(View.VISIBLE);

                    pid = jsonArry.getJSONObject(0).getString("pid");
                    String pid2 = jsonArry.getJSONObject(1).getString("pid");
                    thumbnail = jsonArry.getJSONObject(0).getString("coverImage");
                    String thumbnail2 = jsonArry.getJSONObject(1).getString("coverImage");
                    loadImage(context, pid, thumbnail, chatId, viewHolder.imageItem2);
                    loadImage(context, pid2, thumbnail2, chatId, viewHolder.imageItem3);

                    viewHolder.layoutFooter.setVisibility(View.GONE);

                }else if (jsonArry.length() == 3) {

                    viewHolder.firstImage.setVisibility(View.GONE);
                    viewHolder.layoutButtons.setVisibility(View.GONE);
                    viewHolder.layoutFooter.setVisibility(View.VISIBLE);

                    pid = jsonArry.getJSONObject(0).getString("pid");
                    String pid2 = jsonArry.getJSONObject(1).getString("pid");
                    String pid3 = jsonArry.getJSONObject(2).getString("pid");
                    thumbnail = jsonArry.getJSONObject(0).getString("coverImage");
                    String thumbnail2 = jsonArry.getJSONObject(1).getString("coverImage");
                    String thumbnail3 = jsonArry.getJSONObject(2).getString("coverImage");

                    loadImage(context, pid, thumbnail, chatId, viewHolder.fourthImage);
                    loadImage(context, pid2, thumbnail2, chatId, viewHolder.fifthImage);
                    loadImage(context, pid3, thumbnail3, chatId, viewHolder.imageItem6);

                    viewHolder.dividerView.setVisibility(View.GONE);
                    viewHolder.moreText.setVisibility(View.GONE);

                } else if (jsonArry.length() >= 4) {

                    viewHolder.firstImage.setVisibility(View.GONE);
                    viewHolder.layoutButtons.setVisibility(View.GONE);
                    viewHolder.layoutFooter.setVisibility(View.VISIBLE);

                    pid = jsonArry.getJSONObject(0).getString("pid");
                    String pid2 = jsonArry.getJSONObject(1).getString("pid");
                    String pid3 = jsonArry.getJSONObject(2).getString("pid");
                    thumbnail = jsonArry.getJSONObject(0).getString("coverImage");
                    String thumbnail2 = jsonArry.getJSONObject(1).getString("coverImage");
                    String thumbnail3 = jsonArry.getJSONObject(2).getString("coverImage");

                    loadImage(context, pid, thumbnail, chatId, viewHolder.fourthImage);
                    loadImage(context, pid2, thumbnail2, chatId, viewHolder.fifthImage);
                    loadImage(context, pid3, thumbnail3, chatId, viewHolder.imageItem6);

                    viewHolder.dividerView.setVisibility(View.VISIBLE);
                    viewHolder.moreText.setVisibility(View.VISIBLE);
                    // Counts the items beyond the three shown: length minus 3.
                    viewHolder.moreText.setText("+" + (jsonArry.length() - 3));
                }

            } catch (Exception e) {
                // malformed event data leaves the image slots as they are
            }
        }

        // Opens MainScreenActivity on the cart, flagged with comeFrom, and passes this message's
        // id and chatId.
        viewHolder.layoutItems.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainScreenActivity.class);
                intent.putExtra("toOpen", "cart");
                intent.putExtra("comeFrom", true);
                intent.putExtra("uuid", details.getId());
                intent.putExtra("chatId", chatId);
                context.startActivity(intent);
            }

        });

        return rowView;
    }

    /**
     * View holder for showOrderPlacedRec. textOrderPrice is bound to the sender-name view
     * (R.id.name), layoutAction to rl_two and layoutButtons to rl_three.
     */
    class ChatOrderPlaceRec {
        TextView textOrderPrice;
        RelativeLayout layoutRoot;
        TextView eventTitle;
        RelativeLayout layoutItems;
        ImageView eventSend;
        RelativeLayout eventLayout;
        TextView eventTime;
        RelativeLayout layoutOrder;
        TextView replyMsgTextName;
        EmojiconTextView replyMsgText;
        RelativeLayout layoutAction;
        RelativeLayout layoutButtons;
        ImageView firstImage;
        ImageView fourImage;
        ImageView fiveImage;
        ImageView imageItem2;
        ImageView imageItem3;
        ImageView imageItem6;
        TextView moreText;
        View dividerView;
    }
    /**
     * Received order message: received margins and bubble, a coloured quote name, the group sender
     * name on the first row of a run, and the same thumbnail rules as the own order. A tap opens
     * the reply/view-order sheet.
     */
    @SuppressLint("InflateParams")
    private View showOrderPlacedRec(View convertView, ViewGroup parent, final ChatDetails chatDetails, final int pos) {
        View view = convertView;
        ChatOrderPlaceRec orderPlaceRec ;
        if (view == null) {
            view = inflater.inflate(R.layout.chat_order_placed_rec, parent, false);
            orderPlaceRec = new ChatOrderPlaceRec();

            orderPlaceRec.textOrderPrice = (TextView) view.findViewById(R.id.name);
            orderPlaceRec.layoutRoot = (RelativeLayout) view.findViewById(R.id.main);

            orderPlaceRec.eventLayout = (RelativeLayout) view.findViewById(R.id.rl_event);
            orderPlaceRec.eventTitle = (TextView) view.findViewById(R.id.event_title);

            orderPlaceRec.layoutItems = (RelativeLayout) view.findViewById(R.id.rl_vi);

            orderPlaceRec.eventTime = (TextView) view.findViewById(R.id.eventtime);

            orderPlaceRec.eventSend = (ImageView) view.findViewById(R.id.eventsend);

            orderPlaceRec.layoutOrder = (RelativeLayout) view.findViewById(R.id.relpy_msg_layout);
            orderPlaceRec.replyMsgTextName = (TextView) view.findViewById(R.id.reply_msg_Text_name);
            orderPlaceRec.replyMsgText = (EmojiconTextView) view.findViewById(R.id.reply_msg_Text);

            orderPlaceRec.firstImage = (ImageView) view.findViewById(R.id.first);
            orderPlaceRec.imageItem2 = (ImageView) view.findViewById(R.id.second);
            orderPlaceRec.imageItem3 = (ImageView) view.findViewById(R.id.third);

            orderPlaceRec.fourImage = (ImageView) view.findViewById(R.id.four);
            orderPlaceRec.fiveImage = (ImageView) view.findViewById(R.id.five);
            orderPlaceRec.imageItem6 = (ImageView) view.findViewById(R.id.six);

            orderPlaceRec.layoutAction = (RelativeLayout) view.findViewById(R.id.rl_two);
            orderPlaceRec.layoutButtons = (RelativeLayout) view.findViewById(R.id.rl_three);
            orderPlaceRec.moreText = (TextView) view.findViewById(R.id.moretext);
            orderPlaceRec.dividerView = view.findViewById(R.id.sixMore);

            view.setTag(orderPlaceRec);
        } else {
            orderPlaceRec = (ChatOrderPlaceRec) view.getTag();
        }


        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(convertDpToPx(257), RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The bottom gap is 1 dp for the last row or when the next row has the same sender, else 6
        // dp.
        if (pos != tempList.size() - 1) {
            ChatDetails chatDetailsPreviouse = (ChatDetails) tempList.get(pos + 1);

            if (lastChatUid.compareTo(chatDetailsPreviouse.getUserUid()) == 0) {
                rlp.setMargins(convertDpToPx(10), 0, convertDpToPx(60), convertDpToPx(bottomOneValue));
            } else {
                rlp.setMargins(convertDpToPx(10), 0, convertDpToPx(60), convertDpToPx(bottomSixValue));
            }
        } else {
            rlp.setMargins(convertDpToPx(10), 0, convertDpToPx(60), convertDpToPx(bottomOneValue));
        }
        orderPlaceRec.eventLayout.setBackgroundResource(bubble_someone1_6);
        orderPlaceRec.eventLayout.setLayoutParams(rlp);


        // One-time highlight; the end colour parses to fully transparent.
        if(Constant.highLightUUid.compareTo(chatDetails.getId()) == 0){
            Constant.highLightUUid = "";
            ObjectAnimator anim = ObjectAnimator.ofObject(orderPlaceRec.layoutRoot,
                    "backgroundColor",
                    new ArgbEvaluator(),
                    Color.parseColor("#b0deef"),
                    Color.parseColor("#00000000"));
            anim.setDuration(1000);
            anim.start();
        }

        /* Original message */
        if (chatDetails.getOrgMsg() != null && !chatDetails.getOrgMsg().isEmpty()) {
            orderPlaceRec.layoutOrder.setVisibility(View.VISIBLE);

            String orgRepplyToUid = chatDetails.getOrgMsgRepplyToUid();

            // The quote name is you for the current user. Known uids get a name and colour;
            // unknown uids hide the quote.
            if (orgRepplyToUid.compareToIgnoreCase(preferences.getString("uid", "")) == 0) {
                orderPlaceRec.layoutOrder.setVisibility(View.VISIBLE);
                orderPlaceRec.replyMsgTextName.setText(context.getString(R.string.you));

                orderPlaceRec.replyMsgText.setText(chatDetails.getOrgMsg());

            }else {
                if(ContactsLoaderDB.uidMap.containsKey(orgRepplyToUid.trim())){
                    orderPlaceRec.layoutOrder.setVisibility(View.VISIBLE);

                    UidDataClass udc = ContactsLoaderDB.uidMap.get(orgRepplyToUid.trim());
                    String colorCode;
                    String displayName;
                    if (udc.getPhoneId() != 0) {
                        Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(udc.getPhoneId()));
                        int userId = phone.getUserId();
                        UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
                        if (userDetails.getDisplayName() == null || userDetails.getDisplayName().isEmpty()) {
                            displayName = phone.getFirstName() + " " + phone.getLastName();
                        } else {
                            displayName = userDetails.getDisplayName();
                        }
                        colorCode = userDetails.getColorCode();
                    }else{

                        // Here a non-zero email id is checked before the uid record's own names.
                        // Those names come with the fifth ContactColor constant as their colour.
                        if (udc.getEmailId() != 0) {
                            int emailId = udc.getEmailId();
                            Email em = ContactsLoaderDB.emailMap.get(String.valueOf(emailId));

                            int userId = em.getUserId();
                            UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
                            if (userDetails.getDisplayName() == null || userDetails.getDisplayName().isEmpty()) {
                                displayName = em.getFirstName() + " " + em.getLastName();
                            } else {
                                displayName = userDetails.getDisplayName();
                            }
                            colorCode = userDetails.getColorCode();

                        }else{
                            colorCode = ContactColor.values()[4].toString();
                            displayName = udc.getFirstName() + " " + udc.getLastName();
                        }
                    }

                    orderPlaceRec.replyMsgTextName.setText(displayName);
                    orderPlaceRec.replyMsgText.setText(chatDetails.getOrgMsg());
                    orderPlaceRec.replyMsgTextName.setTextColor(Color.parseColor("#" + colorCode));
                }else{
                    orderPlaceRec.layoutOrder.setVisibility(View.GONE);
                }
            }
        }else{
            orderPlaceRec.layoutOrder.setVisibility(View.GONE);
        }

        clickOnRelpyMsglayout(orderPlaceRec.layoutOrder, chatDetails.getOrgMsgUuid() , chatDetails.getOrgMsgRepplyToUid());
        /* Original message */

        if(Constant.groupChatBoolean) {
            // Group only: the name shows at position 0 and whenever the previous row's sender
            // differs from this row's.
            if (pos != 0) {
                ChatDetails chatDetailsPreviouse = (ChatDetails) tempList.get(pos - 1);
                if (lastChatUid.compareTo(chatDetailsPreviouse.getUserUid()) == 0) {
                    orderPlaceRec.textOrderPrice.setVisibility(View.GONE);
                } else {
                    orderPlaceRec.textOrderPrice.setVisibility(View.VISIBLE);
                }
            } else {
                orderPlaceRec.textOrderPrice.setVisibility(View.VISIBLE);
            }


            String name = chatDetails.getUsersLocalDisplayName();
            if (name != null && !name.isEmpty()) {
                orderPlaceRec.textOrderPrice.setText(name.trim());
                clickOnName(orderPlaceRec.textOrderPrice, chatDetails.getUserUid(), context, name.trim());
            }

            if (chatDetails.getUserContactCode() != null && !chatDetails.getUserContactCode().isEmpty()) {
                orderPlaceRec.textOrderPrice.setTextColor(Color.parseColor("#" + chatDetails.getUserContactCode()));
            }
        }else{
            orderPlaceRec.textOrderPrice.setVisibility(View.GONE);
        }

        orderPlaceRec.eventLayout.setVisibility(View.VISIBLE);

        orderPlaceRec.eventTitle.setVisibility(View.VISIBLE);
        orderPlaceRec.eventTitle.setText(chatDetails.getGroupMsgText());
        orderPlaceRec.eventTitle.setTextSize(font);


        orderPlaceRec.eventTime.setVisibility(View.VISIBLE);
        if (integertime != 0) {
            String formateTime = formatter.format(new Date(integertime));
            orderPlaceRec.eventTime.setText(formateTime);

        }


        if (chatDetails.getUserUid().compareToIgnoreCase(preferences.getString("uid", "")) == 0) {
            orderPlaceRec.eventSend.setVisibility(View.VISIBLE);
            if (chatDetails.getDeli() == 3) {
                orderPlaceRec.eventSend.setBackgroundResource(viewed);
            } else if (chatDetails.getDeli() == 2) {
                orderPlaceRec.eventSend.setBackgroundResource(msg_send_on);
            } else if (chatDetails.getDeli() == 1) {
                orderPlaceRec.eventSend.setBackgroundResource(msg_send);
            } else if (chatDetails.getDeli() == 0) {
                orderPlaceRec.eventSend.setBackgroundResource(clock_send);
            }
        }

        // Same JSON item rules as the own order, for 1, 2, 3 or 4 or more items, with +N counting
        // items past the third. Parse errors are ignored.
        if(chatDetails.getEventAddress() != null && !chatDetails.getEventAddress().isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(chatDetails.getEventAddress());
                if (jsonArray.length() == 1) {
                    orderPlaceRec.firstImage.setVisibility(View.VISIBLE);
                    String pid1 = jsonArray.getJSONObject(0).getString("pid");
                    String coverImage1 = jsonArray.getJSONObject(0).getString("coverImage");
                    loadImage(context, pid1, coverImage1, chatId, orderPlaceRec.firstImage);
                    orderPlaceRec.layoutAction.setVisibility(View.GONE);
                    orderPlaceRec.layoutButtons.setVisibility(View.GONE);
                } else if (jsonArray.length() == 2) {
                    orderPlaceRec.firstImage.setVisibility(View.GONE);
                    orderPlaceRec.layoutAction.setVisibility(View.VISIBLE);
                    String pid1 = jsonArray.getJSONObject(0).getString("pid");
                    String pid2 = jsonArray.getJSONObject(1).getString("pid");

                    String coverImage1 = jsonArray.getJSONObject(0).getString("coverImage");
                    String coverImage2 = jsonArray.getJSONObject(1).getString("coverImage");
                    loadImage(context, pid1, coverImage1, chatId, orderPlaceRec.imageItem2);
                    loadImage(context, pid2, coverImage2, chatId, orderPlaceRec.imageItem3);
                    orderPlaceRec.layoutButtons.setVisibility(View.GONE);
                } else if (jsonArray.length() == 3) {
                    orderPlaceRec.firstImage.setVisibility(View.GONE);
                    orderPlaceRec.layoutAction.setVisibility(View.GONE);
                    orderPlaceRec.layoutButtons.setVisibility(View.VISIBLE);

                    String pid1 = jsonArray.getJSONObject(0).getString("pid");
                    String pid2 = jsonArray.getJSONObject(1).getString("pid");
                    String pid3 = jsonArray.getJSONObject(2).getString("pid");


                    String coverImage1 = jsonArray.getJSONObject(0).getString("coverImage");
                    String coverImage2 = jsonArray.getJSONObject(1).getString("coverImage");
                    String coverImage3 = jsonArray.getJSONObject(2).getString("coverImage");
                    loadImage(context, pid1, coverImage1, chatId, orderPlaceRec.fourImage);
                    loadImage(context, pid2, coverImage2, chatId, orderPlaceRec.fiveImage);
                    loadImage(context, pid3, coverImage3, chatId, orderPlaceRec.imageItem6);
                    orderPlaceRec.dividerView.setVisibility(View.GONE);
                    orderPlaceRec.moreText.setVisibility(View.GONE);
                } else if (jsonArray.length() >= 4) {
                    orderPlaceRec.firstImage.setVisibility(View.GONE);
                    orderPlaceRec.layoutAction.setVisibility(View.GONE);
                    orderPlaceRec.layoutButtons.setVisibility(View.VISIBLE);

                    String pid1 = jsonArray.getJSONObject(0).getString("pid");
                    String pid2 = jsonArray.getJSONObject(1).getString("pid");
                    String pid3 = jsonArray.getJSONObject(2).getString("pid");


                    String coverImage1 = jsonArray.getJSONObject(0).getString("coverImage");
                    String coverImage2 = jsonArray.getJSONObject(1).getString("coverImage");
                    String coverImage3 = jsonArray.getJSONObject(2).getString("coverImage");
                    loadImage(context, pid1, coverImage1, chatId, orderPlaceRec.fourImage);
                    loadImage(context, pid2, coverImage2, chatId, orderPlaceRec.fiveImage);
                    loadImage(context, pid3, coverImage3, chatId, orderPlaceRec.imageItem6);
                    orderPlaceRec.dividerView.setVisibility(View.VISIBLE);
                    orderPlaceRec.moreText.setVisibility(View.VISIBLE);
                    orderPlaceRec.moreText.setText("+" + (jsonArray.length() - 3));
                }
            }catch (Exception ignore){}
        }

        // Opens the action sheet with the sender's local uuid as the quoted message and the
        // sender's uid as the reply target.
        orderPlaceRec.layoutItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTakeAction(context, chatDetails.getSenderMsgLocalUUID(), chatDetails.getUserUid(), chatDetails);
            }
        });
        return view;
    }
    /**
     * Bottom sheet with two actions for a received order. Reply opens the canned product replies
     * quoting this order; view order opens the cart for this message. Both actions dismiss the
     * sheet.
     */
    private void showTakeAction(final Context context, final String uuid, final String repplyToUid, final ChatDetails details) {
        ViewHolder holder = new ViewHolder(R.layout.replylist);
        final DialogPlus dialog = DialogPlus.newDialog(context)
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setCancelable(true)
                .create();
        // The holder view is the inflated replylist layout, and its two text views are relabelled
        // here.
        View holderView = dialog.getHolderView();

        TextView tv = (TextView) holderView.findViewById(R.id.tv_sendLocation);
        tv.setText(context.getString(R.string.reply));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsgForProduct(context, uuid, repplyToUid);


                    dialog.dismiss();

            }
        });
        TextView tv1 = (TextView) holderView.findViewById(R.id.tv_orderConfirmed);
        tv1.setText(context.getString(R.string.viewOrder));
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainScreenActivity.class);
                intent.putExtra("toOpen", "cart");
                intent.putExtra("comeFrom",true);
                intent.putExtra("uuid",details.getId());
                intent.putExtra("chatId",chatId);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Download of a received video. showVideo passes its download button as btn_download. Expiry
     * rule, table choice and bar reset are the same as for the file download.
     */
    private void videoDownloadListener(final ImageView expandProfileChat, final ImageView btn_download, final ProgressBar progressBarFile, final ProgressBar progressBarDownload, final LinearLayout linearLayout, final ChatDetails chatDetails) {
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else if (chatDetails.getExpiresIn() != null && !chatDetails.getExpiresIn().isEmpty() && Long.parseLong(chatDetails.getExpiresIn()) > System.currentTimeMillis()) {
                        String table;
                        if (Constant.groupChatBoolean) {
                            table = "EtherGrp";
                        } else {
                            table = "EtherPrivate";
                        }
                        progressBarFile.setProgress(0);
                        progressBarFile.setSecondaryProgress(100);
                        progressBarDownload.setProgress(0);
                        progressBarDownload.setSecondaryProgress(0);
                        ChatScreenActivity.downloadRecieved(expandProfileChat, btn_download, progressBarFile, progressBarDownload, chatDetails, mydb, table, Constant.getTempId(), chatDetails.getId(), ApplicationLoader.getContext());
                    } else {
                        Toast.makeText(context, context.getString(R.string.fileNolonger), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    // ---------------------------------------------------------------- getView and the row kinds

    private static final int SELECTED = 0x5533B5E5;
    // Display names of senders and quoted users, looked up once per uid.
    private final Map<String, String> names = new HashMap<>();

    /**
     * Draws the row of its view type (see getItemViewType): the address, order, auto-reply and
     * handle-link kinds have their own renderers above, the others are built from chat_row_own /
     * chat_row_rec (one part shown per kind) or chat_row_info / chat_row_load_more.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row, its type and the shared fields are set before dispatch, because several
        // renderers read integertime and lastChatUid instead of the row.
        ChatDetails cd = (ChatDetails) tempList.get(position);
        int type = getItemViewType(position);
        integertime = cd.getGroupMsgDateTime();
        lastChatUid = cd.getUserUid();
        // True when the previous row has the same sender. It only affects the layout choice in the
        // two address renderers.
        boolean samePerson = position > 0
                && cd.getUserUid().equals(((ChatDetails) tempList.get(position - 1)).getUserUid());
        // Own rows are types below 10, plus 24 (own product) and 30. Type 0, a row with no listed
        // cast, therefore counts as own, while 10 and 31 are received.
        boolean own = type < 10 || type == 24 || type == 30;
        // A recycled view drops any selection or highlight colour before it is bound again;
        // selected rows get the overlay back below.
        if (convertView != null) {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        View v;
        switch (type) {
            case 1: case 11: v = showImage(convertView, parent, cd, position, own); break;
            case 2: case 12: v = showVideo(convertView, parent, cd, position, own); break;
            case 3: case 13: v = showFile(convertView, parent, cd, position, own); break;
            case 4: case 14: v = showAudio(convertView, parent, cd, position, own); break;
            case 5: case 15: v = showSticker(convertView, parent, cd, position, own); break;
            case 6: case 16: v = showLocation(convertView, parent, cd, position, own); break;
            case 7: case 17: v = showContact(convertView, parent, cd, position, own); break;
            case 8: case 18: v = showEvent(convertView, parent, cd, position, own); break;
            case 9: case 19: v = showDeleted(convertView, parent, cd, position, own); break;
            case 20: v = showLoadMore(convertView, parent); break;
            case 21: case 23: case 35: v = showInfo(convertView, parent, cd, type); break;
            case 22: v = showBirthday(convertView, parent, cd, position); break;
            case 24: case 25: v = showProduct(convertView, parent, cd, position, own); break;
            case 26: v = showAddressOwn(convertView, parent, samePerson, cd, position); break;
            case 27: v = showAddressRec(convertView, parent, samePerson, cd, position); break;
            case 28: v = showOrderPlacedRec(convertView, parent, cd, position); break;
            case 29: v = showOrderPlacedOwn(convertView, parent, cd, position); break;
            case 32: v = showAutoReplyRec(convertView, parent, cd, position); break;
            case 33: v = showLinkMsgOwn(convertView, parent, cd, position); break;
            case 34: v = showLinkMsgRec(convertView, parent, cd, position); break;
            default: v = showMessage(convertView, parent, cd, position, own); // text, emoji, edited, link
        }
        // Selection overlay in the SELECTED colour, whose alpha byte 0x55 makes it partly
        // transparent.
        if (mSelectedItemsIds.get(position)) {
            v.setBackgroundColor(SELECTED);
        }
        return v;
    }

    /**
     * The kinds without a dedicated layout start from one of these two layouts, and each show
     * method makes only its own part visible.
     */
    private View row(ViewGroup parent, boolean own) {
        return inflater.inflate(own ? R.layout.chat_row_own : R.layout.chat_row_rec, parent, false);
    }

    /**
     * Display name for a uid: the you string for the current user, compared without case,
     * otherwise a cached EtherReceiveMsgServiceClass.getName lookup.
     */
    private String nameOf(String uid) {
        if (uid.equalsIgnoreCase(preferences.getString("uid", ""))) {
            return context.getString(R.string.you);
        }
        // names keeps one entry per uid for the adapter's lifetime, so a uid with a non-null name
        // is looked up once.
        String name = names.get(uid);
        if (name == null) {
            name = EtherReceiveMsgServiceClass.getName(uid, mydb, "");
            names.put(uid, name);
        }
        return name;
    }

    /**
     * The parts every kind shares: the flash of a row scrolled to, the sender's name in a group
     * (first row of a run), the quoted message, the time and the delivery tick of an own message.
     */
    private void bindCommon(View v, ChatDetails cd, int pos, boolean own, TextView sender, RelativeLayout quote,
                            TextView quoteName, TextView quoteText, TextView time, ImageView status) {
        // One-time highlight: the id is cleared before the 1-second fade, so the fade runs once.
        if (Constant.highLightUUid.equals(cd.getId())) {
            Constant.highLightUUid = "";
            ObjectAnimator fade = ObjectAnimator.ofObject(v, "backgroundColor", new ArgbEvaluator(),
                    Color.parseColor("#b0deef"), Color.TRANSPARENT);
            fade.setDuration(1000);
            fade.start();
        }
        if (sender != null) {
            String name = cd.getUsersLocalDisplayName();
            // The sender name needs all of these: a received row, a group chat, a non-empty local
            // display name, and either position 0 or a different sender on the previous row. Rows
            // A, A, B show it on rows 0 and 2.
            boolean show = !own && Constant.groupChatBoolean && name != null && !name.isEmpty()
                    && (pos == 0 || !cd.getUserUid().equals(((ChatDetails) tempList.get(pos - 1)).getUserUid()));
            sender.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                sender.setText(name.trim());
                // Colour codes are hex without #. An empty code leaves the current colour.
                if (!cd.getUserContactCode().isEmpty()) {
                    sender.setTextColor(Color.parseColor("#" + cd.getUserContactCode()));
                }
                clickOnName(sender, cd.getUserUid(), context, name.trim());
            }
        }
        // The quote's name comes from nameOf, so the current user reads as you and others by their
        // cached name.
        if (quote != null) {
            if (cd.getOrgMsg() == null || cd.getOrgMsg().isEmpty()) {
                quote.setVisibility(View.GONE);
            } else {
                quote.setVisibility(View.VISIBLE);
                quoteName.setText(nameOf(cd.getOrgMsgRepplyToUid()));
                quoteText.setText(cd.getOrgMsg());
                clickOnRelpyMsglayout(quote, cd.getOrgMsgUuid(), cd.getOrgMsgRepplyToUid());
            }
        }
        // The time is read from the row itself, not from integertime.
        time.setText(formatter.format(new Date(cd.getGroupMsgDateTime())));
        // Ticks show only on own rows: 3 viewed, 2 and 1 the two send icons, and any other value
        // the clock, so 5 also shows the clock.
        if (status != null) {
            status.setVisibility(own ? View.VISIBLE : View.GONE);
            if (own) {
                status.setBackgroundResource(cd.getDeli() == 3 ? viewed : cd.getDeli() == 2 ? msg_send_on
                        : cd.getDeli() == 1 ? msg_send : clock_send);
            }
        }
    }

    /** "To <name>" on an own group message sent to one member (private reply). */
    private void bindTarget(TextView to, ChatDetails cd) {
        // Hidden when repliedTo is null or empty; otherwise the chat_to string is filled with that
        // member's name.
        boolean show = cd.getRepliedTo() != null && !cd.getRepliedTo().isEmpty();
        to.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            to.setText(context.getString(R.string.chat_to, nameOf(cd.getRepliedTo())));
        }
    }

    /**
     * True only for a non-empty path to an existing file. Null and empty paths return false
     * without touching the disk.
     */
    private static boolean hasFile(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /**
     * Upload and download controls of a file row. Own: the retry (upload) button until the file
     * is up, the progress while it goes up. Received: the download button until the file is here,
     * the progress while it comes. The cancel button stops either.
     */
    private void bindTransfer(ChatDetails cd, boolean own, LinearLayout actions, ImageView download, ImageView cancel,
                              ProgressBar loading, ProgressBar progress) {
        // Transfer state comes from Constant.fileMap under the message id. A transfer counts as
        // running when an entry exists and has started or holds a download task.
        FileUpload fu = Constant.fileMap.get(cd.getId());
        boolean running = fu != null && (fu.isStart() || fu.getDownloadTask() != null);
        // Done means uploaded for own rows (fileStart equals 1) and present on disk for received
        // rows.
        boolean done = own ? cd.getFileStart() == 1 : hasFile(cd.getFilePath());
        // Visibility rules: done and idle hides the whole action strip; not done and idle shows
        // only the download/retry button; running shows the cancel button and both bars. A
        // received image with no file and no task therefore shows just the download button.
        actions.setVisibility(done && !running ? View.GONE : View.VISIBLE);
        download.setVisibility(!done && !running ? View.VISIBLE : View.GONE);
        // Own rows turn the same icon by 180 degrees so it serves as the upload/retry button.
        download.setRotation(own ? 180 : 0);
        cancel.setVisibility(running ? View.VISIBLE : View.GONE);
        loading.setVisibility(running ? View.VISIBLE : View.GONE);
        progress.setVisibility(running ? View.VISIBLE : View.GONE);
        // The running entry is pointed at this row's bars, and the bar is set to its current value
        // truncated to int, so 42.7 shows 42.
        if (running) {
            fu.setProgressBar(progress);
            fu.setTempProgressBar(loading);
            progress.setProgress((int) fu.getValue());
        }
    }

    /** Shows a local file, else a base64 preview, else the given drawable. */
    private void showPicture(ImageView view, String path, String preview, int fallback) {
        view.setVisibility(View.VISIBLE);
        // Local .mp4 and .3gp files are not loaded as pictures; they fall through to the preview.
        if (hasFile(path) && !path.endsWith(".mp4") && !path.endsWith(".3gp")) {
            Glide.with(context).load(new File(path)).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).into(view);
            return;
        }
        // The preview is a base64 string turned into a bitmap by CompressedCode.StringToBitMap. An
        // empty preview or a null bitmap gives the fallback drawable.
        Bitmap bitmap = preview == null || preview.isEmpty() ? null : CompressedCode.StringToBitMap(preview);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(fallback);
        }
    }

    /** Opens a downloaded or sent file with the app the system picks. */
    private void openOnClick(View view, final String path) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the attachment panel open, the tap only closes it. A missing file makes the
                // tap do nothing.
                if (ChatScreenActivity.chatInstance != null && ChatScreenActivity.chatInstance.isShownAttachment()) {
                    ChatScreenActivity.chatInstance.hideAttactment();
                } else if (hasFile(path)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(path)), CompressedCode.getMimeType(path));
                        // goOutside is set just before leaving the app. If starting the viewer
                        // throws, for example because no app handles the type, cannotOpen is
                        // shown.
                        Constant.goOutside = true;
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, context.getString(R.string.cannotOpen), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /** Text, emoji, edited and link messages. */
    private View showMessage(View v, ViewGroup parent, ChatDetails cd, int pos, boolean own) {
        EmojiconTextView text;
        if (own) {
            // ListView recycles views within a view type, so a recycled view here carries the
            // holder this branch created. A fresh view has no holder and is inflated.
            ChatMessageOwn h = v == null ? null : (ChatMessageOwn) v.getTag();
            if (h == null) {
                v = row(parent, true);
                h = new ChatMessageOwn();
                h.layoutBody = v.findViewById(R.id.rl_bubble);
                h.textMessage = v.findViewById(R.id.tv_message);
                h.textName = v.findViewById(R.id.replyName);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                h.imageStatus = v.findViewById(R.id.iv_status);
                // The text part of the shared layout is made visible once, when the view is
                // created.
                h.textMessage.setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            text = h.textMessage;
            // Own rows pass no sender view, so no name is shown, and they pass the status view for
            // the tick.
            bindCommon(v, cd, pos, true, null, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, h.imageStatus);
            // The replyName view shows the private-reply target.
            bindTarget(h.textName, cd);
        } else {
            ChatMessageRec h = v == null ? null : (ChatMessageRec) v.getTag();
            if (h == null) {
                v = row(parent, false);
                h = new ChatMessageRec();
                h.textMessage = v.findViewById(R.id.tv_message);
                h.textName = v.findViewById(R.id.name);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                h.textMessage.setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            text = h.textMessage;
            // Received rows pass the name view and no status view.
            bindCommon(v, cd, pos, false, h.textName, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, null);
        }
        text.setText(cd.getGroupMsgText());
        // Text size in sp from the font preference.
        text.setTextSize(font);
        return v;
    }

    /**
     * Image row: a thumbnail, a caption and transfer controls. Own rows retry uploads through the
     * download button; received rows download through it.
     */
    private View showImage(View v, ViewGroup parent, ChatDetails cd, int pos, boolean own) {
        ImageView thumb, download, cancel;
        ProgressBar loading, progress;
        LinearLayout actions;
        EmojiconTextView caption;
        if (own) {
            ChatImageOwn h = v == null ? null : (ChatImageOwn) v.getTag();
            if (h == null) {
                v = row(parent, true);
                h = new ChatImageOwn();
                h.layoutRoot = v.findViewById(R.id.main);
                h.layoutBubble = v.findViewById(R.id.rl_bubble);
                h.frameImage = v.findViewById(R.id.fl_media);
                h.imageThumb = v.findViewById(R.id.iv_thumb);
                h.layoutActions = v.findViewById(R.id.ll_actions);
                h.imageDownload = v.findViewById(R.id.iv_download);
                h.imageIcon = v.findViewById(R.id.iv_cancel);
                h.progressLoading = v.findViewById(R.id.pb_loading);
                h.progressDownload = v.findViewById(R.id.pb_progress);
                h.textCaption = v.findViewById(R.id.tv_caption);
                h.textStatus = v.findViewById(R.id.replyName);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                h.imageStatus = v.findViewById(R.id.iv_status);
                h.frameImage.setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            thumb = h.imageThumb;
            download = h.imageDownload;
            cancel = h.imageIcon;
            loading = h.progressLoading;
            progress = h.progressDownload;
            actions = h.layoutActions;
            caption = h.textCaption;
            bindCommon(v, cd, pos, true, null, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, h.imageStatus);
            bindTarget(h.textStatus, cd);
            // The message id goes in as imageCaption, which resendButtonForImage uses as the
            // fileMap key that bindTransfer reads.
            resendButtonForImage(download, progress, loading, cancel, cd.getId(), mydb, cd);
        } else {
            ChatImageRec h = v == null ? null : (ChatImageRec) v.getTag();
            if (h == null) {
                v = row(parent, false);
                h = new ChatImageRec();
                h.layoutRoot = v.findViewById(R.id.main);
                h.layoutBubble = v.findViewById(R.id.rl_bubble);
                h.frameImage = v.findViewById(R.id.fl_media);
                h.imageThumb = v.findViewById(R.id.iv_thumb);
                h.layoutImage = v.findViewById(R.id.ll_actions);
                h.imageDownload = v.findViewById(R.id.iv_download);
                h.imageIcon = v.findViewById(R.id.iv_cancel);
                h.progressLoading = v.findViewById(R.id.pb_loading);
                h.progressDownload = v.findViewById(R.id.pb_progress);
                h.textCaption = v.findViewById(R.id.tv_caption);
                h.textName = v.findViewById(R.id.name);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                h.frameImage.setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            thumb = h.imageThumb;
            download = h.imageDownload;
            cancel = h.imageIcon;
            loading = h.progressLoading;
            progress = h.progressDownload;
            actions = h.layoutImage;
            caption = h.textCaption;
            bindCommon(v, cd, pos, false, h.textName, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, null);
            // Received rows wire the download button through imgDownloadListener as its second
            // argument.
            imgDownloadListener(thumb, download, progress, loading, actions, cd);
        }
        // The thumbnail comes from the local image, else the base64 file avatar, else the
        // missing-image drawable.
        showPicture(thumb, cd.getFilePath(), cd.getFileAvatar(), imageNot);
        openOnClick(thumb, cd.getFilePath());
        cancelImageDownLoadCase(cd, cancel, progress, loading, download, null);
        // The listeners are attached first; bindTransfer then decides which of those controls are
        // visible.
        bindTransfer(cd, own, actions, download, cancel, loading, progress);
        // The caption is hidden when fileText is empty.
        caption.setVisibility(cd.getFileText().isEmpty() ? View.GONE : View.VISIBLE);
        caption.setText(cd.getFileText());
        return v;
    }

    /**
     * Video row: thumbnail, caption, transfer controls, and a tap on the thumbnail that opens the
     * video file.
     */
    private View showVideo(View v, ViewGroup parent, ChatDetails cd, int pos, boolean own) {
        CircularImageView thumb;
        ImageView download, cancel;
        ProgressBar loading, progress;
        LinearLayout actions;
        if (own) {
            ChatVideoOwn h = v == null ? null : (ChatVideoOwn) v.getTag();
            if (h == null) {
                v = row(parent, true);
                h = new ChatVideoOwn();
                h.layoutRoot = v.findViewById(R.id.main);
                h.layoutBubble = v.findViewById(R.id.rl_bubble);
                h.frameVideo = v.findViewById(R.id.fl_media);
                h.imageThumb = v.findViewById(R.id.civ_thumb);
                h.imagePlay = v.findViewById(R.id.iv_play);
                h.layoutActions = v.findViewById(R.id.ll_actions);
                h.imageDownload = v.findViewById(R.id.iv_download);
                h.imagePause = v.findViewById(R.id.iv_cancel);
                h.progressLoading = v.findViewById(R.id.pb_loading);
                h.progressPlay = v.findViewById(R.id.pb_progress);
                h.textCaption = v.findViewById(R.id.tv_caption);
                h.textStatus = v.findViewById(R.id.replyName);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                h.imageStatus = v.findViewById(R.id.iv_status);
                h.frameVideo.setVisibility(View.VISIBLE);
                h.imagePlay.setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            thumb = h.imageThumb;
            download = h.imageDownload;
            cancel = h.imagePause;
            loading = h.progressLoading;
            progress = h.progressPlay;
            actions = h.layoutActions;
            bindCommon(v, cd, pos, true, null, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, h.imageStatus);
            bindTarget(h.textStatus, cd);
            h.textCaption.setVisibility(cd.getFileText().isEmpty() ? View.GONE : View.VISIBLE);
            h.textCaption.setText(cd.getFileText());
            // Own retry: the download button is the retry button, the loading bar and the progress
            // bar are passed in that order, and the cancel icon shows while re-sending.
            resendButtonForVideo(download, loading, progress, cancel, cd.getId());
            // The recorded video stays at its own path (downloadUrl); the sent copy may be only its thumbnail.
            openOnClick(thumb, hasFile(cd.getDownloadUrl()) ? cd.getDownloadUrl() : cd.getFilePath());
        } else {
            ChatVideoRec h = v == null ? null : (ChatVideoRec) v.getTag();
            if (h == null) {
                v = row(parent, false);
                h = new ChatVideoRec();
                h.layoutRoot = v.findViewById(R.id.main);
                h.layoutBubble = v.findViewById(R.id.rl_bubble);
                h.frameVideo = v.findViewById(R.id.fl_media);
                h.imageThumb = v.findViewById(R.id.civ_thumb);
                h.imagePlay = v.findViewById(R.id.iv_play);
                h.layoutVideo = v.findViewById(R.id.ll_actions);
                h.imageDownload = v.findViewById(R.id.iv_download);
                h.imagePause = v.findViewById(R.id.iv_cancel);
                h.progressLoading = v.findViewById(R.id.pb_loading);
                h.progressPlay = v.findViewById(R.id.pb_progress);
                h.textCaption = v.findViewById(R.id.tv_caption);
                h.textName = v.findViewById(R.id.name);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                h.frameVideo.setVisibility(View.VISIBLE);
                h.imagePlay.setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            thumb = h.imageThumb;
            download = h.imageDownload;
            cancel = h.imagePause;
            loading = h.progressLoading;
            progress = h.progressPlay;
            actions = h.layoutVideo;
            bindCommon(v, cd, pos, false, h.textName, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, null);
            h.textCaption.setVisibility(cd.getFileText().isEmpty() ? View.GONE : View.VISIBLE);
            h.textCaption.setText(cd.getFileText());
            videoDownloadListener(thumb, download, progress, loading, actions, cd);
            openOnClick(thumb, cd.getFilePath());
        }
        // An empty path is passed, so the thumbnail always comes from the base64 preview or the
        // missing-video drawable.
        showPicture(thumb, "", cd.getFileAvatar(), videoNot);
        cancelVideoDownLoadCase(cd, cancel, progress, loading, download, null);
        bindTransfer(cd, own, actions, download, cancel, loading, progress);
        return v;
    }

    /**
     * File row: the name, the size text and transfer controls. A tap on the icon's parent opens
     * the local file.
     */
    private View showFile(View v, ViewGroup parent, ChatDetails cd, int pos, boolean own) {
        ImageView icon, download, cancel;
        ProgressBar loading, progress;
        LinearLayout actions;
        TextView name, size;
        if (own) {
            ChatFileOwn h = v == null ? null : (ChatFileOwn) v.getTag();
            if (h == null) {
                v = row(parent, true);
                h = new ChatFileOwn();
                h.layoutRoot = v.findViewById(R.id.main);
                h.layoutBubble = v.findViewById(R.id.rl_bubble);
                h.imageFileIcon = v.findViewById(R.id.iv_file_icon);
                h.textFileName = v.findViewById(R.id.tv_file_name);
                h.textFileSize = v.findViewById(R.id.tv_file_size);
                h.layoutFooter = v.findViewById(R.id.ll_actions);
                h.imageDownload = v.findViewById(R.id.iv_download);
                h.imageIcon = v.findViewById(R.id.iv_cancel);
                h.progressDownload = v.findViewById(R.id.pb_loading);
                h.progressFile = v.findViewById(R.id.pb_progress);
                h.textStatus = v.findViewById(R.id.replyName);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                h.imageStatus = v.findViewById(R.id.iv_status);
                v.findViewById(R.id.ll_file).setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            icon = h.imageFileIcon;
            name = h.textFileName;
            size = h.textFileSize;
            download = h.imageDownload;
            cancel = h.imageIcon;
            loading = h.progressDownload;
            progress = h.progressFile;
            actions = h.layoutFooter;
            bindCommon(v, cd, pos, true, null, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, h.imageStatus);
            bindTarget(h.textStatus, cd);
            // Own retry passes the current uid as sender, an empty caption, chatId as msgXmppid
            // and the message id as msgUuid.
            resendButtonForFile(download, progress, cancel, cd.getFilePath(), preferences.getString("uid", ""), "", chatId, cd.getId());
        } else {
            ChatFileRec h = v == null ? null : (ChatFileRec) v.getTag();
            if (h == null) {
                v = row(parent, false);
                h = new ChatFileRec();
                h.layoutRoot = v.findViewById(R.id.main);
                h.layoutBubble = v.findViewById(R.id.rl_bubble);
                h.imageFileIcon = v.findViewById(R.id.iv_file_icon);
                h.textFileName = v.findViewById(R.id.tv_file_name);
                h.textFileSize = v.findViewById(R.id.tv_file_size);
                h.imageDownload = v.findViewById(R.id.iv_download);
                h.imageIcon = v.findViewById(R.id.iv_cancel);
                h.progressDownload = v.findViewById(R.id.pb_loading);
                h.progressFile = v.findViewById(R.id.pb_progress);
                h.textName = v.findViewById(R.id.name);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                v.findViewById(R.id.ll_file).setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            icon = h.imageFileIcon;
            name = h.textFileName;
            size = h.textFileSize;
            download = h.imageDownload;
            cancel = h.imageIcon;
            loading = h.progressDownload;
            progress = h.progressFile;
            // The received holder has no field for the action strip, so the strip is the download
            // button's parent.
            actions = (LinearLayout) download.getParent();
            bindCommon(v, cd, pos, false, h.textName, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, null);
            fileDownloadListener(icon, download, progress, loading, cd);
        }
        String fileName = cd.getFileName();
        // Appends the extension when the name has no dot: report with pdf becomes report.pdf, and
        // a.txt stays as it is.
        if (!fileName.contains(".") && !cd.getFileExtension().isEmpty()) {
            fileName = fileName + "." + cd.getFileExtension();
        }
        name.setText(fileName);
        size.setText(sizeText(cd.getFileSize()));
        // The tap target is the icon's parent, so the whole icon area opens the file.
        openOnClick((View) icon.getParent(), cd.getFilePath());
        cancelFileDownLoadCase(cd, cancel, progress, loading, download);
        bindTransfer(cd, own, actions, download, cancel, loading, progress);
        return v;
    }

    /**
     * Parses the byte count as a double and formats it with CompressedCode.size. Null or
     * non-numeric input gives an empty string.
     */
    private static String sizeText(String bytes) {
        try {
            return CompressedCode.size(Double.parseDouble(bytes));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Audio row: play button, seek bar, duration label and transfer controls. Own rows retry
     * uploads through the download button; received rows download through it.
     */
    private View showAudio(View v, ViewGroup parent, ChatDetails cd, int pos, boolean own) {
        ImageView playButton, download, cancel;
        ProgressBar loading, progress;
        SeekBar seek;
        TextView duration;
        LinearLayout actions;
        if (own) {
            ChatAudioOwn h = v == null ? null : (ChatAudioOwn) v.getTag();
            if (h == null) {
                v = row(parent, true);
                h = new ChatAudioOwn();
                h.layoutRoot = v.findViewById(R.id.main);
                h.layoutBubble = v.findViewById(R.id.rl_bubble);
                h.imagePlay = v.findViewById(R.id.iv_audio_play);
                h.seekAudio = v.findViewById(R.id.sb_audio);
                h.textDuration = v.findViewById(R.id.tv_duration);
                h.layoutFooter = v.findViewById(R.id.ll_actions);
                h.imageDownload = v.findViewById(R.id.iv_download);
                h.imagePause = v.findViewById(R.id.iv_cancel);
                h.progressLoading = v.findViewById(R.id.pb_loading);
                h.progressPlay = v.findViewById(R.id.pb_progress);
                h.textStatus = v.findViewById(R.id.replyName);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                h.imageStatus = v.findViewById(R.id.iv_status);
                v.findViewById(R.id.ll_audio).setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            playButton = h.imagePlay;
            seek = h.seekAudio;
            duration = h.textDuration;
            download = h.imageDownload;
            cancel = h.imagePause;
            loading = h.progressLoading;
            progress = h.progressPlay;
            actions = h.layoutFooter;
            bindCommon(v, cd, pos, true, null, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, h.imageStatus);
            bindTarget(h.textStatus, cd);
            resendButtonForAudio(download, progress, cancel, cd.getFilePath(), preferences.getString("uid", ""), "", chatId, cd.getId());
        } else {
            ChatAudioRec h = v == null ? null : (ChatAudioRec) v.getTag();
            if (h == null) {
                v = row(parent, false);
                h = new ChatAudioRec();
                h.layoutRoot = v.findViewById(R.id.main);
                h.layoutBubble = v.findViewById(R.id.rl_bubble);
                h.imagePlay = v.findViewById(R.id.iv_audio_play);
                h.seekAudio = v.findViewById(R.id.sb_audio);
                h.textDuration = v.findViewById(R.id.tv_duration);
                h.layoutFooter = v.findViewById(R.id.ll_actions);
                h.imageDownload = v.findViewById(R.id.iv_download);
                h.imagePause = v.findViewById(R.id.iv_cancel);
                h.progressLoading = v.findViewById(R.id.pb_loading);
                h.progressPlay = v.findViewById(R.id.pb_progress);
                h.textName = v.findViewById(R.id.name);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                v.findViewById(R.id.ll_audio).setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            playButton = h.imagePlay;
            seek = h.seekAudio;
            duration = h.textDuration;
            download = h.imageDownload;
            cancel = h.imagePause;
            loading = h.progressLoading;
            progress = h.progressPlay;
            actions = h.layoutFooter;
            bindCommon(v, cd, pos, false, h.textName, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, null);
            audioDownloadListener(playButton, download, progress, loading, cd);
        }
        // The row whose id equals Constant.playingUuid hands its seek bar to ChatScreenActivity.
        // Other rows reset the bar to 0 and show the size text in the duration label.
        boolean playing = Constant.playingUuid.equals(cd.getId());
        // Own rows use the white play icon; received rows use the normal one.
        playButton.setImageResource(own ? play_own : play);
        if (playing) {
            ChatScreenActivity.seekBar = seek;
        } else {
            seek.setProgress(0);
            duration.setText(sizeText(cd.getFileSize()));
        }
        // Playback started from this button begins at once (playerAutoStart is true).
        clickOnAudioPlay(playButton, seek, duration, cd.getId(), true);
        cancelAudioDownLoadCase(cd, cancel, progress, loading, download);
        bindTransfer(cd, own, actions, download, cancel, loading, progress);
        return v;
    }

    private View showSticker(View v, ViewGroup parent, ChatDetails cd, int pos, boolean own) {
        ImageView sticker;
        if (own) {
            ChatStickerOwn h = v == null ? null : (ChatStickerOwn) v.getTag();
            if (h == null) {
                v = row(parent, true);
                h = new ChatStickerOwn();
                h.layoutRoot = v.findViewById(R.id.main);
                h.layoutBody = v.findViewById(R.id.rl_bubble);
                h.imageSticker = v.findViewById(R.id.iv_sticker);
                h.textStatus = v.findViewById(R.id.replyName);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                h.imageStatus = v.findViewById(R.id.iv_status);
                // The bubble background is removed once at creation, so only the sticker image
                // shows.
                h.layoutBody.setBackground(null);
                h.imageSticker.setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            sticker = h.imageSticker;
            bindCommon(v, cd, pos, true, null, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, h.imageStatus);
            bindTarget(h.textStatus, cd);
        } else {
            ChatStickerRec h = v == null ? null : (ChatStickerRec) v.getTag();
            if (h == null) {
                v = row(parent, false);
                h = new ChatStickerRec();
                h.layoutRoot = v.findViewById(R.id.main);
                h.imageSticker = v.findViewById(R.id.iv_sticker);
                h.textName = v.findViewById(R.id.name);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                v.findViewById(R.id.rl_bubble).setBackground(null);
                h.imageSticker.setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            sticker = h.imageSticker;
            bindCommon(v, cd, pos, false, h.textName, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, null);
        }
        // The sticker's own file when this device has the pack, else its picture on the sticker host.
        if (hasFile(cd.getFilePath())) {
            Glide.with(context).load(new File(cd.getFilePath())).dontAnimate().into(sticker);
        } else {
            Glide.with(context).load(Constant.stickerGetUrl + cd.getFileName()).placeholder(R.drawable.nophotos).dontAnimate().into(sticker);
        }
        return v;
    }

    /**
     * Location row: a map image from the local file, its base64 preview or the default map
     * drawable, the message text as title, and a tap that opens the coordinates in a map viewer.
     */
    private View showLocation(View v, ViewGroup parent, final ChatDetails cd, int pos, boolean own) {
        ImageView map;
        if (own) {
            ChatLocationOwn h = v == null ? null : (ChatLocationOwn) v.getTag();
            if (h == null) {
                v = row(parent, true);
                h = new ChatLocationOwn();
                h.layoutRoot = v.findViewById(R.id.main);
                h.layoutBubble = v.findViewById(R.id.rl_bubble);
                h.frameMap = v.findViewById(R.id.fl_media);
                h.imageMap = v.findViewById(R.id.iv_thumb);
                h.textLocationTitle = v.findViewById(R.id.tv_caption);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                h.imageStatus = v.findViewById(R.id.iv_status);
                h.frameMap.setVisibility(View.VISIBLE);
                h.textLocationTitle.setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            map = h.imageMap;
            h.textLocationTitle.setText(cd.getGroupMsgText());
            bindCommon(v, cd, pos, true, null, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, h.imageStatus);
        } else {
            ChatLocationRec h = v == null ? null : (ChatLocationRec) v.getTag();
            if (h == null) {
                v = row(parent, false);
                h = new ChatLocationRec();
                h.layoutRoot = v.findViewById(R.id.main);
                h.layoutBubble = v.findViewById(R.id.rl_bubble);
                h.frameMap = v.findViewById(R.id.fl_media);
                h.imageMap = v.findViewById(R.id.iv_thumb);
                h.textLocationTitle = v.findViewById(R.id.tv_caption);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                h.frameMap.setVisibility(View.VISIBLE);
                h.textLocationTitle.setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            map = h.imageMap;
            h.textLocationTitle.setText(cd.getGroupMsgText());
            // The received holder has no name field, so the name view is found on each bind.
            bindCommon(v, cd, pos, false, (TextView) v.findViewById(R.id.name), h.layoutReply, h.textReplyName,
                    h.textReplyMessage, h.textTime, null);
        }
        showPicture(map, cd.getFilePath(), cd.getFileAvatar(), R.drawable.event_map_default);
        locationListener(map, cd);
        return v;
    }

    /**
     * Shared-contact row: the contact name from the message text, the carried picture or the
     * default one, and a tap that lists the contact's phones and emails.
     */
    private View showContact(View v, ViewGroup parent, final ChatDetails cd, int pos, boolean own) {
        CircleImageView avatar;
        TextView name;
        LinearLayout body;
        if (own) {
            ChatContactOwn h = v == null ? null : (ChatContactOwn) v.getTag();
            if (h == null) {
                v = row(parent, true);
                h = new ChatContactOwn();
                h.layoutRoot = v.findViewById(R.id.main);
                h.layoutBubble = v.findViewById(R.id.rl_bubble);
                h.circleAvatar = v.findViewById(R.id.civ_contact);
                h.textContactName = v.findViewById(R.id.tv_contact_name);
                h.layoutFooter = v.findViewById(R.id.ll_contact);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                h.imageStatus = v.findViewById(R.id.iv_status);
                h.layoutFooter.setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            avatar = h.circleAvatar;
            name = h.textContactName;
            body = h.layoutFooter;
            bindCommon(v, cd, pos, true, null, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, h.imageStatus);
        } else {
            ChatContactRec h = v == null ? null : (ChatContactRec) v.getTag();
            if (h == null) {
                v = row(parent, false);
                h = new ChatContactRec();
                h.layoutRoot = v.findViewById(R.id.main);
                h.layoutBubble = v.findViewById(R.id.rl_bubble);
                h.circleAvatar = v.findViewById(R.id.civ_contact);
                h.textContactName = v.findViewById(R.id.tv_contact_name);
                h.layoutFooter = v.findViewById(R.id.ll_contact);
                h.textName = v.findViewById(R.id.name);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                h.layoutFooter.setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            avatar = h.circleAvatar;
            name = h.textContactName;
            body = h.layoutFooter;
            bindCommon(v, cd, pos, false, h.textName, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, null);
        }
        name.setText(cd.getGroupMsgText());
        // A received contact carries its picture (base64) in the address column.
        Bitmap picture = cd.getEventAddress().isEmpty() ? null : CompressedCode.StringToBitMap(cd.getEventAddress());
        if (picture != null) {
            avatar.setImageBitmap(picture);
        } else {
            avatar.setImageResource(defaut_pic);
        }
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactDetails(cd);
            }
        });
        return v;
    }

    /** The phones and emails of a shared contact (stored under the message's id). */
    private void showContactDetails(ChatDetails cd) {
        // Reads the first shared-contact row for the message id. Phones and emails are stored as
        // JSON-style arrays whose brackets and quotes are stripped, so ["111","222"] becomes
        // 111,222. With no row, the dialog shows only the title.
        StringBuilder details = new StringBuilder();
        Cursor c = mydb.getShareContact(cd.getId());
        if (c.moveToFirst()) {
            details.append(c.getString(c.getColumnIndex("phones")).replace("[", "").replace("]", "").replace("\"", ""))
                    .append('\n')
                    .append(c.getString(c.getColumnIndex("emails")).replace("[", "").replace("]", "").replace("\"", ""));
        }
        c.close();
        // Always uses the MyAppDialog style; the OK button only closes the dialog.
        new AlertDialog.Builder(context, R.style.MyAppDialog).setTitle(cd.getGroupMsgText())
                .setMessage(details.toString().trim()).setPositiveButton(R.string.ok, null).show();
    }

    /**
     * Event row: title, formatted start time, address and description, an ack thumb, and a tap
     * that opens ShowEventActivity with every event field.
     */
    private View showEvent(View v, ViewGroup parent, final ChatDetails cd, int pos, boolean own) {
        TextView title, date, note;
        ImageView ack;
        LinearLayout body;
        if (own) {
            ChatEventOwn h = v == null ? null : (ChatEventOwn) v.getTag();
            if (h == null) {
                v = row(parent, true);
                h = new ChatEventOwn();
                h.layoutRoot = v.findViewById(R.id.main);
                h.layoutBubble = v.findViewById(R.id.rl_bubble);
                h.layoutEvent = v.findViewById(R.id.ll_event);
                h.textEventTitle = v.findViewById(R.id.tv_event_title);
                h.textDate = v.findViewById(R.id.tv_event_date);
                h.textNote = v.findViewById(R.id.tv_event_note);
                h.imageEventIcon = v.findViewById(R.id.iv_ack);
                h.textStatus = v.findViewById(R.id.replyName);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                h.imageStatus = v.findViewById(R.id.iv_status);
                h.layoutEvent.setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            title = h.textEventTitle;
            date = h.textDate;
            note = h.textNote;
            ack = h.imageEventIcon;
            body = h.layoutEvent;
            bindCommon(v, cd, pos, true, null, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, h.imageStatus);
            bindTarget(h.textStatus, cd);
        } else {
            ChatEventRec h = v == null ? null : (ChatEventRec) v.getTag();
            if (h == null) {
                v = row(parent, false);
                h = new ChatEventRec();
                h.layoutRoot = v.findViewById(R.id.main);
                h.layoutBubble = v.findViewById(R.id.rl_bubble);
                h.layoutEvent = v.findViewById(R.id.ll_event);
                h.textEventTitle = v.findViewById(R.id.tv_event_title);
                h.textDate = v.findViewById(R.id.tv_event_date);
                h.textNote = v.findViewById(R.id.tv_event_note);
                h.imageEventIcon = v.findViewById(R.id.iv_ack);
                h.textName = v.findViewById(R.id.name);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                h.layoutEvent.setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            title = h.textEventTitle;
            date = h.textDate;
            note = h.textNote;
            ack = h.imageEventIcon;
            body = h.layoutEvent;
            bindCommon(v, cd, pos, false, h.textName, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, null);
            // Only received rows get the ack tap handler; own rows show the icon state without
            // one.
            ackListener(ack, cd);
        }
        title.setText(cd.getGroupMsgText());
        // The start, epoch ms, as ShowEventActivity shows it.
        date.setText(cd.getEventTime().isEmpty() ? ""
                : new SimpleDateFormat("hh:mm a, E, dd MMM yyyy").format(new Date(Long.valueOf(cd.getEventTime()))));
        // Address and description are joined by a newline and trimmed. Hall with an empty
        // description gives Hall, and two empty values give an empty note.
        note.setText((cd.getEventAddress() + "\n" + cd.getEventDesc()).trim());
        setAckImage(cd, ack);
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, com.ralvatia.onemessenger.ShowEventActivity.class);
                intent.putExtra("ack", cd.getGroupMsgAck());
                intent.putExtra("ackMsgCount", cd.getGroupMsgAckCount());
                intent.putExtra("chatId", chatId);
                intent.putExtra("eventAddress", cd.getEventAddress());
                intent.putExtra("eventDate", cd.getEventDate());
                intent.putExtra("eventDesc", cd.getEventDesc());
                intent.putExtra("eventLatitude", cd.getLatitude());
                intent.putExtra("eventLongitude", cd.getLongitude());
                intent.putExtra("eventTime", cd.getEventTime());
                // isHandle is true only when a GroupInfo for chatId is loaded and marked as a
                // handle.
                intent.putExtra("isHandle", GroupMessageLoader.groupMsgMap.containsKey(chatId)
                        && GroupMessageLoader.groupMsgMap.get(chatId).isHandle());
                intent.putExtra("memberCount", cd.getMemberCount());
                intent.putExtra("msgId", cd.getGroupMsgResId());
                intent.putExtra("msgTime", cd.getGroupMsgDateTime());
                intent.putExtra("msgType", cd.getMsgType());
                intent.putExtra("text", cd.getGroupMsgText());
                intent.putExtra("userUid", cd.getUserUid());
                intent.putExtra("uuid", cd.getId());
                context.startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Deleted message: the italic chat_deleted text and the time. The own holder has no time
     * field, so the time view is found on each bind.
     */
    private View showDeleted(View v, ViewGroup parent, ChatDetails cd, int pos, boolean own) {
        EmojiconTextView text;
        if (own) {
            ChatDeleteOwn h = v == null ? null : (ChatDeleteOwn) v.getTag();
            if (h == null) {
                v = row(parent, true);
                h = new ChatDeleteOwn();
                h.layoutRoot = v.findViewById(R.id.main);
                h.textDeleted = v.findViewById(R.id.tv_message);
                v.setTag(h);
            }
            text = h.textDeleted;
        } else {
            ChatDeleteRec h = v == null ? null : (ChatDeleteRec) v.getTag();
            if (h == null) {
                v = row(parent, false);
                h = new ChatDeleteRec();
                h.layoutRoot = v.findViewById(R.id.main);
                h.textDeleted = v.findViewById(R.id.tv_message);
                h.textTime = v.findViewById(R.id.tv_time);
                v.setTag(h);
            }
            text = h.textDeleted;
        }
        text.setVisibility(View.VISIBLE);
        text.setText(context.getString(R.string.chat_deleted));
        text.setTypeface(null, android.graphics.Typeface.ITALIC);
        ((TextView) v.findViewById(R.id.tv_time)).setText(formatter.format(new Date(cd.getGroupMsgDateTime())));
        return v;
    }

    /** The birthday wish of the One Messenger chat. */
    private View showBirthday(View v, ViewGroup parent, ChatDetails cd, int pos) {
        // The holder is reused through the tag as in the other rows; only the text, its size and
        // the time are bound.
        ChatBirthdayRec h = v == null ? null : (ChatBirthdayRec) v.getTag();
        if (h == null) {
            v = row(parent, false);
            h = new ChatBirthdayRec();
            h.layoutRoot = v.findViewById(R.id.main);
            h.frameAvatar = v.findViewById(R.id.fl_media);
            h.imageBirthday = v.findViewById(R.id.iv_thumb);
            h.textName = v.findViewById(R.id.name);
            h.textMessage = v.findViewById(R.id.tv_message);
            h.textTime = v.findViewById(R.id.tv_time);
            h.textMessage.setVisibility(View.VISIBLE);
            v.setTag(h);
        }
        h.textMessage.setText(cd.getGroupMsgText());
        h.textMessage.setTextSize(font);
        h.textTime.setText(formatter.format(new Date(cd.getGroupMsgDateTime())));
        return v;
    }

    /** A product offered in a store chat: its name, price and store, and its picture when here. */
    private View showProduct(View v, ViewGroup parent, ChatDetails cd, int pos, boolean own) {
        ImageView picture;
        TextView name, price, note;
        if (own) {
            ChatProductOwn h = v == null ? null : (ChatProductOwn) v.getTag();
            if (h == null) {
                v = row(parent, true);
                h = new ChatProductOwn();
                h.layoutRoot = v.findViewById(R.id.main);
                h.layoutBubble = v.findViewById(R.id.rl_bubble);
                h.frameProduct = v.findViewById(R.id.fl_media);
                h.imageProduct = v.findViewById(R.id.iv_thumb);
                h.layoutProduct = v.findViewById(R.id.ll_event);
                h.textProductName = v.findViewById(R.id.tv_event_title);
                h.textProductPrice = v.findViewById(R.id.tv_event_date);
                h.textProductNote = v.findViewById(R.id.tv_event_note);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.textTime = v.findViewById(R.id.tv_time);
                h.imageStatus = v.findViewById(R.id.iv_status);
                h.layoutProduct.setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            picture = h.imageProduct;
            name = h.textProductName;
            price = h.textProductPrice;
            note = h.textProductNote;
            bindCommon(v, cd, pos, true, null, h.layoutReply, h.textReplyName, h.textReplyMessage, h.textTime, h.imageStatus);
        } else {
            ChatProductRec h = v == null ? null : (ChatProductRec) v.getTag();
            if (h == null) {
                v = row(parent, false);
                h = new ChatProductRec();
                h.layoutRoot = v.findViewById(R.id.main);
                h.layoutBubble = v.findViewById(R.id.rl_bubble);
                h.frameProduct = v.findViewById(R.id.fl_media);
                h.imageProduct = v.findViewById(R.id.iv_thumb);
                h.layoutProduct = v.findViewById(R.id.ll_event);
                h.textProductName = v.findViewById(R.id.tv_event_title);
                h.textProductPrice = v.findViewById(R.id.tv_event_date);
                h.textProductNote = v.findViewById(R.id.tv_event_note);
                h.textName = v.findViewById(R.id.name);
                h.layoutReply = v.findViewById(R.id.relpy_msg_layout);
                h.textReplyName = v.findViewById(R.id.reply_msg_Text_name);
                h.textReplyMessage = v.findViewById(R.id.reply_msg_Text);
                h.layoutProduct.setVisibility(View.VISIBLE);
                v.setTag(h);
            }
            picture = h.imageProduct;
            name = h.textProductName;
            price = h.textProductPrice;
            note = h.textProductNote;
            // The received holder has no time field, so that view is found on each bind.
            bindCommon(v, cd, pos, false, h.textName, h.layoutReply, h.textReplyName, h.textReplyMessage,
                    (TextView) v.findViewById(R.id.tv_time), null);
        }
        // The product row keeps the currency in longitude, the price in eventTime, the store in fileText.
        name.setText(cd.getGroupMsgText());
        // Joins the currency and the price with a space and trims, so an empty currency leaves
        // just the price.
        price.setText((cd.getLongitude() + " " + cd.getEventTime()).trim());
        note.setText(cd.getFileText());
        ((View) picture.getParent()).setVisibility(hasFile(cd.getFilePath()) ? View.VISIBLE : View.GONE);
        // The picture area is shown, and the image loaded, only when a local file exists.
        if (hasFile(cd.getFilePath())) {
            showPicture(picture, cd.getFilePath(), "", imageNot);
        }
        return v;
    }

    /** The unread marker, a missed call line and a group change line ("Ann left"). */
    private View showInfo(View v, ViewGroup parent, ChatDetails cd, int type) {
        // The holder class is chosen by type only when the view is inflated. Recycling within a
        // type keeps the same class, so the instanceof checks below pick the matching text.
        if (v == null) {
            v = inflater.inflate(R.layout.chat_row_info, parent, false);
            if (type == 21) {
                Unread h = new Unread();
                h.textUnread = v.findViewById(R.id.tv_info);
                v.setTag(h);
            } else if (type == 23) {
                ChatMissedRec h = new ChatMissedRec();
                h.textMissed = v.findViewById(R.id.tv_info);
                v.setTag(h);
            } else {
                GroupChange h = new GroupChange();
                h.textGroupChange = v.findViewById(R.id.tv_info);
                v.setTag(h);
            }
        }
        Object tag = v.getTag();
        if (tag instanceof Unread) {
            ((Unread) tag).textUnread.setText(context.getString(R.string.chat_unread));
        } else if (tag instanceof ChatMissedRec) {
            ((ChatMissedRec) tag).textMissed.setText(cd.getGroupMsgText().isEmpty()
                    ? context.getString(R.string.missed) : cd.getGroupMsgText());
        } else {
            ((GroupChange) tag).textGroupChange.setText(cd.getGroupMsgText());
        }
        return v;
    }

    /** The first row while older messages are in the DB: a tap loads the page before them. */
    private View showLoadMore(View v, ViewGroup parent) {
        // A fresh view is inflated from chat_row_load_more, and the click handler is set again on
        // every bind.
        LoadMore h = v == null ? null : (LoadMore) v.getTag();
        if (h == null) {
            v = inflater.inflate(R.layout.chat_row_load_more, parent, false);
            h = new LoadMore();
            h.buttonLoadMore = v.findViewById(R.id.btn_load_more);
            v.setTag(h);
        }
        // Does nothing while chatInstance is null.
        h.buttonLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatScreenActivity.chatInstance != null) {
                    ChatScreenActivity.chatInstance.loadEarlier();
                }
            }
        });
        return v;
    }

    /**
     * The count is the current size of tempList.
     */
    @Override
    public int getCount() {
        return tempList.size();
    }
    /**
     * Rows with the same header id share one sticky header. A time of 0 maps to id 0, so all such
     * rows share that header.
     */
    @Override
    public long getHeaderId(int position) {
        ChatDetails chatDetails = (ChatDetails) tempList.get(position);
        if (chatDetails.getGroupMsgDateTime() != 0) {
            return CompressedCode.getDateHeader(chatDetails.getGroupMsgDateTime());
        } else {
            return 0;
        }
    }
    /**
     * Date header: CompressedCode.getDateStatus text for the row's time, trimmed and sized like
     * message text. It is hidden when the time is 0.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        HeaderViewHolder holder;

        ChatDetails chatDetails = (ChatDetails) tempList.get(position);

        if (view == null) {
            holder = new HeaderViewHolder();
            view = inflater.inflate(R.layout.header_for_chat, parent, false);
            holder.textHeader = (TextView) view.findViewById(R.id.showTime);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }


        if (chatDetails.getGroupMsgDateTime() != 0) {

            String date = CompressedCode.getDateStatus(chatDetails.getGroupMsgDateTime());

            holder.textHeader.setVisibility(View.VISIBLE);
            holder.textHeader.setText(date.trim());
            holder.textHeader.setTextSize(font);

        } else {
            holder.textHeader.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public Object getItem(int location) {
        return tempList.get(location);
    }

    /**
     * Ids are positions, so a row's id changes when earlier rows are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int value = 0;
        ChatDetails chatDetails = (ChatDetails) tempList.get(position);
        // Side effect: stores this row's uid in lastChatUid, as getView also does.
        lastChatUid = chatDetails.getUserUid();

        // The load and unread flags are checked first, so rows with those flags never reach the
        // cast switch.
        if(chatDetails.isLoadFlag()){
            value = 20;
        }else if(chatDetails.isUnReadFlag()){
            value = 21;
        } else if (Constant.groupChatBoolean && chatDetails.getGroupMsgResId() == 0
                && "receivedMsg".equals(chatDetails.getMsgType()) && "textMsg".equals(chatDetails.getCast())) {
            // A local line of the group, e.g. "Ann left" (EtherReceiveMsgServiceClass.loadData): no server id.
            value = 35;
        }
        else if (chatDetails.getCast() != null && !chatDetails.getCast().isEmpty()) {
            // Own rows: ChatType values 2 to 10 map to types 1 to 9 (image through deleted in
            // getView's order). 16 maps to 24 (product), 17 to 26 (address), 18 to 29 (order), 19
            // to 30, and 21 to 33 (handle link).
            if (chatDetails.getUserUid().equals(preferences.getString("uid", ""))) {
                switch (ChatType.valueOf(chatDetails.getCast()).getValue()) {
                    case 2:
                        value = 1;
                        break;
                    case 3:
                        value = 2;
                        break;
                    case 4:
                        value = 3;
                        break;
                    case 5:
                        value = 4;
                        break;
                    case 6:
                        value = 5;
                        break;
                    case 7:
                        value = 6;
                        break;
                    case 8:
                        value = 7;
                        break;
                    case 9:
                        value = 8;
                        break;
                    case 10:
                        value = 9;
                        break;
                    case 21:
                        value = 33;
                        break;
                    case 16:
                        value = 24;
                        break;
                    case 19:
                        value = 30;
                        break;
                    case 17:
                        value = 26;
                        break;
                    case 18:
                        value = 29;
                        break;
                }
            } else if (!chatDetails.getUserUid().equals(preferences.getString("uid", ""))) {
                // Received rows: values 1, 13, 14 and 15 give 10 (text), and 2 to 10 give 11 to
                // 19. 11 gives 22 (birthday), 12 gives 23 (missed call), 16 gives 25, 17 gives 27,
                // 18 gives 28, 19 gives 31, 20 gives 32 (auto-reply) and 21 gives 34.
                switch (ChatType.valueOf(chatDetails.getCast()).getValue()) {
                    case 1:
                    case 13:
                    case 14:
                    case 15:
                        value = 10;
                        break;
                    case 2:
                        value = 11;
                        break;
                    case 3:
                        value = 12;
                        break;
                    case 4:
                        value = 13;
                        break;
                    case 5:
                        value = 14;
                        break;
                    case 6:
                        value = 15;
                        break;
                    case 7:
                        value = 16;
                        break;
                    case 8:
                        value = 17;
                        break;
                    case 9:
                        value = 18;
                        break;
                    case 10:
                        value = 19;
                        break;
                    case 11:
                        value = 22;
                        break;
                    case 12:
                        value = 23;
                        break;
                    case 21:
                        value = 34;
                        break;
                    case 16:
                        value = 25;
                        break;
                    case 19:
                        value = 31;
                        break;
                    case 20:
                        value = 32;
                        break;
                    case 17:
                        value = 27;
                        break;
                    case 18:
                        value = 28;
                        break;
                }
            }
        }
        // Values range from 0 to 35, all below getViewTypeCount.
        return value;
    }

    /**
     * Returns the live selection array, so callers see later toggles.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * ListView requires every type from getItemViewType to be below this count; 37 allows types 0
     * to 36.
     */
    @Override
    public int getViewTypeCount()
    {
        return 37;
    }

    /**
     * Removes the chat item with the given message id from the adapter
     *
     * @param messageId id of the message to remove
     */
    public void remove(String messageId) {
        // The map's position for the id is taken as the row index in tempList. A missing id
        // (negative index) changes nothing. Nothing is redrawn here; callers call
        // notifyDataSetChanged.
        int position = concurrentLinkedHashMap.indexOf(messageId);
        if (position >= 0) {
            tempList.remove(position);
            concurrentLinkedHashMap.remove(messageId);
        }
    }


    /**
     * Removes every id in the set from the map, then rebuilds tempList without those rows, keeping
     * the order of the rest. Nothing is redrawn here.
     */
    public void removeIds(Set<String> hashSet) {
        List<Object> tempList1 = new ArrayList<Object>();

        for (String aObj1 : hashSet) {
            concurrentLinkedHashMap.remove(aObj1);

        }

        for (Object aObj : tempList) {
            if (!hashSet.contains(((ChatDetails) aObj).getId())) {
                tempList1.add(aObj);
            }

        }

        tempList = tempList1;
    }




    /**
     * Discards all selections by replacing the array, then redraws so the overlays disappear.
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Flips the stored state of one position. The list is not redrawn here.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }


    /**
     * Removes a group member in the background. It shows a blocking wait dialog, calls POST with
     * the stored values, then dismisses the dialog.
     */
    private class RemoveMemberApi extends AsyncTask<String, Void, String> {
        String grpName = "";
        boolean isHandle = false;
        String delUid = "";
        String gid = "";
        int autoJoin = 0;

        public RemoveMemberApi(String grpName, boolean isHandle, String delUid, String gid, int autoJoin) {
            this.grpName = grpName;
            this.isHandle = isHandle;
            this.delUid = delUid;
            this.gid = gid;
            this.autoJoin = autoJoin;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... urls) {
            // urls[0] is the group endpoint built in clickOnName.
            return POST(urls[0], grpName, isHandle, delUid, gid, autoJoin);

        }

        /**
         * Dismisses the shared dialog when it is showing. Any exception, such as a window that is
         * already gone, is swallowed.
         */
        protected void dismissProgress(String result) {
            try {
                if (progressDialog != null)
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgress(result);
        }

        /**
         * Runs on the UI thread before doInBackground; KitKat and older use the default dialog
         * theme. The dialog cannot be cancelled, so it stays until onPostExecute.
         */
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                progressDialog = new ProgressDialog(context);
            } else {
                progressDialog = new ProgressDialog(context, R.style.MyAppDialog);
            }

            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getString(R.string.pleaseWait));
            progressDialog.show();
            super.onPreExecute();

        }
    }

    /**
     * Blocks or unblocks a user in the background through postBlockRequest. The dialog handling is
     * the same as in RemoveMemberApi.
     */
    private class BlockRequest extends AsyncTask<String, Void, String> {
        private final String chatId;
        private final SharedPreferences preferences;
        /**
         * 1 blocks and 0 unblocks, passed on as postBlockRequest's block argument.
         */
        private final int value;
        private Context context;

        public BlockRequest(String chatId, SharedPreferences preferences, int value, Context context) {
            this.chatId = chatId;
            this.preferences = preferences;
            this.value = value;
            this.context = context;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... urls) {
            return postBlockRequest(urls[0], chatId, preferences, value);
        }

        protected void dismissProgress(String result) {
            try {
                if (progressDialog != null)
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgress(result);
        }

        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                progressDialog = new ProgressDialog(context);
            } else {
                progressDialog = new ProgressDialog(context, R.style.MyAppDialog);
            }

            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getString(R.string.pleaseWait));
            progressDialog.show();
            super.onPreExecute();

        }
    }


    /**
     * Holder for a group change line in showInfo.
     */
    class GroupChange {
        TextView textGroupChange;
    }

    /**
     * Holder for the unread marker in showInfo.
     */
    class Unread {
        TextView textUnread;
    }

    /**
     * Holder for the load-more button row.
     */
    class LoadMore {
        Button buttonLoadMore;
    }

    /**
     * Holder for own text rows. showMessage fills the bubble, message, private-reply name, quote,
     * time and status views.
     */
    class ChatMessageOwn {
        RelativeLayout layoutRoot;
        ImageView imageAvatar;
        EmojiconTextView textMessage;
        TextView textTime;
        MessageOwn messageOwn;
        TextView textName;
        ImageView imageStatus;
        ImageView imageIcon;
        LinearLayout layoutFooter;
        RelativeLayout layoutBody;
        TextView textReplyName;
        RelativeLayout layoutReply;
        EmojiconTextView textReplyMessage;
        EmojiconTextView textCaption;
        ImageView imageReply;
    }

    /**
     * Holder for received text rows. showMessage fills the message, sender name, quote and time
     * views.
     */
    class ChatMessageRec {
        LinearLayout layoutRoot;
        ImageView imageAvatar;
        EmojiconTextView textMessage;
        TextView textTime;
        MessageOther messageOther;
        TextView textName;
        ImageView imageStatus;
        ImageView imageIcon;
        LinearLayout layoutFooter;
        TextView textReplyName;
        RelativeLayout layoutReply;
        EmojiconTextView textReplyMessage;
        EmojiconTextView textCaption;
        ImageView imageReply;
    }

    /**
     * Holder for own deleted rows; the time view is looked up separately on each bind.
     */
    class ChatDeleteOwn {
        EmojiconTextView textDeleted;
        RelativeLayout layoutRoot;
    }

    /**
     * Holder for received deleted rows.
     */
    class ChatDeleteRec {
        EmojiconTextView textDeleted;
        RelativeLayout layoutRoot;
        TextView textTime;
    }

    /**
     * Holder for the birthday row drawn by showBirthday.
     */
    class ChatBirthdayRec {
        ImageView imageBirthday;
        EmojiconTextView textMessage;
        TextView textTime;
        FrameLayout frameAvatar;
        TextView textName;
        RelativeLayout layoutRoot;
    }

    /**
     * Holder for own image rows. showImage reads the action strip from layoutActions.
     */
    class ChatImageOwn {
        RelativeLayout layoutRoot;
        EmojiconTextView textCaption;
        FrameLayout frameImage;
        ImageView imageThumb;
        ProgressBar progressLoading;
        ProgressBar progressDownload;
        ImageView imageDownload;
        ImageView imageOpen;
        ImageView imageIcon;
        LinearLayout layoutImage;
        TextView textSize;
        LinearLayout layoutFooter;
        TextView textTime;
        ImageView imageAvatar;
        ImageView imageStatus;
        LinearLayout layoutActions;
        TextView textStatus;
        RelativeLayout layoutBubble;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
    }

    /**
     * Holder for received image rows. showImage reads the action strip from layoutImage.
     */
    class ChatImageRec {
        RelativeLayout layoutRoot;
        EmojiconTextView textCaption;
        RelativeLayout layoutBubble;
        FrameLayout frameImage;
        ImageView imageThumb;
        ProgressBar progressLoading;
        ProgressBar progressDownload;
        ImageView imageDownload;
        ImageView imageOpen;
        ImageView imageIcon;
        LinearLayout layoutImage;
        TextView textSize;
        LinearLayout layoutFooter;
        TextView textTime;
        ImageView imageAvatar;
        ImageView imageStatus;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
        TextView textName;
    }


    /**
     * Holder for received product rows in showProduct.
     */
    class ChatProductRec {
        RelativeLayout layoutRoot;
        EmojiconTextView textProductName;
        EmojiconTextView textProductPrice;
        EmojiconTextView textProductNote;
        RelativeLayout layoutBubble;
        FrameLayout frameProduct;
        ImageView imageProduct;
        LinearLayout layoutProduct;
        TextView textProductTitle;
        ImageView imageThumb;
        ImageView imageAvatar;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
        TextView textName;
        EmojiconTextView textCaption;
        RelativeLayout layoutBody;
    }

    /**
     * Holder for own product rows in showProduct.
     */
    class ChatProductOwn {
        RelativeLayout layoutRoot;
        EmojiconTextView textProductName;
        EmojiconTextView textProductPrice;
        EmojiconTextView textProductNote;
        FrameLayout frameProduct;
        ImageView imageProduct;
        LinearLayout layoutProduct;
        TextView textProductTitle;
        ImageView imageThumb;
        ImageView imageStatus;
        LinearLayout layoutFooter;
        TextView textTime;
        RelativeLayout layoutBubble;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
        EmojiconTextView textCaption;
    }

    /**
     * Holder for own video rows. imagePause holds the cancel button, and layoutActions the action
     * strip.
     */
    class ChatVideoOwn {
        EmojiconTextView textCaption;
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        FrameLayout frameVideo;
        CircularImageView imageThumb;
        CircularImageView imageAvatar;
        ProgressBar progressLoading;
        ProgressBar progressPlay;
        ImageView imageDownload;
        ImageView imagePlay;
        ImageView imagePause;
        ImageView imageVideoIcon;
        LinearLayout layoutVideo;
        TextView textSize;
        LinearLayout layoutFooter;
        TextView textTime;
        ImageView imageStatus;
        LinearLayout layoutActions;
        TextView textStatus;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
    }

    /**
     * Holder for received video rows. imagePause holds the cancel button, and layoutVideo the
     * action strip.
     */
    class ChatVideoRec {
        EmojiconTextView textCaption;
        RelativeLayout layoutRoot;
        FrameLayout frameVideo;
        RelativeLayout layoutBubble;
        CircularImageView imageThumb;
        CircularImageView imageAvatar;
        ProgressBar progressLoading;
        ProgressBar progressPlay;
        ImageView imageDownload;
        ImageView imagePlay;
        ImageView imagePause;
        ImageView imageVideoIcon;
        LinearLayout layoutVideo;
        TextView textSize;
        LinearLayout layoutFooter;
        TextView textTime;
        ImageView imageIcon;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
        TextView textName;
    }

    /**
     * Holder for own file rows. layoutFooter is the action strip, and imageIcon the cancel button.
     */
    class ChatFileOwn {
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        ImageView imageFileIcon;
        TextView textFileName;
        TextView textFileSize;
        ProgressBar progressFile;
        ProgressBar progressDownload;
        ImageView imageDownload;
        ImageView imageOpen;
        ImageView imageIcon;
        TextView textTime;
        ImageView imageStatus;
        LinearLayout layoutFooter;
        TextView textStatus;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
    }

    /**
     * Holder for received file rows. The action strip is taken from the download button's parent.
     */
    class ChatFileRec {
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        ImageView imageFileIcon;
        TextView textFileName;
        TextView textFileSize;
        ProgressBar progressFile;
        ProgressBar progressDownload;
        ImageView imageDownload;
        ImageView imageOpen;
        ImageView imageAvatar;
        TextView textTime;
        ImageView imageIcon;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
        TextView textName;
    }

    /**
     * Holder for own location rows.
     */
    class ChatLocationOwn {
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        FrameLayout frameMap;
        ImageView imageMap;
        LinearLayout layoutLocation;
        TextView textLocationTitle;
        ImageView imageStatus;
        LinearLayout layoutFooter;
        TextView textTime;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
    }

    /**
     * Holder for received location rows. The sender name view is looked up on each bind.
     */
    class ChatLocationRec {
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        FrameLayout frameMap;
        ImageView imageMap;
        LinearLayout layoutLocation;
        TextView textLocationTitle;
        ImageView imageAvatar;
        TextView textTime;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
    }

    /**
     * Holder for own event rows. imageEventIcon is the ack thumb.
     */
    class ChatEventOwn {
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        TextView textEventTitle;
        TextView textDate;
        TextView textNote;
        ImageView imageEvent;
        LinearLayout layoutEvent;
        ImageView imageEventIcon;
        ImageView imageStatus;
        TextView textTime;
        FrameLayout frameEvent;
        LinearLayout layoutFooter;
        TextView textStatus;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
    }

    /**
     * Holder for received event rows. imageEventIcon is the ack thumb that ackListener drives.
     */
    class ChatEventRec {
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        TextView textEventTitle;
        TextView textDate;
        TextView textNote;
        ImageView imageEvent;
        LinearLayout layoutEvent;
        ImageView imageEventIcon;
        ImageView imageAvatar;
        TextView textTime;
        FrameLayout frameEvent;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
        TextView textName;
    }

    /**
     * Holder for own shared-contact rows. layoutFooter is the tappable contact body.
     */
    class ChatContactOwn {
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        CircleImageView circleAvatar;
        TextView textContactName;
        FrameLayout frameAvatar;
        LinearLayout layoutFooter;
        TextView textTime;
        ImageView imageStatus;
        RelativeLayout layoutBody;
        TextView textStatus;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
    }

    /**
     * Holder for received shared-contact rows.
     */
    class ChatContactRec {
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        CircleImageView circleAvatar;
        TextView textContactName;
        FrameLayout frameAvatar;
        LinearLayout layoutFooter;
        TextView textTime;
        ImageView imageIcon;
        TextView textName;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
    }

    /**
     * Holder for own audio rows. imagePause holds the cancel button, and layoutFooter the action
     * strip.
     */
    class ChatAudioOwn {
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        ImageView imageAvatar;
        SeekBar seekAudio;
        ProgressBar progressLoading;
        ProgressBar progressPlay;
        ImageView imageDownload;
        ImageView imagePlay;
        ImageView imagePause;
        TextView textDuration;
        TextView textSize;
        ImageView imageSpeaker;
        LinearLayout layoutFooter;
        ImageView imageStatus;
        TextView textTime;
        RelativeLayout layoutBody;
        TextView textStatus;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
    }

    /**
     * Holder for received audio rows, laid out like the own holder.
     */
    class ChatAudioRec {
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        ImageView imageAvatar;
        SeekBar seekAudio;
        ProgressBar progressLoading;
        ProgressBar progressPlay;
        ImageView imageDownload;
        ImageView imagePlay;
        ImageView imagePause;
        TextView textDuration;
        TextView textSize;
        ImageView imageSpeaker;
        LinearLayout layoutFooter;
        ImageView imageIcon;
        TextView textTime;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
        TextView textName;
    }

    /**
     * Holder for own sticker rows.
     */
    class ChatStickerOwn {
        RelativeLayout layoutRoot;
        ImageView imageSticker;
        ImageView imageStatus;
        TextView textTime;
        ProgressBar progressSticker;
        RelativeLayout layoutSticker;
        TextView textStatus;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
        RelativeLayout layoutBody;
    }

    /**
     * Holder for received sticker rows.
     */
    class ChatStickerRec {
        RelativeLayout layoutRoot;
        TextView textTime;
        ImageView imageSticker;
        ImageView imageStatus;
        TextView textName;
        ProgressBar progressSticker;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
    }

    /**
     * Holder for the missed-call line in showInfo.
     */
    class ChatMissedRec {
        RelativeLayout layoutRoot;
        TextView textMissed;
        ImageView imageIcon;
    }


    /**
     * Holder for the sticky date header.
     */
    class HeaderViewHolder {
        TextView textHeader;
    }
}
