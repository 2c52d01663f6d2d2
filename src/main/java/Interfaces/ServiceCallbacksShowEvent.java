/*
 * Declares two void hooks keyed by a string message id; one of them also passes an int status.
 */
package Interfaces;

public interface ServiceCallbacksShowEvent {

    void refreshAckShow(String msgUniqueId,int ackStatus);
    void refreshAckSelfShow(String msgUniqueId);

}
