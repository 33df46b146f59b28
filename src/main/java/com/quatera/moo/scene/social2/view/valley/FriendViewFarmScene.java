/*
 * Shows friends' valleys one code at a time, fetching each user's GameData through
 * Social2DataManager whenever updateFarm runs for currentIndex. Each request first shows the
 * loading blocker, and each callback moves to the game thread with runGameThread and hides the
 * blocker. It then applies the data or shows a network error dialog whose OK closes the scene.
 * Fetched data is normalized, stored in currentData and pushed to the farm layer and to the
 * FriendStatus panel at the bottom. Home and island data are fetched from the switch buttons on
 * first use and cached on currentData.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.LoadingLayer;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeData;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.ShipUpgradeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.social2.FollowExecutor;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2UserDBProxy;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;
import com.quatera.moo.scene.social2.view.FriendStatus;

public class FriendViewFarmScene extends ViewFarmScene {
    private static final String NETWORK_ERR_TITLE = "";
    /**
     * Localization key for the error dialog's message.
     */
    private static final String NETWORK_ERR_CONTENT = "w_network_error";
    public final Social2Model model;
    private final FollowExecutor followExecutor;

    /**
     * Created in init, so refresh and updateFarm need init to have run first.
     */
    FriendStatus friendStatus;

    public FriendViewFarmScene(RootStage rootStage, FarmScene farmScene, Array<String> friendList,
                               String mainText, Social2Model model, FollowExecutor followExecutor, ViewMode viewMode) {
        super(rootStage, farmScene, friendList, mainText, viewMode);
        this.model = model;
        this.followExecutor = followExecutor;
    }

    @Override
    protected void init(Group root) {
        super.init(root);

        //friendStatus
        friendStatus = new FriendStatus(rootStage, model, followExecutor);
        autoDisposables.add(friendStatus);
        root.addActor(friendStatus);
        PositionUtil.setAnchor(friendStatus, Align.bottom, 0f, 5f);

        // An empty list leaves nothing loaded until updateFriendList supplies codes.
        if (friendList.size > 0) {
            showFarm();
        }
    }

    @Override
    protected void dispose() {
        super.dispose();
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.VIEW_FARM);
        ResourceManager.INSTANCE.unloadAllBgTextures();
        currentData = null;
    }

    public void refresh() {
        friendStatus.refresh();
        farmLayer.refresh();
    }

    @Override
    protected void updateFarm() {
        final String code = friendList.get(currentIndex);
        Logger.debug("loading..." + code);
        // Shows the cached name and level at once while the full data loads; the argument is null
        // when the code is not cached.
        friendStatus.update(createDummyGameDataOfCurrentCodeUser(code));
        showWaitBlocker();
        Social2DataManager.fetchFriendValley(rootStage, code, new Social2DataManager.SocialCallback<GameData>() {
            @Override
            public void onSuccess(final GameData response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without the cargo event the data is applied at once. With it, the cargo
                        // query for this single code must also finish, and a failed query is
                        // handled like a failed fetch.
                        if (!GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
                            afterFetchDatas(response);
                            return;
                        }

                        final Array<String> codeList = new Array<>();
                        codeList.add(code);
                        Social2DataManager.queryCargoForce(rootStage.gameData, codeList, new Social2UserDBProxy.Social2UserDBProxyCallback() {
                            @Override
                            public void onSuccess(ObjectMap<String, Social2User> userMap) {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        afterFetchDatas(response);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onFailureToFetchDatas();
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, GameData gamedata) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailureToFetchDatas();
                    }
                });
            }

            void afterFetchDatas(final GameData currentData) {
                // With a null callback, the steps below are not deferred until the blocker hides.
                hideWaitBlocker(null);
                // Normalizing runs before showUserData so the farm layer sees the adjusted island
                // phase and ship level.
                formatIslandDisplayCondition(currentData);
                formatNyoroShipLevel(currentData);
                farmLayer.showUserData(currentData);
                updateLand(currentData);
                // Set before the status update and button refresh; later home and island requests
                // read its code and caches.
                FriendViewFarmScene.this.currentData = currentData;
                friendStatus.update(FriendViewFarmScene.this.currentData);
                farmLayer.updateBossLayer();
                refreshSwitchSceneButtons();
                // Recommended browsing and friend browsing set different mystery box flags, and
                // the friend flag is keyed by code.
                if (viewMode == ViewMode.RECOMMENDED) {
                    MysteryBoxManager.mboxOsusumeShowFlag(rootStage.gameData);
                } else {
                    MysteryBoxManager.mboxFriendShowFlag(rootStage.gameData, code);
                }
            }

            private void formatIslandDisplayCondition(GameData gameData) {
                // When the value for story 101 is anything but 100, for example 40, the island
                // quest phase saved in this GameData is reset to NOT_BEGIN/READY.
                if (UserDataManager.getStoryProgress(gameData, 101) != 100) {
                    AdventureCharaQuestDataManager.saveNyoroIslandQuestPhase(gameData, new NyoroIslandQuestPhase(NyoroIslandQuestPhase.PhaseType.NOT_BEGIN, NyoroIslandQuestPhase.PhaseState.READY));
                }
            }

            private void formatNyoroShipLevel(GameData currentData) {
                // Users without ship upgrade data are left untouched.
                if (currentData.userData.nyoro_ship_upgrade_data == null) {
                    return;
                }

                int maxShipLevel = ShipUpgradeHolder.INSTANCE.getMaxShipLevel();
                // Clamps to the current maximum: a stored level 9 with a maximum of 7 becomes 7.
                if (currentData.userData.nyoro_ship_upgrade_data.ship_level > maxShipLevel) {
                    currentData.userData.nyoro_ship_upgrade_data.ship_level = maxShipLevel;
                }
            }

            void onFailureToFetchDatas() {
                // The error dialog is opened from the hide callback, after the blocker is
                // dismissed.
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
     * Minimal GameData built from the cache for the status panel. It returns null when the user is
     * not cached. The icon comes from currentData when it belongs to the same user.
     */
    private GameData createDummyGameDataOfCurrentCodeUser(String currentCode) {
        Social2User user = Social2DataManager.getUserFromCache(rootStage.gameData, currentCode);

        if (user == null) {
            return null;
        }
        CoreData coreData = new CoreData();
        coreData.code = user.code;
        coreData.lv = user.level;
        coreData.user_name = user.name;
        if (currentData != null && currentCode.equals(currentData.coreData.code)) {
            coreData.icon_id = currentData.coreData.icon_id;
        }
        // Only core data is filled; the other four constructor arguments are null.
        return new GameData(coreData, null, null, null, null);
    }

    void showErrorDialog() {
        String title = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_TITLE, "");
        String msg = LocalizeHolder.INSTANCE.getText(NETWORK_ERR_CONTENT, "");
        // OK closes the whole view scene, not only the dialog.
        new MessageDialog(rootStage, title, msg, true) {
            @Override
            public void onOk() {
                FriendViewFarmScene.this.closeScene();
            }
        }.showScene(FriendViewFarmScene.this);
    }

    private void showWaitBlocker() {
        LoadingLayer loadingLayer = rootStage.loadingLayer;
        loadingLayer.showAndInitWaitMode();
        loadingLayer.showNoTips();
    }

    void hideWaitBlocker(final Runnable callback) {
        rootStage.loadingLayer.hideWaitTime(new Runnable() {
            @Override
            public void run() {
                // callback may be null; it runs from the Runnable handed to hideWaitTime.
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    public void updateFriendList(Array<String> friendList) {
        // Null or empty lists are ignored, so the current list and display stay as they are.
        if (friendList == null) {
            return;
        }
        if (friendList.size == 0) {
            return;
        }
        // Replaces the contents of the inherited Array itself, then resets the index to 0 and
        // loads the first farm.
        this.friendList.clear();
        this.friendList.addAll(friendList);
        refreshArrow();
        currentIndex = 0;
        showFarm();
    }

    @Override
    public void onShowHomeButtonClicked() {
        // Needs a loaded currentData. Home data is fetched once per user and reused from
        // currentData.homeData afterwards, and room entry 1 is the one shown.
        if (currentData.homeData != null) {
            showHome(currentData.homeData.rooms.get(1));
            return;
        }
        showWaitBlocker();
        Social2DataManager.fetchFriendHome(rootStage, currentData.coreData.code, new Social2DataManager.SocialCallback<HomeData>() {
            @Override
            public void onSuccess(final HomeData response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitBlocker(new Runnable() {
                            @Override
                            public void run() {
                                // Stored before showing, so the next click takes the cached
                                // branch.
                                currentData.homeData = response;
                                showHome(currentData.homeData.rooms.get(1));
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, HomeData HomeData) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitBlocker(new Runnable() {
                            @Override
                            public void run() {
                                showErrorDialog();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onShowIslandButtonClicked() {
        // Island tiles are fetched on the first click and cached in currentData.nyoroIslandTiles;
        // later clicks show them directly.
        if (currentData.nyoroIslandTiles != null) {
            showIsland(currentData);
            return;
        }
        showWaitBlocker();
        Social2DataManager.fetchFriendNyoroIsland(rootStage, currentData.coreData.code, new Social2DataManager.SocialCallback<TileData[][]>() {
            @Override
            public void onSuccess(final TileData[][] response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitBlocker(new Runnable() {
                            @Override
                            public void run() {
                                currentData.nyoroIslandTiles = response;
                                showIsland(currentData);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, TileData[][] tileData) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitBlocker(new Runnable() {
                            @Override
                            public void run() {
                                showErrorDialog();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void showHome(HomeRoomData roomData) {
        super.showHome(roomData);
        // Progresses quest type 301 on every home display, whether cached or freshly fetched.
        QuestManager.progressQuestType301(rootStage.gameData);
    }

    @Override
    public void showIsland(GameData gameData) {
        super.showIsland(gameData);
        // Progresses quest type 302 on every island display, cached or fetched.
        QuestManager.progressQuestType302(rootStage.gameData);
    }

    @Override
    public void onShowFarmButtonClicked() {
        // Hides whichever of the home or island views is open, leaving the valley view.
        if (this.isShowingViewHomeScene()) {
            hideHome();
        }
        if (this.isShowingViewIslandScene()) {
            hideNyoroIsland();
        }
    }

    @Override
    protected void refreshBgm() {
        // home2 plays while the home view is open; otherwise the player's farm BGM plays.
        if (isShowingViewHomeScene()) {
            rootStage.bgmManager.play("home2");
        } else {
            farmScene.playFarmBgm(rootStage.gameData);
        }
    }
}
