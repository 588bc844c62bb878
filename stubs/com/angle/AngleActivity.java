package com.angle;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Stand-in for the Angle engine's activity: it creates the surface view and hands the
 * touches and keys that reach it to the UI set on the view.
 */
public class AngleActivity extends Activity {
	public AngleSurfaceView mGLSurfaceView;
	protected AngleUI mUI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLSurfaceView = new AngleSurfaceView(this);
	}

	public void setUI(AngleUI ui) {
		mUI = ui;
		mGLSurfaceView.setUI(ui);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return (mUI != null && mUI.onTouchEvent(event)) || super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return (mUI != null && mUI.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event);
	}
}
