/*
 * Runs a sliding-row-and-column colour puzzle on a grid of tiles indexed [column][row], where each
 * row starts in one colour and the player restores that order. load builds the grid, records the
 * solved layout when an icon sprite exists, and shuffles it through mixPuzzle. Touch input drags a
 * whole row or column as floating positions. On release, fixPosition snaps the tiles back into
 * whole cells and rebuilds the matrix, then checkWin compares the result. RubikSprite draws a tile
 * that has been dragged past an edge as two pieces, one on each side of the field.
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

/* Custom Levels

Attributes:
rows : integer  #  Rows count.
cols : integer  #  Columns count.
colors : string #  List of colors.
Resources
tile1-tile10 : image #  Tile colored sprite frames 
icon : image #  Tile icon sprite frame.
bg : image #  Background sprite frame.
 * 
 */public class RubikPuzzle extends BaseLevel {
	
	/**
	 * Directions understood by shiftMatrix; mixPuzzle picks one at random from 0 to 3.
	 */
	private static final int SHIFT_RIGHT = 0;
	private static final int SHIFT_LEFT = 1;
	private static final int SHIFT_TOP = 2;
	private static final int SHIFT_BOTTOM = 3;
	private static final int COLORS_COUNT = 10;
	private int mRows;
	private int mCols;
	Sprite mBackSprite;
	private Sprite[] tileSources = new Sprite[COLORS_COUNT];
	/**
	 * Indexed [column][row]; the array order is the logical layout, while each sprite's x/y holds
	 * its drawn position in cell units.
	 */
	RubikSprite[][] mTileSprites;
	Sprite mIcon;
	private boolean bAutoMove;
	/**
	 * 0 means no drag axis has been chosen yet, 1 means a row is being dragged horizontally, and 2
	 * means a column is being dragged vertically.
	 */
	private int mMoveDirection;
	private float mStartX;
	private float mStartY;
	/**
	 * Offset of the touch point inside the touched cell, so the dragged line keeps its grip point
	 * under the finger.
	 */
	private AngleVector mSavedPos = new AngleVector();
	/**
	 * Solved layout, kept only when an icon exists; checkWin then needs an exact match of sprite
	 * identities.
	 */
	RubikSprite[][] mFinalTiles;
	/**
	 * Scratch grid for fixPosition, so tiles are not overwritten while the current grid is still
	 * being read.
	 */
	private RubikSprite[][] mFixMatrix;
	public RubikPuzzle(int id, int seed, FieldLayout parent, Properties p) {
		super(id, seed, 7, parent, p);
	}
	/**
	 * Applies 1000 random single-step rotations, then resets the drawn coordinates, because
	 * shiftMatrix only reorders the array.
	 */
	private void mixPuzzle()
	{
		for(int i=0; i<1000; i++)
		{
			int x = (int)(Math.random()*mCols);
			int y = (int)(Math.random()*mRows);
			int dir = (int)(Math.random()*4.0);
			shiftMatrix(x, y, dir);
		}
		reposition();
	}
	/**
	 * Rotates one column (top/bottom, uses x) or one row (left/right, uses y) by one cell with
	 * wrap-around. For example, SHIFT_BOTTOM turns column [a,b,c] into [c,a,b].
	 */
	private void shiftMatrix(int x, int y, int dir)
	{
		switch(dir)
		{
		case SHIFT_BOTTOM:
			RubikSprite sw = mTileSprites[x][mRows-1];
			for(int i=mRows-1; i>0; i--)
				mTileSprites[x][i] = mTileSprites[x][i-1];
			mTileSprites[x][0] = sw;
			break;
		case SHIFT_TOP:
			sw = mTileSprites[x][0];
			for(int i=0; i<mRows-1; i++)
				mTileSprites[x][i] = mTileSprites[x][i+1];
			mTileSprites[x][mRows-1] = sw;
			break;
		case SHIFT_RIGHT:
			sw = mTileSprites[mCols-1][y];
			for(int i=mCols-1; i>0; i--)
				mTileSprites[i][y] = mTileSprites[i-1][y];
			mTileSprites[0][y] = sw;
			break;
		case SHIFT_LEFT:
			sw = mTileSprites[0][y];
			for(int i=0; i<mCols-1; i++)
				mTileSprites[i][y] = mTileSprites[i+1][y];
			mTileSprites[mCols-1][y] = sw;
			break;
		}
	}
	// Snaps every tile to the nearest cell (wrapping around the field) and rebuilds the matrix.
	private void fixPosition()
	{
		for(int y=0; y<this.mRows; y++)
		{
			for(int x=0; x<this.mCols; x++)
			{
				float mx = mTileSprites[x][y].x;
				float my = mTileSprites[x][y].y;
				// floor(v+0.5) rounds to the nearest cell. With mCols=4, x=3.6 gives 4, which
				// wraps to 0. x=-0.6 gives -1, and -1%4+4 gives 3.
				int nx = (int) Math.floor(mx+0.5);
				if(nx < 0)
					nx = nx%mCols+mCols;
				if(nx >= mCols)
					nx = nx%mCols;
				int ny = (int) Math.floor(my+0.5);
				if(ny < 0)
					ny = ny%mRows+mRows;
				if(ny >= mRows)
					ny = ny%mRows;
				 
				mFixMatrix[nx][ny] = mTileSprites[x][y];				
				mFixMatrix[nx][ny].x = nx;
				mFixMatrix[nx][ny].y = ny;				
			}
		}
		// Copies the rebuilt grid back only after every tile has been placed.
		for(int y=0; y<this.mRows; y++)
			for(int x=0; x<this.mCols; x++)
				mTileSprites[x][y] = mFixMatrix[x][y];
		doDraw = true;
	}
	/**
	 * Sets each sprite's drawn position to its array index.
	 */
	private void reposition()
	{
		for(int y=0; y<this.mRows; y++)
		{
			for(int x=0; x<this.mCols; x++)
			{
				mTileSprites[x][y].x = x;
				mTileSprites[x][y].y = y;
			}
		}
		doDraw = true;
	}
	
	/**
	 * Binds the shared level texture and resets the tint to opaque white before the sprites draw.
	 */
	@Override
	public void draw(GL10 gl)
	{
		G.bindTexture(mDataTexture, gl, GL10.GL_LINEAR);
		gl.glColor4f(1f, 1f, 1f, 1f);
		super.draw(gl);
	}

	/**
	 * A tile whose id is its colour index; the optional icon overlays a per-cell picture piece, so
	 * each tile can be told apart.
	 */
	class RubikSprite extends Sprite
	{
		int zframe;
		Sprite icon;
		public RubikSprite(Sprite sprite, BaseLevel owner, int id, float x, float y, Sprite icon) 
		{
			super(sprite.crop, sprite.name, sprite.rows, sprite.cols, sprite.w, sprite.h, id, owner);
			this.x = x;
			this.y = y;
			this.icon = icon;
			// Row-major index of the starting cell; with mCols=4, cell (2,1) gives frame 6.
			this.zframe = (int) (mCols*y+x);
			if(icon != null)
			{
				// Adjusts the crop of icon frame zframe. Because zframe differs for every starting
				// cell, each frame is changed by exactly one tile.
				icon.frame_crops[zframe][0] += 1;
				icon.frame_crops[zframe][1] -= 1;
				icon.frame_crops[zframe][2] -= 2;
				icon.frame_crops[zframe][3] += 2;
			}
		}
		@Override
		public void draw(GL10 gl) 
		{
			if(this.icon != null)
			{
				drawIcon(gl);
			}
			else
			{
				drawNormal(gl);
			}
		}
		/**
		 * Follows the same edge-wrapping cases as drawNormal and adds the icon inset by 0.05 on
		 * every side of each piece.
		 */
		public void drawIcon(GL10 gl)
		{			
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			float nx, ny;
			if( x + w > mCols)
			{
				nx = (x+w)%mCols-1;
				if(nx<0)
				{
					G.draw(gl, owner, this.frame_crops[frame], 0, y, w+nx, h);
					G.draw(gl, owner, this.frame_crops[frame], nx+mCols, y, 1-(w+nx), h);
					G.draw(gl, owner, this.icon.frame_crops[zframe], .05f, .05f + y, w+nx-.1f, h-.1f);
					G.draw(gl, owner, this.icon.frame_crops[zframe], nx+mCols+.05f, .05f+y, 1-(w+nx)-.1f, h-.1f);
				}
				else
				{
					G.draw(gl, owner, this.frame_crops[frame], nx, y, w, h);					
					G.draw(gl, owner, this.icon.frame_crops[zframe], nx+.05f, .05f+y, w-.1f, h-.1f);
				}
			}else
			if(x < 0)
			{
				nx = mCols + x%mCols;
				if(nx>mCols-1)
				{
					G.draw(gl, owner, this.frame_crops[frame], nx, y, mCols-nx, h);
					G.draw(gl, owner, this.frame_crops[frame], 0, y, w+(nx-mCols), h);
					G.draw(gl, owner, this.icon.frame_crops[zframe], nx+.05f, y+.05f, mCols-nx-.1f, h-.1f);
					G.draw(gl, owner, this.icon.frame_crops[zframe], .05f, y+.05f, w+(nx-mCols)-.1f, h-.1f);
				}
				else
				{
					G.draw(gl, owner, this.frame_crops[frame], nx, y, w, h);					
					G.draw(gl, owner, this.icon.frame_crops[zframe], nx+.05f, y+.05f, w-.1f, h-.1f);
				}
			} else
			if( y + h > mRows)
			{
				ny = (y+h)%mRows-1;
				if(ny<0)
				{
					G.draw(gl, owner, this.frame_crops[frame], x, 0, w, h+ny);
					G.draw(gl, owner, this.frame_crops[frame], x, ny+mRows, w, 1-(h+ny));
					G.draw(gl, owner, this.icon.frame_crops[zframe], x+.05f, .05f, w-.1f, h+ny-.1f);
					G.draw(gl, owner, this.icon.frame_crops[zframe], x+.05f, ny+mRows+.05f, w-.1f, 1-(h+ny)-.1f);
				}
				else
				{
					G.draw(gl, owner, this.frame_crops[frame], x, ny, w, h);					
					G.draw(gl, owner, this.icon.frame_crops[zframe], x+.05f, ny+.05f, w-.1f, h-.1f);
				}
			} else
			if(y < 0)
			{
				ny = mRows + y%mRows;
				if(ny>mRows-1)
				{
					G.draw(gl, owner, this.frame_crops[frame], x, ny, w, mRows-ny);
					G.draw(gl, owner, this.frame_crops[frame], x, 0, w, h+(ny-mRows));
					G.draw(gl, owner, this.icon.frame_crops[zframe], x+.05f, ny+.05f, w-.1f, mRows-ny-.1f);
					G.draw(gl, owner, this.icon.frame_crops[zframe], x+.05f, .05f, w-.1f, h+(ny-mRows)-.1f);
				}
				else
				{
					G.draw(gl, owner, this.frame_crops[frame], x, ny, w, h);					
					G.draw(gl, owner, this.icon.frame_crops[zframe], x+.05f, ny+.05f, w-.1f, h-.1f);
				}
			}
			else
			{
				super.draw(gl);
				G.draw(gl, owner, this.icon.frame_crops[zframe], x+.05f, y+.05f, w-.1f, h-.1f);
			}
			
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		// Draws the tile split in two parts when it is dragged across the field edge.
		public void drawNormal(GL10 gl)
		{
			// Java's float % keeps the sign of the dividend. With mCols=4 and w=1, x=3.3 gives
			// nx=-0.7, so the tile is drawn 0.3 wide at 0 and 0.7 wide at 3.3. x=-0.3 gives
			// nx=3.7, drawn 0.3 wide at 3.7 and 0.7 wide at 0.
			float nx, ny;
			if( x + w > mCols)
			{
				nx = (x+w)%mCols-1;
				if(nx<0)
				{
					G.draw(gl, owner, this.frame_crops[frame], 0, y, w+nx, h);
					G.draw(gl, owner, this.frame_crops[frame], nx+mCols, y, 1-(w+nx), h);
				}
				else
				{
					G.draw(gl, owner, this.frame_crops[frame], nx, y, w, h);					
				}
			}else
			if(x < 0)
			{
				nx = mCols + x%mCols;
				if(nx>mCols-1)
				{
					G.draw(gl, owner, this.frame_crops[frame], nx, y, mCols-nx, h);
					G.draw(gl, owner, this.frame_crops[frame], 0, y, w+(nx-mCols), h);
				}
				else
				{
					G.draw(gl, owner, this.frame_crops[frame], nx, y, w, h);					
				}
			} else
			if( y + h > mRows)
			{
				ny = (y+h)%mRows-1;
				if(ny<0)
				{
					G.draw(gl, owner, this.frame_crops[frame], x, 0, w, h+ny);
					G.draw(gl, owner, this.frame_crops[frame], x, ny+mRows, w, 1-(h+ny));
				}
				else
				{
					G.draw(gl, owner, this.frame_crops[frame], x, ny, w, h);					
				}
			} else
			if(y < 0)
			{
				ny = mRows + y%mRows;
				if(ny>mRows-1)
				{
					G.draw(gl, owner, this.frame_crops[frame], x, ny, w, mRows-ny);
					G.draw(gl, owner, this.frame_crops[frame], x, 0, w, h+(ny-mRows));
				}
				else
				{
					G.draw(gl, owner, this.frame_crops[frame], x, ny, w, h);					
				}
			}
			else
			{
				super.draw(gl);
			}			
		}
	}
	/**
	 * Coordinates are in cell units. Only ACTION_DOWN inside the grid returns true. ACTION_MOVE
	 * and ACTION_UP return false after updating the grid.
	 */
	@Override
	public boolean onTouchEvent(int action, float x1, float y1, float x2, float y2, int cnt)
	{
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) Math.floor(x1);
			int y = (int) Math.floor(y1);
			if(x<0 || y<0 || x>=mCols || y>=mRows)
				return false;
			mStartX = x1;
			mStartY = y1;
			mMoveDirection = 0;
			this.mSavedPos.set(x1 - x, y1-y);
			this.doDraw = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			// The axis locks once movement passes 0.1 and exceeds the movement on the other axis;
			// the event that locks it does not move any tiles.
			if(mMoveDirection == 0)
			{
				if(Math.abs(x1 - mStartX) > 0.1 && Math.abs(x1 - mStartX) > Math.abs(y1 - mStartY))
					mMoveDirection = 1;
				else if(Math.abs(y1 - mStartY) > 0.1 && Math.abs(y1 - mStartY) > Math.abs(x1 - mStartX))
					mMoveDirection = 2;
			}
			else
			{
				if(mMoveDirection == 1)
				{
					y = (int) Math.floor(mStartY);
					for(int i=0; i<mCols; i++)
					{
						// The row starting at 1.4 (offset 0.4) dragged to 2.0 places tile i at
						// 0.6+i·w, a shift of 0.6 cells.
						this.mTileSprites[i][y].x = x1 - mSavedPos.mX + mTileSprites[i][y].w*i - (int) Math.floor(mStartX);
					}
				} else
				if(mMoveDirection == 2)
				{
					x = (int) Math.floor(mStartX);
					for(int i=0; i<mRows; i++)
					{
						this.mTileSprites[x][i].y = y1 - mSavedPos.mY + mTileSprites[x][i].h*i - (int) Math.floor(mStartY);
					}
				}
			}
			this.doDraw = true;
			break;
		case MotionEvent.ACTION_UP:
			// Snapping must come before the win test, which reads only array order.
			this.fixPosition();
			this.checkWin();
			this.doDraw = true;
			break;
		}
		return false;
	}
	/**
	 * With an icon, every cell must hold its original sprite. Without one, either every row or
	 * every column must share a single id.
	 */
	private void checkWin()
	{
		boolean win = true;
		if(mFinalTiles != null)
		{
			for(int y=0; y<mRows && win; y++)
				for(int x=0; x<mCols; x++)
				{
					if(mTileSprites[x][y] != mFinalTiles[x][y])
					{
						win = false;
						break;
					}
				}
		}
		else
		{
			for(int y=0; y<mRows && win; y++)
			{
				int x1 = mTileSprites[0][y].id;
				for(int x=1; x<mCols; x++)
				{
					if(mTileSprites[x][y].id != x1)
					{
						win = false;
						break;
					}
				}
			}
			if(!win)
			{
				win = true;
				for(int x=0; x<mCols && win; x++)
				{
					int y1 = mTileSprites[x][0].id;
					for(int y=1; y<mRows; y++)
					{
						if(mTileSprites[x][y].id != y1)
						{
							win = false;
							break;
						}
					}
				}
			}
		}
		if(win)
		{
			// A win plays the sound and moves straight on to the next level.
			FieldLayout.play(FieldLayout.sndOuch);
			mParent.loadNextLevel();
		}
	}
	/**
	 * Reshuffles the existing tiles without rebuilding them.
	 */
	@Override
	public void reset() 
	{
		mixPuzzle();
	}
	@Override
	public void step(float deltaTime) 
	{
		super.step(deltaTime);
	}



	@Override
	public void reloadTextures() {
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_7);
		mBackgroundTexture = mDataTexture;
	}
	@Override
	public void release() 
	{
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
		mBackgroundTexture = null;
	}

	@Override
	public boolean load() 
	{		
		// Sets the textures before super.load; mBGCrop selects the background region of that
		// texture.
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_7);
		mBackgroundTexture = mDataTexture;
		mBGCrop = new int[]{0, 448, 167, -128};
		if(super.load())
		{
			// Grid size defaults to 4 by 4 when the properties omit it.
			mRows = Integer.parseInt(p.getProperty("rows", "4"));
			mCols = Integer.parseInt(p.getProperty("cols", "4"));
			mBackSprite = this.getSpriteByName("bg");
			addSprite(mBackSprite);
			if(mRows < 5)
				mBackSprite.setPosition(-0.24f, -0.24f);
			else
				mBackSprite.setPosition(-0.29f, -0.29f);
			mBackSprite.setClickable(false);
			// Slots for tile1 to tile10, whatever getSpriteByName returns for each name.
			for(int i=0; i<COLORS_COUNT; i++)
				tileSources[i] = getSpriteByName("tile"+(i+1));
			mIcon = getSpriteByName("icon");
			if(mIcon != null)
			{
				mFinalTiles = new RubikSprite[mCols][mRows];
			}
			mTileSprites = new RubikSprite[mCols][mRows];
			mFixMatrix = new RubikSprite[mCols][mRows];
			// Colour indices are drawn without replacement, so rows get distinct colours unless
			// the "colors" property overrides them row by row.
			ArrayList<Integer> mColorRandoms = new ArrayList<Integer>();
			for(int i=0; i<COLORS_COUNT; i++)
				mColorRandoms.add(i);
			int[] colors = null;
			if(p.containsKey("colors"))
			{
				String[] scolors = p.getProperty("colors").split(",");
				colors = new int[mRows];
				for(int i=0; i<scolors.length; i++)
					colors[i] =  Integer.parseInt(scolors[i]);
			}
				
			for(int y=0; y<mRows; y++)
			{
				// A random colour is still consumed even when "colors" supplies the value.
				int idx = (int)(Math.random()*mColorRandoms.size());
				int color = mColorRandoms.get(idx);
				mColorRandoms.remove(idx);
				if(colors != null)
					color = colors[y]; 
				for(int x=0; x<mCols; x++)
				{
					mTileSprites[x][y] = new RubikSprite(tileSources[color], this, color, x, y, mIcon);					
					if(mFinalTiles != null)						
					{
						mFinalTiles[x][y] = mTileSprites[x][y];
					}
					addSprite(mTileSprites[x][y]);
				}
			}
			// Shuffling happens after mFinalTiles has captured the solved layout.
			this.mixPuzzle();
			// Pads the view five cells past the field, so tiles drawn beyond the edges stay
			// visible.
			viewLeft = -5;
			viewPreferLeft = -5;
			viewTop = -5;
			viewPreferTop = -5;
			viewRight = w+5;
			viewBottom = h+5;
			mFixedScale = 0.85f;
			SCALE_MODE = 0;
			mParent.SetScaleMode(ScaleMode.FixedScreen);
			return true;
		}
		return false;
	}
}
