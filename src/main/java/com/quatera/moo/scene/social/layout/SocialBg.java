/*
 * Builds the social screens' backdrop as layered actors, added back to front. The layers are a
 * solid fill of the given color, a background illustration scaled to the game width, a sheep that
 * drifts across the screen in an endless loop, a character image, a frame anchored to the bottom,
 * and a translucent wavy shadow band along the top. init reads the parent's size, so the component
 * must already be attached to a parent when init runs.
 */
package com.quatera.moo.scene.social.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class SocialBg extends AbstractComponent {

    private final RootStage rootStage;
    private final Color bgColor;

    public SocialBg(final RootStage rootStage, final Color bgColor) {
        this.rootStage = rootStage;
        this.bgColor = bgColor;
    }

    @Override
    public void init() {

        final TextureAtlas socialAtlas = rootStage.assetManager.get("image/social_1.txt", TextureAtlas.class);

        //背景
        final FillRectObject bg = new FillRectObject(bgColor.r, bgColor.g, bgColor.b, 1);
        // The fill covers the whole parent, whatever the parent's size.
        bg.setSize(getParent().getWidth(), getParent().getHeight());
        addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);

        //バック
        final AtlasImage back = new AtlasImage(socialAtlas.findRegion("social_illust_background2"));
        // Multiplies the current scale by GAME_WIDTH / region width so this image spans exactly
        // the game width. For example, a region half the game width at scale 1 gives bgScale 2.
        // Every later illustration reuses this factor so they keep their proportions.
        final float bgScale = back.getScaleX() * RootStage.GAME_WIDTH / back.getWidth();
        back.setScale(bgScale);
        addActor(back);
        PositionUtil.setCenter(back, 0, 80);

        //ひつじ
        final AtlasImage sheep = new AtlasImage(socialAtlas.findRegion("social_illust_background1"));
        sheep.setScale(bgScale);
        addActor(sheep);
        // Offsetting the left anchor by minus the scaled width places the sheep just outside the
        // left edge, at height offset 230.
        PositionUtil.setAnchor(sheep, Align.left, -1 * sheep.getWidth() * sheep.getScaleX(), 230);
        // Each cycle moves the sheep linearly to x = GAME_WIDTH over 80 seconds, snaps it back to
        // its start off the left edge, waits 1 second, and then repeats forever.
        sheep.addAction(Actions.forever(
                Actions.sequence(
                        Actions.moveTo(RootStage.GAME_WIDTH, sheep.getY(), 80, Interpolation.linear),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the same anchor as the first placement, so every pass
                                // starts from the same spot.
                                PositionUtil.setAnchor(sheep, Align.left, -1 * sheep.getWidth() * sheep.getScaleX(), 230);
                            }
                        }),
                        Actions.delay(1.f)
                )
        ));
        // Advancing the actions by 12 seconds makes the sheep appear already 12/80 (15%) of the
        // way across when the screen first shows.
        sheep.act(1f * 12);

        //ビューさん
        final AtlasImage bue = new AtlasImage(socialAtlas.findRegion("social_illust_background3"));
        bue.setScale(bgScale);
        addActor(bue);
        // Shifts the character right of center by 1.3 times its own scaled width and 20 down.
        PositionUtil.setCenter(bue, bue.getWidth() * bue.getScaleX() * 1.3f, -20f);

        //写真たて
        final AtlasImage fream = new AtlasImage(socialAtlas.findRegion("social_illust_background4"));
        fream.setScale(bgScale);
        addActor(fream);
        PositionUtil.setAnchor(fream, Align.bottom, 0, 0);

        //陰
        final WavyBorderObject kage = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
        kage.setColor(0, 0, 0, 0.15f);
        kage.setFlip(false, true);
        addActor(kage);
        PositionUtil.setAnchor(kage, Align.top, 0, 0);
    }
}
