package com.dorridor.live_wallpaper.batrix;

import android.content.DialogInterface;

import androidx.appcompat.app.d;

/**
 * Gives both dialog buttons the same text colour when the dialog is shown.
 */
public final class DialogButtonTinter implements DialogInterface.OnShowListener {
  public final int textColor;

  public DialogButtonTinter(int tint) {
    this.textColor = tint;
  }

  @Override
  public final void onShow(DialogInterface dialogInterface) {
    d dialog =
        (d) dialogInterface;
    // The buttons are only available after the dialog is shown, which is why this runs in onShow.
    dialog.c(DialogInterface.BUTTON_NEGATIVE)
        .setTextColor(this.textColor);
    dialog.c(DialogInterface.BUTTON_POSITIVE)
        .setTextColor(this.textColor);
  }
}
