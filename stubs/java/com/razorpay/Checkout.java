// Stand-in for Razorpay's Checkout fragment: the payment SDK can't be had here, so no payment can be
// made. open() attaches the fragment to the activity, as the SDK's fragment did, and answers with
// onError(PAYMENT_UNAVAILABLE, ...): unpaid. Nothing here ever calls onSuccess.
package com.razorpay;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public abstract class Checkout extends Fragment {

    public static final int PAYMENT_UNAVAILABLE = 4;
    public static final String PAYMENT_UNAVAILABLE_MESSAGE = "Payment can't be made here";

    /** Attaches to the activity (once) and reports, on the main thread, that nothing was paid. */
    public void open(Activity activity, JSONObject options) {
        if (!isAdded()) {
            activity.getFragmentManager().beginTransaction().add(this, "razorpay_checkout").commitNowAllowingStateLoss();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    onError(PAYMENT_UNAVAILABLE, PAYMENT_UNAVAILABLE_MESSAGE);
                }
            }
        });
    }

    public abstract void onSuccess(String paymentId);

    public abstract void onError(int code, String description);
}
