/*
 * Supplies image views for a Gallery-style widget from a list of FetchBackground entries. The
 * first two positions show bundled drawables; each later position loads its entry's file path with
 * Glide.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvatia.onemessenger.R;

import datastore.FetchBackground;

import java.util.ArrayList;

import utils.ApplicationLoader;

public class ImageAdapter extends BaseAdapter {
    private final ArrayList<FetchBackground> arrayList;
    private final Context mContext;

    public ImageAdapter(Context c, ArrayList<FetchBackground> arrayList) {
        this.arrayList = arrayList;
        mContext = c;
    }

    public int getCount() {
        return arrayList.size();
    }

    public Object getItem(int position) {
        return arrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    // create a new ImageView for each item referenced by the Adapter

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh ImageView is built on every call and convertView is ignored, so no view is
        // recycled.
        ImageView imageView = new ImageView(mContext);

        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        try{
        // Positions 0 and 1 get a drawable resource as the placeholder instead of a file; their
        // list entries' paths are never read.
        if(position == 0){
            Glide.with(mContext).load("").placeholder(R.drawable.bros_chat_bg).into(imageView);
        }else if(position == 1){
            Glide.with(mContext).load("").placeholder(R.drawable.chat_bg1).into(imageView);
        }else{

            Glide.with(mContext).
                    load("file://" + arrayList.get(position).getPath()).
                    into(imageView);


        }
        }
        catch (Exception e){
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }


        return imageView;
    }
}
