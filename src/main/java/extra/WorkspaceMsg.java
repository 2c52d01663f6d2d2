/*
 * Holds the state of one workspace or chat row as a mutable bean: ids, message text, timestamps
 * and many integer or boolean flags, each reached through its own getter and setter. Identity is
 * the integer id, which both equals and hashCode use, so instances can serve as keys in hash-based
 * collections as long as id does not change while stored. The avatar string and the bitmap are
 * linked: setting the string decodes a new bitmap through CompressedCode, while setBitmap replaces
 * the bitmap without touching the string.
 */
package extra;

import android.graphics.Bitmap;

import utils.CompressedCode;

public class WorkspaceMsg {
	
	/**
	 * Only id takes part in equals and hashCode, so changing it while the object sits in a HashSet
	 * or as a HashMap key leaves it in the wrong bucket.
	 */
	private int id = 0;
	private String type = "";
	private String typeId = "";
	/**
	 * Unlike most String fields here, ack, msgUid, msgType, msgText, msgBy and msgCastChat start
	 * as null rather than empty, so callers that read them before a setter runs must handle null.
	 */
	private String ack;
	private String msgUid;
	private String message = "";
	private long dateTime;
	private int isActive = 0;
	private String chatMode = "";
	private int sectionId = 0;
	private long timeStamp = 0;
	private int msgDeli = 0;
	/**
	 * Read and written through isMessageCheck and setMessageCheck, not through an isMessage pair.
	 */
	private boolean isMessage = false;
	private int isPrivate = 0;
	private int isShown = 0;
	private boolean checked = false;
	private String chatModeType = "";
	private int isDecline = 0;
	/**
	 * Cached image derived from userAvataLowRes; it stays null until a non-empty avatar string is
	 * set or setBitmap is called.
	 */
	private Bitmap bitmap = null;
	private String userAvataLowRes = "";
	private int messageType = 0;
	private int messageRead = 0;
	private String msgType;
	private String msgText;
	private String msgBy;
	private String name = "";
	private boolean isTyping = false;
	private String typeStatus = "";
	private String msgCast = "";
	private int msgCount = 0;
	private int msgStatus = 0;
	private String senderName = "";
	private String msgUUID = "";
	private int mute = 0;
	private int block = 0;
	private int hidden = 0;
	private String chatMessage = "";
	private String msgCastChat;
	private int deleteChat = 0;

	@Override
	public boolean equals(Object obj) {
		// Equality rests on id alone, so two instances with the same id are equal whatever their
		// other fields hold. Null or an object of another type is never equal.
		if (!(obj instanceof WorkspaceMsg)) {
			return false;
		}
		return this.getId() == ((WorkspaceMsg)obj).getId();
	}

	@Override
	public int hashCode() {
		// Agrees with equals because it uses only id; two instances with id 5 both give 36, as
		// equal objects must share a hash.
		return 31 + id;
	}

	public String getUserAvataLowRes() {
		return userAvataLowRes;
	}

	public void setUserAvataLowRes(String userAvataLowRes) {
		this.userAvataLowRes = userAvataLowRes;
		// A null or empty string clears the bitmap. Any other value is decoded at once on the
		// calling thread, and the result replaces whatever setBitmap stored before.
		if(userAvataLowRes != null && !userAvataLowRes.isEmpty()){
		    bitmap = CompressedCode.StringToBitMap(userAvataLowRes);
		}else{
		    bitmap = null;
		}
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	/**
	 * Sets the image without changing userAvataLowRes, so the two may no longer match; a later
	 * setUserAvataLowRes overwrites this bitmap.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getAck() {
		return ack;
	}
	public void setAck(String ack) {
		this.ack = ack;
	}
	public String getMsgUid() {
		return msgUid;
	}
	public void setMsgUid(String msgUid) {
		this.msgUid = msgUid;
	}
	public long getDateTime() {
		return dateTime;
	}
	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	public int getIsActive() {
		return isActive;
	}
	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}
	
	public String getChatMode() {
		return chatMode;
	}
	public void setChatMode(String chatMode) {
		this.chatMode = chatMode;
	}
	public int getSectionId() {
		return sectionId;
	}
	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}
	
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public int getMsgDeli() {
		return msgDeli;
	}
	public void setMsgDeli(int deli) {
		this.msgDeli = deli;
	}

	
	public boolean isMessageCheck() {
		return isMessage;
	}
	public void setMessageCheck(boolean isMessage) {
		this.isMessage = isMessage;
	}
	
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public int getIsPrivate() {
		return isPrivate;
	}
	
	public void setIsPrivate(int isPrivate) {
		this.isPrivate = isPrivate;
	}
	
	public int getIsShown() {
		return isShown;
	}
	
	public void setIsShown(int i) {
		this.isShown = i;
	}
	
	public String getChatModeType() {
		return chatModeType;
	}
	
	public void setChatModeType(String str) {
		this.chatModeType = str;
	}
	
	public int getIsDecline() {
		return isDecline;
	}
	
	public void setIsDecline(int i) {
		this.isDecline = i;
	}
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	public int getMessageRead() {
		return messageRead;
	}
	public void setMessageRead(int messageRead) {
		this.messageRead = messageRead;
	}
	
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getMsgText() {
		return msgText;
	}
	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}
	public String getMsgBy() {
		return msgBy;
	}
	public void setMsgBy(String msgBy) {
		this.msgBy = msgBy;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String s) {
		this.name = s;
	}
	
	public boolean isTyping() {
		return isTyping;
	}
	
	public void setIsTyping(boolean isTyping) {
		this.isTyping = isTyping;
	}
	
	public String getTypeStatus() {
		return typeStatus;
	}
	
	public void setTypeStatus(String type) {
		this.typeStatus = type;
	}
	
	public String getMsgCast() {
		return msgCast;
	}
	
	public void setMsgCast(String str) {
		this.msgCast = str;
	}
	
	/**
	 * msgCount and messageRead are set independently; nothing in this class keeps them in step.
	 */
	public void setMsgCount(int count) {
		this.msgCount = count;
	}
	
	public int getMsgCount() {
		return msgCount;
	}
	
	public void setMsgStatus(int flag) {
		this.msgStatus = flag;
	}
	
	public int getMsgStatus() {
		return msgStatus;
	}
	
	public void setSenderName(String s) {
		this.senderName = s;
	}
	
	public String getSenderName() {
		return senderName;
	}
	
	public void setMsgUUID(String s) {
		this.msgUUID = s;
	}
	
	public String getMsgUUID() {
		return msgUUID;
	}
	
	public void setMute(int i) {
		this.mute = i;
	}
	
	public int getMute() {
		return mute;
	}
	public int getBlock() {
		return block;
	}
	public void setBlock(int block) {
		this.block = block;
	}
	public int getHidden() {
		return hidden;
	}
	public void setHidden(int hidden) {
		this.hidden = hidden;
	}
	
	public void setChatMessage(String s) {
		this.chatMessage = s;
	}
	
	public String getChatMessage() {
		return chatMessage;
	}

	public void setMsgCastChat(String msgCastChat) {
		this.msgCastChat = msgCastChat;
	}

	public String getMsgCastChat() {
		return msgCastChat;
	}

	public int getDeleteChat() {
		return deleteChat;
	}

	public void setDeleteChat(int deleteChat) {
		this.deleteChat = deleteChat;
	}
}
