/*
 * Declares five no-argument void hooks; none of them passes values to the implementer.
 */
package Interfaces;

public interface ServiceCallbacksForSettingFragment {
    void refreshNumber();
    void refreshEmail();
    void refreshUserName();
    void refreshStatus();
    void refreshPhoto();
}
