/*
 * Shows group invitees in a list, each row with a name, a number or email, an app icon, an avatar
 * and a close button that removes the invitee. Two lists are kept. arrayListBigger holds the rows
 * shown and starts as the caller's own list. menuItems is a copy of every invitee; filter searches
 * it, and the close button also shrinks it. filter rebuilds the shown list from menuItems by name,
 * and getCount, getItem and getView all read the shown list. Closing a row also unchecks that
 * contact in ContactActivity.checkedMap and ContactsLoaderDB.userDetailsMap, and finishes
 * ShownInviteActivity once menuItems is empty.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralvatia.onemessenger.ContactActivity;
import com.ralvatia.onemessenger.R;
import com.ralvatia.onemessenger.ShownInviteActivity;

import contact.ContactsLoaderDB;
import contact.UserDetails;

import datastore.FDForGroupid;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import utils.ApplicationLoader;
import utils.Constant;
import utils.TextDrawable;

public class AdapterShowingInvitees extends ArrayAdapter<FDForGroupid> {
    private final Context context;
    private ArrayList<FDForGroupid> arrayListBigger;
    /**
     * Full set of invitees, copied at construction so filter can refill the shown list from it;
     * entries leave it only through a row's close button.
     */
    private ArrayList<FDForGroupid> menuItems;
    /**
     * Built once and reused for each row's letter avatar: bold upper-case text of size
     * Constant.circleFontSize on a round shape.
     */
    private TextDrawable.IBuilder mDrawableBuilder;

    public AdapterShowingInvitees(Context context, ArrayList<FDForGroupid> users) {
        super(context, R.layout.item_group_invites, users);
        this.arrayListBigger = users;
        this.menuItems=new ArrayList<>(users);
        this.context = context;
        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(Constant.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();
    }

    /**
     * Keeps entries whose getname contains the query, ignoring case, with both sides lowered in
     * the default locale; for example "AN" becomes "an" and keeps any name with "an" at its start
     * or in its middle. An empty query restores every entry from menuItems. The shown list is
     * cleared and refilled in place, so while it is still the caller's list the caller sees the
     * change too.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        arrayListBigger.clear();
        if (charText.length() == 0) {
            arrayListBigger.addAll(menuItems);

        } else {
            for (FDForGroupid user : menuItems) {
                if (user.getname().toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrayListBigger.add(user);
                }
            }
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount(){
        return arrayListBigger.size();
    }

    @Override
    public FDForGroupid getItem(int position) {
        return arrayListBigger.get(position);
    }

    /**
     * The row position doubles as the id, so ids shift whenever filtering or a removal changes the
     * shown list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row inflates the layout and caches its child views in a ViewHolder stored as the
        // view's tag; a recycled row reuses that holder instead of calling findViewById again.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_group_invites, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView  = convertView.findViewById(R.id.name);
            viewHolder.numberView  = convertView.findViewById(R.id.number);
            viewHolder.profileImage = convertView.findViewById(R.id.profilefile);
            viewHolder.profileTextImage = convertView.findViewById(R.id.profilefileText);
            viewHolder.appIconView  = convertView.findViewById(R.id.appIcon);
            viewHolder.closeView  = convertView.findViewById(R.id.close);
            convertView.setTag(viewHolder);
            // Each child view is tagged with the invitee it now shows; the recycled branch below
            // retags them, so tags always follow the current position.
            viewHolder.nameView.setTag(arrayListBigger.get(position));
            viewHolder.numberView.setTag(arrayListBigger.get(position));
            viewHolder.profileImage.setTag(arrayListBigger.get(position));
            viewHolder.appIconView.setTag(arrayListBigger.get(position));
            viewHolder.closeView.setTag(arrayListBigger.get(position));
        }
        else {
            ((ViewHolder) convertView.getTag()).nameView.setTag(arrayListBigger.get(position));
            ((ViewHolder) convertView.getTag()).numberView.setTag(arrayListBigger.get(position));
            ((ViewHolder) convertView.getTag()).profileImage.setTag(arrayListBigger.get(position));
            ((ViewHolder) convertView.getTag()).appIconView.setTag(arrayListBigger.get(position));
            ((ViewHolder) convertView.getTag()).closeView.setTag(arrayListBigger.get(position));
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The text avatar is tagged here, once for both new and recycled rows.
        viewHolder.profileTextImage.setTag(arrayListBigger.get(position));

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.nameView.setText(arrayListBigger.get(position).getname());

        // A non-null but empty number means the entry is reached by email. The email is shown, and
        // the app icon is hidden only when serverUid is an empty string, so number "" with
        // serverUid null still shows the icon. A null or non-empty number takes the else branch:
        // the number is shown and getIsAppid decides the icon.
        if(arrayListBigger.get(position).getnumber()!=null && arrayListBigger.get(position).getnumber().isEmpty()) {
            holder.numberView.setText(arrayListBigger.get(position).getemail());
            if(arrayListBigger.get(position).getServerUid()!=null && arrayListBigger.get(position).getServerUid().isEmpty()) {
                holder.appIconView.setVisibility(View.GONE);
            }
            else {
                holder.appIconView.setVisibility(View.VISIBLE);
            }
        }
        else {
            holder.numberView.setText(arrayListBigger.get(position).getnumber());
            if (!arrayListBigger.get(position).getIsAppid()) {
                holder.appIconView.setVisibility(View.GONE);
            }else{
                holder.appIconView.setVisibility(View.VISIBLE);
            }
        }



        // A stored bitmap takes priority; otherwise a round text avatar is drawn from
        // getSplitStringForImage of the name. In both cases exactly one of the two image views is
        // left visible, so a recycled row never shows a stale picture.
        if (arrayListBigger.get(position).getUserBitmap()!=null){
            holder.profileImage.setImageBitmap(arrayListBigger.get(position).getUserBitmap());
            holder.profileTextImage.setVisibility(View.GONE);
            holder.profileImage.setVisibility(View.VISIBLE);
        }
        else {

            String name = ApplicationLoader.getSplitStringForImage(arrayListBigger.get(position).getname());
            String color=arrayListBigger.get(position).getcolorcode();
            // A missing colour code falls back to a fixed one. The code is prefixed with "#" for
            // Color.parseColor, which throws IllegalArgumentException unless the result is a hex
            // colour it accepts.
            if(color==null || color.isEmpty()){color="5fbed5";}
            TextDrawable drawable = mDrawableBuilder.build(name, Color.parseColor("#" + color));
            holder.profileTextImage.setImageDrawable(drawable);
            holder.profileTextImage.setVisibility(View.VISIBLE);
            holder.profileImage.setVisibility(View.GONE);
        }

        // A fresh listener is set on every bind, so after notifyDataSetChanged redraws the rows,
        // each close button captures its row's current position.
        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = 0;

                // The key id links the invitee to the contact-picker selection. When it is
                // selected there, the matching UserDetails is unchecked in both maps and its id is
                // used below to find the entry in menuItems.
                if (ContactActivity.checkedMap.containsKey(arrayListBigger.get(position).getKeyId())) {

                    // deselect the removed member in the contact selection as well
                    UserDetails details = ContactActivity.checkedMap.get(arrayListBigger.get(position).getKeyId());
                    details.setChecked(false);
                    id = details.getId();
                    ContactActivity.checkedMap.remove(arrayListBigger.get(position).getKeyId());

                    if(ContactsLoaderDB.userDetailsMap.containsKey(arrayListBigger.get(position).getKeyId())) {
                        UserDetails details1 = ContactsLoaderDB.userDetailsMap.get(arrayListBigger.get(position).getKeyId());
                        details1.setChecked(false);
                    }
                }
                // Removal works on a copy that then replaces the shown list, so after the first
                // close the shown list no longer refers to the caller's list.
                ArrayList<FDForGroupid> tempMember = new ArrayList<>(arrayListBigger);
                FDForGroupid removedItem = tempMember.remove(position);
                arrayListBigger=tempMember;

                // id stays 0 when the entry was not in checkedMap, and the removed entry itself
                // is then dropped from menuItems.
                if(removedItem != null) {
                    int mIndexforItemListMenuItems = -1;
                    // Stops at the first match, so only one entry of menuItems is removed per
                    // click.
                    for (int i = 0; i < menuItems.size(); i++) {
                        // Matched by comparing each key id with the id taken from UserDetails,
                        // or by the removed entry itself when there is no such id.
                        if (id != 0 ? menuItems.get(i).getKeyId() == id : menuItems.get(i) == removedItem) {
                            mIndexforItemListMenuItems = i;
                            break;
                        }
                    }

                    if(mIndexforItemListMenuItems >= 0){
                        tempMember = new ArrayList<>(menuItems);
                        tempMember.remove(mIndexforItemListMenuItems);
                        menuItems = tempMember;
                    }
                }

                // Redraws with the shortened list. The activity is finished only when menuItems is
                // empty, even if filtering had already left no visible rows.
                AdapterShowingInvitees.this.notifyDataSetChanged();
                if (menuItems.size() == 0) {
                    ShownInviteActivity.getInstance().finishMethod();
                }

            }
        });



        return convertView;
    }

    /**
     * Holds a row's child views so that recycled rows skip the lookups.
     */
    private class ViewHolder {
        TextView nameView = null;
        TextView numberView = null;
        CircleImageView profileImage = null;
        ImageView profileTextImage = null;
        ImageView appIconView = null;
        ImageView closeView=null;
    }
}
