/*
 * Declares everything the limited roulette screen reads or triggers. This covers the roulette data
 * with its item and deco lists, texts and image keys, the remaining time and period checks, costs
 * and units, and the three ways to spin. An implementation can therefore be swapped without the
 * screen changing.
 */
package com.quatera.moo.scene.limited.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.RootStage;

/**
 * A roulette shown on the limited screen: the real one (LimitedModel) or the tutorial one
 * (LimitedTutorialModel).
 */
public interface LimitedModelInterface {
  Roulette getRoulette();

  void setRoulette(Roulette roulette);

  void setItemModels();

  Array<LimitedItemModel> getItemModels();

  Array<Shop> getRouletteDecos();

  String getTitle(RootStage rootStage);

  String getMessage(RootStage rootStage);

  String getEndDateLabel(RootStage rootStage);

  String getCharaImageKey();

  String getDecoImageKey();

  String getRareIconImageKey(RootStage rootStage, Shop shop);

  String getRemainingTime();

  String getRemainingTimeUnit();

  String formatRestTime(long futureEpochTimeMillis, boolean isUnitOnly);

  long getRouletteEndMillis();

  boolean isRoulettePeriodOver();

  boolean isNew(GameData gameData);

  boolean isNormalCost();

  boolean showsOddsDetail();

  int getFirstUnit();

  int getUnit();

  int getSingleRouletteCost();

  int getMultipleRouletteCost();

  /**
   * The three run methods return nothing and report only through the two runnables, so a caller
   * must continue its flow inside them.
   */
  void runSingle(RootStage rootStage, Runnable onSuccess, Runnable onFailure);

  void runMultiple(RootStage rootStage, Runnable onSuccess, Runnable onFailure);

  void runTicket(RootStage rootStage, Runnable onSuccess, Runnable onFailure);
}
