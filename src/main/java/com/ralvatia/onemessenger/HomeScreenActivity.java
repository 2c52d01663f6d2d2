/*
 * Collects a phone number on the sign-in screen, asks the user to confirm it, then has the server
 * send a one-time code and opens the code-entry screen when the request succeeds. onCreate picks a
 * layout by screen size, shows the country name and dialling code from Constant (filled from the
 * SIM country unless Constant.once is set) and wires the accept button to showData. showData
 * disables that button, checks connectivity and input, and calls popup; the popup's confirm button
 * stores the number in shared settings, builds PIN_URL and runs GetPin, whose background
 * makeHttpRequest either starts OtpScreenActivity or re-enables the button. The button stays
 * disabled from the tap until one of these paths re-enables it or the screen is destroyed.
 */
package com.ralvatia.onemessenger;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import extra.Foreground;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;
import utils.Validation;

@SuppressLint("SetTextI18n")
public class HomeScreenActivity extends AppCompatActivity {

    private EditText newnumber;
    private TextView tv_Countryname, Code, tv_plussign;
    private AlertDialog alertDialog1;
    /**
     * Set in onCreate from the screen size and used only there to choose between the small and
     * normal layout.
     */
    private boolean smallDpi = false;
    private ProgressDialog progressDialog;

    /**
     * PIN_URL is built by the popup's confirm button and read by GetPin; totalNumber carries the
     * plus sign as "%2B" for the URL, while NumberValue keeps the readable "+" form.
     */
    private String PIN_URL, totalNumber, plus, plus_new, NumberValue;
    /**
     * Static handle to the live screen: set in onCreate and cleared in onDestroy only while it
     * still points at that same instance.
     */
    private static HomeScreenActivity homeScreenActivity = null;

    private Button btn_accept;

