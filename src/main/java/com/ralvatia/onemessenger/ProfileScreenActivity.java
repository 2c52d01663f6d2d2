/*
 * Collects a first name, an optional last name and an optional photo, and on Done runs a
 * background task that posts the profile to the server. Only when that post returns 200 does the
 * task write the user's own contact rows and upload the address book, and then the UI thread sets
 * the sign-up flags and replaces the task with the chat list. The photo path runs popup menu →
 * permission check → gallery or camera → crop screen, passing the temp file, the gallery URI and
 * the cropped bitmap through Constant's static fields. setPhoto fills the three photo fields that
 * postProfile reads later, so a photo is sent only if it was cropped before Done.
 * chatInvitesUpdate is a separate static helper that stores server invites under the service's
 * invite lock.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import contact.Contact;
import contact.ContactLoader;
import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;

import enums.ContactColor;

import extra.Foreground;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;
import utils.InternalStorageContentProvider;
import utils.Validation;

/**
 * First-time profile after the phone is verified: name and optional photo go to user/update, the
 * device contacts are uploaded once, then the sign-up flags are set, the service starts and the
 * chat list opens.
 */
public class ProfileScreenActivity extends AppCompatActivity {

    /** The user's own high-resolution avatar once saved; the drawer and member lists show it. */
    public static Bitmap avatarBitmap = null;

