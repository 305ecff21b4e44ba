/*
 * Holds one country row: display name, dialling code, sort key and index letter. The constructor
 * leaves sortLetters null, and until it is set the comparator and adapter treat the row as "#".
 */
package com.fenlatro.hochat.widget.country;

public class CountrySortModel {
    public String countryName;
    public String countryNumber;
    /** Sortable spelling of the name. */
    public String countrySortKey;
    /** Index letter ("A".."Z" or "#"). */
    public String sortLetters;

    public CountrySortModel(String countryName, String countryNumber, String countrySortKey) {
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.countrySortKey = countrySortKey;
    }
}
