/*
 * Sets up process-wide state when the app process starts and offers static helpers that the rest
 * of the app calls. onCreate stores the application context in a static field that many helpers
 * depend on (preference writes, file deletion, server address lookup), so they work only after it
 * has run. Startup also makes sure a token id is stored, acquires a partial wake lock, and
 * registers lifecycle callbacks and a connectivity receiver. Country and currency tables are
 * loaded lazily from asset text files into static, insertion-ordered maps keyed by short name. The
 * other helpers write single values to the "EtherMsgconfiq" preference file, normalise phone
 * numbers, queue file-share messages in the database, resolve server addresses with an optional
 * override, and do small view, URL and string work.
 */
package utils;

import DataBase.DBHelper;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.ralvatia.onemessenger.R;

import datastore.FetchDataForCountryCode;
import datastore.FetchDataForCountryCurrency;

import extra.Foreground;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

/**
 * Android calls attachBaseContext before onCreate. Every static here that reads applicationContext
 * or preferences therefore gets null until onCreate has run.
 */
@SuppressLint("NewApi")
public class ApplicationLoader extends Application {

    public static Context applicationContext;
    public static String avatarStr = "";
    private static String TAG = "utils.ApplicationLoader";
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    public static String stateOfLifeCycle = "";
    public static boolean wasInBackground;
    private static SharedPreferences preferences;

    /**
     * Both maps start empty and are filled on the first call to ReadCountriesfile or
     * ReadCountriesCurrency. They are keyed by the short name from each asset line and keep the
     * order of the file.
     */
    public static final Map<String, FetchDataForCountryCode> countryMapCode = new LinkedHashMap<String, FetchDataForCountryCode>();
    public static final Map<String, FetchDataForCountryCurrency> currencyMapCode = new LinkedHashMap<String, FetchDataForCountryCurrency>();

    public static String indiaCode = "91";


    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        // This must be set first, because the editShared* calls below, such as the TOKENID write,
        // read this static field.
        applicationContext = getApplicationContext();

        if (Build.VERSION.SDK_INT >= 21) {
            // A VmPolicy built with no detections replaces whatever VM policy was in force, so
            // VM-level StrictMode checks report nothing.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // Starts Crashlytics crash reporting through Fabric for the whole process.
        Fabric.with(this, new Crashlytics());

        Foreground.setLocale();
        // This is the same file that every editShared* helper and getServerUrl open.
        preferences = this.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // No push service here: a generated id, stored once, is the token verify/phone sends.
        if (preferences.getString("TOKENID", "").isEmpty())
            editSharedString("TOKENID", java.util.UUID.randomUUID().toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PowerManager pm = (PowerManager) applicationContext
                    .getApplicationContext().getSystemService(
                            Context.POWER_SERVICE);
            // A freshly created lock is never held yet, so the else branch runs and acquires it
            // with no timeout. The lock object is not kept in a field after this method.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "TAG");
            // With reference counting off, one release frees the lock however many times it was
            // acquired.
            wakeLock.setReferenceCounted(false);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            } else {
                wakeLock.acquire();
            }
        }

        // Foreground gets every activity's lifecycle callbacks for as long as the process lives.
        registerActivityLifecycleCallbacks(new Foreground());
        // CONNECTIVITY_ACTION reaches only receivers registered at run time (API 24 and later).
        registerReceiver(new ConnectionDetector(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed before any class in a secondary dex file loads. That is why
        // this sits in attachBaseContext, which runs before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeats the startup locale call after every configuration change, such as rotation or a
        // system language switch.
        Foreground.setLocale();
    }


    public static void trackException(Exception e) {
    }

    /**
     * Reads the asset "countries.txt", one country per line as code;short name;name, and fills
     * countryMapCode with FetchDataForCountryCode values keyed by short name.
     */
    public static void ReadCountriesfile(Context context) {
        try {
            // Loads only while the map is empty, so later calls do nothing. Nothing in this class
            // clears the map.
            if (countryMapCode.size() == 0) {
                ArrayList<HashMap<String, String>> contrysList = new ArrayList<HashMap<String, String>>();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                            context.getResources().getAssets().open("countries.txt")))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        // process line
                        HashMap<String, String> contry = new HashMap<String, String>();
                        // A line with fewer than three fields throws
                        // ArrayIndexOutOfBoundsException. The catch below takes it and reading
                        // stops, but lines read before it still reach the map. Fields past the
                        // third are ignored.
                        String[] country = line.split(";");
                        contry.put("KEY_CODE", country[0]);
                        contry.put("KEY_SHORTNAME", country[1]);
                        contry.put("KEY_COUNTRY_NAME", country[2]);
                        contrysList.add(contry);

                    }
                    reader.close();
                } catch (Exception ex) {
                    trackException(ex);
                    Log.i("exception", ex.getMessage());
                }

