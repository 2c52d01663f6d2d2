/*
 * A Fragment that lists the device's contacts in two sorted sections: app users and plain
 * contacts. It lets the user pick invitees and then starts group or handle creation, or posts the
 * picks to the server as new group members. callDataForList builds copyContactMap from the
 * ContactsLoaderDB maps, and the search watcher narrows it into tempMap. onItemClick and showPopup
 * put picks into the static checkedMap, and isShown mirrors its size in the bottom bar. The Done
 * button turns checkedMap into Constant.ARRFORGROUPID entries; GroupUpdate then sends them through
 * POST, which records invitees locally and closes the screens.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import adapters.ContactAdapter;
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
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import contact.ContactLoader;
import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.UidDataClass;
import contact.UserDetails;

import datastore.FDForGroupid;
import datastore.FDGroupdata;

import extra.GroupInfo;
import extra.GroupMessageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;

@SuppressLint("ValidFragment")
public class ContactActivity extends Fragment implements
		AdapterView.OnItemClickListener {

	private View rootView;
	/**
	 * Static flag checked in onResume: when true, the list is rebuilt, the search is cleared and
	 * the bar is refreshed, then the flag is reset so the reload runs once per request.
	 */
	public static boolean isBool = false;
	private DBHelper mydb;
	/**
	 * Rows currently handed to the adapter, in display order, header entries included. onItemClick
	 * turns a list position into an entry by indexing this map's values, so every adapter change
	 * must refill it with the same map first.
	 */
	private final Map<Integer, UserDetails> tempMap = new LinkedHashMap<>();
	/**
	 * Full, unfiltered list: header key -1, sorted app-user contacts, header key -2, then sorted
	 * plain contacts. The search watcher restores it when the query is empty.
	 */
	private final Map<Integer, UserDetails> copyContactMap = new LinkedHashMap<>();
	private ListView list;
	/**
	 * Array snapshot of copyContactMap's values, taken in callDataForList; the search watcher
	 * scans it instead of the live maps.
	 */
	private UserDetails[] arr;
	private EditText searchBox;
	private RelativeLayout rl_bottom;
	/**
	 * Set from the fragment arguments in onCreateView. isHandle switches the click checks and the
	 * server request to the handle variant; addMember shows the invite row and preloads existing
	 * members.
	 */
	private boolean isHandle = false, addMember = false;
	private String handleName ="", type = "";
	private ProgressDialog progressDialog;
	private TextView tv_select_count;
	private AlertDialog alertDialog1;
	private boolean showMsgAddMember;
	private SharedPreferences preferences;
	private boolean isMakeStore =false;

	/**
	 * Selected contacts keyed by UserDetails id. It is static, so picks outlive a recreated view,
	 * which is why onCreateView sets the bar visibility from its size. A value is either the
	 * listed contact itself or a reduced copy that holds only the phone or email picked in the
	 * popup. It is emptied in onDetach and by the back button.
	 */
	public static final Map<Integer, UserDetails> checkedMap = new LinkedHashMap<>();

	@SuppressLint("ValidFragment")
	public ContactActivity() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The reload runs only when isBool was raised while the fragment was away, not on every
		// resume.
		if(isBool){
			callDataForList();
			searchBox.setText("");
			isShown();
			isBool = false;
		}
	}

	@Override
	public void onDetach(){
		// Clears the checked flag on each selected object before emptying the map, so rows don't
		// come back ticked when the same objects are listed again.
		for(Map.Entry<Integer, UserDetails> entry : checkedMap.entrySet())
			entry.getValue().setChecked(false);
		checkedMap.clear();
		// 0 is DrawerLayout.LOCK_MODE_UNLOCKED, so leaving this screen lets the navigation drawer
		// open again.
		FragmentDrawer.mDrawerLayout.setDrawerLockMode(0);
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mydb = DBHelper.getInstance(getActivity());
		// This preferences file supplies the balance, ONLYPHONECODE, user_email, appId and uid
		// values read by the Done handler, the popup and the HTTP requests below.
		preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_addgroup,
				container, false);
		ImageView refreshcontact;

		MainScreenActivity.unShown();

		list = (ListView) rootView.findViewById(R.id.rv);
		list.setOnItemClickListener(this);

		// Every argument is optional; with no bundle the fields keep their defaults of false and
		// empty strings.
		Bundle extras = getArguments();
		if (extras != null) {
			isHandle = extras.getBoolean("handler", false);
			handleName = extras.getString("handleName");
			addMember = extras.getBoolean("addMember", false);
			type = extras.getString("type");
			showMsgAddMember = extras.getBoolean("showMsgAddMember", false);
			isMakeStore = extras.getBoolean("isMakeStore",false);
		}

		searchBox = (EditText) rootView.findViewById(R.id.search);
		FrameLayout flDid = (FrameLayout) rootView.findViewById(R.id.fl_Did);
		FrameLayout flRefresh = (FrameLayout) rootView.findViewById(R.id.fl_Refresh);
		refreshcontact = (ImageView) rootView.findViewById(R.id.refreshcontact);
		tv_select_count = (TextView) rootView.findViewById(R.id.tv_select_count);
		rl_bottom = (RelativeLayout) rootView.findViewById(R.id.rl_bottom);

		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_transparent);
		
		RelativeLayout rl_invite = (RelativeLayout)rootView.findViewById(R.id.rl_invite);

		toolbar.setLogo(R.drawable.topbar_icon);
		
		// From API 21, the layout is drawn under the status bar while keeping stable insets.
		if (android.os.Build.VERSION.SDK_INT>=21) {
		      getActivity().getWindow().getDecorView().setSystemUiVisibility( 
		          View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		      }
		
		
		// Below API 23 there is no runtime permission prompt, so a missing contacts permission is
		// only reported with a popup.
		if(android.os.Build.VERSION.SDK_INT < 23 ) {
			if (!ContactLoader.hasPermission()) {
				CompressedCode.popup(getActivity(), getString(R.string.provideContactPermission));
			}
		}
		if(flRefresh!=null) {
			flRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The search is cleared before the reload so the watcher shows the full list.
					// The reload itself starts together with the spin animation, and the toast
					// appears when the animation ends.
					Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation);
					refreshcontact.startAnimation(rotation);
					searchBox.setText("");

					rotation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							callDataForList();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							Toast.makeText(getActivity(), getActivity().getString(R.string.contactMsg), Toast.LENGTH_SHORT).show();
						}
					});

				}
			});
		}
		
		// When adding members, the invite row is shown and the ids of the group's current members
		// and invitees are loaded, so showPopup can pre-tick entries already in the group.
		if(addMember){
			rl_invite.setVisibility(View.VISIBLE);
			callAllDetailsGroupInfo(Constant.getTempId());
		}else{
			rl_invite.setVisibility(View.GONE);
		}
		
		rl_invite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					Toast.makeText(getActivity(),getString(R.string.openSharePopup) , Toast.LENGTH_SHORT).show();
					// The handle name is stripped of '@' and appended to Constant.handleUrlShare
					// to form the shared link. Request code 500 is ignored by onActivityResult,
					// which reacts only to 2.
					String hdlName = handleName.replaceAll("@", "");
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				    sharingIntent.setType("text/plain");
							String shareBody = getString(R.string.inviteToLink)+" "+ Constant.handleUrlShare+ hdlName;
				    
				    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				    startActivityForResult(Intent.createChooser(sharingIntent, getString(R.string.inviteToLink)),500); 
				}catch(Exception e){
					ApplicationLoader.trackException(e);
				}

			}
		});

		// checkedMap is static, so selections from an earlier instance can already exist here.
		if (checkedMap.size() > 0)
			rl_bottom.setVisibility(View.VISIBLE);
		else
			rl_bottom.setVisibility(View.GONE);
		// The list is built before the search watcher is attached further down, so clearing the
		// box here does not trigger a filter pass.
		callDataForList();
		searchBox.setText("");
		isShown();

		// The bottom bar copies the current selection into Constant.ARRFORGROUPID, which it
		// empties first so earlier entries don't remain, and then opens ShownInviteActivity.
		rl_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Constant.ARRFORGROUPID.clear();
				InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				View v = getActivity().getCurrentFocus();
				if (v != null) {
				    manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				for (Map.Entry<Integer, UserDetails> entry : checkedMap.entrySet()) {

					UserDetails contactDetails = entry.getValue();

					String removeNumber = "", tableTag = "", displayName = "";
					Bitmap bMap = null;
					boolean isAppUser = false;
					String serverId = "";

					// The email block runs after the phone block, so for an entry that has both,
					// the email's id, server uid and table tag win. Entries from the popup hold
					// exactly one of the two.
					if (contactDetails.phones.size() > 0) {
						displayName = contactDetails.getDisplayName();
						removeNumber = ContactsLoaderDB.phoneMap.get(
								contactDetails.phones.get(0)).getId();
						Phone p = ContactsLoaderDB.phoneMap.get(contactDetails.phones.get(0));
						isAppUser = p.getIsAppId();
						serverId = p.getServerId();
						if(p.getServerId() != null && !p.getServerId().isEmpty() && ContactsLoaderDB.imageMap.containsKey(p.getServerId())){
							bMap = ContactsLoaderDB.imageMap.get(p.getServerId()).getAvatarBitMap();
						}

						tableTag = "phoneTable";
					}
					if (contactDetails.emails.size() > 0) {
						displayName = contactDetails.getDisplayName();
						removeNumber = ContactsLoaderDB.emailMap.get(
								contactDetails.emails.get(0)).getId();
						serverId = ContactsLoaderDB.emailMap.get(
								contactDetails.emails.get(0)).getServerUid();
						tableTag = "emailTable";
					}

					// The first argument relies on each selected entry having a phone or email
					// whose id parses as a decimal integer. For a one-phone contact, the id
					// becomes that phone's id and tableTag becomes phoneTable.
					FDForGroupid group = new FDForGroupid(Integer.parseInt(removeNumber),
							displayName,
							contactDetails.phones.size() > 0 ? ContactsLoaderDB.phoneMap
									.get(contactDetails.phones.get(0)).getPhone() : "",
							contactDetails.emails.size() > 0 ? ContactsLoaderDB.emailMap
									.get(contactDetails.emails.get(0)).getEmail() : "",
							contactDetails.getFirstName(), contactDetails.getLastName(),
							"", contactDetails.getColorCode(), tableTag, bMap, isAppUser, serverId, contactDetails.getId());
					Constant.ARRFORGROUPID.add(group);
				}
				
				try {
					Intent intent = new Intent(getActivity(),
							ShownInviteActivity.class);
					startActivity(intent);
				} catch (ActivityNotFoundException e1) {
					ApplicationLoader.trackException(e1);
					Log.i("exception13", e1.getMessage());
				}
			}

		});

		// Done converts the selection the same way as the bottom bar. It then applies cost and
		// country checks and either posts new members (adding from a group's details) or opens the
		// next creation screen.
		TextView textview = (TextView) toolbar.findViewById(R.id.done);
		textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Constant.ARRFORGROUPID.clear();

				InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				View v = getActivity().getCurrentFocus();
				if (v != null) {
				    manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				
				// count holds phone invitees without the app when the user's stored phone code
				// equals ApplicationLoader.indiaCode. countOtherCountry holds the same invitees
				// under any other code. Email-only picks count toward neither.
				int count = 0, countOtherCountry = 0;
				for (Map.Entry<Integer, UserDetails> entry : checkedMap.entrySet()) {

					UserDetails contactDetails = entry.getValue();

					String removeNumber = "", tableTag = "", displayName = "";
					Bitmap bMap = null;
					boolean isAppUser = false;
					String serverId = "";

					if (contactDetails.phones.size() > 0) {
						displayName = contactDetails.getDisplayName();
						removeNumber = ContactsLoaderDB.phoneMap.get(contactDetails.phones.get(0)).getId();
						Phone p = ContactsLoaderDB.phoneMap.get(contactDetails.phones.get(0));
						isAppUser = p.getIsAppId();

						// Only non-app phone contacts are tallied; app users carry no invitation
						// cost or country restriction here.
						if(isAppUser == false){
							if(preferences.getString("ONLYPHONECODE","").compareTo(ApplicationLoader.indiaCode) == 0)
								count++;
							else
								countOtherCountry++;
						}

						serverId = p.getServerId();
						if(p.getServerId() != null && !p.getServerId().isEmpty() && ContactsLoaderDB.imageMap.containsKey(p.getServerId())){
							bMap = ContactsLoaderDB.imageMap.get(p.getServerId()).getAvatarBitMap();
						}
						tableTag = "phoneTable";
					}
					if (contactDetails.emails.size() > 0) {
						displayName = contactDetails.getDisplayName();
						removeNumber = ContactsLoaderDB.emailMap.get(contactDetails.emails.get(0)).getId();
						serverId = ContactsLoaderDB.emailMap.get(contactDetails.emails.get(0)).getServerUid();
						tableTag = "emailTable";
					}

					FDForGroupid group = new FDForGroupid(Integer.parseInt(removeNumber),
							displayName,
							contactDetails.phones.size() > 0 ? ContactsLoaderDB.phoneMap
									.get(contactDetails.phones.get(0)).getPhone() : "",
							contactDetails.emails.size() > 0 ? ContactsLoaderDB.emailMap
									.get(contactDetails.emails.get(0)).getEmail() : "",
							contactDetails.getFirstName(), contactDetails.getLastName(),
							"", contactDetails.getColorCode(), tableTag, bMap, isAppUser, serverId, contactDetails.getId());
					
					Constant.ARRFORGROUPID.add(group);
				}

				// The stored balance is divided by 100 before the comparison. For example, with a
				// stored balance of 500 (5.0) and three counted invitees at a price of 2.0, 6.0
				// exceeds 5.0 and the low-balance toast is shown.
				if (count>0 && count*Constant.sendInvitationPrice>preferences.getFloat("balance", 0F)/100){
					Toast.makeText(getActivity(), getActivity().getString(R.string.lowBalMsg), Toast.LENGTH_SHORT).show();
				}else {
					// A single non-app phone invitee under another country code blocks the whole
					// action and shows the other-country toast.
					if(countOtherCountry==0) {
						// This is the add-members path from a group's details: it needs a
						// connection and at least one pick, and it hands a private copy of the
						// list to GroupUpdate before clearing the shared one.
						if (Constant.addMemberFromGroupDetail) {
							if (Boolean.valueOf(ConnectionDetector.isOnline(getActivity()))) {
								if (Constant.ARRFORGROUPID.size() > 0) {
									List<FDForGroupid> tempArrayGid = new ArrayList<>(Constant.ARRFORGROUPID);
									Constant.ARRFORGROUPID.clear();
									if (isHandle) {
										if (GroupMessageLoader.groupMsgMap.containsKey(Constant.getTempId())) {
											int count1 = mydb.getMemberCountTotal(Constant.getTempId());
											int count2 = mydb.getJoinRequestCountTotal(Constant.getTempId());
											int limit = mydb.getMemberLimitFromHandleDetails(Constant.getTempId());
											// members, pending join requests and the new invitees together
											int count3 = count1 + count2 + tempArrayGid.size() - 1;
											final GroupInfo gConversation = GroupMessageLoader.groupMsgMap.get(Constant.getTempId());
											if(gConversation.getIsPrivate() ==  1 && count3 > limit){
												Toast.makeText(getActivity(), getString(R.string.privateHandleMsg), Toast.LENGTH_SHORT).show();
												return;
											}

											// The autoJoin value only reaches the request body for
											// handles, since POST adds it only when isHandle is
											// true.
											if (gConversation.getAutoJoin() == 1) {
												// The request goes to the group endpoint for the id
												// in Constant.getTempId(); the two branches differ
												// only in the autoJoin flag.
												new GroupUpdate(tempArrayGid, true, isHandle).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
														ApplicationLoader.getLink() + "group/" + Constant.getTempId());
											} else {
												new GroupUpdate(tempArrayGid, false, isHandle).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
														ApplicationLoader.getLink() + "group/" + Constant.getTempId());
											}

										} else {
											// If the handle's conversation is not in
											// GroupMessageLoader.groupMsgMap, the click ends with
											// no request and no message.
											return;
										}
									} else {
										new GroupUpdate(tempArrayGid, false, isHandle).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
												ApplicationLoader.getLink() + "group/" + Constant.getTempId());
									}
								} else {
									CompressedCode.popup(getActivity(), getString(R.string.pleaseSelectAtlestOne));
								}
							} else {
								CompressedCode.popup(getActivity(), getString(R.string.no_internet));
							}
						} else {
							// The store flow skips the selection checks and passes the handle name
							// as groupname together with makeStore.
							if(isMakeStore){
								Intent intent= new Intent(getActivity(), ConvertScreenActivity.class);
								intent.putExtra("groupname",handleName);
								intent.putExtra("makeStore",true);
								startActivity(intent);
							}else {
								// Handle creation proceeds even with no picks, while group
								// creation requires at least one pick. Both raise
								// Constant.GOFORGETAIL before starting CreateGroupActivity.
								if (isHandle) {
									try {
										Constant.GOFORGETAIL = true;
										Intent intent = new Intent(getActivity(),
												CreateGroupActivity.class);
										intent.putExtra("handler", true);
										intent.putExtra("handleName", handleName);
										startActivity(intent);
									} catch (ActivityNotFoundException e1) {
										ApplicationLoader.trackException(e1);
										Log.i("exception14", e1.getMessage());
									}
								} else {
									if (Constant.ARRFORGROUPID.size() > 0) {
										try {
											Constant.GOFORGETAIL = true;
											Intent intent = new Intent(getActivity(),
													CreateGroupActivity.class);
											intent.putExtra("handler", false);
											startActivity(intent);
										} catch (ActivityNotFoundException e1) {
											ApplicationLoader.trackException(e1);
											Log.i("exception15", e1.getMessage());
										}
									} else {
										alert(getString(R.string.pleaseSelectAtleastOneContact));
									}
								}
							}
						}
					}else{
						Toast.makeText(getActivity(), getActivity().getString(R.string.otherCountryMsg), Toast.LENGTH_SHORT).show();
					}
				}
			}

		});

		toolbar.setNavigationIcon(R.drawable.back_btn);
		// The title is Add Member when showMsgAddMember is set; otherwise it is Create Handle or
		// Create Group, depending on isHandle.
		toolbar.setTitle(showMsgAddMember ? getString(R.string.addMember) :
				(isHandle ? getString(R.string.createHandle) : getString(R.string.createGroup)));

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				View v2 = getActivity().getCurrentFocus();
				if (v2 != null) {
					manager.hideSoftInputFromWindow(v2.getWindowToken(), 0);
				}

				// Unticks every contact in the shared user map, not just the picks, so no row
				// comes back checked, and then empties the selection.
				if (ContactsLoaderDB.userDetailsMap != null) {
					for (Map.Entry<Integer, UserDetails> entry : ContactsLoaderDB.userDetailsMap
							.entrySet()) {
						UserDetails det = entry.getValue();
						det.setChecked(false);
					}
				}
				checkedMap.clear();

				// When opened from a group's details, the host activity is finished and the flag
				// is reset. Otherwise, this is a normal back step.
				if (Constant.addMemberFromGroupDetail) {
					getActivity().finish();
					Constant.addMemberFromGroupDetail = false;
				} else {
					getActivity().onBackPressed();
				}
			}
		});

		// Opens the system new-contact screen with request code 2. onActivityResult reloads the
		// list for that code whatever the result code is.
		flDid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(
							ContactsContract.Intents.Insert.ACTION);
					intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
					startActivityForResult(intent,2);

				} catch (ActivityNotFoundException e) {
					ApplicationLoader.trackException(e);
					Log.i("exception16", e.getMessage());
				}
			}
		});

		// Filters arr on each edit into tempMap. A row matches when its display name starts with
		// the query (case-insensitive), or a phone contains the lower-cased query, or an email
		// starts with it. The email itself is not lower-cased before the test. For example, "an"
		// matches "Anna" by name and "98" matches a phone "+91987…" by substring.
		searchBox.addTextChangedListener(new TextWatcher() {

			private String searchString;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				tempMap.clear();
				searchString = searchBox.getText().toString().trim();

				final UserDetails[] wordList = arr;

				try {
					if (wordList.length > 0 && searchString.length() > 0) {
						for (UserDetails contactDetails : wordList) {
							if (contactDetails.getDisplayName().toLowerCase()
									.startsWith((searchString.toLowerCase())))
								tempMap.put(contactDetails.getId(),
										contactDetails);
							// Phones and emails are checked only when the name didn't already
							// match, so each contact is put into tempMap at most once.
							if (!tempMap.containsKey(contactDetails.getId())) {
								for (int i = 0; i < contactDetails.phones
										.size(); i++) {
									if (ContactsLoaderDB.phoneMap
											.containsKey(contactDetails.phones
													.get(i))) {
										if (ContactsLoaderDB.phoneMap
												.get(contactDetails.phones
														.get(i))
												.getPhone()
												.contains(
														(searchString
																.toLowerCase())))
											tempMap.put(contactDetails.getId(),
													contactDetails);
									}
								}
							}
							if (!tempMap.containsKey(contactDetails.getId())) {
								for (int i = 0; i < contactDetails.emails
										.size(); i++) {
									if (ContactsLoaderDB.emailMap
											.containsKey(contactDetails.emails
													.get(i))) {
										if (ContactsLoaderDB.emailMap
												.get(contactDetails.emails
														.get(i))
												.getEmail()
												.startsWith(
														(searchString
																.toLowerCase())))
											tempMap.put(contactDetails.getId(),
													contactDetails);
									}
								}
							}
						}
						calllistdatashow_method(tempMap);
					} else {
						// An empty or all-space query restores the full list, header rows
						// included, and keeps tempMap equal to what the adapter shows.
						tempMap.putAll(copyContactMap);
						calllistdatashow_method(copyContactMap);
					}

				} catch (Exception e) {
					ApplicationLoader.trackException(e);
				}

			}
		});
		return rootView;
	}

	/**
	 * Fills GroupDetailActivity's static id sets with the group's members and then its invitees.
	 * Server uids go to userUidSet, and phone or email ids go to userIdSetPhone or userIdSetEmail,
	 * depending on the row's tabletag. showPopup reads these sets to pre-tick entries.
	 */
	private void callAllDetailsGroupInfo(String groupID){
		Cursor member = mydb.getGroupMemberGID(groupID, "EtherGrpMember");
		Cursor invitee = mydb.getGroupMemberGID(groupID,"EtherGrpInvitee");
		GroupDetailActivity.userIdSetPhone.clear();
		GroupDetailActivity.userIdSetEmail.clear();
		GroupDetailActivity.userUidSet.clear();
		// Only rows with userId above 1 are resolved, and only when the id is a key of the
		// in-memory phone or email map. Any other tabletag value is treated as an email row.
		while(member.moveToNext()) {
			int user_id = member.getInt(member
					.getColumnIndex("userId"));
			String tableTag = member.getString(member
					.getColumnIndex("tabletag"));
			String userUid = member.getString(member
					.getColumnIndex("useruid"));
			if(userUid!=null && !userUid.isEmpty())
				GroupDetailActivity.userUidSet.add(userUid);

			if(user_id>1){
				if(tableTag.compareToIgnoreCase("phoneTable")==0){
					if(ContactsLoaderDB.phoneMap.containsKey(String.valueOf(user_id)))
						GroupDetailActivity.userIdSetPhone.add(Integer.valueOf(ContactsLoaderDB.phoneMap.get(String.valueOf(user_id)).getId()));
				}else{
					if(ContactsLoaderDB.emailMap.containsKey(String.valueOf(user_id)))
						GroupDetailActivity.userIdSetEmail.add(Integer.valueOf(ContactsLoaderDB.emailMap.get(String.valueOf(user_id)).getId()));
				}
			}
		}
		// An invitee already present as a member is recorded in these local sets and is not added
		// again, so each id appears once in the shared sets.
		Set<Integer> duplicatePhones = new HashSet<>();
		Set<Integer> duplicateEmails = new HashSet<>();
		Set<String> duplicateUIDMember = new HashSet<>();
		while(invitee.moveToNext()) {
			int user_id = invitee.getInt(invitee
					.getColumnIndex("userId"));
			String tableTag = invitee.getString(invitee
					.getColumnIndex("tabletag"));
			String userUid = invitee.getString(invitee
					.getColumnIndex("useruid"));
			if(userUid!=null && !userUid.isEmpty()){
				if(GroupDetailActivity.userUidSet.contains(userUid))
					duplicateUIDMember.add(userUid);
				else
					GroupDetailActivity.userUidSet.add(userUid);
			}

			if(user_id>1){
				if(tableTag.compareToIgnoreCase("phoneTable")==0){
					if(ContactsLoaderDB.phoneMap.containsKey(String.valueOf(user_id))) {
						String id = ContactsLoaderDB.phoneMap.get(String.valueOf(user_id)).getId();
						// Phone entries without an id are skipped here, because Integer.valueOf
						// would fail on an empty string.
						if(id==null || id.isEmpty())
							continue;

						if(GroupDetailActivity.userIdSetPhone.contains(Integer.valueOf(id)))
							duplicatePhones.add(Integer.valueOf(id));
						else
							GroupDetailActivity.userIdSetPhone.add(Integer.valueOf(id));
					}
				}else{
					if(ContactsLoaderDB.emailMap.containsKey(String.valueOf(user_id))) {
						String id = ContactsLoaderDB.emailMap.get(String.valueOf(user_id)).getId();
						if(GroupDetailActivity.userIdSetEmail.contains(Integer.valueOf(id)))
							duplicateEmails.add(Integer.valueOf(id));
						else
							GroupDetailActivity.userIdSetEmail.add(Integer.valueOf(id));
					}
				}
			}
		}
		// Both cursors are closed only after both loops have finished.
		member.close();
		invitee.close();
	}

	/**
	 * Rebuilds the whole list from ContactsLoaderDB.userDetailsMap. It keeps contacts that are not
	 * deleted and have a local contact id, and drops deleted phones and emails. A contact with any
	 * app-user phone or email goes to the app section, with its plain entries first and its app
	 * entries appended. Contacts sharing a local contact id merge into one row.
	 */
	private void callDataForList() {
				copyContactMap.clear();
				tempMap.clear();
				Map<Integer, UserDetails> userDetailAppMap = new LinkedHashMap<>();
				Map<Integer, UserDetails> userDetailPlainMap = new LinkedHashMap<>();

				for(Map.Entry<Integer, UserDetails> entry : ContactsLoaderDB.userDetailsMap.entrySet()){
					UserDetails uin = entry.getValue();
					// The filtered lists are written back into the shared UserDetails objects, so
					// deleted or missing entries disappear from them for other readers too.
					if(uin.getIsDeleted()==0 && !uin.getLocalContactId().isEmpty()){
						List<String> phones = new ArrayList<>();
						List<String> emails = new ArrayList<>();
						List<String> phoneApp = new ArrayList<>();
						List<String> emailApp = new ArrayList<>();
						for(String p : uin.phones) {
							Phone phone = ContactsLoaderDB.phoneMap.get(p);
							if (phone!=null && phone.getIsDeleted()==0) {
								if (phone.getIsAppId())
									phoneApp.add(p);
								else
									phones.add(p);
							}

						}
						for(String e : uin.emails) {
							Email email = ContactsLoaderDB.emailMap.get(e);
							if(email!=null && email.getIsDeleted()==0){
								boolean hasApp = false;
								// An email counts as an app user only through uidMap. If the uid
								// links to a phone present in phoneMap, that phone's app flag
								// decides; otherwise the email's own hasAppid flag decides. An
								// email with no uid entry stays plain.
								if (email.getServerUid() != null && ContactsLoaderDB.uidMap.containsKey(email.getServerUid())) {
									UidDataClass udc = ContactsLoaderDB.uidMap.get(email.getServerUid());
									boolean appPhone = false;
									if (udc.getPhoneId() != 0
											&& ContactsLoaderDB.phoneMap.containsKey(String.valueOf(udc.getPhoneId())))
										appPhone = ContactsLoaderDB.phoneMap.get(String.valueOf(udc.getPhoneId())).getIsAppId();
									else
										appPhone = email.isHasAppid();
									if (appPhone)
										hasApp = true;

									if (hasApp)
										emailApp.add(e);
								}
								if (!hasApp)
									emails.add(e);
							}
						}
						if(phoneApp.isEmpty() && emailApp.isEmpty()){
							uin.phones = phones;
							uin.emails = emails;
							// Contacts without a display name are left out after their lists are
							// reassigned.
							if(uin.getDisplayName().isEmpty())
								continue;
							// Rows are keyed by the numeric local contact id. For a duplicate, the
							// phone and email lists are merged as a set union, which removes
							// repeats and does not keep the original order.
							if (!userDetailPlainMap.containsKey(Integer.valueOf(uin.getLocalContactId()))) {
								userDetailPlainMap.put(Integer.valueOf(uin.getLocalContactId()), uin);
							} else {
								UserDetails duplicate = userDetailPlainMap.get(Integer.valueOf(uin.getLocalContactId()));
								Set<String> phoneList = new HashSet<>(uin.phones);
								phoneList.addAll(duplicate.phones);
								Set<String> emailList = new HashSet<>(uin.emails);
								emailList.addAll(duplicate.emails);
								duplicate.phones = new ArrayList<>(phoneList);
								duplicate.emails = new ArrayList<>(emailList);
							}
						}else{
							phones.addAll(phoneApp);
							emails.addAll(emailApp);
							uin.phones = phones;
							uin.emails = emails;
							if(uin.getDisplayName().isEmpty())
								continue;
							if (!userDetailAppMap.containsKey(Integer.valueOf(uin.getLocalContactId()))) {
								userDetailAppMap.put(Integer.valueOf(uin.getLocalContactId()), uin);
							}else{
								UserDetails duplicate = userDetailAppMap.get(Integer.valueOf(uin.getLocalContactId()));
								Set<String> phoneList = new HashSet<>(uin.phones);
								phoneList.addAll(duplicate.phones);
								Set<String> emailList = new HashSet<>(uin.emails);
								emailList.addAll(duplicate.emails);
								duplicate.phones = new ArrayList<>(phoneList);
								duplicate.emails = new ArrayList<>(emailList);
							}
						}
					}
				}

				// The TreeMap orders keys by looking up their rows in the source map, so every key
				// added must already be in that map. Each section is sorted on its own.
				SortByValue bvc =  new SortByValue(userDetailAppMap);
				TreeMap<Integer,UserDetails> app = new TreeMap<>(bvc);
				app.putAll(userDetailAppMap);

				SortByValue bvc1 =  new SortByValue(userDetailPlainMap);
				TreeMap<Integer,UserDetails> cont = new TreeMap<>(bvc1);
				cont.putAll(userDetailPlainMap);

				copyContactMap.clear();
				// The header rows use the reserved keys -1 and -2. They stay in the map even when
				// their section is empty and are then only marked hidden, so list positions still
				// count them.
				UserDetails headerApp = new UserDetails();
				headerApp.setId(-1);
				headerApp.setDisplayName(getString(R.string.app_name));
				if(app.size() == 0)
					headerApp.setIsShown(false);
				copyContactMap.put(-1, headerApp);
				for(Map.Entry<Integer, UserDetails> en : app.entrySet()){
					copyContactMap.put(en.getKey(), en.getValue());
				}

				UserDetails headerCont = new UserDetails();
				headerCont.setId(-2);
				headerCont.setDisplayName(getString(R.string.contacts));
				if(cont.size() == 0)
					headerCont.setIsShown(false);
				copyContactMap.put(-2,headerCont);

				for(Map.Entry<Integer, UserDetails> en : cont.entrySet()){
					copyContactMap.put(en.getKey(), en.getValue());
				}

				// The snapshot for the search is taken only after both headers and both sections
				// are in place.
				arr = new UserDetails[copyContactMap.values().size()];
				copyContactMap.values().toArray(arr);

				tempMap.putAll(copyContactMap);
				calllistdatashow_method(copyContactMap);

	}

	/**
	 * Compares keys by their rows' trimmed display names, ignoring case, and falls back to the key
	 * itself on a tie. For example, "bob" with key 7 and "Bob " with key 3 tie on name, so 3 sorts
	 * first. Without that tie-break, the TreeMap would drop one of the two as a duplicate key.
	 */
	class SortByValue implements Comparator<Integer> {
		final Map<Integer, UserDetails> user;

		public SortByValue(Map<Integer, UserDetails> user) {
			this.user = user;
		}

		@Override
		public int compare(Integer one, Integer two) {
			UserDetails dOne = user.get(one);
			UserDetails dTwo = user.get(two);

			int res = dOne.getDisplayName().trim()
					.compareToIgnoreCase(dTwo.getDisplayName().trim());
			return res != 0 ? res : one.compareTo(two);
		}

	}

	/**
	 * A new adapter is built on each call, so each filter pass or reload redraws the list from the
	 * given map.
	 */
	private void calllistdatashow_method(Map<Integer, UserDetails> contacts) {

		ContactAdapter dataAdapter = new ContactAdapter(getActivity(),
				contacts);
		// Assign adapter to ListView
		list.setAdapter(dataAdapter);

	}

	/**
	 * Toggles a row. Position indexes tempMap's values, which stay in step with the adapter. A
	 * contact with more than one phone or email is unticked again and passed to showPopup to pick
	 * one entry. A single-entry contact is added unless its user is blocked or, for a handle,
	 * already has a pending join request. Unticking removes it from checkedMap.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		Object[] posArray = tempMap.values().toArray();
		if (posArray.length != 0 && position < posArray.length) {
			final UserDetails contactDetails = (UserDetails) posArray[position];

				if (contactDetails == null)
					return;

			contactDetails.setChecked(!contactDetails.isChecked());
			ContactAdapter.ContactViewHolder viewHolder = null;
			if (contactDetails.isChecked()) {
				// Only the first tick of a multi-entry contact opens the popup; the popup's
				// choice, not this click, adds the entry.
				if (contactDetails.phones.size() + contactDetails.emails.size() > 1) {
					contactDetails.setChecked(!contactDetails.isChecked());
					showPopup(contactDetails, view);
				} else {

					if (isHandle) {
						// A blocked receiver is not added to the list.
						String oppChatId = "";
						if (contactDetails.phones.size() > 0) {
							String removeNumber = ContactsLoaderDB.phoneMap
									.get(contactDetails.phones.get(0))
									.getServerId();
							oppChatId = removeNumber;
						}
						if (contactDetails.emails.size() > 0) {
							String removeNumber = ContactsLoaderDB.emailMap
									.get(contactDetails.emails.get(0))
									.getServerUid();
							oppChatId = removeNumber;
						}

						// A blocked user is offered an unblock dialog and the row stays unticked,
						// so a selection never holds a blocked user.
						if(mydb.takeIsBlockUser(oppChatId) != 0){
							String name = EtherReceiveMsgServiceClass.getName(oppChatId, mydb, "");
							String msgs = getContext().getString(R.string.unblockStartGroup).replace("#userName#", name);
							popupBlock(getActivity(), msgs, oppChatId, preferences);
							contactDetails.setChecked(false);
						}else{
						// Handle mode also refuses a user who already has a join request for the
						// group in Constant.getTempId().
						int join_count = mydb.getJoinRequest(Constant.getTempId(), oppChatId);

						if (Constant.getTempId() != null && !Constant.getTempId().isEmpty() && join_count > 0) {
							Toast.makeText(getActivity(), getString(R.string.joinRequestInvition), Toast.LENGTH_SHORT).show();
						}else {
								checkedMap.put(contactDetails.getId(),
										contactDetails);
								viewHolder = (ContactAdapter.ContactViewHolder) view
										.getTag();
								viewHolder.getCheckBox().setVisibility(View.VISIBLE);
								
								viewHolder.getCheckBox().setChecked(
										contactDetails.isChecked());
						}
					}
					} else {
						// Same as the handle branch, but each lookup first checks that the key
						// exists in the map and there is no join-request check.
						String oppChatId = "";
						if (contactDetails.phones.size() > 0 && ContactsLoaderDB.phoneMap.containsKey(contactDetails.phones.get(0))) {
							String removeNumber = ContactsLoaderDB.phoneMap
									.get(contactDetails.phones.get(0))
									.getServerId();
							oppChatId = removeNumber;
						}
						if (contactDetails.emails.size() > 0 && ContactsLoaderDB.emailMap.containsKey(contactDetails.emails.get(0))) {
							String removeNumber = ContactsLoaderDB.emailMap
									.get(contactDetails.emails.get(0))
									.getServerUid();
							oppChatId = removeNumber;
						}

						if(mydb.takeIsBlockUser(oppChatId) != 0){
							String name = EtherReceiveMsgServiceClass.getName(oppChatId, mydb, "");
							String msgs = getContext().getString(R.string.unblockStartGroup).replace("#userName#", name);
							popupBlock(getActivity(), msgs, oppChatId, preferences);
							contactDetails.setChecked(false);
						}else {
								checkedMap.put(contactDetails.getId(),
										contactDetails);
								viewHolder = (ContactAdapter.ContactViewHolder) view
										.getTag();
								viewHolder.getCheckBox().setVisibility(View.VISIBLE);
								
								viewHolder.getCheckBox().setChecked(
										contactDetails.isChecked());
						}
					}
				}
			} else {
				checkedMap.remove(contactDetails.getId());
				viewHolder = (ContactAdapter.ContactViewHolder) view.getTag();
				viewHolder.getCheckBox().setVisibility(View.GONE);
				
				viewHolder.getCheckBox().setChecked(contactDetails.isChecked());
			}
			// The bar and its count are refreshed after every toggle, including the rejected ones.
			isShown();
		}
	}

	/**
	 * Shows a picker with all of a contact's phones followed by its emails. Index i below
	 * phones.size() is phone i; any other i is email i − phones.size(). With 2 phones and 1 email,
	 * index 2 maps to emails.get(0). Entries already in the group (from callAllDetailsGroupInfo's
	 * sets) are pre-ticked, and app users get the app icon.
	 */
	private void showPopup(final UserDetails contactDetails, View view) {
		final View anchorView = view;
		String[] popupStrings = new String[contactDetails.phones.size() + contactDetails.emails.size()];
		Boolean[] check = new Boolean[contactDetails.phones.size() + contactDetails.emails.size()];
		Integer[] icon = new Integer[contactDetails.phones.size() + contactDetails.emails.size()];

		Arrays.fill(popupStrings, null);
		Arrays.fill(icon, null);
		Arrays.fill(check, false);

		for (int i = 0; i < contactDetails.phones.size()
				+ contactDetails.emails.size(); i++) {

			if (i < contactDetails.phones.size()) {
				popupStrings[i] = ContactsLoaderDB.phoneMap.get(
						contactDetails.phones.get(i)).getPhone();
				String removeNumber = ContactsLoaderDB.phoneMap
						.get(contactDetails.phones.get(i)).getId();
				String removeUid = ContactsLoaderDB.phoneMap.get(contactDetails.phones.get(i)).getServerId();
				
				// The uid set is checked first; if the uid is absent, the phone is still ticked
				// when its numeric id is in userIdSetPhone.
				if(GroupDetailActivity.userUidSet.contains(removeUid))
					check[i] = true;
				else if(GroupDetailActivity.userIdSetPhone.contains(Integer.valueOf(removeNumber)))
					check[i] = true;
				else
					check[i] = false;
				
					if(ContactsLoaderDB.phoneMap.containsKey(contactDetails.phones.get(i))){
							Phone p = ContactsLoaderDB.phoneMap.get(contactDetails.phones.get(i));
							if(p.getServerId()!= null && !p.getServerId().isEmpty()){
								if(p.getIsAppId())
									icon[i] = R.drawable.ether_faq;
								else
									icon[i] = R.drawable.mobile;
							}else
								icon[i] = R.drawable.mobile;
					}else
						icon[i] = R.drawable.mobile;

			} else {
				popupStrings[i] = ContactsLoaderDB.emailMap
						.get(contactDetails.emails.get(i
								- contactDetails.phones.size())).getEmail();
				String removeNumber = ContactsLoaderDB.emailMap
						.get(contactDetails.emails.get(i
								- contactDetails.phones.size())).getId();
				String removeUid = ContactsLoaderDB.emailMap
                        .get(contactDetails.emails.get(i
                                - contactDetails.phones.size())).getServerUid();
				if(GroupDetailActivity.userUidSet.contains(removeUid))
					check[i] = true;
				else
					check[i] = GroupDetailActivity.userIdSetEmail
							.contains(Integer.valueOf(removeNumber));

				boolean appUser = false;
				// The email gets the app icon only when its uid links to a phone in phoneMap that
				// is flagged as an app user.
				if(ContactsLoaderDB.uidMap.containsKey(ContactsLoaderDB.emailMap
										.get(contactDetails.emails.get(i
												- contactDetails.phones.size()))
										.getServerUid())){
					UidDataClass uid = ContactsLoaderDB.uidMap.get(ContactsLoaderDB.emailMap
							.get(contactDetails.emails.get(i
									- contactDetails.phones.size()))
							.getServerUid());
					if(uid!=null && uid.getPhoneId()!=0
							&& ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uid.getPhoneId())))
						appUser = ContactsLoaderDB.phoneMap.get(String.valueOf(uid.getPhoneId())).getIsAppId();
				}
				if(appUser)
					icon[i] = R.drawable.ether_faq;
				else
					icon[i] = R.drawable.email1;
			}

		}

		ListAdapter adapter = new PopupAdapter(getActivity(), popupStrings, icon, check);
		
		AlertDialog.Builder adb;
		// API 19 and below use the default dialog theme; newer versions use MyAppDialog.
		if(Build.VERSION.SDK_INT<=19)
			adb = new AlertDialog.Builder(getActivity());
		else
			adb = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);
		
		// The tapped string is looked up in mapByPhone, then mapByEmail, to find the user's chat
		// id. A reduced copy holding only the chosen entry is stored under the contact's id,
		// replacing any earlier choice for that contact, so a selection holds one entry per
		// contact.
		adb.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String chatId = "";

				String tempEmail = "";

				final UserDetails details = new UserDetails();

				ContactAdapter.ContactViewHolder viewHolder = null;
				if (isHandle) {

					if (ContactsLoaderDB.mapByPhone
							.containsKey((String) adapter.getItem(which))) {

						if (contactDetails.phones.size() > 0) {
							chatId = ContactsLoaderDB.mapByPhone
									.get((String) adapter.getItem(which))
									.getServerId();
						}
					} else if (ContactsLoaderDB.mapByEmail
							.containsKey((String) adapter.getItem(which))) {

						if (contactDetails.emails.size() > 0) {
							chatId = ContactsLoaderDB.mapByEmail
									.get((String) adapter.getItem(which))
									.getServerUid();
							tempEmail = ContactsLoaderDB.mapByEmail
									.get((String) adapter.getItem(which))
									.getEmail();
						}
					}

					// In handle mode, a user with no chat id skips the block check but still faces
					// the join-request and own-email checks. Users with a chat id go through the
					// block check first.
					if(chatId == null || chatId.isEmpty()){
						int join_count = mydb.getJoinRequest(Constant.getTempId(), chatId);

						if (Constant.getTempId() != null && !Constant.getTempId().isEmpty() && join_count > 0) {
							Toast.makeText(getActivity(), getString(R.string.joinRequestInvition), Toast.LENGTH_SHORT).show();
						}else {

						// Choosing the email that matches the signed-in user's stored user_email
						// is refused with the linked-email toast.
						if (tempEmail != null && !tempEmail.isEmpty()
								&& tempEmail.compareTo(preferences.getString("user_email", "")) == 0) {
							Toast.makeText(getActivity(), getString(R.string.linkedEmail), Toast.LENGTH_SHORT).show();
						} else {

							details.setId(contactDetails.getId());

							details.setFirstName(contactDetails.getFirstName());

							details.setLastName(contactDetails.getLastName());

							details.setDisplayName(contactDetails.getDisplayName());

							details.setColorCode(contactDetails.getColorCode());

							if (which < contactDetails.phones.size()) {
								details.phones.add(contactDetails.phones.get(which));
							} else {
								details.emails.add(contactDetails.emails.get(which - contactDetails.phones.size()));
							}

							// The listed row's checked flag is toggled, while the reduced copy
							// goes into checkedMap; the row's checkbox follows that flag.
							contactDetails.setChecked(!contactDetails.isChecked());

							checkedMap.put(details.getId(), details);

							viewHolder = (ContactAdapter.ContactViewHolder) anchorView.getTag();
							viewHolder.getCheckBox().setChecked(contactDetails.isChecked());
							if (contactDetails.isChecked())
								viewHolder.getCheckBox().setVisibility(
										View.VISIBLE);
							else
								viewHolder.getCheckBox().setVisibility(
										View.GONE);
						}
					}
					} else {

						if(mydb.takeIsBlockUser(chatId) != 0){
							String name = EtherReceiveMsgServiceClass.getName(chatId, mydb, "");
							String msgs = getContext().getString(R.string.unblockStartGroup).replace("#userName#", name);
							popupBlock(getActivity(), msgs, chatId, preferences);
						}else {

						int join_count = mydb.getJoinRequest(Constant.getTempId(), chatId);

						if (Constant.getTempId() != null && !Constant.getTempId().isEmpty() && join_count > 0) {
							Toast.makeText(getActivity(), getString(R.string.joinRequestInvition), Toast.LENGTH_SHORT).show();
						}else {
							if (tempEmail != null && !tempEmail.isEmpty()
									&& tempEmail.compareTo(preferences.getString("user_email", "")) == 0) {
								Toast.makeText(getActivity(), getString(R.string.linkedEmail), Toast.LENGTH_SHORT).show();
							} else {

								details.setId(contactDetails.getId());

								details.setFirstName(contactDetails.getFirstName());

								details.setLastName(contactDetails.getLastName());

								details.setDisplayName(contactDetails.getDisplayName());

								details.setColorCode(contactDetails.getColorCode());

								if (which < contactDetails.phones.size()) {
									details.phones.add(contactDetails.phones.get(which));
								} else {
									details.emails.add(contactDetails.emails.get(which - contactDetails.phones.size()));
								}

								contactDetails.setChecked(!contactDetails.isChecked());

								checkedMap.put(details.getId(), details);

								viewHolder = (ContactAdapter.ContactViewHolder) anchorView.getTag();
								viewHolder.getCheckBox().setChecked(contactDetails.isChecked());
								if (contactDetails.isChecked())
									viewHolder.getCheckBox().setVisibility(
											View.VISIBLE);
								else
									viewHolder.getCheckBox().setVisibility(
											View.GONE);
							}
						}
					}
					}
				} else {

					if (ContactsLoaderDB.mapByPhone
							.containsKey((String) adapter.getItem(which))) {

						if (contactDetails.phones.size() > 0) {
							chatId = ContactsLoaderDB.mapByPhone
									.get((String) adapter.getItem(which))
									.getServerId();
						}
					} else if (ContactsLoaderDB.mapByEmail
							.containsKey((String) adapter.getItem(which))) {

						if (contactDetails.emails.size() > 0) {
							chatId = ContactsLoaderDB.mapByEmail
									.get((String) adapter.getItem(which))
									.getServerUid();
							tempEmail = ContactsLoaderDB.mapByEmail
									.get((String) adapter.getItem(which))
									.getEmail();
						}
					}

					// Outside handle mode, an entry without a chat id is added directly with no
					// further checks.
					if (chatId == null || chatId.isEmpty()) {

						details.setId(contactDetails.getId());

						details.setFirstName(contactDetails
								.getFirstName());

						details.setLastName(contactDetails
								.getLastName());

						details.setDisplayName(contactDetails
								.getDisplayName());

						details.setColorCode(contactDetails
								.getColorCode());

						if (which < contactDetails.phones.size()) {

							details.phones
									.add(contactDetails.phones.get(which));
						} else {
							details.emails
									.add(contactDetails.emails.get(which
											- contactDetails.phones.size()));
						}

						contactDetails.setChecked(!contactDetails.isChecked());

						checkedMap.put(details.getId(), details);

						viewHolder = (ContactAdapter.ContactViewHolder) anchorView
								.getTag();

						viewHolder.getCheckBox().setChecked(
								contactDetails.isChecked());
						if (contactDetails.isChecked())
							viewHolder.getCheckBox().setVisibility(
									View.VISIBLE);
						else
							viewHolder.getCheckBox().setVisibility(
									View.GONE);

					} else {

						// An entry with a chat id must not be blocked and must not be the user's
						// own linked email before it is added.
						if (mydb.takeIsBlockUser(chatId) != 0) {
							String name = EtherReceiveMsgServiceClass.getName(
									chatId, mydb, "");
							String msgs = getContext().getString(
									R.string.unblockStartGroup).replace(
									"#userName#", name);
							popupBlock(getActivity(), msgs, chatId, preferences);
						} else {
							if (tempEmail != null && !tempEmail.isEmpty()
									&& tempEmail.compareTo(preferences.getString("user_email", "")) == 0) {
								Toast.makeText(getActivity(), getString(R.string.linkedEmail), Toast.LENGTH_SHORT).show();
							} else {

								details.setId(contactDetails.getId());

								details.setFirstName(contactDetails.getFirstName());

								details.setLastName(contactDetails.getLastName());
								details.setDisplayName(contactDetails.getDisplayName());
								details.setColorCode(contactDetails.getColorCode());

								if (which < contactDetails.phones.size()) {

									details.phones.add(contactDetails.phones.get(which));
								} else {
									details.emails.add(contactDetails.emails.get(which
											- contactDetails.phones.size()));
								}

								contactDetails.setChecked(!contactDetails.isChecked());

								checkedMap.put(details.getId(), details);

								viewHolder = (ContactAdapter.ContactViewHolder) anchorView.getTag();

								viewHolder.getCheckBox().setChecked(contactDetails.isChecked());
								if (contactDetails.isChecked())
									viewHolder.getCheckBox().setVisibility(View.VISIBLE);
								else
									viewHolder.getCheckBox().setVisibility(View.GONE);

							}
						}

					}
				}
				// Runs for every choice, including refused ones, so the bar always matches
				// checkedMap.
				isShown();
			}

		});

		// Creating an alert dialog window
		AlertDialog alert = adb.create();

		// Showing the alert dialog
		alert.show();

	}
	
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data){
		  super.onActivityResult(requestCode, resultCode, data);
	  // Only request code 2, the new-contact screen, triggers a reload; the share chooser's 500
	  // and others are ignored.
	  switch (requestCode) {
		  case 2:
			  callDataForList();
			  break;
	  	}
	  }

	/**
	 * Shows the message as a short toast at the top centre of the screen.
	 */
	private void alert(String mes1) {
		Toast mytoast;
		mytoast = Toast.makeText(getActivity(), mes1, Toast.LENGTH_SHORT);
		mytoast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		mytoast.show();
	}


	/**
	 * rl_bottom is null until onCreateView has run, so early calls return without effect.
	 * Otherwise the bar shows the number of selected entries after the selectedInvitees label.
	 */
	private void isShown() {
		if (rl_bottom == null)
			return;
		if (checkedMap.size() > 0) {
			rl_bottom.setVisibility(View.VISIBLE);
			String count = getString(R.string.selectedInvitees) + " "
					+ checkedMap.size();
			tv_select_count.setText(count);
		} else {
			rl_bottom.setVisibility(View.GONE);
		}
	}

	// Offers to unblock the given user
	private void popupBlock(Context context, String msgs, final String chatId, final SharedPreferences pref) {
		// Cancel just closes the dialog. Unblock starts BlockRequest with type 0 against
		// user/unblock for this chat id, and the user can then be picked again.
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT <= 19)
			builder = new AlertDialog.Builder(context);
		else
			builder = new AlertDialog.Builder(context, R.style.MyAppDialog);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(msgs);
		builder.setNegativeButton(ApplicationLoader.getContext().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(ApplicationLoader.getContext().getString(R.string.unBlock),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new BlockRequest(chatId, pref, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						ApplicationLoader.getLink() + "user/unblock?user=" + chatId);
			}
		});
		builder.show();
	}

	/**
	 * Runs on GroupUpdate's worker thread. It posts addList with the invitees, an empty delList
	 * and empty delInvites arrays, plus autoJoin for handles only. On HTTP 200, it records the
	 * non-blocked picks as invitees, reconciles users the server reports as existing members, and
	 * then finishes the screens on the UI thread. It returns the response body, or "" when the
	 * status is not 200 or an exception occurs before the body is read.
	 */
	private String POST(String url, FDGroupdata adddata, boolean autoJoin, boolean isHandle) {
		String result = "";
		Response httpResponse = null;
		try {

			JSONArray jarrayPhone = new JSONArray();
			JSONArray jarrayDelList = new JSONArray();
			JSONArray jarrayUid = new JSONArray();
			JSONArray jarrayPhoneDel = new JSONArray();
			JSONArray jarrayEmail = new JSONArray();


			JSONObject jefinal = new JSONObject();
			for (int j = 0; j < adddata.getphone().length(); j++) {
				jarrayPhone.put(adddata.getphone().getJSONObject(j));
			}
			// accumulate on a key not yet present behaves like put, so each key holds a single
			// value, not an array of values.
			jefinal.accumulate("addList", jarrayPhone);
			jefinal.accumulate("delList", jarrayDelList);
			JSONObject jInvites = new JSONObject();
			jInvites.put("uid", jarrayUid);
			jInvites.put("phone", jarrayPhoneDel);
			jInvites.put("email", jarrayEmail);
			jefinal.accumulate("delInvites", jInvites);

			if (isHandle)
				jefinal.accumulate("autoJoin", autoJoin);


			String json = jefinal.toString();
			// A new client with 120-second connect, write and read timeouts is built for each
			// call. The appId and uid headers come from the preferences file.
			OkHttpClient client1 = new OkHttpClient.Builder()
	    				.connectTimeout(120,TimeUnit.SECONDS)
	                    .writeTimeout(120, TimeUnit.SECONDS)
	                    .readTimeout(120, TimeUnit.SECONDS)
	                    .build();

			RequestBody body1 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
			Request request1 = new Request.Builder()
			.url(url)
	    	.addHeader("Content-Type", "application/json")
	    	.addHeader("appId", preferences.getString("appId", ""))
	    	.addHeader("uid", preferences.getString("uid", ""))
	        .post(body1)
	        .build();
			httpResponse = client1.newCall(request1).execute();

			String tempString = Constant.getTempId();
			if ( httpResponse!= null && httpResponse.code()==200) {
				result = httpResponse.body().string();
				
				JSONObject jsonObject= new JSONObject(result);
				// "blocked" holds server uids the server refused to add. Each name is appended
				// with ", " and bothBlock records that at least one exists.
				JSONArray jarray1 = jsonObject.getJSONArray("blocked");
				boolean bothBlock = false;
				Set<String> userId = new HashSet<>();
				
				String blockedMem = getActivity().getString(R.string.NotAdd)+" ";
				for(int i=0;i<jarray1.length();i++){
					userId.add(jarray1.getString(i));	
					blockedMem = blockedMem+EtherReceiveMsgServiceClass.getName(jarray1.getString(i),mydb,"")+", ";
					bothBlock = true;
				}
				// Trimming removes the final space and substring drops the trailing comma. For
				// example, "NotAdd A, B, " becomes "NotAdd A, B". The result is shown only when
				// something was blocked.
				final String abc = blockedMem.trim().substring(0, blockedMem.trim().length()-1);
				try {
					// Unlike the Done handler, a phone is preferred here over an email. Each pick
					// whose uid the server blocked is skipped, and the rest are inserted as
					// invitees under the group id captured before the request.
					for (Map.Entry<Integer, UserDetails> entry : checkedMap.entrySet()) {
						String tableName = "";
						UserDetails contactDetail = entry.getValue();
						String removeEmail = "";
						String uid = "";

						if (contactDetail.phones.size() > 0) {
							removeEmail = contactDetail.phones.get(0);
							uid = ContactsLoaderDB.phoneMap.get(removeEmail).getServerId();
							tableName = "phoneTable";
						} else if (contactDetail.emails.size() > 0) {
							removeEmail = contactDetail.emails.get(0);
							uid = ContactsLoaderDB.emailMap.get(removeEmail).getServerUid();
							tableName = "emailTable";
						}
						
						if (uid != null && !uid.isEmpty() && userId.contains(uid))
							continue;
						
						//insert new invitee
						mydb.insertGroup_Member_data(tempString,
                                Integer.parseInt(removeEmail), "EtherGrpInvitee", tableName, uid);
						
					}

					//update users that are already members in local db.
					JSONArray alreadyMember = jsonObject.getJSONArray("alreadyMembers");
					// For each reported member, the invitee rows are removed by uid, then by the
					// local phone id and the local email id. When the uid links to a counterpart
					// entry, its first and last name are copied into the database and into the
					// in-memory Phone or Email.
					for(int i=0; i<alreadyMember.length(); i++){
						JSONObject jobject = alreadyMember.getJSONObject(i);
						String uidServer = jobject.getString("uid");
						String phone = jobject.optString("phone");
						String email = jobject.optString("email");
						String status = jobject.optString("status");

						if(uidServer!=null && !uidServer.isEmpty())
							mydb.deleteGroupMemberUidANdStatus(tempString, uidServer, "EtherGrpInvitee");

						if(phone!=null && !phone.isEmpty()) {
							Cursor cur = mydb.getPhoneDetailsByPhone(phone);
							if (cur.getCount() > 0) {
								cur.moveToFirst();
								int phoneId = cur.getInt(cur.getColumnIndex("phone_id"));
								//remove invitee entry
								mydb.deleteGroupTableByGidUserIdStatus(tempString, phoneId, "phoneTable", "EtherGrpInvitee");

								if(ContactsLoaderDB.uidMap.containsKey(uidServer)){
									UidDataClass uid = ContactsLoaderDB.uidMap.get(uidServer);
									if(ContactsLoaderDB.emailMap.containsKey(String.valueOf(uid.getEmailId()))){
										String firstName = ContactsLoaderDB.emailMap.get(String.valueOf(uid.getEmailId())).getFirstName();
										String lastName = ContactsLoaderDB.emailMap.get(String.valueOf(uid.getEmailId())).getLastName();

										//update existing phone data.
										mydb.updatePhoneDetailsByPhoneNotAppId(phone, firstName, lastName, uidServer, status);


										if(ContactsLoaderDB.phoneMap.containsKey(String.valueOf(phoneId))){
											Phone ph = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId));
											ph.setServerId(uidServer);
											ph.setFirstName(firstName);
											ph.setLastName(lastName);
										}
									}
								}
							}
							cur.close();
						}

						if(email!=null && !email.isEmpty()){
							Cursor cur = mydb.getEmailDetaisByEmail(email);
							if(cur.getCount() > 0) {
								cur.moveToFirst();
								int emailId = cur.getInt(cur.getColumnIndex("email_id"));
								String emailVerified = cur.getString(cur.getColumnIndex("emailverified"));
								//remove invitee entry
								mydb.deleteGroupTableByGidUserIdStatus(tempString, emailId, "emailTable", "EtherGrpInvitee");

								if(ContactsLoaderDB.uidMap.containsKey(uidServer)){
									UidDataClass udc = ContactsLoaderDB.uidMap.get(uidServer);

									if(ContactsLoaderDB.phoneMap.containsKey(String.valueOf(udc.getPhoneId()))) {
										String firstName = ContactsLoaderDB.phoneMap.get(String.valueOf(udc.getPhoneId())).getFirstName();
										String lastName = ContactsLoaderDB.phoneMap.get(String.valueOf(udc.getPhoneId())).getLastName();

										//update existing email data.
										mydb.updateEmailDetailsByEmail(email, firstName, lastName , emailVerified, uidServer, status);

										if(ContactsLoaderDB.emailMap.containsKey(String.valueOf(emailId))){
											Email ema = ContactsLoaderDB.emailMap.get(String.valueOf(emailId));
											ema.setServerUid(uidServer);
											ema.setFirstName(firstName);
											ema.setLastName(lastName);
										}

									}
								}
							}
							cur.close();
						}
					}
					// The add-member flag is reset before the UI update, so the next Done click
					// follows the creation path.
					Constant.addMemberFromGroupDetail = false;
					final boolean hasBlocked = bothBlock;
					// Dialogs and activity calls must run on the UI thread, so the progress
					// dismissal and the closing of screens are posted to it from this worker
					// thread.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Constant.detailsChanges = true;
							// With blocked users, the closing of screens waits for popupBlocked's
							// OK button. Otherwise, the group detail screen, this activity and the
							// main screen are finished at once, after the feed's member count is
							// refreshed.
							if(hasBlocked)
								popupBlocked(getActivity(),abc,tempString);
							else {
								if (GroupDetailActivity.groupDetailActivity != null)
									GroupDetailActivity.groupDetailActivity.finish();
								if (Constant.fetchFeed != null) {
									int count = mydb.getMembersCountByGIDandSTATUS(tempString, "EtherGrpMember");
									Constant.fetchFeed.setSize(count);
								}
								getActivity().finish();
								if (MainScreenActivity.mainActivityClass != null)
									MainScreenActivity.mainActivityClass.finish();
							}
						}
					});
				} catch (ActivityNotFoundException e) {
					ApplicationLoader.trackException(e);
					e.printStackTrace();
					Log.i("exception17", e.getMessage());
				}

			 }else{
				 // On a non-200 response, the dialog is closed and nothing is stored or finished,
				 // so the user stays on this screen.
				 getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					});
			 }

		} catch (Exception e) {
			ApplicationLoader.trackException(e);
			e.printStackTrace();
			Log.i("exception18", e.getMessage());
			return result;
		}
		// The response is closed only on paths that reach here; an exception returns earlier.
		try{
			if (httpResponse != null)
				httpResponse.close();
		}catch (Exception e){
			ApplicationLoader.trackException(e);
			e.printStackTrace();
			Log.i("exception18", e.getMessage());
		}

		return result;
	}
	
	   /**
	    * Non-cancelable notice listing users who were not added. OK dismisses it through the
	    * alertDialog1 field, then runs the same close sequence as the no-blocked path, including
	    * the refresh of the feed's member count.
	    */
	   private void popupBlocked(Context context, String msgs, final String groupId){
		   AlertDialog.Builder builder = new AlertDialog.Builder(context);
		   builder.setMessage(msgs);
		   builder.setCancelable(false);
		   builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        alertDialog1.dismiss();
						if (GroupDetailActivity.groupDetailActivity != null)
							GroupDetailActivity.groupDetailActivity.finish();
					int count = mydb.getMembersCountByGIDandSTATUS(groupId, "EtherGrpMember");
					if (Constant.fetchFeed != null) {
                        Constant.fetchFeed.setSize(count);
                    }
					getActivity().finish();
					if (MainScreenActivity.mainActivityClass != null)
						MainScreenActivity.mainActivityClass.finish();
			    }
		   });
		   alertDialog1 = builder.create();
		   alertDialog1.show();
	   }

	/**
	 * Sends an empty-bodied POST to url with the appId and uid headers. On HTTP 200, type 0 clears
	 * the block flag in the database, in uidMap and in the EtherPrivate and chatInvite workspace
	 * rows, and raises Constant.wsMsgEntryFlag. Type 1 sets the flag in the database and in
	 * uidMap. It returns "" in every case, and exceptions are only tracked.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private String postBlockRequest(final String url, final String chat_id, final SharedPreferences pref, int type) {
		String result = "";
		
		try {
			Response response = null;
			OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120,TimeUnit.SECONDS)
						.writeTimeout(120, TimeUnit.SECONDS)
						.readTimeout(120, TimeUnit.SECONDS)
						.build();

			RequestBody body = RequestBody.create(null, new byte[0]);

			Request request = new Request.Builder()
			.url(url)
	    	.addHeader("appId", pref.getString("appId", ""))
	    	.addHeader("uid", pref.getString("uid", ""))
			.post(body)
			.build();

			response = client.newCall(request).execute();

			if(response!=null && response.code()==200){
				if(type == 0){
					mydb.updateUserServerBlock(chat_id, 0);
					if(ContactsLoaderDB.uidMap.containsKey(chat_id))
						(ContactsLoaderDB.uidMap.get(chat_id)).setBlock(0);

					mydb.updateWorkspaceBlock(chat_id,"EtherPrivate",0);
					mydb.updateWorkspaceBlock(chat_id,"chatInvite",0);
					Constant.wsMsgEntryFlag = true;
				}else if(type == 1){
					mydb.updateUserServerBlock(chat_id, 1);
					if(ContactsLoaderDB.uidMap.containsKey(chat_id))
						(ContactsLoaderDB.uidMap.get(chat_id)).setBlock(1);
				}
			}

			if (response != null)
				response.close();

		} catch (Exception e) {
			ApplicationLoader.trackException(e);
		}
		return result;
	}

	/**
	 * Runs postBlockRequest off the UI thread with a blocking progress dialog. value is passed on
	 * as the request type, and this dialog uses the same progressDialog field as GroupUpdate.
	 */
	private class BlockRequest extends AsyncTask<String, String, String> {

		private final String chatId;
		private final SharedPreferences preferences;
		private final int value;

		public BlockRequest(String chatId, SharedPreferences preferences, int value) {
			this.chatId = chatId;
			this.preferences = preferences;
			this.value = value;
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected String doInBackground(String... urls) {
			return postBlockRequest(urls[0], chatId, preferences, value);
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground, so the dialog is visible
			// for the whole request.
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

		@Override
		protected void onPostExecute(String result) {
			dismissProgress(result);
		}

		protected void dismissProgress(String result) {
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception ignored) {
			}
		}

	}

	/**
	 * Turns the chosen invitees into JSON objects on a worker thread and sends them through POST.
	 * The progress dialog created in onPreExecute is dismissed by POST's UI-thread callbacks or,
	 * at the latest, in onPostExecute.
	 */
	private class GroupUpdate extends AsyncTask<String, String, String> {

		private final List<FDForGroupid> arrForGroupId;
		private JSONArray finalJarray;
		private FDGroupdata gData;
		private boolean autoJoin, isHandle;

		GroupUpdate(List<FDForGroupid> arrForGroupId, boolean autoJoin, boolean isHandle) {
			this.arrForGroupId = arrForGroupId;
			this.autoJoin = autoJoin;
			this.isHandle = isHandle;

		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected String doInBackground(String... urls) {

			// Each invitee becomes one object holding phone, email, first and last name, and uid
			// when present. An invitee whose object fails to build is logged and left out, while
			// the rest are still sent.
			finalJarray = new JSONArray();
			for (int i = 0; i < arrForGroupId.size(); i++) {
				FDForGroupid fdForGroupid = arrForGroupId.get(i);
				try {
					JSONObject jObjectfinal = new JSONObject();

					if (fdForGroupid.getnumber()!= null && !fdForGroupid.getnumber().isEmpty() && fdForGroupid.getnumber().length() > 0) {
						jObjectfinal.put("phone", fdForGroupid.getnumber());
						// The substring call is safe because the guard above requires a non-empty
						// number. For numbers starting with "+", countryCode is "+" followed by
						// ApplicationLoader.checkCountry's result for that number.
						if(fdForGroupid.getnumber().substring(0, 1).equals("+")){
							jObjectfinal.put("countryCode", "+"+ApplicationLoader.checkCountry(fdForGroupid.getnumber()));
						}
					}
					if(fdForGroupid.getemail()!= null && !fdForGroupid.getemail().isEmpty())
						jObjectfinal.put("email", fdForGroupid.getemail());
					// Server-side names take priority; when no first name is known, the display
					// name is sent as firstName with no lastName.
					if(fdForGroupid.getseverFirstName()!=null && !fdForGroupid.getseverFirstName().isEmpty()){
						jObjectfinal.put("firstName", fdForGroupid.getseverFirstName());
						if(fdForGroupid.getseverLastName()!=null && !fdForGroupid.getseverLastName().isEmpty())
							jObjectfinal.put("lastName", fdForGroupid.getseverLastName());
						
					}else{
						jObjectfinal.put("firstName", fdForGroupid.getname());
					}

					if(fdForGroupid.getServerUid() != null && !fdForGroupid.getServerUid().isEmpty()){
						jObjectfinal.put("uid",fdForGroupid.getServerUid());
					}
					
					finalJarray.put(jObjectfinal);
				} catch (JSONException e) {
					ApplicationLoader.trackException(e);
					e.printStackTrace();
					Log.i("exception12", e.getMessage());
				}

			}

			// The array is wrapped in FDGroupdata, and POST fills addList from that holder.
			gData = new FDGroupdata();
			gData.setPhoneList(finalJarray);
			return POST(urls[0], gData, autoJoin, isHandle);
		}

		@Override
		protected void onPreExecute() {
			if (Build.VERSION.SDK_INT <= 19)
				progressDialog = new ProgressDialog(getActivity());
			else
				progressDialog = new ProgressDialog(getActivity(), R.style.MyAppDialog);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.pleaseWait));
			progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {

			dismissProgress(result);

		}

		/**
		 * Any exception from dismissing the dialog, for example after its window is gone, is
		 * caught and ignored, so the task always completes.
		 */
		protected void dismissProgress(String result) {
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception ignored) {
			}
		}

	}
}
