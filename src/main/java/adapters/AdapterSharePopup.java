/*
 * Fills a share popup from a list of strings, one row each. getView reuses rows through a
 * ViewHolder that also records the layout's original text size and colors, so a recycled header
 * row can be put back to normal styling. With checkboxes shown, a row is checked when copyList
 * holds the same string at the same index.
 */
package adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralvatia.onemessenger.R;

import java.util.ArrayList;

/**
 * Share list in which the rows "Phones" and "Emails" act as headers. Other rows show a checkbox
 * when showCheckBoxes is true, and an invite label when it is false.
 */
public class AdapterSharePopup extends ArrayAdapter<String> {


    private final Context context;
    /**
     * The caller's list object itself, so the adapter shows changes to it once
     * notifyDataSetChanged is called.
     */
    private final ArrayList<String> menuItems;
    private final boolean showCheckBoxes;
    /**
     * Matched to menuItems index by index; when null, every checkbox is left unchecked.
     */
    private final ArrayList<String> copyList;

    public AdapterSharePopup(Context context, ArrayList<String> objects, boolean showCheckBoxes, ArrayList<String> copyList) {
        super(context, R.layout.popup_share_list_item, objects);
        this.menuItems = objects;
        this.context = context;
        this.showCheckBoxes = showCheckBoxes;
        this.copyList = copyList;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public String getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not follow its item when the list changes.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popup_share_list_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.check = (CheckBox) convertView.findViewById(R.id.check);
            viewHolder.invite = (TextView) convertView.findViewById(R.id.invite);
            // Recorded only when a row is inflated, before any header styling, so the restore
            // below always brings back the layout's own values.
            viewHolder.defaultTextSize = viewHolder.name.getTextSize();
            viewHolder.defaultTextColors = viewHolder.name.getTextColors();
            convertView.setTag(viewHolder);
            viewHolder.name.setTag(menuItems.get(position));
            viewHolder.check.setTag(menuItems.get(position));
        } else {
            ((ViewHolder) convertView.getTag()).name.setTag(menuItems.get(position));
            ((ViewHolder) convertView.getTag()).check.setTag(menuItems.get(position));
            viewHolder = ((ViewHolder) convertView.getTag());
        }
        viewHolder.invite.setTag(menuItems.get(position));
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.name.setText(menuItems.get(position));
        if (menuItems.get(position).compareTo("Phones") == 0) {
            holder.check.setVisibility(View.GONE);
            holder.invite.setVisibility(View.GONE);
            // setTextSize(float) uses sp units, while the restore below passes pixels because
            // getTextSize returns pixels.
            holder.name.setTextSize(16f);
            holder.name.setTextColor(Color.GRAY);
        } else if (menuItems.get(position).compareTo("Emails") == 0) {
            holder.name.setTextSize(16f);
            holder.check.setVisibility(View.GONE);
            holder.invite.setVisibility(View.GONE);
            holder.name.setTextColor(Color.GRAY);
        } else {
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
            holder.name.setTextColor(holder.defaultTextColors);
            if (showCheckBoxes) {
                holder.check.setVisibility(View.VISIBLE);
                holder.invite.setVisibility(View.GONE);
                if (copyList != null) {
                    // Checking pairs the two lists by position, so copyList must be at least as
                    // long as menuItems or get throws. For example copyList [Phones, a, -] with
                    // menuItems [Phones, a, b] checks a and leaves b unchecked.
                    if (copyList.get(position).equals(menuItems.get(position))) {
                        holder.check.setChecked(true);
                    } else {
                        holder.check.setChecked(false);
                    }
                } else {
                    holder.check.setChecked(false);
                }

            } else {
                holder.invite.setVisibility(View.VISIBLE);
                holder.check.setVisibility(View.GONE);

            }
        }

        return convertView;
    }

    /**
     * Public, with getters, so code holding a row's tag can reach its checkbox and invite label.
     */
    public class ViewHolder {
        TextView name;
        CheckBox check;
        TextView invite;
        float defaultTextSize;
        ColorStateList defaultTextColors;

        public CheckBox getCheckBox() {
            return check;
        }

        public TextView getInvite() {
            return invite;
        }
    }
}
