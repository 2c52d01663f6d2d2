package adapters;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.style.BackgroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvatia.onemessenger.R;

import de.hdodenhof.circleimageview.CircleImageView;

import emoji.EmojiconTextView;

import extra.ChatDetails;
import extra.CircularImageView;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import utils.ConcurrentLinkedHashMap;
import utils.MessageOther;
import utils.MessageOwn;

public class AdapterChatScreen extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context context;

    /**
     * Positions in this list must match the indexes kept in concurrentLinkedHashMap, because
     * remove uses one to index the other.
     */
    public List<Object> tempList;

    private ProgressDialog progressDialog;
    private final ConcurrentLinkedHashMap concurrentLinkedHashMap;

    private final String chatId;
    private final SharedPreferences preferences;
    /**
     * A span instance covers one range per Spannable. Setting this shared instance again on the
     * same text moves the earlier highlight instead of adding a second one.
     */
    BackgroundColorSpan highlightSpan = new BackgroundColorSpan(Color.parseColor("#ff7f00"));


              /**
               * Keys are adapter positions. An entry is true when that row is selected, and a
               * missing key counts as not selected.
               */
              private SparseBooleanArray mSelectedItemsIds;

    @Override
    public int getViewTypeCount()
    {
        // getItemViewType must return values from 0 to 36. A type outside that range breaks view
        // recycling, so this count has to grow with any new row type.
        return 37;
    }

    /**
     * Removes the chat item with the given message id from the adapter
     *
     * @param messageId id of the message to remove
     */
    public void remove(String messageId) {
        // The list position comes from the map's index, so tempList and the map must hold the same
        // ids in the same order. The map entry is removed only after its index has been read;
        // removing it first would lose the position.
        int position = concurrentLinkedHashMap.indexOf(messageId);
        // An unknown id gives a negative index, and both the list and the map are left untouched.
        if (position >= 0) {
            tempList.remove(position);
            concurrentLinkedHashMap.remove(messageId);
        }
    }


    /**
     * Drops every message whose id is in the set from both the map and the list. Ids that are
     * absent are ignored. An empty set leaves the contents unchanged but still swaps in a new
     * list.
     */
    public void removeIds(Set<String> hashSet) {
        List<Object> tempList1 = new ArrayList<Object>();

        for (String aObj1 : hashSet) {
            concurrentLinkedHashMap.remove(aObj1);

        }

        // Every element of tempList must be a ChatDetails, or this cast throws ClassCastException.
        for (Object aObj : tempList) {
            if (!hashSet.contains(((ChatDetails) aObj).getId())) {
                tempList1.add(aObj);
            }

        }

        // The field is replaced, not changed in place, so code still holding the previous list
        // keeps seeing the removed items.
        tempList = tempList1;
    }




    public void removeSelection() {
        // A fresh array drops every selection at once, and the refresh redraws the rows without
        // their selected state.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for a position never set, so the first toggle on a
        // row selects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }


    /**
     * Passes the member details to POST on a background thread while a non-cancelable wait dialog
     * is shown.
     */
    private class RemoveMemberApi extends AsyncTask<String, Void, String> {
        String memberName = "";
        boolean isAdmin = false;
        String chatKey = "";
        String memberId = "";
        int position = 0;

        /**
         * All five values are stored as given and handed unchanged to POST.
         */
        public RemoveMemberApi(String memberName, boolean isAdmin, String chatKey, String memberId, int position) {
            this.memberName = memberName;
            this.isAdmin = isAdmin;
            this.chatKey = chatKey;
            this.memberId = memberId;
            this.position = position;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... urls) {
            // Only the first URL is used. execute must be given at least one, or urls[0] throws.
            return POST(urls[0], memberName, isAdmin, chatKey, memberId, position);

        }

        protected void dismissProgress(String bitmap) {
            // Any exception from dismissing is ignored, so a dialog whose window is already gone
            // does not crash onPostExecute.
            try {
                // Both tasks store their dialog in the adapter's single progressDialog field. Only
                // the dialog stored most recently is closed here.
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
            // Runs on the UI thread before doInBackground starts. Devices at KitKat or lower get
            // the default dialog theme, and newer ones use R.style.MyAppDialog.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                progressDialog = new ProgressDialog(context);
            } else {
                progressDialog = new ProgressDialog(context, R.style.MyAppDialog);
            }

            progressDialog.setIndeterminate(true);
            // Back cannot close the dialog. It closes only through dismissProgress once the task
            // has finished.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getString(R.string.pleaseWait));
            progressDialog.show();
            super.onPreExecute();

        }
    }

    /**
     * Passes the block request to postBlockRequest on a background thread, with the same kind of
     * wait dialog as RemoveMemberApi.
     */
    private class BlockRequest extends AsyncTask<String, Void, String> {
        /**
         * These fields shadow the adapter's chatId, preferences and context. Code in this task
         * uses the values passed to its constructor, not the adapter's.
         */
        private final String chatId;
        private final SharedPreferences preferences;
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
            // Only the first URL is used. execute must be given at least one, or urls[0] throws.
            return postBlockRequest(urls[0], chatId, preferences, value);
        }

        protected void dismissProgress(String bitmap) {
            try {
                // Both tasks store their dialog in the adapter's single progressDialog field. Only
                // the dialog stored most recently is closed here.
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
            // Runs on the UI thread before doInBackground, using this task's own context. KitKat
            // and lower get the default dialog theme.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                progressDialog = new ProgressDialog(context);
            } else {
                progressDialog = new ProgressDialog(context, R.style.MyAppDialog);
            }

            progressDialog.setIndeterminate(true);
            // Back cannot close the dialog. It closes only through dismissProgress once the task
            // has finished.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getString(R.string.pleaseWait));
            progressDialog.show();
            super.onPreExecute();

        }
    }


    /**
     * Plain holders for the child views of one row layout each. They carry no logic of their own.
     */
    class GroupChange {
        TextView textGroupChange;
    }

    class Unread {
        TextView textUnread;
    }

    class LoadMore {
        Button buttonLoadMore;
    }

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

    class ChatDeleteOwn {
        EmojiconTextView textDeleted;
        RelativeLayout layoutRoot;
    }

    class ChatDeleteRec {
        EmojiconTextView textDeleted;
        RelativeLayout layoutRoot;
        TextView textTime;
    }

    class ChatBirthdayRec {
        ImageView imageBirthday;
        EmojiconTextView textMessage;
        TextView textTime;
        FrameLayout frameAvatar;
        TextView textName;
        RelativeLayout layoutRoot;
    }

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

    class ChatAddressRec {
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        TextView textAddress;
        TextView textTime;
        ImageView imageMap;
        ImageView imageIcon;
        FrameLayout frameMap;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
        TextView textName;
    }

    class ChatAddressOwn {
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        TextView textAddress;
        TextView textTime;
        ImageView imageMap;
        ImageView imageStatus;
        FrameLayout frameMap;
        LinearLayout layoutFooter;
        TextView textStatus;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
    }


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

    class ChatAutoReplyRec {
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        TextView textMessage;
        TextView textTime;
        ImageView imageIcon;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
        TextView textName;
        RelativeLayout layoutMessage;
    }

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

    class ChatHandleLinkRec {
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        TextView textLink;
        TextView textTime;
        ImageView imageLink;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
        TextView textName;
        TextView textDescription;
        RelativeLayout layoutLink;
    }

    class ChatHandleLinkOwn {
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        TextView textLink;
        TextView textTime;
        ImageView imageLink;
        LinearLayout layoutFooter;
        TextView textStatus;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
        RelativeLayout layoutLink;
        TextView textDescription;
    }

    class ChatOrderPlaceRec {
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        TextView textOrder;
        TextView textTime;
        ImageView imageOrder;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
        TextView textName;
        RelativeLayout layoutOrder;
        ImageView imageFirst;
        ImageView imageSecond;
        ImageView imageThird;
        ImageView imageFourth;
        ImageView imageFifth;
        ImageView imageSixth;
        RelativeLayout layoutMore;
        RelativeLayout layoutItems;
        TextView textMore;
        View viewDivider;
    }

    class ChatOrderPlaceOwn {
        RelativeLayout layoutRoot;
        RelativeLayout layoutBubble;
        TextView textOrder;
        TextView textTime;
        ImageView imageOrder;
        LinearLayout layoutFooter;
        TextView textStatus;
        RelativeLayout layoutReply;
        TextView textReplyName;
        EmojiconTextView textReplyMessage;
        RelativeLayout layoutOrder;
        ImageView imageFirst;
        ImageView imageSecond;
        ImageView imageThird;
        ImageView imageFourth;
        ImageView imageFifth;
        ImageView imageSixth;
        RelativeLayout layoutMore;
        RelativeLayout layoutItems;
        TextView textMore;
        View viewDivider;
    }

    class ChatMissedRec {
        RelativeLayout layoutRoot;
        TextView textMissed;
        ImageView imageIcon;
    }


    /**
     * Holds the views of a header row for the sticky header list.
     */
    class HeaderViewHolder {
        TextView textHeader;
    }
}
