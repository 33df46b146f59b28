/*
 * Builds the animated backdrop for the collection screen from the shop atlas, layering actors so
 * that each one added later draws above the ones before it. It stacks a flat colour fill, a
 * background illustration, four drifting clouds, a flock of birds, two wavy edge strips and two
 * character illustrations. The illustrations and the animated pieces are scaled by one factor
 * derived from the background's width. init must run once the component has a parent, because the
 * fill is sized from that parent.
 */
package com.quatera.moo.scene.collection.layout;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.collection.CollectionScene;

/**
 * Full-screen backdrop component; all of its children are created in init rather than in the
 * constructor.
 */
public class CollectionBackground extends AbstractComponent {

    private RootStage rootStage;

    public CollectionBackground(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        this.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        // The atlas is fetched with get, so it must already be loaded by the asset manager before
        // init runs.
        TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);

        final Color color = ColorConstants.SHOP_BG;
        final FillRectObject bgcolor = new FillRectObject(color.r, color.g, color.b, 1);
        bgcolor.setSize(getParent().getWidth(), getParent().getHeight());
        addActor(bgcolor);

        //背景
        final AtlasImage img_background = new AtlasImage(shopAtlas.findRegion("shop_illust_background"));
        // Scale that makes the background exactly GAME_WIDTH wide; for example, a 360-pixel region
        // at scale 1 with a GAME_WIDTH of 720 gives a bgScale of 2. The clouds and birds reuse it
        // so they keep the same proportions as the background.
        final float bgScale = img_background.getScaleX() * RootStage.GAME_WIDTH / img_background.getWidth();
        img_background.setScale(bgScale);
        this.addActor(img_background);
        PositionUtil.setCenter(img_background, 0, 0);

        {
            //雲１
            final AtlasImage img = new AtlasImage(shopAtlas.findRegion("shop_illust_cloud1"));
            img.setScale(bgScale);
            this.addActor(img);
            // The x offset equals the cloud's scaled width from the right anchor. This is the same
            // position that createCloudAction returns the cloud to after each pass.
            PositionUtil.setAnchor(img, Align.right, img.getWidth() * img.getScaleX(), 90);
            // The action must be built after the anchor is set, because createCloudAction captures
            // the current y as the fixed height of the drift.
            img.addAction(createCloudAction(img, 50, 90));
            // Fast-forwarding the new action by 47 of its 50 seconds starts this cloud near the
            // end of its first pass. The clouds are therefore spread out at launch instead of all
            // entering together.
            img.act(47);
        }

        {
            //雲２
            final AtlasImage img = new AtlasImage(shopAtlas.findRegion("shop_illust_cloud2"));
            img.setScale(bgScale);
            this.addActor(img);
            PositionUtil.setAnchor(img, Align.right, img.getWidth() * img.getScaleX(), 50);
            img.addAction(createCloudAction(img, 40, 50));
            img.act(28);
        }

        {
            //雲３
            final AtlasImage img = new AtlasImage(shopAtlas.findRegion("shop_illust_cloud2"));
            img.setScale(bgScale);
            this.addActor(img);
            PositionUtil.setAnchor(img, Align.right, img.getWidth() * img.getScaleX(), 75);
            img.addAction(createCloudAction(img, 40, 75));
            img.act(1);
        }

        {
            //雲４
            final AtlasImage img = new AtlasImage(shopAtlas.findRegion("shop_illust_cloud3"));
            img.setScale(bgScale);
            this.addActor(img);
            PositionUtil.setAnchor(img, Align.right, img.getWidth() * img.getScaleX(), 150);
            img.addAction(createCloudAction(img, 30, 150));
            img.act(10);
        }

