/*
 * Builds a fixed-size framed panel from three layers: a green fill, a clipped area tiled with a
 * pattern image, and a nine-patch frame with a shadow. They are added in that order, so the frame
 * draws on top. The fill and the pattern area are kept in disposables and disposed along with the
 * window.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectSet;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class FrameWindow extends AbstractComponent {
    final RootStage rootStage;
    /**
     * Children this window disposes itself; being a set, a child added twice is disposed once.
     */
    private final ObjectSet<Disposable> disposables;

    public FrameWindow(RootStage rootStage) {
        this.rootStage = rootStage;
        this.disposables = new ObjectSet<>();
    }

    @Override
    public void init() {
        setSize(802, RootStage.GAME_HEIGHT - 32);

        FillRectObject bg = new FillRectObject(86f / 255, 132f / 255, 28f / 255, 1f);
        // Inset 5 px from the window size, so the fill's edges sit under the frame border drawn
        // over it.
        bg.setSize(getWidth() - 5, getHeight() - 5);
        addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);
        disposables.add(bg);

        final TextureAtlas infoAtlas = rootStage.assetManager.get("image/info.txt", TextureAtlas.class);
        AbstractComponent patternArea = new AbstractComponent() {
            // Kept equal to this actor's bounds by sizeChanged and positionChanged, so draw does
            // not rebuild them each frame.
            final private Rectangle localRect = new Rectangle();
            final private Rectangle scissor = new Rectangle();

            @Override
            protected void sizeChanged() {
                super.sizeChanged();
                localRect.setSize(getWidth(), getHeight());
                scissor.setSize(getWidth(), getHeight());
            }

            @Override
            protected void positionChanged() {
                super.positionChanged();
                localRect.setPosition(getX(), getY());
                scissor.setPosition(getX(), getY());
            }

            @Override
            public void init() {
                setSize(756, RootStage.GAME_HEIGHT - 79);
                TextureAtlas.AtlasRegion pattern = infoAtlas.findRegion("info_illust_pattern");
                for (int j = 0; j < 9; j++) {
                    for (int i = 0; i < 3; i++) {
                        AtlasImage p = new AtlasImage(pattern);
                        addActor(p);
                        final float patternScale = 0.61f;
                        p.setScale(patternScale);
                        // Lays out a 3 by 9 grid from the bottom left: columns step by the scaled
                        // width plus 12 px, and rows step by the scaled height minus 9 px, so rows
                        // overlap. E.g. a 100 by 50 region gives columns at 0, 73 and 146, and
                        // rows every 21.5 px.
                        PositionUtil.setAnchor(p, Align.bottomLeft, ((p.getWidth() * p.getScaleX()) + 12) * i, (p.getHeight() * p.getScaleY() - 9) * j);
                    }
                }
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Flushes first so sprites already batched are not clipped. Children draw only
                // when the scissor could be pushed, since pushScissors returns false for an empty
                // area. Pop runs only after a successful push, which keeps the stack balanced, and
                // the second flush renders the clipped sprites before the scissor is removed.
                batch.flush();
                rootStage.calculateScissors(localRect, scissor);
                if (ScissorStack.pushScissors(scissor)) {
                    super.draw(batch, parentAlpha);
                    batch.flush();
                    ScissorStack.popScissors();
                }
            }
        };
        addActor(patternArea);
        disposables.add(patternArea);
        PositionUtil.setCenter(patternArea, 0, 0);

        TextureAtlas.AtlasRegion windowFrameRegion = infoAtlas.findRegion("info_window_frame");
        // 23 px borders on all sides keep the frame corners unstretched when the patch is sized to
        // the whole window.
        NinePatch windowFramePatch = new NinePatch(windowFrameRegion, 23, 23, 23, 23);
        Image windowFrame = new Image(windowFramePatch) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        windowFrame.setSize(getWidth(), getHeight());
        addActor(windowFrame);
        PositionUtil.setCenter(windowFrame, 0, 0);
    }

    @Override
    public void dispose() {
        super.dispose();
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
