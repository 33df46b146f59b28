/*
 * Shows a scrollable list of pending friend requests followed by friends, built from the session's
 * request and friend lists, and sends each row's view, delete, approve, reject and favorite taps
 * to server calls. Rows are not created at once: after the show animation, a pausable repeat
 * action adds one row per step. The view, delete, approve and reject handlers pause that action
 * while another scene or dialog is in front. Successful changes call refresh, which refetches the
 * lists and rebuilds models and rows. Result dialogs go through showDialogOnGameThread, which
 * moves to the game thread and hides the loading layer first.
 */
package com.quatera.moo.scene.social;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.social.model.Friend;
import com.quatera.moo.api.social.model.FriendApprovalRes;
import com.quatera.moo.api.social.model.FriendDeleteRes;
import com.quatera.moo.api.social.model.FriendFavoriteRes;
import com.quatera.moo.api.social.model.FriendRejectRes;
import com.quatera.moo.api.social.model.InviteListRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.social.layout.DeleteConfirmDialog;
import com.quatera.moo.scene.social.layout.RowBase;
import com.quatera.moo.scene.social.layout.RowHeader;
import com.quatera.moo.scene.social.layout.SocialBg;
import com.quatera.moo.scene.social.model.FriendModel;
import com.quatera.moo.scene.social.view.FriendViewFarmScene;

public class SocialFriendListScene extends SceneObject {
    /**
     * Top anchor offset of the scroll pane; setArrows places the top arrow 8 below it (-166) and
     * the bottom arrow 8 above the pane's bottom edge.
     */
    private static final int LIST_BODY_Y = -158;
    private static final String NETWORK_ERR_TITLE = "s_request_text30";
    private static final String NETWORK_ERR_CONTENT = "w_network_error";

    /**
     * Friend entries in the current header sort order; rebuilt from session data by
     * updateFriendModels.
     */
    private final Array<FriendModel> friendModels = new Array<>();
    /**
     * Request entries, kept in the order of the session's request list and always shown before
     * friends.
     */
    private final Array<FriendModel> friendRequestModels = new Array<>();
    /**
     * Rows that setupFriendList has created; list.clear only detaches them, so this array is what
     * lets clearAllList and dispose release them.
     */
    private final Array<RowBase> rows = new Array<>();
    private final VerticalGroup list = new VerticalGroup();
    private ScrollPaneV scroll;
    /**
     * Taken from the scroll pane in init; index 0 is placed at the top of the list body and index
     * 1 at the bottom.
     */
    private AtlasImage[] arrows;
    /**
     * Remembers the header's sort choice so that updateFriendModels, when it runs again after a
     * refresh, keeps the same order.
     */
    private boolean sortedByFavorite = false;

    public interface FriendHeaderCallback {
        void onSort(boolean sorted);
    }

    public interface FriendListCallback {
        void onTapView(String request);
        void onTapDelete(String request);
        void onTapApprove(String request);
        void onTapReject(String request);
        void onTapFavorite(String request, boolean status, Runnable callback);
    }

    private final FriendListCallback callback;
    /**
     * Starts as an idle instance so the field is never null; setupFriendList replaces it with the
     * action that really adds rows, and the handlers pause or resume whichever instance is
     * current.
     */
    private PauseRepeatAction repeat = new PauseRepeatAction();

    public SocialFriendListScene(RootStage rootStage) {
        super(rootStage);
        // Runs while sortedByFavorite is still false, so the first build orders friends by last
        // login.
        updateFriendModels();

        // A single callback instance shared by every row RowBase.create builds; each method only
        // forwards to the matching private handler.
        this.callback = new FriendListCallback() {
            @Override
            public void onTapView(String request) {
                handleView(request);
            }

            @Override
            public void onTapDelete(String request) {
                handleDelete(request);
            }

            @Override
            public void onTapApprove(String request) {
                handleApprove(request);
            }

            @Override
            public void onTapReject(String request) {
                handleReject(request);
            }

            @Override
            public void onTapFavorite(String request, boolean status, Runnable onSuccess) {
                handleFavorite(request, status, onSuccess);
            }
        };
    }

