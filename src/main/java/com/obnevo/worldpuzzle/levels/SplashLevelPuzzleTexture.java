/*
 * Decodes an image file into a 2048 by 1024 texture whose left 1080 columns combine colours from
 * the source with alpha taken from a mask 800 columns to their right. The texture's size is
 * recorded for the engine, and the decode time is logged.
 */
package com.obnevo.worldpuzzle.levels;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Log;

import com.angle.AngleTexture;
import com.angle.AngleTextureEngine;
import com.obnevo.worldpuzzle.Game;

public class SplashLevelPuzzleTexture extends AngleTexture{
	
	public String filePath;
	private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
	
	public SplashLevelPuzzleTexture(AngleTextureEngine autoTextureEngine, String filePath) {
		super(autoTextureEngine);
		this.filePath = filePath;
	}
	
	@Override
	public Bitmap create() {
		sBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap ret = null;
		try{
			long prev = SystemClock.uptimeMillis();
			ret = BitmapFactory.decodeFile(filePath);
			// Sized as a 2048-wide, 2160-high buffer; getPixels packs rows at the bitmap's own
			// width, which the index math below also uses.
			int[] pixels = new int[2048 * 2160];
			ret.getPixels(pixels, 0, ret.getWidth(), 0, 0, ret.getWidth(), ret.getHeight());
			int startX = 800, startY = 0;
			// the mask's red channel becomes the alpha of the source colour
			for(int y = 0; y < 1024; y++)
				for(int x = 800; x < 1880; x++){
					// Colour comes from 800 columns left of the mask pixel, in the same row since
					// startY is zero.
					int px1 = pixels[(x - startX) + (y + startY) * ret.getWidth()];
					int px2 = pixels[x + ret.getWidth() * y];
					int a1 = (px2 >> 24) & 255;
					int r1 = (px2 >> 16) & 255;
					int g1 = (px2 >> 8) & 255;
					int b1 = px2 & 255;
					int a2 = (px1 >> 24) & 255;
					int r2 = (px1 >> 16) & 255;
					int g2 = (px1 >> 8) & 255;
					int b2 = px1 & 255;
					// Packed as ARGB, with the mask's red in the top byte, then the colour's red,
					// green and blue; e.g. mask 0xFF800000 with colour 0xFF112233 gives
					// 0x80112233.
					pixels[x + ret.getWidth() * y] = (r1 << 24) | (r2 << 16) | (g2 << 8) | b2; 
				}
			Bitmap result = Bitmap.createBitmap(2048, 1024, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			// The 1080 by 1024 processed region, starting at offset 800, reaches the 2048 by 1024
			// result.
			canvas.drawBitmap(pixels, 800, ret.getWidth(), 0, 0, 1080, 1024, true, null);
			ret.recycle();
			ret = result;
			// Dimensions come from the composed bitmap, so the texture reports 2048 by 1024.
			mWidth = ret.getWidth();
			mHeight = ret.getHeight();
			Log.d(Game.TAG, "Prepare Puzzle : " + (SystemClock.uptimeMillis() - prev));
		}
		catch(Exception e){
			// return whatever bitmap was reached before the failure
		}
		return ret;
	}

}