                for (int i = 0; i < contrysList.size(); i++) {
                    HashMap<String, String> data = contrysList.get(i);

                    String countCode = data.get("KEY_CODE");
                    String countryNamec = data.get("KEY_COUNTRY_NAME");
                    String countShortNamec = data.get("KEY_SHORTNAME");
                    FetchDataForCountryCode fetchuser = new FetchDataForCountryCode(countCode, countShortNamec, countryNamec);
                    // If a short name appears twice, the later line's value replaces the earlier
                    // one. The key keeps the position of its first insertion.
                    countryMapCode.put(countShortNamec, fetchuser);
                }
            }
        } catch (Exception ex) {
            trackException(ex);

        }


    }

    /**
     * Reads the asset "currency.txt" as name;short name;ISO;symbol lines and fills
     * currencyMapCode, keyed by short name. It loads only while that map is empty.
     */
    public static void ReadCountriesCurrency(Context context) {
        try {
            if (currencyMapCode.size() == 0) {
                ArrayList<HashMap<String, String>> contrysList = new ArrayList<HashMap<String, String>>();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            context.getResources().getAssets().open("currency.txt")));
                    for (String line; (line = reader.readLine()) != null; ) {
                        // process line; reading stops at the first line without four fields
                        HashMap<String, String> contry = new HashMap<String, String>();
                        String[] country = line.split(";");
                        // The field count must be exactly four, so a symbol that itself contains
                        // ';' ends the whole read.
                        if (country.length == 4) {
                            contry.put("KEY_COUNTRYNAME", country[0]);
                            contry.put("KEY_COUNTRYSHORTNAME", country[1]);
                            contry.put("KEY_COUNTRYISO", country[2]);
                            contry.put("KEY_COUNTRYSYMBOL", country[3]);
                            contrysList.add(contry);
                        } else {
                            break;
                        }


                    }
                    reader.close();
                } catch (Exception ex) {
                    trackException(ex);
                    Log.i("exception", ex.getMessage());
                }

                for (int i = 0; i < contrysList.size(); i++) {
                    HashMap<String, String> data = contrysList.get(i);

                    String countryNamec = data.get("KEY_COUNTRYNAME");
                    String countryShortNamec = data.get("KEY_COUNTRYSHORTNAME");
                    String countryISO = data.get("KEY_COUNTRYISO");
                    String countrySymbol = data.get("KEY_COUNTRYSYMBOL");
                    FetchDataForCountryCurrency fetchuser = new FetchDataForCountryCurrency(countryNamec, countryShortNamec, countryISO, countrySymbol);
                    // Duplicate short names behave as in countryMapCode: the last line's value
                    // wins.
                    currencyMapCode.put(countryShortNamec, fetchuser);
                }
            }
        } catch (Exception ex) {
            trackException(ex);

        }


    }


    /**
     * Recursively deletes the "OneMessenger" directory on external storage. It stops and returns
     * false at the first child that cannot be deleted, leaving the rest in place.
     */
    public static boolean deleteOneMessengerFolder() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/OneMessenger");
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            } else {
                // A null listing means the directory could not be read, so it reports failure
                // without trying to delete it.
                return false;
            }
        }
        // If the path is not a directory, this tries to delete it as a plain file. It returns
        // false when nothing exists there.
        return dir.delete();
    }

    /**
     * Depth-first: children are deleted before their parent, because File.delete removes only
     * empty directories. Plain files skip the loop and go straight to delete.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }

        // The directory is now empty so delete it
        return dir != null ? dir.delete() : false;
    }

    /**
     * Deletes "temp_photo.jpg" from the external storage root, but only when the package holds
     * WRITE_EXTERNAL_STORAGE. Otherwise it does nothing.
     */
    public static void deleteFile() {
        File sdCard = Environment.getExternalStorageDirectory();
        PackageManager pm = getContext().getPackageManager();
        int hasWritePerm = pm.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, getContext().getPackageName());
        if (hasWritePerm == PackageManager.PERMISSION_GRANTED) {

            File file = new File(sdCard, TEMP_PHOTO_FILE_NAME);
            file.delete();

            if (file.exists()) {
                try {
                    // The canonical path resolves symbolic links and relative parts, so this
                    // second attempt may reach a file the first path did not.
                    file.getCanonicalFile().delete();
                } catch (IOException e) {
                    trackException(e);
                    Log.i("exception50", e.getMessage());
                }
                if (file.exists()) {
                    // Context.deleteFile works on the app's private files directory, so this last
                    // attempt removes a private file with the same name, not the external one.
                    applicationContext.deleteFile(file.getName());
                }
            }
        }
    }

    /**
     * Deletes only files whose name contains "onemsg_". Other paths are left alone. It does no
     * permission check before deleting.
     */
    public static void deleteFileByPath(String chatFilePath) {
        File file = new File(chatFilePath);
        String fileName = file.getName();

        if (fileName != null && !fileName.isEmpty()) {
            if (fileName.contains("onemsg_")) {
                file.delete();
                if (file.exists()) {
                    try {
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        trackException(e);
                        Log.i("exception44", e.getMessage());
                    }
                    if (file.exists()) {
                        applicationContext.deleteFile(file.getName());
                    }
                }
            }
        }

    }

    /**
     * Same three-step deletion as deleteFile, for any file name directly under the external
     * storage root, and again only with the write permission granted.
     */
    public static void deleteFileName(String fileName) {
        File sdCard = Environment.getExternalStorageDirectory();
        PackageManager pm = getContext().getPackageManager();
        int hasWritePerm = pm.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, getContext().getPackageName());
        if (hasWritePerm == PackageManager.PERMISSION_GRANTED) {

            File file = new File(sdCard, fileName);
            file.delete();

            if (file.exists()) {
                try {
                    file.getCanonicalFile().delete();
                } catch (IOException e) {
                    trackException(e);
                    Log.i("exception51", e.getMessage());
                }
                if (file.exists()) {
                    applicationContext.deleteFile(file.getName());
                }
            }
        }
    }

    /**
     * Returns the country calling code of an international number without its '+', or null when
     * parsing fails.
     */
    public static String checkCountry(String inputNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumber parsedPhoneNumber = null;
        try {
            // With a null default region, the number must start with '+'. Otherwise parse throws
            // NumberParseException and the method returns null.
            parsedPhoneNumber = phoneUtil.parse(inputNumber, null);

            String formatted = phoneUtil.format(parsedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            // For example, "+91 98765 43210" keeps "+91" up to the first space, the '+' becomes a
            // space, and trim leaves "91".
            formatted = formatted.substring(0, formatted.indexOf(' ')).replace('+', ' ').trim();
            return formatted;
        } catch (NumberParseException e) {
            trackException(e);
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Upper-cases only the first character and leaves the rest unchanged. Null or empty input
     * gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Each editShared* helper writes one key to the "EtherMsgconfiq" file. apply() updates the
     * in-memory values at once and writes to disk in the background.
     */
    public static void editSharedLong(String LongString, long LongValue) {
        SharedPreferences pref2 = applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor2 = pref2.edit();
        editor2.putLong(LongString, LongValue);
        editor2.apply();
    }

    /**
     * value is unboxed by putFloat, so null throws NullPointerException. editSharedBoolen behaves
     * the same way.
     */
    public static void editSharedFloat(String longString, Float value) {
        SharedPreferences pref2 = applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor2 = pref2.edit();
        editor2.putFloat(longString, value);
        editor2.apply();
    }

    public static void editSharedSet(String longString, Set<String> value) {
        SharedPreferences pref2 = applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor2 = pref2.edit();
        editor2.putStringSet(longString, value);
        editor2.apply();
    }

    public static void editSharedBoolen(String longString, Boolean value) {
        SharedPreferences pref2 = applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor2 = pref2.edit();
        editor2.putBoolean(longString, value);
        editor2.apply();
    }

    public static void editSharedInt(String key, int value) {
        SharedPreferences pref2 = applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor2 = pref2.edit();
        editor2.putInt(key, value);
        editor2.apply();
    }

    public static void editSharedString(String key, String value) {
        SharedPreferences pref2 = applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor2 = pref2.edit();
        editor2.putString(key, value);
        editor2.apply();
    }

    /**
     * Both values go through one editor, so a single apply commits them together.
     */
    public static void editSharedIntAndString(String intKey, String stringKey, int intValue, String stringValue) {
        SharedPreferences pref2 = applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor2 = pref2.edit();
        editor2.putInt(intKey, intValue);
        editor2.putString(stringKey, stringValue);
        editor2.apply();
    }

    /**
     * Builds a readable device name from Build.MANUFACTURER and Build.MODEL. An empty or missing
     * model gives "".
     */
    public static String getDeviceName() {
        String deviceName = null;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model != null && !model.isEmpty()) {
            // The check is case-sensitive. Manufacturer "Google" with model "Pixel 5" gives
            // "Google Pixel 5", while a model that already starts with the manufacturer is only
            // capitalised.
            if (model.startsWith(manufacturer)) {
                deviceName = capitalize(model);
            } else {
                deviceName = capitalize(manufacturer) + " " + model;
            }
        } else {
            return "";
        }

        return deviceName;
    }

    /**
     * Builds a JSON message for a file that has already been uploaded, which stringKey identifies,
     * and inserts it into the message queue table. It then starts a resend when the queue is
     * flagged. An empty or null stringKey shows a popup instead and queues nothing.
     */
    public static void sendShareWithKey(Context mContext, String stringKey, String name, String chatType, String toId, String uuidMsgid, String fileName, String fileSize, String fileId, String urlImage, String timeStamp, String timedest, String selectedContactId, String fileText, String replyMsgText, String replyId, String replyMsgUuid) {
        String msgType = "";
        JSONObject msg = null;
        JSONObject messageObject = null;
        SharedPreferences pref2 = applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE); // 0 - for private mode
        DBHelper sqLiteHelper = DBHelper.getInstance(mContext);
        if (stringKey != null && !stringKey.isEmpty()) {
            ArrayList<String> channelList = new ArrayList<String>();
            // The channel list is always empty here, so the message carries an empty "channels"
            // array.
            JSONArray channels = new JSONArray(channelList);

            try {
                msg = new JSONObject();
                messageObject = new JSONObject();
                msg.put("name", fileName);
                // fileSize must parse as a number and timeStamp as a long. A NumberFormatException
                // is not caught by these blocks and leaves the method.
                msg.put("size", Double.valueOf(fileSize));
                msg.put("id", fileId);
                msg.put("key", stringKey);
                msg.put("localUUID", uuidMsgid);
                if (replyMsgText != null && !replyMsgText.isEmpty()) {
                    msg.put("repliedMsg", replyMsgText);
                    msg.put("repliedMsgUUID", replyMsgUuid);
                    msg.put("repliedMsgUid", replyId);
                }

                // A name outside these four cases leaves msgType "" and the message without a
                // "type". fileText is sent only for images and videos, and timedest only for audio.
                switch (name) {
                    case "image": {
                        msg.put("preview", urlImage);
                        messageObject.put("type", "file");
                        msg.put("fileType", "image");
                        msg.put("fileText", fileText);
                        msg.put("expiresIn", Long.valueOf(timeStamp));
                        msgType = "imageMsg";
                        break;
                    }
                    case "video": {
                        msg.put("preview", urlImage);
                        messageObject.put("type", "file");
                        msg.put("fileType", "video");
                        msg.put("fileText", fileText);
                        msg.put("expiresIn", Long.valueOf(timeStamp));
                        msgType = "videoMsg";
                        break;
                    }
                    case "file": {
                        msg.put("preview", "");
                        messageObject.put("type", "file");
                        msg.put("fileType", "file");
                        msg.put("expiresIn", Long.valueOf(timeStamp));
                        msgType = "fileMsg";
                        break;
                    }
                    case "audio": {
                        msg.put("preview", "");
                        messageObject.put("type", "audio");
                        messageObject.put("interval", 5);
                        msg.put("fileType", "audio");
                        msg.put("time", timedest);
                        msg.put("expiresIn", Long.valueOf(timeStamp));
                        msgType = "audioMsg";
                        break;
                    }
                }


            } catch (JSONException exJson) {
                trackException(exJson);
                Log.i("excJson ChatScrren", exJson.getMessage());
            }
            try {
                // Only "EtherGrp" is treated as a group, using "gid" plus an optional
                // "targetedTo". Every other chat type addresses a single user by "uid".
                if (chatType.equals("EtherGrp")) {
                    messageObject.put("gid", toId);
                    if (selectedContactId != null && !selectedContactId.isEmpty()) {
                        messageObject.put("targetedTo", selectedContactId);
                    }
                } else {
                    messageObject.put("uid", toId);
                }
                messageObject.put("localId", uuidMsgid);
                messageObject.put("reqAck", false);
                messageObject.put("msg", msg);
                messageObject.put("channels", channels);
            } catch (JSONException exJsonmql) {
                trackException(exJsonmql);
                Log.i("exceJson ChatScrren", exJsonmql.getMessage());
            }

            try {
                long currentTime = System.currentTimeMillis();
                String sendTo = toId;
                String chatMsgContentjsonString = messageObject.toString();
                String localUUID = uuidMsgid;
                String loginPreference = pref2.getString("uid", "");
                // The sender id comes from the "uid" preference, or "" when none is stored.
                // timeStamp is stored both here and as the message's "expiresIn".
                sqLiteHelper.insertgroupmsgQueuetable_data(localUUID, 0L, chatMsgContentjsonString, fileId, msgType, sendTo, loginPreference, Long.valueOf(timeStamp), 0, 0, 0, "", "", "", "", "", "", currentTime, "", "", "", "", "", 0);

                // A stored "queueValue" of 1 or more starts the resend task so the new row is
                // sent.
                if (pref2.getInt("queueValue", 0) >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }

            } catch (Exception e) {
                trackException(e);
            }


        } else {
            // Shows the "first upload this media" string resource to the user.
            CompressedCode.popup(mContext, mContext.getString(R.string.firstUploadThisMedia));


        }
    }


    /**
     * Returns the screen diagonal in whole inches, computed from pixel size and the density bucket
     * (densityDpi).
     */
    public static int getScreenSize(AppCompatActivity act) {
        int size = 0;
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = act.getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);

        double x = 0;
        double y = 0;

        int widthPixels = outMetrics.widthPixels;
        int heightPixels = outMetrics.heightPixels;
        int densityPixels = outMetrics.densityDpi;

        // For example, 1080 by 1920 pixels at 480 dpi gives 2.25² plus 4² = 21.06. Its square root
        // is about 4.59, which truncates to 4.
        x = Math.pow((double) widthPixels / densityPixels, 2);
        y = Math.pow((double) heightPixels / densityPixels, 2);

        double screenInches = Math.sqrt(x + y);
        size = (int) screenInches;

        return size;
    }

    /**
     * Each of these three address helpers passes a default and the path that getServerUrl appends
     * to an override, so the override is used whenever the "serverUrl" preference is set.
     */
    public static String getLink() {
        String sampleSite = "https://chat-service.example/";
        return getServerUrl(sampleSite, "");
    }

    public static String getSocketLink() {
        String sampleSite = "https://chat-service.example/connect";
        return getServerUrl(sampleSite, "connect");
    }

    public static String getLowAvatr() {
        String sampleSite = "https://s3.us-east-1.amazonaws.com/example-bucket/stores/";
        return getServerUrl(sampleSite, "stores/");
    }

    // The preference "serverUrl" (e.g. "http://127.0.0.1:8080/") points the app at another backend,
    // with every address under it; unset, the given address stands.
    public static String getServerUrl(String defaultUrl, String path) {
        // getContext is null before onCreate, so this works only after the application has
        // started.
        String serverUrl = getContext().getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE).getString("serverUrl", "");
        return serverUrl.isEmpty() ? defaultUrl : serverUrl + path;
    }

    public static boolean isMobileConnected(Context context) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks up the network by type. A device without that network gives null, which counts as
        // not connected.
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobile != null && mobile.isConnected();
    }

    public static boolean isRoaming(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Roaming counts only when an active network exists and is connected.
        return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isRoaming();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    /**
     * Returns the context stored in onCreate, or null before that point.
     */
    public static Context getContext() {
        return applicationContext;
    }

    /**
     * Walks the view tree, detaching each background drawable's callback and emptying every
     * non-adapter group, so the drawables no longer reference these views.
     */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are visited before removeAllViews, because afterwards they could no
                // longer be reached through the group.
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // AdapterView does not support removeAllViews
            if (!(view instanceof AdapterView)) {
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    public static String encodeUrl(String type, String url, Bundle parameters) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        if (url != null) {
            sb.append(url);
        }
        // type must not be null. An empty bundle still adds a bare "?", and the parameter order
        // follows the bundle's key set.
        if (type.equals("GET") && parameters != null) {
            sb.append("?");
            for (String key : parameters.keySet()) {
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                // The one-argument URLEncoder.encode uses the platform default charset, and each
                // value must be stored as a String, because getString returns null for other
                // types.
                sb.append(URLEncoder.encode(key));
                sb.append("=");
                sb.append(URLEncoder.encode(parameters.getString(key)));
            }
        }
        return sb.toString();
    }

    /**
     * Same query building as encodeUrl, applied only when type is "DELETE".
     */
    public static String encodeUrlDelete(String type, String url, Bundle parameters) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        if (url != null) {
            sb.append(url);
        }
        if (type.equals("DELETE") && parameters != null) {
            sb.append("?");
            for (String key : parameters.keySet()) {
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(key));
                sb.append("=");
                sb.append(URLEncoder.encode(parameters.getString(key)));
            }
        }
        return sb.toString();
    }

    /**
     * Normalises a raw phone number into international form, using the stored "country_code" as
     * the prefix for local numbers. It returns null for numbers that are empty, too short, or
     * contain other punctuation.
     */
    public static String validationcode(String moblieNumber1) {
        String validmoblieNumber = null;
        final SharedPreferences myPrefs = applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        String countrycode = myPrefs.getString("country_code", "");

        String mobilenumber;
        // Removes whitespace, the Unicode directional marks U+202A to U+202D, NUL characters and
        // the separators - . ^ : , ( ) that often appear in copied contact numbers.
        mobilenumber = moblieNumber1.replaceAll("\\s+", "").trim();
        mobilenumber = mobilenumber.replaceAll("\u202A", "");
        mobilenumber = mobilenumber.replaceAll("\u202B", "");
        mobilenumber = mobilenumber.replaceAll("\u202C", "");
        mobilenumber = mobilenumber.replaceAll("\u202D", "");
        mobilenumber = mobilenumber.replaceAll("\0", "");
        mobilenumber = mobilenumber.replaceAll("[-.^:,()]", "").trim();
        // '+' is not in this set, so a leading plus survives the check. Any other listed symbol
        // that is left makes the method return null.
        Pattern regex = Pattern.compile("[\\\\!\"#$%&*,./:;<=>?@\\[\\]^_{|}~]+");
        java.util.regex.Matcher m = regex.matcher(mobilenumber);

        if (m.find()) {

            return validmoblieNumber;
        } else if (mobilenumber != null && !mobilenumber.isEmpty()) {

            String checkcode = "" + mobilenumber.charAt(0);
            // Numbers of five characters or fewer are never accepted and fall through to return
            // null.
            if (mobilenumber.length() > 5) {
                if (checkcode.compareTo("0") == 0) {
                    String zero_code = mobilenumber.substring(0, 2);

                    // "0044 20 7946 0000" becomes "00442079460000", then "+442079460000". A single
                    // leading zero is a trunk prefix, so it is replaced by the stored country
                    // code.
                    if (zero_code.compareTo("00") == 0) {
                        mobilenumber = mobilenumber.substring(2); // used for to remove 00.
                        validmoblieNumber = "+" + mobilenumber;
                    } else {
                        mobilenumber = mobilenumber.substring(1);
                        validmoblieNumber = countrycode + mobilenumber;
                    }
                } else if (checkcode.compareTo("+") == 0) {
                    validmoblieNumber = mobilenumber;
                } else {
                    validmoblieNumber = countrycode + mobilenumber;
                }
            }
        } else {
            return null;
        }
        return validmoblieNumber;

    }

    /**
     * Returns up to two upper-cased initials for an avatar. For example, "  john   smith doe"
     * gives "JS", because the empty pieces from repeated spaces are skipped. A blank name gives
     * "U".
     */
    public static String getSplitStringForImage(String name) {
        StringBuilder charOfUser = new StringBuilder();
        if (!name.trim().isEmpty()) {

            String[] parts = name.trim().split(" ");
            int temp = 0;
            for (String part : parts) {
                part = part.trim();
                if (part.length() > 0) {
                    charOfUser.append(Character.toUpperCase(part.charAt(0)));
                    temp++;
                }
                // temp counts only non-empty parts, so empty pieces never use up one of the two
                // initials.
                if (temp == 2) {
                    break;
                }
            }
        } else {
            charOfUser.append("U");
        }

        return charOfUser.toString();
    }


    /**
     * Reads the platform's "status_bar_height" dimension in pixels, or returns 0 when the resource
     * does not exist.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns the lower-cased extension, dot included, of the last '.' in a URL once any query is
     * removed, or null when there is no dot.
     */
    public static String fileExt(String url) {
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf("."));
            if (ext.contains("%")) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.contains("/")) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }

}
