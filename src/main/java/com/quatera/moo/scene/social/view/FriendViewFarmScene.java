/*
 * Friend farm viewer that loads each farm from the network. init adds the status panel before the
 * first showFarm. showFarm clears the panel, raises a loading blocker and asks SocialDataManager
 * for the farm of the code at currentIndex. Both callbacks move onto the game thread before
 * touching actors. Success hides the blocker and shows the farm and owner. Failure hides the
 * blocker and then opens a network-error dialog.
 */
package com.quatera.moo.scene.social.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.LoadingLayer;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social.SocialDataManager;

public class FriendViewFarmScene extends ViewFarmScene {

    private static final String NETWORK_ERR_CONTENT = "w_network_error";
    private static final String NETWORK_ERR_TITLE = "";

    public FriendViewFarmScene(final RootStage rootStage, Array<String> friendList, String currentCode) {
        super(rootStage, friendList, currentCode);
    }

    @Override
    protected void init(final Group contentLayer) {
        super.init(contentLayer);
        // Must exist before showFarm below, which calls update on it. Registering it in
        // autoDisposables ties its dispose to the scene's.
        friendStatus = new FriendStatus(rootStage, this);
        autoDisposables.add(friendStatus);
        contentLayer.addActor(friendStatus);
        PositionUtil.setAnchor(friendStatus, Align.topLeft, 5, -5);
        if (friendList.size > 0) {
            showFarm();
        }
    }

    public FriendStatus friendStatus;

    @Override
    public void showFarm() {
        String code = friendList.get(currentIndex);
        Logger.debug("loading..." + code);
        // Resets to placeholders, so the previous owner's level and name are not shown while the
        // next farm loads.
        friendStatus.update(null);

        showWaitBlocker();
        SocialDataManager.fetchFriendValley(rootStage, code, new SocialDataManager.SocialCallback<GameData>() {
            @Override
            public void onSuccess(final GameData response) {
                // The callback may arrive off the game thread, so actor changes are posted to it
                // through runGameThread.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitBlocker(null);
                        farmLayer.showUserData(response);
                        // currentData changes only on success. After a failure, getCurrentUserData
                        // still returns the previously shown farm, or null if none has loaded.
                        currentData = response;
                        friendStatus.update(currentData);
                    }
                });
            }

            @Override
            public void onFailure(int status, final GameData response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is passed as hideWaitBlocker's callback, so it opens from the
                        // loading layer's hide callback rather than while the blocker is still up.
                        hideWaitBlocker(new Runnable() {
                            @Override
                            public void run() {
                                shoeErrorDialog();
                            }
                        });
                    }
                });
            }
        });
    }

    private void shoeErrorDialog() {
        String title = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_TITLE, "");
        String content = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_CONTENT, "");
        // onOk is overridden with no action, so pressing OK does not retry. The user can still
        // press next or close.
        MessageDialog dialog = new MessageDialog(rootStage, title, content, true) {
            @Override
            public void onOk() {
            }
        };
        dialog.showScene(this);
    }

    private void showWaitBlocker() {
        LoadingLayer loading = rootStage.loadingLayer;
        loading.showAndInitWaitMode();
        loading.showNoTips();
    }

    private void hideWaitBlocker(final Runnable onHide) {
        LoadingLayer loading = rootStage.loadingLayer;
        loading.hideWaitTime(new Runnable() {
            @Override
            public void run() {
                // Null is allowed; the success path passes null because it needs nothing after
                // hiding.
                if (onHide != null) {
                    onHide.run();
                }
            }
        });
    }
}
