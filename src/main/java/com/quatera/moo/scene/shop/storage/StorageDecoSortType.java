/*
 * Six orderings for storage cells, each a Comparator paired with the localized label that the sort
 * selector shows. NORMAL sorts by the shop entry's orders field ascending, KIND by tab priority
 * and NAME by sort name. Each _REVERSE constant flips the sign of its forward counterpart. KIND
 * falls back to NORMAL for items whose tabs rank equally.
 */
package com.quatera.moo.scene.shop.storage;

import com.quatera.moo.component.SortTypeComponent;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.UserDataManager;

import java.util.Comparator;

public enum StorageDecoSortType implements Comparator<StorageDecoComponent>, SortTypeComponent.SortType {
	NORMAL {
		@Override
		public int compare(StorageDecoComponent o1, StorageDecoComponent o2) {
			int order1 = o1.getShopItemModel().shop.orders;
			int order2 = o2.getShopItemModel().shop.orders;
			if (order1 < order2) {
				return -1;
			} else if (order1 > order2) {
				return 1;
			}
			return 0;
		}

		@Override
		public String getSortName() {
			return LocalizeHolder.INSTANCE.getText("wh_sort1");
		}
	},
	NORMAL_REVERSE {
		@Override
		public int compare(StorageDecoComponent o1, StorageDecoComponent o2) {
			int order1 = o1.getShopItemModel().shop.orders;
			int order2 = o2.getShopItemModel().shop.orders;
			if (order1 < order2) {
				return 1;
			} else if (order1 > order2) {
				return -1;
			}
			return 0;
		}

		@Override
		public String getSortName() {
			return LocalizeHolder.INSTANCE.getText("wh_sort2");
		}
	},
	KIND {
		@Override
		public int compare(StorageDecoComponent a, StorageDecoComponent b) {
			boolean a_hatake = isHatake(a);
			boolean b_hatake = isHatake(b);

			// Items whose id equals UserDataManager.HATAKE_ID sort ahead of all others. Other
			// items are ordered by tab priority, then by orders.
			if (a_hatake && b_hatake) {
				return 0;
			} else if (a_hatake) {
				return -1;
			} else if (b_hatake) {
				return 1;
			}

			int i = compareTabNumber(a.getShopItemModel().shop.tab_number, b.getShopItemModel().shop.tab_number);
			if (i == 0) {
				return NORMAL.compare(a, b);
			} else {
				return i;
			}
		}

		private boolean isHatake(StorageDecoComponent a) {
			return a.getShopItemModel().shop.id == UserDataManager.HATAKE_ID;
		}

		private int compareTabNumber(int a_tab, int b_tab) {
			int ap = getPriority(a_tab);
			int bp = getPriority(b_tab);
			if (ap < bp) {
				return -1;
			} else if (ap > bp) {
				return 1;
			}
			return 0;
		}

		private int getPriority(int tabNumber) {
			// An entry's position in this array is its priority: tab 3 comes first, 2 second and 1
			// third, with 5 last at index 7.
			final int[] priority = {3, 2, 1, 4, 0, 6, 7, 5};
			for (int i = 0; i < priority.length; i++) {
				if (tabNumber == priority[i]) {
					return i;
				}
			}
			Logger.debug("登録されていないタブ番号のショップアイテムが検知されました");
			// Tabs missing from the table rank after every listed tab.
			return Integer.MAX_VALUE;
		}

		@Override
		public String getSortName() {
			return LocalizeHolder.INSTANCE.getText("wh_sort3");
		}
	},
	KIND_REVERSE {
		@Override
		public int compare(StorageDecoComponent a, StorageDecoComponent b) {
			// Only the sign is flipped, so items that KIND ranks equal stay equal.
			int ret = KIND.compare(a, b);
			if (ret < 0) {
				return 1;
			} else if (ret > 0) {
				return -1;
			}
			return 0;
		}

		@Override
		public String getSortName() {
			return LocalizeHolder.INSTANCE.getText("wh_sort4");
		}
	},
	NAME {
		@Override
		public int compare(StorageDecoComponent a, StorageDecoComponent b) {
			// Plain String.compareTo, so the order follows the UTF-16 code units of the
			// language-specific sort name, not a locale collator.
			return a.getNameForSort().compareTo(b.getNameForSort());
		}

		@Override
		public String getSortName() {
			return LocalizeHolder.INSTANCE.getText("wh_sort5");
		}
	},
	NAME_REVERSE {
		@Override
		public int compare(StorageDecoComponent a, StorageDecoComponent b) {
			int ret = NAME.compare(a, b);
			if (ret < 0) {
				return 1;
			} else if (ret > 0) {
				return -1;
			}
			return 0;
		}

		@Override
		public String getSortName() {
			return LocalizeHolder.INSTANCE.getText("wh_sort6");
		}
	},
}
