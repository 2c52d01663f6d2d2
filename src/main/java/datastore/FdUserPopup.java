/*
 * Read-only record of a group: name, icon bitmap, gid, active and deleted states as ints, a handle
 * flag and a color code.
 */
package datastore;

import android.graphics.Bitmap;

public class FdUserPopup {
    private Bitmap bitmapIcon = null;
    private String grpName = "";
    private String gid = "";
    private int grpIsActive = 0;
    private int grpIsDeleted = 0;
    private boolean isHandle = false;
    private String colorCode = "";

    /**
     * The name comes first and the icon second, unlike the field order. getText returns the name,
     * getIcon returns the bitmap, and no setters exist, so values are fixed here.
     */
    public FdUserPopup(String grpName, Bitmap icon, String gid, int grpIsActive, int grpIsDeleted, boolean isHandle, String colorcode) {
        this.bitmapIcon = icon;
        this.grpName = grpName;
        this.gid = gid;
        this.grpIsActive = grpIsActive;
        this.grpIsDeleted = grpIsDeleted;
        this.isHandle = isHandle;
        this.colorCode = colorcode;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getGid() {
        return gid;
    }

    public int getGrpIsActive() {
        return grpIsActive;
    }

    public int getGrpIsDeleted() {
        return grpIsDeleted;
    }

    public Bitmap getIcon() {
        return bitmapIcon;
    }

    public String getText() {
        return grpName;
    }

    public boolean isHandle() {
        return isHandle;
    }
}
