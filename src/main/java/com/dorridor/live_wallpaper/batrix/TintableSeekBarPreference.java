/*
 * A seek bar preference that tints its thumb and progress with the colour from onTintChanged,
 * greying both when disabled, and lets the change listener veto new values. The seek bar is cached
 * at bind time; a tint that arrives earlier is kept in the arrays and applied at bind.
 */
package com.dorridor.live_wallpaper.batrix;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.preference.SeekBarPreference;

public class TintableSeekBarPreference extends SeekBarPreference implements TintPreference{
	/**
	 * The first matching state wins: enabled uses index 0 (the tint), and disabled uses the fixed
	 * grey.
	 */
	public final int[][] stateSets = new int[][]{
		new int[]{ android.R.attr.state_enabled},
		new int[]{-android.R.attr.state_enabled}};
	public final int[] thumbColors = new int[]{
		0,
		0xFF5F5F5F};
	public final int[] progressColors = new int[]{
		0,
		0xFF5F5F5F};
	public SeekBar seekBar;
	public TintableSeekBarPreference(final Context context, final AttributeSet attrs,
	                                 final int defStyleAttr, final int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	public TintableSeekBarPreference(final Context context, final AttributeSet attrs,
	                                 final int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}
	public TintableSeekBarPreference(final Context context, final AttributeSet attrs){
		super(context, attrs);
	}
	public TintableSeekBarPreference(final Context context){
		super(context);
	}
	@Override
	public final void setValue(final int newValue){
		if(newValue!=getValue()){
			if(!callChangeListener(newValue)){
				return;
			}
			super.setValue(newValue);
		}
	}
	@Override
	public final void onTintChanged(final int color){
		thumbColors[0] = color;
		progressColors[0] = color;
		applyTints();
	}
	@Override
	public final void onBindViewHolder(final androidx.preference.PreferenceViewHolder holder){
		super.onBindViewHolder(holder);
		seekBar = (SeekBar) holder.findViewById(R.id.seekbar);
		applyTints();
	}
	/**
	 * Does nothing until a view has been bound.
	 */
	public final void applyTints(){
		if(seekBar != null){
			seekBar.setThumbTintList(new ColorStateList(stateSets, thumbColors));
			seekBar.setProgressTintList(new ColorStateList(stateSets, progressColors));
		}
	}
}
