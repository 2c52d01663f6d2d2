/*
 * Robolectric tests that drive the app's shop screens against the local backend server: making
 * stores, adding products with images, ordering, the cart, filtering the feed, sending an address
 * into a chat and showing store details. Each test signs up a user in the app through AppUser and
 * other users through Peer, which calls the server's API directly, then clicks real views and
 * checks both the screens and what the server or a peer's socket received. Background work is
 * awaited with Wait.until, which idles the main looper between polls. Activities that a click
 * starts are built by the started helper from the intents Robolectric recorded. Stores on the peer
 * side come from peerStore, and the app user's stores come from makeStore and saveStoreForm.
 */
package com.ralvatia.onemessenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import DataBase.DBHelper;
import datastore.FetchDataForCountryCurrency;
import datastore.FetchFeed;
import extra.GroupMessageLoader;
import services.EtherReceiveMsgServiceClass;
import utils.Constant;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * Base64 image content: the product test writes its decoded bytes to a file and compares them
     * byte for byte with what the server returns, and peerStore uploads it unchanged as a product
     * image.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    /**
     * Gives each test its own number, so sign-ups never collide: n = 1 gives "+9170000" + "90001"
     * = "+917000090001". The suffix stays five digits while n is below 10000.
     */
    private static String phone(int n) {
        return "+9170000" + (90000 + n);
    }

    @Test
    public void storeMadeFromCreateStoreThroughContactsIsOnTheServer() throws Exception {
        MainScreenActivity main = AppUser.signUp(phone(1), "Meera", "Nair");
        // Drawer item 3 puts into main_container the form that the next lines fill: a handle in
        // the search field, then btn_confirm.
        main.onDrawerItemSelected(null, 3);
        // The fragment transaction is only committed once the main looper runs, and
        // findFragmentById sees the fragment only after that.
        shadowOf(Looper.getMainLooper()).idle();
        View create = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        ((EditText) create.findViewById(R.id.search)).setText("meerabakes");
        create.findViewById(R.id.btn_confirm).performClick();
        View done = create.findViewById(R.id.done);
        // The done button turns visible only later, so the test polls, and the main looper idles
        // between checks so the result can land.
        Wait.until(() -> done.getVisibility() == View.VISIBLE);
        done.performClick();
        // The done click started MainScreenActivity again; the store form that its done button
        // starts is then filled in by saveStoreForm.
        MainScreenActivity contacts = started(main, MainScreenActivity.class);
        contacts.getSupportFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(R.id.done).performClick();
        String gid = saveStoreForm(started(contacts, ConvertScreenActivity.class), "Meera Bakes", "Bakery");

        // A second user reads the store back through the server API, which proves that the app
        // sent the form's values rather than only keeping them locally.
        JSONObject store = new JSONObject(Peer.signUp(phone(2), "Ravi", "K").call("GET", "store/" + gid, null).body());
        assertEquals("Meera Bakes", store.getString("title"));
        assertEquals("Bakery", store.getString("subCatg"));
        // "IN" is the currency row that saveStoreForm picks from the dialog.
        assertEquals("IN", store.getString("currency"));
        // The app's own store map must also hold the new gid.
        assertTrue(GroupMessageLoader.storeMap.containsKey(gid));
    }

    @Test
    public void productAddedByTheOwnerShowsInAnotherUsersFeedWithItsImage() throws Exception {
        AppUser.signUp(phone(3), "Tara", "Iyer");
        String gid = makeStore("taraloaves", "Tara Loaves", "Sweets");
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "loaf.png");
        Files.write(image.toPath(), Base64.decode(PNG, Base64.DEFAULT));

        ActivityController<AddProductScreenActivity> form = Robolectric.buildActivity(AddProductScreenActivity.class,
                new Intent().putExtra("chatId", gid)).setup();
        // The form takes its name, description and images from static fields that other screens
        // fill, so the test sets those fields directly.
        NameActivity.nameTemp = "Rye loaf";
        NameActivity.descTemp = "Baked today";
        ChatAlbumNameActivity.imageIds.put(1, image.getAbsolutePath());
        // Pausing and resuming brings the form back to the foreground, as it would be on return
        // from those screens, so it takes up the values set above.
        form.pause().resume();
        AddProductScreenActivity add = form.get();
        ((EditText) add.findViewById(R.id.price)).setText("120");
        ((EditText) add.findViewById(R.id.discount)).setText("0");
        ((EditText) add.findViewById(R.id.productQuantity)).setText("4");
        add.findViewById(R.id.done).performClick();
        // The form finishes only after the save, so the feed request below sees the product.
        Wait.until(add::isFinishing);

        Peer buyer = Peer.signUp(phone(4), "Sam", "Roy");
        // The feed is asked for the Sweets category, country code 91 as in the phone numbers, from
        // offset 0 (the first page).
        JSONArray feed = new JSONArray(buyer.call("POST", "stores/feed", new JSONObject()
                .put("categories", new JSONArray().put("Sweets")).put("countryCode", "91").put("offset", 0)).body());
        // storeIn fails with the whole feed in its message when the store is absent.
        JSONObject product = storeIn(feed, gid).getJSONArray("products").getJSONObject(0);
        assertEquals("Rye loaf", product.getString("name"));
        String uuid = product.getJSONArray("images").getString(0);
        // The only uploaded image must also be the featured one.
        assertEquals(uuid, product.getString("featuredImage"));
        // The image is downloaded raw from "stores/<gid>/<pid>/<uuid>" under the server's base
        // URL.
        byte[] full = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestApplication.SERVER.url()
                + "stores/" + gid + "/" + product.getString("pid") + "/" + uuid)).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
        assertArrayEquals(Files.readAllBytes(image.toPath()), full);
    }

    @Test
    public void productPriceOfOnlyAPointIsRefusedWithAMessage() throws Exception {
        AddProductScreenActivity add = Robolectric.buildActivity(AddProductScreenActivity.class,
                new Intent().putExtra("chatId", "g1")).setup().get();
        EditText price = add.findViewById(R.id.price);
        // A lone point gives no number, and the form must refuse it with the price field's error.
        price.setText(".");
        ((EditText) add.findViewById(R.id.discount)).setText("0");
        add.findViewById(R.id.done).performClick();
        // getError returns a CharSequence, so String.valueOf turns it into a String for the
        // comparison, and a missing error shows as "null" in the failure.
        assertEquals(add.getString(R.string.pleaseFillAValidPrice), String.valueOf(price.getError()));
    }

    @Test
    public void orderPlacedByABuyerReachesTheStoreAdminInTheChat() throws Exception {
        AppUser.signUp(phone(5), "Bina", "Shah");
        // connect() is needed so that admin.await can take the messages the app sends over the
        // socket.
        Peer admin = Peer.signUp(phone(6), "Kiran", "Das").connect();
        // peerStore gives {gid, pid} for a product priced 200 with 10% off.
        String[] store = peerStore(admin, "kiranjewels", "Jewellery");
        ProductDetailsScreen product = productFromFeed(store[0]);

        // The first tap comes before the user belongs to the store and raises a dialog. After its
        // positive button, the test waits until the store's entry in groupMsgMap exists and is
        // active, then taps again to place the order.
        product.findViewById(R.id.buyBotton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> GroupMessageLoader.groupMsgMap.containsKey(store[0])
                && GroupMessageLoader.groupMsgMap.get(store[0]).getIsActive() == 1);
        product.findViewById(R.id.buyBotton).performClick();

        // await gives the next "custom" message that reached the admin's socket.
        JSONObject order = admin.await("custom");
        assertEquals(store[0], order.getString("gid"));
        assertEquals("OrderPlaced", order.getJSONObject("msg").getString("customType"));
        JSONObject item = order.getJSONObject("msg").getJSONArray("customJson").getJSONObject(0);
        assertEquals(store[1], item.getString("pid"));
        assertEquals(1, item.getInt("quantity"));
        // Expected price: 200 less 10% = 180, for the quantity of 1 bought with one tap.
        assertEquals(180, item.getDouble("price"), 0.001);
    }

    @Test
    public void cartTotalsFollowQuantityChanges() throws Exception {
        // TestApplication clears the DBHelper singleton on each start, so this is a fresh database
        // with an empty cart.
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        // Two products as "Add to cart" stores them: list price, discount, quantity 1.
        db.insertCartData("p1", "g1", "Cake", 10, 100, 1, "", "Cake Shop", "IN");
        db.insertCartData("p2", "g1", "Bun", 0, 50, 1, "", "Cake Shop", "IN");
        Application app = RuntimeEnvironment.getApplication();
        // Binding EtherReceiveMsgServiceClass returns the binder of a service built here, so the
        // cart screen gets a working service under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EtherReceiveMsgServiceClass.class),
                Robolectric.buildService(EtherReceiveMsgServiceClass.class).get().onBind(null));
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class,
                new Intent().putExtra("toOpen", "cart")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View cart = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        TextView total = cart.findViewById(R.id.tv_totol_price);
        // The total text ends in the sum: Cake 100 less 10% = 90, plus Bun 50, gives 140. endsWith
        // allows for any prefix before the number.
        assertTrue(total.getText().toString(), total.getText().toString().endsWith("140"));

        RecyclerView list = cart.findViewById(R.id.list);
        // Positions: 0 is the header, 1 Cake, 2 Bun, 3 the footer. Two pluses bring Cake to 3 × 90
        // = 270. A minus on Bun at quantity 1 leaves it at 50, since the expected total is 320.
        cartRow(list, 1).findViewById(R.id.tv_plusSign).performClick();
        cartRow(list, 1).findViewById(R.id.tv_plusSign).performClick();
        cartRow(list, 2).findViewById(R.id.minus).performClick();
        assertTrue(total.getText().toString(), total.getText().toString().endsWith("320"));
        // Cake goes back to 2 × 90 = 180, plus 50, giving 230, and the footer at position 3 shows
        // the same total.
        cartRow(list, 1).findViewById(R.id.minus).performClick();
        assertTrue(total.getText().toString(), total.getText().toString().endsWith("230"));
        assertTrue(((TextView) cartRow(list, 3).findViewById(R.id.totalAmount)).getText().toString().endsWith("230"));
        Cursor row = db.getCartDataCount();
        row.moveToFirst();
        // The change is written to the table: the first row, Cake, stores quantity 2.
        assertEquals(2, row.getLong(row.getColumnIndex("quantity")));
        row.close();
    }

    @Test
    public void feedFilteredByCategoryShowsOnlyThatCategory() throws Exception {
        AppUser.signUp(phone(7), "Asha", "Rao");
        Peer owner = Peer.signUp(phone(8), "Dev", "Pal");
        String diner = peerStore(owner, "devdiner", "Restaurant")[0];
        // Two stores of one owner in different subcategories: only the Restaurant one may survive
        // the filter.
        String shoes = peerStore(owner, "devshoes", "Shoes")[0];
        ActivityController<MainScreenActivity> main = Robolectric.buildActivity(MainScreenActivity.class,
                new Intent().putExtra("toOpen", "feed")).setup();
        FeedFragment feed = (FeedFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
        // idleFor also runs main-thread work posted with a delay of up to a second, which idle()
        // alone would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Before filtering, the Shoes store must be listed, otherwise its absence later would
        // prove nothing.
        Wait.until(() -> feedIndex(feed, shoes) >= 0);

        feed.getView().findViewById(R.id.filter_btn).performClick();
        FilterActivity filter = started(main.get(), FilterActivity.class);
        ListView categories = filter.findViewById(R.id.rv);
        Wait.until(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        filter.findViewById(R.id.rk).performClick();
        // clickRow taps the first row whose text contains "Restaurant".
        clickRow(categories, "Restaurant");
        filter.findViewById(R.id.done).performClick();
        ListAdapter shown = ((ListView) feed.getView().findViewById(R.id.rvFeed)).getAdapter();
        // The row count is taken before the filtered page arrives, to check below that the adapter
        // does not change off the main thread.
        int counted = shown.getCount();
        // Pausing and resuming brings the feed back to the foreground after the filter screen.
        main.pause().resume();
        // The filtered page has come in on its worker thread; until its result reaches the UI
        // thread, the list on screen keeps the rows it counted.
        long end = System.currentTimeMillis() + 10000;
        // This loop reads fetchFeedsArr without idling the main looper. The worker thread can fill
        // the list, but nothing posted to the main thread runs, so the assertion that follows
        // checks the adapter in between.
        while (System.currentTimeMillis() < end && !(holds(feed.fetchFeedsArr, diner) && !holds(feed.fetchFeedsArr, shoes))) {
            Thread.sleep(20);
        }
        // The adapter must still report the count from before.
        assertEquals(counted, shown.getCount());

        // Wait.until now idles the main looper, so the posted result reaches the list on screen.
        Wait.until(() -> feedIndex(feed, shoes) < 0 && feedIndex(feed, diner) >= 0);
        ListAdapter rows = ((ListView) feed.getView().findViewById(R.id.rvFeed)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows that are not FetchFeed are skipped, and every store row left must be of the
            // Restaurant subcategory.
            if (rows.getItem(i) instanceof FetchFeed) {
                assertEquals("Restaurant", ((FetchFeed) rows.getItem(i)).getSubCatg());
            }
        }
    }

    @Test
    public void addressSavedIsStoredAndSentIntoTheChat() throws Exception {
        AppUser.signUp(phone(9), "Nila", "Bose");
        String gid = makeStore("nilaflowers", "Nila Flowers", "Fruit and Vegetables");
        Peer member = Peer.signUp(phone(10), "Om", "Gill").connect();
        // "%40" is the URL-encoded "@" of the handle. The joined member then gets the chat's
        // custom messages through its socket.
        assertEquals(200, member.call("POST", "handles/%40nilaflowers/join", null).statusCode());
        ChatScreenActivity chat = Robolectric.buildActivity(ChatScreenActivity.class, new Intent()
                .putExtra("chatId", gid).putExtra("type", "EtherHandler").putExtra("isActive", 1)).setup().get();
        chat.findViewById(R.id.btn_attach).performClick();
        chat.findViewById(R.id.attach_address).performClick();
        // The chat started AddressDetailScreen, and a controller is kept so the list can be paused
        // and resumed after the save.
        ActivityController<AddressDetailScreen> list = Robolectric.buildActivity(AddressDetailScreen.class,
                startedIntent(chat, AddressDetailScreen.class)).setup();
        list.get().findViewById(R.id.rl_address).performClick();
        InsertAddressData form = started(list.get(), InsertAddressData.class);

        ((EditText) form.findViewById(R.id.edt_plot)).setText("12 Lake Road");
        // The pickers are used in order (country, state, city), and choose waits for the previous
        // dialog to close before opening the next.
        choose(form.findViewById(R.id.rl_country), "India");
        choose(form.findViewById(R.id.rl_state), "Maharashtra");
        choose(form.findViewById(R.id.rl_city), "Mumbai");
        ((EditText) form.findViewById(R.id.edt_pincode)).setText("400001");
        // The place: the device's location, as the map screen's "my location" takes it.
        form.findViewById(R.id.rl_coordinate).performClick();
        // The permission is granted before the map screen asks for a location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.07);
        here.setLongitude(72.87);
        here.setTime(System.currentTimeMillis());
        // A GPS fix at 19.07, 72.87 with the current time, reported to the location service as the
        // device's position.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // MapFragment is built as an activity from the intent that the coordinate click started.
        MapFragment map = started(form, MapFragment.class);
        map.findViewById(R.id.txt_myLocation).performClick();
        map.findViewById(R.id.done).performClick();
        form.findViewById(R.id.done).performClick();
        // The form finishes only once the address is saved.
        assertTrue(form.isFinishing());

        Cursor saved = DBHelper.getInstance(form).getAddressInfo();
        assertTrue(saved.moveToFirst());
        assertEquals("Mumbai", saved.getString(saved.getColumnIndex("user_city")));
        // The latitude comes from the simulated fix, which shows that the map's location reached
        // the saved row.
        assertEquals(19.07, saved.getDouble(saved.getColumnIndex("user_latitude")), 1e-6);
        saved.close();
        // Resuming the list makes it load the saved address again.
        list.pause().resume();
        ListView addresses = list.get().findViewById(R.id.list);
        // The item click on row 0 chooses that address, which the chat then sends to the member.
        addresses.performItemClick(addresses.getAdapter().getView(0, null, addresses), 0, 0);

        JSONObject sent = member.await("custom");
        JSONObject msg = sent.getJSONObject("msg");
        assertEquals("userAddress", msg.getString("customType"));
        // The address text joins plot, city, state and country with commas.
        assertTrue(msg.getString("address"), msg.getString("address").contains("12 Lake Road, Mumbai, Maharashtra, India"));
        // The longitude arrives as the string "72.87".
        assertEquals("72.87", msg.getString("lng"));
    }

    // ---- helpers

    /** The next activity `from` started that is of this class, built and set up. */
    private static <T extends Activity> T started(Activity from, Class<T> cls) throws InterruptedException {
        // The activity is built from the very intent that was started, so its extras (chatId and
        // the others) reach it.
        return Robolectric.buildActivity(cls, startedIntent(from, cls)).setup().get();
    }

    /**
     * Started intents are taken off the activity in order, and those for other classes are
     * dropped. Each wait fails the test after 10 s without a new intent, so the loop cannot run
     * forever.
     */
    private static Intent startedIntent(Activity from, Class<?> cls) throws InterruptedException {
        while (true) {
            Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
            Intent intent = shadowOf(from).getNextStartedActivity();
            // Intents with no component are skipped, as are those for other classes.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
    }

    /** Fills the store form (the category pickers leave their choice in Constant), saves it; the store's gid. */
    private static String saveStoreForm(ConvertScreenActivity form, String title, String subCategory) throws Exception {
        ((EditText) form.findViewById(R.id.edt_storeName)).setText(title);
        // The category pickers leave their choice in these static fields; setting them directly
        // skips those screens.
        Constant.category = "Food";
        Constant.subCategory = subCategory;
        form.findViewById(R.id.txt_currency).performClick();
        ListView currencies = ShadowDialog.getLatestDialog().findViewById(R.id.lv_usr_blk_popup);
        int row = 0;
        // A linear search of the currency dialog for the row whose country short name is "IN".
        while (!"IN".equals(((FetchDataForCountryCurrency) currencies.getAdapter().getItem(row)).getCountryShortName())) {
            row++;
        }
        // The item click is made with a null view, and only the position is used.
        currencies.performItemClick(null, row, row);
        form.findViewById(R.id.done).performClick();
        Wait.until(form::isFinishing);
        // Saving starts StoreDetailActivity with the new store's gid in its "chatId" extra.
        return started(form, StoreDetailActivity.class).getIntent().getStringExtra("chatId");
    }

    /** The app user makes a new store "@handle" from the store form; its gid. */
    private static String makeStore(String handle, String title, String subCategory) throws Exception {
        ConvertScreenActivity form = Robolectric.buildActivity(ConvertScreenActivity.class, new Intent()
                .putExtra("groupname", "@" + handle).putExtra("makeStore", true)).setup().get();
        return saveStoreForm(form, title, subCategory);
    }

    /** Once the list before has loaded, opens a places picker and taps the row of that name. */
    private static void choose(View picker, String name) throws InterruptedException {
        // The previous picker's dialog must be gone first; otherwise getLatestDialog below could
        // still return it.
        Wait.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        picker.performClick();
        // The dialog can show before its list exists, so the wait also requires the
        // lv_usr_blk_popup list.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv_usr_blk_popup) != null);
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_usr_blk_popup), name);
    }

    /** Taps the list's row that shows this text. */
    private static void clickRow(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row's view is built fresh with getView so its text can be read, including rows
            // not on screen.
            View row = lv.getAdapter().getView(i, null, lv);
            // This is a substring match, so the first row containing the name wins.
            if (textOf(row).contains(name)) {
                lv.performItemClick(row, i, i);
                // Idling runs the work the click posted before the caller goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Collects the text of a view tree depth-first. A TextView gives its own text, a group joins
     * its children's text with spaces, and any other view gives "".
     */
    private static String textOf(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s.append(textOf(((ViewGroup) v).getChildAt(i))).append(' ');
            }
        }
        return s.toString();
    }

    /** A Peer's store: its handle (auto-join), the store and one product (200, 10% off) with an image; {gid, pid}. */
    private static String[] peerStore(Peer owner, String handle, String subCategory) throws Exception {
        // The handle is created through the API with autoJoin on and no members. Its gid is read
        // from the response.
        String gid = new JSONObject(owner.call("POST", "handle", new JSONObject().put("grpName", "@" + handle)
                .put("handle", "@" + handle).put("description", "").put("isPrivate", false).put("adminPays", false)
                .put("autoJoin", true).put("members", new JSONArray())).body()).getString("gid");
        // The store details carry catg "Food" and currency "IN", and the title is set to the
        // handle text.
        owner.call("POST", "store/" + gid, new JSONObject().put("title", handle).put("catg", "Food")
                .put("subCatg", subCategory).put("currency", "IN"));
        // One product: price 200, discount 10, quantity 7, active, with the image under "img-1".
        // Its pid is read from the response.
        String pid = new JSONObject(owner.call("POST", "store/" + gid + "/products", new JSONObject().put("name", "Ring")
                .put("description", "Gold").put("price", 200).put("discount", 10).put("quantity", 7).put("active", true)
                .put("images", new JSONObject().put("img-1", PNG))).body()).getString("pid");
        return new String[]{gid, pid};
    }

    private static JSONObject storeIn(JSONArray feed, String gid) throws Exception {
        for (int i = 0; i < feed.length(); i++) {
            if (feed.getJSONObject(i).getString("gid").equals(gid)) {
                return feed.getJSONObject(i);
            }
        }
        throw new AssertionError(gid + " not in the feed " + feed);
    }

    /** Whether the list, which a worker thread may be filling, holds the store. */
    private static boolean holds(List<FetchFeed> feeds, String gid) {
        // The loop runs over a toArray copy rather than the live list, and null slots are skipped.
        for (Object f : feeds.toArray()) {
            if (f != null && ((FetchFeed) f).getGid().equals(gid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the adapter position of the store's row, or -1 when the list has no adapter yet or
     * the store is absent. Only FetchFeed items are matched.
     */
    private static int feedIndex(FeedFragment feed, String gid) {
        ListAdapter rows = ((ListView) feed.getView().findViewById(R.id.rvFeed)).getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof FetchFeed && ((FetchFeed) rows.getItem(i)).getGid().equals(gid)) {
                return i;
            }
        }
        return -1;
    }

    /** The feed (as the cart's "visit store" opens it), then the store's product tile. */
    private static ProductDetailsScreen productFromFeed(String gid) throws Exception {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class,
                new Intent().putExtra("toOpen", "feed")).setup().get();
        FeedFragment feed = (FeedFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // idleFor lets main-thread work posted with a delay run before the feed is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Wait.until(() -> feedIndex(feed, gid) >= 0);
        ListView rows = feed.getView().findViewById(R.id.rvFeed);
        int i = feedIndex(feed, gid);
        // Tapping the store's singleImg view opens that store's product, which is then built from
        // the started intent.
        rows.getAdapter().getView(i, null, rows).findViewById(R.id.singleImg).performClick();
        return started(main, ProductDetailsScreen.class);
    }

    /** The cart list's view at adapter position (0 header, then items, then footer), laid out. */
    private static View cartRow(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // ---- the feed after Back

    @Test
    public void feedListsItsStoresAgainAfterBackFromTheCart() throws Exception {
        MainScreenActivity main = AppUser.signUp(phone(11), "Ravi", "Jain");
        String gid = peerStore(Peer.signUp(phone(12), "Lata", "Roy"), "latabakes", "Restaurant")[0];
        // Drawer item 5 puts the feed fragment into main_container, as the cast below relies on.
        main.onDrawerItemSelected(null, 5);
        shadowOf(Looper.getMainLooper()).idle();
        FeedFragment feed = (FeedFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Wait.until(() -> feedIndex(feed, gid) >= 0);
        // Drawer item 6 replaces the feed; Back then has to bring back the same fragment instance.
        main.onDrawerItemSelected(null, 6);
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Wait.until(() -> feedIndex(feed, gid) >= 0);
        // Once the store is listed again, the "no feed" view must be hidden.
        assertEquals(View.GONE, feed.getView().findViewById(R.id.rl_no_feed).getVisibility());
    }

    @Test
    public void storeAddressWithoutStateOrPinShowsWithoutATrailingComma() throws Exception {
        MainScreenActivity main = AppUser.signUp(phone(13), "Asha", "Das");
        Peer owner = Peer.signUp(phone(14), "Kiran", "Rao");
        String gid = peerStore(owner, "kiranbakes", "Restaurant")[0];
        // The owner sets only an address and a city, with no state or pin code.
        owner.call("POST", "store/" + gid, new JSONObject().put("address", "12 Lake Road").put("city", "Pune"));
        main.onDrawerItemSelected(null, 5);
        shadowOf(Looper.getMainLooper()).idle();
        FeedFragment feed = (FeedFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Wait.until(() -> feedIndex(feed, gid) >= 0);
        ListView rows = feed.getView().findViewById(R.id.rvFeed);
        rows.getAdapter().getView(feedIndex(feed, gid), null, rows).findViewById(R.id.txt_title).performClick();
        StoreDetailActivity store = started(main, StoreDetailActivity.class);
        // Only the fields that are present are joined with ", ", so no comma trails.
        assertEquals("12 Lake Road, Pune", ((TextView) store.findViewById(R.id.useraddress)).getText().toString());
    }
}
