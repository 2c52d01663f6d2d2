package adapters;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvatia.onemessenger.R;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.UidDataClass;
import contact.UserDetails;

import emoji.EmojiconTextView;
import enums.ContactColor;

import extra.ChatDetails;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import utils.Constant;

/**
 * Adapter for the chat list with sticky headers. The two methods shown build the rows for
 * shared-handle link messages, one for the user's own messages and one for received messages. Each
 * row caches its child views in a holder kept in the view tag.
 */
public class AdapterChatScreen extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Compared with a neighbouring message's user uid to choose the bottom margin and whether the
     * sender name shows. An empty value matches only a neighbour whose uid is also empty.
     */
    private String lastChatUid = "";

    //sdf object created w.r.t requirement

    @SuppressLint("SimpleDateFormat")
    private final DateFormat formatter = new SimpleDateFormat("hh:mm a");

    /**
     * Epoch milliseconds for the time label. Zero means no time, and the label text is then left
     * as it is.
     */
    private long integertime = 0;
    /**
     * Bottom margins in dp: 1 between messages grouped together, 6 where a new group starts.
     */
    private int bottomOneValue = 1;
    private int bottomSixValue = 6;
    private final Context context;
    private final LayoutInflater inflater;
    public List<Object> tempList;
    private final SharedPreferences preferences;
    private final int font;
    private final int msg_send_on;
    private final int msg_send;
    private final int clock_send;
    private final int viewed;
    private int bubblemine1_1_1;
    private int bubble_someone1_6;

    /**
     * View holder for a received link row, stored in the row's tag so a recycled view skips the
     * findViewById lookups.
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
     * View holder for the user's own link row, stored in the row's tag in the same way.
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
     * Builds the right-aligned row for the user's own link message. A non-null view must come from
     * chat_handlelink_own, otherwise the holder cast throws ClassCastException.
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
        // The single-argument setTextSize takes sp units.
        chatOwn.eventTitle.setTextSize(font); // to set text size
        chatOwn.eventTitle.setText(chatDetails.getGroupMsgText()); // group message text

        chatOwn.eventTime.setVisibility(View.VISIBLE);
        //giving integer time value to sdf object so that desired time format is displayed to user
        if (integertime != 0)
            chatOwn.eventTime.setText(formatter.format(new Date(integertime)));


        // The bubble is 257 dp wide. Its 60 dp left and 10 dp right margins push it towards the
        // right edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(convertDpToPx(257), RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The last row has no following message, so it always gets the small 1 dp bottom margin.
        if (position == (tempList.size() - 1)) { // check last item

            params.setMargins(convertDpToPx(60), 0, convertDpToPx(10), convertDpToPx(bottomOneValue));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            chatOwn.eventLayout.setBackgroundResource(bubblemine1_1_1);

        } else {

            // Every entry in tempList next to a link row must be a ChatDetails, or this cast
            // throws.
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
            Constant.highLightUUid = "";
            // Fades the row background from a light blue to transparent over 1000 ms.
            ObjectAnimator anim = ObjectAnimator.ofObject(chatOwn.layoutRoot, "backgroundColor", new ArgbEvaluator(),
                    Color.parseColor("#b0deef"), Color.TRANSPARENT);
            anim.setDuration(1000);
            anim.start();

        }

        // check url
        if (chatDetails.getGroupMsgText().contains(Constant.handleUrlShare)) {
            String url = "";
            try {
                // If decoding fails, url stays empty, and no "=" is found in it.
                url = URLDecoder.decode(chatDetails.getGroupMsgText(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (url.contains("=")) {
                // The owner name is the text after the last "=". For example, "...?user=abc" gives
                // "abc". A trailing "=" gives an empty name and hides the join button.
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
            chatOwn.layoutPreview.setVisibility(View.VISIBLE);
            String replyToUid=chatDetails.getOrgMsgRepplyToUid();
                // A reply to the stored own uid is labelled "you". The comparison ignores case.
                if (replyToUid.compareToIgnoreCase(preferences.getString("uid", "")) == 0) {
                    chatOwn.layoutPreview.setVisibility(View.VISIBLE);
                    chatOwn.replyMsgName.setText(context.getString(R.string.you));
                    chatOwn.replyMsgText.setText(chatDetails.getOrgMsg());
                } else {
                    UserDetails details;
                    String displayName="",colorCode="";
                    // Map keys are trimmed uids. An unknown uid hides the preview instead of
                    // showing a blank name.
                    if(!ContactsLoaderDB.uidMap.containsKey(replyToUid.trim())){
                        chatOwn.layoutPreview.setVisibility(View.GONE);
                    }
                    else{
                        chatOwn.layoutPreview.setVisibility(View.VISIBLE);
                        UidDataClass userDetails = ContactsLoaderDB.uidMap.get(replyToUid.trim());

                        // A non-zero phone id wins over the email id. The phone and email maps are
                        // keyed by the id as a String, and userDetailsMap by the int user id.
                        // Every id must resolve in its map, since a missing entry throws
                        // NullPointerException.
                        if (userDetails.getPhoneId() != 0) {
                            Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(userDetails.getPhoneId()));
                            int userDetailIds=phone.getUserId();
                            details = ContactsLoaderDB.userDetailsMap.get(userDetailIds);

                            // A saved display name is preferred. Otherwise the name is built as
                            // first name plus space plus last name.
                            if (details.getDisplayName() != null && !details.getDisplayName().isEmpty()) {
                                displayName = details.getDisplayName();
                            } else {
                                displayName = phone.getFirstName() + " " + phone.getLastName();
                            }
                            colorCode = details.getColorCode();
                        } else {
                            // With neither a phone nor an email id, the names come from the uid
                            // entry itself, and the color is the fifth ContactColor constant
                            // (index 4).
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
        // The click handler is attached even when the preview is hidden.
        clickOnRelpyMsglayout(chatOwn.layoutPreview, chatDetails.getOrgMsgUuid(),chatDetails.getOrgMsgRepplyToUid());


        // name of the replied-to user
        if (chatDetails.getRepliedTo() != null && !chatDetails.getRepliedTo().isEmpty()) {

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
            chatOwn.eventSend.setVisibility(View.VISIBLE);

            // Delivery states: 3 means viewed, 2 and 1 mean sent stages, and 0 shows a clock for
            // pending. Any other value leaves the previous icon in place.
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
     * Builds the left-aligned row for a received link message. A non-null view must come from
     * chat_handlelink_rec.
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

        // The margins mirror the own row: 10 dp left and 60 dp right, with no alignment rule.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(convertDpToPx(257), RelativeLayout.LayoutParams.WRAP_CONTENT);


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


        // Received rows always use the same bubble, whatever their position.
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
                    // Unlike the own row, a known uid here also colors the quoted sender's name.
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
                        // colorCode must be a hex color without "#". For example, "FF5722" becomes
                        // "#FF5722". An empty or malformed value makes parseColor throw
                        // IllegalArgumentException.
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


            // This compares with the row above (position - 1), whatever the variable is named. The
            // name is hidden when that row's uid equals lastChatUid, so a run of messages shows
            // the name only once. The first row always shows it.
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
            // A null or empty local display name leaves the previous text and click handler on a
            // recycled view.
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
                // On a decoding failure url stays empty, and the join button's visibility is not
                // changed.
                url = URLDecoder.decode(chatDetails.getGroupMsgText(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (url.contains("="))
            {
                // Text after the last "=" is the handle owner passed to the join click handler.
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

}
