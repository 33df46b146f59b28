/*
 * Grid list for the ticket exchange screen; it fixes the item type to SdecoTicketExchangeListItem
 * and passes the stage and height on to GridListComponent.
 */
package com.quatera.moo.scene.squareshop.component.exchange;

import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.squareshop.component.GridListComponent;

/**
 * スクエアショップ交換一覧画面内のリスト.
 * 単なる GridListComponent のインスタンス。
 */
public class SdecoTicketExchangeListComponent extends GridListComponent<SdecoTicketExchangeListItem> {
  public SdecoTicketExchangeListComponent(RootStage rootStage, float height) {
    super(rootStage, height);
  }
}
