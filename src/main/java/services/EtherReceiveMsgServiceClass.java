/*
 * Runs as a sticky service, both started and bound, that owns the app's socket traffic through
 * Connector. Queued outgoing rows and incoming frames share one single-thread scheduled executor,
 * so a frame handler and sendNext never run at once and inFlight is touched by one thread only.
 * Avatar and sticker fetches block on HTTP and use a second single-thread executor. Each incoming
 * JSON frame is routed by its "type" to a handler that writes DBHelper, updates the in-memory chat
 * list in Constant.workspaceMsgMap and msgKeyMap, and calls whichever screen callbacks are
 * registered. Screens bind, get the instance from LocalBinder and call a setter; the callbacks are
 * static so the static handlers can reach them.
 */
package services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.GroupInviteActivity;
import com.ralvatia.onemessenger.JoinRequestActivity;
import com.ralvatia.onemessenger.MainScreenActivity;
import com.ralvatia.onemessenger.ProfileScreenActivity;
import com.ralvatia.onemessenger.R;
import com.ralvatia.onemessenger.ShowPopupActivity;
import com.ralvatia.onemessenger.ShowPopupEmailActivity;
import com.ralvatia.onemessenger.UnsupportPopupActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import DataBase.DBHelper;
import Interfaces.ServiceCallBackFragment;
import Interfaces.ServiceCallbackForAck;
import Interfaces.ServiceCallbackForRead;
import Interfaces.ServiceCallbackForUser;
import Interfaces.ServiceCallbackJoinRequest;
import Interfaces.ServiceCallbacks;
import Interfaces.ServiceCallbacksForFeed;
import Interfaces.ServiceCallbacksForMain;
import Interfaces.ServiceCallbacksForSettingFragment;
import Interfaces.ServiceCallbacksHighRes;
import Interfaces.ServiceCallbacksShowEvent;
import Interfaces.ServiceForGetailGroup;
import Interfaces.ServiceForMemberGroup;
import Interfaces.ServiceRefreshBar;
import Interfaces.ServiceRefreshStickers;
import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.Photo;
import contact.UidDataClass;
import contact.UserDetails;
import extra.GroupInfo;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.Constant;
import utils.MethodClass;

/**
 * Keeps the app connected: sends the rows of groupmsgqueuetable over Connector one at a time (each
 * is deleted when the server acks it), dispatches every frame the server sends, and reaches the
 * screens through the callbacks they register on the bound instance.
 */
public class EtherReceiveMsgServiceClass extends Service {

    // Set by Connector on a new socket: the row in flight is sent again.
    public static final AtomicBoolean sendScheduled = new AtomicBoolean(false);
    /**
     * Consumed by loadSticker with getAndSet(false), so a set flag starts exactly one fetch; a
     * failed fetch sets it again so the next call retries.
     */
    public static final AtomicBoolean loadStickerStart = new AtomicBoolean(false);
    public static final AtomicBoolean downloadPhotoStart = new AtomicBoolean(false);
    // Guards the fileTableId counter (upload_file ids).
    public static final Object fileIdLock = new Object();
    // Guards chat_invite rows and the wsId counter.
    public static final Object chatInviteDataLock = new Object();
    // Cleared by Foreground when the app goes to the background.
    public static boolean isFlag = false;

    /**
     * Name of the preferences file that prefs() opens for every read in this class.
     */
    private static final String PREFS = "EtherMsgconfiq";
    /**
     * An unacked row is sent again only after this long, and each send schedules one more sendNext
     * this long later.
     */
    private static final long ACK_TIMEOUT_MS = 30000;
    private static final int SERVICE_NOTIFICATION_ID = 1;

    // Frames and queue sends run one at a time, in order; downloads run beside them.
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * Blocking HTTP for avatars and stickers runs here, so it never holds up frames or queue sends
     * on worker.
     */
    private static final ExecutorService downloads = Executors.newSingleThreadExecutor();
    // localId of the queue row waiting for its ack (worker thread only).
    private static String inFlight;
    /**
     * When inFlight was last sent; sendNext compares it with ACK_TIMEOUT_MS.
     */
    private static long inFlightSince;
    // Sticker md5 per "<key><i>", from stickers.json.
    private static final Map<String, String> md5Map = new ConcurrentHashMap<>();

    /**
     * Set on the main thread by bound screens and read on worker; each reader copies the field
     * into a local before its null check, so a screen unregistering in between cannot lead to a
     * call on null.
     */
    private static volatile ServiceCallbacks chatCallbacks;
    private static volatile ServiceCallbacksForMain mainCallbacks;
    private static volatile ServiceCallbacksHighRes highResCallbacks;
    private static volatile ServiceCallbacksShowEvent showEventCallbacks;
    private static volatile ServiceForMemberGroup memberCallbacks;
    private static volatile ServiceCallbackJoinRequest joinRequestCallbacks;
    private static volatile ServiceCallbackForAck ackCallbacks;
    private static volatile ServiceCallbackForRead readCallbacks;
    private static volatile ServiceCallbacksForFeed feedCallbacks;
    private static volatile ServiceCallbacksForSettingFragment settingCallbacks;
    private static volatile ServiceCallBackFragment fragmentCallbacks;
    private static volatile ServiceCallbackForUser userCallbacks;
    private static volatile ServiceRefreshStickers stickerCallbacks;
    private static volatile ServiceForGetailGroup groupCallbacks;
    private static volatile ServiceRefreshBar barCallbacks;

    private final IBinder binder = new LocalBinder();

