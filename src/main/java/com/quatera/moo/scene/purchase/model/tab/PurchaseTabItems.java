package com.quatera.moo.scene.purchase.model.tab;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.iap.IapManager;

/**
 * Builds the items of one purchase tab.
 */
public interface PurchaseTabItems {
    Array<PurchaseItemModel> setup(IapManager iapManager);
}
