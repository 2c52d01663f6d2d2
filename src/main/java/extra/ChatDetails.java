/*
 * A plain mutable holder: each setter stores its argument unchanged and the getters return it,
 * with no checks, copies or derived values. An object is filled field by field and then read, so a
 * reader sees the defaults below for anything left unset: empty strings, 0 for numbers, false for
 * flags and null for the two bitmaps. A null passed to a string setter is stored as null.
 */
package extra;

import android.graphics.Bitmap;

/**
 * One chat message row as the chat screen shows it (MethodClass.getChatDetailsObj fills it from
 * the message tables). cast is the message kind ("textMsg", "imageMsg", ...; see
 * enums.ChatType), msgType "sentMsg" or "receivedMsg", deli the delivery state (0 queued to 3
 * read), groupMsgResId the server message id and expiresIn the file expiry in epoch millis as
 * text. org* describe the message replied to. loadFlag and unReadFlag mark the synthetic "load
 * more" and "unread" rows. Strings start empty, never null.
 */
public class ChatDetails {
    /**
     * The id is kept as text, unlike groupMsgResId, which is a long.
     */
    private String id = "";
    private String groupMsgText = "";
    /**
     * This is 0 until set; the value is stored exactly as the filler passes it.
     */
    private long groupMsgDateTime;
    private String userUid = "";
    private String usersLocalDisplayName = "";
    private String userContactCode = "";
    /**
     * Null until setUsersBitmapAvatar runs; it has no empty default like the strings.
     */
    private Bitmap usersBitmapAvatar;
    /**
     * groupMsgAck and groupMsgAckCount start at 0 and only change through their setters.
     */
    private int groupMsgAck;
    private int groupMsgAckCount;
    /**
     * A long, so server ids beyond the int range fit; 0 until set.
     */
    private long groupMsgResId;
    private String repliedTo = "";
    private String cast = "";
    /**
     * The default 0 is the first delivery state (queued), so a row whose state was never set reads
     * as queued.
     */
    private int deli;
    private String msgType = "";
    /**
     * Latitude and longitude are kept as text, so a reader converts them and must handle the empty
     * default.
     */
    private String latitude = "";
    private String longitude = "";
    private String eventAddress = "";
    private String eventDesc = "";
    private String eventTime = "";
    private String eventDate = "";
    /**
     * uploadId and fileStart default to 0 until their setters run.
     */
    private int uploadId;
    private String fileMD = "";
    private String filePath = "";
    private String fileKey = "";
    private String fileName = "";
    /**
     * The size is text, not a number, so it is shown or parsed as given.
     */
    private String fileSize = "";
    private String fileExtension = "";
    /**
     * Like usersBitmapAvatar, this is null until its setter runs.
     */
    private Bitmap fileBitmapAvatar;
    private String fileAvatar = "";
    private String downloadUrl = "";
    private int fileStart;
    private String tempPath = "";
    private String tempMd = "";
    /**
     * The expiry is text, so a reader parses it to epoch millis and must treat the empty default
     * as no value.
     */
    private String expiresIn = "";
    private String fileOwnAvatar = "";
    /**
     * deliveredCount and memberCount start at 0; a reader combining them should allow for
     * memberCount 0.
     */
    private int deliveredCount;
    private int memberCount;
    private String fileText = "";
    /**
     * The org* fields stay empty for a message that isn't a reply, since nothing sets them
     * otherwise.
     */
    private String orgMsg = "";
    private String orgMsgRepplyToUid = "";
    private String orgMsgUuid = "";
    private String senderMsgLocalUUID = "";
    /**
     * Both flags default to false, so an ordinary message row needs no call to clear them.
     */
    private boolean loadFlag;
    private boolean unReadFlag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupMsgText() {
        return groupMsgText;
    }

    public void setGroupMsgText(String groupMsgText) {
        this.groupMsgText = groupMsgText;
    }

    public long getGroupMsgDateTime() {
        return groupMsgDateTime;
    }

