/*
 * Lists saved PaymentInfo entries, each row showing a title and a detail plus an arrow that opens
 * an edit or delete menu. Tapping the arrow calls showPopup with the row's item and position.
 * Choosing edit starts InsertPaymentData with the entry's id, title and detail, while choosing
 * delete opens a confirmation dialog through popupDelete. Confirming removes the entry at that
 * position from the shared list, deletes it from the database by id and refreshes the rows.
 */
package adapters;

import DataBase.DBHelper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralvatia.onemessenger.InsertPaymentData;
import com.ralvatia.onemessenger.R;

import datastore.PaymentInfo;

import java.util.ArrayList;
import java.util.List;

import utils.ApplicationLoader;

public class AdapterPaymentDetail extends ArrayAdapter<PaymentInfo> {
    private final Context context;
    private final List<PaymentInfo> menuItems;

    public AdapterPaymentDetail(Context context, List<PaymentInfo> menuItems) {
        super(context, 0, menuItems);
        this.menuItems = menuItems;
        this.context = context;
    }

    /**
     * Menu index 0 is edit and index 1 is delete, matching the order in which modeList is filled;
     * any index other than 0 takes the delete path.
     */
    private void showPopup(Context context, final PaymentInfo paymentInfo, final int pos) {
        List<String> modeList = new ArrayList<>();
        modeList.add(context.getString(R.string.edit));
        modeList.add(context.getString(R.string.delete));
        MainPopupAdapter popupAdapter = new MainPopupAdapter(context, modeList);
        AlertDialog.Builder builder = null;
        // SDK 19 and below use the default dialog theme; newer versions use MyAppDialog.
        if (Build.VERSION.SDK_INT <= 19) {
            builder = new AlertDialog.Builder(context);
        } else {
            builder = new AlertDialog.Builder(context, R.style.MyAppDialog);
        }
        builder.setAdapter(popupAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (0 == item) {
                    // The edit flag, id, title and detail are passed as extras to
                    // InsertPaymentData.
                    Intent intentEdit = new Intent(context, InsertPaymentData.class);
                    intentEdit.putExtra("edit", true);
                    intentEdit.putExtra("id", paymentInfo.getId());
                    intentEdit.putExtra("title", paymentInfo.getTitle());
                    intentEdit.putExtra("detail", paymentInfo.getDetail());
                    context.startActivity(intentEdit);
                } else {
                    popupDelete(context, context.getString(R.string.deleteAddressMsg), pos, paymentInfo.getId());
                }
            }
        }).show();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
        // Same holder pattern as the other adapters: inflate and cache once, and re-tag the
        // children with the current item on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_address_info_list, parent, false);
            holder = new ViewHolder();
            holder.addressView = (TextView) convertView.findViewById(R.id.address);
            holder.landMarkView = (TextView) convertView.findViewById(R.id.landMark);
            holder.countryView = (TextView) convertView.findViewById(R.id.country);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
            holder.addressView.setTag(menuItems.get(position));
            holder.landMarkView.setTag(menuItems.get(position));
            holder.countryView.setTag(menuItems.get(position));
        } else {
            ((ViewHolder) convertView.getTag()).addressView.setTag(menuItems.get(position));
            ((ViewHolder) convertView.getTag()).landMarkView.setTag(menuItems.get(position));
            ((ViewHolder) convertView.getTag()).countryView.setTag(menuItems.get(position));
            holder = (ViewHolder) convertView.getTag();
        }
        holder.arrowImage.setTag(menuItems.get(position));
        ViewHolder mHolder = (ViewHolder) convertView.getTag();
        final PaymentInfo paymentInfo = menuItems.get(position);
        mHolder.addressView.setText(paymentInfo.getTitle());
        // The row reuses the address-list layout, so its landmark line is hidden for payment
        // entries.
        mHolder.landMarkView.setVisibility(View.GONE);
        mHolder.countryView.setText(paymentInfo.getDetail());
        // A new listener is set on every bind, so a recycled arrow always acts on the current item
        // and position.
        mHolder.arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(context, paymentInfo, position);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView addressView = null, landMarkView = null, countryView = null;
        ImageView arrowImage = null;
    }

    /**
     * The confirm action sits on the negative button labelled "ok"; dismissing the dialog in any
     * other way changes nothing.
     */
    public void popupDelete(Context context, String data, final int pos, final int paymentId) {
        AlertDialog.Builder builderSingle = null;
        if (Build.VERSION.SDK_INT <= 19) {
            builderSingle = new AlertDialog.Builder(context);
        } else {
            builderSingle = new AlertDialog.Builder(context, R.style.MyAppDialog);
        }
        builderSingle.setTitle(context.getString(R.string.app_name));
        builderSingle.setMessage(data);

        builderSingle.setNegativeButton(ApplicationLoader.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list is rebuilt from a copy with pos removed and then refilled in place, so
                // the same list instance held by super stays in step; removing pos 1 from [A, B,
                // C] leaves [A, C].
                List<PaymentInfo> list = new ArrayList<>(menuItems);
                list.remove(pos);
                menuItems.clear();
                menuItems.addAll(list);
                // The database row is deleted by payment id rather than by position, and
                // notifyDataSetChanged then redraws the shortened list.
                DBHelper.getInstance(getContext()).deletePaymentInfoById(paymentId);
                notifyDataSetChanged();
            }
        });
        builderSingle.show();
    }
}
