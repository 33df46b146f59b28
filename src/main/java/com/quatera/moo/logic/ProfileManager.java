/*
 * Manages the player's profile icons, all kept in the saved game data: the map of held icon ids to
 * the order each was obtained, the set of icons not yet seen, and the selected icon id. init must
 * run first; it grants the default icon with order 0 and selects it if nothing is selected yet.
 * Icons are added through addIcon, which gives each new icon an order one above the current
 * highest. Icons the icon holder does not know, or marks as disabled, are left out of the
 * available list and cannot be selected. Every change sets the save-data modified flag.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.Icon;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.framework.Logger;

import java.util.HashSet;
import java.util.Set;

public class ProfileManager {
    public static final int DEFAULT_ICON_ID = 9999;
    public static final int UNKNOWN_ICON_ID = 9999;

    private ProfileManager() {
    }

    /**
     * An icon id of 0 counts as not yet chosen, so any nonzero stored id means a choice has been
     * made.
     */
    public static boolean isInitializedIconSetting(GameData gd) {
        return getUsingIconId(gd) != 0;
    }

    public static void init(GameData gd) {
        addIcon(gd, DEFAULT_ICON_ID);
        // The default icon is pinned to order 0 so it sorts before any icon obtained later; if the
        // icon holder lacks DEFAULT_ICON_ID, addIcon adds nothing and this lookup throws.
        if (getObtainedOrderPriority(gd, DEFAULT_ICON_ID) != 0) {
            gd.userData.profile_data.available_icons.put(DEFAULT_ICON_ID, 0);
            gd.sessionData.isModifySaveData = true;
        }
        if (!isInitializedIconSetting(gd)) {
            setUsingIconId(gd, DEFAULT_ICON_ID);
            // The default icon is never flagged as new, even though addIcon just added it to the
            // new set.
            gd.userData.profile_data.new_icons.remove(Integer.valueOf(DEFAULT_ICON_ID));
        }
    }

    /**
     * 無効化されているものはtrueが返る
     **/
    public static boolean isDisabledIcon(int id) {
        Icon found = IconHolder.INSTANCE.findById(id);
        if (found == null) return true;
        return found.enable_flag == 0;
    }

    public static void addIcon(GameData gd, int icon_id) {
        // Icons already held are skipped, so their order and new flag stay as they were.
        if (hasIcon(gd, icon_id)) return;
        if (IconHolder.INSTANCE.findById(icon_id) != null) {
            int obtainedOrderPriority = calcObtainedOrderPriority(gd);
            gd.userData.profile_data.available_icons.put(icon_id, obtainedOrderPriority);
            gd.userData.profile_data.new_icons.add(icon_id);
            gd.sessionData.isModifySaveData = true;
            Logger.debug("Add icon id:" + icon_id + ",obtainedOrder:" + obtainedOrderPriority);
        } else {
            Logger.debug("[WARN] invalid icon id detected on addIcon. id=" + icon_id);
        }
    }

    /**
     * 取得優先度
     * カウントアップ
     **/
    private static int calcObtainedOrderPriority(GameData gd) {
        //現状一番大きい取得優先順位を探す
        int max = 0;
        for (Integer priority : gd.userData.profile_data.available_icons.values()) {
            if (max < priority) {
                max = priority;
            }
        }
        return max + 1;
    }

    public static boolean hasIconWithInbox(GameData gd, int icon_id) {
        if (hasIcon(gd, icon_id)) return true;
        return existsIconRewardInInBox(gd, icon_id);
    }

    public static boolean hasIcon(GameData gd, int icon_id) {
        return gd.userData.profile_data.available_icons.containsKey(icon_id);
    }

    /**
     * Rebuilds the whole inbox list on each call and scans it for an icon reward with a matching
     * id.
     */
    public static boolean existsIconRewardInInBox(GameData gd, int icon_id) {
        Array<InfoData> infoDataList = InfoManager.createInfoList(gd);
        for (InfoData info : infoDataList) {
            if (info.rewardType == InfoData.RewardType.ICON) {
                if (info.rewardId == icon_id) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void setUsingIconId(GameData gd, int icon_id) {
        // Returns without effect for the id already in use, a disabled or unknown id, or an icon
        // not held, so callers cannot tell whether the change took place.
        if (gd.coreData.icon_id == icon_id) return;
        if (isDisabledIcon(icon_id)) return;
        if (!hasIcon(gd, icon_id)) return;
        gd.coreData.icon_id = icon_id;
        gd.sessionData.isModifySaveData = true;
    }

    public static int getUsingIconId(GameData gd) {
        return gd.coreData.icon_id;
    }

    /**
     * Builds a new set on each call and leaves out disabled icons, so its size can be smaller than
     * the number of held icons.
     */
    public static Set<Integer> getAvailableIcons(GameData gd) {
        Set<Integer> availableIcons = new HashSet<>();
        for (Integer key : gd.userData.profile_data.available_icons.keySet()) {
            if (isDisabledIcon(key)) continue;
            availableIcons.add(key);
        }
        return availableIcons;
    }

    public static int newIconNum(GameData gd) {
        return gd.userData.profile_data.new_icons.size();
    }

    public static int getCountOfAvailableIcons(GameData gd) {
        return getAvailableIcons(gd).size();
    }

    public static int getObtainedOrderPriority(GameData gd, Integer key) {
        Integer obtainedOrderPriority = gd.userData.profile_data.available_icons.get(key);
        if (obtainedOrderPriority == null) {
            // Only held icon ids have an order; asking for any other id is an error and not a
            // default value.
            throw new IllegalArgumentException("持ってないアイコンの取得優先度を取ろうとした");
        }
        return obtainedOrderPriority;
    }

    public static Set<Integer> getNewIcons(GameData gd) {
        // Returns a copy, so changes by the caller do not reach the saved set.
        return new HashSet<>(gd.userData.profile_data.new_icons);
    }

    public static void clearNewIcons(GameData gd) {
        // Skips the modified flag when nothing would change, so no save is triggered.
        if (gd.userData.profile_data.new_icons.size() == 0) return;
        gd.userData.profile_data.new_icons.clear();
        gd.sessionData.isModifySaveData = true;
    }
}
