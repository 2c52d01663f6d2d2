/*
 * Backs a sectioned contact picker from a map of UserDetails, snapshotting the map's values into
 * an array in the constructor. Entries with id -1 or -2 become one-line heading rows; all others
 * become contact rows. Each contact row shows a name, the first phone or email plus a count of the
 * rest, a server photo or coloured letter avatar, and a checkbox driven by the entry's checked
 * flag. A single-contact row is greyed and disabled when its server id is in
 * GroupDetailActivity.userUidSet. The constructor records the first row position per uppercase
 * initial for the fast scroller, and row binding reads ContactsLoaderDB's static phone, email and
 * image maps at draw time.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralvatia.onemessenger.GroupDetailActivity;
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
 * Row positions index one snapshot array shared by count, view type, item and section lookups.
 */
public class ContactAdapter extends BaseAdapter implements SectionIndexer {
    private final LayoutInflater inflater;
    /**
     * The map's values in its iteration order, copied once; the adapter never sees later changes
     * to the map.
     */
    private final Object[] menuItems;
    private final Context context;
    /**
     * Uppercase first character of each row's shown name mapped to the first position carrying it.
     */
    private final HashMap<String, Integer> alphaIndexer;
    /**
     * One shared avatar builder: bold, upper-case, round, with the font size from Constant.
     */
    private final TextDrawable.IBuilder mDrawableBuilder;
    /**
     * Sorted initials; a section number indexes this array.
     */
    private String[] sections;


    public ContactAdapter(Context context, Map<Integer, UserDetails> menuItems) {
        inflater = LayoutInflater.from(context);
        this.menuItems = menuItems.values().toArray();
        this.context = context;

        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(Constant.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();

        alphaIndexer = new HashMap<>();
        // Keeps only the first position per initial. Names "Carl", "cleo", "Dan" at 0, 1, 2 give
        // C→0 and D→2, since "cleo" maps to the existing C.
        for (int i = 0, s = menuItems.size(); i < s; i++) {

            UserDetails userProfiles = (UserDetails) this.menuItems[i];
            // Empty names are indexed by the initial of the unKnown string, matching what the row
            // displays.
            String name = (userProfiles.getDisplayName().isEmpty()) ? context.getString(R.string.unKnown) : userProfiles.getDisplayName();
            String ch = name.substring(0, 1);
            ch = ch.toUpperCase();
            if (!alphaIndexer.containsKey(ch))
                alphaIndexer.put(ch, i);
        }

        Set<String> sectionLetters = alphaIndexer.keySet();

        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);

        // Sorts initials by natural String order, so the section list is alphabetical regardless
        // of row order.
        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        sections = sectionList.toArray(sections);
    }


    /**
     * Includes heading rows, since they are entries in the same array.
     */
    public int getCount() {
        return menuItems.length;
    }

    public Object getItem(int position) {
        return menuItems[position];
    }

    /**
     * Ids are positions, not user ids.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must match the three values getItemViewType produces. Recycling is per type, and getView
     * casts each recycled tag to that type's holder.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Id -1 maps to the app-name heading (1), id -2 to the contacts heading (2), and every other
     * id to a contact row (0).
     */
    @Override
    public int getItemViewType(int position) {

        UserDetails userProfiles = (UserDetails) menuItems[position];
        return (userProfiles.getId() == -1) ? 1 :
                (userProfiles.getId() == -2) ? 2 : 0;

    }

    /**
     * Section index to the first row with that initial; for sections ["C", "D"] with D→2, section
     * 1 returns 2. An out-of-range section throws.
     */
    @Override
    public int getPositionForSection(int section) {

        return alphaIndexer.get(sections[section]);
    }

    /**
     * Every position reports section 0.
     */
    @Override
    public int getSectionForPosition(int position) {

        return 0;
    }

    public Object[] getSections() {
        return sections;
    }


