/*
 * Runs a dice path puzzle whose grid of numbered dice, start cell and finish cell come from the
 * level properties. The player moves from the current die by tapping one of its eight neighbours.
 * Each tap binds the direction taken to the number on the die being left, and a direction can be
 * bound to only one number. Landing on a die whose number is already bound makes the path continue
 * by itself through step every 0.3 s. The path ends at an empty or visited cell, which resets the
 * level after 3 s, or at the finish, which loads the next level after 2 s.
 */
package com.obnevo.worldpuzzle.levels;

import android.view.MotionEvent;

import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.G;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.ScaleMode;
import com.zaldaren.mind_games_free.R;

import java.util.ArrayList;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class DicePuzzle extends BaseLevel {
	/**
	 * Directions run clockwise from LEFT as 1 to 8, with y growing downward (TOP decrements y); 0
	 * stays free to mean unassigned.
	 */
	private static final int RIGHT = 5;
	private static final int BOTTOM_RIGHT = 6;
	private static final int BOTTOM = 7;
	private static final int BOTTOM_LEFT = 8;
	private static final int LEFT = 1;
	private static final int TOP_LEFT = 2;
	private static final int TOP = 3;
	private static final int TOP_RIGHT = 4;
	/**
	 * Finish cell as {x, y}; mStart holds the start cell in the same form.
	 */
	private int[] mFinish;
	/**
	 * Grid cell of the die the path currently stands on.
	 */
	private int mCx;
	private int mCy;
	private Sprite mDice;
	private int[] mStart;
	/**
	 * mPrev is the current die; mNext, mNextX and mNextY hold the pending automatic step that
	 * step() runs when timer expires.
	 */
	private DiceSprite mPrev;
	private DiceSprite mNext;
	private int mNextX;
	private int mNextY;
	/**
	 * Countdowns in seconds; while reset_timer or win_timer is running, touches are swallowed.
	 */
	private float timer;
	private float reset_timer;
	private float win_timer;
	public DicePuzzle(int id, int seed, FieldLayout parent, Properties p) {
		super(id, seed, 13, parent, p);
	}

	int[][] mInitialPos;
	// direction assigned to each die number, 0 when not yet assigned
	int[]mAssignees = new int[12];
	@Override
	public void draw(GL10 gl) {
		G.bindTexture(mDataTexture, gl, GL10.GL_LINEAR);
		gl.glColor4f(1, 1, 1, 1);
		
		super.draw(gl);
	}

	ArrayList<DiceSprite> mSprites = new ArrayList<DiceSprite>();
	

	/**
	 * A die built from the template sprite with its pips drawn on top; frame 1 marks a visited die
	 * and also switches the pip crop.
	 */
	class DiceSprite extends Sprite{
		int[] dot1 = new int[]{0,293,37,-37};
		int[] dot2 = new int[]{37,293,37,-37};
		int[] dot;
		float dotw = 0.15f;
		float dotwh = dotw;
		float mscale = 1;
		int number;
		public DiceSprite(Sprite template, BaseLevel l, int id, float x, float y, int number) {
			super(template.crop, template.name,  template.rows, template.cols, template.w, template.h, id, l);
			this.x = x;
			this.y = y;
			this.dot = dot1;
			this.number = number;
		}
		
		@Override
		public void draw(GL10 gl){
			super.draw(gl);
			drawDigits(gl, number, 0);
		}
		
		/**
		 * Pip positions are fractions of the die scaled by mscale, and sy shifts all of them
		 * vertically. The value 9 draws a full 3 by 3 grid, and numbers outside 1 to 6 and 9 draw
		 * no pips.
		 */
		private void drawDigits(GL10 gl, int number, float sy){
			switch(number){
			case 1:
				G.draw(gl, owner, dot, x + 0.41f*mscale, y + 0.41f*mscale + sy, dotwh, dotwh);
				break;
			case 2:
				G.draw(gl, owner, dot, x + 0.625f*mscale, y + 0.2f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.2f*mscale, y + 0.625f*mscale + sy, dotwh, dotwh);
				break;
			case 3:
				G.draw(gl, owner, dot, x + 0.625f*mscale, y + 0.2f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.41f*mscale, y + 0.41f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.2f*mscale, y + 0.625f*mscale + sy, dotwh, dotwh);
				break;
			case 4:
				G.draw(gl, owner, dot, x + 0.625f*mscale, y + 0.2f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.625f*mscale, y + 0.625f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.2f*mscale, y + 0.625f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.2f*mscale, y + 0.2f*mscale + sy, dotwh, dotwh);
				break;
			case 5:
				G.draw(gl, owner, dot, x + 0.41f*mscale, y + 0.41f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.625f*mscale, y + 0.2f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.625f*mscale, y + 0.625f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.2f*mscale, y + 0.625f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.2f*mscale, y + 0.2f*mscale + sy, dotwh, dotwh);
				break;
			case 6:
				G.draw(gl, owner, dot, x + 0.2f*mscale, y + 0.41f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.625f*mscale, y + 0.41f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.625f*mscale, y + 0.2f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.625f*mscale, y + 0.625f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.2f*mscale, y + 0.625f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.2f*mscale, y + 0.2f*mscale + sy, dotwh, dotwh);
				break;
			case 9:
				G.draw(gl, owner, dot, x + 0.2f*mscale, y + 0.41f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.2f*mscale, y + 0.625f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.2f*mscale, y + 0.2f*mscale + sy, dotwh, dotwh);
				
				G.draw(gl, owner, dot, x + 0.625f*mscale, y + 0.41f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.625f*mscale, y + 0.2f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.625f*mscale, y + 0.625f*mscale + sy, dotwh, dotwh);
				
				G.draw(gl, owner, dot, x + 0.41f*mscale, y + 0.41f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.41f*mscale, y + 0.2f*mscale + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x + 0.41f*mscale, y + 0.625f*mscale + sy, dotwh, dotwh);
				break;
			}
		}

		@Override
		public void setFrame(int frame){
			super.setFrame(frame);
			dot = frame == 1 ? dot2:dot1;
		}
	};
	
	/**
	 * Only a finger lift acts. A tap is refused with a vibration when it misses a die, hits a
	 * visited one, lands on the current cell or outside its eight neighbours, or when the current
	 * die's number already has a direction, because then the path moves on its own.
	 */
	@Override
	public boolean onTouchEvent(int action, float x, float y, float x2,
			float y2, int pointerCount) {
		if(reset_timer > 0) return true;
		if(win_timer > 0) return true;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			DiceSprite ds = (DiceSprite) getSpriteMidByPos(x, y, null);
			// Touch coordinates are in cells, so flooring gives the tapped cell; for example,
			// (3.7, 2.1) is cell (3, 2).
			int tx = (int) Math.floor(x);
			int ty = (int) Math.floor(y);
			if(ds == null || (ds.frame == 1) || mAssignees[mPrev.number] != 0 || (tx == mCx && ty == mCy) || Math.abs(mCx-tx) > 1 || Math.abs(mCy-ty) > 1){
				Game.vibrate(100);
				return true;
			}
			click(ds, tx, ty);
			doDraw = true;
			return false;
		}
		return false;
	}
	
	/**
	 * Binds the direction from the current die to (tx, ty) to the current die's number and moves
	 * onto ds. If ds's number is already bound, it either schedules the next automatic step or
	 * ends the path.
	 */
	private void click(DiceSprite ds, int tx, int ty){
		int dir = getDirection(tx, ty);
		// A direction owned by another number is refused. Ownership by the same number is allowed,
		// which lets the automatic steps from step() pass this check.
		for(int i = 0; i < mAssignees.length; i++){
			if(mAssignees[i] == dir && i != mPrev.number){
				dir = 0;
				break;
			}
		}
		if(dir == 0){
			Game.vibrate(100);
			return;
		}
		
		mAssignees[mPrev.number] = dir;
		
		ds.setFrame(1);
		mPrev = ds;
		mCx = tx;
		mCy = ty;
		// Example: leaving a 3 to the right binds 3 to RIGHT, so later landing on another 3 at (2,
		// 4) targets (3, 4).
		if(mAssignees[ds.number] != 0){
			int nx = tx;
			int ny = ty;
			switch(mAssignees[ds.number]){
			case LEFT:nx--;break;
			case TOP_LEFT:nx--;ny--;break;
			case TOP:ny--;break;
			case TOP_RIGHT:nx++;ny--;break;
			case RIGHT:nx++;break;
			case BOTTOM_RIGHT:nx++;ny++;break;
			case BOTTOM:ny++;break;
			case BOTTOM_LEFT:nx--;ny++;break;
			}
			mNext = (DiceSprite)getSpriteMidByPos(nx + 0.5f, ny + 0.5f, null);
			// The finish die starts out visited, so a visited target counts as a dead end only
			// when it is not the finish.
			if(mNext == null || ((mNext.frame == 1) && (nx != mFinish[0] || ny != mFinish[1]))){
				FieldLayout.play(FieldLayout.sndEvilLaff);
				reset_timer = 3f;
				
			}else{
				if(nx == mFinish[0] && ny == mFinish[1]){
					// Setting the number to 9 makes the finish die show nine pips.
					mNext.number = 9;
					doDraw = true;
					win_timer = 2f;
					FieldLayout.play(FieldLayout.sndOuch);
				}else{
					timer = 0.3f;
					mNextX = nx;
					mNextY = ny;
				}
			}
		}
		doDraw = true;
	}
	
	/**
	 * Compares the tapped cell with the current die's cell; casting x and y to int drops the small
	 * random offset added in load. Returns 0 only when both cells are the same.
	 */
	private int getDirection(int tx, int ty){
		int dir = 0;
		int sx = (int)mPrev.x;
		int sy = (int)mPrev.y;
		if(tx < sx && ty == sy){
			dir = LEFT;
		}else if(tx < sx && ty < sy){
			dir = TOP_LEFT;
		}else if(tx == sx && ty < sy){
			dir = TOP;
		}else if(tx > sx && ty < sy){
			dir = TOP_RIGHT;
		}else if(tx > sx && ty == sy){
			dir = RIGHT;
		}else if(tx > sx && ty > sy){
			dir = BOTTOM_RIGHT;
		}else if(tx == sx && ty > sy){
			dir = BOTTOM;
		}else if(tx < sx && ty > sy){
			dir = BOTTOM_LEFT;
		}
		return dir;
	}
	

	@Override
	public void reset(){
		mCx = mStart[0];
		mCy = mStart[1];
		for(int i = 0; i < mAssignees.length; i++) mAssignees[i] = 0;
		for(DiceSprite d : mSprites){
			if((int)d.x == mStart[0] && (int)d.y == mStart[1]){
				d.setFrame(1);
				mPrev = d;
			}else if((int)d.x == mFinish[0] && (int)d.y == mFinish[1]){
				d.setFrame(1);
			}else{
				d.setFrame(0);
			}
		}
		doDraw = true;
	}
	
	/**
	 * Each countdown fires once when it crosses zero. The pending automatic step runs before the
	 * reset and win checks.
	 */
	@Override
	public void step(float interval){
		if(timer > 0){
			timer -= interval;
			if(timer <= 0){
				click(mNext, mNextX, mNextY);
			}
		}
		if(reset_timer > 0){
			reset_timer -= interval;
			if(reset_timer <= 0) reset();
		}
		if(win_timer > 0){
			win_timer -= interval;
			if(win_timer <= 0) mParent.loadNextLevel();
		}
		super.step(interval);
	}
	
	@Override
	public void reloadTextures() {
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_13);
		mBackgroundTexture = mDataTexture;
	}
	
	@Override
	public void release() {
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
		mBackgroundTexture = null;
	}
	

	@Override
	public boolean load() {
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_13);
		mBackgroundTexture = mDataTexture;
		// Background crop within the same data texture the dice use.
		mBGCrop = new int[]{123, 384, 128, -128};
		// Everything below runs only when the base load succeeds; otherwise load returns false.
		if (super.load()) {
			
			mDice = this.getSpriteByName("dice");
			mInitialPos = new int[w][h];
			
			// start and finish are "x,y" pairs, so "0, 2" gives {0, 2}. Each field_<row> property
			// lists w comma-separated numbers, with 0 for an empty cell.
			String[] start_s = p.getProperty("start").split(",");
			String[] finish_s = p.getProperty("finish").split(",");
			mStart = new int[] { Integer.parseInt(start_s[0].trim()),
					Integer.parseInt(start_s[1].trim()) };
			mFinish = new int[] { Integer.parseInt(finish_s[0].trim()),
					Integer.parseInt(finish_s[1].trim()) };
			mCx = mStart[0];
			mCy = mStart[1];
			for (int y = 0; y < h; y++) {
				String[] init_data = p.getProperty("field_" + y).split(",");
				for (int x = 0; x < w; x++) {
					mInitialPos[x][y] = Integer.parseInt(init_data[x].trim());
				}
			}
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if(mInitialPos[x][y] != 0){
						DiceSprite d = new DiceSprite(mDice, this, 0, x, y, mInitialPos[x][y]);
						// The jitter stays below 1/15 of a cell, so (int) d.x and (int) d.y still
						// give the grid cell, which reset and getDirection rely on.
						d.x += Math.random()/15;
						d.y += Math.random()/15;
						if(x == mStart[0] && y == mStart[1]){
							d.setFrame(1);
							mPrev = d;
						}else if(x == mFinish[0] && y == mFinish[1]){
							d.setFrame(1);
						}
						addSprite(d);
						mSprites.add(d);
					}
				}
			}
			// Leaves four cells of margin around the grid on every side.
			viewLeft = -4;
			viewPreferLeft = -4;
			viewTop = -4;
			viewPreferTop = -4;
			viewRight = w+4;
			viewBottom = h+4;
			mFixedScale = 0.85f;
			bg_scale = 0.5f;
			SCALE_MODE = 0;
			mParent.SetScaleMode(ScaleMode.FixedScreen);
			return true;
		}
		return false;
	}

}
