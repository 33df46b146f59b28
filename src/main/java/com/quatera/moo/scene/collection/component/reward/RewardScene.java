/*
 * Shows one reward window per collection tab side by side in a horizontal pager that is one screen
 * wide per tab, and, when opened with animation, plays the stars earned since they were last
 * shown. The constructor records the tabs, builds a star counter text per tab and precomputes the
 * star models; init then builds the windows, arrows, fling handling and an input-blocking layer.
 * Tab changes go through scrollWithIndex, which keeps currentType, the arrows and the pager offset
 * in step and later asks the owning CollectionScene to switch its component. During the star
 * animation, one queued action sequence scrolls between tabs, reveals stars, shows collected
 * bonuses in a dialog and finally commits the displayed star counts, with touches and the back
 * button blocked until that last step.
 */
package com.quatera.moo.scene.collection.component.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.ArrowButton;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.dialog.BonusDialog;
import com.quatera.moo.component.dialog.BonusItemRow;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.entity.staticdata.CollectionData;
import com.quatera.moo.entity.staticdata.CollectionDataHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.collection.CollectionLogic;
import com.quatera.moo.scene.collection.CollectionModel;
import com.quatera.moo.scene.collection.CollectionScene;
import com.quatera.moo.scene.collection.layout.CollectionTab;
import com.quatera.moo.scene.collection.layout.Star;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.show;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

public class RewardScene extends SceneObject {

    /**
     * Overwritten by the constructor; after that only scrollWithIndex changes it, and its position
     * in enabledTabTypes selects both the pager page and which arrows show.
     */
    private CollectionTab.Type currentType = CollectionTab.Type.CHARA;

    private ArrowButton leftArrow, rightArrow;

    private ScrollPaneH scroll;

    /**
     * True from the start of the star animation until its final step, and while true onBack does
     * nothing.
     */
    private boolean killBackButton = false;

    /**
     * Filled for every enabled tab during init in animation mode; otherwise only the current tab
     * is filled in init and the others by the delayed actions from setupScrollWithDelay, so a
     * lookup can return null before those run.
     */
    private final Map<CollectionTab.Type, RewardWindow> windows = new HashMap<>();
    /**
     * Full-screen layer added after the pager and arrows, so while visible it sits in front of
     * them for touches.
     */
    final private Group blockLayer = new Group();

    public final Map<CollectionTab.Type, BitmapTextObject> starCountTexts = new HashMap<>();
    /**
     * Per tab, the models for star numbers 1 up to the tab's max star, in that order, built once
     * in the constructor.
     */
    public final Map<CollectionTab.Type, Array<RewardItemModel>> modelsMap = new HashMap<>();

    private final CollectionScene collectionScene;

    // 遊べるコンポーネントのタイプを格納
    private final List<CollectionTab.Type> enabledTabTypes = new ArrayList<>();
    // スター獲得したアイテムを保持
    private final Array<RewardItem>bonusItems = new Array<>();

    public final CollectionModel model;

    private final CollectionLogic logic;

    /**
     * Selects between eager window creation plus star animation, and deferred window creation with
     * no animation.
     */
    private final boolean animation;

    public RewardScene(final CollectionScene scene, final CollectionTab.Type type,
                       final CollectionModel model, final boolean animation) {
        super(scene.rootStage);
        this.collectionScene = scene;
        this.currentType = type;
        logic = new CollectionLogic(rootStage);
        this.model = model;
        this.animation = animation;
        // The tab order here is the iteration order of scene.tabs, and this list index is what the
        // pager offset and the arrows use.
        for (Map.Entry<CollectionTab.Type, CollectionTab> entry : scene.tabs.entrySet()) {
            final CollectionTab.Type tabType = entry.getKey();
            enabledTabTypes.add(tabType);

            BitmapTextObject textObject = new BitmapTextObject(rootStage, 128, 64);
            textObject.setFont(2);
            autoDisposables.add(textObject);
            starCountTexts.put(tabType, textObject);
        }
        // Must run after the loop, since it iterates enabledTabTypes.
        initModels();
    }

