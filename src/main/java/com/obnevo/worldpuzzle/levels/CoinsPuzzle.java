/*
 * Implements a coin-turning grid puzzle level. load reads the grid size and row layout from the
 * level properties, creates a CoinSprite for each cell marked 1, and keeps every cell's state in
 * mGameMatrix (0 empty, 1 unturned coin, 2 turned). Each tap goes through onTouchEvent, which asks
 * canMove whether the coin can be reached from the last two turned coins. If it can, the coin is
 * turned and numbered; if not, it is tinted red and step fades the tint out. After each accepted
 * move the level checks for a win, which loads the next level, or for a dead end, which flips the
 * coins back on a background thread and calls reset.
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

public class CoinsPuzzle extends BaseLevel {
	/**
	 * Cell states indexed [column][row]: 0 no coin, 1 coin not yet turned, 2 turned.
	 */
	byte[][] mGameMatrix;
	private int mRows;
	private int mCols;
	/**
	 * Uses the same [column][row] indexing as mGameMatrix and is null wherever the layout had no
	 * coin.
	 */
	CoinSprite[][] mSpriteMatrix;
	/**
	 * Count of coins turned so far; it is pre-incremented, so the first coin shows 1.
	 */
	int mTurnedPos = 0;
	/**
	 * mPrevSprite is the last turned coin and mOldSprite the one before it; together they give the
	 * current position and the direction of travel that canMove checks.
	 */
	Sprite mPrevSprite;
	Sprite mOldSprite;
	/**
	 * Seconds left on mErrSprite's red tint; step counts it down to 0.
	 */
	float errSpriteCooldown;
	Sprite mErrSprite;
	Sprite mBackSprite;
	
	class CoinSprite extends Sprite {
		/**
		 * A value of -1 means no number is drawn.
		 */
		int numTurned = -1;
		Sprite digits;

		public CoinSprite(Sprite source, Sprite digitSprite, BaseLevel owner, int id, float nx, float ny) {
			super(source.crop, source.name, source.rows, source.cols,
					source.w, source.h, id, owner);
			x = nx;
			y = ny;
			digits = digitSprite;
		}
		@Override
		public void draw(GL10 gl)
	    {
			super.draw(gl);
			// The number is drawn only once the frame reaches 10, the end of the flip that
			// onTouchEvent starts; reset sets frame 0, which hides it again.
			if (numTurned >= 0 && frame >= 10)
			{
				digits.x = x;
				digits.y = y+0.5f-digits.h/2-0.03f;
				if (numTurned < 10)
				{
					digits.x=x+0.5f-digits.w/2;
					G.draw(gl, owner, digits.frame_crops[numTurned], digits.x, digits.y, digits.w, digits.h);
				}
				else
				{
					// A two-digit number is split into its digits, e.g. 12 gives ld 1 and rd 2,
					// drawn left and right of the coin centre.
					int ld = numTurned / 10;
					int rd = numTurned - ld*10;
					digits.x=x+0.5f-digits.w+0.04f;
					G.draw(gl, owner, digits.frame_crops[ld], digits.x, digits.y, digits.w, digits.h);
					digits.x=x+0.46f;
					G.draw(gl, owner, digits.frame_crops[rd], digits.x, digits.y, digits.w, digits.h);
				}
			}
	    }
		public void turn(int num) {
			numTurned = num;
		}
	}

	public CoinsPuzzle(int id, int seed, FieldLayout parent, Properties p) {
		super(id, seed, 2, parent, p);
	}

	private void reposition() {
		
	}

	@Override
	public void draw(GL10 gl) {
        if (mDataTexture!=null)
		{
			G.bindTexture(mDataTexture, gl, GL10.GL_LINEAR);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}
		// Binds the sprite sheet with linear filtering and an opaque white colour before the base
		// class draws.
		super.draw(gl);
	}
    @Override
    public boolean onTouchEvent(int eventAction, float ax, float ay, float x2, float y2, int pointerCount)
    {
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                Sprite sprite = getSpriteByPos(ax, ay);
                if (sprite!=null && sprite instanceof CoinSprite)
                {
                	// we have clicked one of coins sprites
                	CoinSprite clickSprite = (CoinSprite) sprite;
                	// Ids are built in load as x + y*100, so id 203 decodes to row 2, column 3;
                	// this holds while there are fewer than 100 columns.
                	int ny = clickSprite.id/100;
                	int nx = clickSprite.id - ny*100;
                	boolean mayTurn = true;
                	// With no previous coin, as on the first tap after load or reset, any coin may
                	// be turned.
                	if (mPrevSprite!=null)
                	{
	                	int py = mPrevSprite.id/100;
	                	int px = mPrevSprite.id - py*100;
	                	// Before the second turn there is no old coin, and -1 switches off the
	                	// no-reverse rule in canMove.
	                	int oy = mOldSprite!=null?mOldSprite.id/100:-1;
	                	int ox = mOldSprite!=null?mOldSprite.id - oy*100:-1;
	                	mayTurn = canMove(ox, oy, px, py, nx, ny);
	                	
                	}
                	if (!mayTurn)
                	{
                		// Only one coin is tinted at a time: the previous error coin goes back to
                		// white before the new one turns red.
                		if (mErrSprite!=null)
                			mErrSprite.color(1.0f, 1.0f, 1.0f, 1.0f);
                		mErrSprite = clickSprite;
                		mErrSprite.color(1.0f, 0.0f, 0.0f, 1.0f);
                		errSpriteCooldown = 1.0f;
                	}
                	else
                	{
	                	mGameMatrix[nx][ny] = 2;
	                	clickSprite.animate(0, 10, 0.03f);
	                	clickSprite.turn(++mTurnedPos);
	                	
	                	mOldSprite = mPrevSprite;
	                	mPrevSprite = clickSprite;
	                	// now we need to check, we have win or not
	                	if (mOldSprite!=null && mPrevSprite!=null)
	                	{
	                		boolean hasWin = true;
		                	// A win means no cell still holds 1; break leaves only the inner loop,
		                	// but once hasWin is false it stays false.
		                	for (int y=0; y< mRows; y++)
		                		for (int x=0; x<mCols;x++)
		                			if (mGameMatrix[x][y] == 1)
		                			{
		                				hasWin = false;
		                				break;
		                			}
		                	if (hasWin)
		                	{
		                		FieldLayout.play(FieldLayout.sndOuch);
		                		mParent.loadNextLevel();
		        				// Returning false here skips the redraw request below, since the
		        				// next level is being loaded.
		        				return false;
		                	}
		                	
		                	// not win, so let we can find some move
		                	
		                	int py = mPrevSprite.id/100;
		                	int px = mPrevSprite.id - py*100;
		                	int oy = mOldSprite!=null?mOldSprite.id/100:-1;
		                	int ox = mOldSprite!=null?mOldSprite.id - oy*100:-1;
		                	boolean haveVariants = false;
		                	// Looks for any unturned coin that canMove would accept from the new
		                	// position and direction.
		                	for (int y=0; y< mRows; y++)
		                		for (int x=0; x<mCols;x++)
		                			if (mGameMatrix[x][y] == 1 && canMove(ox, oy, px, py, x, y))
		        					{
		        						haveVariants = true;
		        						break;
		        					}
		                	
		                	if (!haveVariants)
		                	{
		                		// no moves left: evil laugh, turn coins back and reset
		                		new Thread(new Runnable(){
									@Override
									public void run() {
										try {
											FieldLayout.play(FieldLayout.sndEvilLaff);
											Thread.sleep(3000);
							                for (int y=0;y<mRows;y++)
							                	for (int x=0; x<mCols;x++)
							                		if (mGameMatrix[x][y] == 2) {
							                			mSpriteMatrix[x][y].animate(10, 0, 0.03f);
							                			Thread.sleep(100);
							                		}
							                Thread.sleep(1000);
							                reset();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
		                		}).start();
		                	}
	                	}
                	}
                	doDraw = true;
                	return true;
                }
        }
		return false;
    }
	/**
	 * A move is accepted only along the previous coin's row or column, onto a cell holding 1, and
	 * not back against the direction from the old coin to the previous one. count tallies cells
	 * holding 1 between both ends, inclusive. The previous coin holds 2, so count is 1 exactly
	 * when the target is the nearest unturned coin that way: gaps and turned coins may be jumped,
	 * but unturned coins may not. Example: old at column 1 and previous at column 3 gives px-ox =
	 * 2, so any target column below 3 is rejected.
	 */
	public boolean canMove(int ox, int oy, int px, int py, int nx, int ny) {
		// Tapping the previous coin again fails here, because its cell holds 2.
		if ((nx==px||ny==py) && mGameMatrix[nx][ny]!=0 && mGameMatrix[nx][ny]!=2)
		{
			int count = 0;
			if (ny==py)
			{
				// we move by horizontal
				if (ox>=0 && (px-ox)>0&&(nx<px) || ox>=0 && (px-ox)<0 && (nx>px))
					// we cant move reverse
					return false;
				for (int x = Math.min(nx, px); x<=Math.max(nx, px); x++)
					if (mGameMatrix[x][ny] == 1)
						++count;
					
			}
			else
			{
				// After a horizontal move oy equals py, so py-oy is 0 and neither reverse test
				// fires, which lets the path turn a corner.
				if (nx==px)
				{
					// we move by vertical
					if (oy>=0 && (py-oy)>0&&(ny<py) || oy>=0 && (py-oy)<0 && (ny>py))
						// we cant move reverse
						return false;
					for (int y = Math.min(ny, py); y<=Math.max(ny, py); y++)
						if (mGameMatrix[nx][y] == 1)
							++count;
				}
			}
			return count == 1;
		}
		return false;
	}

	@Override
	public void step(float elapsed) {
		// The tint fades linearly: at cooldown 0.75 the colour is (1, 0.25, 0.25), and at 0 or
		// below it is set back to white.
		if (errSpriteCooldown > 0) {
			errSpriteCooldown-=elapsed;
			if (errSpriteCooldown<=1)
				mErrSprite.color(1, 1.0f-errSpriteCooldown, 1.0f-errSpriteCooldown, 1);
			if (errSpriteCooldown<=0)
				mErrSprite.color(1.0f, 1.0f, 1.0f, 1.0f);
		}
		super.step(elapsed);
	}

	@Override
	public void reloadTextures() {
		if (Game.hasLowres)
        	mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_2low);
            else
        	mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_2);
        	
		mBackgroundTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.coin_bg);
	}

	@Override
	public void release() {
		// Deletes both textures that load and reloadTextures create.
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mBackgroundTexture);
	}
	@Override
	public boolean load() {
        if (Game.hasLowres)
        {
            // renderLow is set only on the low-resolution path.
            renderLow = true;
        	mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_2low);
        }
            else
        	mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_2);
        	
		mBackgroundTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.coin_bg);
        mBGCrop = new int[]{0, 256, 256, -256};

		// read data, and create own coins for level
        if (super.load())
        {
        	// add back images
        	Sprite ltcorn = getSpriteByName("ltcorn");
        	Sprite lbcorn = getSpriteByName("lbcorn");
        	Sprite rbcorn = getSpriteByName("rbcorn");
        	Sprite rtcorn = getSpriteByName("rtcorn");
        	// The corners and background are decorations; making them unclickable keeps taps on
        	// them from being taken as moves.
        	ltcorn.lightRender = true;
        	ltcorn.setClickable(false);
        	lbcorn.lightRender = true;
        	lbcorn.setClickable(false);
        	rbcorn.lightRender = true;
        	rbcorn.setClickable(false);
        	rtcorn.lightRender = true;
        	rtcorn.setClickable(false);
        	
        	ltcorn.setPosition(-1.0f, 0);
        	lbcorn.setPosition(-1.0f, 8.5f);
        	rbcorn.setPosition(11.0f, 8.5f);
        	rtcorn.setPosition(11.0f, 0);
        	
        	addSprite(ltcorn);
        	addSprite(lbcorn);
        	addSprite(rbcorn);
        	addSprite(rtcorn);
        	mBackSprite = getSpriteByName("bg");
        	addSprite(mBackSprite);
        	mBackSprite.setClickable(false);
        	mBackSprite.setBounds(0, 0, w, h);
        	// The grid defaults to 4 by 4 when rows or cols is missing, and each line_y property
        	// must hold at least mCols comma-separated values.
        	mRows = Integer.parseInt(p.getProperty("rows", "4"));
        	mCols = Integer.parseInt(p.getProperty("cols", "4"));
        	
        	Sprite coinsSprite = getSpriteByName("coins");
        	Sprite digitsSprite = getSpriteByName("digits");
        	mGameMatrix = new byte[mCols][mRows];
        	mSpriteMatrix = new CoinSprite[mCols][mRows];
        	for (int y=0; y<mRows;y++)
        	{
        		String[] line_data = p.getProperty("line_"+y).split(",");
        		for (int x=0; x<mCols;x++)
        		{
        			mGameMatrix[x][y] = Byte.parseByte(line_data[x]);
        			if (mGameMatrix[x][y] == 1)
        			{
        				// Each coin is drawn one unit right of and two units below its grid cell,
        				// and its id x + y*100 is what onTouchEvent decodes.
        				mSpriteMatrix[x][y] = new CoinSprite(coinsSprite, digitsSprite, this, x+y*100, x+1.0f, y+2.0f);
                		addSprite(mSpriteMatrix[x][y]);
        			}
        		}
        	}
        }
        // These view settings apply whether or not super.load succeeded, and load returns true
        // either way.
        viewLeft = -5.0f;
		viewPreferLeft = -5.0f;
        SCALE_MODE = 0;
		mParent.SetScaleMode(ScaleMode.FixedScreen);
        return true;
	}

	@Override
	public void relayout() {
		if (mSpriteMatrix!=null&& mPrevSprite==null)
		{
		}
	}

	
	@Override
	public void reset() {
		// Rebuilds the starting layout from the sprites: each cell with a CoinSprite held 1 at
		// load and becomes 1 again, and every other cell becomes 0. Frame 0 hides the numbers, and
		// clearing both tracked coins leaves the next tap unrestricted.
		for (int y=0;y<mRows;y++)
        	for (int x=0; x<mCols;x++)
        		if (mSpriteMatrix[x][y]!=null) {
        			mSpriteMatrix[x][y].turn(0);
                	mSpriteMatrix[x][y].setFrame(0);
        			mGameMatrix[x][y] = 1;
        		}
        		else mGameMatrix[x][y] = 0;
		mTurnedPos = 0;
		mPrevSprite = null;
		mOldSprite = null;
	}
	@Override
	public String description() {
		return Game.r.getString(R.string.coins_text);		
	}

}
