/*
 * Builds a detail screen as a vertical RecyclerView whose rows are picked by small integer codes,
 * which AdapterFragDetails turns into views. onCreateView takes the chat id from the shared
 * Constant.fetchFeed and then overrides it from the fragment arguments. It chooses the codes from
 * feed and group-admin state and hands them, with the chat id and flags, to the adapter. onResume
 * asks the adapter to rebind every row.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.AdapterFragDetails;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import datastore.FetchFeed;

import extra.GroupMessageLoader;

import java.util.ArrayList;
import java.util.List;

import utils.ApplicationLoader;
import utils.Constant;

public class DetailFragment extends Fragment {

    public DetailFragment() {
    }

    private String type="";
    private DBHelper mydb;
    private String chatId="";
    private boolean isFeed;
    private boolean isHandle = false;
    public List<Integer> list;
    private SharedPreferences preferences;
    private double latitude, longitude;
    private RecyclerView rv_list;
    private AdapterFragDetails adapterFragDetails;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        // The list is recreated on every view creation, so codes never pile up when the view is
        // rebuilt.
        list=new ArrayList<Integer>() ;

        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        rv_list.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv_list.setLayoutManager(llm);

        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        mydb = DBHelper.getInstance(getActivity());

        FetchFeed fetchFeed = Constant.fetchFeed;
        if(fetchFeed != null)
            chatId = fetchFeed.getGid();

        final Bundle args = getArguments();
        // When arguments exist they replace the feed's chat id. A bundle without "chatId" sets
        // chatId to null.
        if (args != null) {
            isHandle = args.getBoolean("isHandle",false);
            type = args.getString("type");
            chatId = args.getString("chatId");
            isFeed = args.getBoolean("isFeed",false);
        }
        // Code 0 is added first, and only when the shared feed has a non-empty address, so it then
        // leads the list.
        if(fetchFeed != null && fetchFeed.getAddress() != null && !fetchFeed.getAddress().isEmpty())
            list.add(0);
        // Code 5 needs a known group for chatId, plus either the stored "uid" among its admin ids
        // or a non-handle chat. For example, with isHandle false any chat in groupMsgMap gets it.
        if(GroupMessageLoader.groupMsgMap.containsKey(chatId) &&(GroupMessageLoader.groupMsgMap.get(chatId).adminUIds.contains(preferences.getString("uid", ""))
                || !isHandle))
            list.add(5);
        // These four codes are always appended in this fixed order after any optional ones.
        list.add(3);
        list.add(1);
        list.add(2);
        list.add(4);


        adapterFragDetails = new AdapterFragDetails(getActivity(), list, chatId,isHandle,type,isFeed);
        rv_list.setAdapter(adapterFragDetails);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null if the view was never created, so the rebind is guarded.
        if(adapterFragDetails!= null)
            adapterFragDetails.notifyDataSetChanged();

    }


}
