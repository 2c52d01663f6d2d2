package com.ralvatia.onemessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import DataBase.DBHelper;
import extra.WorkspaceMsg;
import services.AlarmReceiver;
import services.Connector;
import services.EtherReceiveMsgServiceClass;
import utils.ConcurrentLinkedHashMap;
import utils.Constant;
import utils.MethodClass;

/** The service between the app's user and Ann (a Peer): queue, acks, received messages, receipts. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("EtherMsgconfiq", 0);
    private Peer ann;
    private String me;

    @Test
    public void queuedTextReachesThePeerAndItsRowGoesOnTheAck() throws Exception {
        twoUsers(1);
        String localId = forward("hello Ann");
        JSONObject got = ann.await("message");
        assertEquals("hello Ann", got.getJSONObject("msg").getString("message"));
        Wait.until(() -> "0".equals(cell("select count(*) from groupmsgqueuetable")));
        assertEquals(got.getString("msgId"), cell("select msgid from privatemsgtable where uuid_local=?", localId));
    }

    @Test
    public void peersMessageIsStoredOnceAndShownOnTheChatList() throws Exception {
        twoUsers(2);
        String id = UUID.randomUUID().toString();
        ann.sendText(me, id, "hi Me");
        ann.sendText(me, id, "hi Me");
        Wait.until(() -> cell("select msgid from privatemsgtable where uuid_local=?", id) != null);
        // The server replays all after lastRecMsgId on the next connect: the same message comes again.
        prefs.edit().putLong("lastRecMsgId", 0).commit();
        reconnect();
        String next = UUID.randomUUID().toString();
        ann.sendText(me, next, "still there?");
        // The message row is written before the chat list row and its cache: wait for both.
        Wait.until(() -> "still there?".equals(Constant.workspaceMsgMap.get(Constant.msgKeyMap.get("EtherPrivate" + ann.uid)).getMessage())
                && "still there?".equals(cell("select message from workspacemsgtable where type='EtherPrivate' and typeid=?", ann.uid)));
        assertEquals("still there?|2", cell("select message || '|' || message_read from workspacemsgtable where type='EtherPrivate' and typeid=?", ann.uid));
        WorkspaceMsg row = Constant.workspaceMsgMap.get(Constant.msgKeyMap.get("EtherPrivate" + ann.uid));
        assertEquals(2, row.getMessageRead());
    }

    @Test
    public void viewedReceiptTurnsTheSentMessageViewed() throws Exception {
        twoUsers(3);
        String localId = forward("seen it?");
        long msgId = ann.await("message").getLong("msgId");
        // Acked (1), then handed to Ann's socket (2).
        Wait.until(() -> "2".equals(cell("select delivered from privatemsgtable where uuid_local=?", localId)));
        ann.send(new JSONObject().put("type", "viewed").put("forGroup", false).put("uid", me).put("msgId", msgId));
        Wait.until(() -> "3".equals(cell("select delivered from privatemsgtable where uuid_local=?", localId)));
    }

    @Test
    public void queueWrittenOfflineIsSentOnReconnectThoughItsCounterDrifted() throws Exception {
        twoUsers(4);
        disconnect();
        forward("one");
        forward("two");
        prefs.edit().putInt("queueValue", 0).commit();
        Connector.webConnection(prefs);
        assertEquals("one", ann.await("message").getJSONObject("msg").getString("message"));
        assertEquals("two", ann.await("message").getJSONObject("msg").getString("message"));
        Wait.until(() -> "0".equals(cell("select count(*) from groupmsgqueuetable")));
    }

    @Test
    public void repeatedAckOfAGoneRowChangesNothing() throws Exception {
        twoUsers(5);
        String localId = forward("first");
        ann.await("message");
        Wait.until(() -> "2".equals(cell("select delivered from privatemsgtable where uuid_local=?", localId)));
        // Sent again (as after an ack timeout): the server acks it again.
        Connector.sendMsg(new JSONObject().put("type", "message").put("uid", ann.uid).put("localId", localId).toString(), prefs);
        forward("second");
        Wait.until(() -> "0".equals(cell("select count(*) from groupmsgqueuetable")));
        assertEquals("2", cell("select delivered from privatemsgtable where uuid_local=?", localId));
    }

    @Test
    public void frameOfUnknownTypeIsIgnored() throws Exception {
        twoUsers(6);
        EtherReceiveMsgServiceClass.onTextMessage(new JSONObject().put("type", "poll").put("msgId", 999999)
                .put("from", ann.uid).put("forGroup", false).put("msg", new JSONObject().put("localUUID", "p1")).toString(), false);
        ann.sendText(me, "after-poll", "ok");
        Wait.until(() -> cell("select msgid from privatemsgtable where uuid_local=?", "after-poll") != null);
        assertNull(cell("select msgid from privatemsgtable where uuid_local=?", "p1"));
        assertEquals(cell("select msgid from privatemsgtable where uuid_local=?", "after-poll"), String.valueOf(prefs.getLong("lastRecMsgId", 0)));
    }

    @Test
    public void pagingForwardFromATimeGivesTheMessagesJustAfterIt() throws Exception {
        twoUsers(20);
        long start = System.currentTimeMillis();
        for (String text : new String[]{"one", "two", "three"}) {
            forward(text);
            ann.await("message");
            // Acked, which gives the row the server's time, a later one for each.
            Wait.until(() -> "0".equals(cell("select count(*) from groupmsgqueuetable")));
            Thread.sleep(2);
        }
        Cursor c = DBHelper.getInstance(app).getDataFromPrivateChatByTimeStamp(ann.uid, start - 1, true, 2);
        StringBuilder texts = new StringBuilder();
        while (c.moveToNext()) {
            texts.append(c.getString(c.getColumnIndex("msgtext"))).append(' ');
        }
        c.close();
        assertEquals("one two ", texts.toString());
    }

    @Test
    public void theChatMapsCanBeWalkedWhileAnotherThreadChangesThem() {
        ConcurrentLinkedHashMap<String, Integer> map = new ConcurrentLinkedHashMap<>();
        map.put("a", 1);
        map.put("b", 2);
        // A put or remove made meanwhile, as the service's thread makes them while a screen walks the map.
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            map.put(entry.getKey() + "+", entry.getValue());
        }
        for (String key : map.keySet()) {
            map.remove(key);
        }
        assertEquals(0, map.size());
    }

    @Test
    public void aContactsBirthdayWishIsSetAgainForTheSameDayNextYear() throws Exception {
        ann = Peer.signUp("+917000401042", "Ann", "Lee").connect();
        AddressBook.set(AddressBook.of(ann, "Ann", "Lee"));
        AppUser.signUp("+917000401043", "Me", "Self");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ann.call("POST", "user/update", new JSONObject().put("dob", "31 - 12 - 1990"));
        Wait.until(() -> alarms.peekNextScheduledAlarm() != null);
        new AlarmReceiver().onReceive(app, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        Calendar next = Calendar.getInstance();
        int year = next.get(Calendar.YEAR);
        next.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
        assertEquals(year + 1, next.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, next.get(Calendar.MONTH));
        assertEquals(31, next.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, next.get(Calendar.HOUR_OF_DAY));
    }

    /** Ann, connected, and the app's user signed up through the screens. */
    private void twoUsers(int n) throws Exception {
        ann = Peer.signUp("+91700040" + (1000 + 2 * n), "Ann", "Lee").connect();
        AppUser.signUp("+91700040" + (1001 + 2 * n), "Me", "Self");
        me = prefs.getString("uid", "");
    }

    /** Queues a text to Ann as the chat list's forward does; its localId. */
    private String forward(String text) {
        MethodClass.sendforwardMsg(text, DBHelper.getInstance(app), ann.uid, prefs, false, app);
        return cell("select uuid_local from privatemsgtable where msgtext=? order by msgdatetime desc", text);
    }

    private void disconnect() throws InterruptedException {
        Constant.ForeGround = false;
        Connector.close();
        Wait.until(() -> Connector.ws == null && !Connector.connected);
    }

    private void reconnect() throws InterruptedException {
        boolean foreground = Constant.ForeGround;
        disconnect();
        Constant.ForeGround = foreground;
        Connector.webConnection(prefs);
        Wait.until(() -> Connector.connected && Connector.ws != null);
    }

    /** The first column of the first row, or null. */
    private String cell(String sql, String... args) {
        Cursor c = DBHelper.getInstance(app).getReadableDatabase().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void networkBackReconnectsSendsTheQueueInOrderAndTheChatListShowsIt() throws Exception {
        twoUsers(7);
        Toolbar bar = MainScreenActivity.getInstance().findViewById(R.id.main_toolbar);
        // The service runs, as sign-up left it; the network goes, and the socket with it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, EtherReceiveMsgServiceClass.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(cm);
        NetworkInfo up = cm.getActiveNetworkInfo();
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED);
        network.setActiveNetworkInfo(down);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
        Connector.close();
        Wait.until(() -> Connector.ws == null && !Connector.connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> app.getString(R.string.main_connecting).equals(String.valueOf(bar.getSubtitle())));
        forward("one");
        forward("two");
        ann.sendText(me, "n7", "back?");

        network.setActiveNetworkInfo(up);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, up);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> bar.getSubtitle() == null && cell("select msgid from privatemsgtable where uuid_local=?", "n7") != null);
        assertEquals("one", ann.await("message").getJSONObject("msg").getString("message"));
        assertEquals("two", ann.await("message").getJSONObject("msg").getString("message"));
    }

    // ---- notifications follow the notification settings screen

    @Test
    public void alertsOffOnTheSettingsScreenSilenceThatKindAndPreviewOffHidesTheText() throws Exception {
        twoUsers(19);
        String gid = new JSONObject(ann.call("POST", "group", new JSONObject().put("grpName", "Quiet").put("members",
                new JSONArray().put(new JSONObject().put("phone", "+917000401039").put("firstName", "Me")))).body()).getString("gid");
        Wait.until(() -> "1".equals(cell("select count(*) from workspacemsgtable where type='EtherGrp' and typeid=?", gid)));
        SettingNotificationActivity settings = Robolectric.buildActivity(SettingNotificationActivity.class).setup().get();
        settings.findViewById(R.id.messageAlert).performClick();
        settings.findViewById(R.id.groupAlert).performClick();
        ann.sendText(me, "n1", "quiet private");
        ann.send(new JSONObject().put("type", "message").put("gid", gid).put("localId", "n2").put("channels", new JSONArray())
                .put("msg", new JSONObject().put("message", "quiet group").put("localUUID", "n2")));
        ann.sendText(me, "n3", "last quiet one");
        // Frames are handled in turn: once the last is stored, the others are done.
        Wait.until(() -> cell("select msgid from privatemsgtable where uuid_local=?", "n3") != null
                && "quiet group".equals(cell("select grpmsgtext from groupmsgtable where uuid_local=?", "n2")));
        assertFalse(notified().containsKey(ann.uid));
        assertFalse(notified().values().toString().contains("quiet"));

        settings.findViewById(R.id.messageAlert).performClick();
        settings.findViewById(R.id.messagePreview).performClick();
        // Silent picked for messages (the picker answers with no URI): their channel plays none.
        settings.findViewById(R.id.mSound).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        ann.sendText(me, "n4", "secret text");
        Wait.until(() -> notified().containsKey(ann.uid));
        assertEquals("", notified().get(ann.uid));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.contentIntent != null && ann.uid.equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("chatId"))) {
                assertNull(nm.getNotificationChannel(n.getChannelId()).getSound());
            }
        }
    }

    /** The text of each notification showing, by the chat it opens. */
    private Map<String, String> notified() {
        Map<String, String> out = new HashMap<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            Intent open = n.contentIntent == null ? new Intent() : shadowOf(n.contentIntent).getSavedIntent();
            out.put(String.valueOf(open.getStringExtra("chatId")), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return out;
    }
}
