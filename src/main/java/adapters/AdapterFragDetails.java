/*
 * Builds a group or handle detail screen as a RecyclerView of section rows, where each integer in
 * the list is both the view type and the section (0 address and map, 1 members, 2 channel
 * switches, 3 mute and shared media, 4 leave, delete and clear history, 5 edit, store, invite and
 * upgrade). The constructor reads the cached GroupInfo for chatId once, and the admin, private,
 * store, deleted and active values it keeps decide which rows onBindViewHolder shows. Row taps
 * either open other activities with chatId, type and handle extras, or show a confirmation dialog
 * that starts an AsyncTask. Each such task sends a DELETE request and, on HTTP 200, updates the
 * local database and the static maps in Constant and GroupMessageLoader, then returns to
 * MainScreenActivity. The confirmation dialogs share the alertDialog field and the network tasks
 * share pDialog, so one of each is tracked at a time.
 */
package adapters;

import DataBase.DBHelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvatia.onemessenger.AddAdmin;
import com.ralvatia.onemessenger.AddProductScreenActivity;
import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.CheckOutHandle;
import com.ralvatia.onemessenger.ConvertScreenActivity;
import com.ralvatia.onemessenger.DeleteInvitees;
import com.ralvatia.onemessenger.EditGroupActivity;
import com.ralvatia.onemessenger.GroupDetailActivity;
import com.ralvatia.onemessenger.GroupInviteActivity;
import com.ralvatia.onemessenger.MainScreenActivity;
import com.ralvatia.onemessenger.MemberDetailActivity;
import com.ralvatia.onemessenger.R;
import com.ralvatia.onemessenger.RemoveMembers;
import com.ralvatia.onemessenger.ShareMediaActivity;
import com.ralvatia.onemessenger.StoreDetailActivity;
import com.ralvatia.onemessenger.UserDetailActivity;

import datastore.FetchFeed;
import datastore.FetchPayment;

import extra.GroupInfo;
import extra.GroupMessageLoader;
import extra.WorkspaceMsg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AndroidUtilities;
import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;

/**
 * One ViewHolder class per section layout sits at the end of the class. Most group state is fixed
 * when the adapter is built, so a change to the group after that, such as leaving it, shows up
 * only when a new adapter is created. The members and edit sections are the exception: they
 * recheck the uid against adminSet on every bind.
 */
