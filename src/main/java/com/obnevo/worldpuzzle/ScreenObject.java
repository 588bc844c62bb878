/*
 * Base screen element that adds a rectangle (x, y, width, height) and a visibility flag to the
 * engine object, and routes touches to its children. A touch-down is tested against the visible
 * ScreenObject children, and the child it hits is captured in eReceiver. Each later event of that
 * gesture goes straight to that child until ACTION_UP releases it. Setters also set doDraw.
 */
package com.obnevo.worldpuzzle;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleObject;

import javax.microedition.khronos.opengles.GL10;

public class ScreenObject extends AngleObject {
	public float x;
	public float y;
	protected float width;
	protected float height;
	private boolean isVisible = true;
	/**
	 * Child that owns the current gesture; while it is set, hasDraw stays true even if
	 * super.hasDraw is false.
	 */
	ScreenObject eReceiver;
	
	
	@Override
	public boolean hasDraw() {		
		return (isVisible && (eReceiver!=null || super.hasDraw()));
	}
	
	public void draw(GL10 gl) {
		super.draw(gl);
	}

	public boolean onTouchEvent(MotionEvent event) { 
		boolean ok = false;
		if (eReceiver!=null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				ok = eReceiver.onTouchEvent(event);
				// Cleared only after ACTION_UP has been delivered, so the next ACTION_DOWN runs
				// hit-testing again.
				eReceiver = null;
			} else {
				ok = eReceiver.onTouchEvent(event);
			}
		} else
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Scans from the end, so where rectangles overlap the child later in mChilds takes
				// the touch.
				for(int i=mChilds.length-1; i>=0; --i) {
					if (mChilds[i] instanceof ScreenObject) {
						ScreenObject s = (ScreenObject) mChilds[i];
						if (s.isVisible()
								&& event.getX()>=s.x
								&& event.getX()<=s.x+s.getWidth()
								&& event.getY()>=s.y
								&& event.getY()<=s.y+s.getHeight()  ) {
							eReceiver = s;
							return s.onTouchEvent(event);
						}
					}
				}
			}
		return ok; 
	}

	public boolean in(float mx, float my) {
		// Edges count as inside: x=10 and width=20 accept any mx from 10 to 30.
		return (mx>=x && mx<=x+getWidth() && my>=y && my<=y+getHeight() );
	}

	public boolean keyPressed(KeyEvent event) {
		return false;
	}

	public float getWidth() {
		return width;
	}
	
	public float getHeight() {		
		return height;
	}

	public void setVisible(boolean v) {
		isVisible = v;
		doDraw = true;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setBounds(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		width = w;
		height = h;
		doDraw = true;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		doDraw = true;
	}
}
