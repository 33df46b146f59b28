/*
 * Opens the ranking event window over the farm. It hides the farm's buttons and status, loads the
 * ranking atlas and draws the framed panel, then shows a wait layer while rank data is fetched. On
 * success it builds the tab set that fits rankingEventStatus, selects the first tab, adds a close
 * button and records the status; on failure it closes and queues a network error dialog. Tabs get
 * onShowScene only once both the data and the show animation are done, tracked by the shown flag
 * and a non-null tabButtons. Disposing restores the farm UI and unloads the atlas.
 */
package com.quatera.moo.scene.ranking;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.ranking.model.RankingBorderRankersRes;
import com.quatera.moo.api.ranking.model.RankingRankersRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.ranking.tab.InfoTabObject;
import com.quatera.moo.scene.ranking.tab.MainTabObject;
import com.quatera.moo.scene.ranking.tab.RankingListTabObject;
import com.quatera.moo.scene.ranking.tab.RankingResultTabObject;
import com.quatera.moo.scene.ranking.tab.RankingRewardTabObject;
import com.quatera.moo.scene.ranking.tab.TotalingTabObject;

public class RankingEventScene extends SceneObject {

    /**
     * Null until the fetch succeeds and initTabs runs; onShowAnimationComplete checks it to tell
     * whether the tabs exist yet.
     */
    TabButton[] tabButtons;
    AbstractTabContent currentTab;
    Group tabButtonGroup = new Group();
    private boolean shown;

    public final FarmScene farmScene;
    public final RankingEventManager.RankingEventStatus rankingEventStatus;
    public final float delay;
    /**
     * Set in init and read by each tab's constructor, so it must be loaded before initTabs;
     * fetchRankingData also writes the fetched rank into it.
     */
    public RankingEventManager.RankingEventInfo rankingEventInfo;

    public RankingEventScene(RootStage rootStage, FarmScene farmScene, RankingEventManager.RankingEventStatus rankingEventStatus, float delay) {
        super(rootStage);
        this.farmScene = farmScene;
        this.rankingEventStatus = rankingEventStatus;
        this.delay = delay;
    }

    public RankingEventScene(RootStage rootStage, FarmScene farmScene, RankingEventManager.RankingEventStatus rankingEventStatus) {
        this(rootStage, farmScene, rankingEventStatus, 0);
    }

    @Override
    protected void init(final Group root) {
        rankingEventInfo = RankingEventManager.getRankEventInfo(rootStage.gameData);
        farmScene.iconLayer.showButtons(false);
        farmScene.mainStatus.setVisible(false);

        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.RANKING_EVENT);
        // finishLoading blocks until the queued atlas is loaded, so the assetManager.get calls
        // that follow can find it.
        rootStage.assetManager.finishLoading();

        tabButtonGroup.setSize(root.getWidth(), root.getHeight());
        // The button group is added before the window images, so the tab buttons are drawn behind
        // the panel art.
        root.addActor(tabButtonGroup);

        TextureAtlas saleAtlas = rootStage.assetManager.get("image/sale_window.txt");
        AtlasImage window = new AtlasImage(saleAtlas.findRegion("sale_window"));
        AtlasImage shadow = new AtlasImage(saleAtlas.findRegion("sale_window"));
        // Each shadow is added before its window so it draws beneath it, offset 3 right and 3 down
        // in half-transparent black.
        root.addActor(shadow);
        root.addActor(window);
        PositionUtil.setCenter(window, 0, -30);
        PositionUtil.setCenter(shadow, 3, -33);
        shadow.setColor(0, 0, 0, 0.5f);
        window.setTouchable(Touchable.enabled);

        TextureAtlas eventAtlas = rootStage.assetManager.get("image/event_window.txt");
        window = new AtlasImage(eventAtlas.findRegion("event_window"));
        shadow = new AtlasImage(eventAtlas.findRegion("event_window"));
        root.addActor(shadow);
        root.addActor(window);
        PositionUtil.setCenter(window, 0, -30);
        PositionUtil.setCenter(shadow, 3, -33);
        window.setScale(0.94f);
        shadow.setScale(0.94f);
        shadow.setColor(0, 0, 0, 0.5f);

