/*
 * Stores two save-data flags for the function dashboard: whether its unlock was announced and
 * whether it was opened. It also tells whether the player is exactly at the dashboard's unlock
 * level. Setters mark the save data as modified.
 */
package com.quatera.moo.logic;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Setting;
import com.quatera.moo.entity.staticdata.SettingHolder;

public class FunctionDashboardDataManager {
    private FunctionDashboardDataManager() {
    }

    /**
     * Despite the "check" name, this sets the flag to true and marks the save dirty.
     */
    public static void checkAnnouncedUnlockFlag(final GameData gameData) {
        gameData.userData.function_dashboard_data.has_announced_unlock = true;
        gameData.sessionData.isModifySaveData = true;
    }

    public static boolean hasAnnouncedUnlockOfFunctionDashboard(final GameData gameData) {
        return gameData.userData.function_dashboard_data.has_announced_unlock;
    }

    public static void checkHasOpenedFunctionDashboard(final GameData gameData) {
        gameData.userData.function_dashboard_data.has_opened_function_dashboard = true;
        gameData.sessionData.isModifySaveData = true;
    }

    public static boolean hasOpenedFunctionDashboard(final GameData gameData) {
        return gameData.userData.function_dashboard_data.has_opened_function_dashboard;
    }

    /**
     * True only on the exact configured level, so players above it get false.
     */
    public static boolean isJustUnlockLevel(final GameData gameData) {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        return setting.function_dashboard_level == gameData.coreData.lv;
    }
}
