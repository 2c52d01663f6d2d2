package adapters;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ralvatia.onemessenger.MainScreenActivity;
import com.ralvatia.onemessenger.R;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.UidDataClass;
import contact.UserDetails;

import emoji.EmojiconTextView;
import enums.ContactColor;

import extra.ChatDetails;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import utils.Constant;

/**
 * List adapter for chat rows that also supplies sticky headers. Each row type is bound by its own
 * show method, which reuses the row's cached view holder.
 */
public class AdapterChatScreen extends BaseAdapter implements StickyListHeadersAdapter {
    BackgroundColorSpan highlightSpan = new BackgroundColorSpan(Color.parseColor("#ff7f00"));
    private String lastChatUid = "";
    @SuppressLint("SimpleDateFormat")
    private final DateFormat formatter = new SimpleDateFormat("hh:mm a");
    /**
     * Epoch milliseconds for the time label. 0 means no time is set, and the label is then not
     * updated.
     */
    private long integertime = 0L;
    /**
     * Bottom gaps in dp below a bubble: 1 when the next row comes from the same sender, 6 when the
     * sender changes.
     */
    private int bottomOneValue = 1, bottomSixValue = 6;
    private final Context context;
    private final LayoutInflater inflater;
    public List<Object> tempList;
    private final String chatId;
    private final SharedPreferences preferences;
    private final int font;
    private final int msg_send_on;
    private final int msg_send;
    private final int clock_send;
    private final int viewed;
    private int bubblemine1_1_1;


    /**
     * Cached child views of one "order placed" row sent by this user, kept in the row's tag so
     * recycled rows skip findViewById.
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
     * Binds a row for an order placed by this user. pos must be the index of details in tempList,
     * because the row after it is read to choose the bottom gap.
     */
    private View showOrderPlacedOwn(View convertView, ViewGroup parent, final ChatDetails details, int pos) {
        int marginRight = convertDpToPx(10);
        int marginLeft = convertDpToPx(60);

        View rowView = convertView;
        ChatOrderPlaceOwn viewHolder;
        // A recycled row keeps the visibility and content of whatever it showed before, so the
        // code below sets every slot's state explicitly.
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

        // The bubble is always 257dp wide, with wrapped height, 60dp left margin and 10dp right
        // margin.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(convertDpToPx(257),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The last row has no next row and always gets the 1dp gap. Otherwise the next entry must
        // be a ChatDetails, or the cast throws.
        if (pos != tempList.size() - 1) {
            ChatDetails nextDetail = (ChatDetails) tempList.get(pos + 1);
            // The next row's sender is compared with lastChatUid, not with this row's sender.
            if (lastChatUid.compareTo(nextDetail.getUserUid()) == 0) {
                textParams.setMargins(marginLeft, 0, marginRight, convertDpToPx(bottomOneValue));
                viewHolder.eventLayout.setBackgroundResource(bubblemine1_1_1);
                // -1 is RelativeLayout.TRUE, which pins the bubble to the right edge.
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

        // The id is cleared before animating so the flash plays on one bind only. The row fades
        // from light blue to transparent over 1000 ms.
        if (Constant.highLightUUid.compareTo(details.getId()) == 0) {
            Constant.highLightUUid = "";
            ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofObject(viewHolder.layoutRoot, "backgroundColor",
                    new ArgbEvaluator(), Color.parseColor("#b0deef"), Color.TRANSPARENT);
            backgroundColorAnimator.setDuration(1000);
            backgroundColorAnimator.start();
        }

        // The quoted-message strip is shown only when there is original text. The reply-to uid
        // must then be non-null.
        if (details.getOrgMsg() != null && !details.getOrgMsg().isEmpty()) {
            viewHolder.layoutAction.setVisibility(View.VISIBLE);
            String repplyToUid = details.getOrgMsgRepplyToUid();
            // A reply to this user's own uid is labelled with the "you" string and needs no
            // contact lookup.
            if (repplyToUid.compareToIgnoreCase(preferences.getString("uid", "")) == 0) {
                viewHolder.layoutAction.setVisibility(View.VISIBLE);
                viewHolder.replyMsgName.setText(context.getString(R.string.you));
                viewHolder.replyMsgText.setText(details.getOrgMsg());
            } else {
                // The lookup uses the trimmed uid. A sender missing from the contact cache hides
                // the strip entirely.
                if (!ContactsLoaderDB.uidMap.containsKey(repplyToUid.trim())) {
                    viewHolder.layoutAction.setVisibility(View.GONE);
                } else {
                    viewHolder.layoutAction.setVisibility(View.VISIBLE);
                    UidDataClass objUid = ContactsLoaderDB.uidMap.get(repplyToUid.trim());
                    String lableName = "";
                    // Name lookup order is phone contact, then email contact, then the uid
                    // record's own names. phoneMap and emailMap take the id as a string, and
                    // userDetailsMap takes the int user id.
                    if (objUid.getPhoneId() != 0) {
                        Phone objPhone = ContactsLoaderDB.phoneMap.get(String.valueOf(objUid.getPhoneId()));
                        int userId = objPhone.getUserId();
                        UserDetails user = ContactsLoaderDB.userDetailsMap.get(userId);
                        // An empty or null display name falls back to "first last", for example
                        // "Ann" and "Lee" give "Ann Lee".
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

        // The click handler is attached on every bind, even when the strip is hidden.
        clickOnRelpyMsglayout(viewHolder.layoutAction, details.getOrgMsgUuid(), details.getOrgMsgRepplyToUid());

        viewHolder.layoutOrder.setVisibility(View.GONE);

        // Delivery icons appear only on this user's messages: 3 viewed, 2 msg_send_on, 1 msg_send,
        // 0 clock. Any other value leaves the icon from an earlier bind.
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

        // The event address is a JSON array of objects, each with "pid" and "coverImage". An empty
        // array changes no image slot.
        if (details.getEventAddress() != null && !details.getEventAddress().isEmpty()) {
            String pid;
            String thumbnail;
            // A missing key throws partway through a branch, so some slots may already have been
            // changed when the catch runs.
            try {
                JSONArray jsonArry = new JSONArray(details.getEventAddress());
                // One item uses the single large image. Two items use the paired images in
                // layoutButtons. Three or more use the three-image footer.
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
                    viewHolder.moreText.setText("+" + (jsonArry.length() - 3));
                }

            } catch (Exception e) {
                // malformed event data leaves the image slots as they are
            }
        }

        // Tapping the items opens the cart screen for this message's uuid in this chat.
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
}
