/*
 * Popup asking whether to visit another user's farm. It shows that user's icon, name, level and
 * follow state, plus a button that opens their farm. All inputs arrive through Parameter, and init
 * builds the close button, message, background tile, status row and visit button in that order,
 * which also fixes the draw order. Pressing the visit button creates a FriendViewFarmScene for the
 * user, closes this dialog and shows the friend scene on the popup layer. While that scene is up,
 * the main status layer and the farm scene are hidden, and they come back when it closes.
 */
package com.quatera.moo.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.FollowButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.LevelDisplay;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.social2.FollowExecutor;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;
import com.quatera.moo.scene.social2.view.valley.FriendViewFarmScene;
import com.quatera.moo.scene.social2.view.valley.ViewFarmScene;

public class ViewFarmSceneConfirmationDialog extends CommonWindow {
    private WavyRectObject wavyRectObject;
    private final FarmScene farmScene;
    private final FollowExecutor followExecutor;
    private final Social2User user;
    private final Array<String> codes;

    /**
     * Holds the friend scene created by showValley; it is cleared when that scene is disposed, so
     * the dialog stops referencing it.
     */
    FriendViewFarmScene friendScene;

    /**
     * Plain holder for the dialog's inputs; it stores the references as given, without copying or
     * checking them.
     */
    public static class Parameter {
        private final RootStage rootStage;
        private final FarmScene farmScene;
        private final Social2User user;
        private final Array<String> codes;
        private final FollowExecutor followExecutor;

        public Parameter(final RootStage rootStage, final FarmScene farmScene, final Social2User user, final Array<String> codes, final FollowExecutor followExecutor) {
            this.rootStage = rootStage;
            this.farmScene = farmScene;
            this.user = user;
            this.codes = codes;
            this.followExecutor = followExecutor;
        }

        public RootStage getRootStage() {
            return rootStage;
        }

        public FarmScene getFarmScene() {
            return farmScene;
        }

        public Social2User getUser() {
            return user;
        }

        public Array<String> getCodes() {
            return codes;
        }

        public FollowExecutor getFollowExecutor() {
            return followExecutor;
        }
    }

    public ViewFarmSceneConfirmationDialog(final Parameter parameter) {
        super(parameter.getRootStage(), false);
        this.farmScene = parameter.getFarmScene();
        this.followExecutor = parameter.getFollowExecutor();
        this.user = parameter.getUser();
        this.codes = parameter.getCodes();
    }

    @Override
    protected void init(final Group window) {
        super.init(window);

        initCloseButton();
        initMessage();
        initWindowTile();
        initFriendStatus();
        initViewFarmButton();
    }

    private void initCloseButton() {
        // Anonymous subclass so a click closes this particular dialog instance.
        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                ViewFarmSceneConfirmationDialog.this.closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        closeButton.se = null;
        window.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
    }

    private void initMessage() {
        final TextObject messageTextObject = new TextObject(rootStage, 512, 64);
        final String message = LocalizeHolder.INSTANCE.getText("ranking_event25");
        messageTextObject.setFont(1);
        messageTextObject.setText(message, 32, 0, Color.BLACK, -1);
        window.addActor(messageTextObject);
        // Anchored to the window's top edge and moved 60 down from it.
        PositionUtil.setAnchor(messageTextObject, Align.top, 0, -60);
        autoDisposables.add(messageTextObject);
    }

    private void initWindowTile() {
        wavyRectObject = new WavyRectObject(rootStage);
        // Color(int) reads the value as RGBA8888, which gives an opaque light grey with every
        // colour channel at 0xe7.
        final Color wavyRectObjectColor = new Color(0xe7e7e7ff);
        wavyRectObject.setColor(wavyRectObjectColor);
        window.addActor(wavyRectObject);

        // The tile's size follows the window; for example, a 600 by 400 window gives a 420 by 240
        // tile, centred 20 below the middle.
        final float wavyRectObjectWidth = window.getWidth() * 0.7f;
        final float wavyRectObjectHeight = window.getHeight() * 0.6f;
        wavyRectObject.setSize(wavyRectObjectWidth, wavyRectObjectHeight);
        PositionUtil.setAnchor(wavyRectObject, Align.center, 0, -20);
        autoDisposables.add(wavyRectObject);
    }

    private void initFriendStatus() {
        final Group statusGroup = new Group();
        final float groupWidth = 420.0f;
        final float groupHeight = 77.0f;
        statusGroup.setSize(groupWidth, groupHeight);
        window.addActor(statusGroup);
        // The status row is centred in the window and added after the tile, so it draws over it.
        // Its children are anchored by their left edges inside the 420 by 77 box.
        PositionUtil.setAnchor(statusGroup, Align.center, 0, 0);

        // Call order is draw order: the back image goes in first, so the icon, name, level and
        // follow button all draw over it.
        initBackImage(statusGroup);
        initSocialIcon(statusGroup);
        initUserName(statusGroup);
        initLevel(statusGroup);
        initFollowStatus(statusGroup);
    }

