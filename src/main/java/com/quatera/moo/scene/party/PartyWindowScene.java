/*
 * Shows a party window as an overlay on the farm scene, choosing which window to build from the
 * Mode given at construction. The init method adds a full-size group that closes the scene on tap.
 * It then builds the window, shrinks it if it is too tall, adds the window's item balloon and
 * places the window by mode. While farm.isTutorial_2() is true, both tap-to-close and the back key
 * do nothing.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.party.window.FirstTimePartyWindow;
import com.quatera.moo.scene.party.window.PartyWindowBase;
import com.quatera.moo.scene.party.window.PreparedPartyWindow;

public class PartyWindowScene extends SceneObject {
    private final FarmScene farm;
    private final Mode mode;

    public PartyWindowScene(final RootStage rootStage, FarmScene farm, Mode mode) {
        super(rootStage);
        this.farm = farm;
        this.mode = mode;
    }

    @Override
    protected void init(final Group group) {
        removeActor(fill);

        // Added before the window, so the window is hit-tested first over its own area and taps
        // anywhere else reach this group and close the scene.
        Group g = new Group();
        g.setSize(getWidth(), getHeight());
        group.addActor(g);
        PositionUtil.setCenter(g, 0, 0);

        g.addListener(new ActorGestureListener() {
            @Override
            public void tap(final InputEvent event, final float x, final float y, final int count, final int button) {
                // Checked on every tap, so closing is blocked only while the tutorial flag is set
                // at the moment of the tap.
                if (farm.isTutorial_2()) {
                    Logger.debug("チュートリアル中はタップで閉じない");
                    return;
                }
                Logger.debug("tap");
                closeScene();
            }
        });

        PartyWindowBase actor;
        if (mode == Mode.PREPARE) {
            actor = new PreparedPartyWindow(rootStage, this, farm);
        } else if (mode == Mode.FIRST) {
            actor = new FirstTimePartyWindow(rootStage, this, farm);
        } else {
            actor = new PreparedPartyWindow(rootStage, this, farm) {
                @Override
                public void init() {
                    super.init();
                    bubble.removePointer();
                    closeButton.setVisible(true);
                }
            };
        }

        group.addActor(actor);
        autoDisposables.add(actor);

        // Scale is replaced, not multiplied: for example, a window 1000 tall at scale 1 with a
        // maxHeight of 700 gets scale 0.7, so it renders 700 tall.
        final float maxHeight = RootStage.GAME_HEIGHT - 100;
        if (actor.getHeight() * actor.getScaleY() > maxHeight) {
            actor.setScale(maxHeight / (actor.getHeight() * actor.getScaleY()));
        }

        actor.deployItemInformationBalloon(rootStage);
        // The balloon is added after the window, so it draws above it, and as a sibling it does
        // not take the window's scale.
        group.addActor(actor.balloon);
        autoDisposables.add(actor.balloon);

        // PREPARE_BUTTON centres the window slightly low; the other modes anchor it 230 to the
        // right of centre.
        if (mode == Mode.PREPARE_BUTTON) {
            PositionUtil.setCenter(actor, 0, -35f);
        } else {
            PositionUtil.setAnchor(actor, Align.center, 230, -40f);
        }
    }

    /**
     * The window and balloon were put in autoDisposables in init, so nothing extra is released
     * here.
     */
    @Override
    protected void dispose() {
    }

    @Override
    protected void onBack() {
        // Same tutorial guard as the tap listener, so the back key cannot leave the scene
        // mid-tutorial either.
        if (farm.isTutorial_2()) {
            Logger.debug("チュートリアル中はバックキー効かない");
            return;
        }
        super.onBack();
    }

    /**
     * FIRST builds FirstTimePartyWindow, PREPARE builds PreparedPartyWindow, and PREPARE_BUTTON
     * builds the prepared window with a close button and a lower position.
     */
    public enum Mode {
        FIRST,
        PREPARE,
        PREPARE_BUTTON,
    }
}
