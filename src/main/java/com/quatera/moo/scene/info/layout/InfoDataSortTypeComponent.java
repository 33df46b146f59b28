/*
 * Provides the four sort choices for InfoData lists and the comparators behind them. Each
 * InfoDataSortType pairs one of two comparators with a reverse flag and a localized name. The
 * constructor passes the four types to SortTypeComponent in menu order, along with the default
 * type. The two reverse variants reuse the same comparators as their forward forms and differ only
 * in the flag.
 */
package com.quatera.moo.scene.info.layout;

import com.quatera.moo.component.SortTypeComponent;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;

import java.util.Comparator;

public abstract class InfoDataSortTypeComponent extends SortTypeComponent<InfoDataSortTypeComponent.InfoDataSortType> {

	public InfoDataSortTypeComponent(RootStage rootStage, InfoDataSortType defaultSortType) {
		super(rootStage, defaultSortType, new InfoDataSortType[]{
						InfoDataSortType.NORMAL,
						InfoDataSortType.NORMAL_REVERSE,
						InfoDataSortType.ITEM_CATEGORY,
						InfoDataSortType.ITEM_CATEGORY_REVERSE,
				}, 17
		);
	}

	public enum InfoDataComparator implements Comparator<InfoData> {
		// 通常

		NORMAL {
					@Override
					public int compare(InfoData o1, InfoData o2) {
						// Each creation time is widened to long before the multiply, so the
						// arithmetic runs in 64 bits. Only the sign of the difference is returned,
						// which puts the earliest entries first.
						long diff = o1.createDateTime * (long) 1000 - o2.createDateTime * (long) 1000;
						return diff == 0 ? 0 : diff < 0 ? -1 : 1;
					}
				},

		// アイテムカテゴリ
		ITEM_CATEGORY {
			// Orders by reward-type group first, then by reward id within a group; entries with
			// the same group and the same id compare as 0.
			@Override
			public int compare(InfoData o1, InfoData o2) {
				int p1 = getRewardTypePriority(o1);
				int p2 = getRewardTypePriority(o2);
				if (p1 < p2) {
					return -1;
				} else if (p1 > p2) {
					return 1;
				}

				float k1 = getRewardIdPriority(o1);
				float k2 = getRewardIdPriority(o2);
				if (k1 < k2) {
					return -1;
				} else if (k1 > k2) {
					return 1;
				}

				return 0;
			}

			private int getRewardTypePriority(InfoData data) {
				// Eight item-like types share group 0, so they are ordered among themselves only
				// by id. Any unlisted type gets Integer.MAX_VALUE and sorts after every listed
				// group.
				switch (data.rewardType) {
					default:
						return Integer.MAX_VALUE;
					case InfoData.RewardType.ITEM:
					case InfoData.RewardType.EXPANSION:
					case InfoData.RewardType.DINNER:
					case InfoData.RewardType.MATERIAL:
					case InfoData.RewardType.BG_COLOR_CHANGE_ITEM:
					case InfoData.RewardType.ISLAND_EXPANSION:
					case InfoData.RewardType.SP_TICKET:
					case InfoData.RewardType.SQUARE_TRADE_TICKET:
						return 0;
					case InfoData.RewardType.DECO:
						return 1;
					case InfoData.RewardType.SQUARE_DECO:
						return 2;
					case InfoData.RewardType.HOME_DECO:
						return 3;
					case InfoData.RewardType.HOME_BG_DECO:
						return 4;
					case InfoData.RewardType.ICON:
						return 5;
					case InfoData.RewardType.RUBY:
						return 6;
					case InfoData.RewardType.ROULETTE_TICKET:
						return 7;
					case InfoData.RewardType.SHELL:
						return 8;
					case InfoData.RewardType.XP:
						return 9;
				}
			}

			private float getRewardIdPriority(InfoData data) {
				// Reward id 11101 of type ITEM or ISLAND_EXPANSION is ranked as 10003.5. This
				// places it between ids 10003 and 10004 instead of at its own id.
				if ((data.rewardType == InfoData.RewardType.ITEM
					|| data.rewardType == InfoData.RewardType.ISLAND_EXPANSION)
					&& data.rewardId == 11101) {
					return 10003.5f;
				}

				return (float) data.rewardId;
			}
		}
	}

	public enum InfoDataSortType implements SortTypeComponent.SortType {
		NORMAL(InfoDataComparator.NORMAL, false) {
			@Override
			public String getSortName() {
				return LocalizeHolder.INSTANCE.getText("in_sort1");
			}
		},

		NORMAL_REVERSE(InfoDataComparator.NORMAL, true) {
			@Override
			public String getSortName() {
				return LocalizeHolder.INSTANCE.getText("in_sort2");
			}
		},

		ITEM_CATEGORY(InfoDataComparator.ITEM_CATEGORY, false) {
			@Override
			public String getSortName() {
				return LocalizeHolder.INSTANCE.getText("in_sort3");
			}
		},

		ITEM_CATEGORY_REVERSE(InfoDataComparator.ITEM_CATEGORY, true) {
			@Override
			public String getSortName() {
				return LocalizeHolder.INSTANCE.getText("in_sort4");
			}
		};

		/**
		 * The comparator and reverse flag are fixed for each constant; the comparator alone sorts
		 * in ascending order.
		 */
		public final InfoDataComparator comparator;
		public final boolean reverse;

		InfoDataSortType(final InfoDataComparator comparator, boolean reverse) {
			this.comparator = comparator;
			this.reverse = reverse;
		}
	}
}
