/*
 * A preference category whose title text colour follows the tint it is sent. The tint may arrive
 * before or after binding: onTintChanged stores the colour and paints any cached title, and
 * onBindViewHolder caches the newly bound title and paints it with the stored colour. Until a tint
 * arrives the stored colour is 0, which is fully transparent.
 */
package com.dorridor.live_wallpaper.batrix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;

public class TintablePreferenceCategory extends PreferenceCategory implements TintPreference{
	public int tintColor;
	public TextView titleView;
	public TintablePreferenceCategory(final Context context){
		super(context);
	}
	public TintablePreferenceCategory(final Context context, final AttributeSet attrs){
		super(context, attrs);
	}
	public TintablePreferenceCategory(final Context context, final AttributeSet attrs,
	                                  final int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}
	public TintablePreferenceCategory(final Context context, final AttributeSet attrs,
	                                  final int defStyleAttr, final int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	@Override
	public final void onTintChanged(final int color){
		this.tintColor = color;
		if(titleView != null)
			titleView.setTextColor(color);
	}
	@Override
	public final void onBindViewHolder(final androidx.preference.PreferenceViewHolder holder){
		super.onBindViewHolder(holder);
		// Looked up again on every bind, because the holder may be a recycled view.
		titleView = (TextView) holder.findViewById(android.R.id.title);
		if(titleView != null)
			titleView.setTextColor(tintColor);
	}
}
