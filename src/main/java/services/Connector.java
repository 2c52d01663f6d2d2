/*
 * Keeps one shared WebSocket to the server in static fields and manages its whole life: opening
 * it, sending through it, reconnecting after a drop and closing it when idle in the background.
 * webConnection opens the socket with identity and sync headers from preferences. It installs
 * callbacks that refresh the activity timestamp and pass text frames to
 * EtherReceiveMsgServiceClass, then triggers the resend task. Reconnects and idle checks run on a
 * scheduled pool, sends run one at a time on a single thread, and each swap of ws happens under
 * the Connector class lock.
 */
package services;

import android.content.SharedPreferences;
import android.util.Log;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.WebSocket;
import com.ralvatia.onemessenger.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.Constant;

public class Connector {
    /**
     * Only the close and end callbacks and the exception path in webConnection clear this field; a
     * successful connect replaces it.
     */
    public static volatile WebSocket ws;
    private static final ScheduledExecutorService scheduledconnectionHadler = Executors.newScheduledThreadPool(4);
    private static final ExecutorService sendMsgService = Executors.newSingleThreadExecutor();
    /**
     * Set true once the callbacks are installed and false when the current socket drops or wiring
     * fails; sendMsg reads it together with ws under the class lock.
     */
    public static volatile Boolean connected = false;
    /**
     * Time of the last connect or received frame; scheduleClose compares it with the current time
     * to find five idle minutes.
     */
    private static final AtomicLong timestamp = new AtomicLong(System.currentTimeMillis());

    public static void close() {
        // The check outside the lock skips locking when there is nothing to close. ws itself is
        // cleared by the socket's close or end callback, not here.
        if(ws != null){
            synchronized (Connector.class){
                if(ws != null){
                    ws.close();
                }
            }
        }
    }

    public static void scheduleClose(final long schudetime, final SharedPreferences prefs) {
        scheduledconnectionHadler.schedule(new Runnable() {
            @Override
            public void run() {
                // 5*60*1000 is 300000 ms. Both halves of the state test require ForeGround to be
                // false, so the socket closes only after more than five idle minutes while the app
                // is not in the foreground. Otherwise the check is rescheduled after the same
                // delay, and this chain ends only once that test passes.
                if (System.currentTimeMillis() - timestamp.get() > 5*60*1000 && ((!Constant.Background && !Constant.ForeGround)
                        || (!Constant.ForeGround && Constant.Background))) {
                    if(ws !=null) {
                        synchronized (Connector.class){
                            if(ws != null) {
                                ws.close();
                                Log.d("close",  "close");
                            }
                        }
                    }
                } else {
                    scheduleClose(schudetime, prefs);
                }
            }
        }, schudetime, TimeUnit.MILLISECONDS);
    }

    public static void sendMsg(final String message, final SharedPreferences prefs){
        try {
            sendMsgService.submit(new Runnable() {
                @Override
                public void run() {
                    // ws and connected are read together under the lock, so the task works with
                    // one consistent pair even if a callback swaps the socket meanwhile.
                    WebSocket socket;
                    Boolean isConnected;
                    synchronized (Connector.class) {
                        socket = ws;
                        isConnected = connected;
                    }
                    // With no socket, or with a null or empty message, the message is dropped and
                    // not retried.
                    if (socket == null || message == null || message.isEmpty()) {
                        return;
                    }

                    // When the flag reads false, webConnection is called first, and the message is
                    // still sent on the socket captured above.
                    if (isConnected == false) {
                        webConnection(prefs);
                    }

                    socket.send(message);
                }
            });
        } catch (Exception ex) {
            ApplicationLoader.trackException(ex);
        }
    }

