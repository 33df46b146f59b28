/*
 * Shows a splash screen made of a white full-size background, a logo image scaled 1.5x at the
 * centre, and a title letter image anchored to the bottom edge. After a 0.3 second delay it calls
 * ResourceManager.afterLogo and stores a callback in onFinish. From then on, act passes that
 * callback to waitAssets on every frame. When the callback runs, it attaches a hidden LoadingLayer
 * to the root stage and fades to the title scene if the opening movie was already played, or to
 * the movie scene if not. dispose unloads the logo texture.
 */
package com.quatera.moo.scene.logo;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.LoadingLayer;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;

public class LogoScene extends SceneObject {
    private Runnable onFinish;
    private boolean swichingScene;

    public LogoScene(RootStage rootStage) {
        super(rootStage);
    }

    @Override
    protected void init(Group rootGroup) {
        /* 背景の白 */
        FillRectObject background = new FillRectObject(1f, 1f, 1f, 1f);
        background.setSize(getParent().getWidth(), getParent().getHeight());
        rootGroup.addActor(background);

        /* ロゴ */
        Texture logo = rootStage.assetManager.get("poppin.png", Texture.class);
        // Linear filtering in both directions, because the texture is drawn at 1.5x scale below.
        logo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image logoImg = new Image(logo);
        logoImg.setScale(1.5f);
        rootGroup.addActor(logoImg);
        PositionUtil.setCenter(logoImg, 0, 0);

        /* タイトルロゴ C */
        TextureAtlas atlas = rootStage.assetManager.get("image/title.txt");
        TextureAtlas.AtlasRegion region = atlas.findRegion("title_letter_C");
        AtlasImage c = new AtlasImage(region);
        c.setScale(0.75f);
        rootGroup.addActor(c);
        // The bottom offset is 40 when RootStage.isIPhoneX is set and 2 otherwise.
        PositionUtil.setAnchor(c, Align.bottom, 0, RootStage.isIPhoneX ? 40 : 2);

        // onFinish stays null until this delayed action fires, so act does nothing beyond
        // super.act for the first 0.3 seconds.
        this.addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
            @Override
            public void run() {
                ResourceManager.INSTANCE.afterLogo();
                onFinish = new Runnable() {
                    @Override
                    public void run() {
                        // act hands onFinish over again on every frame after it is set, so this
                        // flag lets only the first run build the loading layer and start a scene
                        // change.
                        if (swichingScene) {
                            return;
                        }
                        swichingScene = true;
                        // The loading layer is stored on rootStage and added hidden before the
                        // fade starts, so it already exists once the next scene is reached.
                        rootStage.loadingLayer = new LoadingLayer(rootStage);
                        rootStage.loadingLayer.setVisible(false);
                        rootStage.addActor(rootStage.loadingLayer);
                        if (rootStage.gameData.localSaveData.isPlayedOpeningMovie) {
                            goToTitleScene();
                        } else {
                            goToMovieScene();
                        }
                    }
                };
            }
        })));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (onFinish == null) {
            return;
        }
        ResourceManager.INSTANCE.waitAssets(onFinish);
    }

    @Override
    protected void dispose() {
        // Only the logo texture is unloaded here; the title atlas used for the letter image stays
        // loaded.
        rootStage.assetManager.unload("poppin.png");
    }

    @Override
    public void onBack() {
    }

    private void goToTitleScene() {
        rootStage.fadeLayer.goToTitleScene(rootStage);
    }

    private void goToMovieScene() {
        rootStage.fadeLayer.goToMovieScene(rootStage);
    }
}
