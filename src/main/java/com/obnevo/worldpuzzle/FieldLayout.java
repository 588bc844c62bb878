/*
 * Hosts the current puzzle level on screen. It reads a list of {id,type,seed} rows, builds the
 * level class chosen by type, scales and centres it on the surface, draws a tiled background
 * behind it, and turns touches into level coordinates. Touches the level does not claim drive
 * panning with inertia, pinch zoom, double-tap relayout and three-finger reset. step() runs, each
 * frame, the glide, the scale animation, the pull back into the preferred scale range and timed
 * moves, and testBorders() clamps the position after each change. Level progress is kept in
 * SharedPreferences under "id,type,seed" keys, and a background thread changes the music track
 * every three minutes.
 */
package com.obnevo.worldpuzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleSound;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.worldpuzzle.levels.BaseLevel;
import com.obnevo.worldpuzzle.levels.BattleshipPuzzle;
import com.obnevo.worldpuzzle.levels.CheckersPuzzle;
import com.obnevo.worldpuzzle.levels.ChessPuzzle;
import com.obnevo.worldpuzzle.levels.ChinaCheckersPuzzle;
import com.obnevo.worldpuzzle.levels.CoinsPuzzle;
import com.obnevo.worldpuzzle.levels.ColorBoxPuzzle;
import com.obnevo.worldpuzzle.levels.DicePuzzle;
import com.obnevo.worldpuzzle.levels.DiceSudokuPuzzle;
import com.obnevo.worldpuzzle.levels.DominoPuzzle;
import com.obnevo.worldpuzzle.levels.FifteenExtPuzzle;
import com.obnevo.worldpuzzle.levels.FifteenPuzzle;
import com.obnevo.worldpuzzle.levels.MiniGameHexPuzzle;
import com.obnevo.worldpuzzle.levels.MiniGameOnePuzzle;
import com.obnevo.worldpuzzle.levels.NineSquareLevel;
import com.obnevo.worldpuzzle.levels.PackPuzzle;
import com.obnevo.worldpuzzle.levels.QGamePuzzle;
import com.obnevo.worldpuzzle.levels.RubikPuzzle;
import com.obnevo.worldpuzzle.levels.SplashLevel;
import com.zaldaren.mind_games_free.R;

