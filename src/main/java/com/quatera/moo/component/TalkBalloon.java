/*
 * Builds a speech balloon for tutorial dialogue: a shadowed window image, a name line, a body text
 * and a bobbing arrow, all inside one content layer that starts hidden. Callers call init first.
 * After that, show pops the layer in, showTalkText fades text in, hideTalkText fades it out and
 * hide shrinks the layer away. Each step reports completion through its Runnable. initComponent
 * clears the text and hides the arrow before each show or text display, and the disposed flag
 * turns later show calls into an immediate callback on the game thread.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TextRenderer;
import com.quatera.moo.logic.ShadowUtils;

public class TalkBalloon extends AbstractComponent {
    private static final float ANIMATION_SCALE = 0.3f;

    /**
     * Holds every visible part, and it is sized to the window region; show and hide scale this
     * layer, not the balloon image itself.
     */
    private Group contentLayer;
    private AtlasImage balloon;
    private Group nameAndContent;
    private AtlasImage arrow;
    private TextObject toName;
    private TextObject toTalk;
    private static final int TEXT_SIZE_NAME = 22;
    private static final int TEXT_SIZE_CONTENT = 28;
    private static final Color TEXT_COLOR_NAME = new Color(0.24313726f, 0.53333336f, 0.78039217f, 1f);
    private static final Color TEXT_COLOR_CONTENT = Color.BLACK;
    private float scale = 1f;
    /**
     * Set by dispose. After that, show and showTalkText skip their animation and run the callback
     * directly, and initComponent returns early.
     */
    boolean disposed = false;

    private final RootStage rootStage;
    public TalkBalloon(RootStage rootStage) {
        this.rootStage = rootStage;

    }

    @Override
    public void init() {
        contentLayer = makeContentLayer();
        // Stays hidden until show runs its pop-in sequence.
        contentLayer.setVisible(false);
        addActor(contentLayer);
        contentLayer.setPosition(0, 0);

        // makeContentLayer sized the layer to the window region, so the balloon takes that size
        // too.
        setSize(contentLayer.getWidth(), contentLayer.getHeight());
        // Touch is disabled for the balloon and all its children, so touches pass through to
        // actors below.
        setTouchable(Touchable.disabled);
    }

    private Group makeContentLayer() {
        Group group = new Group();

        // The atlas must already be loaded in the asset manager; get throws otherwise.
        TextureAtlas ta = rootStage.assetManager.get("image/tutorial.txt");
        TextureAtlas.AtlasRegion region = ta.findRegion("tutori_window_serifu");
        group.setSize(region.getRegionWidth(), region.getRegionHeight());

        balloon = new AtlasImage(region) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        group.addActor(balloon);
        PositionUtil.setAnchor(balloon, Align.center, 0, 0);

        nameAndContent = makeNameAndContent(group.getWidth(), group.getHeight());
        group.addActor(nameAndContent);
        // Starts transparent; showTalkText fades it in and hideTalkText fades it out.
        nameAndContent.getColor().a = 0;
        PositionUtil.setCenter(nameAndContent, 0, 0);

        TextureAtlas.AtlasRegion arrowRegion = ta.findRegion("tutori_icon_serifu");
        arrow = new AtlasImage(arrowRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        group.addActor(arrow);
        PositionUtil.setAnchor(arrow, Align.bottom, 0, 30);
        // Moves the arrow up 8 units and back down, 0.5 seconds each way, so one cycle lasts 1
        // second and the net offset stays 0.
        RepeatAction arrowAnimation = Actions.forever(Actions.sequence(
                Actions.moveBy(0, 8, 0.5f, Interpolation.linear),
                Actions.moveBy(0, -8, 0.5f, Interpolation.linear)
        ));
        arrow.addAction(arrowAnimation);
        // The arrow keeps animating while transparent; it only becomes visible once showTalkText
        // finishes its fade.
        arrow.getColor().a = 0;

        return group;
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        this.scale = scale;
    }

    public void setVisibleOfArrow(boolean visible) {
        arrow.setVisible(visible);
    }

    /**
     * The flip state also decides which corner initComponent anchors the layer by.
     */
    public void setFlip(boolean flipX) {
        balloon.setFlip(flipX);
    }

    @Override
    public void dispose() {
        // A second call is logged and ignored, so the text objects are not disposed twice.
        if (disposed) {
            Logger.debug("すでに破棄されているので無視");
            return;
        }
        toName.dispose();
        toTalk.dispose();
        disposed = true;
    }

    public void show(Runnable onFinish) {
        if (disposed) {
            Logger.debug("すでに破棄されているのでいきなり終わるように");
            // The callback still runs, on the game thread, so a caller waiting on it is not left
            // stalled.
            rootStage.getEnvironment().runGameThread(onFinish);
            return;
        }

        Logger.debug("会話吹き出し show ballooon");
        rootStage.seManager.play("se/pop.wav");

        // Resets the text, alpha and anchor before the pop-in.
        initComponent();

        // Scale jumps to 0 and the layer becomes visible. It then grows to 1.3 over 0.2 s and
        // settles to 1 over 0.1 s, so onFinish runs about 0.3 s after the call.
        contentLayer.addAction(
                Actions.sequence(
                        Actions.scaleTo(0, 0),
                        Actions.show(),
                        Actions.scaleTo(1.3f, 1.3f, 0.2f),
                        Actions.scaleTo(1f, 1f, 0.1f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if (onFinish == null) return;
                                onFinish.run();
                            }
                        })
                )
        );
    }

    public void hide(Runnable onFinish) {
        Logger.debug("会話吹き出し hide ballooon");
        // The arrow is hidden at once. The layer then swells to 1.3 over 0.1 s and shrinks to 0
        // over 0.2 s. Scale goes back to 1 after hiding, so the layer is not left at zero scale.
        contentLayer.addAction(
                Actions.sequence(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                arrow.getColor().a = 0f;
                            }
                        }),
                        Actions.scaleTo(1.3f, 1.3f, 0.1f),
                        Actions.scaleTo(0, 0, 0.2f),
                        Actions.hide(),
                        Actions.scaleTo(1f, 1f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if (onFinish == null) return;
                                onFinish.run();
                            }
                        })
                )
        );
    }

    public void showTalkText(String name, String talk, Runnable onFinish) {
        if (disposed) {
            Logger.debug("すでに破棄されているのでいきなり終わるように");
            rootStage.getEnvironment().runGameThread(onFinish);
            return;
        }

        Logger.debug("会話吹き出し show talk");
        initComponent();
        // The name gets " :" appended, so "Moo" becomes "Moo :". Both texts wrap at a line width
        // of 380 with top-left alignment.
        toName.setText(name + " :", TEXT_SIZE_NAME, TextRenderer.ALIGN_TOP | TextRenderer.ALIGN_LEFT, TEXT_COLOR_NAME, 380);
        toTalk.setText(talk, TEXT_SIZE_CONTENT, TextRenderer.ALIGN_TOP | TextRenderer.ALIGN_LEFT, TEXT_COLOR_CONTENT, 380);

        // Text fades in over 0.5 s; only after that does the arrow appear and onFinish run.
        nameAndContent.addAction(Actions.sequence(
                Actions.fadeIn(0.5f, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        arrow.getColor().a = 1f;
                        if (onFinish == null) return;
                        onFinish.run();
                    }
                })
        ));
    }

    public void hideTalkText(Runnable onFinish) {
        // Hides the arrow before the 0.5 s fade-out starts and calls onFinish after it ends.
        nameAndContent.addAction(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        arrow.getColor().a = 0f;
                    }
                }),
                Actions.fadeOut(0.5f, Interpolation.linear),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish == null) return;
                        onFinish.run();
                    }
                })
        ));
    }

    /**
     * Called by show and showTalkText. It clears both texts to empty strings, makes the text group
     * and arrow transparent, and re-anchors the layer.
     */
    private void initComponent() {
        if (disposed) {
            Logger.debug("すでに破棄されているのでいきなりぬける");
            return;
        }

        nameAndContent.getColor().a = 0;
        toName.setText("", TEXT_SIZE_NAME, TextRenderer.ALIGN_TOP | TextRenderer.ALIGN_LEFT, TEXT_COLOR_NAME, 380);
        toTalk.setText("", TEXT_SIZE_CONTENT, TextRenderer.ALIGN_TOP | TextRenderer.ALIGN_LEFT, TEXT_COLOR_CONTENT, 380);
        arrow.getColor().a = 0f;

        // Anchors the content layer with Align.bottomRight when the balloon is flipped and with
        // Align.bottomLeft otherwise, both at 0, 0.
        if (balloon.isFlip()) {
            PositionUtil.setAnchor(contentLayer, Align.bottomRight, 0, 0);
        } else {
            PositionUtil.setAnchor(contentLayer, Align.bottomLeft, 0, 0);
        }
    }

    private Group makeNameAndContent(float width, float height) {
        Group group = new Group();
        group.setSize(width, height);

        // The name pixmap is 512 by 64 and the body pixmap 512 by 256. setFont(1) selects the font
        // that TextObject.setText swaps according to the session language.
        toName = new TextObject(rootStage, 512, 64);
        toName.setFont(1);
        group.addActor(toName);
        PositionUtil.setAnchor(toName, Align.topLeft, 35, -35);

        toTalk = new TextObject(rootStage, 512, 256);
        toTalk.setFont(1);
        group.addActor(toTalk);
        // The body sits 35 units below the name, and both are 35 units in from the left edge.
        PositionUtil.setAnchor(toTalk, Align.topLeft, 35, -70);
        return group;
    }
}
