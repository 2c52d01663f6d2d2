/*
 * Shows saved addresses, one row per AddressInfo, with the street line, an optional landmark and a
 * city, state and country summary. Each row's arrow opens a two-entry dialog. The first entry
 * starts InsertAddressData with the address fields as extras. The second asks for confirmation,
 * then removes the row from the list and deletes the record by id through DBHelper. The list given
 * to the constructor is the one ArrayAdapter displays, and deleting changes that same list in
 * place before notifyDataSetChanged redraws it.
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

import com.ralvatia.onemessenger.InsertAddressData;
import com.ralvatia.onemessenger.R;

import datastore.AddressInfo;

import java.util.ArrayList;
import java.util.List;

import utils.ApplicationLoader;

public class AdapterAddressDetail extends ArrayAdapter<AddressInfo> {
    private final Context context;
    /**
     * This is the same list object handed to super, so ArrayAdapter renders from it; popupDelete
     * edits it in place and never replaces the reference.
     */
    private final List<AddressInfo> menuItems;

    private LayoutInflater mInflater;

    private class ViewHolder {
        TextView addressView;
        TextView countryView;
        ImageView arrowView;
        TextView landmarkView;
    }

    public AdapterAddressDetail(Context context, List<AddressInfo> objects) {
        super(context, 0, objects);
        this.menuItems = objects;
        this.context = context;
        mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no row is free for reuse, so the layout is inflated and its
        // holder is stored as the row's tag; otherwise the holder is read back from that tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_address_info_list, parent, false);
            holder = new ViewHolder();
            holder.addressView = (TextView) convertView.findViewById(R.id.address);
            holder.landmarkView = (TextView) convertView.findViewById(R.id.landMark);
            holder.countryView = (TextView) convertView.findViewById(R.id.country);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
            // Each child view is tagged with this position's AddressInfo, and the else branch
            // retags recycled rows the same way, so no tag points at an earlier row.
            holder.addressView.setTag(menuItems.get(position));
            holder.landmarkView.setTag(menuItems.get(position));
            holder.countryView.setTag(menuItems.get(position));
        } else {
            ((ViewHolder) convertView.getTag()).addressView.setTag(menuItems.get(position));
            ((ViewHolder) convertView.getTag()).landmarkView.setTag(menuItems.get(position));
            ((ViewHolder) convertView.getTag()).countryView.setTag(menuItems.get(position));
            holder = (ViewHolder) convertView.getTag();
        }
        holder.arrowView.setTag(menuItems.get(position));
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final AddressInfo addressInfo = menuItems.get(position);
        viewHolder.addressView.setText(addressInfo.getAddress());
        // A null or empty landmark collapses its view with GONE. It must be made VISIBLE again
        // here because a recycled row may have been hidden before.
        if (addressInfo.getLandMark() != null && !addressInfo.getLandMark().isEmpty()) {
            viewHolder.landmarkView.setText(addressInfo.getLandMark());
            viewHolder.landmarkView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.landmarkView.setVisibility(View.GONE);
        }
        // Each part is appended only when present, with its own trailing separator. City Pune,
        // state MH and country India give "Pune, MH India". City alone gives "Pune, ", which trim
        // and trimTrailingSeparators turn into "Pune".
        String summary = "";
        if (addressInfo.getCity() != null && !addressInfo.getCity().isEmpty()) {
            summary += addressInfo.getCity() + ", ";
        }
        if (addressInfo.getState() != null && !addressInfo.getState().isEmpty()) {
            summary += addressInfo.getState() + " ";
        }
        if (addressInfo.getCountry() != null && !addressInfo.getCountry().isEmpty()) {
            summary += addressInfo.getCountry();
        }

        viewHolder.countryView.setText(trimTrailingSeparators(summary.trim()));
        // A new listener is set on every bind, so a recycled arrow opens the menu for the row now
        // shown, using the position and AddressInfo captured here.
        viewHolder.arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(context, addressInfo, position);
            }
        });
        return convertView;
    }

    private void showPopup(final Context context, final AddressInfo addressInfo, final int position) {
        // Entry order matters, because the click handler treats index 0 as edit and any other
        // index as delete.
        List<String> items = new ArrayList<>();
        items.add(context.getString(R.string.edit));
        items.add(context.getString(R.string.delete));
        MainPopupAdapter popupAdapter = new MainPopupAdapter(context, items);
        AlertDialog.Builder alertDialogBuilder;
        // Devices at or below API 19 get the builder's default theme; newer ones use the
        // MyAppDialog style.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            alertDialogBuilder = new AlertDialog.Builder(context);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAppDialog);
        }

        alertDialogBuilder.setAdapter(popupAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent editAdderess = new Intent(context, InsertAddressData.class);
                    editAdderess.putExtra("edit", true);
                    editAdderess.putExtra("id", addressInfo.getId());
                    editAdderess.putExtra("address", addressInfo.getAddress());
                    editAdderess.putExtra("country", addressInfo.getCountry());
                    editAdderess.putExtra("state", addressInfo.getState());
                    editAdderess.putExtra("city", addressInfo.getCity());
                    editAdderess.putExtra("pincode", addressInfo.getPincode());
                    editAdderess.putExtra("landmark", addressInfo.getLandMark());
                    editAdderess.putExtra("longitude", addressInfo.getLongitude());
                    editAdderess.putExtra("latitude", addressInfo.getLatitude());
                    context.startActivity(editAdderess);
                } else {
                    popupDelete(context, context.getString(R.string.deleteAddressMsg), position, addressInfo.getId());
                }
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Removes at most one trailing '-' and then at most one trailing ','. So "Pune," gives "Pune"
     * and "a,-" gives "a", but "a-," keeps its hyphen because the comma check runs second. Null or
     * empty input comes back unchanged.
     */
    public String trimTrailingSeparators(String input) {
        if (input != null && input.length() > 0 && input.charAt(input.length() - 1) == '-') {
            input = input.substring(0, input.length() - 1);
        }
        if (input != null && input.length() > 0 && input.charAt(input.length() - 1) == ',') {
            input = input.substring(0, input.length() - 1);
        }
        return input;
    }

    /**
     * The dialog's only button, labelled ok, performs the delete; closing it any other way leaves
     * the list and the database as they were.
     */
    public void popupDelete(final Context context, String msg, final int position, final int id) {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            alertDialogBuilder = new AlertDialog.Builder(context);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAppDialog);
        }
        alertDialogBuilder.setTitle(context.getString(R.string.app_name));
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setNegativeButton(ApplicationLoader.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list is rebuilt in place from a copy without the entry at the bind-time
                // position, so ArrayAdapter keeps the same list object. The database row is
                // removed by id, not by index.
                ArrayList<AddressInfo> temp = new ArrayList<AddressInfo>(menuItems);
                temp.remove(position);
                menuItems.clear();
                menuItems.addAll(temp);
                DBHelper dbHelper = DBHelper.getInstance(AdapterAddressDetail.this.getContext());
                dbHelper.deleteAddressById(id);
                notifyDataSetChanged();
            }
        });

        alertDialogBuilder.show();
    }
}
