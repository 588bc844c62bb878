/*
 * Runs a two-colour board game on a grid where the player drags blue balls and the CPU moves green
 * ones. A move either copies a ball to a cell one step away or jumps it two steps, which vacates
 * the origin, and every opposing ball next to the landing cell changes colour. Touch handling and
 * doCPUTurn both update mGameMatrix, call turnBalls and nextTurn, then call checkWin. step
 * sequences the game: a pending reset comes first, then the colour-change fade, and only then the
 * CPU's turn. The fade state is held in ballSwapAnim and in the BallSprite links.
 */
package com.obnevo.worldpuzzle.levels;

import android.view.MotionEvent;

import com.angle.AngleString;
import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.G;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.ScaleMode;
import com.zaldaren.mind_games_free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class MiniGameOnePuzzle extends BaseLevel{

    /**
     * Cell values in mGameMatrix and ball sprite ids; 0 marks an empty cell.
     */
    public static final int GREEN_BALL = 1;
    public static final int BLUE_BALL = 2;
    private float mDifficulty;
    private float mResetTimer;
    /**
     * The player (blue) always moves first after a reset.
     */
    public int mTurn = BLUE_BALL;
    private Sprite mGreen;
    private Sprite mBlue;
    /**
     * All three grids are indexed [column][row]; mInitMatrix keeps the starting layout so reset
     * can restore mGameMatrix.
     */
    byte [][] mInitMatrix;
    byte [][] mGameMatrix;
    /**
     * Nonzero entries are playable cells; zero cells are drawn as flat blocks and can never be
     * moved into.
     */
    byte [][] mTileMatrix;
    AngleString aScoreCPU;
    AngleString aScorePlayer;
    private boolean hasWin;
    /**
     * Seconds left in the colour-change fade; it is set to 1 on each flip and counted down in
     * step.
     */
    private float ballSwapAnim;

    public MiniGameOnePuzzle(int levelId, int seed, FieldLayout parent, Properties properties){
        super(levelId, seed, 5, parent, properties);
    }

    @Override
    public boolean load() {
        // The texture is created before super.load, presumably so the base loader can use it when
        // it builds sprites.
        mDataTexture = mGLSurfaceView
                .getTextureEngine().createTextureFromResourceId(R.drawable.data_5);

        if(super.load()){
            mDifficulty = Float.parseFloat(p.getProperty("difficulty"));
            mDifficulty = 1.1f;
            Sprite hole = getSpriteByName("hole");
            Sprite flat = getSpriteByName("flat");
            mGreen = getSpriteByName("green");
            mBlue = getSpriteByName("blue");
            Sprite s;

            mInitMatrix = new byte[w][h];
            mGameMatrix = new byte[w][h];
            mTileMatrix = new byte[w][h];

            String[] init_data;
            String[] tile_data;
            // Each row j comes from properties "init_j" and "line_j", which hold w comma-separated
            // byte values; a shorter row would throw here.
            for(int j = 0; j < h; j ++){
                init_data = p.getProperty("init_"+j).split(",");
                tile_data = p.getProperty("line_"+j).split(",");
                for(int i = 0; i < w; i ++){
                    mInitMatrix[i][j] = Byte.parseByte(init_data[i].trim());
                    mGameMatrix[i][j] = mInitMatrix[i][j];
                    mTileMatrix[i][j] = Byte.parseByte(tile_data[i].trim());
                }
            }

            // Fill the field and a 4-cell border around it with background tiles
            for(int j = -4; j < h+4; j ++){
                for(int i = -4; i < w+4; i ++){
                    boolean isBlock = j < 0 || j >= h || i < 0 || i >= w || mTileMatrix[i][j] == 0;

                    if(isBlock)s = flat.clone(0, i, j);
                    else s = hole.clone(0, i, j);
                    s.setClickable(false);
                    addSprite(s);
                }
            }
        }
        // Both scores start at "2", the same text reset writes back.
        aScoreCPU = new AngleString(Game.mainBigFont, "2", 0, 0, 1, 0.0f, 0.8f, 0.0f, 1.0f);
        aScorePlayer = new AngleString(Game.mainBigFont, "2", 0, 0, 1, 0.0f, 0.1f, 1.0f, 1.0f);
        // The view extends five cells past the board on every side, which covers the four-cell
        // tile border and leaves room for the score labels.
        viewLeft = -5;
        viewPreferLeft = -5;
        viewTop = -5;
        viewPreferTop = -5;
        viewRight = w+5;
        viewBottom = h+5;
        SCALE_MODE = 0;
        mFixedScale = 0.9f;
        mParent.SetScaleMode(ScaleMode.FixedScreen);
        reset();
        return true;
    }

    @Override
    public void reloadTextures() {
        mDataTexture = mGLSurfaceView
                .getTextureEngine().createTextureFromResourceId(R.drawable.data_5);
    }

    @Override
    public void release(){
        Game.Instance.mGLSurfaceView.getTextureEngine().
                deleteTexture(mDataTexture);
    }

    @Override
    public void reset() {
        // reset can run from load before the grids exist; it has nothing to rebuild in that case.
        if(mGameMatrix == null)return;
        for(int j = 0; j < h; j ++){
            for(int i = 0; i < w; i ++)mGameMatrix[i][j] = mInitMatrix[i][j];
        }
        mTurn = BLUE_BALL;

        // Every ball sprite is dropped from the cache, from index 1 upward, before fresh ones are
        // built from the restored matrix, so no sprite from the old game is left over.
        for(int i = 1; i < mSpriteCache.length; i ++){
            if(mSpriteCache[i] instanceof  BallSprite){
                mSpriteCache[i].cacheIdx = 0;
                mSpriteCache[i] = null;
            }
        }

        for(int j = 0; j < h; j++){
            for(int i = 0; i < w; i ++){
                if(mGameMatrix[i][j]== GREEN_BALL){
                    addSprite(new BallSprite(mGreen.clone(0), this, GREEN_BALL, i, j));
                }else if(mGameMatrix[i][j]== BLUE_BALL){
                    addSprite(new BallSprite(mBlue.clone(0), this, BLUE_BALL, i, j));
                }
            }
        }
        if(aScoreCPU != null){
            aScoreCPU.set("2");
            aScorePlayer.set("2");
        }
    }

    @Override
    public void relayout() {

    }

    @Override
    public void draw(GL10 gl) {
        G.bindTexture(mDataTexture, gl, GL10.GL_LINEAR);

        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        super.draw(gl);
        // sx is the on-screen width of one cell, so the CPU score sits 1.5 cells left of the board
        // and the player score one cell right of it.
        float sx = AbsoluteWidth()/ w *mParent.scale;
        aScoreCPU.mPosition.set(x + mParent.x-sx*1.5f, y + mParent.y);
        aScoreCPU.mScale = PixelsPerRow()/ aScoreCPU.mFont.mHeight;
        aScoreCPU.draw(gl);
        aScorePlayer.mPosition.set(x + mParent.x+sx*(w+1), y + mParent.y);
        aScorePlayer.mScale = PixelsPerRow()/ aScorePlayer.mFont.mHeight;
        aScorePlayer.draw(gl);
    }

    /**
     * Ball sprite for the game. linked is a ghost copy kept at the origin while the ball is
     * dragged. overball is the old-coloured sprite that fades out under this one while a flip is
     * shown. sx and sy hold the cell the drag started from.
     */
    class BallSprite extends Sprite{

        BallSprite linked, overball;
        float sx, sy;

        public BallSprite(Sprite source, BaseLevel owner, int id, float x, float y) {
            super(source.crop, source.name, source.rows, source.cols, source.w, source.h,
                    id, owner);
            this.x = x;
            this.y = y;
            sx = x;
            sy = y;
        }

        @Override
        public void draw(GL10 gl) {
            super.draw(gl);
        }

        @Override
        public BallSprite clone(int id, float x, float y){
            return new BallSprite(this, owner, id, x, y);
        }

        public void savePosition(float x, float y){
            sx = x;
            sy = y;
        }
    }

    private int prevX, prevY;

    @Override
    public boolean onTouchEvent(int action, float gameX, float gameY, float x2, float y2,
                                int pointerCount) {
        Sprite s;
        int x, y;
        switch (action){
            case MotionEvent.ACTION_DOWN:
                s = getSpriteByPos(gameX, gameY);
                if(s == null || s.isBuzzy() || !(s instanceof BallSprite)){
                    return false;
                }else{
                    BallSprite b = (BallSprite)s;
                    // Balls can only be picked up on blue's turn, and only blue ones; any other
                    // press just vibrates.
                    if(b.id != mTurn || mTurn == GREEN_BALL){
                        Game.vibrate(50);
                        return false;
                    }else{
                        // The ghost copy stays at the origin while the ball is dragged, showing
                        // what a one-step copy would leave behind.
                        if(b.id == GREEN_BALL)b.linked = new BallSprite(mGreen.clone(0), this, GREEN_BALL,
                                b.x, b.y);
                        else b.linked = new BallSprite(mBlue.clone(0), this, BLUE_BALL,
                                    b.x, b.y);
                        addSprite(b.linked);
                        zOrderUP(b);
                        ((BallSprite) s).savePosition(s.x, s.y);
                        mClickSprite = s;
                        // The offset from the sprite corner to the finger is stored so the ball
                        // does not jump under the finger while it is dragged.
                        mClickPosition.set(gameX-mClickSprite.x, gameY-mClickSprite.y);
                        // Setting prevX to Integer.MIN_VALUE makes the first MOVE event always
                        // re-evaluate the target cell.
                        prevX = Integer.MIN_VALUE;
                        doDraw = true;
                        return true;
                    }
                }
            case MotionEvent.ACTION_MOVE:
                if(mClickSprite != null){
                    mClickSprite.x = gameX - mClickPosition.mX;
                    mClickSprite.y = gameY - mClickPosition.mY;
                    BallSprite b = (BallSprite)mClickSprite;

                    x = (int)Math.floor(gameX);
                    y = (int)Math.floor(gameY);
                    // Legality is only rechecked when the finger enters a new cell. Clearing green
                    // and blue leaves the ball tinted red over an illegal cell.
                    if(x != prevX || y != prevY){
                        if(!canDoMove((int)b.sx, (int)b.sy, x, y)){
                            b.g = 0.0f;
                            b.b = 0.0f;
                        }else{
                            b.g = 1.0f;
                            b.b = 1.0f;
                        }
                    }
                    // The ghost is fully opaque when the target is within one cell, because a copy
                    // keeps the origin ball. It is half transparent for a jump, which empties the
                    // origin.
                    if(b.linked != null){
                        if(Math.abs(x-b.linked.x) <= 1 && Math.abs(y-b.linked.y) <= 1)
                            b.linked.a = 1.0f;
                        else b.linked.a = 0.5f;
                    }
                    prevX = x;
                    prevY = y;
                    doDraw = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if(mClickSprite != null) {
                    BallSprite b = (BallSprite)mClickSprite;
                    b.g = 1.0f;
                    b.b = 1.0f;
                    x = (int)Math.floor(gameX);
                    y = (int)Math.floor(gameY);
                    // An illegal drop vibrates and slides the ball back to its saved start cell
                    // over 0.2 s.
                    if(!canDoMove((int)b.sx, (int)b.sy, (int)Math.floor(gameX), (int)Math.floor(gameY))){
                        Game.vibrate(200);
                        b.moveTo(b.sx, b.sy, 0.2f);
                    }else{
                        // On a legal drop the ball snaps to the integer cell under the finger.
                        b.x = x;
                        b.y = y;

                        // A one-step move adds a permanent copy at the origin and leaves the
                        // origin's matrix entry alone. A jump instead clears the origin in the
                        // matrix.
                        if(Math.abs(x-b.linked.x) <= 1 && Math.abs(y-b.linked.y) <= 1)
                            addSprite(b.linked.clone(b.linked.id, b.linked.x, b.linked.y));
                        else if(inTable((int)b.sx, (int)b.sy))mGameMatrix[(int)b.sx][(int)b.sy] = 0;

                        if(inTable(x, y))mGameMatrix[x][y] = (byte)b.id;
                        // The landing cell must hold the mover's colour before turnBalls runs,
                        // because turnBalls reads the new colour from mGameMatrix[x][y].
                        turnBalls(x, y, b.id);
                        nextTurn();

                        checkWin(false);
                    }
                    // The ghost is temporary in both outcomes; the copy added for a one-step move
                    // is a separate sprite.
                    if(b.linked != null) {
                        removeSprite(b.linked);
                        b.linked = null;
                    }
                    doDraw = true;
                }
                break;
        }
        return false;
    }

    /**
     * Scans the 3x3 block around (x, y) and recolours every opposing ball in the matrix. For each
     * one it adds a new sprite of side's colour with alpha 0 on top of the old sprite, links the
     * old one as overball, and starts the one-second fade that step runs.
     */
    private void turnBalls(int x, int y, int side) {
        BallSprite bchange;
        for(int j = y - 1; j <= y + 1; j ++){
            for(int i = x - 1; i <= x + 1; i ++){
                if(j < 0 || j >= h || i < 0 || i >= w || !(mGameMatrix[i][j] == BLUE_BALL ||
                        mGameMatrix[i][j] == GREEN_BALL) || mGameMatrix[i][j] == side)continue;
                mGameMatrix[i][j] = (byte)(mGameMatrix[x][y] == BLUE_BALL ?
                            BLUE_BALL : GREEN_BALL);
                // A cell centre is probed so the lookup hits the ball in cell (i, j) and not a
                // neighbour.
                bchange = (BallSprite)getSpriteByPos(i+0.5f, j+0.5f);
                if(bchange == null)continue;
                BallSprite sprite;
                if(side == GREEN_BALL)sprite = new BallSprite(mGreen.clone(0), this, GREEN_BALL,i,j);
                else sprite = new BallSprite(mBlue.clone(0), this, BLUE_BALL,i,j);
                bchange.setClickable(false);
                sprite.overball = bchange;
                sprite.a = 0.0f;
                ballSwapAnim = 1.0f;
                addSprite(sprite);
                zOrderUP(sprite);
            }
        }
    }

    /**
     * When control returns to the player, getOptimalTurn only lists moves scoring above 0. A blue
     * side whose only moves are low-scoring jumps therefore also ends the game here.
     */
    private void nextTurn() {
        mTurn = mTurn == GREEN_BALL ? BLUE_BALL : GREEN_BALL;
        if(mTurn == BLUE_BALL){
            ArrayList<int[]> moves = getOptimalTurn(BLUE_BALL);
            if(moves.size() == 0)checkWin(true);
        }
    }

    private boolean inTable(int x, int y) {
        // A cell counts only if it lies on the grid and is a playable tile.
        return x >= 0 && x < w && y >= 0 && y < h && (mTileMatrix[x][y] != 0);
    }

    private void checkWin(boolean force) {
        // hasWin latches, so after a win no later call can replay sounds or load the next level
        // again.
        if(hasWin)return;

        boolean win = false;
        int empty_cnt = 0;

        for(int j = 0; j < h; j ++){
            for(int i = 0; i < w; i ++)if(mGameMatrix[i][j] == 0 && mTileMatrix[i][j] == 1)empty_cnt++;
        }
        // A board with no empty playable cell (tile value 1) ends the game just as a forced check
        // does.
        if(empty_cnt == 0)force = true;
        int greenCnt = 0;
        int blueCnt = 0;
        for(int j = 0; j < h; j ++){
            for(int i = 0; i < w; i ++){
                if(mGameMatrix[i][j]== GREEN_BALL)greenCnt++;
                if(mGameMatrix[i][j]== BLUE_BALL) blueCnt++;
            }
        }
        aScoreCPU.set(greenCnt+"");
        aScorePlayer.set(blueCnt + "");
        if(force){
            // When the game ends, blue must strictly outnumber green; a tie counts as a loss,
            // plays the laugh and restarts the level after 3 seconds.
            win = blueCnt > greenCnt;
            if(!win){
                FieldLayout.play(FieldLayout.sndEvilLaff);
                mResetTimer = 3.0f;
            }
        }
        if(win){
            hasWin = true;
            FieldLayout.play(FieldLayout.sndOuch);
            mParent.loadNextLevel();
        }
    }

    /**
     * A move is legal when the target differs from the origin, lies within two cells in each axis,
     * is a playable tile and is empty. For example, from (2,2) the cell (4,0) is allowed but (5,2)
     * is not.
     */
    private boolean canDoMove(int sx, int sy, int x, int y) {
        if(sx == x && sy == y)return false;
        boolean near = Math.abs(sx-x) <= 2 &&  Math.abs(sy-y) <= 2;
        return  x >= 0 && x < w && y >= 0 && y < h &&
                (mTileMatrix[x][y] != 0 && mGameMatrix[x][y] == 0 && near);
    }

    @Override
    public void step(float dt) {
        // Priorities in order: a pending restart, then the colour-change fade, then the CPU turn.
        // This order makes the CPU wait until the flips from the previous move have finished
        // fading.
        if(mResetTimer > 0){
            mResetTimer -= dt;
            if(mResetTimer <= 0)reset();
        }else if(ballSwapAnim > 0){
            ballSwapAnim -= dt;
            for(int i = 0; i <= mSpriteMaxIndex; i++) {
                if (mSpriteCache[i] != null && mSpriteCache[i] instanceof BallSprite) {
                    BallSprite b = (BallSprite) mSpriteCache[i];
                    // With ballSwapAnim at 0.75, the new sprites are drawn at alpha 0.25, so they
                    // fade in over the second while the old ones stay underneath.
                    if (b.a < 1 && b.overball != null)b.a = 1.0f - ballSwapAnim;
                }
            }
            if(ballSwapAnim <= 0){
                // When the fade ends, each new sprite becomes fully opaque and its old sprite is
                // removed.
                for(int i = 0; i <= mSpriteMaxIndex; i++) {
                    if (mSpriteCache[i] != null && mSpriteCache[i] instanceof BallSprite) {
                        BallSprite b = (BallSprite) mSpriteCache[i];
                        if (b.overball != null) {
                            b.a = 1;
                            removeSprite(b.overball);
                            b.overball = null;
                        }
                    }
                }
            }
            doDraw = true;
        }else if(mTurn == GREEN_BALL)doCPUTurn(GREEN_BALL);

        super.step(dt);
    }

    private void doCPUTurn(int color) {
        ArrayList<int[]> moves = getOptimalTurn(color);
        if(moves.size() > 0) {
            // tr is mDifficulty plus a random offset in ±0.1. With the 1.1 that load sets, tr
            // falls in 1.0–1.2. Then moves.size()*(1 - tr) is at most 0, so rnd clamps to 0 and
            // the best-scoring move is always chosen. With 10 moves and tr 1.05 the raw value is
            // -0.5, and casting it gives 0.
            float tr = (float)(mDifficulty + (Math.random() - 0.5)/5.);
            int rnd = (int)(moves.size() - moves.size()*tr);
            if(rnd >= moves.size())rnd = moves.size()-1;
            if(rnd < 0) rnd = 0;
            int[] m = moves.get(rnd);
            int fx = m[0];
            int fy = m[1];
            int tx = m[2];
            int ty = m[3];
            // The -1 entries are calcMaxScoreFor's markers for "no target cell".
            if(fx != -1 && fy != -1 && tx != -1 && ty != -1) {
                Sprite s = getSpriteByPos(fx+0.5f, fy+0.5f);
                if(s != null) {
                    BallSprite b = (BallSprite)s;

                    // For a one-step move, a clone of the ball is placed at the origin and moved,
                    // so the original ball stays put. For a jump, the original ball moves and its
                    // origin is cleared.
                    if(Math.abs(fx-tx) <= 1 && Math.abs(fy-ty) <= 1){
                        b = b.clone(b.id, fx, fy);
                        addSprite(b);
                    }else mGameMatrix[fx][fy] = 0;

                    // The target cell is written to the matrix before the move animation ends, so
                    // turnBalls and checkWin see the board as it will be after the move.
                    b.moveTo(tx, ty, 1);
                    mGameMatrix[tx][ty] = (byte)color;
                    turnBalls(tx, ty, b.id);
                }
            }
            nextTurn();
            checkWin(false);
        }else checkWin(true);
    }

    /**
     * Each entry is {fromX, fromY, toX, toY, score}. A ball gets an entry only if its best move
     * scores above 0. The list is sorted best first.
     */
    private ArrayList<int[]> getOptimalTurn(int color) {
        int ret;
        ArrayList<int[]> retMoves = new ArrayList<int[]>();
        for(int j = 0; j < h; j ++){
            for(int i = 0; i < w; i ++){
                if(mGameMatrix[i][j] == color){
                    ret = calcMaxScoreFor(i, j, color);
                    // calcMaxRet is shared scratch space, so the target has to be read right after
                    // each calcMaxScoreFor call, before the next call overwrites it.
                    if(ret > 0)retMoves.add(new int[]{i, j, calcMaxRet[1], calcMaxRet[2], ret});
                }
            }
        }
        Collections.sort(retMoves, mMovesComparator);
        return retMoves;
    }

    private int[] calcMaxRet = new int[3];
    /**
     * Searches the 5x5 block around a ball for empty cells with tile value 1. A copy move earns +1
     * for the ball it adds, and a jump costs 2. Each of these also earns one point per opposing
     * ball next to the target. For example, a jump flipping 3 balls scores 1, and a copy flipping
     * 1 scores 2. Ties keep the first cell in row-major order. The result is -1 when no target
     * exists.
     */
    private int calcMaxScoreFor(int bx, int by, int color) {
        calcMaxRet[0] = -1;
        calcMaxRet[1] = -1;
        calcMaxRet[2] = -1;
        for(int j = by -2; j <= by +2; j ++){
            if(j < 0 || j >= h)continue;
            for(int i = bx -2; i <= bx +2; i ++){
                if(i < 0 || i >= w || mGameMatrix[i][j] != 0 || mTileMatrix[i][j] != 1)continue;
                int nscore = 0;
                if(Math.abs(bx - i) <= 1 && Math.abs(by - j) <= 1)nscore += 1;
                else nscore -= 2;
                nscore += calcTurnedCells(i, j, color);
                if(nscore > calcMaxRet[0]){
                    calcMaxRet[0] = nscore;
                    calcMaxRet[1] = i;
                    calcMaxRet[2] = j;
                }
            }
        }
        return calcMaxRet[0];
    }

    /**
     * Counts the occupied cells in the 3x3 block that hold anything other than color. The centre
     * is empty whenever this is called, so it never adds to the count.
     */
    private int calcTurnedCells(int bx, int by, int color) {
        int turned = 0;
        for(int j = by - 1; j <= by + 1; j ++){
            for(int i = bx - 1; i <= bx + 1; i ++){
                if(i < 0 || i >= w || j < 0 || j >= h || mGameMatrix[i][j] == 0 ||
                        mGameMatrix[i][j] == color)continue;
                turned++;
            }
        }
        return turned;
    }

    /**
     * Sorts by the score in index 4, highest first.
     */
    private Comparator<? super int[]> mMovesComparator = new Comparator<int[]>() {
        @Override
        public int compare(int[] lhs, int[] rhs) {
            return rhs[4]-lhs[4];
        }
    };
}
