/*
 * Displays one login bonus campaign as a panel over a background image. It lays out up to ten
 * reward items in rows of at most five, adds a description text, then shrinks the whole scene if
 * it is taller than the screen allows. The background comes from image bytes cached in session
 * data under the bonus id. It falls back to a language-specific atlas region when no bytes are
 * cached or loading them fails. fetchNecessaryData fills that cache and reports completion before
 * the scene is used. Disposing the scene tells the owning LoginBonusesScene to show the next bonus
 * or finish.
 */
package com.quatera.moo.scene.loginbonus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.loginbonus.model.LoginBonus;
import com.quatera.moo.api.loginbonus.model.LoginBonusItem;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.TextureManager;
import com.quatera.moo.scene.loginbonus.component.LoginBonusItemComponent;

public class LoginBonusScene extends SceneObject {
    final private LoginBonus loginBonus;
    final LoginBonusesScene loginBonusesScene;
    /**
     * The last item for which LoginBonusManager.canReceiveItem returned true; null when none
     * qualifies.
     */
    private LoginBonusItemComponent receivableItem;

    /**
     * WIDTH sets the background's target width and HEIGHT is the panel height checked against the
     * screen in adjustScaleToGameHeight.
     */
    private static final int WIDTH = 900;
    private static final int HEIGHT = 500;
    private final int MAX_COLS = 5;

    public LoginBonusScene(RootStage rootStage, LoginBonus loginBonus, LoginBonusesScene loginBonusesScene) {
        super(rootStage);
        this.loginBonus = loginBonus;
        this.loginBonusesScene = loginBonusesScene;
    }

    @Override
    protected void init(final Group base) {
        initBonusImage(base);
        initLoginBonusItems(base);
        initMessageArea(base);
        adjustScaleToGameHeight();
    }

    private void initBonusImage(Group base) {
        AtlasImage bonusImage = getBonusImage();
        base.addActor(bonusImage);
        // Fits the image to 95% of WIDTH, e.g. a 1000-wide image gets 900 / 1000 * 0.95 = 0.855.
        bonusImage.setScale(WIDTH / bonusImage.getWidth() * 0.95f);
        PositionUtil.setCenter(bonusImage, 0, 2);
    }

    private AtlasImage getBonusImage() {
        if (!rootStage.gameData.sessionData.loginBonusImages.containsKey(loginBonus.id)) {
            return getDefaultBonusImage();
        }
        try {
            // The bytes were stored under the bonus id, normally by fetchNecessaryData's download.
            byte[] bytes = rootStage.gameData.sessionData.loginBonusImages.get(loginBonus.id);
            Texture tex = TextureManager.loadBytes(bytes);
            // Registered for automatic disposal so the texture is freed together with the scene.
            autoDisposables.add(tex);
            TextureAtlas.AtlasRegion textureRegion = new TextureAtlas.AtlasRegion(tex, 0, 0, tex.getWidth(), tex.getHeight());
            return new AtlasImage(textureRegion);
        } catch (Throwable e) {
            Logger.debug("イベントボーナス画像テクスチャ読み込み失敗", e);
            return getDefaultBonusImage();
        }
    }

    private AtlasImage getDefaultBonusImage() {
        TextureAtlas atlas = rootStage.assetManager.get("image/login_bonus.txt");
        String regionName = getRegionName();
        return new AtlasImage(atlas.findRegion(regionName));
    }

    private String getRegionName() {
        // Japanese gets the "jp" region; every other language shares the "en" one.
        return "loginbonus_base_" + (rootStage.environment.getLang() == Lang.JA ? "jp" : "en");
    }

