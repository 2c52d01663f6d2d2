/*
 * Lists state names and narrows them by a search string. arrayListBigger is the caller's list and
 * holds what is shown, while menuItems is a full copy taken at construction that filter searches
 * to refill it. Each row is a single text view, recycled through a ViewHolder.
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

import datastore.State;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterState extends ArrayAdapter<State> {
    private final ArrayList<State> arrayListBigger;
    private final ArrayList<State> menuItems;
    private final Context context;

    public AdapterState(Context context, ArrayList<State> stateList) {
        super(context, R.layout.item_category, stateList);
        this.arrayListBigger = stateList;
        this.menuItems = new ArrayList<>();
        this.menuItems.addAll(stateList);
        this.context = context;
    }

    /**
     * Keeps states whose name contains the query, ignoring case in the default locale, so "NEW"
     * matches "New Mexico"; an empty query restores every state. The caller's list is cleared and
     * refilled in place before notifyDataSetChanged redraws.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        arrayListBigger.clear();
        if (charText.length() == 0) {
            arrayListBigger.addAll(menuItems);

        } else {
            for (State state : menuItems) {
                if (state.getStateName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrayListBigger.add(state);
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
    public State getItem(int position) {
        return arrayListBigger.get(position);
    }

    /**
     * The position doubles as the id, so ids change whenever filtering reorders or shortens the
     * list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        String stateName = arrayListBigger.get(position).getStateName();

        TextView txtNumber;
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only new rows inflate the layout and look up the text view; recycled rows get it from
        // the holder stored as their tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_category, parent, false);
            txtNumber = convertView.findViewById(R.id.category);
            convertView.setTag(new ViewHolder(txtNumber));
        } else {
            ViewHolder viewHolder = (ViewHolder)convertView.getTag();
            txtNumber = viewHolder.getTxtNumber();
        }
        txtNumber.setText(stateName);
        return convertView;
    }

    /**
     * Keeps the row's text view so that recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView txtNumber;

        public ViewHolder(TextView txtNumber) {
            this.txtNumber = txtNumber;
        }

        public TextView getTxtNumber() {
            return txtNumber;
        }

        public void setTxtNumber(TextView txtNumber) {
            this.txtNumber = txtNumber;
        }
    }
}
