// Stand-in for the Tap ad kit (ad service): the base of its dialogs.
package com.tapsdk.tapad.internal.view.dialog;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
    public void dismissIfShowing() {
        if (getDialog() != null && getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
    }
}
