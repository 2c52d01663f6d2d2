/*
 * Mutable holder for a group's name, description and phone list, stored as a JSONArray and filled
 * through setters.
 */
package datastore;

import org.json.JSONArray;

public class FDGroupdata {
    private JSONArray phone;
    private String descriptions = "";
    private String groupName = "";

    /**
     * The two Strings start empty, but phone stays null until setPhoneList is called.
     */
    public FDGroupdata() {
    }

    public String getDescriptions() {
        return descriptions;
    }

    public String getGroupName() {
        return groupName;
    }

    public JSONArray getphone() {
        return phone;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public void setGroupname(String groupName) {
        this.groupName = groupName;
    }

    public void setPhoneList(JSONArray phone) {
        this.phone = phone;
    }
}
