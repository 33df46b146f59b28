/*
 * Runs one craft cycle of a home-create facility. It draws a rarity and then a decoration from
 * static tables, consumes materials, and charges rubies for materials or for a shorter wait. When
 * the finished piece is collected, it is put into home storage and award, quest and bingo progress
 * are advanced. The instance shares the category model's data, which `startCreate` fills with the
 * drawn deco id, rarity and completion time. `deploy` later reads that data and resets the
 * facility for its next cycle. The static lottery helpers, the tutorial checks and the rarity
 * table also feed companion-character animations, local-notification text and a count of decos not
 * yet owned.
 */
package com.quatera.moo.scene.home_create.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeCreateData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.BingoQuest;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.CreateDeco;
import com.quatera.moo.entity.staticdata.CreateDecoHolder;
import com.quatera.moo.entity.staticdata.CreateLv;
import com.quatera.moo.entity.staticdata.CreateLvHolder;
import com.quatera.moo.entity.staticdata.CreateType;
import com.quatera.moo.entity.staticdata.CreateTypeHolder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.BingoManager;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.home_create.HomeCreateDataManager;
import com.quatera.moo.scene.home_storage.model.HomeBgDecoModel;
import com.quatera.moo.scene.home_storage.model.HomeDecoModel;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Wraps one facility's `HomeCreateCategoryModel`. The game data and category model passed to the
 * constructor are written by almost every instance method.
 */
public class HomeCreateDecoModel {
	private GameData gameData;

	public HomeCreateCategoryModel categoryModel;
	/**
	 * Deco currently being or last made. It stays null unless the constructor condition holds or
	 * `startCreate` assigns it, and `addStorage` dereferences it without a check.
	 */
	public CreateDeco createDeco;

	public HomeCreateDecoModel(GameData gameData, HomeCreateCategoryModel categoryModel) {
		this.gameData = gameData;
		this.categoryModel = categoryModel;
		// The deco is loaded from `create_deco_id` when the status has reached MAKING or COMPLETE,
		// or for every `TYPE_DECO` facility. `TYPE_DECO` facilities are never redrawn in
		// `startCreate`, so this load is their only source of `createDeco`.
		if (HomeCreateCategoryModel.HomeCreateCategoryStatus.MAKING.value <= categoryModel.data.status || HomeCreateCategoryModel.HomeCreateCategoryStatus.COMPLETE.value <= categoryModel.data.status || categoryModel.createType.type == CreateType.TYPE_DECO) {
			createDeco = CreateDecoHolder.INSTANCE.findById(categoryModel.data.create_deco_id);
		}
	}

