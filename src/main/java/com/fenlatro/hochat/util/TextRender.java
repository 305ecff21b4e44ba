/*
 * Builds styled text: one helper places a small square drawable between two strings, and the other
 * colours the middle one of three strings.
 */
package com.fenlatro.hochat.util;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.fenlatro.hochat.MyApplication;

public class TextRender {
    public static SpannableStringBuilder create_diamonstr(String stra, int id, String strb) {

        SpannableStringBuilder span = new SpannableStringBuilder(stra);
        try {
            // The span covers only the first of the two appended spaces: with stra "abc" the image
            // sits at index 3, and index 4 stays a plain gap before strb.
            int startIndex = span.length();
            span.append("  ");
            int endIndex = span.length();
            Drawable b = ContextCompat.getDrawable(MyApplication.getContext(), id);
            // The side length is Display_Height / 52 in whole pixels, e.g. 1920 / 52 = 36.
            b.setBounds(0, 0, Constant.Display_Height / 52, Constant.Display_Height / 52);
            span.setSpan(new CenterAlignImageSpan(b), startIndex, endIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        } finally {
            // Appending in finally adds strb even when the drawable lookup or span setup throws.
            span.append(strb);
        }

        return span;
    }


    public static SpannableStringBuilder createColorText(String before, String content, String after, int id) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(before);
        int len = before.length();
        spannableString.append(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(MyApplication.getContext().getResources().getColor(id));
        // The colour covers exactly content: before "Hi " and content "Bob" give range 3 to 6.
        spannableString.setSpan(colorSpan, len, len + content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.append(after);
        return spannableString;
    }
}
