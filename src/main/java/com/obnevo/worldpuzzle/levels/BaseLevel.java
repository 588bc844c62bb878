/*
 * Holds the shared state and behaviour of a puzzle level: its size and position, which are read
 * from and written back to a Properties set, a name-keyed map of sprite templates built by load,
 * and a fixed-size draw cache of live sprites. The cache is drawn in ascending index order and
 * hit-tested in descending order, so the sprite drawn last is the first one found under a touch.
 * step marks the level dirty when a cached sprite changes, and draw clears that flag. Touch
 * handling picks a sprite on ACTION_DOWN and forwards the later events of the gesture to it.
 */
package com.obnevo.worldpuzzle.levels;

import android.content.Context;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.angle.AngleBitmapTexture;
import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.angle.AngleVector;
import com.obnevo.worldpuzzle.DBUtil;
import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.IPressButton;
import com.obnevo.worldpuzzle.SButton;
import com.obnevo.worldpuzzle.ToolWait;
import com.zaldaren.mind_games_free.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

public abstract class BaseLevel {
	public int ID, mBaseType, mSeed;
	Context mContext;
	AngleSurfaceView mGLSurfaceView;

	public FieldLayout mParent;
	public float x, y;
	public int w = 20, h = 20;

	public boolean doDraw, renderLow;	
	public AngleTexture mBackgroundTexture;
	AngleTexture mDataTexture;
	public float viewLeft = 0, viewRight = 0, viewTop = 0, viewBottom = 0, viewPreferLeft = 0, viewPreferRight = 0,
			viewPreferTop = 0, viewPreferBottom = 0;
	protected AngleVector mClickPosition = new AngleVector();
	protected Sprite mClickSprite;

	TreeMap<String, Sprite> mSpriteMap = new TreeMap<String, Sprite>();
	/**
	 * addSprite, pack and zOrderUP never fill slot 0, so a cacheIdx of 0 marks a sprite as outside
	 * the cache; slots above mSpriteMaxIndex are neither drawn nor hit-tested.
	 */
	Sprite[] mSpriteCache = new Sprite[500];
	/**
	 * Only addSprite and zOrderUP raise this, removals never lower it, and pack resets it.
	 */
	int mSpriteMaxIndex = 0;

	public int crop_border;
	public int[] mBGCrop = null;
	public boolean load;
	public float bg_scale = 1;
	String mDescription;

	public final Object mSync = new Object();
	public int SCALE_MODE = 0;
	public float mFixedScale = 1, mFixedShiftX = 0, mFixedShiftY = 0;
	protected Properties p;

	/**
	 * Game.Instance and its surface view must already exist, since the context, GL view and input
	 * manager all come from it; properties is kept by reference, and load reads it while save
	 * writes it.
	 */
	public BaseLevel(int id, int seed, int type, FieldLayout parent, Properties properties) {
		ID = id;
		mBaseType = type;
		mSeed = seed;
		mContext = Game.Instance;
		mGLSurfaceView = Game.Instance.mGLSurfaceView;
		mParent = parent;
		doDraw = true;
		p = properties;
		mKeyMngr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public boolean shouldDraw() {
		return doDraw;
	}

	public void draw(GL10 gl) {
		// The flag is cleared before drawing, and step sets it again when some sprite reports a
		// change.
		doDraw = false;
		for (int i = 0; i <= mSpriteMaxIndex; i++) {
			if (mSpriteCache[i] != null)
				mSpriteCache[i].draw(gl);
		}
	}

	/**
	 * A sprite whose step returns true has changed, and one such sprite is enough to request a
	 * redraw; the loop still steps all the others.
	 */
	public void step(float secondsElapsed) {
		for (int i = 0; i <= mSpriteMaxIndex; i++) {
			if (mSpriteCache[i] != null)
				if (mSpriteCache[i].step(secondsElapsed))
					doDraw = true;
		}
	}

	private boolean processEvent;

	InputMethodManager mKeyMngr;

	public boolean keyPress(KeyEvent event, ArrayList<String> voiceMatches) {
		return keyPress(event, voiceMatches, -1);
	}

	/**
	 * The default consumes every key by returning true, and the two-argument form passes -1 as
	 * code.
	 */
	public boolean keyPress(KeyEvent event, ArrayList<String> voiceMatches, int code) {
		return true;
	}

	/**
	 * Returns whether the picked sprite handled the event; if no sprite was picked on down, every
	 * event of the gesture returns false.
	 */
	public boolean onTouchEvent(int action, float x1, float y1, float x2, float y2, int pointerCount) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mClickSprite = getSpriteByPos(x1, y1);
			break;
		case MotionEvent.ACTION_UP:
			// On release the sprite gets the final event and the pick is dropped, so the next
			// gesture must pick again on down.
			processEvent = mClickSprite != null && mClickSprite.onTouchEvent(action, x1, y1, x2, y2, pointerCount);
			mClickSprite = null;
			return processEvent;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		// ACTION_DOWN and ACTION_MOVE forward the event to the sprite picked on down.
		processEvent = mClickSprite != null && mClickSprite.onTouchEvent(action, x1, y1, x2, y2, pointerCount);
		return processEvent;
	}

