/*
 * Shows a modal, draggable message panel with one or two buttons, drawn in OpenGL ES from pieces
 * of the UI texture over a full-screen backdrop that fades in. setData fills the title, message,
 * button labels and the two listeners, and sets y to -9999 so the next draw centres the panel.
 * added makes the panel its parent's modal object and restarts the fade. step raises the fade and
 * lays out the buttons each frame, and draw builds the frame, text and children. A button press
 * removes the panel from m_parent before calling the matching listener.
 */
package com.obnevo.worldpuzzle;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;

import com.angle.AngleObject;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class Dialog extends ScreenObject implements IPressButton {

	/**
	 * Shared instance made by init; setPercent does nothing until it exists.
	 */
	static Dialog mInstance = null;
	/**
	 * Listener run for button id 0; l2 is run for id 1.
	 */
	DialogInterface.OnClickListener l1;
	DialogInterface.OnClickListener l2;
	Context mContext;
	AngleSurfaceView mGLSurfaceView;
	AngleObject m_parent;
	
	AngleString aTitle;
	AngleString aMessage;
	
	private SButton s1, s2;
	private float mSavedY;
	private float mSavedPos;
	boolean isVisible = false;
	int percent = 50;
	/**
	 * Each array is a crop rectangle {x, y, w, h} into Game.mUITexture; the negative heights flip
	 * the sampled rows.
	 */
	int [] left_top_c  = {866,586, 18,-18};
	int [] right_top_c  = {885,586, 18,-18};
	int [] left_bot_c = {866,606, 18,-18};
	int [] right_bot_c = {885,606, 18,-18};
	int [] top_line = { 883,586, 1,-18};
	int [] bot_line = {883,606, 1,-18};
	int [] bg_line = {864, 767, 1,-199};
	int [] left_line = {866, 586, 4,-1};
	int [] right_line = {897, 586, 6, -1};
	int [] bg = {866, 621, 5, -5};
	/**
	 * Corner tile size in pixels, also used as the inset of edges and text.
	 */
	int cw = 18;
	/**
	 * Backdrop alpha: 0 when added, raised by 0.1 per step until it reaches 1.
	 */
	float tr = 0;

	@Override
	public void draw(GL10 gl) {
		if( isVisible && width != 0)
    	{
			// Centres horizontally, with +0.5 before truncation as rounding: roWidth 800 and width
			// 500 give (int)150.5 = 150.
			x = (int) ( (AngleSurfaceView.roWidth / 2.0f) - width / 2.0f + 0.5f);
			// Links the font texture to GL if it has no hardware id yet.
			if ( aMessage.mFont.mTexture.mHWTextureID < 0 ) aMessage.mFont.mTexture.linkToGL(gl);
			// Height follows the text every frame: the message, two title heights, 10 px and half
			// a button.
			height = aMessage.getHeight() + aTitle.getHeight()*2 + 10 + s1.height / 2.0f;
			// -9999 comes from setData; the panel is centred vertically once, then drags keep
			// their y.
			if ( y == -9999 )
			{
				y = (int) ( (AngleSurfaceView.roHeight / 2.0f) - height / 2.0f + 0.5f);
				
				y = y < 0 ? 0 : y;
			}
			
			// The backdrop stretches a 5x5 texel patch over the whole screen, so it uses linear
			// filtering; the frame pieces switch back to nearest.
			G.bindTexture(Game.mUITexture, gl, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
		gl.glColor4f(1.0f, 1.0f, 1.0f, tr);   
	    G.draw(gl, bg, 0, 0, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);
	      
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_NEAREST);
		
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);   
	    // The four corners are fixed cw squares, the edges stretch between them, and the fill
	    // covers the inside.
	    G.draw(gl, left_top_c, x, y, cw, cw);
	      
	    G.draw(gl, right_top_c, x + width - cw, y, cw, cw);
	      
	    G.draw(gl, left_bot_c, x, y + height - cw, cw, cw);
	      
	    G.draw(gl, right_bot_c, x + width - cw, y + height - cw, cw, cw);
		
	      G.draw(gl, top_line, x + cw, y, width - cw * 2, cw);
	      
	      G.draw(gl, bot_line, x + cw, y + height - cw, width - cw * 2, cw);
		
	      G.draw(gl, left_line, x, y + cw - 1, left_line[2], height - cw * 2 + 2);
	      
	      G.draw(gl, right_line, x + width - right_line[2] , y + cw, right_line[2], height - cw * 2 + 2);
		
	      // The fill starts 4 px in, past the left edge strip, and loses both side strips from its
	      // width.
	      G.draw(gl, bg_line, x + 4, y + cw, width - right_line[2] - left_line[2], height - cw * 2 + 1);
	      
	      // The title is drawn twice: first a dark translucent shadow, then white 2 px up and
	      // left.
	      aTitle.mPosition.mX = x + cw;
	      aTitle.mPosition.mY = y + aTitle.getHeight() + 10;
	      aTitle.color(0.0f, 0.0f, 0.0f, 0.6f);
	      aTitle.draw(gl);
	      
	      aTitle.mPosition.mX -= 2;
	      aTitle.mPosition.mY -= 2;
	      aTitle.color(1.0f, 1.0f, 1.0f, 1.0f);
	      aTitle.draw(gl);
	      
	      aMessage.mPosition.mX = x + cw;
	      aMessage.mPosition.mY = y + aTitle.getHeight()*2 + aMessage.mFont.mHeight;
	      aMessage.color(0.0f, 0.2f, 0.3f, 1.0f);
	      aMessage.draw(gl);
	      
	      // The redraw flag is cleared here; step and setPercent set it again on change.
	      doDraw = false;
		// Draws the child buttons over the panel.
		super.draw(gl);
    	}
	}

	/**
	 * Reports the whole screen, while the width and height fields describe only the panel.
	 */
	@Override
	public float getWidth() {
		return AngleSurfaceView.roWidth;
	}
	@Override
	public float getHeight() {
		return AngleSurfaceView.roHeight;
	}
	public Dialog(AngleSurfaceView mv, Context context, AngleObject parent)
	{
		mContext = context;
		mGLSurfaceView = mv;
		m_parent = parent;
		aMessage = new AngleString(Game.mainFont, "", 0,0,0);
		aMessage.color(0.0f, 0.2f, 0.5f, 1.0f);
		aTitle = new AngleString(Game.mainFont,"",0,0,0);
		aTitle.color(1.0f, 1.0f, 1.0f, 1.0f);
		
		// Default width is 80% of the screen; height 300 only places the buttons before the first
		// draw.
		width = AngleSurfaceView.roWidth * 0.8f;
		height = 300;
		
        s1 = new SButton(0, 0, "Да", this, true,5,1.0f, Game.mainFont, false);
        s2 = new SButton(0, 1, "Нет", this, true,5,1.0f, Game.mainFont, false);
        
        // Starting positions only; step overwrites them every frame.
        s1.x = x + 30;
        s1.y = y + height - 80;

        s2.x = x + width - 180;
        s2.y = y + height - 80;
        addObject(s1);
        addObject(s2);
	}
	@Override
	public void added()
	{
		// The panel stays the parent's modal object until onDie clears it.
		getParent().modal = this;
		isVisible = true;
		tr = 0.0f;
		super.added();
	}
	@Override
	public void onDie()
	{
		isVisible = false;
		getParent().modal = null;
		super.onDie();
	}
	@Override
    public boolean onTouchEvent(MotionEvent event) 
    {
    	if ( !isVisible ) return false;
    	
    	// Buttons get the event first; only unhandled events drag the panel.
    	if ( !super.onTouchEvent( event ) )
    	{
    		if ( event.getAction() == MotionEvent.ACTION_DOWN)
    		{
    			mSavedY = event.getY();
    			mSavedPos = y;
    		}
    		else if ( event.getAction() == MotionEvent.ACTION_MOVE )
    		{
    			// y = starting y + finger offset, clamped so the panel can go up to its full
    			// height off the top but no further than the screen bottom.
    			y = mSavedPos + event.getY() - mSavedY;
    			
    			y = y < -height ? -height : y;
    			y = y > AngleSurfaceView.roHeight ? AngleSurfaceView.roHeight : y ;
    		}
    		
    	}
    	// Consumes every event while visible, so nothing below gets touches.
    	return true;
    }
	public static void init(AngleSurfaceView mv, Context context, AngleObject parent) {
		mInstance = new Dialog(mv, context, parent);
	}
	public static void setPercent( int percent , String text) {
		if ( mInstance != null )
		{
			mInstance.aMessage.set(text);
			mInstance.percent = percent;
			mInstance.doDraw = true;
		}
	}
	@Override
	public void step( float passed ) {
		
		// About ten steps fade the backdrop in.
		if ( tr < 1.0f )
		{
			tr += 0.1f; 
			doDraw = true;
		}
		
		// A parent on s2 means two buttons, set a quarter width either side of centre: x 0, width
		// 400, s1.width 100 gives s1.x 0 and s2.x 300.
		if ( s2.mParent != null )
		{
			s1.x = x + width / 2.0f - width / 4.0f - s1.width;
			s1.y = y + height - 40;			
			s2.x = x + width / 2.0f + width / 4.0f;
	        s2.y = y + height - 40;

	        if ( s1.x < x) s1.x = x + 8;
	        if ( s2.x + s2.width > x + width) s2.x = x + width - s2.width -4;
		}
		else
		{
			// One button is centred.
			s1.x = x + width / 2.0f - s1.width / 2.0f;
			s1.y = y + height - 40;
		}
		
		super.step(passed);
	}
	@Override
	public void itemPressed(int id, SButton mSButton) {
		// The panel is detached before the listener runs; listeners get a null dialog and the
		// button id as which.
		m_parent.removeObject(this);
		switch (id) {
		case 0:
			if ( l1 != null ) l1.onClick(null, 0);
			break;
		case 1:
			if ( l2 != null ) l2.onClick(null, 1);
			break;

		}		
	}
	public void setData( String title, String message, String lButton, String rButton, DialogInterface.OnClickListener onClickListener,	DialogInterface.OnClickListener onClickListener2)
	{
		l1 = onClickListener;
		l2 = onClickListener2;
		s1.aText.set(lButton);
		
		// A null right label gives a one-button panel by detaching s2.
		if ( rButton != null )
		{
			if ( s2.mParent == null ) 
				addObject(s2);
			s2.aText.set(rButton);
		}
		else
			removeObject(s2);
		
		// Width 0 falls back to 80% of the screen, or 310 on 320-px screens; any width is then
		// capped at 500.
		if ( width == 0 )
		{
			width = AngleSurfaceView.roWidth * 0.8f;
			if ( AngleSurfaceView.roWidth == 320 )
			{
				width = 310;
			}
		}
		if ( width > 500 ) width = 500;
		y = -9999;
		// The message wraps inside the width minus four corner sizes.
		aMessage.mDisplayWidth = (int)(width - cw * 4);
		aMessage.set(message);
		aTitle.set(title);
	}
}
