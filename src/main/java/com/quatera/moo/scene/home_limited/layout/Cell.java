/*
 * Builds one pack cell on a background scaled from the screen height. A pack that is not held
 * shows only a shadowed text and nothing else. A held pack shows its decoration with a dark shadow
 * copy, a remaining-time badge, a character image, a title button and an optional new icon. A
 * full-cell click area and the button both open a CoordinatePackScene for the pack over the parent
 * scene. Text objects created here go into autoDisposables and are released in dispose.
 */
package com.quatera.moo.scene.home_limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.home_limited.CoordinatePackScene;
import com.quatera.moo.scene.home_limited.HomeLimitedLogic;
import com.quatera.moo.scene.home_limited.HomeLimitedScene;
import com.quatera.moo.scene.home_limited.model.CellModel;

public class Cell extends AbstractComponent {
    /**
     * Reference height, 576, for the background art. A GAME_HEIGHT of 720, for example, gives
     * 475.2 / 576 = 0.825 as the background scale.
     */
    private static final int BASE_HEIGHT = 660 - 84;
    private final Array<Disposable> autoDisposables = new Array<>();
    private final RootStage rootStage;
    private final HomeLimitedScene parent;
    public final CellModel model;
    /**
     * The position of the cell in the row, which picks its character image key.
     */
    private final int index;
    private final CellButton button;

    public Cell(RootStage rootStage, HomeLimitedScene parent, CellModel model, int index) {
        this.rootStage = rootStage;
        this.parent = parent;
        this.model = model;
        this.index = index;
        // The button is created here but is only added and scaled in init for held packs.
        button = new CellButton();
    }

