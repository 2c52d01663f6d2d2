/*
 * Shows a list of plain strings in the platform select_dialog_item row, restyled as black 14sp
 * text.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MainPopupAdapter extends ArrayAdapter<String> {

	private final List<String> options;

	public MainPopupAdapter(Context context, List<String> options) {
		super(context, android.R.layout.select_dialog_item, options);
		this.options = options;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses the row and binds the string; only the styling of
		// text1 is changed afterwards.
		View view = super.getView(position, convertView, parent);

		TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setTextColor(Color.BLACK);
        view.requestFocus();
        view.setEnabled(true);
        view.setClickable(false);
        tv.setTextSize(14);

        return view;
	}
}
