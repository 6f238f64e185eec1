/*
 * Scans each inserted range and keeps only a-z, A-Z and 0-9.
 */
package com.yy.util.text;

import android.text.InputFilter;
import android.text.Spanned;

/** Lets only ASCII letters and digits into a password field. */
public class PasswordInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                kept.append(c);
            }
        }
        // Returning null keeps the input as typed; otherwise the kept characters replace it, so
        // pasting "ab-1" inserts "ab1".
        return kept.length() == end - start ? null : kept;
    }
}