    private void initBackImage(final Group statusGroup) {
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas.AtlasRegion statusRegion = commonAtlas.findRegion("common_window_status");
        final AtlasImage backImage = new AtlasImage(statusRegion) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // The shadow is drawn before the image itself, so it ends up underneath.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.6f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        backImage.setScale(0.75f);
        statusGroup.addActor(backImage);
        PositionUtil.setAnchor(backImage, Align.left, 10, 0);
    }

    private void initSocialIcon(final Group statusGroup) {
        final GeneralIcon socialIcon = new GeneralIcon(
                rootStage,
                GeneralIcon.IconType.ICON,
                user.iconId,
                1.0f,
                true
        );
        socialIcon.setScale(1.6f);
        statusGroup.addActor(socialIcon);
        PositionUtil.setAnchor(socialIcon, Align.left, 0, 12);
    }

    private void initUserName(final Group statusGroup) {
        final TextObject userNameTextObject = new TextObject(rootStage, 512, 64);
        userNameTextObject.setFont(1);
        userNameTextObject.setText(user.name, 23, 4, Color.BLACK, -1);
        statusGroup.addActor(userNameTextObject);
        // Placed 115 from the row's left edge, clear of the icon anchored at 0.
        PositionUtil.setAnchor(userNameTextObject, Align.left, 115, 0);
        autoDisposables.add(userNameTextObject);
    }

    private void initLevel(final Group statusGroup) {
        final LevelDisplay levelDisplay = new LevelDisplay(rootStage);
        // The numeric level is turned into text; the display is scaled to 0.6 and raised 42 above
        // the row's vertical centre, above the name line.
        levelDisplay.setLevelText(String.valueOf(user.level));
        levelDisplay.setScale(0.6f);
        statusGroup.addActor(levelDisplay);
        PositionUtil.setAnchor(levelDisplay, Align.left, 80, 42);
    }

    private void initFollowStatus(final Group statusGroup) {
        // Built from the user's code so it reflects that user's follow state. It is then greyed
        // and made untouchable, so in this dialog it only displays state.
        final FollowButton followButton = new FollowButton(rootStage, user.code);
        followButton.setScale(followButton.getScaleX() * 0.8f);
        statusGroup.addActor(followButton);
        PositionUtil.setAnchor(followButton, Align.left, 347, 0);
        disableButton(followButton);
    }

    private void disableButton(final RoundButton button) {
        // Dims each colour channel to 70 percent and alpha to 66 percent; Touchable.disabled keeps
        // the button and its children from receiving touches.
        button.setColor(0.7f, 0.7f, 0.7f, 0.66f);
        button.setTouchable(Touchable.disabled);
    }

    private void initViewFarmButton() {
        // Anonymous subclass so a click opens the selected user's farm.
        final CommonButton viewFarmButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                showValley();
            }
        };
        window.addActor(viewFarmButton);
        PositionUtil.setAnchor(viewFarmButton, Align.bottom, 0, 100);

        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas.AtlasRegion buttonRegion = commonAtlas.findRegion("common_icon_base6");
        final AtlasImage viewFarmButtonBase = new AtlasImage(buttonRegion);
        // The base is squashed only vertically, keeping full width at 80 percent height. Base and
        // label both go into imageGroup, which makes them the button's face.
        viewFarmButtonBase.setScale(1.0f,0.8f);
        viewFarmButton.imageGroup.addActor(viewFarmButtonBase);
        PositionUtil.setAnchor(viewFarmButtonBase, Align.center, 0, 0);

        final TextObject buttonTextObject = new TextObject(rootStage, 512, 64);
        final String buttonText = LocalizeHolder.INSTANCE.getText("ranking_event26");
        buttonTextObject.setFont(1);
        buttonTextObject.setText(buttonText, 34, 0, Color.BLACK, -1);
        viewFarmButton.imageGroup.addActor(buttonTextObject);
        PositionUtil.setCenter(buttonTextObject, 0, 0);
        autoDisposables.add(buttonTextObject);
    }


    private void showValley() {
        final Social2Model model = new Social2Model(rootStage.gameData);
        // The friend scene receives the farm scene, the code list, the selected user's code, a new
        // Social2Model built from game data, and the follow executor passed in through Parameter.
        friendScene = new FriendViewFarmScene(rootStage, farmScene, codes, user.code, model, followExecutor, ViewFarmScene.ViewMode.ETC) {
            @Override
            public void onShowAnimationComplete() {
                super.onShowAnimationComplete();
                rootStage.mainStatusLayer.setVisible(false);
                farmScene.setVisible(false);
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                rootStage.mainStatusLayer.setVisible(true);
                farmScene.setVisible(true);
            }

            @Override
            protected void dispose() {
                super.dispose();
                // Drops this dialog's reference once the friend scene has been disposed.
                ViewFarmSceneConfirmationDialog.this.friendScene = null;
            }
        };
        // Both fields are set before closeScene so that call sees them; this dialog closes first,
        // and the friend scene is shown right after.
        useAnimation = false;
        closeSe = null;
        closeScene();
        friendScene.showScene(rootStage.popupLayer);
    }
}
