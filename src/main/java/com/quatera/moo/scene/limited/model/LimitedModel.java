/*
 * Backs one time-limited roulette with its Roulette record. The constructor resolves each prize
 * item id through ShopHolder into a LimitedItemModel, and the getters turn the record's end time,
 * costs and localized text into display values. The run methods hand the draw to RouletteManager;
 * on success they refill rouletteDecos with the won decos on the game thread and then call the
 * caller's success callback, so getRouletteDecos holds the new result only once that callback has
 * run.
 */
package com.quatera.moo.scene.limited.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.deco.model.Item;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.RouletteManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LimitedModel implements LimitedModelInterface {
  /**
   * Slot index of this roulette; only getCharaImageKey reads it.
   */
  private final int position;
  /**
   * Ordered prize list, built once in the constructor from roulette.itemSets.
   */
  public final Array<LimitedItemModel> itemModels = new Array<>(true, 8, LimitedItemModel.class);
  /**
   * Decos won by the latest successful draw; each success replaces the contents rather than
   * appending.
   */
  public final Array<Shop> rouletteDecos = new Array<>(false, 8, Shop.class);
  public Roulette roulette;
  /**
   * Shop.rare codes for the RARE and SUPER_RARE tiers, also read by LimitedItemModel.getRarity.
   */
  public static final int RARE = 2;
  public static final int SUPER_RARE = 3;

  public LimitedModel(final Roulette roulette, final int position) {
    this.roulette = roulette;
    this.position = position;
    // setItemModels appends without clearing, so calling it a second time would add every prize
    // again.
    setItemModels();
  }

  @Override
  public final void setItemModels() {
    for (final Item item : roulette.itemSets.items) {
      final Shop shop = ShopHolder.INSTANCE.findById(item.id);
      final LimitedItemModel itemModel = new LimitedItemModel(shop);
      itemModels.add(itemModel);
    }
  }

  @Override
  public boolean isRoulettePeriodOver() {
    // 60sec 遊び
    final long futureEpochTime = getRouletteEndMillis() + 1000L * 60L;
    final long currentEpochTime = System.currentTimeMillis();
    // Example: endDate 1000 s becomes 1,000,000 ms plus 60,000 ms of grace, so the period counts
    // as over from 1,060,000 ms on.
    return currentEpochTime >= futureEpochTime;
  }

  @Override
  public String getTitle(final RootStage rootStage) {
    final Lang lang = rootStage.gameData.sessionData.lang;
    return roulette.getTitle(lang);
  }

  @Override
  public String getMessage(final RootStage rootStage) {
    final Lang lang = rootStage.gameData.sessionData.lang;
    return roulette.getMessage(lang);
  }

  @Override
  public String getRemainingTime() {
    // Adds the same 60-second grace as isRoulettePeriodOver, so the countdown reaches zero when
    // the period is reported over.
    return formatRestTime(getRouletteEndMillis() + 1000L * 60L, false);
  }

  @Override
  public String getRemainingTimeUnit() {
    return formatRestTime(getRouletteEndMillis() + 1000L * 60L, true);
  }

  @Override
  public int getMultipleRouletteCost() {
    return RouletteManager.calcMultipleCost(roulette);
  }

  @Override
  public int getSingleRouletteCost() {
    return RouletteManager.calcSingleCost(roulette);
  }

  @Override
  public long getRouletteEndMillis() {
    // endDate is stored in seconds; multiplying by 1000 gives epoch milliseconds comparable with
    // System.currentTimeMillis.
    return roulette.endDate * 1000L;
  }

  @Override
  public boolean isNormalCost() {
    // True only when the single cost computed by RouletteManager equals the base unit price.
    return RouletteManager.calcSingleCost(roulette) == roulette.unit;
  }

  @Override
  public int getUnit() {
    return roulette.unit;
  }

  @Override
  public int getFirstUnit() {
    return roulette.firstUnit;
  }

  @Override
  public String getEndDateLabel(final RootStage rootStage) {
    final TimeZone timeZone = rootStage.environment.getTimeZone();
    // Compares calendar days in the environment's time zone, not raw timestamps. If today is the
    // end day, a fixed localized text is returned; otherwise the end month and day numbers fill
    // the w_time template.
    final String startDate = DatetimeUtils.formatDateAsMilliSec("yyyy/M/d", timeZone, System.currentTimeMillis());
    final String endDate = DatetimeUtils.formatDateAsMilliSec("yyyy/M/d", timeZone, getRouletteEndMillis());
    if (startDate.equals(endDate)) {
      return LocalizeHolder.INSTANCE.getText("roulette_text7", "");
    } else {
      // Separate M and d patterns give unpadded numbers, e.g. month 3 and day 2 produce "3" and
      // "2". Both formatters get the same zone as the day comparison.
      final SimpleDateFormat sdf1 = new SimpleDateFormat("M");
      final SimpleDateFormat sdf2 = new SimpleDateFormat("d");
      sdf1.setTimeZone(timeZone);
      sdf2.setTimeZone(timeZone);
      return LocalizeHolder.INSTANCE.getText("w_time", sdf1.format(new Date(getRouletteEndMillis())), sdf2.format(new Date(getRouletteEndMillis())));
    }
  }

  @Override
  public String getCharaImageKey() {
    // Positions 1 and 2 map to anime2 and anime3; 0 and every other value fall back to anime1.
    switch (position) {
      case 1:
        return "limit_time_anime2";
      case 2:
        return "limit_time_anime3";
      default:
        return "limit_time_anime1";
    }
  }

  @Override
  public String getDecoImageKey() {
    // Requires at least one prize entry; the first prize's shop id is used as the image key.
    final Shop shop = itemModels.first().shop;
    return Integer.toString(shop.id);
  }

  @Override
  public Array<Shop> getRouletteDecos() {
    return rouletteDecos;
  }

  @Override
  public String getRareIconImageKey(final RootStage rootStage, final Shop shop) {
    final Lang lang = rootStage.gameData.sessionData.lang;
    // Same mapping as LimitedItemModel.getRareIconImageKey, but for any shop passed in.
    if (shop.rare == RARE) {
      return "roulette_popup_rare" + "_" + lang.name().toLowerCase();
    } else if (shop.rare == SUPER_RARE) {
      return "roulette_popup_superrare" + "_" + lang.name().toLowerCase();
    } else {
      return "";
    }
  }

  @Override
  public String formatRestTime(final long futureEpochTimeMillis, final boolean isUnitOnly) {
    // Reports only the largest nonzero unit: whole days if at least one, else hours, else minutes.
    // Example: 26 hours left gives day 1, so "1" with the day unit; 90 minutes left gives hour 1;
    // 59 seconds left gives minute 0 and so "0".
    final long res = futureEpochTimeMillis - System.currentTimeMillis();
    final int day = (int) (res / (1000L * 60L * 60L * 24L));
    if (day > 0) {
      if (isUnitOnly) {
        return LocalizeHolder.INSTANCE.getText("w_day", "");
      } else {
        return Integer.toString(day);
      }
    }
    final int hour = (int) ((res - (long) day * 1000L * 60L * 60L * 24L) / (1000L * 60L * 60L));
    if (hour > 0 && hour < 24) {
      if (isUnitOnly) {
        return LocalizeHolder.INSTANCE.getText("w_hr", "");
      } else {
        return Integer.toString(hour);
      }
    }
    final int minute = (int) ((res - (long) day * 1000L * 60L * 60L * 24L - (long) hour * 1000L * 60L * 60L) / (1000L * 60L));
    if (minute > 0 && minute < 60) {
      if (isUnitOnly) {
        return LocalizeHolder.INSTANCE.getText("w_min", "");
      } else {
        return Integer.toString(minute);
      }
    } else if (isUnitOnly) {
      return LocalizeHolder.INSTANCE.getText("w_min", "");
    } else {
      return Integer.toString(0);
    }
  }

  @Override
  public void runSingle(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
    RouletteManager.runSingle(rootStage, roulette, new RouletteManager.RouletteCallback() {
      @Override
      public void onSuccess(final Item[] gets) {
        // Clearing and refilling rouletteDecos, and then onSuccess, are posted to the game thread
        // through runGameThread. onFailure is instead invoked directly inside the callback.
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            rouletteDecos.clear();
            for (final Item item : gets) {
              // Each won item id is resolved to its Shop; duplicate wins stay as separate entries.
              rouletteDecos.add(ShopHolder.INSTANCE.findById(item.id));
            }
            onSuccess.run();
          }
        });
      }

      @Override
      public void onFailure() {
        onFailure.run();
      }
    });
  }

  @Override
  public void runMultiple(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
    // Same flow as runSingle through RouletteManager.runMultiple, and it also logs the resolved
    // decos.
    RouletteManager.runMultiple(rootStage, roulette, new RouletteManager.RouletteCallback() {
      @Override
      public void onSuccess(final Item[] gets) {
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            rouletteDecos.clear();
            for (final Item item : gets) {
              rouletteDecos.add(ShopHolder.INSTANCE.findById(item.id));
            }
            Logger.debug("got decos:" + rouletteDecos);
            onSuccess.run();
          }
        });
      }

      @Override
      public void onFailure() {
        onFailure.run();
      }
    });
  }

  @Override
  public void runTicket(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
    // Same flow again for ticket draws, through RouletteManager.runTicket.
    RouletteManager.runTicket(rootStage, roulette, new RouletteManager.RouletteCallback() {
      @Override
      public void onSuccess(final Item[] gets) {
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            rouletteDecos.clear();
            for (final Item item : gets) {
              rouletteDecos.add(ShopHolder.INSTANCE.findById(item.id));
            }
            Logger.debug("got decos:" + rouletteDecos);
            onSuccess.run();
          }
        });
      }

      @Override
      public void onFailure() {
        onFailure.run();
      }
    });
  }

  @Override
  public Array<LimitedItemModel> getItemModels() {
    return itemModels;
  }

  @Override
  public Roulette getRoulette() {
    return roulette;
  }

  @Override
  public void setRoulette(final Roulette roulette) {
    // Only swaps the record; itemModels still hold the prizes of the roulette given to the
    // constructor.
    this.roulette = roulette;
  }

  @Override
  public boolean isNew(final GameData gameData) {
    // Counts as new until this roulette's id appears in the user's displayed_roulettes.
    return !gameData.userData.displayed_roulettes.contains(roulette.id);
  }

  @Override
  public boolean showsOddsDetail() {
    return roulette.enablesDetailView();
  }
}
