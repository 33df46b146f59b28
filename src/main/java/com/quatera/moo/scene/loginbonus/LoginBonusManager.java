/*
 * Decides whether any login bonus can be received now and runs the flow that receives one and
 * shows it. The bonus chosen is the first receivable one in session order. The flow shows the
 * loading layer, and LoginBonusScene fetches its data. FetchNecessaryDataCallback then adds the
 * inbox entry and posts the receive request. ReceiveLoginBonusCallback removes the bonus from the
 * session list and shows the scene. Any failure closes the stored LoginBonusesScene and queues a
 * network error dialog that goes back to the title screen when disposed. Static helpers also
 * toggle sessionData.isSuspensionSaveData around receiving and compute two-row grid positions for
 * laying out bonus items.
 */
package com.quatera.moo.scene.loginbonus;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.loginbonus.model.LoginBonus;
import com.quatera.moo.api.loginbonus.model.LoginBonusItem;
import com.quatera.moo.api.loginbonus.model.LoginBonusReceiveRes;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;

public class LoginBonusManager {
    /**
     * Set by showLoginBonusesScene and read by the error path to close the scene; this class never
     * clears it.
     */
    static LoginBonusesScene loginBonusesScene;

    public static boolean canReceiveLoginBonus(GameData gameData) {
        // A tutorial_progress below 100 blocks every bonus, whatever the list holds.
        if (gameData.coreData.tutorial_progress < 100) {
            return false;
        }
        Array<LoginBonus> loginBonuses = LoginBonusDataManager.getLoginBonuses(gameData);
        if (loginBonuses == null) {
            return false;
        }
        for (LoginBonus loginBonus : loginBonuses) {
            if (canReceiveLoginBonus(loginBonus)) {
                return true;
            }
        }
        return false;
    }

    public static boolean canReceiveLoginBonus(LoginBonus loginBonus) {
        if (loginBonus == null) {
            return false;
        }
        LoginBonusItem item = getTodaysReceivableLoginBonusItem(loginBonus);
        return item != null;
    }

