/*
 * Declares three void hooks; only refreshScreenChat receives data, as a single string argument.
 */
package Interfaces;

public interface ServiceCallbackForUser {
    void refreshUserInfo();
    void goHomeScreen();
    void refreshScreenChat(String string);
}
