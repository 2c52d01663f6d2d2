/*
 * Shows a paged list of store feed entries. Each page comes from a blocking POST to the server's
 * "stores/feed" endpoint, whose JSON body holds the chosen categories, a country code, optional
 * lat/lng and an offset, and whose JSON array reply is parsed into FetchFeed objects. loadData
 * reads the search inputs from SharedPreferences. With a country code it starts FeedApi, which
 * loads a first page that replaces the list, or AgainApi, which appends a next page through the
 * adapter. Without one, on a first load, it goes through the fused location client: the fix is
 * geocoded to a country code and FeedApi runs with it. Paging state lives in lastId and apiHit,
 * written by the worker tasks and read on the UI thread. From onResume until onStop the fragment
 * is also bound to EtherReceiveMsgServiceClass, registered as its ServiceCallbacksForFeed, the
 * interface refreshPermission belongs to.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import Interfaces.ServiceCallbacksForFeed;

import adapters.AdapterFeed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import datastore.FetchFeed;
import datastore.FetchName;
import datastore.FetchPro;

import extra.GroupMessageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.Constant;

/**
 * The fragment is its own connection callback, failure listener and LocationListener. The same
 * instance is therefore registered on every client built and every update request, and
 * removeLocationUpdates relies on that identity to find the listener it removes.
 */
@SuppressLint("ValidFragment")
public class FeedFragment extends Fragment implements ServiceCallbacksForFeed, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,LocationListener {
    /**
     * Offset sent as "offset" in each request. It grows by the number of entries in each
     * successful reply and is reset to 0 before each fresh load. For example, after two pages of
     * 10 it is 20, so the third request asks for entries from offset 20.
     */
    private long lastId = 0;
    /**
     * True while another page may exist. A reply with fewer than 10 entries sets it false. The
     * scroll listener clears it just before starting AgainApi, so one idle scroll at the bottom
     * starts at most one page load.
     */
    private boolean apiHit = true;
    /**
     * Request code given to the Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    DBHelper mydb;
    SharedPreferences preferences;
    /**
     * Entries of the latest first-page load. showFeedResults builds a new adapter from it; next
     * pages are appended to the adapter instead of this list.
     */
    List<FetchFeed> fetchFeedsArr;
    private ListView rvFeed;
    /**
     * rl_filter is the bar that clears the active filter, shown while scrolling down; rl_no_feed
     * is shown when a first load ends with an empty list.
     */
    private RelativeLayout main, rl_filter, rl_no_feed;
    private EtherReceiveMsgServiceClass etherReceiveMsgServiceClass;
    AdapterFeed adapterFeed;
    ProgressBar progressBar;
    View rootView;
    /**
     * Loading row shown at the end of the list while more pages are expected; it is removed each
     * time a page arrives and added back only if apiHit is still true.
     */
    private View footer;
    private TextView refreshStoreButton;
    TextView tv_filter_view;
    /**
     * True between onServiceConnected and either onServiceDisconnected or onStop; onStop unbinds
     * only when it is set.
     */
    boolean bound = false;
    /**
     * Null until location is first needed; buildGoogleApiClient replaces it, disconnecting the
     * previous client first.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Built by createLocationRequest and used by startLocationUpdates, so it must be created
     * before any update request.
     */
    private LocationRequest mLocationRequest;
    /**
     * Latest fix, from getLastLocation in displayLocation or from onLocationChanged.
     */
    Location mLastLocation;
    private final boolean mRequestingLocationUpdates = false;
    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    @SuppressLint("ValidFragment")
    public FeedFragment()
    {
    }

