/*
 * Static helpers for limited-time coordinate packs: the availability check, the end-date label,
 * the rarity tier of a pack item, the list of packs marked as displayed, and an image key chosen
 * by type. Pack dates are in seconds and are converted to milliseconds before being compared with
 * the millisecond time passed in.
 */
package com.quatera.moo.scene.home_limited;

import com.quatera.moo.api.coordinate.model.CoordinateItem;
import com.quatera.moo.api.coordinate.model.CoordinatePack;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.logic.DatetimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class HomeLimitedLogic {

    private HomeLimitedLogic() {
    }

    /**
     * 有効期間中
     * @param time 基準時間 ミリ秒
     * @return true:期間中
     */
    public static boolean isHeld(final CoordinatePack coordinatePack, final long time) {
        // The start is inclusive and the end is exclusive. For example, an endDate of 1000 s gives
        // a window that ends before 1,060,000 ms.
        final long startTime = TimeUnit.SECONDS.toMillis(coordinatePack.startDate);
        final long endTime = TimeUnit.SECONDS.toMillis(coordinatePack.endDate) + 1 * 60 * 1000; // 1分バッファ
        return startTime <= time && time < endTime;
    }

    public static String getEndDateText(final CoordinatePack coordinatePack, final TimeZone timeZone, final long time) {
        final String now = DatetimeUtils.formatDateAsMilliSec("yyyy/M/d", timeZone, time);
        final long endTimeMs = TimeUnit.SECONDS.toMillis(coordinatePack.endDate);
        final String end = DatetimeUtils.formatDateAsMilliSec("yyyy/M/d", timeZone, endTimeMs);
        // Compares the dates formatted as calendar days in timeZone. On the same day a single
        // localized text is returned; otherwise the end date's month and day in timeZone are
        // passed into the w_time text.
        if (now.equals(end)) {
            return LocalizeHolder.INSTANCE.getText("roulette_text7", "");
        } else {
            final SimpleDateFormat monthFormat = new SimpleDateFormat("M");
            final SimpleDateFormat dayFormat = new SimpleDateFormat("d");
            monthFormat.setTimeZone(timeZone);
            dayFormat.setTimeZone(timeZone);
            return LocalizeHolder.INSTANCE.getText("w_time",
                    monthFormat.format(new Date(endTimeMs)), dayFormat.format(new Date(endTimeMs)));
        }
    }

    public static Rarity getRarity(final CoordinateItem item) {
        int rarity;
        // Type 1 reads the rarity from the home table and type 2 from the home background table;
        // any other type counts as 0 and so maps to NORMAL.
        switch (item.type) {
            case 1:
                rarity = HomeHolder.INSTANCE.findById(item.id).rarity;
                break;
            case 2:
                rarity = HomeBgHolder.INSTANCE.findById(item.id).rarity;
                break;
            default:
                rarity = 0;
        }

        // 5 maps to SUPER_RARE, 3 or 4 to RARE, and any other value, including 0 to 2, to NORMAL.
        switch (rarity) {
            case 5:
                return Rarity.SUPER_RARE;
            case 3:
            case 4:
                return Rarity.RARE;
            default:
                return Rarity.NORMAL;
        }
    }

    public enum Rarity {
        NORMAL, RARE, SUPER_RARE
    }

    public static void updateNewCoordinatePacks(final GameData gameData) {
        // Replaces the displayed list with the ids of at most the first three session packs: k
        // values 0 to 2 are added and the loop breaks at 3. Save data is then flagged as modified.
        gameData.userData.displayed_coordinate_packs.clear();
        int k = 0;
        for(final CoordinatePack pack: gameData.sessionData.coordinatePacks) {
            if (k > 2) {
                break;
            }
            gameData.userData.displayed_coordinate_packs.add(pack.id);
            k++;
        }
        gameData.sessionData.isModifySaveData = true;
    }

    public static String getCharaImageKey(int type){
        // Types 1 and 2 have their own keys; any other type falls back to limit_time_anime1.
        switch (type) {
            case 1:
                return "limit_time_anime2";
            case 2:
                return "limit_time_anime3";
            default:
                return "limit_time_anime1";
        }
    }
}
