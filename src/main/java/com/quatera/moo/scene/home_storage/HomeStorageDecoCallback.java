package com.quatera.moo.scene.home_storage;

import com.quatera.moo.scene.home_storage.layout.HomeStorageDeco;

/**
 * Told when a deco cell of the storage, or its info icon, is tapped.
 */
public interface HomeStorageDecoCallback {
	void onClickDeco(HomeStorageDeco deco);

	void onClickInfoIcon(HomeStorageDeco deco);
}
