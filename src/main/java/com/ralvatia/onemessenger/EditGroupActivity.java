/*
 * Edits an existing group, or a handle when the "handleBool" extra is true: its name, description,
 * avatar image, auto-join setting and member removals. onCreate fills the screen from intent
 * extras and the cached GroupInfo in GroupMessageLoader.groupMsgMap. Name and description are
 * edited in NameActivity and read back through its static fields in onResume. The avatar goes from
 * gallery or camera, through CropImageFram, into setimage. Done starts UpdateGroup, whose
 * background POST sends one JSON body and, only on HTTP 200, updates the DBHelper tables, the
 * group cache and the workspace list before finishing.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import contact.ContactLoader;
import contact.ContactsLoaderDB;

import cropImage.CropImageFram;

import de.hdodenhof.circleimageview.CircleImageView;

import emoji.EmojiconTextView;

import enums.ContactColor;

import extra.Foreground;
import extra.GroupInfo;
import extra.GroupMessageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AndroidUtilities;
import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;
import utils.InternalStorageContentProvider;
import utils.TextDrawable;
import utils.Validation;

public class EditGroupActivity extends AppCompatActivity {
    /**
     * Name of the temporary image file placed in Constant.mFileTemp when external storage is
     * mounted; the internal-storage branches use the same literal name under getFilesDir().
     */
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * Request codes telling onActivityResult which step returned: gallery and camera both lead on
     * to cropping, and the crop result goes to setimage.
     */
    private static final int REQUEST_CODE_GALLERY = 0x1;
    private static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    private static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    private ImageView profilepicText;
    private CircleImageView profilepic;
    /**
     * Set to the live screen in onCreate and cleared in onDestroy; getInstance hands it out.
     */
    public static EditGroupActivity editGroupActivity;
    private EmojiconTextView et_grpName,et_description;
    /**
     * Change flags. Done sends the update only when at least one is true: onResume sets the name
     * and description flags, setimage and the remove menu item set isImageChange, and the
     * auto-join switch sets isHandleAuto.
     */
    private boolean isNameChange = false,isDescChange = false,isImageChange = false,isdeleteMember = false,isHandleAuto = false;
    /**
     * Scaled picked image, bounded by the 1200x1200 limit given to getScaledBitmap; after a
     * successful update it is saved under chatId, and it is null when no image was picked or the
     * image was removed.
     */
    private Bitmap grpBitmap =null;
    /**
     * Encoded 200x200 avatar sent as imgLow. onCreate seeds it with the current avatar string, so
     * it only differs from groupPicLow after a pick or a remove, and only that difference puts
     * imgLow and imgHigh into the request.
     */
    private String editLowAvatar = "";
    private String editHighAvatar = "";
    private TextView tv_et_groupname,tv_et_description;
    private View view2;
    /**
     * removeBoolean decides whether the popup shows the remove item and is true while a real image
     * is displayed; handleBool comes from the intent and switches between group and handle mode.
     */
    private boolean removeBoolean = false,handleBool;

    private ProgressDialog pDialog;
    private SharedPreferences preferences;
    private String groupName="",type="";
    /**
     * groupPicLow holds the avatar as it was on entry, and the value "img" means no image, which
     * draws the letter avatar; editGroupName and editGroupDesc are read from the views when Done
     * is tapped.
     */
    private String groupPicLow = "img",groupDesc = "",editGroupName= "",editGroupDesc = "";
    private DBHelper mydb;
    /**
     * Members to delete in group mode, cleared in onCreate and read only by POST. Handle mode uses
     * the static AndroidUtilities.selectedUids instead.
     */
    private final Set <String> selectedUids = new HashSet<>();
    private final Set <String> phoneIds = new HashSet<>();
    private final Set <String> emailIds = new HashSet<>();
    /**
     * Codes that onRequestPermissionsResult matches: 102 continues to the gallery, 124 continues
     * to the camera.
     */
    private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102,
            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Group id from the intent. It keys groupMsgMap, every DBHelper call, the saved image file and
     * the "group/" URL path.
     */
    private String chatId = "";
    /**
     * Auto-join as 0 or 1, kept in step with the switch and written to the database after a
     * successful update.
     */
    private int tb_autoJoinHandle = 0;
    private TextDrawable.IBuilder mDrawableBuilder;
    /**
     * From the "comeFrom" extra; when false, a successful update marks the local uid as an admin
     * in the cached GroupInfo.
     */
    private boolean isComeFrom = false;
    /**
     * Runs on the UpdateGroup worker thread and blocks on the network call. It returns the
     * response body on HTTP 200 and "" otherwise. Any exception goes to trackException and the
     * method returns whatever result held at that point. All local state changes happen only
     * inside the 200 branch, so a failed request leaves the database and caches as they were.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String POST(String url) {
        String result = "";
        try {

            String[] delUids;
            // Handle mode takes the members to remove from the shared AndroidUtilities set that
            // onCreate cleared; group mode uses this screen's own set.
            if(handleBool) {
                delUids = new String[AndroidUtilities.selectedUids.size()];
                AndroidUtilities.selectedUids.toArray(delUids);

            }else {
                delUids = new String[selectedUids.size()];
                selectedUids.toArray(delUids);

            }


            // For one removed uid "u1" and an unchanged image, the body becomes
            // {"addList":[],"delList":["u1"],"delInvites":{"uid":[],"phone":[],"email":[]},"grpName":…,"desc":…};
            // addList and the three invite arrays are always sent empty.
            JSONArray array1 = new JSONArray(Arrays.asList(delUids));

            JSONObject jsonObject = new JSONObject();
            JSONArray inv_array1 = new JSONArray();
            // accumulate on a key not yet present stores the value as put would, so each key here
            // holds a single value.
            jsonObject.accumulate("addList" ,inv_array1);
            jsonObject.accumulate("delList" ,array1);

            JSONObject jsonObjectchild = new JSONObject();
            jsonObjectchild.put("uid", new JSONArray());
            jsonObjectchild.put("phone", new JSONArray());
            jsonObjectchild.put("email", new JSONArray());
            jsonObject.accumulate("delInvites", jsonObjectchild);
            if (handleBool)
            {
                // The server receives auto-join as a JSON boolean, converted from the 0/1 field,
                // and only for handles.
                boolean autoJoin = (tb_autoJoinHandle == 1) ? true : false;
                jsonObject.accumulate("autoJoin", autoJoin);
            }
            // A null original avatar counts as "". Example: original avatar string A, and the user
            // picks an image that encodes to B; A and B differ, so both sizes are sent. If nothing
            // was picked, editLowAvatar still equals A and both keys are left out.
            if ((groupPicLow == null ? "" : groupPicLow).compareTo(editLowAvatar) != 0){
                jsonObject.accumulate("imgLow", editLowAvatar);
                jsonObject.accumulate("imgHigh", editHighAvatar);
            }
            // Name and description are always sent, changed or not.
            jsonObject.accumulate("grpName", editGroupName);
            jsonObject.accumulate("desc", editGroupDesc);

            String requestbody = jsonObject.toString();
            // A new client per request with 120-second connect, write and read timeouts, which
            // suits large imgHigh bodies.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(mediaType, requestbody);
            // appId and uid come from the "EtherMsgconfiq" preferences; a missing value sends an
            // empty header.
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId",""))
                    .addHeader("uid", preferences.getString("uid",""))
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();

            // Only exactly 200 counts as success. Any other status skips every local update, the
            // dialog is dismissed and the screen stays open.
            if (response != null && response.code() == 200) {
                result = response.body().string();
                boolean profileImageChanged=false;
                // Tells the chat screen to refresh when it is next shown.
                Constant.refreshChatScreen=true;
                // Same test used when building the body, so the local image changes exactly when
                // the image was sent: both the group and handle rows get the new low image, and
                // the stored file for chatId is deleted.
                if ((groupPicLow == null ? "" : groupPicLow).compareTo(editLowAvatar) != 0)
                {
                    profileImageChanged=true;
                    mydb.updateGroupLowImage(chatId, editLowAvatar);
                    mydb.updateHandleLowImage(chatId, editLowAvatar);
                    CompressedCode.deleteFile(EditGroupActivity.this,chatId);
                }
                // Runs after the delete above, so the newly picked image replaces the old file; it
                // is skipped after a remove, which nulls grpBitmap.
                if (grpBitmap!=null)
                {
                    CompressedCode.saveImageToExternalStorage(chatId,grpBitmap,50);
                }

                // update the group in memory
                if (GroupMessageLoader.groupMsgMap.containsKey(chatId))
                {
                    GroupInfo groupInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                    // Renames the cached group and, when the workspace list holds this group under
                    // "EtherGrp" plus the trimmed id, renames that entry as well.
                    if (groupName.compareTo(editGroupName) != 0) {
                        groupInfo.setGrpName(editGroupName);
                        if (Constant.msgKeyMap.containsKey("EtherGrp"+chatId.trim()))
                        {
                            Integer pos=Constant.msgKeyMap.get("EtherGrp"+chatId.trim());
                            Constant.workspaceMsgMap.get(pos).setName(editGroupName);
                        }
                    }
                    // New image: store it and clear imgFlag. Removed image (empty string): choose
                    // a color and set imgFlag so a letter avatar is drawn. nextInt(7)+1 gives 1 to
                    // 7, so values()[0] is never chosen.
                    if (profileImageChanged)
                    {
                        if (!editLowAvatar.isEmpty())
                        {
                            groupInfo.setUsersAvatarLowRes(editLowAvatar);
                            groupInfo.setImgFlag(false);
                        }else
                        {
                            Random rand = new Random();
                            int i = rand.nextInt(7)+1;
                            groupInfo.setColorCode(ContactColor.values()[i].toString());
                            groupInfo.setImgFlag(true);
                        }
                    }
                    else
                    {
                        // Image unchanged but the cache has no avatar: the group still gets a
                        // fresh random color for its letter avatar.
                        if (groupInfo.getUsersAvatarLowRes()==null || groupInfo.getUsersAvatarLowRes().isEmpty())
                        {
                            Random rand = new Random();
                            int i = rand.nextInt(7)+1;
                            groupInfo.setColorCode(ContactColor.values()[i].toString());
                            groupInfo.setImgFlag(true);
                        }
                    }
                    if (groupDesc.compareTo(editGroupDesc) != 0) {
                        groupInfo.setDesc(editGroupDesc);
                    }
                    if (!isComeFrom)
                    {
                        // The admin id "1" and the local uid from preferences are recorded
                        // together.
                        groupInfo.setAdminId(String.valueOf(1));
                        groupInfo.adminUIds.add(preferences.getString("uid",""));
                    }
                }else
                {
                    // No cached entry: build one from the sent values so other screens find the
                    // group. The avatar is set only when it changed.
                    GroupInfo groupInfo = new GroupInfo();
                    groupInfo.setGrpId(chatId);
                    if (profileImageChanged)
                    {
                        groupInfo.setUsersAvatarLowRes(editLowAvatar);
                        groupInfo.setImgFlag(false);
                    }
                    groupInfo.setGrpName(editGroupName);
                    groupInfo.setDesc(editGroupDesc);
                    if (!isComeFrom)
                    {
                        groupInfo.setAdminId(String.valueOf(1));
                        groupInfo.adminUIds.add(preferences.getString("uid",""));
                    }
                    GroupMessageLoader.groupMsgMap.put(chatId,groupInfo);
                }
                // Repeats the workspace rename with a null check on the position, so it also
                // covers the case where the cache entry was just created, and then saves the name
                // in the database.
                if (groupName.compareTo(editGroupName) != 0) {
                    Integer pos=Constant.msgKeyMap.get("EtherGrp".trim()+chatId.trim());
                    if (pos != null)
                        Constant.workspaceMsgMap.get(pos).setName(editGroupName);
                    mydb.updateGroupName(chatId, editGroupName);

                }

                // The description goes to both the group row and the handle row.
                if (groupDesc.compareTo(editGroupDesc) != 0) {
                    mydb.updateGroupDescription(chatId, editGroupDesc);
                    mydb.updateHandleDescription(chatId, editGroupDesc);
                }

                // Local deletions mirror the delList just sent: the shared set for handles, and
                // for groups the phone, email and uid sets, each skipped when empty.
                if(handleBool) {
                    String[] members = new String[AndroidUtilities.selectedUids.size()];
                    AndroidUtilities.selectedUids.toArray(members);
                    mydb.deleteGroupTableByGidUserUids(chatId, members);

                }else {
                    if(!phoneIds.isEmpty()) {
                        String[] res = new String[phoneIds.size()];
                        phoneIds.toArray(res);
                        mydb.deleteGroupMemberByUserIds(res,chatId,"phoneTable");
                    }
                    if(!emailIds.isEmpty()) {
                        String[] res = new String[emailIds.size()];
                        emailIds.toArray(res);
                        mydb.deleteGroupMemberByUserIds(res,chatId,"emailTable");
                    }
                    if(!selectedUids.isEmpty()) {
                        String[] members = new String[selectedUids.size()];
                        selectedUids.toArray(members);
                        mydb.deleteGroupTableByGidUserUids(chatId, members);
                    }
                }

                // The count is read back from the database after the deletions, then written to
                // the group row, the handle row and the cache, so all three agree.
                int count = mydb.getMembersCountByGIDandSTATUS(chatId, "EtherGrpMember");
                mydb.updateGroupMemberCount(chatId, count);
                mydb.updateHandleMemberCount(chatId,count);
                // Written for groups too, using whatever tb_autoJoinHandle holds (the saved setting
                // unless the auto-join row was tapped).
                mydb.updateHandleAutoJoin(chatId, tb_autoJoinHandle);
                // Only handles keep an auto-join value in the cached GroupInfo.
                if(handleBool) {
                    if(GroupMessageLoader.groupMsgMap.containsKey(chatId)){
                        GroupMessageLoader.groupMsgMap.get(chatId).setAutoJoin(tb_autoJoinHandle);
                    }
                }
                if(GroupMessageLoader.groupMsgMap.containsKey(chatId)){
                    GroupMessageLoader.groupMsgMap.get(chatId).setMemberCount(count);
                }
                // UI work must run on the main thread. Clearing NameActivity's temporary text
                // stops a later editor from reopening with this screen's values.
                EditGroupActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Constant.detailsChanges = true;
                        NameActivity.nameTemp="";
                        NameActivity.descTemp="";
                        finish();
                    }
                });
            }
            // Closed on every status so the connection is released.
            if (response != null) {
                response.close();
            }


        } catch (Exception e) {
            ApplicationLoader.trackException(e);

        }
        return result;

    }
    /**
     * On API 23 and later, returns true when the permission is already granted; otherwise it adds
     * the permission to the list and returns false. Below API 23 it returns false without adding
     * anything, but its callers only use it on API 23 and later.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                shouldShowRequestPermissionRationale(permission);
                return false;
            }
            return true;
        }
        return false;
    }
    /**
     * Only the name is required, checked through Validation.hasTextSMI; an empty description
     * passes.
     */
    private boolean checkValidation() {
        boolean ret = true;

        if (!Validation.hasTextSMI(et_grpName))
            ret = false;


        return ret;
    }

    /**
     * Returns the instance onCreate stored. If none is live, it creates one with new inside a
     * class-level lock, checking twice so two threads cannot both create one.
     */
    public static EditGroupActivity getInstance() {
        if (editGroupActivity == null) {
            synchronized (EditGroupActivity.class) {
                if (editGroupActivity == null)
                    editGroupActivity = new EditGroupActivity();
            }
        }
        return editGroupActivity;
    }

    private void openGallery() {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, REQUEST_CODE_GALLERY);

        } catch (final ActivityNotFoundException e) {
            ApplicationLoader.trackException(e);
            Log.i("exception24",e.getMessage());

        }

    }

    /**
     * Turns a cropped bitmap into the pending avatar: it is bounded to 1200x1200 and kept in
     * grpBitmap, encoded with 40 as editHighAvatar, and a 200x200 copy encoded with 30 becomes
     * editLowAvatar and is shown. A null input or a failed scale leaves every field unchanged.
     */
    private void setimage(Bitmap bitmap) {
        if (bitmap!=null)
        {
            Bitmap  scaledBitmap = CompressedCode.getScaledBitmap(bitmap,1200,1200);
            if (scaledBitmap!=null)
            {
                isImageChange =true;
                grpBitmap=scaledBitmap;
                // createScaledBitmap stretches to exactly 200x200 whatever the aspect ratio;
                // filtering is on.
                scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, 200, 200, true);
                editLowAvatar = CompressedCode.bitmapToString(scaledBitmap, 30);
                editHighAvatar = CompressedCode.bitmapToString(grpBitmap, 40);
                profilepic.setImageBitmap(scaledBitmap);
                profilepic.setVisibility(View.VISIBLE);
                profilepicText.setVisibility(View.GONE);
                removeBoolean=true;
            }
        }

    }

    /**
     * The cropper returns its image through Constant.mImage, which onActivityResult passes to
     * setimage under REQUEST_CODE_CROP_IMAGE.
     */
    private void startCropImage() {

        Intent intent = new Intent(EditGroupActivity.this, CropImageFram.class);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * The camera writes to Constant.mFileTemp when external storage is mounted and to
     * InternalStorageContentProvider.CONTENT_URI otherwise. Callers assign mFileTemp just before
     * calling this.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(Constant.mFileTemp);
            } else {
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            ApplicationLoader.trackException(e);
            Log.i("exception25",e.getMessage());

        }
    }
    /**
     * A cancelled or failed result returns early, before the super call, so nothing changes. A
     * gallery pick stores its URI string in Constant.URI before cropping, and a missing Intent or
     * URI is caught there.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {

            case REQUEST_CODE_GALLERY:

                try {
                    Constant.URI = data.getData().toString();
                    startCropImage();

                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    Log.i("exception23",e.getMessage());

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
     * Leaves without saving. Clearing NameActivity's temporary text keeps it from reaching the
     * next editor.
     */
    @Override
    public void onBackPressed()

    {
        NameActivity.nameTemp="";
        NameActivity.descTemp="";
        finish();
    }

    /**
     * Wires the whole screen: it resets the shared selection and NameActivity state, reloads
     * caches when contacts are empty, reads the extras, chooses group or handle layout, draws the
     * current avatar and installs every click handler. Statics used later by POST and onResume are
     * set here.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the status bar on API 21 and later.
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);


        Foreground.setLocale();
        setContentView(R.layout.activity_editgroup);
        // Supplies the appId and uid headers used in POST.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        AndroidUtilities.selectedUids.clear();
        selectedUids.clear();
        phoneIds.clear();
            // Builds round, bold, upper-case letter avatars; reused by every letter-avatar draw
            // and by remove.
            mDrawableBuilder = TextDrawable.builder()
                    .beginConfig()
                    .fontSize(Constant.circleFontSize)
                    .bold()
                    .toUpperCase()
                    .endConfig()
                    .round();
        editGroupActivity = this;
        // Reset so onResume only reacts to edits made after this screen opened.
        NameActivity.isDescChange=false;
        NameActivity.isNameChange=false;
        emailIds.clear();
        // If either contact map is empty, the contact, group and workspace caches are reloaded
        // from the database before the group cache is used below.
        if (ContactsLoaderDB.userDetailsMap.isEmpty()|| ContactsLoaderDB.phoneMap.isEmpty())
        {
            ContactLoader.loadFrmDB(EditGroupActivity.this);
            GroupMessageLoader.loadGroupMessageMap(EditGroupActivity.this);
            MainScreenActivity.reloadWorkSpaceMap(EditGroupActivity.this);
            Constant.setFlagChangeChat(true);
            Constant.timeStamp = 1;
        }
        Constant.groupChatBoolean=true;
        profilepic = (CircleImageView) findViewById(R.id.profilepic);
        profilepicText = (ImageView) findViewById(R.id.profilepicText);
        RelativeLayout rl_autojoin_user=(RelativeLayout)findViewById(R.id.rl_handleJoin);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        final TextView done=(TextView)toolbar.findViewById(R.id.done);
        tv_et_groupname=(TextView)findViewById(R.id.tv_et_groupname);
        tv_et_description=(TextView)findViewById(R.id.tv_et_description);
        view2 =findViewById(R.id.view2);
        // Order of checks: at least one change flag, then a non-empty name, then connectivity.
        // Only then does UpdateGroup post to the base link plus "group/" plus chatId; with no
        // change a toast is shown and nothing is sent.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editGroupName = et_grpName.getText().toString().trim();
                editGroupDesc = et_description.getText().toString().trim();
                if (!isNameChange&&!isDescChange&&!isImageChange&&!isdeleteMember&&!isHandleAuto)
                {
                    Toast.makeText(EditGroupActivity.this,getString(R.string.pleaseChange),Toast.LENGTH_SHORT).show();
                }else {
                    Boolean isInternetPresent = ConnectionDetector.isOnline(EditGroupActivity.this);
                    if(checkValidation()){
                        if (isInternetPresent)
                            new UpdateGroup().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "group/" + chatId});
                        else
                            CompressedCode.popup(EditGroupActivity.this, getString(R.string.no_internet));
                    }

                }
            }
        });

        et_grpName = (EmojiconTextView) findViewById(R.id.et_groupname);
        // Editing happens in NameActivity; the new text comes back through NameActivity.nameTemp
        // when onResume runs.
        et_grpName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditGroupActivity.this, NameActivity.class);
                intent.putExtra("grpNameEditClass", true);
                intent.putExtra("handleBool", handleBool);
                EditGroupActivity.this.startActivity(intent);
            }
        });
        et_description=(EmojiconTextView)findViewById(R.id.et_description);
        // Same flow for the description, which comes back through NameActivity.descTemp.
        et_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditGroupActivity.this, NameActivity.class);
                intent.putExtra("grpDescEditClass", true);
                intent.putExtra("handleBool", handleBool);
                EditGroupActivity.this.startActivity(intent);
            }
        });
        TextView tv_handleAutoJoin=(TextView)findViewById(R.id.autoJoinswitchText);
        final SwitchCompat tb_autoJoin=(SwitchCompat)findViewById(R.id.autoJoinswitch);


        // The switch's state is what is sent, recorded as 0/1 on every change: a tap on the row or
        // the switch, or the saved setting set below. isHandleAuto is true only when it differs
        // from the cached setting.
        tb_autoJoin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tb_autoJoinHandle = isChecked ? 1 : 0;
                if(GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                    GroupInfo groupInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                    isHandleAuto = groupInfo.getAutoJoin() !=  tb_autoJoinHandle;
                }
            }
        });
        // Tapping the row toggles the switch, which fires the listener above.
        rl_autojoin_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tb_autoJoin.toggle();
            }
        });


        mydb = DBHelper.getInstance(EditGroupActivity.this);
        Intent intent = getIntent();
        // Get the transferred data from source activity.
        groupName = intent.getStringExtra("groupname");
        chatId = intent.getStringExtra("chatId");
        // Handle mode disables name editing, shows the auto-join row and loads the cached setting.
        // tb_autoJoinHandle is also assigned directly, because setChecked does not fire the
        // listener when the state is unchanged.
        handleBool = intent.getBooleanExtra("handleBool",false);
        type = intent.getStringExtra("type");
        isComeFrom = intent.getBooleanExtra("comeFrom", false);
        if(handleBool) {
            et_grpName.setEnabled(false);
            toolbar.setTitle(getString(R.string.editHandle));
            rl_autojoin_user.setVisibility(View.VISIBLE);
            if(GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                GroupInfo groupInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                tb_autoJoinHandle = groupInfo.getAutoJoin();
                if(groupInfo.getAutoJoin() == 1)
                    tb_autoJoin.setChecked(true);
                else
                    tb_autoJoin.setChecked(false);
            }

        }else {
            // Group mode hides the auto-join row, its divider and its label.
            toolbar.setTitle(getString(R.string.editGroup));
            rl_autojoin_user.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            tv_handleAutoJoin.setVisibility(View.GONE);


        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setLogo(R.drawable.topbar_icon);

        // Constant.GrpImage wins when non-empty; otherwise the cached avatar is used. With
        // neither, groupPicLow stays "img".
        if (Constant.GrpImage != null && !Constant.GrpImage.isEmpty()) {
            groupPicLow = Constant.GrpImage;
        } else {
            if(GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                GroupInfo groupInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                groupPicLow = groupInfo.getUsersAvatarLowRes();
            }
        }

        // May be null if the extra is absent; it is shown as is and compared in POST.
        groupDesc = intent.getStringExtra("groupdesc");
        final   String groupColorCode = intent.getStringExtra("groupColorCode");
        String name= "";
        // Null, empty or "img" draws initials on the intent color, or on the default "5fbed5" when
        // none was passed. Any other value is decoded and shown, and it also seeds editLowAvatar
        // so an untouched image is not resent.
        if (groupPicLow!=null && !groupPicLow.isEmpty()){
            if (groupPicLow.equals("img")){
                name  = ApplicationLoader.getSplitStringForImage(groupName);
                String Comcolor = "5fbed5";
                if (groupColorCode!=null && !groupColorCode.isEmpty())
                    Comcolor=groupColorCode;
                TextDrawable drawable  = mDrawableBuilder.build(name, Color.parseColor("#"+Comcolor));
                profilepicText.setImageDrawable(drawable);
                profilepicText.setVisibility(View.VISIBLE);
                profilepic.setVisibility(View.GONE);
            }
            else {
                editLowAvatar = groupPicLow;
                removeBoolean=true;
                profilepicText.setVisibility(View.GONE);
                profilepic.setVisibility(View.VISIBLE);
                profilepic.setImageBitmap(CompressedCode.StringToBitMap(groupPicLow));
            }

        }else {
            name  = ApplicationLoader.getSplitStringForImage(groupName);
            String Comcolor = "5fbed5";
            if (groupColorCode!=null && !groupColorCode.isEmpty())
                Comcolor=groupColorCode;
            TextDrawable drawable  = mDrawableBuilder.build(name, Color.parseColor("#"+Comcolor));
            profilepicText.setImageDrawable(drawable);
            profilepicText.setVisibility(View.VISIBLE);
            profilepic.setVisibility(View.GONE);

        }
        et_grpName.setText(groupName);
        // Seeds NameActivity with the current values so its editor opens on them.
        NameActivity.nameTemp = groupName;
        NameActivity.descTemp = groupDesc;
        et_description.setText(groupDesc);



        // The letter avatar and the image avatar open the same popup, and remove is listed only
        // while removeBoolean is true.
        profilepicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final PopupMenu popup = new PopupMenu(EditGroupActivity.this, view);
                popup.getMenuInflater().inflate(R.menu.showpopup, popup.getMenu());
                MenuItem item = popup.getMenu().findItem(R.id.remove);
                item.setVisible(removeBoolean);
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @TargetApi(11)
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            // Below API 23 no runtime permission is needed. On API 23 and later, a
                            // missing write permission is requested first, and
                            // onRequestPermissionsResult opens the gallery if it is granted.
                            case R.id.Gallery:
                                Constant.mFileTemp = null;
                                Constant.URI = "";
                                if (Build.VERSION.SDK_INT < 23) {
                                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                        Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                                    } else {
                                        Constant.mFileTemp = new File(EditGroupActivity.this.getFilesDir(), "temp_photo.jpg");
                                    }
                                    openGallery();
                                } else {
                                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                            Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                                        } else {
                                            Constant.mFileTemp = new File(EditGroupActivity.this.getFilesDir(), "temp_photo.jpg");
                                        }
                                        openGallery();
                                    } else {
                                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                                    }
                                }
                                break;
                            case R.id.camera:
                                Constant.mFileTemp = null;
                                Constant.URI = "";

                                if (Build.VERSION.SDK_INT < 23) {
                                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                        Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                                    } else {
                                        Constant.mFileTemp = new File(EditGroupActivity.this.getFilesDir(), "temp_photo.jpg");
                                    }

                                    takePicture();
                                } else {
                                    // Collects every missing camera-related permission. Each
                                    // missing permission adds one entry to both lists, so when any
                                    // is missing they are all requested at once under code 124;
                                    // otherwise the camera opens directly.
                                    final List<String> permissionsList = new ArrayList<String>();
                                    final List<String> permissionsStringList = new ArrayList<String>();
                                    if (!addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                        permissionsStringList.add("WriteFile");
                                    if (!addPermission(permissionsList, android.Manifest.permission.CAMERA))
                                        permissionsStringList.add("Camera");
                                    if (permissionsList.size() > 0) {

                                        if (permissionsStringList.size() > 0) {
                                            if (Build.VERSION.SDK_INT >= 23) {
                                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                            }
                                        }
                                    } else {
                                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                            Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                                        } else {
                                            Constant.mFileTemp = new File(EditGroupActivity.this.getFilesDir(), "temp_photo.jpg");
                                        }
                                        takePicture();

                                    }
                                }
                                break;
                            // Marks the image as removed: editLowAvatar becomes "", which differs
                            // from a real original, so POST sends empty imgLow and imgHigh. The
                            // letter avatar uses the default color, not the intent color.
                            case R.id.remove:

                                removeBoolean = false;
                                editLowAvatar = "";
                                editHighAvatar = "";
                                isImageChange = true;
                                grpBitmap = null;
                                String name  = ApplicationLoader.getSplitStringForImage(groupName);
                                String Comcolor = "5fbed5";

                                TextDrawable drawable  = mDrawableBuilder.build(name, Color.parseColor("#"+Comcolor));
                                profilepicText.setImageDrawable(drawable);
                                profilepicText.setVisibility(View.VISIBLE);
                                profilepic.setVisibility(View.GONE);
                                break;
                        }
                        return true;
                    }
                });
                popup.show();//showing popup menu
            }
        });

        // Same popup and behavior for taps on the image avatar.
        profilepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final PopupMenu popup = new PopupMenu(EditGroupActivity.this, view);
                popup.getMenuInflater().inflate(R.menu.showpopup, popup.getMenu());
                MenuItem item = popup.getMenu().findItem(R.id.remove);
                item.setVisible(removeBoolean);
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @TargetApi(11)
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            // Identical gallery flow to the letter-avatar popup.
                            case R.id.Gallery:
                                Constant.mFileTemp = null;
                                Constant.URI = "";
                                if (Build.VERSION.SDK_INT < 23) {
                                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                        Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                                    } else {
                                        Constant.mFileTemp = new File(EditGroupActivity.this.getFilesDir(), "temp_photo.jpg");
                                    }
                                    openGallery();
                                } else {
                                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                            Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                                        } else {
                                            Constant.mFileTemp = new File(EditGroupActivity.this.getFilesDir(), "temp_photo.jpg");
                                        }
                                        openGallery();
                                    } else {
                                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                                    }
                                }
                                break;
                            // Identical camera flow to the letter-avatar popup.
                            case R.id.camera:
                                Constant.mFileTemp = null;
                                Constant.URI = "";

                                if (Build.VERSION.SDK_INT < 23) {
                                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                        Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                                    } else {
                                        Constant.mFileTemp = new File(EditGroupActivity.this.getFilesDir(), "temp_photo.jpg");
                                    }

                                    takePicture();
                                } else {
                                    final List<String> permissionsList = new ArrayList<String>();
                                    final List<String> permissionsStringList = new ArrayList<String>();
                                    if (!addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                        permissionsStringList.add("WriteFile");
                                    if (!addPermission(permissionsList, android.Manifest.permission.CAMERA))
                                        permissionsStringList.add("Camera");
                                    if (permissionsList.size() > 0) {

                                        if (permissionsStringList.size() > 0) {
                                            if (Build.VERSION.SDK_INT >= 23) {
                                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                            }
                                        }
                                    } else {
                                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                            Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                                        } else {
                                            Constant.mFileTemp = new File(EditGroupActivity.this.getFilesDir(), "temp_photo.jpg");
                                        }
                                        takePicture();

                                    }
                                }
                                break;
                            // Same removal as the letter-avatar popup, again with the default
                            // color.
                            case R.id.remove:

                                removeBoolean = false;
                                editLowAvatar = "";
                                editHighAvatar = "";
                                isImageChange = true;
                                grpBitmap = null;
                                String name  = ApplicationLoader.getSplitStringForImage(groupName);
                                String color= "5fbed5";
                                TextDrawable drawable  = mDrawableBuilder.build(name, Color.parseColor("#"+color));
                                profilepicText.setImageDrawable(drawable);
                                profilepicText.setVisibility(View.VISIBLE);
                                profilepic.setVisibility(View.GONE);
                                break;
                        }
                        return true;
                    }
                });
                popup.show();//showing popup menu
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }
    /**
     * Empties the shared uid set and the static instance so no later screen sees this screen's
     * selection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AndroidUtilities.selectedUids.clear();
        editGroupActivity=null;
    }


    /**
     * The toolbar back arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            NameActivity.nameTemp="";
            NameActivity.descTemp="";
            finish();
            return true;
        }else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Continues whichever image action asked for permission.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {

        // Current grants are read through PackageManager instead of grantResults, because the
        // request may have covered only one of the two permissions.
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS)
        {
            PackageManager pm = getPackageManager();
            int hasPermCamera = pm.checkPermission(
                    android.Manifest.permission.CAMERA,
                    getPackageName());
            int hasPermWriteFile = pm.checkPermission(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getPackageName());

            // The camera needs both permissions: with camera granted but write missing, a popup is
            // shown; with both granted, the temp file is chosen and the camera opens.
            if (hasPermCamera == PackageManager.PERMISSION_GRANTED) {
                if(hasPermWriteFile != PackageManager.PERMISSION_GRANTED )
                    CompressedCode.popup(EditGroupActivity.this, getString(R.string.cameraPermission));
                else
                {
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                    } else {
                        Constant.mFileTemp = new File(getFilesDir(), "temp_photo.jpg");
                    }
                    takePicture();
                }
            }
            else
            {
                if(hasPermWriteFile == PackageManager.PERMISSION_GRANTED && hasPermCamera == PackageManager.PERMISSION_GRANTED){
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                    } else {
                        Constant.mFileTemp = new File(getFilesDir(), "temp_photo.jpg");
                    }
                    takePicture();
                }
                else
                    CompressedCode.popup(EditGroupActivity.this, getString(R.string.cameraPermission));

            }
        }

        // Records the "writeFile" preference, picks the temp file location and opens the gallery;
        // a denial shows a popup instead.
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // an interrupted request delivers empty results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ApplicationLoader.editSharedBoolen("writeFile", true);
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                } else {
                    Constant.mFileTemp = new File(getFilesDir(), "temp_photo.jpg");
                }
                openGallery();
            } else {
                CompressedCode.popup(EditGroupActivity.this, getString(R.string.galleryPermission));
            }
        }
    }



    /**
     * Applies text returned from NameActivity and sets the matching change flag. Only one of name
     * or description is taken on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (NameActivity.isNameChange)
        {

            isNameChange = true;
            et_grpName.setText(NameActivity.nameTemp);
        }
        else if (NameActivity.isDescChange)
        {
            isDescChange = true;
            et_description.setText(NameActivity.descTemp);
        }
        // Each field label is hidden while its text is empty and shown otherwise.
        if (et_grpName!=null&&et_grpName.getText().toString().length()==0){
            tv_et_groupname.setVisibility(View.INVISIBLE);
        }
        else
            tv_et_groupname.setVisibility(View.VISIBLE);
        if (et_description!=null&&et_description.getText().toString().length()==0){
            tv_et_description.setVisibility(View.INVISIBLE);
        }
        else {
            tv_et_description.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Raw AsyncTask. The casts work because executeOnExecutor passes the String[] itself as the
     * varargs array.
     */
    private class UpdateGroup extends AsyncTask {
        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected Object doInBackground(Object[] params) {
            // Runs POST off the main thread with the URL built in the Done handler.
            return POST(((String[]) params)[0]);
        }

        /**
         * A non-cancelable spinner blocks further edits while the request runs; above API 19 it
         * uses MyAppDialog.
         */
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= 19) {
                pDialog = new ProgressDialog(EditGroupActivity.this);
            } else
                pDialog = new ProgressDialog(EditGroupActivity.this, R.style.MyAppDialog);

            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();

            super.onPreExecute();
        }

        /**
         * Only closes the dialog. On success POST has already queued finish(), and on failure the
         * screen stays open with the edits intact.
         */
        protected void onPostExecute(Object result) {
            dismissProgressDialog((String)result);
        }

        /**
         * The dismiss is guarded by a showing check, and any exception from it is swallowed.
         */
        protected void dismissProgressDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                //ignore
            }
        }


    }




}