    private void initLoginBonusItems(Group base) {
        Group itemGroup = new Group();
        // At most ten items are shown; with MAX_COLS at 5 that makes no more than two rows.
        int min = Math.min(loginBonus.items.size(), 10); // ログインボーナスの表示数最大10
        for (int i = 0; i < min; i++) {
            initLoginBonusItem(itemGroup, i, min);
        }
        // The whole grid is drawn at 80% of its current scale.
        itemGroup.setScale(itemGroup.getScaleX() * 0.8f);
        base.addActor(itemGroup);
        PositionUtil.setCenter(itemGroup, -5, 24);
    }

    private void initLoginBonusItem(Group group, int i, int count) {
        LoginBonusItem item = loginBonus.items.get(i);
        LoginBonusItemComponent loginItem = createLoginBonusItemComponent(item);
        group.addActor(loginItem);
        if (LoginBonusManager.canReceiveItem(item)) {
            receivableItem = loginItem;
        }
        int currentRow = LoginBonusManager.currentRow(count, i, MAX_COLS);
        int currentCol = LoginBonusManager.currentCol(count, i, MAX_COLS);
        float centerRow = LoginBonusManager.centerRow(count, MAX_COLS);
        // Cells are 140 wide and 130 tall, offset from the group center. For example, with
        // centerRow 0.5 the second row gets y = (1 - 0.5) * -130 = -65, so later rows go downward.
        // The column center also depends on i.
        PositionUtil.setCenter(loginItem, (currentCol - LoginBonusManager.centerCol(count, i, MAX_COLS)) * 140f, (currentRow - centerRow) * -130f);
        autoDisposables.add(loginItem);
    }

    private void initMessageArea(Group base) {
        TextObject messageArea = new TextObject(rootStage, 512, 128);
        messageArea.setFont(1);
        messageArea.setText(loginBonus.getDescription(rootStage.gameData.sessionData.lang), 18, 0, Color.BLACK, -1);
        base.addActor(messageArea);
        PositionUtil.setCenter(messageArea, 10, -118);
        autoDisposables.add(messageArea);
    }

    private void adjustScaleToGameHeight() {
        // Uses the scale inherited from parents, e.g. a parent scale of 1.2 gives 600. If
        // GAME_HEIGHT minus 70 were 540, the scene scale would become 540 / 600 = 0.9, centered.
        float totalHeight = calcParentTotalScale() * HEIGHT;
        float maxHeight = RootStage.GAME_HEIGHT - 70;
        if (totalHeight <= maxHeight) return;
        float scale = maxHeight / totalHeight;
        setScale(scale);
        setOrigin(Align.center);
        fill.clearListeners();
        Logger.debug("ワイド画面のためにログインボーナスシーンのスケール調整 scale = " + scale);
    }

    private LoginBonusItemComponent createLoginBonusItemComponent(LoginBonusItem loginBonusItem) {
        return new LoginBonusItemComponent(this, rootStage, loginBonusItem);
    }

    @Override
    protected void dispose() {
        // Closing one bonus scene is what moves the sequence on; the parent decides whether
        // another bonus follows.
        loginBonusesScene.onReceivedLoginBonusItem();
    }

    @Override
    protected void onBack() {
        // The back key acts like tapping the receivable item.
        receivableItem.click();
    }

    /**
     * Reports success in every case: image already cached, download finished or download failed.
     * After a failure with nothing cached, getBonusImage uses the atlas fallback.
     */
    public void fetchNecessaryData(RootStage rootStage, LoginBonusDataManager.Callback<Void> callback) {
        if (rootStage.gameData.sessionData.loginBonusImages.containsKey(loginBonus.id)) {
            // The URL is looked up only to appear in the debug log.
            String bgUrl = loginBonus.getBgUrl(rootStage.gameData.sessionData.lang);
            Logger.debug(String.format("ログインボーナス背景画像キャッシュ済み: id: %s, url: %s", loginBonus.id, bgUrl));
            callback.onSuccess(null);
            return;
        }
        LoginBonusDataManager.downLoadImage(rootStage, loginBonus, new LoginBonusDataManager.Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailure() {
                callback.onSuccess(null);
            }
        });
    }
}
