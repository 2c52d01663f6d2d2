/*
 * Carries one email entry of a contact as a mutable bean. Each getter returns its field unchanged,
 * and each setter stores its argument without checks, so a null or empty value passes through as
 * given. Until set, the id is null, the other strings are empty, the numbers are zero and the
 * flags are false.
 */
package contact;

public class Email {
    /**
     * Left null until setId is called, unlike the other string fields, so reading it before then
     * gives null rather than an empty string.
     */
    private String id;
    private String email ="",serverUid ="";
    private int isDeleted =0;
    private int userId=0;
    private boolean emailVerified =false;
    private String firstName ="";
    private String lastName = "";
    private boolean hasAppid = false;

    public String getEmail() {
        return this.email;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getId() {
        return this.id;
    }

    public int getIsDeleted() {
        return this.isDeleted;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getServerUid() {
        return this.serverUid;
    }

    public int getUserId() {
        return this.userId;
    }

    public boolean isEmailVerified() {
        return this.emailVerified;
    }

    public boolean isHasAppid() {
        return this.hasAppid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setHasAppid(boolean hasAppid) {
        this.hasAppid = hasAppid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setServerUid(String serverUid) {
        this.serverUid = serverUid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
