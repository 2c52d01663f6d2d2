/*
 * Lets the user choose which categories to filter by and set the search location from the device's
 * current position, saving both to shared preferences before the screen finishes. Categories come
 * from the static categoryMap cache or, when it is empty, from a GET to Constant.categoryUrl run
 * in a background task. Ticked names live in the static tempSet, which is seeded from the saved
 * "showSet" and kept in step with the "select all" box. The Done button writes "sendSet",
 * "showSet" and any country code pending in Constant, then sets the Constant filter flags. Current
 * location runs through a GoogleApiClient connected in onStart and dropped in onStop: onConnected
 * and onLocationChanged feed displayLocation, which writes the custom search keys only while
 * buttonClick is true.
 */
package com.ralvatia.onemessenger;

import adapters.CategoryAdapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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

import contact.ContactLoader;
import contact.ContactsLoaderDB;

import extra.Foreground;
import extra.GroupMessageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.Constant;

/**
 * Serves as its own GoogleApiClient connection and failure listener and as the fused-location
 * listener, so the client and every location request report back to this instance.
 */
public class FilterActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private SharedPreferences preferences;
    /**
     * Static cache of the server's categories, each key mapping to its list of entry names. It
     * outlives the screen, so a later opening with a non-empty map builds the list without a
     * network call; loadCategory clears and refills it.
     */
    public static final ConcurrentHashMap<String, List<String>> categoryMap = new ConcurrentHashMap<String, List<String>>();
    /**
     * Flat list of every entry name in categoryMap iteration order. It backs the adapter, item
     * clicks index into it, and its size is compared with tempSet to decide the select-all box.
     */
    private List<String> cateoryList;
    private ListView listview;
    private EditText search;
    private CategoryAdapter categoryAdapter;
    private CheckBox checkAll;
    /**
     * Request code handed to the Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    private Location mLastLocation;
    private GoogleApiClient googleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Set lazily by getInstance; onCreate never assigns it.
     */
    private static FilterActivity filterActivity = null;
    private ProgressDialog pDialog;
    private ImageView imageMap;
    private ProgressBar locationPro;
    /**
     * True from a user's current-location request until a fix has been saved. displayLocation,
     * onLocationChanged and checkPlayServices act on location only while it is set.
     */
    private boolean buttonClick = false;
    /**
     * Set by filterReset so that the next saved fix also shows the reset-success toast; it is
     * cleared once the toast is shown.
     */
    private boolean filterResetBool = false;
    /**
     * Request code for the fine location permission; onRequestPermissionsResult reacts only to
     * this code.
     */
    private final int REQUEST_CODE_ASK_LOCATION = 1005;
    private final boolean mRequestingLocationUpdates = false;
    /**
     * Static set of the currently ticked entry names, shared by the list, the select-all row, Done
     * and filterReset. Being a set, ticking the same name twice keeps one copy.
     */
    public static Set<String>tempSet=new HashSet<>();
    /**
     * Builds the screen, wires every listener and fills the category list either from the cache or
     * through LoadCategory.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        toolbar.setLogo(R.drawable.topbar_icon);
        // The static set can still hold ticks from an earlier opening that were never saved.
        // Clearing it here and then adding the saved "showSet" below restores exactly the last
        // saved choice.
        tempSet.clear();
        // The same preferences file supplies "showSet", "firstTimeValue", "appId" and "uid"
        // further down.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        ApplicationLoader.ReadCountriesfile(this);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        TextView done = (TextView) toolbar.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks that a choice has been saved, so categories loaded or rebuilt after this
                // are no longer auto-ticked.
                ApplicationLoader.editSharedBoolen("firstTimeValue",true);

                // When every entry is ticked, an empty set is stored as "sendSet" while "showSet"
                // keeps the full selection for redisplay. For example, 12 of 12 ticked gives an
                // empty sendSet and a 12-name showSet; 11 ticked gives the same 11 names in both.
                ApplicationLoader.editSharedSet("sendSet",tempSet.size()==cateoryList.size()?new HashSet<String>():tempSet);
                ApplicationLoader.editSharedSet("showSet",tempSet);

                // A country code left in Constant is moved to the custom search keys, the plain
                // search keys are blanked, and the Constant values are reset so the same code is
                // not applied again on the next Done.
                if (Constant.countryCode != null && !Constant.countryCode.isEmpty()) {
                    ApplicationLoader.editSharedString("searchCountryCodeCustom", Constant.countryCode);
                    ApplicationLoader.editSharedString("searchLatitudeCustom", String.valueOf(Constant.latitude));
                    ApplicationLoader.editSharedString("searchLongitudeCustom", String.valueOf(Constant.longitude));

                    ApplicationLoader.editSharedString("searchCountryCode", "");
                    ApplicationLoader.editSharedString("searchLatitude", "");
                    ApplicationLoader.editSharedString("searchLongitude", "");

                    Constant.countryCode = "";
                    Constant.latitude = 0.0;
                    Constant.longitude = 0.0;
                }
                // Both flags stay set in the static Constant after finish().
                Constant.filterApply = true;
                Constant.filterApplySome = true;

                finish();
            }
        });

        // When either in-memory contact map is empty, the contact, group message and workspace
        // data are reloaded before the screen is used.
        if (ContactsLoaderDB.userDetailsMap.isEmpty() || ContactsLoaderDB.phoneMap.isEmpty()) {
            ContactLoader.loadFrmDB(this);
            GroupMessageLoader.loadGroupMessageMap(this);
            MainScreenActivity.reloadWorkSpaceMap(this);
        }
        toolbar.setTitle(getString(R.string.filter));
        setSupportActionBar(toolbar);
        listview = (ListView) findViewById(R.id.rv);
        search = (EditText) findViewById(R.id.search);
        checkAll = (CheckBox) findViewById(R.id.check);
        imageMap = (ImageView) findViewById(R.id.imageMap);
        locationPro = (ProgressBar) findViewById(R.id.locationPro);
        // The client is built only when fine location is already granted on M and above, or always
        // below M, and only if Play services are usable. Otherwise googleApiClient stays null
        // until onRequestPermissionsResult builds it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(FilterActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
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
        LinearLayout ll_selectLocation = (LinearLayout) findViewById(R.id.ll_selectLocation);
        ll_selectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MapFragment with "searchFrom" set, so a location can be picked by hand.
                Intent mapIntent = new Intent(FilterActivity.this, MapFragment.class);
                mapIntent.putExtra("searchFrom", true);
                startActivity(mapIntent);

            }
        });
        LinearLayout ll_currentLocation = (LinearLayout) findViewById(R.id.ll_currentLocation);
        ll_currentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without permission this only asks for it, and onRequestPermissionsResult carries
                // on from there. With permission, buttonClick is set and the fix is fetched
                // through checkPlayServices, which starts MyAsyncTask only when the client is
                // already connected and the device is online; with location off, the settings
                // dialog is requested instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(FilterActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_CODE_ASK_LOCATION);
                    } else {//granted
                        buttonClick = true;
                        if (isLocationServicesAvailable(FilterActivity.this)) {
                            locationPro.setVisibility(View.VISIBLE);
                            imageMap.setVisibility(View.GONE);
                            checkPlayServices();
                        } else {
                            askForLocation();
                        }

                    }
                } else {
                    buttonClick = true;
                    if (isLocationServicesAvailable(FilterActivity.this)) {
                        locationPro.setVisibility(View.VISIBLE);
                        imageMap.setVisibility(View.GONE);
                        checkPlayServices();
                    } else {
                        askForLocation();
                    }

                }
            }
        });
        cateoryList = new ArrayList<String>();
        // getStringSet returns null when nothing has been saved yet, and the set then stays empty.
        Set<String> tempSet1=preferences.getStringSet("showSet",null);
        if (tempSet1!=null)
        tempSet.addAll(tempSet1);
        RelativeLayout rk = (RelativeLayout) findViewById(R.id.rk);
        rk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row toggles on the box's current state: unchecked means tick every entry in
                // categoryMap, checked means clear all ticks. The adapter is then refreshed so the
                // rows redraw.
                if (!checkAll.isChecked()) {
                    tempSet.clear();
                    for (Map.Entry<String, List<String>> category : categoryMap.entrySet()) {

                        for (int i = 0; i < category.getValue().size(); i++) {
                            tempSet.add(category.getValue().get(i));
                        }
                    }

                    checkAll.setChecked(true);
                } else {
                    tempSet.clear();
                    checkAll.setChecked(false);
                }


                if (categoryAdapter != null) {
                    categoryAdapter.notifyDataSetChanged();
                }
            }
        });
        // An empty cache means a network load, and LoadCategory fills both the map and the list
        // behind a blocking dialog. With a cached map the list is rebuilt in map order, and before
        // the first saved choice every entry is pre-ticked.
        if (categoryMap.size() == 0) {
            new LoadCategory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            for (Map.Entry<String, List<String>> category : categoryMap.entrySet()) {

                for (int i = 0; i < category.getValue().size(); i++) {
                    cateoryList.add(category.getValue().get(i));
                    if (!preferences.getBoolean("firstTimeValue",false)){
                        tempSet.add(category.getValue().get(i));
                    }
                }
            }

            categoryAdapter = new CategoryAdapter(FilterActivity.this, cateoryList, true,false);
            listview.setAdapter(categoryAdapter);

            // The select-all box is ticked only when the counts match, for example 8 ticked of 8
            // entries but not 7 of 8.
            if (tempSet.size() == cateoryList.size()) {
                checkAll.setChecked(true);
            } else {
                checkAll.setChecked(false);
            }
        }
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is lowercased with the default locale before it reaches the adapter's
                // filter. toString never returns null, so only the adapter check matters.
                String text = search.getText().toString().toLowerCase(Locale.getDefault());
                if (text != null && categoryAdapter != null)
                    categoryAdapter.filter(text);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is read from cateoryList, and the row's own checkbox is
                // flipped directly together with tempSet. The select-all box and the adapter are
                // then brought in line with the new count.
                String category = cateoryList.get(position);
                CheckBox check = (CheckBox) view.findViewById(R.id.check);
                if (check.isChecked()) {
                    check.setChecked(false);
                    tempSet.remove(category);
                } else {
                    tempSet.add(category);
                    check.setChecked(true);
                }
                if (tempSet.size() == cateoryList.size()) {
                    checkAll.setChecked(true);
                } else {
                    checkAll.setChecked(false);
                }
                if (categoryAdapter != null) {
                    categoryAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Returns false only when Play services are unusable, showing the resolution dialog if the
     * error is user-recoverable. Otherwise it returns true. As a side effect, when location is on,
     * the client is connected and a current-location request is pending, it shows the spinner and,
     * if online, starts MyAsyncTask to fetch the fix.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        if (isLocationServicesAvailable(this) && googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                if (buttonClick) {
                    locationPro.setVisibility(View.VISIBLE);
                    imageMap.setVisibility(View.GONE);
                    if (ConnectionDetector.isOnline(this)) {
                        new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Registers this activity for connection callbacks and failures; connect() is called
     * separately in onStart, askForLocation and onRequestPermissionsResult.
     */
    private synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API)
                .build();
    }

    /**
     * Creates the static instance lazily through the plain constructor, using double-checked
     * locking.
     */
    public static FilterActivity getInstance() {
        if (filterActivity == null) {
            synchronized (FilterActivity.class) {
                if (filterActivity == null) {
                    filterActivity = new FilterActivity();
                }
            }
        }
        return filterActivity;
    }

    /**
     * Asks for high-accuracy updates about every 3 s, never faster than 1 s, and only after the
     * device has moved at least 10 m.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(3 * 1000);
        mLocationRequest.setFastestInterval(1 * 1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(10); // 10 meters
    }

    /**
     * Each connection tries to use the last known fix straight away.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        displayLocation();
    }


    /**
     * Reconnects at once when the connection is suspended.
     */
    @Override
    public void onConnectionSuspended(int i) {
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }


    /**
     * Every new fix is stored. Only while a current-location request is pending does it start
     * MyAsyncTask, which requests updates again and saves the fix through displayLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        if (buttonClick) {
            new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Does nothing without a client or the fine location permission. With a pending request, a
     * known last location is saved to the custom search keys and updates are stopped; with no
     * known location it subscribes to updates instead. It runs on the main thread from onConnected
     * and on a pool thread from MyAsyncTask, so view changes go through runOnUiThread.
     */
    private void displayLocation() {
        if (googleApiClient == null) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // getLastLocation can return null when no fix is cached, which sends control to the update
        // branch below.
        mLastLocation = LocationServices.FusedLocationApi
                .getLastLocation(googleApiClient);
        if (buttonClick) {
            if (mLastLocation != null) {
                double latitude = mLastLocation.getLatitude();
                double longitude = mLastLocation.getLongitude();
                // The current location goes to the keys the feed reads, with the phone code of its
                // country (the user's own when the geocoder finds none).
                ApplicationLoader.editSharedString("searchCountryCodeCustom", MapFragment.phoneCodeAt(this, latitude, longitude));
                ApplicationLoader.editSharedString("searchLatitudeCustom", String.valueOf(latitude));
                ApplicationLoader.editSharedString("searchLongitudeCustom", String.valueOf(longitude));
                // Updates are stopped once a fix is saved, so later fixes do not overwrite it.
                stopLocationUpdates();
                FilterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (filterResetBool) {
                            filterResetBool = false;
                            Toast.makeText(FilterActivity.this, getString(R.string.filterResetSuccess), Toast.LENGTH_SHORT).show();
                        }
                        locationPro.setVisibility(View.GONE);
                        imageMap.setVisibility(View.VISIBLE);
                        // Clearing the flag makes onLocationChanged and checkPlayServices ignore
                        // further fixes until the next request.
                        buttonClick = false;

                    }
                });
            } else if (buttonClick) {
                // No fix yet: onLocationChanged runs this again when one comes.
                startLocationUpdates();
            }
        }


    }

    /**
     * Runs startLocationUpdates and then displayLocation off the main thread; nothing is done once
     * it finishes.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            startLocationUpdates();
            displayLocation();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    /**
     * Starting the location updates
     */
    private void startLocationUpdates() {

        // Returns without the permission. It subscribes only when the client exists and is
        // connected, so a call made before onConnected has no effect.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                // requestLocationUpdates with a listener needs a running Looper. The AsyncTask pool
                // thread has none, so the callbacks are delivered on the main Looper.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this, Looper.getMainLooper());
            }
        }
    }


    /**
     * True only when device location is switched on and fine location is granted. From KitKat it
     * reads LOCATION_MODE, where 0 means off and a missing setting also counts as off; before
     * KitKat any non-empty allowed-providers string counts as on.
     */
    private static boolean isLocationServicesAvailable(Context context) {
        boolean locationMode = false;
        int locationProviders;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationProviders = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                locationProviders = 0;
            }
            locationMode = (locationProviders != 0);
        } else {
            String locationProvider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            locationMode = !TextUtils.isEmpty(locationProvider);
        }
        int hasCourseLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean permissionGranted = false;
        if (hasCourseLocationPermission == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
        }
        int hasCourseLocationPermission2 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean permissionGranted2 = false;
        if (hasCourseLocationPermission2 == PackageManager.PERMISSION_GRANTED) {
            permissionGranted2 = true;
        }
        return locationMode && (permissionGranted || permissionGranted2);
    }


    /**
     * Stopping location updates
     */
    private void stopLocationUpdates() {
        // Only a connected client can unsubscribe; with a null or disconnected client this does
        // nothing.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * Back only finishes, so unsaved ticks are not written to preferences, and the next onCreate
     * clears them from tempSet.
     */
    public void onBackPressed() {
        finish();
    }

    /**
     * Wraps loadCategory with an uncancelable spinner, styled with MyAppDialog after KitKat. The
     * dialog is dismissed in onPostExecute whatever the outcome.
     */
    private class LoadCategory extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(FilterActivity.this);
            } else {
                pDialog = new ProgressDialog(FilterActivity.this, R.style.MyAppDialog);

            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... arg0) {
            loadCategory();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog();

        }

        /**
         * Dismissal is skipped when the dialog is not showing, and any exception from dismiss is
         * swallowed.
         */
        protected void dismissProgressDialog() {
            try {

                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on a pool thread and sends a GET to Constant.categoryUrl with the stored appId and uid
     * headers and 120 s timeouts. The body is a JSON object whose keys are category names and
     * whose values are arrays of entry strings; each array becomes a categoryMap entry and its
     * strings are appended to a fresh cateoryList. A failed call gives a null response and changes
     * nothing; a non-200 response is closed without being parsed.
     */
    private void loadCategory() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(Constant.categoryUrl)
                .addHeader("Content-Type", "application/json")
                .addHeader("appId", preferences.getString("appId", ""))
                .addHeader("uid", preferences.getString("uid", ""))
                .get()
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response != null) {
            if (response.code() == 200) {
                try {
                    String respone = response.body().string();
                    // Clearing happens before parsing, so a body that fails midway leaves the
                    // cache partly filled. The adapter is then not rebuilt, because the UI step
                    // comes after the loop.
                    categoryMap.clear();
                    cateoryList = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(respone);

                    Iterator<String> data = jsonObject.keys();
                    while (data.hasNext()) {
                        String category = data.next();
                        List<String> arrays = new ArrayList<>();
                        JSONArray json = jsonObject.getJSONArray(category);
                        for (int i = 0; i < json.length(); i++) {
                            String str = json.getString(i);
                            arrays.add(str);
                            cateoryList.add(str);
                            // Before the first saved choice every loaded entry starts ticked. For
                            // example, {"A":["x","y"],"B":["z"]} ticks x, y and z, and the
                            // select-all box is then checked.
                            if (!preferences.getBoolean("firstTimeValue",false)){
                                tempSet.add(str);
                            }
                        }
                        categoryMap.put(category, arrays);
                    }

                    // Views may only be touched on the main thread, so the adapter is built there
                    // from the new list.
                    FilterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            categoryAdapter = new CategoryAdapter(FilterActivity.this, cateoryList, true,false);
                            listview.setAdapter(categoryAdapter);

                            if (tempSet.size() == cateoryList.size()) {
                                checkAll.setChecked(true);
                            } else {
                                checkAll.setChecked(false);
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Closing releases the connection for both 200 and other status codes.
            response.close();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Fills the toolbar from menu_plane.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            // The toolbar back arrow finishes like Back, without saving.
            case android.R.id.home:
                FilterActivity.this.finish();
                return true;


            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Acts only when a client exists. It connects the client and asks Play services whether the
     * settings allow a high-accuracy request at 30 s with a 5 s floor, and setAlwaysShow makes the
     * dialog appear. When the settings can be fixed, the system dialog opens with request code
     * 1300; otherwise nothing else happens here and no fix is fetched.
     */
    private void askForLocation() {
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
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied.
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                final int REQUEST_CHECK_SETTINGS = 1300;
                                status.startResolutionForResult(
                                        FilterActivity.this,
                                        REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                                System.out.println("exception" + e.getMessage());
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied and cannot be fixed here.
                            break;
                    }
                }
            });

        }
    }

    /**
     * Ticks every cached entry and saves the selection the same way Done does, so sendSet becomes
     * empty when all entries are ticked. It then asks for the current location as the location
     * button does, with filterResetBool set so the toast appears once the fix is saved.
     */
    private void filterReset() {
        filterResetBool = true;
        tempSet.clear();
        for (Map.Entry<String, List<String>> category : categoryMap.entrySet()) {

            for (int i = 0; i < category.getValue().size(); i++) {
                tempSet.add(category.getValue().get(i));
            }
        }
        checkAll.setChecked(true);
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
        ApplicationLoader.editSharedBoolen("firstTimeValue",true);
        ApplicationLoader.editSharedSet("sendSet",tempSet.size()==cateoryList.size()?new HashSet<String>():tempSet);
        ApplicationLoader.editSharedSet("showSet",tempSet);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(FilterActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_ASK_LOCATION);
            } else {
                buttonClick = true;
                if (isLocationServicesAvailable(FilterActivity.this)) {
                    locationPro.setVisibility(View.VISIBLE);
                    imageMap.setVisibility(View.GONE);
                    checkPlayServices();
                } else {
                    askForLocation();
                }
            }
        } else {
            buttonClick = true;
            if (isLocationServicesAvailable(FilterActivity.this)) {
                locationPro.setVisibility(View.VISIBLE);
                imageMap.setVisibility(View.GONE);
                checkPlayServices();
            } else {
                askForLocation();
            }
        }
    }

    /**
     * Resuming runs checkPlayServices again, which fetches a fix only when a request is pending
     * and the client is already connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkPlayServices();
        if (googleApiClient != null) {
            googleApiClient.isConnected();
        }
    }

    /**
     * Updates stop whenever the screen is paused; the next displayLocation or MyAsyncTask run
     * requests them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    /**
     * Ties the connection to the visible lifecycle; a successful connect leads to onConnected and
     * then displayLocation.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null)
            googleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null)
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
    }

    /**
     * Reads the real permission state from the package manager rather than from grantResults. On a
     * grant with location on, a new client and request are built and connected, so onConnected
     * fetches the fix with buttonClick already set. With location off, a client is built if
     * missing and the settings dialog is requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        int res = getPackageManager().checkPermission(permission, getPackageName());

        if (requestCode == REQUEST_CODE_ASK_LOCATION && res == PackageManager.PERMISSION_GRANTED) {
            buttonClick = true;
            if (isLocationServicesAvailable(FilterActivity.this)) {
                locationPro.setVisibility(View.VISIBLE);
                imageMap.setVisibility(View.GONE);
                if (checkPlayServices()) {
                    // Building here replaces any earlier client, because onCreate skipped building
                    // one while the permission was missing.
                    buildGoogleApiClient();
                    createLocationRequest();
                }
                if (googleApiClient != null) {

                    googleApiClient.connect();

                }
            } else {
                if (googleApiClient == null && checkPlayServices()) {
                    buildGoogleApiClient();
                    createLocationRequest();
                }
                askForLocation();
            }
        }
    }
}
