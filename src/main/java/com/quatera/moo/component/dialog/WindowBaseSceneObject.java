/*
 * Base for dialog-like scene objects. During init it can load a texture atlas synchronously, puts
 * a shadowed frame image inside the public window group, and adds a close button at the window's
 * top right. It then, if asked, shrinks the whole object so that window fits the game height.
 * dispose unloads the same atlas set that init loaded, so loading and unloading stay paired. The
 * frame's atlas and region come from WindowBackgroundType.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;

/**
 * ウィンドウって名前がついてるけどダイアログっぽいものを作る場合に継承するクラス
 */
public class WindowBaseSceneObject extends SceneObject {

    /**
     * Set in initCloseButton during init, so it is null before init runs. It is protected so
     * subclasses can reach it.
     */
    protected CloseButton closeButton;
    private final ResourceManager.TextureAtlasSet textureAtlasSet;
    private final WindowBackgroundType backgroundType;
    private final float windowInitScale;
    private final boolean adjustHeight;
    /**
     * Holds the frame image, the close button and any content put there later. It is created in
     * the constructor so it exists before init, and initBackground attaches it to contentLayer.
     */
    public final Group window;

    /**
     * @param rootStage        ルートステージ
     * @param textureAtlasSet  使うテクスチャセット
     * @param adjustHeight     windowをdialogに追加した後にwindowの高さがゲーム画面の高さを超えていたら収まるようにスケーリングする
     */
    public WindowBaseSceneObject(final RootStage rootStage, final ResourceManager.TextureAtlasSet textureAtlasSet, final boolean adjustHeight) {
        this(rootStage, textureAtlasSet, WindowBackgroundType.DEFAULT, 1f, adjustHeight);
    }

    /**
     * @param rootStage         ルートステージ
     * @param textureAtlasSet   使うテクスチャセット
     * @param windowInitScale   背景画像（モーダルの背景のウインドウ枠）のscale
     * @param adjustHeight      windowをdialogに追加した後にwindowの高さがゲーム画面の高さを超えていたら収まるようにスケーリングする
     */
    public WindowBaseSceneObject(final RootStage rootStage,
                                 final ResourceManager.TextureAtlasSet textureAtlasSet,
                                 final float windowInitScale,
                                 final boolean adjustHeight) {
        this(rootStage, textureAtlasSet, WindowBackgroundType.DEFAULT, windowInitScale, adjustHeight);
    }

    /**
     * @param rootStage           ルートステージ
     * @param textureAtlasSet     使うテクスチャセット
     * @param backgroundType      背景画像（モーダルの背景のウインドウ枠）のタイプ
     * @param windowInitScale     背景画像（モーダルの背景のウインドウ枠）のscale
     * @param adjustHeight        windowをdialogに追加した後にwindowの高さがゲーム画面の高さを超えていたら収まるようにスケーリングする
     */
    public WindowBaseSceneObject(final RootStage rootStage,
                                 final ResourceManager.TextureAtlasSet textureAtlasSet,
                                 final WindowBackgroundType backgroundType,
                                 final float windowInitScale,
                                 final boolean adjustHeight) {
        super(rootStage);
        this.textureAtlasSet = textureAtlasSet;
        this.backgroundType = backgroundType;
        this.windowInitScale = windowInitScale;
        this.adjustHeight = adjustHeight;
        this.window = new Group();
    }

    @Override
    protected void init(final Group layer) {
        // A null set skips loading. finishLoading blocks until every queued asset is loaded, so
        // the atlas lookup in initBackground finds the atlas already in memory.
        if (textureAtlasSet != null) {
            ResourceManager.INSTANCE.loadTextureAtlas(textureAtlasSet);
            rootStage.assetManager.finishLoading();
        }

        // The order matters. The background sets window's size before the close button is anchored
        // to its top-right corner, and before adjustScaleToGameHeight reads window.getHeight.
        initBackground();
        initCloseButton();

        if (adjustHeight) {
            adjustScaleToGameHeight();
        }
    }

    private void initBackground() {
        contentLayer.addActor(window);

        // The background atlas is read straight from the asset manager, so it must already be
        // loaded, either through textureAtlasSet or elsewhere.
        final TextureAtlas atlas = rootStage.assetManager.get(backgroundType.atlasName);
        final AtlasImage window_image = new AtlasImage(atlas.findRegion(backgroundType.backgroundRegionName)) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // The shadow is drawn before super.draw so it lies beneath the frame image.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3f, -3f);
                super.draw(batch, parentAlpha);
            }
        };
        window_image.setScale(windowInitScale);
        window.addActor(window_image);
        // setScale does not change an actor's reported width and height, so window is sized from
        // the image size times the scale. A 600x400 image at 0.8 gives a 480x320 window.
        window.setSize(window_image.getWidth() * windowInitScale, window_image.getHeight() * windowInitScale);
        PositionUtil.setCenter(window, 0, -30);
        PositionUtil.setCenter(window_image, 0, 0);
        // With touch enabled, taps landing on the frame are received by the image itself.
        window_image.setTouchable(Touchable.enabled);
    }

    private void initCloseButton() {
        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                WindowBaseSceneObject.this.closeScene();
            }
        };
        autoDisposables.add(closeButton);
        window.addActor(closeButton);
        // This is an absolute scale of 0.4, unlike the relative scaling some subclasses apply to
        // their own close buttons.
        closeButton.setScale(0.4f);
        PositionUtil.setAnchor(closeButton, Align.topRight, 15, 15);
    }

    /**
     * Multiplies window's height by the combined parent scale. If the result exceeds GAME_HEIGHT -
     * 70, the whole object is scaled by the ratio so it fits. For example, a scaled height of 1400
     * against a limit of 1200 gives a scale of 1200/1400, about 0.857. Otherwise nothing changes.
     */
    private void adjustScaleToGameHeight() {
        final float windowScale = calcParentTotalScale();
        float temp = window.getHeight() * windowScale;
        if (temp > RootStage.GAME_HEIGHT - 70) {
            final float scale = (RootStage.GAME_HEIGHT - 70) / temp;
            this.setScale(scale);
            // The origin is centered so the shrink pulls evenly toward the middle instead of
            // toward the bottom-left corner.
            this.setOrigin(Align.center);
            this.fill.clearListeners();
            Logger.debug("ワイド画面のためにスケール調整 scale = " + scale);
        }
    }

    @Override
    protected void dispose() {
        // Skipped when no set was given, which mirrors the check in init.
        if (textureAtlasSet != null) {
            ResourceManager.INSTANCE.unloadTextureAtlas(textureAtlasSet);
        }
    }

    /**
     * Each value pairs an atlas file path with the region name of the frame inside it. There is
     * only one value, DEFAULT.
     */
    public enum WindowBackgroundType {
        DEFAULT("image/sale_window.txt", "sale_window"),
        ;

        final String atlasName;
        final String backgroundRegionName;

        WindowBackgroundType(final String atlasName, final String backgroundRegionName) {
            this.atlasName = atlasName;
            this.backgroundRegionName = backgroundRegionName;
        }
    }
}
