/*
 * Backs the main chat list. It keeps an unfiltered copy of the conversations it is given and a
 * displayed list that filter rebuilds, and getView draws each displayed row according to its view
 * type. filter writes the lowered query into Constant.mSearchText, and getView later reads it to
 * highlight matches, so a search only highlights correctly after filter has run for that query.
 * Search results are laid out as a chats header, the matching conversations, a messages header,
 * and then the message hits from the activity's messageSearch. Row binding reads static maps in
 * ContactsLoaderDB, GroupMessageLoader and Constant to find names, avatars, colors and forward
 * selections, and tapping an avatar can open MainScreenPopup.
 */
package adapters;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralvatia.onemessenger.MainScreenActivity;
import com.ralvatia.onemessenger.MainScreenPopup;
import com.ralvatia.onemessenger.R;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.Photo;
import contact.UidDataClass;
import contact.UserDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import emoji.EmojiconTextView;

import enums.ContactColor;

import extra.GroupMessageLoader;
import extra.WorkspaceMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.Constant;
import utils.TextDrawable;

/**
 * The superclass is given no items. Count and item lookups come from arrayListBigger through the
 * overrides below, so the list shown depends only on that field, not on ArrayAdapter's own
 * storage.
 */
public class MainScreenAdapter extends ArrayAdapter<WorkspaceMsg> {

    /**
     * The rows currently displayed. It starts as a copy of the constructor list, and filter clears
     * and refills it. Every position passed to getCount, getItem, getItemViewType and getView
     * indexes into this list.
     */
    public List<WorkspaceMsg> arrayListBigger = null;
    /**
     * The unfiltered source list. filter always matches against it, and the code here never
     * changes it after construction, so an empty query can restore the full set.
     */
    private final List<WorkspaceMsg> menuItems;
    private final MainScreenActivity context;
    private final LayoutInflater inflater;
    /**
     * userImage, imgFlag, image, isHandle, name and displayName are scratch fields shared by every
     * row bind and every avatar click rather than locals. Each pass resets or overwrites the ones
     * it reads, so a value here only reflects the last row or click that set it.
     */
    private  Bitmap userImage = null;
    private boolean imgFlag = false;
    private  Bitmap image = null;
    private boolean isHandle = false;
    private String name = "";
    private String displayName = "";

    /**
     * Built once in the constructor: a round, bold, upper-cased letter avatar at
     * Constant.circleFontSize. Each row without a bitmap calls build on it with its initials and a
     * color.
     */
    private TextDrawable.IBuilder mDrawableBuilder;
    /**
     * A single state set that is empty matches every view state, so the highlight keeps one fixed
     * color whether the row is pressed, focused or idle.
     */
    ColorStateList searchHighlightColors = new ColorStateList ( new int[][] {new int[] { }}, new int[] {Color.parseColor ("#ff7f00")});
    /**
     * A null family, style 0 and size -1 leave the font as it is. Only the text color from
     * searchHighlightColors changes on the matched range. One span instance is reused for every
     * highlighted row.
     */
    TextAppearanceSpan searchHighlightSpan = new TextAppearanceSpan (null, 0, -1, searchHighlightColors, null);

