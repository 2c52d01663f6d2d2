/*
 * Backs a sectioned contact list from a map of UserDetails. The map's values are copied into an
 * array once, in the constructor. Entries with id -1 or -2 render as one-line heading rows. Every
 * other entry renders as a contact row with a name, the first phone or email plus a count of the
 * rest, and either a server photo or a coloured letter avatar. The constructor records the first
 * row position for each uppercase initial, and getSections and getPositionForSection serve that
 * index to the list's fast scroller. Row binding reads phone, email and photo data from static
 * maps on ContactsLoaderDB at draw time.
 */
package adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralvatia.onemessenger.R;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.Photo;
import contact.UserDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import utils.ApplicationLoader;
import utils.Constant;
import utils.TextDrawable;

/**
 * Every row position indexes the same snapshot array, so counts, view types, items and section
 * positions all agree with each other.
 */
public class ChatInvitationAdapter extends BaseAdapter implements SectionIndexer {
    private final LayoutInflater inflater;
    /**
     * Holds the map's values in the map's own iteration order, taken once; later changes to the
     * source map are not seen.
     */
    private final Object[] menuItems;
    private final Context context;
    /**
     * Maps each uppercase first character to the first array position whose name starts with it.
     */
    private final HashMap<String, Integer> alphaIndexer;

    /**
     * Configured once and reused for every letter avatar: bold, upper-cased, round, with the font
     * size from Constant.
     */
    private TextDrawable.IBuilder mDrawableBuilder;
    /**
     * Sorted keys of alphaIndexer; a section number is an index into this array.
     */
    private String[] sections;


    public ChatInvitationAdapter(Context context, Map<Integer, UserDetails> menuItems) {
        inflater = LayoutInflater.from(context);

        this.menuItems = menuItems.values().toArray();
        this.context = context;
        alphaIndexer = new HashMap<>();

        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(Constant.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();


        // Only the first occurrence of each initial is kept. For names "anna", "Bob", "alex" at 0,
        // 1, 2, the result is A→0 and B→1; "alex" does not replace A.
        for (int i = 0, s = menuItems.size(); i < s; i++) {

            UserDetails userProfiles = (UserDetails) this.menuItems[i];

            // An empty display name is indexed under the initial of the unKnown string, which
            // matches the label the row shows for it.
            String name = (userProfiles.getDisplayName().isEmpty()) ? context.getString(R.string.unKnown) : userProfiles.getDisplayName();

            String ch = name.substring(0, 1);
            ch = ch.toUpperCase();
            if (!alphaIndexer.containsKey(ch))
                alphaIndexer.put(ch, i);
        }


        Set<String> sectionLetters = alphaIndexer.keySet();

        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);

        // Natural String order, so ["B", "A"] becomes ["A", "B"]; section numbers follow this
        // sorted order, not row order.
        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        sections = sectionList.toArray(sections);
    }

    /**
     * Heading rows count as rows too, so this includes the -1 and -2 entries.
     */
    public int getCount() {
        return menuItems.length;
    }

    public Object getItem(int position) {
        return menuItems[position];
    }

    /**
     * The position doubles as the id, so ids identify slots, not users.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must equal the number of distinct values getItemViewType returns (0, 1, 2). The list keeps a
     * separate recycle pool per type, and the holder casts in getView depend on that.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Id -1 is the app-name heading (type 1), id -2 is the contacts heading (type 2), and any
     * other id is a contact row (type 0).
     */
    @Override
    public int getItemViewType(int position) {

        UserDetails userProfiles = (UserDetails) menuItems[position];
        return (userProfiles.getId() == -1) ? 1 :
                (userProfiles.getId() == -2) ? 2 : 0;

    }

    /**
     * Returns the first row with that section's initial; with sections ["A", "B"] and A→0, B→1,
     * section 1 gives 1. A section index outside the array throws.
     */
    @Override
    public int getPositionForSection(int section) {

        return alphaIndexer.get(sections[section]);
    }

