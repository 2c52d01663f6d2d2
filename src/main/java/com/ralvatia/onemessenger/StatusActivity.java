/*
 * Lets the user set their profile status by typing new text or by picking a previously saved or
 * preset status, then sends it to the server. onCreate builds the pick list from database history
 * rows followed by eight localized presets, and attaches a watcher that keeps the
 * remaining-character counter and a changed-since-saved flag up to date. The save button and list
 * taps both set the shared field stStatus and then start ChangeStatus on the thread pool.
 * ChangeStatus shows a blocking progress dialog and calls POSTStatus on a worker thread. On HTTP
 * 200, POSTStatus stores the status in shared preferences, can record it in history, and posts
 * every UI change through runOnUiThread.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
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

import extra.EmojiStatusLayout;
import extra.Foreground;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;

public class StatusActivity extends AppCompatActivity {

    private EditText etStatus;
    private DBHelper mydb;
    private SharedPreferences preferences;
    private ProgressDialog pDialog;
    /**
     * Trimmed text to send. The text watcher, the save click and a list tap all write it, and
     * POSTStatus reads it on the worker thread, so it must be set before a ChangeStatus task
     * starts.
     */
    private String stStatus = "";
    /**
     * True while the trimmed editor text differs from user_status. The save button refuses to send
     * when it is false.
     */
    private boolean isFistStatusChange = false;
    private boolean autoConfirm = false;
    /**
     * Status last known to be on the server. It is loaded from preferences in onCreate and
     * replaced after each successful post, and the text watcher compares against it.
     */
    private String user_status;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null when no status screen
     * is alive.
     */
    private static StatusActivity statusActivity;
    /**
     * Backing list for statusAdapter: history rows first, then the presets. Newly saved statuses
     * are inserted at index 0.
     */
    private List<String> statusList;
    ArrayAdapter<String> statusAdapter;

    /**
     * Runs on ChangeStatus's worker thread, so every view or toast access is posted with
     * runOnUiThread. It returns the response body on HTTP 200 and an empty string otherwise.
     * shoudInsert is true only on the save-button path, so re-sending an entry picked from the
     * list does not add it to history again.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String POSTStatus(String urlc, boolean shoudInsert) {
        String outputString = "";
        Response response = null;
        try {

            JSONObject parameters = new JSONObject();
            parameters.put("status", stStatus);
            parameters.put("autoConfirm", autoConfirm);

            // The three privacy settings go with every status update and default to "all" when
            // they were never stored.
            String profilePic = preferences.getString("profileValue", "all");
            String statusValue = preferences.getString("statusShownValue", "all");
            String lastValue = preferences.getString("lastSeenValue", "all");
            parameters.put("showProfilePic", profilePic);
            parameters.put("showStatus", statusValue);
            parameters.put("showOnline", lastValue);

            String jsonString = parameters.toString();

            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .writeTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES);

            OkHttpClient client = builder.build();

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, jsonString);

            Request request = new Request.Builder()
                    .url(urlc)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body).build();

            // execute() blocks until the reply arrives or a two-minute timeout expires, which is
            // why this must stay off the main thread.
            response = client.newCall(request).execute();

            if (response != null && response.code() == 200) {
                outputString = response.body().string();

                try {
                    DBHelper mydb = DBHelper.getInstance(ApplicationLoader.getContext());
                    // Preferences are updated before any UI work, so the new status is kept even
                    // if the screen is closing.
                    ApplicationLoader.editSharedString("status", stStatus);
                    // Moving the baseline to the sent text means that text now counts as
                    // unchanged, which blocks a duplicate save.
                    user_status = stStatus;
                    if (shoudInsert) {
                        mydb.insertStatus(stStatus, System.currentTimeMillis());
                        runOnUiThread(new Runnable() {
                            public void run() {
                                statusList.add(0, stStatus);
                                statusAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(StatusActivity.this, getString(R.string.statusUpdated), Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (ActivityNotFoundException e) {
                    // Only ActivityNotFoundException is handled here. Any other failure in this
                    // block goes to the outer catch, which shows the same "not updated" toast.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(StatusActivity.this, getString(R.string.statusNotUpdated), Toast.LENGTH_SHORT).show();
                        }
                    });
                    ApplicationLoader.trackException(e);
                    Log.i("exception36", e.getMessage());

                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Puts the sent, trimmed text in the editor. This fires the watcher again,
                        // and because user_status already matches, isFistStatusChange becomes
                        // false.
                        etStatus.setText(stStatus);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(StatusActivity.this, getString(R.string.statusNotUpdated), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Closing releases the connection on both the success and error-code paths. An
            // exception thrown earlier skips this close.
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            // Network errors, JSON errors and body-read failures all end here with a log entry and
            // a toast.
            ApplicationLoader.trackException(e);
            Log.i("exceptionEditName", e.getMessage());
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(StatusActivity.this, getString(R.string.statusNotUpdated), Toast.LENGTH_SHORT).show();
                }
            });
        }
        return outputString;
    }

    public static StatusActivity getInstance() {
        return statusActivity;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published so that getInstance can return this screen.
        statusActivity = this;
        Foreground.setLocale();
        setContentView(R.layout.activity_status);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.back_btn);
            toolbar.setTitle(getString(R.string.status));
        }
        setSupportActionBar(toolbar);

        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);


        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        mydb = DBHelper.getInstance(this);
        // Defaults to true when never stored. It is sent unchanged with every update.
        autoConfirm = preferences.getBoolean("autoConfirm", true);

        final TextView saveTextView = (TextView) toolbar.findViewById(R.id.done);
        final TextView limitTextView = (TextView) findViewById(R.id.tv_limit);

        statusList = new ArrayList<>();
        // History rows are loaded before the presets are appended, so saved statuses appear at the
        // top of the list.
        Cursor cursor = mydb.getStatusData();
        while (cursor.moveToNext()) {
            String status = cursor.getString(cursor.getColumnIndex("status"));
            statusList.add(status);
        }
        cursor.close();

        ListView listView = (ListView) findViewById(R.id.rlList);
        statusList.add(getString(R.string.AtWork));
        statusList.add(getString(R.string.Atthegym));
        statusList.add(getString(R.string.AtParty));
        statusList.add(getString(R.string.Sleeping));
        statusList.add(getString(R.string.Urgentcallsonly));
        statusList.add(getString(R.string.Atthemovies));
        statusList.add(getString(R.string.Busy));
        statusList.add(getString(R.string.Available));
        statusAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, statusList);
        listView.setAdapter(statusAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap sends the chosen entry immediately, with no changed-text check and
                // saveHistory false. The editor shows the entry only after the server accepts it.
                Boolean networkOnline = ConnectionDetector.isOnline(StatusActivity.this);
                String sStatus = statusList.get(position);
                if (networkOnline) {
                    stStatus = sStatus;
                    new ChangeStatus(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (ApplicationLoader.getLink() + "user/update"));
                } else {
                    CompressedCode.popup(StatusActivity.this, getString(R.string.no_internet));
                }
            }
        });

        EmojiStatusLayout layoutEditText = (EmojiStatusLayout) findViewById(R.id.etFirstName);
        if (layoutEditText != null)
            layoutEditText.setup(this);

        if (layoutEditText != null)
            etStatus = layoutEditText.getEditText();
        // Falls back to the default status string when nothing is stored. An empty stored value
        // also ends in the default text through the else branch.
        user_status = preferences.getString("status", getString(R.string.statusDefault));
        if (user_status != null && !user_status.isEmpty()) {
            etStatus.setText(user_status);
        } else {
            etStatus.setText(getString(R.string.statusDefault));
        }
        // The counter uses the trimmed length against 140. For example, "Busy" shows 136
        // remaining, and surrounding spaces do not count.
        stStatus = etStatus.getText().toString().trim();
        int remain = 140 - stStatus.length();
        limitTextView.setText(getString(R.string.limit) + ' ' + String.valueOf(remain));

        etStatus.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                stStatus = etStatus.getText().toString().trim();
                int remain = 140 - stStatus.length();
                limitTextView.setText(getString(R.string.limit) + ' ' + String.valueOf(remain));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // This compares the trimmed editor text with the last saved status; any difference
                // enables saving.
                isFistStatusChange = (etStatus.getText().toString().trim().compareTo(user_status)) != 0;
            }

        });


        saveTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Boolean networkOnline = ConnectionDetector.isOnline(StatusActivity.this);

                // stStatus already holds the watcher's trimmed text, so an editor containing only
                // spaces gets the "please fill" toast.
                if (stStatus != null && stStatus.length() > 0) {

                    if (networkOnline == true) {

                        // The text is re-read just before starting the task, so the request sends
                        // exactly what is in the editor now.
                        stStatus = etStatus.getText().toString().trim();

                        // Text equal to the saved status is not sent again; only a toast is shown.
                        if (isFistStatusChange == true) {
                            new ChangeStatus(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (ApplicationLoader.getLink() + "user/update"));

                        } else {
                            Toast.makeText(StatusActivity.this, getString(R.string.pleaseChange), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        CompressedCode.popup(StatusActivity.this, getString(R.string.no_internet));
                    }

                } else {
                    Toast.makeText(StatusActivity.this, getString(R.string.pleaseFill), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference stops getInstance from handing out a destroyed activity.
        statusActivity = null;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar back arrow closes the screen, the same as the back key.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Raw AsyncTask whose single parameter is the endpoint URL and whose result is POSTStatus's
     * response body string.
     */
    private class ChangeStatus extends AsyncTask {

        /**
         * Passed to POSTStatus as shoudInsert, so it decides whether a successful status is added
         * to history and the list.
         */
        boolean saveHistory = false;

        public ChangeStatus(boolean ss) {
            saveHistory = ss;
        }


        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String sendStatus(String... urls) {
            return POSTStatus(urls[0], saveHistory);
        }

        /**
         * The response text is not used. Dismiss errors are swallowed, for example when the
         * dialog's window has already gone.
         */
        protected void dismissProgress(String output) {
            try {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
            } catch (Exception ignore) {
            }
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object... urls) {
            // Only the first parameter is used; it is converted to a string and taken as the URL.
            return sendStatus((urls[0].toString()));
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissProgress((String) o);
        }

        @Override
        protected void onPreExecute() {
            // API 19 and below use the default dialog look; newer versions use the app's
            // MyAppDialog style.
            pDialog = (Build.VERSION.SDK_INT <= 19) ? new ProgressDialog(StatusActivity.this)
                    : new ProgressDialog(StatusActivity.this, R.style.MyAppDialog);
            pDialog.setIndeterminate(true);
            // A non-cancelable dialog keeps the user from starting another update until this one
            // finishes.
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.setCancelable(false);
            pDialog.show();

            super.onPreExecute();
        }
    }


}
