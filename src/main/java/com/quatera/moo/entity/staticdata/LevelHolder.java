/*
 * Answers level-based questions by folding one Level field over the rows, with each public method
 * passing that field in through a FieldCount. Forward queries add the field for every level whose
 * id is at or below the current id. Reverse queries walk the levels in id order until a running
 * total first reaches a map number.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

public class LevelHolder extends AbstractHolder<Level> {
	public static final LevelHolder INSTANCE = new LevelHolder();

	public LevelHolder() {
		super("level", Level.class);
	}

	public int currentHanatumiCount(int currentLvId) {
		return count(currentLvId, new FieldCount() {
			@Override
			public int count(Level level) {
				return level.added_ohana_spot;
			}
		});
	}

	public int currentHamabeCount(int currentLvId) {
		return count(currentLvId, new FieldCount() {
			@Override
			public int count(Level level) {
				return level.added_hamabe_spot;
			}
		});
	}

	public int currentUnlockArea(int currentLvId) {
		return count(currentLvId, new FieldCount() {
			@Override
			public int count(Level level) {
				return level.unlocked_valley_size_id;
			}
		});
	}

	public int limitTakibiUpgrade(int currentLvId) {
		return count(currentLvId, new FieldCount() {
			@Override
			public int count(Level level) {
				return level.up_takibi_lv_limit;
			}
		});
	}

	public int limitDiyUpgrade(int currentLvId) {
		return count(currentLvId, new FieldCount() {
			@Override
			public int count(Level level) {
				return level.up_diy_lv_limit;
			}
		});
	}

	public int limitKnitUpgrade(int currentLvId) {
		return count(currentLvId, new FieldCount() {
			@Override
			public int count(Level level) {
				return level.up_knit_lv_limit;
			}
		});
	}

	/**
	 * ハマベ展開する必要レベルを逆引き
	 */
	public int getHamabeRequiredLv(int mapId) {
		return getLv(mapId, new FieldCount() {
			public int count(Level level) {
				return level.added_hamabe_spot;
			}
		});
	}

	/**
	 * ハナタミ展開する必要レベルを逆引き
	 */
	public int getHanaRequiredLv(int mapId) {
		return getLv(mapId, new FieldCount() {
			public int count(Level level) {
				return level.added_ohana_spot;
			}
		});
	}

	/**
	 * Sorts a fresh array of the values by id, because the running total depends on order.
	 * Starting at 1 means a mapId of 1 or less resolves to the lowest-id level. Example:
	 * added_hamabe_spot 0, 1, 1 for ids 1, 2, 3 gives totals 1, 2, 3, so mapId 3 returns 3 and
	 * mapId 4 returns -1.
	 */
	private int getLv(int mapId, FieldCount fieldCount) {
		Array<Level> array = map.values().toArray();
		array.sort(new Comparator<Level>() {
			@Override
			public int compare(Level o1, Level o2) {
				return o1.id - o2.id;
			}
		});
		int allCount = 1;
		for (Level l : array) {
			int count = fieldCount.count(l);
			allCount = allCount + count;
			if (allCount >= mapId) {
				return l.id;
			}
		}
		return -1;
	}

	/**
	 * Sums over each level with an id of at most currentId. Example: added_ohana_spot 1, 0, 2 for
	 * ids 1 to 3 gives 1 for id 2 and 3 for id 3. A sum does not depend on order, so no sort is
	 * needed.
	 */
	private int count(int currentId, FieldCount fieldCount) {
		int allCount = 0;
		Array<Level> levels = findAll();
		for (Level l : levels) {
			if (l.id > currentId) continue;
			int count = fieldCount.count(l);
			allCount = allCount + count;
		}
		return allCount;
	}

	private interface FieldCount {
		int count(Level level);
	}
}
