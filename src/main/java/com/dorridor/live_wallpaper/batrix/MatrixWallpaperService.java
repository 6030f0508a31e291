package com.dorridor.live_wallpaper.batrix;

import android.app.WallpaperColors;
import android.graphics.Color;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Live wallpaper whose engines draw the shared native renderer, each one more holder of the
 * interface.
 */
public class MatrixWallpaperService extends WallpaperService {

	/**
	 * The system asks for one engine per running wallpaper and one per preview. All of them share
	 * the single renderer in ElseEngineApplication.nativeInterface.
	 */
	@Override
	public final Engine onCreateEngine() {
		return new MatrixEngine();
	}

	public class MatrixEngine extends Engine implements ElseEngineNativeInterface.TouchModeListener, ElseEngineNativeInterface.ColorChangeListener {

		/**
		 * The id returned by acquire. It is passed on every per-engine renderer call and given
		 * back to release in onDestroy.
		 */
		public int engineId;

		@Override
		public final void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Holds a reference for the engine's whole life; it is released in onDestroy.
			engineId = ElseEngineApplication.nativeInterface.acquire();
			// The wallpaper itself, not a preview, is the engine the licence lock applies to.
			if (!isPreview()) ElseEngineApplication.nativeInterface.primaryId = engineId;
			// Both listeners are added here and removed in onDestroy, so a destroyed engine is not
			// left registered.
			ElseEngineApplication.nativeInterface.touchListeners.add(this);
			ElseEngineApplication.nativeInterface.colorListeners.add(this);
			// Applies the current touch mode now, since the listener only hears later changes.
			onTouchModeChanged(ElseEngineApplication.nativeInterface.touchActive);
		}

		@Override
		public final void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			ElseEngineApplication.nativeInterface.surfaceCreated(holder.getSurface());
		}

		@Override
		public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			ElseEngineApplication.nativeInterface.surfaceChanged(engineId, width, height);
		}

		@Override
		public final void onVisibilityChanged(boolean visible) {
			ElseEngineApplication.nativeInterface.setVisible(engineId, visible, getSurfaceHolder().getSurface());
			// Showing the wallpaper itself is what starts a licence check once one is due.
			if (visible && engineId == ElseEngineApplication.nativeInterface.primaryId) ElseEngineApplication.engineHelper.checkLicense(false);
		}

		@Override
		public final void onSurfaceDestroyed(SurfaceHolder holder) {
			// The renderer lets go of the surface before the superclass finishes destroying it.
			// Once this callback returns, the surface must not be drawn on.
			ElseEngineApplication.nativeInterface.surfaceDestroyed();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public final void onDestroy() {
			// This undoes onCreate. The listeners are removed first, then the reference taken by
			// acquire is released, and only then does the superclass clean up.
			ElseEngineApplication.nativeInterface.touchListeners.remove(this);
			ElseEngineApplication.nativeInterface.colorListeners.remove(this);
			ElseEngineApplication.nativeInterface.release(engineId);
			super.onDestroy();
		}

		@Override
		public final void onTouchModeChanged(boolean isInteractive) {
			// A wallpaper engine gets no onTouchEvent calls until this is enabled.
			setTouchEventsEnabled(isInteractive);
		}

		/**
		 * notifyColorsChanged only exists from API 27 (O_MR1), so older versions skip it.
		 */
		@Override
		public final void onColorChanged(int color) {
			// The system asks onComputeColors again: a new glyph colour or the tint switch changed.
			if (Build.VERSION_CODES.O_MR1 <= Build.VERSION.SDK_INT) notifyColorsChanged();
		}

		@Override
		public final WallpaperColors onComputeColors() {
			// With "Tint the interface" on, the system interface takes the colour of the glyphs.
			if (ElseEngineApplication.nativeInterface.tintUi) return new WallpaperColors(Color.valueOf(ElseEngineApplication.nativeInterface.glyphColor), null, null);
			return super.onComputeColors();
		}

		@Override
		public final void onTouchEvent(MotionEvent e) {
			// Touches reach the renderer only while touch mode is on, as in the preview.
			if (ElseEngineApplication.nativeInterface.touchActive) switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// Action 1 means a finger is down or moving; action 0 below means the touch has
					// ended.
					ElseEngineApplication.nativeInterface.sendTouch(1, e.getX(), e.getY());
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					ElseEngineApplication.nativeInterface.sendTouch(0, e.getX(), e.getY());
					break;
			}
			// The superclass gets every event, whether touch mode is on or off.
			super.onTouchEvent(e);
		}

	}

}
