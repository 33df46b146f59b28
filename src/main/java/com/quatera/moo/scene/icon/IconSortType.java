/*
 * Sort orders offered on the icon screen, each a comparator over IconModel with a localized label.
 * NUMBER orders by icon_priority ascending, CHARA by icon_type and then icon_priority, NEW by
 * obtainedOrderPriority descending and OLD by it ascending. The labels are fetched once when the
 * enum class is initialized, so they keep the localization that was loaded at that moment.
 */
package com.quatera.moo.scene.icon;

import com.quatera.moo.component.SortTypeComponent;
import com.quatera.moo.entity.staticdata.LocalizeHolder;

import java.util.Comparator;

public enum IconSortType implements Comparator<IconModel>, SortTypeComponent.SortType {
	NUMBER(LocalizeHolder.INSTANCE.getText("icon_sort_condition1")) {
		@Override
		public int compare(IconModel o1, IconModel o2) {
			if (o1.mainInfo.icon_priority < o2.mainInfo.icon_priority) {
				return -1;
			} else if (o1.mainInfo.icon_priority > o2.mainInfo.icon_priority) {
				return 1;
			}
			return 0;
		}
	},
	CHARA(LocalizeHolder.INSTANCE.getText("icon_sort_condition2")) {
		@Override
		public int compare(IconModel o1, IconModel o2) {
			// Icon type is the primary key, and priority only breaks ties within one type; for
			// example, type 1 with priority 9 sorts before type 2 with priority 1.
			if(o1.mainInfo.icon_type < o2.mainInfo.icon_type){
				return -1;
			}else if(o1.mainInfo.icon_type > o2.mainInfo.icon_type){
				return 1;
			}
			if(o1.mainInfo.icon_priority < o2.mainInfo.icon_priority){
				return -1;
			}else if(o1.mainInfo.icon_priority > o2.mainInfo.icon_priority){
				return 1;
			}
			return 0;
		}
	},
	NEW(LocalizeHolder.INSTANCE.getText("icon_sort_condition3")) {
		@Override
		public int compare(IconModel o1, IconModel o2) {
			// The comparisons are reversed so the highest obtainedOrderPriority comes first.
			if (o1.obtainedOrderPriority > o2.obtainedOrderPriority) {
				return -1;
			} else if(o1.obtainedOrderPriority < o2.obtainedOrderPriority){
				return 1;
			}
			return 0;
		}
	},
	OLD(LocalizeHolder.INSTANCE.getText("icon_sort_condition4")) {
		@Override
		public int compare(IconModel o1, IconModel o2) {
			if (o1.obtainedOrderPriority < o2.obtainedOrderPriority) {
				return -1;
			} else if(o1.obtainedOrderPriority > o2.obtainedOrderPriority){
				return 1;
			}
			return 0;
		}
	};

	private final String sortName;

	IconSortType(String sortName){

		this.sortName = sortName;
	}

	@Override
	public String getSortName(){
		return sortName;
	}

}
