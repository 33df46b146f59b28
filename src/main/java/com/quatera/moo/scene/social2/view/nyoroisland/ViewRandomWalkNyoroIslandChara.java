/*
 * Moves a non-touchable character around a friend's island in a loop of short straight walks and
 * pauses. randomPosition places it on a random walkable tile and starts the loop. Each finished
 * moveTo calls nextNormalAction, which picks another walk until walkCount exceeds walkMax, then a
 * 4 to 6 second wait that resets the count and walks again. When a walk finds no open direction,
 * stop is set and act retries on the next frame. Drawing is skipped while the island is in layout
 * mode, and the queue, effect and timestamp operations from IRandomWalkChara throw
 * UnsupportedOperationException.
 */
package com.quatera.moo.scene.social2.view.nyoroisland;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.farm.farmlayer.chara.IRandomWalkChara;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandLogic;
import com.quatera.moo.scene.farm.nyoro.chara.IslandChara;

import java.util.concurrent.Callable;

public class ViewRandomWalkNyoroIslandChara extends IslandChara implements IRandomWalkChara {
    /**
     * Bounds in seconds for the random pause drawn in nextRandomWait.
     */
    private final float WAIT_TIME_MIN = 4f;
    private final float WAIT_TIME_MAX = 6f;
    private final Array<Callable<Action>> actionFactoryQueue = new Array<>();
    private Action currentQueueAction;
    /**
     * Walks taken since the last pause; only nextRandomWait resets it to zero.
     */
    private int walkCount;
    /**
     * Walk limit, drawn from 3 to 6 on construction and again before each walk, so every check
     * compares against a fresh value.
     */
    private int walkMax;
    private boolean randomWalkMode = true;

    private final GameData friendGameData;
    private final NyoroIslandLogic nyoroIslandLogic;

    public ViewRandomWalkNyoroIslandChara(AssetManager assetManager, GameData friendGameData, NyoroIslandLogic nyoroIslandLogic, int tileId) {
        super(assetManager, tileId);
        this.friendGameData = friendGameData;
        this.nyoroIslandLogic = nyoroIslandLogic;
        resetWalkMax();
        // Both the actor and its chara layer are excluded from hit detection, so taps on the
        // island never land on this character.
        this.setTouchable(Touchable.disabled);
        this.charaLayer.setTouchable(Touchable.disabled);
        TextureAtlas.AtlasSprite layer1 = stay.layer1;
    }

    @Override
    public void act(float delta) {
        // stop is true after a walk found no open tile, so the walk/wait chain restarts here each
        // frame until one succeeds.
        if (randomWalkMode && stop) {
            nextNormalAction();
        }
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float alpha) {
        if (nyoroIslandLogic.isLayoutMode()) {
            return;
        }
        super.draw(batch, alpha);
    }

    @Override
    public Action getCurrentQueueAction() {
        return currentQueueAction;
    }

    @Override
    public Callable<Action> createEffect4Action(TileData tile, Array<AnimationLink> animationList, boolean showAlways, Runnable start, Runnable end) {
        // The IRandomWalkChara operations that would add, remove or build queued actions throw
        // unconditionally, because this character's actions come only from its own walk and wait
        // loop.
        throw new UnsupportedOperationException("友達の島の徘徊キャラはeffect4アクションは作らない");
    }

    /**
     * ランダムな歩行可能座標を選択して歩行状態にする
     */
    public void randomPosition() {
        int tryCount = 0;
        // Up to 200 attempts: y is drawn from 1 to 130 and x from the open x-range the island
        // logic reports for that row, and a tile that fails isWalk is discarded.
        while (tryCount < 200) {
            tryCount++;
            final int y = MathUtils.random(1, 130);
            final int[] range = nyoroIslandLogic.getOpenableTileAreaXRange(y);
            final int x = MathUtils.random(range[0], range[1]);
            if (!nyoroIslandLogic.isWalk(friendGameData, x, y)) {
                continue;
            }
            float[] pos = PositionUtil.NyoroIsland.INSTANCE.getPosition(x, y);
            // Align.bottom puts the actor's bottom-centre on the tile position.
            setPosition(pos[0], pos[1], Align.bottom);
            nextNormalAction();
            Logger.debug(chara.getName(Lang.JA) + "x=" + pos[0] + ",y=" + pos[1] + "tileX=" + x + "tileY=" + y);
            return;
        }
        // Fallback when all 200 draws miss: a fixed tile, with no action started here.
        float[] pos = PositionUtil.NyoroIsland.INSTANCE.getPosition(64, 69);
        setPosition(pos[0], pos[1], Align.bottom);
    }