    @Override protected void init(final Group layer) {
        HorizontalGroup2 horizontalGroup2 = new HorizontalGroup2();
        // アニメーション時はコンポーネントをすべて読み込む
        if (animation) {
            for (CollectionTab.Type type : enabledTabTypes) {
                RewardWindow collectionRootContainer = new RewardWindow(rootStage, type, this);
                autoDisposables.add(collectionRootContainer);
                windows.put(type, collectionRootContainer);
                // Children are inserted at the tab's getOrders slot rather than in list order.
                horizontalGroup2.addActorAt(type.getOrders(rootStage.gameData), collectionRootContainer);
            }
        } else {
            setupScrollWithDelay(horizontalGroup2);
        }

        // Sized to its preferred size so the pager can compute its horizontal scroll range.
        horizontalGroup2.setSize(horizontalGroup2.getPrefWidth(), horizontalGroup2.getPrefHeight());
        scroll = new ScrollPaneH(rootStage, horizontalGroup2);
        scroll.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        // With flick scrolling off, the pager moves only through setScrollX calls; the fling
        // listener turns a fast horizontal swipe into a whole-tab move.
        scroll.setFlickScroll(false);
        scroll.addListener(new ActorGestureListener() {
            @Override public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                // Only flings faster than 150 count; a negative velocity, a swipe toward the left,
                // shows the tab to the right.
                if (Math.abs(velocityX) > 150) {
                    if (velocityX < 0) {
                        toRight();
                    } else {
                        toLeft();
                    }
                }
            }
        });
        layer.addActor(scroll);
        PositionUtil.setCenter(scroll, 0f, 0f);
        // Layout first so the scroll range is known before setScrollX; updateVisualScroll then
        // jumps straight to the current tab instead of animating. For example, with currentType
        // third in the list the offset is 2 * GAME_WIDTH.
        scroll.layout();
        scroll.setScrollX(RootStage.GAME_WIDTH * enabledTabTypes.indexOf(currentType));
        scroll.updateVisualScroll();

        leftArrow = new ArrowButton(rootStage) {
            @Override public void onClick() {
                toLeft();
            }
        };
        leftArrow.setScale(0.3f);
        layer.addActor(leftArrow);
        PositionUtil.setAnchor(leftArrow, Align.left, 80, 0);

        rightArrow = new ArrowButton(rootStage) {
            @Override public void onClick() {
                toRight();
            }
        };
        rightArrow.setFlip(true);
        rightArrow.setScale(0.3f);
        layer.addActor(rightArrow);
        PositionUtil.setAnchor(rightArrow, Align.right, -90, 0);
        // Must come after both arrows exist, because it sets visibility on each.
        setVisibleArrows();

        // Starts hidden; initAnimation shows it for the length of the star animation.
        blockLayer.setVisible(false);
        blockLayer.addListener(new InputListener() {});
        blockLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        layer.addActor(blockLayer);
        PositionUtil.setCenter(blockLayer, 0, 0);

