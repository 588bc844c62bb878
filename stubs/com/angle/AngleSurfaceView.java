package com.angle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stand-in for the Angle engine's GL surface and renderer. Frames run on the main looper: the
 * view's size sets roWidth/roHeight/rScaleX/rScaleY, the UI gets surfaceChanged() once the size is
 * known, then step(seconds) and draw(gl) every frame with a GL that draws nothing.
 */
public class AngleSurfaceView extends View implements Runnable {
	public static int roWidth, roHeight;
	public static float rScaleX = 1, rScaleY = 1;
	private static final int FRAME_MS = 16;
	private final AngleTextureEngine mTextureEngine;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final GL10 mGL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, (proxy, method, args) -> {
				if (method.getName().equals("glGetIntegerv"))
					((int[]) args[1])[(Integer) args[2]] = 2048;
				Class<?> type = method.getReturnType();
				return type == boolean.class ? Boolean.FALSE : type.isPrimitive() && type != void.class ? 0 : null;
			});
	private AngleUI mUI;
	private long mLastFrame;
	private int mSizedWidth, mSizedHeight;

	public AngleSurfaceView(Context context) {
		super(context);
		mTextureEngine = new AngleTextureEngine(context);
	}

	public AngleTextureEngine getTextureEngine() {
		return mTextureEngine;
	}

	public void setUI(AngleUI ui) {
		mUI = ui;
		mLastFrame = SystemClock.uptimeMillis();
		mHandler.removeCallbacks(this);
		mHandler.post(this);
	}

	public void onPause() {
		mHandler.removeCallbacks(this);
	}

	public void onResume() {
		if (mUI != null)
			setUI(mUI);
	}

	@Override
	public void run() {
		long now = SystemClock.uptimeMillis();
		float seconds = (now - mLastFrame) / 1000f;
		mLastFrame = now;
		if (getWidth() > 0 && getHeight() > 0 && (getWidth() != mSizedWidth || getHeight() != mSizedHeight)) {
			roWidth = mSizedWidth = getWidth();
			roHeight = mSizedHeight = getHeight();
			rScaleX = roWidth / 1024f;
			rScaleY = rScaleX;
			mUI.surfaceChanged();
		}
		if (mSizedWidth > 0) {
			mUI.step(seconds);
			mUI.draw(mGL);
		}
		mHandler.postDelayed(this, FRAME_MS);
	}
}