    /**
     * resource goes to the superclass, but the list does not. Both arrayListBigger and menuItems
     * are new collections built from list, so later changes to the caller's list are not seen
     * here.
     */
    public MainScreenAdapter(MainScreenActivity context, int resource, List<WorkspaceMsg> list) {
        super(context, resource);
        inflater = LayoutInflater.from(context);
        arrayListBigger = new CopyOnWriteArrayList<>(list);
        this.menuItems = new ArrayList<>(list);
        this.context = context;
        // The letter-avatar builder is configured once here and reused for every row, rather than
        // being rebuilt on each bind.
        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(Constant.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();
    }

    /**
     * Rebuilds arrayListBigger from menuItems for a query. Example: with names "Anna", "Bob",
     * "Dan" and the query "an", the list becomes [chats header, Anna, Dan]. If messageSearch then
     * returns two hits, it continues with [messages header, hit1, hit2], giving a count of 6.
     */
    public void filter(String charText) {
        // The query and each name are lowered with the same default locale, so the contains test
        // is case-insensitive in a consistent way.
        charText = charText.toLowerCase(Locale.getDefault());
        // Stored globally so getView can later highlight the query inside message hits.
        Constant.mSearchText = charText;
        // Clearing first means the list is rebuilt from scratch on every call. Headers from an
        // earlier search never build up.
        arrayListBigger.clear();

        // An empty query restores every conversation with no header rows and no message hits.
        if (charText.length() == 0) {
            arrayListBigger.addAll(menuItems);
            Constant.mSearchText = "";
        }
        else {
            for (WorkspaceMsg workspaceMsg : menuItems) {
                 // A plain substring test on the name. Each item in menuItems needs a non-null
                 // name here.
                 if (workspaceMsg.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrayListBigger.add(workspaceMsg);
                }
            }

            // Header row above the matching chats
            if(arrayListBigger.size() > 0) {
                WorkspaceMsg msg = new WorkspaceMsg();
                msg.setSectionId(1);
                arrayListBigger.add(0,msg);
            }

            // Message hits are only looked up while the activity's static instance is set.
            // Otherwise the result holds chats alone.
            if (MainScreenActivity.mainActivityClass != null) {
                List<WorkspaceMsg> searchResult = MainScreenActivity.mainActivityClass.messageSearch(charText);

                // Header row followed by the matching messages
                if(searchResult.size() > 0) {
                    WorkspaceMsg msg = new WorkspaceMsg();
                    msg.setSectionId(2);
                    arrayListBigger.add(msg);

                    for (WorkspaceMsg message : searchResult) {
                        arrayListBigger.add(message);
                    }
                }
            }
        }
        // Required because arrayListBigger was changed directly rather than through ArrayAdapter
        // methods. Without this call the ListView keeps the old rows.
        notifyDataSetChanged();
    }

    /**
     * Reads the displayed list, so header rows count as items too.
     */
    @Override
    public int getCount() {
        return arrayListBigger.size();
    }

    @Override
    public WorkspaceMsg getItem(int position) {
        return arrayListBigger.get(position);
    }

    /**
     * Ids are just positions, so the same conversation gets a different id after filter reorders
     * the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must match the four values getItemViewType can return (0 to 3). ListView keeps a separate
     * pool of reused views for each type.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Maps each item to a row layout. Section id 1 gives the chats header (1), section id 2 gives
     * the messages header (2), a deleted chat gives the hidden row (3), and anything else is a
     * normal row (0). Section ids are checked first, so an item with section id 0 and deleteChat 1
     * gets type 3.
     */
    @Override
    public int getItemViewType(int position) {
        WorkspaceMsg msg = arrayListBigger.get(position);
        int sectionId;
        if (msg.getSectionId() == 1) {
            sectionId = 1;
        } else if (msg.getSectionId() == 2) {
            sectionId = 2;
        } else if (msg.getDeleteChat() == 1) {
            sectionId = 3;
        } else {
            sectionId = 0;
        }

        return sectionId;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        final WorkspaceMsg msg = arrayListBigger.get(position);
        final int viewType = getItemViewType(position);

        switch (viewType) {
            case 0: {
                final MainViewHolder holder;
                // First use of this reused view: inflate the row and cache its child views in a
                // holder stored as the tag, so later binds skip findViewById.
                if (view == null) {
                    view = inflater.inflate(R.layout.item_main_screen_list, parent, false);
                    holder = new MainViewHolder();

                    holder.nameText = view.findViewById(R.id.alldetails);
                    holder.detailsText = view.findViewById(R.id.details);
                    holder.timeText = view.findViewById(R.id.time);
                    holder.profileImage = view.findViewById(R.id.profilefile);
                    holder.profileTextImage = view.findViewById(R.id.profilefileText);
                    holder.unreadText = view.findViewById(R.id.unread);
                    holder.statusImage = view.findViewById(R.id.statusImage);
                    holder.muteImage = view.findViewById(R.id.mute);
                    holder.checkBox = view.findViewById(R.id.check);

                    view.setTag(holder);
                } else {
                    holder = (MainViewHolder) view.getTag();
                }

                // type and typeId choose the avatar source, the display name and the popup
                // arguments below. type must not be null, since equals is called on it.
                final String type = msg.getType();
                final String typeId = msg.getTypeId();

                String messageWithSenderName;
                // Group and handler previews get a "Sender: message" prefix using only the
                // sender's first word. Example: a sender "X Y" with message "hi" gives a blue "X"
                // followed by ": " and a grey "hi". Without a sender name, the plain message is
                // used.
                if((type.equals("EtherGrp") || type.equals("EtherHandler")) && msg.getSenderName() != null && !msg.getSenderName().isEmpty()){

                    String senderName = msg.getSenderName();
                    if(senderName.contains(" ")){
                        senderName = senderName.substring(0,senderName.indexOf(" "));
                    }
                    // htmlEncode escapes the sender and message text, so only the font tags added
                    // here act as markup when Html.fromHtml parses the string later.
                    messageWithSenderName = "<font color='#0277bd' >"+TextUtils.htmlEncode(senderName)+"</font>";
                    messageWithSenderName = messageWithSenderName + ": <font color='#4f4f4f' >"+TextUtils.htmlEncode(String.valueOf(msg.getMessage()))+"</font>";

                }else{
                    messageWithSenderName = TextUtils.htmlEncode(msg.getMessage());
                }

                // A positive unread count shows the badge. Otherwise it is hidden with INVISIBLE,
                // which keeps its space in the layout.
                if (msg.getMessageRead() > 0) {
                    holder.unreadText.setVisibility(View.VISIBLE);

                    holder.unreadText.setText(String.format("%d", msg.getMessageRead()));
                }
                else {
                    holder.unreadText.setVisibility(View.INVISIBLE);
                }

                // Delivery icons apply only to messages marked "sentMsg". Statuses 0 to 3 pick the
                // clock, sent, sent-on and sent-home icons in that order. Received messages hide
                // the icon.
                if (msg.getMsgCast() != null && !msg.getMsgCast().isEmpty() && msg.getMsgCast().compareTo("sentMsg")== 0){
                    if(msg.getMsgStatus() == 0) {
                        holder.statusImage.setVisibility(View.VISIBLE);
                        holder.statusImage.setBackgroundResource(R.drawable.clock_send);
                    } else if(msg.getMsgStatus() == 1) {
                        holder.statusImage.setVisibility(View.VISIBLE);
                        holder.statusImage.setBackgroundResource(R.drawable.msg_send);
                    } else if(msg.getMsgStatus() == 2){
                        holder.statusImage.setVisibility(View.VISIBLE);
                        holder.statusImage.setBackgroundResource(R.drawable.msg_send_on);
                    }
                    else if(msg.getMsgStatus() == 3){
                        holder.statusImage.setVisibility(View.VISIBLE);
                        holder.statusImage.setBackgroundResource(R.drawable.msg_sent_home);
                    }
                } else{
                    holder.statusImage.setVisibility(View.GONE);
                }

                // The listener needs the row view to anchor the popup, but view is reassigned
                // above, so a final copy is captured instead.
                final View finalView = view;
                // The listener is replaced on every bind, so a reused row always opens the popup
                // for the conversation it currently shows.
                holder.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // No popup while forwarding or sharing. In those modes rows are picked
                        // with their checkboxes instead.
                        if (!Constant.forwordMsg && !MainScreenActivity.isShare) {
                            if (type.equals("EtherGrp")) {

                                name = msg.getName();
                                String appToAppType = type;
                                int isActive = msg.getIsActive();
                                int isDecline = msg.getIsDecline();
                                String appToAppId = typeId;

                                // A global flag telling other code whether the popup is for a
                                // group chat. It is set to true here and to false in the
                                // direct-chat branch below.
                                Constant.groupChatBoolean = true;

                                // Group avatars come from groupMsgMap by typeId. A group marked as
                                // a handle is passed to the popup with the type "EtherHandler"
                                // instead of "EtherGrp".
                                if (GroupMessageLoader.groupMsgMap.containsKey(typeId)) {
                                    image = GroupMessageLoader.groupMsgMap.get(typeId).getAvatarBitMap();
                                    imgFlag = GroupMessageLoader.groupMsgMap.get(typeId).isImgFlag();

                                    isHandle = GroupMessageLoader.groupMsgMap.get(typeId).isHandle();
                                    if(isHandle)
                                        appToAppType = "EtherHandler";
                                } else {
                                    image = null;
                                }

                                // The popup opens only when a real avatar bitmap exists and its
                                // imgFlag is false. A tap on a letter avatar does nothing.
                                if (image != null && !imgFlag) {

                                    if (MainScreenActivity.mainActivityClass != null) {
                                        Constant.mImage = image;
                                        // Groups have no chat mode, so both chat-mode arguments
                                        // are empty strings.
                                        MainScreenPopup.launch(MainScreenActivity.mainActivityClass, finalView.findViewById(R.id.profilefile), image, name, "", "", appToAppType, appToAppId, isActive, isDecline);
                                    }
                                }
                            } else {
                                Constant.groupChatBoolean = false;


                                String appToAppType = type;
                                String appToAppId = typeId;
                                String chatMode = msg.getChatMode();
                                String chatModeType = msg.getChatModeType();
                                int isActive = msg.getIsActive();
                                int isDecline = msg.getIsDecline();

                                String firstName = "";
                                String lastName = "";
                                int userId = 0;

                                // Reset before each lookup so a name or image from a previously
                                // tapped row cannot reach this popup.
                                userImage = null;
                                displayName = "";

                                // First guess at the avatar, keyed by the untrimmed typeId. The
                                // email path below may replace it.
                                if (ContactsLoaderDB.imageMap.containsKey(appToAppId)) {
                                    userImage = ContactsLoaderDB.imageMap.get(appToAppId).getAvatarBitMap();
                                    imgFlag = ContactsLoaderDB.imageMap.get(appToAppId).isImgFlag();
                                }

                                // A chat mode type of "phoneTable" (any case) means chatMode is a
                                // phoneMap key. Any other value is treated as an emailMap key.
                                // chatModeType must not be null.
                                if (chatModeType.compareToIgnoreCase("phoneTable") == 0) {

                                    if (ContactsLoaderDB.phoneMap.containsKey(chatMode)) {

                                        Phone phone = ContactsLoaderDB.phoneMap.get(chatMode);

                                        firstName = phone.getFirstName();
                                        lastName = phone.getLastName();
                                        userId = phone.getUserId();

                                        // Name preference: the non-empty display name from
                                        // userDetailsMap, then "first last" from the phone record.
                                        if(ContactsLoaderDB.userDetailsMap.containsKey(userId)){
                                            UserDetails details = ContactsLoaderDB.userDetailsMap.get(userId);
                                            if (details.getDisplayName() != null && !details.getDisplayName().isEmpty()) {
                                                displayName = details.getDisplayName();

                                            } else {
                                                displayName = firstName + " " + lastName;
                                            }
                                        } else{
                                            displayName = firstName + " " + lastName;
                                        }
                                    }

                                } else {

                                    if (ContactsLoaderDB.emailMap.containsKey(chatMode)) {

                                        Email email1 = ContactsLoaderDB.emailMap.get(chatMode);

                                        firstName = email1.getFirstName();
                                        lastName = email1.getLastName();
                                        userId = email1.getUserId();

                                        if(ContactsLoaderDB.userDetailsMap.containsKey(userId)){
                                            UserDetails details = ContactsLoaderDB.userDetailsMap.get(userId);
                                            if (details.getDisplayName() != null && !details.getDisplayName().isEmpty()) {
                                                displayName = details.getDisplayName();

                                            } else {
                                                displayName = firstName + " " + lastName;
                                            }
                                        } else{
                                            displayName = firstName + " " + lastName;
                                        }

                                        // On the email path, the avatar is looked up again by the
                                        // trimmed typeId, but only when uidMap knows that trimmed
                                        // id.
                                        if (ContactsLoaderDB.uidMap.containsKey(appToAppId.trim())) {

                                            Photo photo = null;

                                            if (ContactsLoaderDB.imageMap.containsKey(appToAppId.trim())) {
                                                photo = ContactsLoaderDB.imageMap.get(appToAppId.trim());
                                            }

                                            if (photo != null) {
                                                userImage = photo.getAvatarBitMap();
                                                imgFlag = photo.isImgFlag();

                                            }
                                        }
                                    }
                                }

                                // Second try when no name was found. userId is still 0 if neither
                                // the phone nor the email record existed, and in that case this
                                // lookup uses key 0.
                                if (displayName == null || displayName.isEmpty()) {
                                    if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                                        displayName = ContactsLoaderDB.userDetailsMap.get(userId).getDisplayName();
                                        if (displayName == null || displayName.isEmpty()) {
                                            displayName = firstName + " " + lastName;
                                        }
                                    }
                                }

                                // Copied into the shared fields that the popup launch below reads.
                                image = userImage;
                                name = displayName;

                                // Last fallback, from uidMap. Each part is trimmed and then the
                                // joined result is trimmed, so a first name " A " with an empty
                                // last name gives "A".
                                if (ContactsLoaderDB.uidMap.containsKey(appToAppId)) {
                                    UidDataClass uid = ContactsLoaderDB.uidMap.get(appToAppId);

                                    if (displayName == null || displayName.isEmpty()) {
                                        name = (uid.getFirstName().trim() + " " + uid.getLastName().trim()).trim();
                                    }
                                }

                                if (image != null && !imgFlag) {

                                    if (MainScreenActivity.mainActivityClass != null) {
                                        Constant.mImage = image;
                                        // Unlike the group case, direct chats pass their chat mode
                                        // type and key so the popup can identify the contact
                                        // record.
                                        MainScreenPopup.launch(MainScreenActivity.mainActivityClass, finalView.findViewById(R.id.profilefile), image, name, chatModeType, chatMode, appToAppType, appToAppId, isActive, isDecline);
                                    }
                                }
                            }
                        }
                    }
                });

