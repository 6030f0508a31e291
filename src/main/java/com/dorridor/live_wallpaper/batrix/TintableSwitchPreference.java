/*
 * A switch preference whose thumb and track colours come from one tint. The tint colours the
 * checked state, and two greys derived from its darkest channel colour the disabled and unchecked
 * states. Tints are kept in arrays and applied when the switch is bound or the tint changes,
 * whichever comes later.
 */
package com.dorridor.live_wallpaper.batrix;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.SwitchPreferenceCompat;

public class TintableSwitchPreference extends SwitchPreferenceCompat implements TintPreference{
	/**
	 * Order matters because the first matching set wins: enabled and checked, then any disabled
	 * state, then enabled but unchecked.
	 */
	public final int[][] stateSets = new int[][]{
			new int[]{ android.R.attr.state_enabled, android.R.attr.state_checked},
			new int[]{-android.R.attr.state_enabled},
			new int[]{-android.R.attr.state_checked}};
	public final int[] thumbColors = new int[]{
			0,
			0,
			0};
	public final int[] trackColors = new int[]{
			0,
			0,
			0};
	public SwitchCompat switchWidget;
	public TintableSwitchPreference(final Context context, final AttributeSet attrs,
	                                final int defStyleAttr, final int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	public TintableSwitchPreference(final Context context, final AttributeSet attrs,
	                                final int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}
	public TintableSwitchPreference(final Context context, final AttributeSet attrs){
		super(context, attrs);
	}
	public TintableSwitchPreference(final Context context){
		super(context);
	}
	@Override
	public final void onTintChanged(final int color){
		// The greys come from the smallest RGB channel. For 0xFF3366CC the channels are 51, 102
		// and 204, so min is 51, disabled is grey 17 and unchecked is grey 34.
		final int red = Color.red(color);
		final int green = Color.green(color);
		final int blue = Color.blue(color);
		final int min = Math.min(Math.min(red, green), blue);
		thumbColors[0] = color;
		thumbColors[1] = Color.rgb(min/3, min/3, min/3);
		thumbColors[2] = Color.rgb(min*2/3, min*2/3, min*2/3);
		// Each track keeps its thumb's RGB with alpha replaced by 0x4C (76 of 255), so tracks are
		// translucent versions of the thumb colours.
		trackColors[0] = (thumbColors[0] & 0x00FFFFFF)|0x4C000000;
		trackColors[1] = (thumbColors[1] & 0x00FFFFFF)|0x4C000000;
		trackColors[2] = (thumbColors[2] & 0x00FFFFFF)|0x4C000000;
		applyTints();
	}
	@Override
	public final void onBindViewHolder(final androidx.preference.PreferenceViewHolder holder){
		super.onBindViewHolder(holder);
		switchWidget = (SwitchCompat) holder.findViewById(R.id.switchWidget);
		applyTints();
	}
	/**
	 * Does nothing before binding; each call builds new lists from the current array contents.
	 */
	public final void applyTints(){
		if (switchWidget !=null){
			switchWidget.setThumbTintList(new ColorStateList(stateSets, thumbColors));
			switchWidget.setTrackTintList(new ColorStateList(stateSets, trackColors));
		}
	}
}