        // In animation mode every window already exists here, which initAnimation relies on when
        // it looks windows up.
        if (animation) {
            initAnimation();
        } else {
            // Without animation the scene stays hidden for 0.05 seconds after init and then shows
            // itself.
            setVisible(false);
            addAction(delay(0.05f, visible(true)));
        }
    }

    /**
     * 遊べるコンポーネントを **1つだけ** コレクションルートコンテナに登録。
     * それ以外のコンポーネントは表示・移動後、ディレイして登録。
     * @param group 登録先のグループ
     */
    private void setupScrollWithDelay(HorizontalGroup2 group) {

        // まず遊べるコンポーネント(1つだけ)を登録する
        for (CollectionTab.Type type: enabledTabTypes) {
            // The current tab gets its real window now, so the page shown first is ready
            // immediately.
            if (type == currentType) {
                RewardWindow collectionRootContainer = new RewardWindow(rootStage, type, this);
                autoDisposables.add(collectionRootContainer);
                windows.put(type, collectionRootContainer);
                group.addActorAt(type.getOrders(rootStage.gameData), collectionRootContainer);
                continue;
            }

            // 遊べるコンポーネント以外は空のアクターで場所だけ確保する。
            Actor actor = new Actor();
            // A placeholder the size of one page keeps each later tab's slot and the pager width
            // until its window arrives.
            actor.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
            group.addActorAt(type.getOrders(rootStage.gameData), actor);
        }

        // Typed ordered array, so toArray returns an Action[] that sequence accepts.
        final Array<Action>actions = Array.of(true, 3, Action.class);
        // 遅延登録するコンポーネントのアクションを追加
        for (final CollectionTab.Type type : enabledTabTypes) {

            if (type == currentType) {
                continue;
            }

            actions.add(Actions.run(new Runnable() {
                @Override
                public void run() {
                    final RewardWindow collectionRootContainer = new RewardWindow(rootStage, type, RewardScene.this);
                    autoDisposables.add(collectionRootContainer);
                    windows.put(type,collectionRootContainer);

                    // Swaps the child at the tab's getOrders slot, the placeholder added above,
                    // for the real window.
                    group.removeActor(group.getChildren().get(type.getOrders(rootStage.gameData)));
                    group.addActorAt(type.getOrders(rootStage.gameData), collectionRootContainer);
                }
            }));
        }

        // Queued on this scene, so the other windows are built after init returns, one run step
        // after another, instead of during init.
        addAction(sequence(actions.toArray()));
    }

    /**
     * まとめてスターアニメーション実行。
     * 必要に応じてタブ間をスクロールし、スターを追加する。
     */
    private void initAnimation() {
        // Set once any tab has stars to reveal; if none do, nothing is blocked and the display
        // counts are not updated.
        boolean starAnimeStartFlg = false;
        Array<Action> actions = Array.of(true, 64, Action.class);
        actions.add(delay(0.1f));

        for (final CollectionTab.Type type: enabledTabTypes) {
            // star is the number earned and starDisplayCount the number already shown; a tab is
            // animated only when the first is larger, e.g. 7 earned and 4 shown reveals stars 5 to
            // 7.
            final int star = type.getStarCount(rootStage.gameData);
            // 表示している星の数
            final int starDisplayCount = type.getStarDisplayCount(rootStage.gameData);

            // アニメーションの必要があるものだけを登録する
            if (starDisplayCount >= star) {
                continue;
            }

            // スクロールが必要な場合、スクロールアクションを出す
            if (type != currentType) {
                // scrollWithIndex queues its own separate sequence on the scene, so the tab switch
                // runs alongside the star actions that follow it here.
                actions.add(Actions.run(new Runnable() {
                    @Override public void run() {
                        scrollWithIndex(enabledTabTypes.indexOf(type));
                    }
                }));
            }

            // アニメーションの準備
            RewardWindow window = windows.get(type);
            // windows.get is not null here because init created every window before calling this
            // method.
            RewardComponent component = window.getComponent();
            Array<RewardItem>items = component.getAnimeItems();
            int vertSpan = 180, pageRowNum = RewardComponent.COLUMN, pageSize = RewardComponent.ITEMS_PER_PAGE;
            int aroundVisibleRow = 3;

            // スターが15個以上存在する場合、1ページの縦スクロールが必要
            if (starDisplayCount >= pageSize) {
                // 現在の行を取得
                final int currentPage = starDisplayCount / pageRowNum + 1;

                // This vertical pre-scroll happens at once, while the sequence is being built, not
                // when this tab's turn comes.
                ScrollPaneV scroll = component.getScroll();
                scroll.layout();

                // currentPageの3行前の位置までスクロールさせる
                int scrollY = (currentPage - aroundVisibleRow) * vertSpan;
                // The row value minus aroundVisibleRow, times vertSpan, places the view three rows
                // above that row, e.g. a row value of 7 gives (7 - 3) * 180 = 720.
                scroll.setScrollY(scrollY);
                scroll.updateVisualScroll();

                // ページをまたぐため、ページ送りのスクロールを含むアクションを実行
                Action action = getStarActionsOverOnePage(items, type);
                // Tabs already showing at least a page of stars use the row-based paging variant;
                // the others use the plain one.
                actions.add(action);
            } else {
                // アクション追加
                Action action = getStarActions(items, type);
                actions.add(action);
            }

            // One second pause after a tab's last star before the next tab's actions.
            actions.add(delay(1.0f));

            // スター獲得時にもらえるアイテムのポジションを取得。
            Array<Integer>rewardArray = new Array<>();

            // Star numbers of this tab that have a CollectionData entry mark reward positions.
            for (CollectionData data: CollectionDataHolder.INSTANCE.findAll()) {
                if (data.tab_id == type.index) {
                    rewardArray.add(data.star_number);
                }
            }

            // 取得したスターのポジションと、獲得したアイテムのリストを取得
            for (int i = starDisplayCount + 1; i <= star; i++) {
                // Only newly revealed stars are checked; e.g. with 3 shown, 6 earned and data at
                // star 5, stars 4 to 6 are checked and the item at position 5 is collected.
                // contains with false compares by equals, so boxed Integers match by value.
                if (rewardArray.contains(i, false)) {
                    bonusItems.add(component.getItemWithPosition(i));
                }
            }

           starAnimeStartFlg = true;
        }

        // アニメーション実行で来るものが1つもなかったら早期リターン
        if (!starAnimeStartFlg) {
            return;
        }

        // Blocking starts now, while the sequence is only queued, and is lifted only by the final
        // run action below.
        blockLayer.setVisible(true);
        killBackButton = true;

        // 獲得ボーナスがあるならアラートを出す
        if (bonusItems.size > 0) {
           // bonusItems now holds the collected items of every animated tab, so a single dialog
           // covers them all.
           actions.add(getBonusDialogAction());
        }

        actions.add(Actions.run(new Runnable() {
            @Override public void run() {
                // Runs after every tab's stars and the bonus dialog action, updating the stored
                // star display and the status window, then releasing touches and the back button.
                logic.updateStarDisplay();
                // ステータスウィンドウの更新
                collectionScene.farmScene.iconLayer.refreshStatusWindow();
                blockLayer.setVisible(false);
                killBackButton = false;
            }
        }));
        addAction(Actions.sequence(actions.toArray()));
    }

    /**
     * 右隣のタブへスクロール
     */
    private void toRight() {
        // If currentType is not in the list, indexOf gives -1 and this moves to index 0.
        int index = enabledTabTypes.indexOf(currentType) + 1;
        // Stops at the last tab, so no scroll is requested past the end.
        if (enabledTabTypes.size() <= index) {
            return;
        }
        scrollWithIndex(index);
    }

    /**
     * 左隣のタブへスクロール
     */
    private void toLeft() {
        int index = enabledTabTypes.indexOf(currentType) - 1;
        if (index < 0) {
            return;
        }
        scrollWithIndex(index);
    }

    /**
     * Both arrows are reset to visible first, then hidden at the ends; a currentType not in the
     * list, index -1, hides the left arrow.
     */
    private void setVisibleArrows() {
        leftArrow.setVisible(true);
        rightArrow.setVisible(true);
        if (enabledTabTypes.indexOf(currentType) <= 0) {
            leftArrow.setVisible(false);
        }
        if (enabledTabTypes.indexOf(currentType) >= enabledTabTypes.size() - 1) {
            rightArrow.setVisible(false);
        }
    }

    @Override public void dispose() {
    }

    /**
     * Ignored during the star animation so the scene cannot close in the middle of the sequence.
     */
    @Override protected void onBack() {
        if (killBackButton) {
            return;
        }
        super.onBack();
    }

    // コンポーネント生成時に先にデータを取得しておく
    private void initModels() {
        // Runs in the constructor, before init creates any window.
        for (CollectionTab.Type type: enabledTabTypes) {
            // starNumber. RewardItemModel の 対応
            Array<RewardItemModel> array = new Array<>();
            Map<Integer, CollectionData> collectionDataMap = getCollectionDataByTabId(type.index);
            int maxStar = type.getMaxStar(model);

            for (int i = 1; i <= maxStar; i++) {
                // Star numbers without CollectionData still get a model with null data, so the
                // array holds exactly maxStar entries and entry i - 1 belongs to star i.
                if (collectionDataMap.containsKey(i)) {
                    array.add(new RewardItemModel(collectionDataMap.get(i), rootStage.gameData, type, i));
                } else {
                    array.add(new RewardItemModel(null, rootStage.gameData, type, i));
                }
            }
            modelsMap.put(type, array);
        }
    }

    /**
     * Keyed by star_number; if two entries share a star number, the later one from findAll
     * replaces the earlier.
     */
    private Map<Integer, CollectionData> getCollectionDataByTabId(int tabId) {
        Map<Integer, CollectionData>res = new HashMap<>();

        for (CollectionData data: CollectionDataHolder.INSTANCE.findAll()) {
            if (data.tab_id == tabId) {
                res.put(data.star_number, data);
            }
        }
        return res;
    }

    /**
     * タブタイプからインデックスを特定し、そこまでスクロールさせる
     * @param index 目的のタブインデックス
     */
    private void scrollWithIndex(final int index) {
        // toLeft and toRight only pass indices inside the list, and initAnimation passes the
        // indexOf of a listed type.
        if (index < 0 || enabledTabTypes.size() <= (index - 1)) {
            // 不正なindexの場合早期リターン
            return;
        }

        // currentType and the arrows change at once, before the scroll runs, so a second arrow tap
        // steps on from the new tab.
        currentType = enabledTabTypes.get(index);
        setVisibleArrows();

        addAction(
                sequence(
                        Actions.run(new Runnable() {
                            @Override public void run() {
                                // Only setScrollX is called here, without updateVisualScroll,
                                // unlike the jump in init; the target is index * GAME_WIDTH.
                                scroll.setScrollX(RootStage.GAME_WIDTH * index);
                            }
                        }),
                        // 遷移させるまでのディレイ。
                        delay(1),
                        Actions.run(new Runnable() {
                            @Override public void run() {
                                // After the one second delay the owning scene switches to
                                // currentType as read at that moment, so a later tab change is
                                // reflected.
                                collectionScene.setVisible(false);
                                collectionScene.switchComponent(currentType);
                                collectionScene.setVisible(true);
                            }
                        })
                )
        );
    }

    /**
     * @param items スター獲得対象のRewardItem
     * @param type スター獲得対象のタブ
     * @return スター獲得時のアクション
     */
    private Action getStarActions(final Array<RewardItem>items, final CollectionTab.Type type) {
        Array<Action>actions = Array.of(true, 128, Action.class);
        // 表示している星の数
        final int starDisplayCount = type.getStarDisplayCount(rootStage.gameData);

        actions.add(delay(0.4f));
        int rangeSize = RewardComponent.ITEMS_PER_PAGE;
        int index = 0;
        for (final RewardItem item: items) {

            // position counts stars already shown plus items before this one; when it lands on a
            // positive multiple of ITEMS_PER_PAGE a page scroll runs before this item. If
            // ITEMS_PER_PAGE is 15 and 13 are shown, the third item (index 2, position 15) is
            // preceded by a scroll.
            int position = starDisplayCount + index;
            // スターが15の倍数で入りかつ1以上入りきったときにスクロールアクションを起こすようにする
            if (position > 0 && position % rangeSize == 0) {
                // アクション追加
                actions.add(windows.get(type).getComponent().getScrollAction(item));
            }

            // アイテムがもらえるかどうかを判別
            if (item.getModel().isReward()) {
                // 報酬付きスターのアクション
                actions.add(getBonusStarAction(type, item));
            } else {
                // Bonus stars carry their own delays, so only normal stars get the extra 0.15
                // second gap.
                actions.add(getNormalStarAction(type, item));
                // 次のスター獲得直前にディレイ
                actions.add(delay(0.15f));
            }
            index++;
        }

        return Actions.sequence(actions.toArray());
    }

    /**
     * スターが一度にページをまたぐ時のみ実行
     * @param items スター獲得対象のRewardItem
     * @param type  スター獲得対象のタブ
     * @return スター獲得時のアクション
     */
    private Action getStarActionsOverOnePage(final Array<RewardItem>items, final CollectionTab.Type type) {
        Array<Action>actions = Array.of(true, 128, Action.class);
        // 現在表示しているスター数を取得
        final int starDisplayCount = type.getStarDisplayCount(rootStage.gameData);

        actions.add(delay(0.4f));
        int pageSize = RewardComponent.ITEMS_PER_PAGE;
        int index = 0;
        boolean isOverPage = false;
        for (final RewardItem item: items) {

            // position is the column within the current row plus the items counted since the last
            // reset. The first time it equals 5 a one-page scroll is queued; after that another is
            // added every pageSize items. If pageSize is 15, pageSize/3 is 5, and with 17 shown
            // position starts at 2, so the fourth item (index 3) triggers the first scroll.
            int position = starDisplayCount % (pageSize/3) + index;
            // 行の終わりに達した時、最初のスクロールアクションを起こす
            if (position == 5 && !isOverPage) {
                // スクロールアクション
                actions.add(windows.get(type).getComponent().getOnePageScrollAction());
                isOverPage = true;
                // The item that caused the first scroll restarts the count at 0, so the
                // every-pageSize check that follows does not add a second scroll for it.
                index = 0;
            }

            // 以降は1ページおきにスクロールさせる
            if (index > 0 && index % pageSize == 0 && isOverPage) {
                // 1ページ分下にスクロールするアクション
                actions.add(windows.get(type).getComponent().getOnePageScrollAction());
            }

            // アイテムがもらえるかどうかを判別
            if (item.getModel().isReward()) {
                // 報酬付きスターのアクション
                actions.add(getBonusStarAction(type, item));
            } else {
                actions.add(getNormalStarAction(type, item));
                actions.add(delay(0.15f));
            }
            index++;
        }

        return Actions.sequence(actions.toArray());
    }

    /**
     * 通常スター用アクション
     * @param type  スター獲得対象のタブ
     * @param item  アニメーション対象のRewardItem
     * @return スター獲得時のアクション
     */
    private Action getNormalStarAction(final CollectionTab.Type type, final RewardItem item) {
        // The text is fetched and the effect created when the action is built; the effect is
        // attached to the item only when the action runs.
        final BitmapTextObject text = starCountTexts.get(type);
        final KiraKiraEffectObject kiraEffect = new KiraKiraEffectObject(rootStage);
        kiraEffect.setScale(0.5f);

        return Actions.run(new Runnable() {
            @Override public void run() {
                int maxStar = type.getMaxStar(model);
                // The counter shows this item's position over the tab's max star, e.g. 5/20.
                String textNumber = String.format("%d/%d", item.getPosition(), maxStar);
                text.setText(textNumber, 40, 0, Color.BLACK, -1);
                rootStage.seManager.play("se/kira.wav");
                item.addActor(kiraEffect);
                PositionUtil.setCenter(kiraEffect, 0, 0);
                item.outerEdgeImage.setVisible(true);
                // The new star starts at 1.5 scale and bounces down to 1.0 over 0.7 seconds.
                Star star = item.getNewStar();
                star.setScale(1.5f);

                star.addAction(sequence(
                        show(),
                        scaleTo(1.0f, 1.0f, 0.7f, new Interpolation.BounceOut(3))
                ));
            }
        });
    }

    /**
     * 報酬付きスター用アクション
     * @param item  アニメーション対象のRewardItem
     * @param type スター獲得対象のタブ
     * @return スター獲得時のボーナスアクション
     */
    private Action getBonusStarAction(final CollectionTab.Type type, final RewardItem item) {
        final RewardWindow window = windows.get(type);
        // The copy is the enlarged showcase; it takes the component's scale so it matches the item
        // as shown inside the window.
        final RewardItem bonusItem = item.copy();
        RewardComponent component = window.getComponent();
        bonusItem.setScale(component.getScaleX(), component.getScaleY());
        final FillRectObject fillLayer = new FillRectObject(0,0,0,0.5f);
        fillLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        // Both layers are added to the window as soon as this method runs, while the sequence is
        // being built, and stay hidden until their run step.
        window.addActor(fillLayer);
        // Scaled by the inverse of the window scale so it spans a full screen inside the scaled
        // window, e.g. a window at 0.8 gives 1.25.
        fillLayer.setScale(1/window.getScaleX());
        fillLayer.setVisible(false);
        PositionUtil.setCenter(fillLayer, 0, 0);
        final Group bonusItemLayer = new Group();
        bonusItemLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        window.addActor(bonusItemLayer);
        bonusItemLayer.setVisible(false);
        PositionUtil.setCenter(bonusItemLayer, 0, 0);
        final KiraKiraEffectObject kiraEffect = new KiraKiraEffectObject(rootStage);
        kiraEffect.setScale(0.5f);

        // Timeline: 0.5 s wait, overlay shown, 0.5 s wait, then effect, sound, counter and star
        // reveals together, then 1 s before both layers are removed.
        return sequence(
                delay(0.5f),
                Actions.run(new Runnable() {
                    @Override public void run() {
                        fillLayer.setVisible(true);
                        bonusItemLayer.setVisible(true);
                    }
                }),
                delay(0.5f),
                parallel(
                        Actions.run(new Runnable() {
                            @Override public void run() {
                                bonusItem.addActor(kiraEffect);
                                PositionUtil.setCenter(kiraEffect, 0,0);
                                rootStage.seManager.play("se/success2.mp3");
                                int maxStar = type.getMaxStar(model);
                                String textNumber = String.format("%d/%d", item.getPosition(), maxStar);
                                starCountTexts.get(type).setText(textNumber, 40, 0, Color.BLACK, -1);
                            }
                        }),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The original item's origin is mapped to stage and then to window
                                // coordinates, and the copy is placed there.
                                Vector2 stageVec = new Vector2(0,0);
                                item.localToStageCoordinates(stageVec);
                                window.stageToLocalCoordinates(stageVec);
                                bonusItemLayer.addActor(bonusItem);
                                bonusItem.setPosition(stageVec.x, stageVec.y);
                                // ボーナスアイテムの獲得時のスター獲得
                                bonusItem.outerEdgeImage.setVisible(true);
                                Star star = bonusItem.getNewStar();
                                // The copy's star starts larger, 1.7, and settles faster, 0.5 s,
                                // than a normal star; the original item's star is just made
                                // visible.
                                star.setScale(1.7f);
                                star.addAction(sequence(
                                        show(),
                                        scaleTo(1.0f, 1.0f, 0.5f, new Interpolation.BounceOut(3))
                                ));

                                Star normalStar = item.getNewStar();
                                normalStar.setVisible(true);
                                item.outerEdgeImage.setVisible(true);
                            }
                        })),
                delay(1),
                Actions.run(new Runnable() {
                    @Override public void run() {
                        // Removing bonusItemLayer also removes the copy and its effect, which live
                        // inside it.
                        fillLayer.remove();
                        bonusItemLayer.remove();
                    }
                })
        );
    }

    /**
     * @return BonusDialogを出すアクション
     */
    private Action getBonusDialogAction() {
        // The rows are gathered when this method is called, which is after every tab has added to
        // bonusItems; each RewardItem model is used directly as a BonusItemRow.
        final Array<BonusItemRow> bonusItemModels = new Array<>();
        for (RewardItem item: bonusItems) {
            bonusItemModels.add(item.getModel());
        }
        return sequence(
                delay(1.0f),
                Actions.run(new Runnable() {
                    @Override public void run() {
                        // The dialog is shown over this scene after one second, and updateInfoData
                        // is called right after showScene with the same rows.
                        BonusDialog dialog = new BonusDialog(rootStage, bonusItemModels, collectionScene.farmScene);
                        dialog.showScene(RewardScene.this);
                        // 獲得したボーナスアイテムを反映
                        logic.updateInfoData(bonusItemModels);
                    }
                })
        );
    }
}
