/*
 * Declares two no-argument void hooks; goHomeScreen has the same signature as in several sibling
 * interfaces.
 */
package Interfaces;

public interface ServiceForGetailGroup {
    void refreshGrpDetails();
    void goHomeScreen();
}
