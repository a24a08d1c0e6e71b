// Stand-in for the outside common library's dialog fragment (not served by any registry): show() does not throw after state is saved.
package com.tds.common.widgets.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;

public class SafeDialogFragment extends DialogFragment {
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }
}