    /**
     * Receivable means the item is marked TODAY and not yet received; a received TODAY item
     * returns false.
     */
    public static boolean canReceiveItem(LoginBonusItem item) {
        if (item.today == LoginBonusItem.TODAY) {
            // 本日
            if (!item.isReceived) {
                // 未受取
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first match in list order, or null when items is null or empty.
     */
    public static LoginBonusItem getTodaysReceivableLoginBonusItem(LoginBonus loginBonus) {
        if (loginBonus.items != null && !loginBonus.items.isEmpty()) {
            for (LoginBonusItem item : loginBonus.items) {
                if (canReceiveItem(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    public static boolean isPast(LoginBonusItem item) {
        return item.today == LoginBonusItem.PAST;
    }

    /**
     * An item is lost when its day is PAST and it was never received; a received PAST item is not
     * lost.
     */
    public static boolean isLost(LoginBonusItem item) {
        if (item.today == LoginBonusItem.PAST) {
            if (!item.isReceived) {
                // 未受取
                return true;
            }
        }
        return false;
    }

    public static void showLoginBonusesScene(RootStage rootStage, FarmScene farmScene, Runnable closeCallback) {
        if (!canReceiveLoginBonus(rootStage.gameData)) {
            // Callers must check canReceiveLoginBonus(gameData) first, or this throws.
            throw new IllegalStateException("受け取れるログインボーナスがありません");
        }
        loginBonusesScene = new LoginBonusesScene(rootStage, farmScene, closeCallback);
        loginBonusesScene.showQueue();
    }

    static void showLoginBonusScene(RootStage rootStage, LoginBonusesScene loginBonusesScene) {
        // Uses the same first-match rule as canReceiveLoginBonus, so the bonus chosen here is the
        // first in session order that has today's unreceived item.
        LoginBonus loginBonus = getFirstReceivableLoginBonus(rootStage.gameData);
        if (loginBonus == null) {
            throw new IllegalStateException("受け取れるログインボーナスがありません");
        }
        showLoginBonusScene(rootStage, loginBonus, loginBonusesScene);
    }

    static LoginBonus getFirstReceivableLoginBonus(GameData gameData) {
        Array<LoginBonus> loginBonuses = LoginBonusDataManager.getLoginBonuses(gameData);
        for (LoginBonus loginBonus : loginBonuses) {
            if (canReceiveLoginBonus(loginBonus)) {
                return loginBonus;
            }
        }
        return null;
    }

    private static void showLoginBonusScene(final RootStage rootStage, LoginBonus loginBonus, LoginBonusesScene loginBonusesScene) {
        // The loading layer stays up across both requests; it is hidden through hideWaitTime on
        // success, and on the error path.
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();

        final LoginBonusScene newLoginBonusScene = new LoginBonusScene(rootStage, loginBonus, loginBonusesScene);
        newLoginBonusScene.fetchNecessaryData(rootStage, new FetchNecessaryDataCallback(rootStage, newLoginBonusScene, loginBonus));
    }

    /**
     * Closes the bonuses scene before the loading layer hides; the dialog is queued only once
     * hideWaitTime runs its callback.
     */
    private static void showNetworkErrorDialogOnGameThread(final RootStage rootStage) {
        if (LoginBonusManager.loginBonusesScene != null) {
            LoginBonusManager.loginBonusesScene.closeScene();
        }
        rootStage.loadingLayer.hideWaitTime(new Runnable() {
            @Override
            public void run() {
                NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
                    @Override
                    public void dispose() {
                        super.dispose();
                        // Disposing the dialog in any way returns to the title screen, so the
                        // player cannot continue after a failed receive.
                        this.rootStage.goToTitle();
                    }
                };
                dialog.showQueue();
            }
        });
    }

    static void startLoginBonusReceiving(RootStage rootStage) {
        // Calling this twice is a no-op; the flag that suspends sending save data is only set
        // once.
        if (rootStage.gameData.sessionData.isSuspensionSaveData) {
            Logger.debug("ログインボーナスの受取開始。すでにセーブデータ送信停止済み");
            return;
        }
        rootStage.gameData.sessionData.isSuspensionSaveData = true;
        Logger.debug("ログインボーナスの受取開始。セーブデータ送信停止");
    }

    /**
     * Mirrors startLoginBonusReceiving. Downloaded images are cleared only when the flag was
     * actually set, so a second call leaves loginBonusImages as it is.
     */
    static void completeLoginBonusReceving(RootStage rootStage) {
        if (!rootStage.gameData.sessionData.isSuspensionSaveData) {
            Logger.debug("ログインボーナスの受取終了。すでにセーブデータ送信再開済み");
            return;
        }
        rootStage.gameData.sessionData.isSuspensionSaveData = false;
        Logger.debug("ログインボーナスの受取終了。セーブデータ送信再開");

        // ダウンロードしたログインボーナス画像をクリア
        rootStage.gameData.sessionData.loginBonusImages.clear();
        Logger.debug("ダウンロードしたログインボーナス画面の画像をクリア");
    }

    private static class FetchNecessaryDataCallback implements LoginBonusDataManager.Callback<Void> {

        private final RootStage rootStage;
        private final LoginBonusScene loginBonusScene;
        private final LoginBonus loginBonus;

        public FetchNecessaryDataCallback(RootStage rootStage, LoginBonusScene loginBonusScene, LoginBonus loginBonus) {
            this.rootStage = rootStage;
            this.loginBonusScene = loginBonusScene;
            this.loginBonus = loginBonus;
        }

        @Override
        public void onSuccess(Void result) {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    // The inbox entry is added before the receive request is posted, so it is in
                    // place whatever the request's outcome.
                    LoginBonusDataManager.addLoginBonusIntoInbox(rootStage.gameData, loginBonus);

                    LoginBonusDataManager.Callback<LoginBonusReceiveRes> receiveLoginBonusCallback = new ReceiveLoginBonusCallback(rootStage, loginBonusScene, loginBonus);
                    LoginBonusDataManager.receiveLoginBonus(rootStage, loginBonus, receiveLoginBonusCallback);
                }
            });
        }

        @Override
        public void onFailure() {
            showNetworkErrorDialogOnGameThread(rootStage);
        }
    }

    private static class ReceiveLoginBonusCallback implements LoginBonusDataManager.Callback<LoginBonusReceiveRes> {

        private final RootStage rootStage;
        private final LoginBonusScene loginBonusScene;
        private final LoginBonus loginBonus;

        public ReceiveLoginBonusCallback(RootStage rootStage, LoginBonusScene loginBonusScene, LoginBonus loginBonus) {
            this.rootStage = rootStage;
            this.loginBonusScene = loginBonusScene;
            this.loginBonus = loginBonus;
        }

        @Override
        public void onSuccess(LoginBonusReceiveRes result) {
            rootStage.loadingLayer.hideWaitTime(new Runnable() {
                @Override
                public void run() {
                    // Removing the bonus after a successful response means canReceiveLoginBonus
                    // and getFirstReceivableLoginBonus no longer return it.
                    LoginBonusDataManager.removeLoginBonus(rootStage.gameData, loginBonus);
                    loginBonusScene.showScene(loginBonusScene.loginBonusesScene);
                }
            });
        }

        @Override
        public void onFailure() {
            showNetworkErrorDialogOnGameThread(rootStage);
        }
    }


    /**
     * 0始まり。
     * 中央位置より後ろなら2行目(1)
     */
    public static int currentRow(int size, int pos, int row) {
        // When every item fits in one row (size <= row), all go to row 0. Otherwise positions
        // after centerPos go to row 1, e.g. size 5, row 3: centerPos is 2, so positions 3 and 4
        // are in row 1.
        if (size <= row) {
            return 0;
        }
        return pos > centerPos(size) ? 1 : 0;
    }

    /**
     * Returns the last index of the first row, so row 0 gets the larger half: size 6 gives 2
     * (three items in each row), size 5 gives 2 (three then two).
     */
    public static int centerPos(int size) {
        int center = size / 2;
        if (size % 2 == 0) {
            // 偶数の場合
            return center - 1;
        }
        return center;
    }

    /**
     * 振り分けられた横列のindex
     */
    public static int currentCol(int size, int pos, int row) {
        // Row-1 columns restart at 0: size 5, pos 3 gives 3 - 2 - 1 = 0.
        int current = currentRow(size, pos, row);
        if (current == 0) {
            return pos;
        }
        return pos - centerPos(size) - 1;
    }

    /**
     * Gives the middle column index of the row that pos falls in. Size 5, row 3: row 0 has three
     * items, so (5/2)*0.5 = 1.0; row 1 has two, so (2-1)*0.5 = 0.5. Size 3 in one row gives 1.0.
     */
    public static float centerCol(int size, int pos, int row) {
        if (size > row) {
            if (currentRow(size, pos, row) == 0 && size % 2 == 1) {
                return (size / 2) * 0.5F;
            }
            return (size / 2 - 1) * 0.5F;
        }
        return (size - 1) * 0.5F;
    }

    /**
     * Returns 0.5 when pos is below size, otherwise 0; e.g. size 2, pos 1 gives 0.5, and size 1,
     * pos 1 gives 0.
     */
    public static float centerRow(int size, int pos) {
        return size > pos ? 0.5F : 0;
    }
}
