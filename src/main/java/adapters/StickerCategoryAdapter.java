/*
 * Shows sticker categories in a list, each with a name, a sticker count and a preview image taken
 * from the category's first preview file. Tapping a row opens StickerPack with the category's key,
 * name, start, end and list position.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvatia.onemessenger.R;
import com.ralvatia.onemessenger.StickerPack;

import datastore.StickerValue;

import java.util.List;

import utils.Constant;

public class StickerCategoryAdapter extends BaseAdapter {
    List<Object> items;
    Context context;

    public StickerCategoryAdapter(List<Object> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Recycled rows are reused and only a missing row is inflated, so every field below must
        // be set again for each position.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            v = vi.inflate(R.layout.sticker_category_layout, parent, false);
        }
        ImageView imageView = (ImageView) v.findViewById(R.id.sticker_image);
        TextView name = (TextView) v.findViewById(R.id.name);
        TextView sticker_count = (TextView) v.findViewById(R.id.sticker_count);
        // Every item must be a StickerValue, or this cast throws.
        final StickerValue value = (StickerValue) items.get(position);
        name.setText(value.getName());
        // The value shown as the count is the category's end value.
        sticker_count.setText(String.valueOf(value.getEnd()));
        // For key "k", the preview URL is the sticker base URL + "k/preview/1.png".
        Glide.with(context).load(Constant.stickerGetUrl + value.getKey() + "/preview/1.png").placeholder(R.drawable.nophotos).dontAnimate().into(imageView);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StickerPack.class);
                intent.putExtra("key", value.getKey());
                intent.putExtra("name", value.getName());
                intent.putExtra("start", value.getStart());
                intent.putExtra("end", value.getEnd());
                // The position is captured when the row is bound, so a reused row reports its
                // current position.
                intent.putExtra("listid", position);
                context.startActivity(intent);
            }
        });
        return v;
    }
}
