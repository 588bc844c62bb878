/*
 * Shows a scrollable level picker: a grid of five icon columns inside a centred panel over a
 * darkened backdrop. added builds one Icon per DBUtil.getLevels() entry, reading its opened flag
 * from preferences and tinting the current level green. Touch events either drag the grid
 * (ACTION_MOVE), start a fling whose speed step decays, or count as a tap that loads the tapped
 * level. draw writes each icon's x, y, w and h from mIconsShift, and the tap hit test reads those
 * values, so taps rely on an earlier draw. A locked level may be opened at most once per calendar
 * day, tracked by a counter in preferences.
 */
package com.obnevo.worldpuzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.zaldaren.mind_games_free.R;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

public class Catalog extends ScreenObject implements IPressButton{

	private Icon dig;
	Icon[] mExtIcons;
	/**
	 * bg[2] and -bg[3] times 1.2 times rScaleX give the panel size: 614.4 by 460.8 at scale 1.
	 */
	int[] bg = {512,  384, 512,-384};
	int[] bgShadow = { 0, 582, 135, -87};
	int[] bgDark =   {30, 555,  10, -10};
	
	Icon[] mIcons;
	
	Context mContext;
	AngleSurfaceView mGLSurfaceView;
	
	/**
	 * mIcons stays null until added() runs, and draw and trimShift both read mIcons.length.
	 */
	public Catalog(AngleSurfaceView view, Context cnt)
	{		
		mContext = cnt;
		mGLSurfaceView = view;
	
		dig = new Icon(new int[] {144, 528, 160, -32}, "digits", 1, 10, 16, 32, 0, 0, true, false, 0);
	}

	/**
	 * d[0] becomes the icon id passed to getLevel on tap, d[1] indexes R.array.level_names and
	 * picks the frame, and d[2]+1 is the number shown after the name; a non-integer field throws
	 * NumberFormatException and fewer than three fields throw ArrayIndexOutOfBoundsException.
	 */
	private void initIcons()
	{
		int[][] level_info;
		String[] levels = DBUtil.getLevels();
		level_info = new int[levels.length][3];
		int idx = 0;
		for(String l : levels) {
			String[] d = l.split(",");
			level_info[idx++] = new int[] {
				Integer.parseInt(d[0]),
				Integer.parseInt(d[1]),
				Integer.parseInt(d[2])
			};				
		}
		mIcons = new Icon[level_info.length];
		// The opened flag is stored under the key "d0,d1,d2"; only the value 1 counts as opened,
		// and a missing key reads as 0.
		SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
		for(int i = 0; i < level_info.length; i++) {
			int[] linf = level_info[i];
			// The crop is split 5 rows by 4 columns into 20 frames of 112 by 96, enough for frames
			// 0 to 16 used below.
			mIcons[i] = new Icon(new int[] {512, 880, 448, -480}, 
								 Game.r.getStringArray(R.array.level_names)[linf[1]]+" "+(linf[2]+1), 5, 4, 112, 96,
								 linf[0], linf[2],
								 p.getInt(linf[0]+","+linf[1]+","+linf[2], 0) == 1,
								 false, i);
			// Compares the icon index i, not its id, with mCurrentLevelId.
			if(i==Game.mPuzzleUI.mField.mCurrentLevelId)
				mIcons[i].color(0.5f, 1.0f, 0.5f, 0.8f);
			// Values 13 and 14 share frame 0, and any unlisted d[1] falls back to frame 3.
			switch(linf[1]){
			case 1: mIcons[i].setFrame(2); break;
			case 2: mIcons[i].setFrame(6); break;
			case 3: mIcons[i].setFrame(4); break;
			case 4: mIcons[i].setFrame(5); break;
			case 5: mIcons[i].setFrame(7); break;
			case 6: mIcons[i].setFrame(8); break;
			case 7: mIcons[i].setFrame(9); break;
			case 8: mIcons[i].setFrame(10); break;
			case 9: mIcons[i].setFrame(16); break;
			case 10: mIcons[i].setFrame(12); break;
			case 11: mIcons[i].setFrame(1); break;
			case 12: mIcons[i].setFrame(11); break;
			case 13:
			case 14: mIcons[i].setFrame(0); break;
			case 15: mIcons[i].setFrame(13); break;
			case 16: mIcons[i].setFrame(14); break;
			case 17: mIcons[i].setFrame(15); break;

			default: mIcons[i].setFrame(3);
			}
		}
		final float bw = bg[2] * AngleSurfaceView.rScaleX * 1.2f;

		// Starts with the current level's row at the top: level 12 is row 2, giving a shift of
		// -240 at scale 1 before clamping.
		mIconsShift = -(Game.mPuzzleUI.mField.mCurrentLevelId / 5) * 120 * AngleSurfaceView.rScaleX;
		trimShift();
	}
		
