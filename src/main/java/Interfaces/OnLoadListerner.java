/*
 * Declares a single no-argument, no-result hook, onLoadMore, for an implementer to supply.
 */
package Interfaces;

public interface OnLoadListerner {
    void onLoadMore();
}
