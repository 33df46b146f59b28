/*
 * A panel describing the currently selected required slot, with the slot's icon, an owned/required
 * count and a collect button. The constructor builds the background, count label and button in
 * that order. show swaps the icon and text whenever the selection changes. A click on the button
 * checks the selected slot's shortfall. With nothing short, it asks the parent scene to collect
 * the selected slot. Otherwise it opens a shell or item shortage dialog, which either pays and
 * then collects, or opens the purchase scene. Text objects and the button are tracked in
 * disposables and released in dispose.
 */
package com.quatera.moo.scene.nyoroship.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.component.dialog.ShortShellDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.logic.NyoroShipUpgradeManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.PurchaseScene;

public class SelectingSlotDetailDisplay extends AbstractComponent {

	/**
	 * Used by the button and dialog callbacks to reach the scene's collect action and its farm
	 * scene.
	 */
	final NyoroShipUpgradeScene parent;
	private final RootStage rootStage;
	/**
	 * Null means no slot is selected, in which case no icon and empty count text are shown.
	 */
	private NyoroShipUpgradeManager.RequiredItemSlot showingSlot;

	private GeneralIcon showingItemImage;
    private BoldEdgingTextObject requiredItemCount;
	private CommonButton collectButton;
	private final Array<Disposable> disposables = new Array<>();

	public SelectingSlotDetailDisplay(RootStage rootStage, NyoroShipUpgradeScene parent) {
		this.rootStage = rootStage;
        this.parent = parent;

		// Both atlases must already be loaded, because they are fetched synchronously here.
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.NYORO_SHIP_UPGRADE);
		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");

