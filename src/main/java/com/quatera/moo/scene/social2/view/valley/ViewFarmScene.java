/*
 * Shows another player's farm while stepping through a list of user ids, with a home view and an
 * island view that open over it. The constructor copies the id list and finds where to start. init
 * loads atlases and builds the scroll pane around a ViewFarmLayer, the two hidden overlay groups
 * and the buttons. next, prev and showFarm move between users and close any open overlay before
 * handing off to the subclass's updateFarm. showHome and showIsland reveal an overlay, create its
 * scene once and reuse it with update afterwards; the visibility of each overlay group is the
 * state the switch buttons read.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.FarmScroll;
import com.quatera.moo.scene.farm.TopButton;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.social2.view.home.ViewHomeScene;
import com.quatera.moo.scene.social2.view.nyoroisland.ViewNyoroIslandScene;

public abstract class ViewFarmScene extends SceneObject {
    /**
     * Built with a null second argument; in this class it is used only to look up the land
     * background color.
     */
    final FarmLogic farmLogic;
    public final FarmScene farmScene;
    ViewFarmLayer farmLayer;
    FillRectObject bgcolor;
    private AbstractButton prev, next;
    private CloseButton closeButton;
    FarmScroll scroll;

    /**
     * Data of the user being viewed; while it or its userData is null, all three scene-switch
     * buttons stay hidden.
     */
    GameData currentData;
    /**
     * This scene's own list of user ids to cycle through. Its size decides whether the farm layer,
     * the overlays and the arrows are built at all.
     */
    protected Array<String> friendList = new Array<>();
    /**
     * Position in friendList of the user shown. It stays 0 when the first id is not found.
     */
    int currentIndex;

    protected final ViewMode viewMode;

    protected TopButton showFarmButton;
    protected TopButton showHomeButton;
    protected TopButton showIslandButton;
    private ViewHomeScene viewHomeScene;

    /**
     * Container for the embedded home scene; isShowingViewHomeScene reports this group's
     * visibility, not the scene's.
     */
    private Group viewHomeSceneLayer;

    private ViewNyoroIslandScene viewIslandScene;

    private Group viewIslandSceneLayer;

    public ViewFarmScene(RootStage rootStage, FarmScene farmScene, Array<String> friendList, String firstUserId, ViewMode viewMode) {
        super(rootStage);
        this.farmScene = farmScene;
        this.viewMode = viewMode;

        // The elements are copied, so later changes to the caller's array do not reach this
        // scene's list.
        this.friendList.addAll(friendList);
        // Linear search for the starting user, and only the first match counts: with ids a, b, c
        // and firstUserId c, the index becomes 2.
        for (int i = 0; i < friendList.size; i++) {
            if (friendList.get(i).equals(firstUserId)) {
                this.currentIndex = i;
                break;
            }
        }

        this.setName("ViewFarmScene");

        farmLogic = new FarmLogic(rootStage, null);
    }

    @Override
    protected void init(Group uiLayer) {
        final ResourceManager resourceManager = ResourceManager.INSTANCE;
        // Queues the view-farm atlas and the background textures. finishLoading then blocks until
        // every queued asset is loaded, before anything below reads from the asset manager.
        resourceManager.loadTextureAtlas(ResourceManager.TextureAtlasSet.VIEW_FARM);
        resourceManager.loadAllBgTextures();
        rootStage.assetManager.finishLoading();

        setSize(this.getParent().getWidth(), this.getParent().getHeight());

        // Hides the inherited fill so that the solid background added next is what shows behind
        // the farm.
        fill.setVisible(false);

        // A texture size of 3 takes PLAIN; any other value takes PLAIN_ETC2.
        final Color plainColor = RootStage.textureSize == 3 ? ColorConstants.PLAIN : ColorConstants.PLAIN_ETC2;
        bgcolor = new FillRectObject(plainColor.r, plainColor.g, plainColor.b, 1.0f);
        bgcolor.setSize(getWidth(), getHeight());
        uiLayer.addActor(bgcolor);

        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas homeAtlas = rootStage.assetManager.get("image/home_ui.txt", TextureAtlas.class);

        // The farm, the overlays and the arrows are built only when there is at least one user to
        // show. The buttons further down are built either way.
        if (friendList.size > 0) {
            farmLayer = new ViewFarmLayer(rootStage, this);
            autoDisposables.add(farmLayer);

            scroll = new FarmScroll(farmLayer);
            final FarmScroll scrollPane = scroll;
            scrollPane.setSmoothScrolling(true);
            scrollPane.setOverscroll(false, false);
            scrollPane.setSize(uiLayer.getWidth(), uiLayer.getHeight());
            // Inserted directly above the background, so it draws under every control added later.
            uiLayer.addActorAfter(bgcolor, scrollPane);

            // The scale is applied and the pane laid out before the scroll percentages are set.
            // That way 0.5 on both axes refers to the final content size and starts the view at
            // its center.
            farmLayer.beginFarmScale();
            scrollPane.layout();
            final float scrollFactor = 0.5f;
            scrollPane.setScrollPercentX(scrollFactor);
            scrollPane.setScrollPercentY(scrollFactor);
            scrollPane.updateVisualScroll();
            scrollPane.setFlingTime(0.33f);

            // The overlay groups are added after the scroll pane so they cover the farm.
            // childrenOnly keeps the empty area of the group from catching touches meant for the
            // farm, while the scene inside still receives them.
            viewHomeSceneLayer = new Group();
            viewHomeSceneLayer.setVisible(false);
            viewHomeSceneLayer.setTouchable(Touchable.childrenOnly);
            viewHomeSceneLayer.setSize(getWidth(), getHeight());

            uiLayer.addActor(viewHomeSceneLayer);
            PositionUtil.setCenter(viewHomeSceneLayer, 0, 0);

            viewIslandSceneLayer = new Group();
            viewIslandSceneLayer.setVisible(false);
            viewIslandSceneLayer.setTouchable(Touchable.childrenOnly);
            viewIslandSceneLayer.setSize(getWidth(), getHeight());

            uiLayer.addActor(viewIslandSceneLayer);
            PositionUtil.setCenter(viewIslandSceneLayer, 0, 0);

            {
                // Both arrows use the same region. prev keeps it as drawn and sits 80 px left of
                // next, while next flips its image and shadow.
                final TextureAtlas.AtlasRegion atlasRegion = commonAtlas.findRegion("common_button_next");
                prev = new AbstractButton(rootStage, atlasRegion) {
                    @Override
                    public void onClick() {
                        ViewFarmScene.this.prev();
                    }
                };
                uiLayer.addActor(prev);
                PositionUtil.setAnchor(prev, Align.bottomRight, -80, 0);
                prev.setTouchSize(150, 150);
                prev.setDefaultScale(0.7f);
                autoDisposables.add(prev);
            }

            {
                final TextureAtlas.AtlasRegion atlasRegion = commonAtlas.findRegion("common_button_next");
                next = new AbstractButton(rootStage, atlasRegion) {
                    @Override
                    public void onClick() {
                        ViewFarmScene.this.next();
                    }
                };
                uiLayer.addActor(next);
                PositionUtil.setAnchor(next, Align.bottomRight, 0, 0);
                next.setTouchSize(150, 150);
                next.setDefaultScale(0.7f);
                next.image.setFlip(true);
                next.shadow.setFlip(true);
                autoDisposables.add(next);
            }

            refreshArrow();
        }

        {
            final TextureAtlas.AtlasRegion roundAtlasRegion = commonAtlas.findRegion("common_button_round");
            final TextureAtlas.AtlasRegion backgroundAtlasRegion = homeAtlas.findRegion("home_common_icon_base1");
            final TextureAtlas.AtlasRegion iconAtlasRegion = homeAtlas.findRegion("home_button_in");
            // The farm and home buttons share the anchor at height 110 because
            // refreshSwitchSceneButtons never shows both at once. The island button sits above
            // them at 187.
            showFarmButton = new TopButton(rootStage, roundAtlasRegion, backgroundAtlasRegion, iconAtlasRegion) {
                @Override
                public void onClick() {
                    ViewFarmScene.this.onShowFarmButtonClicked();
                }
            };
            uiLayer.addActor(showFarmButton);
            showFarmButton.setIconScale(1.45f);
            showFarmButton.setIconOffset("home_button_in", 0, 3);
            PositionUtil.setAnchor(showFarmButton, Align.bottomRight,
                    -10 + farmScene.iconLayer.getIPhoneXRightButtonOffsetX(), 110);
            showFarmButton.setScale(0.4f);
        }
        {
            final TextureAtlas.AtlasRegion roundAtlasRegion = commonAtlas.findRegion("common_button_round");
            final TextureAtlas.AtlasRegion backgroundAtlasRegion = commonAtlas.findRegion("home_common_icon_base2");
            final TextureAtlas.AtlasRegion iconAtlasRegion = commonAtlas.findRegion("home_button_out");
            showHomeButton = new TopButton(rootStage, roundAtlasRegion, backgroundAtlasRegion, iconAtlasRegion) {
                @Override
                public void onClick() {
                    ViewFarmScene.this.onShowHomeButtonClicked();
                }
            };
            showHomeButton.setIconScale("home_common_icon_base2", 1.45f);
            showHomeButton.setIconScale("home_button_out", 1.4f);
            showHomeButton.setIconOffset("home_button_out", 0, 6);

            uiLayer.addActor(showHomeButton);
            PositionUtil.setAnchor(showHomeButton, Align.bottomRight,
                    -10 + farmScene.iconLayer.getIPhoneXRightButtonOffsetX(), 110);
            showHomeButton.setScale(0.4f);
        }
        {
            final TextureAtlas.AtlasRegion roundAtlasRegion = commonAtlas.findRegion("common_button_round");
            final TextureAtlas.AtlasRegion backgroundAtlasRegion = homeAtlas.findRegion("home_common_icon_base1");
            final TextureAtlas.AtlasRegion iconAtlasRegion = commonAtlas.findRegion("common_nyoro");
            showIslandButton = new TopButton(rootStage, roundAtlasRegion, backgroundAtlasRegion, iconAtlasRegion) {
                @Override
                public void onClick() {
                    ViewFarmScene.this.onShowIslandButtonClicked();
                }
            };
            showIslandButton.setIconScale("home_common_icon_base1", 1.45f);
            showIslandButton.setIconScale("common_nyoro", 1.2f);
            showIslandButton.setIconOffset("common_nyoro", 0, 6);

            uiLayer.addActor(showIslandButton);
            PositionUtil.setAnchor(showIslandButton, Align.bottomRight,
                    -10 + farmScene.iconLayer.getIPhoneXRightButtonOffsetX(), 187);
            showIslandButton.setScale(0.4f);
        }

        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                ViewFarmScene.this.closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        autoDisposables.add(closeButton);
        uiLayer.addActor(closeButton);

        // The close button is pulled in from the top-right corner by the corner offset plus 5 px
        // on each axis.
        final float x = -5 - PositionUtil.IPhoneX.getCornerOffsetX();
        final float y = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
        PositionUtil.setAnchor(closeButton, Align.topRight, x, y);

        // Runs last because it sets the visibility of all three switch buttons built above.
        refreshSwitchSceneButtons();
    }

    @Override
    protected void dispose() {
        // Closes the embedded scenes without animation so they go down with this scene. Each one
        // exists only if its overlay was opened at least once.
        if (viewHomeScene != null) {
            viewHomeScene.useAnimation = false;
            viewHomeScene.closeScene();
        }
        if (viewIslandScene != null) {
            viewIslandScene.useAnimation = false;
            viewIslandScene.closeScene();
        }
    }

    @Override
    public void closeScene() {
        //農場BGM再開
        farmScene.playFarmBgm(rootStage.gameData);
        super.closeScene();
    }

    public void farmZoom(int mode, float amount) {
        // Does nothing when the friend list was empty at init, because no farm layer exists then.
        if (farmLayer == null) return;
        farmLayer.farmZoom(mode, amount);
    }

    public void next() {
        // Advances with wrap-around: with 3 users, index 2 becomes 3, which resets to 0.
        currentIndex++;
        if (currentIndex >= friendList.size) {
            currentIndex = 0;
        }
        showFarm();
    }

    public void prev() {
        // Steps back with wrap-around: with 3 users, index 0 becomes -1, which resets to 2.
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = friendList.size - 1;
        }
        showFarm();
    }

    public GameData getCurrentUserData() {
        return currentData;
    }

    public void showFarm() {
        // Closes whichever overlay is open first, so the switch buttons are refreshed before the
        // subclass's updateFarm runs for currentIndex.
        if (isShowingViewHomeScene()) {
            hideHome();
        }
        if (isShowingViewIslandScene()) {
            hideNyoroIsland();
        }
        updateFarm();
    }

    public void showHome(final HomeRoomData viewingHome) {
        // The layer is made visible before the refreshes because refreshSwitchSceneButtons reads
        // the overlay state from it.
        viewHomeSceneLayer.setVisible(true);
        refreshSwitchSceneButtons();
        refreshBgm();

        // The first call creates the home scene and shows it inside the layer. Later calls reuse
        // it and only pass in the new home data.
        if (viewHomeScene == null) {
            viewHomeScene = new ViewHomeScene(rootStage, farmScene, viewingHome) {
                @Override
                protected void onBack() {
                    // Back from the embedded scene is routed to this scene's onBack.
                    ViewFarmScene.this.onBack();
                }
            };
            viewHomeScene.useAnimation = false;
            viewHomeScene.showScene(viewHomeSceneLayer);
        } else {
            viewHomeScene.update(viewingHome);
            viewHomeScene.setVisible(true);
        }
    }

    protected void refreshSwitchSceneButtons() {
        if (currentData == null || currentData.userData == null) {
            showFarmButton.setVisible(false);
            showHomeButton.setVisible(false);
            showIslandButton.setVisible(false);
            return;
        }

        // True whenever an overlay is open; in that case only the button back to the farm is
        // shown.
        final boolean isFarmView = isShowingViewHomeScene() || isShowingViewIslandScene();
        if (isFarmView) {
            showFarmButton.setVisible(true);
            showHomeButton.setVisible(false);
            showIslandButton.setVisible(false);
        } else {
            // Home is offered only when the viewed user's progress on the home tutorial story is
            // exactly 100. The island button follows the ship check on the same data.
            final boolean isOpenHome = UserDataManager.getStoryProgress(currentData, HomeScene.HOME_TUTORIAL_STORY_ID) == 100;
            final boolean isOpenIsland = AdventureCharaQuestDataManager.canGoToNyoroIslandByShipOnFarm(currentData);

            showFarmButton.setVisible(false);
            showHomeButton.setVisible(isOpenHome);
            showIslandButton.setVisible(isOpenIsland);
        }
    }

    public boolean isShowingViewHomeScene() {
        return viewHomeSceneLayer.isVisible();
    }

    public void hideHome() {
        // Mirrors showHome: the layer is hidden first, then BGM and buttons are refreshed. The
        // scene is kept for reuse rather than closed.
        viewHomeSceneLayer.setVisible(false);
        refreshBgm();

        if (viewHomeScene != null) {
            viewHomeScene.setVisible(false);
        }
        refreshSwitchSceneButtons();
    }

    protected abstract void refreshBgm();

    public void refreshArrow() {
        // The arrows appear only when there are at least two users to switch between.
        prev.setVisible(friendList.size >= 2);
        next.setVisible(friendList.size >= 2);
    }

    protected abstract void updateFarm();

    public enum ViewMode {
        RECOMMENDED,
        FRIEND,
        ETC,
    }

    public void updateLand(GameData gameData) {
        // Reads the land type from the given data and applies it to the background fill color and
        // to both the background and expansion layers, so all three match.
        final ChangeLandManager.LandType currentLandType = ChangeLandManager.getCurrentLandType(gameData);
        Logger.debug("ViewFarmScene#updateLandType:" + currentLandType);
        final Color landBgColor = farmLogic.getLandBgColor(currentLandType);
        bgcolor.setBaseColor(landBgColor.r, landBgColor.g, landBgColor.b, landBgColor.a);
        farmLayer.bgLayer.setLandType(currentLandType);
        farmLayer.expansionLayer.setLandType(currentLandType);
    }

    public void showIsland(final GameData viewingIslandGameData) {
        // Follows the same lifecycle as showHome: reveal the layer, refresh, create the scene
        // once, and afterwards reuse it with new data.
        viewIslandSceneLayer.setVisible(true);
        refreshSwitchSceneButtons();
        refreshBgm();

        if (viewIslandScene == null) {
            viewIslandScene = new ViewNyoroIslandScene(rootStage, this, viewingIslandGameData) {
                @Override
                protected void onBack() {
                    ViewFarmScene.this.onBack();
                }
            };
            viewIslandScene.useAnimation = false;
            viewIslandScene.showScene(viewIslandSceneLayer);
        } else {
            viewIslandScene.update(viewingIslandGameData);
            viewIslandScene.setVisible(true);
        }
    }

    public void hideNyoroIsland() {
        // Hides the island overlay without closing its scene; dispose closes it later.
        viewIslandSceneLayer.setVisible(false);
        refreshBgm();

        if (viewIslandScene != null) {
            viewIslandScene.setVisible(false);
        }
        refreshSwitchSceneButtons();
    }

    public boolean isShowingViewIslandScene() {
        return viewIslandSceneLayer.isVisible();
    }

    public abstract void onShowFarmButtonClicked();

    public abstract void onShowHomeButtonClicked();

    public abstract void onShowIslandButtonClicked();

}
