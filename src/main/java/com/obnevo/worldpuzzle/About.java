/*
 * Shows a modal panel over a darkened full-screen backdrop, with a drop shadow and two buttons
 * laid out from the current render size. Button presses come back through itemPressed by id: 1
 * closes the panel and starts SettingsActivity, 2 finishes Game.Instance, and ids 4 to 9 open a
 * market details page for a package name. Releasing a touch that no child consumes removes the
 * panel from its parent.
 */
package com.obnevo.worldpuzzle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class About extends ScreenObject implements IPressButton{

	/**
	 * Each array is passed to G.draw as its first argument; bg[2] and -bg[3] also size the panel
	 * in draw.
	 */
	int[] bg =       { 4, 484, 330,-196};
	int[] bgShadow = { 0, 582, 135, -87};
	int[] bgDark =   {40, 540,  10, -10};
	
	SButton btnSettings;
	SButton btnExit;
	
	Context mContext;
	AngleSurfaceView mGLSurfaceView;
	
	public About(AngleSurfaceView view, Context cnt)
	{		
		mContext = cnt;
		mGLSurfaceView = view;
		if(Game.isRu()) {
		btnSettings = new SButton(new int[] {362, 200, 150,-40},1,this);
		btnExit     = new SButton(new int[] {362, 240, 100,-40},2,this);
		} else {
			btnSettings = new SButton(new int[] {362, 285, 115,-40},1,this);
			btnExit     = new SButton(new int[] {362, 325, 60,-40},2,this);			
		}
		btnExit.mBaseScale = 2;
		btnSettings.mBaseScale = 2;
		addObject(btnExit);
		addObject(btnSettings);		
	}
	
	/**
	 * Created on the first setBonusPoints call and added as a child; later calls reuse it.
	 */
	public AngleString aBonus;
	public void setBonusPoints(int bp)
	{
		if(aBonus == null) {
			aBonus = new AngleString(Game.mainDecorFont, "", 0, 0, 1);
			this.addObject(aBonus);
		}
		if(aBonus != null) {
			// Scale is recomputed on every call, so a changed rScaleX takes effect at the next
			// update.
			aBonus.setScale(1.4f * AngleSurfaceView.rScaleX);
			aBonus.set(""+bp);
		}
	}

	/**
	 * Covers the whole render area once attached.
	 */
	@Override
	public void added()
	{
		this.width  = AngleSurfaceView.roWidth;
		this.height = AngleSurfaceView.roHeight;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// Children get the event first; only an unconsumed ACTION_UP closes the panel, and every
		// event is reported as handled.
		if(!super.onTouchEvent(e)) {
			if(e.getAction() == MotionEvent.ACTION_UP && getParent() != null)
				getParent().removeObject(this);
		}			
		return true;	
	}
	
	@Override
	public void draw ( final GL10 gl )
	{	
		// Panel size is twice bg[2] and -bg[3] times rScaleX; at scale 1 that is 660 by 392.
		float bw = bg[2] * AngleSurfaceView.rScaleX * 2;
		float bh = -bg[3] * AngleSurfaceView.rScaleX * 2;

		G.draw(gl, bgDark, 0, 0,
				AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);		
		// Shadow is offset right and down by a twentieth of the panel size, 33 and 19.6 at scale
		// 1.
		G.draw(gl, bgShadow, 
				         bw/20 + (AngleSurfaceView.roWidth/2f - bw/2), 
				         bh/20 + (AngleSurfaceView.roHeight/2f - bh/2), bw, bh);
		G.draw(gl, bg, AngleSurfaceView.roWidth/2f - bw/2, AngleSurfaceView.roHeight/2f - bh/2, bw, bh);
		// Settings sits two of its heights above the centre line, and Exit's top is on the centre
		// line.
		btnSettings.setPosition(AngleSurfaceView.roWidth/2f - btnSettings.getWidth()/2f, AngleSurfaceView.roHeight/2f - btnSettings.getHeight()*2);
		btnExit.setPosition(AngleSurfaceView.roWidth/2f - btnExit.getWidth()/2f, AngleSurfaceView.roHeight/2f);
		
		// Called last so whatever it draws lands over the panel.
		super.draw(gl);
	}
	
	@Override
	public void step(float timePassed)
	{
		super.step(timePassed);
	}

	@Override
	public void itemPressed(int id, SButton button) {
		// Stays null for ids 1, 2 and any unlisted id, so only ids 4 to 9 reach the market branch.
		String appUrl = null;
		switch(id) {
			case 1: {
				// settings
				if(getParent() != null)
					getParent().removeObject(this);
				Intent intent = new Intent(Game.Instance, SettingsActivity.class);
				Game.Instance.startActivity(intent);
			} break;
			case 2:
				Game.Instance.finish();
				break;
			case 4: appUrl = "com.example.svoyaigra"; break;
			case 5: appUrl = "com.example"; break;
			case 6: appUrl = "com.example.qgame"; break;
			case 7: appUrl = "com.example.sudoku"; break;
			case 8: appUrl = "com.example.svoyaigraeng"; break;
			case 9: appUrl = "com.example.eng"; break;
		}
		// The panel is removed only after the market activity has been started.
		if(appUrl != null) {			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + appUrl));
			Game.Instance.startActivity(intent);	
			if(getParent() != null)
				getParent().removeObject(this);
		}
		
	}
	
}
