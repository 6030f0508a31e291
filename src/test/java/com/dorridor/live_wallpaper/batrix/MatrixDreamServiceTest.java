package com.dorridor.live_wallpaper.batrix;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.SurfaceTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The screen saver draws the shared renderer on a TextureView while dreaming. */
@RunWith(RobolectricTestRunner.class)
public class MatrixDreamServiceTest {

	@Test
	public void dreamShowsRendererWhileDreamingAndReleasesOnDetach() {
		ElseEngineNativeInterface ni = ElseEngineApplication.nativeInterface;
		MatrixDreamService dream = Robolectric.buildService(MatrixDreamService.class).create().get();
		// The dream's window comes from the dream activity the system starts for it.
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
		// onWindowCreated is hidden framework API, so reflection hands the dream the host
		// activity's window.
		ReflectionHelpers.callInstanceMethod(dream, "onWindowCreated",
				ClassParameter.from(android.view.Window.class, host.get().getWindow()));
		// What attach() leaves to run once the window is attached: dreaming is started below instead.
		ReflectionHelpers.setField(dream, "mDispatchAfterOnAttachedToWindow", (Runnable) () -> {});
		// Attaching the window creates the TextureView and takes one hold on the shared renderer.
		host.start().resume().visible();
		assertNotNull(dream.textureView);
		assertEquals(1, ni.refCount);
		assertFalse(dream.isInteractive()); // touch mode is off by default

		// A ready surface alone does not make the engine visible; that waits for
		// onDreamingStarted.
		dream.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
		assertTrue(dream.surfaceReady);
		assertEquals(ElseEngineNativeInterface.NO_ID, ni.visibleId);
		dream.onDreamingStarted();
		assertEquals(dream.engineId, ni.visibleId);
		assertFalse(ni.licenseLocked); // only the wallpaper itself is locked
		dream.onDreamingStopped();
		assertEquals(ElseEngineNativeInterface.NO_ID, ni.visibleId);

		host.pause().stop().destroy(); // the window goes: the dream is detached from it
		// Dropping the last hold also unregisters the battery receiver and removes the dream's
		// touch listener.
		assertEquals(0, ni.refCount);
		assertNull(ni.batteryReceiver);
		assertFalse(ni.touchListeners.contains(dream));
	}
}
