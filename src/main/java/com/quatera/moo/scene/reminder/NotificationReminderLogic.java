/*
 * Holds the stateless rules for when to show the notification reminder, and the write that records
 * it was shown. Both checks return false early when notifications already appear to be on. The
 * level-up check depends only on the player's level. The update check also needs the tutorial to
 * be finished and the stored reminded version to differ from the running app version.
 * updateNotificationRemindedVersion stores that version and marks the save data as modified.
 */
package com.quatera.moo.scene.reminder;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class NotificationReminderLogic {
    private NotificationReminderLogic() {}

    /**
     * レベルアップに伴い通知設定を促すべきかどうか。
     */
    public static boolean shouldRemindAfterLevelUp(final GameData gameData, final Environment environment) {
        // Level is checked before the environment is queried. This rule ignores the reminded
        // version, so it can fire again at each qualifying level.
        if (!isShowingLevel(gameData)) {
            Logger.debug("Not notification reminding level.");
            return false;
        }

        // 通知設定が有効の場合は不要
        if (environment.isReceivingNotifications()) {
            Logger.debug("Notification setting seems to be enabled.");
            return false;
        }

        return true;
    }

    /**
     * アップデート後に通知設定を促すべきかどうか。
     */
    public static boolean shouldRemindAfterUpdate(final GameData gameData, final Environment environment) {
        // チュートリアル未完了なら不要
        if (gameData.coreData.tutorial_progress < 100) {
            return false;
        }

        // このバージョンで既に促していれば不要
        if (gameData.userData.notification_reminded_version.equals(environment.getAppVersion())) {
            Logger.debug("Already reminded version.");
            return false;
        }

        // 通知設定が有効の場合は不要
        if (environment.isReceivingNotifications()) {
            Logger.debug("Notification setting seems to be enabled.");
            return false;
        }

        return true;
    }

    private static boolean isShowingLevel(final GameData gameData) {
        // True only for levels 13, 23, 33, 43 and 53. For example, level 33 passes (33 % 10 == 3),
        // level 63 fails the upper bound, and level 3 fails the lower bound.
        return 13 <= gameData.coreData.lv
                && gameData.coreData.lv <= 53
                && gameData.coreData.lv % 10 == 3;
    }

    /**
     * 促したバージョンを記録する。
     */
    public static void updateNotificationRemindedVersion(final GameData gameData, final Environment environment) {
        gameData.userData.notification_reminded_version = environment.getAppVersion();
        // Raises the session flag so the changed version is included when save data is next
        // written.
        gameData.sessionData.isModifySaveData = true;
    }
}
