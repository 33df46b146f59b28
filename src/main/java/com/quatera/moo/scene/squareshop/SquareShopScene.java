/*
 * Shows a shop screen of square decorations that the player holds in the warehouse, has placed on
 * an expansion, or can buy with ruby or shell, and lets them pick one and then place or buy it.
 * init loads the shop atlas, builds one model per eligible decoration, then builds the widgets in
 * a fixed order, because the list depends on both the filter button and the selecting area. Each
 * filter change rebuilds the grid from cached list items and pads it with reusable dummy items.
 * Placing a decoration, or leaving for the info screen, works by setting nextSceneCreator and then
 * closing, so that closeScene opens the follow-up scene.
 */
package com.quatera.moo.scene.squareshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonBackground;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NoTitleMessageDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.component.dialog.ShortShellDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.entity.staticdata.SquareExpansionHolder;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.DebugLogic;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.SquareDecoManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.sdeco.SquareDecoObject;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.squareshop.component.deploy.SelectingSquareDecoArea;
import com.quatera.moo.scene.squareshop.component.deploy.SquareShopListComponent;
import com.quatera.moo.scene.squareshop.component.deploy.SquareShopListFilter;
import com.quatera.moo.scene.squareshop.component.deploy.SquareShopListFilterButton;
import com.quatera.moo.scene.squareshop.component.deploy.SquareShopListItem;
import com.quatera.moo.scene.squareshop.model.SquareShopModel;

import java.util.Comparator;

public class SquareShopScene extends SceneObject {
    /**
     * Hidden once the show animation completes and shown again when the close animation starts.
     */
    final FarmScene farmScene;
    /**
     * Not used by the shop itself; it is handed on to each DeploySquareDecoPopup.
     */
    final SquareDecoObject squareDecoObject;
    private SelectingSquareDecoArea selectingSquareShopArea;
    private Group selectingSquareShopAreaWrapper;
    private SquareShopListComponent squareShopList;
    private SquareShopListFilterButton filterButton;
    /**
     * Every model that may appear in the list, before filtering; addSquareShopModelsFor keeps at
     * most one model per SquareShop instance.
     */
    private final Array<SquareShopModel> listCandidateModels = new Array<>();
    /**
     * Caches one list item per model, so switching filters reuses the same items instead of
     * creating new ones; the items are released only through autoDisposables.
     */
    private final ObjectMap<SquareShopModel, SquareShopListItem> squareShopListItems = new ObjectMap<>();
    /**
     * Dummy items are kept by index: position i is always the same instance across every rebuild.
     */
    private final Array<SquareShopListItem> dummyItemCache = new Array<>();
    /**
     * Read by closeScene after the scene closes; when null, closing shows nothing further.
     */
    public NextSceneCreator nextSceneCreator;
    private final Comparator<SquareShopListItem> squareShopListItemComparator;

    public SquareShopScene(RootStage rootStage,
                           FarmScene farmScene,
                           SquareDecoObject squareDecoObject) {
        super(rootStage);

        this.farmScene = farmScene;
        this.squareDecoObject = squareDecoObject;

        // Sorts ascending by orders and compares with relational operators rather than
        // subtraction, so large order values cannot overflow; equal orders return 0 and keep the
        // sort stable.
        this.squareShopListItemComparator = new Comparator<SquareShopListItem>() {
            @Override
            public int compare(SquareShopListItem o1, SquareShopListItem o2) {
                SquareShop o1SquareShop = o1.model.getSquareShop();
                SquareShop o2SquareShop = o2.model.getSquareShop();

                if (o1SquareShop.orders < o2SquareShop.orders) {
                    return -1;
                } else if (o1SquareShop.orders > o2SquareShop.orders) {
                    return 1;
                }

                return 0;
            }
        };
    }

