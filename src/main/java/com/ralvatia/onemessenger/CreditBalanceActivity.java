/*
 * Shows the user's stored credit balance and starts top-ups. onCreate reads the balance, the
 * low-balance flag and the phone code from a shared preferences file, then formats the amount. It
 * also starts a thread that redraws those same values once a second until onDestroy interrupts it.
 * The refresh button runs GetBalance, which fetches the balance over HTTP, writes it back to
 * preferences and updates the views, so the per-second loop also shows the new value. The
 * add-money button checks the typed amount and passes a JSON options object, built from profile
 * fields read in onCreate, to the checkout fragment.
 */
package com.ralvatia.onemessenger;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import extra.Foreground;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;

public class CreditBalanceActivity extends AppCompatActivity {
/**
 * Set to the live activity in onCreate and cleared in onDestroy.
 */
private static CreditBalanceActivity creditBalanceActivity;
private SharedPreferences pref;
    private ImageView iv_lowbalance_icom;
    private CheckoutFragment checkoutFragment;
    private TextView tv_price,tv_amount;
    private EditText Edit_your_amount;

    /**
     * Sent as the "key" field of the checkout options built in the add-money click handler.
     */
    private final String public_key = "RAZORPAY_KEY_ID";
    /**
     * Filled from preferences in onCreate and read later by the add-money click handler; both stay
     * empty when the preferences hold nothing.
     */
    private String userNumber = "", displayName = "";
    private String email = "";
    private  ProgressDialog pDialog;
    /**
     * Started at the end of the view setup in onCreate and interrupted in onDestroy; it is the
     * only thing that stops the per-second refresh.
     */
    private Thread balanceThread;

