/*
 * Tints the parent's rangeSlider with the colour from onTintChanged and sets fixed sizes and
 * behaviour on it at bind time. Colours live in arrays that stay in place, so a tint arriving
 * before binding is applied once the view is bound, and one arriving later is applied at once.
 */
package com.dorridor.live_wallpaper.batrix;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import com.google.android.material.slider.LabelFormatter;

public class TintableRangeSliderPreference extends RangeSliderPreference implements TintPreference {
    /**
     * ColorStateList uses the first matching state set: enabled gets index 0 (the tint, 0 and so
     * transparent until set), and disabled gets a fixed grey.
     */
    public final int[][] stateSets = new int[][]{
            new int[]{ android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_enabled}};
    public final int[] thumbColors = new int[]{
            0,
            0xFF5F5F5F};
    public final int[] trackColors = new int[]{
            0,
            0xFF5F5F5F};
    public TintableRangeSliderPreference(final Context context, final AttributeSet attrs){
        super(context, attrs);
    }
    public TintableRangeSliderPreference(final Context context, final AttributeSet attrs,
                                         final int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }
    @Override
    public final void onTintChanged(final int color){
        thumbColors[0] = color;
        trackColors[0] = color;
        applyTints();
    }
    @Override
    public final void onBindViewHolder(final androidx.preference.PreferenceViewHolder holder){
        super.onBindViewHolder(holder);
        applyTints();
        // Converts dp to pixels with rounding; at density 3 the thumb is (int)(18+0.5)=18 px, the
        // halo 27 px and the track 6 px.
        final float scale =  getContext().getResources().getDisplayMetrics().density;
        rangeSlider.setThumbRadius((int) (6 * scale + 0.5f));
        rangeSlider.setHaloRadius((int) (9 * scale + 0.5f));
        rangeSlider.setTrackHeight((int) (2 * scale + 0.5f));
        rangeSlider.setTickVisible(false);
        // The inactive track is white at alpha 50 of 255, whatever the tint.
        rangeSlider.setTrackInactiveTintList(ColorStateList.valueOf(Color.argb(50, 255, 255, 255)));
        // Keeps the two thumbs at least 10 value units apart.
        rangeSlider.setMinSeparationValue(10);
        rangeSlider.setLabelBehavior(LabelFormatter.LABEL_GONE);
    }
    /**
     * Does nothing before binding; each call builds new lists from the current array contents.
     */
    public final void applyTints(){
        if(rangeSlider != null){
            rangeSlider.setThumbTintList(new ColorStateList(stateSets, thumbColors));
            rangeSlider.setHaloTintList(new ColorStateList(stateSets, thumbColors));
            rangeSlider.setTrackActiveTintList(new ColorStateList(stateSets, trackColors));
        }
    }
}
