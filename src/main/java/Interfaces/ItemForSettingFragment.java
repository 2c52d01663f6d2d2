/*
 * Declares one no-argument query, isSection, which any implementing item answers with a boolean.
 */
package Interfaces;

public interface ItemForSettingFragment {
    boolean isSection();
}
