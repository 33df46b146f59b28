/*
 * Shows a tappable banner image with a localized caption that opens a featured valley view. A
 * primary-button tap shows a wait blocker, then asks Social2DataManager for the recommendation
 * list. A non-empty list opens a FeaturedViewFarmScene popup over the farm scene, and the main
 * status layer is hidden while that popup is open. An empty list or a failed request hides the
 * blocker and then shows a network error dialog. init must run before sizeChanged, because
 * sizeChanged scales the image that init creates.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.LoadingLayer;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.social2.view.valley.FeaturedViewFarmScene;

public class FeaturedValleyComponent extends AbstractComponent {
    final RootStage rootStage;
    final FarmScene farmScene;

    AtlasImage image;
    EdgingTextObject recommendedText;

    public FeaturedValleyComponent(RootStage rootStage, FarmScene farmScene) {
        super();
        this.rootStage = rootStage;
        this.farmScene = farmScene;
    }

    @Override
    public void init() {
        TextureAtlas scrollatlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);
        image = new AtlasImage(scrollatlas.findRegion("social_recommend"));
        // The origin is bottom-left, so the scale set in sizeChanged shrinks or grows the image
        // toward that corner.
        image.setOrigin(Align.bottomLeft);
        image.setTouchable(Touchable.enabled);
        addActor(image);
        image.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Only button 0 (the primary mouse button or a touch) starts a fetch; other
                // buttons are ignored.
                if(button > 0) return;
                onTap();
            }
        });

        recommendedText = new BoldEdgingTextObject(rootStage, 128, 32);
        recommendedText.setFont(1);
        recommendedText.setEdgeColor(Color.WHITE);
        String text = LocalizeHolder.INSTANCE.getText("s_text12");
        recommendedText.setText(text, 16, 4, Color.BLACK, 128);
        addActor(recommendedText);
    }

    void onTap() {

        // The blocker goes up before the request, and each outcome below takes it down again
        // through loadingLayer.hideWaitTime, either directly or through hideWaitBlocker.
        showWaitBlocker();

        Social2DataManager.fetchRecommendDataList(
                rootStage.gameData, rootStage.connectionManager,
                new Social2DataManager.SocialCallback<Array<RecommendDataModel>>() {

            @Override
            public void onSuccess(final Array<RecommendDataModel> userDataArray) {

                // An empty list is routed into onFailure with code 200, so the user sees the
                // network error dialog rather than an empty view.
                if (userDataArray.size == 0) {
                    onFailure(200, userDataArray);
                    return;
                }

                // The scene is built inside a Runnable posted through runGameThread, not directly
                // in the callback.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The featured scene is created only in the callback that runs after the
                        // loading layer has finished hiding.
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                new FeaturedViewFarmScene(rootStage, farmScene, userDataArray) {
                                    @Override
                                    public void onShowAnimationComplete() {
                                        super.onShowAnimationComplete();
                                        // The status layer is hidden once the show animation ends
                                        // and restored in onCloseAnimation; the subclass hooks run
                                        // after each change.
                                        rootStage.mainStatusLayer.setVisible(false);
                                        onShowValleyAnimationComplete();
                                    }

                                    @Override
                                    public void onCloseAnimation() {
                                        super.onCloseAnimation();
                                        rootStage.mainStatusLayer.setVisible(true);
                                        onCloseValleyAnimation();
                                    }
                                }.showScene(rootStage.popupLayer);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(final int errorCode, Array<RecommendDataModel> userDataArray) {
                // Neither the error code nor the array is used; the error dialog is shown only
                // after the blocker has been hidden.
                hideWaitBlocker(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog();
                    }
                });
            }
        });
    }

    /**
     * These are empty hooks that a subclass can override to react to the valley view opening and
     * closing.
     */
    protected void onShowValleyAnimationComplete() { }

    protected void onCloseValleyAnimation() { }

    void showErrorDialog() {
        new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
    }

    void showWaitBlocker() {
        LoadingLayer loadingLayer = rootStage.loadingLayer;
        loadingLayer.showAndInitWaitMode();
        loadingLayer.showNoTips();
    }

    void hideWaitBlocker(final Runnable onHide) {
        rootStage.loadingLayer.hideWaitTime(new Runnable() {
            @Override
            public void run() {
                // onHide may be null, in which case only the blocker is hidden.
                if (onHide != null) onHide.run();
            }
        });
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // The image gets a uniform fit scale. For example, a 200x100 component holding a 400x100
        // image gives scalex 0.5 and scaley 1, so the scale is 0.5 and the whole image fits
        // without stretching.
        float scalex = getWidth() / image.getWidth();
        float scaley = getHeight() / image.getHeight();
        float scale = Math.min(scalex, scaley);
        image.setScale(scale);

        // The caption is repositioned on every resize, using Align.center with an offset of 0, 40.
        PositionUtil.setAnchor(recommendedText, Align.center,
                0, 40);

    }

    @Override
    public void dispose() {
        super.dispose();
        // The caption is disposed explicitly after the superclass dispose runs.
        recommendedText.dispose();
    }
}
