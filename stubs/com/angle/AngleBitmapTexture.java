package com.angle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the Angle engine's texture read from an image file.
 */
public class AngleBitmapTexture extends AngleTexture {
	private final String mFilePath;

	public AngleBitmapTexture(AngleTextureEngine textureEngine, String filePath) {
		super(textureEngine);
		mFilePath = filePath;
	}

	@Override
	public Bitmap create() {
		return BitmapFactory.decodeFile(mFilePath);
	}
}
