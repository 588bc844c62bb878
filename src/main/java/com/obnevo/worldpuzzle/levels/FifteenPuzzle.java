/*
 * Runs a sliding-tile puzzle on a grid of mCols by mRows cells. mGameMatrix holds tile numbers,
 * and 0 marks the single empty cell. load builds the solved layout and the tile sprites, then
 * mixPuzzle scrambles it with random moves of the blank. A touch picks a tile next to the blank
 * and drags it along that one axis; on release, exchange commits the move, reposition syncs the
 * sprites to the matrix and checkWin tests the goal. In type 0 the goal is the original number
 * order; in type 1 tiles carry signed values, a side marker shows each row's sum, and the level is
 * also won when every row sums to zero.
 */
package com.obnevo.worldpuzzle.levels;

import android.view.MotionEvent;

import com.angle.AngleVector;
import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.G;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.ScaleMode;
import com.zaldaren.mind_games_free.R;

import java.util.ArrayList;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

/**
 * The matrices below hold the level's state; sprite positions are only a view of mGameMatrix,
 * rebuilt by reposition.
 */
public class FifteenPuzzle extends BaseLevel 
{

    private boolean bAutoMove = false;

    Sprite mBackSprite;

    /**
     * Tile being dragged, set by a valid ACTION_DOWN and cleared on ACTION_UP; null while no drag
     * is active.
     */
    private Sprite mTileToMove;

    /**
     * Offset of the touch point from the dragged tile's cell corner, so the tile keeps its grip
     * point instead of jumping under the finger.
     */
    private AngleVector mSavedPos = new AngleVector();

    private int mRows;
    private int mCols;
    
    /**
     * Tile number per cell, indexed [column][row]; 0 marks the empty cell, and tile n is drawn by
     * mTileSprites[n - 1].
     */
    int[][] mGameMatrix; // [x][y]
    /**
     * Solved layout: numbers 1 to rows*cols-1 in row-major order, with 0 in the last cell.
     */
    int[][] mFinishMatrix; // [x][y]
    int[][] mCountMatrix; // [x][y]

    /**
     * mTileSprites is indexed by tile number minus one; mResultSprites holds one row-sum marker
     * per row and is created only for type 1.
     */
    FiftinSprite[] mTileSprites, mResultSprites;

    /**
     * Templates looked up by name in load; each FiftinSprite copies crop, size and name from one
     * of them, and tileDigs supplies the digit frames.
     */
    private Sprite tileYellow;
    private Sprite tileRed;
    private Sprite tileGray;
    private Sprite tileBlue;
    private Sprite tileDigs;

    /**
     * 0 for the numbered puzzle, 1 for the signed row-sum puzzle, read from the type property with
     * 0 as default.
     */
    private int mPuzzleType;

    /**
     * Per-row values parsed from the eq_<row> properties in type 1 and passed to computeLine.
     */
    int[] mRowEqualValue;
    
    public FifteenPuzzle(int id, int seed, FieldLayout parent, Properties p) 
    {
        super(id, seed, 1, parent, p);
    }

    /**
     * Scrambles by walking the blank 1000 random steps, so the result is always reachable from the
     * start order. The first loop finds the cell holding 0; x and y start at 3 only as a fallback.
     */
    private void mixPuzzle()
    {
        int i, x = 3, y = 3, connectionPos;
        int nX, nY;
        for (i = 0; i < mRows; i++)
        {
            for (int j = 0; j < mCols; j++)
            {
                if (mGameMatrix[j][i] == 0)
                {
                    x = j;
                    y = i;
                }
            }
        }
        // Each step picks a neighbour of the blank, and exchange moves that neighbour's tile into
        // the blank, so the blank moves to the neighbour. A neighbour outside the grid fails
        // canMove and the step changes nothing; for example, a blank at (0, 2) with case 0 tries
        // (-1, 2).
        for (i = 0; i < 1000; i++) 
        {
            nX = x;
            nY = y;
            connectionPos = (int) (Math.random() * 4);
            switch (connectionPos)
            {
            case 0:
                    nX = x - 1;
                    if (exchange(nX, y, x, y))
                    {
                            x = nX;
                    }
                    break;
            case 1:
                    nX = x + 1;
                    if (exchange(nX, y, x, y))
                    {
                            x = nX;
                    }
                    break;
            case 2:
                    nY = y - 1;
                    if (exchange(x, nY, x, y))
                    {
                            y = nY;
                    }
                    break;
            case 3:
                    nY = y + 1;
                    if (exchange(x, nY, x, y))
                    {
                            y = nY;
                    }
                    break;
            }
        }
        // Sprites move only once, after all swaps.
        reposition();
    }