import java.util.ArrayList;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class FieldLayout extends ScreenObject implements IPressButton {

    public final Object sync = new Object();
    /**
     * Shared sound effects, assigned anew whenever a FieldLayout is constructed; play() checks
     * only the sound setting, so the sound passed in must already be non-null.
     */
    public static AngleSound sndEvilLaff, sndOuch, sndPool, sndPoolDone;
    /**
     * Music thread. It is null when no thread runs; playRandomMusic() starts one only while it is
     * null, and stop() interrupts it and sets it back to null.
     */
    private Thread thread;

    public static void play(final AngleSound s) {
        if( Settings.USE_SOUND ) {
            s.play();
        }
    }

    /**
     * draw() uses index 2 as the base tile width and the negated index 3 as the base tile height,
     * which gives a 512 by 512 tile before scaling.
     */
    int[] bg = {0, 512, 512, -512};
    int[] pp = {246, 305, 2, -2};

    public float dx = 0, dy = 0;
    /**
     * Multiplier from level units to screen pixels; tX/tY divide by it to map back, and setScale()
     * neither clamps it nor checks borders.
     */
    public float scale = 1;
    /**
     * Amount per step that step() moves scale back toward the preferred range after a pinch was
     * clamped; it stays 0 until a clamp happens, and 0 turns the pull off.
     */
    private float scaleToPref;
    /**
     * A pinch clamps scale to [minScale, maxScale]; step() then pulls it into [minPreferedScale,
     * maxPreferedScale]. Example: a pinch clamped at 0.5 sets scaleToPref to (3.0-0.5)/40 =
     * 0.0625, and step() gives 0.5625, 0.625, 0.6875, 0.75, then stops because 0.75 is not below
     * 0.7.
     */
    private float minScale = 0.5f, maxScale = 3.0f, minPreferedScale = 0.7f, maxPreferedScale = 3.0f;
    /**
     * FixedScreen lets the level handle touches but turns off all panning and zooming in
     * onTouchEvent.
     */
    private ScaleMode mScaleMode = ScaleMode.Default;

    /**
     * Level being shown, or null before the first load and after readLevel fails; every path
     * checks it for null except destroy().
     */
    BaseLevel mActualLevel;
    /**
     * Set when the level accepts an ACTION_DOWN. While it is set, every event of that gesture goes
     * only to the level, and ACTION_UP clears it.
     */
    BaseLevel mLevelEvent;
    ArrayList<AngleSound> bgMusic = new ArrayList<AngleSound>();
    /**
     * One row {id,type,seed} per level, in the order DBUtil returns them; the row index is the id
     * that loadLevel, mCurrentLevelId and getLevel use.
     */
    int[][] level_info;
    int mCurrentLevelId = -1;
    /**
     * Offset from the layout origin to the finger at touch-down, so a drag keeps the grabbed point
     * under the finger.
     */
    private float mDiffX, mDiffY;
    /**
     * Scale at ACTION_DOWN; a release counts as a tap only if the scale has not changed since.
     */
    private float mDownScale = 1f;
    boolean eventProcess = false;

    /**
     * The levels are read before any sound is made; each sound is then registered with addObject,
     * and the effects are published through the static fields.
     */
    public FieldLayout() {
        super();

        readLevels();

        bgMusic.add(new AngleSound(Game.Instance, R.raw.track1));
        bgMusic.add(new AngleSound(Game.Instance, R.raw.track2));
        bgMusic.add(new AngleSound(Game.Instance, R.raw.track3));
        bgMusic.add(new AngleSound(Game.Instance, R.raw.track4));
        bgMusic.add(new AngleSound(Game.Instance, R.raw.track5));
        for(AngleSound bgm : bgMusic) {
            addObject( bgm );
        }
        sndEvilLaff = new AngleSound(Game.Instance, R.raw.evilaff);
        addObject( sndEvilLaff );

        sndOuch = new AngleSound(Game.Instance, R.raw.ouch);
        addObject( sndOuch );

        sndPool = new AngleSound(Game.Instance, R.raw.pool);
        addObject( sndPool );

        sndPoolDone = new AngleSound(Game.Instance, R.raw.pool_done);
        addObject( sndPoolDone );

    }

    /**
     * Parses each "a,b,c" string into three ints, e.g. "5,3,42" becomes {5,3,42}. A non-numeric
     * part throws NumberFormatException, fewer than three parts throws
     * ArrayIndexOutOfBoundsException, and parts after the third are ignored.
     */
    private void readLevels() {
        String[] levels = DBUtil.getLevels();
        level_info = new int[levels.length][3];
        int idx = 0;
        for(String s : levels) {
            String[] li = s.split(",");
            level_info[idx++] = new int[] {Integer.parseInt(li[0]),Integer.parseInt(li[1]),Integer.parseInt(li[2])};
        }
    }

    /**
     * Loads properties for the type and seed, from DBUtil first and from the URL source if that
     * fails, then builds the subclass for type 0 to 17. It returns null if both loads fail or the
     * type is unknown, and callers treat both cases the same; the row id in index 0 is not passed
     * on.
     */
    private BaseLevel readLevel( int[] levelinfo ) {
        BaseLevel nLevel = null;
        int i = levelinfo[0];
        int type = levelinfo[1];
        int seed = levelinfo[2];
        Properties p = new Properties();
        boolean ok = DBUtil.loadProperties(p, type, seed);
        if( !ok ) {
            ok = DBUtil.loadPropertiesUrl(p, type, seed);
        }
        if( !ok ) {
            return null;
        }
        switch( type ) {
            case 0: nLevel = new SplashLevel(type, seed, this, p ); break;
            case 1: nLevel = new FifteenPuzzle(type, seed, this, p ); break;
            case 2: nLevel = new CoinsPuzzle(type, seed, this, p ); break;
            case 3: nLevel = new NineSquareLevel(type, seed, this, p ); break;
            case 4: nLevel = new ChessPuzzle(type, seed, this, p ); break;
            case 5: nLevel = new MiniGameOnePuzzle(type, seed, this, p ); break;
            case 6: nLevel = new MiniGameHexPuzzle(type, seed, this, p ); break;
            case 7: nLevel = new RubikPuzzle(type, seed, this, p ); break;
            case 8: nLevel = new ChinaCheckersPuzzle(type, seed, this, p ); break;
            case 9: nLevel = new FifteenExtPuzzle(type, seed, this, p ); break;
            case 10: nLevel = new DominoPuzzle(type, seed, this, p ); break;
            case 11: nLevel = new BattleshipPuzzle(type, seed, this, p ); break;
            case 12: nLevel = new CheckersPuzzle(type, seed, this, p ); break;
            case 13: nLevel = new DicePuzzle(type, seed, this, p ); break;
            case 14: nLevel = new DiceSudokuPuzzle(type, seed, this, p ); break;
            case 15: nLevel = new ColorBoxPuzzle(type, seed, this, p ); break;
            case 16: nLevel = new PackPuzzle(type, seed, this, p ); break;
            case 17: nLevel = new QGamePuzzle(type, seed, this, p ); break;
        }
        return nLevel;
    }

    @Override
    public void added() {
        doDraw = true;
        super.added();
    }

    @Override
    public void surfaceChanged() {
        reLayoutLevel();
        super.surfaceChanged();
    }

    /**
     * Fits the level to the surface by SCALE_MODE, centres it, then adds fixed shifts. Example: on
     * an 800x480 surface with a 400x400 level, mode 0 and fixed scale 1, swidth=2 and sheight=1.2,
     * so scale=1.2; x=400-240=160 and y=240-240=0. Any other mode leaves the scale unchanged.
     */
    public void reLayoutLevel() {
        if( mActualLevel != null ) {
            float swidth = (AngleSurfaceView.roWidth / mActualLevel.AbsoluteWidth());
            float sheight = AngleSurfaceView.roHeight / mActualLevel.AbsoluteHeight();
            float mscl = mActualLevel.mFixedScale;
            float shifty = mActualLevel.mFixedShiftY;
            // 0: fit whole level, 1: fit width, 2: fit height
            switch( mActualLevel.SCALE_MODE ) {
                case 0: setScale( Math.min( swidth, sheight ) * mscl ); break;
                case 1: setScale( swidth * mscl ); break;
                case 2: setScale( sheight * mscl ); break;
            }
            x = AngleSurfaceView.roWidth/2.0f - (mActualLevel.AbsoluteWidth() * scale)/2;
            y = AngleSurfaceView.roHeight/2.0f - (mActualLevel.AbsoluteHeight() * scale)/2;
            // The fixed shifts are counted in rows of PixelsPerRow() and are not multiplied by
            // scale.
            x+=mActualLevel.mFixedShiftX * mActualLevel.PixelsPerRow();
            y+=mActualLevel.PixelsPerRow() * shifty;
            mActualLevel.relayout();
            // Clamping comes last, after the level's own relayout, so the centred position may
            // still be moved to keep the view bounds.
            testBorders();
        }
    }

    public void clean() {
    }

    @Override
    public void setPosition(float x, float y) {
        // testBorders() may move the new position, so x and y can end up different from the
        // arguments.
        this.x = x;
        this.y = y;
        testBorders();
        doDraw = true;
    }

    public void setScale(float s) {
        scale = s;
        doDraw = true;
    }

    /**
     * goToScale of -1 means no scale animation; m_step_x and m_step_y count the steps left in a
     * timed move.
     */
    private float goToScale = -1, scaleSpeed = 0, goToX = -1f, goToY = -1f, speedX = 0f, speedY = 0f;
    private float m_step_x = 0f, m_step_y = 0f;
    private boolean isEvent = false;

    /**
     * Cancels any glide and sets a per-step speed that reaches the target in `speed` steps.
     * Example: x=-100, target 0, speed 5 gives speedX=20, so step() moves 5 times by 20.
     */
    public void setGoToPosition(float x, float y, float speed) {
        mScrollSpeedX = mScrollSpeedY = 0;
        speedX = - (this.x - x  ) / speed;
        speedY = - (this.y - y ) / speed;
        m_step_x = m_step_y = speed;
        doDraw = true;
    }

    /**
     * Relative move by (tx,ty) over `steps` steps; an axis with zero distance gets no speed and no
     * steps, so it stays still.
     */
    public void move(float tx, float ty, float steps ) {
        goToX = dx + tx;
        goToY = dy + ty;
        speedX = tx != 0 ? tx / steps : 0f;
        speedY = ty != 0 ? ty / steps : 0f;
        m_step_x = tx != 0 ? steps : 0f;
        m_step_y = ty != 0 ? steps : 0f;
        doDraw = true;
    }

    /**
     * Sets the per-step change so the target is reached in `speed` steps, e.g. scale 1 to 2 with
     * speed 10 gives 0.1 per step; step() ends the animation once scale is within 0.01 of the
     * target.
     */
    public void setGoToScale( float s, float speed ) {
        goToScale = s;
        scaleSpeed = (goToScale - scale) / speed;
        doDraw = true;
    }

    /**
     * Maps a screen x to layout units, e.g. x=100, scale=2 and ex=300 give 100.
     */
    public float tX( float ex ) {
        return (ex - getScreenX()) / scale;
    }

    public float tY( float ey ) {
        return (ey - getScreenY()) / scale;
    }

    public float getScreenX() {
        return x;
    }

    public float getScreenY() {
        return y;
    }

    private AngleVector pivot = new AngleVector();

    /**
     * Stores the touch point in layout units so later zooming can keep that point fixed on screen.
     */
    public void setPivot(float eventX, float eventY) {
        pivot.mX = tX( eventX );
        pivot.mY = tY( eventY );
        doDraw = true;
    }

    @Override
    public boolean hasDraw() {
        // A redraw is needed while a change is pending, a gesture is in progress, a child needs it
        // or the level asks for it.
        return doDraw || isEvent || super.hasDraw() || (mActualLevel != null && mActualLevel.shouldDraw());
    }

    private float mScrollSpeedX, mScrollSpeedY;
    private boolean isInertScroll;

    /**
     * Order each frame: the inertial glide, then exactly one of scale animation, pull back into
     * the preferred range or timed move, then the level's own step.
     */
    @Override
    public void step(float secondsElapsed) {
        // The glide runs only with no finger down and a speed above 0.2 px per step, and it decays
        // by 0.94 each step; a speed of 10 needs 64 steps to fall below 0.2. isInertScroll stops
        // testBorders() from starting a snap-back during the glide.
        if(!isScrolling && (Math.abs(mScrollSpeedX) > 0.2f || Math.abs(mScrollSpeedY) > 0.2f) ) {
            isInertScroll = true;
            mScrollSpeedX *= 0.94f;
            mScrollSpeedY *= 0.94f;
            float nx = x;
            float ny = y;
            x += mScrollSpeedX;
            y += mScrollSpeedY;
            testBorders();
            // If testBorders() kept x where it was, the view is pinned at an edge, so that axis
            // stops gliding.
            if( nx == x ) {
                mScrollSpeedX = 0;
            }
            if( ny == y ) {
                mScrollSpeedY = 0;
            }
            // At the end of the glide, testBorders() runs again with isInertScroll false so it can
            // start the snap back to the preferred bounds.
            if( !((Math.abs(mScrollSpeedX) > 0.2f) || (Math.abs(mScrollSpeedY) > 0.2f)) ) {
                isInertScroll = false;
                testBorders();
            }
            doDraw = true;
        } else {
            isInertScroll = false;
        }
        if( goToScale != -1 && !isEvent ) {
            // If the last step passed the target, the sign flips so the next step heads back
            // toward it.
            if( (goToScale < scale && scaleSpeed > 0) || (goToScale > scale && scaleSpeed < 0)) {
                scaleSpeed=-scaleSpeed;
            }
            scale += scaleSpeed;
            if( Math.abs( scale - goToScale ) <= 0.01f ) {
                goToScale = -1;
            }
            testBorders();
            doDraw = true;
        } else if(!isScrolling && scale > maxPreferedScale && scaleToPref != 0) {
            scale -= scaleToPref;
            x = mStartPosition.mX - pivot.mX * scale;
            y = mStartPosition.mY - pivot.mY * scale;
            testBorders();
        } else if(!isScrolling && scale < minPreferedScale && scaleToPref != 0) {
            scale += scaleToPref;
            x = mStartPosition.mX - pivot.mX*scale;
            y = mStartPosition.mY - pivot.mY*scale;
            testBorders();
        } else if( (m_step_x > 0f || m_step_y > 0f) && !isEvent ) {
            if( m_step_x > 0f ) {
                x += speedX;
                m_step_x--;
            }
            if( m_step_y > 0f ) {
                y += speedY;
                m_step_y--;
            }
            doDraw = true;
        }
        // The level steps every frame, whether or not the view moved.
        if( mActualLevel != null ) {
            mActualLevel.step(secondsElapsed);
        }
        super.step(secondsElapsed);
    }

    /**
     * Clamps the position to the level's view bounds. sx is screen pixels per unit of the level's
     * w, and it is used for both axes. The hard bounds (view*) are applied at once; the preferred
     * bounds (viewPrefer*) give a target mx/my that is reached by a five-step animation. Example:
     * with scale 1, AbsoluteWidth 400, w 400 and viewLeft 10, x is held at or below -10.
     */
    private void testBorders() {
        if( mActualLevel != null ) {
            float sx = mActualLevel.AbsoluteWidth() / mActualLevel.w * scale;
            float sx_left = sx * mActualLevel.viewLeft;
            float sy_top = sx * mActualLevel.viewTop;
            float sx_move_left = sx * mActualLevel.viewPreferLeft;
            float sy_move_top = sx * mActualLevel.viewPreferTop;
            float sx_right = sx * mActualLevel.viewRight;
            float sy_bottom = sx * mActualLevel.viewBottom;
            float sx_move_right = sx * mActualLevel.viewPreferRight;
            float sy_move_bottom = sx * mActualLevel.viewPreferBottom;

            if( x > -sx_left ) {
                x = -sx_left;
            }
            if( y > -sy_top ) {
                y = -sy_top;
            }
            // mx/my start at the current position and change only if the preferred left or top
            // bound is exceeded.
            float mx = x, my=y;

            if( x > -sx_move_left ) {
                mx = -sx_move_left;
            }
            if( y > -sy_move_top ) {
                my = -sy_move_top;
            }

            // The right edge is checked only while x is inside the preferred left bound; a
            // viewRight of 0 turns the check off. A gap on the right is closed by aligning to the
            // screen edge, but not past the preferred left bound.
            if( sx_right != 0f && mx == x ) {
                if( (x+sx_right)<AngleSurfaceView.roWidth ) {
                    x = AngleSurfaceView.roWidth - sx_right;
                    if( x > -sx_move_left ) {
                        x = -sx_move_left;
                    }
                }
            }

            // The bottom edge follows the same rules as the right edge, with viewBottom and the
            // screen height.
            if( sy_bottom != 0f && my == y ) {
                if( (y+sy_bottom)<AngleSurfaceView.roHeight ) {
                    y = AngleSurfaceView.roHeight - sy_bottom;
                    if( y > -sy_move_top ) {
                        y = -sy_move_top;
                    }
                }
            }

            // The snap-back starts only with no finger down, no glide and no timed move in
            // progress, so it never fights one of those.
            if( !isInertScroll && !isScrolling ) {
                if( (mx!=x || my!=y) && m_step_x==0 && m_step_y==0 ) {
                    setGoToPosition( mx, my, 5.0f );
                }
            }
        }
    }

    public void load() {
        Game.Instance.getPreferences(Context.MODE_PRIVATE);
        doDraw = true;
    }

    public void save() {
        SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor e = p.edit();

        e.commit();
    }

    @Override
    public void draw(GL10 gl) {
        if( mDie ) {
            return;
        }
        gl.glColor4f(1,1,1,1);

        // The tile size grows with scale and the level's bg_scale.
        float bw = bg[2]*scale;
        float bh = -bg[3]*scale;

        if( mActualLevel != null ) {
            bw *= mActualLevel.bg_scale;
            bh *= mActualLevel.bg_scale;
        }

        // The offset is moved to zero or below so the first tile starts at or left of the screen
        // edge. Example: x=300 and bw=512 give 300-512=-212; x=-700 gives -188, which is kept.
        int modX = (int) (x % bw);
        int modY = (int) (y % bh);
        if( modX > 0 ) {
            modX = (int) (modX - bw);
        }
        if( modY > 0 ) {
            modY = (int) (modY - bh);
        }

        int[] crop = bg;

        // Tiles are drawn only when the level has its own texture, using the level's crop; the
        // loops cover the whole surface in steps of the tile size.
        if( mActualLevel != null && mActualLevel.mBackgroundTexture != null ) {

            crop = mActualLevel.mBGCrop;
            G.bindTexture(mActualLevel.mBackgroundTexture, gl, GL10.GL_NEAREST);
            for(int by=modY; by<AngleSurfaceView.roHeight; by+=bh) {
                for (int bx = modX; bx < AngleSurfaceView.roWidth; bx += bw) {
                    G.draw( gl, crop, bx, by, bw, bh);
                }
            }
        }

        // The level is drawn only after its load succeeded; child objects are drawn after it, on
        // top.
        if( mActualLevel != null && mActualLevel.load ) {
            mActualLevel.draw( gl );
        }

        super.draw(gl);
        doDraw = false;
    }

    public boolean doClick(MotionEvent event) {
        return true;
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        // With a level present, the key goes only to the level and its answer is returned.
        if( mActualLevel != null ) {
            return mActualLevel.keyPress(event, null);
        } else {
            return super.keyPressed(event);
        }
    }

    public float getScale() {
        return scale;
    }

    int mPrevAction = -1;
    /**
     * Screen point of touch-down, used to detect taps and to compute fling speed.
     */
    private AngleVector mClickPosition = new AngleVector();
    /**
     * Taps counted within a one-second window; the second one triggers reLayoutLevel().
     */
    private int mClickCounts = 0;
    private long mLastClick = 0, mLastLongClick = 0;
    /**
     * Finger distance and scale at the start of a pinch; their ratio to the current distance gives
     * the new scale.
     */
    private double mStartDistance;
    private float mBaseScale;
    /**
     * Screen position of the pinch pivot, held fixed while zooming and while pulling back to the
     * preferred range.
     */
    private AngleVector mStartPosition = new AngleVector();
    private boolean isScaling, isScrolling;
    /**
     * The last five positions of the primary pointer, averaged to smooth movement; a 0 entry
     * counts as empty.
     */
    float[] mNormBufferX = new float[5], mNormBufferY = new float[5];
    int normIdx;
    private long mSavedTime;

    /**
     * Child objects see the event first. Next the level may take the gesture: once it accepts a
     * down, the rest of the gesture goes only to it, but that down event still goes on to set up
     * panning. getAction() is compared with its raw value, pointer-index bits included, which is
     * why the indexed pointer constants appear.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        doDraw = true;

        if( super.onTouchEvent(event) ) {
            return true;
        }

        if( mActualLevel != null ) {
            if( mLevelEvent != null ) {
                if( event.getAction() == MotionEvent.ACTION_UP ) {
                    boolean res = levelEvent( event );
                    mLevelEvent = null;
                    isScrolling = false;
                    return res;
                } else {
                    return levelEvent( event );
                }
            }
            if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                if( levelEvent( event ) ) {
                    mLevelEvent = mActualLevel;
                }
            }
        }

        if( mScaleMode == ScaleMode.FixedScreen ) {
            return false;
        }

        switch( event.getAction() ) {
            // When the second finger lifts, the drag is anchored again to the remaining finger
            // without resetting the tap or pinch state, which only a real ACTION_DOWN resets.
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_DOWN:
                m_step_x = m_step_y = 0;
                isScrolling = true;
                mScrollSpeedX = mScrollSpeedY = 0;
                mLastLongClick = System.currentTimeMillis();
                for(int i=0; i<mNormBufferX.length; i++) {
                    mNormBufferX[i] = 0;
                    mNormBufferY[i] = 0;
                }
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    isScaling = false;
                    mSavedTime = SystemClock.uptimeMillis();
                    mDownScale = scale;
                    mClickPosition.set( event.getX(), event.getY() );
                }

                mDiffX = event.getX() - getScreenX();
                mDiffY = event.getY() - getScreenY();

                // A down more than one second after the last click starts a new tap window.
                if( System.currentTimeMillis() - mLastClick > 1000) {
                    mLastClick = System.currentTimeMillis();
                    mClickCounts = 0;
                }

                break;
            case MotionEvent.ACTION_UP:
                for(int i=0; i<mNormBufferX.length; i++) {
                    mNormBufferX[i] = 0;
                    mNormBufferY[i] = 0;
                }
                // A tap needs the same scale and less than 20 px of movement; two taps within the
                // window reset the layout.
                int clickT = (int) (System.currentTimeMillis() - mLastClick);
                if( mDownScale == scale && mClickPosition.distance( event.getX(), event.getY() ) < 20 ) {
                    if( clickT < 1000 ) {
                        mClickCounts++;
                        // double tap resets the level layout
                        if( mClickCounts == 2 ) {
                            reLayoutLevel();
                            mClickCounts = 0;
                        }
                    } else {
                        mClickCounts = 0;
                    }
                }
                mLastClick = System.currentTimeMillis();
                mLastLongClick = 0;
                isScrolling = false;
                // A fling happens only if there was no pinch and the gesture took under 500 ms:
                // speed is distance/time*20 px per step, e.g. 100 px in 250 ms gives 8.
                if( !isScaling ) {
                    int timediff = (int) (SystemClock.uptimeMillis() - mSavedTime);
                    if( timediff < 500 ) {
                        float distx = event.getX() - mClickPosition.mX;
                        float disty = event.getY() - mClickPosition.mY;
                        mScrollSpeedX = distx / timediff * 20;
                        mScrollSpeedY = disty / timediff * 20;
                    }
                }
                testBorders();
                isEvent = false;
                break;
            case MotionEvent.ACTION_POINTER_3_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                    // Stores the new sample in the ring buffer and wraps the index at five.
                    mNormBufferX[normIdx] = event.getX(0);
                    mNormBufferY[normIdx] = event.getY(0);
                    normIdx++;
                    if( normIdx == mNormBufferY.length ) {
                        normIdx = 0;
                    }
                float nx = 0;
                float ny = 0;
                int num = 0;
                for(int i = 0; i<mNormBufferX.length; i++) {
                    if( mNormBufferX[i] != 0 ) {
                        nx += mNormBufferX[i];
                        ny += mNormBufferY[i];
                        num++;
                    }
                }
                nx /= num;
                ny /= num;
                try {
                    // Moving more than 50 px from the down point clears the long-click time.
                    if( Math.sqrt( Math.pow( mClickPosition.mX - nx, 2 ) + Math.pow( mClickPosition.mY - ny, 2 ) ) > 50 ) {
                        mLastLongClick = 0;
                    }
                } catch( Exception e) {
                    mLastLongClick = 0;
                }

                // Two fingers: the new scale is base scale times the current distance over the
                // start distance, e.g. 200 to 300 px from scale 1 gives 1.5. It is clamped to the
                // limits, and x/y keep the pivot under mStartPosition.
                if( event.getPointerCount() == 2 ) {
                    isScaling = true;
                    isEvent = true;
                    double dst = Math.sqrt( Math.pow( nx - event.getX(1), 2 ) + Math.pow( ny - event.getY(1), 2 ) );
                    setScale( (float) ((dst / mStartDistance) * mBaseScale) );
                    if( scale > maxScale ) {
                        scale = maxScale;
                        scaleToPref = (maxScale-maxPreferedScale)/10;
                    } else if( scale < minScale ) {
                        scale = minScale;
                        scaleToPref = (maxPreferedScale - minScale)/40;
                    }
                    x = mStartPosition.mX - pivot.mX*scale;
                    y = mStartPosition.mY - pivot.mY*scale;
                    testBorders();
                } else if( event.getPointerCount() == 1 ) {
                    isEvent = true;
                    setPosition(event.getX(0) - mDiffX, event.getY(0) - mDiffY);
                }
                break;
            // Pinch start: the pivot is the finger midpoint, cut to whole pixels and turned into
            // layout units, and mStartPosition is that point's screen position.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
                isScaling = true;
                mStartDistance = Math.sqrt( Math.pow( event.getX( 0 ) - event.getX( 1 ), 2 ) + Math.pow( event.getY( 0 ) - event.getY( 1 ), 2 ) );
                mBaseScale = getScale();
                float midX = (int) ((event.getX( 0 ) + event.getX( 1 ))/2);
                float midY = (int) ((event.getY( 0 ) + event.getY( 1 ))/2);
                pivot.set((midX - x)/scale, (midY - y)/scale );
                mStartPosition.set(x + pivot.mX*scale, y + pivot.mY*scale );
                mLastLongClick = 0;
                break;
            // When the first finger lifts, the drag is anchored again to pointer index 1, which is
            // still down.
            case MotionEvent.ACTION_POINTER_UP:
                for(int i=0; i<mNormBufferX.length; i++) {
                    mNormBufferX[i] = 0;
                    mNormBufferY[i] = 0;
                }
                mDiffX = event.getX(1) - getScreenX();
                mDiffY = event.getY(1) - getScreenY();
                break;
            default:
        }

        if( event.getAction() == MotionEvent.ACTION_MOVE ||
                event.getAction() == MotionEvent.ACTION_POINTER_3_DOWN ) {

            // A three-finger touch sets the scale back to 1.
            if( event.getPointerCount() == 3 ) {
                setScale( 1 );
            }

        }

        mPrevAction = event.getAction();

        return true;
    }

    /**
     * Switching to FixedScreen fits the level again at once, since panning and zooming are turned
     * off from then on.
     */
    public void SetScaleMode(ScaleMode m ) {
        mScaleMode = m;
        if( mScaleMode == ScaleMode.FixedScreen ) {
            reLayoutLevel();
        }
    }

    /**
     * Turns the screen coordinates of up to two pointers into level units by subtracting the
     * layout and level offsets and dividing by the same per-unit scale used in testBorders(); the
     * second pointer gets 0,0 when only one finger is down.
     */
    private boolean levelEvent(MotionEvent event) {
        float sx = mActualLevel.AbsoluteWidth()/mActualLevel.w * scale;
        float tx1 = event.getX() - mActualLevel.x - x;
        float ty1 = event.getY() - mActualLevel.y - y;
        float tx2 = event.getPointerCount() > 1 ? event.getX(1) - mActualLevel.x - x : 0;
        float ty2 = event.getPointerCount() > 1 ? event.getY(1) - mActualLevel.y - y : 0;
        tx1 /= sx;
        ty1 /= sx;
        tx2 /= sx;
        ty2 /= sx;
        return mActualLevel.onTouchEvent( event.getAction(), tx1, ty1, tx2, ty2, event.getPointerCount() );
    }

    /**
     * Interrupts the music thread, stops every track and releases the level; the level stays
     * referenced so start() can reload its textures.
     */
    public void stop() {
        if( thread != null ) {
            thread.interrupt();
            thread = null;
        }
        for(AngleSound bgm : bgMusic) {
            bgm.stop();
        }
        if( mActualLevel != null ) {
            mActualLevel.release();
            System.gc();
        }
    }

    /**
     * Restores the textures of the released level; music starts again only if no music thread
     * exists.
     */
    public void start() {
        if( mActualLevel != null ) {
            mActualLevel.reloadTextures();
        }
        playRandomMusic();
    }

    @Override
    public void itemPressed(int id, SButton s) {
    }

    /**
     * Requires a loaded level.
     */
    public void destroy() {
        mActualLevel.release();
    }

    /**
     * Only shows the next button; the next level is loaded later by loadNextLevelGo().
     */
    public void loadNextLevel() {
        Game.mPuzzleUI.showNextButton(true);
    }

    /**
     * Chooses the first row whose "id,type,seed" key is still 0, meaning never opened, since
     * loadLevel() stores 1. Unless that row comes right after the current one, or is row 0, the
     * row before it is loaded instead. Example: just after start (current -1) with rows 0 to 2
     * opened, next=3 gives 3-(-1)=4, so row 2 loads again; with current 2, row 3 loads.
     */
    public void loadNextLevelGo() {
        Game.mPuzzleUI.showButtons();
        SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);
        int next = -1;
        for(int i=0; i<level_info.length; i++) {
            int[] inf = level_info[i];
            if( p.getInt( inf[0] +","+inf[1]+","+inf[2], 0 ) == 0 ) {
                next = i;
                break;
            }
        }
        if( next != -1 ) {
            if( next - mCurrentLevelId != 1 && next != 0 ) {
                next -= 1;
            }
            // A level that fails to read is flagged and taken as the current one, and this method
            // calls itself again to pick the level after it.
            if( !loadLevel( next ) ) {
                // The failed row is marked opened and set as current, so the recursive call finds
                // the following row and, since its index is current+1, loads it without stepping
                // back.
                p.edit().putInt( level_info[next][0] +","+level_info[next][1]+","+level_info[next][2], 1 ).commit();
                mCurrentLevelId = next;
                loadNextLevelGo();
                return;
            }
            Game.mPuzzleUI.btnReset.setVisible( mCurrentLevelId != 0 );
            if( mActualLevel.description() != null &&
                    mActualLevel.description().length()>0 ) {
                ToolWait.show(
                        mActualLevel.description(),
                        mActualLevel.getCaption(),
                        30,
                        new IPressButton() {
                            @Override
                            public void itemPressed(int id, SButton s) {
                                ToolWait.hide();
                            }
                        }
                );
            } else {
                ToolWait.hide();
            }
        } else {
            // With no unopened rows left, a message is shown and its button finishes the activity.
            ToolWait.show(
                    Game.r.getString(R.string.no_more_levels),
                    null,
                    20,
                    new IPressButton() {
                        @Override
                        public void itemPressed(int id, SButton s) {
                            Game.Instance.finish();
                        }
                    }
            );
        }
    }

    /**
     * Returns the row index whose first column equals lvl, or 0 when none does, which is the same
     * result as a match on row 0.
     */
    public int getLevel(int lvl) {
        int re = 0;
        for(int i=0; i<level_info.length; i++) {
            int[] inf = level_info[i];
            if( inf[0] == lvl ) {
                re = i; break;
            }
        }
        return re;
    }

    /**
     * Loads a row without recording progress, the current id or the reset button, and sets load to
     * true whatever load() returns; DiceSudokuPuzzle gets one extra loading step.
     */
    public boolean loadLevelExt(int id) {
        if( mActualLevel != null ) {
            mActualLevel.release();
        }
        mActualLevel = readLevel(level_info[id]);
        if( mActualLevel == null ) {
            return false;
        }
        mActualLevel.load();
        if( mActualLevel instanceof DiceSudokuPuzzle ) {
            ((DiceSudokuPuzzle)mActualLevel).loadSudokuExt();
        }
        mActualLevel.load = true;
        reLayoutLevel();
        playRandomMusic();
        return true;
    }

    /**
     * Counts failed load() calls over the whole life of this object; only the first three get the
     * delayed retry path.
     */
    int tries;
    public boolean loadLevel( final int id ) {
        // The old level is released before the new row is read, so if reading fails, mActualLevel
        // is null.
        if( mActualLevel != null ) {
            mActualLevel.release();
        }
        Game.mPuzzleUI.hideNextButton();

        mActualLevel = readLevel(level_info[id]);
        if( mActualLevel == null ) {
            return false;
        }
        mCurrentLevelId = id;
        Game.mPuzzleUI.btnReset.setVisible( id != 0 );

        SharedPreferences p = Game.Instance.getPreferences(Context.MODE_PRIVATE);

        // The current id is saved and the row is marked opened before the level's load() runs, so
        // a failing level still counts as opened.
        SharedPreferences.Editor e = p.edit();
        e.putInt( "current_level", id );
        int[] linf = level_info[id];
        e.putInt( linf[0] +","+linf[1]+","+linf[2], 1 );
        e.commit();

        boolean ok = mActualLevel.load();
        mActualLevel.load = ok;
        // On a failed load, a thread waits one second and then only shows the next button, and the
        // method returns true without laying out the level; once three failures have been counted,
        // a failing level is laid out with load false, so draw() skips it.
        if( !ok ) {
            // retry a few times with a short delay
            if( tries < 3 ) {
                tries++;
                Thread t = new Thread( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep( 1000 );
                            loadNextLevel();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } );
                t.start();
                return true;
            }
        }

        reLayoutLevel();
        playRandomMusic();
        return true;
    }

    public void stopMusic() {
        for(AngleSound bgm : bgMusic) {
            if( bgm.isPlaying() ) {
                bgm.stop();
            }
        }
    }

    /**
     * Only one music thread runs at a time; stop() ends it and start() begins a new one. Every 3
     * minutes it stops all tracks and plays a random one unless the game is paused or sound is off.
     */
    private void playRandomMusic() {
        if( !Game.mPause && Settings.USE_SOUND && thread == null ) {
            thread = new Thread( new Runnable() {
                @Override
                public void run() {
                    try {
                        while(true) {
                            stopMusic();
                            if( !Game.mPause && Settings.USE_SOUND ) {
                                // The index is (int)(random*size), in 0..size-1; e.g. 0.73*5=3.65
                                // gives track 3.
                                bgMusic.get((int) (Math.random() * bgMusic.size())).play(1f);
                            }

                            Thread.sleep( 3 * 60 * 1000 );
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            } );
            thread.start();
        }
    }

    /**
     * Only a level whose load succeeded is reset.
     */
    public void resetLevel() {
        if( mActualLevel != null ) {
            if( mActualLevel.load ) {
                mActualLevel.reset();
            }
        }
    }
}
