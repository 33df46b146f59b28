/*
 * A fixed-size tile showing one recyclable decoration, which toggles a selected state when tapped.
 * init builds an optional background box and a scaled deco image, and registers the click
 * listener. A repeat call returns early so the listener is not added twice. refresh paints the
 * image gray and shows a lazily created check mark while selected. When not selected it uses gray
 * or white according to the forceGray flag. refresh and setFillBackground read fields that init
 * creates, so init must run first.
 */
package com.quatera.moo.scene.purchase.recycle.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoModel;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoPresentationLogic;

public class RecyclableDecoComponent extends AbstractComponent {
    public static final float WIDTH = 182;
    public static final float HEIGHT = 215;

    private final RootStage rootStage;
    private final Array<Disposable> disposables = new Array<>();

    /**
     * Package-visible so that the list can match tiles back to their models by reference.
     */
    final RecyclableDecoModel model;
    private AtlasImage bgImage;
    private Actor decoImage;
    private AtlasImage checkImage;
    private boolean isSelected;
    /**
     * Set by the owning list when no more selections are allowed, so unselected tiles look
     * disabled. It only takes effect on the next refresh.
     */
    private boolean forceGray;
    private boolean fillBackground;
    private boolean isAlreadyInited;

    public RecyclableDecoComponent(RootStage rootStage, RecyclableDecoModel model, boolean fillBackground) {
        this.rootStage = rootStage;
        this.model = model;
        this.fillBackground = fillBackground;
        this.setSize(WIDTH, HEIGHT);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setForceGray(boolean flg) {
        forceGray = flg;
    }

    @Override
    public void init() {
        if (isAlreadyInited) {
            return;
        }
        TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
        addActor(bgImage = new AtlasImage(collectionAtlas.findRegion("collection_window_box")));
        PositionUtil.setCenter(bgImage, 0, 0);
        // The box is always created but shown only when requested, so setFillBackground can toggle
        // it later without rebuilding.
        bgImage.setVisible(fillBackground);

        try {
            decoImage = RecyclableDecoPresentationLogic.createDecoImageOf(model, rootStage.assetManager);
            // Fits the image inside the tile minus a 10-unit margin, keeping its aspect ratio and
            // never enlarging past 2x. For example, a 100x300 image gives 1.72 and 0.68, so the
            // scale is 0.68.
            float scaleX = (WIDTH - 10) / decoImage.getWidth();
            float scaleY = (HEIGHT - 10) / decoImage.getHeight();
            scaleX = Math.min(scaleX, scaleY);
            scaleX = Math.min(scaleX, 2f);
            decoImage.setScale(scaleX);
            // The image ignores touches so that taps reach the tile's own click listener.
            decoImage.setTouchable(Touchable.disabled);
            addActor(decoImage);
            PositionUtil.setAnchor(decoImage, Align.bottom, 0, 0);
        } catch (NullPointerException e) {
            Logger.debug("invalid deco",e);
            // Keeps refresh() usable when the deco image could not be created.
            if (decoImage == null) decoImage = new Actor();
        }
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first touch pointer toggles selection, so extra fingers in a
                // multi-touch gesture are ignored.
                if (event.getPointer() > 0) return;
                onClicked();
            }
        });
        isAlreadyInited = true;
    }

    /**
     * Flips the selection and redraws. Subclasses override this to veto the toggle or to react
     * after it.
     */
    protected void onClicked() {
        isSelected ^= true;
        refresh();
    }

    public void refresh() {
        if (isSelected()) {
            decoImage.setColor(Color.GRAY);
            // The check mark is built on the first selection only, and after that it is just shown
            // or hidden.
            if (checkImage == null) initCheckImage();
            checkImage.setVisible(true);
        } else {
            if (forceGray) {
                decoImage.setColor(Color.GRAY);
            } else {
                decoImage.setColor(Color.WHITE);
            }
            if (checkImage != null) checkImage.setVisible(false);
        }
    }

    private void initCheckImage() {
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        checkImage = new AtlasImage(commonAtlas.findRegion("common_icon_ok"));
        checkImage.setScale(0.8f);
        addActor(checkImage);
        PositionUtil.setAnchor(checkImage, Align.bottomLeft, 10, 10);
    }

    public void setFillBackground(boolean value) {
        bgImage.setVisible(value);
    }

    @Override
    public void dispose() {
        for (final Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
