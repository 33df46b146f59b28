/*
 * Wraps one square decoration from static data for the shop list and answers placement, ownership
 * and affordability questions against the current GameData. A decoration counts as for sale only
 * when it is neither in the warehouse nor placed in any square expansion slot, and the buy checks
 * and shortfall getters build on that rule.
 */
package com.quatera.moo.scene.squareshop.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.entity.staticdata.SquareExpansionHolder;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.logic.SquareDecoManager;

public class SquareShopModel {
	private final GameData gameData;
	private final SquareShop squareShop;
	private final boolean isForDebug;

	public SquareShopModel(GameData gameData, SquareShop squareShop, boolean isForDebug) {
		this.gameData = gameData;
		this.squareShop = squareShop;
		this.isForDebug = isForDebug;
	}

	public SquareShop getSquareShop() {
		return squareShop;
	}

	/**
	 * いずれかの広場に配置されているか。
	 */
	public boolean isDeployed() {
		// Slot values of zero or below mean an empty slot and are skipped.
		for (SquareExpansion e : SquareExpansionHolder.INSTANCE.findAll()) {
			final int tmpSquareDecoId = SquareDecoManager.getSquareDeco(gameData, e.id);
			if (tmpSquareDecoId <= 0) {
				continue;
			}
			if (squareShop.id == tmpSquareDecoId) {
				return true;
			}
		}
		return false;
	}

	public boolean isNew() {
		return gameData.userData.new_square_decos.contains(squareShop.id);
	}

	public boolean isForDebug() {
		return isForDebug;
	}

	public boolean isOwnedInWarehouse() {
		return SquareDecoManager.getSquareDecoWarehouse(gameData, squareShop.id) > 0;
	}

	public boolean hasDescription() {
		return !getPopupText().isEmpty();
	}

	public boolean isForOnlySnowLand() {
		return squareShop.isForOnlySnowLand();
	}

	public boolean isForOnlyNormalLand() {
		return squareShop.isForOnlyNormalLand();
	}

	public boolean isForOnlyAutumnLand() {
		return squareShop.isForOnlyAutumnLand();
	}


	public RarityOnSquareShop getRarity() {
		return RarityOnSquareShop.valueOf(squareShop.rare);
	}

	public String getName() {
		return squareShop.getName(gameData.sessionData.lang);
	}

	public String getPopupText() {
		return squareShop.getPopupText(gameData.sessionData.lang);
	}


	public boolean isBeingSoldByShell() {
		return !isOwnedInWarehouse() && !isDeployed() && squareShop.isSoldTargetByShell();
	}

	public boolean isBeingSoldByRuby() {
		return !isOwnedInWarehouse() && !isDeployed() && squareShop.isSoldTargetByRuby();
	}


	/**
	 * The sale check runs first, so the shortfall getter is reached only for shell-sold items and
	 * cannot throw here.
	 */
	public boolean canBuyByShell() {
		return isBeingSoldByShell() && getShortCountToBuyByShell() == 0;
	}

	public boolean canBuyByRuby() {
		return isBeingSoldByRuby() && getShortCountToBuyByRuby() == 0;
	}

	/**
	 * Call only when isBeingSoldByRuby is true, otherwise this throws. Example: price 100 with 30
	 * ruby gives 70; with 150 ruby the difference of -50 clamps to 0, which canBuyByRuby reads as
	 * affordable.
	 */
	public int getShortCountToBuyByRuby() {
		if (!isBeingSoldByRuby()) {
			throw new RuntimeException("ルビー購入項目でないものに対してルビー不足分取得が呼び出された");
		}

		int shortCount = squareShop.price - gameData.coreData.ruby;
		return shortCount > 0 ? shortCount : 0;
	}

	/**
	 * Same rule as the ruby variant, but measured against the shell balance.
	 */
	public int getShortCountToBuyByShell() {
		if (!isBeingSoldByShell()) {
			throw new RuntimeException("貝殻購入項目でないものに対して貝殻不足分取得が呼び出された");
		}

		int shortCount = squareShop.price - gameData.coreData.shell;
		return shortCount > 0 ? shortCount : 0;
	}

	public void buy() {
		SquareDecoManager.buy(gameData, squareShop);
	}

}