    /**
     * Places each tile sprite on the cell its number occupies in mGameMatrix; a cell whose sprite
     * slot is null is skipped.
     */
    private void reposition()
    {
            for (int y = 0; y < mRows; y++) {
                    for (int x = 0; x < mCols; x++) {
                            if (mGameMatrix[x][y] != 0 && mTileSprites[mGameMatrix[x][y] - 1] != null) {
                                    mTileSprites[mGameMatrix[x][y] - 1].setPosition(x, y);
                            }
                    }

            }

            // In type 1, each row's sum adds the tiles' signed values, with the blank counting as
            // 0. An existing marker whose template name matches the sign just takes the new value;
            // otherwise it is removed and replaced by a red, blue or gray marker at column mCols +
            // 1, one column clear of the grid. Example: row values 3, -5, 4 sum to 2, so a tileB
            // marker is replaced by a tileR marker showing 2.
            if (mPuzzleType == 1 && mResultSprites != null) {
                    for (int y = 0; y < mRows; y++) {
                            int rowValue = 0;
                            for (int x = 0; x < mCols; x++) {
                                    FiftinSprite t = null;
                                    if (mGameMatrix[x][y] != 0) {
                                            t = mTileSprites[mGameMatrix[x][y] - 1];
                                    }
                                    rowValue += t != null ? t.value : 0;
                            }
                            FiftinSprite fres = mResultSprites[y];
                            if (fres != null && rowValue < 0 && "tileB".equalsIgnoreCase(fres.name)) {
                                    fres.setValue(rowValue);
                            } else if (fres != null && rowValue > 0 && "tileR".equalsIgnoreCase(fres.name)) {
                                    fres.setValue(rowValue);
                            } else if (fres != null && rowValue == 0 && "tileG".equalsIgnoreCase(fres.name)) {
                                    fres.setValue(rowValue);
                            } else {
                                    if (fres != null) {
                                            removeSprite(fres);
                                    }
                                    if (rowValue > 0) {
                                            mResultSprites[y] = new FiftinSprite(tileRed, tileDigs, this, 0, rowValue, mCols + 1, y);
                                    }
                                    if (rowValue < 0) {
                                            mResultSprites[y] = new FiftinSprite(tileBlue, tileDigs, this, 0, rowValue, mCols + 1, y);
                                    }
                                    if (rowValue == 0) {
                                            mResultSprites[y] = new FiftinSprite(tileGray, tileDigs, this, 0, rowValue, mCols + 1, y);
                                    }
                                    addSprite(mResultSprites[y]);
                            }
                    }
            }

            doDraw = true;

    }

    /**
     * Binds the shared data texture with linear filtering and resets the colour to opaque white
     * before the base class draws the sprites.
     */
    @Override
    public void draw(GL10 gl) 
    {
        G.bindTexture(mDataTexture, gl, GL10.GL_LINEAR);
        gl.glColor4f(1, 1, 1, 1);
        super.draw(gl);
    }


