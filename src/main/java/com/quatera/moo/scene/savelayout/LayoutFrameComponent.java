/*
 * Shows one numbered save-layout slot and rebuilds its contents in refresh() in one of three ways.
 * A locked slot gets a map and, if it is the next one to unlock, an unlock button with a price. An
 * unlocked slot with no save data gets a map, info text and a save button. A slot with saved data
 * gets a rendered preview, a load button and a delete button. Each build records what it creates
 * in two sets, and clearForNextRefresh empties them before the next build. The name button and its
 * text live for the whole component, and clicks go to abstract hooks in subclasses.
 */
package com.quatera.moo.scene.savelayout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectSet;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.InputTextManager;
import com.quatera.moo.logic.LayoutSaveDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TextureManager;

import static com.quatera.moo.constant.TextureAtlasConstants.SAVE_LAYOUT;
import static com.quatera.moo.constant.TextureAtlasConstants.SAVE_LAYOUT_SCALE;
import static com.quatera.moo.framework.PositionUtil.setAnchor;
import static com.quatera.moo.framework.PositionUtil.setCenter;

/**
 * The two type parameters tie the manager to its save-data type, so getLayoutSaveData hands a T2
 * straight to initAsLayoutSaveDataFrame and createPixmap with no casts.
 */
public abstract class LayoutFrameComponent<T1 extends LayoutSaveDataManager<T2>, T2 extends LayoutSaveDataManager.LayoutSaveData> extends Group implements Disposable {

    final RootStage rootStage;
    final int frameId;
    private final T1 layoutSaveDataManager;
    /**
     * Holds the actors added directly to this group or to a child group during one build. Children
     * placed inside a button's imageGroup are not listed, because removing the button takes them
     * with it.
     */
    private final ObjectSet<Actor> clearedActorsBeforeNextRefresh;
    /**
     * Holds the resources owned by the current build, which are disposed exactly once before the
     * next build or in dispose. Buttons and some text objects appear in both sets because they
     * must be removed and also disposed.
     */
    private final ObjectSet<Disposable> disposablesBeforeNextRefresh;
    private LayoutNameButton layoutNameButton;
    private TextObject layoutName;

    /**
     * The size must be set before initLayoutName and refresh, because all the scale and anchor
     * math reads getWidth and getHeight. The name widgets must exist before refresh, since every
     * build calls refreshLayoutName and layoutNameButton.toFront.
     */
    public LayoutFrameComponent(RootStage rootStage, int frameId, T1 layoutSaveDataManager) {
        this.rootStage = rootStage;
        this.frameId = frameId;
        this.layoutSaveDataManager = layoutSaveDataManager;
        this.clearedActorsBeforeNextRefresh = new ObjectSet<>();
        this.disposablesBeforeNextRefresh = new ObjectSet<>();

        this.setSize(440, 340);
        initLayoutName();

        refresh();
    }

    private void initLayoutName() {
        this.addActor(layoutNameButton = new LayoutNameButton(rootStage) {
            @Override
            public void onClick() {
                LayoutFrameComponent.this.onClickLayoutNameButton();
            }
        });
        // The new scale is relative to the button's current scale. The text placed inside it below
        // uses SAVE_LAYOUT_SCALE directly.
        layoutNameButton.setScale(layoutNameButton.getScaleX() * 1.4f / SAVE_LAYOUT_SCALE);
        layoutNameButton.shadow.moveBy(-4, 3);
        setAnchor(layoutNameButton, Align.top, -3, 0);

        layoutName = new TextObject(rootStage, 512, 64);
        layoutName.setFont(1);
        layoutName.setColor(Color.BLACK);
        layoutName.setScale(SAVE_LAYOUT_SCALE);
        // The text goes into the button's imageGroup rather than into this group, so it moves and
        // scales together with the button image.
        layoutNameButton.imageGroup.addActor(layoutName);
        PositionUtil.setAnchor(layoutName, Align.center, 0, -1);

        refreshLayoutName();
    }

