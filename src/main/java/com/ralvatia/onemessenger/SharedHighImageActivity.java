/*
 * Shows a swipeable full-screen viewer over one of three image sets: a product's images, a chat's
 * stickers or images, or an image list that is already loaded. From the current page the user can
 * share, delete or save the image. onCreate fills one of the static maps in Constant
 * (productSharedMap, stickerSharedMap or imageSharedMap), finds the start page by matching an
 * incoming uuid or index, and hands that map to FullScreenImageAdapter. The page listener then
 * keeps filePath, uuid, filePosition, tempPostion and the caption in step with the visible page.
 * Share, delete and save all read those fields, and they index the maps in value-iteration order,
 * which must match the page order.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.FullScreenImageAdapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.UidDataClass;
import contact.UserDetails;

import datastore.SharedData;

import extra.CustomViewPager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.Constant;
import utils.DepthPageTransformer;

public class SharedHighImageActivity extends AppCompatActivity implements Animation.AnimationListener{

	private Toolbar toolbar;
	
	private FrameLayout fl_share;
	private ImageView share;
	private TextView tv_time;
	/**
	 * Opened in onCreate and read only for the local user's "uid", which loadAllData and
	 * loadSticker compare against each sender to keep the "you" label.
	 */
	private SharedPreferences preferences;
	/**
	 * Created and shown by GetHighImage.onPreExecute and closed by its dismissProgress, so only
	 * one download dialog is tracked at a time.
	 */
	private ProgressDialog progressDialog;
	/**
	 * File path and id of the page on screen. filePath feeds the non-product share and
	 * save-to-gallery. uuid names the cached product file and is used by some delete branches.
	 */
	private String filePath="",uuid="";
	/**
	 * filePosition is the index of the selected page; Delete passes it to adapter.removeView.
	 * toolbarHeight is set once in onCreate.
	 */
	private int toolbarHeight,filePosition=0;
	private DBHelper mydb;
	private RelativeLayout footer;
	private CustomViewPager viewPager;
	/**
	 * Message time in epoch milliseconds, formatted by setNameAndTime.
	 */
	private long timeStr=0;
	private String name ="";
	/**
	 * Set in onCreate and cleared in onDestroy; getInstance returns it while an instance is open.
	 */
	private static SharedHighImageActivity sharedHighImageActivity;
	private FullScreenImageAdapter adapter;
	/**
	 * Read from the "product" and "Sticker" extras, both defaulting to false. isProduct is checked
	 * first everywhere, so it wins when both are set.
	 */
	private boolean isProduct,isSticker;
	/**
	 * Directory of cached product images, each stored as uuid + ".nomedia". GetHighImage builds
	 * the same path on its own, so the two must stay equal.
	 */
	String productImageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/Product/Images";
	private String chatId="";
	private String type="";
	private String pid = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On Lollipop and later the content is laid out behind the status bar, so the transparent
		// toolbar overlays the image; older versions keep the default layout.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
		View decorView=getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		
		setContentView(R.layout.activity_shared_high_image);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.back_btn);
		
		// Assigned before any loading, so code calling getInstance during setup gets this open
		// activity.
		sharedHighImageActivity = this;
		mydb = DBHelper.getInstance(this);
		
		// changeHeder slides the toolbar up by at least this many pixels, or by the toolbar's
		// bottom edge when that is larger, so a taller toolbar still leaves the view.
		toolbarHeight = 200;
		
		viewPager=(CustomViewPager)findViewById(R.id.pager);
		// DepthPageTransformer is applied to every page as it slides; the true argument draws
		// pages in reverse order.
		viewPager.setPageTransformer(true, new DepthPageTransformer());
		
		fl_share=(FrameLayout)findViewById(R.id.fl_share);
		share=(ImageView)findViewById(R.id.share);
		
		tv_time=(TextView)findViewById(R.id.Time);
		
		footer=(RelativeLayout)findViewById(R.id.footer);

		preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
		
		// Extras read: chatId, type and pid as strings (null when absent), plus the Sticker and
		// product flags.
		Intent intent=getIntent();
		chatId = intent.getStringExtra("chatId");
		type = intent.getStringExtra("type");
        pid = intent.getStringExtra("pid");
        isSticker = intent.getBooleanExtra("Sticker", false);
        isProduct = intent.getBooleanExtra("product",false);

          int position = 0;
        String uuidFile = "";

        FullScreenImageAdapter adp = null;

        // Product mode rebuilds productSharedMap from the database rows for pid; chat data is not
        // touched.
        if (isProduct){
            // Cleared first so images from a previously viewed product do not stay in the shared
            // map.
            Constant.productSharedMap.clear();

            // Only rows whose pm_type is exactly "image" are kept, keyed by pm_media_url, so two
            // rows with the same url leave only the later one's path.
            Cursor c = mydb.getProductImage(pid);
            uuidFile = intent.getStringExtra("uuid");

            while (c.moveToNext()) {
                String pmMediaUrl = c.getString(c.getColumnIndex("pm_media_url"));
                String pmType = c.getString(c.getColumnIndex("pm_type"));
                String pmPath = c.getString(c.getColumnIndex("pm_path"));

                if (pmType != null && !pmType.isEmpty()) {
                    if (pmType.compareTo("image") == 0) {
                        // The media url goes in the slot that loadAllData fills with the message
                        // uuid, and pm_path becomes the file path.
                        SharedData sharedData = new SharedData(pmMediaUrl, "", "", pmPath, 0, "", "", 0, "", "","","");
                        Constant.productSharedMap.put(pmMediaUrl, sharedData);
                    }
                }
            }
            c.close();


            // fall back to the feed's image list when nothing is stored locally
            if (Constant.productSharedMap.size() == 0 && Constant.fetchFeed!=null){

                for (int i=0; i<Constant.fetchFeed.getProArr().size(); i++){
                    if (pid.compareTo(Constant.fetchFeed.getProArr().get(i).getPid()) == 0){
                        List<String> imageArr = Constant.fetchFeed.getProArr().get(i).getImagesArr();
                        for (int j=0; j<imageArr.size(); j++){
                            String image = imageArr.get(j);
                            SharedData sharedData = new SharedData(image, "", "", "", 0, "", "", 0, "", "","","");
                            Constant.productSharedMap.put(image, sharedData);
                        }
                    }
                }
            }


            // Counts entries in map iteration order and records the index whose uuid equals the
            // incoming one. For entries A, B, C with incoming B, filePosition becomes 1. With no
            // match, filePosition stays 0 and uuid stays empty.
            for (Map.Entry<String, SharedData> entry : Constant.productSharedMap.entrySet()) {
                Map.Entry pair = (Map.Entry) entry;
                SharedData data = (SharedData) pair.getValue();
                if(data.getUuid().equals(uuidFile)) {
                    uuid = data.getUuid();
                    filePosition = position;
                }
                position++;
            }
            // Only product mode passes a real pid and chatId to the adapter; the other modes pass
            // empty strings.
            adp = new FullScreenImageAdapter(SharedHighImageActivity.this, Constant.productSharedMap, isProduct, pid, chatId);
        }else {
            // When opened from a chat, the start page is found by uuid after reloading from the
            // database. The flag is reset at the end of this branch, so later openings take the
            // index path unless a caller sets it again.
            if (Constant.fromChat) {
                uuidFile = intent.getStringExtra("uuid");
                if (isSticker){
                    // Rebuilds stickerSharedMap for this file id and chat before the search below,
                    // so the indexes match the adapter's data.
                    loadSticker(uuidFile);
                    // Same uuid walk as the product case, but it also loads the path, time and
                    // sender and sets the caption. An empty or null sender name is shown as the
                    // unknown-string resource.
                    for (Map.Entry<String, SharedData> entry : Constant.stickerSharedMap.entrySet()) {
                        Map.Entry pair = (Map.Entry) entry;
                        SharedData data = (SharedData) pair.getValue();
                        if(data.getUuid().equals(uuidFile)) {
                            filePath = data.getFilePath();
                            uuid = data.getUuid();
                            filePosition = position;
                            timeStr = data.getTime();
                            name = data.getDisplayName();
                            if (name != null && !name.isEmpty())
                                setNameAndTime(timeStr, name);
                            else
                                setNameAndTime(timeStr, getString(R.string.unKnown));
                        }
                        position++;
                    }
                }else {
                    // Rebuilds the image, video, file and link maps for the chat; only
                    // imageSharedMap is searched and shown.
                    loadAllData();
                    for (Map.Entry<String, SharedData> entry : Constant.imageSharedMap.entrySet()) {
                        Map.Entry pair = (Map.Entry) entry;
                        SharedData data = (SharedData) pair.getValue();
                        if(data.getUuid().equals(uuidFile)) {
                            filePath = data.getFilePath();
                            uuid = data.getUuid();
                            filePosition = position;
                            timeStr = data.getTime();
                            name = data.getDisplayName();
                            if (name != null && !name.isEmpty())
                                setNameAndTime(timeStr, name);
                            else
                                setNameAndTime(timeStr, getString(R.string.unKnown));
                        }
                        position++;
                    }
                }
                Constant.fromChat = false;
            } else {

                // Otherwise the caller's index points into the existing imageSharedMap, which is
                // not reloaded. An out-of-range index leaves filePosition at 0, the path empty and
                // no caption.
                position = intent.getIntExtra("position", 0);

                SharedData data = null;
                SharedData shared[] = new SharedData[Constant.imageSharedMap.values().size()];
                // The values are copied into a list so they can be read by index; the order is the
                // map's iteration order.
                List<SharedData> displayList = new ArrayList<SharedData>(Arrays.asList(Constant.imageSharedMap.values().toArray(shared)));

                if (position >= 0 && position < displayList.size()) {
                    data = displayList.get(position);
                    filePath = data.getFilePath();
                    uuid = data.getUuid();
                    filePosition = position;
                    timeStr = data.getTime();
                    name = data.getDisplayName();
                    setNameAndTime(timeStr, name);
                }
            }

            if (isSticker){
                adp = new FullScreenImageAdapter(SharedHighImageActivity.this, Constant.stickerSharedMap, false, "", "");
            }else{
                adp = new FullScreenImageAdapter(SharedHighImageActivity.this, Constant.imageSharedMap, false, "", "");
            }
        }

        // The adapter is attached before setCurrentItem, so the start index is checked against a
        // populated pager.
        adapter = adp;

        viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(filePosition);
		
		// Share handler: product pages share the cached file and download it first when it is
		// missing; other pages share filePath directly.
		fl_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isProduct){

					File imageFile = null;
					Uri uri = null;
					// The cached file is named after the current uuid, which onPageSelected
					// updates on every page change.
					String pathName ="",nomediaPath = productImageDir + "/" + uuid + ".nomedia";
					try {
						imageFile = new File(nomediaPath);
						if (imageFile.exists()) {
							String destPath;
							try {
								// The copy gets a new name from the current millisecond time, for
								// example /onemsg_<millis>.png at the external storage root, so
								// repeated shares do not overwrite each other.
								pathName = "/onemsg_" + String.valueOf(System.currentTimeMillis()) + ".png";
								destPath = Environment.getExternalStorageDirectory()+pathName;
								File file = copyImage(nomediaPath,destPath);
								uri = Uri.fromFile(file);
							} catch (Exception e) {
								ApplicationLoader.trackException(e);
								return;
							}
							try{
								Toast.makeText(SharedHighImageActivity.this, getString(R.string.openSharePopup),Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								// The chooser gets the image stream, a recommendation text with
								// the store link for this package, and the copy's path as the
								// subject.
								String plain_text = "Let me recommend you this application\n" + "https://play.google.com/store/apps/details?id="+ getPackageName();
								intent.setType("image/*");
								intent.putExtra(Intent.EXTRA_TEXT, plain_text);
								intent.putExtra(Intent.EXTRA_STREAM, uri);
								intent.putExtra(Intent.EXTRA_SUBJECT, destPath);
								startActivity(Intent.createChooser(intent, "Share via"));
							}catch (Exception e) {
								try {
									ApplicationLoader.trackException(e);
								} catch (Exception e1) {
									ApplicationLoader.trackException(e1);
								}
							}
						}else {
							// not cached yet: download it, the task shares it when done
							String downloadUrl = ApplicationLoader.getLowAvatr() + chatId + "/" + pid + "/" + uuid;
							// The url is getLowAvatr() followed by chatId/pid/uuid. The task
							// downloads into the cache, copies the file and opens the chooser
							// itself, so this handler returns right away.
							new GetHighImage(uuid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadUrl);
							return;
						}
					} catch (Exception e) {
						// sharing failures are ignored
					}
					
				}else {
					// Further taps are disabled while the copy runs and enabled again once the
					// chooser has been launched or the share has failed.
					fl_share.setClickable(false);

					String s = "/onemsg_" + String.valueOf(System.currentTimeMillis()) + ".png";
					String destPath = Environment.getExternalStorageDirectory()+s;
					// copyImage returns null when reading or writing fails, so a missing or
					// unreadable filePath ends in the fileNotExist toast below.
					File file=copyImage(filePath,destPath);
					if(file != null && file.exists()){

						Uri uri = Uri.fromFile(file);

						if (uri == null) {
							Toast.makeText(SharedHighImageActivity.this, getString(R.string.fileNotExist),Toast.LENGTH_SHORT).show();
						} else {
							try {

								Toast.makeText(SharedHighImageActivity.this, getString(R.string.openSharePopup),Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setType("image/*");

								String plain_text = "Let me recommend you this application\n"
										+ "https://play.google.com/store/apps/details?id="
										+ getPackageName();

								intent.putExtra(Intent.EXTRA_TEXT, plain_text);
								intent.putExtra(Intent.EXTRA_STREAM, uri);

								if (file != null) {
									intent.putExtra(Intent.EXTRA_SUBJECT, file.toString());
								}
								startActivity(Intent.createChooser(intent, "Share via"));
								// Clicks are turned back on as soon as the chooser has been
								// started, not when it closes.
								fl_share.setClickable(true);
							} catch (Exception e) {
								ApplicationLoader.trackException(e);
								fl_share.setClickable(true);
							}
						}
						
					}else{
						
						// The source could not be copied, so the user is told the file is missing
						// and can tap again.
						Toast.makeText(SharedHighImageActivity.this, getString(R.string.fileNotExist), Toast.LENGTH_SHORT).show();
						fl_share.setClickable(true);
						
					}
				}
			}

		});
		
		// Keeps the state fields and the caption in line with the page the pager settles on.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
                // Product pages track only the uuid; they carry no time or sender, so the caption
                // is left unchanged.
                if (isProduct) {
                    SharedData data = null;
                    SharedData shared[] = new SharedData[Constant.productSharedMap.values().size()];
                    List<SharedData> displayList = new ArrayList<SharedData>(Arrays.asList(Constant.productSharedMap.values().toArray(shared)));
                    data = displayList.get(position);
                    uuid = data.getUuid();
                } else {

                    SharedData data = null;
                    // Uses the same map that was given to the adapter, so page indexes match list
                    // indexes.
                    Map<String, SharedData> shownMap = isSticker ? Constant.stickerSharedMap : Constant.imageSharedMap;
                    SharedData shared[] = new SharedData[shownMap.values().size()];
                    List<SharedData> displayList = new ArrayList<SharedData>(Arrays.asList(shownMap.values().toArray(shared)));
                    data = displayList.get(position);
                    filePath = data.getFilePath();
                    uuid = data.getUuid();
                    timeStr = data.getTime();
                    name = data.getDisplayName();

                    setNameAndTime(timeStr, name);
                }
                // Updated in every mode, because Delete passes it to adapter.removeView.
                filePosition=position;

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
                // tempPostion is taken from the scroll callback's first argument, the index of the
                // page at the left edge. Delete reads it. The title is 1-based: index 0 of 5 shows
                // "1 of 5".
                tempPostion = arg0;
                if (isProduct)
				    toolbar.setTitle((arg0 +1)+" of "+Constant.productSharedMap.values().size()+"");
                else if (isSticker)
                    toolbar.setTitle((arg0+1)+" of "+ Constant.stickerSharedMap.values().size());
                else
                    toolbar.setTitle((arg0 +1)+" of "+Constant.imageSharedMap.values().size()+"");
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		
	}

	/**
	 * Copies filePath to the path given as name in 1 KB chunks, overwriting any existing file, and
	 * returns a File for the copy. Any IOException, such as a missing source, is printed and gives
	 * null. An empty source gives an empty copy. The finally block closes both streams again, and
	 * errors from those closes are ignored.
	 */
	private static File copyImage(String filePath,String name){
        InputStream in = null;
        OutputStream out = null;
        try {

            in = new FileInputStream(filePath);
            out = new FileOutputStream(name);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            return new File(name);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }

        return null;

	};
	
	/**
	 * Returns the open activity recorded in onCreate. When none is open, it creates a plain
	 * instance under a class lock; that instance was not started by the system.
	 */
	public static SharedHighImageActivity getInstance() {
        if (sharedHighImageActivity == null) {
            synchronized (SharedHighImageActivity.class) {
                if (sharedHighImageActivity == null) {
                    sharedHighImageActivity = new SharedHighImageActivity();
                }
            }
        }

        return sharedHighImageActivity;
    }
	
	 /**
	  * Clears the image, video, file and link maps and refills them from the current chat's rows.
	  * Group chats read the grpmsg columns through getAllFilesAccordingtoGID; private chats read
	  * the msg columns through getAllDataFromPrivateChatUid. Entries are keyed by uuid_local, so a
	  * repeated uuid keeps the last row.
	  */
	 private void loadAllData() {
	        String name = "", uuid = "", fileSize = "", filePath = "", time = "", uid = "", fileExtension = "", msgCast = "";
	        String fileName = "";
	        int record_id = 0;

	        // Constant.groupChatBoolean picks the group or private query and column names for the
	        // whole load.
	        if (Constant.groupChatBoolean) {
	            Constant.imageSharedMap.clear();
	            Constant.videoSharedMap.clear();
	            Constant.filesSharedMap.clear();
	            Constant.linksSharedMap.clear();

	            Cursor c = mydb.getAllFilesAccordingtoGID(chatId, "textMsg");

	            while (c.moveToNext()) {
	                SharedData sharedData;

	                // The label starts as the "you" string. It stays that way for the local user
	                // and for any sender not found in ContactsLoaderDB.uidMap.
	                name = getString(R.string.you);
	                msgCast = c.getString(c.getColumnIndex("grpmsgcast"));
	                uuid = c.getString(c.getColumnIndex("uuid_local"));
	                time = c.getLong(c.getColumnIndex("grpmsgdatetime")) + "";
	                uid = c.getString(c.getColumnIndex("grpmsguid"));
	                record_id = c.getInt(c.getColumnIndex("id"));
	                filePath = c.getString(c.getColumnIndex("file_path"));
	                fileName = c.getString(c.getColumnIndex("file_name"));
	                fileSize = c.getString(c.getColumnIndex("file_size"));
	                fileExtension = c.getString(c.getColumnIndex("file_extension"));

	                // A sender equal to the stored "uid" is the local user, so the "you" label is
	                // kept.
	                if (uid.compareTo(preferences.getString("uid", "")) == 0) {

	                } else {
	                    // Name lookup order is the linked phone contact, then the linked email
	                    // contact, then uidMap's own names. A contact's non-empty display name
	                    // beats trimmed first plus last, so "Ann " and " Lee" become "Ann Lee".
	                    if (ContactsLoaderDB.uidMap.containsKey(uid)) {
	                        UidDataClass uidObj = ContactsLoaderDB.uidMap.get(uid);
	                        if (uidObj.getPhoneId() != 0) {
	                            Phone ph = ContactsLoaderDB.phoneMap.get(String.valueOf(uidObj.getPhoneId()));
	                            int userId = ph.getUserId();
	                            UserDetails ud = ContactsLoaderDB.userDetailsMap.get(userId);
	                            if (ud.getDisplayName() == null || ud.getDisplayName().isEmpty())
	                                name = ph.getFirstName().trim() + " " + ph.getLastName().trim();
	                            else
	                                name = ud.getDisplayName();
	                        } else if (uidObj.getEmailId() != 0) {
	                            Email ml = ContactsLoaderDB.emailMap.get(String.valueOf(uidObj.getEmailId()));
	                            int userId = ml.getUserId();
	                            UserDetails ud = ContactsLoaderDB.userDetailsMap.get(userId);
	                            if (ud.getDisplayName() == null || ud.getDisplayName().isEmpty())
	                                name = ml.getFirstName().trim() + " " + ml.getLastName().trim();
	                            else
	                                name = ud.getDisplayName();
	                        } else {
	                            name = uidObj.getFirstName().trim() + " " + uidObj.getLastName().trim();
	                        }
	                    }

	                }
	                // Rows without a file path are skipped, so messages whose file was never
	                // stored do not appear in any map.
	                if (filePath != null && !filePath.isEmpty()) {
	                    // The time goes long to string and back through Long.parseLong unchanged.
	                    // The last two constructor slots are left empty here.
	                    sharedData = new SharedData(uuid, fileName, fileSize, filePath, Long.parseLong(time), uid, fileExtension, record_id, name,msgCast,"","");

	                    // Rows are sorted by message cast. Casts other than the four listed are
	                    // left out of every map.
	                    switch (msgCast) {
	                        case "imageMsg":
	                            Constant.imageSharedMap.put(uuid, sharedData);
	                            break;

	                        case "videoMsg":
	                            Constant.videoSharedMap.put(uuid, sharedData);
	                            break;

	                        case "fileMsg":
	                            Constant.filesSharedMap.put(uuid, sharedData);
	                            break;

	                        case "linkMsg":
	                            Constant.linksSharedMap.put(uuid, sharedData);
	                            break;

	                        default:
	                            break;
	                    }
	                }
	            }

	            c.close();
	        } else {
	            Constant.imageSharedMap.clear();
	            Constant.videoSharedMap.clear();
	            Constant.filesSharedMap.clear();
	            Constant.linksSharedMap.clear();

	            // Same pass for a private chat, reading the msgsender and msgdatetime columns
	            // instead of the group ones.
	            Cursor c = mydb.getAllDataFromPrivateChatUid(chatId, "textMsg");

	            while (c.moveToNext()) {
	                SharedData sharedData;
	                name = getString(R.string.you);

	                msgCast = c.getString(c.getColumnIndex("msgcast"));
	                uuid = c.getString(c.getColumnIndex("uuid_local"));
	                time = c.getLong(c.getColumnIndex("msgdatetime")) + "";
	                uid = c.getString(c.getColumnIndex("msgsender"));
	                record_id = c.getInt(c.getColumnIndex("id"));
	                filePath = c.getString(c.getColumnIndex("file_path"));
	                fileName = c.getString(c.getColumnIndex("file_name"));
	                fileSize = c.getString(c.getColumnIndex("file_size"));
	                fileExtension = c.getString(c.getColumnIndex("file_extension"));

	                if (uid.compareTo(preferences.getString("uid", "")) == 0) {

	                } else {
	                    if (ContactsLoaderDB.uidMap.containsKey(uid)) {
	                        UidDataClass uidObj = ContactsLoaderDB.uidMap.get(uid);
	                        if (uidObj.getPhoneId() != 0) {
	                            Phone ph = ContactsLoaderDB.phoneMap.get(String.valueOf(uidObj.getPhoneId()));
	                            int userId = ph.getUserId();
	                            UserDetails ud = ContactsLoaderDB.userDetailsMap.get(userId);
	                            if (ud.getDisplayName() == null || ud.getDisplayName().isEmpty())
	                                name = ph.getFirstName().trim() + " " + ph.getLastName().trim();
	                            else
	                                name = ud.getDisplayName();
	                        } else if (uidObj.getEmailId() != 0) {
	                            Email ml = ContactsLoaderDB.emailMap.get(String.valueOf(uidObj.getEmailId()));
	                            int userId = ml.getUserId();
	                            UserDetails ud = ContactsLoaderDB.userDetailsMap.get(userId);
	                            if (ud.getDisplayName() == null || ud.getDisplayName().isEmpty())
	                                name = ml.getFirstName().trim() + " " + ml.getLastName().trim();
	                            else
	                                name = ud.getDisplayName();
	                        } else {
	                            name = uidObj.getFirstName().trim() + " " + uidObj.getLastName().trim();
	                        }
	                    }

	                }
	                if (filePath != null && !filePath.isEmpty()) {
	                    sharedData = new SharedData(uuid, fileName, fileSize, filePath, Long.parseLong(time), uid, fileExtension, record_id, name,msgCast,"","");

	                    switch (msgCast) {
	                        case "imageMsg":
	                            Constant.imageSharedMap.put(uuid, sharedData);
	                            break;
	                        case "videoMsg":
	                            Constant.videoSharedMap.put(uuid, sharedData);
	                            break;
	                        case "fileMsg":
	                            Constant.filesSharedMap.put(uuid, sharedData);
	                            break;
	                        case "linkMsg":
	                            Constant.linksSharedMap.put(uuid, sharedData);
	                            break;

	                        default:
	                            break;
	                    }
	                }
	            }
	            c.close();
	        }
	    }
	
	/**
	 * Rebuilds stickerSharedMap in the same way loadAllData builds its maps. The query also
	 * receives fileID, and every row with a file path goes into the sticker map whatever its cast.
	 */
	private void loadSticker(String fileID) {
        String name = "", uuid = "", fileSize = "", filePath = "", time = "", uid = "", fileExtension = "", msgCast = "";
        String fileName = "";
        int record_id = 0;

        if (Constant.groupChatBoolean) {
        	Constant.stickerSharedMap.clear();

            // Group and private sticker queries take the file id, the chat id and the "stickerMsg"
            // cast.
            Cursor c = mydb.getAllFilesAccordingtoGIDSticker(fileID, chatId, "stickerMsg");

            while (c.moveToNext()) {
                SharedData sharedData;

                name = getString(R.string.you);
                msgCast = c.getString(c.getColumnIndex("grpmsgcast"));
                uuid = c.getString(c.getColumnIndex("uuid_local"));
                time = c.getLong(c.getColumnIndex("grpmsgdatetime")) + "";
                uid = c.getString(c.getColumnIndex("grpmsguid"));
                record_id = c.getInt(c.getColumnIndex("id"));
                filePath = c.getString(c.getColumnIndex("file_path"));
                fileName = c.getString(c.getColumnIndex("file_name"));
                fileSize = c.getString(c.getColumnIndex("file_size"));
                fileExtension = c.getString(c.getColumnIndex("file_extension"));

                if (uid.compareTo(preferences.getString("uid", "")) == 0) {

                } else {
                    if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                        UidDataClass uidObj = ContactsLoaderDB.uidMap.get(uid);
                        if (uidObj.getPhoneId() != 0) {
                            Phone ph = ContactsLoaderDB.phoneMap.get(String.valueOf(uidObj.getPhoneId()));
                            int userId = ph.getUserId();
                            UserDetails ud = ContactsLoaderDB.userDetailsMap.get(userId);
                            if (ud.getDisplayName() == null || ud.getDisplayName().isEmpty())
                                name = ph.getFirstName().trim() + " " + ph.getLastName().trim();
                            else
                                name = ud.getDisplayName();
                        } else if (uidObj.getEmailId() != 0) {
                            Email ml = ContactsLoaderDB.emailMap.get(String.valueOf(uidObj.getEmailId()));
                            int userId = ml.getUserId();
                            UserDetails ud = ContactsLoaderDB.userDetailsMap.get(userId);
                            if (ud.getDisplayName() == null || ud.getDisplayName().isEmpty())
                                name = ml.getFirstName().trim() + " " + ml.getLastName().trim();
                            else
                                name = ud.getDisplayName();
                        } else {
                            name = uidObj.getFirstName().trim() + " " + uidObj.getLastName().trim();
                        }
                    }
                }
                // Keyed by uuid_local, so duplicates keep the last row and index order follows the
                // map's iteration order.
                if (filePath != null && !filePath.isEmpty()) {
                    sharedData = new SharedData(uuid, fileName, fileSize, filePath, Long.parseLong(time), uid, fileExtension, record_id, name,msgCast,"","");

                    Constant.stickerSharedMap.put(uuid, sharedData);
                }
            }

            c.close();
        } else {
            Constant.stickerSharedMap.clear();

            Cursor c = mydb.getAllDataFromPrivateChatUidSticker(fileID, chatId, "stickerMsg");

            while (c.moveToNext()) {
                SharedData sharedData;
                name = getString(R.string.you);

                msgCast = c.getString(c.getColumnIndex("msgcast"));
                uuid = c.getString(c.getColumnIndex("uuid_local"));
                time = c.getLong(c.getColumnIndex("msgdatetime")) + "";
                uid = c.getString(c.getColumnIndex("msgsender"));
                record_id = c.getInt(c.getColumnIndex("id"));
                filePath = c.getString(c.getColumnIndex("file_path"));
                fileName = c.getString(c.getColumnIndex("file_name"));
                fileSize = c.getString(c.getColumnIndex("file_size"));
                fileExtension = c.getString(c.getColumnIndex("file_extension"));

                if (uid.compareTo(preferences.getString("uid", "")) == 0) {

                } else {
                    if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                        UidDataClass uidObj = ContactsLoaderDB.uidMap.get(uid);
                        if (uidObj.getPhoneId() != 0) {
                            Phone ph = ContactsLoaderDB.phoneMap.get(String.valueOf(uidObj.getPhoneId()));
                            int userId = ph.getUserId();
                            UserDetails ud = ContactsLoaderDB.userDetailsMap.get(userId);
                            if (ud.getDisplayName() == null || ud.getDisplayName().isEmpty())
                                name = ph.getFirstName().trim() + " " + ph.getLastName().trim();
                            else
                                name = ud.getDisplayName();
                        } else if (uidObj.getEmailId() != 0) {
                            Email ml = ContactsLoaderDB.emailMap.get(String.valueOf(uidObj.getEmailId()));
                            int userId = ml.getUserId();
                            UserDetails ud = ContactsLoaderDB.userDetailsMap.get(userId);
                            if (ud.getDisplayName() == null || ud.getDisplayName().isEmpty())
                                name = ml.getFirstName().trim() + " " + ml.getLastName().trim();
                            else
                                name = ud.getDisplayName();
                        } else {
                            name = uidObj.getFirstName().trim() + " " + uidObj.getLastName().trim();
                        }
                    }
                }
                if (filePath != null && !filePath.isEmpty()) {
                    sharedData = new SharedData(uuid, fileName, fileSize, filePath, Long.parseLong(time), uid, fileExtension, record_id, name,msgCast,"","");

                    Constant.stickerSharedMap.put(uuid, sharedData);

                }
            }
            c.close();
        }
    }
    
	/**
	 * The pattern uses the 12-hour "hh" field with an AM/PM marker, so 02:05 and 14:05 can be
	 * told apart. Day and month names and the marker come from the default locale.
	 */
	private void setNameAndTime(long timeMillis, String name) {
		
		// A time of 14:05 prints as "02:05 PM", followed by the short weekday, short month, day
		// and year.
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a E, MMM d yyyy");
		Date date = new Date(timeMillis);
		String dateStr = formatter.format(date);
		
		// The caption is the sender, a comma and the formatted time.
		tv_time.setText(name+", "+dateStr);
	}
	
	/**
	 * Hides the bars by sliding the toolbar up by toolbarHeight or its bottom edge, whichever is
	 * larger, and the footer down past the
	 * bottom edge. Showing them moves both back to 0, accelerating on the way out and decelerating
	 * on the way in.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP) 
	public void changeHeder(Boolean isInviewMode){

		// Full display height in pixels, used to push the footer off screen from any starting
		// point.
		int displayHeight = getResources().getDisplayMetrics().heightPixels;

		if (isInviewMode) {
			// A toolbar whose bottom edge is at 240 px moves by -240. One whose bottom edge is at
			// 150 px moves by -200, the toolbarHeight floor.
			toolbar.animate().translationY(-Math.max(toolbarHeight, toolbar.getBottom()))
			.setInterpolator(new AccelerateInterpolator(2))
			.start();
			// Display height plus 50 px; on a 1920 px display the footer moves down 1970 px.
			footer.animate().translationY(displayHeight + 50)
			.setInterpolator(new AccelerateInterpolator(2))
			.start();
		} else {
			toolbar.animate().translationY(0)
			.setInterpolator(new DecelerateInterpolator(2))
			.start();
			footer.animate().translationY(0)
			.setInterpolator(new DecelerateInterpolator(2))
			.start();
			
		}
	}
	
	@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void changeZomm(Boolean isInViewMode){
		if (isInViewMode) {
			viewPager.setPagingEnabled(false);
		} else {
			viewPager.setPagingEnabled(true);
		}

	}
	
	@Override
    public void onBackPressed() {
		fl_share.setClickable(true);
		
		// When Constant.sharedImageBoolean is set, control goes back to ShareMediaActivity with
		// the chat id and type. The flags bring an existing instance forward and clear the
		// activities above it. The flag is then cleared, so the next back press only finishes.
		if (Constant.sharedImageBoolean) {
            Intent intent = new Intent(SharedHighImageActivity.this, ShareMediaActivity.class);
            intent.putExtra("chatId", chatId);
            intent.putExtra("type",type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            Constant.sharedImageBoolean = false;
        }
		else 
			finish();
    }
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	/**
	 * Downloads a product image into the cache as uuid.nomedia, then copies it and opens the share
	 * chooser. The result is null on success and the exception text on failure.
	 */
	private class GetHighImage extends AsyncTask<String, Void, String> {

		String fileUuid;

		/**
		 * The uuid is fixed when the task is created, so a page change during the download does
		 * not change which file is written.
		 */
		public GetHighImage(String fileUuid) {
			this.fileUuid = fileUuid;
		}

		@Override
		protected void onPreExecute() {
			// API 19 and below use the default dialog; later versions use the MyAppDialog style.
			if (Build.VERSION.SDK_INT <= 19)
				progressDialog = new ProgressDialog(SharedHighImageActivity.this);
			else
				progressDialog = new ProgressDialog(SharedHighImageActivity.this, R.style.MyAppDialog);

			progressDialog.setIndeterminate(true);
			// The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.pleaseWait));
			progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... sUrl) {
			try {

				String lowImgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/Product/Images";
				
				// Any existing cached file is handed to deleteFileByPath before the download.
				File fileHigh = new File(lowImgPath, fileUuid + ".nomedia");
				if (fileHigh.exists()) {
					String filepth = lowImgPath + "/" + fileUuid + ".nomedia";
					CompressedCode.deleteFileByPath(SharedHighImageActivity.this, filepth);
				}

				// File.length is 0 for a file that does not exist, which makes the Range header
				// "bytes=0-", asking for the whole resource.
				long downloadedFileLength = fileHigh.length();

				URL url = new URL(sUrl[0]);
				URLConnection connection = url.openConnection();
				connection.setRequestProperty("Range", "bytes=" + downloadedFileLength + "-");
				connection.connect();

				InputStream input = new BufferedInputStream(url.openStream());

				File newFile = null; 
				try{
					// Creates the cache directory when missing, then the empty target file. Errors
					// here are swallowed, and the write below reports any failure.
					File fileNew = new File(lowImgPath);
					if(!fileNew.exists())
					{
						fileNew.mkdirs();
					}
					newFile = new File(lowImgPath, fileUuid + ".nomedia");
					newFile.createNewFile();
				}
				catch(Exception e){

				}
				OutputStream output = null;
				try {
				output = new FileOutputStream(newFile);

				// Copies the stream in 2 KB chunks until read returns -1, then flushes.
				byte data[] = new byte[2048];

				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				} finally {
					if (output != null)
						output.close();
					input.close();
				}

				String filepth = lowImgPath + "/" + fileUuid + ".nomedia";
				File ImgFile = new File(filepth);

				// After a successful download, the same copy-and-share steps run as in the button
				// handler. The toast and chooser are posted to the UI thread through runOnUiThread
				// because this code runs on a worker thread.
				if (ImgFile.exists()) {
					Uri uri = null;
					try{
						String pathName = "/onemsg_" + String.valueOf(System.currentTimeMillis()) + ".png";
						String destPath = Environment.getExternalStorageDirectory()+pathName;
						File file = copyImage(filepth,destPath);
						uri = Uri.fromFile(file);
						final Uri finalUri = uri;
						final String finalDestPath = destPath;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try{
									Toast.makeText(SharedHighImageActivity.this, getString(R.string.openSharePopup), Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(Intent.ACTION_SEND);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setType("image/*");
									String plain_text = "Let me recommend you this application\n"
											+ "https://play.google.com/store/apps/details?id="
											+ getPackageName();
									intent.putExtra(Intent.EXTRA_TEXT, plain_text);
									intent.putExtra(Intent.EXTRA_STREAM, finalUri);
									intent.putExtra(Intent.EXTRA_SUBJECT, finalDestPath);
									startActivity(Intent.createChooser(intent, "Share via"));

								}catch (Exception e){
									ApplicationLoader.trackException(e);
								}
							}
						});

					}catch(Exception e){
						ApplicationLoader.trackException(e);
					}
				}
				// The result is null on success; onPostExecute closes the dialog and, on failure,
				// also shows a message.
				return null;
			} catch (Exception e) {
				ApplicationLoader.trackException(e);
				return e.toString();
			}
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		protected void dismissProgress(String result) {

			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
		}

		@Override
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		protected void onPostExecute(String result) {
			dismissProgress(result);
			// A non-null result means the download failed, so the fileNotExist toast is shown.
			if (result != null)
				Toast.makeText(SharedHighImageActivity.this, getString(R.string.fileNotExist), Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if(!isProduct) {
			getMenuInflater().inflate(R.menu.shared_media_item, menu);
		}
		return true;
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		// Cleared so getInstance never returns a destroyed activity.
		sharedHighImageActivity = null;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		switch (id) {
		
		// Up navigation mirrors onBackPressed, but it sends no type extra and leaves the share
		// button's clickable state unchanged.
		case android.R.id.home:
			try{
				
				if (Constant.sharedImageBoolean) {
	                Intent intent = new Intent(SharedHighImageActivity.this, ShareMediaActivity.class);
	                intent.putExtra("chatId", chatId);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	                startActivity(intent);
	                finish();
	                Constant.sharedImageBoolean = false;
	            }
				else 
					finish();
				
			}catch(ActivityNotFoundException e){
				ApplicationLoader.trackException(e);
				Log.i("exception45",e.getMessage());
				
			}
			return true;

		case R.id.Delete:
			
			// Set before any branch, so it is true even when nothing is removed.
			Constant.deleteSomething=true;
			
			// Four branches: sticker or image, crossed with group or private chat. Group rows are
			// deleted through deleteGroupMsgTableFileId and private rows through
			// deleteRowPrivateUuid, both by the uuid of the entry at tempPostion.
			if (isSticker){
				if (Constant.groupChatBoolean) {

					// With more than one item, the viewer stays open. The map entry and page are
					// removed only when the uuid was also in Constant.mapChat.
					if (Constant.stickerSharedMap.size() > 1) {
						SharedData data = null;
						SharedData shared[] = new SharedData[Constant.stickerSharedMap.values().size()];
						List<SharedData> displayList = new ArrayList<SharedData>(Arrays.asList(Constant.stickerSharedMap.values().toArray(shared)));
						data = displayList.get(tempPostion);

						mydb.deleteGroupMsgTableFileId(data.getUuid());

						if (Constant.mapChat.containsKey(data.getUuid())) {
							Constant.mapChat.remove(data.getUuid());
							if (Constant.stickerSharedMap.containsKey(data.getUuid())) {
								Constant.stickerSharedMap.remove(data.getUuid());
								toolbar.setTitle((tempPostion+1)+" "+getString(R.string.of)+" "+Constant.stickerSharedMap.values().size());
								// If the returned index equals the new page count, the removed
								// page was at the end, so the pager moves one index lower. For
								// example, a count of 2 and a returned 2 select page 1.
								int removedPosition = adapter.removeView(viewPager, filePosition);
								if (removedPosition == adapter.getCount()) {
									removedPosition--;
									viewPager.setCurrentItem(removedPosition);
								}
							}		
						}
						// Returns without finishing, so the remaining images stay visible.
						return true;
					} else {
						SharedData data = null;
						SharedData shared[] = new SharedData[Constant.stickerSharedMap.values().size()];
						List<SharedData> displayList = new ArrayList<SharedData>(Arrays
								.asList(Constant.stickerSharedMap.values().toArray(shared)));
						data = displayList.get(tempPostion);

						mydb.deleteGroupMsgTableFileId(data.getUuid());

						if (Constant.mapChat.containsKey(data.getUuid())) {
							Constant.mapChat.remove(data.getUuid());
						}

						if (Constant.stickerSharedMap.containsKey(uuid)) {
							Constant.stickerSharedMap.remove(uuid);
						}
					}
					finish();
				} else {
					if (Constant.stickerSharedMap.size() > 1) {
						SharedData data = null;
						SharedData shared[] = new SharedData[Constant.stickerSharedMap.values().size()];
						List<SharedData> displayList = new ArrayList<SharedData>(Arrays.asList(Constant.stickerSharedMap.values().toArray(shared)));
						data = displayList.get(tempPostion);

						mydb.deleteRowPrivateUuid(data.getUuid());

						if (Constant.mapChat.containsKey(data.getUuid())) {
							Constant.mapChat.remove(data.getUuid());
							if (Constant.stickerSharedMap.containsKey(data.getUuid())) {
								Constant.stickerSharedMap.remove(data.getUuid());
								toolbar.setTitle((tempPostion+1)+" "+getString(R.string.of)+" "+Constant.stickerSharedMap.values().size());
								int removedPosition = adapter.removeView(viewPager, filePosition);
								if (removedPosition == adapter.getCount()) {
									removedPosition--;
									viewPager.setCurrentItem(removedPosition);
								}
							}		
						}
						return true;
					} else {
						// Private sticker, last item: removal from the map uses the entry's own
						// uuid rather than the field.
						SharedData data = null;
						SharedData shared[] = new SharedData[Constant.stickerSharedMap.values().size()];
						List<SharedData> displayList = new ArrayList<SharedData>(Arrays
								.asList(Constant.stickerSharedMap.values().toArray(shared)));
						data = displayList.get(tempPostion);


						mydb.deleteRowPrivateUuid(data.getUuid());
						if (Constant.mapChat.containsKey(data.getUuid())) {
							Constant.mapChat.remove(data.getUuid());
						}

						if (Constant.stickerSharedMap.containsKey(data.getUuid())) {
							Constant.stickerSharedMap.remove(data.getUuid());
						}
					}
					finish();
				}
			} else {
				if(Constant.groupChatBoolean) {

					// Image deletion follows the same steps as the sticker branches, working on
					// imageSharedMap.
					if (Constant.imageSharedMap.size() > 1) {
						SharedData data = null;
						SharedData shared[] = new SharedData[Constant.imageSharedMap.values().size()];
						List<SharedData> displayList = new ArrayList<SharedData>(Arrays.asList(Constant.imageSharedMap.values().toArray(shared)));
						data = displayList.get(tempPostion);

						mydb.deleteGroupMsgTableFileId(data.getUuid());

						if (Constant.mapChat.containsKey(data.getUuid())) {
							Constant.mapChat.remove(data.getUuid());
							if (Constant.imageSharedMap.containsKey(data.getUuid())) {
								Constant.imageSharedMap.remove(data.getUuid());
								toolbar.setTitle((tempPostion+1)+" "+getString(R.string.of)+" "+Constant.imageSharedMap.values().size());
								int removedPosition = adapter.removeView(viewPager, filePosition);
								if (removedPosition == adapter.getCount()) {
									removedPosition--;
									viewPager.setCurrentItem(removedPosition);
								}
							}		
						}
						return true;
					} else {
						SharedData data = null;
						SharedData shared[] = new SharedData[Constant.imageSharedMap.values().size()];
						List<SharedData> displayList = new ArrayList<SharedData>(Arrays
								.asList(Constant.imageSharedMap.values().toArray(shared)));
						data = displayList.get(tempPostion);

						mydb.deleteGroupMsgTableFileId(data.getUuid());

						if (Constant.mapChat.containsKey(data.getUuid())) {
							Constant.mapChat.remove(data.getUuid());
						}

						if (Constant.imageSharedMap.containsKey(uuid)) {
							Constant.imageSharedMap.remove(uuid);
						}
					}
					finish();
				} else {
					if (Constant.imageSharedMap.size() > 1) {
						SharedData data = null;
						SharedData shared[] = new SharedData[Constant.imageSharedMap.values().size()];
						List<SharedData> displayList = new ArrayList<SharedData>(Arrays.asList(Constant.imageSharedMap.values().toArray(shared)));
						data = displayList.get(tempPostion);

						mydb.deleteRowPrivateUuid(data.getUuid());

						if (Constant.mapChat.containsKey(data.getUuid())) {
							Constant.mapChat.remove(data.getUuid());
							if (Constant.imageSharedMap.containsKey(data.getUuid())) {
								Constant.imageSharedMap.remove(data.getUuid());
								toolbar.setTitle((tempPostion+1)+" "+getString(R.string.of)+" "+Constant.imageSharedMap.values().size());
								int removedPosition = adapter.removeView(viewPager, filePosition);
								if (removedPosition == adapter.getCount()) {
									removedPosition--;
									viewPager.setCurrentItem(removedPosition);
								}
							}		
						}
						return true;
					} else {
						SharedData data = null;
						SharedData shared[] = new SharedData[Constant.imageSharedMap.values().size()];
						List<SharedData> displayList = new ArrayList<SharedData>(Arrays
								.asList(Constant.imageSharedMap.values().toArray(shared)));
						data = displayList.get(tempPostion);


						mydb.deleteRowPrivateUuid(data.getUuid());
						if (Constant.mapChat.containsKey(data.getUuid())) {
							Constant.mapChat.remove(data.getUuid());
						}

						if (Constant.imageSharedMap.containsKey(data.getUuid())) {
							Constant.imageSharedMap.remove(data.getUuid());
						}
					}
					finish();
				}
			}
			
			return true;
			
		case R.id.savetogallery:
			
			// Decodes filePath at full ARGB_8888 quality. If the file cannot be decoded,
			// BitmapFactory returns null and that null is passed to saveImageToGallery.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory.decodeFile((filePath), options);
				
			CompressedCode.saveImageToGallery(bitmap, this);
				
			// The save toast is shown whatever saveImageToGallery did.
			Toast.makeText(SharedHighImageActivity.this, getString(R.string.save), Toast.LENGTH_SHORT).show();
			

			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Index of the page last reported by onPageScrolled, 0 until the first scroll. Delete uses it
	 * to pick the entry to remove.
	 */
	private int tempPostion=0; 
	
}