public class AdapterFragDetails extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Section view types in display order. Each value must be 0 to 5, because onCreateViewHolder
     * leaves the holder null for any other value. Repeated values produce repeated sections.
     */
    public final List<Integer> list;
    private Context context;
    /**
     * Set only after a map thumbnail has been decorated and shown. Later binds of the address row
     * then skip starting another thumbnail thread and keep the views set by the earlier bind.
     */
    private boolean isFlag = false;
    /**
     * Group or handle id. It is the key for GroupMessageLoader.groupMsgMap and storeMap and for
     * every database call here. Prefixed with "EtherGrp" or "EtherPrivate", it is also the key
     * into Constant.msgKeyMap.
     */
    private String chatId;
    /**
     * True for a handle rather than a plain group. It changes labels, which rows are visible, the
     * leave and delete messages, and the "handle" extras passed to other screens.
     */
    private boolean isHandle = false;
    /**
     * Passed through to the screens that are opened. headerClickFunction uses it to choose where
     * the members row leads.
     */
    private String type;
    /**
     * Forwarded as the "isFeed" extra only on the EtherHandler non-admin path in
     * headerClickFunction.
     */
    private boolean isFeed;
    /**
     * Starts empty, so membership checks still work when chatId is not cached. Otherwise the
     * constructor points it at the same set object as the cached GroupInfo's adminUIds. An
     * in-place change to that set, such as the clear() in makeRequestDeleteByAdmin, therefore
     * shows here too, while replacing the set with a new one, as makeHttpRequestAdmin does, leaves
     * this field holding the old ids.
     */
    private Set<String> adminSet = new HashSet<>();
    /**
     * Name, description and color stay empty when chatId is not cached. They are passed as extras
     * to the add admin, edit, convert and remove screens, and the name is also used in invite
     * links and plan checkout.
     */
    private String groupName = "";
    private String groupDesc = "";
    private String colorCode = "";
    private DBHelper mydb;
    /**
     * The confirmation dialog most recently shown. Each dialog method overwrites it, and every
     * button handler dismisses whatever dialog it refers to when the button is pressed.
     */
    AlertDialog alertDialog;
    SharedPreferences prefs;
    /**
     * Both are 0 when the group is not cached. A nonzero isPrivate hides the add admin row and,
     * for admins of plain groups, the leave row. An isStore value of 1 switches a handle admin's
     * edit section to the store rows.
     */
    private int isPrivate = 0
            , isStore = 0;
    /**
     * True only if the uid from prefs was in adminSet at construction time. Only the remove
     * section uses it; the members and edit sections test adminSet again on each bind.
     */
    private boolean isAdmin = false;
    /**
     * Both default to 0 when chatId is not cached. For a non-admin, an isActive of 0 hides the
     * leave row, so an uncached group shows no leave option.
     */
    private int isDeleted, isActive;
    /**
     * Shared by all three network tasks. Each task assigns it in onPreExecute and dismisses it in
     * onPostExecute if it is showing.
     */
    private ProgressDialog pDialog;


    /**
     * Any of the six section types can appear in the list. The context is used to start activities
     * and build dialogs, and showPlans casts it to Activity, so an Activity context is expected.
     */
    public AdapterFragDetails(Context context, List<Integer> list, String chatId, boolean isHandle, String type, boolean isFeed) {
        this.list = list;
        this.context = context;
        this.chatId = chatId;
        this.isHandle = isHandle;
        this.type = type;
        this.isFeed = isFeed;
        mydb = DBHelper.getInstance(context);
        // Same preferences file and private mode that headerClickFunction and the request
        // methods read "uid" and "appId" from.
        prefs = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

        // When chatId is not in the cache, every group field keeps its default and isAdmin stays
        // false, so only non-admin rows appear.
        if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
            GroupInfo groupInfo = GroupMessageLoader.groupMsgMap.get(chatId);
            groupName = groupInfo.getGrpName();
            groupDesc = groupInfo.getDesc();
            colorCode = groupInfo.getColorCode();
            isPrivate = groupInfo.getIsPrivate();
            adminSet = groupInfo.adminUIds;
            isDeleted = groupInfo.getIsDeleted();
            isActive = groupInfo.getIsActive();
            isStore = groupInfo.getIsStore();
            // If the uid is missing from prefs the lookup uses "", which matches only if the admin
            // set holds an empty string.
            if (adminSet.contains(prefs.getString("uid", ""))) {
                isAdmin = true;
            }
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int i) {
        // Returns the position itself, so an id follows the position and not the section it holds.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The stored integer is the view type itself, which both onCreateViewHolder and
        // onBindViewHolder switch on.
        return list.get(position);
    }

    /**
     * Removes at most one trailing '-', checked on the raw string, then at most one trailing comma
     * after trimming whitespace; null is returned unchanged. Example: "Pune, MH India-" becomes
     * "Pune, MH India", and "Pune, " becomes "Pune". A string ending in "- " keeps its dash,
     * because the first check sees the space as the last character.
     */
    public String trimAddress(String add) {
        if (add != null && add.length() > 0 && add.charAt(add.length() - 1) == '-') {
            add = add.substring(0, add.length() - 1);
        }
        if (add != null && add.trim().endsWith(",")) {
            add = add.trim().substring(0, add.trim().length() - 1);
        }
        return add;
    }


    //setting data to viewHolders according to their view types
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's type equals list.get(position), because getItemViewType returns that value.
        switch (holder.getItemViewType()) {
            case 0:

                // Address section. Constant.fetchFeed is read at bind time; when it is null,
                // nothing in this holder is set, so the layout's default state remains.
                final ViewHolderAddress addressHolder = (ViewHolderAddress) holder;
                final FetchFeed fetchFeed = Constant.fetchFeed;
                if (fetchFeed != null) {
                    // The thumbnail is made on a new background thread and the result is posted to
                    // the main looper, because views may only be changed on the UI thread. A
                    // latitude or longitude of exactly 0 counts as no location and hides all three
                    // map views.
                    if (!isFlag) {
                        if (fetchFeed.getLatitude() != 0 && fetchFeed.getLongitude() != 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    double lati = fetchFeed.getLatitude();
                                    double longi = fetchFeed.getLongitude();
                                    // Coordinates are passed as decimal strings, for example 18.52
                                    // and 73.85 become "18.52" and "73.85".
                                    final Bitmap map = AndroidUtilities.getGoogleMapThumbnail(String.valueOf(lati), String.valueOf(longi));

                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The map views are shown, and isFlag is set, only
                                            // when both the thumbnail and its gradient version are
                                            // non-null. Either failure hides the frame, the image
                                            // and the overlay, and leaves isFlag false so the next
                                            // bind tries again.
                                            if (map != null) {
                                                Bitmap newImage = AndroidUtilities.addGradient(map);
                                                if (newImage != null) {
                                                    isFlag = true;
                                                    addressHolder.locationLayout.setVisibility(View.VISIBLE);
                                                    addressHolder.locationImage.setImageBitmap(newImage);
                                                    addressHolder.googleImage.setVisibility(View.VISIBLE);
                                                } else {
                                                    addressHolder.locationLayout.setVisibility(View.GONE);
                                                    addressHolder.locationImage.setVisibility(View.GONE);
                                                    addressHolder.googleImage.setVisibility(View.GONE);
                                                }
                                            } else {
                                                addressHolder.locationLayout.setVisibility(View.GONE);
                                                addressHolder.locationImage.setVisibility(View.GONE);
                                                addressHolder.googleImage.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                }
                            }).start();

                        } else {
                            addressHolder.locationLayout.setVisibility(View.GONE);
                            addressHolder.locationImage.setVisibility(View.GONE);
                            addressHolder.googleImage.setVisibility(View.GONE);
                        }

                    }

                    // Assembles the line as "address, city, state country-pin", skipping parts
                    // that are null or empty. A pin of "0" counts as absent. Example: "12 Lake
                    // Rd", "Pune", "MH", "India", "411001" gives "12 Lake Rd, Pune, MH
                    // India-411001". Without the pin, the trailing '-' is removed by trimAddress().
                    if (fetchFeed.getAddress() != null && !fetchFeed.getAddress().isEmpty()) {
                        addressHolder.locationText.setVisibility(View.VISIBLE);
                        String location = "";

                        if (fetchFeed.getAddress() != null && !fetchFeed.getAddress().isEmpty()) {

                            location = fetchFeed.getAddress() + ", ";
                        }

                        if (fetchFeed.getCity() != null && !fetchFeed.getCity().isEmpty()) {

                            location += fetchFeed.getCity() + ", ";
                        }
                        if (fetchFeed.getState() != null && !fetchFeed.getState().isEmpty()) {

                            location += fetchFeed.getState() + " ";
                        }
                        if (fetchFeed.getCountry() != null && !fetchFeed.getCountry().isEmpty()) {

                            location += fetchFeed.getCountry() + "-";
                        }
                        if (fetchFeed.getPinCode() != null && !fetchFeed.getPinCode().isEmpty() && !fetchFeed.getPinCode().equals("0")) {

                            location = location + fetchFeed.getPinCode();
                        }
                        location = trimAddress(location);
                        addressHolder.locationText.setText(location);

                    } else {
                        addressHolder.locationText.setVisibility(View.GONE);
                    }
                    // The tap listener is attached even when the map frame is hidden. It sets
                    // Constant.goOutside, then sends a view intent for a map URL built from the
                    // feed's latitude and longitude, leaving it to whichever installed app handles
                    // that URL.
                    addressHolder.locationLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Constant.goOutside = true;
                            String googleUrl = "http://maps.google.com/maps?q=loc:" + fetchFeed.getLatitude() + "," + fetchFeed.getLongitude() + " ()";
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(googleUrl));
                            context.startActivity(i);
                        }
                    });
                }

                break;
            case 1:
                // Members section. The count comes from Constant.fetchFeed's size when a feed is
                // set, otherwise from the database count for chatId and "EtherGrpMember". A count
                // of 0 hides the label, so an empty group shows no number.
                final ViewHolderMember memberHolder = (ViewHolderMember) holder;
                final FetchFeed fetchFeed1 = Constant.fetchFeed;
                if (fetchFeed1 != null) {
                    if ((fetchFeed1.getSize() != 0)) {
                        memberHolder.memberCount.setVisibility(View.VISIBLE);
                        memberHolder.memberCount.setText(fetchFeed1.getSize() + "");

                    } else {
                        memberHolder.memberCount.setVisibility(View.GONE);
                    }
                } else {
                    int membersSize = mydb.getMembersCountByGIDandSTATUS(chatId, "EtherGrpMember");
                    if (membersSize != 0) {
                        memberHolder.memberCount.setVisibility(View.VISIBLE);
                        memberHolder.memberCount.setText(membersSize + "");

                    } else {
                        memberHolder.memberCount.setVisibility(View.GONE);
                    }
                }
                // Tapping the members row hands off to headerClickFunction, which picks the
                // destination from type and a fresh read of the admin set.
                memberHolder.membersRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        headerClickFunction(context, type, isFeed);
                    }
                });
                // The add admin, remove members and remove invitees screens all receive the same
                // four extras: groupname, chatId, handle and type.
                memberHolder.addAdminRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, AddAdmin.class);
                        intent.putExtra("groupname", groupName);
                        intent.putExtra("chatId", chatId);
                        intent.putExtra("handle", isHandle);
                        intent.putExtra("type", type);
                        context.startActivity(intent);
                    }
                });
                // Sets Constant.addMemberFromGroupDetail and the temp id to chatId before opening
                // MainScreenActivity with toOpen "grpAddContactSreen". The extra "addMember" is
                // added only for handles.
                memberHolder.addMembersRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Constant.addMemberFromGroupDetail = true;
                        Constant.setTempId(chatId);
                        Intent userIntent = new Intent(context, MainScreenActivity.class);
                        userIntent.putExtra("toOpen", "grpAddContactSreen");
                        userIntent.putExtra("handler", isHandle);
                        userIntent.putExtra("handleName", groupName);
                        userIntent.putExtra("type", type);
                        userIntent.putExtra("addMemberScreen", true);
                        if (isHandle) {
                            userIntent.putExtra("addMember", true);
                        }
                        context.startActivity(userIntent);
                    }
                });
                memberHolder.removeMembersRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, RemoveMembers.class);
                        intent.putExtra("groupname", groupName);
                        intent.putExtra("chatId", chatId);
                        intent.putExtra("handle", isHandle);
                        intent.putExtra("type", type);
                        context.startActivity(intent);
                    }
                });
                memberHolder.removeInviteRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, DeleteInvitees.class);
                        intent.putExtra("groupname", groupName);
                        intent.putExtra("chatId", chatId);
                        intent.putExtra("handle", isHandle);
                        intent.putExtra("type", type);
                        context.startActivity(intent);
                    }
                });
                // Rechecks the current uid against adminSet on every bind. Admins see add members,
                // remove members and remove invitees, and also add admin unless the chat is a
                // handle or private. Non-admins lose all four rows and the divider.
                if (adminSet.contains(prefs.getString("uid", ""))) {
                    if (isHandle || isPrivate != 0) {
                        memberHolder.addAdminRow.setVisibility(View.GONE);
                    } else {
                        memberHolder.addAdminRow.setVisibility(View.VISIBLE);
                    }
                    memberHolder.addMembersRow.setVisibility(View.VISIBLE);
                    memberHolder.removeMembersRow.setVisibility(View.VISIBLE);
                    memberHolder.removeInviteRow.setVisibility(View.VISIBLE);
                } else {
                    memberHolder.addAdminRow.setVisibility(View.GONE);
                    memberHolder.addMembersRow.setVisibility(View.GONE);
                    memberHolder.removeMembersRow.setVisibility(View.GONE);
                    memberHolder.removeInviteRow.setVisibility(View.GONE);
                    memberHolder.divider.setVisibility(View.GONE);
                }

                break;
            case 2:
                // Channel section: two switches backed by the "advanceChat" and "headerOn"
                // preferences, both read with a default of true.
                final ViewHolderChannel channelHolder = (ViewHolderChannel) holder;
                // The checked state is set before this bind attaches its listener. On a recycled
                // holder, the listener from the earlier bind fires instead, and it only writes
                // back the value just read.
                if (prefs.getBoolean("advanceChat", true)) {
                    channelHolder.optionToggle.setChecked(true);
                } else {
                    channelHolder.optionToggle.setChecked(false);
                }

                channelHolder.optionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ApplicationLoader.editSharedBoolen("advanceChat", isChecked);
                    }
                });
                // Tapping the row writes the opposite of the stored value and then moves the
                // switch. Because a listener is attached, setChecked also fires it, which writes
                // the same new value again through editSharedBoolen.
                channelHolder.optionRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (prefs.getBoolean("advanceChat", true)) {
                            ApplicationLoader.editSharedBoolen("advanceChat", false);
                            channelHolder.optionToggle.setChecked(false);
                        } else {
                            ApplicationLoader.editSharedBoolen("advanceChat", true);
                            channelHolder.optionToggle.setChecked(true);

                        }
                    }
                });
                // Same pattern as the option switch above, for the "headerOn" key.
                if (prefs.getBoolean("headerOn", true)) {
                    channelHolder.infoToggle.setChecked(true);
                } else {
                    channelHolder.infoToggle.setChecked(false);
                }
                channelHolder.infoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ApplicationLoader.editSharedBoolen("headerOn", isChecked);
                    }
                });
                channelHolder.infoRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (prefs.getBoolean("headerOn", true)) {
                            ApplicationLoader.editSharedBoolen("headerOn", false);
                            channelHolder.infoToggle.setChecked(false);
                        } else {
                            ApplicationLoader.editSharedBoolen("headerOn", true);
                            channelHolder.infoToggle.setChecked(true);
                        }
                    }
                });
                break;
            case 3:
                // Mute and shared media section. The switch's starting state always comes from
                // takeIsMute for "EtherGrp", while the toggle handlers below choose "EtherGrp" or
                // "EtherPrivate" from Constant.groupChatBoolean.
                final ViewHolderOther otherHolder = (ViewHolderOther) holder;
                if (mydb.takeIsMute("EtherGrp", chatId) == 0) {
                    otherHolder.muteToggle.setChecked(false);
                } else {
                    otherHolder.muteToggle.setChecked(true);
                }
                // A shared media count of 0 hides the count label.
                int count = mydb.getSharedMediaCount(chatId);
                if (count == 0) {
                    otherHolder.sharedMediaCount.setVisibility(View.GONE);
                } else {
                    otherHolder.sharedMediaCount.setVisibility(View.VISIBLE);
                    otherHolder.sharedMediaCount.setText(count + "");
                }
                // The shared media screen always receives type "EtherHandler", whatever this
                // adapter's type is, and is launched with NEW_TASK and CLEAR_TOP.
                otherHolder.sharedMediaRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShareMediaActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("chatId", chatId);
                        intent.putExtra("type", "EtherHandler");
                        context.startActivity(intent);

                    }
                });
                // The new mute value is the opposite of what the database holds, not isChecked.
                // The cached WorkspaceMsg changes only when msgKeyMap has the prefixed, trimmed
                // key. Trace for a row tap with the stored value 0: the row calls
                // setChecked(true), which fires this listener first; it still reads 0, so it
                // writes 1. The row handler then writes 1 again, and both end states agree. An
                // empty or null chatId only shows the "chat not active" toast.
                otherHolder.muteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (chatId != null && !chatId.isEmpty()) {
                            if (Constant.groupChatBoolean) {
                                if (mydb.takeIsMute("EtherGrp", chatId) == 0) {
                                    otherHolder.muteToggle.setChecked(true);
                                    mydb.updateWorkspaceMute(chatId, "EtherGrp", 1);
                                    if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId.trim())) {
                                        Integer i = Constant.msgKeyMap.get("EtherGrp".trim() + chatId.trim());
                                        Constant.workspaceMsgMap.get(i).setMute(1);
                                    }

                                } else {
                                    otherHolder.muteToggle.setChecked(false);
                                    mydb.updateWorkspaceMute(chatId, "EtherGrp", 0);
                                    if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId.trim())) {
                                        Integer i = Constant.msgKeyMap.get("EtherGrp".trim() + chatId.trim());
                                        Constant.workspaceMsgMap.get(i).setMute(0);
                                    }
                                }
                            } else {
                                if (mydb.takeIsMute("EtherPrivate", chatId) == 0) {
                                    otherHolder.muteToggle.setChecked(true);
                                    mydb.updateWorkspaceMute(chatId, "EtherPrivate", 1);
                                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + chatId.trim())) {
                                        Integer i = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId.trim());
                                        Constant.workspaceMsgMap.get(i).setMute(1);
                                    }

                                } else {
                                    otherHolder.muteToggle.setChecked(false);
                                    mydb.updateWorkspaceMute(chatId, "EtherPrivate", 0);
                                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + chatId.trim())) {
                                        Integer i = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId.trim());
                                        Constant.workspaceMsgMap.get(i).setMute(0);
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.chatNotActive), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Runs the same toggle as the switch listener and, through setChecked, triggers
                // that listener as traced above.
                otherHolder.muteRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (chatId != null && !chatId.isEmpty()) {
                            if (Constant.groupChatBoolean) {
                                if (mydb.takeIsMute("EtherGrp", chatId) == 0) {
                                    otherHolder.muteToggle.setChecked(true);
                                    mydb.updateWorkspaceMute(chatId, "EtherGrp", 1);
                                    if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId.trim())) {
                                        Integer i = Constant.msgKeyMap.get("EtherGrp".trim() + chatId.trim());
                                        Constant.workspaceMsgMap.get(i).setMute(1);
                                    }

                                } else {
                                    otherHolder.muteToggle.setChecked(false);
                                    mydb.updateWorkspaceMute(chatId, "EtherGrp", 0);
                                    if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId.trim())) {
                                        Integer i = Constant.msgKeyMap.get("EtherGrp".trim() + chatId.trim());
                                        Constant.workspaceMsgMap.get(i).setMute(0);
                                    }
                                }
                            } else {
                                if (mydb.takeIsMute("EtherPrivate", chatId) == 0) {
                                    otherHolder.muteToggle.setChecked(true);
                                    mydb.updateWorkspaceMute(chatId, "EtherPrivate", 1);
                                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + chatId.trim())) {
                                        Integer i = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId.trim());
                                        Constant.workspaceMsgMap.get(i).setMute(1);
                                    }

                                } else {
                                    otherHolder.muteToggle.setChecked(false);
                                    mydb.updateWorkspaceMute(chatId, "EtherPrivate", 0);
                                    if (Constant.msgKeyMap.containsKey("EtherPrivate" + chatId.trim())) {
                                        Integer i = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId.trim());
                                        Constant.workspaceMsgMap.get(i).setMute(0);
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.chatNotActive), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case 4:
                final ViewHolderRemove removeHolder = (ViewHolderRemove) holder;
                // Non-admins never get the delete row. If the group is marked deleted, the leave
                // row is shown with the remove label. If isActive is 0, the leave row is
                // hidden.
                if (!isAdmin) {
                    removeHolder.deleteRow.setVisibility(View.GONE);
                    if (isDeleted == 1) {
                        if (isHandle) {
                            removeHolder.leaveText.setText(context.getString(R.string.removeHandle));
                        } else {
                            removeHolder.leaveText.setText(context.getString(R.string.removeGroup));
                        }
                        removeHolder.leaveRow.setVisibility(View.VISIBLE);
                    } else {
                        if (isActive == 0) {
                            removeHolder.leaveRow.setVisibility(View.GONE);
                        } else {

                            if (isHandle) {
                                removeHolder.leaveText.setText(context.getString(R.string.leaveHandle));
                            } else {
                                removeHolder.leaveText.setText(context.getString(R.string.leaveGroup));
                            }
                        }
                    }
                } else {
                    // Admins always see the delete row with the handle or group label. For handles
                    // the leave row is hidden; for plain groups it is shown only when isPrivate is
                    // 0.
                    if (isHandle) {
                        removeHolder.deleteRow.setVisibility(View.VISIBLE);
                        removeHolder.deleteText.setText(context.getString(R.string.deleteHandle));
                        removeHolder.leaveRow.setVisibility(View.GONE);
                    } else {
                        removeHolder.deleteRow.setVisibility(View.VISIBLE);
                        removeHolder.deleteText.setText(context.getString(R.string.deleteGroup));

                        if (isPrivate == 0) {
                            removeHolder.leaveRow.setVisibility(View.VISIBLE);

                        } else {
                            removeHolder.leaveRow.setVisibility(View.GONE);
                        }
                    }
                }

                // The action follows the same split as the labels. A group already marked deleted
                // is only removed locally. A non-admin sends a leave request that keeps local
                // data. An admin goes through the check for other admins in leaveGroupMethodAdmin.
                removeHolder.leaveRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isAdmin) {
                            if (isDeleted == 1) {
                                removeFromWorkspace(context, isHandle, chatId);
                            } else {
                                leaveMethodNonAdmin(isHandle, context, chatId);
                            }
                        } else {
                            leaveGroupMethodAdmin(adminSet, context, groupName, chatId, isHandle, type);
                        }


                    }
                });

                // The delete row is shown only to admins, so this path is reached only from an
                // admin's view.
                removeHolder.deleteRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        deleteRequestAdmin(isHandle, context, chatId);

                    }
                });
                // The clear history row's visibility is never changed here, so every user sees it.
                removeHolder.clearHistoryRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearHistory(context, chatId);
                    }
                });
                break;
            case 5:
                // Edit section. Listeners are attached first; visibility below comes from a fresh
                // uid check against adminSet together with isHandle and isStore.
                final ViewHolderEdit editHolder = (ViewHolderEdit) holder;
                editHolder.addProductRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, AddProductScreenActivity.class);
                        intent.putExtra("chatId", chatId);
                        context.startActivity(intent);


                    }
                });
                editHolder.convertToStoreRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intented = new Intent(context, ConvertScreenActivity.class);
                        intented.putExtra("groupname", groupName);
                        intented.putExtra("groupdesc", groupDesc);
                        intented.putExtra("groupColorCode", colorCode);
                        intented.putExtra("chatId", chatId);
                        intented.putExtra("type", type);
                        intented.putExtra("handleBool", isHandle);
                        context.startActivity(intented);
                    }
                });
                editHolder.editRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intented = new Intent(context, EditGroupActivity.class);
                        intented.putExtra("groupname", groupName);
                        intented.putExtra("groupdesc", groupDesc);
                        intented.putExtra("groupColorCode", colorCode);
                        intented.putExtra("chatId", chatId);
                        intented.putExtra("type", type);
                        intented.putExtra("handleBool", isHandle);
                        context.startActivity(intented);
                    }
                });

                // Opens the plan picker for chatId. The upgrade row is made visible only for
                // handle admins.
                editHolder.upgradeRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPlans(context, chatId);
                    }
                });
                editHolder.inviteLinkRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The share text is the invite label, a space, Constant.handleUrlShare and
                        // the group name with every '@' removed. For example, a name "@shop" ends
                        // the text with "shop". Any exception from building or starting the share
                        // intent is reported to trackException.
                        try {
                            Toast.makeText(context, context.getString(R.string.openSharePopup),
                                    Toast.LENGTH_SHORT).show();
                            String groupNames = groupName.replaceAll("@", "");
                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            String shareBody = context.getString(R.string.inviteToLink) + " " + Constant.handleUrlShare + groupNames;
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                            context.startActivity(sharingIntent);
                        } catch (Exception e) {
                            ApplicationLoader.trackException(e);
                        }
                    }
                });
                // For a handle admin whose handle is a store (isStore 1), add product is shown,
                // convert is relabelled as edit store, and the edit row is hidden. Otherwise
                // convert and edit are both shown with handle labels. Invite link and upgrade are
                // shown for every handle admin.
                if (adminSet.contains(prefs.getString("uid", ""))) {
                    if (isHandle) {
                        if (isStore == 1) {
                            editHolder.addProductRow.setVisibility(View.VISIBLE);
                            editHolder.convertToStoreRow.setVisibility(View.VISIBLE);
                            editHolder.convertToStoreText.setText(context.getString(R.string.editStore));
                            editHolder.editRow.setVisibility(View.GONE);
                        } else {
                            editHolder.addProductRow.setVisibility(View.GONE);
                            editHolder.convertToStoreRow.setVisibility(View.VISIBLE);
                            editHolder.editText.setText(context.getString(R.string.editHandle));
                            editHolder.convertToStoreText.setText(context.getString(R.string.convertToStore));
                            editHolder.editRow.setVisibility(View.VISIBLE);
                        }
                        editHolder.inviteLinkRow.setVisibility(View.VISIBLE);
                        editHolder.upgradeRow.setVisibility(View.VISIBLE);
                    } else {
                        editHolder.addProductRow.setVisibility(View.GONE);
                        editHolder.editRow.setVisibility(View.VISIBLE);
                        editHolder.convertToStoreRow.setVisibility(View.GONE);
                        editHolder.editText.setText(context.getString(R.string.editGroup));
                        editHolder.inviteLinkRow.setVisibility(View.GONE);
                    }
                } else {
                    // For non-admins, a handle hides only the edit label text and leaves the edit
                    // row's visibility as it was.
                    editHolder.inviteLinkRow.setVisibility(View.GONE);
                    editHolder.addProductRow.setVisibility(View.GONE);
                    editHolder.convertToStoreRow.setVisibility(View.GONE);
                    if (isHandle) {
                        editHolder.editText.setVisibility(View.GONE);
                    } else {
                        editHolder.editText.setVisibility(View.VISIBLE);
                    }
                }


                break;
            default:
                break;
        }
    }

    //creating viewHolders according to their view types
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null for any view type outside 0 to 5, so the list must contain only those values.
        RecyclerView.ViewHolder holder = null;
        View v;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case 0:
                // Each layout is inflated with attachToRoot false, because RecyclerView attaches
                // item views itself.
                v = inflater.inflate(R.layout.address_layout, viewGroup, false);
                holder = new ViewHolderAddress(v);
                break;
            case 1:
                v = inflater.inflate(R.layout.members_layout, viewGroup, false);
                holder = new ViewHolderMember(v);
                break;
            case 2:
                v = inflater.inflate(R.layout.channel_layout, viewGroup, false);
                holder = new ViewHolderChannel(v);
                break;
            case 3:
                v = inflater.inflate(R.layout.other_layout, viewGroup, false);
                holder = new ViewHolderOther(v);
                break;
            case 4:
                v = inflater.inflate(R.layout.remove_layout, viewGroup, false);
                holder = new ViewHolderRemove(v);
                break;
            case 5:
                v = inflater.inflate(R.layout.edit_layout, viewGroup, false);
                holder = new ViewHolderEdit(v);
                break;
        }
        return holder;
    }

    /**
     * Local-only wipe of a chat after a yes; nothing is sent to the server.
     * Constant.groupChatBoolean chooses group tables and the "EtherGrp" key, or private tables and
     * the "EtherPrivate" key. The workspace summary row is blanked in the database and in the
     * cached WorkspaceMsg, then messages, queued rows and shared contacts for chatId are deleted.
     */
    private void clearHistory(final Context context, final String chatId) {
        AlertDialog.Builder dialog;
        // API 19 and lower use the default dialog theme and later versions use MyAppDialog. Every
        // dialog and progress dialog here makes the same check.
        if (Build.VERSION.SDK_INT <= 19)
            dialog = new AlertDialog.Builder(context);
        else
            dialog = new AlertDialog.Builder(context, R.style.MyAppDialog);
        dialog.setMessage(context.getString(R.string.chatHistory));
        dialog.setPositiveButton(context.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Resets the shared chat selection before deleting: sets the change flag,
                        // sets timeStamp to 1, and empties the chat id and temp id.
                        Constant.setFlagChangeChat(true);
                        Constant.timeStamp = 1L;
                        Constant.setChatId("");
                        Constant.setTempId("");
                        if (Constant.groupChatBoolean) {

                            mydb.updateWorkspaceMsgTableNotTime(chatId, "EtherGrp", "", "", 0, 0, "", 0, 0, "", "");

                            // The cached row is reset to match the blanked database row, but only
                            // if msgKeyMap holds the prefixed key.
                            if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId)) {
                                Integer i = Constant.msgKeyMap.get("EtherGrp".trim() + chatId.trim());
                                WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(i);
                                workspaceMsg.setMessage("");
                                workspaceMsg.setMessageType(0);
                                workspaceMsg.setMessageRead(0);
                                workspaceMsg.setAck("");
                                workspaceMsg.setDeleteChat(0);
                                workspaceMsg.setMsgCast("");
                                workspaceMsg.setMsgCount(0);
                                workspaceMsg.setMsgStatus(0);
                                workspaceMsg.setSenderName("");
                            }

                            mydb.deleteGroupMsgTableGid(chatId);
                            mydb.deleteGrpQueueDataByGid(chatId);
                        } else {
                            mydb.updateWorkspaceMsgTableNotTime(chatId, "EtherPrivate", "", "", 0, 0, "", 0, 0, "", "");
                            if (Constant.msgKeyMap.containsKey("EtherPrivate" + chatId)) {
                                Integer i = Constant.msgKeyMap.get("EtherPrivate".trim() + chatId.trim());
                                WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(i);
                                workspaceMsg.setMessage("");
                                workspaceMsg.setMessageType(0);
                                workspaceMsg.setMessageRead(0);
                                workspaceMsg.setAck("");
                                workspaceMsg.setMsgCast("");
                                workspaceMsg.setMsgCount(0);
                                workspaceMsg.setMsgStatus(0);
                                workspaceMsg.setDeleteChat(0);
                                workspaceMsg.setSenderName("");
                            }
                            mydb.deletePrivateTableUid(chatId);
                            mydb.deleteGrpQueueDataByUid(chatId);

                        }
                        mydb.deleteShareContactByChatId(chatId);
                        // Constant.mapChat is cleared entirely, not just for chatId, and
                        // Constant.deleteSomething is set.
                        Constant.mapChat.clear();
                        Constant.deleteSomething = true;
                        alertDialog.dismiss();
                        Toast.makeText(context, context.getString(R.string.clearHistoryMsg), Toast.LENGTH_SHORT).show();
                    }
                });
        // Not cancelable by the back key or an outside tap; only the yes and no buttons close it.
        dialog.setCancelable(false).setNegativeButton(
                context.getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        alertDialog.dismiss();
                    }
                });

        alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Confirms deletion with a handle or group message. OK builds the link as getLink() plus
     * "group/delete/" plus chatId and starts DeleteGroupAdmin on the thread pool executor, so it
     * does not wait behind other AsyncTasks on the default serial executor.
     */
    private void deleteRequestAdmin(final boolean isHandle, final Context context, final String chatId) {
        AlertDialog.Builder dialog;
        if (Build.VERSION.SDK_INT <= 19)
            dialog = new AlertDialog.Builder(context);
        else
            dialog = new AlertDialog.Builder(context, R.style.MyAppDialog);
        if (isHandle) {
            dialog.setMessage(context.getString(R.string.deleteHandleMsg));
        } else {
            dialog.setMessage(context.getString(R.string.deleteGroupMsg));
        }

        dialog.setCancelable(false).setPositiveButton(
                context.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        String link = ApplicationLoader.getLink() + "group/delete/" + chatId;

                        new DeleteGroupAdmin(isHandle, context, chatId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link);
                        alertDialog.dismiss();


                    }
                });
        dialog.setCancelable(false).setNegativeButton(
                context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        alertDialog.dismiss();
                    }
                });

        alertDialog = dialog.create();
        alertDialog.show();
    }


    //click function for header items
    private void headerClickFunction(Context context, String type, boolean feed) {
        // Reads admin ids from the cache again, so changes made since construction are seen; the
        // set stays empty if chatId is not cached. The branch is chosen by type. "groupInvite" and
        // "handleInvite" open GroupInviteActivity, with isHandle set only for the latter.
        // "chatInvite" opens UserDetailActivity. "EtherHandler" opens GroupDetailActivity for
        // admins, otherwise MemberDetailActivity with isFeed. Any other type, null included, uses
        // the same admin split without the handle extras, and only when Constant.groupChatBoolean
        // is true; otherwise it only resets "isPause".
        Set<String> adminSet = new HashSet<>();
        if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
            adminSet = GroupMessageLoader.groupMsgMap.get(chatId).adminUIds;
        }
        SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        // GOFORGETAIL is cleared before branching, even on the path where nothing opens.
        Constant.GOFORGETAIL = false;
        if (type != null && type.equals("groupInvite")) {
            Intent inviteIntent = new Intent(context, GroupInviteActivity.class);
            inviteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            inviteIntent.putExtra("chatId", chatId);
            // Name and description extras are added only when the group is cached.
            if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                GroupInfo groupInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                inviteIntent.putExtra("noti_grp_name", groupInfo.getGrpName());
                inviteIntent.putExtra("noti_grp_desc", groupInfo.getDesc());
            }
            context.startActivity(inviteIntent);
        } else if (type != null && type.equals("handleInvite")) {
            Intent handleInvite = new Intent(context, GroupInviteActivity.class);
            handleInvite.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            handleInvite.putExtra("chatId", chatId);
            handleInvite.putExtra("isHandle", true);
            if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                GroupInfo groupInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                handleInvite.putExtra("noti_grp_name", groupInfo.getGrpName());
                handleInvite.putExtra("noti_grp_desc", groupInfo.getDesc());
            }
            context.startActivity(handleInvite);

        } else if (type != null && type.equals("chatInvite")) {
            try {
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("chatInvite", true);
                intent.putExtra("chatId", chatId);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

        } else if (type != null && type.equals("EtherHandler")) {
            // Admins of a handle go to the group detail screen with handle true; everyone else
            // goes to the member detail screen, which also gets isFeed.
            if (adminSet.contains(prefs.getString("uid", ""))) {
                try {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("chatId", chatId);
                    intent.putExtra("handle", true);
                    intent.putExtra("type", type);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else {

                Intent intent = new Intent(context, MemberDetailActivity.class);
                intent.putExtra("chatId", chatId);
                intent.putExtra("handle", true);
                intent.putExtra("type", type);
                intent.putExtra("isFeed", feed);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } else {
            // "isPause" is reset before the groupChatBoolean check, so it is reset even when no
            // screen opens.
            ApplicationLoader.editSharedBoolen("isPause", false);
            if (Constant.groupChatBoolean) {
                if (adminSet.contains(prefs.getString("uid", ""))) {
                    try {
                        Intent intent = new Intent(context, GroupDetailActivity.class);
                        intent.putExtra("chatId", chatId);
                        intent.putExtra("type", type);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }
                } else {

                    Intent intent = new Intent(context, MemberDetailActivity.class);
                    intent.putExtra("chatId", chatId);
                    intent.putExtra("type", type);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);

                }
            }
        }
    }

    /**
     * The plans of handle/plans in a dialog; a pick sets the plan and amount and opens
     * CheckOutHandle, as CreditBalanceActivity opens its checkout.
     */
    private void showPlans(final Context context, final String chatId) {
        // The dialog is shown at once with an empty list. The request below fills the list when it
        // finishes, and notifyDataSetChanged then refreshes the dialog's rows.
        final ArrayList<FetchPayment> plans = new ArrayList<>();
        final AdapterPayment adapter = new AdapterPayment(context, plans);
        new AlertDialog.Builder(context, R.style.MyAppDialog).setTitle(context.getString(R.string.upgradePlan))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The amount is sent in hundredths, as for credits.
                            Constant.PLANNAME = plans.get(which).getName();
                            // For example, a plan amount of 49 is stored in AMOUNT and sent in the
                            // JSON as 4900. The temp id is set to chatId before checkout opens.
                            Constant.AMOUNT = String.valueOf(plans.get(which).getAmount() * 100);
                            Constant.setTempId(chatId);
                            JSONObject jsonObject = new JSONObject().put("description", Constant.PLANNAME)
                                    .put("amount", plans.get(which).getAmount() * 100).put("name", groupName);
                            // Casts context to Activity, so the adapter must have been built with
                            // an Activity context. Only JSONException is caught around this step.
                            new CheckOutHandle().open((Activity) context, jsonObject);
                        } catch (JSONException e) {
                            ApplicationLoader.trackException(e);
                        }
                    }
                }).show();
        // Fetches "handle/plans" with a default OkHttpClient and the appId and uid headers. A
        // non-200 status or any exception returns null. Parsing null in onPostExecute then throws
        // inside its try, the error is reported, and the list stays empty.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... args) {
                try {
                    Request request = new Request.Builder().url(args[0])
                            .addHeader("appId", prefs.getString("appId", ""))
                            .addHeader("uid", prefs.getString("uid", "")).build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    try {
                        // The body is read only on a 200 status, and the finally closes the
                        // response whether or not reading succeeds.
                        return response.code() == 200 ? response.body().string() : null;
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // Expects an object with a "plans" array whose items each have a name, limit
                    // and amount. A missing field stops the loop at that item: plans added before
                    // it stay in the list, but notifyDataSetChanged is skipped.
                    JSONArray array = new JSONObject(result).getJSONArray("plans");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject plan = array.getJSONObject(i);
                        plans.add(new FetchPayment(plan.getString("name"), plan.getLong("limit"), plan.getLong("amount")));
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "handle/plans");
    }

    //***********************ASYNC TASK FOR DELETE FOR ADMIN*******************************
    private class DeleteGroupAdmin extends AsyncTask<String, Void, String> {

        /**
         * Copies of the values from the click that started the task, for use on the worker thread
         * and again on the UI thread.
         */
        boolean isHandle;
        Context context;
        String chatId;


        public DeleteGroupAdmin(boolean isHandle, Context context, String chatId) {
            this.isHandle = isHandle;
            this.context = context;
            this.chatId = chatId;
        }

        // Creating request
        @Override
        protected String doInBackground(String... args) {
            // Calls makeRequestDeleteByAdmin on the worker thread and always returns null, so
            // onPostExecute does the same navigation whether or not the server accepted the
            // delete.
            makeRequestDeleteByAdmin(
                    args[0], isHandle, chatId, context);
            return null;
        }

        //Executes when group is deleted
        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(String result) {
            try {

                // Errors while dismissing the progress dialog are ignored, so the screen changes
                // below still happen.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

            } catch (Exception e) {

            }
            //finishing ChatScreenActivity
            if (ChatScreenActivity.chatInstance != null) {
                try {
                    ChatScreenActivity.chatInstance.finish();
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                }
            }
            if (StoreDetailActivity.storeDetailActivity != null) {
                StoreDetailActivity.storeDetailActivity.finish();
            }
            //redirecting to main screen
            Intent intent = new Intent(context,
                    MainScreenActivity.class);
            // NEW_TASK allows the launch from a non-Activity context, and CLEAR_TOP removes
            // screens stacked above an existing MainScreenActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            // The shared chat and temp ids are emptied after the main screen is requested, so no
            // screen keeps pointing at the deleted chat.
            Constant.setChatId("");
            Constant.setTempId("");
            if (ChatScreenActivity.chatInstance != null) {
                try {
                    ChatScreenActivity.chatInstance.finish();
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Showing progress dialog before making http request
            if (Build.VERSION.SDK_INT <= 19) {
                // Same theme check as the dialogs. The dialog is indeterminate and not cancelable,
                // so it stays until onPostExecute dismisses it.
                pDialog = new ProgressDialog(context);
            } else {
                pDialog = new ProgressDialog(context, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(context.getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Reached only by admins, with the adminSet field captured at construction. With exactly one
     * id in it, leaving is not offered; the user is told to add an admin and given a button that
     * opens AddAdmin. Any other size, including 0, asks for confirmation and sends the leave
     * request through LeaveGroupAdmin to getLink() plus "group/" plus chatId.
     */
    private void leaveGroupMethodAdmin(Set<String> adminSet, final Context context, final String groupName, final String chatId, final boolean isHandle, final String type) {
        AlertDialog.Builder builder;
        if (adminSet.size() == 1) {
            if (Build.VERSION.SDK_INT <= 19) {
                builder = new AlertDialog.Builder(context);
            } else {
                builder = new AlertDialog.Builder(context, R.style.MyAppDialog);
            }
            builder.setMessage(context.getString(R.string.leaveMsgSingleAdmin));
            builder.setCancelable(false).setPositiveButton(context.getString(R.string.addAdmin), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, AddAdmin.class);
                    intent.putExtra("groupname", groupName);
                    intent.putExtra("chatId", chatId);
                    intent.putExtra("handle", isHandle);
                    intent.putExtra("type", type);
                    context.startActivity(intent);
                    alertDialog.dismiss();
                }
            });
            builder.setCancelable(false)
                    .setNegativeButton(context.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    alertDialog.dismiss();
                                }
                            });
            alertDialog = builder.create();
            alertDialog.show();
        } else {

            if (Build.VERSION.SDK_INT <= 19) {
                builder = new AlertDialog.Builder(context);
            } else {
                builder = new AlertDialog.Builder(context, R.style.MyAppDialog);
            }
            builder.setMessage(context.getString(R.string.leaveGroupMsg));

            builder.setCancelable(false).setPositiveButton(
                    context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            String link = ApplicationLoader.getLink() + "group/" + chatId;

                            // Run on the thread pool so it does not queue behind other AsyncTasks.
                            new LeaveGroupAdmin(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link);
                            alertDialog.dismiss();
                        }
                    });
            builder.setCancelable(false).setNegativeButton(
                    context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            alertDialog.dismiss();
                        }
                    });

            alertDialog = builder.create();
            alertDialog.show();
        }

    }

    //*********************AsyncTask For Admin Leave***************************
    private class LeaveGroupAdmin extends AsyncTask<String, Void, String> {

        /**
         * Only the context is kept; the request uses the adapter's own chatId field.
         */
        Context context;

        public LeaveGroupAdmin(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Always returns null; onPostExecute navigates to the main screen whatever the
            // response was.
            makeHttpRequestAdmin(params[0], context);
            return null;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(String result) {
            // The dismiss, the finishing of the chat and store screens, and the return to
            // MainScreenActivity share one try, and any exception from it is dropped.
            try {
                // dismiss the dialog once the request is done
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                if (ChatScreenActivity.chatInstance != null) {
                    try {
                        ChatScreenActivity.chatInstance.finish();
                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        System.out.println("exception chatscreen::" + e.getMessage());
                    }
                }

                if (StoreDetailActivity.storeDetailActivity != null) {
                    StoreDetailActivity.storeDetailActivity.finish();
                }

                Intent intent = new Intent(context,
                        MainScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                if (StoreDetailActivity.storeDetailActivity != null) {
                    StoreDetailActivity.storeDetailActivity.finish();
                }
            } catch (Exception e) {

            }

        }

        @Override
        protected void onPreExecute() {
            // Showing progress dialog before making http request
            if (Build.VERSION.SDK_INT <= 19) {
                pDialog = new ProgressDialog(context);
            } else {
                pDialog = new ProgressDialog(context, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(context.getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Sends a DELETE with 120-second connect, write and read timeouts and the JSON content type,
     * appId and uid headers. Only a 200 status changes local data. A different status or an
     * exception leaves the database and caches as they were, and exceptions are only printed.
     */
    private void makeHttpRequestAdmin(String url, Context context) {
        OkHttpClient client;
        client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS).build();

        Response response;
        //Delete request for leaving the group
        Request request = new Request.Builder().url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("appId", prefs.getString("appId", "")).addHeader("uid",
                        prefs.getString("uid", ""))
                .delete()
                .build();

        try {
            response = client.newCall(request).execute();
            if (response != null) {

                //Server returns 200 response after leaving the group
                if (response.code() == 200) {
                    // Member, admin and queued rows for chatId go first. The cached GroupInfo and
                    // the group table are then marked deleted, and the workspace row and cached
                    // WorkspaceMsg are rewritten with the "you left" text and message type 10.
                    mydb.deleteGroupMemberGid(chatId);
                    mydb.deleteGroupAdminTableGid(chatId);
                    mydb.deleteGrpQueueDataByGid(chatId);
                    if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                        GroupInfo groupInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                        // Assigns a new empty set instead of clearing the old one, so this
                        // adapter's adminSet field, which refers to the old set, keeps its ids.
                        groupInfo.adminUIds = new HashSet<>();
                        groupInfo.setIsActive(1);
                        groupInfo.setIsDeleted(1);
                    }
                    mydb.updateGroupIsDeleted(chatId, 1);
                    mydb.updateWorkspaceAsTypeAndUid(1, "EtherGrp", chatId, context.getString(R.string.youLeft), 10, 1, "EtherGrp", 0, "", "");
                    if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId.trim())) {
                        Integer i = Constant.msgKeyMap.get("EtherGrp" + chatId.trim());
                        WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(i);
                        workspaceMsg.setIsActive(1);
                        workspaceMsg.setIsDecline(1);
                        workspaceMsg.setMessage(context.getString(R.string.youLeft));
                        workspaceMsg.setMsgStatus(0);
                        workspaceMsg.setMsgCast("");
                        workspaceMsg.setMessageType(10);
                    }
                }
            }
            // Closes the response whatever its status. If execute throws, there is no response,
            // and the catch runs instead.
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * retain is forwarded to makeHttpRequestNonAdmin and chooses how much local data survives.
     */
    private class LeaveGroupNonAdmin extends AsyncTask<String, Void, String> {
        private boolean retain = false;
        /**
         * The task keeps its own chatId and context, so makeHttpRequestNonAdmin works on the id
         * given when the task was created.
         */
        private String chatId = "";
        private Context context;

        public LeaveGroupNonAdmin(boolean retain, String gid, Context context1) {
            this.retain = retain;
            chatId = gid;
            context = context1;
        }

        @Override
        protected String doInBackground(String... params) {
            // Always returns null; onPostExecute dismisses the progress dialog and navigates
            // whatever the outcome.
            makeHttpRequestNonAdmin(params[0], retain, chatId, context);
            return null;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void onPostExecute(String result) {
            try {
                // dismiss the dialog once the request is done
                if (pDialog != null
                        && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {

            }
            if (ChatScreenActivity.chatInstance != null) {
                try {
                    ChatScreenActivity.chatInstance.finish();
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    System.out.println("exception chatscreen::" + e.getMessage());
                }
            }
            if (StoreDetailActivity.storeDetailActivity != null) {
                StoreDetailActivity.storeDetailActivity.finish();
            }
            Intent intent = new Intent(context,
                    MainScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }

        @Override
        protected void onPreExecute() {
            // Showing progress dialog before making http request
            if (Build.VERSION.SDK_INT <= 19) {
                pDialog = new ProgressDialog(context);
            } else {
                pDialog = new ProgressDialog(context, R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(context.getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * After a 200 response: when retain is true, the group and handle rows are kept and flagged
     * deleted, and the workspace row shows "you left". When false, the group, handle and store
     * rows and the workspace entry are removed from the DB and from the in-memory maps. Either
     * way, members, admins and queued data for chatId are deleted and the cached GroupInfo is
     * marked deleted.
     */
    private void makeHttpRequestNonAdmin(String url, boolean retain, String chatId, Context context) {
        OkHttpClient client;
        client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS).build();

        // Same DELETE request, headers and timeouts as makeHttpRequestAdmin. The retain query in
        // the URL comes from the caller, and the retain flag here separately decides the local
        // cleanup.
        Response response;
        //Delete request for leaving the group
        Request request = new Request.Builder().url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("appId", prefs.getString("appId", "")).addHeader("uid",
                        prefs.getString("uid", ""))
                .delete()
                .build();

        try {
            response = client.newCall(request).execute();
            if (response != null) {
                if (response.code() == 200) {
                    if (retain) {
                        mydb.updateGroupIsDeleted(chatId, 1);
                        mydb.updateHandleIsDeletedByGid(chatId, 1);
                        mydb.updateWorkspaceAsTypeAndUid(1, "EtherGrp", chatId, context.getString(R.string.youLeft), 10, 1, "EtherGrp", 0, "", "");
                        if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId.trim())) {
                            Integer i = Constant.msgKeyMap.get("EtherGrp" + chatId.trim());
                            WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(i);
                            workspaceMsg.setIsActive(1);
                            workspaceMsg.setIsDecline(1);
                            workspaceMsg.setMessage(context.getString(R.string.youLeft));
                            workspaceMsg.setMsgStatus(0);
                            workspaceMsg.setMsgCast("");
                            workspaceMsg.setMessageType(10);
                        }
                    } else {
                        mydb.deleteGroupTableGid(chatId);
                        mydb.deleteHandleTableGid(chatId);
                        mydb.deleteStoreTableByGid(chatId);
                        if (GroupMessageLoader.storeMap.containsKey(chatId)) {
                            GroupMessageLoader.storeMap.remove(chatId);
                        }
                        // The workspace row goes from the database first, then its key from
                        // msgKeyMap and the entry from workspaceMsgMap, using the index read
                        // before the key was removed.
                        mydb.deleteWorkspaceMsgByTypeId("EtherGrp", chatId);
                        if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId.trim())) {
                            Integer i = Constant.msgKeyMap.get("EtherGrp" + chatId.trim());
                            Constant.msgKeyMap.remove("EtherGrp" + chatId.trim());
                            Constant.workspaceMsgMap.remove(i);
                        }
                    }
                    mydb.deleteGroupMemberGid(chatId);
                    mydb.deleteGroupAdminTableGid(chatId);
                    mydb.deleteGrpQueueDataByGid(chatId);
                    // Runs in both retain cases. The cached GroupInfo gets a new empty admin set
                    // and is flagged deleted, so the next adapter built for this chat shows the
                    // remove label.
                    if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                        GroupInfo groupInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                        groupInfo.adminUIds = new HashSet<>();
                        groupInfo.setIsActive(1);
                        groupInfo.setIsDeleted(1);
                    }

                }
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a DELETE to the group/delete URL with 120-second timeouts. On 200, a handle is flagged
     * deleted in the handle table and a plain group in the group table. Both then get the "you
     * left" workspace row in the database and cache, and members, queued data and admins for
     * chatId are removed. The cached GroupInfo is flagged deleted and its admin set cleared in
     * place, which also empties this adapter's adminSet field. Exceptions are reported and
     * printed.
     */
    private void makeRequestDeleteByAdmin(String url, boolean isHandle, String chatId, Context context) {
        try {
            OkHttpClient.Builder client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS);

            //Delete request for the group
            Request request = new Request.Builder().url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", prefs.getString("appId", ""))
                    .addHeader("uid",
                            prefs.getString("uid", ""))
                    .delete().build();
            Response response = client.build().newCall(request).execute();
            if (response != null) {
                if (response.code() == 200) {
                    if (isHandle) {
                        mydb.updateHandleIsDeletedByGid(chatId, 1);
                        mydb.updateWorkspaceAsTypeAndUid(1, "EtherGrp", chatId, context.getString(R.string.youLeft), 10, 1, "EtherGrp", 0, "", "");

                        if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId.trim())) {
                            Integer i = Constant.msgKeyMap.get("EtherGrp" + chatId.trim());
                            WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(i);
                            workspaceMsg.setIsActive(1);
                            workspaceMsg.setIsDecline(1);
                            workspaceMsg.setMessage(context.getString(R.string.youLeft));
                            workspaceMsg.setMsgStatus(0);
                            workspaceMsg.setMsgCast("");
                            workspaceMsg.setMessageType(10);
                        }

                    } else {
                        mydb.updateGroupIsDeleted(chatId, 1);
                        mydb.updateWorkspaceAsTypeAndUid(1, "EtherGrp", chatId, context.getString(R.string.youLeft), 10, 1, "EtherGrp", 0, "", "");

                        if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId.trim())) {
                            Integer i = Constant.msgKeyMap.get("EtherGrp" + chatId.trim());
                            WorkspaceMsg workspaceMsg = Constant.workspaceMsgMap.get(i);
                            workspaceMsg.setIsActive(1);
                            workspaceMsg.setIsDecline(1);
                            workspaceMsg.setMessage(context.getString(R.string.youLeft));
                            workspaceMsg.setMsgStatus(0);
                            workspaceMsg.setMsgCast("");
                            workspaceMsg.setMessageType(10);
                        }
                    }
                    mydb.deleteGroupMemberGid(chatId);
                    mydb.deleteGrpQueueDataByGid(chatId);
                    mydb.deleteGroupAdminTableGid(chatId);

                    if (GroupMessageLoader.groupMsgMap.containsKey(chatId)) {
                        GroupInfo groupInfo = GroupMessageLoader.groupMsgMap.get(chatId);
                        groupInfo.setIsDeleted(1);
                        // clear() changes the set object itself, unlike the reassignment in the
                        // leave paths, so every holder of this set sees it empty.
                        groupInfo.adminUIds.clear();
                    }
                }
                // Closed only after a response was received; if execute throws, the catch runs
                // instead.
                if (response != null) {
                    response.close();
                }
            }

        } catch (Exception e) {

            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
    }

    /**
     * Confirms leaving with a handle or group message. Handles and plain groups both get a URL
     * ending in "?retain=true", and LeaveGroupNonAdmin is started with retain true. After a 200,
     * the local group is therefore kept and flagged deleted, and a later screen for the same chat
     * offers removal instead of leaving.
     */
    private void leaveMethodNonAdmin(final boolean isHandle, final Context context, final String chatId) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT <= 19) {
            builder = new AlertDialog.Builder(context);
        } else {
            builder = new AlertDialog.Builder(context, R.style.MyAppDialog);
        }
        String link;
        if (isHandle) {
            builder.setMessage(context.getString(R.string.leaveHandleMsg));
            link = ApplicationLoader.getLink() + "group/" + chatId + "?retain=true";
        } else {
            builder.setMessage(context.getString(R.string.leaveGroupMsg));
            link = ApplicationLoader.getLink() + "group/" + chatId + "?retain=true";
        }
        final String finalUrl = link;
        builder.setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes before the connectivity check. When offline, a popup is shown
                // and no request is sent.
                alertDialog.dismiss();
                Boolean isInternetPresent;
                isInternetPresent = ConnectionDetector.isOnline(context);
                if (isInternetPresent) {

                    new LeaveGroupNonAdmin(true, chatId, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalUrl);
                } else {
                    CompressedCode.popup(context, context.getString(R.string.no_internet));

                }
            }
        });
        builder.setCancelable(false).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();

            }
        });
        alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Local-only removal for a group already marked deleted; no request is sent, and isHandle only
     * picks the message. OK deletes the handle, store, message, shared contact, group, member and
     * workspace rows for chatId, and drops the storeMap, msgKeyMap and workspaceMsgMap entries. It
     * then finishes the store detail and chat screens and returns to MainScreenActivity.
     */
    private void removeFromWorkspace(final Context context, boolean isHandle, final String chatId) {
        AlertDialog.Builder dialog;
        if (Build.VERSION.SDK_INT <= 19) {
            dialog = new AlertDialog.Builder(context);
        } else {
            dialog = new AlertDialog.Builder(context, R.style.MyAppDialog);
        }
        if (isHandle) {
            dialog.setMessage(context.getString(R.string.removeHandleChat));
        } else {
            dialog.setMessage(context.getString(R.string.removeGroupMsg));
        }

        dialog.setCancelable(false).setPositiveButton(
                context.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        mydb.deleteHandleTableGid(chatId);
                        mydb.deleteStoreTableByGid(chatId);
                        if (GroupMessageLoader.storeMap.containsKey(chatId)) {
                            GroupMessageLoader.storeMap.remove(chatId);
                        }
                        mydb.deleteGroupMsgTableGid(chatId);
                        mydb.deleteShareContactByChatId(chatId);
                        mydb.deleteGroupTableGid(chatId);
                        mydb.deleteGroupMemberGid(chatId);
                        // The workspace row is removed with the "EtherGrp" type. The next lines
                        // drop the matching cached entry, so the cache and the database stay in
                        // step.
                        mydb.deleteWorkspaceMsgByUid("EtherGrp", chatId);
                        if (Constant.msgKeyMap.containsKey("EtherGrp" + chatId.trim())) {
                            Integer i = Constant.msgKeyMap.get("EtherGrp" + chatId.trim());
                            Constant.msgKeyMap.remove("EtherGrp" + chatId.trim());
                            Constant.workspaceMsgMap.remove(i);
                        }
                        if (StoreDetailActivity.storeDetailActivity != null) {
                            StoreDetailActivity.storeDetailActivity.finish();
                        }

                        Intent intent = new Intent(context,
                                MainScreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        if (ChatScreenActivity.chatInstance != null) {
                            ChatScreenActivity.chatInstance.finish();
                        }
                        alertDialog.dismiss();

                    }
                });
        dialog.setCancelable(false).setNegativeButton(
                context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        alertDialog.dismiss();
                    }
                });

        alertDialog = dialog.create();
        alertDialog.show();

    }

    //***********************View Holders for Each layouts****************************************
    public class ViewHolderAddress extends RecyclerView.ViewHolder {

        /**
         * The map thumbnail, its frame (which is also the tap target), the address text, and an
         * overlay image shown only once a thumbnail has loaded.
         */
        final ImageView locationImage;
        final FrameLayout locationLayout;
        final TextView locationText;
        final ImageView googleImage;


        ViewHolderAddress(View view) {
            super(view);
            locationImage = (ImageView) view.findViewById(R.id.iv_location);
            locationLayout = (FrameLayout) view.findViewById(R.id.fl_location);
            locationText = (TextView) view.findViewById(R.id.tv_location);
            googleImage = (ImageView) view.findViewById(R.id.googleImage);
        }
    }


    public class ViewHolderRemove extends RecyclerView.ViewHolder {
        /**
         * Delete, leave and clear history rows for view type 4, with their labels.
         * onBindViewHolder changes the leave and delete labels by role and group state.
         */
        final RelativeLayout deleteRow;
        final RelativeLayout leaveRow, clearHistoryRow;
        final TextView deleteText, leaveText, clearHistoryText;

        ViewHolderRemove(View view) {
            super(view);
            clearHistoryRow = (RelativeLayout) view.findViewById(R.id.rl_clearHistory);
            clearHistoryText = (TextView) view.findViewById(R.id.tv_clearHistory);
            deleteRow = (RelativeLayout) view.findViewById(R.id.rl_Delete);
            deleteText = (TextView) view.findViewById(R.id.deleteText);
            leaveRow = (RelativeLayout) view.findViewById(R.id.rl_leave);
            leaveText = (TextView) view.findViewById(R.id.tv_leave);

        }


    }


    public class ViewHolderOther extends RecyclerView.ViewHolder {

        /**
         * Mute row and switch, plus the shared media row and its count label, for view type 3.
         */
        RelativeLayout muteRow, sharedMediaRow;
        SwitchCompat muteToggle;
        TextView muteHeading, sharedMediaCount;

        ViewHolderOther(View view) {
            super(view);
            muteRow = (RelativeLayout) view.findViewById(R.id.rl_mute);
            muteToggle = (SwitchCompat) view.findViewById(R.id.togglemute);
            muteHeading = (TextView) view.findViewById(R.id.tv_mute_heading);
            sharedMediaRow = (RelativeLayout) view.findViewById(R.id.rlsharedMedia);
            sharedMediaCount = (TextView) view.findViewById(R.id.tv_shared_count);
        }

    }


    public class ViewHolderMember extends RecyclerView.ViewHolder {
        /**
         * Rows for view type 1. The divider is hidden for non-admins and is not shown again on
         * rebind.
         */
        RelativeLayout membersRow, addAdminRow, addMembersRow, removeMembersRow, removeInviteRow;
        TextView memberCount;
        View divider;

        ViewHolderMember(View view) {
            super(view);
            memberCount = (TextView) view.findViewById(R.id.tv_member_count);
            membersRow = (RelativeLayout) view.findViewById(R.id.rl_members);
            addAdminRow = (RelativeLayout) view.findViewById(R.id.rl_addAdmin);
            addMembersRow = (RelativeLayout) view.findViewById(R.id.rl_addmembers);
            removeMembersRow = (RelativeLayout) view.findViewById(R.id.rl_removemembers);
            removeInviteRow = (RelativeLayout) view.findViewById(R.id.rl_removeInvite);
            divider = view.findViewById(R.id.view1);
        }

    }


    public class ViewHolderChannel extends RecyclerView.ViewHolder {
        /**
         * Two switch rows for view type 2: the info switch maps to "headerOn" and the option
         * switch to "advanceChat".
         */
        RelativeLayout infoRow, optionRow;
        TextView infoText, optionText;
        SwitchCompat infoToggle, optionToggle;


        ViewHolderChannel(View view) {
            super(view);
            infoRow = (RelativeLayout) view.findViewById(R.id.rl_channelInfo);
            infoText = (TextView) view.findViewById(R.id.tv_channelInfo);

            optionRow = (RelativeLayout) view.findViewById(R.id.rl_channelOption);
            optionText = (TextView) view.findViewById(R.id.txt_channelOption);

            infoToggle = (SwitchCompat) view.findViewById(R.id.togglechannelInfo);
            optionToggle = (SwitchCompat) view.findViewById(R.id.togglechannelOption);

        }

    }


    public class ViewHolderEdit extends RecyclerView.ViewHolder {
        /**
         * Rows for view type 5. The upgrade row's visibility is set only for handle admins; in
         * every other case it keeps whatever state the layout or an earlier bind left.
         */
        RelativeLayout editRow, addProductRow, convertToStoreRow, inviteLinkRow, upgradeRow;
        TextView convertToStoreText, editText;

        ViewHolderEdit(View view) {
            super(view);

            addProductRow = (RelativeLayout) view.findViewById(R.id.addProduct);
            inviteLinkRow = (RelativeLayout) view.findViewById(R.id.rl_inviteByLink);
            editRow = (RelativeLayout) view.findViewById(R.id.rl_edit);
            convertToStoreRow = (RelativeLayout) view.findViewById(R.id.rl_convertToStore);
            convertToStoreText = (TextView) view.findViewById(R.id.txt_convertToStore);
            editText = (TextView) view.findViewById(R.id.txt_edit);
            upgradeRow = (RelativeLayout) view.findViewById(R.id.rl_upgrade);

        }

    }
}
