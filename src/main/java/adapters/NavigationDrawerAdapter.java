package adapters;

import DataBase.DBHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvatia.onemessenger.R;

import datastore.NavDrawerItem;

import java.util.Collections;
import java.util.List;

/**
 * Provide views to RecyclerView with data from the navigation drawer items.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {
    private final LayoutInflater inflater;
    /**
     * The empty default is replaced in the constructor. A null list makes getItemCount throw.
     */
    private List<NavDrawerItem> data = Collections.emptyList();
    private OnItemClickListener clickListener;
    private DBHelper mydb;

    public NavigationDrawerAdapter(Context context1, List<NavDrawerItem> data1) {

        inflater = LayoutInflater.from(context1);
        this.data = data1;
        // The database is used only for the cart count on one row.
        this.mydb = DBHelper.getInstance(context1);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = inflater.inflate(R.layout.nav_drawer_row, parent, false);

        return new MyViewHolder(v);
    }

    // Set the contents of the view with data from dataSet
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NavDrawerItem current = data.get(position);

        // The count is tied to position 6, not to a specific item, so reordering or deleting rows
        // moves it. It is queried on every bind.
        if(position == 6){
            int count =  mydb.getCartDataCountNumber();
            if(count > 0 ){
                // A count of 3 shows the title, two spaces, then "(3)". A count of zero shows the
                // bare title.
                holder.title.setText(current.getText()+"  ("+count+")");
            }else{
                holder.title.setText(current.getText());
            }
        }else{
            holder.title.setText(current.getText());
        }

        // The icon resource is set as the view's background, not its image source.
        holder.icon.setBackgroundResource(current.getIcon());
    }

    // Return the size of your dataSet (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return data.size();
    }

    public void SetOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void delete(int position) {
        // The list must be mutable. The empty default or a fixed-size list throws
        // UnsupportedOperationException. Only the removed row is notified, so the rows below shift
        // up.
        data.remove(position);
        notifyItemRemoved(position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // Provide a reference to the views for each data item
// Complex data items may need more than one view per item, and
// you provide access to all the views for a data item in a view holder
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView title;
        final RelativeLayout cardItem;

        public MyViewHolder(View v) {
            super(v);
            cardItem =  v.findViewById(R.id.cardlist_item);
            title =  v.findViewById(R.id.title);
            icon =  v.findViewById(R.id.icon);
            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Without a listener, taps are ignored.
            if (clickListener != null) {
                // The holder's position is read at tap time, not the position it was bound with.
                clickListener.onItemClick(v, getPosition());
            }
        }
    }

}
