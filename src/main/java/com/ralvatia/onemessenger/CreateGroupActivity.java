/*
 * Collects a name, description, avatar and settings for a new group, or for a new handle when the
 * launching intent's "handler" extra is true, then posts them to the server and opens the chat
 * that results. Invitees come from the shared Constant.ARRFORGROUPID list, while the name and
 * description are edited in NameActivity and read back from its static nameTemp and descTemp
 * fields in onResume. The Done button checks limits and starts CreateGroup or CreateHandle, whose
 * background work calls POST or postHandler. Those methods parse the returned gid, write group,
 * admin, member and workspace rows through DBHelper, fill in-memory maps, and switch to the UI
 * thread to navigate. The avatar comes from the camera or gallery, passes through the crop screen
 * and ends in setimage, and a handle's name can be checked for availability before the edit dialog
 * accepts it.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.AdapterShowingMember;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.UidDataClass;

import cropImage.CropImageFram;

import datastore.FDForGroupid;
import datastore.FDGroupdata;

import de.hdodenhof.circleimageview.CircleImageView;

import emoji.EmojiconTextView;

import enums.ContactColor;

import extra.Foreground;
import extra.GroupInfo;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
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

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;
import utils.InternalStorageContentProvider;
import utils.Validation;

public class CreateGroupActivity extends AppCompatActivity
{
	/**
	 * Request codes 1 to 3 route onActivityResult. A gallery result goes to the crop screen with
	 * the picked URI, a camera result goes straight to the crop screen, and a crop result goes to
	 * setimage.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 2;
	private static final int REQUEST_CODE_GALLERY = 1;
	/**
	 * The temp file is created in the external storage root when it is mounted and in the app's
	 * files directory otherwise, at every place that picks a file.
	 */
	private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	private static final int REQUEST_CODE_CROP_IMAGE = 3;
	/**
	 * Returned by getInstance and cleared in onDestroy.
	 */
	private static CreateGroupActivity createGroupActivity = null;
	private CircleImageView profilefile;
	private EmojiconTextView et_grpName, et_description;
	private ListView listview;
	private TextView doneEditHandle, done;
	/**
	 * Each value is 1 when its switch is on and 0 otherwise, and it starts at 0 because int fields
	 * default to zero. POST and postHandler send them as JSON booleans; the auto-join value is
	 * sent only by postHandler.
	 */
	private int tb_AdminValue, tb_IsPrivateValue, tb_autoJoinHandle;
	private Bitmap grpBitmap = null;
	/**
	 * Encoded avatar strings. An empty string means no picture, and then the request leaves out
	 * imgLow and imgHigh. A successful create sets group_avatar_low to null.
	 */
	private String group_avatar_low = "", group_avatar_high = "";
	/**
	 * Controls whether the avatar popup shows its remove item. It becomes true only after setimage
	 * stores a picture, and the remove item resets it.
	 */
	private boolean removeBoolean = false;
	private int rndInt;
	private ArrayList<FDForGroupid> fetchDataForGroupidMember;
	/**
	 * Shared by the three AsyncTasks. Each onPreExecute replaces it, so each finishRequest
	 * dismisses whichever dialog was created last.
	 */
	private ProgressDialog progressDialog;
	private Dialog nameDialog;
	private TextView msgText;
	private EditText etEditHandleName;
	/**
	 * The last handle text sent for an availability check. Done in the handle dialog accepts only
	 * a name equal to it.
	 */
	private String searchHandleName;
	private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	private SharedPreferences preferences;
	/**
	 * The trimmed name and description captured when Done is pressed. The background task reads
	 * them when it builds the request.
	 */
	private String GRPNAME = "", GRPDESCRIPTION = "";
	private DBHelper mydb;
	/**
	 * Set from the "handler" extra. It decides handle mode for the layout, the limits, the request
	 * and the navigation.
	 */
	private boolean handleBool = false;
	/**
	 * Becomes true once a picture is applied, after which the name watcher no longer resets the
	 * avatar background.
	 */
	private boolean setImageBoolean = false;
	/**
	 * The server id of the created group or handle. The background thread writes it and runnables
	 * posted to the UI thread read it.
	 */
	private String gid = "";
	/**
	 * The most recent dialog from popup, popupBlocked or popupBlockedHandle. Their OK handlers
	 * dismiss through this field, so they act on the dialog shown last.
	 */
	private AlertDialog alertDialog1;

	public CreateGroupActivity()
	{

	}

	/**
	 * Returns the static instance and constructs one under the class lock when it is null. The
	 * second null test inside the lock stops two threads that both saw null from each creating an
	 * instance. onDestroy clears the reference again.
	 */
	public static CreateGroupActivity getInstance()
	{
		if (createGroupActivity == null) {
			synchronized (CreateGroupActivity.class) {
				if (createGroupActivity == null) {
					createGroupActivity = new CreateGroupActivity();
				}
			}
		}
		return createGroupActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Foreground.setLocale();
		setContentView(R.layout.activity_creategroup);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Lets the layout extend behind the status bar on Lollipop and later while keeping the
			// insets stable.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		Intent intent = getIntent();
		// In handle mode the name comes fixed from the "handleName" extra, and only the
		// edit-handle dialog can change it afterwards.
		handleBool = intent.getBooleanExtra("handler", false);
		String handleName = intent.getStringExtra("handleName");
		TextView tv_isPrivate = (TextView) findViewById(R.id.tv_isPrivate);
		et_grpName = (EmojiconTextView) findViewById(R.id.et_groupname);
		// Tapping the name opens NameActivity in name-edit mode. The edited text comes back
		// through NameActivity.nameTemp when onResume runs, not through onActivityResult.
		et_grpName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent nameIntent = new Intent(CreateGroupActivity.this, NameActivity.class);
				nameIntent.putExtra("grpNameEdit", true);
				startActivity(nameIntent);
			}
		});
		RelativeLayout rl_editHandle = (RelativeLayout) findViewById(R.id.rl_editHandle);
		et_description = (EmojiconTextView) findViewById(R.id.et_description);
		RelativeLayout rl_handleJoin = (RelativeLayout) findViewById(R.id.rl_handleJoin);
		ImageView iv_autoJoin = (ImageView) findViewById(R.id.iv_autoJoin);
		SwitchCompat autoJoinswitch = (SwitchCompat) findViewById(R.id.autoJoinswitch);
		if (autoJoinswitch != null) {
			autoJoinswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Kept as 0 or 1 and sent by postHandler as the autoJoin boolean.
					if (isChecked)
						tb_autoJoinHandle = 1;
					else
						tb_autoJoinHandle = 0;
				}
			});
		}
		if (iv_autoJoin != null) {
			iv_autoJoin.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showPopUp(getString(R.string.autoJoinMsg), getString(R.string.autoJoin));
				}
			});
		}

		// Handle mode shows the fixed name disabled and makes the edit-handle and auto-join rows
		// visible. Group mode hides both rows and leaves the name editable through NameActivity.
		if (handleBool) {
			if (tv_isPrivate != null)
				tv_isPrivate.setText(getString(R.string.privateHandle));
			et_grpName.setText(handleName);
			et_grpName.setEnabled(false);
			rl_editHandle.setVisibility(View.VISIBLE);
			if (toolbar != null)
				toolbar.setTitle(getString(R.string.createNewHandle));
			if (rl_handleJoin != null)
				rl_handleJoin.setVisibility(View.VISIBLE);
		}
		else {
			rl_editHandle.setVisibility(View.GONE);
			if (toolbar != null)
				toolbar.setTitle(getString(R.string.createNewGroup));
			if (rl_handleJoin != null)
				rl_handleJoin.setVisibility(View.GONE);
		}
		fetchDataForGroupidMember = new ArrayList<>();

		fetchDataForGroupidMember.clear();

		mydb = DBHelper.getInstance(this);
		Random rnd = new Random();
		rndInt = rnd.nextInt(7) + 1;
		// This preferences file supplies the invitee limits, the appId and uid request headers,
		// and the wsId counter used later.
		preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
		SwitchCompat privateswtich = (SwitchCompat) findViewById(R.id.privateswtich);
		SwitchCompat adminpaysswitch = (SwitchCompat) findViewById(R.id.adminpaysswitch);
		ImageView iv_privateInfo = (ImageView) findViewById(R.id.iv_privateInfo);
		ImageView iv_adminpaysInfo = (ImageView) findViewById(R.id.iv_adminpaysInfo);
		if (iv_privateInfo != null) {
			iv_privateInfo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String strMsg = "";
					String strTitle = "";
					// The same info icon explains either private handles or private groups,
					// depending on the mode.
					if (handleBool) {
						strMsg = getString(R.string.privateHandleMsgInfo);
						strTitle = getString(R.string.privateHandle);
					}
					else {
						strMsg = getString(R.string.privategroupMsgInfo);
						strTitle = getString(R.string.privateGroup);
					}
					showPopUp(strMsg, strTitle);
				}
			});
		}
		if (iv_adminpaysInfo != null) {
			iv_adminpaysInfo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showPopUp(getString(R.string.adminPaysMsgInfo), getString(R.string.adminPays));
				}
			});
		}

		if (privateswtich != null) {
			privateswtich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
						tb_IsPrivateValue = 1;
					else
						tb_IsPrivateValue = 0;
				}
			});
		}
		if (adminpaysswitch != null) {
			adminpaysswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
						tb_AdminValue = 1;
					else
						tb_AdminValue = 0;
				}
			});
		}
		listview = (ListView) findViewById(R.id.list);

		profilefile = (CircleImageView) findViewById(R.id.profilepic);

		if (toolbar != null) {
			done = (TextView) toolbar.findViewById(R.id.done);
		}

		// Hides the keyboard, then requires a connection and a non-empty name. Done is made
		// unclickable before a request starts so a second tap cannot start another one, and each
		// early rejection makes it clickable again.
		done.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				View view = CreateGroupActivity.this.getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				Boolean chkInternet = ConnectionDetector.isOnline(CreateGroupActivity.this);
				if (chkInternet) {
					if (checkValidation()) {
						done.setClickable(false);
						GRPNAME = et_grpName.getText().toString().trim();
						GRPDESCRIPTION = et_description.getText().toString().trim();
						// Copies the shared invitee list so the background task works on a
						// snapshot even after Constant.ARRFORGROUPID is cleared.
						List<FDForGroupid> arrForGroupId = new ArrayList<>(Constant.ARRFORGROUPID);

						if (handleBool) {
							// The limits come from preferences, with defaults of 15000 for private
							// handles and 5000 otherwise. With the defaults, 4000 invitees pass
							// and 5001 are refused.
							if ((tb_IsPrivateValue == 1 && arrForGroupId.size() > preferences.getInt("limitHandlePrivate", 15000)) || arrForGroupId.size() > preferences.getInt("limitHandle", 5000)) {
								Toast.makeText(CreateGroupActivity.this, getString(R.string.handlePrivateLimitWarningMsg), Toast.LENGTH_SHORT).show();
								done.setClickable(true);
							}
							else {
								// A handle may be created with no invitees, unlike a group, which
								// needs at least one.
								CreateHandle postData = new CreateHandle(arrForGroupId);
								// The task runs on the thread-pool executor, so it is not queued
								// behind other AsyncTasks. The URL is the server base link plus
								// "handle".
								postData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "handle"});
							}
						}
						else {
							if (arrForGroupId.size() > 0) {
								// With the default limit of 5000, a list of 5000 passes and 5001
								// is refused with a warning.
								if (arrForGroupId.size() > preferences.getInt("limit", 5000)) {
									Toast.makeText(CreateGroupActivity.this, getString(R.string.groupLimitWarningMsg), Toast.LENGTH_SHORT).show();
									done.setClickable(true);
								}
								else {
									CreateGroup postData = new CreateGroup(arrForGroupId);
									postData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "group"});
								}
							}
							else {
								// With no invitees this dialog's OK button leaves the screen for
								// the contacts tab of MainScreenActivity instead of staying here.
								popup(CreateGroupActivity.this, getString(R.string.pleaseAddSomeInvitees));
							}
						}
					}
				}
				else {
					CompressedCode.popup(CreateGroupActivity.this, getString(R.string.no_internet));
				}
			}
		});
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.back_btn);
		toolbar.setLogo(R.drawable.topbar_icon);
		rl_editHandle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showdialogName();
			}
		});
		// The avatar popup offers camera, gallery and, once a picture is set, remove.
		profilefile.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final PopupMenu popup = new PopupMenu(CreateGroupActivity.this, v);
				popup.getMenuInflater().inflate(R.menu.showpopup, popup.getMenu());
				popup.getMenu().findItem(R.id.remove).setVisible(removeBoolean);

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
				{

					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						switch (item.getItemId()) {
							case R.id.camera:
								// Clears the shared URI and temp file before each capture so a
								// previous pick cannot carry over into the crop screen.
								Constant.URI = "";
								Constant.mFileTemp = null;

								// Below API 23 permissions are granted at install time, so the
								// temp file is chosen and the camera is started directly.
								if (Build.VERSION.SDK_INT < 23) {
									if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
										Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
									else
										Constant.mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);

									takePicture();
								}
								else {
									// permissionsList collects each missing permission and strings
									// a matching label, so both are empty exactly when camera and
									// storage are already granted. Otherwise request code 124 is
									// used, and onRequestPermissionsResult later picks the file
									// and calls takePicture.
									final List<String> permissionsList = new ArrayList<>();
									List<String> strings = new ArrayList<>();

									if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
										strings.add("WriteFile");
									if (!addPermission(permissionsList, Manifest.permission.CAMERA))
										strings.add("Camera");

									if (permissionsList.size() > 0)                     // Check for permissions
									{
										if (strings.size() > 0)                         // Check for permissions
										{
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
												requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
										}
									}
									else {
										if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
											Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
										else
											Constant.mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);

										takePicture();
									}
								}
								return true;
							case R.id.Gallery:

								Constant.mFileTemp = null;
								Constant.URI = "";
								// The gallery path needs only the write-storage permission. When
								// it is missing, request code 102 is used and
								// onRequestPermissionsResult resumes with openGallery.
								if (Build.VERSION.SDK_INT < 23) {
									if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
										Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
									else
										Constant.mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);

									openGallery();
								}
								else {
									if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
										if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
											Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
										else
											Constant.mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);

										openGallery();
									}
									else {
										requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
									}
								}
								return true;
							case R.id.remove:
								// Restores the default picture and clears the bitmap and both
								// encoded strings, so the request sends no image and no file is
								// saved under the gid.
								Bitmap grpDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.defaut_pic);
								removeBoolean = false;
								grpBitmap = null;
								profilefile.setImageBitmap(grpDefaultBitmap);
								group_avatar_low = "";
								group_avatar_high = "";
								return true;
							default:
								return true;
						}

					}
				});

				popup.show();
			}
		});

		// The list is filled here from the shared invitee list, and calllistdatashow_method sorts
		// and binds it at the end of onCreate.
		fetchDataForGroupidMember.addAll(Constant.ARRFORGROUPID);

		et_description.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the current mode along with the description-edit flag; the text returns
				// through NameActivity.descTemp in onResume.
				Intent nameIntent = new Intent(CreateGroupActivity.this, NameActivity.class);
				nameIntent.putExtra("grpDescEdit", true);
				nameIntent.putExtra("handleBool", handleBool);
				startActivity(nameIntent);
			}
		});

		et_grpName.addTextChangedListener(new TextWatcher()
		{
			private String searchString;

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			@Override
			public void afterTextChanged(Editable s)
			{
				// When the name becomes empty and no picture has been picked, the avatar
				// background goes back to the default drawable. After setimage has run it is left
				// alone.
				searchString = et_grpName.getText().toString().trim();
				if (!setImageBoolean) {
					if (searchString.length() == 0) {
						profilefile.setBackgroundResource(R.drawable.defaut_pic);
					}
				}

			}
		});
		calllistdatashow_method();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plane, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// Finishing here clears the static NameActivity text so the next create screen starts
		// blank. Constant.ARRFORGROUPID is not cleared.
		if (id == android.R.id.home) {
			finish();
			GRPDESCRIPTION = "";
			NameActivity.nameTemp = "";
			NameActivity.descTemp = "";
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void calllistdatashow_method()
	{
		// Sorts by contact name before the adapter is built, so the list is ordered from the first
		// draw.
		Collections.sort(fetchDataForGroupidMember, FDForGroupid.contactNameComparator);
		AdapterShowingMember adp = new AdapterShowingMember(this, fetchDataForGroupidMember);
		listview.setAdapter(adp);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs each time the screen returns from NameActivity and copies its static text back in.
		// In handle mode the name is kept as set from the extra or the edit dialog.
		hideKeyboard();

		if (!handleBool) {
			et_grpName.setText(NameActivity.nameTemp);
		}

		et_description.setText(NameActivity.descTemp);
	}

	@Override
	public void onBackPressed()
	{
		// Clears the same static text as the toolbar's home button before finishing.
		GRPDESCRIPTION = "";
		NameActivity.nameTemp = "";
		NameActivity.descTemp = "";

		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops the static reference so getInstance no longer returns a destroyed activity.
		createGroupActivity = null;
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored, so a cancelled crop leaves the previous avatar
		// unchanged.
		if (resultCode != RESULT_OK) return;

		switch (requestCode) {
			case REQUEST_CODE_TAKE_PICTURE:
				startCropImage();
				break;

			case REQUEST_CODE_GALLERY:

				try {
					// A gallery result without data throws here and is logged instead of crashing,
					// and the crop screen is then not started.
					Constant.URI = data.getData().toString();
					startCropImage();
				}
				catch (Exception e) {
					ApplicationLoader.trackException(e);
					Log.i("exception20", e.getMessage());
				}
				break;

			case REQUEST_CODE_CROP_IMAGE:

				// The crop screen hands its bitmap back through Constant.mImage rather than
				// through the result intent.
				setimage(Constant.mImage);
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setimage(Bitmap mImage)
	{
		// A null image leaves the avatar, the encoded strings and removeBoolean unchanged.
		if (mImage != null) {
			Bitmap grpBitmapLow = mImage;

			// The picture is first scaled against a 1200 by 1200 bound, and the thumbnail is then
			// stretched to exactly 200 by 200 pixels whatever that scaled size was. The thumbnail
			// is displayed and encoded with 30, and the larger copy is kept for saving and encoded
			// with 40.
			Bitmap grpBitmap1 = CompressedCode.getScaledBitmap(grpBitmapLow, 1200, 1200);
			if (grpBitmap1 != null) {
				grpBitmap = grpBitmap1;
				grpBitmapLow = Bitmap.createScaledBitmap(grpBitmap1, 200, 200, true);
				setImageBoolean = true;
				profilefile.setImageBitmap(grpBitmapLow);
				group_avatar_low = CompressedCode.bitmapToString(grpBitmapLow, 30);
				group_avatar_high = CompressedCode.bitmapToString(grpBitmap1, 40);
				// The shared source bitmap is recycled once both encodings exist, so later code
				// must not draw from Constant.mImage.
				if (Constant.mImage != null) {
					Constant.mImage.recycle();
					Constant.mImage = null;
				}
				removeBoolean = true;
			}
		}
	}

	private void takePicture()
	{
		// The camera writes to the temp file when storage is mounted and to
		// InternalStorageContentProvider's URI otherwise. If no camera app exists, the failure is
		// logged and nothing else happens.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			Uri mImageCaptureUri;
			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(Constant.mFileTemp);
			}
			else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);

			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		}
		catch (final ActivityNotFoundException e) {
			ApplicationLoader.trackException(e);
			Log.i("exception22", e.getMessage());

		}
	}

	private void openGallery()
	{
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);

			startActivityForResult(intent, REQUEST_CODE_GALLERY);
		}
		catch (final ActivityNotFoundException e) {
			ApplicationLoader.trackException(e);
			Log.i("exception21", e.getMessage());
		}
	}

	private void startCropImage()
	{
		// Starts the crop screen with no extras. The chosen image is recorded only in Constant.URI
		// and Constant.mFileTemp before this call.
		Intent intent = new Intent(CreateGroupActivity.this, CropImageFram.class);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	private void popup(Context context, String msg)
	{
		// A non-cancellable dialog whose OK button opens MainScreenActivity on its contacts tab
		// with CLEAR_TOP, then finishes this screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						alertDialog1.dismiss();
						Intent giveIntent = new Intent(CreateGroupActivity.this, MainScreenActivity.class);
						giveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						giveIntent.putExtra("toOpen", "Contact");
						startActivity(giveIntent);
						finish();
					}
				});

		alertDialog1 = builder.create();
		alertDialog1.show();
	}

	/**
	 * Shown after a group is created while some invitees were blocked. OK runs the same steps as
	 * the unblocked path: it finishes the main screen, updates the chat globals, clears the
	 * invitee list and opens ChatScreenActivity as an "etherGroup".
	 */
	private void popupBlocked(Context context, String msg, final String chatId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						alertDialog1.dismiss();
						if (MainScreenActivity.mainActivityClass != null)
							MainScreenActivity.mainActivityClass.finish();
						Constant.groupChatBoolean = true;
						// If the new id is already the current chat, only the change flag is
						// cleared. Otherwise the id is stored, the flag is set and timeStamp
						// becomes 1, so a chat id "a" replaced by "b" ends with flag true.
						if (chatId.equals(Constant.getChatId()))
							Constant.setFlagChangeChat(false);
						else {
							Constant.setChatId(chatId);
							Constant.setFlagChangeChat(true);
							Constant.timeStamp = 1L;
						}
						Constant.mapChat.clear();
						GRPDESCRIPTION = "";
						NameActivity.descTemp = "";
						Constant.ARRFORGROUPID.clear();
						ApplicationLoader.editSharedBoolen("isGroup", true);
						Intent intent = new Intent(CreateGroupActivity.this, ChatScreenActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("isShare", false);
						intent.putExtra("isActive", 0);
						intent.putExtra("isDecline", 0);
						intent.putExtra("type", "etherGroup");
						intent.putExtra("chatId", chatId);
						intent.putExtra("onBind", true);
						CreateGroupActivity.this.startActivity(intent);
						CreateGroupActivity.this.finish();
					}
				});

		alertDialog1 = builder.create();
		alertDialog1.show();
	}

	/**
	 * The handle version of popupBlocked. It opens the chat as "EtherHandler" and finishes the
	 * main screen after starting the chat rather than before.
	 */
	private void popupBlockedHandle(Context context, String msg, final String chatId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						alertDialog1.dismiss();
						Constant.groupChatBoolean = true;
						if (chatId.equals(Constant.getChatId()))
							Constant.setFlagChangeChat(false);
						else {
							Constant.setChatId(chatId);
							Constant.setFlagChangeChat(true);
							Constant.timeStamp = 1L;
						}
						Constant.mapChat.clear();
						GRPDESCRIPTION = "";
						NameActivity.descTemp = "";
						Constant.ARRFORGROUPID.clear();
						ApplicationLoader.editSharedBoolen("isGroup", true);
						Intent intent = new Intent(CreateGroupActivity.this, ChatScreenActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("isShare", false);
						intent.putExtra("isActive", 0);
						intent.putExtra("isDecline", 0);
						intent.putExtra("type", "EtherHandler");
						intent.putExtra("chatId", chatId);
						intent.putExtra("onBind", true);
						CreateGroupActivity.this.startActivity(intent);
						CreateGroupActivity.this.finish();
						if (MainScreenActivity.mainActivityClass != null)
							MainScreenActivity.mainActivityClass.finish();
					}
				});

		alertDialog1 = builder.create();
		alertDialog1.show();
	}

	private void hideKeyboard()
	{
		// Check if no view has focus:
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Blocking network call that must run off the UI thread; it is called from CreateGroup's
	 * doInBackground and uses runOnUiThread for every view change. It returns the response body on
	 * status 200 and "" otherwise.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private String POST(String url, FDGroupdata groupData, List<FDForGroupid> arrForGroupId)
	{
		String result = "";
		Response response = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("grpName", groupData.getGroupName());
			jsonObject.accumulate("members", groupData.getphone());
			jsonObject.accumulate("description", groupData.getDescriptions());
			// The 0 or 1 switch values become JSON booleans: 1 gives true and 0 gives false.
			Boolean tb_IsPrivateBool = tb_IsPrivateValue == 1;
			Boolean tb_AdminPaysBool = tb_AdminValue == 1;
			jsonObject.put("isPrivate", tb_IsPrivateBool);
			jsonObject.put("adminPays", tb_AdminPaysBool);

			if (group_avatar_low != null && !group_avatar_low.isEmpty()) {
				jsonObject.accumulate("imgLow", group_avatar_low);
			}
			if (group_avatar_high != null && !group_avatar_high.isEmpty()) {
				jsonObject.accumulate("imgHigh", group_avatar_high);
			}
			// A new client with 120-second connect, write and read timeouts is built for each
			// call.
			OkHttpClient okClient = new OkHttpClient.Builder()
					.connectTimeout(120, TimeUnit.SECONDS)
					.writeTimeout(120, TimeUnit.SECONDS)
					.readTimeout(120, TimeUnit.SECONDS).build();
			String json = jsonObject.toString();
			MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(mediaType, json);
			Request.Builder requestBuilder = new Request.Builder();
			// The appId and uid headers come from preferences and are sent as "" when missing.
			Request request = requestBuilder.url(url).addHeader("Content-Type", "application/json").addHeader("appId", preferences.getString("appId", "")).addHeader("uid", preferences.getString("uid", "")).post(body).build();
			response = okClient.newCall(request).execute();
			// Only status 200 counts as success. Any other status makes Done clickable again on
			// the UI thread and returns "".
			if (response != null && response.code() == 200) {
				NameActivity.nameTemp = "";
				result = response.body().string();
				if (result != null) {
					int colorPoint;
					Random rnd1 = new Random();
					colorPoint = rnd1.nextInt(7) + 1;
					JSONObject groupcreationobject = new JSONObject(result);

					// getString throws when "gid" is missing, which lands in the catch below, so
					// nothing is written locally.
					gid = groupcreationobject.getString("gid");
					// The full-size picture, not the thumbnail, is saved under the new gid with 50
					// as the quality argument.
					if (grpBitmap != null)
						CompressedCode.saveImageToExternalStorage(gid, grpBitmap, 50);

					// Each blocked uid is remembered to filter the invitee rows and is appended by
					// display name to the warning text.
					JSONArray blockedArray = groupcreationobject.getJSONArray("blocked");
					String message = getString(R.string.NotAdd) + " ";
					Set<String> blockedUids = new HashSet<>();
					boolean blocked = false;
					for (int i = 0; i < blockedArray.length(); i++) {
						blocked = true;
						blockedUids.add(blockedArray.getString(i));
						message += EtherReceiveMsgServiceClass.getName(blockedArray.getString(i), mydb, "") + ", ";
					}
					// The warning trim drops the trailing space and the substring drops the last
					// comma, so a prefix followed by "Ann, Bob, " ends as "Ann, Bob". The text is
					// shown only when something was blocked.
					message = message.trim();
					message = message.substring(0, message.length() - 1);

					// A group with an avatar is cached with its low-resolution image and imgFlag
					// false; one without is cached with a random colour and imgFlag true.
					// colorPoint is always 1 to 7, so index 0 of ContactColor is never picked and
					// at least eight constants must exist.
					if (group_avatar_low != null && !group_avatar_low.isEmpty()) {
						GroupInfo groupInfo = new GroupInfo();
						groupInfo.setGrpId(gid);
						groupInfo.setUsersAvatarLowRes(group_avatar_low);
						groupInfo.setImgFlag(false);
						groupInfo.setGrpName(groupData.getGroupName());
						groupInfo.setAdminId(String.valueOf(1));
						groupInfo.adminUIds.add((preferences.getString("uid", "")));
						groupInfo.setIsPrivate(tb_IsPrivateValue);
						groupInfo.setMemberCount(1);
						groupInfo.setDesc(groupData.getDescriptions());
						GroupMessageLoader.groupMsgMap.put(gid, groupInfo);
					}
					else {
						GroupInfo groupInfo = new GroupInfo();
						groupInfo.setColorCode(ContactColor.values()[colorPoint].toString());
						groupInfo.setImgFlag(true);
						groupInfo.setGrpId(gid);
						groupInfo.setGrpName(groupData.getGroupName());
						groupInfo.setAdminId(String.valueOf(1));
						groupInfo.adminUIds.add(preferences.getString("uid", ""));
						groupInfo.setIsPrivate(tb_IsPrivateValue);
						groupInfo.setMemberCount(1);
						groupInfo.setColorCode(ContactColor.values()[colorPoint].toString());
						groupInfo.setDesc(groupData.getDescriptions());
						GroupMessageLoader.groupMsgMap.put(gid, groupInfo);
					}

					// Stores the group row locally with the same colour that was chosen for the
					// cached GroupInfo.
					mydb.insertGroup_data(gid, groupData.getGroupName(), groupData.getDescriptions(),
							group_avatar_low, "", "1", tb_IsPrivateValue, 0, ContactColor.values()[colorPoint].toString(), 0, 1);

					mydb.upsertGroupAdminData(gid, preferences.getString("uid", ""));

					group_avatar_low = null;
					DateTime dt = new DateTime();
					long time = dt.getMillis();

					// Final copies for the runnables, because the method's locals cannot be read
					// from the anonymous classes otherwise.
					final ArrayList<FDForGroupid> members = new ArrayList<>();
					members.addAll(arrForGroupId);
					final boolean finalBlocked = blocked;
					final String finalMessage = message;
					// The invitee rows are written on the main thread one second after this
					// runnable runs. The navigation runnable is posted later in this method, so
					// the screen may already be leaving by the time the rows exist.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Handler handler = new Handler();
							handler.postDelayed(new Runnable()
							{
								@TargetApi(Build.VERSION_CODES.GINGERBREAD)
								@Override
								public void run()
								{
									FDForGroupid member;
									for (int i = 0; i < members.size(); i++) {
										member = members.get(i);
										// Invitees that the server reported as blocked get no row.
										if (member.getServerUid() != null && !member.getServerUid().isEmpty() && blockedUids.contains(member.getServerUid())) {
											// blocked members are not added as invitees
										}
										else {
											// The tag comparison ignores case, and every tag other
											// than "phoneTable" is treated as an email contact.
											if (member.getTableTag().compareToIgnoreCase("phoneTable") == 0) {
												Phone phone = ContactsLoaderDB.mapByPhone.get(member.getnumber());
												// An invitee who already has an "EtherGrpMember" row
												// for this gid is skipped. The cursor is closed
												// before the insert.
												Cursor groupCursor = mydb.getGroupMemberGIDUid(gid, "EtherGrpMember", phone.getServerId());
												boolean contactExist = groupCursor.getCount() != 0;
												groupCursor.close();

												if (contactExist)
													continue;

												// Stores the invitee as "EtherGrpInvitee" with the
												// local contact id parsed to int and the contact's
												// server id.
												mydb.insertGroup_Member_data(gid, Integer.parseInt(phone.getId()), "EtherGrpInvitee", member.getTableTag(), phone.getServerId());
											}
											else {
												Email email = ContactsLoaderDB.mapByEmail.get(member.getemail());
												Cursor groupCursor = mydb.getGroupMemberGIDUid(gid, "EtherGrpMember", email.getServerUid());
												boolean contactExist = groupCursor.getCount() != 0;
												groupCursor.close();

												if (contactExist)
													continue;

												mydb.insertGroup_Member_data(gid, Integer.parseInt(email.getId()), "EtherGrpInvitee", member.getTableTag(), email.getServerUid());
											}

										}
									}
								}
							}, 1000);
						}
					});
					// Adds the creating user as a member row under their own uid.
					mydb.upsertGroupMemberDataForHandle(gid, 1, "phoneTable", (preferences.getString("uid", "")));
					// wsId is a running counter: the stored value becomes this message's id and id
					// plus 1 is saved. With nothing stored, the id is 1 and 2 is saved.
					int id = preferences.getInt("wsId", 1);

					mydb.insertworkspacemsgtable_data(id, "EtherGrp", gid, getString(R.string.youCreatedTheGroup), "1", time, 0, "", "", 0, 2, 0, "", 0, 0, "", "", 0);
					ApplicationLoader.editSharedInt("wsId", id + 1);
					WorkspaceMsg workSpaceMsg = getWorkSpaceMsg(id, "EtherGrp", gid, getString(R.string.youCreatedTheGroup), "0", time, "", "", 0, 0, groupData.getGroupName(), 2, 0, "", 0, 0, "", "");
					Constant.workspaceMsgMap.put(id, workSpaceMsg);
					// Keys the message by type plus gid, so gid "g7" maps "EtherGrpg7" to the new
					// id.
					Constant.msgKeyMap.put(("EtherGrp".trim() + gid.trim()), id);


					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{

							// With blocked invitees the user first sees the warning dialog, and
							// its OK button navigates. Otherwise navigation happens at once with
							// the same steps.
							if (finalBlocked) {
								popupBlocked(CreateGroupActivity.this, finalMessage, gid);
							}
							else {
								if (MainScreenActivity.mainActivityClass != null)
									MainScreenActivity.mainActivityClass.finish();
								Constant.groupChatBoolean = true;
								if (gid.equals(Constant.getChatId()))
									Constant.setFlagChangeChat(false);
								else {
									Constant.setChatId(gid);
									Constant.setFlagChangeChat(true);
									Constant.timeStamp = 1L;
								}
								Constant.mapChat.clear();
								GRPDESCRIPTION = "";
								NameActivity.descTemp = "";
								Constant.ARRFORGROUPID.clear();
								ApplicationLoader.editSharedBoolen("isGroup", true);
								Intent intent = new Intent(CreateGroupActivity.this, ChatScreenActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("isShare", false);
								intent.putExtra("isActive", 0);
								intent.putExtra("isDecline", 0);
								intent.putExtra("type", "etherGroup");
								intent.putExtra("chatId", gid);
								intent.putExtra("onBind", true);
								startActivity(intent);
								finish();
							}
						}
					});
				}
			}
			else {
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						done.setClickable(true);
					}
				});
			}
		}
		catch (Exception e) {
			// The result is returned as far as it got: "" before the body was read, or the body
			// text when parsing or a database write failed afterwards.
			done.setClickable(true);
			ApplicationLoader.trackException(e);
			return result;
		}
		// Closes the response on the paths that did not throw.
		try {
			if (response != null)
				response.close();
		}
		catch (Exception squish) {
			done.setClickable(true);
			ApplicationLoader.trackException(squish);
		}
		return result;
	}

	/**
	 * The handle counterpart of POST. It also sends the name as "handle" and the autoJoin flag,
	 * caches the GroupInfo as a handle, stores handle details with a member limit, and updates
	 * ContactsLoaderDB.uidMap for each invitee.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private String postHandler(String url, FDGroupdata groupData, List<FDForGroupid> arrForGroupId)
	{
		String result = "";
		Response response = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("grpName", groupData.getGroupName());
			jsonObject.accumulate("members", groupData.getphone());
			jsonObject.accumulate("description", groupData.getDescriptions());
			// The handle is sent under the same name as grpName, including any "@" set by the edit
			// dialog.
			jsonObject.accumulate("handle", groupData.getGroupName());
			boolean tb_autoJoinHandleBool = tb_autoJoinHandle == 1;
			boolean tb_IsPrivateBool = tb_IsPrivateValue == 1;
			boolean tb_AdminPaysBool = tb_AdminValue == 1;
			jsonObject.accumulate("autoJoin", tb_autoJoinHandleBool);
			jsonObject.put("isPrivate", tb_IsPrivateBool);
			jsonObject.put("adminPays", tb_AdminPaysBool);
			if (group_avatar_low != null && !group_avatar_low.isEmpty()) {
				jsonObject.accumulate("imgLow", group_avatar_low);
			}
			if (group_avatar_high != null && !group_avatar_high.isEmpty()) {
				jsonObject.accumulate("imgHigh", group_avatar_high);
			}
			String json = jsonObject.toString();
			OkHttpClient okClient = new OkHttpClient.Builder()
					.connectTimeout(120, TimeUnit.SECONDS)
					.writeTimeout(120, TimeUnit.SECONDS)
					.readTimeout(120, TimeUnit.SECONDS).build();
			MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(mediaType, json);
			Request.Builder requestBuilder = new Request.Builder();
			Request request = requestBuilder.url(url).addHeader("Content-Type", "application/json").addHeader("appId", preferences.getString("appId", "")).addHeader("uid", preferences.getString("uid", "")).post(body).build();
			response = okClient.newCall(request).execute();
			if (response != null && response.code() == 200) {
				NameActivity.nameTemp = "";
				int colorPoint;
				Random rnd1 = new Random();
				colorPoint = rnd1.nextInt(7) + 1;
				result = response.body().string();
				if (result != null) {
					JSONObject groupcreationobject = new JSONObject(result);

					gid = groupcreationobject.getString("gid");
					if (grpBitmap != null)
						CompressedCode.saveImageToExternalStorage(gid, grpBitmap, 50);
					JSONArray blockedArray = groupcreationobject.getJSONArray("blocked");
					String message = getString(R.string.NotAdd) + " ";
					Set<String> blockedUids = new HashSet<>();
					boolean blocked = false;
					for (int i = 0; i < blockedArray.length(); i++) {
						blocked = true;
						blockedUids.add(blockedArray.getString(i));
						message += EtherReceiveMsgServiceClass.getName(blockedArray.getString(i), mydb, "") + ", ";
					}
					message = message.trim();
					message = message.substring(0, message.length() - 1);
					if (group_avatar_low != null && !group_avatar_low.isEmpty()) {
						GroupInfo groupInfo = new GroupInfo();
						groupInfo.setGrpId(gid);
						groupInfo.setUsersAvatarLowRes(group_avatar_low);
						groupInfo.setImgFlag(false);
						groupInfo.setGrpName(groupData.getGroupName());
						groupInfo.setAdminUid(preferences.getString("uid", ""));
						groupInfo.adminUIds.add((preferences.getString("uid", "")));
						groupInfo.setIsPrivate(tb_IsPrivateValue);
						groupInfo.setAutoJoin(tb_autoJoinHandle);
						groupInfo.setMemberCount(1);
						groupInfo.setIsHandle(true);
						groupInfo.setHandleType("normalHandle");
						groupInfo.setDesc(groupData.getDescriptions());
						GroupMessageLoader.groupMsgMap.put(gid, groupInfo);
					}
					else {
						GroupInfo groupInfo = new GroupInfo();
						groupInfo.setColorCode(ContactColor.values()[colorPoint].toString());
						groupInfo.setImgFlag(true);
						groupInfo.setGrpId(gid);
						groupInfo.setGrpName(groupData.getGroupName());
						groupInfo.setAdminUid(preferences.getString("uid", ""));
						groupInfo.adminUIds.add(preferences.getString("uid", ""));
						groupInfo.setIsPrivate(tb_IsPrivateValue);
						groupInfo.setAutoJoin(tb_autoJoinHandle);
						groupInfo.setMemberCount(1);
						groupInfo.setIsHandle(true);
						groupInfo.setHandleType("normalHandle");
						groupInfo.setColorCode(ContactColor.values()[colorPoint].toString());
						groupInfo.setDesc(groupData.getDescriptions());
						GroupMessageLoader.groupMsgMap.put(gid, groupInfo);
					}

					final ArrayList<FDForGroupid> members = new ArrayList<>();
					members.addAll(arrForGroupId);

					// The limit stored with the handle follows its privacy: with default
					// preferences, a private handle stores 15000 and a public one 5000.
					int handleLimit = preferences.getInt("limitHandle", 5000);
					if (tb_IsPrivateValue == 1) {
						handleLimit = preferences.getInt("limitHandlePrivate", 15000);
					}
					mydb.insertHandleDetails(gid, groupData.getGroupName(), groupData.getDescriptions(),
							group_avatar_low, "", preferences.getString("uid", ""), tb_IsPrivateValue, 0, ContactColor.values()[colorPoint].toString(), 1, 1, handleLimit, 0L, "normalHandle", tb_autoJoinHandle);

					mydb.insertGroupAdminData(gid, preferences.getString("uid", ""));

					group_avatar_low = null;
					DateTime dt = new DateTime();
					long time = dt.getMillis();

					mydb.upsertGroupMemberDataForHandle(gid, 1, "phoneTable", (preferences.getString("uid", "")));

					int id = preferences.getInt("wsId", 1);
					String allMsg = getString(R.string.youCreatedTheHandle);
					// The creation message uses message type 29 here, where the group version uses
					// 2.
					mydb.insertworkspacemsgtable_data(id, "EtherGrp", gid, allMsg, "1", time, 0, "", "", 0, 29, 0, "", 0, 0, "", "", 0);
					ApplicationLoader.editSharedInt("wsId", id + 1);
					WorkspaceMsg workspaceMsgBizc = getWorkSpaceMsg(id, "EtherGrp", gid, allMsg, "0", time, "", "", 0, 0, groupData.getGroupName(), 29, 0, "", 0, 0, "", "");
					Constant.workspaceMsgMap.put(id, workspaceMsgBizc);
					Constant.msgKeyMap.put(("EtherGrp".trim() + gid.trim()), id);


					final boolean finalBlocked = blocked;
					final String finalMessage = message;
					// Here the delayed invitee writes and the navigation share one runnable:
					// navigation runs at once and the rows follow a second later.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{

							Handler handler = new Handler();
							handler.postDelayed(new Runnable()
							{
								@TargetApi(Build.VERSION_CODES.GINGERBREAD)
								@Override
								public void run()
								{
									FDForGroupid member;
									for (int i = 0; i < members.size(); i++) {
										member = members.get(i);
										if (member.getServerUid() != null && !member.getServerUid().isEmpty() && blockedUids.contains(member.getServerUid())) {
											// blocked members are not added as invitees
										}
										else {
											if (member.getTableTag().compareToIgnoreCase("phoneTable") == 0) {
												Phone phone = ContactsLoaderDB.mapByPhone.get(member.getnumber());
												Cursor groupCursor = mydb.getGroupMemberGIDUid(gid, "EtherGrpMember", phone.getServerId());
												boolean contactExist = groupCursor.getCount() != 0;
												groupCursor.close();

												if (contactExist)
													continue;


												mydb.insertGroup_Member_data(gid, Integer.parseInt(phone.getId()), "EtherGrpInvitee", member.getTableTag(), phone.getServerId());
												// Records the phone id against the server uid,
												// updating an existing uidMap entry or adding a new
												// one.
												if (ContactsLoaderDB.uidMap.containsKey(phone.getServerId()))
													ContactsLoaderDB.uidMap.get(phone.getServerId()).setPhoneId(Integer.parseInt(phone.getId()));
												else {
													UidDataClass uidDataClass = new UidDataClass();
													uidDataClass.setPhoneId(Integer.parseInt(phone.getId()));
													ContactsLoaderDB.uidMap.put(phone.getServerId(), uidDataClass);
												}
											}
											else {
												Email email = ContactsLoaderDB.mapByEmail.get(member.getemail());
												Cursor groupCursor = mydb.getGroupMemberGIDUid(gid, "EtherGrpMember", email.getServerUid());
												boolean contactExist = groupCursor.getCount() != 0;
												groupCursor.close();

												if (contactExist) {
													continue;
												}

												mydb.insertGroup_Member_data(gid, Integer.parseInt(email.getId()), "EtherGrpInvitee", member.getTableTag(), email.getServerUid());
												// Same bookkeeping as for phones, but it sets the
												// email id.
												if (ContactsLoaderDB.uidMap.containsKey(email.getServerUid()))
													ContactsLoaderDB.uidMap.get(email.getServerUid()).setEmailId(Integer.parseInt(email.getId()));
												else {
													UidDataClass uidDataClass = new UidDataClass();
													uidDataClass.setEmailId(Integer.parseInt(email.getId()));
													ContactsLoaderDB.uidMap.put(email.getServerUid(), uidDataClass);
												}

											}

										}
									}
								}
							}, 1000);

							if (finalBlocked) {
								popupBlockedHandle(CreateGroupActivity.this, finalMessage, gid);
							}
							else {
								Constant.groupChatBoolean = true;
								if (gid.equals(Constant.getChatId()))
									Constant.setFlagChangeChat(false);
								else {
									Constant.setChatId(gid);
									Constant.setFlagChangeChat(true);
									Constant.timeStamp = 1L;
								}
								Constant.mapChat.clear();
								GRPDESCRIPTION = "";
								NameActivity.descTemp = "";
								Constant.ARRFORGROUPID.clear();
								ApplicationLoader.editSharedBoolen("isGroup", true);
								Intent intent = new Intent(CreateGroupActivity.this, ChatScreenActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("isShare", false);
								intent.putExtra("isActive", 0);
								intent.putExtra("isDecline", 0);
								intent.putExtra("type", "EtherHandler");
								intent.putExtra("chatId", gid);
								intent.putExtra("onBind", true);
								startActivity(intent);
								finish();
								if (MainScreenActivity.mainActivityClass != null)
									MainScreenActivity.mainActivityClass.finish();
							}
						}
					});
				}
			}
			else {
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						done.setClickable(true);
					}
				});
			}
		}
		catch (Exception e) {
			done.setClickable(true);
			ApplicationLoader.trackException(e);
			return result;
		}
		try {
			if (response != null)
				response.close();
		}
		catch (Exception squish) {
			done.setClickable(true);
			ApplicationLoader.trackException(squish);
		}
		return result;
	}

	/**
	 * Blocking availability check for a handle name. Status 200 shows the dialog's Done button and
	 * an "available" message, 409 hides Done and says the name is taken, and any other status or
	 * an IOException changes nothing. It uses views from showdialogName, so that dialog must
	 * already exist.
	 */
	private void makeHttpGetRequest(String url)
	{
		OkHttpClient okClient = new OkHttpClient.Builder()
				.connectTimeout(120, TimeUnit.SECONDS)
				.writeTimeout(120, TimeUnit.SECONDS)
				.readTimeout(120, TimeUnit.SECONDS).build();
		Request.Builder requestBuilder = new Request.Builder();
		Request request = requestBuilder.url(url).addHeader("Content-Type", "application/json").addHeader("appId", preferences.getString("appId", "")).addHeader("uid", preferences.getString("uid", "")).get().build();
		Response response = null;
		try {
			// An IOException leaves response null, so none of the branches below run.
			response = okClient.newCall(request).execute();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		if (response != null && response.code() == 200) {
			try {
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						doneEditHandle.setVisibility(View.VISIBLE);
						msgText.setVisibility(View.VISIBLE);
						msgText.setText(getString(R.string.handleIsAvaliable));
					}
				});
			}
			catch (Exception e) {
				ApplicationLoader.trackException(e);
				e.printStackTrace();
			}
		}
		if (response != null && response.code() == 409) {
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					doneEditHandle.setVisibility(View.GONE);
					msgText.setVisibility(View.VISIBLE);
					msgText.setText(getString(R.string.handleIsAlreadyUsedByAnotherUser));
				}
			});
		}
		if (response != null)
			response.close();
	}

	/**
	 * Raw AsyncTask for group creation: onPreExecute shows a progress dialog, doInBackground
	 * builds the invitee JSON and calls POST, and onPostExecute makes Done clickable again and
	 * dismisses the dialog. The returned body is not used.
	 */
	private class CreateGroup extends AsyncTask
	{
		private final List<FDForGroupid> arrForGroupId;
		private FDGroupdata groupData;
		private JSONArray finalJarray;
		/**
		 * Overwritten for each invitee, so it holds only the last number's code.
		 */
		private String countryCode = "";

		CreateGroup(List<FDForGroupid> arrForGroupId)
		{
			this.arrForGroupId = arrForGroupId;
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		protected String buildAndPostGroup(String... urls)
		{
			finalJarray = new JSONArray();
			FDForGroupid fetchDataForOnly;

			for (int i = 0; i < arrForGroupId.size(); i++) {

				fetchDataForOnly = arrForGroupId.get(i);
				try {
					String number = fetchDataForOnly.getnumber();
					JSONObject jobject = new JSONObject();
					if (number != null && !number.isEmpty() && number.length() > 0) {
						// Each number gets its own code; one without "+" has none ("").
						countryCode = number.startsWith("+") ? "+" + ApplicationLoader.checkCountry(number) : "";
						jobject.put("phone", number);
						jobject.put("countryCode", countryCode);
					}
					if (fetchDataForOnly.getemail() != null && !fetchDataForOnly.getemail().isEmpty())
						jobject.put("email", fetchDataForOnly.getemail());

					if (fetchDataForOnly.getServerUid() != null && !fetchDataForOnly.getServerUid().isEmpty())
						jobject.put("uid", fetchDataForOnly.getServerUid());

					// firstName is always added, even for entries with neither phone nor email.
					jobject.put("firstName", fetchDataForOnly.getname());
					finalJarray.put(jobject);
				}
				catch (JSONException e) {
					ApplicationLoader.trackException(e);
					e.printStackTrace();
				}
			}
			// Reads GRPNAME and GRPDESCRIPTION, which the Done handler set on the UI thread before
			// starting the task.
			groupData = new FDGroupdata();
			groupData.setGroupname(GRPNAME);
			groupData.setPhoneList(finalJarray);
			groupData.setDescriptions(GRPDESCRIPTION);
			return POST(urls[0], groupData, arrForGroupId);
		}

		/**
		 * Makes Done clickable again whatever the result, and ignores any exception from
		 * dismissing the dialog.
		 */
		protected void finishRequest(String result)
		{
			if (done != null)
				done.setClickable(true);
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
			catch (Exception ignored) {

			}
		}

		@Override
		protected void onPreExecute()
		{

			// KitKat and earlier get the default dialog theme; later versions use MyAppDialog.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
				progressDialog = new ProgressDialog(CreateGroupActivity.this);
			else
				progressDialog = new ProgressDialog(CreateGroupActivity.this, R.style.MyAppDialog);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.pleaseWait));
			progressDialog.show();
			super.onPreExecute();
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected Object doInBackground(Object[] objects)
		{
			// The cast works because executeOnExecutor receives a String[] as its varargs array.
			return buildAndPostGroup((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object o)
		{
			String result = (String) o;

			finishRequest(result);
		}
	}

	/**
	 * Same shape as CreateGroup, but it posts through postHandler to the handle endpoint.
	 */
	private class CreateHandle extends AsyncTask
	{
		private final List<FDForGroupid> arrForGroupId;
		private FDGroupdata groupData;
		private JSONArray finalJarray;
		private String countryCode = "";

		CreateHandle(List<FDForGroupid> arrForGroupId)
		{
			this.arrForGroupId = arrForGroupId;
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		protected String buildAndPostHandle(String... urls)
		{
			finalJarray = new JSONArray();
			FDForGroupid fetchDataForOnly;

			for (int i = 0; i < arrForGroupId.size(); i++) {

				fetchDataForOnly = arrForGroupId.get(i);
				try {
					String number = fetchDataForOnly.getnumber();
					JSONObject jobject = new JSONObject();
					if (number != null && !number.isEmpty() && number.length() > 0) {
						countryCode = number.startsWith("+") ? "+" + ApplicationLoader.checkCountry(number) : "";
						jobject.put("phone", number);
						jobject.put("countryCode", countryCode);
					}
					if (fetchDataForOnly.getemail() != null && !fetchDataForOnly.getemail().isEmpty())
						jobject.put("email", fetchDataForOnly.getemail());

					if (fetchDataForOnly.getServerUid() != null && !fetchDataForOnly.getServerUid().isEmpty())
						jobject.put("uid", fetchDataForOnly.getServerUid());

					jobject.put("firstName", fetchDataForOnly.getname());
					finalJarray.put(jobject);
				}
				catch (JSONException e) {
					ApplicationLoader.trackException(e);
					e.printStackTrace();
				}
			}
			groupData = new FDGroupdata();
			groupData.setGroupname(GRPNAME);
			groupData.setPhoneList(finalJarray);
			groupData.setDescriptions(GRPDESCRIPTION);
			return postHandler(urls[0], groupData, arrForGroupId);
		}

		protected void finishRequest(String result)
		{
			if (done != null)
				done.setClickable(true);
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
			catch (Exception ignored) {

			}
		}

		@Override
		protected void onPreExecute()
		{

			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
				progressDialog = new ProgressDialog(CreateGroupActivity.this);
			else
				progressDialog = new ProgressDialog(CreateGroupActivity.this, R.style.MyAppDialog);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.pleaseWait));
			progressDialog.show();
			super.onPreExecute();
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected Object doInBackground(Object[] objects)
		{
			return buildAndPostHandle((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object o)
		{
			String result = (String) o;

			finishRequest(result);
		}
	}

	/**
	 * Availability check task. The URL is fixed at construction and the execute arguments are
	 * ignored. All view updates happen inside makeHttpGetRequest, so finishRequest only dismisses
	 * the progress dialog.
	 */
	class CreateHandleRequest extends AsyncTask
	{
		private final String url;

		public CreateHandleRequest(String url)
		{
			this.url = url;
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		protected String fetchHandleAvailability(String... urls)
		{
			makeHttpGetRequest(url);
			// Returns null because the outcome has already been shown on the dialog.
			return null;
		}

		protected void finishRequest(String result)
		{
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
			catch (Exception ignored) {

			}
		}

		@Override
		protected void onPreExecute()
		{

			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
				progressDialog = new ProgressDialog(CreateGroupActivity.this);
			else
				progressDialog = new ProgressDialog(CreateGroupActivity.this, R.style.MyAppDialog);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.pleaseWait));
			progressDialog.show();
			super.onPreExecute();
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected Object doInBackground(Object[] objects)
		{
			return fetchHandleAvailability((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object o)
		{
			String result = (String) o;

			finishRequest(result);
		}
	}

	/**
	 * Copies each argument into the matching WorkspaceMsg setter. Both callers pass "EtherGrp" as
	 * the type and the gid as typeId.
	 */
	private WorkspaceMsg getWorkSpaceMsg(int id, String type, String typeId, String msg, String ack, long dateTime,
										 String chatMode, String chatModeType, int isActive, int isDecline, String name, int messageType, int messageRead, String msgCast,
										 int msgcount, int msgStatus, String senderName, String msgUUID)
	{
		WorkspaceMsg workspaceMsgBiz = new WorkspaceMsg();
		workspaceMsgBiz.setAck(ack);
		workspaceMsgBiz.setDateTime(dateTime);
		workspaceMsgBiz.setChatMode(chatMode);
		workspaceMsgBiz.setChatModeType(chatModeType);
		workspaceMsgBiz.setIsActive(isActive);
		workspaceMsgBiz.setIsDecline(isDecline);
		workspaceMsgBiz.setName(name);
		workspaceMsgBiz.setMessage(msg);
		workspaceMsgBiz.setMessageRead(messageRead);
		workspaceMsgBiz.setId(id);
		workspaceMsgBiz.setType(type);
		workspaceMsgBiz.setTypeId(typeId);
		workspaceMsgBiz.setMessageType(messageType);
		workspaceMsgBiz.setMsgCast(msgCast);
		workspaceMsgBiz.setMsgCount(msgcount);
		workspaceMsgBiz.setMsgStatus(msgStatus);
		workspaceMsgBiz.setSenderName(senderName);
		workspaceMsgBiz.setMsgUUID(msgUUID);
		return workspaceMsgBiz;
	}

	private boolean checkValidation()
	{
		// Only the name is required here; invitee counts are checked in the Done handler.
		return Validation.hasTextSMI(et_grpName);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// Both permissions are checked again through PackageManager instead of grantResults, so
		// the camera starts only when camera and storage are both granted, whatever order the
		// results arrived in.
		if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {

			PackageManager pm = getPackageManager();
			int cameraPermission = pm.checkPermission(Manifest.permission.CAMERA, getPackageName());
			int writePermission = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName());

			if (cameraPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
				// Records in shared preferences that storage access was granted.
				ApplicationLoader.editSharedBoolen("writeFile", true);

				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
					Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
				else
					Constant.mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);

				takePicture();
			}
			else {
				CompressedCode.popup(CreateGroupActivity.this, getString(R.string.cameraPermission));
			}
		}

		// Code 102 comes only from the gallery path, which requests write storage alone, so the
		// first result is that permission. When granted, it records writeFile, picks the temp file
		// and reopens the gallery.
		if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
			// If request is cancelled, the result arrays are empty.

			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ApplicationLoader.editSharedBoolen("writeFile", true);

				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
					Constant.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
				else
					Constant.mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);

				openGallery();
			}
			else {
				CompressedCode.popup(CreateGroupActivity.this, getString(R.string.galleryPermission));
			}
		}
	}

	/**
	 * Returns true when the permission is already granted. When it is missing, returns false and
	 * appends it to the list. Below API 23 it returns false and appends nothing.
	 */
	private boolean addPermission(List<String> permissionsList, String permission)
	{
		boolean flag = false;
		if (Build.VERSION.SDK_INT >= 23) {

			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				permissionsList.add(permission);
				shouldShowRequestPermissionRationale(permission);
			}
			else
				flag = true;
		}

		return flag;
	}

	/**
	 * Dialog for changing the handle name. The view bound as tv_cancel runs the availability
	 * check, and a 200 response shows Done. Any edit hides Done and the message again, so every
	 * new text needs a new check.
	 */
	private void showdialogName()
	{
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			nameDialog = new Dialog(CreateGroupActivity.this);
		else
			nameDialog = new Dialog(CreateGroupActivity.this, R.style.MyAppDialog);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.popup_handle_name, null, false);

		nameDialog.setContentView(view);

		nameDialog.setCancelable(true);

		TextView tv_cancel = (TextView) nameDialog.findViewById(R.id.tv_cancel);

		doneEditHandle = (TextView) nameDialog.findViewById(R.id.tv_done);

		etEditHandleName = (EditText) nameDialog.findViewById(R.id.etFirstName);
		// Every "@" is removed before prefilling, so "@team" shows as "team".
		String name = et_grpName.getText().toString().trim().replaceAll("@", "");
		etEditHandleName.setText(name);
		msgText = (TextView) nameDialog.findViewById(R.id.msgText);

		etEditHandleName.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				doneEditHandle.setVisibility(View.GONE);
				msgText.setVisibility(View.GONE);
			}
		});

		doneEditHandle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String name = etEditHandleName.getText().toString().trim().toLowerCase();

				// The name is lower-cased and must be non-empty with no whitespace anywhere, so
				// "my team" is refused.
				if (name.length() > 0 && !name.matches(".*\\s.*")) {

					// If no check has run yet, the dialog closes and the name stays as it was.
					if (searchHandleName == null || searchHandleName.isEmpty()) {
						if (nameDialog != null)
							nameDialog.dismiss();
					}
					else {
						// The name must equal the last checked text. Checking "team" and then
						// pressing Done on "Team" sets the name to "@team".
						if (name.compareTo(searchHandleName) == 0) {
							name = "@" + etEditHandleName.getText().toString().trim().toLowerCase();
							et_grpName.setText(name);
							if (nameDialog == null)
								return;
							nameDialog.dismiss();
						}
						else {
							doneEditHandle.setVisibility(View.GONE);
							Toast.makeText(CreateGroupActivity.this, getString(R.string.pleaseEnterSameName), Toast.LENGTH_SHORT).show();
						}
					}
				}
				else {
					doneEditHandle.setVisibility(View.GONE);
					Toast.makeText(CreateGroupActivity.this, getString(R.string.valationMsgHandle), Toast.LENGTH_SHORT).show();
				}
			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Boolean chkInternet = ConnectionDetector.isOnline(CreateGroupActivity.this);
				msgText.setVisibility(View.GONE);
				if (chkInternet) {
					// searchHandleName is stored before validation, so even invalid text replaces
					// the last checked name.
					searchHandleName = etEditHandleName.getText().toString().trim().toLowerCase();
					if (searchHandleName.length() > 0 && !searchHandleName.matches(".*\\s.*")) {
						// "%40" is the percent-encoded "@", so "team" requests
						// handle/availability/%40team.
						String name = "%40" + etEditHandleName.getText().toString().trim().toLowerCase();
						CreateHandleRequest createHandleRequest = new CreateHandleRequest(ApplicationLoader.getLink() + "handle/availability/" + name);
						createHandleRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					}
					else
						Toast.makeText(CreateGroupActivity.this, getString(R.string.valationMsgHandle), Toast.LENGTH_SHORT).show();
				}
				else {
					CompressedCode.popup(CreateGroupActivity.this, getString(R.string.no_internet));
				}

			}
		});
		nameDialog.show();
	}

	/**
	 * Non-cancellable info dialog with a title and an OK button that closes it.
	 */
	private void showPopUp(String msg, String strTitle)
	{

		AlertDialog.Builder alertDialogBuilder;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			alertDialogBuilder = new AlertDialog.Builder(CreateGroupActivity.this);
		else
			alertDialogBuilder = new AlertDialog.Builder(CreateGroupActivity.this, R.style.MyAppDialog);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(strTitle);
		alertDialogBuilder
				.setMessage(msg)
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
