/*
 * Builds a plain alert with the app name as its title, the no-external-storage message formatted
 * with an empty argument, and an OK button that only dismisses the dialog.
 */
package com.mivorio.dev283381.app341671;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** The screens' dialog 0: external storage is needed and missing. */
final class DialogFactory {
    private DialogFactory() {
    }

    static Dialog create(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.unable_to_set_no_external_storage, ""))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
