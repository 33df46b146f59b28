/*
 * Does nothing: the constructor ignores its arguments and showOffers returns without effect, so no
 * Metaps offers appear.
 */
package com.quatera.moo.ad;

import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.MetapsManager;

public class MetapsManagerImpl implements MetapsManager {

    public MetapsManagerImpl(AndroidLauncher androidLauncher, RootStage rootStage) {
    }

    @Override
    public void showOffers() {
    }
}
