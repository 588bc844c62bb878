/*
 * Runs a tile puzzle level. load reads a grid from the level properties, makes a box sprite for
 * each cell marked 1, and parks the boxes at half size in a tray right of the board. mixPuzzle
 * gives every shared grid corner consistent values (one colour, or digits summing to 10), then
 * scrambles rotations and tray slots. Touch events drag a box, swap it or send it back on drop,
 * and rotate it on a short tap. Each drop arms checkWinTimer; step calls checkWin when it runs
 * out, and a full, matching board loads the next level.
 */
package com.obnevo.worldpuzzle.levels;

import android.view.MotionEvent;

import com.angle.AngleVector;
import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.G;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.ScaleMode;
import com.zaldaren.mind_games_free.R;

import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class ColorBoxPuzzle extends BaseLevel {

	/**
	 * Cell codes from the field_ properties, indexed [col][row]; a value of 1 marks a playable
	 * cell that gets a box.
	 */
	int[][] mTileMatrix;

	/**
	 * The box being dragged, from ACTION_DOWN until ACTION_UP, and null otherwise; draw also uses
	 * it to add a drop shadow.
	 */
	private ColorBoxSprite mTileToMove;
	private float mSavedX;
	private float mSavedY;
	/**
	 * Offset from the touch point to the box origin, so the box keeps the same grip point while it
	 * moves.
	 */
	private AngleVector mSavedPos = new AngleVector();
	private int mCols;
	private int mRows;
	/**
	 * Solution layout, indexed [col][row]: the box that belongs in each 1-cell, null elsewhere;
	 * mixPuzzle matches corner values through it.
	 */
	ColorBoxSprite[][] mColorMatrix;
	/**
	 * The same boxes in row-major order; checkWin compares its length with the number of filled
	 * cells.
	 */
	ColorBoxSprite[] mColorBoxes;
	private boolean mDigitsPuzzle;
	private Sprite digits;
	private int numColors;
	private boolean doRotate;
	/**
	 * Time of ACTION_DOWN, used to tell a tap (rotate) from a drag.
	 */
	private long mClickTime;
    Sprite mBackSprite;

	/**
	 * A box with four corner values, ordered by draw position: 0 top-left, 1 top-right, 2
	 * bottom-right, 3 bottom-left (y grows downward). ix and iy hold its home slot in the tray; iw
	 * and ih hold its unscaled size.
	 */
	class ColorBoxSprite extends Sprite {
		float sx;
		float sy;
		int[] colors = new int[4];
		float dotw = 0.26f;
		float dotwh = dotw;
		float ix;
		float iy;
		float iw;
		float ih;
		Sprite shadow;
		Sprite dot;
		/**
		 * Corner values start random and are overwritten by mixPuzzle; the outer mDigitsPuzzle,
		 * numColors and digits must already be set, which load does before the box loop.
		 */
		public ColorBoxSprite(Sprite s_bg, Sprite sdot, Sprite shadow, BaseLevel parent, int id, float ix, float iy) {
			super(s_bg.crop, s_bg.name, s_bg.rows, s_bg.cols, s_bg.w, s_bg.h, id, parent);
			this.x = ix;
			this.y = iy;
			this.ix = ix;
			this.iy = iy;
			this.iw = w;
			this.ih = h;
			this.shadow = shadow;
			this.dot = sdot;
			
			if (mDigitsPuzzle){
				colors[0] = (int)(Math.random()*10);
				colors[1] = (int)(Math.random()*10);
				colors[2] = (int)(Math.random()*10);
				colors[3] = (int)(Math.random()*10);
			}else{
				colors[0] = (int)(Math.random()*numColors);
				colors[1] = (int)(Math.random()*numColors);
				colors[2] = (int)(Math.random()*numColors);
				colors[3] = (int)(Math.random()*numColors);
			}
			if (digits != null){
				digw = digits.w;
				digh = digits.h;
			}			
		}

		float digw;
		float digh;

		@Override
		public void draw(GL10 gl) {
			if (mTileToMove != this)
				super.draw(gl);
			else{
				
				gl.glColor4f(r, g, b, a);
				G.draw(gl, owner, shadow.frame_crops[0], x + 0.2f, y + 0.2f, w, h);
				G.draw(gl, owner, frame_crops[frame], x + shift_x, y + shift_y, w, h);
			}
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			if (mDigitsPuzzle){
				try{
				// A digit value 0..9 picks the frame of the digits sprite; offsets scale with
				// mscale so the marks stay in place on half-size tray boxes.
				G.draw(gl, owner, digits.frame_crops[colors[0]], x + mscale * 0.125f, y + mscale * 0.125f, digw, digh);
				G.draw(gl, owner, digits.frame_crops[colors[1]], x + mscale * 0.70f, y + mscale * 0.125f, digw, digh);
				G.draw(gl, owner, digits.frame_crops[colors[2]], x + mscale * 0.70f, y + mscale * 0.63f, digw, digh);
				G.draw(gl, owner, digits.frame_crops[colors[3]], x + mscale * 0.125f, y + mscale * 0.63f, digw, digh);
				}catch (Exception e) { e.printStackTrace(); }
			}else{
				G.draw(gl, owner, dot.frame_crops[colors[0]], x + mscale * 0.125f, y + mscale * 0.125f, dotwh, dotwh);
				G.draw(gl, owner, dot.frame_crops[colors[1]], x + mscale * 0.63f, y + mscale * 0.125f, dotwh, dotwh);
				G.draw(gl, owner, dot.frame_crops[colors[2]], x + mscale * 0.63f, y + mscale * 0.63f, dotwh, dotwh);
				G.draw(gl, owner, dot.frame_crops[colors[3]], x + mscale * 0.125f, y + mscale * 0.63f, dotwh, dotwh);
			}
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}

		private float mscale;
		/**
		 * Scale 1 is used on the board and 0.5 in the tray; sizes are taken from iw and ih, so
		 * repeated calls do not compound.
		 */
		public void setScale(float scale) {
			mscale = scale;
			w = iw * scale;
			h = ih * scale;

			dotwh = dotw * mscale;
			if (digits != null){
				digw = digits.w * mscale;
				digh = digits.h * mscale;
			}
		}

		/**
		 * Set on pick-up: whether the box lay fully on the board, which decides whether a drop on
		 * another board box swaps the two.
		 */
		public boolean hasPlace;

		/**
		 * Shifts values one slot clockwise, last to first; for example {a,b,c,d} becomes
		 * {d,a,b,c}. Nothing happens when do_rotate is false.
		 */
		public void rotate() {
			if (doRotate){
				int k = colors[colors.length - 1];
				for (int i = colors.length - 1; i > 0; i --){
					colors[i] = colors[i - 1];
				}
				colors[0] = k;
			}
		}
	}

	public ColorBoxPuzzle(int level, int seed, FieldLayout parent, Properties p) {
		super(level, seed, 15, parent, p);
	}

	/**
	 * Visits every grid corner, border ones included (i and j from -1), between cells (i,j),
	 * (i,j+1), (i+1,j) and (i+1,j+1); missing boxes are null.
	 */
	private void mixPuzzle(){
		for (int j = -1; j < mRows + 1; j ++){
			for (int i = -1; i < mCols + 1; i ++){
				ColorBoxSprite lt = inMatrix(i, j) ? mColorMatrix[i][j] : null;
				ColorBoxSprite lb = inMatrix(i, j + 1) ? mColorMatrix[i][j + 1] : null;
				ColorBoxSprite rt = inMatrix(i + 1, j) ? mColorMatrix[i + 1][j] : null;
				ColorBoxSprite rb = inMatrix(i + 1, j + 1) ? mColorMatrix[i + 1][j + 1] : null;
				if (mDigitsPuzzle){
					// Each box at the corner starts at 9 and is decremented at random until the
					// total is 10; a 1 drops to 0 only 20% of the time. For two boxes, 18 needs
					// eight decrements, giving for example 4+6.
					int count = (lt != null ? 1 : 0) + (lb != null ? 1 : 0) + (rt != null ? 1 : 0) + (rb != null ? 1 : 0);						
					int[] nums = new int[count];
					for (int k = 0; k < nums.length; k ++) nums[k] = 9;
					int summ = 100;
					while (summ > 10 && count > 1){
						int rnd = (int)(Math.random() * count);
						if (nums[rnd] > 0 && (nums[rnd] != 1 || Math.random() > 0.8f)) nums[rnd] --;
						summ = 0;
						for (int k : nums) summ += k;
					}
					// A corner touching one box gets a random 0..8; checkWin skips such corners.
					// With no boxes, nums is empty and nothing is set.
					if (count == 1) nums[0] = (int)(Math.random() * 9);
					int idx = 0;
					if (lt != null) lt.colors[2] = nums[idx ++];
					if (lb != null) lb.colors[1] = nums[idx ++];
					if (rt != null) rt.colors[3] = nums[idx ++];
					if (rb != null) rb.colors[0] = nums[idx ++];
				}else{
					// In colour mode every box at the corner gets the same random colour.
					int random = (int)(Math.random() * numColors);
					if (lt != null) lt.colors[2] = random;
					if (lb != null) lb.colors[1] = random;
					if (rt != null) rt.colors[3] = random;
					if (rb != null) rb.colors[0] = random;
				}
			}
		}

		// Scramble: each box is rotated a random number of times (the bound is redrawn on every
		// test), then swaps its tray slot with random boxes; a pick that lands on an empty cell
		// still uses up an attempt.
		doDraw = true;
		for (int j = 0; j < mRows; j ++){
			for (int i = 0; i < mCols; i ++){
				if (mColorMatrix[i][j] == null) continue;
				int r = 0;
				while (r < Math.random() * 6){
					mColorMatrix[i][j].rotate();
					r ++;
				}
				r = 0;
				while (r < Math.random() * 20){
					int r1 = (int)(Math.random() * mCols);
					int r2 = (int)(Math.random() * mRows);
					ColorBoxSprite d = mColorMatrix[r1][r2];
					if (d == null) { r ++; continue; }
					float sx = mColorMatrix[i][j].ix;
					float sy = mColorMatrix[i][j].iy;
					mColorMatrix[i][j].ix = d.ix;
					mColorMatrix[i][j].iy = d.iy;
					d.ix = sx;
					d.iy = sy;
					d.x = d.ix;
					d.y = d.iy;
					r ++;
				}
				// Moves the box to its home slot, which swaps may have changed.
				mColorMatrix[i][j].x = mColorMatrix[i][j].ix;
				mColorMatrix[i][j].y = mColorMatrix[i][j].iy;
			}
		}
	}

	private boolean inMatrix(int i, int j) {
		return i >= 0 && i < mCols && j >= 0 && j < mRows;
	}

	@Override
	public void draw(GL10 gl) {
		// Binds the level texture and resets the colour to opaque white before the sprites are
		// drawn.
		G.bindTexture(mDataTexture, gl, GL10.GL_LINEAR);
        gl.glColor4f(1f, 1f, 1f,1f);


		super.draw(gl);
	}

	@Override
	public boolean onTouchEvent(int action, float x, float y, float x2,  float y2, int pointerCount) {
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			mTileToMove = (ColorBoxSprite) getSpriteMidByPos(x, y, null);
			if (mTileToMove == null) return true;
			zOrderUP(mTileToMove);
			mTileToMove.hasPlace = inTable(mTileToMove);                                                   
			mTileToMove.sx = mTileToMove.x;
			mTileToMove.sy = mTileToMove.y;
			// The box is drawn at full size while it is dragged.
			mTileToMove.setScale(1f);
			mClickTime = System.currentTimeMillis();
			doDraw = true;
			mTileToMove.moveFromPos.set(mTileToMove.x, mTileToMove.y);
			mSavedX = x;
			mSavedY = y;
			mSavedPos.set(x - mTileToMove.x, y - mTileToMove.y);
			return true;
		}

		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_MOVE: {
			if (mTileToMove != null){
				mTileToMove.x = x - mSavedPos.mX;
				mTileToMove.y = y - mSavedPos.mY;
				doDraw = true;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (mTileToMove != null){
				float tx = (int)Math.floor(x);
				float ty = (int)Math.floor(y);
				// Another box under the drop point, excluding the dragged one.
				ColorBoxSprite exist = (ColorBoxSprite) getSpriteMidByPos(x, y, mTileToMove);
				if (exist != null) {
					// Board to board: the two swap, and the other box goes to where the dragged
					// one started.
					if (mTileToMove.hasPlace && inTable(exist)){ 
						exist.moveTo(mTileToMove.sx, mTileToMove.sy, 0.1f);
						mTileToMove.moveTo(tx, ty, 0.1f);
						
					}else if (inTable(exist)){
						mTileToMove.moveTo(tx, ty, 0.1f); 
						exist.setScale(0.5f);
						exist.moveTo(exist.ix, exist.iy, 0.1f);
					}else{
						mTileToMove.setScale(0.5f);
						mTileToMove.moveTo(mTileToMove.ix, mTileToMove.iy, 0.1f);
					}
				}else if (System.currentTimeMillis() - mClickTime < 500 && Math.abs(mSavedX - x) < 0.05 && Math.abs(mSavedY - y) < 0.05){
					mTileToMove.rotate();
					mTileToMove.x = mTileToMove.sx;
					mTileToMove.y = mTileToMove.sy;
					if (!inTable(mTileToMove)) mTileToMove.setScale(0.5f);
				}else {
					// Off the board, or on a cell whose code is not 1: back to the tray.
					if (tx < 0 || ty < 0 || ty >= mRows|| tx >= mCols || (tx >= 0 && tx < mCols && ty >= 0 && ty < mRows && mTileMatrix[(int)tx][(int)ty] != 1)){
						mTileToMove.setScale(0.5f);
						mTileToMove.moveTo(mTileToMove.ix, mTileToMove.iy, 0.1f);
					}else{
						mTileToMove.moveTo(tx, ty, 0.1f);
					}
				}
				// The win check runs from step 0.3 s later.
				checkWinTimer = 0.3f;
				mTileToMove = null;
				doDraw = true;
			}
		}
		case MotionEvent.ACTION_OUTSIDE:
			break;
		}
		return false;
	}

	/**
	 * True when the whole box rectangle lies inside the mCols by mRows board.
	 */
	private boolean inTable(ColorBoxSprite ds) {
		return ds.x >= 0 && ds.x + ds.w <= mCols && ds.y >= 0 && ds.y + ds.h <= mRows;
	}

	/**
	 * Samples the centre of each cell; the check goes on only when every box sits on a cell. Only
	 * inner corners are tested.
	 */
	private void checkWin() {
		boolean win = true;
		ColorBoxSprite[][] matrix = new ColorBoxSprite[mCols][mRows];
		int count = 0;
		for (int y = 0; y < mRows; y ++){
			for (int x = 0; x < mCols; x ++){
				matrix[x][y] = (ColorBoxSprite) getSpriteMidByPos(x + 0.5f, y + 0.5f, null);
				if (matrix[x][y] != null) ++count;
			}
		}
		if (count == mColorBoxes.length){ //no empty cells
			if (mDigitsPuzzle){
				for (int j = 0; j < mRows - 1; j ++){
					for (int i = 0; i < mCols - 1; i ++){
						ColorBoxSprite lt = matrix[i][j];
						ColorBoxSprite lb = matrix[i][j + 1];
						ColorBoxSprite rt = matrix[i + 1][j];
						ColorBoxSprite rb = matrix[i + 1][j + 1];
						// Digit rule: each inner corner touched by two or more boxes must sum to
						// 10, with a missing box counting 0.
						int cnt = (lt != null ? 1 : 0) + (lb != null ? 1 : 0) + (rt != null ? 1 : 0) + (rb != null ? 1 : 0);						
						if (cnt <= 1) continue;
						int[] colors = new int[4];
						colors[0] = (lt != null ? lt.colors[2] : 0); 
						colors[1] = (lb != null ? lb.colors[1] : 0);
						colors[2] = (rt != null ? rt.colors[3] : 0); 
						colors[3] = (rb != null ? rb.colors[0] : 0);
						int summ = 0;
						for (int c : colors) summ += c;
						if (summ != 10){ win = false; break; }
					}
					if (!win) break;
				}
			}else{
				for (int j = 0; j < mRows - 1; j ++){
					for (int i = 0; i < mCols - 1; i ++){
						ColorBoxSprite lt = matrix[i][j];
						ColorBoxSprite lb = matrix[i][j + 1];
						ColorBoxSprite rt = matrix[i + 1][j];
						ColorBoxSprite rb = matrix[i + 1][j + 1];
						int[] colors = new int[4];
						// Colour rule: -1 marks a missing box, and all other values must be equal;
						// for example {2,2,-1,2} passes and {2,3,-1,2} fails.
						colors[0] = (lt != null ? lt.colors[2] : -1); 
						colors[1] = (lb != null ? lb.colors[1] : -1);
						colors[2] = (rt != null ? rt.colors[3] : -1); 
						colors[3] = (rb != null ? rb.colors[0] : -1);
						int color = -1;
						for (int c : colors) {
							if (c == -1) continue;
							if (color == -1) color = c;
							else if (color != c) { win = false; break; }
						}
						if (!win) break;
					}
					if (!win) break;
				}
			}
			// Plays a sound and moves on to the next level.
			if (win) {
				FieldLayout.play(FieldLayout.sndOuch);
				mParent.loadNextLevel();
			}
		}
	}

	/**
	 * True when both cells lie inside the grid and differ.
	 */
	private boolean canMove(int x, int y, int nx, int ny) {
		return 	x >=0 && x <= mCols - 1 && y >= 0 && y <= mRows - 1 &&
				nx >=0 && nx <= mCols - 1 && ny >= 0 && ny <= mRows - 1 &&
				(x != nx || y != ny);
	}

	@Override
	public void reset() {
		for (ColorBoxSprite t : mColorBoxes) {
			t.setPosition(t.ix, t.iy);
			t.setScale(0.5f);                                        
		}		
	}
	
	/**
	 * Seconds until the pending win check; 0 means none is pending.
	 */
	float checkWinTimer = 0;
	@Override
	public void step(float dt) {
		if (checkWinTimer > 0){
			checkWinTimer -= dt;
			if (checkWinTimer <= 0) checkWin();
		}
		super.step(dt);
	}

	@Override
	public void reloadTextures() {
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_15);
		mBackgroundTexture = mDataTexture;
	}	
	
	@Override
	public void release() {
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
		mBackgroundTexture = null;
	}	
	
	@Override
	public boolean load() {
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_15);
		mBackgroundTexture = mDataTexture;
		mBGCrop = new int[] { 515, 142, 166, -142 };
		
		if (!super.load()) return false;
		Sprite mBackSprite = this.getSpriteByName("bg");
		mBackSprite.setClickable(false);
		this.addSprite(mBackSprite);
		mBackSprite.setPosition(-0.2f, -0.2f);
		// Properties: rows and cols (defaults 4 and 5), num_colors, do_rotate, and one field_<row>
		// line per row of comma-separated codes with at least mCols entries.
		mRows = Integer.parseInt(p.getProperty("rows", "4"));
		mCols = Integer.parseInt(p.getProperty("cols", "5"));
		Sprite box = this.getSpriteByName("box");
		Sprite shadow = this.getSpriteByName("shadow");
		Sprite bghole = this.getSpriteByName("bghole");
		Sprite dot = this.getSpriteByName("dot");
		// The presence of a digits sprite selects digit mode; it must be set before any
		// ColorBoxSprite is built.
		digits = this.getSpriteByName("digits");
		mDigitsPuzzle = digits != null;
		numColors = Integer.parseInt(p.getProperty("num_colors", "0"));
		doRotate = p.getProperty("do_rotate", "true").equals("true");
		mTileMatrix = new int[mCols][mRows];
		mColorMatrix = new ColorBoxSprite[mCols][mRows];
		int numboxes = 0, ix = 0, iy = 0;
		// The tray starts right of the background sprite, filled in columns of mRows*2 boxes at
		// 0.5-unit spacing; for example, with mRows 4, iy runs 0..7 (y 0..3.5), then x moves right
		// by 0.5.
		float shift = mBackSprite.x + mBackSprite.w;
		for(int j = 0; j < mRows; j++)
		{
			String[] init_data = p.getProperty("field_" + j).split(",");
			for(int i = 0; i < mCols; i++)
			{
				mTileMatrix[i][j] = Integer.parseInt(init_data[i].trim());
				if (mTileMatrix[i][j] == 1){
					++numboxes;
					Sprite shd = bghole.clone(0); 
					shd.lightRender = true; 
					shd.setFrame((int)(Math.random() * shd.frame_crops.length));
					shd.setClickable(false);
					shd.setPosition(i, j);
					addSprite(shd);
					mColorMatrix[i][j] = new ColorBoxSprite(box, dot, shadow, this, 0, shift + ix / 2.0f + 0.5f, iy / 2.0f);
					mColorMatrix[i][j].setFrame((int)(Math.random() * box.frame_crops.length));
					mColorMatrix[i][j].setScale(0.5f);
					addSprite(mColorMatrix[i][j]);
					++iy;
					if (iy >= mRows * 2){
						iy = 0; ++ix;
					}
				}
			}
		}
		// Copies the boxes in row-major order.
		mColorBoxes = new ColorBoxSprite[numboxes];
		int pos = 0;
		for (int j = 0; j < mRows; j ++){
			for (int i = 0; i < mCols; i ++){
				if (mColorMatrix[i][j] == null) continue;
				mColorBoxes[pos ++] = mColorMatrix[i][j];
			}
		}

		// Runs once all boxes exist, since each corner reads up to four neighbours.
		mixPuzzle();

		// The view extends 4 units beyond the level size on every side.
		viewLeft = -4;
		viewPreferLeft = -4;
		viewTop = -4;
		viewPreferTop = -4;
		viewRight = w + 4;
		viewBottom = h + 4;
        mFixedScale = 0.85f;
        bg_scale = 0.5f;
        SCALE_MODE = 0;
		mParent.SetScaleMode(ScaleMode.FixedScreen);

		return true;
	}
}
