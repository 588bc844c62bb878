/*
 * Tappable button, drawn either from a rectangle of the shared UI texture or as text, that reports
 * a completed tap to its IPressButton listener together with its id. A touch-down inside the
 * bounds hooks the gesture and starts the grow animation; a release inside fires the listener
 * under timing and state checks. step() animates scale between 1 and 1.1, fade-in or fade-out
 * removal, timed removal and blinking, and init() derives the size from the rectangle or the text.
 */
package com.obnevo.worldpuzzle;

import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class SButton extends ScreenObject {

	/**
	 * The last two values of each rectangle give width and height; init() takes their absolute
	 * values.
	 */
	public static int[] RESET = { 0, 128, 127, -128 };
	public static int[] EXIT = { 128, 128, 128, -128 };
	public static int[] HELP = { 256, 128, 128, -128 };
	public static int[] MENU = { 384, 128, 127, -127 };
	public static int[] NEXT = { 0, 687, 335, -95 };
	public static int[] NEXT_RU = { 0, 799, 335, -95 };

	int id;

	int[] cornerSigns = { 1, 1, 1, -1 };

	float mBaseScale = 1.0f;
	float mTextScale = 1.0f;

	/**
	 * Draw-size factor, animated by scaleStep; added() resets it to 1.
	 */
	float scale = 0.8f;
	float scaleStep = 0.2f;

	/**
	 * Alpha change per step: a positive value fades the button in, a negative one fades it out and
	 * then removes it.
	 */
	float mSlowRemoveSpeed;
	float mSlowRemoveTime = 0;

	float alphaBlink = 1;
	float alphaBlinkStep = 0.05f;

	float alphaMod = 1;

	public boolean noTextScale = false;
	/**
	 * Text placement: 0 at y, 1 centred vertically, 2 at y plus height.
	 */
	public int vAlign = 1;

	/**
	 * True from a touch-down inside the bounds until the release, so moves and releases go to this
	 * button.
	 */
	boolean hookEvent = false;
	AngleString aText;
	IPressButton pressListener;
	public boolean drawLight;

	int[] btn;

	public SButton(int[] btn, int id, IPressButton l) {
		pressListener = l;
		drawLight = true;
		this.id = id;
		this.btn = btn;
		init();
	}

	public SButton(int type, int id, String text, IPressButton l, boolean drawlight, int slow, float scale, AngleFont font, boolean noscale) {
		pressListener = l;
		drawLight = drawlight;
		this.id = id;
		noTextScale = noscale;
		mTextScale = scale;
		if (text != null)
			aText = new AngleString(font, text, 0, 0, 1);

		// A nonzero slow value starts the button transparent and fades it in over that many steps;
		// slow 20 adds 0.05 per step.
		if (slow != 0) {
			alphaBlink = 0;
			mSlowRemoveSpeed = 1f / slow;
		}
		init();
	}

	public SButton(int[] btn, int id, String text, int vAlign, IPressButton l) {
		pressListener = l;
		drawLight = true;
		this.id = id;
		this.btn = btn;
		this.vAlign = vAlign;

		if (text != null) {
			aText = new AngleString(Game.mainFont, text, 0, 0, 1);
			aText.color(0f, 0f, 0f, 0.8f);
			aText.setScale(0.8f);
		}
		init();
	}

	@Override
	public void draw(GL10 gl) {
		if (!isVisible()) {
			super.draw(gl);
			return;
		}
		G.bindTexture(Game.mUITexture, gl, GL10.GL_LINEAR);

		// The image is scaled about its centre: a 128-wide button at scale 1.1 is 140.8 wide and
		// offset by -6.4.
		float width = (getWidth() * scale);
		float height = (getHeight() * scale);
		float paddingX = getWidth() / 2 - width / 2;
		float paddingY = getHeight() / 2 - height / 2;
		gl.glColor4f(1, 1, 1, alphaBlink * alphaMod);

		// A fully opaque lit button is drawn with GL_ONE source blending, and the standard alpha
		// blend is restored afterwards.
		if (drawLight && alphaBlink == 1)
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		if (btn != null) {
			G.draw(gl, btn, paddingX + x, paddingY + y, width, height);
		}

		if (aText != null) {
			aText.mAlpha = alphaBlink * alphaMod;
			aText.mPosition.mX = x + getWidth() / 2;
			switch (vAlign) {
			case 0:
				aText.mPosition.mY = y;
				break;
			case 1:
				aText.mPosition.mY = y + getHeight() / 2 - aText.getHeight() / 2;
				break;
			case 2:
				aText.mPosition.mY = y + getHeight();
				break;
			default:
				break;
			}
			aText.draw(gl);
		}
		if (drawLight && alphaBlink == 1)
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		doDraw = false;
		super.draw(gl);
	}

	@Override
	public void added() {
		scale = 1;
		scaleStep = 0;
		if (mSlowRemoveSpeed <= 0) {
			alphaBlink = 1;
			mSlowRemoveSpeed = 0;
		}
		mSlowRemoveTime = 0;
		super.added();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An invisible or fully transparent button ignores touches.
		if (!isVisible() || alphaBlink == 0)
			return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (pressListener != null) {
				if (event.getX() >= x
						&& event.getX() <= x + getWidth()
						&& event.getY() >= y
						&& event.getY() <= y + getHeight()
				) {
					scaleStep = 0.02f;
					hookEvent = true;
					return true;
				}
			}
			return false;
		} else if (hookEvent && event.getAction() == MotionEvent.ACTION_UP) {
			scaleStep = -0.02f;
			hookEvent = false;
			if (pressListener != null) {
				if (in(event.getX(), event.getY())) {
					// Fires only if more than 100 ms have passed since the last release inside, no
					// fade or timed removal is pending, and the button is still attached.
					// mPressDelay is updated even when the listener is not called.
					if (System.currentTimeMillis() - mPressDelay > 100 && mSlowRemoveSpeed == 0 && mSlowRemoveTime == 0 && getParent() != null) {
						DBUtil.mLastErrInfo = "SButton Press: " + (aText != null ? aText.mString : id);
						pressListener.itemPressed(id, this);
					}
					mPressDelay = System.currentTimeMillis();
				}
			}
			return true;
		} else if (hookEvent && event.getAction() == MotionEvent.ACTION_MOVE) {
			// Grows when the finger moves back inside and shrinks when it moves outside, but only
			// once the previous animation has stopped.
			if (in(event.getX(), event.getY()) && scale <= 1 && scaleStep == 0) {
				scaleStep = 0.02f;
			} else if (!in(event.getX(), event.getY()) && scale >= 1.1f && scaleStep == 0) {
				scaleStep = -0.02f;
			}
			return true;
		}
		// Any other action returns true while a gesture is hooked.
		return hookEvent;
	}

	long mPressDelay;

	@Override
	public float getWidth() {
		// Size in screen pixels: the texture size times the base scale and the surface scale.
		return width * mBaseScale * AngleSurfaceView.rScaleX;
	}

	@Override
	public float getHeight() {
		return height * mBaseScale * AngleSurfaceView.rScaleY;
	}

	@Override
	public void step(float sec) {
		if (!isVisible()) {
			super.step(sec);
			return;
		}
		if (width == 0)
			init();

		// A fade takes priority over timed removal and blinking. For example, slow 4 steps alpha
		// through 0.25, 0.5, 0.75 and 1, then stops; a fade-out removes the button once alpha
		// reaches 0.
		if (mSlowRemoveSpeed != 0) {
			alphaBlink += mSlowRemoveSpeed;
			if (alphaBlink <= 0 && mSlowRemoveSpeed < 0 && getParent() != null) {
				getParent().removeObject(this);
			} else if (alphaBlink >= 1 && alphaBlink > 0) {
				mSlowRemoveSpeed = 0;
			}
			doDraw = true;
		} else if (mSlowRemoveTime > 0) {
			mSlowRemoveTime -= sec;
			if (mSlowRemoveTime <= 0) {
				mSlowRemoveTime = 0;
				getParent().removeObject(this);
			}
		} else if (mBlinking) {
			alphaBlink += alphaBlinkStep;
			if (alphaBlink > 1) {
				alphaBlink = 1;
				alphaBlinkStep = -alphaBlinkStep;
			} else if (alphaBlink < 0) {
				alphaBlink = 0;
				alphaBlinkStep = -alphaBlinkStep;
			}
			doDraw = true;
		}

		if (scaleStep == 0) {
			super.step(sec);
		} else {
			// Scale moves by 0.02 per step and is clamped to the range 1 to 1.1, which also ends
			// the animation.
			scale += scaleStep;
			if (scale > 1.1) {
				scaleStep = 0;
				scale = 1.1f;
			}
			if (scale < 1) {
				scaleStep = 0;
				scale = 1;
			}
			doDraw = true;
			super.step(sec);
		}
	}

	public void init() {
		if (btn != null) {
			width = Math.abs(btn[2]);
			height = Math.abs(btn[3]);
		} else if (aText != null) {
			// With noTextScale set, the text size is divided by the surface scale, so getWidth()
			// gives back the raw text size.
			width = aText.getWidth() / (noTextScale ? AngleSurfaceView.rScaleX : 1);
			height = aText.getHeight() / (noTextScale ? AngleSurfaceView.rScaleY : 1);
		}
	}

	public void setText(String text) {
		if (aText != null) {
			aText.set(text);
			init();
			doDraw = true;
		}
	}

	/**
	 * Does nothing when the button is not attached; 10 steps lowers alpha by 0.1 per step until it
	 * is removed.
	 */
	public void remove(int steps) {
		if (getParent() != null) {
			mSlowRemoveSpeed = -1f / steps;
			alphaBlink = 1;
		}
	}

	/**
	 * Removes the button after the given number of seconds of step() time, but only if it is
	 * attached.
	 */
	public void removeAfter(float time) {
		if (getParent() != null) {
			mSlowRemoveTime = time;
			alphaBlink = 1;
		}
	}

	private boolean mBlinking;

	public void setBlink(boolean mode) {
		mBlinking = mode;
	}
}
