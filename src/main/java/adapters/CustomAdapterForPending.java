/*
 * Binds FetchPending items to rows of the item_pending layout, showing each item's name, type,
 * formatted time and either its photo or a round letter avatar on a colored circle. The
 * constructor gives the list to ArrayAdapter and keeps the same reference, so the row count and
 * the data getView reads stay in step. getView reuses recycled rows through a ViewHolder kept in
 * the row's tag. It rewrites every shown field on each call, because a recycled row still holds
 * the previous item's content.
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

import datastore.FetchPending;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import utils.ApplicationLoader;
import utils.Constant;
import utils.TextDrawable;

public class CustomAdapterForPending extends ArrayAdapter<FetchPending> {

    private final Context context;
    /**
     * The list passed to super, which ArrayAdapter counts rows from, so getView reads the same
     * items.
     */
    private final ArrayList<FetchPending> menuItems;
    /**
     * Built once and reused for every row; each build call yields a round drawable with bold,
     * upper-cased text at Constant.circleFontSize.
     */
    private final TextDrawable.IBuilder mDrawableBuilder;

    public CustomAdapterForPending(Context context, int textViewResourceId, ArrayList<FetchPending> menuItems) {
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


        // Only a freshly inflated row looks up its child views; a recycled row hands them back
        // through the ViewHolder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pending, parent, false);

            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.name);
            holder.txtNumber = (TextView) convertView.findViewById(R.id.number);
            holder.imgProfile = (CircleImageView) convertView.findViewById(R.id.profilefile);
            holder.txtTime = (TextView) convertView.findViewById(R.id.time);
            holder.imgProfileText = (ImageView) convertView.findViewById(R.id.profilefileText);
            convertView.setTag(holder);

            // Each child view's tag is pointed at this position's item on both fresh and recycled
            // rows, so a tag never refers to an item the row showed earlier.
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

        // A time of 0 means no time, and the time field is cleared.
        if (menuItems.get(position).getTime() != 0) {
            // The pattern prints the short month name, the unpadded day, then a zero-padded
            // 12-hour time with an AM/PM marker, in the default locale.
            DateFormat dateFormat = new SimpleDateFormat("MMM d, hh:mm a");
            String dateText = "" + dateFormat.format(new Date(menuItems.get(position).getTime()));

            holder.txtTime.setText(dateText);
        } else {
            holder.txtTime.setText("");
        }

        // Both image views are switched on every bind, so exactly one of photo or letter avatar is
        // visible even when the recycled row last showed the other.
        if (menuItems.get(position).getPhoto() == null) {

            String initials = ApplicationLoader.getSplitStringForImage(name);
            // Fallback circle color used when the item has no color code; with it the parse below
            // reads "#5fbed5".
            String colorCode = "5fbed5";

            if (menuItems.get(position).getColorCode() != null && !menuItems.get(position).getColorCode().isEmpty()) {
                colorCode = menuItems.get(position).getColorCode();
            }

            // The stored color code must be bare hex without '#', since '#' is prepended here;
            // Color.parseColor throws IllegalArgumentException for text it cannot read.
            TextDrawable drawable = mDrawableBuilder.build(initials, Color.parseColor("#" + colorCode));
            holder.imgProfileText.setImageDrawable(drawable);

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
     * Holds a row's child views, found once when the row is inflated, so rebinding a recycled row
     * skips findViewById.
     */
    private class ViewHolder {
        TextView txtName = null;
        TextView txtNumber = null;
        CircleImageView imgProfile = null;
        ImageView imgProfileText = null;
        TextView txtTime = null;
    }

}
