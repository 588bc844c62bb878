/*
 * Runs a domino magic-square puzzle level. load reads the grid size, the target sum, and each
 * domino's pip values and tray position from the level properties. It lays a shadow under each
 * grid slot and parks the dominoes at half scale in a tray to the right of the grid. onTouchEvent
 * lets the player drag a domino onto the grid, swap it with a placed one, send it back to the
 * tray, or tap it to swap its two values. Each drop arms checkTimer; step counts it down and then
 * calls checkWin, whose sums draw prints around the board.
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

public class DominoPuzzle extends BaseLevel {
	private int mRows;
	private int mCols;
	Sprite mBackSprite;
	private Sprite tileVert;
	private Sprite tileVertShadow;
	private Sprite tileHorz;
	private Sprite tileHorzShadow;
	Sprite mDigits;
	DominoSprite[] mDominos;
	/**
	 * Target total for every row, column and both diagonals, from the "magic" property (default
	 * 0).
	 */
	private int mMagicNumber;
	int[][] mFinalPosition;

	
	public DominoPuzzle(int id, int seed, FieldLayout parent, Properties p) {
		super(id, seed, 10, parent, p);
		
	}

	/**
	 * Sends every domino back to its tray spot at half size; used on load and reset.
	 */
	private void mixPuzzle() {
		for (DominoSprite o : mDominos) {
			o.setPosition(o.ix, o.iy);
			o.setScale(0.5f);
		}
		doDraw = true;
	}	
	/**
	 * Offset from the touch point to the dragged tile's corner, so the tile keeps the same grip
	 * point while it follows the finger.
	 */
	private AngleVector mSavedPos = new AngleVector();
	private DominoSprite mTileToMove;
	private float mSavedX;
	private float mSavedY;
	/**
	 * Time of ACTION_DOWN; ACTION_UP compares against it to tell a tap from a drag.
	 */
	private long mClickTime;
	@Override
	public void draw(GL10 gl) {
		G.bindTexture(mDataTexture, gl, GL10.GL_LINEAR);
		gl.glColor4f(1f, 1f, 1f, 1f);
		super.draw(gl);
		// The sums exist only after the first checkWin, so no numbers appear before the first
		// drop. A two-digit total is split into tens and units drawn side by side, e.g. 14 gives
		// ld=1, rd=4.
		if(dig_hor!=null) {
			for(int i = 0; i< dig_ver.length; i++) {
				if(dig_ver[i]<10)
					G.draw(gl, this, mDigits.frame_crops[dig_ver[i]], i+0.4f, y-0.5f, mDigits.w, mDigits.h);
				else {
					int ld = dig_ver[i]/10;
					int rd = dig_ver[i]-ld*10;
					G.draw(gl, this, mDigits.frame_crops[ld], i+0.3f, y-0.5f, mDigits.w, mDigits.h);
					G.draw(gl, this, mDigits.frame_crops[rd], i+0.5f, y-0.5f, mDigits.w, mDigits.h);
				}
			}
			for(int i = 0; i< dig_hor.length; i++) {
				if(dig_hor[i]<10)
					G.draw(gl, this, mDigits.frame_crops[dig_hor[i]], x-0.5f, i+0.3f, mDigits.w, mDigits.h);
				else {
					int ld = dig_hor[i]/10;
					int rd = dig_hor[i]-ld*10;
					G.draw(gl, this, mDigits.frame_crops[ld], x-0.6f, i+0.3f, mDigits.w, mDigits.h);
					G.draw(gl, this, mDigits.frame_crops[rd], x-0.4f, i+0.3f, mDigits.w, mDigits.h);
				}
			}
			
			// Index 0 is drawn left of the grid and index 1 right of it (x + mCols), both on the
			// label row above the board.
			for(int i = 0; i< dig_diag.length; i++) {
				float zx = 0;
				if(i==0)
					zx = x -0.4f;
				else
					zx = x+ mCols+0.3f;
				if(dig_diag[i]<10)
					G.draw(gl, this, mDigits.frame_crops[dig_diag[i]], zx-0.1f, y-0.5f, mDigits.w, mDigits.h);
				else {
					int ld = dig_diag[i]/10;
					int rd = dig_diag[i]-ld*10;
					G.draw(gl, this, mDigits.frame_crops[ld], zx-0.2f, y-0.5f, mDigits.w, mDigits.h);
					G.draw(gl, this, mDigits.frame_crops[rd], zx, y-0.5f, mDigits.w, mDigits.h);
				}
			}
		}

	}
	@Override
	public boolean onTouchEvent(int action, float x, float y, float x2, float y2, int pointerCount) {
		// Touch is ignored until the pending win check after the previous drop has run.
		if(checkTimer>0)
			return true;
		switch (action) {
		case MotionEvent.ACTION_DOWN:

			mTileToMove = (DominoSprite) getSpriteMidByPos(x, y, null);
			if(mTileToMove!=null) { // check if we have some tile in that location
				zOrderUP(mTileToMove);
				// Records whether the tile started fully inside the grid, which decides on drop
				// whether a swap with another placed tile is allowed.
				mTileToMove.hasPlace = inTable(mTileToMove); 
				mTileToMove.sx = mTileToMove.x;
				mTileToMove.sy = mTileToMove.y;
				// Full size while held; tray tiles are half size and grow when picked up.
				mTileToMove.setScale(1f);
				mClickTime = System.currentTimeMillis();
				doDraw = true;
				mTileToMove.moveFromPos.set(mTileToMove.x, mTileToMove.y);
			} else {
				return true;
			}
				
			
			
			mSavedX = x;
			mSavedY = y;
			
			mSavedPos.set(x - mTileToMove.x, y - mTileToMove.y);
			return true;
		case MotionEvent.ACTION_MOVE:
			if(mTileToMove!=null) {
				mTileToMove.x =  x - mSavedPos.mX;
				mTileToMove.y =  y - mSavedPos.mY;
				doDraw = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if(mTileToMove!=null) {
			
				// Snaps the drop point to a cell. A vertical tile needs an even top row and a
				// horizontal one an even left column, e.g. a vertical tile dropped at (2.7, 3.4)
				// goes to (2, 2) and a horizontal one at (3.2, 1.8) to (2, 1).
				float tx = (int)Math.floor( x);
				float ty = (int)Math.floor( y);
				if(mTileToMove.isVertical()) {
					if((ty)%2!=0) {
						ty -=1;
					}
				} else {
					if((tx)%2!=0) {
						tx -=1;
					}
				}
				
				// Passing the held tile as the exclusion finds the tile under the finger other
				// than the one being dragged.
				DominoSprite exist = (DominoSprite) getSpriteMidByPos(x, y, mTileToMove);
				if(exist!=null) { // check if we have some tile in that location
					if(mTileToMove.hasPlace && inTable(exist)) {
						// Both tiles were on the grid, so they trade places: the other one takes
						// the held tile's position from ACTION_DOWN.
						exist.moveTo(mTileToMove.sx, mTileToMove.sy, 0.1f); 
						mTileToMove.moveTo(tx,  ty,	0.1f);
					} else {
						// A tile dragged from the tray onto a placed tile takes its cell and sends
						// it back to its tray spot; dropping onto a tray tile returns the held
						// tile to the tray.
						if(inTable(exist)) {
							mTileToMove.moveTo(tx,  ty,	0.1f);
							exist.setScale(0.5f);
							exist.moveTo(exist.ix,  exist.iy,	0.1f);
						} else {
							mTileToMove.setScale(0.5f);
							mTileToMove.moveTo(mTileToMove.ix,  mTileToMove.iy,	0.1f);
						}
					}
				}else { // just move tile to the position and check for lying tiles
					// Under 500 ms and under 0.05 units of movement counts as a tap: the tile goes
					// back where it was and its two values swap, while its shape stays the same.
					if((System.currentTimeMillis() - mClickTime < 500)  && 
							(Math.abs(mSavedX-x)<0.05) && (Math.abs(mSavedY-y)<0.05))
					{
						mTileToMove.moveTo(mTileToMove.sx, mTileToMove.sy, 0.1f); 
						mTileToMove.rotate();
						if (tx < 0 || ty < 0 || ty >= mRows || tx >= mCols){
							mTileToMove.setScale(0.5f);
						} 
					}else {
						if(tx < 0 || ty < 0 || ty >= mRows || tx >= mCols) {
							mTileToMove.setScale(0.5f);
							mTileToMove.moveTo(mTileToMove.ix,  mTileToMove.iy,	0.1f);
						} else {
							mTileToMove.moveTo(tx, ty, 0.1f);
						}
					}
				}
				// Delays checkWin by 0.3 seconds of step time.
				checkTimer = 0.3f;
				mTileToMove = null;
				doDraw = true;
			}
			break;
		}
		return false;		
	}

	/**
	 * True only when the whole tile rectangle, at its current size, lies within the mCols by mRows
	 * grid.
	 */
	private boolean inTable(DominoSprite exist) {
		return ( (exist.x >= 0) && (exist.x + exist.w <= mCols) && (exist.y >= 0) && (exist.y +exist.h <= mRows) );
	}
	/**
	 * Column, row and diagonal totals from the latest checkWin, kept for draw to print.
	 */
	private int[] dig_hor;
	private int[] dig_ver;
	private int[] dig_diag;
	private void checkWin() {
		boolean win = true;
		// Filled in pairs: the tile found at the centre of cell (x, y) on each even row gives its
		// left value to row y and its right value to row y+1; empty cells stay 0.
		int[][] matrix = new int[mCols][mRows];
		for(int y = 0; y<mRows; y=y+2) {
			for(int x = 0; x<mCols; x++) {
				DominoSprite d = (DominoSprite) getSpriteMidByPos(x+0.5f, y+0.5f, null);
				if(d == null) {
					// Any empty scanned cell rules out a win, though the sums are still computed
					// so the partial totals can be shown.
					win = false;
				}
				if(d!=null) {
					matrix[x][y] = d.dig_left;
					matrix[x][y+1] = d.dig_right;
				}
			}
		}
		dig_hor = new int[mCols];
		dig_ver = new int[mRows];
		dig_diag = new int[2];
		
		for(int y = 0; y<mRows; y++) {
			for(int x = 0; x<mCols; x++) {
				// dig_ver collects per-column sums (indexed by x) and dig_hor per-row sums
				// (indexed by y).
				dig_ver[x] += matrix[x][y];
				dig_hor[y] += matrix[x][y];
				if(x == y) {
					dig_diag[0] += matrix[x][y];
				}
				// Anti-diagonal: cells where x + y == mRows - 1, e.g. (3,0), (2,1), (1,2), (0,3)
				// on a 4x4 grid.
				if(x == mRows -y -1) {
					dig_diag[1] += matrix[x][y];
				}
			}
		}
		if(win)
			for(int dig: dig_ver) {
				if(dig!=mMagicNumber) {
					win = false;
					break;
				}
			}
		if(win)
			for(int dig: dig_hor) {
				if(dig!=mMagicNumber) {
					win = false;
					break;
				}
			}
		if(win)
			for(int dig: dig_diag) {
				if(dig!=mMagicNumber) {
					win = false;
					break;
				}
			}
		
		// Only reached when every scanned cell is covered and all row, column and diagonal sums
		// equal mMagicNumber.
		if(win) {
			FieldLayout.play(FieldLayout.sndOuch);
			mParent.loadNextLevel();
		}
		doDraw = true;
	}

	/**
	 * True when both cells lie inside the grid and are not the same cell.
	 */
	private boolean canMove(int x, int y, int nx, int ny) {
		return 
				x>=0 && x<=mCols-1 &&
				y>=0 && y<=mRows-1 &&
				nx>=0 && nx<=mCols-1 &&
				ny>=0 && ny<=mRows-1 &&
				(x!=nx || y!=ny);
	}

	@Override
	public void reset() {
		mixPuzzle();
	}

	private float checkTimer;
	@Override
	public void step(float elapsed) {

		// Counts down the delay set by ACTION_UP and runs checkWin once, in the step where it
		// reaches zero or below.
		if(checkTimer>0) {
			checkTimer-=elapsed;
			if(checkTimer<=0) {
				checkWin();
			}
		}
		super.step(elapsed);
	}

	@Override
	public void reloadTextures() {

		// Recreates the data texture and uses it as the background too, as load does.
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_10);
		mBackgroundTexture = mDataTexture;
	}
	@Override
	public void release() {
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
		mBackgroundTexture = null;
	}

	@Override
	public boolean load() {
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_10);
		mBackgroundTexture = mDataTexture;
		// Background crop within the data texture.
		mBGCrop = new int[] {0,256,219,-169};
		if(super.load()) {
			mRows = Integer.parseInt(p.getProperty("rows", "4"));
			mCols = Integer.parseInt(p.getProperty("cols", "4"));
			
			mMagicNumber = Integer.parseInt(p.getProperty("magic", "0"));

			tileVert = getSpriteByName("dom_v");
			tileVertShadow = getSpriteByName("dom_vs");
			tileHorz = getSpriteByName("dom_h");
			tileHorzShadow = getSpriteByName("dom_hs");
			mDigits = getSpriteByName("dig");
			
			// Each property dom_0 to dom_{num_dom-1} must exist and hold six comma-separated
			// integers: frame id, left value, right value, tray column, tray row, and type (1 for
			// vertical, otherwise horizontal).
			int numDomino = Integer.parseInt(p.getProperty("num_dom", "0"));
			Integer.parseInt(p.getProperty("num_fields", "0"));

			// first create shadows
			for (int y = 0; y < mRows; y = y + 2) {
				for (int x = 0; x < mCols; x++) {
					Sprite shd = tileVertShadow.clone(0);
					shd.setClickable(false);
					shd.setPosition(x, y);
					addSprite(shd);
				}
			}
			
			
			mDominos = new DominoSprite[numDomino];

			// Centres the tray vertically for grids taller than 4 rows; tray coordinates come in
			// half-units and start half a unit right of the grid, e.g. column 3 gives ix = 1.5 +
			// mCols + 0.5.
			int sy =(mRows - 4) / 2;
			for(int i = 0; i<mDominos.length; i++) {
				String[] ps = p.getProperty("dom_" + i).split(",");

				final int id = Integer.parseInt(ps[0].trim());
				final int dl = Integer.parseInt(ps[1].trim());
				final int dr = Integer.parseInt(ps[2].trim());
				final float ix = Integer.parseInt(ps[3].trim()) / 2.0f + mCols + 0.5f;
				final float iy = Integer.parseInt(ps[4].trim()) / 2.0f + sy;
				final int type = Integer.parseInt(ps[5].trim());
				if(type == 1) {
					mDominos[i] = new DominoSprite(tileVert, this, id, ix, iy, 1, 2, dl, dr);
				} else {
					mDominos[i] = new DominoSprite(tileHorz, this, id, ix, iy, 2, 1, dl, dr);
				}	
				mDominos[i].setScale(0.5f);
				addSprite(mDominos[i]);
			}
			mixPuzzle();
			// Leaves a 4-unit margin around the level so the sums and the tray stay in view.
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
		} else {
			return false;
		}

	} 	
	/**
	 * Domino tile that draws its two values as pips and can shrink to half size in the tray. ix/iy
	 * is its tray position, iw/ih its full size, and sx/sy the position where the current drag
	 * began.
	 */
	class DominoSprite extends Sprite {
		float sx;
		float sy;
		int dig_left;
		int dig_right;
		public boolean hasPlace;
		int[] dot = {228, 92, 17, -17};
		float dotw = 0.23f;
		float dotwh = dotw;
		
		float mscale = 1f;

		float ix;
		float iy;
		float iw;
		float ih;
		
		public DominoSprite(Sprite tile, BaseLevel parent, int frame_num, float nx, float ny, float w, float h, int dl, int dr) {
			super(tile.crop, tile.name, tile.rows, tile.cols, w, h, frame_num, parent);
			this.x = nx;
			this.y = ny;
			this.ix = nx;
			this.iy = ny;
			this.iw = w;
			this.ih = h;
			dig_left = dl;
			dig_right = dr;
		}	

		@Override
		public void draw(GL10 gl) {
			super.draw(gl);
			drawDigits(gl, dig_left, 0);
			// The second value is drawn 0.9 of the scaled size below the first.
			drawDigits(gl, dig_right, mscale * 0.9f);

		}
		private void drawDigits(GL10 gl, int d, float sy) {
			// Value 0 draws no pips; pip offsets scale with mscale so half-size tray tiles look
			// the same, only smaller.
			switch(d) {
			case 2:
				G.draw(gl, owner, dot, x+mscale*0.61f,   y+mscale*0.17f + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x+mscale*0.13f,   y+mscale*0.65f + sy, dotwh, dotwh);
				break;
			case 4:
				G.draw(gl, owner, dot, x+mscale*0.61f,   y+mscale*0.17f + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x+mscale*0.61f,   y+mscale*0.65f + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x+mscale*0.13f,   y+mscale*0.65f + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x+mscale*0.13f,   y+mscale*0.17f + sy, dotwh, dotwh);
				break;
			case 6:
				G.draw(gl, owner, dot, x+mscale*0.13f,   y+mscale*0.41f + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x+mscale*0.61f,   y+mscale*0.41f + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x+mscale*0.61f,   y+mscale*0.17f + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x+mscale*0.61f,   y+mscale*0.65f + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x+mscale*0.13f,   y+mscale*0.65f + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x+mscale*0.13f,   y+mscale*0.17f + sy, dotwh, dotwh);
				break;
			case 5:
				G.draw(gl, owner, dot, x+mscale*0.37f,   y+mscale*0.41f + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x+mscale*0.61f,     y+mscale*0.17f + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x+mscale*0.61f,     y+mscale*0.65f + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x+mscale*0.13f,     y+mscale*0.65f + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x+mscale*0.13f,     y+mscale*0.17f + sy, dotwh, dotwh);
				break;
			case 3:
				G.draw(gl, owner, dot, x+mscale*0.61f,   y+mscale*0.17f + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x+mscale*0.13f,   y+mscale*0.65f + sy, dotwh, dotwh);
				G.draw(gl, owner, dot, x+mscale*0.37f,    y+mscale*0.41f + sy, dotwh, dotwh);
				break;
			case 1:
				G.draw(gl, owner, dot, x+mscale*0.37f,   y+mscale*0.41f + sy, dotwh, dotwh);
				break;			
			}
		}
		/**
		 * Size is always derived from the full size iw/ih, so repeated calls do not compound, e.g.
		 * a 1x2 tile at 0.5 becomes 0.5x1.
		 */
		public void setScale(float s) {
			mscale = s;
			this.w = (iw * mscale); 
			this.h = (ih * mscale);
			dotwh = dotw * mscale;
		}
		public  boolean isVertical() {
			// Scaling keeps the ratio, so a 1x2 tile reads as vertical at either size.
			return h>w;
		}
		public void rotate() {
			int mr = dig_right;
			dig_right = dig_left;
			dig_left = mr;
		}
	}




}
