/*
 * Combines several component sprites into one shape that is drawn, scaled and hit-tested as a
 * whole. setSprites takes the components, derives the bounding width and height from each
 * component's initial offset and size, and fills an occupancy grid of unscaled cells. setScale
 * places each component at its initial offset times the scale, and contact maps a touch back into
 * that grid. Clones copy position, tint and click state, clone each component and reapply the
 * scale.
 */
package com.obnevo.worldpuzzle.levels;

import com.obnevo.worldpuzzle.G;

import javax.microedition.khronos.opengles.GL10;

public class CompositeSprite extends Sprite {

	private Sprite[] m_components;
	public boolean shadow = false;
	// occupancy grid of the components, in unscaled cells
	int[][] matrix;

	public CompositeSprite(String name, int id, BaseLevel l,
			Sprite[] components) {
		super(new int[4], name, 1, 1, 0, 0, id, l);
		this.setSprites(components);
	}

	/**
	 * Draws each component with the current frame's crop in up to four passes: an optional dark
	 * shadow offset by 0.3, a light rim offset by -0.02, a dark rim offset by +0.02, and then the
	 * tinted face on top.
	 */
	@Override
	public void draw(GL10 gl) {
		try {
			if(shadow){
				gl.glColor4f(0.1f, 0.1f, 0.1f, 0.3f);
				for (Sprite c : m_components) {
					G.draw(gl, owner, c.frame_crops[frame],
							x + c.x + shift_x + 0.3f, y + c.y + shift_y + 0.3f,
							c.w * c.scale, c.h * c.scale);
				}
	
			}
			// With GL_ONE the source colour is not scaled by its 0.4 alpha, so this rim pass
			// lightens the pixels beneath it more strongly than the usual blend would.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(1f, 1f, 1f, 0.4f);
			for (Sprite c : m_components) {
				G.draw(gl, owner, c.frame_crops[frame],
						x + c.x + shift_x - 0.02f, y + c.y + shift_y - 0.02f,
						c.w * c.scale, c.h * c.scale);
			}
			gl.glColor4f(0.3f, 0.3f, 0.3f, 1);
			for (Sprite c : m_components) {
				G.draw(gl, owner, c.frame_crops[frame],
						x + c.x + shift_x + 0.02f, y + c.y + shift_y + 0.02f,
						c.w * c.scale, c.h * c.scale);
			}
			gl.glColor4f(r, g, b, a);
			for (Sprite c : m_components) {
				G.draw(gl, owner, c.frame_crops[frame],
						x + c.x + shift_x, y + c.y + shift_y, c.w * c.scale,
						c.h * c.scale);
			}
			// Restores the standard alpha blend once the passes that need GL_ONE are done.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Sprite[] spriteSet(){
		return m_components;
	}
	/**
	 * w and h end up as the largest right and bottom edge over all components; for example, a
	 * 2-wide part at initial x 1 gives w = 3. An empty set leaves a 0 by 0 grid, so contact never
	 * hits.
	 */
	public void setSprites(Sprite[] set) {
		this.m_components = set;
		w = 0;
		h = 0;
		for (Sprite l : m_components) {
			if (l.mInintX + l.w > w)
				w = l.mInintX + l.w;
			if (l.mInintY + l.h > h)
				h = l.mInintY + l.h;
		}
		matrix = new int[(int) w][(int) h];

		// Marks each cell a component covers; for the part above, that is columns 1 and 2.
		for (Sprite l : m_components) {
			for (int y = (int) l.mInintY; y < (int) (l.mInintY + l.h); y++) {
				for (int x = (int) l.mInintX; x < (int) (l.mInintX + l.w); x++) {
					matrix[x][y] = 1;
				}
			}
		}
	}

	@Override
	public CompositeSprite clone(int id) {
		return clone(id, x, y);
	}

	@Override
	public CompositeSprite clone(int id, float x, float y) {
		return clone(id, x, y, true);
	}

	/**
	 * Positions are always recomputed from mInintX and mInintY, not from the current x and y, so
	 * repeated rescaling does not accumulate.
	 */
	public void setScale(float s) {
		scale = s;
		for (Sprite sp : m_components) {
			sp.scale = s;
			sp.x = sp.mInintX * s;
			sp.y = sp.mInintY * s;
		}
	}
	
	@Override
	public CompositeSprite clone(int id, float x, float y, boolean click) {
		// The constructor derives w, h and the grid from the source components, whose clones then
		// replace them below.
		CompositeSprite c = new CompositeSprite(name, id, owner, m_components);
		c.setClickable(click);
		c.x = x;
		c.y = y;
		c.a = a;
		c.r = r;
		c.g = g;
		c.b = b;
		c.lightRender = lightRender;
		c.m_components = new Sprite[m_components.length];

		for (int i = 0; i < m_components.length; i++) {
			c.m_components[i] = m_components[i].clone(id);
		}
		c.setScale(scale);
		return c;
	}

	@Override
	public boolean contact(float _x, float _y) {
		// Converts the touch to unscaled cells: at x 1 and scale 2, a touch at 4 gives tx 1.5,
		// which is cell 1. The >= 0 checks matter because casting -0.5 to int would also give 0.
		float tx = (_x - x) / scale;
		float ty = (_y - y) / scale;
		if (tx >= 0 && tx < (int) w && ty >= 0 && ty < (int) h) {
			if (matrix[(int) tx][(int) ty] != 0) {
				return true;
			}
		}
		return false;
	}

}