    /**
     * Splits each CountryCodes entry on commas and compares field 1 with the SIM's ISO country in
     * upper case; the first match stores field 0 as Constant.COUNTRYCODE and field 1 as
     * Constant.COUNTRYNAME. For an entry "44,GB" and SIM country "gb", the code becomes "44" and
     * the name "GB". With no match, both constants keep whatever they held before.
     */
    private void GetCountryZipCode() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //----get phone country---
        String simCountry = manager.getSimCountryIso().toUpperCase();
        String[] rl = this.getResources().getStringArray(R.array.CountryCodes);
        for (String g : rl) {
            String[] g1 = g.split(",");
            // Only the comparison is trimmed, so the stored code and name keep any spaces written
            // in the array entry.
            if (g1[1].trim().equals(simCountry.trim())) {
                String countryCode = g1[0];
                String countryName = g1[1];
                Constant.COUNTRYNAME = countryName;
                Constant.COUNTRYCODE = countryCode;
                break;
            }
        }
    }


    private void ViewMethod() {

        // Re-checks the number after every edit with the flag false, while checkValidation passes
        // true when the accept button is pressed.
        newnumber.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                Validation.isPhoneNumber(newnumber, false);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });
    }

    private boolean checkValidation() {
        return Validation.isPhoneNumber(newnumber, true);
    }

    /**
     * Returns null before onCreate has run or after onDestroy has cleared it.
     */
    public static HomeScreenActivity getInstance() {
        return homeScreenActivity;
    }


    /**
     * Runs on GetPin's background thread, so every view change goes through runOnUiThread. Only
     * the GET method is handled, and the status code alone picks the path: 200 opens the
     * code-entry screen, any other code or any exception re-enables the accept button so the user
     * can retry. The finally block disconnects in every case.
     */
    private void makeHttpRequest(String url, String method, Bundle params) {
        HttpURLConnection urlConnection = null;
        try {
            if (method.equals("GET")) {
                url = ApplicationLoader.encodeUrl(method, url, params);
                URL uri = new URL(url);
                urlConnection = (HttpURLConnection) uri.openConnection();
                // Sends the platform's default http.agent value as the User-Agent header.
                urlConnection.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent"));
                // Reading the response code is what actually sends the request and waits for the
                // reply.
                int statusCode = urlConnection.getResponseCode();
                Object o = urlConnection.getContent();
                InputStream inputStream = urlConnection.getInputStream();
                if (statusCode == 200) {
                    String result = "";
                    if (inputStream != null) {
                        result = CompressedCode.convertInputStreamToString(inputStream);
                        inputStream.close();
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Intent i = new Intent(HomeScreenActivity.this, OtpScreenActivity.class);
                            // Starts the code-entry screen with NEW_TASK and CLEAR_TOP, and finish
                            // removes this screen so Back does not return to it.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                    });
                    return;
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            btn_accept.setClickable(true);
                            btn_accept.setEnabled(true);
                        }
                    });
                    return;
                }
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
            runOnUiThread(new Runnable() {
                public void run() {
                    btn_accept.setClickable(true);
                    btn_accept.setEnabled(true);
                }
            });
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * onPreExecute shows a non-cancelable spinner on the UI thread, doInBackground calls
     * makeHttpRequest with the PIN_URL field (the execute argument is not read), and onPostExecute
     * hides the spinner. The screen change or button re-enable posted by makeHttpRequest also runs
     * on the UI thread.
     */
    private class GetPin extends AsyncTask<String, Void, String> {

        protected String requestPin(String... urls) {
            makeHttpRequest(PIN_URL, "GET", null);
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgressDialog(String result) {
            try {
                // Dismisses only a dialog that is still showing; a failure here is reported
                // through trackException instead of crashing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
            }

        }

        @Override
        protected String doInBackground(String... params) {
            return requestPin(params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog(result);
        }

        @Override
        protected void onPreExecute() {
            // API 19 and lower get the default dialog theme; newer versions use MyAppDialog, the
            // same split popup uses.
            if (Build.VERSION.SDK_INT <= 19) {
                progressDialog = new ProgressDialog(HomeScreenActivity.this);
            } else {
                progressDialog = new ProgressDialog(HomeScreenActivity.this, R.style.MyAppDialog);
            }
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.show();
            super.onPreExecute();
        }
    }

    @SuppressLint("InlinedApi")
    private void popup(final Context ctx, final String message, final String normalNumber, final String totalNumber, final String plusNew) {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT <= 19) {
            alertDialogBuilder = new AlertDialog.Builder(ctx);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(ctx, R.style.MyAppDialog);
        }

        alertDialogBuilder.setTitle(getString(R.string.app_name));
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The same values are saved under several keys: NORMALNUMBER and
                        // user_phoneNum hold the readable number, PHONECODE and country_code hold
                        // the plus sign with the code, and PHONENUMBER and user_totalNumber hold
                        // the encoded number.
                        ApplicationLoader.editSharedString("NORMALNUMBER", normalNumber);

                        ApplicationLoader.editSharedString("ONLYPHONECODE", Code.getText().toString().trim());
                        ApplicationLoader.editSharedString("PHONECODE", tv_plussign.getText() + Code.getText().toString().trim());
                        ApplicationLoader.editSharedString("PHONENUMBER", totalNumber);
                        ApplicationLoader.editSharedString("country_code", tv_plussign.getText() + Code.getText().toString().trim());
                        ApplicationLoader.editSharedString("user_phoneNum", normalNumber);
                        ApplicationLoader.editSharedString("user_totalNumber", totalNumber);

                        // With plus "+", code "44" and number "7700", totalNumber is "%2B447700"
                        // and plusNew is "%2B", so the URL ends in
                        // "otp?phoneNum=%2B447700&c=%2B44".
                        PIN_URL = ApplicationLoader.getLink() + "otp?phoneNum=" + totalNumber + "&c=" + plusNew + Code.getText().toString().trim();
                        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing
                        // behind other AsyncTasks.
                        new GetPin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, PIN_URL);

                        alertDialog1.dismiss();
                    }
                });

        alertDialogBuilder.setNegativeButton(getString(R.string.reEnter),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // showData disabled the button before opening this dialog, so choosing to
                        // re-enter must turn it back on.
                        btn_accept.setClickable(true);
                        btn_accept.setEnabled(true);

                        alertDialog1.dismiss();
                    }
                });

        alertDialog1 = alertDialogBuilder.create();
        alertDialog1.show();
    }

    /**
     * Each failure branch re-enables the button and picks a message that the shared popup at the
     * end shows; the valid branch returns early and leaves the button disabled until the confirm
     * dialog is answered.
     */
    private void showData() {
        btn_accept.setClickable(false);
        btn_accept.setEnabled(false);
        int mainMsg;
        Boolean b = ConnectionDetector.isOnline(this);
        if (b) {
            String checkCountryCode = tv_Countryname.getText().toString().trim();
            // The warning appears only when both constants are null; if just one is set, the
            // number check runs.
            if (Constant.COUNTRYNAME == null && Constant.COUNTRYCODE == null) {
                btn_accept.setClickable(true);
                btn_accept.setEnabled(true);
                mainMsg = R.string.countryCodeWarningMsg;
            } else if (checkValidation() && !checkCountryCode.equals("Select your Country Code") && !checkCountryCode.equals("Wrong Country Code")) {
                plus = tv_plussign.getText().toString();

                // A literal "+" in a query string is read as a space, so it is sent as "%2B".
                plus_new = plus.replace("+", "%2B");
                totalNumber = plus_new + Code.getText().toString().trim() + newnumber.getText().toString().trim();

                NumberValue = plus + Code.getText().toString().trim() + newnumber.getText().toString().trim();

                try {
                    String message = getString(R.string.numberConfirmMsg) + " " + plus + Code.getText().toString().trim() + "-" + newnumber.getText().toString().trim();
                    popup(HomeScreenActivity.this, message, NumberValue, totalNumber, plus_new);

                } catch (Exception e) {
                    Log.d("exception", e.getMessage());
                }
                // Skips the shared error popup below, because the confirm dialog is already on
                // screen.
                return;
            } else {
                btn_accept.setClickable(true);
                btn_accept.setEnabled(true);
                newnumber.setError(null);
                mainMsg = R.string.numberValidationMsg;
            }
        } else {
            btn_accept.setClickable(true);
            btn_accept.setEnabled(true);
            mainMsg = R.string.no_internet;
        }
        String msg = getString(mainMsg);
        CompressedCode.popup(HomeScreenActivity.this, msg);
    }

    @Override
    public void onBackPressed() {
        btn_accept.setClickable(true);
        btn_accept.setEnabled(true);
        if (MainScreenActivity.getInstance() != null) {
            MainScreenActivity.getInstance().finish();
        }
        finish();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and up the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        homeScreenActivity = this;
        // A screen size value of 3 or less selects the small layout.
        if (ApplicationLoader.getScreenSize(this) <= 3) {
            smallDpi = true;
        } else {
            smallDpi = false;
        }

        if (smallDpi) {
            setContentView(R.layout.activity_homescreen_small);
        } else {
            setContentView(R.layout.activity_homescreen);
        }

        Foreground.setLocale();
        //Clear all pending notifications
        ((NotificationManager) ApplicationLoader.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        btn_accept = findViewById(R.id.btn_accept);
        RelativeLayout rl_code = findViewById(R.id.rl_code);
        Code = findViewById(R.id.et_countryCode);
        newnumber = findViewById(R.id.Newnumber);
        tv_plussign = findViewById(R.id.tv_plusSign);
        tv_Countryname = findViewById(R.id.tv_CountryName);
        TextView user = findViewById(R.id.tv_user);

        // Resets the shared "loaded" flag to false each time this screen is created.
        ApplicationLoader.editSharedBoolen("loaded", false);

        ViewMethod();

        if (user != null) {
            user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(getString(R.string.termsCondition));
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(browserIntent);
                }
            });
        }

        if (rl_code != null) {
            rl_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(HomeScreenActivity.this, SelectNumberActivity.class);
                    i.putExtra("selectNumberHome", true);
                    startActivity(i);
                    // Marks in Constant.gofrommainscren that the country picker was opened from
                    // here.
                    Constant.gofrommainscren = true;
                }
            });
        }

        // The SIM lookup runs only while Constant.once is false; otherwise the values already in
        // Constant are shown.
        if (!Constant.once) {
            GetCountryZipCode();
        }

        // "--" is shown while no country has been found or chosen.
        if (Constant.COUNTRYNAME == null) {
            tv_Countryname.setText("--");
        } else {
            tv_Countryname.setText(Constant.COUNTRYNAME);
        }

        if (Constant.COUNTRYCODE == null) {
            Code.setText("--");
        } else {
            Code.setText(Constant.COUNTRYCODE);
        }

        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance, created before this one is destroyed,
        // reachable through getInstance.
        if (homeScreenActivity == this) {
            homeScreenActivity = null;
        }
        btn_accept.setClickable(true);
        btn_accept.setEnabled(true);
    }
}
