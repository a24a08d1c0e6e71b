// Stand-in for the outside common library's language helper (not served by any registry).
package com.tds.common.localize;

import java.util.Locale;

public class LocalizeManager {
    /** The device's language, e.g. "zh_CN" or "en_US" ("en" when the locale has no country). */
    public static String getPreferredLanguageString() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
