package com.angle;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Stand-in for the Angle engine's font: it measures text with a Paint of the given size and
 * typeface; its glyph texture has no bitmap.
 */
public class AngleFont {
	public AngleTexture mTexture;
	public int mHeight;
	final Paint mPaint = new Paint();

	public AngleFont(AngleSurfaceView view, float size, Typeface typeface) {
		mPaint.setTextSize(size);
		mPaint.setTypeface(typeface);
		mHeight = (int) Math.ceil(size);
		mTexture = new AngleTexture(view.getTextureEngine()) {
			@Override
			public Bitmap create() {
				return null;
			}
		};
	}
}
