/*
 * Singleton wait overlay. init creates the one instance bound to a parent object, and show, hide
 * and isHidden all use it, so init must run first. show fills the texts, stores a listener and a
 * timeout, makes the overlay visible and attaches it to the parent; hide reverses both. While
 * visible, step advances a 31-frame gear animation and counts the timeout down. When the timeout
 * expires, the listener is called with id 1 and the overlay hides; a touch release calls the
 * listener with id 0 instead. Either path clears the listener, so it fires at most once per show.
 */
package com.obnevo.worldpuzzle;

import android.content.Context;
import android.view.MotionEvent;

import com.angle.AngleObject;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.zaldaren.mind_games_free.R;

import javax.microedition.khronos.opengles.GL10;

public class ToolWait extends ScreenObject {
    /**
     * Set only by init; every static method dereferences it.
     */
    static ToolWait mInstance = null;
    private float frameTime;
    AngleString aInfo;
    AngleString aName;
    IPressButton mPressListener;
    private AngleSurfaceView mGLSurfaceView;
    private Context mContext;
    int[] bg = new int[] {32, 350, 16, -16};
    AngleObject m_parent;
    int[] crop = new int[] {0, 0, 64, -64};
    int frame = 0;
    AngleString aMidText;
    AngleString aHeader;

    public ToolWait(AngleSurfaceView vw, Context cont, AngleObject p) {
        mContext = cont;
        mGLSurfaceView = vw;
        m_parent = p;
        aInfo = new AngleString(Game.mainFont, "", 0, 0, 0);
        aInfo.color(1, 1, 1, 1);
        aName = new AngleString(Game.mainFont, "", 0, 0, 0);
        aName.color(.6f, .6f, .6f, 1);
        aMidText = new AngleString(Game.mainFont, "", 0, 0, 0);
        aMidText.color(.8f, .8f, .9f, 1);
        aHeader = new AngleString(Game.mainFont, "", 0, 0, 0);
        aHeader.color(.9f, .9f, 1, 1);
        // Starts hidden until show is called.
        setVisible(false);
    }

    @Override
    public boolean hasDraw() {
        // Unlike the base class, drawing depends only on the visibility flag.
        return isVisible();
    }

    /**
     * Seconds left before auto-hide; 0 or below means the overlay stays until hide is called.
     */
    float doHide = 0;
    float frameDuration = 0.05f;

    public void draw(GL10 gl) {
        if (!isVisible()) {
            return;
        }
        G.bindTexture(Game.mQuGearsTexture, gl, GL10.GL_LINEAR);
        gl.glColor4f(1, 1, 1, 1);

        G.draw(gl, bg, 0, 0, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);

        // Column is frame mod 8 and row is frame/8 + 1: frame 13 gives crop[0] 320 and crop[1]
        // 128.
        crop[0] = 64 * (frame - frame / 8 * 8);

        crop[1] = 64 * (frame / 8 + 1);

        // Both sides are scaled by rScaleX, so the gear stays square.
        G.draw(gl, crop, 0, 0, 128 * AngleSurfaceView.rScaleX, 128 * AngleSurfaceView.rScaleX);

        if (aInfo.mString != null && aInfo.mString.length() > 0) {
            // The info text is anchored at the bottom right, 40 scaled units from the edge, with
            // aName laid out just below it.
            aInfo.mPosition.mY = AngleSurfaceView.roHeight - aInfo.getHeight() - aInfo.getLineHeight();
            aInfo.mPosition.mX = AngleSurfaceView.roWidth - aInfo.getWidth() - 40 * AngleSurfaceView.rScaleX;
            aInfo.draw(gl);
        }
        if (aName.mString != null && aName.mString.length() > 0) {
            aName.mPosition.mX = AngleSurfaceView.roWidth - aName.getWidth() - 10 * AngleSurfaceView.rScaleX;
            aName.mPosition.mY = AngleSurfaceView.roHeight - aName.getHeight() * 1.2f;
            aName.draw(gl);
        }

        if (aHeader != null) {
            aHeader.mPosition.set(AngleSurfaceView.roWidth / 2f - aHeader.getWidth() / 2f, aHeader.getHeight());
            aHeader.draw(gl);
        }

        aMidText.mPosition.mX = AngleSurfaceView.roWidth / 2f - aMidText.getWidth() / 2f;
        // On screens 800 or narrower the middle text sits at a fixed scaled height; on wider
        // screens it is centred vertically.
        if (AngleSurfaceView.roWidth <= 800) {
            aMidText.mPosition.mY = 130 * AngleSurfaceView.rScaleX;
        } else {
            aMidText.mPosition.mY = AngleSurfaceView.roHeight / 2f - aMidText.getHeight() / 2f;
        }
        aMidText.draw(gl);
        doDraw = false;
        super.draw(gl);
    }

