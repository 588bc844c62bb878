package com.angle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the Angle engine's texture manager: it makes textures from resource ids (an id
 * that is not a drawable gives a texture with no bitmap) and hands out hardware ids.
 */
public class AngleTextureEngine {
	private final Context mContext;
	private int mLastHWTextureID;

	public AngleTextureEngine(Context context) {
		mContext = context;
	}

	int nextHWTextureID() {
		return ++mLastHWTextureID;
	}

	public AngleTexture createTextureFromResourceId(final int resourceId) {
		return new AngleTexture(this) {
			@Override
			public Bitmap create() {
				try {
					return BitmapFactory.decodeResource(mContext.getResources(), resourceId);
				} catch (RuntimeException notADrawable) {
					return null;
				}
			}
		};
	}

	public void deleteTexture(AngleTexture texture) {
		if (texture != null)
			texture.mHWTextureID = -1;
	}
}
