/*
 * Wraps one ticket trade entry for the square shop screen. It resolves the entry's reward through
 * the static holders, either to a square decoration or to an item, depending on the entry's
 * item_type code. Most getters try getExchangeableSquareShop first and then fall back to
 * getExchangeableItem. If the type code matches but no record exists, the lookup throws instead of
 * returning null. canExchangeNow combines the ownership and deployment checks with the warehouse
 * ticket count, and exchange hands the entry to SdecoTicketExchangeManager.
 */
package com.quatera.moo.scene.squareshop.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.entity.staticdata.SquareExpansionHolder;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.entity.staticdata.SquareTradeItem;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.SdecoTicketExchangeManager;
import com.quatera.moo.logic.SquareDecoManager;
import com.quatera.moo.logic.WarehouseManager;

public class SdecoTicketExchangeModel {
	private final GameData gameData;
	private final SquareTradeItem squareTradeItem;

	public SdecoTicketExchangeModel(GameData gameData, SquareTradeItem squareTradeItem) {
		this.gameData = gameData;
		this.squareTradeItem = squareTradeItem;
	}

	public SdecoTicketExchangeManager.SdecoTicketType getNecessaryTicketType() {
		// Resolves ticket_id through SdecoTicketType.valueOf; getNecessaryTicketName and
		// canExchangeNow both read itemId from this result.
		return SdecoTicketExchangeManager.SdecoTicketType.valueOf(squareTradeItem.ticket_id);
	}

	public String getNecessaryTicketName() {
		return ItemHolder.INSTANCE.findById(getNecessaryTicketType().itemId).getName(gameData.sessionData.lang);
	}

	/**
	 * チケット必要数。
	 */
	public int getNumberOfNecessaryTicketsToExchange() {
		return squareTradeItem.ticket_number;
	}

	/**
	 * 交換対象数。
	 */
	public int getNumberOfExchangeTarget() {
		return squareTradeItem.number;
	}

	/**
	 * 交換対象の広場デコのデータを参照する。
	 * 存在しない場合は例外をスロー。
	 */
	public SquareShop getExchangeableSquareShop() {
		// Only item_type 15 is looked up as a square decoration; every other type returns null,
		// which the callers below treat as not a decoration exchange.
		if (squareTradeItem.item_type == 15) {
			final SquareShop squareShop = SquareShopHolder.INSTANCE.findById(squareTradeItem.item_code);
			if (squareShop == null) {
				throw new IllegalStateException("交換対象の広場デコが存在しない。");
			}
			return squareShop;
		} else {
			return null;
		}
	}

	/**
	 * 交換対象のアイテムのデータを参照する。
	 * 存在しない場合は例外をスロー。
	 */
	public Item getExchangeableItem() {
		// Types 5 and 20 take the same item lookup; any other type, including 15, yields null.
		if (squareTradeItem.item_type == 5) {
			final Item item = ItemHolder.INSTANCE.findById(squareTradeItem.item_code);
			if (item == null) {
				throw new IllegalStateException("交換対象のアイテムが存在しない。");
			}
			return item;
		} else if (squareTradeItem.item_type == 20) {
			final Item item = ItemHolder.INSTANCE.findById(squareTradeItem.item_code);
			if (item == null) {
				throw new IllegalStateException("交換対象のアイテムが存在しない。");
			}
			return item;
		} else {
			return null;
		}
	}

	public int getOrder() {
		return squareTradeItem.order;
	}

	/**
	 * この広場デコ交換で入手可能な広場デコを展開済みか。
	 */
	public boolean exchangesDeployedSquareShop() {
		final SquareShop squareShop = getExchangeableSquareShop();
		if (squareShop == null) {
			// 広場デコとの交換でない場合はfalse。
			return false;
		}
		// Scans every square expansion slot; slot values of zero or below mean nothing is placed
		// there and are skipped.
		for (SquareExpansion e : SquareExpansionHolder.INSTANCE.findAll()) {
			final int tmpSquareDecoId = SquareDecoManager.getSquareDeco(gameData, e.id);
			if (tmpSquareDecoId <= 0) {
				continue;
			}
			if (squareShop.id == tmpSquareDecoId) {
				// 展開しているのと同じIDの広場デコを排出することはできない。
				return true;
			}
		}
		return false;
	}

	/**
	 * この広場デコ交換で入手可能な広場デコを既に所持しているか。
	 * 購入済みであるが未配置のものを含む。
	 */
	public boolean exchangesOwnedSquareShop() {
		final SquareShop squareShop = getExchangeableSquareShop();
		if (squareShop == null) {
			// 広場デコとの交換でない場合はfalse。
			return false;
		}

		if (SquareDecoManager.getSquareDecoWarehouse(gameData, squareShop.id) > 0) {
			// 所持しているのと同じIDの広場デコを排出することはできない。
			return true;
		}

		// Besides a positive warehouse count, an entry from InfoManager.createInfoList with reward
		// type 15 and the same code also counts as owned, using the same type code as
		// getExchangeableSquareShop.
		for (InfoData tmpInfo : InfoManager.createInfoList(gameData)) {
			if (tmpInfo.rewardType == 15 && tmpInfo.rewardId == squareTradeItem.item_code) {
				// 所持しているのと同じIDの広場デコを排出することはできない。
				return true;
			}
		}
		return false;
	}

