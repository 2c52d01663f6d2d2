/*
 * Collects the email id, phone id, names, status and block value for one uid entry. Unlike a plain
 * bean, the name and status setters ignore input they cannot use, and the photo id and deletion
 * setters discard their argument.
 */
package contact;

public class UidDataClass {
    private int emailId = 0;
    private int phoneId = 0;
    private String firstName ="";
    private String lastName ="";
    private String status="";
    private int block =0;
    private int isPhoneDeleted =0;
    private int isEmailDeteted =0;

    public int getBlock() {
        return this.block;
    }

    public int getEmailId() {
        return this.emailId;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public int getPhoneId() {
        return this.phoneId;
    }

    public String getStatus() {
        return this.status;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public void setEmailId(int emailId) {
        this.emailId = emailId;
    }

    public void setFirstName(String firstName) {
        // Null or empty input leaves the current first name in place, so a blank value never
        // replaces one set earlier.
        if(firstName!=null && !firstName.isEmpty())
            this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        // Only null is ignored here, so an empty string does replace the last name.
        if(lastName!=null) {
            this.lastName = lastName;
        }
    }

    public void setPhoneId(int phoneId) {
        this.phoneId = phoneId;
    }

    // Accepted but not stored.
    public void setPhotoId(String photoId) {}

    public void setStatus(String status) {
        if(status!=null) {
            this.status = status;
        }
    }

    // Accepted but not stored.
    public void setUidDeleted(int isDeleted) {}

}
