package com.dorridor.live_wallpaper.batrix;

import android.view.View;
import android.view.ViewGroup.LayoutParams;

import b0.b_2;
import i0.b0_2;
import i0.m_2;
import i0.o_2;

/**
* Grows a view's height by the bottom system bar inset, once
*/
public final class InsetsListener implements m_2 {

	public final View view;

	public InsetsListener(final View view) {
		this.view = view;
	}

	/** {@inheritDoc} */
	@Override
	public final b0_2 a(final View v, final b0_2 insets) {
		// Unregisters itself first, so the height grows only once even if insets are sent again.
		o_2.h.u(view, null);
		final b_2 systemInsets = insets.a(7);
		final int top = systemInsets.b;
		final LayoutParams viewLayoutParams = v.getLayoutParams();
		// Adds the bottom inset to the height in place. With a wrap or match height (negative
		// values) the result is not a real pixel height.
		viewLayoutParams.height += systemInsets.d;
		return o_2.g(v, insets);
	}
	
}
