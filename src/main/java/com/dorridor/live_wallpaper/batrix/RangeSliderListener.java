package com.dorridor.live_wallpaper.batrix;

import y1.SliderChangeListener;

public final class RangeSliderListener implements SliderChangeListener {

    public final RangeSliderPreference prefRef;

    public RangeSliderListener(RangeSliderPreference pref) {
        prefRef = pref;
    }

    /**
     * Other changes are presumably synced when the drag ends.
     */
    @Override
    public final void onValueChange(Object slider, boolean fromUser) {
        // sync only changes made by the user while continuous updates are on
        if(prefRef.updatesContinuously && fromUser)
            prefRef.syncValue();
    }
}
