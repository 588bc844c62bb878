/*
 * Holds one drawable element of a level: a crop rectangle in the owner's texture split into a grid
 * of animation frames, plus a position, size, tint and optional touch listener. Each step either
 * advances a timed linear move or steps the frame animation, returning true while something
 * changed. Draw renders the current frame through G with the sprite's tint. moveTo, animate and
 * setFrame set the state that step then consumes.
 */
package com.obnevo.worldpuzzle.levels;

import com.angle.AngleVector;
import com.obnevo.worldpuzzle.G;
import com.obnevo.worldpuzzle.util.ISpriteTouch;

import javax.microedition.khronos.opengles.GL10;

public class Sprite{
	float mTimePerFrame;
	float mTimeLeft;
	public float x, y, shift_x, shift_y, w=1, h=1, mInintX, mInintY;
	private boolean clickable = true;
	String name;
	int rows;
	int cols;
	public int id;
	int cacheIdx;
	BaseLevel owner;
	int[] crop = null;
	int frame = 0;
	int[][] frame_crops;
	int mAnimStartFrame,mAnimEndFrame;
	boolean lightRender = false;
	boolean moveTo = false;
	AngleVector moveToPos = new AngleVector();
	AngleVector moveFromPos = new AngleVector();
	float moveTime = 0, moveRemaining;
	public float scale = 1;
	float r=1, g=1, b=1, a=1;
	ISpriteTouch touchListener;
	boolean isOverlay = false;
	public Sprite(int[] crop, String name, int rows, int cols, float w, float h,
			int id, BaseLevel owner) {
		this.crop = crop;
		this.name = name;
		this.rows = rows;
		this.cols = cols;
		this.id = id;
		this.owner = owner;
		this.w = w;
		this.h = h;
		// Frames are cut row-major with the crop height negated; e.g. crop {0,100,60,-40} with 2
		// rows and 3 cols gives 20 by 20 cells, and frame 1 is {20,80,20,-20}.
		int cw = crop[2]/cols, ch = -crop[3]/rows;
		frame_crops = new int[rows*cols][4];
		for(int j = 0; j < rows; j++)
			for(int i = 0; i < cols; i++)
				frame_crops[j*cols+i] = new int[]{this.crop[0]+i*cw,this.crop[1]+(this.crop[3])+(j+1)*ch,cw,-ch};
	}
	public void draw(GL10 gl){
		// Light render draws additively, then restores the usual alpha blend so later sprites are
		// unaffected.
		if(lightRender)
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(r, g, b, a);
		// A failed draw is printed and skipped, so drawing carries on.
		try{
		G.draw(gl, owner, frame_crops[frame], x+shift_x, y+shift_y, w, h);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		if(lightRender)
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	public void color(float r, float g, float b, float a){
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
	public boolean isBuzzy(){
		// Busy while moving or while the animation has not reached its end frame.
		return moveTo || (frame != mAnimEndFrame);
	}
	public void moveDone(){
	}
	public boolean step(float dt){
		if(moveTo){
			moveRemaining -= dt;
			if(moveRemaining <= 0){
				x = moveToPos.mX;
				y = moveToPos.mY;
				moveTo = false;
				moveDone();
			}
			else{
				// Linear interpolation by the elapsed fraction; e.g. moveTime 0.1 with 0.05 left
				// puts the sprite halfway.
				x = moveFromPos.mX + (moveToPos.mX-moveFromPos.mX)*(1-moveRemaining/moveTime);
				y = moveFromPos.mY + (moveToPos.mY-moveFromPos.mY)*(1-moveRemaining/moveTime);
			}
			return true;
		}
		else {
			if(frame != mAnimEndFrame){
				mTimeLeft -= dt;
				if(mTimeLeft <= 0){
					// Direction follows the order of start and end; reaching the frame count,
					// frame zero or the end frame snaps to the end, which stops the animation.
					if(mAnimStartFrame > mAnimEndFrame)
						frame--;
					else
						frame++;
					mTimeLeft = mTimePerFrame;
					if(frame == (rows*cols) || frame == 0 || frame == mAnimEndFrame)
						frame = mAnimEndFrame;
					else
						return true;
					return true;
				}
			}
		}
		return false;
	}
	public void moveTo(float x, float y, float time){
		moveTo = true;
		moveToPos.set(x,y);
		// The current position becomes the start point, so a new move issued mid-move starts from
		// where the sprite is.
		moveFromPos.set(this.x, this.y);
		moveTime = moveRemaining = time;
	}
	public String toString(){
		return name;
	}
	public void setPosition(float x, float y){
		this.x = x;
		this.y = y;
	}
	public void setBounds(float x, float y, float w, float h){
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
	public Sprite clone(int id){
		return clone(id, x, y);
	}
	public Sprite clone(int id, float x, float y){
		return clone(id, x, y, true);
	}
	public Sprite clone(int id, float x, float y, boolean isClick){
		// Copies crop, size, position, tint, light mode and initial position; frame, shift, scale
		// and touch listener start at their defaults.
		Sprite ret = new Sprite(crop, name, rows, cols, w, h, id, owner);
		ret.setClickable(isClick);
		ret.x = x;
		ret.y = y;
		ret.a = a;
		ret.r = r;
		ret.g = g;
		ret.mInintX = mInintX;
		ret.mInintY = mInintY;
		ret.b = b;
		ret.lightRender = lightRender;
		return ret;
	}
	public boolean onTouchEvent(int action, float gamePressX,
			float gamePressY, float x2, float y2, int pointerCount){

		return touchListener != null ? touchListener.onTouchEvent(action, gamePressX, gamePressY, x2, y2, pointerCount, this) : false;				
	}
	public void setFrame(int fr){
		frame = (fr);
		// Setting the end frame equal to the current frame keeps step from animating.
		mAnimEndFrame = frame;
	}
	public void animate(int startFrame, int endFrame, float timePerFrame){
		mAnimStartFrame = startFrame;
		mAnimEndFrame = endFrame;
		mTimePerFrame = timePerFrame;
		mTimeLeft = mTimePerFrame;
		frame = mAnimStartFrame;
	}
	public void setClickable(boolean isClickable){
		clickable = isClickable;
	}
	public boolean isClickable(){
		return clickable;
	}
	
	public boolean contact(float x, float y){
		// Every point counts as a hit.
		return true;
	}
	public void setTouchListener(ISpriteTouch touchDelegate){
		touchListener = touchDelegate;
	}
}
