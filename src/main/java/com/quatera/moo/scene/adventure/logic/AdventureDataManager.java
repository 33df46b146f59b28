/*
 * Reads and updates the save data's map of adventure spot progress, keyed by Adventure id, and
 * derives the menu button and badge from it. getSpotData creates a HIDDEN entry when none exists,
 * so it never returns null; getSpotDataIfExists and getCompleteTime read without creating one.
 * Spots move forward through SpotState values via updateState. start records the start time and
 * the shell and ruby spent, add tops them up, and getCompleteTime takes the time they buy off the
 * spot's maximum duration.
 */
package com.quatera.moo.scene.adventure.logic;

import com.quatera.moo.entity.AdventureData.AdventureSpotData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Adventure;
import com.quatera.moo.entity.staticdata.AdventureHolder;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AdventureDataManager {

	private AdventureDataManager() {
	}

	/**
	 * ステータス変更
	 * @param gameData
	 * @param adventure
	 * @param spotState
	 */
	public static void updateState(GameData gameData, Adventure adventure, SpotState spotState) {
		// Forward only: a lower SpotState value is ignored. This call also creates the spot entry
		// if it is missing.
		AdventureSpotData adventureSpotData = getSpotData(gameData, adventure);

		if(adventureSpotData.state > spotState.value) {
			return;
		}
		adventureSpotData.state = spotState.value;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * 冒険スポットデータ取得
	 * @param gameData
	 * @param adventure
	 * @return
	 */
	public static AdventureSpotData getSpotData(GameData gameData, Adventure adventure) {
		// The first access stores a HIDDEN entry in the save map, even from callers that only
		// read, and does not set the save flag.
		AdventureSpotData adventureSpotData = gameData.userData.adventure_data.spots.get(adventure.id);
		if(adventureSpotData == null) {
			adventureSpotData = new AdventureSpotData();
			adventureSpotData.state = SpotState.HIDDEN.value;
			gameData.userData.adventure_data.spots.put(adventure.id, adventureSpotData);
		}
		return adventureSpotData;
	}

	/**
	 * 冒険スポットデータ取得
	 * データがない場合はnullが返る
	 * @param gameData
	 * @param adventure
	 * @return
	 */
	public static AdventureSpotData getSpotDataIfExists(GameData gameData, Adventure adventure) {
		return gameData.userData.adventure_data.spots.get(adventure.id);
	}
	
	/**
	 * クエストスタート
	 * @param gameData
	 * @param adventure
	 * @param start
	 * @param shell
	 * @param ruby
	 */
	public static void start(GameData gameData, Adventure adventure, long start, int shell, int ruby) {
		// If the spot is already past ACTIVE its state stays the same, but start, shell and ruby
		// are still overwritten.
		updateState(gameData, adventure, SpotState.ACTIVE);
		AdventureSpotData adventureSpotData = getSpotData(gameData, adventure);
		adventureSpotData.start = start;
		adventureSpotData.shell = shell;
		adventureSpotData.ruby = ruby;
		gameData.sessionData.isModifySaveData = true;
	}
	
	/**
	 * シェルとルビーの追加
	 * @param gameData
	 * @param adventure
	 * @param shell
	 * @param ruby
	 */
	public static void add(GameData gameData, Adventure adventure, int shell, int ruby) {
		AdventureSpotData adventureSpotData = getSpotData(gameData, adventure);
		adventureSpotData.shell += shell;
		adventureSpotData.ruby += ruby;
		gameData.sessionData.isModifySaveData = true;
	}
	
	
	/**
	 * メインパネルの冒険ボタンを表示するかどうかを判定
	 * 
	 * @param gameData
	 * @return
	 */
	public static boolean shouldShowTopButton(GameData gameData) {
		// True if any available spot is not CLEAR; available means an enabled character, the
		// adventure unlock type and a level that meets the unlock level. Spots checked this way
		// get HIDDEN entries stored.
		for (Adventure adventure : AdventureHolder.INSTANCE.findAll()) {
			//キャラが利用できない場合はスキップ
			if (!AdventureLogic.isAvailable(gameData, adventure)) continue;
			
			if(getSpotData(gameData, adventure).state == SpotState.CLEAR.value) {
				continue;
			}
			//1つでも未クリアのスポットがあればreturn
			return true;
		}
		return false;
	}

	/**
	 * 冒険バッジを表示するか判定
	 * 
	 * @param gameData
	 * @param currentMillis
	 * @return
	 */
	public static boolean shouldShowBadge(GameData gameData, long currentMillis) {
		// Only stored entries are checked. The badge shows for a HIDDEN spot when no other spot is
		// READY, ACTIVE or COMPLETE, for any COMPLETE spot, or for an ACTIVE spot whose completion
		// time has passed. getCompleteTime returns -1 for other states, which the 0 < check
		// excludes.
		Map<Integer, AdventureSpotData> spots = gameData.userData.adventure_data.spots;
		for(Map.Entry<Integer, AdventureSpotData> entry : gameData.userData.adventure_data.spots.entrySet()) {
			AdventureSpotData adventureSpotData = entry.getValue();
			if(adventureSpotData.state == SpotState.HIDDEN.value && isAllSpotsCleared(spots, entry.getKey())) {
				return true;
			} else if(adventureSpotData.state == SpotState.COMPLETE.value) {
				return true;
			} else {
				Adventure adventure = AdventureHolder.INSTANCE.findById(entry.getKey());
				long completeTime = getCompleteTime(gameData, adventure);
				if(0 < completeTime && completeTime <= currentMillis) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The Integer key is unboxed to compare with id, so the spot being tested is skipped by value.
	 */
	private static boolean isAllSpotsCleared(Map<Integer, AdventureSpotData> spots, int id) {
		for(Map.Entry<Integer, AdventureSpotData> entry : spots.entrySet()) {
			if(entry.getKey() == id) {
				continue;
			}
			SpotState state = SpotState.get(entry.getValue().state);
			if(state == SpotState.READY || state == SpotState.ACTIVE || state == SpotState.COMPLETE) {
				return false;
			}
		}
		return true;
	}
	
	public static long getCompleteTime(GameData gameData, Adventure adventure) {
		AdventureSpotData adventureSpotData = gameData.userData.adventure_data.spots.get(adventure.id);
		if(adventureSpotData == null) {
			return -1;
		}
		if(adventureSpotData.state != SpotState.ACTIVE.value) {
			return -1;
		}
		// Example: max_time of 8 h, and 10 shell with shell_shorten_time 1 and cost 5, buy 2 h;
		// with no ruby, completion is start + 6 h in ms.
		long shorten_time1 = AdventureLogic.costToTime(adventureSpotData.shell, adventure.shell_shorten_time, adventure.shell_shorten_time_cost);
		long shorten_time2 = AdventureLogic.costToTime(adventureSpotData.ruby, adventure.ruby_shorten_time, adventure.ruby_shorten_time_cost);
		long max_time = TimeUnit.HOURS.toMillis(adventure.max_time);
		return adventureSpotData.start + max_time - shorten_time1 - shorten_time2;
	}

	public static int getEarnableRankingEventPointAtTime() {
		int basePoint = 20;

		return basePoint;
	}
}
