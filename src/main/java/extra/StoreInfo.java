/*
 * Holds one store's record as mutable fields, each read and written through its own getter and
 * setter with no validation or conversion. Nothing here ties fields together, so callers must keep
 * related values, such as latitude and longitude, consistent themselves.
 */
package extra;

public class StoreInfo {
    /**
     * Unset string fields stay null until their setter runs, and every setter stores its argument
     * as given, null included.
     */
    private String currency;
    private String gid;
    private String sAddress;
    private String sAnnoucementDesc;
    private String sAnnoucementTitle;
    private String sCategory;
    private String sCity;
    private String sCountry;
    /**
     * Coordinates default to 0.0 when never set, so an unset location cannot be told apart from a
     * real point at 0.0, 0.0.
     */
    private double sLatitude;
    private double sLongitude;
    private String sName;
    private String sPincode;
    private String sState;
    private String sSubCategory;
    /**
     * Stays 0 unless setsType is called, and no range is enforced.
     */
    private int sType;

    public String getCurrency() {
        return currency;
    }

    public String getGid() {
        return gid;
    }

    /**
     * Accessor names keep the field's s prefix, so they read getsAddress rather than getSAddress;
     * any code matching on accessor names must use these forms.
     */
    public String getsAddress() {
        return sAddress;
    }

    public String getsAnnoucementDesc() {
        return sAnnoucementDesc;
    }

    public String getsAnnoucementTitle() {
        return sAnnoucementTitle;
    }

    public String getsCategory() {
        return sCategory;
    }

    public String getsCity() {
        return sCity;
    }

    public String getsCountry() {
        return sCountry;
    }

    public double getsLatitude() {
        return sLatitude;
    }

    public double getsLongitude() {
        return sLongitude;
    }

    public String getsName() {
        return sName;
    }

    public String getsPincode() {
        return sPincode;
    }

    public String getsState() {
        return sState;
    }

    public String getsSubCategory() {
        return sSubCategory;
    }

    public int getsType() {
        return sType;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setsAddress(String sAddress) {
        this.sAddress = sAddress;
    }

    public void setsAnnoucementDesc(String sAnnoucementDesc) {
        this.sAnnoucementDesc = sAnnoucementDesc;
    }

    public void setsAnnoucementTitle(String sAnnoucementTitle) {
        this.sAnnoucementTitle = sAnnoucementTitle;
    }

    public void setsCategory(String sCategory) {
        this.sCategory = sCategory;
    }

    public void setsCity(String sCity) {
        this.sCity = sCity;
    }

    public void setsCountry(String sCountry) {
        this.sCountry = sCountry;
    }

    /**
     * Accepts any double, including NaN or values outside the usual latitude range, because
     * nothing here checks them.
     */
    public void setsLatitude(double sLatitude) {
        this.sLatitude = sLatitude;
    }

    public void setsLongitude(double sLongitude) {
        this.sLongitude = sLongitude;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public void setsPincode(String sPincode) {
        this.sPincode = sPincode;
    }

    public void setsState(String sState) {
        this.sState = sState;
    }

    public void setsSubCategory(String sSubCategory) {
        this.sSubCategory = sSubCategory;
    }

    public void setsType(int sType) {
        this.sType = sType;
    }
}
