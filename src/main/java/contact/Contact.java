package contact;

import java.util.ArrayList;
import java.util.List;

/**
 * One phone-book contact as ContactLoader reads it: the local contact id, the names, and its
 * numbers, number types and e-mail addresses. phoneTypes lines up with phoneNums by index. Names
 * start empty, never null.
 */
public class Contact {
    public int id;
    public List<String> phoneNums = new ArrayList<String>();
    public List<String> phoneTypes = new ArrayList<String>();
    public List<String> email_address = new ArrayList<String>();
    private String firstName = "";
    private String lastName = "";
    private String displayName = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