    /**
     * Once the bind completes, takes the service from its LocalBinder and registers this fragment
     * as its feed callback; onStop undoes both steps.
     */
    private final ServiceConnection serviceConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the binder returned for EtherReceiveMsgServiceClass being its
            // LocalBinder, which holds for the in-process bind made by doBindService.
            EtherReceiveMsgServiceClass.LocalBinder localBinder= (EtherReceiveMsgServiceClass.LocalBinder) service;
            etherReceiveMsgServiceClass=localBinder.getService();
            bound=true;
            etherReceiveMsgServiceClass.setCallbackForFeed(FeedFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the connection to the service is lost rather than on unbindService;
            // clearing bound makes onStop skip the unbind and the callback reset.
            etherReceiveMsgServiceClass=null;
            bound=false;
        }
    };

    /**
     * Called on each onResume; BIND_AUTO_CREATE creates the service if it is not running. The
     * fragment must be attached, since getActivity() is used without a check.
     */
    private void doBindService()
    {
        Intent i=new Intent(getActivity(), EtherReceiveMsgServiceClass.class);
        getActivity().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs on a worker thread, called from FeedApi.doInBackground, and makes a blocking OkHttp
     * call; on HTTP 200 it replaces fetchFeedsArr with the parsed page. Any exception goes to
     * ApplicationLoader.trackException. One thrown before parsing starts leaves fetchFeedsArr as
     * it was; one thrown while parsing leaves the entries added so far.
     */
    public void loadFeed(String url, final String countryCode, final String latitude, final String longitude) {
        // The spinner replaces the list until showFeedResults switches them back. The change is
        // posted to the UI thread because this method runs in the background.
        if(getActivity() != null)
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                rvFeed.setVisibility(View.GONE);
            }
        });

        try {
            JSONObject object = new JSONObject();

            // sendSet holds the selected category names; the filter reset in onCreateView fills it
            // with every category. When no set has been saved, an empty array is sent.
            Set<String> set = preferences.getStringSet("sendSet", null);
            JSONArray array;
            if (set != null)
                array = new JSONArray(new ArrayList<String>(set));
            else
                array = new JSONArray();

            object.put("categories", array);
            object.put("countryCode", countryCode);
            // "0" and "0.0" are the reset and default values for the custom coordinates, so with
            // them only the country code is sent. "12.5" would send both lat and lng. longitude is
            // parsed without its own check, so a non-numeric longitude throws into the catch below
            // and no page is loaded.
            if (latitude != null && !latitude.isEmpty() && !latitude.equals("0") && !latitude.equals("0.0")) {
                object.put("lat", Double.valueOf(latitude));
                object.put("lng", Double.valueOf(longitude));
            }
            // lastId is 0 for a fresh load, so the first page is asked for.
            object.put("offset", lastId);
            String json = object.toString();
            Log.d("json",json);
            // Each call builds its own client with 120-second connect, write and read timeouts.
            OkHttpClient.Builder client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS);
            RequestBody body = RequestBody.create
                    (MediaType.parse("application/json; charset=utf-8"), json);

            // appId and uid come from preferences and are sent as empty headers when absent.
            final Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body)
                    .build();
            // execute() blocks this thread until a reply arrives or a timeout hits; an IOException
            // goes to the catch below.
            Response response = client.build().newCall(request).execute();
            // A non-200 reply is only closed; fetchFeedsArr keeps its old list, so showFeedResults
            // shows it again.
            if(response!=null && response.code()==200) {
                String str= response.body().string();
                // A fresh load replaces the list with a new one, filled below on this thread; the
                // adapter on screen keeps its own until showFeedResults gives it this one.
                fetchFeedsArr = new ArrayList<>();
                JSONArray array1=new JSONArray(str);
                // A page of 10 or more entries keeps apiHit true; a shorter page is taken as the
                // last one. For example, 10 entries from offset 0 give lastId 10 and apiHit true;
                // 7 give lastId 7 and apiHit false.
                lastId = lastId + array1.length();
                if (array1.length() < 10) {
                    apiHit = false;
                } else {
                    apiHit = true;
                }
                for(int j = 0; j < array1.length(); j++){
                    JSONObject json_obj = array1.getJSONObject(j);
                    String feedId = json_obj.optString("gid");
                    String feedHandle = json_obj.optString("handle");
                    String storeTitle = json_obj.optString("title");
                    String storeDesc = json_obj.optString("description");
                    String storeCatg = json_obj.optString("catg");
                    String storeSubCatg = json_obj.optString("subCatg");
                    String announceDesc = json_obj.optString("announceDesc");
                    String announceTitle = json_obj.optString("announceTitle");
                    String storeAddress = json_obj.optString("address");
                    String storeCountry = json_obj.optString("country");
                    String storeCurrency = json_obj.optString("currency");
                    String storeCity = json_obj.optString("city");
                    String storeState = json_obj.optString("state");
                    String storePinCode = json_obj.optString("pinCode");
                    // Missing fields fall back to the opt* defaults: "" for strings, 0 for
                    // latitude and longitude, 0 for longs and false for booleans.
                    double storeLatitude = json_obj.optDouble("latitude", 0);
                    double storeLongitude = json_obj.optDouble("longitude", 0);

                    List<FetchName> nameArray = new ArrayList<>();
                    int total = 0;
                    StringBuilder peoplesName = new StringBuilder();
                    // isNull is true for a missing key as well as a JSON null, and both leave
                    // nameArray empty, total 0 and peoplesName "". When info is present it must
                    // hold a "common" array and a "size" int; otherwise parsing throws and the
                    // rest of the page is lost.
                    if (!json_obj.isNull("info")) {
                        JSONObject inf = json_obj.optJSONObject("info");
                        JSONArray common = inf.getJSONArray("common");
                        for (int k = 0; k < common.length(); k++) {
                            JSONObject o = common.getJSONObject(k);
                            String name = o.getString("name");
                            String uid = o.getString("uid");
                            FetchName nameobj = new FetchName(name, uid);
                            nameArray.add(nameobj);
                            // A name found by GroupMessageLoader.getName for the uid wins; a null
                            // or empty result falls back to the server's name. Names are joined
                            // with ", ", so "A" then "B" gives "A, B".
                            String displayName=GroupMessageLoader.getName(nameobj.getUid(),preferences);
                            if (displayName==null || displayName.isEmpty()) {
                                displayName=name;
                            }
                            if (peoplesName.length() > 0) {
                                peoplesName.append(", ");
                            }
                            peoplesName.append(displayName);
                        }
                        // total is the count the server reports, which is read separately from the
                        // number of names listed in common.
                        total = inf.getInt("size");
                    }
                    List<FetchPro> proArray = new ArrayList<>();
                    // A missing products key gives an empty product list. Each product must have
                    // "images" and "videos" arrays, because getJSONArray throws when either is
                    // missing and that aborts the whole page.
                    JSONArray products = json_obj.optJSONArray("products");
                    for (int m = 0; products != null && m < products.length(); m++) {
                        JSONObject prod = products.getJSONObject(m);
                        String pid = prod.optString("pid");
                        String pname = prod.optString("name");
                        String category = prod.optString("category");
                        String subcategory = prod.optString("sub_category");
                        String tags = prod.optString("tags");
                        // price has no fallback, so a missing price is NaN; discount falls back to
                        // 0.
                        double price = prod.optDouble("price");
                        long quantity = prod.optLong("quantity");
                        boolean active = prod.optBoolean("active");
                        String featuredImage = prod.optString("featuredImage");
                        double discount = prod.optDouble("discount", 0);
                        String description = prod.optString("description");
                        List<String> images = new ArrayList<>();
                        List<String> videos = new ArrayList<>();
                        JSONArray array2 = prod.getJSONArray("images");
                        for (int x = 0; x < array2.length(); x++) {
                            String url_image = array2.getString(x);
                            images.add(url_image);
                        }
                        JSONArray array3 = prod.getJSONArray("videos");
                        for (int y = 0; y < array3.length(); y++) {
                            String url_video = array3.getString(y);
                            videos.add(url_video);
                        }
                        FetchPro proobj = new FetchPro(pid, pname, category, subcategory, tags, price, quantity, active, featuredImage, discount, description, images, videos);
                        proArray.add(proobj);
                    }

                    FetchFeed fetchObj = new FetchFeed(feedId, feedHandle, storeTitle, storeDesc, storeCatg, storeSubCatg, announceDesc, announceTitle,
                            storeAddress, storeCountry, storeCity, storeState, storePinCode, storeLatitude, storeLongitude, proArray, nameArray, total,peoplesName.toString(),storeCurrency);
                    fetchFeedsArr.add(fetchObj);

                }
            } else if (response != null) {
                // The 200 path needs no close because reading body().string() consumes and closes
                // the body.
                response.close();
            }
        } catch (Exception e) {
            // Exceptions stop here, so FeedApi's onPostExecute still runs showFeedResults.
            ApplicationLoader.trackException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are set before onCreateView, so they are ready for the first load scheduled there.
        mydb = DBHelper.getInstance(getActivity());
        // Every search input and paging filter below is read from this "EtherMsgconfiq"
        // preferences file.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the view, sets up the toolbar and filter button, wires the filter reset,
        // refresh and scroll paging, and schedules the first load one second later.
        rootView=inflater.inflate(R.layout.fragment_feed, container, false);
        MainScreenActivity.unShown();
        Constant.groupChatBoolean=true;
        Toolbar toolBar = (Toolbar) rootView.findViewById(R.id.toolbar_transparent);
        toolBar.setLogo(R.drawable.topbar_icon);
        // From API 21 on, the layout extends behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        FrameLayout filter_btn = (FrameLayout) toolBar.findViewById(R.id.filter_btn);
        filter_btn.setVisibility(View.VISIBLE);
        // Opens FilterActivity. When this screen returns with Constant.filterApply set, onResume
        // starts a fresh load.
        filter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                getActivity().startActivity(intent);
            }
        });
        toolBar.setNavigationIcon(R.drawable.back_btn);
        toolBar.setTitle(getString(R.string.feed));
        main = (RelativeLayout) rootView.findViewById(R.id.main);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so the same row can be added to and removed from the list
        // repeatedly.
        footer = layoutInflater.inflate(R.layout.item_loading, null, false);
        rl_filter = (RelativeLayout) rootView.findViewById(R.id.rl_filter);
        tv_filter_view = (TextView)rootView.findViewById(R.id.tv_filter_view);
        rl_no_feed = (RelativeLayout)rootView.findViewById(R.id.rl_no_feed);
        refreshStoreButton = (TextView)rootView.findViewById(R.id.refreshStoreButton);
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        rvFeed = (ListView) rootView.findViewById(R.id.rvFeed);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden through the focused view's window token before going
                // back; with nothing focused it is skipped.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                getActivity().onBackPressed();
            }
        });
        // The list must exist before the delayed load's result reads it, even when that load gets
        // no page.
        fetchFeedsArr = new ArrayList<>();
        // Clears the filter. Every category in FilterActivity.categoryMap becomes the sent and
        // shown set, the country code goes back to ONLYPHONECODE, and the custom coordinates
        // become "0" so loadFeed sends none. The detected search location and the Constant flags
        // are cleared, and a fresh load starts from offset 0.
        tv_filter_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterActivity.tempSet.clear();
                for (Map.Entry<String, List<String>> entry : FilterActivity.categoryMap.entrySet()) {
                    for(int i=0; i<entry.getValue().size(); i++)
                        FilterActivity.tempSet.add(entry.getValue().get(i));
                }
                ApplicationLoader.editSharedSet("sendSet", FilterActivity.tempSet);
                ApplicationLoader.editSharedSet("showSet", FilterActivity.tempSet);
                ApplicationLoader.editSharedString("searchCountryCodeCustom", preferences.getString("ONLYPHONECODE", ""));
                ApplicationLoader.editSharedString("searchLatitudeCustom", "0");
                ApplicationLoader.editSharedString("searchLongitudeCustom", "0");
                ApplicationLoader.editSharedString("searchCountryCode", "");
                ApplicationLoader.editSharedString("searchLatitude", "");
                ApplicationLoader.editSharedString("searchLongitude", "");
                Constant.countryCode = "";
                Constant.latitude = 0;
                Constant.longitude = 0;
                Constant.filterApply = false;
                Constant.filterApplySome = false;
                rl_filter.setVisibility(View.GONE);
                lastId = 0;
                apiHit = true;
                loadData(true);
            }
        });
        // Restarts the feed from offset 0, with apiHit restored so paging can run again.
        refreshStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastId = 0;
                apiHit = true;
                loadData(true);
            }
        });
        // The Handler is made on the main thread, so loadData runs there after a one-second delay,
        // with the offset set back to 0.
        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                lastId = 0;
                loadData(true);
            }
        }, 1000);
        // The listener has two jobs: it shows or hides the filter bar by scroll direction, and it
        // loads the next page when scrolling stops at the bottom.
        rvFeed.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;
            boolean filterShown = false;
            boolean filterHidden = false;
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A growing first visible index means scrolling down. The bar is shown once per
                // downward run, and only when Constant.filterApplySome is set. A falling index
                // hides it once per upward run; the two flags keep repeated onScroll calls from
                // toggling it again.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    if (filterShown == false) {
                        filterShown = true;
                        filterHidden = false;
                        if (Constant.filterApplySome)
                            rl_filter.setVisibility(View.VISIBLE);
                    }
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    filterShown = false;
                    if (filterHidden==false) {
                        filterHidden = true;
                        rl_filter.setVisibility(View.GONE);
                    }
                }
                mLastFirstVisibleItem = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                try {
                    // Loads when idle and the last visible row is at or past the adapter's last
                    // item. For example, with 10 items and the footer attached, last position 10
                    // gives 10 - 0 - 1 = 9 >= 9. Without the footer, position 9 gives 9 >= 9.
                    if (adapterFeed != null && state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if ((rvFeed.getLastVisiblePosition() - rvFeed.getHeaderViewsCount() -
                                rvFeed.getFooterViewsCount()) >= (adapterFeed.getCount()-1)) {
                            if (apiHit) {
                                Log.d("footer","footer");
                                // Cleared before the load so further idle events start nothing.
                                // AgainApi sets it again from the reply size, or back to true on
                                // an exception; a non-200 reply leaves it false.
                                apiHit = false;
                                if (rvFeed.getFooterViewsCount() == 0) {
                                    rvFeed.addFooterView(footer);
                                }
                                loadData(false);
                            }
                        }
                    }
                } catch (Exception exception) {
                }
            }
        });
        return rootView;
    }
    /**
     * Binds the service on every resume. A pending filter is consumed and triggers a fresh load
     * from offset 0; otherwise the adapter just redraws its current rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        doBindService();
        if (Constant.filterApply) {
            Constant.filterApply = false;
            lastId = 0;
            apiHit = true;
            loadData(true);
        }
        else {
            if (adapterFeed != null)
                adapterFeed.notifyDataSetChanged();
        }
    }

    /**
     * askLocation true means a fresh load (FeedApi) and false means the next page (AgainApi). The
     * country code is searchCountryCodeCustom, falling back to ONLYPHONECODE; a stored empty
     * string counts as none. The coordinates default to "0". When offline, nothing is started.
     */
    private void loadData(boolean askLocation) {
        String countryCode = preferences.getString("searchCountryCodeCustom", preferences.getString("ONLYPHONECODE", ""));
        String latitude = preferences.getString("searchLatitudeCustom", "0");
        String longitude = preferences.getString("searchLongitudeCustom", "0");
        if (countryCode != null && !countryCode.isEmpty()) {
            if (ConnectionDetector.isOnline(getActivity())) {
                if (askLocation)
                    new FeedApi(countryCode, latitude, longitude).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                            , new String[]{ApplicationLoader.getLink() + "stores/feed"});
                else
                    new AgainApi(countryCode, latitude, longitude).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                            , new String[]{ApplicationLoader.getLink() + "stores/feed"});
            }
        }
        else if (askLocation) {
            // With no country code on a fresh load, the country comes from a location fix instead.
            // Without a fine location permission on API 23 and up, the permission is requested and
            // no client is connected in this call.
            boolean locationPermissionGiven = true;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // A detached fragment cannot check or request permissions, so the load is
                // abandoned.
                if (getActivity() == null) return;
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MainScreenActivity.REQUEST_CODE_ASK_LOCATION);
                    locationPermissionGiven = false;
                } else {
                    // If checkPlayServices returns false, no client is built here and
                    // googleApiClient keeps any earlier value, which is what is connected below.
                    if (checkPlayServices()) {
                        buildGoogleApiClient();
                        createLocationRequest();
                    }
                }
            } else {
                if (checkPlayServices()) {
                    buildGoogleApiClient();
                    createLocationRequest();

                }
            }
            // connect() is asynchronous; onConnected follows and moves the location work off the
            // UI thread.
            if (locationPermissionGiven) {
                if (googleApiClient != null)
                    googleApiClient.connect();
            }
        }
        else {
            // With no country code on a next-page load, the phone's code is used as is, even if it
            // is empty.
            String onlyPhoneCode = preferences.getString("ONLYPHONECODE", "");
            new AgainApi(onlyPhoneCode, latitude, longitude).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                    , new String[]{ApplicationLoader.getLink() + "stores/feed"});
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // displayLocation runs on the pool because Geocoder.getFromLocation does blocking I/O.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                displayLocation();
            }
        });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects the same client; onConnected then runs displayLocation again.
        googleApiClient.connect();
    }
    @Override
    public void onLocationChanged(Location location) {
        // Keeps the fix and reruns MyAsyncTask. displayLocation then reads the last known location
        // from the client rather than this argument.
        mLastLocation = location;
        new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    public void refreshPermission() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (checkPlayServices()) {
                        buildGoogleApiClient();
                        createLocationRequest();
                    }
                    if (googleApiClient != null)
                        googleApiClient.connect();
                }
                else {
                    String onlyPhoneCode = preferences.getString("ONLYPHONECODE", "");
                    new FeedApi(onlyPhoneCode, "", "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                            , new String[]{ApplicationLoader.getLink() + "stores/feed"});
                }
            }
        });
    }

    /**
     * Fresh load. doInBackground runs loadFeed with the URL given to executeOnExecutor and the
     * stored search values, and onPostExecute shows the result on the UI thread.
     */
    private class FeedApi extends AsyncTask {

        String countryCode,latitude,longitude;

        public FeedApi(String countryCode, String latitude, String longitude) {
            super();
            this.countryCode = countryCode;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String fetchFeed(String... params) {
            loadFeed(params[0],countryCode,latitude,longitude);
            return null;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected Object doInBackground(Object[] params) {
            // The cast to String[] holds because every caller passes a String[] as the varargs
            // array.
            return fetchFeed((String[]) params);
        }

        /**
         * Hides the spinner and the filter bar. A non-empty list gets a new adapter built from
         * fetchFeedsArr; an empty one shows rl_no_feed.
         */
        protected void showFeedResults(String resp) {
            if(getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    rl_filter.setVisibility(View.GONE);
                    // fetchFeedsArr is whatever loadFeed last assigned, so a failed request shows
                    // the previous list again.
                    if (fetchFeedsArr.size() != 0) {
                        rl_no_feed.setVisibility(View.GONE);
                        rvFeed.setVisibility(View.VISIBLE);
                        if(getActivity() != null) {
                            adapterFeed = new AdapterFeed(getActivity(), fetchFeedsArr);
                            rvFeed.setAdapter(adapterFeed);
                        }
                    }
                    else {
                        rl_no_feed.setVisibility(View.VISIBLE);
                        rvFeed.setVisibility(View.GONE);
                    }
                    // Removing and then adding the footer leaves exactly one, and only while more
                    // pages are expected.
                    rvFeed.removeFooterView(footer);
                    if (apiHit) {
                        if (rvFeed.getFooterViewsCount() == 0) {
                            rvFeed.addFooterView(footer);
                        }
                    }
                }
            });
        }
        @Override
        protected void onPostExecute(Object results) {
            showFeedResults((String) results);
        }
    }
    /**
     * Loads the next page and appends it to the list on screen. The UI update is posted from inside
     * loadNextPage, and the task returns null.
     */
    private class AgainApi extends AsyncTask {

        /**
         * Search values fixed when the task is created. sendSet and the headers are read from
         * preferences only when the task runs.
         */
        String countryCode,latitude,longitude;
        public AgainApi(String countryCode, String latitude, String longitude) {
            super();
            this.countryCode = countryCode;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String loadNextPage(String... params) {
            try {
                JSONObject object = new JSONObject();
                Set<String> set = preferences.getStringSet("sendSet", null);
                JSONArray array;
                if (set != null)
                    array = new JSONArray(new ArrayList<String>(set));
                else
                    array = new JSONArray();

                object.put("categories", array);
                object.put("countryCode", countryCode);
                if (latitude != null && !latitude.isEmpty() && !latitude.equals("0") && !latitude.equals("0.0")) {
                    object.put("lat", Double.valueOf(latitude));
                    object.put("lng", Double.valueOf(longitude));
                }
                object.put("offset", lastId);
                String json = object.toString();
                Log.d("json", json);
                OkHttpClient.Builder client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS);
                RequestBody body = RequestBody.create
                        (MediaType.parse("application/json; charset=utf-8"), json);

                final Request request = new Request.Builder()
                        .url(params[0])
                        .addHeader("Content-Type", "application/json")
                        .addHeader("appId", preferences.getString("appId", ""))
                        .addHeader("uid", preferences.getString("uid", ""))
                        .post(body)
                        .build();
                Response response = client.build().newCall(request).execute();
                if(response!=null && response.code()==200) {
                    String str= response.body().string();
                    JSONArray array1=new JSONArray(str);
                    // lastId advances on the worker thread before the page is shown. For example,
                    // 20 plus a page of 10 makes the next request ask from offset 30.
                    lastId = lastId + array1.length();
                    if (array1.length() < 10) {
                        apiHit = false;
                    } else {
                        apiHit = true;
                    }
                    // The page is gathered here and appended on the UI thread, where the list
                    // on screen is read.
                    final List<FetchFeed> page = new ArrayList<>();
                    for(int j = 0; j < array1.length(); j++){
                        JSONObject json_obj = array1.getJSONObject(j);
                        String feedId = json_obj.optString("gid");
                        String feedHandle = json_obj.optString("handle");
                        String storeTitle = json_obj.optString("title");
                        String storeDesc = json_obj.optString("description");
                        String storeCatg = json_obj.optString("catg");
                        String storeSubCatg = json_obj.optString("subCatg");
                        String announceDesc = json_obj.optString("announceDesc");
                        String announceTitle = json_obj.optString("announceTitle");
                        String storeAddress = json_obj.optString("address");
                        String storeCountry = json_obj.optString("country");
                        String storeCity = json_obj.optString("city");
                        String storeState = json_obj.optString("state");
                        String storeCurrency = json_obj.optString("currency");
                        String storePinCode = json_obj.optString("pinCode");
                        double storeLatitude = json_obj.optDouble("latitude", 0);
                        double storeLongitude = json_obj.optDouble("longitude", 0);

                        List<FetchName> nameArray = new ArrayList<>();
                        int total = 0;
                        StringBuilder peoplesName = new StringBuilder();
                        if (!json_obj.isNull("info")) {
                            JSONObject inf = json_obj.optJSONObject("info");
                            JSONArray common = inf.getJSONArray("common");
                            for (int k = 0; k < common.length(); k++) {
                                JSONObject o = common.getJSONObject(k);
                                String name = o.getString("name");
                                String uid = o.getString("uid");
                                FetchName nameobj = new FetchName(name, uid);
                                nameArray.add(nameobj);
                                String displayName=GroupMessageLoader.getName(nameobj.getUid(),preferences);
                                if (displayName==null || displayName.isEmpty()) {
                                    displayName=name;
                                }
                                if (peoplesName.length() > 0) {
                                    peoplesName.append(", ");
                                }
                                peoplesName.append(displayName);
                            }
                            total = inf.getInt("size");
                        }
                        List<FetchPro> proArray = new ArrayList<>();
                        JSONArray products = json_obj.optJSONArray("products");
                        for (int m = 0; products != null && m < products.length(); m++) {
                            JSONObject prod = products.getJSONObject(m);
                            String pid = prod.optString("pid");
                            String pname = prod.optString("name");
                            String category = prod.optString("category");
                            String subcategory = prod.optString("sub_category");
                            String tags = prod.optString("tags");
                            double price = prod.optDouble("price");
                            long quantity = prod.optLong("quantity");
                            boolean active = prod.optBoolean("active");
                            String featuredImage = prod.optString("featuredImage");
                            double discount = prod.optDouble("discount", 0);
                            String description = prod.optString("description");
                            List<String> images = new ArrayList<>();
                            List<String> videos = new ArrayList<>();
                            JSONArray array2 = prod.getJSONArray("images");
                            for (int x = 0; x < array2.length(); x++) {
                                String url_image = array2.getString(x);
                                images.add(url_image);
                            }
                            JSONArray array3 = prod.getJSONArray("videos");
                            for (int y = 0; y < array3.length(); y++) {
                                String url_video = array3.getString(y);
                                videos.add(url_video);
                            }
                            FetchPro proobj = new FetchPro(pid, pname, category, subcategory, tags, price, quantity, active, featuredImage, discount, description, images, videos);
                            proArray.add(proobj);
                        }

                        FetchFeed fetchObj = new FetchFeed(feedId, feedHandle, storeTitle, storeDesc, storeCatg, storeSubCatg, announceDesc, announceTitle,
                                storeAddress, storeCountry,storeCity, storeState, storePinCode, storeLatitude, storeLongitude, proArray, nameArray, total,peoplesName.toString(),storeCurrency);
                        page.add(fetchObj);

                    }
                    // When the fragment is detached, the page is discarded after lastId has
                    // already advanced.
                    if(getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Without an adapter, meaning no first page has been shown yet,
                            // the page is dropped; the next FeedApi result replaces the list.
                            if (adapterFeed != null) {
                                // Appends to the adapter's own list, and notifyDataSetChanged
                                // redraws the rows. The footer is settled first, following the
                                // same rule as showFeedResults.
                                adapterFeed.menuItems.addAll(page);
                                rvFeed.removeFooterView(footer);
                                if (apiHit) {
                                    if (rvFeed.getFooterViewsCount() == 0) {
                                        rvFeed.addFooterView(footer);
                                    }
                                }
                                adapterFeed.notifyDataSetChanged();
                            }
                        }
                    });
                } else if (response != null) {
                    response.close();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                if(getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Restoring apiHit lets the next idle scroll at the bottom retry the load.
                        apiHit = true;
                        rvFeed.removeFooterView(footer);
                    }
                });
            }

            return null;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected Object doInBackground(Object[] params) {
            // The cast relies on each caller passing a String[], as in loadData.
            return loadNextPage((String[]) params);
        }

        protected void handleResult(String resp) {
        }
        @Override
        protected void onPostExecute(Object results) {
            handleResult((String) results);
        }
    }
    /**
     * Stops the old client's updates and disconnects it before replacing it, so only the newest
     * client delivers callbacks to this fragment. Nothing is built while the fragment is detached.
     */
    private synchronized void buildGoogleApiClient() {
        if (getActivity() != null) {
            if (googleApiClient != null) {
                stopLocationUpdates();
                googleApiClient.disconnect();
            }
            googleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }
    }

    /**
     * Updates arrive every 3 seconds, or at most once a second, at high accuracy, and only after a
     * move of at least 10 metres.
     */
    private void createLocationRequest() {
        mLocationRequest=new LocationRequest();
        mLocationRequest.setInterval(3000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(10);
    }

    /**
     * Runs on worker threads, from onConnected and MyAsyncTask. With a last known fix it geocodes
     * the country and starts a fresh FeedApi on the UI thread, then stops updates. It returns
     * early without a client, a fine location permission or an attached fragment.
     */
    private void displayLocation() {
        if(googleApiClient == null) return;
        if(getActivity() == null) return;
        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
            return;
        mLastLocation= LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (mLastLocation!=null)
        {
            final double latitude=mLastLocation.getLatitude();
            final double longitude=mLastLocation.getLongitude();
            if (getActivity() == null)
                return;
            Geocoder geocoder=new Geocoder(getActivity(), Locale.getDefault());
            String countryCode = "";
            String countryLocation="";
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if(addresses!=null && addresses.size() > 0) {
                    // The geocoded ISO code is mapped through ApplicationLoader.countryMapCode. An
                    // unmapped country leaves countryCode "", and FeedApi is sent that empty code
                    // with the coordinates.
                    countryLocation = addresses.get(0).getCountryCode();
                    if (ApplicationLoader.countryMapCode.containsKey(countryLocation)) {
                        countryCode = ApplicationLoader.countryMapCode.get(countryLocation).getcode();
                    }
                    final String finalCode=countryCode;
                    // Saved under the non-custom keys, which loadData does not read, so later
                    // loads still use the custom or phone values.
                    ApplicationLoader.editSharedString("searchCountryCode", countryCode);
                    ApplicationLoader.editSharedString("searchLatitude", String.valueOf(latitude));
                    ApplicationLoader.editSharedString("searchLongitude", String.valueOf(longitude));
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resetting lastId on the UI thread just before FeedApi runs makes the
                            // request ask from offset 0.
                            lastId = 0;
                            new FeedApi(finalCode, String.valueOf(latitude), String.valueOf(longitude)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                                    , new String[]{ApplicationLoader.getLink() + "stores/feed"});
                        }
                    });
                }
                else {
                    // No address for the fix falls back to the phone's country code with the same
                    // coordinates.
                    if(getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String onlyPhoneCode = preferences.getString("ONLYPHONECODE", "");
                            lastId = 0;
                            new FeedApi(onlyPhoneCode, String.valueOf(latitude), String.valueOf(longitude)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                                    , new String[]{ApplicationLoader.getLink() + "stores/feed"});
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Geocoder I/O failure takes the same fallback as a fix with no address.
                if(getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String onlyPhoneCode = preferences.getString("ONLYPHONECODE", "");
                        lastId = 0;
                        new FeedApi(onlyPhoneCode, String.valueOf(latitude), String.valueOf(longitude)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                                , new String[]{ApplicationLoader.getLink() + "stores/feed"});
                    }
                });
            }
            // Once one fix has started a load, updates stop.
            stopLocationUpdates();
        } else {
            // No fix yet: onLocationChanged runs this again when one comes.
            startLocationUpdates();
        }
    }

    /**
     * Returns false only when Play services are unavailable, after showing a resolution dialog if
     * the error is recoverable; otherwise it returns true, even while detached. When location is
     * on, the permission is granted and a client is already connected, it also shows the spinner
     * and starts MyAsyncTask if online.
     */
    private boolean checkPlayServices() {
        if (getActivity() != null) {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
            if(resultCode != ConnectionResult.SUCCESS)
            {
                if(GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
                return false;
            } else
            {
                if (isLocationServicesAvailable(getActivity()) && googleApiClient != null && googleApiClient.isConnected()) {
                    progressBar.setVisibility(View.VISIBLE);
                    rvFeed.setVisibility(View.GONE);
                    if (ConnectionDetector.isOnline(getActivity())) {
                        new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }
        return true;
    }
    /**
     * On API 19 and up, location counts as on unless LOCATION_MODE is off; a missing setting keeps
     * the initial off value. Below API 19 it counts as on when the allowed-providers string is
     * non-empty. The fine location permission must also be granted.
     */
    private static boolean isLocationServicesAvailable(Context context) {
        boolean isLocationEnabled = true;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            isLocationEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            @SuppressWarnings("deprecation")
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isLocationEnabled = !TextUtils.isEmpty(locationProviders);
        }


        boolean isLocationPermissionGiven = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        isLocationPermissionGiven = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);



        return isLocationEnabled && (isLocationPermissionGiven );
    }
    /**
     * Requests updates, then reads the last fix on a pool thread; displayLocation stops the
     * updates again once it has a fix.
     */
    private class MyAsyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            startLocationUpdates();
            displayLocation();
            return null;
        }

        protected void handleLocationResult(Void resp) {
            super.onPostExecute(resp);
        }

        @Override
        protected void onPostExecute(Object results) {
            handleLocationResult((Void) results);
        }
    }
    /**
     * Returns without requesting when the fragment is attached and lacks the permission. Requires
     * a connected client and a built mLocationRequest.
     */
    private void startLocationUpdates() {
        if (getActivity() != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
                return;
        }
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Updates are delivered on the main looper, whichever thread makes the request
            if(Looper.myLooper() == null)
            Looper.prepare();
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this, Looper.getMainLooper());
        }
    }
    private void stopLocationUpdates() {
        // Does nothing unless the client is connected.
        if (googleApiClient != null && googleApiClient.isConnected())
        LocationServices.FusedLocationApi.removeLocationUpdates(
                googleApiClient, this);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Disconnects the location client when the screen is no longer visible; it is connected
        // again only on a later location request.
        if (googleApiClient != null && googleApiClient.isConnected())
            googleApiClient.disconnect();
        // Unbinds and clears the service's feed callback. The local reference stays valid for that
        // call even after unbindService.
        if(bound)
        {
            getActivity().unbindService(serviceConnection);
            bound=false;
            etherReceiveMsgServiceClass.setCallbackForFeed(null);
            etherReceiveMsgServiceClass=null;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Location updates stop while the screen is paused; the client stays connected until
        // onStop.
        stopLocationUpdates();
    }
    private void askForLocation()
    {
        if (googleApiClient != null) {
            googleApiClient.connect();
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    final int REQUEST_LOCATION = 1300;
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                status.startResolutionForResult(
                                        getActivity(), REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                                System.out.println("exception" + e.getMessage());
                            }
                            break;
                    }
                }
            });
        }
    }
    @Override
    public void onDetach() {
        // Unlocks the navigation drawer through the static FragmentDrawer.mDrawerLayout, which
        // must be set by the time the fragment detaches.
        FragmentDrawer.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        super.onDetach();
    }
}
