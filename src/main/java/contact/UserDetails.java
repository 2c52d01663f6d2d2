/*
 * Represents one user shown in a contact list, with names, a display name, a colour code,
 * selection and visibility flags, and public lists for emails, phones and further data. compareTo
 * orders users by display name alone, while equals and hashCode decide identity from the id plus
 * trimmed, case-insensitive names, so sort order and equality follow different rules.
 */
package contact;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class UserDetails implements Comparable<UserDetails> {
    private int id=0;
    private String firstName ="",lastName="";
    /**
     * Public and not final, so callers can add to these lists or replace them, and each starts as
     * an empty ArrayList.
     */
    public List<String> emails=new ArrayList<>();
    public List<String> phones=new ArrayList<>();
    private String displayName="",colorCode= "";
    private boolean checked= false;
    private int isDeleted=0;
    private boolean  isShown =true;
    /**
     * The references are final, so these lists cannot be replaced, but any caller can still change
     * their contents.
     */
    public final List<String> data1 = new ArrayList<>();
    public final List<String> data2 = new ArrayList<>();
    public final List<String> data3 = new ArrayList<>();
    public final List<String> data4 = new ArrayList<>();
    public final List<String> imgData5 = new ArrayList<>();
    private String localContactId="";


    @Override
    public int compareTo(@NonNull UserDetails another) {
        // Uses case-sensitive String.compareTo, which compares UTF-16 code units. For example,
        // "Zoe" sorts before "adam" because 'Z' (90) is below 'a' (97).
        return this.getDisplayName().compareTo(another.getDisplayName());
    }

    @Override
    public boolean equals(Object obj) {

        UserDetails u = (UserDetails) obj;


        // Both sides are trimmed before the case-insensitive comparisons, so " Ann " and "ann"
        // count as the same first name, while the ids must match exactly.
        return (this.id==u.id && this.displayName.trim().compareToIgnoreCase(u.displayName.trim())==0 && this.firstName.trim().compareToIgnoreCase(u.getFirstName().trim())==0 && this.lastName.trim().compareToIgnoreCase(u.getLastName().trim())==0);

    }

    @Override
    public int hashCode() {
        // Based on id alone so that users equal under the case-insensitive name match share a hash.
        return this.id;
    }

    public String getColorCode() {
        return this.colorCode;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public int getId() {
        return this.id;
    }

    public int getIsDeleted() {
        return this.isDeleted;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getLocalContactId() {
        return this.localContactId;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isShown() {
        return this.isShown;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setIsShown(boolean isShown) {
        this.isShown = isShown;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLocalContactId(String localContactId) {
            this.localContactId = localContactId;
    }
}
