/*
 * Tracks whether the app is visible by watching activity pause and resume events, and runs the
 * app's enter-foreground and enter-background work at those moments. A pause posts a check that
 * runs after a short delay. A resume cancels that check, so moving between activities of the app
 * never counts as leaving it. Leaving sends an "offline" message, sets global flags and may
 * schedule the connection to close. Returning can show the lock screen, restart the message
 * service or connection, send an "online" message and start a contact sync on a separate thread.
 * The sync compares device contacts with the shared static maps in ContactsLoaderDB and the
 * database. It then posts changed numbers and emails to the server. The server's profile replies
 * are written back to both stores under the same class lock the sync holds. Registered listeners
 * are told about each change; one of the parameterised get methods must be called before the
 * no-argument get.
 */
package extra;

import DataBase.DBHelper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.ralvatia.onemessenger.AppAuthentication;
import com.ralvatia.onemessenger.R;

import contact.Contact;
import contact.ContactLoader;
import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.Photo;
import contact.UidDataClass;
import contact.UserDetails;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.Connector;
import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;

/**
 * Receives every activity lifecycle event once registered with the Application, but only pause and
 * resume change its state; the other callbacks are empty.
 */
@SuppressLint("NewApi")
public class Foreground implements Application.ActivityLifecycleCallbacks {

    /**
     * Delay in milliseconds between a pause and the background check. A resume that arrives within
     * it cancels the check, so a switch from one activity of the app to another never reports
     * background.
     */
    public static final long CHECK_DELAY = 500;
    public static final String TAG = Foreground.class.getName();

    /**
     * foreground turns true on any resume and false only in the delayed check; paused records
     * whether the latest event was a pause, so the check can see a resume that came after it was
     * posted.
     */
    private boolean foreground = false, paused = true;

    /**
     * Created with the no-argument constructor, so the delayed check runs on the looper of the
     * thread that built this object.
     */
    private Handler handler = new Handler();
    /**
     * Copy-on-write, so a listener can add or remove listeners while a notification loop is
     * iterating without a ConcurrentModificationException.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    /**
     * Keeps the last posted background check so the next pause or resume can remove it before it
     * runs.
     */
    private Runnable check;

    /**
     * Set only by init; holds the object that was registered for lifecycle callbacks and is
     * returned by each get overload.
     */
    private Foreground instance;

