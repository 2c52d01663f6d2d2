/*
 * Robolectric tests that drive the app's group, handle, invitation, join-request, event and plan
 * screens by clicking views, while `Peer` accounts act on the same server and report what they
 * receive. A test signs the app user up with an address book, then moves from screen to screen: it
 * takes the Intent the current activity launched with `started` and builds the next activity from
 * it. Asynchronous results are polled with `Wait.until` against the `DBHelper` database
 * (`inGroup`, join requests), the chat list (`tapChat`), notifications (`notified`) or the server
 * (`members`). The helpers share the "EtherMsgconfiq" preferences for the uid and autoConfirm.
 * Each launched intent can be taken only once, so screens must be consumed in the order they are
 * started.
 */
package com.ralvatia.onemessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.razorpay.Checkout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import DataBase.DBHelper;
import adapters.AdapterMembers;
import backend.GroupApi;
import contact.UserDetails;
import datastore.FetchName;
import extra.EmojiNameLayout;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import utils.Constant;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Test
    public void groupMadeFromContactsInvitesTheMemberAndOpensTheChat() throws Exception {
        Peer ann = Peer.signUp("+917000080101", "Ann", "Lee").connect();
        MainScreenActivity main = signUp("+917000080100", AddressBook.of(ann, "Ann", "Lee"));
        // `createGroup` returns the Intent of the chat it opened; its "chatId" extra is the new
        // group's gid, which every later check compares against.
        Intent chat = createGroup(main, "Hikers", "Ann");
        String gid = chat.getStringExtra("chatId");
        assertEquals(ChatScreenActivity.class.getName(), chat.getComponent().getClassName());
        JSONObject invite = ann.await("groupInvite");
        assertEquals(gid, invite.getString("gid"));
        assertEquals("Hikers", invite.getString("name"));
        assertTrue(invite.getBoolean("joined"));
        assertEquals("Hikers", members(ann, gid).getJSONObject("groupInfo").getString("group"));
        // Ann accepts invitations at once (the default setting): the app lists her as a member.
        Wait.until(() -> inGroup(gid, ann.uid, "EtherGrpMember"));
        // Advancing the main looper two seconds lets delayed work run, so the next assert proves
        // no invitee row for the peer is left beside the member row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(inGroup(gid, ann.uid, "EtherGrpInvitee"));
    }

    @Test
    public void invitedUserSeesTheInvitationAndAcceptingMakesAMember() throws Exception {
        Peer bob = Peer.signUp("+917000080201", "Bob", "Roy").connect();
        MainScreenActivity main = signUp("+917000080200");
        // autoConfirm goes off before the peer's group exists, so the invitation waits in the chat
        // list as a "groupInvite" row instead of being accepted at once.
        autoConfirmOff(main);
        String gid = peerGroup(bob, "Chess", "+917000080200");
        GroupInviteActivity invite = Robolectric.buildActivity(GroupInviteActivity.class,
                tapChat(main, "groupInvite", gid)).setup().get();
        assertEquals("Chess", ((TextView) invite.findViewById(R.id.userName)).getText().toString());
        // `rl_invitation` being visible means the invitation is still pending and can be
        // confirmed.
        assertEquals(View.VISIBLE, invite.findViewById(R.id.rl_invitation).getVisibility());
        invite.findViewById(R.id.confirmBtn).performClick();
        assertEquals(gid, started(invite).getStringExtra("chatId"));
        assertEquals(gid, bob.await("group").getString("gid"));
        // The server's member list, fetched as the admin peer, must now contain the app user's
        // uid.
        assertTrue(members(bob, gid).toString().contains(myUid()));
        Wait.until(() -> inGroup(gid, bob.uid, "EtherGrpMember"));
    }

    @Test
    public void adminRemovesAMemberAndTheMemberIsTold() throws Exception {
        Peer ann = Peer.signUp("+917000080301", "Ann", "Lee").connect();
        MainScreenActivity main = signUp("+917000080300", AddressBook.of(ann, "Ann", "Lee"));
        Intent chat = createGroup(main, "Band", "Ann");
        String gid = chat.getStringExtra("chatId");
        Wait.until(() -> inGroup(gid, ann.uid, "EtherGrpMember"));
        RemoveMembers remove = Robolectric.buildActivity(RemoveMembers.class,
                started(details(chat, R.id.rl_removemembers))).setup().get();
        ListView list = remove.findViewById(R.id.list);
        // The group has one member besides its creator, and the list shows exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        remove.findViewById(R.id.done).performClick();
        assertEquals(gid, ann.await("groupRemoved").getString("gid"));
        // Once removed, the peer is refused the group's member list with HTTP 403.
        assertEquals(403, ann.call("GET", "group/members?gid=" + gid, null).statusCode());
        Wait.until(remove::isFinishing);
        assertFalse(inGroup(gid, ann.uid, "EtherGrpMember"));
    }

    @Test
    public void handleNameTakenIsRefusedAndAFreeOneMakesTheHandle() throws Exception {
        Peer kim = Peer.signUp("+917000080401", "Kim", "Das");
        // The peer claims "@taken84" on the server first, so the app's availability check meets a
        // name already in use.
        assertEquals(200, kim.call("POST", "handle", new JSONObject().put("handle", "@taken84")
                .put("grpName", "@taken84").put("members", new JSONArray())).statusCode());
        MainScreenActivity main = signUp("+917000080400");
        View screen = handleScreen(main);
        // "Taken84" is typed with a capital T and is still reported as taken, so the check does
        // not tell the two cases apart.
        assertEquals(main.getString(R.string.handleIsAlreadyUsedByAnotherUser), check(screen, "Taken84"));
        assertEquals(View.GONE, screen.findViewById(R.id.done).getVisibility());
        Intent chat = createHandle(main, "free84", false);
        // Chats opened for a handle carry the type "EtherHandler".
        assertEquals("EtherHandler", chat.getStringExtra("type"));
        // "%40" is the URL encoding of "@"; looking the handle up on the server must give the same
        // gid as the chat the app opened.
        JSONObject handle = new JSONObject(kim.call("GET", "handle/%40free84", null).body());
        assertEquals(chat.getStringExtra("chatId"), handle.getString("gid"));
    }

    @Test
    public void joinRequestReachesTheAdminAndApprovalReachesTheRequester() throws Exception {
        Peer kim = Peer.signUp("+917000080501", "Kim", "Das").connect();
        // `joinRequests` makes the private handle "club85", has the peer ask to join, and opens
        // JoinRequestActivity from the notification; that intent's chatId is the handle's gid.
        JoinRequestActivity requests = joinRequests(signUp("+917000080500"), "club85", kim);
        String gid = requests.getIntent().getStringExtra("chatId");
        ListView list = requests.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.name)).getText().toString().contains("Kim"));
        // Selecting the row and then confirming approves that request; the peer then receives
        // "joinApproved" and is on the member list.
        list.performItemClick(row, 0, 0);
        requests.findViewById(R.id.btn_confirm).performClick();
        assertEquals(gid, kim.await("joinApproved").getString("gid"));
        assertTrue(members(kim, gid).toString().contains(kim.uid));
    }

    @Test
    public void renamedGroupReachesTheMembers() throws Exception {
        Peer ann = Peer.signUp("+917000080601", "Ann", "Lee").connect();
        MainScreenActivity main = signUp("+917000080600", AddressBook.of(ann, "Ann", "Lee"));
        Intent chat = createGroup(main, "Old name", "Ann");
        String gid = chat.getStringExtra("chatId");
        Wait.until(() -> inGroup(gid, ann.uid, "EtherGrpMember"));
        // Earlier frames are cleared, so the "group" frame awaited below can only come from the
        // rename.
        ann.frames.clear();
        ActivityController<EditGroupActivity> edit = Robolectric.buildActivity(EditGroupActivity.class,
                started(details(chat, R.id.rl_edit))).setup();
        // Tapping the name field starts NameActivity; `typeName` fills it in and brings the edit
        // screen back.
        edit.get().findViewById(R.id.et_groupname).performClick();
        typeName(edit, "New name");
        edit.get().findViewById(R.id.done).performClick();
        assertEquals(gid, ann.await("group").getString("gid"));
        assertEquals("New name", members(ann, gid).getJSONObject("groupInfo").getString("group"));
        Wait.until(() -> edit.get().isFinishing());
    }

    @Test
    public void memberLeavesAndTheOthersAreTold() throws Exception {
        Peer bob = Peer.signUp("+917000080701", "Bob", "Roy").connect();
        Intent chat = joinedPeerGroup(bob, "+917000080700", "Quiz");
        String gid = chat.getStringExtra("chatId");
        // The leave row shows a confirmation AlertDialog, and its positive button confirms.
        details(chat, R.id.rl_leave);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work that sends the leave to the server.
        idle();
        JSONObject left = bob.await("memberLeft");
        assertEquals(myUid(), left.getString("uid"));
        assertFalse(members(bob, gid).toString().contains(myUid()));
    }

    @Test
    public void memberRemovesAGroupItsAdminDeleted() throws Exception {
        Peer bob = Peer.signUp("+917000081201", "Bob", "Roy").connect();
        Intent chat = joinedPeerGroup(bob, "+917000081200", "Choir");
        String gid = chat.getStringExtra("chatId");
        // The admin peer deletes the group on the server.
        assertEquals(200, bob.call("DELETE", "group/delete/" + gid, null).statusCode());
        // Waits until the static loader map flags the group as deleted (1), so leaving acts on a
        // deleted group.
        Wait.until(() -> GroupMessageLoader.groupMsgMap.get(gid).getIsDeleted() == 1);
        details(chat, R.id.rl_leave);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After leaving, the chat's entry under the key "EtherGrp" + gid is gone from
        // `Constant.msgKeyMap`.
        assertFalse(Constant.msgKeyMap.containsKey("EtherGrp" + gid));
    }

    @Test
    public void eventAcknowledgedReachesTheSender() throws Exception {
        Peer bob = Peer.signUp("+917000080801", "Bob", "Roy").connect();
        MainScreenActivity main = signUp("+917000080800", AddressBook.of(bob, "Bob", "Roy"));
        // `start` is one day ahead (86,400,000 ms = 24 h), and the "date" field gets `start` +
        // 3,600,000 ms, one hour later.
        long start = System.currentTimeMillis() + 86400000L;
        // "reqAck" true asks for an acknowledgement; the server's "ack" gives the msgId that the
        // later read receipt must match.
        bob.send(new JSONObject().put("type", "event").put("uid", myUid()).put("localId", "ev1").put("reqAck", true)
                .put("channels", new JSONArray()).put("msg", new JSONObject().put("title", "Picnic")
                        .put("description", "Lunch").put("eventLocation", "Park").put("time", String.valueOf(start))
                        .put("date", String.valueOf(start + 3600000L)).put("localUUID", "ev1")));
        long msgId = bob.await("ack").getLong("msgId");
        ChatScreenActivity chat = Robolectric.buildActivity(ChatScreenActivity.class,
                tapChat(main, "EtherPrivate", bob.uid)).setup().get();
        StickyListHeadersListView rows = chat.findViewById(R.id.chat_list);
        View event = null;
        // Stops at the first row whose view holds `ll_event`; rows are built against
        // `getWrappedList()` because the sticky-header list wraps a plain ListView.
        for (int i = 0; event == null && i < rows.getAdapter().getCount(); i++) {
            event = rows.getAdapter().getView(i, null, rows.getWrappedList()).findViewById(R.id.ll_event);
        }
        event.performClick();
        // Tapping the event started ShowEventActivity; `started(chat)` takes that intent.
        ShowEventActivity show = Robolectric.buildActivity(ShowEventActivity.class, started(chat)).setup().get();
        assertEquals("Picnic", ((TextView) show.findViewById(R.id.Title)).getText().toString());
        // The tone the app plays on acknowledging: Robolectric's player is told its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        show.findViewById(R.id.ack).performClick();
        // Acknowledging sends the peer a "read" frame with the event's msgId and the app user's
        // uid as "from".
        JSONObject read = bob.await("read");
        assertEquals(msgId, read.getLong("msgId"));
        assertEquals(myUid(), read.getString("from"));
    }

    // ---------------------------------------------------------------- helpers

    /** Signed up with Bob in the address book, invitation to Bob's group confirmed: its chat. */
    private static Intent joinedPeerGroup(Peer bob, String phone, String name) throws Exception {
        // `autoConfirmOff` runs before `peerGroup`, so the invitation stays pending until
        // confirmed on the invite screen.
        MainScreenActivity main = signUp(phone, AddressBook.of(bob, "Bob", "Roy"));
        autoConfirmOff(main);
        String gid = peerGroup(bob, name, phone);
        GroupInviteActivity invite = Robolectric.buildActivity(GroupInviteActivity.class,
                tapChat(main, "groupInvite", gid)).setup().get();
        invite.findViewById(R.id.confirmBtn).performClick();
        Intent chat = started(invite);
        // Returns only once the local database lists the admin peer as a member, so callers see a
        // populated group.
        Wait.until(() -> inGroup(gid, bob.uid, "EtherGrpMember"));
        return chat;
    }

    /** The app's user signs up with these people (AddressBook.of) in the address book. */
    private static MainScreenActivity signUp(String phone, String[]... people) throws Exception {
        // The address book is set before sign-up, so the contacts are in place when the app first
        // reads them.
        AddressBook.set(people);
        return AppUser.signUp(phone, "Me", "Self");
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String myUid() {
        // Mode 0 is `Context.MODE_PRIVATE`; the result is "" when no uid has been stored.
        return app().getSharedPreferences("EtherMsgconfiq", 0).getString("uid", "");
    }

    /** Settings (drawer) → the switch that accepts invitations at once turned off; back to the chat list. */
    private static void autoConfirmOff(MainScreenActivity main) throws Exception {
        main.onDrawerItemSelected(null, 8);
        ListView list = fragmentView(main).findViewById(R.id.listView_main);
        String title = main.getString(R.string.autoConfirmChatRequest);
        // Every settings row whose title matches gets its switch turned off; rows with no title
        // view are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row.findViewById(R.id.list_item_entry_title);
            if (t != null && title.contentEquals(t.getText())) {
                ((SwitchCompat) row.findViewById(R.id.toggleButton1)).setChecked(false);
            }
        }
        // The read defaults to true, so the wait ends only once the app has stored false; only
        // then is the back stack popped.
        Wait.until(() -> !app().getSharedPreferences("EtherMsgconfiq", 0).getBoolean("autoConfirm", true));
        main.getSupportFragmentManager().popBackStackImmediate();
    }

    /** Contacts (drawer) → pick the named ones → Done → name on NameActivity → Done; the chat it opens. */
    private static Intent createGroup(MainScreenActivity main, String name, String... contacts) throws Exception {
        main.onDrawerItemSelected(null, 1);
        View screen = fragmentView(main);
        ListView list = screen.findViewById(R.id.rv);
        Adapter a = list.getAdapter();
        // For each name, every contact row whose display name starts with it is clicked, so one
        // prefix can pick several contacts; items that are not `UserDetails` are skipped.
        for (String c : contacts) {
            for (int i = 0; i < a.getCount(); i++) {
                if (a.getItem(i) instanceof UserDetails && ((UserDetails) a.getItem(i)).getDisplayName().startsWith(c)) {
                    list.performItemClick(a.getView(i, null, list), i, i);
                }
            }
        }
        screen.findViewById(R.id.done).performClick();
        // The contacts Done click launched CreateGroupActivity; `started(main)` takes that intent.
        ActivityController<CreateGroupActivity> create = Robolectric.buildActivity(CreateGroupActivity.class, started(main)).setup();
        create.get().findViewById(R.id.et_groupname).performClick();
        typeName(create, name);
        create.get().findViewById(R.id.done).performClick();
        Intent chat = started(create.get());
        // The app finished the chat list on the way; it goes.
        assertTrue(main.isFinishing());
        // The finished chat list is taken through pause, stop and destroy in that order, as the
        // system would do.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        system.callActivityOnDestroy(main);
        return chat;
    }

    /** The Create handle screen (drawer). */
    private static View handleScreen(MainScreenActivity main) {
        main.onDrawerItemSelected(null, 2);
        return fragmentView(main);
    }

    /** Types a name on the Create handle screen and taps check; the answer shown. */
    private static String check(View screen, String name) throws Exception {
        ((EditText) screen.findViewById(R.id.search)).setText(name);
        // The answer shows asynchronously, so the helper waits for `msgText` to become visible
        // before reading it.
        screen.findViewById(R.id.btn_confirm).performClick();
        TextView answer = screen.findViewById(R.id.msgText);
        Wait.until(() -> answer.getVisibility() == View.VISIBLE);
        return answer.getText().toString();
    }

    /** Create handle → a free name → Done → contacts (none picked) → Done → private switch → Done; the chat it opens. */
    private static Intent createHandle(MainScreenActivity main, String name, boolean isPrivate) throws Exception {
        View screen = handleScreen(main);
        // The name must be reported free before going on, otherwise the following Done tap would
        // hit a hidden button.
        assertEquals(main.getString(R.string.handleIsAvaliable), check(screen, name));
        screen.findViewById(R.id.done).performClick();
        // Done on the handle screen reopens MainScreenActivity as the contact picker; its Done is
        // tapped with nobody picked.
        MainScreenActivity contacts = Robolectric.buildActivity(MainScreenActivity.class, started(main)).setup().get();
        fragmentView(contacts).findViewById(R.id.done).performClick();
        ActivityController<CreateGroupActivity> create = Robolectric.buildActivity(CreateGroupActivity.class, started(contacts)).setup();
        ((SwitchCompat) create.get().findViewById(R.id.privateswtich)).setChecked(isPrivate);
        create.get().findViewById(R.id.done).performClick();
        return started(create.get());
    }

    private static View fragmentView(MainScreenActivity main) {
        // Idling first commits any pending fragment transaction, so `main_container` holds the
        // fragment the last drawer selection asked for.
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
    }

    /** A Peer makes a group inviting these numbers; its gid. */
    private static String peerGroup(Peer admin, String name, String... phones) throws Exception {
        // Each phone becomes a member entry with the first name "X"; the server's reply to the
        // POST carries the new group's "gid".
        JSONArray members = new JSONArray();
        for (String phone : phones) {
            members.put(new JSONObject().put("phone", phone).put("firstName", "X"));
        }
        return new JSONObject(admin.call("POST", "group", new JSONObject().put("grpName", name).put("members", members)
                .put("description", "").put("isPrivate", false).put("adminPays", false)).body()).getString("gid");
    }

    /** Taps the chat list row of this type and id once it shows; the screen it opens. */
    private static Intent tapChat(MainScreenActivity main, String type, String id) throws Exception {
        ListView list = main.findViewById(R.id.main_list);
        // A one-element array holds the row index, because a lambda can only capture effectively
        // final variables; it stays -1 until a row matches.
        int[] at = {-1};
        Wait.until(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A row matches when its `WorkspaceMsg` type and typeId both equal the ones asked
                // for.
                WorkspaceMsg ws = (WorkspaceMsg) list.getAdapter().getItem(i);
                if (type.equals(ws.getType()) && id.equals(ws.getTypeId())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Clicks the matched row; `started(main)` then returns the screen that row opened.
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
        return started(main);
    }

    /** The chat screen this intent opens → its header → the details; taps the row with this id (shown). */
    private static Activity details(Intent chatIntent, int row) throws Exception {
        ChatScreenActivity chat = Robolectric.buildActivity(ChatScreenActivity.class, chatIntent).setup().get();
        // Clicking the chat toolbar opens StoreDetailActivity, whose intent `started(chat)` takes.
        chat.findViewById(R.id.chat_toolbar).performClick();
        StoreDetailActivity d = Robolectric.buildActivity(StoreDetailActivity.class, started(chat)).setup().get();
        idle();
        RecyclerView rv = d.findViewById(R.id.rv_list);
        View v = null;
        // A RecyclerView only lays out rows near its visible window, so the loop scrolls to each
        // position and idles before looking for the row id, stopping at the first hit.
        for (int p = 0; v == null && p < rv.getAdapter().getItemCount(); p++) {
            rv.scrollToPosition(p);
            idle();
            v = rv.findViewById(row);
        }
        // The row must be visible before it is clicked, so a hidden row fails the test instead of
        // taking a click silently.
        assertEquals(View.VISIBLE, v.getVisibility());
        v.performClick();
        idle();
        // Returns the details screen, so callers can take the intent the row launched with
        // `started(d)`, or reach its fragments, as the plan test does.
        return d;
    }

    /** The screen the notification for this chat opens. */
    private static Intent notified(String gid, Class<?> screen) throws Exception {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] found = {null};
        Wait.until(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                // A notification without a content intent is given an empty Intent, whose null
                // chatId never matches.
                Intent i = n.contentIntent == null ? new Intent() : shadowOf(n.contentIntent).getSavedIntent();
                // A notification matches only when both its chatId extra and its target activity
                // class agree.
                if (gid.equals(i.getStringExtra("chatId")) && screen.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Types text on the NameActivity that `from` started and taps Done; `from` comes back. */
    private static void typeName(ActivityController<?> from, String text) throws Exception {
        // The NameActivity intent is taken before `from` pauses, as it was launched by the
        // preceding click.
        Intent intent = started(from.get());
        // Pausing and resuming `from` around the NameActivity mirrors one screen covering another,
        // so `from` runs onResume again once the name is done.
        from.pause();
        NameActivity name = Robolectric.buildActivity(NameActivity.class, intent).setup().get();
        ((EmojiNameLayout) name.findViewById(R.id.etFirstName)).getEditText().setText(text);
        name.findViewById(R.id.done).performClick();
        assertTrue(name.isFinishing());
        from.resume();
    }

    /** The next activity `from` starts. */
    private static Intent started(Activity from) throws Exception {
        // `peekNextStartedActivity` waits without consuming; `getNextStartedActivity` then pops
        // it, so each started intent is returned once.
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** A group_member row of this uid and status. */
    private static boolean inGroup(String gid, String uid, String status) {
        // try-with-resources closes the cursor; any row for this gid, status and uid counts as
        // present.
        try (Cursor c = DBHelper.getInstance(app()).getGroupMemberGIDUid(gid, status, uid)) {
            return c.getCount() > 0;
        }
    }

    private static JSONObject members(Peer p, String gid) throws Exception {
        // Asks the server for the group's member list as the given peer and parses the reply body.
        return new JSONObject(p.call("GET", "group/members?gid=" + gid, null).body());
    }

    private static void idle() {
        // Runs the main-looper tasks already due without advancing the clock, unlike `idleFor`.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- members added, drafts, plans

    @Test
    public void membersAddedFromTheDetailsShowAsMembersOrInviteesAsTheyAnswer() throws Exception {
        Peer ann = Peer.signUp("+917000081001", "Ann", "Lee").connect();
        Peer bob = Peer.signUp("+917000081002", "Bob", "Roy");
        Peer cid = Peer.signUp("+917000081003", "Cid", "Sen");
        // Only the third peer turns autoConfirm off on the server, so it stays an invitee while
        // the second peer, on the default, becomes a member at once.
        cid.call("POST", "user/update", new JSONObject().put("autoConfirm", false));
        MainScreenActivity main = signUp("+917000081000", AddressBook.of(ann, "Ann", "Lee"),
                AddressBook.of(bob, "Bob", "Roy"), AddressBook.of(cid, "Cid", "Sen"));
        Intent chat = createGroup(main, "Trek", "Ann");
        String gid = chat.getStringExtra("chatId");
        Wait.until(() -> inGroup(gid, ann.uid, "EtherGrpMember"));
        ActivityController<MainScreenActivity> add = Robolectric.buildActivity(MainScreenActivity.class,
                started(details(chat, R.id.rl_addmembers))).setup();
        View screen = fragmentView(add.get());
        ListView list = screen.findViewById(R.id.rv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object c = list.getAdapter().getItem(i);
            // The regex picks the contact rows whose display names begin with either of the two
            // later peers' first names.
            if (c instanceof UserDetails && ((UserDetails) c).getDisplayName().matches("(Bob|Cid).*")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        screen.findViewById(R.id.done).performClick();
        // Waits for both outcomes together: one peer recorded as member, the other as invitee.
        Wait.until(() -> inGroup(gid, bob.uid, "EtherGrpMember") && inGroup(gid, cid.uid, "EtherGrpInvitee"));
        // The app finished the contacts screen on the way; it goes.
        Wait.until(() -> add.get().isFinishing());
        // The finished add-members screen is driven through pause, stop and destroy.
        add.pause().stop().destroy();
        // After two more seconds of looper time, neither peer may also hold the other status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(inGroup(gid, bob.uid, "EtherGrpInvitee"));
        assertFalse(inGroup(gid, cid.uid, "EtherGrpMember"));
    }

    @Test
    public void aMemberAddedToTheMemberListGetsItsRow() {
        List<FetchName> names = new ArrayList<>();
        names.add(new FetchName("Ann", ""));
        // The adapter starts with one name, and `add` appends a second, so position 1 is the added
        // entry.
        AdapterMembers members = new AdapterMembers(app(), names, false);
        members.add(new FetchName("Bob", ""));
        View row = members.getView(1, null, new ListView(app()));
        // The row at position 1 is expected to show the `R.string.you` text.
        assertEquals(app().getString(R.string.you), ((TextView) row.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void twoContactsOfTheSameNameBothShowInTheContacts() throws Exception {
        Peer ann = Peer.signUp("+917000081501", "Ann", "Lee");
        Peer other = Peer.signUp("+917000081502", "Ann", "Lee");
        // Two server accounts and two plain numbers share the same names, so duplicates occur both
        // with and without accounts.
        MainScreenActivity main = signUp("+917000081500", AddressBook.of(ann, "Ann", "Lee"),
                AddressBook.of(other, "Ann", "Lee"), new String[]{"+917000081503", "Bob", "Roy"},
                new String[]{"+917000081504", "Bob", "Roy"});
        main.onDrawerItemSelected(null, 1);
        ListView list = fragmentView(main).findViewById(R.id.rv);
        int anns = 0, bobs = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object c = list.getAdapter().getItem(i);
            // Only `UserDetails` with a non-negative id are counted, and names are trimmed before
            // comparing; two of each name are expected.
            if (c instanceof UserDetails && ((UserDetails) c).getId() >= 0) {
                anns += "Ann Lee".equals(((UserDetails) c).getDisplayName().trim()) ? 1 : 0;
                bobs += "Bob Roy".equals(((UserDetails) c).getDisplayName().trim()) ? 1 : 0;
            }
        }
        assertEquals(2, anns);
        assertEquals(2, bobs);
    }

    @Test
    public void aNewHandleStartsWithoutTheDescriptionOfAnEditSavedBefore() throws Exception {
        MainScreenActivity main = signUp("+917000081100");
        Intent chat = createHandle(main, "first91", false);
        ActivityController<EditGroupActivity> edit = Robolectric.buildActivity(EditGroupActivity.class,
                started(details(chat, R.id.rl_edit))).setup();
        // Tapping the description field opens NameActivity; "Old words" is saved as the first
        // handle's description.
        edit.get().findViewById(R.id.et_description).performClick();
        typeName(edit, "Old words");
        edit.get().findViewById(R.id.done).performClick();
        Wait.until(() -> edit.get().isFinishing());
        View screen = handleScreen(main);
        assertEquals(main.getString(R.string.handleIsAvaliable), check(screen, "second91"));
        screen.findViewById(R.id.done).performClick();
        MainScreenActivity contacts = Robolectric.buildActivity(MainScreenActivity.class, started(main)).setup().get();
        fragmentView(contacts).findViewById(R.id.done).performClick();
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, started(contacts)).setup().get();
        // The create screen for the second handle must show an empty description rather than the
        // one saved for the first.
        assertEquals("", ((TextView) create.findViewById(R.id.et_description)).getText().toString());
    }

    @Test
    public void handleAdminPicksAPlanTheCheckoutAnswersUnpaidAndAPaidOneRecordsThePlan() throws Exception {
        MainScreenActivity main = signUp("+917000081200");
        Intent chat = createHandle(main, "plans92", false);
        String gid = chat.getStringExtra("chatId");
        Activity d = details(chat, R.id.rl_upgrade);
        // The upgrade row shows an AlertDialog whose list fills in asynchronously; the test waits
        // for two plans, and position 1 must be "Gold".
        ListView plans = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        Wait.until(() -> plans.getAdapter().getCount() == 2);
        View gold = plans.getAdapter().getView(1, null, plans);
        assertEquals("Gold", ((TextView) gold.findViewById(R.id.name)).getText().toString());
        plans.performItemClick(gold, 1, 1);
        idle();
        // Under the test runtime the checkout cannot take payment: a toast shows
        // `Checkout.PAYMENT_UNAVAILABLE_MESSAGE` and the server still has no plan (null).
        assertEquals(Checkout.PAYMENT_UNAVAILABLE_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertEquals(null, GroupApi.plan(TestApplication.SERVER, gid));
        // Paid, as only a test may say: the checkout's success posts handle/upgrade.
        ((Checkout) d.getFragmentManager().findFragmentByTag("razorpay_checkout")).onSuccess("pay_plan92");
        // Polls the server until the handle's plan reads "Gold".
        Wait.until(() -> "Gold".equals(GroupApi.plan(TestApplication.SERVER, gid)));
    }

    // ---------------------------------------------------------------- chat invitations

    @Test
    public void chatInvitationIsConfirmedOrDeclinedFromItsChatHeader() throws Exception {
        Peer ann = Peer.signUp("+917000080911", "Ann", "Lee").connect();
        Peer bob = Peer.signUp("+917000080912", "Bob", "Roy").connect();
        MainScreenActivity main = signUp("+917000080910");
        autoConfirmOff(main);
        for (Peer p : new Peer[]{ann, bob}) {
            // Each peer asks the app user to chat; both requests must be accepted with HTTP 200.
            assertEquals(200, p.call("POST", "invite/chat", new JSONObject().put("uid", myUid())).statusCode());
        }
        UserDetailActivity annInvite = invitation(main, ann);
        annInvite.findViewById(R.id.confirmBtn).performClick();
        assertEquals(myUid(), ann.await("chatAccepted").getString("uid"));
        Intent chat = started(annInvite);
        assertEquals(ann.uid, chat.getStringExtra("chatId"));
        // The chat opened after accepting carries isActive = 1.
        assertEquals(1, chat.getIntExtra("isActive", 0));

        // Declining asks for confirmation in an AlertDialog; its positive button confirms, and
        // idling sends the decline.
        invitation(main, bob).findViewById(R.id.declineBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(myUid(), bob.await("chatDeclined").getString("uid"));
    }

    @Test
    public void twoPeopleApprovedToJoinMyHandleWhoAskToChatEachGetAChat() throws Exception {
        Peer kim = Peer.signUp("+917000081201", "Kim", "Das").connect();
        Peer lee = Peer.signUp("+917000081202", "Lee", "Ray").connect();
        JoinRequestActivity requests = joinRequests(signUp("+917000081200"), "club88", kim, lee);
        ListView list = requests.findViewById(R.id.list);
        // Both join requests are selected before the single confirm approves them together.
        for (int i = 0; i < 2; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        requests.findViewById(R.id.btn_confirm).performClick();
        // A fresh chat list is built with no intent to look for the peers' chats.
        MainScreenActivity chats = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        for (Peer p : new Peer[]{kim, lee}) {
            p.await("joinApproved");
            // After approval, each peer asks to chat, and `tapChat` waits for that peer's
            // "EtherPrivate" row.
            assertEquals(200, p.call("POST", "invite/chat", new JSONObject().put("uid", myUid())).statusCode());
            tapChat(chats, "EtherPrivate", p.uid);
        }
    }

    /** The peers ask to join a private handle the app's user makes; its join requests screen once all show. */
    private static JoinRequestActivity joinRequests(MainScreenActivity main, String handle, Peer... peers) throws Exception {
        // The handle is made private, so the peers' joins become requests waiting for approval.
        String gid = createHandle(main, handle, true).getStringExtra("chatId");
        for (Peer p : peers) {
            assertEquals(200, p.call("POST", "handles/%40" + handle + "/join", null).statusCode());
        }
        Wait.until(() -> {
            try (Cursor c = DBHelper.getInstance(app()).getJoinRequestByGID(gid)) {
                // Waits until the local database holds one join request per peer for this gid.
                return c.getCount() == peers.length;
            }
        });
        // The request screen is opened from the notification posted for this gid, not built
        // directly.
        return Robolectric.buildActivity(JoinRequestActivity.class, notified(gid, JoinRequestActivity.class)).setup().get();
    }

    /** The invitation's chat (its chat list row) → its header; the user screen it opens. */
    private static UserDetailActivity invitation(MainScreenActivity main, Peer inviter) throws Exception {
        // The invitation appears as a "chatInvite" row keyed by the inviter's uid; clicking the
        // chat's header opens UserDetailActivity.
        ChatScreenActivity chat = Robolectric.buildActivity(ChatScreenActivity.class, tapChat(main, "chatInvite", inviter.uid)).setup().get();
        chat.findViewById(R.id.chat_toolbar).performClick();
        return Robolectric.buildActivity(UserDetailActivity.class, started(chat)).setup().get();
    }
}
