/*
 * Joins a given name and a family name into one display string, ordered by the default locale's
 * language.
 */
package com.sydato.android.util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Locale-aware formatting of people's names.
 */
public class LocaleUtil {

    private LocaleUtil() {
    }

    /**
     * The full name in the order the current language writes it: family name first for Japanese,
     * Chinese and Korean. A missing part is left out.
     */
    public static String getName(String first, String last) {
        boolean hasFirst = !TextUtils.isEmpty(first);
        boolean hasLast = !TextUtils.isEmpty(last);
        if (!hasFirst) {
            return hasLast ? last : "";
        }
        if (!hasLast) {
            return first;
        }
        String language = Locale.getDefault().getLanguage();
        // For ja, first Taro and last Yamada give Yamada Taro; for en they give Taro Yamada. Both
        // parts empty give an empty string.
        if ("ja".equals(language) || "zh".equals(language) || "ko".equals(language)) {
            return last + " " + first;
        }
        return first + " " + last;
    }
}
