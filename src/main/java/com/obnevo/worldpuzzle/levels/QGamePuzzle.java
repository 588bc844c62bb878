/*
 * Runs a sliding-ball puzzle on a grid. A pair of level strings is parsed into wall and content
 * matrices and sprites. A drag picks a ball and an axis, and on release the ball slides until
 * blocked, falling into a hole whose code is its own code plus one. readQGameFile clones the
 * template sprites that load fetches, so load must run first. onTouchEvent, getPosition and
 * BallSprite.moveDone share mGameMatrix, mDeleteBall, mBallsCount and isMoving, and isMoving
 * blocks touches until the slide animation ends. When no balls remain, a two-second timer in step
 * loads the next puzzle.
 */
package com.obnevo.worldpuzzle.levels;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MotionEvent;

import com.angle.AngleVector;
import com.obnevo.worldpuzzle.DBUtil;
import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.G;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.ScaleMode;
import com.zaldaren.mind_games_free.R;

import java.util.ArrayList;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class QGamePuzzle extends BaseLevel {

	private Sprite mParts;
	private Sprite mHoles;
	private Sprite mBalls;
	private Sprite mShadow;
	ArrayList<Sprite> mSprites = new ArrayList<Sprite>();

	/**
	 * Cell codes indexed [x][y] as parsed from the first level string; getPosition treats code 5
	 * as passable.
	 */
	int [][] mWallMatrix;
	/**
	 * Current content codes per cell: 0 empty, even 2..12 a ball, odd 3..13 a hole; updated on
	 * each move and restored by reset from mInitGameMatrix.
	 */
	int [][] mGameMatrix;
	int [][] mInitGameMatrix;
	
	
	/**
	 * Shared result of getPosition, overwritten on every call, so callers must read it before the
	 * next call.
	 */
	AngleVector avReturn = new AngleVector();
	
	private BallSprite mDeleteBall;
	private BallSprite mMoveBall;
	private BallSprite mGhost1;
	
	int mBallsCount;
	private int mMoves;
	/**
	 * Offset from the ball centre to the touch-down point, subtracted while dragging so the ghost
	 * does not jump under the finger.
	 */
	private AngleVector mSavedPos = new AngleVector();
	private float mSavedX,mSavedY;
	private int mQGameIdx;
	private boolean mStandaloneGame;
	private float win_timer;
	private Sprite mMarketGames;

	private int[][] mMoveHistory;

	private boolean isMoving;

	private String[] qgame;
	
	public QGamePuzzle(int id, int seed, FieldLayout parent, Properties p) {
		super(id, seed, 17, parent, p);
	}
	
	/**
	 * Picks the saved puzzle index; if it is above 0 and the database has no row for it, falls
	 * back to index 0 and stores that, so a stale index cannot leave qgame null.
	 */
	public void loadGameExt() {
		SharedPreferences prefs = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		mQGameIdx = prefs.getInt("last_qgame", 0);
		String[] qgame = DBUtil.readQgame(mQGameIdx);
		if (mQGameIdx>0 && qgame==null)
		{
			mQGameIdx = 0;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("last_qgame", mQGameIdx);
			editor.commit();
			qgame = DBUtil.readQgame(mQGameIdx);
		}
		mStandaloneGame = true;
		readQGameFile(qgame);
		reset();
		doDraw=true;
	}
	
	/**
	 * Advances and persists the index before reloading, so the next app start resumes at the new
	 * puzzle.
	 */
	private void loadGameNextLevelExt() {
		mQGameIdx++;
		SharedPreferences prefs = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("last_qgame", mQGameIdx);
		editor.commit();
		loadGameExt();
	}
	
	@Override
	public void draw(GL10 gl) {
		// Binds the level texture with linear filtering and a white colour so the base drawing is
		// not tinted.
		G.bindTexture(mDataTexture, gl, GL10.GL_LINEAR);
		gl.glColor4f(1,1,1, 1);
		super.draw(gl);
	}

	@Override
	public boolean onTouchEvent(int action, float x, float y, float x2,
			float y2, int count) {

		// Touches are ignored until BallSprite.moveDone clears isMoving at the end of a slide.
		if (isMoving)
			return false;
		
		Sprite mark;
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			if (mMoveBall != null) {

				// Only a drag longer than 0.1 units picks an axis; the larger of the horizontal
				// and vertical offsets wins, and the ghost follows the finger along that axis
				// alone, at alpha 0.3.
				if ((AngleVector.distance(mSavedX, mSavedY, x, y)) > 0.1f) {
					if (Math.abs(mSavedX - x) > Math.abs(mSavedY - y)) {
						mMoveBall.setPosition(mMoveBall.moveFromPos.mX,
								mMoveBall.moveFromPos.mY);
						mGhost1.setPosition(mMoveBall.x, mMoveBall.y);
						mGhost1.x = x - mSavedPos.mX;
						mGhost1.a = 0.3f;
					} else {
						mMoveBall.setPosition(mMoveBall.moveFromPos.mX,
								mMoveBall.moveFromPos.mY);
						mGhost1.setPosition(mMoveBall.x, mMoveBall.y);
						mGhost1.y = y - mSavedPos.mY;
						mGhost1.a = 0.3f;
					}
				}
				doDraw = true;
			}
			break;
		}
		case MotionEvent.ACTION_DOWN:
			mMoveBall = null;
			mark = getSpriteMidByPos(x, y, null);
			// Tapping the store sprite removes it and opens a store listing; if no app can handle
			// the intent, the tap is simply consumed.
			if ((mark != null) && (mark == mMarketGames)) {
				removeSprite(mMarketGames);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.obnevo.qgame"));
				try {
					Game.Instance.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
			Sprite s = getNearestSprite(x, y,2);
			if ((s != null) && (s instanceof BallSprite)) {
				mMoveBall = (BallSprite) s;
				// The ghost is an invisible copy that shows where the drag points; only its
				// rounded position is used on release.
				mGhost1 = mMoveBall.clone(0);
				mGhost1.color(1, 1, 1, 0);
				addSprite(mGhost1);
				zOrderUP(mMoveBall);
				doDraw = true;
				mMoveBall.moveFromPos.set(mMoveBall.x, mMoveBall.y);
				mSavedX = x;
				mSavedY = y;
				// Records the start cell position and the grab offset used by ACTION_MOVE.
				mSavedPos.set(x - mMoveBall.x, y - mMoveBall.y);
			}
			return true;
		case MotionEvent.ACTION_UP: {
			doDraw = true;
			if (mGhost1 != null)
				removeSprite(mGhost1);
			// Once the win timer runs, releases are ignored so no ball moves during the
			// transition.
			if (win_timer>0) {
				return true;
			}
			int sx1 = (int) Math.floor(x);
			int sy1 = (int) Math.floor(y);
			if (mMoveBall == null) {
				return true;
			}
			// Rounding the ghost position gives the target cell; only its direction from the ball
			// matters. For example, a ball at (2,3) with the ghost at (4.7,3.1) targets (5,3) and
			// slides right.
			AngleVector v = getPosition(mMoveBall.gx, mMoveBall.gy, (int) (mGhost1.x+0.5f), (int) (mGhost1.y + 0.5f), mMoveBall.id);
			// No movement possible, so the ghost is gone and nothing else changes.
			if ((v.mX==mMoveBall.gx)&&(v.mY==mMoveBall.gy))
				return false;
			int midx = mGameMatrix[(int) v.mX][(int) v.mY];
			mDeleteBall = null;
			// the ball disappears when it reaches the hole of its own colour
			if (midx != 0) {
				if (midx == mMoveBall.id + 1) {
					mDeleteBall = mMoveBall;
				}
			}
			mGameMatrix[mMoveBall.gx][mMoveBall.gy] = 0;
			float spd = v.distance(mMoveBall.gx, mMoveBall.gy);
			mMoveBall.gx = (int) v.mX;
			mMoveBall.gy = (int) v.mY;
			// A hole cell keeps its hole code rather than taking the ball id, since the ball is
			// removed on arrival.
			if (mGameMatrix[mMoveBall.gx][mMoveBall.gy] == 0) {
				mGameMatrix[mMoveBall.gx][mMoveBall.gy] = mMoveBall.id; 
			}
			isMoving = true;
			// Duration scales with distance (0.05 per cell); the -0.05 x offset matches the
			// placement used when balls are created and reset.
			mMoveBall.moveTo(v.mX - 0.05f, v.mY, 0.05f * spd);
			checkWin();
			break;
		}
		}
		return false;
	}

	/**
	 * Slides one cell at a time along the dominant axis (vertical on a tie) while cells are empty
	 * with wall code 5. It stops before the first other cell, but steps into it if that cell holds
	 * id+1, the matching hole.
	 */
	private AngleVector getPosition(int mgx, int mgy, int gx, int gy, int id) {
		avReturn.set(mgx, mgy);
		if ((mgx == gx && mgy == gy))
			return avReturn;
		int i;
		if (Math.abs(gx - mgx) > Math.abs(gy - mgy)) {
			if (gx > mgx)
				for (i = mgx + 1; i < w; i++) {
					if ((mGameMatrix[i][mgy] == 0)&&(mWallMatrix[i][mgy]==5)) {
						avReturn.mX++;
					} else {// stone or ball or was ball
						if (mGameMatrix[i][mgy] == id+1)
							avReturn.mX++;
						break;
					}
				}
			else if (gx < mgx) {
				for (i = mgx - 1; i >= 0; i--) {
					if ((mGameMatrix[i][mgy] == 0)&&(mWallMatrix[i][mgy]==5)) {
						avReturn.mX--;
					} else {
						if (mGameMatrix[i][mgy] == id+1)
							avReturn.mX--;
						break;
					}
				}
			}			
		} else {
			if (gy > mgy)
				for (i = mgy + 1; i < h; i++) {
					if ((mGameMatrix[mgx][i] == 0)&&(mWallMatrix[mgx][i]==5)) {
						avReturn.mY++;
					} else {
						if (mGameMatrix[mgx][i] == id+1)
							avReturn.mY++;
						break;
					}
				}

			else if (gy < mgy) {
				for (i = mgy - 1; i >= 0; i--) {
					if ((mGameMatrix[mgx][i] == 0)&&(mWallMatrix[mgx][i]==5)) {
						avReturn.mY--;
					} else {// stone or ball or was ball
						if (mGameMatrix[mgx][i] == id+1)
							avReturn.mY--;
						break;
					}
				}
			}
		}
		return avReturn;
	}

	private void checkWin() {
		// Called both after a release and after a ball is removed; only the second can bring the
		// count to zero.
		if (mBallsCount == 0) {
			FieldLayout.play(FieldLayout.sndOuch);
			win_timer = 2;
		}
	}
	
	@Override
	public void back() {
		if (mMoves>0) {
			mMoves--;
		}
	}

	@Override
	public void reset() {
		mBallsCount = 0;
		// Only balls are counted and restored; balls whose cacheIdx is 0 are added back so removed
		// ones reappear.
		for (Sprite s : mSprites){
			if (s instanceof BallSprite) {
				BallSprite b = (BallSprite)s;
				mBallsCount ++;
				if (b.cacheIdx==0)
					addSprite(b);
				b.gx = b.ix;
				b.gy = b.iy;
				b.x = b.ix-0.05f;
				b.y = b.iy;
			}
		}
		for (int y=0;y<h;y++)
			for (int x=0;x<w;x++)
				mGameMatrix[x][y] = mInitGameMatrix[x][y];
		doDraw = true;
	};
	
	@Override
	public void step(float time) {
		// Counts down the two seconds set by checkWin; standalone mode advances the stored index,
		// otherwise the parent layout loads its next level.
		if (win_timer>0) {
			win_timer-=time;
			if (win_timer<=0) {
				if (mStandaloneGame)
					loadGameNextLevelExt();
				else
					mParent.loadNextLevel();					
			}
		} 
		super.step(time);
	}
	
	@Override
	public void reloadTextures() {
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_17);
		// Reloads both textures, matching load, so they can be rebuilt after a GL context loss.
		mBackgroundTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(com.google.ads.R.layout.admob_320_50_test);		
	}

	@Override
	public void release() {
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
		mBackgroundTexture = null;
	}
	
	@Override
	public boolean load() {
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_17);
		mBackgroundTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(com.google.ads.R.layout.admob_320_50_test);		
		
		// Properties supply the puzzle strings, and the view is widened by 4 units on each side so
		// the store sprite at x = -2.5 fits left of the grid.
		mBGCrop = new int[]{0, 256, 256,-256};
		if (super.load()) {
			mParts = getSpriteByName("parts");
			mHoles = getSpriteByName("holes");
			mBalls = getSpriteByName("balls");
			mShadow = getSpriteByName("shadow");
			mMarketGames = getSpriteByName("market");
			boolean hasInstalled=false;
			try {
				// The store sprite is shown only when the named package is absent and the build is
				// not the BlackBerry one.
				Game.Instance.getPackageManager().getApplicationInfo("com.obnevo.qgame", 0);
				hasInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (!Game.USE_BLACKBERRY && !hasInstalled)
				addSprite(mMarketGames);
			
			qgame = new String[]{
				p.getProperty("qwall",""),
				p.getProperty("qaction","")
			};
			
			readQGameFile(qgame);
			mMarketGames.setPosition(-2.5f, (float)h/2-1);
			viewLeft = -4;
			viewPreferLeft = -4;
			viewTop = -4;
			viewPreferTop = -4;
			viewRight = w+4;
			viewBottom = h+4;
			crop_border = 1;
			mFixedScale = 0.9f;
			mFixedShiftY = -0.25f;
			bg_scale = 1.0f;
			SCALE_MODE = 0;
			mParent.SetScaleMode(ScaleMode.FixedScreen);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Strings start with two-digit width and height (e.g. "0605" is 6 by 5), then w*h two-digit
	 * cells row by row; the second string skips its first four characters the same way. Shadows
	 * are added in their own pass so every shadow lies below every wall part.
	 */
	private void readQGameFile(String[] qgame) {
		mBallsCount = 0;
		for (Sprite s: mSprites)
			removeSprite(s);
		mSprites.clear();
		w = Integer.parseInt(qgame[0].substring(0, 2));
		h = Integer.parseInt(qgame[0].substring(2, 4));
		mWallMatrix = new int[w][h];
		mGameMatrix = new int[w][h];
		mInitGameMatrix = new int[w][h];
		int x=0;
		int y=0;
		for (int i=0; i<w*h; i++) {
			int _w = Integer.parseInt(qgame[0].substring(i * 2 + 4, i * 2 + 6));
			if (_w!=0) {
				Sprite bg = mShadow.clone(0, x+0.3f, y+0.3f,false);
				addSprite(bg);
				mSprites.add(bg);
			}
			
			x++;
			if (x == w) {
				x = 0;
				y++;
			}
		}
		x=0;
		y=0;
		for (int i=0; i<w*h; i++) {
			int _w = Integer.parseInt(qgame[0].substring(i * 2 + 4, i * 2 + 6));
			int _a = Integer.parseInt(qgame[1].substring(i * 2 + 4, i * 2 + 6));
			if (_w!=0) {
				Sprite bg = mParts.clone(0, x, y,false);
				bg.setFrame(_w - 1);
				addSprite(bg);
				mSprites.add(bg);
			}
			mWallMatrix[x][y] = _w;
			mGameMatrix[x][y] = _a;
			mInitGameMatrix[x][y] = _a;
			x++;
			if (x == w) {
				x = 0;
				y++;
			}
		}
		x=0;
		y=0;
		for (int i=0; i<w*h; i++) {
			int _a = Integer.parseInt(qgame[1].substring(i * 2 + 4, i * 2 + 6));
			if (_a!=0) {
				switch (_a) {
				case 2:
				case 4:
				case 6:
				case 8:
				case 10:
				case 12:
					// Ball id is its code; the frame is code/2-1, so code 6 uses frame 2.
					BallSprite bs = new BallSprite(mBalls, this, _a, x - 0.05f, y, x,y);
					mSprites.add(bs);
					bs.setFrame((_a / 2) - 1);
					addSprite(bs);
					mBallsCount++;
					break;
				case 3:
				case 5:
				case 7:
				case 9:
				case 11:
				case 13:
					// Hole frame is (code-1)/2-1, so hole 7 also uses frame 2 and pairs with ball
					// 6.
					Sprite s = mHoles.clone(_a, x, y, false);
					mSprites.add(s);
					s.setFrame(((_a-1) / 2) - 1);
					addSprite(s);
					break;
				}
			}
			x++;
			if (x == w) {
				x = 0;
				y++;
			}
		}
	}



	class BallSprite extends Sprite {
		/**
		 * ix,iy hold the start cell that reset returns to; gx,gy hold the current cell.
		 */
		int ix,iy;
		int gx,gy;
		
		public BallSprite(Sprite source, BaseLevel owner, int id, float x, float y,int ix, int iy) {
			super(source.crop,source.name,source.rows,source.cols,source.w,source.h,id,owner);
			this.x = x;
			this.y = y;
			this.ix = ix;
			this.iy = iy;
			this.gx = ix;
			this.gy = iy;
		}
		
		@Override
		public void moveDone() {
			isMoving = false;
			if (mDeleteBall != null) {
				owner.removeSprite(mDeleteBall);
				FieldLayout.play(FieldLayout.sndPoolDone);
				mDeleteBall = null;
				mBallsCount--;
				checkWin();
			}
			else {
				FieldLayout.play(FieldLayout.sndPool);
			}
		}

		@Override
		public BallSprite clone (int cid) {
			BallSprite b = new BallSprite(this, owner, cid, x, y, gx, gy);
			b.setFrame(frame);
			return b;
		}
	}
}
