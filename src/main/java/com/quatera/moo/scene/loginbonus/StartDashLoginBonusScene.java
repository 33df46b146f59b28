/*
 * Shows the start-dash login bonus as a scene laid over the farm. The constructor looks up the
 * user's bonus and calls receiveLoginBonus on the game data before any UI exists. When the
 * completion check then passes, it also sends a completion event. init hides the farm's buttons
 * and status and loads the scene's atlas synchronously. It then stacks a language-specific header,
 * a grid of up to ten item tiles and two text lines, and finally shrinks the scene if it is too
 * tall. dispose restores the farm, unloads the atlas and hands onFinish to the farm scene to run.
 */
package com.quatera.moo.scene.loginbonus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.loginbonus.model.LoginBonus;
import com.quatera.moo.api.loginbonus.model.LoginBonusItem;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.loginbonus.component.LoginBonusItemComponent;

public class StartDashLoginBonusScene extends SceneObject {

    private final FarmScene farmScene;
    private final LoginBonus loginBonus;
    private final Runnable onFinish;
    /**
     * Nominal layout size: WIDTH fits the header image, and HEIGHT is compared against the screen
     * height in adjustScaleToGameHeight.
     */
    private static final int WIDTH = 900;
    private static final int HEIGHT = 500;
    /**
     * Columns per grid row, passed to every LoginBonusManager row, column and centering helper.
     */
    private static final int MAX_COLS = 5;
    /**
     * Filled during init with the tile whose item can be received. If several qualify, the last
     * one in list order wins because each match overwrites it.
     */
    private LoginBonusItemComponent receivableItem;

    public StartDashLoginBonusScene(RootStage rootStage, FarmScene farmScene, Runnable onFinish) {
        super(rootStage);
        this.farmScene = farmScene;
        // loginBonus is read before receiveLoginBonus runs, so the tiles are built from this
        // object as it stands after the receive call has been applied to the game data.
        this.loginBonus = StartDashLoginBonusManager.getLoginBonus(rootStage.gameData.userData);
        this.onFinish = onFinish;

        StartDashLoginBonusManager.receiveLoginBonus(rootStage.gameData, loginBonus);

        // This check runs after receiveLoginBonus, so it sees start_dash_login_bonus_data as that
        // call leaves it.
        boolean hasReceivedAllLoginBonus = StartDashLoginBonusManager.hasReceivedAllLoginBonus(rootStage.gameData.userData.start_dash_login_bonus_data);
        if (hasReceivedAllLoginBonus) {
            trackAppsFlyerReceivedAllStartDashLoginBonus();
        }
    }

    /**
     * スタートダッシュログインボーナスを全て受取ったらAppsFlyerに通知を送信
     */
    private void trackAppsFlyerReceivedAllStartDashLoginBonus() {
        // The player's current level from coreData.lv travels with the completion event.
        rootStage.environment.getAppsFlyerManager().trackStartDashLoginBonusCompletion(rootStage.gameData.coreData.lv);
    }

    @Override
    protected void init(Group root) {
        farmScene.iconLayer.showButtons(false);
        farmScene.mainStatus.setVisible(false);

        // finishLoading blocks until the queued atlas is ready. Without it, the assetManager.get
        // in getBonusImage could ask for an atlas that is not loaded yet.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.START_DASH_LOGIN_BONUS);
        rootStage.assetManager.finishLoading();

        // The header is added first, so the tiles and text added after it draw on top of it.
        initBonusImage(root);
        initLoginBonusItems(root);
        initMessageArea(root);
        adjustScaleToGameHeight();
    }

    private void initBonusImage(Group root) {
        final AtlasImage header = getBonusImage();
        root.addActor(header);
        // Scales the header uniformly so its width is 95% of WIDTH. For example, a header 1000
        // units wide gets 900 / 1000 * 0.95 = 0.855, which makes it 855 units wide.
        header.setScale(WIDTH / header.getWidth() * 0.95f);
        PositionUtil.setCenter(header, 0, 2);
    }

    private AtlasImage getBonusImage() {
        TextureAtlas atlas = rootStage.assetManager.get("image/start_dash_login_bonus.txt");
        String regionName = getRegionName();
        return new AtlasImage(atlas.findRegion(regionName));
    }

    private String getRegionName() {
        // The region name is "sdbl_bg_" plus the language enum name in lower case, e.g. a constant
        // named EN gives "sdbl_bg_en". The atlas therefore needs one background region per
        // language.
        return "sdbl_bg_" + rootStage.gameData.sessionData.lang.name().toLowerCase();
    }

