/*
 * After a Razorpay payment succeeds, reports a handle upgrade for the current group to the server.
 * onSuccess reads the group name for Constant.getTempId() from GroupMessageLoader.groupMsgMap.
 * When online it runs CreateBalance on the thread pool against the handle/upgrade endpoint;
 * offline it only shows a popup. CreateBalance shows a blocking dialog, POSTs the plan, amount,
 * group id, payment id and group name as JSON, and dismisses the dialog without reading the
 * server's reply. Payment errors are shown as a toast with Razorpay's message.
 */
package com.ralvatia.onemessenger;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.razorpay.Checkout;

import extra.GroupMessageLoader;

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
import utils.Constant;

public class CheckOutHandle extends Checkout {

    /**
     * Stays empty when the temp group id is not in groupMsgMap, and is then sent empty as the
     * handle.
     */
    private String name = "";


    @Override
    public void onSuccess(String s) {

        if (GroupMessageLoader.groupMsgMap.containsKey(Constant.getTempId())) {
            name = GroupMessageLoader.groupMsgMap.get(Constant.getTempId()).getGrpName();
        }
        if (ConnectionDetector.isOnline(getActivity())) {
            // The payment id s is passed first, and the group name ends up under the "handle" key
            // of the JSON.
            new CreateBalance(s, Constant.PLANNAME, Constant.getTempId(), Constant.AMOUNT, name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "handle/upgrade"});
        } else {
            CompressedCode.popup(getActivity(), getActivity().getString(R.string.no_internet));
        }

    }

    @Override
    public void onError(int i, String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
    }


    private class CreateBalance extends AsyncTask {
        private ProgressDialog pDialog;
        /**
         * Values are captured when onSuccess runs, so the background request uses that snapshot.
         */
        final String paymentId, plan, groupId, amount, handle;

        public CreateBalance(String paymentId, String plan, String groupId, String amount, String handle) {
            this.paymentId = paymentId;
            this.plan = plan;
            this.groupId = groupId;
            this.amount = amount;
            this.handle = handle;
        }

        @TargetApi(11)
        public String POST(String urlCreate) {

            try {
                // The appId and uid headers come from this preferences file and are sent empty
                // when absent.
                SharedPreferences shared = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

                JSONObject json = new JSONObject();
                json.accumulate("handle", handle);
                json.accumulate("plan", plan);
                // amount is omitted when null or empty. A value such as "49.5" makes Long.valueOf
                // throw, which lands in the catch below before any request is sent.
                if (amount != null && !amount.isEmpty()) {
                    json.accumulate("amount", Long.valueOf(amount));
                }
                json.accumulate("gid", groupId);
                json.accumulate("paymentId", paymentId);

                String jsonn = json.toString();

                final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                final OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

                // Connect, write and read each get 120 seconds.
                OkHttpClient client = okHttpClient.connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();

                RequestBody body = RequestBody.create(JSON, jsonn);
                Request request = new Request.Builder()
                        .url(urlCreate)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("appId", shared.getString("appId", ""))
                        .addHeader("uid", shared.getString("uid", ""))
                        .post(body)
                        .build();
                Response response = client.newCall(request).execute();
                // The reply is closed unread, so its status and body are ignored, and the method
                // always returns "".
                if (response != null) {
                    response.close();
                }


            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                Log.i("e", e.getLocalizedMessage());
            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            // Non-cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog, including after a failed request.
            pDialog = (Build.VERSION.SDK_INT <= 19) ? new ProgressDialog(getActivity()) : new ProgressDialog(getActivity(), R.style.MyAppDialog);
            pDialog.setIndeterminate(true);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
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
            // The cast holds because onSuccess passes a String[] holding the URL.
            return runInBackground((String[]) params);

        }

        @Override
        protected void onPostExecute(Object o) {
            dismissDialog((String) o);
        }


    }
}
