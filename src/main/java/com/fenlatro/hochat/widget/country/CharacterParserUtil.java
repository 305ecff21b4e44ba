package com.fenlatro.hochat.widget.country;

import java.text.Normalizer;
import java.util.Locale;

/** Turns a name into a plain sortable spelling: accents dropped, upper case. */
public class CharacterParserUtil {

    public String getSelling(String chs) {
        if (chs == null) return "";
        String plain = Normalizer.normalize(chs.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return plain.toUpperCase(Locale.US);
    }
}