        initBackground(atlas);
        initItemDisplay(atlas);
        initCollectButton(commonAtlas);
	}

	@Override
	public void init() {
	}

	private void initBackground(TextureAtlas atlas) {
		AtlasImage dialogBg = new AtlasImage(atlas.findRegion("uis_base_window_box"));
		float scale = 1f / TextureAtlasConstants.NYORO_SHIP_UPGRADE_SCALE;
		dialogBg.setScale(scale);
		// The panel takes the scaled size of its window graphic, so the anchor and centre offsets
		// used below are relative to that box.
		setSize(dialogBg.getWidth() * scale, dialogBg.getHeight() * scale);
		addActor(dialogBg);
		PositionUtil.setCenter(dialogBg, 0, 0);
	}

    private void initItemDisplay(TextureAtlas atlas) {
        AtlasImage iconBack = new AtlasImage(atlas.findRegion("uis_itembase"));
        addActor(iconBack);
        iconBack.setScale(0.95f / TextureAtlasConstants.NYORO_SHIP_UPGRADE_SCALE);
		PositionUtil.setAnchor(iconBack, Align.top, 0, -15);

		requiredItemCount = new BoldEdgingTextObject(rootStage, 256, 64);
		requiredItemCount.setFont(2);
		requiredItemCount.setEdgeColor(NyoroShipUpgradeSceneConstants.ITEM_COUNT_TEXT_COLOR);
		requiredItemCount.setColor(Color.WHITE);
		addActor(requiredItemCount);
		disposables.add(requiredItemCount);
		PositionUtil.setCenter(requiredItemCount, 0, -40);
		// Placeholder text that stays until show is first given a slot.
		requiredItemCount.setText("---/---", 31, 0, -1);
    }

	private void initCollectButton(TextureAtlas commonAtlas) {
		collectButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
                // The selection is read when the button is clicked, so a click with nothing
                // selected does nothing.
                NyoroShipUpgradeManager.RequiredItemSlot slot = getShowingSlot();
                if (slot == null) {
                    return;
                }
                // A result of zero or less means the player already has enough, so collection runs
                // directly with no dialog.
                int countShortCount = slot.countShortCount(rootStage.gameData);
                if (countShortCount <= 0) {
                    SelectingSlotDetailDisplay.this.parent.executeCollectSelectingSlot();
                    return;
                }
                if (slot.isShellSlot()) {
                    FarmScene farmScene = SelectingSlotDetailDisplay.this.parent.farmScene;
                    ShortShellDialog dialog = new ShortShellDialog(rootStage, farmScene, countShortCount, null) {
                        @Override
                        protected void onClick() {
                            // When payment is possible, the dialog closes before collection runs,
                            // so the scene is updated with the dialog already gone.
                            if (canPay()) {
                                closeScene();
                                SelectingSlotDetailDisplay.this.parent.executeCollectSelectingSlot();
                            } else {
                                //不足している場合、課金画面へ移り、収穫しない
                                new PurchaseScene(rootStage, farmScene, false, false).showScene(this);
                            }
                        }
                    };
                    dialog.showScene(SelectingSlotDetailDisplay.this.parent);
                } else {
                    FarmScene farmScene = SelectingSlotDetailDisplay.this.parent.farmScene;
                    // The item's name, in the session language, is passed to the dialog to use as
                    // its title.
                    String itemName = ItemHolder.INSTANCE.findById(slot.itemId).getName(rootStage.gameData.sessionData.lang);
                    // The map has a single entry of item id to missing count. For example, 3
                    // missing of item 12 gives {12: 3}. The dialog and getRuby both use it.
                    IntIntMap shortItems = new IntIntMap();
                    shortItems.put(slot.itemId, countShortCount);
                    ShortItemDialog dialog = new ShortItemDialog(rootStage, farmScene, itemName, shortItems, null,
                            false) {

                        @Override
                        protected void init(Group buttonCenterGroup) {
                            super.init(buttonCenterGroup);
                            // An extra localized label is placed on the dialog's button. It is
                            // registered in autoDisposables so that the dialog owns its disposal.
                            TextObject t = new TextObject(rootStage, 256, 32);
                            autoDisposables.add(t);
                            t.setFont(1);
                            t.setText(LocalizeHolder.INSTANCE.getText("groke_event24"), 22, 0, Color.BLACK, -1);
                            this.button.imageGroup.addActor(t);
                            // Enlarges the label to 1.3 times whatever scale it already has.
                            t.setScale(t.getScaleX() * 1.3f);
                            PositionUtil.setCenter(t, 0, -13);
                        }

                        @Override
                        protected void showTitle(String itemName) {
                            super.showTitle(itemName);
                            if (title == null) {
                                return;
                            }
                            //ウィンドウ幅に収まらないタイトルは縮小する
                            float thisIsWideWidth = title.getRenderingSize().width;
                            float expectedWindowWidth = window.getWidth() - 130;
                            if (thisIsWideWidth > expectedWindowWidth) {
                                title.setScale(expectedWindowWidth / thisIsWideWidth);
                            }
                        }

                        @Override
                        protected int getRuby() {
                            // The ruby cost is computed from the player's level and the shortfall
                            // map.
                            return CalcUtil.toRubyConsideringExtentionItem(rootStage.gameData.coreData.lv, shortItems);
                        }

                        @Override
                        protected void onClick() {
                            if (canPay()) {
                                closeScene();
                                SelectingSlotDetailDisplay.this.parent.executeCollectSelectingSlot();
                            } else {
                                //不足している場合、課金画面へ移り、収穫しない
                                new PurchaseScene(rootStage, farmScene, false, false).showScene(this);
                            }

                        }
                    };
                    dialog.showScene(SelectingSlotDetailDisplay.this.parent);
                }
			}
		};
		// Registered for disposal together with the panel's text objects.
		disposables.add(collectButton);
		addActor(collectButton);
		collectButton.setScale(0.7f);
		PositionUtil.setAnchor(collectButton, Align.bottom, 5, 10);

		//ボタン背景
		AtlasImage whiteBack = new AtlasImage(commonAtlas.findRegion("common_icon_base2"));
		// Only the width is stretched, so the white backing is wider than the icon base region but
		// keeps its height.
		whiteBack.setScaleX(1.6f);
		collectButton.imageGroup.addActor(whiteBack);
		PositionUtil.setAnchor(whiteBack, Align.bottom, 0, 12);

		//収穫アイコン
		TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
		AtlasImage collectIcon = new AtlasImage(itemAtlas.findRegion("func8")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// Shadow first, then the icon, so the shadow sits beneath it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		collectIcon.setScale(0.775f);
		collectButton.imageGroup.addActor(collectIcon);
		PositionUtil.setAnchor(collectIcon, Align.left, 0, 5);

		//収穫テキスト
		BoldEdgingTextObject collectLabel = new BoldEdgingTextObject(rootStage, 128, 64);
		// Tracked so that this text object is disposed along with the panel.
		disposables.add(collectLabel);
		collectLabel.setFont(1);
		collectLabel.setColor(Color.BLACK);
		collectLabel.setEdgeColor(Color.WHITE);
		collectLabel.setText(LocalizeHolder.INSTANCE.getText("uis_text2"), 25, 0, -1);
		collectLabel.setScale(1.5f);
		collectButton.imageGroup.addActor(collectLabel);
		PositionUtil.setCenter(collectLabel, 28, 0);
		// For Thai, the label is shifted a further 10 units right of its usual offset.
		if (rootStage.gameData.sessionData.lang == Lang.TH) {
			collectLabel.moveBy(10, 0);
		}
	}

    public void show(NyoroShipUpgradeManager.RequiredItemSlot slot) {
        // Passing the slot that is already shown returns early, so the icon and counts are not
        // rebuilt or re-read in that case.
        if (showingSlot == slot) {
            return;
        }

        showingSlot = slot;
        // The previous icon is detached before anything else, so switching slots, or clearing
        // them, never leaves two icons on top of each other.
        if (showingItemImage != null) {
            showingItemImage.remove();
            showingItemImage = null;
        }
        if (showingSlot == null) {
            // Clearing the selection empties the text and leaves the panel without an icon.
            requiredItemCount.setText("", 1f, 0, -1);
            return;
        }
        GeneralIcon.IconType type = GeneralIcon.IconType.ITEM;
        if (showingSlot.isShellSlot()) {
            type = GeneralIcon.IconType.SHELL;
        }
		showingItemImage = new GeneralIcon(rootStage, type, showingSlot.itemId, 1.4f, true);
		addActor(showingItemImage);
		PositionUtil.setCenter(showingItemImage, -2, 68);

        // The text is the owned count over the required amount. For example, owning 7 of an item
        // that needs 10 shows "7/10".
        String requiredItemCountStr = getOwnedItemCountText(rootStage.gameData, showingSlot) + "/" + showingSlot.itemAmount;
		requiredItemCount.setText(requiredItemCountStr, 31, 0, -1);
    }

    /**
     * For shell slots, the owned amount is the player's shell total from core data. For item
     * slots, it is the warehouse count for the slot's item id.
     */
    private static String getOwnedItemCountText(GameData gameData, NyoroShipUpgradeManager.RequiredItemSlot slot) {
        if (slot.isShellSlot()) {
            return String.valueOf(gameData.coreData.shell);
        } else {
            return String.valueOf(WarehouseManager.getWarehouse(gameData, slot.itemId));
        }
    }

    public NyoroShipUpgradeManager.RequiredItemSlot getShowingSlot() {
        return this.showingSlot;
    }

	/**
	 * Disposes the superclass resources, then the button and text objects collected during
	 * construction.
	 */
	@Override
	public void dispose() {
		super.dispose();
		for(Disposable d : disposables){
			d.dispose();
		}
	}

}
