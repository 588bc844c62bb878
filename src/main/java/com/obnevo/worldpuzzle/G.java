/*
 * Static OpenGL ES helpers that draw the bound texture with the draw-texture extension.
 * bindTexture binds a texture and sets its filters. specTexture then sets the crop rectangle to
 * sample, and each draw variant calls glDrawTexfOES, turning top-down y into GL's bottom-up y by
 * subtracting from roHeight. The level variants scale by the level's pixel width over its w and
 * offset by the level and its parent. The two scratch arrays are shared, so each call overwrites
 * them.
 */
package com.obnevo.worldpuzzle;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.obnevo.worldpuzzle.levels.BaseLevel;
import com.obnevo.worldpuzzle.levels.Sprite;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class G {
	private static int []mTextureIV = new int [4];
	private static int []mLowT = new int[4];
	public static void bindTexture ( AngleTexture tex, GL10 gl, int glScaleType )
	{
		if ( tex != null )
		{
			// keep linking until the texture has a hardware id
			while ( tex.mHWTextureID <= 0 ) tex.linkToGL(gl);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.mHWTextureID );
			// The same filter is used for minification and magnification.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, glScaleType);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, glScaleType);
		}
		
	}
	
	public static void specTexture ( int[] textureRect, GL10 gl, boolean forceLow, int cropBorder )
	{
		if ( textureRect != null )
		{
			if ( Game.lowres || forceLow )
			{
				// Low-res halves every value: {866,586,18,-18} becomes {433,293,9,-9}.
				mLowT[0] = textureRect[0]  / 2;
				mLowT[1] = textureRect[1]  / 2;
				mLowT[2] = textureRect[2]  / 2;
				mLowT[3] = textureRect[3]  / 2;
				((GL11) gl).glTexParameteriv( GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mLowT, 0);
			}
       	 	else
       	 	{
       	 		if ( cropBorder != 0 )
       	 		{
       	 			// Insets by cropBorder texels on each side for a negative-height rectangle:
       	 			// border 1 on {10,50,20,-20} gives {11,49,18,-18}.
       	 			mLowT[0] = textureRect[0] + cropBorder;
       	 			mLowT[1] = textureRect[1] - cropBorder;
       	 			mLowT[2] = textureRect[2] - cropBorder * 2;
       	 			mLowT[3] = textureRect[3] + cropBorder*2;

       	 			((GL11) gl).glTexParameteriv( GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mLowT, 0);
       	 		}
       	 		else
       	 			((GL11) gl).glTexParameteriv( GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, textureRect, 0);
       	 	       	        			
       	 	}
		}
	}
	
	public static void specTexture ( int x, int y, int w, int h, GL10 gl )
	{
		mTextureIV[0] = x;																						 
		mTextureIV[1] = y;																						 
		mTextureIV[2] = w;																						 
		mTextureIV[3] = h;																						 
		((GL11) gl).glTexParameteriv( GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mTextureIV, 0);				
	}
	
	/**
	 * Uses the crop already set; here y is the bottom edge measured from the top, since h is not
	 * subtracted.
	 */
	public static void draw ( GL10 gl , float x, float y, float w, float h )
	{
		((GL11Ext) gl).glDrawTexfOES(x, AngleSurfaceView.roHeight -y , 0.0f, w, h);
	}
	public static void draw ( GL10 gl, int []textureRect , float x, float y, float w, float h )
	{
		specTexture( textureRect, gl, false, 0);
		((GL11Ext) gl).glDrawTexfOES(x, AngleSurfaceView.roHeight -y - h, 0.0f, w, h);
	}
	public static void drawString ( GL10 gl, AngleString t, float x, float y )
	{
		t.mPosition.set(x,y);
		t.draw(gl);
	}
	
	// From level
	public static void draw (  GL10 gl, BaseLevel level , int []textureRect , float x, float y, float w, float h )
	{
		specTexture( textureRect, gl, level.renderLow, level.crop_border);
		
		// coof maps level units to pixels: AbsoluteWidth 400, w 800 and scale 1 give 0.5, so x 100
		// lands 50 px in.
		float coof  = level.AbsoluteWidth() / (level.w ) * level.mParent.scale;	
		float px =  level.x + level.mParent.x + x * coof;
		float py = level.y + level.mParent.y + y * coof;
		float pw = w * coof;
		float ph = h * coof;
		
		// Sizes are at least 1 px and rounded up to whole pixels.
		if ( pw < 1.0f ) pw = 1.0f;
		if ( ph < 1.0f ) ph  =1.0f;
		
		((GL11Ext) gl).glDrawTexfOES(px , AngleSurfaceView.roHeight - py  - ph ,
				0.0f , (float)Math.ceil(pw), (float)Math.ceil(ph));

	}
	public static void drawOverlay (  GL10 gl, BaseLevel level, int []textureRect , float x, float y, float w, float h )
	{
		specTexture( textureRect, gl, false, 0);
		
		// Ignores the parent's offset and scale, low-res and crop border.
		float coof  = level.AbsoluteWidth() / (level.w);
		
		float px =  level.x + x * coof;
		float py = level.y + y * coof;
		float pw = w * coof;
		float ph = h * coof;
		
		((GL11Ext) gl).glDrawTexfOES(px , AngleSurfaceView.roHeight - py  - ph ,
				0.0f , pw, ph);
	}
	public static void drawText ( GL10 gl, Sprite s, AngleString t, float x, float y, float scale, BaseLevel level )
	{
		float coof  = level.AbsoluteWidth() / ( level.w )* level.mParent.scale;	
		t.mPosition.mX = level.x + level.mParent.x + s.x * coof + x * coof;
		t.mPosition.mY = level.y + level.mParent.y + s.y * coof + y * coof;
		t.mScale = level.mParent.scale * scale;
		t.draw(gl);
	}
	public static void drawText ( GL10 gl, Sprite s, AngleString t, float scale, BaseLevel level )
	{
		float coof  = level.AbsoluteWidth() / ( level.w )* level.mParent.scale;	
		t.mPosition.mX = level.x + level.mParent.x + s.x * coof + s.w * coof * s.scale / 2.0f;
		// Centres on the sprite, then moves up half the text height.
		t.mPosition.mY = level.y + level.mParent.y + s.y * coof + s.h * coof * s.scale / 2.0f - t.getHeight() / 2.0f;
		t.mScale = level.mParent.scale * s.scale * scale;
		t.draw(gl);
	}
}
