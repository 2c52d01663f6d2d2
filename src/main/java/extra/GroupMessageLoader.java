/*
 * Builds static in-memory caches from the local database. loadGroupMessageMap fills groupMsgMap
 * from group rows, overlays handle rows, attaches admin uids and then rebuilds storeMap from store
 * rows. getMemberName fills groupUidsName with the joined member names of each group, resolving
 * every name through getName with the contact maps of ContactsLoaderDB and the user's own stored
 * uid. The maps are static ConcurrentHashMaps shared across threads, and each one is cleared
 * before it is refilled, so a reader can see it empty or partly filled during a reload. The
 * singleton instance holds no state of its own.
 */
package extra;

import DataBase.DBHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ralvatia.onemessenger.R;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.UidDataClass;
import contact.UserDetails;

import java.util.concurrent.ConcurrentHashMap;

import utils.ApplicationLoader;

public class GroupMessageLoader 
{	
	/**
	 * Keyed by group or handle id. A handle row with the same id as a group row either replaces
	 * that entry or updates it in place.
	 */
	public static final ConcurrentHashMap<String, GroupInfo> groupMsgMap = new ConcurrentHashMap<String, GroupInfo>();
	/**
	 * Keyed by the store row's gid and rebuilt at the end of every loadGroupMessageMap call. When
	 * an id repeats, the last row read wins.
	 */
	public static final ConcurrentHashMap<String, StoreInfo> storeMap = new ConcurrentHashMap<String, StoreInfo>();
	/**
	 * Keyed by group id. Each getMemberName call clears it and builds the names afresh.
	 */
	public static final ConcurrentHashMap<String, StringBuilder> groupUidsName = new ConcurrentHashMap<>();
	
	private static GroupMessageLoader Instance = null;
	
	private GroupMessageLoader() 
	{
	}
	
	/**
	 * Creates the instance on the first call. The second null check inside the class lock stops
	 * two threads that both saw null from each creating an instance.
	 */
	public static GroupMessageLoader getInstance() 
	{		
		if(Instance==null){
			synchronized (GroupMessageLoader.class) {
				if(Instance==null){
					Instance = new GroupMessageLoader();
				}
			}
		}	
		
		return Instance;
	}

	/**
	 * Builds a comma separated list of member names for every group.
	 */
	public static void getMemberName(){
		DBHelper dbhelper = DBHelper.getInstance(ApplicationLoader.getContext());
		// This preferences file holds the user's own uid, which getName compares with each member
		// uid.
		SharedPreferences sp_configFile =  ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

		// Cleared before the scan so that names of removed members or groups do not survive. While
		// the scan runs, other readers see partial lists.
		groupUidsName.clear();

		// Returns one row per group member. Rows of the same group need not be adjacent, because
		// each row looks up its group in the map.
		Cursor gCursor = dbhelper.getGroupMemberUids("EtherGrpMember");
		while(gCursor.moveToNext()){
			String group_id = gCursor.getString(gCursor.getColumnIndex("gid"));
			String user_uid = gCursor.getString(gCursor.getColumnIndex("useruid"));
			// The first member of a group with a non-empty name creates the group's builder.
			// Members whose names resolve to empty are skipped, so a group without any such name
			// never gets an entry.
			if(!groupUidsName.containsKey(group_id)) {
				// getName never returns null, and trim removes the lone space left when both name
				// parts are empty, so such a member counts as unnamed.
				String username = getName(user_uid,sp_configFile).trim();
				if(username!=null && !username.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					if (sb.length() > 0) sb.append(", ");
					sb.append(username);
					groupUidsName.put(group_id, sb);
				}

			}
			else{
				String username = getName(user_uid,sp_configFile).trim();
				if(username!=null && !username.isEmpty()) {
					StringBuilder sb = groupUidsName.get(group_id);
					// For example, a builder holding "You" plus the next name "Ann Lee" becomes
					// "You, Ann Lee".
					if (sb.length() > 0) sb.append(", ");
					sb.append(username);
				}
			}
		}
		gCursor.close();
	}

