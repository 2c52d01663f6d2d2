/*
 * Robolectric tests cover the chat's media features against the test server. They check sticker
 * packs downloaded and verified by MD5, stickers sent and received, the chat background, emoji
 * input, and gallery, video and camera media sent with a caption. Before each test, binding to the
 * message service is routed to that service's real binder, so screens that bind it work. Screens
 * are built directly or reached with AppUser.next after a click. The peer's await returns the
 * event of the given type that reached it, and get reads the server's files for the expected
 * values. The nested Photos provider stands in for the photo library as a one-row cursor.
 */
package com.ralvatia.onemessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.TreeSet;

import adapters.AdapterChatScreen;
import extra.ChatDetails;
import services.EtherReceiveMsgServiceClass;
import utils.CompressedCode;
import utils.Constant;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app writes; the tests read download progress and background
     * choices from it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("EtherMsgconfiq", 0);

    @Before
    public void serviceBinds() {
        // Screens bind the service; the binder they get is the service's own.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EtherReceiveMsgServiceClass.class),
                Robolectric.buildService(EtherReceiveMsgServiceClass.class).get().onBind(null));
    }

    @Test
    public void storeDownloadsAPackWhoseEveryStickerMatchesItsMd5() throws Exception {
        AppUser.signUp("+917000100011", "Mia", "Sen");
        // The sticker catalogue is cached after sign-up; the store screen lists packs from it.
        Wait.until(() -> new File(app.getCacheDir(), "sticker/stickers.json").exists());
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class).setup().get();
        stickers.findViewById(R.id.sticker_packs).performClick();
        StickerCategoryPreview store = (StickerCategoryPreview) AppUser.next(stickers);
        ListView packs = store.findViewById(R.id.sticker_category_list);
        // Clicks the row whose StickerValue key is "dogs".
        for (int i = 0; i < packs.getCount(); i++) {
            if (((datastore.StickerValue) packs.getItemAtPosition(i)).getKey().equals("dogs")) {
                packs.getAdapter().getView(i, null, packs).performClick();
            }
        }
        StickerPack pack = (StickerPack) AppUser.next(store);
        shadowOf(pack).clickMenuItem(R.id.download);
        // The test treats the pack's preference value 2 as a finished download.
        Wait.until(() -> prefs.getInt("dogs", 0) == 2);

        // The served catalogue gives each pack an md5 map keyed by sticker number, for example "1"
        // for 1.png.
        JSONObject md5 = new JSONObject(get("stickers/stickers.json")).getJSONObject("categories")
                .getJSONObject("dogs").getJSONObject("md5");
        File dir = new File(app.getCacheDir(), "sticker/dogs");
        // Only names like "3.png" are kept, and TreeSet sorts them as strings, so the listing is
        // deterministic for comparison.
        TreeSet<String> files = new TreeSet<>(Arrays.asList(dir.list((d, n) -> n.matches("\\d+\\.png"))));
        assertEquals("[1.png, 2.png, 3.png, 4.png]", files.toString());
        for (String name : files) {
            // Each file's MD5 must equal the served value; the file name is the failure message.
            assertEquals(name, md5.getString(name.replace(".png", "")), CompressedCode.fileToMD5(new File(dir, name).getPath()));
        }
    }

    @Test
    public void stickerFromTheGridReachesThePeerAndThePeersStickerIsShown() throws Exception {
        AppUser.signUp("+917000100021", "Mia", "Sen");
        Peer ann = Peer.signUp("+917000100022", "Ann", "Lee").connect();
        Wait.until(() -> new File(app.getCacheDir(), "sticker/stickers.json").exists());
        // Starts the cats pack screen directly, with stickers 1 to 4, and downloads it in the same
        // way.
        Intent packIntent = new Intent(app, StickerPack.class).putExtra("key", "cats").putExtra("name", "Cats")
                .putExtra("start", 1).putExtra("end", 4);
        shadowOf(Robolectric.buildActivity(StickerPack.class, packIntent).setup().get()).clickMenuItem(R.id.download);
        Wait.until(() -> prefs.getInt("cats", 0) == 2);

        ChatScreenActivity chat = openChat(ann).get();
        chat.findViewById(R.id.btn_attach).performClick();
        chat.findViewById(R.id.attach_sticker).performClick();
        StickerActivity stickers = (StickerActivity) AppUser.next(chat);
        GridView grid = null;
        // The sticker screen may hold several fragments; the grid is taken from the
        // StickerGridFragment among them.
        for (Fragment f : stickers.getSupportFragmentManager().getFragments()) {
            if (f instanceof StickerGridFragment) {
                grid = f.getView().findViewById(R.id.sticker_GridView);
            }
        }
        assertNotNull(grid);
        grid.getAdapter().getView(0, null, grid).performClick();
        JSONObject sent = ann.await("sticker");
        // Tapping the first grid cell sends a "sticker" event whose id is the pack key plus the
        // file name.
        assertEquals("cats/1.png", sent.getJSONObject("msg").getString("id"));

        // The peer sends a sticker addressed to the app user's uid with local id "st1", no ack
        // requested and no channels.
        ann.send(new JSONObject().put("type", "sticker").put("uid", prefs.getString("uid", "")).put("localId", "st1")
                .put("reqAck", false).put("channels", new JSONArray())
                .put("msg", new JSONObject().put("id", "dogs/2.png").put("localUUID", "st1")));
        // The chat adapter may still be null when the event arrives, so the wait checks it before
        // searching.
        Wait.until(() -> chat.adapter != null && indexOf(chat.adapter, "st1") >= 0);
        int at = indexOf(chat.adapter, "st1");
        assertEquals("dogs/2.png", ((ChatDetails) chat.adapter.getItem(at)).getFileName());
        // The row is rendered against the chat's wrapped list; a received sticker shows its image
        // view.
        View shown = chat.adapter.getView(at, null, ChatScreenActivity.list.getWrappedList()).findViewById(R.id.iv_sticker);
        assertEquals(View.VISIBLE, shown.getVisibility());
    }

    @Test
    public void chosenBackgroundIsStoredAndShownBehindTheChat() throws Exception {
        AppUser.signUp("+917000100031", "Mia", "Sen");
        Peer ann = Peer.signUp("+917000100032", "Ann", "Lee");
        ChatBackgroundActivity screen = Robolectric.buildActivity(ChatBackgroundActivity.class).setup().get();
        Gallery first = screen.findViewById(R.id.gallery);
        // Waits until the background download has finished (completeBack) and the gallery holds
        // all five entries.
        Wait.until(() -> prefs.getBoolean("completeBack", false) && first.getAdapter().getCount() == 5);
        // The built-in background.
        first.performItemClick(null, 1, 1);
        screen.findViewById(R.id.done).performClick();
        assertEquals("drawable", prefs.getString("chatBackground", ""));
        assertNotNull(Constant.chatBackground);
        // A downloaded one, on the next visit.
        screen = Robolectric.buildActivity(ChatBackgroundActivity.class).setup().get();
        ((Gallery) screen.findViewById(R.id.gallery)).performItemClick(null, 2, 2);
        screen.findViewById(R.id.done).performClick();
        assertEquals("Cache", prefs.getString("chatBackground", ""));
        String path = prefs.getString("chatBackgroundPath", "");
        // The number is taken from a path ending in BackGround<n>.nomedia; for
        // "BackGround2.nomedia" id is 2, which is entry 1 of the served array.
        int id = Integer.parseInt(path.replaceAll(".*BackGround(\\d+)\\.nomedia$", "$1"));
        JSONArray served = new JSONObject(get("bg/bg.json")).getJSONArray("bg");
        assertEquals(served.getJSONObject(id - 1).getString("md5"), CompressedCode.fileToMD5(path));

        ImageView behind = openChat(ann).get().findViewById(R.id.chat_background);
        // The chat's background view draws the very bitmap the app cached in
        // Constant.chatBackground.
        assertSame(Constant.chatBackground, ((BitmapDrawable) behind.getDrawable()).getBitmap());
    }

    @Test
    public void emojiTypedAndErasedLeavesTheTextAsItWas() throws Exception {
        NameActivity name = Robolectric.buildActivity(NameActivity.class,
                new Intent(app, NameActivity.class).putExtra("grpNameEdit", true)).setup().get();
        EditText input = name.findViewById(R.id.inputMsg);
        input.setText("Team");
        // With the cursor at 2, the emoji goes between "Te" and "am".
        input.setSelection(2);
        name.findViewById(R.id.emoji_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView emojis = name.findViewById(R.id.emoji_grid);
        emojis.performItemClick(null, 0, 0);
        String emoji = ((emoji.Emojicon) emojis.getItemAtPosition(0)).getEmoji();
        assertEquals("Te" + emoji + "am", input.getText().toString());
        // One backspace removes the whole emoji, however many chars it spans, and puts the cursor
        // back at 2.
        name.findViewById(R.id.emojis_backspace).performClick();
        assertEquals("Team", input.getText().toString());
        assertEquals(2, input.getSelectionStart());
    }

    @Test
    public void albumImageWithCaptionReachesThePeerAndTheViewerSharesTheFirstImage() throws Exception {
        AppUser.signUp("+917000100041", "Mia", "Sen");
        Peer ann = Peer.signUp("+917000100042", "Ann", "Lee").connect();
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/IMG_1.png");
        photo.getParentFile().mkdirs();
        // A server background image serves as the camera photo, placed under DCIM/Camera.
        Files.copy(new File("stubs/server/data/bg/1").toPath(), photo.toPath());
        // Media queries for the "media" authority reach the Photos provider, which reports this
        // one photo.
        ShadowContentResolver.registerProviderInternal("media", new Photos(photo));

        ActivityController<ChatScreenActivity> chat = openChat(ann);
        chat.get().findViewById(R.id.btn_attach).performClick();
        chat.get().findViewById(R.id.attach_gallery).performClick();
        ChatAlbumNameActivity albums = (ChatAlbumNameActivity) AppUser.next(chat.get());
        GridView albumGrid = albums.findViewById(R.id.gridview);
        // The single album, then its single picture, is selected; send opens the caption screen.
        albumGrid.performItemClick(null, 0, 0);
        ChatPictureActivity pictures = (ChatPictureActivity) AppUser.next(albums);
        GridView pictureGrid = pictures.findViewById(R.id.gridview);
        pictureGrid.performItemClick(pictureGrid.getAdapter().getView(0, null, pictureGrid), 0, 0);
        pictures.findViewById(R.id.send).performClick();
        GalleryActivity gallery = (GalleryActivity) AppUser.next(pictures);
        ((EditText) gallery.findViewById(R.id.inputMsg)).setText("Sunset");
        gallery.findViewById(R.id.caption_send).performClick();
        // The caption screen returns to the chat by starting it again; newIntent hands that intent
        // to the open chat screen, which sends the file.
        Intent back = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ChatScreenActivity.class.getName(), back.getComponent().getClassName());
        chat.newIntent(back);

        JSONObject file = ann.await("file");
        assertEquals("image", file.getJSONObject("msg").getString("fileType"));
        assertEquals("Sunset", file.getJSONObject("msg").getString("fileText"));

        // The chat's shared media, its first image, share.
        ShareMediaActivity media = Robolectric.buildActivity(ShareMediaActivity.class, new Intent(app, ShareMediaActivity.class)
                .putExtra("chatId", ann.uid).putExtra("type", "etherPrivate")).setup().get();
        GridView images = media.findViewById(R.id.image_gridview);
        images.performItemClick(null, 0, 0);
        SharedHighImageActivity viewer = (SharedHighImageActivity) AppUser.next(media);
        viewer.findViewById(R.id.fl_share).performClick();
        // Share starts a chooser that wraps an ACTION_SEND; its stream must have the same MD5 as
        // the original photo.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(CompressedCode.fileToMD5(photo.getPath()), CompressedCode.fileToMD5(stream.getPath()));
    }

    private ActivityController<ChatScreenActivity> openChat(Peer peer) {
        return Robolectric.buildActivity(ChatScreenActivity.class, new Intent(app, ChatScreenActivity.class)
                .putExtra("chatId", peer.uid).putExtra("type", "etherPrivate")).setup();
    }

    /**
     * Skips rows that are not ChatDetails and returns -1 when no row has the uuid.
     */
    private static int indexOf(AdapterChatScreen adapter, String uuid) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof ChatDetails && uuid.equals(((ChatDetails) row).getId())) {
                return i;
            }
        }
        return -1;
    }

    private static String get(String path) throws Exception {
        // Reads a file from the test server's base URL as UTF-8 text.
        try (InputStream in = new URL(TestApplication.SERVER.url() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The device's photo library (MediaStore images) holding one photo. */
    private static final class Photos extends ContentProvider {
        private final File photo;

        Photos(File photo) {
            this.photo = photo;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with image columns: id 1, bucket 7 named "Camera", the photo's path, the
            // current time as date taken and no rotation.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "bucket_id", "bucket_display_name", "_data", "datetaken", "orientation"});
            c.addRow(new Object[]{1, 7, "Camera", photo.getPath(), System.currentTimeMillis(), 0});
            return c;
        }

        /** The scan Intent asks for of a camera's output file (MediaStore.scanFile): the file's uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The argument is taken as a file path and returned as a file uri under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void videoCaptionReachesThePeer() throws Exception {
        AppUser.signUp("+917000100051", "Mia", "Sen");
        Peer ann = Peer.signUp("+917000100052", "Ann", "Lee").connect();
        File clip = new File(app.getCacheDir(), "clip.mp4");
        // The file holds plain text, not real video; the test checks only what reaches the peer.
        Files.write(clip.toPath(), "a short clip".getBytes(StandardCharsets.UTF_8));
        ActivityController<ChatScreenActivity> chat = openChat(ann);
        // The video picked from the grid, with the extras the grid gives.
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, new Intent(app, VideoPreviewActivity.class)
                .putExtra("video", clip.getPath()).putExtra("chatId", ann.uid)).setup().get();
        ((EditText) preview.findViewById(R.id.inputMsg)).setText("Waves");
        preview.findViewById(R.id.caption_send).performClick();
        // peek leaves the intent queued, so the next line can still take it and hand it to the
        // chat.
        Wait.until(() -> shadowOf(preview).peekNextStartedActivity() != null);
        chat.newIntent(shadowOf(preview).getNextStartedActivity());
        JSONObject file = ann.await("file").getJSONObject("msg");
        assertEquals("video", file.getString("fileType"));
        assertEquals("Waves", file.getString("fileText"));
    }

    @Test
    public void photoFromTheCameraIsSentAsAnImage() throws Exception {
        AppUser.signUp("+917000100171", "Mia", "Sen");
        Peer ann = Peer.signUp("+917000100172", "Ann", "Lee").connect();
        // With the camera permission granted, the attach action launches the capture intent
        // instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ProviderInfo media = new ProviderInfo();
        media.authority = "media";
        Photos store = new Photos(null);
        // attachInfo registers the provider under the "media" authority before it is installed.
        store.attachInfo(app, media);
        ShadowContentResolver.registerProviderInternal("media", store);
        ActivityController<ChatScreenActivity> chat = openChat(ann);
        chat.get().findViewById(R.id.btn_attach).performClick();
        chat.get().findViewById(R.id.attach_camera).performClick();
        Intent camera = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its picture into the file it is given.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output file may already exist, so the copy replaces it.
        Files.copy(new File("stubs/server/data/bg/1").toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // RESULT_OK makes the chat read the captured file and open the caption screen.
        shadowOf(chat.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        GalleryActivity gallery = (GalleryActivity) AppUser.next(chat.get());
        ((EditText) gallery.findViewById(R.id.inputMsg)).setText("Selfie");
        gallery.findViewById(R.id.caption_send).performClick();
        chat.newIntent(shadowOf(gallery).getNextStartedActivity());
        JSONObject file = ann.await("file").getJSONObject("msg");
        assertEquals("image", file.getString("fileType"));
        assertEquals("Selfie", file.getString("fileText"));
    }
}
