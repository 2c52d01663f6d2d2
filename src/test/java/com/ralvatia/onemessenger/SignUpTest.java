/*
 * Robolectric tests that drive sign-up, the OTP check and the app lock, then read the results from
 * the app's "EtherMsgconfiq" preferences and the launched activities and services. Each test signs
 * up its own phone number. TestApplication.SERVER is a static field, so all tests in a run share
 * one backend and must not reuse a number.
 */
package com.ralvatia.onemessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import services.EtherReceiveMsgServiceClass;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * This is the same file, opened in private mode (0), that TestApplication writes "serverUrl"
     * into, so the test sees every value the app stores.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("EtherMsgconfiq", 0);

    @Test
    public void numberAndPrintedCodeReachTheProfileScreen() throws Exception {
        String phone = "+917000010001";
        // The code is not typed by hand. It is read back from what the backend printed for this
        // number.
        AppUser.enterCode(AppUser.enterNumber(phone), TestApplication.otpPrintedFor(phone));
        // A non-empty uid shows that the server accepted the code and the app stored the new
        // account.
        assertFalse(prefs.getString("uid", "").isEmpty());
        assertEquals(phone, prefs.getString("user_phoneNum", ""));
    }

    @Test
    public void nameReachesTheChatListWithFlagsSetAndServiceStarted() throws Exception {
        String phone = "+917000010002";
        AppUser.signUp(phone, "Asha", "Rao");
        assertEquals("profileverified", prefs.getString("profileVerified", ""));
        assertTrue(prefs.getBoolean("user_data_successfully_inserted", false));
        assertTrue(prefs.getBoolean("loaded", false));
        // This takes the first service started on the shadow application. The first one must be
        // the message-receiving service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EtherReceiveMsgServiceClass.class.getName(), service.getComponent().getClassName());
        // The server has the name: another user's contact lookup returns it.
        Peer peer = Peer.signUp("+917000010003", "Ravi", "K");
        // A second account looks up the first one's number through user/details. If the server
        // stored the first name, "Asha" appears somewhere in the reply.
        JSONObject found = new JSONObject(peer.call("POST", "user/details", new JSONObject()
                .put("phoneNums", new JSONArray().put(phone)).put("emails", new JSONArray())).body());
        assertTrue(found.toString(), found.toString().contains("Asha"));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        String phone = "+917000010004";
        OtpScreenActivity otp = AppUser.enterNumber(phone);
        // This picks a code that cannot match. If the printed code is 000000 it uses 111111,
        // otherwise it uses 000000.
        String wrong = TestApplication.otpPrintedFor(phone).equals("000000") ? "111111" : "000000";
        ((EditText) otp.findViewById(R.id.etPinCode)).setText(wrong);
        String refusal = otp.getString(R.string.correctOTP);
        // The check ends on a background thread. Wait idles the main looper for up to 10 s until
        // the newest dialog's message is the refusal text.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && refusal.equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        // A refused code leaves the OTP screen open, starts nothing and stores no uid.
        assertNull(shadowOf(otp).peekNextStartedActivity());
        assertFalse(otp.isFinishing());
        assertEquals("", prefs.getString("uid", ""));
    }

    @Test
    public void lockLetsTheRightPinPassAndRefusesAWrongOne() throws Exception {
        // As PassCodeScreen saves a PIN and the settings switch turns the lock on.
        prefs.edit().putBoolean("applock_enabled", true).putBoolean("passcode_enabled", true)
                .putString("password", "2580").putBoolean("isPin", true).commit();
        // The preferences above switch the lock on, so the screen started after the launch screen
        // is expected to show the PIN field.
        Activity lock = AppUser.next(AppUser.launch());
        EditText code = lock.findViewById(R.id.et_lockCode);
        // Nothing is submitted, and nothing waits between setText and the assertions. The PIN is
        // therefore checked synchronously as the text changes.
        code.setText("1234");
        assertEquals(lock.getString(R.string.wrongPasscode), ((TextView) lock.findViewById(R.id.tv_lockError)).getText().toString());
        assertFalse(lock.isFinishing());
        assertNull(shadowOf(lock).peekNextStartedActivity());
        code.setText("2580");
        // The right PIN finishes the lock screen and opens HomeScreenActivity. The earlier wrong
        // PIN did neither.
        assertTrue(lock.isFinishing());
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }
}
