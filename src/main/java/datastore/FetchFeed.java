/*
 * Collects what one feed entry carries about a store: gid and names, category and subcategory, an
 * announcement title and description, a full address with coordinates, a currency, a list of
 * FetchPro products and a list of FetchName common members. The constructor takes all twenty
 * values at once, and every field also has its own setter, so an entry can be built in one step
 * and patched later. Both lists are stored as the references passed in, not copied.
 */
package datastore;

import java.util.List;

public class FetchFeed {
    String gid, handleName, storeName, description, catg, subCatg,
            announceDesc, announceTitle, address, country, city, state, pinCode,currency,names;
    double latitude = 0;
    double longitude = 0;
    /**
     * Held by reference. Changing the list that was passed in, or the one returned by getProArr or
     * getCommonMembers, changes this entry's contents too.
     */
    List<FetchPro> proArr;
    List<FetchName> commonMembers;
    /**
     * Stored on its own. Nothing in this class ties it to the size of proArr or commonMembers, so
     * callers set it to whatever count they need.
     */
    int size=0;


    /**
     * Parameter order differs from field order: latitude and longitude follow pinCode, then come
     * the two lists, then size, names and currency. names and currency are both Strings, so
     * swapping them compiles silently.
     */
    public FetchFeed(String gid, String handleName, String storeName, String description, String catg, String subCatg,
                     String announceDesc, String announceTitle, String address, String country,
                     String city, String state, String pinCode, double latitude, double longitude, List<FetchPro> proArr, List<FetchName> commonMembers,int size,String names,String currency) {
        this.gid = gid;
        this.handleName = handleName;
        this.storeName = storeName;
        this.description = description;
        this.catg = catg;
        this.subCatg = subCatg;
        this.announceDesc = announceDesc;
        this.announceTitle = announceTitle;
        this.address = address;
        this.country = country;
        this.city = city;
        this.state = state;
        this.pinCode = pinCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.proArr = proArr;
        this.commonMembers = commonMembers;
        this.size = size;
        this.names = names;
        this.currency = currency;
    }

    public String getAddress() {
        return address;
    }

    public String getAnnounceDesc() {
        return announceDesc;
    }

    public String getAnnounceTitle() {
        return announceTitle;
    }

    public String getCatg() {
        return catg;
    }

    public String getCity() {
        return city;
    }

    public List<FetchName> getCommonMembers() {
        return commonMembers;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getGid() {
        return gid;
    }

    public String getHandleName() {
        return handleName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * A single String, separate from the commonMembers list. This class never builds one from the
     * other.
     */
    public String getNames() {
        return names;
    }

    public String getPinCode() {
        return pinCode;
    }

    public List<FetchPro> getProArr() {
        return proArr;
    }

    public int getSize() {
        return size;
    }

    public String getState() {
        return state;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getSubCatg() {
        return subCatg;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAnnounceDesc(String announceDesc) {
        this.announceDesc = announceDesc;
    }

    public void setAnnounceTitle(String announceTitle) {
        this.announceTitle = announceTitle;
    }

    public void setCatg(String catg) {
        this.catg = catg;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCommonMembers(List<FetchName> commonMembers) {
        this.commonMembers = commonMembers;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setHandleName(String handleName) {
        this.handleName = handleName;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setProArr(List<FetchPro> proArr) {
        this.proArr = proArr;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setSubCatg(String subCatg) {
        this.subCatg = subCatg;
    }
}
