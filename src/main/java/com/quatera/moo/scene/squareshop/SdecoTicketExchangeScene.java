/*
 * Builds a screen that lists every square trade item as a grid entry, lets the player pick one
 * into a side panel, and trades tickets for it after confirmation. init creates the models first,
 * then the background, title and per-ticket-type count texts, then the filter button before the
 * list, because building the list updates the filter button. Clicking a list item hands it to the
 * side panel, and the panel's exchange button opens a confirmation dialog that may add a land
 * warning before calling exchange. A successful exchange refreshes the item image, the panel and
 * the ticket count, then shows a result dialog whose OK button calls the subclass's showInfoScene.
 * List items are cached per model and padding dummies are reused, so refiltering creates no new
 * actors for entries already built.
 */
package com.quatera.moo.scene.squareshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonBackground;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ConfirmationDialog;
import com.quatera.moo.component.dialog.YesNoDialog;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SquareTradeItem;
import com.quatera.moo.entity.staticdata.SquareTradeItemHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.SdecoTicketExchangeManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.squareshop.component.exchange.SdecoTicketExchangeListComponent;
import com.quatera.moo.scene.squareshop.component.exchange.SdecoTicketExchangeListFilter;
import com.quatera.moo.scene.squareshop.component.exchange.SdecoTicketExchangeListFilterButton;
import com.quatera.moo.scene.squareshop.component.exchange.SdecoTicketExchangeListItem;
import com.quatera.moo.scene.squareshop.component.exchange.SelectingSdecoTicketExchangeArea;
import com.quatera.moo.scene.squareshop.model.SdecoTicketExchangeModel;

import java.util.Comparator;

public abstract class SdecoTicketExchangeScene extends SceneObject {
    /**
     * Used for its story manager, both to run the tutorial and to block the back action while a
     * story is active.
     */
    final FarmScene farmScene;

    /**
     * Orders list items by their model's order value, smallest first.
     */
    private final Comparator<SdecoTicketExchangeListItem> exchangeListItemComparator;

    /**
     * Holds one model per square trade item, filled once at the start of init and then only read
     * through the filters.
     */
    private final Array<SdecoTicketExchangeModel> exchangeModels = new Array<>();

    /**
     * Holds at most one list item per model, so refiltering reuses actors, and exchange can find
     * the item to refresh.
     */
    private final ObjectMap<SdecoTicketExchangeModel, SdecoTicketExchangeListItem> exchangeListItems = new ObjectMap<>();

    /**
     * Holds one owned-count text per footer ticket type (NORMAL, RARE, SUPER_RARE), so the count
     * can be rebuilt after an exchange.
     */
    private final ObjectMap<SdecoTicketExchangeManager.SdecoTicketType, TextObject> numberOfOwnedTicketTextObjects = new ObjectMap<>();

    /**
     * Holds padding items that are reused by position. It only grows, so a later request for fewer
     * dummies takes the first ones from the cache.
     */
    private final Array<SdecoTicketExchangeListItem> dummyItemCache = new Array<>();

    private SdecoTicketExchangeListComponent exchangeList;
    private SdecoTicketExchangeListFilterButton filterButton;
    private SelectingSdecoTicketExchangeArea selectingExchangeArea;
    private Group selectingExchangeAreaWrapper;

    public SdecoTicketExchangeScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;

