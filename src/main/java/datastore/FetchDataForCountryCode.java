/*
 * Holds one country's code, short name and full name, each with a setter. A shared comparator
 * sorts lists alphabetically by the full country name.
 */
package datastore;

import java.util.Comparator;

public class FetchDataForCountryCode {
    private String code = "";
    private String shortname = "";
    private String countryname = "";

    public FetchDataForCountryCode(String code, String shortName, String countryName) {
        this.code = code;
        this.shortname = shortName;
        this.countryname = countryName;
    }

    public String getcode() {
        return code;
    }

    public String getcountryname() {
        return countryname;
    }

    public String getshortname() {
        return shortname;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setcountryname(String countryName) {
        this.countryname = countryName;
    }

    public void setshortname(String shortname) {
        this.shortname = shortname;
    }

    /**
     * Compares upper-cased names, so "austria" and "Austria" compare as 0. Unlike the group
     * comparator, it does not trim, so " Zambia" sorts before "Austria" because a space is lower
     * than letters. A null name throws NullPointerException.
     */
    public static final Comparator<FetchDataForCountryCode> countryNameComparator = new Comparator<FetchDataForCountryCode>() {
        @Override
        public int compare(FetchDataForCountryCode fdForCountryCode1, FetchDataForCountryCode fdForCountryCode2) {
            return fdForCountryCode1.getcountryname().toUpperCase().compareTo(fdForCountryCode2.getcountryname().toUpperCase());
        }
    };

}
