/*
 * Lists join requests as rows with a name, an avatar and a checkbox. The avatar is either the
 * request's bitmap or a round letter drawable coloured by the request's colour code. Each checkbox
 * mirrors whether the user's uid is in the shared AndroidUtilities.selectedUids set, so selection
 * lives outside the adapter and survives row recycling.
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatia.onemessenger.R;

import datastore.FetchJoinRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import utils.AndroidUtilities;
import utils.ApplicationLoader;
import utils.Constant;
import utils.TextDrawable;

public class JoinRequestAdapter extends ArrayAdapter<FetchJoinRequest> {
    private final LayoutInflater inflater;
    private final List<FetchJoinRequest> menuItems;
    private TextDrawable.IBuilder mDrawableBuilder;

    public JoinRequestAdapter(Context context, int textViewResourceId,
                              List<FetchJoinRequest> menuItems) {
        // The superclass gets no list, so getCount and getItem are overridden to read menuItems
        // instead.
        super(context, textViewResourceId);
        inflater = LayoutInflater.from(context);
        this.menuItems = menuItems;
        // One configured builder is reused for every row's letter avatar: bold, upper-case and
        // round, using Constant.circleFontSize.
        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(Constant.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();

    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public FetchJoinRequest getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FetchJoinRequest item = menuItems.get(position);
        final CircleImageView profileImgView;
        final TextView name;
        final CheckBox check;
        final ImageView contactpicText;

        // New rows inflate the layout once and store their four views in a ViewHolder; recycled
        // rows read the views back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_join_request_list,
                    parent, false);

            profileImgView = convertView.findViewById(R.id.profilefile);
            contactpicText = convertView
                    .findViewById(R.id.profilefileText);
            name = convertView
                    .findViewById(R.id.name);
            check = convertView.findViewById(R.id.check);


            convertView.setTag(new JoinRequestAdapter.ViewHolder(profileImgView,name,check,contactpicText));

        } else {
            // A recycled row still shows its previous item, so every view below is set again in
            // both branches.
            JoinRequestAdapter.ViewHolder holder = (JoinRequestAdapter.ViewHolder) convertView.getTag();
            profileImgView = holder.getProfilePic();
            name = holder.getName();
            check = holder.getCheck();
            contactpicText = holder.getProfilePicText();

        }

        name.setText(item.getFirstName());
        // Only one of the two avatar views is visible at a time, switched on whether a bitmap
        // exists.
        if(item.getBitmap() !=null){
            profileImgView.setImageBitmap(item.getBitmap());
            profileImgView.setVisibility(View.VISIBLE);
            contactpicText.setVisibility(View.GONE);
        }
        else {

            String firstText = ApplicationLoader.getSplitStringForImage(item.getFirstName());

            // An empty or null colour code falls back to "5fbed5"; the "#" prefix is added before
            // parsing, so codes are stored without it. A malformed code makes Color.parseColor
            // throw IllegalArgumentException.
            String color =
                    (item.getColorCode() != null && !item.getColorCode().isEmpty())
                            ? item.getColorCode()
                            : "5fbed5";
            TextDrawable drawable1 = mDrawableBuilder.build(firstText,Color.parseColor("#" + color));
            contactpicText.setImageDrawable(drawable1);
            profileImgView.setVisibility(View.GONE);
            contactpicText.setVisibility(View.VISIBLE);

        }

        // Both states are set explicitly, because a recycled checkbox keeps the last row's check
        // state.
        if (AndroidUtilities.selectedUids.contains(item.getUserUid())) {
            check.setChecked(true);
        } else {
            check.setChecked(false);
        }
        return convertView;
    }

    /**
     * Holds one row's views so recycled rows skip findViewById.
     */
    public class ViewHolder {

        CircleImageView profilePic;
        TextView name;
        CheckBox check;
        ImageView profilePicText;

        public ViewHolder(CircleImageView profilePic, TextView name, CheckBox check,
                          ImageView contactpicText) {
            this.profilePic = profilePic;
            this.name = name;
            this.check = check;
            this.profilePicText = contactpicText;
        }

        public CheckBox getCheck() {
            return check;
        }

        public TextView getName() {
            return name;
        }

        public CircleImageView getProfilePic() {
            return profilePic;
        }
        public ImageView getProfilePicText() { return profilePicText; }

        public void setCheck(CheckBox check) {
            this.check = check;
        }

        public void setName(TextView name) {
            this.name = name;
        }
    }
}
