/*
 * Shows the shared native renderer as a screen-saver dream on a full-screen TextureView. When
 * attached, it takes an engine id from the shared native interface and subscribes to touch-mode
 * changes. The texture callbacks create and size the native surface. Visibility is switched on
 * only once both the surface is ready and dreaming has started, whichever happens second, and
 * switched off when either ends. Detaching unsubscribes, reports the surface gone and releases the
 * id.
 */
package com.dorridor.live_wallpaper.batrix;

import android.graphics.SurfaceTexture;
import android.service.dreams.DreamService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

public class MatrixDreamService extends DreamService 
		implements
		TextureView.SurfaceTextureListener,
		ElseEngineNativeInterface.TouchModeListener,
		View.OnTouchListener
{

	public TextureView textureView = null;
	public Surface surface = null;
	/**
	 * Both surfaceReady and dreaming must be true before the engine is told this client is
	 * visible.
	 */
	public boolean surfaceReady = false;
	public int engineId;
	public boolean dreaming = false;

	@Override
	public final void onAttachedToWindow() {
		// Immersive sticky full screen with hidden navigation.
		getWindow().getDecorView().setSystemUiVisibility(5894);
		textureView = new TextureView(this);
		textureView.setSurfaceTextureListener(this);
		textureView.setOnTouchListener(this);
		setContentView(textureView);

		// Before the surface exists, the view is sized to the full physical display from
		// getRealMetrics, then reset to MATCH_PARENT once the texture is available.
		ViewGroup.LayoutParams params = textureView.getLayoutParams();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		params.width = metrics.widthPixels;
		params.height = metrics.heightPixels;

		// The id must be taken before any surface callback uses engineId. Applying the current
		// touch mode at once keeps setInteractive in step with the preference.
		engineId = ElseEngineApplication.nativeInterface.acquire();
		ElseEngineApplication.nativeInterface.touchListeners.add(this);
		onTouchModeChanged(ElseEngineApplication.nativeInterface.touchActive);
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		setFullscreen(true);
		// Starts non-interactive; onAttachedToWindow then applies the stored touch mode.
		setInteractive(false);
		setScreenBright(false);
	}

	@Override
	public final void onDreamingStarted() {
		dreaming = true;
		if (surfaceReady) ElseEngineApplication.nativeInterface.setVisible(engineId, true, surface);
	}

	@Override
	public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
		ViewGroup.LayoutParams params = textureView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;

		surface = new Surface(surfaceTexture);
		ElseEngineApplication.nativeInterface.surfaceCreated(surface);
		// Reuses the size-change path, which marks the surface ready and shows the dream if
		// dreaming already started.
		onSurfaceTextureSizeChanged(surfaceTexture, w, h);
	}

	@Override
	public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h) {
		surfaceReady = true;
		// Sends the view's own width and height rather than the callback's w and h.
		ElseEngineApplication.nativeInterface.surfaceChanged(engineId, textureView.getWidth(), textureView.getHeight());
		if (dreaming) ElseEngineApplication.nativeInterface.setVisible(engineId, true, surface);
	}

	@Override
	public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// Hides before destroying, and returning true lets the TextureView release the
		// SurfaceTexture.
		if (dreaming) ElseEngineApplication.nativeInterface.setVisible(engineId, false, surface);
		surfaceReady = false;
		ElseEngineApplication.nativeInterface.surfaceDestroyed();
		surface.release();
		surface = null;
		return true;
	}

	@Override
	public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}

	@Override
	public final void onDreamingStopped() {
		dreaming = false;
		if (surfaceReady) ElseEngineApplication.nativeInterface.setVisible(engineId, false, surface);
	}

	@Override
	public final void onDetachedFromWindow() {
		// Unsubscribe, report the surface gone, then release the id, so the engine is not
		// destroyed while still counted as holding a surface.
		ElseEngineApplication.nativeInterface.touchListeners.remove(this);
		ElseEngineApplication.nativeInterface.surfaceDestroyed();
		ElseEngineApplication.nativeInterface.release(engineId);
	}

	@Override
	public final void onTouchModeChanged(boolean isInteractive) {
		setInteractive(isInteractive);
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		// Down and move send action 1, up and cancel send action 0, and every event is consumed;
		// up also calls performClick for accessibility.
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				ElseEngineApplication.nativeInterface.sendTouch(1, e.getX(), e.getY());
				return true;

			case MotionEvent.ACTION_UP:
				v.performClick();
				// falls through
			case MotionEvent.ACTION_CANCEL:
				ElseEngineApplication.nativeInterface.sendTouch(0, e.getX(), e.getY());
				return true;
		}
		return true;
	}

}