    private void initLoginBonusItems(Group root) {
        final Group itemList = new Group();
        // At most ten items become tiles, and any further items are not shown. The same capped
        // count goes to the grid helpers, so centering matches what is actually laid out.
        int loginBonusItemCount = Math.min(loginBonus.items.size(), 10);
        for (int i = 0; i < loginBonusItemCount; i++) {
            initLoginBonusItem(itemList, i, loginBonusItemCount);
        }
        // The whole grid is shrunk to 80% of its current scale as one group, so tile spacing
        // shrinks with the tiles.
        itemList.setScale(itemList.getScaleX() * 0.8f);
        root.addActor(itemList);
        PositionUtil.setCenter(itemList, -5, -5);
    }

    private void initLoginBonusItem(Group itemList, int i, int itemCount) {
        final LoginBonusItem loginBonusItem = loginBonus.items.get(i);
        final LoginBonusItemComponent item = createLoginBonusItemComponent(loginBonusItem);

        itemList.addActor(item);
        if (LoginBonusManager.canReceiveItem(loginBonusItem)) {
            receivableItem = item;
        }

        final int row = LoginBonusManager.currentRow(itemCount, i, MAX_COLS);
        final int col = LoginBonusManager.currentCol(itemCount, i, MAX_COLS);

        final float centeredRowNum = LoginBonusManager.centerRow(itemCount, MAX_COLS);
        final float centeredColNum = LoginBonusManager.centerCol(itemCount, i, MAX_COLS);

        // Columns are spaced WIDTH * 1.2 = 168 units apart around the centre column. Rows are
        // HEIGHT = 130 units apart and go downward because of the negated height. For example,
        // with a centre column of 2, column 0 sits at x = -336 and column 4 at x = 336.
        PositionUtil.setCenter(item, (col - centeredColNum) * LoginBonusItemComponent.WIDTH * 1.2f, (row - centeredRowNum) * -LoginBonusItemComponent.HEIGHT);
        // Each tile joins autoDisposables, the same list the two text objects are added to.
        autoDisposables.add(item);
    }

    private void initMessageArea(Group root) {
        TextObject text = new TextObject(rootStage, 512, 128);
        text.setFont(1);
        text.setText(LocalizeHolder.INSTANCE.getText("sdlb_text1"), 19, 0, Color.BLACK, -1);
        root.addActor(text);
        PositionUtil.setCenter(text, 10, -130);
        autoDisposables.add(text);

        TextObject text2 = new TextObject(rootStage, 512, 128);
        text2.setFont(1);
        text2.setText(LocalizeHolder.INSTANCE.getText("sdlb_text2"), 19, 0, Color.BLACK, -1);
        root.addActor(text2);
        PositionUtil.setCenter(text2, 10, -155);
        autoDisposables.add(text2);
    }

    // ログインボーナス画面が表示可能な高さを超える場合画面をスケールする。
    private void adjustScaleToGameHeight() {
        // The nominal height is multiplied by the accumulated parent scale and compared with the
        // game height less a 70-unit margin. For example, a height of 600 against a limit of 570
        // gives a scale of 570 / 600 = 0.95.
        final float height = HEIGHT * calcParentTotalScale();
        final float screenBottomToWorldButtonTop = RootStage.GAME_HEIGHT - 70; // おおよその値
        if (height > screenBottomToWorldButtonTop) {
            final float scale = screenBottomToWorldButtonTop / height;
            setScale(scale);
            // The origin is moved to the centre after scaling, so the scene shrinks toward its
            // middle rather than toward the bottom-left corner where scene2d places the origin by
            // default.
            setOrigin(Align.center);
            fill.clearListeners();
            Logger.debug("ワイド画面のためにスタートダッシュログインボーナスシーンのスケール調整 scale = " + scale);
        }
    }

    private LoginBonusItemComponent createLoginBonusItemComponent(LoginBonusItem item) {
        return new LoginBonusItemComponent(this, rootStage, item);
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.START_DASH_LOGIN_BONUS);
        farmScene.iconLayer.showButtons(true);
        farmScene.mainStatus.setVisible(true);

        // onFinish is not called directly inside dispose. It is queued as a run action on
        // farmScene, so it runs the next time the farm scene acts, after the farm buttons and
        // status have been restored.
        farmScene.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                StartDashLoginBonusScene.this.onFinish.run();
            }
        }));
    }

    // 受取可能なアイテムの受取ダイアログを開く
    @Override
    protected void onBack() {
        // The back key takes the same path as tapping the remembered tile.
        receivableItem.click();
    }
}
