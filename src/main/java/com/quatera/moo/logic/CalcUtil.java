/*
 * Static helpers for time and ruby prices. A shell price becomes rubies through the per-level
 * thresholds in Level.shell_price, scaled against the shell-pack prices in ShellHolder. Both cart
 * overloads sum their shell-priced items first and convert the total once, so items are not
 * converted one at a time.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.ShellHolder;

public class CalcUtil {

	private CalcUtil() {
	}

	/**
	 * Items whose function decoration has function_type 4 take their time from spot3_shortening
	 * once the function level is above 1. Every other item keeps its required_sec.
	 */
	public static int getItemRequiredSec(GameData gameData, Item item) {
		FunctionDeco deco = FunctionDecoHolder.INSTANCE.findById(item.function_id);
		int required_sec = item.required_sec;
		if(deco.function_type != 4) {
			return required_sec;
		}
		int level = UserDataManager.getFunctionLevel(gameData, deco.id);
		if(level <= 1) {
			return required_sec;
		}
		// The table starts at level 2, so level 3 reads spot3_shortening[1].
		return item.spot3_shortening[level-2];
	}

	/**
	 * 店買いアイテムの購入に必要なルビー数を算出する.
	 *
	 * @param level user's level.
	 * @param priceShell shell price.
	 * @return value of need ruby.
	 */
	public static int toRuby(int level, int priceShell) {
		// A negative price costs nothing. A price of 0 lands in the first band and yields 0
		// rubies.
		if(priceShell < 0) {
			return 0;
		}
		Level target = LevelHolder.INSTANCE.findById(level);
		int index = 0;
		// index ends as the position of the first threshold at or above the price. If the price is
		// above every threshold, it ends as the array length.
		for(int shell_price : target.shell_price) {
			if(priceShell <= shell_price) break;
			index++;
		}

		long ruby;
		long bottomShell;
		long topShell;
		// 端数切り上げ用の余り（区間内の線形補間では端数は出ない）
		long rem = 0;

		// Below the first threshold, the price scales with shell pack 1 and rounds up. Example:
		// threshold 100, pack price 10, price 55 gives 550 / 100 = 5, remainder 50, so 6.
		if(index == 0) {
			bottomShell = target.shell_price[0];
			topShell 	= ShellHolder.INSTANCE.findById(1).price;
			ruby = topShell * priceShell / bottomShell;
			rem = (topShell * priceShell) % bottomShell;

		} else if(index == 6) {
			bottomShell = target.shell_price[5];
			topShell 	= ShellHolder.INSTANCE.findById(6).price;
			ruby = topShell * priceShell / bottomShell;
			rem = (topShell * priceShell) % bottomShell;

		} else {
			// Between thresholds, the ruby cost is interpolated between the ruby prices of packs
			// index and index+1. Here bottomShell and topShell hold those ruby prices, and the
			// result is truncated.
			int bottom = target.shell_price[index-1];
			bottomShell = ShellHolder.INSTANCE.findById(index).price;
			int top = target.shell_price[index];
			topShell = ShellHolder.INSTANCE.findById(index+1).price;
			ruby = bottomShell + (topShell - bottomShell) * (priceShell - bottom) / (top - bottom);
		}

		if(rem > 0) {
			ruby++;
		}

		// The long is clamped so the cast to int cannot wrap.
		if(ruby >= 2147483647L) {
			ruby = Integer.MAX_VALUE;
		}

		return (int) ruby;
	}

	/**
	 * 決済画面用の計算式.
	 *
	 * @param level used user's level.
	 * @param itemsMap buy cart.
	 * @return value of need ruby.
	 */
	public static int toRuby(int level, IntIntMap itemsMap) {
		int sellCostRuby = 0;
		int costShell = 0;
		for(IntIntMap.Entry entry : itemsMap) {
			int itemId = entry.key;
			int count = entry.value;
			Item shopItem = ItemHolder.INSTANCE.findById(itemId);
			if(shopItem == null) {
				continue;
			}
			// Type 9 items are charged their expansion_ruby directly. Everything else is pooled
			// into one shell total and converted by the band formula.
			if(shopItem.item_type == 9) {// 拡張アイテム
				sellCostRuby += shopItem.expansion_ruby * count;
			} else {
				costShell += shopItem.price_shell * count;
			}
		}
		return sellCostRuby + CalcUtil.toRuby(level, costShell);
	}

	public static int toRubyConsideringExtentionItem(int level, IntIntMap itemsMap) {
		int costShell = 0;
		int costRuby = 0;

		for(IntIntMap.Entry entry : itemsMap) {
			int itemId = entry.key;
			int count = entry.value;
			Item shopItem = ItemHolder.INSTANCE.findById(itemId);
			if(shopItem == null) {
				continue;
			}

			// Here types 5 and 11 are also charged in rubies, not only type 9. Items whose id is
			// not found are skipped.
			if(shopItem.item_type == 5 || shopItem.item_type == 9 || shopItem.item_type == 11) {// ルビー価格で計算するアイテム
				costRuby += shopItem.expansion_ruby * count;
			} else {
				costShell += shopItem.price_shell * count;
			}
		}

		return CalcUtil.toRuby(level, costShell) + costRuby;
	}

	public static int calcRubyNeedToSaveTime() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * 機能レベルに応じて短縮される時間を取得する
	 * @param gameData
	 * @param level
	 * @return 短縮時間
	 */
	public static int getFunc4ReduceTime(GameData gameData, int level) {
		if(level <= 1) {
			return 0;
		}
		// Each level above 1 adds 5, so level 3 gives 10. Level 1 or below gives 0.
		return 5 * (level - 1);
	}
}