	public Sprite getSpriteByPos(float x, float y) {
		return getSpriteByPos(x, y, null);
	}

	/**
	 * Scans from the top of the cache down, so the most recently placed sprite wins where
	 * rectangles overlap; ext is left out of the search.
	 */
	public Sprite getSpriteByPos(float x, float y, Sprite ext) {
		for (int i = mSpriteMaxIndex; i >= 0; i--) {
			Sprite it = mSpriteCache[i];
			if (it == null)
				continue;
			if (ext != null && it == ext)
				continue;
			if (it.isOverlay) {
				// overlay sprites are hit-tested in screen space
				float pr = PixelsPerRow();
				// The touch point is shifted by the parent offset in level units and multiplied by
				// the parent scale, and the rectangle is scaled about the sprite's centre: a
				// 100-wide sprite at x 50 with scale 0.5 covers 75 to 125.
				float nx = x + mParent.x / pr;
				float ny = y + mParent.y / pr;
				nx *= mParent.scale;
				ny *= mParent.scale;
				float rx = it.x + it.w / 2 - it.scale * it.w / 2;
				float ry = it.y + it.h / 2 - it.scale * it.h / 2;
				if (it.isClickable() && rx <= nx && rx + it.w * it.scale >= nx && ry <= ny && ry + it.h * it.scale >= ny) {
					return it;
				}
			} else {
				// Non-overlay sprites scale out from their x, y corner, and a point inside the
				// rectangle counts only if contact also agrees.
				float rx = it.x;
				float ry = it.y;
				if (it.isClickable() && rx <= x && rx + it.w * it.scale >= x && ry <= y && ry + it.h * it.scale >= y) {
					if (it.contact(x, y))
						return it;
				}
			}
		}
		return null;
	}

	/**
	 * Candidates are filtered by clickability alone, not position. A lone clickable sprite is
	 * returned with no distance check. Otherwise the sprite whose scaled centre is nearest, within
	 * maxDist and under 1000, wins, or null if none qualifies. Example: centres at 30 and 80 with
	 * maxDist 50 give the first one, while maxDist 20 gives null.
	 */
	public Sprite getNearestSprite(float x, float y, float maxDist) {
		ArrayList<Sprite> ret = new ArrayList<Sprite>();
		Sprite rs = null;
		for (int i = mSpriteMaxIndex; i >= 0; i--) {
			Sprite s = mSpriteCache[i];
			if (s == null)
				continue;
			if (s.isClickable()) {
				ret.add(s);
			}
		}
		if (ret.size() == 1) {
			rs = ret.get(0);
		} else if (ret.size() > 1) {
			float distance = 1000;
			for (Sprite s : ret) {
				double cdist = AngleVector.distance(x, y, s.x + s.w * s.scale / 2, s.y + s.h * s.scale / 2);
				if (cdist > maxDist)
					continue;
				if (distance > cdist) {
					distance = (float) cdist;
					rs = s;
				}
			}
		}
		return rs;
	}

	public Sprite getSpriteMidByPos(float x, float y, Sprite ext) {
		return getSpriteMidByPos(x, y, ext, false);
	}

