/*
 * Mutable record that links a city id and name to a state id. There is no constructor, so the ids
 * start at 0 and the name at null until the setters run.
 */
package datastore;

public class City {
    long cityId,stateId;
    String cityName;

    public long getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public long getStateId() {
        return stateId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setStateId(long stateId) {
        this.stateId = stateId;
    }
}
