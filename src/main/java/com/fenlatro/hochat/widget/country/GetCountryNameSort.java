package com.fenlatro.hochat.widget.country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetCountryNameSort {

    /** The index letter of a sort key: its first letter A–Z, "#" otherwise, null for an empty key. */
    public String getSortLetterBySortKey(String sortKey) {
        if (sortKey == null || sortKey.trim().isEmpty()) return null;
        String letter = sortKey.trim().substring(0, 1).toUpperCase(Locale.US);
        return letter.matches("[A-Z]") ? letter : "#";
    }

    /** Countries whose name, sort key or dialling code contains str (ignoring case). */
    public List<CountrySortModel> search(String str, List<CountrySortModel> list) {
        ArrayList<CountrySortModel> result = new ArrayList<>();
        String key = str.trim().toUpperCase(Locale.US);
        String digits = key.replace("+", "");
        for (CountrySortModel model : list) {
            boolean byName = model.countryName != null && model.countryName.toUpperCase(Locale.US).contains(key);
            boolean byKey = model.countrySortKey != null && model.countrySortKey.contains(key);
            boolean byCode = !digits.isEmpty() && model.countryNumber != null
                    && model.countryNumber.replace("+", "").contains(digits);
            if (byName || byKey || byCode) result.add(model);
        }
        return result;
    }
}