	/**
	 * Gathers every sprite under the point and returns the one whose scaled centre is closest, so
	 * among overlapping sprites the one touched nearer its middle wins; anyway admits
	 * non-clickable sprites too. Distances use the raw x, y even for overlay sprites.
	 */
	public Sprite getSpriteMidByPos(float x, float y, Sprite ext, boolean anyway) {
		ArrayList<Sprite> ret = new ArrayList<Sprite>();
		Sprite rs = null;
		for (int i = mSpriteMaxIndex; i >= 0; i--) {
			Sprite it = mSpriteCache[i];
			if (it == null)
				continue;
			if (ext != null && it == ext)
				continue;
			if (it.isOverlay) {
				float pr = PixelsPerRow();
				float nx = x + mParent.x / pr;
				float ny = y + mParent.y / pr;
				nx *= mParent.scale;
				ny *= mParent.scale;
				float rx = it.x + it.w / 2 - it.scale * it.w / 2;
				float ry = it.y + it.h / 2 - it.scale * it.h / 2;
				if ((it.isClickable() || anyway) && rx <= nx && rx + it.w * it.scale >= nx && ry <= ny && ry + it.h * it.scale >= ny) {
					ret.add(it);
				}
			} else {
				float rx = it.x;
				float ry = it.y;
				if ((it.isClickable() || anyway) && rx <= x && rx + it.w * it.scale >= x && ry <= y && ry + it.h * it.scale >= y) {
					if (it.contact(x, y))
						ret.add(it);
				}
			}
		}
		if (ret.size() == 1) {
			rs = ret.get(0);
		} else if (ret.size() > 1) {
			float min = 1000;
			for (Sprite s : ret) {
				float dsp = AngleVector.distance(x, y, s.x + s.w * s.scale / 2, s.y + s.h * s.scale / 2);
				if (min > dsp) {
					min = dsp;
					rs = s;
				}
			}
		}
		return rs;
	}

	/**
	 * Counterpart for non-clickable sprites only: each rectangle is scaled about its centre with
	 * no contact check, and the nearest unscaled centre decides among several hits.
	 */
	public Sprite getBackgroundSpriteMidByPos(float x, float y) {
		ArrayList<Sprite> ret = new ArrayList<Sprite>();
		Sprite rs = null;
		for (int i = mSpriteMaxIndex; i >= 0; i--) {
			Sprite it = mSpriteCache[i];
			if (it == null)
				continue;
			if (it.isOverlay) {
				float pr = PixelsPerRow();
				float nx = x + mParent.x / pr;
				float ny = y + mParent.y / pr;
				nx *= mParent.scale;
				ny *= mParent.scale;
				float rx = it.x + it.w / 2 - it.scale * it.w / 2;
				float ry = it.y + it.h / 2 - it.scale * it.h / 2;
				if (it.isClickable() == false && rx <= nx && rx + it.w * it.scale >= nx && ry <= ny && ry + it.h * it.scale >= ny) {
					ret.add(it);
				}
			} else {
				float rx = it.x + it.w / 2 - it.scale * it.w / 2;
				float ry = it.y + it.h / 2 - it.scale * it.h / 2;
				if (it.isClickable() == false && rx <= x && rx + it.w * it.scale >= x && ry <= y && ry + it.h * it.scale >= y) {
					ret.add(it);
				}
			}
		}
		if (ret.size() == 1) {
			rs = ret.get(0);
		} else if (ret.size() > 1) {
			float min = 1000;
			for (Sprite s : ret) {
				float dsp = AngleVector.distance(x, y, s.x + s.w / 2, s.y + s.h / 2);
				if (min > dsp) {
					min = dsp;
					rs = s;
				}
			}
		}
		return rs;
	}

	public Sprite setZOrder(Sprite s, int order) {
		return null;
	}

	/**
	 * Moves s to a fresh slot above all others, so it draws last and is hit-tested first, and its
	 * old slot becomes a gap. When fewer than ten slots remain above the top, pack runs first; it
	 * renumbers cacheIdx, so the old slot is looked up only afterwards. Always returns null.
	 */
	public Sprite zOrderUP(Sprite s) {
		if (mSpriteMaxIndex >= mSpriteCache.length - 10)
			pack();
		mSpriteCache[s.cacheIdx] = null;
		mSpriteCache[++mSpriteMaxIndex] = s;
		s.cacheIdx = mSpriteMaxIndex;
		return null;
	}

