/*
 * Runs a grid puzzle on a w-by-h board whose pieces are dragged from cell to cell, set up from
 * level properties. load reads the rule flags and the per-row start, finish and tile data into
 * byte matrices indexed [x][y]. It then builds tile sprites on and around the board and one piece
 * sprite for each nonzero start cell and each out_figures entry. A drag tints the piece while the
 * hovered cell fails canDoMove; on release the piece snaps back, or its id is written into
 * mGameMatrix, highlights and greyed tiles are updated and checkWin runs. canDoMove and
 * underAttack call each other, with forcecheck set on the attack side.
 */
package com.obnevo.worldpuzzle.levels;

import android.view.MotionEvent;

import com.obnevo.worldpuzzle.DBUtil;
import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.G;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.ScaleMode;
import com.zaldaren.mind_games_free.R;

import java.util.ArrayList;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class ChessPuzzle extends BaseLevel {


	/**
	 * Indexed by piece id 1 to 12, with slot 0 left empty; load fills it with templates that are
	 * cloned for every placed piece.
	 */
	FigureSprite[] mFigureSource = new FigureSprite[13];
	/**
	 * Every piece, on or off the board, in creation order; the move-remove branch of checkWin
	 * treats entry 0 as the moving piece.
	 */
	ArrayList<FigureSprite> mGameFigures = new ArrayList<FigureSprite>();

	private Sprite tileBlack;
	private Sprite tileWhite;
	private Sprite tileBlackG;
	private Sprite tileWhiteG;
	private Sprite mTarget;

	/**
	 * All matrices are w by h and indexed [x][y]; a cell value of 0 means empty, any other value
	 * is the id of the piece there.
	 */
	byte[][] mInitMatrix;
	byte[][] mGameMatrix;
	/**
	 * Cells set to 1 can be reached by some piece on the board; checkHighLight rebuilds it, and it
	 * stays null until its first call.
	 */
	byte[][] mBeatMatrix;
	byte[][] mFinishMatrix;
	/**
	 * Nonzero cells are playable; load greys the 0 cells and canDoMove rejects them.
	 */
	byte[][] mTileMatrix;
	boolean mCheckUnderAtack;
	boolean mCheckEmptyFill;
	boolean mUnderAllAtack;
	boolean mCanMoveOutside;
	boolean mMirrorCheck;
	boolean mHighLightTarget;
	boolean mCheckPutAll;
	boolean mMoveRemove;
	boolean mArrangeFigures;
	/**
	 * Number of tiles greyed in this attempt; the level is won when it reaches w*h-1, every cell
	 * but the one the piece stands on.
	 */
	int mRemoveCount;
	

	public ChessPuzzle(int id, int seed, FieldLayout parent, Properties properties) {
		super(id,seed,4, parent, properties);
	}

	@Override
	public void draw(GL10 gl) {
		G.bindTexture(mDataTexture,gl,GL10.GL_LINEAR);
		gl.glColor4f(1,1,1,1);
		super.draw(gl);


		// Draws a marker on each empty cell marked in mBeatMatrix; nothing is drawn before the
		// first highlight pass.
		if(mBeatMatrix!=null)
		{
			for(int y=0;y<h;y++)
			{
				for(int x=0;x<w;x++)
				{
					if(mBeatMatrix[x][y]!=0  && mGameMatrix[x][y]==0)
					{
						mTarget.x=x;
						mTarget.y=y;
						mTarget.draw(gl);
					}
				}
			}
		}

	}



	@Override
	public boolean onTouchEvent(int action, float x, float y, float x2,
			float y2, int count) {
		switch(action)
		{
		case MotionEvent.ACTION_DOWN:
			mClickSprite = null;
			Sprite sp = getSpriteByPos(x, y);
			// Only a FigureSprite that is not busy can be picked up; returning false passes the
			// touch on.
			if(sp == null || sp.isBuzzy() || !(sp instanceof FigureSprite))return false;
			zOrderUP(sp);
			((FigureSprite)sp).clicked(true);
			((FigureSprite)sp).savedPos(sp.x, sp.y);
			mClickSprite = sp;
			// Offset between the touch point and the sprite origin, so the piece keeps the spot it
			// was gripped by while dragging.
			mClickPosition.set(x-mClickSprite.x, y-mClickSprite.y);
			// No real cell equals MIN_VALUE, so the first MOVE event always evaluates the hovered
			// cell.
			prevX = prevY = Integer.MIN_VALUE;
			
			doDraw = true;
			return true;

		case MotionEvent.ACTION_UP:
			if(mClickSprite != null)
			{
				((FigureSprite)mClickSprite).clicked(false);
				FigureSprite f = (FigureSprite)mClickSprite;
				// Restores full green and blue, undoing any red tint set during the drag.
				f.g=1;
				f.b=1;
				// The target is the floor of the touch point, not of the sprite position; a
				// release at (2.7, -0.3) targets cell (2, -1), which is off the board.
				if(!canDoMove(f,(int)f.sx, (int)f.sy,(int)Math.floor(x),(int)Math.floor(y), mCheckUnderAtack,false))
				{
					Game.vibrate(200);
					// Animates the piece back to its saved origin over 0.2 seconds; mGameMatrix is
					// not changed.
					f.moveTo(f.sx, f.sy, 0.2f);
				}
				else
				{
					int sx = (int)Math.floor(x);
					int sy = (int)Math.floor(y);
					f.x = sx;
					f.y = sy;
					// Clearing the origin before writing the target keeps the id when a piece is
					// dropped on its own cell; off-board cells have no matrix entry.
					if(inTable((int)f.sx,(int)f.sy)) mGameMatrix[(int)f.sx][(int)f.sy] = 0;
					if(inTable(sx,sy)) mGameMatrix[sx][sy] = (byte) f.id;
					if(mHighLightTarget)
					{
						checkHighLight();
					}
					if(mMoveRemove)
					{
						// the tile just left becomes greyed out and can't be entered again
						Sprite tile =  getSpriteMidByPos(f.sx+0.5f, f.sy+0.5f, mClickSprite, true);
						removeSprite(tile);
						Sprite nt;
						if("white".equals(tile.name))
						{
							nt = tileWhiteG.clone(0);
						}
						else
						{
							nt  = tileBlackG.clone(0);
						}
						nt.x = tile.x;
						nt.y = tile.y;
						addSprite(nt);
						mRemoveCount++;
					}
					checkWin();
				}
				doDraw = true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if(mClickSprite != null)
			{
				mClickSprite.x = x - mClickPosition.mX;
				mClickSprite.y = y - mClickPosition.mY;
				FigureSprite f = (FigureSprite)mClickSprite;
				
				int sx = (int)Math.floor(x);
				int sy = (int)Math.floor(y);
				// canDoMove runs only when the hovered cell changes, not on every pointer step.
				if(sx!=prevX || sy!=prevY)
				{
					if(!canDoMove(f,(int)f.sx, (int)f.sy,(int)Math.floor(x),(int)Math.floor(y), mCheckUnderAtack,false))
					{
						// Zero green and blue leaves the piece red, showing that a drop here would
						// be rejected.
						f.g=0;
						f.b=0;
					}
					else
					{
						f.g=1;
						f.b=1;
					}
				}
				prevX = sx;
				prevY = sy;
				doDraw = true;
			}

			break;

		default: 
			break;

		}

		return false;
	}

	int prevX;
	int prevY;
	private boolean inTable(int x, int y) {
		if( x<0 || x >= w || y<0 || y>=h) return false;
		return true;
	}

	/**
	 * Tries each enabled rule in turn, each only while win is still false; put_all can only take a
	 * win away, and move_remove replaces every earlier result.
	 */
	private void checkWin() {
		boolean win=true;
		for(int y=0;y<h;y++)
		{
			for(int x=0;x<w;x++)
			{
				if(mGameMatrix[x][y]!=mFinishMatrix[x][y])
				{
					win=false;
					break;
				}
			}
		}
		// With mirror_check the finish pattern also counts when flipped left-right, then
		// top-bottom, then both ways.
		if(!win && mMirrorCheck)
		{
			win=true;
			for(int y=0;y<h;y++)
			{
				for(int x=0;x<w;x++)
				{
					if(mGameMatrix[x][y]!=mFinishMatrix[w-x-1][y])
					{
						win=false;
						break;
					}
				}
			}
		}
		if(!win && mMirrorCheck)
		{
			win=true;
			for(int y=0;y<h;y++)
			{
				for(int x=0;x<w;x++)
				{
					if(mGameMatrix[x][y]!=mFinishMatrix[x][h-y-1])
					{
						win=false;
						break;
					}
				}
			}
		}
		if(!win && mMirrorCheck)
		{
			win=true;
			for(int y=0;y<h;y++)
			{
				for(int x=0;x<w;x++)
				{
					if(mGameMatrix[x][y]!=mFinishMatrix[w-x-1][h-y-1])
					{
						win=false;
						break;
					}
				}
			}
		}
		// Every cell must hold a piece or be marked in mBeatMatrix, which checkHighLight fills.
		// The board count must also equal mGameFigures.size(), so no piece may stay off the board.
		if(!win && mCheckEmptyFill)
		{
			win=true;
			int onBoardCount= 0;
			for(int y=0;y<h;y++)
			{
				for(int x=0;x<w;x++)
				{
					if(mBeatMatrix[x][y]==0 && mGameMatrix[x][y]==0)
					{
						win=false;
						break;
					}
					else if(mGameMatrix[x][y]!=0)
					{
						onBoardCount++;
						continue;
					}
				}
			}
			if(win && onBoardCount!=mGameFigures.size())
			{
				win=false;
			}
		}
		
		// Wins as soon as every piece sprite lies inside the board, whatever the pattern.
		if(!win && mArrangeFigures)
		{
			win = true;
			for(int i=0;i<mSpriteMaxIndex;i++)
			{
				if(mSpriteCache[i]==null) continue;
				if(mSpriteCache[i] instanceof FigureSprite)
				{
					if(mSpriteCache[i].x<0 || mSpriteCache[i].x>=w || mSpriteCache[i].y<0 || mSpriteCache[i].y>=h)
					{
						win=false;
						break;
					}
				}
			}
		}
		if(win && mCheckPutAll )
		{
			for(int i=0;i<mSpriteMaxIndex;i++)
			{
				if(mSpriteCache[i]==null) continue;
				if(mSpriteCache[i] instanceof FigureSprite)
				{
					if(mSpriteCache[i].x<0 || mSpriteCache[i].x>=w || mSpriteCache[i].y<0 || mSpriteCache[i].y>=h)
					{
						win=false;
						break;
					}
				}
			}
		}
		// Here only mRemoveCount decides; on a 4 by 4 board 15 greyed tiles win. Otherwise, if the
		// first piece has no legal target left, the attempt is lost and the level resets.
		if(mMoveRemove)
		{
			if(mRemoveCount == w*h-1) win = true;
			else win = false;
			if(!win)
			{
				boolean canMove=false;
				FigureSprite f = mGameFigures.get(0);
				for(int yy=0;yy<h;yy++)
				{
					for(int xx=0;xx<w;xx++)
					{
						if(canDoMove(f, (int)f.x,(int)f.y, xx, yy, false,false))
						{
							canMove = true;
							break;
						}
					}
					if(canMove) break;
				}
				if(!canMove) 
				{
					FieldLayout.play(FieldLayout.sndEvilLaff);
					reset();
					return;
				}
			}
		}
		if(win)
		{
			FieldLayout.play(FieldLayout.sndOuch);
			mParent.loadNextLevel();
		}
	}

	/**
	 * Tests a move of f from cell (sx, sy) to cell (sox, soy). Off-board targets pass only with
	 * move_outside and only when no other piece is there. On-board targets must be playable, not
	 * greyed in move-remove levels, and empty unless they are the origin; they must also fit the
	 * move pattern with a free path.
	 */
	private boolean canDoMove(FigureSprite f, int sx,int sy, int sox, int soy, boolean checkAtack, boolean forcecheck) {
		boolean result = false;
		int x = sox;
		int y = soy;
		if(!inTable(x, y))
		{
			if(mCanMoveOutside)
			{
				Sprite sp = getSpriteByPos(x+0.5f, y+0.5f, f);
				if(sp!=null) return false;
			}
			result = mCanMoveOutside;
		}
		else
		{
			// The do-while(false) lets each failed rule break out to the single return.
			do {
				if(mTileMatrix[x][y]==0)
				{
					result=false;
					break;
				}
				if(mMoveRemove)
				{
					Sprite tile =  getSpriteMidByPos(x, y, f, true);
					if(tile==null || "black_g".equals(tile.name) || "white_g".equals(tile.name))
					{
						result=false;
						break;
					}
					if(sx==x && sy==y)
					{
						result=false;
						break;
					}
				}
				// A drop on the piece's own cell is accepted and changes nothing; any other
				// occupied cell is rejected, so pieces never capture.
				if(mGameMatrix[x][y]!=0)
				{
					if(sx==x && sy==y)
					{
						result=true;
					}
					else
						result = false;
					break;
				}
				else if(mCanMoveOutside && !forcecheck)
				{
					// With move_outside and no forcecheck, any empty playable cell is accepted
					// without a move-pattern check.
					result=true;
				}
				else
				{
					// Ids 3 and 9 need a two-by-one offset, ids 4 and 10 a diagonal, ids 5 and 11
					// a diagonal or a straight line; no other id passes this check.
					switch(f.id)
					{
					case 3:
					case 9:
						if(Math.abs(sx-x)==2 && Math.abs(sy-y)==1 || Math.abs(sx-x)==1 && Math.abs(sy-y)==2)
							result = true;
						break;
					case 4:
					case 10:
						if(Math.abs(sx-x) == Math.abs(sy-y))
							result=true;
						break;
					case 5:
					case 11:
						if(Math.abs(sx-x) == Math.abs(sy-y) || sx==x || sy == y)
							result=true;
						break;
					}

					if(!result)break;

					// Only the line movers need a path check; the jumpers ignore pieces in
					// between.
					switch(f.id)
					{
					case 3:
					case 9:
						result = true;
						break;
					case 4:
					case 10:
					case 5:
					case 11:
						// the diagonal or straight path to the target must be free
						try{
							// A straight line steps 0 on its other axis.
							int ix = Integer.signum(x-sx);
							int iy = Integer.signum(y-sy);
							// The number of steps is the larger axis distance. From (1,1) to (4,4)
							// both steps are 1, and cells (2,2), (3,3) and (4,4) are tested.
							int distX=Math.max(Math.abs(sx-x), Math.abs(sy-y));
							int xx=sx;
							int yy = sy;
							result = true;
							for(int i=0;i<distX;i++)
							{
								xx+=ix;
								yy+=iy;
								if(inTable(xx, yy) && mGameMatrix[xx][yy]!=0)
								{
									result = false;
									break;
								}
							}
						}catch(Exception e)
						{
							break;
						}

						break;
					}

					if(!result)break;
				}

				// Reached only after every earlier check has passed. The result becomes whether
				// the target is free of attack, and f.id<7 picks the side whose pieces are checked
				// as attackers.
				if(checkAtack)
				{
					boolean under = underAttack(f,x,y,f.id<7);
					if(under) result=false;
					else result = true;
				}
			}while(false);
		}
		return result;
	}

	/**
	 * Rebuilds mBeatMatrix from scratch, marking for each piece the cells it could reach.
	 */
	private void checkHighLight() {
		mBeatMatrix=new byte[w][h];
		for(int y=0;y<h;y++)
		{
			for(int x=0;x<w;x++)
			{
				if(mGameMatrix[x][y]==0) continue;
				switch(mGameMatrix[x][y])
				{
				// Ids 6 and 12 mark every empty neighbour in the surrounding 3 by 3 square.
				case 12:
				case 6:
					for(int ny=y-1;ny<=y+1;ny++)
					{
						for(int nx=x-1;nx<=x+1;nx++)
						{
							if(nx<0 || nx >= w || ny<0 || ny>=h) continue;
							if(mGameMatrix[nx][ny]==0) 
							{
								mBeatMatrix[nx][ny]=1;
							}
						}
					}
					break;
				// Ids 5 and 11 walk the four diagonals and the four straight lines, each stopping
				// at the first occupied cell or at the board edge.
				case 11:
				case 5:
				{

					int ny = y;
					for(int nx=x+1;nx<w;nx++)
					{
						ny++;
						if(ny>=h) break;
						if(mGameMatrix[nx][ny]!=0) break;
						mBeatMatrix[nx][ny]=1;
					}

					ny = y;
					for(int nx=x+1;nx<w;nx++)
					{
						ny--;
						if(ny<0) break;
						if(nx>=w || ny>=h || mGameMatrix[nx][ny]!=0) break;
						mBeatMatrix[nx][ny]=1;
					}

					ny = y;
					for(int nx=x-1;nx>=0;nx--)
					{
						ny++;
						if(ny>=h) break;
						if(mGameMatrix[nx][ny]!=0) break;
						mBeatMatrix[nx][ny]=1;
					}

					ny = y;
					for(int nx=x-1;nx>=0;nx--)
					{
						ny--;
						if(ny<0) break;
						if(mGameMatrix[nx][ny]!=0) break;
						mBeatMatrix[nx][ny]=1;
					}


					for(int nx=x+1;nx<w;nx++)
					{
						if(mGameMatrix[nx][y]!=0) break;
						mBeatMatrix[nx][y]=1;
					}

					for(int nx=x-1;nx>=0;nx--)
					{
						if(mGameMatrix[nx][y]!=0) break;
						mBeatMatrix[nx][y]=1;
					}


					for(int ny2=y+1;ny2<h;ny2++)
					{
						if(mGameMatrix[x][ny2]!=0) break;
						mBeatMatrix[x][ny2]=1;
					}

					for(int ny2=y-1;ny2>=0;ny2--)
					{
						if(mGameMatrix[x][ny2]!=0) break;
						mBeatMatrix[x][ny2]=1;
					}
				}
				break;

				// Ids 4 and 10 walk only the four diagonals.
				case 10:
				case 4:
				{
					int ny = y;
					try{
					for(int nx=x+1;nx<w;nx++)
					{
						ny++;
						if(ny>=h) break;
						if(mGameMatrix[nx][ny]!=0) break;
						mBeatMatrix[nx][ny]=1;
					}
					}catch(Exception e)
					{
						// Reports the error with the cell and the level seed; the other three
						// diagonals are still walked.
						DBUtil.postError(e, x + "," + y + " , " + mSeed);
					}
					ny = y;
					for(int nx=x+1;nx<w;nx++)
					{
						ny--;
						if(ny<0) break;
						if(nx>=w) break;
						if(ny>=h) continue;
						if(mGameMatrix[nx][ny]!=0) break;
						mBeatMatrix[nx][ny]=1;
					}

					ny = y;
					for(int nx=x-1;nx>=0;nx--)
					{
						ny++;
						if(ny>=h) break;
						if(mGameMatrix[nx][ny]!=0) break;
						mBeatMatrix[nx][ny]=1;
					}

					ny = y;
					for(int nx=x-1;nx>=0;nx--)
					{
						ny--;
						if(ny<0) break;
						if(mGameMatrix[nx][ny]!=0) break;
						mBeatMatrix[nx][ny]=1;
					}
				}
				break;
				// Ids 3 and 9 mark all eight two-by-one jumps that land inside the board, occupied
				// or not; draw skips the occupied ones.
				case 3:
				case 9:

					if(x+2<w && y+1<h) mBeatMatrix[x+2][y+1]=1;
					if(x+2<w && y-1>=0) mBeatMatrix[x+2][y-1]=1;
					if(x-2>=0 && y+1<h) mBeatMatrix[x-2][y+1]=1;
					if(x-2>=0 && y-1>=0) mBeatMatrix[x-2][y-1]=1;
					if(x+1<w && y+2<h) mBeatMatrix[x+1][y+2]=1;
					if(x+1<w && y-2>=0) mBeatMatrix[x+1][y-2]=1;
					if(x-1>=0 && y+2<h) mBeatMatrix[x-1][y+2]=1;
					if(x-1>=0 && y-2>=0)mBeatMatrix[x-1][y-2]=1;
					break;
				// Ids 2 and 8 walk the four straight lines; id 1 marks nothing.
				case 2:
				case 8:
					for(int nx=x+1;nx<w;nx++)
					{
						if(mGameMatrix[nx][y]!=0) break;
						mBeatMatrix[nx][y]=1;
					}

					for(int nx=x-1;nx>=0;nx--)
					{
						if(mGameMatrix[nx][y]!=0) break;
						mBeatMatrix[nx][y]=1;
					}


					for(int ny2=y+1;ny2<h;ny2++)
					{
						if(mGameMatrix[x][ny2]!=0) break;
						mBeatMatrix[x][ny2]=1;
					}

					for(int ny2=y-1;ny2>=0;ny2--)
					{
						if(mGameMatrix[x][ny2]!=0) break;
						mBeatMatrix[x][ny2]=1;
					}
					break;
				case 1:
					break;
				}
			}
		}

		doDraw=true;
	}


	/**
	 * True when a piece of the other side, or any piece with under_all_atack, could reach (x, y)
	 * under its real move pattern. Every board cell is scanned, skipping e, and the sprite found
	 * there is cast to FigureSprite.
	 */
	private boolean underAttack(Sprite e, int x, int y, boolean white) {
		for(int ey=0;ey<h;ey++)
		{
			for(int ex=0;ex<w;ex++)
			{
				Sprite sp = getSpriteByPos(ex+0.5f, ey+0.5f, e);
				if(sp==null) continue;
				FigureSprite f = (FigureSprite)sp;
				if(white && f.id>6 || !white && f.id<7 || mUnderAllAtack)
				{
					if(canDoMove(f, ex, ey,x,y, false,true)) return true;
				}
			}
		}
		return false;
	}

	@Override
	public void step(float seconds) {
		super.step(seconds);
	}



	/**
	 * A piece sprite: ix and iy hold its placement from load for reset, and sx and sy hold the
	 * origin of the current drag.
	 */
	class FigureSprite extends Sprite
	{
		private boolean clicked;
		float sx,sy;
		float ix;
		float iy;
		int[] crop_small;
		int[] crop_big;
		public FigureSprite(Sprite _sp, BaseLevel _parent, int _id, float _x,
				float _y) {
			super(_sp.crop,_sp.name,_sp.rows,_sp.cols,_sp.w,_sp.h,_id, _parent);
			x=_x;
			y=_y;
			ix=_x;
			iy=_y;
			sx = x;
			sy = y;
			// Ids above 6 draw with lightRender, which sets the two sides apart.
			lightRender = _id>6;
			crop_small = frame_crops[0];
			// doubled frame shown while the figure is being dragged
			crop_big = new int[]{crop_small[0]+crop_small[2],crop_small[1]+-crop_small[3],crop_small[2]*2,crop_small[3]*2};

		}

		@Override
		public void draw(GL10 gl) {
			super.draw(gl);
		}
		@Override
		public FigureSprite clone(int newId, float sx, float sy) {
			return new FigureSprite(this,owner,newId,sx,sy);
		}

		/**
		 * While held, the piece uses the big frame, is lifted one cell and grows to 2 by 2; false
		 * restores the normal look.
		 */
		public void clicked(boolean val) {
			clicked = val;
			frame_crops[0] = val ? crop_big : crop_small;
			shift_y = val ? -1.f : 0.f;
			w = val ? 2 : 1;
			h = val ? 2 : 1;
			ChessPuzzle.this.doDraw = true;
		}

		public void savedPos(float _x, float _y) {
			sx = _x;
			sy = _y;
		}
	}

	@Override
	public void reloadTextures() {
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_4);
	}

	@Override
	public boolean load() {
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_4);
		if(super.load())
		{
			// A flag is true only when its property is exactly "true"; a missing key leaves it
			// off.
			mCheckUnderAtack ="true".equals(p.getProperty("under_atack"));
			mCanMoveOutside ="true".equals(p.getProperty("move_outside"));
			mMirrorCheck ="true".equals(p.getProperty("mirror_check"));
			mHighLightTarget ="true".equals(p.getProperty("highlight_target"));

			mCheckPutAll ="true".equals(p.getProperty("put_all"));
			mUnderAllAtack ="true".equals(p.getProperty("under_all_atack"));
			mCheckEmptyFill = "true".equals(p.getProperty("check_empty_fill"));
			mMoveRemove = "true".equals(p.getProperty("move_remove"));
			mArrangeFigures = "true".equals(p.getProperty("arrange_all"));
			tileBlack = getSpriteByName("black");
			tileWhite = getSpriteByName("white");
			tileBlackG = getSpriteByName("black_g");
			tileBlackG.a = 0.5f;
			tileWhiteG = getSpriteByName("white_g");
			tileWhiteG.a = 0.5f;
			Sprite tileMid = getSpriteByName("mid");
			mTarget = getSpriteByName("target");
			if(mTarget != null) mTarget.lightRender=true;
			mInitMatrix = new byte[w][h];
			mFinishMatrix= new byte[w][h];
			mGameMatrix = new byte[w][h];
			mTileMatrix = new byte[w][h];
			byte[][] tile_overlay = new byte[w][h];
			for(int y=0;y<h;y++)
			{
				// Each row y comes from init_y, finish_y and line_y, comma lists of at least w
				// byte values; the tile_y overlay rows are read only when tile_0 exists.
				String[] init_data = p.getProperty("init_"+y).split(",");
				String[] finish_data = p.getProperty("finish_"+y).split(",");

				String[] tile_data = p.getProperty("line_"+y).split(",");
				String[] tile_overlay_data = null;
				if(p.getProperty("tile_0")!=null)
				{
					 tile_overlay_data = p.getProperty("tile_"+y).split(",");
				}
				for(int x=0;x<w;x++)
				{

					mInitMatrix[x][y] = Byte.parseByte(init_data[x].trim());
					mGameMatrix[x][y] = mInitMatrix[x][y];
					mFinishMatrix[x][y] = Byte.parseByte(finish_data[x].trim());
					mTileMatrix[x][y] = Byte.parseByte(tile_data[x].trim());
					if(tile_overlay_data!=null)
					{
						tile_overlay[x][y] = Byte.parseByte(tile_overlay_data[x].trim());
					}
				}
			}
			for (int i = 1; i < 13; i++) {
				Sprite sp = getSpriteByName("fig_"+i);
				
				if (sp != null) {
					mFigureSource[i] = new FigureSprite(sp, this, sp.id,  0, 0);
				}
			}
			// Lays tiles over the board plus a four-cell margin, so w=h=6 gives 14 by 14 tiles.
			// Overlay values 1 to 5 choose the tile directly. Otherwise a cell whose x and y are
			// both even or both odd gets white and the rest get black, greyed off the board or
			// where line is 0.
			for(int y=-4;y<h+4;y++)
			{
				for(int x=-4;x<w+4;x++)
				{
					boolean greyed=false;
					if(y<0 || y >=h || x<0 || x>=w || mTileMatrix[x][y]==0)greyed=true;
					Sprite ts = null;
					if(tile_overlay!=null && inTable(x, y)&& tile_overlay[x][y]!=0)
					{
						switch(tile_overlay[x][y])
						{
						case 1:
							ts = tileBlack.clone(0,x,y);
							break;
						case 2:
							ts = tileWhite.clone(0,x,y);
							break;
						case 3:
							ts = tileBlackG.clone(0,x,y);
							break;
						case 4:
							ts = tileWhiteG.clone(0,x,y);
							break;
						case 5:
							ts = tileMid.clone(0,x,y);
							break;
						}
						
					}
					if(ts==null)
					{
						if(y%2==0 && x%2==0 || y%2!=0 && x%2!=0)
						{
							if(greyed) ts = tileWhiteG.clone(0,x,y);
							else ts = tileWhite.clone(0,x,y);
						}
						else
						{
							if(greyed) ts = tileBlackG.clone(0,x,y);
							else ts = tileBlack.clone(0,x,y);
						}
					}
					// Margin tiles start at alpha 0.2 and gain 0.07 per unit of x distance from
					// the board's centre; with w=6 and x=-4 that gives 0.2+0.07*7=0.69.
					if(!inTable((int)ts.x,(int) ts.y))
					{
						ts.a  = 0.2f;
						ts.a += 0.07f*Math.abs(w/2f - ts.x);
					}
					ts.setClickable(false);

					addSprite(ts);
				}
			}

			for(int y=0;y<h;y++)
				for(int x=0;x<w;x++)
				{
					// Each nonzero start cell gets a clone of the template for its id, so
					// mFigureSource must hold that id.
					int id = mInitMatrix[x][y];
					if(id!=0)
					{
						FigureSprite fig = mFigureSource[id].clone(id,x,y);
						mGameFigures.add(fig);
						addSprite(fig);
					}
				}

			if(p.getProperty("out_figures")!=null)
			{
				// figures outside the board fill the column left of it, then the columns right of it
				String[] figs = p.getProperty("out_figures").split(",");
				// With h=4 and w=5, entries 1 to 4 go to column -1, entries 5 to 8 to column 5 and
				// entries 9 to 12 to column 6.
				int ox = -1;
				int oy = 0;
				for(String s : figs)
				{
					int id = Byte.parseByte(s.trim());
					FigureSprite fig = mFigureSource[id].clone(id,ox,oy);
					mGameFigures.add(fig);
					addSprite(fig);
					oy++;
					if(oy==h)
					{
						oy=0;
						if(ox<w)
							ox=w;
						else ox ++;
					}

				}
			}
		}
		// The view reaches five cells beyond every board edge at a fixed scale.
		viewLeft=-5;
		viewPreferLeft=-5;
		viewTop=-5;
		viewPreferTop=-5;
		viewRight=w+5;
		viewBottom=h+5;
		SCALE_MODE=0;
		mFixedScale=0.9f;
		mParent.SetScaleMode(ScaleMode.FixedScreen);
		return true;
	}

	@Override
	public void reset() {
		// Restores the start state: the remove count, both matrices and the piece positions. In
		// move-remove levels it also swaps each greyed on-board tile back to its normal colour.
		mRemoveCount=0;
		// Before load has built the matrices there is nothing to restore.
		if(mGameMatrix==null || mInitMatrix==null) return;
		for(int y=0;y<h;y++)
		{
			for(int x=0;x<w;x++)
			{
				mGameMatrix[x][y]=mInitMatrix[x][y];
				if(mBeatMatrix!=null)mBeatMatrix[x][y]=0;
			}
		}
		for(FigureSprite f : mGameFigures)
		{
			f.x=f.ix;
			f.y=f.iy;
		}
		if(mMoveRemove)
		{
			for(int y=0;y<h;y++)for(int x=0;x<w;x++)
			{
				Sprite tile =  getSpriteMidByPos(x+0.5f, y+0.5f, mClickSprite, true);
				if("black_g".equals(tile.name) || "white_g".equals(tile.name)) removeSprite(tile);
				else continue;
				Sprite nt;
				if("white_g".equals(tile.name))
				{
					nt = tileWhite.clone(0);
				}
				else
				{
					nt  = tileBlack.clone(0);
				}
				nt.x = tile.x;
				nt.y = tile.y;
				addSprite(nt);
			}
		}
		
	}

	@Override
	public void relayout() {
	}

	@Override
	public void release() {
		// Frees the texture that load or reloadTextures created.
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
	}




}
