/*
 * Screen for entering or editing a postal address and saving it to the local database through
 * DBHelper. Country, state and city are chosen from popup lists. Three background tasks fill those
 * lists by calling server endpoints and storing the parsed results in shared maps on Constant.
 * When online, picking a country starts the state fetch and picking a state starts the city fetch.
 * Map coordinates pass through Constant.latitude and Constant.longitude: onCreate resets them and
 * onResume shows them again. The save button inserts a new row, or updates the row whose id came
 * with an edit intent.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.AdapterCity;
import adapters.AdapterCountry;
import adapters.AdapterState;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import contact.ContactLoader;
import contact.ContactsLoaderDB;

import datastore.City;
import datastore.Country;
import datastore.State;

import extra.Foreground;
import extra.GroupMessageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;

/**
 * Keeps its live instance in the static addressDetailScreen field so other code can reach it
 * through getInstance; onCreate sets the field and onDestroy clears it.
 */
@SuppressWarnings("unused")
public class InsertAddressData extends AppCompatActivity
{
    private EditText edt_pincode, edt_landMark, edt_plot;
    private SharedPreferences preferences;
    private RelativeLayout rl_country, rl_state, rl_city, rl_coordinate;
    /**
     * Progress dialog shared by all three fetch tasks; each task's onPreExecute replaces it, and
     * onPostExecute dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;
    /**
     * The picker popup built most recently; each show method replaces it and the item click
     * handlers dismiss it.
     */
    private Dialog listDialog;
    private DBHelper mydb;
    /**
     * Row id of the address being edited, read from the intent extra "id" with 0 as the default;
     * it is only used when isEdit is true.
     */
    private int id;
    /**
     * Set from the intent extra "edit"; when true, onCreate prefills the fields from the intent
     * and the save button updates instead of inserting.
     */
    private boolean isEdit;
    private TextView txt_coordinates, txt_country, txt_state, txt_city;
    private static InsertAddressData addressDetailScreen;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.insert_address_data);

        Toolbar toolbar = findViewById(R.id.toolbar_transparent);
        if (toolbar != null)
        {
            toolbar.setLogo(R.drawable.topbar_icon);
            // On Lollipop and newer the decor view is laid out stable and full screen, so content
            // can extend behind the system bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Window window = getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            toolbar.setNavigationIcon(R.drawable.back_btn);
            toolbar.setTitle(getString(R.string.addAddress));
        }
        addressDetailScreen = this;

        setSupportActionBar(toolbar);

        mydb = DBHelper.getInstance(this);

        // When the in-memory contact map is empty, contacts, group messages and workspace data are
        // reloaded from the database before the screen is used.
        if (ContactsLoaderDB.userDetailsMap.isEmpty())
        {
            ContactLoader.loadFrmDB(this);
            GroupMessageLoader.loadGroupMessageMap(this);
            MainScreenActivity.reloadWorkSpaceMap(this);
        }

        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // Coordinates are reset on every create so values left over from an earlier address aren't
        // saved with this one; in edit mode they are restored from the intent further down.
        Constant.latitude = 0;
        Constant.longitude = 0;
        Intent mIntent = getIntent();
        isEdit = mIntent.getBooleanExtra("edit", false);

        rl_country = findViewById(R.id.rl_country);
        rl_state = findViewById(R.id.rl_state);
        rl_city = findViewById(R.id.rl_city);
        txt_coordinates = findViewById(R.id.txt_coordinates);
        rl_coordinate = findViewById(R.id.rl_coordinate);

        txt_country = findViewById(R.id.txt_country);
        txt_state = findViewById(R.id.txt_state);
        txt_city = findViewById(R.id.txt_city);

        edt_plot = findViewById(R.id.edt_plot);
        edt_pincode = findViewById(R.id.edt_pincode);
        edt_landMark = findViewById(R.id.edt_landMark);

        if (isEdit)
        {
            id = mIntent.getIntExtra("id",0);
            String address = mIntent.getStringExtra("address");
            edt_plot.setText(address);

            String country = mIntent.getStringExtra("country");
            txt_country.setText(country);

            String state = mIntent.getStringExtra("state");
            txt_state.setText(state);

            String city = mIntent.getStringExtra("city");
            txt_city.setText(city);

            String pincode = mIntent.getStringExtra("pincode");
            // The pincode is only written into the field when the extra is present and non-empty.
            if (pincode != null && !pincode.isEmpty()) edt_pincode.setText(pincode);

            String landMark = mIntent.getStringExtra("landmark");
            edt_landMark.setText(landMark);

            double longitude = mIntent.getDoubleExtra("longitude",0);
            double latitude = mIntent.getDoubleExtra("latitude",0);

            // Zero in either coordinate counts as no location. A stored pair such as 12.97,0.0 is
            // therefore not restored, and Constant stays at 0,0.
            if (latitude != 0 && longitude != 0)
            {
                Constant.latitude = latitude;
                Constant.longitude = longitude;

                txt_coordinates.setText(getString(R.string.coordinates)+ "\n" + latitude+","+longitude);
            }
        }

        // The save button is part of the toolbar layout and is looked up through the toolbar; its
        // label is replaced with the save text.
        TextView txt_submit = toolbar.findViewById(R.id.done);
        txt_submit.setText(getString(R.string.saveMsg));
        txt_submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The five required values are trimmed before the empty check, so a pincode of "
                // " is rejected just like an empty one. The landmark is optional, and the
                // coordinates in Constant are saved even when they are 0,0.
                String address = edt_plot.getText().toString().trim();
                String country = txt_country.getText().toString().trim();
                String state = txt_state.getText().toString().trim();
                String city = txt_city.getText().toString().trim();
                String pincode = edt_pincode.getText().toString().trim();

                if (address.isEmpty() || country.isEmpty() || state.isEmpty() || city.isEmpty() || pincode.isEmpty())
                {
                    Toast.makeText(InsertAddressData.this, getString(R.string.pleaseFillAllEntries), Toast.LENGTH_SHORT).show();
                }
                else {
                    // A new address is inserted as a new row; an edited one updates the row with
                    // the intent's id. In both cases the screen closes right after the write.
                    if (!isEdit) mydb.insertAdreessInfo(address, country, state, city, pincode, edt_landMark.getText().toString().trim(), Constant.latitude, Constant.longitude);
                    else
                        mydb.updateAddressInfo(id,address, country, state, city, pincode, edt_landMark.getText().toString().trim(), Constant.latitude, Constant.longitude);
                    finish();
                }
            }
        });

        txt_coordinates.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The map screen is started without a result callback; onResume shows whatever
                // non-zero coordinates are in Constant when this screen comes back.
                Intent mapIntent= new Intent(InsertAddressData.this, MapFragment.class);
                startActivity(mapIntent);
            }
        });

        // Tapping the whole coordinate row opens the same map screen as tapping its text.
        rl_coordinate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent mapIntent= new Intent(InsertAddressData.this, MapFragment.class);
                startActivity(mapIntent);
            }
        });

        rl_country.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new country choice makes the earlier states and cities meaningless, so both
                // caches are emptied before the picker opens.
                Constant.stateMap.clear();
                Constant.cityMap.clear();


                // Countries are fetched only while countryMap is empty; afterwards taps reuse the
                // cached map. An empty String array is passed so that the cast in doInBackground
                // succeeds.
                if (Constant.countryMap.size()==0)
                {
                new InsertAddressData.GetCountry().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
                else
                    showCountry();
            }
        });

        rl_state.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Opening the state list empties the cities, so cities from an earlier state
                // aren't offered; picking a state refills them.
                Constant.cityMap.clear();

                // With no states loaded, because no country has been picked yet or the fetch
                // failed, a tap does nothing.
                if (Constant.stateMap.size()==0)
                {

                }
                else
                    showState();
            }
        });

        rl_city.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The city list likewise opens only after picking a state has filled cityMap.
                if (Constant.cityMap.size()==0)
                {

                }
                else
                    showCity();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        addressDetailScreen = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the toolbar's home item is handled here; it closes the screen the same way as the
        // back key.
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the screen without saving, and anything typed is dropped.
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on first show and on every return, for example from the map screen. The coordinates
        // line is rewritten only when both values are non-zero, so 12.97 and 77.59 give a second
        // line reading 12.97,77.59.
        if (Constant.latitude != 0 && Constant.longitude != 0)
            txt_coordinates.setText(getString(R.string.coordinates)+ "\n" + Constant.latitude+","+ Constant.longitude);

    }

    /**
     * Background fetch of the country list. onPreExecute shows a blocking progress dialog,
     * doInBackground calls getCountry on a pool thread, and onPostExecute hides the dialog. The
     * task is raw-typed, so parameters and results travel as Object.
     */
    private class GetCountry extends AsyncTask
    {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String fetchCountries(String... params)
        {
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
            String link = ApplicationLoader.getLink() + "countries";
            getCountry(link, preferences);
            return null;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected Object doInBackground(Object[] params)
        {
            return fetchCountries((String[]) params);
        }

        @Override
        protected void onPostExecute(Object resltString)
        {
            // fetchCountries returns null, so dismissProgress only hides the dialog.
            dismissProgress((String) resltString);
        }

        @Override
        protected void onPreExecute()
        {
            // KitKat and older use the default dialog theme and newer versions use the app's
            // dialog style. setCancelable(false) keeps the user from dismissing the dialog while
            // the request runs.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            {
                pDialog = new ProgressDialog(InsertAddressData.this);
            }
            else {
                pDialog = new ProgressDialog(InsertAddressData.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }

        /**
         * The isShowing check skips a dialog that is already gone; the string argument is not
         * read.
         */
        protected void dismissProgress(String resltString)
        {
            if (pDialog != null && pDialog.isShowing())
            {
                pDialog.dismiss();
            }
        }
    }

    /**
     * Builds the country picker from countryMap in the map's iteration order. Each entry is copied
     * into a new Country whose id comes from the map key, so the list doesn't share objects with
     * the cache. Picking a row sets the country text and clears state, city and pincode. If the
     * device is online it starts GetState for that country; otherwise it shows the no-internet
     * popup and no states are loaded.
     */
    private void showCountry()
    {
        final ArrayList<Country> countryList = new ArrayList<>();

        for (Map.Entry<Long, Country> entry : Constant.countryMap.entrySet()) {
            long countryId = entry.getKey().longValue();
            Country country = (Country) ((Map.Entry) entry).getValue();
            Country temp = new Country();
            temp.setName(country.getName());
            temp.setId(countryId);
            temp.setPhoneCode(country.getPhoneCode());
            temp.setShortName(country.getShortName());
            countryList.add(temp);
        }
        // Same theme rule as the progress dialog: the default theme on KitKat and older, the app
        // dialog style on newer versions.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            listDialog = new Dialog(this);
        } else {
            listDialog = new Dialog(this, R.style.MyAppDialog);
        }

        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.popup_list_country, null, false);
        listDialog.setContentView(popupView);
        listDialog.setCancelable(true);

        final AdapterCountry adapter = new AdapterCountry(this, countryList);
        ListView lv = listDialog.findViewById(R.id.lv_usr_blk_popup);
        TextView tvTitle = listDialog.findViewById(R.id.tv_groupwith);
        EditText et_search = listDialog.findViewById(R.id.et_search);
        tvTitle.setText(getString(R.string.selectCountry));
        // After every edit, the trimmed search text is handed to the adapter's filter.
        et_search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                adapter.filter(s.toString().trim());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
              Country country = countryList.get(i);

              txt_country.setText(country.getName());
                txt_city.setText("");
                txt_state.setText("");
                edt_pincode.setText("");

                if (ConnectionDetector.isOnline(InsertAddressData.this)) {
                    new GetState(country.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } else {
                    CompressedCode.popup(InsertAddressData.this, getResources().getString(R.string.no_internet));
                }
              // The popup is dismissed whether or not the state fetch was started.
              listDialog.dismiss();
            }
        });
        listDialog.show();
    }

    /**
     * Runs on the task's background thread and blocks on the HTTP call; offline it does nothing. A
     * 200 body is read, unzipped when Content-Encoding is exactly "gzip", and parsed as countries
     * entries carrying id, shortName, name and phoneCode. Each entry goes into countryMap under
     * its id, so a repeated id keeps the last entry read. Other status codes, IO errors and parse
     * errors leave the picker closed; parse errors are also passed to trackException.
     */
    public void getCountry(String url, SharedPreferences preferences)
    {
        if (ConnectionDetector.isOnline(InsertAddressData.this))
        {
            // Connect, write and read timeouts are each 120 seconds, so a stalled server can keep
            // the blocking progress dialog up for about two minutes per phase.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();

            // The uid and appId headers are read from preferences and fall back to empty strings
            // when missing.
            okhttp3.Request request = new Request.Builder()
                    .url(url).addHeader("Content-Type", "application/json")
                    .addHeader("uid",preferences.getString("uid","")).addHeader("appId",preferences.getString("appId",""))
                    .get().build();

            Response response = null;
            // An IOException leaves response null, which skips both the parsing and the close
            // below.
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null)
            {
                if (response.code() == 200)
                {
                    try
                    {
                        String encoding = response.header("Content-Encoding");
                        String responseBody;
                        InputStream input;
                        if (encoding != null && encoding.equals("gzip")) {
                            input = new GZIPInputStream(response.body().byteStream());
                        } else {
                            input = response.body().byteStream();
                        }
                        responseBody = CompressedCode.convertInputStreamToString(input);

                        JSONObject jsonResponse = new JSONObject(responseBody);

                        JSONArray jCountryList = jsonResponse.getJSONArray("countries");

                        for (int i = 0; i < jCountryList.length(); i++)
                        {
                            JSONObject jsonObj1 = jCountryList.getJSONObject(i);

                            long id = jsonObj1.getLong("id");
                            String shortName = jsonObj1.getString("shortName");
                            String name = jsonObj1.getString("name");
                            long phoneCode = jsonObj1.getLong("phoneCode");

                            Country country = new Country();
                            country.setName(name);
                            country.setId(id);
                            country.setPhoneCode(phoneCode);
                            country.setShortName(shortName);

                            // The map isn't cleared first, so entries from an earlier fetch remain
                            // and matching ids are overwritten.
                            Constant.countryMap.put(id,country);
                        }

                        // getCountry runs off the main thread, so the picker has to be built
                        // through runOnUiThread. This point is reached only when the whole body
                        // parsed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                showCountry();
                            }
                        });

                    }
                    catch (Exception e)
                    {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }
                }
            }
            // The response is closed for every status code, not only 200, which releases the
            // connection.
            if (response != null)
                response.close();
        }
    }

    /**
     * Same lifecycle as GetCountry, but for the states of one country whose id is fixed at
     * construction. It only fills stateMap; the picker opens when the user next taps the state
     * row.
     */
    private class GetState extends AsyncTask
    {
        final long countryId;
        public GetState(long countryId)
        {
            this.countryId = countryId;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String fetchStates(String... params)
        {
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
            // For countryId 101 the link ends in countries/state?id=101.
            String link = ApplicationLoader.getLink() + "countries/state?id=" + countryId;
            getState(link, preferences, countryId);
            return null;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected Object doInBackground(Object[] params)
        {
            return fetchStates((String[]) params);
        }

        @Override
        protected void onPostExecute(Object resltString)
        {
            dismissProgress((String) resltString);
        }

        @Override
        protected void onPreExecute()
        {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            {
                pDialog = new ProgressDialog(InsertAddressData.this);
            }
            else {
                pDialog = new ProgressDialog(InsertAddressData.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }

        protected void dismissProgress(String resltString)
        {
            if (pDialog != null && pDialog.isShowing())
            {
                pDialog.dismiss();
            }
        }
    }

    /**
     * Uses the same request setup and body decoding as getCountry, reading states entries that
     * carry id, name and countryId. Each State stores the countryId taken from the server's JSON.
     */
    private void getState(String url, SharedPreferences preferences , long countryId)
    {
        if (ConnectionDetector.isOnline(InsertAddressData.this))
        {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();

            okhttp3.Request request = new Request.Builder()
                    .url(url).addHeader("Content-Type", "application/json")
                    .addHeader("uid",preferences.getString("uid","")).addHeader("appId",preferences.getString("appId",""))
                    .get().build();

            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null)
            {
                if (response.code() == 200)
                {
                    try
                    {

                        // stateMap is emptied as soon as a 200 arrives and before parsing, so a
                        // body that fails to parse leaves it empty or holding only the states read
                        // before the error.
                        Constant.stateMap.clear();

                        String encoding = response.header("Content-Encoding");
                        String responseBody;
                        InputStream input;
                        if (encoding != null && encoding.equals("gzip")) {
                            input = new GZIPInputStream(response.body().byteStream());
                        } else {
                            input = response.body().byteStream();
                        }
                        responseBody = CompressedCode.convertInputStreamToString(input);

                        JSONObject jsonResponse = new JSONObject(responseBody);

                        JSONArray jStateList = jsonResponse.getJSONArray("states");

                        for (int i = 0; i < jStateList.length(); i++)
                        {
                            JSONObject jsonObj1 = jStateList.getJSONObject(i);

                            long id = jsonObj1.getLong("id");
                            String name = jsonObj1.getString("name");
                            long cId = jsonObj1.getLong("countryId");

                            State state = new State();
                            state.setStateId(id);
                            state.setStateName(name);
                            state.setCountryId(cId);

                            Constant.stateMap.put(id,state);
                        }

                    }
                    catch (Exception e)
                    {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }
                }
            }
            if (response != null)
                response.close();
        }
    }

    /**
     * Lists the State objects from stateMap directly, without copying them. Picking one sets the
     * state text, clears city and pincode, and starts GetCity for that state's id when online.
     */
    private void showState()
    {
        final ArrayList<State> stateArrayList = new ArrayList<>();

        for (Map.Entry<Long, State> entry : Constant.stateMap.entrySet()) {
            State state = (State) ((Map.Entry) entry).getValue();
            stateArrayList.add(state);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            listDialog = new Dialog(this);
        } else {
            listDialog = new Dialog(this, R.style.MyAppDialog);
        }

        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.popup_list_country, null, false);
        listDialog.setContentView(popupView);
        listDialog.setCancelable(true);

        final AdapterState adapter = new AdapterState(this, stateArrayList);
        ListView lv = listDialog.findViewById(R.id.lv_usr_blk_popup);
        TextView tvTitle = listDialog.findViewById(R.id.tv_groupwith);
        EditText et_search = listDialog.findViewById(R.id.et_search);
        tvTitle.setText(getString(R.string.selectState));
        et_search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                adapter.filter(s.toString().trim());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                State state = stateArrayList.get(i);

                 txt_state.setText(state.getStateName());

                txt_city.setText("");
                edt_pincode.setText("");

                if (ConnectionDetector.isOnline(InsertAddressData.this))
                {
                    new GetCity(state.getStateId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
                else
                    CompressedCode.popup(InsertAddressData.this, getResources().getString(R.string.no_internet));
                listDialog.dismiss();
            }
        });
        listDialog.show();
    }

    /**
     * Fetches the cities of one state through getCity, using the same progress dialog pattern.
     * Like GetState it only fills cityMap, and the picker opens on the next tap of the city row.
     */
    private class GetCity extends AsyncTask
    {
        final long stateId;
        public GetCity(long stateId)
        {
            this.stateId = stateId;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String fetchCities(String... params)
        {
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
            // For stateId 7 the link ends in state/city?id=7.
            String link = ApplicationLoader.getLink() + "state/city?id=" + stateId;
            getCity(link, preferences, stateId);
            return null;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected Object doInBackground(Object[] params)
        {
            return fetchCities((String[]) params);
        }

        @Override
        protected void onPostExecute(Object resltString)
        {
            dismissProgress((String) resltString);
        }

        @Override
        protected void onPreExecute()
        {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            {
                pDialog = new ProgressDialog(InsertAddressData.this);
            }
            else {
                pDialog = new ProgressDialog(InsertAddressData.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }

        protected void dismissProgress(String resltString)
        {
            if (pDialog != null && pDialog.isShowing())
            {
                pDialog.dismiss();
            }
        }
    }

    /**
     * Returns the live screen, or null before onCreate and after onDestroy, so callers need a null
     * check.
     */
    public static InsertAddressData getInstance()
    {
        return addressDetailScreen;

    }

    /**
     * Uses the same request setup and decoding as getState, reading cities entries that carry id,
     * name and stateId, keyed by city id.
     */
    private void getCity(String url, SharedPreferences preferences , long stateId)
    {
        if (ConnectionDetector.isOnline(InsertAddressData.this))
        {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();

            okhttp3.Request request = new Request.Builder()
                    .url(url).addHeader("Content-Type", "application/json")
                    .addHeader("uid",preferences.getString("uid","")).addHeader("appId",preferences.getString("appId",""))
                    .get().build();

            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null)
            {
                if (response.code() == 200)
                {
                    try
                    {

                        String encoding = response.header("Content-Encoding");
                        String responseBody;
                        InputStream input;
                        if (encoding != null && encoding.equals("gzip")) {
                            input = new GZIPInputStream(response.body().byteStream());
                        } else {
                            input = response.body().byteStream();
                        }
                        responseBody = CompressedCode.convertInputStreamToString(input);

                        JSONObject jsonResponse = new JSONObject(responseBody);

                        JSONArray jCityList = jsonResponse.getJSONArray("cities");

                        // cityMap is cleared only after the cities array was found, so a body
                        // without that key throws first and leaves the map unchanged.
                        Constant.cityMap.clear();

                        for (int i = 0; i < jCityList.length(); i++)
                        {
                            JSONObject jsonObj1 = jCityList.getJSONObject(i);

                            long cityId = jsonObj1.getLong("id");
                            String name = jsonObj1.getString("name");
                            long sId = jsonObj1.getLong("stateId");

                            City city = new City();
                            city.setCityId(cityId);
                            city.setCityName(name);
                            city.setStateId(sId);

                            Constant.cityMap.put(cityId,city);
                        }

                    }
                    catch (Exception e)
                    {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }
                }
            }
            if (response != null)
                response.close();
        }
    }

    /**
     * Lists the City objects from cityMap directly. Picking one only sets the city name; no
     * further fetch follows, and the pincode is left for the user to type.
     */
    private void showCity()
    {
        final ArrayList<City> cityArrayList = new ArrayList<>();

        for (Map.Entry<Long, City> entry : Constant.cityMap.entrySet()) {
            City city = (City) ((Map.Entry) entry).getValue();
            cityArrayList.add(city);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            listDialog = new Dialog(this);
        } else {
            listDialog = new Dialog(this, R.style.MyAppDialog);
        }

        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.popup_list_country, null, false);
        listDialog.setContentView(popupView);
        listDialog.setCancelable(true);

        final AdapterCity adapter = new AdapterCity(this, cityArrayList);
        ListView lv = listDialog.findViewById(R.id.lv_usr_blk_popup);
        TextView tvTitle = listDialog.findViewById(R.id.tv_groupwith);
        EditText et_search = listDialog.findViewById(R.id.et_search);
        tvTitle.setText(getString(R.string.selectCity));
        et_search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                adapter.filter(s.toString().trim());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                City city = cityArrayList.get(i);

                txt_city.setText(city.getCityName());

                listDialog.dismiss();
            }
        });
        listDialog.show();
    }
}
