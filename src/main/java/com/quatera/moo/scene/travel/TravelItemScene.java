/*
 * Plays the reveal of a travel reward. A TravelDialog is built from the model's explore and team
 * data, centred, and told to walk its character in. When the walk ends, onCharacterStop shows the
 * reward icon with a sound and a bounce. Tap-anywhere closing is armed only after the bounce ends,
 * by attaching closeListener to a transparent touch area. The corner close button can close the
 * scene at any time.
 */
package com.quatera.moo.scene.travel;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.travel.layout.TravelDialog;
import com.quatera.moo.scene.travel.model.TravelItemModel;

class TravelItemScene extends SceneObject {
    private final TravelDialog dialog;
    private final TravelItemModel model;
    /**
     * An invisible actor the size of the scene. It receives no listener until the reward animation
     * completes.
     */
    private final Actor touchArea = new Actor();
    private final ClickListener closeListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // マルチタッチ対応のため
            if (event.getPointer() > 0) {
                return;
            }
            closeScene();
        }
    };

    public TravelItemScene(RootStage rootStage, final TravelItemModel model) {
        super(rootStage);
        this.model = model;
        dialog = new TravelDialog(rootStage, model.explore, model.team);
        // Created in the constructor and tracked in autoDisposables, because this class's own
        // dispose does nothing.
        autoDisposables.add(dialog);
    }

    @Override
    protected void init(Group root) {
        root.addActor(dialog);
        PositionUtil.setCenter(dialog, 0, 0);

        // Blocks until every queued asset is loaded, so the atlases fetched later with get,
        // including those in onCharacterStop, are available.
        rootStage.assetManager.finishLoading();
        // onCharacterStop runs only through this callback, once the walk-in finishes.
        dialog.walkIn(450f, 3.5f, new Runnable() {
            @Override
            public void run() {
                onCharacterStop();
            }
        });

        {
            dialog.addActor(touchArea);
            // Sized to the scene's width and height, not the dialog's, so taps anywhere on screen
            // land on it.
            touchArea.setSize(getWidth(), getHeight());
            PositionUtil.setCenter(touchArea, 0, 0);
        }

        {
            final CloseButton button = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    closeScene();
                }
            };
            button.setScale(button.getScaleX() * 0.79f);
            // Added after the touch area, so it draws above it and receives touches first.
            dialog.addActor(button);
            PositionUtil.setAnchor(button, Align.topRight, 15, 15);
        }
    }

    @Override
    protected void dispose() {

    }

    private void onCharacterStop() {
        final AtlasImage image;
        // A positive ruby count picks the money icon. Otherwise expansion wins over egg: with ruby
        // 0, expansion 0 and egg 12 the region is "item12", and with all three at 0 it is "item0".
        if (model.reward.ruby > 0) {
            final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            image = new AtlasImage(atlas.findRegion("common_icon_money2"));
        } else {
            final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
            int resId = model.reward.expansion > 0 ? model.reward.expansion : model.reward.egg;
            image = new AtlasImage(atlas.findRegion("item" + resId));
        }
        rootStage.seManager.play("se/success2.mp3");

        dialog.addActor(image);
        image.setScale(image.getScaleX() * 0.7f);
        PositionUtil.setCenter(image, 0, 0);
        final float duration = 0.8f;
        // Rises 50 px over 0.8 s with a bounce. The close listener is added only in the final
        // step, so taps during the animation do nothing.
        image.addAction(Actions.sequence(
                Actions.moveBy(0, 50, duration, Interpolation.bounceOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        touchArea.addListener(closeListener);
                    }
                })));
    }
}
