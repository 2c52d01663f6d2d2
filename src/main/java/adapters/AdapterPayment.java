/*
 * Shows each FetchPayment as one row with its name, amount and limit, with the two numbers
 * rendered as plain decimal text. getView inflates item_handle_payment once per row view and
 * caches its text views in a ViewHolder tag for recycled rows.
 */
package adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralvatia.onemessenger.R;

import datastore.FetchPayment;

import java.util.ArrayList;

public class AdapterPayment extends ArrayAdapter<FetchPayment> {
	private final Context context;
	private final ArrayList<FetchPayment> menuItems;

	public AdapterPayment(Context context, ArrayList<FetchPayment> menuItems) {
		super(context, 0, menuItems);
		this.menuItems = menuItems;
		this.context = context;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		// New rows inflate the layout and cache their three text views; recycled rows reuse the
		// cached holder, and both branches re-tag each child with the current item.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_handle_payment, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.amountView = (TextView) convertView.findViewById(R.id.amout);
			holder.limitView = (TextView) convertView.findViewById(R.id.limit);
			convertView.setTag(holder);
			holder.nameView.setTag(menuItems.get(position));
			holder.amountView.setTag(menuItems.get(position));
		} else {
			((ViewHolder) convertView.getTag()).nameView.setTag(menuItems.get(position));
			((ViewHolder) convertView.getTag()).amountView.setTag(menuItems.get(position));
			holder = (ViewHolder) convertView.getTag();
		}
		holder.limitView.setTag(menuItems.get(position));
		ViewHolder mHolder = (ViewHolder) convertView.getTag();

		String name = menuItems.get(position).getName();
		mHolder.nameView.setText(name);
		// Amount and limit are longs shown through String.valueOf, so 1500 becomes "1500", with no
		// grouping or currency.
		long amount = menuItems.get(position).getAmount();
		long limit = menuItems.get(position).getLimit();
		mHolder.amountView.setText(String.valueOf(amount));
		mHolder.limitView.setText(String.valueOf(limit));
		return convertView;
	}
	/**
	 * Caches a row's three text views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView nameView = null;
		TextView amountView = null;
		TextView limitView = null;
	}
}
