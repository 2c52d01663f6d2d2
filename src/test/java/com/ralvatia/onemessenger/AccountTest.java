/*
 * Robolectric tests that drive the app's account, privacy, lock, hidden-chat, credit, logout,
 * language and notification screens against a test server, with Peer objects acting as other
 * users. Each test signs up the app user through AppUser, has peers act through server calls, and
 * then checks the visible views. It also checks the "EtherMsgconfiq" preferences, the tables
 * behind DBHelper and the static maps in Constant and ContactsLoaderDB. Every test uses its own
 * phone numbers, so server accounts from different tests never share a number.
 */
package com.ralvatia.onemessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.razorpay.Checkout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import DataBase.DBHelper;
import backend.AccountApi;
import contact.ContactsLoaderDB;
import contact.Phone;
import extra.Foreground;
import extra.MaterialLockView;
import extra.WorkspaceMsg;
import services.EtherReceiveMsgServiceClass;
import utils.ApplicationLoader;
import utils.Constant;

/** Account, privacy, lock, hidden chats, credit and settings, through the screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; this is the file the app writes uid, appId, TOKENID and the lock
     * flags to, so the tests can read them back.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("EtherMsgconfiq", 0);

    /**
     * Runs before every test, and each run calls onBind on a newly built service instance, so
     * every test hands the screens a fresh binder.
     */
    @Before
    public void bindable() {
        // Screens binding to the service get its binder (Robolectric binds nothing by itself).
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EtherReceiveMsgServiceClass.class),
                Robolectric.buildService(EtherReceiveMsgServiceClass.class).get().onBind(null));
    }

    @After
    public void english() {
        // Runs after every test, so English text checked elsewhere, such as "NoSound" and the
        // joined notices, is compared under US defaults whatever an earlier test switched.
        Locale.setDefault(Locale.US);
    }

    /**
     * The rename is tested in both directions: the app user's new first name must reach the peer
     * as a "profile" event, and the peer's new name must come back into the local contact caches.
     */
    @Test
    public void aChangedNameReachesTheOtherUserBothWays() throws Exception {
        Peer ann = Peer.signUp(phone(1), "Ann", "Lee").connect();
        AddressBook.set(AddressBook.of(ann, "Ann", "Lee"));
        AppUser.signUp(phone(2), "Mira", "Shah");
        // The peer looks up the app user's number before the rename; the test then expects the
        // rename to arrive at this peer.
        ann.call("POST", "user/details", new JSONObject().put("phoneNums", new JSONArray().put(phone(2))).put("emails", new JSONArray()));

        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // Only the first name is changed in the dialog, so the full name expected afterwards is
        // the new first name followed by the unchanged last name.
        account.findViewById(R.id.rl_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etFirstName)).setText("Mina");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        JSONObject profile = ann.await("profile");
        assertEquals(uid(), profile.getString("uid"));
        assertEquals("Mina", profile.getString("firstName"));
        // The name view updates asynchronously, which is why the test waits on it instead of
        // asserting right away.
        Wait.until(() -> "Mina Shah".equals(((TextView) account.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("Mina", prefs.getString("user_firstName", ""));

        ann.call("POST", "user/update", new JSONObject().put("firstName", "Anna"));
        // uidMap is keyed by server uid, and the contact's phone id, as a string, keys phoneMap,
        // so both caches must carry the new name.
        Wait.until(() -> ContactsLoaderDB.uidMap.get(ann.uid) != null
                && "Anna".equals(ContactsLoaderDB.uidMap.get(ann.uid).getFirstName()));
        Phone annPhone = ContactsLoaderDB.phoneMap.get(String.valueOf(ContactsLoaderDB.uidMap.get(ann.uid).getPhoneId()));
        assertEquals("Anna", annPhone.getFirstName());
    }

    @Test
    public void blockingStopsThatUsersMessagesUntilUnblocked() throws Exception {
        Peer ann = Peer.signUp(phone(3), "Ann", "Lee").connect();
        AddressBook.set(AddressBook.of(ann, "Ann", "Lee"));
        MainScreenActivity main = AppUser.signUp(phone(4), "Mira", "Shah");
        chatWith(main, ann);
        ann.sendText(uid(), "blk1", "before the block");
        // A message that arrives before the block shows that delivery works, so a missing message
        // later is caused by the block.
        Wait.until(() -> stored("before the block"));

        BlockListActivity blockList = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        // The contacts button opens a picker in which row 0 is the peer, the only address book
        // entry added above; confirming blocks it.
        blockList.findViewById(R.id.contacts).performClick();
        ContactActivityForBlock contacts = (ContactActivityForBlock) AppUser.next(blockList);
        click(contacts.findViewById(R.id.rv), 0);
        confirm();
        // takeIsBlockUser gives 1 while the uid is blocked and 0 after it is unblocked, as the two
        // waits expect.
        Wait.until(() -> db().takeIsBlockUser(ann.uid) == 1);
        ann.sendText(uid(), "blk2", "while blocked");
        // Absence can only be checked over a bounded time: no stored row within 1500 ms counts as
        // the message being dropped.
        assertFalse(Wait.within(1500, () -> stored("while blocked")));

        // A newly built BlockListActivity loads its list after the block, so it holds exactly one
        // entry, and clicking and confirming it unblocks.
        ListView blocked = Robolectric.buildActivity(BlockListActivity.class).setup().get().findViewById(R.id.list);
        assertEquals(1, blocked.getAdapter().getCount());
        click(blocked, 0);
        confirm();
        Wait.until(() -> db().takeIsBlockUser(ann.uid) == 0);
        ann.sendText(uid(), "blk3", "after the block");
        Wait.until(() -> stored("after the block"));
    }

    @Test
    public void aPinSetOnThePasscodeScreenAndArmedInTheDrawerIsAskedOnReturn() throws Exception {
        AppUser.signUp(phone(5), "Mira", "Shah");
        PassCodeActivity passCode = Robolectric.buildActivity(PassCodeActivity.class).setup().get();
        // The toggle opens PassCodeScreen; both fields must hold the same code before anything is
        // saved.
        passCode.findViewById(R.id.button_togg1).performClick();
        PassCodeScreen screen = (PassCodeScreen) AppUser.next(passCode);
        ((EditText) screen.findViewById(R.id.passcode_edt1)).setText("2580");
        ((EditText) screen.findViewById(R.id.passcode_edt2)).setText("2581");
        // Mismatched codes (2580 and 2581) must neither enable the passcode nor move on to another
        // screen.
        assertFalse(prefs.getBoolean("passcode_enabled", false));
        assertNull(shadowOf(screen).peekNextStartedActivity());
        ((EditText) screen.findViewById(R.id.passcode_edt2)).setText("2580");
        // Making the second field match completes the setup without any button press.
        assertTrue(prefs.getBoolean("passcode_enabled", false));
        // Kept hashed, not as typed.
        assertNotEquals("2580", prefs.getString("password", "2580"));
        // The screen then starts another activity; pressing back there starts MainScreenActivity,
        // which is built from that intent.
        Activity back = AppUser.next(screen);
        back.onBackPressed();
        ActivityController<MainScreenActivity> main = Robolectric.buildActivity(MainScreenActivity.class,
                shadowOf(back).getNextStartedActivity()).setup();

        // A visible unlock view means the lock is not armed yet; clicking it sets applock_enabled
        // and shows the lock view instead.
        View unlock = main.get().findViewById(R.id.unlock);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.performClick();
        assertTrue(prefs.getBoolean("applock_enabled", false));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.lock).getVisibility());

        // Stopping, idling 600 ms and resuming is how the test leaves the app and comes back; the
        // resumed screen must ask for the PIN by starting AppAuthentication.
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        main.start().resume();
        Intent ask = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AppAuthentication.class.getName(), ask.getComponent().getClassName());
        AppAuthentication lock = Robolectric.buildActivity(AppAuthentication.class, ask).setup().get();
        ((EditText) lock.findViewById(R.id.et_lockCode)).setText("1234");
        // A wrong four-digit code shows wrongPasscode and keeps the lock open; the right code
        // finishes it without starting any other screen.
        assertEquals(lock.getString(R.string.wrongPasscode), ((TextView) lock.findViewById(R.id.tv_lockError)).getText().toString());
        assertFalse(lock.isFinishing());
        ((EditText) lock.findViewById(R.id.et_lockCode)).setText("2580");
        assertTrue(lock.isFinishing());
        assertNull(shadowOf(lock).getNextStartedActivity());
    }

    @Test
    public void theLockStaysOnWhenTheAskForThePinIsDismissed() throws Exception {
        AppUser.signUp(phone(13), "Mira", "Shah");
        // The passcode is armed through the preferences directly, without PassCodeScreen; only the
        // on state is checked here, not the PIN.
        prefs.edit().putBoolean("passcode_enabled", true).putString("password", "2580").apply();
        PassCodeActivity passCode = Robolectric.buildActivity(PassCodeActivity.class).setup().get();
        CompoundButton toggle = passCode.findViewById(R.id.button_togg1);
        // Clicking the checked toggle asks for the PIN in a dialog, and cancelling that dialog
        // must leave both the toggle and the preference on.
        toggle.performClick();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toggle.isChecked());
        assertTrue(prefs.getBoolean("passcode_enabled", false));
    }

    @Test
    public void aHiddenChatLeavesTheListUntilThePatternIsDrawn() throws Exception {
        Peer ann = Peer.signUp(phone(6), "Ann", "Lee").connect();
        MainScreenActivity main = AppUser.signUp(phone(7), "Mira", "Shah");
        chatWith(main, ann);

        ListView list = main.findViewById(R.id.main_list);
        int row = row(main, ann.uid);
        // The long-click listener is called directly with a row view built from the adapter; item
        // 1 of the dialog it opens leads to PatternLockActivity.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);
        PatternLockActivity hide = (PatternLockActivity) AppUser.next(main);
        // The pattern is drawn twice, first in patternCont and then in patternConfirm, each
        // followed by continue.
        draw(hide.findViewById(R.id.patternCont), "1236");
        hide.findViewById(R.id.continue_button).performClick();
        draw(hide.findViewById(R.id.patternConfirm), "1236");
        hide.findViewById(R.id.continue_button).performClick();
        MainScreenActivity hidden = (MainScreenActivity) AppUser.next(hide);
        assertEquals(-1, row(hidden, ann.uid));

        // The hidden-chats menu item asks for the pattern. A wrong one (1478) starts nothing, the
        // right one shows the hidden chat, and the same item hides it again.
        shadowOf(hidden).clickMenuItem(R.id.main_action_hidden);
        PatternLockActivity show = (PatternLockActivity) AppUser.next(hidden);
        draw(show.findViewById(R.id.patternFirst), "1478");
        assertNull(shadowOf(show).peekNextStartedActivity());
        draw(show.findViewById(R.id.patternFirst), "1236");
        MainScreenActivity shown = (MainScreenActivity) AppUser.next(show);
        assertTrue(row(shown, ann.uid) >= 0);
        shadowOf(shown).clickMenuItem(R.id.main_action_hidden);
        assertEquals(-1, row(shown, ann.uid));
    }

    @Test
    public void aTopUpAnswersUnpaidAndTheBalanceStaysAPaidOneRaisesIt() throws Exception {
        AppUser.signUp(phone(8), "Mira", "Shah");
        ActivityController<CreditBalanceActivity> screen = Robolectric.buildActivity(CreditBalanceActivity.class).setup();
        CreditBalanceActivity credit = screen.get();
        TextView amount = credit.findViewById(R.id.tv_amount);
        assertEquals("\u20B90.00", amount.getText().toString());
        ((EditText) credit.findViewById(R.id.Edit_your_amount)).setText("50");
        credit.findViewById(R.id.btn_addmoney).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no confirmed payment the Checkout shows its unavailable toast. The 1500 ms idle
        // lets the balance refresh run, after which the view, the payment table and the server
        // must all still show 0.
        assertEquals(Checkout.PAYMENT_UNAVAILABLE_MESSAGE, ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("\u20B90.00", amount.getText().toString());
        assertEquals(0, count("select count(*) from payment_details_table"));
        assertEquals("{\"balance\":0}", http("GET", "user/balance", uid(), prefs.getString("appId", "")).body());

        // Paid, as only a test may say: the provider confirmed pay_acct8.
        AccountApi.addPayment(TestApplication.SERVER, "pay_acct8", 5000);
        ((Checkout) credit.getFragmentManager().findFragmentByTag("razorpay_checkout")).onSuccess("pay_acct8");
        Wait.until(() -> "\u20B950.00".equals(amount.getText().toString()));
        assertEquals(1, count("select count(*) from payment_details_table where pay_id = 'pay_acct8'"));
        // Leaving the screen stops its once-a-second balance refresh.
        screen.pause().stop().destroy();
    }

    @Test
    public void logOutClearsLocalDataAndTheSession() throws Exception {
        Peer ann = Peer.signUp(phone(9), "Ann", "Lee").connect();
        MainScreenActivity main = AppUser.signUp(phone(10), "Mira", "Shah");
        chatWith(main, ann);
        ann.sendText(uid(), "out1", "see you");
        Wait.until(() -> stored("see you"));
        // These values are read before logout because logout clears uid; they are used afterwards
        // to show that the server now answers 401.
        String uid = uid(), appId = prefs.getString("appId", ""), token = prefs.getString("TOKENID", "");

        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // btn_credit on this screen opens a list dialog, and item 0 of that list leads to the
        // logout confirmation.
        account.findViewById(R.id.btn_credit).performClick();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
        confirm();
        Wait.until(() -> shadowOf(account).peekNextStartedActivity() != null);
        Intent home = shadowOf(account).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // Masking the flags with CLEAR_TASK checks that single bit, so that no earlier screen
        // stays on the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals("", prefs.getString("uid", ""));
        // The push token survives logout, while uid, stored messages, workspace rows and the
        // in-memory workspace map are all emptied.
        assertEquals(token, prefs.getString("TOKENID", ""));
        assertFalse(stored("see you"));
        assertEquals(0, count("select count(*) from workspacemsgtable"));
        assertEquals(0, Constant.workspaceMsgMap.size());
        assertEquals(401, http("GET", "user/balance", uid, appId).statusCode());
    }

    @Test
    public void settingsHindiIsStoredAndTheAppRestartsInIt() throws Exception {
        // A +44 number puts the account outside India, so the settings list has no credit row and
        // the later rows move up by one.
        AppUser.signUp("+447400110011", "Mira", "Shah");
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class,
                new Intent(app, MainScreenActivity.class).putExtra("toOpen", "MyAccountActivity")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Outside India there is no credit balance row: row 2 is auto-confirm, the language row is 5.
        click(main.findViewById(R.id.listView_main), 2);
        // Row 2 must start no activity; this checks the row order before row 5 is used.
        assertNull(shadowOf(main).getNextStartedActivity());
        click(main.findViewById(R.id.listView_main), 5);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the language list is Hindi, which is stored as languageName "hi" and index 1.
        click(choose.getListView(), 1);
        confirm();
        assertEquals("hi", prefs.getString("languageName", ""));
        assertEquals(1, prefs.getInt("language", 0));
        // The restart intent clears the task, and an activity built from it must resolve Hindi
        // resources.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MainScreenActivity again = Robolectric.buildActivity(MainScreenActivity.class, restart).setup().get();
        assertEquals("hi", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The chat list's search hint comes from values-hi.
        assertEquals("चैट और संदेश खोजें", ((EditText) again.findViewById(R.id.main_search)).getHint().toString());
    }

    @Test
    public void afterSilentIsPickedTheMessageSoundCanBePickedAgain() {
        SettingNotificationActivity settings = Robolectric.buildActivity(SettingNotificationActivity.class).setup().get();
        settings.findViewById(R.id.mSound).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        // The picker's "Silent" entry answers with no picked URI.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent());
        // With no URI picked, the row reads "NoSound".
        assertEquals("NoSound", ((TextView) settings.findViewById(R.id.sub_m_sound)).getText().toString());
        settings.findViewById(R.id.mSound).performClick();
        Intent again = shadowOf(settings).getNextStartedActivity();
        // The second click must start the ringtone picker again; the null check turns a missing
        // intent into an assertion failure instead of a NullPointerException.
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, again == null ? null : again.getAction());
    }

    @Test
    public void invitingAContactWithNoAppIsRefusedWithoutBalance() throws Exception {
        // This number is only in the address book and never signs up, so it has no app account.
        AddressBook.set(new String[]{phone(99), "Nia", "Roy"});
        AppUser.signUp(phone(12), "Mira", "Shah");
        Phone nia = null;
        // The number is matched on its digits after the three characters "+91", in case the
        // contact is stored in another form: phone(99) is +917001100099, so the suffix is
        // 7001100099. If no contact matches, nia stays null and the next line fails; if several
        // match, the last one wins.
        for (Phone p : ContactsLoaderDB.phoneMap.values()) {
            nia = p.getPhone().endsWith(phone(99).substring(3)) ? p : nia;
        }
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, new Intent(app, UserDetailActivity.class)
                .putExtra("commId", nia.getId()).putExtra("chatModeType", "phoneTable").putExtra("classMode", "private")
                .putExtra("chatId", "")).setup().get();
        // Chatting with a number that has no account takes the invite path. With a zero balance it
        // must show lowBalMsg, start nothing and create no workspace row.
        detail.findViewById(R.id.ll_chat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(detail.getString(R.string.lowBalMsg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(0, count("select count(*) from workspacemsgtable where chatmode = '" + nia.getId() + "'"));
    }

    // ---- helpers

    private static String phone(int n) {
        // Appends n, padded to four digits, to +91700110: phone(5) is +917001100005 and
        // phone(1901) is +917001101901.
        return String.format("+91700110%04d", n);
    }

    private String uid() {
        // Empty before sign-up and after logout.
        return prefs.getString("uid", "");
    }

    private DBHelper db() {
        return DBHelper.getInstance(app);
    }

    /**
     * Expects a query with one row and one column, such as count(*); moveToFirst must run before
     * column 0 can be read.
     */
    private int count(String sql) {
        Cursor c = db().getReadableDatabase().rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private boolean stored(String text) {
        // The text is passed as a bound argument, so quotes in it need no escaping; any matching
        // row in privatemsgtable counts.
        Cursor c = db().getReadableDatabase().rawQuery("select 1 from privatemsgtable where msgtext = ?", new String[]{text});
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    /** The peer opens a private chat with the app's user (autoConfirm: no question asked). */
    private void chatWith(MainScreenActivity main, Peer peer) throws Exception {
        // The server must accept the invite with 200, and the chat then has to appear as a row in
        // the main list.
        assertEquals(200, peer.call("POST", "invite/chat", new JSONObject().put("uid", uid())).statusCode());
        Wait.until(() -> row(main, peer.uid) >= 0);
    }

    /**
     * Returns the list position of the chat with this typeId. It skips rows whose sectionId is not
     * 0, deleted chats and rows where isMessageCheck is true, and returns -1 when there is no
     * match or no adapter.
     */
    private static int row(MainScreenActivity main, String typeId) {
        ListView list = main.findViewById(R.id.main_list);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            WorkspaceMsg ws = (WorkspaceMsg) list.getAdapter().getItem(i);
            if (ws.getSectionId() == 0 && ws.getDeleteChat() == 0 && typeId.equals(ws.getTypeId()) && !ws.isMessageCheck()) {
                return i;
            }
        }
        return -1;
    }

    private static void click(ListView list, int position) {
        // performItemClick needs a row view, so one is built from the adapter; idling the main
        // looper runs the work posted by the click before the test goes on.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The positive button of the dialog on top. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the pattern (dots 1-9, row by row) with a finger on the lock view. */
    private static void draw(MaterialLockView view, String pattern) {
        // The short idle lets the view be laid out before its size is used to place the dots.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The padded area is split into a 3x3 grid, and the 0-based dot d sits at the centre of
        // column d%3, row d/3. For "1236" this gives cells (0,0), (1,0), (2,0) and (2,1).
        float w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long t = SystemClock.uptimeMillis();
        // Runs length+1 times: DOWN on the first dot, MOVE on each later dot, and a final UP on
        // the last dot because the index is clamped. All events share one timestamp.
        for (int i = 0; i <= pattern.length(); i++) {
            int dot = pattern.charAt(Math.min(i, pattern.length() - 1)) - '1';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < pattern.length() ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.getPaddingLeft() + (dot % 3 + 0.5f) * w,
                    view.getPaddingTop() + (dot / 3 + 0.5f) * h, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HttpResponse<String> http(String method, String path, String uid, String appId) throws Exception {
        // Sends a request with no body and with uid and appId headers straight to the test server,
        // outside the app, so the server's own view of the account is checked.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestApplication.SERVER.url() + path))
                .method(method, HttpRequest.BodyPublishers.noBody()).header("uid", uid).header("appId", appId).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    // ---- the "joined" notice and an account merged into another

    @Test
    public void twoContactsOnTheAppAddedLaterEachGiveOneJoinedNotice() throws Exception {
        // Both peers exist on the server before the app user signs up, but the address book at
        // first holds only an unregistered number, so no joined notice can appear yet.
        Peer ann = Peer.signUp(phone(1901), "Ann", "Lee");
        Peer bob = Peer.signUp(phone(1902), "Bob", "Ray");
        String[] nia = {phone(1999), "Nia", "Roy"};
        AddressBook.set(nia);
        AppUser.signUp(phone(1903), "Mira", "Shah");
        ActivityController<MainScreenActivity> main = Robolectric.buildActivity(MainScreenActivity.class).setup();
        // Waits for the first contact refresh to finish before the two peers are added to the
        // address book.
        Wait.until(() -> !prefs.getBoolean("refreshContact", false));
        AddressBook.set(nia, AddressBook.of(ann, "Ann", "Lee"), AddressBook.of(bob, "Bob", "Ray"));
        // Back from the background: the contact refresh finds the two new contacts.
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        main.start().resume();
        Wait.until(() -> joined().size() == 2);
        // The sorted list gives a fixed order; each text is the contact's full name followed by
        // the joined string.
        assertEquals("[Ann Lee joined One Messenger, Bob Ray joined One Messenger]", joined().toString());
        // Their numbers looked up again give no second notice.
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After the notifications are cleared, the two known numbers are looked up again with no
        // emails, and this must post no new joined notice.
        Foreground.postRequest(ApplicationLoader.getLink() + "user/details",
                new HashSet<>(Arrays.asList(ann.phone, bob.phone)), new HashSet<String>(), db());
        assertEquals(0, joined().size());
    }

    @Test
    public void aKnownAccountMergedIntoAnotherMovesItsChatRowToTheNewUid() throws Exception {
        Peer ann = Peer.signUp(phone(1904), "Ann", "Lee").connect();
        Peer bob = Peer.signUp(phone(1905), "Bob", "Ray");
        MainScreenActivity main = AppUser.signUp(phone(1906), "Mira", "Shah");
        chatWith(main, ann);
        ann.sendText(uid(), "mrg1", "from the old account");
        Wait.until(() -> stored("from the old account"));
        // Bob verifies the email Ann's account had: Ann's account lives on as Bob's.
        for (Peer p : new Peer[]{ann, bob}) {
            // Both peers add and verify the same email, the first peer before the second, using
            // the token the test application printed for it.
            p.call("POST", "user/email", new JSONObject().put("email", "ann1904@example.com"));
            p.call("GET", "verify/email?token=" + TestApplication.emailTokenPrintedFor("ann1904@example.com"), null);
        }
        // A one-element array lets the lambda keep the intent it takes; intents for other screens
        // are passed over until ShowPopupActivity is started.
        Intent[] popup = {null};
        Wait.until(() -> (popup[0] = shadowOf(app).getNextStartedActivity()) != null
                && ShowPopupActivity.class.getName().equals(popup[0].getComponent().getClassName()));
        ShowPopupActivity merge = Robolectric.buildActivity(ShowPopupActivity.class, popup[0]).setup().get();
        // Once the popup has finished, the chat row, its msgKeyMap entry and the stored message
        // must all carry the second peer's uid, and the first peer's key must be gone.
        Wait.until(merge::isFinishing);
        assertEquals(1, count("select count(*) from workspacemsgtable where type = 'EtherPrivate' and typeid = '" + bob.uid + "'"));
        assertEquals(bob.uid, Constant.workspaceMsgMap.get(Constant.msgKeyMap.get("EtherPrivate" + bob.uid)).getTypeId());
        assertFalse(Constant.msgKeyMap.containsKey("EtherPrivate" + ann.uid));
        assertEquals(1, count("select count(*) from privatemsgtable where msguid = '" + bob.uid + "' and msgtext = 'from the old account'"));
    }

    /** The "joined" notices showing, sorted. */
    private List<String> joined() {
        List<String> out = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // String.valueOf turns a missing text into "null", which never ends with the joined
            // string, so only joined notices are kept.
            String text = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (text.endsWith(app.getString(R.string.joined))) {
                out.add(text);
            }
        }
        Collections.sort(out);
        return out;
    }
}
