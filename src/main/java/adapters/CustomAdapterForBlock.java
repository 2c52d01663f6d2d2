/*
 * Renders a list of FetchPending entries as rows with a name, a type label and an avatar. The list
 * passed in is the one ArrayAdapter holds, and getView reads rows straight from it. On first use
 * it inflates a row and caches its child views in a holder, then reuses that holder. The avatar is
 * the entry's photo when present, or else colored initials from a builder created once in the
 * constructor.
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

import java.util.ArrayList;

import utils.ApplicationLoader;
import utils.Constant;
import utils.TextDrawable;

public class CustomAdapterForBlock extends ArrayAdapter<FetchPending> {

    private final Context context;
    /**
     * Rows read from the same list the superclass holds, so rows and count always match.
     */
    private final ArrayList<FetchPending> menuItems;
    /**
     * Round, bold, upper-case initials builder shared by every row, so each call to build changes
     * only the text and color.
     */
    private final TextDrawable.IBuilder mDrawableBuilder;

    public CustomAdapterForBlock(Context context, int textViewResourceId,
                                 ArrayList<FetchPending> menu) {
        super(context, textViewResourceId, menu);

        menuItems = menu;
        this.context = context;
        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(Constant.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();

    }


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public View getView(int p, View view, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_block_list, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.name);
            // The type label is shown in the view whose id is number.
            holder.typeView = (TextView) view.findViewById(R.id.number);
            holder.profileImage = (CircleImageView) view.findViewById(R.id.profilefile);
            // timeView is found and tagged, but getView never sets its text, so it shows whatever
            // the layout defines.
            holder.timeView = (TextView) view.findViewById(R.id.time);
            holder.profileImageText = (ImageView) view.findViewById(R.id.profilefileText);
            view.setTag(holder);
            // Both branches tag each child view with the entry at p, so a recycled row's tags
            // never point at the entry it showed before.
            holder.nameView.setTag(menuItems.get(p));
            holder.typeView.setTag(menuItems.get(p));
            holder.profileImage.setTag(menuItems.get(p));
            holder.timeView.setTag(menuItems.get(p));
        } else {
            ((ViewHolder) view.getTag()).nameView.setTag(menuItems.get(p));
            ((ViewHolder) view.getTag()).typeView.setTag(menuItems.get(p));
            ((ViewHolder) view.getTag()).profileImage.setTag(menuItems.get(p));
            ((ViewHolder) view.getTag()).timeView.setTag(menuItems.get(p));
            holder = (ViewHolder) view.getTag();
        }
        holder.profileImageText.setTag(menuItems.get(p));
        holder = (ViewHolder) view.getTag();
        String name = menuItems.get(p).getName();
        String type = menuItems.get(p).getType();

        holder.nameView.setText(name);
        holder.typeView.setText(type);

        // A photo shows the image view and hides the initials view, and the reverse holds
        // otherwise, so a reused row never shows both.
        if (menuItems.get(p).getPhoto() != null) {
            holder.profileImage.setImageBitmap(menuItems.get(p).getPhoto());

            holder.profileImageText.setVisibility(View.GONE);
            holder.profileImage.setVisibility(View.VISIBLE);
        } else {
            // Initials are derived from the entry's name by
            // ApplicationLoader.getSplitStringForImage.
            String text = ApplicationLoader.getSplitStringForImage(name);

            String color;
            // An entry with no color code gets a fixed fallback hex color. Codes are stored
            // without their "#", which is added before parsing.
            if (menuItems.get(p).getColorCode() != null && !menuItems.get(p).getColorCode().isEmpty()) {
                color = menuItems.get(p).getColorCode();
            } else
                color = "5fbed5";

            int c = Color.parseColor("#" + color);
            TextDrawable drawable = mDrawableBuilder.build(text, c);
            holder.profileImageText.setImageDrawable(drawable);
            holder.profileImageText.setVisibility(View.VISIBLE);
            holder.profileImage.setVisibility(View.GONE);

        }
        return view;
    }

    /**
     * Holds a row's child views so they are looked up once per inflated row.
     */
    private class ViewHolder {
        TextView nameView = null;
        TextView typeView = null;
        CircleImageView profileImage = null;
        ImageView profileImageText = null;
        TextView timeView = null;

    }

}
