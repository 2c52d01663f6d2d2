/*
 * Shows a searchable list of invitees as rows with a name, a number, an avatar and a check box.
 * The caller's list is handed to ArrayAdapter and also kept as arrayListBigger, while menuItems
 * holds a copy of every item taken at construction. filter refills the shared list from that copy,
 * and getView reads rows from the shared list, so the row count follows the last filter. The
 * isHandle flag, fixed at construction, decides whether each check box follows the shared
 * AndroidUtilities.selectedUids set or the item's own user detail.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatia.onemessenger.R;

import datastore.FetchInvitess;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import utils.AndroidUtilities;
import utils.ApplicationLoader;
import utils.Constant;
import utils.TextDrawable;

public class CustomAdapterDeleteInvitees extends ArrayAdapter<FetchInvitess> {

    private final Context context;
    /**
     * Full item list copied once in the constructor. filter always rebuilds from it, so items
     * added to the shared list afterwards are gone after the next filter.
     */
    private final ArrayList<FetchInvitess> menuItems;
    private final TextDrawable.IBuilder mDrawableBuilder;
    private final boolean isHandle;
    /**
     * Same list object given to the superclass, so clearing and refilling it here changes what the
     * adapter counts and draws.
     */
    private final ArrayList<FetchInvitess> arrayListBigger;

    public CustomAdapterDeleteInvitees(Context context, ArrayList<FetchInvitess> invitessArrayList, boolean isHandle) {
        super(context, 0, invitessArrayList);
        this.arrayListBigger = invitessArrayList;
        this.menuItems = new ArrayList<>();
        menuItems.addAll(invitessArrayList);
        this.context = context;
        this.isHandle = isHandle;

        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(Constant.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();


    }

    /**
     * Matches a case-insensitive substring of the name in the default locale, and empty text
     * restores every item. Example: "an" keeps "Anna" and "Dan" but drops "Bob".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        arrayListBigger.clear();
        if (charText.length() == 0) {
            arrayListBigger.addAll(menuItems);
        } else {
            for (FetchInvitess invitess : menuItems) {
                if (invitess.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrayListBigger.add(invitess);
                }
            }
        }
        // Needed because the shared list was changed directly rather than through the adapter's
        // add or clear methods.
        notifyDataSetChanged();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public View getView(int p, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_delete_invitees, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.numberView = (TextView) view.findViewById(R.id.number);
            holder.profileImage = (CircleImageView) view.findViewById(R.id.profilefile);
            holder.checkBox = (CheckBox) view.findViewById(R.id.check);
            holder.profileImageText = (ImageView) view.findViewById(R.id.profilefileText);
            view.setTag(holder);
            // Every child view is tagged with the item at p, and the recycled branch retags them,
            // so a tag never points at the row's previous item.
            holder.nameView.setTag(arrayListBigger.get(p));
            holder.numberView.setTag(arrayListBigger.get(p));
            holder.profileImage.setTag(arrayListBigger.get(p));
            holder.checkBox.setTag(arrayListBigger.get(p));

        } else {

            ((ViewHolder) view.getTag()).nameView.setTag(arrayListBigger.get(p));
            ((ViewHolder) view.getTag()).numberView.setTag(arrayListBigger.get(p));
            ((ViewHolder) view.getTag()).profileImage.setTag(arrayListBigger.get(p));
            ((ViewHolder) view.getTag()).checkBox.setTag(arrayListBigger.get(p));
            holder = (ViewHolder) view.getTag();
        }
        holder.profileImageText.setTag(arrayListBigger.get(p));
        holder = (ViewHolder) view.getTag();

        String name;

        // Trimming first means a name made only of spaces counts as empty, and the row shows the
        // number instead.
        name = arrayListBigger.get(p).getName().trim();

        if (name != null && !name.isEmpty()) {
            holder.nameView.setText(name);
        } else {

            holder.nameView.setText(arrayListBigger.get(p).getNumber());
        }
        if (arrayListBigger.get(p).getBitmap() != null) {
            holder.profileImage.setVisibility(View.VISIBLE);
            holder.profileImageText.setVisibility(View.GONE);

            holder.profileImage.setImageBitmap(arrayListBigger.get(p).getBitmap());

        } else {
            // Initials come from the text already placed in the name view, so a row without a name
            // gets initials from its number.
            String text = ApplicationLoader.getSplitStringForImage(holder.nameView.getText().toString().trim());
            String color;
            if (arrayListBigger.get(p).getColorCode() != null && !arrayListBigger.get(p).getColorCode().isEmpty()) {
                color = arrayListBigger.get(p).getColorCode();
            }
            else
                color = "5fbed5";

            // Color.parseColor throws IllegalArgumentException unless the code is six or eight hex
            // digits after the "#".
            int c = Color.parseColor("#" + color);
            TextDrawable drawable = mDrawableBuilder.build(text, c);
            holder.profileImageText.setImageDrawable(drawable);
            holder.profileImageText.setVisibility(View.VISIBLE);
            holder.profileImage.setVisibility(View.GONE);

        }

        holder.numberView.setText(arrayListBigger.get(p).getNumber());


        // In handle mode the check box is ticked only when the item's uid is in the shared
        // selectedUids set. Otherwise its state and tag come from the item's user detail, and an
        // item without one leaves the check box as it was.
        if (isHandle) {
            if(AndroidUtilities.selectedUids.contains(arrayListBigger.get(p).getUid())){
                holder.checkBox.setChecked(true);
            }else holder.checkBox.setChecked(false);
        } else {
            if (arrayListBigger.get(p).getUserDetail() != null) {
                holder.checkBox.setTag(arrayListBigger.get(p).getUserDetail());
                holder.checkBox.setChecked(arrayListBigger.get(p).getUserDetail().isChecked());
            }
        }

        return view;
    }

    /**
     * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private class ViewHolder {
        TextView nameView = null;
        TextView numberView = null;
        CircleImageView profileImage = null;
        ImageView profileImageText = null;
        CheckBox checkBox = null;
    }

}
