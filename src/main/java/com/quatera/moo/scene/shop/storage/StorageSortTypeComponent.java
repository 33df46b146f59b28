/*
 * Sort selector for the storage list. It hands the default order and all six StorageDecoSortType
 * constants, each forward order followed by its reverse, to the generic SortTypeComponent base.
 */
package com.quatera.moo.scene.shop.storage;

import com.quatera.moo.component.SortTypeComponent;
import com.quatera.moo.framework.RootStage;

public abstract class StorageSortTypeComponent extends SortTypeComponent<StorageDecoSortType> {

	public StorageSortTypeComponent(final RootStage rootStage, StorageDecoSortType defType) {
		super(rootStage, defType, new StorageDecoSortType[]{
				StorageDecoSortType.NORMAL,
				StorageDecoSortType.NORMAL_REVERSE,
				StorageDecoSortType.KIND,
				StorageDecoSortType.KIND_REVERSE,
				StorageDecoSortType.NAME,
				StorageDecoSortType.NAME_REVERSE
		}, 17);
	}
}
