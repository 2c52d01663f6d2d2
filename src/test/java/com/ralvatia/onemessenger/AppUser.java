package com.ralvatia.onemessenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import services.Connector;
import services.EtherReceiveMsgServiceClass;
import utils.Constant;

/**
 * The app's own user signing up through the real screens against the backend stand-in:
 * Splash → phone screen → OTP screen (the code the server printed) → profile → chat list.
 */
public final class AppUser {

    private AppUser() {
    }

    /** Signs up and returns the chat list, with the service started and its socket connected. */
    public static MainScreenActivity signUp(String phone, String firstName, String lastName) throws Exception {
        ProfileScreenActivity profile = enterCode(enterNumber(phone), TestApplication.otpPrintedFor(phone));
        MainScreenActivity main = enterName(profile, firstName, lastName);
        Wait.until(() -> Connector.connected && Connector.ws != null);
        return main;
    }

    /** A fresh start from the launcher; the number typed on the phone screen; the OTP screen it opens. */
    public static OtpScreenActivity enterNumber(String phone) throws Exception {
        endPreviousSession();
        Phonenumber.PhoneNumber number = PhoneNumberUtil.getInstance().parse(phone, null);
        String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(number.getCountryCode());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(region.toLowerCase());

        HomeScreenActivity home = (HomeScreenActivity) next(launch());
        assertEquals(String.valueOf(number.getCountryCode()), ((TextView) home.findViewById(R.id.et_countryCode)).getText().toString());
        ((EditText) home.findViewById(R.id.Newnumber)).setText(String.valueOf(number.getNationalNumber()));
        home.findViewById(R.id.btn_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return (OtpScreenActivity) next(home);
    }

    /** Types the code (six digits submit by themselves); the profile screen it opens. */
    public static ProfileScreenActivity enterCode(OtpScreenActivity otp, String code) throws Exception {
        ((EditText) otp.findViewById(R.id.etPinCode)).setText(code);
        return (ProfileScreenActivity) next(otp);
    }

    /** Types the name and continues; the chat list it opens, with the service it started running. */
    public static MainScreenActivity enterName(ProfileScreenActivity profile, String firstName, String lastName)
            throws Exception {
        // The contacts prompt the screen opened: the user allows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(profile).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ((EditText) profile.findViewById(R.id.et_profileFirstName)).setText(firstName);
        ((EditText) profile.findViewById(R.id.et_profileLastName)).setText(lastName);
        profile.findViewById(R.id.btn_profileDone).performClick();
        Wait.until(() -> shadowOf(profile).peekNextStartedActivity() != null);
        runService();
        return (MainScreenActivity) next(profile);
    }

    /** Runs the service the app started (Robolectric only records the start) and hands its binder to bindService. */
    static EtherReceiveMsgServiceClass runService() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent = app.peekNextStartedService();
        EtherReceiveMsgServiceClass service = Robolectric.buildService(EtherReceiveMsgServiceClass.class, intent)
                .create().startCommand(0, 1).get();
        app.setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        return service;
    }

    /** The launcher's SplashActivity: it finishes in onCreate, so (as on a device) it is never resumed. */
    public static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).create().get();
    }

    /** Waits for the activity this one starts and builds it from the started intent. */
    static Activity next(Activity from) throws InterruptedException {
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new test is a new install: the socket a previous test's user left open is closed without reconnecting. */
    private static void endPreviousSession() throws InterruptedException {
        Constant.ForeGround = false;
        Constant.once = false;
        Connector.close();
        Wait.until(() -> Connector.ws == null);
        Connector.connected = false;
    }
}