    public static void webConnection(final SharedPreferences prefs) {
        if (ws == null) {
            synchronized(Connector.class) {
                // With no uid in preferences there is no account to connect as, so nothing is
                // opened and no retry is scheduled.
                if (prefs.getString("uid", "") == null || prefs.getString("uid", "").isEmpty()) {
                    return;
                }
                AsyncHttpGet get = new AsyncHttpGet(ApplicationLoader.getSocketLink());
                // 2*60*1000 gives a 120000 ms timeout for the upgrade request. The
                // last-notification, last-received and last-sent values default to 0 and are sent
                // as decimal strings.
                get.setTimeout(2*60*1000);
                get.setHeader("uid", prefs.getString("uid", ""));
                get.setHeader("appId", prefs.getString("appId", ""));
                get.setHeader("lastNotification", String.valueOf(prefs.getLong("lastnotification", 0)));
                get.setHeader("lastRecMsgId", String.valueOf(prefs.getLong("lastRecMsgId", 0)));
                get.setHeader("lastSentMsgId", String.valueOf(prefs.getLong("lastSent", 0)));
                get.setHeader("androidVersion", ApplicationLoader.getContext().getString(R.string.versionCode));
                // ws is checked again inside the lock, and nothing is attempted while
                // ConnectionDetector reports offline; no retry is scheduled in that case.
                if(ws == null && ConnectionDetector.isOnline(ApplicationLoader.getContext())) {
                    AsyncHttpClient.getDefaultInstance().websocket(get, "my-protocol", new AsyncHttpClient.WebSocketConnectCallback() {
                        @Override
                        public void onCompleted(Exception ex, WebSocket webSocket) {
                            try {
                                // A failed connect starts another attempt at once on the pool,
                                // with no delay, while a uid is stored; attempts therefore repeat
                                // until one succeeds, the device goes offline or the uid is
                                // cleared.
                                if (ex != null) {
                                    scheduledconnectionHadler.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (prefs.getString("uid", "") != null && !prefs.getString("uid", "").isEmpty())
                                                webConnection(prefs);
                                        }
                                    });
                                    return;
                                }
                                if (webSocket == null) {
                                    return;
                                }
                                timestamp.set(System.currentTimeMillis());
                                final WebSocket current = webSocket;
                                // current and reported are shared by this socket's close and end
                                // callbacks. Whichever fires first handles the drop and the other
                                // returns, so one socket starts at most one reconnect.
                                final AtomicBoolean reported = new AtomicBoolean(false);
                                synchronized (Connector.class){
                                        // The new socket is published before the previous one is
                                        // closed, so the old socket's callbacks see ws != current
                                        // and ignore that close.
                                        WebSocket previous = ws;
                                        ws = null;
                                        ws = webSocket;
                                        if(previous!=null){
                                            previous.close();
                                        }
                                        ws.setStringCallback(new WebSocket.StringCallback() {
                                            @Override
                                            public void onStringAvailable(String message) {
                                                timestamp.set(System.currentTimeMillis());
                                                EtherReceiveMsgServiceClass.onTextMessage(message, false);
                                            }
                                        });
                                        ws.setDataCallback(new DataCallback() {
                                            @Override
                                            public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList bb) {
                                                timestamp.set(System.currentTimeMillis());
                                                bb.recycle();
                                            }
                                        });

                                        ws.setClosedCallback(new CompletedCallback() {
                                            @Override
                                            public void onCompleted(Exception error) {
                                                synchronized (Connector.class) {
                                                    // Returns when a newer socket has already replaced
                                                    // this one or the drop was already handled; a null
                                                    // ws passes this check.
                                                    if ((ws != null && ws != current) || !reported.compareAndSet(false, true)) {
                                                        return;
                                                    }
                                                    ws = null;
                                                    connected = false;
                                                    String device = prefs.getString("deviceName", "").toLowerCase();
                                                    // Reconnects at once in the foreground, and in any
                                                    // state when the lower-cased device name contains
                                                    // xiaomi, oneplus or oppo, or contains huawei
                                                    // without nexus. For example, "Huawei P20"
                                                    // reconnects in the background and "Nexus 6P Huawei"
                                                    // does not.
                                                    if (Constant.ForeGround || ( device!= null &&  !device.isEmpty() && ((device.contains("xiaomi")||device.contains("oneplus") || device.contains("oppo") || (!device.contains("nexus") && device.contains("huawei")))))) {
                                                        scheduledconnectionHadler.execute(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Close event occured
                                                                if (prefs.getString("uid", "") != null && !prefs.getString("uid", "").isEmpty())
                                                                    webConnection(prefs);

                                                            }
                                                        });
                                                    }


                                            }
                                            }
                                        });

                                        ws.setEndCallback(new CompletedCallback() {
                                            @Override
                                            public void onCompleted(Exception error) {
                                                synchronized (Connector.class) {
                                                    // Same check and reconnect rule as the close
                                                    // callback; the shared reported flag keeps both from
                                                    // running for one socket.
                                                    if ((ws != null && ws != current) || !reported.compareAndSet(false, true)) {
                                                        return;
                                                    }
                                                    ws = null;
                                                    connected = false;
                                                    String device = prefs.getString("deviceName", "").toLowerCase();
                                                    if (Constant.ForeGround || ( device!= null &&  !device.isEmpty() && ((device.contains("xiaomi")||device.contains("oneplus") || device.contains("oppo") || (!device.contains("nexus") && device.contains("huawei")))))){
                                                        scheduledconnectionHadler.execute(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Close event occured
                                                                if (prefs.getString("uid", "") != null && !prefs.getString("uid", "").isEmpty())
                                                                    webConnection(prefs);
                                                            }
                                                        });

                                                    }
                                                }
                                        }
                                        });
                                        // Set inside the lock after all callbacks are in place, so
                                        // sendMsg never reads connected as true before the
                                        // handlers exist.
                                        connected = true;
                                        if (Constant.ForeGround) {
                                            try {
                                                EtherReceiveMsgServiceClass.refreshConnecting();
                                            } catch (Exception e) {
                                                ApplicationLoader.trackException(e);
                                            }
                                        }
                                    }

                                String deviceP = prefs.getString("deviceName", "").toLowerCase();
                                // For non-empty names this is the exact opposite of the reconnect
                                // list above: devices that are not reconnected in the background
                                // get an idle check every 60000 ms instead. An empty deviceName
                                // gets neither.
                                if(deviceP!= null && !deviceP.isEmpty() && !deviceP.contains("xiaomi") &&!deviceP.contains("oneplus") && !deviceP.contains("oppo") && (deviceP.contains("nexus") || !deviceP.contains("huawei")))
                                    scheduleClose(60000,  prefs);

                                // connected may already be false again if the socket dropped in
                                // the meantime; no resend starts in that case.
                                if(connected){
                                    EtherReceiveMsgServiceClass.sendScheduled.set(true);
                                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                                }
                            } catch(Exception exception) {
                                // Any failure while wiring the socket closes it, clears ws and
                                // marks it disconnected.
                                ApplicationLoader.trackException(exception);
                                synchronized (Connector.class) {
                                    if (ws != null) {
                                        ws.close();
                                    }
                                    ws = null;
                                    connected = false;
                                }
                            }
                        }
                    });
                    }
                }
        } else {
                // When a socket already exists, this call closes it instead of opening a second
                // one; its close or end callback then clears ws and may reconnect under the rule
                // above.
                synchronized (Connector.class) {
                    if(ws != null) {
                        ws.close();
                    }
                }
            }
    }

   }