	// compacts the sprite cache, removing gaps and renumbering cache indices
	private void pack() {
		// mback counts the gaps seen so far, and each sprite moves down by that many, which keeps
		// draw order; with slots 1 to 4 holding A, gap, B, gap, B moves to slot 2.
		int mback = 0;
		for (int i = 1; i < mSpriteCache.length; i++) {
			if (mSpriteCache[i] == null) {
				mback++;
			} else {
				if (mback > 0) {
					mSpriteCache[i - mback] = mSpriteCache[i];
					mSpriteCache[i] = null;
				}
			}
		}
		// mSpriteMaxIndex becomes the first empty slot, one past the last sprite, so in that
		// example it is 3 and a following zOrderUP uses slot 4; if no slot is empty it keeps its
		// old value.
		for (int i = 1; i < mSpriteCache.length; i++) {
			if (mSpriteCache[i] == null) {
				mSpriteMaxIndex = i;
				break;
			} else {
				mSpriteCache[i].cacheIdx = i;
			}
		}
	}

	/**
	 * Fills the lowest empty slot from 1 up, so a new sprite may land below older ones and draw
	 * under them; when all 499 slots are taken, the sprite is not added and its cacheIdx is
	 * unchanged.
	 */
	protected void addSprite(Sprite s) {
		for (int i = 1; i < mSpriteCache.length; i++) {
			if (mSpriteCache[i] == null) {
				mSpriteCache[i] = s;
				s.cacheIdx = i;
				mSpriteMaxIndex = mSpriteMaxIndex >= i ? mSpriteMaxIndex : i;
				break;
			}
		}
	}

	/**
	 * d takes over the slot of s, and with it s's draw and hit-test position; s is then marked as
	 * outside the cache.
	 */
	protected void swapSprite(Sprite s, Sprite d) {
		mSpriteCache[s.cacheIdx] = d;
		d.cacheIdx = s.cacheIdx;
		s.cacheIdx = 0;
	}

	/**
	 * Leaves a gap rather than shifting; mSpriteMaxIndex is not lowered, so draw and the searches
	 * still walk up to it until pack runs.
	 */
	protected void removeSprite(Sprite s) {
		mSpriteCache[s.cacheIdx] = null;
		s.cacheIdx = 0;
	}

	/**
	 * Matches a case-insensitive substring against the template map, not the draw cache, in the
	 * map's sorted key order.
	 */
	protected ArrayList<Sprite> findSpritesByName(String name) {
		ArrayList<Sprite> ret = new ArrayList<Sprite>();
		for (Sprite s : mSpriteMap.values()) {
			if (s.name.toLowerCase().contains(name.toLowerCase())) {
				ret.add(s);
			}
		}
		return ret;
	}

	/**
	 * Returns the first substring match in the map's key order, or null.
	 */
	protected Sprite findSpriteByName(String name) {
		ArrayList<Sprite> ret = new ArrayList<Sprite>();
		for (Sprite s : mSpriteMap.values()) {
			if (s.name.toLowerCase().contains(name.toLowerCase())) {
				ret.add(s);
			}
		}
		return ret.size() > 0 ? ret.get(0) : null;
	}

	protected Sprite getSpriteByName(String name) {
		return mSpriteMap.get(name);
	}

	public void relayout() {
	}

	/**
	 * x and y are stored as float text; DBUtil stores the set under this level's ID and seed.
	 */
	public void save() {
		p.setProperty("width", "" + w);
		p.setProperty("height", "" + h);
		p.setProperty("x", "" + x);
		p.setProperty("y", "" + y);
		DBUtil.saveProperties(p, ID, mSeed);
	}

