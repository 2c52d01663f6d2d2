package adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * Dialog list adapter whose rows each show a trailing icon and may be greyed out. images and
 * disabled are read by the same position as options, so both must be at least as long as options.
 */
public class PopupAdapter extends ArrayAdapter<String> {
    private final List<Integer> images;
    private final List<Boolean> disabled;

    public PopupAdapter(Context context, String[] options, Integer[] images, Boolean[] disabled) {
        super(context, android.R.layout.select_dialog_item, options);
        this.images = Arrays.asList(images);
        this.disabled = Arrays.asList(disabled);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        TextView tv = (TextView) v.findViewById(android.R.id.text1);
        // A true flag shows the row grey and disabled. A false flag shows it black and enabled.
        if(disabled.get(position)){
            tv.setTextColor(Color.GRAY);
            v.setEnabled(false);
            v.requestFocus();
            v.setClickable(true);
        } else {
            tv.setTextColor(Color.BLACK);
            v.requestFocus();
            v.setEnabled(true);
            v.setClickable(false);
        }
        tv.setTextSize(14);
        // The image value is a drawable resource id placed at the right end. 0 shows no icon.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, images.get(position), 0);
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getContext().getResources().getDisplayMetrics());
        tv.setCompoundDrawablePadding(dp);
        return v;
    }
}
