/*
 * Title screen that paints a full-screen background and a blended flash band, then its child
 * buttons. Each step lays out four buttons from the current screen size. itemPressed maps button
 * ids to play, settings, exit and About. showAbout and hideAbout swap the buttons for the About
 * dialog child and back. added starts a thread that only sleeps in ten-minute chunks until step
 * sees mDie and sets interrupted.
 */
package com.obnevo.worldpuzzle;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.obnevo.worldpuzzle.PuzzleUI.GameAction;

import javax.microedition.khronos.opengles.GL10;

public class SplashScreen extends ScreenObject implements IPressButton, Runnable {
	SButton btnBrowse;
	SButton btnSettings;
	SButton btnAbout;
	SButton btnExit;
	private boolean interrupted;
	private AngleSurfaceView mGLSurfaceView ;
	private Context mContext;
	private int mMargin=20;
	AngleString aRankPlace;
	About mAboutDialog;
	int[] bFlash = new int[] {601, 100, 1, -100};
	float flashAlpha = 0;
	private float flashY = -100f;
	
	public SplashScreen(AngleSurfaceView vw, Context cont) {
		mGLSurfaceView = vw;
		mContext = cont;		
	}
	
	
	public void hideAbout() {
		removeObject(mAboutDialog);
		addObject(btnBrowse);
		addObject(btnAbout);
		addObject(btnExit);
		addObject(btnSettings);
	}
	
	public void showAbout() {
		addObject(mAboutDialog);
		removeObject(btnBrowse);
		removeObject(btnAbout);
		removeObject(btnExit);
		removeObject(btnSettings);
	}
	
	@Override
	public void added() {		
		// A thread is started only when none is alive, so adding the screen again does not spawn a
		// second one.
		if (mMesageThread==null || !mMesageThread.isAlive()) {
			mMesageThread = new Thread(this);
			mMesageThread.start();
		}
	}
	
	@Override
	public void step(float passedSeconds) {				
		// The thread checks this flag only between sleeps, so it can take up to ten minutes to
		// end.
		if (mDie) interrupted=true;
		// Positions are recomputed every step so they follow roWidth and roHeight. For example,
		// roHeight 600, margin 20 and a button height of 80 put the settings button at y 500.
		btnSettings.x = mMargin;
		btnSettings.y = AngleSurfaceView.roHeight - mMargin - btnSettings.getHeight();
		btnExit.x = AngleSurfaceView.roWidth - mMargin - btnExit.getWidth();
		btnExit.y = AngleSurfaceView.roHeight - mMargin - btnExit.getHeight();
		btnBrowse.x = AngleSurfaceView.roWidth /2 - btnBrowse.getWidth()/2;
		// The two centre buttons use fixed heights of 540 and 630, scaled by rScaleY.
		btnBrowse.y = 540 * AngleSurfaceView.rScaleY;
		btnAbout.x = AngleSurfaceView.roWidth /2 - btnAbout.getWidth()/2;
		btnAbout.y = 630 * AngleSurfaceView.rScaleY;
		super.step(passedSeconds);
	}
	
	public void draw(GL10 gl) {
		
		gl.glColor4f(1f, 1f, 1f, 1f);		
		G.draw(gl, new int[] {0, 1024, 600, -1024}, 0, 0, 	AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);
		
		gl.glColor4f(1f, 1f, 1f, flashAlpha);
		// The flash is drawn with GL_ONE source blending and flashAlpha colour.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		G.draw(gl, bFlash, 0f, flashY, AngleSurfaceView.roWidth, -bFlash[3]);
		// Restores the usual alpha blending before the children draw, otherwise the buttons would
		// use the flash's blend mode.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		super.draw(gl);		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		return super.onTouchEvent(event); 
	};

	@Override
	public void itemPressed(int id, SButton btn) {
		switch(id) {
		case 0:  // play
			// A level load is requested only when no action is pending, so repeated taps do not
			// queue a second one.
			if (Game.mPuzzleUI.getAction()==GameAction.None) {				
				Game.mPuzzleUI.showWait = true;
				Game.mPuzzleUI.setAction(GameAction.LoadLevel);				
			}
			break;
		case 1:				
			Intent intent = new Intent(mContext, SettingsActivity.class);
			mContext.startActivity(intent);
			break;
		case 2:
			Game.Instance.finish();
			break;
		case 4:
			showAbout();
		}
		
	}
	
	Thread mMesageThread = null;

	@Override
	public void run() {		
		while (!interrupted) {
			try {
				Thread.sleep(600000);
			} catch (Exception e) {e.printStackTrace();}
		}
	}
}
