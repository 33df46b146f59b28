package com.quatera.moo.scene.squareshop;

import com.badlogic.gdx.utils.Array;

/**
 * A named filter over an Array of T.
 */
public interface ListFilter<T> {
    /**
     * リストに対しフィルター処理を行います。
     * @param target フィルター処理をするリスト
     * @return フィルター処理後のリスト
     */
    Array<T> filter(Array<T> target);

    String getFilterName();
}