    @Override
    protected void init(Group layer) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.SQUARE_SHOP);

        // 1. set up items on the list
        setupSquareShopModels();

        // Blocks until the queued assets, including the square shop atlas requested above, are
        // loaded, so every widget built below can fetch its regions at once.
        rootStage.assetManager.finishLoading();

        // 2. set up background image
        initBg();
        // 3. set up title
        initTitle();
        // 4. set up filter button
        final SquareShopListFilter defaultFilter = SquareShopListFilter.ALL_PASS;
        // The filter button must exist before initSquareShopList, because setupSquareShopListWith
        // calls updateCurrentUsingFilter on it.
        initFilterButton(defaultFilter);
        // 5. set up "selectingSquareShop" area
        initSelectingSquareShopArea();
        // 6. set up list
        initSquareShopList(defaultFilter);
        // 7. set z order
        selectingSquareShopAreaWrapper.toFront();
        // 8. set up sd ticket exchange scene button
        initTicketExchangeSceneButton();
        // 9. set up close button
        initCloseButton();
        // 10. set up debug button, if it is debug build
        if (PackageType.isDebugModePackage()) {
            initDebugButton();
        }
    }

    private void initSelectingSquareShopArea() {
        // Routes the area's deploy button to this scene's deploy method, which decides between
        // placing, debugging and buying.
        selectingSquareShopArea = new SelectingSquareDecoArea(rootStage) {
            @Override
            protected void onClickedDeployButton(SquareShopModel squareShopModel) {
                SquareShopScene.this.deploy(squareShopModel);
            }
        };
        autoDisposables.add(selectingSquareShopArea);

        // Wider right-hand spacing on iPhone X devices.
        final float extraHorizontalSpacing = RootStage.isIPhoneX
                ? 55f
                : 20f;
        selectingSquareShopAreaWrapper = new Group();
        selectingSquareShopAreaWrapper.addActor(selectingSquareShopArea);
        // The wrapper takes the area's scaled size plus the extra spacing; since the area is
        // anchored to the wrapper's right edge, the spacing ends up on its left side.
        selectingSquareShopAreaWrapper.setSize(
                selectingSquareShopArea.getWidth() * selectingSquareShopArea.getScaleX() + extraHorizontalSpacing,
                selectingSquareShopArea.getHeight() * selectingSquareShopArea.getScaleY()
        );
        PositionUtil.setAnchor(selectingSquareShopArea,
                Align.right, 0, 0
        );
        contentLayer.addActor(selectingSquareShopAreaWrapper);
        PositionUtil.setAnchor(selectingSquareShopAreaWrapper,
                Align.left, 0, 0
        );
    }

    private void initSquareShopList(SquareShopListFilter filter) {
        // The list fills the width left over after the wrapper, less 35 more on iPhone X; for
        // example, a 300-wide wrapper on a 1000-wide game gives 700, or 665 on iPhone X.
        final float listWidth = RootStage.GAME_WIDTH - selectingSquareShopAreaWrapper.getWidth()
                - (RootStage.isIPhoneX ? 35f : 0);
        this.squareShopList = new SquareShopListComponent(rootStage, listWidth);
        autoDisposables.add(squareShopList);

        setupSquareShopListWith(filter);

        contentLayer.addActor(squareShopList);
        // The x offset equal to the wrapper width puts the list directly to the right of the
        // selecting area.
        PositionUtil.setAnchor(squareShopList,
                Align.left, selectingSquareShopAreaWrapper.getWidth(), 0
        );
    }

    private void initBg() {
        CommonBackground bg = new CommonBackground(rootStage, CommonBackground.Type.SHOP);
        autoDisposables.add(bg);
        contentLayer.addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);
    }

    private void initTitle() {
        TextObject sceneTitle = new TextObject(rootStage, 256, 32);
        autoDisposables.add(sceneTitle);
        contentLayer.addActor(sceneTitle);
        final float fontSize = 23f;
        sceneTitle.setFont(1);
        sceneTitle.setText(
                LocalizeHolder.INSTANCE.getText("square_text2"),
                fontSize, 0, -1);
        sceneTitle.setColor(Color.WHITE);
        // Keeps the title 23 units below the top edge of the content layer.
        final float sceneTitleOffsetY = 23f;
        PositionUtil.setAnchor(sceneTitle,
                Align.top, 0, -sceneTitleOffsetY);
    }

    private void initFilterButton(SquareShopListFilter filter) {
        // Each filter change rebuilds the grid through setupSquareShopListWith, which also updates
        // this button's current filter.
        filterButton = new SquareShopListFilterButton(rootStage, this, filter) {
            @Override
            protected void onChangedFilter(SquareShopListFilter newFilter) {
                SquareShopScene.this.setupSquareShopListWith(newFilter);
            }
        };
        autoDisposables.add(filterButton);
        contentLayer.addActor(filterButton);
        // Offset 110 from the top-right corner so it sits left of the close button, which uses an
        // offset of 5; both also subtract the iPhone X corner offsets.
        PositionUtil.setAnchor(filterButton,
                Align.topRight,
                -110 - PositionUtil.IPhoneX.getCornerOffsetX(), -10 - PositionUtil.IPhoneX.getCornerOffsetY()
        );
    }

    private void initTicketExchangeSceneButton() {
        CommonButton sdTicketsExchangeButton = new CommonButton(rootStage) {
            @Override
            public void init() {
                super.init();
                TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                AtlasImage sdTicketIcon = new AtlasImage(common.findRegion("common_icon_base8")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // The shadow is drawn first so the icon itself paints over it.
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                sdTicketIcon.setScale(1.15f, 0.8f);
                imageGroup.addActor(sdTicketIcon);
                PositionUtil.setCenter(sdTicketIcon, 0, 3);

                TextObject text = new TextObject(rootStage, 512, 64);
                text.setFont(1);
                text.setText(LocalizeHolder.INSTANCE.getText("square_text13"), 28, 0, Color.BLACK, -1);
                imageGroup.addActor(text);
                PositionUtil.setCenter(text, 0, 1.5f);
            }

            @Override
            public void onClick() {
                // Opens the exchange scene on top of this shop; its showInfoScene override closes
                // the exchange scene without animation, queues an InfoScene as this shop's next
                // scene, and then closes the shop, so the info screen appears after both are gone.
                final SdecoTicketExchangeScene sceneToExchangeToSdTicket =
                        new SdecoTicketExchangeScene(rootStage, SquareShopScene.this.farmScene) {
                            @Override
                            protected void showInfoScene() {
                                // This is the exchange scene's own inherited field, not the
                                // shop's, so only the exchange scene skips its close animation.
                                useAnimation = false;
                                closeScene();
                                // Replaces any creator already set, so the info screen wins over a
                                // pending deploy popup.
                                SquareShopScene.this.nextSceneCreator = new NextSceneCreator() {
                                    @Override
                                    public SceneObject create() {
                                        return new InfoScene(SquareShopScene.this.rootStage,
                                                SquareShopScene.this.farmScene);
                                    }
                                };
                                SquareShopScene.this.closeScene();
                            }
                        };
                sceneToExchangeToSdTicket.useAnimation = false;
                sceneToExchangeToSdTicket.showScene(SquareShopScene.this);
            }
        };
        autoDisposables.add(sdTicketsExchangeButton);
        contentLayer.addActor(sdTicketsExchangeButton);
        sdTicketsExchangeButton.setScale(sdTicketsExchangeButton.getScaleX() * 1.33f);
        PositionUtil.setAnchor(sdTicketsExchangeButton,
                Align.bottom, 0, 10
        );
    }

    private void initCloseButton() {
        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                SquareShopScene.this.closeScene();
            }
        };
        autoDisposables.add(closeButton);
        // The close button is shrunk to 0.79 of its default scale; the debug button below uses the
        // same factor.
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        contentLayer.addActor(closeButton);
        PositionUtil.setAnchor(closeButton,
                Align.topRight,
                -5 - PositionUtil.IPhoneX.getCornerOffsetX(), -5 - PositionUtil.IPhoneX.getCornerOffsetY()
        );
    }

    private void initDebugButton() {
        final CloseButton debugButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // Adds debug models for every shop not yet modelled; shops that already have a
                // model keep it. The list is then reset to the pass-all filter.
                SquareShopScene.this.setupSquareShopModelsForDebug();
                SquareShopScene.this.setupSquareShopListWith(SquareShopListFilter.ALL_PASS);
            }
        };
        autoDisposables.add(debugButton);
        debugButton.setScale(debugButton.getScaleX() * 0.79f);
        contentLayer.addActor(debugButton);
        PositionUtil.setAnchor(debugButton,
                Align.bottomRight, -10, 5
        );
    }

    /**
     * Needs both filterButton and squareShopList to be built, so it can only run after init steps
     * 4 and 6.
     */
    public void setupSquareShopListWith(SquareShopListFilter filter) {
        filterButton.updateCurrentUsingFilter(filter);
        squareShopList.setupGridListWith(getSquareShopListItem(filter));
    }

    private void setupSquareShopModels() {
        final Array<SquareShop> squareShopsToShowInList = new Array<>();
        for (SquareShop s : SquareShopHolder.INSTANCE.findAll()) {
            // A shop is listed when the warehouse holds at least one of it, or when it is for sale
            // by ruby or shell.
            if (SquareDecoManager.getSquareDecoWarehouse(rootStage.gameData, s.id) > 0) {
                squareShopsToShowInList.add(s);
            } else if (s.isSoldTargetByRuby() || s.isSoldTargetByShell()) {
                squareShopsToShowInList.add(s);
            }
        }

        // Decorations already placed on an expansion are listed too, even when none remain in the
        // warehouse; a value of 0 means no decoration is placed there.
        for (SquareExpansion e : SquareExpansionHolder.INSTANCE.findAll()) {
            int deployingSquareDeco = SquareDecoManager.getSquareDeco(rootStage.gameData, e.id);
            if (deployingSquareDeco > 0) {
                SquareShop s = SquareShopHolder.INSTANCE.findById(deployingSquareDeco);
                // The identity check stops a placed decoration from being added twice when several
                // expansions use it, or when it was already added by the first loop.
                if (s != null && !squareShopsToShowInList.contains(s, true)) {
                    squareShopsToShowInList.add(s);
                }
            }
        }

        addSquareShopModelsFor(squareShopsToShowInList, false);
    }

    void setupSquareShopModelsForDebug() {
        addSquareShopModelsFor(SquareShopHolder.INSTANCE.findAll(), true);
    }

    private void addSquareShopModelsFor(
            Array<SquareShop> squareShops,
            boolean forDebug
    ) {
        // Models are matched by SquareShop reference, so calling this again, as the debug button
        // does, adds only the shops that are missing, and the forDebug flag of existing models
        // never changes.
        for (SquareShop s : squareShops) {
            boolean done = false;
            for (final SquareShopModel m : listCandidateModels) {
                if (m.getSquareShop() == s) {
                    done = true;
                    break;
                }
            }
            if (!done) {
                listCandidateModels.add(new SquareShopModel(rootStage.gameData, s, forDebug));
            }
        }
    }

    /**
     * Reuses each cached item for the models that pass the filter, or creates, registers and
     * caches a new one whose click selects it. The result is then sorted by orders and padded with
     * dummies to whole pages.
     */
    Array<SquareShopListItem> getSquareShopListItem(SquareShopListFilter filter) {

        final Array<SquareShopListItem> list = new Array<>();
        for (SquareShopModel m : filter.filter(listCandidateModels)) {
            SquareShopListItem item = squareShopListItems.get(m);
            if (item != null) {
                list.add(item);
                continue;
            }
            SquareShopListItem newItem = new SquareShopListItem(rootStage, m) {
                @Override
                protected void onClicked() {
                    SquareShopScene.this.select(this);
                }
            };
            autoDisposables.add(newItem);
            newItem.initImages();
            squareShopListItems.put(m, newItem);
            list.add(newItem);
        }
        list.sort(squareShopListItemComparator);

        final int rows = squareShopList.getItemsPerPage();
        // An empty result still shows one full page of dummy slots.
        if (list.size == 0) {
            list.addAll(getDummyListItems(rows));
        } else {
            // pad the last page with dummy items
            int shortOfItems = (rows - (list.size % rows)) % rows;
            final Array<SquareShopListItem> dummies = getDummyListItems(shortOfItems);
            if (dummies.size != 0) {
                list.addAll(dummies);
            }
        }

        return list;
    }

    /**
     * Grows the cache only as far as it is needed and returns its first howMany entries; the
     * dummies have no model and cannot be touched.
     */
    private Array<SquareShopListItem> getDummyListItems(int howMany) {
        final Array<SquareShopListItem> dummies = new Array<>();
        for (int i = 0; i < howMany; ++i) {
            if (dummyItemCache.size <= i) {
                SquareShopListItem item = new SquareShopListItem(rootStage, null) {
                    @Override
                    protected void onClicked() {
                    }
                };
                item.initImages();
                item.setTouchable(Touchable.disabled);
                autoDisposables.add(item);
                dummyItemCache.add(item);
            }
            dummies.add(dummyItemCache.get(i));
        }
        return dummies;
    }

    protected void select(SquareShopListItem item) {
        // Clicking the item that is already selected does nothing; otherwise the previous item is
        // unchecked before the new one is checked and handed to the selecting area.
        final SquareShopListItem currentSelected = selectingSquareShopArea.getSelectingSquareShopListItem();
        if (currentSelected == item) {
            return;
        }
        if (currentSelected != null) {
            currentSelected.uncheck();
        }
        item.check();
        selectingSquareShopArea.setSelectingSquareShopListItem(item);
    }

    /**
     * The checks run in order: the Nyoro island view and a decoration that does not suit the
     * current land both stop with a message. After that, the first matching case wins: placed,
     * then debug, then owned in the warehouse, then ruby sale, then shell sale. A model that
     * matches none of them does nothing.
     */
    void deploy(SquareShopModel targetModel) {
        if (farmScene.isShowingNyoroIsland()) {
            new NoTitleMessageDialog(
                    rootStage, LocalizeHolder.INSTANCE.getText("square_text10"))
                    .showScene(rootStage.popupLayer);
            return;
        }
        if (!ChangeLandManager.isAppropriateSquareDecoForCurrentLand(rootStage.gameData, targetModel.getSquareShop().id)) {
            new NoTitleMessageDialog(rootStage, getInappropriateDecoMessage(targetModel.getSquareShop()))
                    .showScene(rootStage.popupLayer);
            return;
        }

        if (targetModel.isDeployed()) {
            // Already placed decorations go to the deploy popup with the fixed id 101 rather than
            // the shop's own id; this check comes before the debug case, so placed debug models
            // land here too.
            showDeployPopup(101);
        } else if (targetModel.isForDebug()) {
            DebugLogic.deploySquareDeco(this, targetModel.getSquareShop().id);
        } else if (targetModel.isOwnedInWarehouse()) {
            Logger.debug("Start deploying.");
            showDeployPopup(targetModel.getSquareShop().id);
        } else if (targetModel.isBeingSoldByRuby()) {
            createBuyByRubyDialog(targetModel).showScene(this);
        } else if (targetModel.isBeingSoldByShell()) {
            createBuyByShellDialog(targetModel).showScene(this);
        }
    }

    private static String getInappropriateDecoMessage(SquareShop squareShop) {
        // Snow-only is tested before autumn-only, and any other unsuitable decoration gets the
        // generic message.
        return squareShop.isForOnlySnowLand()
                ? LocalizeHolder.INSTANCE.getText("sh_text22")
                : squareShop.isForOnlyAutumnLand()
                ? LocalizeHolder.INSTANCE.getText("sh_text30")
                : LocalizeHolder.INSTANCE.getText("sh_text25");
    }

    private SceneObject createBuyByShellDialog(SquareShopModel model) {
        // Confirms the purchase when the player can afford it; otherwise shows how much is
        // missing, with an ApiCause tagged by the shop id.
        if (model.canBuyByShell()) {
            return new ConfirmDialog(rootStage, this, model);
        } else {
            final int shortCount = model.getShortCountToBuyByShell();
            final ApiCause apiCause = new ApiCause(ApiCause.CauseType.SQUARE_SHOP, "id=" + model.getSquareShop().id);
            return new ShortShellDialog(rootStage, farmScene, shortCount, apiCause);
        }
    }

    private SceneObject createBuyByRubyDialog(SquareShopModel model) {
        // Same choice as for shell, but the ruby shortfall dialog takes no ApiCause.
        if (model.canBuyByRuby()) {
            return new ConfirmDialog(rootStage, this, model);
        } else {
            final int shortCount = model.getShortCountToBuyByRuby();
            return new ShortRubyDialog(rootStage, farmScene, shortCount);
        }
    }

    @Override
    protected void dispose() {
        // Releases the atlas that init loaded.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.SQUARE_SHOP);
    }

    @Override
    public void onCloseAnimation() {
        // The farm is shown as soon as closing starts, so it is visible behind the closing
        // animation.
        farmScene.setVisible(true);
    }

    @Override
    public void onShowAnimationComplete() {
        // The farm is hidden only after the shop fully covers it.
        farmScene.setVisible(false);
    }

    /**
     * Keeps the current creator and passes it to the popup, then closes the shop so that
     * closeScene builds and queues the popup.
     */
    public void showDeployPopup(final int id) {
        final NextSceneCreator previousCreator = nextSceneCreator;
        nextSceneCreator = new NextSceneCreator() {
            @Override
            public SceneObject create() {
                return new DeploySquareDecoPopup(
                        rootStage, farmScene, squareDecoObject, id, previousCreator);
            }
        };
        closeScene();
    }

    @Override
    public void closeScene() {
        // The shop is closed first; only then is the next scene created and queued, and a creator
        // that returns null leaves nothing to show.
        super.closeScene();
        if (nextSceneCreator == null) {
            return;
        }
        final SceneObject nextScene = nextSceneCreator.create();
        if (nextScene != null) {
            nextScene.showQueue();
        }
    }

    /**
     * Builds the scene to show after this shop closes; it may return null to show nothing.
     */
    public interface NextSceneCreator {
        SceneObject create();
    }
}
