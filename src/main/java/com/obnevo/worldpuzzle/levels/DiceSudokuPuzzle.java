/*
 * Runs three puzzle modes on one grid of die sprites, picked by the level's gametype property. In
 * the dice sudoku, taps hide dice until every row and column shows 1 to 6 once. In the track, dice
 * must be tapped in adjacent steps counting 1 up to track_max and wrapping. The third mode is a
 * 9x9 number sudoku filled through a pop-up picker. load() builds mDiceArray and the template
 * sprite that readSudokuFile and loadSudokuExt rely on, so it must run first; onTouchEvent changes
 * die state and calls checkWin, whose success sets win_timer, which step() counts down before
 * advancing either the stored sudoku index or the parent's level.
 */
package com.obnevo.worldpuzzle.levels;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.obnevo.worldpuzzle.DBUtil;
import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.G;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.ScaleMode;
import com.zaldaren.mind_games_free.R;

import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class DiceSudokuPuzzle extends BaseLevel {
	/**
	 * Values of the gametype property read in load(); any other value builds no dice.
	 */
	private static final int DICE_SUDOKU = 0;
	private static final int DICE_TRACK = 2;
	private static final int SUDOKU_ORIGINAL = 1;
	private int mGameType;
	private Sprite mBgSudoku;
	private DiceSprite[] mNumbers;
	private DiceSprite mSelectedDice;
	private DiceSprite mMarketSudoku;
	/**
	 * Template sprite named dice in the level data; every DiceSprite copies its crop and size.
	 */
	private Sprite mDice;
	/**
	 * Set to 2 on a win; while positive, taps are ignored and step() decrements it.
	 */
	private float win_timer;
	/**
	 * Indexed [column][row]; holds the face value in the dice modes (plus 10 while a die is hidden
	 * in the dice sudoku) and 0 for an empty sudoku cell.
	 */
	DiceSprite[][] mDiceArray;
	private int mLastSudokuIdx;
	private boolean mStandaloneSudoku;
	/**
	 * One entry per accepted track move: x, y, the previous mTrackLastMove, and the previous die's
	 * x and y, so back() can undo in reverse; mMoves is the stack depth.
	 */
	private int[][] mMoveHistory;
	private int mMoves;
	DiceSprite mPrevSprite;

	/**
	 * Highest value of the track cycle, from track_max; after it the next die must be 1 again.
	 */
	private int mTrackMax = 0;
	/**
	 * Value of the last accepted track die, 0 before the first move.
	 */
	private int mTrackLastMove = 0;
	
	public DiceSudokuPuzzle(int id, int seed, FieldLayout parent,
			Properties p) {
		super(id, seed, 14, parent, p);
	}

	public void loadSudokuExt() {
		SharedPreferences pref = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		mLastSudokuIdx = pref.getInt("last_sudoku", 0);
		
		// fall back to the first sudoku when the stored index can no longer be read
		String sudoku = DBUtil.readSudoku(mLastSudokuIdx);
		// Only an index above 0 is reset, and the reset is written back so the stored index also
		// starts over.
		if(mLastSudokuIdx>0 && sudoku==null)
		{
			mLastSudokuIdx=0;
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt("last_sudoku", mLastSudokuIdx);
			edit.commit();
			sudoku = DBUtil.readSudoku(mLastSudokuIdx);
		}
		// Makes step() advance through stored sudokus instead of the parent's levels.
		mStandaloneSudoku = true;
		readSudokuFile(sudoku);
		// reset() brings every cell to its starting value and frame; this needs mGameType to be
		// SUDOKU_ORIGINAL.
		reset();
		doDraw=true;
	}

	/**
	 * Persists the new index before loading, because loadSudokuExt reads it back from preferences;
	 * if readSudoku returns null for it, the fallback there starts over at 0.
	 */
	private void loadSudokuNextLevelExt() {
		mLastSudokuIdx++;
		SharedPreferences pref = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("last_sudoku", mLastSudokuIdx);
		edit.commit();
		loadSudokuExt();
	}
	
	@Override
	public void draw(GL10 gl) {
		// Binds the shared texture and resets the tint to opaque white before the base class draws
		// the sprites.
		G.bindTexture(mDataTexture, gl, GL10.GL_LINEAR);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		super.draw(gl);
	}

	@Override
	public boolean onTouchEvent(int action, float x1, float y1, float x2, float y2, int count)
	{
		switch(action)
		{
			// DOWN is consumed without action; all game input happens on UP.
			case MotionEvent.ACTION_DOWN: return true;
			case MotionEvent.ACTION_UP:
				doDraw=true;
				if(win_timer>0)
					return true;
				DiceSprite ds;
				// The floor of the field coordinate is the grid cell; the jitter under 1/15 added
				// in load() keeps each die inside its own cell.
				int tx = (int) Math.floor(x1);
				int ty = (int) Math.floor(y1);
				Sprite click = getSpriteMidByPos(x1, y1,null);
				// Removing the sprite first hides the store prompt after one tap, even if no
				// activity can open the market: URI.
				if(click!=null && click==mMarketSudoku)
				{
					removeSprite(mMarketSudoku);
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		            marketIntent.setData(Uri.parse("market://details?id=com.obnevo.sudoku"));
		            try {
		                Game.Instance.startActivity(marketIntent);
		            } catch (ActivityNotFoundException e) {
		            }
					return true;
				}
				
				ds = null;
				// Taps outside the w by h grid leave ds null and end in the vibrate below.
				if(tx>=0 && tx<this.w && ty>=0 && ty<this.h)
				ds = mDiceArray[tx][ty];
				
				if(mGameType==SUDOKU_ORIGINAL)
				{
					// Sudoku cells are shifted by 0.3 gaps between boxes and pickers float over
					// the grid, so a sprite hit test replaces the floor-based lookup.
					ds = (DiceSprite) getSpriteMidByPos(x1, y1,null);
					// With a picker open, a tap anywhere but a picker (solve 99) closes it and
					// leaves the cell unchanged.
					if(mSelectedDice!=null && (ds==null || ds.solve!=99))
					{
						removeSprite(mBgSudoku);
						for(DiceSprite d: mNumbers)
						{
							removeSprite(d);
						}
						mSelectedDice=null;
						return true;
					}
				}
				
				if(ds==null)
				{
					Game.vibrate(100);
					return true;
				}
				
				if (mGameType==SUDOKU_ORIGINAL) {
					
					if(mSelectedDice!=null && ds.solve!=99)
					{
						Game.vibrate(100);
						return true;
					}
					
					if(mSelectedDice!=null && ds.solve==99)
					{
						// The clear picker carries 0, which puts the cell back to frame 1; any
						// digit shows frame 0, the frame checkWin counts as filled.
						mSelectedDice.number = ds.number;
						mSelectedDice.setFrame(ds.number==0?1:0);
						mSelectedDice = null;
						removeSprite(mBgSudoku);
						
						for(DiceSprite d: mNumbers)
						{
							removeSprite(d);
						}
						
					} else {
						
					
					// Given cells have a non-zero init and cannot be edited.
					if(ds.init!=0)
					{
						Game.vibrate(100);
						return true;
					}
					// Opens the picker one unit below and right of the cell, moves it above the
					// cell when the row lies below the top third of the screen, then pulls it back
					// inside the right and bottom edges, converting field units to pixels with
					// PixelsPerRow and the parent's offset.
					addSprite(mBgSudoku);
					zOrderUP(mBgSudoku);
					mBgSudoku.x = ds.x+1;
					mBgSudoku.y = ds.y+1;
					if(ty*this.PixelsPerRow() >AngleSurfaceView.roHeight/3)
					{
						mBgSudoku.y -= mBgSudoku.h+1;
					}
					if((mBgSudoku.x+mBgSudoku.w)*PixelsPerRow()+mParent.x >AngleSurfaceView.roWidth)
					{
						mBgSudoku.x = (AngleSurfaceView.roWidth-mParent.x)/PixelsPerRow()-mBgSudoku.w;
					}
					if((mBgSudoku.y+mBgSudoku.h)*PixelsPerRow()+mParent.y >AngleSurfaceView.roHeight)
					{
						mBgSudoku.y = (AngleSurfaceView.roHeight-mParent.y)/PixelsPerRow()-mBgSudoku.h;
					}
					// lay out the number pickers in two rows of five
					int idx = 0;
					// Steps of 1.5 give y offsets 0 and 1.5 and x offsets 0, 1.5, 3, 4.5 and 6,
					// exactly the 10 entries of mNumbers; wider bounds would index past the array.
					for(float y=mBgSudoku.y; y<mBgSudoku.y+3; y+=1.5f)
					{
						for(float x=mBgSudoku.x; x<mBgSudoku.x+7.5; x+=1.5f)
						{
							addSprite(mNumbers[idx]);
							zOrderUP(mNumbers[idx]);
							mNumbers[idx].x = x + .5f;
							mNumbers[idx].y = y + .5f;
							idx++;
						}
					}
					mSelectedDice = ds;
					
					}
					
					
					
				} else {
				
				if(mGameType==DICE_TRACK)
				{
					// The int cast drops the jitter, so this is the grid Manhattan distance: only
					// a die directly left, right, above or below the previous one passes. The
					// first move has no previous die and may start anywhere.
					if(mPrevSprite!=null && Math.abs((int)ds.x-(int)mPrevSprite.x)+Math.abs((int)ds.y-(int)mPrevSprite.y)!=1)
					{
						Game.vibrate(100);
						return true;
					}
					
					int num = ds.number;
					// By operator precedence: the first die must be 1, each later die must be one
					// more than the last, or 1 after mTrackMax. With track_max 3 the accepted
					// order is 1,2,3,1,2,3; an already visited die (frame not 0) is refused.
					if(!((mTrackLastMove==0 && num==1) || (mTrackLastMove>0 && mTrackLastMove==num-1 || num==1 && mTrackLastMove==mTrackMax)) || ds.frame!=0)
					{
						Game.vibrate(100);
						return true;
					}
					
					// Recorded before the state changes so the entry holds the values back() must
					// restore.
					mMoveHistory[mMoves][0] = (int) ds.x;
					mMoveHistory[mMoves][1] = (int) ds.y;
					mMoveHistory[mMoves][2] = mTrackLastMove;
					if(mPrevSprite!=null)
					{
						mMoveHistory[mMoves][3] = (int) mPrevSprite.x;
						mMoveHistory[mMoves][4] = (int) mPrevSprite.y;
					}
					
					mTrackLastMove = ds.number;
					mMoves++;
					mPrevSprite = ds;
					ds.setFrame(1);
					
					
					
				} else {
				
				// Hiding adds 10, which drops the die out of checkWin (frame 1) and outside the 1
				// to 9 range drawDigits draws, so its pips vanish; showing it subtracts the 10
				// again.
				if(ds.frame==0)
				{
					ds.setFrame(1);
					ds.number+=10;
				} else {
					ds.setFrame(0);
					ds.number-=10;
				}
				
				}
				}
				
				// Each accepted change is checked; the switch then falls through to default, so
				// these taps return false.
				checkWin();
			default:
				return false;
		}
	}

	private void checkWin() {
		boolean win = true;
		if(mGameType==DICE_SUDOKU)
		{
			// line works as a seen-set: entry v-1 is zeroed when value v appears, so a second v
			// fails the row. Each row needs exactly six visible dice; visible 3,1,4,6,5,2 passes,
			// 3,3,4,6,5,2 fails. Visible values must be 1 to 6 or the index leaves the array.
			int[] line = new int[6];
			
			for(int y=0; y<this.h; y++)
			{
				for(int i=0; i<line.length; i++)
					line[i] = i+1;
				int count = 0;
				for(int x=0; x<this.w; x++)
				{
					if(mDiceArray[x][y]!=null && mDiceArray[x][y].frame==0)
					{
						if(line[mDiceArray[x][y].number-1]==0)
						{
							win = false;
							break;
						}
						line[mDiceArray[x][y].number-1]=0;
						count++;
					}
				}
				if(count!=6)
					win = false;
				if(!win)
					break;
			}
			if(win)
			{
				// Columns get the same test, only after every row has passed.
				for(int x=0; x<this.w; x++)
				{
					for(int i=0; i<line.length; i++)
						line[i] = i+1;
					int count = 0;
					for(int y=0; y<this.h; y++)
					{
						if(mDiceArray[x][y]!=null && mDiceArray[x][y].frame==0)
						{
							if(line[mDiceArray[x][y].number-1]==0)
							{
								win = false;
								break;
							}
							line[mDiceArray[x][y].number-1]=0;
							count++;
						}
					}
					if(count!=6)
						win = false;
					if(!win)
						break;
				}
			}
		} else
			if(mGameType==DICE_TRACK)
			{
				// The track is won only when no die is left at frame 0, so every die must have
				// been visited.
				for(int x=0; x<this.w; x++)
				{
					for(int y=0; y<this.h; y++)
					{
						if(mDiceArray[x][y]!=null && mDiceArray[x][y].frame==0)
						{
							return;
						}
					}
				}
			} else
				if(mGameType==SUDOKU_ORIGINAL)
				{
					// Same seen-set test with nine values; empty cells sit at frame 1, so any gap
					// leaves a count below 9. Cells are checked against each other, not against
					// their solve digit.
					int[] line = new int[9];
					for(int y=0; y<this.h; y++)
					{
						for(int i=0; i<line.length; i++)
							line[i] = i+1;
						int count = 0;
						for(int x=0; x<this.w; x++)
						{
							if(mDiceArray[x][y]!=null && mDiceArray[x][y].frame==0)
							{
								if(line[mDiceArray[x][y].number-1]==0)
								{
									win = false;
									break;
								}
								line[mDiceArray[x][y].number-1]=0;
								count++;
							}
						}
						if(count!=9)
							win = false;
						if(!win)
							break;
					}
					if(win)
					{
						for(int x=0; x<this.w; x++)
						{
							for(int i=0; i<line.length; i++)
								line[i] = i+1;
							int count = 0;
							for(int y=0; y<this.h; y++)
							{
								if(mDiceArray[x][y]!=null && mDiceArray[x][y].frame==0)
								{
									if(line[mDiceArray[x][y].number-1]==0)
									{
										win = false;
										break;
									}
									line[mDiceArray[x][y].number-1]=0;
									count++;
								}
							}
							if(count!=9)
								win = false;
							if(!win)
								break;
						}
					}
					if(win)
					{
				// check each 3x3 box
				for(int qy=0; qy<3; qy++)
				{
					for(int qx=0; qx<3; qx++)
					{
					
					for(int i=0; i<line.length; i++)
						line[i] = i+1;
					int count = 0;
					for(int y=qy*3; y<qy*3+3; y++)
					{
						for(int x=qx*3; x<qx*3+3; x++)
						{
							if(mDiceArray[x][y]!=null && mDiceArray[x][y].frame==0)
							{
								if(line[mDiceArray[x][y].number-1]==0)
								{
									// Box failures return directly instead of clearing win, which
									// also skips the win handling below.
									return;
								}
								line[mDiceArray[x][y].number-1]=0;
								count++;
							}
						}
					}
					if(count!=9 || !win)
						return;
					}
				}
					} 
				}
		if(win)
		{
			// A win plays a sound and starts the countdown; step() changes the level once it runs
			// out.
			FieldLayout.play(FieldLayout.sndOuch);
			win_timer=2;
		}
	}
	
	@Override
	public void back() {
		if(this.mMoves>0)
		{
			mMoves--;
			int[] p = mMoveHistory[mMoves];
			DiceSprite ds = mDiceArray[p[0]][p[1]]; 
			mPrevSprite = mMoves==0?null:mDiceArray[p[3]][p[4]];
			mTrackLastMove = p[2];
			ds.setFrame(0);
			doDraw=true;
		}
	}

	@Override
	public void reset() {
		if(mGameType==DICE_SUDOKU)
		{
			for(int y=0; y<this.h; y++)
			{
				for(int x=0; x<this.w; x++)
				{
					if(mDiceArray[x][y]!=null)
					{
						mDiceArray[x][y].setFrame(0);
						// Strips the +10 of hidden dice so values are back in 1 to 6.
						if (mDiceArray[x][y].number>9) mDiceArray[x][y].number-=10;
					}
				}
			}
		}
		else
		if(mGameType==DICE_TRACK)
		{
			for(int y=0; y<this.h; y++)
			{
				for(int x=0; x<this.w; x++)
				{
					if(mDiceArray[x][y]!=null)
					{
						mDiceArray[x][y].setFrame(0);
					}
				}
			}
			// Clearing the history with the frames keeps back() from undoing moves made before the
			// reset.
			mMoves = 0;
			mPrevSprite = null;
			mTrackLastMove = 0;
		} else
			if(mGameType==SUDOKU_ORIGINAL)
			{
				for(int y=0; y<this.h; y++)
				{
					for(int x=0; x<this.w; x++)
					{
						if(mDiceArray[x][y]!=null)
						{
							// Empty cells return to frame 1 and givens to frame 0, matching what
							// readSudokuFile builds.
							if(mDiceArray[x][y].init==0)
								mDiceArray[x][y].setFrame(1);
							else
								mDiceArray[x][y].setFrame(0);
							mDiceArray[x][y].number = mDiceArray[x][y].init;
						}
					}
				}
			}
		doDraw=true;
	}
	
	@Override
	public void step(float elapsed)
	{
		// The level change fires once, on the step where the timer crosses from positive to zero
		// or below.
		if(win_timer>0)
		{
			win_timer-=elapsed;
			if(win_timer<=0)
			{
				if(mStandaloneSudoku)
					loadSudokuNextLevelExt();
				else
					mParent.loadNextLevel();
			}
		}
		super.step(elapsed);
	}

	@Override
	public void reloadTextures() {
		// The background shares the data texture, so both references are refreshed together.
		this.mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_13);
		mBackgroundTexture = mDataTexture;
	}
	
	@Override
	public void release() {
		// The background pointed at the same texture, so it is cleared once that texture is
		// deleted.
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
		mBackgroundTexture = null;
	}
	
	@Override
	public boolean load() {
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_13);
		mBackgroundTexture = mDataTexture;
		this.mBGCrop = new int[] {123,384,128,-128}; 
		// Base loading runs after the texture and crop are set; if it fails, no dice are built.
		if(!super.load())
			return false;
		// A non-numeric gametype throws NumberFormatException.
		mGameType = Integer.parseInt(p.getProperty("gametype", "0"));
		mDice = getSpriteByName("dice");
		
		mDiceArray = new DiceSprite[w][h];
		if(mGameType==DICE_SUDOKU)
		{
		for(int y=0; y<this.h; y++)
			{
			// Each field_y row is a comma-separated list of at least w integers; a missing row or
			// a short list throws.
			String[] init_data = p.getProperty("field_"+y).split(",");
			for(int x=0; x<this.w; x++)
				{
				mDiceArray[x][y]  = new DiceSprite(mDice, this, 0, x, y, Integer.parseInt(init_data[x].trim()), x, y);
				// Small random offsets per die; the floor lookups in onTouchEvent and the int
				// casts in the track check rely on them staying under one unit.
				mDiceArray[x][y].x += Math.random()/15.0;
				mDiceArray[x][y].y += Math.random()/15.0;
				addSprite(mDiceArray[x][y]);
				}
			}
		} else
			if(mGameType==DICE_TRACK)
			{
				for(int y=0; y<this.h; y++)
				{
				String[] init_data = p.getProperty("field_"+y).split(",");
				for(int x=0; x<this.w; x++)
					{
					mDiceArray[x][y]  = new DiceSprite(mDice, this, 0, x, y, Integer.parseInt(init_data[x].trim()), x, y);
					mDiceArray[x][y].x += Math.random()/15.0;
					mDiceArray[x][y].y += Math.random()/15.0;
					addSprite(mDiceArray[x][y]);
					}
				}
				// At most w*h moves fit, because each move visits a die that was not yet visited.
				mMoveHistory = new int[w*h][5];
				mTrackMax = Integer.parseInt(p.getProperty("track_max", "0"));
			} else
				if(mGameType==SUDOKU_ORIGINAL)
				{
					// Placed left of the grid at x -3; it is added to the scene only when the
					// other app is absent and Game.USE_BLACKBERRY is false.
					mMarketSudoku = new DiceSprite(mDice, this, 0, 0, 0, 0, -3, 0);
					mMarketSudoku.setFrame(2);
					mMarketSudoku.setBounds(-3, 4, 2, 2);
					boolean hasInstalled=false;
					try {
						  Game.Instance.getPackageManager().getApplicationInfo("com.obnevo.sudoku", 0);
						  hasInstalled = true;
						} catch (PackageManager.NameNotFoundException e) {
						  hasInstalled = false;
						}
					
					if(Game.USE_BLACKBERRY || hasInstalled){}
					else
						addSprite(mMarketSudoku);
					
					
					String sudoku = p.getProperty("sudoku","");
					// The puzzle string must be exactly 162 characters, two per cell of 81;
					// otherwise load fails.
					if(sudoku==null || sudoku.length()!=9*9*2)
						return false;
					mBgSudoku=getSpriteByName("bg");
					mBgSudoku.setClickable(false);
					
					
					// number pickers are marked with solve == 99; the last one clears a cell
					mNumbers = new DiceSprite[10];
					for(int i=0; i<mNumbers.length; i++)
					{
						// Values i+1 give pickers 1 to 9; the tenth is then set to 0 with frame 1
						// to act as the clear picker, and setScale(1.5) enlarges die and pips
						// alike.
						mNumbers[i] = new DiceSprite(mDice, this, 0, 0, 0, i+1, 0, 0);
						mNumbers[i].solve = 99;
						mNumbers[i].setScale(1.5f);
						if(i==9) 
						{
							mNumbers[i].number = 0;
							mNumbers[i].setFrame(1);
						}
					}
					// readSudokuFile fills a 9x9 block of mDiceArray, so the level's w and h must
					// be at least 9.
					readSudokuFile(sudoku);
				}
		// Eight units of margin on each side of the w by h grid, shown at a fixed screen scale.
		this.viewLeft = -8.0f;
		this.viewPreferLeft = -8.0f;
		this.viewTop = -8.0f;
		this.viewPreferTop = -8.0f;
		this.viewRight = w+8;
		this.viewBottom = h+8;
		mFixedScale = 0.9f;
		mFixedShiftY = -0.25f;
		bg_scale = 0.5f;
		SCALE_MODE=0;
		mParent.SetScaleMode(ScaleMode.FixedScreen);
		
		
		return true;
	}

	// each cell takes two digits: a non-zero first digit marks a given cell, the second is the solution
	private void readSudokuFile(String sudoku) {
		// Old dice are taken out of the sprite list before new ones replace them in the array.
		for(int y=0; y<this.h; y++)
		{
			for (int x = 0; x < this.w; x++) 
			{
				if(mDiceArray[x][y]!=null)
					removeSprite(mDiceArray[x][y]);
			}
		}
		int x=0;
		int y=0;
		int num=0;
		int pre=0;
		// Cells are read row by row: x runs 0 to 8, then wraps to 0 while y advances.
		for(int i=0; i<9*9*2; i+=2)
		{
			// A non-digit character throws NumberFormatException.
			pre = Integer.parseInt(""+sudoku.charAt(i));
			num = Integer.parseInt(""+sudoku.charAt(i+1));
			// Pair 07 yields an empty cell (number 0, frame 1) whose solve is 7; pair 17 yields a
			// given cell showing 7.
			if (pre==0) pre=0; else pre = num; 
			mDiceArray[x][y] = new DiceSprite(mDice, this, 0, x, y, pre, x, y);
			mDiceArray[x][y].solve = num;
			// init keeps the starting value that reset() copies back and that marks given cells as
			// not editable.
			mDiceArray[x][y].init = mDiceArray[x][y].number;
			if(mDiceArray[x][y].init!=0)
				mDiceArray[x][y].setColor(1f, 0.95f, 0.8f, 1f);
			if(pre==0)
				mDiceArray[x][y].setFrame(1);
			// Gaps of 0.3 after columns and rows 2 and 5 separate the 3x3 boxes visually.
			if(x>2) mDiceArray[x][y].x += 0.3f;
			if(x>5) mDiceArray[x][y].x += 0.3f;
			if(y>2) mDiceArray[x][y].y += 0.3f;
			if(y>5) mDiceArray[x][y].y += 0.3f;
			addSprite(mDiceArray[x][y]);
			x++;
			if(x==9)
			{
				y++;
				x=0;
			}
		}
	}
	
	/**
	 * A die that copies a template sprite's look and draws its value as pips; sudoku cells, track
	 * dice and picker buttons all use it.
	 */
	class DiceSprite extends Sprite
	{
		int ix, iy;
		/**
		 * Crop rectangles for pips; setFrame pairs dot2 with frame 1 and dot1 with any other
		 * frame.
		 */
		int[] dot1={0, 293, 37, -37};
		int[] dot2={37, 293, 37, -37};
		int[] dot = dot1;
		/**
		 * Pip size at scale 1; dotwh is the scaled size used for drawing.
		 */
		float dotw = .15f;
		private float dotwh = dotw;
		float mscale = 1;
		/**
		 * number is the shown value, init the starting value, solve the solution digit or 99 for
		 * pickers.
		 */
		int number;
		int init;
		int solve;
		/**
		 * Copies the template's crop, grid and size, places the die at x, y and sets its value.
		 */
		public DiceSprite(Sprite s, BaseLevel l, int id, float x, float y, int num, int ix, int iy) {
			super(s.crop, s.name, s.rows, s.cols, s.w, s.h, id, l);
			this.x = x;
			this.y = y;
			this.dot = dot1;
			this.number = num;
		}
		
		@Override
		public void draw(GL10 gl)
		{
			super.draw(gl);
			drawDigits(gl, number, 0);
		}

		/**
		 * Pips sit on a 3x3 pattern at offsets .200, .410 and .625 of the die, scaled by mscale;
		 * values outside 1 to 9, such as 0 or hidden dice at 11 to 16, draw no pips.
		 */
		private void drawDigits(GL10 gl, int number, float shiftY) {
			switch(number)
			{
			case 1: G.draw(gl, this.owner, dot, this.x+mscale*.410f, this.y+mscale*.410f+shiftY, dotwh, dotwh);break;
			case 2: G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.200f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.625f+shiftY, dotwh, dotwh);
					break;
			case 3: G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.200f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.410f, this.y+mscale*.410f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.625f+shiftY, dotwh, dotwh);
					break;
			case 4: G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.200f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.625f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.625f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.200f+shiftY, dotwh, dotwh);
					break;
			case 5: G.draw(gl, this.owner, dot, this.x+mscale*.410f, this.y+mscale*.410f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.200f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.625f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.625f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.200f+shiftY, dotwh, dotwh);
					break;
			case 6: G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.410f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.410f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.200f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.625f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.625f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.200f+shiftY, dotwh, dotwh);
					break;
			case 7: G.draw(gl, this.owner, dot, this.x+mscale*.410f, this.y+mscale*.410f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.410f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.410f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.200f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.625f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.625f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.200f+shiftY, dotwh, dotwh);
					break;
			case 8: G.draw(gl, this.owner, dot, this.x+mscale*.410f, this.y+mscale*.200f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.410f, this.y+mscale*.625f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.410f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.410f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.200f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.625f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.625f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.200f+shiftY, dotwh, dotwh);
					break;
			case 9: G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.410f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.625f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.200f, this.y+mscale*.200f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.410f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.200f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.625f, this.y+mscale*.625f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.410f, this.y+mscale*.410f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.410f, this.y+mscale*.200f+shiftY, dotwh, dotwh);
					G.draw(gl, this.owner, dot, this.x+mscale*.410f, this.y+mscale*.625f+shiftY, dotwh, dotwh);
					break;
			}
		}
		
		@Override
		public void setFrame(int frame) {
			super.setFrame(frame);
			dot = frame==1?dot2:dot1;
		}
		
		/**
		 * Scales the die and its pips together; at 1.5 the pip size becomes 0.225 and the .625
		 * offset becomes 0.9375.
		 */
		public void setScale(float scale)
		{
			mscale = scale;
			w = scale;
			h = scale;
			dotwh = dotw*mscale;
		}
		
		/**
		 * Used to tint given sudoku cells.
		 */
		public void setColor(float r, float g, float b, float a)
		{
			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;
		}
		
	}
}
