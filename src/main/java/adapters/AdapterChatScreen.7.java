package adapters;

import DataBase.DBHelper;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.style.BackgroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.MainScreenActivity;
import com.ralvatia.onemessenger.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.UidDataClass;
import contact.UserDetails;

import emoji.EmojiconTextView;

import enums.ChatType;
import enums.ContactColor;

import extra.ChatDetails;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.Constant;

/**
 * Backs the chat message list with sticky date headers. Every row is a ChatDetails, and its layout
 * type comes from getItemViewType.
 */
public class AdapterChatScreen extends BaseAdapter implements StickyListHeadersAdapter {
    private final LayoutInflater inflater;
    public List<Object> tempList;
    BackgroundColorSpan highlightSpan = new BackgroundColorSpan(Color.parseColor("#ff7f00"));

    private final SharedPreferences preferences;
    private SparseBooleanArray mSelectedItemsIds;
    private final String chatId;
    private final DBHelper mydb;
    private final int msg_send_on;
    private final int msg_send;
    private final int clock_send;
    private final int viewed;
    private final int font;
    private int bubble_someone1_6;
    private String lastChatUid = "";
    @SuppressLint("SimpleDateFormat")
    private final DateFormat formatter = new SimpleDateFormat("hh:mm a");
    private final Context context;
    private long integertime = 0;

    /**
     * Bottom margins in dp between bubbles: 1 within one sender's run, 6 where the sender changes.
     */
    private int bottomOneValue = 1;
    private int bottomSixValue = 6;


    class HeaderViewHolder {
        TextView textHeader;
    }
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
    @SuppressLint("InflateParams")
    private View showOrderPlacedRec(View convertView, ViewGroup parent, final ChatDetails chatDetails, final int pos) {
        View view = convertView;
        ChatOrderPlaceRec orderPlaceRec ;
        // Holder pattern: a new view caches its child lookups in the tag. A recycled view is
        // assumed to be an inflated chat_order_placed_rec, so the cast of getTag() fails for any
        // other layout.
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


        // The bubble is fixed at 257 dp wide, with its height wrapping the content. The left
        // margin is 10 dp and the right 60 dp.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(convertDpToPx(257), RelativeLayout.LayoutParams.WRAP_CONTENT);

        // tempList must hold only ChatDetails. The casts here, in getHeaderId and in
        // getItemViewType throw ClassCastException otherwise.
        if (pos != tempList.size() - 1) {
            ChatDetails chatDetailsPreviouse = (ChatDetails) tempList.get(pos + 1);

            // The bottom gap depends on whether the following item has the same sender. 1 dp keeps
            // consecutive messages from one sender together, and 6 dp separates a change of
            // sender. The last item always gets 1 dp.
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


        // Clearing highLightUUid on the first match makes the flash run once, so rebinding the
        // same row later does not repeat it. The background fades from light blue to fully
        // transparent over 1000 ms.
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

            // The reply header works in three cases. The own uid shows the "you" label. A uid
            // found in uidMap resolves its name through the phone entry first, then the email
            // entry, then the names on the uid entry itself. Any other uid hides the quoted block.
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
                        // A non-empty display name from the user details wins. Otherwise first and
                        // last name are joined with a space.
                        if (userDetails.getDisplayName() == null || userDetails.getDisplayName().isEmpty()) {
                            displayName = phone.getFirstName() + " " + phone.getLastName();
                        } else {
                            displayName = userDetails.getDisplayName();
                        }
                        colorCode = userDetails.getColorCode();
                    }else{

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
                            // Entries with neither a phone id nor an email id get the fifth
                            // ContactColor constant as their colour.
                            colorCode = ContactColor.values()[4].toString();
                            displayName = udc.getFirstName() + " " + udc.getLastName();
                        }
                    }

