/*
 * Lists currencies as rows labelled with country name, ISO code and symbol, and filters them by
 * country name. The displayed list is the one passed to the constructor. filter clears it, refills
 * it from a copy taken at construction and then notifies the view. Rows use the item_category
 * layout and hide its checkbox on every bind.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralvatia.onemessenger.R;

import datastore.FetchDataForCountryCurrency;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterCurrency extends ArrayAdapter<FetchDataForCountryCurrency> {
    private final Context context;
    private final ArrayList<FetchDataForCountryCurrency> arrayListBigger;
    /**
     * Complete copy of the entries at construction time. filter only reads it, so an empty query
     * restores them all.
     */
    private final ArrayList<FetchDataForCountryCurrency> menuItems;

    public class ViewHolder {
        TextView categoryView;
        CheckBox checkBox;

        public ViewHolder(TextView categoryView, CheckBox checkBox) {
            this.categoryView = categoryView;
            this.checkBox = checkBox;
        }

        public CheckBox getCheck() {
            return checkBox;
        }

        public TextView getTxtNumber() {
            return categoryView;
        }
    }

    public AdapterCurrency(Context context, ArrayList<FetchDataForCountryCurrency> values) {
        super(context, R.layout.item_category, values);
        arrayListBigger = values;
        menuItems = new ArrayList<FetchDataForCountryCurrency>();
        menuItems.addAll(values);
        this.context = context;
    }

    /**
     * Only the country name is searched, not the ISO code or the symbol: with Canada listed, "can"
     * matches it but "cad" does not. Lowercasing uses the default locale, and a null query throws.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        arrayListBigger.clear();
        if (charText.length() == 0) {
            arrayListBigger.addAll(menuItems);
        } else {
            for (FetchDataForCountryCurrency wp : menuItems) {
                if (wp.getCountryName().toLowerCase(Locale.getDefault()).contains(charText)) {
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
    public FetchDataForCountryCurrency getItem(int position) {
        return arrayListBigger.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever filtering removes rows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        final FetchDataForCountryCurrency category = arrayListBigger.get(position);
        // For name Canada, ISO code CAD and symbol $, the label reads "Canada- CAD ($)". A null
        // part prints as "null".
        final String catName = category.getCountryName() + "- " + category.getCountryISO() + " (" + category.getCountrySymbol() + ")";
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_category, parent, false);

            TextView categoryView = (TextView) convertView.findViewById(R.id.category);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check);

            viewHolder = new ViewHolder(categoryView, checkBox);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The layout's checkbox is hidden on each bind, for new and recycled rows alike, so it
        // never shows in this list.
        viewHolder.getTxtNumber().setText(catName);
        (viewHolder.getCheck()).setVisibility(View.GONE);
        return convertView;
    }
}
