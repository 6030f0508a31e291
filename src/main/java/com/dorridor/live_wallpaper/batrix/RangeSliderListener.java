package com.dorridor.live_wallpaper.batrix;

import com.google.android.material.slider.RangeSlider;

public final class RangeSliderListener implements RangeSlider.OnChangeListener {

    public final RangeSliderPreference prefRef;

    public RangeSliderListener(RangeSliderPreference pref) {
        prefRef = pref;
    }

    /**
     * Other changes are presumably synced when the drag ends.
     */
    @Override
    public final void onValueChange(RangeSlider slider, float value, boolean fromUser) {
        // sync only changes made by the user while continuous updates are on
        if(prefRef.updatesContinuously && fromUser)
            prefRef.syncValue();
    }
}
