/*
 * Lists the ticket filters offered on the exchange screen. Each constant selects models by the
 * ticket type they need and takes its label from the localization table by key. ALL_PASS keeps
 * every model, and each other constant keeps only the models whose required ticket type equals the
 * matching SdecoTicketType.
 */
package com.quatera.moo.scene.squareshop.component.exchange;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.logic.SdecoTicketExchangeManager;
import com.quatera.moo.scene.squareshop.ListFilter;
import com.quatera.moo.scene.squareshop.model.SdecoTicketExchangeModel;

/**
 * 交換に必要なチケットの種類でリストを絞りこむフィルタの内容を表す列挙型。
 */
public enum SdecoTicketExchangeListFilter implements ListFilter<SdecoTicketExchangeModel> {
  ALL_PASS {
    @Override
    public Array<SdecoTicketExchangeModel> filter(Array<SdecoTicketExchangeModel> allItems) {
      // Returns a new array holding all the items, so callers can change the result without
      // touching the input.
      return new Array<>(allItems);
    }
    @Override
    public String getFilterName() {
      return LocalizeHolder.INSTANCE.getText("squaretrade_text5");
    }
  },
  NORMAL {
    @Override
    public Array<SdecoTicketExchangeModel> filter(Array<SdecoTicketExchangeModel> allItems) {
      // Builds a new array in input order; an empty input or no match gives an empty array.
      final Array<SdecoTicketExchangeModel> filtered = new Array<>();
      for (SdecoTicketExchangeModel model : allItems) {
        if (model.getNecessaryTicketType() == SdecoTicketExchangeManager.SdecoTicketType.NORMAL) {
          filtered.add(model);
        }
      }
      return filtered;
    }
    @Override
    public String getFilterName() {
      return LocalizeHolder.INSTANCE.getText("squaretrade_text6");
    }
  },
  RARE {
    @Override
    public Array<SdecoTicketExchangeModel> filter(Array<SdecoTicketExchangeModel> allItems) {
      // Same selection as NORMAL, but matching the RARE ticket type.
      final Array<SdecoTicketExchangeModel> filtered = new Array<>();
      for (SdecoTicketExchangeModel model : allItems) {
        if (model.getNecessaryTicketType() == SdecoTicketExchangeManager.SdecoTicketType.RARE) {
          filtered.add(model);
        }
      }
      return filtered;
    }
    @Override
    public String getFilterName() {
      return LocalizeHolder.INSTANCE.getText("squaretrade_text7");
    }
  },
  SUPER_RARE {
    @Override
    public Array<SdecoTicketExchangeModel> filter(Array<SdecoTicketExchangeModel> allItems) {
      // Same selection as NORMAL, but matching the SUPER_RARE ticket type.
      final Array<SdecoTicketExchangeModel> filtered = new Array<>();
      for (SdecoTicketExchangeModel model : allItems) {
        if (model.getNecessaryTicketType() == SdecoTicketExchangeManager.SdecoTicketType.SUPER_RARE) {
          filtered.add(model);
        }
      }
      return filtered;
    }
    @Override
    public String getFilterName() {
      return LocalizeHolder.INSTANCE.getText("squaretrade_text8");
    }
  }
}
