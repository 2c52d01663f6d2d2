/*
 * Declares one no-argument void hook, refreshAckScreen, for an implementer to provide.
 */
package Interfaces;

public interface ServiceCallbackForAck {
    void refreshAckScreen();
}