	/**
	 * 今、広場デコ交換ができるかどうか。チケットは集まっているか。
	 */
	public boolean canExchangeNow() {
		// For non-decoration rewards both checks return false, so only the ticket count below
		// decides.
		final boolean someConditionsForExchangeAreMet = !exchangesOwnedSquareShop() && !exchangesDeployedSquareShop();

		if (!someConditionsForExchangeAreMet) {
			return false;
		}

		// Example: with 3 tickets required, 3 in the warehouse passes and 2 fails.
		return WarehouseManager.getWarehouse(gameData, getNecessaryTicketType().itemId) >= getNumberOfNecessaryTicketsToExchange();
	}

	/**
	 * ポップアップ表示に用いられる説明文があるかどうか。
	 */
	public boolean hasDescription() {
		return !getPopupText().isEmpty();
	}

	/**
	 * 雪土地専用の広場デコか否か。
	 * 広場デコへの交換対象以外の場合やデータが存在しない場合はfalse。
	 */
	public boolean isForOnlySnowLand() {
		final SquareShop squareShop = getExchangeableSquareShop();
		if (squareShop == null) {
			return false;
		}
		return squareShop.isForOnlySnowLand();
	}

	/**
	 * 通常土地専用の広場デコか否か。
	 * 広場デコへの交換対象以外の場合やデータが存在しない場合はfalse。
	 */
	public boolean isForOnlyNormalLand() {
		final SquareShop squareShop = getExchangeableSquareShop();
		if (squareShop == null) {
			return false;
		}
		return squareShop.isForOnlyNormalLand();
	}

	/**
	 * 秋土地専用の広場デコか否か。
	 * 広場デコへの交換対象以外の場合やデータが存在しない場合はfalse。
	 */
	public boolean isForOnlyAutumnLand() {
		final SquareShop squareShop = getExchangeableSquareShop();
		if (squareShop == null) {
			return false;
		}
		return squareShop.isForOnlyAutumnLand();
	}

	public ChangeLandManager.LandType getLandType() {
		// Checks run normal, then snow, then autumn, so a decoration flagged for several lands
		// reports the first match; null means no land flag or not a decoration.
		if (isForOnlyNormalLand()) {
			return ChangeLandManager.LandType.NORMAL;
		} else if (isForOnlySnowLand()) {
			return ChangeLandManager.LandType.SNOW;
		} else if (isForOnlyAutumnLand()) {
			return ChangeLandManager.LandType.AUTUMN;
		} else {
			return null;
		}
	}

	public RarityOnSquareShop getRarity() {
		final SquareShop squareShop = getExchangeableSquareShop();
		if (squareShop != null) {
			return RarityOnSquareShop.valueOf(squareShop.rare);
		} else {
			// For item rewards, the item id is resolved as a ticket type, so a ticket reward shows
			// its ticket's rarity and any other item shows NORMAL.
			final Item item = getExchangeableItem();
			if (item == null) {
				return RarityOnSquareShop.NORMAL;
			}
			SdecoTicketExchangeManager.SdecoTicketType sdecoTicketType =
					SdecoTicketExchangeManager.SdecoTicketType.valueOf(item.id);
			if (sdecoTicketType == SdecoTicketExchangeManager.SdecoTicketType.SUPER_RARE) {
				return RarityOnSquareShop.SUPER_RARE;
			} else if (sdecoTicketType == SdecoTicketExchangeManager.SdecoTicketType.RARE) {
				return RarityOnSquareShop.RARE;
			} else if (sdecoTicketType == SdecoTicketExchangeManager.SdecoTicketType.NORMAL) {
				return RarityOnSquareShop.NORMAL;
			} else {
				return RarityOnSquareShop.NORMAL;
			}
		}
	}

	public String getName() {
		final SquareShop squareShop = getExchangeableSquareShop();
		if (squareShop != null) {
			return squareShop.getName(gameData.sessionData.lang);
		}

		// Falls back to the item name, and finally to an empty string when the type code matches
		// neither lookup.
		final Item item = getExchangeableItem();
		if (item != null) {
			return item.getName(gameData.sessionData.lang);
		}

		return "";
	}

	public String getPopupText() {
		final SquareShop squareShop = getExchangeableSquareShop();
		if (squareShop != null) {
			return squareShop.getPopupText(gameData.sessionData.lang);
		}
		return "";
	}

	/**
	 * 広場デコを交換する。
	 *
	 * @return 交換成功の場合はtrue
	 */
	public boolean exchange() {
		// The manager alone decides success; this model's fields are final, so nothing here
		// changes afterward.
		return SdecoTicketExchangeManager.exchange(gameData, squareTradeItem);
	}
}
