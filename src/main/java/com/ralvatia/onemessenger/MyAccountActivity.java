/*
 * Shows the signed-in user's profile (name, phone, email, status, date of birth and avatar) read
 * from the "EtherMsgconfiq" shared preferences, and lets the user change each field, sign out or
 * delete the account. Edit dialogs and menus validate input into fields, then start one of the
 * inner AsyncTask subclasses. Each task's doInBackground runs a blocking OkHttp request carrying
 * the appId and uid headers and posts toasts, popups and view updates back through runOnUiThread.
 * A new avatar goes from the gallery or camera through the crop screen into Constant.mImage;
 * setimage scales and encodes it, caches it as a uid+"temp" file, and LoadImage uploads it. The
 * activity binds the message service in onResume, registers itself as the settings callback so the
 * service can call the refresh methods, and unbinds in onStop; a full sign-out or account deletion
 * clears static caches, preferences, the cache directory and the database before restarting at
 * HomeScreenActivity.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import Interfaces.ServiceCallbacksForSettingFragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import contact.ContactsLoaderDB;

import cropImage.CropImageFram;

import emoji.EmojiconTextView;

import enums.ContactColor;

import extra.FileUpload;
import extra.Foreground;
import extra.GroupMessageLoader;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;
import utils.InternalStorageContentProvider;
import utils.TextDrawable;
import utils.Validation;

/**
 * Implements ServiceCallbacksForSettingFragment so the bound EtherReceiveMsgServiceClass can call
 * refreshPhoto, refreshNumber, refreshEmail, refreshUserName and refreshStatus on this screen.
 * Those calls can arrive off the main thread, which is why each one wraps its view work in
 * runOnUiThread.
 */
public class MyAccountActivity extends AppCompatActivity implements ServiceCallbacksForSettingFragment {

    private DBHelper dbHelper;
    private SharedPreferences preferences;
    private TextView tv_number;
    private TextView tv_Email;
    private TextView tv_name;
    private EmojiconTextView tv_status;
    private Dialog phoneDialog;
    private String user_avatar_low;
    private Dialog emailDialog;
    private Dialog nameDialog;
    private EditText et_Newnumber;
    private EditText etEmail;
    private EditText etFirstName;
    private EditText etLastName;
    private ProgressDialog pDialog;
    private ImageView circleImageView;
    /**
     * Static handle returned by getInstance. onCreate sets it, and onDestroy clears it only while
     * it still points at the instance being destroyed, so a newer instance is not erased by an
     * older one's teardown.
     */
    private static MyAccountActivity myAccountActivity;
    private ImageView header;
    private EtherReceiveMsgServiceClass etherReceiveMsgServiceClass;
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop. onStop reads it to
     * decide whether there is a binding to release and a callback to clear on the service.
     */
    private boolean bound = false;
    /**
     * The two name flags are reset each time the name dialog opens and updated by its text
     * watchers. The Done button sends a request only if at least one is true.
     */
    boolean firstNameChanged = false;
    boolean phoneChanged = false;
    boolean lastNameChanged = false;
    /**
     * Set by takePicture to the file or content URI the camera app writes into. The captured photo
     * is then read by the crop screen, not by this activity.
     */
    Uri photoOutputUri = null;
    private AlertDialog alertDialog1;
    private String user_avatar_high;
    /**
     * Default header background decoded from sidemenu_bg in onCreate. It is shown whenever there
     * is no avatar. POSTImage has a parameter with the same name, so that method reaches this
     * field through MyAccountActivity.this.bitmap.
     */
    private Bitmap bitmap = null;
    /**
     * totalNumber and countryCode are built by the phone dialog's Done button just before
     * ChangePhone runs, and POST sends both. For example, "+" with code "91" and number
     * "9876543210" gives totalNumber "+919876543210" and countryCode "+91".
     */
    private String totalNumber = "";
    private String countryCode = "";
    /**
     * Number loaded from "user_phoneNum" in onCreate. The phone dialog compares it with
     * totalNumber to reject a change to the number already registered.
     */
    private String user_number = "";
    private String user_email = "";
    /**
     * Email from the email dialog, trimmed and lower-cased before being compared with user_email
     * and sent by POSTEmail.
     */
    private String input_email = "";
    private String stFirstName = "";
    private String stLastName = "";
    private String stStatus = "";
    private String user_status;
    /**
     * Low-resolution avatar string from "user_avatar_low". An empty value or the literal "None"
     * means the user has no picture, and the round initials drawable is shown instead.
     */
    private String user_avatarr = "";
    private String user_firstname;
    private String user_lastName;


