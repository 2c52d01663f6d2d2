package adapters;

import DataBase.DBHelper;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.R;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.UidDataClass;
import contact.UserDetails;

import emoji.EmojiconTextView;
import enums.ContactColor;

import extra.ChatDetails;
import extra.FileUpload;
import extra.RoundedCornersTransformation;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;

/**
 * List adapter for the chat screen with sticky headers. Rows come from tempList. This part binds
 * own address messages, acknowledgement icons and the video retry button.
 */
public class AdapterChatScreen extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Public and static, so the corner radius and margin of the rounded image are shared by every
     * instance.
     */
    public static int sCorner = 15;
    public static int sMargin = 2;
    BackgroundColorSpan highlightSpan = new BackgroundColorSpan(Color.parseColor("#ff7f00"));
    private final SharedPreferences preferences;
    private final int msg_send_on;
    private final int msg_send;
    private final int viewed;
    private final int clock_send;
    private final int thumbOn;
    private final int thumboff;
    private final int font;
    private final LayoutInflater inflater;
    private final Context context;
    private final DBHelper mydb;
    public List<Object> tempList;
    private String lastChatUid = "";
    /**
     * 12-hour time with an AM/PM marker, for example 02:05 PM.
     */
    @SuppressLint("SimpleDateFormat")
    private final DateFormat formatter = new SimpleDateFormat("hh:mm a");
    private SparseBooleanArray mSelectedItemsIds;

    private long integertime = 0;
    private int color = 0;
    private final PorterDuff.Mode mode;
    /**
     * Bottom gaps in dp between consecutive bubbles.
     */
    private int bottomOneValue = 1;
    private int bottomSixValue = 6;
    private int bubblemine1_1_1;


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

        ivSendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no active chat screen the click does nothing. If the attachment panel is
                // open, the click only closes it and no retry starts.
                if (ChatScreenActivity.chatInstance != null) {
                    if (ChatScreenActivity.chatInstance.isShownAttachment()) {
                        // ************ if attachment opened it must be closed
                        ChatScreenActivity.chatInstance.hideAttactment();
                    } else {

                        boolean isNetworkConnected = ConnectionDetector.isOnline(context);
                        Boolean isInternetPresent = isNetworkConnected;
                        if (isInternetPresent) {

                            // The message must be present in mapChat. Without a download URL there
                            // is nothing to upload again, so only a popup is shown.
                            ChatDetails cd = Constant.mapChat.get(uid);
                            if (cd.getDownloadUrl() == null || cd.getDownloadUrl().isEmpty()) {
                                CompressedCode.popup(context, context.getString(R.string.fileNotExist));
                            } else {

                                // Both progress bars are reset to 0 and tinted with the adapter's
                                // color and mode. The retry icon is swapped for the download icon
                                // before the upload starts.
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
                                // Rows are looked up by the file hash when one is set, otherwise
                                // by the temporary hash. Group rows come first, then private rows.
                                if (cd.getFileMD() != null && !cd.getFileMD().isEmpty()) {
                                    cursor = mydb.getRetryGroup(cd.getFileMD());
                                    if (cursor.getCount() > 0) {

                                        while (cursor.moveToNext()) {
                                            String uuidlocal = cursor.getString(
                                                    cursor.getColumnIndex("uuid_local"));
                                            cursor.getString(cursor.getColumnIndex("grpmsgGid"));
                                            // An existing entry for the same uuid_local is kept,
                                            // so a repeated retry does not replace an upload
                                            // already in the map.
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
                                // Closed here because the variable is reused for the private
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

                                // Width and height come from a frame decoded from the file at the
                                // download URL, and are passed along with the upload.
                                MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                                metaRetriver.setDataSource(cd.getDownloadUrl());
                                int videoHeight;
                                int videoWidth;
                                videoWidth = metaRetriver.getFrameAtTime().getWidth();
                                videoHeight = metaRetriver.getFrameAtTime().getHeight();
                                // Each retry takes a fresh temp id. Constant.groupChatBoolean
                                // selects group or private sending.
                                ChatScreenActivity.startUploadVideo(Constant.getTempId(), context, uid, "video", cd, cd.getRepliedTo(), Constant.groupChatBoolean, cd.getOrgMsg(), cd.getOrgMsgUuid(), cd.getOrgMsgRepplyToUid(), cd.getFileText(), videoWidth, videoHeight);


                            }
                        }
                        else {
                            // When offline, no upload is attempted.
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
        // Unselected positions are removed rather than stored as false, so the array holds only
        // selected positions.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

    }

    /**
     * Offers two canned replies to a product message. The chosen text is sent as a reply to
     * orgMsgUuid and replyToUid.
     */
    private void sendMsgForProduct(final Context context, final String orgMsgUuid, final String replyToUid) {
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.pleaseSendYourLocation));
        list.add(context.getString(R.string.yourOrderHasBeenConfirmed));
        MainPopupAdapter adp = new MainPopupAdapter(context, list);
        AlertDialog.Builder builder;
        // API 19 and below use the default dialog theme instead of MyAppDialog.
        if (Build.VERSION.SDK_INT <= 19)
            builder = new AlertDialog.Builder(context);
        else
            builder = new AlertDialog.Builder(context, R.style.MyAppDialog);

        builder.setAdapter(adp,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {

                        // Item indexes follow the list order: 0 asks for the location, 1 confirms
                        // the order. The dialog is dismissed only when a chat screen is active.
                        if (item == 0) {

                            if (ChatScreenActivity.chatInstance != null) {
                                // Order matters here: the static reply fields are filled first,
                                // then the message is sent, then clearReplyVariable runs.
                                ChatScreenActivity.orgMsgReplyToUidTemp = replyToUid;
                                ChatScreenActivity.orgMsgTemp = context.getString(R.string.interestInThisProduct);
                                ChatScreenActivity.orgMsgUUidTemp = orgMsgUuid;
                                ChatScreenActivity.chatInstance.sendMsgUIPart(context.getString(R.string.pleaseSendYourLocation), true);
                                ChatScreenActivity.chatInstance.clearReplyVariable();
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


    /**
     * An ack value of 1 shows the off thumb and makes it clickable. A value of 2 shows the on
     * thumb, not clickable. Any other value hides the icon.
     */
    private void setAckImage(ChatDetails cdAck, ImageView iv) {
        int has_ack;
        has_ack = cdAck.getGroupMsgAck();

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
     * Binds an own address message row. pos indexes tempList and cd is the item at that position.
     */
    private View showAddressOwn(View convertView, ViewGroup parent, boolean isSamePerson, ChatDetails cd, int pos) {

        ChatAddressOwn holder;
        View v = convertView;
        ChatDetails ad = null;
        RelativeLayout.LayoutParams buttonLayoutParams;
        // The small or full layout is chosen only when a row is inflated. A recycled view keeps
        // the layout it was created with, whatever isSamePerson is now.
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
            v.setTag(holder);
        } else {
            holder = (ChatAddressOwn) v.getTag();

        }
        holder.eventLayout.setVisibility(View.VISIBLE);
        holder.eventTitle.setVisibility(View.VISIBLE);
        holder.eventTitle.setTextSize(font);
        holder.eventTitle.setText(cd.getEventAddress());

        holder.eventTime.setVisibility(View.VISIBLE);
        // A time of 0 leaves the time text unchanged.
        if (integertime != 0) {
            holder.eventTime.setText(formatter.format(new Date(integertime)));
        }

        // Fixed width of 257 dp, aligned right, with a 60 dp left margin and a 10 dp right margin.
        buttonLayoutParams = new RelativeLayout.LayoutParams(convertDpToPx(257), RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The bottom gap depends on the next row: 1 dp when its sender equals lastChatUid, 6 dp
        // otherwise, and 1 dp for the last row. Checking for the last row first keeps the pos + 1
        // lookup inside the list. The next item is cast to ChatDetails, so it must be one.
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

        // Clearing highLightUUid at once makes the flash play only on the first bind of the
        // matching row. The background fades to transparent over 1000 ms.
        if (Constant.highLightUUid.compareTo(cd.getId()) == 0) {
            Constant.highLightUUid = "";
            ObjectAnimator colorAnim = ObjectAnimator.ofObject(holder.layoutRoot, "backgroundColor", new ArgbEvaluator(), Color.parseColor("#b0deef"), 0x00000000);
            colorAnim.setDuration(1000);
            colorAnim.start();
        }


        if (cd.getOrgMsg() != null && !cd.getOrgMsg().isEmpty()) {
            holder.layoutFooter.setVisibility(View.VISIBLE);
            String replyToUid = cd.getOrgMsgRepplyToUid();
            // A reply to the current user, matched against the uid in preferences ignoring case,
            // is labelled with the "you" string.
            if (replyToUid.compareToIgnoreCase(preferences.getString("uid", "")) == 0) {
                holder.layoutFooter.setVisibility(View.VISIBLE);
                holder.replyMsgNameText.setText(context.getString(R.string.you));
                holder.replyMsgText.setText(cd.getOrgMsg());
            } else {
                // Replies to a uid that is not in uidMap hide the footer. Keys are matched after
                // trimming.
                if (!ContactsLoaderDB.uidMap.containsKey(replyToUid.trim())) {
                    holder.layoutFooter.setVisibility(View.GONE);
                } else {
                    holder.layoutFooter.setVisibility(View.VISIBLE);
                    String displayName = "";
                    String firstName = "";
                    String lastName = "";
                    UidDataClass udc = ContactsLoaderDB.uidMap.get(replyToUid.trim());
                    // Name lookup works in three ways. A nonzero phone id goes through the phone
                    // and user-details maps. A zero email id uses the names stored on the uid
                    // record. Otherwise the email map is used. Each map must hold the referenced
                    // entry. A blank display name falls back to "first last".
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
        // The click handler is attached even when the footer is hidden.
        clickOnRelpyMsglayout(holder.layoutFooter, cd.getOrgMsgUuid(), cd.getOrgMsgRepplyToUid());
        if (cd.getRepliedTo() != null && !cd.getRepliedTo().isEmpty()) {
            String replyToUid = cd.getRepliedTo();
            // Same name lookup as for the reply footer, applied to the replied-to uid.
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

        // The delivery icon is set only for own messages: 3 shows viewed, 2 and 1 the two send
        // icons, 0 the clock. Other values leave the background as it was.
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

        // The location preview uses the local file when it exists, with disk caching off. A
        // missing file or a failed load shows the fallback drawable. Any exception is passed to
        // trackException.
        if (cd.getFilePath() != null && !cd.getFilePath().isEmpty()) {
            holder.eventImageFrame.setVisibility(View.VISIBLE);
            holder.eventLocationImage.setVisibility(View.VISIBLE);
            try {
                File file = new File(cd.getFilePath());
                if (file.exists()) {
                    Glide.with(context).load("file://" + cd.getFilePath()).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            Log.d("EventOwn Exception", e.getMessage());

                            // Returning false lets Glide go on to the target's onLoadFailed, which
                            // loads the fallback drawable instead.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    }).bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, sCorner, sMargin)).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(new GlideDrawableImageViewTarget(holder.eventLocationImage) {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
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
                ApplicationLoader.trackException(e);
            }

        } else {
            holder.eventImageFrame.setVisibility(View.GONE);
            holder.eventLocationImage.setVisibility(View.GONE);
        }

        return v;


    }

}
