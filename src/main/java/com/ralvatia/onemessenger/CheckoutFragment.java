/*
 * After a Razorpay payment succeeds, asks the server to credit it and records the new wallet
 * balance locally. onSuccess keeps the payment id in payId and, when online, runs CreateBalance on
 * the thread pool against payment/<payId>; offline it only shows a popup. CreateBalance opens the
 * DBHelper and a blocking dialog on the main thread, then POSTs an empty body. On a 200 reply it
 * saves the returned balance to shared preferences, clears the low-balance flag and inserts a
 * payment record. The dialog is dismissed whatever the outcome, and payment errors show as a
 * toast.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.razorpay.Checkout;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;

public class CheckoutFragment extends Checkout {

    /**
     * Set before the task starts and read by POST on the background thread when writing the
     * payment record.
     */
    private String payId = "";
    private DBHelper mydb;
    @Override
    public void onSuccess(String s) {
        payId = s;
        if (ConnectionDetector.isOnline(getContext())) {
            new CreateBalance().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "payment/" + payId});
        }else{
            CompressedCode.popup(getActivity(),getActivity().getString(R.string.no_internet));
        }
    }

    @Override
    public void onError(int i, String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
    }


    private class CreateBalance extends AsyncTask {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // mydb is assigned here on the main thread, before doInBackground uses it.
            mydb = DBHelper.getInstance(getActivity());
            pDialog = (Build.VERSION.SDK_INT <= 19) ? new ProgressDialog(getActivity()) : new ProgressDialog(getActivity(), R.style.MyAppDialog);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }


        @TargetApi(11)
        public String POST(String urlCreate) {
            String resp = "";
            try {
                SharedPreferences shared = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
                // The timestamp is taken before the request, so the record shows when the credit
                // was requested, not when the reply arrived.
                long milliSeconds = new DateTime().getMillis();
                final OkHttpClient.Builder okHttpClientFile = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

                OkHttpClient clientFile = okHttpClientFile.connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
                // Empty body with no media type; the payment id travels only in the URL.
                RequestBody body1 = RequestBody.create(null, new byte[]{});
                Request request1 = new Request.Builder()
                        .url(urlCreate)
                        .addHeader("appId", shared.getString("appId", ""))
                        .addHeader("uid", shared.getString("uid", ""))
                        .post(body1)
                        .build();
                Response response = clientFile.newCall(request1).execute();
                // Only a 200 reply changes local state. Any other status leaves the balance, the
                // flag and the payment history untouched.
                if (response != null && response.code() == 200) {
                    resp = response.body().string();
                    JSONObject jsonObject = new JSONObject(resp);
                    // getString throws if "balance" is missing, and Float.valueOf throws for a
                    // value such as "abc". Either lands in the catch after the body was read, so
                    // nothing is stored.
                    String balance = jsonObject.getString("balance");
                    ApplicationLoader.editSharedFloat("balance", Float.valueOf(balance));
                    ApplicationLoader.editSharedBoolen("lowBalance", false);
                    // The record pairs Constant.AMOUNT as it stands now with the balance the
                    // server returned.
                    mydb.insertPayDetails(payId, "Add Money", Long.toString(milliSeconds), Constant.AMOUNT, balance);

                }
                if (response != null) {
                    response.close();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
            }
            // Returns the raw body on a 200 reply and "" otherwise; onPostExecute only uses it to
            // dismiss the dialog.
            return resp;
        }

        @TargetApi(9)

        protected String runInBackground(String... args) {

            String urlCreate = args[0];
            return POST(urlCreate);
        }

        protected void dismissDialog(String file_url) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception ignore) {

            }

        }

        @Override
        @TargetApi(9)
        protected Object doInBackground(Object[] params) {
            return runInBackground((String[]) params);

        }

        @Override
        protected void onPostExecute(Object o) {
            dismissDialog((String) o);
        }


    }

}
