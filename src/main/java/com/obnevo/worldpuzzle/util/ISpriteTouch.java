package com.obnevo.worldpuzzle.util;

import com.obnevo.worldpuzzle.levels.Sprite;

public interface ISpriteTouch
{
	boolean onTouchEvent(int N, float x, float y,
								float X, float Y, int type,
								Sprite sprite);
}//ISpriteTouch
