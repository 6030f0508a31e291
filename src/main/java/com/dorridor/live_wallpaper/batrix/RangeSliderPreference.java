package com.dorridor.live_wallpaper.batrix;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.slider.RangeSlider;

import java.util.ArrayList;
import java.util.List;

/**
 * Preference with a range slider for the lower and upper charge percent. The pair is stored as a
 * string of two whole percents, e.g. "15,70".
 */
public class RangeSliderPreference extends Preference {
    /**
     * Created with the preference and replaced by the bound view, so values can be set before the
     * row is shown.
     */
    public RangeSlider rangeSlider;
    /**
     * The last accepted pair, lower then upper. The slider is reset to it when the change listener
     * rejects a move.
     */
    public List<Float> values;
    public boolean updatesContinuously = true;
    public RangeSliderPreference(final Context context, final AttributeSet attrs){
        super(context, attrs);
        init(context);
    }
    public RangeSliderPreference(final Context context, final AttributeSet attrs,
                                 final int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(final Context context){
        setLayoutResource(R.layout.preference_range_slider);
        rangeSlider = new RangeSlider(context);
        // Starts from the resource default until onSetInitialValue reads the stored pair. A
        // default that fails to parse leaves this list empty.
        values = parseRange(context.getString(R.string.charge_range_default));
    }
    @Override
    protected void onSetInitialValue(final Object defaultValue){
        // Uses the default string when nothing is stored, so defaultValue must be a String. A
        // result that is not two values leaves values unchanged.
        final ArrayList<Float> stored = parseRange(getPersistedString((String) defaultValue));
        if(stored.size() == 2)
            values = stored;
    }
    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder){
        super.onBindViewHolder(holder);
        rangeSlider = (RangeSlider) holder.findViewById(R.id.range_slider);
        // A bound view may be reused, so clearing first keeps exactly one listener on it.
        rangeSlider.clearOnChangeListeners();
        // These are whole percents from 0 to 100 in steps of 1, the same rule that
        // parseRangeStrict enforces.
        rangeSlider.setValueFrom(0);
        rangeSlider.setValueTo(100);
        rangeSlider.setStepSize(1);
        rangeSlider.setValues(values);
        rangeSlider.addOnChangeListener(new RangeSliderListener(this));
    }
    /**
     * Stores the slider values if they differ from the stored ones.
     */
    public void syncValue(){
        // List equality compares element by element, so a commit happens only when a thumb has
        // actually moved.
        if(!rangeSlider.getValues().equals(values))
            commitValues();
    }
    /**
     * Stores the slider values if the change listener accepts them, else puts the stored ones back.
     */
    public void commitValues(){
        final List<Float> newValues = rangeSlider.getValues();
        if(callChangeListener(newValues)){
            values = newValues;
            // Stored as rounded whole percents, e.g. 15.0 and 70.0 become "15,70".
            persistString(Math.round(newValues.get(0)) + "," + Math.round(newValues.get(1)));
        } else {
            rangeSlider.setValues(values);
        }
    }
    /**
     * Like {@link #parseRangeStrict(String)}, but gives an empty list for bad input.
     */
    public static ArrayList<Float> parseRange(final String string){
        try {
            return parseRangeStrict(string);
        } catch (final RuntimeException e) {
            return new ArrayList<>();
        }
    }
    /**
     * Parses "lower,upper", two whole percents with 0 <= lower <= upper <= 100; throws otherwise.
     */
    public static ArrayList<Float> parseRangeStrict(final String string){
        // split drops trailing empty strings, so "15," gives one part and is rejected, and ""
        // gives one empty part.
        final String[] parts = string.split(",");
        if(parts.length != 2)
            throw new IllegalArgumentException("Expected two values: " + string);
        // trim allows spaces around the comma, as in "15, 70".
        final int lower = Integer.parseInt(parts[0].trim());
        final int upper = Integer.parseInt(parts[1].trim());
        if(lower < 0 || upper > 100 || lower > upper)
            throw new IllegalArgumentException("Values out of range: " + string);
        final ArrayList<Float> range = new ArrayList<>();
        range.add((float) lower);
        range.add((float) upper);
        return range;
    }
}
