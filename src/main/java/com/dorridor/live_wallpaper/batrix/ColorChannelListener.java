/*
 * Saves one RGB channel of the glyph colour to the application's shared preferences whenever the
 * user drags that channel's seek bar. It also raises the native interface's tracking flag while a
 * drag is in progress. When the drag ends, it lowers the flag and asks the native interface to
 * notify its colour listeners.
 */
package com.dorridor.live_wallpaper.batrix;

import android.content.SharedPreferences;
import android.widget.SeekBar;

public final class ColorChannelListener implements SeekBar.OnSeekBarChangeListener {
  public final ColorPickerFragment fragment;
  /**
   * Index into the fragment's channelSeekBars, so each seek bar must get the listener built with
   * its own slot.
   */
  public final int channel;

  public ColorChannelListener(ColorPickerFragment fragment, int i) {
    this.fragment = fragment;
    this.channel = i;
  }

  @Override
  public final void onProgressChanged(
      SeekBar seekBar, int progress, boolean fromUser) {
    // Only user drags are persisted; programmatic setProgress from onColorChanged would otherwise
    // write the same values back.
    if (fromUser) {
      ColorPickerFragment fragment = this.fragment;
      int channel = this.channel;
      SharedPreferences preferences =
          ((ElseEngineApplication) fragment.requireActivity().getApplication()).getPrefs();
      SharedPreferences.Editor editor;
      int value;
      String key;
      // 0 = red, 1 = green, 2 = blue; any other channel is ignored
      if (channel == 0) {
        editor = preferences.edit();
        // The value comes from the fragment's seek bar at this channel's slot, not from the
        // progress argument, so a wrongly paired channel would save another bar's value.
        value = fragment.channelSeekBars[channel].getProgress();
        key = "glyph_red";
      } else if (channel == 1) {
        editor = preferences.edit();
        value = fragment.channelSeekBars[channel].getProgress();
        key = "glyph_green";
      } else if (channel == 2) {
        editor = preferences.edit();
        value = fragment.channelSeekBars[channel].getProgress();
        key = "glyph_blue";
      } else {
        return;
      }
      // apply commits asynchronously, so a drag does not block on disk writes.
      editor.putInt(key, value).apply();
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
    // The flag stays set from finger down until onStopTrackingTouch clears it.
    ElseEngineApplication.nativeInterface.tracking = true;
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    ElseEngineNativeInterface nativeInterface =
        ElseEngineApplication.nativeInterface;
    nativeInterface.tracking = false;
    // Listeners are notified only once, after the drag ends, not on every progress step.
    nativeInterface.notifyColorListeners();
  }
}
