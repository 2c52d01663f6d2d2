/*
 * Holds one chat message as plain mutable fields: the chat id, sender, text, type, unique id and a
 * long timestamp, plus a group flag that starts false. Each field is reached only through its own
 * getter and setter with no checks, so string fields left unset stay null.
 */
package extra;

public class MessageObj {

private String chatId;
private String msgBy;
private String msgText;
private String msgType;
private String msgUid;
private long timeStamp;
    private boolean isGroup = false;

    public String getChatId() {
return chatId;
}
public String getMsgBy() {
return msgBy;
}
public String getMsgText() {
return msgText;
}
public String getMsgType() {
return msgType;
}
public String getMsgUid() {
return msgUid;
}
public long getTimeStamp() {
return timeStamp;
}
    public boolean isGroup() { return isGroup; }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }
    public void setGroup(boolean group) {
        isGroup = group;
    }
    public void setMsgBy(String msgBy) {
        this.msgBy = msgBy;
    }
    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
    public void setMsgUid(String msgUid) {
        this.msgUid = msgUid;
    }
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

}
