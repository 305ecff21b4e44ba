/*
 * Sorts countries by index letter with "#" after every letter, then by sort key within a letter; a
 * null letter counts as "#" and a null key as empty. Example: "B" against "#" gives -1, so B comes
 * first.
 */
package com.fenlatro.hochat.widget.country;

import java.util.Comparator;

/** Orders by index letter ("#" last), then by name. */
public class CountryComparator implements Comparator<CountrySortModel> {

    @Override
    public int compare(CountrySortModel o1, CountrySortModel o2) {
        String l1 = o1.sortLetters == null ? "#" : o1.sortLetters;
        String l2 = o2.sortLetters == null ? "#" : o2.sortLetters;
        if (!l1.equals(l2)) {
            if (l1.equals("#")) return 1;
            if (l2.equals("#")) return -1;
            return l1.compareTo(l2);
        }
        String k1 = o1.countrySortKey == null ? "" : o1.countrySortKey;
        String k2 = o2.countrySortKey == null ? "" : o2.countrySortKey;
        return k1.compareTo(k2);
    }
}
