/*
 * Draws a treasure image whose atlas region is picked by an MBoxMode, with a four-frame sparkle
 * image looping on top of it. The group is 1x1 and does not take touches, and both images are
 * placed with PositionUtil.setCenter at 0, 0. setMode swaps only the treasure region; the sparkle
 * loop keeps running.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class MBoxImage extends Group {

    /**
     * Each mode maps to an atlas key in getKey: NORMAL to treasure1, NORMAL_LOCK to treasure2,
     * RARE to treasure3, RARE_LOCK to treasure4.
     */
    public enum MBoxMode {
        NORMAL,
        NORMAL_LOCK,
        RARE,
        RARE_LOCK
    }

    private final RootStage rootStage;
    private final AtlasImage treasureImage;
    private MBoxMode mode;

    public MBoxImage(final RootStage rootStage, MBoxMode mode) {
        super();
        this.rootStage = rootStage;

        this.mode = mode;

        // The group is 1x1 and untouchable, so input passes through it to whatever lies beneath.
        setSize(1, 1);
        setTouchable(Touchable.disabled);

        TextureAtlas scrollatlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2);

        TextureAtlas.AtlasRegion region = scrollatlas.findRegion(getKey(mode));
        treasureImage = new AtlasImage(region);
        addActor(treasureImage);
        // Both images are scaled by the reciprocal of SOCIAL2_SCALE before they are placed.
        treasureImage.setScale(1f / TextureAtlasConstants.SOCIAL2_SCALE);
        PositionUtil.setCenter(treasureImage, 0, 0);

        // sparkle effect cycling through four frames
        final TextureAtlas.AtlasRegion[] regions = new TextureAtlas.AtlasRegion[4];
        // Array index i holds the region whose name ends in i + 1, so indices 0 to 3 hold frames 1
        // to 4.
        for (int i = 0; i < regions.length; i++)
            regions[i] = scrollatlas.findRegion("social_eggeffe-" + (i + 1));
        final AtlasImage kira = new AtlasImage(regions[0]);
        addActor(kira);
        kira.setScale(1f / TextureAtlasConstants.SOCIAL2_SCALE);
        PositionUtil.setCenter(kira, 0, 0);
        // Each frame is shown for 0.15s, giving a 0.6s cycle that repeats forever. The action is
        // attached to this group, so it runs whenever the group is acted on.
        addAction(Actions.forever(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        kira.updateAtlasRegion(regions[0]);
                    }
                }),
                Actions.delay(0.15f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        kira.updateAtlasRegion(regions[1]);
                    }
                }),
                Actions.delay(0.15f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        kira.updateAtlasRegion(regions[2]);
                    }
                }),
                Actions.delay(0.15f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        kira.updateAtlasRegion(regions[3]);
                    }
                }),
                Actions.delay(0.15f)
        )));
    }

    /**
     * Scale and centering are applied again after the region changes, because the new region may
     * have a different size.
     */
    public void setMode(MBoxMode mode) {
        this.mode = mode;
        TextureAtlas scrollatlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2);
        TextureAtlas.AtlasRegion region = scrollatlas.findRegion(getKey(mode));
        treasureImage.updateAtlasRegion(region);
        treasureImage.setScale(1f / TextureAtlasConstants.SOCIAL2_SCALE);
        PositionUtil.setCenter(treasureImage, 0, 0);
    }

    public MBoxMode getMode() {
        return mode;
    }

    /**
     * NORMAL and any other unlisted mode fall through to treasure1. A null mode throws a
     * NullPointerException at the switch.
     */
    private String getKey(MBoxMode mode) {
        switch(mode) {
            case NORMAL_LOCK:
                return "treasure2";
            case RARE:
                return "treasure3";
            case RARE_LOCK:
                return "treasure4";
            default:
                return "treasure1";
        }
    }
}
