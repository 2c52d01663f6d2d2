/*
 * Declares three no-argument void hooks for an implementer to supply; none of them passes any
 * data.
 */
package Interfaces;

public interface ServiceCallBackFragment {
    void refreshImageOrNameForOwn();
    void refreshNumberOwn();
    void refreshAddtoCart();
}
