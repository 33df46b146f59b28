/*
 * Filter picker for the square shop list. It offers every SquareShopListFilter value in
 * declaration order, ALL_PASS first, starts on the given filter and shows a localized title.
 */
package com.quatera.moo.scene.squareshop.component.deploy;

import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.squareshop.component.ListFilterSelectButton;

public abstract class SquareShopListFilterButton extends ListFilterSelectButton<SquareShopListFilter> {

    public SquareShopListFilterButton(RootStage rootStage, SceneObject parentScreen, SquareShopListFilter initialFilter) {
        super(rootStage, parentScreen, SquareShopListFilter.values(), initialFilter, LocalizeHolder.INSTANCE.getText("square_text14"));
    }

}
