package adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralvatia.onemessenger.R;

import datastore.SharedData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import utils.ApplicationLoader;

/**
 * Grid adapter for shared image messages. It also tracks the selected positions for multi-select.
 */
public class ImageAdapterSharedMedia extends BaseAdapter {
    @SuppressWarnings("FieldCanBeLocal")
    private final LayoutInflater mInflater;
    private final ArrayList<SharedData> mList;
    private final Map<String, SharedData> mp;
	private SparseBooleanArray mSelectedItemsIds;
    private Context context;

    public ImageAdapterSharedMedia(Context context, Map<String, SharedData> mp) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(context);
        SharedData[] localSharedData= new SharedData[mp.values().size()];
        mList = new ArrayList<SharedData>(Arrays.asList(mp.values().toArray(localSharedData)));
        this.mp = mp;
        this.context = context;

        mSelectedItemsIds = new SparseBooleanArray();
    }


    /**
     * Remove an item from the adapter
     * @param id The key of the item to remove
     */
    public void remove(String id) {
        // The position is the id's index in the map's key order. This matches mList only while
        // mList holds the same map's values in the same order and both change together. An absent
        // id gives -1, and mList.remove(-1) throws.
        int idex = new ArrayList<String>(mp.keySet()).indexOf(id);
        // mList is trimmed before the key leaves the map, because idex was computed from the map's
        // current keys.
        mList.remove(idex);
        mp.remove(id);
        notifyDataSetChanged();
    }

    /**
     * Remove selection
     */
    public void removeSelection() {
        // A new array replaces the old one. A reference taken earlier from getSelectedIds keeps
        // the old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Put or delete selected position into SparseBooleanArray
     * @param position position
     */
    public void toggleSelection(int position) {

        // SparseBooleanArray.get returns false for a missing key, so an unselected position
        // becomes selected.
        selectView(position, !mSelectedItemsIds.get(position));

    }

    /**
     * Return selected ids
     * @return SparseBooleanArray() Selected Positions
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    private void selectView(int position, boolean value) {
        // Only true is stored and deselection deletes the key, so size() equals the number of
        // selected positions. No refresh happens here.
        if(value){mSelectedItemsIds.put(position, value); }
        else{mSelectedItemsIds.delete(position);}
    }

    /**
     * The number of items is the number of entries in the list.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
        return mList.size();
    }

    /**
     * Since the data comes from a list, the index is sufficient to get at
     * the data.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * Use the array index as a unique id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Make a view to hold each row.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unnecessary
        // calls to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no
        // need to reinflate it. We only inflate a new View when the convertView
        // supplied by the grid is null.
        ImageView imageView;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_item_sharemedia, parent, false);
            // Creates a ViewHolder and stores a reference to the image view
            // we want to bind data to.
            imageView =  convertView.findViewById(R.id.imageView1);
            holder = new ViewHolder(imageView);
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the ImageView.
            holder = (ViewHolder) convertView.getTag();
            imageView = holder.getImageView();
        }
        // Only items whose cast is "imageMsg" get an image bound.
        if(mList.get(position).getCast().equals("imageMsg")){

            try {
		        // If the local file is missing, a fixed drawable resource is shown instead.
		        if(new File(mList.get(position).getFilePath()).exists())
			        Glide.with(context).load("file://" + mList.get(position).getFilePath()).
					        diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).
					        into(imageView);
		        else{
			        Glide.with(context).load(Integer.valueOf(2131232383)).
					        diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).
					        into(imageView);
		        }
	        }catch (Exception e){
		        // Failures are reported without rethrowing, and the row is still returned.
		        ApplicationLoader.trackException(e);
	        }
        } else {
            imageView.setImageDrawable(null);
        }
        return convertView;

    }

    /**
     * Holds child views for one row.
     *
     */
    public class ViewHolder {
        final ImageView imageView;

        public ViewHolder(ImageView imageView) {
            this.imageView = imageView;
        }

        public ImageView getImageView() {
            return imageView;
        }

    }

}
