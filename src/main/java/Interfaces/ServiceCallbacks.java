/*
 * Declares eighteen void hooks, and an implementer must define all of them. Most are keyed by
 * string message and chat ids, and refreshRow and refreshOneM each take a whole ChatDetails row.
 */
package Interfaces;

import extra.ChatDetails;

public interface ServiceCallbacks {
    void refreshStatus(String string);
    void refreshChatScreenHeader(boolean isTop,boolean isTypingOldTop, boolean nameChanged);
    void refreshOnline(boolean isTyping);
    void refreshChatWindow(boolean isTyping);
    void refreshTable();
    void refreshRow(ChatDetails row);
    void refreshDeleteMsg(String messageId);
    void refreshDelived(String messageId, String chatId);
    void refreshViewed(String messageId, String chatId);
    void refreshAckSelf(String messageId, String chatId);
    /**
     * Unlike the other ack hooks, this one also carries an int type alongside the ids, and its
     * values get no meaning here.
     */
    void refreshAck(String messageId, int type,String chatId);
    void goHomeScreen();
    void refreshOneM(ChatDetails row);
    void refreshPrivateChatWindow(String chatId,String msg);
    void refreshInvitation(String msgContent, String groupName);
    void refreshJoinDecline();
    void refreshJoinRequest();
    void refreshMsgId(String messageId,String localId);
}
