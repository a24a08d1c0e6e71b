// Stand-in for the outside common library's dialog fix (not served by any registry): hides the Holo title divider.
package com.tds.common.widgets;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

public class HoloThemeHelper {
    public static void fixHoloDialogBlueLine(Dialog dialog) {
        if (dialog == null) return;
        int id = dialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
        View divider = id == 0 ? null : dialog.findViewById(id);
        if (divider != null) divider.setBackgroundColor(Color.TRANSPARENT);
    }
}
