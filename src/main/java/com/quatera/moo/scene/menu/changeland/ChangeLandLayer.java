/*
 * Lets the player page through the land types available to them, shows the selected land's
 * thumbnail and name, and applies it on request. initLazy loads the thumbnail atlas, then builds
 * the name label, a paged strip of thumbnails, two arrow buttons and an apply button, and finally
 * shows the current land. Arrow clicks move showingLandType through the ArrayMap's order, and show
 * scrolls the strip to match. Applying either closes the menu at once or, when some decorations do
 * not suit the target land, first asks through StoreConfirmationDialog. applyAndClose then stores
 * the unsuitable decorations on the farm, fades, changes the land, and polls until both the
 * storing and the fade end before closing the menu.
 */
package com.quatera.moo.scene.menu.changeland;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.ArrowButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.entity.staticdata.SquareExpansionHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.SquareDecoManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.deco.EffectDecoObject;
import com.quatera.moo.scene.farm.farmlayer.sdeco.SquareDecoObject;
import com.quatera.moo.scene.menu.MenuItemLayer;
import com.quatera.moo.scene.menu.SubMenuScene;

public class ChangeLandLayer extends MenuItemLayer {
    /**
     * Set only at the end of initLazy; dispose reads it so the thumbnail atlas is unloaded only
     * when this layer loaded it.
     */
    private boolean inited = false;
    /**
     * Resource-owning components created here; dispose releases each one after the superclass
     * dispose.
     */
    private final Array<Disposable> disposables = new Array<>();

    private ScrollPaneH pagingScrollPane;
    /**
     * Maps each available land type to its decorated thumbnail group. Insertion order is the
     * paging order, so the indices of this map drive scrolling and arrow visibility.
     */
    private ArrayMap<ChangeLandManager.LandType, Actor> landThumbImages;
    private TextObject landName;
    private ArrowButton leftArrow;
    private ArrowButton rightArrow;

    /**
     * Land type now centred in the strip. It stays null until the first show call finds its key,
     * and the apply button reads it.
     */
    private ChangeLandManager.LandType showingLandType;

    public ChangeLandLayer(RootStage rootStage, SubMenuScene subMenuScene) {
        super(rootStage, subMenuScene);
    }

    ChangeLandManager.LandType getShowingLandType() {
        return showingLandType;
    }

    @Override
    protected void initLazy() {
        // Queues the thumbnail atlas. finishLoading below blocks until it is loaded, which must
        // happen before initLandThumbs fetches regions from it.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LAND_THUMB);

        initLandName();
        rootStage.assetManager.finishLoading();
        initLandThumbs();
        initArrow();
        initApplyButton();

        // Starting on the current land scrolls the strip to that land's index; the
        // updateVisualScroll call follows so the shown position matches from the first frame.
        show(ChangeLandManager.getCurrentLandType(rootStage.gameData));
        pagingScrollPane.updateVisualScroll();

        inited = true;
    }

    private void initLandName() {
        landName = new TextObject(rootStage, 512, 64);
        disposables.add(landName);

        landName.setFont(1);
        landName.setColor(Color.BLACK);
        addActor(landName);
        PositionUtil.setAnchor(landName, Align.top, 0, -55);
    }

    private void initLandThumbs() {
        initAvailableLandTypeThumbImages();

        HorizontalGroup group = new HorizontalGroup();
        // Thumbnails are added in the map's insertion order, so a thumbnail's position in the
        // strip equals the index that show and the arrows use.
        for (ObjectMap.Entry<ChangeLandManager.LandType, Actor> thumbImage : landThumbImages.entries()) {
            group.addActor(thumbImage.value);
        }
        group.space(25);
        group.pack();
        pagingScrollPane = new ScrollPaneH(rootStage, group);
        pagingScrollPane.setupFadeScrollBars(0, 0);
        // The viewport is 78 percent of the layer's width and 10 units taller than the packed row.
        float w = getWidth() * 0.78f;
        float h = group.getHeight() + 10;
        pagingScrollPane.setSize(w, h);
        // With touch disabled the strip cannot be dragged; it moves only through show, called by
        // the arrows.
        pagingScrollPane.setTouchable(Touchable.disabled);
        addActor(pagingScrollPane);
        PositionUtil.setCenter(pagingScrollPane, 0, 5);

        // 画像が左寄せになるのを防ぐ
        float width = landThumbImages.getValueAt(0).getWidth();
        // Padding each side by half the spare viewport width lets the first and last thumbnails
        // sit centred at 0 and 100 percent scroll. For example, a 780-wide viewport and a 300-wide
        // thumbnail give 240 on each side. getValueAt(0) needs at least one available land.
        float pad = (pagingScrollPane.getWidth() - width) / 2;
        group.pad(0, pad, 0, pad);
        // The group is re-laid out so the new padding widens it, and the scroll pane lays out
        // again to pick up the new content size.
        group.invalidate();
        group.pack();
        pagingScrollPane.layout();
    }

