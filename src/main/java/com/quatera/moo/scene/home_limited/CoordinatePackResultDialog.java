/*
 * Shows the given CoordinateItem array as a grid of icons, up to three per row, with a heading, a
 * footer line and a close button. init loads the HOME_LIMITED atlas set and waits for it, and
 * dispose unloads it, so each dialog holds that set for its lifetime. The inner Icon and Star
 * components read atlases through the outer dialog's rootStage, and Icon registers its text in the
 * dialog's autoDisposables. showSceneWithCurtain is an alternative to showScene: it plays a
 * curtain animation and then grows the window in. closeScene refuses to close until that growth
 * has reached full scale.
 */
package com.quatera.moo.scene.home_limited;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.coordinate.model.CoordinateItem;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.curtain.CurtainAnimation;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;

public class CoordinatePackResultDialog extends CommonWindow {
    /**
     * The array is kept as passed; its length decides the grid shape.
     */
    private final CoordinateItem[] items;

    public CoordinatePackResultDialog(RootStage rootStage, CoordinateItem[] items) {
        super(rootStage, false);
        this.items = items;
    }

    @Override
    protected void init(Group group) {
        // finishLoading blocks until everything queued has loaded, so the set requested here is
        // ready before super.init and the assetManager.get calls that follow.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_LIMITED);
        rootStage.assetManager.finishLoading();
        super.init(group);
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
        {
            AtlasImage bg = new AtlasImage(atlas.findRegion("roulette_popup_bg"));
            bg.setScale(0.75833327f);
            window.addActor(bg);
            PositionUtil.setCenter(bg, -5, 0);
        }

        // Icons are laid out in rows of three, each row centered horizontally
        final int count = items.length;
        // Index of the last row, (count-1)/3: 4 items give 1 (two rows) and 3 items give 0 (one
        // row).
        final int countYStart = (count - 1) / 3;
        for (int i = 0; i < count; i++) {
            CoordinateItem item = items[i];
            Icon icon = new Icon(item);
            window.addActor(icon);
            int x = i % 3;
            int y = i / 3;
            // One less than the number of icons in this row: (count-1)%3 for the last row and 2
            // for every full row; with 5 items the second row holds 2 icons, so widthCount is 1.
            int widthCount = y == countYStart ? (count - 1) % 3 : 2;
            int heightCount = countYStart;
            // Offsets are in icon steps centred on zero. widthCount 2 gives x at -1, 0, 1;
            // widthCount 1 gives -0.5, 0.5; and 0 gives 0. The same formula on heightCount puts
            // two rows at +0.5 and -0.5 and three rows at 1, 0, -1. A step is the icon size plus a
            // gap of 13 horizontally or 15 vertically.
            PositionUtil.setCenter(icon, (x - ((widthCount + 1) / 2) + (widthCount % 2) / 2f) * (icon.getWidth() + 13)
                    , (heightCount / 2 - y + (heightCount % 2) / 2f) * (icon.getHeight() + 15));
        }
        {
            TextObject tx = new TextObject(rootStage, 512, 32);
            autoDisposables.add(tx);
            window.addActor(tx);
            tx.setFont(1);
            tx.setColor(Color.BLACK);
            tx.setText(LocalizeHolder.INSTANCE.getText("home_pack4", ""), 27, 0, -1);
            PositionUtil.setAnchor(tx, Align.top, 0, -30);
        }
        {
            TextObject tx = new TextObject(rootStage, 512, 32);
            autoDisposables.add(tx);
            window.addActor(tx);
            tx.setFont(1);
            tx.setColor(Color.BLACK);
            tx.setText(LocalizeHolder.INSTANCE.getText("home_pack5", ""), 22, 0, -1);
            PositionUtil.setAnchor(tx, Align.bottom, 0, 36);
        }

        CloseButton close = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                CoordinatePackResultDialog.this.closeScene();
            }
        };
        close.setScale(close.getScaleX() * 0.79f);
        window.addActor(close);
        PositionUtil.setAnchor(close, Align.topRight, 5, 5);
    }

    /**
     * One grid cell. Its size comes from the scaled base image, and the picture, shadow, amount,
     * flag and stars are placed and fitted relative to that size, so the base must be added and
     * sized first.
     */
    private class Icon extends AbstractComponent {
        final CoordinateItem item;

        public Icon(CoordinateItem item) {
            this.item = item;
        }

        @Override
        public void init() {
            final RootStage rootStage = CoordinatePackResultDialog.this.rootStage;
            final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
            {
                AtlasImage base = new AtlasImage(atlas.findRegion("roulette_popup_base")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // The shadow is drawn offset by 1.75, -1.75 before the image itself, so it
                        // sits underneath.
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1.75f, -1.75f);
                        super.draw(batch, parentAlpha);
                    }
                };
                addActor(base);
                base.setScale(base.getScaleX() * 0.35f);
                // The fit checks below measure against this size, 0.35 of the base image.
                setSize(base.getWidth() * base.getScaleX(), base.getHeight() * base.getScaleY());
                PositionUtil.setAnchor(base, Align.center, 0, 0);
            }
            {
                KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
                kira.setScale(0.45000002f);
                addActor(kira);
                PositionUtil.setCenter(kira, 0, 0);
            }
            final Actor item;
            final Actor shadow;
            // Types 1 and 2 pick the two decoration image factories; any other type yields empty
            // Actors, so the cell shows no picture.
            switch (this.item.type) {
                case 1:
                    item = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, this.item.id);
                    // A second instance is built rather than sharing item, since a scene2d actor
                    // has one parent; this copy becomes the tinted, offset shadow.
                    shadow = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, this.item.id);
                    break;
                case 2:
                    item = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, this.item.id);
                    shadow = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, this.item.id);
                    break;
                default:
                    item = new Actor();
                    shadow = new Actor();
            }
            addActor(item);
            // Inserted just before item in the child order, so the shadow draws behind the
            // picture.
            addActorBefore(item, shadow);
            shadow.setColor(new Color(0, 0, 0, 0.5f));
            // Shrinks the picture to fit 70% of the cell. The height check runs second and
            // compares the already scaled height, so it can only lower the scale. For example, a
            // 200x100 picture in a 100x100 cell gets 0.35 from the width check, and its scaled
            // height of 35 then passes the height check.
            if (getWidth() * 0.7f < item.getWidth() * item.getScaleX()) {
                float s = (getWidth() * 0.7f / item.getWidth());
                item.setScale(s);
                shadow.setScale(s);
            }
            if (getHeight() * 0.7f < item.getHeight() * item.getScaleY()) {
                float s = (getHeight() * 0.7f / item.getHeight());
                item.setScale(s);
                shadow.setScale(s);
            }
            PositionUtil.setCenter(item, 0, 0);
            PositionUtil.setCenter(shadow, 1.75f, -1.75f);
            // The amount label appears only for amounts above 1. It is added to the outer dialog's
            // autoDisposables, like the dialog's own text objects.
            if (this.item.amount > 1) {
                EdgingTextObject tx = new EdgingTextObject(rootStage, 128, 32);
                CoordinatePackResultDialog.this.autoDisposables.add(tx);
                addActor(tx);
                tx.setFont(2);
                tx.setColor(Color.WHITE);
                tx.setEdgeColor(Color.BLACK);
                int w = tx.setText(String.format("×%d", this.item.amount), 26, 0, -1)[0];
                // w is the first value setText returns and is used as the text width. The label
                // sits at bottom centre, shifted right by (scaled picture width - w)/2; a 60-wide
                // picture and 30-wide text give 15.
                PositionUtil.setAnchor(tx, Align.bottom, (item.getWidth() * item.getScaleX() - w) / 2, 20);
            }
            {
                final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                AtlasImage flag = new AtlasImage(commonAtlas.findRegion("firstcamp_pop_deco_get")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1.75f, -1.75f);
                        super.draw(batch, parentAlpha);
                    }
                };
                addActor(flag);
                flag.setScale(flag.getScaleX() * 0.35f);
                PositionUtil.setAnchor(flag, Align.topLeft, 0, 0);
            }
            {
                // Stars are appended left to right at the container's current width, widening it
                // each time. All three are always added and only their visibility changes, so the
                // row's width and centring are the same for every rarity.
                Group cont = new Group();
                addActor(cont);
                {
                    Star star = new Star();
                    cont.addActor(star);
                    star.setScale(star.getScaleX() * 0.35f);
                    float x = cont.getWidth();
                    cont.setSize(x + star.getWidth() * star.getScaleX(), Math.max(cont.getHeight(), star.getHeight()));
                    star.setPosition(x, 0);
                    HomeLimitedLogic.Rarity rarity = HomeLimitedLogic.getRarity(this.item);
                    Star star1 = new Star();
                    cont.addActor(star1);
                    star1.setScale(star1.getScaleX() * 0.35f);
                    // The first star is always visible, the second shows for RARE and SUPER_RARE,
                    // and the third only for SUPER_RARE.
                    star1.setVisible(rarity == HomeLimitedLogic.Rarity.RARE || rarity == HomeLimitedLogic.Rarity.SUPER_RARE);
                    x = cont.getWidth();
                    cont.setSize(x + star1.getWidth() * star1.getScaleX(), Math.max(cont.getHeight(), star1.getHeight()));
                    star1.setPosition(x, 0);
                    Star star2 = new Star();
                    cont.addActor(star2);
                    star2.setScale(star2.getScaleX() * 0.35f);
                    star2.setVisible(rarity == HomeLimitedLogic.Rarity.SUPER_RARE);
                    x = cont.getWidth();
                    cont.setSize(x + star2.getWidth() * star2.getScaleX(), Math.max(cont.getHeight(), star2.getHeight()));
                    star2.setPosition(x, 0);
                }
                PositionUtil.setAnchor(cont, Align.bottom, 0, -10.5f);
            }
        }
    }

    /**
     * A star drawn twice. A 1.2x copy of the region with a drop shadow sets the component size,
     * and a tinted copy, not rescaled here, is centred on it, so the larger untinted copy shows as
     * a rim.
     */
    private class Star extends AbstractComponent {
        @Override
        public void init() {
            final TextureAtlas commonAtlas = CoordinatePackResultDialog.this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage bg = new AtlasImage(commonAtlas.findRegion("collection_icon_star")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            bg.setScale(1.2f);
            addActor(bg);
            setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
            PositionUtil.setCenter(bg, 0, 0);
            AtlasImage star = new AtlasImage(commonAtlas.findRegion("collection_icon_star"));
            star.setColor(new Color(0xfA / 255f, 0xBB / 255f, 0x00, 1));
            addActor(star);
            PositionUtil.setCenter(star, 0, 0);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Balances the HOME_LIMITED load made in init.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_LIMITED);
    }

    /**
     * Opens without the default animation. The window starts hidden at scale 0.2. onStart reveals
     * it, and onHit grows it to 1 over 0.55s with a sparkle and a sound.
     */
    public void showSceneWithCurtain(SceneObject back) {
        // Cleared before showScene so the default open animation does not run; the window then
        // waits shrunk and hidden until the curtain calls onStart.
        useAnimation = false;
        window.setScale(0.2f);
        window.setVisible(false);
        showScene(back);
        Runnable onStart = new Runnable() {
            @Override
            public void run() {
                window.setVisible(true);
            }
        };
        Runnable onHit = new Runnable() {
            @Override
            public void run() {
                window.addAction(Actions.scaleTo(1, 1, 0.55f, Interpolation.swingOut));
                final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
                window.addActor(kira);
                PositionUtil.setCenter(kira, 0, 0);
                rootStage.seManager.play("se/hit.wav");
            }
        };
        CurtainAnimation anim;
        // With probability 0.1, the running-through variant of the curtain plays instead.
        if (MathUtils.randomBoolean(0.1f)) {
            anim = CurtainAnimation.withMyRunningThrough(rootStage, 1500, onStart, onHit);
        } else {
            anim = CurtainAnimation.withMy(rootStage, 1500, onStart, onHit);
        }
        contentLayer.addActor(anim);
        // A scale of 1 over the dialog's own y scale cancels the dialog's scaling for the
        // animation, and the negative x mirrors it horizontally.
        anim.setScale(-1 / getScaleY(), 1 / getScaleY());
        PositionUtil.setCenter(anim, 0, 0);
    }

    @Override
    public void closeScene() {
        // Close requests are ignored while the window is scaled below 1, which covers the curtain
        // intro from 0.2 until the grow action reaches 1.
        if (window.getScaleX() < 1) return;
        super.closeScene();
    }
}
