/*
 * Shows a searchable list of countries read from a bundled asset file, and on a tap stores the
 * chosen country's short name and code in static fields of Constant before going back to the
 * screen that opened it. onCreate reads two intent flags, fills items, filterArray and mp through
 * ReadCountriesfile, sorts the list and binds an adapter. The search menu item swaps the toolbar
 * title for a text field whose watcher rebuilds filterArray and binds a new adapter on every edit.
 * A tap, the back key and the toolbar home button all pick HomeScreenActivity or MyAccountActivity
 * from the same two flags and finish this screen.
 */
package com.ralvatia.onemessenger;

import adapters.SelectNumberAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import datastore.FetchDataForCountryCode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import utils.ApplicationLoader;
import utils.Constant;

public class SelectNumberActivity extends AppCompatActivity {

    /**
     * Country name to entry, in file order; a repeated name replaces the earlier entry here while
     * items keeps both rows.
     */
    private final Map<String, FetchDataForCountryCode> mp = new LinkedHashMap<>();
    /**
     * Map handed to the adapter while searching, filled from matching entries and from mp.
     */
    private final Map<String, FetchDataForCountryCode> tempMap = new LinkedHashMap<>();
    /**
     * Raw rows from the asset, each a map with the keys KEY_CODE, KEY_SHORTNAME and
     * KEY_COUNTRY_NAME.
     */
    private final ArrayList<HashMap<String, String>> link = new ArrayList<>();
    private MenuItem mSearchAction;
    /**
     * Chooses which branch handleMenuSearch takes and whether the toolbar home button closes the
     * search or leaves the screen.
     */
    private boolean isSearchOpened = false;
    private EditText edtSeach;
    /**
     * Set from intent extras in onCreate; if neither flag is true, a tap only stores the country,
     * and back or home only hides the keyboard.
     */
    private boolean selectNumberHome = false;
    private boolean selectNumberAccount = false;
    /**
     * items is the full list and never changes after loading; filterArray is what the list shows,
     * and tap positions index into it.
     */
    private ArrayList<FetchDataForCountryCode> items;
    private ArrayList<FetchDataForCountryCode> filterArray;
    private RecyclerView rv;
    private static SelectNumberActivity selectNumberActivity = null;

    /**
     * function to go for Singleton
     *
     * @return the running screen, or null if none is created
     */
    public static SelectNumberActivity getInstance() {
        // the instance is set by onCreate and cleared by onDestroy
        return selectNumberActivity;
    }

