package com.dorridor.live_wallpaper.batrix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.util.ArrayMap;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The live wallpaper's engines, attached and driven as the wallpaper host drives them. */
@RunWith(RobolectricTestRunner.class)
public class MatrixWallpaperServiceTest {

	/**
	 * Binding with SERVICE_INTERFACE returns the same binder the system wallpaper host talks to.
	 */
	private static IWallpaperService host(MatrixWallpaperService svc) {
		return IWallpaperService.Stub.asInterface(svc.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
	}

	/** The colours the engines reported to the host, in order. */
	private final List<WallpaperColors> reportedColors = new ArrayList<>();

	/** The host attaches an engine for a window token through the service's binder. */
	private MatrixWallpaperService.MatrixEngine attach(MatrixWallpaperService svc, IBinder token, boolean preview) throws Exception {
		// A dynamic proxy stands in for the host connection and records only colour reports; every
		// other call returns null.
		IWallpaperConnection connection = (IWallpaperConnection) Proxy.newProxyInstance(IWallpaperConnection.class.getClassLoader(), new Class<?>[] {IWallpaperConnection.class},
				(proxy, method, args) -> {
					if (method.getName().equals("onWallpaperColorsChanged")) reportedColors.add((WallpaperColors) args[0]);
					return null;
				});
		// The preview flag separates a live preview from the installed wallpaper; FLAG_SYSTEM
		// targets the system wallpaper.
		host(svc).attach(connection, token,
				WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 1080, 1920, new Rect(), 0, WallpaperManager.FLAG_SYSTEM, null);
		// Engine creation is posted to the main looper, so the test idles before reading it.
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the framework's private engine map by token, then the engine it wraps.
		ArrayMap<IBinder, Object> engines = ReflectionHelpers.getField(svc, "mActiveEngines");
		return ReflectionHelpers.getField(engines.get(token), "mEngine");
	}

	@Test
	public void enginesHoldRendererLockPrimaryAndAskForLicenceCheck() throws Exception {
		ElseEngineApplication app = (ElseEngineApplication) RuntimeEnvironment.getApplication();
		ElseEngineNativeInterface ni = ElseEngineApplication.nativeInterface;
		LicenseChecker lc = ElseEngineApplication.engineHelper;
		MatrixWallpaperService svc = Robolectric.buildService(MatrixWallpaperService.class).create().get();
		IBinder primaryToken = new Binder(), previewToken = new Binder();
		MatrixWallpaperService.MatrixEngine primary = attach(svc, primaryToken, false);
		assertEquals(1, ni.refCount);
		// The first non-preview engine becomes the primary.
		assertEquals(primary.engineId, ni.primaryId);
		assertNotNull(ni.batteryReceiver); // density and direction modes are on by default

		// Tint the interface: the system is told no colours while the switch is off, then the glyph colour.
		// An engine reports at most once a second, so each change is given a second.
		ni.onSharedPreferenceChanged(app.getPrefs(), "tint_ui");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		app.getPrefs().edit().putBoolean("tint_ui", true).commit();
		ni.onSharedPreferenceChanged(app.getPrefs(), "tint_ui");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		app.getPrefs().edit().putInt("glyph_red", 255).commit();
		ni.onSharedPreferenceChanged(app.getPrefs(), "glyph_red");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, reportedColors.size());
		assertNull(reportedColors.get(0));
		// 0x0A9D1E is the default glyph colour; raising red to 255 changes only the red byte,
		// giving 0xFF9D1E.
		assertEquals(Color.rgb(0x0A, 0x9D, 0x1E), reportedColors.get(1).getPrimaryColor().toArgb());
		assertEquals(Color.rgb(0xFF, 0x9D, 0x1E), reportedColors.get(2).getPrimaryColor().toArgb());

		MatrixWallpaperService.MatrixEngine preview = attach(svc, previewToken, true);
		assertEquals(2, ni.refCount);
		// A preview attached later leaves the primary id unchanged.
		assertEquals(primary.engineId, ni.primaryId);

		// Shown once a check is due: the check runs and the refusing server locks the primary engine.
		assertFalse(ni.licenseLocked);
		// One millisecond in the past makes a check due, so showing the engine starts one.
		lc.retryAt = System.currentTimeMillis() - 1;
		primary.onVisibilityChanged(true);
		assertEquals(primary.engineId, ni.visibleId);
		assertTrue(lc.checking);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LicenseChecker.LicenseState.NOT_VALID, lc.state);
		assertTrue(ni.licenseLocked);
		// The preview is never locked; a stale hide from the primary engine is ignored.
		preview.onVisibilityChanged(true);
		assertEquals(preview.engineId, ni.visibleId);
		assertFalse(ni.licenseLocked);
		// A hide from an engine that is not the visible one leaves visibleId alone.
		primary.onVisibilityChanged(false);
		assertEquals(preview.engineId, ni.visibleId);
		preview.onVisibilityChanged(false);
		assertEquals(ElseEngineNativeInterface.NO_ID, ni.visibleId);
		long retryAt = lc.retryAt;
		primary.onVisibilityChanged(true);
		assertTrue(ni.licenseLocked);
		// An unchanged retryAt shows no second check ran; the lock comes from the NOT_VALID state
		// already held.
		assertEquals(retryAt, lc.retryAt); // not due again: no second check

		// Touch: events enabled only while touch mode is on.
		int notTouchable = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		// The window is created with FLAG_NOT_TOUCHABLE while touch_mode is 0.
		assertNotEquals(0, (int) ReflectionHelpers.getField(primary, "mWindowFlags") & notTouchable);
		app.getPrefs().edit().putInt("touch_mode", 1).commit();
		ni.onSharedPreferenceChanged(app.getPrefs(), "touch_mode");
		assertTrue(ni.touchActive);
		// Turning on touch mode 1 clears FLAG_NOT_TOUCHABLE on the engine's window.
		assertEquals(0, (int) ReflectionHelpers.getField(primary, "mWindowFlags") & notTouchable);

		// The host detaches the engines: each releases its hold; the last one stops the renderer.
		host(svc).detach(previewToken);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ni.refCount);
		assertFalse(ni.touchListeners.contains(preview));
		host(svc).detach(primaryToken);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ni.refCount);
		// The last detach also clears the primary id.
		assertEquals(ElseEngineNativeInterface.NO_ID, ni.primaryId);
		assertNull(ni.batteryReceiver);
	}
}
