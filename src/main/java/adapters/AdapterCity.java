/*
 * Lists City names in single-text rows and narrows them with a case-insensitive substring filter.
 * The constructor keeps the caller's list as the displayed list and copies its entries into a
 * second list. filter clears the displayed list, refills it from that copy and then notifies the
 * view, so the caller's list object changes along with the display.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralvatia.onemessenger.R;

import datastore.City;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterCity extends ArrayAdapter<City> {
    private final Context context;
    private final ArrayList<City> arrayListBigger;
    /**
     * Snapshot of every city, taken at construction. filter only reads it, so clearing the filter
     * restores every entry.
     */
    private final ArrayList<City> menuItems;

    public class ViewHolder {
        TextView categoryView;

        public ViewHolder(TextView categoryView) {
            this.categoryView = categoryView;
        }

        public TextView getTxtNumber() {
            return categoryView;
        }

        public void setTxtNumber(TextView categoryView) {
            this.categoryView = categoryView;
        }
    }

    public AdapterCity(Context context, ArrayList<City> values) {
        super(context, R.layout.item_category, values);
        arrayListBigger = values;
        menuItems = new ArrayList<City>();
        menuItems.addAll(values);
        this.context = context;
    }

    /**
     * The query and each name are lowercased with the default locale. For cities Paris and Pune,
     * the input "PU" becomes "pu" and keeps only Pune, while an empty string restores them all. A
     * null argument throws at toLowerCase.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        arrayListBigger.clear();
        if (charText.length() == 0) {
            arrayListBigger.addAll(menuItems);
        } else {
            for (City wp : menuItems) {
                if (wp.getCityName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrayListBigger.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrayListBigger.size();
    }

    @Override
    public City getItem(int position) {
        return arrayListBigger.get(position);
    }

    /**
     * Ids are list positions, so a city's id changes when filtering moves it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        final City city = arrayListBigger.get(position);
        final String cityName = city.getCityName();
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_category, parent, false);

            TextView categoryView = (TextView) convertView.findViewById(R.id.category);

            viewHolder = new ViewHolder(categoryView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.getTxtNumber().setText(cityName);
        return convertView;
    }
}