    /**
     * Touch coordinates are in cell units, since they are truncated straight to grid indices. Only
     * an ACTION_DOWN inside the grid can return true; ACTION_UP and ACTION_MOVE return false even
     * when they move a tile.
     */
    @Override
    public boolean onTouchEvent(int action, float x1, float y1, float x2, float y2, int touchCount) 
    {

        boolean handled = false;

        switch (action) 
        { 
            case MotionEvent.ACTION_UP: 	
            {
                    if(mTileToMove != null)
                    {
                            // The drop cell is the dragged position rounded to the nearest cell. A
                            // tile moving from x 1 towards 2 and released at 1.6 gives (int)(2.1)
                            // = 2, so exchange moves it; released at 1.4, it rounds to 1, the
                            // start cell, canMove rejects the same cell and reposition snaps the
                            // sprite back.
                            int x = (int)mTileToMove.moveFromPos.mX, y = (int)mTileToMove.moveFromPos.mY, nx = (int) (mTileToMove.x + 0.5), ny = (int)(mTileToMove.y + 0.5) ;

                            exchange(x, y, nx, ny);
                            reposition();
                            // checkWin must come after exchange and reposition because it reads
                            // the updated matrix and, in type 1, the row sums.
                            checkWin();

                            mTileToMove = null;

                            doDraw = true;
                    }
                    break;
            }
            case MotionEvent.ACTION_MOVE: 
            {
                    if (mTileToMove != null)
                    {

                        // The tile follows the finger minus the saved grip offset.
                        mTileToMove.x = x1 - mSavedPos.mX;
                        mTileToMove.y = y1 - mSavedPos.mY;

                        // The axis the move does not change is pinned, so the tile only slides
                        // along the line towards the blank.
                        if(mTileToMove.moveToPos.mX == mTileToMove.moveFromPos.mX)
                        {
                            mTileToMove.x = mTileToMove.moveToPos.mX;
                        }
                        if(mTileToMove.moveToPos.mY == mTileToMove.moveFromPos.mY)
                        {
                            mTileToMove.y = mTileToMove.moveToPos.mY;
                        }

                        // Each coordinate is then clamped between the start and target cells, so
                        // the tile can neither overshoot the blank nor slide back past its own
                        // cell.
                        if(mTileToMove.y > Math.max(mTileToMove.moveToPos.mY, mTileToMove.moveFromPos.mY))
                        {
                            mTileToMove.y = Math.max(mTileToMove.moveToPos.mY, mTileToMove.moveFromPos.mY);
                        }
                        if(mTileToMove.y < Math.min(mTileToMove.moveToPos.mY, mTileToMove.moveFromPos.mY))
                        {
                            mTileToMove.y = Math.min(mTileToMove.moveToPos.mY, mTileToMove.moveFromPos.mY);
                        }
                        
                        if(mTileToMove.x > Math.max(mTileToMove.moveToPos.mX, mTileToMove.moveFromPos.mX))
                        {
                            mTileToMove.x = Math.max(mTileToMove.moveToPos.mX, mTileToMove.moveFromPos.mX);
                        }
                        if(mTileToMove.x < Math.min(mTileToMove.moveToPos.mX, mTileToMove.moveFromPos.mX))
                        {
                            mTileToMove.x = Math.min(mTileToMove.moveToPos.mX, mTileToMove.moveFromPos.mX);
                        }

                        doDraw = true;
                    }
                    break;
            }
            case MotionEvent.ACTION_DOWN: 		
            {
                    // Truncation turns the touch into a cell index; values between -1 and 0 also
                    // truncate to 0, so a touch just left of or above the grid still lands in the
                    // first column or row.
                    int x = (int)x1, y = (int)y1, nx = x, ny = y;
                    if(x < 0 || y < 0 || x >= mCols || y >= mRows)
                    {
                            handled = false;
                            break;
                    }
                    // Looks for the blank among the four neighbours in left, right, up, down
                    // order; if none is blank, nx and ny stay equal to x and y.
                    if( (x - 1) >= 0 && mGameMatrix[x - 1][y] == 0) 
                    {
                            nx = x - 1;
                            ny = y;
                    } 
                    else if( (x + 1) < mCols && mGameMatrix[x + 1][y] == 0) 
                    {
                            nx = x + 1;
                            ny = y;
                    } 
                    else if( (y - 1) >= 0 && mGameMatrix[x][y - 1] == 0) 
                    {
                            nx = x;
                            ny = y - 1;
                    } 
                    else if( (y + 1) < mRows && mGameMatrix[x][y + 1] == 0) 
                    {
                            nx = x;
                            ny = y + 1;
                    }
                    handled = true;
                    doDraw = true;

                    if (bAutoMove)
                    {
                        int cell = mGameMatrix[x][y];
                        if(exchange(x, y, nx, ny))
                        {
                            Sprite s = mTileSprites[cell - 1];
                            s.moveTo(nx, ny, 0.2f);
                            handled = true;
                        }
                        else handled = false;
                    }
                    else
                    {
                            // Because x and y are already in range, canMove here only confirms
                            // that a blank neighbour was found; a tile with no blank beside it, or
                            // the blank itself, is ignored.
                            if(canMove(x, y, nx, ny))
                            {
                                if(mGameMatrix[x][y] - 1 >= 0 && mGameMatrix[x][y] - 1 < mTileSprites.length)
                                {
                                    mTileToMove = mTileSprites[mGameMatrix[x][y] - 1];
                                    if(mTileToMove == null) break;
                                    // Records the start and target cells that ACTION_MOVE clamps
                                    // against and ACTION_UP commits, plus the grip offset inside
                                    // the cell.
                                    mTileToMove.moveFromPos.set(x, y);
                                    mTileToMove.moveToPos.set(nx, ny);
                                    mSavedPos.set(x1 - x, y1 - y);
                                }
                            }
                    }
                    break;
            }
            default: handled = false;
        };

        return handled;
    }

