package com.quatera.moo.scene.home_storage;

import com.quatera.moo.scene.home_storage.layout.HomeStorageTab;

/**
 * Told when a storage tab is tapped.
 */
public interface HomeStorageTabCallback {
	void onTabSwitch(HomeStorageTab tab);
}
