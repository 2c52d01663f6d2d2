package Interfaces;

public interface ServiceCallbacksForFeed {
    /**
     * A single no-argument hook, so implementers reload the permission state themselves.
     */
    void refreshPermission();
}