    /**
     * Request codes that onActivityResult switches on. The chain runs gallery or camera, then the
     * crop screen, then setimage.
     */
    private static final int REQUEST_CODE_GALLERY = 0x1;
    private static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    private static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * The two permission request codes are told apart in onRequestPermissionsResult: this one
     * continues the gallery flow, and REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS continues the camera
     * flow.
     */
    private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    private String dateOfBirth = "";
    private TextView DOB;
    private TextDrawable.IBuilder mDrawableBuilder;
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Read from preferences with a default of true. Sent unchanged in every date-of-birth, name
     * and avatar update body.
     */
    private boolean autoConfirm = false;
    /**
     * Date picker state. onCreate seeds it with the current date and time. The listener overwrites
     * year, month and day with the pick, so reopening the picker starts at the last chosen date,
     * while hour and minute keep their onCreate values.
     */
    private int startHour;
    private int startMinute;
    private int startDay;
    private int startMonth;
    private int startYear;
    private Calendar startTimeMilliseconds;
    private String URL;
    /**
     * Written on the worker thread in makeHttpRequestHigh and read inside the runnable that method
     * posts to the UI thread, which decodes it into the header image.
     */
    private String highAvatar;
    /**
     * Runs when the picker's OK button is pressed. It formats the pick and sends it only if it is
     * not in the future and differs from the stored "dob".
     */
    private final DatePickerDialog.OnDateSetListener startdatePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            startYear = selectedYear;
            startMonth = selectedMonth;
            startDay = selectedDay;
            Calendar calendar = Calendar.getInstance();
            calendar.set(startYear, startMonth, startDay);
            // Calendar months are zero-based, so March 5, 1990 arrives as (1990, 2, 5), and this
            // pattern renders it as "05 - 03 - 1990"; the same text is stored and displayed.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd - MM - yyyy");
            dateOfBirth = dateFormat.format(calendar.getTime());
            long presentTime = new DateTime().getMillis();
            // The chosen day is combined with the hour and minute captured in onCreate before
            // being compared with now. Any later day is rejected with invalidDateTime, while today
            // passes because that time has already gone by.
            startTimeMilliseconds.set(startYear, startMonth, startDay,
                    startHour, startMinute, 0);
            if (startTimeMilliseconds.getTimeInMillis() > presentTime) {
                Toast.makeText(MyAccountActivity.this, getString(R.string.invalidDateTime), Toast.LENGTH_LONG).show();
            } else {
                if (dateOfBirth == null || dateOfBirth.isEmpty())
                    return;
                String dob = preferences.getString("dob", "");
                // Plain string comparison against the stored value. Picking the same date again
                // shows pleaseChange instead of starting a request.
                if (dateOfBirth.compareTo(dob) != 0) {
                    new ChangeDOB().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "user/update"});
                } else {
                    Toast.makeText(MyAccountActivity.this, getString(R.string.pleaseChange), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Binds through the application context with BIND_AUTO_CREATE, so the service is created if it
     * is not running. onStop must unbind through the same application context. Called on every
     * onResume.
     */
    private void doBindService() {
        Intent intent = new Intent(getApplicationContext(), EtherReceiveMsgServiceClass.class);
        getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Receives the service once bound. The binder is cast to
     * EtherReceiveMsgServiceClass.LocalBinder, which requires the service to run in this process
     * and return that binder type, and this activity is then registered for the settings
     * callbacks.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            EtherReceiveMsgServiceClass.LocalBinder binder = (EtherReceiveMsgServiceClass.LocalBinder) service;
            etherReceiveMsgServiceClass = binder.getService();
            bound = true;
            etherReceiveMsgServiceClass.setCallbacksForSettingFragment(MyAccountActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            etherReceiveMsgServiceClass = null;
            bound = false;
        }
    };

    /**
     * Blocking phone-change request, run from ChangePhone.doInBackground. The body is {"phone":
     * totalNumber, "countryCode": countryCode}. It returns the response body text, or "" when the
     * request fails or throws.
     */
    private String POST(String url) {
        String result = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", totalNumber);
            jsonObject.put("countryCode", countryCode);
            String json = jsonObject.toString();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            // Each request method builds its own OkHttpClient with 120-second connect, write and
            // read timeouts; no client is shared between calls.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

            okhttp3.Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            if (response != null && response.code() == 200) {
                if (response != null) {
                    // On 200 the new number is saved under "user_phoneNum_new" rather than
                    // "user_phoneNum", so the displayed number stays unchanged until refreshNumber
                    // reads an updated "user_phoneNum". The verification popup then tells the user
                    // to confirm the number.
                    result = response.body().string();
                    ApplicationLoader.editSharedString("user_phoneNum_new", totalNumber);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowspopupforEditPhone(MyAccountActivity.this, totalNumber);
                        }
                    });
                }

            } else {
                if (response != null) {
                    result = response.body().string();
                    // A non-200 reply is parsed as JSON, and its "error" field, or "" if absent,
                    // is passed to CompressedCode.popup. A body that is not JSON throws here and
                    // ends in the catch block with no popup.
                    JSONObject responseObject = new JSONObject(result);
                    String errorAccnotfound = responseObject.optString("error");
                    final String finalError = errorAccnotfound;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CompressedCode.popup(MyAccountActivity.this, finalError);
                        }
                    });
                }
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            // Exceptions are only reported through ApplicationLoader.trackException. The result
            // stays "" and ChangePhone still dismisses the progress dialog.
            ApplicationLoader.trackException(e);
        }

        return result;
    }

    /**
     * Blocking date-of-birth update, run from ChangeDOB. "dob" is included only when non-empty;
     * autoConfirm and the three visibility settings ("profileValue", "statusShownValue",
     * "lastSeenValue", each defaulting to "all") are always included.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String POSTDOB(String url) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (dateOfBirth != null && !dateOfBirth.isEmpty()) {
                jsonObject.put("dob", dateOfBirth);
            }
            jsonObject.put("autoConfirm", autoConfirm);
            String showProfilePic = preferences.getString("profileValue", "all");
            String showStatus = preferences.getString("statusShownValue", "all");
            String showOnline = preferences.getString("lastSeenValue", "all");
            jsonObject.put("showProfilePic", showProfilePic);
            jsonObject.put("showStatus", showStatus);
            jsonObject.put("showOnline", showOnline);
            String json = jsonObject.toString();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

            okhttp3.Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            if (response == null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MyAccountActivity.this, getString(R.string.dobNotUpdated), Toast.LENGTH_SHORT).show();
                    }
                });
                // Returns null only when no response object came back; every other path returns
                // "". ChangeDOB ignores the value beyond passing it to its dismiss helper.
                return null;
            } else {
                if (response != null && response.code() == 200) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MyAccountActivity.this, getString(R.string.dobUpdated), Toast.LENGTH_SHORT).show();
                            // The new date is saved to "dob" and shown inside the UI runnable, so
                            // the preference changes only after a 200 reply; on failure both the
                            // preference and the view keep the old date.
                            ApplicationLoader.editSharedString("dob", dateOfBirth);
                            DOB.setText(dateOfBirth);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MyAccountActivity.this, getString(R.string.dobNotUpdated), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                if (response != null) {
                    response.close();
                }
            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MyAccountActivity.this, getString(R.string.dobNotUpdated), Toast.LENGTH_SHORT).show();
                }
            });
            ApplicationLoader.trackException(e);
            Log.i("exceptionEditName", e.getMessage());
        }
        return "";
    }

    /**
     * Blocking email-change request, run from ChangeEmail, with body {"email": input_email}. On
     * 200 the address is saved under "user_email_new" and the verification popup is shown. A
     * non-200 reply has its "error" text passed to CompressedCode.popup.
     */
    private String POSTEmail(String url) {
        String result = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", input_email);
            String json = jsonObject.toString();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

            okhttp3.Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            if (response == null) {
                return null;
            }
            if (response != null && response.code() == 200) {
                if (response != null) {
                    result = response.body().string();
                    // As with the phone, "user_email" itself is not changed here, so tv_Email
                    // keeps the old address until refreshEmail runs.
                    ApplicationLoader.editSharedString("user_email_new", input_email);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowspopupforEditEmail(MyAccountActivity.this, input_email);
                        }
                    });
                }
            } else {
                if (response != null) {

                    result = response.body().string();
                    JSONObject responseObject = new JSONObject(result);
                    String errorAccnotfound = responseObject.optString("error");
                    final String finalError = errorAccnotfound;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CompressedCode.popup(MyAccountActivity.this, finalError);
                        }
                    });

                }
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }

        return result;
    }

    /**
     * Blocking avatar update, run from LoadImage. It sends the encoded low- and high-resolution
     * strings built by setimage; both are "" when the picture is being removed. The bitmap
     * argument is the high-resolution image to cache locally on success, or null for a removal.
     */
    private String POSTImage(String url, final Bitmap bitmap) {
        String result = "";

        try {
            JSONObject jsonObject = new JSONObject();
            // accumulate on a key not yet present behaves like put, so each avatar key gets a
            // single value here. The visibility settings sent with it match those sent by POSTDOB
            // and POSTName.
            jsonObject.accumulate("avatarLowRes", user_avatar_low);
            jsonObject.accumulate("avatarHighRes", user_avatar_high);
            jsonObject.accumulate("autoConfirm", autoConfirm);
            String showProfilePic = preferences.getString("profileValue", "all");
            String showStatus = preferences.getString("statusShownValue", "all");
            String showOnline = preferences.getString("lastSeenValue", "all");
            jsonObject.put("showProfilePic", showProfilePic);
            jsonObject.put("showStatus", showStatus);
            jsonObject.put("showOnline", showOnline);
            String json = jsonObject.toString();


            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            okhttp3.Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            if (response == null) {
                // The uid+"temp" preview file written by setimage is deleted on every outcome: no
                // response here, success or failure below, and inside the catch block. A later
                // onCreate therefore falls back to the uid file or the preference string.
                CompressedCode.deleteFile(ApplicationLoader.getContext(), preferences.getString("uid", "") + "temp");
                return null;
            }

            if (response != null && response.code() == 200) {
                result = response.body().string();
                try {
                    // On success the old cached avatar file named by the uid is replaced with the
                    // new bitmap, saved under the trimmed uid at quality 50.
                    CompressedCode.deleteFile(ApplicationLoader.getContext(), preferences.getString("uid", ""));
                    String uid = preferences.getString("uid", "").trim();
                    CompressedCode.saveImageToExternalStorage(uid, bitmap, 50);
                    // With a new picture, the cropped source in Constant.mImage is recycled on the
                    // UI thread, because its scaled copies have already been encoded and cached,
                    // and the low-resolution string is stored.
                    if (user_avatar_low != null && !user_avatar_low.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Constant.mImage != null) {
                                    Constant.mImage.recycle();
                                    Constant.mImage = null;
                                }
                                Toast.makeText(MyAccountActivity.this, getString(R.string.profileUpdated), Toast.LENGTH_SHORT).show();
                            }
                        });
                        ApplicationLoader.editSharedString("user_avatar_low", user_avatar_low);
                    } else {
                        // A removal stores "" for the low-resolution avatar and redraws the
                        // initials circle from the first name over the default header background.
                        ApplicationLoader.editSharedString("user_avatar_low", "");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyAccountActivity.this, getString(R.string.profileUpdated), Toast.LENGTH_SHORT).show();
                                String splitString = ApplicationLoader.getSplitStringForImage(user_firstname);
                                TextDrawable drawable = mDrawableBuilder.build(splitString, Color.parseColor("#" + ContactColor.values()[1].toString()));
                                circleImageView.setImageDrawable(drawable);
                                circleImageView.setVisibility(View.VISIBLE);
                                if (header != null) {
                                    header.setImageBitmap(MyAccountActivity.this.bitmap);
                                }
                            }
                        });
                    }
                    // The high-resolution string is stored the same way, with "" when it was
                    // empty, so both avatar keys end up consistent with what was sent.
                    if (user_avatar_high != null && !user_avatar_high.isEmpty()) {
                        ApplicationLoader.editSharedString("user_avatar_high", user_avatar_high);
                    } else {
                        ApplicationLoader.editSharedString("user_avatar_high", "");
                    }
                } catch (android.content.ActivityNotFoundException anfe) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyAccountActivity.this, getString(R.string.profileNotUpdated), Toast.LENGTH_SHORT).show();
                        }
                    });
                    ApplicationLoader.trackException(anfe);
                    anfe.printStackTrace();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a non-200 reply, ProfileScreenActivity.avatarBitmap is cleared so
                        // onCreate no longer prefers the rejected picture; the header keeps
                        // showing it until the screen is rebuilt.
                        ProfileScreenActivity.avatarBitmap = null;
                        Toast.makeText(MyAccountActivity.this, getString(R.string.profileNotUpdated), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            CompressedCode.deleteFile(ApplicationLoader.getContext(), preferences.getString("uid", "") + "temp");
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            ProfileScreenActivity.avatarBitmap = null;
            CompressedCode.deleteFile(ApplicationLoader.getContext(), preferences.getString("uid", "") + "temp");
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Blocking name update, run from ChangeName. firstName is sent only when non-empty, but
     * lastName is always sent, so an empty last name clears it on the server and in
     * "user_lastName".
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String POSTName(String url) {
        String result = "";

        try {
            JSONObject jsonObject = new JSONObject();
            if (stFirstName != null && !stFirstName.isEmpty()) {
                jsonObject.put("firstName", stFirstName);
            }
            jsonObject.put("lastName", stLastName);
            jsonObject.put("autoConfirm", autoConfirm);
            String showProfilePic = preferences.getString("profileValue", "all");
            String showStatus = preferences.getString("statusShownValue", "all");
            String showOnline = preferences.getString("lastSeenValue", "all");
            jsonObject.put("showProfilePic", showProfilePic);
            jsonObject.put("showStatus", showStatus);
            jsonObject.put("showOnline", showOnline);
            String json = jsonObject.toString();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            okhttp3.Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            if (response == null) {
                return null;
            }

            if (response != null && response.code() == 200) {
                result = response.body().string();
                try {
                    // The name is saved to preferences before the fields are re-read from them
                    // below, so the UI runnable shows exactly what was stored; an empty last name
                    // becomes "".
                    if (stFirstName != null && !stFirstName.isEmpty()) {
                        ApplicationLoader.editSharedString("user_firstName", stFirstName);
                    }
                    if (stLastName != null && !stLastName.isEmpty()) {
                        ApplicationLoader.editSharedString("user_lastName", stLastName);
                    } else {
                        ApplicationLoader.editSharedString("user_lastName", "");
                    }
                } catch (ActivityNotFoundException anf) {
                    ApplicationLoader.trackException(anf);
                    Log.i("exception36", anf.getMessage());
                }
                user_firstname = preferences.getString("user_firstName", "");
                user_lastName = preferences.getString("user_lastName", "");
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MyAccountActivity.this, getString(R.string.nameUpdated), Toast.LENGTH_SHORT).show();
                        // The full name is first and last name joined by one space, so a cleared
                        // last name leaves a trailing space, for example "Ann ".
                        final String fullName = user_firstname + " " + user_lastName;
                        tv_name.setText(fullName);

                        SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
                        user_avatarr = pref.getString("user_avatar_low", "");
                        if (circleImageView != null) {
                            // The avatar is redrawn so the initials circle follows the new first
                            // name. With a picture, the cached uid file is preferred and the
                            // stored low-resolution string is decoded only if that file cannot be
                            // read.
                            if (user_avatarr.isEmpty() || user_avatarr.equals("None")) {
                                String splitString = ApplicationLoader.getSplitStringForImage(user_firstname);
                                TextDrawable drawable = mDrawableBuilder.build(splitString, Color.parseColor("#" + ContactColor.values()[1].toString()));
                                circleImageView.setImageDrawable(drawable);
                                circleImageView.setVisibility(View.VISIBLE);
                                header.setImageBitmap(bitmap);
                            } else {
                                circleImageView.setVisibility(View.GONE);
                                Bitmap bitmap1 = CompressedCode.getImageFromFloder(pref.getString("uid", ""));
                                if (bitmap1 == null) {
                                    header.setImageBitmap(CompressedCode.StringToBitMap(user_avatarr));
                                } else {
                                    header.setImageBitmap(bitmap1);
                                }
                            }
                        }
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MyAccountActivity.this, getString(R.string.nameNotUpdated), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MyAccountActivity.this, getString(R.string.nameNotUpdated), Toast.LENGTH_SHORT).show();
                }
            });
            ApplicationLoader.trackException(e);
            Log.i("exceptionEditName", e.getMessage());
        }

        return result;
    }

    /**
     * Shows the non-cancellable notice that a verification link was sent to the new address. Its
     * OK button dismisses this notice and the email dialog, which stays open behind it until then.
     */
    private void ShowspopupforEditEmail(Context con, final String email) {
        AlertDialog.Builder builder;
        // On KitKat and lower the builder is created without the MyAppDialog theme; every dialog
        // and progress dialog in this class branches on the same version check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            builder = new AlertDialog.Builder(con);
        } else {
            builder = new AlertDialog.Builder(con, R.style.MyAppDialog);
        }
        builder.setMessage(getString(R.string.verficationLinkMsg) + " "
                + email + " " + getString(R.string.kindlyVerify));
        builder.setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                alertDialog1.dismiss();
                emailDialog.dismiss();
            }
        });
        alertDialog1 = builder.create();
        alertDialog1.show();
    }

    /**
     * Phone counterpart of ShowspopupforEditEmail. It adds the app name as title and dismisses
     * phoneDialog on OK. alertDialog1 is shared between the two methods and always refers to the
     * most recently shown notice.
     */
    private void ShowspopupforEditPhone(Context con, final String phone) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            builder = new AlertDialog.Builder(con);
        } else {
            builder = new AlertDialog.Builder(con, R.style.MyAppDialog);
        }
        builder.setTitle(getString(R.string.app_name));

        builder.setMessage(getString(R.string.verficationLinkMsg) +
                " " + phone + " "
                + getString(R.string.kindlyVerify));
        builder.setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alertDialog1.dismiss();
                phoneDialog.dismiss();
            }
        });
        alertDialog1 = builder.create();
        alertDialog1.show();
    }

    /**
     * Re-validates the new number after every edit, passing false. checkValidation passes true for
     * the final check on Done.
     */
    private void ViewMethod() {
        et_Newnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Validation.isPhoneNumber(et_Newnumber, false);
            }
        });
    }

    private void ViewMethodEmail() {
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Validation.isEmailAddress(etEmail, false);
            }
        });
    }

    /**
     * Used only by the camera menu path on API 23+. A permission that is not yet granted is
     * appended to permissionsList and false is returned; true means already granted. Below API 23
     * it returns false without adding anything.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // The rationale result is not read, so no explanation is shown before the system
                // prompt.
                shouldShowRequestPermissionRationale(permission);
                granted = false;
            } else {
                granted = true;
            }
        }
        return granted;
    }

    private boolean checkValidation() {
        return Validation.isPhoneNumber(et_Newnumber, true);
    }

    private boolean checkValidationEmail() {
        return Validation.isEmailAddress(etEmail, true);
    }

    private boolean checkValidationForName() {
        return Validation.hasText(etFirstName);
    }

    /**
     * Deletes depth-first: every child, recursively, must be removed before the directory itself,
     * because File.delete fails on a non-empty directory. The first failed child stops the walk
     * and returns false, leaving the rest in place.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
        }
        if (dir != null && dir.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the live instance set in onCreate, or null before the first onCreate and after that
     * instance's onDestroy.
     */
    public static MyAccountActivity getInstance() {
        return myAccountActivity;
    }

    /**
     * Blocking sign-out request with an empty POST body. With otherSessionsOnly true, a 200 reply
     * only shows a toast and this device stays signed in. Otherwise a 200 reply runs the full
     * local wipe on the UI thread. A non-200 reply or an exception changes nothing locally.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String logOutMethod(String url,final boolean otherSessionsOnly) {
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Request request;
            RequestBody body = RequestBody.create(null, new byte[0]);
            request = new Request.Builder()
                    .url(url)
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            if (response != null && response.code() == 200) {
                Runnable runnable;
                if(otherSessionsOnly)
                {
                    runnable=new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MyAccountActivity.this, getString(R.string.toastLayout), Toast.LENGTH_SHORT).show();
                        }
                    };
                }
                else
                {
                    // The logout flag is set on the worker thread before the wipe runnable is
                    // posted.
                    Constant.logoutBool = true;
                    runnable=new Runnable() {
                        @Override
                        public void run() {
                            EtherReceiveMsgServiceClass.cancelNotification(MyAccountActivity.this);
                            ContactsLoaderDB.userDetailsMap.clear();
                            ContactsLoaderDB.phoneMap.clear();
                            ContactsLoaderDB.emailMap.clear();
                            ContactsLoaderDB.uidMap.clear();
                            ContactsLoaderDB.imageMap.clear();
                            ContactsLoaderDB.mapByEmail.clear();
                            ContactsLoaderDB.mapByPhone.clear();
                            Constant.mapChat.clear();
                            Constant.workspaceMsgMap.clear();
                            Constant.msgKeyMap.clear();
                            // Running download and upload tasks are cancelled with interruption
                            // before fileMap is cleared; after the clear, no references to them
                            // would remain.
                            for (Map.Entry<String, FileUpload> entry : Constant.fileMap.entrySet()) {
                                FileUpload value = entry.getValue();
                                if (value != null) {
                                    if (value.getDownloadTask() != null) {
                                        value.getDownloadTask().cancel(true);
                                    }
                                    if (value.getUploadTask() != null) {
                                        value.getUploadTask().cancel(true);
                                    }
                                }
                            }
                            Constant.fileMap.clear();
                            Constant.sharedMsgMultipleChat.clear();
                            Constant.recievedMsgMap.clear();
                            GroupMessageLoader.groupMsgMap.clear();
                            // The sticker and photo loading flags are set back to true, so those
                            // loads start again after the next sign-in.
                            EtherReceiveMsgServiceClass.loadStickerStart.set(true);
                            EtherReceiveMsgServiceClass.downloadPhotoStart.set(true);
                            ProfileScreenActivity.avatarBitmap = null;
                            // remove preferences,trim cache,and delete database
                            String tokenID = preferences.getString("TOKENID", "");
                            String serverUrl = preferences.getString("serverUrl", "");
                            // TOKENID and the backend address (serverUrl) are read before the
                            // preferences are cleared and written back afterwards. They are the
                            // only preference values carried through sign-out.
                            SharedPreferences sharedPref = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
                            SharedPreferences.Editor meditor = sharedPref.edit();
                            meditor.clear();
                            meditor.apply();
                            // The cache directory is emptied after the preferences are cleared and
                            // before the kept token and server address are written back.
                            trimCache(MyAccountActivity.this);
                            ApplicationLoader.editSharedString("TOKENID", tokenID);
                            ApplicationLoader.editSharedString("serverUrl", serverUrl);
                            functionToDeleteDatabase();
                            stopService(new Intent(MyAccountActivity.this, EtherReceiveMsgServiceClass.class));
                            if (MainScreenActivity.getInstance() != null)
                                MainScreenActivity.getInstance().finish();
                            Foreground.setLocale();
                            Intent logoutIntent = new Intent(MyAccountActivity.this, HomeScreenActivity.class);
                            // NEW_TASK with CLEAR_TASK removes every activity of the task, so back
                            // from the home screen cannot return to screens of the signed-out
                            // account; the main screen is also finished explicitly just above.
                            logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(logoutIntent);
                            finish();
                        }
                    };
                }
                runOnUiThread(runnable);
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Fetches the high-resolution avatar when only the low-resolution image is available locally,
     * run on a plain Thread from onCreate. fileName is the uid, used both as the marker in
     * Constant.highImageSet and as the name the image is saved under.
     */
    private void makeHttpRequestHigh(String url, final String fileName) {
        try {
            // The name stays in highImageSet while the request is in progress. It is removed on a
            // 200 reply or an exception, but a reply with another status leaves it in the set.
            Constant.highImageSet.add(fileName);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .get()
                    .build();

            Response response = client.newCall(request).execute();
            if (response != null) {
                try {
                    if (response.code() == 200) {
                        Constant.highImageSet.remove(fileName);
                        String value = response.header("Content-Encoding");
                        InputStream is;
                        // The body is unzipped here when the server marks it as gzip.
                        if (value != null && value.equals("gzip")) {
                            is = new GZIPInputStream(response.body().byteStream());
                        } else {
                            is = response.body().byteStream();
                        }
                        String json = CompressedCode.convertInputStreamToString(is);
                        // getString throws if "avatarHighRes" is absent, which skips the UI update
                        // and lands in the inner catch.
                        String res = new JSONObject(json).getString("avatarHighRes");
                        highAvatar = res;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                circleImageView.setVisibility(View.GONE);
                                Bitmap bitmapHigh = CompressedCode.StringToBitMap(highAvatar);
                                header.setImageBitmap(bitmapHigh);
                                CompressedCode.saveImageToExternalStorage(fileName, bitmapHigh, 50);
                            }
                        });
                    }
                } catch (Exception e) {
                    Constant.highImageSet.remove(fileName);
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            }
            if (response != null) {
                response.close();
            }
            // The service is asked to refresh the user's own image whenever a response arrived,
            // whatever its status; the save inside the posted runnable may still be pending at
            // that moment.
            EtherReceiveMsgServiceClass.callImageOwnMethodRefresh(fileName);
        } catch (Exception e) {
            Constant.highImageSet.remove(fileName);
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
    }

    /**
     * Blocking account deletion sent as HTTP DELETE. On 200 it performs the same local wipe as a
     * full sign-out, apart from calling Foreground.setLocale before finishing the main screen. Any
     * other status or an exception leaves the account data on the device.
     */
    private void makeRequestDeleteAccount(String url) {
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            okhttp3.Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .delete()
                    .build();
            Response response = client.newCall(request).execute();
            if (response != null && response.code() == 200) {
                Constant.logoutBool=true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EtherReceiveMsgServiceClass.cancelNotification(MyAccountActivity.this);
                        ContactsLoaderDB.userDetailsMap.clear();
                        ContactsLoaderDB.phoneMap.clear();
                        ContactsLoaderDB.emailMap.clear();
                        ContactsLoaderDB.uidMap.clear();
                        ContactsLoaderDB.imageMap.clear();
                        ContactsLoaderDB.mapByEmail.clear();
                        ContactsLoaderDB.mapByPhone.clear();
                        Constant.mapChat.clear();
                        Constant.workspaceMsgMap.clear();
                        for (Map.Entry<String, FileUpload> entry : Constant.fileMap.entrySet()) {
                            FileUpload value = entry.getValue();
                            if (value != null) {
                                if (value.getDownloadTask() != null) {
                                    value.getDownloadTask().cancel(true);
                                }
                                if (value.getUploadTask() != null) {
                                    value.getUploadTask().cancel(true);
                                }
                            }
                        }
                        Constant.fileMap.clear();
                        Constant.sharedMsgMultipleChat.clear();
                        Constant.recievedMsgMap.clear();
                        Constant.msgKeyMap.clear();
                        GroupMessageLoader.groupMsgMap.clear();
                        EtherReceiveMsgServiceClass.loadStickerStart.set(true);
                        EtherReceiveMsgServiceClass.downloadPhotoStart.set(true);
                        ProfileScreenActivity.avatarBitmap = null;
                        // remove preferences,trim cache,and delete database
                        String tokenID = preferences.getString("TOKENID", "");
                        String serverUrl = preferences.getString("serverUrl", "");
                        SharedPreferences sharedPref = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
                        SharedPreferences.Editor meditor = sharedPref.edit();
                        meditor.clear();
                        meditor.apply();
                        trimCache(MyAccountActivity.this);
                        ApplicationLoader.editSharedString("TOKENID", tokenID);
                        ApplicationLoader.editSharedString("serverUrl", serverUrl);
                        functionToDeleteDatabase();
                        stopService(new Intent(MyAccountActivity.this, EtherReceiveMsgServiceClass.class));
                        Foreground.setLocale();
                        if (MainScreenActivity.getInstance() != null)
                            MainScreenActivity.getInstance().finish();
                        Intent homescreenIntent = new Intent(MyAccountActivity.this, HomeScreenActivity.class);
                        homescreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(homescreenIntent);
                        finish();
                    }
                });
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception e1) {
            ApplicationLoader.trackException(e1);
        }
    }

    private void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        } catch (ActivityNotFoundException e) {
            ApplicationLoader.trackException(e);
            Log.i("exception35", e.getMessage());
        }
    }

    /**
     * Turns the cropped image into the two upload strings. It scales to 200x200 and 1200x1200
     * bounds, encodes them at quality 30 and 40, and saves the large one as uid+"temp" at quality
     * 50. That file lets onCreate and the header tap show the new picture before the upload
     * finishes.
     */
    private void setimage(Bitmap bitmaps) {
        if (bitmaps != null) {
            Bitmap bitmapLow = CompressedCode.getScaledBitmap(bitmaps, 200, 200);
            Bitmap bitmapHigh = CompressedCode.getScaledBitmap(bitmaps, 1200, 1200);
            user_avatar_low = CompressedCode.bitmapToString(bitmapLow, 30);
            user_avatar_high = CompressedCode.bitmapToString(bitmapHigh, 40);
            ProfileScreenActivity.avatarBitmap = bitmapHigh;
            CompressedCode.saveImageToExternalStorage(preferences.getString("uid", "").trim() + "temp", bitmapHigh, 50);
            // Offline, the preview file is deleted and no upload starts.
            // ProfileScreenActivity.avatarBitmap has already been set above and stays set.
            Boolean check = ConnectionDetector.isOnline(MyAccountActivity.this);
            if (check) {
                header.setImageBitmap(bitmapHigh);
                circleImageView.setVisibility(View.GONE);
                new LoadImage(bitmapHigh).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "user/update"});
            } else {
                CompressedCode.deleteFile(ApplicationLoader.getContext(), preferences.getString("uid", "") + "temp");
                CompressedCode.popup(MyAccountActivity.this, getString(R.string.no_internet));
            }
        }
    }

    private void showDialog() {
        // The picker opens at the seeded or last chosen date. Passing the dialog as its own button
        // listener relabels OK and Cancel while keeping DatePickerDialog's built-in handling,
        // which calls startdatePickerListener on OK.
        DatePickerDialog dialog = new DatePickerDialog(this, startdatePickerListener, startYear, startMonth, startDay);
        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.ok), dialog);
        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), dialog);
        dialog.show();
    }

    /**
     * Confirmation for signing out on all devices. OK posts to "logout?all=true" with
     * otherSessionsOnly false, which on success also wipes this device.
     */
    private void showPopAll(String title, String msg) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            builder = new AlertDialog.Builder(this);
        } else {
            builder = new AlertDialog.Builder(this, R.style.MyAppDialog);
        }
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new LogOut(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "logout?all=true"});
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Confirmation for account deletion. OK starts DeleteAccount, which builds the same "user" URL
     * itself instead of reading the one passed here.
     */
    private void showPopDeleteAccount(String title, String msg) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            builder = new AlertDialog.Builder(this);
        } else {
            builder = new AlertDialog.Builder(this, R.style.MyAppDialog);
        }
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new DeleteAccount().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "user"});
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Confirmation for signing out other sessions. OK posts to "logout?other=true" with
     * otherSessionsOnly true, so this device keeps its data.
     */
    private void showPopOther(String title, String msg) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            builder = new AlertDialog.Builder(this);
        } else {
            builder = new AlertDialog.Builder(this, R.style.MyAppDialog);
        }
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new LogOut(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "logout?other=true"});
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Confirmation for signing out of this device. OK posts to "logout" and wipes local data on
     * success.
     */
    private void showPopUpSingle(String title, String msg) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            builder = new AlertDialog.Builder(this);
        } else {
            builder = new AlertDialog.Builder(this, R.style.MyAppDialog);
        }
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new LogOut(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "logout"});
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds a fresh email dialog on each open. It titles the dialog for adding or changing
     * depending on whether "user_email" is empty, and validates on Done before calling POSTEmail
     * through ChangeEmail. The dialog closes only through Cancel, outside taps, or the
     * verification notice's OK.
     */
    private void showdialogEmail() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            emailDialog = new Dialog(MyAccountActivity.this);
        } else {
            emailDialog = new Dialog(MyAccountActivity.this, R.style.MyAppDialog);
        }
        LayoutInflater myLayout = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = myLayout.inflate(R.layout.popup_email, null, false);
        emailDialog.setContentView(view);
        emailDialog.setCancelable(true);
        TextView headText = (TextView) emailDialog.findViewById(R.id.tv_firstline);
        TextView tvgroupwith = (TextView) emailDialog.findViewById(R.id.tv_groupwith);
        user_email = preferences.getString("user_email", "");
        if (user_email == null || user_email.isEmpty()) {
            tvgroupwith.setText(getString(R.string.addEmail));
            headText.setText(Html.fromHtml(getString(R.string.addemail)));
        } else {
            tvgroupwith.setText(getString(R.string.changeEmailShort));
            headText.setText(Html.fromHtml(getString(R.string.changeemail)));
        }
        TextView btncancel = (TextView) emailDialog.findViewById(R.id.tv_cancel);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailDialog.dismiss();
            }
        });
        etEmail = (EditText) emailDialog.findViewById(R.id.etemail);
        ViewMethodEmail();
        TextView btnDone = (TextView) emailDialog.findViewById(R.id.tv_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidationEmail()) {
                    input_email = etEmail.getText().toString().trim().toLowerCase();
                    if (user_email.equals(input_email)) {
                        CompressedCode.ShowspopupforAlreadyRegistered(MyAccountActivity.this, input_email);
                    } else {
                        Boolean check = ConnectionDetector.isOnline(MyAccountActivity.this);
                        if (check) {
                            new ChangeEmail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "user/email"});
                        } else {
                            CompressedCode.popup(MyAccountActivity.this, getString(R.string.no_internet));
                        }
                    }
                }
            }
        });
        emailDialog.show();
    }

    /**
     * Builds a fresh name dialog prefilled with the stored names. Done requires text in the first
     * name, a connection, and at least one changed field, in that order, before ChangeName runs.
     */
    private void showdialogName() {
        firstNameChanged = false;
        lastNameChanged = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            nameDialog = new Dialog(MyAccountActivity.this);
        } else {
            nameDialog = new Dialog(MyAccountActivity.this, R.style.MyAppDialog);
        }
        LayoutInflater myLayout = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = myLayout.inflate(R.layout.popup_name, null, false);
        nameDialog.setContentView(view);
        nameDialog.setCancelable(true);

        TextView btncancel = (TextView) nameDialog.findViewById(R.id.tv_cancel);
        TextView btnDone = (TextView) nameDialog.findViewById(R.id.tv_done);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameDialog.dismiss();
            }
        });
        etFirstName = (EditText) nameDialog.findViewById(R.id.etFirstName);
        etLastName = (EditText) nameDialog.findViewById(R.id.etLastName);
        // The fields are filled before the watchers are attached, so the prefill does not set the
        // changed flags.
        etFirstName.setText(user_firstname);
        etLastName.setText(user_lastName);
        etFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed text is compared with the stored value. With "Ann" stored, typing "Ann "
                // trims back to "Ann" and counts as unchanged.
                if (etFirstName.getText().toString().trim().compareTo(user_firstname) != 0) {
                    firstNameChanged = true;
                } else {
                    firstNameChanged = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etLastName.getText().toString().trim().compareTo(user_lastName) != 0) {
                    lastNameChanged = true;
                } else {
                    lastNameChanged = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValidationForName()) {
                    Boolean check = ConnectionDetector.isOnline(MyAccountActivity.this);
                    if (check) {
                        stFirstName = etFirstName.getText().toString().trim();
                        stLastName = etLastName.getText().toString().trim();
                        if (firstNameChanged || lastNameChanged) {
                            new ChangeName().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "user/update"});
                        } else {
                            Toast.makeText(MyAccountActivity.this, getString(R.string.pleaseChange), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        CompressedCode.popup(MyAccountActivity.this, getString(R.string.no_internet));
                    }
                }
            }
        });
        nameDialog.show();
    }

    /**
     * Builds a fresh phone dialog, using the small layout when ApplicationLoader.getScreenSize
     * reports 3 or less. Country name and code come from Constant.COUNTRYNAME and
     * Constant.COUNTRYCODE, with string-resource fallbacks when those are null.
     */
    private void showdialogPhone() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            phoneDialog = new Dialog(MyAccountActivity.this);
        } else {
            phoneDialog = new Dialog(MyAccountActivity.this, R.style.MyAppDialog);
        }
        LayoutInflater myLayout = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = null;
        int screenSize = ApplicationLoader.getScreenSize(MyAccountActivity.this);
        boolean threeScreen = screenSize <= 3;
        if (threeScreen) {
            view = myLayout.inflate(R.layout.popup_phone_small, null, false);
        } else {
            view = myLayout.inflate(R.layout.popup_phone, null, false);
        }
        phoneDialog.setContentView(view);
        phoneDialog.setCancelable(true);
        TextView headText = (TextView) phoneDialog.findViewById(R.id.tv_firstline);
        headText.setText(Html.fromHtml(getString(R.string.changeNumber)));

        TextView btncancel = (TextView) phoneDialog.findViewById(R.id.tv_cancel);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneDialog.dismiss();
            }
        });
        RelativeLayout rl_code = (RelativeLayout) phoneDialog.findViewById(R.id.rl_code);
        final TextView countryName = (TextView) phoneDialog.findViewById(R.id.tv_CountryName);
        final TextView plusSign = (TextView) phoneDialog.findViewById(R.id.tv_plusSign);
        et_Newnumber = (EditText) phoneDialog.findViewById(R.id.Newnumber);
        final TextView countryCode = (TextView) phoneDialog.findViewById(R.id.et_countryCode);
        TextView btnDone = (TextView) phoneDialog.findViewById(R.id.tv_done);
        ViewMethod();

        String country = Constant.COUNTRYNAME;
        if (country == null) {
            country = getString(R.string.IN);
        }
        countryName.setText(country);

        countryCode.setSelected(true);
        String code = Constant.COUNTRYCODE;
        if (code == null) {
            code = getString(R.string.nintyone);
        }
        countryCode.setText(code);

        rl_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the country picker with the "selectNumberAccount" extra. NEW_TASK with
                // CLEAR_TOP starts it as a separate activity rather than for a result.
                Intent intent = new Intent(MyAccountActivity.this, SelectNumberActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("selectNumberAccount", true);
                startActivity(intent);
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String countrystText = countryName.getText().toString().trim();
                // The number must pass validation, and the country label must not be either of the
                // two placeholder texts compared here literally. Otherwise pleaseCheckYourNumber
                // is shown.
                if (checkValidation() && !countrystText.equals("Select your Country Code") && !countrystText.equals("Wrong Country Code")) {
                    totalNumber = plusSign.getText() + countryCode.getText().toString().trim() + et_Newnumber.getText().toString().trim();
                    // The outer field is written through MyAccountActivity.this because the local
                    // TextView countryCode in this method shadows it.
                    MyAccountActivity.this.countryCode = plusSign.getText() + countryCode.getText().toString().trim();
                    if (user_number.equals(totalNumber)) {
                        CompressedCode.ShowspopupforAlreadyRegistered(MyAccountActivity.this, totalNumber);
                    } else {
                        Boolean check = ConnectionDetector.isOnline(MyAccountActivity.this);
                        if (check) {
                            new ChangePhone().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "user/number"});
                        } else {
                            CompressedCode.popup(MyAccountActivity.this, getString(R.string.no_internet));
                        }
                    }
                } else {
                    CompressedCode.popup(MyAccountActivity.this, getString(R.string.pleaseCheckYourNumber));
                }
            }
        });
        phoneDialog.show();
    }

    /**
     * The intent carries no extras. Before this call the gallery path stores the picked URI in
     * Constant.URI and the camera path writes to Constant.mFileTemp, and onActivityResult reads
     * the cropped result from Constant.mImage.
     */
    private void startCropImage() {
        Intent intent = new Intent(this,
                CropImageFram.class);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Starts the camera with EXTRA_OUTPUT set, so the photo is written to photoOutputUri instead
     * of being returned in the result intent; the REQUEST_CODE_TAKE_PICTURE result then goes
     * straight to cropping.
     */
    private void takePicture() {
        Intent intent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            // Check for the external storage
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                photoOutputUri = Uri.fromFile(Constant.mFileTemp);
            } else {
                // Without mounted external storage, the camera app is given
                // InternalStorageContentProvider.CONTENT_URI to write into.
                photoOutputUri = InternalStorageContentProvider.CONTENT_URI;
            }

            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoOutputUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);

        } catch (android.content.ActivityNotFoundException anfe) {
            ApplicationLoader.trackException(anfe);
            Log.i("exception37", anfe.getMessage());
        }
    }

    /**
     * Empties the app cache directory during sign-out and deletion. Any exception from the walk is
     * only tracked, so a partial clean-up does not stop the rest of the wipe.
     */
    private void trimCache(Context mContext) {
        try {
            File dir = mContext.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Drives the avatar chain: gallery result to crop, camera result to crop, crop result to
     * setimage. A cancelled step (any result other than RESULT_OK) returns at once and ends the
     * chain.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                try {
                    // A gallery reply without data throws here; the exception is tracked and
                    // cropping does not start.
                    Constant.URI = data.getData()
                            .toString();
                    startCropImage();
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    Log.i("exception34", e.getMessage());
                }
                break;
            case REQUEST_CODE_TAKE_PICTURE:
                startCropImage();
                break;
            case REQUEST_CODE_CROP_IMAGE:
                setimage(Constant.mImage);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Back returns to MainScreenActivity with CLEAR_TOP and toOpen="MyAccountActivity" instead of
     * the default back behaviour, then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(MyAccountActivity.this, MainScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("toOpen", "MyAccountActivity");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view work, so getInstance returns this activity while onCreate is
        // still running.
        myAccountActivity = this;
        setContentView(R.layout.activity_my_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.back_btn);
        }
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            // On Lollipop and later the status bar is made translucent and the toolbar padding is
            // zeroed so the collapsing header draws under it.
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            toolbar.setPadding(0, 0, 0, 0);
        }
        // Shared builder for the round initials image with bold upper-case text, used wherever the
        // user has no avatar.
        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(Constant.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();
        // Seeds the date picker with today and keeps this Calendar for the future-date check in
        // startdatePickerListener.
        startTimeMilliseconds = Calendar.getInstance();
        startYear = startTimeMilliseconds.get(Calendar.YEAR);
        startMonth = startTimeMilliseconds.get(Calendar.MONTH);
        startDay = startTimeMilliseconds.get(Calendar.DAY_OF_MONTH);
        startHour = startTimeMilliseconds.get(Calendar.HOUR_OF_DAY);
        startMinute = startTimeMilliseconds.get(Calendar.MINUTE);

        dbHelper = DBHelper.getInstance(this);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        autoConfirm = preferences.getBoolean("autoConfirm", true);
        user_number = preferences.getString("user_phoneNum", "");
        tv_number = (TextView) findViewById(R.id.number);
        tv_Email = (TextView) findViewById(R.id.Email);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_status = (EmojiconTextView) findViewById(R.id.tv_status);
        circleImageView = (ImageView) findViewById(R.id.profile);

        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout)
                findViewById(R.id.collapsing_toolbar);
        if (collapsingToolbar != null) {
            collapsingToolbar.setExpandedTitleTextAppearance(R.style.expandedappbar);
            collapsingToolbar.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
            String appbarTitle = "";
            collapsingToolbar.setTitle(appbarTitle);
        }

        RelativeLayout rlPhone = (RelativeLayout) findViewById(R.id.rl_Phone);
        RelativeLayout rlEmail = (RelativeLayout) findViewById(R.id.rl_Email);
        RelativeLayout rlName = (RelativeLayout) findViewById(R.id.rl_name);
        RelativeLayout rlStatus = (RelativeLayout) findViewById(R.id.rl_status);
        AppCompatButton creditBtn = (AppCompatButton) findViewById(R.id.btn_credit);
        RelativeLayout rlDOB = (RelativeLayout) findViewById(R.id.rl_DOB);
        DOB = (TextView) findViewById(R.id.DOB);

        dateOfBirth = preferences.getString("dob", "");
        // The status falls back to statusDefault both when the key is missing and, below, when the
        // stored value is empty.
        user_status = preferences.getString("status",getString(R.string.statusDefault));

        if (user_status != null && !user_status.isEmpty()) {
            tv_status.setText(user_status);
        } else {
            tv_status.setText(getString(R.string.statusDefault));
        }

        if (dateOfBirth != null && !dateOfBirth.isEmpty()) {
            DOB.setText(dateOfBirth);
        } else {
            DOB.setText(getString(R.string.none));
        }

        if (rlStatus != null) {
            rlStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(MyAccountActivity.this, StatusActivity.class);
                    startActivity(i);
                }
            });
        }
        if (creditBtn != null) {
            creditBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        builder = new AlertDialog.Builder(MyAccountActivity.this);
                    } else {
                        builder = new AlertDialog.Builder(MyAccountActivity.this, R.style.MyAppDialog);
                    }
                    // Menu positions map to: 0 sign out, 1 sign out all, 2 sign out others, 3
                    // delete account, 4 cancel. Each of the first four opens its confirmation
                    // dialog before any request is sent.
                    builder.setItems(new CharSequence[]
                                    {getString(R.string.signout), getString(R.string.signoutAll), getString(R.string.signoutOther),
                                            getString(R.string.deleteAccount), getString(R.string.cancel)},
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        showPopUpSingle(getString(R.string.app_name), getString(R.string.logoutMsg));
                                    } else if (which == 1) {
                                        showPopAll(getString(R.string.app_name), getString(R.string.logoutAllMsg));
                                    } else if (which == 2) {
                                        showPopOther(getString(R.string.app_name), getString(R.string.logoutOtherMsg));
                                    } else if (which == 3) {
                                        showPopDeleteAccount(getString(R.string.app_name), getString(R.string.deleteAccountMsg));
                                    } else if (which == 4) {
                                        builder.setCancelable(true);
                                    }
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
        if (rlName != null) {
            rlName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showdialogName();
                }
            });
        }
        if (rlEmail != null) {
            rlEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showdialogEmail();
                }
            });
        }

        if (rlPhone != null) {
            rlPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showdialogPhone();
                }
            });
        }
        if (rlDOB != null) {
            rlDOB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog();
                }
            });
        }

        // Another screen can set Constant.ShowPopup to open the phone dialog as soon as this
        // screen appears. It is reset after one use.
        if (Constant.ShowPopup) {
            showdialogPhone();
            Constant.ShowPopup = false;
        }

        header = (ImageView) findViewById(R.id.header);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sidemenu_bg);
        ImageView info = (ImageView) findViewById(R.id.info);
        user_firstname = preferences.getString("user_firstName", "");
        user_lastName = preferences.getString("user_lastName", "");
        user_avatarr = preferences.getString("user_avatar_low", "");

        // A set ProfileScreenActivity.avatarBitmap marks a picture picked in this session. The
        // header prefers the uid+"temp" preview, then the uid file, then the in-memory bitmap; in
        // that last case it also fetches the high-resolution copy in the background.
        if (ProfileScreenActivity.avatarBitmap != null) {
            circleImageView.setVisibility(View.GONE);
            if (CompressedCode.getImageFromFloder(preferences.getString("uid", "") + "temp") != null) {
                Bitmap bitmap1 = CompressedCode.getImageFromFloder(preferences.getString("uid", "") + "temp");
                if (bitmap1 == null) {
                    header.setImageBitmap(ProfileScreenActivity.avatarBitmap);
                } else {
                    header.setImageBitmap(bitmap1);
                }
            } else {
                Bitmap bitmap1 = CompressedCode.getImageFromFloder(preferences.getString("uid", ""));
                if (bitmap1 == null) {
                    header.setImageBitmap(ProfileScreenActivity.avatarBitmap);
                    URL = ApplicationLoader.getLink() + "user/" + preferences.getString("uid", "") + "/avatar" + "?quality=high";
                    new Thread() {
                        @Override
                        public void run() {
                            makeHttpRequestHigh(URL, preferences.getString("uid", ""));
                        }
                    }.start();
                } else {
                    header.setImageBitmap(bitmap1);
                }
            }
        } else {
            // With no stored avatar the initials circle is shown over the default background.
            // Otherwise the uid file is used, or the low-resolution string is decoded and the
            // high-resolution image is fetched on a new thread.
            if (user_avatarr.isEmpty() || user_avatarr.equals("None")) {
                String splitString = ApplicationLoader.getSplitStringForImage(user_firstname);
                TextDrawable drawable = mDrawableBuilder.build(splitString, Color.parseColor("#" + ContactColor.values()[1].toString()));
                circleImageView.setImageDrawable(drawable);
                circleImageView.setVisibility(View.VISIBLE);
                header.setImageBitmap(bitmap);
            } else {
                circleImageView.setVisibility(View.GONE);
                Bitmap bitmap1 = CompressedCode.getImageFromFloder(preferences.getString("uid", ""));
                if (bitmap1 == null) {
                    header.setImageBitmap(CompressedCode.StringToBitMap(user_avatarr));
                    URL = ApplicationLoader.getLink() + "user/" + preferences.getString("uid", "") + "/avatar" + "?quality=high";
                    new Thread() {
                        @Override
                        public void run() {
                            makeHttpRequestHigh(URL, preferences.getString("uid", ""));
                        }
                    }.start();
                } else {
                    header.setImageBitmap(bitmap1);
                }
            }
        }

        // Opens the full-screen viewer with the first image file that exists: the uid+"temp"
        // preview, then the uid file, then only a stored low-resolution string. The five Constant
        // flags are set the same way in each branch, with only adminImageBoolean true.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CompressedCode.getImageFromFloder(preferences.getString("uid", "") + "temp") != null) {
                    Constant.highImageGroupDetail = false;
                    Constant.userImageBoolean = false;
                    Constant.sharedImageBoolean = false;
                    Constant.highImageMemberDetail = false;
                    Constant.adminImageBoolean = true;
                    ShowHighResImage.launch(MyAccountActivity.this, view.findViewById(R.id.header), CompressedCode.StringToBitMap(user_avatarr),
                            user_firstname + " " + user_lastName, "", user_number, preferences.getString("uid", "") + "temp");
                } else {
                    if (CompressedCode.getImageFromFloder(preferences.getString("uid", "")) != null) {
                        Constant.highImageGroupDetail = false;
                        Constant.userImageBoolean = false;
                        Constant.sharedImageBoolean = false;
                        Constant.highImageMemberDetail = false;
                        Constant.adminImageBoolean = true;
                        ShowHighResImage.launch(MyAccountActivity.this, view.findViewById(R.id.header),
                                CompressedCode.StringToBitMap(user_avatarr),
                                user_firstname + " " + user_lastName, "",
                                user_number, preferences.getString("uid", ""));
                    } else if (!preferences.getString("user_avatar_low", "").isEmpty() && !user_avatarr.equals("None")) {
                        Constant.highImageGroupDetail = false;
                        Constant.userImageBoolean = false;
                        Constant.sharedImageBoolean = false;
                        Constant.highImageMemberDetail = false;
                        Constant.adminImageBoolean = true;
                        ShowHighResImage.launch(MyAccountActivity.this, view.findViewById(R.id.header), CompressedCode.StringToBitMap(user_avatarr),
                                user_firstname + " " + user_lastName, "",
                                user_number, preferences.getString("uid", ""));
                    }
                }
            }
        });

        String number = preferences.getString("user_phoneNum", "");
        String email = preferences.getString("user_email", "");
        String name = user_firstname + " " + user_lastName;
        tv_name.setText(name);
        if (!number.isEmpty()) {
            tv_number.setText(number);
        } else {
            tv_number.setText(getString(R.string.none));
        }

        if (!email.isEmpty()) {
            tv_Email.setText(email);
        } else {
            tv_Email.setText(getString(R.string.none));
        }
        if (info != null) {
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(MyAccountActivity.this, v);
                    popupMenu.getMenuInflater().inflate(R.menu.showpopup, popupMenu.getMenu());
                    MenuItem it = popupMenu.getMenu().findItem(R.id.remove);
                    String lowImage = preferences.getString("user_avatar_low", "");
                    // The remove option is shown only while a real avatar is stored, meaning
                    // "user_avatar_low" is non-empty and not "None".
                    it.setVisible(lowImage.length() != 0 && !lowImage.equals("None"));
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.Gallery:
                                    // Each pick first clears Constant.URI and Constant.mFileTemp,
                                    // so nothing from an earlier pick reaches the crop screen.
                                    Constant.URI = "";
                                    Constant.mFileTemp = null;
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        // The temp photo file goes on external storage when it is
                                        // mounted, otherwise in the app's files directory. The
                                        // same choice is repeated in every gallery and camera
                                        // branch and in onRequestPermissionsResult.
                                        Constant.mFileTemp = Environment.MEDIA_MOUNTED.equals(Environment
                                                .getExternalStorageState()) ? new File(
                                                Environment.getExternalStorageDirectory(),
                                                TEMP_PHOTO_FILE_NAME) : new File(getFilesDir(),
                                                TEMP_PHOTO_FILE_NAME);
                                        openGallery();
                                    } else {
                                        int hasWriteFilePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        if (hasWriteFilePermission == PackageManager.PERMISSION_GRANTED) {
                                            Constant.mFileTemp = Environment.MEDIA_MOUNTED.equals(Environment
                                                    .getExternalStorageState()) ? new File(
                                                    Environment.getExternalStorageDirectory(),
                                                    TEMP_PHOTO_FILE_NAME) : new File(getFilesDir(),
                                                    TEMP_PHOTO_FILE_NAME);
                                            openGallery();
                                        } else {
                                            // Without write permission on M and later, the request
                                            // is made and the gallery opens later from
                                            // onRequestPermissionsResult if it is granted.
                                            requestPermissions(new String[]{
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                                        }
                                    }
                                    break;
                                case R.id.camera:
                                    Constant.URI = "";
                                    Constant.mFileTemp = null;
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        Constant.mFileTemp = Environment.MEDIA_MOUNTED.equals(Environment
                                                .getExternalStorageState()) ? new File(
                                                Environment.getExternalStorageDirectory(),
                                                TEMP_PHOTO_FILE_NAME) : new File(getFilesDir(),
                                                TEMP_PHOTO_FILE_NAME);
                                        takePicture();
                                    } else {
                                        List<String> permissionsNeeded = new ArrayList<String>();
                                        List<String> permissionsList = new ArrayList<String>();
                                        // Each permission that is missing goes into
                                        // permissionsList. When both are granted the list stays
                                        // empty and the camera opens at once; otherwise both are
                                        // requested together, and onRequestPermissionsResult opens
                                        // the camera only if both end up granted.
                                        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                            permissionsNeeded.add("WriteFile");
                                        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
                                            permissionsNeeded.add("Camera");

                                        if (permissionsList.size() > 0) {
                                            if (permissionsNeeded.size() > 0 && Build.VERSION.SDK_INT >= 23) {
                                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                                return true;
                                            }
                                        } else {
                                            Constant.mFileTemp = Environment.MEDIA_MOUNTED.equals(Environment
                                                    .getExternalStorageState()) ? new File(
                                                    Environment.getExternalStorageDirectory(),
                                                    TEMP_PHOTO_FILE_NAME) : new File(getFilesDir(),
                                                    TEMP_PHOTO_FILE_NAME);
                                            takePicture();
                                        }
                                    }

                                    break;
                                case R.id.remove:
                                    // Removal clears both avatar strings and sends them through
                                    // LoadImage with a null bitmap. The initials are drawn before
                                    // the request completes, and POSTImage then stores "" for both
                                    // keys on success.
                                    user_avatar_low = "";
                                    user_avatar_high = "";
                                    String splitString = ApplicationLoader.getSplitStringForImage(user_firstname);
                                    TextDrawable drawable = mDrawableBuilder.build(splitString, Color.parseColor("#" + ContactColor.values()[1].toString()));
                                    circleImageView.setImageDrawable(drawable);
                                    circleImageView.setVisibility(View.VISIBLE);
                                    if (header != null) {
                                        header.setImageBitmap(bitmap);
                                    }
                                    new LoadImage(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "user/update"});
                                    break;
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle only if it still refers to this instance; a newer
        // MyAccountActivity may already have replaced it.
        if (myAccountActivity == this) {
            myAccountActivity = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up button behaves like onBackPressed and reopens the main screen with the
        // same extra.
        if (id == android.R.id.home) {
            Intent intent = new Intent(MyAccountActivity.this, MainScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("toOpen", "MyAccountActivity");
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // The camera result is decided by asking PackageManager about both permissions
                // instead of reading grantResults. The camera opens only when CAMERA and
                // WRITE_EXTERNAL_STORAGE are both granted.
                PackageManager pm = getPackageManager();
                int hasPermissionCamera = pm.checkPermission(Manifest.permission.CAMERA, getPackageName());
                int hasPermissionFileWrite = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName());
                Constant.URI = "";
                Constant.mFileTemp = null;
                if (hasPermissionCamera == PackageManager.PERMISSION_GRANTED && hasPermissionFileWrite == PackageManager.PERMISSION_GRANTED) {
                    Constant.mFileTemp = Environment.MEDIA_MOUNTED.equals(Environment
                            .getExternalStorageState()) ? new File(
                            Environment.getExternalStorageDirectory(),
                            TEMP_PHOTO_FILE_NAME) : new File(getFilesDir(),
                            TEMP_PHOTO_FILE_NAME);
                    takePicture();
                } else
                    CompressedCode.popup(MyAccountActivity.this, getString(R.string.cameraPermission));
                break;
        }

        switch (requestCode) {

            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                Constant.URI = "";
                Constant.mFileTemp = null;
                // an interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Records the granted write permission under "writeFile", then prepares the
                    // temp file and opens the gallery the user originally asked for.
                    ApplicationLoader.editSharedBoolen("writeFile", true);
                    Constant.mFileTemp = Environment.MEDIA_MOUNTED.equals(Environment
                            .getExternalStorageState()) ? new File(
                            Environment.getExternalStorageDirectory(),
                            TEMP_PHOTO_FILE_NAME) : new File(getFilesDir(),
                            TEMP_PHOTO_FILE_NAME);
                    openGallery();

                } else {
                    CompressedCode.popup(MyAccountActivity.this, getString(R.string.galleryPermission));
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds on every resume. The status is also re-read, so a change made in StatusActivity,
        // which rlStatus opens, is shown on return.
        doBindService();
        user_status = preferences.getString("status", getString(R.string.statusDefault));

        if (user_status != null && !user_status.isEmpty()) {
            tv_status.setText(user_status);
        } else {
            tv_status.setText(getString(R.string.statusDefault));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bound) {
            // Unbinds through the application context used by doBindService, then removes this
            // activity as the service's callback so the service stops calling into a stopped
            // screen.
            getApplicationContext().unbindService(serviceConnection);
            etherReceiveMsgServiceClass.setCallbacksForSettingFragment(null);
            bound = false;
        }
    }

    /**
     * Empties each DBHelper table in turn as the last data step of sign-out and account deletion;
     * it runs after preferences and the cache are cleared and before the service is stopped.
     */
    private void functionToDeleteDatabase() {
        dbHelper.deleteUserEmail();
        dbHelper.deleteUserPhone();
        dbHelper.deleteuser_detailstable();
        dbHelper.deletephoto_detailstable();
        dbHelper.deleteAllDataFromGroupTable();
        dbHelper.deleteAllDataFromGroup_memberTable();
        dbHelper.deleteAllWorkspaceMsgTable();
        dbHelper.deleteAllprivatemsgTable();
        dbHelper.deleteAllgroupmsgtable();
        dbHelper.deleteAllgroupmsgQueuetable();
        dbHelper.deleteAllUploadFile();
        dbHelper.deleteAllGrpAckTable();
        dbHelper.deleteAllPaymentTable();
        dbHelper.deleteAllChatInviteTable();
        dbHelper.deleteAllGrpInviteTable();
        dbHelper.deleteAllShowNotificationTable();
        dbHelper.deleteOneMessenger();
        dbHelper.deleteShareContact();
        dbHelper.deleteHandleDetails();
        dbHelper.deleteJoinRequest();
        dbHelper.deleteUserServerInfo();
        dbHelper.deletePhotoLoad();
        dbHelper.deleteStickerTable();
        dbHelper.deleteStickerCategoryTable();
        dbHelper.deleteGroupAdminTable();
        dbHelper.deleteStatusTable();
        dbHelper.deleteStoreTable();
        dbHelper.deleteProductTable();
        dbHelper.deleteProductTagTable();
        dbHelper.deleteProductMediaTable();
    }

    /**
     * Called by the service when the avatar or date of birth changed elsewhere. It redraws from
     * preferences: initials when there is no avatar, otherwise the uid file or, failing that, the
     * decoded low-resolution string.
     */
    @Override
    public void refreshPhoto() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
                user_avatarr = pref.getString("user_avatar_low", "");
                if (circleImageView != null) {
                    if (user_avatarr.isEmpty() || user_avatarr.equals("None")) {
                        String splitString = ApplicationLoader.getSplitStringForImage(user_firstname);
                        TextDrawable drawable = mDrawableBuilder.build(splitString, Color.parseColor("#" + ContactColor.values()[1].toString()));
                        circleImageView.setImageDrawable(drawable);
                        circleImageView.setVisibility(View.VISIBLE);
                        header.setImageBitmap(bitmap);
                    } else {
                        Bitmap bitmap1 = CompressedCode.getImageFromFloder(pref.getString("uid", ""));
                        if (bitmap1 != null) {
                            circleImageView.setVisibility(View.GONE);
                            header.setImageBitmap(bitmap1);
                        } else {
                            circleImageView.setVisibility(View.GONE);
                            header.setImageBitmap(CompressedCode.StringToBitMap(user_avatarr));
                        }
                    }
                }
                String dob = pref.getString("dob", "");
                if (dob != null && !dob.isEmpty()) {
                    DOB.setText(dob);
                } else {
                    DOB.setText(getString(R.string.none));
                }
            }
        });
    }

    /**
     * Service callback that re-reads "user_phoneNum" and "dob" from preferences and shows "none"
     * for an empty value.
     */
    @Override
    public void refreshNumber() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                SharedPreferences pref =
                        ApplicationLoader.applicationContext.getSharedPreferences(
                                "EtherMsgconfiq", Context.MODE_PRIVATE);
                String Phone = pref.getString("user_phoneNum", "");
                if (tv_number != null) {

                    if (!Phone.isEmpty()) {
                        tv_number.setText(Phone);
                    } else {
                        tv_number.setText(getString(R.string.none));
                    }
                }
                String dob = pref.getString("dob", "");
                if (dob != null && !dob.isEmpty()) {
                    DOB.setText(dob);
                } else {
                    DOB.setText(getString(R.string.none));
                }
            }
        });

    }

    /**
     * Service callback for the email. It reads "user_email", not "user_email_new", so only a
     * confirmed address appears here.
     */
    @Override
    public void refreshEmail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
                String Email = pref.getString("user_email", "");
                if (tv_Email != null) {
                    if (!Email.isEmpty()) {
                        tv_Email.setText(Email);
                    } else {
                        tv_Email.setText(getString(R.string.none));
                    }
                }
                String dob = pref.getString("dob", "");
                if (dob != null && !dob.isEmpty()) {
                    DOB.setText(dob);
                } else {
                    DOB.setText(getString(R.string.none));
                }
            }
        });
    }

    /**
     * Service callback for the name. It also updates user_firstname and user_lastName, which the
     * initials drawable and the name dialog's change check use.
     */
    @Override
    public void refreshUserName() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
                user_firstname = pref.getString("user_firstName", "");
                user_lastName = pref.getString("user_lastName", "");
                if (tv_name != null) {
                    String name = user_firstname + " " + user_lastName;
                    tv_name.setText(name);
                }

                String dob = pref.getString("dob", "");
                if (dob != null && !dob.isEmpty()) {
                    DOB.setText(dob);
                } else {
                    DOB.setText(getString(R.string.none));
                }
            }
        });
    }

    /**
     * Service callback that reloads the status text, falling back to statusDefault when it is
     * empty.
     */
    @Override
    public void refreshStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
                user_status = pref.getString("status",getString(R.string.statusDefault));
                if (user_status != null && !user_status.isEmpty()) {
                    tv_status.setText(user_status);
                } else {
                    tv_status.setText(getString(R.string.statusDefault));
                }
            }
        });
    }

    /**
     * Raw AsyncTask that runs POST off the main thread behind a non-cancellable progress dialog.
     * The cast in doInBackground works because executeOnExecutor receives a String[] as its
     * varargs array.
     */
    private class ChangePhone extends AsyncTask {
        protected String updatePhoneInBackground(String... urls) {
            return POST(urls[0]);
        }

        /**
         * Dismisses whatever pDialog refers to. The field is shared by all the tasks, and
         * exceptions are ignored in case the dialog's window is already gone.
         */
        protected void dismissProgressDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return updatePhoneInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissProgressDialog((String) o);
        }

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(MyAccountActivity.this);
            } else {
                pDialog = new ProgressDialog(MyAccountActivity.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Same pattern as ChangePhone for the email request. The email dialog is left open for the
     * verification notice's OK to dismiss.
     */
    private class ChangeEmail extends AsyncTask {
        protected String updateEmailInBackground(String... urls) {
            return POSTEmail(urls[0]);
        }

        protected void dismissProgressDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return updateEmailInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissProgressDialog((String) o);
        }

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(MyAccountActivity.this);
            } else {
                pDialog = new ProgressDialog(MyAccountActivity.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Runs POSTImage for an upload or removal without a progress dialog; the user sees only the
     * toasts POSTImage posts and the header already updated by setimage or the remove option.
     */
    private class LoadImage extends AsyncTask {
        private Bitmap bitmap;

        public LoadImage(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String uploadImageInBackground(String... urls) {
            return POSTImage(urls[0], bitmap);
        }

        protected void onImageUploaded(String result) {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return uploadImageInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onImageUploaded((String) o);
        }
    }

    /**
     * Runs POSTName behind the progress dialog, then closes both it and the name dialog whatever
     * the result; success or failure is reported by toasts from POSTName.
     */
    private class ChangeName extends AsyncTask {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String updateNameInBackground(String... urls) {
            return POSTName(urls[0]);
        }

        protected void dismissProgressAndNameDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (nameDialog != null) {
                    nameDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return updateNameInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissProgressAndNameDialog((String) o);
        }

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(MyAccountActivity.this);
            } else {
                pDialog = new ProgressDialog(MyAccountActivity.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Runs POSTDOB behind the shared progress dialog; the date view and the stored "dob" change
     * only on a 200 reply.
     */
    private class ChangeDOB extends AsyncTask {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String updateDobInBackground(String... urls) {
            return POSTDOB(urls[0]);
        }

        protected void dismissProgressDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return updateDobInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissProgressDialog((String) o);
        }

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(MyAccountActivity.this);
            } else {
                pDialog = new ProgressDialog(MyAccountActivity.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Runs makeRequestDeleteAccount behind the progress dialog. After a successful deletion this
     * activity is already finishing when onPostExecute dismisses the dialog.
     */
    private class DeleteAccount extends AsyncTask {
        protected String deleteAccountInBackground(String... urls) {
            // The URL arguments are not read; the same "user" endpoint is rebuilt here.
            makeRequestDeleteAccount(ApplicationLoader.getLink() + "user");
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgressDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return deleteAccountInBackground((String[]) params);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(Object o) {
            dismissProgressDialog((String) o);
        }

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(MyAccountActivity.this);
            } else {
                pDialog = new ProgressDialog(MyAccountActivity.this, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Runs logOutMethod behind a progress dialog. The flag given to the constructor decides
     * whether a 200 reply only shows a toast (other sessions) or wipes this device.
     */
    private class LogOut extends AsyncTask {
        boolean otherSessionsOnly = false;
        public LogOut(boolean otherSessionsOnly) {
            this.otherSessionsOnly = otherSessionsOnly;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String logOutInBackground(String... urls) {
            return logOutMethod(urls[0], otherSessionsOnly);
        }

        protected void dismissProgressDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return logOutInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissProgressDialog((String) o);
        }

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(MyAccountActivity.this);
            } else {
                pDialog = new ProgressDialog(MyAccountActivity.this, R.style.MyAppDialog);
            }
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }
    }
}
