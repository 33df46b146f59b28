/*
 * Round button that shows the follow status of the user identified by code and opens a follow
 * confirmation dialog when clicked. init looks the status up in the game data and adds a
 * FollowStatusComponent to the image group. A click shows the dialog, whose success callback
 * re-reads the status and swaps the icon, while failure shows a failure dialog. setSocialUserCode
 * lets one button be reused for another user; it and updateIcon need init to have run first, since
 * they use the status component created there.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.dialog.FollowConfirmDialog;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.social2.FollowExecutor;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.model.Social2UserStatus;

/**
 * 社交状態のアイコンを表示できるボタン。
 * 再利用可能。
 */
public class FollowButton extends RoundButton {
    protected String code;
    protected FollowStatusComponent statusComponent;
    /**
     * May be null when built with the two-argument constructor; it is passed as is to the dialog.
     */
    protected FollowExecutor followExecutor; // ↓showConfirmDialogでFollowCnfirmDialogを表示するために必要。

    public FollowButton(RootStage rootStage, String code) {
        this(rootStage, code, null);
    }

    public FollowButton(RootStage rootStage, String code, FollowExecutor followExecutor) {
        super(rootStage);
        this.code = code;
        this.followExecutor = followExecutor;
    }

    @Override
    public void init() {
        super.init();

        final Social2UserStatus status = Social2DataManager.getSocial2UserStatus(rootStage.gameData, code);
        statusComponent = new FollowStatusComponent(rootStage, status);
        imageGroup.addActor(statusComponent);
        PositionUtil.setCenter(statusComponent, 5, 0);
    }

    /**
     * 動的に変更できるようにするためにsetterメソッドを用意した。
     */
    public void setSocialUserCode(String code) {
        this.code = code;
        updateIcon();
    }

    /**
     * 社交アイコンを更新する。
     */
    public void updateIcon() {
        // Re-reads the status on every call; the component itself ignores a status equal to the
        // one it already shows.
        Social2UserStatus status = Social2DataManager.getSocial2UserStatus(rootStage.gameData, code);
        statusComponent.update(status);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Checked because the component exists only after init.
        if (statusComponent != null) {
            statusComponent.dispose();
        }
    }

    @Override
    public void onClick() {
        showConfirmDialog();
    }

    protected void showConfirmDialog() {
        // Default callback: on success the icon is refreshed from the updated data, on failure the
        // result code and response go to the shared failure dialog.
        showConfirmDialog(new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
            @Override
            public void onSuccess(Social2DataManager.Social2Response response) {
                updateIcon();
            }

            @Override
            public void onFailure(int resultCode, Social2DataManager.Social2Response response) {
                FollowExecutor.FollowExecutorUtil.showFailureDialog(rootStage, resultCode, response);
            }
        });
    }

    /**
     * フォロー確認ダイアログを表示する
     */
    protected void showConfirmDialog(Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
        // フォロー確認ダイアログの表示
        FollowConfirmDialog.newInstance(rootStage, code, followExecutor, callback).
                showScene(rootStage.popupLayer);
    }

    /**
     * フレンドステータスコンポーネント
     */
    public static class FollowStatusComponent extends AbstractComponent {
        private final TextureAtlas socialAtlas;
        private final AtlasImage image;
        private Social2UserStatus showingStatus;

        public FollowStatusComponent(final RootStage rootStage, final Social2UserStatus status) {
            socialAtlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);
            // E.g. a SOCIAL2_SCALE of 2 gives 0.8; the component size below is the image size
            // times this scale, so layout matches the drawn icon.
            float iconScale = 1.6f / TextureAtlasConstants.SOCIAL2_SCALE;

            // Starts on the favorite1 region only to size the image; the constructor then swaps in
            // the region for the given status.
            image = new AtlasImage(socialAtlas.findRegion("social_icon_favorite1")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is decided on every draw from showingStatus, so a status change
                    // through update also changes the shadow on the next frame without rebuilding
                    // the image.
                    final Social2UserStatus st = getShowingStatus();
                    if (st == Social2UserStatus.FOLLOWING || st == Social2UserStatus.FRIEND) {
                        ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.66f, 3, -3);
                    }
                    super.draw(batch, parentAlpha);
                }
            };
            image.setScale(iconScale);
            setSize(image.getWidth() * iconScale, image.getHeight() * iconScale);
            this.showingStatus = status;
            image.updateAtlasRegion(getStatusAtlasRegion(status));
        }

        /**
         * Maps FRIEND to favorite3, FOLLOWING to favorite1, and every other status, including
         * null, to favorite2.
         */
        private TextureAtlas.AtlasRegion getStatusAtlasRegion(Social2UserStatus status) {
            if (status == Social2UserStatus.FRIEND) {
                return socialAtlas.findRegion("social_icon_favorite3");
            }
            if (status == Social2UserStatus.FOLLOWING) {
                return socialAtlas.findRegion("social_icon_favorite1");
            }

            return socialAtlas.findRegion("social_icon_favorite2");
        }

        @Override
        public void init() {
            final AtlasImage image = this.image;
            addActor(image);
            PositionUtil.setAnchor(image, Align.center, 0, 0);
        }

        public void update(Social2UserStatus status) {
            // Skips the atlas lookup and region swap when the status is unchanged.
            if (this.showingStatus == status) {
                return;
            }
            image.updateAtlasRegion(getStatusAtlasRegion(status));
            this.showingStatus = status;
        }

        public Social2UserStatus getShowingStatus() {
            return showingStatus;
        }
    }
}
