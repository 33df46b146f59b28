/*
 * Caches the Ruby products from a login response, keyed by product_id. They can then be read as an
 * id-sorted list, one at a time by product id, or as a list of product ids.
 */
package com.quatera.moo.entity.remotedata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.user.model.LoginRes;

public class RubyHolder {
    private final ObjectMap<String, Ruby> map = new ObjectMap<>(32);

    public void load(LoginRes response) {
        // Cleared first so each login replaces the previous set; if product_id repeats, the later
        // row wins.
        map.clear();
        for (Ruby ruby : response.resourceList.rubyList) {
            map.put(ruby.product_id, ruby);
        }
    }

    public Array<Ruby> findAll() {
        Array<Ruby> values = new Array<>(32);
        values.addAll(map.values().toArray());
        values.sort();
        return values;
    }

    public Ruby findByProductId(String productId) {
        if (productId == null) {
            return null;
        }
        return map.get(productId);
    }

    public Array<String> findAllProductIds() {
        return map.keys().toArray(new Array<>(false, map.size, String.class));
    }
}