    @Override
    public void addQueue(Callable<Action> task) {
        throw new UnsupportedOperationException("友達の島の徘徊キャラに外からアクション追加できない");
    }

    @Override
    public int getActionFactoryQueueSize() {
        return actionFactoryQueue.size;
    }

    @Override
    public void cancelAction(Callable<Action> task) {
        throw new UnsupportedOperationException("友達の島の徘徊キャラのアクションを外から削除できない");
    }

    @Override
    public EmoState getEmoVisible() {
        return EmoState.HIDE;
    }

    @Override
    public void setLastEffectTime(long timeStamp) {
        throw new UnsupportedOperationException("友達の島の徘徊キャラにlastEffectTimeを設定はできない");
    }

    void nextNormalAction() {
        // Strictly greater: if walkCount is 5 and the last walk drew walkMax 4, a pause follows;
        // if it drew 6, another walk follows.
        if (walkCount > walkMax) {
            nextRandomWait();
        } else {
            nextRandomWalk();
        }
    }

    void nextRandomWalk() {
        walkCount++;
        resetWalkMax();
        // The tile under the actor's bottom-centre, which is then shifted down by one on each
        // axis.
        int[] tiles = PositionUtil.NyoroIsland.INSTANCE.getTilePosition(this.getX() + current.getWidth() / 2f, this.getY(), 1.0f);
        int tileX = tiles[0] - 1;
        int tileY = tiles[1] - 1;
        // dir 0 and 1 step y down or up, 2 and 3 step x down or up; range is the intended walk
        // length of 3 to 6 tiles.
        int dir = MathUtils.random(3);
        int range = MathUtils.random(3, 6);
        int nowRange = 0;
        // Tries at most four directions, starting at the random one and rotating 0→1→2→3→0; the
        // first with at least one walkable step wins and keeps its dir. Example: dir 2, range 5,
        // tileX 10, tiles 9 and 8 walkable and 7 not, gives nowRange 2.
        for (int i = 0; i < 4; i++) {
            int dx = 0;
            int dy = 0;
            switch (dir) {
                case 0:
                    dy = -1;
                    break;
                case 1:
                    dy = 1;
                    break;
                case 2:
                    dx = -1;
                    break;
                case 3:
                    dx = 1;
                    break;
            }

            int ntx = tileX;
            int nty = tileY;
            for (nowRange = 0; nowRange < range; nowRange++) {
                ntx += dx;
                nty += dy;
                // Stepping stops at the 168 by 132 grid edge or at the first tile that is not
                // walkable, so nowRange counts only the open tiles in a row.
                if (ntx >= 0 && ntx < 168 && nty >= 0 && nty < 132 && nyoroIslandLogic.isWalk(friendGameData, ntx, nty)) {
                    continue;
                } else {
                    break;
                }
            }

            if (nowRange > 0) {
                break;
            } else {
                if (++dir >= 4) {
                    dir = 0;
                }
            }
        }

        if (nowRange > 0) {
            // Replays the winning direction nowRange times; in the example tileX goes from 10 to
            // 8.
            for (int i = 0; i < nowRange; i++) {
                switch (dir) {
                    case 0:
                        tileY--;
                        break;
                    case 1:
                        tileY++;
                        break;
                    case 2:
                        tileX--;
                        break;
                    case 3:
                        tileX++;
                        break;
                }
            }

            final float[] pos = PositionUtil.NyoroIsland.INSTANCE.getPosition(tileX, tileY);
            // Subtracting half the width centres the sprite on the target, matching the centre
            // used to read the start tile; the completion callback continues the loop.
            this.moveTo(pos[0] - current.getWidth() / 2f, pos[1], -1f, new Runnable() {
                @Override
                public void run() {
                    nextNormalAction();
                }
            });

            // false keeps act from starting another walk while this move runs; true makes act
            // retry on the next frame.
            this.stop = false;
        } else {
            this.stop = true;
        }
    }

    private void resetWalkMax() {
        walkMax = MathUtils.random(3, 6);
    }

    private void nextRandomWait() {
        // Resets the count so the next run of walks starts from zero.
        walkCount = 0;
        SequenceAction action = Actions.sequence();

        addWaitAction(action, MathUtils.random(WAIT_TIME_MIN, WAIT_TIME_MAX), new Runnable() {
            @Override
            public void run() {
                // Calls nextRandomWalk directly, so every pause is followed by at least one walk
                // attempt.
                nextRandomWalk();
            }
        });
        // Clearing first drops any pending move or wait so only this sequence runs.
        clearActions();
        addAction(action);
    }
}