    /**
     * A board in the exact solved order wins in either type; the break leaves only the current
     * row, but win is already false by then.
     */
    private void checkWin()
    {
            boolean win = true;
            for (int y = 0; y < mRows; y++) 
            {
                    for (int x = 0; x < mCols; x++) 
                    {
                            if(mGameMatrix[x][y] != mFinishMatrix[x][y])
                            {
                                    win = false;
                                    break;
                            }
                    }
            }

            // Type 1 has a second goal: every row's signed values sum to zero, with the blank
            // counting as 0. Because computeLine builds each row to sum to zero, the board meets
            // this goal before mixPuzzle scrambles it.
            if(!win && mPuzzleType == 1)
            {
                    win = true;
                    for (int y = 0; y < mRows; y++) {
                            int rowValue = 0;
                            for (int x = 0; x < mCols; x++) {
                                    FiftinSprite t = null;
                                    if (mGameMatrix[x][y] != 0) {
                                            t = mTileSprites[mGameMatrix[x][y] - 1];
                                    }
                                    rowValue += t != null ? t.value : 0;
                            }
                            if (rowValue != 0) {
                                    win = false;
                                    break;
                            }
                    }

            }

            // On a win, plays a sound and asks the parent layout to load the next level.
            if(win)
            {
                    FieldLayout.play(FieldLayout.sndOuch);
                    mParent.loadNextLevel();
            }
    }


    /**
     * True when both cells lie inside the grid and differ; callers must ensure adjacency and that
     * the target is empty.
     */
    private boolean canMove(int x, int y, int nx, int ny)
    {
            return x >= 0 && x <= (mCols - 1) && y >= 0 && y <= (mRows - 1) && nx >= 0 && nx <= (mCols - 1) && ny >= 0 && ny <= (mRows - 1) && (x != nx || y != ny);
    }

    /**
     * Rescrambles the current tiles; before load has built mGameMatrix, it does nothing.
     */
    @Override
    public void reset()
    {
        if(mGameMatrix != null) mixPuzzle();
    }