        exchangeListItemComparator = new Comparator<SdecoTicketExchangeListItem>() {
            @Override
            public int compare(SdecoTicketExchangeListItem a, SdecoTicketExchangeListItem b) {
                // Compares with explicit checks instead of orderA - orderB, which avoids int
                // overflow when the two orders are far apart.
                final int orderA = a.model.getOrder();
                final int orderB = b.model.getOrder();
                if (orderA < orderB) {
                    return -1;
                }
                if (orderA > orderB) {
                    return 1;
                }
                return 0;
            }
        };
    }

    @Override
    protected void init(Group contentLayer) {
        // Models must exist before the list is built, because getSquareShopListItem filters
        // exchangeModels.
        setupSquareShopModels();

        /* すべてのテクスチャの読み込みを終わらせておく */
        rootStage.assetManager.finishLoading();

        initBg();
        initTitle();
        initFooter();

        final SdecoTicketExchangeListFilter initialFilter = SdecoTicketExchangeListFilter.ALL_PASS;

        /* リストの設定時にフィルタボタンを参照するため、先にフィルタボタンを初期化する */
        initFilterButton(initialFilter);
        initSelectingExchangeArea();
        initExchangeList(initialFilter);
        // The list is added to the content layer after the wrapper, so it would be drawn on top.
        // Bringing the wrapper to the front puts the side panel back above it.
        selectingExchangeAreaWrapper.toFront();

        initCloseButton();

        // Story 107 is set to 100 only in the tutorial's onComplete, so the tutorial starts again
        // on every visit until it has been played to the end.
        final int progress = UserDataManager.getStoryProgress(rootStage.gameData, 107);
        if (progress < 100) {
            startTutorial();
        }
    }

    @Override
    protected void dispose() {
    }

    private void initBg() {
        final CommonBackground bg = new CommonBackground(rootStage, CommonBackground.Type.SP_TICKET);
        autoDisposables.add(bg);
        contentLayer.addActor(bg);
        PositionUtil.setCenter(bg, 0f, 0f);
    }

    private void initTitle() {
        final TextObject title = new TextObject(rootStage, 512, 32);
        autoDisposables.add(title);
        contentLayer.addActor(title);
        title.setFont(1);
        title.setText(LocalizeHolder.INSTANCE.getText("squaretrade_text1"), 23f, 0, -1);
        title.setColor(Color.WHITE);
        PositionUtil.setAnchor(title, Align.top, 0f, -23f);
    }

    private void initFooter() {
        // Places the three ticket columns 220 apart around the bottom center. Each column has its
        // name 40 above the bottom edge and its owned count 10 above it.
        final float textPositionX1 = -220f;
        final float textPositionX2 = 0;
        final float textPositionX3 = 220;

        final float ticketTypeTextOffsetY = 40f;
        final float numberOfOwnedTicketTextOffsetY = 10f;

        initTextObjectForNumberOfOwnedTicket(SdecoTicketExchangeManager.SdecoTicketType.NORMAL, textPositionX1, ticketTypeTextOffsetY, numberOfOwnedTicketTextOffsetY);
        initTextObjectForNumberOfOwnedTicket(SdecoTicketExchangeManager.SdecoTicketType.RARE, textPositionX2, ticketTypeTextOffsetY, numberOfOwnedTicketTextOffsetY);
        initTextObjectForNumberOfOwnedTicket(SdecoTicketExchangeManager.SdecoTicketType.SUPER_RARE, textPositionX3, ticketTypeTextOffsetY, numberOfOwnedTicketTextOffsetY);
    }

    private void initTextObjectForNumberOfOwnedTicket(SdecoTicketExchangeManager.SdecoTicketType pivotTicketType, float pivotPositionX, float ticketTypeTextOffsetY, float numberOfOwnedTicketTextOffsetY) {
        /* チケットの種類名を表示 */
        final TextObject typeText = createTicketTypeText(pivotTicketType);
        autoDisposables.add(typeText);
        contentLayer.addActor(typeText);
        PositionUtil.setAnchor(typeText, Align.bottom, pivotPositionX, ticketTypeTextOffsetY);

        /* 所持しているチケット数を表示 */
        final TextObject numberOfOwnedTicketText = new TextObject(rootStage, 256, 32);
        setupTextAsOwnedTicketTextObject(numberOfOwnedTicketText, pivotTicketType);
        // Kept by type so refreshNumberOfOwnedTicketText can rewrite this same text object instead
        // of adding a new one.
        numberOfOwnedTicketTextObjects.put(pivotTicketType, numberOfOwnedTicketText);
        autoDisposables.add(numberOfOwnedTicketText);
        contentLayer.addActor(numberOfOwnedTicketText);
        PositionUtil.setAnchor(numberOfOwnedTicketText, Align.bottom, pivotPositionX, numberOfOwnedTicketTextOffsetY);
    }

    private TextObject createTicketTypeText(SdecoTicketExchangeManager.SdecoTicketType ticketType) {
        final TextObject text = new TextObject(rootStage, 256, 32);
        text.setFont(1);
        // The name comes from the item entry behind the ticket type's itemId, in the session
        // language.
        final String name = ItemHolder.INSTANCE.findById(ticketType.itemId).getName(rootStage.gameData.sessionData.lang);
        text.setText(name, 18, 0, Color.BLACK, -1);
        return text;
    }

    private void setupTextAsOwnedTicketTextObject(TextObject numberOfOwnedTicketText, SdecoTicketExchangeManager.SdecoTicketType ticketType) {
        numberOfOwnedTicketText.setFont(1);
        // The text is the prefix, then the current owned count, then the suffix. The count is read
        // again on every call, so calling this again shows the latest value.
        numberOfOwnedTicketText.setText(LocalizeHolder.INSTANCE.getText("squaretrade_text2") + SdecoTicketExchangeManager.getNumberOfOwnedTicket(rootStage.gameData, ticketType) + LocalizeHolder.INSTANCE.getText("squaretrade_text3"), 18, 0, Color.BLACK, -1);
    }

    private void initSelectingExchangeArea() {
        // The panel's exchange button goes straight to the confirmation flow for whatever model it
        // is showing.
        selectingExchangeArea = new SelectingSdecoTicketExchangeArea(rootStage) {

            @Override
            protected void onClickedExchangeButton(SdecoTicketExchangeModel target) {
                showExchangeConfirmationDialog(target);
            }
        };
        autoDisposables.add(selectingExchangeArea);

        /* 選択エリアの幅（余白込み）を確保するためにGroupで包む */
        selectingExchangeAreaWrapper = new Group();
        selectingExchangeAreaWrapper.addActor(selectingExchangeArea);
        // The wrapper is the panel's scaled width plus a margin of 20, or 55 on iPhone X. The
        // panel is anchored right inside it, so the margin lies on its left. For example, a panel
        // 300 wide at scale 1 gives a wrapper 320 wide, or 375 on iPhone X.
        final float offsetForIphoneX = RootStage.isIPhoneX ? 55 : 20;
        selectingExchangeAreaWrapper.setSize(selectingExchangeArea.getWidth() * selectingExchangeArea.getScaleX() + offsetForIphoneX, selectingExchangeArea.getHeight() * selectingExchangeArea.getScaleY());

        PositionUtil.setAnchor(selectingExchangeArea, Align.right, 0f, 0f);

        contentLayer.addActor(selectingExchangeAreaWrapper);
        PositionUtil.setAnchor(selectingExchangeAreaWrapper, Align.left, 0f, 0f);
    }

    private void initExchangeList(SdecoTicketExchangeListFilter initialFilter) {
        // The list takes the width left over beside the wrapper. On iPhone X another 35 is
        // removed.
        float width = RootStage.GAME_WIDTH - selectingExchangeAreaWrapper.getWidth();
        if (RootStage.isIPhoneX) {
            width -= 35;
        }
        exchangeList = new SdecoTicketExchangeListComponent(rootStage, width);
        autoDisposables.add(exchangeList);

        setupSquareShopListWith(initialFilter);

        contentLayer.addActor(exchangeList);
        // Anchoring the list's left edge at the wrapper's width starts it just right of the side
        // panel.
        PositionUtil.setAnchor(exchangeList, Align.left, selectingExchangeAreaWrapper.getWidth(), 0f);
    }

    private void initFilterButton(SdecoTicketExchangeListFilter initialFilter) {
        // Each filter change rebuilds the grid through setupSquareShopListWith, which also writes
        // the new filter back to this button.
        filterButton = new SdecoTicketExchangeListFilterButton(rootStage, this, initialFilter) {
            @Override
            protected void onChangedFilter(SdecoTicketExchangeListFilter newFilter) {
                setupSquareShopListWith(newFilter);
            }
        };
        autoDisposables.add(filterButton);
        contentLayer.addActor(filterButton);

        // The button sits 110 in from the top-right corner, left of the close button anchored at
        // the same corner. Both shift by the iPhone X corner offsets.
        final float offsetX = -110 - PositionUtil.IPhoneX.getCornerOffsetX();
        final float offsetY = -10 - PositionUtil.IPhoneX.getCornerOffsetY();
        PositionUtil.setAnchor(filterButton, Align.topRight, offsetX, offsetY);
    }

    private void initCloseButton() {
        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        autoDisposables.add(closeButton);
        // Shrinks the close button to 79% of its current scale. The result dialog in exchange does
        // the same.
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        contentLayer.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, -5 - PositionUtil.IPhoneX.getCornerOffsetX(), -5 - PositionUtil.IPhoneX.getCornerOffsetY());
    }

    private void startTutorial() {
        final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
        contentLayer.addActor(storyTalkLayer);
        // Each script step is passed on at once with nextAction. Completion records progress 100
        // for story 107, which stops the tutorial from starting again in init.
        farmScene.storyManager.start(storyTalkLayer, 107, new StoryManager.ScriptListener() {
            @Override
            public void init() {
                Logger.debug("storyId=107 story init");
            }

            @Override
            public void onProgram(StoryScript script) {
                farmScene.storyManager.nextAction();
            }

            @Override
            public void onComplete() {
                Logger.debug("storyId=107 story init");
                UserDataManager.setStoryProgress(rootStage.gameData, 107, 100);
            }
        });
    }

    /**
     * Needs both filterButton and exchangeList to exist. During init this holds because
     * initFilterButton runs first and initExchangeList creates the list before calling here.
     */
    public void setupSquareShopListWith(SdecoTicketExchangeListFilter newFilter) {
        filterButton.updateCurrentUsingFilter(newFilter);
        exchangeList.setupGridListWith(getSquareShopListItem(newFilter));
    }

    /**
     * SQUARE SHOPのModelを生成し，exchangeModelsに追加する
     */
    private void setupSquareShopModels() {
        for (SquareTradeItem item : SquareTradeItemHolder.INSTANCE.findAll()) {
            exchangeModels.add(new SdecoTicketExchangeModel(rootStage.gameData, item));
        }
    }

    /**
     * フィルタを通ったSQUARE SHOPのListItemを返す（ページの余りはダミーで埋める）
     */
    Array<SdecoTicketExchangeListItem> getSquareShopListItem(SdecoTicketExchangeListFilter filter) {
        final Array<SdecoTicketExchangeListItem> items = new Array<>();

        // A model that already has a cached list item reuses it. Otherwise a new item is built,
        // registered for disposal, initialized and cached, so each model gets only one actor.
        for (SdecoTicketExchangeModel model : filter.filter(exchangeModels)) {
            SdecoTicketExchangeListItem item = exchangeListItems.get(model);
            if (item != null) {
                items.add(item);
                continue;
            }
            item = new SdecoTicketExchangeListItem(rootStage, model) {
                @Override
                protected void onClicked() {
                    // Clicking a real list item moves the selection to it through select.
                    select(this);
                }
            };
            autoDisposables.add(item);
            item.initImages();
            exchangeListItems.put(model, item);
            items.add(item);
        }

        /* orderに従ってソートする */
        items.sort(exchangeListItemComparator);

        // Pads the result to whole pages. With 6 per page, 8 items give (6 - 8 % 6) % 6 = 4
        // dummies, making 12, while 12 items give (6 - 0) % 6 = 0. An empty result gets one full
        // page of dummies, so the grid still shows one page.
        final int itemsPerPage = exchangeList.getItemsPerPage();
        if (items.size == 0) {
            final Array<SdecoTicketExchangeListItem> dummyListItems = getDummyListItems(itemsPerPage);
            items.addAll(dummyListItems);
        } else {
            final Array<SdecoTicketExchangeListItem> dummyListItems = getDummyListItems((itemsPerPage - (items.size % itemsPerPage)) % itemsPerPage);
            if (dummyListItems.size != 0) {
                items.addAll(dummyListItems);
            }
        }
        return items;
    }

    /**
     * 指定された個数のダミーのリストアイテムの配列を返す
     */
    private Array<SdecoTicketExchangeListItem> getDummyListItems(int number) {
        final Array<SdecoTicketExchangeListItem> items = new Array<>();
        for (int i = 0; i < number; i++) {
            // A new dummy is built only when the cache has none at this index. For example, with 4
            // cached and 6 requested, only indices 4 and 5 are created.
            if (dummyItemCache.size <= i) {
                // Dummies have a null model and ignore touch, so they can never become the
                // selection.
                final SdecoTicketExchangeListItem item = new SdecoTicketExchangeListItem(rootStage, null) {
                    @Override
                    protected void onClicked() {
                        // do nothing
                    }
                };
                item.initImages();
                item.setTouchable(Touchable.disabled);
                autoDisposables.add(item);
                dummyItemCache.add(item);
            }
            items.add(dummyItemCache.get(i));
        }
        return items;
    }

    /**
     * Clicking the item that is already selected changes nothing. Otherwise the old item is
     * unchecked before the new one is checked and handed to the side panel.
     */
    protected void select(SdecoTicketExchangeListItem newSelect) {
        final SdecoTicketExchangeListItem oldSelect = selectingExchangeArea.getSelectingExchangeListItem();
        if (oldSelect == newSelect) {
            return;
        }
        if (oldSelect != null) {
            oldSelect.uncheck();
        }
        newSelect.check();
        selectingExchangeArea.setSelectingExchangeListItem(newSelect);
    }

    void showExchangeConfirmationDialog(SdecoTicketExchangeModel target) {
        // Models whose square shop is already owned or placed open no dialog at all.
        if (target.exchangesDeployedSquareShop() || target.exchangesOwnedSquareShop()) {
            /* すでに所持している、もしくは設置している場合は何もしない */
            return;
        }

        // Exchangeable now opens the yes/no dialog. Otherwise a single-button notice names the
        // ticket that is needed.
        if (target.canExchangeNow()) {

            final ExchangeConfirmationDialog dialog = new ExchangeConfirmationDialog(rootStage, this, target);
            dialog.showScene(this);

        } else {
            final String message = LocalizeHolder.INSTANCE.getText("squaretrade_text14", target.getNecessaryTicketName());
            final ConfirmationDialog dialog = new ConfirmationDialog(rootStage, "", 1, message, 27);
            dialog.showScene(this);
        }
    }

    void exchange(SdecoTicketExchangeModel target) {
        // A failed exchange returns before any sound, refresh or dialog, so nothing on screen
        // changes.
        if (!target.exchange()) {
            return;
        }
        rootStage.seManager.play("se/kira.wav");

        /* 交換後の表示にリストアイテムと選択エリアを更新する */
        final SdecoTicketExchangeListItem item = exchangeListItems.get(target);
        if (item != null) {
            // Refreshes the list item's exchange image, then sets the same item on the panel again
            // so it shows the post-exchange state. This calls the panel directly, so it is not
            // stopped by select's same-item check.
            exchangeListItems.get(target).refreshExchangeImage();
            selectingExchangeArea.setSelectingExchangeListItem(item);
        }

        // Only the count text for the ticket type this model spends is rebuilt.
        refreshNumberOfOwnedTicketText(target.getNecessaryTicketType());

        final String message = LocalizeHolder.INSTANCE.getText("squaretrade_text12", target.getName());
        final String buttonText = LocalizeHolder.INSTANCE.getText("squaretrade_text13");
        final ConfirmationDialog dialog = new ConfirmationDialog(rootStage, "", 1, message, 27, buttonText, 1) {
            @Override
            protected void init(Group contentLayer) {
                super.init(contentLayer);
                // Inside the anonymous CloseButton, this would mean the button, so the dialog is
                // captured here to be closed from onClick.
                final SceneObject me = this;
                final CloseButton closeButton = new CloseButton(rootStage) {
                    @Override
                    public void onClick() {
                        me.closeScene();
                    }
                };
                window.addActor(closeButton);
                closeButton.setScale(closeButton.getScaleX() * 0.79f);
                PositionUtil.setAnchor(closeButton, Align.topRight, 5f, 5f);
            }

            @Override
            protected void onClickOK() {
                // Closes the result dialog without animation and then opens the subclass's info
                // scene.
                useAnimation = false;
                closeScene();
                showInfoScene();
            }
        };
        dialog.showScene(this);
    }

    /**
     * Ticket types that have no footer text are skipped.
     */
    public void refreshNumberOfOwnedTicketText(SdecoTicketExchangeManager.SdecoTicketType ticketType) {
        final TextObject typeNumberOfOwnedTextObject = numberOfOwnedTicketTextObjects.get(ticketType);
        if (typeNumberOfOwnedTextObject != null) {
            setupTextAsOwnedTicketTextObject(typeNumberOfOwnedTextObject, ticketType);
        }
    }

    /**
     * Called when OK is pressed on the result dialog after a successful exchange.
     */
    protected abstract void showInfoScene();

    @Override
    protected void onBack() {
        // While a story is running, the back action is ignored, so it cannot leave the scene
        // mid-tutorial.
        if (farmScene.storyManager.isActive()) {
            return;
        }
        super.onBack();
    }

    /**
     * Asks the player to confirm an exchange, showing the item name and ticket cost. Yes exchanges
     * at once unless the item's land is not yet available, in which case a second yes/no dialog
     * must also be accepted.
     */
    private static class ExchangeConfirmationDialog extends YesNoDialog {

        final SdecoTicketExchangeScene exchangeScene;
        final SdecoTicketExchangeModel exchangeTarget;

        public ExchangeConfirmationDialog(RootStage rootStage, SdecoTicketExchangeScene exchangeScene, SdecoTicketExchangeModel exchangeTarget) {
            super(rootStage, getMessage(exchangeTarget), LocalizeHolder.INSTANCE.getText("squaretrade_text10"),
                    LocalizeHolder.INSTANCE.getText("squaretrade_text11"));
            this.exchangeScene = exchangeScene;
            this.exchangeTarget = exchangeTarget;
        }

        @Override
        protected void onClickNoButton() {
            // do nothing.
        }

        @Override
        protected void onClickYesButton() {

            // A null message means there is no land warning to show.
            final String alertMessage = getAlertMessage();
            if (alertMessage == null) {
                exchangeScene.exchange(exchangeTarget);
                return;
            }

            final YesNoDialog alertDialog = new YesNoDialog(rootStage, alertMessage, 23, LocalizeHolder.INSTANCE.getText("squaretrade_text10"), LocalizeHolder.INSTANCE.getText("squaretrade_text11")) {
                @Override
                protected void onClickYesButton() {
                    exchangeScene.exchange(exchangeTarget);
                }

                @Override
                protected void onClickNoButton() {
                    // do nothing.
                }
            };
            alertDialog.showScene(exchangeScene);
        }

        private String getAlertMessage() {
            // No warning is needed when the model has no land type or when that land is already
            // available to the player.
            final ChangeLandManager.LandType landType = exchangeTarget.getLandType();
            if (landType == null) {
                return null;
            }
            if (landType.isAvailable(rootStage.gameData)) {
                return null;
            }

            final String landName = getLandName(landType);
            // The land name fills both placeholders of the warning text.
            return LocalizeHolder.INSTANCE.getText("squaretrade_text15", landName, landName);
        }

        private String getLandName(ChangeLandManager.LandType landType) {
            // A privilege item id of 0 uses a fixed localized name instead of an item lookup.
            if (landType.privilegeItemId == 0) {
                return LocalizeHolder.INSTANCE.getText("bg_change6");
            }
            return ItemHolder.INSTANCE.findById(landType.privilegeItemId).getName(rootStage.gameData.sessionData.lang);
        }

        private static String getMessage(SdecoTicketExchangeModel target) {
            // The cost part is the ticket name, then the number of tickets needed, then the same
            // suffix used for the owned counts.
            return LocalizeHolder.INSTANCE.getText("squaretrade_text9", target.getName(), target.getNecessaryTicketName() + target.getNumberOfNecessaryTicketsToExchange() + LocalizeHolder.INSTANCE.getText("squaretrade_text3"));
        }
    }
}