    // ConnectionDetector's "INTERNET_LOST" (sent online or offline): the chat list shows the state, and
    // when the network is back and the socket is down it connects again.
    private final BroadcastReceiver internetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshConnecting();
            if (Connector.ws == null && ConnectionDetector.isOnline(context)) {
                Connector.webConnection(prefs());
            }
        }
    };

    /**
     * Clients bound in the same process get the running instance from this and call the setters on
     * it.
     */
    public class LocalBinder extends Binder {
        public EtherReceiveMsgServiceClass getService() {
            return EtherReceiveMsgServiceClass.this;
        }
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android 8 the service keeps running as a foreground service; its notification uses
        // the channel made by channel() and minimum priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(SERVICE_NOTIFICATION_ID, new NotificationCompat.Builder(this, channel(this))
                    .setSmallIcon(R.drawable.topbar_icon)
                    .setContentTitle(getString(R.string.app_name))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .build());
        }
        // Registered here and unregistered in onDestroy; the two calls belong together, or the
        // receiver stays registered after the service is gone.
        registerReceiver(internetReceiver, new IntentFilter("INTERNET_LOST"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // webConnection closes an open socket, so it is called only when there is none.
        if (Connector.ws == null) {
            Connector.webConnection(prefs());
        }
        // Each start runs sendNext once on worker, which sends only when Connector reports the
        // socket connected.
        startAysncTaskResendMsg();
        // A new install has no sticker list yet.
        if (!new File(getCacheDir(), "sticker/stickers.json").exists()) loadStickerStart.set(true);
        loadSticker();
        downloadPhoto();
        // START_STICKY lets the system recreate the service after killing it and call
        // onStartCommand again, which reconnects, restarts the queue and retries pending
        // downloads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(internetReceiver);
        // Closing the socket here stops frames from arriving for a destroyed service.
        Connector.close();
        super.onDestroy();
    }

    // ---------------------------------------------------------------- setters for bound screens (null unregisters)

    public void setCallbacks(ServiceCallbacks callbacks) {
        // Only one chat screen is registered at a time; openChat hands its callbacks out only for
        // the chat whose id Constant.getTempId() returns.
        chatCallbacks = callbacks;
    }

    public void setCallbacksForMain(ServiceCallbacksForMain callbacks) {
        mainCallbacks = callbacks;
    }

    public void setCallbacksHighRes(ServiceCallbacksHighRes callbacks) {
        highResCallbacks = callbacks;
    }

    public void setServiceShowEvent(ServiceCallbacksShowEvent callbacks) {
        showEventCallbacks = callbacks;
    }

    public void setCallBackForMemberDetails(ServiceForMemberGroup callbacks) {
        memberCallbacks = callbacks;
    }

    public void setServiceCallbackJoinRequest(ServiceCallbackJoinRequest callbacks) {
        joinRequestCallbacks = callbacks;
    }

    public void setCallBackForAck(ServiceCallbackForAck callbacks) {
        ackCallbacks = callbacks;
    }

    public void setServiceCallbackForRead(ServiceCallbackForRead callbacks) {
        readCallbacks = callbacks;
    }

    public void setCallbackForFeed(ServiceCallbacksForFeed callbacks) {
        feedCallbacks = callbacks;
    }

    public void setCallbacksForSettingFragment(ServiceCallbacksForSettingFragment callbacks) {
        settingCallbacks = callbacks;
    }

    public void setCallBackForFragment(ServiceCallBackFragment callbacks) {
        fragmentCallbacks = callbacks;
    }

    public void setServiceCallbackForUser(ServiceCallbackForUser callbacks) {
        userCallbacks = callbacks;
    }

    public void setServiceCallbackStickers(ServiceRefreshStickers callbacks) {
        stickerCallbacks = callbacks;
    }

    public void setCallBackForGrpDetails(ServiceForGetailGroup callbacks) {
        groupCallbacks = callbacks;
    }

    public void setCallbackForBar(ServiceRefreshBar callbacks) {
        barCallbacks = callbacks;
    }

    // ---------------------------------------------------------------- static refreshers

    public static void refreshConnecting() {
        // Reports Connector.connected to the chat list, for example after the network receiver
        // fires.
        ServiceCallbacksForMain main = mainCallbacks;
        if (main != null) main.refreshConnection(Connector.connected);
    }

    public static void refreshHomeScreen(String gid, boolean isNotification) {
        ServiceCallbacksForMain main = mainCallbacks;
        if (main != null) main.loadListViewOfMain();
        ServiceForGetailGroup group = groupCallbacks;
        if (group != null) group.refreshGrpDetails();
        ServiceForMemberGroup member = memberCallbacks;
        if (member != null) member.refreshMemberDetails();
        WorkspaceMsg ws = workspace("EtherGrp", gid);
        // A notification is posted only when asked for and when the group already has a chat list
        // row, whose last message becomes the text.
        if (isNotification && ws != null) {
            notifyChat(gid, true, groupName(gid), ws.getMessage());
        }
    }

    // nameChanged: the group name was edited (AdapterChatScreen).
    public static void refreshChatHeader(String gid, boolean nameChanged) {
        ServiceCallbacks chat = openChat(gid);
        if (chat != null) chat.refreshChatScreenHeader(true, false, nameChanged);
    }

    public static void refreshContact() {
        ServiceCallbacksForMain main = mainCallbacks;
        if (main != null) main.loadListViewOfMain();
    }

    // The birthday wish of AlarmReceiver went into the "One Messenger" chat (id 1000000).
    public static void refreshOneMessenger() {
        ServiceCallbacksForMain main = mainCallbacks;
        // The chat list row is found under the key "1m" in msgKeyMap, not by type and id as
        // workspace() does; both the key and its map entry must exist.
        Integer id = Constant.msgKeyMap.get("1m");
        if (main != null && id != null && Constant.workspaceMsgMap.get(id) != null) {
            main.refreshRow(Constant.workspaceMsgMap.get(id));
        }
        ServiceCallbacks chat = openChat("1000000");
        if (chat != null) chat.refreshTable();
    }

    public static void refreshHideChatOnHomeScreen() {
        ServiceCallbacksForMain main = mainCallbacks;
        if (main != null) main.refreshHideChat();
    }

    public static void refreshAddtoCart() {
        ServiceCallBackFragment fragment = fragmentCallbacks;
        if (fragment != null) fragment.refreshAddtoCart();
    }

    public static void callRefreshBar(String folderPath) {
        ServiceRefreshBar bar = barCallbacks;
        if (bar != null) bar.refreshBottomBar(folderPath);
    }

    public static void refreshStickers(String fileName) {
        ServiceRefreshStickers stickers = stickerCallbacks;
        if (stickers != null) stickers.refreshStickers(fileName);
    }

    public static void callImageUserMethodRefresh(String uid) {
        ServiceCallbacksHighRes highRes = highResCallbacks;
        if (highRes != null) highRes.callImageUserMethodService(uid);
    }

    public static void callImageOwnMethodRefresh(String fileName) {
        ServiceCallbacksHighRes highRes = highResCallbacks;
        if (highRes != null) highRes.callImageOwnMethodService(fileName);
    }

    public static void callImageGroupMethodRefresh(String gid) {
        ServiceCallbacksHighRes highRes = highResCallbacks;
        if (highRes != null) highRes.callImageGroupMethodService(gid);
    }

    public static void callImageMemberMethodRefresh(String id) {
        ServiceCallbacksHighRes highRes = highResCallbacks;
        if (highRes != null) highRes.callImageMemberMethodService(id);
    }

    // ---------------------------------------------------------------- sending

    private static final Runnable SEND_NEXT = new Runnable() {
        @Override
        public void run() {
            sendNext();
        }
    };

    public static void startAysncTaskResendMsg() {
        // Only queues SEND_NEXT on worker, so callers on any thread never run sendNext beside a
        // frame handler.
        worker.execute(SEND_NEXT);
    }

    // Sends the oldest queued row and waits for its ack; a row not acked in time is sent again.
    // The table's own rows decide what is sent: the queueValue preference drifts and is not read.
    private static void sendNext() {
        try {
            // While Connector reports the socket down, nothing is sent and no later run is
            // scheduled.
            if (!Connector.connected) return;
            // getAndSet clears the flag in one step; forgetting inFlight lets the row go out at
            // once on the new socket instead of after the timeout.
            if (sendScheduled.getAndSet(false)) inFlight = null;
            long now = System.currentTimeMillis();
            // Example: row A is sent at 0 s; a run at 10 s returns here, and the run scheduled for
            // 30 s finds the timeout passed and sends A again, since A is still the first row.
            if (inFlight != null && now - inFlightSince < ACK_TIMEOUT_MS) return;
            DBHelper db = db();
            Cursor c = db.getDataFromGroupMsgQueuetable();
            try {
                // An empty table ends the chain: no run is scheduled, so a new row needs another
                // startAysncTaskResendMsg.
                if (!c.moveToFirst()) {
                    inFlight = null;
                    return;
                }
                // The cursor's first row is the one sent; it stays in the table until onAck
                // deletes it, so a resend picks the same row.
                inFlight = c.getString(c.getColumnIndex("queueuuid_local"));
                inFlightSince = now;
                Connector.sendMsg(c.getString(c.getColumnIndex("grpmsgqueuetext")), prefs());
            } finally {
                c.close();
            }
            // onAck calls sendNext directly, so this scheduled run may find a newer row in flight
            // and return: row B sent by onAck at 5 s is left alone by A's run at 30 s and checked
            // by its own run at 35 s.
            worker.schedule(SEND_NEXT, ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // The exception is reported and the run ends; the worker thread goes on to its next
            // task.
            ApplicationLoader.trackException(e);
        }
    }

    // Tells the server the user has seen the chat up to msgId (the open chat calls this too).
    public static void sendViewed(String chatId, boolean isGroup, long msgId) {
        try {
            // The frame goes straight to Connector, not through groupmsgqueuetable, so sendNext
            // never sends it again.
            JSONObject frame = new JSONObject();
            frame.put("type", "viewed");
            frame.put("forGroup", isGroup);
            frame.put(isGroup ? "gid" : "uid", chatId);
            frame.put("msgId", msgId);
            Connector.sendMsg(frame.toString(), prefs());
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    // ---------------------------------------------------------------- receiving

    public static void onTextMessage(final String message, boolean fromReplay) {
        // Every frame is handled on worker in arrival order, one at a time, between queue sends.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                dispatch(message);
            }
        });
    }

    private static void dispatch(String message) {
        try {
            // Malformed JSON throws here and is reported by the catch below; nothing of the frame
            // is applied, not even its nid.
            JSONObject f = new JSONObject(message);
            // optString gives "" for a missing type, which matches no case; such a frame only
            // counts for nid below.
            switch (f.optString("type")) {
                case "ack":
                    onAck(f);
                    break;
                case "message":
                case "file":
                case "audio":
                case "sticker":
                case "location":
                case "event":
                case "custom":
                case "edit":
                    onChatMessage(f);
                    break;
                case "delivered":
                    // Receipt states: 2 delivered and 3 viewed, above the 1 that onAck sets when
                    // the server takes a message.
                    onReceipt(f, 2);
                    break;
                case "viewed":
                    onReceipt(f, 3);
                    break;
                case "read":
                    onAckGiven(f);
                    break;
                case "status":
                    onStatus(f);
                    break;
                case "typing":
                    onTyping(f);
                    break;
                case "delete":
                    onDelete(f);
                    break;
                case "group":
                    onGroupChanged(f.optString("gid"));
                    break;
                case "groupInvite":
                    onGroupInvite(f);
                    break;
                case "inviteWithdrawn":
                    onInviteWithdrawn(f.optString("gid"));
                    break;
                case "memberLeft":
                    onMemberLeft(f);
                    break;
                case "groupRemoved":
                    // isActive 1 keeps the list row and sends an open chat home; the declined join
                    // below passes 0, which shows the decline in the open chat instead.
                    endGroup(f.optString("gid"), R.string.removedFromGroup, 1);
                    break;
                case "groupDeleted":
                    endGroup(f.optString("gid"), R.string.groupDeletedByAdmin, 1);
                    break;
                case "joinRequest":
                    onJoinRequest(f);
                    break;
                case "joinApproved":
                    onJoinApproved(f.optString("gid"));
                    break;
                case "joinDeclined":
                    endGroup(f.optString("gid"), R.string.joinRequestDeclined, 0);
                    break;
                case "birthday":
                    onBirthday(f.optString("uid"), f.optString("dob"));
                    break;
                case "number":
                    onNumber(f.optString("phone"), f.optString("countryCode"));
                    break;
                case "email":
                    popup(new Intent(ApplicationLoader.getContext(), ShowPopupEmailActivity.class)
                            .putExtra("email", f.optString("email")).putExtra("oldUid", f.optString("oldUid")));
                    ServiceCallbacksForSettingFragment settings = settingCallbacks;
                    if (settings != null) settings.refreshEmail();
                    break;
                case "merged":
                    popup(new Intent(ApplicationLoader.getContext(), ShowPopupActivity.class)
                            .putExtra("oldUid", f.optString("oldUid")).putExtra("newUid", f.optString("newUid")));
                    break;
                case "unsupported":
                    popup(new Intent(ApplicationLoader.getContext(), UnsupportPopupActivity.class));
                    break;
                case "chatInvite":
                    onChatInvite(f);
                    break;
                case "chatAccepted":
                    // My invitation was accepted: the private row becomes active with isDecline 0.
                    privateRow(f.optString("uid"), 0, ApplicationLoader.getContext().getString(R.string.startYourChatMessageCommunication), 3);
                    break;
                case "chatDeclined":
                    privateRow(f.optString("uid"), 1, ApplicationLoader.getContext().getString(R.string.chatNotActive), 10);
                    break;
                case "chatLeft":
                    privateRow(f.optString("uid"), 1, getName(f.optString("uid"), db(), "") + " "
                            + ApplicationLoader.getContext().getString(R.string.left), 10);
                    break;
                case "chatWithdrawn":
                    onChatWithdrawn(f.optString("uid"));
                    break;
                case "accountDeleted":
                    onAccountDeleted(f.optString("uid"));
                    break;
                case "profile":
                    onProfile(f);
                    break;
            }
            // Runs after the handler, whatever the type: nid is a high-water mark, so with 40
            // stored a frame with 42 stores 42, and a later 41 or a frame without nid (0) leaves
            // 42.
            long nid = f.optLong("nid");
            if (nid > prefs().getLong("lastnotification", 0)) {
                ApplicationLoader.editSharedLong("lastnotification", nid);
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    // Our own frame reached the server: store its id and time, drop the queue row, send the next.
    private static void onAck(JSONObject f) {
        String localId = f.optString("localId");
        long msgId = f.optLong("msgId");
        String chatId = chatIdOf(f);
        DBHelper db = db();
        // Acks of read and delete frames name no chat: only their queue row goes. A repeated ack
        // (its row already gone) would set a delivered or viewed message back to sent.
        Cursor queued = db.getGidQueueFromLocalUuid(localId);
        // held tells whether the queue row still exists; it is read before the row is deleted
        // below.
        boolean held = queued.moveToFirst();
        queued.close();
        // Example: the first ack with msgId 57 updates the message rows; a repeated one finds no
        // queue row and goes straight to the delete.
        if (held && msgId > 0 && !chatId.isEmpty()) {
            boolean isGroup = f.optBoolean("forGroup");
            String type = isGroup ? "EtherGrp" : "EtherPrivate";
            // The server's time when the frame has one, else the local clock.
            long time = f.optLong("time", System.currentTimeMillis());
            if (isGroup) {
                // Group messages get three updates: server id and time, delivery state 1, and the
                // ack row keyed by localId.
                db.updategroupmsgTableMsgId(localId, msgId, time);
                db.updategroupmsgDelivered(localId, 1);
                db.updateGrpAck(localId, String.valueOf(msgId));
            } else {
                db.updatePrivateMsgId(localId, msgId, time);
                db.updatePrivateDelivered(localId, 1);
            }
            // The chat list row keeps the server id of its last message once acked.
            db.updateWorkspaceAsTypeAndTypeIds(String.valueOf(msgId), type, chatId, 1, localId, "sentMsg");
            WorkspaceMsg ws = workspace(type, chatId);
            // The list row changes only while its last message is this one; an ack for an older
            // message leaves it alone.
            if (ws != null && localId.equals(ws.getMsgUUID())) {
                ws.setMsgUUID(String.valueOf(msgId));
                ws.setMsgStatus(1);
                ServiceCallbacksForMain main = mainCallbacks;
                if (main != null) main.refreshRow(ws);
            }
            ServiceCallbacks chat = openChat(chatId);
            if (chat != null) chat.refreshMsgId(String.valueOf(msgId), localId);
            // lastSent holds the highest server id acked so far.
            if (msgId > prefs().getLong("lastSent", 0)) ApplicationLoader.editSharedLong("lastSent", msgId);
        }
        // The queue row is deleted in every case, even when none of the updates above ran.
        db.deleteRowFromGroupMsgQueue(localId);
        // inFlight is cleared only by its own ack; an ack for another row leaves the timer of the
        // row in flight running.
        if (localId.equals(inFlight)) inFlight = null;
        // Called directly because this already runs on worker, so the next row goes out without
        // waiting for the timeout.
        sendNext();
    }

    // A message from another user: stored once, shown in the chat list, the open chat or a notification.
    private static void onChatMessage(JSONObject f) {
        Context ctx = ApplicationLoader.getContext();
        DBHelper db = db();
        boolean isGroup = f.optBoolean("forGroup");
        String from = f.optString("from");
        // A private chat is keyed by the sender's uid, a group by its gid.
        String chatId = isGroup ? f.optString("gid") : from;
        String type = isGroup ? "EtherGrp" : "EtherPrivate";
        long msgId = f.optLong("msgId");
        long time = f.optLong("time", System.currentTimeMillis());
        // A frame without msg reads from an empty object, so every field below comes out empty.
        JSONObject m = f.optJSONObject("msg") != null ? f.optJSONObject("msg") : new JSONObject();
        // The sender's localUUID becomes our row key, and onDelete finds rows by it.
        String uuid = m.optString("localUUID", f.optString("localId"));
        // Raised before the duplicate check, so a repeated frame can raise it too.
        if (msgId > prefs().getLong("lastRecMsgId", 0)) ApplicationLoader.editSharedLong("lastRecMsgId", msgId);

        // An edit changes only the stored text and cast; the chat list and notifications stay as
        // they are.
        if ("edit".equals(f.optString("type"))) {
            if (isGroup) db.updateGroupMsgAndCast(uuid, chatId, from, m.optString("message"), "editMsg");
            else db.updatePrivateMsgAndCast(uuid, from, m.optString("message"), "editMsg");
            ServiceCallbacks chat = openChat(chatId);
            if (chat != null) chat.refreshTable();
            return;
        }
        // When checkMsgId returns false the frame is dropped before anything is stored.
        if (!db.checkMsgId(msgId, isGroup, "receivedMsg", uuid, uuid)) return;
        // A message for a group not known here: fetch the group first (it adds the chat list row).
        if (isGroup && db.getWorkspaceIdByType(type, chatId) == 0) {
            MethodClass.getGroupMembersForService(false, ctx, chatId, ApplicationLoader.getLink() + "group/members?gid=" + chatId, "");
        }

        Row r = toRow(f.optString("type"), m, type, chatId, uuid, db);
        String interval = f.optString("interval");
        // A message that asks for an ack (an event) is stored with ack state 1: its ack icon can be tapped.
        int ack = f.optBoolean("reqAck") ? 1 : 0;
        // The quoted message's text, uuid and author are stored with the row so it can show the
        // reply.
        String orgMsg = m.optString("repliedMsg"), orgUuid = m.optString("repliedMsgUUID"), orgUid = m.optString("repliedMsgUid");
        if (isGroup) {
            db.insertgroupmsgtable_data(uuid, msgId, r.text, "receivedMsg", r.cast, chatId, from, time, ack, 0, r.fileId,
                    r.lat, r.lng, r.address, r.desc, r.time, r.date, "", "", "", interval, 0, 0, 0, "",
                    "", "", orgMsg, orgUuid, orgUid, uuid, r.fileText);
        } else {
            // The private insert passes the sender twice, as chat id and as sender.
            db.insertprivatemsgtable_data(uuid, msgId, r.text, "receivedMsg", r.cast, from, from, ack, "", time, r.fileId,
                    r.lat, r.lng, r.address, r.desc, r.time, r.date, "", "", "", interval, 0, "",
                    "", orgMsg, orgUuid, uuid, orgUid, r.fileText);
        }

        String senderName = getName(from, db, "");
        // Plain messages, and custom ones that kept the textMsg cast, preview their text; other
        // kinds preview their label, such as the sent-photo string for an image.
        boolean textLike = "message".equals(f.optString("type")) || r.cast.equals("textMsg");
        String preview = textLike ? r.text : r.label;
        ServiceCallbacks chat = openChat(chatId);
        // Seen needs the chat open and the app in the foreground; then the unread count is not
        // raised and a viewed receipt goes back at once.
        boolean seen = chat != null && Constant.ForeGround;
        // Only group rows carry the sender's name on the chat list.
        WorkspaceMsg ws = updateChatList(db, type, chatId, preview, textLike ? 7 : 28, time, !seen,
                isGroup ? senderName : "", String.valueOf(msgId));
        if (seen) {
            chat.refreshTable();
            sendViewed(chatId, isGroup, msgId);
        } else if (ws.getMute() == 0) {
            // Group notifications are titled with the group name and prefix the preview with the
            // sender, as in "Ann: hi".
            notifyChat(chatId, isGroup, isGroup ? groupName(chatId) : senderName,
                    isGroup ? senderName + ": " + preview : preview);
        }
    }

    // Local row fields of one received kind, laid out as the sender's own row.
    private static final class Row {
        /**
         * Empty strings and a textMsg cast are the defaults, so any field a kind does not set is
         * stored empty.
         */
        String text = "", label = "", cast = "textMsg", lat = "", lng = "", address = "", desc = "", time = "", date = "", fileText = "";
        int fileId = 0;
    }

    /**
     * Sticker, location, file and audio kinds also get an upload_file row whose id goes into
     * fileId.
     */
    private static Row toRow(String kind, JSONObject m, String chatType, String chatId, String uuid, DBHelper db) {
        Context ctx = ApplicationLoader.getContext();
        Row r = new Row();
        switch (kind) {
            case "message":
                r.text = m.optString("message");
                r.cast = ChatScreenActivity.castOf(r.text);
                break;
            case "sticker":
                r.cast = "stickerMsg";
                r.text = r.label = ctx.getString(R.string.sentSticker);
                // A sticker's upload row carries the sticker id in the name column and png as the
                // extension.
                r.fileId = uploadRow(db, "", "", m.optString("id"), "", "png", "", chatType, chatId, "sticker", "");
                break;
            case "location":
                r.cast = "locationMsg";
                r.text = r.label = ctx.getString(R.string.sentLocation);
                r.lat = m.optString("lat");
                r.lng = m.optString("lng");
                // The location's preview goes into the avatar column, while lat and lng stay on
                // the message row.
                r.fileId = uploadRow(db, "", "", "", "", "", m.optString("preview"), chatType, chatId, "location", "");
                break;
            // Events get no upload row, so their fileId stays 0.
            case "event":
                r.cast = "eventMsg";
                r.label = ctx.getString(R.string.sentEvent);
                r.text = m.optString("title");
                r.lat = m.optString("lat");
                r.lng = m.optString("lng");
                r.address = m.optString("eventLocation");
                r.desc = m.optString("description");
                r.time = m.optString("time");
                r.date = m.optString("date");
                break;
            case "custom":
                customRow(r, m, chatId, uuid, db);
                break;
            default: // file, audio
                // msg.fileType wins; without it an audio frame means audio and any other frame
                // means file.
                String fileType = m.optString("fileType", "audio".equals(kind) ? "audio" : "file");
                switch (fileType) {
                    case "image":
                        r.cast = "imageMsg";
                        r.label = ctx.getString(R.string.sentPhoto);
                        break;
                    case "video":
                        r.cast = "videoMsg";
                        r.label = ctx.getString(R.string.sentVideo);
                        break;
                    case "audio":
                        r.cast = "audioMsg";
                        r.label = ctx.getString(R.string.sentAudio);
                        break;
                    default:
                        r.cast = "fileMsg";
                        r.label = ctx.getString(R.string.sentFile);
                }
                r.text = r.label;
                r.fileText = m.optString("fileText");
                String name = m.optString("name");
                // The extension follows the last dot: "report.v2.pdf" gives "pdf", and a name
                // without a dot gives "".
                String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
                r.fileId = uploadRow(db, m.optString("id"), m.optString("key"), name, m.optString("size"), ext,
                        m.optString("preview"), chatType, chatId, fileType, m.optString("expiresIn"));
        }
        // Kinds that set only text, such as message, use it as their label too.
        if (r.label.isEmpty()) r.label = r.text;
        return r;
    }

    private static void customRow(Row r, JSONObject m, String chatId, String uuid, DBHelper db) {
        Context ctx = ApplicationLoader.getContext();
        // Any other customType keeps the textMsg cast and stores its message text.
        switch (m.optString("customType")) {
            case "contact":
                r.cast = "contactMsg";
                r.label = ctx.getString(R.string.sentContact);
                r.text = m.optString("name");
                r.address = m.optString("avatar");
                // The shared contact's phones and emails go into their own table, keyed by the
                // message uuid.
                db.insertShareContact(uuid, m.optString("phones"), m.optString("emails"), chatId);
                break;
            case "userAddress":
                r.cast = "addressMsg";
                r.label = ctx.getString(R.string.address);
                r.lat = m.optString("lat");
                r.lng = m.optString("lng");
                r.address = m.optString("address");
                break;
            case "productBuy":
                r.cast = "productBuy";
                r.label = ctx.getString(R.string.newProduct);
                r.text = m.optString("productInfo");
                break;
            case "OrderPlaced":
                r.cast = "OrderPlaced";
                r.text = r.label = ctx.getString(R.string.orderPlacedMsg);
                break;
            default:
                r.text = m.optString("message");
        }
    }

    // A received file's upload_file row (not downloaded: empty path, fileStart 0).
    private static int uploadRow(DBHelper db, String md, String key, String name, String size, String ext, String avatar,
                                 String chatType, String chatId, String mediaType, String expiresIn) {
        // The id is the stored counter plus one, read and written under fileIdLock so two threads
        // never take the same id: a counter of 41 gives row 42 and stores 42.
        int id;
        synchronized (fileIdLock) {
            id = prefs().getInt("fileTableId", 0) + 1;
            ApplicationLoader.editSharedInt("fileTableId", id);
        }
        db.insertUploadFile(id, md, "", key, name, size, ext, avatar, "", chatType, chatId, mediaType, 0, "", "", "", expiresIn);
        return id;
    }

    // Puts the message on the chat's list row (creating it when missing) and refreshes the main screen.
    private static WorkspaceMsg updateChatList(DBHelper db, String type, String chatId, String preview, int msgType,
                                               long time, boolean unread, String senderName, String msgUuid) {
        // The unread count is the row's current count, plus one when unread: 2 becomes 3, and a
        // chat with no row starts at 1.
        int unreadCount = 0;
        Cursor c = db.getWorkspaceForNotification(chatId, type);
        // message_read holds the row's unread count.
        if (c.moveToFirst()) unreadCount = c.getInt(c.getColumnIndex("message_read"));
        c.close();
        if (unread) unreadCount++;
        int id;
        // Finding or making the row and taking a wsId happen under chatInviteDataLock, the lock
        // onGroupInvite holds for its rows too, so two callers cannot take the same wsId.
        synchronized (chatInviteDataLock) {
            id = db.getWorkspaceIdByType(type, chatId);
            if (id == 0) {
                // wsId starts at 1 and is advanced before the insert.
                id = prefs().getInt("wsId", 1);
                ApplicationLoader.editSharedInt("wsId", id + 1);
                db.insertworkspacemsgtable_data(id, type, chatId, preview, "0", time, 1, "", "", 0, msgType, unreadCount,
                        "receivedMsg", 0, 0, senderName, msgUuid, 0);
            } else {
                db.updateWorkspaceMsgTable(chatId, type, preview, "0", time, msgType, unreadCount, "receivedMsg", 0, 0,
                        senderName, msgUuid);
            }
        }
        // A chat new to memory gets a WorkspaceMsg stored in both maps under the key type plus
        // trimmed id, the key workspace() looks up.
        WorkspaceMsg ws = workspace(type, chatId);
        if (ws == null) {
            ws = new WorkspaceMsg();
            ws.setId(id);
            ws.setType(type);
            ws.setTypeId(chatId);
            ws.setIsActive(1);
            ws.setName(type.equals("EtherGrp") ? groupName(chatId) : getName(chatId, db, ""));
            Constant.workspaceMsgMap.put(id, ws);
            Constant.msgKeyMap.put(type + chatId.trim(), id);
        }
        // Every field is reset to a received message, for example status 0 and ack "0", so nothing
        // of the previous last message remains on the row.
        ws.setMessage(preview);
        ws.setDateTime(time);
        ws.setMessageType(msgType);
        ws.setMessageRead(unreadCount);
        ws.setAck("0");
        ws.setMsgCast("receivedMsg");
        ws.setMsgStatus(0);
        ws.setSenderName(senderName);
        ws.setMsgUUID(msgUuid);
        ws.setDeleteChat(0);
        ServiceCallbacksForMain main = mainCallbacks;
        if (main != null) {
            main.refreshRow(ws);
            main.sortRow(ws);
        }
        return ws;
    }

    // delivered (2) or viewed (3) for our own messages: one message, or all up to msgId when viewed.
    private static void onReceipt(JSONObject f, int status) {
        DBHelper db = db();
        boolean isGroup = f.optBoolean("forGroup");
        String chatId = chatIdOf(f);
        String type = isGroup ? "EtherGrp" : "EtherPrivate";
        long msgId = f.optLong("msgId");
        // Viewed covers every message up to msgId (1 to 57 for msgId 57); delivered covers msgId
        // alone (57 to 57).
        long from = status == 3 ? 1 : msgId;
        if (isGroup) {
            // The group's per-member reports change in grp_ack_table; the read screen is refreshed
            // whether or not a row matched.
            groupReceipt(db, chatId, f.optString("from"), from, msgId, status, f.optLong("time", System.currentTimeMillis()));
            ServiceCallbackForRead read = readCallbacks;
            if (read != null) read.refreshReadScreen();
        } else if (status == 2) {
            // Skips rows already viewed.
            db.updatePrivatemsgTableDelivered(String.valueOf(msgId), 2);
        } else {
            // Viewed marks every sentMsg row of the chat from from to msgId with state 3.
            db.updatePrivateDeliveredForRecieved(chatId, "sentMsg", 3, from, msgId);
        }
        WorkspaceMsg ws = workspace(type, chatId);
        // The list row moves up only when its last message is ours, its status is lower and its
        // server id lies in the range; before its ack the row holds a localId, which isIn rejects.
        if (ws != null && "sentMsg".equals(ws.getMsgCast()) && ws.getMsgStatus() < status && isIn(ws.getMsgUUID(), from, msgId)) {
            db.updateWorkspaceAsTypeAndTypeIds(ws.getMsgUUID(), type, chatId, status, ws.getMsgUUID(), "sentMsg");
            ws.setMsgStatus(status);
            ServiceCallbacksForMain main = mainCallbacks;
            if (main != null) main.refreshRow(ws);
        }
        ServiceCallbacks chat = openChat(chatId);
        if (chat != null) {
            if (status == 2) chat.refreshDelived(String.valueOf(msgId), chatId);
            else chat.refreshViewed(String.valueOf(msgId), chatId);
        }
    }

    // grp_ack_table: unreadUid "u1,u2" -> uid_delivered "u#time" -> viewedUid "u#time".
    private static void groupReceipt(DBHelper db, String gid, String uid, long lo, long hi, int status, long time) {
        // Only ack rows of this group with ids from lo to hi, both inclusive, are read.
        Cursor c = db.getReadableDatabase().rawQuery(
                "select uuid, ack_msgid, unreadUid, uid_delivered, viewedUid from grp_ack_table where ack_gid = ? and ack_msgid >= ? and ack_msgid <= ?",
                new String[]{gid, String.valueOf(lo), String.valueOf(hi)});
        while (c.moveToNext()) {
            String uuid = c.getString(0);
            // The member leaves the unreached list in both cases.
            String unread = without(c.getString(2), uid);
            String delivered = nonNull(c.getString(3));
            String viewed = nonNull(c.getString(4));
            // A member who already viewed is skipped, so a late delivered receipt never moves them
            // back.
            if (has(viewed, uid)) continue;
            if (status == 2) {
                if (!has(delivered, uid)) delivered = with(delivered, uid + "#" + time);
                db.updateGrpDeliveredReport(uuid, delivered, unread);
            } else {
                delivered = without(delivered, uid);
                // Viewing moves the member from delivered to viewed: delivered "u1#5" and viewed
                // "" become "" and "u1#9".
                viewed = with(viewed, uid + "#" + time);
                db.updateGrpViewedReport(uuid, viewed, delivered, unread);
            }
            // The message tick: delivered once nobody is left unreached, viewed once everybody viewed.
            if (unread.isEmpty()) db.updategroupmsgDelivered(uuid, delivered.isEmpty() ? 3 : 2);
        }
        c.close();
    }

    // Someone acknowledged our message (reqAck) by tapping its ack icon.
    private static void onAckGiven(JSONObject f) {
        DBHelper db = db();
        boolean isGroup = f.optBoolean("forGroup");
        String chatId = chatIdOf(f);
        long msgId = f.optLong("msgId");
        String uuid = null;
        // A private ack counts as one; for groups the readers are counted below.
        int count = 1;
        if (isGroup) {
            Cursor c = db.getDataFromGrpMsgAck(msgId);
            if (c.moveToFirst()) {
                uuid = c.getString(c.getColumnIndex("uuid"));
                String read = nonNull(c.getString(c.getColumnIndex("read")));
                String from = f.optString("from");
                // A repeated ack from the same member is not added twice: read "a,b" with from c
                // gives "a,b,c" and count 3, and a second c leaves 3.
                if (!has(read, from)) read = with(read, from);
                db.updateGrpReadUnReadTag(uuid, read, without(c.getString(c.getColumnIndex("unread")), from));
                count = read.split(",").length;
                // The sentMsg row gets ack state 2 along with the reader count.
                db.updategroupmsgAckCount(String.valueOf(msgId), "sentMsg", 2, count);
            }
            c.close();
            ServiceCallbackForAck ack = ackCallbacks;
            if (ack != null) ack.refreshAckScreen();
        } else {
            db.updatePrivateByMsgId(String.valueOf(msgId), chatId, "sentMsg", 2);
            Cursor c = db.getPrivateUidByMsgId(msgId, "sentMsg");
            if (c.moveToFirst()) uuid = c.getString(c.getColumnIndex("uuid_local"));
            c.close();
        }
        ServiceCallbacks chat = openChat(chatId);
        if (chat != null) chat.refreshAck(String.valueOf(msgId), count, chatId);
        ServiceCallbacksShowEvent showEvent = showEventCallbacks;
        // uuid stays null when no message row matched, and then the event screen is not told.
        if (showEvent != null && uuid != null) showEvent.refreshAckShow(uuid, 2);
    }

    // Presence of a peer: the open private chat shows "online" or when it was last seen.
    private static void onStatus(JSONObject f) {
        // Presence is not stored; unless the peer's chat is open, the frame does nothing.
        ServiceCallbacks chat = openChat(f.optString("uid"));
        if (chat == null) return;
        if (f.optBoolean("online")) {
            chat.refreshStatus("online");
        } else {
            chat.refreshStatus(ApplicationLoader.getContext().getString(R.string.lastSeen) + " "
                    + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(f.optLong("lastSeen"))));
        }
    }

    private static void onTyping(JSONObject f) {
        boolean isGroup = f.optBoolean("forGroup");
        String chatId = chatIdOf(f);
        boolean typing = f.optBoolean("typing");
        ServiceCallbacks chat = openChat(chatId);
        if (chat != null) chat.refreshChatWindow(typing);
        WorkspaceMsg ws = workspace(isGroup ? "EtherGrp" : "EtherPrivate", chatId);
        ServiceCallbacksForMain main = mainCallbacks;
        if (ws != null) {
            // Groups show who is typing; a private chat passes an empty name.
            String name = isGroup ? getName(f.optString("from"), db(), "") : "";
            ws.setIsTyping(typing);
            ws.setTypeStatus(typing ? name : "");
            if (main != null) main.refreshTyping(ws.getId(), name, typing);
        }
    }

    // The sender deleted messages; they are named by the sender's localUUIDs, which are our row keys.
    private static void onDelete(JSONObject f) {
        JSONArray ids = f.optJSONArray("localIds");
        // A missing or empty localIds array changes nothing.
        if (ids == null || ids.length() == 0) return;
        String chatId = chatIdOf(f);
        StringBuilder csv = new StringBuilder();
        for (int i = 0; i < ids.length(); i++) {
            // The ids are joined as "a,b,c" for the database calls; the open chat then removes
            // each one.
            if (i > 0) csv.append(',');
            csv.append(ids.optString(i));
        }
        if (f.optBoolean("forGroup")) db().deleteRowByMsgIds(csv.toString(), chatId);
        else db().deleteRowByMsgIdsPrivate(csv.toString(), chatId);
        ServiceCallbacks chat = openChat(chatId);
        if (chat != null) {
            for (int i = 0; i < ids.length(); i++) chat.refreshDeleteMsg(ids.optString(i));
        }
    }

    // Members, name, image or state of a group changed: fetch it again (ends in refreshHomeScreen).
    private static void onGroupChanged(String gid) {
        if (gid.isEmpty()) return;
        MethodClass.getGroupMembersForService(false, ApplicationLoader.getContext(), gid,
                ApplicationLoader.getLink() + "group/members?gid=" + gid, "");
        // The member fetch refreshes the lists when done; the open chat's header is refreshed at
        // once with nameChanged true.
        refreshChatHeader(gid, true);
    }

    // Invited to a group or handle: the invitation row and its chat list row, then a notification that
    // opens GroupInviteActivity. Added at once (joined), it is accepted here as GroupInviteActivity does.
    private static void onGroupInvite(JSONObject f) {
        Context ctx = ApplicationLoader.getContext();
        DBHelper db = db();
        String gid = f.optString("gid");
        if (gid.isEmpty()) return;
        // The invite type depends on isHandle and keys both the invite row and its chat list row.
        boolean isHandle = f.optBoolean("isHandle");
        String type = isHandle ? "handleInvite" : "groupInvite";
        String name = f.optString("name"), desc = f.optString("desc"), img = f.optString("img");
        String adminUid = f.optString("adminUid"), adminName = f.optString("adminName");
        String adminPhone = f.optString("adminPhone"), adminImg = f.optString("adminImg");
        int isPrivate = f.optBoolean("isPrivate") ? 1 : 0;
        long time = f.optLong("time", System.currentTimeMillis());
        // #username# becomes the admin's name as known here, else the frame's adminName.
        String text = ctx.getString(R.string.wantedMsgGroup).replace("#username#", getName(adminUid, db, adminName));
        synchronized (chatInviteDataLock) {
            // Deleting first makes a repeated invite replace the earlier row.
            db.deleteGrpInviteGid(gid);
            db.insertGrpInvite(type, gid, text, time, name, desc, img, adminUid, adminName, adminPhone, adminImg, isPrivate);
            if (db.getWorkspaceIdByType(type, gid) == 0) {
                int id = prefs().getInt("wsId", 1);
                ApplicationLoader.editSharedInt("wsId", id + 1);
                db.insertworkspacemsgtable_data(id, type, gid, text, "0", time, 0, "", "", 0, 1, 0, "", 0, 0, "", "", 0);
            } else {
                db.updateWorkspaceAsTypeAndUidMain(0, 0, type, gid, text, time, 1, 0, "", "");
            }
        }
        // The in-memory chat list is rebuilt from the database, since the rows above were written
        // straight to it.
        MainScreenActivity.reloadWorkSpaceMap(ctx);
        if (f.optBoolean("joined")) {
            // Already a member: the invitation is confirmed and the members fetched, a handle
            // through its own fetch.
            MethodClass.confirmGroupInvite(isHandle, ctx, adminUid, adminPhone, adminName, adminImg, gid, name, desc, img, isPrivate);
            String link = ApplicationLoader.getLink() + "group/members?gid=" + gid;
            if (isHandle) MethodClass.getGroupMembersForServiceHandle(ctx, gid, link, type);
            else MethodClass.getGroupMembers(ctx, gid, link, type);
        } else {
            Intent open = new Intent(ctx, GroupInviteActivity.class);
            open.putExtra("chatId", gid);
            open.putExtra("isHandle", isHandle);
            open.putExtra("noti_grp_name", name);
            open.putExtra("noti_grp_desc", desc);
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // gid.hashCode() is also the id notifyChat uses for this group, so a later message
            // notification replaces this one.
            post(ctx, gid.hashCode(), name, text, open);
        }
        refreshHomeScreen(gid, false);
    }

    // The invitation was withdrawn, or its group deleted before I answered: its rows go.
    private static void onInviteWithdrawn(String gid) {
        DBHelper db = db();
        db.deleteGrpInviteGid(gid);
        // Both invite kinds are removed, since the frame does not say which one it was.
        db.deleteWorkspaceMsgByTypeId("groupInvite", gid);
        db.deleteWorkspaceMsgByTypeId("handleInvite", gid);
        MainScreenActivity.reloadWorkSpaceMap(ApplicationLoader.getContext());
        refreshHomeScreen(gid, false);
    }

    // Another member left or was removed: the member's rows go, a "<name> left" line is shown, the group is fetched again.
    private static void onMemberLeft(JSONObject f) {
        DBHelper db = db();
        String gid = f.optString("gid"), uid = f.optString("uid");
        db.deleteGroupMemberUidANdStatus(gid, uid, "EtherGrpMember");
        db.deleteGroupAdminTableUid(uid, gid);
        GroupInfo info = GroupMessageLoader.groupMsgMap.get(gid);
        // The member also leaves the cached admin list.
        if (info != null) info.adminUIds.remove(uid);
        String name = getName(uid, db, f.optString("name"));
        String left = ApplicationLoader.getContext().getString(R.string.left);
        // The list shows the first word of the name, the chat the whole name: "Ann Lee" gives "Ann
        // left" and "Ann Lee left".
        String first = name.contains(" ") ? name.substring(0, name.indexOf(' ')) : name;
        // A random uuid keys the local line, which has no server id (0).
        loadData(db, gid, UUID.randomUUID().toString(), first + " " + left, name + " " + left, System.currentTimeMillis(), uid, prefs());
        // onGroupChanged fetches the group again and refreshes the open chat's header.
        onGroupChanged(gid);
    }

    // The group ended for me (removed, deleted, or my join request declined): it stays on the list with
    // the reason, as after leaving (AdapterFragDetails), and its open screens go home.
    private static void endGroup(String gid, int reason, int isActive) {
        DBHelper db = db();
        String text = ApplicationLoader.getContext().getString(reason);
        // Members, admins and unsent queue rows of the group are dropped, and the group and its
        // handle are marked deleted.
        db.deleteGroupMemberGid(gid);
        db.deleteGroupAdminTableGid(gid);
        db.deleteGrpQueueDataByGid(gid);
        db.updateGroupIsDeleted(gid, 1);
        db.updateHandleIsDeletedByGid(gid, 1);
        // The list row shows the reason, in the database here and in memory below.
        db.updateWorkspaceAsTypeAndUid(1, "EtherGrp", gid, text, 10, isActive, "EtherGrp", 0, "", "");
        GroupInfo info = GroupMessageLoader.groupMsgMap.get(gid);
        if (info != null) {
            info.adminUIds.clear();
            // The cached GroupInfo is marked deleted and loses its admins.
            info.setIsDeleted(1);
        }
        WorkspaceMsg ws = workspace("EtherGrp", gid);
        if (ws != null) {
            ws.setIsActive(isActive);
            ws.setIsDecline(1);
            ws.setMessage(text);
            ws.setMsgStatus(0);
            ws.setMsgCast("");
            ws.setMessageType(10);
            ServiceCallbacksForMain main = mainCallbacks;
            if (main != null) main.refreshRow(ws);
        }
        ServiceCallbacks chat = openChat(gid);
        if (chat != null) {
            // 0 (a declined join) keeps the open chat and shows the decline; 1 sends it home.
            if (isActive == 0) chat.refreshJoinDecline();
            else chat.goHomeScreen();
        }
        // The group's detail and member screens go home only when they show this group.
        if (gid.equals(Constant.getTempId())) {
            ServiceForGetailGroup group = groupCallbacks;
            if (group != null) group.goHomeScreen();
            ServiceForMemberGroup member = memberCallbacks;
            if (member != null) member.goHomeScreen();
        }
        // Posted in every case, subject to the group notification settings applied in notifyChat.
        notifyChat(gid, true, groupName(gid), text);
    }

    // Someone asks to join a handle I administer: the request row, the open screens, and a
    // notification that opens JoinRequestActivity.
    private static void onJoinRequest(JSONObject f) {
        Context ctx = ApplicationLoader.getContext();
        DBHelper db = db();
        String gid = f.optString("gid"), uid = f.optString("uid");
        // Stored once per gid and uid, so a repeated request adds no row.
        if (db.getJoinRequest(gid, uid) == 0) db.insertJoinRequest(gid, uid, f.optString("firstName"), f.optString("lastName"));
        ServiceCallbackJoinRequest requests = joinRequestCallbacks;
        if (requests != null) requests.refreshJoinRequest();
        ServiceCallbacks chat = openChat(gid);
        if (chat != null) chat.refreshJoinRequest();
        Intent open = new Intent(ctx, JoinRequestActivity.class);
        open.putExtra("chatId", gid);
        open.putExtra("isHandle", true);
        open.putExtra("notiCome", true);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String name = (f.optString("firstName") + " " + f.optString("lastName")).trim();
        // An id of its own, apart from the group's chat notification; a new request to the same
        // handle replaces the last one's notification.
        post(ctx, ("joinRequest" + gid).hashCode(), groupName(gid), ctx.getString(R.string.joinRequest) + ": " + name, open);
    }

    // My request to join a handle was approved (or the handle auto-joins): fetching it makes it active.
    private static void onJoinApproved(String gid) {
        Context ctx = ApplicationLoader.getContext();
        MethodClass.getGroupMembersForServiceHandle(ctx, gid, ApplicationLoader.getLink() + "group/members?gid=" + gid, "");
        refreshHomeScreen(gid, false);
        refreshChatHeader(gid, false);
        notifyChat(gid, true, groupName(gid), ctx.getString(R.string.joinSuccessMsg));
    }

    // A contact's date of birth ("dd - MM - yyyy"): stored, and the wish is scheduled with AlarmReceiver.
    private static void onBirthday(String uid, String dob) {
        // Skips an empty uid, a dob too short to slice, and my own birthday.
        if (uid.isEmpty() || dob.length() < 7 || uid.equals(prefs().getString("uid", ""))) return;
        DBHelper db = db();
        // "05 - 11 - 1990" gives day "05" at offset 0 and month "11" at offset 5, stored as
        // "05/11".
        String birthDate = dob.substring(0, 2).trim() + "/" + dob.substring(5, 7).trim();
        Cursor c = db.getBirthData(uid);
        String known = c.moveToFirst() ? c.getString(c.getColumnIndex("birth_full_date")) : null;
        c.close();
        // An unchanged date neither rewrites the row nor schedules another alarm.
        if (dob.equals(known)) return;
        if (known == null) db.insertBithdayTable(uid, birthDate, dob);
        else db.updateBirthtable(uid, birthDate, dob);

        Calendar when = Calendar.getInstance();
        when.set(Calendar.MONTH, Integer.parseInt(dob.substring(5, 7).trim()) - 1);
        when.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dob.substring(0, 2).trim()));
        when.set(Calendar.HOUR_OF_DAY, 0);
        when.set(Calendar.MINUTE, 1);
        when.set(Calendar.SECOND, 0);
        // A date already past this year moves to next year: on June 10 a March 5 birthday fires
        // next March 5 at 00:01.
        if (when.getTimeInMillis() < System.currentTimeMillis()) when.add(Calendar.YEAR, 1);
        Context ctx = ApplicationLoader.getContext();
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        intent.putExtra("uid", uid);
        // notiId is the uid's hash code, passed on to AlarmReceiver.
        intent.putExtra("notiId", (long) uid.hashCode());
        // Each alarm takes a new request code from alarmValue, so its PendingIntent does not
        // replace one made for another contact.
        int alarmValue = prefs().getInt("alarmValue", 0);
        ApplicationLoader.editSharedInt("alarmValue", alarmValue + 1);
        PendingIntent pi = PendingIntent.getBroadcast(ctx, alarmValue, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time and wakes the device; from Android 4.4 set() may
        // deliver the alarm late.
        if (am != null) am.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pi);
    }

    // ---------------------------------------------------------------- account and private chat events

    // My number changed (verified from MyAccountActivity): the prefs HomeScreenActivity sets at sign-up.
    private static void onNumber(String phone, String countryCode) {
        ApplicationLoader.editSharedString("user_phoneNum", phone);
        // The plus sign is URL-encoded as %2B.
        ApplicationLoader.editSharedString("user_totalNumber", phone.replace("+", "%2B"));
        ApplicationLoader.editSharedString("PHONECODE", countryCode);
        ApplicationLoader.editSharedString("country_code", countryCode);
        // The same code without the plus: "+91" gives "91".
        ApplicationLoader.editSharedString("ONLYPHONECODE", countryCode.replace("+", ""));
        ServiceCallbacksForSettingFragment settings = settingCallbacks;
        if (settings != null) settings.refreshNumber();
        ServiceCallBackFragment fragment = fragmentCallbacks;
        if (fragment != null) fragment.refreshNumberOwn();
    }

    private static void popup(Intent intent) {
        // Starting an activity from the application context needs NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationLoader.getContext().startActivity(intent);
    }

    // Someone invites me to a private chat: the invitation row, or with autoConfirm the open chat
    // (as UserDetailActivity's confirm makes it), then a notification.
    private static void onChatInvite(JSONObject f) throws Exception {
        Context ctx = ApplicationLoader.getContext();
        String uid = f.optString("uid");
        String name = (f.optString("firstName") + " " + f.optString("lastName")).trim();
        // The single invite is wrapped as {"invites": [frame]} for chatInvitesUpdate.
        ProfileScreenActivity.chatInvitesUpdate(new JSONObject().put("invites", new JSONArray().put(f)), ctx);
        boolean open = f.optBoolean("autoConfirm");
        if (open) {
            // A JSON null avatar is passed as "", since Android's optString would turn it into the
            // text "null".
            MethodClass.confirmChatMethod(ctx, uid, f.isNull("avatar") ? "" : f.optString("avatar"), name, f.optString("phone"));
            db().deleteChatInviteUid(uid);
        }
        refreshContact();
        Intent chat = new Intent(ctx, ChatScreenActivity.class);
        // With autoConfirm the tap opens the active private chat; otherwise it opens the
        // invitation (type chatInvite, isActive 0).
        chat.putExtra("type", open ? "EtherPrivate" : "chatInvite");
        chat.putExtra("chatId", uid);
        chat.putExtra("isActive", open ? 1 : 0);
        chat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // uid.hashCode() is the id notifyChat uses for this chat, so later messages replace this
        // notification.
        post(ctx, uid.hashCode(), name, f.optString("message"), chat);
    }

    // The private chat row with uid (my invitation to uid): active, or declined/left (active with
    // isDecline 1, as UserDetailActivity marks a chat it left), showing text.
    private static void privateRow(String uid, int isDecline, String text, int msgType) {
        long now = System.currentTimeMillis();
        db().updateWorkspaceAsTypeAndUidMain(isDecline, 1, "EtherPrivate", uid, text, now, msgType, 0, "", "");
        WorkspaceMsg ws = workspace("EtherPrivate", uid);
        ServiceCallbacksForMain main = mainCallbacks;
        if (ws != null) {
            ws.setIsActive(1);
            ws.setIsDecline(isDecline);
            ws.setMessage(text);
            ws.setMessageType(msgType);
            ws.setDateTime(now);
            ws.setMsgStatus(0);
            ws.setMsgCast("");
            ws.setSenderName("");
            if (main != null) {
                main.refreshRow(ws);
                main.sortRow(ws);
            }
        }
        ServiceCallbacks chat = openChat(uid);
        if (chat != null && isDecline == 1) chat.refreshJoinDecline();
    }

    // uid withdrew the invitation to me: its rows go.
    private static void onChatWithdrawn(String uid) {
        DBHelper db = db();
        // Both rows go under chatInviteDataLock, then the list is rebuilt from the database.
        synchronized (chatInviteDataLock) {
            db.deleteChatInviteUid(uid);
            db.deleteWorkspaceMsgByTypeId("chatInvite", uid);
        }
        MainScreenActivity.reloadWorkSpaceMap(ApplicationLoader.getContext());
        refreshContact();
    }

    // uid deleted the account: our chat stays, closed, showing "Deleted account".
    private static void onAccountDeleted(String uid) {
        DBHelper db = db();
        String text = ApplicationLoader.getContext().getString(R.string.accountDeleted);
        Cursor c = db.getWorkspaceActiveNdDeclineStatus(uid, "EtherPrivate");
        // mode and modeType come from the private row when it exists; a missing row leaves both
        // empty.
        String mode = c.moveToFirst() ? nonNull(c.getString(c.getColumnIndex("chatmode"))) : "";
        String modeType = mode.isEmpty() ? "" : nonNull(c.getString(c.getColumnIndex("chatmodetype")));
        c.close();
        // updateWorkspaceForAccountDeleted finds the row by its chat mode: an empty one would match other rows.
        if (mode.isEmpty()) db.updateWorkspaceAsTypeAndUid(1, "EtherPrivate", uid, text, 10, 1, "EtherPrivate", 0, "", "");
        else db.updateWorkspaceForAccountDeleted(1, modeType, mode, text, System.currentTimeMillis(), 10, 1, 0, "", "");
        MainScreenActivity.reloadWorkSpaceMap(ApplicationLoader.getContext());
        refreshContact();
        ServiceCallbacks chat = openChat(uid);
        if (chat != null) chat.refreshJoinDecline();
    }

    // A user's name or status changed: the server-name rows and contact caches (as Foreground stores
    // them from user/details), the chat list's names, then the lists.
    private static void onProfile(JSONObject f) {
        DBHelper db = db();
        String uid = f.optString("uid"), first = f.optString("firstName"), last = f.optString("lastName");
        // The server-name row is written even when uid is not a known contact.
        db.insertUserServerInfo(uid, first, last, f.optString("status"));
        UidDataClass known = ContactsLoaderDB.uidMap.get(uid);
        if (known != null) {
            known.setFirstName(first);
            known.setLastName(last);
            known.setStatus(f.optString("status"));
            // The phone and email caches are keyed by their ids as strings.
            Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(known.getPhoneId()));
            Email email = ContactsLoaderDB.emailMap.get(String.valueOf(known.getEmailId()));
            int userId = -1;
            if (phone != null) {
                db.updateFirstAndLastByPhoneId(known.getPhoneId(), first, last);
                phone.setFirstName(first);
                phone.setLastName(last);
                userId = phone.getUserId();
            }
            if (email != null) {
                db.updateFirstAndLastNameByEmailId(known.getEmailId(), first, last);
                email.setFirstName(first);
                email.setLastName(last);
                // When both exist the email's user id wins, being read last; with neither, userId
                // stays -1.
                userId = email.getUserId();
            }
            UserDetails details = ContactsLoaderDB.userDetailsMap.get(userId);
            if (details != null) {
                db.updateFirstAndLastNameByUserId(userId, first, last);
                details.setFirstName(first);
                details.setLastName(last);
            }
        }
        // A contact name saved on the device still wins over the new server name.
        String name = getName(uid, db, (first + " " + last).trim());
        WorkspaceMsg own = workspace("EtherPrivate", uid);
        if (own != null) own.setName(name);
        // Group rows whose last message came from uid show its sender name.
        for (WorkspaceMsg ws : Constant.workspaceMsgMap.getArray(new WorkspaceMsg[0])) {
            // Only group rows whose last message was received and whose msgUUID is a server id
            // (all digits) are checked.
            if (!"EtherGrp".equals(ws.getType()) || !"receivedMsg".equals(ws.getMsgCast()) || !nonNull(ws.getMsgUUID()).matches("\\d+")) continue;
            Cursor c = db.getGroupMsgGidByMsgId(Long.parseLong(ws.getMsgUUID()), "receivedMsg");
            if (c.moveToFirst() && uid.equals(c.getString(c.getColumnIndex("grpmsguid")))) {
                db.updateWorkspaceMsgSenderName(ws.getTypeId(), "EtherGrp", name);
                ws.setSenderName(name);
            }
            c.close();
        }
        refreshContact();
    }

    // ---------------------------------------------------------------- notifications

    private static String channel(Context ctx) {
        // Creating a channel that already exists leaves its settings as they are, so this runs
        // before every notification without undoing the user's changes to it.
        String id = ctx.getString(R.string.default_notification_channel_id);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {
            nm.createNotificationChannel(new NotificationChannel(id, ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return id;
    }

    private static void post(Context ctx, int id, String title, String text, Intent open) {
        // Uses the default channel; notifyChat passes its own builder to pick a channel per
        // setting.
        post(ctx, id, new NotificationCompat.Builder(ctx, channel(ctx)), title, text, open);
    }

    private static void post(Context ctx, int id, NotificationCompat.Builder b, String title, String text, Intent open) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        // The notification id is also the request code, so each chat keeps its own PendingIntent
        // and FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pi = PendingIntent.getActivity(ctx, id, open, PendingIntent.FLAG_UPDATE_CURRENT);
        nm.notify(id, b
                .setSmallIcon(R.drawable.topbar_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(pi)
                .build());
    }

    // One notification per chat; a tap opens the chat. It follows SettingNotificationActivity's
    // choices for messages or groups: alert, preview, light, vibrate and sound.
    private static void notifyChat(String chatId, boolean isGroup, String title, String text) {
        Context ctx = ApplicationLoader.getContext();
        SharedPreferences p = prefs();
        // Alerts off: nothing is posted; preview off: the text is blanked but the notification
        // still shows.
        if (!p.getBoolean(isGroup ? "tb_grpAlert" : "tb_messageAlert", true)) return;
        if (!p.getBoolean(isGroup ? "tb_grpMessagePreview" : "tb_messgePreview", true)) text = "";
        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, channel(ctx));
        // Light: the picked colour, 0 when disabled.
        int led = p.getInt(isGroup ? "GroupLed" : "MessagesLed", 0xff00ff00);
        // 1000 ms on, 1000 ms off.
        if (led != 0) b.setLights(led, 1000, 1000);
        // Vibrate: 0 disabled, 1 default, 2 short, 3 long.
        int vibrate = p.getInt(isGroup ? "vibrateGroup" : "messageVibrateValue", 1);
        // 1 leaves the device's default vibration.
        if (vibrate == 1) b.setDefaults(Notification.DEFAULT_VIBRATE);
        else if (vibrate > 1) b.setVibrate(new long[]{0, vibrate == 2 ? 200 : 1000});
        // Sound: the picked one, the default until one is picked, none for "NoSound".
        String sound = p.getString(isGroup ? "GroupSoundPath" : "MessageSoundPath", null);
        android.net.Uri tone = "NoSound".equals(sound) ? null : sound == null ? android.provider.Settings.System.DEFAULT_NOTIFICATION_URI : android.net.Uri.parse(sound);
        if (tone != null) b.setSound(tone);
        // From Android 8 the channel, not the builder, decides these three, and keeps them once
        // made: each choice of them gets a channel of its own.
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {
            // Example: default settings give "<channel id>.-16711936.1.null", since 0xff00ff00 is
            // -16711936 as an int and an unset sound is null.
            String id = ctx.getString(R.string.default_notification_channel_id) + "." + led + "." + vibrate + "." + sound;
            // Each new combination adds one more channel, so changing the light colour creates a
            // new id while the earlier channels remain.
            NotificationChannel ch = new NotificationChannel(id, ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            ch.enableLights(led != 0);
            ch.setLightColor(led);
            ch.enableVibration(vibrate != 0);
            if (vibrate > 1) ch.setVibrationPattern(new long[]{0, vibrate == 2 ? 200 : 1000});
            // A null tone makes the channel silent.
            ch.setSound(tone, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            nm.createNotificationChannel(ch);
            b.setChannelId(id);
        }
        Intent open = new Intent(ctx, ChatScreenActivity.class);
        open.putExtra("type", isGroup ? "EtherGrp" : "EtherPrivate");
        open.putExtra("chatId", chatId);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The id is the chat's hash code, so each chat has one notification that every new message
        // replaces.
        post(ctx, chatId.hashCode(), b, title, text, open);
    }

    // "X joined": posted by Foreground when a contact starts using the app; a tap opens the app.
    public static void notificationBuilderJoin(Context context, String title, String mes, String uid, String gid,
                                               String type, String avatar, boolean isNew, int phoneId, DBHelper db,
                                               String displayName) {
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when the package has no launcher activity; an
        // empty intent is used then.
        if (open == null) open = new Intent();
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // phoneId is the notification id, so a second post for the same contact phone replaces the
        // first.
        post(context, phoneId, context.getString(R.string.app_name), mes, open);
    }

    // Clears the message notifications (the service's own stays while it runs in the foreground).
    public static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancelAll();
    }

    // A local line in a group chat, e.g. "Ann left" (RemoveMembers): stored, on the chat list, shown.
    public static void loadData(DBHelper db, String gid, String uuid, String shortText, String text, long time,
                                String uid, SharedPreferences prefs) {
        // Stored as a received textMsg with server id 0.
        db.insertgroupmsgtable_data(uuid, 0, text, "receivedMsg", "textMsg", gid, uid, time, 0, 0, 0, "", "", "", "",
                "", "", "", "", "", "", 0, 0, 0, "", "", "", "", "", "", uuid, "");
        // unread false: the local line does not raise the unread count.
        updateChatList(db, "EtherGrp", gid, shortText, 7, time, false, "", uuid);
        ServiceCallbacks chat = openChat(gid);
        if (chat != null) chat.refreshTable();
    }

    // ---------------------------------------------------------------- names

    // Display name of a server uid: contact name, else the server's name, else fallback, else "Unknown".
    public static String getName(String uid, DBHelper db, String fallback) {
        // Looks in order at the phone contact, the email contact, the server name, then fallback:
        // a uid with no contact but server name "Ann Lee" gives "Ann Lee".
        String name = localName(db.getPhoneDetailByUid(uid), db);
        if (name.isEmpty()) name = localName(db.getEmailDetailByUid(uid), db);
        if (name.isEmpty()) {
            Cursor c = db.getUserServerInfoDetails(uid);
            if (c.moveToFirst()) {
                name = (nonNull(c.getString(c.getColumnIndex("usi_firstname"))) + " "
                        + nonNull(c.getString(c.getColumnIndex("usi_lastname")))).trim();
            }
            c.close();
        }
        // fallback may be null; it is trimmed before use.
        if (name.isEmpty() && fallback != null) name = fallback.trim();
        return name.isEmpty() ? "Unknown" : name;
    }

    // From a user_phone or user_email row: the local display name, else the server first and last name.
    private static String localName(Cursor c, DBHelper db) {
        String name = "";
        if (c.moveToFirst()) {
            // The row's id leads to the user's display name; when that is empty, the row's server
            // names are used.
            Cursor n = db.getUserDisplayNameById(c.getInt(c.getColumnIndex("id")));
            if (n.moveToFirst()) name = nonNull(n.getString(0)).trim();
            n.close();
            if (name.isEmpty()) {
                name = (nonNull(c.getString(c.getColumnIndex("server_firstname"))).trim() + " "
                        + nonNull(c.getString(c.getColumnIndex("server_lastname"))).trim()).trim();
            }
        }
        // Closes the cursor it was given in every case, so callers hand it over and must not use
        // it again.
        c.close();
        return name;
    }

    private static String groupName(String gid) {
        GroupInfo info = GroupMessageLoader.groupMsgMap.get(gid);
        return info != null && info.getGrpName() != null ? info.getGrpName() : "";
    }

    // ---------------------------------------------------------------- avatars

    // Fetches the low-res avatar of every chat queued in photoDownload.
    public static void downloadPhoto() {
        downloads.execute(new Runnable() {
            @Override
            public void run() {
                DBHelper db = db();
                Cursor c = db.getPhotoLoad();
                // Keyed by chat id, so a chat queued twice is fetched once.
                Map<String, Integer> queued = new HashMap<>();
                while (c.moveToNext()) {
                    queued.put(c.getString(c.getColumnIndex("chatId")), c.getInt(c.getColumnIndex("isGroup")));
                }
                c.close();
                for (Map.Entry<String, Integer> e : queued.entrySet()) {
                    String id = e.getKey();
                    boolean isGroup = e.getValue() == 1;
                    // Example path: group 42 gives "group/42/avatar?quality=low".
                    JSONObject reply = get((isGroup ? "group/" : "user/") + id + "/avatar?quality=low");
                    // A failed fetch keeps the row queued for the next call.
                    if (reply == null) continue;
                    String avatar = reply.optString("avatarLowRes");
                    if (isGroup) {
                        // Groups store the avatar on the group row and in the cached GroupInfo;
                        // users store it on the photo row and in a Photo cache entry, made when
                        // missing.
                        db.updateGroupImgByGid(id, avatar, "");
                        GroupInfo info = GroupMessageLoader.groupMsgMap.get(id);
                        if (info != null) info.setUsersAvatarLowRes(avatar);
                    } else {
                        db.insertPhotoDetails(id, avatar, "");
                        Photo photo = ContactsLoaderDB.imageMap.get(id);
                        if (photo == null) {
                            photo = new Photo();
                            photo.setServerUid(id);
                            ContactsLoaderDB.imageMap.put(id, photo);
                        }
                        photo.setAvatar(avatar);
                    }
                    // The queue row goes only after the new avatar is stored.
                    db.deletePhotoLoad(id, e.getValue());
                }
                ServiceCallbacksForMain main = mainCallbacks;
                // One refresh after the whole batch, and none when nothing was queued.
                if (main != null && !queued.isEmpty()) main.refreshLogoIcon();
            }
        });
    }

    // GET on the app's server with the appId and uid headers; the JSON reply, or null.
    private static JSONObject get(String path) {
        SharedPreferences prefs = prefs();
        Request request = new Request.Builder().url(ApplicationLoader.getLink() + path)
                .addHeader("Content-Type", "application/json")
                .addHeader("appId", prefs.getString("appId", ""))
                .addHeader("uid", prefs.getString("uid", ""))
                .get().build();
        try {
            // A new client per call with a 120 s connect timeout; execute blocks, so this must run
            // off the main thread, as downloadPhoto does on downloads.
            Response response = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).build().newCall(request).execute();
            try {
                // A non-200 reply gives null; a body that is not JSON throws and also ends in null
                // through the catch.
                return response.code() == 200 ? new JSONObject(response.body().string()) : null;
            } finally {
                // Closing releases the connection on every path, including a parse failure.
                response.close();
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
            return null;
        }
    }

    // ---------------------------------------------------------------- stickers

    // Fetches stickers.json, caches it where StickerActivity reads it, and fills the md5 and tag maps.
    public static void loadSticker() {
        // Returns at once unless the flag was set; clearing it in the same step keeps two calls
        // from starting two fetches.
        if (!loadStickerStart.getAndSet(false)) return;
        downloads.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(Constant.stickerUrl).get().build()).execute();
                    String json;
                    try {
                        if (response.code() != 200) {
                            // A non-200 reply sets the flag again so a later call retries.
                            loadStickerStart.set(true);
                            return;
                        }
                        json = response.body().string();
                    } finally {
                        response.close();
                    }
                    File dir = new File(ApplicationLoader.getContext().getCacheDir(), "sticker");
                    dir.mkdirs();
                    // The JSON text is written as a serialized String object, not as plain text;
                    // returnMd5Map reads it back with ObjectInputStream, so both sides must change
                    // together.
                    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "stickers.json")));
                    out.writeObject(json);
                    out.close();
                    readStickerJson(json);
                    ApplicationLoader.editSharedLong("stickerTime", System.currentTimeMillis());
                    ApplicationLoader.editSharedBoolen("stickerDownload", true);
                } catch (Exception e) {
                    loadStickerStart.set(true);
                    ApplicationLoader.trackException(e);
                }
            }
        });
    }

    // "<key><i>" -> md5 of sticker i of pack key.
    public static Map returnMd5Map(String key) {
        // The map is filled from the cached file only when empty; a missing or unreadable file is
        // reported and the result is then empty.
        if (md5Map.isEmpty()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(
                        new File(ApplicationLoader.getContext().getCacheDir(), "sticker/stickers.json")));
                try {
                    readStickerJson(in.readObject().toString());
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
            }
        }
        Map<String, String> pack = new HashMap<>();
        for (Map.Entry<String, String> e : md5Map.entrySet()) {
            // Only keys of the pack followed by digits are kept: for pack "cats", "cats0" and
            // "cats12" match, "catsX" does not.
            if (e.getKey().startsWith(key) && e.getKey().substring(key.length()).matches("\\d+")) {
                pack.put(e.getKey(), e.getValue());
            }
        }
        return pack;
    }

    /**
     * categories is required and throws when absent; each category's md5 and the tags block are
     * optional.
     */
    private static void readStickerJson(String json) throws Exception {
        JSONObject root = new JSONObject(json);
        JSONObject categories = root.getJSONObject("categories");
        for (Iterator<String> keys = categories.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject md5 = categories.getJSONObject(key).optJSONObject("md5");
            if (md5 == null) continue;
            for (Iterator<String> i = md5.keys(); i.hasNext(); ) {
                String index = i.next();
                // The key is the category name followed by the index, so "cats" and "3" give
                // "cats3".
                md5Map.put(key + index, md5.getString(index));
            }
        }
        JSONObject tags = root.optJSONObject("tags");
        if (tags != null) {
            for (Iterator<String> words = tags.keys(); words.hasNext(); ) {
                String word = words.next();
                JSONArray paths = tags.getJSONArray(word);
                Set<String> list = new LinkedHashSet<>();
                // A LinkedHashSet drops repeated paths while keeping first-seen order.
                for (int i = 0; i < paths.length(); i++) list.add(paths.getString(i));
                Constant.tagsMap.put(word, new ArrayList<>(list));
            }
        }
        // Set only after both maps are filled.
        Constant.isStickerNamesCreated.set(true);
    }

    // ---------------------------------------------------------------- helpers

    private static SharedPreferences prefs() {
        return ApplicationLoader.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static DBHelper db() {
        return DBHelper.getInstance(ApplicationLoader.getContext());
    }

    // The chat a frame belongs to: the group, else the peer (the sender of a relayed frame).
    private static String chatIdOf(JSONObject f) {
        if (f.optBoolean("forGroup")) return f.optString("gid");
        String uid = f.optString("uid");
        // A private frame names the peer in uid, else in from.
        return uid.isEmpty() ? f.optString("from") : uid;
    }

    // The chat screen's callbacks when chatId is the chat it shows, else null.
    private static ServiceCallbacks openChat(String chatId) {
        ServiceCallbacks chat = chatCallbacks;
        // A registered chat screen counts only when Constant.getTempId() equals chatId; a null
        // chatId gives null.
        return chat != null && chatId != null && chatId.equals(Constant.getTempId()) ? chat : null;
    }

    private static WorkspaceMsg workspace(String type, String chatId) {
        // Keys are type plus the trimmed id: "EtherGrp" and "42 " give "EtherGrp42".
        Integer id = Constant.msgKeyMap.get(type + chatId.trim());
        return id == null ? null : Constant.workspaceMsgMap.get(id);
    }

    private static boolean isIn(String msgId, long lo, long hi) {
        try {
            long id = Long.parseLong(msgId);
            // Inclusive: "57" lies in 1 to 57; a non-numeric id, such as a localId, gives false.
            return id >= lo && id <= hi;
        } catch (Exception e) {
            return false;
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    // Comma lists of uids or "uid#time" entries.
    private static boolean has(String list, String uid) {
        if (list == null) return false;
        for (String entry : list.split(",")) {
            String trimmed = entry.trim();
            // An entry matches as the bare uid or as "uid#time": in "u1#100, u2" both u1 and u2
            // match, and u12 does not match u1 since "u1#" is required.
            if (trimmed.equals(uid) || trimmed.startsWith(uid + "#")) return true;
        }
        return false;
    }

    private static String with(String list, String entry) {
        // No duplicate check here: callers test has() first where repeats matter.
        return list == null || list.isEmpty() ? entry : list + "," + entry;
    }

    private static String without(String list, String uid) {
        StringBuilder out = new StringBuilder();
        if (list == null) return "";
        for (String entry : list.split(",")) {
            String trimmed = entry.trim();
            // Entries are trimmed and empty ones dropped: " a, b#9 ,,c" without b gives "a,c".
            if (trimmed.isEmpty() || trimmed.equals(uid) || trimmed.startsWith(uid + "#")) continue;
            if (out.length() > 0) out.append(',');
            out.append(trimmed);
        }
        return out.toString();
    }
}