                // Message type 7 shows the preview in grey and all others in blue. A typing
                // indicator then overrides the text and color and hides the delivery icon.
                if (msg.getMessageType() == 7) {
                    holder.detailsText.setTextColor(Color.parseColor("#4f4f4f"));
                } else {
                    holder.detailsText.setTextColor(Color.parseColor("#0277bd"));
                }

                if (msg.isTyping()) {

                    holder.detailsText.setText(msg.getTypeStatus());
                    holder.detailsText.setTextColor(Color.parseColor("#0277bd"));
                    holder.statusImage.setVisibility(View.GONE);

                } else {

                    // Parses the encoded preview built above so the sender-name colors take
                    // effect.
                    holder.detailsText.setText(Html.fromHtml(messageWithSenderName));
                }

                // The mute icon follows getMute: 0 hides it, and any other value shows it.
                if (msg.getMute() == 0) {
                    holder.muteImage.setVisibility(View.GONE);
                } else {
                    holder.muteImage.setVisibility(View.VISIBLE);
                }

                // In forward or share mode every row shows a checkbox, checked when typeId is
                // already in forwardMap. For groups listed in groupUidsName, the preview is
                // replaced by that stored name text.
                if (Constant.forwordMsg || MainScreenActivity.isShare) {
                    holder.checkBox.setVisibility(View.VISIBLE);

                    if (Constant.forwardMap.containsKey(typeId)) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }

