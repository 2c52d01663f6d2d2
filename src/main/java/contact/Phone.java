/*
 * Carries one phone entry of a contact as a mutable bean whose getters return their fields
 * unchanged and whose setters store their arguments without checks. Strings other than the id
 * start empty, and numbers start at zero.
 */
package contact;

public class Phone {
    /**
     * Starts null until setId is called.
     */
    private String id;
    private String phone ="",serverId ="";
    /**
     * Boxed Boolean rather than boolean, so setIsAppId(null) is stored and getIsAppId then returns
     * null; unboxing that result in a condition would throw NullPointerException.
     */
    private Boolean isAppId =false;
    /**
     * Stored as an int with no range check, starting at 0.
     */
    private int isDeleted =0;
    private int userId=0;
    private String phoneType ="";
    private String firstName ="";
    private String lastName ="";

    public String getFirstName() {
        return this.firstName;
    }

    public String getId() {
        return this.id;
    }

    public Boolean getIsAppId() {
        return this.isAppId;
    }

    public int getIsDeleted() {
        return this.isDeleted;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getPhoneType() {
        return this.phoneType;
    }

    public String getServerId() {
        return this.serverId;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAppId(Boolean isAppId) {
        this.isAppId = isAppId;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
