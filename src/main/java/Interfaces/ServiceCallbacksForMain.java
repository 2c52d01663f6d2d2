/*
 * Declares twelve void hooks. Unlike ServiceCallbacks, ids here are Integer objects, and rows
 * arrive as WorkspaceMsg rather than ChatDetails.
 */
package Interfaces;

import extra.WorkspaceMsg;

public interface ServiceCallbacksForMain {
    void refreshMsg();
    void loadListViewOfMain();
    /**
     * Integer parameters are boxed, so null can be passed, and an implementer that unboxes it
     * throws NullPointerException.
     */
    void refreshViewed(Integer messageId);
    void refreshDelivery(Integer deliveryMessageId);
    void refreshTyping(Integer callerId, String msgText, boolean bTyping);
    void refreshRow(WorkspaceMsg lastMessage);
    void sortRow(WorkspaceMsg lastMessage);
    void refreshMessageId(Integer messageId);
    void refreshLogoIcon();
    void refreshConnection(boolean isConnected);
    void refreshHideChat();
    void refreshunReadMsg(Integer unReadInCounter, String chatNumber);
}
