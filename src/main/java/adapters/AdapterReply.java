/*
 * Shows reply entries (name, phone or email, and avatar) and narrows them by a name search. The
 * constructor keeps the caller's list as the displayed list and copies its contents into menuItems
 * as a master list. filter rebuilds the displayed list from that master and notifies the view.
 * getView fills each row from the displayed list, using the user's bitmap when present and
 * otherwise a round letter drawable built from the name and the entry's color code.
 */
package adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatia.onemessenger.R;

import datastore.FetchReply;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import utils.ApplicationLoader;
import utils.Constant;
import utils.TextDrawable;

public class AdapterReply extends ArrayAdapter<FetchReply> {

    private final Context context;
    /**
     * This is the same list instance the ArrayAdapter was built on, so clearing and refilling it
     * in filter changes what the list view counts and shows.
     */
    private final ArrayList<FetchReply> arrayListBigger;

    /**
     * Unfiltered master copy that filter always reads from, so a narrow search can be widened
     * again.
     */
    private final ArrayList<FetchReply> menuItems;
    private TextDrawable.IBuilder mDrawableBuilder;

    public AdapterReply(Context context, ArrayList<FetchReply> objects) {
        super(context, 0, objects);
        this.arrayListBigger = objects;
        this.menuItems = new ArrayList<FetchReply>();
        this.menuItems.addAll(objects);
        this.context = context;
        // One builder is reused for every letter avatar: bold, upper-case and round, with the
        // shared font size.
        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(Constant.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();
    }

    // Filters the list by name
    public void filter(String charText) {

        // Query and names are both lower-cased with the default locale, so the match ignores case
        // and an empty query restores every entry; for example "an" keeps "Dana" and "ANNA".
        charText = charText.toLowerCase(Locale.getDefault());
        arrayListBigger.clear();
        if (charText.length() == 0) {
            arrayListBigger.addAll(menuItems);
        } else {
            for (FetchReply wp : menuItems) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrayListBigger.add(wp);
                }

            }
        }
        // Makes the list view re-read the adapter, whose backing list was just replaced in place.
        notifyDataSetChanged();

    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_member_detail, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.number = (TextView) convertView.findViewById(R.id.number);
            viewHolder.profileFile = (CircleImageView) convertView.findViewById(R.id.profilefile);
            viewHolder.profileFileText = (ImageView) convertView.findViewById(R.id.profilefileText);
            viewHolder.admin = (ImageView) convertView.findViewById(R.id.admin);
            convertView.setTag(viewHolder);
            viewHolder.name.setTag(menuItems.get(position));
            viewHolder.number.setTag(menuItems.get(position));
            viewHolder.profileFile.setTag(menuItems.get(position));
            viewHolder.admin.setTag(menuItems.get(position));
        } else {
            ((ViewHolder) convertView.getTag()).name.setTag(menuItems.get(position));
            ((ViewHolder) convertView.getTag()).number.setTag(menuItems.get(position));
            ((ViewHolder) convertView.getTag()).profileFile.setTag(menuItems.get(position));
            ((ViewHolder) convertView.getTag()).admin.setTag(menuItems.get(position));
            viewHolder = ((ViewHolder) convertView.getTag());
        }
        viewHolder.profileFileText.setTag(menuItems.get(position));
        ViewHolder holder = (ViewHolder) convertView.getTag();
        String name = arrayListBigger.get(position).getName();
        holder.name.setText(name);
        String number = arrayListBigger.get(position).getUserPhoneEmail();
        // A null or empty phone/email falls back to the none string resource.
        if (number == null || number.isEmpty()) {
            holder.number.setText(context.getString(R.string.none));
        } else {
            holder.number.setText(number);

        }
        // Exactly one of the two image views is made visible, because a recycled row may still
        // show the other one.
        if (arrayListBigger.get(position).getUserImage() != null) {
            holder.profileFile.setImageBitmap(arrayListBigger.get(position).getUserImage());
            holder.profileFile.setVisibility(View.VISIBLE);
            holder.profileFileText.setVisibility(View.GONE);
        } else {
            // The avatar letters come from getSplitStringForImage on the name. A missing color
            // code falls back to 5fbed5, and "#" is prepended before parsing, so stored codes must
            // be hex without a leading "#" or Color.parseColor throws.
            String userName = ApplicationLoader.getSplitStringForImage(name);
            String color = arrayListBigger.get(position).getColorCode();
            if (color == null || color.isEmpty()) {
                color = "5fbed5";
            }

            TextDrawable drawable = mDrawableBuilder.build(userName, Color.parseColor("#" + color));
            holder.profileFileText.setImageDrawable(drawable);
            holder.profileFileText.setVisibility(View.VISIBLE);

            holder.profileFile.setVisibility(View.GONE);
        }
        // The admin badge from the shared row layout is always hidden in this list.
        holder.admin.setVisibility(View.GONE);


        return convertView;
    }

    private class ViewHolder {
        TextView name = null;
        TextView number = null;
        CircleImageView profileFile = null;
        ImageView profileFileText = null;
        ImageView admin = null;
    }


}
