/*
 * Dialog button listener whose only action is to dismiss the dialog, whichever button index it is
 * given.
 */
package com.lanravo;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