	/**
	 * Resolves a member uid to a name. The user's own uid gets the localized "you" string. Any
	 * other uid is looked up first through its phone id, then through its email id, and otherwise
	 * uses the first and last name stored on the uid record. An unknown uid yields "".
	 */
	public static String getName(String user_uid, SharedPreferences sp_configFile)
	{
		String memberName = "";
		if(user_uid.compareTo(sp_configFile.getString("uid", ""))==0)
        {
            memberName = ApplicationLoader.getContext().getString(R.string.you);
        }
        else
        {
            UidDataClass uidDataObj = ContactsLoaderDB.uidMap.get(user_uid); 
            // A non-zero phone id takes precedence. If that phone is missing from phoneMap, the
            // email id is never tried and the result stays empty.
            if(uidDataObj!=null && uidDataObj.getPhoneId()!=0)
            {
                if(ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataObj.getPhoneId())))
                {
                    Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataObj.getPhoneId()));
                    UserDetails userDetailsObj = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());
                    // Prefers the contact's saved display name, and otherwise joins the phone
                    // entry's first and last name with one space.
                    if(userDetailsObj!=null && userDetailsObj.getDisplayName()!=null && !userDetailsObj.getDisplayName().isEmpty())
                    {
                        memberName = userDetailsObj.getDisplayName();
                    }
                    else
                    {
                        memberName = phone.getFirstName() + " " + phone.getLastName();
                    }
                }
            }
            else if(uidDataObj!=null && uidDataObj.getEmailId()!=0)
            {
                // Works like the phone branch, with the email entry's names as the fallback. It is
                // reached only when the phone id is 0.
                if(ContactsLoaderDB.emailMap.containsKey(String.valueOf(uidDataObj.getEmailId())))
                {
                    Email email = ContactsLoaderDB.emailMap.get(String.valueOf(uidDataObj.getEmailId()));
                    UserDetails userDetailsObj = ContactsLoaderDB.userDetailsMap.get(email.getUserId());
                    if(userDetailsObj!=null && userDetailsObj.getDisplayName()!=null && !userDetailsObj.getDisplayName().isEmpty())
                    {
                        memberName = userDetailsObj.getDisplayName();
                    }
                    else
                    {
                        memberName = email.getFirstName() + " " + email.getLastName();
                    }
                }
            }
            else if(uidDataObj!=null)
            {
                memberName = uidDataObj.getFirstName() + " " + uidDataObj.getLastName();
            }
        }

		return memberName;
	}
	
	public static void loadGroupMessageMap(Context context)
	{		
		// Cleared first, so groups deleted from the tables drop out and only the passes below fill
		// the map.
		groupMsgMap.clear();
		
		DBHelper dbhelper = DBHelper.getInstance(context);
		Cursor gCursor = dbhelper.getAllDataFromGroupTable();
		while(gCursor.moveToNext())
		{
			// ConcurrentHashMap accepts no null key, so a null ggid makes the put below throw.
			String grpId = gCursor.getString(gCursor.getColumnIndex("ggid"));
			String grpName = gCursor.getString(gCursor.getColumnIndex("name"));
			String grpAvatar = gCursor.getString(gCursor.getColumnIndex("grpimglowres"));
			String colorCode =  gCursor.getString(gCursor.getColumnIndex("group_colorcode"));
			String adminId =  gCursor.getString(gCursor.getColumnIndex("grpadmin"));
			int isDeleted =  gCursor.getInt(gCursor.getColumnIndex("group_is_deleted")),
				is_priv =	gCursor.getInt(gCursor.getColumnIndex("isprivate")),
				isactive =	gCursor.getInt(gCursor.getColumnIndex("group_isActive"));
			String desc_txt =  gCursor.getString(gCursor.getColumnIndex("description"));
			
			// A group without an avatar gets a fresh entry with imgFlag set to true, and this
			// replaces any earlier entry with the same id.
			if(grpAvatar==null || grpAvatar.isEmpty())
			{
				GroupInfo gInfo = new GroupInfo();
				gInfo.setImgFlag(true);
				gInfo.setGrpId(grpId);
				gInfo.setGrpName(grpName);
				gInfo.setAdminId(adminId);
				gInfo.setIsDeleted(isDeleted);
				gInfo.setIsActive(isactive);
				gInfo.setIsPrivate(is_priv);
				
				gInfo.setColorCode(colorCode);
				gInfo.setDesc(desc_txt);
				groupMsgMap.put(grpId, gInfo);
			}
			else if(!groupMsgMap.containsKey(grpId))
			{			
				// setUsersAvatarLowRes also decodes the avatar string into the entry's bitmap.
				GroupInfo gInfo = new GroupInfo();
				gInfo.setGrpId(grpId);
				gInfo.setUsersAvatarLowRes(grpAvatar);
				gInfo.setImgFlag(false);
				gInfo.setGrpName(grpName);
				gInfo.setIsPrivate(is_priv);
				gInfo.setIsDeleted(isDeleted);
				gInfo.setAdminId(adminId);
				gInfo.setIsActive(isactive);
				gInfo.setColorCode(colorCode);
				gInfo.setDesc(desc_txt);
				
				groupMsgMap.put(grpId, gInfo);
			}
			else
			{
				// Reached only when a row with an avatar repeats an id already loaded in this
				// pass. The entry is updated in place and keeps the earlier row's name.
				GroupInfo gInfo = groupMsgMap.get(grpId);
				gInfo.setUsersAvatarLowRes(grpAvatar);
				gInfo.setImgFlag(false);
				gInfo.setAdminId(adminId);
				gInfo.setIsDeleted(isDeleted);
				gInfo.setIsActive(isactive);
				
				gInfo.setColorCode(colorCode);
				gInfo.setDesc(desc_txt);
				gInfo.setIsPrivate(is_priv);
			}
		}
		gCursor.close();
		
		// Handle rows go into the same map with isHandle set to true, along with member count and
		// limit, expiry, handle type, auto join and store flag.
		Cursor hCursor = dbhelper.getHandleDetails();
		while(hCursor.moveToNext())
		{
			String grpId = hCursor.getString(hCursor.getColumnIndex("hid"));
			String grpName = hCursor.getString(hCursor.getColumnIndex("h_name"));
			String desc_txt = hCursor.getString(hCursor.getColumnIndex("h_description"));
			String grpAvatar =  hCursor.getString(hCursor.getColumnIndex("h_imglowres"));
			String adminUid =  hCursor.getString(hCursor.getColumnIndex("h_adminUid"));
			int is_priv = hCursor.getInt(hCursor.getColumnIndex("h_isprivate")), 
				isDeleted =  hCursor.getInt(hCursor.getColumnIndex("h_is_deleted"));
			String colorCode =  hCursor.getString(hCursor.getColumnIndex("h_colorcode"));
			int isactive =	hCursor.getInt(hCursor.getColumnIndex("h_isActive"));
			int memberCount =  hCursor.getInt(hCursor.getColumnIndex("h_member_count"));
			int memberLimit = hCursor.getInt(hCursor.getColumnIndex("h_member_limit"));
			long expiryDate =  hCursor.getLong(hCursor.getColumnIndex("h_expiry"));
			String handleType =  hCursor.getString(hCursor.getColumnIndex("h_handleType"));
			int autoJoin = hCursor.getInt(hCursor.getColumnIndex("h_auto_join"));
			int isStore = hCursor.getInt(hCursor.getColumnIndex("h_is_store"));
			
			// Without an avatar the entry is rebuilt from scratch, which drops the adminId and
			// other values that a group row with the same id had set.
			if(grpAvatar==null || grpAvatar.isEmpty())
			{
				GroupInfo gInfo = new GroupInfo();
				gInfo.setImgFlag(true);
				gInfo.setGrpId(grpId);
				gInfo.setIsPrivate(is_priv);
				gInfo.setGrpName(grpName);
				gInfo.setAdminUid(adminUid);
				gInfo.setIsDeleted(isDeleted);
				gInfo.setIsActive(isactive);

				gInfo.setColorCode(colorCode);
				gInfo.setDesc(desc_txt);
				gInfo.setMemberCount(memberCount);
				gInfo.setMemberLimit(memberLimit);
				gInfo.setExpiryDate(expiryDate);
				gInfo.setIsHandle(true);
				gInfo.setHandleType(handleType);
				gInfo.setAutoJoin(autoJoin);
				gInfo.setIsStore(isStore);
				
				groupMsgMap.put(grpId, gInfo);
			}
			else if(!groupMsgMap.containsKey(grpId))
			{			
				GroupInfo gInfo = new GroupInfo();
				gInfo.setGrpId(grpId);
				gInfo.setUsersAvatarLowRes(grpAvatar);
				gInfo.setImgFlag(false);
				gInfo.setGrpName(grpName);
				gInfo.setIsDeleted(isDeleted);
				gInfo.setAdminUid(adminUid);
				gInfo.setIsPrivate(is_priv);
				gInfo.setIsActive(isactive);
				
				gInfo.setColorCode(colorCode);
				gInfo.setDesc(desc_txt);
				gInfo.setMemberCount(memberCount);
				gInfo.setMemberLimit(memberLimit);
				gInfo.setExpiryDate(expiryDate);
				gInfo.setIsHandle(true);
				gInfo.setHandleType(handleType);
				gInfo.setAutoJoin(autoJoin);
				gInfo.setIsStore(isStore);
				
				groupMsgMap.put(grpId, gInfo);
			}
			else
			{
				// The id is already present, from the group pass or an earlier handle row. The
				// existing GroupInfo is updated in place, so its name and adminId stay while
				// handle values overwrite the other fields.
				GroupInfo gInfo = groupMsgMap.get(grpId);
				gInfo.setUsersAvatarLowRes(grpAvatar);
				gInfo.setImgFlag(false);
				gInfo.setAdminUid(adminUid);
				gInfo.setIsDeleted(isDeleted);
				gInfo.setIsActive(isactive);
				
				gInfo.setColorCode(colorCode);
				gInfo.setDesc(desc_txt);
				gInfo.setIsPrivate(is_priv);
				gInfo.setMemberCount(memberCount);
				gInfo.setMemberLimit(memberLimit);
				gInfo.setExpiryDate(expiryDate);
				gInfo.setHandleType(handleType);
				gInfo.setIsHandle(true);
				gInfo.setIsStore(isStore);
				gInfo.setAutoJoin(autoJoin);
			}
		}
		hCursor.close();
		
		// Runs after both passes so that admins attach to groups and handles alike. An admin row
		// whose id is not in the map is dropped, and the set ignores a repeated uid.
		Cursor aCursor = dbhelper.getGroupAdminData();
		while(aCursor.moveToNext())
		{
			String grpId = aCursor.getString(aCursor.getColumnIndex("ggid"));
			String adminUid = aCursor.getString(aCursor.getColumnIndex("grp_admin_uid"));
			
			if(groupMsgMap.containsKey(grpId))
			{
				GroupInfo gInfo = groupMsgMap.get(grpId);
				gInfo.adminUIds.add(adminUid);
			}
		}
		aCursor.close();

		// Rebuilt apart from groupMsgMap. Each store row becomes a new StoreInfo, so the map holds
		// no StoreInfo carried over from an earlier load.
		storeMap.clear();
		Cursor sDataCursor = dbhelper.getStoreData();
		while(sDataCursor.moveToNext())
		{
			String gid = sDataCursor.getString(sDataCursor.getColumnIndex("s_gid"));
			int s_type = sDataCursor.getInt(sDataCursor.getColumnIndex("store_type"));
			String s_name = sDataCursor.getString(sDataCursor.getColumnIndex("store_name"));
			String s_category = sDataCursor.getString(sDataCursor.getColumnIndex("category"));
			String s_subCategory = sDataCursor.getString(sDataCursor.getColumnIndex("sub_category"));
			String s_announTitle = sDataCursor.getString(sDataCursor.getColumnIndex("announcement_title"));
			String s_announDesc = sDataCursor.getString(sDataCursor.getColumnIndex("announcement_desc"));
			String s_address = sDataCursor.getString(sDataCursor.getColumnIndex("store_address"));
			String s_country = sDataCursor.getString(sDataCursor.getColumnIndex("store_country"));
			String s_state = sDataCursor.getString(sDataCursor.getColumnIndex("store_state"));
			String s_city = sDataCursor.getString(sDataCursor.getColumnIndex("store_city"));
			String s_pincode = sDataCursor.getString(sDataCursor.getColumnIndex("store_pincode"));
			double s_latitude = sDataCursor.getDouble(sDataCursor.getColumnIndex("store_latitude"));
			double s_longitude = sDataCursor.getDouble(sDataCursor.getColumnIndex("store_longitude"));
			String s_currency = sDataCursor.getString(sDataCursor.getColumnIndex("store_currency"));

			StoreInfo storeInfo = new StoreInfo();
			storeInfo.setGid(gid);
			storeInfo.setsType(s_type);
			storeInfo.setsName(s_name);
			storeInfo.setsCategory(s_category);
			storeInfo.setsSubCategory(s_subCategory);
			storeInfo.setsAnnoucementTitle(s_announTitle);
			storeInfo.setsAnnoucementDesc(s_announDesc);
			storeInfo.setsAddress(s_address);
			storeInfo.setsCountry(s_country);
			storeInfo.setsState(s_state);
			storeInfo.setsCity(s_city);
			storeInfo.setsPincode(s_pincode);
			storeInfo.setsLatitude(s_latitude);
			storeInfo.setsLongitude(s_longitude);
			storeInfo.setCurrency(s_currency);

			storeMap.put(gid, storeInfo);
		}
		sDataCursor.close();
	}
}
