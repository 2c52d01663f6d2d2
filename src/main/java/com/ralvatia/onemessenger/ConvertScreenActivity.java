/*
 * Runs a store form whose category, sub-category and map location come back from other screens
 * through Constant statics, which onResume reads. Country, state and city come from server lists
 * shown in a searchable dialog. The pickers must run in order, because the state lookup needs a
 * picked country id and the city lookup needs a picked state id. Done validates the form, builds
 * the body with storeJson and runs SaveStore. SaveStore may first create the handle, then posts
 * the store and mirrors it into the local database before the screen closes. Lookup and SaveStore
 * build their calls through the same client and request helpers.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.AdapterCity;
import adapters.AdapterCountry;
import adapters.AdapterCurrency;
import adapters.AdapterState;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import datastore.City;
import datastore.Country;
import datastore.FDForGroupid;
import datastore.FetchDataForCountryCurrency;
import datastore.State;

import enums.ContactColor;

import extra.Foreground;
import extra.GroupMessageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;

/**
 * The store form. With "makeStore" (from ContactActivity, extra "groupname" = the new "@handle")
 * it creates the handle (POST handle, with the contacts picked before) and then its store;
 * otherwise (from the store page's details, extras groupname, groupdesc, groupColorCode, chatId,
 * type, handleBool) it turns the handle "chatId" into a store or edits its store.
 * The store goes to POST store/<gid>, then to store_table and the handle's isStore flag.
 */
