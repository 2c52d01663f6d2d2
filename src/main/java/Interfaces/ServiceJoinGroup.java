/*
 * Declares two void hooks: refreshGroupScreen receives a single string, and goHomeScreen receives
 * nothing.
 */
package Interfaces;

public interface ServiceJoinGroup {
    void refreshGroupScreen(String s);
    void goHomeScreen();
}