    /**
     * Returns 0 for every position.
     */
    @Override
    public int getSectionForPosition(int position) {

        return 0;
    }

    public Object[] getSections() {
        return sections;
    }


    /**
     * Binds a row by its view type. A recycled view always comes from the same type's pool, so its
     * tag holds the matching holder.
     */
    @SuppressLint("SetTextI18n")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ContactViewHolder holder;
        ContactHeViewHolder holderHeader;
        OneMessViewHolder holderOneMess;

        final UserDetails users = (UserDetails) menuItems[position];
        int rowType = getItemViewType(position);


        switch (rowType) {


            case 0:

                // First use inflates the contact layout and caches its child views in a holder
                // stored as the view's tag.
                if (view == null) {
                    view = inflater.inflate(R.layout.item_chatinvitation, parent, false);
                    holder = new ContactViewHolder();
                    holder.nameView = (TextView) view.findViewById(R.id.name);
                    holder.profileImage = (CircleImageView) view.findViewById(R.id.profilefile);
                    holder.profileText = (ImageView) view.findViewById(R.id.profilefileText);
                    holder.phoneView = (TextView) view.findViewById(R.id.phone);
                    view.setTag(holder);
                } else {
                    holder = (ContactViewHolder) view.getTag();
                }

                // Colour and enabled state are reset on every bind because a recycled view keeps
                // whatever the previous row set.
                holder.nameView.setTextColor(Color.parseColor("#4f4f4f"));
                view.requestFocus();
                view.setEnabled(true);
                view.setClickable(false);

                // Cleared first so a contact with no phone or email, or whose value is in neither
                // map, shows a blank line instead of a previous row's text.
                holder.phoneView.setText("");
                // Phones take priority over emails, and the stored string is the key looked up in
                // phoneMap, then emailMap.
                if ((users.phones.size() + users.emails.size()) == 1) {
                    String email_phone = ((users.phones.size()) > 0) ? users.phones.get(0) : users.emails.get(0);
                    if (ContactsLoaderDB.phoneMap.containsKey(email_phone)) {
                        Phone phone = ContactsLoaderDB.phoneMap.get(email_phone);
                        holder.phoneView.setText(phone.getPhone());
                    } else if (ContactsLoaderDB.emailMap.containsKey(email_phone)) {
                        Email email = ContactsLoaderDB.emailMap.get(email_phone);
                        holder.phoneView.setText(email.getEmail());
                    }

                } else if ((users.phones.size() + users.emails.size()) > 1) {
                    String email_phone = ((users.phones.size()) > 0) ? users.phones.get(0) : users.emails.get(0);
                    // Counts everything beyond the shown value. With 2 phones and 1 email, count
                    // is 2 and the text reads "<first phone> <and> 2 <more>".
                    int count = ((users.phones.size() + users.emails.size()) - 1);
                    if (ContactsLoaderDB.phoneMap.containsKey(email_phone)) {
                        Phone phone = ContactsLoaderDB.phoneMap.get(email_phone);
                        holder.phoneView.setText(phone.getPhone() + " " + context.getString(R.string.and) + " " + count + " " + context.getString(R.string.more));
                    } else if (ContactsLoaderDB.emailMap.containsKey(email_phone)) {
                        Email email = ContactsLoaderDB.emailMap.get(email_phone);
                        holder.phoneView.setText(email.getEmail() + " " + context.getString(R.string.and) + " " + count + " " + context.getString(R.string.more));

                    }

                }
                // The first phone whose server id has an entry in imageMap supplies the photo, and
                // the loop stops there.
                Photo contactPhoto = null;
                for (String s : users.phones) {
                    Phone phone = ContactsLoaderDB.phoneMap.get(s);
                    String serverId = phone.getServerId();
                    if (serverId != null && !serverId.isEmpty() && ContactsLoaderDB.imageMap.containsKey(serverId)) {
                        contactPhoto = ContactsLoaderDB.imageMap.get(serverId);
                        holder.profileImage.setImageBitmap(contactPhoto.getAvatarBitMap());
                        holder.profileImage.setVisibility(View.VISIBLE);
                        holder.profileText.setVisibility(View.GONE);
                        break;
                    }
                }


                // With no photo, falls back to a letter avatar from the name. The colour is the
                // user's hex code, or the default, parsed after a "#".
                if (contactPhoto == null) {

                    String value = ApplicationLoader.getSplitStringForImage(users.getDisplayName());
                    String colorCode = users.getColorCode();
                    if (colorCode == null || colorCode.isEmpty()) {
                        colorCode = "5fbed5";
                    }
                    TextDrawable drawable = mDrawableBuilder.build(value, Color.parseColor("#" + colorCode));
                    holder.profileText.setImageDrawable(drawable);
                    holder.profileImage.setVisibility(View.GONE);
                    holder.profileText.setVisibility(View.VISIBLE);
                }



                // Assign Name
                if (!users.getDisplayName().isEmpty()) {
                    holder.nameView.setText(users.getDisplayName());

                } else {
                    // An empty name shows the unKnown string and rebuilds the letter avatar from
                    // it. This also replaces any photo set above.
                    holder.nameView.setText(context.getString(R.string.unKnown));
                    String value = ApplicationLoader.getSplitStringForImage(holder.nameView.getText().toString());
                    String colorCode = (users.getColorCode() == null || users.getColorCode().isEmpty()) ? "5fbed5" : users.getColorCode();

                    TextDrawable drawable = mDrawableBuilder.build(value, Color.parseColor("#" + colorCode));
                    holder.profileText.setImageDrawable(drawable);
                    holder.profileText.setVisibility(View.VISIBLE);
                    holder.profileImage.setVisibility(View.GONE);

                }

                return view;

            // A disabled but clickable view absorbs touches without firing clicks. Contact rows,
            // which are enabled and not clickable, leave click handling to the list.
            case 1:
                if (view == null) {
                    view = inflater.inflate(R.layout.text_layout, parent, false);
                    holderOneMess = new OneMessViewHolder();
                    holderOneMess.appNameView = (TextView) view.findViewById(R.id.text);
                    view.setTag(holderOneMess);
                } else {
                    holderOneMess = (OneMessViewHolder) view.getTag();
                }
                view.setEnabled(false);
                view.requestFocus();
                view.setClickable(true);
                // The entry's isShown flag controls whether the heading text appears; GONE
                // collapses the row's text entirely.
                if (users.isShown()) {
                    holderOneMess.appNameView.setVisibility(View.VISIBLE);
                    holderOneMess.appNameView.setText(context.getString(R.string.app_name));

                } else {
                    holderOneMess.appNameView.setVisibility(View.GONE);

                }


                return view;
            // Uses the same text layout as type 1 but its own holder class and recycle pool, and
            // shows the contacts label.
            case 2:
                if (view == null) {
                    view = inflater.inflate(R.layout.text_layout, parent, false);
                    holderHeader = new ContactHeViewHolder();
                    holderHeader.headerView = (TextView) view.findViewById(R.id.text);
                    view.setTag(holderHeader);
                } else {
                    holderHeader = (ContactHeViewHolder) view.getTag();
                }
                view.setEnabled(false);
                view.requestFocus();
                view.setClickable(true);
                if (users.isShown()) {
                    holderHeader.headerView.setVisibility(View.VISIBLE);
                    holderHeader.headerView.setText(context.getString(R.string.contacts));
                } else {
                    holderHeader.headerView.setVisibility(View.GONE);
                }


                return view;


        }


        // Reached only for a row type other than 0–2, which getItemViewType never returns; the
        // convertView is returned unchanged.
        return view;
    }

    /**
     * Caches a contact row's child views so rebinding skips findViewById.
     */
    public class ContactViewHolder {
        TextView nameView;
        CircleImageView profileImage;
        ImageView profileText;
        TextView phoneView;

    }


    class ContactHeViewHolder {
        TextView headerView;
    }

    class OneMessViewHolder {
        TextView appNameView;
    }
}
