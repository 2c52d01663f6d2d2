/*
 * Shows Country names as single-line rows that a search string can narrow. The list given to the
 * constructor is both the adapter's backing list and the one filter rewrites. A private copy made
 * at construction stays complete, and filter rebuilds the shown list from it and calls
 * notifyDataSetChanged.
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

import datastore.Country;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterCountry extends ArrayAdapter<Country> {
    private final Context context;
    private final ArrayList<Country> arrayListBigger;
    /**
     * Full set of countries, captured once in the constructor. It is the source for every filter
     * pass and is not modified afterwards.
     */
    private final ArrayList<Country> menuItems;

    public class ViewHolder {
        TextView nameView;


        public ViewHolder(TextView nameView) {
            this.nameView = nameView;
        }

        public TextView getTxtNumber() {
            return nameView;
        }

        public void setTxtNumber(TextView nameView) {
            this.nameView = nameView;
        }

    }

    public AdapterCountry(Context context, ArrayList<Country> values) {
        super(context, R.layout.item_category, values);
        arrayListBigger = values;
        menuItems = new ArrayList<Country>();
        menuItems.addAll(values);
        this.context = context;
    }

    /**
     * Both the query and each name are lowercased with the default locale before the contains
     * test. With France and Finland listed, "FR" keeps only France, and "" brings back the whole
     * copy. Passing null throws NullPointerException.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        arrayListBigger.clear();
        if (charText.length() == 0) {
            arrayListBigger.addAll(menuItems);
        } else {
            for (Country wp : menuItems) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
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
    public Country getItem(int position) {
        return arrayListBigger.get(position);
    }

    /**
     * Returns the position itself, so an id does not stay with a country and shifts after a
     * filter.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        final Country country = arrayListBigger.get(position);
        final String countryName = country.getName();
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_category, parent, false);

            TextView categoryView = (TextView) convertView.findViewById(R.id.category);

            viewHolder = new ViewHolder(categoryView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.getTxtNumber().setText(countryName);
        return convertView;
    }
}
