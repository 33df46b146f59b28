/*
 * Filter selection button for the exchange screen; it offers every SdecoTicketExchangeListFilter
 * in declaration order, marks the current one and uses a localized title. The class is abstract,
 * so a subclass completes it.
 */
package com.quatera.moo.scene.squareshop.component.exchange;

import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.squareshop.component.ListFilterSelectButton;

/**
 * スクエアショップ交換一覧画面のフィルタ用ボタン.
 */
public abstract class SdecoTicketExchangeListFilterButton extends ListFilterSelectButton<SdecoTicketExchangeListFilter> {
  public SdecoTicketExchangeListFilterButton(RootStage rootStage, SceneObject parent, SdecoTicketExchangeListFilter currentFilter) {
    super(rootStage, parent, SdecoTicketExchangeListFilter.values(), currentFilter, LocalizeHolder.INSTANCE.getText("squaretrade_text4"));
  }
}
