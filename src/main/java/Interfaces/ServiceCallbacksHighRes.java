/*
 * Declares four void hooks, and each takes one string, tickTime, and returns nothing.
 */
package Interfaces;

public interface ServiceCallbacksHighRes {
    void callImageUserMethodService(String tickTime);
    void callImageOwnMethodService(String tickTime);
    void callImageGroupMethodService(String tickTime);
    void callImageMemberMethodService(String tickTime);
}
