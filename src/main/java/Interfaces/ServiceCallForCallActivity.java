/*
 * Declares six void hooks; only two pass data: a user id paired with a DBHelper, and a hold flag.
 */
package Interfaces;

import DataBase.DBHelper;

public interface ServiceCallForCallActivity {
    void whenCallCome();
    void whenCallEnd();
    void refreshCallActivityBusy(String disconnectedUserId, DBHelper dbHelper);
    void refreshFinish();
    void updateHold(boolean selfhold);
    void refreshUserBusy();
}
