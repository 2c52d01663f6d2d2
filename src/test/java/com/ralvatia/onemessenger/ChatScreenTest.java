/*
 * Drives the chat screen of the app's user against a connected Peer named Ann through the backend.
 * Each test first calls twoUsers or friends, which sign both users up with numbers derived from
 * the test's n and fill the ann and me fields. The test then acts through the real views and
 * checks both what Ann receives through await and what the rows show. Rows are found by rendering
 * every adapter position and matching the text of a visible TextView. act long-presses a row and
 * triggers an item of the action mode, which it reads through reflection. Socket traffic arrives
 * asynchronously, so results are awaited with Wait.until polling.
 */
package com.ralvatia.onemessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TreeSet;

import DataBase.DBHelper;
import contact.ContactsLoaderDB;
import datastore.SharedData;
import extra.EmojiNameLayout;
import extra.WorkspaceMsg;
import utils.Constant;

/** The open chat between the app's user and Ann (a Peer), through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by twoUsers or friends; each test calls one of them before touching ann or me.
     */
    private Peer ann;
    /**
     * The app user's uid as stored in its preferences after sign-up; Ann addresses her messages to
     * it.
     */
    private String me;

    @Test
    public void textGoesToThePeerAndHersIsShown() throws Exception {
        ChatScreenActivity chat = open(twoUsers(1));
        send(chat, "hello Ann");
        // Ann receives the whole envelope; the typed text sits under msg.message.
        assertEquals("hello Ann", ann.await("message").getJSONObject("msg").getString("message"));
        ann.sendText(me, "a1", "hi, Me");
        // Ann's message comes in over the socket, so the row is polled for rather than checked at
        // once.
        Wait.until(() -> shown(chat, R.id.tv_message, "hi, Me") != null);
    }

    @Test
    public void replyShowsItsQuoteAndForwardReachesTheChatPicked() throws Exception {
        ChatScreenActivity chat = open(twoUsers(2));
        ann.sendText(me, "a2", "lunch?");
        Wait.until(() -> shown(chat, R.id.tv_message, "lunch?") != null);
        // Choosing reply on Ann's row makes the next send carry her text as a quote.
        act(chat, "lunch?", R.id.chat_action_reply);
        send(chat, "yes");
        JSONObject msg = ann.await("message").getJSONObject("msg");
        // The quote travels as repliedMsg, and repliedMsgUUID holds the localId "a2" that Ann sent
        // with it.
        assertEquals("lunch?", msg.getString("repliedMsg"));
        assertEquals("a2", msg.getString("repliedMsgUUID"));
        View row = shown(chat, R.id.tv_message, "yes");
        // The reply layout inside the sent row must be visible and must show the quoted text.
        assertEquals(View.VISIBLE, row.findViewById(R.id.relpy_msg_layout).getVisibility());
        assertEquals("lunch?", ((TextView) row.findViewById(R.id.reply_msg_Text)).getText().toString());

        act(chat, "yes", R.id.chat_action_forward);
        // Forward opens the chat list as a picker; the Ann row is clicked, and the send menu item
        // dispatches the message.
        MainScreenActivity pick = (MainScreenActivity) AppUser.next(chat);
        ListView list = pick.findViewById(R.id.main_list);
        // The picker's list fills asynchronously, so the test waits until Ann's row exists.
        Wait.until(() -> chatRow(list) >= 0);
        list.performItemClick(null, chatRow(list), 0);
        shadowOf(pick).clickMenuItem(R.id.main_action_send);
        assertEquals("yes", ann.await("message").getJSONObject("msg").getString("message"));
    }

    @Test
    public void filesGoUpAndComeDownWithTheSameBytes() throws Exception {
        ChatScreenActivity chat = open(twoUsers(3));
        // The file is written to the cache directory so that Uri.fromFile gives the app a path it
        // can read.
        File notes = new File(app.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "notes 123".getBytes(StandardCharsets.UTF_8));
        chat.findViewById(R.id.btn_attach).performClick();
        chat.findViewById(R.id.attach_file).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Feeds the picker's result back as if the user chose notes.txt; the app uploads the file
        // and sends a "file" message carrying its key.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        String key = ann.await("file").getJSONObject("msg").getString("key");
        // Downloading by that key must return exactly the bytes that were written.
        assertEquals("notes 123", ann.call("GET", "file/" + key, null).body());

        // Ann uploads a file in the two steps and sends its key.
        JSONObject grant = new JSONObject(ann.call("POST", "file/upload?name=plan.txt", null).body());
        // The body is sent as a JSONObject, so plan is that object's own string form; the
        // downloaded bytes are compared against it.
        String plan = new JSONObject().put("plan", "B").toString();
        // The key from the POST grant is where the PUT stores the body.
        assertEquals(200, ann.call("PUT", "file/" + grant.getString("key"), new JSONObject(plan)).statusCode());
        // The message fields the app reads: the key and expiresIn from the grant, the size in
        // characters of plan, and the same localUUID as localId.
        ann.send(new JSONObject().put("type", "file").put("uid", me).put("localId", "a3").put("reqAck", false)
                .put("interval", 5).put("channels", new JSONArray())
                .put("msg", new JSONObject().put("fileType", "file").put("name", "plan.txt").put("size", plan.length())
                        .put("id", "").put("key", grant.getString("key")).put("expiresIn", grant.getLong("expiresIn"))
                        .put("localUUID", "a3")));
        Wait.until(() -> shown(chat, R.id.tv_file_name, "plan.txt") != null);
        View download = shown(chat, R.id.tv_file_name, "plan.txt").findViewById(R.id.iv_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        // The download icon going away marks the download as finished.
        Wait.until(() -> shown(chat, R.id.tv_file_name, "plan.txt").findViewById(R.id.iv_download).getVisibility() == View.GONE);
        ((View) shown(chat, R.id.tv_file_name, "plan.txt").findViewById(R.id.iv_file_icon).getParent()).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(plan, new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void receiptsTurnTheTick() throws Exception {
        ChatScreenActivity chat = open(twoUsers(4));
        send(chat, "seen it?");
        // The server assigns msgId; Ann's "viewed" receipt must quote it to refer to this message.
        long id = ann.await("message").getLong("msgId");
        // Once the server has taken the message, the status icon changes from the clock to
        // msg_send_on_white; the receipt below then turns it to viewed.
        Wait.until(() -> tick(chat, "seen it?") == R.drawable.msg_send_on_white);
        ann.send(new JSONObject().put("type", "viewed").put("forGroup", false).put("uid", me).put("msgId", id));
        Wait.until(() -> tick(chat, "seen it?") == R.drawable.viewed);
    }

    @Test
    public void editAndDeleteReachTheOtherSide() throws Exception {
        ChatScreenActivity chat = open(twoUsers(5));
        send(chat, "see you at 5");
        String uuid = ann.await("message").getJSONObject("msg").getString("localUUID");
        // Waits until the status is no longer the pending clock before editing.
        Wait.until(() -> tick(chat, "see you at 5") != R.drawable.clock_send_white);
        act(chat, "see you at 5", R.id.chat_action_edit);
        // Edit opens a NameActivity with the text in its field; done sends an "edit" message.
        NameActivity edit = (NameActivity) AppUser.next(chat);
        ((EmojiNameLayout) edit.findViewById(R.id.etFirstName)).getEditText().setText("see you at 6");
        edit.findViewById(R.id.done).performClick();
        JSONObject edited = ann.await("edit").getJSONObject("msg");
        assertEquals("see you at 6", edited.getString("message"));
        // The edit keeps the localUUID of the original, which is how Ann can match it to the
        // earlier message.
        assertEquals(uuid, edited.getString("localUUID"));

        ann.sendText(me, "a5", "at the park");
        Wait.until(() -> shown(chat, R.id.tv_message, "at the park") != null);
        // Ann's edit names her earlier message by the localId "a5" she first sent it with.
        ann.send(new JSONObject().put("type", "edit").put("to", me).put("localId", "a5e")
                .put("msg", new JSONObject().put("message", "at the cafe").put("localUUID", "a5")));
        Wait.until(() -> shown(chat, R.id.tv_message, "at the cafe") != null);

        act(chat, "see you at 6", R.id.chat_action_delete);
        // Delete sends the message's localUUID in the localIds array.
        assertEquals(uuid, ann.await("delete").getJSONArray("localIds").getString(0));
        ann.send(new JSONObject().put("type", "delete").put("forGroup", false).put("uid", me).put("localId", "a5d")
                .put("localIds", new JSONArray().put("a5")));
        // Ann deleting "a5" must take the edited row off the screen.
        Wait.until(() -> shown(chat, R.id.tv_message, "at the cafe") == null);
    }

    @Test
    public void groupMessageInfoShowsTheTextAsTyped() throws Exception {
        twoUsers(8);
        // With n=8 the app user's number is +91700070 followed by 1001+16=1017, the member phone
        // given here; the response carries the group id.
        String gid = new JSONObject(ann.call("POST", "group", new JSONObject().put("grpName", "Signs").put("members",
                new JSONArray().put(new JSONObject().put("phone", "+917000701017").put("firstName", "Me")))).body()).getString("gid");
        // The group reaches the app asynchronously; its row in workspacemsgtable shows that it has
        // arrived.
        Wait.until(() -> DatabaseUtils.longForQuery(DBHelper.getInstance(app).getReadableDatabase(),
                "select count(*) from workspacemsgtable where type='EtherGrp' and typeid=?", new String[]{gid}) == 1);
        ChatScreenActivity chat = Robolectric.buildActivity(ChatScreenActivity.class, new Intent(app, ChatScreenActivity.class)
                .putExtra("chatId", gid).putExtra("type", "EtherGrp")).setup().get();
        // The text holds < and &, so the info screen is checked for showing it as typed rather
        // than escaped.
        send(chat, "a<b & c");
        assertEquals("a<b & c", ann.await("message").getJSONObject("msg").getString("message"));
        Wait.until(() -> tick(chat, "a<b & c") != R.drawable.clock_send_white);
        act(chat, "a<b & c", R.id.chat_action_info);
        ReadDetailActivity info = (ReadDetailActivity) AppUser.next(chat);
        // startsWith, because the details view can hold more after the text.
        assertTrue(((TextView) info.findViewById(R.id.details)).getText().toString().startsWith("a<b & c"));
    }

    @Test
    public void openingAChatShowsItsHistoryUnderDateHeaders() throws Exception {
        MainScreenActivity main = twoUsers(6);
        // DateUtils (Today, Yesterday) reads the framework's clock, which Robolectric keeps apart.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Calendar day = Calendar.getInstance();
        // Thirty-one old messages, one minute apart from 10:00 on 5 March 2020, inserted straight
        // into the database as received from Ann.
        day.set(2020, Calendar.MARCH, 5, 10, 0);
        DBHelper db = DBHelper.getInstance(app);
        for (int i = 0; i <= 30; i++) {
            db.insertprivatemsgtable_data("old" + i, 0, "old " + i, "receivedMsg", "textMsg", ann.uid, ann.uid, 0, "",
                    day.getTimeInMillis() + i * 60000L, 0, "", "", "", "", "", "", "", "", "", "5", 0, "", "", "", "",
                    "old" + i, "", "");
        }
        // Ann's live message gives the chat a row in the list and a message dated today.
        ann.sendText(me, "a6", "news of today");
        ListView list = main.findViewById(R.id.main_list);
        Wait.until(() -> chatRow(list) >= 0);
        list.performItemClick(null, chatRow(list), 0);
        ChatScreenActivity chat = (ChatScreenActivity) AppUser.next(main);
        assertEquals("Today", header(chat, "news of today"));
        assertEquals("5 March 2020", header(chat, "old 30"));
        // The oldest message is not shown when the chat opens; it appears only after load more.
        assertNull(shown(chat, R.id.tv_message, "old 0"));
        // The load-more button is part of the row at position 0, so it is rendered and clicked
        // there.
        chat.adapter.getView(0, null, ChatScreenActivity.list.getWrappedList()).findViewById(R.id.btn_load_more).performClick();
        assertNotNull(shown(chat, R.id.tv_message, "old 0"));
    }

    @Test
    public void paymentDetailsSavedAndPickedInANewChatReachThePeer() throws Exception {
        ChatScreenActivity chat = open(twoUsers(76));
        chat.findViewById(R.id.btn_attach).performClick();
        chat.findViewById(R.id.attach_payment).performClick();
        ActivityController<PaymentDetailScreen> list = Robolectric.buildActivity(PaymentDetailScreen.class,
                shadowOf(chat).getNextStartedActivity()).setup();
        list.get().findViewById(R.id.rl_payment).performClick();
        // Tapping the payment entry opens the form that saves a new title and detail.
        InsertPaymentData form = (InsertPaymentData) AppUser.next(list.get());
        ((EditText) form.findViewById(R.id.edt_Title)).setText("Bank");
        ((EditText) form.findViewById(R.id.edt_Detail)).setText("12-34");
        form.findViewById(R.id.done).performClick();
        // Pausing and resuming the list screen lets it show the entry just saved.
        list.pause().resume();
        ListView rows = list.get().findViewById(R.id.list);
        // Picking the first row sends its details into the chat; the text must end with "title,
        // detail".
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        String sent = ann.await("message").getJSONObject("msg").getString("message");
        assertTrue(sent, sent.endsWith("Bank, 12-34"));
    }

    /** Ann, connected, and the app's user signed up through the screens: its chat list. */
    private MainScreenActivity twoUsers(int n) throws Exception {
        // Each test passes its own n, so the numbers never collide; n=1 gives Ann +917000701002
        // and the app user +917000701003.
        ann = Peer.signUp("+91700070" + (1000 + 2 * n), "Ann", "Lee").connect();
        MainScreenActivity main = AppUser.signUp("+91700070" + (1001 + 2 * n), "Me", "Self");
        // The uid comes from the preferences the app writes at sign-up; an empty string means none
        // was stored.
        me = app.getSharedPreferences("EtherMsgconfiq", 0).getString("uid", "");
        return main;
    }

    /** Position of the chat with Ann in the chat list, or -1. */
    private int chatRow(ListView list) {
        // A null adapter, before the list is filled, yields -1 rather than an exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only workspace rows whose typeId is Ann's uid count, so other chats or headers are
            // skipped.
            if (item instanceof WorkspaceMsg && ann.uid.equals(((WorkspaceMsg) item).getTypeId())) {
                return i;
            }
        }
        return -1;
    }

    /** The chat with Ann, opened with the extras the chat list gives. */
    private ChatScreenActivity open(MainScreenActivity main) {
        // The same two extras the chat list passes: Ann's uid and the private-chat type.
        Intent intent = new Intent(main, ChatScreenActivity.class).putExtra("chatId", ann.uid).putExtra("type", "EtherPrivate");
        return Robolectric.buildActivity(ChatScreenActivity.class, intent).setup().get();
    }

    private static void send(ChatScreenActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        // Runs the work that the click posted to the main thread before the caller looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Position of the first row whose view shows text in the view id, or -1. */
    private static int position(ChatScreenActivity chat, int id, String text) {
        // Every row is rendered fresh, and a match needs a visible TextView with exactly the text,
        // so hidden or stale views are ignored.
        for (int i = 0; i < chat.adapter.getCount(); i++) {
            TextView t = row(chat, i).findViewById(id);
            if (t != null && t.getVisibility() == View.VISIBLE && text.equals(t.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private static View row(ChatScreenActivity chat, int i) {
        // Always inflates a new view, with the chat's shared wrapped list as the parent.
        return chat.adapter.getView(i, null, ChatScreenActivity.list.getWrappedList());
    }

    private static View shown(ChatScreenActivity chat, int id, String text) {
        int i = position(chat, id, text);
        return i < 0 ? null : row(chat, i);
    }

    private static int tick(ChatScreenActivity chat, String text) {
        // Compares ticks by the drawable resource that the status icon's background was created
        // from.
        return shadowOf(shown(chat, R.id.tv_message, text).findViewById(R.id.iv_status).getBackground()).getCreatedFromResId();
    }

    private static String header(ChatScreenActivity chat, String text) {
        // Asks the adapter for the date header of the row that shows the text.
        View h = chat.adapter.getHeaderView(position(chat, R.id.tv_message, text), null, ChatScreenActivity.list.getWrappedList());
        return ((TextView) h.findViewById(R.id.showTime)).getText().toString();
    }

    /** Long-presses the row showing text and picks a visible item of the action mode it starts. */
    private static void act(ChatScreenActivity chat, String text, int item) throws Exception {
        ListView list = ChatScreenActivity.list.getWrappedList();
        int i = position(chat, R.id.tv_message, text);
        // Calls the long-click listener directly with the rendered row, passing the position as
        // both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, row(chat, i), i, i);
        // The action mode the long press starts is kept in a private field, so it is read by
        // reflection.
        java.lang.reflect.Field field = ChatScreenActivity.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        ActionMode mode = (ActionMode) field.get(chat);
        MenuItem menuItem = mode.getMenu().findItem(item);
        // The item must be visible, so the test fails if the menu hides the action for this row.
        assertTrue(menuItem.isVisible());
        mode.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linksOfBothSidesShowInTheChatsLinks() throws Exception {
        ChatScreenActivity chat = open(twoUsers(7));
        // A bare www address, without a scheme, is sent to check that it also counts as a link.
        send(chat, "see www.example.com");
        ann.await("message");
        ann.sendText(me, "a7", "and https://example.org/news");
        Wait.until(() -> shown(chat, R.id.tv_message, "and https://example.org/news") != null);
        // Opening the shared-media screen fills Constant.linksSharedMap for this chat.
        Robolectric.buildActivity(ShareMediaActivity.class, new Intent(app, ShareMediaActivity.class)
                .putExtra("chatId", ann.uid).putExtra("type", "etherPrivate")).setup();
        // A TreeSet sorts the texts, so the comparison does not depend on the map's order.
        TreeSet<String> links = new TreeSet<>();
        for (SharedData link : Constant.linksSharedMap.values()) {
            links.add(link.getMsg());
        }
        assertEquals("[and https://example.org/news, see www.example.com]", links.toString());
    }

    // ---------------------------------------------------------------- the header, clear history, events, contact cards

    @Test
    public void headerNamesTheContact() throws Exception {
        ChatScreenActivity chat = open(friends(71));
        // With Ann in the address book, the toolbar shows her contact name.
        assertEquals("Ann Lee", ((Toolbar) chat.findViewById(R.id.chat_toolbar)).getTitle().toString());
    }

    @Test
    public void afterClearingHistoryNewMessagesShowInTheOpenChat() throws Exception {
        MainScreenActivity main = friends(72);
        ActivityController<ChatScreenActivity> c = Robolectric.buildActivity(ChatScreenActivity.class,
                new Intent(main, ChatScreenActivity.class).putExtra("chatId", ann.uid).putExtra("type", "EtherPrivate")).setup();
        // The toolbar click opens Ann's details, and the chat is paused the way it would be when
        // covered by them.
        c.get().findViewById(R.id.chat_toolbar).performClick();
        c.pause();
        UserDetailActivity details = (UserDetailActivity) AppUser.next(c.get());
        details.findViewById(R.id.tv_clearHistroy).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        details.finish();
        c.resume();
        ann.sendText(me, "a72a", "still here");
        ann.sendText(me, "a72b", "and here");
        Wait.until(() -> shown(c.get(), R.id.tv_message, "and here") != null);
        assertNotNull(shown(c.get(), R.id.tv_message, "still here"));
        // No notification of Ann's messages: they went to the open chat.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            assertTrue(n.contentIntent == null || !ann.uid.equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("chatId")));
        }
    }

    @Test
    public void eventFromTheFormShowsItsDayTimeAndPlace() throws Exception {
        ChatScreenActivity chat = open(twoUsers(73));
        sendEvent(chat, "Picnic", "05-03-2027", "12:00", "Lodhi Garden");
        // The form's date and time are read in the default time zone and sent as epoch
        // milliseconds, as a string.
        long at = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse("05-03-2027 12:00").getTime();
        assertEquals(String.valueOf(at), ann.await("event").getJSONObject("msg").getString("time"));
        Wait.until(() -> shown(chat, R.id.tv_event_title, "Picnic") != null);
        // The row shows time, weekday and date in one line; the event screen splits them across
        // fields.
        assertEquals("12:00 PM, Fri, 05 Mar 2027",
                ((TextView) shown(chat, R.id.tv_event_title, "Picnic").findViewById(R.id.tv_event_date)).getText().toString());
        shown(chat, R.id.tv_event_title, "Picnic").findViewById(R.id.ll_event).performClick();
        ShowEventActivity event = (ShowEventActivity) AppUser.next(chat);
        assertEquals("Picnic", ((TextView) event.findViewById(R.id.Title)).getText().toString());
        assertEquals("Fri, 05 Mar 2027", ((TextView) event.findViewById(R.id.StartDate)).getText().toString());
        assertEquals("12:00 PM", ((TextView) event.findViewById(R.id.startTime)).getText().toString());
        assertEquals("Lodhi Garden", ((TextView) event.findViewById(R.id.tv_locationDet)).getText().toString());
    }

    @Test
    public void eventAddedToTheCalendarOpensTheEditorAtItsStartTime() throws Exception {
        ChatScreenActivity chat = open(twoUsers(75));
        sendEvent(chat, "Concert", "06-03-2027", "18:30", "");
        Wait.until(() -> shown(chat, R.id.tv_event_title, "Concert") != null);
        shown(chat, R.id.tv_event_title, "Concert").findViewById(R.id.ll_event).performClick();
        ShowEventActivity event = (ShowEventActivity) AppUser.next(chat);
        event.findViewById(R.id.calender).performClick();
        long at = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse("06-03-2027 18:30").getTime();
        // The calendar editor intent must start at the event's time, in milliseconds.
        assertEquals(at, shadowOf(event).getNextStartedActivity().getLongExtra("beginTime", 0));
    }

    @Test
    public void anEventAnsweringAMessageTurnsItsChatListTickAsItArrives() throws Exception {
        MainScreenActivity main = twoUsers(77);
        ann.sendText(me, "a77", "lunch?");
        ListView list = main.findViewById(R.id.main_list);
        Wait.until(() -> chatRow(list) >= 0);
        // The event is sent from the chat that Ann's "lunch?" opened; once sent, the chat list
        // row's status icon must turn to msg_send_on.
        sendEvent(open(main), "Lunch", "07-03-2027", "13:00", "");
        ann.await("event");
        // Rendering the row again on each poll picks up the current status.
        Wait.until(() -> shadowOf(list.getAdapter().getView(chatRow(list), null, list).findViewById(R.id.statusImage)
                .getBackground()).getCreatedFromResId() == R.drawable.msg_send_on);
    }

    @Test
    public void ownContactCardShowsTheNumbersSent() throws Exception {
        ChatScreenActivity chat = open(friends(74));
        chat.findViewById(R.id.btn_attach).performClick();
        chat.findViewById(R.id.attach_contact).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The phones arrive as a JSON array written into a string, so it is parsed before taking
        // the first entry.
        String phone = new JSONArray(ann.await("custom").getJSONObject("msg").getString("phones")).getString(0);
        Wait.until(() -> shown(chat, R.id.tv_contact_name, "Ann Lee") != null);
        shown(chat, R.id.tv_contact_name, "Ann Lee").findViewById(R.id.ll_contact).performClick();
        // Tapping the card shows a dialog whose message must list the same number.
        TextView details = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(phone, details.getText().toString());
    }

    /** Attach, Event: the form filled in and sent. */
    private static void sendEvent(ChatScreenActivity chat, String title, String date, String time, String place) {
        chat.findViewById(R.id.btn_attach).performClick();
        chat.findViewById(R.id.attach_event).performClick();
        // The event form is the latest dialog; its four fields are filled in before the positive
        // button sends it.
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.event_title_input)).setText(title);
        ((EditText) form.findViewById(R.id.event_date_input)).setText(date);
        ((EditText) form.findViewById(R.id.event_time_input)).setText(time);
        ((EditText) form.findViewById(R.id.event_place_input)).setText(place);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the send posted by the button run before the caller awaits it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As twoUsers, with Ann in the app user's address book. */
    private MainScreenActivity friends(int n) throws Exception {
        ann = Peer.signUp("+91700070" + (1000 + 2 * n), "Ann", "Lee").connect();
        // Set before sign-up, because the profile step uploads the contacts it reads.
        AddressBook.set(AddressBook.of(ann, "Ann", "Lee"));
        MainScreenActivity main = AppUser.signUp("+91700070" + (1001 + 2 * n), "Me", "Self");
        me = app.getSharedPreferences("EtherMsgconfiq", 0).getString("uid", "");
        // The sign-up is complete only once the uploaded contacts have mapped Ann's uid, which the
        // header and card tests rely on.
        Wait.until(() -> ContactsLoaderDB.uidMap.get(ann.uid) != null);
        return main;
    }
}