    /**
     * Activity request codes: onActivityResult tells the gallery, camera and crop results apart by
     * these three values.
     */
    private static final int REQUEST_CODE_GALLERY = 0x1;
    private static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    private static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    /**
     * Permission request codes: onRequestPermissionsResult acts only on the gallery and camera
     * codes and returns early for the contacts code, so the contacts answer is not acted on here.
     */
    private static final int REQUEST_PERMISSION_GALLERY = 101;
    private static final int REQUEST_PERMISSION_CAMERA = 102;
    private static final int REQUEST_PERMISSION_CONTACTS = 103;
    /**
     * Name of the temporary photo file, placed in external storage when it is mounted and in the
     * app's files directory otherwise.
     */
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * The "EtherMsgconfiq" preferences, read for the stored name, the privacy settings, appId, uid
     * and the phone number.
     */
    private SharedPreferences preferences;
    private EditText etFirstName, etLastName;
    private ImageView ivPhoto;
    private Button btnDone;
    private ProgressDialog progressDialog;
    /** Chosen photo and its two encodings, null until a photo is cropped. */
    private Bitmap photoHigh;
    private String avatarLow, avatarHigh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_screen);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        etFirstName = findViewById(R.id.et_profileFirstName);
        etLastName = findViewById(R.id.et_profileLastName);
        ivPhoto = findViewById(R.id.iv_profilePhoto);
        btnDone = findViewById(R.id.btn_profileDone);
        // Pre-fills the fields from the stored name, so a name saved earlier shows again when this
        // screen is reopened.
        etFirstName.setText(preferences.getString("user_firstName", ""));
        etLastName.setText(preferences.getString("user_lastName", ""));

        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(ProfileScreenActivity.this, v);
                popupMenu.getMenuInflater().inflate(R.menu.showpopup, popupMenu.getMenu());
                // Remove is offered only once a photo has been set.
                popupMenu.getMenu().findItem(R.id.remove).setVisible(photoHigh != null);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        if (id == R.id.Gallery) {
                            // false picks from the gallery and true uses the camera; both routes
                            // end in onActivityResult.
                            pickPhoto(false);
                        } else if (id == R.id.camera) {
                            pickPhoto(true);
                        } else if (id == R.id.remove) {
                            setPhoto(null);
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops when the first name fails Validation.hasText; the last name may be left
                // empty.
                if (!Validation.hasText(etFirstName)) {
                    return;
                }
                // Without a connection a popup is shown and nothing is sent.
                if (!ConnectionDetector.isOnline(ProfileScreenActivity.this)) {
                    CompressedCode.popup(ProfileScreenActivity.this, getString(R.string.no_internet));
                    return;
                }
                // Disables Done so a second tap cannot start another SaveProfile while one runs;
                // onPostExecute turns it back on only when the save failed.
                btnDone.setEnabled(false);
                // Names are read and trimmed here on the UI thread; the thread pool executor keeps
                // the long network call from queuing behind other AsyncTasks on the default serial
                // executor.
                new SaveProfile(etFirstName.getText().toString().trim(), etLastName.getText().toString().trim())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // The first contact upload reads the address book.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Asked up front so the contact upload after saving can read the address book; a
            // denial does not stop sign-up.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSION_CONTACTS);
        }
    }

    /** Opens the gallery or the camera (as MyAccountActivity does), asking for storage/camera first. */
    private void pickPhoto(boolean camera) {
        // The camera needs both CAMERA and storage access, while the gallery needs only storage.
        String[] needed = camera
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Asks only for the missing permissions and returns; once all are granted,
        // onRequestPermissionsResult calls pickPhoto again in the same mode, so the pick resumes.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]),
                    camera ? REQUEST_PERMISSION_CAMERA : REQUEST_PERMISSION_GALLERY);
            return;
        }
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // Constant.URI is cleared here and set again only for a gallery pick in onActivityResult,
        // so a camera shot leaves it empty.
        Constant.URI = "";
        // Falls back to the app's own files directory when external storage is not mounted.
        Constant.mFileTemp = mounted ? new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME)
                : new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        try {
            if (camera) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // When storage is not mounted, the camera gets the content-provider URI instead of
                // a file URI into the app's private directory, which another app cannot write to.
                Uri output = mounted ? Uri.fromFile(Constant.mFileTemp) : InternalStorageContentProvider.CONTENT_URI;
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_GALLERY);
            }
        } catch (ActivityNotFoundException e) {
            ApplicationLoader.trackException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION_GALLERY && requestCode != REQUEST_PERMISSION_CAMERA) {
            return;
        }
        // Starts as true only if results came back, so an empty array (an interrupted request)
        // counts as a denial; for example, [GRANTED, DENIED] yields false and shows the popup.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        boolean camera = requestCode == REQUEST_PERMISSION_CAMERA;
        if (granted) {
            pickPhoto(camera);
        } else {
            CompressedCode.popup(this, getString(camera ? R.string.cameraPermission : R.string.galleryPermission));
        }
    }

    /** Gallery or camera → CropImageFram → the cropped bitmap in Constant.mImage. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling at any step (picker, camera or crop) leaves the current photo unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_GALLERY) {
            // A gallery result without a data URI is ignored.
            if (data != null && data.getData() != null) {
                Constant.URI = data.getData().toString();
                startActivityForResult(new Intent(this, cropImage.CropImageFram.class), REQUEST_CODE_CROP_IMAGE);
            }
        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
            // The camera wrote to Constant.mFileTemp, so the crop screen starts without any
            // returned data.
            startActivityForResult(new Intent(this, cropImage.CropImageFram.class), REQUEST_CODE_CROP_IMAGE);
        } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
            // Takes the cropped bitmap from the shared static field and clears the field, so it is
            // not held there or reused by a later crop.
            setPhoto(Constant.mImage);
            Constant.mImage = null;
        }
    }

    /** Encodes the photo as MyAccountActivity does (200² at q30, 1200² at q40); null drops it. */
    private void setPhoto(Bitmap bitmap) {
        // Clearing all three fields makes postProfile leave out the avatar fields.
        if (bitmap == null) {
            photoHigh = null;
            avatarLow = null;
            avatarHigh = null;
            ivPhoto.setImageResource(android.R.drawable.ic_menu_camera);
            return;
        }
        // Both encodings come from the original bitmap: the low one is bounded to 200×200 at
        // quality 30 and the high one is bounded to 1200×1200 at quality 40.
        photoHigh = CompressedCode.getScaledBitmap(bitmap, 1200, 1200);
        avatarLow = CompressedCode.bitmapToString(CompressedCode.getScaledBitmap(bitmap, 200, 200), 30);
        avatarHigh = CompressedCode.bitmapToString(photoHigh, 40);
        ivPhoto.setImageBitmap(photoHigh);
    }

    /** Sends the profile, then uploads the contacts; the result says whether the profile was saved. */
    private class SaveProfile extends AsyncTask<Void, Void, Boolean> {
        /**
         * Captured on the UI thread, because doInBackground must not read the EditTexts.
         */
        private final String firstName, lastName;

        SaveProfile(String firstName, String lastName) {
            this.firstName = firstName;
            this.lastName = lastName;
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the dialog stays up for the whole request; it is kept in the
            // activity field so onDestroy can dismiss it.
            progressDialog = new ProgressDialog(ProfileScreenActivity.this, R.style.MyAppDialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Own rows and contacts are written only after the server accepted the profile; a
            // failed post leaves the database untouched.
            if (!postProfile(firstName, lastName)) {
                return false;
            }
            insertOwnContact(ProfileScreenActivity.this, firstName, lastName);
            uploadContacts(ProfileScreenActivity.this);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On failure the user can correct the input and tap Done again.
            if (saved) {
                finishSignUp();
            } else {
                btnDone.setEnabled(true);
                Toast.makeText(ProfileScreenActivity.this, getString(R.string.profileNotUpdated), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** POST user/update with the fields MyAccountActivity sends; on 200 the name and avatar prefs are stored. */
    private boolean postProfile(String firstName, String lastName) {
        try {
            JSONObject body = new JSONObject();
            body.put("firstName", firstName);
            body.put("lastName", lastName);
            // The avatar fields are sent only when a photo was chosen; otherwise the body carries
            // only the names and privacy settings.
            if (avatarLow != null) {
                body.put("avatarLowRes", avatarLow);
                body.put("avatarHighRes", avatarHigh);
            }
            // Privacy defaults apply when nothing is stored: autoConfirm is true and the profile
            // picture, status and online visibility are "all".
            body.put("autoConfirm", preferences.getBoolean("autoConfirm", true));
            body.put("showProfilePic", preferences.getString("profileValue", "all"));
            body.put("showStatus", preferences.getString("statusShownValue", "all"));
            body.put("showOnline", preferences.getString("lastSeenValue", "all"));
            // 120-second timeouts leave room for a body that carries two base64 images.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            // appId and uid come from preferences and are sent as empty strings if they are
            // missing.
            Request request = new Request.Builder()
                    .url(ApplicationLoader.getLink() + "user/update")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                    .build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            // The response is closed after its code is read; its body is not used.
            response.close();
            // Any code other than exactly 200, for example 201 or 500, counts as a failure.
            if (code != 200) {
                return false;
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
            return false;
        }
        // Stored only after success, so a failed post keeps the previously saved name and avatar.
        ApplicationLoader.editSharedString("user_firstName", firstName);
        ApplicationLoader.editSharedString("user_lastName", lastName);
        if (avatarLow != null) {
            ApplicationLoader.editSharedString("user_avatar_low", avatarLow);
            ApplicationLoader.editSharedString("user_avatar_high", avatarHigh);
            // Saves the 1200-bounded photo at quality 50 under the trimmed uid and keeps it in
            // avatarBitmap for the other screens.
            CompressedCode.saveImageToExternalStorage(preferences.getString("uid", "").trim(), photoHigh, 50);
            avatarBitmap = photoHigh;
        }
        return true;
    }

    /**
     * The user's own contact rows: user_details id 1 and user_phone id 1, which the contact
     * loaders skip and group member rows use for self. The id counters start after them (email id
     * 1 is kept for the own email), so the contacts inserted next don't take id 1.
     */
    private static void insertOwnContact(Context context, String firstName, String lastName) {
        SharedPreferences prefs = context.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        DBHelper dbHelper = DBHelper.getInstance(context);
        // The own row always takes the second ContactColor value.
        dbHelper.insertuser_detailstable_data(1, firstName, lastName, "", "", ContactColor.values()[1].toString());
        dbHelper.insertPhoneTable(1, 1, prefs.getString("user_phoneNum", ""), "Mobile", prefs.getString("uid", ""), "true", 0, firstName, lastName, "");
        // For example, a counter at 0 is raised to 2, while a counter already at 5 stays at 5.
        for (String counter : new String[]{"contactCount", "phoneCount", "emailCount"}) {
            if (prefs.getInt(counter, 0) < 2) {
                ApplicationLoader.editSharedInt(counter, 2);
            }
        }
    }

    /**
     * First contact upload: the device contacts go into the DB, the contact maps are rebuilt from
     * it, and the new numbers and emails are sent to user/details by Foreground's request, which
     * stores the profiles the server returns.
     */
    private static void uploadContacts(Context context) {
        try {
            // Copies the phone-book contacts into a new list before inserting them.
            List<Contact> contacts = new ArrayList<>(ContactLoader.getInstance().getContactsMapFromPhone().values());
            // Sends numbers and emails only when the insert reports success; phoneTmp and emailTmp
            // are read after this insert.
            if (ContactsLoaderDB.insertPhoneContacts(contacts, context)) {
                // Sets drop duplicates, so a number stored under two contacts is sent once.
                Set<String> phones = new HashSet<>();
                Set<String> emails = new HashSet<>();
                for (Phone phone : ContactsLoaderDB.phoneTmp.values()) {
                    phones.add(phone.getPhone());
                }
                for (Email email : ContactsLoaderDB.emailTmp.values()) {
                    emails.add(email.getEmail());
                }
                // The in-memory contact maps are rebuilt from the database before the details
                // request is sent.
                ContactLoader.loadFrmDB(context);
                Foreground.postRequest(ApplicationLoader.getLink() + "user/details", phones, emails, DBHelper.getInstance(context));
            }
            // Records the address-book version just uploaded, so the next refresh sees only later changes.
            ContactLoader.getInstance().checkContactsInternal();
        } catch (Exception e) {
            // No contacts permission or no address book: sign-up goes on without the upload.
            ApplicationLoader.trackException(e);
        }
    }

    /** Sets the flags Splash, Foreground and ConnectionDetector read, starts the service and opens the chat list. */
    private void finishSignUp() {
        // Writes the flags before the service starts and the chat list opens.
        ApplicationLoader.editSharedString("profileVerified", "profileverified");
        ApplicationLoader.editSharedBoolen("user_data_successfully_inserted", true);
        ApplicationLoader.editSharedBoolen("loaded", true);
        Intent service = new Intent(this, EtherReceiveMsgServiceClass.class);
        // From Android 8 on the service is started as a foreground service; a failure there is
        // only printed, and the chat list opens anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                ContextCompat.startForegroundService(this, service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startService(service);
        }
        Intent main = new Intent(this, MainScreenActivity.class);
        // Clearing the task removes this screen and the earlier sign-up screens, so Back does not
        // return to them.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(main);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing so it does not outlive the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Stores the pending chat invitations from GET user/invites,
     * {"invites":[{"uid","firstName","lastName","phone","avatar","message","time"}]}: a chat_invite
     * row and a "chatInvite" workspace row per new inviter, then the workspace cache is rebuilt.
     */
    public static void chatInvitesUpdate(JSONObject response, Context context) {
        // Without an invites array nothing is stored and the workspace cache is not reloaded.
        JSONArray invites = response.optJSONArray("invites");
        if (invites == null) {
            return;
        }
        DBHelper dbHelper = DBHelper.getInstance(context);
        SharedPreferences prefs = context.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // The lock is the service's invite lock, so writing invites here and in the service does
        // not interleave.
        synchronized (EtherReceiveMsgServiceClass.chatInviteDataLock) {
            for (int i = 0; i < invites.length(); i++) {
                JSONObject invite = invites.optJSONObject(i);
                // Null entries and entries without a uid are skipped.
                String uid = invite == null ? "" : invite.optString("uid");
                if (uid.isEmpty()) {
                    continue;
                }
                String name = (invite.optString("firstName") + " " + invite.optString("lastName")).trim();
                String message = invite.optString("message");
                // A JSON null avatar is stored as an empty string instead of the text "null" that
                // optString would return.
                String avatar = invite.isNull("avatar") ? "" : invite.optString("avatar");
                // A missing time falls back to the current time.
                long time = invite.optLong("time", System.currentTimeMillis());
                Cursor cursor = dbHelper.getChatInviteUid(uid);
                // Looks up existing invites by uid; an existing invite is kept and not updated
                // with the new message.
                boolean known = cursor.getCount() > 0;
                cursor.close();
                if (!known) {
                    dbHelper.insertChatInvite("chatInvite", uid, message, time, name, invite.optString("phone"), avatar);
                }
                // Checked separately from the invite row, so a known invite whose workspace row is
                // missing gets that row created again.
                if (dbHelper.getWorkspaceIdByType("chatInvite", uid) == 0) {
                    // The workspace id counter starts at 1; for example, wsId 7 is used for this
                    // row and the counter becomes 8.
                    int wsId = prefs.getInt("wsId", 1);
                    dbHelper.insertworkspacemsgtable_data(wsId, "chatInvite", uid, message, "0", time, 0, "", "", 0, 1, 0, "", 0, 0, "", "", 0);
                    ApplicationLoader.editSharedInt("wsId", wsId + 1);
                }
            }
        }
        // Runs after the lock is released and even when nothing new was inserted.
        MainScreenActivity.reloadWorkSpaceMap(context);
    }
}
