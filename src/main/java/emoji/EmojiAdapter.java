/*
 * Adapts a list or array of Emojicon values to cells, each an emojicon_item layout whose
 * EmojiconTextView shows the emoji text. The useSystemDefault flag is false unless a
 * three-argument constructor passes it.
 */
package emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvatia.onemessenger.R;

import java.util.List;

class EmojiAdapter extends ArrayAdapter<Emojicon> {

    private boolean mUseSystemDefault = false;

    public EmojiAdapter(Context context, List<Emojicon> data) {
        super(context, R.layout.emojicon_item, data);
        mUseSystemDefault = false;
    }

    public EmojiAdapter(Context context, Emojicon[] data, boolean useSystemDefault) {
        super(context, R.layout.emojicon_item, data);
        mUseSystemDefault = useSystemDefault;
    }

    public EmojiAdapter(Context context, List<Emojicon> data, boolean useSystemDefault) {
        super(context, R.layout.emojicon_item, data);
        mUseSystemDefault = useSystemDefault;
    }

    public EmojiAdapter(Context context, Emojicon[] data) {
        super(context, R.layout.emojicon_item, data);
        mUseSystemDefault = false;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its holder in its tag, so the holder and the flag
        // are set only when a fresh view is inflated.
        if(convertView == null) {
            convertView = View.inflate(getContext(), R.layout.emojicon_item, null);
            ViewHolder holder = new ViewHolder();
            holder.icon = (EmojiconTextView) convertView.findViewById(R.id.emojicon_icon);
            holder.icon.setUseSystemDefault(mUseSystemDefault);
            convertView.setTag(holder);
        }
        // getItem returns the element at this position in the list or array given to the
        // constructor.
        Emojicon emoji = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.icon.setText(emoji.getEmoji());

        return convertView;
    }


    static class ViewHolder {
        EmojiconTextView icon;
    }
}
