/*
 * Describes one pending item with name, type, uid, photo, color code and time, and sorts naturally
 * by name. The three constructors fill different subsets. Whatever a constructor does not set
 * keeps its default: 0 for time and an empty string for uid.
 */
package datastore;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class FetchPending implements Comparable<FetchPending> {
    private String name = "";
    private String type = "";
    private String uid = "";
    private Bitmap photo = null;
    private String colorCode = "";
    private long time;

    public FetchPending(String name, String type, Bitmap photo, String colorcode) {
        this.name = name;
        this.type = type;
        this.photo = photo;
        this.colorCode = colorcode;
    }

    public FetchPending(String name, String type, Bitmap photo, String colorcode,long time) {
        this.name = name;
        this.type = type;
        this.photo = photo;
        this.colorCode = colorcode;
        this.time = time;
    }

    /**
     * Unlike the other constructors, the uid comes first and the name moves to second place. Time
     * stays 0.
     */
    public FetchPending(String uid, String name, String type, Bitmap photo, String colorcode) {
        this.name = name;
        this.type = type;
        this.photo = photo;
        this.colorCode = colorcode;
        this.uid = uid;
    }

    /**
     * Case-sensitive String ordering, so "Zed" sorts before "adam". Equal names compare as 0 even
     * when uid or time differ, and a null name throws NullPointerException.
     */
    @Override
    public int compareTo(@NonNull FetchPending fetchPending) {
        return this.name.compareTo(fetchPending.name);
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getName() {
        return name;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    /**
     * There is no setUid, so the uid is fixed by whichever constructor ran.
     */
    public String getUid() {
        return uid;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
