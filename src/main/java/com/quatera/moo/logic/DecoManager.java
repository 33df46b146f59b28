/*
 * Counts how many copies of one deco id a player owns by adding up three sources: the storage
 * count kept by UserDataManager, unclaimed deco rewards in the info (mailbox) list, and decos
 * placed on the farm and on the Nyoro island that can be put back into storage. The placed decos
 * are found by making throwaway logic objects for each area and merging their results into one
 * array.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandLogic;

public class DecoManager {
	/**
	 * A null gameData gives 0. Otherwise the three counts are simply summed, e.g. 2 in storage + 1
	 * in the mailbox + 3 placed = 6.
	 */
	public static int countPossessionDecos(GameData gameData, int decoId) {
        if (gameData == null) {
            return 0;
        }

        return UserDataManager.getStorage(gameData, decoId) + countDecosInMailbox(gameData, decoId) + countStorableDecos(gameData, decoId);
	}

    private static int countDecosInMailbox(GameData gameData, int decoId) {
        int possessionNum = 0;
        for (InfoData infoData : InfoManager.createInfoList(gameData)) {
            // Entries with a zero or negative reward count are skipped, so they never lower the
            // total.
            if (infoData.rewardCount <= 0) {
                continue;
            }
            // 6: デコ報酬
            if (infoData.rewardType != InfoData.RewardType.DECO) {
                continue;
            }
            // Each matching entry adds its full rewardCount, not 1, because one message can carry
            // several copies.
            if (infoData.rewardId == decoId) {
                possessionNum += infoData.rewardCount;
            }
        }
        return possessionNum;
    }

    private static int countStorableDecos(GameData gameData, int decoId) {
        int possessionNum = 0;
        Array<TileData> storableDecos = getStorableDecos(gameData);
        for (TileData deco : storableDecos) {
            if (deco.id != decoId) {
                continue;
            }
            // Placed decos count one per tile entry with the matching id.
            ++possessionNum;
        }
        return possessionNum;
    }

    private static Array<TileData> getStorableDecos(GameData gameData) {
        Array<TileData> tileDataList = new Array<>();
        tileDataList.addAll(getStorableDecosInFarm(gameData));
        tileDataList.addAll(getStorableDecosInNyoroIsland(gameData));
        return tileDataList;
    }

    private static Array<? extends TileData> getStorableDecosInFarm(GameData gameData) {
        // The FarmLogic is built with null arguments only to call findStorableDeco, so that call
        // must not rely on those constructor values.
        FarmLogic farmLogic = new FarmLogic(null,null);
        return farmLogic.findStorableDeco(gameData);
    }

    private static Array<? extends TileData> getStorableDecosInNyoroIsland(GameData gameData) {
        Array<TileData> tileDataList = new Array<>();
        // When no island tiles exist yet, this returns the empty array made above, so the island
        // logic is never built for players without the island.
        if (gameData.nyoroIslandTiles == null) {
            return tileDataList;
        }
        NyoroIslandLogic nyoroIslandLogic = new NyoroIslandLogic(null, null);
        return nyoroIslandLogic.findStorableDeco(gameData);
    }
}
