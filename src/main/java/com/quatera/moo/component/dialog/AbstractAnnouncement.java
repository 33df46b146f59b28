/*
 * Shows an announcement popup: a shadowed window image, a content group sized to that window, a
 * check box with a localized label near its bottom-left, and a close button. Subclasses fill the
 * content through initContent, which init calls only after the group has been sized and centred.
 * Closing by the close button or by back first writes the scene id, the check box state and
 * today's date, as an int in the environment's time zone, through UserDataManager, and then closes
 * the scene. hideCheckBox reads the stored state for today back into the hidden box.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CheckBoxObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.TextRenderer;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.UserDataManager;

public abstract class AbstractAnnouncement extends SceneObject {

    protected CheckBoxObject check;
    protected Group content = new Group();

    private final Group checkBoxGroup = new Group();
    /**
     * Key under which UserDataManager both reads and writes this popup's state.
     */
    private final int sceneId;

    public AbstractAnnouncement(RootStage rootStage, int sceneId) {
        super(rootStage);
        this.sceneId = sceneId;
    }

    @Override
    protected final void init(Group root) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.ANNOUNCEMENT);
        // Blocks until the queued atlas is loaded; without it the get on the next line would fail
        // because the asset is not ready yet.
        rootStage.assetManager.finishLoading();
        TextureAtlas atlas = rootStage.assetManager.get("image/sale_window.txt");

        AtlasImage windowImg = new AtlasImage(atlas.findRegion("sale_window"));
        // Second copy of the window, tinted black at half alpha and added first so it draws
        // behind, offset 10 right and 10 lower than the window to act as a drop shadow.
        AtlasImage shadowImg = new AtlasImage(atlas.findRegion("sale_window"));
        shadowImg.setColor(0, 0, 0, 0.5f);
        root.addActor(shadowImg);
        root.addActor(windowImg);
        PositionUtil.setCenter(shadowImg, 10, -30);
        PositionUtil.setCenter(windowImg, 0, -20);
        shadowImg.setScale(0.95f);
        windowImg.setScale(0.95f);
        // Sized to the window as scaled, for example 0.95 of the region width, so actors anchored
        // to content's corners line up with the visible frame.
        content.setSize(windowImg.getWidth() * windowImg.getScaleX(), windowImg.getHeight() * windowImg.getScaleY());
        content.addActor(checkBoxGroup);
        checkBoxGroup.setScale(0.85f);
        checkBoxGroup.setSize(280f, 60f);
        checkBoxGroup.setPosition(35f, 3f);
        check = new CheckBoxObject(rootStage);
        autoDisposables.add(check);
        checkBoxGroup.addActor(check);
        PositionUtil.setAnchor(check, Align.bottomLeft, 0, 5);
        // tapping anywhere on the group (box or label) toggles the check box
        checkBoxGroup.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                check.setSelected(!check.isSelected());
            }
        });


        BoldEdgingTextObject checkText = new BoldEdgingTextObject(rootStage, 256, 32);
        autoDisposables.add(checkText);
        checkBoxGroup.addActor(checkText);
        checkText.setFont(1);
        checkText.setText(LocalizeHolder.INSTANCE.getText("ad_text1"), 24f, TextRenderer.ALIGN_LEFT, -1);
        checkText.setEdgeColor(Color.WHITE);
        checkText.setColor(Color.BLACK);
        PositionUtil.setAnchor(checkText, Align.bottomLeft, 60, 15);

        root.addActor(content);
        PositionUtil.setCenter(content, 0, -20);
        // Called once content is sized and centred; the close button is added afterwards, so it
        // sits above anything the subclass adds.
        this.initContent(content);

        CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeWithAnnouncementState();
            }
        };
        // Shrinks relative to the button's own current scale rather than setting an absolute one.
        btn.setScale(btn.getScaleX() * 0.79f);
        btn.se = null;
        content.addActor(btn);
        PositionUtil.setAnchor(btn, Align.topRight, 15, 15);

        // Runs last, after initContent, so it sees any size a subclass gave to content.
        adjustScaleToGameHeight();
    }

    // 画面外に出る場合は強制で小さくする
    private void adjustScaleToGameHeight() {
        final float maxSize = RootStage.GAME_HEIGHT - 80;
        if (content.getHeight() > maxSize) {
            final float scale = maxSize / content.getHeight();
            setScale(scale);
            setOrigin(Align.center);
            // 背景アクションを消す
            fill.clearListeners();
            contentLayer.moveBy(0f, -17.5f);
        }
    }

    @Override
    protected void onBack() {
        closeWithAnnouncementState();
    }

    protected abstract void initContent(Group parent);

    /**
     * The state is recorded before closeScene, while the check box still holds its value.
     */
    public void closeWithAnnouncementState() {
        updateNonAnnouncement();
        closeScene();
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.ANNOUNCEMENT);
    }

    protected void updateNonAnnouncement() {
        long now = System.currentTimeMillis();
        // Today is taken in the environment's time zone, so the day boundary follows that zone and
        // not UTC.
        int today = DatetimeUtils.formatDateInt(rootStage.environment.getTimeZone(), now);
        UserDataManager.updateAnnouncement(rootStage.gameData, sceneId, check.isSelected(), today);
    }

    /**
     * Needs init to have run, because check is only created there. The box ends up unselected when
     * isAnnouncement(today) is true and selected otherwise, and closing writes that value back.
     */
    public void hideCheckBox() {
        checkBoxGroup.setVisible(false);

        long now = System.currentTimeMillis();
        int today = DatetimeUtils.formatDateInt(rootStage.environment.getTimeZone(), now);
        if (isAnnouncement(today)) {
            check.setSelected(false);
        } else {
            check.setSelected(true);
        }
    }

    /**
     * Protected so subclasses can change how today's state is decided.
     */
    protected boolean isAnnouncement(int today) {
        return UserDataManager.isAnnouncement(rootStage.gameData, sceneId, today);
    }
}
