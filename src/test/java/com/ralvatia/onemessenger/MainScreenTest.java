/*
 * Robolectric tests drive the chat list screen against a live test server. Peers sign up, open
 * chats and send messages, and each test waits until the list shows the result before it reads
 * rows, clicks them and checks the intents they start. The helpers below find rows by walking the
 * list adapter's WorkspaceMsg items. They render a row through the adapter on demand, and they
 * idle the main looper after each click so that posted work runs before the next assertion. The
 * app user's uid in the "EtherMsgconfiq" preferences and the static Constant maps keyed
 * "EtherPrivate" plus a uid are shared by the tests and the helpers.
 */
package com.ralvatia.onemessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import contact.ContactsLoaderDB;
import extra.ChatDetails;
import extra.WorkspaceMsg;
import utils.Constant;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void aPeersMessageShowsInTheListAndItsRowOpensTheChat() throws Exception {
        // Each test signs up a new app user with its own phone number, so chats and rows from
        // other tests do not match.
        MainScreenActivity main = AppUser.signUp("+917000060001", "Mira", "Shah");
        Peer ann = chatWith(main, "+917000060002", "Ann");
        ann.sendText(myUid(), "mainA1", "see you at six");
        // While the row is still missing, row returns -1 and text returns null, so the predicate
        // stays false and the wait keeps polling instead of throwing.
        Wait.until(() -> "see you at six".equals(text(main, row(main, ann.uid, false), R.id.details)));
        int row = row(main, ann.uid, false);
        // chatWith always gives the peer the last name "Lee", so the row shows "Ann Lee"; trim
        // drops any padding the row adds around the name.
        assertEquals("Ann Lee", text(main, row, R.id.alldetails).trim());
        // One received message and the chat not yet opened give an unread count of 1.
        assertEquals("1", text(main, row, R.id.unread));

        click(main, row);
        // getNextStartedActivity removes the intent it returns, so a later call in the same test
        // sees only activities started after this one.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatScreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ann.uid, open.getStringExtra("chatId"));
        assertEquals("EtherPrivate", open.getStringExtra("type"));
        assertEquals(1, open.getIntExtra("isActive", 0));
        // The row is rendered again from the adapter, so opening the chat must already have
        // cleared the unread badge in the list's data.
        assertEquals(View.INVISIBLE, view(main, row).findViewById(R.id.unread).getVisibility());
        // The chat screen built from the same intent must load the message that arrived, as its
        // last adapter item.
        ChatScreenActivity chat = Robolectric.buildActivity(ChatScreenActivity.class, open).setup().get();
        ChatDetails last = (ChatDetails) chat.adapter.getItem(chat.adapter.getCount() - 1);
        assertEquals("see you at six", last.getGroupMsgText());
    }

    @Test
    public void searchFindsTheChatByNameAndTheMessageByItsWords() throws Exception {
        MainScreenActivity main = AppUser.signUp("+917000060003", "Mira", "Shah");
        Peer ann = chatWith(main, "+917000060004", "Annika");
        ann.sendText(myUid(), "mainS1", "the blue kettle");
        Wait.until(() -> "the blue kettle".equals(text(main, row(main, ann.uid, false), R.id.details)));
        EditText search = main.findViewById(R.id.main_search);

        // A partial query ("annik" for "Annika") gives two rows: a section header with the chats
        // title, then the matching chat.
        search.setText("annik");
        assertEquals(2, list(main).getAdapter().getCount());
        assertEquals(main.getString(R.string.chatsC), text(main, 0, R.id.text));
        assertEquals("Annika Lee", text(main, 1, R.id.alldetails).trim());

        // A message search adds hit rows whose isMessageCheck is true, so row(..., true) finds the
        // hit and the header sits one position above it.
        search.setText("kettle");
        int hit = row(main, ann.uid, true);
        assertEquals(main.getString(R.string.messages), text(main, hit - 1, R.id.text));
        assertEquals("the blue kettle", text(main, hit, R.id.details));
        click(main, hit);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ann.uid, open.getStringExtra("chatId"));
        // Unlike a plain chat row, a message hit opens the chat with comeFrom set, the message's
        // uuid and a positive timestamp.
        assertTrue(open.getBooleanExtra("comeFrom", false));
        assertEquals("mainS1", open.getStringExtra("msgUuid"));
        assertTrue(open.getLongExtra("timeStamp", 0) > 0);
    }

    @Test
    public void drawerOpensTheFeedAndCreateHandleAndTheHeaderOpensMyAccount() throws Exception {
        // A store in the app user's country (44): the feed lists it.
        Peer owner = Peer.signUp("+917000060005", "Tara", "Shop");
        // The handle call returns the new group id in its JSON body; the store is then filed under
        // that id.
        String gid = new JSONObject(owner.call("POST", "handle", new JSONObject().put("handle", "@mainteashop")
                .put("description", "tea")).body()).getString("gid");
        // Country code 44 matches the +44 number the app user signs up with below, which puts the
        // store in that user's feed.
        assertEquals(200, owner.call("POST", "store/" + gid, new JSONObject().put("title", "Main Tea Shop")
                .put("countryCode", "44").put("subCatg", "Tea")).statusCode());
        MainScreenActivity main = AppUser.signUp("+447400600001", "Mira", "Shah");
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);

        // Drawer position 5 opens the feed over the list. While it shows, the main content is
        // hidden and the drawer is locked closed.
        Fragment feed = drawerItem(main, 5);
        assertTrue(feed instanceof FeedFragment);
        assertEquals(View.GONE, main.findViewById(R.id.main_content).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        ListView stores = feed.getView().findViewById(R.id.rvFeed);
        // The feed loads a second after it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The adapter stays null until the feed's load finishes, so both the null check and the
        // count are needed.
        Wait.until(() -> stores.getAdapter() != null && stores.getAdapter().getCount() > 0);
        View store = stores.getAdapter().getView(0, null, stores);
        assertEquals("Main Tea Shop", ((TextView) store.findViewById(R.id.txt_title)).getText().toString());

        // Back closes the feed; the list shows again and the drawer unlocks, which lets the next
        // drawer click below work.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_content).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(drawerItem(main, 2) instanceof CreateHandle);

        // The drawer header opens the account screen as an activity rather than a fragment.
        main.findViewById(R.id.nav_header_container).performClick();
        assertEquals(MyAccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toOpenExtrasOpenTheirFragmentsWithTheArgumentsTheyRead() throws Exception {
        AppUser.signUp("+917000060006", "Mira", "Shah");
        // Each toOpen value selects the fragment shown in the main container; here
        // "MyAccountActivity" gives a SettingActivity fragment.
        assertTrue(opened(new Intent().putExtra("toOpen", "MyAccountActivity")) instanceof SettingActivity);
        // The comeFrom, uuid and chatId extras are carried into the cart fragment's arguments
        // under the same keys.
        Fragment cart = opened(new Intent().putExtra("toOpen", "cart").putExtra("comeFrom", true)
                .putExtra("uuid", "u-9").putExtra("chatId", "g-1"));
        assertTrue(cart instanceof CartScreen);
        assertTrue(cart.getArguments().getBoolean("comeFrom"));
        assertEquals("u-9", cart.getArguments().getString("uuid"));
        assertEquals("g-1", cart.getArguments().getString("chatId"));
        // The addMember extras come out as a single argument, showMsgAddMember, on the contact
        // fragment.
        Fragment add = opened(new Intent().putExtra("toOpen", "grpAddContactSreen").putExtra("handleName", "@tea")
                .putExtra("addMemberScreen", true).putExtra("addMember", true));
        assertTrue(add instanceof ContactActivity);
        assertTrue(add.getArguments().getBoolean("showMsgAddMember"));
        // "chatAdapter" opens JoinHandle with throughLink set and the handle name passed on.
        Fragment join = opened(new Intent().putExtra("toOpen", "chatAdapter").putExtra("handleName", "@tea"));
        assertTrue(join instanceof JoinHandle);
        assertTrue(join.getArguments().getBoolean("throughLink"));
        assertEquals("@tea", join.getArguments().getString("handleName"));
    }

    @Test
    public void forwardDeliversAMessageToASecondChat() throws Exception {
        MainScreenActivity first = AppUser.signUp("+917000060007", "Mira", "Shah");
        Peer ann = chatWith(first, "+917000060008", "Ann");
        Peer ben = chatWith(first, "+917000060009", "Ben");
        ann.sendText(myUid(), "mainF1", "pass this on");
        Wait.until(() -> "pass this on".equals(text(first, row(first, ann.uid, false), R.id.details)));
        // As the chat screen's forward action leaves it: the message ids on the clipboard.
        ClipboardManager clipboard = (ClipboardManager) first.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("forward", "[mainF1]"));
        // A second main screen started with isGroupForward acts as a picker, reading the ids left
        // on the clipboard.
        MainScreenActivity main = start(new Intent().putExtra("isGroupForward", false));

        int row = row(main, ben.uid, false);
        // In forward mode a row click ticks the row's checkbox instead of opening the chat.
        click(main, row);
        assertTrue(((CheckBox) view(main, row).findViewById(R.id.check)).isChecked());
        // Send forwards the message to each ticked chat. Ben gets it as a "message" event from the
        // app user's uid, with the original text.
        shadowOf(main).clickMenuItem(R.id.main_action_send);
        JSONObject got = ben.await("message");
        assertEquals("pass this on", got.getJSONObject("msg").getString("message"));
        assertEquals(myUid(), got.getString("from"));
    }

    @Test
    public void aTextSharedFromAnotherAppReachesTheChosenChat() throws Exception {
        MainScreenActivity first = AppUser.signUp("+917000060010", "Mira", "Shah");
        Peer ann = chatWith(first, "+917000060011", "Ann");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        List<ResolveInfo> takers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0);
        // The manifest makes the main screen the first activity that resolves a plain-text
        // ACTION_SEND, so shared text lands here.
        assertEquals(MainScreenActivity.class.getName(), takers.get(0).activityInfo.name);
        MainScreenActivity main = start(share);

        click(main, row(main, ann.uid, false));
        shadowOf(main).clickMenuItem(R.id.main_action_send);
        assertEquals("look at this", ann.await("message").getJSONObject("msg").getString("message"));
        // The static isShare flag goes back to false once the share is sent.
        Wait.until(() -> !MainScreenActivity.isShare);
    }

    @Test
    public void chatActionsMuteHideAndRemoveUntilTheNextMessage() throws Exception {
        MainScreenActivity main = AppUser.signUp("+917000060012", "Mira", "Shah");
        Peer ann = chatWith(main, "+917000060013", "Ann");

        // Long-press action 0 mutes the chat, and the row's mute icon becomes visible.
        chatAction(main, ann.uid, 0);
        assertEquals(View.VISIBLE, view(main, row(main, ann.uid, false)).findViewById(R.id.mute).getVisibility());
        // Kept in the table: a reload from it (as other screens do) keeps it muted.
        MainScreenActivity.reloadWorkSpaceMap(main);
        // The reloaded map still holds mute = 1, so the mute was written to the table and not only
        // to the in-memory row.
        assertEquals(1, chatRow(ann.uid).getMute());
        // The list is rebuilt from the reloaded map before the next action, so row() walks the
        // current items.
        main.loadListViewOfMain();

        // Action 1 does not hide the chat itself. It starts the pattern lock screen with
        // comeFromMainToHide, the chat id and value 1.
        chatAction(main, ann.uid, 1);
        Intent hide = shadowOf(main).getNextStartedActivity();
        assertEquals(PatternLockActivity.class.getName(), hide.getComponent().getClassName());
        assertTrue(hide.getBooleanExtra("comeFromMainToHide", false));
        assertEquals(ann.uid, hide.getStringExtra("chatId"));
        assertEquals(1, hide.getIntExtra("value", 0));

        // Action 2 asks for confirmation; the positive button removes the row, and idle lets the
        // removal run.
        chatAction(main, ann.uid, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // row skips items with deleteChat set, so a removed chat gives -1.
        assertEquals(-1, row(main, ann.uid, false));
        // A new message from the same peer brings the removed chat back into the list.
        ann.sendText(myUid(), "mainH1", "back again");
        Wait.until(() -> row(main, ann.uid, false) >= 0);
    }

    @Test
    public void aMessageWithAngleBracketsShowsAsWrittenInTheList() throws Exception {
        MainScreenActivity main = AppUser.signUp("+917000060014", "Mira", "Shah");
        Peer ann = chatWith(main, "+917000060015", "Ann");
        ann.sendText(myUid(), "mainB1", "if a<b then swap");
        // Both the stored message and the rendered row must keep "<" as written, unescaped.
        Wait.until(() -> "if a<b then swap".equals(chatRow(ann.uid).getMessage()));
        assertEquals("if a<b then swap", text(main, row(main, ann.uid, false), R.id.details));
    }

    @Test
    public void resendingTheRequestToAPeerWhoLeftReopensThatChatAndKeepsTheOthers() throws Exception {
        // Both peers connect and are put in the address book before the app user signs up, so the
        // contacts loader maps their uids.
        Peer ann = Peer.signUp("+917000060021", "Ann", "Lee").connect();
        Peer ben = Peer.signUp("+917000060022", "Ben", "Lee").connect();
        AddressBook.set(AddressBook.of(ann, "Ann", "Lee"), AddressBook.of(ben, "Ben", "Lee"));
        MainScreenActivity main = AppUser.signUp("+917000060020", "Mira", "Shah");
        Wait.until(() -> ContactsLoaderDB.uidMap.containsKey(ann.uid) && ContactsLoaderDB.uidMap.containsKey(ben.uid));
        // Chats a peer's first message opens: list rows with no chat mode.
        ann.sendText(myUid(), "mainR1", "hi from Ann");
        ben.sendText(myUid(), "mainR2", "hi from Ben");
        Wait.until(() -> row(main, ann.uid, false) >= 0 && row(main, ben.uid, false) >= 0);
        // Ann deletes her chats with the app user while keeping the history (retain=true); the app
        // marks its row with isDecline = 1.
        ann.call("DELETE", "user/chats?of=" + myUid() + "&retain=true", null);
        Wait.until(() -> chatRow(ann.uid).getIsDecline() == 1);

        // From the chat row, the path goes to the chat screen, then its toolbar opens the peer's
        // details, where the delete button offers a resend instead.
        click(main, row(main, ann.uid, false));
        ChatScreenActivity chat = (ChatScreenActivity) AppUser.next(main);
        chat.findViewById(R.id.chat_toolbar).performClick();
        UserDetailActivity details = (UserDetailActivity) AppUser.next(chat);
        TextView resend = details.findViewById(R.id.tv_delete);
        assertEquals(details.getString(R.string.resendRequest), resend.getText().toString());
        resend.performClick();
        Wait.until(details::isFinishing);
        // Resending the request clears isDecline in memory before the details screen finishes.
        assertEquals(0, chatRow(ann.uid).getIsDecline());
        // As stored: a reload from the table still has both chats.
        MainScreenActivity.reloadWorkSpaceMap(main);
        // After a reload from the table, Ann's chat is still not declined and Ben's chat key is
        // still present, so the resend touched only Ann's chat.
        assertEquals(0, chatRow(ann.uid).getIsDecline());
        assertTrue(Constant.msgKeyMap.containsKey("EtherPrivate" + ben.uid));
    }

    // ---- helpers

    private static String myUid() {
        // Reads the uid the app stored at sign-up; it is an empty string before any sign-up.
        return RuntimeEnvironment.getApplication().getSharedPreferences("EtherMsgconfiq", 0).getString("uid", "");
    }

    /** Another user opens a private chat with the app's user (autoConfirm: no question asked). */
    private static Peer chatWith(MainScreenActivity main, String phone, String firstName) throws Exception {
        Peer peer = Peer.signUp(phone, firstName, "Lee").connect();
        // The invite is confirmed without a prompt, so the wait below ends once the new chat's row
        // appears.
        assertEquals(200, peer.call("POST", "invite/chat", new JSONObject().put("uid", myUid())).statusCode());
        Wait.until(() -> row(main, peer.uid, false) >= 0);
        return peer;
    }

    private static MainScreenActivity start(Intent intent) {
        // Intents built without a component, such as the ACTION_SEND share, are pointed at the
        // main screen here.
        intent.setClass(RuntimeEnvironment.getApplication(), MainScreenActivity.class);
        return Robolectric.buildActivity(MainScreenActivity.class, intent).setup().get();
    }

    /** The fragment a main screen started with these extras shows over the list. */
    private static Fragment opened(Intent intent) {
        MainScreenActivity main = start(intent);
        // Idling lets the fragment transaction started from the extras commit before the container
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static Fragment drawerItem(MainScreenActivity main, int position) {
        RecyclerView items = main.findViewById(R.id.drawerList);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the list scrolls there and idles first.
        items.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets delayed work up to 300 ms run before the container is read, so the fragment the
        // click opens is in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static ListView list(MainScreenActivity main) {
        return main.findViewById(R.id.main_list);
    }

    /** The list position of a chat (or of a message hit in that chat); -1 when absent. */
    private static int row(MainScreenActivity main, String typeId, boolean hit) {
        ListView list = list(main);
        // With no adapter the loop never runs, so the result is -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            WorkspaceMsg ws = (WorkspaceMsg) list.getAdapter().getItem(i);
            // Section headers (nonzero sectionId) and removed chats are skipped. A chat row and a
            // message hit in the same chat differ only by isMessageCheck.
            if (ws.getSectionId() == 0 && ws.getDeleteChat() == 0 && typeId.equals(ws.getTypeId()) && ws.isMessageCheck() == hit) {
                return i;
            }
        }
        return -1;
    }

    private static WorkspaceMsg chatRow(String typeId) {
        // Two lookups: msgKeyMap maps "EtherPrivate" plus the uid to the workspace key, and
        // workspaceMsgMap maps that key to the row.
        return Constant.workspaceMsgMap.get(Constant.msgKeyMap.get("EtherPrivate" + typeId));
    }

    private static View view(MainScreenActivity main, int position) {
        // The row view is built fresh with no recycled view, so it reflects the item's current
        // state.
        return list(main).getAdapter().getView(position, null, list(main));
    }

    private static String text(MainScreenActivity main, int position, int id) {
        // A negative position yields null, so a Wait predicate on a missing row stays false
        // instead of failing.
        return position < 0 ? null : ((TextView) view(main, position).findViewById(id)).getText().toString();
    }

    private static void click(MainScreenActivity main, int position) {
        // The position is passed as the item id too; idling lets the handler's posted work run.
        list(main).performItemClick(view(main, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the chat's row and picks an action: 0 mute, 1 hide, 2 remove. */
    private static void chatAction(MainScreenActivity main, String typeId, int which) {
        int position = row(main, typeId, false);
        ListView list = list(main);
        // The long-click listener is called directly, then the action is picked from the dialog it
        // opens.
        list.getOnItemLongClickListener().onItemLongClick(list, view(main, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The chosen entry is clicked through the dialog's own list, so which indexes the dialog's
        // items in order.
        actions.performItemClick(actions.getAdapter().getView(which, null, actions), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
