/*
 * Keeps the ordered list of character ids riding the ship in the saved user data. An empty seat is
 * stored as VACANT and turned back into null when the list is read. Boarding is allowed once the
 * ship level reaches 1, and the seat count comes from the upgrade record for the current level.
 * Every change sets the session's save-modified flag.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.ShipUpgrade;
import com.quatera.moo.entity.staticdata.ShipUpgradeHolder;

/**
 * ニョロニョロ島の船の乗客を管理
 */
public class NyoroShipPassengersManager {

    /**
     * Stored in on_ship_charas in place of a character id when addNyoroShipPassenger is given a
     * null chara.
     */
    final static int VACANT = -1; // 空席を表す値

    private NyoroShipPassengersManager() {
    }

    public static boolean canBoardOnNyoroShip(GameData gameData) {
        return NyoroShipUpgradeManager.getNyoroShipLevel(gameData) >= 1;
    }

    /**
     * A null chara records an empty seat. Only real character ids are checked for duplicates, so
     * several VACANT entries can be added. Returns false when the character is already aboard or
     * the collection refuses the add.
     */
    public static boolean addNyoroShipPassenger(GameData gameData, Chara chara) {
        final Integer charaId;
        if (chara == null) {
            charaId = VACANT;
        } else {
            charaId = chara.id;
            if (gameData.userData.nyoro_ship_passsenger_data.on_ship_charas.contains(charaId)) {
                return false; // すでにキャラが乗っている
            }
        }
        if (gameData.userData.nyoro_ship_passsenger_data.on_ship_charas.add(charaId)) {
            gameData.sessionData.isModifySaveData = true;
            return true;
        } else {
            return false;
        }
    }

    public static void clearNyoroShipPassenger(GameData gameData) {
        gameData.userData.nyoro_ship_passsenger_data.on_ship_charas.clear();
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * 現在乗っているゲストを乗船順で取得する。
     *
     * @return null か Chara.id
     */
    public static Array<Integer> getCurrentPassengers(GameData gameData) {
        final Array<Integer> passengers = new Array<>();
        for (Integer charaId : gameData.userData.nyoro_ship_passsenger_data.on_ship_charas) {
            // The stored Integer is unboxed for this comparison, so -1 entries become null in the
            // result while boarding order is kept.
            if (charaId == VACANT) {
                passengers.add(null);
            } else {
                passengers.add(charaId);
            }
        }
        return passengers;
    }

    public static int countCurrentPassengers(GameData gameData) {
        int count = 0;
        for (Integer passenger : getCurrentPassengers(gameData)) {
            if (passenger == null) {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * Returns 0 below level 1 or when no upgrade record exists for the level; otherwise, for
     * example at level 2, it returns that record's guest_number.
     */
    public static int getSeatCountOfCurrentShip(GameData gameData) {
        if (!canBoardOnNyoroShip(gameData)) {
            return 0;
        }
        int shipLevel = NyoroShipUpgradeManager.getNyoroShipLevel(gameData);
        final ShipUpgrade shipUpgrade = ShipUpgradeHolder.INSTANCE.findByLevel(shipLevel);
        if (shipUpgrade == null) {
            return 0;
        }
        return shipUpgrade.guest_number;
    }
}
