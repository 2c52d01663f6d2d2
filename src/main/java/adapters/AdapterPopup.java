/*
 * Renders FdUserPopup entries as rows of emoji-capable text beside either the entry's icon bitmap
 * or, when it has none, a round initials drawable. getCount, getItem and getItemId all read the
 * list held by this adapter, and an item's position doubles as its id.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralvatia.onemessenger.R;

import datastore.FdUserPopup;

import de.hdodenhof.circleimageview.CircleImageView;

import emoji.EmojiconTextView;

import java.util.List;

import utils.ApplicationLoader;
import utils.Constant;
import utils.TextDrawable;

public class AdapterPopup extends ArrayAdapter<FdUserPopup> {

    private final Context context;
    private final List<FdUserPopup> arrayListBigger;
    /**
     * Built once in the constructor; each row supplies only the initials text and the colour.
     */
    private TextDrawable.IBuilder mDrawableBuilder;

    public AdapterPopup(Context context1, List<FdUserPopup> arrayListBigger1) {
        // The layout id is passed to super, but getView inflates item_user_popup itself.
        super(context1, R.layout.item_user_popup, arrayListBigger1);
        arrayListBigger = arrayListBigger1;
        context = context1;
        mDrawableBuilder = TextDrawable.builder().beginConfig().fontSize(Constant.circleFontSize).bold().toUpperCase().endConfig().round();
    }

    @Override
    public int getCount() {
        return arrayListBigger.size();
    }

    @Override
    public FdUserPopup getItem(int i) {
        return arrayListBigger.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is returned as the id, so ids are not stable when the list changes.
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
        // A new row caches its three views in a ViewHolder tag; a recycled row reuses it and
        // re-tags its children with the current entry.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_popup, parent, false);
            holder = new ViewHolder();
            holder.detailsView = (EmojiconTextView) convertView.findViewById(R.id.alldetails);
            holder.profileImage = (CircleImageView) convertView.findViewById(R.id.profilefile);
            holder.profileTextImage =(ImageView)convertView.findViewById(R.id.profilefileText);
            convertView.setTag(holder);
            holder.detailsView.setTag(arrayListBigger.get(position));
            holder.profileImage.setTag(arrayListBigger.get(position));
        } else {
            ((ViewHolder) convertView.getTag()).detailsView.setTag(arrayListBigger.get(position));
            ((ViewHolder) convertView.getTag()).profileImage.setTag(arrayListBigger.get(position));
            holder = (ViewHolder) convertView.getTag();
        }
        holder.profileTextImage.setTag(arrayListBigger.get(position));
        ViewHolder mHolder = (ViewHolder) convertView.getTag();
        mHolder.detailsView.setText(arrayListBigger.get(position).getText());
        // A non-null icon shows the circular bitmap and hides the initials view.
        if (arrayListBigger.get(position).getIcon() != null) {
            mHolder.profileImage.setImageBitmap(arrayListBigger.get(position).getIcon());
            mHolder.profileImage.setVisibility(View.VISIBLE);
            mHolder.profileTextImage.setVisibility(View.GONE);
        } else {
            // Initials come from the entry's text through getSplitStringForImage and are coloured
            // with its colour code, or a fixed default when that code is null or empty.
            String nameStrForImage = ApplicationLoader.getSplitStringForImage(arrayListBigger.get(position).getText());
            String res = arrayListBigger.get(position).getColorCode();
            if ((res == null) || res.isEmpty()) res="5fbed5";
            TextDrawable drawable1 = mDrawableBuilder.build(nameStrForImage, Color.parseColor("#"+res));
            mHolder.profileTextImage.setImageDrawable(drawable1);
            mHolder.profileImage.setVisibility(View.GONE);
            mHolder.profileTextImage.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches a row's views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        EmojiconTextView detailsView = null;
        CircleImageView profileImage = null;
        ImageView profileTextImage = null;
    }
}
