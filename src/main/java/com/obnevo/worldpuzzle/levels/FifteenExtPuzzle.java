/*
 * Runs a sliding-block puzzle on a grid of cells, where a tile may span several cells and must be
 * slid onto given target cells. load reads the grid size, each tile's id, start cell and size, and
 * the targets for some tile ids from the level properties, then puts every tile at its start. On
 * touch-down the tile under the pointer is raised and getLock measures how far it can slide each
 * way. Dragging moves it within that range along one axis, and release snaps it to a cell, sends
 * it back if that cell is taken, and lets checkWin load the next level once every listed id is on
 * its target. Positions and sizes are in cell units.
 */
package com.obnevo.worldpuzzle.levels;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.angle.AngleVector;
import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.G;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.ScaleMode;
import com.zaldaren.mind_games_free.R;

import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class FifteenExtPuzzle extends BaseLevel {

	/**
	 * Bit values for free sides; getLock builds the same 1, 2, 4, 8 mask from literal numbers.
	 */
	private static final int MOVE_LEFT	= 1 << 0;
	private static final int MOVE_RIGHT	= 1 << 1;
	private static final int MOVE_TOP	= 1 << 2;
	private static final int MOVE_BOTTOM= 1 << 3;
	
	
	private int mRows;
	private int mCols;
	FiftinExtSprite[] mTileSprites;
	/**
	 * One row per target: {tile id, x cell, y cell}, read from the final_i properties.
	 */
	int[][] mFinalPosition;
	
	/**
	 * Offset from the tile's origin to the pointer at touch-down, so dragging keeps the grab point
	 * under the finger instead of jumping the tile's origin to it.
	 */
	private AngleVector mSavedPos = new AngleVector();
	private FiftinExtSprite mTileToMove;
	private float mStartX;
	private float mStartY;
	/**
	 * 0 until the drag picks an axis, then 1 for horizontal or 2 for vertical for the rest of that
	 * drag.
	 */
	private int mMoveDirection;
	
	private Sprite tileGray, tileGreen, tileDigs;
	Sprite mBackSprite;
	private int mLock;
	
	/**
	 * Inclusive range of origin cells the held tile can reach in its row and column, set by
	 * getLock at each touch-down and used to clamp the drag.
	 */
	private int mMinLeft;
	private int mMinRight;
	private int mMinTop;
	private int mMinBottom;

	public FifteenExtPuzzle(int id, int seed, FieldLayout parent,
			Properties prop) {
		super(id, seed, 9, parent, prop);
	}

	/**
	 * Puts each tile back at the start cell it was loaded with and asks for a redraw.
	 */
	private void mixPuzzle() 
	{
		for (FiftinExtSprite t : this.mTileSprites)
		{
			t.setPosition(t.ix, t.iy);
		}
		this.doDraw = true;
	}
	
	@Override
	public void draw(GL10 gl) {
		// Binds the shared data texture with linear filtering and resets the color to opaque white
		// before the base class draws the sprites.
		G.bindTexture(this.mDataTexture, gl, GL10.GL_LINEAR);
		gl.glColor4f(1, 1, 1, 1);
		super.draw(gl);
	}

	@Override
	public boolean onTouchEvent(int event_code, float layout_x, float layout_y,
			float x2, float y2, int pointerCount) {
		int tx, ty, mx, my;
		switch(event_code)
		{
		case MotionEvent.ACTION_DOWN:
			tx = (int)Math.floor(layout_x);
			ty = (int)Math.floor(layout_y);
			// Layout coordinates are in cells, so a touch outside the grid is not handled and
			// returns false.
			if (tx < 0 || ty < 0 || tx >= mCols || ty >= mRows) return false;
			mTileToMove = (FiftinExtSprite) this.getSpriteMidByPos(layout_x, layout_y, null);
			if (mTileToMove == null) return true;
			this.zOrderUP(mTileToMove);
			mLock = this.getLock(mTileToMove);
			// A tile with no free side stays unselected, so later move and up events skip it.
			if (mLock == 0)
			{
				mTileToMove = null;
				return true;
			}
			this.doDraw = true;
			// moveFromPos keeps the start cell, so release can send the tile back and the axis
			// lock can pin the other coordinate.
			mTileToMove.moveFromPos.set(mTileToMove.x, mTileToMove.y);
			mSavedPos.set(layout_x - mTileToMove.x, layout_y - mTileToMove.y);
			mStartX = layout_x;
			mStartY = layout_y;
			mMoveDirection = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mTileToMove == null) break;
			mx = (int) Math.floor(layout_x);
			my = (int) Math.floor(layout_y);
			mTileToMove.x = layout_x - mSavedPos.mX;
			mTileToMove.y = layout_y - mSavedPos.mY;
			// Clamping to the getLock range stops the tile at the first taken cell or the grid
			// edge; before an axis is chosen both clamps apply, so a small diagonal shift is
			// possible.
			if (mTileToMove.x < mMinLeft ) mTileToMove.x = mMinLeft;
			if (mTileToMove.x > mMinRight ) mTileToMove.x = mMinRight;
			if (mTileToMove.y < mMinTop ) mTileToMove.y = mMinTop;
			if (mTileToMove.y > mMinBottom ) mTileToMove.y = mMinBottom;
			// The drag locks to one axis once the pointer has moved more than 0.1 cells along the
			// dominant axis. From that move on, the other coordinate is pinned to where the tile started.
			if (mMoveDirection == 0)
			{
				if (Math.abs(layout_x - mStartX) > 0.1 &&  
						Math.abs(layout_x - mStartX) > Math.abs(layout_y - mStartY))
					mMoveDirection = 1;
				else
				if (Math.abs(layout_y - mStartY) > 0.1 &&
					Math.abs(layout_y - mStartY) > Math.abs(layout_x - mStartX))
						mMoveDirection = 2;
			}
			if (mMoveDirection == 1)
			{
				mTileToMove.y = mTileToMove.moveFromPos.mY;
				
			}
			else
			if (mMoveDirection == 2)
			{
				mTileToMove.x = mTileToMove.moveFromPos.mX;
			}
			doDraw = true;
			break;
		case MotionEvent.ACTION_UP:
			if (mTileToMove == null) break;
			int prev_x = (int) mTileToMove.moveFromPos.mX;
			int prev_y = (int) mTileToMove.moveFromPos.mY;
			// Snaps to the nearest cell. For example, 2.6 becomes floor(3.1) = 3, and 2.4 becomes
			// floor(2.9) = 2. A cell another tile holds sends the tile back.
			mTileToMove.x = (int) Math.floor(mTileToMove.x+0.5f);
			mTileToMove.y = (int) Math.floor(mTileToMove.y+0.5f);
			if (blocked(mTileToMove, mTileToMove.x, mTileToMove.y)) mTileToMove.setPosition(prev_x, prev_y);
			// checkWin runs on every release, even when the tile was sent back.
			checkWin();
			this.mTileToMove = null;
			doDraw = true;
			break;
		}
		// Move, up and any other events all report false here.
		return false;
	}

	/**
	 * Checks each target row against every tile with that id, truncating the tile's position to
	 * int; one mismatch clears win, and the break only leaves the inner loop, so later rows still
	 * run but cannot set it back. A target whose id no tile has passes, and with num_finals 0
	 * every release loads the next level.
	 */
	private void checkWin() 
	{
		boolean win = true;
		for (int a = 0; a < mFinalPosition.length; a++)
		{
			for(int b = 0; b < this.mTileSprites.length; b++)
				if (mTileSprites[b].id == mFinalPosition[a][0])
					if ((int)mTileSprites[b].x != mFinalPosition[a][1] || (int)mTileSprites[b].y != mFinalPosition[a][2])
					{
						win = false;
						break;
					}
		}
		if (win)
		{
			FieldLayout.play(FieldLayout.sndOuch);
			mParent.loadNextLevel();
		}
	}

	private boolean canMove(int x, int y, int nx, int ny) 
	{
		if (x < 0 || x > this.mCols -1) return false;
		if (y < 0 || y > this.mRows -1) return false;
		if (nx < 0 || nx > this.mCols -1) return false;
		if (ny < 0 || ny > this.mRows -1) return false;
		if (x == nx && y == ny)			return false;
		return true;
	}

	/**
	 * Returns a mask of the sides whose neighbor spot is free, 1 left, 2 right, 4 up, 8 down, and
	 * sets each limit by walking outward until blocked and stepping back one. Example: a 1x1 tile
	 * at x 3 with another tile at x 0 in its row: x 2 is free, the walk starts at 1, finds it
	 * free, reaches 0, which is blocked, so mMinLeft is 1. A blocked side keeps its limit at the
	 * tile's own cell; outside the grid counts as blocked, so each walk ends.
	 */
	private int getLock(FiftinExtSprite tile) 
	{
		int ret = 0;
		mMinLeft = (int) tile.x;
		mMinRight= (int) tile.x;
		mMinTop = (int) tile.y;
		mMinBottom = (int) tile.y;
		if (!blocked(tile, tile.x-1, tile.y)) 
		{
			ret++;
			mMinLeft = (int)(tile.x - 2);
			while(!blocked(tile, mMinLeft, tile.y)) mMinLeft--;
			mMinLeft++;
		}
		if (!blocked(tile, tile.x+1, tile.y)) 
		{
			ret+= 2;
			mMinRight = (int) (tile.x + 2);
			while(!blocked(tile, mMinRight, tile.y)) mMinRight++;
			mMinRight--;
		}
		if (!blocked(tile, tile.x, tile.y-1)) 
		{
			ret+= 4;
			mMinTop = (int) (tile.y - 2);
			while(!blocked(tile, tile.x, mMinTop)) mMinTop--;
			mMinTop++;
		}
		if (!blocked(tile, tile.x, tile.y+1)) 
		{
			ret+= 8;
			mMinBottom = (int) (tile.y +2);
			while(!blocked(tile, tile.x, mMinBottom)) mMinBottom++;
			mMinBottom--;
		}
		return ret;
	}
	

	/**
	 * Tests the tile's whole w-by-h footprint at (x, y): it is blocked if it leaves the grid, for
	 * example a width-2 tile at x 3 in 4 columns, since 3 + 2 > 4, or if it overlaps any other
	 * tile. Rect.intersects needs a positive overlap, so tiles that only share an edge do not
	 * block, and coordinates are truncated to int.
	 */
	private boolean blocked(FiftinExtSprite tile, float x, float y) 
	{
		if (x < 0 || tile.w+x > this.mCols) return true;
		if (y < 0 || tile.h+y > this.mRows) return true;
		Rect src = new Rect((int)x, (int)y, (int)(tile.w+x), (int)(tile.h+y));
		Rect dst;
		for (FiftinExtSprite fe: this.mTileSprites)
		{
			if (fe == tile) continue;
			dst= new Rect((int)fe.x, (int)fe.y, (int)(fe.x+fe.w), (int)(fe.h+fe.y));
			if (Rect.intersects(src, dst))
				return true;
		}
		return false;
	}
	
	@Override
	public void reset() {
		if (mTileSprites != null)
			this.mixPuzzle();
	};

	@Override
	public void step(float elapsedTime) {
		super.step(elapsedTime);
	}

	@Override
	public void reloadTextures() {
		// Background and tiles share the one texture, which release deletes once.
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_1);
		mBackgroundTexture = mDataTexture;
	}

	@Override
	public void release(){
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(this.mDataTexture);
		this.mBackgroundTexture = null;
	}

	@Override
	public boolean load() 
	{
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_1);
		mBackgroundTexture = mDataTexture;

		super.mBGCrop = new int[] {0, 640, 120, -120};
		
		// Tiles and targets are built only if the base load succeeds; otherwise load returns false
		// and no tiles exist.
		if (super.load())
		{
			// Defaults to a 4 by 4 grid; num_cells and num_finals default to 0, giving no tiles or
			// targets.
			this.mRows = Integer.parseInt(p.getProperty("rows", "4"));
			this.mCols = Integer.parseInt(p.getProperty("cols", "4"));
			this.mBackSprite = this.getSpriteByName("bg");
			this.mBackSprite.setPosition(-0.4f, -0.4f);
			this.mBackSprite.setClickable(false);
			this.addSprite(mBackSprite);
			tileGray = this.getSpriteByName("tileGray");
			tileGreen= this.getSpriteByName("tileGreen");
			tileDigs = this.getSpriteByName("digits");
			int c = Integer.parseInt(p.getProperty("num_cells", "0"));
			int f = Integer.parseInt(p.getProperty("num_finals", "0"));
			this.mTileSprites = new FiftinExtSprite[c];
			mFinalPosition = new int[f][3];
			String[] ps;
			int ix, iy, id, iw, ih;
			for (int i = 0; i < this.mTileSprites.length; i++)
			{
				// Each cell_i holds id, x, y, width, height; a missing key or a non-integer field
				// throws. Tile 0 gets the green look, the rest gray.
				ps = p.getProperty("cell_"+i).split(",");
				id = Integer.parseInt(ps[0].trim());
				ix = Integer.parseInt(ps[1].trim());
				iy = Integer.parseInt(ps[2].trim());
				iw = Integer.parseInt(ps[3].trim());
				ih = Integer.parseInt(ps[4].trim());
				this.mTileSprites[i] = new FiftinExtSprite(i == 0? tileGreen:tileGray, this, id, ix, iy, iw, ih);
				this.addSprite(mTileSprites[i]);
			}
			for (int i = 0; i < this.mFinalPosition.length; i++)
			{
				ps = p.getProperty("final_"+i).split(",");
				this.mFinalPosition[i] = new int[]{
						Integer.parseInt(ps[0].trim()), Integer.parseInt(ps[1].trim()),
						Integer.parseInt(ps[2].trim())};
			}
			this.mixPuzzle();
			// The view reaches 4 units past the level's extent on every side.
			viewLeft = viewPreferLeft = -4f;
			viewTop = viewPreferTop = -4f;
			viewRight = w + 4;
			viewBottom = h + 4;
			mFixedScale = 0.85f;
			bg_scale = 0.5f;
			SCALE_MODE = 0;
			mParent.SetScaleMode(ScaleMode.FixedScreen);
			return true;
		}
		return false;
	}

	
	/**
	 * Tile sprite that draws multi-cell tiles as nine slices, so borders keep a fixed thickness
	 * while the middle stretches.
	 */
	class FiftinExtSprite extends Sprite
	{
		/**
		 * Pixel sizes in the texture: a 16 px border on a 122 px tile face, leaving a 90 px
		 * middle.
		 */
		int corn 		= 16;
		int edge	= 122;
		int mids 		= edge-corn;
		/**
		 * Border and middle as fractions of one cell, about 0.131 and 0.738, so cf + cm + cf is
		 * exactly 1.
		 */
		float cf 		= (float)corn/(float)edge;
		float cm 		= (float)(edge-corn*2)/(float)edge;
		
		int [] lt, lb, rt, rb, ml, mr, mt, mb, cn;
		/**
		 * Start cell from the properties, used when the puzzle is reset.
		 */
		float ix, iy;
		
		public FiftinExtSprite(Sprite source, BaseLevel level, int id, float nx, float ny, int w, int h) {
			super(source.crop, source.name, source.rows, source.cols, w, h, id, level);
			x = nx;
			y = ny;
			ix = nx;
			iy = ny;
			
			// Slice crops are taken from the first frame in the same {x, y, width, height} form,
			// heights negative as in the frame; corners are 16 px square, sides 16 by 90, and the
			// center 90 by 90.
			int[] frame = this.frame_crops[0];
			lt = new int[]{frame[0], frame[1]-mids, corn, -corn};
			lb = new int[]{frame[0], frame[1], corn, -corn};
			rt = new int[]{frame[0]+frame[2]-corn, frame[1]-mids, corn, -corn};
			rb = new int[]{frame[0]+frame[2]-corn, frame[1], corn, -corn};

			ml = new int[]{frame[0], frame[1]-corn, corn, -90};
			mr = new int[]{frame[0]+mids, frame[1]-corn, corn, -90};
			mt = new int[]{frame[0]+corn, frame[1]-mids, 90, -corn};
			mb = new int[]{frame[0]+corn, frame[1], 90, -corn};
			
			cn = new int[]{frame[0]+corn, frame[1]-corn, 90, -90};
		}
		
		@Override
		public void draw(GL10 gl)
		{
			// A 1x1 tile needs no stretching and uses the plain sprite image.
			if (this.w == 1 && this.h == 1)
			{
				super.draw(gl);
				return;
			}
			
			// The center and the four sides stretch by w - 1 and h - 1 cells, while the corners
			// stay cf square.
			gl.glColor4f(r, g, b,  a);
			
			// Center
			G.draw(gl, this.owner, cn, x+cf, y+cf, cm+w-1, cm+h-1);
			
			// Edges
			G.draw(gl, this.owner, ml, x, y+cf, cf, cm+h-1);
			// The right side starts where the center ends: for w 2 that is x + cm + cf + 1 = x + 2
			// - cf, the same spot as the right corners.
			G.draw(gl, this.owner, mr, x+cm+cf+w-1, y+cf, cf, cm+h-1);
			G.draw(gl, this.owner, mt, x+cf, y, cm+w-1, cf);
			G.draw(gl, this.owner, mb, x+cf, y+cm+cf+h-1, cm+w-1, cf);
			
			// Corners
			G.draw(gl, this.owner, lt, x, y, cf, cf);
			G.draw(gl, this.owner, lb, x, y+h-cf, cf, cf);
			G.draw(gl, this.owner, rt, x+w-cf, y, cf, cf);
			G.draw(gl, this.owner, rb, x+w-cf, y+h-cf, cf, cf);
		};
		
	}
}