    /**
     * Binds a row by view type. The convertView always comes from the same type's pool, so its tag
     * is the matching holder.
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

                // Inflation happens only for a fresh view; the holder caches child lookups,
                // including the checkbox, on the view's tag.
                if (view == null) {
                    view = inflater.inflate(R.layout.item_contact, parent, false);
                    holder = new ContactViewHolder();
                    holder.nameView = (TextView) view.findViewById(R.id.name);
                    holder.profileText = (ImageView) view.findViewById(R.id.profilefileText);
                    holder.checkBox = (CheckBox) view.findViewById(R.id.check);
                    holder.profileImage = (CircleImageView) view.findViewById(R.id.profilefile);
                    holder.phoneView = (TextView) view.findViewById(R.id.phone);
                    view.setTag(holder);
                } else {
                    holder = (ContactViewHolder) view.getTag();
                }

                // for phone
                if ((users.phones.size() + users.emails.size()) == 1) {
                    // Phones win over emails, and the string is a key into phoneMap, then
                    // emailMap.
                    String email_phone = ((users.phones.size()) > 0) ? users.phones.get(0) : users.emails.get(0);
                    if (ContactsLoaderDB.phoneMap.containsKey(email_phone)) {
                        Phone phone = ContactsLoaderDB.phoneMap.get(email_phone);
                        if (phone.getServerId() != null && !phone.getServerId().isEmpty() && GroupDetailActivity.userUidSet.contains(phone.getServerId())) {
                            holder.nameView.setTextColor(Color.GRAY);
                            view.setEnabled(false);
                            view.requestFocus();
                            view.setClickable(true);
                        } else {
                            holder.nameView.setTextColor(Color.parseColor("#4f4f4f"));
                            view.requestFocus();
                            view.setEnabled(true);
                            view.setClickable(false);
                        }

                        // If the value is in neither phoneMap nor emailMap, the phone text is
                        // cleared and the row stays enabled.
                        holder.phoneView.setText(phone.getPhone());
                    } else if (ContactsLoaderDB.emailMap.containsKey(email_phone)) {
                        Email email = ContactsLoaderDB.emailMap.get(email_phone);
                        // Emails carry their server id under getServerUid, checked against the
                        // same uid set as phones.
                        if (email.getServerUid() != null && !email.getServerUid().isEmpty() && GroupDetailActivity.userUidSet.contains(email.getServerUid())) {
                            holder.nameView.setTextColor(Color.GRAY);
                            view.setEnabled(false);
                            view.requestFocus();
                            view.setClickable(true);
                        } else {
                            holder.nameView.setTextColor(Color.parseColor("#4f4f4f"));
                            view.requestFocus();
                            view.setEnabled(true);
                            view.setClickable(false);
                        }

                        holder.phoneView.setText(email.getEmail());
                    } else {
                        holder.nameView.setTextColor(Color.parseColor("#4f4f4f"));
                        view.requestFocus();
                        view.setEnabled(true);
                        view.setClickable(false);
                        holder.phoneView.setText("");
                    }

                } else if ((users.phones.size() + users.emails.size()) > 1) {
                    String email_phone = ((users.phones.size()) > 0) ? users.phones.get(0) : users.emails.get(0);
                    // Counts the values beyond the one shown; 1 phone and 2 emails give count 2
                    // and "<phone> <and> 2 <more>".
                    int count = ((users.phones.size() + users.emails.size()) - 1);
                    if (ContactsLoaderDB.phoneMap.containsKey(email_phone)) {
                        Phone phone = ContactsLoaderDB.phoneMap.get(email_phone);
                        holder.phoneView.setText(phone.getPhone() + " " + context.getString(R.string.and) + " " + count + " " + context.getString(R.string.more));
                    } else if (ContactsLoaderDB.emailMap.containsKey(email_phone)) {
                        Email email = ContactsLoaderDB.emailMap.get(email_phone);
                        holder.phoneView.setText(email.getEmail() + " " + context.getString(R.string.and) + " " + count + " " + context.getString(R.string.more));

                    } else {
                        holder.phoneView.setText("");
                    }
                    holder.nameView.setTextColor(Color.parseColor("#4f4f4f"));
                    view.requestFocus();
                    view.setEnabled(true);
                    view.setClickable(false);


                } else {
                    // A contact with no phone or email is greyed and disabled like a matched one.
                    holder.nameView.setTextColor(Color.GRAY);
                    view.setEnabled(false);
                    view.requestFocus();
                    view.setClickable(true);
                }

                // The first phone with a server id that has an imageMap entry provides the photo,
                // and the loop stops there.
                Photo contactPhoto = null;
                for (String s : users.phones) {
                    Phone phone = null;
                    String serverId = null;
                    // Phones missing from phoneMap leave serverId null, so they are skipped.
                    if (ContactsLoaderDB.phoneMap.containsKey(s)) {
                        phone = ContactsLoaderDB.phoneMap.get(s);
                        serverId = phone.getServerId();
                    }
                    if (serverId != null && !serverId.isEmpty() && ContactsLoaderDB.imageMap.containsKey(serverId)) {
                        contactPhoto = ContactsLoaderDB.imageMap.get(serverId);
                        holder.profileImage.setImageBitmap(contactPhoto.getAvatarBitMap());
                        holder.profileText.setVisibility(View.GONE);
                        holder.profileImage.setVisibility(View.VISIBLE);
                        break;
                    }
                }


                // Without a photo, draws a letter avatar from the name. The colour is the user's
                // hex code or the default, prefixed with "#".
                if (contactPhoto == null) {
                    String value = ApplicationLoader.getSplitStringForImage(users.getDisplayName());
                    String colorCode = (users.getColorCode() == null || users.getColorCode().isEmpty()) ? "5fbed5" : users.getColorCode();

                    TextDrawable drawable = mDrawableBuilder.build(value, Color.parseColor("#" + colorCode));
                    holder.profileText.setImageDrawable(drawable);
                    holder.profileText.setVisibility(View.VISIBLE);
                    holder.profileImage.setVisibility(View.GONE);
                }


                // The checkbox carries its UserDetails as its tag. It is visible only while the
                // entry is checked, so unchecked rows hide it, and recycled rows get visibility
                // and state reset here.
                holder.checkBox.setTag(users);
                if (users.isChecked()) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }
                holder.checkBox.setChecked(users.isChecked());

                // Assign Name
                if (!users.getDisplayName().isEmpty()) {
                    holder.nameView.setText(users.getDisplayName());

                } else {
                    // An empty name shows the unKnown string and regenerates the letter avatar
                    // from it, replacing any photo chosen above.
                    holder.nameView.setText(context.getString(R.string.unKnown));
                    String value = ApplicationLoader.getSplitStringForImage(holder.nameView.getText().toString());
                    String colorCode = (users.getColorCode() == null || users.getColorCode().isEmpty()) ? "5fbed5" : users.getColorCode();

                    TextDrawable drawable = mDrawableBuilder.build(value, Color.parseColor("#" + colorCode));
                    holder.profileText.setImageDrawable(drawable);
                    holder.profileText.setVisibility(View.VISIBLE);
                    holder.profileImage.setVisibility(View.GONE);

                }
                return view;

            // Heading rows are disabled yet clickable; such a view absorbs touches without firing
            // a click.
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

                // The entry's isShown flag decides whether the app-name text appears or collapses
                // with GONE.
                if (users.isShown()) {
                    holderOneMess.appNameView.setVisibility(View.VISIBLE);
                    holderOneMess.appNameView.setText(context.getString(R.string.app_name));

                } else {
                    holderOneMess.appNameView.setVisibility(View.GONE);

                }


                return view;
            // Same text layout as type 1 but a separate holder class and recycle pool; it shows
            // the contacts label.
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


        // Reached only for a row type outside 0–2, which getItemViewType never yields; the
        // convertView is returned as is.
        return view;
    }

    /**
     * Caches a contact row's child views; the checkbox is also exposed through getCheckBox.
     */
    public class ContactViewHolder {
        TextView nameView;
        CircleImageView profileImage;
        ImageView profileText;
        CheckBox checkBox;
        TextView phoneView;

        public CheckBox getCheckBox() {
            return checkBox;
        }
    }


    class ContactHeViewHolder {
        TextView headerView;
    }

    class OneMessViewHolder {
        TextView appNameView;
    }
}
