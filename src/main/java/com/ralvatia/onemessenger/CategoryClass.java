/*
 * Lets the user pick a category or, when started with a nonzero "cat" extra, a subcategory of the
 * category named by the "catName" extra. The chosen item is stored in Constant.category or
 * Constant.subCategory and the screen finishes. Category data lives in the static categoryMap,
 * which maps each top-level name to its subcategory list. When the map is empty, LoadCategory
 * fetches it from the server on the thread pool; otherwise it is read directly with no network
 * call. Top-level mode lists the map keys, subcategory mode lists a copy of one value, and the
 * search box filters the adapter on every text change.
 */
package com.ralvatia.onemessenger;

import adapters.CategoryAdapter;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import contact.ContactLoader;
import contact.ContactsLoaderDB;

import extra.Foreground;
import extra.GroupMessageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.Constant;

public class CategoryClass extends AppCompatActivity {
    /**
     * Passed to the adapter and read by the click listener, so a clicked position indexes this
     * same list object.
     */
    private List<String> cateoryList;
    /**
     * Static, so it is shared by all instances of this screen. The concurrent map is filled on a
     * worker thread and read on the UI thread.
     */
    public static final ConcurrentHashMap<String, List<String>> categoryMap = new ConcurrentHashMap<>();
    private ProgressDialog pDialog;
    private ListView listview;
    private SharedPreferences preferences;
    private EditText search;
    private CategoryAdapter categoryAdapter;
    /**
     * 0 means top-level categories and any other value means subcategories; it comes from the
     * "cat" extra, which defaults to 0.
     */
    private int isCategory=0;
    private static CategoryClass categoryClass = null;
    /**
     * Category whose subcategories are listed when isCategory is nonzero.
     */
    private String catName = "";

