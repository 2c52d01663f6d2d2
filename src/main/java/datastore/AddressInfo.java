/*
 * Holds one postal address with its map coordinates. The constructor sets every field, and only
 * getters follow, so a record cannot be changed through this class after it is created.
 */
package datastore;

public class AddressInfo {
    private  int id;
    private  String address;
    private  String country;
    private  String state;
    private  String city;
    private  String landMark;
    private  String pincode;
    private  double latitude;
    private  double longitude;

    /**
     * Parameter order is the only guard here, because neighbouring parameters share a type.
     * Swapping city and state, or latitude and longitude, compiles without error but stores the
     * wrong values.
     */
    public AddressInfo(int id,String address, String country, String state,
                       String city, String landMark, String pincode, double latitude, double longitude) {
        this.id = id;
        this.address = address;
        this.country = country;
        this.state = state;
        this.city = city;
        this.landMark = landMark;
        this.pincode = pincode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public int getId() {
        return id;
    }

    public String getLandMark() {
        return landMark;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPincode() {
        return pincode;
    }

    public String getState() {
        return state;
    }
}