    public void setGroupMsgDateTime(long groupMsgDateTime) {
        this.groupMsgDateTime = groupMsgDateTime;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public String getUsersLocalDisplayName() {
        return usersLocalDisplayName;
    }

    public void setUsersLocalDisplayName(String usersLocalDisplayName) {
        this.usersLocalDisplayName = usersLocalDisplayName;
    }

    public String getUserContactCode() {
        return userContactCode;
    }

    public void setUserContactCode(String userContactCode) {
        this.userContactCode = userContactCode;
    }

    public void setUsersBitmapAvatar(Bitmap usersBitmapAvatar) {
        this.usersBitmapAvatar = usersBitmapAvatar;
    }

    public int getGroupMsgAck() {
        return groupMsgAck;
    }

    public void setGroupMsgAck(int groupMsgAck) {
        this.groupMsgAck = groupMsgAck;
    }

    public int getGroupMsgAckCount() {
        return groupMsgAckCount;
    }

    public void setGroupMsgAckCount(int groupMsgAckCount) {
        this.groupMsgAckCount = groupMsgAckCount;
    }

    public long getGroupMsgResId() {
        return groupMsgResId;
    }

    public void setGroupMsgResId(long groupMsgResId) {
        this.groupMsgResId = groupMsgResId;
    }

    public String getRepliedTo() {
        return repliedTo;
    }

    public void setRepliedTo(String repliedTo) {
        this.repliedTo = repliedTo;
    }

    public String getCast() {
        return cast;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public int getDeli() {
        return deli;
    }

    public void setDeli(int deli) {
        this.deli = deli;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getEventAddress() {
        return eventAddress;
    }

    public void setEventAddress(String eventAddress) {
        this.eventAddress = eventAddress;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public int getUploadId() {
        return uploadId;
    }

    public void setUploadId(int uploadId) {
        this.uploadId = uploadId;
    }

    public String getFileMD() {
        return fileMD;
    }

    public void setFileMD(String fileMD) {
        this.fileMD = fileMD;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setFileBitmapAvatar(Bitmap fileBitmapAvatar) {
        this.fileBitmapAvatar = fileBitmapAvatar;
    }

    public String getFileAvatar() {
        return fileAvatar;
    }

    public void setFileAvatar(String fileAvatar) {
        this.fileAvatar = fileAvatar;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getFileStart() {
        return fileStart;
    }

    public void setFileStart(int fileStart) {
        this.fileStart = fileStart;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getTempMd() {
        return tempMd;
    }

    public void setTempMd(String tempMd) {
        this.tempMd = tempMd;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setFileOwnAvatar(String fileOwnAvatar) {
        this.fileOwnAvatar = fileOwnAvatar;
    }

    public void setDeliveredCount(int deliveredCount) {
        this.deliveredCount = deliveredCount;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getFileText() {
        return fileText;
    }

    public void setFileText(String fileText) {
        this.fileText = fileText;
    }

    public String getOrgMsg() {
        return orgMsg;
    }

    public void setOrgMsg(String orgMsg) {
        this.orgMsg = orgMsg;
    }

    public String getOrgMsgRepplyToUid() {
        return orgMsgRepplyToUid;
    }

    public void setOrgMsgRepplyToUid(String orgMsgRepplyToUid) {
        this.orgMsgRepplyToUid = orgMsgRepplyToUid;
    }

    public String getOrgMsgUuid() {
        return orgMsgUuid;
    }

    /** Setter of orgMsgUuid, spelt as its callers spell it. */
    public void setOrgMsgUUid(String orgMsgUuid) {
        // This stores into the same field that getOrgMsgUuid reads, so the two spellings refer to
        // one value.
        this.orgMsgUuid = orgMsgUuid;
    }

    public String getSenderMsgLocalUUID() {
        return senderMsgLocalUUID;
    }

    public void setSenderMsgLocalUUID(String senderMsgLocalUUID) {
        this.senderMsgLocalUUID = senderMsgLocalUUID;
    }

    public boolean isLoadFlag() {
        return loadFlag;
    }

    public void setLoadFlag(boolean loadFlag) {
        this.loadFlag = loadFlag;
    }

    public boolean isUnReadFlag() {
        return unReadFlag;
    }

    public void setUnReadFlag(boolean unReadFlag) {
        this.unReadFlag = unReadFlag;
    }
}
