/*
 * Runs a ship-placement puzzle level: the player drags ship sprites from a staging area right of
 * the grid onto the board, and a short tap rotates a ship. load reads the grid size, hint cells,
 * ship list and edge clues from the level Properties and builds the sprites. Each accepted drop or
 * rotation calls checkWin, which needs every ship on the grid and then tests the layout by
 * mGameType. MINESWEEP compares each hint's 3x3 neighbourhood count, FIRSTTUBE compares the first
 * ship id seen from each edge, and NUM_TUBES compares occupied-cell counts per row and column; a
 * match plays a sound and loads the next level.
 */
package com.obnevo.worldpuzzle.levels;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.G;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.ScaleMode;
import com.zaldaren.mind_games_free.R;

import java.util.ArrayList;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class BattleshipPuzzle extends BaseLevel {

	private static final int EDIT_MODE = 3;
	/**
	 * Game-type values, chosen by the "type" property and switched on in both load and checkWin.
	 */
	private static final int MINESWEEP = 0;
	private static final int FIRSTTUBE = 1;
	private static final int NUM_TUBES = 2;
	byte [][] mGameMatrix;
	byte [][] mInitMatrix;
	byte [][] mFinishMatrix;
    private int mCols;
    private int mRows;
    /**
     * Templates for ship lengths 1 to 4; load fills only slots 0 to 3, so "out_ships" entries must
     * be 1 to 4.
     */
    BattleshipSprite mShipSource[] = new BattleshipSprite[8];
	/**
	 * All ships of the level, on the board or in staging; intersect, checkWin and reset iterate
	 * it.
	 */
	ArrayList<BattleshipSprite> mShips = new ArrayList<BattleshipSprite>(); 
    private Sprite mTarget;
    private Sprite mBackSprite;
	private Sprite mDigits;
	private Sprite mDigsea;
	private Sprite mIsles;
	private float mShift;
	private long mClickTime;
	private float mSavedX;
	private float mSavedY;
	private int mGameType = MINESWEEP; 
	/**
	 * Edge clues: row 0 holds left clues per row, 1 top clues per column, 2 right clues per row, 3
	 * bottom clues per column; NUM_TUBES uses only rows 0 and 1.
	 */
	int [][] mCheckLines;
	
	public BattleshipPuzzle(int id, int seed, FieldLayout parent,
			Properties p) {
		super(id, seed, 11, parent, p);
	}

    public void draw(GL10 gl) {
        // Binds the level texture and resets the tint to opaque white before the base class draws
        // the sprites.
        G.bindTexture(mDataTexture, gl, GL10.GL_LINEAR);
        gl.glColor4f(1, 1, 1, 1);
    	super.draw(gl);
    }

	@Override
	public boolean onTouchEvent(int type, float vx, float vy, float x2, float y2, int fingers) {
		switch (type) {
		case MotionEvent.ACTION_DOWN:
			Sprite s = getSpriteByPos(vx, vy);
			// Only ships can be picked up; sx/sy remember where the ship was so a rejected drop
			// can return there.
			if (s!=null && !s.isBuzzy()&&(s instanceof BattleshipSprite)) {
				zOrderUP(s);
				((BattleshipSprite)s).savedPos(s.x, s.y);
				mClickSprite = s;
				// The finger-to-sprite offset keeps the ship from jumping to the touch point while
				// dragging.
				mClickPosition.set(vx-mClickSprite.x,vy- mClickSprite.y);
				mClickTime = System. currentTimeMillis();
				mSavedX = vx;
				mSavedY = vy;
				doDraw = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mClickSprite != null) {
				mClickSprite.x = vx - mClickPosition.mX;
				mClickSprite.y = vy - mClickPosition.mY;
				BattleshipSprite ship = ((BattleshipSprite)mClickSprite);
				// Setting green and blue to 0 leaves only red, so the ship shows red while the
				// spot under it is not allowed.
				if (!canPlace(ship, mClickSprite.x, mClickSprite.y)){
					ship.g = 0;
					ship.b = 0;
				}else{
					ship.g = 1;
					ship.b = 1;
				}
				doDraw = true;
			}
			break;
		case MotionEvent.ACTION_UP: {
			if (mClickSprite != null) {
				BattleshipSprite ship = ((BattleshipSprite)mClickSprite);
				ship.g = 1;
				ship.b = 1;
				// Rounding picks the nearest cell: x = 2.6 snaps to 3, x = 2.4 to 2.
				int nx = (int) Math.floor(0.5f + mClickSprite.x);
				int ny = (int) Math.floor(0.5f + mClickSprite.y);
				// a short tap without movement rotates the ship
				if (System. currentTimeMillis() - mClickTime<500 && Math.abs(mSavedX - vx)<0.05 && Math.abs(mSavedY - vy)<0.05){
					ship.rotate();
					if(!canPlace(ship, ship.x, ship.y)){
						// A rotated ship that no longer fits, or that was rotated in staging, goes
						// back to its staging slot ix/iy.
						ship.moveTo(ship.ix, ship.iy, .2f);
					}else{
						checkWin();
					}
				}else if (!inTable(ship, mClickSprite.x, mClickSprite.y)){
					Game. vibrate(200);
					ship.moveTo(ship.ix, ship.iy, .2f);
				} else if(!canPlace(ship, mClickSprite.x, mClickSprite.y)) {
					Game. vibrate(200);
					ship.moveTo(ship.sx, ship.sy, .2f);
				}else{
					ship.x = nx;
					ship.y = ny;
					moveShip(ship);
					checkWin();
				}
				doDraw = true;
			}
			break;
		}
		}
		return false;
	}
	int prevX, prevY;
	private void moveShip(BattleshipSprite ship) {
		inTable(ship, ship.sx, ship.sy);
	}
	private boolean canPlace(BattleshipSprite ship, float mx, float my) {
		return inTable(ship, mx, my) && !intersect(ship, mx, my);
	}
	// ships may not touch each other (even diagonally) nor cover a hint cell
	private boolean intersect(BattleshipSprite ship, float mx, float my) {
		float x = (float) Math.floor(0.5f + mx);
		float y = (float) Math.floor(0.5f + my);
		Rect src = new Rect((int) x, (int) y, (int) (ship.w + x),(int) (ship.h + y));
		
		for (BattleshipSprite fs : mShips){
			if (fs==ship) continue;
			Rect dst = new Rect((int) fs.x-1, (int) fs.y-1,
					(int) (fs.x + fs.w)+1,(int) (fs.y + fs.h)+1);
			if ( src.intersect(dst)) {
				return true;				
			}
		}
		// Any cell with a hint (not -1) blocks placement.
		for (int my1 = 0; my1 < mRows; my1++) {
			for (int mx1 = 0; mx1 < mCols; mx1++) {
				if (mInitMatrix[mx1][my1]!=-1){
					Rect dst = new Rect(mx1, my1,mx1 + 1, my1 + 1);
					if ( src.intersect(dst)) {
						return true;				
					}
				}
			}
		}
		return false;
	}
	private boolean inTable(BattleshipSprite ship, float x, float y) {
		// Uses the same rounding as the drop, so it tests the cell the ship would snap to.
		float fx = (float) Math.floor(x + 0.5f);
		float fy = (float) Math.floor(y + 0.5f);
		return (fx >= 0 && (ship.w + fx) <= mCols
				&& fy >= 0 && (ship.h + fy) <= mRows);
	}
	private void checkWin() {
		for (int y = 0; y < mRows; y++) {
			for (int x = 0; x < mCols; x++) {
				mGameMatrix[x][y] = 0;
			}
		}
		boolean win = true;
		for (BattleshipSprite fs : mShips){
			// Leaves without checking while any ship is still off the grid, so every ship must be
			// placed.
			if(!inTable(fs, fs.x, fs.y)) return;
			for (float y = fs.y; y < (fs.y+fs.h); y++){
				for (float x = fs.x; x < (fs.x+fs.w); x++){
					mGameMatrix[(int)x][(int)y] = 1;
				}
			}
		}
		switch (mGameType ){
		case MINESWEEP:
			for (int y = 0; y < mRows; y++) {
				for (int x = 0; x < mCols; x++) {
					// Hints equal to -1 are skipped; every other hint must equal the neighbourhood
					// count.
					int count = mInitMatrix[x][y];
					if (count!=-1)
					if (calcCount(x,y)!=count){
						return;
					}
				}	
			}
			break;
		case FIRSTTUBE: {
			int mx,my;
			int d;
			for (my = 0; my < mRows; my++) {
				d = 0;
				for (mx = 0; mx < mCols; mx++) {
					// Scans each row from the left; d keeps the id of the first sprite found, or 0
					// if the row is empty, so a 0 clue requires an empty line.
					Sprite s = this.getSpriteMidByPos(mx+0.1f, my+0.1f, null);
					if (s!=null){
						// For ships this id comes from the "shipN" template, since
						// BattleshipSprite.clone ignores its id argument.
						d = s.id;
						break;
					}
				}	
				if (mCheckLines[0][my]!=d) return;
			}
			for (my = 0; my < mRows; my++) {
				d = 0;
				// Same test from the right, then from the top and from the bottom per column.
				for (mx = mCols-1; mx >=0 ; mx--) {
					Sprite s = this.getSpriteMidByPos(mx+0.1f, my+0.1f, null);
					if (s!=null){
						d = s.id;
						break;
					}
				}
				if (mCheckLines[2][my]!=d) return;
			}			
			for (mx = 0; mx < mCols; mx++) {
				d = 0;
				for (my = 0; my < mRows; my++) {
					Sprite s = this.getSpriteMidByPos(mx+0.1f, my+0.1f, null);
					if (s!=null){
						d = s.id;
						break;
					}
				}	
				if (mCheckLines[1][mx]!=d) return;
			}
			for (mx = 0; mx < mCols; mx++) {
				d = 0;
				for (my = mRows-1; my >=0 ; my--) {
					Sprite s = this.getSpriteMidByPos(mx+0.1f, my+0.1f, null);
					if (s!=null){
						d = s.id;
						break;
					}
				}
				if (mCheckLines[3][mx]!=d) return;
			}			
			break;
		}
		case NUM_TUBES: {
			int mx,my;
			int d;
			for (my = 0; my < mRows; my++) {
				d = 0;
				for (mx = 0; mx < mCols; mx++) {
					Sprite s = this.getSpriteMidByPos(mx+0.1f, my+0.1f, null);
					if (s!=null){
						// Counts the cells in the row where a sprite is found at the cell's
						// centre.
						d +=1;
					}
				}	
				if (mCheckLines[0][my]!=d) return;
			}
			for (mx = 0; mx < mCols; mx++) {
				d = 0;
				for (my = 0; my < mRows; my++) {
					Sprite s = this.getSpriteMidByPos(mx+0.1f, my+0.1f, null);
					if (s!=null){
						d+=1;
					}
				}	
				if (mCheckLines[1][mx]!=d) return;
			}			
			break;
		}
		}
		if (win){
            FieldLayout.play(FieldLayout.sndOuch);
			mParent.loadNextLevel();
		}
	}
	/**
	 * Probes all 9 cells centred on (mx,my), itself included, even off the grid at the border, and
	 * counts positions where getSpriteMidByPos returns a sprite.
	 */
	private int calcCount(int mx, int my) {
		int cnt = 0;
		
		for (int y = my-1; y <= my+1; y++){
			for (int x = mx-1; x <= mx+1; x++){
				Sprite s = getSpriteMidByPos(x+0.1f, y+0.1f, null);
				if (s!=null) cnt++;
			}
		} 
		return cnt;
	}
	@Override
	public void step(float dTime) {
		super.step(dTime);
	}
	@Override
	public boolean load() {
        mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_11);
		mBackgroundTexture = mDataTexture;
		mBGCrop = new int[] { 746,272,278,-241};
		if (super.load()){
			mShift = Float.parseFloat(p.getProperty("shift", "0"));
			mFixedShiftX = Float.parseFloat(p.getProperty("xshift", "0"));
			mFixedShiftY = Float.parseFloat(p.getProperty("yshift", "0"));
			mGameType = Integer.parseInt(p.getProperty("type", "0"));
			mBackSprite = getSpriteByName("bg");
			// mShift moves the background up and left and also places the clue digits outside the
			// grid.
			mBackSprite.setPosition(-mShift, -mShift);
			mBackSprite.setClickable(false);
			addSprite(mBackSprite);
			mRows = Integer.parseInt(p.getProperty("rows", "4"));
			mCols = Integer.parseInt(p.getProperty("cols", "4"));
			int y;
			int x;
			Sprite vline = getSpriteByName("hline");
			// Draws only the inner lines: a 4-row grid gets lines at y = 1, 2 and 3.
			for (y = 1; y < mRows; y++) {
				addSprite(vline.clone(0,0.0f,y,false));
			}
			vline = getSpriteByName("vline");
			for (x = 1; x < mCols; x++) {
				addSprite(vline.clone(0,x,0.0f,false));
			}
			for(int i = 0; i< 4;i++){
				// Each template pairs the horizontal sprite "shipN" with its rotated "shipNr";
				// ships start horizontal.
				mShipSource[i] = new BattleshipSprite(getSpriteByName("ship"+(i+1)),getSpriteByName("ship"+(i+1)+"r"), this,0,0);
			}
			if (p.getProperty("out_ships")!=null){
				String figures[] = p.getProperty("out_ships").split(",");
				String rotates[] = p.getProperty("out_shipr").split(",");
				float outx = ((float)(mCols+1));
				float outy = -1.0f;
				int prevnum = 0;
				int inrow = 0; 
				for(int i = 0; i<figures.length;i++){
					byte fnum = Byte.parseByte(figures[i].trim());
					byte frot = Byte.parseByte(rotates[i].trim());
					// A new staging row starts two units lower when the length changes, or after
					// two ships of length above 1. Example: "4,3,3,3" on a 6-column grid puts the
					// 4 at (7,1), the first two 3s at (7,3) and (10,3), and the last at (7,5).
					if (prevnum!=fnum || (fnum>1 && inrow>=2)){
						outy += 2.0f;
						outx = (mCols+1+(mCols>6?0.5f:0.0f));
						inrow = 0;
					}
					BattleshipSprite ship = mShipSource[fnum-1].clone(fnum, outx, outy);
					mShips.add(ship);
					addSprite(ship);
					inrow++;
					outx += fnum;
					prevnum = fnum;
				}
			}
			mDigits = getSpriteByName("digits");
			mDigits.lightRender = true;
			mDigsea = getSpriteByName("digsea");
			mDigsea.lightRender = true;
			mIsles = getSpriteByName("isles");
			mIsles.lightRender = true;
			mInitMatrix = new byte[mCols][mRows];
			mFinishMatrix = new byte[mCols][mRows];
			mGameMatrix = new byte[mCols][mRows];
			byte tiles[][] = new byte[w][h];
			for (y = 0; y < mRows; y++) {
				// Each "help_y" and "ship_y" needs at least mCols comma-separated entries; "*" in
				// help marks a cell without a hint.
				String init_data[] = p.getProperty("help_"+y).split(",");
				String finish_data[] = p.getProperty("ship_"+y).split(",");
				for (x = 0; x < mCols; x++) {
					if ("*".equals(init_data[x])) mInitMatrix[x][y] = -1;
					else mInitMatrix[x][y] = Byte.parseByte(init_data[x].trim());
					mGameMatrix[x][y] = mInitMatrix[x][y];
					mFinishMatrix[x][y] = Byte.parseByte(finish_data[x].trim());
				}
			}
			for (y = 0; y < mRows; y++) {
				for (x = 0; x < mCols; x++) {
					Sprite d;
					if (mInitMatrix[x][y]!=-1){
						// values below 10 are sea digits, 10 and above are islands
						if (mInitMatrix[x][y]<10){
							d = mDigsea.clone(0, x+0.3f, (float)y);
							d.setFrame(mInitMatrix[x][y]);
						}else{
							d = mIsles.clone(0, x, (float)y);
							d.setFrame(mInitMatrix[x][y]-10);
						}
						d.setClickable(false);
						addSprite(d);
					}
				}
			}
			switch (mGameType) {
			case BattleshipPuzzle.FIRSTTUBE:
				// Sized to the longer side, so each "line_i" property needs that many entries even
				// for the shorter side.
				mCheckLines = new int [4][mCols>mRows?mCols:mRows];
				for (int i = 0; i < 4; i++) {
					String initd[] = p.getProperty("line_"+i).split(",");
					for( int k=0;k<mCheckLines[0].length;k++){
						mCheckLines[i][k] = Integer.parseInt(initd[k].trim());
					}
				}
				for (y = 0; y < mRows; y++) {
					if (mCheckLines[0][y]>0){
						// Row clues are centred vertically in their row (y + 0.5 minus half the
						// digit height); zero clues draw nothing but are still checked.
						Sprite d = mDigits.clone(0, -mShift+0.2f, y+0.5f-(mDigits.h/2));
						d.setFrame(mCheckLines[0][y]);
						addSprite(d);
					}
				}
				for (y = 0; y < mRows; y++) {
					if (mCheckLines[2][y]>0) {
						Sprite d = mDigits.clone(0, mCols+mShift/2+0.1f, y+0.5f-(mDigits.h/2));
						d.setFrame(mCheckLines[2][y]);
						addSprite(d);
					}
				}
				for (x = 0; x< mCols; x++) {
					if (mCheckLines[1][x]>0) {
						Sprite d = mDigits.clone(0, 0.35f+x, -mShift-(mDigits.h<1?0.0f:0.1f));
						d.setFrame(mCheckLines[1][x]);
						addSprite(d);
					}
				}
				for (x = 0; x< mCols; x++) {
					if (mCheckLines[3][x]>0) {
						Sprite d = mDigits.clone(0, 0.35f+x, mRows+mShift/2-(mDigits.h<1?0.08f:0.12f));
						d.setFrame(mCheckLines[3][x]);
						addSprite(d);
					}
				}
				break;
			case BattleshipPuzzle.NUM_TUBES:
				mCheckLines = new int [2][mCols>mRows?mCols:mRows];
				for (int i = 0; i < 2; i++) {
					String initd[] = p.getProperty("line_"+i).split(",");
					for( int k=0;k<mCheckLines[0].length;k++){
						mCheckLines[i][k] = Integer.parseInt(initd[k].trim());
					}
				}
				for (y = 0; y < mRows; y++) {
					if (mCheckLines[0][y]>0){
						Sprite d = mDigits.clone(0, -mShift+0.2f, y+0.5f-(mDigits.h/2));
						d.setFrame(mCheckLines[0][y]);
						addSprite(d);
					}
				}
				for (x = 0; x< mCols; x++) {
					if (mCheckLines[1][x]>0) {
						Sprite d = mDigits.clone(0, 0.35f+x, -mShift-(mDigits.h<1?0.0f:0.1f));
						d.setFrame(mCheckLines[1][x]);
						addSprite(d);
					}
				}
				break;
			}
		}
		// View bounds and scale are set even when super.load fails, and load returns true either
		// way.
		viewLeft = -4; 
		viewPreferLeft = -4; 
		viewTop = -5;
		viewPreferTop = -5;
		viewRight = w+10;
		viewBottom = h+2;
		SCALE_MODE = 0;
		mFixedScale = 0.9f;
		mParent.SetScaleMode(ScaleMode.FixedScreen);
		return true;
	}
	public void reloadTextures(){
		// Recreates the same texture load created and points the background at it.
		mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_11);
		mBackgroundTexture = mDataTexture;
	}
	public void release() {
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
		mBackgroundTexture = null;
	}
	public void relayout() {
	}
	/**
	 * A draggable ship with two looks; ix/iy is its staging slot and sx/sy its position when last
	 * picked up.
	 */
	class BattleshipSprite extends Sprite{
		float ix, iy, sx, sy;
		Sprite sHor, sVer;
		public BattleshipSprite(Sprite shor, Sprite sver, BaseLevel level,float x, float y) {
    		super(shor.crop, shor.name, shor.rows, shor.cols, shor.w, shor.h, shor.id, level);
    		lightRender = shor.lightRender;
    		this.x = x;
    		this.y = y;
    		this.ix = x;
    		this.iy = y;
    		this.sx = x;
    		this.sy = y;
    		sHor = shor;
    		sVer = sver;
		}
		@Override
	    public void draw(GL10 gl) {
			super.draw(gl);
		}
		@Override
	    public BattleshipSprite clone(int id, float x, float y) {
	        return new BattleshipSprite(sHor, sVer, owner, x, y);
	    }
		public void rotate(){
			// Wider than tall switches to the vertical look; square (length 1) always takes the
			// horizontal branch.
			if (w>h){
				crop = sVer.crop; 
				frame_crops[0] = crop;
				w = sVer.w;
				h = sVer.h;
				// Shifts the staging slot up by 2 for length 4 and by 1 for length 3 when turning
				// vertical, undone when turning back; a ship right of the grid moves to the new
				// slot at once.
				if (h==4) iy-=2;
				else if (h==3) iy-=1;
				if (x>BattleshipPuzzle.this.mCols) y =iy;
			}else{
				crop = sHor.crop; 
				frame_crops[0] = crop;
				w = sHor.w;
				h = sHor.h;
				if (w==4) iy+=2;
				else if (w==3) iy+=1;
				if (x>BattleshipPuzzle.this.mCols) y =iy;
			}
			BattleshipPuzzle.this.doDraw = true;
		}
		public void savedPos(float x, float y){
			sx = x;
			sy = y;
		}
	}

	@Override
	public void reset() {
		// Sends every ship back to its staging slot without changing its current orientation.
		for(BattleshipSprite fs:mShips){
			fs.x = fs.ix;
			fs.y = fs.iy;
		}
	}

}