                    if (GroupMessageLoader.groupUidsName.containsKey(typeId)) {
                        // This local name hides the name field for the rest of this block.
                        String name = GroupMessageLoader.groupUidsName.get(typeId).toString();

                        if (name != null && !name.isEmpty()) {
                            holder.statusImage.setVisibility(View.GONE);
                            holder.detailsText.setText(name);
                            holder.detailsText.setTextColor(Color.parseColor("#4f4f4f"));
                        }
                    }
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }

                // The time is set only for a non-zero dateTime. For zero, the text is not touched.
                if (msg.getDateTime() != 0) {
                    String groupdateString = CompressedCode.getDayStringHomeScreen(new Date(msg.getDateTime()));
                    holder.timeText.setText(groupdateString);
                }

                // Hidden chats get a red name and all others black.
                if (msg.getHidden() == 0) {
                    holder.nameText.setTextColor(Color.BLACK);
                } else {
                    holder.nameText.setTextColor(Color.RED);
                }

                // Picks the name and avatar source by conversation type. Each branch shows exactly
                // one of profileImage (a bitmap or drawable) and profileTextImage (a letter
                // avatar).
                switch (type) {

                    // Groups show their stored bitmap if there is one. Otherwise they show a
                    // letter avatar in the group's color, or "5fbed5" when none is set. A group
                    // missing from groupMsgMap gets the default picture.
                    case "EtherGrp":

                        holder.nameText.setText(msg.getName());
                        if (GroupMessageLoader.groupMsgMap.containsKey(typeId)) {

                            if (GroupMessageLoader.groupMsgMap.get(typeId).getAvatarBitMap() != null) {
                                holder.profileImage.setImageBitmap(GroupMessageLoader.groupMsgMap.get(typeId).getAvatarBitMap());
                                holder.profileTextImage.setVisibility(View.GONE);
                                holder.profileImage.setVisibility(View.VISIBLE);
                            } else {

                                String nameToPerform = ApplicationLoader.getSplitStringForImage(msg.getName());

                                String colorCode = "5fbed5";

                                if (GroupMessageLoader.groupMsgMap.get(typeId).getColorCode() != null && !GroupMessageLoader.groupMsgMap.get(typeId).getColorCode().isEmpty()) {
                                    colorCode = GroupMessageLoader.groupMsgMap.get(typeId).getColorCode();
                                }
                                // Color.parseColor needs "#" followed by 6 or 8 hex digits and
                                // throws IllegalArgumentException otherwise, so a stored colorCode
                                // must be a bare hex string.
                                TextDrawable drawable = mDrawableBuilder.build(nameToPerform, Color.parseColor("#" + colorCode));

                                holder.profileTextImage.setImageDrawable(drawable);
                                holder.profileTextImage.setVisibility(View.VISIBLE);
                                holder.profileImage.setVisibility(View.GONE);
                            }
                        } else {
                            // Clears any bitmap left from a reused row so the default-picture
                            // background is visible.
                            holder.profileImage.setImageDrawable(null);
                            holder.profileImage.setBackgroundResource(R.drawable.defaut_pic);
                            holder.profileImage.setVisibility(View.VISIBLE);
                            holder.profileTextImage.setVisibility(View.GONE);
                        }

                        break;

                    // Group invites use the same avatar rules as groups, keyed by typeId. When
                    // typeId is empty, the avatar views are left as they were.
                    case "groupInvite": {

                        holder.nameText.setText(msg.getName());

                        String recieverKey = typeId;

                        if (recieverKey != null && !recieverKey.isEmpty()) {
                            if (GroupMessageLoader.groupMsgMap.containsKey(recieverKey)) {

                                if (GroupMessageLoader.groupMsgMap.get(recieverKey).getAvatarBitMap() != null) {
                                    holder.profileImage.setImageBitmap(GroupMessageLoader.groupMsgMap.get(recieverKey).getAvatarBitMap());
                                    holder.profileTextImage.setVisibility(View.GONE);
                                    holder.profileImage.setVisibility(View.VISIBLE);
                                } else {

                                    String name = ApplicationLoader.getSplitStringForImage(msg.getName());

                                    String colorCode = "5fbed5";

                                    if (GroupMessageLoader.groupMsgMap.get(recieverKey).getColorCode() != null && !GroupMessageLoader.groupMsgMap.get(recieverKey).getColorCode().isEmpty()) {
                                        colorCode = GroupMessageLoader.groupMsgMap.get(recieverKey).getColorCode();
                                    }

                                    TextDrawable drawable = mDrawableBuilder.build(name, Color.parseColor("#" + colorCode));

                                    holder.profileTextImage.setImageDrawable(drawable);
                                    holder.profileTextImage.setVisibility(View.VISIBLE);
                                    holder.profileImage.setVisibility(View.GONE);
                                }
                            } else {
                                // An invite for a group not in groupMsgMap shows the default
                                // picture.
                                holder.profileImage.setBackgroundResource(R.drawable.defaut_pic);
                                holder.profileImage.setVisibility(View.VISIBLE);
                                holder.profileTextImage.setVisibility(View.GONE);
                            }
                        }

                        break;
                    }

                    // Handle invites follow the same lookup and fallbacks as group invites.
                    case "handleInvite": {

                        holder.nameText.setText(msg.getName());

                        String recieverKey = typeId;

                        if (recieverKey != null && !recieverKey.isEmpty()) {
                            if (GroupMessageLoader.groupMsgMap.containsKey(recieverKey)) {

                                if (GroupMessageLoader.groupMsgMap.get(recieverKey).getAvatarBitMap() != null) {
                                    holder.profileImage.setImageBitmap(GroupMessageLoader.groupMsgMap.get(recieverKey).getAvatarBitMap());
                                    holder.profileTextImage.setVisibility(View.GONE);
                                    holder.profileImage.setVisibility(View.VISIBLE);
                                } else {

                                    String name = ApplicationLoader.getSplitStringForImage(msg.getName());

                                    String colorCode = "5fbed5";

                                    if (GroupMessageLoader.groupMsgMap.get(recieverKey).getColorCode() != null && !GroupMessageLoader.groupMsgMap.get(recieverKey).getColorCode().isEmpty()) {
                                        colorCode = GroupMessageLoader.groupMsgMap.get(recieverKey).getColorCode();
                                    }

                                    TextDrawable drawable = mDrawableBuilder.build(name, Color.parseColor("#" + colorCode));

                                    holder.profileTextImage.setImageDrawable(drawable);
                                    holder.profileTextImage.setVisibility(View.VISIBLE);
                                    holder.profileImage.setVisibility(View.GONE);
                                }
                            } else {
                                holder.profileImage.setBackgroundResource(R.drawable.defaut_pic);
                                holder.profileImage.setVisibility(View.VISIBLE);
                                holder.profileTextImage.setVisibility(View.GONE);
                            }
                        }

                        break;
                    }

                    // This conversation type always shows the fixed logo and its stored name.
                    case "One Messenger":


                        holder.nameText.setText(msg.getName());
                        holder.profileImage.setImageResource(R.drawable.logo_default);
                        holder.profileImage.setVisibility(View.VISIBLE);
                        holder.profileTextImage.setVisibility(View.GONE);

                        break;

                    // Direct chats. When typeId is in uidMap, names come from the phone or email
                    // ids on that entry. Otherwise they come from chatMode and chatModeType. If
                    // those are empty, a pending chat invite is tried, and failing that the row is
                    // shown as a deleted account.
                    default:
                        String chatMode1 = msg.getChatMode();
                        String chatModeType1 = msg.getChatModeType();

                        String firstName = "";
                        String lastName = "";
                        String email = "";
                        String colorCode = "";
                        int userId1 = 0;

                        // Reset so this row's name and image cannot come from the previous row
                        // bound through the shared fields.
                        userImage = null;
                        displayName = "";
                        if (ContactsLoaderDB.uidMap.containsKey(typeId)) {

                            Photo photo = null;

                            if (ContactsLoaderDB.imageMap.containsKey(typeId)) {
                                photo = ContactsLoaderDB.imageMap.get(typeId);
                            }

                            UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(typeId);

                            // A non-zero phone id means the phone record, keyed by its id as a
                            // string, comes first. email then holds the phone number as the
                            // last-resort label. This path expects userDetailsMap to have an entry
                            // for the phone's user id.
                            if (uidDataClass.getPhoneId() != 0) {
                                if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                                    Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));

                                    email = phone.getPhone();
                                    userId1 = phone.getUserId();

                                    UserDetails details = ContactsLoaderDB.userDetailsMap.get(userId1);
                                    colorCode = details.getColorCode();

                                    if (details.getDisplayName() != null && !details.getDisplayName().isEmpty()) {
                                        displayName = details.getDisplayName();

                                    } else {

                                        // With no display name on the phone's user, the email
                                        // record's user details are tried next. The phone's first
                                        // and last name are the final fallback.
                                        if (uidDataClass.getEmailId() != 0) {

                                            if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(uidDataClass.getEmailId()))) {
                                                Email emailClass = ContactsLoaderDB.emailMap.get(String.valueOf(uidDataClass.getEmailId()));

                                                email = emailClass.getEmail();
                                                userId1 = emailClass.getUserId();

                                                details = ContactsLoaderDB.userDetailsMap.get(userId1);
                                                colorCode = details.getColorCode();

                                                if (details.getDisplayName() != null && !details.getDisplayName().isEmpty()) {
                                                    displayName = details.getDisplayName();

                                                } else {
                                                    displayName = phone.getFirstName() + " " + phone.getLastName();
                                                }

                                            } else {
                                                displayName = phone.getFirstName() + " " + phone.getLastName();
                                            }
                                        } else {
                                            displayName = phone.getFirstName() + " " + phone.getLastName();
                                        }
                                    }
                                }
                            } else {
                                // With no phone id, the email record gives the label, color and
                                // display name. Without one either, the uidMap names are used.
                                if (uidDataClass.getEmailId() != 0) {

                                    if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(uidDataClass.getEmailId()))) {
                                        Email emailClass = ContactsLoaderDB.emailMap.get(String.valueOf(uidDataClass.getEmailId()));

                                        email = emailClass.getEmail();
                                        userId1 = emailClass.getUserId();

                                        UserDetails details = ContactsLoaderDB.userDetailsMap.get(userId1);
                                        colorCode = details.getColorCode();

                                        if (details.getDisplayName() != null && !details.getDisplayName().isEmpty()) {
                                            displayName = details.getDisplayName();

                                        } else {
                                            displayName = emailClass.getFirstName() + " " + emailClass.getLastName();
                                        }
                                    }
                                } else {
                                    // The fifth ContactColor constant gives the color. Its
                                    // toString is later parsed as a hex code, so it has to produce
                                    // one.
                                    colorCode = ContactColor.class.getEnumConstants()[4].toString();
                                    displayName = uidDataClass.getFirstName() + " " + uidDataClass.getLastName();
                                }
                            }

                            // A stored bitmap is shown when present. Otherwise a letter avatar is
                            // built from the display name (or from email when the name is empty)
                            // in the contact's color, or the default color.
                            if (photo != null && photo.getAvatarBitMap() != null) {
                                holder.profileImage.setImageBitmap(photo.getAvatarBitMap());
                                holder.profileImage.setVisibility(View.VISIBLE);
                                holder.profileTextImage.setVisibility(View.GONE);

                            } else {

                                if (displayName == null || displayName.isEmpty()) {
                                    displayName = email;
                                }

                                String nameToPerform = ApplicationLoader.getSplitStringForImage(displayName);

                                if (colorCode == null || colorCode.isEmpty()) {
                                    colorCode = "5fbed5";
                                }

                                TextDrawable drawable = mDrawableBuilder.build(nameToPerform, Color.parseColor("#" + colorCode));

                                holder.profileTextImage.setImageDrawable(drawable);
                                holder.profileTextImage.setVisibility(View.VISIBLE);
                                holder.profileImage.setVisibility(View.GONE);
                            }

                            // The label falls back to email, which may hold a phone number, when
                            // no display name was found.
                            if (displayName != null && !displayName.isEmpty()) {
                                holder.nameText.setText(displayName);
                            } else {
                                holder.nameText.setText(email);
                            }

                        } else {

                            // Without a uidMap entry, the chat mode gives the contact. Phone
                            // contacts take their avatar from imageMap by server id, and email
                            // contacts by the trimmed typeId when uidMap knows it.
                            if (chatMode1 != null && !chatMode1.isEmpty() && chatModeType1 != null && !chatModeType1.isEmpty()) {

                                if (chatModeType1.compareToIgnoreCase("phoneTable") == 0) {

                                    if (ContactsLoaderDB.phoneMap.containsKey(chatMode1)) {

                                        Phone phone = ContactsLoaderDB.phoneMap.get(chatMode1);

                                        email = phone.getPhone();
                                        userId1 = phone.getUserId();

                                        firstName = phone.getFirstName();
                                        lastName = phone.getLastName();

                                        if (ContactsLoaderDB.imageMap.containsKey(phone.getServerId())) {

                                            userImage = ContactsLoaderDB.imageMap.get(phone.getServerId()).getAvatarBitMap();
                                            imgFlag = ContactsLoaderDB.imageMap.get(phone.getServerId()).isImgFlag();
                                            holder.profileImage.setImageBitmap(userImage);
                                            holder.profileImage.setVisibility(View.VISIBLE);
                                            holder.profileTextImage.setVisibility(View.GONE);
                                        }
                                    }
                                } else {

                                    if (ContactsLoaderDB.emailMap.containsKey(chatMode1)) {

                                        Email email1 = ContactsLoaderDB.emailMap.get(chatMode1);
                                        userId1 = email1.getUserId();

                                        firstName = email1.getFirstName();
                                        lastName = email1.getLastName();
                                        email = email1.getEmail();

                                        if (ContactsLoaderDB.uidMap.containsKey(typeId.trim())) {

                                            Photo photo = null;

                                            if (ContactsLoaderDB.imageMap.containsKey(typeId.trim())) {
                                                photo = ContactsLoaderDB.imageMap.get(typeId.trim());

                                            }

                                            if (photo != null) {
                                                userImage = photo.getAvatarBitMap();
                                                if (userImage != null) {
                                                    holder.profileImage.setImageBitmap(userImage);
                                                    holder.profileImage.setVisibility(View.VISIBLE);
                                                    holder.profileTextImage.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    }
                                }

                                // The user details override the name and color whenever the user
                                // id has an entry, even when their display name is empty.
                                if (ContactsLoaderDB.userDetailsMap.containsKey(userId1)) {
                                    displayName = ContactsLoaderDB.userDetailsMap.get(userId1).getDisplayName();
                                    colorCode = ContactsLoaderDB.userDetailsMap.get(userId1).getColorCode();
                                }

                                // Fallback chain: display name, then trimmed "first last", then
                                // email. Empty first and last names give " ", which trims to "",
                                // so email is used.
                                if (displayName == null || displayName.isEmpty()) {
                                    displayName = (firstName + " " + lastName).trim();

                                }

                                if (displayName == null || displayName.isEmpty()) {
                                    displayName = email;
                                }

                                holder.nameText.setText(displayName);

                                // A letter avatar is drawn only when no bitmap was set above, so
                                // the two avatar views never both show.
                                if (userImage == null) {
                                    String nameToPerform = ApplicationLoader.getSplitStringForImage(displayName);

                                    if (colorCode == null || colorCode.isEmpty()) {
                                        colorCode = "5fbed5";
                                    }

                                    TextDrawable drawable = mDrawableBuilder.build(nameToPerform, Color.parseColor("#" + colorCode));

                                    holder.profileTextImage.setImageDrawable(drawable);
                                    holder.profileTextImage.setVisibility(View.VISIBLE);
                                    holder.profileImage.setVisibility(View.GONE);
                                }
                            } else {
                                // Pending chat invites are found by the key "chatInvite" plus the
                                // trimmed typeId. That key maps to an integer key into
                                // workspaceMsgMap. colorCode is still empty here, so the letter
                                // avatar always uses the default color.
                                if (Constant.msgKeyMap.containsKey("chatInvite" + typeId.trim())) {

                                    Integer msgkey = Constant.msgKeyMap.get("chatInvite" + typeId.trim());

                                    WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(msgkey);

                                    if (workspaceMsg.getBitmap() != null) {
                                        holder.profileImage.setImageBitmap(workspaceMsg.getBitmap());
                                        holder.profileTextImage.setVisibility(View.GONE);
                                        holder.profileImage.setVisibility(View.VISIBLE);
                                    } else {

                                        String nameToPerform = ApplicationLoader.getSplitStringForImage(workspaceMsg.getName());

                                        if (colorCode == null || colorCode.isEmpty()) {
                                            colorCode = "5fbed5";
                                        }

                                        TextDrawable drawable = mDrawableBuilder.build(nameToPerform, Color.parseColor("#" + colorCode));

                                        holder.profileTextImage.setImageDrawable(drawable);
                                        holder.profileTextImage.setVisibility(View.VISIBLE);
                                        holder.profileImage.setVisibility(View.GONE);

                                    }
                                    holder.nameText.setText(workspaceMsg.getName());

                                } else {
                                    // No contact and no invite: both text lines read as a deleted
                                    // account, with the default picture and no delivery icon.
                                    holder.nameText.setText(context.getString(R.string.accountDeleted));
                                    holder.detailsText.setText(context.getString(R.string.accountDeleted));
                                    holder.profileImage.setImageResource(R.drawable.defaut_pic);
                                    holder.profileTextImage.setVisibility(View.GONE);
                                    holder.profileImage.setVisibility(View.VISIBLE);
                                    holder.statusImage.setVisibility(View.GONE);

                                }
                            }
                        }
                        break;
                }
                // Message search hits are bound after the type switch, so their text, time and
                // delivery icon replace the conversation values set above.
                if (msg.isMessageCheck()) {

                    // Highlight the search text inside the matching message
                    if (Constant.mSearchText != null && !Constant.mSearchText.isEmpty()) {
                        // Both strings are lowered with Locale.US, and the match covers the
                        // query's length. Example: "Hello World" with the query "wor" gives
                        // startPos 6 and endPos 9, so "Wor" is colored.
                        int startPos = msg.getMsgText().toLowerCase(Locale.US).indexOf(Constant.mSearchText.toLowerCase(Locale.US));
                        int endPos = startPos + Constant.mSearchText.length();

                        // With no match, the plain message text is shown without a span.
                        if (startPos != -1) {
                            Spannable spannable = new SpannableString(msg.getMsgText());

                            spannable.setSpan(searchHighlightSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            holder.detailsText.setText(spannable);
                        } else {
                            holder.detailsText.setText(msg.getMsgText());
                        }
                    } else {
                        holder.detailsText.setText(msg.getMsgText());
                    }

                    // Hit previews are always black, overriding the blue or grey set earlier.
                    holder.detailsText.setTextColor(Color.BLACK);

                    // A hit shows its own message time instead of the conversation's time, but
                    // only when the timestamp is non-zero.
                    if (msg.getTimeStamp() != 0) {
                        String groupdateString = CompressedCode.getDayStringHomeScreen(new Date(msg.getTimeStamp()));
                        holder.timeText.setText(groupdateString);
                    }

                    // The same four delivery icons as above, here driven by the hit's msgType and
                    // msgDeli fields.
                    if (msg.getMsgType() != null && !msg.getMsgType().isEmpty() && msg.getMsgType().compareTo("sentMsg") == 0) {

                        if (msg.getMsgDeli() == 0) {
                            holder.statusImage.setVisibility(View.VISIBLE);
                            holder.statusImage.setBackgroundResource(R.drawable.clock_send);
                        } else if (msg.getMsgDeli() == 1) {
                            holder.statusImage.setVisibility(View.VISIBLE);
                            holder.statusImage.setBackgroundResource(R.drawable.msg_send);
                        } else if (msg.getMsgDeli() == 2) {
                            holder.statusImage.setVisibility(View.VISIBLE);
                            holder.statusImage.setBackgroundResource(R.drawable.msg_send_on);
                        } else if (msg.getMsgDeli() == 3) {
                            holder.statusImage.setVisibility(View.VISIBLE);
                            holder.statusImage.setBackgroundResource(R.drawable.msg_sent_home);
                        }
                    } else {
                        holder.statusImage.setVisibility(View.GONE);
                    }
                }


                break;
            }

            // Chats header row. Disabling it keeps it from looking selectable, and making it
            // clickable lets it take its own taps rather than act as a conversation.
            case 1: {
                final ChatViewHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.text_layout, parent, false);
                    holder = new ChatViewHolder();

                    holder.text = view.findViewById(R.id.text);
                    view.setTag(holder);
                } else {
                    holder = (ChatViewHolder) view.getTag();
                }

                view.setEnabled(false);
                view.requestFocus();
                view.setClickable(true);
                holder.text.setText(context.getString(R.string.chatsC));

                break;
            }

            // Messages header row, built the same way as the chats header but with the messages
            // label.
            case 2: {
                final MessageViewHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.text_layout, parent, false);
                    holder = new MessageViewHolder();

                    holder.text = view.findViewById(R.id.text);
                    view.setTag(holder);
                } else {
                    holder = (MessageViewHolder) view.getTag();
                }

                view.setEnabled(false);
                view.requestFocus();
                view.setClickable(true);
                holder.text.setText(context.getString(R.string.messages));

                break;
            }

            // Deleted chats still take a position in the list and in getCount, but their row is
            // inflated and then hidden with GONE.
            case 3: {
                final EmptyViewHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.text_layout, parent, false);
                    holder = new EmptyViewHolder();

                    holder.text = view.findViewById(R.id.text);
                    view.setTag(holder);
                } else {
                    holder = (EmptyViewHolder) view.getTag();
                }

                view.setEnabled(false);
                view.requestFocus();
                view.setClickable(true);
                view.setVisibility(View.GONE);
                holder.text.setVisibility(View.GONE);
                holder.text.setText(context.getString(R.string.messages));

                break;
            }

            default:
                break;
        }

        // Every case sets view, either by inflating it or by reusing the one passed in, so the row
        // for the position is returned.
        return view;
    }

    /**
     * Caches the child views of a normal row. It is public so code outside the adapter can reach
     * the row's checkbox through getCheck.
     */
    public class MainViewHolder {
        public CheckBox getCheck() {
            return checkBox;
        }

        EmojiconTextView detailsText;
        EmojiconTextView nameText;
        TextView timeText;
        CircleImageView profileImage;
        ImageView profileTextImage;
        TextView unreadText;
        ImageView statusImage;
        ImageView muteImage;
        CheckBox checkBox;
    }

    /**
     * One holder class per header or hidden row type, so each type's tag cast in getView matches
     * the class stored when that type was inflated.
     */
    class ChatViewHolder {
        TextView text;
    }

    class MessageViewHolder {
        TextView text;
    }

    class EmptyViewHolder {
        TextView text;
    }
}