    private void initAvailableLandTypeThumbImages() {
        // 現在の地面のサムネイル画像には 'OK' アイコンを付ける。
        landThumbImages = new ArrayMap<>();
        for (ChangeLandManager.LandType type : ChangeLandManager.getAvailableLands(rootStage.gameData)) {
            boolean current = ChangeLandManager.getCurrentLandType(rootStage.gameData) == type;
            boolean unselected = !current;

            // Thumbnails of lands other than the current one get a drop shadow; the current one
            // gets none here because decorateForCurrentLand adds a shadowed frame behind it.
            Actor thumb = LandTypePresentation.valueOf(type).createThumbImage(rootStage.assetManager, false, unselected);
            thumb.setScale(0.78f);

            // decorate
            Group group = new Group();
            // Scaling does not change an actor's width, so the wrapper is sized to the scaled size
            // so the HorizontalGroup spaces the visible thumbnails correctly.
            group.setSize(thumb.getWidth() * 0.78f, thumb.getHeight() * 0.78f);
            group.addActor(thumb);
            PositionUtil.setCenter(thumb, 0, 0);
            if (current) {
                decorateForCurrentLand(group, type, thumb);
            }

            landThumbImages.put(type, group);
        }
    }

    /**
     * Adds a shadowed OK icon near the thumbnail's lower right corner and a single-colour frame
     * drawn behind the thumbnail.
     */
    private void decorateForCurrentLand(Group group, ChangeLandManager.LandType type, Actor thumb) {
        // check of sign
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage checkSign = new AtlasImage(atlas.findRegion("common_icon_ok")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3f, -3f);
                super.draw(batch, parentAlpha);
            }
        };
        checkSign.setScale(0.65f);
        group.addActor(checkSign);
        // The offsets from the centre are half the scaled thumbnail size minus half the scaled
        // icon size, moved 15 units inward, so the icon's edges sit 15 units inside the
        // thumbnail's right and bottom edges.
        PositionUtil.setCenter(checkSign,
                thumb.getWidth() * thumb.getScaleX() / 2 - checkSign.getWidth() * checkSign.getScaleX() / 2 - 15,
                -thumb.getHeight() * thumb.getScaleY() / 2 + checkSign.getHeight() * checkSign.getScaleY() / 2 + 15
        );

        // single-colored frame behind the thumbnail
        Actor frame = LandTypePresentation.valueOf(type).createThumbImage(rootStage.assetManager, true, true);
        // Adding 10/width to the scale makes the frame exactly 10 units wider and taller than the
        // scaled thumbnail, because width times (scale + 10/width) equals width times scale + 10.
        // That leaves a 5-unit border on each side.
        frame.setScale(
                thumb.getScaleX() + 10 / thumb.getWidth(),
                thumb.getScaleY() + 10 / thumb.getHeight()
        );
        // Index 0 puts the frame first among the group's children, so it is drawn beneath the
        // thumbnail and the icon.
        group.addActorAt(0, frame);
        PositionUtil.setCenter(frame, 0, 0);
    }

    private void initArrow() {
        leftArrow = new ArrowButton(rootStage) {
            @Override
            public void onClick() {
                showPreviousLand();
            }
        };
        disposables.add(leftArrow);
        leftArrow.setScale(0.25f);
        addActor(leftArrow);
        PositionUtil.setAnchor(leftArrow, Align.left, 60, 0);

        rightArrow = new ArrowButton(rootStage) {
            @Override
            public void onClick() {
                showNextLand();
            }
        };
        disposables.add(rightArrow);
        rightArrow.setScale(0.25f);
        addActor(rightArrow);
        // The same arrow graphic is mirrored so this one points the other way.
        rightArrow.setFlip(true);
        PositionUtil.setAnchor(rightArrow, Align.right, -60, 0);
    }

    private void initApplyButton() {
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        CommonSmallButton applyButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                onClickApplyButton();
            }
        };
        disposables.add(applyButton);

        addActor(applyButton);
        applyButton.setScale(0.75f);
        PositionUtil.setAnchor(applyButton, Align.bottom, 0, 35);

        AtlasImage okImage = new AtlasImage(atlas.findRegion("common_icon_base6"));
        okImage.setScale(0.75f);
        applyButton.imageGroup.addActor(okImage);
        PositionUtil.setCenter(okImage, 0, 2);

        TextObject text = new TextObject(rootStage, 256, 64);
        disposables.add(text);
        text.setColor(Color.BLACK);
        text.setFont(1);
        text.setText(LocalizeHolder.INSTANCE.getText("bg_change2"), 27, 0, -1);
        applyButton.imageGroup.addActor(text);
        PositionUtil.setCenter(text, 0, 1);
    }

    /**
     * Steps one index back; on the first land it does nothing. The left arrow is hidden there
     * anyway.
     */
    void showPreviousLand() {
        int index = landThumbImages.indexOfKey(showingLandType);
        int tobe = index - 1;
        if (tobe < 0) {
            return;
        }
        show(landThumbImages.getKeyAt(tobe));
    }

    void showNextLand() {
        // If showingLandType is not in the map, indexOfKey gives -1 and the next index is 0, so
        // the first land is shown.
        int index = landThumbImages.indexOfKey(showingLandType);
        int tobe = index + 1;
        if (tobe >= landThumbImages.size) {
            return;
        }
        show(landThumbImages.getKeyAt(tobe));
    }

    /**
     * Scrolls to the land, updates its name, and shows or hides each arrow. A type not in the map
     * is ignored and nothing changes.
     */
    private void show(ChangeLandManager.LandType type) {
        int index = landThumbImages.indexOfKey(type);
        if (index == -1) {
            return;
        }

        int count = landThumbImages.size;
        // The scroll fraction is index/(count-1). With three lands, index 1 gives 0.5; a single
        // land uses 0 to avoid dividing by zero.
        pagingScrollPane.setScrollPercentX(count > 1 ? (float) index / (count - 1) : 0f);

        String name = LandTypePresentation.valueOf(type).getName(rootStage.gameData.sessionData.lang);
        landName.setText(name, 24, 0, -1);

        // The arrows hide at the ends, so the strip cannot page past the first or last land.
        leftArrow.setVisible(index > 0);
        rightArrow.setVisible(index < landThumbImages.size - 1);

        // Assigned last, so an early return above leaves the previous selection in place.
        this.showingLandType = type;
    }

    void onClickApplyButton() {
        // Captured in a final local so the dialog callback applies the land that was shown when
        // the button was pressed.
        final ChangeLandManager.LandType targetLandType = showingLandType;

        // 地面は変わらないのでスキップする
        if (ChangeLandManager.getCurrentLandType(rootStage.gameData) == targetLandType) {
            getMenuScene().closeScene();
            return;
        }

        boolean existsInappropriateDecoToChange = ChangeLandManager.existsInappropriateDecoToChange(
                rootStage.gameData,
                scene.farmScene.farmLogic,
                showingLandType
        );
        boolean existsInappropriateSquareDecoToChange = ChangeLandManager.existsInappropriateSquareDecoToChange(
                rootStage.gameData, showingLandType
        );

        // Confirmation is needed if either an ordinary decoration or a square decoration does not
        // suit the target land.
        boolean needToConfirm = existsInappropriateDecoToChange || existsInappropriateSquareDecoToChange;

        if (needToConfirm) {
            StoreConfirmationDialog dialog = new StoreConfirmationDialog(rootStage) {
                @Override
                protected void onClickApplyButton() {
                    applyAndClose(targetLandType);
                }

                @Override
                protected void onClickCancelButton() {
                }
            };
            dialog.showScene(rootStage.popupLayer);
        } else {
            applyAndClose(targetLandType);
        }
    }

    void applyAndClose(final ChangeLandManager.LandType type) {
        final SubMenuScene menuScene = getMenuScene();
        // Read once, before the fade, so the store animation, the land change and the BGM restart
        // all agree on whether the farm is shown.
        final boolean isShowingFarm = menuScene.farmScene.isShowingMoominValley();

        if (isShowingFarm) {
            // The store animation starts before the fade, so it plays while the screen fades.
            startDecoStoreAction(type, menuScene.farmScene);
        }

        rootStage.fadeLayer.fade(new Runnable() {

            @Override
            public void run() {
                boolean farmHidden = !isShowingFarm;
                // The land change runs inside the fade callback and is told whether the farm is
                // hidden.
                ChangeLandManager.changeLand(menuScene.rootStage.gameData, menuScene.farmScene, type, farmHidden);
                if (isShowingFarm) {
                    menuScene.farmScene.playFarmBgm(menuScene.rootStage.gameData);
                }
            }
        }, null);

        // The fade layer is made visible from transparent. The close poll below treats its turning
        // invisible again as the end of the fade.
        rootStage.fadeLayer.setVisible(true);
        rootStage.fadeLayer.getColor().a = 0;
        menuScene.setLandChanged(true);

        // The menu content and background are hidden so the farm and its store animation can be
        // seen.
        menuScene.contentLayer.setVisible(false);
        menuScene.hideBackground();

        // close once deco storing and fading are done
        menuScene.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                boolean storageDone = !isStoringDecos;
                boolean fadeAnimationDone = !menuScene.rootStage.fadeLayer.isVisible();

                if (storageDone && fadeAnimationDone) {
                    menuScene.closeScene();
                }
            }
        })));
    }

    /**
     * Set true while the delayed decoration store is pending and cleared when it finishes; read by
     * the close poll in applyAndClose.
     */
    boolean isStoringDecos;

    private void startDecoStoreAction(final ChangeLandManager.LandType type, final FarmScene farmScene) {
        final GameData gameData = rootStage.gameData;
        Array<TileData> inappropriateDecosToChange = ChangeLandManager.getInappropriateDecoToChange(
                gameData, farmScene.farmLogic, type);
        boolean existsInappropriateSquareDecoToChange = ChangeLandManager.existsInappropriateSquareDecoToChange(gameData, type);

        // If there is nothing to store, the method returns before suspending saves or setting
        // isStoringDecos.
        boolean needToStoreDeco = inappropriateDecosToChange.size != 0;
        needToStoreDeco |= existsInappropriateSquareDecoToChange;

        if (!needToStoreDeco) {
            return;
        }

        // Sending save data stays suspended until the delayed action below clears this flag.
        gameData.sessionData.isSuspensionSaveData = true;
        Logger.debug("地面切り替えが完了するまでセーブデータ送信停止");

        isStoringDecos = true;
        cancelDecoAnimation(inappropriateDecosToChange);
        // storeDeco returns the length of its animation. The square decorations are handled after
        // that time plus 0.2 seconds.
        float decoStoreTime = farmScene.farmLayer.storeDeco(inappropriateDecosToChange);
        farmScene.addAction(Actions.delay(decoStoreTime + 0.2f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Checks every square expansion. A square whose decoration does not suit the land
                // shows a store effect if its object is found, and it is set to id 101 whatever
                // the outcome of that lookup.
                Array<SquareExpansion> squares = SquareExpansionHolder.INSTANCE.findAll();
                for (SquareExpansion square : squares) {
                    int id = SquareDecoManager.getSquareDeco(gameData, square.id);
                    if (id == -1) {
                        // 敷石なし
                        continue;
                    }

                    if (!ChangeLandManager.isAppropriateSquareDeco(type, id)) {
                        SquareDecoObject squareDeco = getSquareDecoObject(square);
                        if (squareDeco != null) {
                            squareDeco.cancelImmediateAnimation();
                            // The effect starts half the object's width across and 160 units up.
                            // The point is converted from the object's local space to stage space
                            // and then to the effect layer's space.
                            Vector2 dst = new Vector2(squareDeco.getWidth() / 2, 160);
                            squareDeco.localToStageCoordinates(dst);
                            farmScene.rootStage.effectLayer.stageToLocalCoordinates(dst);
                            farmScene.rootStage.effectLayer.showStoreSquareDeco(farmScene.iconLayer, id, dst.x, dst.y, 0);
                        }
                        SquareDecoManager.setSquareDeco(gameData, square.id, 101);
                        // The layer is refreshed after each changed square so it draws the new
                        // ids.
                        farmScene.farmLayer.squareDecoLayer.refresh(gameData);
                    }
                }

                gameData.sessionData.isSuspensionSaveData = false;
                Logger.debug("地面切り替え中セーブデータ送信停止解除");
                isStoringDecos = false;
            }

            // Linear search for the shown object of a square expansion, by id. It returns null
            // when the layer has no objects or none matches.
            private SquareDecoObject getSquareDecoObject(SquareExpansion square) {
                SquareDecoObject[] decos = farmScene.farmLayer.squareDecoLayer.getSquareDecoObjects();
                if (decos == null) {
                    return null;
                }
                for (SquareDecoObject deco : decos) {
                    if (deco.getSquareExpansion().id == square.id) {
                        return deco;
                    }
                }
                return null;
            }
        })));
    }

    /**
     * Only decorations whose object is an EffectDecoObject have their animation cancelled before
     * they are stored.
     */
    private static void cancelDecoAnimation(Array<TileData> decos) {
        for (TileData deco : decos) {
            if (deco.deco instanceof EffectDecoObject) {
                ((EffectDecoObject) deco.deco).cancelAnimation();
            }
        }
    }

    /**
     * Superclass cleanup runs first, then each tracked component. The atlas is unloaded only after
     * a completed initLazy.
     */
    @Override
    public void dispose() {
        super.dispose();

        for (Disposable d : disposables) {
            d.dispose();
        }
        if (inited) {
            ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LAND_THUMB);
        }
    }

    /*
     * 地面の種類ごとのサムネイル画像と表示名。
     */
    private enum LandTypePresentation {
        /**
         * NORMAL takes its name from a localized text key rather than from an item's name.
         */
        NORMAL(ChangeLandManager.LandType.NORMAL, "land_thumb1") {
            @Override
            public String getName(Lang lang) {
                return LocalizeHolder.INSTANCE.getText("bg_change6");
            }
        },
        SNOW(ChangeLandManager.LandType.SNOW, "land_thumb2"),
        AUTUMN(ChangeLandManager.LandType.AUTUMN, "land_thumb3");

        final private ChangeLandManager.LandType type;
        final private String thumbImageRegionName;

        LandTypePresentation(ChangeLandManager.LandType type, String regionName) {
            this.type = type;
            this.thumbImageRegionName = regionName;
        }

        /**
         * Overloads the generated valueOf(String) by parameter type. It searches the constants
         * linearly and returns null for a land type with no constant.
         */
        public static LandTypePresentation valueOf(ChangeLandManager.LandType type) {
            for (LandTypePresentation p : values()) {
                if (p.type == type) {
                    return p;
                }
            }
            return null;
        }

        /**
         * The name is that of the item whose id is the land type's privilegeItemId, in the given
         * language.
         */
        public String getName(Lang lang) {
            ItemHolder itemHolder = ItemHolder.INSTANCE;

            return itemHolder.findById(type.privilegeItemId).getName(lang);
        }

        /**
         * useMask draws the region through the single-colour shader with a fixed tint, giving a
         * flat silhouette; this is used for the frame. useShadow draws the shadow first, so it
         * lies beneath the image.
         */
        public Actor createThumbImage(AssetManager assetManager, final boolean useMask, final boolean useShadow) {
            TextureAtlas atlas = assetManager.get(TextureAtlasConstants.LAND_THUMB, TextureAtlas.class);
            AtlasImage img = new AtlasImage(atlas.findRegion(thumbImageRegionName)) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    if (useShadow) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3f, -3f);
                    }
                    if (useMask) {
                        batch.setShader(ShaderProgramHolder.getSingleColorShader());
                        super.draw(batch, parentAlpha);
                        // Resetting the shader to null makes the batch use its default shader
                        // again, so later actors draw normally.
                        batch.setShader(null);
                    } else {
                        super.draw(batch, parentAlpha);
                    }
                }
            };
            if (useMask) {
                // The tint is set only on masked images; the int is read as an RGBA8888 colour.
                img.setColor(new Color(277741567));
            }
            // The scale is the reciprocal of LAND_THUMB_SCALE. For example, LAND_THUMB_SCALE 2
            // gives 0.5, and a 400-wide region becomes a 200-wide wrapper group. The wrapper is
            // sized to the scaled size so callers reading getWidth get the displayed size.
            float scale = 1f / TextureAtlasConstants.LAND_THUMB_SCALE;
            if (scale != 1f) {
                img.setScale(scale);
                Group g = new Group();
                g.addActor(img);
                g.setSize(
                        img.getWidth() * scale,
                        img.getHeight() * scale);
                PositionUtil.setCenter(img, 0, 0);
                return g;
            }
            return img;
        }
    }
}