    /**
     * Function to load the list of countries
     */
    private void ReadCountriesfile() {
        // Each line is split on ';' into code, short name and country name, so "1;ab;Name" gives
        // KEY_CODE "1", KEY_SHORTNAME "ab" and KEY_COUNTRY_NAME "Name".
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().getAssets().open("countries.txt")));

            String mLine;
            while ((mLine = reader.readLine()) != null) {
                HashMap<String, String> map = new HashMap<>();
                String[] parsedata;
                parsedata = mLine.split(";");

                // A line with fewer than two ';' separators throws here; the catch ends the read,
                // and the rows already added are kept.
                map.put("KEY_CODE", parsedata[0]);
                map.put("KEY_SHORTNAME", parsedata[1]);
                map.put("KEY_COUNTRY_NAME", parsedata[2]);
                link.add(map);
            }
            reader.close();

        } catch (Exception e) {
            ApplicationLoader.trackException(e);
            Log.i("exception43", e.getMessage());
        }
        // Runs after the try even when reading failed, so a partial file still gives a list; items
        // and filterArray must already exist, which onCreate ensures before calling.
        for (int i = 0; i < link.size(); i++) {
            HashMap<String, String> map = link.get(i);
            String code = map.get("KEY_CODE");
            String countryname = map.get("KEY_COUNTRY_NAME");
            String shortname = map.get("KEY_SHORTNAME");
            FetchDataForCountryCode data = new FetchDataForCountryCode(code, shortname, countryname);
            items.add(data);
            filterArray.add(data);
            mp.put(countryname, data);
        }
    }

    /**
     * Function to open custom search view
     */
    private void handleMenuSearch() {
        // Closing branch: puts the title back, hides the keyboard and swaps the icon back, but
        // leaves filterArray as the last search left it.
        if (isSearchOpened) {
            ActionBar action = getSupportActionBar(); //get the actionbar
            action.setDisplayShowCustomEnabled(false); //disable a custom view inside the actionbar
            action.setDisplayShowTitleEnabled(true); //show the title in the action bar
            action.setHomeButtonEnabled(false); //disable the home button
            // hides the keyboard when search menu is collapsed
            View view_form = this.getCurrentFocus();
            if (view_form != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view_form.getWindowToken(), 0);
            }
            //Change back:
            mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_open_search));
            // The next menu press opens the search again.
            isSearchOpened = false;
        } else {
            //show the search bar in the action bar

            getSupportActionBar().setDisplayShowCustomEnabled(true); //enable it to display a custom view in the action bar.
            getSupportActionBar().setCustomView(R.layout.search_bar);//add the custom view
            getSupportActionBar().setDisplayShowTitleEnabled(false); //hide the title

            // setCustomView inflates search_bar on each opening, so every opening gets a new
            // EditText with its own watcher.
            edtSeach = (EditText) getSupportActionBar().getCustomView().findViewById(R.id.edtSearch); //the text editor

            //focus the search field and show the keyboard
            edtSeach.requestFocus();
            edtSeach.setCursorVisible(true);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtSeach, InputMethodManager.SHOW_IMPLICIT);


            //Change the search icon:
            mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_close_search));
            isSearchOpened = true;
            // The list is refiltered after each edit rather than on submit.
            edtSeach.addTextChangedListener(new TextWatcher() {
                private String searchString;

                //Searchview textchange listener
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing first means each edit rebuilds the list from items, not from the
                    // previous result.
                    filterArray.clear();
                    searchString = edtSeach.getText().toString().trim();
                    // Matching is a case-insensitive prefix test on the trimmed text: " Ar"
                    // becomes "ar", which matches "Argentina" but not "Qatar".
                    if (items.size() > 0 && searchString.length() > 0) {
                        String countryName;
                        String lowerQuery;
                        for (FetchDataForCountryCode country : items) {
                            countryName = country.getcountryname().toLowerCase();
                            lowerQuery = searchString.toLowerCase();
                            if (countryName.startsWith(lowerQuery))
                            {
                                filterArray.add(country);
                                tempMap.put(country.getcode(), country);
                            }
                        }
                        // Sorting before binding keeps the shown order and the positions used by
                        // the tap listener the same.
                        Collections.sort(filterArray, FetchDataForCountryCode.countryNameComparator);
                        initializeAdapter(filterArray, mp);

                    } else {
                        // An empty or all-blank query restores every country, sorted as on first
                        // load.
                        filterArray.clear();
                        filterArray.addAll(items);
                        tempMap.putAll(mp);
                        Collections.sort(filterArray, FetchDataForCountryCode.countryNameComparator);
                        initializeAdapter(filterArray, tempMap);
                    }
                }
            });

        }
    }

    /**
     * Builds a new adapter on each call. The click listener reads filterArray by position, so
     * callers must pass filterArray itself as items, as both callers here do.
     */
    private void initializeAdapter(ArrayList<FetchDataForCountryCode> items, final Map<String, FetchDataForCountryCode> mp) {
        SelectNumberAdapter adapter = new SelectNumberAdapter(items, mp);
        rv.setAdapter(adapter);

        adapter.SetOnItemClickListener(new SelectNumberAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {

                // The position indexes the list currently shown, which is filterArray after any
                // search.
                FetchDataForCountryCode data = filterArray.get(position);
                // The choice is handed on through these static fields, not through the intent.
                Constant.COUNTRYNAME = data.getshortname();
                Constant.COUNTRYCODE = data.getcode();


                // Only one destination is used; if both flags are set, the home screen wins.
                if (selectNumberHome) {

                    // go to homescreen activity
                    Constant.once = true;
                    Intent intent = new Intent(SelectNumberActivity.this, HomeScreenActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, a running HomeScreenActivity in the task is
                    // brought forward and the activities above it are removed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    // Cleared after the home screen is started and this screen is finished.
                    Constant.gofrommainscren = false;
                } else if (selectNumberAccount) {

                    // go to my account activity
                    Constant.ShowPopup = true;
                    Intent intent = new Intent(SelectNumberActivity.this, MyAccountActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

            }

        });
    }

    /**
     * super.onBackPressed is never called, so back leaves only through one of the two flag
     * branches below.
     */
    @Override
    public void onBackPressed() {

        // hides the keyboard when back button is pressed on selectnumberActivity.
        View view_form = this.getCurrentFocus();
        if (view_form != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view_form.getWindowToken(), 0);
        }

        if (selectNumberHome) {
            // go to homescreen activity
            Intent intent = new Intent(this, HomeScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            Constant.gofrommainscren = false;
        } else if (selectNumberAccount) {

            // go to myaccount activity
            Constant.ShowPopup = true;
            Intent intent = new Intent(this, MyAccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored first so getInstance returns this screen as soon as it is created.
        selectNumberActivity = this;
        setContentView(R.layout.activity_selectnumber);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        setSupportActionBar(toolbar);
        // On Lollipop and later the layout extends under the status bar; the transparent toolbar
        // sits over that area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setLogo(R.drawable.topbar_icon);

        rv = (RecyclerView) findViewById(R.id.rv);
        // The list's size does not depend on its contents, so adapter changes do not make the
        // RecyclerView re-measure itself.
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        rv.setItemAnimator(new DefaultItemAnimator());


        //getting the extras that tell which screen to return to.
        Intent intent = getIntent();
        // Both extras default to false when the caller does not set them.
        selectNumberHome = intent.getBooleanExtra("selectNumberHome", false);
        selectNumberAccount = intent.getBooleanExtra("selectNumberAccount", false);
        items = new ArrayList<>();
        filterArray = new ArrayList<>();

        // Must follow the creation of items and filterArray on the lines above, since
        // ReadCountriesfile adds to both.
        ReadCountriesfile();

        // Only filterArray is sorted; items stays in file order, and a search re-sorts its
        // matches.
        Collections.sort(filterArray, FetchDataForCountryCode.countryNameComparator);
        initializeAdapter(filterArray, mp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_selectnumber, menu);
        // Returning true displays the inflated menu; onPrepareOptionsMenu then caches the search
        // item.
        return true;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Resetting the static field stops getInstance from returning a destroyed screen.
        if (selectNumberActivity == this) {
            // The check keeps a newer instance already set by onCreate from being cleared when an
            // older one is destroyed later.
            selectNumberActivity = null;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // Toggles the search field open or closed.
            case R.id.action_search:
                handleMenuSearch();
                return false;
            case android.R.id.home:

                // hides the keyboard when back button in actionbar is pressed on selectnumberActivity.
                View view_form = this.getCurrentFocus();
                if (view_form != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view_form.getWindowToken(), 0);
                }

                // While searching, home closes the search and stays here; only a second press
                // leaves the screen.
                if (isSearchOpened) { //close the search if it's open

                    ActionBar action = getSupportActionBar(); //get the actionbar
                    action.setDisplayShowCustomEnabled(false); //disable a custom view inside the actionbar
                    action.setDisplayShowTitleEnabled(true); //show the title in the action bar
                    action.setHomeButtonEnabled(false); //disable the home button


                    //reset the actionbar to the initial state:
                    mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_open_search));
                    isSearchOpened = false;
                } else {

                    // Same routing as onBackPressed, so with neither flag set nothing more
                    // happens.
                    if (selectNumberHome) {
                        // go to homescreen activity

                        Intent intent = new Intent(this, HomeScreenActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        Constant.gofrommainscren = false;
                    } else if (selectNumberAccount) {

                        // go to myaccount activity
                        Constant.ShowPopup = true;
                        Intent intent = new Intent(this, MyAccountActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
                return true;

            default:
                // Other items go to the default handling.
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Caches the search item whose icon handleMenuSearch swaps; the menu must be prepared
        // before the search is first toggled.
        mSearchAction = menu.findItem(R.id.action_search);
        return super.onPrepareOptionsMenu(menu);
    }


}
