/*
 * Holds one bingo quest row loaded from JSON static data. Each row has text and hint patterns in
 * several languages, and a QuestType enum that supplies the behavior for each quest kind. To get a
 * name or hint, the quest hands itself and the player's BingoQuestData to its QuestType, which
 * fills the localized MessageFormat pattern with target names and required_count.
 * QuestType.getEnabledTargets uses GameData to decide which target codes a kind can use right now:
 * an empty array means the kind is locked, and {0} comes from kinds that take no specific target.
 * Several constants reuse the AVAILABLE_FUNC and HOME_DECO results for their own unlock checks.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonValue;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.BingoQuestData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;
import com.quatera.moo.scene.travel.logic.TravelDataManager;

import java.text.MessageFormat;
import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BingoQuest implements Comparable<BingoQuest> {

	public int id;
	public int square_id;
	public int square_code;
	/**
	 * Stored in JSON as the int code matched by QuestType.fromValue and written back by toValue,
	 * so an unlisted code makes deserialization of the row fail.
	 */
	public QuestType quest_type;
	/** 開放されるのに必要なレベル */
	public int unlocked_lv;
	public int not_redrawn_flag;
	public int[] quest_code1;
	public int[] quest_code2;
	public int[] quest_code3;
	/**
	 * MessageFormat patterns; which placeholders get filled depends on quest_type, for example
	 * AVAILABLE_FUNC puts the function deco name in {0}.
	 */
	public String quest_text_ja;
	public String quest_text_en;
	public String quest_text_zh_tw;
	public String quest_text_th;
	/**
	 * Hint patterns; most targeted kinds fill {0} with the target's name and {1} with
	 * required_count, while kinds using the base getHint put required_count in {0}.
	 */
	public String quest_hint_ja;
	public String quest_hint_en;
	public String quest_hint_zh_tw;
	public String quest_hint_th;

	/**
	 * Formatting is delegated to the quest's type, so quest_type must be set before this is
	 * called.
	 */
	public String getName(Lang lang, BingoQuestData questData) {
		return quest_type.getName(lang, this, questData);
	}

	/**
	 * Any language other than the four listed falls back to the English pattern.
	 */
	public String getNameFormat(Lang lang) {
		switch (lang) {
			case JA:
				return quest_text_ja;
			case EN:
				return quest_text_en;
			case ZH_TW:
				return quest_text_zh_tw;
			case TH:
				return quest_text_th;
			default:
				return quest_text_en;
		}
	}

	public String getHint(Lang lang, BingoQuestData questData) {
		return quest_type.getHint(lang, this, questData);
	}

	/**
	 * Same fallback rule as getNameFormat, applied to the hint fields.
	 */
	public String getHintFormat(Lang lang) {
		switch (lang) {
			case JA:
				return quest_hint_ja;
			case EN:
				return quest_hint_en;
			case ZH_TW:
				return quest_hint_zh_tw;
			case TH:
				return quest_hint_th;
			default:
				return quest_hint_en;
		}
	}

	@Override
	public String toString() {
		return "BingoQuest {id=" + id
				+ ", square_id=" + square_id
				+ ", square_code=" + square_code
				+ ", quest_type=" + quest_type
				+ ", unlocked_lv=" + unlocked_lv
				+ ", not_redrawn_flag=" + not_redrawn_flag
				+ ", quest_code1=" + Arrays.toString(quest_code1)
				+ ", quest_code2=" + Arrays.toString(quest_code2)
				+ ", quest_code3=" + Arrays.toString(quest_code3)
				+ ", quest_text_ja=" + quest_text_ja
				+ ", quest_text_en=" + quest_text_en
				+ ", quest_hint_ja=" + quest_hint_ja
				+ ", quest_hint_en=" + quest_hint_en
				+ "}";
	}

	/**
	 * Orders quests by ascending id.
	 */
	@Override
	public int compareTo(BingoQuest o) {
		return id - o.id;
	}

	/**
	 * Each constant overrides only what differs from the defaults at the bottom of the enum.
	 * TRAVEL, LOGIN, MYSTERY_BOX, RARE_MYSTERY_BOX, DECO and REWARDED_VIDEO use the defaults
	 * throughout: candidates are passed through (or {0} when there are none), every target code is
	 * valid, the name takes no arguments, and the hint gets only required_count.
	 */
	public enum QuestType {

		/** 使用・配置クエスト */
		AVAILABLE_FUNC(10) {
			@Override
			public int[] getEnabledTargets(GameData gameData, int[] candidates) {
				// candidates is ignored, so other constants call this with null to get every
				// unlocked function deco id, in findAll order.
				Array<FunctionDeco> functionDecos = FunctionDecoHolder.INSTANCE.findAll();
				IntArray availableTargets = new IntArray();
				for (FunctionDeco functionDeco : functionDecos) {
					if (!isUnlockedFunctionDeco(gameData, functionDeco)) {
						continue;
					}
					availableTargets.add(functionDeco.id);
				}
				return availableTargets.toArray();
			}

			// Apart from function_type 1, a deco counts as unlocked once the player's function
			// level for its id is above 0.
			private boolean isUnlockedFunctionDeco(GameData gameData, FunctionDeco functionDeco) {
				if (functionDeco.function_type == 1) {
					// function_type 1 は常に解放済み扱い
					return true;
				} else {
					int level = UserDataManager.getFunctionLevel(gameData, functionDeco.id);
					return level > 0;
				}
			}

			@Override
			public boolean isValidTargetCode(BingoQuestData bingoQuestData, int targetCode) {
				// Progress counts only when the reported target is exactly the quest's
				// target_code.
				return bingoQuestData.target_code == targetCode;
			}

			@Override
			public String getName(Lang lang, BingoQuest bingoQuest, BingoQuestData bingoQuestData) {
				return super.getNameWithPlaceHolder(lang, bingoQuest, getFunctionDecoName(lang, bingoQuestData.target_code));
			}

			// Falls back to an empty string for an unknown id, so the placeholder is filled with
			// nothing instead of the pattern failing.
			private String getFunctionDecoName(Lang lang, int targetCode) {
				FunctionDeco functionDeco = FunctionDecoHolder.INSTANCE.findById(targetCode);
				return functionDeco == null ? "" : functionDeco.getName(lang);
			}

			@Override
			public String getHint(Lang lang, BingoQuest bingoQuest, BingoQuestData bingoQuestData) {
				String name = getFunctionDecoName(lang, bingoQuestData.target_code);
				return MessageFormat.format(bingoQuest.getHintFormat(lang),
						name,
						bingoQuestData.required_count);
			}
		},

		/** 特定の使用・配置クエスト */
		SPECIFIC_FUNC(11) {
			@Override
			public int[] getEnabledTargets(GameData gameData, int[] candidates) {
				// Keeps candidates in their original order, duplicates included, that are also
				// unlocked function decos; for example, candidates {3, 7} with unlocked {3, 5}
				// give {3}.
				IntArray availableTargets = getAvailableFunctionDecoIds(gameData);
				IntArray enabledCandidates = new IntArray();
				for (int candidate : candidates) {
					if (availableTargets.contains(candidate)) {
						enabledCandidates.add(candidate);
					}
				}
				return enabledCandidates.toArray();
			}

			private IntArray getAvailableFunctionDecoIds(GameData gameData) {
				int[] availableIds = AVAILABLE_FUNC.getEnabledTargets(gameData, null);
				return IntArray.with(availableIds);
			}

			@Override
			public boolean isValidTargetCode(BingoQuestData bingoQuestData, int targetCode) {
				return bingoQuestData.target_code == targetCode;
			}

			@Override
			public String getName(Lang lang, BingoQuest bingoQuest, BingoQuestData bingoQuestData) {
				// Name and hint share AVAILABLE_FUNC's formatting, so the patterns use the same
				// placeholders.
				return AVAILABLE_FUNC.getName(lang, bingoQuest, bingoQuestData);
			}

			@Override
			public String getHint(Lang lang, BingoQuest bingoQuest, BingoQuestData bingoQuestData) {
				return AVAILABLE_FUNC.getHint(lang, bingoQuest, bingoQuestData);
			}

		},

		/** 開発クエスト */
		ITEM(20) {
			@Override
			public int[] getEnabledTargets(GameData gameData, int[] candidates) {
				// Starts from the items makeable at the player's level, then drops any whose
				// producing function deco is still locked under the same rule AVAILABLE_FUNC uses.
				Array<Item> items = ItemHolder.INSTANCE.findMakeableItemsByLevel(gameData.coreData.lv);
				IntArray availableTargets = new IntArray();
				for (Item item : items) {
					if (!isUnlockedFunctionDeco(gameData, item.function_id)) {
						continue;
					}
					availableTargets.add(item.id);
				}
				return availableTargets.toArray();
			}

			private boolean isUnlockedFunctionDeco(GameData gameData, int functionDecoID) {
				FunctionDeco functionDeco = FunctionDecoHolder.INSTANCE.findById(functionDecoID);
				if (functionDeco.function_type == 1) {
					// function_type 1 は常に解放済み扱い
					return true;
				} else {
					int level = UserDataManager.getFunctionLevel(gameData, functionDecoID);
					return level > 0;
				}
			}

			@Override
			public boolean isValidTargetCode(BingoQuestData bingoQuestData, int targetCode) {
				return bingoQuestData.target_code == targetCode;
			}

			@Override
			public String getName(Lang lang, BingoQuest bingoQuest, BingoQuestData bingoQuestData) {
				return super.getNameWithPlaceHolder(lang, bingoQuest, getItemName(lang, bingoQuestData.target_code));
			}

			@Override
			public String getHint(Lang lang, BingoQuest bingoQuest, BingoQuestData bingoQuestData) {
				// The hint pattern gets the item name as {0}, required_count as {1} and the
				// producing deco's name as {2}.
				String itemName = getItemName(lang, bingoQuestData.target_code);
				String functionDecoName = getFunctionDecoNameByItemId(lang, bingoQuestData.target_code);
				return MessageFormat.format(bingoQuest.getHintFormat(lang),
						itemName,
						bingoQuestData.required_count,
						functionDecoName);
			}

			private String getFunctionDecoNameByItemId(Lang lang, int itemId) {
				Item item = ItemHolder.INSTANCE.findById(itemId);
				// -1 is passed when the item is unknown, and the lookup is then expected to yield
				// null, so the name becomes empty.
				int functionDecoId = item == null ? -1 : item.function_id;
				FunctionDeco functionDeco = FunctionDecoHolder.INSTANCE.findById(functionDecoId);
				return functionDeco == null ? "" : functionDeco.getName(lang);
			}
		},

		/** 特定の開発クエスト */
		SPECIFIC_ITEM(21) {
			@Override
			public int[] getEnabledTargets(GameData gameData, int[] candidates) {
				// Candidate ids with no Item are dropped; the rest are kept only if
				// isUnlockedProductItem accepts them.
				IntArray enabledCandidates = new IntArray();
				for (int candidate : candidates) {
					Item item = ItemHolder.INSTANCE.findById(candidate);
					if (item == null) {
						continue;
					}
					if (isUnlockedProductItem(gameData, item)) {
						enabledCandidates.add(candidate);
					}
				}
				return enabledCandidates.toArray();
			}

			// An item whose function_id is not a known deco is accepted as is; otherwise its deco
			// must be unlocked and the item must be makeable at the player's level. Both lists are
			// rebuilt for each candidate.
			private boolean isUnlockedProductItem(GameData gameData, Item item) {
				FunctionDeco functionDeco = FunctionDecoHolder.INSTANCE.findById(item.function_id);
				if (functionDeco == null) {
					// function_decoに無い場合は判定せず有効とする
					return true;
				} else {
					IntArray availableFunctionIds = getAvailableFunctionDecoIds(gameData);
					if (!availableFunctionIds.contains(item.function_id)) {
						return false;
					}
					IntArray makeableItemIds = getMakeableItemIds(gameData);
					if (!makeableItemIds.contains(item.id)) {
						return false;
					}
					return true;
				}
			}

			private IntArray getAvailableFunctionDecoIds(GameData gameData) {
				int[] availableIds = AVAILABLE_FUNC.getEnabledTargets(gameData, null);
				return IntArray.with(availableIds);
			}

			private IntArray getMakeableItemIds(GameData gameData) {
				Array<Item> items = ItemHolder.INSTANCE.findMakeableItemsByLevel(gameData.coreData.lv);
				IntArray itemIds = new IntArray();
				for (Item item : items) {
					itemIds.add(item.id);
				}
				return itemIds;
			}

			@Override
			public boolean isValidTargetCode(BingoQuestData bingoQuestData, int targetCode) {
				return bingoQuestData.target_code == targetCode;
			}

			@Override
			public String getName(Lang lang, BingoQuest bingoQuest, BingoQuestData bingoQuestData) {
				return super.getNameWithPlaceHolder(lang, bingoQuest, getItemName(lang, bingoQuestData.target_code));
			}

			@Override
			public String getHint(Lang lang, BingoQuest bingoQuest, BingoQuestData bingoQuestData) {
				String itemName = getItemName(lang, bingoQuestData.target_code);
				return MessageFormat.format(bingoQuest.getHintFormat(lang),
						itemName,
						bingoQuestData.required_count);
			}
		},

		/** 冒険クエスト */
		ADVENTURE(30) {
			@Override
			public int[] getEnabledTargets(GameData gameData, int[] candidates) {
				// Returns a single 0 target when adventure is unlocked and nothing when it is not;
				// target codes are not checked, because the base isValidTargetCode accepts any
				// value.
				return AdventureCharaQuestDataManager.isUnlocked(gameData) ? new int[]{0} : new int[0];
			}
		},

		/** 旅行クエスト */
		TRAVEL(40),

		/** 旅行クエスト */
		AVAILABLE_TRAVEL(50) {
			@Override
			public int[] getEnabledTargets(GameData gameData, int[] candidates) {
				// Ignores candidates and returns the id of each unlocked explore, in the order
				// TravelDataManager gives them.
				Array<Explore> explores = TravelDataManager.getUnlockedExplores(gameData);
				int[] enabledCandidates = new int[explores.size];
				for (int i = 0; i < explores.size; ++i) {
					Explore explore = explores.get(i);
					enabledCandidates[i] = explore.id;
				}
				return enabledCandidates;
			}

			@Override
			public boolean isValidTargetCode(BingoQuestData bingoQuestData, int targetCode) {
				return bingoQuestData.target_code == targetCode;
			}

			// Only the hint names the explore; the name uses the base no-argument formatting.
			@Override
			public String getHint(Lang lang, BingoQuest bingoQuest, BingoQuestData bingoQuestData) {
				String name = getExploreName(lang, bingoQuestData.target_code);
				return MessageFormat.format(bingoQuest.getHintFormat(lang),
						name,
						bingoQuestData.required_count);
			}

			private String getExploreName(Lang lang, int targetCode) {
				Explore explore = ExploreHolder.INSTANCE.findById(targetCode);
				return explore == null ? "" : explore.getName(lang);
			}
		},

		/** ディナークエスト */
		PARTY(60) {
			@Override
			public int[] getEnabledTargets(GameData gameData, int[] candidates) {
				Setting setting = SettingHolder.INSTANCE.getSetting();
				// Unlocked once the player's level reaches the setting's dinner_unlock_lv; for
				// example, with an unlock level of 10, level 10 qualifies and level 9 does not.
				boolean unlocked = gameData.coreData.lv >= setting.dinner_unlock_lv;
				return unlocked ? new int[]{0} : new int[0];
			}
		},

		/** 自由設計クエスト */
		HOME_DECO(70) {
			@Override
			public int[] getEnabledTargets(GameData gameData, int[] candidates) {
				// Unlocked once the home tutorial story's progress reaches 100.
				boolean unlocked = UserDataManager.getStoryProgress(gameData, HomeScene.HOME_TUTORIAL_STORY_ID) >= 100;
				return unlocked ? new int[]{0} : new int[0];
			}
		},

		/** 特定の自由設計クエスト */
		AVAILABLE_HOME_DECO(80) {
			@Override
			public int[] getEnabledTargets(GameData gameData, int[] candidates) {
				// Uses HOME_DECO only as a gate; an empty result there means this kind is locked
				// too, whatever the candidates are.
				int[] homeDecoTargets = HOME_DECO.getEnabledTargets(gameData, candidates);
				if (homeDecoTargets.length == 0) {
					return new int[0];
				}
				return getEnabledCreateTypeIds(gameData);
			}

			// Collects each CreateType whose category is unlocked, skipping those for which
			// isSnufkin returns true.
			private int[] getEnabledCreateTypeIds(GameData gameData) {
				IntArray enabledCandidates = new IntArray();
				Array<CreateType> allCreateTypes = CreateTypeHolder.INSTANCE.findAll();
				for (CreateType createType : allCreateTypes) {
					if (!HomeCreateCategoryModel.isUnlockCategory(gameData, createType)) {
						continue;
					}
					if (HomeCreateCategoryModel.isSnufkin(createType)) {
						continue;
					}
					enabledCandidates.add(createType.id);
				}
				return enabledCandidates.toArray();
			}

			@Override
			public boolean isValidTargetCode(BingoQuestData bingoQuestData, int targetCode) {
				return bingoQuestData.target_code == targetCode;
			}

			@Override
			public String getHint(Lang lang, BingoQuest bingoQuest, BingoQuestData bingoQuestData) {
				String name = getCharaName(lang, bingoQuestData.target_code);
				return MessageFormat.format(bingoQuest.getHintFormat(lang),
						name,
						bingoQuestData.required_count);
			}

			// The hint shows the name of the Chara linked through the create type's character_id;
			// a missing link at either step gives an empty string.
			private String getCharaName(Lang lang, int targetCode) {
				CreateType createType = CreateTypeHolder.INSTANCE.findById(targetCode);
				if (createType == null) {
					return "";
				}
				Chara chara = CharaHolder.INSTANCE.findById(createType.character_id);
				return chara == null ? "" : chara.getName(lang);
			}
		},

		/** ログインクエスト */
		LOGIN(90),

		/** ミステリーボックス */
		MYSTERY_BOX(100),

		/** レアミステリーボックス */
		RARE_MYSTERY_BOX(110),

		/** にょろ島クエスト */
		NYORO_BOX(120) {
			@Override
			public int[] getEnabledTargets(GameData gameData, int[] candidates) {
				// A single 0 target is offered only when canGoToNyoroIslandByShipOnFarm allows it.
				return AdventureCharaQuestDataManager.canGoToNyoroIslandByShipOnFarm(gameData) ? new int[]{0} : new int[0];
			}
		},

		/** デコクエスト */
		DECO(130),

		/** 特定のデコクエスト */
		SPECIFIC_DECO(131) {
			@Override
			public int[] getEnabledTargets(GameData gameData, int[] candidates) {
				// Keeps candidate shop ids whose unlocked_lv is at most the player's level; ids
				// with no Shop are dropped.
				IntArray enabledCandidates = new IntArray();
				for (int candidate : candidates) {
					Shop shop = ShopHolder.INSTANCE.findById(candidate);
					if (shop == null) {
						continue;
					}
					if (shop.unlocked_lv <= gameData.coreData.lv) {
						enabledCandidates.add(candidate);
					}
				}
				return enabledCandidates.toArray();
			}

			@Override
			public boolean isValidTargetCode(BingoQuestData bingoQuestData, int targetCode) {
				return bingoQuestData.target_code == targetCode;
			}

			@Override
			public String getHint(Lang lang, BingoQuest bingoQuest, BingoQuestData bingoQuestData) {
				// The shop name is passed as both {0} and {2}, so a pattern can show it in either
				// or both places.
				String shopName = getShopName(lang, bingoQuestData.target_code);
				return MessageFormat.format(bingoQuest.getHintFormat(lang),
						shopName,
						bingoQuestData.required_count,
						shopName);
			}

			private String getShopName(Lang lang, int targetCode) {
				Shop shop = ShopHolder.INSTANCE.findById(targetCode);
				return shop == null ? "" : shop.getName(lang);
			}
		},

		/** 動画クエスト */
		REWARDED_VIDEO(140);

		private final int value;

		/**
		 * value is the numeric code used in JSON and must be unique for fromValue to map it back.
		 */
		QuestType(int value) {
			this.value = value;
		}

		@JsonCreator
		public static QuestType fromValue(int value) {
			for (QuestType questType : values()) {
				if (questType.value == value) {
					return questType;
				}
			}
			throw new IllegalArgumentException("invalid value: " + value);
		}

		@JsonValue
		public int toValue() {
			return value;
		}

		/**
		 * Default for untargeted kinds: any reported target code counts toward progress.
		 */
		public boolean isValidTargetCode(BingoQuestData bingoQuestData, int targetCode) {
			return true;
		}

		/**
		 * QuestType に対する有効なターゲットID (ターゲットコード) を返す
		 *
		 * @param gameData   unlocked 判定に使用
		 * @param candidates ターゲットIDの候補 (null または空の場合は {0} を返す)
		 * @return 有効なIDの配列を返す
		 */
		public int[] getEnabledTargets(GameData gameData, int[] candidates) {
			return candidates == null || candidates.length == 0 ? new int[]{0} : candidates;
		}

		public String getName(Lang lang, BingoQuest bingoQuest, BingoQuestData bingoQuestData) {
			// Formatted with an empty argument list so the pattern's MessageFormat quoting is
			// still applied.
			return MessageFormat.format(bingoQuest.getNameFormat(lang), new Object[0]);
		}

		protected String getNameWithPlaceHolder(Lang lang, BingoQuest bingoQuest, Object arg) {
			return MessageFormat.format(bingoQuest.getNameFormat(lang),
					arg);
		}

		/**
		 * Default hint fills {0} with required_count.
		 */
		public String getHint(Lang lang, BingoQuest bingoQuest, BingoQuestData bingoQuestData) {
			return MessageFormat.format(bingoQuest.getHintFormat(lang),
					bingoQuestData.required_count);
		}

		/**
		 * Shared by ITEM and SPECIFIC_ITEM; returns an empty string when the item id is unknown.
		 */
		protected String getItemName(Lang lang, int itemId) {
			Item item = ItemHolder.INSTANCE.findById(itemId);
			return item == null ? "" : item.getName(lang);
		}

	}
}
