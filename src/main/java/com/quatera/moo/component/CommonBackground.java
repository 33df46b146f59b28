/*
 * Builds a full-screen animated backdrop from the shop atlas. It layers a solid fill in the chosen
 * Type's colour and a width-fitted illustration, then four clouds drifting right to left on
 * endless loops and a two-frame bird animation crossing left to right. Above those it adds a
 * flipped translucent wavy belt at the top, a second belt, and two character illustrations pinned
 * to the bottom corners. Everything is created in init, which must run after the component has a
 * parent because the fill takes the parent's size. topBelt is kept so insertActorBeforeBelts can
 * slip actors underneath it in draw order.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class CommonBackground extends AbstractComponent {

    /**
     * Null until init runs; insertActorBeforeBelts relies on that to do nothing before the scene
     * exists.
     */
    private WavyBorderObject topBelt;
    private final RootStage rootStage;
    private final Type type;

    public CommonBackground(RootStage rootStage) {
        this(rootStage, Type.SHOP);
    }

    public CommonBackground(RootStage rootStage, Type type) {
        this.rootStage = rootStage;
        this.type = type;
    }

    @Override
    public void init() {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        {
            TextureAtlas textureAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
            Color cc = type.baseColor;
            FillRectObject bg = new FillRectObject(cc.r, cc.g, cc.b, 1f);
            // Sized from the parent, not from this component, so init fails if the component has
            // not been added to a group yet.
            bg.setSize(getParent().getWidth(), getParent().getHeight());
            addActor(bg);

            AtlasImage shopBG = new AtlasImage(textureAtlas.findRegion("shop_illust_background"));
            // Keeps any existing image scale and fits the illustration to the game width; for
            // example, a region 360 wide on a 720-wide game gives a factor of 2. The same factor
            // is reused for the clouds and birds so they match the illustration.
            float scale = shopBG.getScaleX() * RootStage.GAME_WIDTH / shopBG.getWidth();
            shopBG.setScale(scale);
            addActor(shopBG);
            PositionUtil.setCenter(shopBG, 0f, 0f);

            {
                AtlasImage cloud1 = new AtlasImage(textureAtlas.findRegion(type.cloud1RegionName));
                cloud1.setScale(scale);
                addActor(cloud1);
                // Starts the cloud anchored to the right side, offset by its scaled width, at
                // height 90. This is the same spot the reset in createCloudAction returns it to,
                // and it must be set before the action is made because the move captures the
                // current y.
                PositionUtil.setAnchor(cloud1, Align.right, cloud1.getWidth() * cloud1.getScaleX(), 90f);
                cloud1.addAction(createCloudAction(cloud1, 50, 90));
                // Fast-forwards 47 of the 50-second pass so this cloud is already most of the way
                // across on the first frame. The other clouds skip 28 of 40, 1 of 40 and 10 of 30
                // seconds, so they start spread over the sky.
                cloud1.act(50 - 3f);
            }
            {
                AtlasImage cloud2 = new AtlasImage(textureAtlas.findRegion(type.cloud2RegionName));
                cloud2.setScale(scale);
                addActor(cloud2);
                PositionUtil.setAnchor(cloud2, Align.right, cloud2.getWidth() * cloud2.getScaleX(), 50f);
                cloud2.addAction(createCloudAction(cloud2, 40, 50));
                cloud2.act(40 - 12f);
            }
            {
                // A third cloud reuses the cloud2 region at a different height and start offset.
                AtlasImage cloud = new AtlasImage(textureAtlas.findRegion(type.cloud2RegionName));
                cloud.setScale(scale);
                addActor(cloud);
                PositionUtil.setAnchor(cloud, Align.right, cloud.getWidth() * cloud.getScaleX(), 75f);
                cloud.addAction(createCloudAction(cloud, 40, 75));
                cloud.act(40 - 39f);
            }
            {
                AtlasImage cloud4 = new AtlasImage(textureAtlas.findRegion(type.cloud3RegionName));
                cloud4.setScale(scale);
                addActor(cloud4);
                PositionUtil.setAnchor(cloud4, Align.right, cloud4.getWidth() * cloud4.getScaleX(), 150f);
                cloud4.addAction(createCloudAction(cloud4, 30f, 150));
                cloud4.act(30 - 20f);
            }

            TextureRegion[] animationTexReg = new TextureRegion[2];
            animationTexReg[0] = textureAtlas.findRegion("shop_illust_birds1");
            animationTexReg[1] = textureAtlas.findRegion("shop_illust_birds2");
            // Alternates the two bird frames every 0.4 seconds and wraps around forever.
            final Animation<TextureRegion> animation = new Animation<>(0.4f, animationTexReg);
            animation.setPlayMode(Animation.PlayMode.LOOP);

            // Pre-scaled sprites in the same order as the frames, so a keyframe index picks the
            // matching sprite directly.
            Sprite[] sprites = new Sprite[2];
            for (int i = 0; i < 2; i++) {
                Sprite sprite = new Sprite(animationTexReg[i]);
                sprite.setSize(sprite.getRegionWidth() * scale, sprite.getRegionHeight() * scale);
                sprites[i] = sprite;
            }

            final Actor actor = new Actor() {
                float stateTime = 0;

                {
                    setSize(sprites[0].getWidth(), sprites[0].getHeight());
                }

                @Override
                public void act(float delta) {
                    super.act(delta);
                    stateTime += delta;
                }

                @Override
                public void draw(Batch batch, float alpha) {
                    // With LOOP the index wraps; for example, stateTime 0.9 gives frame 2, which
                    // wraps to 0 of 2.
                    Sprite sprite = sprites[animation.getKeyFrameIndex(stateTime)];
                    sprite.setPosition(getX(), getY());
                    sprite.draw(batch, alpha);
                    super.draw(batch, alpha);
                }
            };
            addActor(actor);
            // Starts the birds one width off the left edge at height 110; the reset runnable
            // returns them to this exact spot.
            PositionUtil.setAnchor(actor, Align.left, -actor.getWidth(), 110);
            // Flies to one width past the right edge in 25 seconds at a steady speed, jumps back
            // to the start, waits 1 second and repeats.
            actor.addAction(Actions.forever(Actions.sequence(
                    Actions.moveTo(RootStage.GAME_WIDTH + actor.getWidth(), actor.getY(), 25, Interpolation.linear),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            PositionUtil.setAnchor(actor, Align.left, -actor.getWidth(), 110);
                        }
                    }),
                    Actions.delay(1f)
            )));
            // Starts the birds 3 seconds into their first crossing.
            actor.act(3f);

            {
                topBelt = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
                // A 15 percent black band flipped vertically and anchored to the top; its child
                // index is where insertActorBeforeBelts inserts.
                topBelt.setColor(0f, 0f, 0f, 0.15f);
                topBelt.setFlip(false, true);
                addActor(topBelt);
                PositionUtil.setAnchor(topBelt, Align.top, 0, 0);
                // A second belt added after the top one, with default colour and position, so it
                // draws above the top belt.
                WavyBorderObject nextBg = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
                addActor(nextBg);
            }

            AtlasImage shopChara1 = new AtlasImage(textureAtlas.findRegion("shop_illust_chara1"));
            // Scaling about the bottom-left origin keeps the character pinned to that corner after
            // shrinking to 63 percent; the second character does the same about bottom-right at 65
            // percent.
            shopChara1.setOrigin(Align.bottomLeft);
            shopChara1.setScale(shopChara1.getScaleX() * 0.63f);
            addActor(shopChara1);
            PositionUtil.setAnchor(shopChara1, Align.bottomLeft, 0, 0);

            AtlasImage shopChara2 = new AtlasImage(textureAtlas.findRegion("shop_illust_chara2"));
            shopChara2.setOrigin(Align.bottomRight);
            shopChara2.setScale(shopChara2.getScaleX() * 0.65f);
            addActor(shopChara2);
            PositionUtil.setAnchor(shopChara2, Align.bottomRight, 0, 0);
        }
    }

    /**
     * Inserts the actor just ahead of topBelt among the children, so it draws over the fill,
     * illustration, clouds and birds but under both belts and the characters. Before init it does
     * nothing.
     */
    public void insertActorBeforeBelts(Actor actor){
        if (topBelt == null) {
            return;
        }
        addActorBefore(topBelt, actor);
    }

    /**
     * Moves the cloud linearly to one scaled width left of zero, keeping the y it has now. It then
     * re-anchors the cloud at the right start point at startY, pauses 1 second and loops forever.
     */
    private static RepeatAction createCloudAction(final AtlasImage cloud, final float duration, final int startY) {
        return Actions.forever(Actions.sequence(
                Actions.moveTo(-cloud.getWidth() * cloud.getScaleX(), cloud.getY(), duration, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        PositionUtil.setAnchor(cloud, Align.right, cloud.getWidth() * cloud.getScaleY(), startY);
                    }
                }),
                Actions.delay(1)
        ));
    }

    /**
     * Picks the fill colour and the three cloud regions looked up in the shop atlas; the cloud2
     * region is drawn twice.
     */
    public enum Type {
        SHOP(ColorConstants.SHOP_BG, "shop_illust_cloud1", "shop_illust_cloud2", "shop_illust_cloud3"),
        SAVE_LAYOUT(new Color(0x608dffff), "shop_iiiust_bluecloud1", "shop_iiiust_bluecloud2", "shop_iiiust_bluecloud3"),
        SP_TICKET(new Color(0xffb6c1ff), "shop_illust_pinkcloud1", "shop_illust_pinkcloud2", "shop_illust_pinkcloud3"),;

        final Color baseColor;
        final String cloud1RegionName;
        final String cloud2RegionName;
        final String cloud3RegionName;

        Type(Color baseColor, String cloud1RegionName, String cloud2RegionName, String cloud3RegionName) {
            this.baseColor = baseColor;
            this.cloud1RegionName = cloud1RegionName;
            this.cloud2RegionName = cloud2RegionName;
            this.cloud3RegionName = cloud3RegionName;
        }
    }
}