    /**
     * Does nothing when the manager has no save data for this slot, so empty and locked slots
     * cannot be renamed. The input is capped at 10 characters. Canceling is a no-op.
     */
    void onClickLayoutNameButton() {
        if (getCurrentLayoutSaveData() == null) return;

        final String currentLayoutName = getCurrentLayoutName();

        InputTextManager.inputText(rootStage, "レイアウト名入力", currentLayoutName, "", 10, new InputTextManager.InputTextCallback() {
            @Override
            public void input(final String inputText) {
                // The result is re-posted with runGameThread, so the unchanged-name check and the
                // subclass hook run on the game thread. Entering the same name as before returns
                // early, so onInputNewLayoutName only sees real changes.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (inputText.equals(currentLayoutName)) {
                            return;
                        }
                        onInputNewLayoutName(inputText);
                    }
                });
            }

            @Override
            public void canceled() {
            }
        });
    }

    /**
     * A locked slot returns an empty string, which leaves the name button blank. An unlocked slot
     * without data gets the localized default name. Otherwise the stored name is returned.
     */
    private String getCurrentLayoutName() {
        if (!isUnlockedFrame()) return "";

        T2 currentSaveData = getCurrentLayoutSaveData();
        return currentSaveData == null ? getDefaultLayoutName() : currentSaveData.getLayoutName();
    }

    private T2 getCurrentLayoutSaveData() {
        return layoutSaveDataManager.getLayoutSaveData(rootStage.gameData, frameId);
    }

    /**
     * The old build is cleared first so that the actors of two states never stack up. The name is
     * refreshed before the branch, so it always matches the state being built.
     */
    public void refresh() {
        clearForNextRefresh();

        refreshLayoutName();

        if (!isUnlockedFrame()) {
            initAsLockedFrame();
            return;
        }

        T2 currentSaveData = getCurrentLayoutSaveData();
        if (currentSaveData == null) {
            initAsNoSaveDataFrame();
            return;
        }

        initAsLayoutSaveDataFrame(currentSaveData);
    }

    /**
     * Each actor is removed before the disposables are released. Both sets are then cleared, so a
     * second call does nothing; dispose relies on this when it runs after a refresh.
     */
    private void clearForNextRefresh() {
        for (Actor actor : clearedActorsBeforeNextRefresh) {
            actor.remove();
        }
        clearedActorsBeforeNextRefresh.clear();
        for (Disposable disposable : disposablesBeforeNextRefresh) {
            disposable.dispose();
        }
        disposablesBeforeNextRefresh.clear();
    }

    private boolean isUnlockedFrame() {
        return layoutSaveDataManager.getUnlockedFrameIds(rootStage.gameData).contains(frameId);
    }

    /**
     * The scale is taken from the untrimmed original size of layout_base_map2, even though
     * layout_base_map is what gets shown. As an example, if that region were 400x300 inside a
     * 440-wide, 325-high image area, xScale would be 1.1 and yScale about 1.083. The smaller value
     * wins, which keeps the aspect ratio.
     */
    private void initAsLockedFrame() {
        TextureAtlas atlas = rootStage.assetManager.get(SAVE_LAYOUT, TextureAtlas.class);
        TextureAtlas.AtlasRegion mapImage2 = atlas.findRegion("layout_base_map2");
        float xScale = getWidth() / mapImage2.originalWidth;
        float yScale = getImageFrameMaxHeight() / mapImage2.originalHeight;
        float scale = Math.min(xScale, yScale);

        // The shadow here is drawn after super.draw, with zero offset, so it is painted over the
        // map rather than beneath it.
        class ShadowedAtlasImage extends AtlasImage {
            public ShadowedAtlasImage(TextureAtlas.AtlasRegion textureRegion) {
                super(textureRegion);
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, .5f, 0, 0);
            }
        } 
        final AtlasImage mapImage = new ShadowedAtlasImage(atlas.findRegion("layout_base_map"));
        mapImage.setScale(scale);
        this.addActor(mapImage);
        setAnchor(mapImage, Align.bottom, 0, 0);
        clearedActorsBeforeNextRefresh.add(mapImage);

        // Only the slot right after the highest unlocked id gets the unlock button and price.
        // Every other locked slot shows just the map and a disabled name button.
        if (!isNextUnlockFrame()) {
            layoutNameButton.toFront();
            layoutNameButton.setEnabled(false);
            return;
        }

        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        // Clicks go to the subclass's onUnlockButtonClicked. The button is registered in both sets
        // so it is removed and disposed on the next refresh.
        AbstractButton button = new AbstractButton(rootStage, commonAtlas.findRegion("common_button_square")) {
            @Override
            public void onClick() {
                LayoutFrameComponent.this.onUnlockButtonClicked();
            }
        };
        this.addActor(button);
        button.setScale(button.getScaleX() * .55f);
        setCenter(button, -70, -5);
        clearedActorsBeforeNextRefresh.add(button);
        disposablesBeforeNextRefresh.add(button);

        // Unlike the map shadow, this one is drawn before the icon with an offset of (2, -2), so
        // it sits behind and below the icon.
        class ShadowedRoundButtonAtlasImage extends AtlasImage {
            public ShadowedRoundButtonAtlasImage(TextureAtlas.AtlasRegion textureRegion) {
                super(textureRegion);
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, .5f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        } 
        AtlasImage rubyIcon = new ShadowedRoundButtonAtlasImage(commonAtlas.findRegion("common_icon_rubyshop"));
        rubyIcon.setScale(2.3f);
        button.imageGroup.addActor(rubyIcon);
        PositionUtil.setCenter(rubyIcon, 0, 4);

        // The group is sized to the shop image, so that setCenter can place the image, money icon
        // and price relative to it, and the group itself can then be centered in the frame. Only
        // the group goes in the actor set; its children leave with it.
        final Group lockedLayoutGroup = new Group();
        TextureAtlas productAtlas = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);

        class ShadowedItemShopIconAtlasImage extends AtlasImage {
            public ShadowedItemShopIconAtlasImage(TextureAtlas.AtlasRegion textureRegion) {
                super(textureRegion);
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, .55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        } 
        AtlasImage shopImage = new ShadowedItemShopIconAtlasImage(productAtlas.findRegion("product_window_mini"));
        lockedLayoutGroup.addActor(shopImage);
        lockedLayoutGroup.setSize(shopImage.getWidth(), shopImage.getHeight());
        setCenter(shopImage, 0, 0);
        clearedActorsBeforeNextRefresh.add(lockedLayoutGroup);

        class ShadowedMiniIconAtlasImage extends AtlasImage {
            public ShadowedMiniIconAtlasImage(TextureAtlas.AtlasRegion textureRegion) {
                super(textureRegion);
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, .55f, 2, -1);
                super.draw(batch, parentAlpha);
            }
        } 
        AtlasImage moneyIcon = new ShadowedMiniIconAtlasImage(commonAtlas.findRegion("common_icon_money2"));
        moneyIcon.setScale(moneyIcon.getScaleX() * .39f);
        lockedLayoutGroup.addActor(moneyIcon);
        setCenter(moneyIcon, -35, 0);

        final TextObject priceValue = new TextObject(rootStage, 128, 64);
        priceValue.setFont(2);
        // The price text is the fixed string "50", drawn in black.
        priceValue.setText("50", 33, 0, Color.BLACK, -1);
        lockedLayoutGroup.addActor(priceValue);
        setCenter(priceValue, 15, -2);
        disposablesBeforeNextRefresh.add(priceValue);

        this.addActor(lockedLayoutGroup);
        lockedLayoutGroup.setScale(.85f);
        setCenter(lockedLayoutGroup, 40, -5);

        // Actors added after the name button would otherwise be drawn over it, so it is brought to
        // the front. Disabling it also turns on the extra shadow in LayoutNameButton.draw.
        layoutNameButton.toFront();
        layoutNameButton.setEnabled(false);
    }

    /**
     * Finds the highest unlocked id, starting from 0, and checks whether this slot comes right
     * after it. For unlocked ids {0, 1, 2}, only frameId 3 returns true. With no unlocked ids the
     * maximum stays 0, so frame 1 is treated as next.
     */
    private boolean isNextUnlockFrame() {
        int lastUnlockedFrameId = 0;
        for (int i : layoutSaveDataManager.getUnlockedFrameIds(rootStage.gameData).toArray()) {
            lastUnlockedFrameId = Math.max(i, lastUnlockedFrameId);
        }
        return (lastUnlockedFrameId + 1) == frameId;
    }

    /**
     * Both map layers use one shared scale and the same bottom anchor, so they line up exactly.
     * map2 is added second and is drawn on top.
     */
    private void initAsNoSaveDataFrame() {
        TextureAtlas atlas = rootStage.assetManager.get(SAVE_LAYOUT, TextureAtlas.class);

        final AtlasImage mapImage1 = new AtlasImage(atlas.findRegion("layout_base_map"));
        final AtlasImage mapImage2 = new AtlasImage(atlas.findRegion("layout_base_map2"));

        // This uses the AtlasImage size, where the locked state used originalWidth and
        // originalHeight.
        float xScale = getWidth() / mapImage2.getWidth();
        float yScale = getImageFrameMaxHeight() / mapImage2.getHeight();
        float scale = Math.min(xScale, yScale);

        mapImage1.setScale(scale);
        mapImage2.setScale(scale);

        this.addActor(mapImage1);
        this.addActor(mapImage2);
        setAnchor(mapImage1, Align.bottom, 0, 0);
        setAnchor(mapImage2, Align.bottom, 0, 0);
        clearedActorsBeforeNextRefresh.add(mapImage1);
        clearedActorsBeforeNextRefresh.add(mapImage2);

        TextObject infoText = new TextObject(rootStage, 256, 128);
        infoText.setFont(1);
        infoText.setText(LocalizeHolder.INSTANCE.getText("deco_layout3"), 21, 0, Color.WHITE, -1);
        this.addActor(infoText);
        setCenter(infoText, -3, 30);
        clearedActorsBeforeNextRefresh.add(infoText);
        disposablesBeforeNextRefresh.add(infoText);

        // Clicks go to onSaveButtonClicked. The background, text and icon are added to the
        // button's imageGroup and are not listed as actors, but the text is registered for
        // disposal on its own.
        CommonButton saveButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                LayoutFrameComponent.this.onSaveButtonClicked();
            }
        };
        saveButton.setScale(saveButton.getScaleX() * 1.25f);
        this.addActor(saveButton);
        setCenter(saveButton, -3, -50);
        clearedActorsBeforeNextRefresh.add(saveButton);
        disposablesBeforeNextRefresh.add(saveButton);

        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage saveButtonBackground = new AtlasImage(commonAtlas.findRegion("common_icon_base3"));
        saveButton.imageGroup.addActor(saveButtonBackground);
        setCenter(saveButtonBackground, -1, 2);

        TextObject saveText = new TextObject(rootStage, 256, 128);
        saveText.setFont(1);
        saveText.setText(LocalizeHolder.INSTANCE.getText("deco_layout4"), 34, 0, Color.BLACK, -1);
        saveButton.imageGroup.addActor(saveText);
        setCenter(saveText, 35, 2);
        disposablesBeforeNextRefresh.add(saveText);

        class ShadowedIconAtlasImage extends AtlasImage {
            public ShadowedIconAtlasImage(TextureAtlas.AtlasRegion textureRegion) {
                super(textureRegion);
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, .5f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        } 
        AtlasImage saveIcon = new ShadowedIconAtlasImage(commonAtlas.findRegion("common_icon_ok"));
        saveButton.imageGroup.addActor(saveIcon);
        saveIcon.setScale(.875f);
        setAnchor(saveIcon, Align.left, 10, 3);

        layoutNameButton.toFront();
        layoutNameButton.setEnabled(true);
    }

    /**
     * createPixmap may return null. In that case no preview is built, but the strip, frame and
     * buttons still are. The pixmap and the texture made from it are both kept in the disposal set
     * until the next refresh.
     */
    private void initAsLayoutSaveDataFrame(T2 currentSaveData) {
        Pixmap layoutPixmap = layoutSaveDataManager.createPixmap(currentSaveData);
        if (layoutPixmap != null) {
            Texture layoutTexture = TextureManager.createTexture(layoutPixmap);

            int imageWidth = layoutTexture.getWidth();
            int imageHeight = layoutTexture.getHeight();

            // The region covers the whole generated texture, from (0, 0) to its full width and
            // height.
            final AtlasImage layoutImage = new AtlasImage(new TextureAtlas.AtlasRegion(layoutTexture, 0, 0, imageWidth, imageHeight));

            // Ten pixels are kept back from the width. With a width of 440 and an image-area
            // height of 325, an 860x500 preview gives xScale 0.5 and yScale 0.65. The preview is
            // therefore drawn at 0.5, which is 430x250, and sits 10 above the bottom.
            float xScale = (getWidth() - 10) / (float) imageWidth;
            float yScale = getImageFrameMaxHeight() / (float) imageHeight;
            float scale = Math.min(xScale, yScale);

            layoutImage.setScale(scale);

            this.addActor(layoutImage);
            setAnchor(layoutImage, Align.bottom, 0, 10);
            clearedActorsBeforeNextRefresh.add(layoutImage);
            disposablesBeforeNextRefresh.add(layoutPixmap);
            disposablesBeforeNextRefresh.add(layoutTexture);
        }

        // The strip is 435 wide and 88.4 high at the default 440x340 size. It is added after the
        // preview, so it covers the preview's lower part, behind the buttons.
        final WavyRectObject wavyRectObject = new WavyRectObject(rootStage);
        wavyRectObject.setColor(new Color(174));
        wavyRectObject.setSize(getWidth() - 5, getHeight() * 0.26f);
        this.addActor(wavyRectObject);
        setAnchor(wavyRectObject, Align.bottom, 0, 3);
        clearedActorsBeforeNextRefresh.add(wavyRectObject);
        disposablesBeforeNextRefresh.add(wavyRectObject);

        // The frame image is added after the preview and the strip, so it is drawn over both.
        TextureAtlas atlas = rootStage.assetManager.get(SAVE_LAYOUT, TextureAtlas.class);
        final AtlasImage frameImage = new AtlasImage(atlas.findRegion("layout_base_map2"));

        float xScale = getWidth() / frameImage.getWidth();
        float yScale = getImageFrameMaxHeight() / frameImage.getHeight();
        float scale = Math.min(xScale, yScale);

        frameImage.setScale(scale);

        this.addActor(frameImage);
        setAnchor(frameImage, Align.bottom, 0, 0);
        clearedActorsBeforeNextRefresh.add(frameImage);

        CommonButton loadButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                LayoutFrameComponent.this.onLoadButtonClicked();
            }
        };
        loadButton.setScale(loadButton.getScaleX() * 1.25f);
        this.addActor(loadButton);
        setAnchor(loadButton, Align.bottom, -3, 22);
        clearedActorsBeforeNextRefresh.add(loadButton);
        disposablesBeforeNextRefresh.add(loadButton);

        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas layoutAtlas = rootStage.assetManager.get("image/layout.txt", TextureAtlas.class);
        AtlasImage saveButtonBackground = new AtlasImage(commonAtlas.findRegion("common_icon_base3"));
        loadButton.imageGroup.addActor(saveButtonBackground);
        setCenter(saveButtonBackground, -1, 2);

        TextObject saveText = new TextObject(rootStage, 256, 128);
        saveText.setFont(1);
        saveText.setText(LocalizeHolder.INSTANCE.getText("deco_layout7"), 34, 0, Color.BLACK, -1);
        loadButton.imageGroup.addActor(saveText);
        setCenter(saveText, 35, 2);
        disposablesBeforeNextRefresh.add(saveText);

        class ShadowedIcon2AtlasImage extends AtlasImage {
            public ShadowedIcon2AtlasImage(TextureAtlas.AtlasRegion textureRegion) {
                super(textureRegion);
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, .5f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        } 
        AtlasImage loadIcon = new ShadowedIcon2AtlasImage(layoutAtlas.findRegion("layout_icon_edit"));
        loadButton.imageGroup.addActor(loadIcon);
        loadIcon.setScale(0.675f);
        setAnchor(loadIcon, Align.left, 10, 3);

        // Clicks go to onDeleteButtonClicked. The button is anchored 20 in from the bottom-right
        // corner and 25 up.
        RoundButton removeButton = new RoundButton(rootStage) {
            @Override
            public void onClick() {
                LayoutFrameComponent.this.onDeleteButtonClicked();
            }
        };
        removeButton.setScale(removeButton.getScaleX() * .65f);
        this.addActor(removeButton);
        setAnchor(removeButton, Align.bottomRight, -20, 25);
        clearedActorsBeforeNextRefresh.add(removeButton);
        disposablesBeforeNextRefresh.add(removeButton);

        class ShadowedRound2ButtonAtlasImage extends AtlasImage {
            public ShadowedRound2ButtonAtlasImage(TextureAtlas.AtlasRegion textureRegion) {
                super(textureRegion);
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, .5f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        } 
        // The same common atlas is fetched again from the asset manager for the cancel icon.
        TextureAtlas commonAtlas2 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage removeIcon = new ShadowedRound2ButtonAtlasImage(commonAtlas2.findRegion("common_icon_cancell"));
        removeButton.imageGroup.addActor(removeIcon);
        removeIcon.setScale(1.5f);
        setAnchor(removeIcon, Align.center, 0, 1);

        // As in the other states, the name button is raised above the new actors. It stays enabled
        // here, so the slot can be renamed.
        layoutNameButton.toFront();
        layoutNameButton.setEnabled(true);
    }

    /**
     * The buttons and the name input call these hooks. None of the shown code calls refresh after
     * them, so any rebuild after the data changes is left to the implementation.
     */
    protected abstract void onDeleteButtonClicked();

    protected abstract void onInputNewLayoutName(String newLayoutName);

    protected abstract void onLoadButtonClicked();

    protected abstract void onSaveButtonClicked();

    protected abstract void onUnlockButtonClicked();

    /**
     * At the default height of 340, this gives 325 for fitting the map and preview images.
     */
    private float getImageFrameMaxHeight() {
        return getHeight() - 15;
    }

    /**
     * This is public, so callers can update only the name without rebuilding the whole slot. It
     * keeps the text's existing color.
     */
    public void refreshLayoutName() {
        layoutName.setText(getCurrentLayoutName(), 27, 0, -1);
    }

    /**
     * frameId + 1 is passed to the localized template, so frame 0 is shown with the number 1.
     */
    public String getDefaultLayoutName() {
        return LocalizeHolder.INSTANCE.getText("deco_layout2", frameId + 1);
    }

    /**
     * Releases the items from the current build first, then the name button and its text. Those
     * two are owned for the whole life of the component and never enter the per-refresh sets.
     */
    @Override
    public void dispose() {
        clearForNextRefresh();
        layoutNameButton.dispose();
        layoutName.dispose();
    }

    /**
     * A button that uses the layout_icon_name region. When it is disabled, it draws an extra
     * shadow over itself after the normal draw.
     */
    private static abstract class LayoutNameButton extends AbstractButton {
        public LayoutNameButton(RootStage rootStage) {
            super(rootStage, getBaseAtlasRegion(rootStage));
        }

        private static TextureAtlas.AtlasRegion getBaseAtlasRegion(RootStage rootStage) {
            TextureAtlas atlas = rootStage.assetManager.get(SAVE_LAYOUT, TextureAtlas.class);
            return atlas.findRegion("layout_icon_name");
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);

            if (!isEnabled()) {
                // The image's origin and scale are saved here because they are overwritten just
                // below. Restoring them afterwards stops the change from carrying into later
                // frames or into the normal draw.
                float originalX = getX();
                float originalY = getY();
                float originalOriginX = image.getOriginX();
                float originalOriginY = image.getOriginY();
                float originalScaleX = image.getScaleX();

                // Temporarily match the image transform to the button so the disabled shadow lines up
                image.setOrigin(getOriginX(), getOriginY());
                image.setScale(getScaleX());
                // The shadow is drawn at strength 0.4, with the button's own x and y passed as the
                // last two arguments.
                ShadowUtils.drawShadow(image, image.getSprite(), batch, parentAlpha, .4f, originalX, originalY);
                image.setOrigin(originalOriginX, originalOriginY);
                image.setScale(originalScaleX);
            }
        }
    } 
}