	/** 制作開始 */
	public void startCreate() {
		// `isTutorial` and `tutorial()` test the same facility and count cases (papa at counts 0
		// or 1, mama at 0), so the tutorial branch always gets a fixed deco back.
		boolean tutorial = isTutorial();
		if (tutorial) {
			// 制作中チュートリアル
			createDeco = tutorial();
		} else if (categoryModel.createType.type == CreateType.TYPE_ROULETTE) {
			// 制作開始
			int createLv = HomeCreateCategoryModel.getCreateLv(categoryModel.createType, categoryModel.data.total_count);
			// Bonus deco ids are only added to weights on the facility's bonus weekday. The
			// weekday is taken in the category's time zone, not the device default.
			final List<Integer> bonusDecoList = HomeCreateDataManager.getBonusDecoList(gameData);
			// This static draw writes `create_deco_id`, `rare` and `complete_millis` straight into
			// `categoryModel.data`. The three manager calls below then push those same values
			// through `HomeCreateDataManager`.
			createDeco = createDeco(categoryModel.data, categoryModel.createType, createLv,
					Calendar.getInstance(categoryModel.timeZone).get(Calendar.DAY_OF_WEEK), bonusDecoList, categoryModel.data.last_deco_id, HomeCreateCategoryModel.checkTutorialFinish(gameData));
			// When no deco can be drawn, the method returns before any material is consumed,
			// ranking points are granted or the status changes, so a failed draw costs nothing.
			if (createDeco == null) {
				return;
			}
			HomeCreateDataManager.updateDeco(gameData, categoryModel.createType, categoryModel.data.create_deco_id);
			HomeCreateDataManager.updateRare(gameData, categoryModel.createType, categoryModel.data.rare);
			HomeCreateDataManager.updateCompleteMillis(gameData, categoryModel.createType, categoryModel.data.complete_millis);
		}

		for (HomeCreateItemModel itemModel : categoryModel.request) {
			// Each requested material is removed by passing its required count as a negative delta
			// to the warehouse.
			WarehouseManager.addWarehouse(gameData, itemModel.itemId, -itemModel.toRequired, ApiCause.CauseType.HOME_CREATE);
		}

		{
			//ランキングポイントと進度
			final long now = System.currentTimeMillis();
			// One value is used twice: once as ranking points and once as event-point milestone
			// progress, both stamped with the same `now`. The milestone callback is an empty
			// `Runnable`, so nothing runs after progress is recorded.
			final int add = HomeCreateDataManager.getEarnableRankingEventPointAtTime();
			RankingEventManager.addRankingPoint(gameData, now, add);
			RankingEventManager.addMilestoneProgress(gameData, now, RankingEventManager.MilestoneType.EVENT_POINT, 0, add, new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		// The status moves to making only after the deco, materials and ranking updates are done.
		categoryModel.toStatusMaking();

		// Two bingo counters advance by one: a general home-deco count, and a count keyed by this
		// facility's `createType.id`.
		BingoManager.addCount(gameData, BingoQuest.QuestType.HOME_DECO, 1);
		BingoManager.addCount(gameData, BingoQuest.QuestType.AVAILABLE_HOME_DECO, categoryModel.createType.id, 1);
	}

	/**
	 * Moves the completion time to the current instant. No rubies are taken here; `payNextPrice`
	 * handles the charge on its own.
	 */
	public void makeNow() {
		HomeCreateDataManager.updateCompleteMillis(gameData, categoryModel.createType, System.currentTimeMillis());
	}

	/**
	 * Collects a finished craft. It applies award, level and quest progress, then resets the
	 * facility according to its type, and finally stores the deco.
	 */
	public void deploy() {
		Award awardDef = AwardHolder.INSTANCE.findByType(CollectionManager.Types.TYPE_HOME_CREATE, categoryModel.createType.id);
		if (awardDef != null) {
			CollectionManager.incrementAwardProgress(gameData, awardDef.id);
		}

		// The level update runs before quest 103 progress, which reads the level computed from
		// `total_count` just below.
		updateCreateLv();

		// The Snorkmaiden facility advances quest type 102. Every other facility advances quest
		// type 101.
		if (HomeConstants.CREATE_TYPE_SNORKMAIDEN == categoryModel.createType.id) {
			QuestManager.progressQuestType102(gameData);
		} else {
			QuestManager.progressQuestType101(gameData);
		}
		//クエスト制作Lv進捗
		QuestManager.progressQuestType103(gameData, HomeCreateCategoryModel.getCreateLv(categoryModel.createType, categoryModel.data.total_count));

		// After collection, a `TYPE_DECO` facility is marked received and locked again, and the
		// collection time is recorded. A roulette facility instead gets its material request
		// refilled and returns to ready.
		if (categoryModel.createType.type == CreateType.TYPE_DECO) {
			categoryModel.toStatusReceived();
			HomeCreateDataManager.updateUnlocked(gameData, categoryModel.createType, false);
			HomeCreateDataManager.updateLastCreateDecoMillisWeekday(gameData, categoryModel.createType, System.currentTimeMillis());
		} else if (categoryModel.createType.type == CreateType.TYPE_ROULETTE) {
			// The four item slots of the `createType` rebuild the request. `IntIntMap.put`
			// replaces any existing key, so if two slots share an item id, the later slot's count
			// wins.
			IntIntMap requestData = new IntIntMap(4);
			requestData.put(categoryModel.createType.item1_id, categoryModel.createType.item1_number);
			requestData.put(categoryModel.createType.item2_id, categoryModel.createType.item2_number);
			requestData.put(categoryModel.createType.item3_id, categoryModel.createType.item3_number);
			requestData.put(categoryModel.createType.item4_id, categoryModel.createType.item4_number);
			HomeCreateDataManager.updateRequestItem(gameData, categoryModel.createType, requestData);
			categoryModel.toStatusReady();
		}

		//ストレージに追加
		addStorage();
	}


	//-------------------------------------------------------------------------
	//  抽選処理
	//-------------------------------------------------------------------------

	/**
	 * 確率に従ってデコを抽選し、制作データに設定する。
	 *
	 * @param createType    制作している施設
	 * @param createLv      割合を計算する時に使うパラメータ
	 * @param weekday       曜日
	 * @param bonusDecoList ボーナスに選択されたデコID
	 * @param lastDecoId    前回制作したデコID
	 * @return 生成したデコ
	 */
	static CreateDeco createDeco(HomeCreateData.HomeCreateCategoryData homeCreateCategoryData, CreateType createType, int createLv,
			int weekday, List<Integer> bonusDecoList, int lastDecoId, boolean isFinishTutorial) {
		// Worked example: the first rarity drawn is 3 and no deco of rarity 3 can be made. The
		// loop drops to 2 and draws again there. The stored `rare` is the one actually used, not
		// `firstRare`.
		final int firstRare = lotteryRare(createType.id, createLv);
		int rare = firstRare;
		CreateDeco createDeco;
		// A null draw at rarity above 0 lowers the rarity, and so does a deco that `checkCreate`
		// rejects. A drawn deco is redrawn at the same rarity if it is barred by the tutorial rule
		// or repeats the last deco. At rarity 0 the candidate list is always empty, so the loop
		// exits with null.
		while (true) {
			createDeco = lotteryDeco(createType.id, rare, createLv, weekday, bonusDecoList);
			if (rare > 0) {
				if (createDeco != null) {
					//チュートリアル完了前はタブ5の家具は抽選対象外
					boolean isInvalidChara5Get = false;
					// Until the tutorial is finished, a home deco whose tab number is 5 is
					// rejected. This rejection is not limited and can repeat on every draw.
					if (CreateDeco.DECO_TYPE_HOME == createDeco.deco_type && !isFinishTutorial) {
						Home homeDecoDef = HomeHolder.INSTANCE.findById(createDeco.deco_id);
						if (5 == homeDecoDef.tab_number) {
							isInvalidChara5Get = true;
							Logger.debug("内装デコ制作 ママ1回目までは作れないため、再抽選 createDecoId=" + createDeco.id);
						}
					}

					boolean isInvalidSameLastDeco = false;
					//前回出来たデコと同じがでてしまった場合（再抽選は一度だけ）
					if (createDeco.id == lastDecoId) {
						Logger.debug("内装デコ制作 前回と同じため、再抽選 createType_Id=" + createType.id + "createDeco_Id=" + createDeco.id);
						// Setting `lastDecoId` to -1 means a second repeat of the same deco is
						// accepted. The repeat check therefore forces at most one redraw.
						lastDecoId = -1;
						isInvalidSameLastDeco = true;
					}

					if (isInvalidSameLastDeco || isInvalidChara5Get) {
						Logger.debug("内装デコ制作 再抽選する");
						continue;
					}
				} else {
					//抽選でデータが無い場合レアを下げて再抽選
					Logger.debug("内装デコ制作 レア度=" + rare + " で抽選できるデコデータなし");
					rare--;
					continue;
				}
			}
			break;
		}
		// Null is reached only after falling to rarity 0, or when `lotteryRare` already returned
		// 0.
		if (createDeco == null) {
			Logger.debug("内装デコ制作 該当データがない createType_Id=" + createType.id + "rare=" + rare + "/最初の抽選：" + firstRare);
			return null;
		}

		// On success the rarity is at least 1, so `getCompleteTime` always finds a matching
		// `RareAmount` row.
		homeCreateCategoryData.create_deco_id = createDeco.id;
		homeCreateCategoryData.rare = rare;
		homeCreateCategoryData.complete_millis = getCompleteTime(createType, rare);

		return createDeco;
	}

	/** レアを抽選する */
	static int lotteryRare(int createTypeId, int createLv) {
		// Weights come from the `CreateLv` row for this facility and level. The index in the list
		// plus one is the rarity.
		CreateLv createLvDef = CreateLvHolder.INSTANCE.findByTableIdAndCreateLv(createTypeId, createLv);
		IntArray rareAmountList = new IntArray(5);
		rareAmountList.add(createLvDef.rare1_amount);
		rareAmountList.add(createLvDef.rare2_amount);
		rareAmountList.add(createLvDef.rare3_amount);
		rareAmountList.add(createLvDef.rare4_amount);
		rareAmountList.add(createLvDef.rare5_amount);
		int totalAmount = 0;
		for (int i = 0; i < rareAmountList.size; i++) {
			final int amount = rareAmountList.get(i);
			totalAmount += amount;
		}
		// `MathUtils.random(int, int)` includes both ends, so `random` ranges over 0..total.
		int random = MathUtils.random(0, totalAmount);
		int rare = 0;
		// Walkthrough with weights 50/30/20/0/0: a roll of 0..50 gives rarity 1, 51..80 gives 2
		// and 81..100 gives 3. A roll of 60 subtracts 50 to leave 10, and 30 is not below 10, so
		// rarity 2 is picked. Zero weights are skipped. If every weight is zero, the result is 0.
		for (int i = 1; i <= rareAmountList.size; i++) {
			final int amount = rareAmountList.get(i - 1);
			if (amount <= 0) continue; // 0の場合は抽選対象外
			if (amount < random) {
				random -= amount;
			} else {
				rare = i;
				break;
			}
		}
		return rare;
	}

	/** デコを抽選する */
	static CreateDeco lotteryDeco(int createTypeId, int rare, int createLv, int weekday, List<Integer> bonusDecoList) {
		// Candidates are decos of exactly this rarity whose `required_chara_lv` is at or below
		// `createLv`.
		Array<CreateDeco> decoList = findByRareAndCreateLv(rare, createLv);
		HomeCreateCategoryModel.BonusWeek bonusDef = HomeCreateCategoryModel.BonusWeek.getByCreateType(createTypeId);
		// With no bonus entry for the facility, `bonusWeek` is 0. No `Calendar` weekday equals 0,
		// so no bonus is ever added.
		int bonusWeek = bonusDef != null ? bonusDef.week : 0;
		int totalAmount = 0;
		// This first pass only totals the weights. The second loop repeats the same weight formula
		// so that the running subtraction matches this total.
		for (CreateDeco deco : decoList) {
			int amount = getTbAmountByCreateTypeId(createTypeId, deco);
			// ボーナスが設定されていたら
			if (checkBonusWeek(weekday, bonusWeek) && bonusDecoList.contains(deco.id)) {
				amount += getAddRatioByWeek(deco, bonusWeek);
			}
			totalAmount += amount;
		}
		// The roll runs from 0 to total inclusive. If the list is empty or all weights are zero,
		// the total is 0 and no deco is picked.
		int sumRandom = MathUtils.random(0, totalAmount);
		CreateDeco target = null;
		for (int i = 1; i <= decoList.size; i++) {
			CreateDeco deco = decoList.get(i - 1);
			int amount = getTbAmountByCreateTypeId(createTypeId, deco);
			// ボーナスが設定されていたら
			if (checkBonusWeek(weekday, bonusWeek) && bonusDecoList.contains(deco.id)) {
				amount += getAddRatioByWeek(deco, bonusWeek);
			}
			// A deco whose facility weight plus bonus is at most zero can never be chosen. A bonus
			// can therefore make a zero-weight deco drawable on its bonus day.
			if (amount <= 0) continue; // 0の場合は抽選対象外
			if (amount < sumRandom) {
				sumRandom -= amount;
			} else {
				target = deco;
				break;
			}
		}
		// When the picked deco fails `checkCreate`, null is returned. `createDeco` treats that as
		// "no data", lowers the rarity and draws again.
		if (target != null && !checkCreate(target)) {
			Logger.debug(target.deco_id + "(" + target.deco_type + ") can not create.");
			return null;
		}
		return target;
	}

	/** ボーナス確認 */
	static boolean checkBonusWeek(int weekday, int bonusWeek) {
		// True only when the weekday is the facility's bonus weekday and that weekday has a
		// `BonusWeek` entry.
		return HomeCreateCategoryModel.BonusWeek.getByWeek(weekday) != null && weekday == bonusWeek;
	}

	/** 指定レアかつ必要キャラLvが制作Lv以下の抽選対象デコデータを返す */
	public static Array<CreateDeco> findByRareAndCreateLv(int rare, int createLv) {
		Array<Home> createHomeList = new Array<>();
		Array<HomeBg> createBgList = new Array<>();

		// Rarity 0 is never collected. A call with rare 0 therefore always returns an empty array.
		for (Home tbHome : HomeHolder.INSTANCE.findAll()) {
			if (tbHome.rarity != rare) continue;
			if (tbHome.rarity == 0) continue;

			createHomeList.add(tbHome);
		}
		for (HomeBg homeBg : HomeBgHolder.INSTANCE.findAll()) {
			if (homeBg.rarity != rare) continue;
			if (homeBg.rarity == 0) continue;

			createBgList.add(homeBg);
		}

		// Home decos come before background decos in the result. This order decides which deco a
		// given roll lands on, but not the odds.
		Array<CreateDeco> decoList = new Array<>();
		for (Home home : createHomeList) {
			//家具制作リスト
			CreateDeco createDeco = CreateDecoHolder.INSTANCE.findByDeco(CreateDeco.DECO_TYPE_HOME, home.id);
			if (createDeco == null) continue;
			// A home or background entry without a `CreateDeco` row is left out, as is one whose
			// required level is above `createLv`.
			if (createDeco.required_chara_lv <= createLv) {
				decoList.add(createDeco);
			}
		}
		for (HomeBg bg : createBgList) {
			//内装制作リスト
			CreateDeco createDeco = CreateDecoHolder.INSTANCE.findByDeco(CreateDeco.DECO_TYPE_HOME_BG, bg.id);
			if (createDeco == null) continue;
			if (createDeco.required_chara_lv <= createLv) {
				decoList.add(createDeco);
			}
		}

		return decoList;
	}

	/** デコデータが条件を満たすか確認する */
	static boolean checkCreate(CreateDeco createDeco) {
		// True only when the referenced `Home` or `HomeBg` exists and maps to a storage deco type.
		// Any other `deco_type` returns false.
		if (createDeco.deco_type == CreateDeco.DECO_TYPE_HOME) {
			Home home = HomeHolder.INSTANCE.findById(createDeco.deco_id);
			return home != null && HomeDecoModel.HomeDecoType.valueOf(home) != null;
		} else if (createDeco.deco_type == CreateDeco.DECO_TYPE_HOME_BG) {
			HomeBg homeBg = HomeBgHolder.INSTANCE.findById(createDeco.deco_id);
			return homeBg != null && HomeBgDecoModel.HomeBgDecoType.valueOf(homeBg) != null;
		} else {
			return false;
		}
	}

	/** 指定の曜日に対応した確率の加算値を返す */
	static int getAddRatioByWeek(CreateDeco deco, int week) {
		int amount = 0;
		// `week` is a `Calendar` weekday constant (`SUNDAY`..`SATURDAY`). Any other value adds
		// nothing.
		switch (week) {
			case Calendar.SUNDAY:
				amount = deco.sun_add_ratio;
				break;
			case Calendar.MONDAY:
				amount = deco.mon_add_ratio;
				break;
			case Calendar.TUESDAY:
				amount = deco.tue_add_ratio;
				break;
			case Calendar.WEDNESDAY:
				amount = deco.wed_add_ratio;
				break;
			case Calendar.THURSDAY:
				amount = deco.thu_add_ratio;
				break;
			case Calendar.FRIDAY:
				amount = deco.fri_add_ratio;
				break;
			case Calendar.SATURDAY:
				amount = deco.sat_add_ratio;
				break;
			default:
				break;
		}
		return amount;
	}

	/** 制作施設IDに対応する確率を返す */
	static int getTbAmountByCreateTypeId(int createTypeId, CreateDeco deco) {
		int tbAmount = 0;
		// Only facility ids 1 to 6 have a weight column. Any other id gives 0, which removes every
		// deco from that facility's lottery and from `lestDecoCount`.
		switch (createTypeId) {
			case 1:
				tbAmount = deco.tb1_amount;
				break;
			case 2:
				tbAmount = deco.tb2_amount;
				break;
			case 3:
				tbAmount = deco.tb3_amount;
				break;
			case 4:
				tbAmount = deco.tb4_amount;
				break;
			case 5:
				tbAmount = deco.tb5_amount;
				break;
			case 6:
				tbAmount = deco.tb6_amount;
				break;
			default:
				break;
		}
		return tbAmount;
	}

	/** 施設IDに対応する確率が0以下であるか? */
	static boolean isZeroTbAmount(CreateType createType, CreateDeco createDeco) {
		return getTbAmountByCreateTypeId(createType.id, createDeco) <= 0;
	}

	/** 制作完了時間を計算して返す */
	private static long getCompleteTime(CreateType createType, int rare) {
		// Every `time_table` index in the rarity's inclusive range is equally likely. For rarity 4
		// the range is 3..7, so each of the five tables has a 1/5 chance. An index with no case
		// gives a duration of 0.
		IntArray timeTableArray = new IntArray(6);
		RareAmount rareAmount = RareAmount.valueOf(rare);
		for (int i = rareAmount.timeTableStart; i <= rareAmount.timeTableEnd; i++) {
			timeTableArray.add(i);
		}
		long timeValue = 0;
		int timeTableId = timeTableArray.random();
		switch (timeTableId) {
			case 1:
				timeValue = createType.time_table1;
				break;
			case 2:
				timeValue = createType.time_table2;
				break;
			case 3:
				timeValue = createType.time_table3;
				break;
			case 4:
				timeValue = createType.time_table4;
				break;
			case 5:
				timeValue = createType.time_table5;
				break;
			case 6:
				timeValue = createType.time_table6;
				break;
			case 7:
				timeValue = createType.time_table7;
				break;
			default:
				break;
		}
		// The `time_table` values are in seconds and are turned into an absolute epoch-millisecond
		// completion time.
		return System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeValue);
	}

	//-------------------------------------------------------------------------
	//  以下、デプロイ後の処理
	//-------------------------------------------------------------------------

	/** 制作機のレベルアップ */
	private void updateCreateLv() {
		categoryModel.updateCreateLv();
	}

	/** 制作したデコをストレージに追加する */
	public void addStorage() {
		// Adds one unit to home-deco or background storage according to `deco_type`. Any other
		// type stores nothing.
		if (createDeco.deco_type == CreateDeco.DECO_TYPE_HOME) {
			HomeDataManager.HomeDecoStrage.addStorage(gameData, createDeco.deco_id, 1);
		} else if (createDeco.deco_type == CreateDeco.DECO_TYPE_HOME_BG) {
			HomeDataManager.HomeBgStrage.addStorage(gameData, createDeco.deco_id, 1);
		}
	}

	/** 新規取得のhomeDecoなら新着リストに追加 */
	public boolean addNewHomeDeco(GameData gameData, int homeDecoId) {
		// A deco counts as new only if it is not already listed and none is in storage yet.
		// Calling this after `addStorage` for the same id therefore returns false.
		if (gameData.homeData.new_home_deco.contains(homeDecoId)) return false;
		if (HomeDataManager.HomeDecoStrage.getAllCount(gameData, homeDecoId) > 0) return false;
		gameData.homeData.new_home_deco.add(homeDecoId);
		return true;
	}

	/** 新規取得のbgDecoなら新着リストに追加 */
	public boolean addNewHomeBgDeco(GameData gameData, int homeBgDecoId) {
		if (gameData.homeData.new_home_bg_deco.contains(homeBgDecoId)) return false;
		if (HomeDataManager.HomeBgStrage.getAllCount(gameData, homeBgDecoId) > 0) return false;
		gameData.homeData.new_home_bg_deco.add(homeBgDecoId);
		return true;
	}

	//-------------------------------------------------------------------------
	//  素材の購入
	//-------------------------------------------------------------------------

	public void buyMaterialItem(int itemId, int amount, int useRuby) {
		// The ruby amount is used as given. `getBuyMaterialItemCost` computes the price
		// separately; for example, `expansion_ruby` 3 and amount 4 gives 12.
		final String comment = String.format("itemId=%d, count=%d", itemId, amount);
		ApiCause cause = new ApiCause(ApiCause.CauseType.HOME_CREATE, comment);
		UserDataManager.addRuby(gameData, -useRuby, cause);
		WarehouseManager.addWarehouse(gameData, itemId, amount, ApiCause.CauseType.HOME_CREATE);
		// This flag marks the save data as changed for the session, after both the ruby and
		// warehouse changes.
		gameData.sessionData.isModifySaveData = true;
	}

	public int getBuyMaterialItemCost(int itemId, int amount) {
		Item item = ItemHolder.INSTANCE.findById(itemId);
		// 増強に必要なルビー * 個数
		return item.expansion_ruby * amount;
	}

	//-------------------------------------------------------------------------
	//  待ち時間短縮
	//-------------------------------------------------------------------------

	/** 待ち時間短縮 支払い */
	public void payNextPrice(int payRubyPrice) {
		// Only rubies are deducted here. The completion time itself is changed by `makeNow`.
		ApiCause cause = new ApiCause(ApiCause.CauseType.HOME_CREATE, "Shortening make home deco of waiting time");
		UserDataManager.addRuby(gameData, -payRubyPrice, cause);
		gameData.sessionData.isModifySaveData = true;
	}

	//-------------------------------------------------------------------------
	//  家具・内装情報の取得
	//-------------------------------------------------------------------------

	/** 残りデコ数取得 */
	public int lestDecoCount(int charaLv) {
		//制作対象のデコIDリスト
		Array<Integer> homeDecoList = new Array<>();
		Array<Integer> homeBgDecoList = new Array<>();

		// The first pass keeps decos at or below `charaLv` that have a positive weight for this
		// facility. It adds without a contains check, so each qualifying `CreateDeco` row counts
		// once.
		for (CreateDeco data : CreateDecoHolder.INSTANCE.findAll()) {
			if (charaLv < data.required_chara_lv) continue;
			if (getTbAmountByCreateTypeId(categoryModel.createType.id, data) <= 0) continue;
			if (CreateDeco.DECO_TYPE_HOME == data.deco_type) {
				homeDecoList.add(data.deco_id);
			} else if (CreateDeco.DECO_TYPE_HOME_BG == data.deco_type) {
				homeBgDecoList.add(data.deco_id);
			}
		}
		// Bonus decos are added even when their facility weight is zero. `contains(value, false)`
		// compares with `equals`, which boxed `Integer` ids require.
		HomeCreateCategoryModel.BonusWeek bonusWeek = HomeCreateCategoryModel.BonusWeek.getByCreateType(categoryModel.createType.id);
		if (bonusWeek != null) {
			for (CreateDeco data : categoryModel.getBonusDecoList(bonusWeek.week)) {
				if (charaLv < data.required_chara_lv) continue;
				if (CreateDeco.DECO_TYPE_HOME == data.deco_type) {
					if (!homeDecoList.contains(data.deco_id, false)) {
						homeDecoList.add(data.deco_id);
					}
				} else if (CreateDeco.DECO_TYPE_HOME_BG == data.deco_type) {
					if (!homeBgDecoList.contains(data.deco_id, false)) {
						homeBgDecoList.add(data.deco_id);
					}
				}
			}
		}

		//チュートリアルのデコは常に対象に含める
		if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_PAPA) {
			// The tutorial decos for papa and mama are counted even when their weights would
			// exclude them.
			if (!homeDecoList.contains(HomeConstants.TUTORIAL_DECO_ID_HOME, false)) {
				homeDecoList.add(HomeConstants.TUTORIAL_DECO_ID_HOME);
			}
			if (!homeBgDecoList.contains(HomeConstants.TUTORIAL_DECO_ID_HOME_BG, false)) {
				homeBgDecoList.add(HomeConstants.TUTORIAL_DECO_ID_HOME_BG);
			}
		}
		if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_MAMA) {
			if (!homeDecoList.contains(HomeConstants.TUTORIAL_DECO_ID_HOME_CARPET, false)) {
				homeDecoList.add(HomeConstants.TUTORIAL_DECO_ID_HOME_CARPET);
			}
		}

