/*
 * Makes one ranking row into a button that opens another player's farm. A click shows the loading
 * blocker and asks Social2DataManager for the user behind the row's code. On success the blocker
 * hides and then a confirmation dialog opens to view that farm; on failure a network error dialog
 * opens instead. Follows or unfollows done from that dialog end by asking the whole event scene to
 * refresh its follow icons. Touches that land on the row's follow button go to that button first.
 * The row is disposed together with this button.
 */
package com.quatera.moo.scene.grokeevent.tab;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.FollowButton;
import com.quatera.moo.component.LoadingLayer;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.grokeevent.FollowUnfollowExecutor;
import com.quatera.moo.scene.grokeevent.GrokeEventScene;
import com.quatera.moo.scene.ranking.tab.ViewFarmSceneConfirmationDialog;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2UserDBProxy;
import com.quatera.moo.scene.social2.model.Social2User;

public class RankingRowButton extends AbstractButton {
    /**
     * Released one by one in dispose; the constructor puts the ranking row here, so the button
     * owns the row's resources.
     */
    private final Array<Disposable> autoDisposables = new Array<>();
    private final RankingRow rankingRow;
    private final GrokeEventScene rankingEventScene;
    /**
     * Handed unchanged to the confirmation dialog's parameter.
     */
    private final Array<String> codes;

    /**
     * The event atlas must already be loaded in the asset manager, because AssetManager.get does
     * not load it.
     */
    public static RankingRowButton newInstance(RootStage rootStage, RankingRow rankingRow, GrokeEventScene rankingEventScene, Array<String> codes) {
        final TextureAtlas atlas = rootStage.assetManager.get("image/event.txt", TextureAtlas.class);
        final TextureAtlas.AtlasRegion buttonRegion = atlas.findRegion("limiteve_butt_base01");
        return new RankingRowButton(rootStage, buttonRegion, rankingRow, rankingEventScene, codes);
    }

    public RankingRowButton(final RootStage rootStage, final TextureAtlas.AtlasRegion buttonRegion) {
        this(rootStage, buttonRegion, null, null, null);
    }

    /**
     * The row, the scene and codes are all required: a null one throws NullPointerException before
     * any field is set.
     */
    public RankingRowButton(final RootStage rootStage, final TextureAtlas.AtlasRegion buttonRegion, final RankingRow rankingRow, final GrokeEventScene rankingEventScene, final Array<String> codes) {
        super(rootStage, buttonRegion);
        if (rankingRow == null) {
            throw new NullPointerException("RankingRow must not be null.");
        }
        if (rankingEventScene == null) {
            throw new NullPointerException("GrokeEventScene must not be null.");
        }
        if (codes == null) {
            throw new NullPointerException("codes must not be null.");
        }
        this.rankingRow = rankingRow;
        this.rankingEventScene = rankingEventScene;
        this.codes = codes;
        autoDisposables.add(rankingRow);
        setPressScale(0.9f);
    }

    @Override
    public void init() {
        super.init();
        // Both scales multiply the current value. A button at scale 1 becomes 1.62, and a row at
        // scale 1 becomes 1.22 inside it.
        this.setScale(this.getScaleX() * 1.62f);
        rankingRow.setScale(rankingRow.getScaleX() * 1.22f);
        imageGroup.addActor(rankingRow);
        // Centres the row in the image group, lifted by 2 units.
        PositionUtil.setCenter(rankingRow, 0, 2);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // The follow button inside the row gets the touch before the row itself.
        final FollowButton followButton = rankingRow.getFollowButton();
        if (followButton == null) {
            return super.hit(x, y, touchable);
        }
        // Goes through stage coordinates because the follow button sits inside the row, which is
        // scaled and centred within imageGroup, so its local space differs from this button's.
        final Vector2 pos = localToOtherCoordinates(new Vector2(x, y), followButton);
        final Actor hitActor = followButton.hit(pos.x, pos.y, touchable);
        // When the follow button misses, the usual hit test runs, so the rest of the row still
        // counts as a click on this button.
        return (hitActor != null) ? hitActor : super.hit(x, y, touchable);
    }

    private Vector2 localToOtherCoordinates(final Vector2 pos, final Actor otherActor) {
        final Vector2 stageCoordinates = localToStageCoordinates(pos);
        return otherActor.stageToLocalCoordinates(stageCoordinates);
    }

    @Override
    public void onClick() {
        showViewFarmSceneConfirmDialog();
    }

