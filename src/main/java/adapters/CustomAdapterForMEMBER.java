/*
 * Binds each row of a group-member cursor to a list item showing a name, a phone number or email
 * address, an avatar bitmap or a round letter drawable, and an admin badge. newView inflates the
 * item layout and bindView fills it from the cursor's userId, tabletag, useruid and gid columns.
 * bindView resolves contact data through static caches shared with ContactsLoaderDB,
 * GroupMessageLoader and ProfileScreenActivity. It takes one of two paths, chosen by the handle
 * flag: the handle path looks a member up by server uid and needs the group to be in groupMsgMap.
 * The other path uses the numeric row id with the table tag, and on a cache miss it reads the
 * phone or email row from DBHelper and writes new entries back into the ContactsLoaderDB maps.
 */
package adapters;

import DataBase.DBHelper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvatia.onemessenger.ProfileScreenActivity;
import com.ralvatia.onemessenger.R;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.Photo;
import contact.UidDataClass;
import contact.UserDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import enums.ContactColor;

import extra.GroupMessageLoader;

import java.util.Set;

import utils.ApplicationLoader;
import utils.Constant;
import utils.TextDrawable;

public class CustomAdapterForMEMBER extends CursorAdapter{

	/**
	 * Built once in the constructor and reused for every letter avatar; each call to build
	 * supplies only the text and the fill colour.
	 */
	private TextDrawable.IBuilder mDrawableBuilder;
	/**
	 * Read for "uid", which identifies the signed-in member on the handle path, and for
	 * "user_phoneNum", shown under that member's "you" label; ApplicationLoader.applicationContext
	 * must already be set when the adapter is constructed.
	 */
	private final SharedPreferences preferences = ApplicationLoader.applicationContext.
			getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
	/**
	 * Starts as the constructor's flag, but bindView overwrites it with the group's isHandle
	 * whenever gid is found in groupMsgMap, and the new value carries over to every later row
	 * bound by this adapter.
	 */
	private boolean handleBool =false;
	/**
	 * Used only on the non-handle path to decide whether a row shows the admin badge; it is
	 * dereferenced there with no null check, so callers must pass a non-null set.
	 */
	private Set<String> adminSet;
	/**
	 * Acts as a visibility filter when non-null and non-empty: a row whose useruid is not in the
	 * set is hidden. A null or empty set shows every row.
	 */
	private Set<String> commonSet;
	/**
	 * Used only on the non-handle path, to load a phone or email row that is not yet in the
	 * ContactsLoaderDB caches.
	 */
	private final DBHelper mydb;

	public CustomAdapterForMEMBER(Context context, Cursor cursor, boolean isHandle, Set<String> adminSet, Set<String> commonSet) {
		super(context, cursor);
		this.handleBool = isHandle;
		this.adminSet = adminSet;
		this.commonSet = commonSet;
		mydb = DBHelper.getInstance(context);
		// Letter avatars are round and bold, drawn at Constant.circleFontSize, with their text
		// uppercased.
		mDrawableBuilder = TextDrawable
				.builder()
				.beginConfig()
				.fontSize(Constant.circleFontSize).bold()
				.toUpperCase()
				.endConfig()
				.round();
	}

