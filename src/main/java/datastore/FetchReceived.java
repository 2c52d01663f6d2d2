/*
 * Describes one received item with name, type, photo, color code and time, and sorts naturally by
 * name. The four-argument constructor leaves time at 0, while the five-argument one sets it. Name,
 * type, photo and time have setters, but the color code does not.
 */
package datastore;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class FetchReceived implements Comparable<FetchReceived> {
    private String name = "";
    private String type = "";
    private Bitmap photo = null;
    private String colorCode = "";
    private long time;

    public FetchReceived(String name, String type, Bitmap bitmap, String colorcode) {
        this.name = name;
        this.type = type;
        this.photo = bitmap;
        this.colorCode = colorcode;
    }

    public FetchReceived(String name, String type, Bitmap bitmap, String colorcode, long time) {
        this.name = name;
        this.type = type;
        this.photo = bitmap;
        this.colorCode = colorcode;
        this.time = time;
    }

    /**
     * Compares names only and is case-sensitive, so "B" sorts before "a". Items with the same name
     * compare as 0 whatever their time, and a null name throws NullPointerException.
     */
    @Override
    public int compareTo(@NonNull FetchReceived fetchReceived) {
        return this.name.compareTo(fetchReceived.name);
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
