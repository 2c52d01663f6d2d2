/*
 * Carries the summary of one workspace conversation: latest message text, its String type and type
 * id, ack, date-time, chat mode and mode type, active and decline states as ints, a name, an int
 * message type and an unread count. The class is package-private, so only code in the datastore
 * package can use it. After construction, only name and message can change.
 */
package datastore;

import java.io.Serializable;

class FDForMainScreen implements Serializable {
    /**
     * This String type is separate from the int workspaceMessageType below. Nothing here derives
     * one from the other.
     */
    private String workspaceMsgType = "";
    private String workspaceMsgTypeId = "";
    private String workspaceMessage = "";
    private String workspaceMsgAck = "";
    private String workspaceDateTime = "";
    private String workspaceChatMode = "";
    private String workspaceChatModeType = "";
    private int workspaceMsgIsActive = 0;
    private int workspaceMsgIsDecline = 0;
    private String name = "";
    private int workspaceMessageType = 0;
    private int unreadCount = 0;

    /**
     * Twelve positional parameters with runs of Strings and ints, so the order must match exactly;
     * for example, workspaceMsgIsActive comes before workspaceMsgIsDecline, and swapping them
     * still compiles.
     */
    public FDForMainScreen(String workspaceMsgType, String workspaceMsgTypeId, String workspaceMessage, String workspaceMsgAck, String workspaceDateTime, String workspaceChatMode, String workspaceChatModeType, int workspaceMsgIsActive, int workspaceMsgIsDecline, String name, int workspaceMessageType, int unreadCount) {
        this.workspaceMsgType = workspaceMsgType;
        this.workspaceMsgTypeId = workspaceMsgTypeId;
        this.workspaceMessage = workspaceMessage;
        this.workspaceMsgAck = workspaceMsgAck;
        this.workspaceDateTime = workspaceDateTime;
        this.workspaceChatMode = workspaceChatMode;
        this.workspaceChatModeType = workspaceChatModeType;
        this.workspaceMsgIsActive = workspaceMsgIsActive;
        this.workspaceMsgIsDecline = workspaceMsgIsDecline;
        this.name = name;
        this.workspaceMessageType = workspaceMessageType;
        this.unreadCount = unreadCount;
    }

    public String getName() {
        return name;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Returns the same field as getworkspaceMessage, so the two getters are interchangeable.
     */
    public String getWorkspaceMessage() {
        return workspaceMessage;
    }

    public int getWorkspaceMessageType() {
        return workspaceMessageType;
    }

    public String getworkspaceChatMode() {
        return workspaceChatMode;
    }

    public String getworkspaceChatModeType() {
        return workspaceChatModeType;
    }

    public String getworkspaceDateTime() {
        return workspaceDateTime;
    }

    public String getworkspaceMessage() {
        return workspaceMessage;
    }

    public String getworkspaceMsgAck() {
        return workspaceMsgAck;
    }

    public int getworkspaceMsgIsActive() {
        return workspaceMsgIsActive;
    }

    public int getworkspaceMsgIsDecline() {
        return workspaceMsgIsDecline;
    }

    public String getworkspaceMsgType() {
        return workspaceMsgType;
    }

    public String getworkspaceMsgTypeId() {
        return workspaceMsgTypeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWorkspaceMessage(String workspaceMessage) {
        this.workspaceMessage = workspaceMessage;
    }
}
