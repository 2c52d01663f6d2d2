/*
 * Displays one product from a store's group: name, description, price with any percentage
 * discount, a pager of images and videos, and buttons to buy or edit, add to or remove from the
 * cart, and share. Product data comes either from intent extras plus the local database and cached
 * feed through loadData(true), or, when showNow is set, from a background GET in productDetail
 * that fills imageUrl and then calls loadData(false) on the UI thread. Buying builds an
 * "OrderPlaced" custom message in madeJsonForOrderPlace, writes it to the workspace, group-message
 * and queue tables, and opens the chat screen. A user who is not an active member is offered
 * popup, which posts a join request through JoinHandleRequest and postJoinHandleRequest; that
 * method stores admins, members, the handle and a pending workspace row. The static maps in
 * GroupMessageLoader, ContactsLoaderDB and Constant are read and updated throughout, so the flags
 * isActive, isDeleted and isAdmin follow whatever those maps hold.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.ProductDetailAdapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import contact.ContactsLoaderDB;
import contact.Photo;
import contact.UidDataClass;

import datastore.CartInfo;
import datastore.FetchDataForCountryCurrency;
import datastore.ProductImage;

import emoji.EmojiconTextView;

import enums.ContactColor;

import extra.ChatDetails;
import extra.GroupInfo;
import extra.GroupMessageLoader;
import extra.StoreInfo;
import extra.WorkspaceMsg;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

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
import utils.CirclePageIndicator;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;

public class ProductDetailsScreen extends AppCompatActivity {

    /**
     * Static handle to the live screen. onCreate sets it and onDestroy clears it, so other code
     * sees null once the screen is gone.
     */
    public static ProductDetailsScreen productDetailsScreen;
    /**
     * When true, onCreate fetches the product from the server instead of building it from extras
     * and the local database.
     */
    private boolean showNow;
    private String pid;
    /**
     * Id of the store's group. It is the key into GroupMessageLoader's maps and the cart rows, and
     * it is part of the product and download URLs.
     */
    private String chatId = "";
    private EmojiconTextView tv_name, poductDetailMsg;
    private TextView tv_price, discount, cut_price, buyBotton, addToCart;
    /**
     * discountValue is a percentage: the shown price is price minus price * discountValue / 100.
     */
    private double price,discountValue;
    /**
     * Formats with at most two fraction digits and no trailing zeros, so 170.0 prints as 170 and
     * 12.5 as 12.5.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");
    private ProductDetailAdapter adapter;
    private String name;
    private String  desc;
    /**
     * Media id that the loaders move to the front of imageUrl so the pager opens on it. It also
     * goes into cart rows and orders as the cover image.
     */
    private String featuredImage;
    /**
     * True while this product has a cart row for this store. loadData sets it from the database
     * and the cart button toggles it, which also switches the button label between add and remove.
     */
    private boolean isRemove;
    private SharedPreferences preferences;
    /**
     * Set in loadData when the current uid is among the group's admin uids. The buy button then
     * opens the edit screen and the cart button is hidden. Nothing in this class sets it back to
     * false.
     */
    private boolean isAdmin;
    private ProgressDialog progressDialog;
    private  ImageView btnShare;
    /**
     * Pager media list with the featured image at index 0. productDetail fills it on a background
     * thread, or loadData(true) fills it from the database. The adapter gets this same list.
     */
    private List<ProductImage> imageUrl;
    private ScrollView sv;
    /**
     * When true and showNow is false, onCreate overwrites the extras with the row from the local
     * products table.
     */
    private boolean ownData;
    private String handleName;
    /**
     * Admin uid passed to the join request. loadData leaves it as the last uid met while iterating
     * the group's admin set.
     */
    private String adminUid;
    private RelativeLayout bottomLayout;
    /**
     * Stock count from extras, the local row or the server. Orders always send quantity 1
     * regardless of it.
     */
    private long quantity;
    /**
     * Membership flags of the store group, 1 and 0 meaning active and not deleted. Buying and cart
     * changes need isActive == 1 and isDeleted == 0; any other pair leads to the join popup.
     */
    private int isActive = 0;
    private int isDeleted = 0;
    private Toolbar toolbar;
    private CirclePageIndicator mIndicator;
    private ViewPager viewPager;
    private String storeName;
    private String currency;
    private DBHelper mydb;
    private ProgressBar progressBar;
    /**
     * Request code for the storage-write permission request made by the share button.
     */
    private final int REQUEST_CODE_ASK_STORAGE = 126;
    /**
     * Cache folder for product images. Each file is named "<media id>.nomedia", and shareImage and
     * GetHighImage build the same path under it.
     */
    private String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/Product/Images";
    /**
     * Uuid of the first pager item, set by loadData. Kept apart from featuredImage: it is what
     * shareImage looks up on disk and downloads.
     */
    private String featureImage;

    /**
     * Copies fromFile to toFlie in 1 KB chunks and returns the destination File, or null when an
     * IOException occurs. try-with-resources closes both streams on either path, so the explicit
     * close calls only close them earlier.
     */
    private static File copyImage(String fromFile, String toFlie) {

        try (InputStream in = new FileInputStream(fromFile);
             OutputStream out = new FileOutputStream(toFlie)) {


            byte[] buf = new byte[1024];
            int len;
            // read gives -1 at end of file, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            return new File(toFlie);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Closes a stream while ignoring null and any IOException. The download error path uses it,
     * where either stream may never have been opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Decodes the file and scales it so its shorter side becomes 720 px, keeping the aspect ratio.
     * For a 1920x1080 image, width = 1920/1080*720 = 1280 and height = 720. A square 1000x1000
     * takes the else branch and becomes 720x720. Returns null if the decode yields no bitmap.
     */
    private static Bitmap getCompress(String sPath) {
        int width;
        int height;
        Bitmap newBitmap = null;
        final int MIN_SIZE = 720;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // A full decode, not bounds only, so a source bitmap exists to scale; outWidth and
        // outHeight are still filled by the decode.
        newOpts.inJustDecodeBounds = false;
        newOpts.inMutable = true;
        final Bitmap bitmap = BitmapFactory.decodeFile(sPath, newOpts);
        final int oWidth = newOpts.outWidth;
        final int oHeight = newOpts.outHeight;
        // Landscape images fix the height at 720. Portrait and square images take the else branch
        // and fix the width.
        if (oWidth > oHeight) {
            width = (int) (((double) oWidth / (double) oHeight) * MIN_SIZE);
            height = MIN_SIZE;
        } else {
            width = MIN_SIZE;
            height = (int) (((double) oHeight / (double) oWidth) * MIN_SIZE);
        }
        if (bitmap != null) {
            newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        // The unscaled source is recycled because only the scaled copy is returned.
        if (bitmap != null) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * Double-checked lock on the class. Returns the screen stored by onCreate, or else a bare
     * instance made with new, which has not been through onCreate, so its views and preferences
     * are unset.
     */
    public static ProductDetailsScreen getInstance() {
        if (productDetailsScreen == null) {
            synchronized (ProductDetailsScreen.class) {
                if (productDetailsScreen == null)
                    productDetailsScreen = new ProductDetailsScreen();
            }
        }
        return productDetailsScreen;
    }

    /**
     * Builds the in-memory copy of a workspace row. Note the mapping: lastHeader goes to ack, iDel
     * to isDecline and grpName to name. postJoinHandleRequest uses it so Constant.workspaceMsgMap
     * matches the row it just inserted.
     */
    private WorkspaceMsg getWorkSpaceMsg(int id,String fromType, String typeId, String msgGet, String lastHeader, long dateTime, String chatMode, String chatModeType, int iActive,
                                         int iDel, String grpName, int messageType, int readFlag,String msgCastType, int numMsg,
                                         int msgStatus, String lastSenderName, String lastUUID) {
        WorkspaceMsg workspaceData = new WorkspaceMsg();
        workspaceData.setAck(lastHeader);
        workspaceData.setDateTime(dateTime);
        workspaceData.setChatMode(chatMode);
        workspaceData.setChatModeType(chatModeType);
        workspaceData.setIsActive(iActive);
        workspaceData.setIsDecline(iDel);
        workspaceData.setName(grpName);
        workspaceData.setMessage(msgGet);
        workspaceData.setMessageRead(readFlag);
        workspaceData.setId(id);
        workspaceData.setType(fromType);
        workspaceData.setTypeId(typeId);
        workspaceData.setMessageType(messageType);
        workspaceData.setMsgCast(msgCastType);
        workspaceData.setMsgCount(numMsg);
        workspaceData.setMsgStatus(msgStatus);
        workspaceData.setSenderName(lastSenderName);
        workspaceData.setMsgUUID(lastUUID);
        return workspaceData;
    }

    /**
     * Fills the views from the current fields and decides the user's role. With load true it first
     * builds imageUrl from the local product-image table, falling back to the cached feed. With
     * load false it expects productDetail to have filled imageUrl already. It then rebuilds the
     * pager adapter and the price labels, so it must run on the UI thread after the views are
     * bound in onCreate.
     */
    private void loadData(boolean load){
        toolbar.setTitle(name);
        tv_name.setText(name);
        poductDetailMsg.setText(desc);
        // Store name and currency from the store map take priority over the intent extras.
        if (GroupMessageLoader.storeMap.containsKey(chatId)){
            StoreInfo storeInfo = GroupMessageLoader.storeMap.get(chatId);
            storeName = storeInfo.getsName();
            currency = storeInfo.getCurrency();
        }
        if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
            GroupInfo groupinfomation = GroupMessageLoader.groupMsgMap.get(chatId);
            isActive = groupinfomation.getIsActive();
            isDeleted = groupinfomation.getIsDeleted();
            handleName = groupinfomation.getGrpName();
            // Inside a known group, the feed supplies store data only when the store map left
            // storeName empty.
            if (Constant.fetchFeed != null && (storeName == null || storeName.isEmpty())) {
                storeName = Constant.fetchFeed.getStoreName();
                currency = Constant.fetchFeed.getCurrency();
            }
            // The user counts as admin only if their uid is in the group's admin set. Otherwise
            // adminUid keeps the uid that comes last in the set's iteration order, for a later
            // join request.
            if (groupinfomation.adminUIds.contains(preferences.getString("uid", ""))) {
                isAdmin = true;
            } else {
                for (String s : groupinfomation.adminUIds) {
                    adminUid = s;
                }
            }

        }else{
            // The group is not known locally, so the user is not a member. The handle, store name
            // and currency come from the feed, and isActive stays 0, so both buttons lead to the
            // join popup.
            if (Constant.fetchFeed  != null){
                handleName = Constant.fetchFeed.getHandleName();
                storeName = Constant.fetchFeed.getStoreName();
                currency = Constant.fetchFeed.getCurrency();
            }
        }
        // Admins get an Edit label on the buy button and no cart button.
        if (isAdmin) {
            buyBotton.setText(getString(R.string.edit));
            addToCart.setVisibility(View.GONE);
        } else {
            buyBotton.setText(getString(R.string.buy));
            // A count of 0 cart rows for this pid and store shows "add"; any other count shows
            // "remove" and sets isRemove.
            int isExist = mydb.getCartDataCount(pid,chatId);
            if (isExist == 0) {
                addToCart.setText(getString(R.string.addToCart));
                isRemove = false;
            } else {
                addToCart.setText(getString(R.string.remove));
                isRemove = true;
            }
            addToCart.setVisibility(View.VISIBLE);
        }
        // Only the non-server path asks for this. productDetail has already filled imageUrl before
        // it calls loadData(false).
        if (load) {
            Cursor productImages = mydb.getProductImage(pid);
            while (productImages.moveToNext()) {
                String imgid = productImages.getString(productImages.getColumnIndex("pm_media_url"));
                String type = productImages.getString(productImages.getColumnIndex("pm_type"));
                String pmPath = productImages.getString(productImages.getColumnIndex("pm_path"));
                // The featured image is inserted at the front and every other row is appended.
                // Rows A, B, C with B featured give [B, A, C].
                if (featuredImage != null && featuredImage.compareTo(imgid) == 0) {
                    ProductImage productImage = new ProductImage();
                    productImage.setUuid(imgid);
                    productImage.setType(type);
                    productImage.setStoragePath(pmPath);
                    imageUrl.add(0, productImage);
                } else {
                    ProductImage productImage = new ProductImage();
                    productImage.setUuid(imgid);
                    productImage.setType(type);
                    productImage.setStoragePath(pmPath);
                    imageUrl.add(productImage);
                }
            }
            productImages.close();
            // The fallback runs only when the table had no rows. It takes the feed product whose
            // pid matches; images come first, then videos. Feed entries get no storage path.
            if (imageUrl.size() == 0) {
                if (Constant.fetchFeed != null) {
                    for (int i = 0; i < Constant.fetchFeed.getProArr().size(); i++) {
                        if (pid.compareTo(Constant.fetchFeed.getProArr().get(i).getPid()) == 0) {
                            List<String> imgurl = Constant.fetchFeed.getProArr().get(i).getImagesArr();
                            List<String> videoUrl = Constant.fetchFeed.getProArr().get(i).getVideoArr();

                            for (int k = 0; k < imgurl.size(); k++) {
                                String imgid = imgurl.get(k);
                                if (featuredImage != null && featuredImage.compareTo(imgid) == 0) {
                                    ProductImage productImage = new ProductImage();
                                    productImage.setUuid(imgid);
                                    productImage.setType("image");
                                    imageUrl.add(0, productImage);
                                } else {
                                    ProductImage productImage = new ProductImage();
                                    productImage.setUuid(imgid);
                                    productImage.setType("image");
                                    imageUrl.add(productImage);
                                }
                            }

                            for (int j = 0; j < videoUrl.size(); j++) {
                                String videoId = videoUrl.get(j);
                                ProductImage productImage = new ProductImage();
                                productImage.setUuid(videoId);
                                productImage.setType("video");
                                imageUrl.add(productImage);
                            }
                        }
                    }
                }
            }
        }
        // With a featured match, this is the featured image; otherwise it is the first item
        // loaded. An empty list leaves featureImage unchanged.
        if (imageUrl.size() >0){
            featureImage = imageUrl.get(0).getUuid();
        }
        // The adapter is recreated on each call and holds the same imageUrl list.
        adapter = new ProductDetailAdapter(ProductDetailsScreen.this, imageUrl,chatId,pid);
        viewPager.setAdapter(adapter);

        mIndicator.setViewPager(viewPager);
        // Discount amount in currency. With price 200 and discount 15, amount is 30, so tv_price
        // reads symbol+"170" and cut_price reads symbol+"200".
        final double amount = (price * discountValue) / 100;
        // The symbol comes from the currency-code map when the code is known. A missing, empty or
        // unknown code falls back to "$".
        if ( currency != null && !currency.isEmpty()) {
            if (ApplicationLoader.currencyMapCode.containsKey(currency)){
                FetchDataForCountryCurrency currencyData = ApplicationLoader.currencyMapCode.get(currency);
                tv_price.setText(currencyData.getCountrySymbol() + decimalFormat.format(price - amount));
                cut_price.setText(currencyData.getCountrySymbol()+ decimalFormat.format(price));
            }else{
                tv_price.setText("$" + decimalFormat.format(price - amount));
                cut_price.setText("$" + decimalFormat.format(price));
            }
        } else {
            tv_price.setText("$" + decimalFormat.format(price - amount));
            cut_price.setText("$" + decimalFormat.format(price));
        }
        // Strikes through the original price. It is shown only when a discount applies.
        cut_price.setPaintFlags(cut_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // With discount 15 the label reads "(15" followed by the off string and ")". A zero
        // discount hides both the label and the struck price.
        if (discountValue !=0){
            discount.setText("("+decimalFormat.format(discountValue) + getString(R.string.off) + ")");
            discount.setVisibility(View.VISIBLE);
            cut_price.setVisibility(View.VISIBLE);
        }else{
            discount.setVisibility(View.GONE);
            cut_price.setVisibility(View.GONE);
        }

    }

    /**
     * Runs on the JoinHandleRequest worker thread and blocks until the POST completes. On 200 it
     * mirrors the joined handle into the local tables and the static maps, then marks the group
     * active or pending. On 400 it shows a plain-text body as a popup, and on 409 a generic error.
     * Returns the response body for 200 and 400, and "" for any other code or exception.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postJoinHandleRequest(String urls, String eUid) {
        OkHttpClient client;
        Response responses = null;
        String jsonData = "";
        try {
            client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            // An empty body is built because OkHttp needs one for a POST; the request carries only
            // the appId and uid headers.
            RequestBody body = RequestBody.create(null, new byte[]{});
            Request request = new Request.Builder()
                    .url(urls)
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body)
                    .build();

            responses = client.newCall(request).execute();
            if (responses != null && responses.code() == 200) {
                DBHelper mydb = DBHelper.getInstance(this);
                // An OkHttp body can be read only once, so it is kept in jsonData and parsed from
                // there.
                jsonData = responses.body().string();
                JSONObject jObject = new JSONObject(jsonData);
                String handleId = jObject.optString("gid");
                String handleTitle = jObject.optString("grpName");
                boolean isPrivate = jObject.optBoolean("isPrivate");
                String thambnailUrl = jObject.optString("img");
                String handleDesc = jObject.optString("desc");
                JSONArray admin = jObject.optJSONArray("admin");
                Set<String> adminUids = new HashSet<String>();
                // The admin uid from the popup wins. When it is null or empty, the first admin in
                // the response is used instead.
                String adminUId = eUid;
                for (int j = 0; j < admin.length(); j++) {
                    JSONObject adminObject = admin.getJSONObject(j);
                    String name = adminObject.optString("name");
                    String thambnailUrl1 = adminObject.optString("img");
                    String uid = adminObject.optString("uid");
                    if (adminUId == null || adminUId.isEmpty()) {
                        adminUId = uid;
                    }
                    String status = adminObject.optString("status");
                    adminUids.add(uid);
                    mydb.upsertGroupAdminData(handleId, uid);
                    // If the admin is a known phone contact, the member row links to that
                    // contact's row. Otherwise tableId stays 0 and tableName stays "".
                    Cursor cursor = mydb.getPhoneDetailByUid(uid);
                    String tableName = "";
                    int tableId = 0;
                    int member;
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        tableId = cursor.getInt(cursor.getColumnIndex("phone_id"));
                        tableName = "phoneTable";
                    }
                    cursor.close();
                    // A member row is written only when none exists for this handle and uid, so
                    // joining again adds no duplicate.
                    Cursor groupMem = mydb.getGroupMemberGIDUid(handleId, "EtherGrpMember", uid);
                    if (groupMem.getCount() == 0) {
                        member = 0;
                    } else {
                        member = 1;
                    }
                    groupMem.close();
                    if (member == 0) {
                        mydb.upsertGroupMemberDataForHandle(handleId, tableId, tableName, uid);
                    }

                    // Updates or creates the in-memory entry so the admin's name and status can
                    // show without a reload.
                    if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                        UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                        uidDataClass.setFirstName(name);
                        uidDataClass.setLastName("");
                        uidDataClass.setStatus(status);
                    } else {
                        UidDataClass uidDataClass = new UidDataClass();
                        uidDataClass.setFirstName(name);
                        uidDataClass.setLastName("");
                        uidDataClass.setStatus(status);
                        ContactsLoaderDB.uidMap.put(uid, uidDataClass);
                    }
                    // Updates the photo row if it exists, else inserts one, then does the same for
                    // the in-memory avatar map. An empty avatar URL skips this step.
                    if (thambnailUrl1 != null && !thambnailUrl1.isEmpty()) {
                        Cursor cursor1 = mydb.getPhotoDetailsByPhotoId(uid);
                        if (cursor1.getCount() > 0) {
                            cursor1.close();
                            mydb.updateUserPhoto(uid, thambnailUrl1);
                        } else {
                            cursor1.close();
                            mydb.insertPhotoDetails(uid, thambnailUrl1, "");
                        }
                        if (ContactsLoaderDB.imageMap.containsKey(uid)) {
                            Photo photo = ContactsLoaderDB.imageMap.get(uid);
                            photo.setAvatar(thambnailUrl1);
                        } else {
                            Photo photo = new Photo();
                            photo.setAvatar(thambnailUrl1);
                            photo.setServerUid(uid);
                            ContactsLoaderDB.imageMap.put(uid, photo);
                        }
                    }
                    if (name != null && !name.isEmpty()) {
                        mydb.insertUserServerInfo(uid, name, "", status);
                    }
                }
                // Random index from 1 to 7 into ContactColor.values(), so the enum needs at least
                // eight constants.
                int contactColor = new Random().nextInt(7) + 1;
                // Member limit from preferences: 5000 by default for public handles and 15000 for
                // private ones.
                int memLimit = preferences.getInt("limitHandle", 5000);
                if (isPrivate){
                    memLimit = preferences.getInt("limitHandlePrivate", 15000);
                }
                // No handle row means insert; otherwise the row is updated, so joining again
                // refreshes the title, description and admin.
                int isAdminuid = mydb.checkHandleCountByGid(handleId);
                if (isAdminuid == 0) {
                    mydb.insertHandleDetails(handleId, handleTitle, handleDesc, thambnailUrl, "", adminUId, isPrivate ? 1 : 0,
                            0, ContactColor.values()[contactColor].toString(), 0, 1, memLimit, 0, "joinHandle", 0);
                } else {
                    mydb.updateHandleDetails(handleId, handleTitle, handleDesc, thambnailUrl, "", adminUId, isPrivate ? 1 : 0,
                            0, ContactColor.values()[contactColor].toString(), 0, 1, memLimit, 0, "joinHandle", 0);
                }

                // optString turns a JSON null into the text "null", which is treated as no
                // thumbnail.
                if (thambnailUrl != null && thambnailUrl.equals("null")) {
                    thambnailUrl = "";
                }
                // With a thumbnail, the group gets the avatar URL and an image flag of false.
                // Without one, the flag is true and the random colour code is stored instead.
                if (thambnailUrl != null && !thambnailUrl.isEmpty()) {
                    GroupInfo groupinformation;
                    if (GroupMessageLoader.groupMsgMap.containsKey(handleId)) {
                        groupinformation = GroupMessageLoader.groupMsgMap.get(handleId);
                    } else {
                        groupinformation = new GroupInfo();
                        GroupMessageLoader.groupMsgMap.put(handleId, groupinformation);
                    }
                    groupinformation.setGrpId(handleId);
                    groupinformation.setUsersAvatarLowRes(thambnailUrl);
                    groupinformation.setImgFlag(false);
                    groupinformation.setGrpName(handleTitle);
                    groupinformation.setAdminUid(adminUId);
                    groupinformation.adminUIds.addAll(adminUids);
                    groupinformation.setIsPrivate(isPrivate ? 1 : 0);
                    groupinformation.setMemberCount(1);
                    groupinformation.setIsHandle(true);
                    groupinformation.setHandleType("joinHandle");
                    groupinformation.setDesc(handleDesc);
                } else {
                    GroupInfo groupinformation;
                    if (GroupMessageLoader.groupMsgMap.containsKey(handleId)) {
                        groupinformation = GroupMessageLoader.groupMsgMap.get(handleId);
                    } else {
                        groupinformation = new GroupInfo();
                        GroupMessageLoader.groupMsgMap.put(handleId, groupinformation);
                    }
                    groupinformation.setImgFlag(true);
                    groupinformation.setGrpId(handleId);
                    groupinformation.setGrpName(handleTitle);
                    groupinformation.setAdminUid(adminUId);
                    groupinformation.adminUIds.addAll(adminUids);
                    groupinformation.setIsPrivate(isPrivate ? 1 : 0);
                    groupinformation.setMemberCount(1);
                    groupinformation.setIsHandle(true);
                    groupinformation.setHandleType("joinHandle");
                    groupinformation.setColorCode(ContactColor.values()[contactColor].toString());
                    groupinformation.setDesc(handleDesc);
                }
                long currentTime = new DateTime().getMillis();
                // 0 means the handle has no workspace row yet, so a pending "waiting for admin
                // approval" row of type 29 is created.
                int insertgrpmsg = mydb.getWorkspaceIdByGid(handleId, "EtherGrp");
                if (insertgrpmsg == 0) {
                    int wsId = preferences.getInt("wsId", 1);
                    mydb.insertworkspacemsgtable_data(wsId, "EtherGrp", handleId, getString(R.string.waitingForAdminapproval), "1", currentTime, 0, "",
                            "", 0, 29, 0, "", 0, 0, "", "", 0);
                    // The id counter is bumped once the row is in. With wsId 12, the row uses 12
                    // and the next insert will use 13.
                    ApplicationLoader.editSharedInt("wsId", (wsId + 1));
                    WorkspaceMsg msgInfo = getWorkSpaceMsg(wsId,"EtherGrp", handleId, getString(R.string.waitingForAdminapproval), "0", currentTime, "",
                            "", 0, 0, handleTitle, 29, 0, "", 0, 0, "", "");
                    Constant.workspaceMsgMap.put(wsId, msgInfo);
                    // Key format "EtherGrp"+gid. Other code rebuilds the same key to find the
                    // row's index in workspaceMsgMap.
                    String typeId = "EtherGrp".trim() + handleId.trim();
                    Constant.msgKeyMap.put(typeId, wsId);
                } else {
                    // An existing workspace row is reset to the pending state, and so is its
                    // in-memory copy when the key map has it.
                    GroupInfo groupinformation;
                    if (GroupMessageLoader.groupMsgMap.containsKey(handleId)) {
                        groupinformation = GroupMessageLoader.groupMsgMap.get(handleId);
                    } else {
                        groupinformation = new GroupInfo();
                        GroupMessageLoader.groupMsgMap.put(handleId, groupinformation);
                    }
                    groupinformation.setIsDeleted(0);
                    groupinformation.setIsActive(0);
                    mydb.updateworkspacemsgtable_data("EtherGrp", handleId, getString(R.string.waitingForAdminapproval), "1", currentTime, 0, "",
                            "", 0, 29, 0, "", 0, 0, "", "", 0);
                    String typeId = "EtherGrp" + handleId.trim();
                    if (Constant.msgKeyMap.containsKey(typeId)) {
                        int index = Constant.msgKeyMap.get(typeId);
                        if (Constant.workspaceMsgMap.containsKey(index)) {
                            WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(index);
                            workspaceMsg.setAck("0");
                            workspaceMsg.setChatMode("");
                            workspaceMsg.setChatModeType("");
                            workspaceMsg.setIsActive(0);
                            workspaceMsg.setIsDecline(0);
                            workspaceMsg.setName(handleTitle);
                            workspaceMsg.setMsgCast("");
                            workspaceMsg.setMsgStatus(0);
                            workspaceMsg.setMessage(getString(R.string.waitingForAdminapproval));
                        }
                    }
                }
                // More than one member row for the handle, or the approval already received over
                // the socket, makes the group active at once. Otherwise the group stays inactive.
                int adminCount = mydb.getMemberCount(handleId);
                if (adminCount > 1 || GroupMessageLoader.groupMsgMap.get(handleId).getIsActive() == 1) {
                    mydb.updateWorkspaceByGid(handleId, 1, 5);
                    mydb.updateGroupIsActiveByGid(handleId, 1);
                    mydb.updateHandleIsActiveByGid(handleId, 1);
                    GroupInfo groupinformation;
                    if (GroupMessageLoader.groupMsgMap.containsKey(handleId)) {
                        groupinformation = GroupMessageLoader.groupMsgMap.get(handleId);
                    } else {
                        groupinformation = new GroupInfo();
                        GroupMessageLoader.groupMsgMap.put(handleId, groupinformation);
                    }
                    groupinformation.setIsDeleted(0);
                    groupinformation.setIsActive(1);
                    // A non-empty latest message makes the workspace show it as type 7. Otherwise
                    // the start-your-chat prompt is shown as type 3.
                    String startmsgValue = mydb.getGroupMsg(handleId, 1);

                    if (startmsgValue != null && !startmsgValue.isEmpty()) {
                        mydb.updateWorkspaceByGidMessage(handleId, startmsgValue, 7, "", "");
                    } else {
                        mydb.updateWorkspaceByGidMessage(handleId, ApplicationLoader.getContext().getString(R.string.startYourChatMessageCommunication), 3, "", "");
                    }


                    String typeId = "EtherGrp" + handleId.trim();
                    if (Constant.msgKeyMap.containsKey(typeId)) {
                        int index = Constant.msgKeyMap.get(typeId);
                        if (Constant.workspaceMsgMap.containsKey(index)) {
                            WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(index);
                            workspaceMsg.setMessageType(5);
                            workspaceMsg.setIsActive(1);
                            workspaceMsg.setMsgCast("");
                            if (startmsgValue != null && !startmsgValue.isEmpty()) {
                                workspaceMsg.setMessage(startmsgValue);
                                workspaceMsg.setMessageType(7);
                            } else {
                                workspaceMsg.setMessage(ApplicationLoader.getContext().getString(R.string.startYourChatMessageCommunication));
                                workspaceMsg.setMessageType(3);
                            }
                        }
                    }
                } else {
                    GroupInfo groupinformation;
                    if (GroupMessageLoader.groupMsgMap.containsKey(handleId)) {
                        groupinformation = GroupMessageLoader.groupMsgMap.get(handleId);
                    } else {
                        groupinformation = new GroupInfo();
                        GroupMessageLoader.groupMsgMap.put(handleId, groupinformation);
                    }
                    groupinformation.setIsDeleted(0);
                    groupinformation.setIsActive(0);
                }
                // Set once every local write for the join has finished.
                Constant.joinApiComplete = true;

                // This method runs off the main thread, so the toast is posted to the UI thread.
                ProductDetailsScreen.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(ProductDetailsScreen.this, getString(R.string.joinSuccessMsg), Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (responses != null && responses.code() == 400) {
                final String str = responses.body().string();
                // Only a non-empty body that does not start with "{" is shown as a popup. JSON
                // error bodies are only returned.
                if (str != null && !str.isEmpty() && !str.startsWith("{")) {
                    ProductDetailsScreen.this.runOnUiThread(new Runnable() {
                        public void run() {
                            CompressedCode.popup(ProductDetailsScreen.this, str);
                        }
                    });
                }
                jsonData = str;
            } else if (responses != null && responses.code() == 409) {
                ProductDetailsScreen.this.runOnUiThread(new Runnable() {
                    public void run() {
                        CompressedCode.popup(ProductDetailsScreen.this, getString(R.string.unableError));
                    }
                });

            }
            // The response is closed after every branch, and a failure while closing is logged.
            if (responses != null) {
                try {
                    responses.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    ApplicationLoader.trackException(e);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ApplicationLoader.trackException(e);
        }
        return jsonData;
    }

    /**
     * Blocking GET run on the GetProductDetail worker thread. On 200 it overwrites name,
     * description, price, quantity, featured image and discount, fills imageUrl with the featured
     * image first and videos last, then calls loadData(false) on the UI thread. On 404 it shows a
     * popup and leaves the progress bar up. Any other code, or an exception, reveals the layout
     * without loading new data.
     */
    private void productDetail(String urls) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(urls)
                .addHeader("Content-Type", "application/json")
                .addHeader("appId", preferences.getString("appId", ""))
                .addHeader("uid", preferences.getString("uid", ""))
                .get()
                .build();

        Response responses;
        try {
            responses = client.newCall(request).execute();
            if (responses != null && responses.code() == 200) {
                String serverResponse = responses.body().string();
                JSONObject jsonObject = new JSONObject(serverResponse);
                 name = jsonObject.optString("name");
                desc = jsonObject.optString("description");
                jsonObject.optString("category");
                jsonObject.optString("sub_category");
                jsonObject.optString("tags");
                 price = jsonObject.optDouble("price");
                 quantity = jsonObject.optLong("quantity");
                jsonObject.optBoolean("active");
                // A missing featuredImage gives "", so no image matches and the server's order is
                // kept.
                featuredImage = jsonObject.optString("featuredImage");
                // A missing discount defaults to 0, which hides the discount label and the struck
                // price in loadData.
                discountValue = jsonObject.optDouble("discount", 0);
                // isNull is true for both a missing key and a JSON null, so either skips the
                // array.
                if (!jsonObject.isNull("images")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("images");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String imgid = jsonArray.getString(i);
                        if (featuredImage.compareTo(imgid) == 0) {
                            ProductImage productImage = new ProductImage();
                            productImage.setUuid(imgid);
                            productImage.setType("image");
                            imageUrl.add(0,productImage);
                        }else {
                            ProductImage productImage = new ProductImage();
                            productImage.setUuid(imgid);
                            productImage.setType("image");
                            imageUrl.add(productImage);
                        }
                    }
                }
                if (!jsonObject.isNull("videos")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("videos");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String imgid = jsonArray.getString(i);
                        ProductImage productImage = new ProductImage();
                        productImage.setUuid(imgid);
                        productImage.setType("video");
                        imageUrl.add(productImage);
                    }
                }
                // View changes must happen on the main thread. loadData(false) does not touch the
                // image table because imageUrl is already filled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadData(false);
                        progressBar.setVisibility(View.GONE);
                        sv.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                });
            } else if (responses != null && responses.code() == 404) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CompressedCode.popup(ProductDetailsScreen.this, getString(R.string.productNotAvailable));
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        sv.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                });

            }
            if (responses != null)
                responses.close();
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    sv.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    CompressedCode.popup(ProductDetailsScreen.this, getString(R.string.unableError));
                }
            });
        }
    }


    /**
     * Runs productDetail on a worker thread. Its result is always null, and onDetailFetched has no
     * body, so all UI updates come from productDetail's runOnUiThread blocks.
     */
    private class GetProductDetail extends AsyncTask {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchProductDetail((String[]) params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object result) {
            this.onDetailFetched((String) result);
        }

        protected String fetchProductDetail(String... urls) {
            productDetail(urls[0]);
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onDetailFetched(String fetchMessage) {

        }


    }


    /**
     * Shows a modal progress dialog, posts the join request on a worker thread, then dismisses the
     * dialog. It keeps the admin uid given by popup for postJoinHandleRequest.
     */
    private class JoinHandleRequest extends AsyncTask {

        private String adminUid;

        public JoinHandleRequest(String uid) {
            this.adminUid = uid;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] params) {
            return postJoinRequest((String[]) params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object result) {
            this.dismissProgressDialog((String) result);
        }

        @Override
        protected void onPreExecute() {
            // API 19 and lower get the default dialog theme; newer versions get the app's dialog
            // style.
            if (Build.VERSION.SDK_INT <= 19) {
                progressDialog = new ProgressDialog(ProductDetailsScreen.this);
            } else {
                progressDialog = new ProgressDialog(ProductDetailsScreen.this, R.style.MyAppDialog);
            }
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        /**
         * The result is ignored. Dismissal is guarded, and any exception from it is dropped.
         */
        protected void dismissProgressDialog(String result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String postJoinRequest(String... urls) {
            return postJoinHandleRequest(urls[0], adminUid);
        }


    }

    /**
     * Asks the receive service to refresh cart state before the screen closes, so changes made
     * here show elsewhere.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EtherReceiveMsgServiceClass.refreshAddtoCart();
        finish();
    }

    /**
     * The order matters: preferences, database and views must be set up and imageUrl created
     * before either loading path runs, because loadData and productDetail use them all.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_products_screen_activity);
        // Preferences file holding the uid, appId, limits and id counters used across this screen.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        mydb = DBHelper.getInstance(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        TextView done = (TextView) toolbar.findViewById(R.id.done);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setLogo(R.drawable.topbar_icon);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottim);
        productDetailsScreen = this;
        Intent i = getIntent();
        showNow = i.getBooleanExtra("showNow", false);
        name = i.getStringExtra("name");
        storeName = i.getStringExtra("storeName");
        currency = i.getStringExtra("currency");
        price = i.getDoubleExtra("price", 0);
        desc = i.getStringExtra("desc");
        pid = i.getStringExtra("pid");
        discountValue = i.getDoubleExtra("discount",0);
        chatId = i.getStringExtra("chatId");
        featuredImage = i.getStringExtra("featuredImage");
        quantity = i.getLongExtra("quantity", 0);
        ownData = i.getBooleanExtra("ownData", false);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tv_name = (EmojiconTextView) findViewById(R.id.pName);
        cut_price = (TextView) findViewById(R.id.cut_price);
        discount = (TextView) findViewById(R.id.discount);
        tv_price = (TextView) findViewById(R.id.price);
        sv = (ScrollView) findViewById(R.id.scrollView);
        poductDetailMsg = (EmojiconTextView) findViewById(R.id.poductDetailMsg);
        buyBotton = (TextView) findViewById(R.id.buyBotton);
        addToCart = (TextView) findViewById(R.id.addToCart);
        btnShare = (ImageView) findViewById(R.id.btnShare);
        imageUrl = new ArrayList<>();
        toolbar.setTitle(getString(R.string.productDetial));
        setSupportActionBar(toolbar);
        // Online: the content is hidden, the progress bar shown, and the GET started on the thread
        // pool. Offline: only a popup appears and loadData is not called.
        if (showNow) {
            boolean online = ConnectionDetector.isOnline(ProductDetailsScreen.this);
            if (online) {
                // For example, getLink() + "store/<chatId>/products/<pid>".
                String getProductLink = ApplicationLoader.getLink() + "store/" + chatId + "/products/" + pid;
                progressBar.setVisibility(View.VISIBLE);
                sv.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                new GetProductDetail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{getProductLink});
            } else {
                CompressedCode.popup(ProductDetailsScreen.this, getString(R.string.no_internet));
            }
        } else {
            progressBar.setVisibility(View.GONE);
            // Values from the local products table replace the extras only when a row exists for
            // the pid; otherwise the extras stay.
            if (ownData) {
                Cursor productDetail = mydb.getProductByPid(pid);
                if (productDetail.getCount() > 0) {
                    productDetail.moveToFirst();
                    name = productDetail.getString(productDetail.getColumnIndex("p_title"));
                    desc = productDetail.getString(productDetail.getColumnIndex("p_desc"));
                    discountValue = productDetail.getDouble(productDetail.getColumnIndex("p_discount"));
                    price = productDetail.getDouble(productDetail.getColumnIndex("p_price"));
                    quantity = productDetail.getLong(productDetail.getColumnIndex("p_quantity"));
                }
                productDetail.close();
            }
            // Runs on the main thread and reads product images from the database before it binds
            // the pager.
            loadData(true);
        }
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and up, a denied storage-write permission triggers a request and
                // returns without sharing, so the user taps again after granting.
                if (Build.VERSION.SDK_INT >= 23) {
                    int writepermission = ContextCompat.checkSelfPermission(ProductDetailsScreen.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (writepermission == PackageManager.PERMISSION_DENIED) {
                        requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_ASK_STORAGE);
                        return;
                    }
                }
                shareImage();
            }
        });
        buyBotton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Admins open the product editor with editPro set. Everyone else has the
                // membership flags re-read from the group map, since a join may have changed them
                // after loadData ran.
                if (isAdmin) {
                    Intent intent = new Intent(ProductDetailsScreen.this, AddProductScreenActivity.class);
                    intent.putExtra("editPro", true);
                    intent.putExtra("chatId", chatId);
                    intent.putExtra("pid", pid);
                    startActivity(intent);
                } else {
                    if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                        GroupInfo groupinformation = GroupMessageLoader.groupMsgMap.get(chatId);
                        isActive = groupinformation.getIsActive();
                        isDeleted = groupinformation.getIsDeleted();
                    }
                    if (isActive == 1 && isDeleted == 0) {
                        boolean online = ConnectionDetector.isOnline(ProductDetailsScreen.this);
                        if (online) {
                            List<CartInfo> cartInfos = new ArrayList<>();
                            // The order carries the discounted unit price. With price 50 and
                            // discount 10, amount is 5 and finalPrice is 45.
                            final double amount = (price * discountValue) / 100;
                            double finalPrice = price - amount;
                            // "Buy now" orders one item (quantity holds the stock).
                            CartInfo cartInfo = new CartInfo(pid,chatId,name,discountValue,finalPrice,1,featuredImage,storeName,currency);
                            cartInfos.add(cartInfo);
                            madeJsonForOrderPlace(cartInfos, preferences);
                        } else {
                            CompressedCode.popup(ProductDetailsScreen.this, getString(R.string.no_internet));
                        }

                    } else {
                        // Not an active member: the join popup appears only when a handle name is
                        // known; otherwise the tap does nothing.
                        if (handleName != null && !handleName.isEmpty()) {
                            popup(ProductDetailsScreen.this, getString(R.string.joinMsgOnBuy), handleName, mydb, chatId, preferences, adminUid);
                        }
                    }
                }
            }
        });

        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags are re-read for the same reason as the buy button; inactive users get the
                // join popup when a handle name is known.
                if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                    GroupInfo groupinformation = GroupMessageLoader.groupMsgMap.get(chatId);
                    isActive = groupinformation.getIsActive();
                    isDeleted = groupinformation.getIsDeleted();
                }
                if (isActive ==1 && isDeleted ==0) {
                    // Removing deletes the cart row for this pid and store and flips the label
                    // back to add.
                    if (isRemove){
                        isRemove = false;
                        mydb.deleteCart(pid,chatId);
                        addToCart.setText(getString(R.string.addToCart));
                        Toast.makeText(ProductDetailsScreen.this, ProductDetailsScreen.this.getString(R.string.removeFromCart), Toast.LENGTH_SHORT).show();
                    }else{
                        // The cart row stores the undiscounted price together with the discount
                        // percentage and quantity 1.
                        mydb.insertCartData(pid,chatId,name,discountValue,price,1,featuredImage,storeName,currency);
                        addToCart.setText(getString(R.string.remove));
                        isRemove = true;
                        Toast.makeText(ProductDetailsScreen.this, ProductDetailsScreen.this.getString(R.string.addFromCart), Toast.LENGTH_SHORT).show();
                    }

                }else{
                    if (handleName != null && !handleName.isEmpty()) {
                        popup(ProductDetailsScreen.this, getString(R.string.joinMsgOnBuy), handleName, mydb, chatId, preferences, adminUid);
                    }
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        done.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the static field does not point at a destroyed screen.
        productDetailsScreen = null;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's back arrow behaves like back: it refreshes the cart and finishes. It
            // then falls through to the superclass call.
            case android.R.id.home:
                EtherReceiveMsgServiceClass.refreshAddtoCart();
                finish();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Shares the cached file of featureImage when it exists. The file is copied to the storage
     * root as onemsg_<millis>.png, then sent with text built from the shown name, price and
     * description. With no cached file, GetHighImage downloads it and shares it the same way. For
     * featureImage "abc" the cache path is fullPath + "/abc.nomedia".
     */
    private void shareImage() {

        final String imagePath = fullPath+"/"+featureImage + ".nomedia";
        final File file = new File(imagePath);
        if (file.exists()) {
            final String image;
            Uri imageUri;
            try {
                // The millisecond timestamp gives each share its own file name.
                image = "/onemsg_" + String.valueOf(System.currentTimeMillis()) + ".png";
                final String getSaveImagePath = Environment.getExternalStorageDirectory() + image;
                imageUri = Uri.fromFile(copyImage(imagePath, getSaveImagePath));
                Toast.makeText(ProductDetailsScreen.this, getString(R.string.openSharePopup), Toast.LENGTH_SHORT).show();
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                String name = tv_name.getText().toString().trim();
                String price = tv_price.getText().toString().trim();
                String desc = poductDetailMsg.getText().toString().trim();
                shareIntent.setType("image/*");
                // Text is read from the views, so the price includes the currency symbol and any
                // discount.
                shareIntent.putExtra(Intent.EXTRA_TEXT, name+"\n"+price+"\n"+desc);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getSaveImagePath);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
            }
        }else{
            // Download URL: getLowAvatr() + chatId + "/" + pid + "/" + featureImage.
            String getHighDownloadUrl = ApplicationLoader.getLowAvatr() + chatId+"/"+pid+"/"+featureImage;
            new GetHighImage(featureImage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{getHighDownloadUrl});
        }
    }

    /**
     * Downloads one media id into the cache folder and shares it, with a modal progress dialog
     * shown for the duration. The dialog field is shared with JoinHandleRequest.
     */
    private class GetHighImage extends AsyncTask {
        String imgId;

        public GetHighImage(String imgId) {
            this.imgId = imgId;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] params) {
            return downloadAndShare((String[]) params);
        }


        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object result) {
            this.dismissProgressDialog((String) result);
        }

        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT <= 19) {
                progressDialog = new ProgressDialog(ProductDetailsScreen.this);
            } else {
                progressDialog = new ProgressDialog(ProductDetailsScreen.this, R.style.MyAppDialog);
            }
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.show();
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread. It deletes any cached copy and downloads the whole file into
         * rootPath/<imgId>.nomedia. It then copies the file to a timestamped png and opens the
         * share chooser on the UI thread. Any exception closes the streams, logs, and shows an
         * error toast.
         */
        protected String downloadAndShare(String... urls) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/Product/Images";
                File myDir = new File(rootPath, this.imgId + ".nomedia");
                if (myDir.exists()) {
                    final String imagePath = rootPath+"/"+this.imgId + ".nomedia";
                    CompressedCode.deleteFileByPath(ProductDetailsScreen.this, imagePath);
                }
                // Read after the delete, so when the cached file was removed, length() is 0 and
                // the Range value becomes "bytes=0-".
                long fileSize = myDir.length();
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.setRequestProperty("Range", "bytes=" + fileSize + "-");
                connection.connect();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream());
                File file = null;

                try {
                    File folder = new File(rootPath);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // The folder is created if needed and an empty file is made at the target
                    // path. Errors here are dropped, and the output stream below opens the same
                    // path.
                    file = new File(rootPath, imgId + ".nomedia");
                    File fileWithinMyDir = new File(rootPath, imgId + ".nomedia");
                    //If file does not exists create file
                    if (!fileWithinMyDir.exists()) {
                        fileWithinMyDir.createNewFile();
                    }

                } catch (Exception E) {

                }
                // Output stream to write file
                output = new FileOutputStream(file);

                // Copies in 2 KB chunks until read returns -1, then flushes and closes both
                // streams.
                byte data[] = new byte[2048];

                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                final String imagePath = rootPath+"/"+this.imgId + ".nomedia";
                final File file1 = new File(imagePath);
                // The share step matches shareImage but runs only after a successful download; the
                // view reads happen on the UI thread.
                if (file1.exists()) {
                    try {
                        final String imagename = "/onemsg_" + String.valueOf(System.currentTimeMillis()) + ".png";
                        final String getSaveImagePath = Environment.getExternalStorageDirectory() + imagename;
                        final Uri imageUri = Uri.fromFile(copyImage(imagePath, getSaveImagePath));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(ProductDetailsScreen.this, getString(R.string.openSharePopup), Toast.LENGTH_SHORT).show();
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    String name = tv_name.getText().toString().trim();
                                    String price = tv_price.getText().toString().trim();
                                    String desc = poductDetailMsg.getText().toString().trim();
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, name+"\n"+price+"\n"+desc);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getSaveImagePath);
                                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                                } catch (Exception e) {
                                    ApplicationLoader.trackException(e);

                                }
                            }
                        });
                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                    }
                }
            } catch (Exception e) {
                closeQuietly(input);
                closeQuietly(output);
                e.printStackTrace();
                ApplicationLoader.trackException(e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ProductDetailsScreen.this, getString(R.string.unableError), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgressDialog(String result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * For each entry it deletes the cart row and builds one JSON item; the discount is included
     * only when above 0. It then wraps the items in an OrderPlaced custom message and records it
     * in the workspace, ack, group-message and queue tables and in Constant.mapChat. Finally it
     * finishes other screens and opens the chat. chatId ends up as the last entry's store, so all
     * entries are expected to share one store. Any exception is dropped without a message.
     */
    public void madeJsonForOrderPlace(List<CartInfo> cartInfos, SharedPreferences preferences) {
        try {
            long timestamp = new DateTime().getMillis();
            JSONArray jsonArray = new JSONArray();
            String chatId = "";
            for (int i = 0; i < cartInfos.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                CartInfo cartInfo = cartInfos.get(i);
                mydb.deleteCart(cartInfo.getPid(), cartInfo.getChatId());
                jsonObject.put("title", cartInfo.getName());
                jsonObject.put("price", cartInfo.getPrice());
                jsonObject.put("pid", cartInfo.getPid());
                if(cartInfo.getDiscount()>0){
                    jsonObject.put("discount", cartInfo.getDiscount());
                }
                jsonObject.put("quantity", cartInfo.getQuantity());
                jsonObject.put("storeName", cartInfo.getStoreName());
                jsonObject.put("coverImage", cartInfo.getFeaturedImage());
                jsonObject.put("gid", cartInfo.getChatId());
                jsonObject.put("currency", cartInfo.getCurrency());
                jsonArray.put(jsonObject);
                chatId = cartInfo.getChatId();
            }

            JSONObject jsonObject = new JSONObject();
            String msgDelTo = "";
            String channelName = "";
            JSONArray channelArr = new JSONArray(new ArrayList<>());
            String msgUniqueId = UUID.randomUUID().toString();
            if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                GroupInfo groupinformation = GroupMessageLoader.groupMsgMap.get(chatId);
                channelName = groupinformation.getGrpName();
                // targetedTo is the user's own uid if they are an admin, else the last admin in
                // the set's iteration order. An unknown group leaves it and the channel name
                // empty.
                if (groupinformation.adminUIds.contains(preferences.getString("uid", ""))) {
                    msgDelTo = preferences.getString("uid", "");
                } else {
                    for (String s : groupinformation.adminUIds) {
                        msgDelTo = s;
                    }
                }
            }
            try {

                jsonObject.put("channelName", channelName);
                jsonObject.put("customJson", jsonArray);
                jsonObject.put("customType", "OrderPlaced");
                jsonObject.put("localUUID", msgUniqueId);

            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
            // Outer envelope: type custom, store gid, reqAck false, interval 5, autoReply true. It
            // carries the inner message under msg and the same UUID as localId.
            JSONObject json = new JSONObject();
            try {
                json.put("type", "custom");
                json.put("gid", chatId);
                json.put("reqAck", false);
                json.put("interval", 5);
                json.put("localId", msgUniqueId);
                json.put("channels", channelArr);
                json.put("targetedTo", msgDelTo);
                json.put("autoReply", true);
                json.put("msg", jsonObject);
            } catch (JSONException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
            // The workspace row shows the order-placed text as type 27, unread count 0 and cast
            // "sentMsg", keyed by the new UUID.
            mydb.updateWorkspaceMsgTable(chatId, "EtherGrp", getString(R.string.orderPlaced), "0", timestamp, 27, 0, "sentMsg", 0, 0, "", msgUniqueId);
            String typeId = "EtherGrp" + chatId;
            // The in-memory workspace entry is updated only when the key map already knows this
            // store.
            if (Constant.msgKeyMap.containsKey(typeId)) {
                int indexValue = Constant.msgKeyMap.get("EtherGrp".trim() + chatId.trim());
                WorkspaceMsg workData = Constant.workspaceMsgMap.get(indexValue);
                workData.setMessage(getString(R.string.orderPlaced));
                workData.setDateTime(timestamp);
                workData.setMessageType(27);
                workData.setMessageRead(0);
                workData.setAck("0");
                workData.setMsgCast("sentMsg");
                workData.setDeleteChat(0);
                workData.setMsgCount(0);
                workData.setMsgStatus(0);
                workData.setSenderName("");
                workData.setMsgUUID(msgUniqueId);
            }
            String senderId = preferences.getString("uid", "");
            int memberCount = mydb.getMembersCountByGIDandSTATUS(chatId, "EtherGrpMember");
            // String form of the members' uids, stored as both queue-count fields of the ack row.
            String qCountVal = mydb.getUidOfAllMember(chatId, "EtherGrpMember", preferences).toString().trim();
            mydb.insertGrpAckTable(chatId, 0, "", msgUniqueId, "", qCountVal, "", qCountVal, "");
            mydb.insertgroupmsgtable_data(msgUniqueId, 0, getString(R.string.orderPlacedMsg), "sentMsg", "OrderPlaced", chatId, senderId, timestamp, 0, 0, 0, "",
                    "", jsonArray.toString(), "", "", "", "", "", "", "", 0, 0, memberCount, msgDelTo, "", "", "", "", "", msgUniqueId, "");
            ChatDetails chatDetails = new ChatDetails();
            chatDetails.setId(msgUniqueId);
            chatDetails.setGroupMsgText(getString(R.string.orderPlacedMsg));
            chatDetails.setGroupMsgDateTime(timestamp);
            chatDetails.setUserUid(senderId);
            chatDetails.setUsersLocalDisplayName("");
            chatDetails.setUserContactCode("");
            chatDetails.setUsersBitmapAvatar(null);
            chatDetails.setGroupMsgAck(0);
            chatDetails.setRepliedTo("");
            chatDetails.setGroupMsgAckCount(0);
            chatDetails.setGroupMsgResId(0);
            chatDetails.setCast("OrderPlaced");
            chatDetails.setDeli(0);
            chatDetails.setMsgType("sentMsg");
            chatDetails.setLatitude("");
            chatDetails.setLongitude("");
            chatDetails.setEventAddress(jsonArray.toString());
            chatDetails.setEventDesc("");
            chatDetails.setEventTime("");
            chatDetails.setEventDate("");
            chatDetails.setUploadId(0);
            chatDetails.setFileMD("");
            chatDetails.setFilePath("");
            chatDetails.setFileKey("");
            chatDetails.setFileName("");
            chatDetails.setFileSize("");
            chatDetails.setFileExtension("");
            chatDetails.setFileAvatar("");
            chatDetails.setDownloadUrl("");
            chatDetails.setDeliveredCount(0);
            chatDetails.setRepliedTo(msgDelTo);
            chatDetails.setMemberCount(memberCount);
            chatDetails.setSenderMsgLocalUUID(msgUniqueId);
            Constant.mapChat.put(msgUniqueId, chatDetails);
            try {
                // The queue row holds the full envelope. The resend task starts only when the
                // queueValue preference is 1 or more.
                mydb.insertgroupmsgQueuetable_data(msgUniqueId, 0, json.toString(), "sentMsg", "OrderPlaced", chatId, preferences.getString("uid",""), timestamp, 0, 0, 0, "",
                        "", "", "", "", "", timestamp, "", "", "", "", "EtherGrp", 0);
                int queuecount = preferences.getInt("queueValue", 0);
                if (queuecount >= 1) {
                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                }
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
            // The store, main and chat screens are finished so that the chat opened below, with
            // NEW_TASK and CLEAR_TOP, starts fresh with the current membership flags.
            if (StoreDetailActivity.storeDetailActivity != null)
                StoreDetailActivity.storeDetailActivity.finish();
            if (MainScreenActivity.mainActivityClass != null)
                MainScreenActivity.mainActivityClass.finish();
            if (ChatScreenActivity.chatInstance != null)
                ChatScreenActivity.chatInstance.finish();
            Intent newintent = new Intent(ProductDetailsScreen.this, ChatScreenActivity.class);
            newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newintent.putExtra("isShare", false);
            newintent.putExtra("chatId", chatId);
            newintent.putExtra("isActive", isActive);
            newintent.putExtra("isDecline", isDeleted);
            newintent.putExtra("type", "EtherHandler");
            startActivity(newintent);
            finish();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void popup(final Context context, String msg, final String handle, final DBHelper mydb, final String gid, final SharedPreferences preferences, final String adminUid) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT <= 19) {
            builder = new AlertDialog.Builder(context);
        } else {
            builder = new AlertDialog.Builder(context, R.style.MyAppDialog);
        }
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(msg);
        builder.setPositiveButton(ApplicationLoader.getContext().getString(R.string.join), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean online = ConnectionDetector.isOnline(context);
                if (online) {
                    boolean exist = mydb.isHandleExistInGrpInvite("handleInvite", handle);
                    if (exist) {
                        Toast.makeText(context, context.getString(R.string.pleaseConfirmHandle), Toast.LENGTH_SHORT).show();
                    } else {
                        boolean checkUid = mydb.checkGroupMemberGidByUidAndGid(gid, preferences.getString("uid", ""));
                        if (checkUid) {
                            Toast.makeText(context, context.getString(R.string.youAlreadyOwnThisHandle), Toast.LENGTH_SHORT).show();
                        } else {
                            // A null or empty handle skips the request silently.
                            if (handle != null && !handle.isEmpty()) {
                                String handle1 = handle.replaceAll("@", "%40");
                                String joinHandleUrl = ApplicationLoader.getLink() + "handles/" + handle1 + "/join";
                                new JoinHandleRequest(adminUid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{joinHandleUrl});
                            }
                        }
                    }

                } else {
                    CompressedCode.popup(context, context.getString(R.string.no_internet));

                }
            }
        });
        builder.setNegativeButton(ApplicationLoader.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


}
