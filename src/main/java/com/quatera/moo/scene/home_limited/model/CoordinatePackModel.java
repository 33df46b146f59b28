/*
 * Backs the screen for a single coordinate pack. It builds one PackItemModel for each item in the
 * pack, runs the purchase through HomeCoordinatePackManager, and reports the end date and how many
 * rubies the user is short. A purchase keeps the granted items in purchasedItems, or sets the
 * error flag and then calls the caller's callback.
 */
package com.quatera.moo.scene.home_limited.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.coordinate.model.CoordinateItem;
import com.quatera.moo.api.coordinate.model.CoordinatePack;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeCoordinatePackManager;
import com.quatera.moo.scene.home_limited.HomeLimitedLogic;

import java.util.TimeZone;

public class CoordinatePackModel {
	private final GameData gameData;
	public final CoordinatePack pack;
	public CoordinateItem[] purchasedItems = EMPTY_ITEMS;
	private boolean error;

	public CoordinatePackModel(GameData gameData, CoordinatePack pack) {
		this.gameData = gameData;
		this.pack = pack;
	}

	public Array<PackItemModel> createItemModels() {
		final Array<PackItemModel> list = new Array<>(true, this.pack.homeItemSets.items.length, PackItemModel.class);
		for (CoordinateItem item : this.pack.homeItemSets.items) {
			list.add(new PackItemModel(this.gameData, item));
		}
		return list;
	}

	public void purchase(RootStage rootStage, Runnable successCallback, Runnable failCallback) {
		// Clears the items from any earlier purchase before the request, so a caller never reads
		// stale items.
		this.purchasedItems = EMPTY_ITEMS;
		HomeCoordinatePackManager.purchase(rootStage, this.pack, new HomeCoordinatePackManager.CoordinatePackCallback() {
			@Override
			public void onSuccess(CoordinateItem[] items) {
				purchasedItems = items;
				successCallback.run();
			}

			@Override
			public void onFailure() {
				// Nothing in this class clears the flag, so it stays set for the rest of this
				// model's life.
				CoordinatePackModel.this.error = true;
				failCallback.run();
			}
		});
	}

	public String getEndDateText(TimeZone timezone) {
		return HomeLimitedLogic.getEndDateText(this.pack, timezone, System.currentTimeMillis());
	}

	public boolean isError() {
		return this.error;
	}

	/**
	 * Price 500 with 320 rubies gives 180; with 600 rubies the result is 0 rather than a negative
	 * number.
	 */
	public int getShortRuby() {
		return Math.max(this.pack.price - this.gameData.coreData.ruby, 0);
	}

	/**
	 * One empty array shared by all instances, so a cleared result is never null.
	 */
	private static final CoordinateItem[] EMPTY_ITEMS = {};
}