        {
            //鳥
            final float duration = 0.4f;
            // Two frames shown 0.4 seconds apart in a loop make the wing-flap cycle.
            final TextureRegion[] frames = {
                    shopAtlas.findRegion("shop_illust_birds1"),
                    shopAtlas.findRegion("shop_illust_birds2")
            };
            final Animation animation = new Animation(duration, frames);
            animation.setPlayMode(Animation.PlayMode.LOOP);
            // Sprites are prebuilt per frame and sized by bgScale so that draw only has to
            // position one; the array index matches the frame index the animation returns.
            final Sprite[] sprites = new Sprite[frames.length];
            for (int i = 0; i < frames.length; i++) {
                Sprite sprite = new Sprite(frames[i]);
                sprite.setSize(sprite.getRegionWidth() * bgScale, sprite.getRegionHeight() * bgScale);
                sprites[i] = sprite;
            }

            final Actor actor = new Actor() {

                // Accumulated time that selects the current frame; it grows without being reset,
                // and LOOP mode wraps it.
                float stateTime = 0;

                {
                    this.setSize(sprites[0].getWidth(), sprites[0].getHeight());
                }

                @Override
                public void act(final float delta) {
                    super.act(delta);
                    this.stateTime += delta;
                }

                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    // getKeyFrameIndex in LOOP mode maps stateTime onto 0 or 1; at 0.5 seconds,
                    // for example, it selects the second frame.
                    final Sprite sprite = sprites[animation.getKeyFrameIndex(this.stateTime)];
                    sprite.setPosition(this.getX(), this.getY());
                    sprite.draw(batch, parentAlpha);
                    super.draw(batch, parentAlpha);
                }
            };
            this.addActor(actor);
            PositionUtil.setAnchor(actor, Align.left, -actor.getWidth(), 110);
            // Flies the flock across the screen in 25 seconds, re-anchors it off the left edge,
            // pauses one second, then repeats. moveTo keeps the y read here, which is the height
            // just set by setAnchor.
            actor.addAction(forever(sequence(
                    moveTo(RootStage.GAME_WIDTH + actor.getWidth(), actor.getY(), 25, Interpolation.linear),
                    run(new Runnable() {
                        @Override
                        public void run() {
                            PositionUtil.setAnchor(actor, Align.left, -actor.getWidth(), 110);
                        }
                    }),
                    delay(1)
            )));
            // Starts the birds three seconds into their first flight so they are already part-way
            // on screen.
            actor.act(3);
        }

        {
            // Upper border: vertically flipped, tinted as a 15 percent black shadow and pinned to
            // the top edge.
            WavyBorderObject edge = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, CollectionScene.EDGE_HEIGHT);
            edge.setColor(0, 0, 0, 0.15f);
            edge.setFlip(false, true);
            this.addActor(edge);
            PositionUtil.setAnchor(edge, Align.top, 0, 0);
        }
        {
            // Lower border, left at its default colour, orientation and position.
            WavyBorderObject edge = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, CollectionScene.EDGE_HEIGHT);
            this.addActor(edge);
        }

        {
            //キャラ1
            final AtlasImage img = new AtlasImage(shopAtlas.findRegion("shop_illust_chara1"));
            // Setting the origin before scaling makes the character shrink toward its bottom-left
            // corner, so anchoring to that corner keeps it flush with the screen edge.
            img.setOrigin(Align.bottomLeft);
            img.setScale(img.getScaleX() * 0.63f);
            this.addActor(img);
            PositionUtil.setAnchor(img, Align.bottomLeft, 0, 0);
        }
        {
            //キャラ2
            final AtlasImage img = new AtlasImage(shopAtlas.findRegion("shop_illust_chara2"));
            // Mirrors the first character, with the origin and anchor both on the bottom-right
            // corner.
            img.setOrigin(Align.bottomRight);
            img.setScale(img.getScaleX() * 0.65f);
            this.addActor(img);
            PositionUtil.setAnchor(img, Align.bottomRight, 0, 0);
        }
    }

    /**
     * Builds a looping drift for one cloud: move left until x is minus its scaled width, snap back
     * to the right-side start at yOffset, wait one second and repeat. The duration sets the speed
     * of each pass.
     */
    private RepeatAction createCloudAction(final AtlasImage img, final float duration, final int yOffset) {
        return forever(sequence(
                moveTo(-img.getWidth() * img.getScaleX(), img.getY(), duration, Interpolation.linear),
                run(new Runnable() {
                    @Override
                    public void run() {
                        PositionUtil.setAnchor(img, Align.right, img.getWidth() * img.getScaleY(), yOffset);
                    }
                }),
                delay(1)
        ));
    }
}
