/*
 * Base activity that renders the wallpaper preview into a SurfaceView through a native handle. Two
 * flags gate the native visibility calls: surfaceReady holds from surfaceChanged to
 * surfaceDestroyed, and visible holds from onStart to onStop. setVisible(true) is sent by
 * whichever of the two starts last, and setVisible(false) by whichever ends first. Subclasses must
 * call initPreviewSurface after setContentView, and the handle it acquires is released in
 * onDestroy. While started, the activity is also a ChangeNotifier listener and re-sends
 * setVisible(true) on each change.
 */
package com.dorridor.live_wallpaper.batrix;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
* Base class for activities that display the live wallpaper preview
*/
public abstract class WallpaperPreviewActivity extends AppCompatActivity implements SurfaceHolder.Callback, ChangeNotifier.Listener {

	public SurfaceView previewView = null;
	public int nativeHandle;
	public boolean surfaceReady = false;
	public boolean visible = false;
	/**
	 * Set on ACTION_DOWN so MOVE events are forwarded only after this activity saw the press
	 * begin; cleared on UP or CANCEL.
	 */
	public boolean touchDown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the content draw behind the status and navigation bars while keeping the insets
		// stable.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	/** {@inheritDoc} */
	@Override
	public final void onDestroy() {
		ElseEngineApplication.nativeInterface.release(nativeHandle);
		super.onDestroy();
	}

	/** {@inheritDoc} */
	@Override
	public void onStart() {
		super.onStart();
		visible = true;
		ElseEngineApplication.InstanceHolder.instance.listeners.add(this);
		// If the surface is already ready, surfaceChanged came first, so visibility is sent here.
		if (surfaceReady) {ElseEngineApplication.nativeInterface.setVisible(nativeHandle, true, previewView.getHolder().getSurface());}
	}

	/** {@inheritDoc} */
	@Override
	public void onStop() {
		visible = false;
		// Visibility is dropped before the activity leaves the listener list.
		if (surfaceReady) {ElseEngineApplication.nativeInterface.setVisible(nativeHandle, false, previewView.getHolder().getSurface());}
		ElseEngineApplication.InstanceHolder.instance.removeAndNotify(this);
		super.onStop();
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		ElseEngineApplication.nativeInterface.surfaceCreated(previewView.getHolder().getSurface());
	}

	@Override
	public final void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
		surfaceReady = true;
		// The size comes from the view, not from the callback's width and height.
		ElseEngineApplication.nativeInterface.surfaceChanged(nativeHandle, previewView.getWidth(), previewView.getHeight());
		if (visible) {ElseEngineApplication.nativeInterface.setVisible(nativeHandle, true, previewView.getHolder().getSurface());}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Visibility is dropped while the surface is still valid, before it is reported destroyed.
		if (visible) {ElseEngineApplication.nativeInterface.setVisible(nativeHandle, false, previewView.getHolder().getSurface());}
		surfaceReady = false;
		ElseEngineApplication.nativeInterface.surfaceDestroyed();
	}

	/* Binds the preview surface and creates its native handle */
	@SuppressLint("ClickableViewAccessibility")
	public final void initPreviewSurface() {
		previewView = (SurfaceView) findViewById(R.id.matrix_preview);
		previewView.getHolder().addCallback(this);
		// Opaque 32-bit pixels with no alpha channel.
		previewView.getHolder().setFormat(PixelFormat.RGBX_8888);
		// The surface stays behind the window, so the activity's views draw over the preview.
		previewView.setZOrderOnTop(false);
		nativeHandle = ElseEngineApplication.nativeInterface.acquire();
	}
	
	/** {@inheritDoc} */
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		if (ElseEngineApplication.nativeInterface.touchActive) {
			final int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
				if (action == MotionEvent.ACTION_DOWN) {
					touchDown = true;
				}
				if (touchDown) {
					// Native touch codes: 1 for a press or move, 0 for a release.
					ElseEngineApplication.nativeInterface.sendTouch(1, event.getX(), event.getY());
				}
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Release the touch
				ElseEngineApplication.nativeInterface.sendTouch(0, event.getX(), event.getY());
				touchDown = false;
			}
		}
		// After forwarding, the event still goes through the default handling.
		return super.onTouchEvent(event);
	}

	@Override
	public void onChanged() {
		if (visible) {ElseEngineApplication.nativeInterface.setVisible(nativeHandle, true, previewView.getHolder().getSurface());}
	}
	
}
