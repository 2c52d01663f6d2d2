/*
 * Declares seven void hooks; three take data: a hold flag, a disconnect flag, and a user id paired
 * with a DBHelper.
 */
package Interfaces;

import DataBase.DBHelper;

public interface ServiceCallbackForCallReceiver {
    void whenCallCome();
    void whenCallEnd();
    void refreshFinish();
    /**
     * This matches updateHold in ServiceCallForCallActivity under another name, so a class
     * implementing both interfaces must define each.
     */
    void refreshHold(boolean selfhold);
    void refreshDisConnected(boolean fromOldAndroidVersion);
    void refreshCallBusy(String disconnectedUserId, DBHelper dbHelper);
    void refreshUserBusy();
}