    /**
     * Moves the number at (x, y) into (nx, ny) and blanks (x, y), overwriting whatever the target
     * held, so callers pass the blank as the target. When canMove fails, it returns false without
     * touching the matrix, which also keeps out-of-grid neighbours from indexing the arrays.
     */
    private boolean exchange(int x, int y, int nx, int ny)
    {
        boolean moved = false;
        if(canMove(x, y, nx, ny))
        {
            mGameMatrix[nx][ny] = mGameMatrix[x][y];
            mGameMatrix[x][y] = 0;
            moved = true;
        }
        return moved;
    }
    
    @Override
    public void step(float elapsed) 
    {    
        super.step(elapsed);
    }

    /**
     * Recreates the data texture from the drawable resource; the background points at the same
     * texture, so both references are set together.
     */
    @Override
    public void reloadTextures()
    {
        mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_1);
        mBackgroundTexture = mDataTexture;
    }
    
    /**
     * Deletes the shared texture once and only drops the background reference, since both point at
     * the same texture.
     */
    @Override
    public void release()
    {
        Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
        mBackgroundTexture = null;
    };
    
    @Override
    public boolean load()
    {
        mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_1);
        mBackgroundTexture = mDataTexture;
        
        mBGCrop = new int[]{512, 256 + 205, 256, -256};
        
        if(super.load())
        {
            // Grid size comes from the rows and cols properties, 4 by 4 when they are absent.
            mRows = Integer.parseInt(p.getProperty("rows", "4"));
            mCols = Integer.parseInt(p.getProperty("cols", "4"));

            mBackSprite = getSpriteByName("bg");
            // The background frame is shifted further out for grids of five or more rows.
            if(mRows < 5) mBackSprite.setPosition(-0.24f, -0.24f); else mBackSprite.setPosition(-0.29f, -0.29f);
            mBackSprite.setClickable(false);

            tileGray = getSpriteByName("tileG");
            tileRed = getSpriteByName("tileR");
            tileBlue = getSpriteByName("tileB");
            tileYellow = getSpriteByName("tileY");

            tileDigs = getSpriteByName("digits");

            mTileSprites = new FiftinSprite[mRows * mCols];

            mPuzzleType = p.containsKey("type") ? Integer.parseInt(p.getProperty("type")) : 0;

            mGameMatrix = new int[mCols][mRows];
            mFinishMatrix = new int[mCols][mRows];
            
            // Numbers cells 1, 2 and on in row-major order, stopping once number reaches
            // rows*cols, so the last cell keeps the default 0 as the blank. For 4 by 4, the break
            // fires after 15 is stored at (2, 3); the solved copy is taken cell by cell.
            for(int y = 0, number = 1; y < mRows; y ++)
            {
                for(int x = 0; x < mCols; x ++)
                {
                    mGameMatrix[x][y] = number++;
                    mFinishMatrix[x][y] = mGameMatrix[x][y];
                    if(number == mRows * mCols)
                    {
                        break;
                    }
                }
            }

            int in;
            ArrayList<Sprite> exist;
            switch (mPuzzleType) 
            {
            // Type 0 uses yellow tiles whose shown value equals their number, idx + 1, where idx
            // is the row-major index that matches mGameMatrix; the last index is skipped for the
            // blank.
            case 0:
                    addSprite(mBackSprite);

                    for (int x = 0; x < mCols; x++)
                    {
                            for(int y = 0; y < mRows; y++)
                            {
                                    int idx = x + mCols * y;
                                    if(idx < mRows * mCols - 1)
                                    {
                                            mTileSprites[idx] = new FiftinSprite(tileYellow, tileDigs, this, idx+1, idx + 1, x, y);
                                            addSprite(mTileSprites[idx]);
                                    }
                            }
                    }
                    break;
            case 1:
                    // Type 1 gives each row two different wire sprites picked at random from
                    // three, cloned across columns 0 to mCols - 1; removing the first pick before
                    // the second keeps the two distinct.
                    Sprite[] wires = new Sprite[] {getSpriteByName("wire1"), getSpriteByName("wire2"), getSpriteByName("wire3")};

                    for (int y = 0; y < mRows; y++)
                    {
                            exist = new ArrayList<Sprite>();

                            for (int a = 0; a < wires.length; a++)
                            {
                                    exist.add(wires[a]);
                            }

                            in = (int)(Math.random() * exist.size());
                            addSprite( exist.get(in).clone(0, mCols - 1, y));
                            exist.remove(in);
                            in = (int)(Math.random() * exist.size());
                            addSprite( exist.get(in).clone(0, mCols - 1, y));
                    }

                    addSprite(mBackSprite);

                    // Row values come from eq_<row> and tile magnitudes from max_number; both are
                    // parsed without defaults, so they must be present for type 1.
                    mResultSprites = new FiftinSprite[mRows];
                    mRowEqualValue = new int[mRows];

                    for(int y = 0; y < mRows; y++) 
                    {
                        mRowEqualValue[y] = Integer.parseInt(p.getProperty("eq_" + y).trim());
                    }
                    
                    int[] line;
                    int maxNumber = Integer.parseInt(p.getProperty("max_number").trim());
                    
                    for(int y = 0; y < mRows; y++) {

                        // The last row gets one value fewer because its last cell is the blank.
                        // Tile colour follows the sign (blue negative, red positive, gray zero),
                        // matching the row-sum markers.
                        line = computeLine(maxNumber, mRowEqualValue[y], y == mRows - 1 ? mCols - 1 : mCols);

                        for (int x = 0; x < mCols; x++)
                        {
                                int idx = x + mCols * y;
                                if(idx < mRows * mCols - 1)
                                {
                                        if(line[x] < 0)
                                        {
                                                mTileSprites[idx] = new FiftinSprite(tileBlue, tileDigs, this, idx+1, line[x], x, y);
                                        }
                                        else if(line[x] > 0)
                                        {
                                                mTileSprites[idx] = new FiftinSprite(tileRed, tileDigs, this, idx+1, line[x], x, y);
                                        }
                                        else
                                        {
                                                mTileSprites[idx] = new FiftinSprite(tileGray, tileDigs, this, idx+1, line[x], x, y);
                                        }
                                        addSprite(mTileSprites[idx]);
                                }
                        }
                    }

                    for(int a = 0; a < 100; a++) {
                        for(int y = 0; y < mRows; y++)
                        {
                            line = computeLine(maxNumber, mRowEqualValue[y], y == mRows - 1 ? mCols - 1 : mCols);
                            for (int x = 0; x < mCols; x++)                        {
                                    int idx = x + mCols * y;
                                    if(idx < mRows * mCols - 1)
                                    {
                                            System.out.println();
                                    }
                            }
                        }
                    }

            }
            
            // The scramble runs once all tile sprites exist, because it ends in reposition, which
            // places them and, in type 1, creates the row markers.
            mixPuzzle();

            // The view extends five units past the field on each side, and the parent switches to
            // a fixed-screen scale mode.
            viewLeft = -5.0f;
            viewPreferLeft = -5.0f;

            viewTop = -5.0f;
            viewPreferTop = -5.0f;

            viewRight = w + 5;
            viewBottom = h + 5;
            mFixedScale = 0.9f;
            SCALE_MODE = 0;
            mParent.SetScaleMode(ScaleMode.FixedScreen);

            return true;
        }
        return false;
    }

    /**
     * Tile sprite that carries a signed value and draws its magnitude as digits on top; the sign
     * is shown only by the tile colour chosen at creation. The template's name is copied too,
     * which lets reposition tell a marker's colour from its name.
     */
    class FiftinSprite extends Sprite
    {
        int value;
        int absVal;

        /**
         * Shared digit template; draw overwrites its x and y on every call, using them as scratch
         * for placement.
         */
        Sprite digits;

        public FiftinSprite(Sprite sprite, Sprite digits, BaseLevel level, int id, int value, float x, float y) 
        {
            super(sprite.crop, sprite.name, sprite.rows, sprite.cols, sprite.w, sprite.h, id, level);
            this.x = x;
            this.y = y;
            this.value = value;
            absVal = Math.abs(value);
            this.digits = digits;

        }

        /**
         * Draws the tile, then the digits of absVal from digits.frame_crops, vertically centred in
         * the cell and offset by 0.03.
         */
        @Override
        public void draw(GL10 gl) 
        {        
            super.draw(gl);
            digits.x = x; 
            digits.y = y + 0.5f - digits.h / 2 - 0.03f;
            int ld, rd, rs;

            // One digit is centred; two digits sit on either side of the cell centre; three digits
            // use 70% width.
            if(absVal < 10)
            {
                digits.x = x + 0.5f - digits.w / 2;
                G.draw(gl, owner, digits.frame_crops[absVal], digits.x, digits.y, digits.w, digits.h);
            }
            else if(absVal < 100) 
            {
                // Example: 47 gives ld 4 and rd 7.
                ld = absVal / 10;
                rd = absVal - ld * 10;
                digits.x = x + 0.5f - digits.w + 0.04f;
                G.draw(gl, owner, digits.frame_crops[ld], digits.x, digits.y, digits.w, digits.h);
                digits.x = x + 0.46f;
                G.draw(gl, owner, digits.frame_crops[rd], digits.x, digits.y, digits.w, digits.h);
            }
            else 
            {
                // Example: 125 gives rs 1, ld (125 - 100) / 10 = 2 and rd 125 - 20 - 100 = 5; the
                // narrower width lets the three digits fit around x + 0.5.
                rs = absVal / 100;
                ld = (absVal - rs * 100) / 10;
                rd = (absVal - ld * 10 - rs * 100);

                float nw = digits.w * 0.7f; 

                digits.x = x + 0.5f - nw - nw / 2;
                G.draw(gl, owner, digits.frame_crops[rs], digits.x, digits.y, nw, digits.h);
                digits.x = x + 0.5f - nw / 2 ;
                G.draw(gl, owner, digits.frame_crops[ld], digits.x, digits.y, nw, digits.h);

                digits.x = x + 0.5f + nw / 2 ;
                G.draw(gl, owner, digits.frame_crops[rd], digits.x, digits.y, nw, digits.h);
            }
        }
        /**
         * Updates value and the cached absVal together, because draw reads only absVal.
         */
        public void setValue(int value)
        {	
            this.value = value;
            absVal = Math.abs(value);
        }
    }

    /**
     * Builds cols random values that sum to zero. All but the last alternate in sign, positive
     * first, and the last is minus their sum; for example, cols 4 and mx 5 might give 3, -2, 4 and
     * then -5. With cols 1, the single value is 0.
     */
    private int[] computeLine(int mx, int result, int cols)
    {
        int[] ret = new int[cols];

        int i, r2, r1;

        int minus = 1;
        int summ = 0;

        for(i = 0; i < cols; i++)
        {
                if(i < cols - 1)
                {
                        // (int)(random * mx) is 0 to mx-1, so adding minus gives 1 to mx, or -mx
                        // to -1.
                        ret[i] = minus * (int)(Math.random() * mx) + minus;
                        summ += ret[i];
                        minus = -minus;
                }
                else
                {
                        ret[i] = -summ;
                }
        }

        // Twenty random swaps shuffle the positions without changing the sum; a swap may pick the
        // same slot twice and change nothing.
        for(i = 0; i < 20; i++)
        {
                r1 = (int) (Math.random() * cols);
                r2 = (int) (Math.random() * cols);
                int to = ret[r1];
                ret[r1] = ret[r2];
                ret[r2] = to;
        }

        return ret;
    }
}
