/*
 * Holds a contact's avatar as a string together with the Bitmap built from it. setAvatar converts
 * the string at once through CompressedCode, while setAvatarBitMap can later replace the bitmap on
 * its own. Equality and hashing look only at id and avatar, so the bitmap, server uid and flag
 * never affect them.
 */
package contact;

import android.annotation.TargetApi;
import android.graphics.Bitmap;

import utils.CompressedCode;

public class Photo {

    private String id="";
    private String avatar = "";
    private String serverUid = null;
    private Bitmap avatarBitMap = null;
    private boolean  imgFlag=false;


    private String getId() {
        return id;
    }


    @Override
    public boolean equals(Object obj) {

        Photo p = (Photo) obj;


        // Through sameText, two null values compare equal.
        return (sameText(this.id, p.getId()) && sameText(this.avatar, p.getAvatar()));

    }

    @Override
    public int hashCode() {
        // Combines the two equality fields as 31*h(id)+h(avatar), with null counting as 0, so
        // equal photos hash alike.
        return 31 * (id == null ? 0 : id.hashCode()) + (avatar == null ? 0 : avatar.hashCode());
    }

    private static boolean sameText(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public String getAvatar() {
        return this.avatar;
    }

    public Bitmap getAvatarBitMap () {
        return avatarBitMap;
    }

    public String getServerUid() {
        return this.serverUid;
    }

    public boolean isImgFlag() { return imgFlag; }

    @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
    public void setAvatar(String avatar) {
        this.avatar = avatar;
        // A null or empty string clears the bitmap instead of being passed to the converter.
        this.avatarBitMap = avatar==null || avatar.isEmpty()?null:CompressedCode.StringToBitMapCircle(avatar);

    }

    public void setAvatarBitMap(Bitmap avatarBitMap) {
        this.avatarBitMap = avatarBitMap;
    }

    public void setId(String id) { this.id = id; }

    public void setImgFlag(boolean imgFlag) { this.imgFlag = imgFlag; }

    public void setServerUid(String serverUid) {
        this.serverUid = serverUid;
    }
}
