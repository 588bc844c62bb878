/*
 * Runs a board puzzle in which figures are dragged between cells until the board matches a goal
 * layout. load reads the level's Properties into the start, goal and usable-cell matrices, builds
 * the tile and figure sprites, and sets the flags that choose which move rules and win tests
 * apply. Touch events drive each move: onTouchEvent asks canDoMove (and, when attack checking is
 * on, underAttack) whether a drop is legal, writes the result into mGameMatrix, then calls
 * checkWin. step runs the delayed removal of a jumped figure and the delayed reset after a dead
 * end, and reset restores the start matrix and figure positions.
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
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

public class CheckersPuzzle extends BaseLevel {
    /**
     * Templates indexed by figure id; load fills slots 1 to 12 for each sprite named fig_<id> that
     * exists, and every board figure is cloned from these.
     */
    FigureSprite mFigureSource[] = new FigureSprite[13];
    /**
     * Every figure load creates, on or off the board; reset removes and re-adds all of them, so
     * jumped figures come back too.
     */
    ArrayList<FigureSprite> mGameFigures = new ArrayList <FigureSprite>();
    /**
     * All board matrices are indexed [x][y] and sized w by h, with 0 meaning an empty cell. This
     * one holds the start layout that reset copies back into mGameMatrix.
     */
    byte mInitMatrix[][];
    /**
     * Current figure id per cell, updated on each legal drop and each jump capture.
     */
    byte mGameMatrix[][];
    /**
     * Goal layout that checkWin compares against, directly and mirrored.
     */
    byte mFinishMatrix[][];
    /**
     * Nonzero marks a cell figures may land on; zero cells get the dimmed tile sprites.
     */
    byte mTileMatrix[][];
    /**
     * Cells reached by some figure's pattern, rebuilt by checkHighLight after each drop when
     * highlighting is on; null until the first rebuild.
     */
    byte mBeatMatrix[][];

    /**
     * A single sprite moved to each empty beaten cell in turn and drawn there.
     */
    private Sprite mTarget;  

    AngleString aMoves;

    /**
     * Read from move_rules, default 0; selects how ids 2 and 6 move, and value 2 also enables jump
     * captures, the fixed first pick and the dead-end check.
     */
    private int mMoveRules;
    private int mMoves;
    private int mMaxMoves;
    /**
     * One row per move holding origin x, origin y and figure number; mMaxMoves + 1 rows suffice
     * because checkWin resets as soon as mMoves passes mMaxMoves.
     */
    private int[][] mMoveHistory;

    /**
     * Figure that made the last rule 2 move, so repeated jumps by the same figure count once.
     */
    private FigureSprite mPrevious;

    /**
     * Last cell the drag was validated on, so canDoMove runs only when the finger enters a new
     * cell.
     */
    int prevX;
    int prevY;

    /**
     * Each flag is set in load from a property equal to "true"; anything else, or a missing key,
     * leaves it false.
     */
    boolean mCheckUnderAtack;
    boolean mCanMoveOutside;
    boolean mMirrorCheck;
    boolean mHighLightTarget;
    boolean mCheckPutAll;
    boolean mUnderAllAtack;
    boolean mCheckEmptyFill;
    private boolean mShowMoves;

    /**
     * Set on the first accepted pick; under rule 2 until then only the figure at cell (2,2) can be
     * picked. reset does not clear it.
     */
    public boolean begin = false;

    /**
     * Figure jumped in rule 2, sliding off the board until toRemoveCount seconds run out in step.
     */
    private Sprite toRemove;
    private float toRemoveCount;

    /**
     * Seconds left before step calls reset after a rule 2 dead end; 0 when no reset is pending.
     */
    private float resetTimer;

    /**
     * Position of the move counter in board cells, relative to the level and parent origin.
     */
    private float mMoveX;
    private float mMoveY;

    public CheckersPuzzle(int id, int seed, FieldLayout parent, Properties p) {
        super(id, seed, 12, parent, p);
    }

    @Override
    public void draw(GL10 gl){
        // The level texture is bound before the base sprites and the overlays below are drawn.
        G.bindTexture(mDataTexture, gl, GL10.GL_LINEAR);
        gl.glColor4f(1, 1, 1, 1);
        super.draw(gl);
        // Markers appear only on cells that are beaten and still empty; occupied beaten cells get
        // none.
        if(mBeatMatrix != null){
            for(int y= 0;y<h;y++){
                for(int x=0;x<w;x++){
                    if(mBeatMatrix[x][y] != 0 && mGameMatrix[x][y] == 0){
                        mTarget.x = x;
                        mTarget.y = y;
                        mTarget.draw(gl);
                    }
                }
            }
        }
        if(mShowMoves){
            // Converts the counter's board-cell offset to screen units with one per-cell factor
            // used on both axes. Example: AbsoluteWidth 800, w 8, scale 1 gives sx 100, so mMoveX
            // 1.5 lands 150 units right of the level origin.
            float sx = AbsoluteWidth()/w * mParent.scale;
            aMoves.mPosition.mX = x+mParent.x+mMoveX * sx;
            aMoves.mPosition.mY = y+mParent.y+mMoveY * sx;
            // Scales the font so the text is one row high.
            aMoves.mScale = PixelsPerRow() / aMoves.mFont.mHeight;
            aMoves.draw(gl);
        }
    }

    /**
     * Touch coordinates arrive in board-cell units, so Math.floor gives the cell. DOWN picks a
     * figure, MOVE drags and tints it, UP validates and commits the move; true is returned only
     * for an accepted pick or a drop back on the origin cell.
     */
    @Override
    public boolean onTouchEvent(int action, float x, float y, float x2, float y2, int pointerCount) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Sprite s = getSpriteByPos(x,y);
                if (s!=null && !s.isBuzzy() && s instanceof FigureSprite) {
                    // Under rule 2 the first pick of the level must be the figure at (2,2); any
                    // other gives a short buzz and is refused.
                    if(mMoveRules == 2 && !begin && (s.x != 2 || s.y != 2)){
                        Game.vibrate(20+30);
                        return false;
                    }
                    begin = true;
                    // The figure is raised above the others, and savedPos records the drag origin
                    // that every canDoMove call of this drag uses.
                    zOrderUP(s);
                    ((FigureSprite)s).savedPos(s.x,s.y);
                    mClickSprite = s;
                    // Keeps the offset between finger and figure so the figure does not jump under
                    // the finger.
                    mClickPosition.set(x - mClickSprite.x, y - mClickSprite.y);
                    // MIN_VALUE cannot match any cell, so the first MOVE event always validates.
                    prevX = prevY = Integer.MIN_VALUE;
                    doDraw = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mClickSprite != null) {
                    mClickSprite.x = x - mClickPosition.mX;
                    mClickSprite.y = y - mClickPosition.mY;
                    FigureSprite f = (FigureSprite)mClickSprite;
                    int newX = (int) Math.floor(x),newY = (int) Math.floor(y);
                    // Only the validation depends on the cell change; prevX and prevY are updated
                    // on every MOVE event.
                    if(newX != prevX || newY != prevY)
                    if(!canDoMove(f, (int)f.sx, (int)f.sy, (int) Math.floor(x), (int) Math.floor(y), mCheckUnderAtack, false)){
                        // Zeroing green and blue tints the figure red while the hovered cell is
                        // not a legal target; setting them to 1 clears the tint.
                        f.g = 0;
                        f.b = 0;
                    }else{
                        f.g = 1;
                        f.b = 1;
                    }
                    prevX=newX;
                    prevY=newY;
                    doDraw = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mClickSprite != null) {
                    FigureSprite f = (FigureSprite)mClickSprite;
                    // The tint is cleared before the drop is judged, whichever way it goes.
                    f.g = 1;
                    f.b = 1;
                    if(!canDoMove(f, (int)f.sx, (int)f.sy, (int) Math.floor(x), (int) Math.floor(y), mCheckUnderAtack, false)){
                        Game.vibrate(200);
                        // An illegal drop animates the figure back to its origin over 0.2 seconds
                        // and leaves mGameMatrix untouched.
                        f.moveTo(f.sx,f.sy, .2f);
                    }else{
                        x=(int)Math.floor(x);
                        y=(int)Math.floor(y);
                        f.x = x;
                        f.y = y;
                        // Dropping on the origin cell snaps the figure back with no move counted,
                        // no history entry and no win check.
                        if(x == f.sx && y == f.sy) {
                            doDraw = true;
                            return true;
                        }
                        // Origin and target are written only when on the board, so a figure taken
                        // from or put into the off-board columns changes the matrix only on the
                        // board side.
                        if(inTable((int) f.sx, (int) f.sy))
                            mGameMatrix[(int)f.sx][(int)f.sy] = 0;
                        if(inTable((int)x, (int)y))
                            mGameMatrix[(int)x][(int)y] = (byte) f.id;
                        if(mHighLightTarget)
                            checkHighLight();
                        if(mMoveRules == 2){
                            // A move is counted only when a different figure moves than last time,
                            // so a chain of jumps by one figure is one move.
                            if(mPrevious != mClickSprite) mMoves++;
                            mPrevious = f;
                            // A distance of 2 on either axis is a jump; rx, ry is the cell
                            // between. Example: from (1,4) to (3,4) gives rx = 1 + 1 = 2 and ry =
                            // 4.
                            if(Math.abs(f.sx - x) == 2 || Math.abs(f.sy - y) == 2){
                                int rx = (int) (f.sx != x ? Math.min(f.sx, x) + 1: x);
                                int ry = (int) (f.sy != y? Math.min(f.sy, y) + 1: y);
                                toRemove = getSpriteMidByPos(rx+0.5f, ry+0.5f, null);
                                zOrderUP(toRemove);
                                if(toRemove != null) {
                                    // The jumped figure slides off to the right past w when the
                                    // landing x is 2 or more, otherwise to the left at -1. Its
                                    // cell is cleared at once so checkWin sees the capture, while
                                    // the sprite is removed 0.4 seconds later in step.
                                    if(x>=2) toRemove.moveTo(w+1,y, .2f);
                                    else  toRemove.moveTo(-1,y, .2f);
                                    mGameMatrix[rx][ry] = 0 ;
                                    toRemoveCount = .4f;
                                }
                            }
                        }else if(mShowMoves){
                            // Tapping the figure back to the square it just came from undoes the
                            // last recorded move instead of adding one. The history stores the
                            // origin square and the figure number, so a match on both pops one
                            // entry. Moves are counted only while they are shown.
                            if (mMoves > 0 && mMoveHistory[mMoves-1][2] == f.number
                                    && mMoveHistory[mMoves-1][0]==x && mMoveHistory[mMoves-1][1] == y){
                                mMoves--;
                            } else {
                                mMoveHistory[mMoves][0] = (int) f.sx;
                                mMoveHistory[mMoves][1] = (int) f.sy;
                                mMoveHistory[mMoves][2] = f.number;
                                mMoves ++;
                            }
                        }
                        // The label is refreshed after every committed move, undo included.
                        if(mShowMoves){
                            aMoves.set("" + mMoves);
                        }
                        // Runs only after a drop that changed cells.
                        checkWin();
                    }
                    doDraw = true;
                }
                break;
        }
        return false;
    }


    /**
     * Bounds test for the w by h board; the off-board holding columns and the tile margin fail it.
     */
    private boolean inTable(int x, int y) {
        return x>=0 && x<w && y>= 0 && y<h;
    }

    /**
     * Tests run in order: move limit, exact goal match, three mirrored matches, fill test, put-all
     * test and the rule 2 dead-end check. Each later test runs only if the ones before failed, and
     * any pass loads the next level.
     */
    private void checkWin() {
        // Going over the limit resets at once and skips all win tests.
        if(mShowMoves && mMoves > mMaxMoves){
            FieldLayout.play(FieldLayout.sndEvilLaff);
            reset();
            return;
        }
        boolean win = true;
        for(int y=0;y<h && win;y++){
            for(int x=0;x<w;x++){
                if(mGameMatrix[x][y] != mFinishMatrix[x][y]){
                    win = false;
                    break;
                }
            }
        }

        // Left-right mirror: with w = 5, game column 0 is compared with goal column 4.
        if(!win && mMirrorCheck){
            win = true;
            for(int y=0;y<h && win;y++){
                for(int x=0;x<w;x++){
                    if(mGameMatrix[x][y] != mFinishMatrix[w-x-1][y]){
                        win = false;
                        break;
                    }
                }
            }
        }

        // Top-bottom mirror of the goal.
        if(!win && mMirrorCheck){
            win = true;
            for(int y=0;y<h && win;y++){
                for(int x=0;x<w;x++){
                    if(mGameMatrix[x][y] != mFinishMatrix[x][h-y-1]){
                        win = false;
                        break;
                    }
                }
            }
        }

        // Both axes mirrored, i.e. the goal turned by 180 degrees.
        if(!win && mMirrorCheck){
            win = true;
            for(int y=0;y<h && win;y++){
                for(int x=0;x<w;x++){
                    if(mGameMatrix[x][y] != mFinishMatrix[w-x-1][h-y-1]){
                        win = false;
                        break;
                    }
                }
            }
        }

        // Passes when every cell is either beaten or occupied and every figure is on the board. It
        // reads mBeatMatrix, which exists only after checkHighLight has run.
        if(!win && mCheckEmptyFill){
            win = true;
            int onBoardCount = 0;
            for(int y=0;y<h && win;y++){
                for(int x=0;x<w;x++){
                    if(mBeatMatrix[x][y] == 0 && mGameMatrix[x][y] == 0){
                        win = false;
                        break;
                    }
                    if(mGameMatrix[x][y] != 0) onBoardCount ++;
                }
            }
            // Example: 8 figures with one still off the board gives onBoardCount 7, so the test
            // fails.
            if(win && onBoardCount != mGameFigures.size()){
                win = false;
            }
        }
        // Passes when no FigureSprite in the sprite cache lies outside the board.
        if(!win && mCheckPutAll){
            win = true;
            for(int i=0;i<mSpriteMaxIndex;i++){
                if(mSpriteCache[i]!=null && mSpriteCache[i] instanceof FigureSprite
                        && (mSpriteCache[i].x <0 || mSpriteCache[i].x >=w
                        || mSpriteCache[i].y < 0 || mSpriteCache[i].y >= h)){
                    win = false;
                    break;
                }
            }
        }
        // Scans every occupied cell for any target within two cells that canDoMove accepts, with
        // attack checks off; the labelled break stops at the first legal move. If none exists, the
        // laugh plays and step resets the level 2 seconds later.
        if(!win && mMoveRules == 2){
            boolean hasmoves = false;
            checking:
            for(int y=0;y<h;y++){
                for(int x=0;x<w;x++){
                    if(mGameMatrix[x][y] == 0) continue;
                    for(int iy=y-2;iy<=y+2;iy++)
                    for(int ix=x-2;ix<=x+2;ix++){
                        if(x == ix && y == iy ) continue;
                        Sprite s = getSpriteMidByPos(x+0.5f, y+.5f, null);
                        if(s==null) continue;
                        hasmoves = canDoMove((FigureSprite)s, x, y, ix, iy, false, false);
                        if(hasmoves) break checking;
                    }
                }
            }
            if(!hasmoves){
                FieldLayout.play(FieldLayout.sndEvilLaff);
                resetTimer = 2;
            }
        }

        if(win) {
            FieldLayout.play(FieldLayout.sndOuch);
            mParent.loadNextLevel();
        }
    }

    /**
     * Decides whether f may go from (sx, sy) to (x, y). checkAttack adds the underAttack test;
     * forcecheck applies the figure rules even when free placement is on, which underAttack relies
     * on.
     */
    private boolean canDoMove(FigureSprite f, int sx, int sy, int x, int y, boolean checkAttack, boolean forcecheck) {
        boolean ok;
        // Off-board targets are allowed only when moving outside is enabled, and then only onto a
        // spot no other figure holds.
        if(!inTable(x, y)){
            if(mCanMoveOutside){
                Sprite s = getSpriteByPos(x+0.5f, y+.5f, f);
                if(s != null) return false;
            }
            ok = mCanMoveOutside;
        }else{
            // An occupied or unusable cell is legal only when it is the origin itself, so hovering
            // back home stays untinted.
            if(mGameMatrix[x][y] != 0 || mTileMatrix[x][y] == 0) {
                if(sx == x && sy == y) return true;
                return false;
            }
            ok = false;
            // With free placement, any empty usable cell passes without figure rules.
            if(mCanMoveOutside && !forcecheck){
                ok = true;
            }else{
                // Figure rules; ids without a case leave ok false and are rejected. Ids 1 and 5
                // need equal x and y distances, with no check of the cells between.
                switch(f.id){
                    case 1:case 5:
                        if(Math.abs(sx - x) == Math.abs(sy - y)) ok = true;
                        else ok = false;
                        break;
                    case 2:case 6:
                        if(mMoveRules == 0){
                            // Rule 0: straight line of at most 2 cells, e.g. (0,0) to (0,2)
                            // passes, (0,0) to (0,3) fails.
                            if((sx == x || sy == y) && Math.abs(sx - x) <= 2 && Math.abs(sy - y) <= 2) ok = true;
                            else ok = false;
                        }else if(mMoveRules == 2){
                            // Rule 2: a jump of exactly 2 cells straight or diagonal, e.g. (2,2)
                            // to (4,2) or (4,4), and only over an occupied middle cell.
                            if((sx == x || sy == y) && (Math.abs(sx - x)==2 || Math.abs(sy - y) == 2)) ok = true;
                            else ok = false;
                            if(!ok){
                                if(Math.abs(sx - x) == Math.abs(sy - y) && Math.abs(sy - y) == 2) ok = true;
                                else ok = false;
                            }
                            if(ok){
                                int rx = (sx != x? Math.min(sx, x)+1: x);
                                int ry = (sy != y? Math.min(sy, y)+1: y);
                                if(mGameMatrix[rx][ry] == 0) ok = false;
                                else ok = true;
                            }
                        }else if(mMoveRules == 1){
                            // Rule 1: straight line of at most 2 cells, or a 3-cell horizontal
                            // move under the count test below.
                            if((sx == x || sy == y)) ok = true;
                            else ok = false;
                            if(ok){
                                if(Math.abs(sx - x) <= 2 && Math.abs(sy - y) <= 2) ok = true;
                                else ok = false;
                                // The count covers the four cells from origin to target; the
                                // target is empty and the origin still holds the dragged figure,
                                // so 3 needs both cells between filled, e.g. (0,1) to (3,1) with
                                // (1,1) and (2,1) occupied.
                                if(!ok && Math.abs(sx - x) == 3){
                                    int count=0;
                                    for(int j=Math.min(sx,x);j<=Math.max(sx,x);j++){
                                        if(mGameMatrix[j][y] != 0) ++count;
                                    }
                                    if(count == 3) ok=true;
                                    else ok=false;
                                }
                            }
                        }
                        break;
                }
                if(!ok) return false;
                switch(f.id){
                    default:
                        if(ok) ;
                        else return false;
                        break;
                }
            }
            // With attack checking, the result becomes whether the target is safe; ids below 7
            // form one side, so id 3 is attacked by ids above 6.
            if(checkAttack){
                if(underAttack(f, x, y, f.id < 7))
                    ok = false;
                else
                    ok = true;
            }
        }

        return ok;
    }

    /**
     * Rebuilt from scratch on each call. Patterns ignore blocking figures, and ids 1 and 7 mark
     * nothing because no case covers them.
     */
    private void checkHighLight() {
        mBeatMatrix = new byte[w][h];
        for(int y=0;y<h;y++){
            for(int x=0;x<w;x++){
                if(mGameMatrix[x][y] != 0){
                    switch(mGameMatrix[x][y]){
                        // Ids 2 and 8 mark every empty cell in their row and column.
                        case 2: case 8:
                            int i;
                            for(i=0;i<w;i++)
                                if(mGameMatrix[i][y] == 0) mBeatMatrix[i][y]=1;
                            for(i=0;i<h;i++)
                                if(mGameMatrix[x][i] == 0) mBeatMatrix[x][i]=1;
                            break;
                        // Ids 3 and 9 mark the eight cells offset by (±2,±1) and (±1,±2), each
                        // bounds-checked, whether empty or not.
                        case 3: case 9:
                            if(x+2<w && y+1<h)mBeatMatrix[x+2][y+1]=1;
                            if(x+2<w && y-1>=0)mBeatMatrix[x+2][y-1]=1;
                            if(x-2>=0 && y+1<h)mBeatMatrix[x-2][y+1]=1;
                            if(x-2>=0 && y-1>=0)mBeatMatrix[x-2][y-1]=1;
                            if(x+1<w && y+2<h)mBeatMatrix[x+1][y+2]=1;
                            if(x+1<w && y-2>=0)mBeatMatrix[x+1][y-2]=1;
                            if(x-1>=0 && y+2<h)mBeatMatrix[x-1][y+2]=1;
                            if(x-1>=0 && y-2>=0)mBeatMatrix[x-1][y-2]=1;
                            break;
                        // Ids 4 and 10 mark all four diagonals up to min(w, h) - 1 steps; step 0
                        // marks their own cell.
                        case 4: case 10:
                            for(i=0;i<Math.min(w, h);i++){
                                if(x+i<w && y+i<h)mBeatMatrix[x+i][y+i]=1;
                                if(x+i<w && y-i>=0)mBeatMatrix[x+i][y-i]=1;
                                if(x-i>=0 && y-i>=0)mBeatMatrix[x-i][y-i]=1;
                                if(x-i>=0 && y+i<h)mBeatMatrix[x-i][y+i]=1;
                            }
                            break;
                        // Ids 5 and 11 mark the diagonals plus the empty cells of their row and
                        // column.
                        case 5: case 11:
                            for(i=0;i<Math.min(w, h);i++){
                                if(x+i<w && y+i<h)mBeatMatrix[x+i][y+i]=1;
                                if(x+i<w && y-i>=0)mBeatMatrix[x+i][y-i]=1;
                                if(x-i>=0 && y-i>=0)mBeatMatrix[x-i][y-i]=1;
                                if(x-i>=0 && y+i<h)mBeatMatrix[x-i][y+i]=1;
                            }
                            for(i=0;i<w;i++)
                                if(mGameMatrix[i][y] == 0) mBeatMatrix[i][y]=1;
                            for(i=0;i<h;i++)
                                if(mGameMatrix[x][i] == 0) mBeatMatrix[x][i]=1;
                            break;
                        // Ids 6 and 12 mark the empty cells of the 3 by 3 block around them.
                        case 6: case 12:
                            for(int ny=y-1;ny<=y+1;ny++)
                                for(int nx=x-1;nx<=x+1;nx++)
                                    if(nx >= 0 && nx<w && ny>=0 && ny<h)
                                        if(mGameMatrix[nx][ny] == 0)
                                            mBeatMatrix[nx][ny]=1;
                            break;
                    }
                }
            }
        }
        doDraw = true;
    }

    /**
     * Scans each cell centre for a figure other than mover, so the mover never counts against
     * itself, and asks canDoMove with forcecheck on and attack checks off whether it reaches (x,
     * y). Only figures of the other side count, or every figure when mUnderAllAtack is set.
     */
    private boolean underAttack(Sprite mover, int x, int y, boolean white) {
        FigureSprite f;
        for(int my = 0; my < h; my ++){
            for(int mx = 0; mx < w; mx ++){
                Sprite s = getSpriteByPos(mx+.5f, my+.5f, mover);
                if(s != null ){
                    f = (FigureSprite)s;
                    if((white && f.id > 6 || !white && f.id < 7 || mUnderAllAtack)
                            && canDoMove(f, mx, my, x, y, false, true)) return true;
                }
            }
        }

        return false;
    }

    @Override
    public void step(float elapsed){
        // Counts down the capture delay and removes the jumped sprite once it runs out.
        if(toRemove != null && toRemoveCount > 0){
            toRemoveCount -= elapsed;
            if(toRemoveCount <= 0){
                removeSprite(toRemove);
                toRemove = null;
            }
        }
        // A pending dead-end reset fires once its 2 seconds have passed.
        if(resetTimer > 0){
            resetTimer -= elapsed;
            if(resetTimer <= 0){
                reset();
            }
        }
        super.step(elapsed);
    }


    /**
     * Figure with three positions: current x, y; start ix, iy that reset restores; and drag origin
     * sx, sy. Ids above 6 render with lightRender.
     */
    class FigureSprite extends Sprite{
        /**
         * 1-based creation index, stored in the move history to match undo drops.
         */
        int number;
        float ix, iy;
        float sx, sy;
        public FigureSprite(Sprite s, BaseLevel owner,int id, float x, float y) {
            super(s.crop, s.name, s.rows, s.cols, s.w, s.h, id, owner);
            this.x = x;
            this.y = y;
            ix = x; iy = y;
            sx = x; sy = y;
            lightRender = id > 6;
        }

        @Override
        public void draw(GL10 gl) {
            super.draw(gl);
        }

        @Override
        public FigureSprite clone(int id,float x, float y){
            // Copies this sprite's frame data with a new id and position, which also becomes its
            // start and drag origin.
            return new FigureSprite(this, owner, id,x,y);
        }

        public void savedPos(float x, float y){
            sx=x;sy=y;
        }
    }

    @Override
    public boolean load() {
        mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_4);
        // All parsing and sprite building run only if the base load succeeds; the view setup below
        // runs either way and load returns true.
        if(super.load()){
            // Properties
            mCheckUnderAtack = "true".equals(p.getProperty("under_atack"));
            mCanMoveOutside = "true".equals(p.getProperty("move_outside"));
            mMirrorCheck = "true".equals(p.getProperty("mirror_check"));
            mHighLightTarget = "true".equals(p.getProperty("highlight_target"));
            mCheckPutAll = "true".equals(p.getProperty("put_all"));
            mUnderAllAtack = "true".equals(p.getProperty("under_all_atack"));
            mCheckEmptyFill = "true".equals(p.getProperty("check_empty_fill"));

            mShowMoves = "true".equals(p.getProperty("show_moves"));
            mMoveRules = Integer.parseInt(p.getProperty("move_rules","0"));
            if(mShowMoves){
                aMoves = new AngleString(Game.mainBigFont,"0",0,0,1);
                mMoveX = Float.parseFloat(p.getProperty("moves_x","0"));
                mMoveY = Float.parseFloat(p.getProperty("moves_y","0"));
                mMaxMoves = Integer.parseInt(p.getProperty("min_moves","0"));
                // Counter, position, limit and history exist only when moves are shown.
                mMoveHistory = new int[mMaxMoves+1][3];
            }

            //Build Data
            Sprite tileBlack = getSpriteByName("black");
            Sprite tileWhite = getSpriteByName("white");
            Sprite tileBlackG = getSpriteByName("black_g");
            // Half-transparent variants mark unusable and off-board cells.
            tileBlackG.a = 0.5f;
            Sprite tileWhiteG = getSpriteByName("white_g");
            tileWhiteG.a = 0.5f;
            Sprite tileMid = getSpriteByName("mid");
            mTarget = getSpriteByName("target");
            if(mTarget != null)mTarget.lightRender=true;
            mInitMatrix = new byte[w][h];
            mFinishMatrix = new byte[w][h];
            mGameMatrix = new byte[w][h];
            mTileMatrix = new byte[w][h];
            byte tile_overlay[][] = new byte[w][h];
            String[] init_data, finish_data, line_data, tile_overlay_data;
            //fill Data
            for(int y= 0; y < h; y++){
                // Init data
                init_data = p.getProperty("init_"+y).split(",");
                finish_data = p.getProperty("finish_"+y).split(",");
                line_data = p.getProperty("line_"+y).split(",");
                // An overlay is used only if tile_0 exists, and then tile_y must exist for every
                // row.
                tile_overlay_data = p.getProperty("tile_0") != null ? p.getProperty("tile_"+y).split(",") : null;
                for(int x = 0; x < w; x++){
                    mInitMatrix[x][y] = Byte.parseByte(init_data[x].trim());
                    mGameMatrix[x][y] = mInitMatrix[x][y];
                    mFinishMatrix[x][y] = Byte.parseByte(finish_data[x].trim());
                    mTileMatrix[x][y] = Byte.parseByte(line_data[x].trim());
                    if(tile_overlay_data != null)
                        tile_overlay[x][y] = Byte.parseByte(tile_overlay_data[x].trim());
                }
            }
            //init Figure sources
            for(int i=1;i<13;i++){
                Sprite f = getSpriteByName("fig_"+i);
                if(f!=null){
                    mFigureSource[i] = new FigureSprite(f,this, f.id, 0, 0);
                }
            }
            //fill tile layer
            for(int y=-4;y<h+4;y++)
                for(int x=-4;x<w+4;x++){
                    boolean disabled = (y < 0 || y >= h || x < 0 || x>=w || mTileMatrix[x][y]==0);
                    Sprite s = null;
                    // Overlay values 1 to 5 choose a tile; other values fall through to the
                    // checkerboard.
                    if(tile_overlay != null && s==null && inTable(x, y) && tile_overlay[x][y] != 0){
                        switch (tile_overlay[x][y]){
                            case 1: s = tileBlack.clone(0,x,y);break;
                            case 2: s = tileWhite.clone(0,x,y);break;
                            case 3: s = tileBlackG.clone(0,x,y);break;
                            case 4: s = tileWhiteG.clone(0,x,y);break;
                            case 5: s = tileMid.clone(0,x,y);break;
                        }
                    }
                    if(s == null){
                        // Equal x and y parity gives a white tile: (0,0) white, (1,0) black.
                        // Java's -1 % 2 is -1, so negative cells keep the pattern.
                        if(y % 2 == 0 && x % 2 == 0 || y % 2 != 0 && x % 2 != 0){
                            if(disabled) s = tileWhiteG.clone(0,x,y);
                            else s = tileWhite.clone(0,x,y);
                        }else{
                            if(disabled) s = tileBlackG.clone(0,x,y);
                            else s = tileBlack.clone(0,x,y);
                        }
                    }
                    // Off-board tiles grow more opaque away from the centre column: with w = 8, x
                    // = -4 gives 0.2 + 0.07 * 8 = 0.76.
                    if(!inTable((int)s.x, (int)s.y)){
                        s.a=.2f;
                        s.a+=.07f*Math.abs(w/2.0f-s.x);
                    }
                    // Tiles are made unclickable, so touches are meant for figures only.
                    s.setClickable(false);
                    addSprite(s);
                }

            // Board figures are numbered row by row from 1, and off-board figures continue the
            // sequence.
            int num = 1;
            //create Figure sprites
            for(int y=0;y<h;y++)
                for(int x=0;x<w;x++){
                    if(mInitMatrix[x][y] != 0){
                        FigureSprite f = mFigureSource[mInitMatrix[x][y]].clone(mInitMatrix[x][y],x,y);
                        f.number = num++;
                        mGameFigures.add(f);
                        addSprite(f);
                    }
                }
            // Off-board figures fill column -1 from the top, then columns w, w+1 and on. Example:
            // h = 4 and six figures gives (-1,0) to (-1,3), then (w,0) and (w,1).
            if(p.getProperty("out_figures") != null){
                String[] figures = p.getProperty("out_figures").split(",");
                int outx = -1, outy = 0;
                for(String fig : figures){
                    byte fnum = Byte.parseByte(fig.trim());
                    FigureSprite f = mFigureSource[fnum].clone(fnum,outx,outy);
                    outy++;
                    f.number = num++;
                    mGameFigures.add(f);
                    addSprite(f);
                    if(outy == h){
                        outy = 0;
                        if(outx < w) outx = w;
                        else outx++;
                    }
                }
            }
        }
        // The view spans the board plus 5 cells each side, covering the 4-cell tile margin.
        viewLeft = -5;
        viewPreferLeft = -5;
        viewTop = -5;
        viewPreferTop = -5;
        viewRight = w + 5;
        viewBottom = h + 5;
        SCALE_MODE = 0;
        mFixedScale = 0.9f;
        mParent.SetScaleMode(ScaleMode.FixedScreen);
        return true;
    }

    @Override
    public void reloadTextures() {
        // Creates the same texture that load creates.
        mDataTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.data_4);
    }

    @Override
    public void relayout() {
        // nothing
    }

    @Override
    public void reset() {
        toRemove=null;
        toRemoveCount=0;
        resetTimer = 0;
        // Before load has built the matrices there is nothing to restore.
        if(mGameMatrix == null || mInitMatrix == null) return;
        //Reset GameField
        for(int y = 0; y < h; y ++){
            for(int x = 0; x < w; x ++){
                mGameMatrix[x][y] = mInitMatrix[x][y];
                if(mBeatMatrix != null) mBeatMatrix[x][y] = 0;
            }
        }
        mMoves = 0;
        mPrevious = null;
        if(aMoves!=null) aMoves.set("0");
        //reset Figures positions
        for(FigureSprite fs : mGameFigures){fs.moveTo = false; removeSprite(fs);}
        for(FigureSprite fs : mGameFigures){addSprite(fs);fs.x = fs.ix;fs.y = fs.iy;}
        doDraw = true;
    }

    @Override
    public void release() {
        // Frees the texture created by load or reloadTextures.
        Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mDataTexture);
    }
}
