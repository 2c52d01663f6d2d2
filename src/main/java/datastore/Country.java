package datastore;

/**
 * One country of the address picker, as the countries request returns it: id, name, short name
 * (ISO code) and phone code. Values stay at their defaults until the setters run.
 */
public class Country {
    long id;
    long phoneCode;
    String name;
    String shortName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(long phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
