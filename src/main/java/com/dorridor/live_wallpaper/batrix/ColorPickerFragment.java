/*
 * Shows the glyph colour editor as a dialog docked to the screen edge, with one seek bar per RGB
 * channel, a hex text field and tinted preview controls. onColorChanged receives colours as a
 * native-interface colour listener and makes every control show the new colour. The fragment
 * unregisters itself in onDestroyView.
 */
package com.dorridor.live_wallpaper.batrix;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;

public class ColorPickerFragment
    extends androidx.appcompat.app.AppCompatDialogFragment
    implements ElseEngineNativeInterface.ColorChangeListener {
  public static final int DEFAULT_INDEX;

  static {
    DEFAULT_INDEX = 0;
  }

  /**
   * Slots are red, green, blue in that order, matching ColorChannelListener's channel numbers;
   * they are null until assigned, and onColorChanged dereferences all three.
   */
  public final AppCompatSeekBar[] channelSeekBars = {null, null, null};
  public AppCompatEditText hexInput;
  public AppCompatImageButton previewButton;
  public Button previewText;

  /**
   * Splits the colour into 8-bit channels and drops alpha, e.g. 0xFF336699 stores red 51, green
   * 102, blue 153.
   */
  public static void save(ColorPickerFragment fragment, int color) {
    ((ElseEngineApplication) fragment.requireActivity().getApplication()).getPrefs().edit()
        .putInt("glyph_red", Color.red(color))
        .putInt("glyph_green", Color.green(color))
        .putInt("glyph_blue", Color.blue(color))
        .apply();
  }

  @Override
  public final void onStart() {
    super.onStart();
    // getDialog is null when the fragment is not showing a dialog, so there is nothing to size.
    if (this.getDialog() != null) {
      Window window = this.getDialog().getWindow();
      window.setDimAmount(0);
      WindowManager.LayoutParams attributes = window.getAttributes();
      int width = attributes.width;
      DisplayMetrics metrics = this.getResources().getDisplayMetrics();
      float density = metrics.density;
      // dock the dialog to the bottom (portrait) or right edge (landscape), at most 400dp wide
      switch (this.getResources().getConfiguration().orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
          window.setGravity(Gravity.BOTTOM);
          // Example: density 2.5 gives (int)(1000 + 0.5) = 1000 px, capped at the screen width; an
          // undefined orientation keeps the window's existing width.
          width = Math.min(metrics.widthPixels,
              (int)(density * 400 + 0.5f));
          break;
        case Configuration.ORIENTATION_LANDSCAPE:
          window.setGravity(Gravity.RIGHT);
          // In landscape the cap is heightPixels, the shorter screen side.
          width = Math.min(metrics.heightPixels,
              (int)(density * 400 + 0.5f));
          break;
      }
      window.setLayout(width, attributes.height);
    }
  }

  @Override
  public final Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.requireActivity());
    builder.setView(R.layout.color_dialog_fragment);
    builder.setTitle(R.string.color);
    // The button has no listener and just dismisses the dialog; channel changes are already saved
    // while dragging.
    builder.setPositiveButton(android.R.string.yes, null);
    AlertDialog dialog = builder.create();
    dialog.setOnShowListener(
        new ColorDialogShowListener(this, dialog));
    return dialog;
  }

  @Override
  public final void onColorChanged(int colorValue) {
    int textValue = 0;
    // Text that is not six characters, or does not parse, leaves textValue at 0.
    if (hexInput.length() == 6) {
      Editable textFromInput = hexInput.getText();
      try {
        textValue = Color.parseColor("#" + textFromInput);
      }
      catch (IllegalArgumentException ignored) {}
    }
    // "#RRGGBB" parses to an opaque colour, so the text is rewritten only when an opaque
    // colorValue differs from it; a matching entry is left alone while the user types.
    if (colorValue != textValue)
      hexInput.setText(
          String.format("%06X", 0xFFFFFF & colorValue));

    // accent colour: the picked colour blended halfway towards white
    int tint = Color.rgb(Color.red(colorValue) / 2 + 128,
                         Color.green(colorValue) / 2 + 128,
                         Color.blue(colorValue) / 2 + 128);

    previewText.setTextColor(tint);
    previewButton.setImageTintList(ColorStateList.valueOf(tint));

    // These cursor and selection-handle getters exist only from API 29.
    if (Build.VERSION.SDK_INT >= 29) {
      hexInput.getTextCursorDrawable().setTint(tint);
      hexInput.getTextSelectHandle().setTint(tint);
      hexInput.getTextSelectHandleLeft().setTint(tint);
      hexInput.getTextSelectHandleRight().setTint(tint);
    }

    hexInput.getBackground().setTint(tint);

    for (AppCompatSeekBar seekBar : channelSeekBars) {
      seekBar.getThumb().setTint(tint);
      seekBar.getProgressDrawable().setTint(tint);
    }
    // These programmatic updates reach ColorChannelListener with fromUser false.
    channelSeekBars[0].setProgress(Color.red(colorValue));
    channelSeekBars[1].setProgress(Color.green(colorValue));
    channelSeekBars[2].setProgress(Color.blue(colorValue));
  }

  @Override
  public final void onDestroyView() {
    // Unregistering before the views go away stops later colour changes from reaching destroyed
    // widgets.
    ElseEngineApplication.nativeInterface.colorListeners
        .remove(this);
    super.onDestroyView();
  }
}
