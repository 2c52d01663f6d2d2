/*
 * Lists country entries in a RecyclerView and forwards row taps to an optional listener. Rows are
 * bound from a name-keyed map rather than from the list itself: the list only supplies the order
 * and the country names used as keys.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvatia.onemessenger.R;

import datastore.FetchDataForCountryCode;

import java.util.ArrayList;
import java.util.Map;

public class SelectNumberAdapter extends RecyclerView.Adapter<SelectNumberAdapter.ViewHolder> {
    private final ArrayList<FetchDataForCountryCode> menuItems = new ArrayList<>();
    /**
     * Must hold an entry for every country name in menuItems, or binding that row fails on a null
     * lookup.
     */
    private final Map<String,FetchDataForCountryCode> mp;
    private OnItemClickListener clickListener;
    public SelectNumberAdapter(ArrayList<FetchDataForCountryCode> menuItems,Map<String,FetchDataForCountryCode> mp) {
        this.menuItems.addAll(menuItems);
        this.mp=mp;
    }
    public void SetOnItemClickListener(final OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The list item only supplies the key; the code and name that are shown come from the
        // map's entry for that country name.
        FetchDataForCountryCode fetchDataForCountryCode = mp.get(menuItems.get(position).getcountryname());
        viewHolder.codeText.setText(fetchDataForCountryCode.getcode());
        viewHolder.nameText.setText(fetchDataForCountryCode.getcountryname());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_number, viewGroup, false);
        return new ViewHolder(v);
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView codeText;
        final TextView nameText;

        ViewHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.countrycode);
            nameText = (TextView) itemView.findViewById(R.id.countryname);
            itemView.setOnClickListener(this);
        }

        @Override

        public void onClick(View v) {
            // Taps are ignored until SetOnItemClickListener has been called with a non-null
            // listener.
            if (clickListener != null) clickListener.onItemClick(v, getPosition());
        }
    }
}
