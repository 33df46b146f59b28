/*
 * Builds the storage tab of the shop, where each stored decoration item is shown as a clickable
 * tile and one of them can be selected. init lays out a selection panel on the left and a paged
 * list on the right that takes the remaining width, then adds a search button whose seven filter
 * values are mirrored into local save data. searchExecute rebuilds the tiles, keeps those passing
 * every active filter, sorts them and recreates the list. Tile images load one at a time on a
 * short timer. initSelectingStorageDecoArea must run before initDecoList, because the list width
 * is taken from the wrapper width.
 */
package com.quatera.moo.scene.shop.storage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.dialog.CollectionSearchDialog;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.shop.ShopCallback;
import com.quatera.moo.scene.shop.model.ShopItemModel;

public class StorageTabContent extends AbstractComponent {
    private final RootStage rootStage;
    private final FarmScene farmScene;
    /**
     * Source items, one tile per entry; getShopItemSize reports this full count, not the filtered
     * list size.
     */
    private final Array<ShopItemModel> shopItems;
    private final ShopCallback shopCallback;
    /**
     * Tile for each shop item, keyed by the model; cleared and refilled by initDecoComponents on
     * every search, so an entry equal to an earlier one replaces it.
     */
    private final ObjectMap<ShopItemModel, StorageDecoComponent> decoComponents;
    /**
     * Everything released by dispose; tiles, the panel, lists, the sort component and the debug
     * button are added here as they are created.
     */
    private final Array<Disposable> disposables;
    private StorageDecoList decoList;
    private SelectingStorageDecoArea selectingStorageDecoArea;
    /**
     * Holds the panel and is sized to the panel's scaled bounds, because a Group's size ignores
     * child scale; the list width is derived from it.
     */
    private Group selectingStorageDecoAreaWrapper;
    /**
     * Non-null only while debug auto-selection is running; switchAutomaticalDecoSelect uses it as
     * the on/off flag.
     */
    private Action selectDecoAutomaticallyForDebugAction;

    /**
     * Message shown only when the active filters leave no tiles.
     */
    private TextObject textObject;
    /**
     * Blinking banner under the search button, visible while any saved filter value is nonzero.
     */
    private AbstractButton searchOnImage;
    /**
     * Most recently opened dialog; stays null until the search button is first clicked, which
     * searchDataSave checks for.
     */
    private CollectionSearchDialog collectionSearchDialog;
    /**
     * The seven filter values copied from local save data; 0 means that filter is off, and
     * searchDataSave keeps them equal to the saved copies.
     */
    private int orderBySearchValue;
    private int newSearchValue;
    private int limitedSearchValue;
    private int bgOnlyTypeSearchValue;
    private int landEffectSearchValue;
    private int sizeSearchValue;
    private int animationSearchValue;

