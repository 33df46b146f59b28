/*
 * A candidate tile in the passenger list that shows either its character image or a cloud
 * placeholder. Each image is created on first use, and showing one hides the other. Touching the
 * tile plays a sound and enlarges it to 1.2; releasing restores 1.0. Subclasses provide refresh,
 * which the scene calls when a drag from this tile stops.
 */
package com.quatera.moo.scene.nyoroship.passengers;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class PassengerCandidateChara extends AbstractComponent {

    final RootStage rootStage;
    public final Chara chara;

    private CharaImage charaImage;
    private AtlasImage cloudImage;

    public PassengerCandidateChara(RootStage rootStage, Chara chara) {
        this.rootStage = rootStage;
        this.chara = chara;
    }

    @Override
    public void init() {
        // A bottom origin makes the touch scale grow the tile upward from its base.
        setSize(272, 200);
        setOrigin(Align.bottom);

        addListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                rootStage.seManager.play("se/hold.wav");
                setScale(1.2f);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                setScale(1.0f);
            }
        });
    }

    /**
     * Chara画像を見せる
     */
    protected void showCharaImage() {
        // The image is created once and reused on later calls.
        if (charaImage == null) {
            charaImage = new CharaImage(rootStage.assetManager, chara, 8);
            addActor(charaImage);
            PositionUtil.setAnchor(charaImage, Align.bottom, 0, 0);
        }
        charaImage.setVisible(true);

        if (cloudImage != null) {
            cloudImage.setVisible(false);
        }
    }

    /**
     * 雲画像を見せる
     */
    protected void showCloud() {
        if (cloudImage == null) {
            // The "image/common.txt" atlas must already be loaded.
            final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            cloudImage = new AtlasImage(atlas.findRegion("home_common_icon_base2"));
            cloudImage.setScale(1.3f);
            addActor(cloudImage);
            PositionUtil.setAnchor(cloudImage, Align.center, 0, 0);
        }
        cloudImage.setVisible(true);

        if (charaImage != null) {
            charaImage.setVisible(false);
        }
    }

    // 自身を更新する
    public abstract void refresh();
}
