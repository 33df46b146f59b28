/*
 * Base popup: draws the common_pop region with a shadow inside a window group sized to the scaled
 * image and centred at (0, -26). Subclasses call init and then add their actors to window. The
 * open sound plays after showScene and the close sound after closeScene; both are public fields,
 * so callers can change them.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;

public class CommonWindow extends SceneObject {
    public String openSe = "se/ok_mes.wav";
    public String closeSe = "se/dialog2.wav";

    public final Group window = new Group();
    public static final float SCALE_WINDOW_NOMAL = 1;
    public static final float SCALE_WINDOW_MINI = 0.75f;
    public final boolean isMiniWindow;

    public CommonWindow(RootStage rootStage, boolean isMini) {
        super(rootStage);
        this.isMiniWindow =  isMini;
    }

    public CommonWindow(RootStage rootStage) {
        this(rootStage, false);
    }

    @Override
    protected void init(Group root) {
        final TextureAtlas.AtlasRegion region = rootStage.assetManager.get(
                TextureAtlasConstants.COMMON_POP, TextureAtlas.class).findRegion( "common_pop");
        final AtlasImage windowImage = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Draws the shadow at 0.55 alpha, offset (10, -10), before the image so it appears
                // behind it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10f, -10f);
                super.draw(batch, parentAlpha);
            }
        };

        float scale = isMiniWindow ? SCALE_WINDOW_MINI : SCALE_WINDOW_NOMAL;
        // Multiplies the current scale by 0.95 * (1 or 0.75) / COMMON_POP_SCALE; a mini window
        // gets 0.7125 / COMMON_POP_SCALE.
        windowImage.setScale(windowImage.getScaleX()*0.95f * scale / TextureAtlasConstants.COMMON_POP_SCALE);
        // Window takes the image's scaled size, so anchors on window match the visible frame.
        window.setSize(windowImage.getWidth() * windowImage.getScaleX(), windowImage.getHeight() * windowImage.getScaleY());
        root.addActor(window);
        PositionUtil.setCenter(window, 0, -26f);
        window.addActor(windowImage);
        PositionUtil.setCenter(windowImage, 0, 0);

        adjustScaleToGameHeight();
    }
    
    // 画面外に出る場合は強制で小さくする
    private void adjustScaleToGameHeight() {
        final float maxSize = RootStage.GAME_HEIGHT - 71.5f;
        final float parentScale = calcParentTotalScale();

        if (window.getHeight() * parentScale > maxSize) {
            final float scale = maxSize / window.getHeight() / parentScale;
            setScale(scale);
            setOrigin(Align.center);
            window.moveBy(0, -10f);        
        }
        if (calcTotalScale() != 1f) {
            fill.clearListeners();   
        }
    }

    @Override
    public void showScene(Group parent) {
        super.showScene(parent);
        rootStage.seManager.play(openSe);
    }

    @Override
    public void closeScene() {
        super.closeScene();
        rootStage.seManager.play(closeSe);
    }

    @Override
    public void dispose() {
    }
}