    /**
     * Returns the instance stored by onCreate; when none is stored it constructs one inside a
     * class lock, and the second null check stops two threads that both saw null from creating
     * two.
     */
    public static CreditBalanceActivity getInstance() {
        if (creditBalanceActivity == null) {
            synchronized (CreditBalanceActivity.class) {
                if (creditBalanceActivity == null)
                    creditBalanceActivity = new CreditBalanceActivity();
            }
        }
        return creditBalanceActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        creditBalanceActivity = this;
        Foreground.setLocale();
        setContentView(R.layout.activity_credit_balance);
        if (Build.VERSION.SDK_INT >= 21)
                          getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                   | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        toolbar.setLogo(R.drawable.topbar_icon);
        toolbar.setTitle(getString(R.string.oneMessengerMoney));
        setSupportActionBar(toolbar);
               toolbar.setNavigationIcon(R.drawable.back_btn);
        ImageView iv_icon=(ImageView)findViewById(R.id.iv_icon);
        tv_price = (TextView) findViewById(R.id.tv_price);
        Edit_your_amount = (EditText) findViewById(R.id.Edit_your_amount);
        AppCompatButton Btn_addmoney = (AppCompatButton) findViewById(R.id.btn_addmoney);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        RelativeLayout rl_details=(RelativeLayout)findViewById(R.id.rl_details);
       ImageView btn_refresh=(ImageView)findViewById(R.id.btn_refresh);
        iv_lowbalance_icom=(ImageView)findViewById(R.id.iv_lowbalance_icom);



        checkoutFragment = new CheckoutFragment();


        // Every read below uses this file; "balance" holds hundredths of the currency unit, so a
        // stored 12345 is shown as 123.45.
        pref = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", 0);
        float balanceFromServer=(Float)pref.getFloat("balance", 0.00f);
         boolean sharedPref_balance= pref.getBoolean("lowBalance", false);
        // The warning icon needs both the stored flag and a balance under
        // Constant.lowBalancePrice; for example, a stored 450 gives 4.5, which shows the icon only
        // when 4.5 is below that constant.
        if(sharedPref_balance)
        {
            float fbalance = balanceFromServer / 100;
            if(fbalance<(Constant.lowBalancePrice))
            {
                iv_lowbalance_icom.setVisibility(View.VISIBLE);
            }
            else
            {
                iv_lowbalance_icom.setVisibility(View.GONE);
            }
        }
        else
        {
            iv_lowbalance_icom.setVisibility(View.GONE);
        }
        String balanceString;

        // Only the exact code "91" selects the rupee sign and icon; any other value, including an
        // empty one, selects the dollar sign.
        if (pref.getString("ONLYPHONECODE", "").compareTo("91") == 0) {
            iv_icon.setBackgroundResource(R.drawable.rupee);
            balanceString = "\u20B9" + String.format("%.2f", (float) balanceFromServer / 100);
        } else {
            iv_icon.setBackgroundResource(R.drawable.doller);
            balanceString = "$" + String.format("%.2f", (float) balanceFromServer / 100);
        }

        tv_amount.setText(balanceString);

        // Opens the pricing page in whichever app handles ACTION_VIEW for that URI.
        tv_price.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Uri webpage = Uri.parse("http://www.app.example/pricing.html");
                Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(webIntent);

            }
        });
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only when online; otherwise a popup is shown and nothing is
                // fetched.
                Boolean isOnline = ConnectionDetector.isOnline(CreditBalanceActivity.this);
                if (isOnline) {
                    // The thread-pool executor lets this request run alongside other AsyncTasks
                    // instead of queueing behind them on the serial executor.
                    new GetBalance().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "user/balance"});

                } else {
                    CompressedCode.popup(CreditBalanceActivity.this,getString(R.string.no_internet));
                }
            }
        });
        // Polls preferences instead of receiving updates, so balance changes written anywhere in
        // the app appear here within about a second.
        balanceThread = new Thread(){
            @Override
            public void run() {
                try {
                    // An interrupt during sleep throws InterruptedException, which lands in the
                    // catch and ends the loop. An interrupt between sleeps sets the flag, which
                    // this check then sees.
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        // Views may only be touched on the main thread, so each tick posts its
                        // work there instead of updating from this thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                float balanceFromServer = pref.getFloat("balance", 0.00f);
                                String balanceString;

                                if (pref.getString("ONLYPHONECODE", "").compareTo("91") == 0) {
                                    balanceString = "\u20B9" + String.format("%.2f", (float) balanceFromServer / 100);
                                } else {
                                    balanceString = "$" + String.format("%.2f", (float) balanceFromServer / 100);
                                }

                                tv_amount.setText(balanceString);
                                boolean sharedPref_balance = pref.getBoolean("lowBalance", false);

                                if (sharedPref_balance) {
                                    float fbalance = balanceFromServer / 100;
                                    if (fbalance < (Constant.lowBalancePrice)) {
                                        iv_lowbalance_icom.setVisibility(View.VISIBLE);
                                    } else {
                                        iv_lowbalance_icom.setVisibility(View.GONE);
                                    }

                                } else {
                                    iv_lowbalance_icom.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    ApplicationLoader.trackException(e);
                }

            };
        };

        balanceThread.start();
        userNumber = pref.getString("user_phoneNum", "");
        String _email = pref.getString("user_email", "");

        String firstName = pref.getString("user_firstName", "");
        String lastName = pref.getString("user_lastName", "");
        // When both names are present the result is "First Last"; otherwise it is firstName alone,
        // so a last name with no first name gives an empty display name.
        displayName = "";
        if (!firstName.isEmpty() && !lastName.isEmpty()) {
            displayName = firstName + " " + lastName;
        } else {
            displayName = firstName;
        }

        // email keeps its empty default when no address is stored.
        if (!_email.isEmpty()) {
            email = _email;
        }


        if (rl_details != null) {

            rl_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CreditBalanceActivity.this,RecentTransaction.class);
                    // CLEAR_TOP reuses an existing RecentTransaction activity in the task instead
                    // of stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }
            });
        }
        if (Btn_addmoney != null) {
            Btn_addmoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Integer.parseInt throws on non-digits or values beyond int range; a
                        // catch below shows a warning and nothing opens.
                        String amount = Edit_your_amount.getText().toString().trim();
                        CreditBalanceActivity appCompatActivity = CreditBalanceActivity.this;

                        // An empty field shows pleaseEnterAmount, and a value of zero or below
                        // shows balanceWarningMsg; only whole numbers of 1 or more reach the
                        // checkout.
                        if (!amount.isEmpty()) {

                            int amount1 = Integer.parseInt(amount);
                            if (amount1 >= 1) {

                                Boolean isOnline = ConnectionDetector.isOnline(appCompatActivity);

                                if (isOnline) {
                                    // Multiplying by a long avoids int overflow; for example,
                                    // 30000000 × 100 = 3000000000, which is over the int maximum.
                                    // An entry of "5" stores "500".
                                    Constant.AMOUNT = String.valueOf(amount1 * 100L);
                                    // org.json accepts unquoted keys and single-quoted values, so
                                    // this parses to an object with one description field.
                                    JSONObject jsonObject = new JSONObject("{description: 'Add Credits for Chat App'}");
                                    jsonObject.put("key", public_key);
                                    // The string already passed Integer.parseInt, so this gives
                                    // the same hundredths value as Constant.AMOUNT.
                                    jsonObject.put("amount", Long.valueOf(amount) * 100);
                                    jsonObject.put("name", displayName);
                                    JSONObject jsonObjectPrefill = new JSONObject();
                                    jsonObjectPrefill.put("email", email);
                                    jsonObjectPrefill.put("contact", userNumber);
                                    jsonObjectPrefill.put("name", displayName);
                                    jsonObject.put("prefill", jsonObjectPrefill);
                                    checkoutFragment.open(appCompatActivity, jsonObject);


                                    // Clearing the field means a second tap without new input
                                    // shows pleaseEnterAmount instead of opening another checkout.
                                    Edit_your_amount.setText("");

                                } else {
                                    CompressedCode.popup(appCompatActivity, getString(R.string.no_internet));
                                }
                            } else {

                                CompressedCode.popup(appCompatActivity, getString(R.string.balanceWarningMsg));
                            }
                        } else {
                            CompressedCode.popup(appCompatActivity, getString(R.string.pleaseEnterAmount));
                        }
                    } catch (NumberFormatException e) {
                        ApplicationLoader.trackException(e);
                        CompressedCode.popup(CreditBalanceActivity.this, getString(R.string.balanceWarningMsg));
                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    public void onBackPressed() {

        // Hides the soft keyboard of the focused view, if there is one, before the screen closes.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        finish();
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

        // android.R.id.home is the toolbar navigation icon; it closes the screen just as the back
        // key does.
        if (id == android.R.id.home) {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Blocks on the network call, so it must run off the main thread; here it runs from
     * GetBalance.doInBackground.
     */
    private void makeHttpRequest(String url, SharedPreferences prefs) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60, TimeUnit.SECONDS);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        // The appId and uid headers come from the passed preferences and are sent empty when
        // unset.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("appId", prefs.getString("appId", ""))
                .addHeader("uid", prefs.getString("uid", ""))
                .get()
                .build();

        Response response = null;

        // An IOException leaves response null, so the method ends without touching preferences or
        // views.
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null) {

            // Any status other than 200 skips parsing and only closes the response.
            if (response.code() == 200) {
                try {
                    String jsonRes = response.body().string();
                    if (jsonRes == null) {
                        return;
                    }
                    JSONObject json = new JSONObject(jsonRes);
                    // A missing "balance" field or an unparsable value throws into the catch below
                    // and leaves the stored balance unchanged.
                    ApplicationLoader.editSharedFloat("balance", Float.parseFloat(json.getString("balance")));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the stored value back instead of reusing the parsed number, so
                            // the display matches what the per-second loop will show.
                            float balanceFromServer = prefs.getFloat("balance", 0.00f);
                            float fbalance = balanceFromServer / 100;
                            // A balance at or above the threshold leaves the flag and the icon as
                            // they are; the per-second loop then decides visibility from the
                            // stored flag.
                            if (fbalance < (Constant.lowBalancePrice)) {
                                ApplicationLoader.editSharedBoolen("lowBalance", true);
                                iv_lowbalance_icom.setVisibility(View.VISIBLE);
                            }

                            String balanceString;
                            if (pref.getString("ONLYPHONECODE", "").compareTo("91") == 0) {
                                balanceString = "\u20B9" + String.format("%.2f", (float) balanceFromServer / 100);
                            } else {
                                balanceString = "$" + String.format("%.2f", (float) balanceFromServer / 100);
                            }
                            tv_amount.setText(balanceString);
                        }
                    });


                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            }
            response.close();
        }


    }

    /**
     * Shows a blocking progress dialog, fetches the balance on a pool thread, then dismisses the
     * dialog on the main thread.
     */
    private class GetBalance extends AsyncTask {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] params) {
            return requestBalance((String[]) params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String requestBalance(String... params) {
            // Nothing is returned, so onPostExecute always receives null.
            makeHttpRequest(params[0], pref);
            return null;
        }

        @Override
        protected void onPostExecute(Object s) {
            dismissProgressDialog((String) s);
        }

        @Override
        protected void onPreExecute() {
            // API 19 and below get the default dialog theme; newer versions use MyAppDialog.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(CreditBalanceActivity.this);
            } else {
                pDialog = new ProgressDialog(CreditBalanceActivity.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);

            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();

            super.onPreExecute();
        }

        /**
         * The argument is not used. Exceptions from dismiss, for example when the activity window
         * is already gone, are silently ignored.
         */
        protected void dismissProgressDialog(String s) {

            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();

                }
            } catch (Exception e) {
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the once-a-second balance refresh.
        balanceThread.interrupt();
        // Clears the static reference so that getInstance no longer returns this destroyed
        // activity.
        creditBalanceActivity =null;
    }
}