    public void added() {
        AngleObject mParent = (AngleObject) this.mParent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports the touch as handled whenever the overlay is visible, even when there is no
        // listener.
        boolean ok = isVisible();
        if (mPressListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            mPressListener.itemPressed(0, null);
            mPressListener = null;
        }
        return ok;
    }

    public static void init(AngleSurfaceView vw, Context cont, AngleObject p) {
        mInstance = new ToolWait(vw, cont, p);
    }

    public static void show(String midText, String caption, float timeout, IPressButton lst) {
        try {
            mInstance.doHide = timeout;
            // The array is read as pairs: with 10 entries, rnd is 0 to 4, and the pair used is at
            // rnd*2 and rnd*2+1, 8 and 9 at most.
            int rnd = (int) (Math.random() * Game.r.getStringArray(R.array.waitings).length / 2);
            int screen_width = AngleSurfaceView.roWidth;
            float scale = AngleSurfaceView.rScaleX;
            // When roWidth is still 0, the display width is used, with the scale taken as
            // width/1024.
            if (screen_width == 0) {
                screen_width = Game.Instance.getWindowManager().getDefaultDisplay().getWidth();
                scale = screen_width / 1024f;
            }
            // On narrower screens aInfo and aName keep whatever text they held before.
            if (screen_width >= 800) {
                mInstance.aInfo.set(Game.r.getStringArray(R.array.waitings)[rnd * 2]);
                mInstance.aInfo.mDisplayWidth = (int) (screen_width - 80 * scale);
                mInstance.aName.set(Game.r.getStringArray(R.array.waitings)[rnd * 2 + 1]);
            }
            mInstance.aMidText.mDisplayWidth = (int) (screen_width - 80 * scale);
            // A null midText becomes an empty string, and other text is trimmed.
            mInstance.aMidText.set(midText == null ? "" : midText.trim());
            mInstance.mPressListener = lst;
            mInstance.aHeader.set(caption == null ? "" : caption);
            mInstance.setVisible(true);
            mInstance.m_parent.addObject(mInstance);
        } catch (Exception e) {
            DBUtil.postError(e, midText + "," + caption);
        }
    }

    public static void show() {
        // No timeout and no listener, so this overlay stays until hide is called.
        show(null, null, 0, null);
    }

    public static void hide() {
        mInstance.setVisible(false);
        mInstance.m_parent.removeObject(mInstance);
    }

    public static boolean isHidden() {
        // Hidden here means detached from the parent, not just the visibility flag being false.
        return mInstance.getParent() == null;
    }

    @Override
    public void step(float passed) {
        if (isVisible()) {
            frameTime -= passed;
            if (frameTime <= 0) {
                frame++;
                // Frames run 0 to 30; each lasts frameDuration seconds, 0.05, so one cycle takes 1.55 s.
                if (frame == 31) {
                    frame = 0;
                }
                frameTime = frameDuration;
            }
            // Counted only while visible; the listener is cleared before hide runs, so a later
            // touch cannot fire it again.
            if (doHide > 0) {
                doHide -= passed;
                if (doHide <= 0) {
                    if (mPressListener != null) {
                        mPressListener.itemPressed(1, null);
                        mPressListener = null;
                    }
                    hide();
                }
            }
        }
        super.step(passed);
    }
}
