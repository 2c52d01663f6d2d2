/*
 * Declares three no-argument void hooks, including goHomeScreen, which shares its signature with
 * sibling interfaces.
 */
package Interfaces;

public interface ServiceForMemberGroup {
    void refreshMemberDetails();
    void goHomeScreen();
    void refreshMemberImage();
}
