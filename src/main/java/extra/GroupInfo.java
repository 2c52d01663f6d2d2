package extra;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

import utils.CompressedCode;

/**
 * Cached state of one group or handle, filled by GroupMessageLoader. Handle-only fields (member
 * count and limit, expiry, handle type, auto join, store flag) stay 0 or empty for plain groups.
 */
public class GroupInfo 
{
	private String groupMsgText = "";
	private String groupMsgDateTime = "";
	private String userUid = "", adminId = "";
	/**
	 * Public and mutable; the loader adds admin uids straight into it. It starts empty and nothing
	 * in this class clears it.
	 */
	public Set<String> adminUIds = new HashSet<String>();
	/**
	 * These flags are ints copied from database columns, not booleans, and default to 0.
	 */
	private int isDeleted = 0, isActive = 0 ;
	private String adminUid = "", handleType = "";
	private int autoJoin = 0;
	private int isStore = 0 ;
	private String colorCode = "";
	
	/**
	 * Copied from the handle table as stored; plain groups keep 0.
	 */
	private long expiryDate = 0;
	private int memberCount = 0, isPrivate =0 ;
	private boolean isHandle = false;
	public int getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(int isPrivate) {
		this.isPrivate = isPrivate;
	}

	private int memberLimit = 0;
	private String desc = "";
	
	/**
	 * Equality depends only on grpId. The argument is cast unchecked, so a null argument throws
	 * NullPointerException and any other type throws ClassCastException.
	 */
	@Override
	public boolean equals(Object anObject) 
	{
		return grpId.compareTo(((GroupInfo) anObject).grpId)==0;
	}
	