		//ストレージに所持しているデコ数を数える
		int createdDecoCount = 0;
		// Example: 12 candidate ids of which 9 are in storage gives 3 remaining.
		for (Integer homeDecoId : homeDecoList) {
			if (HomeDataManager.HomeDecoStrage.getAllCount(gameData, homeDecoId) > 0) createdDecoCount++;
		}
		for (Integer homeBgDecoId : homeBgDecoList) {
			if (HomeDataManager.HomeBgStrage.getAllCount(gameData, homeBgDecoId) > 0) createdDecoCount++;
		}
		int totalDecoCount = homeDecoList.size + homeBgDecoList.size;
		int lestDecoCount = totalDecoCount - createdDecoCount;
		return lestDecoCount;
	}

	public static boolean isFirstGetDeco(GameData gameData, CreateDeco deco) {
		//ストレージに0個であれば「製作されていない」とみなす
		if (deco.deco_type == CreateDeco.DECO_TYPE_HOME) {
			// Zero items in storage counts as never made. An unknown `deco_type` returns false.
			if (HomeDataManager.HomeDecoStrage.getAllCount(gameData, deco.deco_id) <= 0) {
				return true;
			}
		} else if (deco.deco_type == CreateDeco.DECO_TYPE_HOME_BG) {
			if (HomeDataManager.HomeBgStrage.getAllCount(gameData, deco.deco_id) <= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Data for characters that appear with a finished deco: character id, a position value, start
	 * and target offsets, and a `late` flag. `LITTLE_MY` uses `MOOMIN`'s x offsets with the sign
	 * flipped. `STINKY` shares `SNUFKIN`'s offsets, so it takes that slot in the four-character
	 * set.
	 */
	public static enum TogetherChara {
		MOOMIN(1, 16, 380, -30, 260, -20, false),
		SNUFKIN(5, 16, 600, -70, 400, -60, true),
		LITTLE_MY(7, 8, -380, -30, -260, -20, false),
		SNIFF(4, 8, -590, -70, -390, -60, true),
		STINKY(14, 16, 600, -70, 400, -60, true),;

		public int chara_id;
		public int position;
		public int initPositionX;
		public int initPositionY;
		public int targetPositionX;
		public int targetPositionY;
		public boolean late;

		private TogetherChara(int chara_id, int position, int initPositionX, int initPositionY, int targetPositionX, int targetPositionY, boolean late) {
			this.chara_id = chara_id;
			this.position = position;
			this.initPositionX = initPositionX;
			this.initPositionY = initPositionY;
			this.targetPositionX = targetPositionX;
			this.targetPositionY = targetPositionY;
			this.late = late;
		}
	}

	// ▼▼▼ココからは家具演出▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼

	/** レア度に応じて一緒に登場するキャラ(0/2/4匹)を抽選する */
	public TogetherChara[] togetherChara(CreateType createType) {
		int random = MathUtils.random(0, 100);
		// The rarity stored by `startCreate` selects the zero/two/four weights, so this must run
		// after a deco has been drawn.
		RareAmount rareAmount = RareAmount.valueOf(categoryModel.data.rare);
		Array<Integer> prob = new Array<>();
		prob.add(rareAmount.compZeroAmount);
		prob.add(rareAmount.compTwoAmount);
		prob.add(rareAmount.compFourAmount);
		int probSum = 0;
		for (int count : prob) {
			probSum += count;
		}
		int searchIndex = 0;
		{
			// Example with Rare1 (80/20/0): rand 0..80 gives no characters, 81..100 gives two, and
			// four can never be chosen. With zero characters the method returns null, so callers
			// must handle null.
			int rand = MathUtils.random(0, probSum);
			// Example with `Rare5` (5/25/70): a roll of 0..5 gives none, 6..30 gives two and
			// 31..100 gives four. A roll of 30 subtracts 5 to leave 25, and 25 is not below 25, so
			// index 2 is picked.
			for (int i = 1; i <= prob.size; i++) {
				final int p = prob.get(i-1);
				if(p <= 0) continue;// 0の場合は対象外
				if (p < rand) {
					rand -= p;
				} else {
					searchIndex = i;
					break;
				}
			}
		}
		int charaCount = 0;
		// Index 1 maps to zero characters, 2 to two and 3 to four. If every weight is zero, the
		// index stays 0 and the count stays 0.
		switch (searchIndex) {
			case 1:
				charaCount = 0;
				break;
			case 2:
				charaCount = 2;
				break;
			case 3:
				charaCount = 4;
				break;
		}

		TogetherChara[] togetherChara = null;
		switch (charaCount) {
			case 0:
				break;
			case 2:
				togetherChara = new TogetherChara[] { TogetherChara.MOOMIN, TogetherChara.LITTLE_MY };
				break;
			case 4:
				// At the Snufkin facility, `STINKY` replaces `SNUFKIN` as the fourth companion.
				if (createType.id == HomeConstants.CREATE_TYPE_SNUFKIN) {
					togetherChara = new TogetherChara[] { TogetherChara.MOOMIN, TogetherChara.LITTLE_MY, TogetherChara.SNIFF, TogetherChara.STINKY };
				} else {
					togetherChara = new TogetherChara[] { TogetherChara.MOOMIN, TogetherChara.LITTLE_MY, TogetherChara.SNIFF, TogetherChara.SNUFKIN };
				}
				break;
		}
		return togetherChara;
	}

	/**
	 * Per-rarity constants. The companion weights sum to 100 in every row, and so do the
	 * notification weights. `timeTableStart` and `timeTableEnd` bound the inclusive `time_table`
	 * index range used by `getCompleteTime`.
	 */
	private static enum RareAmount {
		Rare1(1, 80, 20, 0, 1, 4, 100, 0),
		Rare2(2, 85, 10, 5, 1, 5, 95, 5),
		Rare3(3, 40, 50, 10, 1, 6, 90, 10),
		Rare4(4, 20, 40, 40, 3, 7, 70, 30),
		Rare5(5, 5, 25, 70, 4, 7, 60, 40);

		private int rare;
		private int compZeroAmount;
		private int compTwoAmount;
		private int compFourAmount;
		private int timeTableStart;
		private int timeTableEnd;
		private int localNotificationBaseAmount;
		private int localNotificationRareAmount;

		private RareAmount(int rare, int compZeroAmount, int compTwoAmount, int compFourAmount, int timeTableStart, int timeTableEnd, int localNotificationBaseAmount,
				int localNotificationRareAmount) {
			this.rare = rare;
			this.compZeroAmount = compZeroAmount;
			this.compTwoAmount = compTwoAmount;
			this.compFourAmount = compFourAmount;
			this.timeTableStart = timeTableStart;
			this.timeTableEnd = timeTableEnd;
			this.localNotificationBaseAmount = localNotificationBaseAmount;
			this.localNotificationRareAmount = localNotificationRareAmount;
		}

		/**
		 * An overload taking an int rarity, separate from the enum's name-based `valueOf`. Any
		 * rarity outside 1..5 returns null.
		 */
		private static RareAmount valueOf(int rare) {
			for (RareAmount ra : RareAmount.values()) {
				if (ra.rare == rare) {
					return ra;
				}
			}
			return null;
		}
	}
	// ▲▲▲ココまでは家具演出▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲



	// ▼▼▼ココからはプッシュ通知▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼

	/** レア度に応じて通知文言を抽選して返す */
	public static String getLocalNotification(GameData gameData, int createTypeId, HomeCreateData.HomeCreateCategoryData homeCreateCategoryData) {
		CreateType createType = CreateTypeHolder.INSTANCE.findById(createTypeId);
		// The rarity comes from the stored category data, and it must be 1..5 for `rareAmount` to
		// be non-null.
		RareAmount rareAmount = RareAmount.valueOf(homeCreateCategoryData.rare);
		Array<Integer> prob = new Array<>(2);
		prob.add(rareAmount.localNotificationBaseAmount);
		prob.add(rareAmount.localNotificationRareAmount);

		int probSum = 0;
		for (int count : prob) {
			probSum += count;
		}
		// Example with `Rare2` (95/5): a roll of 0..95 picks the base text and 96..100 picks the
		// rare text. With `Rare1` the rare weight is 0, so the base text is always chosen.
		int rand = MathUtils.random(0, probSum);

		int searchIndex = 0;
		for (int i = 1; i <= prob.size; i++) {
			final int p = prob.get(i-1);
			if(p <= 0) continue;// 0の場合はチェック対象外
			if (p < rand) {
				rand -= p;
			} else {
				searchIndex = i;
				break;
			}
		}

		// The facility's character name, localized to the session language, is inserted into
		// either notification text.
		String tbName = CharaHolder.INSTANCE.findById(createType.character_id).getName(gameData.sessionData.lang);

		String msg = "";
		// Index 0, possible only if both weights are zero, gives an empty message.
		switch (searchIndex) {
			case 0:
				break;
			case 1:
				msg = LocalizeHolder.INSTANCE.getText("notification_9", tbName);
				break;
			case 2:
				msg = LocalizeHolder.INSTANCE.getText("notification_9_2", tbName);
				break;
		}
		return msg;
	}

	/** チュートリアルの制作中か */
	public boolean isTutorial() {
		// Papa's facility uses tutorial decos for its first two crafts and mama's for its first
		// one. This is decided by `total_count` alone.
		if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_PAPA) {

			if (categoryModel.data.total_count == 0) {
				// 初回制作
				return true;
			}
			if (1 == categoryModel.data.total_count) {
				// 2回目
				return true;
			}

		} else if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_MAMA) {
			if (categoryModel.data.total_count == 0) {
				return true;
			}
		}
		return false;
	}

	/** ストーリー進捗を考慮してチュートリアルの制作中ならtrue */
	public boolean isTutorialCheckStoryProgress() {
		// Unlike `isTutorial`, papa's second craft and mama's first count as tutorial only while
		// story-progress entry 24 (for papa) or 25 (for mama) is absent or below 100.
		if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_PAPA) {

			if (categoryModel.data.total_count == 0) {
				return true;
			}
			if (1 == categoryModel.data.total_count) {
				// ストーリー未進捗
				if (gameData.userData.storyProgress.get(24) == null || gameData.userData.storyProgress.get(24) < 100) {
					return true;
				}
			}

		} else if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_MAMA) {
			if (categoryModel.data.total_count == 0) {
				// ストーリー未進捗
				if (gameData.userData.storyProgress.get(25) == null || gameData.userData.storyProgress.get(25) < 100) {
					return true;
				}
			}
		}
		return false;
	}

	/** チュートリアル制作後でストーリー未進捗ならtrue */
	public boolean isTutorialAfterTotalCount() {
		if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_PAPA) {
			// True after papa's first or second craft, or after mama's first, as long as the
			// matching story-progress entry is absent or below 100.
			if (1 == categoryModel.data.total_count || 2 == categoryModel.data.total_count) {
				// ストーリー未進捗
				if (gameData.userData.storyProgress.get(24) == null || gameData.userData.storyProgress.get(24) < 100) {
					return true;
				}
			}
		} else if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_MAMA) {
			if (1 == categoryModel.data.total_count) {
				// ストーリー未進捗
				if (gameData.userData.storyProgress.get(25) == null || gameData.userData.storyProgress.get(25) < 100) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Picks the fixed tutorial deco for the current count. Rarity, deco id and completion time are
	 * written only through `HomeCreateDataManager`, not straight into `categoryModel.data`. It
	 * returns null in cases that `isTutorial` rejects.
	 */
	private CreateDeco tutorial() {
		CreateDeco createDeco = null;
		if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_PAPA) {

			if (categoryModel.data.total_count == 0) {
				// 初回制作
				Home home = HomeHolder.INSTANCE.findById(HomeConstants.TUTORIAL_DECO_ID_HOME);
				createDeco = CreateDecoHolder.INSTANCE.findByDeco(CreateDeco.DECO_TYPE_HOME, HomeConstants.TUTORIAL_DECO_ID_HOME);

				// The rarity comes from the `Home` row, so the tutorial deco must have rarity 1..5
				// for `getCompleteTime` to find a time range.
				final int rare = home.rarity;
				HomeCreateDataManager.updateRare(gameData, categoryModel.createType, rare);
				HomeCreateDataManager.updateDeco(gameData, categoryModel.createType, createDeco.id);
				HomeCreateDataManager.updateCompleteMillis(gameData, categoryModel.createType, getCompleteTime(categoryModel.createType, rare));

				return createDeco;
			}
			if (1 == categoryModel.data.total_count) {
				// 2回目
				HomeBg homeBg = HomeBgHolder.INSTANCE.findById(HomeConstants.TUTORIAL_DECO_ID_HOME_BG);
				createDeco = CreateDecoHolder.INSTANCE.findByDeco(CreateDeco.DECO_TYPE_HOME_BG, HomeConstants.TUTORIAL_DECO_ID_HOME_BG);

				final int rare = homeBg.rarity;
				HomeCreateDataManager.updateRare(gameData, categoryModel.createType, rare);
				HomeCreateDataManager.updateDeco(gameData, categoryModel.createType, createDeco.id);
				HomeCreateDataManager.updateCompleteMillis(gameData, categoryModel.createType, getCompleteTime(categoryModel.createType, rare));

				return createDeco;
			}

		} else if (categoryModel.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_MAMA) {

			if (categoryModel.data.total_count == 0) {
				// 初回制作
				Home home = HomeHolder.INSTANCE.findById(HomeConstants.TUTORIAL_DECO_ID_HOME_CARPET);
				createDeco = CreateDecoHolder.INSTANCE.findByDeco(CreateDeco.DECO_TYPE_HOME, HomeConstants.TUTORIAL_DECO_ID_HOME_CARPET);

				final int rare = home.rarity;
				HomeCreateDataManager.updateRare(gameData, categoryModel.createType, rare);
				HomeCreateDataManager.updateDeco(gameData, categoryModel.createType, createDeco.id);
				HomeCreateDataManager.updateCompleteMillis(gameData, categoryModel.createType, getCompleteTime(categoryModel.createType, rare));

				return createDeco;
			}
		}

		return null;
	}
}
