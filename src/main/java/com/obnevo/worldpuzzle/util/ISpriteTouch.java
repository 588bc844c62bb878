/*
 * Callback for touch input on a Sprite, given the action, two points and the pointer count.
 */
package com.obnevo.worldpuzzle.util;

import com.obnevo.worldpuzzle.levels.Sprite;

public interface ISpriteTouch
{
	boolean onTouchEvent(int action, float x1, float y1,
								float x2, float y2, int pointerCount,
								Sprite sprite);
}//ISpriteTouch
