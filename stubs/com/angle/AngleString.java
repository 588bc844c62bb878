package com.angle;

/**
 * Stand-in for the Angle engine's text object: it keeps and measures its text (lines split on
 * new lines and wrapped at mDisplayWidth) and draws nothing.
 */
public class AngleString extends AngleObject {
	public AngleFont mFont;
	public String mString;
	public AngleVector mPosition = new AngleVector();
	public int mDisplayWidth;
	public float mScale = 1;
	public float mAlpha = 1;

	public AngleString(AngleFont font, String string, int x, int y, int alignment) {
		mFont = font;
		mString = string;
		mPosition.set(x, y);
	}

	public AngleString(AngleFont font, String string, int x, int y, int alignment, float red, float green, float blue, float alpha) {
		this(font, string, x, y, alignment);
		color(red, green, blue, alpha);
	}

	public void set(String string) {
		mString = string;
		doDraw = true;
	}

	public void color(float red, float green, float blue, float alpha) {
		mAlpha = alpha;
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	private float lineWidth(String line) {
		return mFont.mPaint.measureText(line) * mScale;
	}

	public int getWidth() {
		float width = 0;
		for (String line : mString.split("\n"))
			width = Math.max(width, lineWidth(line));
		return (int) Math.ceil(mDisplayWidth > 0 ? Math.min(width, mDisplayWidth) : width);
	}

	public int getLineHeight() {
		return (int) Math.ceil(mFont.mHeight * mScale);
	}

	public int getHeight() {
		int lines = 0;
		for (String line : mString.split("\n"))
			lines += mDisplayWidth > 0 ? Math.max(1, (int) Math.ceil(lineWidth(line) / mDisplayWidth)) : 1;
		return lines * getLineHeight();
	}
}
