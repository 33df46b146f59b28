package com.quatera.moo.framework.iap;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * Answer of IapManager#queryPriceStrings: onResult gets the display price of each product found
 * (product id to formatted price), onFailure is called when the prices could not be read.
 */
public interface QueryCallback {
    void onResult(ObjectMap<String, String> queryResult);

    void onFailure();
}