    /**
     * The blocker goes up before the query and comes down only in the callback, so the player
     * cannot tap again while the lookup runs. The query holds this row's single code.
     */
    private void showViewFarmSceneConfirmDialog() {
        showWaitBlocker();
        final String code = rankingRow.getCode();
        Social2DataManager.queryDBProxy(rootStage.gameData,
                Array.with(code),
                new QueryDBProxyCallback());
    }

    private void showWaitBlocker() {
        final LoadingLayer loadingLayer = rootStage.loadingLayer;
        loadingLayer.showAndInitWaitMode();
        loadingLayer.showNoTips();
    }

    /**
     * onHide runs only after the blocker has finished hiding, so a dialog never opens beneath it;
     * null is allowed.
     */
    private void hideWaitBlocker(final Runnable onHide) {
        rootStage.loadingLayer.hideWaitTime(new Runnable() {
            @Override
            public void run() {
                if (onHide != null) {
                    onHide.run();
                }
            }
        });
    }

    @Override
    public void dispose() {
        for (final Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }

    /**
     * Does nothing for a row without a follow button; otherwise the icon is redrawn from the
     * button's own state.
     */
    public void refreshFollowStatus() {
        final FollowButton followButton = rankingRow.getFollowButton();
        if (followButton == null) {
            return;
        }
        followButton.updateIcon();
    }

    /**
     * Success and failure both refresh the follow status of the whole event scene, so the icons
     * are redrawn whether the request worked or not.
     */
    private static class FollowButtonUpdateCallback implements Social2DataManager.SocialCallback<Social2DataManager.Social2Response> {
        private final GrokeEventScene rankingEventScene;

        public FollowButtonUpdateCallback(final GrokeEventScene rankingEventScene) {
            this.rankingEventScene = rankingEventScene;
        }

        @Override
        public void onSuccess(final Social2DataManager.Social2Response response) {
            updateFollowButton();
        }

        private void updateFollowButton() {
            rankingEventScene.refreshFollowStatus();
        }

        @Override
        public void onFailure(final int responseCode, final Social2DataManager.Social2Response errorResponse) {
            updateFollowButton();
        }
    }

    /**
     * Each outcome is handed to runGameThread before it touches the loading layer or opens a
     * dialog.
     */
    private class QueryDBProxyCallback implements Social2UserDBProxy.Social2UserDBProxyCallback {
        @Override
        public void onSuccess(final ObjectMap<String, Social2User> response) {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    hideWaitBlocker(newConfirmDialogRunnable(response));
                }
            });
        }

        private Runnable newConfirmDialogRunnable(final ObjectMap<String, Social2User> response) {
            return new Runnable() {
                @Override
                public void run() {
                    // ObjectMap.get gives null when the code is missing from the response, and
                    // that null is passed to the dialog parameter as it is.
                    final ViewFarmSceneConfirmationDialog.Parameter parameter = newViewFarmSceneConfirmationDialogParameter(response.get(rankingRow.getCode()));
                    new ViewFarmSceneConfirmationDialog(parameter).showScene(rootStage.popupLayer);
                }

                private ViewFarmSceneConfirmationDialog.Parameter newViewFarmSceneConfirmationDialogParameter(final Social2User user) {
                    final FollowUnfollowExecutor followUnfollowExecutor = newFollowUnfollowExecutor();
                    return new ViewFarmSceneConfirmationDialog.Parameter(rootStage, rankingEventScene.farmScene, user, codes, followUnfollowExecutor);
                }

                private FollowUnfollowExecutor newFollowUnfollowExecutor() {
                    // One callback instance serves both follow and unfollow.
                    final FollowButtonUpdateCallback callback = new FollowButtonUpdateCallback(rankingEventScene);
                    final FollowUnfollowExecutor followUnfollowExecutor = new FollowUnfollowExecutor(rootStage);
                    followUnfollowExecutor.addFollowCallback(callback);
                    followUnfollowExecutor.addUnfollowCallback(callback);
                    return followUnfollowExecutor;
                }
            };
        }

        /**
         * Every failure, whatever its code, ends in the same network error dialog once the blocker
         * has hidden.
         */
        @Override
        public void onFailure(final int code) {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    hideWaitBlocker(newErrorDialogRunnable());
                }

                private Runnable newErrorDialogRunnable() {
                    return new Runnable() {
                        @Override
                        public void run() {
                            new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
                        }
                    };
                }
            });
        }
    }
}
