// Stand-in for the outside common library's string lookup (not served by any registry).
package com.tds.common.utils;

import android.content.Context;

public class UIUtils {
    public static String getLocalizedString(Context context, int resId) {
        return context.getString(resId);
    }
}
