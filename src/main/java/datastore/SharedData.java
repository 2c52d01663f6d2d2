/*
 * Carries one shared file or message item: file details, the sender uid, display data and message
 * text. The longer constructor also sets event, location, acknowledgement and count fields. equals
 * and hashCode both rest on uuid alone, so hash-based collections treat two items with the same
 * uuid as duplicates. filePath, fileExtension, uploadId, displayName, lowAvatar, ackCount,
 * memberCount and msgId have no setter and are fixed at construction.
 */
package datastore;

import java.io.Serializable;

public class SharedData implements Serializable {
	
	private String fileName="";
	private String fileSize="";
	private String filePath="";
	private long time=0;
	private String userUid="";
	private String fileExtension="";
	private int uploadId=0;
	private String displayName="";
	private String uuid="";
	private String cast= "";
	private String lowAvatar ="";
	private String msg ="" ;   
	
	/**
	 * These fields have no access modifier, so other classes in the datastore package can read and
	 * write them directly, without the accessors.
	 */
	String eventAddress= "";
	String eventStartDate= "";
	String eventEndDate= "";
	String eventDesc= ""	;
	String msgLat ="" ;
	String msgLong ="" ;
	String msgType= "" ;
	int ack =0;
	int ackCount=0;
	long msgId =0;
	int memberCount =0;
	
	public int getAck() {
		return ack;
	}
	
	
	
	public int getAckCount() {
		return ackCount;
	}
	
	
	public String getCast() {
		return cast;
	}
	
	
	
	public String getDisplayName() {
		return displayName;
	}
	public String getEventAddress() {
		return eventAddress;
	}
	
	public String getEventDesc() {
		return eventDesc;
	}
	
	public String getEventEndDate() {
		return eventEndDate;
	}
	
	public String getEventStartDate() {
		return eventStartDate;
	}
	public String getFileExtension() {
		return fileExtension;
	}
	public String getFileName() {
		return fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	public String getFileSize() {
		return fileSize;
	}
	
	
	public String getLowAvatar() {
		return lowAvatar;
	}
	
	
	
	public int getMemberCount() {
		return memberCount;
	}
	public String getMsg() {
		return msg;
	}
	
	public long getMsgId() {
		return msgId;
	}
	public String getMsgLat() {
		return msgLat;
	}
	public String getMsgLong() {
		return msgLong;
	}
	public String getMsgType() {
		return msgType;
	}
	
	public long getTime() {
		return time;
	}
	public String getUserUid() {
		return userUid;
	}
	
	
	
	
	public String getUuid() {
		return uuid;
	}
	
	
	
	
	public void setAck(int ack) {
		this.ack = ack;
	}
	
	public void setCast(String cast) {
		this.cast = cast;
	}
	
	public void setEventAddress(String eventAddress) {
		this.eventAddress = eventAddress;
	}
	
	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}
	
	public void setEventEndDate(String eventEndDate) {
		this.eventEndDate = eventEndDate;
	}
	
	public void setEventStartDate(String eventStartDate) {
		this.eventStartDate = eventStartDate;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public void setMsgLat(String msgLat) {
		this.msgLat = msgLat;
	}
	public void setMsgLong(String msgLong) {
		this.msgLong = msgLong;
	}
	
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}
	
	/**
	 * Changing uuid changes both equals and hashCode. An instance already held in a HashSet, or
	 * used as a HashMap key, would then sit in the wrong bucket and not be found.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	@Override
	public boolean equals(Object o)
	{
		// The argument must be a non-null SharedData: any other type throws ClassCastException at
		// the cast, and null throws NullPointerException at getUuid. compareTo returns 0 only when
		// both uuid strings match character for character.
		SharedData temp  = (SharedData)o;
		if(this.getUuid().compareTo(temp.getUuid())==0)
			return true;
		else
			return false;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		
			// Only uuid feeds the hash, which keeps it consistent with equals. For uuid "a", whose
			// String hash is 97, the result is 31 * 1 + 97 = 128. A null uuid throws
			// NullPointerException here.
			result = prime * result + uuid.hashCode();
		
		return result;
	}
	/**
	 * Sets the twelve core fields. The event, location, msgType, ack, ackCount, memberCount and
	 * msgId fields keep their defaults of an empty string or 0.
	 */
	public SharedData(String uuid,String fileName,String fileSize,String filePath,long time,String userUid,String fileExtension,int uploadId,String displayName,String cast ,String lowAvatar ,String msg )
	{
		this.fileName=fileName;
		this.fileSize=fileSize;
		this.filePath=filePath;
		this.time=time;
		this.userUid=userUid;
		this.fileExtension=fileExtension;
		this.uploadId=uploadId;
		this.displayName= displayName;
		this.uuid= uuid;
		
		this.cast= cast;
		
        this.lowAvatar= lowAvatar;
		
		this.msg=msg;
		
		
	}
	
	/**
	 * Fills everything the short constructor does, plus the event, location, msgType, ack,
	 * ackCount, memberCount and msgId fields. The chatMsgId argument is what gets stored in msgId.
	 */
	public SharedData(String uuid,String fileName,String fileSize,String filePath,long time,String userUid,String fileExtension,int uploadId,String displayName,String cast
			,String lowAvatar,String msg,String eventAddress,String eventStartDate,String eventEndDate,String eventDesc,
			String msgLat,String msgLong ,String msgType,int ack,int ackCount,int memberCount,long chatMsgId)
	{
		this.fileName=fileName;
		this.fileSize=fileSize;
		this.filePath=filePath;
		this.time=time;
		this.userUid=userUid;
		this.fileExtension=fileExtension;
		this.uploadId=uploadId;
		this.displayName= displayName;
		this.uuid= uuid;
		
		this.cast= cast;
		
		this.lowAvatar= lowAvatar;
		
		this.msg=msg;
		this.eventAddress = eventAddress ;
		this.eventStartDate= eventStartDate ;
		this.eventEndDate= eventEndDate	 ;
		this.eventDesc= eventDesc;
		this.msgLat = msgLat;
		this.msgLong =msgLong	 ;
		this.msgType=msgType;
		this.ack=ack;
		this.ackCount =ackCount;
		
		
		this.memberCount=memberCount;
		this.msgId=chatMsgId;
	}
	
	
	
	
	
}