	/**
	 * @return the adminId
	 */
	public String getAdminId() {
		return adminId;
	}
	/**
	 * @return the adminUid
	 */
	public String getAdminUid() {
		return adminUid;
	}
	/**
	 * @return the autoJoin
	 */
	public int getAutoJoin() {
		return autoJoin;
	}
	/**
	 * @return the avatarBitMap
	 */
	public Bitmap getAvatarBitMap() {
		return avatarBitMap;
	}
	/**
	 * @return the colorCode
	 */
	public String getColorCode() {
		return colorCode;
	}
	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}
	/**
	 * @return the expiryDate
	 */
	public long getExpiryDate() {
		return expiryDate;
	}
	/**
	 * @return the groupMsgDateTime
	 */
	public String getGroupMsgDateTime() {
		return groupMsgDateTime;
	}
	
	/**
	 * @return the groupMsgText
	 */
	public String getGroupMsgText() {
		return groupMsgText;
	}
	/**
	 * @return the grpId
	 */
	public String getGrpId() {
		return grpId;
	}
	/**
	 * @return the grpName
	 */
	public String getGrpName() {
		return grpName;
	}
	/**
	 * @return the handleType
	 */
	public String getHandleType() {
		return handleType;
	}
	/**
	 * @return the isActive
	 */
	public int getIsActive() {
		return isActive;
	}
	/**
	 * @return the isDeleted
	 */
	public int getIsDeleted() {
		return isDeleted;
	}
	
	public int getIsStore() {
		return isStore;
	}

	/**
	 * @return the memberCount
	 */
	public int getMemberCount() {
		return memberCount;
	}
	/**
	 * @return the memberLimit
	 */
	public int getMemberLimit() {
		return memberLimit;
	}
	/**
	 * @return the userContactCode
	 */
	public String getUserContactCode() {
		return userContactCode;
	}
	/**
	 * @return the userUid
	 */
	public String getUserUid() {
		return userUid;
	}
	/**
	 * @return the usersAvatarLowRes
	 */
	public String getUsersAvatarLowRes() {
		return usersAvatarLowRes;
	}
	/**
	 * @return the usersLocalDisplayName
	 */
	public String getUsersLocalDisplayName() {
		return usersLocalDisplayName;
	}
	/**
	 * @return the isHandle
	 */
	public boolean isHandle() {
		return isHandle;
	}
	/**
	 * @return the imgFlag
	 */
	public boolean isImgFlag() {
		return imgFlag;
	}

	/**
	 * @param adminId the adminId to set
	 */
	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	/**
	 * @param adminUid the adminUid to set
	 */
	public void setAdminUid(String adminUid) {
		this.adminUid = adminUid;
	}

	/**
	 * @param autoJoin the autoJoin to set
	 */
	public void setAutoJoin(int autoJoin) {
		this.autoJoin = autoJoin;
	}

	/**
	 * @param avatarBitMap the avatarBitMap to set
	 */
	public void setAvatarBitMap(Bitmap avatarBitMap) {
		this.avatarBitMap = avatarBitMap;
	}

	/**
	 * @param colorCode the colorCode to set
	 */
	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	/**
	 * @param desc the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * @param expiryDate the expiryDate to set
	 */
	public void setExpiryDate(long expiryDate) {
		this.expiryDate = expiryDate;
	}

	/**
	 * @param groupMsgDateTime the groupMsgDateTime to set
	 */
	public void setGroupMsgDateTime(String groupMsgDateTime) {
		this.groupMsgDateTime = groupMsgDateTime;
	}

	/**
	 * @param groupMsgText the groupMsgText to set
	 */
	public void setGroupMsgText(String groupMsgText) {
		this.groupMsgText = groupMsgText;
	}

	/**
	 * @param grpId the grpId to set
	 */
	public void setGrpId(String grpId) {
		this.grpId = grpId;
	}

	/**
	 * @param grpName the grpName to set
	 */
	public void setGrpName(String grpName) {
		this.grpName = grpName;
	}

	/**
	 * @param handleType the handleType to set
	 */
	public void setHandleType(String handleType) {
		this.handleType = handleType;
	}

	/**
	 * @param imgFlag the imgFlag to set
	 */
	public void setImgFlag(boolean imgFlag) {
		this.imgFlag = imgFlag;
	}

	/**
	 * @param isActive the isActive to set
	 */
	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	/**
	 * @param isDeleted the isDeleted to set
	 */
	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * @param isHandle the isHandle to set
	 */
	public void setIsHandle(boolean isHandle) {
		this.isHandle = isHandle;
	}

	public void setIsStore(int isStore) {
		this.isStore = isStore;
	}

	/**
	 * @param memberCount the memberCount to set
	 */
	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	/**
	 * @param memberLimit the memberLimit to set
	 */
	public void setMemberLimit(int memberLimit) {
		this.memberLimit = memberLimit;
	}

	/**
	 * @param userContactCode the userContactCode to set
	 */
	public void setUserContactCode(String userContactCode) {
		this.userContactCode = userContactCode;
	}

	/**
	 * @param userUid the userUid to set
	 */
	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}

	/**
	 * @param avatarLowRes the usersAvatarLowRes to set; also decoded into the avatar bitmap
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void setUsersAvatarLowRes(String avatarLowRes) 
	{
		usersAvatarLowRes = avatarLowRes;
		// Keeps the bitmap in step with the string. A null or empty string clears the bitmap, and
		// any other value is decoded again on every call, on the calling thread.
		if(avatarLowRes!=null && !avatarLowRes.isEmpty())
		{    
			avatarBitMap = CompressedCode.StringToBitMap(avatarLowRes);
		}
		
		else
		{
			avatarBitMap = null;
		}
	}

	/**
	 * @param usersLocalDisplayName the usersLocalDisplayName to set
	 */
	public void setUsersLocalDisplayName(String usersLocalDisplayName) {
		this.usersLocalDisplayName = usersLocalDisplayName;
	}

	private String usersAvatarLowRes = "";
	/**
	 * grpId starts non-null, so equals on a fresh instance compares instead of throwing.
	 */
	private String grpId = "", grpName="";
	private Bitmap avatarBitMap = null;
	private boolean imgFlag = false;
	private String usersLocalDisplayName="";

	private String userContactCode = "";
}
