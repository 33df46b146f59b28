/*
 * Models an island barometer that climbs in whole-second ticks while sunny. Once it reaches
 * MAX_AIR_PRESSURE it stays rainy for the configured rain length, then drops back to 0. All state
 * lives in the user's island_air_pressure_data: the pressure, the last observation time and the
 * time the latest rain began. updateAirPressure moves that state forward from the stored
 * observation time to a given time, taking the sunny or rainy path. Ticks are counted in whole
 * seconds from the last rain start.
 */
package com.quatera.moo.logic;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.IslandAirPressureData;
import com.quatera.moo.entity.staticdata.BarometerHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;

public class IslandAirPressureManager {
	/**
	 * Ceiling of the pressure; a value exactly equal to it counts as rainy.
	 */
	public static final int MAX_AIR_PRESSURE = 3600000;

	private IslandAirPressureManager() {
	}

	/**
	 * Backdates the rain start by one full rain length so any rain is already over at now, and
	 * records now as the last observation; the pressure itself is left unchanged.
	 */
	public static long initAirPressure(final GameData gameData) {
		final long now = System.currentTimeMillis();
		gameData.userData.island_air_pressure_data.last_date_start_to_rain = now - getLengthOfRain();
		gameData.userData.island_air_pressure_data.observed_date = now;
		return now;
	}

	public static int getCurrentPressure(final GameData gameData) {
		return gameData.userData.island_air_pressure_data.air_pressure;
	}

	public static long getLastStartRainTime(final GameData gameData) {
		return gameData.userData.island_air_pressure_data.last_date_start_to_rain;
	}

	/**
	 * A negative time returns 0 without touching state. A time at or before the last observation
	 * returns the stored pressure, so a clock moving backwards never rewinds it.
	 */
	public static int updateAirPressure(final GameData gameData, final long now) {
		if (now < 0) {
			return 0;
		}
		final long diffFromLastObserve = now - gameData.userData.island_air_pressure_data.observed_date;
		if (diffFromLastObserve <= 0) {
			return gameData.userData.island_air_pressure_data.air_pressure;
		}
		if (isSunny(gameData)) {
			calcAirPressureDataFromSunnyState(gameData, now, diffFromLastObserve);
		} else {
			calcAirPressureDataFromRainyState(gameData, now, diffFromLastObserve);
		}
		// Written only after the calculation, because calcMillSecToNextCountup reads the previous
		// observation time.
		gameData.userData.island_air_pressure_data.observed_date = now;
		return gameData.userData.island_air_pressure_data.air_pressure;
	}

	public static boolean isSunny(final GameData gameData) {
		return gameData.userData.island_air_pressure_data.air_pressure < MAX_AIR_PRESSURE;
	}

	public static boolean isRainy(final GameData gameData) {
		return isSunny(gameData) == false;
	}

	/**
	 * 	* 計算パターン1 1秒未満で観測がとんだ場合
	 * 			%に加算は起こらず
	 *		* 計算パターン2 1秒以上で観測がとんだ場合
	 * 			晴れ→晴れ or 晴れ→雨 1秒分は確定に加算。それ以降の端数秒についてはすべて足す。
	 * 			ただし、上限を超えたらその分については足すだけ無駄。
	 *		* 晴れ→雨 の場合は last_date_start_to_rain を 雨開始日に 更新
	 */
	private static void calcAirPressureDataFromSunnyState(final GameData gameData, final long now, final long diffFromLastObserve) {
		final long millSecToNextCountup = calcMillSecToNextCountup(gameData);
		final long millSecToNextRain = calcMillSecToNextRain(gameData, millSecToNextCountup);
		// If the ceiling is reached within the gap, pressure is clamped to MAX and rain is
		// recorded as starting at the crossing tick.
		if (diffFromLastObserve >= millSecToNextRain) {
			gameData.userData.island_air_pressure_data.air_pressure = MAX_AIR_PRESSURE;
			gameData.userData.island_air_pressure_data.last_date_start_to_rain = now - diffFromLastObserve + millSecToNextRain;
		} else if (diffFromLastObserve >= millSecToNextCountup) {
			final int pressureAddition = getPressurePerSec(gameData);
			final long addCount = (diffFromLastObserve - millSecToNextCountup) / 1000 + 1;
			gameData.userData.island_air_pressure_data.air_pressure = (int) (gameData.userData.island_air_pressure_data.air_pressure + addCount * pressureAddition);
		}
	}

	/**
	 * Milliseconds from the last observation to the next whole-second tick, counted from the rain
	 * start. E.g. 2300 ms elapsed gives 1000-300 = 700; an exact multiple gives 1000, never 0.
	 */
	private static long calcMillSecToNextCountup(final GameData gameData) {
		return 1000 - (gameData.userData.island_air_pressure_data.observed_date - gameData.userData.island_air_pressure_data.last_date_start_to_rain) % 1000;
	}

