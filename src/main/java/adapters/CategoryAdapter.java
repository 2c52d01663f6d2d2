/*
 * Shows category names, optionally with a checkbox that reflects FilterActivity.tempSet, and
 * narrows them by a search string. getCount and getView read the caller's list, and menuItems
 * keeps a copy taken at construction from which filter refills it. The constructor's flags choose,
 * for every row, whether the checkbox is displayed and whether the text is enlarged.
 */
package adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralvatia.onemessenger.FilterActivity;
import com.ralvatia.onemessenger.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.ApplicationLoader;

public class CategoryAdapter extends ArrayAdapter<String> {
    private final List<String> menuItems;
    private final List<String> arrayListBigger;
    private final LayoutInflater mInflater;
    /**
     * isCheck shows the checkbox and syncs its state; isTextSize enlarges each label. Both are
     * fixed at construction.
     */
    private boolean isCheck, isTextSize;
    private Context context;
    private SharedPreferences preferences;

    public CategoryAdapter(Context context, List<String> categories, boolean check, boolean isText) {
        super(context, 0, categories);
        this.arrayListBigger = categories;
        this.menuItems = new ArrayList<>();
        this.menuItems.addAll(categories);
        this.context = context;
        this.isCheck = check;
        this.isTextSize = isText;
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // Created once from the given context and reused for every new row.
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Substring match ignoring case in the default locale; for example "foo" keeps both "Food" and
     * "Seafood". An empty query restores all entries. The caller's list is changed in place before
     * the redraw.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        arrayListBigger.clear();
        if (charText.length() == 0) {
            arrayListBigger.addAll(menuItems);

        } else {
            for (String category : menuItems) {
                if (category.toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrayListBigger.add(category);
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
    public String getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView category;
        CheckBox checkBox;

        final String item = arrayListBigger.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_category, parent, false);
            category = convertView.findViewById(R.id.category);
            checkBox = convertView.findViewById(R.id.check);
            convertView.setTag(new ViewHolder(category, checkBox));
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            category = viewHolder.getCategory();
            checkBox = viewHolder.getCheckbox();
        }
        category.setText(item);
        // setTextSize(float) takes scaled pixels. Because the flag is fixed for the adapter,
        // recycled rows already carry the same size.
        if (isTextSize) {
            category.setTextSize(18);
        }

        // Both checked states are set explicitly because a recycled row keeps its previous
        // checkbox state. The tick shows whether this category is in FilterActivity.tempSet.
        if (isCheck) {
            checkBox.setVisibility(View.VISIBLE);
            if (FilterActivity.tempSet.contains(item)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Keeps a row's label and checkbox so that recycled rows skip the lookups.
     */
    private class ViewHolder {
        TextView category;
        CheckBox checkbox;

        public ViewHolder(TextView category, CheckBox checkbox) {
            this.category = category;
            this.checkbox = checkbox;
        }

        public TextView getCategory() {
            return category;
        }

        public void setCategory(TextView category) {
            this.category = category;
        }

        public CheckBox getCheckbox() {
            return checkbox;
        }

        public void setCheckbox(CheckBox checkbox) {
            this.checkbox = checkbox;
        }
    }
}
