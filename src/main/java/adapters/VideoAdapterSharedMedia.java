/*
 * Shows shared video messages as a grid of thumbnails and tracks which positions are selected. The
 * constructor copies the values of Constant.videoSharedMap into a list but keeps a reference to
 * the map itself. remove keeps the list and the map in step. Selection is a SparseBooleanArray
 * keyed by grid position, which callers read through getSelectedIds.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ralvatia.onemessenger.R;

import datastore.SharedData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import utils.CompressedCode;
import utils.Constant;

public class VideoAdapterSharedMedia extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<SharedData> mList;
    private SparseBooleanArray mSelectedItemsIds;
    private Context context;
    /**
     * This is the same map as Constant.videoSharedMap, so removals here also change it for every
     * other user.
     */
    private final Map<String, SharedData> sharedMap;

    public VideoAdapterSharedMedia(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);

        SharedData[] items=new SharedData[Constant.videoSharedMap.values().size()] ;
        mList=new ArrayList<>(Arrays.asList(Constant.videoSharedMap.values().toArray(items )));
        sharedMap=Constant.videoSharedMap;
        // Selection is keyed by position, not by item. It is not adjusted when remove shifts the
        // items.
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public View getView(int position,  View convertView,  ViewGroup parent) {

        ViewHolder viewHolder;
        View rowView = convertView;
        // reuse views
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.grid_item_sharemedia, parent, false);
            // configure view holder
            ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView1);
            viewHolder = new ViewHolder(imageView);
            rowView.setTag(viewHolder);
        }

        // fill data
        else {
            viewHolder =  (ViewHolder) rowView.getTag();
        }
        final ImageView img = viewHolder.getImageView();

        // Only entries whose cast is "videoMsg" get an image set. Other entries leave the cell's
        // image view as it is.
        if(mList.get(position).getCast().equals("videoMsg"))
        {
            Bitmap bitmap= CompressedCode.StringToBitMap(mList.get(position).getLowAvatar());
            if(bitmap != null)
            {
                // Clearing Glide first stops an earlier load on this recycled view from replacing
                // the decoded thumbnail.
                Glide.clear(img);
                img.setImageBitmap(bitmap);
            }
            else {
                // Falls back to loading the video file itself with both Glide caches skipped. The
                // failure callback is empty, so a failed load leaves the old image.
                Glide.with(context)
                        .load("file://"+ mList.get(position).getFilePath())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(new GlideDrawableImageViewTarget(img) {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {


                            }

                            @Override
                            public void onResourceReady(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                super.onResourceReady(resource, animation);
                            }
                        });
            }
        }

        return rowView;
    }

    public void remove(String imagePath)
    {
        // The index comes from the map's key order, which matches the value order mList was built
        // from. The map entry must be removed after this line, or indexOf returns -1. imagePath
        // must be a key in the map.
        mList.remove((new ArrayList<>(sharedMap.keySet())).indexOf(imagePath));
        sharedMap.remove(imagePath);
        notifyDataSetChanged();
    }
    public void toggleSelection(int position)
    {
        selectView(position, !mSelectedItemsIds.get(position));
    }
    public void removeSelection()
    {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }
    private void selectView(int position, boolean value)
    {
        // Selecting stores true without a refresh, while deselecting deletes the key and refreshes
        // the grid.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
        {
            mSelectedItemsIds.delete(position);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount()
    {
        return mList.size(); // total number of elements in the list
    }

    @Override
    public Object getItem(int i)
    {
        return mList.get(i); // single item in the list
    }

    @Override
    public long getItemId(int i)
    {
        return i; // index number
    }
  /**
   * Returns the live array, so later toggles show in it until removeSelection replaces it.
   */
  public SparseBooleanArray getSelectedIds()
    {
        return mSelectedItemsIds;
    }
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