	@Override
	public void added()
	{
		this.width = AngleSurfaceView.roWidth;
		this.height = AngleSurfaceView.roHeight;		

		final float bw = bg[2] * AngleSurfaceView.rScaleX * 1.2f;
		final float bh = -bg[3] * AngleSurfaceView.rScaleX * 1.2f;				
		final float x = AngleSurfaceView.roWidth / 2f - bw / 2;
		final float y = AngleSurfaceView.roHeight / 2f - bh / 2;

		initIcons();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		if(!super.onTouchEvent(e)) {
			doDraw = true;
			final float bw = bg[2] * AngleSurfaceView.rScaleX * 1.2f;
			final float bh = -bg[3] * AngleSurfaceView.rScaleX * 1.2f;
			final float x = AngleSurfaceView.roWidth / 2f - bw / 2;
			final float y = AngleSurfaceView.roHeight / 2f - bh / 2;
			// A press outside the panel rectangle closes the catalog.
			if((e.getX() < x || e.getX() > x+bw || e.getY() < y || e.getY() > y+bh) && e.getAction() == MotionEvent.ACTION_DOWN) {
				if(getParent() != null)
					getParent().removeObject(this);
			}
			else if(e.getAction() == MotionEvent.ACTION_UP) {
				isScrolling = false;
				// Time and distance are measured from the last ACTION_DOWN; a 100 px drag over 200
				// ms gives a fling speed of 100/200*40 = 20 per step.
				int timediff = (int)(SystemClock.uptimeMillis() - mSavedTime);
				float disty = e.getY() - mClickPosition.mY;
				// A release within 500 ms that moved more than 5 px flings, and one that moved 5
				// px or less is a tap.
				if(timediff < 500 && Math.abs(disty) > 5)
					mScrollSpeedY = disty / timediff*40;
				else if(Math.abs(disty) <= 5 && timediff < 500) {
					// Uses the rectangles from the last draw, including clipped heights for edge
					// rows.
					for(Icon mi : mIcons){
						if(e.getX() > mi.x && e.getX() < mi.x + mi.w &&
						   e.getY() > mi.y && e.getY() < mi.y + mi.h) {
							
							SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
							// a locked level may be opened once per day
							if(!mi.opened && p.getInt("current_level", 0) != mi.level) {
								Calendar c = Calendar.getInstance();
								// Calendar.MONTH is zero-based, so the key changes each day but is
								// not a readable calendar date.
								String k_open =  "open_"+c.get(Calendar.DAY_OF_MONTH)+
										         "_"+c.get(Calendar.MONTH)+
										         "_"+c.get(Calendar.YEAR);
								int count = p.getInt(k_open, 0);
								// Once a locked level has been opened today, further attempts
								// vibrate and are consumed.
								if(count > 0) {
									Game.vibrate(100);
									return true;									
								}
								SharedPreferences.Editor edit = p.edit();										
								edit.putInt(k_open, count+1);
								edit.commit();
							}
							
							if(this.getParent() != null)
								this.getParent().removeObject(Catalog.this);
							
							// Loads by the icon's id (d[0]) after the catalog has been removed.
							Game.mPuzzleUI.mField.loadLevel(
									Game.mPuzzleUI.mField.
										getLevel(mi.id));
							return true;
						}
					}
				}
			}
			else if(e.getAction() == MotionEvent.ACTION_DOWN)
			{
				// A press stops any fling and records the time, point and shift that the MOVE and
				// UP handlers measure from.
				isScrolling = true;
				mScrollSpeedY = 0;
				mSavedTime = SystemClock.uptimeMillis();
				mClickPosition.set(e.getX(), e.getY());
				mSavedShift = mIconsShift;
			}
			else if(e.getAction() == MotionEvent.ACTION_MOVE)
			{
				// Scrolling is vertical: the shift follows the finger's Y
				// offset from the press point.
				mIconsShift = mSavedShift + e.getY() - mClickPosition.mY;
				trimShift();
			}			
		}
		return true;	
	}

