/*
 * Drives the one-time-code step of phone verification: the user enters a six-digit code, which is
 * sent with stored phone data and a token to a verify endpoint. On success the returned account
 * fields are written to shared preferences and the profile screen opens. Typing a sixth digit and
 * tapping the toolbar's done view both build the same request URL into the shared PIN_URL field
 * and start GetPin. GetPin runs makeHttpRequest off the main thread and reports back through the
 * shared success and jsons fields. A one-minute countdown keeps the resend button disabled;
 * pressing resend runs callAgainForOtp, which requests a new code through makeHttpRequestOtp and
 * restarts the countdown.
 */
package com.ralvatia.onemessenger;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;
import utils.Validation;

public class OtpScreenActivity extends AppCompatActivity {
    private ProgressDialog pDialog;
    /**
     * Holds the last code read from the input, trimmed; it goes into the verify URL as is.
     */
    private String OTP = "";
    private EditText et_pincode;
    private SharedPreferences preferences;
    /**
     * Holds the country code with its plus written as "%2B" so it survives in a query string; it
     * stays empty, or keeps its earlier value, when the stored number has no leading plus.
     */
    private String plus_new = "";
    /**
     * Holds the URL for whichever request is about to run. Both task classes read this field in
     * the background rather than their parameters, so it must be set before execute, and a later
     * assignment, such as pressing resend, replaces it for any task not yet started.
     */
    private String PIN_URL = "";
    /**
     * Result flag shared by both network helpers: 0 after a 200 response, 1 after a failure;
     * GetPin's result handling reads it.
     */
    private int success;
    static InputStream inputStream;
    private TextView done, myTextProgress;
    private Button resendOtp;
    private ProgressBar progressBarToday;
    private RotateAnimation rotateAnimation;
    /**
     * Created in onCreate with an hour-long span and one-second ticks, but onTick cancels it as
     * soon as the seconds-within-minute value reaches 1.
     */
    private MyCount counter;
    /**
     * Written by formatTime and read right after by onTick, so it carries the seconds value of the
     * latest tick.
     */
    private long seconds;
    private final String[] projection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATA};
    private static final String[] VIDEOTHUMBNAIL_TABLE = new String[] {
            MediaStore.Video.Thumbnails.VIDEO_ID,
            MediaStore.Video.Thumbnails.DATA};
    /**
     * Set in onCreate and cleared in onDestroy so other screens can reach the running instance.
     */
    private static OtpScreenActivity otpScreenActivity = null;

    /**
     * Wraps Validation.isCode with its flag set to true; the result decides whether a request is
     * sent or the field gets a required error.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (!Validation.isCode(et_pincode, true)) ret = false;
        return ret;
    }

    /**
     * Attaches a watcher that submits on its own: once the trimmed input is exactly six characters
     * long it runs the same checks and request as the done button, so no tap is needed.
     */
    private void ViewMethod() {
        et_pincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Validation.isCode(et_pincode, false);
                // Only a length of exactly 6 submits; a seventh character, or deleting one, does
                // nothing here.
                if (et_pincode.getText().toString().trim().length() == 6) {
                    OTP = et_pincode.getText().toString().trim();
                    Boolean isInternetPresent = ConnectionDetector.isOnline(OtpScreenActivity.this);
                    if (isInternetPresent) {
                        if (checkValidation()) {
                            // Blocks repeat submissions while the request is in flight; the
                            // failure paths make done clickable again.
                            done.setClickable(false);
                            // A stored number that starts with "+" has its country code looked up
                            // and re-encoded for the query string.
                            if (preferences.getString("NORMALNUMBER", "").substring(0, 1).equals("+")) {
                                String countryPhone = "+" + ApplicationLoader.checkCountry(preferences.getString("NORMALNUMBER", ""));
                                plus_new = countryPhone.replace("+", "%2B");
                            }
                            // Without a stored token no request is sent, and done is made
                            // clickable again so the user can retry.
                            if (!preferences.getString("TOKENID", "").isEmpty()) {
                                PIN_URL = ApplicationLoader.getLink() +  "verify/phone?a=" + preferences.getString("PHONENUMBER", "") + "&b=" + plus_new + "&otp=" + OTP + "&token=" + preferences.getString("TOKENID", "") + "&mtype=android";
                                new GetPin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PIN_URL);
                            } else {
                                if (done != null)
                                    done.setClickable(true);
                                try {
                                    Toast.makeText(OtpScreenActivity.this, getString(R.string.pleaseCheckConnectivity), Toast.LENGTH_SHORT).show();
                                } catch (Exception ignored) {
                                }
                            }
                        } else
                            et_pincode.setError(getString(R.string.required));
                    } else
                        CompressedCode.popup(OtpScreenActivity.this, getString(R.string.no_internet));
                }
            }
        });
    }

    /**
     * Reduces milliseconds to the seconds within a minute and pads them to two digits. For
     * example, 3,599,400 ms gives 3599 s, and 3599 % 60 = 59, returned as "59"; 5,000 ms gives
     * "05". The value also lands in the seconds field, which is what onTick uses.
     */
    private String formatTime(long millis){
        seconds = (millis / 1000);
        seconds = seconds % 60;
        String formatted = String.valueOf(seconds);
        String secondsNew = "";
        if(seconds < 10)
            secondsNew = "0" + seconds;
        else
            secondsNew = formatted;
        return secondsNew;
    }

    /**
     * Countdown that updates the resend timer's progress bar and label once a second.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            formatTime(millisUntilFinished);
            progressBarToday.setProgress((int) seconds);
            String timeRemaining = ("" +  seconds);
            myTextProgress.setText(timeRemaining);
            // The first tick falls just under 3,600,000 ms, which gives 59, so the count reaches 1
            // after about 58 more ticks. At that point the timer is cancelled, the indicator is
            // hidden and resend is enabled.
            if(seconds == 1 ){
                resendOtp.setTextColor(Color.WHITE);
                counter.cancel();
                myTextProgress.setVisibility(View.GONE);
                progressBarToday.setVisibility(View.GONE);
                progressBarToday.clearAnimation();
                resendOtp.setClickable(true);
                resendOtp.setEnabled(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpscreen);
        // Preference store from which the phone number, token and request header values are read.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        toolbar.setLogo(R.drawable.topbar_icon);

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Closes the home screen if it is still running; back and up navigation from here start a
        // fresh one.
        if (HomeScreenActivity.getInstance() != null) {
            HomeScreenActivity.getInstance().finish();
        }
        otpScreenActivity = OtpScreenActivity.this;
        done = toolbar.findViewById(R.id.done);
        RelativeLayout rl_user = findViewById(R.id.rl_user);
        rl_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(getString(R.string.termsCondition));
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(launchBrowser);
            }
        });


        // Manual submit, with the same flow as the six-digit watcher except that a missing token
        // shows a try-again message.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OTP = et_pincode.getText().toString().trim();
                Boolean isInternetPresent = ConnectionDetector.isOnline(OtpScreenActivity.this);
                if (isInternetPresent) {
                    if (checkValidation()) {
                        done.setClickable(false);
                        if (preferences.getString("NORMALNUMBER", "").substring(0, 1).equals("+")) {
                            String countryPhone = "+" + ApplicationLoader.checkCountry(preferences.getString("NORMALNUMBER", ""));
                            plus_new = countryPhone.replace("+", "%2B");
                        }
                        if (!preferences.getString("TOKENID", "").isEmpty()) {
                            PIN_URL =  ApplicationLoader.getLink() + "verify/phone?a=" + preferences.getString("PHONENUMBER", "") + "&b=" + plus_new + "&otp=" + OTP + "&token=" + preferences.getString("TOKENID", "") + "&mtype=android";
                            new GetPin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PIN_URL);
                        } else {
                            done.setClickable(true);
                            Toast.makeText(OtpScreenActivity.this, getString(R.string.pleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    } else
                        et_pincode.setError(getString(R.string.required));
                } else
                    CompressedCode.popup(OtpScreenActivity.this, getString(R.string.no_internet));
            }
        });

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_btn);

        et_pincode = findViewById(R.id.etPinCode);

        // Resend starts greyed out and disabled; the countdown's onTick enables it.
        resendOtp = findViewById(R.id.iv_Did);
        resendOtp.setTextColor(Color.LTGRAY);
        resendOtp.setClickable(false);
        resendOtp.setEnabled(false);
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the resend URL from the stored full number and phone code, encoding the
                // code's plus as "%2B".
                String PhoneNumber = preferences.getString("user_totalNumber", "");
                String PhoneCode = preferences.getString("PHONECODE", "");
                String CountryPhone = PhoneCode.replace("+", "%2B");

                PIN_URL = ApplicationLoader.getLink() + "otp?phoneNum=" + PhoneNumber + "&c=" + CountryPhone;
                new callAgainForOtp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PIN_URL);
                progressBarToday.startAnimation(rotateAnimation);
                resendOtp.setTextColor(Color.LTGRAY);
                // Restarting the same counter restarts the one-minute wait, and resend is disabled
                // again below.
                counter.start();
                progressBarToday.setVisibility(View.VISIBLE);
                myTextProgress.setVisibility(View.VISIBLE);
                resendOtp.setClickable(false);
                resendOtp.setEnabled(false);
            }
        });

        // The watcher and listeners are attached before counter, myTextProgress and
        // progressBarToday are assigned; they touch those fields only on later events, by which
        // time the fields are set.
        ViewMethod();
        counter = new MyCount(60*60*1000, 1000);
        myTextProgress = findViewById(R.id.myTextProgress);
        progressBarToday =  findViewById(R.id.progressBarToday);
        // Rotation from 0 to 90 degrees around the pixel point (50, 50) of the view it runs on.
        rotateAnimation = new RotateAnimation(0, 90, 50, 50);

        try {
            Handler handler = new Handler();
            // Starts the first countdown one second after creation, once the views above have been
            // found.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    counter.start();
                    progressBarToday.setVisibility(View.VISIBLE);
                    myTextProgress.setVisibility(View.VISIBLE);
                    progressBarToday.startAnimation(rotateAnimation);
                }
            }, 1000);
        } catch (Exception ignored) {
        }

    }


    /**
     * Verify request: onPreExecute shows a non-cancelable wait dialog, the background step fills
     * jsons through makeHttpRequest, and onPostExecute chooses between saving the account and
     * showing an error.
     */
    private class GetPin extends AsyncTask {

        private JSONObject jsons;



        @Override
        protected Object doInBackground(Object[] params) {
            return requestPin();
        }

        @Override
        protected void onPostExecute(Object res) {
            handlePinResult((String) res);
        }

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= 19) {
                pDialog = new ProgressDialog(OtpScreenActivity.this);
            } else {
                pDialog = new ProgressDialog(OtpScreenActivity.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();

        }

        /**
         * Ignores its arguments and returns null; the response is passed on through jsons and
         * success instead.
         */
        protected String requestPin(String... uri) {
            jsons = makeHttpRequest(PIN_URL, "GET");
            return null;
        }

        /**
         * The result argument is null and unused; the code counts as verified only when success is
         * 0 and jsons is non-null.
         */
        protected void handlePinResult(String result) {
            if (success == 0 && jsons != null) {
                boolean apiResponse = jsons.optBoolean("apiCall");
                boolean appidPresent = jsons.optBoolean("isAppid");
                // optString, optLong and optBoolean give empty, 0 or false for absent keys, so
                // missing fields are saved as those defaults.
                ApplicationLoader.editSharedString("uid", jsons.optString("uid"));
                ApplicationLoader.editSharedString("appId", jsons.optString("appId"));
                ApplicationLoader.editSharedString("verifiedotp", "Verified");
                ApplicationLoader.editSharedLong("lastnotification", jsons.optLong("lastNotification"));
                ApplicationLoader.editSharedLong("lastRecMsgId", jsons.optLong("lastRecMsgId"));
                ApplicationLoader.editSharedBoolen("isAppid", appidPresent);
                ApplicationLoader.editSharedLong("lastSent", jsons.optLong("lastSentMsgId"));
                ApplicationLoader.editSharedBoolen("apiCall", apiResponse);
                ApplicationLoader.editSharedBoolen("hasEmail", jsons.optBoolean("hasEmail"));


                try {
                    // Balance is stored as received and compared after dividing by 100; for
                    // example, "250" becomes 2.5 against Constant.lowBalancePrice. A missing key
                    // throws JSONException, which is caught so the rest still runs; lowBalance is
                    // only ever set to true here.
                    float balanceValue = Float.parseFloat(jsons.getString("balance"));
                    ApplicationLoader.editSharedFloat("balance", balanceValue);
                    if (balanceValue / 100 < Constant.lowBalancePrice) {
                        ApplicationLoader.editSharedBoolen("lowBalance", true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Privacy settings are copied only when present and non-null; otherwise the
                // earlier stored values remain.
                if (!jsons.isNull("showProfilePic")) {
                    String profilePicStatus = jsons.optString("showProfilePic");
                    ApplicationLoader.editSharedString("profileValue", profilePicStatus);
                }
                if (!jsons.isNull("showStatus")) {

                    String statusShow = jsons.optString("showStatus");
                    ApplicationLoader.editSharedString("statusShownValue", statusShow);
                }
                if (!jsons.isNull("showOnline")) {
                    String lastSeenShow = jsons.optString("showOnline");
                    ApplicationLoader.editSharedString("lastSeenValue", lastSeenShow);
                }
                // Starts the profile screen with a cleared task, then closes this screen and the
                // home screen.
                Intent i = new Intent(OtpScreenActivity.this, ProfileScreenActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                OtpScreenActivity.this.startActivity(i);
                OtpScreenActivity.this.finish();
                if (HomeScreenActivity.getInstance() != null) {
                    HomeScreenActivity.getInstance().finish();
                }
            } else {
                // Failure path: re-enables done and tells the user the code was wrong.
                OtpScreenActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        done.setClickable(true);
                        CompressedCode.popup(OtpScreenActivity.this, getString(R.string.correctOTP));
                    }
                });
            }
            // Runs on both paths, so the dialog from onPreExecute is dismissed either way.
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Blocking GET through OkHttp with 120-second timeouts, sending the stored appId and uid as
     * headers; any other method returns null. It returns parsed JSON only for a 200 response with
     * a parsable body, setting success to 0; otherwise it returns null and sets success to 1.
     */
    private JSONObject makeHttpRequest(String url, String method) {
        JSONObject jObj = null;
        if (method.equals("GET")) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();

            Response response = null;
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .get()
                    .build();

            try {
                response = okHttpClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null && response.code() == 200) {
                success = 0;
                try {
                    String json = response.body().string();
                    jObj = new JSONObject(json);
                } catch (Exception e) {
                    // A body that fails to parse counts as failure; done is re-enabled on the main
                    // thread because this runs in the background.
                    if (done != null)
                        runOnUiThread(new Runnable() {
                            public void run() {
                                done.setClickable(true);
                            }
                        });
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                    success = 1;
                }
            } else {
                // Reached on a non-200 status, or when the call threw and response is still null.
                if (done != null)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            done.setClickable(true);
                        }
                    });
                success = 1;
            }
            // Closes the response on every path that got one, releasing its connection.
            if (response != null) {
                response.close();
            }

        }
        return jObj;
    }

    /**
     * Resend request: shows the wait dialog, calls makeHttpRequestOtp with PIN_URL, then dismisses
     * the dialog; the response is not examined further.
     */
    private class callAgainForOtp extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return requestOtpAgain();
        }

        @Override
        protected void onPostExecute(Object res) {
            dismissProgressDialog((String) res);

        }

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= 19) {
                pDialog = new ProgressDialog(OtpScreenActivity.this);
            } else {
                pDialog = new ProgressDialog(OtpScreenActivity.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }

        protected String requestOtpAgain(String... uri) {
            makeHttpRequestOtp(PIN_URL, "GET", null);
            return null;
        }

        protected void dismissProgressDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sends a GET through HttpURLConnection after passing the URL through
     * ApplicationLoader.encodeUrl with the given params. Only the status code is read, setting
     * success to 0 for 200 and 1 otherwise.
     */
    private void makeHttpRequestOtp(String url, String method, Bundle params) {
        try {
            if (method.equals("GET")) {
                url = ApplicationLoader.encodeUrl(method, url, params);

                URL u = new URL(url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) u.openConnection();
                try {
                    // Uses the platform's default http.agent value as the User-Agent.
                    httpURLConnection.setRequestProperty("User-Agent", System
                            .getProperties().getProperty("http.agent"));
                    if (httpURLConnection.getResponseCode() == 200) {
                        success = 0;
                    } else {
                        success = 1;
                        if (done != null)
                            done.setClickable(true);
                    }
                } finally {
                    // Disconnecting in finally releases the connection whether or not
                    // getResponseCode throws.
                    httpURLConnection.disconnect();
                }
            }
        } catch (IOException e) {
            // An I/O failure leaves success unchanged; it re-enables done and reports the
            // exception.
            if (done != null)
                done.setClickable(true);
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow returns to the home screen, as the back key does.
        if (id == android.R.id.home) {
            Intent i = new Intent(this, HomeScreenActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back starts the home screen with CLEAR_TOP and closes this one rather than just popping
        // the stack.
        Intent i = new Intent(this, HomeScreenActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the destroyed activity is no longer held.
        otpScreenActivity = null;

    }

    public static OtpScreenActivity getInstance() {
        if (otpScreenActivity == null) {
            synchronized (OtpScreenActivity.class) {
                if (otpScreenActivity == null) otpScreenActivity = new OtpScreenActivity();
            }
        }
        return otpScreenActivity;
    }
}
