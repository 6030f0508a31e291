/*
 * Once an AlertDialog is shown, sets its negative button's text to the stored color; the listener
 * waits for onShow because the dialog's buttons can only be fetched after it is shown.
 */
package com.dorridor.live_wallpaper.batrix;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class ButtonColorListener implements DialogInterface.OnShowListener {
    public final int color;

    public ButtonColorListener(int color) {
        super();
        this.color = color;
    }

    @Override
    public final void onShow(DialogInterface idialog) {
        ((AlertDialog) idialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
    }
}
