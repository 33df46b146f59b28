/*
 * Loads function_deco records via the inherited holder and keeps a second index by shop_id, filled
 * in load and read by findByShopId.
 */
package com.quatera.moo.entity.staticdata;

import java.io.IOException;
import java.util.HashMap;

public class FunctionDecoHolder extends AbstractHolder<FunctionDeco> {
  public FunctionDecoHolder() {
    super("function_deco", FunctionDeco.class);
  }

  public static final FunctionDecoHolder INSTANCE = new FunctionDecoHolder();

  private final HashMap<Integer, FunctionDeco> shopMap = new HashMap<>();

  @Override
  public void load() throws IOException {
    super.load();
    for (final FunctionDeco functionDeco : map.values()) {
      // When shop_ids are duplicated, the record visited last in map order wins.
      shopMap.put(functionDeco.shop_id, functionDeco);
    }
  }

  public FunctionDeco findByShopId(final int shopId) {
    // Null when nothing matches, including before load has run.
    return shopMap.get(shopId);
  }
}
