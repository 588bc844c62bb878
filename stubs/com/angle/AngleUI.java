package com.angle;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Stand-in for the Angle engine's root UI object: the activity hands it touches and keys.
 */
public class AngleUI extends AngleObject {
	protected AngleActivity mActivity;

	public AngleUI(AngleActivity activity) {
		mActivity = activity;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}
}
