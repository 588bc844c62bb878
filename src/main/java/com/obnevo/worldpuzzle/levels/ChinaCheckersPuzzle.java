/*
 * A peg-solitaire board where each drag jumps one ball over a neighbour by two cells and removes
 * the jumped ball. Touch handling moves the ball and updates mGameMatrix at once, while step fades
 * the jumped ball over half a second before removing it and calling checkWin. mMoveHistory records
 * each capture so back can undo it, and reset rebuilds the balls from mInitMatrix. checkWin either
 * loads the next level or starts a three-second timer that leads to reset.
 */
package com.obnevo.worldpuzzle.levels;

import android.view.MotionEvent;

import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.G;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.ScaleMode;
import com.zaldaren.mind_games_free.R;

import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class ChinaCheckersPuzzle extends BaseLevel {
	
	/**
	 * Remembers in sx, sy the cell a drag started from, so a rejected move can slide the ball back
	 * there and the move can be checked from its start.
	 */
	class BallSprite extends Sprite {
		float sx, sy;

		public BallSprite(Sprite s, BaseLevel level, int id, float x, float y) {
			super(s.crop, s.name, s.rows, s.cols, s.w, s.h, id, level);
			this.x = x;
			this.y = y;
			this.sx = x;
			this.sy = y;
		}

		@Override
		public void draw(GL10 gl) {
			super.draw(gl);
		}

		@Override
		public BallSprite clone(int id, float x, float y) {
			return new BallSprite(this, owner, id, x, y);
		}

		public void savePosition(float x, float y) {
			sx = x;
			sy = y;			
		}
	}
	
	/**
	 * Counts down after a lost position; while positive, step calls no fade and back does nothing,
	 * and reset runs when it reaches zero.
	 */
	private float mResetTimer;
	/**
	 * Doubles as the fading ball's alpha: it starts at 0.5 and falls to zero.
	 */
	private float mDeleteCounter;
	
	/**
	 * One row per capture: from x, y, then to x, y, then the removed ball's x, y.
	 */
	private int[][] mMoveHistory;
	private int mMoves;
	
	/**
	 * Indexed [x][y]; 1 marks a ball and 0 an empty cell.
	 */
	byte[][] mGameMatrix;
	byte[][] mInitMatrix;
	/**
	 * A tile value of 0 means no hole; only cells with value 1 may start a jump or count toward a
	 * win.
	 */
	byte[][] mTileMatrix;
	
	private int prevX;
	private int prevY;
	
	private BallSprite bsDelete;
	private Sprite mBackButton;
	private Sprite mGold;

	public ChinaCheckersPuzzle(int id, int seed, FieldLayout parent,
			Properties p) {
		super(id, seed, 8, parent, p);
	}

	@Override
	public void draw(GL10 gl) {
		G.bindTexture(mDataTexture, gl, GL10.GL_LINEAR);
		gl.glColor4f(1, 1, 1, 1);
		super.draw(gl);
	}

	@Override
	public boolean onTouchEvent(int action, float lastX, float lastY, float x2, float y2, int pointerCount) {
		doDraw = true;
		// a pending removal is finished at once when a new touch comes in
		if(mDeleteCounter > 0 && bsDelete != null) {
			removeSprite(bsDelete);
			mGameMatrix[(int)bsDelete.x][(int)bsDelete.y] = 0;
			checkWin();
			bsDelete = null;
		}		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mClickSprite = null;
			if(bsDelete != null)
				return true;

			Sprite s = getSpriteByPos(lastX, lastY);
			// The back button dims to alpha 0.5 while pressed; alpha 0.3 means nothing to undo and
			// 1 means undo is available.
			if(s == mBackButton) {
				mBackButton.a = 0.5f;
				back();
				return true;
			}
			
			if (s != null && !s.isBuzzy() && s instanceof BallSprite) {
				BallSprite b = (BallSprite) s;
				zOrderUP(b);
				b.savePosition(s.x, s.y);
				mClickSprite = s;
				mClickPosition.set(lastX - mClickSprite.x, lastY - mClickSprite.y);
				// Forces the first MOVE event to recheck the move, since no cell can equal
				// MIN_VALUE.
				prevX = prevY = Integer.MIN_VALUE;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mClickSprite != null) {
				mClickSprite.x = lastX - mClickPosition.mX;
				mClickSprite.y = lastY - mClickPosition.mY;
				
				BallSprite b = (BallSprite) mClickSprite;
				
				int newX = (int)Math.floor(lastX);
				int newY = (int)Math.floor(lastY);
				
				// Rechecks only when the finger enters a new cell and clears green and blue while
				// the target is invalid.
				if(newX != prevX || newY != prevY) {
					if(!canDoMove((int)b.sx, (int)b.sy, newX, newY)) {
						b.g = 0;
						b.b = 0;
					} else {
						b.g = 1;
						b.b = 1;
					}
				}
				prevX = newX;
				prevY = newY;
			}
			break;
		case MotionEvent.ACTION_UP:
			if(mMoves != 0) mBackButton.a = 1f;
			if (mClickSprite != null) {
				BallSprite b = (BallSprite) mClickSprite;
				b.g = 1;
				b.b = 1;
				
				
				// For example, a ball saved at (3,2) and dropped at (4.2,2.1) moves more in x, so
				// the target becomes (5,2); a drop of 0.5 or less keeps the start cell.
				int x = (int)b.sx; int y = (int)b.sy;
				
				if(Math.abs(mClickSprite.x - b.sx) > 0.5f || Math.abs(mClickSprite.y - b.sy) > 0.5f) {
					if(Math.abs(mClickSprite.x - b.sx) > Math.abs(mClickSprite.y - b.sy)) {
						if (mClickSprite.x > b.sx)
							x +=2;
						else
							x -=2;
					} else {
						if (mClickSprite.y > b.sy)
							y +=2;
						else
							y -=2;
					}
				}
				// A target equal to the start also fails here, so a short drag vibrates and slides
				// back.
				if(!canDoMove((int)b.sx, (int)b.sy, x, y)) {
					Game.vibrate(200);
					b.moveTo(b.sx, b.sy, 0.2f);
					break;
				}
				b.x = x;
				b.y = y;
				
				// The matrix updates before the fade, so haveMoves and later drags already see the
				// new board.
				mGameMatrix[(int)b.sx][(int)b.sy] = 0;
				mGameMatrix[x][y] = 1;
				bsDelete = null;
				
				// The jumped ball sits in the cell between the start and the target on the shared
				// row or column; the +0.5 aims at that cell's centre.
				if(b.sx == x) {
					bsDelete = (BallSprite)getSpriteMidByPos(x + 0.5f, Math.min(b.sy, b.y) + 1 + 0.5f, b);
				} else if(b.sy == y) {
					bsDelete = (BallSprite)getSpriteMidByPos(Math.min(b.sx, b.x) + 1 + 0.5f, y + 0.5f, b);
				} 
				
				if(bsDelete == null)
					return true;
				
				mMoveHistory[mMoves][0] = (int)b.sx;
				mMoveHistory[mMoves][1] = (int)b.sy;
				mMoveHistory[mMoves][2] = x;
				mMoveHistory[mMoves][3] = y;
				mMoveHistory[mMoves][4] = (int)bsDelete.x;
				mMoveHistory[mMoves][5] = (int)bsDelete.y;
				
				if(mMoves == 0) mBackButton.a = 1f;
				mMoves++;
				
				// Starts the half-second fade that step runs on bsDelete.
				mDeleteCounter = 0.5f;
			}
			break;

		default:
			break;
		}
		return false;
	}
	
	
	@Override
	public void back() {
		// Undoes the latest capture by moving the ball back and placing a new ball at the removed
		// cell.
		if(mMoves != 0 && mResetTimer <= 0) {
			mMoves--;
			int[] move = mMoveHistory[mMoves];
			// The 0.1 offset looks inside the landing cell so the hit test finds the ball that
			// moved.
			BallSprite b = (BallSprite) getSpriteByPos(move[2] + 0.1f, move[3] + 0.1f);
			b.x = move[0];
			b.y = move[1];
			addSprite(new BallSprite(mGold.clone(0), this, 1, move[4], move[5]));
			
			mGameMatrix[move[0]][move[1]] = 1;
			mGameMatrix[move[2]][move[3]] = 0;
			mGameMatrix[move[4]][move[5]] = 1;
			
			if(mMoves == 0)
				mBackButton.a = 0.3f;
			doDraw = true;
		}
	}
	
	
	private void checkWin() {
		boolean won = true;
		int ballsLeft = 0;
		for(int y = 0; y < h; y++) {
			for(int x = 0; x < w; x++) {
				// Balls on cells whose tile value is not 1 are not counted.
				if(mGameMatrix[x][y] != 0 && mTileMatrix[x][y] == 1) {
					ballsLeft ++;
				}
			}
		}
		// Zero or one counted ball means a win.
		if (ballsLeft > 1)
			won = false;
		
		if(!won && !haveMoves()) {
			FieldLayout.play(FieldLayout.sndEvilLaff);
			mResetTimer = 3.0f;
		}

		if(won) {
			FieldLayout.play(FieldLayout.sndOuch); 
			mParent.loadNextLevel();
		}
	}
	private boolean haveMoves() {
		for(int y = 0; y < h; y++) {
			for(int x = 0; x < w; x++) {
				// Tries a two-cell jump in all four directions from every cell; canDoMove rejects
				// empty or out-of-range starts.
				if(canDoMove(x, y, x + 2, y) ||
				   canDoMove(x, y, x - 2, y) ||
				   canDoMove(x, y, x, y + 2) ||
				   canDoMove(x, y, x, y - 2))
				   {return true;}
			}
		}
		return false;
	}
	
	private boolean canDoMove(int sx, int sy, int x, int y) {
		// Rejects staying in place and any cell outside the w by h board.
		if((sx == x && sy == y) ||
			sx < 0 || sx >= w ||
			sy < 0 || sy >= h ||
			x < 0 || x >= w ||
			y < 0 || y >= h) return false;
		
		if(mTileMatrix[x][y] == 0 || mGameMatrix[sx][sy] != 1)
			return false;
		if(mTileMatrix[sx][sy] != 1)
			return false;
		
		// The middle cell, at the smaller coordinate plus one, must hold a ball; diagonal and
		// longer moves match neither branch.
		boolean jump = (sx == x && Math.abs(sy - y) == 2 && mGameMatrix[x][Math.min(sy, y) + 1] == 1) ||
					   (sy == y && Math.abs(sx - x) == 2 && mGameMatrix[Math.min(sx, x) + 1][y] == 1) ;
		
		return (mGameMatrix[x][y] == 0) && jump;
	}
	

	@Override
	public void step(float elapsed) {
		// While the reset timer runs, no fade advances.
		if(mResetTimer > 0) {
			mResetTimer -= elapsed;
			if(mResetTimer <= 0)
				reset();
		} else {	
			if(mDeleteCounter > 0 && bsDelete != null) {
				mDeleteCounter -= elapsed;
				bsDelete.a = mDeleteCounter;
				doDraw = true;
				
				if(mDeleteCounter <= 0) {
					removeSprite(bsDelete);
					mGameMatrix[(int)bsDelete.x][(int)bsDelete.y] = 0;
					checkWin();
					bsDelete = null;
				}
			}
		}
		
		
		super.step(elapsed);
	}
	
	/**
	 * Counts non-empty cells in the 3x3 block around (bx, by), including the centre, whose value
	 * differs from i, skipping cells off the board.
	 */
	private int calcTurnedCells(int bx, int by, int i) {
		int turned = 0;
		for(int y = by - 1; y <= by + 1; y++) {
			for(int x = bx - 1; x <= bx + 1; x++) {
				if(((x < 0) || (x >= w)) ||
					((y < 0) || (y >= h))) continue;
				if (mGameMatrix[x][y] != 0 &&
					mGameMatrix[x][y] != i)
					turned++;
			}
		}
		return turned;
	}

	@Override
	public boolean load() {
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_8);
		mBackgroundTexture = mDataTexture;
		mBGCrop = new int[] { 576, 228, 100, -100 };
		if (super.load()) {

			Sprite mBackSprite = getSpriteByName("bg");
			mBackSprite.setClickable(false);
			addSprite(mBackSprite);
			mBackSprite.setPosition(-1.0f, -1.0f);

			mBackButton = getSpriteByName("back");
			mBackButton.a = 0.3f;
			mBackButton.x = w + 0.25f;
			mBackButton.y = -0.6f;
			addSprite(mBackButton);

			Sprite hole = getSpriteByName("hole");
			mGold = getSpriteByName("gold");
			mInitMatrix = new byte[w][h];
			mGameMatrix  = new byte[w][h];
			mTileMatrix = new byte[w][h];
			// With at most w*h balls there are fewer captures than w*h, so w*h+1 rows hold every
			// move.
			mMoveHistory = new int[w * h + 1][6];
			for(int y = 0; y < h; y++) {
				// Each row y needs properties init_y and line_y, each holding at least w
				// comma-separated byte values; a missing key makes split fail on null.
				String[] init_data = p.getProperty("init_" + y).split(",");
				String[] tile_data = p.getProperty("line_" + y).split(",");
				for(int x = 0; x < w; x++) {
					mInitMatrix[x][y] = Byte.parseByte(init_data[x].trim());
					mGameMatrix[x][y] = mInitMatrix[x][y];
					mTileMatrix[x][y] = Byte.parseByte(tile_data[x].trim());
				}
			}
			
			for(int y = 0; y < h; y++) {
				for(int x = 0; x < w; x++) {
					if(mTileMatrix[x][y] != 0) {
						// Every non-zero tile gets a hole sprite that ignores touches, drawn under
						// the balls.
						Sprite s = hole.clone(0, x, y);
						s.setClickable(false);
						addSprite(s);
					}
				}
			}
		}
		// The view is padded five cells beyond the board on each side.
		viewLeft =  - 5;
		viewPreferLeft = - 5;
		viewTop = - 5;
		viewPreferTop = - 5;
		viewRight =   w + 5;
		viewBottom = h + 5;
		bg_scale = 0.5f;
		SCALE_MODE = 0;
		mFixedScale = 0.8f;
		mFixedShiftX = -1;
		mParent.SetScaleMode(ScaleMode.FixedScreen);		
		reset();
		return true;
	}

	@Override
	public void relayout() {
	}

	@Override
	public void reset() {
		mResetTimer = 0;
		mBackButton.a = 0.3f;
		mMoves = 0;
		
		
		for(int y = 0; y < h; y++) {
			for(int x = 0; x < w; x++) {
				mGameMatrix[x][y] = mInitMatrix[x][y];
			}
		}
		
		//Clean ballsprites
		for(int i = 1; i < mSpriteCache.length; i++) {
			if(mSpriteCache[i] instanceof BallSprite) {
				mSpriteCache[i].cacheIdx = 0;
				mSpriteCache[i] = null;
			}
		}
		
		//Place balls
		for(int y = 0; y < h; y++) {
			for(int x = 0; x < w; x++) {
				if(mGameMatrix[x][y] != 0)
					addSprite(new BallSprite(mGold.clone(0), this, 1, x, y));
			}
		}
	}

	@Override
	public void reloadTextures() {
		// Reloads the same texture that load creates, for use by later draws.
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_8);
		mBackgroundTexture = mDataTexture;
	}



	@Override
	public void release() {
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
		mBackgroundTexture = null;
	}
}