    @Override
    public void init() {
        TextureAtlas homeUi = rootStage.assetManager.get("image/home_ui.txt", TextureAtlas.class);
        AtlasImage bg = new AtlasImage(homeUi.findRegion("set_cel"));
        float height = RootStage.GAME_HEIGHT * 0.66f;
        bg.setScale(height / BASE_HEIGHT);

        if(RootStage.isIPhoneX) {
            // Shrinks the background to 90% on iPhone X, in the same way as the ribbon.
            bg.setScale(bg.getScaleX() * 0.9f);
        }

        addActor(bg);
        // The cell takes the scaled background size; the later layout, including the decoration
        // radius, is based on getWidth.
        setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
        PositionUtil.setCenter(bg, 0, 0);

        // For a pack that is not held, a 55% black copy of the text is drawn 2 px right and 2 px
        // down behind the white text. The early return leaves this cell with no click area and no
        // button.
        if(!model.isHeld()) {
            TextObject shadowTO = new TextObject(rootStage, 256, 64);
            autoDisposables.add(shadowTO);
            shadowTO.setFont(1);
            shadowTO.setText(LocalizeHolder.INSTANCE.getText("roulette_text6"), 22, 0, new Color(0, 0, 0, 0.55f), -1);
            addActor(shadowTO);
            PositionUtil.setCenter(shadowTO, 2f, -2f);

            TextObject headerTO = new TextObject(rootStage, 256, 64);
            autoDisposables.add(headerTO);
            headerTO.setFont(1);
            headerTO.setText(LocalizeHolder.INSTANCE.getText("roulette_text6"), 22, 0, Color.WHITE, -1);
            addActor(headerTO);
            PositionUtil.setCenter(headerTO, 0, 0);

            return ;
        }
        Actor shadow;
        Actor deco;
        // Type 1 uses HomeDecoImage and type 2 uses HomeBgDecoImage. Any other type gets empty
        // actors so the layout below still runs. A second instance is created to serve as the
        // shadow.
        switch (model.getIconDecoType()) {
            case 1:
                deco = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, model.getIconDecoId());
                shadow = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, model.getIconDecoId());
                break;
            case 2:
                deco = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, model.getIconDecoId());
                shadow = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, model.getIconDecoId());
                break;
            default:
                deco = new Actor();
                shadow = new Actor();
                break;
        }
        // deg is the default scale. A decoration wider than 90% of the cell at that scale is
        // shrunk so its scaled width equals the radius. For example, with radius 300, width 200
        // and deg 2: 400 > 300, so the scale is 2 × 0.75 = 1.5, which gives 300.
        float radius = getWidth() * 0.9f;
        float deg = 6f / TextureAtlasConstants.SCALE;
        float targetScale;
        if (radius < deco.getWidth() * deg) {
            targetScale = deg * Math.min(1.0f, radius / deco.getWidth() / deg);
        } else {
            targetScale = deg;
        }
        addActor(shadow);
        addActor(deco);
        // The shadow is tinted to half-transparent black and anchored 7 px right of and 7 px below
        // the decoration.
        shadow.setColor(0, 0, 0, 0.5f);
        shadow.setScale(targetScale);
        deco.setScale(targetScale);
        PositionUtil.setAnchor(shadow, Align.bottom, 7f, 28f);
        PositionUtil.setAnchor(deco, Align.bottom, 0, 35);

        TimeIcon icon = new TimeIcon();
        addActor(icon);
        PositionUtil.setAnchor(icon, Align.left, -40, 15);

        LimitedChara chara = new LimitedChara(rootStage, HomeLimitedLogic.getCharaImageKey(index));
        addActor(chara);
        PositionUtil.setAnchor(chara, Align.bottomLeft, 0, 30);

        // An invisible actor the size of the cell catches taps anywhere on it. Touches with a
        // pointer index above 0 are ignored, so only the first finger opens the pack.
        Actor actor = new Actor();
        addActor(actor);
        actor.setSize(getWidth(), getHeight());
        PositionUtil.setCenter(actor, 0, 0);
        actor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(event.getPointer() > 0) {
                    return;
                }
                onClick();
            }
        });

        // The button is enlarged 1.2 times and anchored 20 px below the cell's bottom edge.
        button.setScale(button.getScaleX() * 1.2f);

        addActor(button);
        PositionUtil.setAnchor(button, Align.bottom, 0, -20);

        if (model.isNew()) {
            NewIcon newIcon = new NewIcon(rootStage);
            newIcon.setScale(0.7f);
            addActor(newIcon);
            PositionUtil.setAnchor(newIcon, Align.bottom, 0, 25);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        for (Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }

    private void onClick() {
        // Each click creates a new CoordinatePackScene and shows it over the parent scene.
        new CoordinatePackScene(rootStage, parent, model.pack).showScene(parent);
    }

    private class CellButton extends CommonButton {

        public CellButton() {
            super(Cell.this.rootStage);
        }

        @Override
        public void init() {
            super.init();
            TextureAtlas atlas_common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage img = new AtlasImage(atlas_common.findRegion("common_icon_base3")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 5, -5);
                    super.draw(batch, parentAlpha);
                }
            };
            imageGroup.addActor(img);
            PositionUtil.setCenter(img, 0, 0);

            TextObject btnTitle = new TextObject(rootStage, 256, 64);
            Cell.this.autoDisposables.add(btnTitle);
            btnTitle.setFont(1);
            imageGroup.addActor(btnTitle);
            String title = Cell.this.model.pack.getTitle(rootStage.gameData.sessionData.lang);
            int fontSize = 36;
            // The title starts at size 36 and is re-rendered one size smaller while its rendered
            // width, rect[0], is wider than the text box. The loop stops at size 1, so an overlong
            // title keeps its size-1 rendering.
            int[] rect = btnTitle.setText(title, fontSize, 0, Color.BLACK, -1);
            while (rect[0] > btnTitle.getWidth() && --fontSize > 0) {
                rect = btnTitle.setText(title, fontSize, 0, Color.BLACK, -1);
            }
            PositionUtil.setCenter(btnTitle, 0, 0);
            // The touch area is grown by 1.2 and then re-centered, so the larger area stays
            // centered on the button.
            touchArea.setSize(touchArea.getWidth() * 1.2f, touchArea.getHeight() * 1.2f);
            PositionUtil.setAnchor(touchArea, Align.center, 0, 0);
        }

        @Override
        public void onClick() {
            Cell.this.onClick();
        }
    }

    /**
     * Remaining-time badge: a scaled base image with a localized label, a red count and a unit
     * label placed right after the count.
     */
    private class TimeIcon extends AbstractComponent {
        @Override
        public void init() {
            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.LIMIT, TextureAtlas.class);
            AtlasImage img = new AtlasImage(atlas.findRegion("limit_time_base01"));
            img.setScale(0.66f);
            setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
            addActor(img);
            PositionUtil.setAnchor(img, Align.left, 0, 0);

            {
                TextObject label = new TextObject(rootStage, 64, 32);
                autoDisposables.add(label);
                label.setFont(1);
                label.setText(LocalizeHolder.INSTANCE.getText("w_remaining"), 13, 4, Color.BLACK, -1);
                addActor(label);
                PositionUtil.setAnchor(label, Align.topLeft, 18, -10);
            }
            {
                BitmapTextObject count = new BitmapTextObject(rootStage, 32, 32);
                count.setFont(2);
                CellModel.RemainingTime remainingTime = model.getRemainingTime();
                int[] rect = count.setText(remainingTime.getCountText(), 20, 0, Color.RED, -1);
                addActor(count);
                PositionUtil.setAnchor(count, Align.left, 18, -6);
                {
                    TextObject label = new TextObject(rootStage, 64, 32);
                    autoDisposables.add(label);
                    label.setFont(1);
                    label.setText(remainingTime.unit, 15, 4, Color.BLACK, -1);
                    addActor(label);
                    // The unit starts 4 px past the right end of the count text: the count's
                    // center plus half its rendered width rect[0].
                    PositionUtil.setAnchor(label, Align.left, count.getX(Align.center) + rect[0] / 2f + 4, -8);
                }
            }
        }
    }
}
