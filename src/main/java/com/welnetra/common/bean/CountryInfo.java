/*
 * Mutable holder for one country entry: a display name, a country code, a compact form and sort
 * letters. Each value is stored and read back through a plain getter and setter pair, and the
 * class is serializable through BaseBean.
 */
package com.welnetra.common.bean;

public class CountryInfo extends BaseBean {
    private String displayCountry;
    private String countryCode;
    /**
     * The getSortLetters and setSortLetters pair reads and writes this field.
     */
    private String mSortLetters;
    private String compactCountry;

    public String getCompactCountry() {
        return compactCountry;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDisplayCountry() {
        return displayCountry;
    }

    public String getSortLetters() {
        return mSortLetters;
    }


    public void setCompactCountry(String compactCountry) {
        this.compactCountry = compactCountry;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDisplayCountry(String displayCountry) {
        this.displayCountry = displayCountry;
    }

    public void setSortLetters(String sortLetters) {
        this.mSortLetters = sortLetters;
    }

}
