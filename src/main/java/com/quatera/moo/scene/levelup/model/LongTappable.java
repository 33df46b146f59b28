package com.quatera.moo.scene.levelup.model;

import com.quatera.moo.constant.Lang;

/**
 * Something whose name and detail the balloon shows on a long tap.
 */
public interface LongTappable {
    String getName(Lang lang) throws UnsupportedOperationException;

    String getDetail(Lang lang) throws UnsupportedOperationException;
}
