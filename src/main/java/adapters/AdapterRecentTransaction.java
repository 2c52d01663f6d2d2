/*
 * Renders wallet transaction rows for a list view, each with a date, a signed amount with a
 * currency sign and a status text. getView reuses recycled rows through a ViewHolder stored as the
 * row tag. It reads each row's FDRecentTransaction from a private copy of the constructor's list.
 * It picks the currency sign from the phone code saved in shared preferences.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvatia.onemessenger.R;

import extra.FDRecentTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import utils.ApplicationLoader;

public class AdapterRecentTransaction extends ArrayAdapter<FDRecentTransaction> {
    private final Context context;
    /**
     * Holds the constructor's entries in a new list, so getView reads this copy rather than the
     * caller's list object.
     */
    private final ArrayList<FDRecentTransaction> menuItems = new ArrayList<FDRecentTransaction>();
    private final SharedPreferences pref;


    public AdapterRecentTransaction(Context context, ArrayList<FDRecentTransaction> items) {
        super(context, R.layout.item_recent_transaction, items);
        this.menuItems.addAll(items);
        this.context = context;
        // This preferences file holds ONLYPHONECODE, which every getView call reads to choose the
        // currency sign.
        pref = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are cached in a ViewHolder set as the row tag; otherwise the cached holder is
        // reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recent_transaction, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(viewHolder);
            viewHolder.amount.setTag(menuItems.get(position));
            viewHolder.time.setTag(menuItems.get(position));

        } else {
            ((ViewHolder) convertView.getTag()).amount.setTag(menuItems.get(position));
            ((ViewHolder) convertView.getTag()).time.setTag(menuItems.get(position));
            viewHolder = ((ViewHolder) convertView.getTag());
        }
        viewHolder.status.setTag(menuItems.get(position));
        ViewHolder holder = (ViewHolder) convertView.getTag();
        SimpleDateFormat sfd = new SimpleDateFormat("MMM d, yyyy");
        // The stored time is epoch milliseconds held as a string; parseLong throws
        // NumberFormatException on non-numeric text, and the pattern prints a month abbreviation,
        // the day and the year.
        long l = Long.parseLong(menuItems.get(position).getTime());
        holder.time.setText("" + (sfd.format(new Date(l))));

        // The amount is stored in hundredths, so "1250" becomes 12.5f and is printed as "12.5",
        // because float-to-string drops trailing zeros.
        float floatV = Float.valueOf(menuItems.get(position).getAmount()) / 100;
        // Only the status "Add Money" gets a plus sign and its own color; every other status is
        // shown with a minus sign and a second color.
        if (menuItems.get(position).getStatus().equals("Add Money")) {
            // A compareTo result of 0 means the saved phone code equals
            // ApplicationLoader.indiaCode, which selects the rupee sign; any other value selects
            // the dollar sign.
            if (pref.getString("ONLYPHONECODE", "").compareTo(ApplicationLoader.indiaCode) == 0) {
                holder.amount.setText("+ ₹ " + floatV + "");
            } else {
                holder.amount.setText("+ $ " + floatV + "");
            }
            holder.amount.setTextColor(Color.parseColor("#0277bd"));
        } else {
            if (pref.getString("ONLYPHONECODE", "").compareTo(ApplicationLoader.indiaCode) == 0) {
                holder.amount.setText("- ₹ " + floatV + "");
            } else {
                holder.amount.setText("- $ " + floatV + "");
            }
            holder.amount.setTextColor(Color.parseColor("#e91e63"));
        }
        holder.status.setText("" + menuItems.get(position).getStatus());
        return convertView;
    }

    /**
     * Caches the three row views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        TextView amount = null;
        TextView time = null;
        TextView status = null;
    }
}