	private void trimShift() {
		// The shift is clamped between 0 (first row at top) and minus the rows above the last one
		// times 120 scaled units, so the last row, full or partial, stays on screen.
		mIconsShift = mIconsShift > 0 ? 0 : mIconsShift;
		// Integer division counts full rows above the last one: 23 icons give 22/5 = 4, so the
		// minimum shift is -480 at scale 1.
		int maxShift = -(int)((mIcons.length-1)/5 * (120*AngleSurfaceView.rScaleX));
		mIconsShift = mIconsShift < maxShift ? maxShift : mIconsShift;
	}
	
	/**
	 * Shared by touch handling, step and draw: the press point, scroll offset, fling speed, drag
	 * flag, and the shift and time at press.
	 */
	private AngleVector mClickPosition = new AngleVector();
	private float mIconsShift;
	private float mScrollSpeedY;
	private boolean isScrolling;
	private float mSavedShift;
	private long mSavedTime;
	
	@Override
	public void draw ( final GL10 gl )
	{	
		final float bw = bg[2] * AngleSurfaceView.rScaleX * 1.2f;
		final float bh = -bg[3] * AngleSurfaceView.rScaleX * 1.2f;		
		final float x = AngleSurfaceView.roWidth / 2f - bw / 2;
		final float y = AngleSurfaceView.roHeight / 2f - bh / 2;
		
		G.draw(gl, bgDark, 0, 0,
				AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);		
		G.draw(gl, bgShadow, 
				         x+bw/20, 
				         y+bh/10, bw, bh);
		G.draw(gl, bg, x, y, bw, bh);	
		
		// Cells are 112 wide with no gap and rows 120 apart; the five columns are centred,
		// starting 280 scaled units left of the panel centre.
		final float iw = 112 * AngleSurfaceView.rScaleX;
		final float ih = 96 * AngleSurfaceView.rScaleX;
		final float ihc = 120 * AngleSurfaceView.rScaleX;
		float ix = x+bw/2 - 5*iw/2;
		float iy = mIconsShift + y+50*AngleSurfaceView.rScaleX;		

		// Icons are visible only in a band 50 scaled units inside the panel's top and bottom.
		final float miny = y+50*AngleSurfaceView.rScaleX;
		final float maxy = y+bh-50*AngleSurfaceView.rScaleX;
		int cols = 5;
		int col = 0;
		int row = 0;
		for(int i = 0; i < mIcons.length; i++) {
			float nx = ix + col * iw;
			float ny = iy + row * ihc;

			mIcons[i].x = nx;
			mIcons[i].y = ny;
			mIcons[i].w = iw;
			mIcons[i].h = ih;
			
			col++;
			if(col == cols) { 
				col = 0;
				row++;
			}
			if(ny + ih < miny || ny > maxy)
				continue;
			
			// Uses the icon's colour, so locked icons draw dark and translucent and the current
			// one green.
			gl.glColor4f(mIcons[i].r, mIcons[i].g, mIcons[i].b, mIcons[i].a);
			// icons crossing the top or bottom edge are clipped
			if(ny < miny) {
				mIcons[i].y = miny;
				// An icon starting 20 units above miny is moved down to miny and drawn 76 units
				// tall instead of 96.
				mIcons[i].h = ih - (miny-ny);
				G.draw(gl, 
						mIcons[i].frame_crops[mIcons[i].frame],
						mIcons[i].x, mIcons[i].y, 
									 iw, mIcons[i].h);  
			} else if(ny + ih > maxy) {
				mIcons[i].y = ny;
				mIcons[i].h = maxy - ny;
				G.draw(gl, 
						mIcons[i].frame_crops[mIcons[i].frame],
						nx, ny, 
						mIcons[i].w, mIcons[i].h);  
			} else {
				G.draw(gl, 
							mIcons[i].frame_crops[mIcons[i].frame],
							mIcons[i].x, mIcons[i].y, 
										 iw, ih);  
			}
		}		
		super.draw(gl);		
	}
	
