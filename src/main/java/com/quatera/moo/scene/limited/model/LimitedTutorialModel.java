/*
 * Supplies the limited roulette screen with a fixed tutorial roulette. Its prize list is deco 1001
 * followed by four copies of deco 3020, with zero costs, no end time and localized tutorial texts.
 * Only runSingle changes state: it sets rouletteDecos to the single deco 1001 and adds one of it
 * to the user's storage through UserDataManager. There is no Roulette record, so getRoulette
 * returns null and setRoulette ignores its argument.
 */
package com.quatera.moo.scene.limited.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.UserDataManager;

public class LimitedTutorialModel implements LimitedModelInterface {

  private final Array<LimitedItemModel> itemModels = new Array<>(true, 8, LimitedItemModel.class);
  public final Array<Shop> rouletteDecos = new Array<>(false, 8, Shop.class);
  /**
   * Deco granted by runSingle and also used as the lead prize image.
   */
  private final static int GET_DECO_ID = 1001;
  /**
   * Filler deco repeated after the granted one in the prize list.
   */
  private final static int DUMMY_DECO_ID = 3020;

  public LimitedTutorialModel() {
    setItemModels();
  }

  @Override
  public final void setItemModels() {
    // The granted deco goes first, so it sits at index 0 of getItemModels.
    final Shop supperRareDeco = ShopHolder.INSTANCE.findById(GET_DECO_ID);
    itemModels.add(new LimitedItemModel(supperRareDeco));

    // Four fillers plus the granted deco make five entries in all.
    for (int i = 0; i < 4; i++) {
      final Shop commonDeco = ShopHolder.INSTANCE.findById(DUMMY_DECO_ID);
      itemModels.add(new LimitedItemModel(commonDeco));
    }
  }

  @Override
  public boolean isRoulettePeriodOver() {
    // Never expires, so the tutorial roulette is never treated as ended.
    return false;
  }

  @Override
  public String getTitle(final RootStage rootStage) {
    return LocalizeHolder.INSTANCE.getText("roulette_text10", "");
  }

  @Override
  public String getMessage(final RootStage rootStage) {
    return LocalizeHolder.INSTANCE.getText("roulette_text12", "");
  }

  @Override
  public String getRemainingTime() {
    return "";
  }

  @Override
  public String getRemainingTimeUnit() {
    return "";
  }

  @Override
  public int getMultipleRouletteCost() {
    return 0;
  }

  @Override
  public int getSingleRouletteCost() {
    return 0;
  }

  @Override
  public long getRouletteEndMillis() {
    return 0;
  }

  @Override
  public boolean isNormalCost() {
    return true;
  }

  @Override
  public int getUnit() {
    return 0;
  }

  @Override
  public int getFirstUnit() {
    return 0;
  }

  @Override
  public String getEndDateLabel(final RootStage rootStage) {
    return "";
  }

  @Override
  public String getCharaImageKey() {
    return "limit_time_anime1";
  }

  @Override
  public String getDecoImageKey() {
    return Integer.toString(GET_DECO_ID);
  }

  @Override
  public Array<Shop> getRouletteDecos() {
    return rouletteDecos;
  }

  @Override
  public String getRareIconImageKey(final RootStage rootStage, final Shop shop) {
    return "";
  }

  @Override
  public String formatRestTime(final long futureEpochTimeMillis, final boolean isUnitOnly) {
    return "";
  }

  @Override
  public void runSingle(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
    final GameData gameData = rootStage.gameData;
    // Clearing before adding leaves exactly one deco in the result list after each call.
    rouletteDecos.clear();
    rouletteDecos.add(ShopHolder.INSTANCE.findById(GET_DECO_ID));
    // Grants one unit of the deco straight into the user's storage, without going through
    // RouletteManager.
    UserDataManager.addStorage(gameData, GET_DECO_ID, 1);
  }

  @Override
  public void runMultiple(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
  }

  @Override
  public void runTicket(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
  }


  @Override
  public Array<LimitedItemModel> getItemModels() {
    return itemModels;
  }

  @Override
  public Roulette getRoulette() {
    return null;
  }

  @Override
  public void setRoulette(final Roulette roulette) {
    // do nothing
  }

  @Override
  public boolean isNew(final GameData gameData) {
    // Always reported as new, whatever displayed_roulettes holds.
    return true;
  }

  @Override
  public boolean showsOddsDetail() {
    return false;
  }
}