    /**
     * Returns the cached instance, creating one under the class lock if none exists; the second
     * null check stops two threads from both creating one.
     */
    public static CategoryClass getInstance(){
        if(categoryClass == null) {
            synchronized (CategoryClass.class) {
                if (categoryClass == null) {
                    categoryClass = new CategoryClass();
                }
            }
        }
        return categoryClass;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();
        setContentView(R.layout.activity_category);

        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        t.setLogo(R.drawable.topbar_icon);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        t.setNavigationIcon(R.drawable.back_btn);

        // Contacts, group messages and workspaces are reloaded from the database when either
        // contact map is empty.
        if(ContactsLoaderDB.userDetailsMap.isEmpty()
                || ContactsLoaderDB.phoneMap.isEmpty()){
            ContactLoader.loadFrmDB(this);
            GroupMessageLoader.loadGroupMessageMap(this);
            MainScreenActivity.reloadWorkSpaceMap(this);
        }
        Intent intent=getIntent();
        isCategory = intent.getIntExtra("cat",0);
        catName = intent.getStringExtra("catName");
        if(isCategory==0){
            t.setTitle(getString(R.string.category));
        }else{
            t.setTitle(getString(R.string.subCategory));
        }

        setSupportActionBar(t);

        listview =(ListView) findViewById(R.id.rv);
        search = (EditText) findViewById(R.id.search);


        cateoryList = new ArrayList<>();
        // The server is queried only while the map is empty; after that, every open of this screen
        // reuses the cached entries.
        if(categoryMap.size() == 0){
            new LoadCategory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }else {
            if(isCategory==0){
                // Keys appear in the map's iteration order, which is not guaranteed to match the
                // server's order.
                for(Map.Entry<String,List<String>> category: categoryMap.entrySet()){
                    cateoryList.add(category.getKey());
                }
                categoryAdapter = new CategoryAdapter(this, cateoryList, false, true);
                listview.setAdapter(categoryAdapter);
            }else{
                // An unknown catName leaves the list empty with no adapter set.
                if(categoryMap.containsKey(catName)){
                    // A copy: the adapter's search filter rewrites the list it is given.
                    cateoryList = new ArrayList<>(categoryMap.get(catName));
                    categoryAdapter = new CategoryAdapter(this, cateoryList, false, true);
                    listview.setAdapter(categoryAdapter);
                }
            }
        }

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is lowercased with the default locale before filtering. The null check
                // covers the case where the data has not loaded yet.
                String text = search.getText().toString().toLowerCase(Locale.getDefault());
                if (categoryAdapter != null) {
                    categoryAdapter.filter(text);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The screen's mode decides which shared field receives the pick.
                if(isCategory==0) {
                    Constant.category = cateoryList.get(position);

                }else {
                    Constant.subCategory = cateoryList.get(position);
                }
                finish();
            }
        });

    }

    /**
     * Shows a spinner that cannot be cancelled, runs loadCategory off the UI thread, then
     * dismisses the spinner. The result is always null and dismissProgressDialog ignores it.
     */
    private class LoadCategory extends AsyncTask {
        @Override
        protected void onPreExecute() {
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(CategoryClass.this);
            }else{
                pDialog = new ProgressDialog(CategoryClass.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(CategoryClass.this.getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] params) {
            return loadCategoryInBackground((String[]) params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        private String loadCategoryInBackground(String... params) {
            loadCategory();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            dismissProgressDialog((String) result);
        }

        /**
         * Any exception thrown while dismissing is swallowed.
         */
        protected void dismissProgressDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Runs on the LoadCategory worker thread. It sends a GET to Constant.categoryUrl with the
     * appId and uid headers. A network error leaves response null and responseCode 0, so nothing
     * changes. A non-200 reply is closed and ignored. On 200 the body must be a JSON object of
     * string arrays: {"Food":["Bakery","Cafe"]} becomes the key "Food" mapped to [Bakery, Cafe].
     */
    private void loadCategory(){
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        Request categoryRequest = new Request.Builder()
                .url(Constant.categoryUrl)
                .addHeader("Content-Type", "application/json")
                .addHeader("appId",preferences.getString("appId",""))
                .addHeader("uid",preferences.getString("uid",""))
                .get()
                .build();
        Response response = null;
        try {
            response = client.newCall(categoryRequest).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 0 stands for no response at all.
        int responseCode = 0;
        if(response !=null){
            responseCode = response.code();
            if(responseCode != 200){
                response.close();
            }
        }
        if( responseCode== 200 && response != null){
            try {
                // OkHttp's string() reads the whole body and closes it, so the 200 path needs no
                // explicit close.
                String loadCategoryResponse = response.body().string();
                // The map is cleared only after the body has been read, so a failed request keeps
                // the previous entries.
                categoryMap.clear();
                JSONObject categoryJson = new JSONObject(loadCategoryResponse);
                Iterator<?> keys = categoryJson.keys();

                while( keys.hasNext() ){
                    String key = (String)keys.next();
                    List<String> categoryValue = new ArrayList<>();
                    JSONArray categoryArrayValue = categoryJson.getJSONArray(key);
                    for(int i = 0; i<categoryArrayValue.length(); i++){
                        categoryValue.add(categoryArrayValue.getString(i));
                    }
                    categoryMap.put(key,categoryValue);
                }
                if(isCategory==0){
                    for(Map.Entry<String,List<String>> category: categoryMap.entrySet()){
                        // The keys are added to the list on this worker thread before the adapter
                        // that shows it is created on the UI thread.
                        cateoryList.add(category.getKey());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            categoryAdapter = new CategoryAdapter(CategoryClass.this, cateoryList, false, true);
                            listview.setAdapter(categoryAdapter);
                        }
                    });

                }else{
                    if(categoryMap.containsKey(catName)) {
                        // Copied for the same reason as in onCreate, so filtering does not change
                        // the cached map value.
                        cateoryList = new ArrayList<>(categoryMap.get(catName));
                        // the list view may only be touched on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                categoryAdapter = new CategoryAdapter(CategoryClass.this, cateoryList, false, true);
                                listview.setAdapter(categoryAdapter);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // A JSON error is only printed; any entries put into the map before the error
                // remain.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's back navigation icon arrives as android.R.id.home.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }
}