	/**
	 * Fills one recycled item; each branch sets both the visibility of the bitmap view and that of
	 * the letter view, because a recycled item may still show the other one from its previous row.
	 */
	@SuppressLint("SetTextI18n")
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void bindView(View view, Context context, Cursor cursor) {

		TextView name 				= 	(TextView) 			view.findViewById(R.id.name);
		TextView number 			= 	(TextView) 			view.findViewById(R.id.number);
		CircleImageView cimg 		= 	(CircleImageView) 	view.findViewById(R.id.profilefile);
		ImageView cimgT				=	(ImageView)		 	view.findViewById(R.id.profilefileText);
		ImageView ivAdmin			=	(ImageView)			view.findViewById(R.id.admin);
		RelativeLayout rl_top		=	(RelativeLayout)	view.findViewById(R.id.rl_top);

		// On the non-handle path, rowUid 1 marks the signed-in member. Other values are ids whose
		// string form is the key into phoneMap or emailMap, chosen by tabletag.
		final int rowUid = cursor.getInt(cursor.getColumnIndex("userId"));
		final String tableTag		= cursor.getString(cursor.getColumnIndex("tabletag"));
		final String uidStr =cursor.getString(cursor.getColumnIndex("useruid"));
		// Example: with commonSet {"a","b"}, a row with useruid "c" is collapsed and binding stops
		// there. A row with a null or empty useruid skips the filter and is bound normally.
		if (commonSet != null && commonSet.size() > 0 && uidStr != null && !uidStr.isEmpty())
		{
			if(!commonSet.contains(uidStr)) {
				rl_top.setVisibility(View.GONE);
				return;
			}
		}
		// Needed because a recycled item may have been set to GONE by the filter for an earlier
		// row.
		rl_top.setVisibility(View.VISIBLE);
		final String gid = cursor.getString(cursor.getColumnIndex("gid"));

		// Avatars are cached by server uid; a null here leads to a letter drawable further down,
		// unless the phone cache-fill below stores a new Photo.
		Photo photo = ContactsLoaderDB.imageMap.containsKey(uidStr)?ContactsLoaderDB.imageMap.get(uidStr):null;
		// Each group's own handle setting, when known, overrides the constructor flag for this row
		// and for all rows after it.
		if(GroupMessageLoader.groupMsgMap.containsKey(gid))
			handleBool = GroupMessageLoader.groupMsgMap.get(gid).isHandle();
		if(handleBool)
		{
			String userName = "",userPhone = "",colorCode = "";
			// When gid is absent from groupMsgMap, nothing in this branch sets the views, so the
			// item keeps whatever it last showed.
			if(GroupMessageLoader.groupMsgMap.containsKey(gid)){
				if(GroupMessageLoader.groupMsgMap.get(gid).adminUIds.contains(uidStr))
				{
					ivAdmin.setVisibility(View.VISIBLE);
				}
				else ivAdmin.setVisibility(View.GONE);
				// compareTo returning 0 means the strings are equal; the null check keeps
				// compareTo from being called on a missing uid.
				if(uidStr != null && uidStr.compareTo(preferences.getString("uid", ""))==0){
					name.setText(context.getString(R.string.you));
					number.setText(preferences.getString("user_phoneNum", ""));
					if(ProfileScreenActivity.avatarBitmap!=null)
					{
						cimg.setImageBitmap(ProfileScreenActivity.avatarBitmap);
						cimg.setVisibility(View.VISIBLE);
						cimgT.setVisibility(View.GONE);
					}
					else
					{
						// With no profile bitmap, the signed-in member gets a letter drawable
						// built from the localised "you" string, filled with the second
						// ContactColor constant.
						String rightNameSplit = context.getResources().getString(R.string.you);

						rightNameSplit = ApplicationLoader.getSplitStringForImage(rightNameSplit);
						TextDrawable drawableText = mDrawableBuilder.build(rightNameSplit,
								Color.parseColor("#"+ContactColor.values()[1].toString()));
						cimgT.setImageDrawable(drawableText);
						cimgT.setVisibility(View.VISIBLE);
						cimg.setVisibility(View.GONE);
					}
				}
				else
				{
					// Resolution order: uidMap gives the phone and email ids, where 0 means none.
					// A non-zero phone id is looked up in phoneMap, whose user id keys
					// userDetailsMap. A non-empty display name wins; otherwise first and last name
					// are joined with a space.
					if (ContactsLoaderDB.uidMap.containsKey(uidStr)) {
						UidDataClass udc = ContactsLoaderDB.uidMap.get(uidStr);
						if (udc.getPhoneId()!=0) {

							if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(udc.getPhoneId())))
							{
								Phone pdc = ContactsLoaderDB.phoneMap.get(String.valueOf(udc.getPhoneId()));
								userPhone = pdc.getPhone();
								int userId = pdc.getUserId();
								UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userId);

								colorCode = userDetails.getColorCode();
								if (userDetails.getDisplayName()==null || userDetails.getDisplayName().isEmpty()) {
									userName = pdc.getFirstName()+" "+pdc.getLastName();
								}
								else
									userName = userDetails.getDisplayName();

							}
						}else
						{
							// With neither a phone id nor an email id, the name comes from the uid
							// entry itself and the colour from the fifth ContactColor constant.
							if (udc.getEmailId()==0) {
								colorCode = ContactColor.values()[4].toString();
								userName = udc.getFirstName() + " " + udc.getLastName();
							}else
							{
								if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(udc.getEmailId())))
								{
									Email edc = ContactsLoaderDB.emailMap.get(String.valueOf(udc.getEmailId()));
									int userId  = edc.getUserId();
									userPhone = edc.getEmail();
									UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
									colorCode = userDetails.getColorCode();
									if (userDetails.getDisplayName()==null || userDetails.getDisplayName().isEmpty()) {
										userName = edc.getFirstName()+" "+edc.getLastName();
									}
									else
										userName = userDetails.getDisplayName();
								}
							}
						}
					}
					else
					{
						// When the server uid is not cached, the row id is used instead; ids of 1
						// or less are skipped. The tag here is matched case-sensitively, unlike
						// the non-handle path.
						if(rowUid > 1)
						{
							if (tableTag.compareTo("phoneTable")==0) {
								if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(rowUid))) {
									Phone pdc = ContactsLoaderDB.phoneMap.get(String.valueOf(rowUid));
									userPhone = pdc.getPhone();
									int userId = pdc.getUserId();
									UserDetails uUserDetails = ContactsLoaderDB.userDetailsMap.get(userId);
									colorCode = uUserDetails.getColorCode();
									if (uUserDetails.getDisplayName()==null || uUserDetails.getDisplayName().isEmpty()) {
										userName = pdc.getFirstName()+" "+pdc.getLastName();
									}
									else
										userName = uUserDetails.getDisplayName();
								}
							}
							else{			
								if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(rowUid))) {
									Email edc = ContactsLoaderDB.emailMap.get(String.valueOf(rowUid));
									int userId = edc.getUserId();
									userPhone = edc.getEmail();
									UserDetails uUserDetails = ContactsLoaderDB.userDetailsMap.get(userId);
									colorCode = uUserDetails.getColorCode();
									if (uUserDetails.getDisplayName()==null || uUserDetails.getDisplayName().isEmpty()) {
										userName = edc.getFirstName() + " " + edc.getLastName();
									}
									else
										userName = uUserDetails.getDisplayName();
								}
							}
						}
					}
					// A member with no phone or email resolved shows the localised "none" string.
					if (userPhone == null || userPhone.isEmpty()) {
						userPhone = context.getString(R.string.none);
					}
					number.setText(userPhone);
					name.setText(userName);
					// A decoded avatar bitmap takes priority; otherwise the name is reduced by
					// getSplitStringForImage and drawn as letters.
					if (photo != null && photo.getAvatarBitMap()!=null) {
						cimg.setImageBitmap(photo.getAvatarBitMap());
						cimgT.setVisibility(View.GONE);
						cimg.setVisibility(View.VISIBLE);
					} else {

						String rightNameSplit = userName;

						rightNameSplit = ApplicationLoader.getSplitStringForImage(rightNameSplit);
						if (colorCode == null || colorCode.isEmpty())
						{
							// Fallback colour code for contacts with none stored. Color.parseColor
							// accepts "#RRGGBB" and throws IllegalArgumentException for a
							// malformed code, so stored codes must be bare hex digits.
							colorCode = "5fbed5";
						}
						TextDrawable drawableText = mDrawableBuilder.build(rightNameSplit, Color.parseColor("#"+colorCode));
						cimgT.setImageDrawable(drawableText);
						cimgT.setVisibility(View.VISIBLE);
						cimg.setVisibility(View.GONE);
					}
				}
			}
		}else
		{
			// Non-handle path: row id 1 is the signed-in member and is shown as "you" with the
			// stored phone number.
			if(rowUid == 1)
			{
				name.setText(context.getString(R.string.you));
				number.setText(preferences.getString("user_phoneNum", ""));
				if(ProfileScreenActivity.avatarBitmap!=null)
				{
					cimg.setImageBitmap(ProfileScreenActivity.avatarBitmap);
					cimg.setVisibility(View.VISIBLE);
					cimgT.setVisibility(View.GONE);
				}
				else
				{
					String rightNameSplit = context.getResources().getString(R.string.you);
					rightNameSplit = ApplicationLoader.getSplitStringForImage(rightNameSplit);
					TextDrawable drawableText = mDrawableBuilder.build(rightNameSplit,
							Color.parseColor("#"+ContactColor.values()[1].toString()));
					cimgT.setImageDrawable(drawableText);
					cimgT.setVisibility(View.VISIBLE);
					cimg.setVisibility(View.GONE);
				}
			}else
			{
				// Phone rows: use the cached Phone and UserDetails when present; otherwise load
				// them from the database.
				if(tableTag.compareToIgnoreCase("phoneTable")==0)
				{
					String displayName = "", contactColor = "";
					Phone pdc = null;
					UserDetails details = null;
					if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(rowUid))) {
						pdc = ContactsLoaderDB.phoneMap.get(String.valueOf(rowUid));
						int userId = pdc.getUserId();
						details = ContactsLoaderDB.userDetailsMap.get(userId);
					} else {
						// Not cached yet: load the phone contact from the database and cache it
						Cursor phoneCursor = mydb.getPhoneDetailById(rowUid);
						// An empty result leaves pdc null, which blanks the name and shows "none"
						// as the number further down.
						if (phoneCursor.getCount() > 0) {
							phoneCursor.moveToFirst();
							String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex("phone"));
							int isDeleted = phoneCursor.getInt(phoneCursor.getColumnIndex("isdeleted"));
							// The phone row's "id" column is the key shared with the user-details
							// table and userDetailsMap.
							int userId = phoneCursor.getInt(phoneCursor.getColumnIndex("id"));
							String serverId = phoneCursor.getString(phoneCursor.getColumnIndex("uidserver"));
							String phoneType = phoneCursor.getString(phoneCursor.getColumnIndex("phonetype"));
							String appIdServer = phoneCursor.getString(phoneCursor.getColumnIndex("appidserver"));
							String firstName = phoneCursor.getString(phoneCursor.getColumnIndex("server_firstname"));
							String lastName = phoneCursor.getString(phoneCursor.getColumnIndex("server_lastname"));
							phoneCursor.close();
							String localContactId = "";
							String fName = "";
							String lName = "";
							// If no user-details row exists, names, display name, colour and local
							// contact id stay as empty strings.
							Cursor mCursor = mydb.getUserDetailsById(userId);
							if (mCursor.getCount() > 0) {
								mCursor.moveToFirst();
								fName = mCursor.getString(mCursor.getColumnIndex("firstname"));
								lName = mCursor.getString(mCursor.getColumnIndex("lastname"));
								displayName = mCursor.getString(mCursor.getColumnIndex("localdisplayname"));
								contactColor = mCursor.getString(mCursor.getColumnIndex("contactcolor"));
								localContactId = mCursor.getString(mCursor.getColumnIndex("localcontactid"));
								mCursor.close();
							}
							else
								mCursor.close();

							String avatar = "";
							// The low-resolution avatar string is looked up by the phone row's
							// server uid. This cursor is closed on both outcomes, unlike the two
							// cursors above, which close inside each branch.
							Cursor photoCursor = mydb.getPhotoDetailsByPhotoId(serverId);
							if (photoCursor.getCount() > 0) {
								photoCursor.moveToFirst();
								avatar = photoCursor.getString(photoCursor.getColumnIndex("lowresavatar"));
							}
							photoCursor.close();

							// The new objects mirror the shapes the loader caches. Boolean.valueOf
							// yields true only for "true" in any letter case, and false for null.
							details = new UserDetails();
							pdc = new Phone();
							details.setFirstName(fName);
							details.setLastName(lName);
							details.setDisplayName(displayName);
							details.setId(userId);
							details.setLocalContactId(localContactId);
							details.setColorCode(contactColor);
							details.phones.add(String.valueOf(rowUid));
							pdc.setId(String.valueOf(rowUid));
							pdc.setIsAppId(Boolean.valueOf(appIdServer));
							pdc.setPhone(phoneNumber);
							pdc.setServerId(serverId);
							pdc.setIsDeleted(isDeleted);
							pdc.setUserId(userId);
							pdc.setPhoneType(phoneType);
							pdc.setFirstName(firstName);
							pdc.setLastName(lastName);

							if (avatar != null && !avatar.isEmpty()) {
								photo = new Photo();
								photo.setAvatar(avatar);
								photo.setId(String.valueOf(rowUid));
								photo.setServerUid(serverId);
								// The Photo is keyed by server uid, the same key the lookup at the
								// top of bindView uses, so later binds of this member find it.
								ContactsLoaderDB.imageMap.put(serverId, photo);
							}

							// The uid entry carries only the phone id, so a later handle-path
							// lookup by this server uid resolves through phoneMap.
							UidDataClass udc = new UidDataClass();
							udc.setPhoneId(rowUid);
							ContactsLoaderDB.phoneMap.put(String.valueOf(rowUid), pdc);
							ContactsLoaderDB.userDetailsMap.put(userId, details);
							ContactsLoaderDB.uidMap.put(serverId, udc);

						}
						else
							phoneCursor.close();
					}
					// Name priority: blank if nothing was found, then the display name, then first
					// and last name joined with a space.
					if (pdc == null) {
						name.setText("");
					}
					else if (details != null && details.getDisplayName() != null && !details.getDisplayName().isEmpty()) {
						name.setText(details.getDisplayName());
						displayName = details.getDisplayName();
					}
					else {
						name.setText(pdc.getFirstName() + " " + pdc.getLastName());
						displayName = pdc.getFirstName() + " " + pdc.getLastName();
					}

					// With no phone record the number falls back to the localised "none" string.
					number.setText(pdc != null ? pdc.getPhone() : context.getString(R.string.none));
					if (photo!=null && photo.getAvatarBitMap()!=null) {
						cimg.setImageBitmap(photo.getAvatarBitMap());
						cimgT.setVisibility(View.GONE);
						cimg.setVisibility(View.VISIBLE);
					} else {
						String nameSplit = displayName;
						nameSplit = ApplicationLoader.getSplitStringForImage(nameSplit);

						// details can be null here when the cached phone's user id has no
						// userDetailsMap entry, so the colour falls back to the default code.
						String colorCode = details != null ? details.getColorCode() : null;
						if (colorCode == null || colorCode.isEmpty())
						{
							colorCode = "5fbed5";

						}
						TextDrawable drawableText = mDrawableBuilder.build(nameSplit, Color.parseColor("#"+colorCode));
						cimgT.setImageDrawable(drawableText);
						cimgT.setVisibility(View.VISIBLE);
						cimg.setVisibility(View.GONE);
					}
				}
				else if(tableTag.compareToIgnoreCase("emailTable")==0)
				{
					// Email rows follow the same cache-or-load pattern as phone rows, but do not
					// fetch or cache a photo.
					Email edc = null;
					UserDetails details = null;
					if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(rowUid))) {
						edc = ContactsLoaderDB.emailMap.get(String.valueOf(rowUid));
						int userId = edc.getUserId();
						details = ContactsLoaderDB.userDetailsMap.get(userId);
					} else {
						// Not cached yet: load the email contact from the database and cache it
						Cursor emailCursor = mydb.getEmailDetaisByEmailId(rowUid);
						if (emailCursor.getCount() > 0) {
							emailCursor.moveToFirst();
							String emailStr = emailCursor.getString(emailCursor.getColumnIndex("email"));
							int isDeleted = emailCursor.getInt(emailCursor.getColumnIndex("isdeleted"));
							int userId = emailCursor.getInt(emailCursor.getColumnIndex("id"));
							String serverId = emailCursor.getString(emailCursor.getColumnIndex("uidserver"));
							// The emailverified column is read as a string and turned into a
							// boolean by Boolean.valueOf when the Email is built.
							String emailType = emailCursor.getString(emailCursor.getColumnIndex("emailverified"));
							String firstName = emailCursor.getString(emailCursor.getColumnIndex("server_firstname"));
							String lastName = emailCursor.getString(emailCursor.getColumnIndex("server_lastname"));
							emailCursor.close();
							String lName = "";
							String fName = "";
							String localContactId = "";
							String displayName = "";
							String contactColor = "";
							Cursor mCursor = mydb.getUserDetailsById(userId);
							if (mCursor.getCount() > 0) {
								mCursor.moveToFirst();
								fName = mCursor.getString(mCursor.getColumnIndex("firstname"));
								lName = mCursor.getString(mCursor.getColumnIndex("lastname"));
								displayName = mCursor.getString(mCursor.getColumnIndex("localdisplayname"));
								contactColor = mCursor.getString(mCursor.getColumnIndex("contactcolor"));
								localContactId = mCursor.getString(mCursor.getColumnIndex("localcontactid"));
								mCursor.close();
							}
							else
								mCursor.close();
							details = new UserDetails();
							edc = new Email();
							details.setFirstName(fName);
							details.setLastName(lName);
							details.setDisplayName(displayName);
							details.setId(userId);
							details.setLocalContactId(localContactId);
							details.setColorCode(contactColor);
							details.emails.add(String.valueOf(rowUid));
							edc.setEmail(emailStr);
							edc.setEmailVerified(Boolean.valueOf(emailType));
							edc.setId(String.valueOf(rowUid));
							edc.setIsDeleted(isDeleted);
							edc.setServerUid(serverId);
							edc.setUserId(userId);
							edc.setFirstName(firstName);
							edc.setLastName(lastName);

							// Only the email id is set, so later lookups of this server uid
							// through uidMap take the email branch.
							UidDataClass udc = new UidDataClass();
							udc.setEmailId(rowUid);
							ContactsLoaderDB.emailMap.put(String.valueOf(rowUid), edc);
							ContactsLoaderDB.userDetailsMap.put(userId, details);
							ContactsLoaderDB.uidMap.put(serverId, udc);

						}
						else
							emailCursor.close();
					}

					// With no email record the name is blanked and the letter view hidden; the
					// bitmap view is hidden below as well, so the item shows no avatar.
					if (edc == null) {
						name.setText("");
						cimgT.setVisibility(View.GONE);
					}
					else if(details!=null && details.getDisplayName()!=null &&!details.getDisplayName().isEmpty()) {
						name.setText(details.getDisplayName());
						String rightNameSplit = details.getDisplayName();
						rightNameSplit = ApplicationLoader.getSplitStringForImage(rightNameSplit);
						String colorCode =  details.getColorCode();

						if (colorCode == null || colorCode.isEmpty()) {
							colorCode = "5fbed5";
						}
						TextDrawable drawableText = mDrawableBuilder.build(rightNameSplit, Color.parseColor("#" + colorCode));
						cimgT.setImageDrawable(drawableText);
						cimgT.setVisibility(View.VISIBLE);
					}
					else{
						// trim drops the extra space when one of the two name parts is empty; the
						// text passed to the letter drawable is built again without trimming.
						name.setText((edc.getFirstName() +" "+edc.getLastName()).trim());

						String rightNameSplit = edc.getFirstName() +" "+edc.getLastName();
						rightNameSplit = ApplicationLoader.getSplitStringForImage(rightNameSplit);
						String colorCode = details.getColorCode();
						if (colorCode == null || colorCode.isEmpty())
						{
							colorCode = "5fbed5";
						}
						TextDrawable drawableText = mDrawableBuilder.build(rightNameSplit, Color.parseColor("#"+colorCode));
						cimgT.setImageDrawable(drawableText);
						cimgT.setVisibility(View.VISIBLE);
					}
					// Email rows never show an avatar bitmap, only the letter drawable or nothing.
					cimg.setVisibility(View.GONE);
					number.setText(edc != null ? edc.getEmail() : context.getString(R.string.none));
				}
				else
				{
					// For any other tag the member is resolved by server uid alone. isUse records
					// whether uidMap had an entry; without one the views are left unchanged.
					Boolean isUse =false;
					String userName = "",userPhone = "",colorCode = "";
					if (ContactsLoaderDB.uidMap.containsKey(uidStr)) {
						isUse=true;
						UidDataClass udc = ContactsLoaderDB.uidMap.get(uidStr);
						if (udc.getPhoneId()!=0) {

							if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(udc.getPhoneId())))
							{
								Phone pdc = ContactsLoaderDB.phoneMap.get(String.valueOf(udc.getPhoneId()));
								userPhone = pdc.getPhone();
								int userId = pdc.getUserId();
								UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
								colorCode = userDetails.getColorCode();
								if (userDetails.getDisplayName()==null || userDetails.getDisplayName().isEmpty()) {
									userName = pdc.getFirstName()+" "+pdc.getLastName();
								}
								else
									userName = userDetails.getDisplayName();
							}
						}else
						{
							// This path checks for a non-zero email id before using the name
							// stored on the uid entry; the handle path makes the same choice in
							// the opposite order.
							if (udc.getEmailId()!=0) {

								if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(udc.getEmailId())))
								{
									Email edc = ContactsLoaderDB.emailMap.get(String.valueOf(udc.getEmailId()));
									int userId  = edc.getUserId();
									userPhone = edc.getEmail();
									UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userId);
									colorCode = userDetails.getColorCode();
									if (userDetails.getDisplayName()==null || userDetails.getDisplayName().isEmpty()) {
										userName = edc.getFirstName()+" "+edc.getLastName();
									}
									else
										userName = userDetails.getDisplayName();
								}
							}else
							{
								colorCode = ContactColor.values()[4].toString();
								userName = udc.getFirstName() + " " + udc.getLastName();
							}
						}
					}

					if(isUse) {
						if (userPhone == null || userPhone.isEmpty()) {
							userPhone = context.getString(R.string.none);
						}
						number.setText(userPhone);
						name.setText(userName);
						if (photo!=null && photo.getAvatarBitMap()!=null) {
							cimg.setImageBitmap(photo.getAvatarBitMap());
							cimgT.setVisibility(View.GONE);
							cimg.setVisibility(View.VISIBLE);
						} else {

							String rightNameSplit = userName;

							rightNameSplit = ApplicationLoader.getSplitStringForImage(rightNameSplit);
							if (colorCode == null || colorCode.isEmpty())
							{
								colorCode = "5fbed5";
							}
							TextDrawable drawableText = mDrawableBuilder.build(rightNameSplit, Color.parseColor("#"+colorCode));
							cimgT.setImageDrawable(drawableText);
							cimgT.setVisibility(View.VISIBLE);
							cimg.setVisibility(View.GONE);
						}
					}
				}
			}
			// INVISIBLE keeps the badge's space in the layout on this path, while the handle path
			// uses GONE.
			if(adminSet.contains(uidStr))
			{
				ivAdmin.setVisibility(View.VISIBLE);
			}
			else
				ivAdmin.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Inflated without attaching to parent; CursorAdapter adds the returned view to the list
	 * itself and then calls bindView on it.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		return LayoutInflater.from(context).inflate(
				R.layout.item_group_member_detail, parent, false);
	}
}
