/*
 * Builds a drag-and-drop puzzle screen: after the base level loads, it adds a background, four
 * flickering shadow overlays and one draggable piece for each "pz:" property, each piece placed at
 * a random spot. Touch-down grabs a piece and lifts it to the top, move drags it while keeping the
 * grab offset, and release snaps it home when it is close enough. Each step randomly walks the
 * shadows' alpha before the base level advances its sprites. Draw paints a cover sprite last so it
 * sits above everything else.
 */
package com.obnevo.worldpuzzle.levels;

import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.G;
import com.obnevo.worldpuzzle.ScaleMode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class SplashLevel extends BaseLevel {
			Sprite mBackSprite;
			Sprite mBackRCover;
			private SplashSprite mClickSprite;
			ArrayList<Sprite> mShadowSprites;
			/**
			 * Pieces are indexed by the rx and ry values read from properties, so both must lie in
			 * 0 to 4.
			 */
			SplashSprite[][] mGridPuzzles = new SplashSprite[5][5];
			private float flashSpeed;
			private AngleVector mClickPosition = new AngleVector();
			
	public SplashLevel(int id, int seed, FieldLayout layout,
			Properties p) {
		super(id, seed, 0, layout, p);
	}
	/**
	 * Current alpha and walk direction for each shadow, one entry each for four shadows; step
	 * reads them by shadow index.
	 */
	private float[] flashes = new float[]{0.1f, 0.2f, 0f, 0.4f};
	private int[] fdirect = new int[]{1,-1,1,1};
	private void reposition() {
	}
	@Override
	public void draw(GL10 gl) {
		G.bindTexture(mDataTexture, gl, GL10.GL_LINEAR);
		gl.glColor4f(1.f,1.f,1.f,1.f);
		super.draw(gl);
		// Drawn after the level's sprites and never passed to addSprite here, so the cover
		// overlays everything.
		mBackRCover.draw(gl);
	}
	@Override
	public boolean onTouchEvent(int touchAction, float gamePressX,
			float gamePressY, float x2, float y2, int pointerCount) {
		switch(touchAction){
		case MotionEvent.ACTION_DOWN:{
			Sprite sprite = this.getSpriteByPos(gamePressX, gamePressY);
			if(sprite instanceof SplashSprite){
				zOrderUP(sprite);
				mClickSprite = (SplashSprite)sprite;
				// Offset from the piece's corner to the finger, kept during moves so the piece
				// does not jump under the touch.
				mClickPosition.set(gamePressX - mClickSprite.x, gamePressY - mClickSprite.y);
				return doDraw = true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			if(mClickSprite != null){
				// Snaps only within 100 units of home; the target puts the shifted position on
				// finalX, finalY. Example: with shift (10,5) and home (200,300), a piece at
				// (185,290) is about 7 away and glides to (190,295) in 0.1 s.
				if(mClickSprite.distanceToHome() < 100)
					mClickSprite.moveTo(mClickSprite.finalX - mClickSprite.shiftX, mClickSprite.finalY - mClickSprite.shiftY, 0.1f);
				mClickSprite = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(mClickSprite != null){
				mClickSprite.x = gamePressX - mClickPosition.mX;
				mClickSprite.y = gamePressY - mClickPosition.mY;
			}
			break;
		}
		return false;
	}
	@Override
	public void step(float dt) {
		flashSpeed -= dt;
		// Every 0.01 s each shadow's alpha moves by a random amount below 0.1 in its direction,
		// clamped to 0..0.3, and the direction reverses at a bound; e.g. 0.28 plus 0.05 clamps to
		// 0.3 and turns downward.
		if(flashSpeed <= 0){
			flashSpeed = 0.01f;
			float max = 0.3f;
			for(int i = 0; i < mShadowSprites.size(); i++){
				flashes[i] += (Math.random() / 10) * fdirect[i];
				if(flashes[i] < 0 || flashes[i] > max){
					flashes[i] = flashes[i] < 0 ? 0 : flashes[i] > max ? max : flashes[i];
					fdirect[i] = -fdirect[i];
				}
				mShadowSprites.get(i).a = flashes[i];
			}
			
		}
		super.step(dt);
	}
	@Override
	public void reloadTextures() {
	}

	@Override
	public void release() {
	}
	
	@Override
	public boolean load() {
		if(super.load()){
			mBackSprite = findSpritesByName("bg").get(0);
			addSprite(mBackSprite);
			mBackSprite.setClickable(false);
			mBackRCover = findSpritesByName("bg_r_cover").get(0);
			mBackRCover.setPosition(787, 0);
			mShadowSprites = findSpritesByName("fireshadow");
			for(int i = 0; i < mShadowSprites.size(); i++){
				mShadowSprites.get(i).setClickable(false);
				addSprite(mShadowSprites.get(i));
			}
			mShadowSprites.get(0).setPosition(-50, 233);
			mShadowSprites.get(1).setPosition(148, 233);
			mShadowSprites.get(2).setPosition(314, 233);
			mShadowSprites.get(3).setPosition(680, 233);
			Enumeration<Object> keys = p.keys();
			while(keys.hasMoreElements()){
				String key = keys.nextElement().toString();
				if(key.toLowerCase().startsWith("pz:")){
					// The value holds ten comma-separated integers, spaces ignored: crop x, y, w,
					// h, then shiftX, shiftY, finalX, finalY, rx, ry; the name after the colon
					// keys the sprite map.
					String[] values = p.get(key).toString().replace(" ", "").split(",");
					String sprName = key.split(":")[1];
					
					SplashSprite spr = new SplashSprite(new int[]{Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])}, sprName, 1, 1, 0, 0, 0, this);
					spr.w = spr.crop[2];
					// Height takes the crop height with its sign flipped.
					spr.h = -spr.crop[3];
					spr.shiftX = Integer.parseInt(values[4]);
					spr.shiftY = Integer.parseInt(values[5]);
					spr.finalX = Integer.parseInt(values[6]);
					spr.finalY = Integer.parseInt(values[7]);
					spr.rx = Integer.parseInt(values[8]);
					spr.ry = Integer.parseInt(values[9]);						
					// The random start keeps the piece's width and height inside the screen.
					spr.x = (float)(Math.random()*(AngleSurfaceView.roWidth-spr.w));
					spr.y = (float)(Math.random()*(AngleSurfaceView.roHeight-spr.h));
					mGridPuzzles[spr.rx][spr.ry] = spr;
					mSpriteMap.put(sprName, spr);
					addSprite(spr);
				}
			}
		} else
			return false;
		// Only reached after a successful base load; the level then renders with a fixed screen
		// scale.
		SCALE_MODE = 1;
		mParent.SetScaleMode(ScaleMode.FixedScreen);
		return true;
	}

	class SplashSprite extends Sprite{
		int shiftX, shiftY;
		int finalX, finalY;
		int rx, ry;

		public SplashSprite(int[] crop, String name, int rows, int cols, float w,
				float h, int id, BaseLevel owner) {
			super(crop, name, rows, cols, w, h, id, owner);
		}
		public float distanceToHome(){
			// Distance from the shifted position to the home point, zero once the piece sits home.
			return AngleVector.distance(x+shiftX, y+shiftY, finalX, finalY);
		}
	}
}