public class ConvertScreenActivity extends AppCompatActivity {
    private SharedPreferences preferences;
    private DBHelper mydb;
    private boolean makeStore;
    private String handleName, chatId;
    // The gid of the handle made for a new store, kept so that a retry does not make it again.
    private String madeGid;
    private EditText edtName, edtDesc, edtAnnounceTitle, edtAnnounceDesc, edtAddress, edtPincode;
    private TextView txtCategory, txtSubCategory, txtCurrency, txtCountry, txtState, txtCity, txtCoordinates, done;
    /**
     * currency is the short-name key into ApplicationLoader.currencyMapCode and stays empty until
     * a currency is set; countryCode is the picked country's phone code, kept as text.
     */
    private String currency = "", countryCode = "";
    /**
     * -1 means nothing has been picked; the state and city click handlers fetch only when the id
     * is 0 or more.
     */
    private long countryId = -1, stateId = -1;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.activity_store_form);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        mydb = DBHelper.getInstance(this);
        // Fills currencyMapCode, which setCurrency and showCurrencies read.
        ApplicationLoader.ReadCountriesCurrency(this);

        Intent intent = getIntent();
        makeStore = intent.getBooleanExtra("makeStore", false);
        handleName = intent.getStringExtra("groupname");
        chatId = intent.getStringExtra("chatId");
        // True only when an existing handle already has a store_table row; it picks the title and
        // decides whether the form is prefilled. In makeStore mode the database is not queried at
        // all.
        boolean isStore = !makeStore && mydb.checkStoreData(chatId) != 0;

        Toolbar toolbar = findViewById(R.id.toolbar_transparent);
        toolbar.setLogo(R.drawable.topbar_icon);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(makeStore ? R.string.createStore : isStore ? R.string.editStore : R.string.convertToStore));
        setSupportActionBar(toolbar);

        ((TextView) findViewById(R.id.txt_storeHandle)).setText(handleName);
        edtName = findViewById(R.id.edt_storeName);
        edtDesc = findViewById(R.id.edt_storeDesc);
        edtAnnounceTitle = findViewById(R.id.edt_announceTitle);
        edtAnnounceDesc = findViewById(R.id.edt_announceDesc);
        edtAddress = findViewById(R.id.edt_storeAddress);
        edtPincode = findViewById(R.id.edt_pincode);
        txtCategory = findViewById(R.id.txt_category);
        txtSubCategory = findViewById(R.id.txt_subCategory);
        txtCurrency = findViewById(R.id.txt_currency);
        txtCountry = findViewById(R.id.txt_country);
        txtState = findViewById(R.id.txt_state);
        txtCity = findViewById(R.id.txt_city);
        txtCoordinates = findViewById(R.id.txt_coordinates);

        // The pickers hand their choice back through these statics; they start empty here.
        Constant.category = "";
        Constant.subCategory = "";
        Constant.latitude = 0;
        Constant.longitude = 0;
        // The description always comes from the extra; fillFromStoreRow does not touch edtDesc.
        edtDesc.setText(intent.getStringExtra("groupdesc"));
        if (isStore) {
            fillFromStoreRow();
        }

        txtCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConvertScreenActivity.this, CategoryClass.class).putExtra("cat", 0));
            }
        });
        txtSubCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sub-category picker receives the category name, so it is not opened until a
                // category is chosen.
                if (Constant.category.isEmpty()) {
                    Toast.makeText(ConvertScreenActivity.this, getString(R.string.store_selectCategoryFirst), Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(ConvertScreenActivity.this, CategoryClass.class)
                        .putExtra("cat", 1).putExtra("catName", Constant.category));
            }
        });
        txtCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrencies();
            }
        });
        txtCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Lookup(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "countries");
            }
        });
        txtState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before a country is picked does nothing; no message is shown.
                if (countryId >= 0) {
                    new Lookup(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "countries/state?id=" + countryId);
                }
            }
        });
        txtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likewise, the city list needs a picked state id.
                if (stateId >= 0) {
                    new Lookup(2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "state/city?id=" + stateId);
                }
            }
        });
        txtCoordinates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConvertScreenActivity.this, MapFragment.class));
            }
        });

        done = toolbar.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name, category, sub-category and currency are required; the address and
                // location fields may be left empty.
                if (edtName.getText().toString().trim().isEmpty() || Constant.category.isEmpty()
                        || Constant.subCategory.isEmpty() || currency.isEmpty()) {
                    Toast.makeText(ConvertScreenActivity.this, getString(R.string.store_fillStore), Toast.LENGTH_SHORT).show();
                } else if (!ConnectionDetector.isOnline(ConvertScreenActivity.this)) {
                    CompressedCode.popup(ConvertScreenActivity.this, getString(R.string.no_internet));
                } else {
                    // Done stays disabled until SaveStore's onPostExecute turns it back on, so a
                    // double tap cannot start two saves.
                    done.setClickable(false);
                    // The store body is captured from the form at the moment of the tap, before
                    // the task starts.
                    new SaveStore(storeJson()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new category makes the sub-category picked for the old one stale.
        if (!Constant.category.equals(txtCategory.getText().toString())) {
            if (!txtCategory.getText().toString().isEmpty()) {
                Constant.subCategory = "";
            }
            txtCategory.setText(Constant.category);
        }
        txtSubCategory.setText(Constant.subCategory);
        // (0, 0) stands for no location picked, so the label keeps its layout text until the map
        // screen sets one.
        if (Constant.latitude != 0 || Constant.longitude != 0) {
            txtCoordinates.setText(getString(R.string.coordinates) + "\n" + Constant.latitude + "," + Constant.longitude);
        }
    }

    /** Puts the saved store_table row of chatId into the form. */
    private void fillFromStoreRow() {
        Cursor cur = mydb.getStoreDataByGid(chatId);
        // With no row the form keeps what onCreate set, and the category statics stay empty.
        if (cur.moveToFirst()) {
            edtName.setText(cur.getString(cur.getColumnIndex("store_name")));
            Constant.category = cur.getString(cur.getColumnIndex("category"));
            Constant.subCategory = cur.getString(cur.getColumnIndex("sub_category"));
            txtCategory.setText(Constant.category);
            edtAnnounceTitle.setText(cur.getString(cur.getColumnIndex("announcement_title")));
            edtAnnounceDesc.setText(cur.getString(cur.getColumnIndex("announcement_desc")));
            edtAddress.setText(cur.getString(cur.getColumnIndex("store_address")));
            txtCountry.setText(cur.getString(cur.getColumnIndex("store_country")));
            txtState.setText(cur.getString(cur.getColumnIndex("store_state")));
            txtCity.setText(cur.getString(cur.getColumnIndex("store_city")));
            edtPincode.setText(cur.getString(cur.getColumnIndex("store_pincode")));
            Constant.latitude = cur.getDouble(cur.getColumnIndex("store_latitude"));
            Constant.longitude = cur.getDouble(cur.getColumnIndex("store_longitude"));
            // The saved currency is shown only if currencyMapCode knows it; otherwise currency
            // stays empty and Done refuses until one is picked.
            setCurrency(cur.getString(cur.getColumnIndex("store_currency")));
        }
        cur.close();
    }

    private void setCurrency(String shortName) {
        // An unknown or null short name leaves both currency and the label unchanged.
        FetchDataForCountryCurrency c = ApplicationLoader.currencyMapCode.get(shortName);
        if (c != null) {
            currency = shortName;
            txtCurrency.setText(c.getCountryName() + "- " + c.getCountryISO() + " (" + c.getCountrySymbol() + ")");
        }
    }

    private void showCurrencies() {
        // The adapter gets its own list built from the map values, so the order follows the map's
        // iteration order.
        final ArrayList<FetchDataForCountryCurrency> list = new ArrayList<>(ApplicationLoader.currencyMapCode.values());
        final AdapterCurrency adapter = new AdapterCurrency(this, list);
        showList(R.string.store_selectCurrency, adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is read through the adapter rather than from list.
                setCurrency(adapter.getItem(position).getCountryShortName());
            }
        });
    }

    /** A searchable list dialog; typing runs the adapter's filter, a tap picks the row and closes it. */
    private void showList(int title, final ArrayAdapter<?> adapter, final AdapterView.OnItemClickListener pick) {
        final Dialog dialog = new Dialog(this, R.style.MyAppDialog);
        dialog.setContentView(R.layout.popup_list_country);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.tv_groupwith)).setText(getString(title));
        ((EditText) dialog.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // ArrayAdapter has no shared filter(String), so the call is routed by type; any
                // other adapter is cast to AdapterCity, so only these four types may be passed in.
                if (adapter instanceof AdapterCurrency) {
                    ((AdapterCurrency) adapter).filter(text);
                } else if (adapter instanceof AdapterCountry) {
                    ((AdapterCountry) adapter).filter(text);
                } else if (adapter instanceof AdapterState) {
                    ((AdapterState) adapter).filter(text);
                } else {
                    ((AdapterCity) adapter).filter(text);
                }
            }
        });
        ListView lv = dialog.findViewById(R.id.lv_usr_blk_popup);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's pick runs while the dialog is still showing and then the dialog
                // closes, so each tap picks exactly one row.
                pick.onItemClick(parent, view, position, id);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** The picker for a places reply: kind 0 countries, 1 states, 2 cities. */
    private void showPlaces(int kind, JSONObject reply) throws Exception {
        if (kind == 0) {
            JSONArray arr = reply.getJSONArray("countries");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                Country country = new Country();
                country.setId(o.getLong("id"));
                country.setName(o.getString("name"));
                country.setShortName(o.getString("shortName"));
                country.setPhoneCode(o.getLong("phoneCode"));
                // Countries are merged into Constant.countryMap by id, so a repeated lookup
                // overwrites entries instead of duplicating them, and the list shows every country
                // stored so far.
                Constant.countryMap.put(country.getId(), country);
            }
            final AdapterCountry adapter = new AdapterCountry(this, new ArrayList<>(Constant.countryMap.values()));
            showList(R.string.selectCountry, adapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Country c = adapter.getItem(position);
                    // A new country resets stateId to -1 and clears the state and city labels, so
                    // the city picker stays off until a state of this country is chosen.
                    countryId = c.getId();
                    countryCode = String.valueOf(c.getPhoneCode());
                    stateId = -1;
                    txtCountry.setText(c.getName());
                    txtState.setText("");
                    txtCity.setText("");
                }
            });
        } else if (kind == 1) {
            ArrayList<State> states = new ArrayList<>();
            JSONArray arr = reply.getJSONArray("states");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                State state = new State();
                state.setStateId(o.getLong("id"));
                state.setStateName(o.getString("name"));
                state.setCountryId(o.getLong("countryId"));
                states.add(state);
            }
            final AdapterState adapter = new AdapterState(this, states);
            showList(R.string.selectState, adapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A new state clears the city label so an old city cannot stay paired with it.
                    stateId = adapter.getItem(position).getStateId();
                    txtState.setText(adapter.getItem(position).getStateName());
                    txtCity.setText("");
                }
            });
        } else {
            ArrayList<City> cities = new ArrayList<>();
            JSONArray arr = reply.getJSONArray("cities");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                City city = new City();
                city.setCityId(o.getLong("id"));
                city.setCityName(o.getString("name"));
                city.setStateId(o.getLong("stateId"));
                cities.add(city);
            }
            final AdapterCity adapter = new AdapterCity(this, cities);
            showList(R.string.selectCity, adapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the city's name is kept; storeJson sends the label text.
                    txtCity.setText(adapter.getItem(position).getCityName());
                }
            });
        }
    }

    /** GETs a places list (countries, states of a country, cities of a state) and shows its picker. */
    private class Lookup extends AsyncTask<String, Void, JSONObject> {
        private final int kind;

        Lookup(int kind) {
            this.kind = kind;
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            try {
                // Runs on a pool thread; a non-200 reply or any exception yields null, and
                // onPostExecute then shows nothing.
                Response response = client().newCall(request(urls[0]).get().build()).execute();
                String body = response.body().string();
                int code = response.code();
                response.close();
                return code == 200 ? new JSONObject(body) : null;
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject reply) {
            // No picker is shown for a failed fetch or while the screen is finishing, since a
            // dialog needs a live window.
            if (reply == null || isFinishing()) {
                return;
            }
            try {
                showPlaces(kind, reply);
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
            }
        }
    }

    /** The store fields as POST store/<gid> takes them (the same names GET store/<gid> returns). */
    private JSONObject storeJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", edtName.getText().toString().trim());
            json.put("description", edtDesc.getText().toString().trim());
            json.put("catg", Constant.category);
            json.put("subCatg", Constant.subCategory);
            json.put("currency", currency);
            json.put("announceTitle", edtAnnounceTitle.getText().toString().trim());
            json.put("announceDesc", edtAnnounceDesc.getText().toString().trim());
            json.put("address", edtAddress.getText().toString().trim());
            json.put("country", txtCountry.getText().toString());
            json.put("state", txtState.getText().toString());
            json.put("city", txtCity.getText().toString());
            json.put("pinCode", edtPincode.getText().toString().trim());
            json.put("latitude", Constant.latitude);
            json.put("longitude", Constant.longitude);
            // The phone code of the picked country: the feed is searched by it.
            if (!countryCode.isEmpty()) {
                json.put("countryCode", countryCode);
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
        return json;
    }

    private static OkHttpClient client() {
        // A fresh client is built for every call, each with 120-second connect, write and read
        // timeouts.
        return new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
    }

    private Request.Builder request(String url) {
        return new Request.Builder().url(url).addHeader("Content-Type", "application/json")
                .addHeader("appId", preferences.getString("appId", ""))
                .addHeader("uid", preferences.getString("uid", ""));
    }

    /** POSTs a JSON body; the reply body on 200, else null. */
    private String post(String url, JSONObject body) throws IOException {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
        Response response = client().newCall(request(url).post(requestBody).build()).execute();
        // The body is read only on 200; close releases the connection in both cases.
        String reply = response.code() == 200 ? response.body().string() : null;
        response.close();
        return reply;
    }

    /** Creates the handle when making a new store, then saves the store on the server and locally. */
    private class SaveStore extends AsyncTask<Void, Void, String> {
        private final JSONObject store;

        SaveStore(JSONObject store) {
            this.store = store;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ConvertScreenActivity.this, R.style.MyAppDialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // On a retry after the handle was made but the store POST failed, madeGid is
                // already set, so the handle is not created again and only the store POST repeats.
                String gid = makeStore ? madeGid : chatId;
                String myUid = preferences.getString("uid", "");
                if (makeStore && gid == null) {
                    String reply = post(ApplicationLoader.getLink() + "handle", handleJson());
                    if (reply == null) {
                        return null;
                    }
                    gid = new JSONObject(reply).getString("gid");
                    // Kept before the local rows are written, so a later exception still leaves
                    // the gid in place for a retry.
                    madeGid = gid;
                    // The same local rows as a handle made by CreateGroupActivity.
                    int color = new Random().nextInt(7) + 1;
                    mydb.insertHandleDetails(gid, handleName, store.optString("description"), "", "", myUid, 0, 0,
                            ContactColor.values()[color].toString(), 1, 1, preferences.getInt("limitHandle", 5000), 0L, "normalHandle", 1);
                    mydb.insertGroupAdminData(gid, myUid);
                    mydb.upsertGroupMemberDataForHandle(gid, 1, "phoneTable", myUid);
                    // The local message row takes the stored wsId (1 if none) and the counter is
                    // then bumped, so the next row gets the next id.
                    int id = preferences.getInt("wsId", 1);
                    mydb.insertworkspacemsgtable_data(id, "EtherGrp", gid, getString(R.string.youCreatedTheHandle), "1",
                            System.currentTimeMillis(), 0, "", "", 0, 29, 0, "", 0, 0, "", "", 0);
                    ApplicationLoader.editSharedInt("wsId", id + 1);
                }
                // If this POST fails in make mode, the handle already exists on the server and
                // locally; Done can then be tapped again to retry just the store.
                if (post(ApplicationLoader.getLink() + "store/" + gid, store) == null) {
                    return null;
                }
                // The local row is built from the same JSON that was sent; optString gives "" and
                // optDouble gives 0 for missing fields.
                mydb.insertStore(gid, 1L, store.optString("title"), store.optString("catg"), store.optString("subCatg"),
                        store.optString("announceTitle"), store.optString("announceDesc"), store.optString("address"),
                        store.optString("country"), store.optString("state"), store.optString("city"), store.optString("pinCode"),
                        store.optDouble("latitude", 0), store.optDouble("longitude", 0), store.optString("currency"));
                mydb.updateHandleIsStore(gid, 1);
                // The shared message and workspace maps are rebuilt so that other screens see the
                // new handle and its isStore flag.
                GroupMessageLoader.loadGroupMessageMap(ConvertScreenActivity.this);
                MainScreenActivity.reloadWorkSpaceMap(ConvertScreenActivity.this);
                return gid;
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String gid) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            done.setClickable(true);
            if (gid == null) {
                CompressedCode.popup(ConvertScreenActivity.this, getString(R.string.store_notSaved));
                return;
            }
            // Set only after a successful save, to tell other screens that details have changed.
            Constant.detailsChanges = true;
            if (makeStore) {
                // The picked contacts are cleared only after a successful save, so a failed
                // attempt keeps them for handleJson on the retry.
                Constant.ARRFORGROUPID.clear();
                if (MainScreenActivity.mainActivityClass != null) {
                    // In make mode the main screen is closed and the new store's detail page opens
                    // with the new gid.
                    MainScreenActivity.mainActivityClass.finish();
                }
                StoreDetailActivity.startUserProfileFromLocation(ConvertScreenActivity.this, true, "EtherHandler", gid, false);
            }
            finish();
        }
    }

    /** The POST handle body for the new store's handle: public, auto-join, with the picked contacts. */
    private JSONObject handleJson() throws Exception {
        JSONArray members = new JSONArray();
        // The shared list is iterated through a copy. uid, phone and email are sent only when they
        // are non-empty, while firstName is always sent.
        for (FDForGroupid member : new ArrayList<>(Constant.ARRFORGROUPID)) {
            JSONObject m = new JSONObject();
            if (member.getServerUid() != null && !member.getServerUid().isEmpty()) {
                m.put("uid", member.getServerUid());
            }
            if (member.getnumber() != null && !member.getnumber().isEmpty()) {
                m.put("phone", member.getnumber());
            }
            if (member.getemail() != null && !member.getemail().isEmpty()) {
                m.put("email", member.getemail());
            }
            m.put("firstName", member.getname());
            members.put(m);
        }
        // The new handle's name and its handle text are both the "@handle" passed in as groupname.
        return new JSONObject().put("grpName", handleName).put("handle", handleName).put("members", members)
                .put("description", edtDesc.getText().toString().trim()).put("autoJoin", true)
                .put("isPrivate", false).put("adminPays", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