                    orderPlaceRec.replyMsgTextName.setText(displayName);
                    orderPlaceRec.replyMsgText.setText(chatDetails.getOrgMsg());
                    // colorCode is stored without the leading '#'. Color.parseColor throws
                    // IllegalArgumentException unless the result is #RRGGBB or #AARRGGBB.
                    orderPlaceRec.replyMsgTextName.setTextColor(Color.parseColor("#" + colorCode));
                }else{
                    orderPlaceRec.layoutOrder.setVisibility(View.GONE);
                }
            }
        }else{
            orderPlaceRec.layoutOrder.setVisibility(View.GONE);
        }

        // The listener is attached even when the quoted block is GONE, and a GONE view receives no
        // clicks.
        clickOnRelpyMsglayout(orderPlaceRec.layoutOrder, chatDetails.getOrgMsgUuid() , chatDetails.getOrgMsgRepplyToUid());
        /* Original message */

        if(Constant.groupChatBoolean) {
            // In group chats the sender name appears only on the first message of a run. It is
            // hidden when the preceding item has the same sender as this row, and always shown at
            // position 0.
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
                // The same rule applies here: the contact code must be bare hex digits, or
                // parseColor throws.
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
        // The time label is updated only when integertime is non-zero. With zero it keeps its
        // current text.
        if (integertime != 0) {
            String formateTime = formatter.format(new Date(integertime));
            orderPlaceRec.eventTime.setText(formateTime);

        }


        if (chatDetails.getUserUid().compareToIgnoreCase(preferences.getString("uid", "")) == 0) {
            orderPlaceRec.eventSend.setVisibility(View.VISIBLE);
            // Delivery states 0, 1, 2 and 3 map to clock_send, msg_send, msg_send_on and viewed.
            // Any other value leaves the previous background. The icon is set only when the sender
            // uid matches the stored "uid" preference.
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

        if(chatDetails.getEventAddress() != null && !chatDetails.getEventAddress().isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(chatDetails.getEventAddress());
                // The item count chooses the layout. One item uses the single image, two use the
                // pair row, and three fill the triple row. Four or more fill the triple row and
                // add a "+N" badge for the rest, e.g. 5 items show three images and "+2". An empty
                // array changes nothing.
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

        orderPlaceRec.layoutItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTakeAction(context, chatDetails.getSenderMsgLocalUUID(), chatDetails.getUserUid(), chatDetails);
            }
        });
        return view;
    }
    /**
     * Bottom sheet with two actions for an order message. Reply passes uuid and repplyToUid to
     * sendMsgForProduct. View order opens MainScreenActivity on the cart with this message id and
     * the chat id. Both actions dismiss the sheet.
     */
    private void showTakeAction(final Context context, final String uuid, final String repplyToUid, final ChatDetails details) {
        ViewHolder holder = new ViewHolder(R.layout.replylist);
        final DialogPlus dialog = DialogPlus.newDialog(context)
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setCancelable(true)
                .create();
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
     * If chatInstance is null, a tap does nothing. An open attachment panel is closed first and
     * nothing else happens. Otherwise the download runs only while expiresIn, read as epoch
     * milliseconds, is still in the future. An empty or past expiresIn shows the fileNolonger
     * toast instead.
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
                        // The table name passed to the download depends on whether this is a group
                        // or a private chat.
                        if (Constant.groupChatBoolean) {
                            table = "Ethergrp";
                        } else {
                            table = "EtherPrivate";
                        }
                        // The bars are reset before the download starts so that a retry does not
                        // show the old progress.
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
    @Override
    public int getCount() {
        return tempList.size();
    }
    @Override
    public long getHeaderId(int position) {
        ChatDetails chatDetails = (ChatDetails) tempList.get(position);
        // Items share a sticky header when getDateHeader returns the same id for their timestamps.
        // Every item with a zero timestamp falls under id 0, whose header is hidden in
        // getHeaderView.
        if (chatDetails.getGroupMsgDateTime() != 0) {
            return CompressedCode.getDateHeader(chatDetails.getGroupMsgDateTime());
        } else {
            return 0;
        }
    }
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

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items are inserted or removed before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int value = 0;
        ChatDetails chatDetails = (ChatDetails) tempList.get(position);
        // Side effect: lastChatUid keeps the sender of the last position passed here.
        // showOrderPlacedRec compares it with neighbouring rows, so it relies on this call having
        // been made for the same position just before that row is bound.
        lastChatUid = chatDetails.getUserUid();

        if(chatDetails.isLoadFlag()){
            value = 20;
        }else if(chatDetails.isUnReadFlag()){
            value = 21;
        }
        else if (chatDetails.getCast() != null && !chatDetails.getCast().isEmpty()) {
            if (chatDetails.getUserUid().equals(preferences.getString("uid", ""))) {
                // ChatType.valueOf throws IllegalArgumentException if cast is not a constant name.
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
                // From other senders, values 1, 13, 14 and 15 share view type 10. Values 1, 11,
                // 12, 13, 14, 15 and 20 have no case on the own-uid side, so there they give 0.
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
        return value;
    }

    /**
     * Returns the field itself, so changes made by the caller affect this adapter's selection.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

}
