/*
 * Binds FetchReceived items to list rows built from the item_pending layout, filling in name,
 * type, a formatted time and either the item's photo or an initials avatar on a colored circle.
 * ArrayAdapter gets the same list that getView reads, so the count it reports matches the items
 * bound. A row's child views are found once, kept in a ViewHolder set as the row's tag, and
 * rebound in full on every getView call so that recycled rows carry nothing over.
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

import datastore.FetchReceived;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import utils.ApplicationLoader;
import utils.Constant;
import utils.TextDrawable;

public class CustomAdapterForReceived extends ArrayAdapter<FetchReceived> {

    private final Context context;
    /**
     * The list given to super, which ArrayAdapter counts rows from, so getView reads the same
     * items.
     */
    private final ArrayList<FetchReceived> menuItems;
   	/**
   	 * One configured builder serves every row, producing round avatars with bold, upper-cased
   	 * letters at Constant.circleFontSize.
   	 */
   	private final TextDrawable.IBuilder mDrawableBuilder;

    public CustomAdapterForReceived(Context context, int textViewResourceId, ArrayList<FetchReceived> menuItems) {
        super(context, textViewResourceId, menuItems);
        this.menuItems = menuItems;
        this.context = context;
        mDrawableBuilder = TextDrawable.builder().beginConfig().fontSize(Constant.circleFontSize).bold().toUpperCase().endConfig().round();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder ;
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its views are looked up and cached in a new ViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pending, parent, false);

            holder = new ViewHolder();

            holder.txtName = (TextView) convertView.findViewById(R.id.name);
            holder.txtNumber = (TextView) convertView.findViewById(R.id.number);
            holder.imgProfile = (CircleImageView) convertView.findViewById(R.id.profilefile);
            holder.txtTime = (TextView) convertView.findViewById(R.id.time);
            holder.imgProfileText = (ImageView) convertView.findViewById(R.id.profilefileText);
            convertView.setTag(holder);

            // Tags on the child views are refreshed to the current position's item whether the row
            // is new or recycled, keeping them in line with what the row displays.
            holder.txtName.setTag(menuItems.get(position));
            holder.txtNumber.setTag(menuItems.get(position));
            holder.imgProfile.setTag(menuItems.get(position));
            holder.txtTime.setTag(menuItems.get(position));
        } else {
            ((ViewHolder) convertView.getTag()).txtName.setTag(menuItems.get(position));
            ((ViewHolder) convertView.getTag()).txtNumber.setTag(menuItems.get(position));
            ((ViewHolder) convertView.getTag()).imgProfile.setTag(menuItems.get(position));
            ((ViewHolder) convertView.getTag()).txtTime.setTag(menuItems.get(position));

            holder = (ViewHolder) convertView.getTag();
        }

        holder.imgProfileText.setTag(menuItems.get(position));
        holder = (ViewHolder) convertView.getTag();

        String name = menuItems.get(position).getName();
        String type = menuItems.get(position).getType();

        holder.txtName.setText(name);
        holder.txtNumber.setText(type);

        // A time of 0 stands for no time, and the field is cleared.
        if (menuItems.get(position).getTime() != 0) {
            // Output is the abbreviated month, the day without padding, and a zero-padded 12-hour
            // time followed by an AM/PM marker.
            DateFormat dateFormat = new SimpleDateFormat("MMM d, hh:mm a");
            String dateText = "" + dateFormat.format(new Date(menuItems.get(position).getTime()));

            holder.txtTime.setText(dateText);
        } else {
            holder.txtTime.setText("");
        }

        // Photo and letter avatar occupy two views whose visibility is set on each bind, so only
        // one of them shows regardless of the recycled row's earlier state.
        if (menuItems.get(position).getPhoto() == null) {

            String Character = ApplicationLoader.getSplitStringForImage(name);
            // Default color for items whose color code is null or empty, giving "#5fbed5" once '#'
            // is added below.
            String colorCode = "5fbed5";

            if (menuItems.get(position).getColorCode() != null && !menuItems.get(position).getColorCode().isEmpty()) {
                colorCode = menuItems.get(position).getColorCode();
            }

            // Because '#' is prepended, a stored color code has to be hex digits alone; otherwise
            // Color.parseColor throws IllegalArgumentException.
            TextDrawable medium = mDrawableBuilder.build(Character, Color.parseColor("#" + colorCode));
            holder.imgProfileText.setImageDrawable(medium);

            holder.imgProfile.setVisibility(View.GONE);
            holder.imgProfileText.setVisibility(View.VISIBLE);

        } else {
            holder.imgProfile.setImageBitmap(menuItems.get(position).getPhoto());
            holder.imgProfile.setVisibility(View.VISIBLE);
            holder.imgProfileText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the child views of one inflated row so later binds of that row avoid repeated
     * lookups.
     */
    private class ViewHolder {
        TextView txtName = null;
        TextView txtNumber = null;
        CircleImageView imgProfile = null;
        ImageView imgProfileText = null;
        TextView txtTime = null;
    }
}
