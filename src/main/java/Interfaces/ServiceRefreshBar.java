/*
 * Declares one void hook, refreshBottomBar, which receives a single string argument.
 */
package Interfaces;

public interface ServiceRefreshBar {
    void refreshBottomBar(String s);
}
