/*
 * Shows announcement dialogs for a list of limited-time packages one after another, then runs a
 * finish callback. init loads both atlas sets synchronously and starts the chain. Each dialog's
 * dispose calls showAnnounceDialog again, which takes the next package by index once its banner
 * download completes. The chain ends when the list is used up or the manager says announcing
 * should stop; the scene then closes, and dispose unloads the atlases and prunes the stored
 * announcement state.
 */
package com.quatera.moo.scene.purchase.welcome;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.welcome.model.LimitedTimePackageAnnounceModel;

public class LimitedTimePackagesScene extends SceneObject {

    private final Array<LimitedPackage> limitedTimePackages;
    private final FarmScene farmScene;
    private final Runnable onFinish;

    public LimitedTimePackagesScene(final RootStage rootStage, final FarmScene farmScene,
            final Array<LimitedPackage> limitedTimePackages, final Runnable onFinish) {
        super(rootStage);
        this.farmScene = farmScene;
        this.limitedTimePackages = limitedTimePackages;
        this.onFinish = onFinish;
    }

    @Override
    protected void onBack() {
    }

    @Override
    protected void init(final Group group) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LIMITED_PACKAGE_ANNOUNCE);
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LIMITED_PACKAGE_PURCHASE);
        // Blocks until both atlas sets are loaded, because the dialogs look up their regions
        // synchronously during init.
        rootStage.assetManager.finishLoading();
        showAnnounceDialog();
    }

    /**
     * Position of the next package to announce; it is advanced before each dialog is built, so no
     * package is announced twice.
     */
    int index = 0;

    void showAnnounceDialog() {
        if (shouldExitAnnouncing()) {
            purchasedlimitedTimePackagesComplete();
            return;
        }
        final LimitedPackage lp = limitedTimePackages.get(index++);
        downLoadBannerImage(lp, newCallbackRunnable(newLimitedTimePackageAnnounceDialog(lp)));
    }

    private boolean shouldExitAnnouncing() {
        if (index >= limitedTimePackages.size) {
            return true;
        }
        return !WelcomePackageManager.shouldAnnounceLimitedPackage(rootStage.gameData.sessionData);
    }

    private LimitedTimePackageAnnounceDialog newLimitedTimePackageAnnounceDialog(final LimitedPackage lp) {
        final WelcomePackageManager.Type none = WelcomePackageManager.Type.none;
        final LimitedTimePackageAnnounceModel m = new LimitedTimePackageAnnounceModel(rootStage.gameData, none, lp);
        return new LimitedTimePackageAnnounceDialog(rootStage, farmScene, none, m, LimitedTimePackagesScene.this) {
            @Override
            public void dispose() {
                super.dispose();
                showAnnounceDialog();
            }
        };
    }

    private void downLoadBannerImage(final LimitedPackage lp, final Runnable runnable) {
        // The same runnable is passed for success and for failure, so the dialog is shown even
        // when the banner download fails, and it then falls back to its atlas title.
        WelcomePackageManager.downloadBannerImage(rootStage, lp, runnable, runnable);
    }

    private Runnable newCallbackRunnable(final LimitedTimePackageAnnounceDialog limitedTimePackageAnnounceDialog) {
        return new Runnable() {
            @Override
            public void run() {
                // Showing is deferred through an action on the farm scene, so the dialog opens
                // during that scene's next act rather than inside the download callback.
                farmScene.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        limitedTimePackageAnnounceDialog.showScene(LimitedTimePackagesScene.this);
                    }
                }));
            }
        };
    }

    private void purchasedlimitedTimePackagesComplete() {
        farmScene.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                // onFinish runs from the farm scene's action queue, after closeScene below has
                // already been called.
                onFinish.run();
            }
        }));
        closeScene();
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LIMITED_PACKAGE_ANNOUNCE);
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LIMITED_PACKAGE_PURCHASE);
        final Array<LimitedPackage> lps =
                WelcomePackageManager.getLimitedTimePackages(rootStage.gameData.sessionData);
        // Stored announcement records are pruned against the session's current list of
        // limited-time packages.
        UserDataManager.removeLimitedPackageAnnoucementWithoutIds(rootStage.gameData, lps);
        if (isError) {
            rootStage.goToTitle();
        }
    }

    private boolean isError = false;

    /**
     * エラー時はdispose時にタイトルへ戻る
     */
    public void setError(final boolean error) {
        this.isError = error;
    }

}
