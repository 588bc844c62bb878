/*
 * Runs a hex-grid capture game in which the player drags red balls and a CPU moves yellow ones: a
 * move to an adjacent cell copies the ball, a move two cells away jumps it, and either way
 * adjacent enemy balls flip colour. Board state lives in byte matrices indexed [x][y], with odd
 * rows drawn half a cell to the right, and ball sprites mirror cells through their ix/iy indices.
 * Touch handling plays the red move, nextTurn hands over to yellow, and step runs the CPU turn
 * once flip animations finish. The CPU scores each ball's greedy best move on cloned matrices,
 * less the opponent's best reply, and checkWin ends the game when the board is full or a side has
 * no usable move.
 */
package com.obnevo.worldpuzzle.levels;

import android.view.MotionEvent;

import com.angle.AngleString;
import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.G;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.ScaleMode;
import com.zaldaren.mind_games_free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class MiniGameHexPuzzle extends BaseLevel{

	AngleString aScoreCPU;
	AngleString aScorePlayer;
	
	/**
	 * A ball bound to a board cell through ix/iy; sx/sy keep the spot a drag started from so a
	 * rejected drop can animate back.
	 */
	class BallSprite extends Sprite
	{
		float sx,sy;
		
		public BallSprite(Sprite s,BaseLevel level,int id,float x,float y,int ix,int iy)
		{
			super(s.crop,s.name,s.rows, s.cols,s.w, s.h,id,level);
			this.x=x;
			this.y=y;
			sx=x;
			sy=y;
			this.ix=ix;
			this.iy=iy;
		}
		/**
		 * Ghost copy left at the origin while dragging, showing what a clone move would leave
		 * behind.
		 */
		BallSprite linked;
		int ix,iy;
		@Override
		public void draw(GL10 gl)
		{
			super.draw(gl);
		}
		/**
		 * Older sprite of the opposite colour that this one fades in over; step removes it when
		 * the fade ends.
		 */
		BallSprite overball;
		public BallSprite clone(int id,float x,float y,int ix,int iy) {
			return new BallSprite(this,owner,id,x,y,ix,iy);
		}
		public void savePosition(float x,float y) {
			sx=x;
			sy=y;
		}
	}
	
	/**
	 * A playable board hole carrying its grid index, so touch lookups can turn a screen position
	 * into a cell.
	 */
	class BGSprite extends Sprite
	{
		public BGSprite(Sprite s,BaseLevel level,int id,float x,float y,int ix,int iy)
		{
			super(s.crop,s.name,s.rows, s.cols,s.w, s.h,id,level);
			this.x=x;
			this.y=y;
			this.ix=ix;
			this.iy=iy;
		}
		BallSprite linked;
		BallSprite overball;
		int ix,iy;
		
		
	}
	
	/**
	 * Seconds left before the board resets after a loss; while positive, step does nothing else.
	 */
	private float mResetTimer;
	public static final int YELLOW_BALL=1;
	public static final int RED_BALL=2;
	
	/**
	 * Red moves first after every reset; yellow turns are played by doCPUTurn.
	 */
	public int mTurn=RED_BALL;
	private Sprite hole;
	private Sprite mRed;
	private Sprite mYellow;
	private Sprite flat;
	
	private float mDifficulty;
	
	
	public MiniGameHexPuzzle(int id, int seed, FieldLayout parent,
			Properties p) {
		super(id, seed, 6, parent, p);
		
		
	}

	/**
	 * Last hovered cell during a drag; Integer.MIN_VALUE after touch-down so the first move always
	 * refreshes the tint.
	 */
	private int prevX;
	private int prevY;
	
	@Override
	public void draw(GL10 gl)
	{
		G.bindTexture(mDataTexture,gl,GL10.GL_LINEAR);
		gl.glColor4f(1f, 1f, 1f, 1f);
		super.draw(gl);
		
		// Pixel width of one board cell; used to place the CPU score 1.5 cells from the right edge
		// and the player score at the left edge.
		float sx=AbsoluteWidth()/w*mParent.scale;

		aScoreCPU.mPosition.set(x+mParent.x+(w-1.5f)*sx,y+mParent.y+sx/2);
		aScoreCPU.mScale=PixelsPerRow()/aScoreCPU.mFont.mHeight;
		aScoreCPU.draw(gl);
		
		aScorePlayer.mPosition.set(x+mParent.x,y+mParent.y+sx/2);
		aScorePlayer.mScale=PixelsPerRow()/aScorePlayer.mFont.mHeight;
		aScorePlayer.draw(gl);
	}
	
	@Override
	public boolean onTouchEvent(int action,float x,float y,float x2,float y2,int pointerCount)
	{
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			
				Sprite s=getSpriteMidByPos(x,y,null);
				if((s==null)||s.isBuzzy()||!(s instanceof BallSprite))
					return false;
				BallSprite b=(BallSprite)s;
				// Only red balls can be picked up, and only on red's turn; anything else buzzes
				// and is refused.
				if((b.id!=mTurn)||mTurn==YELLOW_BALL)
				{
					Game.vibrate(50);
					return false;
				}
				if(b.id==YELLOW_BALL)
				{
					// The ghost has the same colour and cell as the dragged ball and stays at the
					// origin.
					b.linked=new BallSprite(mYellow.clone(0),this,YELLOW_BALL,b.x,b.y,b.ix,b.iy);
				}else
				{
					b.linked=new BallSprite(mRed.clone(0),this,RED_BALL,b.x,b.y,b.ix,b.iy);
				}
					
				addSprite(b.linked);
				// Raises the dragged ball above the ghost and the board.
				zOrderUP(b);
				((BallSprite) s).savePosition(s.x,s.y);
				mClickSprite=s;
				// Stores the finger's offset inside the ball so it doesn't jump to centre under
				// the finger.
				mClickPosition.set(x-mClickSprite.x,y-mClickSprite.y);
				prevX=Integer.MIN_VALUE;
				doDraw=true;
				return true;
			
		case MotionEvent.ACTION_MOVE:
			if(mClickSprite!=null)
			{
				mClickSprite.x=x-mClickPosition.mX;
				mClickSprite.y=y-mClickPosition.mY;
				b=(BallSprite)mClickSprite;
				int nx=-1;
				int ny=-1;
				// Off the board, or over a flat tile, nx/ny stay -1, which canDoMove always
				// rejects.
				s=getBackgroundSpriteMidByPos(x, y);
				
				if(s instanceof BGSprite)
				{
					BGSprite bgs=((BGSprite)s);
					nx=bgs.ix;
					ny=bgs.iy;
					
				}
				// Colour is re-tested only when the hovered cell changes; prevX/prevY hold the
				// last hovered cell, -1 when off the board, none at the start of a drag.
				if((nx!=prevX)||(ny!=prevY))
				if(!canDoMove(b.ix,b.iy,nx,ny))
				{
					// Zeroing green and blue tints the ball red when the hovered cell is not a
					// legal target.
					b.g=0;
					b.b=0;
				}else
				{
					b.g=1;
					b.b=1;
				}
				// Ghost is opaque when the drop would be a clone (hovered cell within one step, or
				// the origin itself) and half transparent when it would be a jump.
				if(b.linked!=null)
				{
					if(inOneRadius(b.linked.ix,b.linked.iy,nx,ny))
						b.linked.a=1f;
					else b.linked.a=0.5f;
				}
				prevX=nx;
				prevY=ny;
				
				doDraw=true;
				
			}
			break;
		case MotionEvent.ACTION_UP:
			if(mClickSprite!=null)
			{
				b=(BallSprite)mClickSprite;
				b.g=1;
				b.b=1;
				s=getBackgroundSpriteMidByPos(x, y);
				int ox=-1;
				int oy=-1;
				int eox=b.ix;
				int eoy=b.iy;
				float eox2=b.x;
				float eoy2=b.y;
				
				if(s instanceof BGSprite)
				{
					BGSprite bgs=((BGSprite)s);
					ox=bgs.ix;
					oy=bgs.iy;
					eox2=bgs.x;
					eoy2=bgs.y;
				}
					
				// Invalid drops vibrate and slide back to the saved start point over 0.2.
				if(!canDoMove(eox,eoy,ox,oy)){
					Game.vibrate(200);
					b.moveTo(b.sx, b.sy,.2f);
				}else
				{
					b.x=eox2;
					b.y=eoy2;
					// A clone drop leaves a permanent copy of the ghost at the origin; a jump
					// frees the origin cell instead.
					if(inOneRadius(b.linked.ix,b.linked.iy,ox,oy))
						addSprite(b.linked.clone(b.linked.id,b.linked.x,b.linked.y,b.linked.ix,b.linked.iy));
					else
					if(inTable(b.ix,b.iy))
						mGameMatrix[b.ix][b.iy]=0;
					// canDoMove has already required ox,oy to be a free playable tile, so this
					// branch always runs here.
					if(inTable(ox,oy))
					{
						mGameMatrix[ox][oy]=(byte) b.id;
						b.ix=ox;
						b.iy=oy;
					}
					// Flips neighbours, hands the turn to yellow (which checks whether red can
					// still move later), then recounts scores.
					turnBalls(ox,oy,b.id);
					nextTurn();
					checkWin(false);
				}
				// The ghost is removed on every release, whether the move succeeded or not.
				if(b.linked!=null)
				{
					removeSprite(b.linked);
					b.linked=null;
				}
				doDraw=true;
			}
			break;

		}
		 
		return false;
	}
	
	/**
	 * True for the six hex neighbours and the cell itself. In an even row, adjacent rows touch x-1
	 * and x; in an odd row, x and x+1. Example: from (3,2), (4,1) is rejected and (2,1) accepted.
	 */
	private boolean inOneRadius(int sx,int sy,int fx,int fy)
	{
		boolean res=false;
		if(sy%2==0)
		res=(fx==sx+1)&&(sy!=fy);
		else
		res=(fx==sx-1)&&(sy!=fy);
		// Anything outside the 3x3 box is also excluded.
		res=res||(!((Math.abs(sx-fx)<=1)&&(Math.abs(sy-fy)<=1)));
		return !res;
	}
	
	/**
	 * Same hex shape out to distance two: the 5x5 box minus six corner cells leaves 19 cells.
	 * Example: from even row (3,2), (5,1) and (1,0) are excluded, while (5,2) is kept.
	 */
	private boolean inTwoRadius(int sx,int sy,int fx,int fy)
	{
		boolean res=false;
		if(sy%2==0)
		res=((fy!=sy)&&(fx==sx+2))||(((fy==sy-2)||(fy==sy+2))&&(fx==sx-2));
		else
		res=((fy!=sy)&&(fx==sx-2))||(((fy==sy-2)||(fy==sy+2))&&(fx==sx+2));
		res=res||(!((Math.abs(sx-fx)<=2)&&(Math.abs(sy-fy)<=2)));
		return !res;
	}
	

	
	/**
	 * Reports whether any enemy ball stands on a playable tile within two hex steps of (bx,by).
	 */
	private boolean hasEnemyAround(int bx,int by,int color)
	{
		int enemy=(color==RED_BALL)?YELLOW_BALL:RED_BALL;
		
		for(int y=by-2;y<=by+2;y++)
		{
			for(int x=bx-2;x<=bx+2;x++)
			{
				if((x<0)||(x>=w)||(y<0)||(y>=h))
					continue;
				if(!inTwoRadius(bx, by, x, y))continue;
				if((mTileMatrix[x][y]!=0)&&(mGameMatrix[x][y]==enemy))
					return true;
			}
			
		}
		return false;
	}
	
	/**
	 * Flips every enemy ball in the six cells around (x,y) to side. The matrix changes at once; on
	 * screen, a new sprite of the new colour is added at alpha 0 over the old one and faded in by
	 * step.
	 */
	private void turnBalls(int x,int y,int side)
	{
		for(int my=y-1;my<=y+1;my++)
			for(int mx=x-1;mx<=x+1;mx++)
			{
				if((my<0)||(my>=h)||(mx<0)||(mx>=w))
					continue;
				if(!inOneRadius(x, y, mx, my))
					continue;
				if(((mGameMatrix[mx][my]==YELLOW_BALL)||(mGameMatrix[mx][my]==RED_BALL))&&(mGameMatrix[mx][my]!=side))
				{
					mGameMatrix[mx][my]=(byte) side;
					BallSprite sprite;
					// Even when no sprite is found, the matrix cell has already been flipped.
					BallSprite bchange=getSpriteByIndex(mx,my);
					if(bchange==null)
						continue;
					if(side==RED_BALL)
						sprite=new BallSprite(mRed.clone(0),this,RED_BALL,bchange.x,bchange.y,mx,my);
					else
						sprite=new BallSprite(mYellow.clone(0),this,YELLOW_BALL,bchange.x,bchange.y,mx,my);
					bchange.setClickable(false);
					sprite.overball=bchange;
					sprite.a=0f;
					// Starts a one-unit fade that step counts down; the CPU waits for it to
					// finish.
					ballSwapAnim=1;
					addSprite(sprite);
					zOrderUP(sprite);
					
				}
			}
	}

	/**
	 * Linear scan returning the first ball sprite found at that cell, or null.
	 */
	private BallSprite getSpriteByIndex(int mx, int my)
	{
		for(Sprite s:mSpriteCache)
			if((s!=null)&&(s instanceof BallSprite)&&(((BallSprite)s).ix==mx)&&(((BallSprite)s).iy==my))
				return (BallSprite)s;
		return null;
	}
	private BGSprite getBGSpriteByIndex(int mx, int my) {
		for(Sprite s:mSpriteCache)
			if((s!=null)&&(s instanceof BGSprite)&&(((BGSprite)s).ix==mx)&&(((BGSprite)s).iy==my))
				return (BGSprite)s;
		return null;
	}
	

	/**
	 * When red is to move and no red ball has a target scoring above zero (a clone or a capture),
	 * the game is forced to end.
	 */
	private void nextTurn()
	{
		mTurn=mTurn==RED_BALL?YELLOW_BALL:RED_BALL; 
		if(mTurn==RED_BALL)
		{
			
			ArrayList<int[]>moves=getOptimalTurn(RED_BALL,null);
			if(moves.size()==0)
			{
				checkWin(true);
			}
			
		}
	}
	
	/**
	 * True only for in-bounds cells whose tile is non-zero.
	 */
	private boolean inTable(int x,int y)
	{
		return 
		((x>=0)&&(x<w)&&(y>=0)&&(y<h))&&
		(mTileMatrix[x][y]!=0);
	}
	
	private boolean hasWin; 
	/**
	 * Latched by hasWin so a finished game is judged once. Forced endings compare counts: 20 red
	 * against 17 yellow is a win and loads the next level, while 18 against 18 counts as a loss,
	 * plays the laugh and resets after 3 seconds.
	 */
	private void checkWin(boolean force)
	{
		if(hasWin)return;
		boolean win=false;
		
		int emptpyCount=0;
		
		for(int y=0;y<h;y++)
		{
			for(int x=0;x<w;x++)
			{
				// Only tiles marked exactly 1 count as empty playable cells.
				if((mGameMatrix[x][y]==0)&&(mTileMatrix[x][y]==1))
					emptpyCount++;
			}
		}
		if(emptpyCount==0)
			force=true;
		
		int redCount=0;
		int yellowCount=0;
		for(int y=0;y<h;y++)
			for(int x=0;x<w;x++)
				{
					if(mGameMatrix[x][y]==RED_BALL)
					{
						redCount++;
						continue;
					}
					if(mGameMatrix[x][y]==YELLOW_BALL)
					{
						yellowCount++;
						continue;
					}
				}
		
		// CPU score shows yellow and player score shows red, refreshed on every check.
		aScoreCPU.set(yellowCount+"");
		aScorePlayer.set(redCount+"");
		
		if(force)
		{
			win=yellowCount<redCount;
			if(!win)
			{
				FieldLayout.play(FieldLayout.sndEvilLaff);
				mResetTimer=3;
			}
		}
		

		if(win)
		{
			hasWin=true;
			FieldLayout.play(FieldLayout.sndOuch);
			mParent.loadNextLevel();
		}
	}
	
	/**
	 * A legal target is a different, in-bounds, playable, empty cell within two hex steps.
	 */
	private boolean canDoMove(int sx,int sy,int x,int y)
	{
		
		if((sx==x)&&(sy==y))return false;
		boolean valid=inTwoRadius(sx,sy,x,y);
		return ((x>=0)&&(x<w)&&(y>=0)&&(y<h))&&
		(mTileMatrix[x][y]!=0)&&(mGameMatrix[x][y]==0)&&
		valid;
	}
	private float ballSwapAnim;
	@Override
	public void step(float elapsed)
	{
		// Priority each frame: pending reset, then flip fade, then the CPU turn.
		if(mResetTimer>0)
		{
			mResetTimer-=elapsed;
			if(mResetTimer<=0)
			{
				reset();
			}
		}else
		if(ballSwapAnim>0)
		{
			ballSwapAnim-=elapsed;
			for(int i=0;i<=mSpriteMaxIndex;i++)
			{
				if((mSpriteCache[i]!=null)&&(mSpriteCache[i] instanceof BallSprite))
				{
					BallSprite b=(BallSprite)mSpriteCache[i];
					// Overlays fade in as 1 minus the remaining time, so a 0.25 step after start
					// gives alpha 0.25.
					if((b.a<1)&&(b.overball!=null))
						b.a=1-ballSwapAnim;
				}
			}
			// When the fade ends, overlays become opaque and the old sprites under them are
			// removed.
			if(ballSwapAnim<=0)
			{
				for(int i=0;i<=mSpriteMaxIndex;i++)
				{
					if((mSpriteCache[i]!=null)&&(mSpriteCache[i] instanceof BallSprite))
					{
						BallSprite b=(BallSprite)mSpriteCache[i];
						if(b.overball!=null)
						{
							b.a=1;
							removeSprite(b.overball);
							b.overball=null;
						}
					}
					
				}
			}
			doDraw=true;
		}else
		if(mTurn==YELLOW_BALL)
		{
			doCPUTurn(YELLOW_BALL);
		}
		super.step(elapsed);
	}
	
	/**
	 * Plays yellow's move on the live board. A result at or below -50 means no usable move was
	 * found, which forces the game to end.
	 */
	private void doCPUTurn(int color)
	{
		if(hasWin)return;
		int[]m=new int[4];
		if(getBestTurn(color, m, cloneMatrix(mGameMatrix),true)>-50)
		{
			int fx=m[0];
			int fy=m[1];
			int tx=m[2];
			int ty=m[3];
			if((fx!=-1)&&(fy!=-1)&&(tx!=-1)&&(ty!=-1))
			{
				BallSprite b=getSpriteByIndex(fx,fy);
				if(b!=null)
				{
					// For a clone, a copy is made at the origin's screen position and that copy
					// travels; for a jump, the origin is cleared and the ball itself travels.
					if(inOneRadius(fx, fy, tx, ty))
					{
						float nx=(flat.w)*fx+((fy%2!=0)?flat.w/2:0);
						float ny=(0.75f)*fy;
						
						b=b.clone(b.id,nx,ny,fx,fy);
						addSprite(b);
					}else
						mGameMatrix[fx][fy]=0;
					// Without a hole sprite at the target, the method returns before the turn
					// passes.
					BGSprite bg=getBGSpriteByIndex(tx,ty);
					if(bg==null)return;
					b.moveTo(bg.x,bg.y,1);
					
					b.ix=tx;
					b.iy=ty;
					mGameMatrix[tx][ty]=(byte)color;
					turnBalls(tx, ty, b.id);
				}
			}
			nextTurn();
			checkWin(false);
		}else
			checkWin(true);
	}
	
	/**
	 * Lists {fromX, fromY, toX, toY, score} for each ball of color whose best target scores above
	 * zero, sorted highest first. With a null matrix, each score is reduced by the top entry
	 * computed on the board after that move.
	 */
	private ArrayList<int[]> getOptimalTurn(int color,byte[][]mtrx)
	{
		boolean cpuTurn=mtrx==null;
		if(mtrx==null)mtrx=mGameMatrix;
		ArrayList<int[]>retMoves=new ArrayList<int[]>();
		
		for(int y=0;y<h;y++)
			for(int x=0;x<w;x++)
			{
				if(mtrx[x][y]==color)
				{
					int[]rets=calcMaxScoreFor(x,y,color,null);
					
					if(rets[0]>0)
					{
						if(cpuTurn)
						{						
							byte[][]matrix=getAfterMoveMatrix(x,y,rets[1],rets[2]);
							ArrayList<int[]> enemyTurns=getOptimalTurn(RED_BALL,matrix);
							
							if((enemyTurns!=null)&&(enemyTurns.size()>0))
							{
								rets[0]-=enemyTurns.get(0)[4];
								System.out.println();
							}
						}
						
						retMoves.add(new int[]{x,y,rets[1],rets[2],rets[0]});
					}
				}
			}
		// Descending by score, so entry 0 is the best move.
		Collections.sort(retMoves,mMovesComparator );
		return retMoves;
	}
	
	/**
	 * Cell codes: tile matrix 1 = playable, 0 = off-board; game matrix 0 = empty, YELLOW_BALL or
	 * RED_BALL; init matrix is the starting layout copied back on reset.
	 */
	byte[][] mInitMatrix;
	byte[][] mTileMatrix;
	byte[][] mGameMatrix;
	byte[][] mAfterMoveMatrix;
	private Comparator<? super int[]> mMovesComparator =new Comparator<int[]>() {
		@Override
		public int compare(int[] l, int[] r) {
			return r[4]-l[4];
		};
	};

	/**
	 * Copies the live board into one reused buffer and applies a yellow move there, turning red
	 * neighbours yellow. The source is always cleared, and the next call overwrites the returned
	 * array.
	 */
	private byte[][] getAfterMoveMatrix(int x,int y,int tx,int ty) {
		if(mAfterMoveMatrix==null)
			mAfterMoveMatrix=new byte[w][h];
		int mx,my;
		for(my=0;my<h;my++)
			for(mx=0;mx<w;mx++)
				mAfterMoveMatrix[mx][my]=mGameMatrix[mx][my];
		mAfterMoveMatrix[tx][ty]=YELLOW_BALL;
		mAfterMoveMatrix[x][y]=0;
		
		for(my=ty-1;my<=ty+1;my++)
		{
			for(mx=tx-1;mx<=tx+1;mx++)
			{
				if((my<0)||(my>=h)||(mx<0)||(mx>=w))continue;
				if(!inOneRadius(tx, ty, mx, my))continue;
				
				if((mAfterMoveMatrix[mx][my]==RED_BALL))
					mAfterMoveMatrix[mx][my]=YELLOW_BALL;
				
			}
		}
		return mAfterMoveMatrix;
	}
	
	/**
	 * Greedy best target for one ball: +1 for an adjacent (clone) target plus one per enemy it
	 * would flip; the first strictly higher score wins. Returns {-1,-1,-1} when there is no empty
	 * playable target.
	 */
	private int []calcMaxScoreFor(int bx,int by,int color,byte[][]matrix)
	{
		int []rets=new int[]{-1,-1,-1};
		if(matrix==null)matrix=mGameMatrix;
		for(int y=by-2;y<=by+2;y++)
		{
			for(int x=bx-2;x<=bx+2;x++)
			{
				if((y<0)||(y>=h)||(x<0)||(x>=w))continue;
				boolean res=false;
				if(by%2==0)
				res=((y!=by)&&(x==bx+2))||(((y==by-2)||(y==by+2))&&(x==bx-2));
				else
				res=((y!=by)&&(x==bx-2))||(((y==by-2)||(y==by+2))&&(x==bx+2));
				
				// Same six-corner exclusion as inTwoRadius; the loop bounds already limit the
				// distance to two.
				if(res)continue;
				if(matrix[x][y]!=0)continue;
				
				if(mTileMatrix[x][y]!=1)continue;
				int nscore=0;
				
				if(inOneRadius(bx,by,x,y))
					nscore++;
				
				
				nscore+=calcTurnedCells(x,y,color,matrix);
				if(nscore>rets[0])
				{
					rets[0]=nscore;
					rets[1]=x;
					rets[2]=y;
				}
				
			}
		}
		
		return rets;
	}
	
	// deep: subtract the opponent's best answer to each candidate move
	private int getBestTurn(int color,int[]out,byte[][]mtrx,boolean deep)
	{
		// A ball with no target scores -100 and is never chosen, because the comparison is strict.
		// Example: a move scoring 3 against a best reply of 2 is worth 1.
		int max=-100;
		for(int y=0;y<h;y++)
		{
			for(int x=0;x<w;x++)
			{
				if(mtrx[x][y]!= color)continue;

				// Each ball is tried on its own copy, because calcMaxScoreMod applies the move to
				// the matrix it is given.
				byte[][]matrix=cloneMatrix(mtrx);
				
				int[] r=calcMaxScoreMod(x,y,color,matrix);
				int val=r[0];
				if(deep)
				{
					byte[][]mtrix=cloneMatrix(matrix);
					int oppositeMax=getBestTurn(color==RED_BALL?YELLOW_BALL:RED_BALL, null, mtrix,false);
					val-=oppositeMax;
				}
				if(max<val)
				{
					max=val;
					if(out!=null)
					{
						out[0]=x;
						out[1]=y;
						out[2]=r[1];
						out[3]=r[2];
					}
				}
			}
		}
		return max;
	}
	
	/**
	 * Copies the first w×h cells into a new array with the source's dimensions.
	 */
	private byte[][] cloneMatrix(byte[][]mtrx)
	{
		byte [][]mret=new byte[mtrx.length][mtrx[0].length];
		for(int y=0;y<h;y++)
		{
			for(int x=0;x<w;x++)
			{
				mret[x][y]=mtrx[x][y];
			}
		}
		return mret;
	}
	
	/**
	 * Like calcMaxScoreFor, but a jump costs 2 instead of gaining 1, ties go to clone moves, and
	 * the chosen move is applied to matrix. Example: a clone flipping 2 scores 3, a jump flipping
	 * 2 scores 0. Returns {max,x,y}, with max -100 and the matrix untouched when nothing is
	 * reachable.
	 */
	private int[] calcMaxScoreMod(int bx,int by,int color,byte[][]matrix)
	{
		if(matrix==null)return null;
		int max=-100;
		int mx=0,my=0;
		boolean add=false;
		for(int y=by-2;y<=by+2;y++)
		{
			for(int x=bx-2;x<=bx+2;x++)
			{
				if((y<0)||(y>=h)||(x<0)||(x>=w))continue;
				boolean res=false;
				if(by%2==0)
				res=((y!=by)&&(x==bx+2))||(((y==by-2)||(y==by+2))&&(x==bx-2));
				else
				res=((y!=by)&&(x==bx-2))||(((y==by-2)||(y==by+2))&&(x==bx+2));
				
				if(res)continue;
				if(matrix[x][y]!=0)continue;
				
				if(mTileMatrix[x][y]!=1)continue;
				int nscore=0;
				
				boolean tadd=false;
				if(inOneRadius(bx,by,x,y))
				{
					nscore++;
					tadd=true;
				}else
					nscore-=2;
				
				nscore+=calcTurnedCells(x,y,color,matrix);
				if((nscore>max)||((nscore==max)&&(tadd)))
				{
					max=nscore;
					add=tadd;
					mx=x;
					my=y;
				}
				
			}
		}
		if(max>-100)
		{
			// Flips first, then places the ball; a jump also empties the origin.
			turnCells(mx,my,color,matrix);
			matrix[mx][my]=(byte)color;
			if(!add)
				matrix[bx][by]=0;
			
		}
		
		return new int[]{max,mx,my};
	}
	
	/**
	 * Counts non-empty cells of another value among the hex neighbours of (bx,by); the centre is
	 * empty when called for a target, so it adds nothing.
	 */
	private int calcTurnedCells(int bx,int by,int color,byte[][]matrix)
	{
		int turned=0;
		if(matrix==null)matrix=mGameMatrix;
		for(int y=by-1;y<=by+1;y++)
			for(int x=bx-1;x<=bx+1;x++)
			{
				if((x<0)||(x>=w)||(y<0)||(y>=h))continue;
				boolean res=false;
				if(by%2==0)
				res=(x==bx+1)&&(y!=by);
				else
				res=(x==bx-1)&&(y!=by);
				if((matrix[x][y]!=0)&&(matrix[x][y]!=color)&&(!res))
				{
					turned++;
				}
			}
		return turned;
	}
	
	/**
	 * Sets every such neighbour to color, using the same neighbour test as calcTurnedCells.
	 */
	private void turnCells(int bx,int by,int color,byte[][]matrix)
	{
		for(int y=by-1;y<=by+1;y++)
			for(int x=bx-1;x<=bx+1;x++)
			{
				if((x<0)||(x>=w)||(y<0)||(y>=h))continue;
				boolean res=false;
				if(by%2==0)
				res=(x==bx+1)&&(y!=by);
				else
				res=(x==bx-1)&&(y!=by);
				if((matrix[x][y]!=0)&&(matrix[x][y]!=color)&&(!res))
				{
					matrix[x][y]=(byte)color;
				}
			}
	}

	/**
	 * Loads the texture and level properties, builds the matrices from the rows "init_<y>" and
	 * "line_<y>" (w comma-separated bytes each), lays out the background and places the balls
	 * through reset. A missing or short row makes parsing throw.
	 */
	@Override
	public boolean load() {
		mDataTexture=mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_6);
		if(super.load())
		{
			mDifficulty=Float.parseFloat(p.getProperty("difficulty"));
			hole=getSpriteByName("hole");
			flat=getSpriteByName("flat");
			mYellow=getSpriteByName("yell");
			mRed=getSpriteByName("reds");
			
			mInitMatrix=new byte[w][h];
			mGameMatrix=new byte[w][h];
			mTileMatrix=new byte[w][h];
			for(int y=0;y<h;y++)
			{
				String[] initData=p.getProperty("init_"+y).split(",");
				String[] tileData=p.getProperty("line_"+y).split(",");
				for(int x=0;x<w;x++)
				{
					mInitMatrix[x][y]=Byte.parseByte(initData[x].trim());
					mGameMatrix[x][y]=mInitMatrix[x][y];
					mTileMatrix[x][y]=Byte.parseByte(tileData[x].trim());
				}
			}
			
			// Background covers four cells past each edge; off-board and non-playable cells get
			// flat decoration, and playable ones get an indexed hole.
			for(int y=-4;y<h+4;y++)
			{
				for(int x=-4;x<w+4;x++)
				{
					boolean disabled=((y<0)||(y>=h)||(x<0)||(x>=w))||(mTileMatrix[x][y]==0);
					float nx=(flat.w)*x+((y%2!=0)?flat.w/2:0);
					float ny=(0.75f)*y;
					Sprite sprite=disabled?flat.clone(0,nx,ny):new BGSprite(hole,this,0,nx,ny,x,y);
					if(disabled)
						flat.a=(float) (Math.random()/2+0.5);
					sprite.setClickable(false);
					addSprite(sprite);
				}
			}
		}
		// Both labels start at "3"; checkWin replaces them with live counts.
		aScoreCPU=new AngleString(Game.mainBigFont,"3",0,0,1,1,0.85f,0,1);
		aScorePlayer=new AngleString(Game.mainBigFont,"3",0,0,1,1,0.1f,0,1);
		viewLeft=-10;
		viewPreferLeft=-10;
		viewTop=-10;
		viewPreferTop=-10;
		viewRight=(w+5);
		viewBottom=(h+5);
		SCALE_MODE=0;
		mFixedScale=1.2f;
		mFixedShiftX=1f;
		mFixedShiftY=1f;
		mParent.SetScaleMode(ScaleMode.FixedScreen);
		
		reset();
		return true;
	}
	@Override
	public void reloadTextures() {
		mDataTexture=mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_6);
	}
	
	
	@Override
	public void release() {
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
	}

	/**
	 * Does nothing before load has built the matrices. Restores the start layout, gives red the
	 * move and rebuilds every ball sprite from the matrix.
	 */
	@Override
	public void reset() {
		if(mGameMatrix!=null)
		{
			for(int y=0;y<h;y++)
				for(int x=0;x<w;x++)
					mGameMatrix[x][y]=mInitMatrix[x][y];
			mTurn=RED_BALL;
			// Clears ball sprites from the cache starting at index 1, leaving the background in
			// place.
			for(int i=1;i<mSpriteCache.length;i++)
			{
				if(mSpriteCache[i] instanceof BallSprite)
				{
					mSpriteCache[i].cacheIdx=0;
					mSpriteCache[i]=null;
				}
			}
			
			for(int y=0;y<h;y++)
				for(int x=0;x<w;x++)
				{
					float nx=(flat.w)*x+((y%2!=0)?flat.w/2:0);
					float ny=(0.75f)*y;
					if(mGameMatrix[x][y]==YELLOW_BALL)
						addSprite(new BallSprite(mYellow.clone(0),this,YELLOW_BALL,nx,ny,x,y));
					else if(mGameMatrix[x][y]==RED_BALL)
					{
						addSprite(new BallSprite(mRed.clone(0),this,RED_BALL,nx,ny,x,y));
					}
				}
			if(aScoreCPU!=null)
			{
				aScoreCPU.set("3");
				aScorePlayer.set("3");
			}
			
		}
	}

	@Override
	public void relayout() {		
	}

}
