/*
 * Read-only entry for one person to invite: name, number, uid, local id, table tag, color code, a
 * bitmap and a UserDetails object. The fields have defaults, but the constructor overwrites every
 * one.
 */
package datastore;

import android.graphics.Bitmap;

import contact.UserDetails;

public class FetchInvitess {
    String name = "";
    String number = "";
    String uid = "";
    int id = 0;
    String tableTag = "";
    String colorCode = "";
    Bitmap bitmap = null;
    UserDetails userDetail;

    /**
     * bitmap comes third and userDetail fifth, interleaved with the Strings. id and tableTag
     * follow near the end, so the order must match exactly.
     */
    public FetchInvitess(String name, String number, Bitmap bitmap, String uid, UserDetails userDetail, int id, String tableTag, String colorCode) {
        this.name = name;
        this.number = number;
        this.bitmap = bitmap;
        this.uid = uid;
        this.userDetail = userDetail;
        this.id = id;
        this.tableTag = tableTag;
        this.colorCode = colorCode;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getColorCode() {
        return colorCode;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getTableTag() {
        return tableTag;
    }

    public String getUid() {
        return uid;
    }

    public UserDetails getUserDetail() {
        return userDetail;
    }
}
