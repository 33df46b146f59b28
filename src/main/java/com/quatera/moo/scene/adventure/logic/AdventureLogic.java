/*
 * Static helpers shared by both adventure managers. They check whether a spot's character is
 * available, convert between spending and hours, format remaining time, and decide when the
 * character quest is rebuilt.
 */
package com.quatera.moo.scene.adventure.logic;

import com.quatera.moo.entity.AdventureCharaQuestData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Adventure;
import com.quatera.moo.entity.staticdata.Adventure2;
import com.quatera.moo.entity.staticdata.Adventure2Holder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;

import java.util.concurrent.TimeUnit;

public class AdventureLogic {
	private AdventureLogic() {
	}

	public static final int UNLOCK_TYPE_ADVENTURE = 1;

	/**
	 * Available only when the character is enabled, its unlock type is UNLOCK_TYPE_ADVENTURE, and
	 * the player's level reaches its unlock level.
	 */
	public static boolean isAvailable(GameData gameData, Adventure adventure){
		Chara chara = CharaHolder.INSTANCE.findById(adventure.chara_id);
		if(chara.enable_flag == 0) {
			return false;
		}
		if(chara.unlock_type == UNLOCK_TYPE_ADVENTURE) {
			return chara.unlock_lv <= gameData.coreData.lv;
		} else {
			return false;
		}
	}

	/**
	 * コストを時間に変換
	 * 
	 * @param cost
	 * @param time
	 * @param cost_ratio
	 * @return
	 */
	public static long costToTime(int cost, int time, int cost_ratio) {
		// Hours are computed in whole numbers before conversion: 7 × 1 / 5 = 1 h, so spending
		// short of a full step buys nothing extra.
		int t = cost * time / cost_ratio;
		return TimeUnit.HOURS.toMillis(t);
	}

	/**
	 * 残り時間から必要なコストを計算
	 * 
	 * @param restTimeMillis
	 * @param time
	 * @param cost_ratio
	 * @return
	 */
	public static int restToCost(long restTimeMillis, int time, int cost_ratio) {
		// Inverse of costToTime, rounding up to whole units: 90 minutes left with a 1 h unit and
		// ratio 5 gives n = 2, so the cost is 10.
		if (restTimeMillis <= 0) {
			return 0;
		}

		long unitTime = TimeUnit.HOURS.toMillis(time);
		long n = restTimeMillis / unitTime;
		if (restTimeMillis % unitTime != 0) {
			n++;
		}
		return (int) (n * cost_ratio);
	}

	/**
	 * Formats as hours:minutes:seconds with hours not wrapped at 24; 3,723,000 ms gives
	 * "01:02:03".
	 */
	public static String formatRestTime(long restTimeMillis) {
		long h = restTimeMillis / TimeUnit.HOURS.toMillis(1);
		long min = restTimeMillis - TimeUnit.HOURS.toMillis(1) * h;
		long m = min / TimeUnit.MINUTES.toMillis(1);
		long s = (min - m * 1000 * 60) / 1000;
		return String.format("%02d:%02d:%02d", h, m, s);
	}

	/**
	 * Rebuild when the stored id matches no Adventure2 entry, or when the scheduled next start has
	 * already passed.
	 */
	public static boolean isUpdatable(AdventureCharaQuestData adventureCharaQuestData) {
		long currentMillis = System.currentTimeMillis();
		Adventure2 adventure2 = Adventure2Holder.INSTANCE.findById(adventureCharaQuestData.id);
		if(adventure2 == null) {
			return true;
		} else if(adventureCharaQuestData.next_start_millis < currentMillis) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when x increased; equal positions return false.
	 */
	public static boolean flip(float beforeX, float afterX) {
		if(afterX > beforeX) return true;
		return false;
	}
}
