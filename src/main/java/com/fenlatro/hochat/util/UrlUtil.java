/*
 * Percent-encodes and decodes strings as UTF-8 form data, mapping null input to an empty string.
 */
package com.fenlatro.hochat.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlUtil {
    public static String getURLEncoderString(String str) {
        String result = "";
        if (str == null) {
            return "";
        }
        try {
            // Spaces become "+" and reserved characters become escapes, so "a b&c" encodes to
            // "a+b%26c".
            result = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String URLDecoderString(String str) {
        String result = "";
        if (str == null) {
            return "";
        }
        try {
            // Malformed escapes such as "%zz" raise IllegalArgumentException, which is not caught
            // here and reaches the caller.
            result = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

}