    /**
     * Returns true only for RINGER_MODE_NORMAL. Silent mode, vibrate mode, a null activity or a
     * missing AudioManager all give false. The resume path saves this result as the "soundRing"
     * preference.
     */
    public static boolean checkRingerIsOn(Activity a) {
        boolean soundRing = false;
        if (a != null) {
            AudioManager am =
                    (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
            if (am != null)
                switch (am.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        soundRing = true;
                        break;
                }
        }
        return soundRing;
    }

    /**
     * @return an initialised Foreground instance
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Foreground init(Application application) {
        // Builds a new Foreground on the first call and registers that new object, not this one,
        // with the Application. Later calls find instance set and return the same registered
        // object without registering again.
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Registers through init only when nothing has been stored yet, then returns the stored
     * object.
     */
    public Foreground get(Application application) {
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    /**
     * Same as the Application overload, but it reaches the Application through the context.
     */
    public Foreground get(Context ctx) {
        if (instance == null) {
            Context appContext = ctx.getApplicationContext();
            // Throws IllegalStateException when the application context is not an Application
            // instance, because registration needs that object.
            if (appContext instanceof Application) {
                init((Application) appContext);
            } else {
                throw new IllegalStateException("Foreground is not initialised and " +
                        "cannot obtain the Application object");
            }
        }
        return instance;
    }

    /**
     * Cannot register anything itself, so on this object it throws unless a parameterised get or
     * init has already run.
     */
    public Foreground get() {
        if (instance == null) {
            throw new IllegalStateException(
                    "Foreground is not initialised - first invocation " +
                            "must use parameterised init/get");
        }
        return instance;
    }


    /**
     * The value changes only after the delayed check runs, so it stays true for up to CHECK_DELAY
     * after the last pause.
     */
    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return !foreground;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Marks the app as paused and replaces any pending check with a new one. Only one check is
     * ever pending, and its delay is counted from the most recent pause.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (check != null)
            handler.removeCallbacks(check);

        // The runnable is stored in check as it is posted, so onActivityResumed can cancel it.
        handler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                // Runs the background work once per visit. Example: activity A pauses at 0 ms and
                // B resumes at 100 ms, so the resume removes the check and nothing happens. With
                // no resume by 500 ms, the block runs and sets foreground false, and a repeat
                // check then does nothing.
                if (foreground && paused) {
                    foreground = false;
                    EtherReceiveMsgServiceClass.refreshHideChatOnHomeScreen();
                    SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
                    // Global flags that other code reads; they are set here before the offline
                    // message goes out.
                    Constant.Background = true;
                    Constant.ForeGround = false;
                    EtherReceiveMsgServiceClass.isFlag = false;
                    AppAuthentication.isUnlockAppear = false;

                    // The message body is {"type":"offline"}. A JSON failure is only tracked, and
                    // the message is still sent.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("type", "offline");
                    } catch (JSONException e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }
                    Connector.sendMsg(obj.toString(), prefs);
                    ApplicationLoader.editSharedBoolen("firstTimeProfile", false);
                    // The stored device name is lowercased with an empty default, so the test
                    // below matches names in any letter case.
                    String deviceManufacturer =
                            prefs.getString("deviceName", "").toLowerCase();
                    // Schedules closing the connection after 2*60*1000 = 120000 ms (two minutes).
                    // This happens only when the name is non-empty, contains none of the first
                    // three names in the test, and either contains the fourth name or lacks the
                    // fifth. A name containing only the fifth name gets no scheduled close; a name
                    // with both the fourth and fifth does.
                    if (deviceManufacturer != null && !deviceManufacturer.isEmpty() &&
                            (!deviceManufacturer.contains("xiaomi") && !deviceManufacturer.contains("oneplus") && !deviceManufacturer.contains("oppo") && (deviceManufacturer.contains("nexus") || !deviceManufacturer.contains
                                    ("huawei"))))
                        Connector.scheduleClose(2 * 60 * 1000, prefs);
                    // Each listener is called in turn. An exception from one is logged and does
                    // not stop the others.
                    for (Listener l : listeners) {
                        try {
                            l.onBecameBackground();
                        } catch (Exception exc) {
                            Log.e(TAG, "Listener threw exception!", exc);
                        }
                    }
                }
            }
        }, CHECK_DELAY);
    }

    /**
     * Cancels any pending background check and sets foreground right away. The rest of the work
     * runs only on a switch from background, so resuming another activity of the app within
     * CHECK_DELAY does nothing more.
     */
    @Override
    public void onActivityResumed(final Activity activity) {
        paused = false;
        // Read before foreground is set. It is also true for the first resume after launch,
        // because foreground starts false.
        boolean wasBackground = !foreground;
        foreground = true;

        if (check != null)
            handler.removeCallbacks(check);

        if (wasBackground) {

            final SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

            // Opens the lock screen only when app lock is enabled in preferences,
            // AppAuthentication.isLockAppear is set and the launch did not come through
            // Constant.throughLink. The extra tells that screen it was opened from here.
            if (prefs.getBoolean("applock_enabled", false) && AppAuthentication.isLockAppear && !Constant.throughLink) {
                Intent intt = new Intent(activity, AppAuthentication.class);
                intt.putExtra("comeFrom", "foreground");
                activity.startActivity(intt);
            }
            // Saves the current ringer state as a preference each time the app comes back.
            boolean soundRing = checkRingerIsOn(activity);
            ApplicationLoader.editSharedBoolen("soundRing", soundRing);
            boolean contactsLoaded = prefs.getBoolean("loaded", false);
            // Service and connection work needs both the user-data-inserted flag and the
            // contacts-loaded flag. Without them only the lock, ringer, online message and contact
            // refresh steps run.
            if (prefs.getBoolean("user_data_successfully_inserted", false) && contactsLoaded) {
                Boolean isRunning = isMyServiceRunning(EtherReceiveMsgServiceClass.class, activity);
                if (isRunning) {
                    // With the service running but no live connection and a stored uid, it
                    // reconnects only when the device is online. The sticker check and photo
                    // download still run when it is offline.
                    if (!Connector.connected && !prefs.getString("uid", "").isEmpty()) {
                        if (ConnectionDetector.isOnline(activity))
                            Connector.webConnection(prefs);

                        // A missing "sticker" folder in the cache resets the sticker time and
                        // flags to their start values. It then sets loadStickerStart before
                        // calling loadSticker.
                        File file = new File(activity.getCacheDir(), "sticker");
                        if (!file.exists()) {
                            ApplicationLoader.editSharedLong("stickerTime", 0l);
                            ApplicationLoader.editSharedBoolen("stickerDownload", false);
                            ApplicationLoader.editSharedBoolen("clearCacheSecond", true);

                            EtherReceiveMsgServiceClass.loadStickerStart.set(true);
                            EtherReceiveMsgServiceClass.loadSticker();
                        }
                        EtherReceiveMsgServiceClass.downloadPhoto();
                    }
                } else if (!Connector.connected && !prefs.getString("uid", "").isEmpty() && ConnectionDetector.isOnline(activity)) {
                    Intent intent = new Intent(activity, EtherReceiveMsgServiceClass.class);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            ContextCompat.startForegroundService(activity, intent);
                        } catch (java.lang.Exception exception) {
                            exception.printStackTrace();
                        }
                    } else
                        activity.startService(intent);
                    EtherReceiveMsgServiceClass.downloadPhoto();
                }
                // Runs whenever a uid is stored, whatever the service or connection state, and
                // starts a sticker reload when the cache folder is missing.
                if (!prefs.getString("uid", "").isEmpty()) {
                    File file = new File(activity.getCacheDir(), "sticker");
                    if (!file.exists()) {
                        Log.i("loadsticker111", "loading sticker");
                        ApplicationLoader.editSharedLong("stickerTime", 0l);
                        ApplicationLoader.editSharedBoolen("clearCacheSecond", true);
                        ApplicationLoader.editSharedBoolen("stickerDownload", false);
                        EtherReceiveMsgServiceClass.loadStickerStart.set(true);
                        EtherReceiveMsgServiceClass.loadSticker();
                    }
                }
            }


            // Sends {"type":"online"} unless Constant.sendOnlineFlag is set. If the flag is set it
            // is cleared instead, so it suppresses exactly one online message.
            JSONObject obj = new JSONObject();
            if (!Constant.sendOnlineFlag) {
                try {
                    obj.put("type", "online");
                } catch (JSONException e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

                Connector.sendMsg(obj.toString(), prefs);
            } else
                Constant.sendOnlineFlag = false;

            Constant.ForeGround = true;
            Constant.Background = false;


            // Read here and kept final so the refresh thread gets the value as it was at resume.
            final boolean userDataInserted = prefs.getBoolean("user_data_successfully_inserted", false);
            // The "refreshContact" preference is a busy flag. It is set while a refresh runs on
            // its own thread, so a resume during that time starts no second refresh.
            if (!prefs.getBoolean("refreshContact", false)) {
                // A separate thread keeps the contact comparison and its database writes off the
                // thread that delivers lifecycle callbacks.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ApplicationLoader.editSharedBoolen("refreshContact", true);
                        try {
                            refreshContacts(userDataInserted, prefs, activity);
                        } finally {
                            // Cleared even when the refresh throws, so later resumes sync again.
                            ApplicationLoader.editSharedBoolen("refreshContact", false);
                        }
                    }
                }).start();
            }

            // Listeners hear about the foreground change here, on the callback thread, possibly
            // before the contact refresh thread has finished.
            for (Listener l : listeners) {
                try {
                    l.onBecameForeground();
                } catch (Exception exc) {
                    Log.e(TAG, "Listener threw exception!", exc);
                }
            }
        }


    }

    /**
     * Matches by the fully qualified class name against every entry the ActivityManager returns,
     * and returns false when none match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }


    /**
     * Callbacks for visibility changes. onBecameForeground runs at the end of the resume work;
     * onBecameBackground runs at the end of the delayed check.
     */
    public interface Listener {
        public void onBecameForeground();

        public void onBecameBackground();
    }


    /**
     * Posts the given phone numbers and emails to url as {"emails":[...],"phoneNums":[...]}, with
     * appId and uid headers taken from preferences. On HTTP 200 it applies the returned profiles
     * to the database and the ContactsLoaderDB maps. It returns the response body, or "" when the
     * code is not 200 or an exception happens before the body is read. No exception leaves the
     * method; each is passed to trackException.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String postRequest(String url, Set<String> phoneSet, Set<String> emailSet, DBHelper dbHelper) {
        String response = "";
        okhttp3.Response sendResponse = null;
        try {
            JSONObject jsonObject = new JSONObject();

            // The arrays are sized to each set, so an empty set becomes an empty JSON array, not a
            // missing key.
            String[] phones = new String[phoneSet.size()];
            String[] emails = new String[emailSet.size()];

            phoneSet.toArray(phones);
            emailSet.toArray(emails);

            JSONArray phoneJsonArray = new JSONArray(Arrays.asList(phones));
            JSONArray emailJsonArray = new JSONArray(Arrays.asList(emails));

            jsonObject.put("emails", emailJsonArray);
            jsonObject.put("phoneNums", phoneJsonArray);
            String message = jsonObject.toString();

            SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

            // A new client is built on each call, with 120-second connect, write and read
            // timeouts.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), message);
            Request req = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", prefs.getString("appId", ""))
                    .addHeader("uid", prefs.getString("uid", ""))
                    .post(body)
                    .build();

            // execute() blocks until the reply arrives or a timeout fires. That is why the callers
            // run this method inside an AsyncTask.
            sendResponse = client.newCall(req).execute();
            if (sendResponse != null && sendResponse.code() == 200) {
                // Reads the whole body into a string. The body can be read only once, and the
                // finally block closes the response.
                response = sendResponse.body().string();

                if (response != null) {

                    // Uses the same lock as the static synchronized refreshContacts. A details
                    // request started by a refresh therefore waits until that refresh returns, and
                    // the two never interleave their changes to the shared maps.
                    synchronized (Foreground.class) {
                    try {
                        JSONObject responseObj = new JSONObject(response);

                        // "profiles" is an array of arrays. Each inner element is taken as a
                        // string and parsed as its own JSON object.
                        JSONArray jsonArray = responseObj.getJSONArray("profiles");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONArray jsonArray1 = jsonArray.getJSONArray(i);
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject serverObj = new JSONObject(jsonArray1.getString(j));
                                // getString throws when a field is missing, which ends all
                                // remaining processing through the inner catch. optString gives ""
                                // for a missing status.
                                String firstName = serverObj.getString("firstName");
                                String lastName = serverObj.getString("lastName");
                                String status = serverObj.optString("status");
                                String uid = serverObj.getString("uid");
                                String serverImg = null;
                                // A JSON null avatar leaves serverImg null, which skips the photo
                                // step below.
                                boolean isNullImg = serverObj.isNull("avatar");
                                if (!isNullImg)
                                    serverImg = serverObj.getString("avatar");

                                String phone = serverObj.getString("phone");
                                // For an app user it checks the local phone row. A "joined"
                                // notification is built only when the contact has a local display
                                // name and the stored appidserver value is still the text "false".
                                // The later update passes String.valueOf(isAppId), which is "true"
                                // here.
                                boolean isAppId = serverObj.getBoolean("isAppid");
                                if (isAppId) {
                                    Cursor cursor1 = dbHelper.getPhoneIdForName(phone);
                                    if (cursor1.getCount() > 0) {
                                        cursor1.moveToFirst();
                                        int phoneId = cursor1.getInt(cursor1.getColumnIndex("id"));
                                        String appIdForServer = cursor1.getString(cursor1.getColumnIndex("appidserver"));
                                        Cursor cursor2 = dbHelper.getUserDisplayNameById(phoneId);
                                        if (cursor2.getCount() > 0) {
                                            cursor2.moveToFirst();
                                            String displayName = cursor2.getString(cursor2.getColumnIndex("localdisplayname"));
                                            if (displayName != null && !displayName.isEmpty() && appIdForServer.equals("false")) {
                                                String mes = displayName + " " + ApplicationLoader.getContext().getResources().getString(R.string.joined);
                                                EtherReceiveMsgServiceClass.notificationBuilderJoin(ApplicationLoader.getContext(), "", mes, "", "", "", "", true, phoneId, dbHelper, displayName);
                                            }
                                        }
                                        cursor2.close();
                                    }
                                    cursor1.close();
                                }
                                // The returned phone is assumed to be in mapByPhone already, since
                                // it came from the numbers sent. Its string id is parsed to an int
                                // for the later database calls.
                                Phone phones1 = ContactsLoaderDB.mapByPhone.get(phone);
                                int phoneId = Integer.parseInt(phones1.getId());
                                int userId = phones1.getUserId();

                                // The server-info row is written only when a first name came back.
                                // The name, flag and uid updates below run either way.
                                if (firstName != null && !firstName.isEmpty()) {
                                    dbHelper.insertUserServerInfo(uid, firstName, lastName, status);
                                }

                                // Each in-memory change below is matched by a database update, so
                                // the maps and tables hold the same names, uid and status.
                                if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                                    UserDetails ud = ContactsLoaderDB.userDetailsMap.get(userId);
                                    ud.setFirstName(firstName);
                                    ud.setLastName(lastName);
                                }

                                if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(phoneId))) {
                                    Phone phones2 = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId));
                                    phones2.setIsAppId(isAppId);
                                    phones2.setFirstName(firstName);
                                    phones2.setServerId(uid);
                                    phones2.setLastName(lastName);
                                    dbHelper.updatePhoneDetailsByPhoneId(phoneId, firstName, lastName, String.valueOf(isAppId), uid, status);
                                }

                                // uidMap is keyed by the server uid. An entry is created when the
                                // uid is new, otherwise the existing one gets the phone id and
                                // status.
                                if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                                    UidDataClass uidData = ContactsLoaderDB.uidMap.get(uid);
                                    uidData.setPhoneId(phoneId);
                                    uidData.setStatus(status);
                                } else {
                                    UidDataClass uidData = new UidDataClass();
                                    uidData.setPhoneId(phoneId);
                                    uidData.setStatus(status);
                                    ContactsLoaderDB.uidMap.put(uid, uidData);
                                }
                                dbHelper.updateFirstAndLastNameByUserId(userId, firstName, lastName);

                                // An avatar counts only when it is non-empty and not the text
                                // "null" in any letter case.
                                if (serverImg != null && !serverImg.isEmpty() && serverImg.compareToIgnoreCase("null") != 0) {
                                    // Updates the photo row for this uid when one exists,
                                    // otherwise inserts one with an empty third value. The cursor
                                    // is closed on both paths before the write.
                                    Cursor cursor = dbHelper.getPhotoDetailsByPhotoId(uid);
                                    if (cursor.getCount() > 0) {
                                        cursor.close();
                                        dbHelper.updateUserPhoto(uid, serverImg);
                                    } else {
                                        cursor.close();
                                        dbHelper.insertPhotoDetails(uid, serverImg, "");
                                    }
                                    // Any cached image file for this uid is loaded first and then
                                    // deleted if it exists, so a stored image does not stay on
                                    // disk after the avatar value changes.
                                    Bitmap bitmap1 = CompressedCode.getImageFromFloder(uid);
                                    if (ContactsLoaderDB.imageMap.containsKey(uid)) {
                                        Photo photo = ContactsLoaderDB.imageMap.get(uid);
                                        photo.setAvatar(serverImg);
                                        photo.setImgFlag(false);
                                    } else {
                                        Photo photo = new Photo();
                                        photo.setAvatar(serverImg);
                                        photo.setId(String.valueOf(phoneId));
                                        photo.setServerUid(uid);
                                        ContactsLoaderDB.imageMap.put(uid, photo);
                                    }
                                    if (bitmap1 != null) {
                                        CompressedCode.deleteFile(ApplicationLoader.getContext(), uid);
                                    }
                                }
                            }
                        }

                            // email profiles are handled once, after all batches of phone profiles
                            JSONArray emailProfiles = responseObj.getJSONArray("emailProfiles");
                            // A missing "emailProfiles" key throws. The catch then skips the email
                            // part, while the phone updates above are already done.
                            for (int k = 0; k < emailProfiles.length(); k++) {
                                JSONArray emailArr = emailProfiles.getJSONArray(k);
                                for (int j = 0; j < emailArr.length(); j++) {
                                    JSONObject serverObj = new JSONObject(emailArr.getString(j));
                                    String firstName = serverObj.getString("firstName");
                                    String lastName = serverObj.getString("lastName");
                                    String status = serverObj.optString("status");
                                    String uid = serverObj.getString("uid");

                                    String email = serverObj.getString("email");
                                    String emailVerify = serverObj.getString("emailVerified");
                                    boolean isAppId = serverObj.getBoolean("isAppid");
                                    // As with phones, the address must already be in mapByEmail;
                                    // its id is parsed to an int.
                                    Email emails1 = ContactsLoaderDB.mapByEmail.get(email);
                                    int emailId = Integer.parseInt(emails1.getId());
                                    int userId = emails1.getUserId();

                                    if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                                        UserDetails ud = ContactsLoaderDB.userDetailsMap.get(userId);
                                        ud.setFirstName(firstName);
                                        ud.setLastName(lastName);
                                    }

                                    if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(emailId))) {
                                        Email emails2 = ContactsLoaderDB.emailMap.get(String.valueOf(emailId));
                                        emails2.setServerUid(uid);
                                        emails2.setHasAppid(isAppId);
                                    }
                                    if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                                        UidDataClass uidData = ContactsLoaderDB.uidMap.get(uid);
                                        uidData.setEmailId(emailId);
                                    } else {
                                        UidDataClass uidData = new UidDataClass();
                                        uidData.setEmailId(emailId);
                                        ContactsLoaderDB.uidMap.put(uid, uidData);
                                    }
                                    dbHelper.updateFirstAndLastNameByUserId(userId, firstName, lastName);
                                    // The app-user flag is stored as 1 or 0 here, while the phone
                                    // path passes the text "true" or "false".
                                    dbHelper.updateEmailTableByEmailId(emailId, firstName, lastName, emailVerify, uid, isAppId ? 1 : 0, status);
                                }
                            }
                    } catch (java.lang.Exception e) {
                        ApplicationLoader.trackException(e);
                    }
                    }
                }
            }
        } catch (java.lang.Exception e) {
            ApplicationLoader.trackException(e);

        } finally {
            // Closes the response whether the call succeeded, returned another code or threw, so
            // the connection is released.
            if (sendResponse != null)
                try {
                    sendResponse.close();
                } catch (java.lang.Exception e) {
                    ApplicationLoader.trackException(e);

                }
        }
        return response;


    }

    /**
     * Runs postRequest on a background thread. The URL is the first argument to execute, and the
     * phones, emails and DBHelper come from the constructor. onPostExecute ignores the result.
     */
    private static class postRequestForUserDetails extends AsyncTask<String, String, String> {
        final Set<String> phones;
        final Set<String> emails;
        final DBHelper dbHelper;

        public postRequestForUserDetails(Set<String> phones, Set<String> emails, DBHelper dbHelper) {
            this.phones = phones;
            this.emails = emails;
            this.dbHelper = dbHelper;
        }

        @Override
        protected String doInBackground(String... urls) {
            String url = urls[0];
            return postRequest(url, phones, emails, dbHelper);
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Posts the numbers and emails to delete to the server, using the same headers and timeouts as
     * postRequest. The JSON key here is "phones", not "phoneNums", and the URL comes from the
     * field, not from the execute arguments.
     */
    private static class postRequestForDeleteContacts extends AsyncTask<String, String, String> {
        final Set<String> phones;
        final Set<String> emails;
        final DBHelper dbHelper;
        final String url;

        public postRequestForDeleteContacts(Set<String> phones, Set<String> emails, DBHelper dbHelper, String url) {
            this.phones = phones;
            this.emails = emails;
            this.dbHelper = dbHelper;
            this.url = url;
        }


        @Override
        protected String doInBackground(String... urls) {
            // Held outside the try so the finally block can close whatever response was received.
            okhttp3.Response sendResponse = null;
            try {
                JSONObject jsonObject = new JSONObject();

                String[] phoneArr = new String[phones.size()];
                String[] emailArr = new String[emails.size()];

                phones.toArray(phoneArr);
                emails.toArray(emailArr);

                JSONArray phoneJsonArray = new JSONArray(Arrays.asList(phoneArr));
                JSONArray emailJsonArray = new JSONArray(Arrays.asList(emailArr));

                jsonObject.put("emails", emailJsonArray);
                jsonObject.put("phones", phoneJsonArray);
                String message = jsonObject.toString();

                SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .build();

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), message);
                Request req = new Request.Builder()
                        .url(url)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("appId", prefs.getString("appId", ""))
                        .addHeader("uid", prefs.getString("uid", ""))
                        .post(body)
                        .build();

                sendResponse = client.newCall(req).execute();
                if (sendResponse != null && sendResponse.code() == 200) {
                }
            } catch (java.lang.Exception e) {
                ApplicationLoader.trackException(e);
            } finally {
                if (sendResponse != null)
                    try {
                        sendResponse.close();
                    } catch (java.lang.Exception e) {
                        ApplicationLoader.trackException(e);
                    }
            }


            // Always returns null; any failure has already been passed to trackException.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {


        }
    }

    /**
     * Compares device contacts with the stored ones and applies the differences. It reads the
     * ContactLoader lists toUpdate, toEdit, toDelete, toRemovePhones and toRemoveEmails, writes
     * both the database and the ContactsLoaderDB maps, then queues server requests. The static
     * lock on Foreground.class stops two refreshes, or a refresh and a profile reply, from running
     * at once. When user data has not been inserted, it only calls checkContactsInternal.
     */
    public static synchronized void refreshContacts(boolean userDataInserted, SharedPreferences prefs, Activity activity) {
        // Collect the numbers and addresses whose server details are requested at the end. HashSet
        // removes duplicates gathered by different steps.
        Set<String> phones = new HashSet<>();
        Set<String> emails = new HashSet<>();
        ContactLoader contactLoader = ContactLoader.getInstance();
        if (userDataInserted) {
            DBHelper dbHelper = DBHelper.getInstance(ApplicationLoader.getContext());
            if (contactLoader.checkContactsInternal()) {
                contactLoader.checkContacts(false);
                if (ContactLoader.toUpdate != null && !ContactLoader.toUpdate.isEmpty()) {
                    List<Contact> filteredContact = new ArrayList<>();
                    // A contact whose display name is blank after trimming is skipped completely:
                    // nothing is revived, inserted or queued for it.
                    for (Contact contact : ContactLoader.toUpdate) {
                        if (contact.getDisplayName().trim().isEmpty())
                            continue;
                        List<String> afPhone = new ArrayList<>();
                        List<String> afEmail = new ArrayList<>();
                        List<String> phoneTypes = new ArrayList<>();
                        int phoneI = 0;
                        // Sorts each number into one of three cases. The user's own number is
                        // skipped. A known number is marked not deleted, has its owner's name and
                        // local id updated, and is queued. An unknown number is kept for insertion
                        // with its type. phoneI counts every number so types stay aligned.
                        // Example: numbers [own, A, B] with types [Home, Work] give A the type
                        // "Work" and B the default "Mobile".
                        for (String phone : contact.phoneNums) {
                            if (prefs.getString("user_phoneNum", "").compareTo(phone.trim()) == 0) {
                                phoneI++;
                                continue;
                            } else if (ContactsLoaderDB.mapByPhone.containsKey(phone)) {
                                Phone phoneObj = ContactsLoaderDB.mapByPhone.get(phone);
                                // mapByPhone is keyed by number and phoneMap by the phone id
                                // string. Both objects are revived so the two views agree.
                                Phone excistinguserphn = ContactsLoaderDB.phoneMap.get(phoneObj.getId());
                                phoneObj.setIsDeleted(0);
                                excistinguserphn.setIsDeleted(0);
                                UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(phoneObj.getUserId());
                                userDetails.setIsDeleted(0);
                                userDetails.setLocalContactId(String.valueOf(contact.getId()));
                                userDetails.setDisplayName(contact.getDisplayName());
                                dbHelper.updateUserNameAndLocalId(phoneObj.getUserId(), contact.getDisplayName(), String.valueOf(contact.getId()));
                                dbHelper.updateUserPhoneTypeAndIsDel(Integer.parseInt(phoneObj.getId()), phoneObj.getPhoneType(), 0);
                                phones.add(phone);
                            } else {
                                afPhone.add(phone);
                                // phoneTypes can be shorter than phoneNums.
                                phoneTypes.add(phoneI < contact.phoneTypes.size() ? contact.phoneTypes.get(phoneI) : "Mobile");
                            }
                            phoneI++;
                        }
                        // Same three-way split as for numbers: own address skipped, known address
                        // revived and queued, new address kept for insertion.
                        for (String email : contact.email_address) {
                            if (prefs.getString("user_email", "").compareTo(email.trim()) == 0) {
                                continue;
                            } else if (ContactsLoaderDB.mapByEmail.containsKey(email)) {
                                Email emailObj = ContactsLoaderDB.mapByEmail.get(email);
                                Email excistingemail = ContactsLoaderDB.emailMap.get(String.valueOf(emailObj.getId()));
                                emailObj.setIsDeleted(0);
                                excistingemail.setIsDeleted(0);
                                UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(emailObj.getUserId());
                                userDetails.setIsDeleted(0);
                                userDetails.setDisplayName(contact.getDisplayName());
                                userDetails.setLocalContactId(String.valueOf(contact.getId()));
                                dbHelper.updateUserNameAndLocalId(emailObj.getUserId(), contact.getDisplayName(), String.valueOf(contact.getId()));
                                dbHelper.updateUserEmailIsDel(Integer.parseInt(emailObj.getId()), 0);
                                emails.add(email);
                                continue;
                            }
                            afEmail.add(email);
                        }
                        // The contact now holds only new numbers and addresses. It goes on to
                        // insertion only if at least one remains.
                        contact.phoneNums = afPhone;
                        contact.email_address = afEmail;
                        contact.phoneTypes = phoneTypes;
                        if (afPhone.size() != 0 || afEmail.size() != 0) {
                            filteredContact.add(contact);
                        }
                    }
                    if (filteredContact.size() != 0) {
                        // Only when the insert succeeds are the new users, phones and emails from
                        // the loader's temporary collections merged into the lookup maps and
                        // queued for details. On failure those temporaries are still cleared
                        // below.
                        if (ContactsLoaderDB.insertPhoneContacts(filteredContact, ApplicationLoader.getContext())) {
                            for (UserDetails ud : ContactsLoaderDB.udList) {
                                ContactsLoaderDB.userDetailsMap.put(ud.getId(), ud);
                            }
                            for (Map.Entry<String, Phone> phone : ContactsLoaderDB.phoneTmp.entrySet()) {
                                String key = phone.getKey();
                                Phone value = phone.getValue();
                                ContactsLoaderDB.phoneMap.put(key, value);
                                ContactsLoaderDB.mapByPhone.put(value.getPhone(), value);
                                phones.add(value.getPhone());
                            }
                            for (Map.Entry<String, Email> mail : ContactsLoaderDB.emailTmp.entrySet()) {
                                String key = mail.getKey();
                                Email value = mail.getValue();
                                ContactsLoaderDB.emailMap.put(key, value);
                                ContactsLoaderDB.mapByEmail.put(value.getEmail(), value);
                                emails.add(value.getEmail());
                            }
                        }
                    }
                }

                // Edited contacts are upserted first. The users, phones and emails that the
                // upserts left in Constant's temporary collections are then merged into the maps.
                if (ContactLoader.toEdit != null && !ContactLoader.toEdit.isEmpty()) {
                    for (Contact contact : ContactLoader.toEdit) {
                        dbHelper.upsertDetailsData(contact);
                    }
                    for (UserDetails ud : Constant.userDetailsList) {
                        if (ContactsLoaderDB.userDetailsMap.containsKey(ud.getId())) {
                            UserDetails details = ContactsLoaderDB.userDetailsMap.get(ud.getId());
                            details.setLocalContactId(ud.getLocalContactId());
                            details.setDisplayName(ud.getDisplayName());
                            for (String phone : ud.phones) {
                                details.phones.add(phone);
                            }
                            for (String mail : ud.emails) {
                                details.emails.add(mail);
                            }
                        }
                    }
                    // A phone id already in phoneMap gets its deleted flag and type copied, along
                    // with the matching mapByPhone entry. A new id is added to both maps. Only
                    // entries not marked deleted are queued for details.
                    for (Map.Entry<String, Phone> phone : Constant.tempPhoneMap.entrySet()) {
                        String key = phone.getKey();
                        Phone value = phone.getValue();
                        if (ContactsLoaderDB.phoneMap.containsKey(key)) {
                            Phone phones2 = ContactsLoaderDB.phoneMap.get(key);
                            phones2.setIsDeleted(value.getIsDeleted());
                            phones2.setPhoneType(value.getPhoneType());
                            if (ContactsLoaderDB.mapByPhone.containsKey(value.getPhone())) {
                                Phone phn = ContactsLoaderDB.mapByPhone.get(value.getPhone());
                                phn.setIsDeleted(value.getIsDeleted());
                                phn.setPhoneType(value.getPhoneType());
                            }

                        } else {
                            ContactsLoaderDB.phoneMap.put(phone.getKey(), value);
                            ContactsLoaderDB.mapByPhone.put(value.getPhone(), value);
                        }
                        if (value.getIsDeleted() == 0)
                            phones.add(value.getPhone());
                    }
                    // Same merge for emails, except only the deleted flag is copied.
                    for (Map.Entry<String, Email> mail : Constant.tempEmailMap.entrySet()) {
                        String key = mail.getKey();
                        Email value = mail.getValue();
                        if (ContactsLoaderDB.emailMap.containsKey(key)) {
                            Email emails2 = ContactsLoaderDB.emailMap.get(key);
                            emails2.setIsDeleted(value.getIsDeleted());
                            if (ContactsLoaderDB.mapByEmail.containsKey(value.getEmail())) {
                                Email eml = ContactsLoaderDB.mapByEmail.get(value.getEmail());
                                eml.setIsDeleted(value.getIsDeleted());
                            }

                        } else {
                            ContactsLoaderDB.emailMap.put(key, value);
                            ContactsLoaderDB.mapByEmail.put(value.getEmail(), value);
                        }
                        if (value.getIsDeleted() == 0)
                            emails.add(value.getEmail());
                    }
                }
                // The message service is refreshed after inserts and edits are merged and before
                // deletions are applied.
                EtherReceiveMsgServiceClass.refreshContact();
                Set<String> toDeletePhones = new HashSet<>();
                Set<String> toDeleteEmails = new HashSet<>();
                // Each toDelete value is used as a local contact id string. The phone and email
                // rows for it are marked deleted, then the matching user's phones, emails and uid
                // entries are flagged. The user keeps its map entry, but its display name and
                // local id are cleared.
                if (ContactLoader.toDelete.size() > 0) {
                    for (Integer number : ContactLoader.toDelete) {
                        dbHelper.updateIsDeletedEmail(String.valueOf(number));
                        dbHelper.updateIsDeletedPhone(String.valueOf(number));
                        int userId = dbHelper.getUserDetailId(String.valueOf(number));
                        if (ContactsLoaderDB.userDetailsMap.containsKey(userId)) {
                            UserDetails details = ContactsLoaderDB.userDetailsMap.get(userId);
                            if (details != null) {
                                for (String phoneId : details.phones) {
                                    Phone phone = ContactsLoaderDB.phoneMap.get(phoneId);
                                    toDeletePhones.add(phone.getPhone());
                                    phone.setIsDeleted(1);
                                    ContactsLoaderDB.mapByPhone.get(ContactsLoaderDB.phoneMap.get(phoneId).getPhone()).setIsDeleted(1);
                                    UidDataClass metaInfo = ContactsLoaderDB.uidMap.get(ContactsLoaderDB.phoneMap.get(phoneId).getServerId());
                                    if (metaInfo != null)
                                        metaInfo.setUidDeleted(1);
                                }
                                for (String emailId : details.emails) {
                                    Email email = ContactsLoaderDB.emailMap.get(emailId);
                                    email.setIsDeleted(1);
                                    toDeleteEmails.add(email.getEmail());
                                    ContactsLoaderDB.mapByEmail.get(ContactsLoaderDB.emailMap.get(emailId).getEmail()).setIsDeleted(1);
                                    UidDataClass metaInfo = ContactsLoaderDB.uidMap.get(ContactsLoaderDB.emailMap.get(emailId).getServerUid());
                                    if (metaInfo != null)
                                        metaInfo.setUidDeleted(1);
                                }
                                details.setIsDeleted(1);
                                details.setDisplayName("");
                                dbHelper.updateUserDetailIsDeleted(details.getId());
                                details.setLocalContactId("");
                            }
                        }
                    }
                }
                // Numbers removed from a contact that still exists are marked deleted by value in
                // the database and in both phone maps, then queued for server removal.
                if (ContactLoader.toRemovePhones.size() > 0) {
                    for (String phone : ContactLoader.toRemovePhones) {
                        dbHelper.updateIsDeletedByPhone(phone);
                        Phone excistingPhone = ContactsLoaderDB.mapByPhone.get(phone);
                        excistingPhone.setIsDeleted(1);
                        toDeletePhones.add(excistingPhone.getPhone());
                        ContactsLoaderDB.phoneMap.get(excistingPhone.getId()).setIsDeleted(1);
                    }
                }
                if (ContactLoader.toRemoveEmails.size() > 0) {
                    for (String email : ContactLoader.toRemoveEmails) {
                        dbHelper.updateIsDeletedByEmail(email);
                        Email excistingEmail = ContactsLoaderDB.mapByEmail.get(email);
                        excistingEmail.setIsDeleted(1);
                        toDeleteEmails.add(excistingEmail.getEmail());
                        ContactsLoaderDB.emailMap.get(excistingEmail.getId()).setIsDeleted(1);
                    }
                }
                // Sends the removal request only when something was deleted and the device is
                // online. Copies of the sets are passed so the task owns its own data.
                if (toDeletePhones.size() > 0 || toDeleteEmails.size() > 0) {
                    String url = ApplicationLoader.getLink() + "user/contacts/remove";
                    Boolean flag = ConnectionDetector.isOnline(activity);
                    if (flag)
                        new postRequestForDeleteContacts(new HashSet<>(toDeletePhones), new HashSet<>(toDeleteEmails), dbHelper, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "user/contacts/remove");
                }

                // Empties the loader lists and temporary collections used above, so the next
                // refresh does not apply the same changes again.
                ContactLoader.toDelete.clear();
                ContactLoader.toUpdate.clear();
                ContactsLoaderDB.phoneTmp.clear();
                ContactsLoaderDB.emailTmp.clear();
                ContactsLoaderDB.udList.clear();
                ContactLoader.toEdit.clear();
                Constant.tempEmailMap.clear();
                Constant.tempPhoneMap.clear();
                Constant.userDetailsList.clear();

                ApplicationLoader.editSharedBoolen("versionFlag", false);
                // The details request runs on the thread pool executor. Its postRequest waits on
                // the Foreground.class lock until this method returns.
                if ((phones.size() > 0 || emails.size() > 0)) {
                    Boolean flag = ConnectionDetector.isOnline(activity);
                    if (flag)
                        new postRequestForUserDetails(new HashSet<>(phones), new HashSet<>(emails), dbHelper).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "user/details");
                }
            }
        } else
            contactLoader.checkContactsInternal();
    }

    /**
     * Uses the stored language name when there is one. Otherwise it picks from the system
     * language: a code containing "hi" and not "en" gives Hindi, stored as 1 and "hi", and
     * anything else gives English, stored as 0 and "en". Example: a system language of "fr" stores
     * "en". The choice is saved before it is applied.
     */
    public static void setLocale() {
        SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("languageName", "");
        if (language == null || language.isEmpty()) {
            language = Locale.getDefault().getLanguage();
            if (language != null && !language.isEmpty() && !language.contains("en") && language.contains("hi")) {
                ApplicationLoader.editSharedInt("language", 1);
                ApplicationLoader.editSharedString("languageName", "hi");
                ApplicationLoader.editSharedString("fullLanName", ApplicationLoader.applicationContext.getString(R.string.hindi));
                language = "hi";
            } else {
                ApplicationLoader.editSharedInt("language", 0);
                ApplicationLoader.editSharedString("languageName", "en");
                ApplicationLoader.editSharedString("fullLanName", ApplicationLoader.applicationContext.getString(R.string.english));
                language = "en";
            }
        }
        // Sets the JVM default locale and updates the application resources with a Configuration
        // carrying only that locale, so strings loaded afterwards use it.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        ApplicationLoader.applicationContext.getResources().updateConfiguration(configuration, ApplicationLoader.applicationContext.getResources().getDisplayMetrics());
    }
}
