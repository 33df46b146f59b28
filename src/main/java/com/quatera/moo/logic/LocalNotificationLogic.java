/*
 * Builds the list of local notifications to schedule from the current game state.
 * getNotificationDataList gathers entries in three groups, each gated by a player setting. Finish
 * covers production, repairs and adventures; start covers the party opening and a party-ending
 * alert; event covers roulettes, a character quest and home-create categories. Entries already in
 * the past are left out, as are repair and production entries due within a minute. Building
 * roulette entries also reports each scheduled roulette to RouletteManager, and roulettes listed
 * in notified_roulettes are skipped.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.math.MathUtils;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeCreateData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Adventure;
import com.quatera.moo.entity.staticdata.Adventure2;
import com.quatera.moo.entity.staticdata.Adventure2Holder;
import com.quatera.moo.entity.staticdata.AdventureHolder;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.scene.adventure.logic.AdventureDataManager;
import com.quatera.moo.scene.adventure.logic.CharaQuestState;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;
import com.quatera.moo.scene.home_create.model.HomeCreateDecoModel;
import com.quatera.moo.scene.party.PartyManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class LocalNotificationLogic {
	/**
	 * One scheduled notification: time is when it fires, in epoch milliseconds, and text is the
	 * message shown.
	 */
	public static class NotificationData {
		public long time;
		public String text;
	}

	public static List<NotificationData> getNotificationDataList(final GameData gameData, final TimeZone timeZone) {

		final List<NotificationData> list = new ArrayList<>();
		final long now = System.currentTimeMillis();

		// Production yields at most one entry, for the last tile to finish, while repairs and
		// adventures can add one per tile or spot.
		if (gameData.localSaveData.setting_data.finish_notification) {
			final NotificationData completeNotification = createCompleteNotify(now, gameData);
			if (completeNotification != null) {
				list.add(completeNotification);
			}
			list.addAll(createRepairNotify(now, gameData));
			list.addAll(createAdventureNotify(gameData, now));
		}
		if (gameData.localSaveData.setting_data.start_notification) {
			if (gameData.userData.party_data.open_party_millis > now) {
				// 開催時間を過ぎていなければ、開始通知
				final NotificationData partyOpenNotification = new NotificationData();
				partyOpenNotification.text = LocalizeHolder.INSTANCE.getText("notification_4", "");
				partyOpenNotification.time = gameData.userData.party_data.open_party_millis;
				list.add(partyOpenNotification);
			}
			final long leftUntilEndTime = PartyManager.getLeftUntilEndTime(gameData);
			// 終了の1時間前にアラート
			final long alertTime = System.currentTimeMillis() + leftUntilEndTime - 3600000L;
			// The alert is added only once the party has opened and while the alert time is still
			// ahead. E.g. with 3 hours left it fires in 2 hours; with under an hour left none is
			// added.
			if (gameData.userData.party_data.open_party_millis < now && now < alertTime) {
				// 開催時間を過ぎていて-終了アラート時間前なら、終了アラート通知
				final NotificationData partyFinishNotification = new NotificationData();
				partyFinishNotification.text = LocalizeHolder.INSTANCE.getText("notification_10", "");
				partyFinishNotification.time = alertTime;
				list.add(partyFinishNotification);
			}
		}
		if (gameData.localSaveData.setting_data.event_notification) {
			list.addAll(createRouletteNotify(gameData, timeZone, now));
			// A character quest in the READY state gets one entry at its next start time, named
			// after the quest's character; an unknown quest id adds nothing.
			if (gameData.userData.adventure_chara_quest_data.state == CharaQuestState.READY.value) {
				if (gameData.userData.adventure_chara_quest_data.next_start_millis > now) {
					final Adventure2 adventure2 = Adventure2Holder.INSTANCE.findById(gameData.userData.adventure_chara_quest_data.id);
					if (adventure2 != null) {
						final NotificationData result = new NotificationData();
						result.time = gameData.userData.adventure_chara_quest_data.next_start_millis;
						result.text = LocalizeHolder.INSTANCE.getText("notification_8", CharaHolder.INSTANCE.findById(adventure2.chara_id).getName(gameData.sessionData.lang));
						list.add(result);
					}
				}
			}
			list.addAll(createHomeCreateNotify(gameData, now));
		}

		// Debug packages log each entry as date, time, zone and text.
		if (PackageType.isDebugModePackage()) {
			final StringBuilder text = new StringBuilder();
			for (final NotificationData notificationData : list) {
				text.append(String.format("%tF %<tT%<tz:%s%n", new Date(notificationData.time), notificationData.text));
			}
			Logger.debug("Notification MOO:\n" + text);
		}
		return list;
	}

	private LocalNotificationLogic() {
	}

	/**
	 * Adds one entry per tile under repair whose finish is more than a minute away. Tiles without
	 * a function decoration or a shop entry are skipped.
	 */
	private static List<NotificationData> createRepairNotify(final long now, final GameData gameData) {
		final class RepairLogic {
			public void create(final List<NotificationData> list, final TileData tile) {
				final NotificationData repairNotification;
				if (tile == null) {
					return;
				}
				if (tile.blocker != 0) {
					return;
				}
				final FunctionDeco deco = FunctionDecoHolder.INSTANCE.findByShopId(tile.id);
				if (deco == null) {
					return;
				}
				// 修理中のタイルのみ対象
				if (tile.item_id != 9999999) {
					return;
				}
				// E.g. a tile set at T with 600 repair seconds finishes at T+600000. Checked at
				// T+560000 that is under a minute away, so it is dropped.
				final long limitTime = tile.set_time + deco.repair_sec * 1000;
				if (limitTime < now + 60 * 1000) {
					return; // 1分前を切っているものはもう完了するのでスルー
				}
				repairNotification = new NotificationData();
				final Shop shop = ShopHolder.INSTANCE.findById(deco.shop_id);
				if (shop == null) {
					return;
				}
				repairNotification.text = LocalizeHolder.INSTANCE.getText("notification_2", shop.getName(gameData.sessionData.lang));
				repairNotification.time = limitTime;
				list.add(repairNotification);
			}
		}
		final RepairLogic logic = new RepairLogic();
		final List<NotificationData> list = new ArrayList<>();
		for (final TileData[] tiles : gameData.tiles) {
			for (final TileData tile : tiles) {
				logic.create(list, tile);
			}
		}
		return list;
	}

	/**
	 * Finds the latest finish time across all production tiles. Returns one generic notification
	 * for it, or null if nothing finishes more than a minute from now.
	 */
	private static NotificationData createCompleteNotify(final long now, final GameData gameData) {
		final class CompleteLogic {
			/**
			 * Returns the tile's finish time, or 0 when it has none; 0 never beats latestTime, so
			 * such tiles drop out.
			 */
			private long check(final TileData tile) {
				final long result;
				if (tile == null) {
					return 0;
				}
				if (tile.blocker != 0) {
					return 0;
				}
				final FunctionDeco deco = FunctionDecoHolder.INSTANCE.findByShopId(tile.id);
				if (deco == null) {
					return 0;
				}
				// Tiles under repair are handled by createRepairNotify instead.
				if (tile.item_id == 9999999) {
					return 0;
				}
				// Types 1 and 3 time the placed item, type 2 uses the decoration's own duration,
				// and type 4 runs a queue; any other type has no finish time.
				switch (deco.function_type) {
					case 1:
					case 3: {
						if (tile.item_id == 0) {
							return 0;
						}
						final Item data = ItemHolder.INSTANCE.findById(tile.item_id);
						if (data == null) {
							return 0;
						}
						result = tile.set_time + data.required_sec * 1000;
						break;
					}
					case 2: {
						result = tile.set_time + deco.required_sec * 1000;
						break;
					}
					case 4: {
						if (tile.item_id == 0) {
							return 0;
						}
						// Type 4 runs the slot items and then the placed item back to back from
						// set_time. E.g. items of 30, 60 and 90 seconds finish at set_time +
						// 180000; unknown item ids add nothing.
						long time = tile.set_time;
						final List<Integer> itemIds = new ArrayList<>(UserDataManager.getSlotItems(gameData, deco.id));
						itemIds.add(tile.item_id);
						for (final int id : itemIds) {
							final Item item = ItemHolder.INSTANCE.findById(id);
							if (item == null) {
								continue;
							}
							final long millis = CalcUtil.getItemRequiredSec(gameData, item) * 1000;
							time += millis;
						}
						result = time;
						break;
					}
					default:
						return 0;
				}

				return result;
			}
		}

		final CompleteLogic completeLogic = new CompleteLogic();
		long latestTime = 0;
		for (final TileData[] tiles : gameData.tiles) {
			for (final TileData tile : tiles) {
				final long time = completeLogic.check(tile);
				if (time > latestTime) {
					latestTime = time;
				}
			}
		}
		if (latestTime > now + 60 * 1000) {
			final NotificationData notificationData = new NotificationData();
			notificationData.text = LocalizeHolder.INSTANCE.getText("notification_1", "");
			notificationData.time = latestTime;
			return notificationData;
		}
		return null;
	}

	/**
	 * Schedules one reminder per received roulette not yet notified, at a random moment in the
	 * 20:00 hour of the given time zone before the roulette ends.
	 */
	private static List<NotificationData> createRouletteNotify(final GameData gameData, final TimeZone timeZone, final long now) {
		//受け取ったルーレットについて、終了前にクライアントで通知をする
		final List<NotificationData> rouletteNotifyList = new ArrayList<>(gameData.sessionData.rouletteList.size);
		for (final Roulette roulette : gameData.sessionData.rouletteList) {
			//すでに通知済みのルーレットは再度通知しない
			if(gameData.userData.notified_roulettes.containsKey(roulette.id)) {
				continue;
			}
			final Calendar roulettEndCalendar = Calendar.getInstance();
			// endDate is in seconds; applying the zone makes the date and hour fields read in that
			// zone.
			roulettEndCalendar.setTimeInMillis(roulette.endDate * 1000L);
			roulettEndCalendar.setTimeZone(timeZone);

			final Calendar notifyCalendar = Calendar.getInstance();
			notifyCalendar.set(roulettEndCalendar.get(Calendar.YEAR), roulettEndCalendar.get(Calendar.MONTH), roulettEndCalendar.get(Calendar.DATE), 20, 0, 0);
			notifyCalendar.setTimeZone(timeZone);
			// E.g. an end at 15:00 on the 10th gives a window at 20:00 on the 9th, while an end at
			// 22:30 keeps 20:00 on the 10th.
			final int hour = roulettEndCalendar.get(Calendar.HOUR_OF_DAY);
			//終了時刻が0時〜20時台の場合は前日の20時台に通知
			if(0 <= hour && hour < 21){
				notifyCalendar.add(Calendar.DATE, -1);
			}
			final NotificationData notifyData = new NotificationData();
			final long start = notifyCalendar.getTimeInMillis();
			// The window lasts one hour; the upper bound passed to random is end - 1 so the chosen
			// time stays before 21:00.
			notifyCalendar.add(Calendar.HOUR_OF_DAY, 1);
			final long end = notifyCalendar.getTimeInMillis();
			//指定した範囲のミリ秒のうち、ランダムな時間を取得
			final long notifyTime = MathUtils.random(start, end - 1);
			//すでに時刻を過ぎている場合は通知を登録しない。
			if(notifyTime <= now){
				continue;
			}

			notifyData.time = notifyTime;
			notifyData.text = LocalizeHolder.INSTANCE.getText("notification_6_2", roulette.getTitle(gameData.sessionData.lang));
			rouletteNotifyList.add(notifyData);

			//通知済みルーレットとして記録
			RouletteManager.updateNotifiedRoulettes(gameData, roulette.id, notifyTime);
		}

		return rouletteNotifyList;
	}

	/**
	 * Adds one entry per adventure spot whose completion time is in the future; a negative
	 * completion time means the spot has none.
	 */
	private static List<NotificationData> createAdventureNotify(final GameData gameData, final long now) {
		final List<NotificationData> results = new ArrayList<>(gameData.userData.adventure_data.spots.size());
		for (final int key : gameData.userData.adventure_data.spots.keySet()) {
			final Adventure adventure = AdventureHolder.INSTANCE.findById(key);
			final long time = AdventureDataManager.getCompleteTime(gameData, adventure);
			if (time < 0) {
				continue;
			}
			if (time <= now) {
				continue;
			}
			final NotificationData notificationData = new NotificationData();
			notificationData.time = time;
			notificationData.text = adventure.getClearNotification(gameData.sessionData.lang);
			results.add(notificationData);
		}
		return results;
	}

	/**
	 * Adds one entry per home-create category still being made whose completion lies in the
	 * future; without home data nothing is added.
	 */
	private static List<NotificationData> createHomeCreateNotify(GameData gameData, long now) {
		final List<NotificationData> results = new ArrayList<>();
		if (gameData.homeData == null) {
			return results;
		}
		for (final Map.Entry<Integer, HomeCreateData.HomeCreateCategoryData> e : gameData.homeData.home_create_data.categories.entrySet()) {
			final Integer categoryId = e.getKey();
			final HomeCreateData.HomeCreateCategoryData data = e.getValue();
			if (HomeCreateCategoryModel.HomeCreateCategoryStatus.MAKING.value != data.status) {
				continue;
			}
			if (now >= data.complete_millis) {
				continue;
			}
			final NotificationData result = new NotificationData();
			result.time = data.complete_millis;
			result.text = HomeCreateDecoModel.getLocalNotification(gameData, categoryId, data);
			results.add(result);
		}
		return results;
	}


}
