package com.angle;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the Angle engine's object tree (the engine itself is not rebuilt here).
 * Children sit in a fixed array in add order; a removal only flags the child and takes effect
 * at the parent's next step, after the child's onDie().
 */
public class AngleObject {
	protected AngleObject[] mChilds = new AngleObject[30];
	public boolean doDraw;
	protected boolean mDie;
	public AngleObject modal;
	public Object mParent;

	public AngleObject addObject(AngleObject object) {
		object.mDie = false;
		for (AngleObject child : mChilds)
			if (child == object)
				return object;
		for (int i = 0; i < mChilds.length; i++) {
			if (mChilds[i] == null) {
				mChilds[i] = object;
				object.mParent = this;
				object.added();
				return object;
			}
		}
		return null;
	}

	public void removeObject(AngleObject object) {
		for (AngleObject child : mChilds)
			if (child == object)
				object.mDie = true;
	}

	public AngleObject getParent() {
		return (AngleObject) mParent;
	}

	public void added() {
	}

	protected void onDie() {
	}

	public void surfaceChanged() {
		for (AngleObject child : mChilds)
			if (child != null)
				child.surfaceChanged();
	}

	public void step(float secondsElapsed) {
		int free = 0;
		for (int i = 0; i < mChilds.length; i++) {
			AngleObject child = mChilds[i];
			mChilds[i] = null;
			if (child != null && child.mDie) {
				child.onDie();
				child.mParent = null;
				child.mDie = false;
			} else if (child != null) {
				mChilds[free++] = child;
			}
		}
		for (int i = 0; i < mChilds.length; i++)
			if (mChilds[i] != null)
				mChilds[i].step(secondsElapsed);
	}

	public boolean hasDraw() {
		if (doDraw)
			return true;
		for (AngleObject child : mChilds)
			if (child != null && child.hasDraw())
				return true;
		return false;
	}

	public void draw(GL10 gl) {
		for (AngleObject child : mChilds)
			if (child != null)
				child.draw(gl);
		doDraw = false;
	}
}