        // The tabs read the own rank and the lists from the session: they are fetched first, as
        // the groke event's window does.
        rootStage.loadingLayer.showAndInitWaitMode();
        // Both outcomes are wrapped by afterLoading, so the wait layer is hidden before the tabs
        // are built or the scene closes.
        fetchRankingData(afterLoading(new Runnable() {
            @Override
            public void run() {
                initTabs(root);
            }
        }), afterLoading(new Runnable() {
            @Override
            public void run() {
                closeScene();
                new NetworkErrorDialog(rootStage).showQueue();
            }
        }));
    }

    /** Runs the given step on the game thread once the loading layer is hidden. */
    private Runnable afterLoading(final Runnable then) {
        // The returned runnable does no UI work itself: hiding the wait layer and the step both go
        // through runGameThread, whatever thread calls it.
        return new Runnable() {
            @Override
            public void run() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(then);
                    }
                });
            }
        };
    }

    private void initTabs(Group root) {
        // EVENT gets main, list and reward tabs; INFO a single info tab whose button is hidden
        // because it would be the only one; TOTALING and RESULT a status tab plus the reward tab.
        switch (rankingEventStatus) {
            case EVENT:
                tabButtons = new TabButton[]{
                        new TabButton(rootStage, this, new MainTabObject(this, root)),
                        new TabButton(rootStage, this, new RankingListTabObject(this, root)),
                        new TabButton(rootStage, this, new RankingRewardTabObject(this, root))
                };
                break;
            case INFO:
                tabButtons = new TabButton[]{
                        new TabButton(rootStage, this, new InfoTabObject(this, root))
                };
                tabButtons[0].setVisible(false);
                break;
            case TOTALING:
                tabButtons = new TabButton[]{
                        new TabButton(rootStage, this, new TotalingTabObject(this, root)),
                        new TabButton(rootStage, this, new RankingRewardTabObject(this, root))
                };
                break;
            case RESULT:
                tabButtons = new TabButton[]{
                        new TabButton(rootStage, this, new RankingResultTabObject(this, root)),
                        new TabButton(rootStage, this, new RankingRewardTabObject(this, root))
                };
                break;
        }

        // Every content is added to root at the panel's centre, after the window images, so each
        // draws on top of them.
        for (TabButton button : tabButtons) {
            AbstractTabContent content = button.getTabContent();
            root.addActor(content);
            PositionUtil.setCenter(content, 0, -30);
        }

        int i = 0;
        for (TabButton button : tabButtons) {
            autoDisposables.add(button);
            tabButtonGroup.addActor(button);
            // Buttons are spaced 170 apart from x = -310, so three tabs sit at -310, -140 and 30.
            PositionUtil.setCenter(button, 170 * i - 310, 220);
            i++;
        }
        selectTab(tabButtons[0]);

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                RankingEventScene.this.closeScene();
            }
        };
        root.addActor(closeButton);
        closeButton.setScale(0.4f);
        PositionUtil.setCenter(closeButton, 390, 200);

        // Scaling and saving the status happen only on this success path, so a failed fetch leaves
        // the stored status unchanged.
        adjustScaleToGameHeight();
        saveStatus();
        // The data can arrive after the show animation; the tabs are told once both are done.
        if (shown) {
            notifyShowScene();
        }
    }

    /**
     * Fills the session fields the tabs read: in EVENT the own rank, the top, the friends' and the
     * border lists; in RESULT the own rank (with the result's point and receipt) and the top.
     */
    private void fetchRankingData(final Runnable onFetched, final Runnable onFailure) {
        final RankingEventManager.RankingEventStatus status = rankingEventStatus;
        final String id = rankingEventInfo.id;
        // INFO and TOTALING need no server data, so onFetched runs at once and the tabs are built
        // as soon as the wait layer hides.
        if (status != RankingEventManager.RankingEventStatus.EVENT && status != RankingEventManager.RankingEventStatus.RESULT) {
            onFetched.run();
            return;
        }
        // Each request starts only inside the previous one's onSuccess, so they run one at a time
        // in the order rank, rankers, friends, border. The first error runs onFailure and nothing
        // after it is requested.
        RankingEventManager.fetchRank(rootStage, id, status, new Fetched<Integer>(onFailure) {
            @Override
            public void onSuccess(Integer rank) {
                // The rank goes both to the session and to rankingEventInfo.rank.
                rootStage.gameData.sessionData.rankingEventRank = rankingEventInfo.rank = rank;
                RankingEventManager.fetchRankers(rootStage, id, status, new Fetched<RankingRankersRes>(onFailure) {
                    @Override
                    public void onSuccess(RankingRankersRes res) {
                        rootStage.gameData.sessionData.rankers = res.rankers;
                        // RESULT stops after the top list; only EVENT goes on to the friends and
                        // border lists.
                        if (status == RankingEventManager.RankingEventStatus.RESULT) {
                            onFetched.run();
                            return;
                        }
                        RankingEventManager.fetchRankersFriend(rootStage, id, status, new Fetched<RankingRankersRes>(onFailure) {
                            @Override
                            public void onSuccess(RankingRankersRes res) {
                                rootStage.gameData.sessionData.rankersFriend = res.rankers;
                                RankingEventManager.fetchRankersBorder(rootStage, id, status, new Fetched<RankingBorderRankersRes>(onFailure) {
                                    @Override
                                    public void onSuccess(RankingBorderRankersRes res) {
                                        rootStage.gameData.sessionData.rankersBorder = res.borderRankers;
                                        onFetched.run();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /** A fetch's callback whose error runs the given failure. */
    private abstract static class Fetched<T> implements RankingEventManager.Callback<T> {
        private final Runnable onFailure;

        /**
         * Subclasses supply only onSuccess; every error goes to this one failure runnable, which
         * in this scene closes it and shows the network error.
         */
        Fetched(Runnable onFailure) {
            this.onFailure = onFailure;
        }

        @Override
        public void onError() {
            onFailure.run();
        }
    }

    private void adjustScaleToGameHeight() {
        // The panel counts as 500 high at its total scale. If that exceeds GAME_HEIGHT minus 70,
        // the scene shrinks by the ratio around its centre: a total scale of 1.5 gives 750, and an
        // allowed 600 would give scale 0.8.
        float totalHeight = calcParentTotalScale() * 500;
        float adjustHeight = RootStage.GAME_HEIGHT - 70;
        if (totalHeight > adjustHeight) {
            float s = adjustHeight / totalHeight;
            setScale(s);
            setOrigin(Align.center);
            fill.clearListeners();
            Logger.debug("ワイド画面のためにモラン積荷シーンのスケール調整 scale = " + s);
        }
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        shown = true;
        // If the fetch is still running, tabButtons is null and initTabs notifies the tabs later
        // instead.
        if (tabButtons != null) {
            notifyShowScene();
        }
    }

    private void notifyShowScene() {
        for (TabButton button : tabButtons) {
            button.getTabContent().onShowScene();
        }
    }

    @Override
    protected void onBack() {
        // While the block layer is visible, the back action is dropped instead of closing the
        // scene.
        if (rootStage.blockLayer.isVisible()) {
            return;
        }
        super.onBack();
    }

    @Override
    protected void dispose() {
        // Undoes what init did to the farm scene and frees the atlas it loaded.
        farmScene.iconLayer.showButtons(true);
        farmScene.mainStatus.setVisible(true);
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.RANKING_EVENT);
    }

    public void selectTab(TabButton target) {
        int i = 0;
        for (TabButton button : tabButtons) {
            boolean select = (button == target);
            button.setSelected(select);
            // the selected tab is raised above the others
            PositionUtil.setCenter(button, 170 * i - 310, 220 + (select ? 10.0F : 0));
            i++;
        }

        currentTab = target.getTabContent();
    }

    private void saveStatus() {
        RankingEventManager.updateRankingEventStatus(rootStage.gameData, rankingEventStatus);
    }

    public void refreshFollowStatus() {
        // Sent to every tab, selected or not; tabs that do not override the hook do nothing.
        for (TabButton button : tabButtons) {
            button.getTabContent().refreshFollowStatus();
        }
    }

    public void refreshPoint() {
        for (TabButton button : tabButtons) {
            button.getTabContent().refreshPoint();
        }
    }
}
