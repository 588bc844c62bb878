/*
 * A grid puzzle, 3x3 unless the props say otherwise, in which each cell shows one of three color
 * variants of its piece of a picture; the level is won when every cell is back on variant 0. load
 * builds every variant of every cell, reads optional click relations and scrambles the grid with
 * mixPuzzle. A released touch queues the recolored cells in mSpriteChangeTo and starts a one-unit
 * fade. draw fades the new sprites in, and step swaps them into mSprite once the fade ends and
 * then runs winCheck. A new click is ignored while a change is still pending.
 */
package com.obnevo.worldpuzzle.levels;

import android.view.MotionEvent;

import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.G;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.ScaleMode;
import com.obnevo.worldpuzzle.util.ISpriteTouch;
import com.zaldaren.mind_games_free.R;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class NineSquareLevel extends BaseLevel implements ISpriteTouch {
	public NineSquareLevel(int id, int seed, FieldLayout parent, Properties props) {
		super(id, seed, 3, parent, props);
		// Field initializers run after super() but before this line, so colors is already 3 here.
		mSources = new Sprite[colors];
	}
	
	int mGrid[][];
	/**
	 * Indexed [color][y*cols+x] and holds every variant of every cell; mSprite cells point into
	 * it, which lets winCheck compare by identity.
	 */
	NineSprite mSourceGrid[][];
	/**
	 * mSpriteChangeTo is null when no fade is running; during a fade, only the cells that will
	 * change are non-null.
	 */
	NineSprite mSprite[][], mSpriteChangeTo[][];
	/**
	 * Indexed [y*cols+x][slot] with an {x,y} pair per slot; null unless the props contain "rl:"
	 * keys, in which case getChangeSprites uses only these lists.
	 */
	int[][][] mRelations;

	int rows=3;
	int cols=3;
	int colors=3;
	int dataImage;
	Sprite[] mSources;
	
	float fadeTime;
	
	@Override
	public void draw(GL10 env) {
		if (mSprite==null || mSprite[0][0]==null || !load) return;
		G.bindTexture(mDataTexture, env, GL10.GL_LINEAR);
		env.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		for(int y=0; y<rows; y++) {
			for(int x=0; x<cols; x++) {
				mSprite[x][y].draw(env);
			}
		}
		super.draw(env);

		if (mSpriteChangeTo!=null) {
			for(int x=0; x<cols; x++) {
				for(int y=0; y<rows; y++) {
					if (mSpriteChangeTo[x][y]!=null) {
						// The new sprite's alpha rises as fadeTime falls, e.g. fadeTime 0.25 gives
						// alpha 0.75 over the old sprite.
						mSpriteChangeTo[x][y].a = 1.0f-fadeTime;
						mSpriteChangeTo[x][y].draw(env);
					}
				}
			}
		}
	}
	
	@Override
	public void step(float timeDelta) {
		if (fadeTime>0) {
			fadeTime-=timeDelta;
			if (fadeTime<=0) {
				for(int x=0; x<cols; x++) {
					for(int y=0; y<rows; y++) {
						if (mSpriteChangeTo[x][y]!=null) {
							removeSprite(mSprite[x][y]);
							addSprite(mSpriteChangeTo[x][y]);
							mSprite[x][y] = mSpriteChangeTo[x][y]; 
						}
					}
				}
				// Clearing this lets onTouchEvent accept the next click.
				mSpriteChangeTo = null;
				winCheck();
			}
			doDraw = true;
		}
		super.step(timeDelta);
	}

	private void winCheck() {
		boolean win = true;
		chkLoop: for(int y=0; y<rows; y++) {
			for(int x=0; x<cols; x++) {
				// Reference comparison works because mSprite cells always point at entries of
				// mSourceGrid.
				if (mSprite[x][y]!=mSourceGrid[0][y*cols+x]) {
					win = false;
					break chkLoop;
				}
			}
		}
		if (win) {
			FieldLayout.play(FieldLayout.sndOuch);
			mParent.loadNextLevel();
		}
	}


	@Override
	public boolean load() {
		if(super.load()) {
			try {
				// A bad value is swallowed and leaves dataImage at its previous value.
				dataImage = p.containsKey("DataImage")?Integer.parseInt(p.getProperty("DataImage")):0;
			} catch (Exception e) {
				
			}
			if (dataImage==0) {
				mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_3);
			} else if (dataImage==1) {
				mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_3_1);
			} 

			String scols = p.getProperty("cols");
			String srows = p.getProperty("rows");
			cols = scols!=null?Integer.parseInt(scols):3; 
			rows = srows!=null?Integer.parseInt(srows):3;

			// Allocated only after rows and cols are parsed, because the sizes depend on them.
			mSourceGrid = new NineSprite[colors][cols*rows];
			mSprite = new NineSprite[cols][rows];
			mGrid = new int[cols][rows];
			
			mSources[0] = getSpriteByName("bg1");
			mSources[1] = getSpriteByName("bg2");
			mSources[2] = getSpriteByName("bg3");
			
			for(int i=0; i<colors; i++) {
				for(int x=0; x<cols; x++)
					for(int y=0; y<rows; y++) {
						Sprite src = null;
						// A missing bg2 or bg3 falls back to bg1; if bg1 is also missing, load
						// fails.
						if (mSources[i]==null) {
							src = mSources[0];
						} else {
							src = mSources[i];
							
						}
						if (src==null) return false;
						
						mSourceGrid[i][y*cols+x] = new NineSprite(src, 0, this);
						mSourceGrid[i][y*cols+x].x = x*src.w;
						mSourceGrid[i][y*cols+x].y = y*src.h;
						mSourceGrid[i][y*cols+x].col = x;
						mSourceGrid[i][y*cols+x].row = y;
						mSourceGrid[i][y*cols+x].color = i;
						// missing color variants are tinted from the first one
						if (mSources[i]==null) {
							if(i==1) {
								mSourceGrid[i][y*cols+x].g=0;
								mSourceGrid[i][y*cols+x].b=0;
							}
							else if (i==2) {
								mSourceGrid[i][y*cols+x].r=0;
								mSourceGrid[i][y*cols+x].b=0;
							}
						}
						// The frame number equals the cell index, so each cell shows its own piece
						// of the picture.
						mSourceGrid[i][y*cols+x].setFrame(y*cols+x);
						mSourceGrid[i][y*cols+x].setTouchListener(this);
					}
			}
			
			Enumeration enumeration = p.keys();
			
			// "rl:x,y" = "x1,y1;x2,y2;..." lists the cells toggled by a click on x,y
			while (enumeration.hasMoreElements()) {
				String key = enumeration.nextElement().toString();
				if (key.toLowerCase().startsWith("rl:")) {
					
					if (mRelations ==null) {
						// Each cell gets five slots, so a list can name at most five target cells;
						// cells with no "rl:" key keep all slots null, and clicking them changes
						// nothing.
						mRelations = new int[rows*cols][5][]; 
					}
					String[] s = key.split(":")[1].split(",");
					int x = Integer.parseInt(s[0]);
					int y = Integer.parseInt(s[1]);
					s = p.get(key).toString().split(";");
					for(int i=0; i<5; i++) mRelations[y*cols+x][i] = null;
					for(int i=0; i<s.length; i++) {
						String[] s1 = s[i].split(",");
						int tx = Integer.parseInt(s1[0]);
						int ty = Integer.parseInt(s1[1]);
						mRelations[y*cols+x][i] = new int[]{tx,ty};
					}
				}
			}

			mixPuzzle();
		} else
			return false;

		SCALE_MODE = 1;
		mParent.SetScaleMode(ScaleMode.FixedScreen);
		return true;
	}
	
	
	@Override
	public void reloadTextures() {
		if (dataImage==0) {
			mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_3);
		} else if (dataImage==1) {
			mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_3_1);
		} 
		
	}

	@Override
	public void release() {
		Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
	}

	/**
	 * Each of the 100 random clicks moves every affected cell one color forward, mod 3. Three more
	 * presses on the same cell undo any click, so the result can always be solved. Source sprites
	 * are removed first and the final picks are added back at the end.
	 */
	private void mixPuzzle() {
		for(int i=0; i<colors; i++)
			for(int k=0; k<rows*cols; k++) {
				removeSprite(mSourceGrid[i][k]);
			}
		
		for(int y=0; y<rows; y++)
			for(int x=0; x<cols; x++) {
				mSprite[x][y] = mSourceGrid[0][y*cols+x];
			}
		// Seeded from the clock rather than the level seed, so each load gives a different mix.
		Random r = new Random(new Date().getTime());
		
		for(int i=0; i<100; i++) {
			int nx = r.nextInt(cols);
			int ny = r.nextInt(rows);
			NineSprite[] arroundSprites = getChangeSprites(nx, ny);
			
			for(NineSprite n:arroundSprites) {
				if (n!=null) {
					// Colors wrap around, e.g. color 2 plus 1 is 3, which is at least colors, so
					// it becomes 0.
					int ncolor = mSprite[n.col][n.row].color+1;
					if (ncolor>=colors)
						ncolor = 0;
					mSprite[n.col][n.row] = mSourceGrid[ncolor][n.col+n.row*cols];
				}
			}
		}		
		for(int y=0; y<rows; y++)
			for(int x=0; x<cols; x++) {
				addSprite(mSprite[x][y]);
			}
		
	}

	@Override
	public boolean onTouchEvent(int action, float x1, float y1, float x2,
			float y2, int count, Sprite s) {
		if (action==MotionEvent.ACTION_DOWN) {
			return true;
		}
		else {
			if (action==MotionEvent.ACTION_UP) {
				// A second click during a fade is rejected.
				if (mSpriteChangeTo!=null) return false;
				NineSprite ns = (NineSprite)s;
				int nx = ns.col;
				int ny = ns.row;
				mSpriteChangeTo = new NineSprite[cols][rows];
				NineSprite[] arroundSprites = getChangeSprites(nx, ny);
				
				for(NineSprite n:arroundSprites) {
					if (n!=null) {
						int ncolor = mSprite[n.col][n.row].color+1;
						if (ncolor>=colors)
							ncolor = 0;
						mSpriteChangeTo[n.col][n.row] = mSourceGrid[ncolor][n.col+n.row*cols];
					}
				}
				fadeTime=1;
			}
		}
		return false;
	}

	// cells that change color when the cell nx,ny is clicked
	private NineSprite[] getChangeSprites(int nx, int ny) {
		// The clicked cell plus at most four others, or its whole edge row or column.
		NineSprite[] ret = new NineSprite[Math.max(5, Math.max(rows, cols))];
		int id = 0;
		if (mRelations!=null) {
			int[][] val = mRelations[ny*cols+nx];
			for(int[] crds:val) {
				if(crds!=null)
					ret[id++] = mSprite[crds[0]][crds[1]];
			}
			
		} else if (nx==0 && ny<rows-1 && ny>0) {
			// Example for the left column on 3x3: a click on (0,1) changes (0,1), (0,0) and (0,2).
			// The other three middle-edge branches do the same for their own edge, and corners and
			// inner cells use the plus shape below. The array size, max(5, rows, cols), fits both
			// the plus shape and a full edge line; unused slots stay null and callers skip them.
			ret[id++] = mSprite[nx][ny];
			for(int y=0; y<rows; y++) {
				if(y==ny) continue;
				ret[id++] = mSprite[0][y];
			}
			
		} else if (nx==cols-1 && ny<rows-1 && ny>0) {
			ret[id++] = mSprite[nx][ny];
			for(int y=0; y<rows; y++) {
				if(y==ny) continue;
				ret[id++] = mSprite[cols-1][y];
			}
			
		} else if (ny==0 && nx<cols-1 && nx>0) {
			ret[id++] = mSprite[nx][ny];
			for(int x=0; x<cols; x++) {
				if(x==nx) continue;
				ret[id++] = mSprite[x][0];
			}
			
		} else if (ny==rows-1 && nx<cols-1 && nx>0) {
			ret[id++] = mSprite[nx][ny];
			for(int x=0; x<cols; x++) {
				if(x==nx) continue;
				ret[id++] = mSprite[x][rows-1];
			}
			
		} else {
			ret[id++] = mSprite[nx][ny];
			if (nx>0)
				ret[id++] = mSprite[nx-1][ny];
			if (nx<cols-1)
				ret[id++] = mSprite[nx+1][ny];
			if (ny>0)
				ret[id++] = mSprite[nx][ny-1];
			if (ny<rows-1)
				ret[id++] = mSprite[nx][ny+1];
		}
		return ret;
	}
	
	/**
	 * Copies the template's crop, name, frame layout and size; col, row and color record which
	 * cell and which variant this instance is.
	 */
	class NineSprite extends Sprite {
		int col;
		int row;
		int color;
		public NineSprite(Sprite sprite, int id, BaseLevel parent) {
			super(sprite.crop, sprite.name, sprite.rows, sprite.cols, sprite.w, sprite.h, id,
					parent);
		}
	}
}
