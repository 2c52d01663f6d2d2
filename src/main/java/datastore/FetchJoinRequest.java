/*
 * Read-only record of one join request: user uid, first and last name, bitmap and color code.
 */
package datastore;

import android.graphics.Bitmap;

public class FetchJoinRequest {
    /**
     * The uid and both names are final and set once. bitmap and colorCode are not final, but they
     * have no setters either.
     */
    private final String userUid;
    private final String firstName;
    private final String lastName;
    private Bitmap bitmap = null;
    private String colorCode = "";

    public FetchJoinRequest(String userUid, String firstName, String lastName, Bitmap bitmap, String colorCode) {
        this.bitmap = bitmap;
        this.userUid = userUid;
        this.firstName = firstName;
        this.lastName = lastName;
        this.colorCode = colorCode;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUserUid() {
        return userUid;
    }
}
