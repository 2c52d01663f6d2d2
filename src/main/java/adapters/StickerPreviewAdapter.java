package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvatia.onemessenger.R;

import java.io.File;

import utils.Constant;

/**
 * Stickers start..end of one pack in StickerPack's grid: the downloaded file when there is one,
 * else the server's preview image.
 */
public class StickerPreviewAdapter extends BaseAdapter {
    private final Context context;
    private final String key;
    private final int start;
    private final int end;

    public StickerPreviewAdapter(Context context, String key, int start, int end) {
        this.context = context;
        this.key = key;
        this.start = start;
        this.end = end;
    }

    @Override
    public int getCount() {
        return Math.max(end - start + 1, 0);
    }

    @Override
    public Object getItem(int position) {
        return start + position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.sticker_original_layout, parent, false);
        }
        ImageView image = (ImageView) view.findViewById(R.id.bar_sticker);
        int index = start + position;
        File local = new File(context.getCacheDir(), "sticker/" + key + "/" + index + ".png");
        String source = local.exists() ? "file://" + local.getAbsolutePath() : Constant.stickerGetUrl + key + "/preview/" + index + ".png";
        Glide.with(context).load(source).placeholder(R.drawable.nophotos).dontAnimate().into(image);
        return view;
    }
}
