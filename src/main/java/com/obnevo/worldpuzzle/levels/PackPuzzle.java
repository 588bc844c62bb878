/*
 * A packing puzzle: pieces, each with one shape per rotation, start at half scale off the board
 * and are dragged onto a mCols by mRows grid. ACTION_DOWN picks up a piece, scales it to 1 and
 * rebuilds mGameMatrix without it, ACTION_MOVE drags it, and ACTION_UP snaps it to whole cells. On
 * release the piece is placed, shrunk where it lies if it is off the board, or sent back to its
 * start if it overlaps another piece. step runs checkWin 0.3 units after each drop, and the level
 * is won when every piece is full scale and inside the board.
 */
package com.obnevo.worldpuzzle.levels;

import android.view.MotionEvent;

import com.angle.AngleVector;
import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.G;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.ScaleMode;
import com.zaldaren.mind_games_free.R;

import java.util.ArrayList;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class PackPuzzle extends BaseLevel {
	class PackSprite extends CompositeSprite {
		/**
		 * One sprite set per rotation; currentPos picks the set that is shown.
		 */
		CompositeSprite m_set[];
		/**
		 * Start position in the tray, used when a piece is rejected and by reset.
		 */
		float ix, iy;
		private int currentPos;
		public PackSprite(CompositeSprite[] sprites, String name, BaseLevel level) {
			super(name, 0, level, sprites[0].spriteSet());
			m_set = sprites;
		}
		
		public void setInitialPos(float ix, float iy) {
			this.ix = ix;
			this.iy = iy;
			x = ix;
			y = iy;
		}
		
		public void rotate(int to) {
			currentPos = to;
			setSprites(m_set[currentPos].spriteSet());
		}

		/**
		 * With four rotations, position 3 goes to 4, which equals the length, so it wraps to 0.
		 */
		public void rotate() {
			currentPos++;
			if (currentPos==m_set.length) currentPos=0;
			setSprites(m_set[currentPos].spriteSet());
		}
		
		@Override
		public void setScale(float scale) {
			this.scale = scale;
			for(CompositeSprite s:m_set) s.setScale(scale);
		}
		
	}

	/**
	 * Indexed [x][y]; 1 marks a board cell covered by a placed piece.
	 */
	int mGameMatrix[][];
	private ArrayList<PackSprite> mFigures;
	private int mRows;
	private int mCols;
	private PackSprite mTileToMove;
	private boolean doRotate;
	private long mClickTime;
	Sprite mBackSprite;
	private Sprite digits;
	private int numColors;
	private float mSavedX;
	private float mSavedY;
	
	public PackPuzzle(int id, int seed, FieldLayout parent, Properties props) {
		super(id, seed, 16, parent, props);
		mFigures = new ArrayList<PackSprite>();
	}

	@Override
	public void draw(GL10 env) {
		G.bindTexture(mDataTexture, env, GL10.GL_LINEAR);
		env.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		super.draw(env);
	}

	private void mixPuzzle() {

	}

	/**
	 * Offset from the piece origin to the finger, so the piece does not jump to the touch point
	 * while dragged.
	 */
	private AngleVector mSavedPos=new AngleVector();
	
	
	@Override
	public boolean onTouchEvent(int action, float x1, float y1, float x2,
			float y2, int count) {
			switch (action) {
				case MotionEvent.ACTION_DOWN: {
					mTileToMove = (PackSprite)getSpriteMidByPos(x1, y1, null);
					if (mTileToMove==null) return false;
		    		mTileToMove.setScale(1f);
		    		mTileToMove.shadow=true;
					zOrderUP(mTileToMove);
					// mTileToMove is already set, so the held piece's own cells count as free.
					updateMatrix();
					mClickTime = System.currentTimeMillis();
					doDraw = true;
		    		mTileToMove.moveFromPos.set(mTileToMove.x, mTileToMove.y);
		    		mSavedX = x1;
		    		mSavedY = y1;
					mSavedPos.set(x1-mTileToMove.x, y1-mTileToMove.y);
					return true;	    		
			}
			case MotionEvent.ACTION_MOVE: {
		    	if (mTileToMove!=null) {
	    			mTileToMove.x = x1-mSavedPos.mX;
	    			mTileToMove.y = y1-mSavedPos.mY;
	    			doDraw = true;
		    	}
				break;
			}
			case MotionEvent.ACTION_UP: {
		    	if (mTileToMove!=null) {
	    			// Rounds to the nearest cell, e.g. 2.6 becomes 3 and 2.4 becomes 2.
	    			float tx = (int)Math.floor(mTileToMove.x+0.5f);
	    			float ty = (int)Math.floor(mTileToMove.y+0.5f);
	    			// a short tap without movement rotates the piece in place
	    			if (System.currentTimeMillis()-mClickTime<500 && Math.abs(mSavedX-x1)<0.05 && Math.abs(mSavedY-y1)<0.05) {
	        			mTileToMove.x = mTileToMove.moveFromPos.mX;
	        			mTileToMove.y = mTileToMove.moveFromPos.mY;
	    				mTileToMove.rotate();
	    			}
	    			// inTable is checked first, so canPlace never indexes outside mGameMatrix.
	    			if (!inTable(mTileToMove, tx, ty))
	        			mTileToMove.setScale(0.5f);
	    			else if(!canPlace(mTileToMove, (int)tx, (int)ty)) {
	        			mTileToMove.setScale(0.5f);
	        			mTileToMove.moveTo(mTileToMove.ix, mTileToMove.iy, 0.2f);
	    			} else 
	    				mTileToMove.moveTo(tx, ty, 0.2f);
	    			updateMatrix();
					// Delays the win check until the 0.2 move animation has had time to finish.
					checkWinTimer = 0.3f;
	    			mTileToMove.shadow=false;
	    			mTileToMove = null;
	    			doDraw = true;
		    	}
				break;
			}
		}
		return false;
	}

	private boolean canPlace(CompositeSprite c, int tx, int ty) {
		boolean success = true;
		for (int my=ty; my<(int)(ty+c.h); my++)
			for (int mx=tx; mx<(int)(tx+c.w); mx++) {
				// A cell blocks the piece only when it is occupied on the board and filled in the
				// piece's own matrix, so empty corners of a piece may overlap others.
				if (success && mGameMatrix[mx][my]==1 && c.matrix[mx-tx][my-ty]==1) success=false;
			}
		return success;
	}

	private void updateMatrix() {
		for (int my=0; my<mRows; my++)
		for (int mx=0; mx<mCols; mx++) {
			mGameMatrix[mx][my] = 0;
		}
		for (PackSprite p:mFigures) {
			// Only full-scale pieces count as placed; pieces at 0.5 are in the tray.
			if (p.scale==1 && p!=mTileToMove) {
				int tx = (int)p.x;
				int ty = (int)p.y;
				for (int my=ty; my<(int)(ty+p.h); my++)
					for (int mx=tx; mx<(int)(tx+p.w); mx++) {
						// Filled piece cells set 1, and empty ones keep whatever earlier pieces
						// set.
						mGameMatrix[mx][my] = (p.matrix[mx-tx][my-ty]!=0?1:mGameMatrix[mx][my]);
					}
			}
		}
	}

	private boolean inTable(Sprite ds, float x, float y) {
		// Example on 4 columns: a piece 2 wide at x=3 reaches 5, which is more than 4, so it is
		// off the board.
		return x>=0 && (int)(ds.w+x)<=mCols && y>=0 && (int)(ds.h+y)<=mRows;
	}
	
	private void checkWin() {
		boolean win = true;
		for (PackSprite p:mFigures) {
			if (p.scale!=1f || !inTable(p, p.x, p.y)) {
				win = false;
				break;
			}
		}
		if (win) {
			FieldLayout.play(FieldLayout.sndOuch);
			mParent.loadNextLevel();
		}
	}

	private boolean canMove(int x, int y, int nx, int ny) {
		return x>=0 && x<=mCols-1 && y>=0 && y<=mRows-1 && nx>=0 && nx<=mCols-1 && ny>=0 && ny<=mRows-1
			&& (x!=nx || y!=ny);
	}

	@Override
	public void reset() {
		for (PackSprite p:mFigures) {
			// Every piece goes back to tray size and its start position, so the matrix then ends
			// up empty.
			p.setScale(0.5f);
			p.moveTo(p.ix, p.iy, 0.2f);
		}
		updateMatrix();
	}

	float checkWinTimer = 0;
	@Override
	public void step(float timeDelta) {
		if (checkWinTimer>0) {
			checkWinTimer-=timeDelta;
			if (checkWinTimer<=0) checkWin();
		}
		super.step(timeDelta);
	}

	@Override
	public void reloadTextures() {
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_16);
		mBackgroundTexture = mDataTexture;
	}

	@Override
	public void release() {
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
		mBackgroundTexture = null;
	}
	
	@Override
	public boolean load() {
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_16);
		mBackgroundTexture = mDataTexture;
		mBGCrop = new int[] {640, 407, 300, -279};
		if (!super.load()) return false;

		Sprite mBackSprite = getSpriteByName("bg");
		mBackSprite.setClickable(false);
		addSprite(mBackSprite);
		mBackSprite.setPosition(-0.5f, -0.5f);

		mRows = Integer.parseInt(p.getProperty("rows", "4"));
		mCols = Integer.parseInt(p.getProperty("cols", "4"));

		getSpriteByName("t_0");
		
		int numPieces = Integer.parseInt(p.getProperty("num_pieces", "0"));

		// "piece_N" = "x, y, initial frame, sprite names of each rotation..."
		for (int i=0; i<numPieces; i++) {
			// For example, "3, 0, 1, a, b" puts the piece at (3,0) with two rotation shapes and
			// starts it on the second one.
			String ps[] = p.getProperty("piece_"+i).split(",");
			float tx = Float.parseFloat(ps[0].trim());
			float ty = Float.parseFloat(ps[1].trim());
			int iframe = Integer.parseInt(ps[2].trim());
			CompositeSprite set[] = new CompositeSprite[ps.length-3];
			for (int k=3; k<ps.length; k++) {
				// Cloned so each piece owns its own rotation sprites.
				set[k-3] = (CompositeSprite)getSpriteByName(ps[k]).clone(0);
			}
			PackSprite packs = new PackSprite(set, "#"+i, this);
			packs.setInitialPos(tx, ty);
			packs.rotate(iframe);
			packs.setScale(0.5f);
			addSprite(packs);
			mFigures.add(packs);
		}
		// Allocated before any touch or reset can call updateMatrix.
		mGameMatrix = new int[mCols][mRows];
		
		mixPuzzle();

		// The view reaches 4 units left and above the origin and 14 beyond w and h, leaving room
		// for the tray.
		viewLeft = -4f;
		viewPreferLeft = viewLeft;
		viewTop = -4f;
		viewPreferTop = viewTop;
		viewRight = w+14;
		viewBottom = h+14;

		mFixedShiftY = 0.4f;
		mFixedShiftX = -2f;
		mFixedScale = 0.9f;
		bg_scale = 1f;

		SCALE_MODE = 0;
		mParent.SetScaleMode(ScaleMode.FixedScreen);

		return true;
	}
}