	@Override
	public void step(float timePassed)
	{		
		
		// Runs only after release; speed shrinks by 0.94 each call regardless of timePassed and
		// stops below 0.2, so 20 lasts about 75 steps.
		if(!isScrolling && Math.abs(mScrollSpeedY) > 0.2f)
		{
			mScrollSpeedY *=0.94f;		
			mIconsShift = mIconsShift + mScrollSpeedY;
			trimShift();
			doDraw = true;	
		}
		
		super.step(timePassed);
	}

	@Override
	public void itemPressed(int id, SButton button) {
		switch(id) {
			case 0: 
				// Id 0 loads level 144 through loadLevelExt and then closes the catalog.
				Game.mPuzzleUI.mField.loadLevelExt(Game.mPuzzleUI.mField.getLevel(144));
				getParent().removeObject(this);
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Holds one grid cell's position, tint, lock state and a precomputed crop for each
	 * sprite-sheet frame.
	 */
	class Icon
	{
		public int id;	
		public float x,y;
		public float w = 1,h = 1;	
		int[] crop = null; 
		int frame = 0;
		AngleString aIconText;
		boolean lightRender = false;
		public Icon(int[] crop, String title, int rows, int columns, float w, float h, 
				    int set, int seed, boolean opened, boolean renderText, int level) {
			this.crop = crop;
			name = title;
			this.rows = rows;
			this.columns = columns;
			this.id = set;
			this.w = w;
			this.h = h;
			this.opened = opened;
			this.seed = seed;
			this.level = level;
			if(renderText) {
				aIconText = new AngleString(Game.mainFont, title, 0, 0, 1);
				aIconText.color(0, 0, 0, 0.8f);
			}
			// For crop {512, 880, 448, -480} with 5 rows and 4 columns, w2 is 112, h2 is 96, and
			// frame 0 is {512, 496, 112, -96}; frame index is row*columns+col.
			int w2 = crop[2] / columns, h2 = -crop[3] / rows;
			frame_crops = new int[rows*columns][4];
			for(int row = 0; row < rows; row++)
				for(int col = 0; col < columns; col++)
					frame_crops[row*columns+col] = new int[] {
						crop[0]+col*w2,
						crop[1]+crop[3]+h2*(row+1),
						w2,
						-h2
					};
			// Locked icons get a dim grey tint at 30% alpha, which draw applies through glColor4f.
			if(!opened) {
				a = 0.3f;
				r = 0.1f;
				g = 0.1f;
				b = 0.1f;
			}
		}
		
		int seed;
		private int level;
		
		int rows, columns;
		public float scale = 1;
		float r=1,g=1,b=1,a=1;
		String name;
		int[][] frame_crops; 

		boolean opened;
		/**
		 * lightRender switches to GL_ONE source blending and restores SRC_ALPHA blending
		 * afterwards; a failure in G.draw is printed, not rethrown.
		 */
		public void draw(GL10 gl)
		{
			if(lightRender)
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			gl.glColor4f(r,g,b,a);
			try {
				G.draw(gl, frame_crops[frame], x, y, w, h);
			} catch (Exception e) {
				e.printStackTrace();
			}			

			if(lightRender)
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		public void color(float r, float g, float b, float a)
		{
			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;
		}
		@Override
		public String toString()
		{
			return name;
		}
		public void setPosition(float x, float y)
		{
			this.x = x;
			this.y = y;
			if(aIconText != null) {
				// The label is centred horizontally and sits below the icon, offset by 1.2 of its
				// scaled height.
				aIconText.mPosition.set(x+w*AngleSurfaceView.rScaleX/2, y+h*AngleSurfaceView.rScaleX + h*AngleSurfaceView.rScaleX*0.2f);		
			}
		}
		public void setFrame(int i) {
			frame = i;			
		}
	}	
}
