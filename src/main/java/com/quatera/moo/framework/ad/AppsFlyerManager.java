/*
 * Declares the attribution-tracking hooks the game calls when a player reaches milestones such as
 * levels, quests, parties, rankings and purchases. It also holds the event-name strings and target
 * id lists those calls use, and a helper that maps a purchased product type to a content-type
 * label. Implementations are not shown here, so the interface fixes only the call shapes.
 */
package com.quatera.moo.framework.ad;

import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.framework.iap.IapManager;

import java.util.EnumMap;

public interface AppsFlyerManager {
	/**
	 * The two %-patterns are format strings: formatting LevelAchieved with 6 gives
	 * "af_level_achieved_06", and QuestCleared with 3001 gives "af_quest_achieved_03001", the same
	 * text as QuestAchieved03001.
	 */
	interface EventName {

		String LevelAchieved = "af_level_achieved_%02d";
		String QuestCleared = "af_quest_achieved_%05d";
		//@formatter:off
		String QuestAchieved03001 = "af_quest_achieved_03001";
		String PartyAchieved = "af_party_achieved";
		String StartDashLoginBonusCompletion = "af_sdloginbonus_completion";
		String RankedTo10000thPlaceInRankingEvent = "af_ranking_achieved_10000";
		String PurchasedSpecialPack1Event = "af_purchase_specialpack1";
		//@formatter:on
	}

	interface EventValue {
		String Level = "af_level";
	}

	class AppsFlyerLogic {
		/**
		 * The warning is suppressed because the double-brace anonymous subclass of the
		 * serializable EnumMap declares no serialVersionUID.
		 */
		@SuppressWarnings("serial")
		public static String getContentTypeOfPurchaseEvent(IapManager.ProductType productType) {
			// A fresh three-entry map is built on every call. Any product type not put here, or a
			// null argument, yields null.
			return new EnumMap<IapManager.ProductType, String>(IapManager.ProductType.class) {{
				put(IapManager.ProductType.WELCOME_PACKAGE, "welcome_package");
				put(IapManager.ProductType.LIMITED_TIME_PACKAGE, "limited_package");
				put(IapManager.ProductType.RUBY, "ruby");
			}}.get(productType);
		}
	}

	//@formatter:off
	IntArray TARGET_LEVEL_ARRAY = IntArray.with(
			6, 8, 15, 20, 25, 26
	);
	IntArray TARGET_FUNCTIONAL_DECOS = IntArray.with(
			3, 4, 5, 6, 8
	);
	IntArray TARGET_CHARAS = IntArray.with(
			6, 10
	);
	IntArray TARGET_SHOPS = IntArray.with(
			2024
	);
//	@formatter:on

	void trackLevelAchieved(int level);

	void setCustomerUserId(String userId);

	void trackTutorialClear();

	void trackPartyAchieved();

	void trackFunctionDecoUnlocked(int targetId, int level);

	void trackMetChara(int designId, int level);

	void trackBoughtSpecificDeco(int designId, int level);

	void trackWentToNyoroIsland(int level);

	void trackEnteredMoominHouse(int level);

	void trackStartDashLoginBonusCompletion(int level);

	void trackRankedTo10000thPlaceInRankingEvent(String rankingEventId, int level);

	void trackPurchaseSpecialPack1(String productId, String currency, int quantity);
}
