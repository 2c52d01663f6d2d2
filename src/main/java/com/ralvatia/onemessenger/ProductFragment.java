/*
 * Shows a store's products in a two-column grid and, on tap, opens either a product's details or
 * an add-product screen. onCreateView reads the arguments and fills fetchProList from the cached
 * feed in Constant.fetchFeed. When that feed is null, it reads product rows from the local
 * database for chatId instead, then builds the adapter. onResume refreshes the same list in place
 * from the feed when Constant.productChanges is set. For group admins a placeholder entry with pid
 * "Extra" goes last, and the click listener treats it as the add button.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.AdapterFragProducts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import datastore.FetchPro;

import extra.GroupMessageLoader;

import java.util.ArrayList;
import java.util.List;

import utils.ApplicationLoader;
import utils.Constant;

public class ProductFragment extends Fragment {

    // Store instance variables
    private String type = "";
    private boolean isHandle;
    private boolean isFeed = false;
    private GridLayoutManager lLayout;
    /**
     * Defaults to "" so the database and map lookups have a key even without arguments.
     */
    private String chatId = "";
    private DBHelper mydb;
    /**
     * Shared by the adapter and the click listener; onResume changes it in place so the existing
     * adapter sees the new items.
     */
    private List<FetchPro> fetchProList;
    private RecyclerView mGridView;
    private AdapterFragProducts adapterProducts;
    private SharedPreferences preferences;
    /**
     * Given to the adapter as read from the arguments; it stays null when no bundle is passed.
     */
    private String storeCurrency;


    /**
     * Creates a new adapter over proList. Both branches of onCreateView call this before the click
     * listener is attached, which needs adapterProducts to be non-null.
     */
    private void loadData(List<FetchPro> proList, String uid) {
        adapterProducts = new AdapterFragProducts(getActivity(), proList, uid, storeCurrency);
        mGridView.setAdapter(adapterProducts);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products, container, false);

        mGridView = (RecyclerView) view.findViewById(R.id.gridview);
        mydb = DBHelper.getInstance(getActivity());
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        lLayout = new GridLayoutManager(getActivity(), 2);
        mGridView.setHasFixedSize(true);
        mGridView.setLayoutManager(lLayout);
        // Bundle.getString returns null for a missing key, so a bundle without "chatId" replaces
        // the "" default with null.
        Bundle bundle = getArguments();

        if (bundle != null) {
            isHandle = bundle.getBoolean("isHandle", false);
            type = bundle.getString("type");
            chatId = bundle.getString("chatId");
            isFeed = bundle.getBoolean("isFeed");
            storeCurrency = bundle.getString("currency");
        }

        fetchProList = new ArrayList<FetchPro>();
        // The cached feed takes priority; its gid, not chatId, is handed to the adapter as the
        // uid.
        if (Constant.fetchFeed != null) {
            fetchProList.addAll(Constant.fetchFeed.getProArr());
            // The placeholder is added only when groupMsgMap has this chat and the current user's
            // uid is in its admin list.
            if (GroupMessageLoader.groupMsgMap.containsKey(chatId) && GroupMessageLoader.groupMsgMap.get(chatId).adminUIds.contains(preferences.getString("uid", ""))) {
                FetchPro fetchPro1 = new FetchPro("Extra", "", "", "", "", 0.0, 0, false, "", 0.0, "", null, null);
                fetchProList.add(fetchPro1);
            }
            loadData(fetchProList, Constant.fetchFeed.getGid());
        } else {
            // Without a cached feed, products are read from the database rows stored for this
            // chat.
            Cursor c = mydb.getproductData(chatId);
            while (c.moveToNext()) {
                String pId = c.getString(c.getColumnIndex("p_id"));
                String title = c.getString(c.getColumnIndex("p_title"));
                String desc = c.getString(c.getColumnIndex("p_desc"));
                double discount = c.getDouble(c.getColumnIndex("p_discount"));
                double price = c.getDouble(c.getColumnIndex("p_price"));
                String cat = c.getString(c.getColumnIndex("p_category"));
                String subCat = c.getString(c.getColumnIndex("p_subcategory"));
                long quantity = c.getLong(c.getColumnIndex("p_quantity"));
                c.getInt(c.getColumnIndex("p_state"));
                String featuredImage = c.getString(c.getColumnIndex("p_featureimage"));
                String tag = "";
                // Only the first tag row is used as the product's tag, and "" when none exists;
                // each product costs a separate tag query.
                Cursor cursor = mydb.getproductTagByPid(pId);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    tag = cursor.getString(cursor.getColumnIndex("pt_tag"));
                }
                cursor.close();
                FetchPro fetchPro = new FetchPro(pId, title, cat, subCat, tag, price, quantity, true, featuredImage, discount, desc, null, null);
                fetchProList.add(fetchPro);
            }
            c.close();
            if (GroupMessageLoader.groupMsgMap.containsKey(chatId) && GroupMessageLoader.groupMsgMap.get(chatId).adminUIds.contains(preferences.getString("uid", ""))) {
                FetchPro fetchPro1 = new FetchPro("Extra", "", "", "", "", 0.0, 0, false, "", 0.0, "", null, null);
                fetchProList.add(fetchPro1);
            }
            loadData(fetchProList, chatId);
        }
        // position indexes fetchProList, which is the same list the adapter displays.
        adapterProducts.SetOnItemClickListener(new AdapterFragProducts.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                FetchPro fetchPrd = fetchProList.get(position);
                // Any entry whose pid equals "Extra" opens the add-product screen instead of
                // details.
                if (fetchPrd.getPid().equals("Extra")) {
                    Intent intent = new Intent(getActivity(), AddProductScreenActivity.class);
                    intent.putExtra("chatId", chatId);
                    startActivity(intent);
                } else {
                    // Product fields travel to the details screen as intent extras, together with
                    // chatId.
                    Intent intent = new Intent(getActivity(), ProductDetailsScreen.class);
                    intent.putExtra("name", fetchPrd.getName());
                    intent.putExtra("price", fetchPrd.getPrice());
                    intent.putExtra("desc", fetchPrd.getDescriptionPro());
                    intent.putExtra("pid", fetchPrd.getPid());
                    intent.putExtra("discount", fetchPrd.getDiscount());
                    intent.putExtra("chatId", chatId);
                    intent.putExtra("quantity", fetchPrd.getQuantity());
                    intent.putExtra("featuredImage", fetchPrd.getFeaturedImage());
                    startActivity(intent);
                }
            }
        });
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh happens only when the flag is set and both the adapter and the feed exist.
        // The flag is cleared only then, so it stays set until a feed is available. The list is
        // rebuilt from the feed even if it was first filled from the database.
        if (Constant.productChanges) {
            if (adapterProducts != null && Constant.fetchFeed != null) {
                Constant.productChanges = false;
                fetchProList.clear();
                fetchProList.addAll(Constant.fetchFeed.getProArr());
                if (GroupMessageLoader.groupMsgMap.containsKey(chatId) && GroupMessageLoader.groupMsgMap.get(chatId).adminUIds.contains(preferences.getString("uid", ""))) {
                    FetchPro fetchPro1 = new FetchPro("Extra", "", "", "", "", 0.0, 0, false, "", 0.0, "", null, null);
                    fetchProList.add(fetchPro1);
                }
                adapterProducts.notifyDataSetChanged();
            }
        }
    }

}
