package com.angle;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the Angle engine's texture: linkToGL makes the bitmap and gives it a hardware id.
 */
public abstract class AngleTexture {
	protected final AngleTextureEngine mTextureEngine;
	public int mHWTextureID = -1;
	protected int mWidth, mHeight;

	public AngleTexture(AngleTextureEngine textureEngine) {
		mTextureEngine = textureEngine;
	}

	public abstract Bitmap create();

	public void linkToGL(GL10 gl) {
		Bitmap bitmap = create();
		if (bitmap != null) {
			mWidth = bitmap.getWidth();
			mHeight = bitmap.getHeight();
		}
		mHWTextureID = mTextureEngine.nextHWTextureID();
	}
}
