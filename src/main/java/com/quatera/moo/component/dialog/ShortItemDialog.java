/*
 * Item shortage dialog. The item id to count map becomes an icon map for display, and the price
 * comes from CalcUtil.toRuby using the player's level and the same map. On click, a player who
 * cannot pay is sent to PurchaseScene. Otherwise each item goes into the warehouse, the rubies are
 * deducted in both the game data and the status bar, afterPaid runs and the dialog closes.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.PurchaseScene;

public class ShortItemDialog extends ShortDialog {

	protected final IntIntMap itemMap;
	private final ApiCause apiCause;
	/**
	 * Passed on to PurchaseScene when the player cannot afford the items.
	 */
	private final boolean canShowInboxButton;
	public ShortItemDialog(RootStage rootStage, FarmScene farmScene, String titleParam, IntIntMap itemMap, ApiCause apiCause) {
		this(rootStage, farmScene, titleParam, itemMap, apiCause, true);
	}

	public ShortItemDialog(RootStage rootStage, FarmScene farmScene, String titleParam, IntIntMap itemMap, ApiCause apiCause, boolean canShowInboxButton) {
		super(rootStage, farmScene, titleParam, getContent(), getIconMap(rootStage, itemMap));
		this.itemMap = itemMap;
		this.apiCause = apiCause;
		this.canShowInboxButton = canShowInboxButton;
	}

	private static String getContent() {
		return LocalizeHolder.INSTANCE.getText("rb_text11", "");
	}

	/**
	 * Static because it runs inside the super(...) call. OrderedMap keeps the item map's iteration
	 * order for the icons, and region names are "item" plus the id, so 10021 looks up "item10021".
	 */
	private static OrderedMap<TextureAtlas.AtlasRegion, Integer> getIconMap(RootStage rootStage, IntIntMap itemMap) {
		final OrderedMap<TextureAtlas.AtlasRegion, Integer> iconMap = new OrderedMap<>(itemMap.size);
		final TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
		for (IntIntMap.Entry entry : itemMap) {
			iconMap.put(itemAtlas.findRegion("item" + entry.key), entry.value);
		}
		return iconMap;
	}

	@Override
	protected void init(Group window) {
		super.init(window);
		// Must follow super.init, because setRubyText positions the icon that init creates.
		setRubyText(Integer.toString(getRuby()));
	}

	/**
	 * Recomputed on each call from the current level, so the price label and the per-tick canPay
	 * check use the same figure.
	 */
	protected int getRuby() {
		return CalcUtil.toRuby(rootStage.gameData.coreData.lv, itemMap);
	}

	@Override
	public void dispose() {
		rubyText.clearActions();
		super.dispose();
	}

	@Override
	protected void onClick() {
		if (!canPay()) {
			// Shown over this dialog, which stays open. If the purchase raises the balance, the
			// colour action turns the price black.
			new PurchaseScene(rootStage, farmScene, false, canShowInboxButton).showScene(this);
		} else {
			for (IntIntMap.Entry entry : itemMap) {
				WarehouseManager.addWarehouse(rootStage.gameData, entry.key, entry.value, getCauseType());
			}
			// The price is recomputed at click time rather than read from the label, so the amount
			// deducted matches the canPay check just made.
			final int ruby = CalcUtil.toRuby(rootStage.gameData.coreData.lv, itemMap);
			UserDataManager.addRuby(rootStage.gameData, -ruby, apiCause);
			farmScene.mainStatus.addRuby(-ruby);

			afterPaid();
			closeScene();
		}
	}

	/**
	 * A null cause passes a null type through to addWarehouse.
	 */
	private ApiCause.CauseType getCauseType() {
		if (apiCause == null) {
			return null;
		}
		return apiCause.type;
	}

	@Override
	protected boolean canPay() {
		final int currentRuby = getRuby();
		return rootStage.gameData.coreData.ruby >= currentRuby;
	}

	/**
	 * Hook that runs after the rubies are deducted and before the dialog closes.
	 */
	protected void afterPaid() {
	}
}
