/*
 * Shows a list of device contacts split into two sections and opens a chat or a contact screen
 * when one is tapped. Contacts with at least one app-linked phone or email are listed first under
 * an app-name header, and the rest follow under a contacts header, each section sorted by name.
 * callDataForList builds the list from the static ContactsLoaderDB maps, and the search box
 * filters a snapshot of it. A tap, or a choice in the popup shown for contacts with several phones
 * or emails, goes to an existing private chat, a chat invite or UserDetailActivity. A blocked
 * target gets an unblock dialog, which posts to the server on a background task and updates the
 * database and in-memory block flags.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.ChatInvitationAdapter;
import adapters.PopupAdapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import contact.ContactLoader;
import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.UidDataClass;
import contact.UserDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.Constant;

/**
 * Row taps arrive in onItemClick because this fragment is the list's OnItemClickListener. tempMap
 * must always hold the rows on screen, in screen order.
 */
@SuppressLint("ValidFragment")
public class ChatInvitation extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Singleton database helper set in onCreate; used for block status, workspace, chat invite and
     * block-update calls.
     */
    private DBHelper mydb;
    private EditText search;
    /**
     * Snapshot of copyContactMap's values in display order, header rows included; the search
     * filter scans this array rather than the maps.
     */
    private UserDetails[] arr;
    private View rootView;
    /**
     * Created in BlockRequest.onPreExecute and dismissed in its onPostExecute; being one field,
     * only the most recently created dialog is reachable.
     */
    private ProgressDialog progressDialog;
    /**
     * Rows currently shown. onItemClick turns a row position into an entry by indexing
     * tempMap.values(), so every map handed to the adapter must have the same entries in the same
     * order as this one.
     */
    private final Map<Integer, UserDetails> tempMap = new LinkedHashMap<>();
    /**
     * Full unfiltered list keyed by local contact id, with -1 and -2 as the keys of the two
     * section header rows.
     */
    private final Map<Integer, UserDetails> copyContactMap = new LinkedHashMap<>();
    private SharedPreferences preferences;
    private ListView list;

    /**
     * Rebuilds the list from the shared ContactsLoaderDB maps. Each live contact's phone and email
     * ids are split into plain and app-linked. Rows sharing a local contact id are merged, and
     * each contact goes into one of two name-sorted sections. The result fills copyContactMap, arr
     * and tempMap and is handed to a new adapter.
     */
    private void callDataForList() {
        // Both maps are emptied first so a rebuild after refresh or after adding a contact does
        // not keep rows that have since gone.
        copyContactMap.clear();
        tempMap.clear();
        Map<Integer, UserDetails> copyAppmap = new LinkedHashMap<>();
        Map<Integer, UserDetails> copyContact = new LinkedHashMap<>();
        // u is the shared object from ContactsLoaderDB.userDetailsMap, so reassigning its phones
        // and emails below changes that shared entry, not a copy. Deleted users and users without
        // a local contact id are skipped.
        for (Map.Entry<Integer, UserDetails> entry : ContactsLoaderDB.userDetailsMap.entrySet()) {
            UserDetails u = entry.getValue();
            if (u.getIsDeleted() == 0) {
                if (!u.getLocalContactId().isEmpty()) {
                    List<String> basicPhone = new ArrayList<>();
                    List<String> basicEmail = new ArrayList<>();
                    List<String> appPhone = new ArrayList<>();
                    List<String> appEmail = new ArrayList<>();
                    // Phone ids missing from phoneMap or marked deleted are dropped; the rest are
                    // split by the phone's app-id flag.
                    for (String phoneid : u.phones) {
                        Phone p = ContactsLoaderDB.phoneMap.get(phoneid);
                        if (p != null && p.getIsDeleted() == 0) {
                            if (p.getIsAppId())
                                appPhone.add(phoneid);
                            else
                                basicPhone.add(phoneid);
                        }
                    }

                    for (String emailid : u.emails) {
                        Email e = ContactsLoaderDB.emailMap.get(emailid);
                        if (e != null && e.getIsDeleted() == 0) {
                            boolean isAppEmail = false;
                            // An email counts as app-linked only if its server uid is in uidMap.
                            // When that uid points to a nonzero phone id present in phoneMap, the
                            // phone's app-id flag decides; otherwise the email's own isHasAppid
                            // flag does.
                            if (e.getServerUid() != null && ContactsLoaderDB.uidMap.containsKey(e.getServerUid())) {
                                isAppEmail = ContactsLoaderDB.uidMap.get(e.getServerUid()).getPhoneId() != 0 && ContactsLoaderDB.phoneMap.containsKey(String.valueOf(ContactsLoaderDB.uidMap.get(e.getServerUid()).getPhoneId())) ?
                                        ContactsLoaderDB.phoneMap.get(String.valueOf(ContactsLoaderDB.uidMap.get(e.getServerUid()).getPhoneId())).getIsAppId() : e.isHasAppid();
                                if (isAppEmail)
                                    appEmail.add(emailid);

                            }
                            // Emails with no server uid, a uid unknown to uidMap, or no app link
                            // end up in the plain list.
                            if (!isAppEmail)
                                basicEmail.add(emailid);
                        }
                    }
                    // Section choice: a contact with only plain entries goes to the contacts
                    // section. A single app-linked phone or email moves the whole contact to the
                    // app section.
                    if (appPhone.isEmpty() && appEmail.isEmpty()) {
                        u.phones = basicPhone;
                        u.emails = basicEmail;
                        if (!u.getDisplayName().isEmpty()) {
                            // Contacts with an empty display name are left out of both sections.
                            // The local contact id must parse as an int, because it becomes the
                            // map key.
                            if (!copyContact.containsKey(Integer.valueOf(u.getLocalContactId())))
                                copyContact.put(Integer.valueOf(u.getLocalContactId()), u);
                            else {
                                UserDetails u1 = copyContact.get(Integer.valueOf(u.getLocalContactId()));
                                // Rows sharing a local contact id are merged by set union, so
                                // duplicates collapse and order is lost. Example: u phones [10,
                                // 11] and u1 phones [11, 12] leave u1 with 10, 11 and 12 in hash
                                // order.
                                HashSet<String> temp = new HashSet<>(u.phones);
                                temp.addAll(u1.phones);
                                HashSet<String> temp1 = new HashSet<>(u.emails);
                                temp1.addAll(u1.emails);
                                u1.phones = new ArrayList<>(temp);
                                u1.emails = new ArrayList<>(temp1);
                            }
                        }
                    } else {
                        // In the app section a contact's plain entries come first and the
                        // app-linked ones are appended after them.
                        basicPhone.addAll(appPhone);
                        basicEmail.addAll(appEmail);

                        u.phones = basicPhone;
                        u.emails = basicEmail;
                        if (!u.getDisplayName().isEmpty()) {
                            if (!copyAppmap.containsKey(Integer.valueOf(u.getLocalContactId()))) {
                                copyAppmap.put(Integer.valueOf(u.getLocalContactId()), u);
                            } else {
                                UserDetails u1 = copyAppmap.get(Integer.valueOf(u.getLocalContactId()));
                                HashSet<String> temp = new HashSet<>(u.phones);
                                temp.addAll(u1.phones);
                                HashSet<String> temp1 = new HashSet<>(u.emails);
                                temp1.addAll(u1.emails);
                                u1.phones = new ArrayList<>(temp);
                                u1.emails = new ArrayList<>(temp1);
                            }
                        }
                    }
                }
            }
        }


        // Each TreeMap orders keys by its contact's name, so putAll must use the same map the
        // comparator was built on; a key absent from that map would have no name to compare.
        SortByValue bvc = new SortByValue(copyAppmap);
        Map<Integer, UserDetails> sorted_map = new TreeMap<>(bvc);
        sorted_map.putAll(copyAppmap);

        SortByValue bvc1 = new SortByValue(copyContact);
        Map<Integer, UserDetails> sorted_map1 = new TreeMap<>(bvc1);
        sorted_map1.putAll(copyContact);

        copyContactMap.clear();

        // Synthetic header row with id -1 titled with the app name. It is inserted before the app
        // section so LinkedHashMap order is header, app contacts, header, plain contacts. It is
        // marked not shown when the app section is empty.
        UserDetails uName = new UserDetails();
        uName.setId(-1);
        uName.setDisplayName(getString(R.string.app_name));
        if (sorted_map.size() == 0)
            uName.setIsShown(false);
        copyContactMap.put(-1, uName);
        for (Map.Entry<Integer, UserDetails> uName1 : sorted_map.entrySet())
            copyContactMap.put(uName1.getKey(), uName1.getValue());

        // Second header row with id -2, marked not shown when the plain section is empty.
        UserDetails uContact = new UserDetails();
        uContact.setId(-2);
        uContact.setDisplayName(getString(R.string.contacts));
        if (sorted_map1.size() == 0)
            uContact.setIsShown(false);
        copyContactMap.put(-2, uContact);
        // Should a key already be in the app section, LinkedHashMap keeps its first position and
        // only replaces the value.
        for (Map.Entry<Integer, UserDetails> uContact1 : sorted_map1.entrySet())
            copyContactMap.put(uContact1.getKey(), uContact1.getValue());

        // Frozen copy for the search filter, so filtering never reads copyContactMap while it is
        // being rebuilt.
        arr = new UserDetails[copyContactMap.values().size()];
        copyContactMap.values().toArray(arr);

        // tempMap is filled with the same entries in the same order as the map given to the
        // adapter, which keeps onItemClick's positions aligned.
        tempMap.putAll(copyContactMap);
        calllistdatashow_method(copyContactMap);
    }


    /**
     * Creates a fresh adapter over the given map on every call; the caller is responsible for
     * keeping tempMap in step with it.
     */
    private void calllistdatashow_method(final Map<Integer, UserDetails> tempMap1) {
        ChatInvitationAdapter adapter = new ChatInvitationAdapter(getActivity(), tempMap1);
        list.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the add-contact launch in onCreateView. The result code is not
        // checked, so a cancelled insert also rebuilds the list.
        if(requestCode == 2){
            callDataForList();
        }
    }
    /**
     * Comparator over map keys that orders by the names of the contacts those keys point to in the
     * captured map.
     */
    class SortByValue implements Comparator<Integer> {
        final Map<Integer, UserDetails> map;

        public SortByValue(Map<Integer, UserDetails> map) {
            this.map = map;
        }

        /**
         * Example: "bob" under key 7 and "Bob " under key 3 compare equal by trimmed,
         * case-insensitive name, so the key tie-break puts 3 before 7.
         */
        @Override
        public int compare(Integer location1, Integer location2) {
            UserDetails o1 = map.get(location1);
            UserDetails o2 = map.get(location2);
            // The key tie-break matters because TreeMap treats a compare result of 0 as the same
            // key, which would drop one of two people with equal names.
            int byName = o1.getDisplayName().trim().compareToIgnoreCase(o2.getDisplayName().trim());
            return byName != 0 ? byName : location1.compareTo(location2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared helper instance; later database calls in click handlers rely on it being set here
        // before any view exists.
        mydb = DBHelper.getInstance(getActivity());
        // This file supplies appId, uid, user_phoneNum and
        // user_email, used below.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

    }

    /**
     * Builds the screen: toolbar, list and search field, a refresh button, an add-contact button,
     * and a back button that hides the keyboard. The initial list is built before the search
     * listener is attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_chatinvitation, container, false);
        MainScreenActivity.unShown();
        Toolbar mToolbar = rootView.findViewById(R.id.toolbar_transparent);
        mToolbar.setLogo(R.drawable.topbar_icon);
        mToolbar.setNavigationIcon(R.drawable.back_btn);
        mToolbar.setTitle(getString(R.string.chatInvite));
        // On API 21 and above the layout flags let content extend under the status bar, with
        // stable insets so the layout does not shift when system bars change.
        if (Build.VERSION.SDK_INT >= 21)
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        list = rootView.findViewById(R.id.rv);
        list.setOnItemClickListener(this);

        search = rootView.findViewById(R.id.search);
        FrameLayout fldid = rootView.findViewById(R.id.fl_Did);
        FrameLayout flRefresh = rootView.findViewById(R.id.fl_Refresh);
        final ImageView mRefresh = rootView.findViewById(R.id.refreshcontact);
        if (flRefresh != null)
            flRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Animation myRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
                    mRefresh.startAnimation(myRotation);
                    // Clearing the text fires afterTextChanged at once, which restores the full
                    // list from the current copyContactMap before the rebuild below replaces it.
                    search.setText("");
                    myRotation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The rebuild runs when the animation starts and the toast appears
                            // when it ends.
                            callDataForList();
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Toast.makeText(ChatInvitation.this.getActivity(), getActivity().getString(R.string.contactMsg), Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            });

        // Below API 23 there are no runtime permissions, so only a popup is shown when access is
        // missing. The list is still built from whatever ContactsLoaderDB holds.
        if (Build.VERSION.SDK_INT < 23) {
            if (!ContactLoader.hasPermission())
                CompressedCode.popup(getActivity(), getString(R.string.provideContactPermission));
        }
        // Must run before the search listener is added, because afterTextChanged reads arr.
        callDataForList();
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so it does not stay open over the previous screen after
                // going back.
                View view1 = getActivity().getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
                getActivity().onBackPressed();
            }
        });

        fldid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the system insert-contact screen with request code 2, which returns to
                    // onActivityResult. If no app handles the intent, the exception is tracked and
                    // logged and nothing else happens.
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    startActivityForResult(intent,2);
                } catch (ActivityNotFoundException ex) {
                    ApplicationLoader.trackException(ex);
                    Log.i("exception chatInvi", ex.getMessage());
                }

            }
        });

        search.addTextChangedListener(new TextWatcher() {
            private String searchString;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds tempMap from arr on every edit, so results keep display order, section
                // headers included. A header row only stays if its own title matches.
                tempMap.clear();
                searchString = search.getText().toString().trim();
                final UserDetails[] arrTemp = arr;
                try {
                    // A blank or all-space query takes the else branch and restores the full list.
                    if (arrTemp.length > 0 && searchString.length() > 0) {
                        for (UserDetails a : arrTemp) {
                            // The name must start with the query, ignoring case: "jo" matches
                            // "John" but not "Ajo".
                            if (a.getDisplayName().toLowerCase().startsWith(searchString.toLowerCase()))
                                tempMap.put(a.getId(), a);
                            // Only checked when the name did not match. The phone must contain the
                            // query anywhere: "555" matches "+1 5550100". The query is lowercased
                            // but the stored number is not, which does not matter for digits.
                            if (!tempMap.containsKey(a.getId()))
                                for (String phone : a.phones) {
                                        if(ContactsLoaderDB.phoneMap.containsKey(phone) && ContactsLoaderDB.phoneMap.get(phone).getPhone().contains(searchString.toLowerCase()))
                                        tempMap.put(a.getId(), a);
                                }
                            if (!tempMap.containsKey(a.getId()))
                                for (String mail : a.emails) {
                                    if(ContactsLoaderDB.emailMap.containsKey(mail) && ContactsLoaderDB.emailMap.get(mail).getEmail().startsWith(searchString.toLowerCase()))
                                        tempMap.put(a.getId(), a);
                                }
                        }
                        calllistdatashow_method(tempMap);
                    } else {
                        tempMap.putAll(copyContactMap);
                        calllistdatashow_method(copyContactMap);
                    }
                } catch (Exception e) {
                    // Any exception during filtering is reported and not rethrown.
                    ApplicationLoader.trackException(e);
                }
            }
        });
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // mDrawerLayout is a static field of FragmentDrawer; the drawer is set to unlocked when
        // this fragment detaches.
        FragmentDrawer.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        super.onDetach();
    }


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions include the header rows, since tempMap holds them; a position beyond the
        // current map is ignored.
        final Object[] objectArray = tempMap.values().toArray();
        if(objectArray.length == 0 || position >= objectArray.length)
            return;
        final UserDetails userDetails = (UserDetails) objectArray[position];
        if (userDetails == null) {
            return;
        }
        // More than one phone or email needs a choice, so the popup takes over. With one entry or
        // none, routing happens here.
        if (userDetails.phones.size() + userDetails.emails.size() > 1) {
            showPopup(userDetails);
        } else {
            String userPhone = "", type = "", lookUpId = "", serverId = "";
            // A phone is used in preference to an email. The email path leaves userPhone empty, so
            // the chat invite lookup below only ever applies to phones.
            if (userDetails.phones.size() > 0) {
                userPhone = ContactsLoaderDB.phoneMap.get(userDetails.phones.get(0)).getPhone();
                serverId = ContactsLoaderDB.phoneMap.get(userDetails.phones.get(0)).getServerId();
                lookUpId = ContactsLoaderDB.phoneMap.get(userDetails.phones.get(0)).getId();
                type = "phoneTable";
            } else if (userDetails.emails.size() > 0) {
                lookUpId = ContactsLoaderDB.emailMap.get(userDetails.emails.get(0)).getId();
                serverId = ContactsLoaderDB.emailMap.get(userDetails.emails.get(0)).getServerUid();
                type = "emailTable";
            }
            Intent intent;
            // With a server id, the user is first checked for a block, then for an existing
            // workspace.
            if (serverId != null && !serverId.isEmpty()) {

                // A nonzero block value shows the unblock dialog with the user's name substituted
                // for #userName#, and the tap ends there.
                int isBlock = mydb.takeIsBlockUser(serverId);
                if (isBlock != 0) {
                    String s = getContext().getString(R.string.unblockStartGroup).replace("#userName#", EtherReceiveMsgServiceClass.getName(serverId, mydb, ""));
                    popupBlock(getActivity(), s, serverId, preferences);
                    return;
                }
                // An existing workspace row for this uid opens that private chat with its mode,
                // type, active and decline values.
                final Cursor vaguecursor = mydb.getWorkspaceAsUid(serverId);
                if (vaguecursor.getCount() > 0) {
                    vaguecursor.moveToFirst();
                    // Before any private chat opens, global chat state is reset: group flag off,
                    // change-chat flag on, timeStamp set to 1, mapChat cleared and the shared
                    // isGroup preference set false. Every chat-opening branch in this file repeats
                    // this.
                    Constant.groupChatBoolean = false;
                    final String typeid = vaguecursor.getString(vaguecursor
                            .getColumnIndex("typeid"));
                    Constant.setFlagChangeChat(true);
                    Constant.timeStamp = 1;

                    final String chatmode = vaguecursor.getString(vaguecursor
                            .getColumnIndex("chatmode"));
                    final String chatmodeType = vaguecursor
                            .getString(vaguecursor
                                    .getColumnIndex("chatmodetype"));
                    final int is_active = vaguecursor.getInt(vaguecursor
                            .getColumnIndex("is_active"));
                    final int is_decline = vaguecursor.getInt(vaguecursor
                            .getColumnIndex("is_decline"));
                    // Each branch closes its cursor itself, before starting the activity or before
                    // falling through.
                    vaguecursor.close();
                    Constant.mapChat.clear();
                    ApplicationLoader.editSharedBoolen("isGroup",false);
                    intent = new Intent(getActivity(),ChatScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isShare", false);
                    intent.putExtra("chatModeId", chatmode);
                    intent.putExtra("chatModeType", chatmodeType);
                    intent.putExtra("isActive", is_active);
                    intent.putExtra("isDecline", is_decline);
                    intent.putExtra("chatId", typeid);
                    intent.putExtra("type", "etherPrivate");
                    startActivity(intent);
                    return;
                } else {
                    vaguecursor.close();
                    intent = new Intent(
                            getActivity(),
                            UserDetailActivity.class);
                }
            } else {
                // Without a server id the workspace is looked up by the local phone or email id
                // together with its table type.
                final Cursor vaguecursor = mydb.getWorkspaceAsChatMode(lookUpId, type);
                if(vaguecursor.getCount() > 0){
                    vaguecursor.moveToFirst();
                    Constant.groupChatBoolean = false;
                    Constant.setFlagChangeChat(true);
                    Constant.timeStamp = 1;
                    final String typeid = vaguecursor.getString(vaguecursor
                            .getColumnIndex("typeid"));
                    final String chatmode = vaguecursor.getString(vaguecursor
                            .getColumnIndex("chatmode"));
                    final String chatmodeType = vaguecursor
                            .getString(vaguecursor
                                    .getColumnIndex("chatmodetype"));
                    final int is_active = vaguecursor.getInt(vaguecursor
                            .getColumnIndex("is_active"));
                    final int is_decline = vaguecursor.getInt(vaguecursor
                            .getColumnIndex("is_decline"));
                    vaguecursor.close();
                    Constant.mapChat.clear();
                    ApplicationLoader.editSharedBoolen("isGroup",false);
                    intent = new Intent(getActivity(),ChatScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isShare", false);
                    intent.putExtra("chatModeId", chatmode);
                    intent.putExtra("chatModeType", chatmodeType);
                    intent.putExtra("isActive", is_active);
                    intent.putExtra("isDecline", is_decline);
                    intent.putExtra("chatId", typeid);
                    intent.putExtra("type", "etherPrivate");
                    startActivity(intent);
                    return;
                }else {

                    vaguecursor.close();
                    // A phone with no workspace may still have a chat invite keyed by its number.
                    // Its chat_uid opens the chat screen with type chatInvite; otherwise the user
                    // detail screen is used.
                    if (type.compareTo("phoneTable") == 0) {
                        Cursor resultCursor = mydb.getChatInviteByPhone(userPhone);
                        if (resultCursor.getCount() > 0) {
                            resultCursor.moveToFirst();
                            final String chat_uid = resultCursor.getString(resultCursor.getColumnIndex("chat_uid"));
                            Constant.groupChatBoolean = false;
                            Constant.setFlagChangeChat(true);
                            Constant.timeStamp = 1;
                            Constant.mapChat.clear();
                            ApplicationLoader.editSharedBoolen("isGroup",false);
                            Intent intent1 = new Intent(getActivity(),ChatScreenActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent1.putExtra("isShare", false);
                            intent1.putExtra("chatId", chat_uid);
                            intent1.putExtra("type", "chatInvite");
                            startActivity(intent1);
                            resultCursor.close();
                            return;
                        } else {
                            resultCursor.close();
                            intent = new Intent(
                                    getActivity(),
                                    UserDetailActivity.class);
                        }
                    } else {
                    intent = new Intent(
                            getActivity(),
                            UserDetailActivity.class);
                    }
                }
            }
            // Extras shared by every UserDetailActivity route here. chatId is the server id, which
            // may be empty, and isActive and isDecline are always 0.
            intent.putExtra("commId", lookUpId);
            intent.putExtra("chatModeType", type);
            intent.putExtra("classMode", "private");
            intent.putExtra("chatId", serverId);
            intent.putExtra("isActive", 0);
            intent.putExtra("isDecline", 0);
            startActivity(intent);

        }
    }

    /**
     * Confirmation dialog for unblocking chatId. Cancel does nothing, and Unblock starts
     * BlockRequest with value 0.
     */
    private void popupBlock(Context context, String s, final String chatId, final SharedPreferences preferences) {
        final AlertDialog.Builder builder;
        // API 19 and below use the default dialog theme; later versions use MyAppDialog.
        if (Build.VERSION.SDK_INT <= 19)
            builder = new AlertDialog.Builder(context);
        else
            builder = new AlertDialog.Builder(context, R.style.MyAppDialog);
        builder.setMessage(s);
        builder.setNegativeButton(ApplicationLoader.getContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }
        );
        builder.setPositiveButton(ApplicationLoader.getContext().getString(R.string.unBlock),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Running on the thread pool lets the request proceed alongside other
                        // AsyncTasks. The String[] becomes the varargs array itself, which is why
                        // doInBackground can cast params back to String[].
                        new BlockRequest(chatId, preferences, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new String[]{ApplicationLoader.getLink() + "user/unblock?user=" + chatId});
                    }
                }
        );
        builder.show();
    }

    /**
     * Raw AsyncTask around postBlockRequest. A non-cancelable progress dialog is shown before the
     * request and dismissed after it. value is passed through: 0 unblocks and 1 records a block.
     */
    private class BlockRequest extends AsyncTask {
        private final SharedPreferences preferences;
        private final String chatId;
        private final int value;

        public BlockRequest(String chatId, SharedPreferences preferences, int value) {
            this.chatId = chatId;
            this.preferences = preferences;
            this.value = value;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected Object doInBackground(Object[] params) {
            return runPostRequest((String[]) params);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String runPostRequest(String... args) {
            return postBlockRequest(args[0], chatId, preferences, value);
        }

        @Override
        protected void onPostExecute(Object res) {

            // The result string is always empty, so this callback only signals that the dialog can
            // go.
            dismissProgressDialog((String) res);
        }

        protected void dismissProgressDialog(String s) {
            // Dismissal errors are ignored so a dialog whose window is already gone does not crash
            // the callback.
            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception e) {}
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up before the request
            // starts.
            if (Build.VERSION.SDK_INT <= 19)
                progressDialog = new ProgressDialog(getActivity());
            else
                progressDialog = new ProgressDialog(getActivity(), R.style.MyAppDialog);

            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getActivity().getString(R.string.pleaseWait));
            progressDialog.show();
            super.onPreExecute();
        }
    }


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postBlockRequest(String url, String uid, SharedPreferences preferences, int value) {
        String result = "";
        try {
            // Each of the connect, write and read phases may take up to 120 seconds before the
            // call fails.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();
            // A zero-length body with no media type, since OkHttp's post requires a body.
            RequestBody mBody = RequestBody.create(null, new byte[0]);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(mBody)
                    .build();
            Response response = client.newCall(request).execute();
            if (response != null) {
                // Any status other than 200 leaves every local flag unchanged.
                if (response.code() == 200) {//status for success
                    // Unblock clears the user's server block flag and the in-memory uid entry if
                    // present. It also clears the block on the user's EtherPrivate and chatInvite
                    // workspaces and sets Constant.wsMsgEntryFlag.
                    if (value == 0) {
                        mydb.updateUserServerBlock(uid, 0);
                        if (ContactsLoaderDB.uidMap.containsKey(uid))
                            ContactsLoaderDB.uidMap.get(uid).setBlock(0);
                        mydb.updateWorkspaceBlock(uid, "EtherPrivate", 0);
                        mydb.updateWorkspaceBlock(uid, "chatInvite", 0);
                        Constant.wsMsgEntryFlag = true;
                    } else if (value == 1) {
                        mydb.updateUserServerBlock(uid, 1);
                        if (ContactsLoaderDB.uidMap.containsKey(uid))
                            ContactsLoaderDB.uidMap.get(uid).setBlock(1);
                    }
                }
            }
            if (response != null)
                response.close();
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showPopup(final UserDetails userDetails) {
        // Three parallel arrays share one index. With 2 phones and 1 email, indices 0 and 1 are
        // phones and index 2 is emails.get(0).
        String[] phoneNumber = new String[userDetails.phones.size() + userDetails.emails.size()];
        Boolean[] isChecked = new Boolean[userDetails.phones.size() + userDetails.emails.size()];
        Integer[] imageName = new Integer[userDetails.phones.size() + userDetails.emails.size()];
        Arrays.fill(phoneNumber, null);
        Arrays.fill(imageName, null);
        Arrays.fill(isChecked,false);
        for (int p = 0; p < userDetails.phones.size() + userDetails.emails.size(); p++) {
            if (p < userDetails.phones.size()) {
                // Each phone id is read from phoneMap for its number, local id and server id.
                phoneNumber[p] = ContactsLoaderDB.phoneMap.get(userDetails.phones.get(p)).getPhone();
                String id = ContactsLoaderDB.phoneMap.get(userDetails.phones.get(p)).getId();
                String uid = ContactsLoaderDB.phoneMap.get(userDetails.phones.get(p)).getServerId();
                isChecked[p] = GroupDetailActivity.userUidSet.contains(uid);
                // The local id must parse as an int for the GroupDetailActivity set lookup.
                isChecked[p] = GroupDetailActivity.userIdSetPhone.contains(Integer.valueOf(id));
                // The app logo is used only for a phone with a non-empty server id whose app-id
                // flag is set; every other phone gets the mobile icon.
                if (ContactsLoaderDB.phoneMap.containsKey(userDetails.phones.get(p))
                        && ContactsLoaderDB.phoneMap.get(userDetails.phones.get(p)).getServerId() != null && !ContactsLoaderDB.phoneMap.get(userDetails.phones.get(p)).getServerId().isEmpty()) {
                    if (ContactsLoaderDB.phoneMap.get(userDetails.phones.get(p)).getIsAppId())
                        imageName[p] = R.drawable.em_logo;
                    else
                        imageName[p] = R.drawable.mobile;
                } else
                    imageName[p] = R.drawable.mobile;
            } else {
                // Email rows subtract the phone count from p. With 2 phones, p = 2 reads
                // emails.get(0).
                phoneNumber[p] = ContactsLoaderDB.emailMap.get(userDetails.emails.get(p - userDetails.phones.size())).getEmail();
                String id = ContactsLoaderDB.emailMap.get(userDetails.emails.get(p - userDetails.phones.size())).getId();
                String uid = ContactsLoaderDB.emailMap.get(userDetails.emails.get(p - userDetails.phones.size())).getServerUid();
                isChecked[p] = GroupDetailActivity.userUidSet.contains(uid);
                isChecked[p] = GroupDetailActivity.userIdSetEmail.contains(Integer.valueOf(id));
                boolean isAppId = false;
                // The app logo here depends only on the phone linked through the email's uid. The
                // email's own isHasAppid flag, used in callDataForList, is not consulted.
                if(ContactsLoaderDB.uidMap.containsKey(ContactsLoaderDB.emailMap.get(userDetails.emails.get(p - userDetails.phones.size())).getServerUid())) {
                    UidDataClass uidData = ContactsLoaderDB.uidMap.get(ContactsLoaderDB.emailMap.get(userDetails.emails.get(p - userDetails.phones.size())).getServerUid());
                    if (uidData != null && uidData.getPhoneId() != 0 && ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidData.getPhoneId())))
                        isAppId = ContactsLoaderDB.phoneMap.get(String.valueOf(uidData.getPhoneId())).getIsAppId();
                }
                if (isAppId)
                    imageName[p] = R.drawable.em_logo;
                else
                    imageName[p] = R.drawable.email1;
            }
        }
        // Label, icon and checked arrays are passed as built, so row which in the dialog matches
        // index which in the arrays.
        final ListAdapter adapter = new PopupAdapter(getActivity(), phoneNumber, imageName, isChecked);
        AlertDialog.Builder dialog;
        if (Build.VERSION.SDK_INT <= 19)
            dialog = new AlertDialog.Builder(getActivity());
        else
            dialog = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);
        dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A copy holding only the chosen entry; its lists are used below only for their
                // sizes.
                UserDetails userDetail = new UserDetails();
                userDetail.setId(userDetails.getId());
                userDetail.setFirstName(userDetails.getFirstName());
                userDetail.setLastName(userDetails.getLastName());
                userDetail.setDisplayName(userDetails.getDisplayName());
                userDetail.setColorCode(userDetails.getColorCode());
                if (which < userDetails.phones.size())
                    userDetail.phones.add(userDetails.phones.get(which));
                else
                    userDetail.emails.add(userDetails.emails.get(which - userDetails.phones.size()));

                String checkedNumber = "", serverId = "", lookup = "";
                String email = "";
                String emailId = "", eServerId = "";
                // The chosen row's item, cast to String, is looked up in mapByPhone first and then
                // in mapByEmail. If it is in neither, all fields stay empty and the click does
                // nothing.
                if (ContactsLoaderDB.mapByPhone.containsKey((String) adapter.getItem(which))) {
                    if (userDetails.phones.size() > 0) {
                        Phone p = ContactsLoaderDB.mapByPhone.get((String) adapter.getItem(which));
                        if (userDetail.phones.size() > 0)
                            checkedNumber = p.getPhone();
                        if (userDetail.phones.size() > 0)
                            serverId = p.getServerId();
                        if (userDetail.phones.size() > 0)
                            lookup = p.getId();
                    }
                } else if (ContactsLoaderDB.mapByEmail.containsKey((String) adapter.getItem(which))) {
                    if (userDetails.emails.size() > 0) {
                        Email e = ContactsLoaderDB.mapByEmail.get((String) adapter.getItem(which));
                        if (userDetail.emails.size() > 0)
                            email = e.getEmail();
                        if (userDetail.emails.size() > 0)
                            eServerId = e.getServerUid();
                        if (userDetail.emails.size() > 0)
                            emailId = e.getId();
                    }
                }
                // Choosing the user's own stored number or email shows a toast and stops.
                if (checkedNumber != null && !checkedNumber.isEmpty()) {
                    if (preferences.getString("user_phoneNum", "").compareTo(checkedNumber) == 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.ownNumber), Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                } else if (email != null && !email.isEmpty()) {
                    if (preferences.getString("user_email", "").compareTo(email) == 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.ownEmail), Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                }
                // Phone routing. With a server id: block check, then an existing workspace,
                // otherwise user details. Without one: a workspace by local id, then a chat invite
                // by number, otherwise user details.
                if (checkedNumber != null && !checkedNumber.isEmpty()) {

                    if (serverId != null && !serverId.isEmpty()) {
                        int isBlock = mydb.takeIsBlockUser(serverId);
                        if (isBlock != 0) {
                            String s = getContext().getString(R.string.unblockStartGroup).replace("#userName#", EtherReceiveMsgServiceClass.getName(serverId, mydb, ""));
                            popupBlock(getActivity(), s, serverId, preferences);
                            return;
                        }
                        // Unlike the no-server-id branch, a missing workspace here goes straight
                        // to the user detail screen with no invite lookup.
                        final Cursor cursor = mydb.getWorkspaceAsUid(serverId);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            Constant.groupChatBoolean = false;
                            final String chatId = cursor.getString(cursor.getColumnIndex("typeid"));
                            Constant.setFlagChangeChat(true);
                            Constant.timeStamp = 1;
                            final String chatModeId = cursor.getString(cursor.getColumnIndex("chatmode"));
                            final String chatModeType = cursor.getString(cursor.getColumnIndex("chatmodetype"));
                            final int isActive = cursor.getInt(cursor.getColumnIndex("is_active"));
                            final int isDecline = cursor.getInt(cursor.getColumnIndex("is_decline"));
                            cursor.close();
                            Constant.mapChat.clear();
                            ApplicationLoader.editSharedBoolen("isGroup", false);
                            Intent chatScreen = new Intent(getActivity(), ChatScreenActivity.class);
                            chatScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            chatScreen.putExtra("isShare", false);
                            chatScreen.putExtra("chatModeId", chatModeId);
                            chatScreen.putExtra("chatModeType", chatModeType);
                            chatScreen.putExtra("isActive", isActive);
                            chatScreen.putExtra("chatId", chatId);
                            chatScreen.putExtra("isDecline", isDecline);
                            chatScreen.putExtra("type", "etherPrivate");
                            startActivity(chatScreen);
                            return;
                        }
                        cursor.close();
                    } else {
                        // Workspace lookup by the phone's local id and the phoneTable type.
                        Cursor cursor = mydb.getWorkspaceAsChatMode(lookup, "phoneTable");
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            Constant.groupChatBoolean = false;
                            Constant.setFlagChangeChat(true);
                            Constant.timeStamp = 1;
                            final String chatId = cursor.getString(cursor.getColumnIndex("typeid"));
                            final String chatModeId = cursor.getString(cursor.getColumnIndex("chatmode"));
                            final String chatModeType = cursor.getString(cursor.getColumnIndex("chatmodetype"));
                            final int isActive = cursor.getInt(cursor.getColumnIndex("is_active"));
                            final int isDecline = cursor.getInt(cursor.getColumnIndex("is_decline"));
                            cursor.close();
                            Constant.mapChat.clear();
                            ApplicationLoader.editSharedBoolen("isGroup", false);
                            Intent chatScreen = new Intent(getActivity(), ChatScreenActivity.class);
                            chatScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            chatScreen.putExtra("isShare", false);
                            chatScreen.putExtra("chatModeId", chatModeId);
                            chatScreen.putExtra("chatModeType", chatModeType);
                            chatScreen.putExtra("isActive", isActive);
                            chatScreen.putExtra("chatId", chatId);
                            chatScreen.putExtra("isDecline", isDecline);
                            chatScreen.putExtra("type", "etherPrivate");
                            startActivity(chatScreen);
                            return;
                        }
                        cursor.close();
                        // Last chat option for a phone without a server id: a chat invite keyed by
                        // the number opens with type chatInvite.
                        Cursor resultCursor = mydb.getChatInviteByPhone(checkedNumber);
                        if (resultCursor.getCount() > 0) {
                            resultCursor.moveToFirst();
                            final String chat_uid = resultCursor.getString(resultCursor.getColumnIndex("chat_uid"));
                            Constant.groupChatBoolean = false;
                            Constant.setFlagChangeChat(true);
                            Constant.timeStamp = 1;
                            Constant.mapChat.clear();
                            ApplicationLoader.editSharedBoolen("isGroup", false);
                            Intent intent = new Intent(getActivity(), ChatScreenActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("isShare", false);
                            intent.putExtra("chatId", chat_uid);
                            intent.putExtra("type", "chatInvite");
                            startActivity(intent);
                            resultCursor.close();
                            return;
                        }
                        resultCursor.close();
                    }
                    // Reached when no chat exists, by either phone branch; carries the local id,
                    // phoneTable and the possibly empty server id.
                    Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                    intent.putExtra("commId", lookup);
                    intent.putExtra("chatModeType", "phoneTable");
                    intent.putExtra("classMode", "private");
                    intent.putExtra("chatId", serverId);
                    intent.putExtra("isActive", 0);
                    intent.putExtra("isDecline", 0);
                    startActivity(intent);

                } else if(email != null && !email.isEmpty()){

                    // Email routing mirrors the phone routing except that no chat invite lookup
                    // exists for emails.
                    if (eServerId != null && !eServerId.isEmpty()) {
                        int isBlock = mydb.takeIsBlockUser(eServerId);
                        if (isBlock != 0) {
                            String s = getContext().getString(R.string.unblockStartGroup).replace("#userName#", EtherReceiveMsgServiceClass.getName(eServerId, mydb, ""));
                            popupBlock(getActivity(), s, eServerId, preferences);
                            return;
                        }
                        final Cursor cursor = mydb.getWorkspaceAsUid(eServerId);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            Constant.groupChatBoolean = false;
                            final String chatId = cursor.getString(cursor.getColumnIndex("typeid"));
                            Constant.setFlagChangeChat(true);
                            Constant.timeStamp = 1;
                            final String chatModeId = cursor.getString(cursor.getColumnIndex("chatmode"));
                            final String chatModeType = cursor.getString(cursor.getColumnIndex("chatmodetype"));
                            final int isActive = cursor.getInt(cursor.getColumnIndex("is_active"));
                            final int isDecline = cursor.getInt(cursor.getColumnIndex("is_decline"));
                            cursor.close();
                            Constant.mapChat.clear();
                            ApplicationLoader.editSharedBoolen("isGroup", false);
                            Intent chatScreen = new Intent(getActivity(), ChatScreenActivity.class);
                            chatScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            chatScreen.putExtra("isShare", false);
                            chatScreen.putExtra("chatModeId", chatModeId);
                            chatScreen.putExtra("chatModeType", chatModeType);
                            chatScreen.putExtra("isActive", isActive);
                            chatScreen.putExtra("chatId", chatId);
                            chatScreen.putExtra("isDecline", isDecline);
                            chatScreen.putExtra("type", "etherPrivate");
                            startActivity(chatScreen);
                            return;
                        }
                        cursor.close();
                    } else {
                        // Workspace lookup by the email's local id and the emailTable type.
                        Cursor cursor = mydb.getWorkspaceAsChatMode(emailId, "emailTable");
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            Constant.groupChatBoolean = false;
                            Constant.setFlagChangeChat(true);
                            Constant.timeStamp = 1;
                            final String chatId = cursor.getString(cursor.getColumnIndex("typeid"));
                            final String chatModeId = cursor.getString(cursor.getColumnIndex("chatmode"));
                            final String chatModeType = cursor.getString(cursor.getColumnIndex("chatmodetype"));
                            final int isActive = cursor.getInt(cursor.getColumnIndex("is_active"));
                            final int isDecline = cursor.getInt(cursor.getColumnIndex("is_decline"));
                            cursor.close();
                            Constant.mapChat.clear();
                            ApplicationLoader.editSharedBoolen("isGroup", false);
                            Intent chatScreen = new Intent(getActivity(), ChatScreenActivity.class);
                            chatScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            chatScreen.putExtra("isShare", false);
                            chatScreen.putExtra("chatModeId", chatModeId);
                            chatScreen.putExtra("chatModeType", chatModeType);
                            chatScreen.putExtra("isActive", isActive);
                            chatScreen.putExtra("chatId", chatId);
                            chatScreen.putExtra("isDecline", isDecline);
                            chatScreen.putExtra("type", "etherPrivate");
                            startActivity(chatScreen);
                            return;
                        }
                        cursor.close();
                    }
                    // Reached when no chat exists for the email; carries the local email id,
                    // emailTable and the possibly empty server uid.
                    Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                    intent.putExtra("commId", emailId);
                    intent.putExtra("chatModeType", "emailTable");
                    intent.putExtra("classMode", "private");
                    intent.putExtra("chatId", eServerId);
                    intent.putExtra("isActive", 0);
                    intent.putExtra("isDecline", 0);
                    startActivity(intent);
                }

            }
        });
        dialog.show();
    }
}
