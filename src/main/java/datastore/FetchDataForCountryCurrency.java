/*
 * Record of a country's name, short name, ISO value and currency symbol. All four are set once in
 * the constructor and only read afterwards.
 */
package datastore;

public class FetchDataForCountryCurrency {
    private String countryName = "";
    private String countryShortName = "";
    private String countryISO = "";
    private String countrySymbol = "";

    /**
     * All four parameters are Strings, so their order (name, short name, ISO, symbol) is the only
     * thing that keeps them apart.
     */
    public FetchDataForCountryCurrency(String countryName, String countryShortName, String countryISO, String countrySymbol) {
        this.countryName = countryName;
        this.countryShortName = countryShortName;
        this.countryISO = countryISO;
        this.countrySymbol = countrySymbol;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryShortName() {
        return countryShortName;
    }

    public String getCountrySymbol() {
        return countrySymbol;
    }
}
