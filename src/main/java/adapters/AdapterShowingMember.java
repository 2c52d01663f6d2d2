/*
 * Shows a read-only list of group members, one row per member with a name, a number or email, an
 * app icon and an avatar. Rows are drawn from menuItems, a copy of the constructor's list taken
 * once. The list itself is handed to ArrayAdapter, which supplies the row count and the positions
 * getView receives. getView reuses recycled rows through a ViewHolder and picks between a member's
 * bitmap and a generated letter avatar.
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

import com.ralvatia.onemessenger.R;

import datastore.FDForGroupid;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import utils.ApplicationLoader;
import utils.Constant;
import utils.TextDrawable;

public class AdapterShowingMember extends ArrayAdapter<FDForGroupid> {
    private final Context context;
    /**
     * Copied in the constructor, so later edits to the caller's list do not reach the rows drawn
     * here.
     */
    private final ArrayList<FDForGroupid> menuItems;
    private TextDrawable.IBuilder mDrawableBuilder;

    public AdapterShowingMember(Context context, ArrayList<FDForGroupid> users) {
        super(context, R.layout.item_groupmember, users);
        menuItems = new ArrayList<>();
        menuItems.addAll(users);
        this.context = context;
        // Built once and reused for every letter avatar: bold upper-case text of size
        // Constant.circleFontSize on a round shape.
        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(Constant.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // New rows inflate the layout and keep their child views in a ViewHolder tag. Recycled
        // rows read the holder back, and their children are retagged with the member now at this
        // position.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_groupmember, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView  = convertView.findViewById(R.id.name);
            viewHolder.numberView  = convertView.findViewById(R.id.number);
            viewHolder.profileImage = convertView.findViewById(R.id.profilefile);
            viewHolder.profileTextImage = convertView.findViewById(R.id.profilefileText);
            viewHolder.appIconView  = convertView.findViewById(R.id.appIcon);
            convertView.setTag(viewHolder);
            viewHolder.nameView.setTag(menuItems.get(position));
            viewHolder.numberView.setTag(menuItems.get(position));
            viewHolder.profileImage.setTag(menuItems.get(position));
            viewHolder.appIconView.setTag(menuItems.get(position));
        }
        else {
            ((ViewHolder) convertView.getTag()).nameView.setTag(menuItems.get(position));
            ((ViewHolder) convertView.getTag()).numberView.setTag(menuItems.get(position));
            ((ViewHolder) convertView.getTag()).profileImage.setTag(menuItems.get(position));
            ((ViewHolder) convertView.getTag()).appIconView.setTag(menuItems.get(position));
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.profileTextImage.setTag(menuItems.get(position));

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.nameView.setText(menuItems.get(position).getname());

        // A non-null but empty number shows the email and hides the app icon only when serverUid
        // is an empty string; for example number "" with serverUid null shows the email and the
        // icon. Otherwise the number is shown and getIsAppid decides the icon.
        if(menuItems.get(position).getnumber()!=null && menuItems.get(position).getnumber().isEmpty()) {
            holder.numberView.setText(menuItems.get(position).getemail());
            if(menuItems.get(position).getServerUid()!=null && menuItems.get(position).getServerUid().isEmpty()) {
                holder.appIconView.setVisibility(View.GONE);
            }
            else {
                holder.appIconView.setVisibility(View.VISIBLE);
            }
        }
        else {
            holder.numberView.setText(menuItems.get(position).getnumber());
            if (!menuItems.get(position).getIsAppid()) {
                holder.appIconView.setVisibility(View.GONE);
            }
            else {
                holder.appIconView.setVisibility(View.VISIBLE);
            }
        }

        // Exactly one of the bitmap view and the text avatar view is made visible, so a recycled
        // row never keeps the previous member's image.
        if (menuItems.get(position).getUserBitmap()!=null){
            holder.profileImage.setImageBitmap(menuItems.get(position).getUserBitmap());
            holder.profileTextImage.setVisibility(View.GONE);
            holder.profileImage.setVisibility(View.VISIBLE);
        }
        else {
            String name = ApplicationLoader.getSplitStringForImage(menuItems.get(position).getname());
            String color=menuItems.get(position).getcolorcode();
            // An absent colour code falls back to a fixed one. Color.parseColor throws
            // IllegalArgumentException if "#" plus the code is not a hex colour it accepts.
            if(color==null || color.isEmpty()){color="5fbed5";}
            TextDrawable drawable = mDrawableBuilder.build(name, Color.parseColor("#" + color));
            holder.profileTextImage.setImageDrawable(drawable);
            holder.profileTextImage.setVisibility(View.VISIBLE);
            holder.profileImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches a row's child views for reuse when the row is recycled.
     */
    private class ViewHolder {
        TextView nameView = null;
        TextView numberView = null;
        CircleImageView profileImage = null;
        ImageView profileTextImage = null;
        ImageView appIconView = null;
    }
}
