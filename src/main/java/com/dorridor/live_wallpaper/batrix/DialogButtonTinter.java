/*
 * When an appcompat AlertDialog is shown, sets the text colour of its negative and positive
 * buttons to the tint given at construction. The cast means it only works on that dialog type.
 */
package com.dorridor.live_wallpaper.batrix;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class DialogButtonTinter implements DialogInterface.OnShowListener {
  public final int textColor;

  public DialogButtonTinter(int tint) {
    this.textColor = tint;
  }

  @Override
  public final void onShow(DialogInterface dialogInterface) {
    AlertDialog dialog =
        (AlertDialog) dialogInterface;
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        .setTextColor(this.textColor);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        .setTextColor(this.textColor);
  }
}
