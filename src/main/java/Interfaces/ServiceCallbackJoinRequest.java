/*
 * Declares one no-argument void hook, refreshJoinRequest; ServiceCallbacks declares the same
 * signature.
 */
package Interfaces;

public interface ServiceCallbackJoinRequest {
    void refreshJoinRequest();
}
