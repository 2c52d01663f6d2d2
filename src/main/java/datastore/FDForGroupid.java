/*
 * Describes one contact in a group, mixing local data (name, number, email, bitmap, color) with
 * server-side names and ids. It is marked Serializable. The shared contactNameComparator sorts
 * instances by name, ignoring case and surrounding whitespace.
 */
package datastore;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Comparator;

public class FDForGroupid implements Serializable {
    private String number = "";
    private String name = "";
    private String email = "";
    private String severFirstName = "";
    private String severLastName = "";
    private int id = 0;
    private String uid = "";
    private String colorcode = "";
    private String tableTag = "";
    private Bitmap userBitmap = null;
    private boolean isAppid = false;
    private String serverUid = "";
    private int keyId = 0;

    /**
     * Names are upper-cased and trimmed before comparing, so " bob" and "Bob" compare as 0. A null
     * name throws NullPointerException at toUpperCase.
     */
    public static final Comparator<FDForGroupid> contactNameComparator = new Comparator<FDForGroupid>() {
        @Override
        public int compare(FDForGroupid fdForGroupid1, FDForGroupid fdForGroupid2) {
            return fdForGroupid1.getname().toUpperCase().trim().compareTo(fdForGroupid2.getname().toUpperCase().trim());
        }
    };

    /**
     * id comes first here although it is declared after several strings. The parameter uidServer
     * is stored as serverUid, and bitmap as userBitmap.
     */
    public FDForGroupid(int id, String name, String number, String email, String severFirstName, String severLastName, String uid, String colorcode, String tableTag, Bitmap bitmap, boolean isAppid, String uidServer, int keyId) {
        this.number = number;
        this.name = name;
        this.email = email;
        this.severFirstName = severFirstName;
        this.severLastName = severLastName;
        this.id = id;
        this.uid = uid;
        this.colorcode = colorcode;
        this.tableTag = tableTag;
        this.userBitmap = bitmap;
        this.isAppid = isAppid;
        this.serverUid = uidServer;
        this.keyId = keyId;
    }

    public boolean getIsAppid() {
        return isAppid;
    }

    public int getKeyId() {
        return keyId;
    }

    public String getServerUid() {
        return serverUid;
    }

    public String getTableTag() {
        return tableTag;
    }

    public Bitmap getUserBitmap() {
        return userBitmap;
    }

    public String getcolorcode() {
        return colorcode;
    }

    public String getemail() {
        return email;
    }

    public int getid() {
        return id;
    }

    public String getname() {
        return name;
    }

    public String getnumber() {
        return number;
    }

    public String getseverFirstName() {
        return severFirstName;
    }

    public String getseverLastName() {
        return severLastName;
    }

    public String getuid() {
        return uid;
    }

    /**
     * Despite its name, this replaces the number that getnumber returns.
     */
    public void setCode(String number) {
        this.number = number;
    }

    public void setIsAppid(boolean isAppid) {
        this.isAppid = isAppid;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServerUid(String serverUid) {
        this.serverUid = serverUid;
    }

    public void setUserBitmap(Bitmap userBitmap) {
        this.userBitmap = userBitmap;
    }
}