    public StorageTabContent(RootStage rootStage, FarmScene farmScene, Array<ShopItemModel> shopItems, ShopCallback shopCallback) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.shopItems = shopItems;
        this.shopCallback = shopCallback;
        decoComponents = new ObjectMap<ShopItemModel, StorageDecoComponent>();
        disposables = new Array<Disposable>();
    }

    @Override
    public void init() {
        // Fill the whole stage; the list width below is measured against this width.
        this.setSize(rootStage.getWidth(), rootStage.getHeight());
        initDecoComponents();
        initSelectingStorageDecoArea();
        initDecoList();
        // Shows every tile in default order; initSearchButton then replaces this with the filtered
        // result.
        setupDecoListBy(StorageDecoSortType.NORMAL);
        initSearchButton();
        // Only when the debug flag with value 2 is set.
        if ((rootStage.debugMode & 2) != 0) {
            initAutomaticallySelectButton();
        }
        // Starts the chained image loading for whatever the list now holds.
        startToInitDecoImages();
    }

    /**
     * Creates one tile per shop item; each anonymous subclass sends its click to onClicked so that
     * selection is handled in one place.
     */
    private void initDecoComponents() {
        // Cleared first because searchExecute calls this again to get fresh tiles for each search.
        decoComponents.clear();
        for (ShopItemModel shopItemModel : shopItems) {
            StorageDecoComponent storageDecoComponent = new StorageDecoComponent(rootStage, shopItemModel) {
                @Override
                void onClicked() {
                    StorageTabContent.this.onClicked(this);
                }
            };
            decoComponents.put(shopItemModel, storageDecoComponent);
            disposables.add(storageDecoComponent);
        }
    }

    private void initSelectingStorageDecoArea() {
        selectingStorageDecoArea = new SelectingStorageDecoArea(rootStage, farmScene, shopCallback);
        disposables.add(selectingStorageDecoArea);

        selectingStorageDecoAreaWrapper = new Group();
        selectingStorageDecoAreaWrapper.addActor(selectingStorageDecoArea);

        // On that device the wrapper gets 40 extra width and the panel is pinned 5 in from the
        // right, leaving room on the left edge; e.g. a 300-wide panel at scale 1 gives a 340-wide
        // wrapper.
        if (RootStage.isIPhoneX) {
            selectingStorageDecoAreaWrapper.setSize(selectingStorageDecoArea.getWidth() * selectingStorageDecoArea.getScaleX() + (35 + 5), selectingStorageDecoArea.getHeight() * selectingStorageDecoArea.getScaleY());
            PositionUtil.setAnchor(selectingStorageDecoArea, Align.right, -5, 0);
        } else {
            selectingStorageDecoAreaWrapper.setSize(selectingStorageDecoArea.getWidth() * selectingStorageDecoArea.getScaleX(), selectingStorageDecoArea.getHeight() * selectingStorageDecoArea.getScaleY());
            PositionUtil.setCenter(selectingStorageDecoArea, 0, 0);
        }

        this.addActor(selectingStorageDecoAreaWrapper);
        // Wrapper sits on the left edge; the list is anchored to the right edge next to it.
        PositionUtil.setAnchor(selectingStorageDecoAreaWrapper, Align.left, 0, 0);

        //検索結果0の場合に表示するテキスト
        textObject = new TextObject(rootStage, 1024, 64);
        // Created hidden and centered slightly below middle; searchExecute toggles it.
        textObject.setFont(1);
        textObject.setText(LocalizeHolder.INSTANCE.getText("narrow_down_text3"), 36, 0, Color.WHITE, -1);
        this.addActor(textObject);
        PositionUtil.setCenter(textObject, 0, -30);
        textObject.setVisible(false);
    }

    private void initDecoList() {
        // The list gets whatever the wrapper leaves, e.g. 1136 stage width minus a 340 wrapper
        // gives 796.
        float listWidth = getWidth() - selectingStorageDecoAreaWrapper.getWidth();
        decoList = new StorageDecoList(rootStage, listWidth);
        // Inserted before the wrapper so the list is drawn beneath the panel.
        addActorBefore(selectingStorageDecoAreaWrapper, decoList);
        disposables.add(decoList);
        PositionUtil.setAnchor(decoList, Align.right, 0, 0);
    }

    /**
     * Shows every tile, ignoring the search filters, sorted with the given sort type used as the
     * comparator.
     */
    void setupDecoListBy(StorageDecoSortType storageDecoSortType) {
        Array<StorageDecoComponent> decoComponentsForList = decoComponents.values().toArray();
        decoComponentsForList.sort(storageDecoSortType);
        decoList.setupDecoListWith(decoComponentsForList);
    }

    /**
     * Adds a sort selector at the search button's anchor; a change of sort type rebuilds the list
     * through setupDecoListBy.
     */
    private void initSortTypeComponent(StorageDecoSortType storageDecoSortType) {
        StorageSortTypeComponent sortTypeComponent = new StorageSortTypeComponent(rootStage, storageDecoSortType) {
            @Override
            public void onChangeSortType(StorageDecoSortType storageDecoSortType) {
                StorageTabContent.this.setupDecoListBy(storageDecoSortType);
            }
        };
        this.addActor(sortTypeComponent);
        disposables.add(sortTypeComponent);
        sortTypeComponent.setScale(1.0f);
        PositionUtil.setAnchor(sortTypeComponent, Align.topRight, -130, -7.5f);
    }

    private void initSearchButton() {
        //セーブデータから各項目の値を取得して初期値に設定
        orderBySearchValue = rootStage.gameData.localSaveData.deco_oder_by_search_value;
        newSearchValue = rootStage.gameData.localSaveData.deco_new_search_value;
        limitedSearchValue = rootStage.gameData.localSaveData.deco_limited_search_value;
        bgOnlyTypeSearchValue = rootStage.gameData.localSaveData.deco_bg_only_type_search_value;
        landEffectSearchValue = rootStage.gameData.localSaveData.deco_land_effect_search_value;
        sizeSearchValue = rootStage.gameData.localSaveData.deco_size_search_value;
        animationSearchValue = rootStage.gameData.localSaveData.deco_animation_search_value;
        //セーブデータの各項目の値に従って検索をかける
        searchExecute(false);
        //検索ボタン
        AbstractButton button = new AbstractButton(rootStage, rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_button_halfsquare3")) {
            @Override
            public void onClick() {
                // ボタンをクリック↓
                collectionSearchDialog = new CollectionSearchDialog(rootStage) {
                    @Override
                    public void onClickOkButton() {// ↓ 実際の検索処理はこのメソッド内で
                        // ダイアログで選択された値を保存してから検索する
                        searchExecute(true);
                        closeScene();
                    }
                };
                collectionSearchDialog.showScene(rootStage.effectLayer);
                //前回までの指定を反映
                collectionSearchDialog.setValues(orderBySearchValue,
                        newSearchValue,
                        limitedSearchValue,
                        bgOnlyTypeSearchValue,
                        landEffectSearchValue,
                        sizeSearchValue,
                        animationSearchValue);
            }
        };
        button.shadow.setColor(0, 0, 0, 0.55f);
        button.setWidth(button.getWidth());
        // During the tutorial the button is shown but does not take touches.
        if (farmScene.isTutorial()) {
            button.setTouchable(Touchable.disabled);
        }
        this.addActor(button);
        PositionUtil.setAnchor(button, Align.topRight, -130, -7.5f);
        TextureAtlas image_common = rootStage.assetManager.get("image/common.txt");
        //懐中電灯
        AtlasImage imgKaichu = new AtlasImage(image_common.findRegion("common_icon_base11")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Shadow drawn first, offset by 2 right and 2 down, so the icon paints over it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, .75f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        imgKaichu.setScale(0.95f);
        button.imageGroup.addActor(imgKaichu);
        PositionUtil.setCenter(imgKaichu, 0, 3f);

        float fontScale = 30;
        TextObject narrowDownText1 = new TextObject(rootStage, 512, 64);
        narrowDownText1.setFont(1);
        narrowDownText1.setText(LocalizeHolder.INSTANCE.getText("narrow_down_text1"), fontScale, 0, Color.BLACK, -1);
        button.imageGroup.addActor(narrowDownText1);
        PositionUtil.setCenter(narrowDownText1, 0, 0);
        //検索ボタンの直下に表示する検索中バナー
        TextureAtlas imageAtlas = rootStage.assetManager.get("image/common.txt");
        // Used only as a picture: the click handler is empty and touch is disabled below; the
        // frame is flipped vertically.
        AbstractButton searchOnButton = new AbstractButton(rootStage, rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_info")) {
            @Override
            public void onClick() {
            }
        };
        searchOnImage = searchOnButton;
        searchOnButton.image.setVFlip(true);
        searchOnButton.shadow.setColor(0, 0, 0, 0.00f);
        searchOnButton.setScale(0.95f);
        button.imageGroup.addActor(searchOnButton);
        // Centered half a button width left of the button's center and a button height plus 20
        // below it.
        PositionUtil.setCenter(searchOnImage, -(button.getWidth() / 2f), -button.getHeight() - 20);
        searchOnButton.setTouchable(Touchable.disabled);
        TextObject searchingText = new TextObject(rootStage, 512, 64);
        searchingText.setFont(1);
        searchingText.setText(LocalizeHolder.INSTANCE.getText("narrow_down_text2"), 54, 0, Color.RED, -1);
        searchOnButton.imageGroup.addActor(searchingText);
        PositionUtil.setCenter(searchingText, 0, -30);
        //点滅処理
        float duration = 0.4f;
        float delayDuration = 0.3f;
        // One blink cycle is 0.3 s hold, 0.4 s fade out, 0.3 s hold, 0.4 s fade in, i.e. 1.4 s,
        // repeated forever.
        searchOnButton.addAction(Actions.forever(
                Actions.sequence(Actions.delay(delayDuration), Actions.fadeOut(duration), Actions.delay(delayDuration), Actions.fadeIn(duration))
        ));

        searchOnImage.setVisible(isVisibleSearchOnButton());
    }

    //「検索中」ボタンを出すかどうかの処理
    private boolean isVisibleSearchOnButton() {
        // Reads save data rather than the fields; both hold the same values because
        // initSearchButton and searchDataSave copy one into the other.
        if (rootStage.gameData.localSaveData.deco_oder_by_search_value != 0) {//検索項目1
            return true;
        }
        if (rootStage.gameData.localSaveData.deco_new_search_value != 0) {//検索項目2
            return true;
        }
        if (rootStage.gameData.localSaveData.deco_limited_search_value != 0) {//検索項目3
            return true;
        }
        if (rootStage.gameData.localSaveData.deco_bg_only_type_search_value != 0) {//検索項目4
            return true;
        }
        if (rootStage.gameData.localSaveData.deco_land_effect_search_value != 0) {//検索項目5
            return true;
        }
        if (rootStage.gameData.localSaveData.deco_size_search_value != 0) {//検索項目6
            return true;
        }
        if (rootStage.gameData.localSaveData.deco_animation_search_value != 0) {//検索項目7
            return true;
        }
        return false;
    }

    //検索条件をローカルセーブデータに記録
    private void searchDataSave() {
        // Nothing to save before the dialog has been opened once.
        if (collectionSearchDialog == null) return;
        orderBySearchValue = collectionSearchDialog.getOrderByValue();
        newSearchValue = collectionSearchDialog.getNewValue();
        limitedSearchValue = collectionSearchDialog.getLimitedValue();
        bgOnlyTypeSearchValue = collectionSearchDialog.getBgOnlyTypeValue();
        landEffectSearchValue = collectionSearchDialog.getLandEffectValue();
        sizeSearchValue = collectionSearchDialog.getSizeValue();
        animationSearchValue = collectionSearchDialog.getAnimationValue();
        // Copied into save data and then written out, so the filter survives a restart.
        rootStage.gameData.localSaveData.deco_oder_by_search_value = orderBySearchValue;
        rootStage.gameData.localSaveData.deco_new_search_value = newSearchValue;
        rootStage.gameData.localSaveData.deco_limited_search_value = limitedSearchValue;
        rootStage.gameData.localSaveData.deco_bg_only_type_search_value = bgOnlyTypeSearchValue;
        rootStage.gameData.localSaveData.deco_land_effect_search_value = landEffectSearchValue;
        rootStage.gameData.localSaveData.deco_size_search_value = sizeSearchValue;
        rootStage.gameData.localSaveData.deco_animation_search_value = animationSearchValue;
        rootStage.saveDataManager.saveLocalData(rootStage.gameData);
    }

    private void searchExecute(boolean isSave) {
        //デココンポーネントを作り直す
        initDecoComponents();
        Array<StorageDecoComponent> decoComponentsForList = new Array<StorageDecoComponent>();
        AnimationLinkHolder animationLinkHolder = AnimationLinkHolder.INSTANCE;
        StorageDecoSortType storageDecoSortType = StorageDecoSortType.NORMAL;
        //指定があれば各検索項目の値をセーブ
        if (isSave) {
            // Saved first so the loop below filters with the dialog's new values; with isSave
            // false the current fields are used.
            searchDataSave();
        }
        //検索を実施していく
        int len = decoComponents.values().toArray().size;
        for (int i = 0; i < len; i++) {
            StorageDecoComponent storageDecoComponent = decoComponents.values().toArray().get(i);
            ShopItemModel shopItemModel = storageDecoComponent.getShopItemModel();
            //新着/期間限定判定用のShop情報
            if (newSearchValue == 1) {
                if (!shopItemModel.isNew(rootStage.gameData)) {
                    //新着以外のデコは除外
                    continue;
                }
            }
            if (limitedSearchValue == 1) {
                if (!CollectionManager.isLimitedDeco(shopItemModel.shop)) {
                    //期間限定以外は除外
                    continue;
                }
            }
            //背景の判定
            if (bgOnlyTypeSearchValue > 0) {
                if (bgOnlyTypeSearchValue == 1 && !shopItemModel.isForOnlySnowLand() && !shopItemModel.isForAllLand()) {
                    continue;
                } else if (bgOnlyTypeSearchValue == 2 && !shopItemModel.isForOnlySnowLand()) {
                    continue;
                } else if (bgOnlyTypeSearchValue == 3 && !shopItemModel.isForOnlyNormalLand() && !shopItemModel.isForAllLand()) {
                    continue;
                } else if (bgOnlyTypeSearchValue == 4 && !shopItemModel.isForOnlyNormalLand()) {
                    continue;
                } else if (bgOnlyTypeSearchValue == 5 && !shopItemModel.isForOnlyAutumnLand() && !shopItemModel.isForAllLand()) {
                    continue;
                } else if (bgOnlyTypeSearchValue == 6 && !shopItemModel.isForOnlyAutumnLand()) {
                    continue;
                } else if (bgOnlyTypeSearchValue == 7 && !shopItemModel.isForAllLand()) {
                    //オールシーズン以外のデコは除外
                    continue;
                }
            }
            //広さエフェクトの判定
            if (landEffectSearchValue > 0) {
                int landEffect = shopItemModel.shop.land_effect;
                if (landEffectSearchValue == 1) {
                    if (landEffect != 0 && landEffect != 1 && landEffect != 2) {
                        continue;
                    }
                } else if (landEffectSearchValue == 2 && landEffect != 1) {
                    continue;
                } else if (landEffectSearchValue == 3 && landEffect != 2 && landEffect != 3) {
                    continue;
                } else if (landEffectSearchValue == 4 && landEffect != 4) {
                    continue;
                }
            }
            //サイズ判定
            if (sizeSearchValue > 0) {
                int size = shopItemModel.shop.size;
                if (sizeSearchValue == 1 && size != 1) {
                    //1×1以外は除外
                    continue;
                } else if (sizeSearchValue == 2 && size != 2) {
                    //2×2以外は除外
                    continue;
                } else if (sizeSearchValue == 3 && size != 3) {
                    //3×3以外は除外
                    continue;
                } else if (sizeSearchValue == 4 && size != 4) {
                    //4×4以外は除外
                    continue;
                } else if (sizeSearchValue == 5 && size != 5) {
                    //5×5以外は除外
                    continue;
                } else if (sizeSearchValue == 6 && size != 6) {
                    //6×6以外は除外
                    continue;
                } else if (sizeSearchValue == 7 && size < 7) {
                    //7未満は除外
                    continue;
                }
            }
            //アニメーション判定
            if (animationSearchValue > 0) {
                int effect = shopItemModel.shop.effect;
                int animation = shopItemModel.shop.animation;
                // Links are fetched for every tile while this filter is on, even for values that
                // do not use them.
                Array<AnimationLink> animationLinks = animationLinkHolder.getCharas(shopItemModel.shop.id);
                // 1 needs effect 3 or 4; 2 needs effect 0 with animation 1; 3 to 11 need effect 4
                // and a link whose chara id is the value minus 2, e.g. value 5 needs chara 3; 12
                // is handled below.
                if (animationSearchValue == 1) {
                    if (effect != 3 && effect != 4) {
                        continue;
                    }
                } else if (animationSearchValue == 2) {
                    if (effect != 0 || animation != 1) {
                        continue;
                    }
                } else if (animationSearchValue == 3) {
                    if (effect != 4 || !checkAnimationLinks(animationLinks, 1)) {
                        continue;
                    }
                } else if (animationSearchValue == 4) {
                    if (effect != 4 || !checkAnimationLinks(animationLinks, 2)) {
                        continue;
                    }
                } else if (animationSearchValue == 5) {
                    if (effect != 4 || !checkAnimationLinks(animationLinks, 3)) {
                        continue;
                    }
                } else if (animationSearchValue == 6) {
                    if (effect != 4 || !checkAnimationLinks(animationLinks, 4)) {
                        continue;
                    }
                } else if (animationSearchValue == 7) {
                    if (effect != 4 || !checkAnimationLinks(animationLinks, 5)) {
                        continue;
                    }
                } else if (animationSearchValue == 8) {
                    if (effect != 4 || !checkAnimationLinks(animationLinks, 6)) {
                        continue;
                    }
                } else if (animationSearchValue == 9) {
                    if (effect != 4 || !checkAnimationLinks(animationLinks, 7)) {
                        continue;
                    }
                } else if (animationSearchValue == 10) {
                    if (effect != 4 || !checkAnimationLinks(animationLinks, 8)) {
                        continue;
                    }
                } else if (animationSearchValue == 11) {
                    if (effect != 4 || !checkAnimationLinks(animationLinks, 9)) {
                        continue;
                    }
                } else if (animationSearchValue == 12) {
                    // Value 12 keeps effect 3 or 4 unless every link has a chara id from 1 to 9; a
                    // tile with no links passes because hasChara stays false.
                    if (effect > 4 || effect < 3) {
                        continue;
                    }
                    boolean hasChara = false;
                    boolean hasSD = false;
                    int animationLinksSize = animationLinks.size;
                    for (int j = 0; j < animationLinksSize; j++) {
                        AnimationLink animationLink = animationLinks.get(j);
                        if (animationLink.chara_id > 0 && animationLink.chara_id < 10) {
                            hasChara = true;
                        } else {
                            hasSD = true;
                        }
                    }
                    if (hasChara && !hasSD) {
                        //キャラIDが1～9のものしか含まれていなければ除外する
                        continue;
                    }
                }
            }
            //最後に追加
            decoComponentsForList.add(storageDecoComponent);
        }
        //最後に並び順指定
        if (orderBySearchValue == 0) {
            storageDecoSortType = StorageDecoSortType.NORMAL;
        } else if (orderBySearchValue == 1) {
            storageDecoSortType = StorageDecoSortType.NORMAL_REVERSE;
        } else if (orderBySearchValue == 2) {
            storageDecoSortType = StorageDecoSortType.KIND;
        } else if (orderBySearchValue == 3) {
            storageDecoSortType = StorageDecoSortType.KIND_REVERSE;
        } else if (orderBySearchValue == 4) {
            storageDecoSortType = StorageDecoSortType.NAME;
        } else if (orderBySearchValue == 5) {
            storageDecoSortType = StorageDecoSortType.NAME_REVERSE;
        }
        decoComponentsForList.sort(storageDecoSortType);
        //一度、リストを白紙に戻す
        decoList.remove();
        initDecoList();
        decoList.setupDecoListWith(decoComponentsForList);
        //画像の再設定
        startToInitDecoImages();
        //文言の表示切替
        boolean isVisibleText = false;
        // An empty result shows the message and hides the selection panel.
        if (decoComponentsForList.size == 0) {
            isVisibleText = true;
        }
        // Guard kept for the case where this runs before the message exists.
        if (textObject != null) {
            textObject.setVisible(isVisibleText);
        }
        //選択中の枠もなし
        selectingStorageDecoArea.unSelectStorageDecoComponent();
        selectingStorageDecoArea.setVisible(!isVisibleText);

        //検索中バナーの表示切替
        if (searchOnImage != null) {
            searchOnImage.setVisible(isVisibleSearchOnButton());
        }
    }

    /**
     * Linear scan of the links for a matching chara id; an empty array gives false.
     */
    private boolean checkAnimationLinks(Array<AnimationLink> animationLinks, int checkCharaId) {
        int len = animationLinks.size;
        for (int i = 0; i < len; i++) {
            AnimationLink animationLink = animationLinks.get(i);
            if (animationLink.chara_id == checkCharaId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the check mark from the previous tile to this one and records it in the panel;
     * clicking the already selected tile does nothing.
     */
    void onClicked(StorageDecoComponent component) {
        StorageDecoComponent beforeComponent = selectingStorageDecoArea.getSelectingStorageDecoComponent();
        if (beforeComponent == component) {
            return;
        }
        if (beforeComponent != null) {
            beforeComponent.uncheck();
        }
        component.check();
        selectingStorageDecoArea.setSelectingStorageDecoComponent(component);
        Logger.debug(component.getDecoName() + "(" + component.getNameForSort() + ", shopId=" + component.getShopItemModel().shop.id + ", tabNumber=" + component.getShopItemModel().shop.tab_number + ") が選択されました。");
    }

    /**
     * Small round button at the bottom right that starts or stops automatic selection.
     */
    private void initAutomaticallySelectButton() {
        RoundButton roundButton = new RoundButton(rootStage) {
            @Override
            public void onClick() {
                switchAutomaticalDecoSelect();
            }
        };
        roundButton.setScale(0.25f);
        this.addActor(roundButton);
        disposables.add(roundButton);
        PositionUtil.setAnchor(roundButton, Align.bottomRight, -14, 10);
    }

    /**
     * Entry point for image loading; the chain continues by scheduling itself.
     */
    private void startToInitDecoImages() {
        initDecoComponentImageAndPrepareNext();
    }

    /**
     * Loads images for the first tile that lacks them, then schedules another call after 0.075 s;
     * the break keeps it to one tile per step, so 40 tiles take about 3 s, and the chain stops
     * once no tile is left.
     */
    void initDecoComponentImageAndPrepareNext() {
        for (StorageDecoComponent decoComponent : decoList.getDecoComponents()) {
            if (!decoComponent.isAlreadyInitedImages()) {
                decoComponent.initImages();
                float delay = 0.075f;
                this.addAction(Actions.delay(delay, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        initDecoComponentImageAndPrepareNext();
                    }
                })));
                break;
            }
        }
    }

    public Group getFirstShopItem() {
        // first() throws when the list is empty, as it can be after a search with no results.
        return decoList.getDecoComponents().first();
    }

    /**
     * A numeric argument is first tried as a shop id; if it parses but matches nothing, the same
     * text is then looked up as a name.
     */
    public void searchAndSelect(String name) {
        try {
            int shopId = Integer.parseInt(name);

            // Only tiles in the current filtered list are searched; the match is paged into view
            // and selected.
            for (StorageDecoComponent decoComponent : decoList.getDecoComponents()) {
                if (decoComponent.getShopItemModel().shop.id == shopId) {
                    decoList.showPageOf(decoComponent);
                    onClicked(decoComponent);
                    return;
                }
            }
        } catch (NumberFormatException e) {
            // Not a number, so only the name lookup below runs.
            Logger.debug("名前検索:" + name);
        }

        for (StorageDecoComponent decoComponent : decoList.getDecoComponents()) {
            // Substring match against the name in the session language; the first match in list
            // order wins.
            if (decoComponent.getShopItemModel().shop.getName(rootStage.gameData.sessionData.lang).contains(name)) {
                decoList.showPageOf(decoComponent);
                onClicked(decoComponent);
                return;
            }
        }
    }

    /**
     * Id-only lookup used by the debug auto-selection; an id not in the current list selects
     * nothing.
     */
    void searchAndSelect(int shopId) {
        for (StorageDecoComponent decoComponent : decoList.getDecoComponents()) {
            if (decoComponent.getShopItemModel().shop.id == shopId) {
                decoList.showPageOf(decoComponent);
                onClicked(decoComponent);
                return;
            }
        }
    }

    /**
     * Toggles debug auto-selection; starting uses a 0.2 s interval.
     */
    public void switchAutomaticalDecoSelect() {
        if (selectDecoAutomaticallyForDebugAction != null) {
            stopSelectingDecoAutomatically();
        } else {
            startAutomaticalDecoSelectForDebug(0.2f);
        }
    }

    private void startAutomaticalDecoSelectForDebug(float delay) {
        // Each tick selects the tile after the current one until the action is removed.
        selectDecoAutomaticallyForDebugAction = Actions.forever(
                Actions.delay(delay, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        searchAndSelect(getNextShopId());
                    }
                }))
        );
        this.addAction(selectDecoAutomaticallyForDebugAction);
    }

    private void stopSelectingDecoAutomatically() {
        // Removing the action and clearing the field together lets the next toggle start a new
        // run.
        if (selectDecoAutomaticallyForDebugAction != null) {
            this.removeAction(selectDecoAutomaticallyForDebugAction);
            selectDecoAutomaticallyForDebugAction = null;
        }
    }

    /**
     * Returns the id of the tile after the selected one, wrapping to the start; e.g. with 5 tiles
     * and the last one selected, (4 + 1) % 5 gives index 0.
     */
    int getNextShopId() {
        StorageDecoComponent beforeComponent = selectingStorageDecoArea.getSelectingStorageDecoComponent();
        Array<StorageDecoComponent> list = decoList.getDecoComponents();
        // With nothing selected, the first tile's id is used, or 0 for an empty list.
        if (beforeComponent == null) {
            if (list.size > 0 && list.get(0) != null) {
                return list.get(0).getShopItemModel().shop.id;
            }
            return 0;
        }

        int currentShopId = -1;
        for (int i = 0; i < list.size; i++) {
            if (list.get(i) == beforeComponent) {
                currentShopId = list.get((i + 1) % list.size).getShopItemModel().shop.id;
                return currentShopId;
            }
        }

        // The selected tile is not in the current list, so 0 is returned and searchAndSelect
        // selects nothing unless some item has id 0.
        return 0;
    }

    @Override
    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    public int getShopItemSize() {
        return shopItems.size;
    }
}
