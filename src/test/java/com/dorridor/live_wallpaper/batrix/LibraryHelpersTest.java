/*
 * Checks two library helpers under Robolectric. toList returns the shared empty list, a JDK
 * singleton list or an ArrayList depending on how many elements the iterable yields.
 * createThemedContext wraps a base context only when the attribute set carries a
 * materialThemeOverlay, and returns a context it already themed unchanged.
 */
package com.dorridor.live_wallpaper.batrix;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import collections.IterableToListKt;
import collections.IteratorIterable;
import emptylists.EmptyListHolder;
import theme.ThemeOverlays;

/** The collection helper toList and the themed-context helper. */
@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {

	/**
	 * Passes the arguments' iterator inside an IteratorIterable, so the helper is driven by
	 * iteration rather than being handed a List.
	 */
	private static List<?> toList(Object... items) {
		return IterableToListKt.toList(new IteratorIterable(Arrays.asList(items).iterator()));
	}

	@Test
	public void toListPicksEmptySingletonOrList() {
		assertSame(EmptyListHolder.INSTANCE, toList());
		List<?> one = toList("a");
		assertEquals(Collections.singletonList("a"), one);
		// Compares the exact class, because equals alone would also pass for a one-element
		// ArrayList.
		assertSame(Collections.singletonList("a").getClass(), one.getClass());
		List<?> many = toList("a", "b", "c");
		assertEquals(Arrays.asList("a", "b", "c"), many);
		// Three elements give a real ArrayList rather than one of the shared or singleton forms.
		assertTrue(many instanceof ArrayList);
	}

	@Test
	public void themedContextWrapsOnce() {
		Context base = RuntimeEnvironment.getApplication();
		AttributeSet overlay = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.Material3.Dark").build();
		Context themed = ThemeOverlays.createThemedContext(base, overlay, 0, 0);
		assertNotSame(base, themed);
		// Wrapping a second time with the same overlay gives back the same object, so the theme is
		// not layered twice.
		assertSame(themed, ThemeOverlays.createThemedContext(themed, overlay, 0, 0));
		// An empty attribute set names no overlay, so the base context comes back as it is.
		assertSame(base, ThemeOverlays.createThemedContext(base, Robolectric.buildAttributeSet().build(), 0, 0));
	}
}