    /**
     * Requests keep the session order. Friends follow the header's current sort, where the
     * unsorted order is last login, newest first.
     */
    private void updateFriendModels() {
        // Request models are built with true as the third argument and friend models with false,
        // so rows can be told apart by their model.
        friendRequestModels.clear();
        for (Friend f : rootStage.gameData.sessionData.friendRequestList) {
            friendRequestModels.add(new FriendModel(rootStage.gameData, f, true));
        }

        friendModels.clear();
        for (Friend f : rootStage.gameData.sessionData.friendList) {
            friendModels.add(new FriendModel(rootStage.gameData, f, false));
        }
        if (sortedByFavorite) {
            friendModels.sort(SocialLogic.decendingOrderByFavorite);
        } else {
            friendModels.sort(SocialLogic.decendingOrderByLastLogin);
        }
    }

    @Override
    protected void init(Group contentLayer) {
        // Updates the displayed requests from game data, then zeroes the session's new-request
        // counter once the list is opened.
        SocialDataManager.updateDisplayedRequests(rootStage.gameData);
        rootStage.gameData.sessionData.newFriendRequestCount = 0;
        {
            final SocialBg bg = new SocialBg(rootStage, ColorConstants.SOCIAL_BG);
            // Sized to the parent so the background covers the whole area behind the scene.
            bg.setSize(getParent().getWidth(), getParent().getHeight());
            contentLayer.addActor(bg);
            PositionUtil.setCenter(bg, 0, 0);
        }

        {
            TextObject title = new TextObject(rootStage, 256, 64);
            autoDisposables.add(title);
            title.setFont(1);
            String text = LocalizeHolder.INSTANCE.getText("pt_friend_list", "");
            title.setText(text, 29, 0, Color.WHITE, -1);
            contentLayer.addActor(title);
            PositionUtil.setAnchor(title, 2, 0, -5);
        }

        {
            // Sorting changes only friendModels; requests keep their place at the top. The choice
            // is stored and the rows are rebuilt right away.
            final RowHeader header = new RowHeader(rootStage, new FriendHeaderCallback() {
                @Override
                public void onSort(boolean sorted) {
                    sortedByFavorite = sorted;
                    if (sorted) {
                        friendModels.sort(SocialLogic.decendingOrderByFavorite);
                    } else {
                        friendModels.sort(SocialLogic.decendingOrderByLastLogin);
                    }
                    setupFriendList();
                }
            });
            autoDisposables.add(header);
            contentLayer.addActor(header);
            PositionUtil.setAnchor(header, 2, 0, -80);
        }

        // Padding and spacing between rows; setArrows estimates each row as 75 units tall, and
        // that estimate does not include these values.
        list.padTop(5);
        list.padBottom(3);
        list.space(5);

        {
            scroll = new ScrollPaneV(rootStage, list);
            contentLayer.addActor(scroll);
            // 98% of the game width, and the game height minus the room used by the title and
            // header above the list.
            scroll.setSize(RootStage.GAME_WIDTH * 0.98f, RootStage.GAME_HEIGHT - 170);
            PositionUtil.setAnchor(scroll, 2, 0, LIST_BODY_Y);
            // The arrows belong to the scroll pane but are added to contentLayer by setArrows;
            // here they are only scaled down to half size.
            arrows = scroll.getAtlasImageArrows();
            arrows[0].setScale(0.5f);
            arrows[1].setScale(0.5f);
        }

        {
            CloseButton btn = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    closeScene();
                }
            };
            // Shrinks the close button to 79% of its current scale before anchoring it at the
            // corner.
            btn.setScale(btn.getScaleX() * 0.79f);
            contentLayer.addActor(btn);
            PositionUtil.setAnchor(btn, 18, -5, -5);
        }
    }

    @Override
    public void onShowAnimationComplete() {
        // Rows are built only after the show animation ends, never during init.
        setupFriendList();
    }

    @Override
    protected void dispose() {
        // Releases the rows still alive when the scene is disposed; rows removed earlier were
        // already released by clearAllList.
        for (RowBase row : rows) {
            row.dispose();
        }
    }

    @Override
    public void closeScene() {
        // Cancels any pending delay or row-adding repeat before the scene closes.
        clearActions();
        super.closeScene();
    }

    private void setupFriendList() {
        // Cancels a build that is still running, so two runnables never append rows to the same
        // list at once.
        clearActions();
        clearAllList();
        // The pane is laid out and scrolled back to the top after clearing, so a rebuild always
        // starts at the first row.
        scroll.layout();
        scroll.setScrollY(0);
        scroll.updateVisualScroll();
        setArrows();

        // Requests come first, then friends; the combined array is captured by the runnable below.
        final Array<FriendModel> allModels = new Array<FriendModel>();
        allModels.addAll(friendRequestModels);
        allModels.addAll(friendModels);

        // Rows are added one per action step, requests first, then friends
        repeat = new PauseRepeatAction();
        // With count N the runnable runs N times, adding one row per act step. With no models at
        // all, libGDX's RepeatAction finishes at once and no row is added.
        repeat.setCount(allModels.size);
        repeat.setAction(Actions.run(new Runnable() {
            // Index into allModels that belongs to this build only; it goes from 0 to count - 1,
            // one step per run.
            int i = 0;
            @Override
            public void run() {
                FriendModel model = allModels.get(i);
                RowBase row = RowBase.create(rootStage, model, callback);
                list.addActor(row);
                rows.add(row);
                i++;
            }
        }));
        // Waits 0.2 seconds before the first row. Pausing stops the steps and leaves i where it
        // was.
        addAction(Actions.delay(0.2f, repeat));
    }

    private void clearAllList() {
        list.clear();
        for (RowBase row : rows) {
            row.dispose();
        }
        rows.clear();
    }

    private void setArrows() {
        // Uses model counts, not rows built so far, so the arrows are correct before the build
        // ends. Example: 12 entries estimate 900 units, and the arrows show if the pane is shorter
        // than that.
        final int rowCount = friendModels.size + friendRequestModels.size;
        if (scroll.getHeight() < rowCount * 75) {
            contentLayer.addActor(arrows[0]);
            contentLayer.addActor(arrows[1]);
            PositionUtil.setAnchor(arrows[0], 2, 0, LIST_BODY_Y - 8);
            // The bottom arrow sits 8 above the pane's lower edge, which is LIST_BODY_Y minus the
            // pane height.
            PositionUtil.setAnchor(arrows[1], 2, 0, LIST_BODY_Y - scroll.getHeight() + 8);
        } else {
            contentLayer.removeActor(arrows[0]);
            contentLayer.removeActor(arrows[1]);
        }
    }

    private void handleView(final String request) {
        // Stops adding rows while the farm scene covers this one; resumed in onCloseAnimation.
        repeat.pause();

        // Only friend codes, in the current sort order, are passed with the tapped code; requests
        // are left out.
        final Array<String> codeList = new Array<String>(friendModels.size);
        for (FriendModel model : friendModels) {
            codeList.add(model.getCode());
        }

        FriendViewFarmScene scene = new FriendViewFarmScene(rootStage, codeList, request) {
            @Override
            public void onShowAnimationComplete() {
                super.onShowAnimationComplete();
                // Hides this scene's content once the farm scene fully covers it.
                SocialFriendListScene.this.contentLayer.setVisible(false);
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                // Continues the row build from where it stopped and shows the list again.
                repeat.resume();
                SocialFriendListScene.this.contentLayer.setVisible(true);
            }
        };
        scene.showScene(this);
    }

    private void handleDelete(final String request) {
        repeat.pause();

        final DeleteConfirmDialog dialog = new DeleteConfirmDialog(rootStage) {
            @Override
            public void onYes() {
                // The loading layer stays up until showDialogOnGameThread hides it, so onBack
                // ignores the back key meanwhile.
                rootStage.loadingLayer.showAndInitWaitMode();
                rootStage.loadingLayer.showNoTips();
                SocialDataManager.delete(rootStage, request, new SocialDataManager.SocialCallback<FriendDeleteRes>() {
                    @Override
                    public void onSuccess(FriendDeleteRes response) {
                        final String title = LocalizeHolder.INSTANCE.getText("s_request_text28", "");
                        final String content = LocalizeHolder.INSTANCE.getText("s_friends_poptext4", "");

                        showDialogOnGameThread(title, content, new Runnable() {
                            @Override
                            public void run() {
                                // After OK, the lists are fetched again so the deleted friend
                                // disappears.
                                refresh();
                            }
                        });
                    }

                    @Override
                    public void onFailure(int status, FriendDeleteRes res) {
                        final String title = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_TITLE, "");
                        final String content = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_CONTENT, "");

                        showDialogOnGameThread(title, content, new Runnable() {
                            @Override
                            public void run() {
                                // On failure the list is left as it was, and the build simply
                                // continues.
                                repeat.resume();
                            }
                        });
                    }
                });
            }
            @Override
            public void onNo() {
                // Declining resumes the row build before the dialog closes.
                repeat.resume();
                closeScene();
            }
            @Override
            public void onBack() {
                // Back resumes the build, then uses the dialog's default back handling.
                repeat.resume();
                super.onBack();
            }
        };

        dialog.showScene(this);
    }

    private void handleApprove(final String request) {
        // Pauses the build for the whole request; it is resumed or rebuilt from the result
        // dialog's OK.
        repeat.pause();

        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        SocialDataManager.approve(rootStage, request, new SocialDataManager.SocialCallback<FriendApprovalRes>() {
            @Override
            public void onSuccess(FriendApprovalRes response) {
                final String title = LocalizeHolder.INSTANCE.getText("s_request_text25", "");
                final String content = LocalizeHolder.INSTANCE.getText("s_friends_poptext1", "");

                showDialogOnGameThread(title, content, new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }

            @Override
            public void onFailure(int status, FriendApprovalRes res) {
                // A null response is treated as a network error and only resumes the build. A
                // response with an error code shows the matching message and refreshes instead.
                if (res == null) {
                    final String title = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_TITLE, "");
                    final String content = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_CONTENT, "");

                    showDialogOnGameThread(title, content, new Runnable() {
                        @Override
                        public void run() {
                            repeat.resume();
                        }
                    });
                } else {
                    final String[] texts = getErrorTexts(res);

                    showDialogOnGameThread(texts[0], texts[1], new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }
            }
        });
    }

    /**
     * Turns a returnCode into a title and message pair. Codes 11 and 12 put res.maxFriends into
     * the message, codes 14 and 15 use fixed texts, and any other code uses the network error
     * texts. For example, returnCode 12 gives s_request_text10 and s_request_text11 with the
     * limit.
     */
    private String[] getErrorTexts(FriendApprovalRes res) {
        final String[] result = new String[2];
        switch (res.returnCode) {
            case 11:
                result[0] = LocalizeHolder.INSTANCE.getText("s_request_text12", "");
                result[1] = LocalizeHolder.INSTANCE.getText("s_request_text13", res.maxFriends);
                break;
            case 12:
                result[0] = LocalizeHolder.INSTANCE.getText("s_request_text10", "");
                result[1] = LocalizeHolder.INSTANCE.getText("s_request_text11", res.maxFriends);
                break;
            case 14:
                result[0] = LocalizeHolder.INSTANCE.getText("s_request_text18", "");
                result[1] = LocalizeHolder.INSTANCE.getText("s_request_text19", "");
                break;
            case 15:
                result[0] = LocalizeHolder.INSTANCE.getText("s_request_text16", "");
                result[1] = LocalizeHolder.INSTANCE.getText("s_request_text17", "");
                break;
            default:
                result[0] = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_TITLE, "");
                result[1] = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_CONTENT, "");
                break;
        }
        return result;
    }

    private void handleReject(final String request) {
        // Same flow as approve, except that every failure gets the plain network error dialog and
        // then a resume.
        repeat.pause();

        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        SocialDataManager.reject(rootStage, request, new SocialDataManager.SocialCallback<FriendRejectRes>() {
            @Override
            public void onSuccess(FriendRejectRes response) {
                final String title = LocalizeHolder.INSTANCE.getText("s_request_text27", "");
                final String content = LocalizeHolder.INSTANCE.getText("s_friends_poptext3", "");

                showDialogOnGameThread(title, content, new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }

            @Override
            public void onFailure(int status, FriendRejectRes res) {
                final String title = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_TITLE, "");
                final String content = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_CONTENT, "");

                showDialogOnGameThread(title, content, new Runnable() {
                    @Override
                    public void run() {
                        repeat.resume();
                    }
                });
            }
        });
    }

    /**
     * Does not pause the build. On success it only hides the loading layer and runs the row's own
     * onSuccess, with no rebuild. On failure the whole list is refreshed.
     */
    private void handleFavorite(final String request, final boolean status, final Runnable onSuccess) {
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        SocialDataManager.favorite(rootStage, request, status, new SocialDataManager.SocialCallback<FriendFavoriteRes>() {
            @Override
            public void onSuccess(FriendFavoriteRes response) {
                // Moves to the game thread before touching the loading layer and the row.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess.run();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int status, FriendFavoriteRes res) {
                final String title = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_TITLE, "");
                final String content = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_CONTENT, "");

                showDialogOnGameThread(title, content, new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        });
    }

    /**
     * Fetches both lists again and, on the game thread after the loading layer hides, rebuilds
     * models in the stored sort order, updates the displayed requests and rebuilds all rows. On
     * failure a network error dialog closes this scene.
     */
    private void refresh() {
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        SocialDataManager.fetchLists(rootStage, new SocialDataManager.SocialCallback<InviteListRes>() {
            @Override
            public void onSuccess(InviteListRes res) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                updateFriendModels();
                                // Runs after the models are rebuilt from the new session lists, as
                                // init does when the scene opens.
                                SocialDataManager.updateDisplayedRequests(rootStage.gameData);
                                setupFriendList();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int status, InviteListRes res) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
                                    @Override
                                    public void onOk() {
                                        // Turns off this scene's useAnimation so it closes without
                                        // its animation once the error is acknowledged.
                                        SocialFriendListScene.this.useAnimation = false;
                                        useAnimation = false;
                                        SocialFriendListScene.this.closeScene();
                                    }
                                };
                                dialog.showScene(SocialFriendListScene.this);
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * Network callbacks may call this from any thread. It moves to the game thread, waits for the
     * loading layer to hide, then shows a MessageDialog whose OK runs onOk if it is not null.
     */
    private void showDialogOnGameThread(final String title, final String content, final Runnable onOk) {
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialog dialog = new MessageDialog(rootStage, title, content, true) {
                            @Override
                            public void onOk() {
                                if (onOk != null) {
                                    onOk.run();
                                }
                            }
                            // Back does nothing on this dialog, so the follow-up (resume or
                            // refresh) can only be reached through OK.
                            @Override
                            public void onBack() {
                            }
                        };
                        dialog.showScene(SocialFriendListScene.this);
                    }
                });
            }
        });
    }

    @Override
    protected void onBack() {
        // Back is ignored while the loading layer is visible, so the scene cannot close during a
        // pending request.
        if (!rootStage.loadingLayer.isVisible()) {
            super.onBack();
        }
    }

    // RepeatAction that stops advancing while paused
    private class PauseRepeatAction extends RepeatAction {
        private boolean paused = false;
        @Override
        protected boolean delegate(float delta) {
            return paused ? false : super.delegate(delta);
        }
        public void pause() {
            paused = true;
        }
        public void resume() {
            paused = false;
        }
    }
}
