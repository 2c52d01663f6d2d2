/*
 * Declares one void hook, refreshStickers, which receives a single string path.
 */
package Interfaces;

public interface ServiceRefreshStickers {

    void refreshStickers(String path);

}
