/*
 * Shows one travel character as a group of three stacked pose images (walking, standing, smile),
 * plus a hidden icon backdrop and a bonus emote. The start methods pick which pose is visible, and
 * setFlip mirrors all three poses together. Each frame, act compares the cached id with
 * model.chara.id. When the model now points at another character, act rebuilds the poses and keeps
 * their flip and visibility. The emote's repeating action re-chooses its icon when the character
 * or the model's explore id changes, so this actor follows changes made to the model elsewhere.
 */
package com.quatera.moo.scene.travel.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.travel.model.TravelCharacterModel;

public class TravelCharacter extends Group {
    /**
     * Pose numbers passed to CharaImage to choose the walking, standing and smile art.
     */
    private static final int WALKING = 1;
    private static final int STANDING = 7;
    private static final int SMILE = 8;
    public final TravelCharacterModel model;
    private final RootStage rootStage;
    /**
     * Id of the character the current pose images were built for; compared against the model each
     * frame to detect a swap.
     */
    private int id;
    /**
     * Explore id the emote was last chosen for; it starts at 0, so the first check re-chooses the
     * icon once the model reports a nonzero explore id.
     */
    private int exploreId;
    private CharaImage walking;
    private CharaImage standing;
    private CharaImage smile;
    private AtlasImage background;
    final EmoObject emo;

    public TravelCharacter(RootStage rootStage, TravelCharacterModel model) {
        this.rootStage = rootStage;
        this.model = model;
        this.id = model.chara.id;

        this.setSize(100, 200);
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        this.background = new AtlasImage(common.findRegion("common_icon_chara"));
        // The group's final size is the scaled size of the backdrop icon, replacing the 100 by 200
        // set just before.
        setSize(background.getWidth() * background.getScaleX(), background.getHeight() * background.getScaleY());
        this.addActor(background);
        PositionUtil.setCenter(background, 0, 0);
        this.background.setVisible(false);

        this.emo = new EmoObject(rootStage, EmoObject.EmoType.EXCLAMATION);
        this.addActor(emo);
        emo.setScale(emo.getScaleX() * 0.7f);
        this.emo.setVisible(false);
        PositionUtil.setAnchor(emo, Align.center, 50, 120);
        // Runs every frame while the emote is attached. The emote is a child, so super.act in act
        // runs this before act refreshes id, and a character swap is still visible here as an id
        // mismatch. The icon is only re-evaluated on an id or explore change, so a bonus flag that
        // changes on its own keeps the old icon. Item bonus wins over meet bonus.
        emo.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                int exploreId = model.getExploreId();
                if(id != model.chara.id || TravelCharacter.this.exploreId != exploreId) {
                    TravelCharacter.this.exploreId = exploreId;
                    if (model.isItemBonus()) {
                        showNewIcon(EmoObject.EmoType.LIGHT);
                    } else if (model.isMeetBonus()) {
                        showNewIcon(EmoObject.EmoType.EXCLAMATION);
                    } else {
                        emo.setVisible(false);
                    }
                }
            }
            private void showNewIcon(EmoObject.EmoType emoType) {
                emo.setVisible(true);
                emo.setEmoType(emoType);
            }
        })));
        this.update();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if(id == model.chara.id) {
        } else {
            this.id = model.chara.id;
            update();
        }
    }

    /**
     * Replaces each pose with a new image for the model's current character. Each replacement
     * takes the old image's flip and visibility. On the first build all three default to unflipped
     * and visible, so callers then choose one with a start method. Each image is shrunk to 0.83 of
     * its own scale and anchored at the bottom of the group origin so the poses overlap.
     */
    private void update() {
        { //walking update
            boolean isFlip = false;
            boolean isVisible = true;
            if (walking != null) {
                walking.remove();
                isFlip = walking.isFlip();
                isVisible = walking.isVisible();
            }
            this.walking = new CharaImage(rootStage.assetManager, model.chara, WALKING);
            walking.setScale(walking.getScaleX() * 0.83f);
            walking.setFlip(isFlip);
            walking.setVisible(isVisible);
            this.addActor(walking);
            PositionUtil.setAnchor(walking, Align.bottom, 0, 0);
        }

        { //standing update
            boolean isFlip = false;
            boolean isVisible = true;
            if (standing != null) {
                standing.remove();
                isFlip = standing.isFlip();
                isVisible = standing.isVisible();
            }
            this.standing = new CharaImage(rootStage.assetManager, model.chara, STANDING);
            standing.setScale(standing.getScaleX() * 0.83f);
            standing.setVisible(false);
            standing.setFlip(isFlip);
            standing.setVisible(isVisible);
            this.addActor(standing);
            PositionUtil.setAnchor(standing, Align.bottom, 0, 0);
        }

        { //smile update
            boolean isFlip = false;
            boolean isVisible = true;
            if (smile != null) {
                smile.remove();
                isFlip = smile.isFlip();
                isVisible = smile.isVisible();
            }
            this.smile = new CharaImage(rootStage.assetManager, model.chara, SMILE);
            smile.setScale(smile.getScaleX() * 0.83f);
            smile.setVisible(false);
            smile.setFlip(isFlip);
            smile.setVisible(isVisible);
            this.addActor(smile);
            PositionUtil.setAnchor(smile, Align.bottom, 0, 0);
        }
    }

    public void startWalking() {
        walking.setVisible(true);
        standing.setVisible(false);
        smile.setVisible(false);
    }

    public void startStanding() {
        walking.setVisible(false);
        standing.setVisible(true);
        smile.setVisible(false);
    }

    public void startSmile() {
        walking.setVisible(false);
        standing.setVisible(false);
        smile.setVisible(true);
    }

    public void setFlip(boolean flip) {
        walking.setFlip(flip);
        standing.setFlip(flip);
        smile.setFlip(flip);
    }

    /**
     * Builds a new actor over the same model instance and copies each pose's visibility and flip
     * and the group scale; the backdrop and emote state are not carried over.
     */
    public TravelCharacter copy() {
        TravelCharacter chara = new TravelCharacter(rootStage, model);
        chara.walking.setVisible(walking.isVisible());
        chara.walking.setFlip(walking.isFlip());
        chara.standing.setVisible(standing.isVisible());
        chara.standing.setFlip(standing.isFlip());
        chara.smile.setVisible(smile.isVisible());
        chara.smile.setFlip(smile.isFlip());
        chara.setScale(this.getScaleX(), this.getScaleY());
        return chara;
    }

    public void showBackground() {
        // Sets alpha to 0 first so the 0.2 s fade-in always starts fully transparent.
        background.addAction(Actions.sequence(Actions.alpha(0), Actions.show(), Actions.fadeIn(0.2f, Interpolation.linear)));
    }

    public void hideBackground() {
        // Waits 0.4 s, fades out over 0.3 s, hides, then resets alpha to 1 so the icon is opaque
        // if shown again without a fade.
        background.addAction(Actions.sequence(Actions.delay(0.4f), Actions.fadeOut(0.3f, Interpolation.linear), Actions.hide(), Actions.alpha(1)));
    }
}