	/**
	 * Time until the tick that reaches the ceiling: ceil(remaining/perSec) ticks, the first after
	 * millSecToNextCountup and the rest one second apart. E.g. 1000 remaining at 500 per tick
	 * needs 2 ticks, so the result is millSecToNextCountup + 1000.
	 */
	private static long calcMillSecToNextRain(final GameData gameData, final long millSecToNextCountup) {
		final int pressureAddition = getPressurePerSec(gameData);
		return millSecToNextCountup + ((int) Math.ceil((float) (MAX_AIR_PRESSURE - gameData.userData.island_air_pressure_data.air_pressure) / pressureAddition) - 1) * 1000;
	}

	/**
	 *		* 計算パターン3 雨→雨のとき。
	 * 			雨開始日を考慮し、雨が降っているときは秒は増えない
	 * 			雨が止むときはポイントを0とし、初期化
	 *		* 計算パターン4 雨→晴れ のとき。
	 *			雨開始日を考慮し、雨が止んだ時点で 0 % に初期化
	 *			その後は毎秒 pressureAddition ずつ加算
	 */
	private static void calcAirPressureDataFromRainyState(final GameData gameData, final long now, final long diffFromLastObserve) {
		// Until the rain ends the pressure stays at MAX and only the observation time advances.
		final long rainStopDate = gameData.userData.island_air_pressure_data.last_date_start_to_rain + getLengthOfRain();
		final boolean stillRainy = now < rainStopDate;
		if (stillRainy) {
			return;
		}

		// After the rain stops the pressure restarts at 0 and the save is flagged as changed. The
		// sunny path then runs over the time since the stop, which can carry it straight into the
		// next rain.
		gameData.userData.island_air_pressure_data.air_pressure = 0;
		gameData.sessionData.isModifySaveData = true;
		final long diffFromRainStopDate = now - rainStopDate;
		calcAirPressureDataFromSunnyState(gameData, now, diffFromRainStopDate);
	}

	/**
	 * The per-tick increase comes from the barometer row matching how many island treasures are
	 * obtained.
	 */
	public static int getPressurePerSec(final GameData gameData) {
		return BarometerHolder.INSTANCE.findByTreasureNumber(IslandTreasureManager.getObtainedTreasures(gameData).size).pressure_add;
	}

	public static long getLengthOfRain() {
		return SettingHolder.INSTANCE.getSetting().rain_time;
	}

	/**
	 * Snapshot of all three stored fields, so a restore through applyBackupData also resets the
	 * observation and rain start times.
	 */
	public static IslandAirPressureBackupData createAirPressureBackup(final GameData data) {
		final IslandAirPressureData pressureData = data.userData.island_air_pressure_data;
		return new IslandAirPressureBackupData(pressureData.air_pressure, pressureData.observed_date, pressureData.last_date_start_to_rain);
	}

	public static void applyBackupData(final GameData data, final IslandAirPressureBackupData backupData) {
		data.userData.island_air_pressure_data.air_pressure = backupData.pressure;
		data.userData.island_air_pressure_data.observed_date = backupData.observedDate;
		data.userData.island_air_pressure_data.last_date_start_to_rain = backupData.lastDateStartToRain;
	}

	public static class IslandAirPressureBackupData {
		public final int pressure;
		public final long observedDate;
		public final long lastDateStartToRain;

		IslandAirPressureBackupData(final int pressure, final long observedDate, final long lastDateStartToRain) {
			this.pressure = pressure;
			this.observedDate = observedDate;
			this.lastDateStartToRain = lastDateStartToRain;
		}
	}

	/**
	 * Remaining rain as of the last observation rather than the current clock, clamped at 0; it is
	 * only up to date after updateAirPressure has run.
	 */
	public static long getMillSecToStopCurrentRain(final GameData gameData) {
		return Math.max(0, getLengthOfRain() - (gameData.userData.island_air_pressure_data.observed_date - gameData.userData.island_air_pressure_data.last_date_start_to_rain));
	}

	/**
	 * Only a pressure of exactly MAX starts a rain now; any other value keeps the old rain start,
	 * which still sets the tick phase.
	 */
	public static void setIslandPressureForcibly(GameData gameData, int pressure) {
		gameData.userData.island_air_pressure_data.air_pressure = pressure;
		long now = System.currentTimeMillis();
		gameData.userData.island_air_pressure_data.observed_date = now;
		if (pressure == MAX_AIR_PRESSURE) {
			gameData.userData.island_air_pressure_data.last_date_start_to_rain = now;
		}
	}

}