	public boolean load() {
		// A description for Game.lang takes priority; otherwise the Russian one is used when
		// Game.isRu() and the English one in every other case, and either may be null.
		if (p.containsKey("description_" + Game.lang)) {
			mDescription = p.getProperty("description_" + Game.lang);
		} else {
			mDescription = Game.isRu() ? p.getProperty("description_ru") : p.getProperty("description_en");
		}
		// A missing size defaults to 800 by 480; a value that isn't a number throws
		// NumberFormatException.
		w = Integer.parseInt(p.getProperty("width", "800"));
		h = Integer.parseInt(p.getProperty("height", "480"));
		x = Float.parseFloat(p.getProperty("x", "0"));
		y = Float.parseFloat(p.getProperty("y", "0"));
		// Every sp: entry is read before any sc: entry, because Properties has no key order and
		// composites look their parts up by name.
		Enumeration<Object> keys = p.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement().toString();
			if (key.toLowerCase().startsWith("sp:")) {
				// The value needs at least nine comma-separated numbers: fields 4 to 7 form an int
				// array, and fields 0, 1, 2, 3 and 8 fill the other constructor arguments. The
				// name is the text between the first and second colon of the key.
				String[] sd = p.get(key).toString().split(",");
				String name = key.split(":")[1];
				Sprite s = new Sprite(new int[] { Integer.parseInt(sd[4].trim()), Integer.parseInt(sd[5].trim()), Integer.parseInt(sd[6].trim()), Integer.parseInt(sd[7].trim()) }, name, Integer.parseInt(sd[1].trim()),
						Integer.parseInt(sd[0].trim()), Float.parseFloat(sd[2].trim()), Float.parseFloat(sd[3].trim()), Integer.parseInt(sd[8].trim()), this);
				mSpriteMap.put(name, s);
			}
		}
		keys = p.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement().toString();
			if (key.toLowerCase().startsWith("sc:")) {
				// The value is a run of name, x, y triples, each cloning a template from the sp:
				// pass at that position. A name must match an sp: name exactly, since it isn't
				// trimmed, and the field count must be a multiple of three.
				String[] sd = p.get(key).toString().split(",");
				String name = key.split(":")[1];
				Sprite s;
				ArrayList<Sprite> mSprites = new ArrayList<Sprite>();
				for (int j = 0; j < sd.length; j += 3) {
					s = getSpriteByName(sd[j]).clone(0, Float.parseFloat(sd[j + 1].trim()), Float.parseFloat(sd[j + 2].trim()));
					s.mInintX = s.x;
					s.mInintY = s.y;
					mSprites.add(s);
				}
				CompositeSprite c = new CompositeSprite(name, 0, this, mSprites.toArray(new Sprite[mSprites.size()]));
				mSpriteMap.put(name, c);
			}
		}
		return true;
	}

	public abstract void release();

	public abstract void reloadTextures();

	/**
	 * file names a property whose value is the file name; the path is external storage, then
	 * DBUtil.mBinPath, then the type number as a folder.
	 */
	protected AngleTexture getBitmapTexture(String file, int type) {
		return new AngleBitmapTexture(mGLSurfaceView.getTextureEngine(), Environment.getExternalStorageDirectory() + DBUtil.mBinPath + type + File.separator + p.getProperty(file));
	}

	/**
	 * Uses the shorter screen side.
	 */
	public float AbsoluteWidth() {
		return AngleSurfaceView.roWidth < AngleSurfaceView.roHeight ? AngleSurfaceView.roWidth : AngleSurfaceView.roHeight;
	}

	/**
	 * Equals AbsoluteWidth * h / w: a 480-pixel short side with an 800 by 480 level gives 288.
	 */
	public float AbsoluteHeight() {
		return AbsoluteWidth() / ((float) w / h);
	}

	/**
	 * Screen pixels per level unit times the parent scale: 480 / 800 * 1 = 0.6, or 1.2 at scale 2;
	 * the overlay hit tests divide the parent offset by this.
	 */
	public float PixelsPerRow() {
		return AbsoluteWidth() / w * mParent.scale;
	}

	public void reset() {
	}

	public void back() {
	}

	public String description() {
		return mDescription;
	}

	public void showHelp() {
		// Nothing is shown when no description was loaded; the dialog's button only hides it.
		if (description() != null) {
			ToolWait.show(description(), getCaption(), 60, new IPressButton() {
				@Override
				public void itemPressed(int id, SButton s) {
					ToolWait.hide();
				}
			});
		}
	}

	public String getCaption() {
		// mBaseType indexes the level_names array and the seed is shown one-based, so type 2 with
		// seed 0 reads as the third name followed by 1.
		return Game.r.getStringArray(R.array.level_names)[mBaseType] + " " + (mSeed + 1);
	}

}
